/*
 * Callback that a host activity implements so PrivacyPolicyDialog can hand it a string tag.
 */
package app.preferences;

@FunctionalInterface
public interface PolicyCallback {

    void onResult(String tag);

}
