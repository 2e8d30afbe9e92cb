/*
 * Resets a forgotten password in two steps shown one at a time in a single container. The step-one
 * view verifies phone and code and hands them back. The activity keeps them and swaps in the
 * step-two view. That view's submit sends phone, code and the new password to
 * CustomerApi.forgetPassword. The screen closes on an "ok" answer. Skin changes refresh both step
 * views through EventBus.
 */
package com.bb.lib.component.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.bb.lib.AppResources;
import com.bb.lib.base.BaseActivity;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class ForgetPwdActivity extends BaseActivity {

    private LinearLayout container;
    private ForgetPwdStepOneView verifyView;
    private ForgetPwdStepTwoView passwordView;
    /**
     * Both fields stay null until step one reports success. resetPassword sends whatever is stored
     * here.
     */
    private String phone;
    private String code;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(AppResources.layout.activity_view_group, container, false);
        setTitleText("忘记密码");
        initViews(contentView);

        return contentView;
    }

    private void initViews(View view) {
        container = (LinearLayout) view.findViewById(AppResources.id.activity_view_group);
        // The container is cleared first so that only the step-one view is showing.
        container.removeAllViews();
        verifyView = new ForgetPwdStepOneView(ForgetPwdActivity.this);
        passwordView = new ForgetPwdStepTwoView(ForgetPwdActivity.this);
        passwordView.setFinishText("完成");
        verifyView.refreshTheme();
        // The callback's parameters shadow the fields, so the fields are set through
        // ForgetPwdActivity.this. Swapping views here is the only route to the password step.
        verifyView.setOnNextClickListener(new ForgetPwdStepOneView.VerifyListener() {
            @Override
            public void onVerified(String phone, String code) {
                ForgetPwdActivity.this.code = code;
                ForgetPwdActivity.this.phone = phone;
                container.removeAllViews();
                container.addView(passwordView);
            }
        });
        passwordView.refreshTheme();
        passwordView.setOnNextClickListener(new ForgetPwdStepTwoView.SubmitListener() {
            @Override
            public void onSubmit(String pwd) {
                resetPassword(pwd);
            }
        });
        container.addView(verifyView);
        // Tapping the background hides the soft keyboard for that window.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) ForgetPwdActivity.this.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    /**
     * No loading dialog is shown. The user sees only a toast: success, the server's errmsg, or
     * "network busy" on a transport error.
     */
    private void resetPassword(String pwd) {
        CustomerApi.forgetPassword(phone, code, pwd).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                parseResponse((Response) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(ForgetPwdActivity.this, "网络繁忙,请稍后重试");
                Logger.error("ForgetPwdActivity", "onError: " + e.getMessage());
            }

            public void parseResponse(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.debug("ForgetPwdActivity", "json: " + json.toString());
                    if (json.getString("errmsg").equals("ok")) {
                        AppUtils.showToast(ForgetPwdActivity.this, "修改成功");
                        // The activity closes only on an "ok" answer. Any other answer leaves the
                        // password step open for another try.
                        finish();
                    } else {
                        AppUtils.showToast(ForgetPwdActivity.this, json.getString("errmsg"));
                    }
                } catch (JSONException e1) {
                    // A body that cannot be parsed is only printed, and the user sees nothing.
                    e1.printStackTrace();
                }
            }
        });
    }

    @Subscribe
    public void onSkinChangeEvent(StringHolder2 bean) {
        // The null checks cover an event that arrives before initViews has created the views.
        if (verifyView != null) {
            verifyView.refreshTheme();
        }
        if (passwordView != null) {
            passwordView.refreshTheme();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen comes back into view. The isRegistered check stops a
        // second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration lasts from the first onStart until destroy, so skin events also arrive
        // while the screen is in the background.
        EventBus.getDefault().unregister(this);
    }
}
