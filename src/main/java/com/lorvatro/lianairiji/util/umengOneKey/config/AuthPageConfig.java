package com.lorvatro.lianairiji.util.umengOneKey.config;

/**
 * Look of the one-key login's authorization page, kept by the activity that starts the login.
 * The UMVerify stand-in shows no such page, so the one implementation, BaseUIConfig, has nothing
 * to lay out.
 */
public interface AuthPageConfig {

    /** Lays out the authorization page; called before the token is requested. */
    void configAuthPage();

    /** Called from the hosting activity's onResume. */
    void onResume();

    /** Frees what configAuthPage set up, once a token result has come back. */
    void release();
}
