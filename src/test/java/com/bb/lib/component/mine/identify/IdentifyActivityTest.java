/*
 * Checks IdentifyActivity's real-name form against StubServer without MineFixture. Set-up starts
 * the server on the app's port and registers a Catcher for FlagHolder events, and tear-down undoes
 * both in reverse order. The test logs in through CustomerApi to store a token, then submits an
 * identity number that the screen rejects and then one the server accepts. It checks the toast,
 * the activity result, the stored flag, the single event and the server's customer record.
 */
package com.bb.lib.component.mine.identify;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.lib.framework.FlagHolder;
import com.bb.lib.AppResources;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.util.SpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The real-name check, as the Mine tab opens it (request 2, no url). */
@RunWith(RobolectricTestRunner.class)
public class IdentifyActivityTest {
    private StubServer server;
    /**
     * Catcher is registered as a separate object rather than the test instance. Its copy-on-write
     * list lets events added from any thread sit alongside reads in the test.
     */
    private final Catcher events = new Catcher();

    public static class Catcher {
        final List<Boolean> auth = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(FlagHolder e) {
            auth.add(e.getValue());
        }
    }

    @Before
    public void setUp() {
        server = StubServer.start(18080);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        server.stop();
    }

    private void submit(View page, String name, String card) {
        ((TextView) page.findViewById(AppResources.id.activity_identify_et_name)).setText(name);
        ((TextView) page.findViewById(AppResources.id.activity_identify_et_card)).setText(card);
        // Sleeping 600 ms gets past the double-tap guard, as MineFixture.click does, and idling
        // the main looper runs whatever the tap posted.
        SystemClock.sleep(600);
        page.findViewById(AppResources.id.activity_identify_bt_identify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void realNameIsCheckedHereThenByTheServerAndStored() {
        CustomerApi.sendCaptcha("13800000031").toBlocking().single();
        String answer = CustomerApi.login("13800000031", server.captchas.get("13800000031"), null).toBlocking().single().body();
        SpHelper.getInstance("login").put("token", JSON.parseObject(answer).getJSONObject("content").getString("token"));

        Activity activity = Robolectric.buildActivity(IdentifyActivity.class).setup().get();
        View page = activity.getWindow().getDecorView();
        // The two numbers differ only in their last character. The first is expected to fail the
        // screen's format check, so only the second reaches the server.
        submit(page, "张三", "110105194912310021");
        assertEquals("身份证格式错误", ShadowToast.getTextOfLatestToast());

        submit(page, "张三", "11010519491231002X");
        assertEquals("恭喜您，认证成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The result code 1 and the auth extra are what an opener of this screen would receive,
        // and they are read here from the shadow.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("auth", false));
        assertTrue(SpHelper.getInstance("userinfo").getBoolean("auth"));
        // Exactly one FlagHolder event, with value true, is expected, which shows the rejected
        // submission posted none.
        assertEquals(1, events.auth.size());
        assertTrue(events.auth.get(0));
        assertTrue(server.customers.get("13800000031").realNameAuth);
        assertEquals("张三", server.customers.get("13800000031").realName);
    }
}
