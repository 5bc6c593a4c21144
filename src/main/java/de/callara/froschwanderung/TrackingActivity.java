/*
 * Collects one count of frogs on the outward walk for the location and weather handed over by the
 * previous screen, and saves it. Two counters, a toad type chosen in a spinner, and the intent's
 * location, weather and temperature together make the record. After a confirm dialog the record is
 * sent at once through DataSender when a network is available; otherwise it is inserted into the
 * local "migrations" table. A hopping-logo animation covers the local save, and its start and stop
 * share the animator set and the start time kept in fields. The counters return to zero after a
 * send or a successful local insert.
 */
package de.callara.froschwanderung;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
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

public class TrackingActivity extends AppCompatActivity {

    /**
     * Location and weather come from intent extras in onCreate, and selectedToadType comes from
     * the spinner listener; both save paths read these fields at the moment of saving.
     */
    String selectedToadType,currentDate, location, weatherDescription;

    /**
     * The decrement handlers only lower a counter when it is above zero, so neither counter can go
     * negative through the buttons.
     */
    int frogCounter = 0, frogCounterInfiziert = 0;
    private TextView counterText, counterTextInfiziert;
    private Button incrementButton, decrementButton, incrementButtonInfiziertHinweg, decrementButtonInfiziertHinweg;
    private Button saveButton;
    private Spinner spinnerToadType;
    private TextView locationText, weatherText;
    double temperature;

    private double latitude, longitude;

    // Neue ImageView für das Hin- und Herspringen
    private ImageView logoSafeHin;

    private ImageView logoHinwegFrosch;

    /**
     * startHoppingAnimation fills animatorSet and animationStartTime, and stopHoppingAnimation
     * reads them, so a stop must follow a start on the same instance.
     */
    private ObjectAnimator horizontalAnimator, verticalAnimator;
    private AnimatorSet animatorSet;
    private long animationStartTime;

    /**
     * Hides the save button and runs six animators on logoSafeHin at once. Only the horizontal one
     * has a finite run, and the other five repeat without end, so the set keeps playing until
     * stopHoppingAnimation ends it.
     */
    public void startHoppingAnimation(long duration) {
        // "Speichern" Button unsichtbar machen
        saveButton.setVisibility(View.INVISIBLE);

        // Startposition x=0,y=0 für logoSafeHin setzen
        logoSafeHin.setTranslationX(0f);
        logoSafeHin.setTranslationY(0f);

        // Bildschirmbreite abfragen
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;

        // Endposition am rechten Ende setzen (Breite von logoSafeHin berücksichtigen)
        horizontalAnimator = ObjectAnimator.ofFloat(logoSafeHin, "translationX", 0f, screenWidth - logoSafeHin.getWidth());
        horizontalAnimator.setDuration(duration);
        horizontalAnimator.setRepeatCount(0); // Nur einmal von links nach rechts

        // Froschsprung nach oben und unten
        verticalAnimator = ObjectAnimator.ofFloat(logoSafeHin, "translationY", 0f, -50f, 0f);
        verticalAnimator.setDuration(500); // Sprung-Animation
        verticalAnimator.setRepeatCount(ValueAnimator.INFINITE);
        verticalAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Verwackelungsanimation
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(logoSafeHin, "rotation", 0f, 15f, -15f, 0f);
        rotationAnimator.setDuration(500); // Geschwindigkeit der Verwackelung
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Zoomanimation
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(logoSafeHin, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(logoSafeHin, "scaleY", 1f, 1.2f, 1f);
        scaleXAnimator.setDuration(500);
        scaleYAnimator.setDuration(500);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Blinkeffekt
        ObjectAnimator blinkAnimator = ObjectAnimator.ofFloat(logoSafeHin, "alpha", 1f, 0.8f, 1f);
        blinkAnimator.setDuration(500); // Geschwindigkeit der Blinkanimation
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Alle Animationen kombinieren
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                horizontalAnimator,
                verticalAnimator,
                rotationAnimator,
                scaleXAnimator,
                scaleYAnimator,
                blinkAnimator
        );
        animatorSet.start();

        // Sichtbarkeit setzen
        logoSafeHin.setVisibility(View.VISIBLE);

        // Startzeit speichern
        animationStartTime = System.currentTimeMillis();
    }


    /**
     * Keeps the animation on screen for at least minDuration ms after it started. If less time has
     * passed, the end is posted for the remainder: with minDuration 3000 and 400 ms elapsed, the
     * stop runs 2600 ms later. Otherwise it stops at once.
     */
    public void stopHoppingAnimation(long minDuration) {
        // Prüfe, ob die Mindestdauer erreicht wurde
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - animationStartTime;

        if (elapsedTime < minDuration) {
            // Warte die restliche Zeit, bevor die Animation gestoppt wird
            new Handler().postDelayed(() -> {
                // end() finishes every animator in the set, including the endlessly repeating
                // ones; the logo is then hidden and the save button is shown again.
                animatorSet.end();

                logoSafeHin.setVisibility(View.INVISIBLE);

                // "Speichern" Button wieder sichtbar machen
                saveButton.setVisibility(View.VISIBLE);
            }, minDuration - elapsedTime);
        } else {
            // Animation sofort stoppen, wenn die Mindestdauer bereits überschritten wurde
            animatorSet.end();

            logoSafeHin.setVisibility(View.INVISIBLE);

            // "Speichern" Button wieder sichtbar machen
            saveButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Plays a 300 ms rise of 100 px, then a 300 ms fall back to 0, one after the other, for 600 ms
     * in total. A new set is built on each call, and nothing keeps a reference to it.
     */
    private void makeFrogJump() {
        // Erstelle eine Animation, um den Frosch zu bewegen
        float jumpHeight = -100;  // Spring-Höhe (negativ, da wir nach oben springen)

        ObjectAnimator jumpUpAnimator = ObjectAnimator.ofFloat(logoHinwegFrosch, "translationY", 0f, jumpHeight);
        jumpUpAnimator.setDuration(300);  // Hochspringen in 300ms

        ObjectAnimator fallDownAnimator = ObjectAnimator.ofFloat(logoHinwegFrosch, "translationY", jumpHeight, 0f);
        fallDownAnimator.setDuration(300);  // Herunterfallen in 300ms

        AnimatorSet jumpAnimationSet = new AnimatorSet();
        jumpAnimationSet.playSequentially(jumpUpAnimator, fallDownAnimator);

        jumpAnimationSet.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);
        // The timestamp is taken once, when the screen is created, and every local save from this
        // screen instance stores that same value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        currentDate = dateFormat.format(new Date());  // Datum in der Form speichern


        counterText = findViewById(R.id.textViewCounter);
        counterTextInfiziert = findViewById(R.id.textViewCounterInfiziertHinweg);

        incrementButton = findViewById(R.id.buttonIncrement);
        decrementButton = findViewById(R.id.buttonDecrement);
        incrementButtonInfiziertHinweg = findViewById(R.id.buttonIncrementInfiziertHinweg);
        decrementButtonInfiziertHinweg = findViewById(R.id.buttonDecrementInfiziertHinweg);
        saveButton = findViewById(R.id.buttonSave);
        spinnerToadType = findViewById(R.id.spinnerToadType);
        locationText = findViewById(R.id.textViewLocationHin);
        weatherText = findViewById(R.id.textViewWeatherHin);

        logoSafeHin = findViewById(R.id.logoSafeHin);  // Das neue Logo
        logoHinwegFrosch = findViewById(R.id.logoHinwegFrosch);

        // Klick-Listeners für Buttons setzen
        View.OnClickListener buttonClickListener = v -> makeFrogJump();



        // Intent vom vorherigen Bildschirm empfangen
        Intent intent = getIntent();
        location = intent.getStringExtra("location");
        weatherDescription = intent.getStringExtra("weather");
        // Missing extras fall back to 0.0; the coordinates are stored in fields as well.
        temperature = intent.getDoubleExtra("temperature", 0.0);
        latitude = intent.getDoubleExtra("latitude", 0.0);
        longitude = intent.getDoubleExtra("longitude", 0.0);

        // Standort und Wetter anzeigen
        locationText.setText(location);
        // Weather and temperature share one label, for example "Regen 7.5°C".
        weatherText.setText(weatherDescription + " " + temperature + "°C");

        // Spinner für Krötenarten einrichten
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.toad_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerToadType.setAdapter(adapter);

        // The chosen entry's text is stored as the species, and this stored text is what both save
        // paths send or write.
        spinnerToadType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Die ausgewählte Krötenart speichern
                selectedToadType = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Hier nichts tun
            }
        });

        // Event-Listener für den +-Button
        incrementButton.setOnClickListener(v -> {
            frogCounter++;
            counterText.setText("Anzahl: " + frogCounter);
            buttonClickListener.onClick(v);  // Frosch hüpft
        });

        // Event-Listener für den --Button
        decrementButton.setOnClickListener(v -> {
            // At zero nothing happens: the label is not rewritten and the frog does not jump.
            if (frogCounter > 0) {
                frogCounter--;
                counterText.setText("Anzahl: " + frogCounter);
                buttonClickListener.onClick(v);  // Frosch hüpft
            }
        });

        // Event-Listener für den +-Button
        incrementButtonInfiziertHinweg.setOnClickListener(v -> {
            frogCounterInfiziert++;
            counterTextInfiziert.setText("Anzahl: " + frogCounterInfiziert);
            buttonClickListener.onClick(v);  // Frosch hüpft
        });

        // Event-Listener für den --Button
        decrementButtonInfiziertHinweg.setOnClickListener(v -> {
            if (frogCounterInfiziert > 0) {
                frogCounterInfiziert--;
                counterTextInfiziert.setText("Anzahl: " + frogCounterInfiziert);
                buttonClickListener.onClick(v);  // Frosch hüpft
            }
        });

        saveButton.setOnClickListener(view -> {
            // Dialog vorbereiten
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Speichern bestätigen")
                    .setMessage("Möchten Sie die Daten wirklich speichern?")
                    .setPositiveButton("Ja", (dialog, which) -> {
                        // Überprüfen, ob eine Netzwerkverbindung vorhanden ist
                        if (NetworkHelper.isNetworkAvailable(this)) {
                            // Daten direkt hochladen, wenn eine Verbindung besteht
                            DataSender dataSender = new DataSender(this);
                            dataSender.execute(
                                    String.valueOf(frogCounter),
                                    location,
                                    String.valueOf(temperature),
                                    weatherDescription,
                                    selectedToadType,
                                    String.valueOf(frogCounterInfiziert)
                            );

                            // Zurücksetzen für die nächste Zählung
                            frogCounter = 0;
                            frogCounterInfiziert = 0;
                            counterText.setText("Anzahl: " + frogCounter);
                            counterTextInfiziert.setText("Anzahl: " + frogCounterInfiziert);
                            Toast.makeText(this, "Daten direkt hochgeladen!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Offline path: the insert runs synchronously between start and stop,
                            // so the stop call almost always falls inside the 3000 ms window and
                            // the hopping lasts the full 3 s. For example, an insert of 50 ms
                            // leaves a delayed stop 2950 ms later, and the save button stays
                            // hidden until then.
                            startHoppingAnimation(3000);
                            // Daten lokal speichern, wenn keine Verbindung besteht
                            boolean saved = saveDataLocally(currentDate, temperature, weatherDescription, location, frogCounter, selectedToadType, frogCounterInfiziert);
                            stopHoppingAnimation(3000);
                            // Zurücksetzen für die nächste Zählung, nur wenn die Zeile gespeichert ist
                            if (saved) {
                                frogCounter = 0;
                                frogCounterInfiziert = 0;
                                counterText.setText("Anzahl: " + frogCounter);
                                counterTextInfiziert.setText("Anzahl: " + frogCounterInfiziert);
                                Toast.makeText(this, "Daten lokal gespeichert!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("Abbrechen", (dialog, which) -> {
                        // Dialog einfach schliessen, wenn Abbrechen gedrückt wird
                        dialog.dismiss();
                    });

            // Dialog anzeigen
            AlertDialog dialog = builder.create();

            // Position des Dialogs ändern
            Window window = dialog.getWindow();
            // The dialog window may be null; when it is present, the dialog is placed at the
            // bottom centre and raised 450 px from the bottom edge.
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;  // Verschieben nach unten
                layoutParams.y = 450;  // Abstand zum unteren Rand in Pixeln
                window.setAttributes(layoutParams);
            }

            // Dialog anzeigen
            dialog.show();
        });
    }

    /**
     * Writes one outward record, date, temperature, weather, location, count, species and infected
     * count, into the "migrations" table. The column names are the ones SyncActivity reads back
     * before uploading. It shows a toast for the outcome and returns true only when the insert
     * produced a row.
     */
    @SuppressLint("SetTextI18n")
    boolean saveDataLocally(String currentDate, double temperature, String weatherDescription, String location, int frogCounter, String selectedToadType, int frogCounterInfiziert) {
        // Zugriff auf die lokale Datenbank
        LocalDatabaseHelper dbHelper = new LocalDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Erstelle einen ContentValues-Objekt, um die Daten in die Datenbank einzufügen
        ContentValues values = new ContentValues();
        values.put("date", currentDate);
        values.put("temperature", temperature);
        values.put("weather_description", weatherDescription);
        values.put("location", location);
        values.put("frog_counter", frogCounter);
        values.put("frog_species", selectedToadType);
        values.put("infected", frogCounterInfiziert);

        // Füge die Daten in die Tabelle 'migrations' ein
        long newRowId = db.insert("migrations", null, values);

        // Schließe die Datenbankverbindung
        db.close();

        // Überprüfung, ob das Speichern erfolgreich war
        if (newRowId != -1) {
            // Erfolgreiche Speicherung
            Toast.makeText(this, "Daten lokal gespeichert!", Toast.LENGTH_SHORT).show();
        } else {
            // Fehlerhaftes Speichern
            Toast.makeText(this, "Fehler beim Speichern der Daten!", Toast.LENGTH_SHORT).show();
        }

        // Schließe die Datenbankverbindung
        db.close();
        return newRowId != -1;
    }


}
