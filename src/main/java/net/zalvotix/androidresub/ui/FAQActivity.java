/*
 * Renders the FAQ screen by walking the sections of the initialization data. For each section it
 * appends a styled title to faq_linear_layout, then one spacer and one collapsible question row
 * per entry. Each row is a vertical LinearLayout: a frame with an arrow image and the question
 * text, and below it an answer that starts hidden. A single click listener on both the arrow and
 * the question toggles the answer's visibility and swaps the arrow drawable between the
 * right-pointing and down-pointing images. logPageView reports the screen to the application's
 * analytics tracker under the class tag.
 */
package net.zalvotix.androidresub.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.initialize.Faq;
import net.zalvotix.androidresub.model.initialize.FaqSection;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class FAQActivity extends SlotsActivity {

    /**
     * Also sent as the screen name in logPageView.
     */
    private static final String TAG = "FAQActivity";

    /**
     * The view tree is built from this object once in onCreate, so later changes to it do not
     * appear until the activity is created again.
     */
    InitializationData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        data = Initialize.get().getData();

        LinearLayout layout = (LinearLayout) findViewById(R.id.faq_linear_layout);

        // Sections and their entries are added in list order; a section with no entries still gets
        // its title.
        for (FaqSection faqSection : data.getFaqSections()) {
            Log.d("FAQ", "Adding section " + faqSection.getTitle());
            TextView sectionTitle = new TextView(this);
            // Section titles use 12pt yellow text with a faint dark shadow, which sets them apart
            // from the 8pt question text.
            sectionTitle.setTextColor(Color.parseColor("#f3db2c"));
            sectionTitle.setText(faqSection.getTitle());
            sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 12);
            sectionTitle.setShadowLayer(1, 1, 1, Color.argb(191, 0, 0, 0));
            sectionTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(sectionTitle);

            for (Faq faq : faqSection.getFaqs()) {
                // A 5dp blank view goes before every question. getPixelsInDPs converts it to
                // pixels, so the gap scales with screen density.
                View padding = new View(this);
                padding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        SlotsActivity.getPixelsInDPs(5, this)));
                layout.addView(padding);
                layout.addView(new FAQQuestion(this, faq));
            }
        }
        // Asks the top-level container to redraw and measure again now that all rows were added in
        // code.
        findViewById(R.id.faq_top_level_layout).invalidate();
        findViewById(R.id.faq_top_level_layout).requestLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * One expandable FAQ entry. It keeps references to its answer and arrow so the click listener
     * can toggle them.
     */
    private static class FAQQuestion extends LinearLayout {

        Faq faq;
        TextView answer;
        FAQActivity parent;
        ImageView arrow;
        TextView question;

        public FAQQuestion(Context context, Faq faq) {
            super(context);
            this.faq = faq;

            createQuestion();
        }

        public FAQQuestion(Context context, AttributeSet attrs, Faq faq) {
            super(context, attrs);
            this.faq = faq;

            createQuestion();
        }

        public FAQQuestion(Context context, AttributeSet attrs, int defStyle, Faq faq) {
            super(context, attrs, defStyle);
            this.faq = faq;

            createQuestion();
        }

        /**
         * Lays out the row: a full-width frame with a 16x16dp arrow and the question text in a
         * 390dp-wide box indented 20dp, then the answer below with the same width and indent.
         */
        void createQuestion() {
            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            FrameLayout questionLayout = new FrameLayout(getContext());
            questionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            addView(questionLayout);

            arrow = new ImageView(getContext());
            SlotsActivity activity = (SlotsActivity) getContext();
            // The arrow starts as the right-pointing drawable, which matches the collapsed answer.
            ImageLoader.create(getContext().getApplicationContext())
                    .getItemByUrlResourceId(R.drawable.carrat_right).getImage(arrow);
            questionLayout.addView(arrow, SlotsActivity.getPixelsInDPs(16, getContext()),
                    SlotsActivity.getPixelsInDPs(16, getContext()));

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SlotsActivity.getPixelsInDPs(390, getContext()),
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            question = new TextView(getContext());
            layoutParams.setMargins(SlotsActivity.getPixelsInDPs(20, getContext()),
                    SlotsActivity.getPixelsInDPs(0, getContext()), 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            question.setLayoutParams(layoutParams);
            question.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            question.setTextColor(Color.parseColor("#e1e1e1"));
            question.setText(faq.getQuestion());
            question.setClickable(true);
            // One listener instance serves both the question text and the arrow, so a tap on
            // either toggles the same row.
            final QuestionClickListener clickListener = new QuestionClickListener(this, getContext().getApplicationContext());
            question.setOnClickListener(clickListener);
            arrow.setClickable(true);
            arrow.setOnClickListener(clickListener);

            questionLayout.addView(question);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(SlotsActivity.getPixelsInDPs(390, getContext()),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            answer = new TextView(getContext());
            layoutParams2.setMargins(SlotsActivity.getPixelsInDPs(20, getContext()),
                    SlotsActivity.getPixelsInDPs(0, getContext()), 0, 0);
            answer.setLayoutParams(layoutParams2);
            answer.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            answer.setTextColor(Color.parseColor("#f3db2c"));
            answer.setText(faq.getAnswer());
            // GONE, not INVISIBLE, so a collapsed answer takes no space and the rows stack
            // tightly.
            answer.setVisibility(View.GONE);

            addView(answer);
        }

        public FAQQuestion(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

    }

    public void afterCreate() {

    }

    /**
     * Toggles one FAQQuestion. It loads the arrow images through the application context it was
     * given.
     */
    private static class QuestionClickListener implements View.OnClickListener {

        FAQQuestion faqQuestion;
        Context context;

        public QuestionClickListener(FAQQuestion faqQuestion, Context context) {
            this.faqQuestion = faqQuestion;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Visibility is the only state here. GONE expands the answer and shows the down arrow;
            // any other value collapses it and shows the right arrow again.
            if (faqQuestion.answer.getVisibility() == View.GONE) {
                faqQuestion.answer.setVisibility(View.VISIBLE);
                ImageLoader.create(context)
                        .getItemByUrlResourceId(R.drawable.carrat_down).getImage(faqQuestion.arrow);
            } else {
                faqQuestion.answer.setVisibility(View.GONE);
                ImageLoader.create(context)
                        .getItemByUrlResourceId(R.drawable.carrat_right).getImage(faqQuestion.arrow);
            }
        }
    }

    @Override
    public void logPageView() {
        // Gets the app tracker from ZalvoTixApplication, sets the screen name to TAG, and sends a
        // single screen-view hit.
        ZalvoTixApplication application = (ZalvoTixApplication) getApplication();
        Tracker t = application.getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
