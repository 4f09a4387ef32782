/*
 * Robolectric tests that record whole patient visits on the offline "2" screens after the test
 * server is stopped, then check the local tables, the visit list and detail screens, and the later
 * sync to the server. The private helpers chain the screens: offlineDashboard logs in, picks a
 * service and stops the server, then newPatient, antecedents, clinicalExam, exams, operativeReport
 * and treatment each fill a form and return the next activity through next(...). Later tests
 * restart an empty server with startServer and use found(NOMS) to tell whether the visit reached
 * it. The main looper is advanced with idleFor to reach the timed resends and the check mark.
 * State is shared through Stock preferences (numeroVisite, provider, temps, statutligne) and the
 * BaseDonnees tables.
 */
package com.wellarex.wellarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.Stock;
import com.wellarex.wellarex.fiches.AntecedantsInformations;
import com.wellarex.wellarex.fiches.DonneesAdministrativeNouveau;
import com.wellarex.wellarex.fiches.HistoriqueVisite;
import com.wellarex.wellarex.second.AfficheNumeroDossier2;
import com.wellarex.wellarex.second.AntecedantsInformations2;
import com.wellarex.wellarex.second.ConduiteTenirTraitement2;
import com.wellarex.wellarex.second.DetailVisite2;
import com.wellarex.wellarex.second.ExamenCliniqueConstantesPhysique2;
import com.wellarex.wellarex.second.ExamensComplementaires2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** A visit recorded offline on the "2" screens, the local visit list and detail, and the sync to the server. */
public class OfflineVisitTest extends StandInTest {

    /**
     * The patient name is typed on the form and then searched on the server to detect a sync.
     */
    private static final String NOMS = "Kouassi Adjoua Estelle";
    /**
     * Both values use "yyyy-MM-dd HH:mm", which pickDateTime splits by fixed character positions.
     * The span is 33 h 15 min, matching the "33 h" observation entered.
     */
    private static final String START = "2024-05-10 08:30", END = "2024-05-11 17:45";

    @Test
    public void offlineVisitSavesEverySectionLocally() {
        AfficheNumeroDossier2 number = newPatient(offlineDashboard());
        // The DA row read back must match the file number shown on screen. That number starts with
        // "NDX", and the visit number is 35 characters long.
        Map<String, String> da = first(new BaseDonnees(number).synDA());
        assertEquals(da.get("ndossier_da"), ((TextView) number.findViewById(R.id.numeroDossierDuPatient)).getText().toString());
        assertTrue(da.get("ndossier_da").startsWith("NDX"));
        assertEquals(35, da.get("numero_da").length());

        // Continuing with fields missing shows an alert for the first one missing: TA is reported
        // before the brachial perimeter, and each is typed in turn to bring out the next.
        ExamenCliniqueConstantesPhysique2 eccp = antecedents(number);
        type(eccp, R.id.motifDeConsultation, "Fatigue");
        type(eccp, R.id.poids, "62");
        type(eccp, R.id.taille, "1.65");
        type(eccp, R.id.temperature, "37.2");
        eccp.findViewById(R.id.btnContinue).performClick();
        assertEquals("Vous devez obligatoirement remplir le champs TA !", alert());
        type(eccp, R.id.ta, "12/8");
        eccp.findViewById(R.id.btnContinue).performClick();
        assertEquals("Vous devez obligatoirement remplir le champs Permietre brachial !", alert());

        ExamensComplementaires2 ec = clinicalExam(eccp);
        exams(ec);
        // Option 5 of acteChirurgieMajeure, chosen in exams, opens the operative-report overlay.
        assertEquals(View.VISIBLE, ec.findViewById(R.id.compteRenduOperatoirePage).getVisibility());
        operativeReport(ec);
        assertTrue(alert().startsWith("Enregistrement effectué avec succès"));
        ec.findViewById(R.id.imprimerCRO).performClick();
        // Printing the operative report is refused while offline.
        assertTrue(alert().startsWith("Désolé, vous êtes en mode hors ligne"));
        ec.findViewById(R.id.fermerLeFormulaire).performClick();
        ec.findViewById(R.id.btnContinue).performClick();

        // Because the patient was referred, the treatment screen opens on the counter-referral
        // overlay, pre-filled from the DA row. Age reads "30 ans" from 30 with age unit option 2,
        // and the file number cannot be edited.
        ConduiteTenirTraitement2 ctt = next(ec, ConduiteTenirTraitement2.class);
        assertEquals(View.VISIBLE, ctt.findViewById(R.id.contreReferencePage).getVisibility());
        assertEquals(NOMS, text(ctt, R.id.nomsEtPrenoms));
        assertEquals("30 ans", text(ctt, R.id.age));
        assertEquals(da.get("ndossier_da"), text(ctt, R.id.numeroDossier));
        assertFalse(ctt.findViewById(R.id.numeroDossier).isEnabled());
        treatment(ctt);

        BaseDonnees db = new BaseDonnees(ctt);
        // synBaseDonnees gives one joined row per visit, and every section status in it must be
        // "finish".
        Map<String, String> visit = first(db.synBaseDonnees());
        assertEquals(da.get("numero_da"), visit.get("numero_da"));
        for (String section : new String[] {"da", "ai", "eccp", "ec", "cro", "ctt", "cr"}) {
            assertEquals(section, "finish", visit.get("statut_" + section));
        }
        // Option 1 is saved as "Oui" and option 2 as "Non".
        assertEquals("Oui", visit.get("alcool_ai"));
        assertEquals("Non", visit.get("tabac_ai"));
        assertEquals(START, visit.get("datedebut_ctt"));
        // Each per-section offline cursor holds exactly this one visit. Each cursor is closed
        // after it is checked.
        for (Cursor offline : new Cursor[] {db.synAI(), db.synECCP(), db.synEC(), db.synCTT()}) {
            assertEquals(1, offline.getCount());
            offline.close();
        }
    }

    @Test
    public void myVisitsOfflineResumeOrShowTheLocalVisit() {
        AccountPage dashboard = offlineDashboard();
        // The first visit stops after the antecedents, so it stays ongoing. Its number is read
        // before offlineVisit overwrites numeroVisite.
        antecedents(newPatient(dashboard));
        String unfinished = new Stock(dashboard).fetchVisite("numeroVisite");
        offlineVisit(dashboard);

        dashboard.findViewById(R.id.Historique).performClick();
        HistoriqueVisite history = next(dashboard, HistoriqueVisite.class);
        TableLayout table = history.findViewById(R.id.tableLayout);
        // Two rows, one per visit. The extra 5 s of looper time lets the list's delayed steps run
        // before visibility is checked.
        waitFor(() -> table.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, table.getVisibility());
        // Rows are found by the status text in column 6, since the table order is not fixed here.
        ViewGroup finished = row(table, "Terminée"), ongoing = row(table, "En cours");
        assertEquals(NOMS, ((TextView) finished.getChildAt(0)).getText().toString());
        assertEquals("Consultant", ((TextView) finished.getChildAt(2)).getText().toString());

        // The ongoing row resumes at the clinical exam screen and puts its own visit number back
        // in Stock.
        ongoing.performClick();
        next(history, ExamenCliniqueConstantesPhysique2.class);
        assertEquals(unfinished, new Stock(history).fetchVisite("numeroVisite"));

        // The finished row opens DetailVisite2, where each section button shows its saved values.
        finished.performClick();
        DetailVisite2 detail = next(history, DetailVisite2.class);
        assertEquals(NOMS, text(detail, R.id.nomsEtPrenoms));
        detail.findViewById(R.id.antecedantAutresInformations).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fiche2).getVisibility());
        assertEquals("Oui", text(detail, R.id.alcool));
        assertEquals("Non", text(detail, R.id.tabac));
        detail.findViewById(R.id.examenCliniqueConstantesPhysiques).performClick();
        assertEquals("62", text(detail, R.id.poids));
        detail.findViewById(R.id.examenComplementaires).performClick();
        assertEquals("Hernie", text(detail, R.id.acteChirurgieMajeure));
        detail.findViewById(R.id.conduiteTenirTraitement).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fiche5).getVisibility());
        assertEquals("M.O", text(detail, R.id.issueDeLaConsultation));
        assertEquals(START, text(detail, R.id.dateEtHeureDebutMo));
        assertEquals(END, text(detail, R.id.dateEtHeureFinMo));
    }

    @Test
    public void dashboardSyncSendsFinishedVisitsOnceTheServerAnswers() throws IOException {
        AccountPage dashboard = offlineDashboard();
        antecedents(newPatient(dashboard));
        String numero = offlineVisit(dashboard);
        Dialog before = ShadowDialog.getLatestDialog();
        // With the server still down, sync shows the connection alert and opens nothing.
        dashboard.findViewById(R.id.sync).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("Veuillez vérifier votre connexion internet avant de procéder à la synchronisation des donnéees.", alert());

        // The restarted server does not yet have the patient, so the 0-to-1 change shows this sync
        // sent the visit.
        startServer();
        assertEquals("0", found(NOMS));
        dashboard.findViewById(R.id.sync).performClick();
        MainActivity2 sync = next(dashboard, MainActivity2.class);
        // The sync screen's open time is kept so the check mark can be timed from it.
        long opened = SystemClock.uptimeMillis();
        waitFor(() -> "1".equals(found(NOMS)));
        String provider = new Stock(sync).getFetch("provider");
        // The server lists the visit under its number as "matricule", with status "Terminée".
        String visits = get("hisotryVisite?idid=" + provider);
        assertTrue(visits.contains("\"matricule\":\"" + numero + "\""));
        assertTrue(visits.contains("\"statut\":\"Terminée\""));
        assertEquals("1", post("Stats", "dayFin=incrimexxx&UserId=" + provider));

        // The check mark is due temps ms, read from Stock, after the screen opened. For example,
        // if temps is 3000, the check is still GONE at 2900 ms and VISIBLE at 3000 ms, with the
        // charge spinner hidden.
        long done = opened + Integer.parseInt(new Stock(sync).fetchTime("temps"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(done - 100 - SystemClock.uptimeMillis()));
        assertEquals(View.GONE, sync.findViewById(R.id.check).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, sync.findViewById(R.id.check).getVisibility());
        assertEquals(View.GONE, sync.findViewById(R.id.charge).getVisibility());
        // Still 1 after the wait, so the later resends did not add a second patient.
        assertEquals("1", found(NOMS));
    }

    @Test
    public void updateScreenSyncResendsEverySixSecondsAndGoesBack() throws IOException {
        // The visit is recorded before the server comes back. The first launch only stores
        // miseaJour "2.0" and still opens AccountPage. The second launch goes to MiseAJour with
        // its sync button shown.
        offlineVisit(offlineDashboard());
        startServer();
        server.setVersion("2.0");
        LoadActivity launch = Robolectric.buildActivity(LoadActivity.class).setup().get();
        waitFor(() -> "2.0".equals(new Stock(launch).getFetch("miseaJour")));
        assertEquals(AccountPage.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        MiseAJour update = next(Robolectric.buildActivity(LoadActivity.class).setup().get(), MiseAJour.class);
        assertEquals(View.VISIBLE, update.findViewById(R.id.syncro).getVisibility());
        assertEquals("0", found(NOMS));

        update.findViewById(R.id.sync).performClick();
        Syncro sync = next(update, Syncro.class);
        long opened = SystemClock.uptimeMillis();
        waitFor(() -> "1".equals(found(NOMS)));
        // A restarted server starts empty. Finding the patient again after 6 s shows that Syncro
        // resends on a 6-second timer.
        server.stop();
        startServer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> "1".equals(found(NOMS)));

        // On Syncro the check mark appears 60 s after opening: GONE at 59 900 ms and VISIBLE 100
        // ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(opened + 59_900 - SystemClock.uptimeMillis()));
        assertEquals(View.GONE, sync.findViewById(R.id.check).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, sync.findViewById(R.id.check).getVisibility());
        sync.findViewById(R.id.retour).performClick();
        next(sync, MiseAJour.class);
    }

    @Test
    public void testScreenShowsTheLastCounterReferralAndSendsTheTreatment() throws IOException {
        String numero = offlineVisit(offlineDashboard());
        startServer();
        TestFonc screen = Robolectric.buildActivity(TestFonc.class).setup().get();
        // TestFonc shows the last counter-referral row as JSON, with this visit's number and
        // status "finish".
        assertTrue(text(screen, R.id.textView).contains("\"numero_cr\":\"" + numero + "\""));
        assertTrue(text(screen, R.id.textView).contains("\"statut_cr\":\"finish\""));
        // The test polls until the server returns "Anémie" as the diagnostic for this visit, which
        // means the screen sent the treatment.
        waitFor(() -> "Anémie".equals(post("FetchVisite",
                "itemSearch=diagnostic_ctt&numeroVisiteFetch=" + URLEncoder.encode(numero, StandardCharsets.UTF_8))));
    }

    /** A visit known only to the server, its antecedents saved when the server is lost. */
    @Test
    public void clinicalExamOpensOfflineForAVisitWithNoLocalRecord() {
        // The visit is created only on the server through UpdateDaNouveau, so the list shows it as
        // its single row and no local record exists.
        AccountPage dashboard = logIn(LOGIN, PASSWORD);
        post("UpdateDaNouveau", "noms=" + URLEncoder.encode(NOMS, StandardCharsets.UTF_8) + "&age=30&itemage=an&num1=0707080910&provider="
                + new Stock(dashboard).getFetch("provider") + "&serviceProvider=SDIG-CC");
        dashboard.findViewById(R.id.Historique).performClick();
        HistoriqueVisite list = next(dashboard, HistoriqueVisite.class);
        TableLayout table = list.findViewById(R.id.tableLayout);
        waitFor(() -> table.getChildCount() == 1);
        table.getChildAt(0).performClick();
        AntecedantsInformations ai = next(list, AntecedantsInformations.class);
        // The server is stopped while the antecedents are being filled, so saving them must fall
        // back offline. Continuing still opens the clinical exam screen with its IMC block shown.
        server.stop();
        type(ai, R.id.traitementMedicamteauxAnterieur, "Fer");
        select(ai, R.id.hta, 2);
        select(ai, R.id.diabete, 2);
        type(ai, R.id.antecedentChirurgicaux, "Aucun");
        select(ai, R.id.gynecoObstetricaux, 2);
        select(ai, R.id.modeDeVie, 2);
        select(ai, R.id.typeDeVisite, 1);
        ai.findViewById(R.id.btnContinue).performClick();
        ExamenCliniqueConstantesPhysique2 eccp = next(ai, ExamenCliniqueConstantesPhysique2.class);
        assertEquals(View.VISIBLE, eccp.findViewById(R.id.imcBloc).getVisibility());
    }

    /** A glycemia typed under Oui, then answered NA, is saved as NA. */
    @Test
    public void glycemiaAnsweredNaAfterATypedValueIsSavedAsNa() {
        // Option 1 (Oui) with a typed value, then option 3, must save "NA" for both fasting and
        // non-fasting glycemia, not the typed numbers.
        ExamensComplementaires2 ec = clinicalExam(antecedents(newPatient(offlineDashboard())));
        exams(ec);
        select(ec, R.id.acteChirurgieMajeure, 1);
        select(ec, R.id.glyecemieAJeun, 1);
        type(ec, R.id.glyecemieAJeunEdit, "0.95");
        select(ec, R.id.glyecemieAJeun, 3);
        select(ec, R.id.glycemieNonAJeun, 1);
        type(ec, R.id.glycemieNonAJeunEdit, "1.40");
        select(ec, R.id.glycemieNonAJeun, 3);
        ec.findViewById(R.id.btnContinue).performClick();
        Map<String, String> saved = first(new BaseDonnees(next(ec, ConduiteTenirTraitement2.class)).synEC());
        assertEquals("NA|NA", saved.get("glycemie_ec") + "|" + saved.get("glycemien_ec"));
    }

    @Test
    public void syncScreensSendNothingForABlockedProviderAndStopOnceLeft() throws IOException {
        AccountPage dashboard = offlineDashboard();
        offlineVisit(dashboard);
        startServer();
        dashboard.findViewById(R.id.sync).performClick();
        Intent[] opened = new Intent[1];
        // The started intent is caught through a one-element array because the lambda can only
        // write to an effectively final local. The intent lets the same MainActivity2 be rebuilt
        // below.
        waitFor(() -> (opened[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
        Stock stock = new Stock(dashboard);
        // With statutligne set to "bloque", the sync screen sends the user to BloqueProvider, and
        // nothing reaches the server after 6 s.
        stock.updateSpace("statutligne", "bloque");
        MainActivity2 blocked = Robolectric.buildActivity(MainActivity2.class, opened[0]).setup().get();
        assertEquals(BloqueProvider.class.getName(), shadowOf(blocked).getNextStartedActivity().getComponent().getClassName());
        sixSecondsLater();
        assertEquals("0", found(NOMS));
        stock.updateSpace("statutligne", "actif");
        // Each sync screen, once unblocked, sends the visit. After retour and destroy, a fresh
        // server must still be empty 6 s later, so the resend timer stops when the screen is left.
        for (ActivityController<? extends Activity> sync : Arrays.asList(
                Robolectric.buildActivity(MainActivity2.class, opened[0]), Robolectric.buildActivity(Syncro.class))) {
            sync.setup();
            waitFor(() -> "1".equals(found(NOMS)));
            sync.get().findViewById(R.id.retour).performClick();
            sync.pause().stop().destroy();
            server.stop();
            startServer();
            sixSecondsLater();
            assertEquals(sync.get().getLocalClassName(), "0", found(NOMS));
        }
    }

    /** Runs the main looper 6 s on, then lets the requests that it sent reach the stand-in. */
    private static void sixSecondsLater() {
        // settle lets the requests fired by the timers complete before the server is queried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
    }

    /** Logs in with the server up, chooses today's service, then stops the server; returns the dashboard the user is left on. */
    private AccountPage offlineDashboard() {
        AccountPage page = logIn(LOGIN, PASSWORD);
        page.findViewById(R.id.chooseService).performClick();
        // Picking the service recreates the dashboard, so the current instance is fetched rather
        // than the one clicked.
        select(page, R.id.spinner, 7);
        AccountPage today = current(AccountPage.class);
        assertEquals("SDIG-CC", text(today, R.id.nameButton));
        server.stop();
        return today;
    }

    /** A whole visit of a referred, pregnant patient, every section on the "2" screens; returns its number. */
    private static String offlineVisit(AccountPage dashboard) {
        ExamensComplementaires2 ec = clinicalExam(antecedents(newPatient(dashboard)));
        // The visit number is read once the clinical exam has saved it, before the later screens
        // run.
        String numero = new Stock(ec).fetchVisite("numeroVisite");
        exams(ec);
        operativeReport(ec);
        ec.findViewById(R.id.fermerLeFormulaire).performClick();
        ec.findViewById(R.id.btnContinue).performClick();
        treatment(next(ec, ConduiteTenirTraitement2.class));
        return numero;
    }

    private static AfficheNumeroDossier2 newPatient(AccountPage dashboard) {
        dashboard.findViewById(R.id.chooseService).performClick();
        dashboard.findViewById(R.id.register).performClick();
        DonneesAdministrativeNouveau da = next(dashboard, DonneesAdministrativeNouveau.class);
        // modeEntree option 2 with a referring centre marks the patient as referred, which later
        // opens the counter-referral overlay. Age unit option 2 gives the "30 ans" shown later.
        select(da, R.id.modeEntree, 2);
        type(da, R.id.centreAyantRefere, "CSU de Cocody");
        type(da, R.id.nomsEtPrenoms, NOMS);
        select(da, R.id.sexe, 1);
        type(da, R.id.agee, "30");
        select(da, R.id.age, 2);
        select(da, R.id.enCoursDeScolarisation, 2);
        select(da, R.id.statutConjugal, 2);
        type(da, R.id.residenceHabituelle, "Abobo");
        type(da, R.id.residenceActuelle, "Yopougon");
        type(da, R.id.telephone1, "0707080910");
        select(da, R.id.typeDePopulation, 1);
        select(da, R.id.protectionSociale, 2);
        da.findViewById(R.id.btnContinue).performClick();
        return next(da, AfficheNumeroDossier2.class);
    }

    private static ExamenCliniqueConstantesPhysique2 antecedents(AfficheNumeroDossier2 number) {
        number.findViewById(R.id.continuer).performClick();
        AntecedantsInformations2 ai = next(number, AntecedantsInformations2.class);
        type(ai, R.id.traitementMedicamteauxAnterieur, "Fer");
        select(ai, R.id.hta, 2);
        select(ai, R.id.diabete, 2);
        type(ai, R.id.antecedentChirurgicaux, "Aucun");
        // Pregnancy fields are filled after gynecoObstetricaux option 1. Alcohol option 1 and
        // tobacco option 2 give the "Oui" and "Non" checked later.
        select(ai, R.id.gynecoObstetricaux, 1);
        type(ai, R.id.ddr, "2024-01-10");
        select(ai, R.id.grossesseEnCours, 1);
        type(ai, R.id.ageGestationnelle, "20 SA");
        type(ai, R.id.autreInformations, "G2P1");
        select(ai, R.id.modeDeVie, 1);
        select(ai, R.id.alcool, 1);
        select(ai, R.id.tabac, 2);
        select(ai, R.id.typeDeVisite, 1);
        ai.findViewById(R.id.btnContinue).performClick();
        return next(ai, ExamenCliniqueConstantesPhysique2.class);
    }

    private static ExamensComplementaires2 clinicalExam(ExamenCliniqueConstantesPhysique2 eccp) {
        type(eccp, R.id.motifDeConsultation, "Fatigue");
        type(eccp, R.id.poids, "62");
        type(eccp, R.id.taille, "1.65");
        type(eccp, R.id.temperature, "37.2");
        type(eccp, R.id.ta, "12/8");
        type(eccp, R.id.perimetreBrachial, "26");
        select(eccp, R.id.etatNutritionnel, 1);
        select(eccp, R.id.rechercheActiveDeTuberculose, 2);
        type(eccp, R.id.examenPhysique, "RAS");
        eccp.findViewById(R.id.btnContinue).performClick();
        return next(eccp, ExamensComplementaires2.class);
    }

    /** Fills the examinations and picks a major surgery, which opens the operative-report overlay. */
    private static void exams(ExamensComplementaires2 ec) {
        select(ec, R.id.tdrPaludisme, 2);
        select(ec, R.id.gouteEpaisse, 3);
        select(ec, R.id.mildaEnfant, 3);
        select(ec, R.id.remiseMilda, 3);
        select(ec, R.id.cdipPropose, 3);
        select(ec, R.id.glyecemieAJeun, 2);
        select(ec, R.id.glycemieNonAJeun, 3);
        type(ec, R.id.autresExamens, "NFS");
        select(ec, R.id.acteDePetiteChirurgie, 1);
        select(ec, R.id.soinsInfirmiers, 2);
        // Option 5 is the major surgery whose report the detail screen shows as "Hernie".
        select(ec, R.id.acteChirurgieMajeure, 5);
    }

    private static void operativeReport(ExamensComplementaires2 ec) {
        type(ec, R.id.nomDeLEtablissement, "CHU de Treichville");
        ec.findViewById(R.id.dateDeLOperation).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 4 is May. Idling the looper runs the dialog's
        // callback before typing continues.
        date.updateDate(2024, 4, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(ec, R.id.diagnosticPreoperatoire, "Hernie inguinale");
        type(ec, R.id.operationProjetee, "Herniorraphie");
        type(ec, R.id.operationPratiquee, "Herniorraphie");
        type(ec, R.id.diagnosticPostoperatoire, "Hernie inguinale");
        select(ec, R.id.classeDeContamination, 1);
        type(ec, R.id.compteRenduICTSD, "Incision, réduction, fermeture");
        type(ec, R.id.anesthesistes, "Dr Yao");
        type(ec, R.id.chirurgien, "Dr Koné");
        type(ec, R.id.assistants, "Inf. Bamba");
        ec.findViewById(R.id.enregistrerCRO).performClick();
    }

    /** Saves the counter-referral overlay, closes it, then records an observation outcome; ends on ConsultSuccess. */
    private static ConsultSuccess treatment(ConduiteTenirTraitement2 ctt) {
        type(ctt, R.id.service, "Maternité");
        ctt.findViewById(R.id.enregistrerCR).performClick();
        ctt.findViewById(R.id.fermerLeFormulaire).performClick();
        type(ctt, R.id.diagnosticRetenu, "Anémie");
        type(ctt, R.id.traitement, "Fer");
        // Issue option 3 is the observation outcome, shown as "M.O" in the visit detail. It needs
        // the duration and the start and end times set below.
        select(ctt, R.id.issueDeLaConsultation, 3);
        type(ctt, R.id.dureeDeMiseEnObservation, "33 h");
        pickDateTime(ctt, R.id.dateEtHeureDebutMo, START);
        pickDateTime(ctt, R.id.dateEtHeureFinMo, END);
        ctt.findViewById(R.id.btnContinue).performClick();
        return next(ctt, ConsultSuccess.class);
    }

    /** Drives the screen's date picker, then the time picker it opens, to "yyyy-MM-dd HH:mm". */
    private static void pickDateTime(Activity screen, int button, String when) {
        screen.findViewById(button).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // For "2024-05-10 08:30", the year is 2024 and the month is 05 minus 1, which is 4 because
        // months count from 0. The day is 10, then the hour is 08 and the minute 30.
        date.updateDate(Integer.parseInt(when.substring(0, 4)), Integer.parseInt(when.substring(5, 7)) - 1, Integer.parseInt(when.substring(8, 10)));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the date opens a TimePickerDialog, which becomes the latest dialog once the
        // looper has idled.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(Integer.parseInt(when.substring(11, 13)), Integer.parseInt(when.substring(14)));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's live count (E4) of patients matching the term. */
    private static String found(String term) {
        String reply = post("SearchPatient", "itemSearch=" + URLEncoder.encode(term, StandardCharsets.UTF_8));
        // The whole reply is replaced by the digits of its "code" field. If there is no such
        // field, the reply comes back unchanged and will not equal "0" or "1".
        return reply.replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
    }

    private static ViewGroup row(TableLayout table, String statut) {
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            // Column 6 of each row holds the visit status.
            if (statut.equals(((TextView) row.getChildAt(6)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + statut);
    }

    private static Map<String, String> first(Cursor cursor) {
        Map<String, String> row = new LinkedHashMap<>();
        // Fails when the cursor is empty. Otherwise it copies the first row by column name, keeps
        // the column order, and closes the cursor.
        assertTrue(cursor.moveToFirst());
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            row.put(cursor.getColumnName(i), cursor.getString(i));
        }
        cursor.close();
        return row;
    }
}
