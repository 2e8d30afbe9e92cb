/*
 * Robolectric tests for the city picker, the web detail page and its JS bridge, each run against a
 * stub server on port 18080. The picker tests read the bundled city asset, touch the letter bar
 * and pick a row. The detail-page tests load a URL that gets the login token appended, open the
 * share board through the permission callback, answer bridge calls, and walk the apply button
 * through its login, real-name and order steps. AppConfig.networkState is static, so tearDown puts
 * it back to 1 after the test that goes offline.
 */
package com.bb.lib.component.main;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.lib.framework.StringHolder2;
import com.bb.lib.AppConfig;
import com.bb.lib.AppResources;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.component.login.FastLoginActivity;
import com.bb.lib.component.mine.identify.IdentifyActivity;
import com.bb.lib.data.CityData;
import com.bb.lib.util.SpHelper;
import com.bb.lib.web.JsBridgeApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city picker and the web detail page (share board, apply button, JS bridge). */
@RunWith(RobolectricTestRunner.class)
public class WebAndCityScreensTest {
    /**
     * The page already has a query string, so the token is appended with '&'. The bridge hands the
     * token to this page but not to the article page in the last test.
     */
    private static final String PAGE = "http://www.app-server.example:8081/jyqb/html/loans.html?id=101";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(18080);
    }

    @After
    public void tearDown() {
        AppConfig.networkState = 1;
        server.stop();
    }

    /**
     * Runs pending main-looper tasks without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cityPickListsTheCitiesByLetterAndReturnsThePickedOne() throws Exception {
        // The city_name extra is what the location row at index 0 shows.
        Intent start = new Intent().putExtra("city_name", "北京");
        CityPickActivity activity = Robolectric.buildActivity(CityPickActivity.class, start).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(AppResources.id.activity_city_pick_list);
        String json = new Scanner(activity.getAssets().open("local_config/city.json"), "UTF-8").useDelimiter("\\A").next();
        // One row per city in the asset, plus the location row. An asset with 300 cities gives 301
        // rows.
        assertEquals(JSON.parseArray(json).size() + 1, list.getAdapter().getCount()); // the location row first
        assertEquals("北京", ((TextView) list.getChildAt(0).findViewById(AppResources.id.adapter_view_city_pick_tv_location)).getText());

        View bar = activity.findViewById(AppResources.id.activity_city_pick_letterbar);
        // The test treats the bar as 26 equal letter bands. 18.5/26 of the height is the middle of
        // band 18, counting from A at 0, which is S.
        float y = bar.getHeight() * 18.5f / 26; // "S"
        // A down event at x=1 with downTime, eventTime and metaState all 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        idle();
        assertEquals("S", ShadowToast.getTextOfLatestToast());
        // After the letter touch, the list has scrolled so that its first visible row is the first
        // city filed under S.
        CityData first = (CityData) list.getAdapter().getItem(list.getFirstVisiblePosition());
        assertEquals("S", first.getPinyin());

        // Robolectric's SystemClock.sleep moves the virtual clock forward without blocking. These
        // tests do this before every click on the screens' views.
        SystemClock.sleep(600);
        list.getChildAt(0).findViewById(AppResources.id.adapter_view_city_pick_list_tv_city).performClick();
        assertTrue(activity.isFinishing());
        // The picked city's name is returned with result code 1 under the same city_name key used
        // as input.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(first.getName(), shadowOf(activity).getResultIntent().getStringExtra("city_name"));
    }

    @Test
    public void detailPageLoadsSharesAndAnswersTheBridge() {
        Intent start = new Intent().putExtra("url", PAGE).putExtra("title", "闪电借").putExtra("show_share", true);
        HtmlDetailActivity activity = Robolectric.buildActivity(HtmlDetailActivity.class, start).setup().get();
        WebView web = (WebView) activity.findViewById(AppResources.id.activity_apply_card_detail_web);
        // The loaded URL is PAGE plus "&token=" and the stored token, so only the prefix is
        // checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PAGE + "&token="));

        SystemClock.sleep(600);
        activity.findViewById(AppResources.id.activity_base_blue_ll_share).performClick();
        // The permission answer is delivered directly with empty arrays, which is enough for the
        // share board to open.
        activity.onRequestPermissionsResult(123, new String[0], new int[0]);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Items keep this order: index 4 copies the link and index 0 is WeChat.
        assertEquals(Arrays.asList("微信", "朋友圈", "QQ", "QQ空间", "复制链接"), labels(board));
        shadowOf(board).clickOnItem(4);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the bare PAGE, without the token that was appended for loading.
        assertEquals(PAGE, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Each share goes through the permission callback again before a new board opens.
        activity.onRequestPermissionsResult(123, new String[0], new int[0]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("分享失败!微信分享在本应用中不可用", ShadowToast.getTextOfLatestToast());

        // The token is set after the page has loaded. The reply below carries "t-9", so the bridge
        // reads the token when the call arrives, not when the page loads.
        SpHelper.getInstance("login").put("token", "t-9");
        // A bridge call is a phonegap URL with a JSON object after '#'. Its jscallback names the
        // page function, and the answer is loaded as javascript:cb('{...}').
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "phonegap://c#{\"jscallback\":\"cb\"}");
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:cb('{") && call.contains("\"token\":\"t-9\""));
    }

    @Test
    public void detailPageWithoutUrlOrOfflineTakesShareTapsAndSkinChanges() {
        // Without a url extra there is nothing to share, and the click makes no permission
        // request.
        Intent start = new Intent().putExtra("title", "闪电借").putExtra("show_share", true); // no url
        HtmlDetailActivity activity = Robolectric.buildActivity(HtmlDetailActivity.class, start).setup().get();
        SystemClock.sleep(600);
        activity.findViewById(AppResources.id.activity_base_blue_ll_share).performClick(); // nothing to share
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Set before the activity is built, so it starts in the offline state.
        AppConfig.networkState = 0; // offline: the page's views are never set up
        HtmlDetailActivity offline = Robolectric.buildActivity(HtmlDetailActivity.class, new Intent().putExtra("url", PAGE)).setup().get();
        // A skin change that reaches the offline page leaves its web view with nothing loaded.
        offline.onSkinChangeEvent(new StringHolder2("normal"));
        assertNull(shadowOf((WebView) offline.findViewById(AppResources.id.activity_apply_card_detail_web)).getLastLoadedUrl());
    }

    /**
     * Item labels as strings, in the board's order.
     */
    private static List<String> labels(AlertDialog dialog) {
        List<String> labels = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            labels.add(item.toString());
        }
        return labels;
    }

    @Test
    public void applyButtonAsksForLoginThenRealNameThenCreatesTheOrder() throws Exception {
        // The id extra is saved into the "product" preferences on setup. linkUrl is the stub
        // server page opened once the order exists.
        Intent start = new Intent().putExtra("url", PAGE).putExtra("id", "101").putExtra("show_button", true)
                .putExtra("button_text", "申请借款").putExtra("linkUrl", "http://127.0.0.1:18080/pages/loan/101");
        HtmlDetailActivity activity = Robolectric.buildActivity(HtmlDetailActivity.class, start).setup().get();
        View button = activity.findViewById(AppResources.id.activity_apply_card_detail_bt);
        assertEquals("申请借款", ((TextView) button).getText());
        assertEquals("101", SpHelper.getInstance("product").getString("id"));

        SystemClock.sleep(600);
        // With no login stored, the click opens fast login and nothing else.
        button.performClick();
        assertEquals(FastLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Logs in for real against the stub: a captcha is sent, read back from server.captchas,
        // then the token from the answer's content object is stored together with isLogin "yes".
        CustomerApi.sendCaptcha("13800000021").toBlocking().single();
        String answer = CustomerApi.login("13800000021", server.captchas.get("13800000021"), null).toBlocking().single().body();
        SpHelper.getInstance("login").put("isLogin", "yes");
        SpHelper.getInstance("login").put("token", JSON.parseObject(answer).getJSONObject("content").getString("token"));
        SystemClock.sleep(600);
        // Logged in but without "auth", the click sends the user to real-name identification and
        // carries PAGE along.
        button.performClick();
        Intent identify = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdentifyActivity.class.getName(), identify.getComponent().getClassName());
        assertEquals(PAGE, identify.getStringExtra("url"));

        // With auth set, the click creates an order on the server for goodsId "101", opens linkUrl
        // and sets the product's daikuan flag.
        SpHelper.getInstance("userinfo").put("auth", true);
        SystemClock.sleep(600);
        button.performClick();
        // Lets the order's reply be handled before the next started activity is read.
        idle();
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18080/pages/loan/101", product.getStringExtra("url"));
        assertEquals(1, server.orders.size());
        assertEquals("101", server.orders.get(0).getString("goodsId"));
        assertTrue(SpHelper.getInstance("product").getBoolean("daikuan"));
    }

    @Test
    public void theBridgeLeavesOtherLinksAndTheCityListKeepsLetterRuns() {
        WebView web = new WebView(org.robolectric.RuntimeEnvironment.getApplication());
        // Only phonegap URLs are taken; false leaves any other link to the WebView.
        assertFalse(new JsBridgeApi().handleUrl(web, "http://127.0.0.1:18080/pages/loan/101"));
        // Any phonegap URL is consumed, even one with an unknown action or no '#' at all, and no
        // page is loaded.
        assertTrue(new JsBridgeApi().handleUrl(web, "phonegap://nosuch#{}")); // taken, and nothing happens
        assertTrue(new JsBridgeApi().handleUrl(web, "phonegap://c")); // no '#' either
        String article = "http://www.articles.example:8081/jyqb/html/article.html?id=7"; // opened without the token
        web.loadUrl(article);
        SpHelper.getInstance("login").put("token", "t-9");
        assertTrue(new JsBridgeApi().handleUrl(web, "phonegap://c#{\"jscallback\":\"cb\"}"));
        // Unlike the call on PAGE above, no javascript: URL is loaded, so the last loaded URL
        // stays the article.
        assertEquals(article, shadowOf(web).getLastLoadedUrl()); // that page is not handed the token

        List<CityData> cities = new ArrayList<>(Arrays.asList(new CityData("鞍山", "A"), new CityData("保定", "B"),
                new CityData("北京", "B"), new CityData("重庆", "C")));
        // Passing an empty string as the location gives a list of four cities behind the location
        // row.
        CityPickAdapter adapter = new CityPickAdapter(org.robolectric.RuntimeEnvironment.getApplication(), cities, "");
        // Positions count the location row at 0. A is the first city at 1, the B run starts at 保定
        // (2), and C comes after both B cities at 4. A letter with no city gives -1.
        assertEquals(1, adapter.getLetterPosition("A"));
        assertEquals(2, adapter.getLetterPosition("B"));
        assertEquals(4, adapter.getLetterPosition("C"));
        assertEquals(-1, adapter.getLetterPosition("E"));
    }
}
