/*
 * Runs one chess match screen: it owns the board, move-navigation, two player panels, action bar
 * and title controllers plus a History of moves, and routes events among them. setRootView binds
 * the child views, setMatch loads players, clocks and the PGN, and setCurrentPlayerSide then runs
 * each turn to switch clocks and enable draw, poke and resign; endMatch or resetMatch close the
 * match. Local and bot moves go through doMakeUserMove into History and out through
 * IChessMoveHandler, while moves from elsewhere arrive through makeMove. History reports each
 * position change back through didChangeCurrentGameNode, which chooses Game or Replay mode for the
 * board, and clock ticks from the panels come back through onTimerUpdated.
 */
package com.renteno.android.app.chess.game.ui;

import android.app.Activity;
import android.view.View;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.dialog.PlayerDialog;

import chess2.gphone.main.R;

import com.renteno.android.app.chess.game.lib.ChessAllowTouchColor;
import com.renteno.android.app.chess.game.lib.ChessGameViewMode;
import com.renteno.android.app.chess.game.lib.ChessResult;
import com.renteno.android.app.chess.game.lib.GameNode;
import com.renteno.android.app.chess.game.lib.History;
import com.renteno.android.app.chess.game.lib.IChessBoardViewEventListener;
import com.renteno.android.app.chess.game.lib.IChessFlowControlListener;
import com.renteno.android.app.chess.game.lib.IChessHistoryListener;
import com.renteno.android.app.chess.game.lib.Move;
import com.renteno.android.app.chess.game.lib.SoundManager;
import com.renteno.android.app.chess.game.lib.VirtualBoard;
import com.renteno.android.app.chess.game.model.ChessMatchModel;
import com.renteno.android.app.chess.game.model.ChessMatchSettingModel;
import com.renteno.android.app.chess.game.model.ChessMoveModel;
import com.renteno.android.app.chess.game.model.ChessPlayerModel;
import com.renteno.android.app.chess.game.model.ChessResultModel;
import com.renteno.android.app.chess.game.model.ChessTimeModel;

public class ChessPlayViewController extends IChessBoardViewEventListener
        implements IChessFlowControlListener, IChessHistoryListener, ChessPlayerInfoViewController.IChessPlayerInfoDataHandler, ChessPlayerInfoViewController.IChessPlayerTimerUpdateReceiver {

    private View rootView;
    private final Activity context;
    private final ChessBoardViewController chessBoardViewController;
    private final ChessGameFlowControlViewController chessGameFlowControlViewController;
    private final ChessPlayerInfoViewController whitePlayerInfoViewController;
    private final ChessPlayerInfoViewController blackPlayerInfoViewController;
    private final ChessGameActionBarViewController chessGameActionBarViewController;
    private final ChessGameTitleViewController chessGameTitleViewController;

    private final IChessMoveHandler chessMoveHandler;

    /**
     * Set by setMatch and cleared by resetMatch; setCurrentPlayerSide dereferences it without a
     * null check, so it must follow setMatch.
     */
    private ChessMatchModel chessMatchModel;
    private ChessResultModel chessResultModel;

    /**
     * Compared against the players' uids to decide touch colour, board orientation, turn ownership
     * and which action buttons apply.
     */
    private String myUid;
    /**
     * Uid of the side to move; null before the first turn and after endMatch or resetMatch, which
     * makes isMyTurn false and gives both panels the neutral background.
     */
    private String currentPlayingUid;

    private final History chessHistory;
    private final ChessMatchSettingModel chessMatchSettingModel;

    /**
     * True from setMatch until endMatch or resetMatch; it gates moves in onMakeUserMove and makes
     * updateTitle show a clock rather than the result.
     */
    private boolean isMatching;

    public ChessPlayViewController(Activity context,
                                   ChessPlayerInfoViewController.IChessTimeControlListener chessTimeControlListener,
                                   IChessMoveHandler chessMoveHandler,
                                   ChessGameActionBarViewController.IChessUserActionHandler chessUserActionHandler,
                                   ChessGameTitleViewController.IChessGameTitleHandler chessGameTitleHandler) {
        this.context = context;
        this.chessMoveHandler = chessMoveHandler;
        chessMatchSettingModel = new ChessMatchSettingModel(context);
        chessBoardViewController = new ChessBoardViewController(this);
        chessGameFlowControlViewController = new ChessGameFlowControlViewController(this);
        // Both panels get the same time-control listener and use this controller as data handler
        // and tick receiver, so each tick from either side ends in onTimerUpdated.
        whitePlayerInfoViewController = new ChessPlayerInfoViewController(chessTimeControlListener, this, this);
        blackPlayerInfoViewController = new ChessPlayerInfoViewController(chessTimeControlListener, this, this);
        chessGameActionBarViewController = new ChessGameActionBarViewController(chessUserActionHandler);
        chessGameTitleViewController = new ChessGameTitleViewController(chessGameTitleHandler);
        // History is given this controller as its listener, so every navigation step or added move
        // calls back didChangeCurrentGameNode.
        chessHistory = new History(this);
        isMatching = false;
    }

    /**
     * Must run before show or hide, which use rootView without a check.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
        updateTitle();
        chessBoardViewController.setView((ChessBoardView) rootView.findViewById(R.id.chess_game_view));
        chessGameFlowControlViewController.setView(rootView.findViewById(R.id.chess_flow_control_view));
        whitePlayerInfoViewController.setView(rootView.findViewById(R.id.chess_white_player_view));
        blackPlayerInfoViewController.setView(rootView.findViewById(R.id.chess_black_player_view));
        chessGameActionBarViewController.setView(rootView.findViewById(R.id.chess_action_bar_view));
        chessGameTitleViewController.setView(rootView.findViewById(R.id.chess_title_bar));
    }

    /**
     * Does nothing without a match. After the match it shows the result's pgnResult; during it,
     * the clock of the side to move. If currentPlayingUid is null or matches neither player, the
     * title is left unchanged.
     */
    private void updateTitle() {
        if (chessMatchModel != null) {
            String gameState = "Watching";
            if (amInMatch()) {
                gameState = "Playing";
            }
            if (!isMatching) {
                ChessResult chessResult = ChessResult.valueOf(chessResultModel.result);
                chessGameTitleViewController.update(gameState,
                        "(" + chessResult.pgnResult + ")");
            } else if (currentPlayingUid != null && chessMatchModel.whitePlayer != null && currentPlayingUid.equals(chessMatchModel.whitePlayer.uid)) {
                chessGameTitleViewController.update(gameState, whitePlayerInfoViewController.getTimeLeftString());
            } else if (currentPlayingUid != null && chessMatchModel.blackPlayer != null && currentPlayingUid.equals(chessMatchModel.blackPlayer.uid)) {
                chessGameTitleViewController.update(gameState, blackPlayerInfoViewController.getTimeLeftString());
            }
        }
    }

    private void updateActionBar() {
        if (amInMatch() && !isMyTurn()) {
            // poking is allowed only once the opponent has spent more than 10 seconds on the turn
            boolean hasPassedInitialPokeWaitTime;
            // After onPlayerLeft one player may be null; a white player who left is not me.
            if (chessMatchModel.whitePlayer != null && myUid.equals(chessMatchModel.whitePlayer.uid)) {
                hasPassedInitialPokeWaitTime = blackPlayerInfoViewController.getTimePassedOnTheTurn() > 10000L;
            } else {
                hasPassedInitialPokeWaitTime = whitePlayerInfoViewController.getTimePassedOnTheTurn() > 10000L;
            }
            chessGameActionBarViewController.setPokeEnabled(hasPassedInitialPokeWaitTime);
        }
    }

    /**
     * Both players and playerTime must be non-null here. A uid matching neither player makes me a
     * spectator: touch colour is null and the board orientation is left as it was.
     */
    public void setMatch(String myUid, ChessMatchModel chessMatchModel) throws Exception{
        isMatching = true;
        this.myUid = myUid;
        chessResultModel = null;
        this.chessMatchModel = chessMatchModel;
        // Side numbers are read by getTimeLeftString to label the clock White (0) or Black (any
        // other value).
        chessMatchModel.whitePlayer.side = 0;
        whitePlayerInfoViewController.setPlayerProfile(chessMatchModel.whitePlayer);
        whitePlayerInfoViewController.setTimeLeft(chessMatchModel.playerTime.whiteTime);
        chessMatchModel.blackPlayer.side = 1;
        blackPlayerInfoViewController.setPlayerProfile(chessMatchModel.blackPlayer);
        blackPlayerInfoViewController.setTimeLeft(chessMatchModel.playerTime.blackTime);

        if (myUid.equals(chessMatchModel.whitePlayer.uid)) {
            chessBoardViewController.setChessAllowTouchColor(ChessAllowTouchColor.AllowTouchWhite);
        } else if (myUid.equals(chessMatchModel.blackPlayer.uid)) {
            chessBoardViewController.setChessAllowTouchColor(ChessAllowTouchColor.AllowTouchBlack);
        } else {
            chessBoardViewController.setChessAllowTouchColor(null);
        }

        // All three actions start disabled; setCurrentPlayerSide enables the ones that fit the
        // first turn.
        chessGameActionBarViewController.resetCount();
        if (amInMatch()) {
            if (myUid.equals(chessMatchModel.blackPlayer.uid))  {
                chessBoardViewController.setIsReversed(true);
            } else {
                chessBoardViewController.setIsReversed(false);
            }
        }
        updateTitle();

        // The board shows whichever node History is on after loading the PGN.
        chessHistory.setPGNBody(chessMatchModel.pgn);
        chessBoardViewController.setCurrentBoardAndLastMove(chessHistory.getCurrentBoard());

        chessGameActionBarViewController.setDrawEnabled(false);
        chessGameActionBarViewController.setPokeEnabled(false);
        chessGameActionBarViewController.setResignEnabled(false);
    }

    /**
     * Overwrites both countdowns with the given values; a running timer keeps subtracting from the
     * new value.
     */
    public void updatePlayerTimes(ChessTimeModel chessTimeModel) {
        whitePlayerInfoViewController.setTimeLeft(chessTimeModel.whiteTime);
        blackPlayerInfoViewController.setTimeLeft(chessTimeModel.blackTime);
    }

    public boolean isMyTurn() {
        return myUid != null && chessMatchModel != null && myUid.equals(currentPlayingUid);
    }
    /**
     * Player null checks are needed because onPlayerLeft clears a player; myUid is non-null
     * whenever chessMatchModel is set, since setMatch assigns both.
     */
    public boolean amInMatch() {
        return chessMatchModel != null &&
            ((chessMatchModel.whitePlayer != null && myUid.equals(chessMatchModel.whitePlayer.uid)) ||
                (chessMatchModel.blackPlayer != null && myUid.equals(chessMatchModel.blackPlayer.uid)));
    }
    /**
     * A black player and a spectator both get false.
     */
    public boolean amIWhite() {
        return chessMatchModel != null && myUid.equals(chessMatchModel.whitePlayer.uid);
    }
    /**
     * Starts the mover's clock and stops the other, redrawing the stopped panel so its background
     * drops the highlight. A uid that matches neither player throws RuntimeException.
     */
    public void setCurrentPlayerSide(String currentPlayingUid) {
        this.currentPlayingUid = currentPlayingUid;
        if (currentPlayingUid.equals(chessMatchModel.whitePlayer.uid)) {
            whitePlayerInfoViewController.startTimer();
            blackPlayerInfoViewController.stopTimer();
            blackPlayerInfoViewController.updateView();
        } else if (currentPlayingUid.equals(chessMatchModel.blackPlayer.uid)) {
            blackPlayerInfoViewController.startTimer();
            whitePlayerInfoViewController.stopTimer();
            whitePlayerInfoViewController.updateView();
        } else {
            throw new RuntimeException("Wrong currentPlayingUid:" + currentPlayingUid);
        }
        if (amInMatch()) {
            // A player may offer a draw only on their own turn and may poke only while waiting,
            // once updateActionBar sees the 10 seconds pass; either player may resign at any time.
            if (isMyTurn()) {
                chessGameActionBarViewController.setDrawEnabled(true);
                chessGameActionBarViewController.setPokeEnabled(false);
            } else {
                chessGameActionBarViewController.setDrawEnabled(false);
                chessGameActionBarViewController.setPokeEnabled(false);
            }
            chessGameActionBarViewController.setResignEnabled(true);
        } else {
            chessGameActionBarViewController.setResignEnabled(false);
        }
        if (isMyTurn()) {
            chessHistory.gotoLast();
            chessBoardViewController.setChessGameViewMode(ChessGameViewMode.Game);
        } else {
            // Replay mode covers both the opponent's turn and spectating.
            chessBoardViewController.setChessGameViewMode(ChessGameViewMode.Replay);
        }
    }

    /**
     * currentPlayingUid is cleared before the panels redraw so both take the neutral background,
     * and the title switches to the result, so chessResultModel must not be null.
     */
    public void endMatch(ChessResultModel chessResultModel) {
        isMatching = false;
        this.chessResultModel = chessResultModel;
        whitePlayerInfoViewController.stopTimer();
        blackPlayerInfoViewController.stopTimer();
        currentPlayingUid = null;
        whitePlayerInfoViewController.updateView();
        blackPlayerInfoViewController.updateView();
        chessBoardViewController.setChessGameViewMode(ChessGameViewMode.Replay);

        chessGameActionBarViewController.setDrawEnabled(false);
        chessGameActionBarViewController.setPokeEnabled(false);
        chessGameActionBarViewController.setResignEnabled(false);
        updateTitle();
    }

    /**
     * Clears the leaving player from the model and hides that panel; a uid matching neither
     * player, or a call with no match, changes nothing.
     */
    public void onPlayerLeft(String uid) {
        if (chessMatchModel != null) {
            if (chessMatchModel.whitePlayer != null && chessMatchModel.whitePlayer.uid.equals(uid)) {
                chessMatchModel.whitePlayer = null;
                whitePlayerInfoViewController.setPlayerProfile(null);
            } else if (chessMatchModel.blackPlayer != null && chessMatchModel.blackPlayer.uid.equals(uid)) {
                chessMatchModel.blackPlayer = null;
                blackPlayerInfoViewController.setPlayerProfile(null);
            }
        }
    }
    /**
     * Unlike endMatch it hides both panels and drops the model, but leaves History, the board
     * position and myUid as they were.
     */
    public void resetMatch() {
        isMatching = false;
        whitePlayerInfoViewController.setPlayerProfile(null);
        whitePlayerInfoViewController.stopTimer();
        blackPlayerInfoViewController.setPlayerProfile(null);
        blackPlayerInfoViewController.stopTimer();
        currentPlayingUid = null;
        chessMatchModel = null;
        chessResultModel = null;
        chessBoardViewController.setChessGameViewMode(ChessGameViewMode.Replay);

        chessGameActionBarViewController.setDrawEnabled(false);
        chessGameActionBarViewController.setPokeEnabled(false);
        chessGameActionBarViewController.setResignEnabled(false);
    }

    public void makeMove(ChessMoveModel chessMoveModel) throws VirtualBoard.ImpossibleMoveException {
        // Recorded before gotoLast, which would always make it true.
        boolean atEnd = !chessHistory.hasNext();
        chessHistory.saveCurrentGameNodePosition();
        chessHistory.gotoLast();
        // Works on clonedBoard() of the newest position rather than on that board itself, then
        // appends the result as a new node.
        VirtualBoard virtualBoard = chessHistory.getCurrentBoard().clonedBoard();
        String algMove = virtualBoard.algebraic(new Move(chessMoveModel.move));
        virtualBoard.makeMove(algMove);
        chessHistory.addMove(algMove, virtualBoard);

        // If the user was browsing an earlier move, the saved position is restored so the incoming
        // move doesn't pull them to the end; at the end they stay on the new last node.
        if (!atEnd) {
            chessHistory.restoreCurrentGameNodePosition();
        }
        if (BaseConfig.GAME_SOUND) SoundManager.getInstance().playSound(SoundManager.SoundType.Putdown);
    }

    /**
     * Shared by user and bot moves. The capture check has to read the destination square before
     * makeMove writes the moving piece there. An illegal move surfaces as RuntimeException instead
     * of the checked exception.
     */
    private void doMakeUserMove(VirtualBoard board, Move move) {
        try {
            VirtualBoard virtualBoard = board.clonedBoard();
            if (virtualBoard.getField(move.toField()) != 0) {
                chessMoveHandler.onKillOnePiece();
            }
            String algMove = virtualBoard.algebraic(move);
            virtualBoard.makeMove(algMove);
            chessHistory.addMove(algMove, virtualBoard);

            ChessMoveModel chessMoveModel = new ChessMoveModel();
            chessMoveModel.uid = myUid;
            // stopTimer returns time since the turn began, e.g. a start at uptime 50000 and a move
            // at 62500 send 12500; the clock is picked with amIWhite, so a black player or
            // spectator stops black's.
            chessMoveModel.moveTime = amIWhite() ? whitePlayerInfoViewController.stopTimer() : blackPlayerInfoViewController.stopTimer();
            chessMoveModel.move = move.toString();
            chessMoveHandler.makeUserMove(chessMoveModel);
        } catch (VirtualBoard.ImpossibleMoveException e) {
            throw new RuntimeException(e);
        }
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public String getPgn() {
        // Includes every move added by makeMove or doMakeUserMove since setMatch loaded the PGN.
        return chessHistory.getPGNBody();
    }
    public String getWhitePlayerInfo() {
        // Formats as "display (uid)", or N/A when no match is loaded or the white player has left.
        return (chessMatchModel != null && chessMatchModel.whitePlayer != null) ? chessMatchModel.whitePlayer.display + " (" + chessMatchModel.whitePlayer.uid + ")" : "N/A";
    }
    public String getBlackPlayerInfo() {
        return (chessMatchModel != null && chessMatchModel.blackPlayer != null) ? chessMatchModel.blackPlayer.display + " (" + chessMatchModel.blackPlayer.uid + ")" : "N/A";
    }

    //IChessFlowControlListener methods
    @Override
    public void onNextMove() {
        // Navigation only moves History's cursor; the board follows through
        // didChangeCurrentGameNode.
        chessHistory.next();
    }
    @Override
    public boolean hasNextMove() {
        return chessHistory.hasNext();
    }

    @Override
    public void onPrevMove() {
        chessHistory.prev();
    }
    @Override
    public boolean hasPrevMove() {
        return chessHistory.hasPrev();
    }

    @Override
    public void onFirstMove() {
        chessHistory.gotoFirst();
    }

    @Override
    public void onLastMove() {
        chessHistory.gotoLast();
    }

    @Override
    public void onReverseColor() {
        // Flips only how the board is drawn; no move or position changes.
        chessBoardViewController.flipReverse();
    }

    @Override
    public void onChange() {
    }

    @Override
    public void didChangeCurrentGameNode(GameNode gameNode) {
        // Moves are possible only on the last node and only on my turn; any earlier position is
        // shown in Replay so it can't be played from. The navigation buttons are then refreshed
        // for the new position.
        chessBoardViewController.setCurrentBoardAndLastMove(gameNode.getBoard());
        if (!chessHistory.hasNext() && isMyTurn()) {
            chessBoardViewController.setChessGameViewMode(ChessGameViewMode.Game);
        } else {
            chessBoardViewController.setChessGameViewMode(ChessGameViewMode.Replay);
        }

        chessGameFlowControlViewController.updateView();
    }

    @Override
    public void onMakeUserMove(VirtualBoard board, Move move) {
        // Moves are ignored once the match has ended or been reset.
        if (isMatching) {
            if (move.isPendingPromotion()) {
                ChessDialogHelper.showPromotionDialog(context, new ChessDialogHelper.IChessPromotionResultListener() {
                    @Override
                    public void onResult(int chessPieceType) {
                        // A non-positive piece type is treated as a cancelled dialog and the move
                        // is dropped. The clock keeps running while the dialog is open, since it
                        // stops only in doMakeUserMove.
                        if (chessPieceType > 0) {
                            move.setPawnPromotion(chessPieceType);
                            doMakeUserMove(board, move);
                        }
                    }
                });
            } else {
                doMakeUserMove(board, move);
            }
        }
    }

    @Override
    public void onMakeBotMove(VirtualBoard board, Move move) {
        // Skips the isMatching check and the promotion dialog, and reports the move under myUid
        // like a user move.
        doMakeUserMove(board, move);
    }

    @Override
    public void onPickupPiece() {
        if (BaseConfig.GAME_SOUND) SoundManager.getInstance().playSound(SoundManager.SoundType.Pickup);
    }

    @Override
    public void onDropPiece() {
        if (BaseConfig.GAME_SOUND) SoundManager.getInstance().playSound(SoundManager.SoundType.Putdown);
    }

    @Override
    public void onClickPlayer(ChessPlayerModel chessPlayerModel) {
        // The panel passes its current profile, which is null after onPlayerLeft or resetMatch.
        if (chessPlayerModel != null) {
            PlayerDialog.getInstance().show(chessPlayerModel.uid, chessPlayerModel.display, chessPlayerModel.avatar);
        }
    }

    @Override
    public String getCurrentSideUid() {
        // Panels read this to decide which background to draw.
        return currentPlayingUid;
    }

    @Override
    public void onTimerUpdated() {
        // Called on every tick from either panel, keeping the title clock current and letting poke
        // turn on once the opponent's turn passes 10 seconds.
        updateTitle();
        updateActionBar();
    }

    /**
     * onKillOnePiece fires before makeUserMove when the destination square was occupied.
     */
    public interface IChessMoveHandler {
        boolean makeUserMove(ChessMoveModel chessMoveModel);
        void onKillOnePiece();
    }
}
