/*
 * Glide transformation that draws only a bottom slice of the source bitmap, with the slice's
 * height proportional to level divided by range. The rest stays transparent, so the image works as
 * a fill gauge. The output keeps the source's size and its config, or uses ARGB_8888 when the
 * config is unknown. outWidth, outHeight and the pool are not used.
 */
package net.zalvotix.androidresub.megabonus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class MegaBonusIndicatorGlideTransformer extends BitmapTransformation {

    private long level;
    private long range;

    MegaBonusIndicatorGlideTransformer(final Context context, final long currentLevel, final long maxLevel) {
        super(context);
        this.level = currentLevel;
        this.range = maxLevel;
    }

    @Override
    protected Bitmap transform(final BitmapPool pool, final Bitmap originBitmap, final int outWidth, final int outHeight) {
        final int width = originBitmap.getWidth();
        final int height = originBitmap.getHeight();

        Bitmap.Config config = originBitmap.getConfig() != null ?
                originBitmap.getConfig() : Bitmap.Config.ARGB_8888;

        Bitmap output = Bitmap.createBitmap(width, height, config);
        // A new bitmap starts fully transparent. Marking it as having alpha keeps the undrawn top
        // part see-through.
        output.setHasAlpha(true);
        Canvas canvas = new Canvas(output);

        // Draw only the bottom part of the image proportional to level / range
        if (level < range) {
            // The 1.0f forces float maths so the ratio is not truncated. For example, with height
            // 200, level 30 and range 120, y = 200 − 50 = 150, and rows 150 to 200 are drawn,
            // which is one quarter.
            float y = height - (level * 1.0f * height / range);
            RectF targetRect = new RectF(0, y, width, height);
            canvas.drawBitmap(originBitmap, new Rect(0, (int) y, width, height), targetRect, null);
        } else {
            RectF targetRect = new RectF(0, 0, width, height);
            canvas.drawBitmap(originBitmap, new Rect(0, 0, width, height), targetRect, null);
        }

        return output;
    }

    @Override
    public String getId() {
        // Glide uses this string as part of the cache key for transformed results. It is the same
        // for every level and range.
        return "MegaBonusIndicatorGlideTransformer";
    }
}
