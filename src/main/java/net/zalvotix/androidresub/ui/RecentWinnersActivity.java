/*
 * Shows the recent winners from initialization data nine per page, newest first, with previous and
 * next controls. onResume reloads the list and calls refreshWinners, which sorts, shows or hides
 * the arrows and fills the nine slots. Profile pictures load in background tasks kept per
 * ImageView, so a slot's pending load is cancelled before the slot is reused.
 */
package net.zalvotix.androidresub.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.model.apis.Facebook;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.RecentWinner;
import net.zalvotix.androidresub.util.LayoutUtils;

public class RecentWinnersActivity extends SlotsActivity {
    private static final String TAG = "RecentWinnersActivity";

	/**
	 * Zero-based page index; page p shows list positions p*9 through p*9+8.
	 */
	protected int page = 0;
	
	List<RecentWinner> winners;
	
	/**
	 * Holds at most one pending picture task per image view; an entry is removed when its task
	 * finishes or is cancelled.
	 */
	private final Map<ImageView, AsyncTask<String, Void, Bitmap>> facebookTasks = new HashMap<ImageView, AsyncTask<String, Void, Bitmap>>();
	
	/**
	 * Slot i shows list position page*9+i.
	 */
	int[] winnerViews = new int[] {R.id.winner_view1, R.id.winner_view2, R.id.winner_view3, R.id.winner_view4, R.id.winner_view5, R.id.winner_view6, R.id.winner_view7, R.id.winner_view8, R.id.winner_view9};
	
	public void afterCreate()
	{
		final View mainHolder = findViewById(R.id.main_holder);
		mainHolder.post(new Runnable() {
			
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
			}
		});
		
		
		ImageView winnersBackground = (ImageView) findViewById(R.id.winners_background);
		ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(Initialize.get().getData().getBackgroundImages().getBar_background())).getImage(winnersBackground);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_winners);
		
		if(Initialize.get() == null)
		{
        	switchActivity(LaunchActivity.class);
		}
		else
		{
			afterCreate();
		}
        
	}
	
	@Override
    public void logPageView()
    {
    	ZalvoTixApplication application = (ZalvoTixApplication) getApplication();
        Tracker tracker = application.getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("RecentWinnersActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
	
	protected void refreshWinners()
	{
		// Sorts descending by getDate(), comparing rhs to lhs, so the greatest date value comes
		// first.
		Collections.sort(winners, new Comparator<RecentWinner>() {

			@Override
			public int compare(RecentWinner lhs, RecentWinner rhs) {
				return rhs.getDate().compareTo(lhs.getDate());
			}
			
		});
		
		// 4 is View.INVISIBLE and 0 is View.VISIBLE, so hidden arrows keep their layout space.
		// With 20 winners the last page is (20-1)/9 = 2; with an empty list, integer division
		// gives (0-1)/9 = 0, so page 0 hides both arrows.
		if(page==0)
			findViewById(R.id.winners_previous).setVisibility(4);
		else
			findViewById(R.id.winners_previous).setVisibility(0);
		
		// index of the last page holding at least one winner
		if(page == ((winners.size()-1)/9))
			findViewById(R.id.winners_next).setVisibility(4);
		else
			findViewById(R.id.winners_next).setVisibility(0);
		
		for(int i=0; i<9; i++)
		{
			View viewHolder = findViewById(winnerViews[i]);
			// The slot's earlier load is cancelled first, so a late result cannot overwrite the
			// picture of the winner now shown there.
			cancelFacebookImage((ImageView) viewHolder.findViewWithTag("winnerimage"));
			
			if(page*9+i < winners.size())
			{
				RecentWinner winner = winners.get(page*9+i);
				
				((TextView)viewHolder.findViewWithTag("winnername")).setText(winner.getName());
				((TextView)viewHolder.findViewWithTag("winnerdate")).setText(winner.getDate());
				((TextView)viewHolder.findViewWithTag("winnerplace")).setText(winner.getLocation());
				((TextView)viewHolder.findViewWithTag("winneramount")).setText(String.format("$%d.00", winner.getAmount()));
				// The guest picture is shown at once and is replaced when the background load for
				// a Facebook id finishes.
				ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.account_pic_guest).getImage((ImageView) viewHolder.findViewWithTag("winnerimage"));
			
				if(winner.getFacebookid() != null)
				{
					String fbid = winner.getFacebookid();
					ImageView iv = (ImageView)viewHolder.findViewWithTag("winnerimage");
					backgroundLoadFacebookImage(iv, fbid);
				}	
				
				viewHolder.setVisibility(View.VISIBLE);
			}
			else
			{
				// Slots past the end of the list are hidden but keep their space, so the grid does
				// not shift.
				viewHolder.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void backgroundLoadFacebookImage(final ImageView iv,
			String fbid) {
		// cancel(false) lets a running download finish, but AsyncTask then calls onCancelled
		// instead of onPostExecute, so the bitmap is never set.
		cancelFacebookImage(iv);
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
			
			@Override
			protected Bitmap doInBackground(String... arg0) {
                return Facebook.getFacebookPicture(arg0[0]);
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
                facebookTasks.remove(iv);
                iv.setImageBitmap(result);
			}

		};
		facebookTasks.put(iv, task);
		task.execute(new String[] {fbid});
	}
	
	private void cancelFacebookImage(ImageView iv) {
		AsyncTask<String, Void, Bitmap> old = facebookTasks.remove(iv);
		if(old != null)
			old.cancel(false);
	}
	
	public void previousWinners(View v)
	{
		page = Math.max(0, page-1);
		refreshWinners();
	}
	
	public void nextWinners(View v)
	{
		// Clamped to the last page; with 20 winners the page never goes past 2.
		page = Math.min((winners.size()-1)/9, page+1);
		refreshWinners();
	}
	
	private void afterResume() {
		// Read again on every resume so newer data is shown; page is kept as it was.
		winners = Initialize.get().getData().getRecentWinners();
		refreshWinners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(Initialize.get() == null)
        	switchActivity(LaunchActivity.class);
		else
		{
			afterResume();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recent_winners, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == R.id.action_settings)
    	{
    		return true;
    	}
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
    	// Back goes to SettingsActivity.
    	switchActivity(SettingsActivity.class);
    }
	
}
