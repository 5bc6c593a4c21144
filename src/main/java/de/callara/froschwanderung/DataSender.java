/*
 * Sends one tracking record to a fixed server endpoint as a form-encoded POST in the background,
 * then updates a TrackingActivity on the main thread. Before sending, it starts the hopping
 * animation. Afterwards it stops the animation, shows a toast, and on any result other than
 * success saves the record locally through saveDataLocally. execute must get six strings in this
 * order: counter, location, temperature, weather description, species and infected flag. The
 * arguments are kept in a field so the fallback save can reuse them.
 */
package de.callara.froschwanderung;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DataSender extends AsyncTask<String, Void, String> {

    private Context context;
    /**
     * Written in doInBackground and read in onPostExecute, which runs after it, so the fallback
     * save sees the same values that were sent.
     */
    private String[] params;  // Um die Parameter speichern zu können

    // Konstruktor, um den Context zu übergeben
    public DataSender(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // Speichere die Parameter in einem Array
        this.params = params;
        try {
            // With fewer than six arguments, an index here throws. The catch below turns that into
            // an "Exception: ..." result, which leads to the local save path.
            String counterValue = params[0];
            String location = params[1];
            String temperature = params[2];
            String weatherDescription = params[3];
            String frogSpecies = params[4];
            String infected = params[5];

            // Sicherstellen, dass Standort, Temperatur und Wetterbeschreibung nicht null sind
            if (location == null || temperature == null || weatherDescription == null) {
                // Throwing jumps to the catch, so a missing location, temperature or weather value
                // ends as an "Exception: ..." result rather than a request.
                throw new Exception("Ein oder mehrere Parameter sind null.");
            }

            // Log der Daten, die an die Datenbank gesendet werden
            Log.d("DataSender", "Gesendeter Counter: " + counterValue);
            Log.d("DataSender", "Standort: " + location);
            Log.d("DataSender", "Temperatur: " + temperature);
            Log.d("DataSender", "Wetterbeschreibung: " + weatherDescription);
            Log.d("DataSender", "Kröten Art: " + frogSpecies);
            Log.d("DataSender", "Infiziert: " + infected);

            // Daten, die an den Server gesendet werden sollen
            String data = "frog_counter=" + URLEncoder.encode(counterValue, "UTF-8") +
                    "&location=" + URLEncoder.encode(location, "UTF-8") +
                    "&temperature=" + URLEncoder.encode(temperature, "UTF-8") +
                    "&weather_description=" + URLEncoder.encode(weatherDescription, "UTF-8") +
                    "&frog_species=" + URLEncoder.encode(frogSpecies) +
                    "&infected=" + URLEncoder.encode(infected, "UTF-8");

            URL url = new URL("https://wanderfrosch.com/save_migrations.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("X-App-Client", "Froschwanderung");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            // Every value was URL-encoded first, so the body is plain ASCII. For example, counter
            // "3" and location "Am See" start the body as frog_counter=3&location=Am+See.
            os.write(data.getBytes());
            os.flush();
            os.close();

            // This sends the request if it has not gone out yet and waits for the status. Only
            // exactly 200 counts as success, so a 201 or 204 still leads to a local save.
            int responseCode = conn.getResponseCode();
            Log.d("DataSender", "Server-Antwortcode: " + responseCode);
            conn.disconnect();

            // onPostExecute compares these exact texts. Changing the success text here without
            // changing it there would make every send look failed.
            if (responseCode == 200) {
                return "Daten erfolgreich gesendet";
            } else {
                return "Fehler beim Senden der Daten";
            }
        } catch (Exception e) {
            Log.e("DataSender", "Exception: " + e.getMessage());
            return "Exception: " + e.getMessage();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The animation, toasts and local save happen only when the context is a TrackingActivity.
        // With any other context the request is still sent, but nothing else happens.
        if (context instanceof TrackingActivity) {
            ((TrackingActivity) context).startHoppingAnimation(3000);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (context instanceof TrackingActivity) {
            TrackingActivity activity = (TrackingActivity) context;

            // Any other result goes to the else branch: a non-200 status or an exception message.
            if (result.equals("Daten erfolgreich gesendet")) {
                activity.stopHoppingAnimation(3000); // Animation 3 Sekunden ausblenden
                Toast.makeText(context, "Daten erfolgreich gesendet", Toast.LENGTH_SHORT).show();
            } else {
                activity.stopHoppingAnimation(3000); // Animation 3 Sekunden ausblenden
                Toast.makeText(context, "Fehler beim Senden der Daten. Daten werden lokal gespeichert.", Toast.LENGTH_SHORT).show();

                // Speichern der Daten lokal, falls der Versand fehlschlägt
                String date = activity.currentDate; // Hole das aktuelle Datum aus der Activity
                // The strings are parsed back from the sent values. For example, "7.5" becomes
                // 7.5, and counter "3" and infected "1" become 3 and 1. params[0] and params[5]
                // must be integer strings and params[2] a decimal string, or parsing throws here.
                double temperature = Double.parseDouble(params[2]); // Hole die Temperatur
                String weatherDescription = params[3]; // Hole die Wetterbeschreibung
                String location = params[1]; // Hole den Standort
                int frogCounter = Integer.parseInt(params[0]); // Hol den Frog Counter
                String frogSpecies = params[4];
                int infected = Integer.parseInt(params[5]);


                // Speichern der Daten lokal
                if (activity.saveDataLocally(date, temperature, weatherDescription, location, frogCounter, frogSpecies, infected)) {
                    Toast.makeText(context, "Daten lokal gespeichert!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
