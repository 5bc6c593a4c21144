/*
 * Tests the home screen with the place taken either from the manual list or from a location set up
 * in the shadow LocationManager, with no network data to fetch. homeAt and grantLocationAt prepare
 * those two kinds of start and are reused by ServerJobsTest. Taps on the home screen are followed
 * into the counting, statistics, sync, about and legal screens by reading the intent that was
 * started and building the next activity from it through Screens. Further tests cover the dialog
 * for a disabled location service, the sub-location list for Grünheide and the question asked
 * before leaving the app.
 */
package de.callara.froschwanderung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen and what it opens, without a server and without location permission. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The home screen after the permission dialog's "Manuell eingeben" and a place from the manual list. */
    static MainActivity homeAt(int place) {
        // Without the location permission the home screen opens its permission dialog at once; the
        // title check makes sure the negative button pressed next belongs to that dialog.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Standortberechtigung erforderlich", Screens.title());
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        // place is a 0-based index into the manual list; in these tests 0 gives Priestersee and 2
        // Grünheide.
        Screens.choose(place);
        return main;
    }

    /** Grants the location permission and gives GPS a last fix at these coordinates. */
    static void grantLocationAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The tests below expect the home screen to use this last known GPS location as its
        // position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void grünheideAsksForTheSubLocationBeforeCounting() {
        MainActivity main = homeAt(2);
        assertEquals("Ort: Grünheide", Screens.text(main, R.id.textViewLocation));

        main.findViewById(R.id.buttonTracking).performClick();
        assertEquals("Ortsteil auswählen", Screens.title());
        // Index 1 of the sub-location list is Altbuchhorst, and the started intent carries its
        // name and coordinates.
        Screens.choose(1);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Altbuchhorst", intent.getStringExtra("location"));
        // The 1e-9 tolerance makes the comparison of the double extras practically exact.
        assertEquals(52.409, intent.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(13.129, intent.getDoubleExtra("longitude", 0), 1e-9);
        // With nothing to fetch the weather from, this fallback text is what the counting screen
        // receives.
        assertEquals("Keine Wetterdaten", intent.getStringExtra("weather"));
    }

    @Test
    public void grantedLocationNamesThePlaceOfTheLastFixAndAServiceThatIsOffAsksFirst() {
        grantLocationAt(52.41, 13.12);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off the home screen asks the user to turn location on, even though a
        // position is stored.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("Standortdienst deaktiviert", Screens.title());

        // Turning GPS back on is enough; a freshly created home screen then uses the stored
        // position.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The place name is filled in asynchronously, so the test waits until the label is no
        // longer empty.
        Screens.waitUntil(() -> !Screens.text(main, R.id.textViewLocation).isEmpty());
        // Robolectric's Geocoder knows no address.
        assertEquals("Ort: Unbekannter Ort", Screens.text(main, R.id.textViewLocation));
        main.findViewById(R.id.buttonWayBack).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WayBackActivity.class.getName(), intent.getComponent().getClassName());
        // The way-back intent carries the raw coordinates set in grantLocationAt.
        assertEquals(52.41, intent.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(13.12, intent.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void statisticsSayWhenTheServerCannotBeReached() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonStats).performClick();
        StatsActivity stats = Screens.next(main, StatsActivity.class);
        // The statistics screen loads in the background; its text stays empty until the error
        // message arrives.
        Screens.waitUntil(() -> !Screens.text(stats, R.id.textViewStats).isEmpty());
        assertEquals("Fehler beim Laden der Daten: Fehler beim Abrufen der Daten.", Screens.text(stats, R.id.textViewStats));
    }

    @Test
    public void weatherThatDoesNotComeSaysSo() {
        MainActivity main = homeAt(0);
        // The weather label is filled after a background request, so the test waits for the
        // failure text.
        Screens.waitUntil(() -> !Screens.text(main, R.id.textViewWeather).isEmpty());
        assertEquals("Wetterdaten nicht verfügbar.", Screens.text(main, R.id.textViewWeather));
        assertEquals("Ort: Priestersee", Screens.text(main, R.id.textViewLocation));
    }

    @Test
    public void syncButtonShowsOnlyWithLocalRowsAndListsThem() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With empty local tables the sync button is hidden; its visibility is then read again
        // from a home screen created after rows were stored.
        assertEquals(View.GONE, main.findViewById(R.id.buttonSync).getVisibility());

        Screens.storeLocalRows();

        main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonSync).getVisibility());
        main.findViewById(R.id.buttonSync).performClick();
        SyncActivity sync = Screens.next(main, SyncActivity.class);
        Screens.idle(100);

        assertEquals("Lokale Daten", Screens.text(sync, R.id.textViewSyncStatus));
        RecyclerView list = sync.findViewById(R.id.recyclerViewLocalData);
        // storeLocalRows writes one row per table; the outbound row comes first and lists place,
        // count, species and infected count on separate lines.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hinweg\nDatum: 2026-03-01 19:30:00\nOrt: Altbuchhorst\nAnzahl: 12\nArt: Moorfrosch\nInfiziert: 2\n",
                ((TextView) list.getChildAt(0)).getText().toString());

        // Offline the rows stay.
        ConnectivityManager connectivity = (ConnectivityManager) sync.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so the online part below can restore it.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sync.findViewById(R.id.buttonStartSync).performClick();
        // Offline, sync stops with a toast and the list keeps both rows.
        assertEquals("Keine Internetverbindung. Synchronisation nicht möglich.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());

        // Online, but with no server to take them, they stay as well.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // No StubServer runs in this class, so the upload cannot succeed and the status and both
        // rows stay unchanged.
        sync.findViewById(R.id.buttonStartSync).performClick();
        Screens.idle(100);
        assertEquals("Lokale Daten", Screens.text(sync, R.id.textViewSyncStatus));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void infoIconOpensAboutAndItsButtonTheLegalText() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.info_icon).performClick();
        AboutActivity about = Screens.next(main, AboutActivity.class);

        about.findViewById(R.id.btn_agb).performClick();
        LegalActivity legal = Screens.next(about, LegalActivity.class);
        assertTrue(Screens.text(legal, R.id.textViewAgb).startsWith("Allgemeine Geschäftsbedingungen (AGB)"));
        assertTrue(Screens.text(legal, R.id.textViewAgb).contains("Datenschutzerklärung"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Back opens a confirmation instead of closing; the negative button keeps the screen, the
        // positive one finishes it.
        main.onBackPressed();
        assertEquals("App wirklich beenden?", Screens.message());
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
