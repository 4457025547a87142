/*
 * Caches Typefaces by name, so fonts/NAME.ttf is loaded from assets once and then reused. Lookups
 * and loads happen under a lock on the cache, so two threads asking for the same new name do not
 * both load it.
 */
package com.torlazo.gobus.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from assets/fonts/NAME.ttf once and keeps it.
 */
public class Typefaces {

    private static final Map<String, Typeface> sCache = new HashMap<>();

    public static Typeface get(Context context, String name) {
        synchronized (sCache) {
            Typeface typeface = sCache.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
                sCache.put(name, typeface);
            }
            return typeface;
        }
    }
}
