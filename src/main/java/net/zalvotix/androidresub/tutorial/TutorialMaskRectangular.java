/*
 * A FrameLayout overlay that inflates the sweep center layout as its content and clears a rounded
 * rectangle through it, leaving a hole over a target area. A createTutorialWindow overload stores
 * the window's top-left, its size and, in one case, an extra margin. dispatchDraw draws the
 * children first, then a faint outline and a cleared shape over them. The View overloads read the
 * target's size and window position inside post(), so they run after pending layout. clearWindow
 * zeroes the size so no hole is cut on the next draw.
 */
package net.zalvotix.androidresub.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.util.DisplayUtils;

public class TutorialMaskRectangular extends FrameLayout {

    /**
     * Left and top of the window in window coordinates, as filled by getLocationInWindow or copied
     * from a Rect.
     */
    private int[] viewCoord = new int[2];

    private int width = 0;
    private int height = 0;
    /**
     * Extra margin in pixels, half of it added on each side. Only the overload taking a float sets
     * it, so the other overloads keep whatever value was set last.
     */
    private float sideOffset;

    public TutorialMaskRectangular(Context context) {
        super(context);
        init(context);
    }

    public TutorialMaskRectangular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TutorialMaskRectangular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TutorialMaskRectangular(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        // A software layer so that drawing with the CLEAR mode in dispatchDraw erases this view's
        // own pixels to transparent.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        inflate(context, R.layout.tutorial_overlay_sweepcenter, this);
    }

    public void createTutorialWindow(Rect windowRect) {

        viewCoord[0] = windowRect.left;
        viewCoord[1] = windowRect.top;
        width = windowRect.width();
        height = windowRect.height();

        invalidate();
        requestLayout();
    }

    public void createTutorialWindow(final View viewForMask) {
        // Deferred with post so that width, height and location are read after the target's
        // pending layout; until it runs, the previous window stays.
        viewForMask.post(() -> {

            width = viewForMask.getWidth();
            height = viewForMask.getHeight();

            viewForMask.getLocationInWindow(viewCoord);

            invalidate();
            requestLayout();
        });
    }

    public void createTutorialWindow(final View viewForMask, final float sideOffset) {
        viewForMask.post(() -> {

            this.sideOffset = sideOffset;
            width = viewForMask.getWidth();
            height = viewForMask.getHeight();

            viewForMask.getLocationInWindow(viewCoord);

            invalidate();
            requestLayout();
        });
    }

    public int getWindowWidth() {
        return width;
    }

    public int getWindowHeight() {
        return height;
    }

    public void clearWindow() {
        width = 0;
        height = 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Both zero means no window was set or clearWindow was called, so only the children are
        // drawn.
        if (width == 0 && height == 0) {
            return;
        }

        int x = viewCoord[0];
        int y = viewCoord[1];

        int roundCoef = (int) DisplayUtils.dpToPx(4, getContext());
        // Example: at 3 px per dp, 4 dp is 12 px; with sideOffset 36 px, sideCoef is 18 + 12 = 30,
        // so the rectangle reaches 30 px past the target on every side.
        int sideCoef = (int) (sideOffset / 2) + roundCoef;

        int cornerRadius = (int) DisplayUtils.dpToPx(8, getContext());

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Path path = new Path();
        RectF rect = new RectF(x - sideCoef, y - sideCoef, x + width +
                sideCoef, y +
                height + sideCoef);
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);

        // outline the window, then clear its inside
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(2);
        paint2.setColor(Color.argb(64, 0, 0, 0));
        paint2.setStyle(Paint.Style.STROKE);
        // The outline is drawn first, and the CLEAR fill over the same rectangle then erases the
        // inside, so only the outer half of the 2 px stroke stays visible.
        canvas.drawPath(path, paint2);

        RectF rect2 = new RectF(x - sideCoef, y - sideCoef, x + width + sideCoef, y + height + sideCoef);
        canvas.drawRoundRect(rect2, cornerRadius, cornerRadius, paint);

    }

}
