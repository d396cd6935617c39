package com.lorvatro.lianairiji.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvatro.lianairiji.R;
import com.lorvatro.lianairiji.ZZApplication;
import com.lorvatro.lianairiji.util.StatusBarCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a prepared H5 payment ("url", from the order's prepare_pay_info) with the "referer" extra
 * as the Referer header. "type" is "AliPay" or "WeiXin"; "title" is the page kind ("wap").
 * Links that are not http(s) (alipays://, weixin://) are handed to the payment app. When this page
 * goes away (back, close button), the listener set by the caller gets payStatusQuery() once, so the
 * caller asks the server whether the order was paid.
 */
public class PayWebActivity extends BaseActivity implements View.OnClickListener {

    public interface OnItemClickListener {
        void payStatusQuery();
    }

    /**
     * Set by the caller right after startActivity, so it is read when the page closes, not when it
     * opens. Each new order replaces it.
     */
    private static OnItemClickListener onItemClickListener;

    public static void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private RelativeLayout rl_left_back;
    private ImageView iv_back;
    private TextView tv_base_title;
    private ProgressBar progressBar;
    private WebView webView;

    private String url;
    private String title;
    private String type;
    private String referer;

    /** Set once payStatusQuery has been sent, so finish and onDestroy together report only once. */
    private boolean payStatusQueried = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_web);
        ZZApplication.getInstance().addActivity(this);
        //设置顶部状态栏背景颜色
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        referer = intent.getStringExtra("referer");

        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        iv_back = (ImageView) findViewById(R.id.iv_left);
        iv_back.setOnClickListener(this);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText(getPageTitle());
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(view, request.getUrl().toString());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.pay_web_url_empty, Toast.LENGTH_SHORT).show();
        } else if (isHttpUrl(url)) {
            loadWithReferer(webView, url);
        } else {
            // The prepared payment may already be an app link.
            openPayApp(url);
        }
    }

    private String getPageTitle() {
        if ("AliPay".equals(type)) {
            return getString(R.string.pay_web_title_alipay);
        } else if ("WeiXin".equals(type)) {
            return getString(R.string.pay_web_title_wechat);
        }
        return getString(R.string.pay_web_title_default);
    }

    private static boolean isHttpUrl(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** The Referer map sent with every page load; empty when no referer was given. */
    private Map<String, String> refererHeaders() {
        Map<String, String> extraHeaders = new HashMap<>();
        if (!TextUtils.isEmpty(referer)) {
            extraHeaders.put("Referer", referer);
        }
        return extraHeaders;
    }

    private void loadWithReferer(WebView view, String url) {
        view.loadUrl(url, refererHeaders());
    }

    /**
     * http(s) pages are loaded here again with the Referer (the WeChat H5 page checks it on each
     * step); any other scheme is a payment app link and leaves the WebView.
     */
    private boolean handleUrl(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (isHttpUrl(url)) {
            if (TextUtils.isEmpty(referer)) {
                return false;
            }
            loadWithReferer(view, url);
            return true;
        }
        openPayApp(url);
        return true;
    }

    private void openPayApp(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            String lower = url.toLowerCase();
            if (lower.startsWith("weixin://")) {
                Toast.makeText(this, R.string.pay_web_no_wechat, Toast.LENGTH_SHORT).show();
            } else if (lower.startsWith("alipay")) {
                Toast.makeText(this, R.string.pay_web_no_alipay, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.pay_web_no_app, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the payment page rather than stepping back through its redirects.
        finish();
    }

    /** Tells the caller, once, to query the order. The listener is dropped after use. */
    private void notifyPayStatusQuery() {
        if (payStatusQueried) {
            return;
        }
        payStatusQueried = true;
        OnItemClickListener listener = onItemClickListener;
        onItemClickListener = null;
        if (listener != null) {
            listener.payStatusQuery();
        }
    }

    @Override
    public void finish() {
        super.finish();
        notifyPayStatusQuery();
    }

    @Override
    protected void onDestroy() {
        // A configuration change recreates the page; the payment is not over then.
        if (!isChangingConfigurations()) {
            notifyPayStatusQuery();
        }
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
