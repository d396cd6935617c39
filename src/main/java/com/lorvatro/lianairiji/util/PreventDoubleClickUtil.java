package com.lorvatro.lianairiji.util;

public class PreventDoubleClickUtil {
    private static final long MIN_INTERVAL = 800;
    private static long lastClickTime;

    /** True when at least MIN_INTERVAL ms have passed since the last accepted click. */
    public static synchronized boolean noDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
