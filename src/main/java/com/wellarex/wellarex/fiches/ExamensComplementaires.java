/*
 * Runs one step of a visit as a form of spinners and text fields. The answers are checked in a
 * fixed order, sent with controlsApp.sendExamensComplementaires, written to the local database
 * through baseDonnees, and the next screen is opened. Each spinner listener keeps its choice in
 * stock under a key, and the continue handler reads those keys back, so a listener must have run
 * before its answer can pass the checks. A second form, hidden until a major surgery act needs it,
 * collects an operative report; saving it sets the updateCRO key to "yes", which both the continue
 * checks and the print button depend on. Each time the screen is created it also redirects when
 * the stored line status is "bloque", pushes local rows whose four status columns are all set, and
 * refreshes that status.
 */
package com.wellarex.wellarex.fiches;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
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

import com.android.volley.VolleyError;
import com.wellarex.wellarex.BloqueProvider;
import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;
import com.wellarex.wellarex.second.ConduiteTenirTraitement2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view and helper is a local of onCreate that the listeners capture. The activity keeps no
 * fields, so all state that must outlive one click lives in stock or in the local database.
 */
public class ExamensComplementaires extends AppCompatActivity {

    /**
     * onCreate works in a set order: the block check runs first and may end it early, then views
     * are looked up, the listeners are attached, pending rows are synced and the line status is
     * refreshed last. Views that a listener shows or hides must be looked up before that listener
     * is attached, because the anonymous classes capture them as final locals.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examens_complementaires);
        Window window = this.getWindow();
        // setStatusBarColor needs API 21 or later. Passing only SYSTEM_UI_FLAG_VISIBLE, which is
        // zero, clears any other system UI flags set before it.
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.blue));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // The listeners below share these three helpers. Stock is used as a keyed store through
        // getFetch/updateSpace and fetchVisite/updateVisite. baseDonnees receives the local
        // inserts and updates, and controlsApp makes the server calls that report back through
        // ReponseServer.
        final ControlsApp controlsApp = new ControlsApp(this);
        final Stock stock = new Stock(this);
        final BaseDonnees baseDonnees = new BaseDonnees(this);
        // The loading overlay starts hidden. Only the continue handler shows it, just before
        // sending, and each of that send's four outcomes hides it again. A failed check never
        // shows it.
        final RelativeLayout loadingBox = findViewById(R.id.chargexx);
        loadingBox.setVisibility(View.GONE);
        // The block screen is opened when the last stored line status is "bloque". The status
        // refresh runs in parallel and does not delay the redirect. onCreate then stops, so none of
        // the setup below runs for this instance.
        if(stock.getFetch("statutligne").equals("bloque")){
            // The refreshed status is written both to stock and to the database, together with the
            // stored provider and password. An error leaves both as they were. The callback
            // touches only stock and baseDonnees, not views, so it can still complete after this
            // activity has finished.
            controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String result) {
                    stock.updateSpace("statutligne",result);
                    baseDonnees.updateProvider(stock.getFetch("provider"),stock.getFetch("password"),result);
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
            startActivity(new Intent(ExamensComplementaires.this, BloqueProvider.class));
            // Because of finish, pressing back on the block screen does not return to this form.
            finish();
            return;
        }

        // The operative report page is an overlay on top of the exam form. It starts hidden and
        // opens only when a listed major surgery act is chosen.
        final RelativeLayout compteRenduOperatoirePage = findViewById(R.id.compteRenduOperatoirePage);
        compteRenduOperatoirePage.setVisibility(View.GONE);
        RelativeLayout fermerLeFormulaire = findViewById(R.id.fermerLeFormulaire);
        fermerLeFormulaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the overlay only hides it. Its fields, its stored contamination class
                // and the updateCRO key keep their values, so reopening it shows what was typed
                // before.
                compteRenduOperatoirePage.setVisibility(View.GONE);
            }
        });

        // This sets updateCRO from the server's state for the report. An exact "finish" gives
        // "yes", and any other text, including "Finish" or an empty string, gives "non". On error
        // the key keeps whatever it held, which may come from an earlier visit. The answer arrives
        // asynchronously, so it can land after the user has interacted with the form.
        controlsApp.fetchVisite("statut_cro", new ReponseServer() {
            @Override
            public void onSuccess(String result) {
                if(result.equals("finish")){
                    stock.updateVisite("updateCRO","yes");
                }else{
                    stock.updateVisite("updateCRO","non");
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

        // All optional blocks and the two glycaemia fields with their labels start hidden. Only
        // the spinner that controls each one shows it again, so a maintainer adding a new
        // dependent block must hide it here and toggle it in its spinner listener.
        final LinearLayout cdipRealiseBloc = findViewById(R.id.cdipRealiseBloc);
        cdipRealiseBloc.setVisibility(View.GONE);
        final LinearLayout codeDepistageBloc = findViewById(R.id.codeDepistageBloc);
        codeDepistageBloc.setVisibility(View.GONE);
        final LinearLayout autrePetiteChirurgieBloc = findViewById(R.id.autrePetiteChirurgieBloc);
        autrePetiteChirurgieBloc.setVisibility(View.GONE);
        final LinearLayout autreSoinsBloc = findViewById(R.id.autreSoinsBloc);
        autreSoinsBloc.setVisibility(View.GONE);
        final LinearLayout autreChirurgieMajeureBloc = findViewById(R.id.autreChirurgieMajeureBloc);
        autreChirurgieMajeureBloc.setVisibility(View.GONE);
        final LinearLayout compteRenduOperatoireBloc = findViewById(R.id.compteRenduOperatoireBloc);
        compteRenduOperatoireBloc.setVisibility(View.GONE);
        // The screening code field is not hidden on its own. Its visibility follows
        // codeDepistageBloc, which the CDIP réalisé spinner controls.
        final EditText codeDepistagePatient = findViewById(R.id.codeDepistagePatient);
        final EditText glyecemieAJeunEdit = findViewById(R.id.glyecemieAJeunEdit);
        glyecemieAJeunEdit.setVisibility(View.GONE);
        final EditText glycemieNonAJeunEdit = findViewById(R.id.glycemieNonAJeunEdit);
        glycemieNonAJeunEdit.setVisibility(View.GONE);
        final EditText autresExamens = findViewById(R.id.autresExamens);
        final EditText autrePetiteChirurgie = findViewById(R.id.autrePetiteChirurgie);
        final EditText autreSoins = findViewById(R.id.autreSoins);
        final EditText autreChirurgieMajeure = findViewById(R.id.autreChirurgieMajeure);
        final EditText compteRenduOperatoire = findViewById(R.id.compteRenduOperatoire);
        final TextView glyecemieAJeunItem = findViewById(R.id.glyecemieAJeunItem);
        glyecemieAJeunItem.setVisibility(View.GONE);
        final TextView glyecemieNonAJeunItem = findViewById(R.id.glyecemieNonAJeunItem);
        glyecemieNonAJeunItem.setVisibility(View.GONE);

        // The TDR and goutte épaisse spinners share these labels. "---" at index 0 is the default
        // selection and is stored as "0", which the continue checks treat as "no answer". Every
        // other label is stored as-is and then sent and saved exactly as shown.
        final String[] items = {"---", "Positif","Négatif", "Non réalisé","NA"};
        Spinner spinner = findViewById(R.id.tdrPaludisme);
        // simple_spinner_item draws the closed spinner and simple_spinner_dropdown_item the open
        // list; both are platform layouts. Every spinner on this screen follows the same adapter
        // setup.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The spinner also reports its initial selection once it has been laid out. That writes
        // "0" under the key as soon as the screen opens and replaces any value left from an
        // earlier visit.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                if(!selectedItem.equals("---")) {
                    // The key tdrPaludismeEC must match the one the continue handler reads; a
                    // different spelling would leave that read on an older value.
                    stock.updateVisite("tdrPaludismeEC",selectedItem);
                }else{
                    stock.updateVisite("tdrPaludismeEC","0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        Spinner spinner2 = findViewById(R.id.gouteEpaisse);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                if(!selectedItem.equals("---")) {
                    // Works like the TDR listener. The key gouteEpaisseEC must match the continue
                    // handler's read, spelling included.
                    stock.updateVisite("gouteEpaisseEC",selectedItem);
                }else{
                    stock.updateVisite("gouteEpaisseEC","0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        // This array backs three spinners: MILDA enfant, remise MILDA and CDIP proposé.
        // Changing it changes all three.
        final String[] items2 = {"---", "Oui","Non", "NA"};
        Spinner spinner3 = findViewById(R.id.mildaEnfant);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items2);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(adapter3);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                if(!selectedItem.equals("---")) {
                    // The stored value is "Oui", "Non", "NA" or "0". Any of the first three passes
                    // the check for this field, and "0" stops the continue handler with the MILDA
                    // enfant alert.
                    stock.updateVisite("mildaEnfantEC",selectedItem);
                }else{
                    stock.updateVisite("mildaEnfantEC","0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        Spinner spinner4 = findViewById(R.id.remiseMilda);
        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items2);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(adapter4);
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                if(!selectedItem.equals("---")) {
                    // Same mapping as the MILDA enfant spinner, under its own key remiseMildaEC.
                    // This answer does not depend on the MILDA enfant choice; the two are checked
                    // separately.
                    stock.updateVisite("remiseMildaEC",selectedItem);
                }else{
                    stock.updateVisite("remiseMildaEC","0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        Spinner spinner5 = findViewById(R.id.cdipPropose);
        ArrayAdapter<String> adapter5 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items2);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner5.setAdapter(adapter5);
        spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                // "Oui" and "Non" both open the CDIP réalisé block, because the continue checks
                // need a réalisé answer after either. "NA" and "---" close it. Closing the block
                // does not reset the réalisé spinner or its stored key; the continue handler drops
                // that stale value by treating réalisé as "0" whenever proposé is "NA".
                if(selectedItem.equals("NA")){
                    stock.updateVisite("cdipProposeEC",selectedItem);
                    cdipRealiseBloc.setVisibility(View.GONE);
                }else if(selectedItem.equals("Oui")){
                    stock.updateVisite("cdipProposeEC",selectedItem);
                    cdipRealiseBloc.setVisibility(View.VISIBLE);
                }else if(selectedItem.equals("Non")){
                    stock.updateVisite("cdipProposeEC",selectedItem);
                    cdipRealiseBloc.setVisibility(View.VISIBLE);
                }else {
                    cdipRealiseBloc.setVisibility(View.GONE);
                    // Storing "0" makes the continue handler stop at the CDIP proposé check before
                    // any réalisé check is reached.
                    stock.updateVisite("cdipProposeEC","0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        // There is no "NA" choice here, so once the block is shown the only valid answers are
        // "Oui" and "Non".
        final String[] items3 = {"---", "Oui","Non"};
        Spinner spinner6 = findViewById(R.id.cdipRealise);
        ArrayAdapter<String> adapter6 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items3);
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner6.setAdapter(adapter6);
        spinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                // Only "Oui" shows the screening-code block. With "Non" or "---" the block is
                // hidden, and the continue handler sends an empty code whatever the field holds.
                if(selectedItem.equals("Oui")){
                    stock.updateVisite("cdipRealiseEC",selectedItem);
                    codeDepistageBloc.setVisibility(View.VISIBLE);
                }else if(selectedItem.equals("Non")){
                    stock.updateVisite("cdipRealiseEC",selectedItem);
                    codeDepistageBloc.setVisibility(View.GONE);
                }else {
                    stock.updateVisite("cdipRealiseEC","0");
                    codeDepistageBloc.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        // Both glycaemia spinners share these labels. "Non réalisée" must stay identical to the
        // string compared in their listeners and in the continue handler, which sends that label
        // as the value.
        final String[] items4 = {"---", "Oui","Non réalisée", "NA"};
        Spinner spinner7 = findViewById(R.id.glyecemieAJeun);
        ArrayAdapter<String> adapter7 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items4);
        adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner7.setAdapter(adapter7);
        spinner7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                // "Oui" shows the value field together with its label. Each other choice hides
                // both but keeps the typed text in the view; the continue handler ignores that
                // text unless the choice is "Oui".
                if(selectedItem.equals("Oui")){
                    stock.updateVisite("glyecemieAJeunEC",selectedItem);
                    glyecemieAJeunEdit.setVisibility(View.VISIBLE);
                    glyecemieAJeunItem.setVisibility(View.VISIBLE);
                }else if(selectedItem.equals("Non réalisée")){
                    stock.updateVisite("glyecemieAJeunEC",selectedItem);
                    glyecemieAJeunEdit.setVisibility(View.GONE);
                    glyecemieAJeunItem.setVisibility(View.GONE);
                }else if(selectedItem.equals("NA")){
                    stock.updateVisite("glyecemieAJeunEC",selectedItem);
                    glyecemieAJeunEdit.setVisibility(View.GONE);
                    glyecemieAJeunItem.setVisibility(View.GONE);
                }else {
                    stock.updateVisite("glyecemieAJeunEC","0");
                    glyecemieAJeunEdit.setVisibility(View.GONE);
                    glyecemieAJeunItem.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        // Mirrors the fasting spinner for the non-fasting field. Its key glycemieNonAJeunEC is
        // spelled differently from glyecemieAJeunEC, and each spelling must match its own read in
        // the continue handler.
        Spinner spinner8 = findViewById(R.id.glycemieNonAJeun);
        ArrayAdapter<String> adapter8 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items4);
        adapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner8.setAdapter(adapter8);
        spinner8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                if(selectedItem.equals("Oui")){
                    stock.updateVisite("glycemieNonAJeunEC",selectedItem);
                    glycemieNonAJeunEdit.setVisibility(View.VISIBLE);
                    glyecemieNonAJeunItem.setVisibility(View.VISIBLE);
                }else if(selectedItem.equals("Non réalisée")){
                    stock.updateVisite("glycemieNonAJeunEC",selectedItem);
                    glycemieNonAJeunEdit.setVisibility(View.GONE);
                    glyecemieNonAJeunItem.setVisibility(View.GONE);
                }else if(selectedItem.equals("NA")){
                    stock.updateVisite("glycemieNonAJeunEC",selectedItem);
                    glycemieNonAJeunEdit.setVisibility(View.GONE);
                    glyecemieNonAJeunItem.setVisibility(View.GONE);
                }else {
                    stock.updateVisite("glycemieNonAJeunEC","0");
                    glycemieNonAJeunEdit.setVisibility(View.GONE);
                    glyecemieNonAJeunItem.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        // "Autre petite chirurgie" must stay identical to the string compared when the free-text
        // value is read and checked. "NA" is a real answer here and passes the check.
        final String[] items5 = {"---","NA","Ablation d'ongles","Circoncision","Extraction de corps étranger avec effraction de la peau","Mise à plat d'abcès","Suture","Autre petite chirurgie"};
        Spinner spinner9 = findViewById(R.id.acteDePetiteChirurgie);
        ArrayAdapter<String> adapter9 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items5);
        adapter9.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner9.setAdapter(adapter9);
        spinner9.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                // Only this label opens the free-text block. Any other real choice, "NA" included,
                // is stored as-is and closes the block.
                if(selectedItem.equals("Autre petite chirurgie")){
                    stock.updateVisite("acteDePetiteChirurgieEC",selectedItem);
                    autrePetiteChirurgieBloc.setVisibility(View.VISIBLE);
                }else if(!selectedItem.equals("---")){
                    stock.updateVisite("acteDePetiteChirurgieEC",selectedItem);
                    autrePetiteChirurgieBloc.setVisibility(View.GONE);
                }else {
                    stock.updateVisite("acteDePetiteChirurgieEC","0");
                    autrePetiteChirurgieBloc.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        // "Autre soins" plays the same part for nursing care that "Autre petite chirurgie" plays
        // for minor surgery, and must match the continue handler's comparisons.
        final String[] items6 = {"---","NA","Pansement","Injection","Perfusion sanguine","Transfusion sanguine","Autre soins"};
        Spinner spinner10 = findViewById(R.id.soinsInfirmiers);
        ArrayAdapter<String> adapter10 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items6);
        adapter10.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner10.setAdapter(adapter10);
        spinner10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                // Opens the free-text block for "Autre soins" only. Every other choice keeps it
                // closed, and its text is then sent as "".
                if(selectedItem.equals("Autre soins")){
                    stock.updateVisite("soinsInfirmiersEC",selectedItem);
                    autreSoinsBloc.setVisibility(View.VISIBLE);
                }else if(!selectedItem.equals("---")){
                    stock.updateVisite("soinsInfirmiersEC",selectedItem);
                    autreSoinsBloc.setVisibility(View.GONE);
                }else {
                    stock.updateVisite("soinsInfirmiersEC","0");
                    autreSoinsBloc.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        // Any label here other than "---", "NA" and "Autre chirurgie majeure" makes requiresCRO
        // return true. A new entry therefore forces a saved operative report before continuing.
        final String[] items7 = {"---","NA","Appendicite","Chirurgie traumatologique","Grossesse extra utérine","Hernie","Hydrocèle","Laparotomies","Occlusion","Péritonite","Autre chirurgie majeure"};
        Spinner spinner11 = findViewById(R.id.acteChirurgieMajeure);
        ArrayAdapter<String> adapter11 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items7);
        adapter11.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner11.setAdapter(adapter11);
        spinner11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                // The label must stay identical to the one compared in the continue checks and in
                // requiresCRO.
                if(selectedItem.equals("Autre chirurgie majeure")){
                    // "Autre chirurgie majeure" shows both its own free text and the report text
                    // field, but keeps the report page closed. requiresCRO is false for it, so the
                    // user types the report text straight into the form.
                    stock.updateVisite("acteChirurgieMajeureEC",selectedItem);
                    autreChirurgieMajeureBloc.setVisibility(View.VISIBLE);
                    compteRenduOperatoireBloc.setVisibility(View.VISIBLE);
                    compteRenduOperatoirePage.setVisibility(View.GONE);
                }else if(selectedItem.equals("NA")){
                    // With "NA" all three are hidden, the continue handler sends an empty report
                    // text, and no report check applies.
                    stock.updateVisite("acteChirurgieMajeureEC",selectedItem);
                    autreChirurgieMajeureBloc.setVisibility(View.GONE);
                    compteRenduOperatoireBloc.setVisibility(View.GONE);
                    compteRenduOperatoirePage.setVisibility(View.GONE);
                }else if(!selectedItem.equals("---")){
                    // A listed act shows the report text field and opens the report page over the
                    // form. Saving that page sets updateCRO to "yes", which the continue handler
                    // requires for these acts. The page's compte rendu field fills the form's
                    // report field through the watcher further down.
                    stock.updateVisite("acteChirurgieMajeureEC",selectedItem);
                    autreChirurgieMajeureBloc.setVisibility(View.GONE);
                    compteRenduOperatoireBloc.setVisibility(View.VISIBLE);
                    compteRenduOperatoirePage.setVisibility(View.VISIBLE);
                }else {
                    stock.updateVisite("acteChirurgieMajeureEC","0");
                    autreChirurgieMajeureBloc.setVisibility(View.GONE);
                    compteRenduOperatoireBloc.setVisibility(View.GONE);
                    compteRenduOperatoirePage.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        // This is the single path that submits the form. It reads the answers, applies the checks,
        // sends them, stores them locally and moves on.
        RelativeLayout btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spinner answers are read back from stock, not from the spinners themselves,
                // so each key must have been written by its listener. The free-text fields are
                // read directly from their views. An answer whose block the choice above it hides
                // is taken as not given ("0" or ""), whatever it held before.
                final String numero = stock.fetchVisite("numeroVisite");
                final String tdrPaludismeEC = stock.fetchVisite("tdrPaludismeEC");
                final String gouteEpaisseEC = stock.fetchVisite("gouteEpaisseEC");
                final String mildaEnfantEC = stock.fetchVisite("mildaEnfantEC");
                final String remiseMildaEC = stock.fetchVisite("remiseMildaEC");
                final String cdipProposeEC = stock.fetchVisite("cdipProposeEC");
                // Example: proposé "NA" gives réalisé "0". The screening code is then "", and none
                // of the three CDIP follow-up checks can fail, even if réalisé still holds "Oui"
                // from an earlier choice.
                final String cdipRealiseEC = cdipProposeEC.equals("NA") ? "0" : stock.fetchVisite("cdipRealiseEC");
                // The typed code is read only when réalisé is "Oui". Otherwise "" is sent, even if
                // the hidden field still has text in it.
                String codeDepistagePatientEC = cdipRealiseEC.equals("Oui") ? codeDepistagePatient.getText().toString() : "";
                final String glyecemieAJeunEC = stock.fetchVisite("glyecemieAJeunEC");
                // Only "Oui" reads the typed value. This keeps an old number from being sent after
                // the choice is switched to "NA" or "Non réalisée".
                String glyecemieAJeunEditEC = glyecemieAJeunEC.equals("Oui") ? glyecemieAJeunEdit.getText().toString() : "";
                final String glycemieNonAJeunEC = stock.fetchVisite("glycemieNonAJeunEC");
                String glycemieNonAJeunEditEC = glycemieNonAJeunEC.equals("Oui") ? glycemieNonAJeunEdit.getText().toString() : "";
                // Autres examens is a plain text field with no spinner. It is read directly, and
                // an empty value stops the checks.
                String autresExamensEC = autresExamens.getText().toString();
                final String acteDePetiteChirurgieEC = stock.fetchVisite("acteDePetiteChirurgieEC");
                // The free text is read only for the "Autre" label and is "" for every other act,
                // matching what the listener shows.
                String autrePetiteChirurgieEC = acteDePetiteChirurgieEC.equals("Autre petite chirurgie") ? autrePetiteChirurgie.getText().toString() : "";
                final String soinsInfirmiersEC = stock.fetchVisite("soinsInfirmiersEC");
                String autreSoinsEC = soinsInfirmiersEC.equals("Autre soins") ? autreSoins.getText().toString() : "";
                final String acteChirurgieMajeureEC = stock.fetchVisite("acteChirurgieMajeureEC");
                String autreChirurgieMajeureEC = acteChirurgieMajeureEC.equals("Autre chirurgie majeure") ? autreChirurgieMajeure.getText().toString() : "";
                // Unlike the other free texts, the report text is read for every act except "NA",
                // including "Autre chirurgie majeure" and the listed acts.
                String compteRenduOperatoireEC = acteChirurgieMajeureEC.equals("NA") ? "" : compteRenduOperatoire.getText().toString();

                // The value sent for fasting glycaemia depends on the choice. "Non réalisée" sends
                // the label itself. "Oui" sends the typed value, for example "1.1". "NA" sends "".
                final String fGlycemieAJeunEC;

                if(glyecemieAJeunEC.equals("Non réalisée")){
                    fGlycemieAJeunEC = "Non réalisée";
                }else{
                    fGlycemieAJeunEC = glyecemieAJeunEditEC;
                }

                final String fGlycemieNonAJeunEC;

                if(glycemieNonAJeunEC.equals("Non réalisée")){
                    fGlycemieNonAJeunEC = "Non réalisée";
                }else{
                    fGlycemieNonAJeunEC = glycemieNonAJeunEditEC;
                }

              // The checks run top to bottom, and only the first one that fails shows an alert.
              // Nothing is sent, stored or opened until every check passes, so the order decides
              // which message the user sees first.
              if(tdrPaludismeEC.equals("0")){
                  alerte("Veuillez sélectionner un élément pour le champs TDR paludisme");
              }else if(gouteEpaisseEC.equals("0")){
                  alerte("Veuillez sélectionner un élément pour le champs Goûte épaisse");
              }else if(mildaEnfantEC.equals("0")) {
                  alerte("Veuillez sélectionner un élément pour le champs Milda(enfant 12-59 mois)");
              }else if(remiseMildaEC.equals("0")) {
                  alerte("Veuillez sélectionner un élément pour le champs Remise Milda(enfant 12-59 mois)");
              }else if(cdipProposeEC.equals("0")) {
                  alerte("Veuillez sélectionner un élément pour le champs Remise CDIP proposé");
              }else if(cdipProposeEC.equals("Oui") & cdipRealiseEC.equals("0")) {
                  alerte("Après avoir sélectionner l'élément Oui dans le champs CDIP proposé vous devez obligatoirement choisir un élement pour le champs CDIP realisé.");
              }else if(cdipProposeEC.equals("Non") & cdipRealiseEC.equals("0")) {
                  alerte("Après avoir sélectionner l'élément Non dans le champs CDIP proposé vous devez obligatoirement choisir un élement pour le champs CDIP realisé.");
              }else if(cdipRealiseEC.equals("Oui") & codeDepistagePatientEC.equals("")){
                  alerte("Après avoir sélectionner l'élément Oui dans le champs CDIP realisé vous devez obligatoirement remplir le champs Code dépistage Patient.");
              }else if(glyecemieAJeunEC.equals("0")){
                  alerte("Veuillez sélectionner un élément pour le champs Glycemie à jeun");
              }else if(glyecemieAJeunEC.equals("Oui") & glyecemieAJeunEditEC.equals("")){
                  alerte("Après avoir sélectionner l'élément Oui dans le champs Glycemie à jeun vous devez obligatoirement remplir le champs se trouvant à droite du champs Glycemie à jeun.");
              }else if(glycemieNonAJeunEC.equals("0")){
                  alerte("Veuillez sélectionner un élément pour le champs Glycemie non à jeun");
              }else if(glycemieNonAJeunEC.equals("Oui") & glycemieNonAJeunEditEC.equals("")){
                  alerte("Après avoir sélectionner l'élément Oui dans le champs Glycemie non à jeun vous devez obligatoirement remplir le champs se trouvant à droite du champs Glycemie non à jeun.");
              }else if(autresExamensEC.equals("")) {
                  alerte("Vous devez obligatoirement remplir le champs Autres examens !");
              }else if(acteDePetiteChirurgieEC.equals("0")) {
                  alerte("Veuillez sélectionner un élément pour le champs Acte de petite chirurgie");
              }else if(acteDePetiteChirurgieEC.equals("Autre petite chirurgie") & autrePetiteChirurgieEC.equals("")) {
                  alerte("Après avoir sélectionner l'élément Autre petite chirurgie dans le champs Acte de petite chirurgie vous devez obligatoirement remplir le champs Autre petite chirurgie.");
              }else if(soinsInfirmiersEC.equals("0")) {
                  alerte("Veuillez sélectionner un élément pour le champs Soins infirmiers");
              }else if(soinsInfirmiersEC.equals("Autre soins") & autreSoinsEC.equals("")) {
                  alerte("Après avoir sélectionner l'élément Autre soins dans le champs Soins infirmiers vous devez obligatoirement remplir le champs Autre soins.");
              }else if(acteChirurgieMajeureEC.equals("0")) {
                  alerte("Veuillez sélectionner un élément pour le champs Acte chirurgie majeure");
              }else if(acteChirurgieMajeureEC.equals("Autre chirurgie majeure") & autreChirurgieMajeureEC.equals("")) {
                  alerte("Après avoir sélectionner l'élément Autre chirurgie majeure dans le champs Acte chirurgie majeure vous devez obligatoirement remplir le champs Autre chirurgie majeure.");
              }else if(!acteChirurgieMajeureEC.equals("NA") & compteRenduOperatoireEC.equals("")){
                 alerte("Vous devez obligatoirement remplir le champs Compte-rendu operatoire !");
              }else if(requiresCRO(acteChirurgieMajeureEC) & !stock.fetchVisite("updateCRO").equals("yes")){
                  alerte("Vous avez selectionner l'élément "+acteChirurgieMajeureEC+" dans le champs Acte chirurgie majeure. Pour ce fait vous devez obligatoirement remplir le champs formulaire de Compte rendu opératoire en choissiant un élément dans le champs Acte chirurgie majeure Ou selectionnez NA !");
              }else {
                  // The overlay stays up until one of the four outcomes below hides it.
                  loadingBox.setVisibility(View.VISIBLE);
                  // The arguments are positional strings. Their order must match
                  // sendExamensComplementaires, with the visit number last, and the two glycaemia
                  // values are the mapped ones rather than the raw choices.
                  controlsApp.sendExamensComplementaires(tdrPaludismeEC,gouteEpaisseEC,mildaEnfantEC,remiseMildaEC,cdipProposeEC,cdipRealiseEC,codeDepistagePatientEC,fGlycemieAJeunEC,fGlycemieNonAJeunEC,autresExamensEC,acteDePetiteChirurgieEC,autrePetiteChirurgieEC,soinsInfirmiersEC,autreSoinsEC,acteChirurgieMajeureEC,autreChirurgieMajeureEC,compteRenduOperatoireEC,numero, new ReponseServer() {
                      @Override
                      public void onSuccess(String result) {
                          try {
                              Gson gson = new Gson();
                              // Text that is not JSON, an empty reply, a missing statut or
                              // matricule member, or a JSON null value all throw here or on the
                              // next two lines, and the code falls through to the catch below.
                              JsonObject json = gson.fromJson(result, JsonObject.class);
                              String statut = json.get("statut").getAsString();
                              String matricule = json.get("matricule").getAsString();
                              // Both parts are needed: statut exactly "success" and a non-empty
                              // matricule. Example: statut "success" with matricule "" takes the
                              // local branch.
                              if(statut.equals("success") & !matricule.equals("")) {
                                  // The server's matricule replaces the visit number, so later
                                  // screens and the report print use it.
                                  stock.updateVisite("numeroVisite",matricule);
                                  // The keys are local column names. statut_ec "finish" marks this
                                  // step as done, and it is one of the four status columns the
                                  // sync loop requires to be set before a row is sent.
                                  ContentValues valeur = new ContentValues();
                                  valeur.put("tdr_ec", tdrPaludismeEC);
                                  valeur.put("ge_ec", gouteEpaisseEC);
                                  valeur.put("milda_ec", mildaEnfantEC);
                                  valeur.put("rmilda_ec", remiseMildaEC);
                                  valeur.put("cdipp_ec", cdipProposeEC);
                                  valeur.put("cdipr_ec", cdipRealiseEC);
                                  valeur.put("coded_ec", codeDepistagePatientEC);
                                  valeur.put("glycemie_ec", fGlycemieAJeunEC);
                                  valeur.put("glycemien_ec", fGlycemieNonAJeunEC);
                                  valeur.put("autree_ec", autresExamensEC);
                                  valeur.put("apchirurgie_ec", acteDePetiteChirurgieEC);
                                  valeur.put("aptchirurgie_ec", autrePetiteChirurgieEC);
                                  valeur.put("soins_ec", soinsInfirmiersEC);
                                  valeur.put("asoins_ec", autreSoinsEC);
                                  valeur.put("achirurgiem_ec", acteChirurgieMajeureEC);
                                  valeur.put("atchirurgiem_ec", autreChirurgieMajeureEC);
                                  valeur.put("compterendu_ec", compteRenduOperatoireEC);
                                  valeur.put("statut_ec", "finish");
                                  // The update is keyed by the server matricule, not by the number
                                  // read at click time.
                                  baseDonnees.updateECSpace(matricule, valeur);
                                  // Only this branch opens ConduiteTenirTraitement; the three
                                  // other outcomes open ConduiteTenirTraitement2.
                                  Intent intent = new Intent(ExamensComplementaires.this, ConduiteTenirTraitement.class);
                                  startActivity(intent);
                                  // The overlay is hidden after the next screen starts. This
                                  // activity is not finished, so back returns to the filled form.
                                  loadingBox.setVisibility(View.GONE);
                              }else{
                                  // The server answered without success. The same values are
                                  // written under the locally read number, and a second record is
                                  // added through insererDonneesEC2.
                                  ContentValues valeur = new ContentValues();
                                  valeur.put("tdr_ec", tdrPaludismeEC);
                                  valeur.put("ge_ec", gouteEpaisseEC);
                                  valeur.put("milda_ec", mildaEnfantEC);
                                  valeur.put("rmilda_ec", remiseMildaEC);
                                  valeur.put("cdipp_ec", cdipProposeEC);
                                  valeur.put("cdipr_ec", cdipRealiseEC);
                                  valeur.put("coded_ec", codeDepistagePatientEC);
                                  valeur.put("glycemie_ec", fGlycemieAJeunEC);
                                  valeur.put("glycemien_ec", fGlycemieNonAJeunEC);
                                  valeur.put("autree_ec", autresExamensEC);
                                  valeur.put("apchirurgie_ec", acteDePetiteChirurgieEC);
                                  valeur.put("aptchirurgie_ec", autrePetiteChirurgieEC);
                                  valeur.put("soins_ec", soinsInfirmiersEC);
                                  valeur.put("asoins_ec", autreSoinsEC);
                                  valeur.put("achirurgiem_ec", acteChirurgieMajeureEC);
                                  valeur.put("atchirurgiem_ec", autreChirurgieMajeureEC);
                                  valeur.put("compterendu_ec", compteRenduOperatoireEC);
                                  valeur.put("statut_ec", "finish");
                                  baseDonnees.updateECSpace(numero, valeur);

                                  // insererDonneesEC2 takes the same values as the update, plus
                                  // two literal "x" arguments after autres examens and after autre
                                  // soins. The argument positions must match its parameter order.
                                  baseDonnees.insererDonneesEC2(numero, tdrPaludismeEC, gouteEpaisseEC, mildaEnfantEC, remiseMildaEC, cdipProposeEC, cdipRealiseEC, codeDepistagePatientEC, fGlycemieAJeunEC, fGlycemieNonAJeunEC, autresExamensEC, "x", acteDePetiteChirurgieEC, autrePetiteChirurgieEC, soinsInfirmiersEC, autreSoinsEC, "x", acteChirurgieMajeureEC, autreChirurgieMajeureEC, compteRenduOperatoireEC, "finish");
                                  // The visit number is set back to the one read at click time,
                                  // since only the success branch changes it.
                                  stock.updateVisite("numeroVisite", numero);
                                  Intent intent = new Intent(ExamensComplementaires.this, ConduiteTenirTraitement2.class);
                                  startActivity(intent);
                                  loadingBox.setVisibility(View.GONE);
                              }
                          }catch (Exception e){
                              // Same handling as the branch above. An exception thrown after the
                              // matricule has been stored also lands here, and the visit number is
                              // then put back to the one read at click time.
                              ContentValues valeur = new ContentValues();
                              valeur.put("tdr_ec", tdrPaludismeEC);
                              valeur.put("ge_ec", gouteEpaisseEC);
                              valeur.put("milda_ec", mildaEnfantEC);
                              valeur.put("rmilda_ec", remiseMildaEC);
                              valeur.put("cdipp_ec", cdipProposeEC);
                              valeur.put("cdipr_ec", cdipRealiseEC);
                              valeur.put("coded_ec", codeDepistagePatientEC);
                              valeur.put("glycemie_ec", fGlycemieAJeunEC);
                              valeur.put("glycemien_ec", fGlycemieNonAJeunEC);
                              valeur.put("autree_ec", autresExamensEC);
                              valeur.put("apchirurgie_ec", acteDePetiteChirurgieEC);
                              valeur.put("aptchirurgie_ec", autrePetiteChirurgieEC);
                              valeur.put("soins_ec", soinsInfirmiersEC);
                              valeur.put("asoins_ec", autreSoinsEC);
                              valeur.put("achirurgiem_ec", acteChirurgieMajeureEC);
                              valeur.put("atchirurgiem_ec", autreChirurgieMajeureEC);
                              valeur.put("compterendu_ec", compteRenduOperatoireEC);
                              valeur.put("statut_ec", "finish");
                              baseDonnees.updateECSpace(numero, valeur);

                              baseDonnees.insererDonneesEC2(numero, tdrPaludismeEC, gouteEpaisseEC, mildaEnfantEC, remiseMildaEC, cdipProposeEC, cdipRealiseEC, codeDepistagePatientEC, fGlycemieAJeunEC, fGlycemieNonAJeunEC, autresExamensEC, "x", acteDePetiteChirurgieEC, autrePetiteChirurgieEC, soinsInfirmiersEC, autreSoinsEC, "x", acteChirurgieMajeureEC, autreChirurgieMajeureEC, compteRenduOperatoireEC, "finish");
                              stock.updateVisite("numeroVisite", numero);
                              Intent intent = new Intent(ExamensComplementaires.this, ConduiteTenirTraitement2.class);
                              startActivity(intent);
                              loadingBox.setVisibility(View.GONE);
                          }
                      }
                      @Override
                      public void onError(VolleyError error) {
                          // A failed request (no network, a timeout or an error status) also keeps
                          // the answers locally and continues to the same next screen as an
                          // unsuccessful reply.
                          ContentValues valeur = new ContentValues();
                          valeur.put("tdr_ec", tdrPaludismeEC);
                          valeur.put("ge_ec", gouteEpaisseEC);
                          valeur.put("milda_ec", mildaEnfantEC);
                          valeur.put("rmilda_ec", remiseMildaEC);
                          valeur.put("cdipp_ec", cdipProposeEC);
                          valeur.put("cdipr_ec", cdipRealiseEC);
                          valeur.put("coded_ec", codeDepistagePatientEC);
                          valeur.put("glycemie_ec", fGlycemieAJeunEC);
                          valeur.put("glycemien_ec", fGlycemieNonAJeunEC);
                          valeur.put("autree_ec", autresExamensEC);
                          valeur.put("apchirurgie_ec", acteDePetiteChirurgieEC);
                          valeur.put("aptchirurgie_ec", autrePetiteChirurgieEC);
                          valeur.put("soins_ec", soinsInfirmiersEC);
                          valeur.put("asoins_ec", autreSoinsEC);
                          valeur.put("achirurgiem_ec", acteChirurgieMajeureEC);
                          valeur.put("atchirurgiem_ec", autreChirurgieMajeureEC);
                          valeur.put("compterendu_ec", compteRenduOperatoireEC);
                          valeur.put("statut_ec", "finish");
                          baseDonnees.updateECSpace(numero, valeur);

                          baseDonnees.insererDonneesEC2(numero, tdrPaludismeEC, gouteEpaisseEC, mildaEnfantEC, remiseMildaEC, cdipProposeEC, cdipRealiseEC, codeDepistagePatientEC, fGlycemieAJeunEC, fGlycemieNonAJeunEC, autresExamensEC, "x", acteDePetiteChirurgieEC, autrePetiteChirurgieEC, soinsInfirmiersEC, autreSoinsEC, "x", acteChirurgieMajeureEC, autreChirurgieMajeureEC, compteRenduOperatoireEC, "finish");
                          stock.updateVisite("numeroVisite", numero);
                          Intent intent = new Intent(ExamensComplementaires.this, ConduiteTenirTraitement2.class);
                          startActivity(intent);
                          loadingBox.setVisibility(View.GONE);
                      }
                  });
              }
            }
        });


        // The contamination class belongs to the report page. It is kept in stock under
        // classeDeContaminationCRO, and "---" becomes "0", which the save checks reject.
        final String[] items8 = {"---", "Propre","Propre contaminé", "Contaminé","Infecté"};
        Spinner spinner12 = findViewById(R.id.classeDeContamination);
        ArrayAdapter<String> adapter12 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items8);
        adapter12.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner12.setAdapter(adapter12);
        spinner12.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = parentView.getItemAtPosition(position).toString();
                if(!selectedItem.equals("---")) {
                    stock.updateVisite("classeDeContaminationCRO",selectedItem);
                }else{
                    stock.updateVisite("classeDeContaminationCRO","0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        final EditText nomDeLEtablissement = findViewById(R.id.nomDeLEtablissement);
        // The three report dates are TextViews filled only through a date picker. Tapping the
        // surrounding layout opens the picker, and the text starts empty until a date is chosen.
        RelativeLayout dateDeLOperation = findViewById(R.id.dateDeLOperation);
        final TextView dateDeLOperationItem = findViewById(R.id.dateDeLOperationk);
        dateDeLOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the device's current date.
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(ExamensComplementaires.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        // DatePicker months are zero-based
                        String monthText = null;
                        // Numbers below 10 get a leading zero. For example, month index 8 becomes
                        // "09", index 9 becomes "10", and day 7 becomes "07".
                        if(selectedMonth + 1 <= 9){
                            monthText = "0"+(selectedMonth + 1);
                        }else{
                            monthText = String.valueOf(selectedMonth + 1);
                        }
                        String dayText = null;
                        if(selectedDay <= 9){
                            dayText = "0"+selectedDay;
                        }else{
                            dayText = String.valueOf(selectedDay);
                        }
                        // This gives year-month-day text such as "…-03-05", which is sent exactly
                        // as shown.
                        String dateString = selectedYear+ "-" +monthText+"-"+ dayText;
                        dateDeLOperationItem.setText(dateString);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        final EditText diagnosticPreoperatoire = findViewById(R.id.diagnosticPreoperatoire);
        final EditText operationProjetee = findViewById(R.id.operationProjetee);
        final EditText operationPratiquee = findViewById(R.id.operationPratiquee);
        final EditText diagnosticPostoperatoire = findViewById(R.id.diagnosticPostoperatoire);
        final EditText compteRenduICTSD = findViewById(R.id.compteRenduICTSD);
        // Every change to the report page's compte rendu field is copied into the form's report
        // text field. That is how the text the continue checks look at gets filled for listed
        // acts.
        compteRenduICTSD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String compteRenduICTSDCompte = s.toString();
                // The watcher is attached only to compteRenduICTSD, so this setText does not call
                // it again. Any text typed directly into compteRenduOperatoire is replaced on the
                // next edit of the report field.
                compteRenduOperatoire.setText(compteRenduICTSDCompte);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final EditText evaluationDesPertesSanguines = findViewById(R.id.evaluationDesPertesSanguines);
        RelativeLayout dateDeLaDictee = findViewById(R.id.dateDeLaDictee);
        final TextView dateDeLaDicteeItem = findViewById(R.id.dateDeLaDicteek);
        dateDeLaDictee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Same picker and formatting as the operation date, written to the dictation date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(ExamensComplementaires.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        String monthText = null;
                        if(selectedMonth + 1 <= 9){
                            monthText = "0"+(selectedMonth + 1);
                        }else{
                            monthText = String.valueOf(selectedMonth + 1);
                        }
                        String dayText = null;
                        if(selectedDay <= 9){
                            dayText = "0"+selectedDay;
                        }else{
                            dayText = String.valueOf(selectedDay);
                        }
                        String dateString = selectedYear+ "-" +monthText+"-"+ dayText;
                        dateDeLaDicteeItem.setText(dateString);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        RelativeLayout dateDeLaTranscription = findViewById(R.id.dateDeLaTranscription);
        final TextView dateDeLaTranscriptionItem = findViewById(R.id.dateDeLaTranscriptionk);
        dateDeLaTranscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Same picker and formatting again, for the transcription date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(ExamensComplementaires.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        String monthText = null;
                        if(selectedMonth + 1 <= 9){
                            monthText = "0"+(selectedMonth + 1);
                        }else{
                            monthText = String.valueOf(selectedMonth + 1);
                        }
                        String dayText = null;
                        if(selectedDay <= 9){
                            dayText = "0"+selectedDay;
                        }else{
                            dayText = String.valueOf(selectedDay);
                        }
                        String dateString = selectedYear+ "-" +monthText+"-"+ dayText;
                        dateDeLaTranscriptionItem.setText(dateString);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        final EditText anesthesistes = findViewById(R.id.anesthesistes);
        final EditText chirurgien = findViewById(R.id.chirurgien);
        final EditText assistants = findViewById(R.id.assistants);

        // Saves the report page. It is separate from the continue handler and can be run more than
        // once; each successful run writes over the same local record key.
        RelativeLayout enregistrerCRO = findViewById(R.id.enregistrerCRO);
        enregistrerCRO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
         // The visit number is read at click time, so a matricule stored by an earlier exam-form
         // success is the one used here.
         final String numero = stock.fetchVisite("numeroVisite");
         final String nomDeLEtablissement1 = nomDeLEtablissement.getText().toString();
         final String dateDeLOperation1 = dateDeLOperationItem.getText().toString();
         final String preoperatoire1 = diagnosticPreoperatoire.getText().toString();
         final String projetee1 = operationProjetee.getText().toString();
         final String pratiquee1 = operationPratiquee.getText().toString();
         final String posto1 = diagnosticPostoperatoire.getText().toString();
         // The class comes from stock, not from the spinner, so its listener must have written the
         // key.
         final String classeDeContamination1 = stock.fetchVisite("classeDeContaminationCRO");
         final String compteRendu1 = compteRenduICTSD.getText().toString();
         final String pertesSanguines1 = evaluationDesPertesSanguines.getText().toString();
         final String dateDictee1 = dateDeLaDicteeItem.getText().toString();
         final String dateTranscription1 = dateDeLaTranscriptionItem.getText().toString();
         final String anesthesistes1 = anesthesistes.getText().toString();
         final String chirurgien1 = chirurgien.getText().toString();
         final String assistants1 = assistants.getText().toString();

         // Checks run in order and the first empty field alerts. Blood-loss evaluation and the
         // dictation and transcription dates are not checked and can be sent empty.
         if(nomDeLEtablissement1.equals("")){
           alerte("Vous devez obligatoirement remplir le champs Nom de l'établissement !");
         }else if(dateDeLOperation1.equals("")){
             alerte("Vous devez obligatoirement remplir le champs Date de l'opération !");
         }else if(preoperatoire1.equals("")){
             alerte("Vous devez obligatoirement remplir le champs Diagnostic préopératoire !");
         }else if(preoperatoire1.equals("")){
             alerte("Vous devez obligatoirement remplir le champs Diagnostic préopératoire !");
         }else if(projetee1.equals("")){
             alerte("Vous devez obligatoirement remplir le champs Opération projetée !");
         }else if(pratiquee1.equals("")){
             alerte("Vous devez obligatoirement remplir le champs Opération pratiquée !");
         }else if(posto1.equals("")){
             alerte("Vous devez obligatoirement remplir le champs Diagnostic postopératoire !");
         }else if(classeDeContamination1.equals("0")){
             alerte("Veuillez sélectionner un élément pour le champs Classe de contamination");
         }else if(compteRendu1.equals("")){
             alerte("Vous devez obligatoirement remplir le champs COMPTE RENDU (incision, Constations, Techniques, sutures, drains, fermeture) !");
         }else if(anesthesistes1.equals("")){
             alerte("Vous devez obligatoirement remplir le champs Anesthésistes !");
         }else if(chirurgien1.equals("")){
             alerte("Vous devez obligatoirement remplir le champs Chirurgien !");
         }else if(assistants1.equals("")){
             alerte("Vous devez obligatoirement remplir le champs Assistants !");
         }else {
             // Positional string arguments; their order must match sendCompteRenduOperatoire, with
             // the visit number last. Each of the four outcomes below stores the report locally
             // and sets updateCRO to "yes".
             controlsApp.sendCompteRenduOperatoire(nomDeLEtablissement1, dateDeLOperation1, preoperatoire1, projetee1, pratiquee1, posto1, classeDeContamination1, compteRendu1, pertesSanguines1, dateDictee1, dateTranscription1, anesthesistes1, chirurgien1, assistants1, numero, new ReponseServer() {
                 @Override
                 public void onSuccess(String result) {
                     try {
                         Gson gson = new Gson();
                         JsonObject json = gson.fromJson(result, JsonObject.class);
                         String statut = json.get("statut").getAsString();
                         String matricule = json.get("matricule").getAsString();
                         // Success needs statut exactly "success" and a non-empty matricule, the
                         // same rule as the exam form.
                         if(statut.equals("success") & !matricule.equals("")) {
                               // The matricule becomes the visit number before the continue
                               // handler and the print button read it.
                               stock.updateVisite("numeroVisite",matricule);
                               stock.updateVisite("updateCRO","yes");
                               ContentValues valeursCRO = new ContentValues();
                               valeursCRO.put("etat_cro", nomDeLEtablissement1);
                               valeursCRO.put("dateo_cro", dateDeLOperation1);
                               valeursCRO.put("diagnosticp_cro", preoperatoire1);
                               valeursCRO.put("operationpj_cro", projetee1);
                               valeursCRO.put("operationpt_cro", pratiquee1);
                               valeursCRO.put("diagnosticpo_cro", posto1);
                               valeursCRO.put("choix_cro", classeDeContamination1);
                               valeursCRO.put("compte_cro", compteRendu1);
                               valeursCRO.put("evaluation_cro", pertesSanguines1);
                               valeursCRO.put("dated_cro", dateDictee1);
                               valeursCRO.put("datet_cro", dateTranscription1);
                               valeursCRO.put("anesthesiste_cro", anesthesistes1);
                               valeursCRO.put("chirurgien_cro", chirurgien1);
                               valeursCRO.put("assistant_cro", assistants1);
                               valeursCRO.put("statut_cro", "finish");
                               // Keyed by the server matricule. The other three outcomes use the
                               // number read at click time.
                               baseDonnees.updateCROSpace(matricule, valeursCRO);
                               // Only this message points to printing. The page stays open until
                               // the user closes it.
                               alerte("Enregistrement effectué avec succès !, Cliquez sur Imprimer pour télécharger le fichier PDF de cette fiche. Enfin cliquez sur Fermer le formulaire pur continuer la visite.");
                         }else{
                             // The server answered without success. The report is stored under the
                             // click-time number and updateCRO is still set to "yes", so the exam
                             // form can continue.
                             ContentValues valeursCRO = new ContentValues();
                             valeursCRO.put("etat_cro", nomDeLEtablissement1);
                             valeursCRO.put("dateo_cro", dateDeLOperation1);
                             valeursCRO.put("diagnosticp_cro", preoperatoire1);
                             valeursCRO.put("operationpj_cro", projetee1);
                             valeursCRO.put("operationpt_cro", pratiquee1);
                             valeursCRO.put("diagnosticpo_cro", posto1);
                             valeursCRO.put("choix_cro", classeDeContamination1);
                             valeursCRO.put("compte_cro", compteRendu1);
                             valeursCRO.put("evaluation_cro", pertesSanguines1);
                             valeursCRO.put("dated_cro", dateDictee1);
                             valeursCRO.put("datet_cro", dateTranscription1);
                             valeursCRO.put("anesthesiste_cro", anesthesistes1);
                             valeursCRO.put("chirurgien_cro", chirurgien1);
                             valeursCRO.put("assistant_cro", assistants1);
                             valeursCRO.put("statut_cro", "finish");
                             baseDonnees.updateCROSpace(numero, valeursCRO);
                             stock.updateVisite("numeroVisite",numero);
                             stock.updateVisite("updateCRO","yes");
                             alerte("Enregistrement effectué avec succès !,Cliquez sur Fermer le formulaire pur continuer la visite.");
                         }
                     } catch (Exception e1) {
                         // Handles JSON that does not parse or lacks a member, and any exception
                         // after the matricule was stored, the same way as the branch above.
                         ContentValues valeursCRO = new ContentValues();
                         valeursCRO.put("etat_cro", nomDeLEtablissement1);
                         valeursCRO.put("dateo_cro", dateDeLOperation1);
                         valeursCRO.put("diagnosticp_cro", preoperatoire1);
                         valeursCRO.put("operationpj_cro", projetee1);
                         valeursCRO.put("operationpt_cro", pratiquee1);
                         valeursCRO.put("diagnosticpo_cro", posto1);
                         valeursCRO.put("choix_cro", classeDeContamination1);
                         valeursCRO.put("compte_cro", compteRendu1);
                         valeursCRO.put("evaluation_cro", pertesSanguines1);
                         valeursCRO.put("dated_cro", dateDictee1);
                         valeursCRO.put("datet_cro", dateTranscription1);
                         valeursCRO.put("anesthesiste_cro", anesthesistes1);
                         valeursCRO.put("chirurgien_cro", chirurgien1);
                         valeursCRO.put("assistant_cro", assistants1);
                         valeursCRO.put("statut_cro", "finish");
                         baseDonnees.updateCROSpace(numero, valeursCRO);
                         stock.updateVisite("numeroVisite",numero);
                         stock.updateVisite("updateCRO","yes");
                         alerte("Enregistrement effectué avec succès !,Cliquez sur Fermer le formulaire pur continuer la visite.");
                     }
                 }

                 @Override
                 public void onError(VolleyError error) {
             // A network or HTTP failure also counts as saved locally. The message shown is the
             // same as for an unsuccessful reply.
             ContentValues valeursCRO = new ContentValues();
             valeursCRO.put("etat_cro", nomDeLEtablissement1);
             valeursCRO.put("dateo_cro", dateDeLOperation1);
             valeursCRO.put("diagnosticp_cro", preoperatoire1);
             valeursCRO.put("operationpj_cro", projetee1);
             valeursCRO.put("operationpt_cro", pratiquee1);
             valeursCRO.put("diagnosticpo_cro", posto1);
             valeursCRO.put("choix_cro", classeDeContamination1);
             valeursCRO.put("compte_cro", compteRendu1);
             valeursCRO.put("evaluation_cro", pertesSanguines1);
             valeursCRO.put("dated_cro", dateDictee1);
             valeursCRO.put("datet_cro", dateTranscription1);
             valeursCRO.put("anesthesiste_cro", anesthesistes1);
             valeursCRO.put("chirurgien_cro", chirurgien1);
             valeursCRO.put("assistant_cro", assistants1);
             valeursCRO.put("statut_cro", "finish");
             baseDonnees.updateCROSpace(numero, valeursCRO);
             stock.updateVisite("numeroVisite",numero);
             stock.updateVisite("updateCRO","yes");
             alerte("Enregistrement effectué avec succès !,Cliquez sur Fermer le formulaire pur continuer la visite.");
                 }
             });
         }
            }
        });

        RelativeLayout imprimerCRO = findViewById(R.id.imprimerCRO);
        imprimerCRO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing is allowed once updateCRO is "yes". That may come from a save on this
                // screen or from the status fetch at startup.
                if(stock.fetchVisite("updateCRO").equals("yes")) {
                    // The current visit number is appended as the query value, so after a
                    // successful save it is the server matricule.
                    Uri direct = Uri.parse("https://preview.fiches.example/pres_doc/fill/index?numbercroconsult=" + stock.fetchVisite("numeroVisite"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, direct);
                    startActivity(intent);
                }else{
                    alerte("Veuillez remplir la fiche de compte rendu opératoire et l'enregistrer avant de pouvoir l'imprimer.");
                }
            }
        });

        Cursor cursor = null;
        try {
            // A null cursor or a cursor with no rows leaves the array empty, and nothing is sent.
            cursor = baseDonnees.synBaseDonnees();
            JSONArray jsonArray = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Each column becomes a key holding its string value. With org.json,
                        // putting a null value removes the key, so a NULL column is absent from
                        // the object.
                        jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }

            // The rows are turned into strings and parsed again. Each parsed object holds the same
            // keys and values as the one built above.
            String[] myListe = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                myListe[i] = jsonArray.getJSONObject(i).toString();
            }

            for(String m : myListe){
                JSONObject j = new JSONObject(m);
                // getString throws JSONException when a key is absent, for example because its
                // column was NULL. The catch below then ends the loop, and later rows are not
                // sent.
                String statutAi = j.getString("statut_ai");
                String statutEccp = j.getString("statut_eccp");
                String statutEc = j.getString("statut_ec");
                String statutCtt = j.getString("statut_ctt");
                // A row is sent only when all four statuses differ from "0". Example: statut_ec
                // "finish" with statut_ctt "0" is skipped until that later step sets it.
                if(!statutAi.equals("0") & !statutEccp.equals("0") & !statutEc.equals("0") & !statutCtt.equals("0")) {
                    // Each row is sent as its JSON text. Both outcomes are ignored, and this code
                    // changes no row after sending.
                    controlsApp.syncData(String.valueOf(j), new ReponseServer() {
                        @Override
                        public void onSuccess(String result) {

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
            // The cursor is closed whether the loop finished or a JSONException cut it short.
            if (cursor != null) {
                cursor.close();
            }
        }

        // This refresh updates only stock, not the database. The new value is read by the block
        // check the next time this screen is created.
        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String result) {
                stock.updateSpace("statutligne",result);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

    }

    /**
     * Shows a modal dialog with an OK button and returns at once. The caller's code after the call
     * runs without waiting, and each call opens a new dialog.
     */
    private void alerte(String mensage){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alerte").setMessage(mensage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * requiresCRO returns true for any major surgery act that is neither NA, "0" nor "Autre chirurgie
     * majeure". For example, "Hernie" gives true and "NA" gives false. "---" never reaches it
     * because it is stored as "0".
     */
    private boolean requiresCRO(String text){
        // The comparisons are exact and case-sensitive. A new act label is treated as needing a
        // report unless it is added here.
        if(text.equals("NA")){
           return false;
        }else if(text.equals("0")){
           return false;
        }else if(text.equals("Autre chirurgie majeure")){
           return false;
        }
        return true;
    }
}
