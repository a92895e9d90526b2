/*
 * Decides whether the privacy-policy agreement still has to be shown. needsAgreement combines the
 * agent configuration flag, the policy version stored through AgreementProvider and the bundled
 * policy text, which it caches in the instance. isPrivacyPolicyForced reports the flag alone.
 */
package app.preferences;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import agentconfig.AgentConfigLoader;
import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.provider.AgreementProvider;

public class AgreementChecker {

    private final Context appContext;
    private String policyText;

    public AgreementChecker(Activity activity) {
        // Only the application context is kept, so the checker holds no reference to the activity.
        this.appContext = activity.getApplicationContext();
    }

    public boolean needsAgreement() {
        boolean policyEnabled = AgentConfigLoader.load(appContext).isForcePrivacyPolicy();
        if (policyEnabled) {
            int version;
            try {
                String value = AgreementProvider.getAgreementValue(appContext, "privacy_policy_version");
                // A null value, a database error or text that is not a number all count as version
                // 0; for example "abc" gives 0 and "1" gives 1.
                version = value != null ? Integer.parseInt(value) : 0;
            } catch (SQLiteException e) {
                e.printStackTrace();
                version = 0;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                version = 0;
            }
            // Any version below 1 needs agreement, but only when the bundled policy text is
            // non-empty; that text is read on the first such call and reused afterwards.
            if (version < 1) {
                if (TextUtils.isEmpty(policyText)) {
                    policyText = FilterUtils.readRawResource(appContext, R.raw.privacy_policy);
                }
                return !TextUtils.isEmpty(policyText);
            }
        }
        return false;
    }

    public boolean isPrivacyPolicyForced() {
        return AgentConfigLoader.load(appContext).isForcePrivacyPolicy();
    }

}
