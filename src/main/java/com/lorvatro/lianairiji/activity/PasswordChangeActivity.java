/*
 * Lets the user set a new password by typing it twice. When both trimmed entries are non-empty and
 * equal, it shows a progress dialog and issues request 4. doInBackground sends the first entry
 * through action.updatePwd, and onSuccess closes the screen when the JSON field "code" is "200",
 * otherwise showing the server message. onCreate colours the status bar before initView finds the
 * views and initListener wires them, so initView must run first.
 */
package com.lorvatro.lianairiji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

public class PasswordChangeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView  iv_left;
    private TextView tv_base_title,tv_right;
    private Button  btn_password_forget;
    private EditText et_password,et_password_new;
    private String password,password_new;
    private SharedPreferencesSettings sps;
    private boolean flag = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, PasswordChangeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forget);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);

        // The bar is first made opaque white, then given dark icons on API 23+, so the icons stay
        // visible on the white background.
        handleMaterialStatusBar();
        //检查版本是否是6.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarMode(this,true);//只有6.0系统以上可以去除状态栏背景色 改变字体颜色  黑色模式
        }

        initView();
        initListener();
    }

    /**
     * Below API 21 this returns and leaves the default bar. Clearing FLAG_TRANSLUCENT_STATUS and
     * adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take effect.
     */
    private void handleMaterialStatusBar() {
        // Not supported in APK level lower than 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    /**
     * Changes one flag and keeps the rest: OR sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark icons,
     * and AND with its complement clears it. It does nothing below API 23.
     */
    public static void setStatusBarMode(Activity activity, boolean bDarkIcon) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        } else {
            Window window = activity.getWindow();
            View decor = window.getDecorView();
            if (decor != null) {
                int ui = decor.getSystemUiVisibility();
                if (bDarkIcon) {
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(ui);
            }
        }
    }
    private void initView()
    {
        iv_left =  (ImageView) findViewById(R.id.iv_left);
        // The back arrow gets its listener here; the other views get theirs in initListener.
        iv_left.setOnClickListener(this);

        tv_right =  (TextView) findViewById(R.id.tv_right);
        // Hidden, so its listener in initListener is never triggered by a tap; its id would fall
        // to the default branch.
        tv_right.setVisibility(View.GONE);

        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText("设置密码/修改密码");
        et_password = (EditText)findViewById(R.id.et_password);
        et_password_new = (EditText) findViewById(R.id.et_password_new);

        btn_password_forget = (Button) findViewById(R.id.btn_password_forget);


    }

    private void initListener()
    {
        tv_right.setOnClickListener(this);
        btn_password_forget.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_password_forget:
                // Both entries are trimmed, so " abc " and "abc" count as equal and "abc" is what
                // gets sent.
                password = et_password.getText().toString().trim();
                password_new = et_password_new.getText().toString().trim();

                // Checks run in order (first empty, second empty, mismatch), so each tap shows at
                // most one toast.
                if(TextUtils.isEmpty(password))
                {
                    Toast.makeText(PasswordChangeActivity.this, R .string.password_limit, Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(password_new))
                {
                    Toast.makeText(PasswordChangeActivity.this, R .string.password_again_limit, Toast.LENGTH_SHORT).show();
                }else
                {
                    if(!password.equals(password_new))
                    {
                        Toast.makeText(PasswordChangeActivity.this, R .string.double_password_limit, Toast.LENGTH_SHORT).show();
                    }else
                    {
                        DialogMaker.showProgressDialog(this, getString(R.string.text_load), false);
                        request(4);
                    }
                }
                break;
            default:
                break;

        }

    }
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode)
        {

            case 4:
                // Only the first entry is sent; onClick has already made sure it equals the
                // second.
                return action.updatePwd(password);

            default:
                return null;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result)
    {
        DialogMaker.dismissProgressDialog();
        // A null result only dismisses the dialog, with no message.
        if (result == null) return;
        switch (requestCode)
        {
            case 4:
                try {
                    String out = (String) result;
                    JSONObject mObject = new JSONObject(out);
                    // This response marks success under "code", not under "status_code" as the
                    // notebook screen's response does.
                    if (mObject.getString("code").equals("200")) {
                        Toast.makeText(PasswordChangeActivity.this, "设置密码/修改密码成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(PasswordChangeActivity.this, mObject.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onFailure(int requestCode, int state, Object result)
    {
        // No message is shown; the inputs stay filled so the user can tap again.
        DialogMaker.dismissProgressDialog();

    }
}
