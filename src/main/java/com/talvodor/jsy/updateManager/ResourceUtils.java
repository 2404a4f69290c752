package com.talvodor.jsy.updateManager;

import android.content.Context;

/**
 * Looks up the app's resources by name and type, in the app's own package.
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /** The value of the string resource with this name. */
    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }
}
