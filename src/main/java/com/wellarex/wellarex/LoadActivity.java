/*
 * Splash screen that waits three seconds and then routes the user based on what is saved in the
 * "provider_space" preferences. An update marker leads to MiseAJour, and a saved provider leads to
 * BloqueProvider or AccountPage depending on the stored line status. Anything else leads to
 * LoginPage. On the provider path a status request is sent, and its answer is written back through
 * Stock before ControlsApp.getVersion runs again. Each branch finishes this activity, so Back does
 * not return to the splash.
 */
package com.wellarex.wellarex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;

public class LoadActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        final Stock stock = new Stock(this);
        final ControlsApp controlsApp = new ControlsApp(this);

        // This is the same preference file that LoginPage fills on sign-in, and a "provider" entry
        // in it marks a signed-in user.
        final SharedPreferences session =  getSharedPreferences("provider_space",MODE_PRIVATE);
        session.getString("provider","");
        session.getString("miseajour","");


        // A Handler built without a Looper binds to the current thread's looper, here the main
        // thread, so the routing below runs on the UI thread after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // This is checked before the provider key, so a pending update takes priority even
                // for a signed-in user. The key lookup is case-sensitive.
                if(session.contains("miseaJour")){
                    Intent intent = new Intent(LoadActivity.this,MiseAJour.class);
                    startActivity(intent);
                    finish();

                }
                else if(session.contains("provider")){
                    // This request is sent whatever the branch below decides. Its errors are
                    // ignored, and that leaves the stored status unchanged.
                    controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                        @Override
                        public void onSuccess(String result) {

                            stock.updateSpace("statutligne",result);
                            controlsApp.getVersion();
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
                    // Reads the status as it stood before the request above answers, so this
                    // branch follows the value saved by an earlier request.
                    if (stock.getFetch("statutligne").equals("bloque")) {
                        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                            @Override
                            public void onSuccess(String result) {

                                stock.updateSpace("statutligne",result);
                                controlsApp.getVersion();
                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        });
                        Intent intent = new Intent(LoadActivity.this,BloqueProvider.class);
                        startActivity(intent);
                        finish();
                    } else {
                        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                            @Override
                            public void onSuccess(String result) {

                                stock.updateSpace("statutligne",result);
                                controlsApp.getVersion();
                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        });
                        Intent intent = new Intent(LoadActivity.this,AccountPage.class);
                        startActivity(intent);
                        finish();
                    }

                }
                else {
                    // With no saved provider, the user has to sign in.
                    Intent intent = new Intent(LoadActivity.this,LoginPage.class);
                    startActivity(intent);
                    finish();
                }


            }
        }, 3000);

    }



}
