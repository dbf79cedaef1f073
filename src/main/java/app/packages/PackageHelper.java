/*
 * Wraps PackageManager lookups on a held Context and reports whether the app behind the current
 * Binder call is an instant app.
 */
package app.packages;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

public class PackageHelper {
    public final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Instant-app queries need API 26 (O); below that, or when the calling uid has no package
     * name, the result is false. For a call from this app's own uid, the app itself is checked
     * rather than a name looked up by uid.
     */
    public boolean isCallerInstantApp() {
        String instantAppPackageName;
        int callingUid = Binder.getCallingUid();
        // The caller is this app's own process.
        if (callingUid == Process.myUid()) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (instantAppPackageName = context.getPackageManager().getNameForUid(callingUid)) != null) {
            return context.getPackageManager().isInstantApp(instantAppPackageName);
        }
        return false;
    }
}
