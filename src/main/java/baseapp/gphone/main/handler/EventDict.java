/*
 * Each constant is a named event that owns its own handler list, created on first use. addHandler
 * registers listeners on that list. handleAll runs every listener on the calling thread.
 * getRunnable wraps the same dispatch so the event can be posted and run later.
 */
package baseapp.gphone.main.handler;

public enum EventDict {

	// activity lifecycle
	ActivityOnCreate,
	ActivityOnStart,
	ActivityOnStop,
	ActivityOnDestroy,
	ActivityOnLowMemory,
	ActivityOnResume,
	ActivityOnPause,
	ActivityOnConfigurationChanged,
	ActivityOnLogout,

	// authentication
	UserHasAuthenticated,

	// async tasks
	PokeTimerUpdateTaskOnPostExecute,
	PokeTimerUpdateTaskOnProgressUpdate,
	DownloadAndUpdateAvatarTaskOnPostExecute,
	DownloadAndUpdateEmoTaskOnPostExecute,
	DownloadAndUpdateEmoTaskOnProgressUpdate,
	
	// ui logic
	ToastShortShouldShow,
	ToastLongShouldShow,
	PreferenceShouldShow,
	GameRoomListShouldAddRoom,
	GameViewWillShow,
	GameViewWillHide,
	GamePracticeModelShouldStart,
	GameOfflineModelShouldStart,
	GameManagerShouldResetAfterJoinNewGame,
	GameUpdateSceneThreadShouldStart,
	GameMsgProcessThreadShouldStart,
	GameRenderThreadShouldStart,
	GameRoomShouldInit,
	GameMsgQueueShouldQueue,
	CreateGameRoomDialogShouldShow,
	GamePlayersViewShouldUpdate,
	ViewShouldShow,
	CustomHandlerShouldWork,
	InfoSocket_Error,
	
	// third party
	PaypalStoreHasInitiated,
	PaypalStoreDialogShouldShow,
	PocketChangeShopShouldShow,
	RevmobBarAdsShouldShow,
	AdmobShouldShow,
	AdmobShouldHide,
	AdmobFailToLoad,
	AdmobSucceedToLoad,
	MobclixShouldShow,
	MobclixFullAdsShouldShow,
	MobclixBarAdsFailToLoad,
	MobclixBarAdsSucceedToLoad,
	
	// no event
	NONE;
	
	/**
	 * Null until addHandler or handleAll first runs on this constant; each constant is a single
	 * instance, so its list is shared by all callers in the process.
	 */
	private EventHandlerList mEventHandlerList;
	
	/**
	 * The field is read when run() executes, not when the Runnable is made, so handlers added
	 * between posting and running are included; if no handler was ever added, run() does nothing
	 * and creates no list.
	 */
	public Runnable getRunnable(final Object who, final Object data) {
		return new Runnable() {

			@Override
			public void run() {
				if (mEventHandlerList != null) {
					mEventHandlerList.handleAll(who, data);
				}
			}
			
		};
	}
	
	/**
	 * Creates an empty list if needed, so firing an event with no handlers is a no-op instead of a
	 * NullPointerException.
	 */
	public void handleAll(Object who, Object data) {
		lazyInit();
		mEventHandlerList.handleAll(who, data);
	}
	
	public void addHandler(EventHandler handler) {
		lazyInit();
		mEventHandlerList.add(handler);
	}

	/**
	 * Locks on the constant itself, so two threads that race on first use end up sharing one list.
	 */
	private void lazyInit() {
		synchronized (this) {
			if (mEventHandlerList == null) {
				mEventHandlerList = new EventHandlerList();
			}
		}
	}
	
	/**
	 * Empties the list but keeps it, so later addHandler calls reuse the same list object.
	 */
	public void removeAllHandlers() {
		synchronized (this) {
			if (mEventHandlerList != null) {
				mEventHandlerList.removeAll();
			}
		}
	}
}
