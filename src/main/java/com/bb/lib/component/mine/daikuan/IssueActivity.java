/*
 * Shows the comment screen for one loan order: either the order's existing comment, read-only, or
 * a form to write one. createCustomView reads the order's id, name, icon, comment flag and data
 * from the intent extras, and initViews then puts exactly one of the two views on screen. With the
 * form, the menu reads "提交" and onMenuClick sends the content, scores and options through
 * submitComment. A reply with errmsg "ok" ends the screen with RESULT_OK, which DaiKuanActivity
 * answers with a refresh.
 */
package com.bb.lib.component.mine.daikuan;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.api.service.ServiceApi;
import com.bb.lib.base.BaseBlueActivity;
import com.bb.lib.data.MineDaiKuanData;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class IssueActivity extends BaseBlueActivity {
    /**
     * When true, commentView with the existing comment is shown instead of the form.
     */
    private boolean isIssue;
    private String iconUrl;
    private String name;
    private String loanId;

    private IssueView formView;
    private IssuedView commentView;
    /**
     * Read from the "data" extra; its comment, when present, fills commentView.
     */
    private MineDaiKuanData loanData;

    @Override
    public View createCustomView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.activity_view_group, null);
        setTitleText("产品评价");

        // These extra keys match the ones put by DaiKuanActivity.onComment.
        isIssue = getIntent().getBooleanExtra("issue", false);
        name = getIntent().getStringExtra("name");
        iconUrl = getIntent().getStringExtra("iconurl");
        loanId = getIntent().getStringExtra("id");
        loanData = (MineDaiKuanData) getIntent().getSerializableExtra("data");

        initViews(view);
        return view;
    }

    @Override
    public View createDefaultView(ViewGroup parent, LayoutInflater inflater) {
        View view = View.inflate(this, R.layout.view_error, null);
        initErrorView(view);
        return view;
    }

    private void initViews(View view) {
        SmartRefreshLayout refreshLayout = getRefreshLayout();
        // Refresh and load-more are turned off, since this screen has nothing to reload on a pull.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        LinearLayout contentLayout = view.findViewById(R.id.activity_view_group);
        // The container is emptied first, so only the one view added below is shown.
        contentLayout.removeAllViews();
        formView = new IssueView(this);
        commentView = new IssuedView(this);
        // Both views are created and skinned whichever branch runs, so onSkinChangeEvent and
        // onMenuClick always find formView set.
        formView.updateSkin();
        commentView.updateSkin();
        formView.setName(name);
        formView.setIcon(iconUrl);

        if (isIssue) {
            // Without a comment on the order, commentView is added unfilled.
            if (loanData.getComment() != null) {
                fillCommentView();
            }
            contentLayout.addView(commentView);
        } else {
            setMenuText("提交");
            contentLayout.addView(formView);
        }
    }

    private void initErrorView(View view) {
        View loadBt = view.findViewById(R.id.view_error_bt);
        loadBt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        if (AppConfig.networkState <= 0) {
                            AppUtils.showToast(IssueActivity.this, "网络繁忙,请稍后重试");
                            return;
                        }
                        showCustomView();
                    }
                }
        );
    }

    private void fillCommentView() {
        commentView.setName(name);
        commentView.setIcon(iconUrl);
        commentView.setStatus(loanData.getStatus());
        commentView.setStars(
                loanData.getComment().getScore1(),
                loanData.getComment().getScore2(),
                loanData.getComment().getScore3()
        );
        // The author shown is the nickname of the comment's customer.
        commentView.setComments(
                loanData.getComment().getContent(),
                loanData.getComment().getCustomer().getNickName()
        );
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        // Empty content stops the submission with a toast. The scores and options are sent as
        // formView returns them.
        if (TextUtils.isEmpty(formView.getContent())) {
            AppUtils.showToast(this, "请写下您的体验感受");
        }else{
            submitComment(
                    loanId,
                    formView.getContent(),
                    formView.getSDScore(),
                    formView.getLLScore(),
                    formView.getFWScore(),
                    formView.getChecked(),
                    formView.getPass()
            );
        }
    }

    private void submitComment(
            final String loanId, String content, String score1,
            String score2, String score3, String checked, String pass
    ) {
        ServiceApi.commentOrder(
                loanId,
                content,
                score1, score2, score3,
                checked, pass, ""
        ).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleSubmitResponse((Response<String>) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(IssueActivity.this, "网络繁忙,请稍后重试");
                        Logger.error("IssueActivity", "onError: " + e.getMessage());
                    }

                    private void handleSubmitResponse(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Logger.debug("IssueActivity", "json: " + json.toString());
                            // setResult(RESULT_OK) is what makes DaiKuanActivity's
                            // onActivityResult for request 111 reload its list.
                            if (json.getString("errmsg").equals("ok")) {
                                AppUtils.showToast(IssueActivity.this, "评价成功");
                                Intent intent = new Intent();
                                intent.setClass(IssueActivity.this, DaiKuanActivity.class);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // Any other errmsg is shown as it is, and the form stays open for
                                // another try.
                                AppUtils.showToast(IssueActivity.this, json.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            // A reply body that is not JSON gets the same generic toast as a
                            // network error.
                            e.printStackTrace();
                            AppUtils.showToast(IssueActivity.this, "网络繁忙,请稍后重试");
                        }
                    }
                });
    }

    @Override
    @Subscribe
    public void onSkinChangeEvent(StringHolder2 event) {
        super.onSkinChangeEvent(event);
        // Both views exist only once initViews has run, hence the null checks.
        if (formView != null) {
            formView.updateSkin();
        }
        if (commentView != null) {
            commentView.updateSkin();
        }
    }
}
