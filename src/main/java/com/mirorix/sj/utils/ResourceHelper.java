/*
 * Turns resource names into ids at run time with Resources.getIdentifier in the context's own
 * package, so SDK code can reach its layouts, styles, strings and drawables by name; each typed
 * getter only fixes the resource type.
 */
package com.mirorix.sj.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourceHelper {

    /**
     * getIdentifier answers 0 when no resource of that name and type exists, and every getter
     * hands that 0 back unchanged.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * The colour value (ARGB) of the named colour resource, not its id.
     */
    public static int getColorId(Context context, String name) {
        // An unknown colour name gives id 0 here, and getColor throws Resources.NotFoundException
        // for it.
        return context.getResources().getColor(getIdentifier(context, name, "color"),
                context.getTheme());
    }
}
