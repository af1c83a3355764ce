/*
 * Acts as the app-wide owner of the server connection, the current player's and opponent's profile
 * data and the local account database, and turns each user action into a Msg queued on one
 * CoreSocketThread. init() must run before getInstance() returns anything, because the instance is
 * created there and stored in SingletonMap under this class's name. Login, signup and account
 * recovery first connect on a background thread and only then queue their message, while every
 * other request goes straight into the same send queue. A separate one-shot thread queries an info
 * server, and a volatile flag keeps two such queries from running at once.
 */
package baseapp.gphone.main;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.chat.ChatRoom;
import baseapp.gphone.main.data.GameStatsData;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.data.MyProfileValueData;
import baseapp.gphone.main.data.OnlineUserData;
import baseapp.gphone.main.data.UserPower;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.game.BaseGameRoom;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.helper.ToastHelper;
import baseapp.gphone.main.net.CoreSocketThread;
import baseapp.gphone.main.net.Msg;
import baseapp.gphone.main.net.MsgDict;
import baseapp.gphone.main.net.UserAuthState;
import baseapp.gphone.main.net.UserSocketState;
import baseapp.gphone.main.net.XmlMsg;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.DatabaseAdapter;
import baseapp.gphone.main.view.profile.ProfileStatsView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Manager {
	/**
	 * Size of the single read buffer in ServerInfoThread; one read takes at most this many bytes.
	 */
	public static final int MAX_IN_BUFFER_SIZE = 2048;
	/**
	 * Left null if the package lookup in the constructor throws; versionName() and
	 * ServerInfoThread both read it.
	 */
	private PackageInfo packageInfo;
	private Thread serverInfoThread;
	
	/**
	 * Set by getServerInfo before the thread starts and cleared at the end of that thread's run,
	 * so at most one info query is started until the previous one finishes; volatile because the
	 * two threads write it.
	 */
	public volatile boolean isConnectingInfoServer;
	
	//database
	private DatabaseAdapter dbAdapter;

	/**
	 * Every outgoing request passes through this socket thread; it is set to null by onDestroy,
	 * after which only isUserAuthenticated still checks for null.
	 */
	private CoreSocketThread coreSocket;
	public volatile boolean canConnectToServer;
	
	/**
	 * Starts as STAGE_NULL and is public so other screens can change it directly.
	 */
	public ViewStage viewStage;
	
	//my game play zone
	public BaseGameRoom gameRoom;
	public ChatRoom chatRoom;
	public MyProfileData myProfile;
	public MyProfileValueData myProfileValues;
	/**
	 * Replaced with a fresh empty instance on logout rather than set to null, so the opponent
	 * getters keep working between matches.
	 */
	public OnlineUserData opponentProfile;
	public GameStatsData opponentStats;
	// login auto fill
	public String login;
	/**
	 * Together with the login field, these hold values for filling the login form; nothing in this
	 * class reads them.
	 */
	public String password;
	public String avatarId;
	public String dispName;
	
	public String sessionId;
	
	/**
	 * Returns null until init() has stored an instance, because the lookup is a plain map get by
	 * class name.
	 */
	public static Manager getInstance() {
		return (Manager) SingletonMap.getInstance().get(Manager.class);
	}
	
	/**
	 * Creating the Manager here is what registers it; set(Object) keys it by the runtime class
	 * name, which matches the key used by getInstance.
	 */
	public static void init() {
		Manager m = new Manager();
		SingletonMap.getInstance().set(m);
	}
	
	public Manager() {
		// Runs before anything else so message conversion is ready before the socket thread or
		// ServerInfoThread encode a Msg.
		XmlMsg.init();
		dbAdapter = new DatabaseAdapter();
		// The package name comes from a string resource, so a mismatch with the installed package
		// only logs the exception and leaves packageInfo null.
		try {
			packageInfo = BaseApp.getInstance().getPackageManager()
					.getPackageInfo(StringDict.getString(R.string.package_name), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Passes this Manager to the socket thread, so the socket exists before any send method
		// can be called.
		coreSocket = new CoreSocketThread(this);
		myProfile = new MyProfileData();
		myProfileValues = new MyProfileValueData();
		opponentProfile = new OnlineUserData();
		canConnectToServer = false;
		isConnectingInfoServer = false;
		viewStage = ViewStage.STAGE_NULL; 
		// Ties the socket's lifetime to the activity destroy event; after it fires, coreSocket is
		// null and send methods need a new Manager.
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			public void onEvent(Object sender, Object info) {
				onDestroy();
			}
		});
	}
	
	/**
	 * Resets per-session state; profile holders become new empty objects, not null, so getters
	 * such as getMyUID return a field value instead of null.
	 */
	public void onLogout() {
		gameRoom = null;
		chatRoom = null;
		myProfile = new MyProfileData();
		myProfileValues = new MyProfileValueData();
		opponentProfile = new OnlineUserData();
	}
	
	/**
	 * Stops the socket thread first, then drops the reference so isUserAuthenticated reports false
	 * afterwards.
	 */
	public void onDestroy() {
		coreSocket.OnDestroy();
		coreSocket = null;
	}
	
	/**
	 * All requests share this one queue, so messages leave in the order these methods are called.
	 */
	private void sendInOrder(Msg msg) {
		coreSocket.queueMsgToBeSent(msg);
	}
	
	//****socket method*****//
	
	public void setUserSocketState(UserSocketState state) {
		// The socket and auth state setters below simply forward to the socket thread, which holds
		// that state.
		coreSocket.setUserSocketState(state);
	}
	
	public void confirmLastCorrectSendId(int id, int isFully) {
		coreSocket.confirmLastCorrectSendId(id, isFully);
	}
	
	public void setUserAuthState(UserAuthState state) {
		coreSocket.setUserAuthState(state);
	}
	
	/**
	 * Safe to call after onDestroy: a null socket counts as not authenticated.
	 */
	public boolean isUserAuthenticated() {
		
		if(coreSocket != null) {
			return coreSocket.isUserAuthenticated();	
		}
		else {
			return false;
		}
		
	}
	
	//********protocol activity************//
	public void login(String[] info) { // An initial handshake to set up a connection with server
		// The connection attempt can take up to its timeout, so it runs on its own thread instead
		// of the caller's.
		new LoginThread(info).start();
	}
	
	
	public void signup(String[] info) {
		new SignupThread(info).start();
	}
	
	public void recoverAccount(String[] info) {
		new RecoverAccountThread(info).start();
	}
	
	public void getServerInfo() {
		// A second call while a query is in flight does nothing, including no toast.
		if (isConnectingInfoServer == false) {
			isConnectingInfoServer = true;
			serverInfoThread = new ServerInfoThread();
			serverInfoThread.start();
			// The toast shows right after the thread starts, whether or not the connection later
			// succeeds.
			ToastHelper.toastS("{clock}"
					+ StringDict.getString(R.string.verifying_game_version));
		}
	}
	
	public void disconnect() { // A farewell to the server
		sendInOrder(new Msg(MsgDict.C_DISCONNECT_FROM_SERVER, null));
	}
	
	//********gameroom activity************//
	
	public void joinGameRoom(String roomId, String roomPassword) { //join game room
		sendInOrder(new Msg(MsgDict.C_JOIN_GAME_ROOM, new String[] { roomId, roomPassword }));
	}
	
	public void createGameRoom(String roomName, String roomType, String roomPassword) { //create game room
		sendInOrder(new Msg(MsgDict.C_CREATE_GAME_ROOM, new String[] { roomName, roomType, roomPassword }));
	}
	
	public void leaveGameRoom() { //leave game room
		sendInOrder(new Msg(MsgDict.C_LEAVE_GAME_ROOM, null));
	}
	
	//******chatroom activity*********//
	
	public void joinChatRoom(String roomId, String roomPassword) { //join chat room
		sendInOrder(new Msg(MsgDict.C_JOIN_CHAT_ROOM, new String[] { roomId, roomPassword }));
	}
	
	public void createChatRoom(String roomName, String roomType, String roomPassword) { //create chat room
		sendInOrder(new Msg(MsgDict.C_CREATE_CHAT_ROOM, new String[] { roomName, roomType, roomPassword }));
	}
	
	public void leaveChatRoom() { //leave chat room
		// Nothing is sent when no chat room has been set, so a stray leave request does not reach
		// the server.
		if(chatRoom != null) {
			sendInOrder(new Msg(MsgDict.C_LEAVE_CHAT_ROOM, null));
		}
	}
	
	public void sendPublicChat(String message) { //send public chat
		sendInOrder(new Msg(MsgDict.C_PUBLIC_CHAT, new String[] { message }));
	}
	
	//*******portal info **********//
	
	public void changeScore(String userId, int points, String reason) {
		// Numbers travel as decimal strings; for example, points = -5 becomes "-5" in the second
		// slot.
		sendInOrder(new Msg(MsgDict.C_CHANGE_SCORE, new String[] { userId, "" + points, reason }));
	}
	
	public void changeScore(int points) {
		// Uses the player's own UID and a fixed reward reason from resources, so callers pass only
		// the point amount.
		sendInOrder(new Msg(MsgDict.C_CHANGE_SCORE, new String[] { myProfile.getField(MyProfileData.UID), "" + points, 
				StringDict.getString(R.string.gaming_reward) }));
	}
	
	public void changeCash(String userId, int cash, String reason) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_CASH, new String[] { userId, "" + cash, reason }));
	}
	
	public void changePop(String userId, int pop, String reason) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_POPULARITY, new String[] { userId, "" + pop, reason }));
	}
	
	public void rewardCoin(String userId, int reward, String reason) {
		sendInOrder(new Msg(MsgDict.C_REWARD_CASH_PLAYER, new String[] { userId, "" + reward, reason }));
	}
	
	public void rewardPop(String userId, int pop, String reason) {
		sendInOrder(new Msg(MsgDict.C_REWARD_POPULARITY_PLAYER, new String[] { userId, "" + pop, reason }));
	}
	
	public void flagAvatar(String userId) {
		sendInOrder(new Msg(MsgDict.C_FLAG_AVATAR, new String[] { userId }));
	}
	
	public void flagRoom(String roomName) {
		sendInOrder(new Msg(MsgDict.C_FLAG_GAME_ROOM, new String[] { roomName }));
	}
	
	public void unflagAvatar(String userId) {
		sendInOrder(new Msg(MsgDict.C_UNFLAG_AVATAR, new String[] { userId }));
	}
	
	public void changePassword(String oldPassword, String newPassword) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_PASSWORD, new String[] { oldPassword, newPassword }));
	}
	
	public void changeName(String newName) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_NAME, new String[] { newName }));
	}
	
	public void getMails() {
		sendInOrder(new Msg(MsgDict.C_GET_MAILS, null));
	}
	
	public void getAllMailHead() {
		sendInOrder(new Msg(MsgDict.C_GET_ALL_MAIL_HEAD, null));
	}
	
	public void getMailContent(String messageId) {
		sendInOrder(new Msg(MsgDict.C_GET_MAIL_CONTENT, new String[] { messageId }));
	}
	
	public void addMail(String userId, String title, String message) {
		sendInOrder(new Msg(MsgDict.C_ADD_MAIL, new String[] { userId, title, message }));
	}
	
	public void removeMail(String messageId) {
		sendInOrder(new Msg(MsgDict.C_REMOVE_MAIL, new String[] { messageId }));
	}
	
	public void removeAllMail() {
		sendInOrder(new Msg(MsgDict.C_REMOVE_ALL_MAIL, null));
	}
	
	public void SendInGameChat(String[] chat){ //send in-game public chat
		sendInOrder(new Msg(MsgDict.C_INGAME_CHAT, chat));
	}
	
	public void sendPrivateChat(String[] whisper) { //send whisper
		sendInOrder(new Msg(MsgDict.C_WHISPER_CHAT, whisper));
	}
	
	public void removeFriend(String playerID){
		sendInOrder(new Msg(MsgDict.C_REMOVE_FRIEND, new String[] { playerID }));
	}
	
	public void addFriend(String playerID){
		sendInOrder(new Msg(MsgDict.C_ADD_FRIEND, new String[] { playerID }));
	}
	
	public void addBlackList(String playerID){
		sendInOrder(new Msg(MsgDict.C_ADD_BLACKLIST, new String[] { playerID }));
	}
	
	public void removeBlackList(String playerID){
		sendInOrder(new Msg(MsgDict.C_REMOVE_BLACKLIST, new String[] { playerID }));
	}
	//set user status to ready
	public void goReady() {
		sendInOrder(new Msg(MsgDict.C_SET_READY, null));
	}
	
	public void responseActive() {
		sendInOrder(new Msg(MsgDict.C_ACTIVE, null));
	}
	
	public void updateGameRoomList() {
		sendInOrder(new Msg(MsgDict.C_GET_GAME_ROOM_LIST, null));
	}
	
	public void updateChatRoomList() {
		sendInOrder(new Msg(MsgDict.C_GET_CHAT_ROOM_LIST, null));
	}
	//join game queue
	public void searchMatch() {
		sendInOrder(new Msg(MsgDict.C_REQUEST_QUICK_GAME, new String[] { 
			StringDict.getString(R.string.game_id)
		}));
	}
	
	public void poke(String playerID) {
		// poke and pokeResponse share one message type; the second string, "poke" or "response",
		// tells the server which one it is.
		sendInOrder(new Msg(MsgDict.C_POKE, new String[] { playerID, "poke" }));
	}
	
	public void pokeResponse(String playerID, String response) {
		sendInOrder(new Msg(MsgDict.C_POKE, new String[] { playerID, "response", response }));
	}
	//left game queue
	public void stopSearchMatch() {
		// Leaving the match queue uses the same message as leaving a game room.
		sendInOrder(new Msg(MsgDict.C_LEAVE_GAME_ROOM, null));
	}
	
	public void sendRoomInvitation(String invitedId) {
		sendInOrder(new Msg(MsgDict.C_ROOM_INVITATION, new String[] { invitedId }));
	}
	
	//********game play activity************//
	
	//////////////////////////
	//	  Normal Exit       //
	/////////////////////////
	public void quitGame() {
		// The first string of C_END_MATCH names the kind of ending; this form sends "quit" with no
		// side, unlike quitGame(int).
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "quit" }));
	}
	
	//power ups and items confirmation
	public void confirmPowerUp(int player, int powerUp) {
		sendInOrder(new Msg(MsgDict.C_USE_ITEM_CONFIRM, new String[] {player + "", powerUp + "" } ));
	}
	
	public void useItem(int player, int itemType ) {
		sendInOrder(new Msg(MsgDict.C_USE_ITEM, new String[] {player + "", itemType + "" } ));
	}
	
	public void useEmo(int player, int emoId, int toWhichCastle) {
		sendInOrder(new Msg(MsgDict.C_USE_EMO, new String[] {player + "", emoId + "", toWhichCastle + ""} ));
	}
	
	
	//online user list, friend list and black list
	public void UpdateOnlineUserList() {
		sendInOrder(new Msg(MsgDict.C_GET_ONLINE_USER_LIST, null));
	}
	
	public void updateFriendList() {
		sendInOrder(new Msg(MsgDict.C_UPDATE_FRIEND_LIST, null));
	}
	
	public void updateBlackList() {
		sendInOrder(new Msg(MsgDict.C_UPDATE_BLACK_LIST, null));
	}
	
	//get other's profile and update my whole profile
	public void getUserProfile(String uid) {
		sendInOrder(new Msg(MsgDict.C_UPDATE_USER_FULL_PROFILE, new String[] { uid }));
	}
	
	public void updateMyFullProfile() {
		sendInOrder(new Msg(MsgDict.C_UPDATE_MY_FULL_PROFILE, null));
	}
	
	//leaderboard
	public void getLeaderboard(String range, String scope) {
		sendInOrder(new Msg(MsgDict.C_GET_USER_RANK, new String[] { range, scope }));
	}
	
	public void updateUserAvatar(String avatarPath){ // update avatar
		sendInOrder(new Msg(MsgDict.C_UPDATE_USER_AVATAR, new String[] { avatarPath }));
	}
	
	
	/////////////////////////
	//	  Special Exit      //
	///////////////////////
	public void surrender(int side) { // You yield! 
		// Surrender, normal end and quit with a side all reuse C_END_MATCH; only the leading word
		// and the side number differ.
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "surrender", "" + side }));
	}
	
	public void requestDraw() { // Let's draw a line under this...
		// The three draw methods share C_REQUEST_DRAW and differ only in the single word they
		// send.
		sendInOrder(new Msg(MsgDict.C_REQUEST_DRAW, new String[] { "request" }));
	}
	
	public void acceptDraw() { // Let's draw a line under this...
		sendInOrder(new Msg(MsgDict.C_REQUEST_DRAW, new String[] { "accept" }));
	}
	
	public void refuseDraw() { // Let's draw a line under this...
		sendInOrder(new Msg(MsgDict.C_REQUEST_DRAW, new String[] { "refuse" }));
	}
	
	public void endGame(int winSide) { // We have done a great job together.
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "over", "" + winSide }));
	}
	
	public void quitGame(int winSide) { // I cannot make it this time; sorry...
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "quit", "" + winSide }));
	}
	
	
	
	public void waitForEnd() { // I guess we've made too much of a mess...
		sendInOrder(new Msg(MsgDict.C_WAIT_FOR_END, new String[]{}));
	}
	
	///////////////////////////
	// Simultaneous Play     //
	/////////////////////////
	public void clientPut(String[] info ) {
		sendInOrder(new Msg(MsgDict.C_MOVE,info));
	}
	public void notifyNext(int side) {
		// The side number is sent as a string; for example, side 1 becomes "1".
		sendInOrder(new Msg(MsgDict.C_NEXT,
				new String[]{ side + "" }	));
	}
	
	//public/private chat
	public void sendPublicChat(String[] msg) {
		sendInOrder(new Msg(MsgDict.C_PUBLIC_CHAT,msg));
	}
	
	public void mute(String[] info) {
		sendInOrder(new Msg(MsgDict.C_MUTE_PLAYER,info));
	}
	
	public void suspend(String[] info) {
		sendInOrder(new Msg(MsgDict.C_SUSPEND_PLAYER,info));
	}
	
	public void getReferredUserCount() {
		sendInOrder(new Msg(MsgDict.C_GET_USER_REFERRED_BY_ME, null));
	}
	
	public void setReferrer(String referrerId) {
		sendInOrder(new Msg(MsgDict.C_SET_REFERRER, new String[] { referrerId }));
	}
	
	public void changeEmail(String email) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_EMAIL, new String[] { email }));
	}
	
	public void updateGameBoard(String[] pieces) {
		sendInOrder(new Msg(MsgDict.C_UPDATE_GAME_BOARD, pieces));
	}
	
	public void updateGameTime(int oppoSide, int timeLeftInMilliSecond) {
		// Sends the opponent's side and the remaining time in milliseconds, both as decimal
		// strings.
		sendInOrder(new Msg(MsgDict.C_UPDATE_GAME_TIME, new String[] {
				"" + oppoSide, "" + timeLeftInMilliSecond
			}));
	}
	
	public void searchUser(String displayName) {
		sendInOrder(new Msg(MsgDict.C_SEARCH_USER, new String[] {displayName}));
	}
	
	////////////////////////////////////////////
	//
	//	Database Helper Functions
	//
	/////////////////////////////////////////
	public void dbOpen() {
		// dbOpen must come before the other database helpers, and dbClose after them; each call
		// goes straight to the adapter.
		dbAdapter.open();
	}
	public void dbUpdate(String account,String password,String avatarId,String displayName) {
		dbAdapter.updateUserAccount(account, password, avatarId, displayName);
	}
	
	
	public Cursor dbGetAll() {
		return dbAdapter.getAllUserAccount();
	}
	
	public void dbDeleteAll() {
		dbAdapter.deleteAllUserAccount();
	}
	
	/**
	 * Inserting goes through the same adapter update call as dbUpdate, so both behave the same for
	 * a given account.
	 */
	public void dbInsert(String account,String password,String avatarId,String displayName) {
		dbAdapter.updateUserAccount(account, password, avatarId, displayName);
	}
	
	public void dbClose() {
		dbAdapter.close();
	}
	
	//get MyProfile
	public String getMyAvatar() {
		// Profile getters return null when the holder is null, not when a field is merely empty.
		return myProfile == null? null : myProfile.getField(MyProfileData.AVATAR);
	}
	
	public String getMyUID() {
		return myProfile == null? null : myProfile.getField(MyProfileData.UID);
	}
	
	public boolean equalOrLargerThanRole(int roleToCheck) {
		// The POWER field is parsed with Integer.parseInt, so a missing or non-numeric value
		// throws NumberFormatException instead of returning false.
		return UserPower.equalsOrLargerThanRole(
				Integer.parseInt(myProfileValues.getField(MyProfileValueData.POWER)), roleToCheck);
	}
	
	public String getMyDisplay() {
		return myProfile == null? null : myProfile.getField(MyProfileData.DISPLAY);
	}
	
	public String getMyPopLevel() {
		return myProfileValues == null? null : myProfileValues.getField(MyProfileValueData.POP_LEVEL);
	}
	
	//getter and setter of my profile data and values data
	public MyProfileData getMyProfile() {
		return myProfile;
	}
	
	public void setMyProfile(MyProfileData pd) {
		myProfile = pd;
	}
	
	public MyProfileValueData getMyProfileValues() {
		return myProfileValues;
	}
	
	public void setMyProfileValues(MyProfileValueData pvd) {
		myProfileValues = pvd;
	}
	
	//get opponent's' profile and stats
	
	public OnlineUserData getOpponentProfile() {
		return opponentProfile;
	}
	
	public String getOppoDisplay() {
		return opponentProfile == null? null : opponentProfile.getField(OnlineUserData.DISPLAY);
	}
	
	public void setOpponentProfile(OnlineUserData oppoProfile) {
		opponentProfile = oppoProfile;
	}
	
	public void setOpponentStats(GameStatsData gsd) {
		opponentStats = gsd;
	}
	
	public String getOpponentGameLevel() {
		// Returns "?" until setOpponentStats has been called with a non-null value.
		return opponentStats != null ? opponentStats.getField(GameStatsData.LEVEL) : "?";
	}
	
	public String getOpponentPopLevel() {
		return opponentProfile != null ? opponentProfile.getField(OnlineUserData.POP_LEVEL) : "?";
	}
	
	public GameStatsData getMyGameStats() {
		// Stats for this game come from the profile stats view, keyed by the game id resource, not
		// from any field held here.
		return ProfileStatsView.getInstance().getMyStats(StringDict
				.getString(R.string.game_id));
	}
	
	//get version name
	public String versionName() {
		return packageInfo.versionName;
	}
	
	//get the msg string
	public static String getMsgContent(Msg m) {
		// Builds a short log tag such as "[7.3.hello]" for id 7, type 3 and first string "hello";
		// without strings it gives "[7.3.]".
		String rep = "[" + m.GetId() + "." + m.GetType() + ".";
		if(m.GetMsgStrings() != null) {
			// Any failure reading the first string is swallowed, leaving the tag as if there were
			// no strings.
			try {
				rep += m.GetMsgStringAt(0);
			}
			catch (Exception e) {
			}
		}
		rep += "]";
		return rep;
	}
	
	
	//////////////////////////
	// inner thread class //
	////////////////////////
	
	private class LoginThread extends Thread{
		/**
		 * The login, signup and recovery threads each keep the caller's array as is and send it as
		 * the message body.
		 */
		private String[] info;
		public LoginThread(String[] info) {
			this.info = info;
		}
		@Override
		public void run() {
			// The message is queued only if the connection succeeds; on failure or timeout nothing
			// is sent and no error is raised here.
			if(coreSocket.tryConnectToServerOrTimeout()) {
				sendInOrder(new Msg(MsgDict.C_AUTHENTICATION_USER_INFO, info));
			}
		}
	}
	
	private class SignupThread extends Thread{
		private String[] info;
		public SignupThread(String[] info) {
			this.info = info;
		}
		@Override
		public void run() {
			if(coreSocket.tryConnectToServerOrTimeout()) {
				sendInOrder(new Msg(MsgDict.C_SIGN_UP, info));
			}
		}
	}
	
	private class RecoverAccountThread extends Thread{
		private String[] info;
		public RecoverAccountThread(String[] info) {
			this.info = info;
		}
		@Override
		public void run() {
			if(coreSocket.tryConnectToServerOrTimeout()) {
				sendInOrder(new Msg(MsgDict.C_RECOVER_ACCOUNT, info));
			}
		}
	}
	
	/**
	 * Opens a short-lived socket to the info server, sends the game name and version, and
	 * dispatches each complete XML reply to BaseHandler.
	 */
	private class ServerInfoThread extends Thread {
		private ByteArrayOutputStream inBuffer;
		
		@Override
		public void run() {
			// A new buffer per run, so leftovers from an earlier query cannot mix into this one.
			inBuffer = new ByteArrayOutputStream();
			Socket socket = new Socket();
			DataInputStream inStream = null;
			DataOutputStream outStream = null;
			try {
				// Connect waits at most 5000 milliseconds; a timeout lands in the catch block and
				// posts InfoSocket_Error.
				socket.connect(new InetSocketAddress(
						"info.lobbyhost.example", BaseConfig.INFO_SERVER_PORT), 5000);
				
				inStream = new DataInputStream(socket.getInputStream());
				outStream = new DataOutputStream(socket.getOutputStream());
				// send client version
				outStream
						.write(XmlMsg.convertToByteArray(new Msg(
								MsgDict.C_CONNECT_TO_SERVER, new String[] {
										StringDict.getString(R.string.game_name),
										packageInfo.versionName + "" })));
				// The first message is the version check: game name plus versionName, encoded by
				// XmlMsg.
				inBuffer.reset();
				byte[] tempBuffer = new byte[MAX_IN_BUFFER_SIZE];
				int len;
				// a single read; every complete message in it is handled
				if ((len = inStream.read(tempBuffer)) > 0) {
					// Only the bytes actually read are copied, so a short read of 120 bytes adds
					// 120 bytes, not the whole array.
					inBuffer.write(tempBuffer, 0, len);

					byte[] xmlByteBuffer = inBuffer.toByteArray();
					// Any exception thrown inside the try ends the query through the same error
					// event as a failed connect.
					if (inBuffer.size() > MAX_IN_BUFFER_SIZE) {
						throw new Exception(
								"Reached MAX buffer side still cannot find xml end tag:"
										+ new String(inBuffer.toByteArray(),
												"UTF8"));
					}
					int searchRet;
					// The loop runs while the close tag search returns a positive index; the first
					// searchRet bytes are taken as one message.
					while ((searchRet = D
							.searchForByteArray(
									xmlByteBuffer,
									XmlMsg.NORMAL_XML_CLOSE_TAG_BYTE_ARRAY)) > 0) {
						// Example: with 100 buffered bytes and searchRet 60, bytes 0 to 59 are
						// decoded and the other 40 become the buffer for the next search.
						byte[] xmlArray = new byte[searchRet];
						System.arraycopy(xmlByteBuffer, 0, xmlArray, 0,
								searchRet);
						inBuffer.reset();
						// The unread tail is copied back byte by byte, and xmlByteBuffer is
						// rebuilt from it so the next search starts at the next message.
						for (int i = 0; i < xmlByteBuffer.length - searchRet; ++i) {
							inBuffer.write(xmlByteBuffer[i + searchRet]);
						}
						xmlByteBuffer = inBuffer.toByteArray();
						Msg m = XmlMsg.convertToMsg(xmlArray);
						if (m != null) {
							D.netInfo("Info:", m.toString());
							// Decoded replies go to the shared handler, which runs them like any
							// other server message.
							BaseHandler.getInstance().notifyHandler(m);
						} else {
							// A chunk that ends in a close tag but does not decode stops the whole
							// query and is reported as an info socket error.
							throw new Exception("Error in decoding XmlMsg:"
									+ new String(xmlArray, "UTF8"));
						}
						// write a single byte back to the server
						outStream.write(0);
						// A three second pause follows every handled message, so several messages
						// in one read take several seconds.
						Thread.sleep(3000); // wait 3 second
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				HandlerEventInvoker.post(EventDict.InfoSocket_Error);

			} finally {
				try {
					// If the connect failed, both streams are still null and only the socket is closed.
					if (inStream != null) inStream.close();
					if (outStream != null) outStream.close();
					socket.close();
				} catch (Exception e) {
				}
			}
			// Cleared after the finally block, so an exception caught above still lets
			// getServerInfo start a new query.
			isConnectingInfoServer = false;
		}

	}
	
}
