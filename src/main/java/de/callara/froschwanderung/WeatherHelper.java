/*
 * Builds a forecast URL from the coordinates, reads the whole JSON reply on a new thread, and
 * turns the current temperature and weather code into one German sentence. Any failure, from the
 * connection to a missing JSON key, leaves the text null. In both cases the callback is posted to
 * the main looper, so callers can update views from it directly.
 */
package de.callara.froschwanderung;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches the current weather for a position from Open-Meteo and hands it back on the main
 * thread as "Temperatur: 7.5°C, leicht bewölkt", or null when anything fails.
 */
public class WeatherHelper {

    /**
     * Receives the formatted text, or null when fetching or parsing failed.
     */
    public interface WeatherCallback {
        void onWeatherResult(String weatherData);
    }

    public void getWeatherData(double latitude, double longitude, WeatherCallback callback) {
        new Thread(() -> {
            String weatherData = null;
            try {
                // The doubles are joined with their default string form, so 52.406 and 13.123
                // appear in the query unchanged.
                URL url = new URL("https://api.open-meteo.com/v1/forecast?latitude=" + latitude +
                        "&longitude=" + longitude + "&current_weather=true");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder json = new StringBuilder();
                String line;
                // readLine drops line breaks, which the JSON parser does not need.
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();
                conn.disconnect();

                JSONObject current = new JSONObject(json.toString()).getJSONObject("current_weather");
                double temperature = current.getDouble("temperature");
                int weatherCode = current.getInt("weathercode");
                // With temperature 7.5 and weather code 2 this gives "Temperatur: 7.5°C, leicht
                // bewölkt".
                weatherData = "Temperatur: " + temperature + "°C, " + describe(weatherCode);
            } catch (Exception e) {
                Log.e("WeatherHelper", "Fehler beim Abruf der Wetterdaten: " + e.getMessage());
            }

            String result = weatherData;
            // result is a final copy of weatherData, which the try block reassigns, so the posted
            // lambda can capture it.
            new Handler(Looper.getMainLooper()).post(() -> callback.onWeatherResult(result));
        }).start();
    }

    /**
     * German text for a WMO weather code as Open-Meteo reports it.
     */
    private static String describe(int code) {
        // The checks run in rising order, so each bound covers the codes after the previous one: 1
        // and 2 are slightly cloudy, 4 to 48 fog, 49 to 57 drizzle, 58 to 67 rain, and anything
        // above 86 ends as Gewitter.
        if (code == 0) return "klar";
        if (code <= 2) return "leicht bewölkt";
        if (code == 3) return "bedeckt";
        if (code <= 48) return "Nebel";
        if (code <= 57) return "Nieselregen";
        if (code <= 67) return "Regen";
        if (code <= 77) return "Schnee";
        if (code <= 82) return "Regenschauer";
        if (code <= 86) return "Schneeschauer";
        return "Gewitter";
    }
}
