/*
 * Stores a patient consultation as one SQLite database with several tables, and reads it back.
 * Each table holds one part of the form, and its rows are tied together by a shared record number
 * in their numero_* column. onCreate builds a working table for each part plus a twin whose name
 * usually ends in "2", with the same columns. The insert methods add one row each, the update
 * methods rewrite rows by record number, and the select methods return matching rows as JSON
 * strings. The join queries put a full record back together for the sync and statistics screens.
 * Provider accounts keep a PBKDF2 password fingerprint, which getProvider recomputes to check a
 * login.
 */
package com.wellarex.wellarex.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Because this extends SQLiteOpenHelper, Android opens or creates the file on the first
 * getReadableDatabase or getWritableDatabase call and runs onCreate or onUpgrade first when
 * needed. Each method here fetches the database that way on every call instead of keeping it in a
 * field. Only viderTable closes it, and the helper reopens it on the next call.
 */
public class BaseDonnees extends SQLiteOpenHelper {
    /**
     * File name of the database inside the app's private database directory; changing it starts a
     * new, empty database and leaves the old file behind.
     */
    private static final String DATABASE_NAME = "c0base_global";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs, and onUpgrade
     * drops and recreates every table, so all stored records and provider accounts are lost.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Table names come in pairs: a working table and a twin created with identical columns. The
     * insert*2 methods write the twins, and synDA, synAI, synECCP, synEC and synCTT read them. The
     * update and select methods use the working tables.
     */
    private static final String AI_SPACE = "ai_space";
    private static final String AI_SPACE2 = "ai_space2";
    private static final String CRO_SPACE = "cro_space";
    private static final String CRO_SPACE2 = "cro_space2";
    private static final String CR_SPACE = "cr_space";
    private static final String CR_SPACE2="cr_space2";
    private static final String CTT_SPACE = "ctt_space";
    private static final String CTT_SPACE2 = "ctt_space2";
    private static final String DA_SPACE = "da_space";
    private static final String DA_SPACE2 = "da_space2";
    private static final String ECCP_SPACE = "eccp_space";
    /**
     * The twin of eccp_space is named "eccp_spacee", and synECCP writes that same name literally
     * in its SQL, so renaming the table means changing both places.
     */
    private static final String ECCP_SPACE2 = "eccp_spacee";
    private static final String EC_SPACE = "ec_space";
    private static final String EC_SPACE2="ec_space2";
    private static final String PATIENT_SPACE = "patient_space";
    private static final String PROVIDER_SPACE = "provider_space";
    Context context;

    /**
     * Passes a null cursor factory, so cursors are the default SQLiteCursor. No database file is
     * touched until the first getReadableDatabase or getWritableDatabase call.
     */
    public BaseDonnees(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The numero_ai column is the record number that links this row to the other tables. It
        // has no UNIQUE constraint, so inserting the same number twice gives two rows. Every
        // update and select by number then touches both rows, and the joins multiply them.
        // ai_datetime is filled by SQLite with the UTC time ("YYYY-MM-DD HH:MM:SS") because no
        // insert method supplies it.
        db.execSQL("CREATE TABLE " + AI_SPACE + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, numero_ai TEXT , traitement_ai TEXT, hta_ai TEXT, diabete_ai TEXT, autres_ai TEXT, achirurgie_ai TEXT, gyneco_ai TEXT, ddr_ai TEXT, grossesse_ai TEXT, age_ai TEXT, mode_ai TEXT, tabac_ai TEXT, alcool_ai TEXT, information_ai TEXT, type_ai TEXT, ai_datetime DATETIME DEFAULT CURRENT_TIMESTAMP, statut_ai TEXT );");
        db.execSQL("CREATE TABLE " + AI_SPACE2 + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, numero_ai TEXT , traitement_ai TEXT, hta_ai TEXT, diabete_ai TEXT, autres_ai TEXT, achirurgie_ai TEXT, gyneco_ai TEXT, ddr_ai TEXT, grossesse_ai TEXT, age_ai TEXT, mode_ai TEXT, tabac_ai TEXT, alcool_ai TEXT, information_ai TEXT, type_ai TEXT, ai_datetime DATETIME DEFAULT CURRENT_TIMESTAMP, statut_ai TEXT );");
        // Besides the record number numero_cro, every column is free TEXT. The insert method maps
        // its parameters to these short column names, for example etablissement to etat_cro and
        // pertesSanguines to evaluation_cro.
        db.execSQL("CREATE TABLE " + CRO_SPACE + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, numero_cro TEXT , etat_cro TEXT , dateo_cro TEXT , diagnosticp_cro TEXT, operationpj_cro TEXT, operationpt_cro TEXT, diagnosticpo_cro TEXT, choix_cro TEXT , compte_cro TEXT, evaluation_cro TEXT , dated_cro TEXT , datet_cro TEXT , anesthesiste_cro TEXT , chirurgien_cro TEXT , assistant_cro TEXT , statut_cro TEXT , datetime_cro DATETIME  DEFAULT CURRENT_TIMESTAMP );");
        db.execSQL("CREATE TABLE " + CRO_SPACE2 + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, numero_cro TEXT , etat_cro TEXT , dateo_cro TEXT , diagnosticp_cro TEXT, operationpj_cro TEXT, operationpt_cro TEXT, diagnosticpo_cro TEXT, choix_cro TEXT , compte_cro TEXT, evaluation_cro TEXT , dated_cro TEXT , datet_cro TEXT , anesthesiste_cro TEXT , chirurgien_cro TEXT , assistant_cro TEXT , statut_cro TEXT , datetime_cro DATETIME  DEFAULT CURRENT_TIMESTAMP );");
        // Unlike the other part tables, cr_space has no timestamp column, so the time a row was
        // added cannot be read back from it.
        db.execSQL("CREATE TABLE " + CR_SPACE + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, numero_cr TEXT , service_cr TEXT , nsig_cr TEXT , hopital_cr TEXT , instit_cr TEXT , datea_cr TEXT , datep_cr TEXT , pro_cr TEXT, mode_cr TEXT, trait_cr TEXT, traitr_cr TEXT, mods_cr TEXT , noms_cr TEXT , statut_cr TEXT  );");
        db.execSQL("CREATE TABLE " + CR_SPACE2 + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, numero_cr TEXT , service_cr TEXT , nsig_cr TEXT , hopital_cr TEXT , instit_cr TEXT , datea_cr TEXT , datep_cr TEXT , pro_cr TEXT, mode_cr TEXT, trait_cr TEXT, traitr_cr TEXT, mods_cr TEXT , noms_cr TEXT , statut_cr TEXT  );");
        db.execSQL("CREATE TABLE " + CTT_SPACE + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, numero_ctt TEXT , diagnostic_ctt TEXT, traitement_ctt TEXT, issue_ctt TEXT , pathologie_ctt TEXT , duree_ctt TEXT , datedebut_ctt TEXT, datefin_ctt TEXT, ctt_datetime DATETIME  DEFAULT CURRENT_TIMESTAMP, statut_ctt TEXT  );");
        db.execSQL("CREATE TABLE " + CTT_SPACE2 + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, numero_ctt TEXT , diagnostic_ctt TEXT, traitement_ctt TEXT, issue_ctt TEXT , pathologie_ctt TEXT , duree_ctt TEXT , datedebut_ctt TEXT, datefin_ctt TEXT, ctt_datetime DATETIME  DEFAULT CURRENT_TIMESTAMP, statut_ctt TEXT  );");
        // da_space carries the two values the queries filter and sort on: date_da, which statBase
        // and statBase7 compare as text, and datetime_da, which the join queries order by. Both
        // are supplied by the caller as TEXT. da_datetime is filled automatically with the insert
        // time. ndossier_da is the value that links to patient_space.
        db.execSQL("CREATE TABLE " + DA_SPACE + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, numero_da TEXT , noms_da TEXT , sexe_da TEXT , ndossier_da TEXT , age_da TEXT , tage_da TEXT , itemage_da TEXT , nationalite_da TEXT , cni_da TEXT , profession_da TEXT , ecivil_da TEXT , localite_da TEXT , quartier_da TEXT , sdomicile TEXT , ractuelle TEXT , telun_da TEXT , teldeux_da TEXT , mentree_da TEXT , carefere TEXT , amentree_da TEXT , cscolarisation_da TEXT , tpopulation_da TEXT , aphrisque_da TEXT , psociale_da TEXT , type_consult TEXT , provider_da TEXT , date_da TEXT , datetime_da TEXT , da_datetime DATETIME  DEFAULT CURRENT_TIMESTAMP, statut_da TEXT , statutautre_da TEXT  );");
        db.execSQL("CREATE TABLE " + DA_SPACE2 + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, numero_da TEXT , noms_da TEXT , sexe_da TEXT , ndossier_da TEXT , age_da TEXT , tage_da TEXT , itemage_da TEXT , nationalite_da TEXT , cni_da TEXT , profession_da TEXT , ecivil_da TEXT , localite_da TEXT , quartier_da TEXT , sdomicile TEXT , ractuelle TEXT , telun_da TEXT , teldeux_da TEXT , mentree_da TEXT , carefere TEXT , amentree_da TEXT , cscolarisation_da TEXT , tpopulation_da TEXT , aphrisque_da TEXT , psociale_da TEXT , type_consult TEXT , provider_da TEXT , date_da TEXT , datetime_da TEXT , da_datetime DATETIME  DEFAULT CURRENT_TIMESTAMP, statut_da TEXT , statutautre_da TEXT  );");
        // Every measurement (weight, height, IMC, temperature, pulse and so on) is stored as TEXT,
        // so SQLite does no numeric check or conversion, and the caller must parse the values.
        db.execSQL("CREATE TABLE "+ ECCP_SPACE +" (id INTEGER PRIMARY KEY AUTOINCREMENT, numero_eccp TEXT, motif_eccp TEXT, poids_eccp TEXT, taille_eccp TEXT, " +
                "imc_eccp TEXT, zscore_eccp TEXT, temperature_eccp TEXT, frespiratoire_eccp TEXT, ta_eccp TEXT, brachial_eccp TEXT, pouls_eccp TEXT, cranien_eccp TEXT, nutrition_eccp TEXT, tuberculose_eccp TEXT," +
                " ephysique_eccp TEXT, diagnostic_eccp TEXT, apathologie_eccp TEXT, eccp_datetime DATETIME DEFAULT CURRENT_TIMESTAMP, statut_eccp TEXT)");
        db.execSQL("CREATE TABLE "+ ECCP_SPACE2 +" (id INTEGER PRIMARY KEY AUTOINCREMENT, numero_eccp TEXT, motif_eccp TEXT, poids_eccp TEXT, taille_eccp TEXT, " +
                "imc_eccp TEXT, zscore_eccp TEXT, temperature_eccp TEXT, frespiratoire_eccp TEXT, ta_eccp TEXT, brachial_eccp TEXT, pouls_eccp TEXT, cranien_eccp TEXT, nutrition_eccp TEXT, tuberculose_eccp TEXT," +
                " ephysique_eccp TEXT, diagnostic_eccp TEXT, apathologie_eccp TEXT, eccp_datetime DATETIME DEFAULT CURRENT_TIMESTAMP, statut_eccp TEXT)");
        db.execSQL("CREATE TABLE "+ EC_SPACE +" (id INTEGER PRIMARY KEY AUTOINCREMENT, numero_ec TEXT, tdr_ec TEXT, ge_ec TEXT, milda_ec TEXT, rmilda_ec TEXT, cdipp_ec TEXT," +
                " cdipr_ec TEXT, coded_ec TEXT, glycemie_ec TEXT, glycemien_ec TEXT, autree_ec TEXT, pchirurgie_ec TEXT, apchirurgie_ec TEXT, aptchirurgie_ec TEXT, soins_ec TEXT, asoins_ec TEXT," +
                " chirurgiem_ec TEXT, achirurgiem_ec TEXT, atchirurgiem_ec TEXT, compterendu_ec TEXT, ec_datetime DATETIME DEFAULT CURRENT_TIMESTAMP, statut_ec TEXT)");
        db.execSQL("CREATE TABLE "+ EC_SPACE2 +" (id INTEGER PRIMARY KEY AUTOINCREMENT, numero_ec TEXT, tdr_ec TEXT, ge_ec TEXT, milda_ec TEXT, rmilda_ec TEXT, cdipp_ec TEXT," +
                " cdipr_ec TEXT, coded_ec TEXT, glycemie_ec TEXT, glycemien_ec TEXT, autree_ec TEXT, pchirurgie_ec TEXT, apchirurgie_ec TEXT, aptchirurgie_ec TEXT, soins_ec TEXT, asoins_ec TEXT," +
                " chirurgiem_ec TEXT, achirurgiem_ec TEXT, atchirurgiem_ec TEXT, compterendu_ec TEXT, ec_datetime DATETIME DEFAULT CURRENT_TIMESTAMP, statut_ec TEXT)");
        // patient_space has no record-number column. The join queries link it to da_space through
        // ndossier_patient = ndossier_da, so one patient row can match many consultation records.
        db.execSQL("CREATE TABLE "+ PATIENT_SPACE +" (id INTEGER PRIMARY KEY AUTOINCREMENT, noms_patient TEXT, sexe_patient TEXT, nationalite_patient TEXT, " +
                "ndossier_patient TEXT, cni_patient TEXT, telu_patient TEXT, teld_patient TEXT, date_patient DATETIME DEFAULT CURRENT_TIMESTAMP)");
        // The password column is compared in getProvider against a "salt:hash" string in the form
        // empreinte produces. The provider column is the key updateProvider matches on, and
        // identifiant is the key getProvider and selectProvider match on.
        db.execSQL("CREATE TABLE " + PROVIDER_SPACE + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, noms TEXT , manager TEXT, region TEXT, district TEXT, etat TEXT, qualif TEXT, matricule TEXT, datee TEXT, code TEXT, numero TEXT, provider TEXT, password TEXT, pro_date DATETIME DEFAULT CURRENT_TIMESTAMP, statut TEXT, identifiant TEXT );");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each DROP uses IF EXISTS, so an upgrade still succeeds when a table was never created.
        // Provider accounts are dropped along with the clinical data.
        db.execSQL("DROP TABLE IF EXISTS " + AI_SPACE);
        db.execSQL("DROP TABLE IF EXISTS " + AI_SPACE2);
        db.execSQL("DROP TABLE IF EXISTS " + CRO_SPACE);
        db.execSQL("DROP TABLE IF EXISTS " + CRO_SPACE2);
        db.execSQL("DROP TABLE IF EXISTS " + CR_SPACE);
        db.execSQL("DROP TABLE IF EXISTS " + CR_SPACE2);
        db.execSQL("DROP TABLE IF EXISTS " + CTT_SPACE);
        db.execSQL("DROP TABLE IF EXISTS " + CTT_SPACE2);
        db.execSQL("DROP TABLE IF EXISTS " + DA_SPACE);
        db.execSQL("DROP TABLE IF EXISTS " + DA_SPACE2);
        db.execSQL("DROP TABLE IF EXISTS " + ECCP_SPACE);
        db.execSQL("DROP TABLE IF EXISTS " + ECCP_SPACE2);
        db.execSQL("DROP TABLE IF EXISTS " + EC_SPACE);
        db.execSQL("DROP TABLE IF EXISTS " + EC_SPACE2);
        db.execSQL("DROP TABLE IF EXISTS " + PATIENT_SPACE);
        db.execSQL("DROP TABLE IF EXISTS " + PROVIDER_SPACE);
        // Recreates the full, empty schema so that the tables exist again after the drops.
        onCreate(db);
    }

    /**
     * Returns an open cursor over the rows of table ddd whose code_city equals code, passed as a
     * bound parameter. The caller must close the cursor.
     */
    public Cursor selectCITY(String code)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM ddd WHERE code_city=?";
        return db.rawQuery(selectQuery, new String[]{code});
    }

    /**
     * Empties only ai_space; the twin and all other tables keep their rows, so records there lose
     * their AI part in the joins.
     */
    public void viderTable(Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        // DELETE without a WHERE clause removes every row.
        db.execSQL("DELETE FROM " + AI_SPACE);
        // Closing here means any cursor still open on this connection can no longer be used; the
        // next helper call opens a fresh connection.
        db.close();
        // Toast.show needs a thread with a Looper, so this method must be called from the UI
        // thread or another looper thread.
        Toast.makeText(context,"delete",Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns an open cursor that the caller must close. Each result row is one record put
     * together from seven part tables.
     */
    public Cursor selectionTable() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The INNER JOINs keep a record only if each of the seven tables has at least one row with
        // its number, and duplicate numbers multiply the output. For example, two ai_space rows
        // for a number and one row in each other table give two result rows. Each table adds its
        // own id column, so reading "id" by name is ambiguous and should be done by position. The
        // sort on datetime_da is a text sort, so the order follows the string format the caller
        // stored.
        String query = "SELECT ai_space.*, cro_space.*, cr_space.*, ctt_space.*, da_space.*, eccp_space.*, ec_space.* FROM  ai_space INNER JOIN  cro_space ON ai_space.numero_ai=cro_space.numero_cro INNER JOIN cr_space ON ai_space.numero_ai=cr_space.numero_cr INNER JOIN ctt_space ON ai_space.numero_ai=ctt_space.numero_ctt INNER JOIN da_space ON ai_space.numero_ai = da_space.numero_da INNER JOIN eccp_space ON ai_space.numero_ai=eccp_space.numero_eccp INNER JOIN ec_space ON ai_space.numero_ai=ec_space.numero_ec ORDER BY datetime_da DESC";
        return  db.rawQuery(query, null);
    }

    /**
     * Each parameter goes into the column of the matching name. A null argument is stored as NULL,
     * and statut_ai is the field the sync reader filters on.
     */
    public long insererDonneesAI(String numero, String traitement, String hta, String diabete, String autres, String achirurgie, String gyneco, String ddr, String grossesse, String age, String mode, String tabac, String alcool, String type, String statut, String info) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_ai", numero);
        values.put("traitement_ai", traitement);
        values.put("hta_ai", hta);
        values.put("diabete_ai", diabete);
        values.put("autres_ai", autres);
        values.put("achirurgie_ai", achirurgie);
        values.put("gyneco_ai", gyneco);
        values.put("ddr_ai", ddr);
        values.put("grossesse_ai", grossesse);
        values.put("age_ai", age);
        values.put("mode_ai", mode);
        values.put("tabac_ai", tabac);
        values.put("alcool_ai", alcool);
        values.put("type_ai", type);
        values.put("statut_ai", statut);
        values.put("information_ai", info);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails (it logs the
        // error and does not throw), so callers must test for -1.
        long rowId = db.insert(AI_SPACE, null, values);
        return rowId;

    }

    /**
     * Same mapping as insererDonneesAI, but writes into the twin ai_space2, which synAI reads back
     * where statut_ai is 'finish'.
     */
    public long insererDonneesAI2(String numero, String traitement, String hta, String diabete, String autres, String achirurgie, String gyneco, String ddr, String grossesse, String age, String mode, String tabac, String alcool, String type, String statut, String info) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_ai", numero);
        values.put("traitement_ai", traitement);
        values.put("hta_ai", hta);
        values.put("diabete_ai", diabete);
        values.put("autres_ai", autres);
        values.put("achirurgie_ai", achirurgie);
        values.put("gyneco_ai", gyneco);
        values.put("ddr_ai", ddr);
        values.put("grossesse_ai", grossesse);
        values.put("age_ai", age);
        values.put("mode_ai", mode);
        values.put("tabac_ai", tabac);
        values.put("alcool_ai", alcool);
        values.put("type_ai", type);
        values.put("statut_ai", statut);
        values.put("information_ai", info);
        long rowId = db.insert(AI_SPACE2, null, values);
        return rowId;

    }

    /**
     * All parameters are Strings and are matched by position, so swapping two arguments compiles
     * and silently stores them in the wrong columns. Several names differ from their columns:
     * classeDeContamination goes to choix_cro, compteRendu to compte_cro, pertesSanguines to
     * evaluation_cro.
     */
    public long insererDonneesCRO(String numero, String etablissement, String dateOperation, String diagnosticPreoperatoire, String operationProjetee, String operationPratiquee, String diagnosticPostoperatoire, String classeDeContamination, String compteRendu, String pertesSanguines, String dateDictee, String dateTranscription, String anesthesistes, String chirurgien, String assistants, String statut) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_cro", numero);
        values.put("etat_cro", etablissement);
        values.put("dateo_cro", dateOperation);
        values.put("diagnosticp_cro", diagnosticPreoperatoire);
        values.put("operationpj_cro", operationProjetee);
        values.put("operationpt_cro", operationPratiquee);
        values.put("diagnosticpo_cro", diagnosticPostoperatoire);
        values.put("choix_cro", classeDeContamination);
        values.put("compte_cro", compteRendu);
        values.put("evaluation_cro", pertesSanguines);
        values.put("dated_cro", dateDictee);
        values.put("datet_cro", dateTranscription);
        values.put("anesthesiste_cro", anesthesistes);
        values.put("chirurgien_cro", chirurgien);
        values.put("assistant_cro", assistants);
        values.put("statut_cro", statut);
        long rowId = db.insert(CRO_SPACE, null, values);
        return rowId;
    }
    /**
     * Same mapping as insererDonneesCRO, written to cro_space2. None of the sync readers here
     * queries cro_space2.
     */
    public long insererDonneesCRO2(String numero, String etablissement, String dateOperation, String diagnosticPreoperatoire, String operationProjetee, String operationPratiquee, String diagnosticPostoperatoire, String classeDeContamination, String compteRendu, String pertesSanguines, String dateDictee, String dateTranscription, String anesthesistes, String chirurgien, String assistants, String statut) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_cro", numero);
        values.put("etat_cro", etablissement);
        values.put("dateo_cro", dateOperation);
        values.put("diagnosticp_cro", diagnosticPreoperatoire);
        values.put("operationpj_cro", operationProjetee);
        values.put("operationpt_cro", operationPratiquee);
        values.put("diagnosticpo_cro", diagnosticPostoperatoire);
        values.put("choix_cro", classeDeContamination);
        values.put("compte_cro", compteRendu);
        values.put("evaluation_cro", pertesSanguines);
        values.put("dated_cro", dateDictee);
        values.put("datet_cro", dateTranscription);
        values.put("anesthesiste_cro", anesthesistes);
        values.put("chirurgien_cro", chirurgien);
        values.put("assistant_cro", assistants);
        values.put("statut_cro", statut);
        long rowId = db.insert(CRO_SPACE2, null, values);
        return rowId;
    }
    /**
     * Maps the CR form to cr_space. nsig goes to nsig_cr, provenance to pro_cr, traitementASuivre
     * to traitr_cr and modeSortie to mods_cr. statut_cr is the field synCR filters on.
     */
    public long insererDonneesCR(String numero, String service, String nsig, String hopital, String institution, String dateArrivee, String datePriseEnCharge, String provenance, String modeEvacuation, String traitementRecu, String traitementASuivre, String modeSortie, String nomsMedecin, String statut) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_cr", numero);
        values.put("service_cr", service);
        values.put("nsig_cr", nsig);
        values.put("hopital_cr", hopital);
        values.put("instit_cr", institution);
        values.put("datea_cr", dateArrivee);
        values.put("datep_cr", datePriseEnCharge);
        values.put("pro_cr", provenance);
        values.put("mode_cr", modeEvacuation);
        values.put("trait_cr", traitementRecu);
        values.put("traitr_cr", traitementASuivre);
        values.put("mods_cr", modeSortie);
        values.put("noms_cr", nomsMedecin);
        values.put("statut_cr", statut);
        long rowId = db.insert(CR_SPACE, null, values);
        return rowId;
    }
    /**
     * Same mapping as insererDonneesCR, written to cr_space2. synCR reads the working cr_space
     * table instead, so rows written here do not appear in its result.
     */
    public long insererDonneesCR2(String numero, String service, String nsig, String hopital, String institution, String dateArrivee, String datePriseEnCharge, String provenance, String modeEvacuation, String traitementRecu, String traitementASuivre, String modeSortie, String nomsMedecin, String statut) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_cr", numero);
        values.put("service_cr", service);
        values.put("nsig_cr", nsig);
        values.put("hopital_cr", hopital);
        values.put("instit_cr", institution);
        values.put("datea_cr", dateArrivee);
        values.put("datep_cr", datePriseEnCharge);
        values.put("pro_cr", provenance);
        values.put("mode_cr", modeEvacuation);
        values.put("trait_cr", traitementRecu);
        values.put("traitr_cr", traitementASuivre);
        values.put("mods_cr", modeSortie);
        values.put("noms_cr", nomsMedecin);
        values.put("statut_cr", statut);
        long rowId = db.insert(CR_SPACE2, null, values);
        return rowId;
    }
    /**
     * This variant has no pathology parameter, so pathologie_ctt stays NULL in rows it creates,
     * and selectCTTSpace leaves that key out of the JSON.
     */
    public long insererDonneesCTT(String numero, String diagnostic, String traitement, String issue, String duree, String dateDebut, String dateFin, String statut) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_ctt", numero);
        values.put("diagnostic_ctt", diagnostic);
        values.put("traitement_ctt", traitement);
        values.put("issue_ctt", issue);
        values.put("duree_ctt", duree);
        values.put("datedebut_ctt", dateDebut);
        values.put("datefin_ctt", dateFin);
        values.put("statut_ctt", statut);
        long rowId = db.insert(CTT_SPACE, null, values);
        return rowId;
    }

    // Ici le diagnostic vient en premier et le numéro en second
    public long insererDonneesCTT2(String diagnostic, String numero, String traitement, String issue, String duree, String dateDebut, String dateFin, String statut, String patho) {
        // Writes to ctt_space2, which synCTT reads where statut_ctt is 'finish'. Unlike
        // insererDonneesCTT, it also fills pathologie_ctt.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_ctt", numero);
        values.put("diagnostic_ctt", diagnostic);
        values.put("traitement_ctt", traitement);
        values.put("issue_ctt", issue);
        values.put("duree_ctt", duree);
        values.put("datedebut_ctt", dateDebut);
        values.put("datefin_ctt", dateFin);
        values.put("statut_ctt", statut);
        // This put is the one column the working-table variant leaves out.
        values.put("pathologie_ctt", patho);
        long rowId = db.insert(CTT_SPACE2, null, values);
        return rowId;
    }
    /**
     * Thirty positional String parameters, mapped to columns in the order of the put calls below.
     * The date argument becomes date_da, which statBase matches against today in yyyy-MM-dd form,
     * so any other format makes the record invisible to the statistics queries. The heure argument
     * becomes datetime_da, the sort key of the join queries.
     */
    public long insererDonneesDA(String numero, String nom, String sexe, String ndossier, String age, String trancheAge, String itemAge, String nationalite, String cni, String profession, String statutConjugal, String localite, String quartier, String residenceHabituelle, String residenceActuelle, String tel1, String tel2, String modeEntree, String centreAyantRefere, String autreModeEntree, String scolarisation, String typePopulation, String autrePopulation, String protectionSociale, String service, String provider, String date, String heure, String statut, String statutConjugalAutre) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_da", numero);
        values.put("noms_da", nom);
        values.put("sexe_da", sexe);
        values.put("ndossier_da", ndossier);
        values.put("age_da", age);
        values.put("tage_da", trancheAge);
        values.put("itemage_da", itemAge);
        values.put("nationalite_da", nationalite);
        values.put("cni_da", cni);
        values.put("profession_da", profession);
        values.put("ecivil_da", statutConjugal);
        values.put("localite_da", localite);
        values.put("quartier_da", quartier);
        values.put("sdomicile", residenceHabituelle);
        values.put("ractuelle", residenceActuelle);
        values.put("telun_da", tel1);
        values.put("teldeux_da", tel2);
        values.put("mentree_da", modeEntree);
        values.put("carefere", centreAyantRefere);
        values.put("amentree_da", autreModeEntree);
        values.put("cscolarisation_da", scolarisation);
        values.put("tpopulation_da", typePopulation);
        values.put("aphrisque_da", autrePopulation);
        values.put("psociale_da", protectionSociale);
        values.put("type_consult", service);
        values.put("provider_da", provider);
        values.put("date_da", date);
        // The sort key of selectionTable, synBaseDonnees and the other joins. Storing it in one
        // fixed-width form keeps the text sort in time order.
        values.put("datetime_da", heure);
        values.put("statut_da", statut);
        values.put("statutautre_da", statutConjugalAutre);

        // Returns the new row id or -1 on failure, as with the other inserts.
        long rowId = db.insert(DA_SPACE, null, values);
        return rowId;
    }
    /**
     * Same mapping as insererDonneesDA, written to da_space2. synDA reads this twin back where
     * statut_da is exactly 'finish'.
     */
    public long insererDonneesDA2(String numero, String nom, String sexe, String ndossier, String age, String trancheAge, String itemAge, String nationalite, String cni, String profession, String statutConjugal, String localite, String quartier, String residenceHabituelle, String residenceActuelle, String tel1, String tel2, String modeEntree, String centreAyantRefere, String autreModeEntree, String scolarisation, String typePopulation, String autrePopulation, String protectionSociale, String service, String provider, String date, String heure, String statut, String statutConjugalAutre) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_da", numero);
        values.put("noms_da", nom);
        values.put("sexe_da", sexe);
        values.put("ndossier_da", ndossier);
        values.put("age_da", age);
        values.put("tage_da", trancheAge);
        values.put("itemage_da", itemAge);
        values.put("nationalite_da", nationalite);
        values.put("cni_da", cni);
        values.put("profession_da", profession);
        values.put("ecivil_da", statutConjugal);
        values.put("localite_da", localite);
        values.put("quartier_da", quartier);
        values.put("sdomicile", residenceHabituelle);
        values.put("ractuelle", residenceActuelle);
        values.put("telun_da", tel1);
        values.put("teldeux_da", tel2);
        values.put("mentree_da", modeEntree);
        values.put("carefere", centreAyantRefere);
        values.put("amentree_da", autreModeEntree);
        values.put("cscolarisation_da", scolarisation);
        values.put("tpopulation_da", typePopulation);
        values.put("aphrisque_da", autrePopulation);
        values.put("psociale_da", protectionSociale);
        values.put("type_consult", service);
        values.put("provider_da", provider);
        values.put("date_da", date);
        values.put("datetime_da", heure);
        values.put("statut_da", statut);
        values.put("statutautre_da", statutConjugalAutre);

        long rowId = db.insert(DA_SPACE2, null, values);
        return rowId;
    }

    /**
     * Eighteen positional parameters, several packed onto each line of puts. The measurements are
     * stored exactly as given, with no unit conversion, so the caller fixes the units.
     */
    public long insererDonneesECCP(String numero,String motif,String poids,String taille,String imc,String zscore,String temperature,String frequenceRespiratoire,String ta,String perimetreBrachial,
                                   String pouls,String perimetreCranien,String etatNutritionnel,String tuberculose,String examenPhysique,String diagnostic,String autresPathologies,String statut) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_eccp", numero); values.put("motif_eccp", motif);
        values.put("poids_eccp", poids); values.put("taille_eccp", taille); values.put("imc_eccp", imc); values.put("zscore_eccp", zscore);
        values.put("temperature_eccp", temperature); values.put("frespiratoire_eccp", frequenceRespiratoire); values.put("ta_eccp", ta); values.put("brachial_eccp", perimetreBrachial);
        values.put("pouls_eccp", pouls); values.put("cranien_eccp", perimetreCranien);values.put("nutrition_eccp", etatNutritionnel); values.put("tuberculose_eccp", tuberculose);
        values.put("ephysique_eccp", examenPhysique); values.put("diagnostic_eccp", diagnostic); values.put("apathologie_eccp", autresPathologies); values.put("statut_eccp", statut);

        long rowId = db.insert(ECCP_SPACE, null, values);
        return rowId;
    }

    /**
     * Same mapping as insererDonneesECCP, written to the twin named by ECCP_SPACE2
     * ("eccp_spacee"), which synECCP reads.
     */
    public long insererDonneesECCP2(String numero,String motif,String poids,String taille,String imc,String zscore,String temperature,String frequenceRespiratoire,String ta,String perimetreBrachial,
                                   String pouls,String perimetreCranien,String etatNutritionnel,String tuberculose,String examenPhysique,String diagnostic,String autresPathologies,String statut) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_eccp", numero); values.put("motif_eccp", motif);
        values.put("poids_eccp", poids); values.put("taille_eccp", taille); values.put("imc_eccp", imc); values.put("zscore_eccp", zscore);
        values.put("temperature_eccp", temperature); values.put("frespiratoire_eccp", frequenceRespiratoire); values.put("ta_eccp", ta); values.put("brachial_eccp", perimetreBrachial);
        values.put("pouls_eccp", pouls); values.put("cranien_eccp", perimetreCranien);values.put("nutrition_eccp", etatNutritionnel); values.put("tuberculose_eccp", tuberculose);
        values.put("ephysique_eccp", examenPhysique); values.put("diagnostic_eccp", diagnostic); values.put("apathologie_eccp", autresPathologies); values.put("statut_eccp", statut);

        long rowId = db.insert(ECCP_SPACE2, null, values);
        return rowId;
    }

    /**
     * Twenty-one positional parameters. Names map to abbreviated columns, for example
     * goutteEpaisse to ge_ec, remiseMilda to rmilda_ec and compteRenduOperatoire to
     * compterendu_ec.
     */
    public long insererDonneesEC(String numero,String tdrPaludisme,String goutteEpaisse,String mildaEnfant,String remiseMilda,String cdipPropose,String cdipRealise,String codeDepistage,String glycemieAJeun,String glycemieNonAJeun,
                                 String autresExamens,String petiteChirurgie,String actePetiteChirurgie,String autrePetiteChirurgie,String soinsInfirmiers,String autreSoins,String chirurgieMajeure,String acteChirurgieMajeure,String autreChirurgieMajeure,String compteRenduOperatoire,String statut) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_ec", numero); values.put("tdr_ec", tdrPaludisme);
        values.put("ge_ec", goutteEpaisse); values.put("milda_ec", mildaEnfant); values.put("rmilda_ec", remiseMilda); values.put("cdipp_ec", cdipPropose);
        values.put("cdipr_ec", cdipRealise); values.put("coded_ec", codeDepistage); values.put("glycemie_ec", glycemieAJeun); values.put("glycemien_ec", glycemieNonAJeun);
        values.put("autree_ec", autresExamens); values.put("pchirurgie_ec", petiteChirurgie);values.put("apchirurgie_ec", actePetiteChirurgie); values.put("aptchirurgie_ec", autrePetiteChirurgie);
        values.put("soins_ec", soinsInfirmiers); values.put("asoins_ec", autreSoins); values.put("chirurgiem_ec", chirurgieMajeure); values.put("achirurgiem_ec", acteChirurgieMajeure); values.put("atchirurgiem_ec", autreChirurgieMajeure);
        values.put("compterendu_ec", compteRenduOperatoire); values.put("statut_ec", statut);

        long rowId = db.insert(EC_SPACE, null, values);
        return rowId;
    }
    /**
     * Same mapping as insererDonneesEC, written to ec_space2, which synEC reads where statut_ec is
     * 'finish'.
     */
    public long insererDonneesEC2(String numero,String tdrPaludisme,String goutteEpaisse,String mildaEnfant,String remiseMilda,String cdipPropose,String cdipRealise,String codeDepistage,String glycemieAJeun,String glycemieNonAJeun,
                                 String autresExamens,String petiteChirurgie,String actePetiteChirurgie,String autrePetiteChirurgie,String soinsInfirmiers,String autreSoins,String chirurgieMajeure,String acteChirurgieMajeure,String autreChirurgieMajeure,String compteRenduOperatoire,String statut) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("numero_ec", numero); values.put("tdr_ec", tdrPaludisme);
        values.put("ge_ec", goutteEpaisse); values.put("milda_ec", mildaEnfant); values.put("rmilda_ec", remiseMilda); values.put("cdipp_ec", cdipPropose);
        values.put("cdipr_ec", cdipRealise); values.put("coded_ec", codeDepistage); values.put("glycemie_ec", glycemieAJeun); values.put("glycemien_ec", glycemieNonAJeun);
        values.put("autree_ec", autresExamens); values.put("pchirurgie_ec", petiteChirurgie);values.put("apchirurgie_ec", actePetiteChirurgie); values.put("aptchirurgie_ec", autrePetiteChirurgie);
        values.put("soins_ec", soinsInfirmiers); values.put("asoins_ec", autreSoins); values.put("chirurgiem_ec", chirurgieMajeure); values.put("achirurgiem_ec", acteChirurgieMajeure); values.put("atchirurgiem_ec", autreChirurgieMajeure);
        values.put("compterendu_ec", compteRenduOperatoire); values.put("statut_ec", statut);

        long rowId = db.insert(EC_SPACE2, null, values);
        return rowId;
    }

    /**
     * ndossier is what links this patient to consultation rows through da_space.ndossier_da.
     * Nothing blocks a duplicate ndossier, and two patient rows with the same number double every
     * matching record in the joins.
     */
    public long insererDonneesPatient(String noms,String sexe,String nationalite,String ndossier,String cni,String tel1,String tel2) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("noms_patient", noms); values.put("sexe_patient", sexe);
        values.put("nationalite_patient", nationalite); values.put("ndossier_patient", ndossier);
        values.put("cni_patient", cni); values.put("telu_patient", tel1);
        values.put("teld_patient", tel2);

        long rowId = db.insert(PATIENT_SPACE, null, values);
        return rowId;
    }

    //Mise à jour de la table AI_SPACE
    public int updateAISpace(String key, ContentValues values) {
        // Rewrites only the columns present in values, on every ai_space row whose numero_ai
        // equals key. It returns the number of rows changed: 0 when no row has that number, and
        // more than 1 when the number was inserted more than once. An empty ContentValues makes
        // SQLiteDatabase.update throw IllegalArgumentException. A key in values that is not a
        // column makes the statement fail.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "numero_ai = ?";
        String[] whereArgs = {key};
        // Only the working table is changed; the ai_space2 twin keeps its earlier values.
        int updatedRows = db.update(AI_SPACE, values, whereClause, whereArgs);
        return updatedRows;
    }

    //Mise à jour de la table CRO_SPACE
    public int updateCROSpace(String key, ContentValues values) {
        // Same behaviour as updateAISpace, on cro_space rows matched by numero_cro.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "numero_cro = ?";
        String[] whereArgs = {key};
        int updatedRows = db.update(CRO_SPACE, values, whereClause, whereArgs);
        return updatedRows;
    }

    //Mise à jour de la table CR_SPACE
    public int updateCRSpace(String key, ContentValues values) {
        // Same behaviour as updateAISpace, on cr_space rows matched by numero_cr. Because synCR
        // reads cr_space, changes made here show up in its result.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "numero_cr = ?";
        String[] whereArgs = {key};
        int updatedRows = db.update(CR_SPACE, values, whereClause, whereArgs);
        return updatedRows;
    }

    //Mise à jour de la table CTT_SPACE
    public int updateCTTSpace(String key, ContentValues values) {
        // Same behaviour as updateAISpace, on ctt_space rows matched by numero_ctt. Values may
        // include pathologie_ctt, which insererDonneesCTT leaves NULL.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "numero_ctt = ?";
        String[] whereArgs = {key};
        int updatedRows = db.update(CTT_SPACE, values, whereClause, whereArgs);
        return updatedRows;
    }

    //Mise à jour de la table ECCP_SPACE
    public int updateECCPSpace(String key, ContentValues values) {
        // Same behaviour as updateAISpace, on eccp_space rows matched by numero_eccp.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "numero_eccp = ?";
        String[] whereArgs = {key};
        int updatedRows = db.update(ECCP_SPACE, values, whereClause, whereArgs);
        return updatedRows;
    }

    //Mise à jour de la table EC_SPACE
    public int updateECSpace(String key, ContentValues values) {
        // Same behaviour as updateAISpace, on ec_space rows matched by numero_ec.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "numero_ec = ?";
        String[] whereArgs = {key};
        int updatedRows = db.update(EC_SPACE, values, whereClause, whereArgs);
        return updatedRows;
    }

    /**
     * Builds a JSON array string from every ai_space row, keeping only the first three columns. It
     * returns "[]" when the table is empty.
     */
    public String getAISpaceDataAsJSON() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + AI_SPACE;
        Cursor cursor = db.rawQuery(selectQuery, null);

        JSONArray jsonArray = new JSONArray();
        // moveToFirst returns false on an empty result, so the do/while body runs only when there
        // is at least one row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Columns are read by position: 0, 1 and 2 are id, numero_ai and traitement_ai
                    // in the CREATE TABLE order, so reordering that statement changes what these
                    // keys hold. getString turns the integer id into its decimal text.
                    jsonObject.put("id", cursor.getString(0)); // id
                    jsonObject.put("numero_ai", cursor.getString(1)); // numero_ai
                    jsonObject.put("traitement_ai", cursor.getString(2));
                } catch (JSONException e) {
                    // A failed put is only logged; the partly filled object is still added to the
                    // array on the next line.
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            } while (cursor.moveToNext());

        }
        if (cursor != null) cursor.close();

        // The cursor is already closed here, and the database stays open for later calls.
        return jsonArray.toString();
    }

    // Exemple d'appel de la méthode updateAISpace
    public void exempleUtilisationUpdateAI() {
        // Créer un objet ContentValues pour représenter les nouvelles valeurs à mettre à jour
        ContentValues values = new ContentValues();
        // Demonstrates the update call. It rewrites traitement_ai only on ai_space rows whose
        // numero_ai is the fixed key below, changes nothing when no such row exists, and discards
        // the returned count.
        values.put("traitement_ai", "Nouveau traitement");

        // Spécifier la clé "numero_ai" pour la condition WHERE
        String key = "AI123";

        // Appeler la méthode updateAISpace pour effectuer la mise à jour
        updateAISpace(key, values);
    }


    /**
     * Returns one JSON object string per da_space row whose numero_da equals numero, with every
     * column keyed by its name. It returns an empty array when nothing matches and null if
     * building the JSON fails. The query has no ORDER BY, so rows with the same number come back
     * in no guaranteed order.
     */
    public String[] selectDASpace(String numero)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] dataset = null;
        Cursor cursor = null;

        try {
            String[] columns = null; // Vous pouvez spécifier les colonnes que vous souhaitez récupérer, ou null pour toutes les colonnes
            // String.valueOf turns a null numero into the text "null", so the query then looks for
            // that literal value instead of failing.
            String[] selectionArgs = {String.valueOf(numero)};
            cursor = db.query(DA_SPACE, columns, "numero_da=?", selectionArgs, null, null, null);
            JSONArray jsonArray = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    // Copies each column by name. getString returns numbers as text, and a NULL
                    // column gives null, which JSONObject.put treats as a removal, so NULL columns
                    // are missing from the object rather than present with a null value.
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String columnName = cursor.getColumnName(i);
                        String columnValue = cursor.getString(i);
                        jsonObject.put(columnName, columnValue);
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            // The JSONArray is unpacked back into a plain String array, one serialized object per
            // row, so dataset.length equals the number of matching rows.
            dataset = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                dataset[i] = jsonArray.getJSONObject(i).toString();
            }
        }

        catch (JSONException e) {

            e.printStackTrace();
            // Setting dataset to null on failure lets callers tell an error apart from a number
            // with no rows, which returns a zero-length array.
            dataset = null;

        }

        finally {

            // Vérifiez que le curseur n'est pas null avant de le fermer
            if (cursor != null) {
                // Only the cursor is closed; the database stays open for the other methods.
                cursor.close();
            }

        }

        return dataset;
    }

    /**
     * Same row-to-JSON shape as selectDASpace, over ai_space rows whose numero_ai equals numero.
     * Every column is included, not only the three that getAISpaceDataAsJSON keeps.
     */
    public String[] selectAISpace(String numero)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] dataset = null;
        Cursor cursor = null;

        try {
            String[] columns = null; // Vous pouvez spécifier les colonnes que vous souhaitez récupérer, ou null pour toutes les colonnes
            String[] selectionArgs = {String.valueOf(numero)};
            cursor = db.query(AI_SPACE, columns, "numero_ai=?", selectionArgs, null, null, null);
            JSONArray jsonArray = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String columnName = cursor.getColumnName(i);
                        String columnValue = cursor.getString(i);
                        jsonObject.put(columnName, columnValue);
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            dataset = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                dataset[i] = jsonArray.getJSONObject(i).toString();
            }
        }

        catch (JSONException e) {

            e.printStackTrace();
            dataset = null;

        }

        finally {

            // Vérifiez que le curseur n'est pas null avant de le fermer
            if (cursor != null) {
                cursor.close();
            }

        }

        return dataset;
    }

    /**
     * Same row-to-JSON shape as selectDASpace, over eccp_space rows matched by numero_eccp. The
     * measurements come back as the text they were stored as.
     */
    public String[] selectECCPSpace(String numero)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] dataset = null;
        Cursor cursor = null;

        try {
            String[] columns = null; // Vous pouvez spécifier les colonnes que vous souhaitez récupérer, ou null pour toutes les colonnes
            String[] selectionArgs = {String.valueOf(numero)};
            cursor = db.query(ECCP_SPACE, columns, "numero_eccp=?", selectionArgs, null, null, null);
            JSONArray jsonArray = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String columnName = cursor.getColumnName(i);
                        String columnValue = cursor.getString(i);
                        jsonObject.put(columnName, columnValue);
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            dataset = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                dataset[i] = jsonArray.getJSONObject(i).toString();
            }
        }

        catch (JSONException e) {

            e.printStackTrace();
            dataset = null;

        }

        finally {

            // Vérifiez que le curseur n'est pas null avant de le fermer
            if (cursor != null) {
                cursor.close();
            }

        }

        return dataset;
    }

    /**
     * Same row-to-JSON shape as selectDASpace, over ec_space rows matched by numero_ec.
     */
    public String[] selectECSpace(String numero)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] dataset = null;
        Cursor cursor = null;

        try {
            String[] columns = null; // Vous pouvez spécifier les colonnes que vous souhaitez récupérer, ou null pour toutes les colonnes
            String[] selectionArgs = {String.valueOf(numero)};
            cursor = db.query(EC_SPACE, columns, "numero_ec=?", selectionArgs, null, null, null);
            JSONArray jsonArray = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String columnName = cursor.getColumnName(i);
                        String columnValue = cursor.getString(i);
                        jsonObject.put(columnName, columnValue);
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            dataset = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                dataset[i] = jsonArray.getJSONObject(i).toString();
            }
        }

        catch (JSONException e) {

            e.printStackTrace();
            dataset = null;

        }

        finally {

            // Vérifiez que le curseur n'est pas null avant de le fermer
            if (cursor != null) {
                cursor.close();
            }

        }

        return dataset;
    }

    /**
     * Same row-to-JSON shape as selectDASpace, over ctt_space rows matched by numero_ctt. A NULL
     * pathologie_ctt is missing from the object.
     */
    public String[] selectCTTSpace(String numero)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] dataset = null;
        Cursor cursor = null;

        try {
            String[] columns = null; // Vous pouvez spécifier les colonnes que vous souhaitez récupérer, ou null pour toutes les colonnes
            String[] selectionArgs = {String.valueOf(numero)};
            cursor = db.query(CTT_SPACE, columns, "numero_ctt=?", selectionArgs, null, null, null);
            JSONArray jsonArray = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String columnName = cursor.getColumnName(i);
                        String columnValue = cursor.getString(i);
                        jsonObject.put(columnName, columnValue);
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            dataset = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                dataset[i] = jsonArray.getJSONObject(i).toString();
            }
        }

        catch (JSONException e) {

            e.printStackTrace();
            dataset = null;

        }

        finally {

            // Vérifiez que le curseur n'est pas null avant de le fermer
            if (cursor != null) {
                cursor.close();
            }

        }

        return dataset;
    }

    /**
     * Same row-to-JSON shape as selectDASpace, over cr_space rows matched by numero_cr.
     */
    public String[] selectCRSpace(String numero)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] dataset = null;
        Cursor cursor = null;

        try {
            String[] columns = null; // Vous pouvez spécifier les colonnes que vous souhaitez récupérer, ou null pour toutes les colonnes
            String[] selectionArgs = {String.valueOf(numero)};
            cursor = db.query(CR_SPACE, columns, "numero_cr=?", selectionArgs, null, null, null);
            JSONArray jsonArray = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String columnName = cursor.getColumnName(i);
                        String columnValue = cursor.getString(i);
                        jsonObject.put(columnName, columnValue);
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            dataset = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                dataset[i] = jsonArray.getJSONObject(i).toString();
            }
        }

        catch (JSONException e) {

            e.printStackTrace();
            dataset = null;

        }

        finally {

            // Vérifiez que le curseur n'est pas null avant de le fermer
            if (cursor != null) {
                cursor.close();
            }

        }

        return dataset;
    }

    /**
     * Same row-to-JSON shape as selectDASpace, over cro_space rows matched by numero_cro.
     */
    public String[] selectCROSpace(String numero)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] dataset = null;
        Cursor cursor = null;

        try {
            String[] columns = null; // Vous pouvez spécifier les colonnes que vous souhaitez récupérer, ou null pour toutes les colonnes
            String[] selectionArgs = {String.valueOf(numero)};
            cursor = db.query(CRO_SPACE, columns, "numero_cro=?", selectionArgs, null, null, null);
            JSONArray jsonArray = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String columnName = cursor.getColumnName(i);
                        String columnValue = cursor.getString(i);
                        jsonObject.put(columnName, columnValue);
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            dataset = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                dataset[i] = jsonArray.getJSONObject(i).toString();
            }
        }

        catch (JSONException e) {

            e.printStackTrace();
            dataset = null;

        }

        finally {

            // Vérifiez que le curseur n'est pas null avant de le fermer
            if (cursor != null) {
                cursor.close();
            }

        }

        return dataset;
    }

    /**
     * Same row-to-JSON shape as selectDASpace, but it looks patients up by file number
     * (ndossier_patient) rather than by a record number, since patient_space has none.
     */
    public String[] selectPATIENTSpace(String ndossier)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] dataset = null;
        Cursor cursor = null;

        try {
            String[] columns = null; // Vous pouvez spécifier les colonnes que vous souhaitez récupérer, ou null pour toutes les colonnes
            String[] selectionArgs = {String.valueOf(ndossier)}; // Le numéro de dossier du patient
            // The match is an exact text comparison, so a file number stored with different
            // spacing or case is not found.
            cursor = db.query(PATIENT_SPACE, columns, "ndossier_patient=?", selectionArgs, null, null, null);
            JSONArray jsonArray = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String columnName = cursor.getColumnName(i);
                        String columnValue = cursor.getString(i);
                        jsonObject.put(columnName, columnValue);
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            dataset = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                dataset[i] = jsonArray.getJSONObject(i).toString();
            }
        }

        catch (JSONException e) {

            e.printStackTrace();
            dataset = null;

        }

        finally {

            // Vérifiez que le curseur n'est pas null avant de le fermer
            if (cursor != null) {
                cursor.close();
            }

        }

        return dataset;
    }

    /**
     * Returns an open cursor that the caller must close. It puts each consultation together from
     * the seven part tables plus the patient found by file number.
     */
    public Cursor synBaseDonnees()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // A record appears only if all eight tables match: the seven parts by numero_da, and
        // patient_space through ndossier_da. Matches multiply, so one record with two patient rows
        // under the same file number gives two result rows. Repeated column names such as id and
        // statut columns appear once per table, so read them by position.
        String query = "SELECT  da_space.*, cro_space.*, cr_space.*, ctt_space.*, ai_space.*, eccp_space.*, ec_space.*, patient_space.* " +
                "FROM da_space " +
                "INNER JOIN cro_space ON da_space.numero_da = cro_space.numero_cro " +
                "INNER JOIN cr_space ON da_space.numero_da=cr_space.numero_cr " +
                "INNER JOIN ctt_space ON da_space.numero_da=ctt_space.numero_ctt " +
                "INNER JOIN ai_space ON da_space.numero_da=ai_space.numero_ai " +
                "INNER JOIN patient_space ON da_space.ndossier_da=patient_space.ndossier_patient " +
                "INNER JOIN eccp_space ON da_space.numero_da=eccp_space.numero_eccp " +
                "INNER JOIN ec_space ON da_space.numero_da=ec_space.numero_ec " +
                "ORDER BY datetime_da DESC";
        return  db.rawQuery(query, null);
    }

    /**
     * Returns an open cursor over the twin table. The caller must close it.
     */
    public Cursor synDA()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // The comparison with 'finish' is case-sensitive under SQLite's default BINARY collation,
        // so "Finish" or "finish " is not picked up.
        String query = "SELECT  * FROM da_space2 WHERE statut_da = 'finish'";
        return db.rawQuery(query, null);
    }
    /**
     * Reads the twin ai_space2 rows whose status is exactly 'finish'; the caller closes the
     * cursor.
     */
    public Cursor synAI()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM ai_space2 WHERE statut_ai = 'finish'";
        return db.rawQuery(query, null);
    }
    /**
     * Reads the twin ECCP rows whose status is exactly 'finish'; the caller closes the cursor.
     */
    public Cursor synECCP()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // The table name must stay equal to ECCP_SPACE2 ("eccp_spacee"), since it is written here
        // as a literal rather than taken from the constant.
        String query = "SELECT  * FROM eccp_spacee WHERE statut_eccp = 'finish'";
        return db.rawQuery(query, null);
    }
    /**
     * Reads the twin ec_space2 rows whose status is exactly 'finish'; the caller closes the
     * cursor.
     */
    public Cursor synEC()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM ec_space2 WHERE statut_ec = 'finish'";
        return db.rawQuery(query, null);
    }
    /**
     * Reads the twin ctt_space2 rows whose status is exactly 'finish'; these are the rows where
     * insererDonneesCTT2 filled pathologie_ctt.
     */
    public Cursor synCTT()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM ctt_space2 WHERE statut_ctt = 'finish'";
        return db.rawQuery(query, null);
    }
    /**
     * Returns an open cursor over CR rows whose status is exactly 'finish'; the caller closes it.
     */
    public Cursor synCR()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // This reads the working cr_space table, which insererDonneesCR and updateCRSpace write
        // to, and not the cr_space2 twin.
        String query = "SELECT  * FROM cr_space WHERE statut_cr = 'finish'";

        return db.rawQuery(query, null);
    }

    /**
     * Returns an open cursor over the fully joined records, as in synBaseDonnees, restricted to
     * those whose date_da equals today. The caller closes it.
     */
    public Cursor statBase() {
        SQLiteDatabase db = this.getReadableDatabase();
        // LocalDate.now() uses the device's default time zone, so "today" follows the phone's
        // clock and zone setting.
        LocalDate dateActuelle = LocalDate.now();
        String query = "SELECT da_space.*, cro_space.*, cr_space.*, ctt_space.*, ai_space.*, eccp_space.*, ec_space.*, patient_space.* " +
                "FROM da_space " +
                "INNER JOIN cro_space ON da_space.numero_da = cro_space.numero_cro " +
                "INNER JOIN cr_space ON da_space.numero_da=cr_space.numero_cr " +
                "INNER JOIN ctt_space ON da_space.numero_da=ctt_space.numero_ctt " +
                "INNER JOIN ai_space ON da_space.numero_da=ai_space.numero_ai " +
                "INNER JOIN patient_space ON da_space.ndossier_da=patient_space.ndossier_patient " +
                "INNER JOIN eccp_space ON da_space.numero_da=eccp_space.numero_eccp " +
                "INNER JOIN ec_space ON da_space.numero_da=ec_space.numero_ec " +
                "AND date_da = ?";


        // LocalDate.toString gives ISO yyyy-MM-dd, so this matches only when date_da holds exactly
        // that text. The date test sits in the last join's ON clause, which has the same effect as
        // a WHERE clause for an inner join.
        return db.rawQuery(query, new String[]{String.valueOf(dateActuelle)});
    }


    /**
     * Returns an open cursor over the joined records whose date_da falls in a window that ends
     * just before today. The caller closes it.
     */
    public Cursor statBase7() {
        SQLiteDatabase db = this.getReadableDatabase();
        LocalDate dateActuelle = LocalDate.now();

        // Soustraire 8 jours à la date actuelle
        LocalDate dateSept = dateActuelle.minusDays(8);
        // Zero-padded yyyy-MM-dd strings sort as text in date order, which is what lets the SQL
        // compare dates with >= and <.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        // Formater les dates dans le format souhaité
        String dateFormat = dateSept.format(formatter);
        String dateActuelleFormat = dateActuelle.format(formatter);
        // With today as the 10th of a month, the lower bound is the 2nd and the upper bound is the
        // 10th (excluded). That covers the 2nd through the 9th: eight days, without today. Across
        // a month start, minusDays rolls back into the previous month, and the text comparison
        // still holds.
        String query = "SELECT da_space.*, cro_space.*, cr_space.*, ctt_space.*, ai_space.*, eccp_space.*, ec_space.*, patient_space.* " +
                "FROM da_space " +
                "INNER JOIN cro_space ON da_space.numero_da = cro_space.numero_cro " +
                "INNER JOIN cr_space ON da_space.numero_da=cr_space.numero_cr " +
                "INNER JOIN ctt_space ON da_space.numero_da=ctt_space.numero_ctt " +
                "INNER JOIN ai_space ON da_space.numero_da=ai_space.numero_ai " +
                "INNER JOIN patient_space ON da_space.ndossier_da=patient_space.ndossier_patient " +
                "INNER JOIN eccp_space ON da_space.numero_da=eccp_space.numero_eccp " +
                "INNER JOIN ec_space ON da_space.numero_da=ec_space.numero_ec " +
                "WHERE date_da >= ? AND date_da < ?";


        // Both bounds are bound parameters. Rows whose date_da is not in yyyy-MM-dd form compare
        // as arbitrary text and may fall inside or outside the window.
        return db.rawQuery(query, new String[]{String.valueOf(dateFormat), String.valueOf(dateActuelleFormat)});
    }



    /**
     * Stores a provider account row. getProvider only accepts a login when the password argument
     * here is a string produced by empreinte, so the fingerprint, not the typed password, belongs
     * in that position.
     */
    public long insererDonneesProvider(String noms,String manager,String region,String district,String etat,String qualif,String matricule,String date,
                                   String code,String numero,String provider,String password,String statut,String identifiant) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("noms", noms); values.put("manager", manager);
        values.put("region", region); values.put("district", district); values.put("etat", etat); values.put("qualif", qualif);
        values.put("matricule", matricule); values.put("datee", date); values.put("code", code); values.put("numero", numero);
        values.put("provider", provider); values.put("password", password);values.put("statut", statut); values.put("identifiant", identifiant);


        // Returns the new row id, or -1 if the insert fails. Nothing stops two rows from sharing
        // an identifiant.
        long rowId = db.insert(PROVIDER_SPACE, null, values);
        return rowId;
    }

    /**
     * Empreinte d'un mot de passe, seule conservée (provider_space, préférences) : "sel:PBKDF2" en
     * Base64. Avec le sel d'une empreinte conservée, elle la redonne pour le même mot de passe ;
     * sans empreinte, elle prend un sel neuf.
     */
    public static String empreinte(String password, String conservee) {
        // The output is the salt text, a colon and the Base64 PBKDF2 hash, so the same call serves
        // both to create a fingerprint and to check one.
        String sel;
        // The stored salt is reused only when a colon appears after at least one character. For
        // "abc:xyz" the salt is "abc". A null value, one without a colon, or one starting with a
        // colon gets a fresh salt, so its result cannot equal the value passed in.
        if (conservee != null && conservee.indexOf(':') > 0) {
            sel = conservee.substring(0, conservee.indexOf(':'));
        } else {
            // Sixteen random bytes encode to 24 Base64 characters, and the Base64 alphabet has no
            // colon, so splitting at the first colon recovers the salt exactly.
            byte[] aleatoire = new byte[16];
            new SecureRandom().nextBytes(aleatoire);
            // NO_WRAP keeps a newline out of the salt, which would otherwise change the bytes fed
            // to PBKDF2 when the salt is read back.
            sel = Base64.encodeToString(aleatoire, Base64.NO_WRAP);
        }
        try {
            // The salt's UTF-8 text, not its decoded bytes, is what goes into PBKDF2, with 10000
            // iterations and a 256-bit key. Any other checker must do the same to get a matching
            // hash. A null password throws NullPointerException at toCharArray.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), sel.getBytes(StandardCharsets.UTF_8), 10000, 256);
            // The 32-byte key encodes to 44 Base64 characters, so a fresh fingerprint is 24 + 1 +
            // 44 = 69 characters long.
            return sel + ":" + Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Turns the checked exception (for example when the algorithm is unavailable) into an
            // unchecked one, which reaches getProvider's caller uncaught.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs in two steps. First it scans the rows for identity and recomputes the fingerprint with
     * each stored salt. Then it queries again with identity and the stored value that matched, and
     * returns that cursor for the caller to test and close.
     */
    public Cursor getProvider(String identity,String password) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor holds only these two columns, so index 1 in the loop below is password.
        String[] columns = {"identifiant", "password"};
        String selection = "identifiant =? AND password =?";
        // Seule l'empreinte est conservée : on cherche celle que le mot de passe redonne.
        String conservee = "";
        // Try-with-resources closes the scan cursor before the second query is opened.
        try (Cursor lignes = db.query("provider_space", columns, "identifiant =?", new String[]{identity}, null, null, null)) {
            // Stops at the first row whose stored fingerprint the password reproduces. When
            // several accounts share an identifiant, later rows are not checked after a match.
            while (conservee.isEmpty() && lignes.moveToNext()) {
                // empreinte takes the salt from the stored value itself, so each row is checked
                // against its own salt. A NULL password column gives a fresh salt and a result
                // that cannot equal it.
                if (empreinte(password, lignes.getString(1)).equals(lignes.getString(1))) {
                    conservee = lignes.getString(1);
                }
            }
        }
        // The second query uses the stored fingerprint that matched as the password argument, so a
        // matching row comes back with the exact string from the table.
        String[] args = {identity, conservee};
        // Runs through the same connection as the scan, which is not closed here.
        return db.query("provider_space", columns, selection, args, null, null, null);
    }

    /**
     * Rewrites password and statut on every provider_space row whose provider column equals
     * provider, and returns how many rows changed (0 when none match). The value goes in as given,
     * so for getProvider to accept the new password it must be an empreinte result.
     */
    public int updateProvider(String provider,String password,String statut)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Créer un objet ContentValues pour représenter les nouvelles valeurs à mettre à jour
        ContentValues values = new ContentValues();
        // Only these two columns change; identifiant and the other account fields stay as they
        // were.
        values.put("password", password);values.put("statut", statut);

        // Spécifier la clé "provider" pour la condition WHERE
        String key = provider;

        // Matches on the provider column, not identifiant, so an account is found by a different
        // key here than in getProvider and selectProvider.
        int updatedRows = db.update(PROVIDER_SPACE, values, "provider = ?", new String[]{key});


        return updatedRows;
    }

    /**
     * Same row-to-JSON shape as selectDASpace, over provider_space rows matched by identifiant.
     * Every column is included, password fingerprint too, so the result holds the salt:hash
     * string.
     */
    public String[] selectProvider(String identifiant)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String[] dataset = null;
        Cursor cursor = null;

        try {
            String[] columns = null; // Vous pouvez spécifier les colonnes que vous souhaitez récupérer, ou null pour toutes les colonnes
            String[] selectionArgs = {String.valueOf(identifiant)};
            // A null identifiant becomes the text "null" through String.valueOf and matches only
            // an account with that literal value.
            cursor = db.query(PROVIDER_SPACE, columns, "identifiant=?", selectionArgs, null, null, null);
            JSONArray jsonArray = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String columnName = cursor.getColumnName(i);
                        String columnValue = cursor.getString(i);
                        jsonObject.put(columnName, columnValue);
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            // One serialized object per matching account; zero-length when the identifiant is
            // unknown, and null after a JSONException.
            dataset = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                dataset[i] = jsonArray.getJSONObject(i).toString();
            }
        }

        catch (JSONException e) {

            e.printStackTrace();
            dataset = null;

        }

        finally {

            // Vérifiez que le curseur n'est pas null avant de le fermer
            if (cursor != null) {
                cursor.close();
            }

        }

        return dataset;
    }



}
