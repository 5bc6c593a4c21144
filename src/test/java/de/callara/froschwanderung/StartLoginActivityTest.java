package de.callara.froschwanderung;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartLoginActivityTest {

    @Test
    public void guestEntryOpensHomeScreenAsGast() {
        StartLoginActivity start = Robolectric.setupActivity(StartLoginActivity.class);
        Button guest = start.findViewById(R.id.btnGuest);
        Screens.waitUntil(() -> guest.getVisibility() == View.VISIBLE);

        guest.performClick();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Angemeldet als: Gast", ((TextView) main.findViewById(R.id.textViewUser)).getText().toString());
    }
}
