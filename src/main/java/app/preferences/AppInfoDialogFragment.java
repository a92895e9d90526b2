/*
 * Builds the About dialog, which shows the app version. When the feature flag is on, it also shows
 * a connection-state section whose text has the agent's name replaced with a label taken from the
 * installed agent package. `onCreateDialog` stores the activity in `context` before it builds the
 * view, and `onCreateDialogView` depends on that field. The OK button uses listener type 0, which
 * does nothing, and closing the dialog also does nothing.
 */
package app.preferences;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.List;

import agentconfig.AgentPackageChecker;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class AppInfoDialogFragment extends PreferenceDialogFragmentCompat {
    /**
     * Stays null until `onCreateDialog` assigns the activity.
     */
    private Context context;
    private View dialogView;

    @Override
    protected View onCreateDialogView(Context ctx) {
        View v = null;;
        PackageInfo pkgInfo = null;
        try {
            // The package info is read only to get `versionName`; a lookup failure is swallowed
            // and leaves `pkgInfo` null.
            pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
        }

        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            v = inflater.inflate(R.layout.dialog_preference_app_info, null);
            TextView appVersion = (TextView)v.findViewById(R.id.app_version);
            // The version label and the version name are joined with no separator added.
            appVersion.setText(ctx.getResources().getString(R.string.version) + pkgInfo.versionName);

            // 機能フラグ対応
            BrowserSettings settings = BrowserSettings.getInstance();
            if(settings.isFeatureEnabled()){
                dialogView = v.findViewById(R.id.connect_state);
                TextView btText = (TextView) dialogView.findViewById(R.id.bizlink_text_aria);
                String bizlinkString = (String) btText.getText();
                // Builds an explicit launcher intent for a fixed activity class inside whichever
                // agent package the checker reports, so the query below lists only activities
                // matching that component.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                AgentPackageChecker agentPackageChecker = new AgentPackageChecker(context);
                String agentPackageName = agentPackageChecker.getAgentPackageName();
                ComponentName cn = new ComponentName(agentPackageName, "jp.co.telvezo.bizagent.activity.OperateActivity");
                intent.setComponent(cn);
                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
                String agentLabel = null;
                if(resolveInfoList != null) {
                    // Every matching activity is checked, so when several match, the label of the
                    // last one wins.
                    for (int i = 0; i < resolveInfoList.size(); i++) {
                        ResolveInfo resolveInfo = resolveInfoList.get(i);
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        // API 17 以降は非公開の Activity、それより前は公開の Activity のラベルを採用する
                        boolean isTarget = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                                ? !activityInfo.exported : activityInfo.exported;
                        if(isTarget){
                            agentLabel = (String) activityInfo.loadLabel(context.getPackageManager());
                        }
                    }
                }
                // Without a resolved label the placeholder name in the text stays as it is.
                // Otherwise each occurrence of the `biz_agent_name` string is swapped for the
                // agent's label.
                if(agentLabel != null) {
                    bizlinkString = bizlinkString.replace(context.getResources().getString(R.string.biz_agent_name), agentLabel);
                }
                btText.setText(bizlinkString);
                // The connection section is made visible only on this feature-enabled path.
                dialogView.setVisibility(View.VISIBLE);
            }
        }

        // The superclass's view is used only when no inflater was available.
        return v != null ? v : super.onCreateDialogView(ctx);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setTitle(R.string.about);
        builder.setPositiveButton(R.string.ok, new DialogButtonListener(this,0));
        // The negative button has empty text and no listener.
        builder.setNegativeButton("", null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must come before the `onCreateDialogView` call below, which reads `context`.
        context = getActivity();
        final AlertDialog d = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // The custom view replaces the default content, with zero spacing on all sides.
        d.setView(onCreateDialogView(context), 0, 0, 0, 0);
        return d;
    }
}
