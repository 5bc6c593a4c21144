package de.callara.froschwanderung;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a remote version file. If it names a newer version than the one written into the code,
 * it shows a dialog that can be left only by updating or closing the app.
 */
public class UpdateChecker {
    private static final String UPDATE_URL = "https://updates.example/version.json";

    public static void checkForUpdate(Context context) {
        // Runs off the main thread because Android forbids network access there. Any failure,
        // including a missing key or a non-numeric version part, is only logged and shows no
        // dialog.
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(UPDATE_URL).openConnection();
                conn.setRequestMethod("GET");
                // Client-Identifikation Header hinzufügen
                conn.setRequestProperty("X-App-Client", "Froschwanderung");

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder json = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();

                JSONObject obj = new JSONObject(json.toString());
                String latestVersion = obj.getString("version");
                String apkUrl = obj.getString("apk_url");

                // The comparison is numeric, part by part.
                String currentVersion = BuildConfig.VERSION_NAME;

                Log.d("UpdateChecker", "Server-Version: " + latestVersion + ", App-Version: " + currentVersion);

                if (compareVersions(latestVersion, currentVersion) > 0) {
                    showUpdateDialog(context, apkUrl);
                }

            } catch (Exception e) {
                Log.e("UpdateChecker", "Fehler beim Update-Check", e);
            }
        }).start();
    }

    private static void showUpdateDialog(Context context, String apkUrl) {
        // Posted to the main looper because dialogs must be built on the UI thread. The context
        // must be an AppCompatActivity, because it is cast to one below.
        new Handler(Looper.getMainLooper()).post(() -> {
            // A screen that was closed or recreated meanwhile has no window left for the dialog;
            // a recreated one checks again in its own onStart.
            AppCompatActivity activity = (AppCompatActivity) context;
            if (activity.isFinishing() || activity.isDestroyed()) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Update erforderlich")
                    .setMessage("Eine neue Version der App ist verfügbar. Bitte aktualisiere, um fortzufahren.")
                    .setCancelable(false)
                    .setPositiveButton("Aktualisieren", (dialog, which) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
                        context.startActivity(intent);
                    })
                    .setNegativeButton("Beenden", (dialog, which) -> {
                        activity.finishAffinity();
                    });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        });
    }

    /**
     * Vergleicht zwei Versionsstrings im Format a.b.c
     * @return 1 wenn version1 neuer ist, -1 wenn version2 neuer ist, 0 wenn gleich
     */
    private static int compareVersions(String version1, String version2) {
        String[] v1Parts = version1.split("\\.");
        String[] v2Parts = version2.split("\\.");

        // Missing parts count as 0: "1.12" against "1.12.0" gives 0, and "1.12" against "1.9"
        // gives 1 because 12 > 9.
        int length = Math.max(v1Parts.length, v2Parts.length);

        for (int i = 0; i < length; i++) {
            // Integer.parseInt throws NumberFormatException for a part such as "1a", and the
            // exception reaches the caller.
            int v1 = i < v1Parts.length ? Integer.parseInt(v1Parts[i]) : 0;
            int v2 = i < v2Parts.length ? Integer.parseInt(v2Parts[i]) : 0;

            if (v1 < v2) return -1;
            if (v1 > v2) return 1;
        }
        return 0; // Versionen sind gleich
    }
}
