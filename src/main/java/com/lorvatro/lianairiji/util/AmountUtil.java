/*
 * Formats a fen amount string as yuan with exactly two decimals, using BigDecimal so no
 * floating-point rounding enters the result.
 */
package com.lorvatro.lianairiji.util;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmountUtil {

    /**
     * 分转元，保留两位小数：100 -> "1.00"，1999 -> "19.99"，-5 -> "-0.05"。
     * 空值或非数字返回 "0.00"。context 未使用，可传 null。
     */
    public static String changeF2Y(Context context, String fen) {
        if (TextUtils.isEmpty(fen)) {
            return "0.00";
        }
        try {
            BigDecimal value = new BigDecimal(fen.trim());
            // Rounding happens only for fractional input, e.g. "12.5" becomes 0.125 and then 0.13
            // with HALF_UP. toPlainString keeps large values out of exponent notation.
            return value.divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }
}
