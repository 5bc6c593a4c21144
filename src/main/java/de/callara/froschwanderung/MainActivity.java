/*
 * Serves as the home screen. It shows the stored user name and settles on a place, either from the
 * device position or from a fixed list of three places. It then fetches weather for that place's
 * coordinates and passes place, coordinates and weather as extras to the tracking and return-route
 * screens. onCreate starts the chain: checkPermissionsAndLocationService leads to the device
 * lookup or a dialog, then setLocationAndWeatherData, then fetchWeatherData, whose callback sets
 * the screen text. The fields location, latitude, longitude, temperature and weatherDescription
 * and the two ready flags are shared by these callbacks and by the click listener that builds the
 * intents.
 */
package de.callara.froschwanderung;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class MainActivity extends AppCompatActivity {

    private TextView activeUser, locationText, weatherText;
    private Button buttonTracking, buttonWayBack, buttonStats, buttonSettings, buttonSync;
    private LocationHelper locationHelper;
    private WeatherHelper weatherHelper;
    private String location;
    private double temperature, latitude, longitude;
    private String weatherDescription;
    /**
     * Set once a place has been located or chosen; until then the tracking and return-route
     * buttons open the manual place list instead of starting a screen.
     */
    private boolean isLocationReady = false;
    /**
     * True only after the latest weather callback parsed a result; while false,
     * startActivityWithLocation sends the placeholder description and 0.0 °C.
     */
    private boolean isWeatherReady = false;

    /**
     * Asks before leaving; the dialog cannot be cancelled by tapping outside, and only the Ja
     * button passes the back press on to the default handling.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("App beenden")
                .setMessage("App wirklich beenden?")
                .setPositiveButton("Ja", (dialog, which) -> {
                    super.onBackPressed();
                })
                .setNegativeButton("Nein", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // UI-Komponenten initialisieren
        activeUser = findViewById(R.id.textViewUser);
        // The name comes from the UserPrefs store; when no name is stored, e.g. after
        // SettingsActivity clears the store, it reads Gast.
        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "Gast");
        activeUser.setText("Angemeldet als: " + username);

        locationText = findViewById(R.id.textViewLocation);
        weatherText = findViewById(R.id.textViewWeather);
        buttonTracking = findViewById(R.id.buttonTracking);
        buttonWayBack = findViewById(R.id.buttonWayBack);
        buttonStats = findViewById(R.id.buttonStats);
        buttonSettings = findViewById(R.id.buttonSettings);
        buttonSync = findViewById(R.id.buttonSync);
        locationHelper = new LocationHelper(this);
        weatherHelper = new WeatherHelper();

        buttonSync.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, SyncActivity.class);
            startActivity(intent);
        });

        ImageView infoIcon = findViewById(R.id.info_icon);
        infoIcon.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, AboutActivity.class);
            startActivity(intent);
        });

        // Both run before the first onResume; the second may open a dialog or start the
        // asynchronous location lookup.
        checkForLocalData();
        checkPermissionsAndLocationService();
    }

    /**
     * Opens the local database only for this check and closes it again; the sync button is shown
     * when either table has at least one row and removed from the layout otherwise.
     */
    private void checkForLocalData() {
        LocalDatabaseHelper dbHelper = new LocalDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The || short-circuits, so return_migrations is queried only when migrations is empty.
        boolean hasData = hasData("migrations", db) ||
                hasData("return_migrations", db);

        db.close();

        buttonSync.setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts rows with a query over all columns and rows and closes the cursor before returning;
     * an empty table gives false.
     */
    private boolean hasData(String tableName, SQLiteDatabase db) {
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        boolean hasData = cursor.getCount() > 0;
        cursor.close();
        return hasData;
    }

    /**
     * Reports whether the system's active network is connected; with no connectivity service or no
     * active network it returns false.
     */
    public boolean isInternetAvailable() {
        android.net.ConnectivityManager connectivityManager =
                (android.net.ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Offered when permission is held but location services are off. The first button only opens
     * the system location settings, and coming back from there triggers onResume, which fetches
     * again. The second button falls back to the manual list.
     */
    private void showLocationServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Standortdienst deaktiviert");
        builder.setMessage("Der Standortdienst ist deaktiviert. Sie können ihn aktivieren oder den Standort manuell eingeben.");

        builder.setPositiveButton("Standort aktivieren", (dialog, which) -> startActivity(
                new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        ));

        builder.setNegativeButton("Manuell eingeben", (dialog, which) -> showManualLocationDialog());
        builder.setCancelable(false);
        builder.show();
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Standortberechtigung erforderlich");
        builder.setMessage("Die App benötigt Zugriff auf Ihren Standort. Sie können die Berechtigung erteilen oder den Standort manuell eingeben.");

        // Request code 1 ties this request to the check in onRequestPermissionsResult.
        builder.setPositiveButton("Berechtigung erteilen", (dialog, which) -> ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1));

        builder.setNegativeButton("Manuell eingeben", (dialog, which) -> showManualLocationDialog());
        builder.setCancelable(false);
        builder.show();
    }

    private void showManualLocationDialog() {
        // Each name is mapped below to a fixed latitude/longitude pair and handed on as if it had
        // been located; lat and lon stay 0.0 for a name that matches no branch.
        String[] manualLocations = {"Priestersee", "Altbuchhorst", "Grünheide"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Standort auswählen");

        builder.setItems(manualLocations, (dialog, which) -> {
            String selectedLocation = manualLocations[which];
            double lat = 0.0, lon = 0.0;

            if ("Priestersee".equals(selectedLocation)) {
                lat = 52.406;
                lon = 13.123;
            } else if ("Altbuchhorst".equals(selectedLocation)) {
                lat = 52.409;
                lon = 13.129;
            } else if ("Grünheide".equals(selectedLocation)) {
                lat = 52.400;
                lon = 13.100;
            }

            processLocationAndWeather(selectedLocation, lat, lon);
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Checks in order: fine-location permission first, then whether location services are on, and
     * only when both pass does it start the device lookup.
     */
    private void checkPermissionsAndLocationService() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        } else if (!locationHelper.isLocationServiceEnabled()) {
            showLocationServiceDialog();
        } else {
            getLocationAndWeatherData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code used in showPermissionDialog is handled; a denied or empty result leads to
        // the manual place list.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!locationHelper.isLocationServiceEnabled()) {
                    showLocationServiceDialog();
                } else {
                    getLocationAndWeatherData();
                }
            } else {
                showManualLocationDialog();
            }
        }
    }

    private void getLocationAndWeatherData() {
        // The lookup is asynchronous; a null place name means no usable position, and the user
        // then picks a place manually.
        locationHelper.getLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationResult(String result, double latitude, double longitude) {
                if (result != null) {
                    processLocationAndWeather(result, latitude, longitude);
                } else {
                    showManualLocationDialog();
                }
            }
        });
    }

    private void processLocationAndWeather(String location, double latitude, double longitude) {
        setLocationAndWeatherData(location, latitude, longitude);
    }

    /**
     * Stores the place and coordinates, marks the location ready and requests weather for the same
     * coordinates; the weather text is set later by the callback.
     */
    private void setLocationAndWeatherData(String location, double latitude, double longitude) {
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
        locationText.setText("Ort: " + location);
        isLocationReady = true;
        fetchWeatherData(latitude, longitude);
    }

    /**
     * Refines a Grünheide location. Index 2 keeps the current place and coordinates, while the
     * other entries replace location, latitude and longitude with fixed values. locationText is
     * left as it was. In both branches onLocationSelected runs afterwards, so the follow-up action
     * sees the updated fields.
     */
    private void showSubLocationDialog(Runnable onLocationSelected) {
        String[] subLocations = {"Priestersee", "Altbuchhorst", "Aktuellen Standort beibehalten"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Ortsteil auswählen");
        builder.setItems(subLocations, (dialog, which) -> {
            if (which == 2) {
                dialog.dismiss();
                onLocationSelected.run();
            } else {
                String selectedSubLocation = subLocations[which];
                double lat = 0.0, lon = 0.0;
                if ("Priestersee".equals(selectedSubLocation)) {
                    lat = 52.406;
                    lon = 13.123;
                } else if ("Altbuchhorst".equals(selectedSubLocation)) {
                    lat = 52.409;
                    lon = 13.129;
                }
                location = selectedSubLocation;
                latitude = lat;
                longitude = lon;
                onLocationSelected.run();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void fetchWeatherData(double latitude, double longitude) {
        weatherHelper.getWeatherData(latitude, longitude, new WeatherHelper.WeatherCallback() {
            @Override
            public void onWeatherResult(String weatherData) {
                if (weatherData != null && !weatherData.isEmpty()) {
                    // Expects text like "label: 12.5°C, description". Splitting on ", " separates
                    // the temperature part from the description. Splitting that first part on ": "
                    // leaves "12.5°C", and removing the unit parses to 12.5.
                    String[] weatherParts = weatherData.split(", ");
                    if (weatherParts.length > 0) {
                        String[] tempParts = weatherParts[0].split(": ");
                        temperature = Double.parseDouble(tempParts[1].replace("°C", ""));
                        weatherDescription = weatherParts[1];
                    }
                    // This text puts the temperature first; checkDataAndUpdateUI, called right
                    // after, rewrites it with the description first once the location is also
                    // ready.
                    weatherText.setText("Wetter: " + temperature + "°C, " + weatherDescription);
                    isWeatherReady = true;
                } else {
                    // A failure leaves the weather not ready, so the screen keeps this text and
                    // the intents carry the placeholder values.
                    weatherText.setText("Wetterdaten nicht verfügbar.");
                    weatherDescription = "Keine Wetterdaten";
                    temperature = 0.0;
                    isWeatherReady = false;
                }
                checkDataAndUpdateUI();
            }
        });
    }

    /**
     * Runs after each weather result: with both flags set it rewrites both texts, with weather not
     * ready it shows the unavailable text, and otherwise it leaves the texts as they are.
     */
    private void checkDataAndUpdateUI() {
        if (isLocationReady && isWeatherReady) {
            locationText.setText("Ort: " + location);
            weatherText.setText("Wetter: " + weatherDescription + ", " + temperature + "°C");
        } else if (!isWeatherReady) {
            weatherText.setText("Wetterdaten nicht verfügbar.");
        }
    }

    /**
     * Variant with an empty follow-up action, so a selection only updates the stored place.
     */
    private void showSubLocationDialog() {
        showSubLocationDialog(() -> {});
    }

    /**
     * Set by the first onResume; it keeps the button listeners from being attached twice and, from
     * the second resume on, lets onResume fetch the location again.
     */
    private boolean listenersInitialized = false;

    /**
     * Shared by the tracking and return-route buttons; without a ready location a click only opens
     * the manual list, and picking a place there does not start a screen.
     */
    View.OnClickListener commonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLocationReady) {
                showManualLocationDialog();
                return;
            }

            // Für Grünheide zuerst den Ortsteil abfragen
            if (location != null && location.matches("(?i).*\\bgrünheide\\b.*")) {
                showSubLocationDialog(() -> startActivityWithLocation(v));
            } else {
                startActivityWithLocation(v);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The location is fetched again on every later resume when permission is granted, so a
        // change made in settings takes effect. The first resume follows onCreate, which has just
        // started the fetch. Without permission, nothing is fetched here.
        if (listenersInitialized && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocationAndWeatherData();
        }

        // Attached only on the first resume; later resumes keep the same listeners.
        if (!listenersInitialized) {
            buttonTracking.setOnClickListener(commonClickListener);
            buttonWayBack.setOnClickListener(commonClickListener);

            buttonStats.setOnClickListener(v -> {
                Intent intent = new Intent(MainActivity.this, StatsActivity.class);
                startActivity(intent);
            });

            buttonSettings.setOnClickListener(v -> {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            });

            listenersInitialized = true;
        }

        // Repeated on each resume so the sync button reflects rows written or removed while
        // another screen was in front.
        checkForLocalData();
    }

    /**
     * Picks the target screen from the clicked view's id, and any other view starts nothing. The
     * extras are read from the shared fields, so after a sub-place choice they carry the refined
     * place and coordinates.
     */
    private void startActivityWithLocation(View v) {
        Intent intent = null;

        if (v.getId() == R.id.buttonTracking) {
            intent = new Intent(MainActivity.this, TrackingActivity.class);
        } else if (v.getId() == R.id.buttonWayBack) {
            intent = new Intent(MainActivity.this, WayBackActivity.class);
        }

        if (intent != null) {
            // This also covers weather that has not arrived yet, not only a failed request.
            if (!isWeatherReady) {
                weatherDescription = "Keine Wetterdaten";
                temperature = 0.0;
            }
            intent.putExtra("location", location);
            intent.putExtra("weather", weatherDescription);
            intent.putExtra("temperature", temperature);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            startActivity(intent);
        }
    }
}
