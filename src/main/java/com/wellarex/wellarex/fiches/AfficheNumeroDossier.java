/*
 * Shows the file number of the patient in the current visit and moves on to
 * AntecedantsInformations when the continue area is tapped. Before anything is shown, a stored
 * line status of bloque sends the user to BloqueProvider and closes this screen. Otherwise the
 * status is refreshed from the server in the background and only saved, so a new bloque value is
 * acted on by the next screen that runs the same check.
 */
package com.wellarex.wellarex.fiches;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.wellarex.wellarex.BloqueProvider;
import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;

public class AfficheNumeroDossier extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affiche_numero_dossier);

        ControlsApp controlsApp = new ControlsApp(this);

        BaseDonnees baseDonnees = new BaseDonnees(this);

        Stock stock = new Stock(this);


        // The status request is started first, but startActivity and finish run right away.
        // onSuccess may therefore arrive after this screen has closed, and it still saves the
        // status and updates the local provider record with the stored provider and password.
        if(stock.getFetch("statutligne").equals("bloque")){
            controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                @Override
                public void onSuccess(String response) {
                    stock.updateSpace("statutligne",response);
                    baseDonnees.updateProvider(stock.getFetch("provider"),stock.getFetch("password"),response);
                }

                @Override
                public void onError(VolleyError error) {
                }
            });

            startActivity(new Intent(this,BloqueProvider.class));
            finish();
            return;
        }


        RelativeLayout continuer = findViewById(R.id.continuer);

        TextView numeroDossier = findViewById(R.id.numeroDossierDuPatient);

        // An empty string is shown if no numeroPatient was stored.
        numeroDossier.setText(stock.fetchVisite("numeroPatient"));

        continuer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String numeroVisite = stock.fetchVisite("numeroVisite");
                String numeroPatient = stock.fetchVisite("numeroPatient");
                String categoriePatient = stock.fetchVisite("categoriePatient");

                // Writing the three visit values back under the same keys leaves visite_space as
                // it was for the next screen.
                stock.updateVisite("numeroVisite",numeroVisite);
                stock.updateVisite("numeroPatient",numeroPatient);
                stock.updateVisite("categoriePatient",categoriePatient);

                Intent intent = new Intent(AfficheNumeroDossier.this, AntecedantsInformations.class);
                startActivity(intent);
                finish();
            }
        });

        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String response) {
                stock.updateSpace("statutligne",response);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });

    }//fin onCreate
}
