/*
 * Reads this app's own package info to report its version name and code, returning "" or 0 when
 * the lookup fails instead of throwing.
 */
package com.lorvatro.lianairiji.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DeviceUtil {
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Instance wrapper that delegates to the static getAppVersionName.
     */
    public String getVersionName(Context context) {
        return getAppVersionName(context);
    }

    public int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is the legacy int field; on newer platforms it holds only the low 32 bits of
        // the long version code.
        return info == null ? 0 : info.versionCode;
    }
}
