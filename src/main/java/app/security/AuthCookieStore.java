package app.security;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * One class plays two roles. The key constructor builds a front object holding the key and nonce.
 * It delegates to a second instance, built by the String constructor, that owns the cookie and its
 * preferences file. Only the front object has store set, and every method that locks on store
 * needs it.
 */
public class AuthCookieStore {
    private String cookie = null;
    private byte[] nonce = null;
    private byte[] publicKey = null;
    private SharedPreferences prefs = null;
    private Context context = null;
    private AuthCookieStore store = null;

    /**
     * class constructor
     * @param 	context			app's context
     * @param	publicKey		X.509 encoded public key; if NULL no response can be verified
     */
    public AuthCookieStore(Context context, byte[] publicKey) {

        // ----------------------------------------------------------------------------------------
        // Obtain the package name of the application that has called API
        // ----------------------------------------------------------------------------------------
        String prefName = null;
        // Must run inside a binder call. Outside one, getCallingPid and getCallingUid return this
        // process's own ids, and the cookie file would be keyed to this app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // if pre Lollipop
            int pid = Binder.getCallingPid();
            List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> it = list.iterator();
            while (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = it.next();
                if (info.pid == pid) {
                    // Drops the private process suffix, e.g. com.example:remote becomes
                    // com.example, so all processes of one package share a cookie.
                    prefName = info.processName.split(":")[0];
                    break;
                }
            }

        } else {
            // lollipop (API21) on
            int uid = Binder.getCallingUid();
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            // A shared uid can map to several packages, and the first listed is used. If nothing
            // matches, prefName stays null and the file name becomes api_auth_null.
            if (packages != null && packages.length > 0) {
                prefName = packages[0];
            }
        }
        // ----------------------------------------------------------------------------------------

        // cookie storage of the calling package
        this.store = new AuthCookieStore(context, prefName);
        // set public key
        this.publicKey = publicKey;

    }

    /**
     * method to verify the response and return the current Cookie
     * @param	response		response buffer
     * @return	String Cookie if available, NULL otherwise
     */
    public String verifyAndGetCookie(byte[] response) {

        // decrypt response data with public key
        byte[] decrypted = null;

        // Crypto failures are only logged and leave decrypted null, which counts as a failed check
        // rather than an error for the caller.
        try {

            // With no response or no key, decrypted stays null and the call falls through to
            // returning the existing cookie.
            if (response != null && publicKey != null) {

                PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(this.publicKey));

                // read key and decrypt data with it
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                decrypted = cipher.doFinal(response);

            }

        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        // compare nonce
        if (	this.nonce != null &&
                decrypted != null &&
                MessageDigest.isEqual(this.nonce, decrypted)    ) {
            // save new random cookie
            synchronized (store) {
                // 117 random bytes encode with NO_WRAP to 156 Base64 characters (117 / 3 * 4),
                // with no padding.
                byte[] cookieBytes = new byte[117];
                new SecureRandom().nextBytes(cookieBytes);
                store.saveCookie(Base64Encoder.encode(cookieBytes, Base64.NO_WRAP));
            }
        } else {
            // save previous cookie
            synchronized (store) {
                // Only a non-null cookie is written back, so a failed check leaves the stored
                // cookie unchanged and never clears it.
                if (!TextUtils.equals(store.cookie, null)) {
                    store.saveCookie(store.cookie);
                }
            }
        }

        // Reloads from preferences only when memory holds no cookie.
        synchronized (store) {
            // load cookie from prefs if necessary
            if (store.cookie == null) store.loadCookie();

            // return the current cookie
            return store.cookie;
        }

    }

    /**
     * method to generate a new random nonce and remember it for verification
     * @return	generated nonce
     */
    public byte[] generateNonce() {

        // Each call replaces the remembered nonce, so only the most recent one can pass
        // verifyAndGetCookie.
        byte[] nonce = null;
        SecureRandom random;

        nonce = new byte[117];
        random = new SecureRandom();
        random.nextBytes(nonce);

        // store nonce
        this.nonce = nonce;

        return nonce;

    }

    /**
     * method to check specific Cookie
     * @param	cookie	value of the searched cookie
     * @return	TRUE	if it matches the stored cookie, FALSE otherwise
     */
    public boolean matchesCookie(String cookie) {
        boolean contains;
        synchronized (store) {
            // An empty or absent stored cookie never matches, so a null or empty argument cannot
            // pass when no cookie exists.
            contains = !TextUtils.isEmpty(store.cookie) && TextUtils.equals(store.cookie, cookie);
        }
        return contains;
    }

    // ---------------------------------------------------------------------------------------------
    // customs methods
    // ---------------------------------------------------------------------------------------------

    /**
     * storage constructor
     * @param 	context			app context
     * @param 	prefName		preferences name
     */
    public AuthCookieStore(Context context, String prefName) {
        // prefName selects a private preferences file, which keeps each calling package's cookie
        // in its own file.
        this.context = context;
        // initialize preferences
        this.prefs = context.getSharedPreferences("api_auth_" + prefName, Context.MODE_PRIVATE);
        // load the cookie
        this.loadCookie();
    }

    /**
     * method to load the cookie from the preferences
     */
    private void loadCookie() {
        if (this.prefs != null) this.cookie = this.prefs.getString("auth_cookie", null);
    }

    /**
     * method to save the cookie to the preferences and update memory variable
     * @param	cookie	cookie to store, NULL clears the preferences
     */
    private void saveCookie(String cookie) {
        // Does nothing when there are no preferences. Null clears the whole file, which in this
        // class only ever holds auth_cookie.
        if (this.prefs != null) {
            // update cookie in memory
            this.cookie = cookie;
            // get the preferences editor
            SharedPreferences.Editor editor = this.prefs.edit();
            // check if the cookie is null
            if (cookie != null) {
                // update cookie
                editor.putString("auth_cookie", cookie);
            } else {
                // clear the cookie
                editor.clear();
            }
            // commit changes
            editor.commit();
        }
    }
}
