/*
 * Shows the app's two-tab main screen and keeps the signed-in user's profile, stored through
 * SharedPreferencesSettings, in step with the server. onCreate builds both tab fragments, shows
 * the first and wires the radio buttons to changeTab, which hides one fragment and shows the other
 * in one transaction while setting button states with the listener detached. When a token and a
 * phone number are stored, onCreate sends an auto-login request and each onResume sends a
 * user-info request; doInBackground turns each code into an action call, and onSuccess parses the
 * JSON reply and either saves the profile and match fields or clears them. onResume also decides
 * whether to start LocationService from the stored login, the location permissions and the
 * server's position flag.
 */
package com.lorvatro.lianairiji.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.fragment.MainHomeFragment;
import com.lorvatro.lianairiji.fragment.MeDouDianFragment;
import com.lorvatro.lianairiji.service.LocationService;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Also serves as the checked-change listener of both tab buttons, so user taps and the
 * programmatic state changes in changeButtonStatus meet in onCheckedChanged.
 */
public class NewMainActivity extends BaseFramentActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Listed in needPermissions, so from API 29 the location service starts only when background
     * location is granted as well.
     */
    private static String BACK_LOCATION_PERMISSION
            = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private RadioButton rb_tab1,rb_tab2;
    /**
     * Tab indices double as keys of the fragments map and as the cases of changeButtonStatus, so a
     * new tab needs an entry in both.
     */
    public static final int PAGE_TAB1 = 0;
    public static final int PAGE_TAB2 = 1;
    /**
     * Index of the visible tab; it starts at 0, so the first tab is shown on launch, and only
     * changeTab assigns it afterwards.
     */
    private int currentTab;
    /**
     * Both entries are created once in onCreate and reused, so switching tabs hides and shows the
     * same instances instead of recreating them.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    private int fragmentContentId = R.id.container;
    /**
     * Taken from the launch intent's category extra, which is null when the extra is absent; only
     * the home fragment receives it.
     */
    private String category="";
    /**
     * Backs all login and profile state read and written here; a non-empty token together with a
     * non-empty userPhone is what counts as logged in.
     */
    private SharedPreferencesSettings sps;

    protected void onCreate(Bundle savedInstanceState) {
        // Passes null rather than the saved bundle, so no fragments from a previous instance are
        // restored and the ones added below are the only ones.
        super.onCreate(null);
        setContentView(R.layout.activity_new_main);

        // Registers this activity with the application; a double back press in onKeyDown calls
        // ZZApplication's finishAll.
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        category=getIntent().getStringExtra("category");
        // Both fragments are built now, but only the current one is added below; changeTab adds
        // the other on its first visit.
        fragments.put(PAGE_TAB1, MainHomeFragment.newInstance(category));
        fragments.put(PAGE_TAB2, new MeDouDianFragment());
        rb_tab1 = (RadioButton) findViewById(R.id.rb_tab1);
        rb_tab1.setOnCheckedChangeListener(this);
        rb_tab2 = (RadioButton) findViewById(R.id.rb_tab2);
        rb_tab2.setOnCheckedChangeListener(this);
        // A transparent button drawable hides the radio circle, leaving the icon and text.
        rb_tab1.setButtonDrawable(android.R.color.transparent);
        rb_tab2.setButtonDrawable(android.R.color.transparent);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // currentTab is still 0 here, so changeTab receives its own index, takes the no-switch
        // branch and only marks rb_tab1 checked; this add is committed by the commit that follows.
        transaction.add(fragmentContentId, fragments.get(currentTab));
        changeTab(currentTab);
        transaction.commit();

        for (RadioButton rb : new RadioButton[]{rb_tab1, rb_tab2}) {
            // Index 1 of getCompoundDrawables is the top drawable, used without a null check, so
            // each tab button needs a top icon.
            Drawable drawable = rb.getCompoundDrawables()[1];
            // Halves the minimum size with integer division, e.g. a 90 by 75 drawable gets bounds
            // 45 by 37; setCompoundDrawables keeps exactly these bounds.
            Rect r = new Rect(0, 0, drawable.getMinimumWidth() * 1 / 2, drawable.getMinimumHeight() * 1 / 2);
            drawable.setBounds(r);
            rb.setCompoundDrawables(null, drawable, null, null);
        }
        // changeTab above already checked rb_tab1, so this setChecked(true) changes nothing and
        // does not call the listener again.
        if( currentTab==PAGE_TAB1){
            ((RadioButton)findViewById(R.id.rb_tab1)).setChecked(true);
        }else if( currentTab==PAGE_TAB2){
            ((RadioButton)findViewById(R.id.rb_tab2)).setChecked(true);
        }
        // onResume sends its user-info request under the same test, so a launch while logged in
        // sends both requests.
        String token=sps.getPreferenceValue("token","");
        String userPhone=sps.getPreferenceValue("userPhone","");
        if(!TextUtils.isEmpty(token)&& !TextUtils.isEmpty(userPhone)) {
            request(SealHttpAction.REQUEST_CODE_AUTOLOGIN);
        }

    }

    /**
     * The parameter shadows the field, so this.currentTab still holds the old tab until it is
     * reassigned below.
     */
    private void changeTab(int currentTab) {
        // Same tab: no transaction is needed, only the button states are set, which is how
        // onCreate marks the first tab.
        if (this.currentTab == currentTab) {
            changeButtonStatus(this.currentTab,false);
            this.currentTab = currentTab;
            changeButtonStatus(currentTab,true);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment targetFragment = fragments.get(currentTab);
            // The second fragment is attached on its first visit only; later visits just toggle
            // visibility.
            if (!targetFragment.isAdded()) {
                transaction.add(fragmentContentId, targetFragment);
            }
            // Hiding must use the old index, so it runs before this.currentTab is overwritten.
            transaction.hide(fragments.get(this.currentTab));
            transaction.show(fragments.get(currentTab));
            // Button states follow the new tab even when the activity is finishing and the
            // transaction is not committed.
            changeButtonStatus(this.currentTab,false);
            this.currentTab = currentTab;
            changeButtonStatus(currentTab,true);
            if(!isFinishing()) {
                // Allowing state loss lets a switch after onSaveInstanceState go through without
                // an exception; such a change is not kept in the saved state.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Sets one button's checked state without calling onCheckedChanged; an index other than the
     * two tabs falls back to rb_tab1.
     */
    private void changeButtonStatus(int index, boolean status) {
        RadioButton button = rb_tab1;
        switch (index) {
            case PAGE_TAB1:
                button = rb_tab1;
                break;
            case PAGE_TAB2:
                button = rb_tab2;
                break;
            default:
                break;
        }

        // Without removing the listener, setChecked would call onCheckedChanged, which calls
        // changeTab, which calls back here.
        button.setOnCheckedChangeListener(null);
        button.setChecked(status);
        button.setOnCheckedChangeListener(this);

    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The scale animation plays on each checked change, whichever button and whichever
        // direction.
        buttonView.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.small_big_scale));
        // isChecked is never read, so the tab chosen depends only on which button fired.
        switch (buttonView.getId()) {
            case R.id.rb_tab1:
                changeTab(PAGE_TAB1);
                break;

            case R.id.rb_tab2:
                changeTab(PAGE_TAB2);
                break;

            default:
                break;
        }

    }

    protected void onResume() {
        super.onResume();

        // Checked on each resume, so a permission granted in system settings takes effect when the
        // user returns.
        startServiceByOption();
        String token=sps.getPreferenceValue("token","");
        String userPhone=sps.getPreferenceValue("userPhone","");
        // Refreshes the stored profile on each resume while logged in; the reply is handled in
        // onSuccess.
        if(!TextUtils.isEmpty(token)&& !TextUtils.isEmpty(userPhone)) {
            request(SealHttpAction.REQUEST_CODE_USER_INFO);
        }
    }

    /**
     * Runs the network call for a request code and returns the raw reply; action comes from the
     * base class. Any other code returns null, which onSuccess skips.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_USER_INFO:
                return action.getUserData();
            case SealHttpAction.REQUEST_CODE_AUTOLOGIN:
                return action.autoLogin();
            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The dialog is dismissed whatever the outcome, including a null result.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            // The cast is outside the try blocks, so the result must be a String.
            String s1 = (String) result;
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_USER_INFO:
                    try{
                    JSONObject jobj31 = new JSONObject(s1);
                    // optString turns a numeric 200 into "200" as well, so either JSON type
                    // passes; a missing status_code gives an empty string and takes the failure
                    // branch.
                    String code=jobj31.optString("status_code");
                    if("200".equals(code)) { // 请求成功
                        // data, token, is_vip and vip_type use throwing getters and are all read
                        // before any write, so a reply missing one stores nothing; the outer catch
                        // only logs it.
                        JSONObject jobj3 = jobj31.getJSONObject("data");
                        String token = jobj3.getString("token");
                        String userCode = jobj3.optString("id");
                        String peiduiCode = jobj3.optString("code");
                        String userPhone = jobj3.optString("user_phone");
                        String userName = jobj3.optString("user_name");
                        String userUrl = jobj3.optString("user_url");
                        String pId = jobj3.optString("p_id");
                        String userGold = jobj3.optString("user_gold");
                        String userBalance = jobj3.optString("user_balance");
                        String userTili = jobj3.optString("user_tili");
                        // getBoolean accepts a JSON boolean or the strings "true" and "false"; the
                        // flag is stored as "1" or "0".
                        String vipState = jobj3.getBoolean("is_vip") ? "1" : "0";
                        String vipTime = jobj3.optString("vip_time");
                        String vipDay = jobj3.optString("vip_day");
                        String vipTimes = jobj3.optString("vip_times");
                        String vipType = jobj3.getString("vip_type");
                        String gender = jobj3.optString("gender");
                        String birthDay = jobj3.optString("birth_day");
                        // optString yields the text "null" for a JSON null, so that value and an
                        // empty name are both stored as an empty string.
                        if(userName.equals("null") || userName == null || TextUtils.isEmpty(userName)) {
                            userName = "";
                        }

                        // Match fields change only when matchUser is present, so without it the
                        // earlier stored match stays. If it is present but JSON null or missing
                        // any of its six fields, all six are cleared.
                        if(jobj3.has("matchUser")) {
                            try{
                                JSONObject jobj5=jobj3.getJSONObject("matchUser");
                                String matchUserUrl = jobj5.getString("user_url");
                                String matchUserName = jobj5.getString("user_name");
                                String matchBirthDay = jobj5.getString("birth_day");
                                String matchGender = jobj5.getString("gender");
                                String matchUserId = jobj5.getString("id");
                                String matchImUserId = jobj5.getString("im_userid");

                                sps.setPreferenceValue("matchUserUrl",matchUserUrl);
                                sps.setPreferenceValue("matchUserName", matchUserName);
                                sps.setPreferenceValue("matchBirthDay", matchBirthDay);
                                sps.setPreferenceValue("matchGender", matchGender);
                                sps.setPreferenceValue("matchUserId", matchUserId);
                                sps.setPreferenceValue("matchImUserId", matchImUserId);
                            }catch (Exception e){
                                sps.setPreferenceValue("matchUserUrl", "");
                                sps.setPreferenceValue("matchUserName", "");
                                sps.setPreferenceValue("matchBirthDay", "");
                                sps.setPreferenceValue("matchGender", "");
                                sps.setPreferenceValue("matchUserId", "");
                                sps.setPreferenceValue("matchImUserId", "");
                                e.printStackTrace();
                            }
                        }


                        // Fields read with optString are overwritten even when absent from the
                        // reply, which stores an empty string.
                        sps.setPreferenceValue("token", token);
                        sps.setPreferenceValue("userCode", userCode);
                        sps.setPreferenceValue("peiduiCode", peiduiCode);
                        sps.setPreferenceValue("userPhone",userPhone);
                        sps.setPreferenceValue("userName", userName);
                        sps.setPreferenceValue("userUrl", userUrl);
                        sps.setPreferenceValue("vipState", vipState);
                        sps.setPreferenceValue("vipTime", vipTime);
                        sps.setPreferenceValue("vipDay", vipDay);
                        sps.setPreferenceValue("vipTimes", vipTimes);
                        sps.setPreferenceValue("vipType", vipType);
                        sps.setPreferenceValue("gender", gender);
                        sps.setPreferenceValue("birthDay", birthDay);
                        sps.setPreferenceValue("pId", pId);
                        sps.setPreferenceValue("userGold", userGold);
                        sps.setPreferenceValue("userBalance", userBalance);
                        sps.setPreferenceValue("userTili", userTili);

                        // position_status is read after the profile is saved, so if it is missing
                        // the profile stays stored but locationStatus keeps its old value. Only
                        // "1" turns it on (a numeric 1 reads as "1"); startServiceByOption depends
                        // on it.
                        if("1".equals(jobj3.getString("position_status"))) {
                            sps.setPreferenceValue("locationStatus", true);
                        }else{
                            sps.setPreferenceValue("locationStatus", false);
                        }
                    } else { // 请求失败
                        // Any non-200 status logs the user out locally: with token and userPhone
                        // empty, onResume and startServiceByOption skip their work. is_new_user,
                        // im_userid and locationStatus are not cleared.
                        sps.setPreferenceValue("token", "");
                        sps.setPreferenceValue("userCode", "");
                        sps.setPreferenceValue("peiduiCode", "");
                        sps.setPreferenceValue("userPhone", "");
                        sps.setPreferenceValue("userName", "");
                        sps.setPreferenceValue("userUrl", "");
                        sps.setPreferenceValue("vipState","");
                        sps.setPreferenceValue("vipTime", "");
                        sps.setPreferenceValue("vipDay", "");
                        sps.setPreferenceValue("vipTimes", "");
                        sps.setPreferenceValue("vipType", "");
                        sps.setPreferenceValue("gender", "");
                        sps.setPreferenceValue("birthDay", "");
                        sps.setPreferenceValue("pId", "");
                        sps.setPreferenceValue("userGold","");
                        sps.setPreferenceValue("userBalance", "");
                        sps.setPreferenceValue("userTili", "");
                          sps.setPreferenceValue("matchUserUrl", "");
                          sps.setPreferenceValue("matchUserName", "");
                          sps.setPreferenceValue("matchBirthDay", "");
                          sps.setPreferenceValue("matchGender", "");
                          sps.setPreferenceValue("matchUserId", "");
                          sps.setPreferenceValue("matchImUserId", "");
                        // The server's message is shown unchanged; without one the toast is empty.
                        Toast.makeText(this, jobj31.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Parse errors are only logged; whatever was written before the error stays
                    // stored.
                    e.printStackTrace();
                }
                    break;
                // Parsed like the user-info reply, except that token, is_new_user and im_userid
                // are saved first, so a reply missing is_vip or vip_type still leaves those three
                // stored.
                case SealHttpAction.REQUEST_CODE_AUTOLOGIN:
                    try{
                        JSONObject jobj31 = new JSONObject(s1);
                        String code=jobj31.optString("status_code");
                        if("200".equals(code)) { // 请求成功
                            JSONObject jobj3 = jobj31.getJSONObject("data");
                            String token = jobj3.getString("token");
                            String isNewUser = jobj3.optString("is_new_user");
                            String im_userid = jobj3.optString("im_userid");
                            sps.setPreferenceValue("token", token);
                            sps.setPreferenceValue("is_new_user", isNewUser);
                            sps.setPreferenceValue("im_userid", im_userid);
                            String userCode = jobj3.optString("id");
                            String peiduiCode = jobj3.optString("code");
                            String userPhone = jobj3.optString("user_phone");
                            String userName = jobj3.optString("user_name");
                            String userUrl = jobj3.optString("user_url");
                            String pId = jobj3.optString("p_id");
                            String userGold = jobj3.optString("user_gold");
                            String userBalance = jobj3.optString("user_balance");
                            String userTili = jobj3.optString("user_tili");
                            String vipState = jobj3.getBoolean("is_vip") ? "1" : "0";
                            String vipTime = jobj3.optString("vip_time");
                            String vipDay = jobj3.optString("vip_day");
                            String vipTimes = jobj3.optString("vip_times");
                            String vipType = jobj3.getString("vip_type");
                            String gender = jobj3.optString("gender");
                            String birthDay = jobj3.optString("birth_day");
                            if(userName.equals("null") || userName == null || TextUtils.isEmpty(userName)) {
                                userName = "";
                            }

                            // Same rule as the user-info case: an absent matchUser keeps the
                            // stored match, a malformed one clears all six fields.
                            if(jobj3.has("matchUser")) {
                                try{
                                    JSONObject jobj5=jobj3.getJSONObject("matchUser");
                                    String matchUserUrl = jobj5.getString("user_url");
                                    String matchUserName = jobj5.getString("user_name");
                                    String matchBirthDay = jobj5.getString("birth_day");
                                    String matchGender = jobj5.getString("gender");
                                    String matchUserId = jobj5.getString("id");
                                    String matchImUserId = jobj5.getString("im_userid");

                                    sps.setPreferenceValue("matchUserUrl",matchUserUrl);
                                    sps.setPreferenceValue("matchUserName", matchUserName);
                                    sps.setPreferenceValue("matchBirthDay", matchBirthDay);
                                    sps.setPreferenceValue("matchGender", matchGender);
                                    sps.setPreferenceValue("matchUserId", matchUserId);
                                    sps.setPreferenceValue("matchImUserId", matchImUserId);
                                }catch (Exception e){
                                    sps.setPreferenceValue("matchUserUrl", "");
                                    sps.setPreferenceValue("matchUserName", "");
                                    sps.setPreferenceValue("matchBirthDay", "");
                                    sps.setPreferenceValue("matchGender", "");
                                    sps.setPreferenceValue("matchUserId", "");
                                    sps.setPreferenceValue("matchImUserId", "");
                                    e.printStackTrace();
                                }
                            }

                            sps.setPreferenceValue("token", token);
                            sps.setPreferenceValue("userCode", userCode);
                            sps.setPreferenceValue("peiduiCode", peiduiCode);
                            sps.setPreferenceValue("userPhone",userPhone);
                            sps.setPreferenceValue("userName", userName);
                            sps.setPreferenceValue("userUrl", userUrl);
                            sps.setPreferenceValue("vipState", vipState);
                            sps.setPreferenceValue("vipTime", vipTime);
                            sps.setPreferenceValue("vipDay", vipDay);
                            sps.setPreferenceValue("vipTimes", vipTimes);
                            sps.setPreferenceValue("vipType", vipType);
                            sps.setPreferenceValue("gender", gender);
                            sps.setPreferenceValue("birthDay", birthDay);
                            sps.setPreferenceValue("pId", pId);
                            sps.setPreferenceValue("userGold", userGold);
                            sps.setPreferenceValue("userBalance", userBalance);
                            sps.setPreferenceValue("userTili", userTili);

                            // As above, a missing position_status leaves locationStatus unchanged
                            // after the profile is saved.
                            if("1".equals(jobj3.getString("position_status"))) {
                                sps.setPreferenceValue("locationStatus", true);
                            }else{
                                sps.setPreferenceValue("locationStatus", false);
                            }
                        } else { // 请求失败
                            // Clears the same keys as the user-info failure branch; is_new_user
                            // and im_userid from an earlier successful auto-login stay.
                            sps.setPreferenceValue("token", "");
                            sps.setPreferenceValue("userCode", "");
                            sps.setPreferenceValue("peiduiCode", "");
                            sps.setPreferenceValue("userPhone", "");
                            sps.setPreferenceValue("userName", "");
                            sps.setPreferenceValue("userUrl", "");
                            sps.setPreferenceValue("vipState","");
                            sps.setPreferenceValue("vipTime", "");
                            sps.setPreferenceValue("vipDay", "");
                            sps.setPreferenceValue("vipTimes", "");
                            sps.setPreferenceValue("vipType", "");
                            sps.setPreferenceValue("gender", "");
                            sps.setPreferenceValue("birthDay", "");
                            sps.setPreferenceValue("pId", "");
                            sps.setPreferenceValue("userGold", "");
                            sps.setPreferenceValue("userBalance", "");
                            sps.setPreferenceValue("userTili", "");
                            sps.setPreferenceValue("matchUserUrl", "");
                            sps.setPreferenceValue("matchUserName", "");
                            sps.setPreferenceValue("matchBirthDay", "");
                            sps.setPreferenceValue("matchGender", "");
                            sps.setPreferenceValue("matchUserId", "");
                            sps.setPreferenceValue("matchImUserId", "");
                            Toast.makeText(this, jobj31.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failed request leaves every stored value as it was; only the dialog is closed.
        DialogMaker.dismissProgressDialog();

    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * only warns.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10,000 ms shows the toast and records 10,000; a second at 11,500
            // is 1,500 ms later, not over 2000, so finishAll runs. A second press at 12,500 would
            // only warn again and record 12,500.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, getString(R.string.quit_again),
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                ZZApplication.getInstance().finishAll();
            }
            // Back is always consumed here, so the default back handling never closes the
            // activity; only finishAll does.
            return true;
        }
        // Other keys keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts LocationService only when ZZApplication.qudao is not "yingyongbao", a login is
     * stored, the location permissions are held where they are runtime ones, and locationStatus is
     * true. It asks for no permission, so a missing one means nothing starts.
     */
    public void startServiceByOption(){
        if("yingyongbao".equals(ZZApplication.qudao)){
            return;
        }
        String token=sps.getPreferenceValue("token","");
        String userPhone=sps.getPreferenceValue("userPhone","");
        if(!TextUtils.isEmpty(token)&& !TextUtils.isEmpty(userPhone)) {
            // On API 23 and up with a target of 23 and up, permissions are granted at run time, so
            // the service starts only when the location permissions are held. Below that
            // they are granted at install, and only locationStatus is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                if (!lacksPermissions(this)  ) {// 已有定位权限
                    if(sps.getPreferenceValue("locationStatus",false)) {
                        Intent intent = new Intent(this, LocationService.class);
                        // From API 26 the service is started with startForegroundService, and the
                        // platform then requires it to call startForeground shortly afterwards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        }else{
                            startService(intent);
                        }
                    }
                }
            }else{
                if(sps.getPreferenceValue("locationStatus",false)) {
                    Intent intent = new Intent(this, LocationService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    }else{
                        startService(intent);
                    }
                }
            }
        }

    }

    /**
     * 判断是否缺少权限
     */
    public  boolean lacksPermissions(Context context) {
        // Returns true as soon as any one permission is denied, so all three, background location
        // included, must be granted. Background location exists only from API 29; below it the
        // other two cover the background as well.
        for (String permission : needPermissions) {
            // Skipping below API 29 keeps the check from failing there, since checkSelfPermission
            // reports a permission the platform lacks as denied.
            if (BACK_LOCATION_PERMISSION.equals(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                continue;
            }
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        // Reached only when every permission checked was granted.
        return false;
    }

    /**
     * 判断是否缺少权限
     */
    private static boolean lacksPermission(Context mContexts,String permission) {
        // Compares against PERMISSION_DENIED, the only other result besides PERMISSION_GRANTED
        // that checkSelfPermission returns.
        return ContextCompat.checkSelfPermission(mContexts, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
     * 需要进行检测的权限数组
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            BACK_LOCATION_PERMISSION
    };


}
