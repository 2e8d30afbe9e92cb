/*
 * Screen for editing the user's nickname, built on BaseBlueActivity's pair of content and error
 * views. Tapping the "保存" menu checks the input and the network, then sends the new nickname to
 * the server. On an "ok" reply the nickname is stored in the "userinfo" preferences and a
 * FlagHolder2(true) event is posted. The activity then finishes with RESULT_OK and the name in the
 * "name" extra.
 */
package com.app.lib.component.mine.info;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.app.lib.framework.FlagHolder2;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class UserNameActivity extends BaseBlueActivity {
    private EditText nameInput;

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        // Inflated without a parent; the title and menu text are set before the input is wired.
        View view = View.inflate(UserNameActivity.this, AppResources.layout.activity_user_name, null);

        setTitleText("修改昵称");
        setMenuText("保存");
        initView(view);

        return view;
    }

    @Override
    public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(UserNameActivity.this, AppResources.layout.view_error, null);

        initErrorView(view);
        return view;
    }

    /**
     * 初始化自定义视图布局
     */
    private void initView(View view) {
        SmartRefreshLayout refreshLayout = getRefreshLayout();
        // Nothing on this screen refreshes or pages, so both gestures of the base class's refresh
        // layout are turned off.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        nameInput = (EditText) view.findViewById(AppResources.id.activity_user_name_et_name);

        // A tap on the layout outside the input closes the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    /**
     * 初始化错误页面布局
     */
    private void initErrorView(View view) {
        // While networkState is zero or below, retry only shows a toast; otherwise it asks the
        // base class to show the content view again.
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (AppConfig.networkState <= 0) {
                    AppUtils.showToast(UserNameActivity.this, "网络繁忙,请稍后重试");
                }
                else {
                    showCustomView();
                }
            }
        });
    }

    @Override
    public void onMenuClick() {
        // Base handling runs first. The nickname is then trimmed, so input made only of spaces
        // counts as empty.
        super.onMenuClick();

        String nickname = nameInput.getText().toString().trim();

        if (TextUtils.isEmpty(nickname)) {
            AppUtils.showToast(UserNameActivity.this, "昵称不能为空");
            return;
        }

        if (AppConfig.networkState <= 0) {
            AppUtils.showToast(UserNameActivity.this, "网络连接异常，请检查网络设置");
            return;
        }

        requestUpdateNickname(nickname);
    }

    /**
     * 更新用户昵称
     */
    private void requestUpdateNickname(final String nickname) {
        // Only the nickname is sent. The first argument is passed as null, and results are
        // delivered through the scheduler given to observeOn().
        CustomerApi.modifyProfile(null, nickname).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppUtils.showToast(UserNameActivity.this, "网络繁忙,请稍后重试");
                Logger.error("UserNameActivity", "onError: " + e.getMessage());
            }

            @Override
            public void onNext(Response<String> response) {
                handleResponse(response);
            }

            public void handleResponse(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.debug("UserNameActivity", "json: " + json.toString());

                    // Only an "ok" errmsg saves and closes. Any other errmsg is shown, and the
                    // screen stays open for another try; parse failures are printed without a
                    // toast.
                    if (json.getString("errmsg").equals("ok")) {
                        AppUtils.showToast(UserNameActivity.this, "修改成功");

                        //保存用户昵称
                        SpHelper.getInstance("userinfo").put("nickName", nickname);

                        // Posted after the nickname is written to preferences and before the
                        // result is set for the calling screen.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder2(true));

                        // The caller gets the trimmed nickname under the "name" key, and finish()
                        // follows so the result is delivered.
                        setResult(RESULT_OK, new android.content.Intent().putExtra("name", nickname));
                        UserNameActivity.this.finish();
                    }
                    else {
                        AppUtils.showToast(UserNameActivity.this, json.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
