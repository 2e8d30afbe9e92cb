/*
 * Runs the phone-number login screen: one button requests an SMS code, another logs in with phone
 * and code, and a link opens the user agreement page. A code request locks its button for a
 * 120-second countdown driven by a Timer. A successful login stores the token, then fetches the
 * user profile and registers the push device in parallel. The loading dialog and the screen close
 * when both answers are in. Skin-change events reapply the themed colors set in initViews.
 */
package com.bb.lib.component.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.app.lib.framework.FlagHolder;
import com.app.lib.framework.FlagHolder2;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.api.sys.SysApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.lzy.okgo.model.Response;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class FastLoginActivity extends BaseBlueActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView codeButton;
    private TextView profileButton;
    private Button nextButton;
    private Timer countdownTimer;
    /**
     * Seconds left on the code-button lock. It is reset to 120 when the countdown reaches zero or
     * the screen is destroyed, so each new request starts from the full value.
     */
    private int countdown = 120;

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        View contentView = View.inflate(FastLoginActivity.this, AppResources.layout.activity_login_fast, null);
        setTitleText("手机号快捷登录");
        initViews(contentView);

        return contentView;
    }

    @Override
    public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
        // Default view is the error layout. Its reload button switches to the custom view only
        // when AppConfig.networkState is positive.
        View contentView = View.inflate(FastLoginActivity.this, AppResources.layout.view_error, null);
        initErrorView(contentView);

        return contentView;
    }

    /**
     * The code button, next button and agreement link all report to this activity's onClick, which
     * tells them apart by view id. Themed colors come from SkinManager, with the given hex values
     * as fallbacks.
     */
    private void initViews(View view) {
        TextView messageText = (TextView) view.findViewById(AppResources.id.activity_login_fast_tv_next);
        messageText.setText("点击\"下一步\"视为您已同意");
        phoneInput = (EditText) view.findViewById(AppResources.id.activity_login_fast_et_phone);
        codeInput = (EditText) view.findViewById(AppResources.id.activity_login_fast_et_code);
        codeButton = (TextView) view.findViewById(AppResources.id.activity_login_fast_tv_code);
        codeButton.setTextColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        codeButton.setOnClickListener(this);
        nextButton = (Button) view.findViewById(AppResources.id.activity_login_fast_bt_next);
        // Gradient from the left title color to the right title color, with 4dp corners.
        // onSkinChangeEvent rebuilds it the same way.
        nextButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA),
                SkinManager.getColor("ColorTitleRight", 0xFF4275E4), AppUtils.dpToPx(4)));
        nextButton.setOnClickListener(this);
        profileButton = (TextView) view.findViewById(AppResources.id.activity_login_fast_tv_profile);
        profileButton.setTextColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        profileButton.setOnClickListener(this);
    }

    private void initErrorView(View view) {
        View reloadButton = view.findViewById(AppResources.id.view_error_bt);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored whenever AppUtils.isFastClick returns true.
                if (!AppUtils.isFastClick()) {
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(FastLoginActivity.this, "网络繁忙,请稍后重试");
                    } else {
                        FastLoginActivity.this.showCustomView();
                    }
                }
            }
        });
    }

    // Locks the code button and counts down once per second until it can be used again.
    private void startCountdown() {
        // The button stays unclickable until the tick that brings countdown to 0 turns it back on.
        codeButton.setClickable(false);
        countdownTimer = new Timer();
        // Delay 0 and period 1000: the first tick runs at once and shows 119, and tick n shows 119
        // - n. The label reaches 0 at about 119 seconds, which ends the countdown.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The decrement runs on the Timer's own thread. The label changes are posted to
                // the button so they run on the UI thread.
                countdown--;
                codeButton.post(new Runnable() {
                    @Override
                    public void run() {
                        codeButton.setText("重新获取(" + countdown + ")");
                        codeButton.setTextColor(FastLoginActivity.this.getResources().getColor(AppResources.color.hui));
                        // At zero the timer is cancelled, the label and blue color are restored,
                        // and countdown goes back to 120 for the next request.
                        if (countdown == 0) {
                            countdownTimer.cancel();
                            codeButton.setText("获取验证码");
                            codeButton.setTextColor(FastLoginActivity.this.getResources().getColor(AppResources.color.blue));
                            codeButton.setClickable(true);
                            countdown = 120;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every accepted click, including a tap on the agreement link,
        // which uses neither.
        if (!AppUtils.isFastClick()) {
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (v.getId() == AppResources.id.activity_login_fast_tv_code) {
                if (TextUtils.isEmpty(phone)) {
                    AppUtils.showToast(FastLoginActivity.this, "请输入手机号");
                } else if (!AppUtils.isPhoneNumber(phone)) {
                    AppUtils.showToast(FastLoginActivity.this, "手机号格式错误，请重新输入");
                } else if (AppConfig.networkState <= 0) {
                    AppUtils.showToast(FastLoginActivity.this, "网络连接异常，请检查网络设置");
                } else {
                    // The countdown starts before the request is sent. The button stays locked for
                    // the full countdown whether or not the send succeeds.
                    startCountdown();
                    sendSmsCode(phone);
                }
            } else if (v.getId() == AppResources.id.activity_login_fast_bt_next) {
                if (TextUtils.isEmpty(phone)) {
                    AppUtils.showToast(FastLoginActivity.this, "请输入手机号");
                } else if (!AppUtils.isPhoneNumber(phone)) {
                    AppUtils.showToast(FastLoginActivity.this, "手机号格式错误，请重新输入");
                } else if (TextUtils.isEmpty(code)) {
                    AppUtils.showToast(FastLoginActivity.this, "请输入验证码");
                } else if (AppConfig.networkState <= 0) {
                    AppUtils.showToast(FastLoginActivity.this, "网络连接异常，请检查网络设置");
                } else {
                    // The loading dialog stays up until one of the dismissLoading paths runs. A
                    // JSONException in the login response dismisses it too.
                    showLoadingMessage(FastLoginActivity.this, "登录中...");
                    login(phone, code);
                }
            } else if (v.getId() == AppResources.id.activity_login_fast_tv_profile) {
                // Opens the agreement page in HtmlDetailActivity with sharing and its button
                // turned off. The URL depends on the current skin type.
                Intent intent = new Intent();
                intent.putExtra("show_share", false);
                intent.putExtra("show_button", false);
                intent.putExtra("title", "示例应用用户协议");
                if (SkinManager.getCurSkinType().equals("daikuanyi")) {
                    intent.putExtra("url", "http://www.app-docs.example:8081/jyqb.v1.2/document/useragreement.html");
                } else {
                    intent.putExtra("url", "http://www.app-docs.example:8081/jyqb/document/useragreement.html");
                }
                intent.setClass(FastLoginActivity.this, HtmlDetailActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Sends an SMS code for the phone number. Results are handled on the main thread. Success is
     * silent: a toast appears only when errmsg is not "ok", or "network busy" on a transport
     * error.
     */
    private void sendSmsCode(String phone) {
        CustomerApi.sendCaptcha(phone).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                parseResponse((Response) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(FastLoginActivity.this, "网络繁忙,请稍后重试");
                Logger.error("FastLoginActivity", "onError: " + e.getMessage());
            }

            public void parseResponse(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.debug("FastLoginActivity", "json: " + json.toString());
                    if (!json.getString("errmsg").equals("ok")) {
                        AppUtils.showToast(FastLoginActivity.this, json.getString("errmsg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in with phone and code. The third argument passed to CustomerApi.login is always null
     * here. Handling runs on the main thread.
     */
    private void login(String phone, String code) {
        CustomerApi.login(phone, code, null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                parseResponse((Response) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                AppUtils.showToast(FastLoginActivity.this, "网络繁忙,请稍后重试");
                Logger.error("FastLoginActivity", "onError: " + e.getMessage());
            }

            public void parseResponse(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    // The response carries the session token, so only the status is logged.
                    Logger.debug("FastLoginActivity", "errmsg: " + json.optString("errmsg"));
                    // On "ok", content.token is required. Any JSONException from here on lands in
                    // the catch block and closes the dialog.
                    if (json.getString("errmsg").equals("ok")) {
                        JSONObject content = json.getJSONObject("content");
                        // The login flag and token are written to the "login" preferences before
                        // the profile and device observables are created.
                        SpHelper.getInstance("login").put("isLogin", "yes");
                        SpHelper.getInstance("login").put("token", content.getString("token"));
                        // FlagHolder2(true) is posted here and again once the profile loads.
                        EventBus.getDefault().post(new FlagHolder2(true));
                        Observable<Response<String>> user = CustomerApi.getAuthUser();
                        // The device is registered with the id stored under "id" in the "jpush"
                        // preferences.
                        Observable<Response<String>> device =
                                SysApi.registerDevice(SpHelper.getInstance("jpush").getString("id"));
                        combineLoginResults(user, device);
                    } else {
                        dismissLoading();
                        AppUtils.showToast(FastLoginActivity.this, json.getString("errmsg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    dismissLoading();
                }
            }
        });
    }

    /**
     * zip waits for one response from each observable and pairs them. If either observable fails,
     * onError runs instead and the dialog closes with a toast.
     */
    private void combineLoginResults(Observable<Response<String>> user, Observable<Response<String>> device) {
        Observable.zip(user, device, new Func2<Response<String>, Response<String>, Boolean>() {
            @Override
            public Boolean call(Response<String> userResponse, Response<String> deviceResponse) {
                // Returns true only when the profile answer is "ok" and all six profile fields
                // parse. The device answer never changes the result.
                boolean result = false;
                try {
                    JSONObject json1 = new JSONObject(userResponse.body());
                    JSONObject json2 = new JSONObject(deviceResponse.body());
                    Logger.debug("FastLoginActivity", "json1: " + json1.toString());
                    Logger.debug("FastLoginActivity", "json2: " + json2.toString());
                    if (json1.getString("errmsg").equals("ok")) {
                        JSONObject content = json1.getJSONObject("content");
                        // The fields are written one at a time. A missing key throws partway
                        // through, so the keys before it stay saved while result stays false.
                        SpHelper.getInstance("userinfo").put("avatarUrl", content.getString("avatarUrl"));
                        SpHelper.getInstance("userinfo").put("nickName", content.getString("nickName"));
                        SpHelper.getInstance("userinfo").put("realName", content.getString("realName"));
                        SpHelper.getInstance("userinfo").put("phone", content.getString("phone"));
                        // The "pwd" key holds the unsetPassword flag and the "auth" key holds
                        // realNameAuth, both as booleans.
                        SpHelper.getInstance("userinfo").put("pwd", content.getBoolean("unsetPassword"));
                        SpHelper.getInstance("userinfo").put("auth", content.getBoolean("realNameAuth"));
                        EventBus.getDefault().post(new FlagHolder2(true));
                        EventBus.getDefault().post(new FlagHolder(content.getBoolean("realNameAuth")));
                        result = true;
                    } else {
                        result = false;
                        dismissLoading();
                        AppUtils.showToast(FastLoginActivity.this, json1.getString("errmsg"));
                    }
                    // A failed device registration only shows its errmsg. Login still counts as
                    // successful if the profile loaded.
                    if (json2.getString("errmsg").equals("ok")) {
                        Logger.debug("FastLoginActivity", "注册推送设备成功");
                    } else {
                        AppUtils.showToast(FastLoginActivity.this, json2.getString("errmsg"));
                    }
                } catch (JSONException e1) {
                    // Case: profile fields all saved, then the device body has no errmsg. result
                    // is already true, so the screen still closes.
                    e1.printStackTrace();
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleLoginFinished((Boolean) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                AppUtils.showToast(FastLoginActivity.this, "网络繁忙,请稍后重试");
                Logger.error("FastLoginActivity", "onError: " + e.getMessage());
            }

            // Runs on both true and false. A failed profile load only dismisses the dialog; the
            // screen stays open.
            public void handleLoginFinished(Boolean success) {
                dismissLoading();
                if (!success) {
                    return;
                }
                AppUtils.showToast(FastLoginActivity.this, "登录成功");
                finish();
            }
        });
    }

    /**
     * Re-applies the same themed colors and gradient that initViews sets, after the base class
     * handles the event.
     */
    @Subscribe
    @Override
    public void onSkinChangeEvent(StringHolder2 bean) {
        super.onSkinChangeEvent(bean);
        codeButton.setTextColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        profileButton.setTextColor(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        nextButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft", 0xFF57B3FA),
                SkinManager.getColor("ColorTitleRight", 0xFF4275E4), AppUtils.dpToPx(4)));
    }


    /**
     * countdownTimer is non-null once any countdown has started, even if it has already finished.
     * Cancelling again is harmless. The button is then reset just as at the end of a countdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            codeButton.setText("获取验证码");
            codeButton.setTextColor(this.getResources().getColor(AppResources.color.blue));
            codeButton.setClickable(true);
            countdown = 120;
        }
    }
}
