/*
 * Collects the administrative part of a patient visit, checks it and hands over to the next form.
 * onCreate first sends the user to BloqueProvider when the stored line status is "bloque".
 * Otherwise it prefills fields from the visit store and wires each spinner to write its choice
 * into that store and show or hide its free-text block. The age field and unit spinner drive the
 * age-bracket spinner, and the continue button runs a fixed chain of checks, sends the record
 * through ControlsApp, writes it locally and opens AntecedantsInformations in each response path.
 * Each opening also uploads eligible local rows and refreshes the stored line status.
 */
package com.wellarex.wellarex.fiches;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields. Every view, helper and generated number is a local of onCreate, captured by
 * the anonymous listeners and server callbacks. All of them therefore see the values fixed when
 * the screen was created, and nothing survives a recreation of the activity except what was
 * written to Stock or BaseDonnees.
 */
public class DonneesAdministrative extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donnees_administrative);

        // Loading overlay. It starts hidden and is shown just before each send. No code path hides
        // it again, because every response callback ends by finishing the activity.
        RelativeLayout charge = findViewById(R.id.chargexx);
        charge.setVisibility(View.GONE);
        // A 35-character random visit key drawn from the fixed alphabet passed here, made once per
        // opening, so reopening the screen yields a different one. It is used only when the server
        // returns no usable matricule: the fallback paths key every local row with it and store it
        // under numeroVisite for the following screens.
        String numeroVisite = numeroConsultation("0EgsYjO2MqAC07STsAaAb9c9BdB0r0CCDzD888fE_22nneo2EF111FmGwGHHIgpIJJ44_4KKLLMjMhNNO66x66qOkPiPQ5_52222555Qyl777RRSSuTTU_U333333VVDvDXXYYZZthAadBu1NGrWoIJ1ikq9zt25Q83O6D6UDFK_xp4neX7I3vlby9R84HLf4EPVZmcw9");
        String numeroDossier = numeroDossier("AZA9DDD9BB0D0CDFDSCDD8R88E22SZDFF2EF111XZERFFGGHHIICVKLVJJ444KKLLMMNNO66JKDDDF66OPFGFPQ552222FDGFF5FFGG55Q777GFGRRSSTTUU333333DFVVDDXXYYVXCZZ");

        // These three helpers are made once and shared by every listener and callback below. Stock
        // has two spaces. getFetch and updateSpace hold provider-wide values such as statutligne,
        // provider, password and serviceProvider, while fetchVisite and updateVisite hold the
        // values of the visit being entered.
        BaseDonnees newUtilisateursDatabase = new BaseDonnees(this);
        final Stock stock = new Stock(this);
        ControlsApp controlApp = new ControlsApp(this);

        // Gate for a blocked provider line. The status is refreshed from the server in the
        // background, but the redirect below does not wait for that reply. An opening that finds
        // "bloque" in the store therefore always redirects, and a status lifted on the server only
        // takes effect at a later opening, once the reply has been stored.
        if (stock.getFetch("statutligne").equals("bloque")) {
            controlApp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {

                    // The server reply is stored as is, both in the provider store and in the
                    // provider's database row, together with the stored provider name and
                    // password, so the next gate check reads it. This callback may run after
                    // finish(); it touches only the store and the database, never views. On error
                    // nothing is updated and the stored status stays "bloque".
                    stock.updateSpace("statutligne", reponse);
                    newUtilisateursDatabase.updateProvider(stock.getFetch("provider"), stock.getFetch("password"), reponse);
                }

                @Override
                public void onError(VolleyError erreur) {

                }
            });
            Intent cc = new Intent(this, BloqueProvider.class);
            startActivity(cc);
            finish();
            // Without this return the rest of onCreate would still wire views, start the
            // background upload and issue a second status fetch on an activity that is already
            // finishing.
            return;
        }

        // Read once at creation. The submit listener captures service and refuses to send while it
        // is "0". provid and service are both sent to the server with the record, while the local
        // writes re-read the provider and service values from the store at write time.
        String provid = stock.getFetch("provider");
        String service = stock.getFetch("serviceProvider");
        // Values left in the visit store by the previous screen prefill the dossier number, sex
        // and name fields below. The user may overwrite them, and the submit reads the fields, not
        // these strings.
        String ancienPatientId = stock.fetchVisite("ancienPatientId");
        String sexe = stock.fetchVisite("sexxxEPatient");

        String nom = stock.fetchVisite("anciennomsPatientxd");

        // Blue status bar. Clearing all system UI flags also drops the light-status-bar
        // flag, so the status bar icons are drawn light on the blue.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // Free-text block for another mode of entry. It starts hidden and is shown only while
        // "Autre" is the selected mode.
        LinearLayout autreModeBloc = findViewById(R.id.autreModeBloc);
        autreModeBloc.setVisibility(View.GONE);
        final EditText autreModeEntree = findViewById(R.id.autreModeEntree);

        // Free-text block for the referring centre. It starts hidden and is shown only while the
        // health-centre referral entry is selected.
        final LinearLayout centreAyantRefereBloc = findViewById(R.id.centreAyantRefereBloc);
        centreAyantRefereBloc.setVisibility(View.GONE);
        final Spinner modeEntree = findViewById(R.id.modeEntree);
        // These labels are stored verbatim in modeEntreeDA and later compared by exact text.
        // "Autre" and the health-centre referral label are matched in the listener below and again
        // in the submit listener, both to require and to send their free text, so changing a label
        // here means changing each of those comparisons too. Index 0, "---", stands for no choice.
        String[] data = {"---", "Venue de lui-même", "Référé(e) d'un centre de santé", "Référé par un tradi-praticien", "Autre"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeEntree.setAdapter(adapter);
        // Android delivers an initial selection callback for position 0 once the spinner is laid
        // out. Each opening therefore writes "0" to modeEntreeDA and overwrites any value left
        // from an earlier visit. The same holds for every spinner listener set up in this method.
        modeEntree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();

                // At most one of the two free-text blocks is visible. "Autre" opens the other-mode
                // field, the referral label opens the referring-centre field, and every other
                // entry hides both. Hiding a block leaves its text in place, but the submit
                // sends it only while its entry is chosen.
                if (selectedItem.equals("---")) {
                    // "0" is the shared no-choice marker. The submit listener compares each
                    // spinner-backed key with "0" to demand a selection, so any spinner whose
                    // first entry is renamed must keep mapping it to "0".
                    stock.updateVisite("modeEntreeDA", "0");
                    autreModeBloc.setVisibility(View.GONE);
                    centreAyantRefereBloc.setVisibility(View.GONE);

                } else {
                    if (selectedItem.equals("Autre")) {
                        stock.updateVisite("modeEntreeDA", selectedItem);
                        autreModeBloc.setVisibility(View.VISIBLE);
                        centreAyantRefereBloc.setVisibility(View.GONE);
                    } else {
                        // The concatenation yields exactly the array's referral label. A
                        // difference in spacing or accents would send this choice to the last
                        // branch, which stores it but hides the centre field.
                        if (selectedItem.equals("Référé(e)" + " " + "d'un centre de santé")) {
                            stock.updateVisite("modeEntreeDA", selectedItem);
                            centreAyantRefereBloc.setVisibility(View.VISIBLE);
                            autreModeBloc.setVisibility(View.GONE);
                        } else {
                            stock.updateVisite("modeEntreeDA", selectedItem);
                            autreModeBloc.setVisibility(View.GONE);
                            centreAyantRefereBloc.setVisibility(View.GONE);
                        }
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final Spinner enCoursDeScolarisation = findViewById(R.id.enCoursDeScolarisation);
        // School-status choices. Only "---" maps to the "0" marker; "Oui", "Non" and "NA" are
        // stored as shown and each satisfies the submit check.
        String[] data2 = {"---", "Oui", "Non", "NA"};
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        enCoursDeScolarisation.setAdapter(adapter2);
        enCoursDeScolarisation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();


                getSharedPreferences("provider_space", MODE_PRIVATE);

                if (selectedItem.equals("---")) {
                    stock.updateVisite("enCoursDeScolarisationDA", "0");

                } else {
                    stock.updateVisite("enCoursDeScolarisationDA", selectedItem);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Block holding the free-text field for another marital status. It starts hidden and is
        // shown only while "Autre" is selected.
        final LinearLayout statutConjugalAutreAPreciser = findViewById(R.id.statutConjugalAutreAPreciser);
        statutConjugalAutreAPreciser.setVisibility(View.GONE);
        final Spinner statutConjugal = findViewById(R.id.statutConjugal);
        // Labels are stored verbatim in statutConjugalDA. "Autre" is matched here and in the
        // submit listener, where it makes the precision text mandatory and is the only case in
        // which that text is sent rather than an empty string.
        String[] data20 = {"---", "Celibataire", "Marié(e)", "Divorcé(e)", "Veuf/Veuve", "Concubinage", "Séparé(e)", "Autre", "NA"};
        ArrayAdapter<String> adapt0 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data20);
        adapt0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statutConjugal.setAdapter(adapt0);
        statutConjugal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();

                if (selectedItem.equals("---")) {
                    stock.updateVisite("statutConjugalDA", "0");
                    statutConjugalAutreAPreciser.setVisibility(View.GONE);
                } else {
                    if (selectedItem.equals("Autre")) {
                        stock.updateVisite("statutConjugalDA", selectedItem);
                        statutConjugalAutreAPreciser.setVisibility(View.VISIBLE);
                    } else {
                        stock.updateVisite("statutConjugalDA", selectedItem);
                        statutConjugalAutreAPreciser.setVisibility(View.GONE);
                    }

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final LinearLayout autrePopulationsAHautRisque = findViewById(R.id.autrePopulationsAHautRisque);
        autrePopulationsAHautRisque.setVisibility(View.GONE);
        final Spinner typeDePopulation = findViewById(R.id.typeDePopulation);
        // Population labels, stored verbatim in typeDePopulationDA. The last label is compared by
        // exact text here and again in the submit listener, where it both requires the precision
        // text and decides whether that text is sent, so all these comparisons must change
        // together.
        String[] data21= {"---", "Population générale","TS", "UD", "HSH", "PC","Autre population hauts risques"};
        ArrayAdapter<String> adapt2= new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item,data21);
        adapt2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeDePopulation.setAdapter(adapt2);
        typeDePopulation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                String selectedItem = parent.getItemAtPosition(position).toString();

                if(selectedItem.equals("---")){
                    stock.updateVisite("typeDePopulationDA", "0");
                    autrePopulationsAHautRisque.setVisibility(View.GONE);
                } else{
                    if(selectedItem.equals("Autre population hauts risques")){
                        stock.updateVisite("typeDePopulationDA", selectedItem);
                        autrePopulationsAHautRisque.setVisibility(View.VISIBLE);
                    } else{
                        stock.updateVisite("typeDePopulationDA", selectedItem);
                        autrePopulationsAHautRisque.setVisibility(View.GONE);
                    }

                }
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        final Spinner protectionSociale = findViewById(R.id.protectionSociale);
        // Social-protection choices. The submit only checks that a choice other than "---" was
        // made; the label itself is sent as is.
        String[] data24= {"---", "Non assuré", "CMU", "Assurance privée(AP)", "CMU + AP", "Indigent"};
        ArrayAdapter<String> adapt4= new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item,data24);
        adapt4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        protectionSociale.setAdapter(adapt4);
        protectionSociale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                String selectedItem = parent.getItemAtPosition(position).toString();


                if(selectedItem.equals("---")){
                    stock.updateVisite("protectionSocialeDA", "0");
                } else{
                    stock.updateVisite("protectionSocialeDA", selectedItem);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The dossier number kept or typed here is the first field checked on submit after the
        // service. It is sent to the server and, on every fallback path, becomes the local patient
        // number and the numeroPatient stored for later screens.
        final EditText numeroDossierDuPatient = findViewById(R.id.numeroDossierDuPatient);
        numeroDossierDuPatient.setText(ancienPatientId);

        // Precision fields for marital status and population. The submit reads them only while
        // their spinner shows "Autre" or the high-risk label; otherwise their text, even if still
        // present, is replaced by an empty string.
        final EditText statutConjugalAutreAPreciserx = findViewById(R.id.statutConjugalAutreAPreciserx);

        final EditText autrePopulationsAHautRisquex = findViewById(R.id.autrePopulationsAHautRisquex);

        final EditText centreAyantRefere = findViewById(R.id.centreAyantRefere);
        final EditText nomsEtPrenoms = findViewById(R.id.nomsEtPrenoms);

        // Name and sex come from the visit store. Sex is a free-text field here, and the submit
        // only requires it to be non-empty.
        nomsEtPrenoms.setText(nom);

        final EditText sexee = findViewById(R.id.sexe);

        sexee.setText(sexe);

        // The age text drives the bracket spinner through the watcher below. On submit it must be
        // non-empty and contain digits only.
        final EditText agee = findViewById(R.id.agee);
        // Nationality, identity number and profession are never checked, so they may be sent
        // empty. They are stored with the record and, except profession, also in the patient row.
        final EditText nationalite = findViewById(R.id.nationalite);
        final EditText numeroPieceDitentite = findViewById(R.id.numeroPieceDitentite);
        final EditText profession = findViewById(R.id.profession);
        final EditText residenceHabituelle = findViewById(R.id.residenceHabituelle);

        final EditText residenceActuelle = findViewById(R.id.residenceActuelle);

        // Telephone1 is required and must pass validNumber. Telephone2 may stay empty and is
        // checked only when something was typed.
        final EditText telephone1 = findViewById(R.id.telephone1);
        final EditText telephone2 = findViewById(R.id.telephone2);

        final Spinner trancheDage = findViewById(R.id.trancheDage);
        // The setSelection calls below address these entries by index: 1 to 4 are the month
        // brackets, 5 to 9 the year brackets, and 0 means no bracket. Inserting or reordering
        // labels shifts that mapping. The label text must also stay identical to the strings
        // matched in the submit listener's range checks.
        String[] data42 = {"---", "0-5 mois", "6-11 mois", "12-23 mois", "24-59 mois", "5-9 ans", "10-14 ans", "15-24 ans", "25-49 ans", "50 ans et plus"};
        ArrayAdapter<String> adapte2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data42);
        adapte2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        trancheDage.setAdapter(adapte2);
        // Besides user choices, this listener runs whenever the unit listener or the age watcher
        // moves the spinner to a new position with setSelection, so trancheDageDA follows the
        // bracket derived from the age.
        trancheDage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();

                if (selectedItem.equals("---")) {
                    stock.updateVisite("trancheDageDA", "0");
                } else {
                    stock.updateVisite("trancheDageDA", selectedItem);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final Spinner uniteAge = findViewById(R.id.age);
        // Unit labels are not stored as shown: "Mois" becomes "mois" and "An(s)" becomes "an", the
        // two values the submit listener's range and cross-unit checks test.
        String[] data22 = {"---", "Mois", "An(s)"};
        ArrayAdapter<String> adapt1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data22);
        adapt1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        uniteAge.setAdapter(adapt1);
        uniteAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();

                getSharedPreferences("provider_space", MODE_PRIVATE);
                if (selectedItem.equals("---")) {
                    stock.updateVisite("ageDA", "0");
                } else {
                    if (selectedItem.equals("Mois")) {
                        stock.updateVisite("ageDA", "mois");
                    } else {
                        if (selectedItem.equals("An(s)")) {
                            stock.updateVisite("ageDA", "an");
                        }
                    }
                }
                // After storing the unit, the bracket is recomputed from the current age text, so
                // switching the unit with an age already typed also moves the bracket. An empty
                // age counts as -1. In months, 0-5 gives index 1, 6-11 index 2, 12-23 index 3 and
                // 24-59 index 4; for example 18 gives index 3, "12-23 mois", while -1 and 60 or
                // more reset to 0.
                try{
                    int agePatient = -1;
                    if(agee.getText().toString().equals("")){
                        agePatient = -1;
                    } else {
                        // parseInt throws for text that is not a plain int, such as a value beyond
                        // the int range. The catch below then leaves the bracket where it was.
                        agePatient = Integer.parseInt(agee.getText().toString());
                    }
                    if(selectedItem.equals("Mois")) {
                        if(agePatient == -1) {
                            trancheDage.setSelection(0);
                        } else if(agePatient < 6) {
                            trancheDage.setSelection(1);
                        } else if(agePatient < 12) {
                            trancheDage.setSelection(2);
                        } else if(agePatient < 24) {
                            trancheDage.setSelection(3);
                        } else if(agePatient <= 59) {
                            trancheDage.setSelection(4);
                        } else {
                            trancheDage.setSelection(0);
                        }
                    } else if(selectedItem.equals("An(s)")) {
                        // In years, 5-9 gives index 5, 10-14 index 6, 15-24 index 7, 25-49 index 8
                        // and 50 upward index 9; for example 30 gives index 8, "25-49 ans". Under
                        // 5, including the empty -1 case, resets to 0 because no year bracket
                        // covers it. The submit also rejects every bracket for such an age in
                        // years, so an age under five only passes when given in months.
                        if(agePatient < 5) {
                            trancheDage.setSelection(0);
                        } else if(agePatient < 10) {
                            trancheDage.setSelection(5);
                        } else if(agePatient < 15) {
                            trancheDage.setSelection(6);
                        } else if(agePatient < 25) {
                            trancheDage.setSelection(7);
                        } else if(agePatient < 50) {
                            trancheDage.setSelection(8);
                        } else if(agePatient > 49) {
                            trancheDage.setSelection(9);
                        } else {
                            trancheDage.setSelection(0);
                        }
                    }
                } catch(Exception ee) { }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Drives the same bracket mapping from the text side. Every change to the age text
        // re-reads the unit spinner and sets the bracket with the same index ranges as the unit
        // listener. With "---" as unit neither branch applies, and the bracket is left as it is.
        agee.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    int agePatient = -1;
                    if(s.toString().equals("")){
                        agePatient = -1;
                    } else {
                        // Non-numeric or oversized text makes parseInt throw. The empty catch then
                        // leaves the bracket unchanged, and the submit later refuses any age that
                        // is not all digits.
                        agePatient = Integer.parseInt(s.toString());
                    }
                    String selectedItem = uniteAge.getSelectedItem().toString();
                    if(selectedItem.equals("Mois")) {
                        if(agePatient == -1) {
                            trancheDage.setSelection(0);
                        } else if(agePatient < 6) {
                            trancheDage.setSelection(1);
                        } else if(agePatient < 12) {
                            trancheDage.setSelection(2);
                        } else if(agePatient < 24) {
                            trancheDage.setSelection(3);
                        } else if(agePatient <= 59) {
                            trancheDage.setSelection(4);
                        } else {
                            trancheDage.setSelection(0);
                        }
                    } else if(selectedItem.equals("An(s)")) {
                        if(agePatient < 5) {
                            trancheDage.setSelection(0);
                        } else if(agePatient < 10) {
                            trancheDage.setSelection(5);
                        } else if(agePatient < 15) {
                            trancheDage.setSelection(6);
                        } else if(agePatient < 25) {
                            trancheDage.setSelection(7);
                        } else if(agePatient < 50) {
                            trancheDage.setSelection(8);
                        } else if(agePatient > 49) {
                            trancheDage.setSelection(9);
                        } else {
                            trancheDage.setSelection(0);
                        }
                    }
                } catch(Exception ee) { }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        final RelativeLayout btnContinue = findViewById(R.id.btnContinue);

        // Validates in a fixed order and stops at the first failing check, showing a single alert.
        // The user therefore corrects one field per tap, and nothing is sent or written until
        // every check passes.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inside this listener numeroDossier, modeEntree, sexe, statutConjugal and
                // typeDePopulation are local strings. They shadow the outer variables and spinners
                // of the same names, and numeroDossier is the text typed in the dossier field.
                // Spinner values come from the visite store, free-text values straight from the
                // fields; a free-text field that its spinner's choice hides is sent empty.
                String numeroDossier = numeroDossierDuPatient.getText().toString();
                String modeEntree = stock.fetchVisite("modeEntreeDA");
                String centreAyantRefere2 = modeEntree.equals("Référé(e) d'un centre de santé") ? centreAyantRefere.getText().toString() : "";
                String autreModeEntree2 = modeEntree.equals("Autre") ? autreModeEntree.getText().toString() : "";
                String nomsEtPrenoms2 = nomsEtPrenoms.getText().toString();
                String sexe = sexee.getText().toString();
                String age2 = agee.getText().toString();
                // age3 holds "0", "mois" or "an" as written by the unit listener. The range and
                // cross-unit checks below branch on these exact values.
                String age3 = stock.fetchVisite("ageDA");
                String enCoursDeScolarisation2 = stock.fetchVisite("enCoursDeScolarisationDA");
                String trancheDage2 = stock.fetchVisite("trancheDageDA");
                String nationalite2 = nationalite.getText().toString();
                String numeroPieceDitentite2 = numeroPieceDitentite.getText().toString();
                String profession2 = profession.getText().toString();
                String statutConjugal = stock.fetchVisite("statutConjugalDA");
                String statutConjugalAutreAPreciser2 = statutConjugal.equals("Autre") ? statutConjugalAutreAPreciserx.getText().toString() : "";
                String residenceHabituelle2 = residenceHabituelle.getText().toString();
                String residenceActuelle2 = residenceActuelle.getText().toString();
                String telephone12 = telephone1.getText().toString();
                String telephone22 = telephone2.getText().toString();
                String typeDePopulation = stock.fetchVisite("typeDePopulationDA");
                String autrePopulationsAHautRisque2 = typeDePopulation.equals("Autre population hauts risques") ? autrePopulationsAHautRisquex.getText().toString() : "";
                String protectionSociale2 = stock.fetchVisite("protectionSocialeDA");

                // No service chosen ("0" in the provider store) blocks the whole form before any
                // field is checked.
                if(service.equals("0")){
                    alerte("Veuillez sélectionner un service avant de pouvoir éffectuer une visite");
                }else{
                if (numeroDossier.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs Numero dossier du patient !");
                } else {
                    if (modeEntree.equals("0")) {
                        alerte("Veuillez sélectionner un élément pour le champs Mode d'Entrée");
                    } else {
                        // The free-text value was already blanked during collection unless its
                        // choice is selected, so this test fires only for an empty field under
                        // "Autre". The same pattern guards the referral centre, the marital-status
                        // precision and the high-risk population precision.
                        if (modeEntree.equals("Autre") && autreModeEntree2.equals("")) {
                            alerte("Après avoir sélectionner l'élément Autre dans le champs Mode d'Entrée vous devez obligatoirement remplir le champs Autre mode d'dntrée.");
                        } else {
                            if (modeEntree.equals("Référé(e)" + " " + "d'un centre de santé") && centreAyantRefere2.equals("")) {
                                alerte("Après avoir sélectionner l'élément Référé(e)" + " " + "d'un centre de santé" + " " + "dans le champs Mode d'Entrée vous devez obligatoirement remplir le champs Centre ayant refere.");
                            } else {
                                if (nomsEtPrenoms2.equals("")) {
                                    alerte("Vous devez obligatoirement remplir le champs Noms et prénoms !");
                                } else {
                                    if (sexe.equals("")) {
                                        alerte("Vous devez obligatoirement remplir le champs Sexe");
                                    } else {
                                        if (age2.equals("")) {
                                            alerte("Vous devez obligatoirement remplir le champs Age !");
                                        } else {
                                            // Only ASCII digits pass, so "12.5", "-3" or "4 " are
                                            // refused. This also ensures that the range checks
                                            // below only parse strings made of digits.
                                            if (!age2.matches("[0-9]+")) {
                                                alerte("Le champs Age doit contenir que des chiffres");
                                            } else {
                                                // A number without a unit is refused. ageDA stays
                                                // "0" until "Mois" or "An(s)" is picked.
                                                if (age3.equals("0")) {
                                                    alerte("Après avoir remplir le champs Age, Veuillez sélectionner un terme générique pour ce champs");
                                                } else {
                                                    if (enCoursDeScolarisation2.equals("0")) {
                                                        alerte("Veuillez sélectionner un élément pour le champs En cours de scolarisation");
                                                    } else {
                                                        // A bracket is required even though the age logic
                                                        // usually fills it. It stays "0" when the age lies
                                                        // outside every bracket for its unit, for example 60
                                                        // months or 4 years, which blocks the form with this
                                                        // alert.
                                                        if (trancheDage2.equals("0")) {
                                                            alerte("Veuillez sélectionner un élément pour le champs Tranche d'âge");
                                                        } else {
                                                            // Each range check applies only when both the stored
                                                            // unit and the stored bracket match. This first one
                                                            // rejects 8 months with "0-5 mois" while 5 months
                                                            // passes. Since the watcher normally picks the
                                                            // matching bracket, these checks mainly catch a
                                                            // bracket changed by hand after the age was typed.
                                                            if (age3.equals("mois") && trancheDage2.equals("0-5 mois") && Integer.parseInt(age2) > 5) {
                                                                alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");
                                                            } else {
                                                                // Month brackets are inclusive at both ends: "6-11
                                                                // mois" accepts 6 through 11, so 5 (<= 5) or 12 (>
                                                                // 11) fails. The next two checks follow the same
                                                                // pattern for 12-23 and 24-59.
                                                                if (age3.equals("mois") && trancheDage2.equals("6-11 mois") && (Integer.parseInt(age2) > 11 || Integer.parseInt(age2) <= 5)) {
                                                                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");
                                                                } else {
                                                                    if (age3.equals("mois") && trancheDage2.equals("12-23 mois") && (Integer.parseInt(age2) > 23 || Integer.parseInt(age2) <= 11)) {
                                                                        alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");
                                                                    } else {
                                                                        if (age3.equals("mois") && trancheDage2.equals("24-59 mois") && (Integer.parseInt(age2) > 59 || Integer.parseInt(age2) <= 23)) {
                                                                            alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");
                                                                        } else {
                                                                            // Year brackets follow the same inclusive rule: "5-9
                                                                            // ans" accepts 5 through 9, so 4 (<= 4) or 10 (> 9)
                                                                            // fails. The checks for 10-14, 15-24 and 25-49 work
                                                                            // alike.
                                                                            if (age3.equals("an") && trancheDage2.equals("5-9 ans") && (Integer.parseInt(age2) > 9 || Integer.parseInt(age2) <= 4)) {
                                                                                alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");
                                                                            } else {
                                                                                if (age3.equals("an") && trancheDage2.equals("10-14 ans") && (Integer.parseInt(age2) > 14 || Integer.parseInt(age2) <= 9)) {
                                                                                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");
                                                                                } else {
                                                                                    if (age3.equals("an") && trancheDage2.equals("15-24 ans") && (Integer.parseInt(age2) > 24 || Integer.parseInt(age2) <= 14)) {
                                                                                        alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");
                                                                                    } else {
                                                                                        if (age3.equals("an") && trancheDage2.equals("25-49 ans") && (Integer.parseInt(age2) > 49 || Integer.parseInt(age2) <= 24)) {
                                                                                            alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");
                                                                                        } else {
                                                                                            // The top bracket has only a lower bound: 49 or less
                                                                                            // fails, and any larger value passes.
                                                                                            if (age3.equals("an") && trancheDage2.equals("50 ans et plus") && (Integer.parseInt(age2) <= 49)) {
                                                                                                alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");
                                                                                            } else {
                                                                                                // Cross-unit guard. A month bracket with an age in
                                                                                                // years, or a year bracket with an age in months, is
                                                                                                // refused whatever the number. "mois" appears only
                                                                                                // in month labels and "ans" only in year labels,
                                                                                                // which makes the contains tests sufficient.
                                                                                                if (age3.equals("an") && trancheDage2.contains("mois")) {
                                                                                                    alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");
                                                                                                } else {
                                                                                                    if (age3.equals("mois") && trancheDage2.contains("ans")) {
                                                                                                        alerte("la tranche d'âge sélectionnée ne correspond pas à celle de l'âge du patient indiqué. Veuillez choisir une tranche d'âge appropriée.");
                                                                                                    } else {
                                                                                                        if (statutConjugal.equals("0")) {
                                                                                                            alerte("Veuillez sélectionner un élément pour le champs Statut conjugal");
                                                                                                        } else {
                                                                                                            if (statutConjugal.equals("Autre") && statutConjugalAutreAPreciser2.equals("")) {
                                                                                                                alerte("Après avoir sélectionner l'élément Autre dans le champs Statut conjugal vous devez obligatoirement remplir le champs Statut conjugal(Autre) à préciser.");
                                                                                                            } else {
                                                                                                                // Both residences are required free text, with no
                                                                                                                // further format check.
                                                                                                                if (residenceHabituelle2.equals("")) {
                                                                                                                    alerte("Vous devez obligatoirement remplir le champs Résidence habituelle !");
                                                                                                                } else {
                                                                                                                    if (residenceActuelle2.equals("")) {
                                                                                                                        alerte("Vous devez obligatoirement remplir le champs Résidence actuelle !");
                                                                                                                    } else {
                                                                                                                        if (telephone12.equals("")) {
                                                                                                                            alerte("Vous devez obligatoirement remplir le champs Telephone1 !");
                                                                                                                        } else {
                                                                                                                            // validNumber accepts only 10-character numbers
                                                                                                                            // starting with "01", "05" or "07".
                                                                                                                            if (!(validNumber(telephone12))) {
                                                                                                                                alerte("Numéro de téléphone1 incorrect");
                                                                                                                            } else {
                                                                                                                                // An empty telephone2 skips its check. The remaining
                                                                                                                                // checks and the send exist twice, once inside this
                                                                                                                                // branch for a valid telephone2 and once in the else
                                                                                                                                // branch further down for an empty one. Any change
                                                                                                                                // to the population, protection or send steps must
                                                                                                                                // therefore be made in both copies.
                                                                                                                                if (!telephone22.equals("")) {
                                                                                                                                    if (!(validNumber(telephone22))) {
                                                                                                                                        alerte("Numéro de téléphone2 incorrect");
                                                                                                                                    } else {
                                                                                                                                        if (typeDePopulation.equals("0")) {
                                                                                                                                            alerte("Veuillez sélectionner un élément pour le champs Type de population");
                                                                                                                                        } else {
                                                                                                                                            if (typeDePopulation.equals("Autre population hauts risques") && autrePopulationsAHautRisque2.equals("")) {
                                                                                                                                                alerte("Après avoir sélectionner l'élément Autre population hauts risques dans le champs Type de population vous devez obligatoirement remplir le champs Autres populations à haut risque.");
                                                                                                                                            } else {
                                                                                                                                                if (protectionSociale2.equals("0")) {
                                                                                                                                                    alerte("Veuillez sélectionner un élément pour le champs Protection sociale");
                                                                                                                                                } else {
                                                                                                                                                    charge.setVisibility(View.VISIBLE);
                                                                                                                                                    // Four outcomes follow: a success reply with a
                                                                                                                                                    // matricule, a readable reply without one, an
                                                                                                                                                    // unreadable reply, and a transport error. Only the
                                                                                                                                                    // first keeps the server's identifiers; the other
                                                                                                                                                    // three write the same local fallback. Every path
                                                                                                                                                    // writes the record locally and moves on to
                                                                                                                                                    // AntecedantsInformations.
                                                                                                                                                    controlApp.sendDonneesAdministrativeAncien(modeEntree, centreAyantRefere2, autreModeEntree2, nomsEtPrenoms2, sexe, age2, age3, enCoursDeScolarisation2, trancheDage2, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, statutConjugalAutreAPreciser2, residenceHabituelle2, residenceActuelle2, telephone12, telephone22, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, provid, service, numeroDossier, new ReponseServer() {

                                                                                                                                                        @Override
                                                                                                                                                        public void onSuccess(String reponse) {
                                                                                                                                                            try{

                                                                                                                                                                Gson gson = new Gson();
                                                                                                                                                                // A reply that is not a JSON object, or that lacks
                                                                                                                                                                // any of the four keys, makes these lines throw,
                                                                                                                                                                // because get returns null for an absent key.
                                                                                                                                                                // Control then lands in the catch and the local
                                                                                                                                                                // fallback.
                                                                                                                                                                JsonObject jsonObject = gson.fromJson(reponse, JsonObject.class);
                                                                                                                                                                String stat = jsonObject.get("statut").getAsString();
                                                                                                                                                                String matricule = jsonObject.get("matricule").getAsString();
                                                                                                                                                                String numeroPatient = jsonObject.get("patient").getAsString();
                                                                                                                                                                String categoriePatient = jsonObject.get("categorie").getAsString();

                                                                                                                                                                // Success needs both the "success" status and a
                                                                                                                                                                // non-empty matricule. Any other reply, even one
                                                                                                                                                                // whose status is "success", takes the else branch.
                                                                                                                                                                if(stat.equals("success") && !matricule.equals("")) {

                                                                                                                                                                    // The server's matricule becomes the visit number,
                                                                                                                                                                    // and the server also supplies the patient number
                                                                                                                                                                    // and category. Following screens read these in
                                                                                                                                                                    // place of the typed dossier number.
                                                                                                                                                                    stock.updateVisite("numeroVisite", matricule);
                                                                                                                                                                    stock.updateVisite("numeroPatient", numeroPatient);
                                                                                                                                                                    stock.updateVisite("categoriePatient", categoriePatient);

                                                                                                                                                                    // dateDuJour is the ISO date text from
                                                                                                                                                                    // LocalDate.toString and heureDuJour the full ISO
                                                                                                                                                                    // date-time text from LocalDateTime.toString, both
                                                                                                                                                                    // taken from the device clock in its default time
                                                                                                                                                                    // zone. Each path computes them right before its
                                                                                                                                                                    // writes.
                                                                                                                                                                    LocalDate dateActuelle = LocalDate.now();
                                                                                                                                                                    String dateDuJour = dateActuelle.toString();
                                                                                                                                                                    LocalDateTime date = LocalDateTime.now();
                                                                                                                                                                    String heureDuJour = date.toString();
                                                                                                                                                                    // The administrative record is written twice,
                                                                                                                                                                    // through insererDonneesDA and insererDonneesDA2,
                                                                                                                                                                    // with identical arguments. It is keyed by the
                                                                                                                                                                    // matricule, carries the server's patient number in
                                                                                                                                                                    // the dossier position and the literal "finish". The
                                                                                                                                                                    // two empty strings after the marital status are
                                                                                                                                                                    // passed as they stand.
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesDA(matricule, nomsEtPrenoms2, sexe, numeroPatient, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesDA2(matricule, nomsEtPrenoms2, sexe, numeroPatient, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);

                                                                                                                                                                    // Each of these six calls creates a row keyed by the
                                                                                                                                                                    // same visit number with every other value "0". All
                                                                                                                                                                    // six exist before the next screen opens.
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesAI(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesCR(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesCRO(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesCTT(matricule, "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesEC(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesECCP(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    // The patient row gets name, sex, nationality,
                                                                                                                                                                    // patient number, identity number and both phones,
                                                                                                                                                                    // under the server's patient number.
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesPatient(nomsEtPrenoms2, sexe, nationalite2, numeroPatient, numeroPieceDitentite2, telephone12, telephone22);

                                                                                                                                                                    // The next form opens and this one finishes, so
                                                                                                                                                                    // going back from there does not return to this
                                                                                                                                                                    // form.
                                                                                                                                                                    Intent intent = new Intent(DonneesAdministrative.this, AntecedantsInformations.class);

                                                                                                                                                                    startActivity(intent);
                                                                                                                                                                    finish();
                                                                                                                                                                } else {

                                                                                                                                                                    // Fallback for a readable reply that is not a
                                                                                                                                                                    // success. It makes the same writes as the success
                                                                                                                                                                    // branch, keyed by the local random numeroVisite,
                                                                                                                                                                    // with the typed dossier number as patient number.
                                                                                                                                                                    LocalDate dateActuelle = LocalDate.now();
                                                                                                                                                                    String dateDuJour = dateActuelle.toString();
                                                                                                                                                                    LocalDateTime date = LocalDateTime.now();
                                                                                                                                                                    String heureDuJour = date.toString();

                                                                                                                                                                    newUtilisateursDatabase.insererDonneesDA(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesDA2(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesAI(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesCR(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesCRO(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesCTT(numeroVisite, "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesEC(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesECCP(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                    newUtilisateursDatabase.insererDonneesPatient(nomsEtPrenoms2, sexe, nationalite2, numeroDossier, numeroPieceDitentite2, telephone12, telephone22);

                                                                                                                                                                    // In the fallback paths the store is updated after
                                                                                                                                                                    // the writes rather than before, and the category is
                                                                                                                                                                    // always set to "new".
                                                                                                                                                                    stock.updateVisite("numeroVisite", numeroVisite);
                                                                                                                                                                    stock.updateVisite("numeroPatient", numeroDossier);
                                                                                                                                                                    stock.updateVisite("categoriePatient", "new");

                                                                                                                                                                    Intent intent = new Intent(DonneesAdministrative.this, AntecedantsInformations.class);

                                                                                                                                                                    startActivity(intent);
                                                                                                                                                                    finish();

                                                                                                                                                                }
                                                                                                                                                            } catch(Exception ei) {

                                                                                                                                                                // Reached when the reply could not be read, or when
                                                                                                                                                                // anything in the try above threw, including a write
                                                                                                                                                                // in the success branch. It repeats the local
                                                                                                                                                                // fallback: rows keyed by numeroVisite, the typed
                                                                                                                                                                // dossier number, and category "new".
                                                                                                                                                                LocalDate dateActuelle = LocalDate.now();
                                                                                                                                                                String dateDuJour = dateActuelle.toString();
                                                                                                                                                                LocalDateTime date = LocalDateTime.now();
                                                                                                                                                                String heureDuJour = date.toString();

                                                                                                                                                                newUtilisateursDatabase.insererDonneesDA(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                                newUtilisateursDatabase.insererDonneesDA2(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                                newUtilisateursDatabase.insererDonneesAI(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesCR(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesCRO(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesCTT(numeroVisite, "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesEC(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesECCP(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesPatient(nomsEtPrenoms2, sexe, nationalite2, numeroDossier, numeroPieceDitentite2, telephone12, telephone22);

                                                                                                                                                                stock.updateVisite("numeroVisite", numeroVisite);
                                                                                                                                                                stock.updateVisite("numeroPatient", numeroDossier);
                                                                                                                                                                stock.updateVisite("categoriePatient", "new");

                                                                                                                                                                Intent intent = new Intent(DonneesAdministrative.this, AntecedantsInformations.class);

                                                                                                                                                                startActivity(intent);
                                                                                                                                                                finish();
                                                                                                                                                            }
                                                                                                                                                        }

                                                                                                                                                        @Override
                                                                                                                                                        public void onError(VolleyError erreur) {

                                                                                                                                                            // Transport failure. The visit continues offline
                                                                                                                                                            // with the same local fallback, so the record then
                                                                                                                                                            // exists only locally, keyed by numeroVisite, and
                                                                                                                                                            // the user still moves on to the next form.
                                                                                                                                                            LocalDate dateActuelle = LocalDate.now();
                                                                                                                                                            String dateDuJour = dateActuelle.toString();
                                                                                                                                                            LocalDateTime date = LocalDateTime.now();
                                                                                                                                                            String heureDuJour = date.toString();

                                                                                                                                                            newUtilisateursDatabase.insererDonneesDA(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                            newUtilisateursDatabase.insererDonneesDA2(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                            newUtilisateursDatabase.insererDonneesAI(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesCR(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesCRO(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesCTT(numeroVisite, "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesEC(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesECCP(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesPatient(nomsEtPrenoms2, sexe, nationalite2, numeroDossier, numeroPieceDitentite2, telephone12, telephone22);

                                                                                                                                                            stock.updateVisite("numeroVisite", numeroVisite);
                                                                                                                                                            stock.updateVisite("numeroPatient", numeroDossier);
                                                                                                                                                            stock.updateVisite("categoriePatient", "new");

                                                                                                                                                            Intent intent = new Intent(DonneesAdministrative.this, AntecedantsInformations.class);

                                                                                                                                                            startActivity(intent);
                                                                                                                                                            finish();
                                                                                                                                                        }
                                                                                                                                                    });
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                } else {

                                                                                                                                    // Empty telephone2. It runs the same population and
                                                                                                                                    // protection checks and the same send as the branch
                                                                                                                                    // above.
                                                                                                                                    if (typeDePopulation.equals("0")) {
                                                                                                                                        alerte("Veuillez sélectionner un élément pour le champs Type de population");
                                                                                                                                    } else {
                                                                                                                                        if (typeDePopulation.equals("Autre population hauts risques") && autrePopulationsAHautRisque2.equals("")) {
                                                                                                                                            alerte("Après avoir sélectionner l'élément Autre population hauts risques dans le champs Type de population vous devez obligatoirement remplir le champs Autres populations à haut risque.");
                                                                                                                                        } else {
                                                                                                                                            if (protectionSociale2.equals("0")) {
                                                                                                                                                alerte("Veuillez sélectionner un élément pour le champs Protection sociale");
                                                                                                                                            } else {
                                                                                                                                                charge.setVisibility(View.VISIBLE);
                                                                                                                                                // Same request and callbacks as the first copy, with
                                                                                                                                                // telephone22 sent as the empty string. The four
                                                                                                                                                // outcomes and their writes match that copy line for
                                                                                                                                                // line.
                                                                                                                                                controlApp.sendDonneesAdministrativeAncien(modeEntree, centreAyantRefere2, autreModeEntree2, nomsEtPrenoms2, sexe, age2, age3, enCoursDeScolarisation2, trancheDage2, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, statutConjugalAutreAPreciser2, residenceHabituelle2, residenceActuelle2, telephone12, telephone22, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, provid, service, numeroDossier, new ReponseServer() {
                                                                                                                                                    @Override
                                                                                                                                                    public void onSuccess(String reponse) {
                                                                                                                                                        try {

                                                                                                                                                            Gson gson = new Gson();
                                                                                                                                                            JsonObject jsonObject = gson.fromJson(reponse, JsonObject.class);
                                                                                                                                                            String stat = jsonObject.get("statut").getAsString();
                                                                                                                                                            String matricule = jsonObject.get("matricule").getAsString();
                                                                                                                                                            String numeroPatient = jsonObject.get("patient").getAsString();
                                                                                                                                                            String categoriePatient = jsonObject.get("categorie").getAsString();

                                                                                                                                                            if (stat.equals("success") && !matricule.equals("")) {

                                                                                                                                                                stock.updateVisite("numeroVisite", matricule);
                                                                                                                                                                stock.updateVisite("numeroPatient", numeroPatient);
                                                                                                                                                                stock.updateVisite("categoriePatient", categoriePatient);

                                                                                                                                                                LocalDate dateActuelle = LocalDate.now();
                                                                                                                                                                String dateDuJour = dateActuelle.toString();
                                                                                                                                                                LocalDateTime date = LocalDateTime.now();
                                                                                                                                                                String heureDuJour = date.toString();
                                                                                                                                                                newUtilisateursDatabase.insererDonneesDA(matricule, nomsEtPrenoms2, sexe, numeroPatient, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                                newUtilisateursDatabase.insererDonneesDA2(matricule, nomsEtPrenoms2, sexe, numeroPatient, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                                newUtilisateursDatabase.insererDonneesAI(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesCR(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesCRO(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesCTT(matricule, "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesEC(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesECCP(matricule, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesPatient(nomsEtPrenoms2, sexe, nationalite2, numeroPatient, numeroPieceDitentite2, telephone12, telephone22);

                                                                                                                                                                Intent intent = new Intent(DonneesAdministrative.this, AntecedantsInformations.class);

                                                                                                                                                                startActivity(intent);
                                                                                                                                                                finish();
                                                                                                                                                            } else {

                                                                                                                                                                LocalDate dateActuelle = LocalDate.now();
                                                                                                                                                                String dateDuJour = dateActuelle.toString();
                                                                                                                                                                LocalDateTime date = LocalDateTime.now();
                                                                                                                                                                String heureDuJour = date.toString();

                                                                                                                                                                newUtilisateursDatabase.insererDonneesDA(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                                newUtilisateursDatabase.insererDonneesDA2(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                                newUtilisateursDatabase.insererDonneesAI(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesCR(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesCRO(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesCTT(numeroVisite, "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesEC(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesECCP(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                                newUtilisateursDatabase.insererDonneesPatient(nomsEtPrenoms2, sexe, nationalite2, numeroDossier, numeroPieceDitentite2, telephone12, telephone22);

                                                                                                                                                                stock.updateVisite("numeroVisite", numeroVisite);
                                                                                                                                                                stock.updateVisite("numeroPatient", numeroDossier);
                                                                                                                                                                stock.updateVisite("categoriePatient", "new");

                                                                                                                                                                Intent intent = new Intent(DonneesAdministrative.this, AntecedantsInformations.class);

                                                                                                                                                                startActivity(intent);
                                                                                                                                                                finish();

                                                                                                                                                            }
                                                                                                                                                        }catch(Exception e){

                                                                                                                                                            LocalDate dateActuelle = LocalDate.now();
                                                                                                                                                            String dateDuJour = dateActuelle.toString();
                                                                                                                                                            LocalDateTime date = LocalDateTime.now();
                                                                                                                                                            String heureDuJour = date.toString();

                                                                                                                                                            newUtilisateursDatabase.insererDonneesDA(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                            newUtilisateursDatabase.insererDonneesDA2(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                            newUtilisateursDatabase.insererDonneesAI(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesCR(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesCRO(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesCTT(numeroVisite, "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesEC(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesECCP(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                            newUtilisateursDatabase.insererDonneesPatient(nomsEtPrenoms2, sexe, nationalite2, numeroDossier, numeroPieceDitentite2, telephone12, telephone22);

                                                                                                                                                            stock.updateVisite("numeroVisite", numeroVisite);
                                                                                                                                                            stock.updateVisite("numeroPatient", numeroDossier);
                                                                                                                                                            stock.updateVisite("categoriePatient", "new");

                                                                                                                                                            Intent intent = new Intent(DonneesAdministrative.this, AntecedantsInformations.class);

                                                                                                                                                            startActivity(intent);
                                                                                                                                                            finish();
                                                                                                                                                        }
                                                                                                                                                    }

                                                                                                                                                    @Override
                                                                                                                                                    public void onError(VolleyError erreur) {

                                                                                                                                                        LocalDate dateActuelle = LocalDate.now();
                                                                                                                                                        String dateDuJour = dateActuelle.toString();
                                                                                                                                                        LocalDateTime date = LocalDateTime.now();
                                                                                                                                                        String heureDuJour = date.toString();

                                                                                                                                                        newUtilisateursDatabase.insererDonneesDA(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                        newUtilisateursDatabase.insererDonneesDA2(numeroVisite, nomsEtPrenoms2, sexe, numeroDossier, age2, trancheDage2, age3, nationalite2, numeroPieceDitentite2, profession2, statutConjugal, "", "", residenceHabituelle2, residenceActuelle2, telephone12, telephone22, modeEntree, centreAyantRefere2, autreModeEntree2, enCoursDeScolarisation2, typeDePopulation, autrePopulationsAHautRisque2, protectionSociale2, stock.getFetch("serviceProvider"), stock.getFetch("provider"), dateDuJour, heureDuJour, "finish", statutConjugalAutreAPreciser2);
                                                                                                                                                        newUtilisateursDatabase.insererDonneesAI(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                        newUtilisateursDatabase.insererDonneesCR(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                        newUtilisateursDatabase.insererDonneesCRO(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                        newUtilisateursDatabase.insererDonneesCTT(numeroVisite, "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                        newUtilisateursDatabase.insererDonneesEC(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                        newUtilisateursDatabase.insererDonneesECCP(numeroVisite, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
                                                                                                                                                        newUtilisateursDatabase.insererDonneesPatient(nomsEtPrenoms2, sexe, nationalite2, numeroDossier, numeroPieceDitentite2, telephone12, telephone22);

                                                                                                                                                        stock.updateVisite("numeroVisite", numeroVisite);
                                                                                                                                                        stock.updateVisite("numeroPatient", numeroDossier);
                                                                                                                                                        stock.updateVisite("categoriePatient", "new");

                                                                                                                                                        Intent intent = new Intent(DonneesAdministrative.this, AntecedantsInformations.class);

                                                                                                                                                        startActivity(intent);
                                                                                                                                                        finish();
                                                                                                                                                    }
                                                                                                                                                });
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }

                                                                                                                                }

                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            }
        });

        // Upload of local rows, run on every opening after the form is wired. The cursor is
        // declared outside the try so the finally block can close it even when the loop throws.
        Cursor stockDAValues = null;




        try{

            // synBaseDonnees supplies the rows to consider. A null or empty cursor leaves the
            // array empty, and nothing is sent.
            stockDAValues = newUtilisateursDatabase.synBaseDonnees();

            JSONArray jsonArray = new JSONArray();
            if (stockDAValues != null && stockDAValues.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    // Each column is copied under its own name as text. A NULL column yields a
                    // null value, which JSONObject.put drops, so that key is absent from the
                    // object.
                    for (int i = 0; i < stockDAValues.getColumnCount(); i++) {
                        jsonObject.put(stockDAValues.getColumnName(i), stockDAValues.getString(i));
                    }
                    jsonArray.put(jsonObject);
                } while (stockDAValues.moveToNext());
            }
            // Convertir le JSONArray en tableau de String
            String[] jsonStrings = new String[jsonArray.length()];
            // Each row is serialised to a JSON string here and parsed back below, so the loop sees
            // the same keys and values the cursor gave.
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonStrings[i] = jsonArray.getJSONObject(i).toString();


            }
            // Maintenant, 'jsonStrings' contient chaque ligne en tant que chaine de caractères JSON

            for(String obj: jsonStrings){
                JSONObject jObj = new JSONObject(obj);

                // getString throws JSONException when a key is absent, for instance a status
                // column that was NULL. The catch below then ends the whole loop, and rows after
                // that one are not considered at this opening.
                String statutAi = jObj.getString("statut_ai");

                String statutEccp = jObj.getString("statut_eccp");

                String statutEc = jObj.getString("statut_ec");

                String statutCtt = jObj.getString("statut_ctt");

                // A row is uploaded only when all four status columns differ from "0". A single
                // "0" holds it back until a later opening finds all four set.
                if( statutAi.equals("0") || statutEccp.equals("0") || statutEc.equals("0") || statutCtt.equals("0")){

                }else {
                    // The whole row goes to the server as its JSON text. Both callbacks are empty,
                    // so nothing here records whether the upload succeeded, and the same row is
                    // considered again at each opening while its statuses stay as they are.
                    controlApp.syncData(String.valueOf(jObj), new ReponseServer() {
                        @Override
                        public void onSuccess(String reponse) {

                        }

                        @Override
                        public void onError(VolleyError erreur) {

                        }
                    });
                }
            }
        }catch (JSONException e) {
            // Only JSON errors are caught here. The finally block still closes the cursor for any
            // exception, and other exceptions propagate out of onCreate.
            e.printStackTrace();
        }
        finally {
            if (stockDAValues != null) {
                stockDAValues.close();
            }
        }

        // Refreshes the stored line status for the next opening's gate check. Unlike the blocked
        // path it does not update the provider's database row, and an error leaves the old value
        // in place.
        controlApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String reponse) {

                stock.updateSpace("statutligne", reponse);
            }

            @Override
            public void onError(VolleyError erreur) {

            }
        });

    }


    /**
     * Shows one modal alert whose OK button only dismisses it. It is used for every failed check,
     * so the form keeps everything the user entered.
     */
    private void alerte(String texte) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alerte")
                .setMessage(texte)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Accepts exactly 10 characters whose first two are "01", "05" or "07"; the rest of the string
     * is not examined, so length and prefix alone decide. For example "0712345678" passes, while
     * "0812345678" (prefix) and "071234567" (nine characters) fail.
     */
    private boolean validNumber(String numero) {

        boolean rep = false;
        if (numero.length() == 10) {
            String prefixe = numero.substring(0, 2);
            if (prefixe.equals("07") | prefixe.equals("01")) {
                rep = true;
            }
            if (prefixe.equals("05") | prefixe.equals("07") | prefixe.equals("01")) {
                rep = true;
            }

        }

        return rep;
    }

    /**
     * Builds a 35-character string by picking characters at random indexes of the given alphabet,
     * with repetition allowed. A character that occurs several times in the alphabet is picked
     * more often. An empty alphabet makes nextInt throw IllegalArgumentException, and nothing
     * compares the result with earlier numbers.
     */
    public static String numeroConsultation(String chaineCaracteres) {
        Random random = new Random();
        StringBuilder numeroConsultation = new StringBuilder();

        for (int i = 0; i < 35; i++) {
            int index = random.nextInt(chaineCaracteres.length());
            numeroConsultation.append(chaineCaracteres.charAt(index));
        }

        return numeroConsultation.toString();
    }

    /**
     * Same random pick as numeroConsultation, but the result is "NDX" followed by 10 picked
     * characters, 13 characters in all.
     */
    public static String numeroDossier(String chaineCaracteres) {
        Random random = new Random();
        StringBuilder numeroDossier = new StringBuilder();

        numeroDossier.append("NDX");
        for (int i = 0; i < 10; i++) {
            int index = random.nextInt(chaineCaracteres.length());
            numeroDossier.append(chaineCaracteres.charAt(index));
        }

        return numeroDossier.toString();
    }

    /**
     * Back leaves the visit for AccountPage instead of returning to the previous screen, and
     * finishes this one. Returning true consumes the key so the default back handling does not
     * also run; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent deco = new Intent(DonneesAdministrative.this, AccountPage.class);
            startActivity(deco);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
