package com.lorvatro.lianairiji;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ZZApplication extends Application {
    public static String platSign = "lianairiji";
    public static String qudao = "official";
    public static boolean isEncrype = false;
    public static boolean isShowAd = true;
    public static String YhXieYi = host("http://api.backend.example/agreement.html");
    public static String YsXieYi = host("http://api.backend.example/privacy.html");
    public static String shareUrl = host("http://api.backend.example/share");
    public static String shareUrlLocal = "?app_no=" + platSign;
    public static String fileopenUrl = "file:///android_asset/fileopen.html";
    public static String umeng_App_Key = "";
    public static String umeng_one_key_login = "";

    private static ZZApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static ZZApplication getInstance() {
        return instance;
    }

    /**
     * The hosts written in the code, unless the setting "lianairiji.host" (a system property)
     * names another scheme and host for all of them, such as the stub backend on 127.0.0.1.
     */
    public static String host(String url) {
        String host = System.getProperty("lianairiji.host");
        return host == null || host.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Called once the user has agreed to the privacy terms; no third-party SDK needs starting. */
    public void initSDK() {
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
