/*
 * Decides from the loaded AgentConfig which package names count as this agent, and finds the
 * package that is calling into this process. With package checking on, only the agent's own name
 * is accepted. With it off, any name of the form com.example.agent.<something>.store is accepted.
 * Each checker loads the config once, in its constructor, and reads it on every call.
 */
package agentconfig;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class AgentPackageChecker {

    private AgentConfig config;

    public AgentPackageChecker(Context context) {
        config = AgentConfigLoader.load(context);
    }

    public String getAgentPackageName() {
        if (config.isStore()) {
            return config.getExpectedPackageName();
        } else {
            return "com.example.agent";
        }
    }

    public boolean needsPackageCheck() {
        return config.isNeedCheckPackageName();
    }

    public boolean isAgentStorePackage(String packageName) {
        boolean ok = false;
        if (!config.isNeedCheckPackageName()) {
            // String.matches requires the whole name to fit, so com.example.agent.x.store passes,
            // but com.example.agent.x.store2 and com.example.agent.store do not.
            ok = packageName != null && packageName.matches("^com\\.example\\.agent\\..+\\.store");
        }
        return ok;
    }

    public String getCallingPackageName(Context context) {
        // 呼び出し元パッケージ名を取得。
        String packageName = null;
        if (context != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                int callerPid = Binder.getCallingPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    if (procInfo.pid == callerPid) {
                        // A process name may carry a :suffix, so only the part before the first
                        // colon is kept; for example, com.app:remote becomes com.app.
                        packageName = procInfo.processName.split(":")[0];
                        break;
                    }
                }
            } else {
                int callerUid = Binder.getCallingUid();
                String[] callingPackages = context.getPackageManager().getPackagesForUid(callerUid);
                if( callingPackages != null && callingPackages.length > 0) {
                    // Apps that share a user id map to several packages; only the first one listed
                    // is returned.
                    packageName = callingPackages[0];
                }
            }
        }
        return packageName;
    }

    public boolean isForeignPackage(String packageName) {
        boolean ok;
        if (config.isNeedCheckPackageName()) {
            // 自分自身のみ許可
            ok = TextUtils.equals(packageName, getAgentPackageName());
        } else {
            // 派生ストア以外NG
            ok = packageName != null && packageName.matches("^com\\.example\\.agent\\..+\\.store");
        }
        // Returns the negation, so true means the name is not accepted.
        return !ok;
    }
}
