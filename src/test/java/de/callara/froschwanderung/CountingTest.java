/*
 * Drives TrackingActivity and WayBackActivity under Robolectric while the connectivity shadow
 * reports no active network, then reads the rows back through LocalDatabaseHelper. Each test opens
 * a counting screen with fixed place and weather extras, taps the counter buttons, confirms the
 * save dialog and compares a column dump of a table with the expected text. countingScreen, save
 * and rows are static so ServerJobsTest can reuse them for its online cases. The last test drops
 * both tables first to check that a failed insert keeps the count on screen and shows the error
 * toast.
 */
package de.callara.froschwanderung;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Outbound and return counts on a phone without a network: each goes into its local table. */
@RunWith(RobolectricTestRunner.class)
public class CountingTest {

    @Before
    public void offline() {
        // Runs before each test; with no active network NetworkHelper reports offline, so both
        // screens take their local storage path.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static <T extends Activity> T countingScreen(Class<T> screen) {
        // The temperature 7.5 and the weather text given here reappear in the weather label and in
        // every stored row below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("location", "Priestersee")
                .putExtra("weather", "leicht bewölkt")
                .putExtra("temperature", 7.5);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work the screen posted during setup before the test starts tapping.
        Screens.idle(100);
        return activity;
    }

    /** Taps save and confirms with "Ja". */
    static void save(Activity screen, int saveButton) {
        screen.findViewById(saveButton).performClick();
        // Checking the title first makes the test fail here if no confirmation opened, instead of
        // pressing a button of some other dialog.
        assertEquals("Speichern bestätigen", Screens.title());
        Screens.press(DialogInterface.BUTTON_POSITIVE);
    }

    static String rows(String table) {
        SQLiteDatabase db = new LocalDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        StringBuilder rows = new StringBuilder();
        // Ordered by id, so rows come back in insert order; the null arguments select all columns
        // and all rows.
        try (Cursor cursor = db.query(table, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                for (String column : cursor.getColumnNames()) {
                    // id and date change from run to run and are skipped; every other column is
                    // written as name=value and a space, one line per row, for example
                    // "frog_counter=2 frog_species=Erdkröte infected=1 \n".
                    if (!column.equals("id") && !column.equals("date")) {
                        rows.append(column).append('=').append(cursor.getString(cursor.getColumnIndex(column))).append(' ');
                    }
                }
                rows.append('\n');
            }
        }
        db.close();
        return rows.toString();
    }

    @Test
    public void outboundCountOfflineIsKeptInMigrations() {
        TrackingActivity tracking = countingScreen(TrackingActivity.class);
        assertEquals("leicht bewölkt 7.5°C", Screens.text(tracking, R.id.textViewWeatherHin));
        // Three increments and one decrement leave a count of 2; the single infected tap gives
        // infected=1.
        tracking.findViewById(R.id.buttonIncrement).performClick();
        tracking.findViewById(R.id.buttonIncrement).performClick();
        tracking.findViewById(R.id.buttonIncrement).performClick();
        tracking.findViewById(R.id.buttonDecrement).performClick();
        tracking.findViewById(R.id.buttonIncrementInfiziertHinweg).performClick();

        save(tracking, R.id.buttonSave);

        // No species is picked in this test, so Erdkröte is what the screen stores when nothing is
        // chosen.
        assertEquals("temperature=7.5 weather_description=leicht bewölkt location=Priestersee frog_counter=2 "
                + "frog_species=Erdkröte infected=1 \n", rows("migrations"));
        // Both counters are back at zero after a successful local save.
        assertEquals("Anzahl: 0", Screens.text(tracking, R.id.textViewCounter));
        assertEquals("Anzahl: 0", Screens.text(tracking, R.id.textViewCounterInfiziertHinweg));
    }

    @Test
    public void returnCountOfflineIsKeptInReturnMigrations() {
        WayBackActivity wayBack = countingScreen(WayBackActivity.class);
        // The count never goes below zero.
        wayBack.findViewById(R.id.buttonDecrementWayBack).performClick();
        wayBack.findViewById(R.id.buttonIncrementWayBack).performClick();
        ((android.widget.Spinner) wayBack.findViewById(R.id.spinnerToadTypeWayBack)).setSelection(3);
        // A spinner reports its new selection through a posted callback, so the looper has to run
        // before saving; index 3 is stored as Grasfrosch.
        Screens.idle(100);

        save(wayBack, R.id.buttonSaveWayBack);

        assertEquals("temperature=7.5 weather_description=leicht bewölkt location=Priestersee frog_counter=1 "
                + "frog_species=Grasfrosch \n", rows("return_migrations"));
        // The return count must not end up in the outbound table.
        assertEquals("", rows("migrations"));
    }

    @Test
    public void countsThatCannotBeStoredAreNotReportedAsStored() {
        SQLiteDatabase db = new LocalDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // With both tables dropped the database still opens but every insert fails.
        db.execSQL("DROP TABLE migrations");
        db.execSQL("DROP TABLE return_migrations");
        db.close();

        TrackingActivity tracking = countingScreen(TrackingActivity.class);
        tracking.findViewById(R.id.buttonIncrement).performClick();
        save(tracking, R.id.buttonSave);
        assertEquals("Fehler beim Speichern der Daten!", ShadowToast.getTextOfLatestToast());
        // The count stays on screen after the failed save, so the user can try again.
        assertEquals("Anzahl: 1", Screens.text(tracking, R.id.textViewCounter));

        WayBackActivity wayBack = countingScreen(WayBackActivity.class);
        wayBack.findViewById(R.id.buttonIncrementWayBack).performClick();
        save(wayBack, R.id.buttonSaveWayBack);
        assertEquals("Fehler beim Speichern der Daten!", ShadowToast.getTextOfLatestToast());
        assertEquals("Anzahl: 1", Screens.text(wayBack, R.id.textViewCounterWayBack));
    }
}
