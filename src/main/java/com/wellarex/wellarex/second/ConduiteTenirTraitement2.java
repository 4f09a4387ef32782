/*
 * Drives the last step of a visit: a treatment form (diagnosis, treatment, an outcome picked from
 * a spinner and, for the M.O outcome, an observation duration with start and end date-times) and,
 * for visits whose administrative entry mode is the referral value, a counter-referral page shown
 * over it. Everything is wired in onCreate: the spinner stores its choice in Stock, four
 * date-then-time picker pairs fill TextViews with yyyy-MM-dd HH:mm text, and the Continue handler
 * validates, writes the record through BaseDonnees under the visit number from Stock, clears the
 * visit and opens ConsultSuccess. The counter-referral page is prefilled from the stored
 * administrative data, and saving it sets ficheReference to "yes" in Stock. That flag is also set
 * at startup from the local CR record and from a server query, and it decides whether Close hides
 * the page and which message Print shows.
 */
package com.wellarex.wellarex.second;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.wellarex.wellarex.ConsultSuccess;
import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding both forms; all view lookups and listeners are set up in onCreate, and alerte
 * is the single helper used for every validation and status message.
 */
public class ConduiteTenirTraitement2 extends AppCompatActivity {
    Context context;
    RelativeLayout dateEtHeureDebutMo;
    RelativeLayout dateEtHeureFinMo;
    boolean dialogShown = false;
    boolean dialogShown2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_conduite_tenir_traitement2);

        BaseDonnees baseDonnees;
        // One BaseDonnees instance serves the whole activity: the Continue and Save handlers write
        // through it and the prefill block at the end reads through it.
        baseDonnees = new BaseDonnees(this);
        RelativeLayout chargexx = findViewById(R.id.chargexx);
        // The loading overlay starts hidden and is only toggled around the save in the Continue
        // handler.
        chargexx.setVisibility(View.GONE);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue) );
        // SYSTEM_UI_FLAG_VISIBLE clears any earlier system UI flags, so the status bar, coloured
        // blue just above, stays shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Stock carries the visit keys shared by the handlers: numeroVisite identifies the visit,
        // issueDeLaConsultationCTT passes the spinner choice to Continue, and ficheReference gates
        // the Print and Close buttons.
        Stock stock = new Stock(this);
        // Used once, at the end of onCreate, for the server query on statut_cr.
        ControlsApp controlsApp = new ControlsApp(ConduiteTenirTraitement2.this);

        //DEBUT - Block - Issue de la consultation

        LinearLayout blocMo = findViewById(R.id.blocMo);
        // The observation block (duration plus start and end date-times) stays hidden until M.O is
        // chosen in the spinner.
        blocMo.setVisibility(View.GONE);

        Spinner spinner = findViewById(R.id.issueDeLaConsultation);
        // Index 0 is a placeholder. The label itself is what gets stored as the outcome, and the
        // listener and the Continue handler compare against the exact strings "---" and "M.O", so
        // renaming either entry means changing those checks too.
        String[] items = {"---","Sortie(e)", "Hospitalisé(e)", "M.O", "Référé(e) en interne", "Référé(e) externe", "Cas presumé de TB référé","A Revoir", "Décédé(e)"};

        // Plain platform spinner layouts; the displayed text is the array entry unchanged.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Android reports the initial selection (position 0) once the spinner is laid out, so this
        // listener normally runs at startup and stores "0", the value Continue treats as "no
        // outcome chosen".
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();


                // M.O is stored like any other outcome but also reveals the observation block.
                // Other choices hide it without clearing the fields, so values typed earlier stay
                // in the hidden views and are still read on save.
                if (selectedItem.equals("M.O")) {
                    stock.updateVisite("issueDeLaConsultationCTT",selectedItem);
                    blocMo.setVisibility(View.VISIBLE);
                }else {

                    // Any real outcome other than M.O is stored as its label.
                    if (!selectedItem.equals("---")){
                        stock.updateVisite("issueDeLaConsultationCTT",selectedItem);
                        blocMo.setVisibility(View.GONE);
                    }else{
                        // The placeholder is stored as "0" rather than "---"; "0" is the sentinel
                        // the Continue handler rejects.
                        stock.updateVisite("issueDeLaConsultationCTT","0");
                        blocMo.setVisibility(View.GONE);
                    }
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //FIN - Block - Issue de la consultation

        EditText traitement = findViewById(R.id.traitement);

        EditText dureeDeMiseEnObservation = findViewById(R.id.dureeDeMiseEnObservation);
        dateEtHeureDebutMo = findViewById(R.id.dateEtHeureDebutMo);
        // The TextViews whose ids end in k display the chosen date-time; the save handlers read
        // their text, and Continue treats empty text as "not chosen".
        TextView dateEtHeureDebutMok = findViewById(R.id.dateEtHeureDebutMok);


        EditText diagnosticRetenu = findViewById(R.id.diagnosticRetenu);

        // Opens a date picker and then, from its callback, a time picker. The TextView is only
        // updated once both are confirmed, so cancelling either dialog keeps the previous value.
        dateEtHeureDebutMo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                // Both pickers open on the current date and time, read at the moment the field is
                // tapped.
                int minute = c.get(Calendar.MINUTE);

                // Afficher le DatePickerDialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(ConduiteTenirTraitement2.this, new DatePickerDialog.OnDateSetListener() {
                    // These parameters shadow the outer year, month and day, so the chosen date,
                    // not today's, is formatted below; hour and minute passed to the
                    // TimePickerDialog are still the current time from the outer scope.
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Après avoir sélectionné la date, afficher le TimePickerDialog
                        TimePickerDialog timePickerDialog = new TimePickerDialog(ConduiteTenirTraitement2.this, new TimePickerDialog.OnTimeSetListener() {
                            // Runs inside the date callback, so year, month and dayOfMonth here
                            // are the values chosen in the date dialog.
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String monthStr ="";
                                String dayOfMonthStr ="";
                                String hourOfDayStr ="";
                                String minuteStr ="";

                                // Le mois du DatePicker commence à 0
                                if(month + 1<=9){
                                    // Month is zero-based, so 1 is added before padding: index 0
                                    // becomes "01" and index 11 becomes "12".
                                    monthStr = "0"+(month + 1);
                                }else {
                                    monthStr = String.valueOf(month + 1);
                                }
                                // Day, hour and minute get the same two-digit padding, so every
                                // component has a fixed width.
                                if(dayOfMonth<=9){
                                    dayOfMonthStr = "0"+dayOfMonth;
                                }else {
                                    dayOfMonthStr = String.valueOf(dayOfMonth);
                                }
                                if(hourOfDay<=9){
                                    hourOfDayStr = "0"+hourOfDay;
                                }else {
                                    hourOfDayStr = String.valueOf(hourOfDay);
                                }
                                if(minute<=9){
                                    minuteStr = "0"+minute;
                                }else {
                                    minuteStr = String.valueOf(minute);
                                }

                                // Builds yyyy-MM-dd HH:mm by hand; for example year Y, month index
                                // 2, day 5 and time 9:07 give "Y-03-05 09:07". This text is
                                // exactly what gets saved.
                                String selectedDateTime = year+"-"+monthStr+"-"+dayOfMonthStr+" "+hourOfDayStr+":"+ minuteStr;
                                dateEtHeureDebutMok.setText(selectedDateTime);
                            }
                        }, hour, minute, true);

                        // The time dialog was created with the 24-hour flag, so hourOfDay arrives
                        // as 0–23, which matches the HH field.
                        timePickerDialog.show();
                    }
                }, year, month, day);

                // show() returns at once; the rest of the work happens in the two callbacks.
                datePickerDialog.show();
            }

        });

        dateEtHeureFinMo = findViewById(R.id.dateEtHeureFinMo);
        TextView dateEtHeureFinMok = findViewById(R.id.dateEtHeureFinMok);



        // Same date-then-time sequence and format as the start picker, writing to the end TextView
        // instead.
        dateEtHeureFinMo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                // Afficher le DatePickerDialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(ConduiteTenirTraitement2.this, new DatePickerDialog.OnDateSetListener() {
                    // As in the start picker, these parameters hold the chosen date and shadow the
                    // current-date locals.
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Après avoir sélectionné la date, afficher le TimePickerDialog
                        TimePickerDialog timePickerDialog = new TimePickerDialog(ConduiteTenirTraitement2.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String monthStr ="";
                                String dayOfMonthStr ="";
                                String hourOfDayStr ="";
                                String minuteStr ="";

                                // Le mois du DatePicker commence à 0
                                if(month + 1<=9){
                                    // Same zero-based month correction and two-digit padding as
                                    // the start picker.
                                    monthStr = "0"+(month + 1);
                                }else {
                                    monthStr = String.valueOf(month + 1);
                                }
                                if(dayOfMonth<=9){
                                    dayOfMonthStr = "0"+dayOfMonth;
                                }else {
                                    dayOfMonthStr = String.valueOf(dayOfMonth);
                                }
                                if(hourOfDay<=9){
                                    hourOfDayStr = "0"+hourOfDay;
                                }else {
                                    hourOfDayStr = String.valueOf(hourOfDay);
                                }
                                if(minute<=9){
                                    minuteStr = "0"+minute;
                                }else {
                                    minuteStr = String.valueOf(minute);
                                }

                                // Same yyyy-MM-dd HH:mm layout as the start value.
                                String selectedDateTime = year+"-"+monthStr+"-"+dayOfMonthStr+" "+hourOfDayStr+":"+ minuteStr;

                                // Read as datefin_ctt by the Continue handler.
                                dateEtHeureFinMok.setText(selectedDateTime);
                            }
                        }, hour, minute, true);

                        timePickerDialog.show();
                    }
                }, year, month, day);

                datePickerDialog.show();
            }
        });

        // Optional field; it is saved as pathologie_ctt but never validated.
        EditText autresPathalogiesAssociees = findViewById(R.id.autresPathalogiesAssociees);

        // DEBUT - Action sur le bouton Continuer CTT
        RelativeLayout btnContinue = findViewById(R.id.btnContinue);

        // Validates the treatment form in a fixed order and shows only the first failing rule:
        // diagnosis, treatment, outcome, then, for M.O only, duration, start and end. On success
        // it writes the record twice through BaseDonnees, clears the visit from Stock and opens
        // ConsultSuccess.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visit number and the outcome come from Stock, not from views, and are read
                // here, before supprimeVisite runs further down.
                String numeroVIStr = stock.fetchVisite("numeroVisite");
                String traitementStr = traitement.getText().toString();
                // Holds the spinner label, or "0" for the placeholder, as written by the spinner
                // listener.
                String issueDeLaConsultationStr = stock.fetchVisite("issueDeLaConsultationCTT");
                String dureeDeMiseEnObservationStr = dureeDeMiseEnObservation.getText().toString();
                String dateEtHeureDebutMoStr = dateEtHeureDebutMok.getText().toString();
                String dateEtHeureFinMoStr = dateEtHeureFinMok.getText().toString();
                String diagnosticRetenuStr = diagnosticRetenu.getText().toString();
                String autresPathalogiesAssocieesStr = autresPathalogiesAssociees.getText().toString();

                // equals("") only rejects empty text; a field holding only spaces passes.
                if (diagnosticRetenuStr.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs Diagnostic retenu !");
                }else{
                    if (traitementStr.equals("")) {
                        alerte("Vous devez obligatoirement remplir le champs Traitement !");
                    }else{
                        // "0" is the placeholder value written by the spinner listener.
                        if (issueDeLaConsultationStr.equals("0")) {
                            alerte("Veuillez sélectionner un élément pour le champs Issue de la consultation");
                        }else{
                            // Only M.O makes the observation fields mandatory; the three checks
                            // follow their order on screen.
                            if (issueDeLaConsultationStr.equals("M.O")){
                                if (dureeDeMiseEnObservationStr.equals("")){
                                    alerte("Après avoir sélectionner l'élément M.O dans le champs Issue de la consultation vous devez obligatoirement remplir le champs Durée de mise en observation(Mo).");
                                }else{
                                    if (dateEtHeureDebutMoStr.equals("")){
                                        alerte("Après avoir sélectionner l'élément M.O dans le champs Issue de la consultation vous devez obligatoirement remplir le champs Date et heure début (Mo).");
                                    }else{
                                        if (dateEtHeureFinMoStr.equals("")){
                                            alerte("Après avoir sélectionner l'élément M.O dans le champs Issue de la consultation vous devez obligatoirement remplir le champs Date et heure fin (Mo).");
                                        }else{
                                            // The overlay is shown here and hidden again at the
                                            // end of this same handler.
                                            chargexx.setVisibility(View.VISIBLE);
                                            ContentValues value;
                                            value = new ContentValues();
                                            // Column names map to form values; statut_ctt "finish"
                                            // marks the step as completed.
                                            value.put("diagnostic_ctt",diagnosticRetenuStr);
                                            value.put("traitement_ctt",traitementStr);
                                            value.put("issue_ctt",issueDeLaConsultationStr);
                                            value.put("duree_ctt",dureeDeMiseEnObservationStr);
                                            value.put("datedebut_ctt",dateEtHeureDebutMoStr);
                                            value.put("datefin_ctt",dateEtHeureFinMoStr);
                                            value.put("statut_ctt", "finish");
                                            value.put("pathologie_ctt", autresPathalogiesAssocieesStr);
                                            // Updates the row keyed by the visit number.
                                            // insererDonneesCTT2 then receives the same values as
                                            // separate arguments, with numeroVIStr second and the
                                            // status before the pathology text, and that order
                                            // must match its parameter list.
                                            baseDonnees.updateCTTSpace(numeroVIStr,value);
                                            baseDonnees.insererDonneesCTT2(
                                                    diagnosticRetenuStr,
                                                    numeroVIStr,
                                                    traitementStr,
                                                    issueDeLaConsultationStr,
                                                    dureeDeMiseEnObservationStr,
                                                    dateEtHeureDebutMoStr,
                                                    dateEtHeureFinMoStr,
                                                    "finish",
                                                    autresPathalogiesAssocieesStr
                                            );
                                            // The visit is cleared only after both writes, because
                                            // numeroVIStr was captured earlier. ConsultSuccess is
                                            // then started on top of this activity, which is not
                                            // finished here.
                                            stock.supprimeVisite();
                                            Intent intent = new Intent(ConduiteTenirTraitement2.this,ConsultSuccess.class);
                                            ConduiteTenirTraitement2.this.startActivity(intent);
                                            chargexx.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }else {
                                // Outcomes other than M.O skip the observation checks but still
                                // save whatever the duration and date fields hold, which can be
                                // empty or left over from an earlier M.O choice.
                                chargexx.setVisibility(View.VISIBLE);
                                ContentValues value;
                                value = new ContentValues();
                                value.put("diagnostic_ctt",diagnosticRetenuStr);
                                value.put("traitement_ctt",traitementStr);
                                value.put("issue_ctt",issueDeLaConsultationStr);
                                value.put("duree_ctt",dureeDeMiseEnObservationStr);
                                value.put("datedebut_ctt",dateEtHeureDebutMoStr);
                                value.put("datefin_ctt",dateEtHeureFinMoStr);
                                value.put("statut_ctt", "finish");
                                value.put("pathologie_ctt", autresPathalogiesAssocieesStr);
                                // Same update, insert, clear and navigate sequence as the M.O
                                // branch; a change to one branch has to be mirrored in the other.
                                baseDonnees.updateCTTSpace(numeroVIStr,value);
                                baseDonnees.insererDonneesCTT2(
                                        diagnosticRetenuStr,
                                        numeroVIStr,
                                        traitementStr,
                                        issueDeLaConsultationStr,
                                        dureeDeMiseEnObservationStr,
                                        dateEtHeureDebutMoStr,
                                        dateEtHeureFinMoStr,
                                        "finish",
                                        autresPathalogiesAssocieesStr
                                );
                                stock.supprimeVisite();
                                Intent intent = new Intent(ConduiteTenirTraitement2.this,ConsultSuccess.class);
                                ConduiteTenirTraitement2.this.startActivity(intent);
                                chargexx.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

        // FIN - Action sur le bouton Continuer CTT




        //DEBUT - Fiche de contre reference

        EditText nomsEtPrenoms = findViewById(R.id.nomsEtPrenoms);
        EditText age = findViewById(R.id.age);
        EditText sexe = findViewById(R.id.sexe);
        EditText numeroDossier = findViewById(R.id.numeroDossier);
        EditText contact = findViewById(R.id.contact);
        EditText numeroRegistreSig = findViewById(R.id.numeroRegistreSig);
        EditText hopitalQuiContreRefere = findViewById(R.id.hopitalQuiContreRefere);
        EditText institutionDeContreReference = findViewById(R.id.institutionDeContreReference);
        // The arrival and care-start pickers use the same date-then-time flow and yyyy-MM-dd HH:mm
        // format as the observation pickers.
        RelativeLayout dateEtHeureDArrivee = findViewById(R.id.dateEtHeureDArrivee);
        TextView dateEtHeureDArriveek = findViewById(R.id.dateEtHeureDArriveek);
        dateEtHeureDArrivee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                // Afficher le DatePickerDialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(ConduiteTenirTraitement2.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Après avoir sélectionné la date, afficher le TimePickerDialog
                        TimePickerDialog timePickerDialog = new TimePickerDialog(ConduiteTenirTraitement2.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String monthStr ="";
                                String dayOfMonthStr ="";
                                String hourOfDayStr ="";
                                String minuteStr ="";

                                // Le mois du DatePicker commence à 0
                                if(month + 1<=9){
                                    monthStr = "0"+(month + 1);
                                }else {
                                    monthStr = String.valueOf(month + 1);
                                }
                                if(dayOfMonth<=9){
                                    dayOfMonthStr = "0"+dayOfMonth;
                                }else {
                                    dayOfMonthStr = String.valueOf(dayOfMonth);
                                }
                                if(hourOfDay<=9){
                                    hourOfDayStr = "0"+hourOfDay;
                                }else {
                                    hourOfDayStr = String.valueOf(hourOfDay);
                                }
                                if(minute<=9){
                                    minuteStr = "0"+minute;
                                }else {
                                    minuteStr = String.valueOf(minute);
                                }

                                // Padded the same way; this text is saved as datea_cr.
                                String selectedDateTime = year+"-"+monthStr+"-"+dayOfMonthStr+" "+hourOfDayStr+":"+ minuteStr;
                                dateEtHeureDArriveek.setText(selectedDateTime);
                            }
                        }, hour, minute, true);

                        timePickerDialog.show();
                    }
                }, year, month, day);

                datePickerDialog.show();
            }
        });

        RelativeLayout dateEtHeureDePriseEnCharge = findViewById(R.id.dateEtHeureDePriseEnCharge);
        TextView dateEtHeureDePriseEnChargek = findViewById(R.id.dateEtHeureDePriseEnChargek);
        dateEtHeureDePriseEnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                // Afficher le DatePickerDialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(ConduiteTenirTraitement2.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Après avoir sélectionné la date, afficher le TimePickerDialog
                        TimePickerDialog timePickerDialog = new TimePickerDialog(ConduiteTenirTraitement2.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String monthStr ="";
                                String dayOfMonthStr ="";
                                String hourOfDayStr ="";
                                String minuteStr ="";

                                // Le mois du DatePicker commence à 0
                                if(month + 1<=9){
                                    monthStr = "0"+(month + 1);
                                }else {
                                    monthStr = String.valueOf(month + 1);
                                }
                                if(dayOfMonth<=9){
                                    dayOfMonthStr = "0"+dayOfMonth;
                                }else {
                                    dayOfMonthStr = String.valueOf(dayOfMonth);
                                }
                                if(hourOfDay<=9){
                                    hourOfDayStr = "0"+hourOfDay;
                                }else {
                                    hourOfDayStr = String.valueOf(hourOfDay);
                                }
                                if(minute<=9){
                                    minuteStr = "0"+minute;
                                }else {
                                    minuteStr = String.valueOf(minute);
                                }

                                String selectedDateTime = year+"-"+monthStr+"-"+dayOfMonthStr+" "+hourOfDayStr+":"+ minuteStr;

                                // This text is saved as datep_cr.
                                dateEtHeureDePriseEnChargek.setText(selectedDateTime);
                            }
                        }, hour, minute, true);

                        timePickerDialog.show();
                    }
                }, year, month, day);

                datePickerDialog.show();
            }
        });
        // Service is required on save and is prefilled from type_consult when the page is shown.
        // Unlike the other prefilled fields, it stays editable.
        EditText service = findViewById(R.id.service);
        EditText provenance = findViewById(R.id.provenance);
        EditText modeDevacuation = findViewById(R.id.modeDevacuation);
        EditText traitementRecuDansEtablissementReference = findViewById(R.id.traitementRecuDansEtablissementReference);
        EditText traitementA_suivre = findViewById(R.id.traitementASuivre);
        EditText modeEtDateDeSortie = findViewById(R.id.modeEtDateDeSortie);
        EditText nomsEtPrenomsDuMedecinResponsable = findViewById(R.id.nomsEtPrenomsDuMedecinResponsable);

        //FIN - Fiche de contre reference

        RelativeLayout enregistrerCR = findViewById(R.id.enregistrerCR);

        // Checks name, age, sex, file number, contact and service in that order and stops at the
        // first empty one. On success it updates the CR record for the visit and sets
        // ficheReference to "yes".
        enregistrerCR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visit number is read from Stock at click time.
                String numeroVD = stock.fetchVisite("numeroVisite");
                String nomsEtPrenomsStr = nomsEtPrenoms.getText().toString();
                String ageStr = age.getText().toString();
                String sexeStr = sexe.getText().toString();
                String numeroDossierStr = numeroDossier.getText().toString();
                String contactStr = contact.getText().toString();
                String numeroRegistreSigStr = numeroRegistreSig.getText().toString();
                String hopitalQuiContreRefereStr =  hopitalQuiContreRefere.getText().toString();
                String institutionDeContreReferenceStr =  institutionDeContreReference.getText().toString();
                String dateEtHeureDArriveeStr = dateEtHeureDArriveek.getText().toString();
                String dateEtHeureDePriseEnChargeStr = dateEtHeureDePriseEnChargek.getText().toString();
                String serviceStr = service.getText().toString();
                String provenanceStr = provenance.getText().toString();
                String modeDevacuationStr = modeDevacuation.getText().toString();
                String traitementRecuDansEtablissementReferenceStr = traitementRecuDansEtablissementReference.getText().toString();
                String traitementA_suivreStr = traitementA_suivre.getText().toString();
                String modeEtDateDeSortieStr = modeEtDateDeSortie.getText().toString();
                String nomsEtPrenomsDuMedecinResponsableStr = nomsEtPrenomsDuMedecinResponsable.getText().toString();

                if (nomsEtPrenomsStr.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Nom et Prénoms !");
                }else{
                    if (ageStr.equals("")){
                        alerte("Vous devez obligatoirement remplir le champs Age !");
                    }else{
                        if (sexeStr.equals("")){
                            alerte("Vous devez obligatoirement remplir le champs Sexe !");
                        }else{
                            if (numeroDossierStr.equals("")){
                                alerte("Vous devez obligatoirement remplir le champs N° dossier !");
                            }else{
                                if (contactStr.equals("")){
                                    alerte("Vous devez obligatoirement remplir le champs Contact!");
                                }else{
                                    if (serviceStr.equals("")){
                                        alerte("Vous devez obligatoirement remplir le champs SERVICE !");
                                    }else{
                                        // Name, age, sex, file number and contact are checked but
                                        // not written here; only service and the referral details
                                        // go into the values.
                                        ContentValues values = new ContentValues();
                                        values.put("nsig_cr",numeroRegistreSigStr);
                                        values.put("service_cr",serviceStr);
                                        values.put("hopital_cr",hopitalQuiContreRefereStr);
                                        values.put("instit_cr",institutionDeContreReferenceStr);
                                        values.put("datea_cr",dateEtHeureDArriveeStr);
                                        values.put("datep_cr",dateEtHeureDePriseEnChargeStr);
                                        values.put("pro_cr",provenanceStr);
                                        values.put("mode_cr",modeDevacuationStr);
                                        // Reads the view again instead of using the string
                                        // captured above; both hold the same text.
                                        values.put("trait_cr",traitementRecuDansEtablissementReference.getText().toString());
                                        values.put("traitr_cr",traitementA_suivreStr);
                                        values.put("mods_cr",modeEtDateDeSortieStr);
                                        values.put("noms_cr",nomsEtPrenomsDuMedecinResponsableStr);
                                        // The startup check and the server query both compare
                                        // statut_cr with "finish" to set ficheReference to "yes".
                                        values.put("statut_cr","finish");
                                        baseDonnees.updateCRSpace(numeroVD,values);
                                        // Writes the same visit number back, then sets
                                        // ficheReference to "yes", which lets Close hide the page
                                        // and changes the message Print shows.
                                        stock.updateVisite("numeroVisite",numeroVD);
                                        stock.updateVisite("ficheReference","yes");
                                        // The page stays open after saving; the user dismisses it
                                        // with the Close button.
                                        alerte("Enregistrement effectué avec succès !,Cliquez sur Fermer le formulaire pur continuer la visite.");
                                    }
                                }
                            }
                        }
                    }
                }

            }
        });

        RelativeLayout contreReferencePage = findViewById(R.id.contreReferencePage);
        // Hidden by default; the block at the end of onCreate shows it only for visits whose entry
        // mode equals the referral value.
        contreReferencePage.setVisibility(View.GONE);

        RelativeLayout imprimerCR = findViewById(R.id.imprimerCR);

        // No printing is done here; both branches only show a message, chosen by ficheReference.
        imprimerCR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (stock.fetchVisite("ficheReference").equals("yes")){
                    alerte("Désolé, vous êtes en mode hors ligne et vous ne pouvez pas imprimer cette fiche. Veuillez fermer le formulaire pour continuer votre visite.");
                }else{
                    alerte("Veuillez remplir la fiche de contre reference et l'enregistrer.");
                }
            }
        });

        RelativeLayout fermerLeFormulaire = findViewById(R.id.fermerLeFormulaire);

        // Closing is allowed only once ficheReference is "yes"; otherwise the page stays visible
        // and an explanation is shown.
        fermerLeFormulaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stock.fetchVisite("ficheReference").equals("yes")){
                    contreReferencePage.setVisibility(View.GONE);
                }else{
                    alerte("Vous avez sélectionner l'élément 'Référé d'un centre de santé' dans la fiche 'Données administratives'. Pour procéder, veuilllez remplir obligatoirement cette fiche de contre réference et l'enregistrer afin de pouvoir continuer votre visite. Une fois terminé, Vous pouvez fermer le formulaire pour poursuivre votre visite.");
                }
            }
        });

        //-----------DEBUT---------------REQUETE SERVEUR ----------------------------------------------
        controlsApp.fetchVisite("statut_cr", new ReponseServer() {
            // This callback and the local check further down both write ficheReference; whichever
            // runs last decides its value.
            @Override
            public void onSuccess(String response)
            {
                if (response.equals("finish")){
                    stock.updateVisite("ficheReference","yes");
                }else{
                    stock.updateVisite("ficheReference","no");
                }
            }

            // Errors are ignored, which leaves ficheReference as set by the local check.
            @Override
            public void onError(VolleyError erreur)
            {
            }
        });

        // Both lookups take the visit number from Stock and return arrays of JSON object strings,
        // which are parsed below.
        String ficheDeContreReferenceLocal[] = baseDonnees.selectCRSpace(stock.fetchVisite("numeroVisite"));

        String donneeAdministratives[] = baseDonnees.selectDASpace(stock.fetchVisite("numeroVisite"));
        try {
            // Only the last element's statut_cr survives the loop. An empty array leaves statut_dr
            // as "", which sets ficheReference to "no" further down.
            int nombre_dr = ficheDeContreReferenceLocal.length;
            String jsonString = "";
            String statut_dr = "";
            for (int i = 0; i < nombre_dr; i++) {
                jsonString = ficheDeContreReferenceLocal[i];
                JSONObject jsonObject = new JSONObject(jsonString);
                // getString throws JSONException when the key is missing, which skips the rest of
                // this try block, including the prefill and the local ficheReference update.
                statut_dr = jsonObject.getString("statut_cr");
            }

            int nombre_da = donneeAdministratives.length;
            String mentree_da = "";
            String noms_da = "";
            String age_da = "";
            String sexe_da = "";
            String ndossier_da = "";
            String itemage_da = "";
            String type_consult = "";
            String telun_da = "";
            // As above, the last element wins. With no elements mentree_da stays "", so the
            // counter-referral page stays hidden.
            for (int i = 0; i < nombre_da; i++) {
                jsonString = donneeAdministratives[i];
                JSONObject jsonObject = new JSONObject(jsonString);
                mentree_da = jsonObject.getString("mentree_da");
                noms_da = jsonObject.getString("noms_da");
                age_da = jsonObject.getString("age_da");
                itemage_da = jsonObject.getString("itemage_da");
                sexe_da = jsonObject.getString("sexe_da");
                ndossier_da = jsonObject.getString("ndossier_da");
                telun_da = jsonObject.getString("telun_da");
                type_consult = jsonObject.getString("type_consult");
            }

            // This is an exact string match on the entry mode; any other value, even one differing
            // only in accents or spacing, keeps the page hidden.
            if (mentree_da.equals("Référé(e) d'un centre de santé")){
                contreReferencePage.setVisibility(View.VISIBLE);
                nomsEtPrenoms.setText(noms_da);
                // Prefilled identity fields are disabled so they keep the values from the
                // administrative record.
                nomsEtPrenoms.setEnabled(false);
                // itemage_da selects the unit: "an" gives years, with plural wording for values
                // above 1, and anything else gives months. For example, "3" gives "3 ans", "1" or
                // "0" gives "1 an" or "0 an", and "8" with another unit gives "8 mois".
                if (itemage_da.equals("an")){
                    // parseInt requires age_da to hold a whole number when the unit is years.
                    int ageValue =  Integer.parseInt(age_da);
                    if (ageValue > 1){
                        age_da = age_da + " ans";
                        age.setText(age_da);
                        age.setEnabled(false);
                    }else{
                        age_da = age_da + " an";
                        age.setText(age_da);
                        age.setEnabled(false);
                    }
                }else{
                    age_da = age_da + " mois";
                    age.setText(age_da);
                    age.setEnabled(false);
                }
                sexe.setText(sexe_da);
                sexe.setEnabled(false);
                numeroDossier.setText(ndossier_da);
                numeroDossier.setEnabled(false);
                contact.setText(telun_da);
                contact.setEnabled(false);
                service.setText(type_consult);
            }

            // A last CR row with status "finish" means the form was already saved, so Close and
            // Print behave as they do after a save.
            if (statut_dr.equals("finish")){
                stock.updateVisite("ficheReference","yes");
            }else{
                stock.updateVisite("ficheReference","no");
            }


        }catch (JSONException e) {
            // Parse failures are only logged; the screen stays usable with whatever was set before
            // the failure.
            e.printStackTrace();
        }

    }

    /**
     * Shows a modal alert whose single OK button dismisses it. The method returns right after
     * show(), so callers carry on without waiting for the user.
     */
    private void alerte( String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title is always "Alerte", for both errors and success messages.
        builder.setTitle("Alerte")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // Afficher la boîte de dialogue
        dialog.show();
    }
}
