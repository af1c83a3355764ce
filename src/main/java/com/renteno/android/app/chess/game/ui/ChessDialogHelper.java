/*
 * Builds the modal dialogs of a chess match: the create-a-match form, the end-of-game result and
 * the promotion choice. Each method inflates its layout, wraps it in DialogHelper.CustomDialog,
 * wires its buttons to a caller-supplied handler interface declared here, and shows it. Only the
 * result dialog runs a background Timer, which counts down on the UI thread and leaves
 * automatically. Every button that closes that dialog also cancels the timer.
 */
package com.renteno.android.app.chess.game.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import baseapp.gphone.main.util.EmoDepot;

import chess2.gphone.main.R;

import com.renteno.android.app.chess.game.lib.ChessResult;
import com.renteno.android.app.chess.game.model.ChessCreateMatchModel;
import com.renteno.android.app.chess.game.model.ChessResultModel;

import java.util.Timer;
import java.util.TimerTask;

public class ChessDialogHelper {

	/**
	 * The fields are read when Create is tapped, not when the dialog opens. The dialog closes only
	 * if onCreateMatch returns true, so a handler can reject input and leave the form open for
	 * correction.
	 */
	public static void showCreateRoomDialog(final Activity context, 
			final IChessCreateMatchHandler chessCreateMatchHandler) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.frag_create_match, null);
		final DialogHelper.CustomDialog dialog = new DialogHelper.CustomDialog(context, layout);
		
		final CreateMatchSelectionControl createMatchSelectionControl = 
				new CreateMatchSelectionControl(dialog.findViewById(R.id.create_match_selection_layout));
		
		final EditText createRoomNameET = (EditText) dialog
				.findViewById(R.id.create_match_name);
		final EditText createRoomPWET = (EditText) dialog
				.findViewById(R.id.create_match_password);
		Button createButton = (Button) dialog.findViewById(R.id.create_match_btn);
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChessCreateMatchModel chessCreateMatchModel = createMatchSelectionControl.getChessCreateMatchClientSelectionModel();
				String name = createRoomNameET.getText().toString();
				String pw = createRoomPWET.getText().toString();
				if (chessCreateMatchHandler.onCreateMatch(name, pw, chessCreateMatchModel)){
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * The dialog cannot be dismissed with the back key, so it ends only through a button or the
	 * countdown.
	 */
	public static void showGameResultDialog(final Activity context, final boolean inGameRoom,
			final ChessResultModel chessResultModel, final IChessGameResultHandler handler) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dlg_game_result, null);
		final DialogHelper.CustomDialog dialog = new DialogHelper.CustomDialog(context, layout);
		dialog.setCancelable(false);
		
		final Button rematchButton = (Button) dialog.findViewById(R.id.result_new_game);
		final Button leaveButton = (Button) dialog.findViewById(R.id.result_leave);
		// Each tick, the timer thread posts to the UI thread, so the count and the button label
		// change only there. The count drops before it is shown: the first tick, which runs at
		// once, shows 14. The dialog closes on the tick that takes the count to -1, about 15
		// seconds after opening, and first calls onExitMatch when in a game room.
		final Timer leaveRoomTimer = new Timer();
		leaveRoomTimer.scheduleAtFixedRate(new TimerTask() {
			volatile int numberOfSecs = 15;
			@Override
			public void run() {
				context.runOnUiThread(new Runnable() {
					public void run() {
						numberOfSecs--;
						leaveButton.setText(context.getString(R.string.leave_room) + " (" + numberOfSecs + ")");
						if(numberOfSecs < 0){
							if(inGameRoom)
								handler.onExitMatch();
							// Cancelling the Timer stops this task and ends the Timer's thread.
							leaveRoomTimer.cancel();
							dialog.dismiss();
						}
					}
				});
			}

		}, 0, 1000);

		// Stops the countdown before closing; the exit is reported only from inside a game room.
		leaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveRoomTimer.cancel();
				dialog.dismiss();
				if(inGameRoom)
					handler.onExitMatch();
			}
		});

		// A change of -1 shows every figure as N/A and turns the second button into a
		// stay-to-watch option that calls onRewatch.
		if(chessResultModel.change == -1){
			((TextView) dialog.findViewById(R.id.result_elo)).setText(EmoDepot.getInstance().getSysImageString("{rank}"+context.getString(R.string.elo)+": N/A"));
			((TextView) dialog.findViewById(R.id.result_score)).setText(EmoDepot.getInstance().getSysImageString("{score}"+context.getString(R.string.score)+": N/A"));
			((TextView) dialog.findViewById(R.id.result_cash)).setText(EmoDepot.getInstance().getSysImageString("{coin}"+context.getString(R.string.coin)+": N/A"));
			((TextView) dialog.findViewById(R.id.result_score_bonus)).setText(EmoDepot.getInstance().getSysImageString("{score}"+context.getString(R.string.score_bonus)+": N/A"));
			((TextView) dialog.findViewById(R.id.result_cash_bonus)).setText(EmoDepot.getInstance().getSysImageString("{coin}"+context.getString(R.string.coin_bonus)+": N/A"));
			rematchButton.setText(context.getString(R.string.stay_for_watch));
			rematchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					leaveRoomTimer.cancel();
					handler.onRewatch();
				}
			});
		}else{
			// A rematch is offered only inside a game room.
			dialog.findViewById(R.id.result_new_game).setEnabled(inGameRoom);
			String diff = "";
			// Sign of the Elo change: 1200 to 1215 shows " (+15)", and 1200 to 1190 shows " (-10)"
			// because the negative number prints its own minus. No change adds nothing.
			if(chessResultModel.elo > chessResultModel.oldElo)
				diff = " (+" + (chessResultModel.elo - chessResultModel.oldElo) + ")";
			else if(chessResultModel.elo < chessResultModel.oldElo)
				diff = " (" + (chessResultModel.elo - chessResultModel.oldElo) + ")";
			((TextView) dialog.findViewById(R.id.result_elo)).setText(EmoDepot.getInstance().getSysImageString("{rank}"+context.getString(R.string.elo)+": " + chessResultModel.elo + diff));
			((TextView) dialog.findViewById(R.id.result_score)).setText(EmoDepot.getInstance().getSysImageString("{score}"+context.getString(R.string.score)+": +" + chessResultModel.score));
			((TextView) dialog.findViewById(R.id.result_cash)).setText(EmoDepot.getInstance().getSysImageString("{coin}"+context.getString(R.string.coin)+": +" + chessResultModel.coin));
			((TextView) dialog.findViewById(R.id.result_score_bonus)).setText(EmoDepot.getInstance().getSysImageString("{score}"+context.getString(R.string.score_bonus)+": +" + chessResultModel.scoreBonus));
			((TextView) dialog.findViewById(R.id.result_cash_bonus)).setText(EmoDepot.getInstance().getSysImageString("{coin}"+context.getString(R.string.coin_bonus)+": +" + chessResultModel.coinBonus));
			
			rematchButton.setText(context.getString(R.string.stay_for_rematch));
			rematchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					leaveRoomTimer.cancel();
					handler.onRematch();
				}
			});
		}
		
		// The title and description come from the result value, whichever branch ran above.
		ChessResult chessResult = ChessResult.valueOf(chessResultModel.result);
		((TextView) dialog.findViewById(R.id.result_title)).setText(chessResult.getTitleString(context));
		((TextView) dialog.findViewById(R.id.result_desc)).setText(chessResult.getDescString(context));
		dialog.show();
	}

	/**
	 * Callbacks from the result dialog; rematch and rewatch come from the same button, depending
	 * on which branch was chosen.
	 */
	public interface IChessGameResultHandler {
		void onRematch();
		void onRewatch();
		void onExitMatch();
	}

	/**
	 * Returning true closes the create dialog; false leaves it open.
	 */
	public interface IChessCreateMatchHandler {
		boolean onCreateMatch(String name, String password, ChessCreateMatchModel chessCreateMatchModel);
	}
	
	/**
	 * Receives the code of the chosen piece button, or -1 on cancel.
	 */
	public interface IChessPromotionResultListener {
		void onResult(int chessPieceType);
	}

	/**
	 * The dialog is not cancelable, so one of the five buttons must be tapped. Each button
	 * dismisses the dialog first and then reports a fixed code: queen 2, rook 3, bishop 4, knight
	 * 5, cancel -1. The listener must read these values the same way.
	 */
	public static void showPromotionDialog(final Context context, final IChessPromotionResultListener onResultListener){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dlg_chess_promotion, null);
		final DialogHelper.CustomDialog dialog = new DialogHelper.CustomDialog(context, layout);
		dialog.setCancelable(false);
		
		Button queenBtn = (Button) layout.findViewById(R.id.dlg_chess_promotion_queen_btn);
		queenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onResultListener.onResult(2);
			}
		});
		Button knightBtn = (Button) layout.findViewById(R.id.dlg_chess_promotion_knight_btn);
		knightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onResultListener.onResult(5);
			}
		});
		Button rookBtn = (Button) layout.findViewById(R.id.dlg_chess_promotion_rook_btn);
		rookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onResultListener.onResult(3);
			}
		});
		Button bishopBtn = (Button) layout.findViewById(R.id.dlg_chess_promotion_bishop_btn);
		bishopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onResultListener.onResult(4);
			}
		});
		Button cancelBtn = (Button) layout.findViewById(R.id.dlg_chess_promotion_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onResultListener.onResult(-1);
			}
		});

		dialog.show();
	}
}
