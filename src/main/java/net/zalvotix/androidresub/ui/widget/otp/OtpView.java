/*
 * Draws a fixed row of ITEM_COUNT rounded boxes and one character per box, in place of the normal
 * EditText look. The constructor sets the default box size, spacing and stroke through
 * DisplayUtils.intToDp, and limits input to ITEM_COUNT numeric characters. onMeasure sizes the
 * view to fit the boxes exactly. onSelectionChanged pins the caret to the end. The setters change
 * the box geometry and request a new layout.
 */
package net.zalvotix.androidresub.ui.widget.otp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import net.zalvotix.androidresub.util.DisplayUtils;

/**
 * Code entry field drawn as a row of boxes, one digit per box. It holds at most ITEM_COUNT digits;
 * the text is read and written as in any EditText.
 */
public class OtpView extends AppCompatEditText {
    private static final int ITEM_COUNT = 4;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private int itemWidth;
    private int itemHeight;
    private int itemSpacing;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemWidth = itemHeight = DisplayUtils.intToDp(48, context);
        itemSpacing = DisplayUtils.intToDp(8, context);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(DisplayUtils.intToDp(2, context));
        // Caps the text at ITEM_COUNT characters, so every character has a box.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(ITEM_COUNT)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setMaxLines(1);
        // onDraw never calls super.onDraw, so the cursor and background are switched off; the
        // boxes are the whole look.
        setCursorVisible(false);
        setBackground(null);
    }

    /**
     * This and the other two setters take pixels and request a layout, because onMeasure depends
     * on them.
     */
    public void setItemWidth(int width) {
        itemWidth = width;
        requestLayout();
    }

    public void setItemHeight(int height) {
        itemHeight = height;
        requestLayout();
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With box width 48, spacing 8 and no padding, the width is 4*48 + 3*8 = 216.
        int width = getPaddingLeft() + getPaddingRight()
                + ITEM_COUNT * itemWidth + (ITEM_COUNT - 1) * itemSpacing;
        int height = getPaddingTop() + getPaddingBottom() + itemHeight;
        // resolveSize lets an exact parent size win and caps the size at an at-most limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Digits are only ever typed or deleted at the end.
        Editable text = getText();
        // The check keeps this from looping: setSelection calls back into this method, and then
        // both ends equal the length.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Editable text = getText();
        int length = text == null ? 0 : text.length();
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        boxPaint.setColor(getCurrentTextColor());
        // Insets each box by half the stroke, because a stroke is centred on the rectangle's edge
        // and would otherwise be clipped.
        float half = boxPaint.getStrokeWidth() / 2;
        float radius = itemWidth / 8f;
        for (int i = 0; i < ITEM_COUNT; i++) {
            // With width 48 and spacing 8, box 2 starts at 2*56 = 112 past the left padding.
            float left = getPaddingLeft() + i * (itemWidth + itemSpacing);
            box.set(left + half, getPaddingTop() + half,
                    left + itemWidth - half, getPaddingTop() + itemHeight - half);
            canvas.drawRoundRect(box, radius, radius, boxPaint);
            if (i < length) {
                // ascent is negative and descent positive, so subtracting half their sum from the
                // box centre centres the glyph vertically.
                float baseline = box.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(text, i, i + 1, box.centerX(), baseline, textPaint);
            }
        }
    }
}
