/* Stand-in for the JPush SDK's obfuscated device helper (cn.jpush.android.util.b) as the cell collector calls it. */
package cn.jpush.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public final class b {
    /** Whether the app holds the permission. */
    public static boolean c(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The name of a TelephonyManager network type. */
    public static String a(int networkType) {
        return String.valueOf(networkType);
    }

    /** An id of the device. */
    public static String r(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
