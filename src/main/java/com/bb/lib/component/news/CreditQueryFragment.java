/*
 * Shows a convenience screen with four entry tiles and an image banner. initViews routes the tiles
 * to this fragment's onClick, which opens HtmlDetailActivity with a fixed page and title for each
 * tile. onLoadData fetches banner records: if any arrive, the banner starts with their image urls;
 * if the list is empty, the banner is hidden. The error layout's retry button resets state and
 * calls onLoadData again.
 */
package com.bb.lib.component.news;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CreditQueryFragment extends BaseBlueFragment implements View.OnClickListener {
    private Banner banner;
    private List<String> imageUrls;

    /**
     * Inflates the main layout, sets the title and wires the tiles. Data loading happens
     * separately, in onLoadData.
     */
    @Override
    public View createCustomView(ViewGroup viewGroup, LayoutInflater layoutInflater) {
        View inflate = View.inflate(getContext(), AppResources.layout.fragment_bianmin, null);
        setTitleText("便民");
        initViews(inflate);
        return inflate;
    }

    /**
     * Supplies the error layout, whose retry button is wired in initErrorView.
     */
    @Override
    public View createDefaultView(ViewGroup viewGroup, LayoutInflater layoutInflater) {
        View inflate = View.inflate(getContext(), AppResources.layout.view_error, null);
        initErrorView(inflate);
        return inflate;
    }

    private void initViews(View view) {
        view.findViewById(AppResources.id.fragment_xindalu_ll_zhenxin).setOnClickListener(this);
        view.findViewById(AppResources.id.fragment_xindalu_ll_shebao).setOnClickListener(this);
        view.findViewById(AppResources.id.fragment_xindalu_ll_gjj).setOnClickListener(this);
        view.findViewById(AppResources.id.fragment_xindalu_ll_che).setOnClickListener(this);
        this.banner = (Banner) view.findViewById(AppResources.id.fragment_xindalu_banner);
        // Created once here and only appended to in handleResponse, one image url per banner
        // record.
        this.imageUrls = new ArrayList();
    }

    private void initErrorView(View view) {
        view.findViewById(AppResources.id.view_error_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // When networkState is zero or below, only a toast is shown. Otherwise state is
                // reset and the banner request is sent again.
                if (AppConfig.networkState <= 0) {
                    AppUtils.showToast(CreditQueryFragment.this.getContext(), "网络繁忙,请稍后重试");
                    return;
                }
                CreditQueryFragment.this.resetState();
                CreditQueryFragment.this.onLoadData();
            }
        });
    }

    @Override
    protected void onLoadData() {
        // Requests banner records with the argument "2". On a network error only a toast and a log
        // line follow, and the banner keeps whatever state it had.
        ContentApi.queryBanners("2").observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable th) {
                AppUtils.showToast(CreditQueryFragment.this.getContext(), "网络繁忙,请稍后重试");
                Logger.error("XinDaLuFragment", "onError: " + th.getMessage());
            }

            @Override
            public void onNext(Response<String> response) {
                handleResponse(response);
            }

            // A cached response triggers the warning toast but is still parsed and shown.
            public void handleResponse(Response<String> response) {
                if (response.isFromCache()) {
                    AppUtils.showToast(CreditQueryFragment.this.getContext(), "网络连接异常，请检查网络设置");
                }
                try {
                    JSONObject json = new JSONObject(response.body());
                    Logger.debug("XinDaLuFragment", "json: " + json.toString());
                    // Only an errmsg of ok is parsed. Any other text is shown as a toast and the
                    // banner is left untouched.
                    if (json.getString("errmsg").equals("ok")) {
                        List<BannerData> bannerDatas = JSON.parseArray(json.getString("content"), BannerData.class);
                        // A null or empty list hides the banner (8 is View.GONE). Otherwise the
                        // urls are appended in server order, the banner is configured and started,
                        // and then it is made visible (0).
                        if (bannerDatas != null && bannerDatas.size() > 0) {
                            for (int i = 0; i < bannerDatas.size(); i++) {
                                CreditQueryFragment.this.imageUrls.add(bannerDatas.get(i).getImgUrl());
                            }
                            CreditQueryFragment.this.banner.setImageLoader(new GlideLoader());
                            // The banner moves to the next image every 3000 ms.
                            CreditQueryFragment.this.banner.setDelayTime(3000);
                            CreditQueryFragment.this.banner.setIndicatorGravity(6);
                            CreditQueryFragment.this.banner.setImages(CreditQueryFragment.this.imageUrls);
                            CreditQueryFragment.this.banner.start();
                            CreditQueryFragment.this.banner.setVisibility(0);
                            return;
                        }
                        CreditQueryFragment.this.banner.setVisibility(8);
                        return;
                    }
                    AppUtils.showToast(CreditQueryFragment.this.getContext(), json.getString("errmsg"));
                } catch (JSONException e) {
                    // Malformed JSON or a missing errmsg or content field only has its stack trace
                    // printed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each tile's view id maps to a fixed page and title. An id that matches none of the four
     * still starts HtmlDetailActivity, with both extras empty. Taps that isFastClick reports are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (!AppUtils.isFastClick()) {
            String url = "";
            String title = "";
            if (view.getId() == AppResources.id.fragment_xindalu_ll_zhenxin) {
                url = "http://creditreport.chinatopcredit.com/index.html";
                title = "查我的征信";
            } else if (view.getId() == AppResources.id.fragment_xindalu_ll_shebao) {
                url = "https://b.jianbing.com/h5/shebao/";
                title = "查我的社保";
            } else if (view.getId() == AppResources.id.fragment_xindalu_ll_gjj) {
                url = "https://weixin.szzfgjj.com/WheatInterface/index.html?view=my-account";
                title = "查我的公积金";
            } else if (view.getId() == AppResources.id.fragment_xindalu_ll_che) {
                url = "http://m.46644.com/illegal/";
                title = "查车辆违章";
            }
            // The intent is built from, and started by, the clicked view's own context.
            Intent intent = new Intent(view.getContext(), HtmlDetailActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            view.getContext().startActivity(intent);
        }
    }
}
