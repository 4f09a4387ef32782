/*
 * Lists patients matching a stored search term so the user can pick one and open their history. It
 * also sends qualifying local records to the server and refreshes the provider's line status.
 * onCreate first checks the stored line status and, when it is blocked, redirects and stops.
 * Otherwise a GET search returns a JSON array that becomes tappable table rows; a tap saves the
 * patient's number, name and sex in visit storage, then opens the history screen. The search is
 * asynchronous, so the local sync and status refresh below it start before any result arrives.
 */
package com.wellarex.wellarex.fiches;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.wellarex.wellarex.BloqueProvider;
import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecherchePatient extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recherche_patient);

        // Get the current window
        Window window = getWindow();

        // Set the status bar color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.blue));

        // Clear the system UI visibility flags
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // These three helpers are created once and captured by every callback below, so all
        // callbacks share the same instances.
        BaseDonnees baseDonnees = new BaseDonnees(this);
        ControlsApp controlsApp = new ControlsApp(this);
        Stock stock = new Stock(this);

        // When the stored line status is "bloque", a status refresh is requested and the blocked
        // screen is opened. onCreate then stops, so the search request and local sync below do
        // not run.
        if (stock.getFetch("statutligne").equals("bloque")) {
            // The callback can fire after finish(), since the request is asynchronous. On success
            // it saves the returned status in Stock and, with the stored provider and password, in
            // the local database. On error nothing is written, so the stored status is left as it
            // was.
            controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String message) {
                    stock.updateSpace("statutligne", message);
                    baseDonnees.updateProvider(stock.getFetch("provider"), stock.getFetch("password"), message);

                }

                @Override
                public void onError(VolleyError error) {

                }
            });
            Intent intent = new Intent(RecherchePatient.this, BloqueProvider.class);
            startActivity(intent);
            // finish() takes this screen off the back stack, so Back from the blocked screen does
            // not return here.
            finish();
            return;
        }


        TableLayout tableLayout = findViewById(R.id.tableLayout);
        // The font is loaded once and shared by every cell built in the response listener.
        Typeface typeface = ResourcesCompat.getFont(this, R.font.bold);

        // The search term is percent-encoded into the query. For example, a term of "yao 12"
        // gives "<ip>api/SearchPatient?itemSearch=yao%2012".
        String url = getString(R.string.ip)+"api/SearchPatient?itemSearch=" + Uri.encode(stock.fetchVisite("ItemItemItemSearch"));

        RequestQueue queue = ControlsApp.requestQueue(RecherchePatient.this);
        JsonArrayRequest request = null;
        request = new JsonArrayRequest(Request.Method.GET, url,null,

                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JSONObject jsonObject;

                        try {
                            // Rows are appended in response order. Each item must carry noms,
                            // numeros and sexe, otherwise getString throws and the catch shows the
                            // alert; rows already added stay on screen.
                            for(int i = 0; i < response.length(); i++) {
                                jsonObject = response.getJSONObject(i);
                                String noms = jsonObject.getString("noms");
                                String numeros = jsonObject.getString("numeros");
                                String sexeP = jsonObject.getString("sexe");

                                // Items with an empty name or an empty number are skipped and get
                                // no row.
                                if (noms.equals("")) {
                                } else if (numeros.equals("")) {

                                } else {
                                    // Shading alternates on the response index i, not on the
                                    // number of rows shown. For example, if item 1 is skipped,
                                    // items 0 and 2 both get the border background.
                                    if(i % 2 == 0){
                                        TableRow tableRow = new TableRow(RecherchePatient.this);

                                        TextView textView1 = new TextView(RecherchePatient.this);
                                        textView1.setText(noms);
                                        textView1.setPadding(20,20,20,20);
                                        textView1.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView1.setTypeface(typeface);
                                        tableRow.addView(textView1);

                                        TextView textView2 = new TextView(RecherchePatient.this);
                                        textView2.setText(numeros);
                                        textView2.setTypeface(typeface);
                                        textView2.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView2.setPadding(20,20,20,20);
                                        tableRow.addView(textView2);

                                        TextView textView3 = new TextView(RecherchePatient.this);
                                        textView3.setText("Continuer");
                                        textView3.setTypeface(typeface);
                                        textView3.setPadding(20,20,20,20);
                                        textView3.setTextColor(getResources().getColor(R.color.dcolor));
                                        tableRow.addView(textView3);
                                        // Even indices use border and odd indices use border2;
                                        // apart from this the two branches build identical rows.
                                        tableRow.setBackground(getResources().getDrawable(R.drawable.border));
                                        tableRow.setPadding(20,20,20,20);
                                        tableLayout.addView(tableRow);
                                        // noms, numeros and sexeP are locals of the current
                                        // iteration, so each row's listener keeps its own item's
                                        // values.
                                        tableRow.setOnClickListener(new View.OnClickListener() {
                                            @Override public void onClick(View v) {
                                                // The values are written to visit storage before the
                                                // next screen starts, so HistoriquePatient can read
                                                // them there. This activity is not finished, so Back
                                                // returns to the list.
                                                stock.updateVisite("ancienPatientId", numeros);
                                                stock.updateVisite("anciennomsPatientxd", noms);
                                                stock.updateVisite("sexxxEPatient", sexeP);
                                                Intent intent = new Intent(RecherchePatient.this, HistoriquePatient.class);
                                                intent.putExtra("ancienPatientGo", "ghhhh");
                                                startActivity(intent);
                                            }
                                        });

                                    }
                                    else{
                                        TableRow tableRow = new TableRow(RecherchePatient.this);

                                        TextView textView1 = new TextView(RecherchePatient.this);
                                        textView1.setText(noms);
                                        textView1.setPadding(20,20,20,20);
                                        textView1.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView1.setTypeface(typeface);
                                        tableRow.addView(textView1);

                                        TextView textView2 = new TextView(RecherchePatient.this);
                                        textView2.setText(numeros);
                                        textView2.setTypeface(typeface);
                                        textView2.setTextColor(getResources().getColor(R.color.dcolor));
                                        textView2.setPadding(20,20,20,20);
                                        tableRow.addView(textView2);

                                        TextView textView3 = new TextView(RecherchePatient.this);
                                        textView3.setText("Continuer");
                                        textView3.setTypeface(typeface);
                                        textView3.setPadding(20,20,20,20);
                                        textView3.setTextColor(getResources().getColor(R.color.dcolor));
                                        tableRow.addView(textView3);
                                        tableRow.setBackground(getResources().getDrawable(R.drawable.border2));
                                        tableRow.setPadding(20,20,20,20);
                                        tableLayout.addView(tableRow);

                                        tableRow.setOnClickListener(new View.OnClickListener() {
                                            @Override public void onClick(View v) {
                                                stock.updateVisite("ancienPatientId", numeros);
                                                stock.updateVisite("anciennomsPatientxd", noms);
                                                stock.updateVisite("sexxxEPatient", sexeP);
                                                Intent intent = new Intent(RecherchePatient.this, HistoriquePatient.class);
                                                intent.putExtra("ancienPatientGo", "ghhhh");
                                                startActivity(intent);
                                            }
                                        });

                                    }
                                }

                            }
                        } catch (JSONException e) {
                            // Reached when an item lacks an expected key or is not an object; rows
                            // built before the failing item remain.
                            alerte("Veuillez verifier votre connexion internet ou relancez l'application pour passer en mode hors ligne.");
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() { @Override
            public void onErrorResponse(VolleyError error) {
            // Network and HTTP failures only show the error text in a short toast, and no rows are
            // added.
            Toast.makeText(RecherchePatient.this,error+"",Toast.LENGTH_SHORT).show();
        }
        });

        queue.add(request);



        // Each local row becomes a JSON object keyed by column name, with every value read as a
        // string.
        Cursor cursor = null;
        try {
            cursor = baseDonnees.synBaseDonnees();
            JSONArray jsonArray = new JSONArray();
            // moveToFirst returns false for an empty result, so an empty table sends nothing.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // A NULL column reads as null, and JSONObject.put with a null value leaves
                        // the key out, so a later getString on that key throws.
                        jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }

            // Each object is serialised to a string and parsed back before use, so the loop below
            // works on fresh objects with the same content.
            String[] returnValues = new String[jsonArray.length()];
            for (int y=0; y<jsonArray.length(); y++) {
                JSONObject jsonObject = jsonArray.getJSONObject(y);

                returnValues[y] = jsonObject.toString();

            }
            for (String returnValue : returnValues) {
                JSONObject jsonObject = new JSONObject(returnValue);

                // A row missing any of these four keys raises JSONException, which ends the loop
                // and leaves later rows unsent.
                String statut_ai = jsonObject.getString("statut_ai");
                String statut_eccp = jsonObject.getString("statut_eccp");
                String statut_ec = jsonObject.getString("statut_ec");
                String statut_ctt = jsonObject.getString("statut_ctt");

                // A row is sent only when none of the four statuses is "0". For example, ai=1,
                // eccp=1, ec=0, ctt=1 stops at the third test and is not sent.
                if (statut_ai.equals("0")) {
                } else if (statut_eccp.equals("0")) {
                } else if (statut_ec.equals("0")) {
                } else if (statut_ctt.equals("0")) {
                } else {
                    // The whole row goes out as JSON text. Success and failure are both ignored,
                    // so nothing local changes after the upload.
                    controlsApp.syncData(String.valueOf(jsonObject), new ReponseServer() {
                        @Override
                        public void onSuccess(String message) {

                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
                }
            }

        } catch (JSONException e) {
            // Parse errors are only printed; the status refresh below still runs.
            e.printStackTrace();
        } finally {
            // Close resources
            if (cursor != null) {
                // The cursor is closed whether the loop finished or stopped on an exception.
                cursor.close();
            }
        }

        // Unlike the blocked branch, this refresh updates only the stored status, not the
        // database. A "bloque" saved here takes effect the next time onCreate runs.
        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String message) {
                stock.updateSpace("statutligne", message);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

    }

    /**
     * Shows a dialog titled Alerte whose OK button only closes it. It is used when the search
     * response cannot be read.
     */
    private void alerte(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alerte")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
