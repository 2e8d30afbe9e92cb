/*
 * Customer-service screen that, like the message center, first sends a request as a reachability
 * probe. If AppConfig.networkState is above zero it builds a WebView showing the service page plus
 * two skinned buttons; otherwise it shows an error view whose button retries. The WebView hands
 * every navigation to a JsBridge before loading the URL itself, and its progress drives both the
 * base loading indicator and an inline progress bar. One button offers to open a chat app at a
 * fixed account after copying that account to the clipboard; the other opens AdviceActivity. Skin
 * events repaint both buttons once they exist.
 */
package com.bb.lib.component.mine.kefu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.AppConfig;
import com.bb.lib.api.sys.SysApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.component.mine.advice.AdviceActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.web.JsBridge;
import com.bb.lib.web.JsBridgeApi;
import com.app.lib.framework.DialogBuilder;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;

import java.net.URLDecoder;

import rx.Subscriber;

public class KeFuActivity extends BaseBlueActivity {

    private JsBridge urlInterceptor;
    private TextView qqTextView;
    private Button adviceButton;

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, AppResources.layout.activity_mine_kefu, null);

        setTitleText("我的客服");

        loadData(view);

        return view;
    }

    @Override
    public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, AppResources.layout.view_error, null);

        initErrorView(view);

        return view;
    }

    private void loadData(final View view) {
        SmartRefreshLayout refreshLayout = getRefreshLayout();

        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnablePureScrollMode(false);

        // Unlike the message center, no loading indicator is shown before the probe. The WebView's
        // progress callback shows it later.
        SysApi.getLatestClientVersion()
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(KeFuActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("KeFuActivity", "onError: " + e.getMessage());
                        showDefaultView();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((com.lzy.okgo.model.Response) o);
                    }

                    public void handleResponse(com.lzy.okgo.model.Response<String> response) {
                        // The reply body is unused. Only the global network state decides between
                        // the error view and the web page.
                        if (AppConfig.networkState <= 0) {
                            showDefaultView();
                        } else {
                            initWebView(view);
                        }
                    }
                });
    }

    /**
     * Set in initWebView and read by the progress callback, which runs only after that setup.
     */
    private ProgressBar progressBar;

    private void initWebView(View view) {
        progressBar = (ProgressBar) view.findViewById(AppResources.id.activity_mine_kefu_progressbar);

        WebView webView = (WebView) view.findViewById(AppResources.id.activity_mine_kefu_webView);
        // JavaScript and DOM storage are turned on, while app cache, database and the HTTP cache
        // are turned off, so each visit fetches the page again.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // The URL is decoded once as UTF-8 before the bridge sees it. If decoding
                    // throws, the raw URL is kept.
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (Exception e) {
                }

                // The bridge gets the first chance at each URL, and anything it does not handle
                // loads in this same WebView. Returning true means the WebView never navigates on
                // its own.
                if (!urlInterceptor.handleUrl(view, url)) {
                    view.loadUrl(url);
                }

                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: at 40 the bar is made visible and set to 40; at 100 both the bar and
                // the loading indicator are hidden. showLoadingDelayed is called on every step
                // below 100.
                if (newProgress == 100) {
                    hideLoading();
                    progressBar.setVisibility(View.GONE);
                } else {
                    showLoadingDelayed();

                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        // The bridge is created before the first loadUrl, so shouldOverrideUrlLoading finds it
        // already set.
        urlInterceptor = new JsBridgeApi();

        // The skin type chooses between two base pages, and the chosen page goes through
        // AppConfig.buildUrl before loading.
        if (SkinManager.getCurSkinType().equals("daikuanyi")) {
            webView.loadUrl(AppConfig.buildUrl("http://www.loanapp.example:8081/jyqb.v1.2/html/service.html", true));
        } else {
            webView.loadUrl(AppConfig.buildUrl("http://www.loanapp.example:8081/jyqb/html/service.html", true));
        }

        qqTextView = (TextView) view.findViewById(AppResources.id.activity_mine_kefu_tv_qq);
        // Square-cornered (0 dp) gradient built from the skin's customer-service colors.
        // onSkinChangeEvent repeats the same call.
        qqTextView.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorMineKeFuLeft", -11029510), SkinManager.getColor("ColorMineKeFuRight", -12421660), AppUtils.dpToPx( 0)));
        qqTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    DialogBuilder dialog = new DialogBuilder(KeFuActivity.this);

                    dialog.setTitle("QQ在线客服");
                    dialog.setOpenText("打开QQ");
                    dialog.setContentTop("官方客服QQ：1234567890");
                    dialog.setContentBottom("QQ号已复制到剪贴板,是否立即打开QQ?");
                    dialog.setOnOpenClickListener(new DialogBuilder.DialogConfirmCallback() {
                        @Override
                        public void onOpenClick() {
                            // The account is copied only when the user taps open in the dialog,
                            // before the app check, so it is on the clipboard whichever branch
                            // follows.
                            AppUtils.copyToClipboard(KeFuActivity.this, "1234567890");

                            // If the chat app's package is installed, a VIEW intent with its chat
                            // URI opens the conversation; otherwise a toast is shown.
                            if (AppUtils.isAppInstalled((Context) KeFuActivity.this, "com.tencent.mobileqq")) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=1234567890&version=1")));
                            } else {
                                AppUtils.showToast(KeFuActivity.this, "本机未安装QQ应用");
                            }
                        }
                    });
                    dialog.showPopupWindow();
                }
            }
        });
        adviceButton = (Button) view.findViewById(AppResources.id.activity_mine_kefu_tv_advice);
        // Uses the same title gradient as other screens, but with 0 dp corners.
        adviceButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", -11029510), SkinManager.getColor("ColorTitleRight", -12421660), AppUtils.dpToPx(0)));
        adviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent();

                    intent.setClass(KeFuActivity.this, AdviceActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initErrorView(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // A retry happens only when the network state is above zero. Otherwise a toast
                    // is shown and the error view stays.
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(KeFuActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    @Subscribe
    @Override
    public void onSkinChangeEvent(StringHolder2 holder) {
        super.onSkinChangeEvent(holder);
        // The buttons exist only once a reply came while online.
        if (qqTextView == null) {
            return;
        }

        // Both buttons are assigned in the same initWebView call, so the check on qqTextView also
        // covers adviceButton.
        qqTextView.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorMineKeFuLeft", -11029510), SkinManager.getColor("ColorMineKeFuRight", -12421660), AppUtils.dpToPx( 0)));
        adviceButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", -11029510), SkinManager.getColor("ColorTitleRight", -12421660), AppUtils.dpToPx(0)));
    }
}
