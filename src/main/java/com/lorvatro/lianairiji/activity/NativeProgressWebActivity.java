package com.lorvatro.lianairiji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.StatusBarCompat;

/**
 * Shows a local page (the "url" extra, ZZApplication.fileopenUrl = assets/fileopen.html) titled
 * with the "title" extra. The page talks back through the JavaScript interface "android": its
 * choices call window.android.openFile(type, name), which opens FileScanActivity for that file
 * kind ("3" Word, "4" PDF, "9" text).
 */
public class NativeProgressWebActivity extends BaseActivity implements View.OnClickListener {

    /** The name the page reaches the interface by: window.android.openFile(...). */
    public static final String JS_INTERFACE_NAME = "android";

    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_base_title;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_progress_web);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        rl_left_back.setOnClickListener(this);
        iv_left.setOnClickListener(this);

        String title = getIntent().getStringExtra("title");
        tv_base_title.setText(TextUtils.isEmpty(title) ? getString(R.string.tools_title_file_to_text) : title);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = ZZApplication.fileopenUrl;
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.addJavascriptInterface(new FileOpenInterface(), JS_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Opens FileScanActivity with the "type" and "name" extras it reads. Only the three kinds the
     * scanner knows are passed on: any other type is ignored.
     */
    public void openFile(String type, String name) {
        if (!"3".equals(type) && !"4".equals(type) && !"9".equals(type)) {
            return;
        }
        Intent intent = new Intent(NativeProgressWebActivity.this, FileScanActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /** The object exposed to the page as window.android. */
    public class FileOpenInterface {

        /** Called on the WebView's JavaScript thread, so the work is posted to the UI thread. */
        @JavascriptInterface
        public void openFile(final String type, final String name) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        NativeProgressWebActivity.this.openFile(type, name);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
