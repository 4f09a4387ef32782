/*
 * Drives the vital-signs and physical-exam form for the current visit. It reads the pregnancy flag
 * and the patient's age, with its unit, from JSON rows keyed by the visit number. From the age it
 * shows or hides the measurement blocks and stores required-field flags (taX, zscoreX, cranienX,
 * nutritionX, brachialX) through Stock. It computes IMC live from poids and taille. On continue,
 * it reads those same flags back to validate the fields in a fixed order, then saves the values to
 * the database and opens ExamensComplementaires2.
 */
package com.wellarex.wellarex.second;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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

import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.Stock;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All setup and handlers live in onCreate; the listeners capture its local views, stock and bd,
 * and alerte reports each validation failure.
 */
public class ExamenCliniqueConstantesPhysique2 extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_examen_clinique_constantes_physique);
    // The status bar takes the app's blue colour resource, resolved for this activity's theme by
    // ContextCompat.
    getWindow().setStatusBarColor(ContextCompat.getColor(ExamenCliniqueConstantesPhysique2.this, R.color.blue));
    // SYSTEM_UI_FLAG_VISIBLE (0) clears every system UI visibility flag that was set on the decor view.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    // SQLITE ET PREFERENCES
    BaseDonnees bd = new BaseDonnees(this);
    //CHARGE
    RelativeLayout chargex = findViewById(R.id.chargexx);chargex.setVisibility(View.GONE);
    // LES PREFERENCES
    ControlsApp controls = new ControlsApp(this);
    // Stock holds per-visit key/value strings: the flags written below and the spinner choices are
    // read back by the continue handler through fetchVisite.
    Stock stock = new Stock(this);
    //LES BLOCS
    LinearLayout imcBloc = findViewById(R.id.imcBloc);
    LinearLayout zscoreBloc = findViewById(R.id.zscoreBloc);
    LinearLayout taBloc = findViewById(R.id.taBloc);
    LinearLayout perimetreBrachialBloc = findViewById(R.id.perimetreBrachialBloc);
    LinearLayout poulsBloc = findViewById(R.id.poulsBloc);
    LinearLayout perimetreCranienBloc = findViewById(R.id.perimetreCranienBloc);
    // LES VARIABLES A FETCHER
    String isGrossesse = "";String itemage=""; String age = "";

    // Both lookups use the same visit number, so the age and pregnancy values describe one visit.
    String[] getSpaces = bd.selectDASpace(stock.fetchVisite("numeroVisite"));
    // CONSULTATION SPACE
    String[] getSpacesAI = bd.selectAISpace(stock.fetchVisite("numeroVisite"));
    try {
      // Each returned string is parsed as a JSON object, and a later row overwrites an earlier
      // one, so the last row wins; with no rows the values stay "", which the tests below treat as
      // no unit and not pregnant.
      for (String data : getSpacesAI) {
        JSONObject d = new JSONObject(data);
        isGrossesse = d.getString("grossesse_ai");
      }
      for (String data : getSpaces) {
        JSONObject d = new JSONObject(data);
        age = d.getString("age_da");
        itemage = d.getString("itemage_da");
      }

      // age_da counts in the unit of itemage_da, "an" or "mois", so each threshold is written
      // twice: 3 an matches 36 mois. Each test checks the unit before it parses age, so a visit
      // with no data row (unit "") parses nothing; with a unit, age must parse as an integer.
      if(itemage.equals("an") && Integer.parseInt(age)>= 3) {
        // taX = yes makes TA mandatory at validation; 3 an or 36 mois and above qualify, while 35
        // mois does not.
        taBloc.setVisibility(View.VISIBLE);
        stock.updateVisite("taX","yes");
      }
      else if(itemage.equals("mois") && Integer.parseInt(age)>= 36) {
        taBloc.setVisibility(View.VISIBLE);
        stock.updateVisite("taX","yes");
      }
      else {
        taBloc.setVisibility(View.GONE);
        stock.updateVisite("taX","non");
      }

      // Under 60 mois or 5 an, the z-score and head-circumference blocks replace IMC; for example
      // 4 an takes this branch and 5 an does not.
      if(itemage.equals("mois") && Integer.parseInt(age)<60  || itemage.equals("an") && Integer.parseInt(age)<5) {
        zscoreBloc.setVisibility(View.VISIBLE);
        imcBloc.setVisibility(View.GONE);
        perimetreCranienBloc.setVisibility(View.VISIBLE);
        stock.updateVisite("zscoreX","yes");
      }
      else if(itemage.equals("mois") && Integer.parseInt(age)<=60  || itemage.equals("an") && Integer.parseInt(age)<=5) {
        zscoreBloc.setVisibility(View.GONE);
        imcBloc.setVisibility(View.VISIBLE);
        stock.updateVisite("zscoreX","non");
      }
      else {
        zscoreBloc.setVisibility(View.GONE);
        imcBloc.setVisibility(View.VISIBLE);
        stock.updateVisite("zscoreX","non");
      }

      // Same age limit as the z-score test, so head circumference is required exactly when the
      // z-score is.
      if(itemage.equals("mois") && Integer.parseInt(age)<60  || itemage.equals("an") && Integer.parseInt(age)<5) {
        perimetreCranienBloc.setVisibility(View.VISIBLE);
        stock.updateVisite("cranienX","yes");
      }
      else {
        perimetreCranienBloc.setVisibility(View.GONE);
        stock.updateVisite("cranienX","non");
      }

      // Nutrition status is required from 6 mois or 1 an; a 4-month-old takes the else branch,
      // which only relabels the item while the spinner stays usable.
      if(itemage.equals("mois") && Integer.parseInt(age)>= 6  || itemage.equals("an") && Integer.parseInt(age)>= 1) {
        stock.updateVisite("nutritionX","yes");
      }
      else {
        TextView nutrition = findViewById(R.id.nutriItem);nutrition.setText("Etat nutritionnel");
        stock.updateVisite("nutritionX","non");
      }

     // Both pregnant branches store yes, so with a known unit a pregnant patient needs the arm
     // circumference at any age; not pregnant, or an empty unit, hides the block and stores non.
     // This code never makes the block visible, so its layout default applies.
     if (isGrossesse.equals("Oui") && (itemage.equals("mois") && Integer.parseInt(age)>= 36 || itemage.equals("an") && Integer.parseInt(age)>= 3))
     {
       stock.updateVisite("brachialX","yes");
     }
     else if(isGrossesse.equals("Oui") && (itemage.equals("mois") && Integer.parseInt(age)< 36 || itemage.equals("an") && Integer.parseInt(age)< 3)) {
       stock.updateVisite("brachialX","yes");
     }
      else
      {
        perimetreBrachialBloc.setVisibility(View.GONE);
        stock.updateVisite("brachialX","non");
      }
    }
    catch (JSONException e) { e.printStackTrace();Toast.makeText(ExamenCliniqueConstantesPhysique2.this,""+e,Toast.LENGTH_SHORT).show();}


    // Choosing the "---" placeholder stores "", the value that validation treats as no nutrition
    // status when nutritionX is yes.
    Spinner etatNutritionnel = findViewById(R.id.etatNutritionnel);
    String[] contenuti = {"---", "Normal","MAM","MAS","Maigreur","Surpoids","Obésité"};
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
      android.R.layout.simple_spinner_item, contenuti);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    etatNutritionnel.setAdapter(adapter);
    etatNutritionnel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String onClickedString = parent.getItemAtPosition(position).toString();
        if (!onClickedString.equals("---")) {
          stock.updateVisite("etatNutritionnelECCP",onClickedString);
        }
        else {
          stock.updateVisite("etatNutritionnelECCP", "");
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });
    // Here the "---" placeholder is stored as "0" rather than "", and the continue handler rejects
    // exactly that value.
    Spinner rechercheActiveDeTuberculose = findViewById(R.id.rechercheActiveDeTuberculose);
    String[] contenuti2 = {"---","Oui","Non","NA"};
    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
      android.R.layout.simple_spinner_item, contenuti2);
    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    rechercheActiveDeTuberculose.setAdapter(adapter2);
    rechercheActiveDeTuberculose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String onClickedString = parent.getItemAtPosition(position).toString();
        if (!onClickedString.equals("---")) {
          stock.updateVisite("rechercheActiveDeTuberculoseECCP",onClickedString);
        }
        else {
          stock.updateVisite("rechercheActiveDeTuberculoseECCP", "0");
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });


    EditText motifDeConsultationE  = findViewById(R.id.motifDeConsultation);
    EditText poidsE  = findViewById(R.id.poids);
    EditText tailleE  = findViewById(R.id.taille);
    EditText imcE  = findViewById(R.id.imc);
    EditText zscoreE  = findViewById(R.id.zscore);
    EditText temperatueE  = findViewById(R.id.temperature);
    EditText frespiratoireE  = findViewById(R.id.frequenceRespiratoire);
    EditText taE  = findViewById(R.id.ta);
    EditText brachialE  = findViewById(R.id.perimetreBrachial);
    EditText poulsE  = findViewById(R.id.pouls);
    EditText cranienE  = findViewById(R.id.perimetreCranien);
    EditText ephysiqueE  = findViewById(R.id.examenPhysique);
    EditText apathalogieE  = findViewById(R.id.autresPathalogiesAssociees);
    poidsE.addTextChangedListener(new TextWatcher() {@Override
      public void onTextChanged(CharSequence s,int start,int before,int count){
        try {
          // IMC = poids / taille², rounded to 2 decimals HALF_UP. For example, 20 / (1.2 × 1.2) =
          // 13.888… gives 13.89. It is recomputed only when taille is above 0; an empty poids
          // clears it, and so does text that does not parse.
          double poids=s.toString().equals("")?-1:Double.parseDouble(s.toString());
          // An empty taille becomes -1, which fails the taille > 0 test, so IMC is left as it was.
          double taille=tailleE.getText().toString().equals("")?-1:Double.parseDouble(tailleE.getText().toString());
          if(taille>0){BigDecimal poidsBig=BigDecimal.valueOf(poids);BigDecimal tailleBig=BigDecimal.valueOf(taille);BigDecimal imc=poidsBig.divide(tailleBig.multiply(tailleBig),2,RoundingMode.HALF_UP);imcE.setText(poids<0?"":""+imc);}
        }
        catch (Exception e){imcE.setText("");}
      }@Override
      public void beforeTextChanged(CharSequence s,int start,int count,int after){}@Override
      public void afterTextChanged(Editable s){}});
    // Mirrors the poids watcher with taille as the edited value, so IMC updates whichever field
    // changes last.
    tailleE.addTextChangedListener(new TextWatcher() {@Override
    public void onTextChanged(CharSequence s,int start,int before,int count){
      try {
        // Text that does not parse yet, such as ".", throws NumberFormatException, and a taille
        // of 0 makes divide throw ArithmeticException; both clear the IMC.
        double taille=s.toString().equals("")?0:Double.parseDouble(s.toString());
        double poids=poidsE.getText().toString().equals("")?0:Double.parseDouble(poidsE.getText().toString());
        // Unlike the poids watcher, an empty or zero poids here leaves the IMC field untouched
        // rather than clearing it.
        if(poids>0){BigDecimal poidsBig=BigDecimal.valueOf(poids);BigDecimal tailleBig=BigDecimal.valueOf(taille);BigDecimal imc=poidsBig.divide(tailleBig.multiply(tailleBig),2,RoundingMode.HALF_UP);imcE.setText(""+imc);}
      }
      catch (Exception e){imcE.setText("");}
    }@Override
    public void beforeTextChanged(CharSequence s,int start,int count,int after){}@Override
    public void afterTextChanged(Editable s){}});
      // SUIVANT
    RelativeLayout nextBouton = findViewById(R.id.btnContinue);
    // Reads every field at click time, so edits made after the computations above are still
    // captured.
    nextBouton.setOnClickListener(new View.OnClickListener() {@Override
    public void onClick(View v) {

      String numeroVisiteV = stock.fetchVisite("numeroVisite");
      String motifDeConsultationV  = motifDeConsultationE.getText().toString();
      String poidsV  = poidsE.getText().toString();
      String tailleV  = tailleE.getText().toString();
      String imcV  = imcE.getText().toString();
      String zscoreV  = zscoreE.getText().toString();
      String temperatueV  = temperatueE.getText().toString();
      String frespiratoireV  = frespiratoireE.getText().toString();
      String taV  = taE.getText().toString();
      String brachialV  = brachialE.getText().toString();
      String poulsV  = poulsE.getText().toString();
      String cranienV  = cranienE.getText().toString();
      // The two spinner values come from Stock rather than from the widgets, so they reflect the
      // last selection handled by the listeners.
      String etatNutritionnelV  = stock.fetchVisite("etatNutritionnelECCP");
      String rechercheActiveDeTuberculoseV  = stock.fetchVisite("rechercheActiveDeTuberculoseECCP");
      String ephysiqueV  = ephysiqueE.getText().toString();
      String apathalogieV  = apathalogieE.getText().toString();


      // The checks run in this order and stop at the first failure with one alert, so only the
      // first missing field is reported per click.
      if(motifDeConsultationV.equals(""))
      {
        alerte("Vous devez obligatoirement remplir le champs Motif de consultation !");
      }

      else if(poidsV.equals(""))
      {
        alerte("Vous devez obligatoirement remplir le champs Poids !");
      }

      else if(tailleV.equals(""))
      {
        alerte("Vous devez obligatoirement remplir le champs Taille !");
      }

      else if(stock.fetchVisite("zscoreX").equals("non") & imcV.equals(""))
      {
        alerte("Vous devez obligatoirement remplir le champs IMC !");
      }

      else if(stock.fetchVisite("zscoreX").equals("yes") & zscoreV.equals(""))
      {
        alerte("Vous devez obligatoirement remplir le champs Z sScore !");
      }

      else if(temperatueV.equals(""))
      {
        alerte("Vous devez obligatoirement remplir le champs Temperature !");
      }

      else if(stock.fetchVisite("taX").equals("yes") & taV.equals(""))
      {
        alerte("Vous devez obligatoirement remplir le champs TA !");
      }

      else if(stock.fetchVisite("brachialX").equals("yes") & brachialV.equals(""))
      {
        alerte("Vous devez obligatoirement remplir le champs Permietre brachial !");
      }

      else if(stock.fetchVisite("cranienX").equals("yes") & cranienV.equals(""))
      {
        alerte("Vous devez obligatoirement remplir le champs Permietre cranien !");
      }

      else if(stock.fetchVisite("nutritionX").equals("yes") & etatNutritionnelV.equals(""))
      {
        alerte("Veuillez sélectionner un élément pour le champs Etat nutritionnel");
      }

      else if(rechercheActiveDeTuberculoseV.equals("0"))
      {
        alerte("Veuillez sélectionner un élément pour le champs Recherche active de tuberculose");
      }

      else if(ephysiqueV.equals(""))
      {
        alerte("Vous devez obligatoirement remplir le champs Examen physique!");
      }

      else{
        // CHARGE
        chargex.setVisibility(View.VISIBLE);
        // Column names carry the _eccp suffix; diagnostic is saved empty and the status is fixed
        // to finish.
        ContentValues values = new ContentValues();
        values.put("motif_eccp",motifDeConsultationV);
        values.put("poids_eccp",poidsV);
        values.put("taille_eccp",tailleV);
        values.put("imc_eccp",imcV);
        values.put("zscore_eccp",zscoreV);
        values.put("temperature_eccp",temperatueV);
        values.put("frespiratoire_eccp",frespiratoireV);
        values.put("ta_eccp",taV);
        values.put("brachial_eccp",brachialV);
        values.put("pouls_eccp",poulsV);
        values.put("cranien_eccp",cranienV);
        values.put("nutrition_eccp",etatNutritionnelV);
        values.put("tuberculose_eccp",rechercheActiveDeTuberculoseV);
        values.put("ephysique_eccp",ephysiqueV);
        values.put("diagnostic_eccp","");
        values.put("apathologie_eccp",apathalogieV);
        values.put("statut_eccp","finish");
        // Inserer la donnée
        stock.updateVisite("numeroVisite",numeroVisiteV);
        // The same values go to the database twice: first as an update of the visit's space row,
        // then through a separate insert call with the fields in positional order, so the two
        // calls must stay in step.
        bd.updateECCPSpace(numeroVisiteV, values);
        bd.insererDonneesECCP2(numeroVisiteV, motifDeConsultationV, poidsV, tailleV, imcV, zscoreV, temperatueV, frespiratoireV, taV, brachialV, poulsV, cranienV, etatNutritionnelV, rechercheActiveDeTuberculoseV, ephysiqueV, "", apathalogieV, "finish");
        // This activity is not finished, so Back returns to the filled form.
        Intent mainIntent = new Intent(ExamenCliniqueConstantesPhysique2.this, ExamensComplementaires2.class);ExamenCliniqueConstantesPhysique2.this.startActivity(mainIntent);
        // The loading overlay is hidden as soon as startActivity returns, so it is only shown
        // while this click handler runs.
        chargex.setVisibility(View.GONE);
      }
    }});
  }
  // FIN PRINCIPALE

  public String htmlDecode(String to_decode){return Html.fromHtml(to_decode,Html.FROM_HTML_MODE_LEGACY).toString();}

  /**
   * Builds a modal alert titled Alerte whose OK button only dismisses it; the form stays as it was
   * so the user can fix the reported field.
   */
  private void alerte(String message) {
    AlertDialog.Builder adb = new AlertDialog.Builder(ExamenCliniqueConstantesPhysique2.this);
    adb.setTitle("Alerte").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int id) {dialog.dismiss();}});
    AlertDialog alertDialog = adb.create();alertDialog.show();
  }
}
