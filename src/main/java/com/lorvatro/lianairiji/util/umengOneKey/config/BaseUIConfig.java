package com.lorvatro.lianairiji.util.umengOneKey.config;

import android.app.Activity;

import com.umeng.umverify.UMVerifyHelper;

/**
 * The authorization page config for LoginMainActivity. The UMVerify stand-in hands back its token
 * without showing a page, so every step is empty.
 */
public class BaseUIConfig implements AuthPageConfig {

    private BaseUIConfig() {
    }

    public static AuthPageConfig init(Activity activity, UMVerifyHelper authHelper) {
        return new BaseUIConfig();
    }

    @Override
    public void configAuthPage() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void release() {
    }
}
