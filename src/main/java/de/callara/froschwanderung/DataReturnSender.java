package de.callara.froschwanderung;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.OutputStream;

/**
 * Posts one return-migration record to the server. On failure, and only when started from a
 * WayBackActivity, it stores the record locally instead.
 */
public class DataReturnSender extends AsyncTask<String, Void, String> {

    private Context context;
    /**
     * Kept so onPostExecute can rebuild the record for the local fallback.
     */
    private String[] params;  // Um die Parameter speichern zu können

    // Konstruktor, um den Context zu übergeben
    public DataReturnSender(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // Speichere die Parameter in einem Array
        this.params = params;
        try {
            // Expected order: 0 counter, 1 location, 2 temperature, 3 weather description, 4
            // species.
            String counterValue = params[0]; // Eingehender Wert des counter
            String location = params[1];
            String temperature = params[2];
            String weatherDescription = params[3];
            String frogSpecies = params[4]; // Kröten Art

            // Sicherstellen, dass Standort, Temperatur und Wetterbeschreibung nicht null sind
            if (location == null) {
                throw new Exception("Parameter 'location' ist null.");
            }
            if (temperature == null) {
                throw new Exception("Parameter 'temperature' ist null.");
            }
            if (weatherDescription == null) {
                throw new Exception("Parameter 'weatherDescription' ist null.");
            }

            // Log der Daten, die an die Datenbank gesendet werden
            Log.d("DataReturnSender", "Gesendeter Counter: " + counterValue);
            Log.d("DataReturnSender", "Standort: " + location);
            Log.d("DataReturnSender", "Temperatur: " + temperature);
            Log.d("DataReturnSender", "Wetterbeschreibung: " + weatherDescription);
            Log.d("DataReturnSender", "Kröten Art: " + frogSpecies);

            // Daten, die an die Datenbank gesendet werden sollen
            String data = "frog_counter=" + java.net.URLEncoder.encode(counterValue, "UTF-8") +
                    "&location=" + java.net.URLEncoder.encode(location, "UTF-8") +
                    "&temperature=" + java.net.URLEncoder.encode(temperature, "UTF-8") +
                    "&weather_description=" + java.net.URLEncoder.encode(weatherDescription, "UTF-8") +
                    "&frog_species=" + java.net.URLEncoder.encode(frogSpecies, "UTF-8"); // Kröten Art übergeben

            // Senden der Daten an save_return_migrations.php
            java.net.URL url = new java.net.URL("https://wanderfrosch.com/save_return_migrations.php");
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
            conn.setRequestProperty("X-App-Client", "Froschwanderung");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = conn.getOutputStream()) {
                // After URL encoding the body is plain ASCII, so the default charset of getBytes
                // does not change the bytes.
                os.write(data.getBytes());
                os.flush();
            }

            // Den HTTP-Statuscode des Servers überprüfen
            int responseCode = conn.getResponseCode();
            Log.d("DataReturnSender", "Server-Antwortcode: " + responseCode);
            conn.disconnect();

            // Only 200 counts as success. Any other code, including other 2xx codes, leads to the
            // local fallback.
            if (responseCode == 200) {
                return "Daten erfolgreich gesendet";
            } else {
                return "Fehler beim Senden der Daten";
            }
        } catch (Exception e) {
            Log.e("DataReturnSender", "Exception: " + e.getMessage(), e);
            return "Exception: " + e.getMessage();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The animation and the fallback both run only for a WayBackActivity. Any other context
        // gets neither feedback nor local storage.
        if (context instanceof WayBackActivity) {
            ((WayBackActivity) context).startHoppingAnimation(3000);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (context instanceof WayBackActivity) {
            WayBackActivity activity = (WayBackActivity) context;

            // Compared by exact text with the literal returned in doInBackground. Changing either
            // one alone routes every send into the fallback.
            if (result.equals("Daten erfolgreich gesendet")) {
                activity.stopHoppingAnimation(3000); // Animation 3 Sekunden ausblenden
                Toast.makeText(context, "Daten erfolgreich gesendet", Toast.LENGTH_SHORT).show();
            } else {
                activity.stopHoppingAnimation(3000); // Animation 3 Sekunden ausblenden
                Toast.makeText(context, "Fehler beim Senden der Daten. Daten werden lokal gespeichert.", Toast.LENGTH_SHORT).show();

                // Speichern der Daten lokal, falls der Versand fehlschlägt
                String date = activity.currentDate; // Hole das aktuelle Datum aus der Activity
                // Temperature must be a decimal string, for example "7.5". Anything else throws
                // NumberFormatException here on the UI thread.
                double temperature = Double.parseDouble(params[2]); // Hole die Temperatur
                String weatherDescription = params[3]; // Hole die Wetterbeschreibung
                String location = params[1]; // Hole den Standort
                // The counter must be an integer string, for example "12", or parsing throws here.
                int frogCounter = Integer.parseInt(params[0]); // Hole den Frog Counter
                String frogSpecies = params[4]; // Kröten Art

                // Speichern der Daten lokal in der Return-Tabelle
                if (activity.saveDataReturnLocally(date, temperature, weatherDescription, location, frogCounter, frogSpecies)) {
                    Toast.makeText(context, "Daten lokal gespeichert!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
