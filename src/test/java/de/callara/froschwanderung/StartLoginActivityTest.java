package de.callara.froschwanderung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start screen without a server: the probe fails, so the login and guest buttons show with a toast. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginActivityTest {

    private static StartLoginActivity settledStartScreen() {
        StartLoginActivity start = Screens.settledStartScreen();
        assertEquals("Pre-Warming fehlgeschlagen. Fortfahren trotzdem möglich.", ShadowToast.getTextOfLatestToast());
        return start;
    }

    @Test
    public void guestEntryOpensHomeScreenAsGast() {
        StartLoginActivity start = settledStartScreen();
        start.findViewById(R.id.btnGuest).performClick();

        MainActivity main = Screens.next(start, MainActivity.class);
        assertEquals("Angemeldet als: Gast", Screens.text(main, R.id.textViewUser));
        SharedPreferences prefs = main.getSharedPreferences("UserPrefs", 0);
        assertTrue(prefs.getBoolean("isGuest", false));
        assertTrue(start.isFinishing());
    }

    @Test
    public void loginWithAnEmptyFieldAsksForBothAndSendsNothing() {
        StartLoginActivity start = settledStartScreen();
        start.findViewById(R.id.btnLogin).performClick();
        LoginActivity login = Screens.next(start, LoginActivity.class);

        ((EditText) login.findViewById(R.id.etUsername)).setText("erika");
        login.findViewById(R.id.btnLoginConfirm).performClick();
        Screens.pause(1000);

        // A request would fail here without a server and say so; the toast stays the one that asks for both.
        assertEquals("Bitte Benutzername und Passwort eingeben.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication()
                .getSharedPreferences("UserPrefs", 0).contains("username"));
    }
}
