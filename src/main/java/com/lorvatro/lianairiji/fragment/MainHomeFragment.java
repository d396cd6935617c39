/*
 * Home screen fragment that shows a background image, the two partners' avatars and a set of
 * feature tiles. initView reads the category, looks up the views and attaches the click listeners.
 * onShow reloads the avatars from stored preferences each time the fragment can become visible: on
 * view creation, on being unhidden, on a visible user hint and on resume. onClick reads the login
 * token and match id fresh on every tap and sends the user to login, to pairing or to the chosen
 * feature. The async callbacks handle one banner request code and dismiss the progress dialog on
 * success and on failure.
 */
package com.lorvatro.lianairiji.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.activity.GiftShopActivity;
import com.lorvatro.lianairiji.activity.JiNianRiMainActivity;
import com.lorvatro.lianairiji.activity.LittleThing100Activity;
import com.lorvatro.lianairiji.activity.LocalDistanceActivity;
import com.lorvatro.lianairiji.activity.LoginMainActivity;
import com.lorvatro.lianairiji.activity.MemoireMainActivity;
import com.lorvatro.lianairiji.activity.NoteBookMainTabActivity;
import com.lorvatro.lianairiji.activity.PeiDuiActivity;
import com.lorvatro.lianairiji.activity.UnbindActivity;
import com.lorvatro.lianairiji.activity.XiangCeMainActivity;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;

import org.json.JSONObject;

public class MainHomeFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    private RelativeLayout rl_liaotian;
    private RelativeLayout rl_rijiben;
    private RelativeLayout rl_beiwanglu;
    private RelativeLayout rl_jirinian;
    private RelativeLayout rl_xiangce;
    private RelativeLayout rl_little_thing100;
    private RelativeLayout rl_giftshop;
    private RelativeLayout rl_dingwei;
    /**
     * Preference store created in initView; onShow and onClick both read through it, so initView
     * must run before either of them.
     */
    private SharedPreferencesSettings sps;
    /**
     * Starts as an empty string, so it stays non-empty-safe when there are no fragment arguments.
     */
    private String categoryStr = "";
    private ImageView iv_boy;
    private ImageView iv_gril;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetBehavior mDialogBehavior;

    /**
     * Puts the flag into the arguments under "category"; initView reads it back but then passes it
     * only as the fallback for the stored "category" preference. For example, newInstance("a")
     * with a stored preference "b" leaves categoryStr as "b".
     */
    public static MainHomeFragment newInstance(String flag) {
        MainHomeFragment fragment = new MainHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", flag);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ImageView iv_parallax;

    @Override
    protected void initView() {
        // Without arguments, categoryStr keeps its initial empty string and that becomes the
        // preference fallback.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryStr = bundle.getString("category");
        }
        sps = new SharedPreferencesSettings(getActivity());
        // The stored preference overrides the argument value, so the argument only matters when
        // the preference gives back its default.
        categoryStr = sps.getPreferenceValue("category", categoryStr);
        iv_parallax = (ImageView) findView(R.id.iv_parallax);
        // Glide loads the drawable asynchronously into the header image, tied to the host
        // activity.
        Glide.with(getActivity()).load(R.drawable.ic_main_bg).into(iv_parallax);

        rl_liaotian = (RelativeLayout) findView(R.id.rl_liaotian);
        rl_liaotian.setOnClickListener(this);
        rl_rijiben = (RelativeLayout) findView(R.id.rl_rijiben);
        rl_rijiben.setOnClickListener(this);
        rl_beiwanglu = (RelativeLayout) findView(R.id.rl_beiwanglu);
        rl_beiwanglu.setOnClickListener(this);
        rl_jirinian = (RelativeLayout) findView(R.id.rl_jirinian);
        rl_jirinian.setOnClickListener(this);
        rl_xiangce = (RelativeLayout) findView(R.id.rl_xiangce);
        rl_xiangce.setOnClickListener(this);
        rl_little_thing100 = (RelativeLayout) findView(R.id.rl_little_thing100);
        rl_little_thing100.setOnClickListener(this);
        rl_giftshop = (RelativeLayout) findView(R.id.rl_giftshop);
        rl_giftshop.setOnClickListener(this);
        rl_dingwei = (RelativeLayout) findView(R.id.rl_dingwei);
        rl_dingwei.setOnClickListener(this);
        iv_boy = (ImageView) findView(R.id.iv_boy);
        iv_gril = (ImageView) findView(R.id.iv_gril);
        iv_boy.setOnClickListener(this);
        iv_gril.setOnClickListener(this);

        // The constant is on the left so a null channel value gives false instead of throwing. For
        // this channel the location tile is hidden along with the chat tile; all other tiles stay
        // visible.
        if("yingyongbao".equals(ZZApplication.qudao)){
            // 应用宝,用户没有聊天功能
            rl_liaotian.setVisibility(View.GONE);
            rl_dingwei.setVisibility(View.GONE);

        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Status bar styling runs before doStart and onShow, so the translucent light bar is in
        // place when the avatars load.
        setStatusBar();
        doStart();
        onShow();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible does anything; hiding the fragment leaves the status bar and
        // avatars untouched.
        if (!hidden) {
            setStatusBar();
            onShow();
        }

    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On a visible hint the avatars are refreshed; a false hint is ignored.
        if (isVisibleToUser) {//可见
            onShow();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume makes the avatars follow preference changes made while other
        // activities, such as pairing or unbinding, were in front.
        onShow();
    }

    /**
     * Chooses the avatar images from the stored match id and image URLs. It is called from four
     * lifecycle points and may run several times in a row, which only repeats the Glide loads.
     */
    private void onShow() {

        String matchUserId = sps.getPreferenceValue("matchUserId", "");

        String userUrl = sps.getPreferenceValue("userUrl", "");
        String friendImageUrl = sps.getPreferenceValue("matchUserUrl", "");

        // An empty match id shows the unknown placeholder on both sides, even when the user's own
        // URL is stored. Otherwise both URLs load circle-cropped and fall back to the default
        // avatar on error.
        if (TextUtils.isEmpty(matchUserId)) {
            Glide.with(getActivity()).load(R.mipmap.default_unknown).into(iv_boy);
            Glide.with(getActivity()).load(R.mipmap.default_unknown).into(iv_gril);
        } else {
            Glide.with(getActivity()).load(userUrl).circleCrop().error(R.mipmap.ic_default_avatar).into(iv_boy);
            Glide.with(getActivity()).load(friendImageUrl).circleCrop().error(R.mipmap.ic_default_avatar).into(iv_gril);
        }

    }


    private void setStatusBar() {
        StatusBarCompat.translucentStatusBar(getActivity());
        StatusBarCompat.changeToLightStatusBar(getActivity());
    }

    public void doStart() {

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        // Values are read on each click rather than cached, so a login or pairing done elsewhere
        // takes effect on the next tap.
        String token = sps.getPreferenceValue("token", "");
        String phone = sps.getPreferenceValue("userPhone", "");
        String matchUserId = sps.getPreferenceValue("matchUserId", "");
        switch (v.getId()) {
            // Both avatars share one branch. No token opens login; a token with a match opens
            // unbinding; a token without a match opens pairing. This is the reverse of the tiles,
            // where having a match opens the feature.
            case R.id.iv_boy:
            case R.id.iv_gril:
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {

                    if (!TextUtils.isEmpty(matchUserId)) {
                        startActivity(new Intent(getActivity(), UnbindActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), PeiDuiActivity.class));
                    }




                }


                break;
            // Every tile below uses the same gate: an empty token opens login, an empty match id
            // opens pairing, and only then the tile's feature. For example, token "t" with match
            // id "" opens PeiDuiActivity.
            case R.id.rl_rijiben:
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    if (TextUtils.isEmpty(matchUserId)) {
                        startActivity(new Intent(getActivity(), PeiDuiActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), NoteBookMainTabActivity.class));
                    }


                }
                break;
            case R.id.rl_beiwanglu:
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    if (TextUtils.isEmpty(matchUserId)) {
                        startActivity(new Intent(getActivity(), PeiDuiActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), MemoireMainActivity.class));
                    }
                }

                break;
            case R.id.rl_jirinian:
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    if (TextUtils.isEmpty(matchUserId)) {
                        startActivity(new Intent(getActivity(), PeiDuiActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), JiNianRiMainActivity.class));
                    }
                }

                break;
            case R.id.rl_xiangce:
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    if (TextUtils.isEmpty(matchUserId)) {
                        startActivity(new Intent(getActivity(), PeiDuiActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), XiangCeMainActivity.class));
                    }
                }

                break;
            case R.id.rl_little_thing100:
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    if (TextUtils.isEmpty(matchUserId)) {
                        startActivity(new Intent(getActivity(), PeiDuiActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LittleThing100Activity.class));
                    }
                }

                break;
            case R.id.rl_giftshop:
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    if (TextUtils.isEmpty(matchUserId)) {
                        startActivity(new Intent(getActivity(), PeiDuiActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), GiftShopActivity.class));
                    }
                }
                break;
            // The location tile keeps its click handling even when it is hidden for the channel
            // above; a GONE view simply receives no taps.
            case R.id.rl_dingwei:
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    if (TextUtils.isEmpty(matchUserId)) {
                        startActivity(new Intent(getActivity(), PeiDuiActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LocalDistanceActivity.class));

                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public Object doInBackground(int what, String param) throws HttpException {
        // Maps a request code to work; the banner code returns the result of the inherited
        // action's getBannerList, and any other code returns null, which onSuccess then skips.
        switch (what) {
            case SealHttpAction.REQUEST_CODE_CUSTOMER_AD_NEW:
                return action.getBannerList();
            default:
                return null;
        }
    }

    @Override
    public void onSuccess(int what, Object result) {
        // The progress dialog is dismissed before the result is checked, so it closes even when
        // the result is null.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            switch (what) {
                case SealHttpAction.REQUEST_CODE_CUSTOMER_AD_NEW:
                    JSONObject response = null;
                    // The result is cast to String and parsed as JSON; a wrong type or malformed
                    // text is caught and only printed.
                    try {
                        String res = (String) result;
                        response = new JSONObject(res);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int what, int status, Object result) {
        // Failure does nothing beyond closing the dialog; status and result are not inspected.
        DialogMaker.dismissProgressDialog();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every view id looked up in initView, otherwise findView yields
        // null and the listener setup throws.
        return R.layout.activity_home_main;
    }

}
