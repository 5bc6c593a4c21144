/*
 * Reads the name and password fields, rejects empty input at once, and otherwise posts both as a
 * form to the login endpoint on a background thread. Only the HTTP status of the reply is read.
 * The outcome is posted back to the main looper. There it either saves the name to the UserPrefs
 * preferences and replaces this screen with MainActivity, or shows a failure toast and leaves the
 * fields as typed for another try.
 */
package de.callara.froschwanderung;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Checks name and password with the server. Only HTTP 200 logs the user in; the name is stored
 * with isGuest false, so the next start goes straight to the home screen.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate; the click handler reads them on each tap, so every attempt sends the
     * text currently typed.
     */
    private EditText etUsername, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        Button btnLoginConfirm = findViewById(R.id.btnLoginConfirm);

        btnLoginConfirm.setOnClickListener(v -> {
            // The name is trimmed but the password is not, so a name of only spaces counts as
            // empty below, while a password is sent exactly as typed.
            String username = etUsername.getText().toString().trim();
            String password = etPassword.getText().toString();

            // Empty input never reaches the network; the toast is the only response.
            if (username.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Bitte Benutzername und Passwort eingeben.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Network access is not allowed on the main thread.
            new Thread(() -> {
                boolean success = false;
                try {
                    // URLEncoder escapes & and = and turns spaces into +, so a password such as
                    // "a&b c" arrives as the single field password=a%26b+c.
                    String data = "username=" + URLEncoder.encode(username, "UTF-8") +
                            "&password=" + URLEncoder.encode(password, "UTF-8");

                    HttpURLConnection conn = (HttpURLConnection) new URL("https://wanderfrosch.com/login.php").openConnection();
                    conn.setRequestProperty("X-App-Client", "Froschwanderung");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(data.getBytes());
                    }

                    // getResponseCode sends the request and waits for the status line; any
                    // connection or I/O failure lands in the catch and leaves success false, so it
                    // looks the same to the user as a wrong password.
                    int responseCode = conn.getResponseCode();
                    Log.d("LoginActivity", "Server-Antwortcode: " + responseCode);
                    conn.disconnect();
                    success = responseCode == 200;
                } catch (Exception e) {
                    Log.e("LoginActivity", "Fehler beim Login: " + e.getMessage());
                }

                // The lambda below may only capture effectively final locals, and success is
                // reassigned above, hence this copy.
                boolean loggedIn = success;
                // Toasts, preferences edits followed by screen changes and startActivity belong on
                // the main thread, so the result is handed to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (loggedIn) {
                        getSharedPreferences("UserPrefs", MODE_PRIVATE).edit()
                                .putString("username", username)
                                .putBoolean("isGuest", false)
                                .apply();

                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes the login screen from the back stack, so back on the
                        // home screen does not return here.
                        finish();
                    } else {
                        Toast.makeText(this, "Anmeldung fehlgeschlagen.", Toast.LENGTH_SHORT).show();
                    }
                });
            }).start();
        });
    }
}
