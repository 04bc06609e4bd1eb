package net.zalvotix.androidresub.ui.lines;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LinesView extends View {

    /**
     * 1/16 of the view width, e.g. 80 px on a 1280 px view.
     */
    private static final float BALL_WIDTH_WEIGHT = 0.0625f;
    /**
     * 96/1024 = 0.09375 of the view height, e.g. 67 px on a 720 px view.
     */
    private static final float BALL_HEIGHT_WEIGHT = 96f / 1024f;
    /**
     * Stroke width as a fraction of height, e.g. 9 px on a 720 px view.
     */
    private static final float PAINT_SIZE_WEIGHT = 0.0125f;
    private static final int LINES_AMOUNT = 30;
    /**
     * -1 keeps EMPTY apart from SHOW (0) and ANIM (1).
     */
    private static final int EMPTY = -1;
    private static final int TRANSPARENT_ALPHA = 66;

    private static final String LINE_TAG = "line";
    private static final String BALL_TAG = "ball";
    private static final String DRAWABLE_RES_TYPE = "drawable";
    private static final String COLOR_RES_TYPE = "color";


    @Retention(RetentionPolicy.SOURCE)
    @interface State {}
    private static final int SHOW = 0;
    private static final int ANIM = 1;
    /**
     * Always one of EMPTY, SHOW or ANIM, and onDraw switches on it.
     */
    private int state;                // state of drawing

    /**
     * Indexed by line. The entries stay null until the first size change that is not 0x0.
     */
    private final Bitmap ballBmps [] = new Bitmap[LINES_AMOUNT];
    private final Paint ballPaint = new Paint();
    private final int [] colors;
    private final Paint paint = new Paint();        // paint to draw lines
    private int alpha;                              // alpha of ball
    private Rect ballSrc;                           // rect of ball to draw source
    private Rect ballDst;                           // rect of ball to draw destination
    /**
     * Index 0 to 29. show and getAnimator reject anything else.
     */
    private int curLine = 0;                          // current line to be drawn
    /**
     * Only this animator's updates are listened to; replaced ones lose the listener.
     */
    private ValueAnimator currentAnimator = null;

    private static final long ANIMATION_DURATION = 1000;
    private static final int ANIMATION_REPEAT_COUNT = 4;
    private static final String PROPERTY_ALPHA = "PROPERTY_ALPHA";
    /**
     * One static holder animates alpha from 0 to 255, and the same instance is passed to every
     * animator.
     */
    private static final PropertyValuesHolder propertyRadius = PropertyValuesHolder.ofInt(PROPERTY_ALPHA, 0, 255
    );

    /**
     * Heights of balls on the lines
     */
    private float ballWeights[] = {
            0.46f,
            0.21f,
            0.72f,
            0.21f,
            0.72f,
            0.46f,
            0.46f,
            0.21f,
            0.72f,
            0.46f,
            0.21f,
            0.21f,
            0.72f,
            0.21f,
            0.72f,
            0.46f,
            0.47f,
            0.21f,
            0.72f,
            0.21f,
            0.72f,
            0.46f,
            0.46f,
            0.20f,
            0.71f,
            0.72f,
            0.20f,
            0.21f,
            0.72f,
            0.72f
    };

    /**
     * Every line is described with the coordinates of its points, given as fractions
     * of the view width (x) and height (y), so a line can be drawn on any screen
     * with a scale independent description.
     * <b>Format of {@code lineWeights} is:</b>
     * <i>x0, y0, x1, y1, x2, y2, ...</i> - the points are joined one after another,
     * starting at the first point and ending at the last one.
     */
    private float lineWeights[][] = {
            // line 1
                    {
                            0.09375f, 0.453125f, 0.90625f, 0.453125f
                    },
            // line 2
                    {
                            0.09375f, 0.221875f, 0.90625f, 0.221875f
                    },
            // line 3
                    {
                            0.09375f,  0.6890625f, 0.90625f, 0.6890625f
                    },
            // line 4
                    {
                            0.09375f,  0.221875f, 0.18333333333333f, 0.221875f, 0.5f, 0.69375f, 0.81666666f, 0.221875f, 0.81666666f, 0.221875f, 0.90625f, 0.221875f
                    },
            // line 5
                    {
                            0.09375f,  0.6890625f, 0.1739583333f, 0.6890625f, 0.5f, 0.2125f, 0.826041667f, 0.6890625f, 0.906250f, 0.6890625f

                    },
            // line 6
                    {
                            0.09375f,  0.453125f, 0.172340425f, 0.453125f, 0.3312500f, 0.2234375f, 0.6687500f, 0.2234375f, 0.827659574f, 0.453125f, 0.906250f, 0.453125f
                    },
            // line 7
                    {
                            0.09375f,  0.453125f, 0.1729166667f, 0.453125f, 0.33541666667f, 0.6875f, 0.664583333f, 0.6875f, 0.827083333333f, 0.453125f, 0.906250f, 0.453125f
                    },
            // line 8
                    {
                            0.09375f,  0.221875f, 0.340625f, 0.221875f, 0.672916667f, 0.6890625f, 0.906250f, 0.6890625f
                    },
            // line 9
                    {
                            0.09375f,  0.6890625f, 0.340625f, 0.6890625f, 0.672916667f, 0.221875f, 0.906250f, 0.221875f
                    },
            // line 10
                {
                        0.09375f, 0.4515625f, 0.16979166666f, 0.4515625f, 0.336458333f, 0.21875f, 0.667708333f, 0.68125f, 0.829166667f, 0.45f, 0.90625f, 0.45f
                },
            // line 11
                {
                        0.09375f, 0.221875f, 0.16979166666f, 0.221875f, 0.33645833333f, 0.6890625f, 0.495833333f, 0.6890625f, 0.67291666666666f, 0.221875f, 0.8197916666666f, 0.4578125f, 0.90625f, 0.4578125f
                },
            // line 12
                {
                        0.09375f, 0.221875f, 0.16979166666f, 0.221875f, 0.33125f, 0.4546875f, 0.66875f, 0.4546875f, 0.83020833333f, 0.221875f, 0.90625f, 0.221875f
                },
            // line 13
                {
                        0.09375f, 0.6890625f, 0.1802083333f, 0.6890625f, 0.335416666f, 0.45625f, 0.66458333333f, 0.45625f, 0.8197916666666f, 0.6890625f, 0.90625f, 0.6890625f
                },
            // line 14
                {
                        0.09375f, 0.21875f, 0.18020834f, 0.21875f, 0.32604166666f, 0.4671875f, 0.5f, 0.21875f, 0.6739583333f, 0.4671875f, 0.8197916666f, 0.21875f, 0.90625f, 0.21875f
                },
            // line 15
                {
                        0.09375f, 0.6875f, 0.16875f, 0.6875f, 0.335416666f, 0.4515625f, 0.5f, 0.6875f, 0.664583333f, 0.4515625f, 0.83125f, 0.6875f, 0.90625f, 0.6875f
                },
            // line 16
                {
                        0.09375f, 0.453125f, 0.314583333f, 0.453125f, 0.5f, 0.21875f, 0.685416666f, 0.453125f, 0.90625f, 0.453125f
                },
            // line 17
                {
                        0.09375f, 0.4609375f, 0.3364583333333f, 0.4609375f, 0.5f, 0.675f, 0.66354166666666f, 0.4609375f, 0.90625f, 0.4609375f
                },
            // line 18
                {
                        0.09375f, 0.221875f, 0.334375f, 0.221875f, 0.5f, 0.690625f, 0.665625f, 0.221875f, 0.90625f, 0.221875f
                },
            // line 19
                {
                        0.09375f, 0.6890625f, 0.334375f, 0.6890625f, 0.5f, 0.215625f, 0.665625f, 0.6890625f, 0.90625f, 0.6890625f
                },
            // line 20
                {
                        0.09375f, 0.2234375f, 0.17291666666666f, 0.2234375f, 0.333333333f, 0.6875f, 0.666666667f, 0.6875f, 0.8270833333f, 0.2234375f, 0.90625f, 0.2234375f
                },
            // line 21
                {
                        0.09375f, 0.6890625f, 0.1729166666666f, 0.6890625f, 0.3375f, 0.225f, 0.6625f, 0.225f, 0.827083333f, 0.6890625f, 0.90625f, 0.6890625f
                },
            // line 22
                {
                        0.09375f, 0.453125f, 0.17291666666666f, 0.453125f, 0.34375f, 0.68125f, 0.5f, 0.228125f, 0.65625f, 0.68125f, 0.827083333f, 0.453125f, 0.90625f, 0.453125f
                },
            // line 23
                {
                        0.09375f, 0.4453125f, 0.1875f, 0.4453125f, 0.340625f, 0.228125f, 0.5f, 0.675f, 0.659375f, 0.228125f, 0.8125f, 0.4453125f, 0.90625f, 0.4453125f
                },
            // line 24
                {
                        0.09375f, 0.2203125f, 0.17395833f, 0.2203125f, 0.338541667f, 0.69375f, 0.5f, 0.2203125f, 0.661458333f, 0.69375f, 0.82604166666f, 0.2203125f, 0.90625f, 0.2203125f
                },
            // line 25
                {
                        0.09375f, 0.68125f, 0.17395833333f, 0.68125f, 0.338541666667f, 0.2359375f, 0.5f, 0.68125f, 0.6614583333f, 0.2359375f, 0.82604166666f, 0.68125f, 0.90625f, 0.68125f
                },
            // line 26
                {
                        0.09375f, 0.690625f, 0.15937500000f, 0.690625f, 0.338541666f, 0.21875f, 0.66875f, 0.690625f, 0.846875f, 0.21875f, 0.908333333333f, 0.21875f
                },
            // line 27
                {
                        0.09375f, 0.21875f, 0.17187500000f, 0.21875f, 0.3354166666667f, 0.6875f, 0.66666666667f, 0.21875f, 0.828125f, 0.6875f, 0.90833333333f, 0.6875f
                },
            // line 28
                {
                        0.09375f, 0.2203125f, 0.15f, 0.2203125f, 0.345833333f, 0.6875f, 0.502083333333333f, 0.453125f, 0.654166666666f, 0.6875f, 0.85729166666666f, 0.2203125f, 0.9083333333f, 0.2203125f
                },
            // line 29
                {
                        0.09375f, 0.6890625f, 0.15937500000f, 0.6890625f, 0.33125f, 0.2203125f, 0.5f, 0.4578125f, 0.66875f, 0.2203125f, 0.84062500000f, 0.6890625f, 0.90833333333f, 0.6890625f
                },
            // line 30
                {
                        0.09375f, 0.690625f, 0.17395833333f, 0.690625f, 0.48020833333f, 0.2203125f, 0.683333333f, 0.2203125f, 0.83020833333f, 0.4609375f, 0.90833333333f, 0.4609375f
                }

        };

    /**
     * Store the actual shapes of lines, drawn on the screen
     */
    private Path [] linePaths = new Path[LINES_AMOUNT];

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The int holder yields an Integer, which the cast unboxes.
            alpha = (int) animation.getAnimatedValue(PROPERTY_ALPHA);
            invalidate();
        }
    };

    /**
     * Create the view and load the colors of the lines from resources.
     *
     * @param context Context to get some resources
     * @param attrs attributes for creating view
     */
    public LinesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        state = EMPTY;
        Resources resources = getResources();
        colors = new int[LINES_AMOUNT];
        for (int i = 0; i < LINES_AMOUNT; i++) {
            // Colors are looked up by name, line1 to line30, so index i uses name i + 1. A missing
            // name gives id 0, and getColor then throws Resources.NotFoundException.
            int colorId = resources.getIdentifier(LINE_TAG + (i + 1), COLOR_RES_TYPE,
                    context.getApplicationContext().getPackageName());
            colors[i] = resources.getColor(colorId);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        ballPaint.setAntiAlias(true);
    }

    /**
     * Create an animator of ball jump on required line(in the order, from first (0) to
     * the last line 29).
     * Also the animator is responsible for drawing itself.
     *
     * @param line the line of animation( from 0 to 29 in our case)
     * @return required animator
     */
    public Animator getAnimator(final int line) {
        // Valid lines are 0 to 29. The check runs before any animator is built.
        if (line < 0 || line >= LINES_AMOUNT) {
            throw new IllegalStateException();
        }

        // A new animator is made on each call, and the caller must start it.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setValues(propertyRadius);
        valueAnimator.setDuration(ANIMATION_DURATION);
        // Five runs of 1000 ms in REVERSE mode: alpha goes 0→255→0→255→0→255, about 5 s in all. It
        // ends at 255, but finish() then sets EMPTY, so the ball and line disappear.
        valueAnimator.setRepeatCount(ANIMATION_REPEAT_COUNT);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Everything the previous animator needs is torn down before the new state is set.
                // Cancelling it runs its finish(), which clears currentAnimator and sets EMPTY
                // while it is still current; setting curLine, state and currentAnimator afterwards
                // keeps that from wiping out the new animation.
                ValueAnimator fValueAnimator = (ValueAnimator) animation;
                // stop previous animation
                if (currentAnimator != null) {
                    // The listener is removed before cancelling, so the old animator cannot
                    // overwrite alpha once this one takes over.
                    currentAnimator.removeUpdateListener(animatorUpdateListener);
                    if (currentAnimator.isRunning()) {
                        currentAnimator.cancel();
                    }
                }
                // begin new animation
                curLine = line;
                state = ANIM;
                currentAnimator = fValueAnimator;
                fValueAnimator.addUpdateListener(animatorUpdateListener);

                // The ball size comes from the current view size. Before layout both are 0 and the
                // rect is empty.
                int ballW = (int) (getWidth() * BALL_WIDTH_WEIGHT);
                int ballH = (int) (getHeight() * BALL_HEIGHT_WEIGHT);
                float weightY = ballWeights[curLine];

                // The ball is pinned to the left edge, and its top is a fraction of the free
                // height. With a 720 px high view: ballH = 67, top = (720 - 67) * 0.46 = 300,
                // bottom = 367.
                ballDst = new Rect(0,
                        (int) ((getHeight() - ballH ) * weightY),
                        ballW,
                        (int) ((getHeight() - ballH ) * weightY) + ballH);
                // Seeds alpha from this animator's starting value, so the first frame does not
                // reuse the last alpha of the previous animator.
                alpha = (int) fValueAnimator.getAnimatedValue(PROPERTY_ALPHA);

                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finish(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // Only the animator that is still current may reset the view, so a late end or cancel
            // from a replaced animator is ignored. ValueAnimator reports cancel and then end, so
            // this runs twice on cancel; the second call finds currentAnimator null and does
            // nothing.
            private void finish(Animator animation) {
                ValueAnimator animator = (ValueAnimator) animation;
                if (currentAnimator != null && currentAnimator == animator) {
                    currentAnimator.removeUpdateListener(animatorUpdateListener);
                    currentAnimator = null;
                    state = EMPTY;
                    invalidate();
                }
            }
        });

        return valueAnimator;
    }

    /**
     * Show the line on the canvas with given number(indexing from 0)
     *
     * @param line initial position of displayed line
     */
    public void show(int line) {
        // The running animation is stopped even when the line turns out to be out of range and an
        // exception follows. Cancelling it runs finish(), which sets EMPTY; SHOW is set after
        // that.
        if (currentAnimator != null) {
            currentAnimator.removeUpdateListener(animatorUpdateListener);
            if (currentAnimator.isRunning()) {
                currentAnimator.cancel();
            }
            currentAnimator = null;
        }

        if (line < 0 || line >= LINES_AMOUNT) {
            throw new IllegalStateException();
        }
        state = SHOW;
        curLine = line;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A 0x0 size keeps the current bitmaps and paths. Only when both sides are 0 is the
        // rebuild skipped.
        if (w == 0 && h == 0) {
            return;
        }

        // first of all recycle old bitmaps
        for (Bitmap b : ballBmps) {
            // On every real size change all 30 balls are decoded again, so the old ones are
            // recycled first.
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }

        // set appropriate width of line
        paint.setStrokeWidth(getHeight() * PAINT_SIZE_WEIGHT);

        // then scale bitmaps
        Resources resources = getResources();
        for (int i = 0; i < LINES_AMOUNT; i++) {
            int ballId = resources.getIdentifier(BALL_TAG + (i + 1), DRAWABLE_RES_TYPE,
                    getContext().getApplicationContext().getPackageName());
            // The decoded size may differ from the requested size, which is why ballSrc is taken
            // from the bitmap itself.
            ballBmps[i] = BitmapUtil.decodeSampledBitmapFromResource(resources,
                    ballId,
                    (int) (w * BALL_WIDTH_WEIGHT),
                    (int) (h * BALL_HEIGHT_WEIGHT));
            float weights[] = lineWeights[i];
            Path path = new Path();
            path.moveTo(weights[0] * getWidth(), weights[1] * getHeight());
            for (int pos = 2; pos < weights.length; pos += 2) {
                path.lineTo(weights[pos] * getWidth(), weights[pos + 1] * getHeight());
            }
            linePaths[i] = path;
        }

        // create appropriate rectangle to draw bitmap
        if (ballBmps[0] != null) {
            int w1 = ballBmps[0].getWidth();
            int h1 = ballBmps[0].getHeight();
            ballSrc = new Rect(0, 0, w1, h1);
        }
    }

    /**
     * Draw the previous lines with transparency and the current line opaque.
     *
     * @param canvas canvas to draw changed line
     */
    private void changeLine(Canvas canvas) {
        // Only lines before curLine are drawn, faded to alpha 66. Lines after it are not drawn at
        // all.
        int curColor;
        int newColor;
        // draw previous lines with transparency
        for (int line = 0; line < curLine; line++) {
            curColor = colors[line];
            // The color's own alpha is replaced. 66 of 255 is about 26% opacity.
            newColor = Color.argb(TRANSPARENT_ALPHA,
                    Color.red(curColor),
                    Color.green(curColor),
                    Color.blue(curColor));
            paint.setColor(newColor);
            canvas.drawPath(linePaths[line], paint);
        }
        // draw new line
        paint.setColor(colors[curLine]);
        canvas.drawPath(linePaths[curLine], paint);
    }

    /**
     * Draw current status of animation(  parameters {@code (curLine, alpha, ballDst) }  are changed in
     * the method {  {@link ValueAnimator.AnimatorListener#onAnimationStart(Animator)} onAnimationStart()}
     * of animator of the line {@code (curLine) } which is now being drawn
     *
     * @param canvas canvas to draw animation
     */
    private void animLine(Canvas canvas) {
        // During animation only the current line and its ball are drawn, both with the animated
        // alpha. Any exception is printed and the frame is left partly drawn.
        try {
            Bitmap bitmap = ballBmps[curLine];
            ballPaint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, ballSrc, ballDst,
                    ballPaint);

            int newAlpha = Color.argb(alpha, Color.red(colors[curLine]),
                    Color.green(colors[curLine]),
                    Color.blue(colors[curLine]));
            paint.setColor(newAlpha);
            canvas.drawPath(linePaths[curLine], paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state) {
            // init state, so nothing to be drawn
            case EMPTY: {
                break;
            }

            case SHOW: {
                changeLine(canvas);
                break;
            }

            case ANIM: {
                animLine(canvas);
                break;
            }
        }
    }

    /**
     * Set empty state to the view.
     */
    public void setEmpty() {
        // A running animator is not stopped. Its updates still call invalidate, but nothing is
        // drawn until the next animator starts.
        state = EMPTY;
        invalidate();
    }

    /**
     * Check if there is no shown line on the {@code LinesView}.
     *
     * @return true, if current state is EMPTY(not set) or ANIM
     */
    public boolean isEmpty() {
        // Only SHOW counts as a shown line; an animating view also reports true.
        return  state == EMPTY || state == ANIM;
    }
}
