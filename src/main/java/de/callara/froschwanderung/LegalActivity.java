/*
 * Shows a fixed German text containing terms of use and a privacy notice in the TextView of its
 * layout. The text is built in code, so changing it means editing getAgbText.
 */
package de.callara.froschwanderung;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LegalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById; otherwise textViewAgb is not found and the
        // lookup returns null.
        setContentView(R.layout.activity_legal);

        // AGB-Text setzen
        TextView agbText = findViewById(R.id.textViewAgb);
        // The text is set again each time the activity is created, for example after a rotation,
        // so no saved state is needed for it.
        agbText.setText(getAgbText());
    }

    /**
     * Returns one string made of two parts: four numbered sections of terms, then five numbered
     * sections of privacy notice. A blank line ("\n\n") separates paragraphs, and each heading is
     * followed by a single "\n". The provider's contact address appears twice as a literal, so
     * both copies must be edited together.
     */
    private String getAgbText() {
        // All parts are string literals joined with +, so the language folds them into one
        // constant at compile time.
        return "Allgemeine Geschäftsbedingungen (AGB)\n\n" +
                "1. Geltungsbereich\n" +
                "Diese AGB regeln die Nutzung der mobilen App „Froschwanderung“, bereitgestellt von Erika Musterfrau.\n\n" +
                "2. Nutzung der App\n" +
                "Die App dient der Erfassung und Dokumentation von Krötenwanderungen. \n" +
                "Die Nutzung ist kostenlos und setzt keine Registrierung voraus, jedoch kann eine Anmeldung mit einem zugewiesenen Benutzerkonto erfolgen.\n\n" +
                "3. Haftungsausschluss\n" +
                "Die App bietet Standort- und Wetterdaten, deren Genauigkeit nicht garantiert werden kann. \n" +
                "Der Anbieter übernimmt keine Haftung für Schäden, die durch fehlerhafte oder ungenaue Daten entstehen. \n" +
                "Die Nutzung der App erfolgt auf eigene Verantwortung.\n\n" +
                "4. Änderungen der AGB\n" +
                "Der Anbieter behält sich das Recht vor, diese AGB jederzeit zu ändern. Die Nutzer werden über wesentliche Änderungen informiert.\n\n" +
                "Datenschutzerklärung\n\n" +
                "1. Verantwortlicher\n" +
                "Verantwortlich für die Datenverarbeitung ist:\n" +
                "Erika Musterfrau\n" +
                "kontakt@anbieter.example\n\n" +
                "2. Erhebung und Verarbeitung personenbezogener Daten\n" +
                "Die App kann folgende personenbezogene Daten erfassen:\n" +
                "- Standortdaten: Falls du der App Zugriff gewährst, wird dein Standort zur Dokumentation der Krötenwanderung erfasst.\n" +
                "- Wetterdaten: Es werden Wetterinformationen basierend auf deinem Standort abgerufen.\n" +
                "- Benutzerdaten: Falls du dich anmeldest, speichern wir deinen Benutzernamen zur Zuordnung deiner Einträge.\n\n" +
                "3. Speicherung und Weitergabe der Daten\n" +
                "Die erfassten Daten werden ausschließlich zur Nutzung der App gespeichert und verarbeitet. \n" +
                "Es erfolgt keine Weitergabe an Dritte, außer wenn dies gesetzlich vorgeschrieben ist.\n\n" +
                "4. Rechte der Nutzer\n" +
                "Du hast das Recht auf:\n" +
                "- Auskunft: Welche Daten gespeichert sind.\n" +
                "- Löschung: Auf Anfrage können deine Daten gelöscht werden.\n" +
                "- Widerruf: Du kannst die Standortfreigabe jederzeit in den App-Einstellungen deaktivieren.\n\n" +
                "5. Kontakt\n" +
                "Für Datenschutzanfragen wende dich an:\n" +
                "kontakt@anbieter.example\n\n" +
                "Diese Datenschutzerklärung kann jederzeit angepasst werden, um gesetzlichen Anforderungen zu entsprechen.\n";
    }
}
