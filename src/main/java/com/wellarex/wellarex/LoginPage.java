/*
 * Sign-in screen for a provider. Input is first checked locally: both fields must be filled and
 * the password must be at least seven characters. ControlsApp.validConnect then sends the
 * credentials to the server. A JSON answer with response "1", statut "actif" and a non-empty idid
 * stores the provider profile in the "provider_space" preferences and in BaseDonnees, then opens
 * AccountPage. The answers "0"/"bloque" and "-1"/"error" show an alert instead. When the request
 * fails, the profile is rebuilt from the local database so that a provider stored earlier can
 * still sign in. The chargexx overlay is shown while a request runs and is hidden whenever an
 * error message is displayed.
 */
package com.wellarex.wellarex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;
import com.wellarex.wellarex.core.ReponseServer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends AppCompatActivity {


    /**
     * Handle to the "provider_space" preferences, which LoadActivity and MiseAJour later check for
     * a "provider" entry.
     */
    SharedPreferences session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        final ControlsApp controlsApp = new ControlsApp(this);

        final RelativeLayout chargexx = findViewById(R.id.chargexx);
        // The loading overlay starts hidden and only appears once a connection attempt begins.
        chargexx.setVisibility(View.GONE);

        session = getSharedPreferences("provider_space",MODE_PRIVATE);
        final EditText identifiant = findViewById(R.id.identifiant);
        final EditText password = findViewById(R.id.password);
        controlsApp.getVersion();
        BaseDonnees baseDonnees = new BaseDonnees(this);



        RelativeLayout bottom = findViewById(R.id.bottom);
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI lets only email apps handle the request, and the
                // recipient is already filled in.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:contact@provider-portal.example"));
                startActivity(intent);
            }
        });

        RelativeLayout connect = findViewById(R.id.buttonConnect);

        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String v_identifiant = identifiant.getText().toString();
                String v_password = password.getText().toString();

                // The non-short-circuit | evaluates both comparisons, but the outcome is the same
                // as ||. The check uses the raw text, so a field holding only spaces passes.
                if (v_identifiant.equals("") | v_password.equals("")) {
                    Toast.makeText(LoginPage.this, "Veuillez remplir tous les champs !", Toast.LENGTH_SHORT).show();
                } else {
                    // Minimum length of seven: "abc1234" goes on to the server, while "abc123" is
                    // rejected here.
                    if (v_password.length() < 7) {
                        Toast.makeText(LoginPage.this, "Veuillez entrer un mot de passe valide !", Toast.LENGTH_SHORT).show();
                    } else {
                        chargexx.setVisibility(View.VISIBLE);
                        ControlsApp controlsApp1 = new ControlsApp(LoginPage.this);
                        controlsApp1.validConnect(v_identifiant, v_password, new ReponseServer() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    // getString throws JSONException when a key is missing, so an
                                    // answer without "statut", "response" or "idid" ends in the
                                    // catch block below with the generic error toast.
                                    JSONObject jsonObject = new JSONObject(result);
                                    String statut = jsonObject.getString("statut");
                                    String response = jsonObject.getString("response");
                                    String idid = jsonObject.getString("idid");

                                    // Only three answers get a reaction: "1" with "actif" signs
                                    // in, "0" with "bloque" and "-1" with "error" show alerts, and
                                    // any other combination takes no action.
                                    if (response.equals("1")) {
                                        if (statut.equals("actif")) {
                                            if (!idid.equals("")) {
                                                String noms = jsonObject.getString("noms");
                                                String manager = jsonObject.getString("manager");
                                                String region = jsonObject.getString("region");
                                                String district = jsonObject.getString("district");
                                                String etat = jsonObject.getString("etat");
                                                String qualif = jsonObject.getString("qualif");
                                                String matricule = jsonObject.getString("matricule");
                                                String date = jsonObject.getString("date");
                                                String code = jsonObject.getString("code");
                                                String numero = jsonObject.getString("numero");
                                                // The typed password goes through
                                                // BaseDonnees.empreinte with a null second argument,
                                                // and only that result is written to the preferences
                                                // and the database.
                                                String empreinte = BaseDonnees.empreinte(v_password, null);

                                                SharedPreferences.Editor editor = session.edit();
                                                editor.putString("provider", idid);
                                                editor.putString("manager", manager);
                                                editor.putString("codeProvider", code);
                                                // serviceProvider and dateService start at "0" on
                                                // every sign-in, whether online or offline.
                                                editor.putString("serviceProvider", "0");
                                                editor.putString("dateService", "0");
                                                editor.putString("regionProvider", region);
                                                editor.putString("districtProvider", district);
                                                editor.putString("etatProvider", etat);
                                                editor.putString("qualifProvider", qualif);
                                                editor.putString("numeroProvider", numero);
                                                editor.putString("nomsProvider", noms);
                                                editor.putString("password", empreinte);
                                                // "actif" here is the value that ConsultSuccess,
                                                // LoadActivity and MainActivity2 compare against
                                                // "bloque".
                                                editor.putString("statutligne","actif");
                                                // apply updates the in-memory preferences at once
                                                // and writes to disk in the background, so the
                                                // AccountPage opened below already sees these
                                                // values.
                                                editor.apply();
                                                // The identifier typed by the user is saved with the
                                                // profile, and the offline path below looks the
                                                // provider up by that same identifier.
                                                baseDonnees.insererDonneesProvider(noms, manager, region, district, etat, qualif, matricule, date, code, numero, idid,empreinte,"actif",v_identifiant);

                                                Toast.makeText(LoginPage.this, "Vous êtes connecté !", Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(LoginPage.this, AccountPage.class);
                                                startActivity(intent);
                                                // Finishing removes the login screen from the back
                                                // stack once the user is signed in.
                                                finish();

                                            } else {
                                                chargexx.setVisibility(View.GONE);
                                                Toast.makeText(LoginPage.this, "Une erreur s'est produite, Réessayez un peu plus tard !", Toast.LENGTH_SHORT).show();
                                            }

                                        }


                                    } else {
                                        if (response.equals("0")) {
                                            if (statut.equals("bloque")) {

                                                chargexx.setVisibility(View.GONE);
                                                alerte("Votre compte a été bloqué veuillez contacter l'administration !");
                                            }

                                        } else {
                                            if (response.equals("-1")) {
                                                if (statut.equals("error")) {

                                                    chargexx.setVisibility(View.GONE);
                                                    alerte("Identifiant ou mot de passe inccorect !");
                                                }
                                            }
                                        }

                                    }


                                } catch (JSONException e) {

                                    chargexx.setVisibility(View.GONE);
                                    Toast.makeText(LoginPage.this, "Une erreur s'est produite, Réessayez un peu plus tard !", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }

                            // Any VolleyError leads here, whether the network is unreachable or
                            // the server returned an error, and sign-in is then tried against
                            // local data.
                            @Override
                            public void onError(VolleyError error) {

                                // Connexion hors ligne à partir des données enregistrées localement
                                Cursor cursor = baseDonnees.getProvider(v_identifiant, v_password);

                                if (cursor != null && cursor.moveToFirst()) {
                                    String[] data = baseDonnees.selectProvider(v_identifiant);
                                    String provider ="";
                                    String nomsPro ="";
                                    String statut ="";
                                    String code ="";
                                    String regionP ="";
                                    String districtPro ="";
                                    String numeroPro ="";
                                    String manager ="";
                                    String qualifPro ="";
                                    String etatPro ="";
                                    try {
                                        // Each entry is parsed in turn and overwrites the
                                        // variables, so with several entries the last one wins.
                                        // With an empty array statut stays "", and the
                                        // blocked-account alert is shown.
                                        for (String item : data) {
                                            // Convertit chaque entrée en objet JSON
                                            JSONObject jsonObject = new JSONObject(item);

                                             nomsPro = jsonObject.getString("noms");
                                             manager = jsonObject.getString("manager");
                                             regionP = jsonObject.getString("region");
                                             districtPro = jsonObject.getString("district");
                                             etatPro = jsonObject.getString("etat");
                                             qualifPro = jsonObject.getString("qualif");
                                             // These two values are discarded, but a missing
                                             // "matricule" or "datee" key still throws and ends in
                                             // the connection-error alert.
                                             jsonObject.getString("matricule");
                                             jsonObject.getString("datee");
                                             code = jsonObject.getString("code");
                                             numeroPro = jsonObject.getString("numero");
                                             provider = jsonObject.getString("provider");
                                             statut = jsonObject.getString("statut");
                                        }
                                        if (statut.equals("actif")){

                                        SharedPreferences.Editor editor = session.edit();
                                        editor.putString("provider", provider);
                                        editor.putString("manager", manager);
                                        editor.putString("codeProvider", code);
                                        editor.putString("serviceProvider", "0");
                                        editor.putString("dateService", "0");
                                        editor.putString("regionProvider", regionP);
                                        editor.putString("districtProvider", districtPro);
                                        editor.putString("etatProvider", etatPro);
                                        editor.putString("qualifProvider", qualifPro);
                                        editor.putString("numeroProvider", numeroPro);
                                        editor.putString("nomsProvider", nomsPro);
                                        // Column 1 of the getProvider cursor is saved as
                                        // "password", where the online path saves the empreinte
                                        // result.
                                        editor.putString("password", cursor.getString(1));
                                        editor.putString("statutligne","actif");
                                        editor.apply();
                                        Toast.makeText(LoginPage.this, "Vous êtes connecté !", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(LoginPage.this, AccountPage.class);
                                        startActivity(intent);
                                        finish();}else {
                                            chargexx.setVisibility(View.GONE);
                                            alerte("Votre compte a été bloqué veuillez contacter l'administration !");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Gérer l'erreur JSON
                                        chargexx.setVisibility(View.GONE);
                                        alerte("Une erreur s'est produite, Veuillez vérifier votre connexion internet !");
                                    }
                                    // Closed after both the success path and the JSON-error path.
                                    // On success the activity is already finishing, but this line
                                    // still runs.
                                    cursor.close();
                                } else {
                                    // When moveToFirst fails the cursor is empty, but it may still
                                    // be non-null and must be closed.
                                    if (cursor != null) cursor.close();
                                    chargexx.setVisibility(View.GONE);
                                    alerte("Aucune connexion internet, vérifez votre connexion");
                                }

                            }
                        });

                    }

                }
            }
        });
    }

    /**
     * Shows a modal alert with the given message under the title "Alerte" and a single OK button
     * that only dismisses it.
     */
    private void alerte(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginPage.this);
        builder.setTitle("Alerte")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // Fermer la boîte de dialogue
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
