package baseapp.gphone.main.data;

/**
 * current stage of a {@link BaseApp}, used to store navigational state
 *
 */
public enum ViewStage {
	/**
	 * Default stage before any navigation; the order of constants is the ordinal, so keep new
	 * stages at the end if ordinals are stored.
	 */
	STAGE_NULL,
	STAGE_LOGIN, 
	STAGE_GAME,    
    STAGE_REGISTER,
    STAGE_FRIEND_LIST,
    STAGE_RESULT,
    STAGE_PROFILE_GAME_STATS,
    STAGE_PROFILE_FUNCTION,
    STAGE_SEARCH_PLAYER_LIST,
    STAGE_GAME_LOBBY,
    STAGE_GAME_SETTINGS,
    STAGE_LEADERBOARD,
    STAGE_CHAT_ROOM_LIST,
    STAGE_CHAT_ROOM,
    STAGE_PRIVATE_CHAT_CONTENT,
    STAGE_PRIVATE_CHAT_LIST,
    STAGE_MAIL_LIST,
    STAGE_NEW_MAIL,
    STAGE_BLACKLIST
}
