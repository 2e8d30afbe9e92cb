/*
 * Runs the whole change-of-phone flow inside one container that holds one view at a time. It
 * starts on UserPhoneView with the masked stored number. Its change action swaps in step one,
 * whose verified token is kept when step two is swapped in. Step two's number and code then go to
 * bindPhone together with the old number and that token. A successful bind puts the number view
 * back with the new number, stores it in the "userinfo" preferences and posts a FlagHolder2(true)
 * event, and skin changes restyle all three views.
 */
package com.app.lib.component.mine.info;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.app.lib.framework.FlagHolder2;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class UserPhoneActivity extends BaseBlueActivity {
    private LinearLayout container;
    /**
     * Current bound number. It is read from preferences when the content view is built and
     * replaced after a successful bind, so a later bind sends the new one as the old number.
     */
    private String phone;
    /**
     * Token from step one's successful check, null until then.
     */
    private String verifyToken;

    private UserPhoneView phoneView;
    private PhoneStepOneView stepOneView;
    private PhoneStepTwoView stepTwoView;

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(UserPhoneActivity.this, AppResources.layout.activity_view_group, null);

        setTitleText("绑定手机号");

        phone = SpHelper.getInstance("userinfo").getString("phone");

        initView(view);
        return view;
    }

    @Override
    public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
        View errorView = View.inflate(UserPhoneActivity.this, AppResources.layout.view_error, null);

        initErrorView(errorView);
        return errorView;
    }

    private void initView(View view) {
        SmartRefreshLayout refreshLayout = getRefreshLayout();
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        container = (LinearLayout) view.findViewById(AppResources.id.activity_view_group);
        // Any children from the layout are removed, so only the step views appear in the
        // container.
        container.removeAllViews();

        // All three views are created up front and reused, so moving between steps keeps what was
        // typed in them.
        phoneView = new UserPhoneView(this);
        stepOneView = new PhoneStepOneView(this);
        stepTwoView = new PhoneStepTwoView(this);
        phoneView.setIcon(SkinManager.getImagePath("MineUserPhone", "iconUrlNor"));
        phoneView.updateBackground();

        phoneView.setOnChangeClickListener(new UserPhoneView.OnChangeClickListener() {
            @Override
            public void onChange() {
                // Each transition clears the container, sets the grey step background, adds the
                // next view and retitles the screen.
                container.removeAllViews();
                container.setBackgroundColor(Color.parseColor("#f4f4f4"));
                container.addView(stepOneView);

                setTitleText("更换手机号");
            }
        });

        stepOneView.applyButtonBackground();

        stepOneView.setOnNextClickListener(new PhoneStepOneView.OnNextClickListener() {
            @Override
            public void onNextClick(String token) {
                // Kept here for bindPhone; the step-one view holds no copy of it.
                verifyToken = token;
                container.removeAllViews();
                container.setBackgroundColor(Color.parseColor("#f4f4f4"));
                container.addView(stepTwoView);

                setTitleText("绑定新手机号");
            }
        });

        stepTwoView.applyButtonBackground();

        stepTwoView.setOnFinishClickListener(new PhoneStepTwoView.OnFinishClickListener() {
            @Override
            public void onFinishClick(final String newPhone, final String code) {
                // Repeats step two's own network check just before the request.
                if (AppConfig.networkState <= 0) {
                    AppUtils.showToast(UserPhoneActivity.this, "网络连接异常，请检查网络设置");
                    return;
                }

                // The parameter newPhone is the number typed in step two. The field
                // verifyToken is the token from step one, and it fills the
                // token argument.
                bindPhone(newPhone, verifyToken, code);
            }
        });

        if (!TextUtils.isEmpty(phone)) {
            // Same masking as step one: "12345678901" is shown as "123******01".
            phoneView.setPhoneNum(phone.substring(0, 3) + "******" + phone.substring(9));
        }
        else {
            phoneView.setPhoneNum("");
        }

        container.addView(phoneView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    private void initErrorView(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (AppConfig.networkState <= 0) {
                    AppUtils.showToast(UserPhoneActivity.this, "网络繁忙,请稍后重试");
                }
                else {
                    showCustomView();
                }
            }
        });
    }

    /**
     * 绑定手机号
     *
     * @param newPhone 新手机号
     * @param token    旧手机号验证通过后返回的内容
     * @param code     新手机号验证码
     */
    private void bindPhone(final String newPhone, String token, String code) {
        // Sends the old number from the field, the new number, the step-one token and the new
        // code, in that order.
        CustomerApi.modifyPhone(phone, newPhone, token, code).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(UserPhoneActivity.this, "网络繁忙,请稍后重试");
                Logger.error("UserPhoneActivity", "onError: " + e.getMessage());
            }

            @Override
            public void onNext(Response<String> response) {
                handleResponse(response);
            }

            public void handleResponse(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.debug("UserPhoneActivity", "json: " + json.toString());

                    // On "ok" the container goes back to the number view, which now shows newPhone
                    // in full rather than masked. The field and preferences are updated so the
                    // next change starts from the new number. Any other errmsg is shown, and the
                    // user stays on step two.
                    if (json.getString("errmsg").equals("ok")) {
                        AppUtils.showToast(UserPhoneActivity.this, "恭喜您，绑定新手机号成功！");
                        container.removeAllViews();
                        phoneView.setPhoneNum(newPhone);
                        container.addView(phoneView);

                        //保存手机号码
                        SpHelper.getInstance("userinfo").put("phone", newPhone);
                        phone = newPhone;

                        org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder2(true));
                    }
                    else {
                        AppUtils.showToast(UserPhoneActivity.this, json.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    @Subscribe
    public void onSkinChangeEvent(StringHolder2 event) {
        super.onSkinChangeEvent(event);

        if (phoneView != null) {
            phoneView.updateBackground();
            phoneView.setIcon(SkinManager.getImagePath("MineUserPhone", "iconUrlNor"));
        }
        if (stepOneView != null) {
            stepOneView.applyButtonBackground();
        }
        if (stepTwoView != null) {
            stepTwoView.applyButtonBackground();
        }
    }

}
