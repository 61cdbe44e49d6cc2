/*
 * Answers package questions for one Context through its PackageManager. getAppInfo and
 * fetchPackageInfo pass the name and flags straight through and let NameNotFoundException reach
 * the caller, while isCallerInstantApp judges the app on the other end of the current Binder call.
 */
package app.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.common.wrappers.InstantApps;

public final class PackageQuery {
    public final Context context;

    public PackageQuery(Context context) {
        this.context = context;
    }

    public final ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public final PackageInfo fetchPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Same-uid calls are answered by InstantApps.isInstantApp. Other callers are checked only from
     * Android O on. A uid with no package name gives false rather than an exception.
     */
    public final boolean isCallerInstantApp() {
        // Outside an incoming Binder transaction getCallingUid returns this process's own uid, so
        // direct in-process calls also take this branch.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantApps.isInstantApp(context);
        }
        // PackageManager.isInstantApp(String) exists only from API 26, so on older devices foreign
        // callers fall through to false.
        if (PlatformVersion.isAtLeastO()) {
            String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }
}
