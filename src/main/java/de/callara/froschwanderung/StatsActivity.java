/*
 * Shows migration counts for amphibians, fetched as JSON arrays from web endpoints and filtered by
 * date, species and location, split by route direction (away, return or both). onCreate wires
 * three radio buttons, three spinners and a filter button. Choosing a route calls
 * loadDataIntoSpinners, which fetches that route's rows and lets populateSpinners fill the
 * spinners with the distinct values plus an "alle" entry on top. Pressing the filter button passes
 * the selections to filterAndDisplayStats, which builds a query URL and hands the response to
 * displayCombinedStats or displaySingleRouteStats. Both display methods read the spinners and
 * radio buttons again when the response arrives, so these widget fields are state shared between a
 * request and its rendering.
 */
package de.callara.froschwanderung;

import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsActivity extends AppCompatActivity {

    /**
     * Each spinner holds its "alle" placeholder at index 0, followed by sorted distinct values.
     * The display methods compare the selected text with those placeholders to decide which
     * filters are active.
     */
    private Spinner spinnerDate, spinnerSpecies, spinnerLocation;
    private Button buttonFilter;
    private TextView statsText;
    /**
     * Radio state is read at two moments: when the query URL is built, and again when a
     * single-route response is rendered, to pick the away or return count field.
     */
    private RadioButton radioButtonNurHin, radioButtonNurRueck, radioButtonHinRueck;

    /**
     * Runs once per activity creation and includes an initial away-route spinner load, so the
     * screen first offers away-route filter values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        // Dropdowns
        spinnerDate = findViewById(R.id.spinnerDate);
        spinnerSpecies = findViewById(R.id.spinnerSpecies);
        spinnerLocation = findViewById(R.id.spinnerLocation);

        // Filter-Button
        buttonFilter = findViewById(R.id.buttonFilter);

        // Statistiken
        statsText = findViewById(R.id.textViewStats);

        // RadioButtons
        radioButtonHinRueck = findViewById(R.id.radioBothRoutes);
        radioButtonNurRueck = findViewById(R.id.radioOnlyReturn);
        radioButtonNurHin = findViewById(R.id.radioOnlyAway);
        // The default check is set before the listener below is attached, so it triggers no load
        // of its own; the explicit away-route load further down covers that.
        radioButtonNurHin.setChecked(true);

        // Beim Wechsel der Route die Spinner-Daten neu laden
        RadioGroup radioGroupRoute = findViewById(R.id.radioGroupRoute);
        // Each route switch refetches the spinner values for that route, and populateSpinners then
        // resets all three selections to their "alle" entries.
        radioGroupRoute.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioOnlyAway) {
                spinnerDate.setEnabled(true); // Datum aktiv
                loadDataIntoSpinners("https://amphibian-stats.example/get_migrations.php"); // Hinrichtung laden
            } else if (checkedId == R.id.radioOnlyReturn) {
                spinnerDate.setEnabled(true); // Datum aktiv
                loadDataIntoSpinners("https://amphibian-stats.example/get_return_migrations.php"); // Rückrichtung laden
            } else if (checkedId == R.id.radioBothRoutes) {
                // Disabling only stops the user from changing the date; its current selection is
                // still read when the filter button is pressed.
                spinnerDate.setEnabled(false); // Datum deaktiviert
                loadDataIntoSpinners("https://amphibian-stats.example/get_both_routes_migrations.php"); // Beide Richtungen laden
            }
        });

        // Lade die Daten für die Spinner (Standardroute)
        loadDataIntoSpinners("https://amphibian-stats.example/get_migrations.php");

        buttonFilter.setOnClickListener(v -> {
            // getSelectedItem returns null while a spinner has no items, for instance before the
            // first load has answered, so the text "Alle" is passed in that case.
            String selectedDate = spinnerDate.getSelectedItem() != null ? spinnerDate.getSelectedItem().toString() : "Alle";
            String selectedSpecies = spinnerSpecies.getSelectedItem() != null ? spinnerSpecies.getSelectedItem().toString() : "Alle";
            String selectedLocation = spinnerLocation.getSelectedItem() != null ? spinnerLocation.getSelectedItem().toString() : "Alle";

            filterAndDisplayStats(selectedDate, selectedSpecies, selectedLocation);
        });
    }

    /**
     * Keeps the logo spinning while the request runs. Each call creates its own animator, and
     * either callback cancels that same animator and resets the rotation to 0 so the logo stops
     * upright.
     */
    private void loadDataIntoSpinners(String apiUrl) {
        // Logo und Animation vorbereiten
        ImageView logoStats = findViewById(R.id.logoStats);
        // One full turn every 1000 ms, repeated until a callback cancels it.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(logoStats, "rotation", 0f, 360f);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();

        DataFetcher dataFetcher = new DataFetcher(apiUrl);
        dataFetcher.fetchData(new DataFetcher.DataFetcherCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                // Logo-Animation beenden
                rotateAnimator.cancel();
                logoStats.setRotation(0f);
                populateSpinners(data);
            }

            @Override
            public void onError(String errorMessage) {
                // Logo-Animation beenden
                rotateAnimator.cancel();
                logoStats.setRotation(0f);
                // On failure the spinners keep the items from the previous successful load, and
                // the error replaces the stats text.
                statsText.setText("Fehler beim Laden der Daten: " + errorMessage);
            }
        });
    }

    // Spinner mit Daten befüllen
    private void populateSpinners(JSONArray data) {
        // getJSONObject throws when an array entry is not an object; the catch then leaves the
        // spinners unchanged and shows an error text.
        try {
            // Sets drop repeats, so a species reported in twenty rows appears once in its spinner.
            Set<String> dates = new HashSet<>();
            Set<String> species = new HashSet<>();
            Set<String> locations = new HashSet<>();

            // The placeholders sit in the same sets as the data, so a row whose value equals a
            // placeholder text merges with it instead of adding a second entry.
            dates.add("Datum (alle)");
            species.add("Art (alle)");
            locations.add("Ort (alle)");

            for (int i = 0; i < data.length(); i++) {
                JSONObject migration = data.getJSONObject(i);

                // The null fallback covers a missing key. A JSON null comes back as the text
                // "null", which is why each value is checked for that text as well.
                String formattedDate = migration.optString("formatted_date", null);
                String frogSpecies = migration.optString("frog_species", null);
                String location = migration.optString("location", null);

                if (formattedDate != null && !formattedDate.equals("null")) dates.add(formattedDate);
                if (frogSpecies != null && !frogSpecies.equals("null")) species.add(frogSpecies);
                if (location != null && !location.equals("null")) locations.add(location);
            }

            List<String> dateList = new ArrayList<>(dates);
            List<String> speciesList = new ArrayList<>(species);
            List<String> locationList = new ArrayList<>(locations);

            // Natural String order compares characters by code, so uppercase sorts before
            // lowercase, and dates are ordered as plain text, digit by digit from the start.
            Collections.sort(dateList);
            Collections.sort(speciesList);
            Collections.sort(locationList);

            // Sicherstellen, dass Standardauswahl ("alle") oben steht
            dateList.remove("Datum (alle)");
            // Sorting can put values ahead of a placeholder: "Alpensalamander" sorts before "Art
            // (alle)" because 'l' comes before 'r'. Removing the placeholder and reinserting it at
            // index 0 puts it where the display code expects it.
            dateList.add(0, "Datum (alle)");

            speciesList.remove("Art (alle)");
            speciesList.add(0, "Art (alle)");

            locationList.remove("Ort (alle)");
            locationList.add(0, "Ort (alle)");

            // Setting a new adapter replaces the previous list, so the selection from the last
            // load does not survive a reload.
            setupSpinner(spinnerDate, dateList);
            setupSpinner(spinnerSpecies, speciesList);
            setupSpinner(spinnerLocation, locationList);

            // Standardauswahl setzen
            spinnerDate.setSelection(0);
            spinnerSpecies.setSelection(0);
            spinnerLocation.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
            statsText.setText("Fehler beim Laden der Spinner-Daten.");
        }
    }


    // Hilfsfunktion zum Einrichten der Spinner
    private void setupSpinner(Spinner spinner, List<String> items) {
        // The adapter wraps the given list; the two platform layouts style the closed spinner and
        // its open drop-down rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    // Laden und Filtern der Daten basierend auf der Auswahl
    private void filterAndDisplayStats(String date, String species, String location) {
        StringBuilder filterApiUrl = new StringBuilder();
        // The base endpoint follows the radio button checked at click time, not the route whose
        // values fill the spinners.
        if (radioButtonNurRueck.isChecked()) {
            filterApiUrl.append("https://amphibian-stats.example/get_return_migrations.php"); // Nur Rückrichtung
        } else if (radioButtonNurHin.isChecked()) {
            filterApiUrl.append("https://amphibian-stats.example/get_migrations.php"); // Nur Hinrichtung
        } else if (radioButtonHinRueck.isChecked()) {
            filterApiUrl.append("https://amphibian-stats.example/get_both_routes_migrations.php"); // Beide Richtungen
        } else {
            // Standard-Fallback (sollte nicht passieren)
            filterApiUrl.append("https://amphibian-stats.example/get_migrations.php");
        }

        // Datum hinzufügen (nur wenn ausgewählt)
        if (!date.equals("Datum (alle)")) {
            // A date in dd/MM/yyyy form becomes yyyy-MM-dd by reversing its three parts; text that
            // does not split into exactly three parts is sent as it is.
            String[] parts = date.split("/");
            if (parts.length == 3) {
                // Konvertiere Datum von dd/MM/yyyy zu yyyy-MM-dd
                date = parts[2] + "-" + parts[1] + "-" + parts[0];
            }
            // The date is the first parameter added, so it always opens the query with "?".
            filterApiUrl.append("?date=").append(Uri.encode(date));
        }

        // Art hinzufügen (nur wenn ausgewählt)
        if (!species.equals("Art (alle)")) {
            // The separator depends on whether a parameter is already present: species alone gives
            // "?species=...", and species after a date gives "&species=...". Uri.encode
            // percent-encodes spaces, umlauts and reserved characters in the value.
            filterApiUrl.append(filterApiUrl.indexOf("?") == -1 ? "?" : "&").append("species=").append(Uri.encode(species));
        }

        // Ort hinzufügen (nur wenn ausgewählt)
        if (!location.equals("Ort (alle)")) {
            // Same rule as for species; with all three filters set, the query reads
            // "?date=...&species=...&location=...".
            filterApiUrl.append(filterApiUrl.indexOf("?") == -1 ? "?" : "&").append("location=").append(Uri.encode(location));
        }

        // Debug-Ausgabe
        System.out.println("API-URL: " + filterApiUrl.toString());

        // The display follows the route the request was sent for, even if the route is switched
        // while it runs.
        boolean bothRoutes = radioButtonHinRueck.isChecked();

        // Daten von der API abrufen
        DataFetcher dataFetcher = new DataFetcher(filterApiUrl.toString());
        // The callback chooses the renderer from the route captured above. The renderers
        // themselves read the spinner selections when the answer arrives, not the arguments of
        // this method.
        dataFetcher.fetchData(new DataFetcher.DataFetcherCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                if (bothRoutes) {
                    // Beide Routen betrachten
                    displayCombinedStats(data);
                } else {
                    // Nur eine Route anzeigen
                    displaySingleRouteStats(data);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The error text replaces any statistics shown earlier.
                statsText.setText("Fehler beim Abrufen der Daten: " + errorMessage);
            }
        });
    }

    /**
     * Sums away and return counts for the both-routes view. Which of four layouts is built depends
     * only on whether location and species are at "alle"; the date selection plays no part here.
     */
    private void displayCombinedStats(JSONArray data) {
        try {
            StringBuilder stats = new StringBuilder();

            // Ermittle die ausgewählten Filter
            boolean isLocationAll = spinnerLocation.getSelectedItem().toString().equals("Ort (alle)");
            boolean isSpeciesAll = spinnerSpecies.getSelectedItem().toString().equals("Art (alle)");
            // Null stands for no restriction; only the fourth scenario compares rows against these
            // values.
            String selectedLocation = isLocationAll ? null : spinnerLocation.getSelectedItem().toString();
            String selectedSpecies = isSpeciesAll ? null : spinnerSpecies.getSelectedItem().toString();

            Map<String, int[]> speciesTotals = new HashMap<>(); // Art -> [Summe Hinweg, Summe Rückweg]
            Map<String, int[]> locationSpeciesTotals = new HashMap<>(); // "Ort|Art" -> [Summe Hinweg, Summe Rückweg]

            // Running totals for the fourth scenario, where one location and one species are
            // selected. That layout always prints, even when both sums are 0, so it never shows
            // the no-results text.
            int singleHinweg = 0, singleRueckweg = 0;

            for (int i = 0; i < data.length(); i++) {
                JSONObject migration = data.getJSONObject(i);

                // Missing keys fall back to "Unbekannt" and "N/A", so such rows are grouped under
                // those labels instead of being skipped.
                String location = migration.optString("location", "Unbekannt");
                String species = migration.optString("frog_species", "N/A");
                // optInt yields 0 for a missing or non-numeric field, so such a row adds nothing
                // to the sums.
                int hinweg = migration.optInt("total_hinweg", 0);
                int rueckweg = migration.optInt("total_rueckweg", 0);

                // Szenario 1: Alle Orte und alle Arten
                if (isLocationAll && isSpeciesAll) {
                    // Each row stores a fresh two-element array holding the new sums for its
                    // species. For example, rows with 12/5 and 3/1 for the same species leave 15
                    // away and 6 return.
                    speciesTotals.put(species, new int[]{
                            speciesTotals.getOrDefault(species, new int[]{0, 0})[0] + hinweg,
                            speciesTotals.getOrDefault(species, new int[]{0, 0})[1] + rueckweg
                    });
                }
                // Szenario 2: Eine Art für alle Orte
                else if (!isSpeciesAll && isLocationAll) {
                    // Rows are grouped by their own species value without comparing it to the
                    // selection, so every species present in the response gets a block.
                    speciesTotals.put(species, new int[]{
                            speciesTotals.getOrDefault(species, new int[]{0, 0})[0] + hinweg,
                            speciesTotals.getOrDefault(species, new int[]{0, 0})[1] + rueckweg
                    });
                }
                // Szenario 3: Alle Arten für einen Ort
                else if (isSpeciesAll && !isLocationAll) {
                    // The composite key keeps location and species apart for the grouping; only
                    // the species part is printed later.
                    locationSpeciesTotals.put(location + "|" + species, new int[]{
                            locationSpeciesTotals.getOrDefault(location + "|" + species, new int[]{0, 0})[0] + hinweg,
                            locationSpeciesTotals.getOrDefault(location + "|" + species, new int[]{0, 0})[1] + rueckweg
                    });
                }
                // Szenario 4: Eine Art für einen bestimmten Ort
                else if (!isLocationAll && !isSpeciesAll && location.equals(selectedLocation) && species.equals(selectedSpecies)) {
                    // Rows that do not match both the selected location and the selected species
                    // are ignored in this case.
                    singleHinweg += hinweg;
                    singleRueckweg += rueckweg;
                }
            }

            // Ausgabe basierend auf den Szenarien
            if (isLocationAll && isSpeciesAll) {
                // Szenario 1: Alle Orte und alle Arten
                for (Map.Entry<String, int[]> entry : speciesTotals.entrySet()) {
                    // The difference is away minus return, so 15 away and 6 return print 9, and
                    // more returns than departures give a negative value.
                    int difference = entry.getValue()[0] - entry.getValue()[1];
                    stats.append("Art: ").append(entry.getKey()).append("\n")
                            .append("Hinweg: ").append(entry.getValue()[0]).append("\n")
                            .append("Rückweg: ").append(entry.getValue()[1]).append("\n")
                            .append("Differenz: ").append(difference).append("\n\n");
                }
            } else if (!isSpeciesAll && isLocationAll) {
                // Szenario 2: Eine Art für alle Orte
                for (Map.Entry<String, int[]> entry : speciesTotals.entrySet()) {
                    // The species line is left out here because a single species was chosen.
                    int difference = entry.getValue()[0] - entry.getValue()[1];
                    stats.append("Hinweg: ").append(entry.getValue()[0]).append("\n")
                            .append("Rückweg: ").append(entry.getValue()[1]).append("\n")
                            .append("Differenz: ").append(difference).append("\n\n");
                }
            } else if (isSpeciesAll && !isLocationAll) {
                // Szenario 3: Alle Arten für einen Ort
                for (Map.Entry<String, int[]> entry : locationSpeciesTotals.entrySet()) {
                    // The pipe is escaped because split takes a regular expression, in which a
                    // bare "|" means alternation.
                    String[] keyParts = entry.getKey().split("\\|");
                    int difference = entry.getValue()[0] - entry.getValue()[1];
                    // Output order follows the HashMap and is therefore not sorted by species.
                    stats.append("Art: ").append(keyParts[1]).append("\n")
                            .append("Hinweg: ").append(entry.getValue()[0]).append("\n")
                            .append("Rückweg: ").append(entry.getValue()[1]).append("\n")
                            .append("Differenz: ").append(difference).append("\n\n");
                }
            } else if (!isLocationAll && !isSpeciesAll) {
                // Szenario 4: Eine Art für einen bestimmten Ort
                stats.append("Hinweg: ").append(singleHinweg).append("\n")
                        .append("Rückweg: ").append(singleRueckweg).append("\n")
                        .append("Differenz: ").append(singleHinweg - singleRueckweg).append("\n\n");
            }

// Standard-Nachricht, wenn keine Daten gefunden wurden
            statsText.setText(stats.length() > 0 ? stats.toString() : "Keine Ergebnisse gefunden.");

        } catch (Exception e) {
            // Any exception, including a null selection from an empty spinner or an entry that is
            // not an object, ends in the generic processing error.
            e.printStackTrace();
            statsText.setText("Fehler beim Verarbeiten der Daten.");
        }
    }




    /**
     * Renders one direction. Depending on which of the date, location and species filters are at
     * "alle", each row goes into a grand total, per-location sums, per-species sums or a detail
     * line.
     */
    private void displaySingleRouteStats(JSONArray data) {
        try {
            StringBuilder stats = new StringBuilder();

            // Ermittle die ausgewählten Filter
            boolean isLocationAll = spinnerLocation.getSelectedItem().toString().equals("Ort (alle)");
            boolean isSpeciesAll = spinnerSpecies.getSelectedItem().toString().equals("Art (alle)");
            // Unlike in the combined view, the date selection decides between the total branch and
            // the per-location or per-species branches.
            boolean isDateAll = spinnerDate.getSelectedItem().toString().equals("Datum (alle)");

            String selectedLocation = isLocationAll ? null : spinnerLocation.getSelectedItem().toString();
            String selectedSpecies = isSpeciesAll ? null : spinnerSpecies.getSelectedItem().toString();

            // locationTotals fills when the location is at "alle" and a date is chosen.
            // speciesTotals fills when a location and a date are chosen and species is at "alle".
            Map<String, Integer> locationTotals = new HashMap<>();
            Map<String, Integer> speciesTotals = new HashMap<>(); // Arten und ihre Summen
            int totalCount = 0;

            for (int i = 0; i < data.length(); i++) {
                JSONObject migration = data.getJSONObject(i);

                String location = migration.optString("location", "Unbekannt");
                String species = migration.optString("frog_species", "N/A");
                // Reads the radio button at render time: the return count when the return route is
                // checked, otherwise the away count, each falling back to "total_count" and then
                // 0. A row with only "total_count" of 8 therefore counts 8 for either direction.
                int count = radioButtonNurRueck.isChecked()
                        ? migration.optInt("total_rueckweg", migration.optInt("total_count", 0))
                        : migration.optInt("total_hinweg", migration.optInt("total_count", 0));

                // Alle Daten, passender Ort und passende Art (oder jeweils "alle") – Gesamtzahl
                if (isDateAll
                        && (isLocationAll || location.equals(selectedLocation))
                        && (isSpeciesAll || species.equals(selectedSpecies))) {
                    // With the date at "alle", matching rows only add to the total, and
                    // non-matching rows fall to the detail branch at the bottom.
                    totalCount += count;
                }
                // Alle Orte, eine spezielle Art, ein spezielles Datum – Summen je Ort
                else if (isLocationAll && !isSpeciesAll && !isDateAll && species.equals(selectedSpecies)) {
                    // Rows of other species skip this branch and end up as detail lines.
                    locationTotals.put(location, locationTotals.getOrDefault(location, 0) + count);
                }
                // Alle Orte, alle Arten, ein spezielles Datum – Summen je Ort
                else if (isLocationAll && isSpeciesAll && !isDateAll) {
                    locationTotals.put(location, locationTotals.getOrDefault(location, 0) + count);
                }
                // Ein spezieller Ort, alle Arten, ein spezielles Datum – Artgebundene Gesamtansicht für den Ort
                else if (!isLocationAll && isSpeciesAll && !isDateAll && location.equals(selectedLocation)) {
                    // Rows at other locations fall through to the detail branch; their lines are
                    // discarded below once speciesTotals has any entry.
                    speciesTotals.put(species, speciesTotals.getOrDefault(species, 0) + count);
                }
                // Ein spezieller Ort, eine spezielle Art, ein spezielles Datum – Gesamtzahl für den Ort
                else if (!isLocationAll && !isSpeciesAll && !isDateAll
                        && location.equals(selectedLocation) && species.equals(selectedSpecies)) {
                    // Shares totalCount with the first branch, so both cases print the same single
                    // total.
                    totalCount += count;
                }
                // Standardfall: Details je Eintrag
                else {
                    // Reached by any row that no branch above claims, for example a row at another
                    // location while a location and a date are selected.
                    if (isLocationAll) {
                        stats.append("Ort: ").append(location).append("\n");
                    }
                    // The label names the return direction only when the return route is checked;
                    // otherwise it reads "Anzahl".
                    stats.append("Art: ").append(species).append("\n")
                            .append(radioButtonNurRueck.isChecked() ? "Rückweg: " : "Anzahl: ")
                            .append(count).append("\n\n");
                }
            }

            // Ein spezieller Ort, alle Arten, ein spezielles Datum – Artgebundene Gesamtansicht für den Ort
            if (!isLocationAll && !isDateAll && !speciesTotals.isEmpty()) {
                // Clears the detail lines from rows at other locations, so only the per-species
                // totals remain.
                stats.setLength(0); // Vorherige Details löschen
                for (Map.Entry<String, Integer> entry : speciesTotals.entrySet()) {
                    stats.append("Art: ").append(entry.getKey()).append("\n")
                            .append("Gesamtanzahl: ").append(entry.getValue()).append("\n\n");
                }
            }

            // Ausgabe der Gesamtanzahl
            if (totalCount > 0) {
                // A positive total wins over everything else and discards the collected lines. A
                // total of 0, for instance when all matching counts are 0, falls through to the
                // next cases.
                statsText.setText("Gesamtanzahl: " + totalCount);
            }
            // Summen je Ort anhängen und ausgeben
            else if (!locationTotals.isEmpty()) {
                // Location sums are appended after any detail lines already collected, so both
                // appear together.
                for (Map.Entry<String, Integer> entry : locationTotals.entrySet()) {
                    stats.append("Ort: ").append(entry.getKey()).append("\n")
                            .append("Gesamtanzahl: ").append(entry.getValue()).append("\n\n");
                }
                statsText.setText(stats.toString());
            } else {
                // Only here can an empty result show the no-results message.
                statsText.setText(stats.length() > 0 ? stats.toString() : "Keine Ergebnisse gefunden.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            statsText.setText("Fehler beim Verarbeiten der Daten.");
        }
    }




    // Methode zum Anzeigen der Statistiken
    private void displayStats(JSONArray data) {
        // Lists every row as it comes, without totals or filtering; the layout follows the
        // both-routes radio button at the time of the call.
        try {
            StringBuilder stats = new StringBuilder();

            if (radioButtonHinRueck.isChecked()) {
                // Beide Routen betrachten
                for (int i = 0; i < data.length(); i++) {
                    JSONObject migration = data.getJSONObject(i);

                    String location = migration.optString("location", "Unbekannt");
                    String species = migration.optString("frog_species", "N/A");
                    int totalHinweg = migration.optInt("total_hinweg", 0);
                    int totalRueckweg = migration.optInt("total_rueckweg", 0);
                    // The difference is taken from the row's own "differenz" field rather than
                    // computed, and defaults to 0 when missing.
                    int differenz = migration.optInt("differenz", 0);

                    stats.append("Ort: ").append(location).append("\n")
                            .append("Art: ").append(species).append("\n")
                            .append("Hinweg: ").append(totalHinweg).append("\n")
                            .append("Rückweg: ").append(totalRueckweg).append("\n")
                            .append("Differenz: ").append(differenz).append("\n\n");
                }
            } else {
                // Nur eine Route anzeigen
                for (int i = 0; i < data.length(); i++) {
                    JSONObject migration = data.getJSONObject(i);

                    String location = migration.optString("location", "Unbekannt");
                    String species = migration.optString("frog_species", "N/A");
                    // Single-route rows are read from "total_count" only, with 0 when the field is
                    // missing.
                    int totalCount = migration.optInt("total_count", 0);

                    stats.append("Ort: ").append(location).append("\n")
                            .append("Art: ").append(species).append("\n")
                            .append("Anzahl: ").append(totalCount).append("\n\n");
                }
            }

            // An empty array shows the no-results message instead of a blank view.
            statsText.setText(stats.length() > 0 ? stats.toString() : "Keine Ergebnisse gefunden.");
        } catch (Exception e) {
            e.printStackTrace();
            statsText.setText("Fehler beim Verarbeiten der Daten.");
        }
    }
}
