/*
 * Offers two actions: logging out, which wipes the whole UserPrefs store and returns to the start
 * screen, and opening the location settings screen.
 */
package de.callara.froschwanderung;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Button btnAbmelden = findViewById(R.id.btnAbmelden);
        Button btnStandort = findViewById(R.id.btnStandort);

        // Abmelden-Button
        btnAbmelden.setOnClickListener(v -> {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "UserPrefs", MODE_PRIVATE
            );
            // Every key goes, including username and isGuest, so MainActivity then shows Gast and
            // StartLoginActivity treats the user as a guest.
            sharedPreferences.edit().clear().apply();

            Toast.makeText(this, "Du wurdest abgemeldet.", Toast.LENGTH_SHORT).show();

            // Zurück zum Login
            Intent intent = new Intent(SettingsActivity.this, StartLoginActivity.class);
            // These flags together with finishAffinity close this screen and those below it in the
            // task, so back cannot reach the earlier screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finishAffinity();
        });

        // Wechsel zur LocationSettingsActivity
        btnStandort.setOnClickListener(v -> {
            Intent intent = new Intent(SettingsActivity.this, LocationSettingsActivity.class);
            startActivity(intent);
        });
    }
}
