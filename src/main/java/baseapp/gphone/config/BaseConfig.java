/*
 * Holds the app's fixed settings as static fields: network ports and service addresses, timing
 * limits, menu and game-result codes, Android drawable ids for list and chat row backgrounds, and
 * a few flags that can change at run time. The only derived value is the upload address, built
 * from the avatar base address.
 */
package baseapp.gphone.config;

import baseapp.gphone.main.R;

public class BaseConfig {
    public static final boolean DEV_SERVER = false;
    public static final int GAME_SERVER_PORT = 13304;
    public static final int INFO_SERVER_PORT = 13305;
    /**
     * The two list timers share this value but are kept separate so each can be tuned alone.
     */
    public static final int UPDATE_CHAT_ROOM_LIST_TIMER = 10 * 1000;
    public static final int UPDATE_GAME_ROOM_LIST_TIMER = 10 * 1000;

    public static final int CYPHER_DELTA = 128;

    public static final int CHAT_INTERVAL_SEC = 5;

    public static final boolean ENABLE_TEST_DC = false;

    public static final boolean ENABLE_NET_LOG = false;

    public static final int DC_RECONNECT_WAIT_TIME = 5;
    public static final int POKE_TIME_OUT = 20;
    public static final int RESTART_TIME_OUT = 15;
    public static final int MAX_EMO_SHOWN = 5;

    public static final String SERVER_URL = "portal.gamehost.example";

    public static final String USER_AVATAR_URL = "http://files.gamehost.example/app/";
    public static final String AVATAR_FOLDER = "a/";
    /**
     * Joins two constant strings, so it is itself a compile-time constant and always follows any
     * change to USER_AVATAR_URL.
     */
    public static final String AVATAR_SERVER_UPLOAD = USER_AVATAR_URL + "upload_new.php";

    public static final String DOWNLOAD_UPDATE_FILE_URL = "https://files.gamehost.example/app/bin/";
    public static final String DOWNLOAD_UPDATE_FILE_POSTFIX = ".apk";

    /**
     * Unlike the constants around them, these two flags and ADS_MODE are not final, so other code
     * may change them after startup; both flags start disabled, and ADS_MODE starts as an empty
     * pair of braces.
     */
    public static boolean WEB_AVATAR_ENABLED = false;
    public static boolean WEB_EMO_ENABLED = false;

    public static String ADS_MODE = "{}";

    /**
     * Menu ids are plain ints and each value is distinct; the numbers jump from 9 to 16, so a new
     * entry needs a number not already taken.
     */
    public static final int MENU_ROOM = 1;
    public static final int MENU_PRIVATE_CHAT = 2;
    public static final int MENU_MAIL = 3;
    public static final int MENU_MORE_GAME = 4;
    public static final int MENU_HELP = 5;
    public static final int MENU_DONATE = 6;
    public static final int MENU_GAME_OPP = 7;
    public static final int MENU_GAME_ADD_FRIEND = 8;
    public static final int MENU_GAME_LOBBY = 9;
    public static final int MENU_GAME_HELP = 16;
    public static final int MENU_BLOCK_PUBLIC_CHAT = 17;
    public static final int MENU_GAME_PREFERENCE = 18;
    public static final int MENU_CHAT_ROOM = 19;
    public static final int MENU_GAME_PRACTICE = 20;

    public static final int MENU_BUY_VIP = 21;

    // results
    public static final int QUIT = 0;
    /**
     * Together with QUIT these outcome codes run from 0 to 4 without gaps.
     */
    public static final int WIN = 1;
    public static final int LOSE = 2;
    public static final int TIE = 3;
    public static final int QUICK_WIN = 4;

    /**
     * Volatile, so a write from one thread is seen by reads on other threads without locking; both
     * int switches start at 1.
     */
    public static volatile boolean GAME_SOUND = false;
    public static volatile int SHOW_INDICATOR = 1;
    public static volatile int SHOW_GAME_ROOM = 1;

    /**
     * Each constant is an Android resource id for a row background; many roles share one drawable,
     * but a separate constant per role lets one role's look change alone. Offline users, read mail
     * and full rooms use the grey bar.
     */
    public static final int BG_SINGLE_FUNCTION = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_GAME_STATS_ME = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_GAME_STATS_OTHER = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_EMAIL_UNREAD = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_EMAIL_READ = R.drawable.dialog_bar_grey;
    public static final int BG_SINGLE_USER_ONLINE_BOSS = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_USER_ONLINE_POWER_OFFICER = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_USER_ONLINE_OFFICER = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_USER_ONLINE_VIP = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_USER_ONLINE_USER = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_USER_OFFLINE = R.drawable.dialog_bar_grey;

    /**
     * The user's own rank and a highlighted room use the alternate bar so they stand out from the
     * main bar.
     */
    public static final int BG_SINGLE_RANK_ME = R.drawable.dialog_bar_alt;
    public static final int BG_SINGLE_RANK_OTHER = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_ROOM_AVAILABLE = R.drawable.dialog_bar_main;
    public static final int BG_SINGLE_ROOM_FULL = R.drawable.dialog_bar_grey;
    public static final int BG_SINGLE_ROOM_HIGHLIGHT = R.drawable.dialog_bar_alt;
    public static final int BG_SINGLE_CONSOLE = R.drawable.console_bar_main;
    public static final int BG_SINGLE_EMO = R.drawable.console_bar_main;

    /**
     * Chat rows pick a bar by rank: the three officer levels share one drawable, while VIP and
     * ordinary users each have their own.
     */
    public static final int BG_SINGLE_CHAT_BOSS = R.drawable.chat_bar_officer;
    public static final int BG_SINGLE_CHAT_POWER_OFFICER = R.drawable.chat_bar_officer;
    public static final int BG_SINGLE_CHAT_OFFICER = R.drawable.chat_bar_officer;
    public static final int BG_SINGLE_CHAT_VIP = R.drawable.chat_bar_vip;
    public static final int BG_SINGLE_CHAT_USER = R.drawable.chat_bar_user;

    public static final int BG_DIALOG = R.drawable.dialog_bar_main;

    public static final int MAX_CHAT_RECORDS = 100;
    public static final boolean ENABLE_BOT = false;
}
