/*
 * Wraps each server call of the app in a Volley StringRequest aimed at a path under "api/" of the
 * base address held in the string resource R.string.ip, and adds it to one static RequestQueue
 * shared by every instance. Most methods post the form values they are given and hand the raw
 * response text, or the VolleyError, to the caller's ReponseServer; since the queue works
 * asynchronously, each method returns before either callback runs. Some requests read ids from
 * Stock, and the sync methods read rows from BaseDonnees, inside getParams, so those reads happen
 * when Volley builds the body on its network thread rather than at the call. The sync methods post
 * to SyncFullUpdate with empty listeners, and syncData queues five of them before its own post.
 */
package com.wellarex.wellarex.core;

import android.content.Context;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wellarex.wellarex.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep no per-request state beyond the context and the Stock that getVersion sets, so
 * one instance can issue any number of calls; each call builds a fresh request and returns at
 * once.
 */
public class ControlsApp {

    /**
     * Read by every method to resolve R.string.ip and to reach the shared queue; the anonymous
     * request classes also hold the outer instance, so this context stays referenced until their
     * requests finish.
     */
    private Context context;
    /**
     * Assigned only by getVersion and read only by that method's response listener; the other
     * methods that need Stock make a local one on each call instead.
     */
    private Stock stock;

    /** The application's one request queue, which every request of the app goes through. */
    private static RequestQueue requestQueue;

    /**
     * The context is kept for resources, the request queue, Stock and BaseDonnees, so it has to
     * stay usable for as long as requests from this object can still be in flight.
     */
    public ControlsApp(Context context) {

        this.context = context;

    }

    /**
     * The application's request queue, made with the application context at the first request, so
     * that its dispatcher threads and cache serve every request instead of one set per call.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        // The check runs inside the synchronized method, so two threads calling at once cannot
        // both see null and build two queues, each with its own dispatcher threads.
        if (requestQueue == null) {
            // The queue outlives any one caller in this static field; building it from the
            // application context rather than the given one keeps it from holding an Activity
            // alive. Volley.newRequestQueue also starts the queue, so requests added later are
            // dispatched without a separate start call.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The response text goes to onSuccess unchanged, and whatever failure Volley reports, such as
     * no connection, a timeout or a non-2xx status, goes to onError; deciding whether the
     * credentials were accepted is left to the caller's handling of that text.
     */
    public void validConnect(final String identifiant, final String password, final ReponseServer reponseServer) {
        // The path is appended straight after the resource value, so that value must end with the
        // path separator; without it "api" would be glued onto the last segment of the base
        // address.
        String url = context.getResources().getString(R.string.ip)+"api/providerValidConnect";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);

            }
        }) {
            // Volley calls getParams when it encodes the POST body, form-URL-encoded in UTF-8 by
            // default, after this method has returned; that is why the arguments are final and
            // captured here. A null argument cannot be encoded, so it makes the request fail
            // instead of sending an empty field.
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("id_provider", identifiant);
                params.put("psw_provider", password);
                return params;
            }
        };
        // Every call adds to the application's one RequestQueue, whose dispatcher threads send
        // the requests of separate calls in no set order.
        requestQueue(context).add(request);
    }



    /**
     * Asks the server for its version and takes no callback: a differing answer is stored in Stock
     * under "miseaJour" and a failure is dropped, so callers learn the result only by reading
     * Stock later.
     */
    public void getVersion( ) {
        // The query string is written into the URL because a GET request carries no body, so
        // values returned from getParams would not reach the server.
        String url = context.getResources().getString(R.string.ip)+"api/getVersion?sdigsv=version";
        // Built before the request is queued so the listener, which runs later on Volley's
        // delivery thread, finds it in the field. Another getVersion call before the response
        // arrives replaces the field, and the earlier response is then written through the newer
        // Stock.
        stock = new Stock(context);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The test is an exact string match against "1.0": an answer of "1.0" stores
                // nothing, so an earlier stored value stays, while "1.1", "1.00" or "1.0" followed
                // by a newline all differ and are stored as they stand.
                if (!response.equals("1.0")){
                    stock.updateSpace("miseaJour", response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) ;
        requestQueue(context).add(request);
    }

    /**
     * Every argument is a String, so the compiler cannot catch two arguments passed in swapped
     * positions; callers must follow this order exactly, which differs from the order the fields
     * are put below. The request posts to UpdateDaNouveau and carries no record number, unlike
     * sendDonneesAdministrativeAncien.
     */
    public void sendDonneesAdministrative(final String modeEntreex, final String centreAyantReferex,
                                          final String autreModeEntreex, final String nomsEtPrenomsx,
                                          final String sexex, final String ageex,
                                          final String ageItem, final String enCoursDeScolarisationx,
                                          final String trancheDagex, final String nationalitex, final String numeroPieceDitentitex,
                                          final String professionx, final String statutConjugalx, final String statutConjugalAutreAPreciserxx,
                                          final String residenceHabituellex, final String residenceActuellex,
                                          final String telephone1x, final String telephone2x, final String typeDePopulationx,
                                          final String autrePopulationsAHautRisquexx, final String protectionSocialeX,
                                          final String provider, final String service, final ReponseServer reponseServer) {
        String url = context.getResources().getString(R.string.ip)+"api/UpdateDaNouveau";
        // Volley's default retry policy can send a timed-out POST a second time, so the server may
        // receive the same form twice, while onSuccess or onError still runs once for the request.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // The map is a HashMap, so the fields go on the wire in hash order, not in the
                // order of these put calls; the server has to look them up by key.
                params.put("noms", nomsEtPrenomsx);
                params.put("sexe", sexex);
                params.put("age", ageex);
                // itemage carries ageItem next to the raw age value, and both are sent as given;
                // no range or format check happens on this side.
                params.put("itemage", ageItem);
                params.put("tranche", trancheDagex);
                params.put("nationalite", nationalitex);
                params.put("profession", professionx);
                params.put("statut", statutConjugalx);
                // localite and quartier are always posted as empty strings; no argument feeds
                // them, yet both keys are still present in the body.
                params.put("localite", "");
                params.put("quartier", "");
                // The keys do not follow the argument names here: residenceActuellex is sent as
                // "situation" and residenceHabituellex as "residence".
                params.put("situation", residenceActuellex);
                params.put("residence", residenceHabituellex);
                params.put("num1", telephone1x);
                params.put("num2", telephone2x);
                params.put("mode", modeEntreex);
                params.put("centre", centreAyantReferex);
                params.put("autremode", autreModeEntreex);
                params.put("scolarisation", enCoursDeScolarisationx);
                params.put("population", typeDePopulationx);
                params.put("apopulation", autrePopulationsAHautRisquexx);
                params.put("protection", protectionSocialeX);
                params.put("cni", numeroPieceDitentitex);
                params.put("statutprecis", statutConjugalAutreAPreciserxx);
                params.put("provider", provider);
                // The service argument is sent under "serviceProvider" on this endpoint, whereas
                // sendDonneesAdministrativeAncien sends the same argument under "service".
                params.put("serviceProvider", service);

                return params;
            }
        };
        requestQueue(context).add(request);
    }

    /**
     * Posts fifteen values to UpdateAntecedantsInformations, with numero naming the record they
     * belong to; as with the other form methods, values are sent as given and the response or
     * error goes to the callback.
     */
    public void sendAntecedantsInformations( final String traitementMedicamteauxAnterieurx,
                                      final String htax, final String diabetex, final String autreAntecedentsMedicauxx,
                                      final String antecedentChirurgicauxx, final String gynecoObstetricauxx,
                                      final String ddrx, final String grossesseEnCoursx, final String ageGestationnellex,
                                      final String modeDeViex, final String alcoolx, final String tabacx,
                                      final String typeDeVisitex, final String numero,
                                      final String autreInformations, final ReponseServer reponseServer) {
        String url = context.getResources().getString(R.string.ip)+"api/UpdateAntecedantsInformations";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("traitement", traitementMedicamteauxAnterieurx);
                params.put("hta", htax);
                params.put("diabete", diabetex);
                params.put("autre", autreAntecedentsMedicauxx);
                params.put("antecedent", antecedentChirurgicauxx);
                params.put("gyneco", gynecoObstetricauxx);
                params.put("ddr", ddrx);
                params.put("grossesse", grossesseEnCoursx);
                // These keys reuse names from the administrative form with other content: "age"
                // here carries ageGestationnellex and "mode" carries modeDeViex, not the values
                // sent under the same keys to UpdateDaNouveau.
                params.put("age", ageGestationnellex);
                params.put("mode", modeDeViex);
                params.put("tabac", tabacx);
                params.put("alcool", alcoolx);
                params.put("type", typeDeVisitex);
                params.put("numero", numero);
                params.put("autreinformation", autreInformations);
                return params;
            }
        };
        requestQueue(context).add(request);
    }



    /**
     * Posts to UpdateECCP with numero as the record key. Values such as imcx and zscorex arrive
     * already worked out by the caller; nothing here derives them from poidsx or taillex or checks
     * that they agree.
     */
    public void sendExamenCliniqueConstantesPhysique(final String motifDeConsultationx,
                                                     final String poidsx, final String taillex, final String imcx, final String zscorex,
                                                     final String temperaturex, final String frequenceRespiratoirex,
                                                     final String tax, final String perimetreBrachialx, final String poulsx,
                                                     final String perimetreCranienx, final String etatNutritionnelx,
                                                     final String rechercheActiveDeTuberculosex, final String examenPhysiquex,
                                                     final String diagnosticRetenux,final String autresPathalogiesAssocieesx,
                                                     final String numero, final ReponseServer reponseServer) {
        String url = context.getResources().getString(R.string.ip)+"api/UpdateECCP";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("motif", motifDeConsultationx);
                // poidsx goes under "kg"; the key names a unit, but the value is passed through as
                // given with no conversion.
                params.put("kg", poidsx);
                params.put("taille", taillex);
                params.put("imc", imcx);
                params.put("zscore", zscorex);
                params.put("temperature", temperaturex);
                params.put("frequence", frequenceRespiratoirex);
                params.put("ta", tax);
                params.put("brachial", perimetreBrachialx);
                params.put("pouls", poulsx);
                params.put("cranien", perimetreCranienx);
                params.put("nutrition", etatNutritionnelx);
                params.put("tuberculose", rechercheActiveDeTuberculosex);
                params.put("physique", examenPhysiquex);
                params.put("diagnostic", diagnosticRetenux);
                params.put("autre", autresPathalogiesAssocieesx);
                params.put("numero", numero);
                return params;
            }
        };
        requestQueue(context).add(request);
    }


    /**
     * Posts eighteen values to UpdateEC with numero as the record key; each goes under a short key
     * that cannot be derived from its argument name, so edits must keep the pairs below intact.
     */
    public void sendExamensComplementaires(final String tdrPaludismex, final String gouteEpaissex,
                                           final String mildaEnfantx, final String remiseMildax, final String cdipProposex,
                                           final String cdipRealisex, final String codeDepistagePatientx, final String glyecemieAJeunEditx,
                                           final String glycemieNonAJeunEditx, final String autresExamensx, final String acteDePetiteChirurgiex,
                                           final String autrePetiteChirurgiex, final String soinsInfirmiersx,
                                           final String autreSoinsx, final String acteChirurgieMajeurex,
                                           final String autreChirurgieMajeurex, final String compteRenduOperatoirex,
                                           final String numero, final ReponseServer reponseServer) {
        String url = context.getResources().getString(R.string.ip)+"api/UpdateEC";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("tdr", tdrPaludismex);
                params.put("ge", gouteEpaissex);
                params.put("milda", mildaEnfantx);
                params.put("mildar", remiseMildax);
                params.put("cdip", cdipProposex);
                params.put("cdipr", cdipRealisex);
                params.put("code", codeDepistagePatientx);
                // glyecemieAJeunEditx goes under "glycemie" and glycemieNonAJeunEditx under
                // "glycemiej"; the server reads them by these keys.
                params.put("glycemie", glyecemieAJeunEditx);
                params.put("glycemiej", glycemieNonAJeunEditx);
                params.put("autre", autresExamensx);
                params.put("apchirurgie", acteDePetiteChirurgiex);
                params.put("aptchirurgie", autrePetiteChirurgiex);
                params.put("soins", soinsInfirmiersx);
                params.put("asoins", autreSoinsx);
                params.put("achirurgiem", acteChirurgieMajeurex);
                params.put("atchirurgiem", autreChirurgieMajeurex);
                // compteRenduOperatoirex travels here as one field, apart from the separate report
                // that sendCompteRenduOperatoire posts to UpdateCRO.
                params.put("compte", compteRenduOperatoirex);
                params.put("numero", numero);
                return params;
            }
        };
        requestQueue(context).add(request);
    }

    /**
     * Posts to UpdateCRO; every key ends in CRO, and the record number travels as "idCRO" rather
     * than the "numero" used by most of the other update methods.
     */
    public void sendCompteRenduOperatoire(final String nomDeLEtablissementx, final String dateDeLOperationx,
                                          final String diagnosticPreoperatoirex, final String operationProjeteex,
                                          final String operationPratiqueex, final String diagnosticPostoperatoirex,
                                          final String classeDeContaminationx, final String compteRenduICTSDx,
                                          final String evaluationDesPertesSanguinesx, final String dateDeLaDicteex,
                                          final String dateDeLaTranscriptionx, final String anesthesistesx,
                                          final String chirurgienx, final String assistantsx,
                                          final String numero, final ReponseServer reponseServer) {
        String url = context.getResources().getString(R.string.ip)+"api/UpdateCRO";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("etatCRO", nomDeLEtablissementx);
                params.put("dateOCRO", dateDeLOperationx);
                params.put("diaPCRO", diagnosticPreoperatoirex);
                params.put("OppCRO", operationProjeteex);
                params.put("OppuCRO", operationPratiqueex);
                params.put("diPoCRO", diagnosticPostoperatoirex);
                // classeDeContaminationx is sent under "recpet" and, two lines down,
                // evaluationDesPertesSanguinesx under "datePSCRO"; the server matches these keys,
                // not the argument names.
                params.put("recpet", classeDeContaminationx);
                params.put("CRCRO", compteRenduICTSDx);
                params.put("datePSCRO", evaluationDesPertesSanguinesx);
                params.put("dateDCRO", dateDeLaDicteex);
                params.put("dateTCRO", dateDeLaTranscriptionx);
                params.put("anesCRO", anesthesistesx);
                params.put("chiCRO", chirurgienx);
                params.put("assiCRO", assistantsx);
                params.put("idCRO", numero);
                return params;
            }
        };
        requestQueue(context).add(request);
    }

    /**
     * Posts to UpdateCTT. numero comes before autresPathalogiesAssocieesx in this parameter list,
     * the reverse of sendExamenCliniqueConstantesPhysique; since all are Strings, a swap at a call
     * site compiles and posts each value under the other's key.
     */
    public void sendConduiteTenirTraitement( final String diagnosticX, final String traitementx,
                                             final String issueDeLaConsultationx, final String dureeDeMiseEnObservationx,
                                             final String dateEtHeureDebutMox, final String dateEtHeureFinMox,
                                             final String numero,
                                             final String autresPathalogiesAssocieesx, final ReponseServer reponseServer) {
        String url = context.getResources().getString(R.string.ip)+"api/UpdateCTT";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("diagnostic", diagnosticX);
                params.put("traitement", traitementx);
                params.put("issue", issueDeLaConsultationx);
                params.put("duree", dureeDeMiseEnObservationx);
                params.put("debut", dateEtHeureDebutMox);
                params.put("fin", dateEtHeureFinMox);
                params.put("numero", numero);
                // The associated pathologies go under "pathologie" here, but under "autre" in
                // sendExamenCliniqueConstantesPhysique.
                params.put("pathologie", autresPathalogiesAssocieesx);
              return params;
            }
        };
        requestQueue(context).add(request);
    }

    /**
     * Posts nineteen values to UpdateCR; every key starts with x and ends with CR, and the record
     * number goes under "numId".
     */
    public void sendContreReference(final String serviceCr,
                                   final String nomsEtPrenomsx, final String agex, final String sexex,
                                   final String numeroDossierx, final String contactx, final String numeroRegistreSigx,
                                   final String hopitalQuiContreReferex, final String institutionDeContreReferencex,
                                   final String dateEtHeureDArriveex, final String dateEtHeureDePriseEnChargex,
                                   final String servicex, final String provenancex, final String modeDevacuationx,
                                   final String traitementRecuDansEtablissementReferencex, final String traitementASuivrex,
                                   final String modeEtDateDeSortiex, final String nomsEtPrenomsDuMedecinResponsablex,
                                   final String numero, final ReponseServer reponseServer) {
        String url = context.getResources().getString(R.string.ip)+"api/UpdateCR";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // Two service values travel separately, serviceCr under "xserviceCR" and servicex
                // under "xserCR"; they are neither merged nor compared here.
                params.put("xserviceCR", serviceCr);
                params.put("xnomCR", nomsEtPrenomsx);
                params.put("xageCR", agex);
                params.put("xsexCR", sexex);
                // numeroDossierx is a field of the form under "xndCR", distinct from numero, which
                // names the record under "numId".
                params.put("xndCR", numeroDossierx);
                params.put("xcontCR", contactx);
                params.put("xnreCR", numeroRegistreSigx);
                params.put("xhopiCR", hopitalQuiContreReferex);
                params.put("xinstCR", institutionDeContreReferencex);
                params.put("xdatACR", dateEtHeureDArriveex);
                params.put("xdatPCR", dateEtHeureDePriseEnChargex);
                params.put("xserCR", servicex);
                params.put("xprovCR", provenancex);
                params.put("xmodeCR", modeDevacuationx);
                params.put("xtraitCR", traitementRecuDansEtablissementReferencex);
                params.put("xtraitSCR", traitementASuivrex);
                params.put("xmodeSCR", modeEtDateDeSortiex);
                params.put("xmedCR", nomsEtPrenomsDuMedecinResponsablex);
                params.put("numId", numero);
                return params;
            }
        };
        requestQueue(context).add(request);
    }

     /**
      * Searches by item on FetchVisite, sending with it the visit number last stored in Stock
      * under "numeroVisite"; the response text reaches the callback unparsed.
      */
     public void fetchVisite(final String item, final ReponseServer reponseServer){
        // Local and final so the anonymous request class can capture it; each call gets its own
        // Stock instead of sharing the field that getVersion sets.
        final Stock stock = new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/FetchVisite";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                 reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("itemSearch", item);
                // Read inside getParams, so the value is whatever Stock holds when Volley builds
                // the body on its network thread, which can be later than this call; a number
                // stored in between is the one sent.
                params.put("numeroVisiteFetch", stock.fetchVisite("numeroVisite"));
                return params;
            }

        };
        requestQueue(context).add(request);


    }

    /**
     * Sends only the search text under "itemSearch" to SearchPatient; unlike fetchVisite and
     * fetchProvider it adds no stored id, so from this side the result depends on item alone.
     */
    public void searchPatient(final String item, final ReponseServer reponseServer){
        String url = context.getResources().getString(R.string.ip)+"api/SearchPatient";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("itemSearch", item);

                return params;
            }

        };
        requestQueue(context).add(request);


    }

    /**
     * Sends the same form as sendDonneesAdministrative to UpdateDaAncien, with numero added as
     * "numeroDossier"; the argument list is that method's plus numero before the callback, so
     * adding a field means editing both methods alike.
     */
    public void sendDonneesAdministrativeAncien(final String modeEntreex, final String centreAyantReferex, final String autreModeEntreex,
                                                final String nomsEtPrenomsx, final String sexex, final String ageex,
                                                final String ageItem, final String enCoursDeScolarisationx,
                                                final String trancheDagex, final String nationalitex, final String numeroPieceDitentitex,
                                                final String professionx, final String statutConjugalx, final String statutConjugalAutreAPreciserxx,
                                                final String residenceHabituellex, final String residenceActuellex,
                                                final String telephone1x, final String telephone2x, final String typeDePopulationx,
                                                final String autrePopulationsAHautRisquexx, final String protectionSocialeX,
                                                final String provider, final String service, final String numero, final ReponseServer reponseServer){
        String url = context.getResources().getString(R.string.ip)+"api/UpdateDaAncien";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);

            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // numero names the existing file on the server; apart from the key used for
                // service, it is the one field this body has that the UpdateDaNouveau body lacks.
                params.put("numeroDossier", numero);
                params.put("noms", nomsEtPrenomsx);
                params.put("sexe", sexex);
                params.put("age", ageex);
                params.put("itemage", ageItem);
                params.put("tranche", trancheDagex);
                params.put("nationalite", nationalitex);
                params.put("profession", professionx);
                params.put("statut", statutConjugalx);
                params.put("localite", "");
                params.put("quartier", "");
                params.put("situation", residenceActuellex);
                params.put("residence", residenceHabituellex);
                params.put("num1", telephone1x);
                params.put("num2", telephone2x);
                params.put("mode", modeEntreex);
                params.put("centre", centreAyantReferex);
                params.put("autremode", autreModeEntreex);
                params.put("scolarisation", enCoursDeScolarisationx);
                params.put("population", typeDePopulationx);
                params.put("apopulation", autrePopulationsAHautRisquexx);
                params.put("protection", protectionSocialeX);
                params.put("cni", numeroPieceDitentitex);
                params.put("statutprecis", statutConjugalAutreAPreciserxx);
                params.put("provider", provider);
                // Here the service argument goes under "service", not the "serviceProvider" key of
                // sendDonneesAdministrative.
                params.put("service", service);

                return params;
            }
        };
        requestQueue(context).add(request);
    }

    /**
     * Asks droitVisite about the two ids stored in Stock under "idEditorkk" and "idVisitekk"; the
     * method takes no ids itself, so the caller must store both before the body is built, and
     * reading the answer is left to the callback.
     */
    public void droitModif(final ReponseServer reponseServer){
        final Stock stock = new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/droitVisite";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // Both reads happen on Volley's network thread when the body is encoded, so
                // changing these Stock entries after the call but before dispatch changes what is
                // sent.
                params.put("idProvider", stock.fetchVisite("idEditorkk"));
                params.put("idVisite", stock.fetchVisite("idVisitekk"));
                return params;
            }

        };
        requestQueue(context).add(request);


    }

    /**
     * Sends item as the new value under "new" together with the provider id read from Stock, and
     * passes the response text back through the callback.
     */
    public void changepassword(final String item, final ReponseServer reponseServer){
        final Stock stock = new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/ChangeMdp";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // This uses getFetch, not the fetchVisite getter that fetchVisite and droitModif
                // use; the provider id is read when the body is built, so it reflects Stock at
                // that moment.
                params.put("id_provider", stock.getFetch("provider"));
                params.put("new", item );
                return params;
            }

        };
        requestQueue(context).add(request);


    }


    /**
     * Posts to Stats with the caller's item as a field name and the fixed string "incrimexxx" as
     * its value, next to the stored provider id under "UserId".
     */
    public void statFetch(final String item, final ReponseServer reponseServer){
        String url = context.getResources().getString(R.string.ip)+"api/Stats";
        final Stock stock = new Stock(context);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // item is the key, not the value: statFetch("x") posts x=incrimexxx plus UserId
                // set to the stored provider. If item is "UserId" the next put replaces it,
                // leaving one field that holds the provider id.
                params.put(item, "incrimexxx");
                params.put("UserId", stock.getFetch("provider"));

                return params;
            }

        };
        requestQueue(context).add(request);


    }


    /**
     * Posts the fixed field infoSig=infoSig to infoInfox and passes back the response text; no
     * argument or stored value changes what is sent.
     */
    public void infoFetch(final ReponseServer reponseServer){
        String url = context.getResources().getString(R.string.ip)+"api/infoInfox";
        new Stock(context);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("infoSig", "infoSig");
                return params;
            }

        };
        requestQueue(context).add(request);


    }

    /**
     * Reads the rows that BaseDonnees.synAI returns and posts the first one as JSON text under
     * "SynAI" to SyncFullUpdate; both listeners are empty, so neither success nor failure reaches
     * the caller.
     */
    public void syncAI(){
        new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/SyncFullUpdate";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                try {
                    // The database is opened inside getParams, so the query runs on Volley's
                    // network thread when the request is dispatched, not on the calling thread,
                    // and sees whatever the table holds at that moment.
                    BaseDonnees db = new BaseDonnees(context);
                    Cursor cursor = db.synAI();
                    JSONArray resultSet     = new JSONArray();
                    // On an empty result moveToFirst returns false and resultSet stays empty; then
                    // no "SynAI" field is put and the POST goes out with no form fields.
                    if (cursor != null && cursor.moveToFirst()){
                        while (cursor.isAfterLast() == false){
                            // The count is fetched on every row although it is fixed for the
                            // cursor; each row object gets one key per column.
                            int totalColumn = cursor.getColumnCount();
                            JSONObject rowObject    = new JSONObject();
                            for( int i=0 ;  i< totalColumn ; i++ )
                            {
                                // getString returns null for an SQL NULL, and Android's
                                // JSONObject.put with a null value removes the key, so NULL
                                // columns are absent from the JSON rather than present as null.
                                // Two columns with the same name leave only the later one.
                                rowObject.put(cursor.getColumnName(i) ,  cursor.getString(i) );
                            }
                            resultSet.put(rowObject);
                            cursor.moveToNext();
                        }
                    }
                    // The cursor and database are closed once every row has been copied into
                    // resultSet, so nothing after this point touches the database.
                    if (cursor != null) cursor.close();
                    db.close();
                    int tabSize = resultSet.length();
                    // Each row is serialized to text here; data holds exactly one entry per row,
                    // in cursor order.
                    String[] data     = new String[tabSize];
                    for(int i=0; i<resultSet.length(); i++){
                        data[i] = String.valueOf( resultSet.getJSONObject(i).toString());
                    }

                    // Only the first row is sent
                    if (tabSize > 0){
                        // The first row's text is parsed back into a JSONObject and serialized
                        // again, which keeps the row's keys and values; with 3 rows, row 0 is
                        // posted and rows 1 and 2 are read but not sent.
                        String json = data[0];
                        JSONObject jsonObject = new JSONObject(json);
                        params.put("SynAI",String.valueOf( jsonObject));
                    }
                } catch (JSONException e) {
                    // A JSONException is only logged; the request still goes out with whatever
                    // params holds by then, which may be no fields at all.
                    e.printStackTrace();
                }

                return params;
            }

        };
        requestQueue(context).add(request);
    }

    /**
     * Same steps as syncAI over the rows of BaseDonnees.synECCP, posting the first row under
     * "SynECCP" to the same SyncFullUpdate endpoint, so the server tells the tables apart by field
     * name alone.
     */
    public void syncECCP(){
        new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/SyncFullUpdate";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                try {
                    BaseDonnees db = new BaseDonnees(context);
                    Cursor cursor = db.synECCP();
                    JSONArray resultSet     = new JSONArray();
                    // Zero rows means no "SynECCP" field is put, and the POST is sent with no form
                    // fields.
                    if (cursor != null && cursor.moveToFirst()){
                        while (cursor.isAfterLast() == false){
                            int totalColumn = cursor.getColumnCount();
                            JSONObject rowObject    = new JSONObject();
                            for( int i=0 ;  i< totalColumn ; i++ )
                            {
                                // NULL columns drop out of the row object here too, because put
                                // with a null value removes the key.
                                rowObject.put(cursor.getColumnName(i) ,  cursor.getString(i) );
                            }
                            resultSet.put(rowObject);
                            cursor.moveToNext();
                        }
                    }
                    if (cursor != null) cursor.close();
                    db.close();
                    int tabSize = resultSet.length();
                    String[] data     = new String[tabSize];
                    for(int i=0; i<resultSet.length(); i++){
                        data[i] = String.valueOf( resultSet.getJSONObject(i).toString());
                    }

                    // Only the first row is sent
                    if (tabSize > 0){
                        String json = data[0];
                        JSONObject jsonObject = new JSONObject(json);
                        params.put("SynECCP",String.valueOf( jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return params;
            }

        };
        requestQueue(context).add(request);
    }

    /**
     * Reads BaseDonnees.synEC and posts its first row under "SynEC"; distinct from synEC further
     * down, which posts caller-given text under "synEC" to SyncFullDatax and reads no table.
     */
    public void syncEC(){
        new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/SyncFullUpdate";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                try {
                    BaseDonnees db = new BaseDonnees(context);
                    // db.synEC is called on Volley's network thread, and the cursor is closed
                    // below before the body is encoded.
                    Cursor cursor = db.synEC();
                    JSONArray resultSet     = new JSONArray();
                    if (cursor != null && cursor.moveToFirst()){
                        while (cursor.isAfterLast() == false){
                            int totalColumn = cursor.getColumnCount();
                            JSONObject rowObject    = new JSONObject();
                            for( int i=0 ;  i< totalColumn ; i++ )
                            {
                                rowObject.put(cursor.getColumnName(i) ,  cursor.getString(i) );
                            }
                            resultSet.put(rowObject);
                            cursor.moveToNext();
                        }
                    }
                    if (cursor != null) cursor.close();
                    db.close();
                    int tabSize = resultSet.length();
                    String[] data     = new String[tabSize];
                    for(int i=0; i<resultSet.length(); i++){
                        data[i] = String.valueOf( resultSet.getJSONObject(i).toString());
                    }

                    // Only the first row is sent
                    if (tabSize > 0){
                        String json = data[0];
                        JSONObject jsonObject = new JSONObject(json);
                        params.put("SynEC",String.valueOf( jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return params;
            }

        };
        requestQueue(context).add(request);
    }

    /**
     * Reads BaseDonnees.synCTT and posts its first row under "SynCTT" to SyncFullUpdate, with the
     * same empty listeners and the same no-field body when there are no rows.
     */
    public void syncCTT(){
        new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/SyncFullUpdate";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                try {
                    BaseDonnees db = new BaseDonnees(context);
                    Cursor cursor = db.synCTT();
                    JSONArray resultSet     = new JSONArray();
                    if (cursor != null && cursor.moveToFirst()){
                        while (cursor.isAfterLast() == false){
                            int totalColumn = cursor.getColumnCount();
                            JSONObject rowObject    = new JSONObject();
                            for( int i=0 ;  i< totalColumn ; i++ )
                            {
                                rowObject.put(cursor.getColumnName(i) ,  cursor.getString(i) );
                            }
                            resultSet.put(rowObject);
                            cursor.moveToNext();
                        }
                    }
                    if (cursor != null) cursor.close();
                    db.close();
                    int tabSize = resultSet.length();
                    String[] data     = new String[tabSize];
                    for(int i=0; i<resultSet.length(); i++){
                        data[i] = String.valueOf( resultSet.getJSONObject(i).toString());
                    }

                    // Only the first row is sent
                    if (tabSize > 0){
                        String json = data[0];
                        JSONObject jsonObject = new JSONObject(json);
                        // With one row the body is one field whose value is that row's JSON
                        // object; columns were read with getString, so a numeric column holding 5
                        // appears in the JSON as the string "5".
                        params.put("SynCTT",String.valueOf( jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return params;
            }

        };
        requestQueue(context).add(request);
    }

    /**
     * Reads BaseDonnees.synDA and, unlike syncAI, loops over every row, yet each row is put under
     * the same key "SynDA"; syncData does not queue this method.
     */
    public void syncDA(){
        new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/SyncFullUpdate";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                try {
                    BaseDonnees db = new BaseDonnees(context);
                    Cursor cursor = db.synDA();
                    JSONArray resultSet     = new JSONArray();
                    if (cursor != null && cursor.moveToFirst()){
                        while (cursor.isAfterLast() == false){
                            int totalColumn = cursor.getColumnCount();
                            JSONObject rowObject    = new JSONObject();
                            for( int i=0 ;  i< totalColumn ; i++ )
                            {
                                rowObject.put(cursor.getColumnName(i) ,  cursor.getString(i) );
                            }
                            resultSet.put(rowObject);
                            cursor.moveToNext();
                        }
                    }
                    if (cursor != null) cursor.close();
                    db.close();
                    int tabSize = resultSet.length();
                    String[] data     = new String[tabSize];
                    for(int i=0; i<resultSet.length(); i++){
                        data[i] = String.valueOf( resultSet.getJSONObject(i).toString());
                    }

                    // Each put on "SynDA" replaces the previous one, so the map ends with the last
                    // row: with rows 0, 1 and 2, only row 2's JSON is posted. With zero rows the
                    // loop does not run and no field is sent.
                    for (int i=0; i<tabSize; i++){
                        String json = data[i];
                        JSONObject jsonObject = new JSONObject(json);
                        params.put("SynDA",String.valueOf( jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return params;
            }

        };
        requestQueue(context).add(request);
    }

    /**
     * Reads BaseDonnees.synCR and posts under "SynCR" with the same per-row loop as syncDA, so the
     * last row read is the one left in the body; syncData queues this method.
     */
    public void syncCR(){
        new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/SyncFullUpdate";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                try {
                    BaseDonnees db = new BaseDonnees(context);
                    Cursor cursor = db.synCR();
                    JSONArray resultSet     = new JSONArray();
                    if (cursor != null && cursor.moveToFirst()){
                        while (cursor.isAfterLast() == false){
                            int totalColumn = cursor.getColumnCount();
                            JSONObject rowObject    = new JSONObject();
                            for( int i=0 ;  i< totalColumn ; i++ )
                            {
                                rowObject.put(cursor.getColumnName(i) ,  cursor.getString(i) );
                            }
                            resultSet.put(rowObject);
                            cursor.moveToNext();
                        }
                    }
                    if (cursor != null) cursor.close();
                    db.close();
                    int tabSize = resultSet.length();
                    String[] data     = new String[tabSize];
                    for(int i=0; i<resultSet.length(); i++){
                        data[i] = String.valueOf( resultSet.getJSONObject(i).toString());
                    }

                    // With a single row this loop gives the same body as a first-row check; with
                    // more, the cursor order decides which row remains, since the last put under
                    // "SynCR" stays.
                    for (int i=0; i<tabSize; i++){
                        String json = data[i];
                        JSONObject jsonObject = new JSONObject(json);
                        params.put("SynCR",String.valueOf( jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return params;
            }

        };
        requestQueue(context).add(request);
    }

    /**
     * Queues syncEC, syncCTT, syncECCP, syncAI and syncCR, then a post of data under
     * "syncDataApix" to SyncFullDatax; the callback reports on that last post alone, since the
     * five table syncs have empty listeners.
     */
    public void syncData(final String data, final ReponseServer reponseServer){
        // These calls only queue requests on the shared queue. They can reach the server before
        // or after the SyncFullDatax post, so onSuccess does not mean the table syncs have
        // finished.
        syncEC();
        syncCTT();
        syncECCP();
        syncAI();
        syncCR();
        new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/SyncFullDatax";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // data is sent as given; this method neither builds nor checks it, and a null data
                // makes the request fail when the body is encoded.
                params.put("syncDataApix", data );
                return params;
            }

        };
        requestQueue(context).add(request);
    }

    /**
     * Posts caller-given text under "synEC" to SyncFullDatax and reports to the callback; it reads
     * no table and queues no other request, unlike syncEC and syncData.
     */
    public void synEC(final String data, final ReponseServer reponseServer){
        new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/SyncFullDatax";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // The key "synEC" differs from syncData's "syncDataApix" on the same endpoint, so
                // the server tells the two calls apart by that key.
                params.put("synEC", data );
                return params;
            }

        };
        requestQueue(context).add(request);
    }


    /**
     * Posts item under "itemSearch" to FetchProvider, with the provider id from
     * Stock.getFetch("provider") under "numeroVisiteFetch", the same key that fetchVisite fills
     * with a stored visit number.
     */
    public void fetchProvider(final String item, final ReponseServer reponseServer){
        final Stock stock = new Stock(context);
        String url = context.getResources().getString(R.string.ip)+"api/FetchProvider";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                reponseServer.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reponseServer.onError(error);
            }
        }) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("itemSearch", item);
                // The id is read when the body is built on Volley's network thread, so a provider
                // stored after this call but before dispatch is the one sent.
                params.put("numeroVisiteFetch", stock.getFetch("provider"));
                return params;
            }

        };
        requestQueue(context).add(request);


    }


}
