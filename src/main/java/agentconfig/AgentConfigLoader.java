/*
 * Builds and caches the app's AgentConfig from the raw custom_configurations properties resource.
 * load reads the resource through the context's resources and copies each key into the config
 * through its package-private setters. A missing or unreadable value falls back to a default, so
 * load still returns a config when nothing could be read. Only a successful read marks the config
 * as loaded, and only then do later calls return the cache.
 */
package agentconfig;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class AgentConfigLoader {

    /*
     * 読み込み結果のキャッシュ
     */
    private static AgentConfig config = null;

    /*
     * 読み込み済みであればキャッシュしたインスタンスを返す
     */
    public static AgentConfig load(final Context cxt) {

        // A null context or a failed read leaves the flag false, so the next call tries again and
        // replaces the cached instance.
        if (config == null || !AgentConfig.isConfigLoaded(config)) {
            AgentConfig newConfig = new AgentConfig();
            Resources res = null;
            if (cxt != null) {
                res = cxt.getResources();
            }

            // 設定読み込み
            Properties prop = new Properties();
            if (res != null) {
                InputStream is = null;
                try {
                    is = res.openRawResource(R.raw.custom_configurations);
                    prop.load(is);
                    AgentConfig.setConfigLoaded(newConfig, true);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // プロパティデフォルト値
            AgentConfig.setExpectedPackageName(newConfig, prop.getProperty("expected_agent_package_name"));
            // The defaults for absent keys are: not a store, package check on, policy shown, not
            // forced, no internal HTML. The package name stays null when its key is absent.
            AgentConfig.setStore(newConfig, getBooleanProperty(prop, "is_store", false));
            AgentConfig.setNeedCheckPackageName(newConfig, getBooleanProperty(prop, "is_need_check_package_name", true));
            AgentConfig.setShowPrivacyPolicy(newConfig, getBooleanProperty(prop, "required.show_privacy_policy", true));
            AgentConfig.setForcePrivacyPolicy(newConfig, getBooleanProperty(prop, "required.force_privacy_policy", false));
            AgentConfig.setUseInternalHtmlPrivacyPolicy(newConfig, getBooleanProperty(prop, "use_internal_html_privacy_policy", false));
            config = newConfig;
        }
        return config;
    }

    /**
     * Only the strings true or false, in any letter case, are accepted; anything else, including a
     * missing key (null), gives defValue. For example, yes for is_store yields false.
     */
    private static boolean getBooleanProperty(final Properties prop, final String key, final boolean defValue) {
        final boolean result;
        String propVal = prop.getProperty(key);
        if ("true".equalsIgnoreCase(propVal)) {
            result = true;
        } else if ("false".equalsIgnoreCase(propVal)) {
            result = false;
        } else {
            result = defValue;
        }
        return result;
    }
}
