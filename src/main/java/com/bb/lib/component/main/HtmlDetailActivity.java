/*
 * Shows a web page given by intent extras in a WebView, with an optional action button and a share
 * board. createCustomView reads the extras and decides whether sharing is offered, then
 * checkNetworkThenLoad makes a request whose reply only matters as a sign of connectivity;
 * initViews then sets up the WebView and loads the url, while an error switches to the error view.
 * The action button routes by its text: a loan application needs login and identity checks before
 * applyLoan creates an order and opens a fresh instance of this activity on linkUrl. The url,
 * title, content and linkUrl fields are shared by loading, sharing and the loan flow.
 */
package com.bb.lib.component.main;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.component.login.FastLoginActivity;
import com.bb.lib.component.mine.identify.IdentifyActivity;
import com.app.lib.framework.StringHolder2;
import com.app.lib.framework.SkinManager;
import com.bb.lib.api.service.ServiceApi;
import com.bb.lib.api.sys.SysApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.bb.lib.web.JsBridge;
import com.bb.lib.web.JsBridgeApi;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.net.URLDecoder;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class HtmlDetailActivity extends BaseBlueActivity implements View.OnClickListener {
    /**
     * Set in initViews only after the WebViewClient is installed but before loadUrl, so it exists
     * before any navigation callback can read it.
     */
    private JsBridge urlInterceptor;
    private Button actionButton;
    private ProgressBar progressBar;
    private WebView webView;
    private String buttonText;
    private String itemId;
    private boolean showShare;
    private boolean showButton;
    /**
     * Overwritten in createCustomView by the "url" extra, which is null if absent; later checks
     * use TextUtils.isEmpty or a null test for that reason.
     */
    private String url = "";
    private String content;
    /**
     * Starts as the "title" extra; if that is empty, the page title received by the
     * WebChromeClient fills it in.
     */
    private String title;
    private String linkUrl;

    @Override
    public View createCustomView(final ViewGroup viewGroup, LayoutInflater layoutInflater) {
        final View view = View.inflate(this, R.layout.activity_apply_card_detail, null);
        buttonText = getIntent().getStringExtra("button_text");
        itemId = getIntent().getStringExtra("id");
        showButton = getIntent().getBooleanExtra("show_button", false);
        url = getIntent().getStringExtra("url");
        linkUrl = getIntent().getStringExtra("linkUrl");
        Logger.debug("HtmlDetailActivity", "baseurl: " + url);
        content = getIntent().getStringExtra("content");
        // The item id is stored in the "product" preferences whether or not it is null.
        SpHelper.getInstance("product").put("id", itemId);
        title = getIntent().getStringExtra("title");
        showShare = getIntent().getBooleanExtra("show_share", false);
        // Sharing is only offered for an empty url or pages of the own server.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://www.app-server.example:8081")) {
            showShare = false;
        }
        setTitleText(TextUtils.isEmpty(title) ? "" : title);
        // The share button is also hidden under the skin type "daikuanyi".
        if (!SkinManager.getCurSkinType().equals("daikuanyi") && showShare) {
            showShareButton();
        }
        checkNetworkThenLoad(view);
        return view;
    }

    @Override
    public View createDefaultView(ViewGroup viewGroup, LayoutInflater layoutInflater) {
        final View view = View.inflate(this, R.layout.view_error, null);
        bindRetryButton(view);
        return view;
    }

    private void checkNetworkThenLoad(final View view) {
        // The reply's content is ignored: on a response, AppConfig.networkState alone chooses
        // between building the page and the error view.
        SysApi.getLatestClientVersion().subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(HtmlDetailActivity.this, "网络繁忙,请稍后重试");
                Logger.error("HtmlDetailActivity", "onError: " + e.getMessage());
                // A failed request shows the error view, whose retry button may later show the
                // content view again.
                showDefaultView();
            }

            @Override
            public void onNext(Object o) {
                handleResponse((com.lzy.okgo.model.Response) o);
            }

            public void handleResponse(com.lzy.okgo.model.Response<String> response) {
                if (AppConfig.networkState <= 0) {
                    showDefaultView();
                } else {
                    initViews(view);
                }
            }
        });
    }

    private void initViews(final View view) {
        this.progressBar = (ProgressBar) view.findViewById(R.id.activity_apply_card_detail_progressbar);
        this.webView = (WebView) view.findViewById(R.id.activity_apply_card_detail_web);
        this.actionButton = (Button) view.findViewById(R.id.activity_apply_card_detail_bt);
        // The gradient is built from the current skin's title colours; onSkinChangeEvent rebuilds
        // it the same way when the skin changes.
        this.actionButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", -11029510), SkinManager.getColor("ColorTitleRight", -12421660), AppUtils.dpToPx(4)));
        if (showButton) {
            this.actionButton.setVisibility(View.VISIBLE);
            // The click listener is attached only when the button is shown, so onClick reads
            // buttonText only in that case.
            this.actionButton.setOnClickListener(this);
            actionButton.setText(TextUtils.isEmpty(buttonText) ? "" : buttonText);
        } else {
            this.actionButton.setVisibility(View.GONE);
        }
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setAppCacheEnabled(false);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Decoding failures are only logged, and the undecoded url is used for the
                    // checks below.
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Urls not taken by the bridge are loaded here only if they are valid.
                if (!urlInterceptor.handleUrl(view, url)) {
                    if (!AppConfig.isValidUrl(url)) {
                        return false;
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again if hidden, so a later
                // navigation brings the bar back.
                if (newProgress == 100) {
                    HtmlDetailActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    if (HtmlDetailActivity.this.progressBar.getVisibility() == View.GONE) {
                        HtmlDetailActivity.this.progressBar.setVisibility(View.VISIBLE);
                    }
                    HtmlDetailActivity.this.progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only an empty title is replaced, so a title passed by the caller wins over the
                // page's; the result is later used in the loan flow's intent.
                if (TextUtils.isEmpty(HtmlDetailActivity.this.title)) {
                    HtmlDetailActivity.this.title = title;
                }
            }
        });
        this.urlInterceptor = new JsBridgeApi();
        // Own-server urls load through AppConfig.buildUrl with zoom controls off; any other
        // non-empty url loads as given, and an empty or null one shows the error view.
        if (TextUtils.isEmpty(this.url)) {
            showDefaultView();
        } else if (this.url.startsWith("http://www.app-server.example:8081")) {
            this.webView.getSettings().setBuiltInZoomControls(false);
            this.webView.loadUrl(AppConfig.buildUrl(this.url, true));
        } else {
            this.webView.loadUrl(this.url);
        }
    }


    private void bindRetryButton(View view) {
        View button = view.findViewById(R.id.view_error_bt);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.isFastClick()) {
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(HtmlDetailActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    @Override
    public void onShareClick() {
        super.onShareClick();
        // Only urls starting with "http" can be shared; anything else makes the click do nothing
        // here.
        if (this.url != null && this.url.startsWith("http")) {
            // From API 23 the board opens from onRequestPermissionsResult after the request with
            // code 123; earlier versions open it at once.
            if (Build.VERSION.SDK_INT >= 23) {
                String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS,};
                ActivityCompat.requestPermissions(this, mPermissionList, 123);
            } else {
                showShareBoard();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The board opens for any result of request 123, whatever was granted.
            case 123: {
                showShareBoard();
            }
        }
    }

    private void showShareBoard() {
        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        shareBoardConfig.setIndicatorVisibility(false);
        shareBoardConfig.setTitleVisibility(false);
        shareBoardConfig.setShareboardBackgroundColor(getResources().getColor(R.color.bg));
        shareBoardConfig.setMenuItemBackgroundColor(getResources().getColor(R.color.bg));
        shareBoardConfig.setCancelButtonText("取消");
        // Besides the four platforms, a copy button is added whose show word
        // "umeng_sharebutton_copy" is matched in the callback below.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).addButton("umeng_sharebutton_copy", "copy_url", "icon_copy",
                "icon_copy").setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
                // The copy button puts the url on the clipboard; any platform gets a web card with
                // the url, the content extra as description, the app logo and a fixed title.
                if (snsPlatform.mShowWord.equals("umeng_sharebutton_copy")) {
                    AppUtils.copyToClipboard(HtmlDetailActivity.this, url);
                    AppUtils.showToast(HtmlDetailActivity.this, "复制成功");
                } else {
                    UMWeb webpage = new UMWeb(url);
                    webpage.setDescription(content);
                    UMImage thumb = new UMImage(HtmlDetailActivity.this, R.mipmap.logo);
                    webpage.setThumb(thumb);
                    webpage.setTitle("示例应用分享链接");
                    new ShareAction(HtmlDetailActivity.this).withMedia(webpage).setPlatform(media).setCallback(shareListener).share();
                }
            }
        }).open(shareBoardConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives activity results so that returns from the platform apps can reach
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }


    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            AppUtils.showToast(HtmlDetailActivity.this, "分享成功!");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            AppUtils.showToast(HtmlDetailActivity.this, "分享失败!" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            AppUtils.showToast(HtmlDetailActivity.this, "取消分享!");
        }
    };


    @Override
    public void onClick(View view) {
        if (!AppUtils.isFastClick()) {
            // The route is picked by exact match on the button text; a text matching none of the
            // three cases makes a tap do nothing.
            if (buttonText.equals("申请借款")) {
                // A logged-in user without the "auth" flag goes to IdentifyActivity with the
                // current url; a user not logged in goes to FastLoginActivity.
                if (SpHelper.getInstance("login").getString("isLogin").equals("yes")) {
                    if (SpHelper.getInstance("userinfo").getBoolean("auth")) {
                        applyLoan(itemId);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        intent.setClass(this, IdentifyActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, FastLoginActivity.class);
                    startActivity(intent);
                }
            } else if (buttonText.equals("立即办卡")) {
                // Broadcasts a tab switch to tab 1, opens ApplyCardActivity by name and closes
                // this page; the branch below does the same with tab 0 and ApplyDaiKuanActivity.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CHANGE_TAB");
                intent.putExtra("tab", 1);
                sendBroadcast(intent);
                AppUtils.startActivityByName("ApplyCardActivity");
                finish();
            } else if (buttonText.equals("随手借点，改善自己和家人")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CHANGE_TAB");
                intent.putExtra("tab", 0);
                sendBroadcast(intent);
                AppUtils.startActivityByName("ApplyDaiKuanActivity");
                finish();
            }
        }
    }


    private void applyLoan(String itemId) {
        ServiceApi.createOrder(itemId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(HtmlDetailActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("HtmlDetailActivity", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((com.lzy.okgo.model.Response) o);
                    }

                    public void handleResponse(com.lzy.okgo.model.Response<String> response) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response.body());
                            Logger.debug("HtmlDetailActivity", "json: " + json.toString());
                            // Only errmsg "ok" counts as success; any other value is shown to the
                            // user as is.
                            if (json.getString("errmsg").equals("ok")) {
                                // On success the "daikuan" flag is set and linkUrl opens in a new
                                // instance with no share and no button, the title serving as both
                                // content and title.
                                SpHelper.getInstance("product").put("daikuan", true);
                                Intent intent = new Intent();
                                intent.putExtra("show_share", false);
                                intent.putExtra("show_button", false);
                                intent.putExtra("url", HtmlDetailActivity.this.linkUrl);
                                intent.putExtra("content", HtmlDetailActivity.this.title);
                                intent.putExtra("title", HtmlDetailActivity.this.title);
                                intent.setClass(HtmlDetailActivity.this, HtmlDetailActivity.class);
                                startActivity(intent);
                            } else {
                                AppUtils.showToast(HtmlDetailActivity.this, json.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            // An unparsable body or a missing "errmsg" is only logged, with no
                            // message to the user.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Subscribe
    @Override
    public void onSkinChangeEvent(StringHolder2 object) {
        super.onSkinChangeEvent(object);
        if (actionButton == null) {
            return; // the page's views are not built yet, or the load failed
        }
        actionButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", -11029510), SkinManager.getColor("ColorTitleRight", -12421660), AppUtils.dpToPx(4)));
    }
}
