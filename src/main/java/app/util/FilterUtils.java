/*
 * Static helpers for the filter classes and other callers. loadObject and loadList build
 * FilterConfigItem objects from nested maps, creating each one reflectively with newInstance, so
 * every item class needs an accessible no-argument constructor. putObject and putList do the
 * reverse and drop nulls and empty lists. The remaining helpers handle URL extensions and MIME
 * types, surrogate sanitizing, storing a hash in the default SharedPreferences, reading a raw
 * resource as text, and checking the platform API level.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.preference.PreferenceManager;

import app.filter.FilterConfigItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FilterUtils {

    /**
     * Returns the last '.' only if it comes after the last '/', so dots in directory names don't
     * count: "a.b/c" gives -1 (dot at 1, slash at 3), and "dir/file.txt" gives 8. A path with
     * neither character also gives -1. The path must be non-null.
     */
    public static final int findExtensionDot(String path) {
        int dotIndex = path.lastIndexOf('.');
        int separatorIndex = path.lastIndexOf('/');
        return separatorIndex > dotIndex ? -1 : dotIndex;
    }

    /**
     * Null input gives null, no dot gives "", and a trailing dot also gives "". For example,
     * "x/y.PNG" gives "PNG". Query strings are not removed, so "a.png?x=1" gives "png?x=1".
     */
    public static final String getExtension(String pathOrUrl) {
        if (null == pathOrUrl) {
            return null;
        }
        int idx = FilterUtils.findExtensionDot(pathOrUrl);
        return (-1 == idx) ? "" : pathOrUrl.substring(idx + 1);
    }

    public static final String getMimeType(final String urlString) {
        final String ext = getExtension(urlString);
        if (!TextUtils.isEmpty(ext)) {
            // Lowercasing with Locale.ENGLISH makes the result independent of the device locale.
            // The method returns null for an empty extension or one that MimeTypeMap does not
            // know.
            final String lower = ext.toLowerCase(Locale.ENGLISH);
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(lower);
        }
        return null;
    }

    /**
     * Returns the value cast to String, or null when the key is absent; a non-String value throws
     * ClassCastException.
     */
    public static String getString(Map map, String key, final String dflt) {
        if (map.containsKey(key)) {
            return (String) map.get(key);
        }
        return null;
    }

    public static void putEmptyMapIf(final Map destination, final String key, final boolean condition) {
        if (condition) {
            // The map is immutable and shared, so later code must not try to add to it.
            destination.put(key, Collections.emptyMap());
        }
    }

    // Replaces surrogate characters with '?' before storing the string.
    public static void putSanitized(final Map destination, final String key, final String str) {
        // A null string is not stored, so the key stays absent.
        if (str != null) {
            final char[] array = str.toCharArray();
            for (int i = 0; i < -1 + array.length; ++i) {
                // Chars from U+D800 to U+DFFF are surrogate halves. The match and the char after
                // it both become '?', so an emoji pair turns into "??". The loop stops one short
                // of the end so that i + 1 stays in bounds.
                if (array[i] > '\ud7ff' && array[i] < '\ue000') {
                    array[i] = '?';
                    array[i + 1] = '?';
                }
            }
            destination.put(key, new String(array));
        }
    }

    /**
     * Stores the hash under "web_filtering_property_hash"; commit writes synchronously and returns
     * whether the write succeeded.
     */
    public static boolean saveFilterHash(Context context, String hash) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("web_filtering_property_hash", hash);
        return editor.commit();
    }

    /**
     * Accepts either an Object[] or a List under the key. Each non-null element must be a Map and
     * becomes a new itemType instance through fromMap; null elements are skipped. For example,
     * [{url_prefix:"a"}, null] gives a one-item list. The method returns null both when the key is
     * absent and when no item results, so callers never get an empty list.
     */
    public static List loadList(Map source, String key, final List defaultValue, Class itemType) {
        if (!source.containsKey(key)) {
            return null;
        }
        final List<FilterConfigItem> result = new ArrayList();
        final Object obj = source.get(key);
        final Object[] array;
        if (obj instanceof Object[]) {
            array = (Object[])obj;
        } else if (obj instanceof List) {
            array = ((List)obj).toArray();
        } else {
            array = null;
        }
        final int length = array.length;
        int i = 0;

        while (i < length) {
            final Object element = array[i];
            if (element != null) {
                try {
                    FilterConfigItem item = (FilterConfigItem) itemType.newInstance();
                    item.fromMap((Map) element);
                    result.add(item);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
            ++i;
        }

        if (!result.isEmpty()) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * Returns a new type instance filled from the map under key, or null when the key is absent or
     * instantiation fails. A present key holding null still yields an object, because the filter
     * section classes ignore a null map.
     */
    public static Object loadObject(Map source, String key, Object dflt, Class type) {
        if (source.containsKey(key)) {
            Map objmap = (Map) source.get(key);
            try {
                FilterConfigItem item = (FilterConfigItem) type.newInstance();
                item.fromMap(objmap);
                return item;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The key is written only when at least one non-null item exists, matching loadList's
     * null-for-empty result on reload.
     */
    public static void putList(Map destination, String key, List list) {
        if (list != null) {
            final List<Map> maplist = new ArrayList<Map>();
            for (final Object item : list) {
                if (item != null) {
                    maplist.add(((FilterConfigItem) item).toMap());
                }
            }
            if (!maplist.isEmpty()) {
                destination.put(key, maplist);
            }
        }
    }

    public static void putObject(Map destination, String key, Object item) {
        if (item != null) {
            destination.put(key, ((FilterConfigItem) item).toMap());
        }
    }

    /**
     * Each line gets "\n" appended, so a last line without a newline gains one. The stream is
     * decoded with the platform default charset. After an IOException, the text read so far is
     * returned.
     */
    public static String readRawResource(final Context context, final int resourceId) {
        final StringBuilder buffer = new StringBuilder();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = context.getResources().openRawResource(resourceId);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close has its own catch, so one failing close does not stop the others.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Each isApiNNOrLater helper is true on the named API level and every later one;
     * isApi23OrLater, for example, is true from M onward.
     */
    public static final boolean isApi16OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static final boolean isApi18OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static final boolean isApi23OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static final boolean isApi24OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static final boolean isApi28OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static final boolean isApi29OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static final boolean isApi31OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
