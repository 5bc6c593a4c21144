package de.callara.froschwanderung;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Reached from the home screen's info icon. Its button opens the terms and privacy text.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Button btnAgb = findViewById(R.id.btn_agb);
        btnAgb.setOnClickListener(v -> startActivity(new Intent(AboutActivity.this, LegalActivity.class)));
    }
}
