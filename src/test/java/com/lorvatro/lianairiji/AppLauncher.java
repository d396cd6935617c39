/*
 * Launches the app from its splash screen under Robolectric and prints the text of whatever screen
 * ends up showing. `launch` starts the stub backend and builds `SplashActivity`, then advances the
 * main looper one second. If a dialog is showing it prints it and clicks its yes button. It then
 * polls until the splash records an activity start, builds that activity from the recorded intent
 * and prints it. `print` and `collect` walk the view tree depth-first, gathering the non-empty
 * text of visible `TextView`s.
 */
package com.lorvatro.lianairiji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvatro.lianairiji.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command's host part (stubs/start.sh): launches the app as Android would, agrees to
 * the privacy dialog as a user would, lets the splash move on, and prints the showing screen.
 * Run only by name (mvn test -Dtest=AppLauncher), so it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubBackend.start();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main-looper tasks that are due within one second of virtual time, so work the
        // splash posts with a delay of up to a second happens before the dialog check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may be null or already dismissed; in either case nothing is clicked and the
        // splash is left to move on by itself.
        if (dialog != null && dialog.isShowing()) {
            print("dialog", dialog.getWindow().getDecorView());
            dialog.findViewById(R.id.yes).performClick();
        }
        Intent next = null;
        // Up to 300 rounds, each idling the looper and sleeping 20 ms of real time, which is about
        // six seconds for background threads to answer. The loop stops at the first recorded
        // start.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        if (next != null) {
            // `asSubclass` throws `ClassCastException` if the started component is not an
            // `Activity`.
            Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(target, next).setup().get();
            // About half a second (25 × 20 ms) for the new screen's first requests to answer
            // before it is printed.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        // With no start recorded, `activity` is still the splash, so the splash itself is printed.
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private static void print(String title, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Showing: " + title + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
