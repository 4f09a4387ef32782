/*
 * Collects a patient's medical history for one visit and hands it on to the clinical examination
 * screen. Each spinner writes its choice into the Stock visit store as soon as it changes, with
 * "0" meaning nothing was chosen. The Continue button reads those values and the text fields,
 * checks them, and sends them through ControlsApp. The reply decides which examination screen
 * opens next and under which visit number the answers are saved locally. When the screen opens, it
 * also pushes completed local records to the server and refreshes the provider's line status.
 */
package com.wellarex.wellarex.fiches;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.wellarex.wellarex.AccountPage;
import com.wellarex.wellarex.BloqueProvider;
import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;
import com.wellarex.wellarex.second.ExamenCliniqueConstantesPhysique2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AntecedantsInformations extends AppCompatActivity {
    /**
     * Builds the form and wires the listeners. A blocked provider leaves early, before any view is
     * set up. Otherwise it starts a background sync of finished local records and a provider
     * status refresh, which run alongside the form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antecedants_informations);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // One BaseDonnees, Stock and ControlsApp instance is shared by every listener and callback
        // below, so they all read and write the same stores.
        final BaseDonnees baseDonnees = new BaseDonnees(this);
        // Loading overlay. It stays hidden until a valid form is submitted and is hidden again
        // once the next screen has been started.
        final RelativeLayout charge = findViewById(R.id.chargexx);
        charge.setVisibility(View.GONE);

        final Stock stock = new Stock(this);
        final ControlsApp controlsApp = new ControlsApp(this);

        // A stored "bloque" status sends the user to BloqueProvider right away. The status fetch
        // still runs in the background and writes the new value to Stock and the provider row. The
        // return keeps the rest of onCreate from wiring views on an activity that is finishing.
        if (stock.getFetch("statutligne").equals("bloque")){
            controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String response) {
                    stock.updateSpace("statutligne", response);
                    baseDonnees.updateProvider(stock.getFetch("provider"), stock.getFetch("password"), response);
                }

                @Override
                public void onError(VolleyError error) {}
            });
            Intent intent = new Intent(AntecedantsInformations.this, BloqueProvider.class);
            startActivity(intent);
            finish();
            return;
        }

        // Both sub-blocks start hidden. Only their parent spinner, Gyneco-Obstetricaux or Mode de
        // vie, shows them, and only when it is set to "Applicable".
        final LinearLayout gynecoObstetricauxbloc = findViewById(R.id.gynecoObstetricauxbloc);
        gynecoObstetricauxbloc.setVisibility(View.GONE);

        final LinearLayout ModeDeVieBloc = findViewById(R.id.ModeDeVieBloc);
        ModeDeVieBloc.setVisibility(View.GONE);

        //HTA
        Spinner hta = findViewById(R.id.hta);
        // Index 0 "---" is a placeholder that is stored as "0". Android reports the spinner's
        // initial selection to the listener, so opening the screen resets "htaAI" to "0" until the
        // user picks an answer.
        String [] htat = new String[]{"---", "Oui", "Non"};
        ArrayAdapter<String> adaptate = new ArrayAdapter<>(AntecedantsInformations.this, android.R.layout.simple_spinner_item, htat);
        adaptate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hta.setAdapter(adaptate);
        hta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fetch = parent.getItemAtPosition(position).toString();
                // "0" is the sentinel that the click handler treats as unanswered. Any real choice
                // ("Oui" or "Non") is stored as its own text.
                if (!fetch.equals("---")){
                    stock.updateVisite("htaAI", fetch);
                }else{
                    stock.updateVisite("htaAI", "0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //Diabete
        Spinner diabete = findViewById(R.id.diabete);
        // Same Oui/Non pattern as HTA, stored under "diabeteAI".
        String [] diabetet = new String[]{"---", "Oui", "Non"};
        ArrayAdapter<String> adapdiabete = new ArrayAdapter<>(AntecedantsInformations.this, android.R.layout.simple_spinner_item, diabetet);
        adapdiabete.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        diabete.setAdapter(adapdiabete);
        diabete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fetch = parent.getItemAtPosition(position).toString();
                if (!fetch.equals("---")){
                    stock.updateVisite("diabeteAI", fetch);
                }else{
                    stock.updateVisite("diabeteAI", "0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //Grossesse en cours
        Spinner grossesseEnCours = findViewById(R.id.grossesseEnCours);
        // This spinner sits inside the Gyneco-Obstetricaux block. Its stored value is used only
        // when that parent is "Applicable".
        String [] grossesseEnCourst = new String[]{"---", "Oui", "Non"};
        ArrayAdapter<String> adapGrossesseCours = new ArrayAdapter<>(AntecedantsInformations.this, android.R.layout.simple_spinner_item, grossesseEnCourst);
        adapGrossesseCours.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        grossesseEnCours.setAdapter(adapGrossesseCours);
        grossesseEnCours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fetch = parent.getItemAtPosition(position).toString();
                if (!fetch.equals("---")){
                    stock.updateVisite("grossesseEnCoursAI", fetch);
                }else{
                    stock.updateVisite("grossesseEnCoursAI", "0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //Mode de vie
        Spinner ModeDeVie = findViewById(R.id.modeDeVie);
        // A parent spinner. Its choice both stores "modeDeVieAI" and shows or hides ModeDeVieBloc,
        // which holds Alcool and Tabac.
        String [] ModeDeViet = new String[]{"---", "Applicable", "NA"};
        ArrayAdapter<String> adptModeDeVi = new ArrayAdapter<>(AntecedantsInformations.this, android.R.layout.simple_spinner_item, ModeDeViet);
        adptModeDeVi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ModeDeVie.setAdapter(adptModeDeVi);
        ModeDeVie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fetch = parent.getItemAtPosition(position).toString();
                // Hiding the block does not clear "alcoolAI" or "tabacAI". Any stale values are
                // ignored later because the click handler replaces them with "0" unless this is
                // "Applicable". Example: choose Applicable, pick Alcool "Oui", then switch to NA;
                // "alcoolAI" still holds "Oui", but "0" is what gets sent.
                if (fetch.equals("NA")){
                    stock.updateVisite("modeDeVieAI", fetch);
                    ModeDeVieBloc.setVisibility(View.GONE);
                }else if (fetch.equals("Applicable")){
                    stock.updateVisite("modeDeVieAI", fetch);
                    ModeDeVieBloc.setVisibility(View.VISIBLE);
                }else{
                    stock.updateVisite("modeDeVieAI", "0");
                    ModeDeVieBloc.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //Alcool
        Spinner alcool = findViewById(R.id.alcool);
        // Alcool and Tabac live in ModeDeVieBloc. Each stores Oui/Non or "0" under its own key, as
        // HTA does.
        String [] alcoolt = new String[]{"---", "Oui", "Non"};
        ArrayAdapter<String> adaptealcool = new ArrayAdapter<>(AntecedantsInformations.this, android.R.layout.simple_spinner_item, alcoolt);
        adaptealcool.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alcool.setAdapter(adaptealcool);
        alcool.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fetch = parent.getItemAtPosition(position).toString();
                if (!fetch.equals("---")){
                    stock.updateVisite("alcoolAI", fetch);
                }else{
                    stock.updateVisite("alcoolAI", "0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //Tabac
        Spinner tabac = findViewById(R.id.tabac);
        String [] tabact = new String[]{"---", "Oui", "Non"};
        ArrayAdapter<String> adaptetabac = new ArrayAdapter<>(AntecedantsInformations.this, android.R.layout.simple_spinner_item, tabact);
        adaptetabac.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tabac.setAdapter(adaptetabac);
        tabac.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fetch = parent.getItemAtPosition(position).toString();
                if (!fetch.equals("---")){
                    stock.updateVisite("tabacAI", fetch);
                }else{
                    stock.updateVisite("tabacAI", "0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //Type de visite
        Spinner typeDeVisite = findViewById(R.id.typeDeVisite);
        // Four options instead of Oui/Non. Any choice other than the placeholder is stored
        // verbatim under "typeDeVisiteAI".
        String [] typeDeVisitef = new String[]{"---", "Consultant", "Contrôle", "Soins"};
        ArrayAdapter<String> adapttypeDeVisite = new ArrayAdapter<>(AntecedantsInformations.this, android.R.layout.simple_spinner_item, typeDeVisitef);
        adapttypeDeVisite.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeDeVisite.setAdapter(adapttypeDeVisite);
        typeDeVisite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fetch = parent.getItemAtPosition(position).toString();
                if (!fetch.equals("---")){
                    stock.updateVisite("typeDeVisiteAI", fetch);
                }else{
                    stock.updateVisite("typeDeVisiteAI", "0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //gynecoObstetricaux
        Spinner gynecoObstetricaux = findViewById(R.id.gynecoObstetricaux);
        // Mirrors Mode de vie for the gyneco-obstetric block. It controls whether DDR, Grossesse
        // en cours, Age gestationnelle and Autre are shown and required.
        String [] gynecoObstetricauxt = new String[]{"---", "Applicable", "NA"};
        ArrayAdapter<String> adaptgynecoObstetricaux = new ArrayAdapter<>(AntecedantsInformations.this, android.R.layout.simple_spinner_item, gynecoObstetricauxt);
        adaptgynecoObstetricaux.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gynecoObstetricaux.setAdapter(adaptgynecoObstetricaux);
        gynecoObstetricaux.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fetch = parent.getItemAtPosition(position).toString();
                // As with Mode de vie, switching away from "Applicable" only hides the block. The
                // field contents and "grossesseEnCoursAI" are left as they are.
                if (fetch.equals("NA")){
                    stock.updateVisite("gynecoObstetricauxAI", fetch);
                    gynecoObstetricauxbloc.setVisibility(View.GONE);
                } else if (fetch.equals("Applicable")){
                    stock.updateVisite("gynecoObstetricauxAI", fetch);
                    gynecoObstetricauxbloc.setVisibility(View.VISIBLE);
                }else{
                    stock.updateVisite("gynecoObstetricauxAI", "0");
                    gynecoObstetricauxbloc.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Text fields are not mirrored into Stock. They are read only when Continue is clicked.
        final EditText traitementMedicamteauxAnterieur = findViewById(R.id.traitementMedicamteauxAnterieur);
        final EditText autreAntecedentsMedicaux = findViewById(R.id.autreAntecedentsMedicaux);
        final EditText antecedentChirurgicaux = findViewById(R.id.antecedentChirurgicaux);
        final EditText ddr = findViewById(R.id.ddr);
        final EditText ageGestationnelle = findViewById(R.id.ageGestationnelle);
        final EditText autreInformations = findViewById(R.id.autreInformations);

        //cliquer sur le bouton continuer
        RelativeLayout btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current visit number comes from Stock. The server's reply may replace it
                // with a new number.
                final String numeroVisite = stock.fetchVisite("numeroVisite");
                final String traitementMedicamteauxAnterieurl = traitementMedicamteauxAnterieur.getText().toString();
                final String HTA = stock.fetchVisite("htaAI");
                final String Diabete = stock.fetchVisite("diabeteAI");
                final String autreAntecedentsMedicauxl = autreAntecedentsMedicaux.getText().toString();
                final String antecedentChirurgicauxl = antecedentChirurgicaux.getText().toString();
                final String gynecoObstetricauxl = stock.fetchVisite("gynecoObstetricauxAI");
                // Sub-field values are taken only when the parent is "Applicable". Example: Gyneco
                // set to NA with "12/03" typed in DDR gives ddrl = "", so the DDR rule below
                // cannot fail.
                final String ddrl = gynecoObstetricauxl.equals("Applicable") ? ddr.getText().toString() : "";
                final String grossesseEnCoursl = gynecoObstetricauxl.equals("Applicable") ? stock.fetchVisite("grossesseEnCoursAI") : "0";
                final String ageGestationnellel = gynecoObstetricauxl.equals("Applicable") ? ageGestationnelle.getText().toString() : "";
                final String modeDeViel = stock.fetchVisite("modeDeVieAI");
                // Same gating for the lifestyle answers. They become "0" unless Mode de vie is
                // "Applicable".
                final String alcooll = modeDeViel.equals("Applicable") ? stock.fetchVisite("alcoolAI") : "0";
                final String tabacl = modeDeViel.equals("Applicable") ? stock.fetchVisite("tabacAI") : "0";
                final String typeDeVisitel = stock.fetchVisite("typeDeVisiteAI");
                final String autreInformationsl = autreInformations.getText().toString();

                // Validation stops at the first failing rule, shows its message and sends nothing.
                // Sub-fields of Gyneco-Obstetricaux and Mode de vie are only required when the
                // parent is "Applicable"; otherwise their block is hidden and they are sent as not
                // given ("" or "0"), whatever was chosen before. Autres antecedents medicaux is
                // never checked and may be sent empty.
                if (traitementMedicamteauxAnterieurl.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Traitement medicamenteux anterieur / en cours !");
                }else if (HTA.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs HTA");
                }else if (Diabete.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Diabete");
                }else if (antecedentChirurgicauxl.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Antecedents chirurgicaux !");
                }else if (gynecoObstetricauxl.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Gyneco-Obstetricaux");
                }else if (gynecoObstetricauxl.equals("Applicable") & ddrl.equals("")){
                    alerte("Après avoir sélectionner l'élément Applicable dans le champs Gyneco-Obstetricaux vous devez obligatoirement remplir le champs DDR.");
                }else if (gynecoObstetricauxl.equals("Applicable") & grossesseEnCoursl.equals("0")){
                    alerte("Après avoir sélectionner l'élément Applicable dans le champs Gyneco-Obstetricaux vous devez obligatoirement choisir un élement pour le champs Grossesse en cours.");
                }else if (gynecoObstetricauxl.equals("Applicable") & ageGestationnellel.equals("")){
                    alerte("Après avoir sélectionner l'élément Applicable dans le champs Gyneco-Obstetricaux vous devez obligatoirement remplir le champs Age gestationnelle.");
                }else if (gynecoObstetricauxl.equals("Applicable") & autreInformationsl.equals("")){
                    alerte("Après avoir sélectionner l'élément Applicable dans le champs Gyneco-Obstetricaux vous devez obligatoirement remplir le champs Autre.");
                }else if (modeDeViel.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Mode de vie");
                }else if (modeDeViel.equals("Applicable") & alcooll.equals("0")){
                    alerte("Après avoir sélectionner l'élément Applicable dans le champs Mode de vie vous devez obligatoirement choisir un élement pour le champs Alcool.");
                }else if (modeDeViel.equals("Applicable") & tabacl.equals("0")){
                    alerte("Après avoir sélectionner l'élément Applicable dans le champs Mode de vie vous devez obligatoirement choisir un élement pour le champs Tabac.");
                }else if (typeDeVisitel.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Type de visite");
                }else{
                    // The overlay is shown before the asynchronous send and hidden in every
                    // callback path once the next screen has been started.
                    charge.setVisibility(View.VISIBLE);
                    // Fifteen values go to the server in a fixed order. The visit number comes
                    // fourteenth, after the type of visit and before Autre informations.
                    controlsApp.sendAntecedantsInformations(traitementMedicamteauxAnterieurl, HTA, Diabete, autreAntecedentsMedicauxl, antecedentChirurgicauxl, gynecoObstetricauxl, ddrl, grossesseEnCoursl, ageGestationnellel, modeDeViel, alcooll, tabacl, typeDeVisitel, numeroVisite, autreInformationsl, new ReponseServer() {
                        @Override
                        public void onSuccess(String repons) {
                            // The try also covers parsing. A non-JSON body, or a reply without
                            // "statut" or "matricule" (get returns null, then getAsString throws),
                            // lands in the catch and takes the local fallback path.
                            try{
                                Gson gson = new Gson();
                                JsonObject reponse = gson.fromJson(repons, JsonObject.class);
                                String statut = reponse.get("statut").getAsString();
                                String numero = reponse.get("matricule").getAsString();

                                // The server path is taken only when the status is "success" and
                                // the returned matricule is non-empty. Any other reply is handled
                                // like a failure.
                                if (statut.equals("success") && !numero.equals("")){

                                    // The server's matricule becomes the visit number in Stock, so
                                    // later screens work under that number.
                                    stock.updateVisite("numeroVisite", numero);

                                    // Column names end in "_ai". statut_ai is set to "finish",
                                    // which is what the sync loop below checks before it resends a
                                    // record.
                                    ContentValues donnee = new ContentValues();
                                    donnee.put("traitement_ai", traitementMedicamteauxAnterieurl);
                                    donnee.put("hta_ai", HTA);
                                    donnee.put("diabete_ai", Diabete);
                                    donnee.put("autres_ai", autreAntecedentsMedicauxl);
                                    donnee.put("achirurgie_ai", antecedentChirurgicauxl);
                                    donnee.put("gyneco_ai", gynecoObstetricauxl);
                                    donnee.put("ddr_ai", ddrl);
                                    donnee.put("grossesse_ai", grossesseEnCoursl);
                                    donnee.put("age_ai", ageGestationnellel);
                                    donnee.put("mode_ai", modeDeViel);
                                    donnee.put("tabac_ai", tabacl);
                                    donnee.put("alcool_ai", alcooll);
                                    donnee.put("type_ai", typeDeVisitel);
                                    donnee.put("statut_ai", "finish");
                                    donnee.put("information_ai", autreInformationsl);

                                    stock.updateVisite("numeroVisite", numero);
                                    // On server success the local record is written only through
                                    // updateAISpace, keyed by the new number. Unlike the fallback
                                    // paths, insererDonneesAI2 is not called here.
                                    baseDonnees.updateAISpace(numero, donnee);

                                    // Success leads to ExamenCliniqueConstantesPhysique, while
                                    // every fallback leads to ExamenCliniqueConstantesPhysique2.
                                    // This activity is not finished, so it stays on the back
                                    // stack.
                                    Intent intent = new Intent(AntecedantsInformations.this, ExamenCliniqueConstantesPhysique.class);
                                    startActivity(intent);

                                    charge.setVisibility(View.GONE);

                                }else{
                                    // A reply that is not "success", or that has an empty
                                    // matricule, keeps the answers under the original visit number
                                    // and continues offline.
                                    ContentValues donnee = new ContentValues();
                                    donnee.put("traitement_ai", traitementMedicamteauxAnterieurl);
                                    donnee.put("hta_ai", HTA);
                                    donnee.put("diabete_ai", Diabete);
                                    donnee.put("autres_ai", autreAntecedentsMedicauxl);
                                    donnee.put("achirurgie_ai", antecedentChirurgicauxl);
                                    donnee.put("gyneco_ai", gynecoObstetricauxl);
                                    donnee.put("ddr_ai", ddrl);
                                    donnee.put("grossesse_ai", grossesseEnCoursl);
                                    donnee.put("age_ai", ageGestationnellel);
                                    donnee.put("mode_ai", modeDeViel);
                                    donnee.put("tabac_ai", tabacl);
                                    donnee.put("alcool_ai", alcooll);
                                    donnee.put("type_ai", typeDeVisitel);
                                    donnee.put("statut_ai", "finish");
                                    donnee.put("information_ai", autreInformationsl);

                                    // Writes back the number that was read before sending, so
                                    // Stock keeps the pre-send visit number.
                                    stock.updateVisite("numeroVisite", numeroVisite);

                                    // Both the update and the insert run with the same values.
                                    // This stores the answers locally whether or not a row for
                                    // this visit already exists, so the sync loop can send them
                                    // later.
                                    baseDonnees.updateAISpace(numeroVisite, donnee);
                                    baseDonnees.insererDonneesAI2(numeroVisite, traitementMedicamteauxAnterieurl, HTA, Diabete, autreAntecedentsMedicauxl, antecedentChirurgicauxl, gynecoObstetricauxl, ddrl, grossesseEnCoursl, ageGestationnellel, modeDeViel, tabacl, alcooll, typeDeVisitel, "finish", autreInformationsl);

                                    Intent intent = new Intent(AntecedantsInformations.this, ExamenCliniqueConstantesPhysique2.class);
                                    startActivity(intent);

                                    charge.setVisibility(View.GONE);
                                }
                            }catch (Exception e){
                                // Same local save and navigation as the non-success branch, used
                                // when the reply cannot be parsed.
                                ContentValues donnee = new ContentValues();
                                donnee.put("traitement_ai", traitementMedicamteauxAnterieurl);
                                donnee.put("hta_ai", HTA);
                                donnee.put("diabete_ai", Diabete);
                                donnee.put("autres_ai", autreAntecedentsMedicauxl);
                                donnee.put("achirurgie_ai", antecedentChirurgicauxl);
                                donnee.put("gyneco_ai", gynecoObstetricauxl);
                                donnee.put("ddr_ai", ddrl);
                                donnee.put("grossesse_ai", grossesseEnCoursl);
                                donnee.put("age_ai", ageGestationnellel);
                                donnee.put("mode_ai", modeDeViel);
                                donnee.put("tabac_ai", tabacl);
                                donnee.put("alcool_ai", alcooll);
                                donnee.put("type_ai", typeDeVisitel);
                                donnee.put("statut_ai", "finish");
                                donnee.put("information_ai", autreInformationsl);

                                stock.updateVisite("numeroVisite", numeroVisite);

                                baseDonnees.updateAISpace(numeroVisite, donnee);
                                baseDonnees.insererDonneesAI2(numeroVisite, traitementMedicamteauxAnterieurl, HTA, Diabete, autreAntecedentsMedicauxl, antecedentChirurgicauxl, gynecoObstetricauxl, ddrl, grossesseEnCoursl, ageGestationnellel, modeDeViel, tabacl, alcooll, typeDeVisitel, "finish", autreInformationsl);

                                Intent intent = new Intent(AntecedantsInformations.this, ExamenCliniqueConstantesPhysique2.class);
                                startActivity(intent);

                                charge.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // A network or HTTP error saves the answers locally and moves on the
                            // same way as an unusable reply. The user is not told that the send
                            // failed.
                            ContentValues donnee = new ContentValues();
                            donnee.put("traitement_ai", traitementMedicamteauxAnterieurl);
                            donnee.put("hta_ai", HTA);
                            donnee.put("diabete_ai", Diabete);
                            donnee.put("autres_ai", autreAntecedentsMedicauxl);
                            donnee.put("achirurgie_ai", antecedentChirurgicauxl);
                            donnee.put("gyneco_ai", gynecoObstetricauxl);
                            donnee.put("ddr_ai", ddrl);
                            donnee.put("grossesse_ai", grossesseEnCoursl);
                            donnee.put("age_ai", ageGestationnellel);
                            donnee.put("mode_ai", modeDeViel);
                            donnee.put("tabac_ai", tabacl);
                            donnee.put("alcool_ai", alcooll);
                            donnee.put("type_ai", typeDeVisitel);
                            donnee.put("statut_ai", "finish");
                            donnee.put("information_ai", autreInformationsl);

                            stock.updateVisite("numeroVisite", numeroVisite);

                            baseDonnees.updateAISpace(numeroVisite, donnee);
                            baseDonnees.insererDonneesAI2(numeroVisite, traitementMedicamteauxAnterieurl, HTA, Diabete, autreAntecedentsMedicauxl, antecedentChirurgicauxl, gynecoObstetricauxl, ddrl, grossesseEnCoursl, ageGestationnellel, modeDeViel, tabacl, alcooll, typeDeVisitel, "finish", autreInformationsl);

                            Intent intent = new Intent(AntecedantsInformations.this, ExamenCliniqueConstantesPhysique2.class);
                            startActivity(intent);

                            charge.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        // The cursor is declared outside the try so that the finally block can close it after a
        // JSON error.
        Cursor dataSync = null;
        try{
            dataSync = baseDonnees.synBaseDonnees();
            JSONArray jsonArray = new JSONArray();
            // A null or empty cursor leaves jsonArray empty, and no sync request is made.
            if (dataSync != null && dataSync.moveToFirst()){
                do{
                    JSONObject row = new JSONObject();
                    for (int i = 0 ; i < dataSync.getColumnCount() ; i++){
                        // Every column is read as a string. A SQL NULL passed to JSONObject.put
                        // removes that key, so a later getString on it throws.
                        row.put(dataSync.getColumnName(i), dataSync.getString(i));
                    }
                    jsonArray.put(row);
                }while (dataSync.moveToNext());
            }

            // Rows are turned into strings and then parsed again before they are checked. Each
            // check works on a fresh JSONObject.
            String[] rowTexts = new String[jsonArray.length()];
            for (int i = 0 ; i < jsonArray.length() ; i++){
                rowTexts[i] = jsonArray.getJSONObject(i).toString();
            }

            for (String rowText : rowTexts){
                JSONObject jsonObject = new JSONObject(rowText);
                // A row without any of these four keys throws a JSONException. That ends the loop,
                // so the rows after it are not sent during this opening.
                String statutai = jsonObject.getString("statut_ai");
                String statuteccp = jsonObject.getString("statut_eccp");
                String statutec = jsonObject.getString("statut_ec");
                String statutctt = jsonObject.getString("statut_ctt");

                // A record is sent only when all four sections (ai, eccp, ec, ctt) have a status
                // other than "0". Both callbacks ignore the result and nothing here marks a row as
                // sent, so qualifying rows are sent again each time this screen opens.
                if (!statutai.equals("0") && !statuteccp.equals("0") && !statutec.equals("0") && !statutctt.equals("0")){
                    controlsApp.syncData(String.valueOf(jsonObject), new ReponseServer() {
                        @Override
                        public void onSuccess(String repons) {}

                        @Override
                        public void onError(VolleyError error) {}
                    });
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            if (dataSync != null){
                dataSync.close();
            }
        }

        // Refreshes "statutligne" in Stock so the blocked check at the top of the next screen
        // opening uses the latest value. Unlike the blocked path, it does not update the provider
        // row in BaseDonnees.
        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String repons) {stock.updateSpace("statutligne", repons);}

            @Override
            public void onError(VolleyError error) {}
        });

    }


    //afficher des messages d'erreur
    private void alerte(String message){
        // Shows a modal titled "Alerte" whose OK button only dismisses it. The form stays as it
        // was, so the user can correct the field and tap Continue again.
        AlertDialog.Builder alerte = new AlertDialog.Builder(AntecedantsInformations.this);
        alerte.setTitle("Alerte").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertedialog = alerte.create();
        alertedialog.show();
    }

    /**
     * Back goes to AccountPage and finishes this activity, and returning true consumes the key.
     * All other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(AntecedantsInformations.this, AccountPage.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
