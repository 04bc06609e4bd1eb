/*
 * Draws a season progress bar by copying only the left part of the source bitmap, in proportion to
 * level over range, onto a blank bitmap of the same size. It then places a glow image centred on
 * the edge where the filled part ends. Glide calls transform with the loaded bar image, level and
 * range are fixed when the transformer is built, and getId gives the key Glide uses to tell this
 * transformation apart in its cache.
 */
package net.zalvotix.androidresub.season.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import net.zalvotix.androidresub.R;

/**
 * Custom transformer to render the season indicator bar including the glow tip based upon the player's progress through the season.
 */

public class SeasonIndicatorGlideTransformer extends BitmapTransformation {

    private final Context context;
    private final long level;
    private final long range;

    public SeasonIndicatorGlideTransformer(Context context, long level, long range) {
        super(context);
        this.context = context;
        this.level = level;
        this.range = range;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap originBitmap, int outWidth, int outHeight) {
        int width = originBitmap.getWidth();
        int height = originBitmap.getHeight();

        Bitmap glowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.progress_glow);

        // The result takes the source's own size, not outWidth/outHeight, and falls back to
        // ARGB_8888 when the source reports no config; keeping alpha leaves the part not drawn
        // transparent.
        Bitmap resultBitmap = Bitmap.createBitmap(width, height,
                (originBitmap.getConfig() != null) ? originBitmap.getConfig() : Bitmap.Config.ARGB_8888);
        resultBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(resultBitmap);

        // A full bar is drawn once level reaches range or 98; a range of 0 with a non-negative
        // level also lands here, so the division below is not reached with range 0.
        if ((level >= range) || (level >= 98)) {
            canvas.drawBitmap(originBitmap, new Rect(0, 0, width, height), new RectF(0, 0, width, height), null);
        } else {
            // Float math keeps the fraction: with width 200, level 30 and range 100 the fill is 60
            // px, and the glow, drawn at 60 minus half its width, sits centred on that edge.
            float progressWidth = width * (1f * level) / range;
            Rect progressRect = new Rect(0, 0, (int) progressWidth, height);
            RectF progressBounds = new RectF(0, 0, progressWidth, height);
            canvas.drawBitmap(originBitmap, progressRect, progressBounds, null);
            // At level 0 the source rect is zero wide so nothing is copied, and the glow is
            // skipped as well, leaving an empty bar.
            if (this.level != 0) {
                canvas.drawBitmap(glowBitmap, progressWidth - (glowBitmap.getWidth() >> 1), 0, null);
            }
        }

        return resultBitmap;
    }

    @Override
    public String getId() {
        return "SeasonIndicatorGlideTransformer";
    }
}
