/*
 * An image view that, once given a position and a mask drawable, fills its whole area with the
 * background color and clears the mask's shape at that position, leaving a shaped hole.
 * createWindow and createWindowWithOptions decode the drawable into an alpha-only bitmap and store
 * the position. The next onDraw uses both once, then recycles the bitmap and drops the position,
 * so each window is drawn a single time. The bindViewAndMask variants call these on every global
 * layout of a bound view, placing the mask at that view's window position; the WithOptions variant
 * also scales the mask to the view's size.
 */
package net.zalvotix.androidresub.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.util.RxLogger;

public class TutorialMaskView extends AppCompatImageView {

    /**
     * Position for the next draw; null means onDraw paints nothing over the image. It is reset
     * after each draw.
     */
    private int[] coord;
    private Bitmap maskBitmap;

    public TutorialMaskView(Context context) {
        super(context);
        init();
    }

    public TutorialMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TutorialMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A software layer so the CLEAR mode erases this view's pixels where the mask is drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Focusable and clickable so touches are taken by this overlay rather than passing to
        // views beneath it.
        setFocusable(true);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(coord != null) {
            // fill the view, then cut the mask shape out of it
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int rectangleColor = getResources().getColor(R.color.background);
            paint.setColor(rectangleColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // With CLEAR, the opaque pixels of the alpha bitmap erase the fill at coord, measured
            // in this view's own coordinates.
            canvas.drawBitmap(maskBitmap, coord[0], coord[1], paint);

            // The bitmap serves one draw only; because coord is also reset, a redraw before the
            // next createWindow shows just the image.
            if (!maskBitmap.isRecycled()) {
                maskBitmap.recycle();
                maskBitmap = null;
            }

            coord = null;
        }
    }

    public void createWindow(int[] coord, int maskResId) {
        this.coord = coord;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), maskResId);
        // extractAlpha keeps only the alpha channel, so the drawable's shape, not its colors,
        // decides what is cleared.
        maskBitmap = bitmap.extractAlpha();

        invalidate();
        requestLayout();
    }

    public void createWindowWithOptions(int[] coord, int maskResId, int maskWidth, int maskHeight) {
        this.coord = coord;

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), maskResId, options);
        maskBitmap = bitmap.extractAlpha();
        // Scales the alpha mask to the given size, for example 200 by 80 for a bound view of that
        // size, then extracts alpha again so the result stays alpha-only.
        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, maskWidth, maskHeight, true).extractAlpha();

        invalidate();
        requestLayout();
    }

    public void bindViewAndMask(View viewToBind, int offsetResId) {
        // The returned Disposable is not kept, so the window is rebuilt on every layout of the
        // bound view for as long as the stream emits; offsetResId is passed on as the mask
        // resource.
        RxView.globalLayouts(viewToBind)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((unit) -> {
                    int[] currentPosition = new int[2];

                    viewToBind.getLocationInWindow(currentPosition);

                    createWindow(currentPosition, offsetResId);
                }, RxLogger.throwable());
    }

    public void bindViewAndMaskWithOptions(View viewToBind, int maskResId) {
        RxView.globalLayouts(viewToBind)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((unit) -> {
                    int[] currentPosition = new int[2];

                    viewToBind.getLocationInWindow(currentPosition);

                    int maskWidth = viewToBind.getWidth();
                    int maskHeight = viewToBind.getHeight();

                    createWindowWithOptions(currentPosition, maskResId, maskWidth, maskHeight);
                }, RxLogger.throwable());
    }
}
