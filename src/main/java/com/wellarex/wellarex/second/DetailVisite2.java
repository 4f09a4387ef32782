/*
 * Shows one recorded visit read-only, across five tabbed sheets. onCreate first wires five header
 * tiles: clicking one highlights it, dims the other four, shows its matching sheet and copies its
 * label into the title. It then reads the current visit key from Stock and asks BaseDonnees for
 * five groups of JSON rows, one per sheet. For each group it keeps the last row and fills that
 * sheet's fields, replacing empty or "0" values with the placeholders "ND" or "NA*". Each group is
 * parsed in its own try block, so a JSON error in one group leaves the other sheets filled, and a
 * loading overlay is hidden five seconds after setup.
 */
package com.wellarex.wellarex.second;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.Stock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields. Every view reference and parsed value is a local of onCreate, captured
 * as final by the anonymous click listeners, so each recreation of the activity rebuilds the whole
 * screen from the layout and the database.
 */
public class DetailVisite2 extends AppCompatActivity {
    /**
     * Steps run in a fixed order: the layout is inflated, the tiles are wired, the five groups are
     * queried and shown, and then the overlay timer is started. setContentView must come first,
     * because every findViewById below returns null until the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_visite2);

        // Couleurs de la status bar
        Window window = this.getWindow();
        // The status bar is tinted with the app's blue and the system UI flags are reset to
        // SYSTEM_UI_FLAG_VISIBLE, whose value is 0, so any fullscreen or light-status-bar flags
        // left on the decor view are cleared.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // These two views are hidden whatever the visit data holds, and nothing later in this
        // method makes them visible again.
        findViewById(R.id.ficheDeCompteReferencex).setVisibility(View.GONE);
        findViewById(R.id.fichDeCompteRenduOperatoirex).setVisibility(View.GONE);

        // Stock is used here only to read the "numeroVisite" value, which is passed as the key to
        // each of the five database queries below.
        final Stock stock = new Stock(this);

        // The three groups of views line up by position: donneesAdministratives, textView1 and
        // fiche1 form tab one, and so on up to conduiteTenirTraitement, textView5 and fiche5 for
        // tab five. Every click handler relies on this pairing.
        final RelativeLayout conduiteTenirTraitement = findViewById(R.id.conduiteTenirTraitement);
        final RelativeLayout examenComplementaires = findViewById(R.id.examenComplementaires);
        final RelativeLayout examenCliniqueConstantesPhysiques = findViewById(R.id.examenCliniqueConstantesPhysiques);
        final RelativeLayout antecedantAutresInformations = findViewById(R.id.antecedantAutresInformations);
        final RelativeLayout donneesAdministratives = findViewById(R.id.donneesAdministratives);

        // Each label's text is both the tile caption and the value copied into titre when its tile
        // is selected.
        final TextView textView5 = findViewById(R.id.textView5);
        final TextView textView4 = findViewById(R.id.textView4);
        final TextView textView3 = findViewById(R.id.textView3);
        final TextView textView2 = findViewById(R.id.textView2);
        final TextView textView1 = findViewById(R.id.textView1);

        final LinearLayout fiche1 = findViewById(R.id.fiche1);
        final LinearLayout fiche2 = findViewById(R.id.fiche2);
        final LinearLayout fiche3 = findViewById(R.id.fiche3);
        final LinearLayout fiche4 = findViewById(R.id.fiche4);
        final LinearLayout fiche5 = findViewById(R.id.fiche5);

        // At start only the first sheet is shown. Tile backgrounds, label colours and the title
        // are not set here, so the look of the first tab comes from the layout until a tile is
        // clicked.
        fiche1.setVisibility(View.VISIBLE);
        fiche2.setVisibility(View.GONE);
        fiche3.setVisibility(View.GONE);
        fiche4.setVisibility(View.GONE);
        fiche5.setVisibility(View.GONE);

        // titre always mirrors the label of the last tile clicked. It is read from the label at
        // click time rather than stored anywhere.
        final TextView titre = findViewById(R.id.titre);

        // Selecting tab one follows the same pattern as the other four handlers: it paints all
        // five tiles, colours all five labels and sets all five sheet visibilities. Because every
        // handler writes every view, the previous selection is cleared no matter which tab was
        // active before, and exactly one sheet stays visible.
        donneesAdministratives.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawable "detail" marks the selected tile and "detailc" marks the others.
                // The label of the selected tile turns white and the rest use dcolor.
                donneesAdministratives.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detail));
                antecedantAutresInformations.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                examenCliniqueConstantesPhysiques.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                examenComplementaires.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                conduiteTenirTraitement.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                textView1.setTextColor(DetailVisite2.this.getResources().getColor(R.color.white));
                textView2.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView3.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView4.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView5.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                fiche1.setVisibility(View.VISIBLE);
                fiche2.setVisibility(View.GONE);
                fiche3.setVisibility(View.GONE);
                fiche4.setVisibility(View.GONE);
                fiche5.setVisibility(View.GONE);
                // The title takes the label's current text, so changing the caption in the layout
                // changes the title without touching this code.
                titre.setText(textView1.getText());
            }
        });

        // Tab two, the history sheet, is the same pattern with textView2 and fiche2 as the
        // selected pair.
        antecedantAutresInformations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donneesAdministratives.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                antecedantAutresInformations.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detail));
                examenCliniqueConstantesPhysiques.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                examenComplementaires.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                conduiteTenirTraitement.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                textView1.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView2.setTextColor(DetailVisite2.this.getResources().getColor(R.color.white));
                textView3.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView4.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView5.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                fiche1.setVisibility(View.GONE);
                fiche2.setVisibility(View.VISIBLE);
                fiche3.setVisibility(View.GONE);
                fiche4.setVisibility(View.GONE);
                fiche5.setVisibility(View.GONE);
                titre.setText(textView2.getText());
            }
        });

        // Tab three, the clinical examination sheet, pairs with textView3 and fiche3.
        examenCliniqueConstantesPhysiques.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donneesAdministratives.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                antecedantAutresInformations.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                examenCliniqueConstantesPhysiques.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detail));
                examenComplementaires.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                conduiteTenirTraitement.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                textView1.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView2.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView3.setTextColor(DetailVisite2.this.getResources().getColor(R.color.white));
                textView4.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView5.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                fiche1.setVisibility(View.GONE);
                fiche2.setVisibility(View.GONE);
                fiche3.setVisibility(View.VISIBLE);
                fiche4.setVisibility(View.GONE);
                fiche5.setVisibility(View.GONE);
                titre.setText(textView3.getText());
            }
        });

        // Tab four, the complementary examinations sheet, pairs with textView4 and fiche4.
        examenComplementaires.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donneesAdministratives.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                antecedantAutresInformations.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                examenCliniqueConstantesPhysiques.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                examenComplementaires.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detail));
                conduiteTenirTraitement.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                textView1.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView2.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView3.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView4.setTextColor(DetailVisite2.this.getResources().getColor(R.color.white));
                textView5.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                fiche1.setVisibility(View.GONE);
                fiche2.setVisibility(View.GONE);
                fiche3.setVisibility(View.GONE);
                fiche4.setVisibility(View.VISIBLE);
                fiche5.setVisibility(View.GONE);
                titre.setText(textView4.getText());
            }
        });

        // Tab five, the care and treatment sheet, pairs with textView5 and fiche5.
        conduiteTenirTraitement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donneesAdministratives.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                antecedantAutresInformations.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                examenCliniqueConstantesPhysiques.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                examenComplementaires.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detailc));
                conduiteTenirTraitement.setBackground(DetailVisite2.this.getResources().getDrawable(R.drawable.detail));
                textView1.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView2.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView3.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView4.setTextColor(DetailVisite2.this.getResources().getColor(R.color.dcolor));
                textView5.setTextColor(DetailVisite2.this.getResources().getColor(R.color.white));
                fiche1.setVisibility(View.GONE);
                fiche2.setVisibility(View.GONE);
                fiche3.setVisibility(View.GONE);
                fiche4.setVisibility(View.GONE);
                fiche5.setVisibility(View.VISIBLE);
                titre.setText(textView5.getText());
            }
        });

        // The same BaseDonnees instance serves all five queries. Each query receives the visit
        // key, which is read again from Stock each time.
        final BaseDonnees baseDonnees = new BaseDonnees(this);

        // The administrative rows come back as JSON strings. If the array is empty, the loop below
        // never runs and every variable keeps its "" default. Normalised fields then show their
        // placeholder, while the fields written straight through show an empty text.
        String[] da = baseDonnees.selectDASpace(stock.fetchVisite("numeroVisite"));
        try {
            // These defaults matter because they are what reaches the views when no row exists.
            // Each comparison below is done against them with equals, which works because they are
            // never null.
            String nomsEtPrenoms = "";
            String sexe = "";
            String age = "";
            String trancheAge = "";
            String itemAge = "";
            String nationalite = "";
            String numeroPieceIdentite = "";
            String profession = "";
            String statutConjugal = "";
            String residenceHabituelle = "";
            String residenceActuelle = "";
            String telephone1 = "";
            String telephone2 = "";
            String modeEntree = "";
            String centreAyantRefere = "";
            String autreModeEntree = "";
            String scolarisation = "";
            String typePopulation = "";
            String autrePopulationsHautRisque = "";
            String protectionSociale = "";
            String typeConsult = "";
            String statutConjugalAutre = "";

            // Each pass overwrites every variable, so only the last row counts. For example, with
            // two rows whose noms_da are "A" and "B", the screen shows "B".
            for (int i = 0; i < da.length; i++) {
                // Both the JSONObject constructor and getString throw JSONException, the first on
                // malformed text and the second on a missing key. Either one jumps straight to the
                // catch, so none of the setText calls in this block run and the whole sheet keeps
                // its layout text.
                JSONObject jsonObject = new JSONObject(da[i]);
                nomsEtPrenoms = jsonObject.getString("noms_da");
                sexe = jsonObject.getString("sexe_da");
                age = jsonObject.getString("age_da");
                trancheAge = jsonObject.getString("tage_da");
                // The raw unit value is used twice. Further down, a value of exactly "an" labels
                // the age "An(s)" and any other value, including "", labels it "Mois". The
                // clinical section also re-reads this same key to decide whether the IMC is shown.
                itemAge = jsonObject.getString("itemage_da");
                nationalite = jsonObject.getString("nationalite_da");
                numeroPieceIdentite = jsonObject.getString("cni_da");
                profession = jsonObject.getString("profession_da");
                statutConjugal = jsonObject.getString("ecivil_da");
                residenceHabituelle = jsonObject.getString("sdomicile");
                residenceActuelle = jsonObject.getString("ractuelle");
                telephone1 = jsonObject.getString("telun_da");
                telephone2 = jsonObject.getString("teldeux_da");
                modeEntree = jsonObject.getString("mentree_da");
                centreAyantRefere = jsonObject.getString("carefere");
                autreModeEntree = jsonObject.getString("amentree_da");
                scolarisation = jsonObject.getString("cscolarisation_da");
                typePopulation = jsonObject.getString("tpopulation_da");
                autrePopulationsHautRisque = jsonObject.getString("aphrisque_da");
                protectionSociale = jsonObject.getString("psociale_da");
                typeConsult = jsonObject.getString("type_consult");
                statutConjugalAutre = jsonObject.getString("statutautre_da");
            }

            EditText centre = findViewById(R.id.centreAyantRefere);
            // Four values collapse to one display: "0", "", "ND" and a stored "NA*" all show
            // "NA*", and any other text, such as a centre name, is shown as stored.
            if (centreAyantRefere.equals("0") || centreAyantRefere.equals("") || centreAyantRefere.equals("ND") || centreAyantRefere.equals("NA*")){
                centre.setText("NA*");
            }else {
                centre.setText(centreAyantRefere);
            }

            ((EditText) findViewById(R.id.nomsEtPrenoms)).setText(nomsEtPrenoms);

            EditText autreModeEntree0 = findViewById(R.id.autreModeEntree);
            // This follows the same four-value rule as the referring centre, so "ND" is turned
            // into "NA*" as well.
            if (autreModeEntree.equals("") || autreModeEntree.equals("0") || autreModeEntree.equals("NA*") || autreModeEntree.equals("ND")){
                autreModeEntree0.setText("NA*");
            }else{
                autreModeEntree0.setText(autreModeEntree);
            }

            ((EditText) findViewById(R.id.agee)).setText(age);

            // Only "" and "0" are replaced here, and they become "ND". A stored "NA*" would pass
            // through unchanged.
            EditText nationalite0 = findViewById(R.id.nationalite);
            if (nationalite.equals("") || nationalite.equals("0")){
                nationalite0.setText("ND");
            }else {
                nationalite0.setText(nationalite);
            }

            // The identity document number uses the same two-value rule and falls back to "ND".
            EditText numeroPieceIdentite0 = findViewById(R.id.numeroPieceDitentite);
            if (numeroPieceIdentite.equals("") || numeroPieceIdentite.equals("0")){
                numeroPieceIdentite0.setText("ND");
            }else {
                numeroPieceIdentite0.setText(numeroPieceIdentite);
            }

            // Profession uses the same two-value rule and falls back to "ND".
            EditText profession0 = findViewById(R.id.profession);
            if (profession.equals("") || profession.equals("0")){
                profession0.setText("ND");
            }else {
                profession0.setText(profession);
            }

            // When no free-text marital status was entered ("" or "0"), a French sentence is shown
            // saying the value is already given in the main marital status field. Otherwise the
            // free text is shown.
            EditText statutConjugalAutre0 = findViewById(R.id.statutConjugalAutreAPreciserx);
            if (statutConjugalAutre.equals("") || statutConjugalAutre.equals("0")){
                statutConjugalAutre0.setText("Déjà défini dans le champs Statut conjugal");
            }else{
                statutConjugalAutre0.setText(statutConjugalAutre);
            }

            ((EditText) findViewById(R.id.residenceHabituelle)).setText(residenceHabituelle);
            ((EditText) findViewById(R.id.residenceActuelle)).setText(residenceActuelle);
            ((EditText) findViewById(R.id.telephone1)).setText(telephone1);

            EditText tel = findViewById(R.id.telephone2);
            // For the second phone number, "", "0" and "ND" all display "ND". The first phone
            // number above is shown raw, with no substitution.
            if (telephone2.equals("") || telephone2.equals("ND") || telephone2.equals("0")){
                tel.setText("ND");
            }else {
                tel.setText(telephone2);
            }

            EditText autrePopulationsHautRisque0 = findViewById(R.id.autrePopulationsAHautRisquex);
            // The other high-risk population field uses the four-value rule, so "", "0", "ND" and
            // "NA*" all show "NA*".
            if (autrePopulationsHautRisque.equals("")  || autrePopulationsHautRisque.equals("0") ||  autrePopulationsHautRisque.equals("ND") || autrePopulationsHautRisque.equals("NA*")){
                autrePopulationsHautRisque0.setText("NA*");
            }else {
                autrePopulationsHautRisque0.setText(autrePopulationsHautRisque);
            }
            ((TextView) findViewById(R.id.protectionSociale)).setText(protectionSociale);
            ((TextView) findViewById(R.id.typeDePopulation)).setText(typePopulation);
            ((TextView) findViewById(R.id.statutConjugal)).setText(statutConjugal);
            ((TextView) findViewById(R.id.trancheDage)).setText(trancheAge);
            ((TextView) findViewById(R.id.enCoursDeScolarisation)).setText(scolarisation);
            ((TextView) findViewById(R.id.age)).setText(itemAge.equals("an") ? "An(s)" :"Mois");
            ((TextView) findViewById(R.id.sexe)).setText(sexe);
            ((TextView) findViewById(R.id.modeEntree)).setText(modeEntree);
        }catch (JSONException e){
            // The error is only printed to the log. The user sees no message, and the remaining
            // sections still load because each one has its own try.
            e.printStackTrace();
        }

        // The history group is read the same way: last row wins, and an empty array leaves every
        // value at "".
        final String[] ai = baseDonnees.selectAISpace(stock.fetchVisite("numeroVisite"));
        try {
            // Here `age` holds the gestational age, "age_ai". It is a different variable from the
            // `age` declared in the clinical block further down, since each lives in its own try
            // scope.
            String traitement = "", hta = "", diabete = "", autres = "", chirurgicaux = "", gyneco = "", ddr = "", grossesse = "", age= "", mode = "", tabac = "", alcool = "", type = "", autreInformations = "";
            for (int i = 0; i < ai.length; i++){
                JSONObject jsonObject = new JSONObject(ai[i]);
                traitement = jsonObject.getString("traitement_ai");
                hta = jsonObject.getString("hta_ai");
                diabete = jsonObject.getString("diabete_ai");
                autres = jsonObject.getString("autres_ai");
                chirurgicaux = jsonObject.getString("achirurgie_ai");
                gyneco = jsonObject.getString("gyneco_ai");
                ddr = jsonObject.getString("ddr_ai");
                grossesse = jsonObject.getString("grossesse_ai");
                age = jsonObject.getString("age_ai");
                mode = jsonObject.getString("mode_ai");
                tabac = jsonObject.getString("tabac_ai");
                alcool = jsonObject.getString("alcool_ai");
                type = jsonObject.getString("type_ai");
                autreInformations = jsonObject.getString("information_ai");

            }
            ((TextView) findViewById(R.id.hta)).setText(hta);
            ((TextView) findViewById(R.id.diabete)).setText(diabete);
            TextView grossesse1 = findViewById(R.id.grossesseEnCours);
            // For pregnancy the variable itself is rewritten to "NA*" before display, so "0" and
            // "" both show "NA*".
            if (grossesse.equals("0") || grossesse.equals("")){
                grossesse = "NA*";
            }
            grossesse1.setText(grossesse);
            ((TextView) findViewById(R.id.modeDeVie)).setText(mode);
            TextView alcool1 = findViewById(R.id.alcool);
            // Alcohol follows the same rewrite rule as pregnancy.
            if (alcool.equals("0") || alcool.equals("")){
                alcool = "NA*";
            }
            alcool1.setText(alcool);
            TextView tabac1 = findViewById(R.id.tabac);
            // Tobacco follows the same rewrite rule.
            if (tabac.equals("0") || tabac.equals("")){
                tabac = "NA*";
            }
            tabac1.setText(tabac);
            ((TextView) findViewById(R.id.typeDeVisite)).setText(type);
            ((TextView) findViewById(R.id.gynecoObstetricaux)).setText(gyneco);

            EditText _ddr = findViewById(R.id.ddr);
            // The last menstrual period date shows "NA*" when it is "0" or "", and otherwise shows
            // the stored text unchanged.
            if (ddr.equals("0") || ddr.equals("")){
                _ddr.setText("NA*");
            }else {
                _ddr.setText(ddr);
            }

            EditText _traitement = findViewById(R.id.traitementMedicamteauxAnterieur);
            // Previous drug treatment falls back to "ND" rather than "NA*", and so do the other
            // medical and surgical history fields below.
            if (traitement.equals("") || traitement.equals("0")){
                _traitement.setText("ND");
            }else {
                _traitement.setText(traitement);
            }

            EditText autreAntecedant = findViewById(R.id.autreAntecedentsMedicaux);
            // Other medical history shows "ND" for "0" or "".
            if (autres.equals("0") || autres.equals("")){
                autreAntecedant.setText("ND");
            }else {
                autreAntecedant.setText(autres);
            }

            EditText antecedantChirurgicaux = findViewById(R.id.antecedentChirurgicaux);
            // Surgical history shows "ND" for "0" or "".
            if (chirurgicaux.equals("0") || chirurgicaux.equals("")){
                antecedantChirurgicaux.setText("ND");
            }else {
                antecedantChirurgicaux.setText(chirurgicaux);
            }

            EditText ageGestationnelle = findViewById(R.id.ageGestationnelle);
            // The gestational age uses the "age_ai" value read above and shows "NA*" when it is
            // empty or "0".
            if (age.equals("") || age.equals("0")){
                ageGestationnelle.setText("NA*");
            }else {
                ageGestationnelle.setText(age);
            }

            EditText autreInformations1 = findViewById(R.id.autreInformations);
            // Other information shows "NA*" when it is empty or "0".
            if (autreInformations.equals("") || autreInformations.equals("0")){
                autreInformations1.setText("NA*");
            }else {
                autreInformations1.setText(autreInformations);
            }

        }catch (JSONException e){
            // A parse failure in this group leaves the history sheet at its layout text, but the
            // earlier administrative sheet is already filled.
            e.printStackTrace();
        }

        // The clinical examination group is read with the same last-row-wins loop.
        final String[] eccp = baseDonnees.selectECCPSpace(stock.fetchVisite("numeroVisite"));
        try {
            String motif = "", poids = "", taille = "", imc = "", zscore = "", temperature = "", frespiratoire = "", ta = "", brachial = "", pouls = "", cranien = "", nutrition = "", tuberculose = "", ephysique = "", diagnostic = "", apathologie = "";
            for (int i = 0; i < eccp.length; i++) {
                JSONObject jsonObject = new JSONObject(eccp[i]);

                motif = jsonObject.getString("motif_eccp");
                poids = jsonObject.getString("poids_eccp");
                taille = jsonObject.getString("taille_eccp");
                imc = jsonObject.getString("imc_eccp");
                zscore = jsonObject.getString("zscore_eccp");
                temperature = jsonObject.getString("temperature_eccp");
                frespiratoire = jsonObject.getString("frespiratoire_eccp");
                ta = jsonObject.getString("ta_eccp");
                brachial = jsonObject.getString("brachial_eccp");
                pouls = jsonObject.getString("pouls_eccp");
                cranien = jsonObject.getString("cranien_eccp");
                nutrition = jsonObject.getString("nutrition_eccp");
                tuberculose = jsonObject.getString("tuberculose_eccp");
                ephysique = jsonObject.getString("ephysique_eccp");
                diagnostic = jsonObject.getString("diagnostic_eccp");
                apathologie = jsonObject.getString("apathologie_eccp");
            }

            // Nutritional status and tuberculosis screening are rewritten to "ND" when they are ""
            // or "0" and are then shown as they are.
            TextView etatNutritionnel = findViewById(R.id.etatNutritionnel);
            if (nutrition.equals("") || nutrition.equals("0")){
                nutrition = "ND";
            }
            etatNutritionnel.setText(nutrition);

            // Tuberculosis screening follows the same rule as nutritional status.
            TextView rechercheActiveDeTuberculose = findViewById(R.id.rechercheActiveDeTuberculose);
            if (tuberculose.equals("") || tuberculose.equals("0")){
                tuberculose = "ND";
            }
            rechercheActiveDeTuberculose.setText(tuberculose);

            // The reason for consultation falls back to "ND", while the measurements that follow
            // fall back to "NA*".
            EditText motif1 = findViewById(R.id.motifDeConsultation);
            if (motif.equals("") || motif.equals("0")){
                motif1.setText("ND");
            }else {
                motif1.setText(motif);
            }

            // Weight shows "NA*" for "" or "0".
            EditText poids1 = findViewById(R.id.poids);
            if (poids.equals("") || poids.equals("0")){
                poids1.setText("NA*");
            }else {
                poids1.setText(poids);
            }

            // Height shows "NA*" for "" or "0".
            EditText taille1 = findViewById(R.id.taille);
            if (taille.equals("") || taille.equals("0")){
                taille1.setText("NA*");
            }else {
                taille1.setText(taille);
            }

            // The administrative rows are parsed a second time only to get the age unit and the
            // age bracket, again taking the last row. A JSONException here skips the IMC and every
            // field after it, although the reason, weight and height are already set.
            int k = 0;
            String age = "";
            String tage = "";
            String itemage = "";

            while (k < da.length){
                JSONObject jsonObject0 = new JSONObject(da[k]);
                age = jsonObject0.getString("age_da");
                itemage = jsonObject0.getString("itemage_da");
                tage = jsonObject0.getString("tage_da");
                k++;
            }

            // L'IMC n'est pas affiché pour un âge exprimé en mois
            EditText imc1 = findViewById(R.id.imc);
            // The IMC is shown only when it has a value and the age is not in months. For example,
            // imc "18.5" with itemage "an" and a bracket without "mois" shows "18.5", while the
            // same IMC with itemage "mois" shows "NA*". contains is case-sensitive, so a value
            // spelled "Mois" does not trigger the rule.
            if (imc.equals("") || imc.equals("0")){
                imc1.setText("NA*");
            }else if (itemage.contains("mois") || tage.contains("mois")){
                    imc1.setText("NA*");
                }else {
                    imc1.setText(imc);
                }

            EditText zscore1 = findViewById(R.id.zscore);
            // The z-score shows "NA*" for "" or "0".
            if (zscore.equals("") || zscore.equals("0")){
                zscore1.setText("NA*");
            }else{
                zscore1.setText(zscore);
            }

            EditText temperature1 = findViewById(R.id.temperature);
            // Temperature shows "NA*" for "" or "0".
            if (temperature.equals("") || temperature.equals("0")){
                temperature1.setText("NA*");
            }else {
                temperature1.setText(temperature);
            }

            EditText frespiratoire1 = findViewById(R.id.frequenceRespiratoire);
            // The respiratory rate is the only measurement here that falls back to "ND". A stored
            // "NA*" is also turned into "ND".
            if (frespiratoire.equals("") || frespiratoire.equals("0") || frespiratoire.equals("NA*")){
                frespiratoire1.setText("ND");
            }else {
                frespiratoire1.setText(frespiratoire);
            }

            EditText ta1 = findViewById(R.id.ta);
            // Blood pressure shows "NA*" for "" or "0".
            if (ta.equals("") || ta.equals("0")){
                ta1.setText("NA*");
            }else {
                ta1.setText(ta);
            }

            EditText brachial1 = findViewById(R.id.perimetreBrachial);
            // Arm circumference shows "NA*" for "" or "0".
            if (brachial.equals("") || brachial.equals("0")){
                brachial1.setText("NA*");
            }else {
                brachial1.setText(brachial);
            }

            EditText pouls1 = findViewById(R.id.pouls);
            // Pulse shows "NA*" for "" or "0".
            if (pouls.equals("") || pouls.equals("0")){
                pouls1.setText("NA*");
            }else {
                pouls1.setText(pouls);
            }

            EditText cranien1 = findViewById(R.id.perimetreCranien);
            // Head circumference shows "NA*" for "" or "0".
            if (cranien.equals("") || cranien.equals("0")){
                cranien1.setText("NA*");
            }else {
                cranien1.setText(cranien);
            }

            EditText ephysique1 = findViewById(R.id.examenPhysique);
            // The physical examination shows "ND" when the value is "" or "0".
            if (ephysique.equals("") || ephysique.equals(null) || ephysique.equals("0")){
                ephysique1.setText("ND");
            }else {
                ephysique1.setText(ephysique);
            }

            EditText diagnostic1 = findViewById(R.id.diagnosticRetenu);
            // The retained diagnosis on this sheet is separate from the one on the treatment
            // sheet. Both fall back to "ND".
            if (diagnostic.equals("") || diagnostic.equals(null) || diagnostic.equals("0")){
                diagnostic1.setText("ND");
            }else {
                diagnostic1.setText(diagnostic);
            }

            EditText apathologie1 = findViewById(R.id.autresPathalogiesAssociees);
            // Other associated conditions show "ND" when the value is "" or "0".
            if (apathologie.equals("") || apathologie.equals("0") || apathologie.equals(null)){
                apathologie1.setText("ND");
            }else{
                apathologie1.setText(apathologie);
            }

        }catch (JSONException e){
            // A failure here leaves every clinical field after the failing step at its layout
            // value.
            e.printStackTrace();
        }

        // The complementary examinations group is read with the same loop. Its values feed both
        // edit fields and the selection text views.
        final String[] ec = baseDonnees.selectECSpace(stock.fetchVisite("numeroVisite"));
        try {
            String tdr = "", goutte = "", mildaenfant = "", rmilda = "", cdip = "", cdipr = "", coded = "", glyecemie = "", glyecemien = "", autree = "", apchirugie = "", aptchirugie = "", soins = "", asoins = "", achirurgiem = "", atchirugiem = "", compterendu = "";
            for (int i = 0; i < ec.length; i++){
                JSONObject jsonObject = new JSONObject(ec[i]);
                tdr = jsonObject.getString("tdr_ec");
                goutte = jsonObject.getString("ge_ec");
                mildaenfant = jsonObject.getString("milda_ec");
                rmilda = jsonObject.getString("rmilda_ec");
                cdip = jsonObject.getString("cdipp_ec");
                cdipr = jsonObject.getString("cdipr_ec");
                coded = jsonObject.getString("coded_ec");
                glyecemie = jsonObject.getString("glycemie_ec");
                glyecemien = jsonObject.getString("glycemien_ec");
                autree = jsonObject.getString("autree_ec");
                apchirugie = jsonObject.getString("apchirurgie_ec");
                aptchirugie = jsonObject.getString("aptchirurgie_ec");
                soins = jsonObject.getString("soins_ec");
                asoins = jsonObject.getString("asoins_ec");
                achirurgiem = jsonObject.getString("achirurgiem_ec");
                atchirugiem = jsonObject.getString("atchirurgiem_ec");
                compterendu = jsonObject.getString("compterendu_ec");
            }

            EditText codes = findViewById(R.id.codeDepistagePatient);
            // The screening code shows "NA*" for "" or "0".
            if (coded.equals("") || coded.equals("0")){
                codes.setText("NA*");
            }else{
                codes.setText(coded);
            }

            EditText glycemie1 = findViewById(R.id.glyecemieAJeunEdit);
            // The fasting glucose edit field shows "NA*" for "" or "0". The same raw value is
            // normalised differently for the text view further down.
            if (glyecemie.equals("") || glyecemie.equals("0")){
                glycemie1.setText("NA*");
            }else {
                glycemie1.setText(glyecemie);
            }

            EditText glycemien1 = findViewById(R.id.glycemieNonAJeunEdit);
            // The non-fasting glucose edit field follows the same rule as the fasting one.
            if (glyecemien.equals("") || glyecemien.equals("0")){
                glycemien1.setText("NA*");
            }else {
                glycemien1.setText(glyecemien);
            }

            EditText autree1 = findViewById(R.id.autresExamens);
            // Other examinations fall back to "ND" when the value is "" or "0".
            if (autree.equals("") || autree.equals("0") || autree.equals(null)){
                autree1.setText("ND");
            }else {
                autree1.setText(autree);
            }

            EditText aptchirurgie00 = findViewById(R.id.autrePetiteChirurgie);
            // The other minor surgery field shows "NA*" when the value is "" or "0".
            if (aptchirugie.equals("") || aptchirugie.equals("0") || aptchirugie.equals(null)){
                aptchirurgie00.setText("NA*");
            }else {
                aptchirurgie00.setText(aptchirugie);
            }

            EditText asoins1 = findViewById(R.id.autreSoins);
            // Other care shows "NA*" when the value is "" or "0".
            if (asoins.equals("") || asoins.equals("0") || asoins.equals(null)){
                asoins1.setText("NA*");
            }else {
                asoins1.setText(asoins);
            }

            EditText autreChirurgieMajeure = findViewById(R.id.autreChirurgieMajeure);
            // Here "ND" is also turned into "NA*", as it is for the operative report below.
            if (atchirugiem.equals("") || atchirugiem.equals("0") || atchirugiem.equals(null) || atchirugiem.equals("ND")){
                autreChirurgieMajeure.setText("NA*");
            }else {
                autreChirurgieMajeure.setText(atchirugiem);
            }

            EditText compteRenduOperatoire = findViewById(R.id.compteRenduOperatoire);
            // The operative report shows "NA*" when the value is "", "0" or "ND".
            if (compterendu.equals("") || compterendu.equals("0") || compterendu.equals(null) || compterendu.equals("ND")){
                compteRenduOperatoire.setText("NA*");
            }else {
                compteRenduOperatoire.setText(compterendu);
            }

            // The malaria test, thick smear, bed net and CDIP selections are shown exactly as
            // stored, with no placeholder.
            TextView paludisme = findViewById(R.id.tdrPaludisme);
            paludisme.setText(tdr);

            TextView ge = findViewById(R.id.gouteEpaisse);
            ge.setText(goutte);

            TextView milda = findViewById(R.id.mildaEnfant);
            milda.setText(mildaenfant);

            TextView remiseM = findViewById(R.id.remiseMilda);
            remiseM.setText(rmilda);

            TextView cdipP = findViewById(R.id.cdipPropose);
            cdipP.setText(cdip);

            TextView cdipReal = findViewById(R.id.cdipRealise);
            // A completed CDIP value of "" or "0" shows "NA*".
            if (cdipr.equals("") || cdipr.equals("0")){
                cdipr = "NA*";
            }
            cdipReal.setText(cdipr);

            TextView aJeun = findViewById(R.id.glyecemieAJeun);
            // The text view uses a different placeholder from the edit field above. An empty value
            // shows "NA" here but "NA*" in the edit field, and a "0" stays "0" here while the edit
            // field shows "NA*". The edit field was already set, so reassigning the variable does
            // not affect it.
            if (glyecemie.equals("") || glyecemie.equals("NA")){
                glyecemie = "NA";
            }
            aJeun.setText(glyecemie);
            // When the test is marked "Non réalisée", the text view is hidden, but the edit field
            // above still holds that text.
            if (glyecemie.equals("Non réalisée")){
                aJeun.setVisibility(View.GONE);
            }

            TextView nAJeun = findViewById(R.id.glycemieNonAJeun);
            // The non-fasting glucose value follows the same "NA" and hide rules as the fasting
            // one.
            if (glyecemien.equals("") || glyecemien.equals("NA")){
                glyecemien = "NA";
            }
            nAJeun.setText(glyecemien);
            if (glyecemien.equals("Non réalisée")){
                nAJeun.setVisibility(View.GONE);
            }

            // The minor surgery act, nursing care and major surgery act are shown raw.
            TextView acteDePetiteChirurgie = findViewById(R.id.acteDePetiteChirurgie);
            acteDePetiteChirurgie.setText(apchirugie);

            TextView soinsInfirmiers = findViewById(R.id.soinsInfirmiers);
            soinsInfirmiers.setText(soins);

            TextView acteChirurgieMajeure = findViewById(R.id.acteChirurgieMajeure);
            acteChirurgieMajeure.setText(achirurgiem);

        }catch (JSONException e){
            e.printStackTrace();
        }

        // The care and treatment group is read last, with the same last-row-wins loop.
        String[] ctt = baseDonnees.selectCTTSpace(stock.fetchVisite("numeroVisite"));
        try {
            String diagnostic = "", traitement = "", issue = "", duree = "", debut = "", fin = "", pathologie = "";
            for (int i = 0; i < ctt.length; i++){
                JSONObject jsonObject = new JSONObject(ctt[i]);
                diagnostic = jsonObject.getString("diagnostic_ctt");
                traitement = jsonObject.getString("traitement_ctt");
                issue = jsonObject.getString("issue_ctt");
                duree = jsonObject.getString("duree_ctt");
                debut = jsonObject.getString("datedebut_ctt");
                fin = jsonObject.getString("datefin_ctt");
                pathologie = jsonObject.getString("pathologie_ctt");
            }

            // The consultation outcome is shown as stored, even when it is empty.
            TextView issue00 = findViewById(R.id.issueDeLaConsultation);
            issue00.setText(issue);

            EditText diagnostic00 = findViewById(R.id.diagnosticRetenu2);
            // The diagnosis on this sheet shows "ND" for "" or "0".
            if (diagnostic.equals("") || diagnostic.equals("0") || diagnostic.equals(null)){
                diagnostic00.setText("ND");
            }else {
                diagnostic00.setText(diagnostic);
            }

            EditText traitement00 = findViewById(R.id.traitement);
            // The treatment shows "ND" for "" or "0".
            if (traitement.equals("") || traitement.equals("0") || traitement.equals(null)){
                traitement00.setText("ND");
            }else {
                traitement00.setText(traitement);
            }

            EditText duree00 = findViewById(R.id.dureeDeMiseEnObservation);
            // The observation period shows "NA*" for "", "0" or "ND".
            if (duree.equals("") || duree.equals("0") || duree.equals(null) || duree.equals("ND")){
                duree00.setText("NA*");
            }else {
                duree00.setText(duree);
            }

            EditText pathologie00 = findViewById(R.id.autresPathalogiesAssociees2);
            // Other associated conditions on this sheet show "ND" for "", "0" or "ND", so a stored
            // "ND" looks the same either way.
            if (pathologie.equals("") || pathologie.equals("0") || pathologie.equals(null) || pathologie.equals("ND")){
                pathologie00.setText("ND");
            }else {
                pathologie00.setText(pathologie);
            }

            EditText dateDebut00 = findViewById(R.id.dateEtHeureDebutMo);
            // A missing start date is shown as an all-zero timestamp in the same date and time
            // layout, rather than as a text placeholder.
            if (debut.equals("0") || debut.equals("")){
                debut = "0000-00-00 00:00:00";
            }
            dateDebut00.setText(debut);

            EditText dateFin00 = findViewById(R.id.dateEtHeureFinMo);
            // The end date uses the same all-zero timestamp when it is "0" or "".
            if (fin.equals("0") || fin.equals("")){
                fin = "0000-00-00 00:00:00";
            }
            dateFin00.setText(fin);

        }catch (JSONException e){
            // A failure here leaves the care and treatment sheet at its layout text. The other
            // four sheets are unaffected.
            e.printStackTrace();
        }

        // chargexx covers the screen while it is visible. Nothing else in this method changes its
        // visibility.
        final RelativeLayout chargexx = findViewById(R.id.chargexx);
        // The Handler is created on the thread running onCreate, so the Runnable runs on that
        // thread's looper. All five queries above have already run by then, yet the overlay stays
        // for a fixed 5000 ms, however fast the data loaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chargexx.setVisibility(View.GONE);
            }
        }, 5000);
    }
}
