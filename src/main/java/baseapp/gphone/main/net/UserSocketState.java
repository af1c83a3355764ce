/*
 * Fifteen socket states spanning connect, logout, reconnect and disconnect; reordering them
 * changes their ordinal() values.
 */
package baseapp.gphone.main.net;

public enum UserSocketState {

	Offline,
	Connected,
	Network_Error_Detected,
	Will_Logout_Passive,
	Will_Logout_Active,
	Will_Reconnect_To_Other_User,
	Reconnecting_To_Other_User,
	Will_Reconnect,
	Wait_Before_Reconnect,
	Reconnecting,
	Waiting_For_Reconnect_Result,
	Reconnect_Failed,
	Reconnect_Done,
	Reconnecting_From_Other_User,
	Will_Disconnect,
	
}
