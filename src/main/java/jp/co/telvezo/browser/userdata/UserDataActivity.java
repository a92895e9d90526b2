/*
 * Shows a button that opens the privacy policy dialog, which reports agreement back through
 * onResult. On agreement the activity writes the accepted policy version into the agreement
 * provider and finishes with RESULT_OK. Back finishes with RESULT_CANCELED and an onBackPressed
 * extra.
 */
package jp.co.telvezo.browser.userdata;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

import app.preferences.PolicyCallback;
import app.preferences.PrivacyPolicyDialog;

public class UserDataActivity extends AppCompatActivity implements PolicyCallback {

    @Override
    public void onResult(final String tag) {
        //同意したプライバシーポリシーのバージョンを保存する
        if(PrivacyPolicyDialog.DIALOG_KEY.equals(tag)) {
            // The stored version is fixed at 1.
            final String versionString = String.valueOf(1);
            if (versionString != null) {
                Uri agreementTableUri = Uri.withAppendedPath(Uri.parse(
                        "content://jp.co.telvezo.browser.agreement"),
                        "agreement");

                ContentValues versionValues = new ContentValues();
                versionValues.put("name", "privacy_policy_version");
                versionValues.put("value", versionString);
                // The update runs first and the insert only when no row matched, so a repeat
                // agreement overwrites the stored value instead of adding a row.
                int updatedRows = getContentResolver().update(agreementTableUri, versionValues, "name = 'privacy_policy_version'", null);
                if (updatedRows == 0) {
                    getContentResolver().insert(agreementTableUri, versionValues);
                }
            }

            Intent i = new Intent();
            setResult(Activity.RESULT_OK, i);
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
  		Button buttonPrivacyPolicy = (Button) findViewById(R.id.button_privacy_policy);
  		FragmentManager fm = getSupportFragmentManager();
		// One dialog instance is shared with the listener, whose isAdded check keeps a second tap
		// from showing it again.
		final PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
		buttonPrivacyPolicy.setOnClickListener(new PrivacyPolicyClickListener(this, dialog, fm));
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // The extra marks this cancellation as coming from the Back key.
        i.putExtra("onBackPressed", true);
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }
}
