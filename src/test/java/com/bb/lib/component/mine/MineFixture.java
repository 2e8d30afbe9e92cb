package com.bb.lib.component.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.bb.lib.AppConfig;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.util.AppUtils;
import com.bb.lib.util.SpHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the Mine-area tests share: the backend stand-in on the app's port, a logged-in user, clicks and waits. */
public class MineFixture extends ExternalResource {
    public StubServer server;
    private HttpServer failing;

    @Override
    protected void before() throws Exception {
        // The app's statics outlive a test while each test's clock starts again: forget the last tap.
        Field lastClick = AppUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Half of Long.MIN_VALUE keeps "now minus last tap" positive: 600 - (-4.6e18) is about
        // 4.6e18, while subtracting Long.MIN_VALUE itself would overflow to a negative number.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        // Tries every 100 ms, 601 times in all, so it waits about a minute before rethrowing the
        // port error.
        for (int i = 0; server == null; i++) {
            try {
                server = StubServer.start(18080);
            } catch (UncheckedIOException busy) { // another run on this machine holds the port: wait for it
                if (i == 600) throw busy;
                Thread.sleep(100);
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
        if (failing != null) failing.stop(0);
        // AppConfig is static and outlives the test, so the connected state that offline() cleared
        // is put back here.
        AppConfig.networkState = 1;
    }

    /** The device has no connection (what the app's connectivity receiver then finds). */
    public void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        AppConfig.networkState = 0;
    }

    /** From now on the backend answers every request with this error message (in the stand-in's place). */
    public void answerAll(String errmsg) throws IOException {
        // The stub must stop first to free the port that the failing server then binds.
        server.stop();
        byte[] body = ("{\"errmsg\":\"" + errmsg + "\"}").getBytes(StandardCharsets.UTF_8);
        failing = HttpServer.create(new InetSocketAddress(server.port), 0);
        failing.createContext("/", exchange -> {
            // The length is the body's UTF-8 byte count, not its character count; each Chinese
            // character takes 3 bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
    }

    /** Logs in through the API and keeps what the login screens keep; returns the server's customer. */
    public StubServer.Customer login(String phone) {
        CustomerApi.sendCaptcha(phone).toBlocking().single();
        // Needs the captcha the stub recorded for this phone, so sendCaptcha must run first.
        String body = CustomerApi.login(phone, server.captchas.get(phone), null).toBlocking().single().body();
        SpHelper.getInstance("login").put("token", JSON.parseObject(body).getJSONObject("content").getString("token"));
        SpHelper.getInstance("login").put("isLogin", "yes");
        StubServer.Customer customer = server.customers.get(phone);
        SpHelper.getInstance("userinfo").put("phone", phone);
        SpHelper.getInstance("userinfo").put("nickName", customer.nickName);
        return customer;
    }

    /** A tap as a user makes it: past the double-tap guard, then the main looper idled. */
    public static void click(View view) {
        SystemClock.sleep(600);
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper until the condition holds (replies come from other threads), at most 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 100 rounds, each advancing the looper 50 ms and sleeping 50 ms of real time, so
        // both clocks move about 5 s before the assertion fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the reply that met the condition posted to the main looper.
        idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The image picker that the caller just opened (the screen the manifest names for its intent) gets Android's
     * answer; its result goes back to the caller.
     */
    public static void answerPicker(Activity caller, Intent androidAnswer) throws Exception {
        // Takes the next queued start, so call this right after the caller opened the picker and
        // before anything else reads that queue.
        ShadowActivity.IntentForResult open = shadowOf(caller).getNextStartedActivityForResult();
        String screen = caller.getPackageManager().getActivityInfo(open.intent.getComponent(), 0).name;
        Activity picker = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), open.intent).setup().get();
        // The picker opens Android's own chooser for a result; handing it Android's answer lets
        // the picker set its own result, which is passed back below.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, androidAnswer);
        shadowOf(caller).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    public static PopupWindow popup() {
        // Only the latest popup of the whole application is returned, so read it right after the
        // click that opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
