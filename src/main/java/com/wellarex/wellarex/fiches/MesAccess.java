/*
 * Changes the provider's password. The form is checked step by step and the new password is sent
 * to the server. On an accepted reply, the stored password is replaced by the empreinte value of
 * the new one, both in SharedPreferences and in the local provider record. Like the other screens,
 * it first sends a user with a stored bloque status to BloqueProvider and ends by refreshing that
 * status in the background. A loading overlay is shown only while the change request runs.
 */
package com.wellarex.wellarex.fiches;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.wellarex.wellarex.AccountPage;
import com.wellarex.wellarex.BloqueProvider;
import com.wellarex.wellarex.R;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;
import com.wellarex.wellarex.core.Stock;

public class MesAccess extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_access);


        BaseDonnees baseDonnees = new BaseDonnees(this);

        // Hidden at once so the form is usable; it is shown again only while a change request is
        // pending.
        final RelativeLayout chargexx = findViewById(R.id.chargexx);
        chargexx.setVisibility(View.GONE);

        final Stock stock = new Stock(this);

        final ControlsApp controlsApp = new ControlsApp(this);

        // The request is started but not awaited: BloqueProvider opens and this screen finishes
        // immediately. A later reply still updates the stored status and the local provider
        // record.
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



        Window window = this.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.blue));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        final EditText ancien = findViewById(R.id.ancien);
        final EditText nouveau = findViewById(R.id.nouveau);
        final EditText confirm = findViewById(R.id.confirm);

        RelativeLayout buttonConnect = findViewById(R.id.buttonConnect);

        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String oldPPassWord = ancien.getText().toString();
                final String newPPassWord = nouveau.getText().toString();
                String confirmPPassWord = confirm.getText().toString();

                // The checks run in order and stop at the first failure, so an empty field is
                // reported before the old password is compared.
                if(oldPPassWord.equals("") || newPPassWord.equals("") || confirmPPassWord.equals("")){
                    alerte("Veuillez remplir tous les champs");
                }else{

                    // The typed old password is passed to empreinte together with the stored
                    // password value, and the result must equal that same stored value exactly.
                    if(!BaseDonnees.empreinte(oldPPassWord, stock.getFetch("password")).equals(stock.getFetch("password"))){
                        alerte("Ancien mot de passe incorrect");
                    }else{

                        // A length of 7 is accepted and a length of 6 is rejected.
                        if(newPPassWord.length() < 7){
                            alerte("Nouveau mot de passe incorrect, votre mot de passe doit contenir plus de 7 caractères !");
                        }else{

                            if(!newPPassWord.equals(confirmPPassWord)){
                                alerte("Mot de passe non identique");
                            }else{

                                // Shown before the request so it stays up during the wait; only
                                // the failure paths hide it again.
                                chargexx.setVisibility(View.VISIBLE);

                                controlsApp.changepassword(newPPassWord, new ReponseServer() {
                                         @Override
                                         public void onSuccess(String response) {

                                             // Only the exact body super counts as success; any
                                             // other text, including super with surrounding
                                             // spaces, takes the failure branch.
                                             if(response.equals("super")){

                                                 chargexx.setVisibility(View.VISIBLE);

                                                 //to redifine new password
                                                 String empreinte = BaseDonnees.empreinte(newPPassWord, null);
                                                 // The value built from the new password with a null
                                                 // second argument becomes the stored password in
                                                 // both places, and the provider record is marked
                                                 // actif.
                                                 baseDonnees.updateProvider(stock.getFetch("provider"),empreinte,"actif");
                                                 stock.updateSpace("password",empreinte);



                                                 // The overlay is left visible on success; the dialog
                                                 // from alerte2 sits above it, and its OK leads away
                                                 // from this screen.
                                                 alerte2("Modification de mot de passe effectué avec succès !");

                                                 stock.updateSpace("password",empreinte);

                                             } else{

                                                 // Hidden again so the form can be corrected and sent
                                                 // once more.
                                                 chargexx.setVisibility(View.GONE);
                                                 alerte("La modification du mot de passe a échoué, veuillez réessayer plus tard.");
                                             }
                                         }

                                         @Override
                                         public void onError(VolleyError error) {
                                             // Any Volley failure hides the overlay and asks the
                                             // user to check the connection; no stored value has
                                             // changed at this point.
                                             chargexx.setVisibility(View.GONE);
                                             alerte("Veuillez verifier votre connexion internet ou relancez l'application pour passer en mode hors ligne.");

                                         }
                                     });




                            }
                        }
                    }

                }


            }
        });


        // Only saves the reply; this screen keeps running even if the new status is bloque.
        controlsApp.fetchProvider("statut_provider", new ReponseServer() {
            @Override
            public void onSuccess(String response) {
                stock.updateSpace("statutligne",response);

            }

            @Override
            public void onError(VolleyError error) {

            }
        });

    }



    //Alerte methode

    private void alerte(String mess){

        // An alert whose OK only dismisses it, leaving the form as it was.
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

    /**
     * The same dialog as alerte, but OK opens AccountPage and finishes this activity, so Back does
     * not return to the password form.
     */
    private void alerte2(String mess){

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Alerte");
        alert.setMessage(mess);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MesAccess.this, AccountPage.class);
                startActivity(intent);
                finish();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


}
