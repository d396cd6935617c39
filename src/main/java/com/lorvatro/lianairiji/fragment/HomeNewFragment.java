/*
 * Runs the home screen, which has a row of tool entries and an image carousel whose slides come
 * from a network request. initView reads the category argument, lets a stored preference override
 * it, binds the views and wires the clicks. onViewCreated then calls doStart, which issues the
 * carousel request. doInBackground answers that request id by fetching the banner list, and
 * onSuccess parses the JSON reply into bannerEntities, which get_banner turns into carousel images
 * in the same order, so a slide's position is its list index. The carousel and the file-to-text
 * entry send users who lack a stored token or phone to the login screen.
 */
package com.lorvatro.lianairiji.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.activity.HistoryListActivity;
import com.lorvatro.lianairiji.activity.LoginMainActivity;
import com.lorvatro.lianairiji.activity.NativeProgressWebActivity;
import com.lorvatro.lianairiji.activity.ProgressWebActivity;
import com.lorvatro.lianairiji.activity.VipPayActivity;
import com.lorvatro.lianairiji.activity.audio.AudioRecognizerActivity;
import com.lorvatro.lianairiji.activity.image.ImageOcrActivity;
import com.lorvatro.lianairiji.activity.video.MD5Activity;
import com.lorvatro.lianairiji.activity.video.Native_GetTextActivity;
import com.lorvatro.lianairiji.activity.video.UrlParse_GetTextActivity;
import com.lorvatro.lianairiji.activity.video.UrlParse_GetVideoActivity;
import com.lorvatro.lianairiji.util.PreventDoubleClickUtil;
import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.StatusBarCompat;
import com.lorvatro.lianairiji.util.entity.BannerEntity;
import com.lorvatro.lianairiji.util.http.download.SealHttpAction;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;
import com.lorvatro.lianairiji.widgets.DialogMaker;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the one click listener for every tool entry and both history links, and onClick tells
 * them apart by view id.
 */
public class HomeNewFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    private Banner banner;
    private FrameLayout fl_bg;
    private LinearLayout ll_get_video;
    private LinearLayout ll_get_text;
    private LinearLayout ll_get_image_text;
    private LinearLayout ll_get_md5;
    private LinearLayout ll_tools_speek;
    private LinearLayout ll_get_peiyin;
    private LinearLayout ll_get_text_from_native;
    private LinearLayout ll_get_file_text;
    private View rl_container;
    private TextView tv_right;
    private TextView tv_ad_content;
    private SharedPreferencesSettings sps;
    /**
     * Holds the category from the fragment arguments, replaced in initView by the stored
     * "category" preference when one exists.
     */
    private String categoryStr = "";


    /**
     * 轮播图素材
     */
    private List<BannerEntity> bannerEntities = new ArrayList<>();

    /**
     * Stores the category under the "category" key, which initView reads back. Fragment arguments
     * survive recreation, unlike constructor parameters.
     */
    public static HomeNewFragment newInstance(String category) {
        HomeNewFragment fragment = new HomeNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_d_new;
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            categoryStr = bundle.getString("category");
        }
        sps = new SharedPreferencesSettings(getActivity());
        // The argument value is the default for this lookup, so a stored "category" wins and the
        // argument is used only when nothing is stored.
        categoryStr = sps.getPreferenceValue("category", categoryStr);
        tv_ad_content = (TextView) findView(R.id.tv_ad_content);
        tv_ad_content.setText("1.识别的结果，都自动保存在“历史记录”中； \n" +
                "2.“历史记录”中的任意一条记录都可以进行编辑，您需要编辑的话，可以去里面进行编辑。");
        banner = (Banner) findView(R.id.banner);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Taps that the double-click guard rejects are ignored.
                if(!PreventDoubleClickUtil.noDoubleClick()){
                    return;
                }

                String tokenid = sps.getPreferenceValue("token", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                // Both the token and the phone must be stored. If either is empty, the user goes
                // to the login screen and the slide's target is not opened.
                if (TextUtils.isEmpty(tokenid)||TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                    return;
                }

                // Position indexes bannerEntities directly, which holds because get_banner built
                // the carousel images from this same list in the same order.
                BannerEntity bannerEntity = bannerEntities.get(position);
                int goType = Integer.parseInt(bannerEntity.getGoType());
                String goContent = bannerEntity.getGoContent();
                String title = bannerEntity.getRemarks();
                // goType selects the action: 1 opens goContent in the in-app web screen titled by
                // remarks, 2 hands goContent to any app that views that URI, 3 treats goContent as
                // an app package and opens its store page, and 6 opens the video screen. 0, 4, 5
                // and any other value do nothing.
                switch (goType) {
                    case 0:
                        break;
                    case 1:
                        ProgressWebActivity.start(getActivity(), title, goContent);

                        break;
                    case 2:
                        try {
                            // If no app can view the URI, startActivity throws, and the catch only
                            // prints the stack trace, so the tap has no visible effect.
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(goContent));
                            startActivity(viewIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        // The store app depends on the install channel in ZZApplication.qudao. An
                        // unmatched channel passes an empty market package, so launchAppDetail
                        // lets the system pick any handler for the market URI.
                        if ("yingyongbao".equals(ZZApplication.qudao)) {
                            launchAppDetail(goContent,
                                    "com.tencent.android.qqdownloader");
                        } else if ("huawei".equals(ZZApplication.qudao)) {
                            launchAppDetail(goContent,
                                    "com.huawei.appmarket");
                        } else if ("vivo".equals(ZZApplication.qudao)) {
                            launchAppDetail(goContent,
                                    "com.bbk.appstore");
                        } else if ("xiaomi".equals(ZZApplication.qudao)) {
                            launchAppDetail(goContent,
                                    "com.xiaomi.market");
                        } else if ("app360".equals(ZZApplication.qudao)) {
                            launchAppDetail(goContent,
                                    "com.qihoo.appstore");
                        } else {
                            launchAppDetail(goContent, "");
                        }
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    case 6:
                        //视频
                        Intent videoIntent = new Intent(getActivity(), UrlParse_GetVideoActivity.class);
                        startActivity(videoIntent);
                        break;
                }
            }
        });
        fl_bg = (FrameLayout) findView(R.id.fl_bg);
        // This must run after banner and fl_bg are bound, because setBannerHeight resizes both.
        setBannerHeight();

        ll_get_video = (LinearLayout) findView(R.id.ll_get_video);
        ll_get_text = (LinearLayout) findView(R.id.ll_get_text);

        ll_get_image_text = (LinearLayout) findView(R.id.ll_get_image_text);
        ll_get_md5 = (LinearLayout) findView(R.id.ll_get_md5);
        ll_tools_speek = (LinearLayout) findView(R.id.ll_tools_speek);
        ll_get_text_from_native = (LinearLayout) findView(R.id.ll_get_text_from_native);
        ll_get_peiyin = (LinearLayout) findView(R.id.ll_get_peiyin);
        ll_get_file_text = (LinearLayout) findView(R.id.ll_get_file_text);
        // Every tool entry shares this fragment as its listener, and onClick dispatches on the
        // view id.
        ll_get_text_from_native.setOnClickListener(this);
        ll_get_video.setOnClickListener(this);
        ll_get_text.setOnClickListener(this);
        ll_get_image_text.setOnClickListener(this);
        ll_get_md5.setOnClickListener(this);
        ll_tools_speek.setOnClickListener(this);
        ll_get_peiyin.setOnClickListener(this);
        ll_get_file_text.setOnClickListener(this);
        tv_right = (TextView) findView(R.id.tv_right);

        rl_container = (View) findView(R.id.rl_container);
        rl_container.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the status bar color for the first display; onHiddenChanged reapplies it each
        // time the fragment is shown again.
        setStatusBar();
        // Fetches the carousel each time the view is created.
        doStart();
    }

    /**
     * Issues the request by id. doInBackground maps REQUEST_CODE_CUSTOMER_AD_NEW to
     * action.getBannerList().
     */
    public void doStart() {
        request(SealHttpAction.REQUEST_CODE_CUSTOMER_AD_NEW);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


        // hidden is false when the fragment becomes visible, so the color is set only on showing.
        if (!hidden) {
            setStatusBar();

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.de_title_bg));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {


        // Both values are read on every click, but only the file-to-text case checks them.
        String tokenid = sps.getPreferenceValue("token", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            // Both the container row and the right-hand title text open the history list, with no
            // double-click guard and no login check.
            case R.id.rl_container:
            case R.id.tv_right:
                Intent historyIntent = new Intent(getActivity(), HistoryListActivity.class);
                startActivity(historyIntent);
                break;

            case R.id.ll_get_file_text:
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }

                // File-to-text is the only tool entry here that requires login. It opens the web
                // screen on ZZApplication.fileopenUrl, passing the title and URL as the "title"
                // and "url" extras.
                if (TextUtils.isEmpty(tokenid)||TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent file_intent = new Intent(getActivity(), NativeProgressWebActivity.class);
                file_intent.putExtra("title", "文件转文字");
                file_intent.putExtra("url", ZZApplication.fileopenUrl);
                startActivity(file_intent);
                break;
            case R.id.ll_get_image_text:
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                Intent imageOcrIntent = new Intent(getActivity(), ImageOcrActivity.class);
                startActivity(imageOcrIntent);
                break;
            case R.id.ll_get_md5:

                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                Intent md5Intent = new Intent(getActivity(), MD5Activity.class);
                startActivity(md5Intent);
                break;
            case R.id.ll_get_peiyin:
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                // Uses the same channel-to-store mapping as carousel type 3, but always for this
                // fixed package name.
                if ("yingyongbao".equals(ZZApplication.qudao)) {
                    launchAppDetail("com.ls2021.androidpeiyin",
                            "com.tencent.android.qqdownloader");
                } else if ("huawei".equals(ZZApplication.qudao)) {
                    launchAppDetail("com.ls2021.androidpeiyin",
                            "com.huawei.appmarket");
                } else if ("vivo".equals(ZZApplication.qudao)) {
                    launchAppDetail("com.ls2021.androidpeiyin",
                            "com.bbk.appstore");
                } else if ("xiaomi".equals(ZZApplication.qudao)) {
                    launchAppDetail("com.ls2021.androidpeiyin",
                            "com.xiaomi.market");
                } else if ("app360".equals(ZZApplication.qudao)) {
                    launchAppDetail("com.ls2021.androidpeiyin",
                            "com.qihoo.appstore");
                } else {
                    launchAppDetail("com.ls2021.androidpeiyin", "");
                }
                break;
            case R.id.ll_get_text:
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                Intent getTextIntent = new Intent(getActivity(), UrlParse_GetTextActivity.class);
                startActivity(getTextIntent);
                break;
            case R.id.ll_tools_speek:
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                Intent speakIntent = new Intent(getActivity(), AudioRecognizerActivity.class);
                startActivity(speakIntent);
                break;
            case R.id.ll_get_video:
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                Intent getVideoIntent = new Intent(getActivity(), UrlParse_GetVideoActivity.class);
                startActivity(getVideoIntent);
                break;
            case R.id.ll_get_text_from_native:
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                Intent nativeGetTextIntent = new Intent(getActivity(), Native_GetTextActivity.class);
                startActivity(nativeGetTextIntent);
                break;
            default:
                break;
        }
    }


    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg))
                return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            // Starts the store in its own task rather than on top of this app's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shows msg in a dialog that back presses and outside taps cannot dismiss. The positive button
     * opens the VIP payment screen, and the negative button only closes the dialog.
     */
    private void showNormalDialog2(String msg) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), VipPayActivity.class);
                        startActivity(intent);
                        // Dismisses the dialog after the payment screen starts, so it is gone when
                        // the user returns.
                        dialog.dismiss();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // 显示
        normalDialog.show();
    }

    @Override
    public Object doInBackground(int id, String param) throws HttpException {

        Object object = null;
        switch (id) {
            case SealHttpAction.REQUEST_CODE_CUSTOMER_AD_NEW:
                object = action.getBannerList();
                break;
            default:
                break;
        }

        return object;
    }

    @Override
    public void onSuccess(int id, Object response) {
        // Any progress dialog is closed first, on success here just as in onFailure.
        DialogMaker.dismissProgressDialog();
        String result = null;
        if (response != null) {
            switch (id) {
                case SealHttpAction.REQUEST_CODE_CUSTOMER_AD_NEW:
                    try {
                        //轮播图素材列表
                        result = (String) response;
                        JSONObject jsonObject = new JSONObject(result);
                        // optString returns a numeric 200 as "200", so both a string and a number
                        // code pass the check. Any other code leaves the previous slides and
                        // carousel untouched.
                        String code = jsonObject.optString("code");
                        if ("200".equals(code)) {
                            JSONArray bannerJsonArray = jsonObject.getJSONArray("data");
                            // The list is cleared only after a 200 reply, so a non-200 reply keeps
                            // the old slides.
                            bannerEntities.clear();
                            for (int i = 0; i < bannerJsonArray.length(); i++) {
                                JSONObject bannerObject = bannerJsonArray.getJSONObject(i);
                                BannerEntity bannerEntity = new BannerEntity();
                                // Each item must have imgUrl, remarks, goContent, goType and id.
                                // getString throws JSONException on a missing key, which jumps to
                                // the catch below without calling get_banner.
                                String img = bannerObject.getString("imgUrl");
                                String title = bannerObject.getString("remarks");
                                String goContent = bannerObject.getString("goContent");
                                String goType = bannerObject.getString("goType");
                                bannerEntity.setId(bannerObject.getString("id"));
                                bannerEntity.setGoContent(goContent);
                                bannerEntity.setGoType(goType);
                                bannerEntity.setImgUrl(img);
                                bannerEntity.setRemarks(title);

                                bannerEntities.add(bannerEntity);
                            }
                            // Passes the same list object, so carousel positions line up with
                            // bannerEntities indices.
                            get_banner(bannerEntities);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(int id, int error, Object msg) {
        // A failed request only closes the progress dialog, and the carousel keeps whatever it
        // showed before.
        DialogMaker.dismissProgressDialog();

    }


    /**
     * Height is the screen width divided by 2.5, truncated: a 1080 px wide screen gives 432 px.
     * The margins are raw pixels, not dp. One LayoutParams object is given to both banner and
     * fl_bg so the background frame matches the carousel size. Because they are RelativeLayout
     * params, both views are expected to sit in a RelativeLayout.
     */
    private void setBannerHeight() {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int bannerHeight = (int) (widthPixels / 2.5);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
        layoutParams.setMargins(15, 15, 15, 15);
        banner.setLeft(15);
        banner.setRight(15);
        banner.setLayoutParams(layoutParams);
        fl_bg.setLayoutParams(layoutParams);
    }

    /**
     * Collects image URLs in list order, then configures the carousel with the Glide-backed
     * loader, autoplay every 4500 ms and style 1. start() renders the carousel and is called again
     * on each successful fetch, replacing the images.
     */
    private void get_banner(List<BannerEntity> bannerEntities) {
        List<String> uris = new ArrayList<>();
        String imageUri;
        for (BannerEntity entity : bannerEntities) {
            imageUri = entity.getImgUrl();
            uris.add(imageUri);
            Log.e("xxx", "imageUri-->" + imageUri);
        }
        banner.setImageLoader(new MyImageLoader());
        banner.isAutoPlay(true);
        banner.setDelayTime(4500);
        banner.setBannerStyle(1);
        banner.setImages(uris).start();
    }

    /**
     * Loads each slide path, which get_banner always supplies as a String URL, through Glide bound
     * to the host activity.
     */
    private class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(getActivity()).load((String) path).into(imageView);
        }
    }
}
