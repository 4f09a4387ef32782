/*
 * Walks a new patient's visit through the app's screens under Robolectric, with one test per
 * section: registration, history, clinical exam, complementary exams with the operative report,
 * and treatment with the counter-referral. The private helpers chain the steps. Logging in and
 * choosing a service leads to each form, and each form's Continue button leads to the next screen,
 * so a later section is reached only after the earlier forms were filled and accepted. After a
 * save, most tests read the same fields twice and expect them to match: once from the server
 * through onServer and once from the local SQLite tables through rows. Where the server refuses
 * the data, the tests instead expect the second-series screens and a copy of the row in the second
 * local table.
 */
package com.wellarex.wellarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;

import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.fiches.AfficheNumeroDossier;
import com.wellarex.wellarex.fiches.AntecedantsInformations;
import com.wellarex.wellarex.fiches.ConduiteTenirTraitement;
import com.wellarex.wellarex.fiches.DonneesAdministrativeNouveau;
import com.wellarex.wellarex.fiches.ExamenCliniqueConstantesPhysique;
import com.wellarex.wellarex.fiches.ExamensComplementaires;
import com.wellarex.wellarex.second.AfficheNumeroDossier2;
import com.wellarex.wellarex.second.ExamensComplementaires2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Job 12 online: a new patient's whole visit, section by section, against the server stand-in. */
public class OnlineVisitTest extends StandInTest {

    /**
     * Service picked by label on the dashboard spinner before each registration. It comes back as
     * type_consult and as the counter-referral's service, so it must equal a spinner item exactly,
     * accents included.
     */
    private static final String SERVICE = "MÉDECINE GÉNÉRALE";
    /**
     * Entry mode that makes fillPatient also type a referring centre. It is also what brings up
     * the counter-referral page on the treatment screen in
     * counterReferralIsPrefilledSavedAndPrinted.
     */
    private static final String REFERE = "Référé(e) d'un centre de santé";

    @Test
    public void registerNewPatientShowsItsDossierNumber() {
        DonneesAdministrativeNouveau form = newPatientForm();
        fillPatient(form, "Adjoua Konan", "Feminin", "28", "An(s)", "Venue de lui-même");
        // A number starting with 08 is tried first, and Continue is expected to stop on the
        // telephone alert. The 07 number typed next is accepted.
        type(form, R.id.telephone1, "0812345678");
        form.findViewById(R.id.btnContinue).performClick();
        assertEquals("Numéro de téléphone1 incorrect", alert());

        type(form, R.id.telephone1, "0712345678");
        form.findViewById(R.id.btnContinue).performClick();
        AfficheNumeroDossier shown = next(form, AfficheNumeroDossier.class);

        // Both numbers are read only after the dossier screen is up, so they are the ones this
        // registration produced.
        String visit = visite("numeroVisite"), dossier = visite("numeroPatient");
        assertFalse(dossier.isEmpty());
        assertEquals(dossier, text(shown, R.id.numeroDossierDuPatient));
        // The typed age of 28 years is expected on the server as the 25-49 ans bracket rather than
        // as the raw value. onServer joins the four answers with '|' in the order asked.
        assertEquals("Adjoua Konan|" + dossier + "|25-49 ans|" + SERVICE, onServer(visit, "noms_da", "ndossier_da", "tage_da", "type_consult"));
        assertEquals(List.of("Adjoua Konan|" + dossier + "|0712345678|" + SERVICE),
                rows("SELECT noms_da, ndossier_da, telun_da, type_consult FROM da_space WHERE numero_da=?", visit));
        assertEquals(List.of("Adjoua Konan"), rows("SELECT noms_patient FROM patient_space WHERE ndossier_patient=?", dossier));
        // Registration is expected to have created exactly one row per section table for the new
        // visit, each with status 0. The section tests later expect that status to become finish.
        assertEquals(List.of("0|0|0|0"), rows("SELECT statut_ai, statut_eccp, statut_ec, statut_ctt FROM ai_space"
                + " JOIN eccp_space ON numero_eccp=numero_ai JOIN ec_space ON numero_ec=numero_ai"
                + " JOIN ctt_space ON numero_ctt=numero_ai WHERE numero_ai=?", visit));
    }

    @Test
    public void newPatientTheServerRefusesIsKeptUnderTheLocalNumbers() {
        // A name of a single space makes the server refuse the registration, and the app is
        // expected to move on to the second-series dossier screen.
        DonneesAdministrativeNouveau form = newPatientForm();
        fillPatient(form, " ", "Feminin", "28", "An(s)", "Venue de lui-même");
        form.findViewById(R.id.btnContinue).performClick();
        next(form, AfficheNumeroDossier2.class);
        // rows is called without a WHERE clause, so each table must hold exactly this one pair of
        // visit and dossier numbers.
        List<String> local = List.of(visite("numeroVisite") + "|" + visite("numeroPatient"));
        assertEquals(local, rows("SELECT numero_da, ndossier_da FROM da_space"));
        assertEquals(local, rows("SELECT numero_da, ndossier_da FROM da_space2"));
    }

    @Test
    public void historyIsSavedThenTheClinicalExamOpens() {
        AntecedantsInformations history = toHistory(registerPatient("Adjoua Konan", "Feminin", "28", "An(s)", "Venue de lui-même"));
        String visit = visite("numeroVisite");
        // With pregnant set, fillHistory answers tabac Non, alcool Oui and a current pregnancy
        // Oui, which gives the order of the expected values.
        fillHistory(history, true);
        next(history, ExamenCliniqueConstantesPhysique.class);

        assertEquals("Non|Oui|Oui|finish", onServer(visit, "tabac_ai", "alcool_ai", "grossesse_ai", "statut_ai"));
        assertEquals(List.of("Non|Oui|Oui|Consultant|finish"),
                rows("SELECT tabac_ai, alcool_ai, grossesse_ai, type_ai, statut_ai FROM ai_space WHERE numero_ai=?", visit));
    }

    @Test
    public void clinicalExamAsksWhatThePatientsAgeNeeds() {
        ExamenCliniqueConstantesPhysique baby = examOf(registerPatient("Yao Kouassi", "Masculin", "4", "Mois", "Venue de lui-même"), false);
        // The five flags arrive asynchronously in the order TA, z-score, brachial, cranial,
        // nutrition. For a 4-month-old, only z-score and cranial are expected to be yes. blocks
        // then reports the z-score and cranial blocks visible and the TA, IMC and brachial blocks
        // gone.
        waitFor(() -> "non|yes|non|yes|non".equals(config()));
        assertEquals(List.of(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE), blocks(baby));
        assertEquals("Etat nutritionnel", text(baby, R.id.nutriItem));
        type(baby, R.id.motifDeConsultation, "Toux");
        type(baby, R.id.poids, "6");
        type(baby, R.id.taille, "0.6");
        type(baby, R.id.temperature, "38");
        // Each Continue click is expected to stop at the first missing required field, so the
        // fields are filled one at a time: z-score, then head circumference, then the tuberculosis
        // spinner.
        baby.findViewById(R.id.btnContinue).performClick();
        assertEquals("Vous devez obligatoirement remplir le champs Z sScore !", alert());
        type(baby, R.id.zscore, "-1");
        baby.findViewById(R.id.btnContinue).performClick();
        assertEquals("Vous devez obligatoirement remplir le champs Permietre cranien !", alert());
        type(baby, R.id.perimetreCranien, "41");
        baby.findViewById(R.id.btnContinue).performClick();
        assertEquals("Veuillez sélectionner un élément pour le champs Recherche active de tuberculose", alert());

        // A second, adult registration starts from the AccountPage now in front, so the same test
        // can compare the rules for a 28-year-old.
        DonneesAdministrativeNouveau form = registerFrom(current(AccountPage.class));
        fillPatient(form, "Adjoua Konan", "Feminin", "28", "An(s)", "Venue de lui-même");
        form.findViewById(R.id.btnContinue).performClick();
        ExamenCliniqueConstantesPhysique mother = examOf(next(form, AfficheNumeroDossier.class), true);
        String visit = visite("numeroVisite");
        // For the adult the flags flip: TA, brachial and nutrition are yes, and z-score and
        // cranial are non.
        waitFor(() -> "yes|non|yes|non|yes".equals(config()));
        assertEquals(List.of(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE), blocks(mother));
        type(mother, R.id.poids, "70");
        type(mother, R.id.taille, "1.75");
        // IMC is derived from weight and height: 70 / (1.75 × 1.75) = 70 / 3.0625 = 22.857…, shown
        // rounded to two decimals as 22.86.
        assertEquals("22.86", text(mother, R.id.imc));
        fillClinicalExam(mother);
        next(mother, ExamensComplementaires.class);

        assertEquals("70|22.86|12/8|26|finish", onServer(visit, "poids_eccp", "imc_eccp", "ta_eccp", "brachial_eccp", "statut_eccp"));
        assertEquals(List.of("70|22.86|12/8|26|finish"),
                rows("SELECT poids_eccp, imc_eccp, ta_eccp, brachial_eccp, statut_eccp FROM eccp_space WHERE numero_eccp=?", visit));
    }

    @Test
    public void clinicalExamRefusedByTheServerKeepsOneRowPerVisit() throws IOException {
        ExamenCliniqueConstantesPhysique exam = examOf(registerPatient("Adjoua Konan", "Feminin", "28", "An(s)", "Venue de lui-même"), true);
        String visit = visite("numeroVisite");
        // The test waits for the last flag before restarting the server, so the form already has
        // its configuration and only the exam's save meets the restarted server.
        waitFor(() -> !visite("nutritionX").isEmpty());
        stopServer();
        startServer();
        fillClinicalExam(exam);
        next(exam, ExamensComplementaires2.class);

        // A single finish row is expected in each table. The refused save must update the
        // eccp_space row created at registration rather than add a second one.
        assertEquals(List.of("finish"), rows("SELECT statut_eccp FROM eccp_space WHERE numero_eccp=?", visit));
        assertEquals(List.of("finish"), rows("SELECT statut_eccp FROM eccp_spacee WHERE numero_eccp=?", visit));
    }

    @Test
    public void majorSurgeryAsksForTheOperativeReportBeforeTheExamsAreSaved() {
        ExamensComplementaires exams = examsOf(registerPatient("Adjoua Konan", "Feminin", "28", "An(s)", "Venue de lui-même"));
        String visit = visite("numeroVisite");
        fillExams(exams);
        // Choosing a major surgical act opens the operative report page. The test closes that page
        // without saving anything on it.
        select(exams, R.id.acteChirurgieMajeure, "Hernie");
        assertEquals(View.VISIBLE, exams.findViewById(R.id.compteRenduOperatoirePage).getVisibility());
        exams.findViewById(R.id.fermerLeFormulaire).performClick();
        type(exams, R.id.compteRenduOperatoire, "Cure de hernie");
        // With Hernie still selected and no report saved, typing a summary is not enough: Continue
        // is expected to answer with the Hernie alert instead of moving on.
        exams.findViewById(R.id.btnContinue).performClick();
        assertTrue(alert().startsWith("Vous avez selectionner l'élément Hernie dans le champs Acte chirurgie majeure."));

        // Setting the act back to NA removes that requirement, and the exams are saved with NA
        // stored for it.
        select(exams, R.id.acteChirurgieMajeure, "NA");
        exams.findViewById(R.id.btnContinue).performClick();
        next(exams, ConduiteTenirTraitement.class);

        assertEquals("Négatif|NA|finish", onServer(visit, "tdr_ec", "achirurgiem_ec", "statut_ec"));
        assertEquals(List.of("Négatif|NA|finish"), rows("SELECT tdr_ec, achirurgiem_ec, statut_ec FROM ec_space WHERE numero_ec=?", visit));
    }

    @Test
    public void answersHiddenByNaAreNeitherAskedForNorSaved() {
        ExamensComplementaires exams = examsOf(registerPatient("Adjoua Konan", "Feminin", "28", "An(s)", "Venue de lui-même"));
        String visit = visite("numeroVisite");
        fillExams(exams);
        // Here cdipRealise and the screening code are filled while cdipPropose is Oui, and the
        // fasting glucose value is filled while its spinner is Oui.
        select(exams, R.id.cdipPropose, "Oui");
        select(exams, R.id.cdipRealise, "Oui");
        type(exams, R.id.codeDepistagePatient, "CD-0042");
        // Resetting both spinners to NA is expected to drop the hidden answers. The server and the
        // local row then hold NA, 0 and two empty strings instead of the typed values.
        select(exams, R.id.cdipPropose, "NA");
        select(exams, R.id.glyecemieAJeun, "Oui");
        type(exams, R.id.glyecemieAJeunEdit, "1.1");
        select(exams, R.id.glyecemieAJeun, "NA");
        select(exams, R.id.acteChirurgieMajeure, "NA");
        exams.findViewById(R.id.btnContinue).performClick();
        next(exams, ConduiteTenirTraitement.class);

        assertEquals("NA|0||", onServer(visit, "cdipp_ec", "cdipr_ec", "coded_ec", "glycemie_ec"));
        assertEquals(List.of("NA|0||"), rows("SELECT cdipp_ec, cdipr_ec, coded_ec, glycemie_ec FROM ec_space WHERE numero_ec=?", visit));
    }

    @Test
    public void operativeReportIsSavedPrintedAndLetsTheExamsGo() {
        ExamensComplementaires exams = examsOf(registerPatient("Adjoua Konan", "Feminin", "28", "An(s)", "Venue de lui-même"));
        String visit = visite("numeroVisite");
        fillExams(exams);
        select(exams, R.id.acteChirurgieMajeure, "Hernie");
        type(exams, R.id.nomDeLEtablissement, "CHU de Treichville");
        // The date button opens a dialog. Pressing its positive button without changes keeps its
        // default date, which the assertions below expect to be today.
        exams.findViewById(R.id.dateDeLOperation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(exams, R.id.diagnosticPreoperatoire, "Hernie inguinale");
        type(exams, R.id.operationProjetee, "Cure de hernie");
        type(exams, R.id.operationPratiquee, "Cure de hernie");
        type(exams, R.id.diagnosticPostoperatoire, "Hernie inguinale droite");
        select(exams, R.id.classeDeContamination, "Propre");
        type(exams, R.id.compteRenduICTSD, "Incision inguinale, fermeture plan par plan");
        type(exams, R.id.anesthesistes, "Dr Bamba");
        type(exams, R.id.chirurgien, "Dr Coulibaly");
        type(exams, R.id.assistants, "Dr Traoré");
        exams.findViewById(R.id.enregistrerCRO).performClick();
        // examsOf already waited for updateCRO to be non, so its change to yes marks the report as
        // stored before the server is read.
        waitFor(() -> "yes".equals(visite("updateCRO")));
        assertTrue(alert().startsWith("Enregistrement effectué avec succès !, Cliquez sur Imprimer"));

        // LocalDate.toString gives the yyyy-MM-dd form that dateo_cro is expected to hold.
        String today = LocalDate.now().toString();
        assertEquals(today + "|Propre|Dr Coulibaly|finish", onServer(visit, "dateo_cro", "choix_cro", "chirurgien_cro", "statut_cro"));
        assertEquals(List.of(today + "|Propre|Dr Coulibaly|finish"),
                rows("SELECT dateo_cro, choix_cro, chirurgien_cro, statut_cro FROM cro_space WHERE numero_cro=?", visit));

        exams.findViewById(R.id.imprimerCRO).performClick();
        Intent print = shadowOf(exams).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, print.getAction());
        // The print link carries the visit number, so the printed report is the one saved for this
        // visit.
        assertEquals("https://preview.fiches.example/pres_doc/fill/index?numbercroconsult=" + visit, print.getDataString());

        exams.findViewById(R.id.fermerLeFormulaire).performClick();
        // With a report saved, Continue passes even though Hernie stays selected. The report's
        // body is expected to be copied into compterendu_ec.
        exams.findViewById(R.id.btnContinue).performClick();
        next(exams, ConduiteTenirTraitement.class);
        assertEquals("Hernie|Incision inguinale, fermeture plan par plan|finish", onServer(visit, "achirurgiem_ec", "compterendu_ec", "statut_ec"));
    }

    @Test
    public void treatmentClosesTheVisitAndTheDashboardCountsItFinished() {
        ConduiteTenirTraitement treatment = treatmentOf(registerPatient("Adjoua Konan", "Feminin", "28", "An(s)", "Venue de lui-même"));
        String visit = visite("numeroVisite");
        type(treatment, R.id.diagnosticRetenu, "Paludisme simple");
        type(treatment, R.id.traitement, "ACT 3 jours");
        select(treatment, R.id.issueDeLaConsultation, "Sortie(e)");
        treatment.findViewById(R.id.btnContinue).performClick();
        ConsultSuccess done = next(treatment, ConsultSuccess.class);

        // Finishing the visit is expected to clear the stored visit number, which is why visit was
        // captured before the click.
        assertEquals("", visite("numeroVisite"));
        assertEquals("Paludisme simple|Sortie(e)|finish", onServer(visit, "diagnostic_ctt", "issue_ctt", "statut_ctt"));
        assertEquals(List.of("Paludisme simple|Sortie(e)|finish"),
                rows("SELECT diagnostic_ctt, issue_ctt, statut_ctt FROM ctt_space WHERE numero_ctt=?", visit));

        done.findViewById(R.id.consultationOK).performClick();
        AccountPage dashboard = next(done, AccountPage.class);
        // Only this visit was finished, so both the day counter and the week counter should read 1
        // once the dashboard has loaded them asynchronously.
        waitFor(() -> text(dashboard, R.id.visiteTermineeToday).equals("1") && text(dashboard, R.id.visiteTermineeSemaine).equals("1"));
    }

    @Test
    public void counterReferralIsPrefilledSavedAndPrinted() {
        // Registering with the REFERE entry mode is what makes the treatment screen open its
        // counter-referral page.
        ConduiteTenirTraitement treatment = treatmentOf(registerPatient("Adjoua Konan", "Feminin", "28", "An(s)", REFERE));
        String visit = visite("numeroVisite"), dossier = visite("numeroPatient");
        // The age is expected as 28 ans, built from the typed 28 and the An(s) unit. The contact
        // is fillPatient's default phone number.
        List<String> prefilled = List.of("Adjoua Konan", "28 ans", "Feminin", dossier, "0712345678", SERVICE);
        // The page is filled asynchronously, so the test waits for both the unsaved flag no and
        // every prefilled field.
        waitFor(() -> "no".equals(visite("ficheReference")) && prefilled.equals(
                texts(treatment, R.id.nomsEtPrenoms, R.id.age, R.id.sexe, R.id.numeroDossier, R.id.contact, R.id.service)));
        assertEquals(View.VISIBLE, treatment.findViewById(R.id.contreReferencePage).getVisibility());
        assertFalse(treatment.findViewById(R.id.nomsEtPrenoms).isEnabled());

        // Before any save, closing the page is expected to answer with an alert about the referral
        // entry mode.
        treatment.findViewById(R.id.fermerLeFormulaire).performClick();
        assertTrue(alert().startsWith("Vous avez sélectionner l'élément 'Référé d'un centre de santé'"));
        type(treatment, R.id.hopitalQuiContreRefere, "CHU de Cocody");
        type(treatment, R.id.traitementASuivre, "Fer et acide folique");
        type(treatment, R.id.nomsEtPrenomsDuMedecinResponsable, "Dr Coulibaly");
        treatment.findViewById(R.id.enregistrerCR).performClick();
        // ficheReference turning yes marks the counter-referral as stored.
        waitFor(() -> "yes".equals(visite("ficheReference")));
        assertTrue(alert().startsWith("Enregistrement effectué avec succès !, Cliquez sur Imprimer"));

        assertEquals("CHU de Cocody|" + SERVICE + "|Dr Coulibaly|finish", onServer(visit, "hopital_cr", "service_cr", "noms_cr", "statut_cr"));
        assertEquals(List.of("CHU de Cocody|" + SERVICE + "|Dr Coulibaly|finish"),
                rows("SELECT hopital_cr, service_cr, noms_cr, statut_cr FROM cr_space WHERE numero_cr=?", visit));

        treatment.findViewById(R.id.imprimerCR).performClick();
        Intent print = shadowOf(treatment).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, print.getAction());
        assertEquals("https://preview.docs.example/pres_doc/fill/cr?numbercrconsult=" + visit, print.getDataString());
        // After the save, the same close button hides the page.
        treatment.findViewById(R.id.fermerLeFormulaire).performClick();
        assertEquals(View.GONE, treatment.findViewById(R.id.contreReferencePage).getVisibility());
    }

    // ---------------------------------------------------------------- the screens, as a provider fills them

    private static DonneesAdministrativeNouveau newPatientForm() {
        // picks SERVICE, then asks current for the AccountPage instead of reusing page, because
        // choosing a service recreates the page, as recreated in PatientRecordsTest waits for.
        AccountPage page = logIn(LOGIN, PASSWORD);
        page.findViewById(R.id.chooseService).performClick();
        select(page, R.id.spinner, SERVICE);
        return registerFrom(current(AccountPage.class));
    }

    private static DonneesAdministrativeNouveau registerFrom(AccountPage page) {
        // Clicks chooseService before register, as every registration here does, then expects the
        // new-patient form.
        page.findViewById(R.id.chooseService).performClick();
        page.findViewById(R.id.register).performClick();
        return next(page, DonneesAdministrativeNouveau.class);
    }

    /**
     * Fills every field of the form with fixed answers except the name, sex, age, unit and entry
     * mode each test varies. The referring centre is typed only for REFERE. telephone1 is always a
     * valid 07 number, which registerNewPatientShowsItsDossierNumber overwrites afterwards.
     */
    private static void fillPatient(DonneesAdministrativeNouveau form, String name, String sex, String age, String unit, String mode) {
        select(form, R.id.modeEntree, mode);
        if (mode.equals(REFERE)) {
            type(form, R.id.centreAyantRefere, "CSU Abobo");
        }
        type(form, R.id.nomsEtPrenoms, name);
        select(form, R.id.sexe, sex);
        type(form, R.id.agee, age);
        select(form, R.id.age, unit);
        select(form, R.id.enCoursDeScolarisation, "NA");
        select(form, R.id.statutConjugal, "Marié(e)");
        type(form, R.id.residenceHabituelle, "Abobo");
        type(form, R.id.residenceActuelle, "Abobo");
        type(form, R.id.telephone1, "0712345678");
        select(form, R.id.typeDePopulation, "Population générale");
        select(form, R.id.protectionSociale, "CMU");
    }

    /**
     * Registers and returns the dossier screen. The visit and dossier numbers can be read through
     * visite from this point on.
     */
    private static AfficheNumeroDossier registerPatient(String name, String sex, String age, String unit, String mode) {
        DonneesAdministrativeNouveau form = newPatientForm();
        fillPatient(form, name, sex, age, unit, mode);
        form.findViewById(R.id.btnContinue).performClick();
        return next(form, AfficheNumeroDossier.class);
    }

    private static AntecedantsInformations toHistory(AfficheNumeroDossier shown) {
        shown.findViewById(R.id.continuer).performClick();
        return next(shown, AntecedantsInformations.class);
    }

    /**
     * With pregnant false, the gyneco-obstetric and lifestyle spinners are NA and their dependent
     * fields are left untouched. It ends with the Continue click, so callers only wait for the
     * next screen.
     */
    private static void fillHistory(AntecedantsInformations history, boolean pregnant) {
        type(history, R.id.traitementMedicamteauxAnterieur, "Paracétamol");
        select(history, R.id.hta, "Non");
        select(history, R.id.diabete, "Non");
        type(history, R.id.antecedentChirurgicaux, "Aucun");
        if (pregnant) {
            select(history, R.id.gynecoObstetricaux, "Applicable");
            type(history, R.id.ddr, "2025-01-10");
            select(history, R.id.grossesseEnCours, "Oui");
            type(history, R.id.ageGestationnelle, "20 SA");
            type(history, R.id.autreInformations, "G2P1");
            select(history, R.id.modeDeVie, "Applicable");
            select(history, R.id.tabac, "Non");
            select(history, R.id.alcool, "Oui");
        } else {
            select(history, R.id.gynecoObstetricaux, "NA");
            select(history, R.id.modeDeVie, "NA");
        }
        select(history, R.id.typeDeVisite, "Consultant");
        history.findViewById(R.id.btnContinue).performClick();
    }

    private static ExamenCliniqueConstantesPhysique examOf(AfficheNumeroDossier shown, boolean pregnant) {
        AntecedantsInformations history = toHistory(shown);
        fillHistory(history, pregnant);
        return next(history, ExamenCliniqueConstantesPhysique.class);
    }

    /**
     * Adult answers only, with no z-score or head circumference, so it suits the pregnant-adult
     * path. Weight 70 and height 1.75 give the IMC of 22.86.
     */
    private static void fillClinicalExam(ExamenCliniqueConstantesPhysique exam) {
        type(exam, R.id.motifDeConsultation, "Fièvre");
        type(exam, R.id.poids, "70");
        type(exam, R.id.taille, "1.75");
        type(exam, R.id.temperature, "37.8");
        type(exam, R.id.ta, "12/8");
        type(exam, R.id.perimetreBrachial, "26");
        select(exam, R.id.etatNutritionnel, "Normal");
        select(exam, R.id.rechercheActiveDeTuberculose, "Non");
        type(exam, R.id.examenPhysique, "RAS");
        exam.findViewById(R.id.btnContinue).performClick();
    }

    private static ExamensComplementaires examsOf(AfficheNumeroDossier shown) {
        ExamenCliniqueConstantesPhysique exam = examOf(shown, true);
        fillClinicalExam(exam);
        ExamensComplementaires exams = next(exam, ExamensComplementaires.class);
        // Waits until the exams screen has set updateCRO to non, so the flag has a known value
        // before any report is saved.
        waitFor(() -> "non".equals(visite("updateCRO")));
        return exams;
    }

    /**
     * Leaves acteChirurgieMajeure unselected, because each caller chooses it and it decides
     * whether an operative report is required.
     */
    private static void fillExams(ExamensComplementaires exams) {
        select(exams, R.id.tdrPaludisme, "Négatif");
        select(exams, R.id.gouteEpaisse, "Non réalisé");
        select(exams, R.id.mildaEnfant, "NA");
        select(exams, R.id.remiseMilda, "NA");
        select(exams, R.id.cdipPropose, "NA");
        select(exams, R.id.glyecemieAJeun, "Non réalisée");
        select(exams, R.id.glycemieNonAJeun, "Non réalisée");
        type(exams, R.id.autresExamens, "NFS");
        select(exams, R.id.acteDePetiteChirurgie, "NA");
        select(exams, R.id.soinsInfirmiers, "NA");
    }

    private static ConduiteTenirTraitement treatmentOf(AfficheNumeroDossier shown) {
        ExamensComplementaires exams = examsOf(shown);
        fillExams(exams);
        // NA for the major act lets Continue pass without an operative report.
        select(exams, R.id.acteChirurgieMajeure, "NA");
        exams.findViewById(R.id.btnContinue).performClick();
        return next(exams, ConduiteTenirTraitement.class);
    }

    /** taX, zscoreX, brachialX, cranienX and nutritionX, as the stand-in's answers set them. */
    private static String config() {
        // The order of the joined flags fixes the order of the expected strings in
        // clinicalExamAsksWhatThePatientsAgeNeeds.
        return String.join("|", visite("taX"), visite("zscoreX"), visite("brachialX"), visite("cranienX"), visite("nutritionX"));
    }

    /** Visibility of the TA, z-score, IMC, brachial and cranial blocks. */
    private static List<Integer> blocks(Activity exam) {
        List<Integer> v = new ArrayList<>();
        // The fixed id order here is the order of the expected visibility lists.
        for (int id : new int[] {R.id.taBloc, R.id.zscoreBloc, R.id.imcBloc, R.id.perimetreBrachialBloc, R.id.perimetreCranienBloc}) {
            v.add(exam.findViewById(id).getVisibility());
        }
        return v;
    }

    // ---------------------------------------------------------------- small helpers

    private static void select(Activity screen, int spinner, String item) {
        // Compares the label with equals against each adapter item, so items must be Strings equal
        // to it, and then delegates to the int overload. An AssertionError ends the test at once
        // if no item matches, so a renamed option cannot pass silently.
        Spinner s = screen.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) {
                select(screen, spinner, i);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    private static List<String> texts(Activity screen, int... views) {
        List<String> out = new ArrayList<>();
        for (int view : views) {
            out.add(text(screen, view));
        }
        return out;
    }

    /**
     * Opens BaseDonnees on the test application for each call and closes it together with the
     * cursor. Each row becomes its columns joined by '|', and an empty list means no row matched.
     */
    private static List<String> rows(String sql, String... args) {
        List<String> out = new ArrayList<>();
        try (BaseDonnees db = new BaseDonnees(RuntimeEnvironment.getApplication());
             Cursor c = db.getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.add(c.getString(i));
                }
                out.add(String.join("|", row));
            }
        }
        return out;
    }

    /** The visit's fields as the stand-in answers them to FetchVisite (E16). */
    private static String onServer(String visit, String... items) {
        List<String> values = new ArrayList<>();
        for (String item : items) {
            // Sends one POST per field with the visit number URL-encoded, then joins the answers
            // with '|' in the order asked. This mirrors rows, so one expected string checks both.
            values.add(post("FetchVisite", "itemSearch=" + item + "&numeroVisiteFetch=" + URLEncoder.encode(visit, StandardCharsets.UTF_8)));
        }
        return String.join("|", values);
    }
}
