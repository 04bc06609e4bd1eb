package net.zalvotix.androidresub.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that shrinks its text until it fits its bounds. The size set through setTextSize (or
 * the layout) is the largest it uses; resetTextSize goes back to it before the next fit.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 8;

    private float mTextSize;
    private boolean mNeedsResize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // New text may fit at a larger size again, so the fit starts over from the set size.
        resetTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mTextSize = getTextSize();
        mNeedsResize = true;
    }

    /**
     * Restores the size last set on the view; the text is fitted again on the next layout.
     */
    public void resetTextSize() {
        if (mTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            mNeedsResize = true;
            // A view of fixed size is not laid out again for new text on its own.
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsResize) {
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resizeText(width, height);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || width <= 0 || height <= 0 || mTextSize <= 0) {
            return;
        }
        mNeedsResize = false;
        TextPaint paint = new TextPaint(getPaint());
        float low = Math.min(mTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        float high = mTextSize;
        if (!fits(text, paint, high, width, height)) {
            // Bisects between the smallest allowed and the set size; ten steps are below a pixel.
            for (int i = 0; i < 10; i++) {
                float mid = (low + high) / 2;
                if (fits(text, paint, mid, width, height)) {
                    low = mid;
                } else {
                    high = mid;
                }
            }
            high = low;
        }
        if (high != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        if (getMaxLines() == 1) {
            return paint.measureText(text, 0, text.length()) <= width
                    && paint.getFontSpacing() <= height;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // getMaxLines is -1 when no line limit is set.
        return (getMaxLines() < 0 || layout.getLineCount() <= getMaxLines()) && layout.getHeight() <= height;
    }
}
