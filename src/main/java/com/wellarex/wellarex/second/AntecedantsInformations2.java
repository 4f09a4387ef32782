/*
 * Collects the medical-history part of a visit on one screen, then passes control to the
 * clinical-examination screen. Each spinner listener writes its choice into a Stock entry whose
 * key ends in "AI", storing "0" for the "---" placeholder. The two "Applicable"/"NA" spinners also
 * show or hide a block of dependent fields. The continue button reads those Stock entries and the
 * free-text fields, then runs checks in a fixed order and stops at the first failure with a
 * dialog. Only when every check passes does it write through BaseDonnees and open
 * ExamenCliniqueConstantesPhysique2, while the back key leads to AccountPage instead.
 */
package com.wellarex.wellarex.second;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.wellarex.wellarex.AccountPage;
import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.Stock;

/**
 * The activity declares no fields of its own, so all per-visit state between spinner events and
 * the save click lives in Stock entries. A new field must therefore be written in a listener and
 * read back in the click handler.
 */
public class AntecedantsInformations2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antecedants_informations2);
        // Colours the status bar with the blue colour resource, and the next call sets the system
        // UI visibility flags to SYSTEM_UI_FLAG_VISIBLE.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // The chargexx layout starts hidden and becomes visible only during the save sequence in
        // the click handler.
        RelativeLayout chargexx = findViewById(R.id.chargexx);
        chargexx.setVisibility(View.GONE);

        // Both objects are final because the anonymous listeners below capture them, and both take
        // this activity as their context.
        final BaseDonnees baseDonnees = new BaseDonnees(this);
        final Stock stock = new Stock(this);
        new ControlsApp(this);

        // Both dependent blocks start hidden. Only their matching spinner choosing "Applicable"
        // reveals them, so the fields inside stay out of sight until then.
        final LinearLayout gynecoObstetricauxbloc = findViewById(R.id.gynecoObstetricauxbloc);
        gynecoObstetricauxbloc.setVisibility(View.GONE);

        final LinearLayout ModeDeVieBloc = findViewById(R.id.ModeDeVieBloc);
        ModeDeVieBloc.setVisibility(View.GONE);

        final Spinner hta = findViewById(R.id.hta);
        // The yes/no spinners all put "---" at index 0 as a placeholder. Every listener maps it to
        // "0", which the save checks read as nothing chosen.
        String []yesNoHta = {"---", "Oui", "Non"};
        final ArrayAdapter<String> adapterHta = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yesNoHta);
        adapterHta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hta.setAdapter(adapterHta);
        hta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String valeur = parent.getItemAtPosition(position).toString();
                // Any non-placeholder value is stored verbatim, so the database later receives the
                // shown text such as "Oui" or "Non" rather than an index. Renaming these labels
                // therefore changes the stored values.
                if(valeur.equals("---") == false)
                {
                    stock.updateVisite("htaAI", valeur);
                }else {
                    // Writing "0" here overwrites an earlier choice. For example, picking "Oui"
                    // and then "---" leaves "0" in htaAI, so the save check still blocks.
                    stock.updateVisite("htaAI", "0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Don't need any definition
            }
        });

        // Same pattern as HTA, under the diabeteAI key, and the value is always required on save.
        final Spinner diabete = findViewById(R.id.diabete);
        String []yesNoNone = {"---", "Oui", "Non"};
        final ArrayAdapter<String> adapterDiabete = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yesNoNone);
        adapterDiabete.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        diabete.setAdapter(adapterDiabete);
        diabete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String valeur = parent.getItemAtPosition(position).toString();
                if(valeur.equals("---") == false)
                {
                    stock.updateVisite("diabeteAI", valeur);
                }else {
                    stock.updateVisite("diabeteAI", "0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Don't need any definition
            }
        });

        // Stored under grossesseEnCoursAI. On save it is required only when Gyneco-Obstetricaux is
        // "Applicable"; otherwise a "0" passes and is saved as "0".
        final Spinner grossesseEnCours = findViewById(R.id.grossesseEnCours);
        String []yesNoGrossesse = {"---", "Oui", "Non"};
        final ArrayAdapter<String> adapterGrossesse = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yesNoGrossesse);
        adapterGrossesse.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        grossesseEnCours.setAdapter(adapterGrossesse);
        grossesseEnCours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String valeur = parent.getItemAtPosition(position).toString();
                if(valeur.equals("---") == false)
                {
                    stock.updateVisite("grossesseEnCoursAI", valeur);
                }else{
                    stock.updateVisite("grossesseEnCoursAI", "0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Don't need any definition
            }
        });

        // Three-state spinner: "NA" and "Applicable" are stored as text and the placeholder as
        // "0". The choice also decides whether ModeDeVieBloc is shown.
        final Spinner modeDeVie = findViewById(R.id.modeDeVie);
        String []applicableNA = {"---", "Applicable", "NA"};
        final ArrayAdapter<String> adapterModeDeVie = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, applicableNA);
        adapterModeDeVie.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeDeVie.setAdapter(adapterModeDeVie);
        modeDeVie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String valeur = parent.getItemAtPosition(position).toString();
                // Matching is by exact label text. If the array entries change, every choice falls
                // through to the else branch and stores "0".
                if(valeur.equals("NA")) {
                    stock.updateVisite("modeDeVieAI", valeur);
                    ModeDeVieBloc.setVisibility(View.GONE);
                }else if(valeur.equals("Applicable"))
                {
                    stock.updateVisite("modeDeVieAI", valeur);
                    ModeDeVieBloc.setVisibility(View.VISIBLE);
                }else {
                    // The placeholder hides the block as "NA" does. Hiding does not clear alcoolAI
                    // or tabacAI, so choices made earlier still get saved.
                    stock.updateVisite("modeDeVieAI", "0");
                    ModeDeVieBloc.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Don't need any definition
            }
        });

        // Stored under alcoolAI. On save it is required only when Mode de vie is "Applicable".
        Spinner alcool = findViewById(R.id.alcool);
        String []yesNoAlcool = {"---", "Oui", "Non"};
        final ArrayAdapter<String> adapterAlcool = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yesNoAlcool);
        adapterAlcool.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alcool.setAdapter(adapterAlcool);
        alcool.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String valeur = parent.getItemAtPosition(position).toString();
                if(valeur.equals("---") == false)
                {
                    stock.updateVisite("alcoolAI", valeur);
                }else {
                    stock.updateVisite("alcoolAI", "0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Don't need any definition
            }
        });

        // Stored under tabacAI, with the same conditional requirement as alcool.
        Spinner tabac = findViewById(R.id.tabac);
        String []yesNoTabac = {"---", "Oui", "Non"};
        final ArrayAdapter<String> adapterTabac = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yesNoTabac);
        adapterTabac.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tabac.setAdapter(adapterTabac);
        tabac.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String valeur = parent.getItemAtPosition(position).toString();
                if(valeur.equals("---") == false)
                {
                    stock.updateVisite("tabacAI", valeur);
                }else {
                    stock.updateVisite("tabacAI", "0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Don't need any definition
            }
        });

        final Spinner typeDeVisite = findViewById(R.id.typeDeVisite);
        // The stored text is the displayed label, including the accented "Contrôle", and any of
        // the three real types passes the save check.
        String []typesDeVisite = {"---", "Consultant", "Contrôle", "Soins"};
        final ArrayAdapter<String> adapterTypeDeVisite = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typesDeVisite);
        adapterTypeDeVisite.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeDeVisite.setAdapter(adapterTypeDeVisite);
        typeDeVisite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String valeur = parent.getItemAtPosition(position).toString();
                if(valeur.equals("---") == false)
                {
                    stock.updateVisite("typeDeVisiteAI", valeur);
                }else {
                    stock.updateVisite("typeDeVisiteAI", "0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Don't need any definition
            }
        });

        // Same three-state logic as the Mode de vie spinner, but it toggles gynecoObstetricauxbloc
        // and writes gynecoObstetricauxAI.
        final Spinner gynecoObstetricaux = findViewById(R.id.gynecoObstetricaux);
        String []applicableNA2 = {"---", "Applicable", "NA"};
        final ArrayAdapter<String> adapterGyneco = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, applicableNA2);
        adapterGyneco.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gynecoObstetricaux.setAdapter(adapterGyneco);
        gynecoObstetricaux.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String valeur = parent.getItemAtPosition(position).toString();
                if(valeur.equals("NA")) {
                    stock.updateVisite("gynecoObstetricauxAI", valeur);
                    gynecoObstetricauxbloc.setVisibility(View.GONE);
                }else if(valeur.equals("Applicable"))
                {
                    stock.updateVisite("gynecoObstetricauxAI", valeur);
                    gynecoObstetricauxbloc.setVisibility(View.VISIBLE);
                }else {
                    stock.updateVisite("gynecoObstetricauxAI", "0");
                    gynecoObstetricauxbloc.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Don't need any definition
            }
        });

        // Unlike spinner choices, these text fields are not mirrored into Stock. They are read
        // only when the button is clicked.
        final EditText traitementMedicamteauxAnterieur = findViewById(R.id.traitementMedicamteauxAnterieur);
        final EditText autreAntecedentsMedicaux = findViewById(R.id.autreAntecedentsMedicaux);
        final EditText antecedentchirurgicaux = findViewById(R.id.antecedentChirurgicaux);
        final EditText ddr = findViewById(R.id.ddr);
        final EditText ageGestationnelle = findViewById(R.id.ageGestationnelle);
        final EditText autreInformations = findViewById(R.id.autreInformations);

        // A RelativeLayout serves as the continue button through its click listener.
        final RelativeLayout buttonSave = findViewById(R.id.btnContinue);
        buttonSave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Every value is read at click time. numeroVisite is only read from Stock here; no
                // widget on this screen sets it.
                String numeroVisite = stock.fetchVisite("numeroVisite");
                String traitement = traitementMedicamteauxAnterieur.getText().toString();
                String htaVisite = stock.fetchVisite("htaAI");
                String diabeteVisite = stock.fetchVisite("diabeteAI");
                String AutreAntecedentsMedicaux = autreAntecedentsMedicaux.getText().toString();
                String AntecedentChirurgicaux = antecedentchirurgicaux.getText().toString();
                String GynecoObstetricaux = stock.fetchVisite("gynecoObstetricauxAI");
                String ddr1 = ddr.getText().toString();
                String grossesseVisite = stock.fetchVisite("grossesseEnCoursAI");
                String ageGestationnelle1 = ageGestationnelle.getText().toString();
                String modeVieVisite = stock.fetchVisite("modeDeVieAI");
                String alcoolVisite = stock.fetchVisite("alcoolAI");
                String tabacVisite = stock.fetchVisite("tabacAI");
                String typeDeVisiteVisite = stock.fetchVisite("typeDeVisiteAI");
                String autreInformations2 = autreInformations.getText().toString();

                // Each check runs only if every earlier one passed, so the user sees one problem
                // at a time. The order is traitement, HTA, diabete, antecedents chirurgicaux,
                // Gyneco, then Gyneco's four dependants, Mode de vie, its two dependants, and
                // finally type de visite. Autres antecedents medicaux is never checked, so it may
                // be saved empty.
                if(traitement.equals(""))
                {
                    alerte("Vous devez obligatoirement remplir le champs Traitement medicamenteux anterieur / en cours !");
                }else{
                    // Relies on the listener having stored "0" for the placeholder. Any other
                    // value, including one left from a previous visit, passes this check.
                    if(htaVisite.equals("0")) {
                        alerte("Veuillez sélectionner un élément pour le champs HTA");
                    }else{
                        if(diabeteVisite.equals("0")) {
                            alerte("Veuillez sélectionner un élément pour le champs Diabete");
                        }else {
                            if(AntecedentChirurgicaux.equals("")) {
                                alerte("Vous devez obligatoirement remplir le champs Antecedents chirurgicaux !");
                            }else{
                                if(GynecoObstetricaux.equals("0")) {
                                    alerte("Veuillez sélectionner un élément pour le champs Gyneco-Obstetricaux");
                                }else{
                                    // The single & evaluates both sides, and the result is true
                                    // only when Gyneco is "Applicable" and DDR is empty. For
                                    // example, Gyneco "NA" with an empty DDR gives false, the
                                    // check is skipped, and the empty DDR is saved.
                                    if(GynecoObstetricaux.equals("Applicable") & ddr1.equals("")) {
                                        alerte("Après avoir sélectionner l'élément Applicable dans le champs Gyneco-Obstetricaux vous devez obligatoirement remplir le champs DDR.");
                                    }else{
                                        // With Gyneco "Applicable" and grossesseEnCoursAI still
                                        // "0", this blocks. With "NA", the same "0" passes and is
                                        // written to grossesse_ai.
                                        if(GynecoObstetricaux.equals("Applicable") & grossesseVisite.equals("0")){
                                            alerte("Après avoir sélectionner l'élément Applicable dans le champs Gyneco-Obstetricaux vous devez obligatoirement choisir un élement pour le champs Grossesse en cours.");
                                        }else {
                                            if(GynecoObstetricaux.equals("Applicable") & ageGestationnelle1.equals("")) {
                                                alerte("Après avoir sélectionner l'élément Applicable dans le champs Gyneco-Obstetricaux vous devez obligatoirement remplir le champs Age gestationnelle.");
                                            }else {
                                                // The "Autre" text becomes mandatory only under
                                                // Gyneco "Applicable". Otherwise an empty string is
                                                // accepted and saved.
                                                if(GynecoObstetricaux.equals("Applicable") & autreInformations2.equals("")) {
                                                    alerte("Après avoir sélectionner l'élément Applicable dans le champs Gyneco-Obstetricaux vous devez obligatoirement remplir le champs Autre.");
                                                }else {
                                                    // Mode de vie itself must be chosen whatever was
                                                    // picked for Gyneco.
                                                    if(modeVieVisite.equals("0")){
                                                        alerte("Veuillez sélectionner un élément pour le champs Mode de vie");
                                                    }else {
                                                        // Alcool and tabac are checked only under Mode de
                                                        // vie "Applicable". With "NA", a "0" in either
                                                        // passes and is stored.
                                                        if(modeVieVisite.equals("Applicable") & alcoolVisite.equals("0")) {
                                                            alerte("Après avoir sélectionner l'élément Applicable dans le champs Mode de vie vous devez obligatoirement choisir un élement pour le champs Alcool.");
                                                        }else{
                                                            if(modeVieVisite.equals("Applicable") & tabacVisite.equals("0")){
                                                                alerte("Après avoir sélectionner l'élément Applicable dans le champs Mode de vie vous devez obligatoirement choisir un élement pour le champs Tabac.");
                                                            }else {
                                                                // Last check. Reaching its else branch means every
                                                                // earlier condition passed.
                                                                if(typeDeVisiteVisite.equals("0")) {
                                                                    alerte("Veuillez sélectionner un élément pour le champs Type de visite");
                                                                }else {
                                                                    // The overlay is shown before the database writes
                                                                    // and hidden again after startActivity returns. All
                                                                    // of this runs inside one click callback.
                                                                    chargexx.setVisibility(View.VISIBLE);
                                                                    // Column keys all end in "_ai". Each one takes the
                                                                    // value read above, except statut_ai, which is
                                                                    // always the literal "finish".
                                                                    ContentValues values = new ContentValues();
                                                                    values.put("traitement_ai", traitement);
                                                                    values.put("hta_ai",htaVisite);
                                                                    values.put("diabete_ai",diabeteVisite);
                                                                    values.put("autres_ai",AutreAntecedentsMedicaux);
                                                                    values.put("achirurgie_ai",AntecedentChirurgicaux);
                                                                    values.put("gyneco_ai",GynecoObstetricaux);
                                                                    values.put("ddr_ai",ddr1);
                                                                    values.put("grossesse_ai",grossesseVisite);
                                                                    values.put("age_ai",ageGestationnelle1);
                                                                    values.put("mode_ai",modeVieVisite);
                                                                    values.put("tabac_ai",tabacVisite);
                                                                    values.put("alcool_ai",alcoolVisite);
                                                                    values.put("type_ai",typeDeVisiteVisite);
                                                                    values.put("statut_ai","finish");
                                                                    values.put("information_ai",autreInformations2);
                                                                    // Writes back the numeroVisite value that was just
                                                                    // read from the same key, so the entry keeps its
                                                                    // value.
                                                                    stock.updateVisite("numeroVisite",numeroVisite);
                                                                    // Hands the ContentValues, keyed by numeroVisite, to
                                                                    // updateAISpace. The next call passes the same data
                                                                    // again as separate arguments.
                                                                    baseDonnees.updateAISpace(numeroVisite,values);
                                                                    // The argument order must match insererDonneesAI2's
                                                                    // parameter order. Tabac comes before alcool here,
                                                                    // as it does in the ContentValues above.
                                                                    baseDonnees.insererDonneesAI2(numeroVisite, traitement, htaVisite, diabeteVisite, AutreAntecedentsMedicaux,
                                                                            AntecedentChirurgicaux, GynecoObstetricaux, ddr1, grossesseVisite, ageGestationnelle1, modeVieVisite,
                                                                            tabacVisite, alcoolVisite, typeDeVisiteVisite, "finish", autreInformations2);
                                                                    // Opens the clinical-examination screen without
                                                                    // finishing this one, so this activity stays in the
                                                                    // back stack behind it.
                                                                    Intent intent = new Intent(AntecedantsInformations2.this, ExamenCliniqueConstantesPhysique2.class);
                                                                    startActivity(intent);
                                                                    chargexx.setVisibility(View.GONE);
                                                            }}}}}}}}}}}}}}

        });

    }

    /**
     * Builds a dialog titled "Alerte" whose only OK button dismisses it. show() returns at once,
     * so the click handler ends right after a failed check.
     */
    private void alerte(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AntecedantsInformations2.this );
        builder.setTitle("Alerte")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The back key opens AccountPage and finishes this activity. Returning true consumes the
     * event, so the default back handling does not run, and any other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gerez les clics sur les touches de votre application ici.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            Intent intent = new Intent(AntecedantsInformations2.this, AccountPage.class);
            startActivity(intent);
            finish();
            return true;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
