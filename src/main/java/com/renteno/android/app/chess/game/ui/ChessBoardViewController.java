/*
 * Turns taps on the chess board view into moves and holds the state the view draws from. The owner
 * calls setView first, because every setter and the touch handler call view.invalidate(). Board,
 * mode, touch color and orientation are pushed in afterwards, and ChessBoardView reads them back
 * through the getters. A touch runs a two-step cycle: the first tap picks a piece of the allowed
 * color that has legal moves, and the second tap either matches one of those moves and reports it
 * to the listener or clears the pick. makeBotMove chooses one of the board's moves and hands it to
 * the same listener.
 */
package com.renteno.android.app.chess.game.ui;

import android.view.MotionEvent;

import baseapp.gphone.config.BaseConfig;

import com.renteno.android.app.chess.game.lib.ChessAllowTouchColor;
import com.renteno.android.app.chess.game.lib.ChessGameViewMode;
import com.renteno.android.app.chess.game.lib.IChessBoardViewEventListener;
import com.renteno.android.app.chess.game.lib.Move;
import com.renteno.android.app.chess.game.lib.VirtualBoard;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ChessBoardViewController implements ChessBoardView.IChessBoardViewController {

	/**
	 * Receives picks, drops, user moves and bot moves; this class never writes to currentBoard
	 * itself, so applying a move is left to this listener.
	 */
	private final IChessBoardViewEventListener chessVirtualBoardHandler;
	private ChessBoardView view;

	public ChessBoardViewController(final IChessBoardViewEventListener handler){
		chessVirtualBoardHandler = handler;
	}
	
	/**
	 * Switching mode drops any half-finished pick, so a piece picked in one mode cannot be dropped
	 * in the next. This is also the first call that creates the move list; touches act only in
	 * Game mode, so the list exists before a pick uses it.
	 */
	public void setChessGameViewMode(final ChessGameViewMode gameViewMode){
		this.chessGameViewMode = gameViewMode;
		resetUserActionHistoryData();
		view.invalidate();
	}
	
	public void setChessAllowTouchColor(final ChessAllowTouchColor chessAllowTouchColor){
		this.chessAllowTouchColor = chessAllowTouchColor;
		view.invalidate();
	}
	
	/**
	 * Back to waiting for a pick; -1 marks that no square is picked.
	 */
	private void resetUserActionHistoryData(){
		chessGameTouchMode = ChessGameTouchMode.WaitForPickFigure;
		possibleMovesAfterUserPickFigure = new LinkedList<Move>();
		pickedFigureLocation = -1;
	}
	
	public void setIsReversed(final boolean isReverseView){
		this.isReverseView = isReverseView;
		view.invalidate();
	}
	
	public void flipReverse(){
		this.isReverseView = !isReverseView;
		view.invalidate();
	}
	
	/**
	 * The last move is read from the board itself, so the highlighted move always belongs to the
	 * board shown.
	 */
	public void setCurrentBoardAndLastMove(final VirtualBoard currentBoard){
		this.currentBoard = currentBoard;
		this.lastMove = currentBoard.getLastMove();
		view.invalidate();
	}

	/**
	 * Does nothing in Replay mode or when the board has no moves. Otherwise the first move in list
	 * order that lands on an occupied (non-zero) field wins; only when none does is a move drawn
	 * uniformly at random.
	 */
	public void makeBotMove(){
		if(chessGameViewMode != ChessGameViewMode.Replay) {
			final List<Move> allMoves = currentBoard.getAllMoves();
			if (!allMoves.isEmpty()) {
				// always go to eat
				for (final Move move : allMoves) {
					if (currentBoard.getField(move.toField()) != 0) {
						chessVirtualBoardHandler.onMakeBotMove(currentBoard, move);
						return;
					}
				}
				// random go
				chessVirtualBoardHandler.onMakeBotMove(currentBoard, allMoves.get(new Random().nextInt(allMoves.size())));
			}
		}
	}
	
	/**
	 * Links both ways: the view gets this controller so it can forward touches and read state.
	 */
	public void setView(final ChessBoardView view){
		this.view = view;
		this.view.setController(this);
		view.invalidate();
	}
	
	private VirtualBoard currentBoard;
	private Move lastMove;
	private ChessGameViewMode chessGameViewMode;
	private ChessAllowTouchColor chessAllowTouchColor;

	private boolean isReverseView = false;
	
	public enum ChessGameTouchMode {
		WaitForPickFigure,
		WaitForDropFigure
	}
	private ChessGameTouchMode chessGameTouchMode = ChessGameTouchMode.WaitForPickFigure;
	/**
	 * Legal moves of the picked piece, exposed to the view through its getter.
	 */
	private List<Move> possibleMovesAfterUserPickFigure;
	private int pickedFigureLocation;
	
	@Override
	public void onTouchEvent(final MotionEvent event) {
		// Touches act only in Game mode once a touch color is set; every other event still reaches
		// the invalidate at the end.
		if(chessGameViewMode == ChessGameViewMode.Game && chessAllowTouchColor != null) {
			// Only the finger-down event counts; moves and releases are ignored.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
		  		int figureWidth = view.getFigureWidth();
            	int figureHeight = view.getFigureHeight();
            	int totalRows = view.getTotalRows();
            	
            	if(chessGameTouchMode == ChessGameTouchMode.WaitForPickFigure){
            		int col = (int) (event.getX() / figureWidth);
            		int row = (int) (event.getY() / figureHeight);
            		// Taps past the last row or column are ignored.
            		if(col < totalRows && row < totalRows) {
            			// Screen row 0 is the top. In normal view it becomes the last board row;
            			// in reversed view the rows stay as they are and the columns are mirrored
            			// instead.
            			if (!isReverseView) {
            				row = totalRows - 1 - row;
            			} else {
            				col = totalRows - 1 - col;
            			}
            			// The index is row * 8 + col. Example: with 60-pixel squares and 8 rows, a
            			// tap at (130, 20) in normal view gives col 2 and screen row 0, which
            			// becomes board row 7, so the index is 58.
            			int pickedPoint = (row << 3) + col;
            			final int figure = currentBoard.field[pickedPoint];
            			if (figure != 0) {
            				final boolean isPickedFigureWhite = VirtualBoard.isWhiteFigure(figure);
            				// White pieces can be picked only under AllowTouchWhite, and non-white
            				// pieces only under any other value.
            				if (isPickedFigureWhite == (chessAllowTouchColor == ChessAllowTouchColor.AllowTouchWhite)) {
            					possibleMovesAfterUserPickFigure.clear();
            					possibleMovesAfterUserPickFigure = currentBoard.getAllMovesForOneFigure(pickedPoint);

            					// A piece with no legal moves is not picked, and the touch mode
            					// stays on picking.
            					if (!possibleMovesAfterUserPickFigure.isEmpty()) {
            						chessGameTouchMode = ChessGameTouchMode.WaitForDropFigure;
            						pickedFigureLocation = pickedPoint;
            						chessVirtualBoardHandler.onPickupPiece();
            					}
            				}
            			}
            		}
				}else if(chessGameTouchMode == ChessGameTouchMode.WaitForDropFigure){
					int col = (int) (event.getX() / figureWidth);
					int row = (int) (event.getY() / figureHeight);
					if (!isReverseView) {
						row = totalRows - 1 - row;
					} else {
						col = totalRows - 1 - col;
					}
					// A tap beside the board, where the view is wider or taller than it, drops nowhere.
					int droppedPoint = (col < 0 || col >= totalRows || row < 0 || row >= totalRows) ? -1 : (row << 3) + col;
					// Tapping the picked square again keeps the pick alive. Any other tap ends it:
					// a matching move is reported first as the user move and then as the drop, and
					// the state resets whether or not a move matched, so a tap on a non-target
					// square cancels the pick.
					if(droppedPoint != pickedFigureLocation) {
						for (final Move move : possibleMovesAfterUserPickFigure) {
							if ((move.toField() == droppedPoint) && (move.fromField() == pickedFigureLocation)) {
								chessVirtualBoardHandler.onMakeUserMove(currentBoard, move);
								chessVirtualBoardHandler.onDropPiece();
								break;
							}
						}
						resetUserActionHistoryData();
					}
				}
			}
		}
		view.invalidate();
	}

	@Override
	public VirtualBoard getCurrentBoard() {
		return currentBoard;
	}

	@Override
	public Move getLastMove() {
		return lastMove;
	}

	@Override
	public List<Move> getPossibleMovesAfterUserPickFigure() {
		return possibleMovesAfterUserPickFigure;
	}

	@Override
	public ChessGameViewMode getChessGameViewMode() {
		return chessGameViewMode;
	}

	@Override
	public ChessGameTouchMode getChessGameTouchMode() {
		return chessGameTouchMode;
	}

	@Override
	public boolean isReversedView() {
		return isReverseView;
	}
	
	@Override
	public int getHintStyle() {
		// The hint style comes from a global config constant, not from controller state.
		return BaseConfig.SHOW_INDICATOR;
	}

}
