/*
 * Saves and restores a class's eligible static fields by reflection: fields() selects them,
 * savePreferences writes each under its field name and flushes, and loadPreferences reads back
 * only keys that exist. Since the fields are static, Field get and set ignore the instance
 * argument.
 */
package com.calvarex.gdx.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Keeps the public static, non-final fields of a class (int, boolean, long and int[]) in the
 * libGDX Preferences named after the class. int[] is stored as "1,2,3".
 */
public class PreferencesUtils {

    public static void savePreferences(Class<?> type, Object instance) {
        // The store is named by the fully qualified class name, so moving or renaming the class
        // starts from an empty store.
        Preferences prefs = Gdx.app.getPreferences(type.getName());
        try {
            for (Field f : fields(type)) {
                String key = f.getName();
                Class<?> t = f.getType();
                if (t == int.class) prefs.putInteger(key, f.getInt(instance));
                else if (t == boolean.class) prefs.putBoolean(key, f.getBoolean(instance));
                else if (t == long.class) prefs.putLong(key, f.getLong(instance));
                else {
                    // Anything not int, boolean or long is an int[], as fields() admits nothing
                    // else; {3,0,7} is stored as 3,0,7.
                    int[] a = (int[]) f.get(instance);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < a.length; i++) {
                        if (i > 0) sb.append(',');
                        sb.append(a[i]);
                    }
                    prefs.putString(key, sb.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // The puts may not persist without flush.
        prefs.flush();
    }

    /** Restores the fields that were saved; a field never saved keeps its default. */
    public static void loadPreferences(Class<?> type, Object instance) {
        Preferences prefs = Gdx.app.getPreferences(type.getName());
        try {
            for (Field f : fields(type)) {
                String key = f.getName();
                if (!prefs.contains(key)) continue;
                Class<?> t = f.getType();
                if (t == int.class) f.setInt(instance, prefs.getInteger(key));
                else if (t == boolean.class) f.setBoolean(instance, prefs.getBoolean(key));
                else if (t == long.class) f.setLong(instance, prefs.getLong(key));
                else {
                    // Saved values fill the default array in place, so it keeps its length.
                    int[] a = (int[]) f.get(instance);
                    String s = prefs.getString(key);
                    // An empty string is a saved empty array; splitting it would yield one empty
                    // token that parseInt rejects.
                    String[] v = s.isEmpty() ? new String[0] : s.split(",");
                    // Extra saved values are dropped and missing ones keep defaults: saved 1,2,3
                    // into a length-2 array gives {1,2}.
                    for (int i = 0; i < v.length && i < a.length; i++) a[i] = Integer.parseInt(v[i]);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static ArrayList<Field> fields(Class<?> type) {
        ArrayList<Field> list = new ArrayList<Field>();
        // getFields lists public fields, inherited ones included.
        for (Field f : type.getFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (t == int.class || t == boolean.class
                    || t == long.class || t == int[].class))
                list.add(f);
        }
        return list;
    }
}
