/*
 * Shows an image carousel and five menu entries, each of which opens a fixed web page in
 * HtmlDetailActivity. createCustomView inflates the main layout and wires the menus and carousel;
 * createDefaultView inflates an error layout whose retry button reloads. onLoadData fetches
 * banners through ContentApi.queryBanners and parses the reply on the main thread. It fills
 * bannerUrls and starts the Banner, or hides it when the list is empty. banner and bannerUrls are
 * set in initViews and read in that callback, so initViews has to run before a reply arrives.
 */
package com.bb.lib.component.credittools;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bb.lib.AppConfig;
import com.bb.lib.R;
import com.bb.lib.base.BaseBlueFragment;
import com.bb.lib.component.main.HtmlDetailActivity;
import com.bb.lib.data.BannerData;
import com.app.lib.framework.GlideLoader;
import com.bb.lib.api.content.ContentApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.lzy.okgo.model.Response;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class CreditToolsFragment extends BaseBlueFragment implements View.OnClickListener {
    /** 轮播图 */
    private Banner banner;
    /** 轮播图url列表 */
    private List<String> bannerUrls;

    @Override
    public View createCustomView(ViewGroup container, LayoutInflater inflater) {
        View view = View.inflate(getContext(), R.layout.fragment_xindalu, null);
        //初始化标题
        setTitleText("新大陆");
        //初始化控件
        initViews(view);
        return view;
    }

    @Override
    public View createDefaultView(ViewGroup container, LayoutInflater inflater) {
        View view = View.inflate(getContext(), R.layout.view_error, null);
        //初始化错误页面
        initErrorView(view);
        return view;
    }

    private void initViews(View view) {
        //设置下拉刷新容器背景
        getRefreshLayout().setBackgroundColor(getResources().getColor(R.color.bg));

        //初始化菜单
        view.findViewById(R.id.fragment_xindalu_ll_jisuanqi).setOnClickListener(this);
        // All five menu views share this fragment as their click listener, and onClick tells them
        // apart by view id.
        view.findViewById(R.id.fragment_xindalu_ll_zhenxin).setOnClickListener(this);
        view.findViewById(R.id.fragment_xindalu_ll_shebao).setOnClickListener(this);
        view.findViewById(R.id.fragment_xindalu_ll_gjj).setOnClickListener(this);
        view.findViewById(R.id.fragment_xindalu_ll_che).setOnClickListener(this);

        //初始化轮播图
        banner = (Banner) view.findViewById(R.id.fragment_xindalu_banner);
        // Starts empty; the banner callback in onLoadData appends one URL per banner and hands
        // this list to the Banner.
        bannerUrls = new ArrayList<>();
    }

    private void initErrorView(View view) {
        //重试
        view.findViewById(R.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFastClick()) {
                    // When AppConfig.networkState is zero or less, only a toast is shown and loading
                    // is not restarted.
                    if (AppConfig.networkState <= 0) {
                        AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                        return;
                    }
                    resetState();
                    onLoadData();
                }
            }
        });
    }

    @Override
    protected void onLoadData() {
        //加载TopBanner
        ContentApi.queryBanners("2").observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                Response<String> response = (Response<String>) o;
                // A reply served from cache only adds a toast; its body is still parsed and shown
                // below like a fresh one.
                if (response.isFromCache()) {
                    AppUtils.showToast(getContext(), "网络连接异常，请检查网络设置");
                }
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.debug("XinDaLuFragment", "json: " + json.toString());
                    // Success means errmsg equals "ok", and any other errmsg is shown as a toast.
                    // A missing errmsg throws JSONException, which is caught below.
                    if (json.getString("errmsg").equals("ok")) {
                        //初始化轮播图
                        List<BannerData> bannerDatas = com.alibaba.fastjson.JSON.parseArray(json.getString("content"), BannerData.class);
                        // A null or empty list hides the carousel instead of starting it with no
                        // images.
                        if( bannerDatas != null && bannerDatas.size() > 0 ){
                            for(int i = 0; i < bannerDatas.size(); i++ ){
                                bannerUrls.add(bannerDatas.get(i).getImgUrl());
                            }
                            banner.setImageLoader(new GlideLoader());
                            //设置轮播图播放间隔（毫秒）
                            banner.setDelayTime(3000);
                            //设置指示器位置
                            banner.setIndicatorGravity(6);
                            // The loader, delay and indicator are configured first, then the URLs
                            // are set, and start() comes last.
                            banner.setImages(bannerUrls);
                            banner.start();
                            banner.setVisibility(View.VISIBLE);
                        }else{
                            banner.setVisibility(View.GONE);
                        }
                    } else {
                        AppUtils.showToast(getContext(), json.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows a toast and logs the message, leaving the banner as it
                // was.
                AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
                Logger.error("XinDaLuFragment", "onError: " + e.getMessage());
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // 跳转 web 页面指定分类
        if (AppUtils.isFastClick()) return;
        // For an id that matches none of the branches, url and title stay empty, and the activity
        // is still started with those values.
        String url = "";
        String title = "";
        if (v.getId() == R.id.fragment_xindalu_ll_jisuanqi) {
            url = "http://m.46644.com/loan/?tpltype=weixin";
            title = "房贷计算器";
        } else if (v.getId() == R.id.fragment_xindalu_ll_zhenxin) {
            url = "http://creditreport.chinatopcredit.com/index.html";
            title = "查我的征信";
        } else if (v.getId() == R.id.fragment_xindalu_ll_shebao) {
            url = "https://b.jianbing.com/h5/shebao/";
            title = "查我的社保";
        } else if (v.getId() == R.id.fragment_xindalu_ll_gjj) {
            url = "https://weixin.szzfgjj.com/WheatInterface/index.html?view=my-account";
            title = "查我的公积金";
        } else if (v.getId() == R.id.fragment_xindalu_ll_che) {
            url = "http://m.46644.com/illegal/";
            title = "查车辆违章";
        }

        // The page and its title reach HtmlDetailActivity as the "url" and "title" extras, and the
        // activity is launched from the clicked view's context.
        Intent intent = new Intent(v.getContext(), HtmlDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        v.getContext().startActivity(intent);
    }
}
