/*
 * Builds an identifier from a millisecond timestamp, a random UUID and nine random decimal digits,
 * and returns what MD5.get gives for that joined text.
 */
package com.lorvatro.lianairiji.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class UUIDUtil {
    /**
     * 获取唯一序列号
     *
     * @param context
     * @return
     */
    public static synchronized String geUUID(Context context) {
        String DEFAULT_IMEI = "";
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        for (int i = 0; i < 9; i++) {
            // Each appended digit is Math.random() * 10 truncated to an int, so it is always 0–9.
            DEFAULT_IMEI = DEFAULT_IMEI + (int) (Math.random() * 10);
        }
        String digitsSignatureValue = MD5.get(time + UUID.randomUUID().toString() + DEFAULT_IMEI);
        return digitsSignatureValue;
    }
}
