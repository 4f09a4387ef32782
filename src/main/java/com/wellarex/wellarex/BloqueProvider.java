/*
 * Shows the blocked-account screen that AccountPage opens for a provider marked "bloque". Its
 * single "relance" button asks the server for the provider's current status and then returns to
 * LoadActivity, whether or not the request succeeds. controlsApp.getVersion() is also called once
 * when the screen opens.
 */
package com.wellarex.wellarex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;

public class BloqueProvider extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloque_provider);
        // Stock is used here only to save a successful status answer.
        Stock stock = new Stock(this);
        ControlsApp controlsApp = new ControlsApp(this);

        TextView relance = findViewById(R.id.relance);
        controlsApp.getVersion();
        relance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both outcomes go back to LoadActivity, which routes by the stored status. Only a
                // successful answer updates the stored status; on error the previous status is kept.
                controlsApp.fetchProvider("statut_provider", new ReponseServer() {
                    @Override
                    public void onError(VolleyError error) {
                        Intent goLoad = new Intent(BloqueProvider.this, LoadActivity.class);
                        startActivity(goLoad);
                        // finish() drops this screen, so pressing back in LoadActivity does not
                        // return to it.
                        finish();
                    }
                    @Override
                    public void onSuccess(String statut) {
                        stock.updateSpace("statutligne", statut);
                        Intent goLoad = new Intent(BloqueProvider.this, LoadActivity.class);
                        startActivity(goLoad);
                        finish();
                    }
                });
            }
        });
    }
}
