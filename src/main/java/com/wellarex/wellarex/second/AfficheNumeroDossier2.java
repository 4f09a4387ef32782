/*
 * Shows the patient's file number from visit storage and, on Continue, moves on to the antecedents
 * screen.
 */
package com.wellarex.wellarex.second;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.Stock;

public class AfficheNumeroDossier2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affiche_numero_dossier2);

        Stock stock = new Stock(AfficheNumeroDossier2.this);

        TextView numeroDossierDuPatient = findViewById(R.id.numeroDossierDuPatient);
        // The number is read once when the screen is created; later changes in storage are not
        // shown.
        numeroDossierDuPatient.setText(stock.fetchVisite("numeroPatient"));

        RelativeLayout continuer = findViewById(R.id.continuer);
        continuer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three visit values are read and then stored back under the same keys, so
                // storage holds the same entries when AntecedantsInformations2 opens.
                String numeroVisite = stock.fetchVisite("numeroVisite");
                String numeroPatient = stock.fetchVisite("numeroPatient");

                String categoriePatient = stock.fetchVisite("categoriePatient");

                stock.updateVisite("numeroVisite", numeroVisite);
                stock.updateVisite("numeroPatient", numeroPatient);
                stock.updateVisite("categoriePatient", categoriePatient);

                Intent intent = new Intent(AfficheNumeroDossier2.this, AntecedantsInformations2.class);
                startActivity(intent);
                // finish() takes this screen off the back stack, so Back from the next screen does
                // not show the number again.
                finish();
            }
        });
    }
}
