/*
 * Lets the user set a login password in two fields, with an eye icon that toggles both between
 * masked and visible text. The finish button validates the trimmed input locally and only then
 * sends it through CustomerApi.modifyPassword. A reply whose errmsg is "ok" sets the stored "pwd"
 * flag to false and closes the screen; other replies show their errmsg and keep the form. An error
 * layout's retry button returns to the form when the network state is positive.
 */
package com.bb.lib.component.mine.setting;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SetPwdActivity extends BaseBlueActivity {
    private ImageView eyeIcon;
    /**
     * Starts false, so the fields begin masked; the eye icon toggles it.
     */
    private boolean passwordVisible = false;
    private EditText pwdEdit;
    private EditText pwdAgainEdit;
    @Override
    public View createCustomView(ViewGroup rootView, LayoutInflater inflater) {
        View view = View.inflate(this, AppResources.layout.view_set_pwd, null);
        setTitleText("设置登录密码");
        initViews(view);
        return view;
    }

    @Override
    public View createDefaultView(ViewGroup rootView, LayoutInflater inflater) {
        View view = View.inflate(this, AppResources.layout.view_error, null);
        initErrorView(view);
        return view;
    }

    private void initViews(View view) {
        SmartRefreshLayout refreshLayout = getRefreshLayout();
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        eyeIcon = (ImageView) view.findViewById(AppResources.id.view_forget_pwd_step_two_iv_eye);
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips visibility and rewrites the input type of both fields together,
                // so they always share the same mode.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    eyeIcon.setImageResource(AppResources.mipmap.icon_zhenyan);
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    eyeIcon.setImageResource(AppResources.mipmap.icon_biyan);
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // The cursor is put back at the end of each field's text after the input type
                // change.
                pwdEdit.setSelection(pwdEdit.getText().length());
                pwdAgainEdit.setSelection(pwdAgainEdit.getText().length());
            }
        });
        // Assigned after the eye listener is set; this works because that listener only reads the
        // fields when tapped.
        pwdEdit = (EditText) view.findViewById(AppResources.id.view_forget_pwd_step_two_et_pwd);
        pwdAgainEdit = (EditText) view.findViewById(AppResources.id.view_forget_pwd_step_two_et_pwd_again);

        view.findViewById(AppResources.id.view_forget_pwd_step_two_bt_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) return;
                // Input is trimmed, so a value of only spaces counts as empty.
                String pwd = pwdEdit.getText().toString().trim();
                String pwdAgain = pwdAgainEdit.getText().toString().trim();
                // Checks run in order and the first failure shows its toast: empty, format or too
                // short, empty repeat, mismatch. Example: "abc12" has length 5, so it fails the
                // length test and gets the format toast whatever isLetterDigit returns.
                if (TextUtils.isEmpty(pwd)) {
                    AppUtils.showToast(SetPwdActivity.this, "请先输入密码");
                } else if (!AppUtils.isLetterDigit(pwd) || pwd.length() < 6) {
                    AppUtils.showToast(SetPwdActivity.this, "密码应为6-12位字符，字母数字组合");
                } else if (TextUtils.isEmpty(pwdAgain)) {
                    AppUtils.showToast(SetPwdActivity.this, "请重复输入密码");
                } else if (!pwd.equals(pwdAgain)) {
                    AppUtils.showToast(SetPwdActivity.this, "您两次输入的密码不一致");
                } else {
                    submitPassword(pwd);
                }
            }
        });

        // Applies the initial state; since passwordVisible is false on creation, the masked branch
        // runs.
        if (passwordVisible) {
            eyeIcon.setImageResource(AppResources.mipmap.icon_zhenyan);
            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdAgainEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            eyeIcon.setImageResource(AppResources.mipmap.icon_biyan);
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    private void initErrorView(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Retry rebuilds the form through showCustomView only when the network state is
                // above zero.
                if (AppConfig.networkState <= 0) {
                    AppUtils.showToast(SetPwdActivity.this, "网络繁忙,请稍后重试");
                } else {
                    showCustomView();
                }
            }
        });
    }

    /**
     * Sends the new password, and replies are handled on the main thread.
     */
    private void submitPassword(String password) {
        CustomerApi
                .modifyPassword(password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<String>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed request the screen stays open so the user can try again.
                        AppUtils.showToast(SetPwdActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("SetPwdActivity", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("SetPwdActivity", "json: " + json.toString());
                            if (json.getString("errmsg").equals("ok")) {
                                AppUtils.showToast(SetPwdActivity.this, "设置成功");
                                // On success the userinfo "pwd" flag is stored as false and the
                                // screen closes.
                                SpHelper.getInstance("userinfo").put("pwd", false);
                                finish();
                            } else {
                                AppUtils.showToast(SetPwdActivity.this, json.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
