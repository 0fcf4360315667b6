/*
 * Plays a clip from a URL through one shared MediaPlayer and keeps an AnimationDrawable in step
 * with it. getInstance creates the Player on its first call and returns that same object
 * afterward. play remembers the animation and calls playNet, which resets, loads and prepares the
 * player. If isPlaying throws IllegalStateException, as it does once stop has released the player,
 * stop and playNet each build a new MediaPlayer with the same stream type and listeners.
 */
package com.veldetor.yyl.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.veldetor.yyl.ui.ChatActivity;

public class Player implements OnBufferingUpdateListener, OnCompletionListener,
		OnPreparedListener{

	public MediaPlayer mediaPlayer = null;		 //媒体播放器
	private boolean pause;
	private AnimationDrawable animationDrawable;
	private Context context;
	/**
	 * Created once per process, so the context from the first getInstance call is the one kept;
	 * contexts passed later are ignored.
	 */
	private static Player player = null;
	
	public Player(Context context) {
		try {
			this.context = context;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			LogUtils.e("mediaPlayer=" + mediaPlayer);
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
	}

	public static Player getInstance(Context context){
		if(player == null){
			player = new Player(context);
		} 
		return player;
	}
    
	 /**
	  * 播放指定的数据源
	  * @param animationDrawable 要播放的数据源的动画
	  * @param url 要播放的数据源的Url地址
	  */
	public void play(AnimationDrawable animationDrawable, String url){
		// The earlier animation is rewound to frame 0 and stopped before it is replaced, so it is
		// not left running.
		if (this.animationDrawable != null){
			this.animationDrawable.selectDrawable(0);
			this.animationDrawable.stop();
		}	
		this.animationDrawable = animationDrawable;
			playNet(url);
	}
	
	/**
	 * Pauses a playing clip, or resumes one this method paused; with nothing playing and nothing
	 * paused it changes nothing and returns false. The result is true while paused.
	 */
	public boolean pause(){
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			pause = true;
		} else if (pause) {
			mediaPlayer.start();
			pause = false;
		}
		return pause;
	}
	
	public void stop(){
		boolean isplaying = false;
		try {
			try {
				isplaying = mediaPlayer.isPlaying();
				LogUtils.e("是否在播放--"+isplaying);
			} catch (IllegalStateException e) {
				LogUtils.e("获取播放状态异常了--");
				animationDrawable.selectDrawable(0);
				animationDrawable.stop();
				mediaPlayer = null;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mediaPlayer != null){
			if(isplaying){
				LogUtils.e("关闭正在播放的--");
				mediaPlayer.stop();
				// After release, the next isPlaying call in stop or playNet throws
				// IllegalStateException, which sends it into the branch that builds a new player.
				mediaPlayer.release();
				animationDrawable.selectDrawable(0);
				animationDrawable.stop();
			}
		}
	}
	
	private final class MyPreparedListener implements OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			ChatActivity.muteAudioFocus(context, true);
			mediaPlayer.start();
			animationDrawable.start();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Log.e("mediaPlayer", "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("mediaPlayer", "onCompletion");
		// Rewinds the animation and calls muteAudioFocus with false, the counterpart of the true
		// call made when MyPreparedListener starts playback.
		animationDrawable.selectDrawable(0);
		animationDrawable.stop();
		ChatActivity.muteAudioFocus(context, false);
	}

	private void playNet(String videoUrl) {
		try {
			boolean isPlaying = false;
			try {
				isPlaying = mediaPlayer.isPlaying();
				LogUtils.e("isPlaying="+isPlaying);
			} catch (IllegalStateException e) {
				animationDrawable.selectDrawable(0);
				animationDrawable.stop();
				mediaPlayer = null;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
			}
			if(isPlaying){
				mediaPlayer.stop();
				animationDrawable.selectDrawable(0);
				animationDrawable.stop();
			}
			mediaPlayer.reset();						 // 重置多媒体
			mediaPlayer.setDataSource(videoUrl);		 // 设置多媒体流
			mediaPlayer.prepare();						 // 准备
			// This listener is installed only after the blocking prepare returns, so it applies to
			// later preparations of this same instance; a newly built player still carries this
			// class's own onPrepared.
			mediaPlayer.setOnPreparedListener(new MyPreparedListener());
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int progress){
	}
}
