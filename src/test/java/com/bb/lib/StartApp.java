/*
 * Starts StubServer on port 18080, the port in ApiConfig's base URLs, and always stops it in the
 * finally block. The run opens the launcher activity, lets the splash time pass and goes through
 * any guide pages. It then polls for the next activity the welcome screen starts, launches that
 * activity, and captures the main screen. screen waits, collects the visible texts, renders the
 * decor view to a PNG and prints both; launch builds each activity from its intent; settle runs
 * the main looper in real time.
 */
package com.bb.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README), not a test: the backend stand-in runs and, with Robolectric as the device, the
 * manifest's launcher activity runs to the main screen as a user would take it there. Each screen's text is
 * printed and its picture saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Numbers the pictures in the order they are taken, such as 1-splash.png and then
     * 2-guide1.png.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the user allows what the app asks for
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            Activity welcome = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            screen(welcome, "splash");
            // Runs four seconds of Robolectric's clock so the timed splash step can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            ViewPager guide = (ViewPager) welcome.findViewById(R.id.activity_welcome_vp);
            // A null adapter means there are no guide pages, so both the loop and the button click
            // are skipped.
            for (int i = 0; guide.getAdapter() != null && i < guide.getAdapter().getCount(); i++) {
                guide.setCurrentItem(i, false);
                screen(welcome, "guide" + (i + 1));
            }
            if (guide.getAdapter() != null) welcome.findViewById(R.id.activity_welcome_bt).performClick();
            Intent next = null;
            // The next activity may start only after background work replies, so this polls up to
            // 100 times, each with at least 50 ms of real settling.
            for (int i = 0; i < 100 && next == null; i++) {
                settle(50);
                next = shadowOf(welcome).getNextStartedActivity();
            }
            Activity main = launch(next);
            settle(3000);
            screen(main, "main");
        } finally {
            server.stop();
        }
    }

    /**
     * Builds whatever activity the intent names, passing the intent along, and takes it through
     * setup (create, start, resume, visible).
     */
    private Activity launch(Intent intent) throws Exception {
        System.out.println("== start " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static void settle(long ms) throws InterruptedException {
        // Sleeping between idle passes gives other threads, such as network replies, real time to
        // post back to the main looper.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void screen(Activity activity, String name) throws Exception {
        settle(300);
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        texts(root, text);
        File png = new File("target/screens", ++shots + "-" + name + ".png");
        png.getParentFile().mkdirs();
        // The bitmap takes the decor view's laid-out size, so the picture matches what was drawn
        // on screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + png + "):" + text);
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return; // off the screen: not shown
        // Only non-empty texts are added, each as " [text]", in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
