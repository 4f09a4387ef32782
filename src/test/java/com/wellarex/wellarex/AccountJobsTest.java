/*
 * Robolectric tests that drive the provider-account screens against the local test server from
 * StandInTest, using its helpers logIn, next, type, text, waitFor, post and settle. Each test logs
 * in or opens a screen, then follows the app from screen to screen with next(...) and checks
 * toasts, alert text, the "provider_space" preferences and the provider row in BaseDonnees. Server
 * behaviour is changed partway through a test with setStatut, setVersion, setMessage or stop.
 * Where those calls fall relative to the clicks decides which branch the app takes. Private
 * helpers submit the login form, capture alert messages and seed visits on the server or in the
 * local tables.
 */
package com.wellarex.wellarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.wellarex.wellarex.core.BaseDonnees;
import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;
import com.wellarex.stubs.ServerStandIn;
import com.wellarex.wellarex.fiches.MesAccess;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.stream.Collectors;

/** The provider's account jobs: log in, blocked account, update, dashboard, service, password, log out. */
public class AccountJobsTest extends StandInTest {

    /**
     * PROVIDER_ID must match the provider id the server gives LOGIN, because the tests compare it
     * with the stored "provider" preference and write it into seeded visits so the counters
     * include them. NEW_PASSWORD has 11 characters, which passes the rule that a new password
     * needs more than 7.
     */
    private static final String PROVIDER_ID = "PRV-7Q3K9A", NEW_PASSWORD = "Nouveau2025";

    /**
     * The session lives in the app's private "provider_space" preferences, which hold the
     * provider, password, statutligne, serviceProvider, dateService, miseaJour and information
     * keys checked below.
     */
    private static SharedPreferences pv() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("provider_space", Context.MODE_PRIVATE);
    }

    /**
     * Runs LoadActivity through its whole start-up. Callers then pass it to next(...) to see which
     * screen it routes to from the stored preferences.
     */
    private static LoadActivity launch() {
        return Robolectric.buildActivity(LoadActivity.class).setup().get();
    }

    /**
     * Both fields are typed again on every call, so one LoginPage can take several attempts in a
     * row.
     */
    private static void submit(LoginPage page, String login, String password) {
        type(page, R.id.identifiant, login);
        type(page, R.id.password, password);
        page.findViewById(R.id.buttonConnect).performClick();
    }

    /** Runs the action, waits for the alert it shows and returns the alert's message. */
    private static String alertAfter(Runnable action) {
        // The dialog already showing is recorded first, so the wait below only ends on a dialog
        // the action opens, not on one left from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * True when BaseDonnees.getProvider finds a row for this login and password. The cursor is
     * closed by try-with-resources.
     */
    private static boolean stored(String login, String password) {
        try (Cursor row = new BaseDonnees(RuntimeEnvironment.getApplication()).getProvider(login, password)) {
            return row.moveToFirst();
        }
    }

    /** Gives the stand-in a visit of the provider as the app's sync sends it (api/SyncFullDatax). */
    private static void serverVisit(String numero, LocalDate date, String statut) {
        // The JSON is built by hand and puts the same status in all four section statuses. Tests
        // pass "0" for an ongoing visit and "finish" for a finished one.
        String visit = "{\"numero_da\":\"" + numero + "\",\"provider_da\":\"" + PROVIDER_ID + "\",\"date_da\":\"" + date
                + "\",\"statut_ai\":\"" + statut + "\",\"statut_eccp\":\"" + statut + "\",\"statut_ec\":\"" + statut
                + "\",\"statut_ctt\":\"" + statut + "\"}";
        // The JSON is URL-encoded because it travels as the form field syncDataApix.
        post("SyncFullDatax", "syncDataApix=" + URLEncoder.encode(visit, StandardCharsets.UTF_8));
    }

    /** Stores a visit in the local tables as the visit screens do, every section at the given status. */
    private static void localVisit(BaseDonnees bd, String numero, LocalDate date, String s) {
        // "0" fills every column the tests never read.
        String z = "0";
        // The DA row carries PROVIDER_ID, the date and a time of 10:00 that day. Its own status is
        // always "finish", whatever s is.
        bd.insererDonneesDA(numero, "Yao Koffi", "Masculin", "DOS-" + numero, "30", z, "an", z, z, z, z, z, z, z, z,
                z, z, z, z, z, z, z, z, z, z, PROVIDER_ID, date.toString(), date + "T10:00", "finish", z);
        // Only the last argument of AI, CTT, EC and ECCP takes the status s. CR and CRO rows stay
        // all zeros.
        bd.insererDonneesAI(numero, z, z, z, z, z, z, z, z, z, z, z, z, z, s, z);
        bd.insererDonneesCR(numero, z, z, z, z, z, z, z, z, z, z, z, z, z);
        bd.insererDonneesCRO(numero, z, z, z, z, z, z, z, z, z, z, z, z, z, z, z);
        bd.insererDonneesCTT(numero, z, z, z, z, z, z, s);
        bd.insererDonneesEC(numero, z, z, z, z, z, z, z, z, z, z, z, z, z, z, z, z, z, z, z, s);
        bd.insererDonneesECCP(numero, z, z, z, z, z, z, z, z, z, z, z, z, z, z, z, z, s);
        bd.insererDonneesPatient("Yao Koffi", "Masculin", z, "DOS-" + numero, z, z, z);
    }

    @Test
    public void logInOnlineOpensTheDashboardAndStoresTheSession() {
        logIn(LOGIN, PASSWORD);
        assertEquals("Vous êtes connecté !", ShadowToast.getTextOfLatestToast());
        assertEquals(PROVIDER_ID, pv().getString("provider", ""));
        assertEquals("actif", pv().getString("statutligne", ""));
        assertEquals("0", pv().getString("serviceProvider", ""));
        assertTrue(stored(LOGIN, PASSWORD));
        // The stored password column must equal the "password" preference and must not contain the
        // plain password.
        try (Cursor row = new BaseDonnees(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT password FROM provider_space", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(pv().getString("password", ""), row.getString(0));
            assertFalse(row.getString(0).contains(PASSWORD));
        }
    }

    @Test
    public void logInSurvivesAServerReplyItCannotRead() throws IOException {
        // The usual server is stopped so the raw HttpServer can bind the same address, which is
        // read from strings.xml.
        server.stop();
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1",
                ServerStandIn.ipPort(Paths.get("src/main/res/values/strings.xml"))), 0);
        broken.createContext("/", exchange -> {
            // A length of 0 sends the body chunked. The reply holds only response and statut, and
            // the app must answer it with the retry toast, hide the chargexx spinner and stay on
            // the page.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"response\":\"1\",\"statut\":\"actif\"}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        broken.start();
        try {
            LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
            submit(page, LOGIN, PASSWORD);
            waitFor(() -> "Une erreur s'est produite, Réessayez un peu plus tard !".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, page.findViewById(R.id.chargexx).getVisibility());
            assertFalse(page.isFinishing());
        } finally {
            // stop(0) closes at once, so the port is free for the next test.
            broken.stop(0);
        }
    }

    @Test
    public void logInRefusesEmptyShortWrongAndBlocked() {
        LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
        // The checks run in order: an empty field first, then length ("Soins2" has 6 characters),
        // then the server's answer for a wrong password, then the blocked account.
        submit(page, LOGIN, "");
        assertEquals("Veuillez remplir tous les champs !", ShadowToast.getTextOfLatestToast());
        submit(page, LOGIN, "Soins2");
        assertEquals("Veuillez entrer un mot de passe valide !", ShadowToast.getTextOfLatestToast());
        assertEquals("Identifiant ou mot de passe inccorect !", alertAfter(() -> submit(page, LOGIN, "Soins2025")));
        assertEquals("Votre compte a été bloqué veuillez contacter l'administration !",
                alertAfter(() -> submit(page, BLOCKED_LOGIN, BLOCKED_PASSWORD)));
        // No refusal starts a screen or stores a session.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(pv().contains("provider"));
    }

    @Test
    public void logInOfflineUsesTheProviderStoredByTheLastOnlineLogin() {
        // Logging out clears the session preferences, but the provider row saved by this online
        // login stays in the local table.
        logIn(LOGIN, PASSWORD).findViewById(R.id.deconnexion).performClick();
        server.stop();
        LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
        // Offline, a wrong password gets the no-connection alert, not a credentials error. The
        // right one is checked against the stored row and opens the dashboard.
        assertEquals("Aucune connexion internet, vérifez votre connexion", alertAfter(() -> submit(page, LOGIN, "Soins2025")));
        submit(page, LOGIN, PASSWORD);
        AccountPage dashboard = next(page, AccountPage.class);
        assertEquals(PROVIDER_ID, pv().getString("provider", ""));
        assertEquals("Bienvenue Infirmière Kouamé Aya Mireille", text(dashboard, R.id.welcomeMsg));
    }

    @Test
    public void supportLinkWritesToTheSupportAddress() {
        LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
        // The support link starts an ACTION_SENDTO mail intent.
        page.findViewById(R.id.bottom).performClick();
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@provider-portal.example", mail.getDataString());
    }

    @Test
    public void blockedProviderWaitsOnBloqueProviderUntilTheServerUnblocksIt() {
        AccountPage dashboard = logIn(LOGIN, PASSWORD);
        // The block is set only on the server after login. The app learns it on a later request,
        // which opening MesAccess triggers, and it is waited for in statutligne.
        server.setStatut(LOGIN, "bloque");
        dashboard.findViewById(R.id.mesAccess).performClick();
        next(dashboard, MesAccess.class);
        waitFor(() -> pv().getString("statutligne", "").equals("bloque"));
        // Once statutligne is "bloque", every launch goes to BloqueProvider.
        BloqueProvider blocked = next(launch(), BloqueProvider.class);
        blocked.findViewById(R.id.relance).performClick();
        // relance goes back through LoadActivity, which lands on BloqueProvider again while the
        // server still says "bloque", and on AccountPage once it says "actif".
        BloqueProvider still = next(next(blocked, LoadActivity.class), BloqueProvider.class);
        server.setStatut(LOGIN, "actif");
        still.findViewById(R.id.relance).performClick();
        next(next(still, LoadActivity.class), AccountPage.class);
        assertEquals("actif", pv().getString("statutligne", ""));
    }

    @Test
    public void newServerVersionSendsEveryLaunchToTheUpdateScreen() {
        // With version "2.0" on the server, login stores miseaJour. From then on a launch opens
        // MiseAJour instead of the dashboard.
        server.setVersion("2.0");
        logIn(LOGIN, PASSWORD);
        waitFor(() -> pv().contains("miseaJour"));
        MiseAJour update = next(launch(), MiseAJour.class);
        assertEquals(View.VISIBLE, update.findViewById(R.id.syncro).getVisibility());
        // retour opens the download page with ACTION_VIEW. sync starts Syncro and finishes
        // MiseAJour.
        update.findViewById(R.id.retour).performClick();
        Intent download = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://provider-portal.example/download", download.getDataString());
        update.findViewById(R.id.sync).performClick();
        assertEquals(Syncro.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertTrue(update.isFinishing());
    }

    @Test
    public void dashboardShowsTheProviderTheMessageAndTheServerCounters() {
        LocalDate today = LocalDate.now();
        // Visit A is ongoing today, visit B finished today and visit C finished three days ago.
        // That gives the expected "1 1 1 2": ongoing today 1 (A), finished today 1 (B), ongoing
        // this week 1 (A), finished this week 2 (B and C).
        serverVisit("VIS-A", today, "0");
        serverVisit("VIS-B", today, "finish");
        serverVisit("VIS-C", today.minusDays(3), "finish");
        server.setMessage("Vaccination le 12 au district");
        // Volley network threads are counted before login, so the growth across the whole flow can
        // be measured.
        long dispatchers = dispatchers();
        AccountPage first = logIn(LOGIN, PASSWORD);
        assertEquals("Bienvenue Infirmière Kouamé Aya Mireille", text(first, R.id.welcomeMsg));
        assertEquals("Région des Lagunes", text(first, R.id.region));
        assertEquals("District Nord-Est", text(first, R.id.district));
        assertEquals("Centre de santé de Belleville", text(first, R.id.etat));
        // The first dashboard has no stored information yet and shows the default text. The server
        // message appears only after a relaunch, once "information" is saved.
        assertEquals("Aucun message pour le moment", text(first, R.id.messageImportant));
        waitFor(() -> pv().contains("information"));
        AccountPage dashboard = next(launch(), AccountPage.class);
        assertEquals("Vaccination le 12 au district", text(dashboard, R.id.messageImportant));
        int[] counters = {R.id.visiteEnCoursToday, R.id.visiteTermineeToday, R.id.visiteEnCoursSemaine, R.id.visiteTermineeSemaine};
        // Waiting until no counter reads "0" works here only because every expected count is
        // nonzero.
        waitFor(() -> Arrays.stream(counters).noneMatch(id -> text(dashboard, id).equals("0")));
        assertEquals("1 1 1 2", Arrays.stream(counters).mapToObj(id -> text(dashboard, id))
                .collect(Collectors.joining(" ")));
        // At most 4 new dispatcher threads means a single request queue was created.
        assertTrue("one request queue serves every request", dispatchers() - dispatchers <= 4);
    }

    /** The live network threads of Volley's request queues (4 a queue). */
    private static long dispatchers() {
        // Counts live threads that are Volley NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void dashboardCountsTheLocalVisitsWhenTheServerIsUnreachable() {
        logIn(LOGIN, PASSWORD);
        BaseDonnees bd = new BaseDonnees(RuntimeEnvironment.getApplication());
        // NDX-1 is ongoing today and NDX-2 finished two days ago. The offline counters expected
        // are ongoing today 1 and finished this week 1, with finished today 0 and ongoing this
        // week 0.
        localVisit(bd, "NDX-1", LocalDate.now(), "0");
        localVisit(bd, "NDX-2", LocalDate.now().minusDays(2), "finish");
        // The server is stopped only after seeding, so the new dashboard must count from the local
        // tables.
        server.stop();
        AccountPage dashboard = next(launch(), AccountPage.class);
        waitFor(() -> text(dashboard, R.id.visiteEnCoursToday).equals("1") && text(dashboard, R.id.visiteTermineeSemaine).equals("1"));
        assertEquals("0", text(dashboard, R.id.visiteTermineeToday));
        assertEquals("0", text(dashboard, R.id.visiteEnCoursSemaine));
    }

    @Test
    public void chosenServiceIsKeptForTodayAndOpensTheConsultationPanel() {
        AccountPage dashboard = logIn(LOGIN, PASSWORD);
        dashboard.findViewById(R.id.chooseService).performClick();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.selectCard).getVisibility());
        ((Spinner) dashboard.findViewById(R.id.spinner)).setSelection(7);
        waitFor(dashboard::isDestroyed);
        AccountPage recreated = current(AccountPage.class);
        assertEquals("Vous avez choisi le service MÉDECINE GÉNÉRALE", ShadowToast.getTextOfLatestToast());
        assertEquals("MÉDECINE GÉNÉRALE", pv().getString("serviceProvider", ""));
        // dateService holds today's date, which is what keeps the choice for today.
        assertEquals(LocalDate.now().toString(), pv().getString("dateService", ""));
        assertEquals("SDIG-CC", text(recreated, R.id.nameButton));
        assertEquals("MÉDECINE GÉNÉRALE", text(recreated, R.id.myService));
        // With a service already chosen, chooseService shows the consultation panel instead of the
        // selectCard picker.
        recreated.findViewById(R.id.chooseService).performClick();
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.consultation).getVisibility());
    }

    @Test
    public void changedPasswordReplacesTheOldOneAtTheNextLogin() {
        AccountPage dashboard = logIn(LOGIN, PASSWORD);
        dashboard.findViewById(R.id.mesAccess).performClick();
        MesAccess access = next(dashboard, MesAccess.class);
        type(access, R.id.ancien, PASSWORD);
        type(access, R.id.nouveau, NEW_PASSWORD);
        type(access, R.id.confirm, NEW_PASSWORD);
        assertEquals("Modification de mot de passe effectué avec succès !",
                alertAfter(() -> access.findViewById(R.id.buttonConnect).performClick()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(access, AccountPage.class);
        String kept = pv().getString("password", "");
        // Recomputing empreinte from the new password and the stored value gives the stored value
        // back, so the value kept is derived from the new password and not the plain text.
        assertEquals(kept, BaseDonnees.empreinte(NEW_PASSWORD, kept));
        assertTrue(stored(LOGIN, NEW_PASSWORD));
        assertFalse(stored(LOGIN, PASSWORD));
        LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
        // The server now refuses the old password.
        assertEquals("Identifiant ou mot de passe inccorect !", alertAfter(() -> submit(page, LOGIN, PASSWORD)));
        logIn(LOGIN, NEW_PASSWORD);
    }

    @Test
    public void passwordChangeChecksItsFieldsInOrder() {
        AccountPage dashboard = logIn(LOGIN, PASSWORD);
        dashboard.findViewById(R.id.mesAccess).performClick();
        MesAccess access = next(dashboard, MesAccess.class);
        String kept = pv().getString("password", "");
        Runnable send = () -> access.findViewById(R.id.buttonConnect).performClick();
        type(access, R.id.ancien, PASSWORD);
        type(access, R.id.nouveau, NEW_PASSWORD);
        assertEquals("Veuillez remplir tous les champs", alertAfter(send));
        type(access, R.id.ancien, "Soins2025");
        type(access, R.id.confirm, NEW_PASSWORD);
        assertEquals("Ancien mot de passe incorrect", alertAfter(send));
        type(access, R.id.ancien, PASSWORD);
        type(access, R.id.nouveau, "Court1");
        type(access, R.id.confirm, "Court1");
        assertEquals("Nouveau mot de passe incorrect, votre mot de passe doit contenir plus de 7 caractères !", alertAfter(send));
        type(access, R.id.nouveau, NEW_PASSWORD);
        type(access, R.id.confirm, "Nouveau2026");
        assertEquals("Mot de passe non identique", alertAfter(send));
        assertEquals(kept, pv().getString("password", ""));
        assertTrue(stored(LOGIN, PASSWORD));
    }

    @Test
    public void logOutEndsTheSessionBackQuitsAndScanIsNotYetThere() {
        AccountPage dashboard = logIn(LOGIN, PASSWORD);
        // The scanner button only shows a toast.
        dashboard.findViewById(R.id.scanner).performClick();
        assertEquals("Fonctionnalité bientôt disponible !", ShadowToast.getTextOfLatestToast());
        dashboard.findViewById(R.id.deconnexion).performClick();
        assertTrue(dashboard.isFinishing());
        assertFalse(pv().contains("provider"));
        next(launch(), LoginPage.class);
        AccountPage again = logIn(LOGIN, PASSWORD);
        // Back on the dashboard finishes it rather than returning to the login page.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}
