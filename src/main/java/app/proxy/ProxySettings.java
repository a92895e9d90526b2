package app.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.bizagent.ProxyInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProxySettings {
    SharedPreferences prefs = null;

    public ProxySettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Persists the pair, then applies it to the JVM http and https proxy properties. A null host
     * clears those properties, but the port is still stored. Returns true only when the reflection
     * step ran without an exception, which happens only below API level 20. From 20 on it always
     * returns false, even though the properties were set.
     */
    public boolean saveProxy(String host, int port) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("proxy_host", host);
        editor.putInt("proxy_port", port);
        editor.commit();

        if (host == null) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        } else {
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", "" + port);
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", "" + port);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return false;
        } else {
            // Older WebView engines also need the proxy pushed through reflection
            try {
                applySystemProxy(host, port);
                return true;
            } catch(Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Apply the proxy to the legacy WebView core.
     *
     * ATTENTION:
     * Since this method works by using reflection on hidden framework classes,
     * it may not work properly.
     *
     * @param pHost Proxy host address
     * @param pPort Proxy port
     */
    private boolean applySystemProxy(String pHost, int pPort)
        throws ClassNotFoundException, IllegalAccessException,
               InstantiationException, NoSuchMethodException,
               InvocationTargetException
    {
        String wkcClassName = "android.webkit.WebViewCore";
        String ppClassName = "android.net.ProxyProperties";
        Class<?> wkcClazz = Class.forName(wkcClassName);
        Class<?> ppClazz = Class.forName(ppClassName);

        Method method = wkcClazz.getDeclaredMethod("sendStaticMessage", new Class[] { int.class, Object.class });

        Constructor<?> constructor = ppClazz.getConstructor(new Class[] { String.class, int.class, String.class });

        // Both members are hidden from apps, so access checks must be switched off first. Any
        // reflection failure propagates to saveProxy, which logs it and returns false.
        method.setAccessible(true);
        constructor.setAccessible(true);

        Object ppObj = constructor.newInstance(pHost, pPort, null);
        method.invoke(null, 193, ppObj);

        return true;
    }

    /**
     * Returns null when there is no usable proxy: a missing or empty host, or a negative port. The
     * -1 default makes a never-saved port fail the check, while port 0 passes.
     */
    public ProxyInfo loadProxy() {
        String host = prefs.getString("proxy_host", null);
        int port = prefs.getInt("proxy_port", -1);

        if (host != null && !host.isEmpty() && port >= 0) {
            return new ProxyInfo(host, port);
        } else {
            return null;
        }
    }
}
