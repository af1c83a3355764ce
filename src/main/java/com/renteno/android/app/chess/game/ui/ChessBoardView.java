/*
 * Draws an 8x8 chess board as a square Android view and forwards touches to a controller. The host
 * calls setController. onSizeChanged then derives the square size and scales the board and piece
 * bitmaps to it. onDraw paints in three passes: the background, then the pieces read from the
 * controller's VirtualBoard, then overlays for the last move and, while a picked piece waits to be
 * dropped, its source and target squares. Each pass maps board coordinates to the screen with the
 * same rule: ranks are flipped in normal view, so rank 0 is drawn at the bottom, and files are
 * flipped in reversed view, where rank 0 is drawn at the top.
 */
package com.renteno.android.app.chess.game.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import chess2.gphone.main.R;

import com.renteno.android.app.chess.game.lib.BitmapScaler;
import com.renteno.android.app.chess.game.lib.ChessGameViewMode;
import com.renteno.android.app.chess.game.lib.Move;
import com.renteno.android.app.chess.game.lib.VirtualBoard;

import java.util.List;

public class ChessBoardView extends View
{
    /**
     * Supplies everything the view reads while drawing. The view keeps no game state of its own
     * and queries this interface again on every draw.
     */
    public interface IChessBoardViewController
    {
        VirtualBoard getCurrentBoard();
        Move getLastMove();
        List<Move> getPossibleMovesAfterUserPickFigure();
        int getHintStyle();
        boolean isReversedView();
        ChessGameViewMode getChessGameViewMode();
        ChessBoardViewController.ChessGameTouchMode getChessGameTouchMode();
        /**
         * Receives every touch the view gets, before the base View handles it.
         */
        void onTouchEvent(MotionEvent event);
    }
    
    private static final int TOTAL_COLS = 8;
    private static final int TOTAL_ROWS = 8;
    
    /**
     * Pixel size of one square, computed by initCoordinateAndSize before any bitmap is scaled.
     */
    private int figureWidth;
    private int figureHeight;
    private Paint canMovePaint;
    private Paint selectedPaint;
    private Paint lastMovePaint;
    /**
     * Null until setController is called. The drawing passes skip board content while it is null,
     * but onTouchEvent calls it without a check.
     */
    private IChessBoardViewController controller;
    private Bitmap bg;
    /**
     * Piece bitmaps keyed by piece code, rebuilt at every size change.
     */
    private SparseArray<Bitmap> icons;

    public ChessBoardView(Context context, AttributeSet attrs){
        super(context, attrs);        
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sizes are computed first because initGraphicResources scales every bitmap to figureWidth
        // by figureHeight.
        initCoordinateAndSize(w, h);
        initGraphicResources(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    public void setController(IChessBoardViewController controller){
        this.controller = controller;
    }

    /**
     * The cast truncates, so w = 1005 gives 125 px squares, and the 5 leftover pixels stay outside
     * the drawn board at the right edge.
     */
    private void initCoordinateAndSize(int w, int h) {
        figureWidth = (int) (w / 8.0);
        figureHeight = (int) (h / 8.0);
    }

    public int getTotalRows() {
        return TOTAL_ROWS;
    }
    
    public int getFigureWidth() {
        return figureWidth;
    }
    
    public int getFigureHeight() {
        return figureHeight;
    }

    /**
     * Codes 1 to 6 map to white king, queen, castle, bishop, knight and pone, and codes 7 to 12
     * map to the black images in the same order, so each black code is the white code plus 6.
     */
    private void initGraphicResources(int w, int h) {
        // Keys are the piece codes stored in VirtualBoard.field
        icons = new SparseArray<Bitmap>();
        icons.put(1, BitmapScaler.getBitmap(getContext(), 
                R.drawable.white_king, figureWidth, figureHeight));
        icons.put(4, BitmapScaler.getBitmap(getContext(), 
                R.drawable.white_bishop, figureWidth, figureHeight));
        icons.put(5, BitmapScaler.getBitmap(getContext(), 
                R.drawable.white_knight, figureWidth, figureHeight));
        icons.put(6, BitmapScaler.getBitmap(getContext(), 
                R.drawable.white_pone, figureWidth, figureHeight));
        icons.put(2, BitmapScaler.getBitmap(getContext(), 
                R.drawable.white_queen, figureWidth, figureHeight));
        icons.put(3, BitmapScaler.getBitmap(getContext(), 
                R.drawable.white_castle, figureWidth, figureHeight));
        icons.put(7, BitmapScaler.getBitmap(getContext(), 
                R.drawable.black_king, figureWidth, figureHeight));
        icons.put(10, BitmapScaler.getBitmap(getContext(), 
                R.drawable.black_bishop, figureWidth, figureHeight));
        icons.put(11, BitmapScaler.getBitmap(getContext(), 
                R.drawable.black_knight, figureWidth, figureHeight));
        icons.put(12, BitmapScaler.getBitmap(getContext(), 
                R.drawable.black_pone, figureWidth, figureHeight));
        icons.put(8, BitmapScaler.getBitmap(getContext(), 
                R.drawable.black_queen, figureWidth, figureHeight));
        icons.put(9, BitmapScaler.getBitmap(getContext(), 
                R.drawable.black_castle, figureWidth, figureHeight));
        // The board image is scaled to 8 whole squares rather than to w by h, so its grid lines up
        // with the pixel positions the pieces are drawn at.
        bg = BitmapScaler.getBitmap(getContext(), R.drawable.game_board, 
                figureWidth * TOTAL_COLS, figureHeight * TOTAL_ROWS);
        
        // One paint per hint kind: green for reachable targets, red for the picked square, blue
        // for the last move. The hint methods switch each paint's style before every use.
        canMovePaint = new Paint();
        canMovePaint.setColor(Color.GREEN);
        canMovePaint.setStyle(Style.STROKE);
        canMovePaint.setStrokeWidth(5.0f);
        
        selectedPaint = new Paint();
        selectedPaint.setColor(Color.RED);
        selectedPaint.setStyle(Style.STROKE);
        selectedPaint.setStrokeWidth(5.0f);
        
        lastMovePaint = new Paint();
        lastMovePaint.setColor(Color.BLUE);
        lastMovePaint.setStyle(Style.STROKE);
        lastMovePaint.setStrokeWidth(5.0f);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The controller sees the event first; the return value comes from the base View.
        controller.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A size of 0 is replaced by Integer.MAX_VALUE so it never wins the min below and the
        // other dimension decides. For example, 1080 by 1920 is measured as 1080 by 1080.
        int inW = MeasureSpec.getSize(widthMeasureSpec);
        int inH = MeasureSpec.getSize(heightMeasureSpec);

        if(inW == 0)
            inW = Integer.MAX_VALUE;

        if(inH == 0)
            inH = Integer.MAX_VALUE;

        int min = Math.min(inH, inW);
        this.setMeasuredDimension(min, min);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters because each pass paints over the one before: pieces cover the board image
        // and hints cover the pieces.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawFigures(canvas);
        drawOverlays(canvas);
    }
    
    private void drawOverlays(Canvas canvas){
        if(controller!=null){
            Move lastMove = controller.getLastMove();
            if(lastMove!=null){
                // Both the from and to squares get the last-move hint. For example, in normal view
                // a move from file 4, rank 1 is marked at column 4, row 6 from the top, that is x
                // = 4 * figureWidth and y = 6 * figureHeight.
                int x = lastMove.fromFile();
                int y = lastMove.fromRank();
                if(!controller.isReversedView())
                    y = 7-y;
                else
                    x = 7-x;
                x = x * figureWidth;
                y = y * figureHeight;
                drawLastMoveHint(canvas, x, y, figureWidth, figureHeight);
                
                x = lastMove.toFile();
                y = lastMove.toRank();
                if(!controller.isReversedView())
                    y = 7-y;
                else
                    x = 7-x;
                x = x * figureWidth;
                y = y * figureHeight;
                drawLastMoveHint(canvas, x, y, figureWidth, figureHeight);
            }
     
            // Drawn only in Game view mode while a picked piece awaits its drop. The controller
            // must then return a non-empty list, because the first move's origin is taken as the
            // picked square.
            if(controller.getChessGameViewMode()==ChessGameViewMode.Game){
                if(controller.getChessGameTouchMode()==ChessBoardViewController.ChessGameTouchMode.WaitForDropFigure){
                    List<Move> moves = controller.getPossibleMovesAfterUserPickFigure();
                    int x = moves.get(0).fromFile();
                    int y = moves.get(0).fromRank();
                    
                    if(!controller.isReversedView())
                        y = 7-y;
                    else
                        x = 7-x;
                    x = x * figureWidth;
                    y = y * figureHeight;
                    drawSelectedHint(canvas, x, y, figureWidth, figureHeight);
                    
                    
                    // Each target square of the picked piece gets the can-move hint, mapped with
                    // the same flip rule as above.
                    for(Move move:moves){
                        x = move.toFile();
                        y = move.toRank();
                        
                        if(!controller.isReversedView())
                            y = 7-y;
                        else
                            x = 7-x;
                        
                        x = x * figureWidth;
                        y = y * figureHeight;
                        drawCanMoveHint(canvas, x, y, figureWidth, figureHeight);
                    }
                }
            }
        }
    }
    
    private void drawFigures(Canvas canvas) {
        if(controller!=null){
            VirtualBoard board = controller.getCurrentBoard();
            if(board!=null){
                for (int i = 0; i < TOTAL_ROWS; i++) {
                    for (int j = 0; j < TOTAL_COLS; j++) {
                        // field is a flat array of 64 codes indexed row * 8 + column, so i = 2, j
                        // = 3 reads index 19. Code 0 means an empty square and is not drawn.
                        int code = board.field[i << 3 | j];
                        if (code != 0){
                            // Reversed view mirrors the columns and draws row 0 at the top; normal
                            // view keeps the columns and draws row 0 at the bottom.
                            if(controller.isReversedView()){
                                canvas.drawBitmap(icons.get(code),
                                        (7-j) * figureWidth, i * figureHeight, null);
                            }
                            else{
                                canvas.drawBitmap(icons.get(code),
                                        j * figureWidth, (7-i) * figureHeight, null);
                            }
                        }
                    }
                }
            }
        }
    }
    
    // Hint style 0 draws a filled circle, styles 1 and 2 draw a square outline
    private void drawLastMoveHint(Canvas canvas, float x, float y,
            float figureWidth, float figureHeight) {
        // The style is set on every call, so a change of hint style in the controller takes effect
        // on the next draw.
        if(controller.getHintStyle()==0){
            lastMovePaint.setStyle(Style.FILL);
            drawHintCircleWithPaint(canvas, x, y, figureWidth, figureHeight,
                    lastMovePaint);
        }
        else if(controller.getHintStyle()==2 ||
                controller.getHintStyle()==1){
            lastMovePaint.setStyle(Style.STROKE);
            drawHintRectWithPaint(canvas, x, y, figureWidth, figureHeight,
                    lastMovePaint);
        }
    }

    private void drawCanMoveHint(Canvas canvas, float x, float y,
            float figureWidth, float figureHeight) {
        // Unlike the other two hint methods, this one draws nothing for style 2. In all three
        // methods, styles other than 0, 1 and 2 draw no hint.
        if(controller.getHintStyle()==0){
            canMovePaint.setStyle(Style.FILL);
            drawHintCircleWithPaint(canvas, x, y, figureWidth, figureHeight,
                    canMovePaint);
        }
        else if(controller.getHintStyle()==1){
            canMovePaint.setStyle(Style.STROKE);
            drawHintRectWithPaint(canvas, x, y, figureWidth, figureHeight,
                    canMovePaint);
        }
    }

    private void drawSelectedHint(Canvas canvas, float x, float y,
            float figureWidth, float figureHeight) {
        // Style 0 fills a red dot on the picked square; styles 1 and 2 outline it.
        if(controller.getHintStyle()==0){
            selectedPaint.setStyle(Style.FILL);
            drawHintCircleWithPaint(canvas, x, y, figureWidth, figureHeight,
                    selectedPaint);
        }
        else if(controller.getHintStyle()==2 ||
                controller.getHintStyle()==1){
            selectedPaint.setStyle(Style.STROKE);
            drawHintRectWithPaint(canvas, x, y, figureWidth, figureHeight,
                    selectedPaint);
            
        }
    }

    private void drawHintRectWithPaint(Canvas canvas, float x, float y,
            float figureWidth, float figureHeight, Paint paint) {
        // The outline covers exactly one square, starting at its top-left corner.
        float left = x;
        float right = x + figureWidth;
        float top = y;
        float bottom = y + figureHeight;
        canvas.drawRect(left, top, right, bottom, paint);
    }
    
    private void drawHintCircleWithPaint(Canvas canvas, float x, float y,
            float figureWidth, float figureHeight, Paint paint) {
        // The dot is centred in the square with a radius of one sixth of the square width, so 120
        // px squares give a 20 px radius.
        float centerX = x + figureWidth * 0.5f;
        float centerY = y + figureHeight * 0.5f;
        float radius = figureWidth / 6.0f;
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
    
    private void drawBackground(Canvas canvas){
        // Drawn at the origin because it was scaled to exactly the 8x8 grid of squares.
        canvas.drawBitmap(bg, 0, 0, null);
    }
}
