/*
 * Collects a real name and an ID-card number, checks them locally, and submits them to the
 * real-name API. A reply with errmsg "ok" and content "true" stores "auth" = true in the
 * "userinfo" preferences and posts FlagHolder(true) for other screens. It then sets a result when
 * no "url" extra was given, and closes. The submit button's gradient is built from skin colours in
 * initViews and rebuilt on every skin-change event.
 */
package com.bb.lib.component.mine.identify;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.realname.RealNameApi;
import com.bb.lib.base.BaseBlueActivity;
import com.app.lib.framework.FlagHolder;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class IdentifyActivity extends BaseBlueActivity implements View.OnClickListener {

    private EditText nameInput;
    private EditText cardInput;
    private Button submitButton;
    /**
     * Comes from the "url" extra. It is only read to decide whether a result is set before
     * finishing.
     */
    private String redirectUrl;

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, AppResources.layout.activity_identify, null);
        setTitleText("实名认证");

        // 获取跳转地址
        redirectUrl = getIntent().getStringExtra("url");
        initViews(view);

        return view;
    }

    @Override
    public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
        View errorView = View.inflate(this, AppResources.layout.view_error, null);
        setupErrorRetry(errorView);

        return errorView;
    }

    private void initViews(View view) {
        // Both pull gestures of the base layout are disabled; this form has nothing to reload.
        SmartRefreshLayout refreshLayout = getRefreshLayout();
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        nameInput = (EditText) view.findViewById(AppResources.id.activity_identify_et_name);
        cardInput = (EditText) view.findViewById(AppResources.id.activity_identify_et_card);
        submitButton = (Button) view.findViewById(AppResources.id.activity_identify_bt_identify);
        // The gradient runs between the skin's left and right title colours, with fixed fallbacks
        // when a key is missing, plus a 4dp value converted to pixels. onSkinChangeEvent repeats
        // the same call.
        Drawable bg = AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA), SkinManager.getColor("ColorTitleRight", 0xFF4275E4), AppUtils.dpToPx(4));
        submitButton.setBackground(bg);
        submitButton.setOnClickListener(this);

        // A tap on the blank root hides the soft keyboard, using the tapped view's window token.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    private void setupErrorRetry(View errorView) {
        errorView.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // A networkState of zero or below counts as offline, so retrying only shows a
                    // toast until it becomes positive.
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(IdentifyActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        showCustomView();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both inputs are trimmed first, so input made only of spaces counts as empty. The checks
        // run in order and stop at the first failure: an empty name with a valid card, for
        // example, shows only the name message.
        if (!AppUtils.isFastClick()) {
            String realName = nameInput.getText().toString().trim();
            String cardID = cardInput.getText().toString().trim();
            if (view.getId() == AppResources.id.activity_identify_bt_identify) {
                if (TextUtils.isEmpty(realName)) {
                    AppUtils.showToast(this, "请输入您的姓名");
                } else if (TextUtils.isEmpty(cardID)) {
                    AppUtils.showToast(this, "请输入您的身份证号");
                } else if (!AppUtils.isValidName(realName)) {
                    AppUtils.showToast(IdentifyActivity.this, "姓名格式错误");
                } else if (!AppUtils.isValidIdCard(cardID)) {
                    AppUtils.showToast(IdentifyActivity.this, "身份证格式错误");
                } else {
                    // The network state is checked last, after all local validation has passed.
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(IdentifyActivity.this, "网络连接异常，请检查网络设置");
                    } else {
                        submitIdentify(realName, cardID);
                    }
                }
            }
        }
    }

    private void submitIdentify(final String realName, final String cardID) {
        // Callbacks are moved to the main thread because they show toasts and may call finish. A
        // stream error only shows the busy toast and leaves the form open.
        RealNameApi.authRealName(realName, cardID).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(IdentifyActivity.this, "网络繁忙,请稍后重试");
                Logger.debug("IdentifyActivity", "onError: " + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                // Assumes authRealName emits Response<String>; any other type fails this cast.
                handleResponse((Response<String>) o);
            }

            public void handleResponse(Response<String> response) {
                try {
                    // The body must be a JSON object with "errmsg"; only "ok" counts as a
                    // processed request. A missing key or malformed body throws JSONException,
                    // which is printed and answered with the busy message.
                    JSONObject json = new JSONObject(response.body());
                    Logger.info("IdentifyActivity", "json: " + json.toString());
                    String errmsg = json.getString("errmsg");
                    if (errmsg.equals("ok")) {
                        // content is compared as the string "true". Any other value shows the
                        // wrong-information toast and keeps the form open for another try.
                        String content = json.getString("content");
                        // 判断实名认证结果
                        if (content.equals("true")) {
                            AppUtils.showToast(IdentifyActivity.this, "恭喜您，认证成功！");
                            // 修改本地认证状态
                            SpHelper.getInstance("userinfo").put("auth", true);
                            // 通知其他界面刷新认证状态
                            EventBus.getDefault().post(new FlagHolder(true));
                            // 判断跳转地址是否为空
                            if (TextUtils.isEmpty(redirectUrl)) {
                                // Without a redirect URL, the caller receives code 1, which equals
                                // RESULT_FIRST_USER, with "auth" set to true. With one, the screen
                                // finishes without setting a result.
                                Intent intent = new Intent();
                                intent.putExtra("auth", true);
                                setResult(1, intent);
                            }
                            finish();
                        } else {
                            AppUtils.showToast(IdentifyActivity.this, "实名认证有误，请输入正确的信息");
                        }
                    } else {
                        // A non-"ok" errmsg from the server is shown to the user as is.
                        AppUtils.showToast(IdentifyActivity.this, json.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(IdentifyActivity.this, "网络繁忙,请稍后重试");
                }
            }
        });
    }

    @Override
    @Subscribe
    public void onSkinChangeEvent(StringHolder2 holder) {
        // The base skin handling runs first; then the button gradient is rebuilt from the new skin
        // colours, which initViews alone would not do.
        super.onSkinChangeEvent(holder);
        Drawable bg = AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA), SkinManager.getColor("ColorTitleRight", 0xFF4275E4), AppUtils.dpToPx(4));
        submitButton.setBackground(bg);
    }
}
