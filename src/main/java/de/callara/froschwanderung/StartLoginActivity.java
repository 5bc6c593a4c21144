/*
 * Acts as the entry screen: while the logo spins, a background thread sends one GET request, and
 * the main thread decides what follows no earlier than minDisplayTime after the start. A 200
 * response leads to checkLoginStatus, which opens MainActivity directly for a stored non-guest and
 * otherwise shows the login and guest buttons. Any other outcome shows the same buttons with a
 * notice. The buttons stay invisible and without listeners until that decision.
 */
package de.callara.froschwanderung;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class StartLoginActivity extends AppCompatActivity {

    private Button btnLogin;
    private Button btnGuest;
    /**
     * Kept as a field so stopLogoAnimation can cancel the endless rotation started in onCreate.
     */
    private ObjectAnimator rotationAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_login_activity);

        btnLogin = findViewById(R.id.btnLogin);
        btnGuest = findViewById(R.id.btnGuest);
        ImageView logoStartLogin = findViewById(R.id.logoStartLogin);

        // Buttons zunächst unsichtbar
        btnLogin.setVisibility(View.INVISIBLE);
        btnGuest.setVisibility(View.INVISIBLE);

        // Logo-Animation starten
        startLogoAnimation(logoStartLogin);

        // SharedPreferences laden
        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);

        // 3000 ms is the minimum time the logo is shown before the buttons appear or the next
        // screen opens.
        preWarmConnection(logoStartLogin, sharedPreferences, 3000);
    }

    private void startLogoAnimation(ImageView logoStartLogin) {
        // One full turn every 2000 ms at constant speed, repeated until cancelled.
        rotationAnimator = ObjectAnimator.ofFloat(logoStartLogin, "rotation", 0f, 360f);
        rotationAnimator.setDuration(2000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.start();
    }

    /**
     * Does nothing unless the animator is running; cancel leaves the logo at whatever angle it had
     * reached, so the rotation is reset to 0.
     */
    private void stopLogoAnimation(ImageView logoStartLogin) {
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
            logoStartLogin.setRotation(0f);
        }
    }


    private void preWarmConnection(ImageView logoStartLogin, SharedPreferences sharedPreferences, int minDisplayTime) {
        long startTime = System.currentTimeMillis();
        // Written on the worker thread and read in the main-thread callback, hence the atomic
        // flag.
        AtomicBoolean isSuccess = new AtomicBoolean(false);

        Thread preWarmThread = new Thread(() -> {
            try {
                Log.d("PreWarm", "Starte Pre-Warming Verbindung...");
                HttpURLConnection connection = (HttpURLConnection) new URL("https://amphibien-zaehlung.example/get_migrations.php").openConnection();
                connection.setRequestProperty("X-App-Client", "Froschwanderung");
                connection.setRequestMethod("GET");
                // Connecting and reading each give up after 5000 ms; a timeout lands in the catch
                // block and counts as failure.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                // Antwort prüfen
                int responseCode = connection.getResponseCode();
                Log.d("PreWarm", "Server antwortete mit Code: " + responseCode);

                // Only exactly 200 counts as success; other codes, like exceptions, take the error
                // path.
                if (responseCode == 200) {
                    isSuccess.set(true);
                }

                connection.disconnect();
            } catch (Exception e) {
                Log.e("PreWarm", "Fehler beim Pre-Warming: " + e.getMessage());
            }

            // Logo mindestens "minDisplayTime" Millisekunden anzeigen
            long elapsedTime = System.currentTimeMillis() - startTime;
            // Example: a response after 1200 ms leaves an 1800 ms wait; a response after 3500 ms
            // gives a negative difference, clamped to 0, so the result is handled at once.
            long delay = Math.max(0, minDisplayTime - elapsedTime);

            // Posted to the main looper because the view changes and screen starts must run on the
            // UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // A screen recreated meanwhile, e.g. by a rotation, runs its own probe.
                if (isDestroyed()) return;
                stopLogoAnimation(logoStartLogin);

                if (isSuccess.get()) {
                    Log.d("PreWarm", "Pre-Warming erfolgreich.");
                    checkLoginStatus(sharedPreferences);
                } else {
                    Log.e("PreWarm", "Pre-Warming fehlgeschlagen.");
                    showErrorAndEnableButtons(logoStartLogin);
                }
            }, delay);
        });

        preWarmThread.start();
    }

    private void checkLoginStatus(SharedPreferences sharedPreferences) {
        // A missing isGuest entry counts as guest, so only a stored false skips the buttons and
        // opens MainActivity directly.
        boolean isGuest = sharedPreferences.getBoolean("isGuest", true);
        if (!isGuest) {
            startActivity(new Intent(StartLoginActivity.this, MainActivity.class));
            finish();
        } else {
            enableButtons(sharedPreferences);
        }
    }

    /**
     * Both buttons finish this screen; the guest button first stores username Gast and isGuest
     * true.
     */
    private void enableButtons(SharedPreferences sharedPreferences) {
        btnLogin.setVisibility(View.VISIBLE);
        btnGuest.setVisibility(View.VISIBLE);

        btnLogin.setOnClickListener(v -> {
            startActivity(new Intent(StartLoginActivity.this, LoginActivity.class));
            finish();
        });

        btnGuest.setOnClickListener(v -> {
            sharedPreferences.edit()
                    .putString("username", "Gast")
                    .putBoolean("isGuest", true)
                    .apply();

            startActivity(new Intent(StartLoginActivity.this, MainActivity.class));
            finish();
        });
    }

    /**
     * Same buttons as enableButtons, reached on failure. The animator is already cancelled by
     * then, so stopLogoAnimation does nothing here. The guest listener loads the preferences
     * itself.
     */
    private void showErrorAndEnableButtons(ImageView logoStartLogin) {
        stopLogoAnimation(logoStartLogin);

        btnLogin.setVisibility(View.VISIBLE);
        btnGuest.setVisibility(View.VISIBLE);

        btnLogin.setOnClickListener(v -> {
            startActivity(new Intent(StartLoginActivity.this, LoginActivity.class));
            finish();
        });

        btnGuest.setOnClickListener(v -> {
            SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
            sharedPreferences.edit()
                    .putString("username", "Gast")
                    .putBoolean("isGuest", true)
                    .apply();

            startActivity(new Intent(StartLoginActivity.this, MainActivity.class));
            finish();
        });

        Toast.makeText(this, "Pre-Warming fehlgeschlagen. Fortfahren trotzdem möglich.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start of this screen, including returns to it, not just on creation.
        UpdateChecker.checkForUpdate(this);
    }

}
