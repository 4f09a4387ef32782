/*
 * Checks the screens that read existing records: patient search on the dashboard, a patient's
 * history, a visit's detail tabs and report links, a new visit for a known patient, the provider's
 * own visit list, and what a blocked provider sees. Before each test, seedPatients posts two
 * patients straight to the server. Patient A gets one finished visit and one newer, empty visit,
 * and patient B gets a visit with only antecedents saved. The tests then log in, drive the
 * screens, and compare shown cells, stored visit numbers, server answers or local rows with the
 * seeded values. Many steps wait, because the screens fill themselves asynchronously.
 */
package com.wellarex.wellarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.fiches.AntecedantsInformations;
import com.wellarex.wellarex.fiches.DetailVisite;
import com.wellarex.wellarex.fiches.DonneesAdministrative;
import com.wellarex.wellarex.fiches.ExamenCliniqueConstantesPhysique;
import com.wellarex.wellarex.fiches.HistoriquePatient;
import com.wellarex.wellarex.fiches.HistoriqueVisite;
import com.wellarex.wellarex.fiches.RecherchePatient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Find a patient, the patient's history, a visit's detail, a new visit for a known patient, and my visits. */
public class PatientRecordsTest extends StandInTest {

    /**
     * Both names contain yao, in different places and cases, so a search for yao is expected to
     * find two patients. Only A contains adjoua.
     */
    private static final String NAME_A = "Yao Adjoua Marie", NAME_B = "Kone Yao Ibrahim";
    /**
     * Reset by seedPatients before every test from the server's answers, so each test sees the
     * numbers of its own seed.
     */
    private String dossierA, dossierB, finishedVisit, partVisit, newestVisit;

    /** Two patients, as the app's forms would have sent them: A with a finished visit and a later one, B with only AI done. */
    @Before
    public void seedPatients() {
        // The JSON answer to UpdateDaNouveau is expected to give the dossier number in patient and
        // the visit number in matricule. The section posts below use that visit number.
        JsonObject a = json(post("UpdateDaNouveau", da(NAME_A, "Feminin", "34", "an", "25-49 ans", "0708091011", "serviceProvider")));
        dossierA = a.get("patient").getAsString();
        finishedVisit = a.get("matricule").getAsString();
        post("UpdateAntecedantsInformations", "numero=" + finishedVisit + "&traitement=Paracetamol&hta=Oui&diabete=Non&autre="
                + "&antecedent=Appendicectomie&gyneco=Applicable&ddr=2024-05-01&grossesse=Non&age=&mode=NA&tabac=Non&alcool=Oui"
                + "&type=Consultant&autreinformation=");
        post("UpdateECCP", "numero=" + finishedVisit + "&motif=Fievre&kg=62&taille=1.65&imc=22.77&zscore=&temperature=38.5"
                + "&frequence=18&ta=12/8&brachial=&pouls=80&cranien=&nutrition=Normal&tuberculose=Non&physique=RAS&diagnostic=&autre=");
        post("UpdateEC", "numero=" + finishedVisit + "&tdr=Positif&ge=NA&milda=Oui&mildar=Non&cdip=Oui&cdipr=&code=&glycemie=0.95"
                + "&glycemiej=Non+r%C3%A9alis%C3%A9e&autre=NFS&apchirurgie=NA&aptchirurgie=&soins=Injection&asoins="
                + "&achirurgiem=Appendicite&atchirurgiem=&compte=Sans+complication");
        // The operative report and the counter-referral are also posted for this visit, so its
        // detail screen is expected to show both report buttons.
        post("UpdateCRO", "idCRO=" + finishedVisit + "&etatCRO=CHU&dateOCRO=2024-06-01&recpet=Propre&CRCRO=RAS");
        post("UpdateCTT", "numero=" + finishedVisit + "&diagnostic=Paludisme&traitement=ACT&issue=Sortie(e)&duree=&debut=&fin=&pathologie=");
        post("UpdateCR", "numId=" + finishedVisit + "&xserviceCR=CHIRURGIE&xserCR=CHIRURGIE&xhopiCR=CHU&xmedCR=Dr+Kone");
        JsonObject b = json(post("UpdateDaNouveau", da(NAME_B, "Masculin", "8", "mois", "6-11 mois", "0102030405", "serviceProvider")));
        dossierB = b.get("patient").getAsString();
        partVisit = b.get("matricule").getAsString();
        // B's visit stops after the antecedents, so my visits lists it as in progress and reopens
        // it at the clinical exam.
        post("UpdateAntecedantsInformations", "numero=" + partVisit + "&traitement=Aucun&hta=Non&diabete=Non&type=Soins");
        // UpdateDaAncien opens A's newer visit by dossier number. The service parameter is named
        // service here but serviceProvider in the UpdateDaNouveau calls.
        newestVisit = json(post("UpdateDaAncien", da(NAME_A, "Feminin", "34", "an", "25-49 ans", "0708091011", "service")
                + "&numeroDossier=" + dossierA)).get("matricule").getAsString();
    }

    @Test
    public void searchCountsMatchesAndListsThem() {
        AccountPage account = logIn(LOGIN, PASSWORD);
        account.findViewById(R.id.rechercher).performClick();
        // Before any search has answered, the button is expected to warn about the connection
        // instead of opening results.
        assertEquals("Veuillez verifier votre connexion internet .", alert());

        // search returns the answer text once it changes. A term that matches nothing is then
        // expected to make the button answer with its own alert.
        assertEquals("Aucun resultat trouvé !", search(account, "zzz"));
        account.findViewById(R.id.rechercher).performClick();
        assertEquals("Aucun resultat ne correspond à votre recherche.", alert());
        // Matching ignores case: ADJOUA finds A alone and yao finds both, with the wording
        // switching between one and several results.
        assertEquals("Un resultat trouvé !", search(account, "ADJOUA"));
        assertEquals("2 resultats trouvés !", search(account, "yao"));

        account.findViewById(R.id.rechercher).performClick();
        RecherchePatient results = next(account, RecherchePatient.class);
        TableLayout table = results.findViewById(R.id.tableLayout);
        waitFor(() -> table.getChildCount() == 2);
        assertEquals(NAME_A + "|" + dossierA + "|Continuer", cells(table, 0));
        assertEquals(NAME_B + "|" + dossierB + "|Continuer", cells(table, 1));
    }

    @Test
    public void historyShowsThePatientAndOneRowPerVisit() {
        HistoriquePatient history = openHistory(logIn(LOGIN, PASSWORD), "adjoua");
        assertEquals(NAME_A, text(history, R.id.nomsDuPatient));
        assertEquals(dossierA, text(history, R.id.numeroDossierPatient));
        // Both of A's visits were seeded today under the same provider, so the two rows are
        // expected to be identical.
        String row = LocalDate.now() + "|Centre de santé de Belleville|Kouamé Aya Mireille|0701020304|Detail";
        assertEquals(row, cells(history.findViewById(R.id.tableLayout), 0));
        assertEquals(row, cells(history.findViewById(R.id.tableLayout), 1));
        assertEveryCellShows(history.findViewById(R.id.tableLayout));
    }

    @Test
    public void visitDetailShowsTheStoredVisitInFiveTabsAndItsReports() {
        HistoriquePatient history = openHistory(logIn(LOGIN, PASSWORD), "adjoua");
        TableLayout rows = history.findViewById(R.id.tableLayout);
        // Rows are expected newest first, so row 1 is the finished visit and row 0, opened at the
        // end, is newestVisit.
        rows.getChildAt(1).performClick();
        DetailVisite detail = next(history, DetailVisite.class);
        // The test waits for a last field of the final tab and the IMC, so every tab has been
        // filled before reading.
        waitFor(() -> text(detail, R.id.autresPathalogiesAssociees2).equals("ND") && text(detail, R.id.imc).equals("22.77"));

        // Fields left empty in the seed are expected to show as ND or NA*, depending on the field,
        // and the unit an is expected to show as An(s).
        assertEquals(NAME_A + "|Feminin|34|An(s)|25-49 ans|ND|ND|NA*|Venue de lui-même|CMU|Population générale",
                texts(detail, R.id.nomsEtPrenoms, R.id.sexe, R.id.agee, R.id.age, R.id.trancheDage, R.id.nationalite,
                        R.id.telephone2, R.id.centreAyantRefere, R.id.modeEntree, R.id.protectionSociale, R.id.typeDePopulation));
        assertEquals("Oui|Non|Oui|Non|Consultant|Paracetamol|ND|NA*|2024-05-01",
                texts(detail, R.id.hta, R.id.diabete, R.id.alcool, R.id.tabac, R.id.typeDeVisite,
                        R.id.traitementMedicamteauxAnterieur, R.id.autreAntecedentsMedicaux, R.id.ageGestationnelle, R.id.ddr));
        assertEquals("Fievre|62|1.65|22.77|NA*|12/8|NA*|Normal|ND",
                texts(detail, R.id.motifDeConsultation, R.id.poids, R.id.taille, R.id.imc, R.id.zscore, R.id.ta,
                        R.id.perimetreBrachial, R.id.etatNutritionnel, R.id.diagnosticRetenu));
        assertEquals("Positif|NA|NA*|0.95|Appendicite|Sans complication|NA*",
                texts(detail, R.id.tdrPaludisme, R.id.gouteEpaisse, R.id.cdipRealise, R.id.glyecemieAJeun,
                        R.id.acteChirurgieMajeure, R.id.compteRenduOperatoire, R.id.codeDepistagePatient));
        assertEquals(View.GONE, detail.findViewById(R.id.glycemieNonAJeun).getVisibility());
        assertEquals("Sortie(e)|Paludisme|ACT|NA*|0000-00-00 00:00:00",
                texts(detail, R.id.issueDeLaConsultation, R.id.diagnosticRetenu2, R.id.traitement,
                        R.id.dureeDeMiseEnObservation, R.id.dateEtHeureFinMo));

        int[] tabs = {R.id.donneesAdministratives, R.id.antecedantAutresInformations, R.id.examenCliniqueConstantesPhysiques,
                R.id.examenComplementaires, R.id.conduiteTenirTraitement};
        int[] labels = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5};
        int[] fiches = {R.id.fiche1, R.id.fiche2, R.id.fiche3, R.id.fiche4, R.id.fiche5};
        // The tabs are clicked out of order, so each click must hide whichever fiche was shown
        // before. The title must copy the clicked tab's label, and only the matching fiche may
        // stay visible.
        for (int t : new int[] {3, 1, 4, 2, 0}) {
            detail.findViewById(tabs[t]).performClick();
            assertEquals(text(detail, labels[t]), text(detail, R.id.titre));
            for (int f = 0; f < fiches.length; f++) {
                assertEquals(f == t ? View.VISIBLE : View.GONE, detail.findViewById(fiches[f]).getVisibility());
            }
        }

        // Both report links are expected to open a view of the finished visit's report, keyed by
        // its number.
        detail.findViewById(R.id.fichDeCompteRenduOperatoirex).performClick();
        assertEquals("https://portal.example/fill/index?numbercroconsult=" + finishedVisit, browsed(detail));
        detail.findViewById(R.id.ficheDeCompteReferencex).performClick();
        assertEquals("https://portal.example/fill/cr?numbercrconsult=" + finishedVisit, browsed(detail));

        rows.getChildAt(0).performClick();
        DetailVisite noReports = next(history, DetailVisite.class);
        // Opening a row is expected to store that row's visit number. A visit without reports
        // hides both report buttons.
        assertEquals(newestVisit, visite("numeroVisite"));
        waitFor(() -> text(noReports, R.id.autresPathalogiesAssociees2).equals("ND") && text(noReports, R.id.nomsEtPrenoms).equals(NAME_A));
        assertEquals(View.GONE, noReports.findViewById(R.id.fichDeCompteRenduOperatoirex).getVisibility());
        assertEquals(View.GONE, noReports.findViewById(R.id.ficheDeCompteReferencex).getVisibility());
    }

    @Test
    public void newVisitForAKnownPatientGoesToTheStandInAndOnToAntecedants() {
        AccountPage account = logIn(LOGIN, PASSWORD);
        account.findViewById(R.id.chooseService).performClick();
        // Index 7 of the service spinner is expected to hold the service that OnlineVisitTest
        // picks by name, as the toast confirms.
        select(account, R.id.spinner, 7);
        assertEquals("Vous avez choisi le service MÉDECINE GÉNÉRALE", ShadowToast.getTextOfLatestToast());
        // Picking the service recreates AccountPage, so the search must run on the new instance
        // that recreated returns.
        HistoriquePatient history = openHistory(recreated(account), "adjoua");
        history.findViewById(R.id.nouvelleVisite).performClick();
        DonneesAdministrative form = next(history, DonneesAdministrative.class);
        assertEquals(dossierA + "|" + NAME_A + "|Feminin",
                texts(form, R.id.numeroDossierDuPatient, R.id.nomsEtPrenoms, R.id.sexe));

        fillVisit(form, "0608091011");
        // The bracket is expected to be derived as soon as the age of 34 and the unit at index 2
        // are set, giving 25-49 ans before any Continue.
        assertEquals("25-49 ans", ((Spinner) form.findViewById(R.id.trancheDage)).getSelectedItem());
        form.findViewById(R.id.btnContinue).performClick();
        // A number starting with 06 is refused. The 07 number typed next, seeded for A, passes.
        assertEquals("Numéro de téléphone1 incorrect", alert());

        ((EditText) form.findViewById(R.id.telephone1)).setText("0708091011");
        form.findViewById(R.id.btnContinue).performClick();
        next(form, AntecedantsInformations.class);

        // A now has three visits, the two seeded ones and this one. This one is listed first, and
        // its consult number must be the visit the app stored as current.
        JsonArray visits = JsonParser.parseString(get("FetchPatientHistory?nDossier=" + dossierA)).getAsJsonArray();
        assertEquals(3, visits.size());
        String visit = visits.get(0).getAsJsonObject().get("consult").getAsString();
        assertEquals(visit, visite("numeroVisite"));
        assertEquals("MÉDECINE GÉNÉRALE", post("FetchVisite", "itemSearch=type_consult&numeroVisiteFetch=" + visit));
        try (Cursor c = new BaseDonnees(RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery("SELECT ndossier_da, noms_da FROM da_space WHERE numero_da=?", new String[] {visit})) {
            assertTrue(c.moveToFirst());
            assertEquals(dossierA + "|" + NAME_A, c.getString(0) + "|" + c.getString(1));
        }
    }

    @Test
    public void newVisitTheServerRefusesKeepsTheTypedDossierInBothLocalRecords() {
        AccountPage account = logIn(LOGIN, PASSWORD);
        account.findViewById(R.id.chooseService).performClick();
        select(account, R.id.spinner, 7);
        HistoriquePatient history = openHistory(recreated(account), "adjoua");
        // The loop runs with and without a second phone, so the outcome is checked both ways. A
        // one-space name makes the server refuse each time, and the form is still expected to
        // reach the antecedents screen.
        for (String telephone2 : new String[] {"0102030405", ""}) {
            history.findViewById(R.id.nouvelleVisite).performClick();
            DonneesAdministrative form = next(history, DonneesAdministrative.class);
            fillVisit(form, "0708091011");
            type(form, R.id.telephone2, telephone2);
            type(form, R.id.nomsEtPrenoms, " ");
            form.findViewById(R.id.btnContinue).performClick();
            next(form, AntecedantsInformations.class);
            // ?1 binds the single argument in both SELECTs. UNION ALL keeps duplicates, so a
            // missing copy in either table makes the count fall below 2.
            try (Cursor c = new BaseDonnees(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                    "SELECT ndossier_da FROM da_space WHERE numero_da=?1 UNION ALL SELECT ndossier_da FROM da_space2 WHERE numero_da=?1",
                    new String[] {visite("numeroVisite")})) {
                assertEquals(2, c.getCount());
                while (c.moveToNext()) assertEquals(dossierA, c.getString(0));
            }
        }
    }

    @Test
    public void newVisitWithoutTodaysServiceIsRefused() {
        HistoriquePatient history = openHistory(logIn(LOGIN, PASSWORD), "adjoua");
        history.findViewById(R.id.nouvelleVisite).performClick();
        DonneesAdministrative form = next(history, DonneesAdministrative.class);
        // No service was chosen after logging in, so Continue is expected to stop at once on the
        // service alert.
        form.findViewById(R.id.btnContinue).performClick();
        assertEquals("Veuillez sélectionner un service avant de pouvoir éffectuer une visite", alert());
    }

    @Test
    public void myVisitsListTheirStatusAndReopenWhereTheyStopped() {
        AccountPage account = logIn(LOGIN, PASSWORD);
        account.findViewById(R.id.Historique).performClick();
        HistoriqueVisite list = next(account, HistoriqueVisite.class);
        TableLayout table = list.findViewById(R.id.tableLayout);
        // Three rows are expected, newest first: A's new visit with no visit type yet, shown as
        // non défini, then B's visit with antecedents only, then the finished one.
        waitFor(() -> table.getVisibility() == View.VISIBLE && table.getChildCount() == 3);
        // The date part is today, and the time part is eight digits or colons, so any clock time
        // matches.
        assertTrue(cells(table, 0).matches(NAME_A + "\\|25-49 ans\\|non défini\\|" + dossierA + "\\|" + LocalDate.now() + " [0-9:]{8}\\|0708091011\\|En cours"));
        assertTrue(cells(table, 1).startsWith(NAME_B + "|6-11 mois|Soins|" + dossierB + "|"));
        assertTrue(cells(table, 1).endsWith("|En cours"));
        assertTrue(cells(table, 2).endsWith("|Terminée"));
        assertEveryCellShows(table);

        // An unfinished visit reopens at the section after the last one saved, which is the
        // clinical exam for B. A finished visit opens its detail and stores its number under both
        // keys.
        table.getChildAt(1).performClick();
        next(list, ExamenCliniqueConstantesPhysique.class);
        assertEquals(partVisit, visite("numeroVisite"));
        table.getChildAt(2).performClick();
        DetailVisite detail = next(list, DetailVisite.class);
        assertEquals(finishedVisit, visite("numeroVisite"));
        assertEquals(finishedVisit, visite("idVisitekk"));
        waitFor(() -> text(detail, R.id.nomsEtPrenoms).equals(NAME_A));
    }

    @Test
    public void aBlockedProviderOpensNoRecordAndIsSentToBloqueProvider() {
        HistoriquePatient history = openHistory(logIn(LOGIN, PASSWORD), "adjoua");
        // The block is set on the server only after the history has loaded. The app is expected to
        // learn of it while opening the detail, and to record bloque under statutligne in
        // provider_space.
        server.setStatut(LOGIN, "bloque");
        ((TableLayout) history.findViewById(R.id.tableLayout)).getChildAt(1).performClick();
        next(history, DetailVisite.class);
        waitFor(() -> "bloque".equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("provider_space", Context.MODE_PRIVATE).getString("statutligne", "")));

        List<Activity> blocked = new ArrayList<>();
        for (Class<? extends Activity> screen : List.of(RecherchePatient.class, HistoriquePatient.class, HistoriqueVisite.class, DetailVisite.class)) {
            // Each screen is built fresh and is expected to start BloqueProvider at once.
            Activity a = Robolectric.buildActivity(screen).setup().get();
            assertEquals(BloqueProvider.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            blocked.add(a);
        }
        // Once pending work has run, the three list screens must still be empty and the detail's
        // name field blank.
        settle();
        for (int i = 0; i < 3; i++) {
            assertEquals(0, ((TableLayout) blocked.get(i).findViewById(R.id.tableLayout)).getChildCount());
        }
        assertEquals("", text(blocked.get(3), R.id.nomsEtPrenoms));
    }

    /** Fills the new-visit form of a known patient, its name and sex already shown, with this telephone 1. */
    private static void fillVisit(DonneesAdministrative form, String telephone1) {
        // Picks by index rather than by label, so it depends on each adapter's order. The unit at
        // index 2 is the one that yields 25-49 ans with an age of 34.
        select(form, R.id.modeEntree, 1);
        ((EditText) form.findViewById(R.id.agee)).setText("34");
        select(form, R.id.age, 2);
        select(form, R.id.enCoursDeScolarisation, 3);
        select(form, R.id.statutConjugal, 2);
        ((EditText) form.findViewById(R.id.residenceHabituelle)).setText("Yopougon");
        ((EditText) form.findViewById(R.id.residenceActuelle)).setText("Cocody");
        ((EditText) form.findViewById(R.id.telephone1)).setText(telephone1);
        select(form, R.id.typeDePopulation, 1);
        select(form, R.id.protectionSociale, 2);
    }

    /** The AccountPage that choosing the service recreated, once the search of "" that restoring its empty field sends has answered. */
    private static AccountPage recreated(AccountPage account) {
        // Waiting for the old instance to be destroyed first keeps current from returning it.
        waitFor(account::isDestroyed);
        AccountPage today = current(AccountPage.class);
        waitFor(() -> text(today, R.id.reponseRecherche).equals("Aucun resultat trouvé !"));
        return today;
    }

    private HistoriquePatient openHistory(AccountPage account, String term) {
        // The term must match exactly one patient, and that patient must have two visits, which
        // holds only for A as seeded. Any other term would leave a waitFor unmet.
        search(account, term);
        account.findViewById(R.id.rechercher).performClick();
        RecherchePatient results = next(account, RecherchePatient.class);
        TableLayout table = results.findViewById(R.id.tableLayout);
        waitFor(() -> table.getChildCount() == 1);
        table.getChildAt(0).performClick();
        HistoriquePatient history = next(results, HistoriquePatient.class);
        TableLayout visits = history.findViewById(R.id.tableLayout);
        waitFor(() -> visits.getChildCount() == 2);
        return history;
    }

    private static String search(AccountPage account, String term) {
        TextView answer = account.findViewById(R.id.reponseRecherche);
        // The answer is captured before typing and the helper waits for it to change, so a term
        // giving the same answer as the previous search would never see a change.
        String before = answer.getText().toString();
        ((EditText) account.findViewById(R.id.patientSearch)).setText(term);
        waitFor(() -> !answer.getText().toString().equals(before));
        return answer.getText().toString();
    }

    private static String texts(Activity screen, int... ids) {
        StringBuilder b = new StringBuilder();
        // Joins the texts with '|' into one string, unlike the list-returning texts in
        // OnlineVisitTest.
        for (int id : ids) b.append(b.length() == 0 ? "" : "|").append(text(screen, id));
        return b.toString();
    }

    private static String cells(TableLayout table, int row) {
        TableRow r = (TableRow) table.getChildAt(row);
        StringBuilder b = new StringBuilder();
        // Casts every cell to TextView, so a row holding any other kind of view fails here with a
        // ClassCastException.
        for (int i = 0; i < r.getChildCount(); i++) b.append(i == 0 ? "" : "|").append(((TextView) r.getChildAt(i)).getText());
        return b.toString();
    }

    /** Each cell, the last one included, shows whole on one line once the screen scrolls to it as Android does for a focused view. */
    private static void assertEveryCellShows(TableLayout table) {
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow r = (TableRow) table.getChildAt(i);
            for (int c = 0; c < r.getChildCount(); c++) {
                TextView cell = (TextView) r.getChildAt(c);
                // With immediate set to true, the request scrolls the cell's ancestors to show it.
                // The visible rectangle must then equal the cell's full size, and its text must
                // sit on one line.
                cell.requestRectangleOnScreen(new Rect(0, 0, cell.getWidth(), cell.getHeight()), true);
                Rect shown = new Rect();
                String where = "row " + i + ", cell " + c + " \"" + cell.getText() + "\"";
                assertTrue(where + " is off screen", cell.getGlobalVisibleRect(shown));
                assertEquals(where + " is cut", cell.getWidth() + "x" + cell.getHeight(), shown.width() + "x" + shown.height());
                assertEquals(where + " is broken", 1, cell.getLineCount());
            }
        }
    }

    private static String browsed(Activity screen) {
        // Takes the next started activity, so each click should be followed by exactly one call to
        // this before the next click.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static String da(String noms, String sexe, String age, String unit, String tranche, String tel, String serviceKey) {
        // Names, the age bracket, the marital status, the entry mode, the population and the
        // service go through enc, while sex, age, unit and phone are sent as they are.
        return "noms=" + enc(noms) + "&sexe=" + sexe + "&age=" + age + "&itemage=" + unit + "&tranche=" + enc(tranche)
                + "&nationalite=&profession=Couturiere&statut=" + enc("Marié(e)") + "&localite=&quartier=&situation=Cocody"
                + "&residence=Yopougon&num1=" + tel + "&num2=&mode=" + enc("Venue de lui-même") + "&centre=&autremode="
                + "&scolarisation=NA&population=" + enc("Population générale") + "&apopulation=&protection=CMU&cni=CI0123"
                + "&statutprecis=&provider=PRV-7Q3K9A&" + serviceKey + "=" + enc("MÉDECINE GÉNÉRALE");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }
}
