/*
 * Collects a visit's clinical exam and vital signs, checks which fields are required, stores the
 * result locally and moves the user to the next exam screen. onCreate first reads the stored line
 * status and, when it is "bloque", leaves for BloqueProvider before anything else is set up.
 * Otherwise five visit-configuration requests show or hide blocks and write flags into Stock (taX,
 * zscoreX, brachialX, cranienX, nutritionX), which the continue button reads later to decide which
 * fields are mandatory; the two spinners also keep their choice in Stock. Weight and height
 * watchers keep the IMC field computed, and the submit sends the form, then writes the row to
 * BaseDonnees and opens the next screen whatever the server answers. Last, onCreate pushes each
 * fully finished local record through syncData and refreshes the stored line status.
 */
package com.wellarex.wellarex.fiches;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import com.wellarex.wellarex.second.ExamensComplementaires2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamenCliniqueConstantesPhysique extends AppCompatActivity {
    /**
     * Returns the plain text of an HTML fragment: Html.fromHtml in legacy mode drops the tags and
     * turns entities such as &amp; into characters, and toString keeps only the text without
     * styling.
     */
    public String htmlDecode(String content) {
        return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Shows a modal dialog titled "Alerte" whose only button closes it. The submit checks are an
     * else-if chain, so each tap on continue raises at most one of these dialogs, for the first
     * rule that fails.
     */
    private void alerte(String txtAlerte) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alerte")
                .setMessage(txtAlerte)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Fermer la boîte de dialogue
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Wires the whole screen in one pass; the view lookups, listeners and requests below run once
     * per creation, and the callbacks capture the local baseDonnees, stock, controlsApp and views
     * declared here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_examen_clinique_constantes_physique);
        // Couleur de la barre d'état
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this call clears any system UI flags set earlier, such
        // as fullscreen or a light status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        final BaseDonnees baseDonnees = new BaseDonnees(this);

        final RelativeLayout chargexx = findViewById(R.id.chargexx);
        // The loading overlay stays hidden until a valid submit; each submit callback hides it
        // again after starting the next screen.
        chargexx.setVisibility(View.GONE);

        final ControlsApp controlsApp = new ControlsApp(this);
        final Stock stock = new Stock(this);

        /**
         * Verification de la ligne
         */
                if (stock.getFetch("statutligne").equals("bloque")){
                    // On a blocked line the status is fetched again, but the redirect below does
                    // not wait for it: the answer is written into Stock and BaseDonnees after this
                    // activity has already finished, and that stored value is what the check reads
                    // on a later creation.
                    controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                        @Override
                        public void onSuccess(String result) {
                            // Réponse reçue avec succès

                            stock.updateSpace("statutligne", result);
                            // The provider and password passed here are read from Stock at the
                            // moment the answer arrives, not when the request was made.
                            baseDonnees.updateProvider(stock.getFetch("provider"),stock.getFetch("password"),result);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // Une erreur s'est produite lors de la requête
                        }
                    });
                    // onCreate stops here, so none of the setup, requests or sync below run.
                    Intent intent = new Intent(this, BloqueProvider.class);
                    startActivity(intent);
                    finish();
                    return;
                }

        // These blocks keep the visibility set in the layout until a configuration answer below
        // changes it; the requests are asynchronous, so the user can see and fill the screen
        // before they return.
        LinearLayout imcBloc = findViewById(R.id.imcBloc);
        LinearLayout zscoreBloc = findViewById(R.id.zscoreBloc);
        LinearLayout taBloc = findViewById(R.id.taBloc);
        LinearLayout perimetreBrachialBloc = findViewById(R.id.perimetreBrachialBloc);
        LinearLayout poulsBloc = findViewById(R.id.poulsBloc);
        LinearLayout perimetreCranienBloc = findViewById(R.id.perimetreCranienBloc);

        /**
         * Affichage du champ TA selon la configuration de la visite
         */

        controlsApp.fetchVisite("taaaa", new ReponseServer() {
            // An answer equal to the fixed string hides TA and stores taX "non"; "ta" shows it and
            // stores "yes". Any other answer, or an error, leaves both the block and taX
            // unchanged, so whatever taX already held in Stock still decides on submit.
            @Override
            public void onSuccess(String result) {
                // Réponse reçue avec succès

                if (result.equals("ddjfgjkfkjffkfjkfjkdjkdf")){
                    taBloc.setVisibility(View.GONE);
                    stock.updateVisite("taX", "non");
                }
                else if (result.equals("ta")){
                    taBloc.setVisibility(View.VISIBLE);
                    stock.updateVisite("taX", "yes");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Une erreur s'est produite lors de la requête
            }
        });

        /**
         * Choix entre IMC et Z score selon la configuration de la visite
         */

        controlsApp.fetchVisite("zzzScore", new ReponseServer() {
            // "imc" and "zscore" each show one block and hide the other, storing "non" or "yes".
            // Any other answer stores "vide" and leaves both blocks as the layout made them; since
            // the submit checks compare only with "non" and "yes", "vide" makes neither IMC nor Z
            // score required.
            @Override
            public void onSuccess(String result) {
                // Réponse reçue avec succès

                if (result.equals("imc")){
                    zscoreBloc.setVisibility(View.GONE);
                    imcBloc.setVisibility(View.VISIBLE);
                    stock.updateVisite("zscoreX", "non");
                }
                else if (result.equals("zscore")){
                    zscoreBloc.setVisibility(View.VISIBLE);
                    imcBloc.setVisibility(View.GONE);
                    stock.updateVisite("zscoreX", "yes");
                }
                else {
                    stock.updateVisite("zscoreX", "vide");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Une erreur s'est produite lors de la requête
            }
        });

        /**
         * Affichage du périmètre brachial selon la configuration de la visite
         */

        controlsApp.fetchVisite("brachiiial", new ReponseServer() {
            // Only an answer equal to the fixed string hides the block and stores "non". Every
            // other successful answer stores "yes", making the perimeter required, without
            // changing the block's visibility.
            @Override
            public void onSuccess(String result) {
                // Réponse reçue avec succès

                if (result.equals("sdkfkvkbmlfqmsdsssd")){
                    perimetreBrachialBloc.setVisibility(View.GONE);
                    stock.updateVisite("brachialX", "non");
                }
                else {
                    stock.updateVisite("brachialX", "yes");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Une erreur s'est produite lors de la requête
            }
        });

        /**
         * Affichage du périmètre crânien selon la configuration de la visite
         */

        controlsApp.fetchVisite("crannien", new ReponseServer() {
            // The answer "un" hides the cranial perimeter and makes it optional; any other
            // successful answer stores "yes" and leaves the block's visibility unchanged.
            @Override
            public void onSuccess(String result) {
                // Réponse reçue avec succès

                if (result.equals("un")){
                    perimetreCranienBloc.setVisibility(View.GONE);
                    stock.updateVisite("cranienX", "non");
                }
                else {
                    stock.updateVisite("cranienX", "yes");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Une erreur s'est produite lors de la requête
            }
        });

        /**
         * Etat nutritionnel obligatoire ou non selon la configuration de la visite
         */

        controlsApp.fetchVisite("nutritionnell", new ReponseServer() {
            // Here "un" hides nothing: the spinner stays usable, its label becomes the plain text
            // "Etat nutritionnel" and nutritionX becomes "non", so no choice is required. Any
            // other successful answer stores "yes".
            @Override
            public void onSuccess(String result) {
                // Réponse reçue avec succès

                if (result.equals("un")){
                    TextView nuttriItem = findViewById(R.id.nutriItem);
                    nuttriItem.setText("Etat nutritionnel");
                    stock.updateVisite("nutritionX", "non");
                }
                else {
                    stock.updateVisite("nutritionX", "yes");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Une erreur s'est produite lors de la requête
            }
        });

        // The item strings are stored exactly as shown, so the first entry "---" is the
        // placeholder that means no choice.
        Spinner etatNutritionnel = findViewById(R.id.etatNutritionnel);

        // Les valeurs à afficher dans le Spinner
        String[] elements = {"---", "Normal", "MAM", "MAS", "Maigreur", "Surpoids", "Obésité"};

        // Création de l'adaptateur pour le tableau
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                elements);

        // Spécification du layout pour les éléments du dropdown
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Assignation de l'adaptateur au Spinner
        etatNutritionnel.setAdapter(adapter);

        // The choice goes to Stock under etatNutritionnelECCP, where the submit reads it. The
        // placeholder is stored as an empty string, which the submit treats as missing only while
        // nutritionX is "yes"; for example choosing "MAM" stores "MAM", and going back to "---"
        // stores "".
        etatNutritionnel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Quand vous sélectionnez un élément
                String selectedItem = parent.getItemAtPosition(position).toString();

                if (!selectedItem.equals("---")) {
                    stock.updateVisite("etatNutritionnelECCP", selectedItem);
                }
                else {
                    stock.updateVisite("etatNutritionnelECCP", "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Quand aucun élément n'est sélectionné
            }
        });

        // The tuberculosis choices "Oui", "Non" and "NA" are all accepted on submit; only the
        // placeholder blocks it.
        Spinner rechercheActiveDeTuberculose = findViewById(R.id.rechercheActiveDeTuberculose);

        // Les valeurs à afficher dans le Spinner
        String[] elements1 = {"---", "Oui", "Non", "NA"};

        // Création de l'adaptateur pour le tableau
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                elements1);

        // Spécification du layout pour les éléments du dropdown
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Assignation de l'adaptateur au Spinner
        rechercheActiveDeTuberculose.setAdapter(adapter1);

        // Here the placeholder is stored as "0", not as an empty string, and the submit looks for
        // "0"; each spinner's marker must stay in step with its own check on the continue button.
        rechercheActiveDeTuberculose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Quand vous sélectionnez un élément
                String selectedItem = parent.getItemAtPosition(position).toString();
                if (!selectedItem.equals("---")) {
                    stock.updateVisite("rechercheActiveDeTuberculoseECCP", selectedItem);
                }
                else {
                    stock.updateVisite("rechercheActiveDeTuberculoseECCP", "0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Quand aucun élément n'est sélectionné
            }
        });

        // Only the text of these fields at the moment of the click is sent; the IMC field is also
        // written by the two watchers below.
        final EditText motifDeConsultation = findViewById(R.id.motifDeConsultation);
        final EditText poids = findViewById(R.id.poids);
        final EditText taille = findViewById(R.id.taille);
        final EditText imc = findViewById(R.id.imc);
        final EditText zscore = findViewById(R.id.zscore);
        final EditText temperature = findViewById(R.id.temperature);
        final EditText frequenceRespiratoire = findViewById(R.id.frequenceRespiratoire);
        final EditText ta = findViewById(R.id.ta);
        final EditText perimetreBrachial = findViewById(R.id.perimetreBrachial);
        final EditText pouls = findViewById(R.id.pouls);
        final EditText perimetreCranien = findViewById(R.id.perimetreCranien);
        final EditText examenPhysique = findViewById(R.id.examenPhysique);
        final EditText autresPathalogiesAssociees = findViewById(R.id.autresPathalogiesAssociees);

        // Recalcul de l'IMC quand le poids change
        poids.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Code à exécuter avant que le texte ne change
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Code à exécuter pendant que le texte change
                try {
                    // s is the new weight text and the height is read from its field; parseDouble
                    // throws NumberFormatException on text such as "." or "1,5", and the catch
                    // below then leaves the IMC field as it was.
                    double poidsValue = -1;
                    double tailleValue = -1;
                    if (s.toString().equals("")){
                        poidsValue = -1;
                    }
                    else {
                        poidsValue = Double.parseDouble(s.toString());
                    }
                    if (taille.getText().toString().equals("")){
                        tailleValue = -1;
                    }
                    else {
                        tailleValue = Double.parseDouble(taille.getText().toString());
                    }

                    // Both empty fields map to -1, and the IMC is computed only when the weight is
                    // not empty and the height is above 0, which keeps zero out of the divisor;
                    // otherwise the field is cleared. Example: 70 and 1.75 give 1.75 × 1.75 =
                    // 3.0625, then 70 / 3.0625 = 22.857..., shown as 22.86 with two decimals
                    // rounded half up.
                    if (poidsValue >= 0 && tailleValue > 0) {
                        // BigDecimal.valueOf goes through Double.toString, so 1.75 becomes exactly
                        // 1.75 and the product 3.0625 carries no binary rounding noise.
                        BigDecimal poidsBig = BigDecimal.valueOf(poidsValue);
                        BigDecimal tailleBig = BigDecimal.valueOf(tailleValue);
                        // Giving a scale and rounding mode is what lets divide handle quotients
                        // with no finite decimal form, such as 70 / 3.0625; without a scale such a
                        // division throws ArithmeticException.
                        BigDecimal imcValue = poidsBig.divide(tailleBig.multiply(tailleBig), 2, RoundingMode.HALF_UP);

                        // Writing to the IMC field does not re-enter these watchers, which listen
                        // only on weight and height. A weight of 0 with a height of 1.75 passes
                        // the test above and shows 0.00.
                        imc.setText(""+imcValue);
                    } else {
                        imc.setText("");
                    }
                } catch (Exception e) {
                    // Saisie invalide : l'IMC n'est pas recalculé
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Code à exécuter après que le texte a changé
            }
        });

        // Recalcul de l'IMC quand la taille change
        taille.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Code à exécuter avant que le texte ne change
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Code à exécuter pendant que le texte change
                try {
                    double poidsValue = -1;
                    double tailleValue = -1;
                    // Here s is the new height text and the weight comes from its field. Empty
                    // texts become 0, which the test below rejects for both values, so an IMC
                    // appears only with a weight and height above 0.
                    if (s.toString().equals("")){
                        tailleValue = 0;
                    }
                    else {
                        tailleValue = Double.parseDouble(s.toString());
                    }
                    if (poids.getText().toString().equals("")){
                        poidsValue = 0;
                    }
                    else {
                        poidsValue = Double.parseDouble(poids.getText().toString());
                    }

                    // An empty height becomes 0 here. The IMC is computed only when both values
                    // are above 0; otherwise the field is cleared, so no IMC of an earlier height
                    // stays to be sent.
                    if (poidsValue > 0 && tailleValue > 0) {
                        BigDecimal poidsBig = BigDecimal.valueOf(poidsValue);
                        BigDecimal tailleBig = BigDecimal.valueOf(tailleValue);
                        // Same rounding as the weight watcher: for 60 and 1.6, 1.6 × 1.6 = 2.56
                        // and 60 / 2.56 = 23.4375, shown as 23.44 with HALF_UP.
                        BigDecimal imcValue = poidsBig.divide(tailleBig.multiply(tailleBig), 2, RoundingMode.HALF_UP);

                        imc.setText(""+imcValue);
                    } else {
                        imc.setText("");
                    }
                } catch (Exception e) {
                    // Saisie invalide : l'IMC n'est pas recalculé
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Code à exécuter après que le texte a changé
            }
        });

        // Validates the form against the flags and spinner values held in Stock, then sends it; a
        // failed check only shows a dialog and sends nothing.
        RelativeLayout btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The visit number comes from Stock and keys the local rows written after the
                // send, unless the server returns a matricule.
                final String numerovisite = stock.fetchVisite("numeroVisite");
                final String motifDeConsultation1 = motifDeConsultation.getText().toString();
                final String poids1 = poids.getText().toString();
                final String taille1 = taille.getText().toString();
                final String imc1 = imc.getText().toString();
                final String zscore1 = zscore.getText().toString();
                final String temperature1 = temperature.getText().toString();
                final String frequenceRespiratoire1 = frequenceRespiratoire.getText().toString();
                final String ta1 = ta.getText().toString();
                final String perimetreBrachial1 = perimetreBrachial.getText().toString();
                final String pouls1 = pouls.getText().toString();
                final String perimetreCranien1 = perimetreCranien.getText().toString();
                // Both spinner values are read back from Stock, so they reflect the last call of
                // each selection handler, not the spinner views themselves.
                final String etatNutritionnel1 = stock.fetchVisite("etatNutritionnelECCP");
                final String rechercheActiveDeTuberculose1 = stock.fetchVisite("rechercheActiveDeTuberculoseECCP");
                final String examenPhysique1 = examenPhysique.getText().toString();
                // The diagnosis is always sent and stored as an empty string from this screen.
                final String diagnosticTraitement1 = "";
                final String autresPathalogiesAssociees1 = autresPathalogiesAssociees.getText().toString();

                // Checks run in this order and stop at the first failure, so filling one field can
                // bring up the next alert. Motive, weight, height, temperature and physical exam
                // are always required; the others depend on the stored flags.
                if (motifDeConsultation1.equals("")){
                    alerte("Vous devez obligatoirement remplir le champs Motif de consultation !");
                }
                else if (poids1.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs Poids !");
                }
                else if (taille1.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs Taille !");
                }
                else if (stock.fetchVisite("zscoreX").equals("non")&imc1.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs IMC !");
                }
                else if (stock.fetchVisite("zscoreX").equals("yes")&zscore1.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs Z sScore !");
                }
                else if (temperature1.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs Temperature !");
                }
                else if (stock.fetchVisite("taX").equals("yes")&ta1.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs TA !");
                }
                else if (stock.fetchVisite("brachialX").equals("yes")&perimetreBrachial1.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs Permietre brachial !");
                }
                else if (stock.fetchVisite("cranienX").equals("yes")&perimetreCranien1.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs Permietre cranien !");
                }
                else if (stock.fetchVisite("nutritionX").equals("yes")&etatNutritionnel1.equals("")){
                    alerte("Veuillez sélectionner un élément pour le champs Etat nutritionnel");
                }
                else if (rechercheActiveDeTuberculose1.equals("0")){
                    alerte("Veuillez sélectionner un élément pour le champs Recherche active de tuberculose");
                }
                else if (examenPhysique1.equals("")) {
                    alerte("Vous devez obligatoirement remplir le champs Examen physique!");
                }
                else {
                    // The overlay is shown only once validation passes; every outcome of the send
                    // below hides it after starting the next screen.
                    chargexx.setVisibility(View.VISIBLE);

                    // All values go as strings exactly as typed; each callback then records the
                    // same captured strings locally, so the local row matches what was sent.
                    controlsApp.sendExamenCliniqueConstantesPhysique(motifDeConsultation1, poids1, taille1, imc1, zscore1, temperature1, frequenceRespiratoire1, ta1, perimetreBrachial1, pouls1, perimetreCranien1, etatNutritionnel1, rechercheActiveDeTuberculose1, examenPhysique1, diagnosticTraitement1, autresPathalogiesAssociees1, numerovisite, new ReponseServer() {
                        @Override
                        public void onSuccess(String result) {

                            // A body that is not JSON, or lacks "statut" or "matricule", throws
                            // here, since get returns null for a missing member, and is handled by
                            // the catch below.
                            try {
                                Gson gson = new Gson();
                                // Convertir la chaîne JSON en JsonObject
                                JsonObject myjson = gson.fromJson(result, JsonObject.class);

                                String statut = myjson.get("statut").getAsString();
                                String matricule = myjson.get("matricule").getAsString();
                                // Only "success" with a non-empty matricule takes a separate path;
                                // success with an empty matricule, any other status, a parse
                                // failure and a network error all store under numerovisite and
                                // open ExamensComplementaires2.
                                if (statut.equals("success")){
                                    // An empty matricule keeps the current visit number. The row
                                    // is copied under it into eccp_spacee, and the eccp_space row
                                    // is updated with the same values and "finish".
                                    if (matricule.equals("")){
                                        baseDonnees.insererDonneesECCP2(numerovisite, motifDeConsultation1, poids1, taille1, imc1, zscore1, temperature1, frequenceRespiratoire1, ta1, perimetreBrachial1, pouls1, perimetreCranien1, etatNutritionnel1, rechercheActiveDeTuberculose1, examenPhysique1, diagnosticTraitement1, autresPathalogiesAssociees1, "finish");

                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("motif_eccp", motifDeConsultation1);
                                        contentValues.put("poids_eccp", poids1);
                                        contentValues.put("taille_eccp", taille1);
                                        contentValues.put("imc_eccp", imc1);
                                        contentValues.put("zscore_eccp", zscore1);
                                        contentValues.put("temperature_eccp", temperature1);
                                        contentValues.put("frespiratoire_eccp", frequenceRespiratoire1);
                                        contentValues.put("ta_eccp", ta1);
                                        contentValues.put("brachial_eccp", perimetreBrachial1);
                                        contentValues.put("pouls_eccp", pouls1);
                                        contentValues.put("cranien_eccp", perimetreCranien1);
                                        contentValues.put("nutrition_eccp", etatNutritionnel1);
                                        contentValues.put("tuberculose_eccp", rechercheActiveDeTuberculose1);
                                        contentValues.put("ephysique_eccp", examenPhysique1);
                                        contentValues.put("diagnostic_eccp", diagnosticTraitement1);
                                        contentValues.put("apathologie_eccp", autresPathalogiesAssociees1);
                                        contentValues.put("statut_eccp", "finish");
                                        // Rewrites the visit number with the value it already had,
                                        // so Stock holds the number that keys the rows just
                                        // written.
                                        stock.updateVisite("numeroVisite", numerovisite);
                                        // statut_eccp "finish" is one of the four statuses the
                                        // sync loop at the end of onCreate checks before sending a
                                        // row.
                                        baseDonnees.updateECCPSpace(numerovisite, contentValues);

                                        // The activity is not finished, so going back returns to
                                        // this filled form.
                                        Intent intent = new Intent(ExamenCliniqueConstantesPhysique.this, ExamensComplementaires2.class);
                                        startActivity(intent);
                                        chargexx.setVisibility(View.GONE);
                                    }
                                    else {
                                        // With a matricule, the visit number in Stock is replaced
                                        // by it for later screens; insererDonneesECCP2 is not
                                        // called on this path, only the update keyed by the
                                        // matricule.
                                        stock.updateVisite("numeroVisite", matricule );

                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("motif_eccp", motifDeConsultation1);
                                        contentValues.put("poids_eccp", poids1);
                                        contentValues.put("taille_eccp", taille1);
                                        contentValues.put("imc_eccp", imc1);
                                        contentValues.put("zscore_eccp", zscore1);
                                        contentValues.put("temperature_eccp", temperature1);
                                        contentValues.put("frespiratoire_eccp", frequenceRespiratoire1);
                                        contentValues.put("ta_eccp", ta1);
                                        contentValues.put("brachial_eccp", perimetreBrachial1);
                                        contentValues.put("pouls_eccp", pouls1);
                                        contentValues.put("cranien_eccp", perimetreCranien1);
                                        contentValues.put("nutrition_eccp", etatNutritionnel1);
                                        contentValues.put("tuberculose_eccp", rechercheActiveDeTuberculose1);
                                        contentValues.put("ephysique_eccp", examenPhysique1);
                                        contentValues.put("diagnostic_eccp", diagnosticTraitement1);
                                        contentValues.put("apathologie_eccp", autresPathalogiesAssociees1);
                                        contentValues.put("statut_eccp", "finish");
                                        baseDonnees.updateECCPSpace(matricule, contentValues);

                                        // This path opens ExamensComplementaires, while every
                                        // other outcome of the send opens ExamensComplementaires2.
                                        Intent intent = new Intent(ExamenCliniqueConstantesPhysique.this, ExamensComplementaires.class);
                                        startActivity(intent);
                                        chargexx.setVisibility(View.GONE);

                                    }
                                }
                                else {
                                    // Any status other than "success" still stores the form
                                    // locally as finished, the same way as the empty-matricule
                                    // path.
                                    baseDonnees.insererDonneesECCP2(numerovisite, motifDeConsultation1, poids1, taille1, imc1, zscore1, temperature1, frequenceRespiratoire1, ta1, perimetreBrachial1, pouls1, perimetreCranien1, etatNutritionnel1, rechercheActiveDeTuberculose1, examenPhysique1, diagnosticTraitement1, autresPathalogiesAssociees1, "finish");

                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("motif_eccp", motifDeConsultation1);
                                    contentValues.put("poids_eccp", poids1);
                                    contentValues.put("taille_eccp", taille1);
                                    contentValues.put("imc_eccp", imc1);
                                    contentValues.put("zscore_eccp", zscore1);
                                    contentValues.put("temperature_eccp", temperature1);
                                    contentValues.put("frespiratoire_eccp", frequenceRespiratoire1);
                                    contentValues.put("ta_eccp", ta1);
                                    contentValues.put("brachial_eccp", perimetreBrachial1);
                                    contentValues.put("pouls_eccp", pouls1);
                                    contentValues.put("cranien_eccp", perimetreCranien1);
                                    contentValues.put("nutrition_eccp", etatNutritionnel1);
                                    contentValues.put("tuberculose_eccp", rechercheActiveDeTuberculose1);
                                    contentValues.put("ephysique_eccp", examenPhysique1);
                                    contentValues.put("diagnostic_eccp", diagnosticTraitement1);
                                    contentValues.put("apathologie_eccp", autresPathalogiesAssociees1);
                                    contentValues.put("statut_eccp", "finish");
                                    stock.updateVisite("numeroVisite", numerovisite);
                                    baseDonnees.updateECCPSpace(numerovisite, contentValues);

                                    Intent intent = new Intent(ExamenCliniqueConstantesPhysique.this, ExamensComplementaires2.class);
                                    startActivity(intent);
                                    chargexx.setVisibility(View.GONE);
                                }

                            } catch (Exception e){
                                // Reached when the answer cannot be parsed or lacks a field; the
                                // local write and navigation match the paths above, so the overlay
                                // does not stay up.
                                baseDonnees.insererDonneesECCP2(numerovisite, motifDeConsultation1, poids1, taille1, imc1, zscore1, temperature1, frequenceRespiratoire1, ta1, perimetreBrachial1, pouls1, perimetreCranien1, etatNutritionnel1, rechercheActiveDeTuberculose1, examenPhysique1, diagnosticTraitement1, autresPathalogiesAssociees1, "finish");

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("motif_eccp", motifDeConsultation1);
                                contentValues.put("poids_eccp", poids1);
                                contentValues.put("taille_eccp", taille1);
                                contentValues.put("imc_eccp", imc1);
                                contentValues.put("zscore_eccp", zscore1);
                                contentValues.put("temperature_eccp", temperature1);
                                contentValues.put("frespiratoire_eccp", frequenceRespiratoire1);
                                contentValues.put("ta_eccp", ta1);
                                contentValues.put("brachial_eccp", perimetreBrachial1);
                                contentValues.put("pouls_eccp", pouls1);
                                contentValues.put("cranien_eccp", perimetreCranien1);
                                contentValues.put("nutrition_eccp", etatNutritionnel1);
                                contentValues.put("tuberculose_eccp", rechercheActiveDeTuberculose1);
                                contentValues.put("ephysique_eccp", examenPhysique1);
                                contentValues.put("diagnostic_eccp", diagnosticTraitement1);
                                contentValues.put("apathologie_eccp", autresPathalogiesAssociees1);
                                contentValues.put("statut_eccp", "finish");
                                stock.updateVisite("numeroVisite", numerovisite);
                                baseDonnees.updateECCPSpace(numerovisite, contentValues);

                                Intent intent = new Intent(ExamenCliniqueConstantesPhysique.this, ExamensComplementaires2.class);
                                startActivity(intent);
                                chargexx.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // On a network error the row goes through insererDonneesECCP2, as on
                            // the other paths without a matricule. It then gets the same update
                            // and navigation as those paths.
                            baseDonnees.insererDonneesECCP2(numerovisite, motifDeConsultation1, poids1, taille1, imc1, zscore1, temperature1, frequenceRespiratoire1, ta1, perimetreBrachial1, pouls1, perimetreCranien1, etatNutritionnel1, rechercheActiveDeTuberculose1, examenPhysique1, diagnosticTraitement1, autresPathalogiesAssociees1, "finish");

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("motif_eccp", motifDeConsultation1);
                            contentValues.put("poids_eccp", poids1);
                            contentValues.put("taille_eccp", taille1);
                            contentValues.put("imc_eccp", imc1);
                            contentValues.put("zscore_eccp", zscore1);
                            contentValues.put("temperature_eccp", temperature1);
                            contentValues.put("frespiratoire_eccp", frequenceRespiratoire1);
                            contentValues.put("ta_eccp", ta1);
                            contentValues.put("brachial_eccp", perimetreBrachial1);
                            contentValues.put("pouls_eccp", pouls1);
                            contentValues.put("cranien_eccp", perimetreCranien1);
                            contentValues.put("nutrition_eccp", etatNutritionnel1);
                            contentValues.put("tuberculose_eccp", rechercheActiveDeTuberculose1);
                            contentValues.put("ephysique_eccp", examenPhysique1);
                            contentValues.put("diagnostic_eccp", diagnosticTraitement1);
                            contentValues.put("apathologie_eccp", autresPathalogiesAssociees1);
                            contentValues.put("statut_eccp", "finish");
                            stock.updateVisite("numeroVisite", numerovisite);
                            baseDonnees.updateECCPSpace(numerovisite, contentValues);

                            Intent intent = new Intent(ExamenCliniqueConstantesPhysique.this, ExamensComplementaires2.class);
                            startActivity(intent);
                            chargexx.setVisibility(View.GONE);
                        }

                    });
                }
            }
        });


        // Runs on each creation that gets past the blocked check, independently of the form.
        Cursor cursor = null;
        try {
            // Each row of the returned cursor becomes a JSONObject keyed by column name, with
            // every value read as a string.
            cursor = baseDonnees.synBaseDonnees();
            JSONArray resultSet = new JSONArray();

            // Parcourir le Cursor et construire l'array
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject rowObject = new JSONObject();
                    // Mapper chaque colonne au nom de colonne
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String columnName = cursor.getColumnName(i);
                        // getString returns null for a SQL NULL column, and JSONObject.put with a
                        // null value removes the key, so reading that status below would then
                        // throw.
                        String columnValue = cursor.getString(i);
                        rowObject.put(columnName, columnValue);
                    }
                    resultSet.put(rowObject);
                } while (cursor.moveToNext());
            }


            // The rows are turned into strings and parsed again, so each jsonObject below is a
            // fresh copy of its row.
            String[] donnees2 = new String[resultSet.length()];
            for (int i = 0; i < resultSet.length(); i++) {
                donnees2[i] = ""+resultSet.getJSONObject(i).toString();
            }
            for (int i = 0; i < donnees2.length; i++) {
                String item1 = donnees2[i];
                // Conversion en JSON
                JSONObject jsonObject = new JSONObject(item1);
                // getString throws JSONException when a key is missing; the catch sits outside the
                // loop, so one such row ends the pass and the rows after it are not sent.
                String statutAI = jsonObject.getString("statut_ai");
                String statutECCP = jsonObject.getString("statut_eccp");
                String statutEC = jsonObject.getString("statut_ec");
                String statutCTT = jsonObject.getString("statut_ctt");

                // Seules les fiches dont toutes les étapes sont terminées sont synchronisées
                if (statutAI.equals("0")|statutECCP.equals("0")|statutEC.equals("0")|statutCTT.equals("0")){

                }
                else {
                    // The whole row goes as its JSON text. Both callbacks are empty, so nothing
                    // here marks a row as sent, and the same finished rows are read and sent again
                    // on the next creation unless other code changes them.
                    controlsApp.syncData(""+jsonObject, new ReponseServer() {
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
            // Only JSON errors are caught here; the finally closes the cursor on every path,
            // including a cursor with no rows.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Refreshes the line status that the check at the start of onCreate reads on the next
        // creation; unlike the blocked path, it updates only Stock and not BaseDonnees.
        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String result) {
                // Réponse reçue avec succès

                stock.updateSpace("statutligne", result);
            }

            @Override
            public void onError(VolleyError error) {
                // Une erreur s'est produite lors de la requête
            }
        });
    }
}
