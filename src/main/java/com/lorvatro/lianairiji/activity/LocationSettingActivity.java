/*
 * Screen with one checkbox image that toggles a location status setting on the server. onCreate
 * reads the last confirmed value from the "locationStatus" preference and draws the matching
 * checkbox. A tap requests the opposite value. Only a "200" reply flips status, saves it to the
 * preference and redraws the checkbox, so the local value never runs ahead of the server.
 */
package com.lorvatro.lianairiji.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

//位置状态设置
public class LocationSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_agreement;

    private SharedPreferencesSettings sps;

    /**
     * SINGLE_TOP together with CLEAR_TOP brings an instance already in the task to the top instead
     * of stacking a second one.
     */
    public static void start(Context context){
        Intent intent = new Intent(context , LocationSettingActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locaiton_settings);

        ZZApplication.getInstance().addActivity(this);

        StatusBarCompat.setStatusBarColor(this , this.getResources().getColor(R.color.main_bg));
        StatusBarCompat.changeToLightStatusBar(this);

        sps = new SharedPreferencesSettings(this);

        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_agreement = (ImageView)findViewById(R.id.iv_agreement);
        iv_agreement.setOnClickListener(this);

        // Defaults to false, drawn as unchecked, when no value has been saved yet.
        status  = sps.getPreferenceValue("locationStatus" , false);
        if(status){
            iv_agreement.setImageResource(R.mipmap.check_true);
        }else{
            iv_agreement.setImageResource(R.mipmap.check_false);
        }

    }

    /**
     * Last value read from preferences or confirmed by the server; doInBackground sends its
     * negation.
     */
    boolean status;
    String userPhone;


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_agreement:
                // The dialog is not cancelable, so it stays up until onSuccess or onFailure closes
                // it.
                DialogMaker.showProgressDialog(this , this.getResources().getString(R.string.text_load) , false);
                request(SealHttpAction.REQUEST_CODE_changeStatus);
                break;
           case R.id.iv_back:
               finish();
               break;


        }
    }


    private void showTipsDialog(String tipsText){
        AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(this);

        customizeDialog.setTitle("提示");
        customizeDialog.setMessage(tipsText);
        customizeDialog.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        customizeDialog.show();
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode){

            case SealHttpAction.REQUEST_CODE_changeStatus:
                // Sends the requested new value without changing status itself. A failed or
                // refused request therefore leaves status unchanged, and the next tap asks for the
                // same change again.
                return action.changeStatus(!status);

        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return ;
        }

        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_changeStatus:
                try {
                    String jsonStr = (String)result ;
                    JSONObject json = new JSONObject(jsonStr);
                    String statusCode = json.getString("status_code");

                    if (statusCode.equals("200")) {
                        // Flipped only after the server confirms, then persisted so the next
                        // onCreate draws the same state.
                        status = !status;
                        sps.setPreferenceValue("locationStatus" , status);

                        if(status){
                            iv_agreement.setImageResource(R.mipmap.check_true);
                        }else{
                            iv_agreement.setImageResource(R.mipmap.check_false);
                        }

                     }else{
                        // A refusal shows the server message; status, the preference and the
                        // checkbox keep their old value.
                        Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;



        }

    }

    @Override
    public void onFailure(int requestCode, int error_no, Object msg) {
        // Only the dialog is closed; status and the checkbox keep their old value.
        DialogMaker.dismissProgressDialog();
    }


}
