/*
 * Reads the rows that need syncing from the local database every 6 seconds, turns each row into a
 * JSON object keyed by column name, and sends each object to the server in its own request. The
 * cycle starts as soon as the screen is created and runs until onDestroy clears the handler. A
 * separate one-shot timer swaps the loading view for the check view after 60 seconds, based on
 * time alone and not on any server reply. Creation also fetches the provider status once and
 * stores it, and the back button returns to MiseAJour.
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

import androidx.activity.EdgeToEdge;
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

public class Syncro extends AppCompatActivity {

    // Carries the 6-second sync task, which stops with the screen (onDestroy).
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_syncro);

        // These helpers are created once and captured by the callbacks below, so every sync cycle
        // reuses the same instances.
        BaseDonnees baseDonnees          = new BaseDonnees(Syncro.this) ;
        ControlsApp Controls                 = new ControlsApp(Syncro.this);
        Stock stock                      = new Stock(Syncro.this);

        Window window  = getWindow();
        int bgColor    = ContextCompat.getColor(this, R.color.bgColor);
        window.setStatusBarColor(bgColor);

        LinearLayout check    = findViewById(R.id.check);
        // The check view stays hidden and charge stays visible until the 60-second timer swaps
        // them.
        check.setVisibility(View.GONE);
        LinearLayout charge   = findViewById(R.id.charge);

        // Envoi periodique des lignes de la base de donnees a synchroniser
        Runnable runnable = new Runnable()
        {
            @Override
            public void run() {
                try {
                    // Each cycle queries again; a null or empty cursor leaves the array empty, so
                    // nothing is sent that cycle but the next one is still scheduled.
                    Cursor cursor = baseDonnees.synBaseDonnees();
                    JSONArray jsonArray = new JSONArray();

                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            JSONObject jsonObject = new JSONObject();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                // Every value is read as text, so a row with id 3 becomes
                                // {"id":"3"}; a NULL column gives a null value, which
                                // JSONObject.put treats as removing the key, so that column is
                                // left out.
                                jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            jsonArray.put(jsonObject);
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) cursor.close();

                    // Each row is serialized here and parsed again below, so the object sent holds
                    // the same keys and values as the row.
                    String[] chaines = new String[jsonArray.length()];

                    for (int i=0; i<jsonArray.length();i++){
                        chaines[i] = jsonArray.getJSONObject(i).toString();
                    }

                    for (String Chaine : chaines)
                    {
                        JSONObject jsonObject = new JSONObject(Chaine);

                        // Envoi des lignes vers le server
                        Controls.syncData(String.valueOf(jsonObject), new ReponseServer() {
                            @Override
                            public void onSuccess(String response) {
                            }

                            @Override
                            public void onError(VolleyError error) {
                            }
                        });

                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so a JSON error still keeps the 6-second cycle going.
                // The task only stops when the screen is destroyed.
                handler.postDelayed(this, 6000);
            }
        };
        // The first run is immediate; each run then schedules the next one 6 seconds later.
        handler.post(runnable);

        // Affichage de la fin de la synchro apres 60 secondes
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                check.setVisibility(View.VISIBLE);
                charge.setVisibility(View.GONE);
            }
        }, 60000);


        TextView retour  = findViewById(R.id.retour);


        retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (Syncro.this , MiseAJour.class);
                startActivity(intent);
                // finish removes this screen, which leads to onDestroy and stops the sync cycle.
                finish();
            }
        });


        // Runs once per creation alongside the sync cycle; the raw response is stored under
        // "statutligne", and nothing is written on error.
        Controls.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String response) {
               stock.updateSpace("statutligne" , response);
            }
            @Override
            public void onError(VolleyError error) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback on this handler, so the next scheduled sync
        // run never happens.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
