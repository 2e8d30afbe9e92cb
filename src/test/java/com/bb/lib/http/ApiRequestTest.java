/*
 * Calls `CustomerApi` and `SysApi` through their Rx observables against a StubServer on port
 * 18080, blocking on each response. These tests check that the shared request layer attaches the
 * stored token and the device, and that it answers from cache when the server is gone.
 */
package com.bb.lib.http;

import com.alibaba.fastjson.JSON;
import com.bb.lib.api.customer.CustomerApi;
import com.bb.lib.api.sys.SysApi;
import com.bb.lib.util.AppInfo;
import com.bb.lib.util.SpHelper;
import com.lzy.okgo.model.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The request layer the API classes share, against the in-process backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(18080);
    }

    @After
    public void stopServer() {
        // The cache test sets the field to null after stopping the server itself.
        if (server != null) {
            server.stop();
        }
    }

    private String loginAs(String phone) {
        // The StubServer stores each captcha it sends in `server.captchas`, and the login reads it
        // from there.
        CustomerApi.sendCaptcha(phone).toBlocking().single();
        Response<String> login = CustomerApi.login(phone, server.captchas.get(phone), null).toBlocking().single();
        // Returns the token found at `content.token` in the login reply.
        return JSON.parseObject(login.body()).getJSONObject("content").getString("token");
    }

    @Test
    public void commonHeadersCarryTheTokenFromTheLoginPrefsAndTheDevice() {
        SpHelper.getInstance("login").put("token", loginAs("13800000001"));

        Response<String> profile = CustomerApi.getAuthUser().toBlocking().single();
        assertEquals("13800000001", JSON.parseObject(profile.body()).getJSONObject("content").getString("phone"));

        SysApi.wakeDevice("116.4", "39.9").toBlocking().single();
        // The device call succeeding here shows that the device id was sent with the request.
        assertTrue(server.devices.containsKey(AppInfo.getDeviceId()));

        // Clearing the `login` prefs removes the token, so the server then refuses the profile
        // call.
        SpHelper.getInstance("login").clear();
        assertEquals("请先登录", JSON.parseObject(CustomerApi.getAuthUser().toBlocking().single().body()).getString("errmsg"));
    }

    @Test
    public void aFailedRequestAnswersFromTheLastGoodAnswer() {
        SpHelper.getInstance("login").put("token", loginAs("13800000002"));
        Response<String> live = CustomerApi.getAuthUser().toBlocking().single();
        assertFalse(live.isFromCache());

        server.stop();
        // Set to null so that `stopServer` does not stop the server a second time.
        server = null;
        Response<String> cached = CustomerApi.getAuthUser().toBlocking().single();
        assertTrue(cached.isFromCache());
        // The cached body equals the last live body, byte for byte.
        assertEquals(live.body(), cached.body());
    }
}
