/*
 * Update screen: one link opens the download page in a browser, and for a signed-in provider a
 * sync panel leads to Syncro before this screen closes. ControlsApp.getVersion is called before
 * the layout is set.
 */
package com.wellarex.wellarex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellarex.wellarex.core.ControlsApp;

public class MiseAJour extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ControlsApp controlsApp = new ControlsApp(this);
        controlsApp.getVersion();
        SharedPreferences session = getSharedPreferences("provider_space",MODE_PRIVATE);
        setContentView(R.layout.activity_mise_ajour);

        TextView retour = findViewById(R.id.retour);
        retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_VIEW with an https URI hands the page to an app that handles web links,
                // and this activity stays open.
                Uri webpage = Uri.parse("https://provider-portal.example/download");
                Intent redirect = new Intent(Intent.ACTION_VIEW,webpage);
                startActivity(redirect);

            }
        });

        LinearLayout syncro = findViewById(R.id.syncro);
        // The sync panel is forced visible only when "provider" exists in the preferences that
        // LoginPage fills. Otherwise it keeps the visibility declared in the layout.
        if(session.contains("provider")) {
            syncro.setVisibility(View.VISIBLE);
        }

        TextView sync = findViewById(R.id.sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Syncro replaces this screen, so Back does not return here.
                Intent intent = new Intent(MiseAJour.this,Syncro.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
