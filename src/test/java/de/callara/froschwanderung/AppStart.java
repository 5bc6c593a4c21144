/*
 * Runs the app's launcher screen once under Robolectric while a StubServer serves replies from the
 * directory in the stub.dir system property, then prints a text dump of the result. After about
 * three and a half seconds it reports the screen class, whether it already moved on, every visible
 * non-empty text with buttons marked, and the latest dialog title and toast if there are any. The
 * server is stopped in finally, so a failing launch does not leave it running.
 */
package de.callara.froschwanderung;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

import stubserver.StubServer;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): starts the stand-in server, launches the launcher
 * activity under Robolectric, lets the start screen settle and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // stub.dir has to be set when the test runs; Path.of throws a NullPointerException if the
        // property is missing.
        StubServer server = new StubServer(Path.of(System.getProperty("stub.dir")));
        try {
            Activity screen = Robolectric.setupActivity(StartLoginActivity.class);
            // Screens.pause waits in real time while advancing the paused main looper in steps, so
            // background replies and delayed splash steps both get to finish.
            Screens.pause(3500);
            System.out.println("Screen: " + screen.getClass().getSimpleName()
                    + (screen.isFinishing() ? " (finished, the next screen was started)" : ""));
            print(screen.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog stays set after a dialog is dismissed, so only a dialog still
            // showing is reported.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + Shadows.shadowOf(dialog).getTitle());
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return;
        // Button extends TextView, so buttons are caught by this check too and tagged in the
        // output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "  [Button] " : "  ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
