package de.callara.froschwanderung;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import stubserver.StubServer;

/** Statistics of counts sent to the stand-in server, for each route and filter. */
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    private StubServer server;
    private StatsActivity stats;

    @Before
    public void sendCounts() throws Exception {
        server = new StubServer(Path.of(System.getProperty("stub.dir")));
        Context app = RuntimeEnvironment.getApplication();
        new DataSender(app).execute("5", "Priestersee", "7.5", "klar", "Erdkröte", "1");
        new DataSender(app).execute("3", "Altbuchhorst", "7.5", "klar", "Erdkröte", "0");
        new DataSender(app).execute("2", "Priestersee", "7.5", "klar", "Grasfrosch", "0");
        new DataReturnSender(app).execute("4", "Priestersee", "6.0", "Regen", "Erdkröte");
        stats = Robolectric.setupActivity(StatsActivity.class);
        waitForLists(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void waitForLists(SpinnerAdapter before) {
        Spinner species = stats.findViewById(R.id.spinnerSpecies);
        Screens.waitUntil(() -> species.getAdapter() != null && species.getAdapter() != before);
    }

    private void route(int radio) {
        SpinnerAdapter before = ((Spinner) stats.findViewById(R.id.spinnerSpecies)).getAdapter();
        stats.findViewById(radio).performClick();
        waitForLists(before);
    }

    /** Chooses the filters (0 = alle) and waits for the text the filter button shows. */
    private String filter(int date, int species, int location) {
        ((Spinner) stats.findViewById(R.id.spinnerDate)).setSelection(date);
        ((Spinner) stats.findViewById(R.id.spinnerSpecies)).setSelection(species);
        ((Spinner) stats.findViewById(R.id.spinnerLocation)).setSelection(location);
        TextView text = stats.findViewById(R.id.textViewStats);
        text.setText("");
        stats.findViewById(R.id.buttonFilter).performClick();
        Screens.waitUntil(() -> text.length() > 0);
        return text.getText().toString();
    }

    /** The text's blocks, whose order follows a HashMap. */
    private static Set<String> blocks(String text) {
        return Set.of(text.trim().split("\n\n"));
    }

    private String item(int spinner, int position) {
        return ((Spinner) stats.findViewById(spinner)).getItemAtPosition(position).toString();
    }

    @Test
    public void outboundSumsUnfilteredAndFiltered() {
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), item(R.id.spinnerDate, 1));
        assertEquals("Erdkröte", item(R.id.spinnerSpecies, 1));
        assertEquals("Priestersee", item(R.id.spinnerLocation, 2));

        assertEquals("Gesamtanzahl: 10", filter(0, 0, 0));
        assertEquals("Gesamtanzahl: 7", filter(0, 0, 2));
        // Sums per place for one species on one day, per species for one place on one day.
        assertEquals(Set.of("Ort: Altbuchhorst\nGesamtanzahl: 3", "Ort: Priestersee\nGesamtanzahl: 5"), blocks(filter(1, 1, 0)));
        assertEquals(Set.of("Art: Erdkröte\nGesamtanzahl: 5", "Art: Grasfrosch\nGesamtanzahl: 2"), blocks(filter(1, 0, 2)));
    }

    @Test
    public void returnSums() {
        route(R.id.radioOnlyReturn);
        assertEquals("Gesamtanzahl: 4", filter(0, 0, 0));
    }

    @Test
    public void bothRoutesShowTheDifference() {
        route(R.id.radioBothRoutes);
        assertEquals(Set.of("Art: Erdkröte\nHinweg: 8\nRückweg: 4\nDifferenz: 4", "Art: Grasfrosch\nHinweg: 2\nRückweg: 0\nDifferenz: 2"),
                blocks(filter(0, 0, 0)));
        assertEquals("Hinweg: 5\nRückweg: 4\nDifferenz: 1\n\n", filter(0, 1, 2));
    }
}
