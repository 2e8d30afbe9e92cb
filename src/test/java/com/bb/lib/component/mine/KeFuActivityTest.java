/*
 * Checks the customer-service screen under Robolectric. The first test logs a user in through the
 * fixture and checks three things: the WebView loads the service page with the stored login token,
 * the number row opens a center popup whose button copies the number and shows a toast, and the
 * feedback row starts AdviceActivity. The second test opens the screen offline and posts a
 * skin-change event. It then checks that the activity's subscriber did not throw and that the
 * WebView was never given a URL.
 */
package com.bb.lib.component.mine;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.lib.framework.StringHolder2;
import com.bb.lib.AppResources;
import com.bb.lib.component.mine.advice.AdviceActivity;
import com.bb.lib.component.mine.kefu.KeFuActivity;
import com.bb.lib.util.SpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.bb.lib.component.mine.MineFixture.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: customer service shows its page with the user's token, offers the QQ dialog and opens feedback. */
@RunWith(RobolectricTestRunner.class)
public class KeFuActivityTest {
    @Rule
    public final MineFixture fx = new MineFixture();
    /**
     * Holds the causingSubscriber of each SubscriberExceptionEvent delivered while this test is
     * registered. A subscriber that throws while handling an event therefore shows up here and can
     * be asserted on.
     */
    private final List<Object> failed = new ArrayList<>(); // subscribers that threw

    @Subscribe
    public void on(SubscriberExceptionEvent event) {
        failed.add(event.causingSubscriber);
    }

    @Test
    public void servicePageQqDialogAndFeedback() {
        fx.login("13800000031");
        KeFuActivity activity = Robolectric.buildActivity(KeFuActivity.class).setup().get();
        WebView web = activity.findViewById(AppResources.id.activity_mine_kefu_webView);
        // The token in the URL is read back from the "login" preferences that the fixture's login
        // wrote, which ties the page to that login. Only the prefix up to "deviceId=" is compared,
        // so the device id is left unchecked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.loanapp.example:8081/jyqb/html/service.html?token="
                + SpHelper.getInstance("login").getString("token") + "&deviceId="));

        click(activity.findViewById(AppResources.id.activity_mine_kefu_tv_qq));
        View dialog = MineFixture.popup().getContentView();
        assertEquals("官方客服QQ：1234567890",
                ((TextView) dialog.findViewById(AppResources.id.view_popup_center_tv_content_top)).getText().toString());
        // One tap on the popup's button is expected both to copy the number and to end in a toast,
        // and both are asserted below.
        click(dialog.findViewById(AppResources.id.view_popup_center_bt_open));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("本机未安装QQ应用", ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(AppResources.id.activity_mine_kefu_tv_advice));
        assertEquals(AdviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineThePageTakesASkinChange() {
        fx.offline();
        KeFuActivity activity = Robolectric.buildActivity(KeFuActivity.class).setup().get();
        // Registering only around the post limits what failed records to this one event's
        // delivery.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new StringHolder2("daikuanyi"));
        EventBus.getDefault().unregister(this);
        assertFalse(failed.contains(activity));
        // Offline, the WebView is expected never to have loaded anything, so its last loaded URL
        // stays null.
        assertNull(shadowOf((WebView) activity.findViewById(AppResources.id.activity_mine_kefu_webView)).getLastLoadedUrl());
    }
}
