package jp.co.telvezo.browser.userdata;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.preferences.PrivacyPolicyDialog;

class PrivacyPolicyClickListener implements View.OnClickListener {
	final FragmentManager fragmentManager;
	final PrivacyPolicyDialog dialog;
	PrivacyPolicyClickListener(UserDataActivity activity,
							   PrivacyPolicyDialog policydialog,
							   FragmentManager fm) {
		this.dialog = policydialog;
		this.fragmentManager = fm; 
	}
	
	@Override
	public void onClick(View view) {
		// showNow adds the dialog at once, so a quick second tap finds it added and shows nothing.
		if(!dialog.isAdded()) {
		  dialog.showNow(fragmentManager, PrivacyPolicyDialog.DIALOG_KEY);
		}
	}
}
