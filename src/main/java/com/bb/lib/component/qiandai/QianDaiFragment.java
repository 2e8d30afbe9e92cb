package com.bb.lib.component.qiandai;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.api.loan.LoanApi;
import com.bb.lib.base.BaseFragment;
import com.bb.lib.data.QianDaiData;
import com.app.lib.framework.RefreshHeaderView;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.DividerDecoration;
import com.bb.lib.util.Logger;
import com.bumptech.glide.c_2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.d;
import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.f.g;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.i;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 前贷
 */
public class QianDaiFragment extends BaseFragment {

    /**
     * Paging state: nextPage is the next page the server can serve, requestedPages counts the
     * pages already asked for. Both start at 1 and go back to 1 on refresh.
     */
    private SmartRefreshLayout refreshLayout;
    private ArrayList<QianDaiData> dataList = new ArrayList<>();
    private QianDaiAdapter adapter;
    private int nextPage = 1;
    private int requestedPages = 1;

    @Override
    public View createContentView(ViewGroup container, LayoutInflater inflater) {
        View rootView = View.inflate(q(), R.layout.view_recyclerview_group, null);
        initRefreshLayout(rootView);
        return rootView;
    }

    @Override
    public View createErrorView(ViewGroup container, LayoutInflater inflater) {
        View view = View.inflate(q(), R.layout.view_error, null);
        initErrorView(view);
        return view;
    }

    /*刷新等相关操作*/
    private void initRefreshLayout(View rootView) {
        refreshLayout = getRefreshLayout();
        refreshLayout.setBackgroundColor(t().getColor(R.color.bg));
        refreshLayout.b(true);//是否启用下拉刷新功能
        refreshLayout.a(true);//是否启用上拉加载功能
        refreshLayout.g(true);
        refreshLayout.a(new g() {
            @Override
            public void a(h refreshlayout) {
                // A refresh clears the list and starts again from page 1, so rows from earlier
                // pages are not duplicated.
                dataList.clear();
                nextPage = 1;
                requestedPages = 1;
                loadPage(nextPage);
                // Finishes the refresh indicator right away and does not wait for the response;
                // the response later reports success or failure again.
                refreshLayout.p();
            }

            @Override
            public void b(h refreshlayout) {
                // nextPage only grows when a page came back full, so "nextPage > requestedPages"
                // means a further page may exist. Example: page 1 returns 10 rows, nextPage
                // becomes 2 against requestedPages 1, so page 2 is loaded.
                if (nextPage > requestedPages) {
                    loadPage(nextPage);
                    requestedPages++;
                } else {
                    // The last page came back with fewer than 10 rows, so loading ends with no
                    // request.
                    refreshLayout.o();
                }
            }
        });
        //刷新头和加载尾
        refreshLayout.a((e) new RefreshHeaderView(q()));
        refreshLayout.a((d) new com.scwang.smartrefresh.layout.b.b_2(q()));
        //列表
        RecyclerView recyclerView = rootView.findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(q()));
        //分割线
        DividerDecoration decoration = new DividerDecoration(q(), LinearLayoutManager.VERTICAL);
        // The row at position 0 gets no divider.
        decoration.setHiddenPositions(new int[]{0});
        decoration.setDrawable(t().getDrawable(R.drawable.recyclerview_divider_bg));
        recyclerView.a(decoration);
        //绑定适配器
        adapter = new QianDaiAdapter(q(),
                c_2.c(q()), dataList);
        recyclerView.setAdapter(adapter);
        // Starts the first load through the refresh callback, which also resets the list and the
        // paging state.
        refreshLayout.s();
    }

    /*初始化无web错误视图 */
    private void initErrorView(View view) {
        //加载无web时的错误视图
        view.findViewById(R.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // A networkState of zero or less is treated as offline; the retry is refused
                    // with a toast.
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(q(), "网络繁忙,请稍后重试");
                    } else {
                        resetState();
                        refreshLayout.s();
                    }
                }
            }
        });
    }

    private  void loadPage(final int page){
        // The page size is fixed at "10", which must match the full-page check in handleResponse.
        LoanApi.queryLoanGoods(n().getString("id"), AppConfig.cityName,
                page+"","10")
                .d(rx.a.b.a_2.a())
                .b(new rx.l() {
                    @Override
                    public void onCompleted() {}
                    @Override
                    public void onNext(Object o) {
                        handleResponse((com.lzy.okgo.model.b_2<String>) o);
                    }
                    @Override
                    public void onError(Throwable e) {
                        Logger.error("DiXiFragment", "onError: " + e.getMessage());
                        // A failed request ends both the refresh and the load-more indicators as
                        // failed, since it is not known which one started the request.
                        refreshLayout.b(1,false);//传入false表示刷新失败
                        refreshLayout.c(1,false);//传入false表示加载失败
                    }

                    public void handleResponse(com.lzy.okgo.model.b_2<String> response) {
                        // After the toast, parsing still goes on with the response body.
                        if (response.i()) {
                            AppUtils.showToast(q(), "网络连接异常，请检查网络设置");
                        }
                        try {
                            JSONObject json = new JSONObject(response.e());
                            Logger.info("DiXiFragment", "json1: " + json.toString());
                            List<QianDaiData> oneList = com.alibaba.fastjson.a_2.parseArray(json.getString("content"), QianDaiData.class);
                            // Rows are appended in arrival order; the list has no check for
                            // duplicate rows.
                            dataList.addAll(oneList);
                            // Only a page of exactly 10 rows moves nextPage on; any shorter page
                            // marks the end of the data.
                            if (oneList.size() == 10) nextPage++;
                            adapter.f();
                            refreshLayout.b(1, true);//传入true表示刷新成功
                            refreshLayout.c(1, true);//传入true表示加载成功
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void N() {
        super.N();
        // Requests tagged with this query path are cancelled when the fragment goes through N().
        com.lzy.okgo.b_2.a().a((Object) "/api/pdm/loanGoods/query");
    }

    @i
    public void onSkinChangeEvent(StringHolder2 datas){
        adapter.f();
    }

}
