/*
 * Small helpers for mainland mobile numbers, which validate them and mask their middle digits,
 * plus an instance method that shows a one-button alert dialog.
 */
package com.lorvatro.lianairiji.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class CommonUtil {

    /** 中国大陆手机号：1 开头的 11 位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean isMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        // Leading and trailing spaces are ignored, but inner spaces, a country-code prefix or
        // dashes make the match fail.
        return MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * 手机号中间四位打码：13812341234 -> 138****1234。不足 7 位的原样返回。
     */
    public static String phoneMobileMask(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim();
        if (p.length() < 7) {
            return p;
        }
        // Characters 3 to 6 are replaced and everything from index 7 onward is kept, so the input
        // is not checked to be a phone number. Example: "1381234" gives "138****".
        return p.substring(0, 3) + "****" + p.substring(7);
    }

    /** 只有"确定"按钮的提示框 */
    public void showNormalDialog(String msg, Context context) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        normalDialog.show();
    }
}
