/*
 * Forwards the launching intent to BrowserTabGroup in a new task, with its flags replaced, then
 * finishes without showing anything.
 */
package jp.co.telvezo.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IntentReceiveActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        Intent intentTab = this.getIntent();
        intentTab.setClass(getApplicationContext(), BrowserTabGroup.class);
        intentTab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentTab);
        finish();
    }
}
