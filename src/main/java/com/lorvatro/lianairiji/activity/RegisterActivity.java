/*
 * Runs the account sign-up screen: the user enters a phone number, a password twice and an SMS
 * code, picks one of two sex options, and must tick the agreement box before registering. onClick
 * reads and checks the inputs into fields, then opens a progress dialog and calls request with an
 * SMS or register code. doInBackground switches on that code and calls the matching action method;
 * onSuccess parses the JSON reply. A successful SMS reply stores smsNo, which the later register
 * call sends, so the SMS step is expected to run before registering.
 */
package com.lorvatro.lianairiji.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.CommonUtil;
import com.lorvatro.lianairiji.util.CountDownTimerUtils;
import com.lorvatro.lianairiji.util.DeviceUtil;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_register;
	private EditText et_phone, et_password, et_password_comfirm, et_nickname, et_sms;
	/**
	 * Filled from the inputs on the UI thread in onClick and read later in doInBackground. smsNo
	 * is set only by a successful SMS reply, so it is still null if register is sent before one.
	 */
	private String phone, nickname, password, password_comfirm, sms, smsNo, imgCode, versionName;
	private TextView tv_protocol, tv_protocol2;
	/**
	 * Starts at 1 and changes only through the rb_nan/rb_nv listener; it is sent as the string "1"
	 * or "2".
	 */
	private int sexy = 1;
	
	private TextView tv_base_title, tv_right , btn_getsms;
	private CheckBox checkBox_check;
	
	private RadioGroup rg_sexy;
	private RadioButton rb_nan, rb_nv;
	private ImageView iv_left;
	/**
	 * Mirrors the agreement checkbox and starts false, so registration is refused until the box is
	 * ticked.
	 */
	private boolean isAgree = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ZZApplication.getInstance().addActivity(this);
		// The bar is made white first, then given dark icons so its text stays visible on the
		// white background.
		handleMaterialStatusBar();
		setStatusBarMode(RegisterActivity.this, true);
		try {
			DeviceUtil deviceUtil = new DeviceUtil();
			// If reading the version fails, versionName stays null and is passed that way to the
			// register call.
			versionName = deviceUtil.getVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		initView();
		initListener();
	}

	/**
	 * 支持 Material Design 状态栏
	 */
	private void handleMaterialStatusBar() {
		// setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
		// bar.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = getWindow();
		// The colour set below is ignored while the bar is translucent or the system-bar
		// background flag is off, which is why one flag is cleared and the other added first.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.WHITE);
	}

	/**
	 * 设置系统状态栏白底黑字
	 * 兼容6.0或以上版本
	 * @param activity
	 * @param pIsFontColorDark  true  白底黑字
	 *                          false 黑底白字
	 */
	public static void setStatusBarMode(Activity activity, boolean pIsFontColorDark) {
		// The light-status-bar flag is honoured only from Marshmallow on; below that this method
		// changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decorView = activity.getWindow().getDecorView();
			if (decorView != null) {
				// Only the light-status-bar bit is changed: OR sets it and AND with its complement
				// clears it, so any other visibility bits already set are kept.
				int vis = decorView.getSystemUiVisibility();
				if (pIsFontColorDark) {
					vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				decorView.setSystemUiVisibility(vis);
			}
		}
	}

	private void initView() {
		checkBox_check = (CheckBox) findViewById(R.id.checkBox_check);
		checkBox_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("xxx", "isChecked->" + isChecked);
				isAgree = isChecked;

			}
		});
		btn_getsms = (TextView) findViewById(R.id.btn_getsms);
		tv_base_title = (TextView) findViewById(R.id.tv_base_title);
		tv_base_title.setText(R.string.user_regiter);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		tv_protocol.setOnClickListener(this);
		tv_protocol2 = (TextView) findViewById(R.id.tv_protocol2);
		tv_protocol2.setOnClickListener(this);
		rg_sexy = (RadioGroup) findViewById(R.id.rg_sexy);
		rb_nan = (RadioButton) findViewById(R.id.rb_nan);
		rb_nv = (RadioButton) findViewById(R.id.rb_nv);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_comfirm = (EditText) findViewById(R.id.et_password_comfirm);
		et_sms = (EditText) findViewById(R.id.et_sms);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	private void initListener() {
		rg_sexy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's checked id rather than the checkedId argument; an id other
				// than the two buttons leaves sexy unchanged.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rb_nan:
					sexy = 1;
					break;
				case R.id.rb_nv:
					sexy = 2;
					break;
				}
			}
		});
		btn_register.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		btn_getsms.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getsms:
			phone = et_phone.getText().toString().trim();
			// An empty number and one rejected by CommonUtil.isMobile get the same toast. Only an
			// accepted number opens the non-cancelable progress dialog and starts the SMS request.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
			} else {
				if (CommonUtil.isMobile(phone)) {
					DialogMaker.showProgressDialog(RegisterActivity.this, getString(R.string.text_load), false);
					request(SealHttpAction.REQUEST_CODE_SEND_SMS);
				} else {
					Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case R.id.btn_register:// 都通过的话就去注册
			//判断是否同意
			if (!isAgree){
				Toast.makeText(this, "请勾选并阅读理解平台用户协议和隐私协议",Toast.LENGTH_SHORT).show();
				return;
			}
			nickname = et_nickname.getText().toString().trim();
			nickname = getResources().getString(R.string.app_name);
			phone = et_phone.getText().toString().trim();
			password = et_password.getText().toString().trim();
			password_comfirm = et_password_comfirm.getText().toString().trim();
			sms = et_sms.getText().toString().trim();
			Log.e("xxx", "TextUtils.isEmpty(phone)==>" + TextUtils.isEmpty(phone));
			// The checks run in order and only the first failure is shown. For example, an empty
			// phone with mismatched passwords reports only the phone. The nickname test sees the
			// app name string set above.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, R.string.please_input_phone_limit_pwd, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(nickname)) {
				Toast.makeText(this, R.string.nickname_limit, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.password_limit, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password_comfirm)) {
				Toast.makeText(this, R.string.password_again_limit, Toast.LENGTH_SHORT).show();
			} else if (!password.equals(password_comfirm)) {
				Toast.makeText(this, R.string.double_password_limit, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(sms)) {
				Toast.makeText(this, R.string.sms_limit, Toast.LENGTH_SHORT).show();
			} else {
				// The nickname actually sent is the phone number as masked by
				// CommonUtil.phoneMobileMask.
				nickname = CommonUtil.phoneMobileMask(phone);
				DialogMaker.showProgressDialog(RegisterActivity.this, getString(R.string.text_load), false);
				request(SealHttpAction.REQUEST_CODE_REGISTER);
			}
			
			break;
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_protocol2:
			ProgressWebActivity.start(this, getString(R.string.private_intro), ZZApplication.YsXieYi);
			break;
		case R.id.tv_protocol:
			ProgressWebActivity.start(this, getString(R.string.auth_intro), ZZApplication.YhXieYi);
			break;
		}
	}

	@Override
	public Object doInBackground(int id, String tokens) throws HttpException {
		switch (id) {
		case SealHttpAction.REQUEST_CODE_REGISTER:
			return action.register(phone, password, nickname, sms, smsNo, String.valueOf(sexy), ZZApplication.platSign,
					versionName);
		case SealHttpAction.REQUEST_CODE_SEND_SMS:
			return action.sendSms(phone);
		default:
			break;
		}
		return null;
	}

	@Override
	public void onSuccess(int id, Object result) {
		// The dialog is closed before the null check, so a null result still takes it down.
		DialogMaker.dismissProgressDialog();
		if (result != null) {
			switch (id) {
			case SealHttpAction.REQUEST_CODE_SEND_SMS:// 请求短信验证码
				String response = (String) result;
				try {
					JSONObject object = new JSONObject(response);
					// The SMS reply carries its status under "status_code", while the register
					// reply below uses "code". Both must equal the string "200" to count as
					// success.
					String code = object.getString("status_code");
					if (code.equals("200")) {
						smsNo = object.getString("data");
						// 倒计时方法
						new CountDownTimerUtils(btn_getsms, 120000L, 1000L).start();
						Toast.makeText(this, getString(R.string.sms_ok), Toast.LENGTH_SHORT).show();
					} else {
						String msg = object.getString("message");
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SealHttpAction.REQUEST_CODE_REGISTER:// 请求注册的方法
				try {
					String msg = (String) result;
					JSONObject object = new JSONObject(msg);
					String code = object.getString("code");
					// The screen closes only on success; on any other code it stays open and shows
					// the server's message.
					if (code.equals("200")) {
						Toast.makeText(this, getString(R.string.register_ok), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						String messages = object.getString("message");
						Toast.makeText(this, messages, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onFailure(int id, int code, Object result) {
		// Only closes the progress dialog; the user is shown nothing on failure.
		DialogMaker.dismissProgressDialog();
	}
}
