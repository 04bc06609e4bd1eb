package net.zalvotix.androidresub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the image's corners and frames it with a border in the given
 * colour (a "#RRGGBB" string).
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private final String color;

    public RoundedCornersTransformation(final Context context, final String color) {
        super(context);
        this.color = color;
    }

    @Override
    protected Bitmap transform(final BitmapPool pool, final Bitmap originBitmap, final int outWidth, final int outHeight) {
        final int width = originBitmap.getWidth();
        final int height = originBitmap.getHeight();

        Bitmap output = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        output.setHasAlpha(true);
        Canvas canvas = new Canvas(output);

        // Radius and border scale with the image: a 200 px avatar gets a 20 px radius and a 6 px
        // border.
        final float radius = Math.min(width, height) / 10f;
        final float border = Math.max(1f, Math.min(width, height) * 0.03f);

        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setShader(new BitmapShader(originBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, imagePaint);

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(border);
        borderPaint.setColor(Color.parseColor(color));
        canvas.drawRoundRect(new RectF(border / 2, border / 2, width - border / 2, height - border / 2),
                radius, radius, borderPaint);

        return output;
    }

    @Override
    public String getId() {
        // The colour is part of the id, so Glide caches each colour's result apart.
        return "RoundedCornersTransformation" + color;
    }
}
