/*
 * Screen that first checks the account status, then repeatedly pushes locally stored records to
 * the server while showing a waiting panel. A Runnable bound to the main looper reads rows from
 * BaseDonnees.synBaseDonnees and turns each row into a JSON object keyed by column name. Rows
 * whose four statut_ columns are all non-"0" are sent through ControlsApp.syncData. The Runnable
 * reposts itself every 6000 ms until onDestroy clears the handler. The charge and check panels
 * swap after the delay stored under "temps", and a stored "bloque" status redirects to
 * BloqueProvider before any of this starts.
 */
package com.wellarex.wellarex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends AppCompatActivity {

    // Porte la synchronisation toutes les 6 secondes, arrêtée avec l'écran (onDestroy)
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        final BaseDonnees baseDonnees = new BaseDonnees(this);
        final ControlsApp controlsApp = new ControlsApp(this);
        final Stock stock = new Stock(this);

        // The decision uses the status saved earlier, and the redirect does not wait for this
        // request's callback.
        if (stock.getFetch("statutligne").equals("bloque")) {
            controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String result) {
                    stock.updateSpace("statutligne",result);
                    String provider = stock.getFetch("provider");
                    String passw = stock.getFetch("password");
                    baseDonnees.updateProvider(provider, passw,result);
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
            Intent intent = new Intent(MainActivity2.this, BloqueProvider.class);
            startActivity(intent);
            finish();
            // Returning here means the sync loop is never posted, so a blocked provider triggers
            // no uploads.
            return;
        }


        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.bgColor));


        LinearLayout check = findViewById(R.id.check);
        // The check panel stays hidden and the charge panel stays visible until the timer below
        // swaps them.
        check.setVisibility(View.GONE);
        LinearLayout charge = findViewById(R.id.charge);


        // Exécution de la synchronisation toutes les 6 secondes
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Appel de la méthode de synchronisation
                Cursor cursor = null;
                try {
                    // Runs on the main thread at every tick, because the handler is bound to the
                    // main looper.
                    cursor = baseDonnees.synBaseDonnees();

                    JSONArray jsonArray = new JSONArray(); // Tableau JSON pour stocker les données

                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            JSONObject jsonObject = new JSONObject(); // Objet JSON pour une ligne de résultats
                            // Every column is copied as a string under its own column name. For
                            // example, a row with statut_ai 1 becomes {"statut_ai":"1",...}.
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                String columnName = cursor.getColumnName(i);
                                String columnValue = cursor.getString(i);
                                jsonObject.put(columnName, columnValue);
                            }
                            jsonArray.put(jsonObject); // Ajoute l'objet JSON au tableau JSON
                        } while (cursor.moveToNext());
                    }


                    // The objects are turned into strings here and parsed back below, which gives
                    // the same content as the array.
                    String[] resultats = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        resultats[i] = jsonObject.toString();
                    }

                    for (String item : resultats) {
                        // Convertit chaque entrée en objet JSON
                        JSONObject jsonObject = new JSONObject(item);
                        // A missing column makes getString throw, and the catch then skips the
                        // rest of this tick's rows. The cursor is still closed, and the repost
                        // after the try block still schedules the next tick.
                        String statutAi = jsonObject.getString("statut_ai");
                        String statutEccp = jsonObject.getString("statut_eccp");
                        String statutEc = jsonObject.getString("statut_ec");
                        String statutCtt = jsonObject.getString("statut_ctt");


                        // Seuls les enregistrements complets sont synchronisés
                        if (!statutAi.equals("0") && !statutEccp.equals("0") && !statutEc.equals("0")
                                && !statutCtt.equals("0")) {
                            // Nothing is recorded on success or failure, so a matching row is sent
                            // again at every tick for as long as synBaseDonnees keeps returning
                            // it.
                            controlsApp.syncData(String.valueOf(jsonObject), new ReponseServer() {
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
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Exécution de la synchronisation toutes les 6 secondes
                handler.postDelayed(this, 6000);
            }
        });


        // Création d'une instance de Handler
        final Handler handler2 = new Handler();

        // The delay is the "temps" value parsed as milliseconds. A non-numeric value makes
        // Integer.parseInt throw inside onCreate.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {

                check.setVisibility(View.VISIBLE);
                charge.setVisibility(View.GONE);
            }
        }, Integer.parseInt(stock.fetchTime("temps")));

        TextView retour = findViewById(R.id.retour);
        retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity2.this, AccountPage.class);
                startActivity(intent);
                finish();
            }
        });

        // Refreshes the stored status for the next screens, and errors leave it unchanged.
        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String s) {
                stock.updateSpace("statutligne", s);
            }

            @Override
            public void onError(VolleyError e) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback on this handler, which ends the
        // self-reposting sync loop.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
