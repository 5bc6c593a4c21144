package de.callara.froschwanderung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void standortOpensLocationSettingsAndLogoutForgetsTheUser() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences prefs = main.getSharedPreferences("UserPrefs", 0);
        prefs.edit().putString("username", "erika").putBoolean("isGuest", false).apply();
        main.findViewById(R.id.buttonSettings).performClick();
        SettingsActivity settings = Screens.next(main, SettingsActivity.class);

        settings.findViewById(R.id.btnStandort).performClick();
        Screens.next(settings, LocationSettingsActivity.class);

        settings.findViewById(R.id.btnAbmelden).performClick();
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(settings.isFinishing());
        StartLoginActivity start = Screens.next(settings, StartLoginActivity.class);
        Screens.waitUntil(() -> start.findViewById(R.id.btnLogin).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, start.findViewById(R.id.btnGuest).getVisibility());
    }
}
