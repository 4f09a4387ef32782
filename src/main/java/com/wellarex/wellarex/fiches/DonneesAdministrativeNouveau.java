/*
 * Collects a new patient's administrative details for a visit, checks them, sends them to the
 * server through ControlsApp and records them locally. Each spinner listener writes its choice
 * into Stock's visit storage under a key ending in "DA", with "0" meaning nothing chosen, and the
 * continue button reads those keys back alongside the typed fields. A server reply with statut
 * "success" and a non-empty matricule supplies the visit and patient numbers; any other reply, a
 * parse failure or a network error falls back to the random numbers made when the screen opened.
 * Each of these outcomes writes the administrative rows, "0" placeholder rows for the other
 * sections and a patient row into BaseDonnees, then opens a page that shows the dossier number. On
 * opening, the screen also pushes finished local rows to the server and refreshes the stored line
 * status, and a "bloque" status sends the user straight to BloqueProvider.
 */
package com.wellarex.wellarex.fiches;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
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
import com.wellarex.wellarex.second.AfficheNumeroDossier2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity declares no fields, so its state lives in onCreate's local variables, which the
 * listeners capture, and in Stock; a spinner's choice reaches the continue button only through its
 * Stock key.
 */
public class DonneesAdministrativeNouveau extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the form layout; every findViewById call below depends on it.
        setContentView(R.layout.activity_donnees_administrative_nouveau);

        setContentView(R.layout.activity_donnees_administrative_nouveau);

        // The loading overlay starts hidden and is shown only once every check has passed and the
        // request has been sent.
        RelativeLayout charge = findViewById(R.id.chargexx);
        charge.setVisibility(View.GONE);

        // Local visit number of 35 characters drawn at random from this pool; it is used only when
        // the server gives no usable matricule.
        String numeroConsult = numeroConsultation("0EgsYjO2MqAC07STsAaAb9c9BdB0r0CCDzD888fE_22nneo2EF111FmGwGHHIgpIJJ44_4KKLLMjMhNNO66x66qOkPiPQ5_52222555Qyl777RRSSuTTU_U333333VVDvDXXYYZZthAadBu1NGrWoIJ1ikq9zt25Q83O6D6UDFK_xp4neX7I3vlby9R84HLf4EPVZmcw9");
        // Local dossier number: "NDX" followed by 10 random characters from this pool, used as the
        // patient number on the fallback paths.
        String nDx = numeroDossier("AZA9DDD9BB0D0CDFDSCDD8R88E22SZDFF2EF111XZERFFGGHHIICVKLVJJ444KKLLMMNNO66JKDDDF66OPFGFPQ552222FDGFF5FFGG55Q777GFGRRSSTTUU333333DFVVDDXXYYVXCZZ");

        // The database helper, the key-value store and the network helper are made once here, and
        // every listener below uses these same instances.
        BaseDonnees bd = new BaseDonnees(DonneesAdministrativeNouveau.this);

        Stock st = new Stock(DonneesAdministrativeNouveau.this);

        ControlsApp cApp = new ControlsApp(DonneesAdministrativeNouveau.this);

        // The line status kept in the space storage decides whether the form may open at all.
        String statutLigne = st.getFetch("statutligne");

        // When the line is blocked, a status refresh is requested, but the activity moves to
        // BloqueProvider at once without waiting; the reply only updates storage for the next
        // launch.
        if(statutLigne.equals("bloque")) {
            cApp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String response) {
                    // Stores the new status so the next onCreate reads it, then updates the local
                    // provider record with the stored provider, password and this status.
                    st.updateSpace("statutligne", response);

                    bd.updateProvider(st.getFetch("provider"),st.getFetch("password"),response);
                }

                @Override
                public void onError(VolleyError error) {
                }
            });

            Intent p = new Intent(DonneesAdministrativeNouveau.this,BloqueProvider.class);
            startActivity(p);
            finish();
            // finish() does not end onCreate, so this return keeps the form from being built on a
            // screen that is closing.
            return;
        }

        // Provider and current service are read once, when the screen opens; an empty service
        // blocks submission as the first check of the continue button.
        String provider = st.getFetch("provider");
        String serviceEnCours = st.getFetch("serviceProvider");

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE);

        // Two optional blocks stay hidden until the mode-of-entry spinner selects "Autre" or
        // "Référé(e) d'un centre de santé".
        LinearLayout autreModeEntreLayout = findViewById(R.id.autreModeBloc);
        autreModeEntreLayout.setVisibility(View.GONE);
        EditText autreModeEntre = findViewById(R.id.autreModeEntree);

        LinearLayout centreAyantRefereLayout = findViewById(R.id.centreAyantRefereBloc);
        centreAyantRefereLayout.setVisibility(View.GONE);

        EditText age = findViewById(R.id.agee);

        Spinner modEntre = findViewById(R.id.modeEntree);

        // Index 0, "---", is the placeholder; the listener stores "0" for it, which the continue
        // button treats as no choice.
        String[] items1 = new String[] { "---", "Venue de lui-même", "Référé(e) d'un centre de santé", "Référé par un tradi-praticien", "Autre"};

        ArrayAdapter<String> adapterModEntree = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items1);
        adapterModEntree.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        modEntre.setAdapter(adapterModEntree);

        modEntre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // The chosen label is stored as shown, accents included, and the continue button
                // compares against these same labels.
                String txt = parent.getItemAtPosition(position).toString();

                if (!txt.equals("---")) {

                    // Every real choice stores its text; the branches differ only in which
                    // optional block they show, so at most one of the two blocks is visible at a
                    // time.
                    if(txt.equals("Autre")){
                        st.updateVisite("modeEntreeDA",txt);
                        autreModeEntreLayout.setVisibility(View.VISIBLE);
                        centreAyantRefereLayout.setVisibility(View.GONE);

                    } else if(txt.equals("Référé(e) d'un centre de santé")){
                        st.updateVisite("modeEntreeDA",txt);
                        centreAyantRefereLayout.setVisibility(View.VISIBLE);
                        autreModeEntreLayout.setVisibility(View.GONE);

                    }else{
                        st.updateVisite("modeEntreeDA",txt);
                        autreModeEntreLayout.setVisibility(View.GONE);
                        centreAyantRefereLayout.setVisibility(View.GONE);
                    }

                } else {

                    // Back on the placeholder, "0" is stored and both optional blocks are hidden,
                    // so a referral centre or another mode typed earlier is left out when the form
                    // is sent.
                    st.updateVisite("modeEntreeDA","0");
                    autreModeEntreLayout.setVisibility(View.GONE);
                    centreAyantRefereLayout.setVisibility(View.GONE);

                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        Spinner sex = findViewById(R.id.sexe);

        // Sex is stored as the label shown, or "0" for the placeholder.
        String[] items2 = new String[]{"---", "Feminin", "Masculin"};

        ArrayAdapter<String> adapterSexe = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items2);
        adapterSexe.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sex.setAdapter(adapterSexe);

        sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                String txt = parent.getItemAtPosition(position).toString();
                SharedPreferences spaceData = getSharedPreferences("provider_space",Context.MODE_PRIVATE);


                if(txt.equals("---")){

                    st.updateVisite("sexeDA","0");

                }else{

                    st.updateVisite("sexeDA",txt);

                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        Spinner enCourSco = findViewById(R.id.enCoursDeScolarisation);

        // "NA" is a real choice here and passes the check; only "---" maps to "0".
        String[] items3 = new String[]{"---", "Oui", "Non", "NA"};
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items3);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        enCourSco.setAdapter(adapter3);

        enCourSco.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                String txt = parent.getItemAtPosition(position).toString();
                SharedPreferences spaceData = getSharedPreferences("provider_space",Context.MODE_PRIVATE);



                if(txt.equals("---")){

                    st.updateVisite("enCoursDeScolarisationDA","0");

                }else{

                    st.updateVisite("enCoursDeScolarisationDA",txt);

                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // Age band spinner: indexes 1 to 4 are the month bands and 5 to 9 the year bands; the age
        // code below selects bands by these indexes, so reordering items4 changes which band it
        // picks.
        Spinner trancheDage = findViewById(R.id.trancheDage);

        String[] items4 = new String[]{"---", "0-5 mois", "6-11 mois", "12-23 mois", "24-59 mois", "5-9 ans", "10-14 ans", "15-24 ans", "25-49 ans", "50 ans et plus"};
        ArrayAdapter<String> adapter4= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items4);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        trancheDage.setAdapter(adapter4);

        trancheDage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                String txt = parent.getItemAtPosition(position).toString();


                if(txt.equals("---")){

                    // The placeholder stores "0", which the continue button rejects with the
                    // Tranche d'âge message.
                    st.updateVisite("trancheDageDA","0");

                }else{

                    st.updateVisite("trancheDageDA",txt);

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // Unit spinner for the typed age; it stores "mois" or "an" rather than the label, and the
        // continue button's band checks compare against these short values.
        Spinner ageSpinner = findViewById(R.id.age);

        String[] items5 = new String[]{"---", "Mois", "An(s)"};

        ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items5);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ageSpinner.setAdapter(adapter5);

        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                String txt = parent.getItemAtPosition(position).toString();
                SharedPreferences spaceData = getSharedPreferences("provider_space",Context.MODE_PRIVATE);


                // A label outside these three stores nothing, but items5 holds only these three.
                if(txt.equals("---")){
                    st.updateVisite("ageDA","0");

                }else if(txt.equals("Mois")){
                    st.updateVisite("ageDA","mois");

                }else if(txt.equals("An(s)")){
                    st.updateVisite("ageDA","an");
                }

                // After the unit is stored, the age band is worked out again from the typed age,
                // so changing the unit moves the band spinner too; an empty age field becomes -1.
                try {

                    int agex;

                    if (age.getText().toString().equals("")) {
                        agex = -1;

                    } else {
                        // parseInt throws on non-digit text or on a number beyond the int range,
                        // and the empty catch then leaves the band spinner as it was.
                        agex = Integer.parseInt(age.getText().toString());
                    }

                    // Months: -1 (empty field) resets to the placeholder; for example 8 is not
                    // under 6 but is under 12, giving index 2, "6-11 mois"; 60 and above reset to
                    // the placeholder because no month band covers them.
                    if (txt.equals("Mois")) {

                        if (agex == -1) {
                            trancheDage.setSelection(0);

                        } else if (agex < 6) {
                            trancheDage.setSelection(1);

                        } else if (agex < 12) {
                            trancheDage.setSelection(2);

                        } else if (agex < 24) {
                            trancheDage.setSelection(3);

                        } else if (agex <= 59) {
                            trancheDage.setSelection(4);

                        } else {
                            trancheDage.setSelection(0);
                        }

                    } else if (txt.equals("An(s)")) {

                        // Years: anything under 5, including the -1 of an empty field, resets to
                        // the placeholder; for example 30 fails every test up to "< 25" and passes
                        // "< 50", giving index 8, "25-49 ans"; 50 or more gives index 9.
                        if (agex < 5) {

                            trancheDage.setSelection(0);

                        } else if (agex < 10) {

                            trancheDage.setSelection(5);

                        } else if (agex < 15) {

                            trancheDage.setSelection(6);

                        } else if (agex < 25) {

                            trancheDage.setSelection(7);

                        } else if (agex < 50) {

                            trancheDage.setSelection(8);

                        } else if (agex > 49) {

                            trancheDage.setSelection(9);

                        } else {

                            trancheDage.setSelection(0);

                        }

                    }

                }catch(Exception e){

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // The same age-to-band table runs on every keystroke, using the unit currently chosen;
        // this copy and the one in the unit listener must be changed together.
        age.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {

                    int agex;

                    // Clearing the field gives -1, which resets a month band to the placeholder.
                    if (s.toString().equals("")) {
                        agex = -1;

                    } else {
                        agex = Integer.parseInt(s.toString());
                    }

                    // While the unit spinner still shows "---", neither branch matches and the
                    // band is left alone until a unit is chosen.
                    String valueSelected = ageSpinner.getSelectedItem().toString();

                    if (valueSelected.equals("Mois")) {

                        if (agex == -1) {
                            trancheDage.setSelection(0);

                        }else if (agex < 6) {
                            trancheDage.setSelection(1);

                        } else if (agex < 12) {
                            trancheDage.setSelection(2);

                        } else if (agex < 24) {
                            trancheDage.setSelection(3);

                        } else if (agex <= 59) {
                            trancheDage.setSelection(4);

                        } else {
                            trancheDage.setSelection(0);
                        }

                    } else if (valueSelected.equals("An(s)")) {

                        if (agex < 5) {

                            trancheDage.setSelection(0);

                        } else if (agex < 10) {

                            trancheDage.setSelection(5);

                        } else if (agex < 15) {

                            trancheDage.setSelection(6);

                        } else if (agex < 25) {

                            trancheDage.setSelection(7);

                        } else if (agex < 50) {

                            trancheDage.setSelection(8);

                        } else if (agex > 49) {

                            trancheDage.setSelection(9);

                        } else {

                            trancheDage.setSelection(0);

                        }

                    }

                }catch(Exception e){

                    // Any exception in the block, such as non-digit or too-large input, shows this
                    // alert; the text stays in the field, and the continue button later rejects it
                    // with its own digit check.
                    alerte("Le champs ne doit contenir que des chiffres !");

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The block for a marital status to specify starts hidden and appears only when "Autre" is
        // chosen.
        LinearLayout statutConjugalAutre = findViewById(R.id.statutConjugalAutreAPreciser);
        statutConjugalAutre.setVisibility(View.GONE);

        Spinner statutConjSpinner = findViewById(R.id.statutConjugal);

        String[] items6 = new String[]{"---", "Celibataire", "Marié(e)", "Divorcé(e)", "Veuf/Veuve", "Concubinage", "Séparé(e)", "Autre", "NA"};
        ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items6);
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        statutConjSpinner.setAdapter(adapter6);

        statutConjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                String txt = parent.getItemAtPosition(position).toString();

                // The placeholder stores "0" and hides the extra block; "Autre" stores its text
                // and shows it; any other choice stores its text and hides it.
                if (txt.equals("---")) {
                    st.updateVisite("statutConjugalDA","0");
                    statutConjugalAutre.setVisibility(View.GONE);

                } else if (txt.equals("Autre")) {
                    st.updateVisite("statutConjugalDA", txt);
                    statutConjugalAutre.setVisibility(View.VISIBLE);

                } else {

                    st.updateVisite("statutConjugalDA", txt);
                    statutConjugalAutre.setVisibility(View.GONE);

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // The block for another high-risk population starts hidden and appears only for "Autre
        // population hauts risques".
        LinearLayout autresPopulationsAhautRisqueLayout = findViewById(R.id.autrePopulationsAHautRisque);
        autresPopulationsAhautRisqueLayout.setVisibility(View.GONE);

        Spinner populationSpinner = findViewById(R.id.typeDePopulation);

        String[] items7 = new String[]{"---", "Population générale", "TS", "UD", "HSH", "PC", "Autre population hauts risques"};
        ArrayAdapter<String> adapter7 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items7);
        adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        populationSpinner.setAdapter(adapter7);

        populationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                String txt = parent.getItemAtPosition(position).toString();

                // The branches follow the same pattern as marital status: "0" for the placeholder,
                // and the label for any real choice, with the extra block shown only for the last
                // item.
                if (txt.equals("---")) {
                    st.updateVisite("typeDePopulationDA","0");
                    autresPopulationsAhautRisqueLayout.setVisibility(View.GONE);

                } else if (txt.equals("Autre population hauts risques")) {
                    st.updateVisite("typeDePopulationDA", txt);
                    autresPopulationsAhautRisqueLayout.setVisibility(View.VISIBLE);

                } else {

                    st.updateVisite("typeDePopulationDA", txt);
                    autresPopulationsAhautRisqueLayout.setVisibility(View.GONE);

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        Spinner protectionSocialeSpinner = findViewById(R.id.protectionSociale);

        // Social protection is stored as its label, or "0" for the placeholder.
        String[] items8 = new String[]{"---", "Non assuré", "CMU", "Assurance privée(AP)", "CMU + AP", "Indigent"};
        ArrayAdapter<String> adapter8 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items8);
        adapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        protectionSocialeSpinner.setAdapter(adapter8);

        protectionSocialeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                String txt = parent.getItemAtPosition(position).toString();


                if(txt.equals("---")){

                    st.updateVisite("protectionSocialeDA","0");

                }else{

                    st.updateVisite("protectionSocialeDA",txt);

                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // These text fields are read only when the button is pressed; nationality, ID number,
        // profession and second phone have no emptiness check, so they may be sent empty.
        EditText centreAyantReffere = findViewById(R.id.centreAyantRefere);

        EditText nomsEtPrenoms = findViewById(R.id.nomsEtPrenoms);

        EditText nationalite = findViewById(R.id.nationalite);

        EditText piece = findViewById(R.id.numeroPieceDitentite);

        EditText profession = findViewById(R.id.profession);

        EditText statutConjugalAutrePreciser = findViewById(R.id.statutConjugalAutreAPreciserx);

        EditText residenceHabituelle = findViewById(R.id.residenceHabituelle);

        EditText residenceActuelle = findViewById(R.id.residenceActuelle);

        EditText telephone1 = findViewById(R.id.telephone1);

        EditText telephone2 = findViewById(R.id.telephone2);

        EditText autresPopulationsAhautRisque = findViewById(R.id.autrePopulationsAHautRisquex);

        // The continue button runs every check and, if all pass, performs the submission.
        RelativeLayout btnContinue = findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Spinner answers come from visit storage, which the listeners fill; typed answers
                // come straight from the fields, and one that its spinner's choice hides is sent
                // empty.
                String modeEntre = st.fetchVisite("modeEntreeDA");
                String centreAyantRefere = modeEntre.equals("Référé(e) d'un centre de santé") ? centreAyantReffere.getText().toString() : "";
                String autreModeEntree = modeEntre.equals("Autre") ? autreModeEntre.getText().toString() : "";
                String nomsPrenoms = nomsEtPrenoms.getText().toString();
                String sexe = st.fetchVisite("sexeDA");
                String agex = age.getText().toString();
                // uniteAge holds the unit "mois" or "an", while agex holds the typed number.
                String uniteAge = st.fetchVisite("ageDA");
                String enCoursScolarisation = st.fetchVisite("enCoursDeScolarisationDA");
                String trancheDagex = st.fetchVisite("trancheDageDA");
                String nationalitex = nationalite.getText().toString();
                String numeroPieceIdentite = piece.getText().toString();
                String professionx = profession.getText().toString();
                String statutConjugal = st.fetchVisite("statutConjugalDA");
                String statutConjugalAutre = statutConjugal.equals("Autre") ? statutConjugalAutrePreciser.getText().toString() : "";
                String residenceHabitu = residenceHabituelle.getText().toString();
                String residenceActu = residenceActuelle.getText().toString();
                String tel1 = telephone1.getText().toString();
                String tel2 = telephone2.getText().toString();
                String typePopulation = st.fetchVisite("typeDePopulationDA");
                String autrePopHautRisqueX = typePopulation.equals("Autre population hauts risques") ? autresPopulationsAhautRisque.getText().toString() : "";
                String protectionSociale = st.fetchVisite("protectionSocialeDA");

                // The checks run in order and only the first one that fails is shown; the band
                // checks further down call parseInt on agex only after the empty and digit-only
                // checks before them have passed.
                if(serviceEnCours.equals("")){

                    alerte("Veuillez sélectionner un service avant de pouvoir éffectuer une visite");

                }else if(modeEntre.equals("0")){

                    alerte("Veuillez sélectionner un élément pour le champs Mode d'Entrée");

                }else if((modeEntre.equals("Autre")) && (autreModeEntree.equals(""))){

                    alerte("Après avoir sélectionner l'élément Autre dans le champs Mode d'Entrée vous devez obligatoirement remplir le champs Autre mode d'dntrée.");


                }else if((modeEntre.equals("Référé(e) d'un centre de santé")) && (centreAyantRefere.equals(""))){

                    alerte("Après avoir sélectionner l'élément Référé(e) d'un centre de santé dans le champs Mode d'Entrée vous devez obligatoirement remplir le champs Centre ayant refere.");

                } else if (nomsPrenoms.equals("")) {

                    alerte("Vous devez obligatoirement remplir le champs Noms et prénoms !");

                } else if (sexe.equals("0")) {

                    alerte("Veuillez sélectionner un élément pour le champs Sexe");

                } else if (agex.equals("")) {

                    alerte("Vous devez obligatoirement remplir le champs Age !");

                } else if (!agex.matches("[0-9]+")) {

                    alerte("Le champs Age doit contenir que des chiffres");

                } else if (uniteAge.equals("0")) {

                    alerte("Après avoir remplir le champs Age, Veuillez sélectionner un terme générique pour ce champs");

                } else if (enCoursScolarisation.equals("0")) {

                    alerte("Veuillez sélectionner un élément pour le champs En cours de scolarisation");

                } else if (trancheDagex.equals("0")) {

                    alerte("Veuillez sélectionner un élément pour le champs Tranche d'âge");

                } else if (statutConjugal.equals("0")) {

                    alerte("Veuillez sélectionner un élément pour le champs Statut conjugal");

                } else if((uniteAge.equals("mois")) && (trancheDagex.equals("0-5 mois")) && (Integer.parseInt(agex)>5)){

                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");

                } else if((uniteAge.equals("mois")) && (trancheDagex.equals("6-11 mois")) && ((Integer.parseInt(agex)>11) || (Integer.parseInt(agex)<=5))){

                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");

                } else if((uniteAge.equals("mois")) && (trancheDagex.equals("12-23 mois")) && ((Integer.parseInt(agex)>23) || (Integer.parseInt(agex)<=11))){

                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");

                } else if((uniteAge.equals("mois")) && (trancheDagex.equals("24-59 mois")) && ((Integer.parseInt(agex)>59) || (Integer.parseInt(agex)<=23))){

                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");

                } else if((uniteAge.equals("an")) && (trancheDagex.equals("5-9 ans")) && ((Integer.parseInt(agex)>9) || (Integer.parseInt(agex)<=4))){

                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");

                } else if((uniteAge.equals("an")) && (trancheDagex.equals("10-14 ans")) && ((Integer.parseInt(agex)>14) || (Integer.parseInt(agex)<=9))){

                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");

                } else if((uniteAge.equals("an")) && (trancheDagex.equals("15-24 ans")) && ((Integer.parseInt(agex)>24) || (Integer.parseInt(agex)<=14))){

                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");

                } else if((uniteAge.equals("an")) && (trancheDagex.equals("25-49 ans")) && ((Integer.parseInt(agex)>49) || (Integer.parseInt(agex)<=24))){

                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");

                } else if((uniteAge.equals("an")) && (trancheDagex.equals("50 ans et plus")) && (Integer.parseInt(agex) <= 49)){

                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");

                } else if((uniteAge.equals("an")) && (trancheDagex.contains("mois"))){

                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");

                } else if((uniteAge.equals("mois")) && (trancheDagex.contains("ans"))){

                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");

                } else if ((statutConjugal.equals("Autre")) && (statutConjugalAutre.equals(""))) {

                    alerte("Après avoir sélectionner l'élément Autre dans le champs Statut conjugal vous devez obligatoirement remplir le champs Statut conjugal(Autre) à préciser.");

                } else if (residenceHabitu.equals("")) {

                    alerte("Vous devez obligatoirement remplir le champs Résidence habituelle !");

                } else if (residenceActu.equals("")) {

                    alerte("Vous devez obligatoirement remplir le champs Résidence actuelle !");

                } else if (tel1.equals("")) {

                    alerte("Vous devez obligatoirement remplir le champs Telephone1 !");

                } else if (!(validNumber(tel1))) {

                    alerte("Numéro de téléphone1 incorrect");

                } else if (!tel2.equals("") && !(validNumber(tel2))) {

                    alerte("Numéro de téléphone2 incorrect");

                } else if (typePopulation.equals("0")) {

                    alerte("Veuillez sélectionner un élément pour le champs Type de population");

                } else if ((typePopulation.equals("Autre population hauts risques")) && (autrePopHautRisqueX.equals(""))) {

                    alerte("Après avoir sélectionner l'élément Autre population hauts risques dans le champs Type de population vous devez obligatoirement remplir le champs Autres populations à haut risque.");

                } else if (protectionSociale.equals("0")) {

                    alerte("Veuillez sélectionner un élément pour le champs Protection sociale");

                } else {

                    // The overlay stays visible until one of the callbacks opens the next page and
                    // finishes this one.
                    charge.setVisibility(View.VISIBLE);

                    // finalSexe holds the same value as sexe and is the copy the callbacks use for
                    // the local inserts.
                    String finalSexe = sexe;
                    // Sends every field plus provider and service; the reply arrives later through
                    // ReponseServer, and each outcome below writes the same local rows and then
                    // opens a number page.
                    cApp.sendDonneesAdministrative(modeEntre, centreAyantRefere, autreModeEntree, nomsPrenoms, sexe, agex, uniteAge, enCoursScolarisation, trancheDagex, nationalitex, numeroPieceIdentite, professionx, statutConjugal, statutConjugalAutre, residenceHabitu, residenceActu, tel1, tel2 ,typePopulation, autrePopHautRisqueX, protectionSociale, provider, serviceEnCours, new ReponseServer() {
                        @Override
                        public void onSuccess(String response) {

                            try {

                                Gson gson = new Gson();
                                // A reply that is not valid JSON, or lacks any of the four keys,
                                // throws here; the catch below then takes the local-number path.
                                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);

                                String statut = jsonObject.get("statut").getAsString();
                                String matricule = jsonObject.get("matricule").getAsString();
                                String numero = jsonObject.get("patient").getAsString();
                                String categorie = jsonObject.get("categorie").getAsString();

                                // The server's numbers are used only for statut "success" with a
                                // non-empty matricule: the matricule becomes the visit number and
                                // "patient" the patient number.
                                if (statut.equals("success") && !(matricule.equals(""))) {

                                    // Visit number, patient number and category are kept in visit
                                    // storage for the pages that follow.
                                    st.updateVisite("numeroVisite", matricule);
                                    st.updateVisite("numeroPatient", numero);
                                    st.updateVisite("categoriePatient",categorie);

                                    // LocalDate.toString gives an ISO-8601 date; heureSaisie holds
                                    // a full ISO-8601 date-time, not just a time of day.
                                    String dateSaisie = LocalDate.now().toString();

                                    String heureSaisie = LocalDateTime.now().toString();
                                    // The same argument list goes to insererDonneesDA and
                                    // insererDonneesDA2, with status "finish"; the two empty
                                    // strings sit in the same place in both calls.
                                    bd.insererDonneesDA(matricule, nomsPrenoms, finalSexe, numero, agex, trancheDagex, uniteAge, nationalitex, numeroPieceIdentite, professionx, statutConjugal, "", "", residenceHabitu, residenceActu, tel1, tel2, modeEntre, centreAyantRefere, autreModeEntree, enCoursScolarisation, typePopulation, autrePopHautRisqueX, protectionSociale, st.getFetch("serviceProvider"), st.getFetch("provider"), dateSaisie, heureSaisie, "finish",statutConjugalAutre);
                                    bd.insererDonneesDA2(matricule, nomsPrenoms, finalSexe, numero, agex, trancheDagex, uniteAge, nationalitex, numeroPieceIdentite, professionx, statutConjugal, "", "", residenceHabitu, residenceActu, tel1, tel2, modeEntre, centreAyantRefere, autreModeEntree, enCoursScolarisation, typePopulation, autrePopHautRisqueX, protectionSociale, st.getFetch("serviceProvider"), st.getFetch("provider"), dateSaisie, heureSaisie, "finish",statutConjugalAutre);
                                    // One row per other section is created under the same visit
                                    // number, with every value "0"; the sync loop in onCreate
                                    // skips any row whose statut_ai, statut_eccp, statut_ec or
                                    // statut_ctt column holds "0".
                                    bd.insererDonneesAI(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                    bd.insererDonneesCR(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                    bd.insererDonneesCRO(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                    bd.insererDonneesCTT(matricule, "0", "0", "0", "0", "0", "0", "0");
                                    bd.insererDonneesEC(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                    bd.insererDonneesECCP(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                    // The patient row is keyed by the server's patient number on
                                    // this path and by nDx on the fallback paths.
                                    bd.insererDonneesPatient(nomsPrenoms,finalSexe,nationalitex,numero,numeroPieceIdentite,tel1,tel2);

                                    // The server path opens AfficheNumeroDossier, while all three
                                    // fallback paths open AfficheNumeroDossier2.
                                    Intent i = new Intent(DonneesAdministrativeNouveau.this, AfficheNumeroDossier.class);
                                    startActivity(i);
                                    finish();

                                } else {

                                    // Reached when the reply parsed but was not accepted; the
                                    // numbers made when the screen opened take the place of the
                                    // server's.
                                    String dateSaisie = LocalDate.now().toString();

                                    String heureSaisie = LocalDateTime.now().toString();

                                    // numeroConsult and nDx were generated once in onCreate, so
                                    // each fallback row of this screen uses the same pair.
                                    bd.insererDonneesDA(numeroConsult, nomsPrenoms, finalSexe, nDx, agex, trancheDagex, uniteAge, nationalitex, numeroPieceIdentite, professionx, statutConjugal, "", "", residenceHabitu, residenceActu, tel1, tel2, modeEntre, centreAyantRefere, autreModeEntree, enCoursScolarisation, typePopulation, autrePopHautRisqueX, protectionSociale, st.getFetch("serviceProvider"), st.getFetch("provider"), dateSaisie, heureSaisie, "finish",statutConjugalAutre);
                                    bd.insererDonneesDA2(numeroConsult, nomsPrenoms, finalSexe, nDx, agex, trancheDagex, uniteAge, nationalitex, numeroPieceIdentite, professionx, statutConjugal, "", "", residenceHabitu, residenceActu, tel1, tel2, modeEntre, centreAyantRefere, autreModeEntree, enCoursScolarisation, typePopulation, autrePopHautRisqueX, protectionSociale, st.getFetch("serviceProvider"), st.getFetch("provider"), dateSaisie, heureSaisie, "finish",statutConjugalAutre);
                                    bd.insererDonneesAI(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                    bd.insererDonneesCR(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                    bd.insererDonneesCRO(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                    bd.insererDonneesCTT(numeroConsult, "0", "0", "0", "0", "0", "0", "0");
                                    bd.insererDonneesEC(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                    bd.insererDonneesECCP(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                    bd.insererDonneesPatient(nomsPrenoms,finalSexe,nationalitex,nDx,numeroPieceIdentite,tel1,tel2);

                                    // Category "new" marks a patient numbered locally, as opposed
                                    // to the category the server returns on the accepted path.
                                    st.updateVisite("numeroVisite", numeroConsult);

                                    st.updateVisite("numeroPatient", nDx);

                                    st.updateVisite("categoriePatient","new");

                                    Intent i = new Intent(DonneesAdministrativeNouveau.this, AfficheNumeroDossier2.class);
                                    startActivity(i);
                                    finish();

                                }

                            }catch(Exception e){

                                // Reached when the reply could not be read; this fallback repeats
                                // the not-accepted branch step for step.
                                String dateSaisie = LocalDate.now().toString();

                                String heureSaisie = LocalDateTime.now().toString();

                                bd.insererDonneesDA(numeroConsult, nomsPrenoms, finalSexe, nDx, agex, trancheDagex, uniteAge, nationalitex, numeroPieceIdentite, professionx, statutConjugal, "", "", residenceHabitu, residenceActu, tel1, tel2, modeEntre, centreAyantRefere, autreModeEntree, enCoursScolarisation, typePopulation, autrePopHautRisqueX, protectionSociale, st.getFetch("serviceProvider"), st.getFetch("provider"), dateSaisie, heureSaisie, "finish",statutConjugalAutre);
                                bd.insererDonneesDA2(numeroConsult, nomsPrenoms, finalSexe, nDx, agex, trancheDagex, uniteAge, nationalitex, numeroPieceIdentite, professionx, statutConjugal, "", "", residenceHabitu, residenceActu, tel1, tel2, modeEntre, centreAyantRefere, autreModeEntree, enCoursScolarisation, typePopulation, autrePopHautRisqueX, protectionSociale, st.getFetch("serviceProvider"), st.getFetch("provider"), dateSaisie, heureSaisie, "finish",statutConjugalAutre);
                                bd.insererDonneesAI(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                bd.insererDonneesCR(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                bd.insererDonneesCRO(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                bd.insererDonneesCTT(numeroConsult, "0", "0", "0", "0", "0", "0", "0");
                                bd.insererDonneesEC(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                bd.insererDonneesECCP(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                bd.insererDonneesPatient(nomsPrenoms,finalSexe,nationalitex,nDx,numeroPieceIdentite,tel1,tel2);

                                st.updateVisite("numeroVisite", numeroConsult);

                                st.updateVisite("numeroPatient", nDx);
                                st.updateVisite("categoriePatient","new");

                                Intent i = new Intent(DonneesAdministrativeNouveau.this, AfficheNumeroDossier2.class);
                                startActivity(i);
                                finish();

                            }


                        }

                        @Override
                        public void onError(VolleyError error) {

                            // A network failure takes the same fallback, so the visit is recorded
                            // locally with the random numbers even when the server was never
                            // reached.
                            String dateSaisie = LocalDate.now().toString();
                            String heureSaisie = LocalDateTime.now().toString();

                            bd.insererDonneesDA(numeroConsult, nomsPrenoms, finalSexe, nDx, agex, trancheDagex, uniteAge, nationalitex, numeroPieceIdentite, professionx, statutConjugal, "", "", residenceHabitu, residenceActu, tel1, tel2, modeEntre, centreAyantRefere, autreModeEntree, enCoursScolarisation, typePopulation, autrePopHautRisqueX, protectionSociale, st.getFetch("serviceProvider"), st.getFetch("provider"), dateSaisie, heureSaisie, "finish",statutConjugalAutre);
                            bd.insererDonneesDA2(numeroConsult, nomsPrenoms, finalSexe, nDx, agex, trancheDagex, uniteAge, nationalitex, numeroPieceIdentite, professionx, statutConjugal, "", "", residenceHabitu, residenceActu, tel1, tel2, modeEntre, centreAyantRefere, autreModeEntree, enCoursScolarisation, typePopulation, autrePopHautRisqueX, protectionSociale, st.getFetch("serviceProvider"), st.getFetch("provider"), dateSaisie, heureSaisie, "finish",statutConjugalAutre);
                            bd.insererDonneesAI(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                            bd.insererDonneesCR(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                            bd.insererDonneesCRO(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                            bd.insererDonneesCTT(numeroConsult, "0", "0", "0", "0", "0", "0", "0");
                            bd.insererDonneesEC(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                            bd.insererDonneesECCP(numeroConsult, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                            bd.insererDonneesPatient(nomsPrenoms,finalSexe,nationalitex,nDx,numeroPieceIdentite,tel1,tel2);

                            st.updateVisite("numeroVisite", numeroConsult);

                            st.updateVisite("numeroPatient", nDx);
                            st.updateVisite("categoriePatient","new");

                            Intent i = new Intent(DonneesAdministrativeNouveau.this, AfficheNumeroDossier2.class);
                            startActivity(i);
                            finish();

                        }
                    });

                }


            }
        });

        // Sync pass, run on every opening: each row from synBaseDonnees becomes a JSON object of
        // column name to string value, and only rows with all four statut columns other than "0"
        // are sent.
        Cursor res = null;

        try {

            res = bd.synBaseDonnees();

            JSONArray jsonArray = new JSONArray();

            // moveToFirst returns false on an empty cursor, so nothing is collected and nothing is
            // sent.
            if ((res != null) && (res.moveToFirst())) {

                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < res.getColumnCount(); i++) {
                        // Every column is sent as text; an SQL NULL gives a null string, and
                        // JSONObject.put with a null value leaves that key out of the object.
                        jsonObject.put(res.getColumnName(i), res.getString(i));
                    }
                    jsonArray.put(jsonObject);
                } while (res.moveToNext());

            }

            // Each object is turned into a string here and parsed again in the loop below.
            String[] jsonData = new String[jsonArray.length()];

            for (int p = 0; p < jsonArray.length(); p++) {

                jsonData[p] = jsonArray.getJSONObject(p).toString();

            }

            for (String json : jsonData) {

                JSONObject jsonObject = new JSONObject(json);

                // getString throws JSONException when a statut key is absent, and the catch below
                // then ends the loop for the rows that remain.
                String statutAi = jsonObject.getString("statut_ai");
                String statutEccp = jsonObject.getString("statut_eccp");
                String statutEc = jsonObject.getString("statut_ec");
                String statutCtt = jsonObject.getString("statut_ctt");

                // Only rows whose sections are all filled are synchronised
                if((statutAi.equals("0"))||(statutEccp.equals("0"))||(statutEc.equals("0"))||(statutCtt.equals("0"))){

                }else{
                    // Each send is fire-and-forget: both callbacks are empty and nothing on the
                    // row is marked as sent here.
                    cApp.syncData(String.valueOf(jsonObject), new ReponseServer() {
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
                }

            }

        } catch (JSONException e) {

            e.printStackTrace();

        } finally {

            // The cursor is closed in finally, so it is released even when JSON handling throws
            // part way through.
            if(res!=null) {

                res.close();

            }

        }

        // A background status refresh; the new value is read only by the blocked-line check the
        // next time this screen opens.
        cApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String response) {
                st.updateSpace("statutligne", response);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });


    }

    /**
     * Shows a modal dialog titled "Alerte" whose OK button just dismisses it; it returns at once,
     * so callers stop further work only by their own branching.
     */
    private void alerte(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alerte")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Valid means exactly 10 characters beginning with "01", "05" or "07": "0712345678" passes,
     * "0612345678" fails on its prefix and "07123" fails on length; the other eight characters are
     * not checked.
     */
    private boolean validNumber(String number){

        boolean x = false;

        if(number.length()==10){
            String prefixe = number.substring(0,2);
            boolean prefixe07ou01 = prefixe.equals("07") | prefixe.equals("01");
            boolean prefixeValide = prefixe.equals("05") | prefixe07ou01;

            if(prefixeValide){
                x = true;
            }


        }

        return x;
    }

    /**
     * Makes 35 independent draws with replacement, each picking a position in chars uniformly, so
     * a character that appears several times in the pool comes up more often; an empty pool makes
     * nextInt(0) throw IllegalArgumentException.
     */
    public static String numeroConsultation(String chars) {

        Random random = new Random();
        StringBuilder nd= new StringBuilder();

        for(int z=0;z<35;z++){

            char randomCaractere = chars.charAt(random.nextInt(chars.length()));

            nd.append(randomCaractere);
        }

        return nd.toString();

    }

    /**
     * Same drawing as numeroConsultation, with 10 draws, and the result is prefixed with "NDX", so
     * every dossier number is 13 characters long.
     */
    public static String numeroDossier(String chars) {

        Random random = new Random();
        StringBuilder nd= new StringBuilder();

        for(int z=0;z<10;z++){

            char randomCaractere = chars.charAt(random.nextInt(chars.length()));

            nd.append(randomCaractere);
        }

        String nDossier = "NDX"+nd;

        return nDossier;

    }

    // The back key returns to the account page
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens AccountPage and finishes this screen; returning true consumes the key so the
        // default back handling does not also run, while every other key goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            Intent p = new Intent(DonneesAdministrativeNouveau.this,AccountPage.class);
            startActivity(p);
            finish();

            return true;

        }

        return super.onKeyDown(keyCode, event);
    }
}
