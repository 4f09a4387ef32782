/*
 * Drives a visit screen with twelve dropdowns, several free-text fields and a pop-up
 * operative-report sub-form, then saves the results and opens ConduiteTenirTraitement2. Each
 * dropdown listener passes its label to stock.updateVisite under a key ending in EC or CRO. It
 * writes "0" for the "---" placeholder and shows or hides the blocks that depend on the choice.
 * btnContinue reads those keys back with stock.fetchVisite, so for dropdowns it checks the stored
 * values rather than the widgets. The "updateCRO" key links the two forms: onCreate sets it from
 * the last stored report row, enregistrerCRO sets it to "yes" after a save, and btnContinue blocks
 * most major-surgery choices until it is "yes".
 */
package com.wellarex.wellarex.second;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.Stock;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every widget reference as a field so that the anonymous listeners created in onCreate can
 * read and change them after onCreate returns.
 */
public class ExamensComplementaires2 extends AppCompatActivity {

    /**
     * Database helper used for four calls: reading report rows in onCreate, updating and inserting
     * the exam record in btnContinue, and updating the report in enregistrerCRO.
     */
    BaseDonnees db;
    /**
     * compteRenduOperatoirePage is the pop-up report sub-form, fermerLeFormulaire is its close
     * button, and chargexx is kept hidden throughout.
     */
    RelativeLayout chargexx,compteRenduOperatoirePage,fermerLeFormulaire;
    /**
     * Blocks that are hidden at start and shown only by the dropdown listeners that own them.
     */
    LinearLayout cdipRealiseBloc,codeDepistageBloc,autrePetiteChirurgieBloc,autreSoinsBloc,autreChirurgieMajeureBloc,compteRenduOperatoireBloc;
    Spinner tdrPaludisme,gouteEpaisse,mildaEnfant,remiseMilda,cdipPropose,cdipRealise,glyecemieAJeun,glycemieNonAJeun,acteDePetiteChirurgie,soinsInfirmiers,acteChirurgieMajeure,classeDeContamination;
    RelativeLayout btnContinue,dateDeLOperation,dateDeLaDictee,dateDeLaTranscription,enregistrerCRO,imprimerCRO;
    EditText codeDepistagePatient,glyecemieAJeunEdit,glycemieNonAJeunEdit,autresExamens,autrePetiteChirurgie,autreSoins,autreChirurgieMajeure,nomDeLEtablissement,diagnosticPreoperatoire;
    EditText operationProjetee,operationPratiquee,diagnosticPostoperatoire,compteRenduICTSD,compteRenduOperatoire,evaluationDesPertesSanguines,anesthesistes,chirurgien,assistants;
    TextView dateDeLOperationk,glyecemieAJeunItem,glyecemieNonAJeunItem,dateDeLaDicteek,dateDeLaTranscriptionk;
    /**
     * Filled only when btnContinue is clicked. Each holds either the typed glycemia value or the
     * dropdown label, whichever is saved.
     */
    String glyecemieAJeunValue,glycemieNonAJeunValue;
    /**
     * Each holds the label last picked in its matching dropdown. Each one is read only inside its
     * own listener, right after it is assigned.
     */
    String spinner1,spinner2,spinner3,spinner4,spinner5,spinner6,spinner7,spinner8,spinner9,spinner10,spinner11,spinner12;
    /**
     * Report rows for the current visit, each a JSON string that onCreate parses for its
     * "statut_cro" entry.
     */
    String [] rowCRO1;
    Stock stock;
    ControlsApp controlsApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examens_complementaires2);
        // Gives the status bar the app's blue colour and resets the system UI flags to the default
        // visible state.
        getWindow().setStatusBarColor(ContextCompat.getColor(ExamensComplementaires2.this, R.color.blue));
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE);
        // db, controlsApp and stock are built before the report lookup below, which uses both db
        // and stock.
        db = new BaseDonnees(this);
        // The loading overlay starts hidden, and btnContinue hides it again after starting the
        // next screen.
        chargexx = findViewById(R.id.chargexx);chargexx.setVisibility(View.GONE);
        controlsApp = new ControlsApp(ExamensComplementaires2.this);
        stock = new Stock(this);
        // The report sub-form starts hidden. Only the acteChirurgieMajeure listener opens it, for
        // a named major surgery.
        compteRenduOperatoirePage = findViewById(R.id.compteRenduOperatoirePage);compteRenduOperatoirePage.setVisibility(View.GONE);
        fermerLeFormulaire = findViewById(R.id.fermerLeFormulaire);
        // Closing only hides the sub-form. Typed values and the stored "updateCRO" flag stay as
        // they were.
        fermerLeFormulaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compteRenduOperatoirePage.setVisibility(View.GONE);
            }
        });
        // The rows are looked up by the visit number that stock returns for "numeroVisite", the
        // same key btnContinue and enregistrerCRO read when saving.
        rowCRO1 = db.selectCROSpace(stock.fetchVisite("numeroVisite"));
        try {
            // The operative report counts as saved when its last status is "finish"
            String statutCRO = "";
            // Each pass overwrites statutCRO, so only the last row's status counts. With no rows
            // the value stays "" and the flag becomes "non".
            for (String st1 : rowCRO1) {
                JSONObject jsonObject1 = new JSONObject(st1);
                statutCRO = jsonObject1.getString("statut_cro");
            }
            if (statutCRO.equals("finish")){
                stock.updateVisite("updateCRO","yes");
            }else {
                stock.updateVisite("updateCRO","non");
            }
        }catch (JSONException e2) {
            e2.printStackTrace();
        }
        // These blocks stay hidden until a dropdown choice reveals them. Text typed in them is
        // kept when they are hidden again.
        cdipRealiseBloc = findViewById(R.id.cdipRealiseBloc);cdipRealiseBloc.setVisibility(View.GONE);
        codeDepistageBloc = findViewById(R.id.codeDepistageBloc);codeDepistageBloc.setVisibility(View.GONE);
        autrePetiteChirurgieBloc = findViewById(R.id.autrePetiteChirurgieBloc);autrePetiteChirurgieBloc.setVisibility(View.GONE);
        autreSoinsBloc = findViewById(R.id.autreSoinsBloc);autreSoinsBloc.setVisibility(View.GONE);
        autreChirurgieMajeureBloc = findViewById(R.id.autreChirurgieMajeureBloc);autreChirurgieMajeureBloc.setVisibility(View.GONE);
        compteRenduOperatoireBloc = findViewById(R.id.compteRenduOperatoireBloc);compteRenduOperatoireBloc.setVisibility(View.GONE);
        codeDepistagePatient = findViewById(R.id.codeDepistagePatient);
        glyecemieAJeunEdit = findViewById(R.id.glyecemieAJeunEdit);glyecemieAJeunEdit.setVisibility(View.GONE);
        glycemieNonAJeunEdit = findViewById(R.id.glycemieNonAJeunEdit);glycemieNonAJeunEdit.setVisibility(View.GONE);
        autresExamens = findViewById(R.id.autresExamens);
        autrePetiteChirurgie = findViewById(R.id.autrePetiteChirurgie);
        autreSoins = findViewById(R.id.autreSoins);
        autreChirurgieMajeure = findViewById(R.id.autreChirurgieMajeure);
        compteRenduOperatoire = findViewById(R.id.compteRenduOperatoire);
        glyecemieAJeunItem = findViewById(R.id.glyecemieAJeunItem);glyecemieAJeunItem.setVisibility(View.GONE);
        glyecemieNonAJeunItem = findViewById(R.id.glyecemieNonAJeunItem);glyecemieNonAJeunItem.setVisibility(View.GONE);
        tdrPaludisme = findViewById(R.id.tdrPaludisme);
        // Index 0, "---", is the placeholder. Every listener maps it to "0", which btnContinue
        // treats as "nothing selected".
        String[] items1 = new String[]{"---","Positif", "Négatif","Non réalisé","NA"};
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items1);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tdrPaludisme.setAdapter(adapter1);
        tdrPaludisme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner1 = arg0.getItemAtPosition(arg2).toString();
                // The placeholder is stored as "0"; any real label is stored as shown, for example
                // "Négatif".
                if (spinner1.equals("---")){
                    stock.updateVisite("tdrPaludismeEC", "0");
                }else {
                    stock.updateVisite("tdrPaludismeEC", spinner1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        gouteEpaisse = findViewById(R.id.gouteEpaisse);
        // Unlike the first list, this one has no "Non réalisé" entry.
        String[] items2 = new String[]{"---","Positif", "Négatif","NA"};
        ArrayAdapter<CharSequence> adapter2= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gouteEpaisse.setAdapter(adapter2);
        gouteEpaisse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner2 = arg0.getItemAtPosition(arg2).toString();
                if (spinner2.equals("---")){
                    stock.updateVisite("gouteEpaisseEC", "0");
                }else {
                    stock.updateVisite("gouteEpaisseEC", spinner2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // mildaEnfant and remiseMilda share the same Oui/Non/NA choices and the same "0" mapping,
        // under different keys.
        mildaEnfant = findViewById(R.id.mildaEnfant);
        String[] items3 = new String[]{"---","Oui", "Non","NA"};
        ArrayAdapter<CharSequence> adapter3= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items3);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mildaEnfant.setAdapter(adapter3);
        mildaEnfant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner3 = arg0.getItemAtPosition(arg2).toString();
                if (spinner3.equals("---")){
                    stock.updateVisite("mildaEnfantEC", "0");
                }else {
                    stock.updateVisite("mildaEnfantEC", spinner3);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        remiseMilda = findViewById(R.id.remiseMilda);
        String[] items4 = new String[]{"---","Oui", "Non","NA"};
        ArrayAdapter<CharSequence> adapter4= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items4);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remiseMilda.setAdapter(adapter4);
        remiseMilda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner4 = arg0.getItemAtPosition(arg2).toString();
                if (spinner4.equals("---")){
                    stock.updateVisite("remiseMildaEC", "0");
                }else {
                    stock.updateVisite("remiseMildaEC", spinner4);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        cdipPropose = findViewById(R.id.cdipPropose);
        String[] items5 = new String[]{"---","Oui", "Non","NA"};
        ArrayAdapter<CharSequence> adapter5= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items5);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cdipPropose.setAdapter(adapter5);
        cdipPropose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner5 = arg0.getItemAtPosition(arg2).toString();
                // "Oui" and "Non" both reveal the CDIP-done question, and "NA" hides it. Hiding it
                // does not clear the "cdipRealiseEC" value stored earlier.
                if (spinner5.equals("NA")){
                    stock.updateVisite("cdipProposeEC", spinner5);
                    cdipRealiseBloc.setVisibility(View.GONE);
                }else if (spinner5.equals("Oui")){
                    stock.updateVisite("cdipProposeEC", spinner5);
                    cdipRealiseBloc.setVisibility(View.VISIBLE);
                }else if (spinner5.equals("Non")){
                    stock.updateVisite("cdipProposeEC", spinner5);
                    cdipRealiseBloc.setVisibility(View.VISIBLE);
                }else {
                    cdipRealiseBloc.setVisibility(View.GONE);
                    stock.updateVisite("cdipProposeEC", "0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        cdipRealise = findViewById(R.id.cdipRealise);
        // This list has no "NA", so its stored value is always "0", "Oui" or "Non".
        String[] items6 = new String[]{"---","Oui", "Non"};
        ArrayAdapter<CharSequence> adapter6= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items6);
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cdipRealise.setAdapter(adapter6);
        cdipRealise.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner6 = arg0.getItemAtPosition(arg2).toString();
                // Only "Oui" shows the screening-code field. btnContinue then requires that field
                // to be filled.
                if (spinner6.equals("Oui")){
                    stock.updateVisite("cdipRealiseEC", spinner6);
                    codeDepistageBloc.setVisibility(View.VISIBLE);
                }else if (spinner6.equals("Non")){
                    stock.updateVisite("cdipRealiseEC", spinner6);
                    codeDepistageBloc.setVisibility(View.GONE);
                }else {
                    stock.updateVisite("cdipRealiseEC", "0");
                    codeDepistageBloc.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        glyecemieAJeun = findViewById(R.id.glyecemieAJeun);
        // The label "Non réalisée" is stored as is, and btnContinue later saves it in place of a
        // number.
        String[] items7 = new String[]{"---","Oui", "Non réalisée","NA"};
        ArrayAdapter<CharSequence> adapter7= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items7);
        adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        glyecemieAJeun.setAdapter(adapter7);
        glyecemieAJeun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner7 = arg0.getItemAtPosition(arg2).toString();
                // "Oui" shows both the number field and its label. Every other choice hides both,
                // but any text already typed stays in the field.
                if (spinner7.equals("Oui")){
                    stock.updateVisite("glyecemieAJeunEC", spinner7);
                    glyecemieAJeunEdit.setVisibility(View.VISIBLE); glyecemieAJeunItem.setVisibility(View.VISIBLE);
                }else if (spinner7.equals("NA")){
                    stock.updateVisite("glyecemieAJeunEC", spinner7);
                    glyecemieAJeunEdit.setVisibility(View.GONE); glyecemieAJeunItem.setVisibility(View.GONE);
                }else if (spinner7.equals("Non réalisée")){
                    stock.updateVisite("glyecemieAJeunEC", spinner7);
                    glyecemieAJeunEdit.setVisibility(View.GONE); glyecemieAJeunItem.setVisibility(View.GONE);
                }else {
                    stock.updateVisite("glyecemieAJeunEC", "0");
                    glyecemieAJeunEdit.setVisibility(View.GONE); glyecemieAJeunItem.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        glycemieNonAJeun = findViewById(R.id.glycemieNonAJeun);
        String[] items8 = new String[]{"---","Oui", "Non réalisée","NA"};
        ArrayAdapter<CharSequence> adapter8= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items8);
        adapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        glycemieNonAJeun.setAdapter(adapter8);
        glycemieNonAJeun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner8 = arg0.getItemAtPosition(arg2).toString();
                // This listener follows the same rules as the fasting one, with keys and widgets
                // for the non-fasting reading.
                if (spinner8.equals("Oui")){
                    stock.updateVisite("glycemieNonAJeunEC", spinner8);
                    glycemieNonAJeunEdit.setVisibility(View.VISIBLE); glyecemieNonAJeunItem.setVisibility(View.VISIBLE);
                }else if (spinner8.equals("Non réalisée")){
                    stock.updateVisite("glycemieNonAJeunEC", spinner8);
                    glycemieNonAJeunEdit.setVisibility(View.GONE); glyecemieNonAJeunItem.setVisibility(View.GONE);
                }else if (spinner8.equals("NA")){
                    stock.updateVisite("glycemieNonAJeunEC", spinner8);
                    glycemieNonAJeunEdit.setVisibility(View.GONE); glyecemieNonAJeunItem.setVisibility(View.GONE);
                }else {
                    stock.updateVisite("glycemieNonAJeunEC", "0");
                    glycemieNonAJeunEdit.setVisibility(View.GONE); glyecemieNonAJeunItem.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        acteDePetiteChirurgie = findViewById(R.id.acteDePetiteChirurgie);
        // "NA" sits before the procedures, so it passes the "not ---" test below and is stored
        // like any other act.
        String[] items9 = new String[]{"---","NA","Ablation d'ongles", "Circoncision", "Extraction de corps étranger avec effraction de la peau", "Mise à plat d'abcès", "Suture","Autre petite chirurgie"};
        ArrayAdapter<CharSequence> adapter9= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items9);
        adapter9.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        acteDePetiteChirurgie.setAdapter(adapter9);
        acteDePetiteChirurgie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner9 = arg0.getItemAtPosition(arg2).toString();
                // Only the last entry opens the free-text block. btnContinue then requires that
                // block to be filled.
                if (spinner9.equals("Autre petite chirurgie")){
                    stock.updateVisite("acteDePetiteChirurgieEC", spinner9);
                    autrePetiteChirurgieBloc.setVisibility(View.VISIBLE);
                }else if (!spinner9.equals("---")){
                    stock.updateVisite("acteDePetiteChirurgieEC", spinner9);
                    autrePetiteChirurgieBloc.setVisibility(View.GONE);
                }else {
                    stock.updateVisite("acteDePetiteChirurgieEC", "0");
                    autrePetiteChirurgieBloc.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        soinsInfirmiers = findViewById(R.id.soinsInfirmiers);
        // Same pattern as the minor-surgery list, with "Autre soins" opening its own free-text
        // block.
        String[] items10 = new String[]{"---","NA","Pansement", "Injection", "Perfusion sanguine", "Transfusion sanguine","Autre soins"};
        ArrayAdapter<CharSequence> adapter10= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items10);
        adapter10.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        soinsInfirmiers.setAdapter(adapter10);
        soinsInfirmiers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner10 = arg0.getItemAtPosition(arg2).toString();
                if (spinner10.equals("Autre soins")){
                    stock.updateVisite("soinsInfirmiersEC", spinner10);
                    autreSoinsBloc.setVisibility(View.VISIBLE);
                }else if (!spinner10.equals("---")){
                    stock.updateVisite("soinsInfirmiersEC", spinner10);
                    autreSoinsBloc.setVisibility(View.GONE);
                }else {
                    stock.updateVisite("soinsInfirmiersEC", "0");
                    autreSoinsBloc.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        acteChirurgieMajeure = findViewById(R.id.acteChirurgieMajeure);
        // This choice controls both the free-text block and the report sub-form, so it has four
        // visibility cases below.
        String[] items11 = new String[]{"---","NA","Appendicite", "Chirurgie traumatologique", "Grossesse extra utérine", "Hernie", "Hydrocèle","Laparotomies","Occlusion","Péritonite","Autre chirurgie majeure"};
        ArrayAdapter<CharSequence> adapter11= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items11);
        adapter11.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        acteChirurgieMajeure.setAdapter(adapter11);
        acteChirurgieMajeure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner11 = arg0.getItemAtPosition(arg2).toString();
                if (spinner11.equals("Autre chirurgie majeure")){
                    stock.updateVisite("acteChirurgieMajeureEC", spinner11);
                    // "Autre chirurgie majeure" shows the free-text block and the report text area
                    // but closes the sub-form, because requiresCRO returns false for it.
                    autreChirurgieMajeureBloc.setVisibility(View.VISIBLE);compteRenduOperatoireBloc.setVisibility(View.VISIBLE);compteRenduOperatoirePage.setVisibility(View.GONE);
                }else if (spinner11.equals("NA")){
                    stock.updateVisite("acteChirurgieMajeureEC", spinner11);
                    // "NA" hides everything, and btnContinue then requires neither the report text
                    // nor a saved report.
                    autreChirurgieMajeureBloc.setVisibility(View.GONE);compteRenduOperatoireBloc.setVisibility(View.GONE);compteRenduOperatoirePage.setVisibility(View.GONE);
                }else if (!spinner11.equals("---")){
                    stock.updateVisite("acteChirurgieMajeureEC", spinner11);
                    // A named surgery, for example "Hernie", opens the sub-form at once. The
                    // report text area is also shown, and compteRenduICTSD fills it as the user
                    // types.
                    autreChirurgieMajeureBloc.setVisibility(View.GONE);compteRenduOperatoireBloc.setVisibility(View.VISIBLE);compteRenduOperatoirePage.setVisibility(View.VISIBLE);
                }else {
                    stock.updateVisite("acteChirurgieMajeureEC", "0");
                    autreChirurgieMajeureBloc.setVisibility(View.GONE);compteRenduOperatoireBloc.setVisibility(View.GONE);compteRenduOperatoirePage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Validates the whole screen in a fixed order, shows the first failure through alerte and
        // returns. When every check passes, it saves the record and moves to the next screen.
        btnContinue = findViewById(R.id.btnContinue);btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numeroVisite,getTDRP,getGE,getMilda,getRM,getCDIPP,getCDIPR,getCD,getGAJ,getGAJEdit,getGNAJ,getGNAJEdit,getAE,getACHPC,getApc,getSI,getAutreSoins,getMC,getACMA,getCompteRenduOpe;
                numeroVisite = stock.fetchVisite("numeroVisite");
                // Dropdown answers come from stock, while free-text answers come straight from the
                // widgets, including widgets that are currently hidden.
                getTDRP = stock.fetchVisite("tdrPaludismeEC");getGE = stock.fetchVisite("gouteEpaisseEC");getMilda = stock.fetchVisite("mildaEnfantEC");getRM = stock.fetchVisite("remiseMildaEC");getCDIPP = stock.fetchVisite("cdipProposeEC");getCDIPR = stock.fetchVisite("cdipRealiseEC");getCD = codeDepistagePatient.getText().toString();getGAJ = stock.fetchVisite("glyecemieAJeunEC");getGAJEdit = glyecemieAJeunEdit.getText().toString();getGNAJ = stock.fetchVisite("glycemieNonAJeunEC");getGNAJEdit = glycemieNonAJeunEdit.getText().toString();
                getAE = autresExamens.getText().toString();getACHPC = stock.fetchVisite("acteDePetiteChirurgieEC");getApc = autrePetiteChirurgie.getText().toString();getSI = stock.fetchVisite("soinsInfirmiersEC");getAutreSoins = autreSoins.getText().toString();
                getMC = stock.fetchVisite("acteChirurgieMajeureEC");getACMA = autreChirurgieMajeure.getText().toString();getCompteRenduOpe = compteRenduOperatoire.getText().toString();
                // The stored glycemia value depends on the spinner. "Oui" stores the text field,
                // for example "95" when 95 is typed in. Any other choice stores its label, so a
                // value left in the hidden field is not saved.
                if (!getGAJ.equals("Oui")){
                    glyecemieAJeunValue = getGAJ;
                }else {
                    glyecemieAJeunValue = getGAJEdit;
                }
                // The same rule applies to the non-fasting reading: "NA" is stored as "NA", and
                // "Oui" with "110" typed is stored as "110".
                if (!getGNAJ.equals("Oui")){
                    glycemieNonAJeunValue = getGNAJ;
                }else glycemieNonAJeunValue = getGNAJEdit;
                // Only the first failing check in this chain shows a message. Its order follows
                // the form from top to bottom, so moving a check changes which message the user
                // sees first.
                if (getTDRP.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs TDR paludisme");
                }else if (getGE.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Goûte épaisse");
                }else if (getMilda.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Milda(enfant 12-59 mois)");
                }else if (getRM.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Remise Milda(enfant 12-59 mois)");
                }else if (getCDIPP.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Remise CDIP proposé");
                }else if (getCDIPP.equals("Oui") & getCDIPR.equals("0")){
                    alerte("Après avoir sélectionner l'élément Oui dans le champs CDIP proposé vous devez obligatoirement choisir un élement pour le champs CDIP realisé.");
                }else if (getCDIPP.equals("Non") & getCDIPR.equals("0")){
                    alerte("Après avoir sélectionner l'élément Non dans le champs CDIP proposé vous devez obligatoirement choisir un élement pour le champs CDIP realisé.");
                }else if (getCDIPR.equals("Oui") & getCD.equals("")){
                    alerte("Après avoir sélectionner l'élément Oui dans le champs CDIP realisé vous devez obligatoirement remplir le champs Code dépistage Patient.");
                }else if (getGAJ.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Glycemie à jeun");
                }else if (getGAJ.equals("Oui") & getGAJEdit.equals("")) {
                    alerte("Après avoir sélectionner l'élément Oui dans le champs Glycemie à jeun vous devez obligatoirement remplir le champs se trouvant à droite du champs Glycemie à jeun.");
                }else if (getGNAJ.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Glycemie non à jeun");
                }else if (getGNAJ.equals("Oui") & getGNAJEdit.equals("")) {
                    alerte("Après avoir sélectionner l'élément Oui dans le champs Glycemie non à jeun vous devez obligatoirement remplir le champs se trouvant à droite du champs Glycemie non à jeun.");
                }else if (getAE.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Autres examens !");
                }else if (getACHPC.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Acte de petite chirurgie");
                }else if (getACHPC.equals("Autre petite chirurgie") & getApc.equals("")) {
                    alerte("Après avoir sélectionner l'élément Autre petite chirurgie dans le champs Acte de petite chirurgie vous devez obligatoirement remplir le champs Autre petite chirurgie.");
                }else if (getSI.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Soins infirmiers");
                }else if (getSI.equals("Autre soins") & getAutreSoins.equals("")) {
                    alerte("Après avoir sélectionner l'élément Autre soins dans le champs Soins infirmiers vous devez obligatoirement remplir le champs Autre soins.");
                }else if (getMC.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Acte chirurgie majeure");
                }else if (getMC.equals("Autre chirurgie majeure") & getACMA.equals("")) {
                    alerte("Après avoir sélectionner l'élément Autre chirurgie majeure dans le champs Acte chirurgie majeure vous devez obligatoirement remplir le champs Autre chirurgie majeure.");
                }else if (!getMC.equals("NA") & getCompteRenduOpe.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs Compte-rendu operatoire !");
                }else if (requiresCRO(getMC) & !stock.fetchVisite("updateCRO").equals("yes")) {
                    alerte("Vous avez selectionner l'élément "+getMC+" dans le champs Acte chirurgie majeure. Pour ce fait vous devez obligatoirement remplir le champs formulaire de Compte rendu opératoire en choissiant un élément dans le champs Acte chirurgie majeure Ou selectionnez NA !");
                }else {
                    // The glycemia columns receive the computed values, not the raw dropdown
                    // labels. "statut_ec" is set to "finish" for the record being written.
                    ContentValues cv = new ContentValues();
                    cv.put("tdr_ec",getTDRP);cv.put("ge_ec", getGE);cv.put("milda_ec", getMilda);cv.put("rmilda_ec", getRM);cv.put("cdipp_ec", getCDIPP);cv.put("cdipr_ec", getCDIPR);cv.put("coded_ec", getCD);cv.put("glycemie_ec", glyecemieAJeunValue);cv.put("glycemien_ec", glycemieNonAJeunValue);
                    cv.put("autree_ec", getAE);cv.put("apchirurgie_ec", getACHPC);cv.put("aptchirurgie_ec", getApc);cv.put("soins_ec", getSI);cv.put("asoins_ec", getAutreSoins);cv.put("achirurgiem_ec", getMC);cv.put("atchirurgiem_ec", getACMA);cv.put("compterendu_ec", getCompteRenduOpe);cv.put("statut_ec", "finish");

                    // The same answers are written twice: first as an update of the visit's exam
                    // row through the ContentValues, then through insererDonneesEC2 with
                    // positional arguments.
                    db.updateECSpace(numeroVisite,cv);
                    // The arguments follow the method's parameter order, so adding or removing a
                    // field means changing this call and updateECSpace together.
                    db.insererDonneesEC2(numeroVisite,getTDRP,getGE,getMilda,getRM,getCDIPP,getCDIPR,getCD,glyecemieAJeunValue,glycemieNonAJeunValue,getAE,"x",getACHPC,getApc,getSI,getAutreSoins,"x",getMC,getACMA,getCompteRenduOpe,"finish");
                    // Writes back the visit number read at the start of the click before the next
                    // screen opens.
                    stock.updateVisite("numeroVisite", numeroVisite);

                    // The next screen is started only after both database writes, so it opens with
                    // the exam record already saved.
                    Intent intent = new Intent(ExamensComplementaires2.this, ConduiteTenirTraitement2.class);
                    startActivity(intent);
                    chargexx.setVisibility(View.GONE);
                }
            }
        });
        classeDeContamination = findViewById(R.id.classeDeContamination);
        // This list has no "NA", so a class must be chosen before enregistrerCRO will save.
        String[] items12 = new String[]{"---","Propre","Propre contaminé", "Contaminé", "Infecté"};
        ArrayAdapter<CharSequence> adapter12= new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items12);
        adapter12.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classeDeContamination.setAdapter(adapter12);
        classeDeContamination.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                spinner12 = arg0.getItemAtPosition(arg2).toString();
                // This value is stored under a CRO key, not an EC key, and is read only by
                // enregistrerCRO.
                if (!spinner12.equals("---")){
                    stock.updateVisite("classeDeContaminationCRO", spinner12);
                }else {
                    stock.updateVisite("classeDeContaminationCRO", "0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        nomDeLEtablissement = findViewById(R.id.nomDeLEtablissement);
        dateDeLOperation = findViewById(R.id.dateDeLOperation);
        dateDeLOperationk = findViewById(R.id.dateDeLOperationk);
        // Opens a date picker preset to today and writes the picked date into dateDeLOperationk,
        // which enregistrerCRO requires to be non-empty.
        dateDeLOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(ExamensComplementaires2.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based
                        int monthNumber = monthOfYear + 1;
                        String monthF = "" + monthNumber;
                        // Pads the month and day to two digits. For example, monthOfYear 2 and
                        // dayOfMonth 5 become "03" and "05", and the year is placed in front with
                        // hyphens.
                        if (monthNumber <= 9) {
                            monthF = "0" + monthNumber;
                        }
                        String dayF = "" + dayOfMonth;
                        if (dayOfMonth <= 9) {
                            dayF = "0" + dayOfMonth;
                        }
                        String date = year + "-" + monthF + "-" + dayF;
                        dateDeLOperationk.setText(date);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        diagnosticPreoperatoire = findViewById(R.id.diagnosticPreoperatoire);
        operationProjetee = findViewById(R.id.operationProjetee);
        operationPratiquee = findViewById(R.id.operationPratiquee);
        diagnosticPostoperatoire = findViewById(R.id.diagnosticPostoperatoire);
        compteRenduICTSD = findViewById(R.id.compteRenduICTSD);
        // Each edit in the sub-form's report text replaces the main screen's compteRenduOperatoire
        // text, keeping the two in step.
        compteRenduICTSD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text is copied each time, so edits made directly in
                // compteRenduOperatoire are overwritten by the next change here.
                compteRenduOperatoire.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        evaluationDesPertesSanguines = findViewById(R.id.evaluationDesPertesSanguines);
        dateDeLaDictee = findViewById(R.id.dateDeLaDictee);
        dateDeLaDicteek = findViewById(R.id.dateDeLaDicteek);
        // Uses the same picker and zero-padding as the operation date, but writes into
        // dateDeLaDicteek. enregistrerCRO does not require this date.
        dateDeLaDictee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(ExamensComplementaires2.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based
                        int monthNumber = monthOfYear + 1;
                        String monthF = "" + monthNumber;
                        if (monthNumber <= 9) {
                            monthF = "0" + monthNumber;
                        }
                        String dayF = "" + dayOfMonth;
                        if (dayOfMonth <= 9) {
                            dayF = "0" + dayOfMonth;
                        }
                        String date = year + "-" + monthF + "-" + dayF;
                        dateDeLaDicteek.setText(date);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        dateDeLaTranscription = findViewById(R.id.dateDeLaTranscription);
        dateDeLaTranscriptionk = findViewById(R.id.dateDeLaTranscriptionk);
        // Same picker and format again, filling dateDeLaTranscriptionk. This date is also saved
        // without being required.
        dateDeLaTranscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(ExamensComplementaires2.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based
                        int monthNumber = monthOfYear + 1;
                        String monthF = "" + monthNumber;
                        if (monthNumber <= 9) {
                            monthF = "0" + monthNumber;
                        }
                        String dayF = "" + dayOfMonth;
                        if (dayOfMonth <= 9) {
                            dayF = "0" + dayOfMonth;
                        }
                        String date = year + "-" + monthF + "-" + dayF;
                        dateDeLaTranscriptionk.setText(date);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        anesthesistes = findViewById(R.id.anesthesistes);
        chirurgien = findViewById(R.id.chirurgien);
        assistants = findViewById(R.id.assistants);
        // Saves the report sub-form. Its checks run in order, and the first empty required field
        // stops the save with a message.
        enregistrerCRO = findViewById(R.id.enregistrerCRO);enregistrerCRO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numeroVisite,getNDE,getDDLO,getDP,getOPROJ,getOPRATIQ,getDiagnosticPostoperatoire,getClasse,getCR,eDPS,getDateDictee,getDateTranscription,getAnesthesistes,getChirurgien,getAssistants;
                numeroVisite = stock.fetchVisite("numeroVisite");
                getNDE = nomDeLEtablissement.getText().toString();getDDLO = dateDeLOperationk.getText().toString();getDP = diagnosticPreoperatoire.getText().toString();
                getOPROJ = operationProjetee.getText().toString();getOPRATIQ = operationPratiquee.getText().toString();getDiagnosticPostoperatoire = diagnosticPostoperatoire.getText().toString();
                getClasse = stock.fetchVisite("classeDeContaminationCRO");
                getCR = compteRenduICTSD.getText().toString();eDPS = evaluationDesPertesSanguines.getText().toString();getDateDictee = dateDeLaDicteek.getText().toString();
                getDateTranscription = dateDeLaTranscriptionk.getText().toString();getAnesthesistes = anesthesistes.getText().toString();getChirurgien = chirurgien.getText().toString();
                getAssistants = assistants.getText().toString();
                // The blood-loss estimate and the dictation and transcription dates are read below
                // but are not among the required fields.
                if (getNDE.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Nom de l'établissement !");
                }else if (getDDLO.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Date de l'opération !");
                }else if (getDP.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Diagnostic préopératoire !");
                }else if (getDP.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Diagnostic préopératoire !");
                }else if (getOPROJ.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Opération projetée !");
                }else if (getOPRATIQ.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Opération pratiquée !");
                }else if (getDiagnosticPostoperatoire.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Diagnostic postopératoire !");
                }else if (getClasse.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Classe de contamination");
                }else if (getCR.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs COMPTE RENDU (incision, Constations, Techniques, sutures, drains, fermeture) !");
                }else if (getAnesthesistes.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Anesthésistes !");
                }else if (getChirurgien.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Chirurgien !");
                }else if (getAssistants.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Assistants !");
                }else {
                    // The report row for the visit is marked "finish", which the onCreate loop
                    // reads on a later visit to this screen.
                    ContentValues cv1 = new ContentValues();
                    cv1.put("etat_cro",getNDE);cv1.put("dateo_cro", getDDLO);cv1.put("diagnosticp_cro", getDP);cv1.put("operationpj_cro", getOPROJ);cv1.put("operationpt_cro", getOPRATIQ);cv1.put("diagnosticpo_cro", getDiagnosticPostoperatoire);cv1.put("choix_cro", getClasse);cv1.put("compte_cro", getCR);cv1.put("evaluation_cro", eDPS);cv1.put("dated_cro", getDateDictee);cv1.put("datet_cro", getDateTranscription);cv1.put("anesthesiste_cro", getAnesthesistes);cv1.put("chirurgien_cro", getChirurgien);cv1.put("assistant_cro", getAssistants);cv1.put("statut_cro", "finish");
                    db.updateCROSpace(numeroVisite,cv1);
                    // Setting "updateCRO" to "yes" here lets btnContinue pass its requiresCRO
                    // check without leaving the screen.
                    stock.updateVisite("numeroVisite", numeroVisite);stock.updateVisite("updateCRO", "yes");
                    // The sub-form stays open after the save; only fermerLeFormulaire hides it.
                    alerte("Enregistrement effectué avec succès !,Cliquez sur Fermer le formulaire pur continuer la visite.");
                }
            }
        });
        imprimerCRO = findViewById(R.id.imprimerCRO);
        // Never prints anything; it only shows one of two messages, chosen by whether the report
        // has been saved.
        imprimerCRO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stock.fetchVisite("updateCRO").equals("yes")){
                    alerte("Désolé, vous êtes en mode hors ligne et vous ne pouvez pas imprimer cette fiche. Veuillez fermer le formulaire pour continuer votre visite.");
                }else {
                    alerte("Veuillez remplir la fiche de compte rendu opératoire et l'enregistrer.");
                }
            }
        });
    }

    /**
     * Shows a modal dialog with a single OK button that closes it. The call returns at once, so
     * callers finish their click handling while the dialog is still on screen.
     */
    private void alerte(String msg)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Alerte")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // True when the selected major surgery requires the operative report form
    private boolean requiresCRO(String s)
    {
        // "NA" needs no report, and neither does "0", the unselected state, which btnContinue
        // already rejects earlier.
        if (s.equals("NA")){
            return false;
        }else if (s.equals("0")){
            return false;
        }else if (s.equals("Autre chirurgie majeure")){
            return false;
        }
        // Every named surgery in the list, such as "Appendicite" or "Péritonite", requires a saved
        // report.
        return true;
    }
}
