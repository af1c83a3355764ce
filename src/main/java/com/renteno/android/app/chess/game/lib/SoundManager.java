/*
 * Plays the pickup, putdown and check sounds through three MediaPlayer objects that are created
 * once and reused, and keeps one shared instance. The static init() stores the instance in the
 * SingletonMap, and getInstance() reads it from there, so init() has to run before any
 * getInstance() call. The constructor creates and configures the players and registers a handler
 * that releases them when the activity is destroyed. playSound chooses a player by SoundType and
 * starts it.
 */
package com.renteno.android.app.chess.game.lib;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;

import chess2.gphone.main.R;

public class SoundManager {
	/**
	 * The cast assumes init() has already stored a SoundManager under this class.
	 */
	public static SoundManager getInstance(){
		return (SoundManager) SingletonMap.getInstance().get(SoundManager.class);
	}
	public static void init(){
		SoundManager instance = new SoundManager();
		SingletonMap.getInstance().set(instance);
	}
	
	/**
	 * Gives the player listeners that do nothing. The error and info listeners return false, so
	 * those events count as unhandled, and on an error MediaPlayer then calls the completion
	 * listener.
	 */
	public void init(MediaPlayer p){
		p.setOnCompletionListener(new OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
			}
		});
		
		p.setOnSeekCompleteListener(new OnSeekCompleteListener(){
			public void onSeekComplete(MediaPlayer mp) {
			}
		});
		
		p.setOnBufferingUpdateListener(new OnBufferingUpdateListener(){
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
		
		p.setOnErrorListener(new OnErrorListener(){
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		
		p.setOnInfoListener(new OnInfoListener(){
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		
		p.setOnPreparedListener(new OnPreparedListener(){
			public void onPrepared(MediaPlayer mp) {
			}
		});
		
		p.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener(){
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			}
		});
		
	}
	
	public enum SoundType {
		Pickup,
		Putdown,
		Check,
	}
	
	public BaseApp baseApp;
	public MediaPlayer pickUpSound_;
	public MediaPlayer putDownSound_;
	public MediaPlayer checkSound_;
	
	public SoundManager() {
		
		// Release the players when the activity is destroyed
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			// Frees all three players. A later start in playSound then fails inside its try, and
			// the catch there swallows the failure.
			public void onEvent(Object who, Object data) {
				pickUpSound_.release();
				putDownSound_.release();
				checkSound_.release();				
			}});
		
		baseApp = BaseApp.getInstance(); 
		// MediaPlayer.create returns a player that is already prepared, so playSound can call
		// start without a prepare step. It returns null if creation fails.
		pickUpSound_ = MediaPlayer.create(baseApp, R.raw.xuanzhong);
		putDownSound_ = MediaPlayer.create(baseApp, R.raw.yidong);
		checkSound_ = MediaPlayer.create(baseApp, R.raw.jiangjun);
		
		init(pickUpSound_);
		init(putDownSound_);
		init(checkSound_);
	}
	/**
	 * Any exception here is caught and ignored, whether it comes from a null player or a released
	 * one. A sound failure therefore never reaches the caller.
	 */
	public void playSound(SoundManager.SoundType soundType) {
		try
		{
			switch (soundType) {
			case Pickup:
				pickUpSound_.start();
				break;
			case Putdown:
				putDownSound_.start();
				break;
			case Check:
				checkSound_.start();
				break;
			}
		} catch (Exception e) {
			
		}
	}
}
