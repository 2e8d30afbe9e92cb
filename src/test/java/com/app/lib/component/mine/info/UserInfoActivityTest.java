/*
 * Robolectric tests drive the profile, nickname and phone screens against a stub server that the
 * MineFixture rule supplies. They then check both the stub's record of the customer and the local
 * userinfo preferences. Each test logs in its own phone number, so server records do not overlap.
 * Asynchronous work is awaited with waitFor and idle rather than fixed sleeps, except where the
 * timer itself is under test.
 */
package com.app.lib.component.mine.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.bb.lib.AppResources;
import com.bb.lib.component.mine.MineFixture;
import com.bb.lib.util.SpHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import stubserver.StubServer;

import static com.bb.lib.component.mine.MineFixture.click;
import static com.bb.lib.component.mine.MineFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static com.bb.lib.component.mine.MineFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the profile shows the user; a picked avatar is uploaded and saved, the nickname changed and the phone rebound. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: images are decoded for real
public class UserInfoActivityTest {
    /**
     * JUnit creates a new test instance for each method, so every test gets a fresh fixture.
     */
    @Rule
    public final MineFixture fx = new MineFixture();

    /**
     * Reads a TextView's current text as a String; a view that is not a TextView fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void avatarAndNicknameAreSavedOnTheServer() throws Exception {
        // login returns the stub's customer record, whose fields the test reads after requests
        // complete to see what the server saved.
        StubServer.Customer me = fx.login("13800000071");
        // Granted up front so permission checks in the picker flow pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // For phone 13800000071 the defaults are a nickname built from the last four digits, 0071,
        // and the number masked to its first three and last two digits.
        assertEquals("用户0071", text(activity, AppResources.id.activity_user_info_tv_name));
        assertEquals("138******71", text(activity, AppResources.id.activity_user_info_tv_phone));
        assertEquals("未认证", text(activity, AppResources.id.activity_user_info_tv_auth));

        // from the gallery: uploaded, saved on the server and shown
        ImageView avatar = activity.findViewById(AppResources.id.activity_user_info_iv_icon);
        // Kept so the test can check later that a new drawable replaced it, not merely that one
        // exists.
        Drawable before = avatar.getDrawable();
        click(activity.findViewById(AppResources.id.activity_user_info_rl_icon));
        click(MineFixture.popup().getContentView().findViewById(AppResources.id.view_popup_select_pic_tv_pic));
        // The app's logo is copied into the cache directory so the picker can return a real PNG
        // file.
        File photo = new File(activity.getCacheDir(), "photo.png");
        Files.copy(new File("src/main/res/mipmap/logo.png").toPath(), photo.toPath());
        // The gallery answer carries the file as a Uri in the intent's data.
        MineFixture.answerPicker(activity, new Intent().setData(Uri.fromFile(photo)));
        // The upload and save run in the background, so the test waits until the stub records an
        // avatar url.
        waitFor(() -> !me.avatarUrl.isEmpty());
        // The same url must also be saved locally.
        assertEquals(me.avatarUrl, SpHelper.getInstance("userinfo").getString("avatarUrl"));
        // The first upload the stub stored must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fx.server.uploads.values().iterator().next());
        // Under native graphics the image is really decoded, so a new BitmapDrawable shows up only
        // after loading finishes.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && avatar.getDrawable() != before);

        // from the camera: its picture is uploaded too
        click(activity.findViewById(AppResources.id.activity_user_info_rl_icon));
        click(MineFixture.popup().getContentView().findViewById(AppResources.id.view_popup_select_pic_tv_camera));
        // The camera answer carries a Bitmap in the "data" extra instead of a Uri, so the same PNG
        // is decoded into one.
        MineFixture.answerPicker(activity, new Intent().putExtra("data", BitmapFactory.decodeFile(photo.getPath())));
        // A second stored upload shows that the camera bitmap was sent as well.
        waitFor(() -> fx.server.uploads.size() == 2);

        click(activity.findViewById(AppResources.id.activity_user_info_rl_name));
        // The nickname screen is started for a result; building it from that same intent gives it
        // the extras the profile passed.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        UserNameActivity name = Robolectric.buildActivity(UserNameActivity.class, edit.intent).setup().get();
        ((EditText) name.findViewById(AppResources.id.activity_user_name_et_name)).setText("小明");
        // The save button is the menu text in the blue title bar.
        click(name.findViewById(AppResources.id.activity_base_blue_tv_menu));
        // The screen finishes only after the save, so waiting for it also waits for the request.
        waitFor(name::isFinishing);
        assertEquals("小明", me.nickName);
        assertEquals("小明", SpHelper.getInstance("userinfo").getString("nickName"));
        // The two activities were built separately, so the result is handed back by hand to check
        // that the profile updates its label.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("小明", text(activity, AppResources.id.activity_user_info_tv_name));
    }

    /** The step's countdown starts from this many seconds instead of 120. */
    private static void countFrom(UserPhoneActivity activity, String step, int seconds) throws Exception {
        Field view = UserPhoneActivity.class.getDeclaredField(step);
        view.setAccessible(true);
        Field countdown = view.getType().getDeclaredField("countdown");
        countdown.setAccessible(true);
        countdown.setInt(view.get(activity), seconds);
    }

    @Test
    public void codeButtonsUnlockWhenTheScreenRunsBehindTheTimer() throws Exception {
        fx.login("13800000073");
        UserPhoneActivity activity = Robolectric.buildActivity(UserPhoneActivity.class).setup().get();
        // Tapping change creates step one, whose view the countdown helper then reaches.
        click(activity.findViewById(AppResources.id.view_user_phone_bt_change));
        // A 2-second count keeps the test short.
        countFrom(activity, "stepOneView", 2);
        TextView code = activity.findViewById(AppResources.id.view_user_phone_step_one_tv_code);
        click(code);
        // idle() then runs the queued updates all at once; 3.5 s covers the 2-second count with a
        // margin.
        Thread.sleep(3500); // the UI thread is held up while the timer ticks three times
        idle();
        // The label is back to its idle text and the button is clickable again, even though the
        // ticks arrived late and bunched together.
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isClickable());

        ((EditText) activity.findViewById(AppResources.id.view_user_phone_step_one_et_code)).setText(fx.server.captchas.get("13800000073"));
        // Step one is passed with the code the stub issued, so that step two's views get created.
        click(activity.findViewById(AppResources.id.view_user_phone_step_one_bt_next));
        // The step-two field is missing until that view is built, so its appearance marks the
        // switch.
        waitFor(() -> activity.findViewById(AppResources.id.view_user_phone_step_two_et_phone) != null);
        // Step two's countdown field only exists after the switch, so this has to come after the
        // wait.
        countFrom(activity, "stepTwoView", 2);
        ((EditText) activity.findViewById(AppResources.id.view_user_phone_step_two_et_phone)).setText("13900000073");
        TextView code2 = activity.findViewById(AppResources.id.view_user_phone_step_two_tv_code);
        click(code2);
        // The same delay and check as step one, now for the new number's code button.
        Thread.sleep(3500);
        idle();
        assertEquals("获取验证码", code2.getText().toString());
        assertTrue(code2.isClickable());
    }

    @Test
    public void phoneIsRebound() {
        StubServer.Customer me = fx.login("13800000072");
        UserPhoneActivity activity = Robolectric.buildActivity(UserPhoneActivity.class).setup().get();
        // Masked to the first three and last two digits.
        assertEquals("138******72", text(activity, AppResources.id.view_user_phone_tv_phone));
        click(activity.findViewById(AppResources.id.view_user_phone_bt_change));
        click(activity.findViewById(AppResources.id.view_user_phone_step_one_tv_code));
        // The stub records a captcha per phone number once it has sent one, so the test waits for
        // that entry.
        waitFor(() -> fx.server.captchas.containsKey("13800000072"));
        ((EditText) activity.findViewById(AppResources.id.view_user_phone_step_one_et_code)).setText(fx.server.captchas.get("13800000072"));
        click(activity.findViewById(AppResources.id.view_user_phone_step_one_bt_next));
        waitFor(() -> activity.findViewById(AppResources.id.view_user_phone_step_two_et_phone) != null);

        ((EditText) activity.findViewById(AppResources.id.view_user_phone_step_two_et_phone)).setText("13900000072");
        click(activity.findViewById(AppResources.id.view_user_phone_step_two_tv_code));
        waitFor(() -> fx.server.captchas.containsKey("13900000072"));
        ((EditText) activity.findViewById(AppResources.id.view_user_phone_step_two_et_code)).setText(fx.server.captchas.get("13900000072"));
        click(activity.findViewById(AppResources.id.view_user_phone_step_two_bt_next));
        // The server's record changes only after step two succeeds.
        waitFor(() -> "13900000072".equals(me.phone));
        assertEquals("13900000072", SpHelper.getInstance("userinfo").getString("phone"));
        assertEquals("139******72", text(activity, AppResources.id.view_user_phone_tv_phone));
        // The stub also keeps the customer under the new number.
        assertTrue(fx.server.customers.containsKey("13900000072"));
    }
}
