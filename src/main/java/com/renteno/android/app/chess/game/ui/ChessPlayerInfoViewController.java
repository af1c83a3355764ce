/*
 * Shows one player's panel (avatar, name, rating, clock and win/loss record) and counts down that
 * player's time. startTimer records the start uptime and submits a ChessPlayMatchUpdateTask
 * through the time-control listener, handing it this controller as its IChessTimeUpdater;
 * updateTimer lowers the remaining time, redraws and notifies the tick receiver. stopTimer ends
 * the task and returns time since the last start. The background depends on whether the panel's
 * player is the side to move, as reported by the data handler.
 */
package com.renteno.android.app.chess.game.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.D;
import baseapp.gphone.main.util.IAvatarDownloadListener;

import chess2.gphone.main.R;

import com.renteno.android.app.chess.game.lib.IChessTimeUpdater;
import com.renteno.android.app.chess.game.model.ChessPlayerModel;

public class ChessPlayerInfoViewController implements IChessTimeUpdater {
    private View view;
    private Context context;
    private ImageView imageView;
    private TextView firstTextView;
    private TextView secondTextView;
    private TextView footnote1TextView;
    private TextView footnote2TextView;
    private final IChessTimeControlListener timeControlListener;
    private final IChessPlayerInfoDataHandler handler;
    private final IChessPlayerTimerUpdateReceiver timerUpdateReceiver;
    private ChessPlayerModel chessPlayerModel;
    /**
     * Uptime at the last startTimer; 0 until the first start, and not reset by stopTimer, so
     * getTimePassedOnTheTurn keeps growing after the turn ends.
     */
    private long timerStartTimeMs;
    /**
     * Set from outside through setTimeLeft, lowered by updateTimer, never below 0.
     */
    private long timeLeftMs;
    private ChessPlayMatchUpdateTask updateTask;

    public ChessPlayerInfoViewController(IChessTimeControlListener timeControlListener, IChessPlayerInfoDataHandler handler, IChessPlayerTimerUpdateReceiver timerUpdateReceiver) {
        this.timeControlListener = timeControlListener;
        this.handler = handler;
        this.timerUpdateReceiver = timerUpdateReceiver;
    }

    /**
     * Must precede any updateView with a profile, since the text and image views are null until
     * now. The click forwards whatever profile is current, even null. The final updateView matches
     * visibility to the profile.
     */
    public void setView(View view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickPlayer(chessPlayerModel);
            }
        });
        context = view.getContext();
        imageView = (ImageView) view.findViewById(R.id.user_attribute_avatar_iv);
        firstTextView = (TextView) view.findViewById(R.id.match_grid_item_first_text);
        secondTextView = (TextView) view.findViewById(R.id.match_grid_item_second_text);
        footnote1TextView = (TextView) view.findViewById(R.id.match_grid_item_footnote1_text);
        footnote2TextView = (TextView) view.findViewById(R.id.match_grid_item_footnote2_text);
        updateView();
    }

    public void startTimer() {
        // Stopping first keeps at most one update task per panel.
        stopTimer();
        timerStartTimeMs = SystemClock.uptimeMillis();
        updateTask = new ChessPlayMatchUpdateTask(this, timeControlListener);
        timeControlListener.submitUpdateTimerTask(updateTask, 0);
    }

    /**
     * Can run with no task; it still returns time since the last start.
     */
    public long stopTimer() {
        if (updateTask != null) {
            updateTask.terminate();
            updateTask = null;
        }
        return SystemClock.uptimeMillis() - timerStartTimeMs;
    }

    @Override
    public void updateTimer(long timeElapsedMs) {
        timeLeftMs -= timeElapsedMs;
        // Example: 3000 ms left and a 5000 ms tick gives -2000, shown as 0.
        if (timeLeftMs < 0) {
            timeLeftMs = 0;
        }
        updateView();
        timerUpdateReceiver.onTimerUpdated();
    }

    public void setTimeLeft(long timeLeftMs) {
        this.timeLeftMs = timeLeftMs;
        updateView();
    }

    public String getTimeLeftString() {
        // Needs a non-null profile; side 0 reads White, any other value Black.
        return (chessPlayerModel.side == 0 ? "White: " : "Black: ") + D.msToTimeLeftString(timeLeftMs);
    }

    public long getTimePassedOnTheTurn() {
        return SystemClock.uptimeMillis() - timerStartTimeMs;
    }

    public void setPlayerProfile(ChessPlayerModel chessPlayerModel) {
        this.chessPlayerModel = chessPlayerModel;
        updateView();
    }

    public void updateView() {
        // With no profile the panel is hidden.
        if (chessPlayerModel == null) {
            D.gone(view);
        } else {
            D.show(view);
            if (AvatarDepot.getInstance() != null) {
                // A null bitmap keeps the current image, and the listener reruns updateView once
                // the download finishes.
                Bitmap bitmap = AvatarDepot.getInstance().getAvatarAsync(chessPlayerModel.avatar, new IAvatarDownloadListener() {
                    @Override
                    public void onAvatarDownloaded() {
                        updateView();
                    }
                });
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            firstTextView.setText(chessPlayerModel.display);
            secondTextView.setText("(" + chessPlayerModel.elo + ")");
            footnote1TextView.setText(getTimeLeftString());
            footnote2TextView.setText(chessPlayerModel.win + " " + context.getString(R.string.wins) + " " + chessPlayerModel.loss + " " + context.getString(R.string.losses));

            // A null side uid means no turn is running; otherwise the mover gets the selector
            // background and the waiting side a dimmer colour.
            if (handler.getCurrentSideUid() == null) {
                view.setBackgroundColor(Color.argb(80, 150, 150, 100));
            } else if (handler.getCurrentSideUid().equals(chessPlayerModel.uid)) {
                view.setBackgroundResource(R.drawable.selector_btn_section_center_bottom_white);
            } else {
                view.setBackgroundColor(Color.argb(50, 130, 120, 100));
            }
        }
    }

    public interface IChessTimeControlListener {
        void submitUpdateTimerTask(Runnable runnable, long delay);
    }

    public interface IChessPlayerTimerUpdateReceiver {
        void onTimerUpdated();
    }

    public interface IChessPlayerInfoDataHandler {
        String getCurrentSideUid();
        void onClickPlayer(ChessPlayerModel chessPlayerModel);
    }
}
