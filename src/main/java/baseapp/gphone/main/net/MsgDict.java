/*
 * Holds the integer type codes carried by Msg, as public static int constants. Msg.print finds
 * them by reflection so it can print a name instead of a number. Most C_ codes have an S_ code
 * with the same suffix close in value, commonly one higher. The AI_Client_ codes sit apart in the
 * 30000 range.
 */
package baseapp.gphone.main.net;

/**
 * Msg.print reads every public field here with getInt(null). A public non-int field, such as a
 * String, makes getInt throw IllegalArgumentException, which print catches and logs on every call.
 * A public non-static field makes getInt(null) throw NullPointerException, which print does not
 * catch. Keep values distinct too: print returns the first match in getFields order, and that
 * order is not specified, so two constants sharing a value could print under either name.
 */
public class MsgDict {
    /**
     * Like the rest of the class, these are declared in name order, not value order. They run from
     * 30000 (Sign_In) to 30049 (Has_SitOut), and no C_ or S_ code falls between those values.
     */
    public final static int AI_Client_Has_SitDown = 30046;
    public final static int AI_Client_Has_SitOut = 30049;
    public final static int AI_Client_Should_Create_Game_Room = 30024;
    public final static int AI_Client_Should_Do_Something = 30040;
    public final static int AI_Client_Should_Get_Chat_Room_List = 30004;
    public final static int AI_Client_Should_Get_Leaderboard = 30014;
    public final static int AI_Client_Should_Join_Chat_Room = 30006;
    public final static int AI_Client_Should_Join_Game_Room = 30022;
    public final static int AI_Client_Should_Join_Or_Create_Game_Room = 30020;
    public final static int AI_Client_Should_Leave_Chat_Room = 30010;
    public final static int AI_Client_Should_Leave_Game_Room = 30032;
    public final static int AI_Client_Should_Make_Game_Move = 30030;
    public final static int AI_Client_Should_Send_Group_Chat = 30008;
    public final static int AI_Client_Should_Send_Message = 30002;
    public final static int AI_Client_Should_Sign_In = 30000;
    public final static int AI_Client_Should_Sign_Off = 30001;
    public final static int AI_Client_Should_SitDown = 30045;
    public final static int AI_Client_Should_Surrender_Game = 30035;
    /**
     * Here the S_ partner is one lower rather than one higher: S_ACTIVE is 4464. The same holds
     * for CHANGE_CASH (4456/4455), CHANGE_SCORE (4454/4453) and POKE (4462/4461).
     */
    public final static int C_ACTIVE = 4465;
    public final static int C_ADD_BLACKLIST = 4439;
    public final static int C_ADD_FRIEND = 4435;
    public final static int C_ADD_MAIL = 4445;
    public final static int C_AUTHENTICATION_USER_INFO = 1536;
    public final static int C_AUTO_JOIN_GAME_ROOM = 4137;
    public final static int C_BIND_COMMON_SOCKET = 4501;
    public final static int C_CHANGE_CASH = 4456;
    public final static int C_CHANGE_EMAIL = 12312;
    public final static int C_CHANGE_NAME = 4549;
    public final static int C_CHANGE_PASSWORD = 4457;
    /**
     * C_CHANGE_POPULARITY 4544 and S_CHANGE_POPULARITY 4547 are three apart; no constant in this
     * class uses 4545 or 4546.
     */
    public final static int C_CHANGE_POPULARITY = 4544;
    public final static int C_CHANGE_SCORE = 4454;
    public final static int C_CLIENT_BET_ACTION = 12378;
    /**
     * C_COMMON_SOCKET_FAILED 4505 has no S_ partner, and 4506, one above it, is already
     * C_UPDATE_GAME_BOARD. So the plus-one slot cannot be assumed free when adding a code.
     */
    public final static int C_COMMON_SOCKET_FAILED = 4505;
    /**
     * These two codes, 81 and 80, have no S_ partner and sit below every other value in the class.
     */
    public final static int C_CONNECTION_ERROR_GAME_SERVER = 81;
    public final static int C_CONNECTION_ERROR_INFO_SERVER = 80;
    /**
     * C_CONNECT_TO_SERVER 1280 and C_DISCONNECT_FROM_SERVER 256 have no S_ field with the same
     * suffix. S_CONNECT_TO_CLIENT 512 and S_DISCONNECT_FROM_CLIENT 768 differ in name and are not
     * one apart from them.
     */
    public final static int C_CONNECT_TO_SERVER = 1280;
    public final static int C_CREATE_CHAT_ROOM = 4131;
    public final static int C_CREATE_GAME_ROOM = 4128;
    public final static int C_DISCONNECT_FROM_SERVER = 256;
    public final static int C_END_MATCH = 4102;
    public final static int C_FLAG_AVATAR = 12320;
    public final static int C_FLAG_GAME_ROOM = 12322;
    public final static int C_GET_ALL_MAIL_HEAD = 4534;
    public final static int C_GET_CHAT_ROOM_LIST = 2340;
    public final static int C_GET_GAME_ROOM_LIST = 2336;
    public final static int C_GET_GAME_ROOM_LIST_FOR_TEST = 2338;
    public final static int C_GET_MAILS = 4441;
    public final static int C_GET_MAIL_CONTENT = 4443;
    public final static int C_GET_ONLINE_USER_LIST = 2320;
    public final static int C_GET_UNREAD_MAIL_HEAD = 4532;
    public final static int C_GET_USER_MATCH_INFO = 4498;
    public final static int C_GET_USER_RANK = 4400;
    public final static int C_GET_USER_REFERRED_BY_ME = 12308;
    public final static int C_INCORRECT_SEND_ID = 4528;
    public final static int C_INGAME_CHAT = 2564;
    public final static int C_JOIN_CHAT_ROOM = 4135;
    public final static int C_JOIN_GAME_ROOM = 4133;
    public final static int C_LAST_CORRECT_SEND_ID = 4526;
    public final static int C_LEAVE_CHAT_ROOM = 4099;
    public final static int C_LEAVE_GAME_ROOM = 4097;
    public final static int C_LINK_ACCOUNT = 4512;
    /**
     * C_MOVE 8194 and S_MOVE 8196 differ by two, and C_NEXT 8201 is four above S_NEXT 8197, so
     * neither pair follows the plus-one pattern.
     */
    public final static int C_MOVE = 8194;
    public final static int C_MUTE_PLAYER = 4518;
    public final static int C_NEXT = 8201;
    public final static int C_POKE = 4462;
    public final static int C_PUBLIC_CHAT = 2560;
    public final static int C_PUBLIC_EMO = 2550;
    public final static int C_RECOVER_ACCOUNT = 4515;
    public final static int C_REMOVE_ALL_MAIL = 4530;
    public final static int C_REMOVE_BLACKLIST = 4437;
    public final static int C_REMOVE_FRIEND = 4432;
    public final static int C_REMOVE_MAIL = 4447;
    /**
     * C_REQUEST_ADV_GAME 3328 and C_REQUEST_REMATCH 3584 have no S_ partner. C_REQUEST_QUICK_GAME
     * 3072 pairs with S_REQUEST_QUICK_GAME 3075, three higher.
     */
    public final static int C_REQUEST_ADV_GAME = 3328;
    public final static int C_REQUEST_DRAW = 4421;
    public final static int C_REQUEST_QUICK_GAME = 3072;
    public final static int C_REQUEST_REMATCH = 3584;
    public final static int C_RETRIEVE_ACCOUNT = 12329;
    public final static int C_REWARD_CASH_PLAYER = 12334;
    public final static int C_REWARD_POPULARITY_PLAYER = 12339;
    /**
     * Other pairs two or three apart: ROOM_INVITATION 4384/4387, SERVER_INFO 4353/4355, SIGN_UP
     * 8208/8210 and UPDATE_GAME_LIST 3840/3843.
     */
    public final static int C_ROOM_INVITATION = 4384;
    public final static int C_SEARCH_USER = 12357;
    public final static int C_SERVER_INFO = 4353;
    public final static int C_SET_AWAY = 4146;
    public final static int C_SET_BACK = 4148;
    public final static int C_SET_READY = 4144;
    public final static int C_SET_REFERRER = 12304;
    public final static int C_SIGN_UP = 8208;
    public final static int C_SIT_DOWN_GAME = 12375;
    public final static int C_SUSPEND_PLAYER = 4520;
    public final static int C_UNFLAG_AVATAR = 12325;
    public final static int C_UPDATE_BLACK_LIST = 4430;
    public final static int C_UPDATE_FRIEND_LIST = 4428;
    public final static int C_UPDATE_GAME_BOARD = 4506;
    public final static int C_UPDATE_GAME_LIST = 3840;
    public final static int C_UPDATE_GAME_TIME = 12350;
    /**
     * The three C_UPDATE_GAME_VIEW codes are 12289, 12291 and 12292, skipping 12290, and none has
     * an S_ partner.
     */
    public final static int C_UPDATE_GAME_VIEW1 = 12289;
    public final static int C_UPDATE_GAME_VIEW2 = 12291;
    public final static int C_UPDATE_GAME_VIEW3 = 12292;
    public final static int C_UPDATE_MY_FULL_PROFILE = 2060;
    public final static int C_UPDATE_USER_AVATAR = 2083;
    public final static int C_UPDATE_USER_FULL_PROFILE = 2056;
    public final static int C_USE_EMO = 4488;
    public final static int C_USE_ITEM = 4485;
    public final static int C_USE_ITEM_CONFIRM = 4540;
    public final static int C_WAIT_FOR_END = 4106;
    public final static int C_WHISPER_CHAT = 2816;
    public final static int S_A = 65536;
    public final static int S_ACTIVE = 4464;
    public final static int S_ADD_BLACKLIST = 4440;
    public final static int S_ADD_FRIEND = 4436;
    public final static int S_ADD_MAIL = 4446;
    public final static int S_AI = 69632;
    /**
     * Some S_ codes have no C_ field with the same suffix, for example S_AUTHENTICATION_FAILED
     * 1024, S_BROADCAST_MESSAGE 2562, S_START_GAME 4096 and S_SYSTEM_ALERT 4480.
     */
    public final static int S_AUTHENTICATION_FAILED = 1024;
    public final static int S_AUTHENTICATION_PASSED = 1792;
    public final static int S_AUTO_JOIN_GAME_ROOM = 4138;
    public final static int S_B = 65537;
    public final static int S_BIND_COMMON_SOCKET = 4502;
    public final static int S_BROADCAST_MESSAGE = 2562;
    public final static int S_C = 65538;
    public final static int S_CHANGE_CASH = 4455;
    public final static int S_CHANGE_EMAIL = 12313;
    public final static int S_CHANGE_NAME = 4550;
    public final static int S_CHANGE_PASSWORD = 4458;
    public final static int S_CHANGE_POPULARITY = 4547;
    public final static int S_CHANGE_POP_LEVEL = 2368;
    public final static int S_CHANGE_SCORE = 4453;
    public final static int S_CHANGE_SCORE_LEVEL = 2369;
    public final static int S_CONNECT_TO_CLIENT = 512;
    public final static int S_CONSOLE_INFO = 4416;
    public final static int S_CREATE_CHAT_ROOM = 4132;
    public final static int S_CREATE_GAME_ROOM = 4129;
    public final static int S_D = 65539;
    public final static int S_DATA_CHANGE_ON_END_MATCH = 4113;
    public final static int S_DISCONNECT_FROM_CLIENT = 768;
    public final static int S_E = 65540;
    public final static int S_END_MATCH = 4103;
    public final static int S_FLAG_AVATAR = 12321;
    public final static int S_G = 65542;
    public final static int S_GET_ALL_MAIL_HEAD = 4535;
    public final static int S_GET_CHAT_ROOM_LIST = 2341;
    public final static int S_GET_GAME_ROOM_LIST = 2337;
    public final static int S_GET_GAME_ROOM_LIST_FOR_TEST = 2339;
    public final static int S_GET_MAILS = 4442;
    public final static int S_GET_MAIL_CONTENT = 4444;
    public final static int S_GET_ONE_USER_RANK = 4402;
    public final static int S_GET_ONLINE_USER_LIST = 2321;
    public final static int S_GET_OPPONENT_INFO = 4369;
    public final static int S_GET_OPPONENT_STATS = 4370;
    public final static int S_GET_UNREAD_MAIL_HEAD = 4533;
    public final static int S_GET_USER_MATCH_INFO = 4499;
    public final static int S_GET_USER_RANK = 4401;
    public final static int S_GET_USER_REFERRED_BY_ME = 12309;
    public final static int S_H = 65543;
    public final static int S_INCORRECT_SEND_ID = 4529;
    public final static int S_INGAME_CHAT = 2565;
    public final static int S_JOIN_CHAT_ROOM = 4136;
    public final static int S_JOIN_GAME_ROOM = 4134;
    public final static int S_LAST_CORRECT_SEND_ID = 4527;
    public final static int S_LEAVE_CHAT_ROOM = 4100;
    public final static int S_LEAVE_GAME_ROOM = 4098;
    public final static int S_LINK_ACCOUNT = 4513;
    public final static int S_MOVE = 8196;
    public final static int S_MUTE_PLAYER = 4519;
    public final static int S_NEXT = 8197;
    /**
     * S_STAY 131072, S_NONE 131073 and S_TIE 131074 form one consecutive run with no C_ partner.
     */
    public final static int S_NONE = 131073;
    public final static int S_NO_RESPONSE = 12360;
    public final static int S_POKE = 4461;
    public final static int S_PUBLIC_CHAT = 2561;
    public final static int S_PUBLIC_EMO = 2551;
    public final static int S_PUSH_MAIL = 4450;
    public final static int S_R = 65541;
    public final static int S_RECOVER_ACCOUNT = 4516;
    public final static int S_REMOVE_ALL_MAIL = 4531;
    public final static int S_REMOVE_BLACKLIST = 4438;
    public final static int S_REMOVE_FRIEND = 4433;
    public final static int S_REMOVE_MAIL = 4448;
    public final static int S_REQUEST_DRAW = 4422;
    public final static int S_REQUEST_QUICK_GAME = 3075;
    public final static int S_RETRIEVE_ACCOUNT = 12330;
    public final static int S_REWARD_CASH_PLAYER = 12335;
    public final static int S_REWARD_POPULARITY_PLAYER = 12340;
    public final static int S_ROOM_INVITATION = 4387;
    public final static int S_SEARCH_USER = 12358;
    public final static int S_SERVER_INFO = 4355;
    public final static int S_SET_AWAY = 4147;
    public final static int S_SET_BACK = 4149;
    public final static int S_SET_READY = 4145;
    public final static int S_SET_REFERRER = 12305;
    public final static int S_SIGN_UP = 8210;
    public final static int S_SIT_DOWN_GAME = 12376;
    public final static int S_START_GAME = 4096;
    public final static int S_STAY = 131072;
    public final static int S_SUSPEND_PLAYER = 4521;
    public final static int S_SYSTEM_ALERT = 4480;
    public final static int S_TIE = 131074;
    public final static int S_TOAST_L = 4523;
    public final static int S_TOAST_S = 4522;
    public final static int S_UNFLAG_AVATAR = 12326;
    public final static int S_UPDATE_BLACK_LIST = 4431;
    public final static int S_UPDATE_FRIEND_LIST = 4429;
    public final static int S_UPDATE_GAME_BOARD = 4507;
    public final static int S_UPDATE_GAME_DATA = 12370;
    public final static int S_UPDATE_GAME_LIST = 3843;
    public final static int S_UPDATE_GAME_TIME = 12351;
    public final static int S_UPDATE_MY_FULL_PROFILE = 2061;
    public final static int S_UPDATE_MY_GAME_STATS = 2067;
    public final static int S_UPDATE_MY_GID_SPECIFIC_GAME_STATS = 2070;
    public final static int S_UPDATE_MY_PROFILE = 2063;
    public final static int S_UPDATE_MY_PROFILE_VALUES = 2065;
    public final static int S_UPDATE_SESSION_ID = 1800;
    public final static int S_UPDATE_USER_AVATAR = 2084;
    public final static int S_UPDATE_USER_FULL_PROFILE = 2057;
    public final static int S_UPDATE_USER_GAME_STATS = 2068;
    public final static int S_UPDATE_USER_GID_SPECIFIC_GAME_STATS = 2071;
    public final static int S_UPDATE_USER_PROFILE = 2059;
    public final static int S_USE_EMO = 4489;
    public final static int S_USE_ITEM = 4486;
    public final static int S_USE_ITEM_CONFIRM = 4541;
    public final static int S_VIEW_OTHER_USER_INFO = 2352;
    public final static int S_WAIT_FOR_END = 4107;
    public final static int S_WHISPER_CHAT = 2817;
    public final static int S_WHISPER_CHAT_INFO = 2819;
}
