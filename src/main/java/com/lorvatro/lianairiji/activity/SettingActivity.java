/*
 * Settings screen with entries for the user agreement and privacy pages, password change, feedback
 * and account removal. The token and phone are read from SharedPreferences on each click; without
 * them, password change and feedback open LoginMainActivity and removal only shows a toast.
 * Removal needs a confirmation in a dialog, after which request with REQUEST_CODE_REMOVE_ACCOUNT
 * sends userPhone through doInBackground. When the reply's status_code is "200", onSuccess blanks
 * the cached profile keys, closes the app's screens through ZZApplication and opens the login
 * screen.
 */
package com.lorvatro.lianairiji.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private SharedPreferencesSettings sps;
    private TextView tv_agreement,tv_private,tv_change_password,tv_feedback,tv_delete_account;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack: the activities above
     * it are cleared and it receives the intent, so no second copy is stacked.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
        StatusBarCompat.changeToLightStatusBar(this);


        sps = new SharedPreferencesSettings(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(this);
        tv_private = (TextView) findViewById(R.id.tv_private);
        tv_private.setOnClickListener(this);
        tv_change_password = (TextView) findViewById(R.id.tv_change_password);
        tv_change_password.setOnClickListener(this);
        tv_delete_account = (TextView) findViewById(R.id.tv_delete_account);
        tv_delete_account.setOnClickListener(this);
        tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        tv_feedback.setOnClickListener(this);



    }


    @Override
    public void onClick(View v) {
        // Read on every click, so a login or logout on another screen takes effect without
        // recreating this one.
        String token = sps.getPreferenceValue("token", "");
        String phone = sps.getPreferenceValue("userPhone", "");

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_agreement:
                ProgressWebActivity.start(this,getString(R.string.auth_intro), ZZApplication.YhXieYi);
                break;
            case R.id.tv_private:
                ProgressWebActivity.start(this,getString(R.string.private_intro),ZZApplication.YsXieYi);
                break;
            case R.id.tv_change_password:
                // Password change needs both a token and a phone number; feedback below needs only
                // the token.
                if(TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)){
                    startActivity(new Intent(this, LoginMainActivity.class));
                }else {
                    startActivity(new Intent(this, PasswordChangeActivity.class));
                }
                break;
            case R.id.tv_feedback:
                // The feedback entry opens only when PreventDoubleClickUtil.noDoubleClick returns
                // true.
                if (PreventDoubleClickUtil.noDoubleClick()) {

                    if(TextUtils.isEmpty(token)){
                        startActivity(new Intent(this, LoginMainActivity.class));
                    }else {
                        startActivity(new Intent(this, FeedbackActivity.class));
                    }
                }

                break;
            case R.id.tv_delete_account:
                if(TextUtils.isEmpty(token)) {
                    Toast.makeText(this,"您还没有登录，请先登录",Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("注销账号的行为是不可逆的行为，一旦您注销账号，我们将停止为您提供相关服务，并依照您的要求删除有关您账号的一切信息或对相关信息进行匿名化处理，但法律法规另有规定的除外。是否在线注销账号？");
                // The positive button is labeled as cancel and just closes the dialog; the
                // negative button is the one that removes the account.
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNegativeButton("立即注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The phone is read again at confirm time and stored in the field, because
                        // doInBackground reads the field rather than a local variable.
                        userPhone = sps.getPreferenceValue("userPhone", "");
                        DialogMaker.showProgressDialog(SettingActivity.this,
                                getString(R.string.text_load),
                                false);
                        request(SealHttpAction.REQUEST_CODE_REMOVE_ACCOUNT);
                    }
                });
                builder.show();
                break;
        }
    }


  /**
   * Shows a message with a title and a single button that only closes the dialog.
   */
  private void showTipsDialog(String info){
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("提示");
      builder.setMessage(info);
      builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
      });
      builder.show();
  }


    @Override
    public Object doInBackground(int taskId, String t) throws HttpException {
        switch (taskId) {
            case SealHttpAction.REQUEST_CODE_REMOVE_ACCOUNT:
                // Sends the phone captured when removal was confirmed; any other task id returns
                // null.
                return action.removeAccount(userPhone);

        }
        return null;
    }

    /**
     * Phone number of the account to remove, set just before the removal request.
     */
    String userPhone;

    @Override
    public void onSuccess(int taskId, Object object) {

        DialogMaker.dismissProgressDialog();

        if (object == null) {
            return;
        }

        switch (taskId) {
            case SealHttpAction.REQUEST_CODE_REMOVE_ACCOUNT:
                try {
                    String result = (String) object;
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if status_code is missing. That exception is caught below,
                    // so no toast is shown in that case.
                    String status_code = jsonObject.getString("status_code");
                    if(status_code.equals("200")){

                        // Logging out is done by writing empty strings instead of removing keys.
                        // Readers such as ReviseInfoActivity use "" as their default, so the
                        // result is the same for them.
                        sps.setPreferenceValue("token","");
                        sps.setPreferenceValue("userCode","");
                        sps.setPreferenceValue("peiduiCode","");
                        sps.setPreferenceValue("userPhone", "");
                        sps.setPreferenceValue("userName", "");
                        sps.setPreferenceValue("userUrl", "");
                        sps.setPreferenceValue("vipState", "");
                        sps.setPreferenceValue("vipTime", "");
                        sps.setPreferenceValue("vipDay", "");
                        sps.setPreferenceValue("vipTimes", "");
                        sps.setPreferenceValue("vipType","");
                        sps.setPreferenceValue("gender","");
                        sps.setPreferenceValue("birthDay","");

                        sps.setPreferenceValue("pId","");
                        sps.setPreferenceValue("userGold","");
                        sps.setPreferenceValue("userBalance","");
                        sps.setPreferenceValue("userTili","");

                        sps.setPreferenceValue("matchUserUrl","");
                        sps.setPreferenceValue("matchUserName","");
                        sps.setPreferenceValue("matchBirthDay","");
                        sps.setPreferenceValue("matchGender","");

                        sps.setPreferenceValue("matchUserId","");



                        Toast.makeText(this, "您的账号已注销成功", Toast.LENGTH_SHORT).show();
                        // The app's screens are finished first, then login is started and this
                        // activity finishes itself, so login is left as the visible screen.
                        ZZApplication.getInstance().finishAll();
                        startActivity(new Intent(this, LoginMainActivity.class));
                        finish();

                    }else{
                        Toast.makeText(this, "注销账号时碰到问题，您可以通过联系客服进行注销", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void onFailure(int taskId, int statusCode, Object object) {
        // Only closes the progress dialog; a failed removal shows no message here and the user
        // stays on this screen.
        DialogMaker.dismissProgressDialog();

    }


}
