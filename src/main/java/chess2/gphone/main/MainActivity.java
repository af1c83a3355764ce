/*
 * Runs the chess client on top of the shared base app. At creation it sets up preferences and
 * sound, builds a single play-view controller and two profile controllers, and registers event
 * handlers for adding rooms, creating rooms and queueing messages. Server messages reach
 * mCustomHandler through the CustomHandlerShouldWork event. It switches on the message code to
 * update profile stats, start and end matches, and pass moves, clocks, turns and draw requests to
 * the play controller. User actions from the controllers go out through the Manager singleton,
 * whose viewStage and gameRoom fields are read and written by both paths.
 */
package chess2.gphone.main;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.data.GameStatsData;
import baseapp.gphone.main.data.ViewStage;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.dialog.RankScoreOptionDialog;
import baseapp.gphone.main.dialog.StyledAlertDialog;
import baseapp.gphone.main.dialog.StyledConfirmDialog;
import baseapp.gphone.main.dialog.UserProfileDialog;
import baseapp.gphone.main.game.BaseGameRoom;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.helper.ToastHelper;
import baseapp.gphone.main.net.MsgDict;
import baseapp.gphone.main.util.ChineseUnicodeBlocks;
import baseapp.gphone.main.util.CustomMsgHandler;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.util.VibrateService;
import baseapp.gphone.main.view.BottomTabView;
import baseapp.gphone.main.view.MainView;
import baseapp.gphone.main.view.MainViewFrame;
import baseapp.gphone.main.view.TopBarView;
import baseapp.gphone.main.view.game.GameRoomListView;
import baseapp.gphone.main.view.game.LeaderboardView;
import baseapp.gphone.main.view.profile.MainProfileView;

import chess.gphone.game.module.data.GameRoom;

import com.renteno.android.app.chess.game.lib.ChessFileWorker;
import com.renteno.android.app.chess.game.lib.ChessResult;
import com.renteno.android.app.chess.game.lib.SoundManager;
import com.renteno.android.app.chess.game.model.ChessCreateMatchModel;
import com.renteno.android.app.chess.game.model.ChessGameStatsModel;
import com.renteno.android.app.chess.game.model.ChessMatchModel;
import com.renteno.android.app.chess.game.model.ChessMoveModel;
import com.renteno.android.app.chess.game.model.ChessPlayerModel;
import com.renteno.android.app.chess.game.model.ChessRankModel;
import com.renteno.android.app.chess.game.model.ChessResultModel;
import com.renteno.android.app.chess.game.model.ChessTimeModel;
import com.renteno.android.app.chess.game.ui.ChessDialogHelper;
import com.renteno.android.app.chess.game.ui.ChessGameActionBarViewController;
import com.renteno.android.app.chess.game.ui.ChessGameProfileViewController;
import com.renteno.android.app.chess.game.ui.ChessGameTitleViewController;
import com.renteno.android.app.chess.game.ui.ChessPlayViewController;
import com.renteno.android.app.chess.game.ui.ChessPlayerInfoViewController;
import com.renteno.android.app.chess.game.ui.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;

public class MainActivity extends BaseApp implements ChessPlayerInfoViewController.IChessTimeControlListener, ChessPlayViewController.IChessMoveHandler, ChessGameActionBarViewController.IChessUserActionHandler, ChessGameTitleViewController.IChessGameTitleHandler {

	/**
	 * One Gson instance does both jobs: it encodes outgoing models (create-match settings, moves)
	 * and decodes the JSON that server messages carry in fixed slots of their String[] payloads.
	 */
	private Gson gson = new GsonBuilder().create();

	/**
	 * Assigned in customizeHandler, which onCreate calls after initComponents; the
	 * CustomHandlerShouldWork event forwards each Message here.
	 */
	private CustomMsgHandler mCustomHandler;
	
	/**
	 * The currently inflated play layout; it is replaced on every orientation change, so at most
	 * one copy stays attached.
	 */
	private View chessPlayView;
	private ChessPlayViewController chessPlayViewController;
	
	/**
	 * Fills the game panel on my own profile view, while the next field fills the same panel
	 * inside the other-user profile dialog.
	 */
	private ChessGameProfileViewController chessMyGameProfileViewController;
	private ChessGameProfileViewController chessUserGameProfileViewController;
	
	// =======================================================================
	// Chess Android application life cycle method
	// =======================================================================
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initComponents();
        customizeHandler();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebuilds the play layout for the new orientation.
		updateChessPlayView(newConfig.orientation);
	}
	
	/**
	 * Swaps the play layout: the old view is detached from its FrameLayout parent, the layout for
	 * the orientation is inflated, it is added to MainViewFrame, and the same controller is
	 * pointed at it. If the game screen was showing, viewStage is first reset to STAGE_NULL,
	 * because showView returns early when the requested stage equals the current one; without that
	 * reset the fresh layout would never be shown.
	 */
	private void updateChessPlayView(int screenOrientation) {
		if (chessPlayView != null) {
			((FrameLayout) chessPlayView.getParent()).removeView(chessPlayView);
		}
		
		// Any orientation value other than landscape, including undefined, falls back to the
		// portrait layout.
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
			chessPlayView = this.getLayoutInflater().inflate(R.layout.frag_chess_play_land, null);
		else
			chessPlayView = this.getLayoutInflater().inflate(R.layout.frag_chess_play, null);
		
		MainViewFrame.getInstance().addSubView(chessPlayView);
		chessPlayViewController.setRootView(chessPlayView);

		if (Manager.getInstance().viewStage == ViewStage.STAGE_GAME) {
			Manager.getInstance().viewStage = ViewStage.STAGE_NULL;
			HandlerEventInvoker.execute(EventDict.ViewShouldShow, null, ViewStage.STAGE_GAME);
		}
	}

	private void initComponents() {
		Preferences.init();
		SoundManager.init();

		LeaderboardView.getInstance().showGameRankButton();
		// The rank score options are tied to this game through the game_id string resource.
		RankScoreOptionDialog.getInstance().rankType_ = this.getString(R.string.game_id);
		
		// The activity passes itself in as the context and for every callback role the controller
		// takes, so moves, clock ticks and button actions come back to the methods at the end of
		// this class.
		chessPlayViewController = new ChessPlayViewController(this, this, this, this, this);
		// Must follow the controller's construction, because updateChessPlayView calls setRootView
		// on it.
		updateChessPlayView(D.getScreenOrientation(this));

		chessMyGameProfileViewController = new ChessGameProfileViewController();
		chessMyGameProfileViewController.setView(MainProfileView.getInstance().view.findViewById(R.id.game_profile_layout));

		chessUserGameProfileViewController = new ChessGameProfileViewController();
		chessUserGameProfileViewController.setView(UserProfileDialog.getInstance().mDialog.findViewById(R.id.game_profile_layout));

		// Data is the String[] of room tokens; if GameRoom fails to parse it, the error is printed
		// and that room is skipped.
		HandlerEventRegistry.addHandler(EventDict.GameRoomListShouldAddRoom, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				try {
					GameRoomListView.getInstance().gameRoomListAdapter_.addRoom(new GameRoom(MainActivity.this, (String[]) data));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		HandlerEventRegistry.addHandler(EventDict.GamePlayersViewShouldUpdate, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				updateGamePlayersView();
			}
		});
		
		// Bridges the event bus to the custom handler; data must be an android.os.Message or the
		// cast throws.
		HandlerEventRegistry.addHandler(EventDict.CustomHandlerShouldWork, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				mCustomHandler.handleMessage((Message) data);
			}
		});
		
		// Here who carries the message code as an Integer and data the payload; they are repacked
		// into a pooled Message and queued on BaseHandler, so the message is handled later rather
		// than inline.
		HandlerEventRegistry.addHandler(EventDict.GameMsgQueueShouldQueue, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				Message message = Message.obtain();
				message.what = (Integer) who;
				message.obj = data;
				BaseHandler.getInstance().sendMessage(message);
			}
		});
		
		// Replaces the Manager's current room and clears any match left in the play view; if the
		// GameRoom constructor throws, the old room stays in place and the error is only printed.
		HandlerEventRegistry.addHandler(EventDict.GameRoomShouldInit, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				try {
					Manager.getInstance().gameRoom = new GameRoom(MainActivity.this, (String[]) data);
					if (chessPlayViewController != null)
						chessPlayViewController.resetMatch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		HandlerEventRegistry.addHandler(EventDict.CreateGameRoomDialogShouldShow, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				ChessDialogHelper.showCreateRoomDialog(MainActivity.this, new ChessDialogHelper.IChessCreateMatchHandler() {
					/**
					 * @return true if the create request is valid (close dialog).
					 */
					@Override
					public boolean onCreateMatch(String roomName, String roomPassword, ChessCreateMatchModel chessCreateMatchModel) {
						// Returning false keeps the dialog open after the toast. Checks run in
						// order: length, characters, then Elo. A 30-character name passes while 31
						// fails; min 1200 with max 1000 fails the ordering check; max 3500 fails
						// the 3000 cap.
						if (roomName.length() > 30 || roomPassword.length() > 255) {
							toastS("{close}" + getString(R.string.game_room_name_pw_too_long));
							return false;
						}

						// Each character must be in ChineseUnicodeBlocks, a letter, a digit or
						// whitespace, so "Room 1" passes and "Room#1" is rejected at '#'.
						for (char ch : roomName.toCharArray()) {
							Character.UnicodeBlock ub = Character.UnicodeBlock.of(ch);
							if (!ChineseUnicodeBlocks.contains(ub) && !Character.isLetter(ch) && !Character.isDigit(ch) && !Character.isWhitespace(ch)) {
								toastS("{close}" + getString(R.string.game_room_invalid_name));
								return false;
							}
						}

						if (chessCreateMatchModel.minElo < 0 || chessCreateMatchModel.maxElo < 0) {
							toastS("{close}" + getString(R.string.dialog_content_elo_cannot_be_negative));
							return false;
						}
						if (chessCreateMatchModel.minElo > chessCreateMatchModel.maxElo) {
							toastS("{close}" + getString(R.string.dialog_content_min_elo_must_smaller_than_max_elo));
							return false;
						}
						if (chessCreateMatchModel.maxElo > 3000) {
							toastS("{close}" + String.format(getString(R.string.dialog_content_max_elo_must_smaller_than), 3000));
							return false;
						}

						// The progress dialog opens before the request is sent; the match settings
						// travel as JSON next to the name and password.
						BaseProgressDialog.showProgressDialog(getString(R.string.create_room), getString(R.string.creating_room));
						Manager.getInstance().createGameRoom(roomName, gson.toJson(chessCreateMatchModel), roomPassword);
						return true;
					}
				});
			}
		});
		
    }

	@Override
	protected void onDestroy() {
		// Clears the match before the base teardown runs.
		if (chessPlayViewController != null)
			chessPlayViewController.resetMatch();
		
		super.onDestroy();
	}
	
	// =======================================================================
	// BaseApp method overrides
	// =======================================================================
	@Override
	public void hideCurrentView() {
		// Only the game stage is handled here: the play view is hidden and the bottom tabs, hidden
		// while playing, come back. Every other stage is left to the base class.
		switch(Manager.getInstance().viewStage)
		{
		case STAGE_GAME:
			chessPlayViewController.hide();
			BottomTabView.getInstance().show();
			break;
			
		default:
			super.hideCurrentView();
			return;
		}
	}

	@Override
	public void showView(ViewStage stageNew)
	{
		// Asking for the stage already shown does nothing; updateChessPlayView relies on this
		// rule.
		if (Manager.getInstance().viewStage == stageNew)
			return;
		
		switch(stageNew) {
		case STAGE_GAME:
			// hideCurrentView switches on the current viewStage, so it has to run before viewStage
			// is set to the new stage, or the wrong view would be hidden.
			hideCurrentView();
			if (stageNew != ViewStage.STAGE_LOGIN)
				TopBarView.getInstance().updateView();
			Manager.getInstance().viewStage = stageNew;
			MainView.getInstance().show();
			BottomTabView.getInstance().hide();
			chessPlayViewController.show();
			break;

		default:
			super.showView(stageNew);
			break;
		}
	}
	
	@Override
	public void updateGamePlayersView()
	{
		// Chess Game has NO game player view.
	}
	
	/**
	 * Builds the handler for server message codes. Payloads are String[] whose slots depend on the
	 * code.
	 */
	protected void customizeHandler() {
		mCustomHandler = new CustomMsgHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// A code with no case here is ignored, and any exception in a case (bad cast,
					// short array, JSON error) is caught below so one bad message cannot stop
					// later ones.
					switch(msg.what)
					{
					// A one-time notice; choosing not to be asked again is stored under the key
					// watch_live_chess in this activity's private preferences.
					case MsgDict.S_AUTHENTICATION_PASSED:
						DialogHelper.showConfirmDialogCustomButtonDontAskAgain(
								MainActivity.this, 
								"Watching Live Chess Matches", 
								"You can now watch live chess matches by simply clicking a full (grey) game room.", 
								getPreferences(Context.MODE_PRIVATE), "watch_live_chess", "OK", null);
						break;
					case MsgDict.S_UPDATE_MY_GAME_STATS:
						GameStatsData myGameStats = new GameStatsData((String[]) msg.obj);
						// Stats whose game id differs from this app's game_id are ignored, so
						// other games' records never reach the chess panel.
						if (getString(R.string.game_id).equals(myGameStats.getField(GameStatsData.GID))) {
							chessMyGameProfileViewController.updateWinDrawLoss(
									myGameStats.getField(GameStatsData.WIN) + "\nWins", 
									myGameStats.getField(GameStatsData.TIE) + "\nDraws", 
									myGameStats.getField(GameStatsData.LOSE) + "\nLosses");
						}
						break;
						
					case MsgDict.S_UPDATE_USER_GAME_STATS:
						GameStatsData userGameStats = new GameStatsData((String[]) msg.obj);
						if (getString(R.string.game_id).equals(userGameStats.getField(GameStatsData.GID))) {
							chessUserGameProfileViewController.updateWinDrawLoss(
									userGameStats.getField(GameStatsData.WIN) + "\nWins", 
									userGameStats.getField(GameStatsData.TIE) + "\nDraws", 
									userGameStats.getField(GameStatsData.LOSE) + "\nLosses");
						}
						break;
						
					case MsgDict.S_START_GAME:
						Manager.getInstance().gameRoom.setState(BaseGameRoom.STARTED);
						chessPlayViewController.setMatch(Manager.getInstance().getMyUID(), gson.fromJson(((String[]) msg.obj)[1], ChessMatchModel.class));
						if (chessPlayViewController.amInMatch())
							toastS("{info}" + getString(R.string.game_starting));
						else
							toastS("{info}" + getString(R.string.game_starting_as_watcher));

						// Switches to the game screen, then gives a 50 ms vibration.
						showView(ViewStage.STAGE_GAME);

						VibrateService.vibrateFor(50);

						break;
						
					case MsgDict.S_LEAVE_GAME_ROOM:
						// Slot 0 is the leaving user's UID, slot 1 that player's JSON and slot 2
						// the reason code. If it is me, the room is dropped, a toast is chosen by
						// reason (an unknown reason shows none), the progress dialog from
						// onExitClicked is closed, and the lobby is requested.
						String leaveTokens[] = (String[]) msg.obj;
						if (leaveTokens[0].equals(Manager.getInstance().getMyUID())) {
							Manager.getInstance().gameRoom = null;

							String reason = leaveTokens[2];
							if ("watcher_kickout".equals(reason)) {
								ToastHelper.toastS("{check}" + StringDict.getString(R.string.game_room_is_closed));
							} else if ("watcher_leave".equals(reason) || "watcher_quit".equals(reason) || "gamer_leave".equals(reason)) {
								ToastHelper.toastS("{check}" + StringDict.getString(R.string.game_room_left));
							} else if ("gamer_quit".equals(reason)) {
								ToastHelper.toastS("{check}" + StringDict.getString(R.string.game_room_quit));
							}
							
							BaseProgressDialog.hideProgressDialog();
							HandlerEventInvoker.post(EventDict.ViewShouldShow, null, ViewStage.STAGE_GAME_LOBBY);
						} else {
							ChessPlayerModel player = gson.fromJson(leaveTokens[1], ChessPlayerModel.class);
							if (player != null) {
								ToastHelper.toastS("{check}" + player.display + " " + StringDict.getString(R.string.has_left_game_room));
							}
						}

						chessPlayViewController.onPlayerLeft(leaveTokens[0]);
						break;
						
					case MsgDict.S_UPDATE_GAME_TIME:
						// Slot 0 holds the clock JSON that drives both players' timers.
						chessPlayViewController.updatePlayerTimes(gson.fromJson(((String[]) msg.obj)[0], ChessTimeModel.class));
						break;
						
					case MsgDict.S_UPDATE_MY_GID_SPECIFIC_GAME_STATS:
						ChessGameStatsModel gameStatsMeModel = gson.fromJson(((String[]) msg.obj)[0], ChessGameStatsModel.class);
						// The Elo from the stats JSON is mapped to a rank icon and title, and the
						// raw value is shown next to them.
						ChessRankModel.ChessRankResult chessRankResultMe = ChessRankModel.getRankName(MainActivity.this, gameStatsMeModel.elo);
						chessMyGameProfileViewController.updateRankNameValue(chessRankResultMe.rankIcon, chessRankResultMe.rankTitle, "(ELO: " + gameStatsMeModel.elo + ")");
						break;
						
					case MsgDict.S_UPDATE_USER_GID_SPECIFIC_GAME_STATS:
						ChessGameStatsModel gameStatsOtherModel = gson.fromJson(((String[]) msg.obj)[0], ChessGameStatsModel.class);
						ChessRankModel.ChessRankResult chessRankResultOther = ChessRankModel.getRankName(MainActivity.this, gameStatsOtherModel.elo);
						chessUserGameProfileViewController.updateRankNameValue(chessRankResultOther.rankIcon, chessRankResultOther.rankTitle, "(ELO: " + gameStatsOtherModel.elo + ")");
						break;
						
					case MsgDict.S_NEXT:
						chessPlayViewController.setCurrentPlayerSide(((String[]) msg.obj)[0]);
						if (chessPlayViewController.amInMatch()) {
							if (chessPlayViewController.isMyTurn()) {
								if (Manager.getInstance().viewStage != ViewStage.STAGE_GAME)
									BaseHandler.getInstance().notifyHandler(MsgDict.S_CONSOLE_INFO,
										new String[] {"console", getString(R.string.your_turn)});
								toastS("{info}" + getString(R.string.your_turn));
							} else {
								toastS("{info}" + getString(R.string.oppo_turn));
							}
						}
						break;
						
					case MsgDict.S_MOVE:
						// A two-slot payload carries the full move JSON in slot 1; any other
						// length uses slot 0 as a bare move string.
						if (((String[]) msg.obj).length == 2)
						{
							// full move model in the second field
							chessPlayViewController.makeMove(gson.fromJson(((String[]) msg.obj)[1], ChessMoveModel.class));
						}
						else
						{
							// only the move string is given
							ChessMoveModel moveModel = new ChessMoveModel();
							moveModel.move = ((String[]) msg.obj)[0];
							chessPlayViewController.makeMove(moveModel);
						}
						break;
						
					case MsgDict.S_REQUEST_DRAW:
						// Slot 0 is refuse, accept or request; any other value is ignored.
						String command = ((String[]) msg.obj)[0];
						if (command.equals("refuse"))
						{
							Dialog drawRefusedDialog =
									StyledAlertDialog.create(
											getString(R.string.title_draw_request_refused),
											getString(R.string.draw_request_refused),
											MainActivity.this);
							
							StyledAlertDialog.okButton(drawRefusedDialog, 
									EmoDepot.getInstance().getSysImageString(
											"{check}" + getString(R.string.ok)), null);
							drawRefusedDialog.show();
							BaseHandler.getInstance().notifyHandler(MsgDict.S_CONSOLE_INFO,
									new String[] {"console", getString(R.string.oppo_has_refused_draw_request)});
						} 
						else if (command.equals("accept"))
						{
							BaseHandler.getInstance().notifyHandler(MsgDict.S_CONSOLE_INFO,
									new String[] {"console", getString(R.string.oppo_has_accepted_draw_request)});
						}
						else if (command.equals("request")) 
						{
							// Yes accepts and No refuses the draw; each choice logs a console line
							// and dismisses the dialog itself.
							final Dialog drawDialog = 
									StyledConfirmDialog.create(
									getString(R.string.title_draw_request),
									getString(R.string.accept_draw_request_question),
									MainActivity.this);
							
							StyledConfirmDialog.yesButton(drawDialog,
									EmoDepot.getInstance().getSysImageString(
											"{check}" + getString(R.string.yes)), 
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Manager.getInstance().acceptDraw();
											BaseHandler.getInstance().notifyHandler(MsgDict.S_CONSOLE_INFO,
													new String[] {"console", getString(R.string.you_accept_draw_request)});
											drawDialog.dismiss();
										}
									});

							StyledConfirmDialog.noButton(drawDialog,
									EmoDepot.getInstance().getSysImageString(
											"{close}" + getString(R.string.no)), 
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Manager.getInstance().refuseDraw();
											BaseHandler.getInstance().notifyHandler(MsgDict.S_CONSOLE_INFO,
													new String[] {"console", getString(R.string.you_refuse_draw_request)});
											drawDialog.dismiss();
										}
									});
							
							drawDialog.show();
						}
						break;

					case MsgDict.S_END_MATCH:
						ChessResultModel chessResultModel = gson.fromJson(((String[]) msg.obj)[0], ChessResultModel.class);
						chessPlayViewController.endMatch(chessResultModel);
						ChessDialogHelper.showGameResultDialog(MainActivity.this, Manager.getInstance().gameRoom != null, chessResultModel, new ChessDialogHelper.IChessGameResultHandler() {
							@Override
							public void onRematch() {
								Manager.getInstance().goReady();
								toastS("{check}" + getString(R.string.game_room_stay));
							}
							
							@Override
							public void onExitMatch() {
								// User has chosen to leave the game room.
								Manager.getInstance().leaveGameRoom();
							}
							
							@Override
							public void onRewatch() {
								// User has chosen to continue watching the game.
								toastS("{check}" + getString(R.string.game_room_stay_watch));
							}
						});
						// The PGN file name is built as white_black_result_time.txt under a
						// Renteno folder named after the app on external storage.
						if (CustomConfig.SAVE_PGN) {
							// ChessResult.valueOf throws on an unknown result name; the outer
							// catch then swallows it, and the room is not set back to WAITING. A
							// saved file looks like W_B_<pgnResult>_<now>.txt.
							ChessResult result = ChessResult.valueOf(chessResultModel.result);
							String whitePlayerName = chessPlayViewController.getWhitePlayerInfo();
							String blackPlayerName = chessPlayViewController.getBlackPlayerInfo();
							String filename = whitePlayerName + "_" + blackPlayerName + "_" + result.pgnResult + "_" + D.getNow() + ".txt";
							filename = Environment.getExternalStorageDirectory().getPath() + "/Renteno/" + StringDict.getString(R.string.app_name) + "/" + filename;
							String fileFullName = ChessFileWorker.prepareFileForWrite(filename)
									.write(whitePlayerName, blackPlayerName, result.pgnResult, chessPlayViewController.getPgn())
									.getFileFullName();
							toastL("Match History PGN saved at " + fileFullName);
						}
						if (Manager.getInstance().gameRoom != null) Manager.getInstance().gameRoom.setState(BaseGameRoom.WAITING);
						break;

					case MsgDict.S_JOIN_GAME_ROOM:
						// Joining a room starts from an empty match.
						chessPlayViewController.resetMatch();
						break;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	// =======================================================================
	// Implements IChessTimeControlListener
	// =========================================================================
	@Override
	public void submitUpdateTimerTask(Runnable runnable, long delayMillis) {
		// Clock updates are scheduled on BaseHandler; with no handler the tick is silently
		// dropped.
		if (BaseHandler.getInstance() != null) {
			BaseHandler.getInstance().postDelayed(runnable, delayMillis);
		}
	}

	// =========================================================================
	// Implements IChessMoveHandler
	// =========================================================================
	@Override
	public boolean makeUserMove(ChessMoveModel chessMoveModel) {
		// Sends the move in the same two-slot shape that the S_MOVE case decodes: the move string,
		// then the full model as JSON.
		Manager.getInstance().clientPut(new String[] {
			chessMoveModel.move, 
			gson.toJson(chessMoveModel)
		});
		// Always reports success, because nothing here waits for the server to accept the move.
		return true;
	}

	@Override
	public void onKillOnePiece() {
		toastS("{check} Captured a piece: Bonus +1");
	}
	
	// =========================================================================
	// Implements IChessUserActionHandler
	// =========================================================================
	@Override
	public void onPoke(ChessGameActionBarViewController.IChessUserActionResultHandler resultHandler) {
		// The toast shows the poke timeout in seconds from BaseConfig, and the result handler gets
		// true right after the poke is sent.
		toastL("{clock}" + getString(R.string.poked_wait_for_response) + " " + BaseConfig.POKE_TIME_OUT + getString(R.string.poke_response_in_secs));
		Manager.getInstance().poke("");
		resultHandler.onResult(true);
	}

	@Override
	public void onDraw(final ChessGameActionBarViewController.IChessUserActionResultHandler resultHandler) {
		// The result handler is called only when the player confirms; closing the dialog never
		// calls it.
		DialogHelper.showConfirmDialogCustomButton(
				this, getString(R.string.title_request_a_draw), getString(R.string.request_a_draw_question), getString(R.string.yes),
				new Runnable() {
					@Override
					public void run() {
						Manager.getInstance().requestDraw();
						resultHandler.onResult(true);
					} 
				});
	}

	@Override
	public void onResign(final ChessGameActionBarViewController.IChessUserActionResultHandler resultHandler) {
		DialogHelper.showConfirmDialogCustomButton(
				this, getString(R.string.surrender), getString(R.string.surrender) + "?", getString(R.string.yes),
				new Runnable() {
					@Override
					public void run() {
						// Surrenders, then reports success once the request has been sent.
						Manager.getInstance().surrender(-1);
						resultHandler.onResult(true);
					} 
				});
	}
	
	// =========================================================================
	// Implements IChessGameTitleHandler
	// =========================================================================
	@Override
	public void onExitClicked() {
		// Does nothing outside a room. On confirm, a progress dialog opens, and it is closed when
		// S_LEAVE_GAME_ROOM arrives with my UID.
		if (Manager.getInstance().gameRoom == null)
			return;

		DialogHelper.showConfirmDialogCustomButton(
				this, StringDict.getString(R.string.leave_room), StringDict.getString(R.string.leave_room_confirm), StringDict.getString(R.string.yes),
				new Runnable() {
					@Override
					public void run() {
						BaseProgressDialog.showProgressDialog(StringDict.getString(R.string.leave_room), StringDict.getString(R.string.leaving_room));
						Manager.getInstance().leaveGameRoom();
					} 
				});
	}
	
}
