/*
 * A logged-in user clicks the environment and skin choices and then the confirm button on
 * ConfigActivity. The test itself is registered on EventBus only around those clicks, so it
 * records each FlagHolder2 value posted during them. It then checks the stored http type, the new
 * skin's tabs and colour, the logout, a single false event, that the screen finishes and
 * LoginActivity starts, and that debug logging has been turned off.
 */
package com.bb.lib.component.mine;

import android.content.Intent;

import com.app.lib.framework.FlagHolder2;
import com.app.lib.framework.SkinManager;
import com.bb.lib.AppResources;
import com.bb.lib.component.mine.setting.ConfigActivity;
import com.bb.lib.util.Logger;
import com.bb.lib.util.SpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bb.lib.component.mine.MineFixture.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the developer's config screen switches environment, skin and log, logs out and goes to login. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    @Rule
    public final MineFixture fx = new MineFixture();
    /**
     * Filled by on() only while this test object is registered.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus finds this handler through the annotation; its value type is Object, so it is
     * compared as a list of Objects.
     */
    @Subscribe
    public void on(FlagHolder2 event) {
        events.add(event.getValue());
    }

    @Test
    public void picksEnvironmentSkinAndLogThenOpensLogin() {
        SpHelper.getInstance("login").put("isLogin", "yes");
        EventBus.getDefault().register(this);
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        click(activity.findViewById(AppResources.id.activity_mine_config_rb_cs));
        click(activity.findViewById(AppResources.id.activity_mine_config_rb_mjb));
        click(activity.findViewById(AppResources.id.activity_mine_config_bt));
        EventBus.getDefault().unregister(this);

        // The default of 2 is returned when nothing is stored, so reading 1 shows the click wrote
        // the value.
        assertEquals(1, SpHelper.getInstance("http").getInt("type", 2));
        assertEquals("majiabao", SkinManager.getCurSkinType());
        assertEquals(Arrays.asList("资讯", "征信", "我的"), SkinManager.getConfigList("Tabbar", "name"));
        // An opaque ARGB colour from the majiabao skin config. The default 0 would mean the key is
        // missing.
        assertEquals(0xFF1FA67A, SkinManager.getColor("ColorTitleRight", 0));
        assertEquals("", SpHelper.getInstance("login").getString("isLogin"));
        // Exactly one flag, false, was posted during the clicks.
        assertEquals(Arrays.asList((Object) false), events);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.bb.lib.component.login.LoginActivity", next.getComponent().getClassName());

        ShadowLog.clear();
        // With logging switched off by the screen, a debug call produces no log entry for this
        // tag.
        Logger.debug("ConfigActivityTest", "hidden");
        assertTrue(ShadowLog.getLogsForTag("ConfigActivityTest").isEmpty());
        // Turns debug logging back on through Logger's static setter.
        Logger.setDebug(true);
    }
}
