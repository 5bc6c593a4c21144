package de.callara.froschwanderung;

public final class R {

    private R() {
    }

    public static final class array {
        public static int toad_types = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int blue = 2131099682;
        public static int green = 2131099754;
        public static int red = 2131100421;
        public static int trans = 2131100436;
        public static int white = 2131100437;
        public static int yellow = 2131100438;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230886;
        public static int ic_launcher_foreground = 2131230887;
        public static int logbaum = 2131230897;
        public static int logo = 2131230898;
        public static int logosafe = 2131230899;
        public static int logosaferucksack = 2131230900;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnAbmelden = 2131296356;
        public static int btnGuest = 2131296357;
        public static int btnLogin = 2131296358;
        public static int btnLoginConfirm = 2131296359;
        public static int btnStandort = 2131296360;
        public static int btn_agb = 2131296361;
        public static int buttonDecrement = 2131296362;
        public static int buttonDecrementInfiziertHinweg = 2131296363;
        public static int buttonDecrementWayBack = 2131296364;
        public static int buttonFilter = 2131296365;
        public static int buttonIncrement = 2131296366;
        public static int buttonIncrementInfiziertHinweg = 2131296367;
        public static int buttonIncrementWayBack = 2131296368;
        public static int buttonSave = 2131296370;
        public static int buttonSaveWayBack = 2131296371;
        public static int buttonSettings = 2131296372;
        public static int buttonStartSync = 2131296373;
        public static int buttonStats = 2131296374;
        public static int buttonSync = 2131296375;
        public static int buttonTracking = 2131296376;
        public static int buttonWayBack = 2131296377;
        public static int contactButton = 2131296403;
        public static int descriptionText = 2131296425;
        public static int etPassword = 2131296462;
        public static int etUsername = 2131296463;
        public static int frameLayout = 2131296482;
        public static int info_icon = 2131296511;
        public static int logoHinweg = 2131296529;
        public static int logoHinwegFrosch = 2131296530;
        public static int logoLocationSettings = 2131296531;
        public static int logoLogin = 2131296532;
        public static int logoMain = 2131296533;
        public static int logoRueckweg = 2131296534;
        public static int logoRueckwegFrosch = 2131296535;
        public static int logoSafeHin = 2131296536;
        public static int logoSafeWayBack = 2131296537;
        public static int logoSettings = 2131296538;
        public static int logoStartLogin = 2131296539;
        public static int logoStats = 2131296540;
        public static int logoSync = 2131296541;
        public static int paypalText = 2131296649;
        public static int radioBothRoutes = 2131296659;
        public static int radioGroupRoute = 2131296660;
        public static int radioOnlyAway = 2131296661;
        public static int radioOnlyReturn = 2131296662;
        public static int recyclerViewLocalData = 2131296665;
        public static int spinnerDate = 2131296714;
        public static int spinnerLocation = 2131296715;
        public static int spinnerSpecies = 2131296716;
        public static int spinnerToadType = 2131296717;
        public static int spinnerToadTypeWayBack = 2131296718;
        public static int textViewAgb = 2131296761;
        public static int textViewArt = 2131296762;
        public static int textViewArtWayBack = 2131296763;
        public static int textViewCounter = 2131296764;
        public static int textViewCounterInfiziertHinweg = 2131296765;
        public static int textViewCounterWayBack = 2131296766;
        public static int textViewInfieziertHinweg = 2131296767;
        public static int textViewLocation = 2131296768;
        public static int textViewLocationHin = 2131296769;
        public static int textViewLocationRueck = 2131296770;
        public static int textViewLocationSettings = 2131296771;
        public static int textViewSettings = 2131296772;
        public static int textViewStats = 2131296773;
        public static int textViewSyncStatus = 2131296774;
        public static int textViewTitle = 2131296775;
        public static int textViewTracking = 2131296776;
        public static int textViewUeberStats = 2131296777;
        public static int textViewUser = 2131296778;
        public static int textViewWayBack = 2131296779;
        public static int textViewWeather = 2131296780;
        public static int textViewWeatherHin = 2131296781;
        public static int textViewWeatherRueck = 2131296782;
        public static int titleText = 2131296795;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_about = 2131492892;
        public static int activity_legal = 2131492893;
        public static int activity_location_settings = 2131492894;
        public static int activity_login = 2131492895;
        public static int activity_main = 2131492896;
        public static int activity_settings = 2131492897;
        public static int activity_stats = 2131492898;
        public static int activity_sync = 2131492899;
        public static int activity_tracking = 2131492900;
        public static int activity_way_back = 2131492901;
        public static int start_login_activity = 2131492980;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int ueberschrift = 2131755193;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Froschwanderung = 2131820633;
        public static int Theme_Froschwanderung = 2131821096;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
