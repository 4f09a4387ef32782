/*
 * Displays one visit record split over five tabbed panels, filling each field from its own server
 * lookup, and then sends finished local records to the server. onCreate first reads the provider
 * line status from local storage and hands over to another screen when it is blocked. Otherwise it
 * wires the tab buttons, starts one cp.fetchVisite request per field with a callback that turns
 * empty or zero answers into placeholder text, walks the local sync cursor, and finally refreshes
 * the stored line status. The requests start without waiting on each other, so replies can land in
 * any order; only the entry-mode and IMC fields chain their requests. The statutligne value in
 * Stock is shared between the first check and the last refresh, so a status read now governs the
 * next time this screen opens.
 */
package com.wellarex.wellarex.fiches;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields. Every view, helper and callback is a local or an anonymous class inside
 * onCreate, so the callbacks capture those effectively final locals, and the screen's only state
 * is what the views and Stock hold.
 */
public class DetailVisite extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, because each lookup resolves against this
        // layout. An id missing from the layout gives null, and the first setVisibility or
        // setOnClickListener on it throws.
        setContentView(R.layout.activity_detail_visite);
        // Status bar
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        // Setting the flag value SYSTEM_UI_FLAG_VISIBLE replaces the whole system UI flag set. It
        // clears any fullscreen or light-status-bar flag, so the blue bar keeps the default light
        // icons.
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // Database, server and local storage helpers
        BaseDonnees bd = new BaseDonnees(this);
        // The three helpers all take this activity as their context. BaseDonnees is the local
        // database, ControlsApp issues the server requests with ReponseServer callbacks, and Stock
        // is the key/value store read and written below.
        ControlsApp cp = new ControlsApp(this);
        Stock stock    = new Stock(this);
        // chargexx covers the screen while the first replies arrive. It is hidden on a timer
        // rather than when the requests complete.
        RelativeLayout chargexx = findViewById(R.id.chargexx);
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread, so the delayed runnable may touch the view.
        Handler handler = new Handler();
        // After 5000 ms the overlay goes whatever the state of the requests. A slow field still
        // fills in later, and a field whose request fails stays as the layout left it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chargexx.setVisibility(View.GONE);
            }
        }, 5000);
        // Reads the status last saved under statutligne; the fetchProvider callbacks in this class
        // write that key. equals is then called on the result, so a null here would throw before
        // any view is set up.
        String ligne = stock.getFetch("statutligne");
        // A blocked provider is sent to BloqueProvider, and onCreate stops there: none of the
        // fetches or the sync below run.
        if(ligne.equals("bloque")) {
            // The status request is started before leaving, so its callback may run after
            // finish(). It only writes to Stock and BaseDonnees and never touches a view.
            cp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    // Saves the fresh status twice: in Stock under statutligne, and through
                    // updateProvider alongside the stored provider and password values in the
                    // local database.
                    stock.updateSpace("statutligne", reponse);
                    bd.updateProvider(stock.getFetch("provider"), stock.getFetch("password"), reponse);
                }
                @Override
                public void onError(VolleyError error) {
                }
            });
            // finish removes this activity from the task, so going back from BloqueProvider does
            // not return to a half-built detail screen. return then ends onCreate.
            Intent intent = new Intent(DetailVisite.this, BloqueProvider.class);
            startActivity(intent);
            finish();
            return;
        }
            stock.fetchVisite("idEditorkk");
            stock.fetchVisite("idVisitekk");
            cp.droitModif(new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    reponse.equals("droit");
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
            // statut_cro controls the operative-report tile. Only the exact answer finish shows it
            // and attaches the click handler. Any other answer, or an error, hides it, so once a
            // reply arrives the tile no longer depends on its layout default.
            RelativeLayout fichDeCompteRenduOperatoirex = findViewById(R.id.fichDeCompteRenduOperatoirex);

            cp.fetchVisite("statut_cro", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    if (reponse.equals("finish")) {
                        fichDeCompteRenduOperatoirex.setVisibility(View.VISIBLE);
                        fichDeCompteRenduOperatoirex.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // numeroVisite is read when the tile is tapped, not when the
                                // listener is attached. The link therefore carries whatever number
                                // Stock holds at tap time, appended directly as the query value.
                                String num = stock.fetchVisite("numeroVisite");
                                Uri uri = Uri.parse("https://portal.example/fill/index?numbercroconsult="+num);
                                // ACTION_VIEW on a web URI is handled by the device's browser. If
                                // no app can handle it, startActivity throws
                                // ActivityNotFoundException.
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        });
                    }else {
                        fichDeCompteRenduOperatoirex.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    fichDeCompteRenduOperatoirex.setVisibility(View.GONE);
                }
            });

            RelativeLayout ficheDeCompteReferencex = findViewById(R.id.ficheDeCompteReferencex);
            // Hidden up front because this callback, unlike the one above, has no else branch. A
            // non-finish answer or an error therefore leaves the tile hidden rather than at its
            // layout default.
            ficheDeCompteReferencex.setVisibility(View.GONE);

            cp.fetchVisite("statut_cr", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    // Same rule as statut_cro: only the exact text finish makes the report tile
                    // visible and clickable.
                    if (reponse.equals("finish")) {
                        ficheDeCompteReferencex.setVisibility(View.VISIBLE);
                        ficheDeCompteReferencex.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // As with the operative report, the visit number comes from Stock
                                // at tap time and goes straight into the query string.
                                String num = stock.fetchVisite("numeroVisite");
                                Uri uri = Uri.parse("https://portal.example/fill/cr?numbercrconsult="+num);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        });
                    }
                }

                @Override
                public void onError(VolleyError error) {
                }
            });

            // Five tab buttons, five labels and five panels, paired by number.
            // donneesAdministratives goes with textView1 and fiche1, antecedantAutresInformations
            // with 2, examenCliniqueConstantesPhysiques with 3, examenComplementaires with 4, and
            // conduiteTenirTraitement with 5. The declaration order here runs backwards, but the
            // pairing follows the numbers.
            RelativeLayout conduiteTenirTraitement = findViewById(R.id.conduiteTenirTraitement);
            RelativeLayout examenComplementaires = findViewById(R.id.examenComplementaires);
            RelativeLayout examenCliniqueConstantesPhysiques = findViewById(R.id.examenCliniqueConstantesPhysiques);
            RelativeLayout antecedantAutresInformations = findViewById(R.id.antecedantAutresInformations);
            RelativeLayout donneesAdministratives = findViewById(R.id.donneesAdministratives);
            TextView textView5 = findViewById(R.id.textView5);
            TextView textView4 = findViewById(R.id.textView4);
            TextView textView3 = findViewById(R.id.textView3);
            TextView textView2 = findViewById(R.id.textView2);
            TextView textView1 = findViewById(R.id.textView1);

            LinearLayout fiche1 = findViewById(R.id.fiche1);
            LinearLayout fiche2 = findViewById(R.id.fiche2);
            LinearLayout fiche3 = findViewById(R.id.fiche3);
            LinearLayout fiche4 = findViewById(R.id.fiche4);
            LinearLayout fiche5 = findViewById(R.id.fiche5);

            // Only panel visibility is set at start, with panel 1 shown. The tab backgrounds,
            // label colours and titre keep what they already had until a tab is tapped.
            fiche1.setVisibility(View.VISIBLE);
            fiche2.setVisibility(View.GONE);
            fiche3.setVisibility(View.GONE);
            fiche4.setVisibility(View.GONE);
            fiche5.setVisibility(View.GONE);

            TextView titre = findViewById(R.id.titre);

            // Each listener rewrites the whole tab state rather than toggling it. The tapped tab
            // gets drawable detail and a white label, the other four get detailc and dcolor,
            // exactly one panel becomes VISIBLE, and titre copies the tapped label. A sixth tab
            // would have to be added to all five blocks, or a stale highlight would stay on
            // screen.
            donneesAdministratives.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    donneesAdministratives.setBackground(getResources().getDrawable(R.drawable.detail));
                    antecedantAutresInformations.setBackground(getResources().getDrawable(R.drawable.detailc));
                    examenCliniqueConstantesPhysiques.setBackground(getResources().getDrawable(R.drawable.detailc));
                    examenComplementaires.setBackground(getResources().getDrawable(R.drawable.detailc));
                    conduiteTenirTraitement.setBackground(getResources().getDrawable(R.drawable.detailc));

                    textView1.setTextColor(getResources().getColor(R.color.white));
                    textView2.setTextColor(getResources().getColor(R.color.dcolor));
                    textView3.setTextColor(getResources().getColor(R.color.dcolor));
                    textView4.setTextColor(getResources().getColor(R.color.dcolor));
                    textView5.setTextColor(getResources().getColor(R.color.dcolor));

                    fiche1.setVisibility(View.VISIBLE);
                    fiche2.setVisibility(View.GONE);
                    fiche3.setVisibility(View.GONE);
                    fiche4.setVisibility(View.GONE);
                    fiche5.setVisibility(View.GONE);

                    // Copying the label's text keeps the heading identical to the tab name without
                    // a second string resource.
                    titre.setText(textView1.getText());
                }
            });

            // Same full rewrite, selecting tab 2: antecedent background and textView2 white, only
            // fiche2 shown, titre set from textView2.
            antecedantAutresInformations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    donneesAdministratives.setBackground(getResources().getDrawable(R.drawable.detailc));
                    antecedantAutresInformations.setBackground(getResources().getDrawable(R.drawable.detail));
                    examenCliniqueConstantesPhysiques.setBackground(getResources().getDrawable(R.drawable.detailc));
                    examenComplementaires.setBackground(getResources().getDrawable(R.drawable.detailc));
                    conduiteTenirTraitement.setBackground(getResources().getDrawable(R.drawable.detailc));

                    textView1.setTextColor(getResources().getColor(R.color.dcolor));
                    textView2.setTextColor(getResources().getColor(R.color.white));
                    textView3.setTextColor(getResources().getColor(R.color.dcolor));
                    textView4.setTextColor(getResources().getColor(R.color.dcolor));
                    textView5.setTextColor(getResources().getColor(R.color.dcolor));

                    fiche1.setVisibility(View.GONE);
                    fiche2.setVisibility(View.VISIBLE);
                    fiche3.setVisibility(View.GONE);
                    fiche4.setVisibility(View.GONE);
                    fiche5.setVisibility(View.GONE);

                    titre.setText(textView2.getText());

                }
            });

            // Same full rewrite, selecting tab 3: clinical examination tab highlighted, only
            // fiche3 shown, titre from textView3.
            examenCliniqueConstantesPhysiques.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    donneesAdministratives.setBackground(getResources().getDrawable(R.drawable.detailc));
                    antecedantAutresInformations.setBackground(getResources().getDrawable(R.drawable.detailc));
                    examenCliniqueConstantesPhysiques.setBackground(getResources().getDrawable(R.drawable.detail));
                    examenComplementaires.setBackground(getResources().getDrawable(R.drawable.detailc));
                    conduiteTenirTraitement.setBackground(getResources().getDrawable(R.drawable.detailc));

                    textView1.setTextColor(getResources().getColor(R.color.dcolor));
                    textView2.setTextColor(getResources().getColor(R.color.dcolor));
                    textView3.setTextColor(getResources().getColor(R.color.white));
                    textView4.setTextColor(getResources().getColor(R.color.dcolor));
                    textView5.setTextColor(getResources().getColor(R.color.dcolor));

                    fiche1.setVisibility(View.GONE);
                    fiche2.setVisibility(View.GONE);
                    fiche3.setVisibility(View.VISIBLE);
                    fiche4.setVisibility(View.GONE);
                    fiche5.setVisibility(View.GONE);

                    titre.setText(textView3.getText());


                }
            });

            // Same full rewrite, selecting tab 4: complementary examinations tab highlighted, only
            // fiche4 shown, titre from textView4.
            examenComplementaires.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    donneesAdministratives.setBackground(getResources().getDrawable(R.drawable.detailc));
                    antecedantAutresInformations.setBackground(getResources().getDrawable(R.drawable.detailc));
                    examenCliniqueConstantesPhysiques.setBackground(getResources().getDrawable(R.drawable.detailc));
                    examenComplementaires.setBackground(getResources().getDrawable(R.drawable.detail));
                    conduiteTenirTraitement.setBackground(getResources().getDrawable(R.drawable.detailc));

                    textView1.setTextColor(getResources().getColor(R.color.dcolor));
                    textView2.setTextColor(getResources().getColor(R.color.dcolor));
                    textView3.setTextColor(getResources().getColor(R.color.dcolor));
                    textView4.setTextColor(getResources().getColor(R.color.white));
                    textView5.setTextColor(getResources().getColor(R.color.dcolor));

                    fiche1.setVisibility(View.GONE);
                    fiche2.setVisibility(View.GONE);
                    fiche3.setVisibility(View.GONE);
                    fiche4.setVisibility(View.VISIBLE);
                    fiche5.setVisibility(View.GONE);

                    titre.setText(textView4.getText());

                }
            });

            // Same full rewrite, selecting tab 5: treatment tab highlighted, only fiche5 shown,
            // titre from textView5.
            conduiteTenirTraitement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    donneesAdministratives.setBackground(getResources().getDrawable(R.drawable.detailc));
                    antecedantAutresInformations.setBackground(getResources().getDrawable(R.drawable.detailc));
                    examenCliniqueConstantesPhysiques.setBackground(getResources().getDrawable(R.drawable.detailc));
                    examenComplementaires.setBackground(getResources().getDrawable(R.drawable.detailc));
                    conduiteTenirTraitement.setBackground(getResources().getDrawable(R.drawable.detail));

                    textView1.setTextColor(getResources().getColor(R.color.dcolor));
                    textView2.setTextColor(getResources().getColor(R.color.dcolor));
                    textView3.setTextColor(getResources().getColor(R.color.dcolor));
                    textView4.setTextColor(getResources().getColor(R.color.dcolor));
                    textView5.setTextColor(getResources().getColor(R.color.white));

                    fiche1.setVisibility(View.GONE);
                    fiche2.setVisibility(View.GONE);
                    fiche3.setVisibility(View.GONE);
                    fiche4.setVisibility(View.GONE);
                    fiche5.setVisibility(View.VISIBLE);

                    titre.setText(textView5.getText());

                }
            });

            // replissage des fiches

            // fiche1 : donnees administratives

            // Centre ayant referé
            EditText centreAyantRefere = findViewById(R.id.centreAyantRefere);
            // This callback is held in a variable and passed once, to the carefere request below.
            // After decoding, "0", "", "ND" and "NA*" all become "NA*", and anything else is shown
            // as is. For example, a reply of 0 shows NA*, and a reply of Centre A shows Centre A.
            ReponseServer reponseServer = new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    // Comparisons run on the decoded text, so a placeholder sent with HTML
                    // entities is still recognised.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("0") || reponseck.equals("") || reponseck.equals("ND") || reponseck.equals("NA*")) {
                        centreAyantRefere.setText("NA*");
                    }else {
                        centreAyantRefere.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            };

            // Starts the request; the callback fires later on reply, so the field stays empty
            // until then and after an error.
            cp.fetchVisite("carefere",reponseServer);

            // Nom et prénom(s)
            EditText nomsEtPrenoms = findViewById(R.id.nomsEtPrenoms);
            // Name is shown as decoded with no placeholder mapping, so an empty reply leaves the
            // field blank.
            cp.fetchVisite("noms_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    nomsEtPrenoms.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Autre mode d’entrée ( à prciser )
            EditText autreModeEntree = findViewById(R.id.autreModeEntree);
            // Same four-value rule as the referring centre: "", "0", "NA*" and "ND" all display as
            // NA*.
            cp.fetchVisite("amentree_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck.equals("NA*") || reponseck.equals("ND")) {
                        autreModeEntree.setText("NA*");
                    }else {
                        autreModeEntree.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Âgé(e)
            EditText agee = findViewById(R.id.agee);
            // Age is shown as decoded with no placeholder; its unit label comes from the separate
            // itemage_da request further down.
            cp.fetchVisite("age_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    agee.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Nationalité
            EditText nationalite = findViewById(R.id.nationalite);
            // Only "" and "0" are replaced, with ND. A reply of NA* is shown unchanged, so this
            // field can show either marker.
            cp.fetchVisite("nationalite_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        nationalite.setText("ND");
                    }else {
                        nationalite.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Numéro pièce d’identité
            EditText numeroPieceDitentite = findViewById(R.id.numeroPieceDitentite);
            // Unlike its neighbours, this compares and shows the raw reply without htmlDecode, so
            // an entity such as &amp; appears as those five characters. "" or "0" becomes ND.
            cp.fetchVisite("cni_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    if(reponse.equals("") || reponse.equals("0")) {
                        numeroPieceDitentite.setText("ND");
                    }else {
                        numeroPieceDitentite.setText(reponse);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Profession
            EditText profession = findViewById(R.id.profession);
            // Same rule as nationality: "" or "0" shows ND, and everything else is shown decoded.
            cp.fetchVisite("profession_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        profession.setText("ND");
                    }else {
                        profession.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Statut conjugal autre (à préciser)
            EditText statutConjugalAutreAPreciserx = findViewById(R.id.statutConjugalAutreAPreciserx);
            // An empty or zero reply shows a note pointing to the main marital status field
            // instead of a marker. Any other text is the free-text "other" status.
            cp.fetchVisite("statutautre_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        statutConjugalAutreAPreciserx.setText("Déjà défini dans le champs Statut conjugal");
                    }else {
                        statutConjugalAutreAPreciserx.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Résidence habituelle
            EditText residenceHabituelle = findViewById(R.id.residenceHabituelle);
            // Usual residence, shown as decoded with no placeholder.
            cp.fetchVisite("sdomicile", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    residenceHabituelle.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Résidence actuelle
            EditText residenceActuelle = findViewById(R.id.residenceActuelle);
            // Current residence, shown as decoded with no placeholder.
            cp.fetchVisite("ractuelle", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    residenceActuelle.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Téléphone 1
            EditText telephone1 = findViewById(R.id.telephone1);
            // First phone number, shown as decoded; unlike the second number it gets no ND
            // fallback.
            cp.fetchVisite("telun_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    telephone1.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Téléphone 2
            EditText telephone2 = findViewById(R.id.telephone2);
            // "", "ND" and "0" all display as ND, so the marker text is uniform whatever the
            // server sent.
            cp.fetchVisite("teldeux_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("ND") || reponseck.equals("0")) {
                        telephone2.setText("ND");
                    }else {
                        telephone2.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Autre (à préciser
            EditText autrePopulationsAHautRisquex = findViewById(R.id.autrePopulationsAHautRisquex);
            // Same four-value rule as the referring centre: "", "0", "ND" and "NA*" all display as
            // NA*.
            cp.fetchVisite("aphrisque_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck.equals("ND") || reponseck.equals("NA*")) {
                        autrePopulationsAHautRisquex.setText("NA*");
                    }else {
                        autrePopulationsAHautRisquex.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Couverture sociale
            TextView protectionSociale = findViewById(R.id.protectionSociale);
            // From here down to the school field, the targets are TextViews filled exactly as
            // decoded, with no placeholder mapping. An empty reply leaves the label blank, and "0"
            // is shown as 0.
            cp.fetchVisite("psociale_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    protectionSociale.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Type de Population
            TextView typeDePopulation = findViewById(R.id.typeDePopulation);
            cp.fetchVisite("tpopulation_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    typeDePopulation.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Statut conjugal
            TextView statutConjugal = findViewById(R.id.statutConjugal);
            cp.fetchVisite("ecivil_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    statutConjugal.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Tranche d'âge
            TextView trancheDage = findViewById(R.id.trancheDage);
            cp.fetchVisite("tage_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    trancheDage.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // En cours de scolarisation
            TextView enCoursDeScolarisation = findViewById(R.id.enCoursDeScolarisation);
            cp.fetchVisite("cscolarisation_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    enCoursDeScolarisation.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Âge *
            cp.fetchVisite("itemage_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    // Compares the raw, undecoded reply. Exactly "an" gives An(s); every other
                    // reply, including an empty one, "An" or "mois", gives Mois.
                    TextView age = findViewById(R.id.age);
                    if(reponse.equals("an")) {
                        age.setText("An(s)");
                    }else {
                        age.setText("Mois");
                    }

                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Sexe
            cp.fetchVisite("sexe_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView sexe = findViewById(R.id.sexe);
                    // The entry-mode request is started only from inside this success callback. It
                    // begins after the sexe reply arrives and is never made if sexe_da fails, so
                    // an error there leaves both labels unset.
                    sexe.setText(htmlDecode(reponse));

                    // mode d'entree
                    cp.fetchVisite("mentree_da", new ReponseServer() {
                        @Override
                        public void onSuccess(String reponse) {
                            TextView modeEntree = findViewById(R.id.modeEntree);
                            modeEntree.setText(htmlDecode(reponse));
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });

                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Fiche 2 : Antecédents et autres informations

            // HTA
            cp.fetchVisite("hta_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    // Lookups in these callbacks happen on each reply. They find the same view a
                    // lookup in onCreate would, since the layout is set once.
                    TextView hta = findViewById(R.id.hta);
                    hta.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Diabète
            cp.fetchVisite("diabete_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView diabete = findViewById(R.id.diabete);
                    diabete.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Grossesse en cours
            cp.fetchVisite("grossesse_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView grossesseEnCours = findViewById(R.id.grossesseEnCours);
                    // Decodes the reply up to three times in one expression with the same result
                    // each time. "0" or "" gives NA*, otherwise the decoded text; for example, 0
                    // shows NA*.
                    grossesseEnCours.setText((htmlDecode(reponse).equals("0") || htmlDecode(reponse).equals("")) ? "NA*" : htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Mode de vie
            cp.fetchVisite("mode_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView modeDeVie = findViewById(R.id.modeDeVie);
                    modeDeVie.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Alcool
            cp.fetchVisite("alcool_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView alcool = findViewById(R.id.alcool);
                    // Same ternary as pregnancy: a decoded "0" or "" shows NA*.
                    alcool.setText((htmlDecode(reponse).equals("0") || htmlDecode(reponse).equals("")) ? "NA*" : htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Tabac
            cp.fetchVisite("tabac_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView tabac = findViewById(R.id.tabac);
                    // Same ternary again for tobacco: a decoded "0" or "" shows NA*.
                    tabac.setText((htmlDecode(reponse).equals("0") || htmlDecode(reponse).equals("")) ? "NA*" : htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Type de visite
            cp.fetchVisite("type_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView typeDeVisite = findViewById(R.id.typeDeVisite);
                    // Visit type, shown as decoded with no placeholder mapping.
                    typeDeVisite.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Gyneco-obstétricaux
            cp.fetchVisite("gyneco_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView gynecoObstetricaux = findViewById(R.id.gynecoObstetricaux);
                    // Obstetric history, shown as decoded with no placeholder mapping.
                    gynecoObstetricaux.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // DDR
            cp.fetchVisite("ddr_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText ddr = findViewById(R.id.ddr);
                    String reponseck = htmlDecode(reponse);
                    // A decoded "0" or "" becomes NA*, and any other text is shown. For example, a
                    // date string passes through untouched.
                    if(reponseck.equals("0") || reponseck.equals("")) {
                        ddr.setText("NA*");
                    }else {
                        ddr.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Traitement médicamenteaux antérieur et/ou en cours
            cp.fetchVisite("traitement_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText traitementMedicamteauxAnterieur = findViewById(R.id.traitementMedicamteauxAnterieur);
                    String reponseck = htmlDecode(reponse);
                    // Prior treatment uses ND for "" or "0", in contrast to the NA* used for the
                    // date just above.
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        traitementMedicamteauxAnterieur.setText("ND");
                    }else {
                        traitementMedicamteauxAnterieur.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Autres antécédents médicaux
            cp.fetchVisite("autres_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText autreAntecedentsMedicaux = findViewById(R.id.autreAntecedentsMedicaux);
                    String reponseck = htmlDecode(reponse);
                    // Other medical history: "0" or "" becomes ND.
                    if(reponseck.equals("0") || reponseck.equals("")) {
                        autreAntecedentsMedicaux.setText("ND");
                    }else {
                        autreAntecedentsMedicaux.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Antécédents chirurgicaux
            cp.fetchVisite("achirurgie_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText antecedentChirurgicaux = findViewById(R.id.antecedentChirurgicaux);
                    String reponseck = htmlDecode(reponse);
                    // Surgical history: "0" or "" becomes ND.
                    if(reponseck.equals("0") || reponseck.equals("")) {
                        antecedentChirurgicaux.setText("ND");
                    }else {
                        antecedentChirurgicaux.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Age Gestationnelle
            cp.fetchVisite("age_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText ageGestationnelle = findViewById(R.id.ageGestationnelle);
                    String reponseck = htmlDecode(reponse);
                    // Gestational age: "" or "0" becomes NA*.
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        ageGestationnelle.setText("NA*");
                    }else {
                        ageGestationnelle.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Autres informations
            cp.fetchVisite("information_ai", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText autreInformations = findViewById(R.id.autreInformations);
                    String reponseck = htmlDecode(reponse);
                    // Other information: "" or "0" becomes NA*.
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        autreInformations.setText("NA*");
                    }else {
                        autreInformations.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Fiche 3 : Examen clinique et Constantes physiques
            // Etat nutritionnel
            cp.fetchVisite("nutrition_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView etatNutritionnel = findViewById(R.id.etatNutritionnel);
                    // Nutritional state: a decoded "" or "0" shows ND, otherwise the decoded text.
                    etatNutritionnel.setText((htmlDecode(reponse).equals("") || htmlDecode(reponse).equals("0")) ? "ND" : htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Recherche activde tuberculose
            cp.fetchVisite("tuberculose_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    // Builds the display value before the view lookup. "" or "0" gives ND;
                    // otherwise it is the decoded reply.
                    String tuberculose = (htmlDecode(reponse).equals("") || htmlDecode(reponse).equals("0")) ? "ND" : htmlDecode(reponse);
                    TextView rechercheActiveDeTuberculose = findViewById(R.id.rechercheActiveDeTuberculose);
                    rechercheActiveDeTuberculose.setText(tuberculose);
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Motif de consultation
            cp.fetchVisite("motif_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText motifDeConsultation = findViewById(R.id.motifDeConsultation);
                    String reponseck = htmlDecode(reponse);
                    // Reason for the consultation: "" or "0" becomes ND.
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        motifDeConsultation.setText("ND");
                    }else {
                        motifDeConsultation.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Poids
            cp.fetchVisite("poids_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText poids = findViewById(R.id.poids);
                    String reponseck = htmlDecode(reponse);
                    // Weight and, below, height map "" or "0" to NA*. A real measurement such as
                    // 0.5 is not equal to "0" and is shown.
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        poids.setText("NA*");
                    }else {
                        poids.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Taille
            cp.fetchVisite("taille_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText taille = findViewById(R.id.taille);
                    String reponseck = htmlDecode(reponse);
                    // Height: "" or "0" becomes NA*, the same as weight.
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        taille.setText("NA*");
                    }else {
                        taille.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // IMC
            EditText imc = findViewById(R.id.imc);
            // IMC is filled by three chained requests. If itemage_da contains mois, it shows NA*.
            // Otherwise tage_da is fetched, and if that contains mois, it shows NA*. Otherwise
            // imc_eccp is fetched, and "" or "0" shows NA*. For example: an, then a range without
            // mois, then 22.5 shows 22.5; an, then a range with mois, shows NA* without the third
            // request.
            cp.fetchVisite("itemage_da", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    // contains is case sensitive, so only lowercase mois stops the chain here.
                    // Unlike the unit label above, which treats any non-"an" reply as months, an
                    // empty reply here goes on to the tage_da request.
                    if(reponse.contains("mois")) {
                        imc.setText("NA*");
                    }else {
                        // The second gate. The inner reply parameter shadows the outer one, so
                        // this test reads the tage_da text.
                        cp.fetchVisite("tage_da", new ReponseServer() {
                            @Override
                            public void onSuccess(String reponse) {
                                if(reponse.contains("mois")) {
                                    imc.setText("NA*");
                                }else {
                                    // Reached only when neither earlier reply contained mois. An
                                    // error at any of the three steps leaves imc untouched.
                                    cp.fetchVisite("imc_eccp", new ReponseServer() {
                                        @Override
                                        public void onSuccess(String reponse) {
                                            String reponseck = htmlDecode(reponse);
                                            if(reponseck.equals("") || reponseck.equals("0")) {
                                                imc.setText("NA*");
                                            }else {
                                                imc.setText(reponseck);
                                            }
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
                        });
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Zscore
            cp.fetchVisite("zscore_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText zscore = findViewById(R.id.zscore);
                    // Z-score: a decoded "" or "0" becomes NA*.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        zscore.setText("NA*");
                    }else {
                        zscore.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Température
            cp.fetchVisite("temperature_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText temperature = findViewById(R.id.temperature);
                    // Temperature: a decoded "" or "0" becomes NA*.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        temperature.setText("NA*");
                    }else {
                        temperature.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Fréquence respiratoire
            cp.fetchVisite("frespiratoire_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText frequenceRespiratoire = findViewById(R.id.frequenceRespiratoire);
                    String reponseck = htmlDecode(reponse);
                    // The reverse of fields that fold ND into NA*: here "", "0" and "NA*" all show
                    // ND.
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck.equals("NA*")) {
                        frequenceRespiratoire.setText("ND");
                    }else {
                        frequenceRespiratoire.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // TA
            cp.fetchVisite("ta_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText ta = findViewById(R.id.ta);
                    // Blood pressure: "" or "0" becomes NA*.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        ta.setText("NA*");
                    }else {
                        ta.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Périmètre brachial
            cp.fetchVisite("brachial_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText perimetreBrachial = findViewById(R.id.perimetreBrachial);
                    // Arm circumference: "" or "0" becomes NA*.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        perimetreBrachial.setText("NA*");
                    }else {
                        perimetreBrachial.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Pouls
            cp.fetchVisite("pouls_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText pouls = findViewById(R.id.pouls);
                    // Pulse: "" or "0" becomes NA*.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        pouls.setText("NA*");
                    }else {
                        pouls.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Périmètre crânien
            cp.fetchVisite("cranien_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText perimetreCranien = findViewById(R.id.perimetreCranien);
                    // Head circumference: "" or "0" becomes NA*.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0")) {
                        perimetreCranien.setText("NA*");
                    }else {
                        perimetreCranien.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Examen Physique
            cp.fetchVisite("ephysique_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText examenPhysique = findViewById(R.id.examenPhysique);
                    // Physical examination text: "" or "0" becomes ND; anything else is shown
                    // decoded.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck==null || reponseck.equals("0")) {
                        examenPhysique.setText("ND");
                    }else {
                        examenPhysique.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Diagnostic Retenu
            cp.fetchVisite("diagnostic_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText diagnosticRetenu = findViewById(R.id.diagnosticRetenu);
                    // Diagnosis on panel 3: "" or "0" becomes ND. Panel 5 has its own diagnosis
                    // field fed by a different key.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck==null || reponseck.equals("0")) {
                        diagnosticRetenu.setText("ND");
                    }else {
                        diagnosticRetenu.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Autres pathologies associées
            cp.fetchVisite("apathologie_eccp", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText autresPathalogiesAssociees = findViewById(R.id.autresPathalogiesAssociees);
                    // Associated conditions on panel 3: "" or "0" becomes ND.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck==null) {
                        autresPathalogiesAssociees.setText("ND");
                    }else {
                        autresPathalogiesAssociees.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Fiche 4
            // Code de dépistage patient
            cp.fetchVisite("coded_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText codeDepistagePatient = findViewById(R.id.codeDepistagePatient);
                    // Screening code: "" or "0" becomes NA*.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck==null) {
                        codeDepistagePatient.setText("NA*");
                    }else {
                        codeDepistagePatient.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Glycémie à jeûn
            cp.fetchVisite("glycemie_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText glycemieAJeunEdit = findViewById(R.id.glyecemieAJeunEdit);
                    // glycemie_ec is requested here for the EditText and again further down for a
                    // TextView. This copy maps "" or "0" to NA* and shows any other text as it is.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck==null || reponseck.equals("0")) {
                        glycemieAJeunEdit.setText("NA*");
                    }else {
                        glycemieAJeunEdit.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Glycémie non à jeûn
            cp.fetchVisite("glycemien_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText glycemieNonAJeunEdit = findViewById(R.id.glycemieNonAJeunEdit);
                    // glycemien_ec likewise feeds two views. Here "" or "0" becomes NA*.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck==null || reponseck.equals("0")) {
                        glycemieNonAJeunEdit.setText("NA*");
                    }else {
                        glycemieNonAJeunEdit.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Autres (à préciser)
            cp.fetchVisite("autree_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText autresExamens = findViewById(R.id.autresExamens);
                    // Other examinations: "" or "0" becomes ND, while the three other "à préciser"
                    // fields that follow use NA*.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck==null) {
                        autresExamens.setText("ND");
                    }else {
                        autresExamens.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Autres (à préciser)
            cp.fetchVisite("aptchirurgie_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText autrePetiteChirurgie = findViewById(R.id.autrePetiteChirurgie);
                    // Other minor surgery: "" or "0" becomes NA*.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck==null) {
                        autrePetiteChirurgie.setText("NA*");
                    }else {
                        autrePetiteChirurgie.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Autres (à préciser)
            cp.fetchVisite("asoins_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText autreSoins = findViewById(R.id.autreSoins);
                    // Other care: "" or "0" becomes NA*.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck==null) {
                        autreSoins.setText("NA*");
                    }else {
                        autreSoins.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Autres (à préciser)
            cp.fetchVisite("atchirurgiem_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText autreChirurgieMajeure = findViewById(R.id.autreChirurgieMajeure);
                    String reponseck = htmlDecode(reponse);
                    // Here ND is also folded into NA*, so "", "0" and "ND" all display the same
                    // marker.
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck==null || reponseck.equals("ND")) {
                        autreChirurgieMajeure.setText("NA*");
                    }else {
                        autreChirurgieMajeure.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Compte-rendu opératoire
            cp.fetchVisite("compterendu_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText compteRenduOperatoire = findViewById(R.id.compteRenduOperatoire);
                    // Operative report text: "", "0" and "ND" all show NA*, the same rule as major
                    // surgery just above.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck==null || reponseck.equals("ND")) {
                        compteRenduOperatoire.setText("NA*");
                    }else {
                        compteRenduOperatoire.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // TDR Paludisme
            cp.fetchVisite("tdr_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView tdrPaludisme = findViewById(R.id.tdrPaludisme);
                    // From the malaria test down to the CDIP fields, values are shown as decoded,
                    // except cdipr_ec, which adds an NA* fallback.
                    tdrPaludisme.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Goutte Epaisse
            cp.fetchVisite("ge_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView gouteEpaisse = findViewById(R.id.gouteEpaisse);
                    gouteEpaisse.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // MILDA Enfant
            cp.fetchVisite("milda_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView mildaEnfant = findViewById(R.id.mildaEnfant);
                    mildaEnfant.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Remise MILDA
            cp.fetchVisite("rmilda_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView remiseMilda = findViewById(R.id.remiseMilda);
                    remiseMilda.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // CDIP Proposé
            cp.fetchVisite("cdipp_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView cdipPropose = findViewById(R.id.cdipPropose);
                    cdipPropose.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // CDIP Réalisé
            cp.fetchVisite("cdipr_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView cdipRealise = findViewById(R.id.cdipRealise);
                    // A decoded "" or "0" shows NA*; any other reply is shown decoded.
                    cdipRealise.setText((htmlDecode(reponse).equals("") || htmlDecode(reponse).equals("0")) ? "NA*" : htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Glycémie à jeûn
            cp.fetchVisite("glycemie_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView glyecemieAJeun = findViewById(R.id.glyecemieAJeun);
                    // A different mapping from the EditText fed by the same key. "" or "NA" gives
                    // NA without an asterisk, and "0" passes through as 0.
                    String value = (htmlDecode(reponse).equals("") || htmlDecode(reponse).equals("NA")) ? "NA" : htmlDecode(reponse);
                    glyecemieAJeun.setText(value);
                    // The exact text Non réalisée removes this label from the layout, while the
                    // EditText filled from the earlier request still shows it.
                    if(value.equals("Non réalisée")) {
                        glyecemieAJeun.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Glycémie non à jeûn
            cp.fetchVisite("glycemien_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView glycemieNonAJeun = findViewById(R.id.glycemieNonAJeun);
                    // Same rule as the fasting glucose label: "" or "NA" gives NA, and the exact
                    // text Non réalisée hides the view.
                    String value = (htmlDecode(reponse).equals("") || htmlDecode(reponse).equals("NA")) ? "NA" : htmlDecode(reponse);
                    glycemieNonAJeun.setText(value);
                    if(value.equals("Non réalisée")) {
                        glycemieNonAJeun.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Acte de petite chirurgie
            cp.fetchVisite("apchirurgie_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView acteDePetiteChirurgie = findViewById(R.id.acteDePetiteChirurgie);
                    // Minor surgery act, major surgery act and nursing care are shown as decoded,
                    // with no placeholder mapping.
                    acteDePetiteChirurgie.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Soins infirmiers
            cp.fetchVisite("soins_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView soinsInfirmiers = findViewById(R.id.soinsInfirmiers);
                    soinsInfirmiers.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Acte de chirurgie majeure
            cp.fetchVisite("achirurgiem_ec", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView acteChirurgieMajeure = findViewById(R.id.acteChirurgieMajeure);
                    acteChirurgieMajeure.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Fiche 5
            // Issue de la consultation
            cp.fetchVisite("issue_ctt", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    TextView issueDeLaConsultation = findViewById(R.id.issueDeLaConsultation);
                    // Consultation outcome, shown as decoded with no placeholder mapping.
                    issueDeLaConsultation.setText(htmlDecode(reponse));
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Diagnostic Retenu
            cp.fetchVisite("diagnostic_ctt", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText diagnosticRetenu2 = findViewById(R.id.diagnosticRetenu2);
                    // Panel 5 diagnosis: "" or "0" becomes ND.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck==null) {
                        diagnosticRetenu2.setText("ND");
                    }else {
                        diagnosticRetenu2.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Traitement
            cp.fetchVisite("traitement_ctt", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText traitement = findViewById(R.id.traitement);
                    // Treatment: "" or "0" becomes ND.
                    String reponseck = htmlDecode(reponse);
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck==null) {
                        traitement.setText("ND");
                    }else {
                        traitement.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Durée de mise en observation
            cp.fetchVisite("duree_ctt", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText dureeDeMiseEnObservation = findViewById(R.id.dureeDeMiseEnObservation);
                    String reponseck = htmlDecode(reponse);
                    // Observation length: "", "0" and "ND" all display as NA*.
                    if(reponseck.equals("") || reponseck.equals("0") || reponseck==null || reponseck.equals("ND")) {
                        dureeDeMiseEnObservation.setText("NA*");
                    }else {
                        dureeDeMiseEnObservation.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Date et Heure fin Mo
            cp.fetchVisite("datefin_ctt", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText dateEtHeureFinMo = findViewById(R.id.dateEtHeureFinMo);
                    String reponseck = htmlDecode(reponse);
                    // Instead of a text marker, an empty or zero end time shows a zero timestamp
                    // in the same date-time layout as a real value.
                    if(reponseck.equals("0") || reponseck.equals("")) {
                        dateEtHeureFinMo.setText("0000-00-00 00:00:00");
                    }else {
                        dateEtHeureFinMo.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Date et Heure debut Mo
            cp.fetchVisite("datedebut_ctt", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText dateEtHeureDebutMo = findViewById(R.id.dateEtHeureDebutMo);
                    String reponseck = htmlDecode(reponse);
                    // The start time follows the same rule: "0" or "" shows the zero timestamp.
                    if(reponseck.equals("0") || reponseck.equals("")) {
                        dateEtHeureDebutMo.setText("0000-00-00 00:00:00");
                    }else {
                        dateEtHeureDebutMo.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // Autres pathologies associées
            cp.fetchVisite("pathologie_ctt", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    EditText autresPathalogiesAssociees2 = findViewById(R.id.autresPathalogiesAssociees2);
                    String reponseck = htmlDecode(reponse);
                    // Panel 5 associated conditions: "0" or "" becomes ND.
                    if(reponseck.equals("0") || reponseck.equals("")) {
                        autresPathalogiesAssociees2.setText("ND");
                    }else {
                        autresPathalogiesAssociees2.setText(reponseck);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            // A second rights request. Its error path opens the alerte dialog, and because it
            // starts at the end of onCreate, the dialog can appear while field replies are still
            // arriving.
            cp.droitModif(new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    reponse.equals("droit");
                }

                @Override
                public void onError(VolleyError error) {
                    alerte("Veuillez verifier votre connexion internet ou relancez l'application pour passer en mode hors ligne.");
                }
            });

            // Declared outside try so that finally can close it whether the loop completes or
            // throws.
            Cursor cursor = null;
            try {
                // A null cursor, or one with no rows, skips the loop. resultSet stays empty, x is
                // 0, and no sync request is sent.
                cursor  = bd.synBaseDonnees();
                JSONArray resultSet = new JSONArray();
                if (cursor != null && cursor.moveToFirst() ) {

                    do {
                        // Every column is read with getString and keyed by its column name, so
                        // numbers travel as text. An SQL NULL yields null, and JSONObject.put with
                        // a null value removes the key instead of storing it.
                        JSONObject rowObject = new JSONObject();
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                        resultSet.put(rowObject);
                    } while (cursor.moveToNext());
                }
                // Copies each row out as its JSON text. The next loop parses each text back into a
                // fresh JSONObject, so the objects sent share nothing with resultSet.
                int x = resultSet.length();
                String[] array = new String[x];
                for(int a=0;a < resultSet.length();a++) {
                    JSONObject obj = resultSet.getJSONObject(a);
                    array[a] = obj.toString();
                }
                for(int i=0;i<x;i++) {
                    JSONObject obj = new JSONObject(array[i]);

                    // getString throws JSONException when a status column is absent, including one
                    // dropped for NULL above. The catch sits outside the loop, so that row and
                    // every later row go unsent, while requests for earlier rows have already
                    // started.
                    String Sai= obj.getString("statut_ai");
                    String Seccp= obj.getString("statut_eccp");
                    String Sec= obj.getString("statut_ec");
                    String Sctt= obj.getString("statut_ctt");
                    // only visits whose four forms are all filled are synced
                    if(!Sai.equals("0") && !Seccp.equals("0") && !Sec.equals("0") && !Sctt.equals("0")) {
                        // String.valueOf(obj) sends the whole row, every column, as JSON text.
                        // Both callbacks are empty, so nothing in this class records whether an
                        // upload succeeded or marks the row as sent.
                        cp.syncData(String.valueOf(obj), new ReponseServer() {
                            @Override
                            public void onSuccess(String reponse) {
                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        });
                    }
                }
            } catch (JSONException e) {
                // Printing the trace is the only handling. onCreate carries on, and the status
                // refresh below still runs.
                e.printStackTrace();
            }finally {
                // Runs whether the loop finished or threw, so the cursor is released in both
                // cases.
                if (cursor != null){
                    cursor.close();
                }
            }
            // Stores the latest status under statutligne. Unlike the blocked branch, it does not
            // update the database copy, and it does not leave this screen even when the answer is
            // bloque. The check at the top acts on that value the next time onCreate runs.
            cp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String reponse) {
                    stock.updateSpace("statutligne", reponse);

                }

                @Override
                public void onError(VolleyError error) {

                }
            });
    }

    /**
     * Decodes HTML entities and drops tags from server text, for example "&amp;" becomes "&". Flag
     * 0 is the legacy mode, and this overload needs API level 24. Placeholder checks compare the
     * decoded text, so an encoded "0" still counts as empty.
     */
    public String htmlDecode(String value) {
        CharSequence sequence = Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        // Html.fromHtml returns a Spanned; toString keeps only its characters, which is what the
        // equals checks and setText calls here use. An empty input decodes to an empty string, so
        // the "" checks still match.
        return sequence.toString();
    }

    /***************** Dialog ********************/
    private void alerte(  String msg) {
        // The builder takes this activity as its context, which gives the dialog its theme and
        // window. Each call builds a new dialog, so repeated errors would open separate dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alerte")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // The single OK button only dismisses the dialog; no other action follows a
                    // tap.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // create builds the dialog from the builder's settings, and show puts it on screen over
        // the activity.
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
