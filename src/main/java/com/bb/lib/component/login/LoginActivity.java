/*
 * Hosts the two login methods as tabs over a ViewPager: code login (VerifyCodeFragment) and
 * password login (PasswordLoginFragment). The menu item opens registration. The header icon, tab
 * indicator color and tab layout follow the current skin, both at creation and on each skin-change
 * event received through EventBus. Tapping the root view hides the keyboard.
 */
package com.bb.lib.component.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bb.lib.AppResources;
import com.bb.lib.base.BaseActivity;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.util.AppUtils;
import com.bumptech.glide.Glide;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity {

    private SmartTabLayout tabLayout;
    private ImageView iconView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(AppResources.layout.activity_login, container, false);
        setTitleText("登录");
        setMenuText("注册");
        initViews(contentView);

        return contentView;
    }

    private void initViews(View view) {
        iconView = (ImageView) view.findViewById(AppResources.id.activity_login_iv_icon);
        // The header icon is loaded with Glide from the skin's "MineLogin" image path.
        Glide.with(this).load(SkinManager.getImagePath("MineLogin", "iconUrlNor")).into(iconView);
        ViewPager pager = (ViewPager) view.findViewById(AppResources.id.activity_login_message_viewpager);
        tabLayout = (SmartTabLayout) view.findViewById(AppResources.id.activity_login_message_tab);
        tabLayout.setSelectedIndicatorColors(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        // The red tab layout is used only for the "daikuanyi" skin type. Every other skin uses the
        // default tab layout.
        if (SkinManager.getCurSkinType().equals("daikuanyi")) {
            tabLayout.setCustomTabView(AppResources.layout.activity_mine_message_tab_red, AppResources.id.custom_text);
        } else {
            tabLayout.setCustomTabView(AppResources.layout.activity_mine_message_tab, AppResources.id.custom_text);
        }
        // An offscreen limit of 2 keeps both fragment pages created while the user switches tabs.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                .add("快捷登录", VerifyCodeFragment.class)
                .add("账户登录", PasswordLoginFragment.class)
                .create()));
        // Tab titles come from the adapter's page titles, in the order added: code login first,
        // then password login.
        tabLayout.setViewPager(pager);
        // The page is tracked once, when the views are built.
        AppUtils.trackPage(LoginActivity.this, "LoginActivity");
        view.findViewById(AppResources.id.activity_login_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        Intent intent = new Intent();
        // RegistActivity is started on top of this screen, and the login screen stays in the back
        // stack.
        intent.setClass(LoginActivity.this, RegistActivity.class);
        startActivity(intent);
    }

    @Subscribe
    public void onSkinChangeEvent(StringHolder2 bean) {
        Glide.with(this).load(SkinManager.getImagePath("MineLogin", "iconUrlNor")).into(iconView);
        tabLayout.setSelectedIndicatorColors(SkinManager.getColor("ColorTitleRight", 0xFF4275E4));
        // Here the skin type comes from the event value. initViews reads it from
        // SkinManager.getCurSkinType() instead.
        if (bean.getValue().equals("daikuanyi")) {
            tabLayout.setCustomTabView(AppResources.layout.activity_mine_message_tab_red, AppResources.id.custom_text);
        } else {
            tabLayout.setCustomTabView(AppResources.layout.activity_mine_message_tab, AppResources.id.custom_text);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times, so registration is guarded. It stays in place until
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
