/*
 * Loads a typeface from assets/fonts/<name>.ttf and caches it in a static map by name. Later
 * requests for the same name return that Typeface without reading the asset again.
 */
package net.zalvotix.androidresub.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class CustomFonts {
    private static Map<String, Typeface> fontMap = new HashMap<>();

    public static Typeface getFontNamed(Context context, String fontName) throws Exception {
        if (fontMap.containsKey(fontName)) return fontMap.get(fontName);
        Typeface font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontName + ".ttf");

        fontMap.put(fontName, font);
        return font;
    }
}
