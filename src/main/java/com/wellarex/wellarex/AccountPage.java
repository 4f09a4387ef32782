/*
 * Builds the provider's home screen: a greeting, today's and this week's visit counts, a live
 * patient search, service selection, and buttons that open the other screens. onCreate first sends
 * a provider whose stored status is "bloque" to BloqueProvider and stops. Otherwise it wires every
 * listener, starts the server requests for statistics, news and status, and posts finished local
 * visits to the server. One Stock instance is shared by all listeners: the search callback writes
 * "ItemItemItemSearch", which the search button later reads, and the stored service date decides
 * which panel the service button opens. Server calls are asynchronous, so their results reach the
 * screen or storage only after onCreate has returned.
 */
package com.wellarex.wellarex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;
import com.wellarex.wellarex.fiches.DonneesAdministrativeNouveau;
import com.wellarex.wellarex.fiches.HistoriqueVisite;
import com.wellarex.wellarex.fiches.MesAccess;
import com.wellarex.wellarex.fiches.RecherchePatient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountPage extends AppCompatActivity {
    /**
     * Created with the activity as context during field initialisation, before onCreate runs;
     * every listener below reads and writes through this one instance.
     */
    Stock stock = new Stock(AccountPage.this);
    LinearLayout selectCard, consultation;
    /**
     * bgTransparent is a full-screen backdrop shown under either selectCard (the service picker)
     * or consultation; tapping it hides all three.
     */
    RelativeLayout register, rechercher, bgTransparent, chooseService, scanner, Historique;
    BaseDonnees baseDonnees;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_page);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        View decorView = getWindow().getDecorView();
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears any earlier system-UI hiding flags and
        // keeps the status and navigation bars shown.
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(uiOptions);
        ControlsApp controlsApp = new ControlsApp(this);

        bgTransparent = findViewById(R.id.bgTransparent);
        selectCard = findViewById(R.id.selectCard);
        chooseService = findViewById(R.id.chooseService);
        consultation = findViewById(R.id.consultation);
        register = findViewById(R.id.register);
        rechercher = findViewById(R.id.rechercher);
        scanner = findViewById(R.id.scanner);
        Historique = findViewById(R.id.Historique);
        // All three overlays start hidden; only the click handlers below reveal them.
        bgTransparent.setVisibility(View.GONE);
        selectCard.setVisibility(View.GONE);
        consultation.setVisibility(View.GONE);


        // The database is opened before the block check because that check's callback writes the
        // refreshed status into the local provider record.
        baseDonnees = new BaseDonnees(AccountPage.this);

        // A blocked account is sent to BloqueProvider. The status is refreshed in the background
        // first, so a later launch can pass this check if the server no longer reports "bloque".
        // finish() only schedules the close, so onCreate returns right after it.
        if (stock.getFetch("statutligne").equals("bloque")){
            controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onError(VolleyError error) {
                }
                @Override
                public void onSuccess(String statut) {
                    stock.updateSpace("statutligne", statut);
                    // The local provider record is updated as well, keyed by the stored provider
                    // and password.
                    baseDonnees.updateProvider(stock.getFetch("provider"), stock.getFetch("password"), statut);
                }
            });
            startActivity(new Intent(AccountPage.this, BloqueProvider.class));
            finish();
            return;
        }



        TextView welcomeMsg = findViewById(R.id.welcomeMsg);
        welcomeMsg.setText("Bienvenue " + stock.getFetch("qualifProvider") + " " + stock.getFetch("nomsProvider"));
        TextView region = findViewById(R.id.region);
        TextView district = findViewById(R.id.district);
        TextView etat = findViewById(R.id.etat);
        region.setText(stock.getFetch("regionProvider"));
        district.setText(stock.getFetch("districtProvider"));
        etat.setText(stock.getFetch("etatProvider"));
        RelativeLayout changeService = findViewById(R.id.changeService);
        // Opens the same service picker as chooseService does when no service is set.
        changeService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgTransparent.setVisibility(View.VISIBLE);
                selectCard.setVisibility(View.VISIBLE);
            }
        });

        // "x" marks that no search answer has arrived yet in this session. The search button
        // treats it as a connection problem until the onTextChanged callback replaces it with "0"
        // or the typed query.
        stock.updateVisite("ItemItemItemSearch", "x");



        /* ********************************** Le service ********************************** */
        LinearLayout alerteService = findViewById(R.id.alerteService);
        // dateNow has the yyyy-MM-dd form from LocalDate.toString(). A chosen service counts only
        // on the day it was picked, so the stored dateService is compared with this string.
        LocalDate myDate = LocalDate.now();
        String dateNow = myDate.toString();
        // "0" means no service is chosen, and the service button then only opens the picker.
        if (stock.getFetch("serviceProvider").equals("0")){
            alerteService.setVisibility(View.GONE);
            chooseService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bgTransparent.setVisibility(View.VISIBLE);
                    selectCard.setVisibility(View.VISIBLE);
                }
            });
        }
        else{
            // A service chosen on an earlier day has expired. The alert stays hidden, and clicking
            // resets serviceProvider to "0" before showing the picker.
            if (!stock.getFetch("dateService").equals(dateNow)){
                alerteService.setVisibility(View.GONE);
                chooseService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgTransparent.setVisibility(View.VISIBLE);
                        selectCard.setVisibility(View.VISIBLE);
                        stock.updateSpace("serviceProvider", "0");
                    }
                });
            }
            else {
                // A service was chosen today: the button is relabelled, the service name and a
                // prompt are shown, and clicking opens the consultation panel instead of the
                // picker.
                TextView nameButton = findViewById(R.id.nameButton);
                nameButton.setText("SDIG-CC");
                TextView myService = findViewById(R.id.myService);
                myService.setText(stock.getFetch("serviceProvider"));
                TextView messageView = findViewById(R.id.message);
                messageView.setText("Effectuez une visite en cliquant sur ce bouton");
                chooseService.setPadding(80, 5, 80, 5);
                alerteService.setVisibility(View.VISIBLE);
                chooseService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgTransparent.setVisibility(View.VISIBLE);
                        consultation.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        /* ********************************** Le service ********************************** */
        TextView mesAcces = findViewById(R.id.mesAccess);
        mesAcces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goAccess = new Intent(AccountPage.this, MesAccess.class);
                goAccess.putExtra("Acccessibilty", "access");
                startActivity(goAccess);
            }
        });
        Historique.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goHistory = new Intent(AccountPage.this, HistoriqueVisite.class);
                goHistory.putExtra("History", "HistoriqueVisite");
                goHistory.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goHistory.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goHistory.putExtra("goHistory", false);
                startActivity(goHistory);
            }
        });
        scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AccountPage.this, "Fonctionnalité bientôt disponible !",Toast.LENGTH_SHORT).show();
            }
        });
        // Reads what the live search last stored. "0" means the last answered query matched
        // nobody, and "x" means no answer has come back since onCreate. Anything else is a query
        // that matched, and only then is RecherchePatient opened.
        rechercher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stock.fetchVisite("ItemItemItemSearch").equals("0")){
                    alerte("Aucun resultat ne correspond à votre recherche.");
                }
                else{
                    if (stock.fetchVisite("ItemItemItemSearch").equals("x")){
                        alerte("Veuillez verifier votre connexion internet .");
                    }
                    else{
                        Intent rechercherPatient = new Intent(AccountPage.this, RecherchePatient.class);
                        rechercherPatient.putExtra("Recherche Patient x", "Recher");
                        startActivity(rechercherPatient);
                    }
                }

            }
        });
        // Before the new-patient form opens, each of the eight DA answers in visit storage is
        // reset to "0". The overlays are hidden so they are closed when the user comes back.
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goDA = new Intent(AccountPage.this, DonneesAdministrativeNouveau.class);
                goDA.putExtra("DAP", "DonneesAdministrative");
                goDA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goDA.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goDA.putExtra("goDA", false);

                // Les stockages **************************************************************
                stock.updateVisite("modeEntreeDA", "0");
                stock.updateVisite("sexeDA", "0");
                stock.updateVisite("ageDA", "0");
                stock.updateVisite("enCoursDeScolarisationDA", "0");
                stock.updateVisite("trancheDageDA", "0");
                stock.updateVisite("statutConjugalDA", "0");
                stock.updateVisite("typeDePopulationDA", "0");
                stock.updateVisite("protectionSocialeDA", "0");
                // Les stockages **************************************************************

                bgTransparent.setVisibility(View.GONE);
                selectCard.setVisibility(View.GONE);
                consultation.setVisibility(View.GONE);
                startActivity(goDA);
            }
        });
        bgTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgTransparent.setVisibility(View.GONE);
                selectCard.setVisibility(View.GONE);
                consultation.setVisibility(View.GONE);
            }
        });

        // Index 0, "---", is the placeholder. Android reports the spinner's initial selection
        // through onItemSelected when it is laid out, and the listener ignores this entry.
        String[] services = { "---", "CABINET DENTAIRE", "CARDIOLOGIE", "CHIRURGIE", "DERMATOLOGIE", "GYNÉCO-OBSTÉTRIQUE", "MATERNITÉ", "MÉDECINE GÉNÉRALE", "NÉPHROLOGIE", "OPHTALMOLOGIE", "ORL", "PÉDIATRIE", "PSYCHIATRIE", "TRAUMATOLOGIE", "URGENCES"};
        Spinner spinner = findViewById(R.id.spinner);
        // Création d'un ArrayAdapter à l'aide d'une présentation spinner par défaut et du tableau de chaînes
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, services);
        // Spécifier la vue de la liste déroulante de présentation sur les ressources de production
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Appliquer l'adaptateur au spinner
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A real choice is written, with today's date, straight into the "provider_space"
                // preferences. The picker is then hidden and recreate() runs onCreate again, so
                // the service block above applies the new state.
                String selectedItem = parentView.getItemAtPosition(position).toString();
                SharedPreferences settings = getSharedPreferences("provider_space", MODE_PRIVATE);

                // Skipping the service that is already stored for today stops a recreate loop.
                // recreate() restores the spinner's saved selection, which fires this listener
                // again with the same item. Picked again on a later day, it is stored anew.
                if (selectedItem.equals("---") || (selectedItem.equals(stock.getFetch("serviceProvider")) && stock.getFetch("dateService").equals(dateNow))) {

                }
                else {
                    selectCard.setVisibility(View.GONE);
                    Toast.makeText(AccountPage.this, "Vous avez choisi le service " + selectedItem, Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("serviceProvider", selectedItem);
                    editor.putString("dateService", dateNow);
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so the recreated activity already sees the new service and date.
                    editor.apply();
                    recreate();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                Toast.makeText(AccountPage.this, "No",Toast.LENGTH_SHORT).show();
            }
        });
        /* ************************************** RECHERCHE ********************************************** */

        TextView reponseRecherche = findViewById(R.id.reponseRecherche);
        reponseRecherche.setVisibility(View.GONE);
        EditText patientSearch = findViewById(R.id.patientSearch);
        // Every edit, including each typed or deleted character, sends a new searchPatient request
        // with the full current text.
        patientSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String query = charSequence.toString();
                controlsApp.searchPatient(query, new ReponseServer() {
                    @Override
                    public void onError(VolleyError error) {
                    }
                    @Override
                    public void onSuccess(String reponse) {
                        // The answer is JSON with "message" and "code". A message other than "OK",
                        // or code "0", shows no result and stores "0". Code "1" shows the singular
                        // text, and any other code is shown as a count, e.g. code "4" gives "4
                        // resultats trouvés !". A match stores the query itself, which the search
                        // button tells apart from "0" and "x".
                        try {
                            Gson json = new Gson();
                            JsonObject jsonObject = json.fromJson(reponse, JsonObject.class);
                            String message = jsonObject.get("message").getAsString();
                            String code = jsonObject.get("code").getAsString();
                            if (!message.equals("OK")) {
                                reponseRecherche.setText("Aucun resultat trouvé !");
                                reponseRecherche.setTextColor(getResources().getColor(R.color.red));
                                reponseRecherche.setVisibility(View.VISIBLE);
                                stock.updateVisite("ItemItemItemSearch", "0");
                            }else {
                                if (code.equals("0")) {
                                    reponseRecherche.setText("Aucun resultat trouvé !");
                                    reponseRecherche.setTextColor(getResources().getColor(R.color.red));
                                    reponseRecherche.setVisibility(View.VISIBLE);
                                    stock.updateVisite("ItemItemItemSearch", "0");
                                } else {
                                    if (code.equals("1")) {
                                        reponseRecherche.setText("Un resultat trouvé !");
                                        reponseRecherche.setTextColor(getResources().getColor(R.color.test));
                                        reponseRecherche.setVisibility(View.VISIBLE);
                                        stock.updateVisite("ItemItemItemSearch", query);
                                    } else {
                                        reponseRecherche.setText(code + " resultats trouvés !");
                                        reponseRecherche.setTextColor(getResources().getColor(R.color.test));
                                        reponseRecherche.setVisibility(View.VISIBLE);
                                        stock.updateVisite("ItemItemItemSearch", query);
                                    }
                                }
                            }
                        } catch (Exception e){
                        }
                    }
                });

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        /* ************************************** RECHERCHE ********************************************** */
        // DECONNEXION
        TextView logout = findViewById(R.id.deconnexion);
        // Logout clears both storage sets and closes only this activity, so whatever screen lies
        // below it in the task becomes visible.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stock.supprimeVisite();
                stock.supprimeSpace();
                finish();
            }
        });

        /* ************************** Information ************************** */
        TextView messageImportant = findViewById(R.id.messageImportant);
        // The news text is fetched two seconds after onCreate and only stored. The label below is
        // filled from storage right away, so a newly fetched message shows on the next onCreate,
        // not now.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                controlsApp.infoFetch(new ReponseServer() {
                    @Override
                    public void onSuccess(String informations) {
                        stock.updateSpace("information", informations);
                    }
                    @Override
                    public void onError(VolleyError error) {}
                });
            }
        }, 2000);

        // An empty stored value, e.g. before any fetch has succeeded, shows the default text.
        if (stock.getFetch("information").equals("")){
            messageImportant.setText("Aucun message pour le moment");
        }
        else{
            messageImportant.setText(stock.getFetch("information"));
        }
        /* ************************** Information ************************** */



        /* **************************** Statistique du jours **************************** */
        controlsApp.statFetch("dayCours", new ReponseServer() {
            @Override
            public void onError(VolleyError error) {
            }
            @Override
            public void onSuccess(String informations) {
                TextView visiteEnCoursToday = findViewById(R.id.visiteEnCoursToday);
                visiteEnCoursToday.setText(informations);
            }
        });
        controlsApp.statFetch("dayFin", new ReponseServer() {
            @Override
            public void onError(VolleyError error) {
                // Each row from statBase becomes a JSONObject keyed by column name with string
                // values, which is then reparsed. A row counts as finished when all four statuses
                // (statut_ai, statut_eccp, statut_ec, statut_ctt) differ from "0", and otherwise
                // as in progress, so each row lands in exactly one counter. For example, statuses
                // 1, 2, 0, 1 add one to aFinir, and 1, 1, 1, 1 add one to finies.
                Cursor cursor = null;
                try {
                    cursor = baseDonnees.statBase();
                    JSONArray jsonArray = new JSONArray();

                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            JSONObject jsonObject = new JSONObject();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            jsonArray.put(jsonObject);
                        } while (cursor.moveToNext());
                    }
                    String[] jsonStringArray2 = new String[jsonArray.length()];
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        jsonStringArray2[i] = jsonObject.toString();
                    }
                    int finies = 0;
                    int aFinir = 0;
                    String[] checker = jsonStringArray2;
                    for(int check = 0, length = checker.length; check < length; ++check) {
                        String vecteur = checker[check];
                        JSONObject obj = new JSONObject(vecteur);
                        // The value is unused, but getString throws JSONException when a row has
                        // no date_da, and the catch then skips setting both labels.
                        obj.getString("date_da");
                        String statut_ai = obj.getString("statut_ai");
                        String statut_eccp = obj.getString("statut_eccp");
                        String statut_ec = obj.getString("statut_ec");
                        String statut_ctt = obj.getString("statut_ctt");
                        if (!statut_ai.equals("0") && !statut_eccp.equals("0") && !statut_ec.equals("0") && !statut_ctt.equals("0")){
                            ++finies;
                        }
                        if (statut_ai.equals("0") || statut_eccp.equals("0") || statut_ec.equals("0") || statut_ctt.equals("0")){
                            ++aFinir;
                        }
                    }
                    TextView visiteTermineeToday = findViewById(R.id.visiteTermineeToday);
                    // The count is turned into text first, because setText with an int would look
                    // the number up as a string resource id.
                    visiteTermineeToday.setText(finies+"");
                    TextView visiteEnCoursToday = findViewById(R.id.visiteEnCoursToday);
                    visiteEnCoursToday.setText(aFinir+"");

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed whether counting finished or threw.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            @Override
            public void onSuccess(String informations) {
                TextView visiteTermineeToday = findViewById(R.id.visiteTermineeToday);
                visiteTermineeToday.setText(informations);
            }
        });
        /* **************************** Statistique de 7jour **************************** */
        controlsApp.statFetch("semaineCours", new ReponseServer() {
            @Override
            public void onError(VolleyError error) {
            }
            @Override
            public void onSuccess(String informations) {
                TextView visiteEnCoursSemaine = findViewById(R.id.visiteEnCoursSemaine);
                visiteEnCoursSemaine.setText(informations);
            }
        });
        // Same local fallback as for the day, over the rows statBase7 returns, filling the weekly
        // labels.
        controlsApp.statFetch("semaineFin", new ReponseServer() {
            @Override
            public void onError(VolleyError error) {
                Cursor cursor = null;
                try {
                    cursor = baseDonnees.statBase7();
                    JSONArray jsonArray = new JSONArray();

                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            JSONObject jsonObject = new JSONObject();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            jsonArray.put(jsonObject);
                        } while (cursor.moveToNext());
                    }
                    String[] jsonStringArray2 = new String[jsonArray.length()];
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        jsonStringArray2[i] = jsonObject.toString();
                    }
                    int finies = 0;
                    int aFinir = 0;
                    String[] checker = jsonStringArray2;
                    for(int check = 0, length = checker.length; check < length; ++check) {
                        String vecteur = checker[check];
                        JSONObject obj = new JSONObject(vecteur);
                        obj.getString("date_da");
                        String statut_ai = obj.getString("statut_ai");
                        String statut_eccp = obj.getString("statut_eccp");
                        String statut_ec = obj.getString("statut_ec");
                        String statut_ctt = obj.getString("statut_ctt");
                        if (!statut_ai.equals("0") && !statut_eccp.equals("0") && !statut_ec.equals("0") && !statut_ctt.equals("0")){
                            ++finies;
                        }
                        if (statut_ai.equals("0") || statut_eccp.equals("0") || statut_ec.equals("0") || statut_ctt.equals("0")){
                            ++aFinir;
                        }
                    }
                    TextView visiteTermineeSemaine = findViewById(R.id.visiteTermineeSemaine);
                    visiteTermineeSemaine.setText(finies+"");
                    TextView visiteEnCoursSemaine = findViewById(R.id.visiteEnCoursSemaine);
                    visiteEnCoursSemaine.setText(aFinir+"");

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            @Override
            public void onSuccess(String informations) {
                TextView visiteTermineeSemaine = findViewById(R.id.visiteTermineeSemaine);
                visiteTermineeSemaine.setText(informations);
            }
        });

        // Envoie au serveur les visites locales dont toutes les fiches sont remplies
        Cursor cursor = null;
        try {
            // The local query runs inside onCreate on every launch. Each qualifying row is posted
            // as its own syncData request, with the row's JSON text as the body, and both
            // callbacks ignore the outcome.
            cursor = baseDonnees.synBaseDonnees();
            JSONArray jsonArray = new JSONArray();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            String[] jsonStringArray2 = new String[jsonArray.length()];
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                jsonStringArray2[i] = jsonObject.toString();
            }
            String[] checker = jsonStringArray2;
            for(int check = 0, length = checker.length; check < length; ++check) {
                String vecteur = checker[check];
                JSONObject obj = new JSONObject(vecteur);
                String statut_ai = obj.getString("statut_ai");
                String statut_eccp = obj.getString("statut_eccp");
                String statut_ec = obj.getString("statut_ec");
                String statut_ctt = obj.getString("statut_ctt");
                // Same completeness test as the statistics: a row is sent only when none of its
                // four statuses is "0".
                if (!statut_ai.equals("0") && !statut_eccp.equals("0") && !statut_ec.equals("0") && !statut_ctt.equals("0")){
                    controlsApp.syncData(obj+"", new ReponseServer() {
                        @Override
                        public void onError(VolleyError error) {

                        }
                        @Override
                        public void onSuccess(String response) {
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        /* **************************** Synchronisation des données **************************** */
        TextView syncDonnees = findViewById(R.id.sync);
        syncDonnees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status request works here as a connectivity check. An error shows the
                // connection alert. A success, whatever status it carries, stores a timeSync value
                // under "temps" and opens MainActivity2; the returned status itself is not stored
                // here.
                controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                    @Override
                    public void onError(VolleyError error) {
                        alerte("Veuillez vérifier votre connexion internet avant de procéder à la synchronisation des donnéees.");
                    }
                    @Override
                    public void onSuccess(String statut) {
                        stock.updateTime("temps", timeSync());
                        Intent goSync = new Intent(AccountPage.this, MainActivity2.class);
                        goSync.putExtra("goSync", "Syncgo");
                        startActivity(goSync);
                    }
                });
            }
        });
        /* **************************** Synchronisation des données **************************** */




        /* ********************** Version *********************** */
        controlsApp.getVersion();
        /* ********************** Version *********************** */

        /* ********************** Verification Bloquage *********************** */
        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onError(VolleyError error) {
            }
            @Override
            public void onSuccess(String statut) {
                stock.updateSpace("statutligne", statut);
            }
        });
        /* ********************** Verification Bloquage *********************** */




        }
        /**
         * Shows a modal dialog titled "Alerte" with one OK button that only dismisses it; the
         * search and sync messages use it.
         */
        private void alerte (String message){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alerte")
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Returns one of nine fixed strings, each with equal chance; the sync button stores the
         * result under "temps".
         */
        private static String timeSync(){
            String[] times = { "36000", "38000", "46000", "50000", "56000", "60000", "66000", "70000", "80000"};
            Random random = new Random();
            int randomIndex = random.nextInt(times.length);
            return times[randomIndex];
        }

        /**
         * The back key closes this activity and every activity below it in the same task through
         * finishAffinity. Returning true keeps the default back handling from also running, and
         * other keys go to the superclass.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event){
            if((keyCode == KeyEvent.KEYCODE_BACK))
            {
                finish();
                finishAffinity();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }
