package com.wellarex.wellarex;

public final class R {

    private R() {}

    public static final class color {

        public static int bgColor = 2131034145;
        public static int black = 2131034146;
        public static int blue = 2131034147;
        public static int color = 2131034160;
        public static int dcolor = 2131034172;
        public static int green = 2131034219;
        public static int red = 2131034883;
        public static int test = 2131034896;
        public static int transparent = 2131034899;
        public static int violet = 2131034900;
        public static int white = 2131034901;
        public static int yellow = 2131034902;

        private color() {}
    }


    public static final class drawable {

        public static int alerte = 2131165304;
        public static int barre = 2131165307;
        public static int blue = 2131165308;
        public static int bluebord = 2131165309;
        public static int bluebord2 = 2131165310;
        public static int border = 2131165311;
        public static int border2 = 2131165312;
        public static int check = 2131165321;
        public static int connexion = 2131165343;
        public static int copie = 2131165344;
        public static int detail = 2131165350;
        public static int detailc = 2131165351;
        public static int detailc2 = 2131165352;
        public static int deux = 2131165353;
        public static int digi = 2131165354;
        public static int wellarex512x512 = 2131165355;
        public static int exclamation = 2131165356;
        public static int ic_launcher_background = 2131165363;
        public static int ic_launcher_foreground = 2131165364;
        public static int linealert = 2131165374;
        public static int loadimg = 2131165375;
        public static int loadingpage = 2131165376;
        public static int quatre = 2131165448;
        public static int regist = 2131165449;
        public static int sidgs = 2131165450;
        public static int termine = 2131165451;
        public static int termine2 = 2131165452;
        public static int tourne = 2131165456;
        public static int tourne2 = 2131165457;
        public static int trois = 2131165458;
        public static int un = 2131165459;
        public static int white = 2131165460;

        private drawable() {}
    }


    public static final class font {

        public static int bold = 2131230720;
        public static int regular = 2131230721;

        private font() {}
    }


    public static final class id {

        public static int Historique = 2131296261;
        public static int ModeDeVieBloc = 2131296263;
        public static int acteChirurgieMajeure = 2131296306;
        public static int acteDePetiteChirurgie = 2131296307;
        public static int age = 2131296333;
        public static int ageGestationnelle = 2131296334;
        public static int ageItem = 2131296335;
        public static int ageItemxx = 2131296336;
        public static int agee = 2131296337;
        public static int alcool = 2131296338;
        public static int alerteService = 2131296340;
        public static int ancien = 2131296345;
        public static int anesthesistes = 2131296346;
        public static int antecedantAutresInformations = 2131296349;
        public static int antecedentChirurgicaux = 2131296350;
        public static int assistants = 2131296355;
        public static int autreAntecedentsMedicaux = 2131296361;
        public static int autreChirurgieMajeure = 2131296362;
        public static int autreChirurgieMajeureBloc = 2131296363;
        public static int autreInformations = 2131296364;
        public static int autreModeBloc = 2131296365;
        public static int autreModeEntree = 2131296366;
        public static int autrePetiteChirurgie = 2131296367;
        public static int autrePetiteChirurgieBloc = 2131296368;
        public static int autrePopulationsAHautRisque = 2131296369;
        public static int autrePopulationsAHautRisquex = 2131296370;
        public static int autreSoins = 2131296371;
        public static int autreSoinsBloc = 2131296372;
        public static int autresExamens = 2131296373;
        public static int autresPathalogiesAssociees = 2131296374;
        public static int autresPathalogiesAssociees2 = 2131296375;
        public static int bgTransparent = 2131296381;
        public static int blocMo = 2131296382;
        public static int bottom = 2131296384;
        public static int btnContinue = 2131296389;
        public static int buttonConnect = 2131296390;
        public static int cdipPropose = 2131296396;
        public static int cdipRealise = 2131296397;
        public static int cdipRealiseBloc = 2131296398;
        public static int centreAyantRefere = 2131296404;
        public static int centreAyantRefereBloc = 2131296405;
        public static int changeService = 2131296409;
        public static int charge = 2131296410;
        public static int chargexx = 2131296411;
        public static int check = 2131296412;
        public static int chirurgien = 2131296415;
        public static int chooseService = 2131296416;
        public static int classeDeContamination = 2131296419;
        public static int codeDepistageBloc = 2131296425;
        public static int codeDepistagePatient = 2131296426;
        public static int compteRenduICTSD = 2131296429;
        public static int compteRenduOperatoire = 2131296430;
        public static int compteRenduOperatoireBloc = 2131296431;
        public static int compteRenduOperatoirePage = 2131296432;
        public static int conduiteTenirTraitement = 2131296433;
        public static int confirm = 2131296434;
        public static int consultation = 2131296437;
        public static int consultationOK = 2131296438;
        public static int contact = 2131296439;
        public static int continuer = 2131296444;
        public static int contreReferencePage = 2131296446;
        public static int dateDeLOperation = 2131296456;
        public static int dateDeLOperationk = 2131296457;
        public static int dateDeLaDictee = 2131296458;
        public static int dateDeLaDicteek = 2131296459;
        public static int dateDeLaTranscription = 2131296460;
        public static int dateDeLaTranscriptionk = 2131296461;
        public static int dateEtHeureDArrivee = 2131296462;
        public static int dateEtHeureDArriveek = 2131296463;
        public static int dateEtHeureDePriseEnCharge = 2131296464;
        public static int dateEtHeureDePriseEnChargek = 2131296465;
        public static int dateEtHeureDebutMo = 2131296466;
        public static int dateEtHeureDebutMok = 2131296467;
        public static int dateEtHeureFinMo = 2131296468;
        public static int dateEtHeureFinMok = 2131296469;
        public static int ddr = 2131296471;
        public static int deconnexion = 2131296474;
        public static int diabete = 2131296484;
        public static int diagnosticPostoperatoire = 2131296485;
        public static int diagnosticPreoperatoire = 2131296486;
        public static int diagnosticRetenu = 2131296487;
        public static int diagnosticRetenu2 = 2131296488;
        public static int district = 2131296497;
        public static int donneesAdministratives = 2131296498;
        public static int dureeDeMiseEnObservation = 2131296508;
        public static int enCoursDeScolarisation = 2131296517;
        public static int enregistrerCR = 2131296520;
        public static int enregistrerCRO = 2131296521;
        public static int etat = 2131296524;
        public static int etatNutritionnel = 2131296525;
        public static int evaluationDesPertesSanguines = 2131296526;
        public static int examenCliniqueConstantesPhysiques = 2131296527;
        public static int examenComplementaires = 2131296528;
        public static int examenPhysique = 2131296529;
        public static int fermerLeFormulaire = 2131296534;
        public static int fichDeCompteRenduOperatoirex = 2131296535;
        public static int fiche1 = 2131296536;
        public static int fiche2 = 2131296537;
        public static int fiche3 = 2131296538;
        public static int fiche4 = 2131296539;
        public static int fiche5 = 2131296540;
        public static int ficheDeCompteReferencex = 2131296541;
        public static int frequenceRespiratoire = 2131296556;
        public static int glycemieNonAJeun = 2131296562;
        public static int glycemieNonAJeunEdit = 2131296563;
        public static int glyecemieAJeun = 2131296564;
        public static int glyecemieAJeunEdit = 2131296565;
        public static int glyecemieAJeunItem = 2131296566;
        public static int glyecemieNonAJeunItem = 2131296567;
        public static int gouteEpaisse = 2131296569;
        public static int grossesseEnCours = 2131296572;
        public static int gynecoObstetricaux = 2131296576;
        public static int gynecoObstetricauxbloc = 2131296577;
        public static int hopitalQuiContreRefere = 2131296583;
        public static int hta = 2131296585;
        public static int identifiant = 2131296589;
        public static int imc = 2131296594;
        public static int imcBloc = 2131296595;
        public static int imprimerCR = 2131296597;
        public static int imprimerCRO = 2131296598;
        public static int institutionDeContreReference = 2131296602;
        public static int issueDeLaConsultation = 2131296605;
        public static int itemAg = 2131296607;
        public static int logo = 2131296622;
        public static int main = 2131296624;
        public static int mesAccess = 2131296650;
        public static int message = 2131296651;
        public static int messageImportant = 2131296652;
        public static int mildaEnfant = 2131296654;
        public static int modeDeVie = 2131296656;
        public static int modeDevacuation = 2131296657;
        public static int modeEntree = 2131296658;
        public static int modeEtDateDeSortie = 2131296659;
        public static int motifDeConsultation = 2131296666;
        public static int myService = 2131296692;
        public static int nameButton = 2131296693;
        public static int nationalite = 2131296694;
        public static int nomDeLEtablissement = 2131296707;
        public static int nomsDuPatient = 2131296708;
        public static int nomsEtPrenoms = 2131296709;
        public static int nomsEtPrenomsDuMedecinResponsable = 2131296710;
        public static int nouveau = 2131296717;
        public static int nouvelleVisite = 2131296718;
        public static int numeroDossier = 2131296719;
        public static int numeroDossierDuPatient = 2131296720;
        public static int numeroDossierPatient = 2131296721;
        public static int numeroPieceDitentite = 2131296722;
        public static int numeroRegistreSig = 2131296723;
        public static int nutriItem = 2131296724;
        public static int operationPratiquee = 2131296742;
        public static int operationProjetee = 2131296743;
        public static int parentLayout = 2131296750;
        public static int password = 2131296754;
        public static int patientSearch = 2131296758;
        public static int perimetreBrachial = 2131296761;
        public static int perimetreBrachialBloc = 2131296762;
        public static int perimetreCranien = 2131296763;
        public static int perimetreCranienBloc = 2131296764;
        public static int poids = 2131296766;
        public static int pouls = 2131296769;
        public static int poulsBloc = 2131296770;
        public static int profession = 2131296772;
        public static int progressBar = 2131296773;
        public static int protectionSociale = 2131296776;
        public static int provenance = 2131296777;
        public static int rechercheActiveDeTuberculose = 2131296780;
        public static int rechercher = 2131296781;
        public static int region = 2131296783;
        public static int register = 2131296784;
        public static int relance = 2131296785;
        public static int remiseMilda = 2131296786;
        public static int reponseRecherche = 2131296787;
        public static int residenceActuelle = 2131296789;
        public static int residenceHabituelle = 2131296790;
        public static int retour = 2131296791;
        public static int scanner = 2131296803;
        public static int scroll = 2131296805;
        public static int scrollView = 2131296808;
        public static int selectCard = 2131296820;
        public static int service = 2131296824;
        public static int sexe = 2131296825;
        public static int soinsInfirmiers = 2131296840;
        public static int spinner = 2131296844;
        public static int statutConjugal = 2131296862;
        public static int statutConjugalAutreAPreciser = 2131296863;
        public static int statutConjugalAutreAPreciserx = 2131296864;
        public static int sync = 2131296870;
        public static int syncro = 2131296871;
        public static int ta = 2131296872;
        public static int taBloc = 2131296873;
        public static int tabac = 2131296875;
        public static int tableLayout = 2131296876;
        public static int taille = 2131296890;
        public static int tdrPaludisme = 2131296891;
        public static int telephone1 = 2131296892;
        public static int telephone2 = 2131296893;
        public static int temperature = 2131296894;
        public static int textView = 2131296902;
        public static int textView1 = 2131296903;
        public static int textView2 = 2131296904;
        public static int textView3 = 2131296905;
        public static int textView4 = 2131296906;
        public static int textView5 = 2131296907;
        public static int titleDigi = 2131296919;
        public static int titre = 2131296922;
        public static int topBar = 2131296925;
        public static int topBarr = 2131296926;
        public static int traitement = 2131296929;
        public static int traitementASuivre = 2131296930;
        public static int traitementMedicamteauxAnterieur = 2131296931;
        public static int traitementRecuDansEtablissementReference = 2131296932;
        public static int trancheDage = 2131296933;
        public static int typeDePopulation = 2131296942;
        public static int typeDeVisite = 2131296943;
        public static int visiteEnCoursSemaine = 2131296958;
        public static int visiteEnCoursToday = 2131296959;
        public static int visiteTermineeSemaine = 2131296960;
        public static int visiteTermineeToday = 2131296961;
        public static int welcomeMsg = 2131296962;
        public static int zscore = 2131296973;
        public static int zscoreBloc = 2131296974;

        private id() {}
    }


    public static final class layout {

        public static int activity_account_page = 2131492892;
        public static int activity_affiche_numero_dossier = 2131492893;
        public static int activity_affiche_numero_dossier2 = 2131492894;
        public static int activity_antecedants_informations = 2131492895;
        public static int activity_antecedants_informations2 = 2131492896;
        public static int activity_bloque_provider = 2131492897;
        public static int activity_conduite_tenir_traitement = 2131492898;
        public static int activity_conduite_tenir_traitement2 = 2131492899;
        public static int activity_consult_success = 2131492900;
        public static int activity_detail_visite = 2131492901;
        public static int activity_detail_visite2 = 2131492902;
        public static int activity_donnees_administrative = 2131492903;
        public static int activity_donnees_administrative_nouveau = 2131492904;
        public static int activity_examen_clinique_constantes_physique = 2131492905;
        public static int activity_examen_clinique_constantes_physique2 = 2131492906;
        public static int activity_examens_complementaires = 2131492907;
        public static int activity_examens_complementaires2 = 2131492908;
        public static int activity_historique_patient = 2131492909;
        public static int activity_historique_visite = 2131492910;
        public static int activity_load = 2131492911;
        public static int activity_login_page = 2131492912;
        public static int activity_main = 2131492913;
        public static int activity_main2 = 2131492914;
        public static int activity_mes_access = 2131492915;
        public static int activity_mise_ajour = 2131492916;
        public static int activity_recherche_patient = 2131492917;
        public static int activity_syncro = 2131492918;
        public static int activity_test_fonc = 2131492919;

        private layout() {}
    }


    public static final class mipmap {

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {}
    }


    public static final class string {

        public static int app_name = 2131755036;
        public static int ip = 2131755073;

        private string() {}
    }


    public static final class style {

        public static int Base_Theme_WellaRex = 2131820633;
        public static int LoadDigi = 2131820842;
        public static int Radius = 2131820877;
        public static int Theme_WellaRex = 2131821105;

        private style() {}
    }


    public static final class xml {

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {}
    }

}
