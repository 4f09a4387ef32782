/*
 * Lists the past visits of a returning patient and lets the user open one visit or start a new
 * one. After the same blocked-status check as the other screens, it reads the patient's name and
 * file number from visite_space. It then requests the visit history from the server and adds one
 * table row per usable entry when the reply arrives. While that request runs, it also sends
 * qualifying rows of the local database to the server and refreshes the stored line status. A
 * loading overlay is hidden after five seconds, whatever the state of the request.
 */
package com.wellarex.wellarex.fiches;

import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoriquePatient extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historique_patient);


        // Paints the status bar with the blue app colour and clears any hiding flags with
        // SYSTEM_UI_FLAG_VISIBLE.
        Window window = this.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.blue));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);


        BaseDonnees baseDonnees = new BaseDonnees(this);

        ControlsApp controlsApp = new ControlsApp(this);
        controlsApp.getVersion();



        Stock stock = new Stock(this);

        // A stored status of bloque closes this screen for BloqueProvider. The server status is
        // still requested, and if it arrives it is saved along with a refresh of the local
        // provider record, even though this activity has already finished.
        if(stock.getFetch("statutligne").equals("bloque")){
            controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String response) {
                    stock.updateSpace("statutligne",response);
                    String param = stock.getFetch("provider");
                    String param2 = stock.getFetch("password");
                    baseDonnees.updateProvider(param,param2,response);
                }

                @Override
                public void onError(VolleyError error) {
                }
            });

            startActivity(new Intent(this,BloqueProvider.class));
            finish();
            return;
        }



        TextView nomsDuPatient = findViewById(R.id.nomsDuPatient);
        TextView numeroDossierPatient = findViewById(R.id.numeroDossierPatient);


        // Both values come from visite_space as the previous screen left it; a missing key shows
        // as empty text.
        final String nomsPatient = stock.fetchVisite("anciennomsPatientxd");

        final String ancienPatientId = stock.fetchVisite("ancienPatientId");

        nomsDuPatient.setText(nomsPatient);
        numeroDossierPatient.setText(ancienPatientId);

        // One bold font is loaded once and shared by every cell of every row.
        Typeface bold =  ResourcesCompat.getFont(this, R.font.bold);
        TableLayout tableLayout = findViewById(R.id.tableLayout);

        // The file number is appended to the ip string resource exactly as stored, so that
        // resource must end with a slash for the path to join correctly.
        String urlApi = getString(R.string.ip)+"api/FetchPatientHistory?nDossier="+stock.fetchVisite("ancienPatientId");

        // The queue comes from a static helper of ControlsApp rather than from the instance built
        // above.
        RequestQueue queue = ControlsApp.requestQueue(HistoriquePatient.this);

        // A GET with no body. Volley parses the reply as a JSON array and calls one of the two
        // listeners once the reply is in.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, urlApi, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try{
                    for(int i = 0; i < response.length(); i++){
                        JSONObject jo = response.getJSONObject(i);

                        // getString throws JSONException when a name is missing, which ends the
                        // loop. Rows already added stay in the table, and the catch below shows an
                        // alert.
                        String dateVisite = jo.getString("dateVisite");
                        String etablissement = jo.getString("etablissementSanitaire");
                        String prestataire = jo.getString("prestataire");
                        String contactPrestataire = jo.getString("contactPrestataire");
                        String consult = jo.getString("consult");

                        // Entries with an empty date or an empty establishment are skipped and get
                        // no row.
                        if(!dateVisite.equals("")){
                            if(!etablissement.equals("")){
                                // The background alternates on the index in the reply, not on the
                                // count of rows shown. With entries 0, 1 and 2 where entry 1 is
                                // skipped, the rows for 0 and 2 both get border. The two branches
                                // differ only in that drawable.
                                if(i % 2 == 0){

                                    TableRow row = new TableRow(HistoriquePatient.this);

                                    final TextView dateVisiteVal = new TextView(HistoriquePatient.this);
                                    dateVisiteVal.setText(dateVisite);
                                    dateVisiteVal.setPadding(20,20,20,20);
                                    dateVisiteVal.setTextColor(getResources().getColor(R.color.dcolor));
                                    dateVisiteVal.setTypeface(bold);
                                    row.addView(dateVisiteVal);

                                    final TextView etablissementSanatairVal = new TextView(HistoriquePatient.this);
                                    etablissementSanatairVal.setText(etablissement);
                                    etablissementSanatairVal.setTypeface(bold);
                                    etablissementSanatairVal.setTextColor(getResources().getColor(R.color.dcolor));
                                    etablissementSanatairVal.setPadding(20,20,20,20);
                                    row.addView(etablissementSanatairVal);

                                    final TextView prestataireVal = new TextView(HistoriquePatient.this);
                                    prestataireVal.setText(prestataire);
                                    prestataireVal.setPadding(20,20,20,20);
                                    prestataireVal.setTextColor(getResources().getColor(R.color.dcolor));
                                    prestataireVal.setTypeface(bold);
                                    row.addView(prestataireVal);

                                    final TextView contactPrestaireVal = new TextView(HistoriquePatient.this);
                                    contactPrestaireVal.setText(contactPrestataire);
                                    contactPrestaireVal.setTypeface(bold);
                                    contactPrestaireVal.setTextColor(getResources().getColor(R.color.dcolor));
                                    contactPrestaireVal.setPadding(20,20,20,20);
                                    row.addView(contactPrestaireVal);

                                    // The Detail cell is plain text with no listener of its own,
                                    // so a tap on it reaches the row listener.
                                    TextView btnDetail = new TextView(HistoriquePatient.this);
                                    btnDetail.setText("Detail");
                                    btnDetail.setTypeface(bold);
                                    btnDetail.setPadding(20,20,20,20);
                                    btnDetail.setTextColor(getResources().getColor(R.color.dcolor));
                                    row.addView(btnDetail);


                                    row.setBackground(getResources().getDrawable(R.drawable.border));
                                    row.setPadding(20,20,20,20);


                                    tableLayout.addView(row);

                                    // consult is captured per entry, so each row opens its own
                                    // visit. It is stored under three keys, with the current
                                    // provider as idEditorkk, before DetailVisite starts; this
                                    // screen stays open underneath.
                                    row.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            stock.updateVisite("consultationIdDetail", consult);
                                            stock.updateVisite("numeroVisite", consult);
                                            stock.updateVisite("idEditorkk", stock.getFetch("provider"));
                                            stock.updateVisite("idVisitekk", consult);

                                            Intent intent = new Intent(HistoriquePatient.this, DetailVisite.class);
                                            intent.putExtra("DetailVisiteGo", "goDetailVisite");
                                            startActivity(intent);
                                        }
                                        });



                                }else {

                                    // The odd-index branch uses the same cells, padding and click
                                    // handling as the even branch, with only the border2
                                    // background differing.
                                    TableRow row = new TableRow(HistoriquePatient.this);

                                    final TextView dateVisiteVal = new TextView(HistoriquePatient.this);
                                    dateVisiteVal.setText(dateVisite);
                                    dateVisiteVal.setPadding(20,20,20,20);
                                    dateVisiteVal.setTextColor(getResources().getColor(R.color.dcolor));
                                    dateVisiteVal.setTypeface(bold);
                                    row.addView(dateVisiteVal);

                                    final TextView etablissementSanatairVal = new TextView(HistoriquePatient.this);
                                    etablissementSanatairVal.setText(etablissement);
                                    etablissementSanatairVal.setTypeface(bold);
                                    etablissementSanatairVal.setTextColor(getResources().getColor(R.color.dcolor));
                                    etablissementSanatairVal.setPadding(20,20,20,20);
                                    row.addView(etablissementSanatairVal);

                                    final TextView prestataireVal = new TextView(HistoriquePatient.this);
                                    prestataireVal.setText(prestataire);
                                    prestataireVal.setPadding(20,20,20,20);
                                    prestataireVal.setTextColor(getResources().getColor(R.color.dcolor));
                                    prestataireVal.setTypeface(bold);
                                    row.addView(prestataireVal);

                                    final TextView contactPrestaireVal = new TextView(HistoriquePatient.this);
                                    contactPrestaireVal.setText(contactPrestataire);
                                    contactPrestaireVal.setTypeface(bold);
                                    contactPrestaireVal.setTextColor(getResources().getColor(R.color.dcolor));
                                    contactPrestaireVal.setPadding(20,20,20,20);
                                    row.addView(contactPrestaireVal);

                                    TextView btnDetail = new TextView(HistoriquePatient.this);
                                    btnDetail.setText("Detail");
                                    btnDetail.setTypeface(bold);
                                    btnDetail.setPadding(20,20,20,20);
                                    btnDetail.setTextColor(getResources().getColor(R.color.dcolor));
                                    row.addView(btnDetail);
                                    row.setBackground(getResources().getDrawable(R.drawable.border2));
                                    row.setPadding(20,20,20,20);

                                    tableLayout.addView(row);

                                    row.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            stock.updateVisite("consultationIdDetail", consult);
                                            stock.updateVisite("numeroVisite", consult);
                                            stock.updateVisite("idEditorkk", stock.getFetch("provider"));
                                            stock.updateVisite("idVisitekk", consult);

                                            Intent intent = new Intent(HistoriquePatient.this, DetailVisite.class);
                                            intent.putExtra("DetailVisiteGo", "goDetailVisite");
                                            startActivity(intent);
                                        }
                                    });
                                }

                            }
                        }
                    }
                }catch (JSONException e){
                    // A single generic alert covers any parsing failure, and entries after the
                    // failing one are not shown.
                    alerte("Une erreur s'est produite !");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, including an HTTP error status or a reply that is not a
                // JSON array, produces this connection message.
                alerte("Veuillez verifier votre connexion internet .");
            }
        });

        // Adding the request starts it; the code below runs without waiting for the reply.
        queue.add(request);


        // Starts DonneesAdministrative for a new visit of this same patient without finishing, so
        // Back returns to this list. The three patient values are first read and written back
        // under the same keys, so visite_space keeps them unchanged for the next screen.
        RelativeLayout nouvelleVisite = findViewById(R.id.nouvelleVisite);
        nouvelleVisite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ancienPatientIdnv = stock.fetchVisite("ancienPatientId");

                stock.updateVisite("ancienPatientId",ancienPatientIdnv);

                String anciennomsPatientxdnv = stock.fetchVisite("anciennomsPatientxd");

                stock.updateVisite("anciennomsPatientxd",anciennomsPatientxdnv);

                String sexxxEPatientnv = stock.fetchVisite("sexxxEPatient");

                stock.updateVisite("sexxxEPatient",sexxxEPatientnv);

                Intent intent = new Intent(HistoriquePatient.this, DonneesAdministrative.class);
                intent.putExtra("DaAncienPatientzz","GoDAZPz");
                startActivity(intent);



            }
        });


        //////////////masquer le chargement xx

        RelativeLayout chargexx = findViewById(R.id.chargexx);

        // Hides the loading overlay after 5000 ms, with no link to when the history reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chargexx.setVisibility(View.GONE);
            }
        }, 5000);


        // Declared outside the try so the finally block can close it, whether the loop completes
        // or a JSONException stops it.
        Cursor cursor = null;


        try {

            //to fetch local SQLiteBD

            cursor = baseDonnees.synBaseDonnees();

            // Each cursor row becomes a JSONObject mapping column names to string values. A column
            // read as null is left out, because put with a null value removes the name.
            JSONArray resultSet = new JSONArray();
            // A null or empty cursor leaves resultSet empty, so nothing is sent.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject obj = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        obj.put(cursor.getColumnName(i), cursor.getString(i) );
                    }
                    resultSet.put(obj);
                } while (cursor.moveToNext());
            }

            // Each row is written to text here and parsed again below, so jsonObject has the same
            // names and values as that row's obj.
            String[] rowDBData = new String[resultSet.length()];

            for (int i = 0; i < resultSet.length(); i++) {
                JSONObject obj = resultSet.getJSONObject(i);
                rowDBData[i] = obj.toString();
            }


            int limitLines = rowDBData.length;
            for (int i = 0; i < limitLines; i++) {

                JSONObject jsonObject = new JSONObject(rowDBData[i]);

                // A row missing one of the four status columns, or with one left out as null,
                // makes getString throw; the catch then skips every remaining row.
                String AIs = jsonObject.getString("statut_ai");
                String ECCPs = jsonObject.getString("statut_eccp");
                String ECs = jsonObject.getString("statut_ec");
                String CTTs = jsonObject.getString("statut_ctt");


                // only rows whose four statuses are all set get synchronised
                if(!AIs.equals("0") && !ECCPs.equals("0") && !ECs.equals("0") && !CTTs.equals("0")){

                    // The whole row, every column included, is sent as one compact JSON string.
                    String jsonRowDBData = String.valueOf(jsonObject);

                    // Both callbacks are empty, so the outcome is not recorded. This code does not
                    // change the local row, so unless something else does, the same row qualifies
                    // again the next time this screen opens.
                    controlsApp.syncData(jsonRowDBData, new ReponseServer() {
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
            // The error is only logged; no alert is shown for a local sync failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        // Saves the latest server status without acting on it. A bloque value closes the next
        // screen that runs the check at the top of onCreate.
        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String response) {
                stock.updateSpace("statutligne",response);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });

    }//close onCreate Methode


    //alerte function

    private void alerte(String mess){

        // A plain alert with one OK button that only dismisses it, leaving the screen as it is.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Alerte");
        alert.setMessage(mess);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
