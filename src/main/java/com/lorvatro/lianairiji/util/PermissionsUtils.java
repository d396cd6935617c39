/*
 * Keeps one process-wide instance that remembers only the callback of the latest pending request.
 * If a second request starts before the first is answered, the first callback is replaced and
 * never called. Callers must forward their Activity's onRequestPermissionsResult here, and results
 * with any request code other than this class's own are ignored.
 */
package com.lorvatro.lianairiji.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。chekPermissions 只申请尚未授予的权限，全部已授予时立即回调 passPermissons；
 * 申请结果由 Activity 的 onRequestPermissionsResult 转交给本类的同名方法，再回调 passPermissons
 * 或 forbitPermissons。
 */
public class PermissionsUtils {

    /** 权限请求码 */
    private final int mRequestCode = 100;

    private static PermissionsUtils permissionsUtils;
    private IPermissionsResult mPermissionsResult;

    private PermissionsUtils() {
    }

    public static synchronized PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * A null permissions array counts as nothing to ask, so the caller passes at once.
     */
    public void chekPermissions(Activity context, String[] permissions, @NonNull IPermissionsResult permissionsResult) {
        // 6.0 以下安装时即授予
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null) {
            permissionsResult.passPermissons();
            return;
        }
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            // Clearing a stale callback keeps a late result from an earlier request from firing
            // it.
            mPermissionsResult = null;
            permissionsResult.passPermissons();
        } else {
            mPermissionsResult = permissionsResult;
            // Only the missing permissions are requested, so grantResults will later cover just
            // these.
            ActivityCompat.requestPermissions(context, notGranted.toArray(new String[0]), mRequestCode);
        }
    }

    /** 在 Activity 的 onRequestPermissionsResult 中调用 */
    public void onRequestPermissionsResult(Activity context, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Also drops a repeated or late result once the callback has been used and cleared.
        if (requestCode != mRequestCode || mPermissionsResult == null) {
            return;
        }
        boolean allGranted = true;
        if (grantResults == null || grantResults.length == 0) {
            // 申请被中断时结果为空，按当前实际授权状态判断
            if (permissions == null || permissions.length == 0) {
                // With neither results nor permission names there is nothing to judge, so the
                // request counts as denied.
                allGranted = false;
            } else {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            }
        } else {
            // A single denied entry is enough to report denial; the callback is not told which
            // permission was refused.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        // 回调一次后释放，避免单例持有 Activity
        IPermissionsResult result = mPermissionsResult;
        mPermissionsResult = null;
        if (allGranted) {
            result.passPermissons();
        } else {
            result.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
