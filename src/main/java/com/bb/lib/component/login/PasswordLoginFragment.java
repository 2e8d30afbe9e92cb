/*
 * Drives phone-and-password sign-in. It inflates the shared login layout, hides the code-entry
 * group and shows the password row and the forgot-password link, then validates input when login
 * is clicked. A valid submit shows the loading dialog and calls CustomerApi.login. An "ok" reply
 * stores the login flag and token, then finishLogin zips the authorised-user request with
 * push-device registration. The fragment toasts success and finishes its activity only when the
 * user info comes back "ok". Every other outcome dismisses the dialog. The fragment is registered
 * on EventBus from onStart until onDestroyView, so skin changes can recolor the login button.
 */
package com.bb.lib.component.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.AppConfig;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.api.sys.SysApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.app.lib.framework.FlagHolder;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.FlagHolder2;
import com.app.lib.framework.StringHolder2;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.Observable;
import rx.Subscriber;
import ui.widget.loading.LoadingDialog;

public class PasswordLoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Wraps the code-entry views of the shared layout; this screen keeps it hidden.
     */
    private RelativeLayout groupLayout;
    private LinearLayout pwdLayout;
    private TextView forgetText;
    private EditText phoneInput;
    private EditText pwdInput;
    private Button loginButton;

    /**
     * Built in onViewCreated and shown just before login; every failure path and the final zipped
     * result dismiss it.
     */
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container plays no part in the root's layout params;
        // the verify-code screen inflates this same layout.
        return inflater.inflate(AppResources.layout.fragment_yanzhengma,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        groupLayout = (RelativeLayout) view.findViewById(AppResources.id.fragment_yanzhengma_rl_group);
        pwdLayout = (LinearLayout) view.findViewById(AppResources.id.fragment_mima_ll_pwd);
        forgetText = (TextView) view.findViewById(AppResources.id.fragment_mima_tv_forget);
        phoneInput = (EditText) view.findViewById(AppResources.id.fragment_yanzhengma_et_phone);
        pwdInput = (EditText) view.findViewById(AppResources.id.fragment_mima_et_pwd);
        loginButton = (Button) view.findViewById(AppResources.id.fragment_yanzhengma_bt_login);

        loginButton.setOnClickListener(this);
        // Two skin colors, each with a fallback if the skin lacks it, form a gradient with a 4dp
        // corner radius; onSkinChangeEvent rebuilds the same drawable.
        loginButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft",0xFF57B3FA),
                SkinManager.getColor("ColorTitleRight",0xFF4275E4),AppUtils.dpToPx(4)));

        // Must run after the findViewById calls above, because it dereferences groupLayout,
        // pwdLayout and forgetText.
        showPasswordLayout();
        loadingDialog = new LoadingDialog.Builder(getContext())
                .setSize(100)
                .setLabelColor(Color.WHITE)
                .setCornerRadius(4)
                .setLabel("登录中...")
                .setLabelSize(AppUtils.dpToPx(14))
                .setPadding(10)
                .setBackgroundColor(Color.DKGRAY)
                .create();
    }

    private void showPasswordLayout() {
        groupLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.VISIBLE);
        forgetText.setVisibility(View.VISIBLE);
        // The forgot-password link only gets its click listener here, together with being made
        // visible.
        forgetText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click is dropped entirely whenever AppUtils.isFastClick returns true.
        if (AppUtils.isFastClick()) {
            return;
        }

        // Both fields are read and trimmed on every click, so input made only of spaces counts as
        // empty.
        final String phoneNum = phoneInput.getText().toString().trim();
        final String password = pwdInput.getText().toString().trim();

        // The checks run in order (empty phone, phone format, empty password, networkState <= 0),
        // and only the first failing one shows its toast. For example, a phone that passes
        // isPhoneNumber with a blank password gets only the password prompt.
        if (v.getId() == AppResources.id.fragment_yanzhengma_bt_login) {
            if (TextUtils.isEmpty(phoneNum)) {
                AppUtils.showToast(getContext(), "请输入手机号");
            } else if (!AppUtils.isPhoneNumber(phoneNum)) {
                AppUtils.showToast(getContext(), "手机号格式错误，请重新输入");
            } else if(TextUtils.isEmpty(password)){
                AppUtils.showToast(getContext(), "请输入密码");
            } else if (AppConfig.networkState <= 0) {
                AppUtils.showToast(getContext(), "网络连接异常，请检查网络设置");
            }else {
                // The dialog is shown before the request, so it stays up across both the login
                // call and the follow-up zip.
                loadingDialog.show();
                loginWithPassword(phoneNum,password);
            }
        } else if (v.getId() == AppResources.id.fragment_mima_tv_forget) {
            Intent intent = new Intent();
            intent.setClass(getContext(),ForgetPwdActivity.class);
            startActivity(intent);
        }
    }

    private void loginWithPassword(String phoneNum,String password){
        // The code argument is null and the password is the third argument; the verify-code screen
        // passes the reverse.
        CustomerApi.login(phoneNum,null,password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        AppUtils.showToast(getContext(),"网络繁忙,请稍后重试");
                        Logger.error("ZhangHuFragment", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(final Response<String> response) {
                        try {
                            // A body that is not JSON throws JSONException here, which the catch
                            // below handles.
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("ZhangHuFragment", "errmsg: " + json.optString("errmsg"));
                            // getString throws if errmsg is missing, so control goes to the catch;
                            // optString above only feeds the log line.
                            if(json.getString("errmsg").equals("ok")){
                                //登录成功
                                JSONObject content = json.getJSONObject("content");
                                // The login flag and token are written before the two follow-up
                                // observables are created.
                                SpHelper.getInstance("login").put("isLogin","yes");
                                SpHelper.getInstance("login").put("token",content.getString("token"));

                                Observable<Response<String>> user = CustomerApi.getAuthUser();
                                // The device id comes from the "jpush" store.
                                Observable<Response<String>> device = SysApi.registerDevice(SpHelper.getInstance("jpush").getString("id"));

                                finishLogin(user,device);
                            }else{
                                if(loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                // On a non-ok reply the server's own errmsg text becomes the
                                // toast.
                                AppUtils.showToast(getContext(),json.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply only dismisses the dialog; no toast is shown.
                            e.printStackTrace();
                            if(loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }

                });
    }

    // combines the user info request with the push device registration
    private void finishLogin(Observable<Response<String>> user,Observable<Response<String>> device){
        // zip waits for one item from each source and calls call once with the pair; an error from
        // either source goes to onError instead.
        Observable.zip(user, device, new Func2<Response<String>,Response<String>,Boolean>() {
                    @Override
                    public Boolean call(Response<String> userResponse, Response<String> deviceResponse) {
                        // flag becomes true once the user keys are stored. A JSONException thrown
                        // later, while reading the device reply, leaves it true; one thrown
                        // earlier leaves it false.
                        boolean flag = false;
                        try {
                            JSONObject json = new JSONObject(userResponse.body());
                            JSONObject json2 = new JSONObject(deviceResponse.body());
                            Logger.debug("ZhangHuFragment", "json1: " + json.toString());
                            Logger.debug("ZhangHuFragment", "json2: " + json2.toString());

                            if(json.getString("errmsg").equals("ok")){
                                //获取授权用户信息
                                JSONObject content = json.getJSONObject("content");
                                SpHelper.getInstance("userinfo").put("avatarUrl",content.getString("avatarUrl"));
                                SpHelper.getInstance("userinfo").put("nickName",content.getString("nickName"));
                                SpHelper.getInstance("userinfo").put("realName",content.getString("realName"));
                                SpHelper.getInstance("userinfo").put("phone",content.getString("phone"));
                                // This screen always stores false for pwd; the verify-code screen
                                // stores the server's unsetPassword value instead.
                                SpHelper.getInstance("userinfo").put("pwd",false);
                                SpHelper.getInstance("userinfo").put("auth",content.getBoolean("realNameAuth"));

                                // Both events are posted only after all user-info keys have been
                                // written.
                                EventBus.getDefault().post(new FlagHolder2(true));
                                EventBus.getDefault().post(new FlagHolder(content.getBoolean("realNameAuth")));
                                flag = true;
                            }else{
                                if(loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                AppUtils.showToast(getContext(),json.getString("errmsg"));
                                flag = false;
                            }

                            // The device-registration result only logs or shows a toast; it never
                            // changes flag.
                            if(json2.getString("errmsg").equals("ok")){
                                //注册推送设备号
                                Logger.debug("ZhangHuFragment", "注册推送设备成功");
                            }else{
                                AppUtils.showToast(getContext(),json2.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return flag;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        AppUtils.showToast(getContext(),"网络繁忙,请稍后重试");
                        Logger.error("ZhangHuFragment", "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The dialog is dismissed for both true and false results, before the
                        // branch.
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (!aBoolean) {
                            return; // the user info did not load: no success to show
                        }
                        AppUtils.showToast(getContext(),"登录成功");
                        // Success closes the hosting activity.
                        getActivity().finish();
                    }
                });
    }

    @Subscribe
    public void onSkinChangeEvent(StringHolder2 event){
        // Repeats the gradient from onViewCreated using the current skin colors.
        loginButton.setBackground(AppUtils.createGradientDrawable(SkinManager.getColor("ColorTitleLeft",0xFF57B3FA),
                SkinManager.getColor("ColorTitleRight",0xFF4275E4),AppUtils.dpToPx(4)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard matters because onStart can run again without an onDestroyView in between, and
        // EventBus throws if the same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onStart, so skin events stop reaching the button once
        // its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
