/*
 * Drives the app from a launcher intent through SplashActivity, prints the visible text of the
 * screen it lands on, and checks what the splash stored from the fetched config. launch() idles
 * the main looper until the splash finishes or shows a dialog. Robolectric only records started
 * intents, so launch() then builds the activity the splash asked for. printTexts walks the view
 * tree recursively. SplashStartTest reuses launch(), and StubServer.start() must run first so the
 * config URL points at the local stub.
 */
package com.bralalin.ghost_video_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralalin.ghost_video_call.activity.SplashActivity;
import com.bralalin.ghost_video_call.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PreferenceStore;
import unnamed.PrefsHelper;

/**
 * Starts the app as the launcher does, against the stub config server, and prints what shows
 * (README: the start command). Also the splash screen's test.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Runs SplashActivity until it moves on (or shows a dialog) and returns the activity it
     * started, or the splash itself when it started none.
     */
    public static Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Each pass runs posted main-thread work and then sleeps so background fetching can
        // progress. 200 passes of 50 ms cap the wait near ten seconds, after which the splash is
        // returned as it stands.
        for (int i = 0; i < 200 && !splash.isFinishing() && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            return splash;
        }
        // The next activity is built from the component class named in the recorded intent and is
        // given that same intent.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    public static void printTexts(View view, StringBuilder out) {
        // Only shown TextViews with non-empty text are printed, two spaces deep. Groups are
        // searched whatever their own text.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void splashStoresTheConfigAndOpensStart() throws Exception {
        StubServer.start();
        Activity shown = launch();
        StringBuilder out = new StringBuilder(shown.getClass().getSimpleName()).append('\n');
        printTexts(shown.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            printTexts(dialog.getWindow().getDecorView(), out.append("Dialog:\n"));
        }
        System.out.print(out);

        assertTrue(shown instanceof StartActivity);
        // The read defaults, 5 and "", differ from the expected values, so passing proves the
        // splash wrote these keys from the served config.
        assertEquals(4, PrefsHelper.getInt(shown, "AdGap", 5));
        assertEquals("admob", PrefsHelper.getString(shown, "priority", ""));
        // Reading through the application and through the activity must see the same stored list.
        assertEquals(6, PreferenceStore.getVideos(RuntimeEnvironment.getApplication()).size());
        assertEquals(2, PreferenceStore.getVideos(shown).get(0).getCount());
    }
}
