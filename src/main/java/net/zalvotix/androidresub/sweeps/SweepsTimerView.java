/*
 * A banner widget that inflates widget_top_banner into itself, starts INVISIBLE with the timer
 * text at 00:00:00, and exposes its timer TextView to callers. bindGameId picks the banner image
 * from initialization data, and onMeasure reports the summed height of the visible children.
 */
package net.zalvotix.androidresub.sweeps;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class SweepsTimerView extends FrameLayout {

	public static final String COUNTER_DEFAULT = "00:00:00";

	private TextView timerTextView;

	public SweepsTimerView(Context context) {
		super(context);
		inflateAndBindViews(context);
	}

	public SweepsTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateAndBindViews(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stack visible children vertically and use their summed height
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Width is forced to the parent's size, and an UNSPECIFIED height lets each child take its
		// natural height.
		int width = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED);
		int elementHeight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != null && v.getVisibility() != GONE) {
				// Layout is still FrameLayout's, which places children by gravity rather than one
				// below another, so only the reported height reflects the sum.
				measureChildWithMargins(v, width, 0, height, elementHeight);
				elementHeight += v.getMeasuredHeight();
			}
		}

		// Margins are not added: two visible children measuring 40 and 60 give 100, and GONE
		// children count for nothing.
		setMeasuredDimension(widthSize, elementHeight);
	}

	public TextView getTimeIndicatorTextView() {
		return timerTextView;
	}

	private void inflateAndBindViews(final Context context) {
		inflate(context, R.layout.widget_top_banner, this);

		timerTextView = (TextView) findViewById(R.id.widget_top_banner_timer);
		timerTextView.setText(COUNTER_DEFAULT);
		// Stays hidden until a caller makes it visible.
		setVisibility(INVISIBLE);
	}

	public void bindGameId(final String inGameId, final int level) {
		ImageView topBannerImage = (ImageView) findViewById(R.id.widget_top_banner_image);

		final InitializationData data = Initialize.get().getData();
		// With real-dollar sweeps on, the image key depends on level, so level 2 reads
		// "widget_heading_timer_2". Otherwise the game type picks the classic or premium image,
		// and a game of neither type leaves the image as it was.
		if (Initialize.get().getData().getClientSettings().getShowRealDollarSweeps()) {
			final String realCash = data.getImageUrlById(getContext(), "widget_heading_timer_" + level);
			// TextUtils.isEmpty also covers null, so a missing URL falls back to the
			// "widget_heading_info" image. SOURCE caches the original download, and dontAnimate
			// skips Glide's fade-in.
			Glide.with(getContext()).load(TextUtils.isEmpty(realCash) ? Initialize.get().getData().getImageUrlById(getContext(), "widget_heading_info") : realCash)
					.dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(topBannerImage);
		} else {
			if (Initialize.isIwClassicGameById(Initialize.get(), inGameId)) {
				final String classic = data.getImageUrlById(getContext(), "widget_classic");
				Glide.with(getContext()).load(TextUtils.isEmpty(classic) ? Initialize.get().getData().getImageUrlById(getContext(), "widget_heading_info") : classic)
						.dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(topBannerImage);
			} else if (Initialize.isIwPremiumGameById(Initialize.get(), inGameId)) {
				final String premium = data.getImageUrlById(getContext(), "widget_premium");
				Glide.with(getContext()).load(TextUtils.isEmpty(premium) ? Initialize.get().getData().getImageUrlById(getContext(), "widget_heading_info") : premium)
						.dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(topBannerImage);
			}
		}
	}
}
