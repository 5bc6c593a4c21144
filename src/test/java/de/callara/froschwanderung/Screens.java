package de.callara.froschwanderung;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets background threads and the paused main looper run until a screen reaches the state a test waits for, and taps
 * through the app's dialogs and screen changes.
 */
final class Screens {

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("screen did not settle");
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run for millis of real time. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static AlertDialog dialog() {
        idle(0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text of a TextView on screen. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String title() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps item index of the list dialog on top. */
    static void choose(int index) {
        AlertDialog dialog = dialog();
        dialog.getListView().performItemClick(null, index, index);
        idle(0);
    }

    /** Taps a button of the dialog on top, e.g. AlertDialog.BUTTON_POSITIVE. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    /** The launcher screen once its probe is over: its buttons show, or it went on to the home screen. */
    static StartLoginActivity settledStartScreen() {
        StartLoginActivity start = Robolectric.setupActivity(StartLoginActivity.class);
        waitUntil(() -> start.isFinishing() || start.findViewById(R.id.btnLogin).getVisibility() == View.VISIBLE);
        return start;
    }

    /** Stores an outbound and a return count as the counting screens keep them offline. */
    static void storeLocalRows() {
        SQLiteDatabase db = new LocalDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("date", "2026-03-01 19:30:00");
        row.put("temperature", 6.0);
        row.put("weather_description", "Regen");
        row.put("location", "Altbuchhorst");
        row.put("frog_counter", 9);
        row.put("frog_species", "Moorfrosch");
        db.insert("return_migrations", null, row);
        row.put("frog_counter", 12);
        row.put("infected", 2);
        db.insert("migrations", null, row);
        db.close();
    }

    /** The screen that activity started last, created, started and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity activity, Class<T> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        }
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }
}
