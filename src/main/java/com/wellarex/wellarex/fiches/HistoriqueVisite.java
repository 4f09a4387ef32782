/*
 * Shows the current provider's visit history as a striped table, built from the server's reply
 * when the history request succeeds and from the local database when it fails. onCreate first
 * checks the status cached in Stock under "statutligne"; if it is "bloque", control goes to
 * BloqueProvider and nothing else runs. Otherwise the history request is queued, and without
 * waiting for it, every locally complete visit is sent to the server and the cached status is
 * refreshed for the next launch. Online rows pick their target screen from the server's "chemin"
 * field, offline rows from the first step whose status is "0". Before starting that screen, each
 * click stores the visit number in Stock under "numeroVisite".
 */
package com.wellarex.wellarex.fiches;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.wellarex.wellarex.BloqueProvider;
import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;
import com.wellarex.wellarex.second.AntecedantsInformations2;
import com.wellarex.wellarex.second.ConduiteTenirTraitement2;
import com.wellarex.wellarex.second.DetailVisite2;
import com.wellarex.wellarex.second.ExamenCliniqueConstantesPhysique2;
import com.wellarex.wellarex.second.ExamensComplementaires2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity has no fields, so the views, Stock, BaseDonnees and the typeface reach every
 * callback as effectively final locals captured by the anonymous classes.
 */
public class HistoriqueVisite extends AppCompatActivity {
    /**
     * The order here matters: the layout is set before any findViewById, and the blocked check
     * comes before any request, so a blocked provider triggers only the status fetch. The table
     * stays hidden until the 5-second timer reveals it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historique_visite);

        //_______________________________________________________________________________
        // Modification de la couleur de la barre de statut
        Window window = getWindow();
        // ContextCompat resolves the blue colour resource for this context before it is applied to
        // the status bar.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue));

        //_____________________________________________________________________________
        // code pour la couleur juste en bas de la barre du status
        View decorView = getWindow().getDecorView();
        // A value of 0 requests no system UI flags, so any visibility flags set earlier on the
        // decor view are cleared and the default system bars show.
        int uiOptions = 0;
        decorView.setSystemUiVisibility(uiOptions);

        ControlsApp controls = new ControlsApp(this);

        // The table starts hidden and only the progress layout shows. The timer below reveals the
        // table after 5 seconds whatever state the request is in, so a slower response adds rows
        // to a table that is already visible.
        TableLayout tableLayout = findViewById(R.id.tableLayout);
        tableLayout.setVisibility(View.GONE);

        controls.getVersion();

        // Both objects are created on each launch and captured by the callbacks below. Stock holds
        // the key/value entries used here (provider, password, statutligne, numeroVisite).
        // BaseDonnees is queried for the offline fallback and for the sync.
        BaseDonnees baseDonnees = new BaseDonnees(this);
        Stock stock = new Stock(this);

        // A blocked provider is sent to BloqueProvider, and onCreate stops there: the request, the
        // sync and the status refresh below are not issued.
        if (stock.getFetch("statutligne").equals("bloque")) {
            // The status is fetched again in the background. If a reply arrives, it replaces the
            // cached statutligne and is saved in the database with the stored provider and
            // password, both read from Stock when the reply comes in. A failure is ignored.
            controls.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String response) {
                    stock.updateSpace("statutligne", response);
                    baseDonnees.updateProvider(stock.getFetch("provider"), stock.getFetch("password"), response);
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
            // The blocked screen starts at once, without waiting for the fetch above. The return
            // keeps the rest of onCreate from running on an activity that is finishing.
            startActivity(new Intent(this, BloqueProvider.class));
            finish();
            return;
        }

        RelativeLayout progressBar = findViewById(R.id.progressBar);

        // A Handler built with no Looper argument posts to the looper of the thread running
        // onCreate, which is the main thread, so the view changes in the Runnable are allowed
        // there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                tableLayout.setVisibility(View.VISIBLE);
            }
        },5000);

        // One bold typeface is loaded once and shared by every cell, in both the online and the
        // offline paths.
        Typeface typeface = ResourcesCompat.getFont(this, R.font.bold);
        List<Map<String, String>> pays;
        pays = new ArrayList<Map<String, String>>();

        // The provider id stored in Stock is appended as the idid query parameter to the base
        // address held in the ip string resource.
        String url = getString(R.string.ip)+"api/hisotryVisite?idid="+stock.getFetch("provider");
        RequestQueue requestQueue = ControlsApp.requestQueue(this);
        // A GET with no body (null) that expects a JSON array. Volley runs it asynchronously and
        // calls onResponse on success, or onErrorResponse on any failure, such as no connection, a
        // timeout or an error status.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Each element must be an object with all nine keys read below.
                            // getString throws JSONException when a key is missing, and the silent
                            // catch at the end then stops the loop, leaving the rows already added
                            // in the table.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);

                                String noms = jsonObject.getString("noms");
                                String tranche = jsonObject.getString("tranche");
                                String type = jsonObject.getString("type");
                                String numero = jsonObject.getString("numero");
                                String date = jsonObject.getString("date");
                                String tel = jsonObject.getString("tel");
                                String statut = jsonObject.getString("statut");
                                String chemin = jsonObject.getString("chemin");
                                String matricule = jsonObject.getString("matricule");

                                // Entries with an empty name or phone are skipped but still use up
                                // an index i. The stripes therefore follow the position in the
                                // response, not the count of rows shown: for entries 0, 1 and 2
                                // with entry 1 skipped, rows 0 and 2 both get the border
                                // background.
                                if (!noms.equals("") && !tel.equals("")) {

                                    // Even indices get the border drawable and odd ones border2.
                                    // The two branches build the same seven cells and the same
                                    // click routing, so a change to one branch has to be copied to
                                    // the other.
                                    if (i%2 == 0) {
                                        // Cells go in a fixed order: name, tranche, type, number,
                                        // date, phone, status. The offline path fills the same
                                        // seven positions in the same order, so both sources line
                                        // up under the same columns.
                                        TableRow tableRow = new TableRow(HistoriqueVisite.this);

                                        TextView textView0 = new TextView(HistoriqueVisite.this);
                                        textView0.setText(noms);
                                        textView0.setPadding(20, 20,20,20);
                                        textView0.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView0.setTypeface(typeface);
                                        tableRow.addView(textView0);

                                        TextView textView = new TextView(HistoriqueVisite.this);
                                        textView.setText(tranche);
                                        textView.setTypeface(typeface);
                                        textView.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView.setPadding(20, 20,20,20);
                                        tableRow.addView(textView);

                                        TextView textView4 = new TextView(HistoriqueVisite.this);
                                        textView4.setText(type);
                                        textView4.setTypeface(typeface);
                                        textView4.setPadding(20, 20,20,20);
                                        textView4.setTextColor(getResources().getColor(R.color.dcolor));
                                        tableRow.addView(textView4);

                                        TextView textView2 = new TextView(HistoriqueVisite.this);
                                        textView2.setText(numero);
                                        textView2.setTypeface(typeface);
                                        textView2.setPadding(20, 20,20,20);
                                        textView2.setTextColor(getResources().getColor(R.color.dcolor));
                                        tableRow.addView(textView2);

                                        TextView textView3 = new TextView(HistoriqueVisite.this);
                                        textView3.setText(date);
                                        textView3.setTypeface(typeface);
                                        textView3.setPadding(20, 20,20,20);
                                        textView3.setTextColor(getResources().getColor(R.color.dcolor));
                                        tableRow.addView(textView3);

                                        TextView textView5 = new TextView(HistoriqueVisite.this);
                                        textView5.setText(tel);
                                        textView5.setTypeface(typeface);
                                        textView5.setPadding(20, 20,20,20);
                                        textView5.setTextColor(getResources().getColor(R.color.dcolor));
                                        tableRow.addView(textView5);

                                        TextView textView6 = new TextView(HistoriqueVisite.this);
                                        textView6.setText(statut);
                                        textView6.setTypeface(typeface);
                                        textView6.setPadding(20, 20,20,20);
                                        textView6.setTextColor(getResources().getColor(R.color.dcolor));
                                        tableRow.addView(textView6);

                                        // Setting a background drawable can replace the view's
                                        // padding with the drawable's own padding, so the row
                                        // padding of 20 px on each side is applied after the
                                        // background.
                                        tableRow.setBackground(getResources().getDrawable(R.drawable.border));
                                        tableRow.setPadding(20, 20,20,20);
                                        tableLayout.addView(tableRow);

                                        // The listener captures this entry's chemin and matricule,
                                        // so each row keeps its own target even though those
                                        // variables are declared again on every iteration.
                                        tableRow.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // chemin is matched exactly and case-sensitively
                                                // against "ai", "eccp", "ec", "ctt" and the accented
                                                // "Détail". Any other value, including an empty one,
                                                // only shows the error toast and starts nothing.
                                                // Each route stores matricule as numeroVisite before
                                                // starting its screen.
                                                if (chemin.equals("ai")) {
                                                    Intent intent = new Intent(HistoriqueVisite.this, AntecedantsInformations.class);
                                                    intent.putExtra("goAi", "aiGo");
                                                    stock.updateVisite("numeroVisite", matricule);
                                                    startActivity(intent);
                                                } else if (chemin.equals("eccp")) {
                                                    Intent intent = new Intent(HistoriqueVisite.this, ExamenCliniqueConstantesPhysique.class);
                                                    intent.putExtra("goEccp", "eccpGo");
                                                    stock.updateVisite("numeroVisite", matricule);
                                                    startActivity(intent);
                                                } else if (chemin.equals("ec")) {
                                                    Intent intent = new Intent(HistoriqueVisite.this, ExamensComplementaires.class);
                                                    intent.putExtra("goEc", "ecGo");
                                                    stock.updateVisite("numeroVisite", matricule);
                                                    startActivity(intent);
                                                } else if (chemin.equals("ctt")) {
                                                    Intent intent = new Intent(HistoriqueVisite.this, ConduiteTenirTraitement.class);
                                                    intent.putExtra("gCtt", "cttGo");
                                                    stock.updateVisite("numeroVisite", matricule);
                                                    startActivity(intent);
                                                } else if (chemin.equals("Détail")) {
                                                    // Only this route also reads Stock's provider, and
                                                    // it does so at click time rather than when the row
                                                    // was built.
                                                    Intent intent = new Intent(HistoriqueVisite.this, DetailVisite.class);
                                                    intent.putExtra("goDetail", "DetailGo");
                                                    stock.updateVisite("numeroVisite", matricule);
                                                    stock.updateVisite("idEditorkk", stock.getFetch("provider"));
                                                    stock.updateVisite("idVisitekk", matricule);
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(HistoriqueVisite.this, "Une erreur s'est produite", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } else {
                                        TableRow tableRow = new TableRow(HistoriqueVisite.this);
                                        TextView textView0 = new TextView(HistoriqueVisite.this);
                                        textView0.setText(noms);
                                        textView0.setTypeface(typeface);
                                        textView0.setPadding(20, 20,20,20);
                                        textView0.setTextColor(getResources().getColor(R.color.dcolor));
                                        tableRow.addView(textView0);

                                        TextView textView = new TextView(HistoriqueVisite.this);
                                        textView.setText(tranche);
                                        textView.setTypeface(typeface);
                                        textView.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView.setPadding(20, 20,20,20);
                                        tableRow.addView(textView);

                                        TextView textView4 = new TextView(HistoriqueVisite.this);
                                        textView4.setText(type);
                                        textView4.setTypeface(typeface);
                                        textView4.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView4.setPadding(20, 20,20,20);
                                        tableRow.addView(textView4);

                                        TextView textView2 = new TextView(HistoriqueVisite.this);
                                        textView2.setText(numero);
                                        textView2.setTypeface(typeface);
                                        textView2.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView2.setPadding(20, 20,20,20);
                                        tableRow.addView(textView2);

                                        TextView textView3 = new TextView(HistoriqueVisite.this);
                                        textView3.setText(date);
                                        textView3.setTypeface(typeface);
                                        textView3.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView3.setPadding(20, 20,20,20);
                                        tableRow.addView(textView3);

                                        TextView textView5 = new TextView(HistoriqueVisite.this);
                                        textView5.setText(tel);
                                        textView5.setTypeface(typeface);
                                        textView5.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView5.setPadding(20, 20,20,20);
                                        tableRow.addView(textView5);

                                        TextView textView6 = new TextView(HistoriqueVisite.this);
                                        textView6.setText(statut);
                                        textView6.setTypeface(typeface);
                                        textView6.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView6.setPadding(20, 20,20,20);
                                        tableRow.addView(textView6);

                                        tableRow.setBackground(getResources().getDrawable(R.drawable.border2));
                                        tableRow.setPadding(20, 20,20,20);
                                        tableLayout.addView(tableRow);

                                        // Same routing as the even-row listener above; the two
                                        // lists of chemin values must stay identical.
                                        tableRow.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (chemin.equals("ai")) {
                                                    Intent intent = new Intent(HistoriqueVisite.this, AntecedantsInformations.class);
                                                    intent.putExtra("goAi", "aiGo");
                                                    stock.updateVisite("numeroVisite", matricule);
                                                    startActivity(intent);
                                                } else if (chemin.equals("eccp")) {
                                                    Intent intent = new Intent(HistoriqueVisite.this, ExamenCliniqueConstantesPhysique.class);
                                                    intent.putExtra("goEccp", "eccpGo");
                                                    stock.updateVisite("numeroVisite", matricule);
                                                    startActivity(intent);
                                                } else if (chemin.equals("ec")) {
                                                    Intent intent = new Intent(HistoriqueVisite.this, ExamensComplementaires.class);
                                                    intent.putExtra("goEc", "ecGo");
                                                    stock.updateVisite("numeroVisite", matricule);
                                                    startActivity(intent);
                                                } else if (chemin.equals("ctt")) {
                                                    Intent intent = new Intent(HistoriqueVisite.this, ConduiteTenirTraitement.class);
                                                    intent.putExtra("gCtt", "cttGo");
                                                    stock.updateVisite("numeroVisite", matricule);
                                                    startActivity(intent);
                                                } else if (chemin.equals("Détail")) {
                                                    Intent intent = new Intent(HistoriqueVisite.this, DetailVisite.class);
                                                    intent.putExtra("goDetail", "DetailGo");
                                                    stock.updateVisite("numeroVisite", matricule);
                                                    // "Détail" also stores the provider as "idEditorkk"
                                                    // and the visit as "idVisitekk".
                                                    stock.updateVisite("idEditorkk", stock.getFetch("provider"));
                                                    stock.updateVisite("idVisitekk", matricule);
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(HistoriqueVisite.this, "Une erreur s'est produite", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure of the history request falls back to the local database. The
                // selectionTable rows become JSON objects keyed by column name, with every value
                // read as a string, and are then filtered to the current provider.
                Cursor cursor = null;
                try {
                    cursor = baseDonnees.selectionTable();
                    JSONArray resultArray = new JSONArray();
                    // moveToFirst returns false on an empty result, so a null or empty cursor
                    // leaves the array empty and no rows are added.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            JSONObject resultObject = new JSONObject();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                // Columns are copied in cursor order, and put replaces an existing
                                // key, so a later column with the same name as an earlier one
                                // overwrites it in the object.
                                resultObject.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            resultArray.put(resultObject);
                        } while (cursor.moveToNext());
                    }
                    // Each object is turned into a string and parsed back before its fields are
                    // read. Every key read below must exist as a column of the selected result;
                    // otherwise getString throws, and the catch ends the loop with the rows added
                    // so far.
                    String[] jsonStrings = new String[resultArray.length()];
                    for (int i = 0; i < resultArray.length(); i++) {
                        jsonStrings[i] = resultArray.getJSONObject(i).toString();
                    }
                    // k counts only the rows actually shown, unlike the online path's i. Offline
                    // stripes therefore alternate without gaps, even when rows belonging to other
                    // providers are skipped.
                    int k = 0;

                    for (int i = 0; i < jsonStrings.length; i++) {
                        String json = jsonStrings[i];
                        JSONObject jsonObject = new JSONObject(json);
                        String provider_da = jsonObject.getString("provider_da");
                        String noms_da = jsonObject.getString("noms_da");
                        String tage_da = jsonObject.getString("tage_da");
                        String type_ai = jsonObject.getString("type_ai");
                        // A type of "0" is shown as "non défini"; any other value is shown as
                        // stored.
                        if (type_ai.equals("0")) type_ai = "non défini";
                        String ndossier_da = jsonObject.getString("ndossier_da");
                        String da_datetime = jsonObject.getString("da_datetime");
                        String telun_da = jsonObject.getString("telun_da");
                        String statut_ai = jsonObject.getString("statut_ai");
                        String statut_eccp = jsonObject.getString("statut_eccp");
                        String statut_ec = jsonObject.getString("statut_ec");
                        String statut_ctt = jsonObject.getString("statut_ctt");
                        String numero_da = jsonObject.getString("numero_da");

                        String statut = "";
                        // A visit is "En cours" when at least one of its four step statuses is
                        // "0", and "Terminée" otherwise. For example, ai "1", eccp "0", ec "0",
                        // ctt "1" gives "En cours", while all four "1" gives "Terminée". Only the
                        // exact string "0" counts as unfinished, so a value such as "2" counts as
                        // done.
                        if (statut_ai.equals("0") || statut_eccp.equals("0") || statut_ec.equals("0") || statut_ctt.equals("0")) {
                            statut = "En cours";
                        } else {
                            statut = "Terminée";
                        }

                        // Rows of other providers are left out and do not advance k. Stock's
                        // provider is read again for each row.
                        if (provider_da.equals(stock.getFetch("provider"))) {
                            TableRow tableRow;
                            if (k%2 == 0) {
                                tableRow = new TableRow(HistoriqueVisite.this);

                                TextView textView0 = new TextView(HistoriqueVisite.this);
                                textView0.setText(noms_da);
                                textView0.setPadding(20, 20,20,20);
                                textView0.setTextColor(getResources().getColor(R.color.dcolor));
                                textView0.setTypeface(typeface);
                                tableRow.addView(textView0);

                                TextView textView = new TextView(HistoriqueVisite.this);
                                textView.setText(tage_da);
                                textView.setTypeface(typeface);
                                textView.setTextColor(getResources().getColor(R.color.dcolor));
                                textView.setPadding(20, 20,20,20);
                                tableRow.addView(textView);

                                TextView textView4 = new TextView(HistoriqueVisite.this);
                                textView4.setText(type_ai);
                                textView4.setTypeface(typeface);
                                textView4.setPadding(20, 20,20,20);
                                textView4.setTextColor(getResources().getColor(R.color.dcolor));
                                tableRow.addView(textView4);

                                TextView textView2 = new TextView(HistoriqueVisite.this);
                                textView2.setText(ndossier_da);
                                textView2.setTypeface(typeface);
                                textView2.setPadding(20, 20,20,20);
                                textView2.setTextColor(getResources().getColor(R.color.dcolor));
                                tableRow.addView(textView2);

                                TextView textView3 = new TextView(HistoriqueVisite.this);
                                textView3.setText(da_datetime);
                                textView3.setTypeface(typeface);
                                textView3.setPadding(20, 20,20,20);
                                textView3.setTextColor(getResources().getColor(R.color.dcolor));
                                tableRow.addView(textView3);

                                TextView textView5 = new TextView(HistoriqueVisite.this);
                                textView5.setText(telun_da);
                                textView5.setTypeface(typeface);
                                textView5.setPadding(20, 20,20,20);
                                textView5.setTextColor(getResources().getColor(R.color.dcolor));
                                tableRow.addView(textView5);

                                TextView textView6 = new TextView(HistoriqueVisite.this);
                                textView6.setText(statut);
                                textView6.setTypeface(typeface);
                                textView6.setPadding(20, 20,20,20);
                                textView6.setTextColor(getResources().getColor(R.color.dcolor));
                                tableRow.addView(textView6);

                                tableRow.setBackground(getResources().getDrawable(R.drawable.border));
                                tableRow.setPadding(20, 20,20,20);
                                tableLayout.addView(tableRow);

                                tableRow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The click opens the first unfinished step in the order
                                        // ai, eccp, ec, ctt. With the example above (eccp "0" and
                                        // ec "0"), it opens ExamenCliniqueConstantesPhysique2.
                                        // numero_da, not a matricule, is stored as numeroVisite
                                        // before the screen starts.
                                        if (statut_ai.equals("0")) {
                                            Intent intent = new Intent(HistoriqueVisite.this, AntecedantsInformations2.class);
                                            intent.putExtra("goAix", "xaiGo");
                                            stock.updateVisite("numeroVisite", numero_da);
                                            startActivity(intent);
                                        } else if (statut_eccp.equals("0")) {
                                            Intent intent = new Intent(HistoriqueVisite.this, ExamenCliniqueConstantesPhysique2.class);
                                            intent.putExtra("xgoEccp", "eccpGox");
                                            stock.updateVisite("numeroVisite", numero_da);
                                            startActivity(intent);
                                        } else if (statut_ec.equals("0")) {
                                            Intent intent = new Intent(HistoriqueVisite.this, ExamensComplementaires2.class);
                                            intent.putExtra("xgoEc", "xecGo");
                                            stock.updateVisite("numeroVisite", numero_da);
                                            startActivity(intent);
                                        } else if (statut_ctt.equals("0")) {
                                            Intent intent = new Intent(HistoriqueVisite.this, ConduiteTenirTraitement2.class);
                                            intent.putExtra("xgCtt", "cttGox");
                                            stock.updateVisite("numeroVisite", numero_da);
                                            startActivity(intent);
                                        } else {
                                            // Reached only when none of the four statuses is "0",
                                            // that is, for rows labelled "Terminée".
                                            Intent intent = new Intent(HistoriqueVisite.this, DetailVisite2.class);
                                            intent.putExtra("xgoDetail", "DetailGox");
                                            stock.updateVisite("numeroVisite", numero_da);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                tableRow = new TableRow(HistoriqueVisite.this);
                                TextView textView0 = new TextView(HistoriqueVisite.this);
                                textView0.setText(noms_da);
                                textView0.setTypeface(typeface);
                                textView0.setPadding(20, 20,20,20);
                                textView0.setTextColor(getResources().getColor(R.color.dcolor));
                                tableRow.addView(textView0);

                                TextView textView = new TextView(HistoriqueVisite.this);
                                textView.setText(tage_da);
                                textView.setTypeface(typeface);
                                textView.setTextColor(getResources().getColor(R.color.dcolor));
                                textView.setPadding(20, 20,20,20);
                                tableRow.addView(textView);

                                TextView textView4 = new TextView(HistoriqueVisite.this);
                                textView4.setText(type_ai);
                                textView4.setTypeface(typeface);
                                textView4.setTextColor(getResources().getColor(R.color.dcolor));
                                textView4.setPadding(20, 20,20,20);
                                tableRow.addView(textView4);

                                TextView textView2 = new TextView(HistoriqueVisite.this);
                                textView2.setText(ndossier_da);
                                textView2.setTypeface(typeface);
                                textView2.setPadding(20, 20,20,20);
                                textView2.setTextColor(getResources().getColor(R.color.dcolor));
                                tableRow.addView(textView2);

                                TextView textView3 = new TextView(HistoriqueVisite.this);
                                textView3.setText(da_datetime);
                                textView3.setTypeface(typeface);
                                textView3.setPadding(20, 20,20,20);
                                textView3.setTextColor(getResources().getColor(R.color.dcolor));
                                tableRow.addView(textView3);

                                TextView textView5 = new TextView(HistoriqueVisite.this);
                                textView5.setText(telun_da);
                                textView5.setTypeface(typeface);
                                textView5.setPadding(20, 20,20,20);
                                textView5.setTextColor(getResources().getColor(R.color.dcolor));
                                tableRow.addView(textView5);

                                TextView textView6 = new TextView(HistoriqueVisite.this);
                                textView6.setText(statut);
                                textView6.setTypeface(typeface);
                                textView6.setPadding(20, 20,20,20);
                                textView6.setTextColor(getResources().getColor(R.color.dcolor));
                                tableRow.addView(textView6);

                                tableRow.setBackground(getResources().getDrawable(R.drawable.border2));
                                tableRow.setPadding(20, 20,20,20);
                                tableLayout.addView(tableRow);

                                // Same routing as the even-row listener above; the two must stay
                                // in step.
                                tableRow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (statut_ai.equals("0")) {
                                            Intent intent = new Intent(HistoriqueVisite.this, AntecedantsInformations2.class);
                                            intent.putExtra("goAix", "xaiGo");
                                            stock.updateVisite("numeroVisite", numero_da);
                                            startActivity(intent);
                                        } else if (statut_eccp.equals("0")) {
                                            Intent intent = new Intent(HistoriqueVisite.this, ExamenCliniqueConstantesPhysique2.class);
                                            intent.putExtra("xgoEccp", "eccpGox");
                                            stock.updateVisite("numeroVisite", numero_da);
                                            startActivity(intent);
                                        } else if (statut_ec.equals("0")) {
                                            Intent intent = new Intent(HistoriqueVisite.this, ExamensComplementaires2.class);
                                            intent.putExtra("xgoEc", "xecGo");
                                            stock.updateVisite("numeroVisite", numero_da);
                                            startActivity(intent);
                                        } else if (statut_ctt.equals("0")) {
                                            Intent intent = new Intent(HistoriqueVisite.this, ConduiteTenirTraitement2.class);
                                            intent.putExtra("xgCtt", "cttGox");
                                            stock.updateVisite("numeroVisite", numero_da);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(HistoriqueVisite.this, DetailVisite2.class);
                                            intent.putExtra("xgoDetail", "DetailGox");
                                            stock.updateVisite("numeroVisite", numero_da);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                            // k advances only inside the provider check, after the row has been
                            // added, which keeps the next row's parity correct.
                            k += 1;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed whether the loop ends normally or through a
                    // JSONException.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
        // Adding the request starts it. Everything after this line runs without waiting for either
        // listener, so the sync and the status fetch below go out alongside the history request.
        requestQueue.add(jsonArrayRequest);

        Cursor cursor = null;

        try {

            //_________________________________________________________________________________
            // Synchronisation des données
            cursor = baseDonnees.synBaseDonnees();
            // Rows from synBaseDonnees are converted the same way as in the offline fallback: one
            // object per row, keys taken from column names, and every value read as a string.
            JSONArray resultArray = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject resultObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {

                        resultObject.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    resultArray.put(resultObject);
                } while (cursor.moveToNext());
            }
            String[] jsonStrings = new String[resultArray.length()];
            for (int i = 0; i < resultArray.length(); i++) {
                jsonStrings[i] = resultArray.getJSONObject(i).toString();
            }

            for (int i = 0; i < jsonStrings.length; i++) {
                String json = jsonStrings[i];
                JSONObject jsonObject = new JSONObject(json);
                String statut_ai = jsonObject.getString("statut_ai");
                String statut_eccp = jsonObject.getString("statut_eccp");
                String statut_ec = jsonObject.getString("statut_ec");
                String statut_ctt = jsonObject.getString("statut_ctt");

                // Only visits with no step still at "0" are sent. A row with all four statuses "1"
                // is sent, while a single "0" in any step holds the row back. Since this loop runs
                // only in onCreate, a held-back row is looked at again on a later launch.
                if (!statut_ai.equals("0") && !statut_eccp.equals("0") && !statut_ec.equals("0") && !statut_ctt.equals("0")) {
                    // String.valueOf gives the object's JSON text, with every column of the row,
                    // and each qualifying row goes out as its own syncData call. Both callbacks
                    // are empty, so neither success nor failure changes anything here.
                    controls.syncData(String.valueOf(jsonObject), new ReponseServer() {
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
            e.printStackTrace();

        } finally {
            // Closes the sync cursor on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Refreshed on every unblocked launch and stored as statutligne, the value the check at
        // the top of onCreate compares with "bloque". A reply of "bloque" therefore takes effect
        // only on the next launch. Unlike the blocked branch, this path does not update the
        // database copy.
        controls.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String response) {
                stock.updateSpace("statutligne", response);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
}
