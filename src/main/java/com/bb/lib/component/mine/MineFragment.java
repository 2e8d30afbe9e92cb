/*
 * Drives the personal page: it inflates and wires the views, then on load reads the saved login
 * and auth flags and posts them as EventBus events. The subscriber methods here take those event
 * types and fill in the name, masked phone and avatar, and show or hide the auth row. At the same
 * time it fetches two message lists in parallel and zips them into one. The combined list sets the
 * message dot, and updateMessageBadge then posts the state of both dots as a BoolIntHolder2. Every
 * row click first needs the saved login flag, and the "majiabao" skin changes which rows and
 * actions appear.
 */
package com.bb.lib.component.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.service.ServiceApi;
import com.bb.lib.base.BaseBlueFragment;
import com.bb.lib.component.baijin.JinDuActivity;
import com.bb.lib.component.login.LoginActivity;
import com.bb.lib.component.mine.advice.AdviceActivity;
import com.bb.lib.component.mine.daikuan.DaiKuanActivity;
import com.bb.lib.component.mine.identify.IdentifyActivity;
import com.app.lib.component.mine.info.UserInfoActivity;
import com.bb.lib.component.mine.kefu.KeFuActivity;
import com.app.lib.component.mine.message.MessageActivity;
import com.bb.lib.component.mine.setting.SettingActivity;
import com.bb.lib.data.MsgTuiJianData;
import com.app.lib.framework.BoolIntHolder;
import com.app.lib.framework.DialogBuilder;
import com.app.lib.framework.FlagHolder;
import com.app.lib.framework.FlagHolder2;
import com.app.lib.framework.RoundImageView;
import com.app.lib.framework.StringHolder2;
import com.app.lib.framework.SkinManager;
import com.app.lib.framework.BoolIntHolder2;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;
import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Func2;
import rx.Subscriber;

/**
 * 个人 页面
 */
public class MineFragment extends BaseBlueFragment implements View.OnClickListener {
	private RelativeLayout infoLayout, authLayout;
	//电话栏
	private LinearLayout phoneLayout;
	//认证 标志
	private TextView authText;
	//电话 文字
	private TextView phoneText;
	//姓名 文字
	private TextView nameText;
	//用户头像
	private RoundImageView avatarView;
	//消息 提示点
	private ImageView messageDot;
	//设置 提示点
	private ImageView settingDot;

	/**
	 * 创建自定义 View
	 *
	 * @return 自定义View
	 */
	@Override
	public View createCustomView(ViewGroup container, LayoutInflater inflater) {
		// Hides the title bar and wires all view fields before returning the view; the load path
		// and the event handlers below use these fields.
		View view = View.inflate(getContext(), AppResources.layout.fragment_mine, null);
		hideTitleBar();
		initViews(view);
		return view;
	}

	/**
	 * 创建加载失败 View
	 *
	 * @return 加载失败View
	 */
	@Override
	public View createDefaultView(ViewGroup container, LayoutInflater inflater) {
		View view = View.inflate(getContext(), AppResources.layout.view_error, null);
		initErrorView(view);
		return view;
	}

	/**
	 * 初始化View
	 */
	private void initViews(View view) {
		// Both the base refresh layout and the page's own swipe layout are set up so the page
		// neither bounces nor offers pull-to-refresh or load-more.
		SmartRefreshLayout refreshLayout = getRefreshLayout();
		refreshLayout.setEnableOverScrollBounce(false);
		refreshLayout.setEnablePureScrollMode(false);
		SmartRefreshLayout swipeLayout = (SmartRefreshLayout) view.findViewById(AppResources.id.swipeToLoadLayout);
		swipeLayout.setEnableLoadmore(false);
		swipeLayout.setEnableRefresh(false);
		LinearLayout fabuLayout = (LinearLayout) view.findViewById(AppResources.id.fragment_mine_ll_publish);
		// Every skin except "majiabao" shows the publish row; the same skin check also picks the
		// badge index and the customer-service action.
		if (!SkinManager.getCurSkinType().equals("majiabao")) {
			fabuLayout.setVisibility(View.VISIBLE);
		} else {
			fabuLayout.setVisibility(View.GONE);
		}
		phoneLayout = (LinearLayout) view.findViewById(AppResources.id.fragment_mine_ll_phone);
		//电话可见性 ： 隐藏
		phoneLayout.setVisibility(View.GONE);
		//电话 文字
		phoneText = (TextView) view.findViewById(AppResources.id.fragment_mine_tv_phone);
		//姓名 文字
		nameText = (TextView) view.findViewById(AppResources.id.fragment_mine_tv_name);
		//认证 标志
		authText = (TextView) view.findViewById(AppResources.id.fragment_mine_tv_renzheng);
		//认证 布局
		authLayout = (RelativeLayout) view.findViewById(AppResources.id.fragment_mine_rl_renzheng);
		//用户头像
		avatarView = (RoundImageView) view.findViewById(AppResources.id.fragment_mine_iv_icon);
		//消息 提示点
		messageDot = (ImageView) view.findViewById(AppResources.id.fragment_mine_iv_msg_xiaoxi);
		//设置 提示点
		settingDot = (ImageView) view.findViewById(AppResources.id.fragment_mine_iv_msg_shezhi);
		//个人 布局
		infoLayout = (RelativeLayout) view.findViewById(AppResources.id.fragment_mine_rl_info);
		//设置个人布局背景
		infoLayout.setBackground(SkinManager.getImageDrawable(SkinManager.getImageName("MineTitleBg",
				"iconUrlNor")));
		//设置认证 标记 文字色
		authText.setTextColor(SkinManager.getColor("ColorMineAuth",
				getResources().getColor(AppResources.color.lable)));
		//设置用户头像 边框色
		avatarView.setBorderColor(SkinManager.getColor("ColorMineBorder",
				getResources().getColor(AppResources.color.white)));
		//设置用户头像 边框宽
		avatarView.setBorderWidthDP(SkinManager.getFontSize("MineBorder", 0));
		//个人 布局 点击事件
		infoLayout.setOnClickListener(this);
		//认证 布局 点击事件
		authLayout.setOnClickListener(this);
		//贷款 布局 点击事件
		view.findViewById(AppResources.id.fragment_mine_rl_daikuan).setOnClickListener(this);
		//银行卡 布局 点击事件
		view.findViewById(AppResources.id.fragment_mine_rl_banka).setOnClickListener(this);
		//消息 布局 点击事件
		view.findViewById(AppResources.id.fragment_mine_rl_xiaoxi).setOnClickListener(this);
		//客服 布局 点击事件
		view.findViewById(AppResources.id.fragment_mine_rl_kefu).setOnClickListener(this);
		//意见 布局 点击事件
		view.findViewById(AppResources.id.fragment_mine_rl_yijian).setOnClickListener(this);
		//设置 布局 点击事件
		view.findViewById(AppResources.id.fragment_mine_rl_setting).setOnClickListener(this);
		//消息 提示点 不可见
		messageDot.setVisibility(View.INVISIBLE);
		//设置 提示点 不可见
		settingDot.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化 错误 view
	 */
	private void initErrorView(View view) {
		View errorRefresh = view.findViewById(AppResources.id.view_error_bt);
		errorRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fast repeat tap is ignored. If networkState is not positive, only a toast is
				// shown; otherwise the state is reset and the normal onLoadData path runs again.
				if (!AppUtils.isFastClick()) {
					if (AppConfig.networkState > 0) {
						resetState();
						onLoadData();
					} else {
						AppUtils.showToast(getContext(), "网络繁忙,请稍后重试");
					}
				}
			}
		});
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void onLoadData() {
		//加载登录状态
		loadLoginState();
		//加载消息数据
		loadMessageData();
		//更新消息提示点
		updateMessageBadge();
	}

	/**
	 * 加载登录状态
	 */
	private void loadLoginState() {
		//登录信息
		if (SpHelper.getInstance("login").getString("isLogin").equals("yes")) {
			//电话可见性 ：可见
			phoneLayout.setVisibility(View.VISIBLE);
			// This method only posts the login state; onLoginEvent fills in the name, phone and
			// avatar from the saved user info when it receives the event.
			EventBus.getDefault().post(new FlagHolder2(true));
		} else {
			//电话可见性 ：隐藏
			phoneLayout.setVisibility(View.GONE);
			EventBus.getDefault().post(new FlagHolder2(false));
		}
		//是否认证
		if (SpHelper.getInstance("userinfo").getBoolean("auth")) {
			// onIdentifyEvent receives this and hides the auth row when the flag is true.
			EventBus.getDefault().post(new FlagHolder(true));
		} else {
			EventBus.getDefault().post(new FlagHolder(false));
		}
	}

	/**
	 * 加载消息数据
	 */
	private void loadMessageData() {
		//设置红点
		if (!SpHelper.getInstance("red_msg").getBoolean("click")) {
			// The setting dot is only turned on here, when the red_msg click flag is false and the
			// update flag is set; nothing in this method hides it.
			if (SpHelper.getInstance("appinfo").getBoolean("update")) {
				settingDot.setVisibility(View.VISIBLE);
			}
		}
		//活动通知
		Observable<Response<String>> push1 = ServiceApi.queryPushMessages("activity", "1", "10");
		//系统通知
		Observable<Response<String>> push2 = ServiceApi.queryPushMessages("notice", "1", "10");
		//抓取消息 列表
		fetchMessages(push1, push2);
	}

	/**
	 * 更新消息提示点
	 */
	private void updateMessageBadge() {
		// Checks for INVISIBLE exactly, the state both dots start in. It posts "any dot shown"
		// with index 3, or 2 under the "majiabao" skin. onLoadData calls this right after starting
		// the fetch, before the message result arrives, so showMessageDot calls it again once the
		// message dot is known.
		if (messageDot.getVisibility() == View.INVISIBLE && settingDot
				.getVisibility() == View.INVISIBLE) {
			if (!SkinManager.getCurSkinType().equals("majiabao")) {
				EventBus.getDefault().post(new BoolIntHolder2(false, 3));
			} else {
				EventBus.getDefault().post(new BoolIntHolder2(false, 2));
			}
		} else {
			if (!SkinManager.getCurSkinType().equals("majiabao")) {
				EventBus.getDefault().post(new BoolIntHolder2(true, 3));
			} else {
				EventBus.getDefault().post(new BoolIntHolder2(true, 2));
			}
		}
	}

	/**
	 * 订阅第一，二条,消息,进行合并数据;
	 *
	 * @param push1 第一条消息, 活动通知
	 * @param push2 第二条消息, 系统通知
	 */
	private void fetchMessages(Observable<Response<String>> push1, Observable<Response<String>> push2) {
		// zip waits for both requests and pairs one response from each, putting the activity
		// entries before the notice entries. If either request fails, the result goes to onError
		// and the message dot is left unchanged.
		Observable.zip(push1, push2, new Func2<Response<String>, Response<String>, List<MsgTuiJianData>>() {
			@Override
			public List<MsgTuiJianData> call(Response<String> response1, Response<String> response2) {
				List<MsgTuiJianData> data = new ArrayList<>();
				// An org.json JSONException ends parsing and returns whatever was already added;
				// for example, a non-JSON first body gives an empty list, which still reaches
				// onNext. Exceptions thrown by fastjson are not caught here and reach onError.
				try {
					JSONObject json1 = new JSONObject(response1.body());
					JSONObject json2 = new JSONObject(response2.body());
					Logger.debug("MineFragment", "json1: " + json1.toString());
					Logger.debug("MineFragment", "json2: " + json2.toString());
					if (json1.has("content")) {
						//消息 列表
						data.addAll(com.alibaba.fastjson.JSON.parseArray(json1.getString("content"), MsgTuiJianData.class));
					}
					if (json2.has("content")) {
						//消息 列表
						data.addAll(com.alibaba.fastjson.JSON.parseArray(json2.getString("content"), MsgTuiJianData.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return data;
			}
		}).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				// Requests and parsing run on the io scheduler, and these callbacks run on the
				// main thread, so views can be changed here.
				AppUtils.showToast(MineFragment.this.getContext(), "网络繁忙,请稍后重试");
				Logger.error("MineFragment", "onError: " + e.getMessage());
			}

			@Override
			public void onNext(Object o) {
				// The raw Subscriber receives the zipped list as Object, so it is cast back to the
				// list type here.
				showMessageDot((List<MsgTuiJianData>) o);
			}

			public void showMessageDot(List<MsgTuiJianData> msgTuiJianDataList) {
				boolean isRead = false;
				// The dot is shown when at least one entry's read field equals the string "true",
				// and an empty list hides it. equals is called on getRead(), so each entry needs a
				// non-null value.
				for (int i = 0; i < msgTuiJianDataList.size(); i++) {
					if (msgTuiJianDataList.get(i).getRead().equals("true")) {
						isRead = true;
					}
				}
				if (isRead) {
					messageDot.setVisibility(View.VISIBLE);
				} else {
					messageDot.setVisibility(View.INVISIBLE);
				}
				//更新消息提示点
				updateMessageBadge();
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (!AppUtils.isFastClick()) {
			Intent intent = new Intent();
			// Every row is gated on the saved login flag; without it, any click opens
			// LoginActivity instead of that row's screen.
			if (!SpHelper.getInstance("login").getString("isLogin").equals("yes")) {
				intent.setClass(getContext(), LoginActivity.class);
				startActivity(intent);
			} else {
				//个人布局
				if (v.getId() == AppResources.id.fragment_mine_rl_info) {
					intent.setClass(getContext(), UserInfoActivity.class);
					startActivity(intent);
				} else if (v.getId() == AppResources.id.fragment_mine_rl_renzheng) {//认证 布局
					intent.setClass(getContext(), IdentifyActivity.class);
					// Request code 2 is matched in onActivityResult to hide the auth row after
					// identification.
					startActivityForResult(intent, 2);
				} else if (v.getId() == AppResources.id.fragment_mine_rl_daikuan) {//贷款 布局
					intent.setClass(getContext(), DaiKuanActivity.class);
					startActivity(intent);
				} else if (v.getId() == AppResources.id.fragment_mine_rl_banka) {//银行卡 布局
					intent.setClass(getContext(), JinDuActivity.class);
					startActivity(intent);
				} else if (v.getId() == AppResources.id.fragment_mine_rl_xiaoxi) {//消息 布局
					intent.setClass(getContext(), MessageActivity.class);
					startActivity(intent);
				} else if (v.getId() == AppResources.id.fragment_mine_rl_kefu) {//客服 布局
					// Under the "majiabao" skin, this row shows a dialog instead of opening
					// KeFuActivity. The dialog's open action copies the support number to the
					// clipboard. It opens a chat through a custom URI only if the messaging app's
					// package is installed, and otherwise shows a toast.
					if (!SkinManager.getCurSkinType().equals("majiabao")) {
						intent.setClass(getContext(), KeFuActivity.class);
						startActivity(intent);
					} else {
						DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
						dialogBuilder.setTitle("QQ在线客服");
						dialogBuilder.setOpenText("打开QQ");
						dialogBuilder.setContentTop("官方客服QQ：100000000");
						dialogBuilder.setContentBottom("QQ号已复制到剪贴板,是否立即打开QQ?");
						dialogBuilder.setOnOpenClickListener(new DialogBuilder.DialogConfirmCallback() {
							@Override
							public void onOpenClick() {
								//复制客服QQ
								AppUtils.copyToClipboard(MineFragment.this.getActivity(), "100000000");
								//打开QQ
								if (AppUtils.isAppInstalled((Context) MineFragment.this.getActivity(), "com.tencent.mobileqq")) {
									MineFragment.this.startActivity(new Intent("android.intent.action.VIEW",
											Uri.parse(
													"mqqwpa://im/chat?chat_type=wpa&uin=100000000&version=1")));
								} else {
									AppUtils.showToast(MineFragment.this.getActivity(), "本机未安装QQ应用");
								}
							}
						});
						dialogBuilder.showPopupWindow();
					}
				} else if (v.getId() == AppResources.id.fragment_mine_rl_yijian) {//意见 布局
					intent.setClass(getContext(), AdviceActivity.class);
					startActivity(intent);
				} else if (v.getId() == AppResources.id.fragment_mine_rl_setting) {//设置 布局
					intent.setClass(getContext(), SettingActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 红点提示
	 */
	@Subscribe
	public void onRefreshEvent(BoolIntHolder event) {
		// Only index 3 (message dot) and index 6 (setting dot) change a dot; any other index only
		// triggers the badge update. With no thread mode given, EventBus runs this on the thread
		// that posted the event.
		switch (event.getIndex()) {
			case 3://消息 点
				if (event.isEnabled()) {
					messageDot.setVisibility(View.VISIBLE);
				} else {
					messageDot.setVisibility(View.INVISIBLE);
				}
				break;
			case 6://设置 点
				if (event.isEnabled()) {
					settingDot.setVisibility(View.VISIBLE);
				} else {
					settingDot.setVisibility(View.INVISIBLE);
				}
				break;
		}
		//更新消息提示点
		updateMessageBadge();
	}

	/**
	 * 登录
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginEvent(FlagHolder2 event) {
		if (event.getValue()) {
			//电话可见性 ：可见
			phoneLayout.setVisibility(View.VISIBLE);
			String nickName = SpHelper.getInstance("userinfo").getString("nickName");
			String phone = SpHelper.getInstance("userinfo").getString("phone");
			String avatarUrl = SpHelper.getInstance("userinfo").getString("avatarUrl");
			// A stored literal "null" counts as no URL, and the default avatar is shown instead.
			if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.equals("null")) {
				Glide.with(getContext()).asBitmap().load(avatarUrl).into(avatarView);
			} else {
				avatarView.setImageResource(AppResources.mipmap.image_mine_touxiang);
			}
			// The saved http type defaults to 2. Values 0 and 1 add an environment note to the
			// name, and any other value leaves the earlier name text in place.
			switch (SpHelper.getInstance("http").getInt("type", 2)) {
				case 0:
					nameText.setText(nickName + "(当前为开发环境)");
					break;
				case 1:
					nameText.setText(nickName + "(当前为测试环境)");
					break;
				case 2:
					nameText.setText(nickName);
					break;
			}
			//电话 文字
			String startPhone = phone.substring(0, 3);
			// Shows the first three characters, six asterisks, then everything from index 9, so an
			// 11-digit number keeps only its last two digits. The phone needs at least nine
			// characters for these substring calls.
			String endPhone = phone.substring(9);
			phoneText.setText(startPhone + "******" + endPhone);
		} else {
			//电话可见性 ：隐藏
			phoneLayout.setVisibility(View.GONE);
			switch (SpHelper.getInstance("http").getInt("type", 2)) {
				case 0:
					nameText.setText("未登录/注册(当前为开发环境)");
					break;
				case 1:
					nameText.setText("未登录/注册(当前为测试环境)");
					break;
				case 2:
					nameText.setText("未登录/注册");
					break;
			}
			avatarView.setImageResource(AppResources.mipmap.image_mine_touxiang);
		}
	}

	/**
	 * 认证
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onIdentifyEvent(FlagHolder event) {
		// A true flag means the user is authenticated and hides the auth row; false shows it.
		if (event.getValue()) {
			authLayout.setVisibility(View.GONE);
		} else {
			authLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 换肤
	 */
	@Override
	@Subscribe
	public void onSkinChangeEvent(StringHolder2 event) {
		// Re-applies the same four skin values that initViews sets, so both places must be changed
		// together.
		super.onSkinChangeEvent(event);
		//设置个人布局背景
		infoLayout.setBackground(SkinManager.getImageDrawable(SkinManager.getImageName("MineTitleBg",
				"iconUrlNor")));
		//设置认证 标记 文字色
		authText.setTextColor(SkinManager.getColor("ColorMineAuth",
				getResources().getColor(AppResources.color.lable)));
		//设置用户头像 边框色
		avatarView.setBorderColor(SkinManager.getColor("ColorMineBorder",
				getResources().getColor(AppResources.color.white)));
		//设置用户头像 边框宽
		avatarView.setBorderWidthDP(SkinManager.getFontSize("MineBorder", 0));
	}

	/**
	 * 从认证 界面 返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 for request 2 is handled. The auth row is hidden only when the
		// returned auth extra is true; otherwise the row stays as it is.
		if (resultCode == 1) {
			if (requestCode == 2) {
				if (data.getBooleanExtra("auth", false)) {
					authLayout.setVisibility(View.GONE);
				}
			}
		}
	}
}
