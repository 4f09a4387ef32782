/*
 * Shows the confirmation screen after a consultation, and tapping the consultationOK area leads
 * back to AccountPage. Before any layout work it checks the line status held in Stock. A stored
 * "bloque" sends the user to BloqueProvider, while a status request refreshes that stored status
 * and the provider row in BaseDonnees. On the normal path the status bar is made transparent, and
 * one more status request refreshes the stored "statutligne" for later screens.
 */
package com.wellarex.wellarex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;

public class ConsultSuccess extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_success);
        final ControlsApp controlsApp = new ControlsApp(this);
        final Stock stock = new Stock(this);

        final BaseDonnees baseDonnees = new BaseDonnees(this);
        controlsApp.getVersion();

        // The decision uses the value saved by an earlier request. The redirect below is issued
        // right after this request is sent and does not wait for its callback.
        if (stock.getFetch("statutligne").equals("bloque")) {
            controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String result) {
                    stock.updateSpace("statutligne", result);
                    String provider = stock.getFetch("provider");
                    String passw = stock.getFetch("password");
                    // Keeps the local provider record in step with the server answer, using the
                    // provider and password values read back from Stock.
                    baseDonnees.updateProvider(provider, passw, result);
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
            Intent intent = new Intent(this, BloqueProvider.class);
            startActivity(intent);
            finish();
            // Returning ends onCreate here, so none of the views of the finishing screen get wired
            // up.
            return;
        }

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        // Resets the system UI flags so the status and navigation bars stay shown.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        RelativeLayout retour = findViewById(R.id.consultationOK);
        // Définition d'un listener pour le clic sur l'élément
        retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Création d'une intention pour aller vers AccountPage
                Intent intent = new Intent(ConsultSuccess.this, AccountPage.class);
                startActivity(intent); // Lancement de l'activité suivante
                finish(); // Fermeture de l'activité courante
            }
        });


        // Errors are ignored, so an unreachable server leaves the previously stored status
        // unchanged.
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
}
