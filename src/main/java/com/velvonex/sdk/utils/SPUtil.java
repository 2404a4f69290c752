/*
 * Stores and reads typed values in private SharedPreferences files chosen by name. Every method
 * goes through getSharedPreferences, which caches one SharedPreferences object under the name it
 * was opened with and reopens only when a different name is asked for. Writes put every key/value
 * pair into one editor and commit it synchronously on the calling thread. Reads return fixed
 * defaults for absent keys: empty string, -1, -1L, -1f or false.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    /**
     * A default file name for callers to pass as fileName; no method here uses it unless it is
     * passed in.
     */
    public static final String VELVONEX_FILE = "velvonex_file";

    /**
     * A cache shared by every caller of this class. Alternating between two file names swaps it on
     * each call.
     */
    private static SharedPreferences sharedPreferences;
    private static String sharedPreferencesName;

    private static SharedPreferences getSharedPreferences(Context context, String fileName) {
        // Reopens when nothing is cached or the name differs: calls for "a", "a", "b", "a" open a
        // file three times and reuse the cache once. The context is used only on a reopen, and a
        // null fileName throws here once a file is cached.
        if (sharedPreferences == null || !fileName.equals(sharedPreferencesName)) {
            sharedPreferencesName = fileName;
            return sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private static SharedPreferences.Editor getEditor(Context context, String fileName) {
        return getSharedPreferences(context, fileName).edit();
    }

    /**
     * Keys and values are paired by index. If values is shorter than keys, the loop throws
     * ArrayIndexOutOfBoundsException before anything is committed; extra values are ignored.
     */
    public static void saveToSharedPreferences(Context context, String[] keys, String[] values, String fileName) {
        SharedPreferences.Editor editor = getEditor(context, fileName);
        int index = 0;
        for (String key : keys) {
            String value = values[index++];
            editor.putString(key, value);
        }
        // One commit writes the whole batch synchronously, and its boolean success result is
        // discarded.
        editor.commit();
    }

    /**
     * The single-value form wraps the pair into one-element arrays and reuses the batch writer;
     * the int, long, float and boolean overloads below do the same.
     */
    public static void saveToSharedPreferences(Context context, String key, String value, String fileName) {
        saveToSharedPreferences(context, new String[]{key}, new String[]{value}, fileName);
    }

    /**
     * Same index pairing and single commit as the String batch writer, using putInt.
     */
    public static void saveToSharedPreferences(Context context, String[] keys, int[] values, String fileName) {
        SharedPreferences.Editor editor = getEditor(context, fileName);
        int index = 0;
        for (String key : keys) {
            int value = values[index++];
            editor.putInt(key, value);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key, int value, String fileName) {
        saveToSharedPreferences(context, new String[]{key}, new int[]{value}, fileName);
    }

    /**
     * The putLong version; a length mismatch behaves as it does in the other batch writers.
     */
    public static void saveToSharedPreferences(Context context, String[] keys, long[] values, String fileName) {
        SharedPreferences.Editor editor = getEditor(context, fileName);
        int index = 0;
        for (String key : keys) {
            long value = values[index++];
            editor.putLong(key, value);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key, long value, String fileName) {
        saveToSharedPreferences(context, new String[]{key}, new long[]{value}, fileName);
    }

    /**
     * The putFloat version, with the same pairing rule.
     */
    public static void saveToSharedPreferences(Context context, String[] keys, float[] values, String fileName) {
        SharedPreferences.Editor editor = getEditor(context, fileName);
        int index = 0;
        for (String key : keys) {
            float value = values[index++];
            editor.putFloat(key, value);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key, float value, String fileName) {
        saveToSharedPreferences(context, new String[]{key}, new float[]{value}, fileName);
    }

    /**
     * The putBoolean version, with the same pairing rule.
     */
    public static void saveToSharedPreferences(Context context, String[] keys, boolean[] values, String fileName) {
        SharedPreferences.Editor editor = getEditor(context, fileName);
        int index = 0;
        for (String key : keys) {
            boolean value = values[index++];
            editor.putBoolean(key, value);
        }
        editor.commit();
    }

    public static void saveToSharedPreferences(Context context, String key, boolean value, String fileName) {
        saveToSharedPreferences(context, new String[]{key}, new boolean[]{value}, fileName);
    }

    public static String[] getStringFromSharedPreferences(Context context, String[] keys, String fileName) {
        sharedPreferences = getSharedPreferences(context, fileName);
        // The result has one slot per key, in the same order. An absent key yields "", so it
        // cannot be told apart from a stored empty string.
        String[] values = new String[keys.length];
        int index = 0;
        for (String key : keys) {
            String value = sharedPreferences.getString(key, "");
            values[index++] = value;
        }
        return values;
    }

    public static String getStringFromSharedPreferences(Context context, String key, String fileName) {
        sharedPreferences = getSharedPreferences(context, fileName);
        return sharedPreferences.getString(key, "");
    }

    public static int[] getIntFromSharedPreferences(Context context, String[] keys, String fileName) {
        sharedPreferences = getSharedPreferences(context, fileName);
        int[] values = new int[keys.length];
        int index = 0;
        for (String key : keys) {
            // -1 marks an absent key, so a stored -1 reads the same as a missing one.
            int value = sharedPreferences.getInt(key, -1);
            values[index++] = value;
        }
        return values;
    }

    public static int getIntFromSharedPreferences(Context context, String key, String fileName) {
        sharedPreferences = getSharedPreferences(context, fileName);
        return sharedPreferences.getInt(key, -1);
    }

    public static long[] getLongFromSharedPreferences(Context context, String[] keys, String fileName) {
        sharedPreferences = getSharedPreferences(context, fileName);
        long[] values = new long[keys.length];
        int index = 0;
        for (String key : keys) {
            // -1L marks an absent key, with the same ambiguity as the int reader.
            long value = sharedPreferences.getLong(key, -1L);
            values[index++] = value;
        }
        return values;
    }

    public static long getLongFromSharedPreferences(Context context, String key, String fileName) {
        sharedPreferences = getSharedPreferences(context, fileName);
        return sharedPreferences.getLong(key, -1L);
    }

    public static float[] getFloatFromSharedPreferences(Context context, String[] keys, String fileName) {
        sharedPreferences = getSharedPreferences(context, fileName);
        float[] values = new float[keys.length];
        int index = 0;
        for (String key : keys) {
            // -1f marks an absent key.
            float value = sharedPreferences.getFloat(key, -1f);
            values[index++] = value;
        }
        return values;
    }

    public static float getFloatFromSharedPreferences(Context context, String key, String fileName) {
        sharedPreferences = getSharedPreferences(context, fileName);
        return sharedPreferences.getFloat(key, -1f);
    }

    public static boolean[] getBooleanFromSharedPreferences(Context context, String[] keys, String fileName) {
        sharedPreferences = getSharedPreferences(context, fileName);
        boolean[] values = new boolean[keys.length];
        int index = 0;
        for (String key : keys) {
            // Absent keys read as false here; the single-key overload below lets the caller choose
            // the default.
            boolean value = sharedPreferences.getBoolean(key, false);
            values[index++] = value;
        }
        return values;
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key, String fileName) {
        // Falls back to false when the key is absent.
        return getBooleanFromSharedPreferences(context, key, fileName, false);
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key, String fileName, boolean defValue) {
        sharedPreferences = getSharedPreferences(context, fileName);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static void removeValueFromSharedPreferences(Context context, String key, String fileName) {
        // The removal is committed at once. Removing a key that is absent still commits, with no
        // change.
        getEditor(context, fileName).remove(key).commit();
    }
}
