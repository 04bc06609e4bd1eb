/*
 * Implements a scratch card: a bitmap the size of the view holds the foreground image, is drawn
 * over the normal image content, and has strokes cleared out of it as the caller feeds touch
 * events through tryScrap. Each stroke segment passes through move or up, then touchStart,
 * touchMove or touchUp, then drawPath, which paints a round CLEAR stroke onto the bitmap and
 * starts checkRevealed. That check copies the image-bounds region on an AsyncTask, measures its
 * share of zero bytes and, from 0.8 up, marks the card revealed once and reports it to the
 * Callback. reInitScratch must run before the first onSizeChanged, which builds the bitmap from
 * the foreground drawable.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.nio.ByteBuffer;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.sounds.Sounds;

public class ScratchView extends AppCompatImageView {

    private static final String TAG = "ScratchView";

    /**
     * Last point a stroke segment was drawn to, in view-local coordinates; drawPath continues the
     * erase path from here.
     */
    private float mX, mY;
    private Path mTouchPath;
    private Path mErasePath;
    private Paint mErasePaint;
    /**
     * Current touch point, converted by tryScrap from event coordinates into view-local ones.
     */
    private float x, y;
    /**
     * Set by the first move of a stroke and cleared by touchUp, so the path is restarted only once
     * per stroke.
     */
    private boolean onTouchStart = false;
    private Bitmap mScratchBitmap;
    private Paint mGradientBgPaint;
    private BitmapDrawable mForegroundDrawable;
    private int mEraseValue;
    private static final float TOUCH_TOLERANCE = 4;
    private RectF mRect;
    private static final float MULTIPLIER = 4;
    private Canvas mCanvas;
    private Paint mBitmapPaint;
    /**
     * Colour painted over the whole view after the overlay: white with the alpha from
     * setSplashAlpha.
     */
    private int mSplashAlpha = 0;
    private static final int ERASE_WIDTH = 10;
    private int mSoundId;
    private Callback mCallback;
    private boolean isRevealed = false;
    private float mRevealPercent;
    private AsyncTask<Integer, Void, Float> floatAsyncTask;
    private int mThreadCount = 0;
    private String idView;

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ScratchView(Context context) {
        super(context, null);
        init();
    }

    /**
     * Counts bytes equal to zero over all pixel bytes, so the result is a byte share, not a pixel
     * share. For example 8 zero bytes out of 16 gives 0.5; a null bitmap gives 0.
     */
    public static float getTransparentPixelPercent(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // Sized from row bytes times height so copyPixelsToBuffer has room for every row.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] array = buffer.array();
        int transparentCount = 0;
        for (byte element : array) {
            if (element == 0)
                transparentCount++;
        }
        return (float) transparentCount / (float) array.length;
    }

    public String getIdView() {
        return idView;
    }

    public void setIdView(String idView) {
        this.idView = idView;
    }

    /**
     * The erase paint uses CLEAR, so each stroke sets the touched pixels of the scratch bitmap to
     * fully transparent.
     */
    private void init() {
        mTouchPath = new Path();

        mErasePaint = new Paint();
        mErasePath = new Path();

        mGradientBgPaint = new Paint();

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Must be called before the view is first sized, since onSizeChanged uses the drawable set
     * here.
     */
    public void reInitScratch(Drawable drwForeground) {
        Bitmap bitmap = getBitmap(drwForeground);
        mForegroundDrawable = new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Rasterizes the drawable at its intrinsic size, with each side raised to at least 1 so
     * createBitmap never gets a zero or negative size.
     */
    private Bitmap getBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns left, top, right and bottom of the image area in view coordinates. Each side is
     * taken from the intrinsic size, falling back to the drawable bounds, and is capped at the
     * padded view size.
     */
    public int[] getImageBounds() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int viewWidth = getWidth() - paddingLeft - paddingRight;
        int viewHeight = getHeight() - paddingBottom - paddingTop;

        int centerWidth = viewWidth / 2;
        int centerHeight = viewHeight / 2;

        Drawable drawable = getDrawable();
        Rect bounds = drawable.getBounds();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width <= 0) {
            width = bounds.right - bounds.left;
        }

        if (height <= 0) {
            height = bounds.bottom - bounds.top;
        }

        if (height > viewHeight)
            height = viewHeight;

        if (width > viewWidth)
            width = viewWidth;

        int isLeft, isTop, isRight, isBottom;

        switch (getScaleType()) {
            case FIT_START:
                isLeft = paddingLeft;
                isTop = centerHeight - height / 2;
                isRight = isLeft + width;
                isBottom = isTop + height;
                break;
            case FIT_END:
                isLeft = paddingLeft + viewWidth - width;
                isTop = centerHeight - height / 2;
                isRight = isLeft + width;
                isBottom = isTop + height;
                break;
            case CENTER:
                // For example a padded width of 200 and an image 100 wide give left 50 and right
                // 150, both past the left padding.
                isLeft = paddingLeft + centerWidth - width / 2;
                isTop = paddingTop + centerHeight - height / 2;
                isRight = isLeft + width;
                isBottom = isTop + height;
                break;
            default:
                // other scale types use the whole padded view area
                isLeft = paddingLeft;
                isTop = paddingTop;
                isRight = isLeft + viewWidth;
                isBottom = isTop + viewHeight;
                break;
        }

        return new int[]{isLeft, isTop, isRight, isBottom};
    }

    /**
     * Runs at most one measuring task at a time; a call made while one is running is dropped and
     * the next stroke segment checks again.
     */
    private void checkRevealed() {
        if (isRevealed)
            return;

        if (mCallback != null) {
            int[] bounds = getImageBounds();
            int xStart = bounds[0];
            int yStart = bounds[1];
            int width = bounds[2] - xStart;
            int height = bounds[3] - yStart;

            if (floatAsyncTask != null && floatAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }

            floatAsyncTask = new AsyncTask<Integer, Void, Float>() {

                @Override
                protected Float doInBackground(Integer... params) {
                    Bitmap source = mScratchBitmap;
                    int xStart = params[0];
                    int yStart = params[1];
                    int width = params[2];
                    int height = params[3];
                    Bitmap area;
                    // Locks on the bitmap so onDetachedFromWindow cannot recycle it during the
                    // copy; a recycled bitmap cancels the task instead.
                    synchronized (source) {
                        if (source.isRecycled()) {
                            cancel(true);
                            return 0f;
                        }
                        area = Bitmap.createBitmap(source, xStart, yStart, width, height);
                    }
                    return getTransparentPixelPercent(area);
                }

                @Override
                public void onPostExecute(Float result) {
                    // Runs on the UI thread; a later result after the card opened is ignored so
                    // the callback fires only once.
                    if (isRevealed) {
                        return;
                    }
                    float oldRevealPercent = mRevealPercent;
                    mRevealPercent = result;

                    // Fires only when the share changed and reached 80 percent, for example 0.79
                    // then 0.81 triggers it, while a repeated 0.81 does not.
                    if (oldRevealPercent != result && result >= 0.8f) {
                        isRevealed = true;
                        mCallback.scratched(ScratchView.this);
                    }
                }

            };
            floatAsyncTask.execute(xStart, yStart, width, height);
        }
    }

    /**
     * Touches reaching the view directly are not consumed; scratching is driven through tryScrap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new bitmap is made on every size change, so scratched areas are lost and the
        // foreground is redrawn in full.
        mScratchBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mScratchBitmap);

        Rect maskRect = new Rect(0, 0, mScratchBitmap.getWidth(),
                mScratchBitmap.getHeight());
        mForegroundDrawable.setBounds(maskRect);

        // Both gradient ends are the colour value 0x0, fully transparent.
        mGradientBgPaint
                .setShader(new LinearGradient(0, 0, 0, getHeight(), 0x0,
                        0x0, Shader.TileMode.REPEAT));

        mCanvas.drawRect(maskRect, mGradientBgPaint);
        mForegroundDrawable.draw(mCanvas);

        mRect = new RectF(getLeft(), getTop(), getLeft() + w,
                getTop() + h);

        // The erase radius is a tenth of the larger side, and the stroke width is four times that.
        // For example 300 by 200 gives 30 and a 120 pixel stroke.
        mEraseValue = (int) Math.max(h / (float) ERASE_WIDTH, w / (float) ERASE_WIDTH);
        mErasePaint.setStrokeWidth(mEraseValue * MULTIPLIER);
    }

    /**
     * Hides the overlay without calling the Callback, and makes later tryScrap and checkRevealed
     * calls return early.
     */
    public void forceOpeningCard() {
        isRevealed = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once revealed the scratch bitmap is no longer drawn, showing the image underneath in
        // full.
        if (!isRevealed) {
            canvas.drawBitmap(mScratchBitmap, 0, 0, mBitmapPaint);
        }
        canvas.drawColor(mSplashAlpha);
    }

    public void setSplashAlpha(int splashAlpha) {
        // Puts the given value in the alpha byte over white; 128 gives 0x80FFFFFF, and 0 gives a
        // fully transparent colour.
        mSplashAlpha = (splashAlpha << 24) + 0x00ffffff;
        Log.d(TAG, "setSplashAlpha: " + mSplashAlpha);
        invalidate();
    }

    /**
     * Extends the erase path to the last point, clears it onto the bitmap, then restarts the path
     * there so the next segment joins without a gap.
     */
    private void drawPath() {
        mErasePath.lineTo(mX, mY);
        mCanvas.drawPath(mErasePath, mErasePaint);
        mTouchPath.reset();
        mErasePath.reset();
        mErasePath.moveTo(mX, mY);
        checkRevealed();
    }

    private void touchUp() {
        onTouchStart = false;
        drawPath();
    }

    /**
     * Guarded so repeated move events within one stroke keep the same path instead of restarting
     * it at each point.
     */
    public void touchStart() {
        if (onTouchStart) {
            return;
        }
        onTouchStart = true;

        mErasePath.reset();
        mErasePath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touchMove() {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Movement under 4 pixels on both axes draws nothing, which limits drawing and reveal
        // checks to real motion.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mX = x;
            mY = y;
            drawPath();
        }
        mTouchPath.reset();
        mTouchPath.addCircle(mX, mY, mEraseValue,
                Path.Direction.CW);
    }

    /**
     * mRect is built from getLeft and getTop, so event coordinates must be in the same space as
     * the view's position; they are shifted to view-local before drawing. Returns true when a move
     * or up inside the view was handled, or when the card is already revealed.
     */
    public boolean tryScrap(MotionEvent event) {
        if (mRect.contains(event.getX(), event.getY())) {
            if (isRevealed) {
                return true;
            }
            x = event.getX() - mRect.left;
            y = event.getY() - mRect.top;
            // The scratch loop sound starts once on the first move and keeps its stream id for
            // stopScratchSounds.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!mIsStartScratch) {
                    mIsStartScratch = true;
                    mSoundId = Sounds.getInstance(getContext()).tryRepeatSound(R.raw.scratch_loop);
                }
                move();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                up();
                stopScratchSounds();
            } else {
                // Any other action inside the view, including a press, stops the sound and is not
                // consumed.
                stopScratchSounds();
                return false;
            }
            invalidate();
            return true;
        } else {
            // Leaving the view area ends the sound, though the stroke itself stays open until an
            // up inside the view.
            stopScratchSounds();
        }
        return false;
    }

    /**
     * True while the scratch loop is playing; stopScratchSounds uses it to stop the stream only
     * once.
     */
    private boolean mIsStartScratch;

    public void stopScratchSounds() {
        if (mIsStartScratch) {
            mIsStartScratch = false;
            Sounds.getInstance(getContext()).tryStopStream(mSoundId);
        }
    }

    public void move() {
        touchStart();
        touchMove();
    }

    public void up() {
        touchUp();
    }

    /**
     * Stops the sound and cancels any pending reveal check before releasing the bitmap.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopScratchSounds();
        super.onDetachedFromWindow();
        if (floatAsyncTask != null && !floatAsyncTask.isCancelled()) {
            floatAsyncTask.cancel(true);
        }
        if (mScratchBitmap != null && !mScratchBitmap.isRecycled()) {
            // Recycles under the same lock the background copy holds, so a copy in progress
            // finishes first.
            synchronized (mScratchBitmap) {
                mScratchBitmap.recycle();
            }
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Called once, on the UI thread, when the revealed share first reaches 0.8.
     */
    public interface Callback {
        public void scratched(View v);
    }
}
