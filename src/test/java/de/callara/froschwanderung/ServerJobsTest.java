/*
 * Exercises the app's network jobs against a StubServer started fresh from the stub.dir directory
 * before each test and stopped after it. The start screen's version probe and update dialog,
 * login, weather lookup, sending counts and syncing stored rows are each driven through their
 * screens. Results are checked on screen, in the local tables, or by reading the server's route
 * totals back through DataFetcher. Some tests stop the server or replace it with one serving
 * another version file, and server.requests counts how often a path was hit.
 */
package de.callara.froschwanderung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.Reference;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.StubServer;

/** The jobs that talk to the servers, against the stand-in server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * The route totals read back through fetch; the tests expect them to reflect the counts posted
     * earlier in the same test.
     */
    private static final String BOTH_ROUTES = "https://amphibian-stats.example/get_both_routes_migrations.php";

    /**
     * Replaced by serveNewerVersion and set to null by a test that stops it early, which is why
     * stopServer checks for null.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(Path.of(System.getProperty("stub.dir")));
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** What the server answers at url, read through the app's DataFetcher. */
    static JSONArray fetch(String url) {
        // A one-element array lets the anonymous callback store a result that the waiting lambda
        // can read.
        JSONArray[] result = new JSONArray[1];
        DataFetcher.DataFetcherCallback callback = new DataFetcher.DataFetcherCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                result[0] = data;
            }

            @Override
            public void onError(String errorMessage) {
                // An error message is turned into an AssertionError raised from the callback.
                throw new AssertionError(errorMessage);
            }
        };
        new DataFetcher(url).fetchData(callback);
        // fetchData works in the background; waitUntil keeps running the main looper until
        // onSuccess has stored the array.
        Screens.waitUntil(() -> result[0] != null);
        // Keeps the callback object reachable until this point, so it cannot be garbage collected
        // while the wait runs.
        Reference.reachabilityFence(callback);
        return result[0];
    }

    @Test
    public void probeSucceedsAndShowsButtonsWithoutUpdateDialog() {
        // With the version file the server normally serves, the probe ends with the buttons
        // showing and neither a toast nor a dialog.
        StartLoginActivity start = Screens.settledStartScreen();
        assertEquals(View.VISIBLE, start.findViewById(R.id.btnGuest).getVisibility());
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Restarts the server with a version file that names a newer version. */
    private void serveNewerVersion() throws Exception {
        server.stop();
        // The new temporary directory holds only version.json, so the restarted server answers
        // with a newer version and the given APK URL.
        Path dir = Files.createTempDirectory("stub");
        Files.writeString(dir.resolve("version.json"), "{\"version\":\"1.13\",\"apk_url\":\"https://updates.example/app.apk\"}");
        server = new StubServer(dir);
    }

    @Test
    public void newerVersionAsksForTheUpdate() throws Exception {
        serveNewerVersion();

        StartLoginActivity start = Screens.settledStartScreen();
        // The update dialog appears after the probe reply, so it is awaited separately from the
        // settled screen.
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update erforderlich", shadowOf(dialog).getTitle());
        // The positive button opens the APK URL with ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        Intent update = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://updates.example/app.apk", update.getDataString());

        // The negative button on the same dialog closes the start screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle(0);
        assertTrue(start.isFinishing());
    }

    @Test
    public void anUpdateAnswerForAClosedStartScreenShowsNoDialog() throws Exception {
        serveNewerVersion();
        // create followed by destroy gives a screen that is already gone before the update check
        // starts.
        StartLoginActivity closed = Robolectric.buildActivity(StartLoginActivity.class).create().destroy().get();
        UpdateChecker.checkForUpdate(closed);
        // Waits until the request really reached the server, then allows half a second for the
        // reply; no dialog may appear for the destroyed screen.
        Screens.waitUntil(() -> server.requests("/version.json") == 1);
        Screens.pause(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void turningTheStartScreenDuringTheSplashOpensTheHomeScreenOnce() {
        // isGuest false makes the start screen skip its buttons and go on to the home screen after
        // the splash.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", 0).edit().putBoolean("isGuest", false).apply();
        ActivityController<StartLoginActivity> controller = Robolectric.buildActivity(StartLoginActivity.class).create().start().resume();
        // recreate replaces the instance as a rotation would, while the splash is still running;
        // the old and new instance must not both open the home screen.
        controller.recreate();
        StartLoginActivity start = controller.get();
        Screens.waitUntil(start::isFinishing);
        Screens.pause(500);
        int homeScreens = 0;
        // Drains all recorded started intents and counts those for MainActivity; a duplicate start
        // would make the count 2.
        for (Intent started; (started = shadowOf(start).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(MainActivity.class.getName())) homeScreens++;
        }
        assertEquals(1, homeScreens);
    }

    @Test
    public void loginChecksThePasswordAndTheNextStartSkipsTheButtons() {
        StartLoginActivity start = Screens.settledStartScreen();
        start.findViewById(R.id.btnLogin).performClick();
        LoginActivity login = Screens.next(start, LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUsername)).setText("erika");
        ((EditText) login.findViewById(R.id.etPassword)).setText("falsch");
        // The StubServer rejects this password, so the login screen stays open and shows the
        // failure toast.
        login.findViewById(R.id.btnLoginConfirm).performClick();
        Screens.waitUntil(() -> "Anmeldung fehlgeschlagen.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.etPassword)).setText("kroetenzaun");
        // With the accepted password the login screen finishes, and the home screen it started
        // shows the stored name.
        login.findViewById(R.id.btnLoginConfirm).performClick();
        Screens.waitUntil(login::isFinishing);
        MainActivity main = Screens.next(login, MainActivity.class);
        assertEquals("Angemeldet als: erika", Screens.text(main, R.id.textViewUser));

        // A later launch reads the stored login, finishes at once and leaves the login button
        // invisible.
        StartLoginActivity again = Screens.settledStartScreen();
        assertTrue(again.isFinishing());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btnLogin).getVisibility());
        Screens.next(again, MainActivity.class);
    }

    @Test
    public void homeScreenShowsTheWeatherOfTheChosenPlace() {
        // Place 0 is Priestersee; the forecast the server returns is shown as weather text
        // followed by the temperature.
        MainActivity main = MainActivityTest.homeAt(0);
        Screens.waitUntil(() -> !Screens.text(main, R.id.textViewWeather).isEmpty());
        assertEquals("Wetter: leicht bewölkt, 7.5°C", Screens.text(main, R.id.textViewWeather));
    }

    @Test
    public void grantedLocationFetchesTheWeatherOnceAtTheStart() {
        MainActivityTest.grantLocationAt(52.406, 13.123);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Screens.waitUntil(() -> Screens.text(main, R.id.textViewWeather).startsWith("Wetter: "));
        // The extra 300 ms leave time for any further request, yet exactly one forecast request
        // may reach the server.
        Screens.pause(300);
        assertEquals(1, server.requests("/v1/forecast"));
    }

    @Test
    public void countsSentFromBothScreensReachTheServer() throws Exception {
        // Two outbound taps and one return tap at Priestersee give totals of 2 and 1 and a
        // difference of 1 in the server's route data.
        TrackingActivity tracking = CountingTest.countingScreen(TrackingActivity.class);
        tracking.findViewById(R.id.buttonIncrement).performClick();
        tracking.findViewById(R.id.buttonIncrement).performClick();
        tracking.findViewById(R.id.buttonIncrementInfiziertHinweg).performClick();
        CountingTest.save(tracking, R.id.buttonSave);
        Screens.waitUntil(() -> "Daten erfolgreich gesendet".equals(ShadowToast.getTextOfLatestToast()));

        WayBackActivity wayBack = CountingTest.countingScreen(WayBackActivity.class);
        wayBack.findViewById(R.id.buttonIncrementWayBack).performClick();
        // Clearing the toasts makes the wait below see the second screen's toast, not the one left
        // over from the first.
        ShadowToast.reset();
        CountingTest.save(wayBack, R.id.buttonSaveWayBack);
        Screens.waitUntil(() -> "Daten erfolgreich gesendet".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("[{\"location\":\"Priestersee\",\"frog_species\":\"Erdkröte\",\"total_hinweg\":2,"
                + "\"total_rueckweg\":1,\"differenz\":1}]", fetch(BOTH_ROUTES).toString());
        // Counts that reached the server are not also kept in the local tables.
        assertEquals("", CountingTest.rows("migrations") + CountingTest.rows("return_migrations"));
    }

    @Test
    public void countsWhosePostFailsAreKeptLocally() {
        // With the server stopped every POST fails; setting the field to null keeps stopServer
        // from stopping it a second time.
        server.stop();
        server = null;
        TrackingActivity tracking = CountingTest.countingScreen(TrackingActivity.class);
        tracking.findViewById(R.id.buttonIncrement).performClick();
        CountingTest.save(tracking, R.id.buttonSave);
        WayBackActivity wayBack = CountingTest.countingScreen(WayBackActivity.class);
        wayBack.findViewById(R.id.buttonIncrementWayBack).performClick();
        CountingTest.save(wayBack, R.id.buttonSaveWayBack);

        // The failed sends fall back to local rows in the background, so the test waits for the
        // return row, which is saved last.
        Screens.waitUntil(() -> !CountingTest.rows("return_migrations").isEmpty());
        assertEquals("temperature=7.5 weather_description=leicht bewölkt location=Priestersee frog_counter=1 "
                + "frog_species=Erdkröte infected=0 \n", CountingTest.rows("migrations"));
        assertEquals("temperature=7.5 weather_description=leicht bewölkt location=Priestersee frog_counter=1 "
                + "frog_species=Erdkröte \n", CountingTest.rows("return_migrations"));
    }

    @Test
    public void syncUploadsBothTablesAndEmptiesThem() {
        Screens.storeLocalRows();

        SyncActivity sync = Robolectric.setupActivity(SyncActivity.class);
        sync.findViewById(R.id.buttonStartSync).performClick();

        // storeLocalRows gave 12 outbound and 9 return Moorfrosch at Altbuchhorst, hence a
        // difference of 3; the wait inside fetch also lets the sync screen finish.
        assertEquals("[{\"location\":\"Altbuchhorst\",\"frog_species\":\"Moorfrosch\",\"total_hinweg\":12,"
                + "\"total_rueckweg\":9,\"differenz\":3}]", fetch(BOTH_ROUTES).toString());
        // After a full upload both tables are empty and the status line says so.
        assertEquals("Keine lokalen Daten", Screens.text(sync, R.id.textViewSyncStatus));
        assertEquals("", CountingTest.rows("migrations") + CountingTest.rows("return_migrations"));
    }
}
