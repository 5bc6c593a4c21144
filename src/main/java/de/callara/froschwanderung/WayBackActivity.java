/*
 * Runs the return-leg counting screen. It shows the location and weather passed in by the
 * launching Intent, lets the user pick a toad type and adjust a counter, and stores a count after
 * a confirmation dialog. When a network is available the values go to DataReturnSender; otherwise
 * saveDataReturnLocally writes a row to the SQLite table return_migrations while a hopping logo
 * plays for about three seconds. The counter, the spinner choice and the Intent values live in
 * fields that the listeners and both save paths share. The date is captured once, in onCreate.
 */
package de.callara.froschwanderung;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WayBackActivity extends AppCompatActivity {
    private TextView counterText;
    private Button incrementButton;
    private Button decrementButton;
    private Button saveButton;
    private Spinner spinnerToadType; // Spinner als Attribut
    /**
     * Only the decrement guard keeps this from going below zero. It is reset to 0 after every
     * online send and after each successful local insert.
     */
    private int frogCounter = 0;
    private String location;
    private double temperature, latitude, longitude;
    private String weatherDescription;
    /**
     * Formatted once in onCreate, so every local save from one instance of this screen stores the
     * time the screen opened, not the time of saving.
     */
    String currentDate;
    /**
     * Null until the spinner listener fires, and passed unchanged to both the sender and the
     * database.
     */
    private String selectedToadType; // Variable für die Krötenart
    private ImageView logoSafeRueck, logoRueckwegFrosch; // Animiertes Logo
    private TextView locationText, weatherText; // TextViews für Standort und Wetter
    private ObjectAnimator horizontalAnimator, verticalAnimator; // Animatoren mit Klassenebene
    /**
     * Set only by startHoppingAnimation, so stopHoppingAnimation must not run before it.
     */
    private AnimatorSet animatorSet; // Hält alle Animatoren, auch die endlosen
    /**
     * Read by stopHoppingAnimation to work out how much of the requested duration is still left.
     */
    private long animationStartTime; // Startzeit der Animation

    // Methode zum Starten der Animation
    public void startHoppingAnimation(long duration) {
        // Hiding the save button blocks a second save while the logo hops. Resetting the
        // translation makes every run start again from the left edge.
        saveButton.setVisibility(View.INVISIBLE);
        logoSafeRueck.setTranslationX(0);
        logoSafeRueck.setTranslationY(0);
        // Gesamte Bildschirmbreite abrufen
        float screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Horizontale Bewegung
        horizontalAnimator = ObjectAnimator.ofFloat(logoSafeRueck, "translationX", 0f, screenWidth - logoSafeRueck.getWidth()); // Bis zum rechten Rand
        horizontalAnimator.setDuration(duration); // Dauer der Animation
        horizontalAnimator.setRepeatCount(0);

        // Vertikale Bewegung (Springen)
        verticalAnimator = ObjectAnimator.ofFloat(logoSafeRueck, "translationY", 0f, -50f, 0f);
        verticalAnimator.setDuration(500);
        // Each 500 ms cycle goes 0, -50, 0 and then replays in reverse. It never finishes on its
        // own, so only ending the set stops it.
        verticalAnimator.setRepeatCount(ValueAnimator.INFINITE);
        verticalAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Rotation
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(logoSafeRueck, "rotation", 0f, 15f, -15f, 0f);
        rotationAnimator.setDuration(500);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Skalierung
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(logoSafeRueck, "scaleX", 1.0f, 1.2f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(logoSafeRueck, "scaleY", 1.0f, 1.2f, 1.0f);
        scaleXAnimator.setDuration(500);
        scaleYAnimator.setDuration(500);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Transparenz
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(logoSafeRueck, "alpha", 1.0f, 0.8f, 1.0f);
        alphaAnimator.setDuration(500);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Kombinierte Animation
        animatorSet = new AnimatorSet();
        // All six start together. Only the horizontal one finishes, after duration, so the set
        // keeps running until end() is called.
        animatorSet.playTogether(horizontalAnimator, verticalAnimator, rotationAnimator, scaleXAnimator, scaleYAnimator, alphaAnimator);

        animatorSet.start();
        logoSafeRueck.setVisibility(View.VISIBLE);

        // Startzeit speichern
        animationStartTime = System.currentTimeMillis();
    }


    // Methode zum Stoppen der Animation nach einer bestimmten Zeit
    public void stopHoppingAnimation(long duration) {
        // If the logo started at time t and this is called 40 ms later with 3000, the end is
        // scheduled 2960 ms later. The save path calls start and stop back to back, so the delayed
        // branch keeps the logo visible for about 3 s after the insert.
        long elapsedTime = System.currentTimeMillis() - animationStartTime;

        if (elapsedTime < duration) {
            // Warte bis die Dauer erreicht ist
            new Handler().postDelayed(() -> {
                // The whole set is ended, so the endless rotation, scale and alpha animators stop
                // too. The logo is then hidden and the save button becomes visible again.
                animatorSet.end();
                logoSafeRueck.setVisibility(View.INVISIBLE);

                saveButton.setVisibility(View.VISIBLE); // Speichern-Button wieder einblenden
            }, duration - elapsedTime);
        } else {
            // Dauer ist bereits überschritten
            animatorSet.end();
            logoSafeRueck.setVisibility(View.INVISIBLE);

            saveButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rises 100 px in 300 ms and falls back in another 300 ms. Each tap builds a new set without
     * cancelling the last, so quick taps overlap on the same property.
     */
    private void makeFrogJump() {
        ObjectAnimator jumpUp = ObjectAnimator.ofFloat(logoRueckwegFrosch, "translationY", 0f, -100f);
        jumpUp.setDuration(300);

        ObjectAnimator jumpDown = ObjectAnimator.ofFloat(logoRueckwegFrosch, "translationY", -100f, 0f);
        jumpDown.setDuration(300);

        AnimatorSet jumpAnimation = new AnimatorSet();
        jumpAnimation.playSequentially(jumpUp, jumpDown);
        jumpAnimation.start();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find the views.
        setContentView(R.layout.activity_way_back);


        // Aktuelles Datum und Uhrzeit im Format "yyyy-MM-dd HH:mm:ss" erhalten
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        currentDate = dateFormat.format(new Date());

        // Elemente initialisieren
        counterText = findViewById(R.id.textViewCounterWayBack);
        incrementButton = findViewById(R.id.buttonIncrementWayBack);
        decrementButton = findViewById(R.id.buttonDecrementWayBack);
        saveButton = findViewById(R.id.buttonSaveWayBack);
        spinnerToadType = findViewById(R.id.spinnerToadTypeWayBack);
        locationText = findViewById(R.id.textViewLocationRueck);
        weatherText = findViewById(R.id.textViewWeatherRueck);
        logoSafeRueck = findViewById(R.id.logoSafeWayBack);
        logoRueckwegFrosch = findViewById(R.id.logoRueckwegFrosch);

        // Daten von der Aktivität erhalten
        Intent intent = getIntent();
        location = intent.getStringExtra("location");
        weatherDescription = intent.getStringExtra("weather");
        // A missing double extra becomes 0.
        temperature = intent.getDoubleExtra("temperature", 0);
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);

        // Standort und Wetter anzeigen
        locationText.setText(location);
        // Java string concatenation prints a missing weather string as "null". Temperature uses
        // Double's default form, so 12.5 shows as "12.5°C".
        weatherText.setText(weatherDescription + " " + temperature + "°C"); // Temperatur anzeigen

        // Spinner einrichten
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.toad_types, android.R.layout.simple_spinner_item
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerToadType.setAdapter(adapter);

        spinnerToadType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the display text of the chosen entry from R.array.toad_types.
                selectedToadType = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Button zum Hochzählen
        incrementButton.setOnClickListener(view -> {
            frogCounter++;
            counterText.setText("Anzahl: " + frogCounter);
            makeFrogJump();
        });

        // Button zum Runterzählen
        decrementButton.setOnClickListener(view -> {
            // At zero nothing happens: there is no text update and no jump.
            if (frogCounter > 0) {
                frogCounter--;
                counterText.setText("Anzahl: " + frogCounter);
                makeFrogJump();
            }
        });

        // Button zum Speichern der Daten mit Bestätigungsabfrage
        saveButton.setOnClickListener(view -> {
            // Bestätigungsdialog anzeigen
            AlertDialog confirmDialog = new AlertDialog.Builder(this)
                    .setTitle("Speichern bestätigen")
                    .setMessage("Möchten Sie die Daten wirklich speichern?")
                    .setPositiveButton("Ja", (dialogInterface, i) -> {
                        Log.d("WayBackActivity", "Kröten Art vor Senden: " + selectedToadType);
                        // Prüfen, ob das Gerät online ist
                        if (NetworkHelper.isNetworkAvailable(this)) {
                            // Online-Upload
                            new DataReturnSender(this).execute(
                                    String.valueOf(frogCounter),
                                    location,
                                    String.valueOf(temperature),
                                    weatherDescription,
                                    selectedToadType);
                            frogCounter = 0;
                            counterText.setText("Anzahl: " + frogCounter);
                            Toast.makeText(this, "Daten direkt hochgeladen!", Toast.LENGTH_SHORT).show();
                        } else {
                            // The insert runs synchronously on the UI thread between start and
                            // stop. The remaining part of the 3000 ms therefore plays after the
                            // row is already written.
                            startHoppingAnimation(3000); // 3 Sekunden
                            // Lokale Speicherung
                            boolean saved = saveDataReturnLocally(currentDate, temperature, weatherDescription, location, frogCounter, selectedToadType);
                            stopHoppingAnimation(3000);
                            // A failed insert keeps the count on screen, next to its error toast.
                            if (saved) {
                                frogCounter = 0;
                                counterText.setText("Anzahl: " + frogCounter);
                                Toast.makeText(this, "Daten lokal gespeichert!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("Abbrechen", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    })
                    .create();

            // Fenster an den unteren Rand setzen
            android.view.Window window = confirmDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // With BOTTOM gravity, y pushes the dialog 500 px up from the bottom edge.
                params.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL; // Dialog unten mittig ausrichten
                params.y = 500; // Abstand vom unteren Rand
                window.setAttributes(params);
            }

            // The window attributes are changed before show, so the dialog first appears at that
            // position.
            confirmDialog.show(); // Dialog anzeigen
        });
    }



    /**
     * Opens a new helper and writable database on each call and inserts one row. The column names
     * must match the return_migrations table that LocalDatabaseHelper provides.
     */
    boolean saveDataReturnLocally(String currentDate, double temperature, String weatherDescription, String location, int frogCounter, String selectedToadType) {
        // Datenbank öffnen und Daten schreiben
        LocalDatabaseHelper dbHelper = new LocalDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("date", currentDate); // Datum und Uhrzeit
        values.put("temperature", temperature); // Temperatur
        values.put("weather_description", weatherDescription); // Wetterbeschreibung
        values.put("location", location); // Standort (string)
        values.put("frog_counter", frogCounter); // Anzahl der Frösche
        values.put("frog_species", selectedToadType); // Krötenart

        // Daten einfügen
        long result = db.insert("return_migrations", null, values);

        // Verbindung schließen
        db.close();

        // Ergebnis prüfen
        if (result != -1) {
            Toast.makeText(this, "Daten lokal gespeichert!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Fehler beim Speichern der Daten!", Toast.LENGTH_SHORT).show();
        }
        db.close();
        // True only when a row id came back. The caller resets the counter only in that case.
        return result != -1;
    }

}
