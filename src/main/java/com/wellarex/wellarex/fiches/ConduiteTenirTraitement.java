/*
 * Collects the closing part of a visit (retained diagnosis, treatment, outcome and an optional
 * observation period), checks it, and sends it through controlsApp.sendConduiteTenirTraitement.
 * Whatever the server replies, or if the request fails, the values are written to the local
 * database with status "finish", the stored visit is cleared and ConsultSuccess is opened. A
 * second form, hidden at start, is shown only when the visit value "crFiche" comes back as "OKxx";
 * saving that form sets the visit entry "ficheReference" to "yes", and the print and close buttons
 * require that value. If the stored "statutligne" is "bloque", the activity redirects to
 * BloqueProvider before any of this is wired. When onCreate ends, local rows whose four status
 * columns are all non-"0" are passed to syncData, and the stored provider status is refreshed.
 */
package com.wellarex.wellarex.fiches;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.wellarex.wellarex.BloqueProvider;
import com.wellarex.wellarex.ConsultSuccess;
import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All behaviour is set up in onCreate: views are local variables that anonymous listeners and
 * server callbacks capture. The only other method is alerte, which every validation and save path
 * uses to report to the user.
 */
public class ConduiteTenirTraitement extends AppCompatActivity {

    /**
     * The clickable rows that open the date picker and then the time picker for the start and end
     * of the "M.O" period. They are assigned in onCreate, and their TextView children hold the
     * chosen text.
     */
    RelativeLayout dateEtHeureDebutMo,dateEtHeureFinMo;
    boolean dialogShown=false,dialogShown2=false;
    Context context;

    /**
     * The order of steps matters. The blocked-provider check runs first and returns before any
     * view gets a listener. Next come the main form, the second form and the two visit fetches
     * that drive it. The sync loop and the status refresh run last. Every network call here is
     * asynchronous, so onCreate returns before any of their callbacks run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conduite_tenir_traitement);
        // The loading overlay stays hidden until the main submit passes validation. Each of the
        // four outcomes of that submit (success with matricule, other reply, unparsable reply,
        // network error) hides it again.
        RelativeLayout chargexx = findViewById(R.id.chargexx);
        chargexx.setVisibility(View.GONE);

        // Sets the status bar to the app's blue color and clears any system UI flags, so the
        // status bar stays visible on this screen.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // The three helpers are created once and captured by every listener below. baseDonnees
        // receives local writes, stock holds the key/value entries for the current visit and line,
        // and controlsApp sends the server requests.
        BaseDonnees baseDonnees = new BaseDonnees(this);
        Stock stock = new Stock(this);
        ControlsApp controlsApp = new ControlsApp(this);

        // The check reads the last status saved in stock, not a fresh one. The refresh request
        // below is only fired, and the activity does not wait for its answer before leaving.
        if (stock.getFetch("statutligne").equals("bloque"))
        {
            controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String success) {

                    // The reply is saved as the new "statutligne", and the provider row is updated
                    // with the saved "provider" and "password" entries, so the next launch of this
                    // screen checks the fresh status.
                    stock.updateSpace("statutligne",success);
                    baseDonnees.updateProvider(stock.getFetch("provider"),stock.getFetch("password"),success);

                }

                // A failed refresh leaves the stored status as "bloque", so the next onCreate
                // redirects again.
                @Override
                public void onError(VolleyError error) {

                }
            });

            // finish() removes this screen from the back stack. return then stops onCreate, so
            // none of the views below are initialised for a blocked provider.
            Intent intent = new Intent(ConduiteTenirTraitement.this, BloqueProvider.class);
            startActivity(intent);
            finish();
            return;
        }

        // Holds the duration and start/end fields, which apply only when the outcome is "M.O". The
        // listener below shows and hides it.
        LinearLayout blocMo = findViewById(R.id.blocMo);
        blocMo.setVisibility(View.GONE);
        Spinner spinnerIssue = findViewById(R.id.issueDeLaConsultation);
        // Index 0, "---", is a placeholder. The listener stores it as "0", and the submit check
        // treats "0" as no selection. Every other label is stored and sent exactly as written
        // here, so changing a label changes the value sent to the server and kept locally.
        String[] issues = {"---","Sortie(e)", "Hospitalisé(e)" , "M.O", "Référé(e) en interne", "Référé(e) externe", "Cas presumé de TB référé", "A Revoir" , "Décédé(e)"
        }; // Issues possibles de la consultation
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, issues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerIssue.setAdapter(adapter);
        // Every change of selection writes to the visit entry "issueDeLaConsultationCTT". The
        // submit handler reads the outcome from that entry, not from the spinner, so this store is
        // the only link between the two. A Spinner normally reports its initial position once on
        // layout, which writes "0" here before the user picks anything.
        spinnerIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedIssue = parent.getItemAtPosition(position).toString();

                // Only "M.O" shows the observation block. Selecting any other value hides it
                // again, but the text already typed in its fields is kept.
                if (selectedIssue.equals("M.O"))
                {
                    stock.updateVisite("issueDeLaConsultationCTT", selectedIssue);
                    blocMo.setVisibility(View.VISIBLE);
                }
                else if(selectedIssue.equals("---")){
                    // "0" rather than "---" is stored, so the submit check has one fixed value to
                    // compare against for "nothing chosen".
                    stock.updateVisite("issueDeLaConsultationCTT", "0");
                    blocMo.setVisibility(View.GONE);
                }
                else{
                    stock.updateVisite("issueDeLaConsultationCTT", selectedIssue);
                    blocMo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Traitement

        EditText traitement = findViewById(R.id.traitement);

        // The duration field is read on submit only when the stored outcome is "M.O"; for any
        // other outcome an empty string is sent in its place.
        EditText dureeDeMiseEnObservation = findViewById(R.id.dureeDeMiseEnObservation);
        dateEtHeureDebutMo = findViewById(R.id.dateEtHeureDebutMo);
        TextView dateEtHeureDebutMok = findViewById(R.id.dateEtHeureDebutMok);
        EditText diagnosticRetenu = findViewById(R.id.diagnosticRetenu);

        // Each tap opens a DatePickerDialog seeded with the current date. Once a date is set, it
        // opens a 24-hour TimePickerDialog seeded with the time of the tap. The formatted value is
        // written only when a time is set, so cancelling either dialog keeps the previous text.
        dateEtHeureDebutMo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtenir la date et l'heure actuelles
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                // These local values only seed the dialogs. The inner listeners receive their own
                // year, month, day, hour and minute parameters, which hide these, so the text
                // always reflects what was picked.
                int minute = c.get(Calendar.MINUTE);

                // Créer un dialogue de sélection de date
                DatePickerDialog datePickerDialog = new DatePickerDialog(ConduiteTenirTraitement.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Une fois la date sélectionnée, créer un dialogue de sélection d'heure
                        TimePickerDialog timePickerDialog = new TimePickerDialog(ConduiteTenirTraitement.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


                                // Le mois du DatePicker commence à 0
                                String moiss = (month + 1 <=9)?"0"+(month + 1):String.valueOf(month + 1);
                                String joures = (dayOfMonth <=9)?"0"+dayOfMonth:String.valueOf(dayOfMonth);
                                String heures = (hourOfDay <=9)?"0"+hourOfDay:String.valueOf(hourOfDay);
                                String minutes = (minute <=9)?"0"+minute:String.valueOf(minute);


                                // Builds "year-MM-dd HH:mm". With a picked year Y, month index 2,
                                // day 7 and time 09:45, the text is "Y-03-07 09:45". The submit
                                // handler reads this text back from the TextView, so the displayed
                                // text is the only place the chosen value is kept.
                                String dateEtHeure = year+"-"+ moiss+"-"+ joures +" "+heures+":"+minutes;
                                dateEtHeureDebutMok.setText(dateEtHeure);
                            }
                        }, hourOfDay, minute, true);
                        timePickerDialog.show();
                    }
                }, year, month, dayOfMonth);
                datePickerDialog.show();
            }
        });

        // Same date-then-time flow as the start row. It fills the end TextView, which is required
        // on submit when the outcome is "M.O". No check compares the end with the start.
        dateEtHeureFinMo = findViewById(R.id.dateEtHeureFinMo);
        TextView dateEtHeureFinMok = findViewById(R.id.dateEtHeureFinMok);
        dateEtHeureFinMo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtenir la date et l'heure actuelles
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                // Créer un dialogue de sélection de date
                DatePickerDialog datePickerDialog = new DatePickerDialog(ConduiteTenirTraitement.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Une fois la date sélectionnée, créer un dialogue de sélection d'heure
                        TimePickerDialog timePickerDialog = new TimePickerDialog(ConduiteTenirTraitement.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


                                // Le mois du DatePicker commence à 0
                                String moiss = (month + 1 <=9)?"0"+(month + 1):String.valueOf(month + 1);
                                String joures = (dayOfMonth <=9)?"0"+dayOfMonth:String.valueOf(dayOfMonth);
                                String heures = (hourOfDay <=9)?"0"+hourOfDay:String.valueOf(hourOfDay);
                                String minutes = (minute <=9)?"0"+minute:String.valueOf(minute);


                                String dateEtHeure = year+"-"+ moiss+"-"+ joures +" "+heures+":"+minutes;
                                dateEtHeureFinMok.setText(dateEtHeure);
                            }
                        }, hourOfDay, minute, true);
                        timePickerDialog.show();
                    }
                }, year, month, dayOfMonth);
                datePickerDialog.show();
            }
        });

        // Optional: it is sent and stored as typed, even when empty, and is not part of the
        // validation chain.
        EditText autresPathalogiesAssociees = findViewById(R.id.autresPathalogiesAssociees);

        // Main submit. It gathers the values, checks them in a fixed order, then sends them once
        // and leaves the rest to the server callback.
        RelativeLayout btnContineur = findViewById(R.id.btnContinue);
        btnContineur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The visit number from stock. It becomes the key of the local update when the
                // server gives no usable matricule, and it is sent with the request.
                String numero = stock.fetchVisite("numeroVisite");

                String diagnosticRetenux = diagnosticRetenu.getText().toString();
                String traitementx = traitement.getText().toString();
                // The outcome comes from the visit store filled by the spinner listener. It is "0"
                // when the placeholder is selected.
                String issueDeLaConsultationx = stock.fetchVisite("issueDeLaConsultationCTT");
                // For any outcome other than "M.O", the three observation values are replaced by
                // "", whatever the fields still show. Typed text left from an earlier "M.O"
                // selection is therefore neither validated nor sent.
                String dureeDeMiseEnObservationx = issueDeLaConsultationx.equals("M.O") ? dureeDeMiseEnObservation.getText().toString() : "";
                String dateEtHeureDebutMox = issueDeLaConsultationx.equals("M.O") ? dateEtHeureDebutMok.getText().toString() : "";
                String dateEtHeureFinMox = issueDeLaConsultationx.equals("M.O") ? dateEtHeureFinMok.getText().toString() : "";
                String autresPathalogiesAssociee = autresPathalogiesAssociees.getText().toString();

                // Only the first failing check shows a message, in this order. The duration and
                // both observation dates are required only when the issue is "M.O". For any other
                // issue their block is hidden and they are sent empty.
                if (diagnosticRetenux.equals(""))
                {alerte("Vous devez obligatoirement remplir le champs Diagnostic retenu !");}
                else if (traitementx.equals(""))
                {alerte("Vous devez obligatoirement remplir le champs Traitement !");}
                else if (issueDeLaConsultationx.equals("0"))
                {alerte("Veuillez sélectionner un élément pour le champs Issue de la consultation");}
                else if (issueDeLaConsultationx.equals("M.O") && dureeDeMiseEnObservationx.equals(""))
                {alerte("Après avoir sélectionner l'élément M.O dans le champs Issue de la consultation vous devez obligatoirement remplir le champs Durée de mise en observation(Mo).");}
                else if (issueDeLaConsultationx.equals("M.O") && dateEtHeureDebutMox.equals(""))
                {alerte("Après avoir sélectionner l'élément M.O dans le champs Issue de la consultation vous devez obligatoirement remplir le champs Date et heure début (Mo).");}
                else if (issueDeLaConsultationx.equals("M.O") && dateEtHeureFinMox.equals(""))
                {alerte("Après avoir sélectionner l'élément M.O dans le champs Issue de la consultation vous devez obligatoirement remplir le champs Date et heure fin (Mo).");}
                else {
                    // The overlay is shown only after validation passes, so a rejected form never
                    // shows the loader.
                    chargexx.setVisibility(View.VISIBLE);
                    // The callback has four outcomes: success with a non-empty matricule, any
                    // other parsed reply, a reply that cannot be parsed, and a network error. All
                    // four save the same eight values locally with statut_ctt "finish", clear the
                    // visit and open ConsultSuccess. Only the first keys the update by the
                    // server's matricule and skips insererDonneesCTT2; the others key by the visit
                    // number and also call insererDonneesCTT2.
                    controlsApp.sendConduiteTenirTraitement(diagnosticRetenux, traitementx, issueDeLaConsultationx, dureeDeMiseEnObservationx, dateEtHeureDebutMox, dateEtHeureFinMox, numero,autresPathalogiesAssociee,new ReponseServer() {
                        @Override
                        public void onSuccess(String success) {
                            JsonObject jsonObject;
                            try
                            {
                                Gson gson = new Gson();
                                // If the reply is not a JSON object, or lacks "statut" or
                                // "matricule", get returns null, and getAsString then throws. The
                                // catch block below turns such replies into the local-save path.
                                jsonObject = gson.fromJson(success, JsonObject.class);
                                //Depuis le serveur
                                String statut = jsonObject.get("statut").getAsString();
                                String matricule = jsonObject.get("matricule").getAsString();

                                // Both conditions are required. A "success" status with an empty
                                // matricule takes the else branch and is saved under the visit
                                // number instead.
                                if (statut.equals("success") && !matricule.equals(""))
                                {
                                    // The visit is cleared before the local write. This is
                                    // harmless because every value written below was already
                                    // copied into final locals before the request.
                                    stock.supprimeVisite();

                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("diagnostic_ctt",diagnosticRetenux);
                                    contentValues.put("traitement_ctt",traitementx);
                                    contentValues.put("issue_ctt",issueDeLaConsultationx);
                                    contentValues.put("duree_ctt",dureeDeMiseEnObservationx);
                                    contentValues.put("datedebut_ctt",dateEtHeureDebutMox);
                                    contentValues.put("datefin_ctt",dateEtHeureFinMox);
                                    contentValues.put("statut_ctt","finish");
                                    contentValues.put("pathologie_ctt",autresPathalogiesAssociee);
                                    // Keyed by the matricule the server returned, not by the visit
                                    // number captured earlier.
                                    baseDonnees.updateCTTSpace(matricule,contentValues);

                                    // startActivity is called without finish(), so this screen
                                    // stays on the back stack under ConsultSuccess.
                                    Intent intent = new Intent(ConduiteTenirTraitement.this, ConsultSuccess.class);
                                    startActivity(intent);
                                    chargexx.setVisibility(View.GONE);
                                }
                                else {
                                    // The server answered, but not with "success" and a matricule.
                                    // The same values are saved under the local visit number, and
                                    // insererDonneesCTT2 is called with the same values and that
                                    // number.
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("diagnostic_ctt",diagnosticRetenux);
                                    contentValues.put("traitement_ctt",traitementx);
                                    contentValues.put("issue_ctt",issueDeLaConsultationx);
                                    contentValues.put("duree_ctt",dureeDeMiseEnObservationx);
                                    contentValues.put("datedebut_ctt",dateEtHeureDebutMox);
                                    contentValues.put("datefin_ctt",dateEtHeureFinMox);
                                    contentValues.put("statut_ctt","finish");
                                    contentValues.put("pathologie_ctt",autresPathalogiesAssociee);
                                    baseDonnees.updateCTTSpace(numero,contentValues);
                                    baseDonnees.insererDonneesCTT2(diagnosticRetenux,numero,traitementx,issueDeLaConsultationx,dureeDeMiseEnObservationx,dateEtHeureDebutMox,dateEtHeureFinMox,"finish",autresPathalogiesAssociee);

                                    stock.supprimeVisite();

                                    Intent intent = new Intent(ConduiteTenirTraitement.this, ConsultSuccess.class);
                                    startActivity(intent);
                                    chargexx.setVisibility(View.GONE);
                                }

                            }
                            catch (Exception e)
                            {

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("diagnostic_ctt",diagnosticRetenux);
                                contentValues.put("traitement_ctt",traitementx);
                                contentValues.put("issue_ctt",issueDeLaConsultationx);
                                contentValues.put("duree_ctt",dureeDeMiseEnObservationx);
                                contentValues.put("datedebut_ctt",dateEtHeureDebutMox);
                                contentValues.put("datefin_ctt",dateEtHeureFinMox);
                                contentValues.put("statut_ctt","finish");
                                contentValues.put("pathologie_ctt",autresPathalogiesAssociee);
                                baseDonnees.updateCTTSpace(numero,contentValues);
                                baseDonnees.insererDonneesCTT2(diagnosticRetenux,numero,traitementx,issueDeLaConsultationx,dureeDeMiseEnObservationx,dateEtHeureDebutMox,dateEtHeureFinMox,"finish",autresPathalogiesAssociee);

                                stock.supprimeVisite();

                                Intent intent = new Intent(ConduiteTenirTraitement.this, ConsultSuccess.class);
                                startActivity(intent);
                                chargexx.setVisibility(View.GONE);
                            }
                        }

                        // A failed request still ends the visit locally with the same writes as
                        // the unsuccessful branch. The "finish" status written here is one of the
                        // four values the sync loop at the end of onCreate checks before sending a
                        // row.
                        @Override
                        public void onError(VolleyError error) {

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("diagnostic_ctt",diagnosticRetenux);
                            contentValues.put("traitement_ctt",traitementx);
                            contentValues.put("issue_ctt",issueDeLaConsultationx);
                            contentValues.put("duree_ctt",dureeDeMiseEnObservationx);
                            contentValues.put("datedebut_ctt",dateEtHeureDebutMox);
                            contentValues.put("datefin_ctt",dateEtHeureFinMox);
                            contentValues.put("statut_ctt","finish");
                            contentValues.put("pathologie_ctt",autresPathalogiesAssociee);
                            baseDonnees.updateCTTSpace(numero,contentValues);
                            baseDonnees.insererDonneesCTT2(diagnosticRetenux,numero,traitementx,issueDeLaConsultationx,dureeDeMiseEnObservationx,dateEtHeureDebutMox,dateEtHeureFinMox,"finish",autresPathalogiesAssociee);

                            stock.supprimeVisite();

                            Intent intent = new Intent(ConduiteTenirTraitement.this, ConsultSuccess.class);
                            startActivity(intent);
                            chargexx.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        //Fiche de Contre Reference

        EditText nomsEtPrenoms = findViewById(R.id.nomsEtPrenoms);
        // Fields of the second form. The five identity fields and service can be filled and locked
        // by the fetches further down when that form is shown.
        EditText age = findViewById(R.id.age);
        EditText sexe = findViewById(R.id.sexe);
        EditText numeroDossier = findViewById(R.id.numeroDossier);
        EditText contact = findViewById(R.id.contact);
        EditText numeroRegistreSig = findViewById(R.id.numeroRegistreSig);
        EditText hopitalQuiContreRefere = findViewById(R.id.hopitalQuiContreRefere);
        EditText institutionDeContreReference = findViewById(R.id.institutionDeContreReference);

        // Same date-then-time flow as the observation rows. This value is optional: saving the
        // second form does not check it.
        RelativeLayout dateEtHeureDArrivee = findViewById(R.id.dateEtHeureDArrivee);
        TextView dateEtHeureDArriveek = findViewById(R.id.dateEtHeureDArriveek);

        dateEtHeureDArrivee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtenir la date et l'heure actuelles
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                // Créer un dialogue de sélection de date
                DatePickerDialog datePickerDialog = new DatePickerDialog(ConduiteTenirTraitement.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Une fois la date sélectionnée, créer un dialogue de sélection d'heure
                        TimePickerDialog timePickerDialog = new TimePickerDialog(ConduiteTenirTraitement.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


                                // Le mois du DatePicker commence à 0
                                String moiss = (month + 1 <=9)?"0"+(month + 1):String.valueOf(month + 1);
                                String joures = (dayOfMonth <=9)?"0"+dayOfMonth:String.valueOf(dayOfMonth);
                                String heures = (hourOfDay <=9)?"0"+hourOfDay:String.valueOf(hourOfDay);
                                String minutes = (minute <=9)?"0"+minute:String.valueOf(minute);


                                String dateEtHeure = year+"-"+ moiss+"-"+ joures +" "+heures+":"+minutes;
                                dateEtHeureDArriveek.setText(dateEtHeure);
                            }
                        }, hourOfDay, minute, true);
                        timePickerDialog.show();
                    }
                }, year, month, dayOfMonth);
                datePickerDialog.show();
            }
        });

        // Another optional date/time row with the same picker flow, stored as "datep_cr" when the
        // second form is saved.
        RelativeLayout dateEtHeureDePriseEnCharge = findViewById(R.id.dateEtHeureDePriseEnCharge);
        TextView dateEtHeureDePriseEnChargek = findViewById(R.id.dateEtHeureDePriseEnChargek);

        dateEtHeureDePriseEnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtenir la date et l'heure actuelles
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                // Créer un dialogue de sélection de date
                DatePickerDialog datePickerDialog = new DatePickerDialog(ConduiteTenirTraitement.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Une fois la date sélectionnée, créer un dialogue de sélection d'heure
                        TimePickerDialog timePickerDialog = new TimePickerDialog(ConduiteTenirTraitement.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


                                // Le mois du DatePicker commence à 0
                                String moiss = (month + 1 <=9)?"0"+(month + 1):String.valueOf(month + 1);
                                String joures = (dayOfMonth <=9)?"0"+dayOfMonth:String.valueOf(dayOfMonth);
                                String heures = (hourOfDay <=9)?"0"+hourOfDay:String.valueOf(hourOfDay);
                                String minutes = (minute <=9)?"0"+minute:String.valueOf(minute);


                                String dateEtHeure = year+"-"+ moiss+"-"+ joures +" "+heures+":"+minutes;
                                dateEtHeureDePriseEnChargek.setText(dateEtHeure);
                            }
                        }, hourOfDay, minute, true);
                        timePickerDialog.show();
                    }
                }, year, month, dayOfMonth);
                datePickerDialog.show();
            }
        });

        // Service is the last of the six required fields of the second form. The "type_consult"
        // fetch below fills it but leaves it editable.
        EditText service = findViewById(R.id.service);
        EditText provenance = findViewById(R.id.provenance);
        EditText modeDevacuation = findViewById(R.id.modeDevacuation);

        EditText traitementRecuDansEtablissementReference = findViewById(R.id.traitementRecuDansEtablissementReference);
        EditText traitCr = findViewById(R.id.traitementRecuDansEtablissementReference);

        EditText traitementASuivre = findViewById(R.id.traitementASuivre);
        EditText modeEtDateDeSortie = findViewById(R.id.modeEtDateDeSortie);
        EditText nomsEtPrenomsDuMedecinResponsable = findViewById(R.id.nomsEtPrenomsDuMedecinResponsable);

        // Saves the second form. Six fields are required, checked in order, and only the first
        // empty one is reported. Any other field may be empty and is still sent.
        RelativeLayout enregistrerCR = findViewById(R.id.enregistrerCR);
        enregistrerCR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Read when the button is tapped, so it reflects any earlier replacement of
                // "numeroVisite" by a server matricule.
                String numero = stock.fetchVisite("numeroVisite");

                String nomsEtPrenomsx = nomsEtPrenoms.getText().toString();
                String agex = age.getText().toString();
                String sexex = sexe.getText().toString();
                String numeroDossierx = numeroDossier.getText().toString();
                String contactx = contact.getText().toString();
                String numeroRegistreSigx = numeroRegistreSig.getText().toString();
                String hopitalQuiContreReferex = hopitalQuiContreRefere.getText().toString();
                String institutionDeContreReferencex = institutionDeContreReference.getText().toString();
                String dateEtHeureDArriveex = dateEtHeureDArriveek.getText().toString();
                String dateEtHeureDePriseEnChargex = dateEtHeureDePriseEnChargek.getText().toString();
                String servicex = service.getText().toString();
                String provenancex = provenance.getText().toString();
                String modeDevacuationx = modeDevacuation.getText().toString();

                String traitementRecuDansEtablissementReferencex = traitementRecuDansEtablissementReference.getText().toString();
                String traitementASuivrex = traitementASuivre.getText().toString();
                String modeEtDateDeSortiex = modeEtDateDeSortie.getText().toString();
                String nomsEtPrenomsDuMedecinResponsablex = nomsEtPrenomsDuMedecinResponsable.getText().toString();

                // The checks match the identity fields the "OKxx" path prefills. When those
                // fetches succeed, only service and the optional fields are left for the user to
                // type.
                if (nomsEtPrenomsx.equals(""))
                    alerte("Vous devez obligatoirement remplir le champs Nom et Prénoms !");
                else if (agex.equals(""))
                    alerte("Vous devez obligatoirement remplir le champs Age !");
                else if (sexex.equals(""))
                    alerte("Vous devez obligatoirement remplir le champs Sexe !");
                else if (numeroDossierx.equals(""))
                    alerte("Vous devez obligatoirement remplir le champs N° dossier !");
                else if (contactx.equals(""))
                    alerte("Vous devez obligatoirement remplir le champs Contact!");
                else if (servicex.equals(""))
                    alerte("Vous devez obligatoirement remplir le champs SERVICE !");
                else {
                    // All four outcomes write the same CR values locally with statut_cr "finish",
                    // set "ficheReference" to "yes" and show a message. The outcomes differ in the
                    // key used for the local update, in the value stored as "numeroVisite", and in
                    // whether the message mentions printing.
                    controlsApp.sendContreReference(servicex,nomsEtPrenomsx, agex, sexex, numeroDossierx, contactx,numeroRegistreSigx,hopitalQuiContreReferex,institutionDeContreReferencex,dateEtHeureDArriveex,dateEtHeureDePriseEnChargex,servicex,provenancex,modeDevacuationx,traitementRecuDansEtablissementReferencex,traitementASuivrex,modeEtDateDeSortiex,nomsEtPrenomsDuMedecinResponsablex, numero, new ReponseServer() {
                        @Override
                        public void onSuccess(String success) {

                            JsonObject jsonObject;
                            try
                            {
                                Gson gson = new Gson();
                                jsonObject = gson.fromJson(success, JsonObject.class);
                                //Depuis le serveur
                                String statut = jsonObject.get("statut").getAsString();
                                String matricule = jsonObject.get("matricule").getAsString();

                                // The same test as the main submit: "success" and a non-empty
                                // matricule. Anything else falls to the else branch.
                                if (statut.equals("success") && !matricule.equals(""))
                                {

                                    // "numeroVisite" becomes the server's matricule. The print
                                    // button and any later read of that entry, such as the main
                                    // submit's, now use the matricule instead of the old visit
                                    // number.
                                    stock.updateVisite("numeroVisite", matricule);
                                    // Setting "yes" unlocks the print and close buttons in the
                                    // same session, without waiting for a new "statut_cr" fetch.
                                    stock.updateVisite("ficheReference","yes");
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("nsig_cr",numeroRegistreSigx);
                                    contentValues.put("service_cr",servicex);
                                    contentValues.put("hopital_cr",hopitalQuiContreReferex);
                                    contentValues.put("instit_cr",institutionDeContreReferencex);
                                    contentValues.put("datea_cr",dateEtHeureDArriveex);
                                    contentValues.put("datep_cr",dateEtHeureDePriseEnChargex);
                                    contentValues.put("pro_cr",provenancex);
                                    contentValues.put("mode_cr",modeDevacuationx);
                                    contentValues.put("trait_cr",traitCr.getText().toString());
                                    contentValues.put("traitr_cr",traitementASuivrex);
                                    contentValues.put("mods_cr",modeEtDateDeSortiex);
                                    contentValues.put("noms_cr",nomsEtPrenomsDuMedecinResponsablex);
                                    contentValues.put("statut_cr","finish");
                                    // Keyed by the matricule, the same value just stored as
                                    // "numeroVisite".
                                    baseDonnees.updateCRSpace(matricule,contentValues);

                                    alerte("Enregistrement effectué avec succès !, Cliquez sur Imprimer pour télécharger le fichier PDF de cette fiche. Enfin cliquez sur Fermer le formulaire pur continuer la visite.");

                                }
                                else {
                                    // The server answered without success or without a matricule.
                                    // The local update is keyed by the visit number read at tap
                                    // time, and that same number is stored back as "numeroVisite".
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("nsig_cr",numeroRegistreSigx);
                                    contentValues.put("service_cr",servicex);
                                    contentValues.put("hopital_cr",hopitalQuiContreReferex);
                                    contentValues.put("instit_cr",institutionDeContreReferencex);
                                    contentValues.put("datea_cr",dateEtHeureDArriveex);
                                    contentValues.put("datep_cr",dateEtHeureDePriseEnChargex);
                                    contentValues.put("pro_cr",provenancex);
                                    contentValues.put("mode_cr",modeDevacuationx);
                                    contentValues.put("trait_cr",traitCr.getText().toString());
                                    contentValues.put("traitr_cr",traitementASuivrex);
                                    contentValues.put("mods_cr",modeEtDateDeSortiex);
                                    contentValues.put("noms_cr",nomsEtPrenomsDuMedecinResponsablex);
                                    contentValues.put("statut_cr","finish");
                                    baseDonnees.updateCRSpace(numero,contentValues);

                                    stock.updateVisite("numeroVisite", numero);
                                    stock.updateVisite("ficheReference","yes");
                                    alerte("Enregistrement effectué avec succès !,Cliquez sur Fermer le formulaire pur continuer la visite.");
                                }

                            }
                            catch (Exception e)
                            {

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("nsig_cr",numeroRegistreSigx);
                                contentValues.put("service_cr",servicex);
                                contentValues.put("hopital_cr",hopitalQuiContreReferex);
                                contentValues.put("instit_cr",institutionDeContreReferencex);
                                contentValues.put("datea_cr",dateEtHeureDArriveex);
                                contentValues.put("datep_cr",dateEtHeureDePriseEnChargex);
                                contentValues.put("pro_cr",provenancex);
                                contentValues.put("mode_cr",modeDevacuationx);
                                contentValues.put("trait_cr",traitCr.getText().toString());
                                contentValues.put("traitr_cr",traitementASuivrex);
                                contentValues.put("mods_cr",modeEtDateDeSortiex);
                                contentValues.put("noms_cr",nomsEtPrenomsDuMedecinResponsablex);
                                contentValues.put("statut_cr","finish");
                                baseDonnees.updateCRSpace(numero,contentValues);

                                stock.updateVisite("numeroVisite", numero);
                                stock.updateVisite("ficheReference","yes");
                                alerte("Enregistrement effectué avec succès !,Cliquez sur Fermer le formulaire pur continuer la visite.");
                            }
                        }

                        // Even a failed request marks the form as saved locally and sets
                        // "ficheReference" to "yes", so closing and printing are allowed without a
                        // server reply.
                        @Override
                        public void onError(VolleyError error) {

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("nsig_cr",numeroRegistreSigx);
                            contentValues.put("service_cr",servicex);
                            contentValues.put("hopital_cr",hopitalQuiContreReferex);
                            contentValues.put("instit_cr",institutionDeContreReferencex);
                            contentValues.put("datea_cr",dateEtHeureDArriveex);
                            contentValues.put("datep_cr",dateEtHeureDePriseEnChargex);
                            contentValues.put("pro_cr",provenancex);
                            contentValues.put("mode_cr",modeDevacuationx);
                            contentValues.put("trait_cr",traitCr.getText().toString());
                            contentValues.put("traitr_cr",traitementASuivrex);
                            contentValues.put("mods_cr",modeEtDateDeSortiex);
                            contentValues.put("noms_cr",nomsEtPrenomsDuMedecinResponsablex);
                            contentValues.put("statut_cr","finish");
                            baseDonnees.updateCRSpace(numero,contentValues);

                            stock.updateVisite("numeroVisite", numero);
                            stock.updateVisite("ficheReference","yes");
                            alerte("Enregistrement effectué avec succès !,Cliquez sur Fermer le formulaire pur continuer la visite.");
                        }
                    });
                }
            }
        });

        // Hidden until the "crFiche" fetch below answers exactly "OKxx". Any other answer, or an
        // error, keeps the second form hidden for the rest of this screen's life.
        RelativeLayout contreReferencePage = findViewById(R.id.contreReferencePage);
        contreReferencePage.setVisibility(View.GONE);

        // On "OKxx", the page is shown and six independent fetches prefill it. Their replies may
        // arrive in any order. Each field is filled only by its own fetch, and a failed fetch
        // leaves its field empty and editable.
        ReponseServer crFicheResponse = new ReponseServer()
        {

            @Override
            public void onSuccess(String response) {

                if (response.equals("OKxx"))
                {
                    contreReferencePage.setVisibility(View.VISIBLE);


                    controlsApp.fetchVisite("noms_dax", new ReponseServer() {
                        @Override
                        public void onSuccess(String response) {

                            // Locking the field after filling it stops edits to the fetched name,
                            // but the value is still read and validated on save.
                            nomsEtPrenoms.setText(response);
                            nomsEtPrenoms.setEnabled(false);

                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });

                    // The same fill-and-lock step for age. If this fetch fails, the field stays
                    // editable and must be typed for the save check to pass.
                    controlsApp.fetchVisite("agexx", new ReponseServer() {
                        @Override
                        public void onSuccess(String response) {

                            age.setText(response);
                            age.setEnabled(false);
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });

                    controlsApp.fetchVisite("sexe_da", new ReponseServer() {
                        @Override
                        public void onSuccess(String response) {


                            sexe.setText(response);
                            sexe.setEnabled(false);

                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });

                    controlsApp.fetchVisite("ndossier_da", new ReponseServer() {
                        @Override
                        public void onSuccess(String response) {

                            numeroDossier.setText(response);
                            numeroDossier.setEnabled(false);

                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });

                    controlsApp.fetchVisite("telun_da", new ReponseServer() {
                        @Override
                        public void onSuccess(String response) {


                            contact.setText(response);
                            contact.setEnabled(false);

                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });

                    // Unlike the five fields above, service is filled but not disabled, so the
                    // user can change it before saving.
                    controlsApp.fetchVisite("type_consult", new ReponseServer() {
                        @Override
                        public void onSuccess(String response) {

                            service.setText(response);

                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });


                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        // Fired once per onCreate. The result only controls whether the second form appears; it
        // does not change "ficheReference".
        controlsApp.fetchVisite("crFiche", crFicheResponse);

        // Sets "ficheReference" from the server's "statut_cr": "finish" gives "yes" and any other
        // reply gives "no". On error the stored value is left as it was, which may be left over
        // from an earlier visit.
        ReponseServer reponseServer = new ReponseServer()
        {
            @Override
            public void onSuccess(String response) {

                if (response.equals("finish"))
                    stock.updateVisite("ficheReference","yes");
                else
                    stock.updateVisite("ficheReference","no");
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        // This fetch runs in parallel with the "crFiche" fetch. If it answers after a save in this
        // session, it can overwrite the "yes" written by that save.
        controlsApp.fetchVisite("statut_cr", reponseServer);

        // Printing needs "ficheReference" to be "yes". The page is opened with an ACTION_VIEW
        // intent whose query parameter is the current "numeroVisite", which after a successful
        // save is the server's matricule.
        RelativeLayout btnPrinter = findViewById(R.id.imprimerCR);
        btnPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (stock.fetchVisite("ficheReference").equals("yes"))
                {
                    Uri webpage = Uri.parse("https://preview.docs.example/pres_doc/fill/cr?numbercrconsult="+stock.fetchVisite("numeroVisite"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                }
                else alerte("Veuillez remplir la fiche de contre reference et l'enregistrer avant de pouvoir l'imprimer.");

            }
        });

        // The second form can be hidden only once "ficheReference" is "yes". Otherwise the alert
        // explains that the form must be saved first.
        RelativeLayout fermerLeFormulaire = findViewById(R.id.fermerLeFormulaire);
        fermerLeFormulaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (stock.fetchVisite("ficheReference").equals("yes"))
                {
                    contreReferencePage.setVisibility(View.GONE);
                }
                else
                    alerte("Vous avez sélectionner l'élément 'Référé d'un centre de santé' dans la fiche 'Données administratives'. Pour procéder, veuilllez remplir obligatoirement cette fiche de contre réference et l'enregistrer afin de pouvoir continuer votre visite. Une fois terminé, Vous pouvez fermer le formulaire pour poursuivre votre visite.");
            }
        });

        // Turns every row returned by synBaseDonnees into a JSONObject keyed by column name, with
        // each value read as a string. Any row whose four statuses are all non-"0" is then sent.
        // The cursor is declared outside the try so that finally can close it on every path.
        Cursor cursor = null;
        try {
            cursor = baseDonnees.synBaseDonnees();
            JSONArray jsonArray = new JSONArray();

            // moveToFirst returns false for an empty cursor. The array then stays empty and
            // nothing is sent.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // A NULL column gives a null string, and org.json's put with a null value
                        // leaves that key out of the object. The getString calls below then throw
                        // for a row whose status column is NULL.
                        jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }

            // Each row is turned into its JSON text here and parsed again in the next loop. The
            // object sent is therefore built from that text, with the same keys and values.
            String[] stringArray = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                stringArray[i] = obj.toString();
            }


            for (int t = 0; t < stringArray.length; t++) {

                JSONObject jsonObj = new JSONObject(stringArray[t]);

                // Obtenir les statuts de chaque fiche
                String statut_ai = jsonObj.getString("statut_ai");
                String statut_eccp = jsonObj.getString("statut_eccp");
                String statut_ec = jsonObj.getString("statut_ec");
                String statut_ctt = jsonObj.getString("statut_ctt");


                // Synchroniser seulement si aucun des statuts ne vaut "0"
                if (!statut_ai.equals("0") && !statut_eccp.equals("0") && !statut_ec.equals("0") && !statut_ctt.equals("0")) {

                    // Fire-and-forget: both callbacks are empty, so nothing here records that a
                    // row was sent or retries one that failed.
                    controlsApp.syncData(String.valueOf(jsonObj), new ReponseServer() {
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
            // Only JSON errors are caught here. Any other exception from the cursor or the helpers
            // propagates out of onCreate after finally closes the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Refreshes "statutligne" in stock only; unlike the blocked path, it does not update the
        // provider row. The new value is first checked on the next onCreate.
        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String success) {

                stock.updateSpace("statutligne",success);

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
        
    }

    /**
     * Shows a modal dialog titled "Alerte" with a single OK button. Validation failures and save
     * confirmations both use it, and the dialog does not change any state.
     */
    private void alerte(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alerte")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // Ferme la boîte de dialogue
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
