/*
 * Shows the activity_location_settings layout and nothing more; no code here reads or handles any
 * of its views.
 */
package de.callara.froschwanderung;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LocationSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_settings);

    }

}
