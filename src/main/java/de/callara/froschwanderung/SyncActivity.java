package de.callara.froschwanderung;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows still held in the local tables and uploads them when the device reports a
 * connection. A row is removed locally only after its upload call returned true.
 */
public class SyncActivity extends AppCompatActivity {

    private RecyclerView recyclerViewLocalData;
    private TextView syncStatus;  // Für das Label über den Daten
    private Button buttonStartSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        syncStatus = findViewById(R.id.textViewSyncStatus);  // Label
        recyclerViewLocalData = findViewById(R.id.recyclerViewLocalData);
        buttonStartSync = findViewById(R.id.buttonStartSync);

        // RecyclerView konfigurieren
        recyclerViewLocalData.setLayoutManager(new LinearLayoutManager(this));

        // Lokale Daten anzeigen
        displayLocalData();

        // Sync-Button-Hören und Implementieren der Synchronisation
        buttonStartSync.setOnClickListener(v -> {
            // Prüfen, ob das Internet verfügbar ist
            if (isInternetAvailable()) {
                // Connectivity is checked only at click time; startSync itself does not check it
                // again.
                startSync();
            } else {
                Toast.makeText(SyncActivity.this, "Keine Internetverbindung. Synchronisation nicht möglich.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Methode zum Anzeigen der lokalen Daten
    @SuppressLint("SetTextI18n")
    private void displayLocalData() {
        // This method opens its own helper and closes the database before the adapter is set. The
        // list holds finished strings, so nothing depends on an open cursor afterwards.
        LocalDatabaseHelper dbHelper = new LocalDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<String> localData = new ArrayList<>();
        // Outbound rows come first and return rows second, so the list keeps the order of the
        // tables.
        localData.addAll(getDataFromTable(db, "migrations", false));  // Hinweg
        localData.addAll(getDataFromTable(db, "return_migrations", true)); // Rückweg

        db.close();

        if (!localData.isEmpty()) {
            // Daten an RecyclerView übergeben
            MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(localData);
            recyclerViewLocalData.setAdapter(adapter);

            // Label oberhalb der Daten anzeigen
            syncStatus.setText("Lokale Daten");
        } else {
            // Clearing the adapter matters after a sync has removed every row; otherwise the old
            // entries would stay on screen.
            recyclerViewLocalData.setAdapter(null);  // Entferne den Adapter, wenn keine Daten vorhanden sind
            syncStatus.setText("Keine lokalen Daten");  // Label anzeigen, wenn keine Daten vorhanden sind
        }
    }

    // Methode zum Abrufen der Daten aus einer Tabelle
    private List<String> getDataFromTable(SQLiteDatabase db, String tableName, boolean isReturnMigration) {
        List<String> data = new ArrayList<>();
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);

        if (cursor != null) {
            try {
                // Sicherstellen, dass alle benötigten Spalten vorhanden sind
                int idIndex = cursor.getColumnIndex("id");
                int dateIndex = cursor.getColumnIndex("date");
                int temperatureIndex = cursor.getColumnIndex("temperature");
                int weatherDescriptionIndex = cursor.getColumnIndex("weather_description");
                int locationIndex = cursor.getColumnIndex("location");
                int frogCounterIndex = cursor.getColumnIndex("frog_counter");
                int frogSpeciesIndex = cursor.getColumnIndex("frog_species");

                // Für Rückwanderungen gibt es die `infected`-Spalte nicht
                int infectedIndex = isReturnMigration ? -1 : cursor.getColumnIndex("infected");

                // Überprüfe, ob die benötigten Spalten vorhanden sind
                if (idIndex == -1 || dateIndex == -1 || temperatureIndex == -1 || weatherDescriptionIndex == -1 ||
                        locationIndex == -1 || frogCounterIndex == -1 || frogSpeciesIndex == -1 || (infectedIndex == -1 && !isReturnMigration)) {
                    Log.e("SyncActivity", "Eine oder mehrere Spalten fehlen in der Tabelle: " + tableName);
                    return data;  // Rückgabe einer leeren Liste, wenn Spalten fehlen
                }

                // Durchlaufe die Zeilen und füge die Daten zum `data`-Array hinzu
                while (cursor.moveToNext()) {
                    StringBuilder rowData = new StringBuilder();

                    // Beschriftung für Hinweg und Rückweg
                    rowData.append(isReturnMigration ? "\nRückweg" : "Hinweg").append("\n");
                    rowData.append("Datum: ").append(cursor.getString(dateIndex)).append("\n");
                    rowData.append("Ort: ").append(cursor.getString(locationIndex)).append("\n");
                    rowData.append("Anzahl: ").append(cursor.getInt(frogCounterIndex)).append("\n");
                    rowData.append("Art: ").append(cursor.getString(frogSpeciesIndex));

                    // Nur für Hinweg die infizierten Frösche anzeigen
                    if (!isReturnMigration && infectedIndex != -1) {
                        rowData.append("\nInfiziert: ").append(cursor.getInt(infectedIndex)).append("\n");
                    }

                    data.add(rowData.toString());
                }
            } catch (Exception e) {
                Log.e("SyncActivity", "Fehler beim Verarbeiten der Tabelle " + tableName + ": " + e.getMessage());
            } finally {
                // Also runs on the early return for missing columns.
                cursor.close();  // Ensure cursor is closed
            }
        }

        return data;
    }

    // Methode zum Starten der Synchronisation
    private void startSync() {
        // Datenbankhelfer initialisieren, um lokal gespeicherte Daten zu lesen
        LocalDatabaseHelper dbHelper = new LocalDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Überprüfen, ob lokale Daten vorhanden sind
        boolean hinwegDataAvailable = hasData("migrations", db);
        boolean rückwegDataAvailable = hasData("return_migrations", db);

        // Synchronisiere Hinweg-Daten, wenn sie vorhanden sind
        if (hinwegDataAvailable) {
            // Each syncData call shows its own toast and refreshes the list. With both tables
            // filled, the list is rebuilt twice and three toasts appear.
            syncData("migrations", false);  // Synchronisiere Hinweg-Daten
        }

        // Synchronisiere Rückweg-Daten, wenn sie vorhanden sind
        if (rückwegDataAvailable) {
            syncData("return_migrations", true);  // Synchronisiere Rückweg-Daten
        }

        db.close();

        Toast.makeText(this, "Synchronisation abgeschlossen", Toast.LENGTH_SHORT).show();
    }

    // Methode zum Überprüfen, ob Daten vorhanden sind
    private boolean hasData(String tableName, SQLiteDatabase db) {
        // Reads every row only to test for at least one; an empty table gives false.
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        boolean hasData = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return hasData;
    }

    // Methode zum Synchronisieren der Daten (für Hinweg und Rückweg)
    private void syncData(String tableName, boolean isReturnMigration) {
        LocalDatabaseHelper dbHelper = new LocalDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query(tableName, null, null, null, null, null, null);

        int idIndex = cursor.getColumnIndex("id");
        int dateIndex = cursor.getColumnIndex("date");
        int temperatureIndex = cursor.getColumnIndex("temperature");
        int weatherDescriptionIndex = cursor.getColumnIndex("weather_description");
        int locationIndex = cursor.getColumnIndex("location");
        int frogCounterIndex = cursor.getColumnIndex("frog_counter");
        int frogSpeciesIndex = cursor.getColumnIndex("frog_species");
        // Return tables have no infected column, so -1 is the expected value there.
        int infectedIndex = isReturnMigration ? -1 : cursor.getColumnIndex("infected");  // Nur für Hinweg

        // Sicherstellen, dass alle relevanten Spaltenindizes vorhanden sind
        if (idIndex == -1 || dateIndex == -1 || temperatureIndex == -1 || weatherDescriptionIndex == -1 ||
                locationIndex == -1 || frogCounterIndex == -1 || frogSpeciesIndex == -1 || (infectedIndex == -1 && !isReturnMigration)) {
            // Both are closed before the early return because this method opened them.
            cursor.close();
            db.close();
            Log.e("SyncActivity", "Eine oder mehrere erforderliche Spalten fehlen in der Tabelle: " + tableName);
            Toast.makeText(this, "Spalten in der Tabelle " + tableName + " fehlen. Synchronisation abgebrochen.", Toast.LENGTH_LONG).show();
            return;  // Frühzeitige Abbruchbedingung bei fehlenden Spalten
        }

        // Erfolgreich synchronisierte Daten speichern und später löschen
        List<Integer> syncedRows = new ArrayList<>();

        // Durchlaufe die Zeilen der Datenbank
        while (cursor.moveToNext()) {
            int rowId = cursor.getInt(idIndex);
            String date = cursor.getString(dateIndex);
            double temperature = cursor.getDouble(temperatureIndex);
            String weatherDescription = cursor.getString(weatherDescriptionIndex);
            String location = cursor.getString(locationIndex);
            int frogCounter = cursor.getInt(frogCounterIndex);
            String frogSpecies = cursor.getString(frogSpeciesIndex);
            // Null for return rows. uploadData forwards infected only for "migrations", so this
            // null is never sent.
            Integer infected = isReturnMigration ? null : cursor.getInt(infectedIndex);  // Infiziert nur für Hinweg

            // Logik zum Hochladen zum Server
            boolean uploadSuccess = uploadData(tableName, location, frogCounter, temperature, weatherDescription, frogSpecies, infected);

            if (uploadSuccess) {
                // Erfolgreich hochgeladene Zeilen merken
                syncedRows.add(rowId);
            } else {
                Log.e("SyncActivity", "Fehler beim Synchronisieren von ID: " + rowId);
            }
        }

        // Deletion starts only after the cursor is closed, so the loop never reads a table that is
        // being changed.
        cursor.close();

        // Lösche die erfolgreich synchronisierten Datensätze
        for (int rowId : syncedRows) {
            // Each delete matches the row by its id; an id that is already gone deletes nothing.
            db.delete(tableName, "id = ?", new String[]{String.valueOf(rowId)});
        }

        db.close();

        // Counts only the rows whose upload returned true: 5 rows with 1 failure gives "4
        // Datensätze ...".
        String message = syncedRows.size() + " Datensätze aus " + tableName + " synchronisiert.";
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        Log.i("SyncActivity", message);

        // Aktualisiere die Anzeige nach der Synchronisation
        displayLocalData();
    }

    // Hier die Methode zum tatsächlichen Hochladen zum Server
    private boolean uploadData(String tableName, String location, int frogCounter, double temperature, String weatherDescription, String frogSpecies, Integer infected) {
        try {
            // The send runs in the background; get() waits for its answer, so a row counts as
            // uploaded only when the server took it.
            String result;
            // Überprüfe, ob es sich um eine Hinweg- oder Rückweg-Tabelle handelt
            if ("migrations".equals(tableName)) {
                // Sende Hinweg-Daten
                result = new DataSender(this).execute(
                        String.valueOf(frogCounter),
                        location,
                        String.valueOf(temperature),
                        weatherDescription,
                        frogSpecies,
                        String.valueOf(infected)
                ).get();
            } else {
                // Sende Rückweg-Daten
                result = new DataReturnSender(this).execute(
                        String.valueOf(frogCounter),
                        location,
                        String.valueOf(temperature),
                        weatherDescription,
                        frogSpecies
                ).get();
            }

            // Both senders return this text only for an HTTP 200.
            return "Daten erfolgreich gesendet".equals(result);  // Rückgabewert true für erfolgreichen Upload

        } catch (Exception e) {
            e.printStackTrace();
            return false;  // Fehler während des Uploads
        }
    }


    // Überprüfen, ob Internet verfügbar ist
    private boolean isInternetAvailable() {
        // A missing service and a missing active network both count as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }
}
