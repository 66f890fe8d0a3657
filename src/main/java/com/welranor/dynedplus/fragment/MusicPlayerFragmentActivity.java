/*
 * Abstract fragment base that plays one audio clip with a toggle button, a seek bar and a time
 * label; subclasses supply the MediaPlayer and a link. OnOff tracks whether audio is playing:
 * buttonClick flips it and either starts through getPlay or pauses and adds the elapsed time to
 * playTime. getPlay creates a new Handler and posts a runnable that reposts itself to move the bar
 * and label during playback. onPause pauses playing audio unless
 * LessonFragmentMediaPlayerActivity.active is set, and onDestroy clears callbacks and releases the
 * player.
 */
package com.welranor.dynedplus.fragment;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welranor.dynedplus.R;

public abstract class MusicPlayerFragmentActivity extends Fragment {
	private MediaPlayer mediaPlayer;
	private ToggleButton playPauseButton;
	private SeekBar mediaSeekBar;
	private TextView time;
	private Handler handler;
	
	/**
	 * Total listening time in milliseconds, increased by setPlayTime on each pause or completion.
	 */
	private long playTime = 0;
	/**
	 * Clock time of the latest start, used by setPlayTime to measure that play span.
	 */
	private long onPlayTime = 0;
	private int listening_duration ;
	
	public boolean OnOff;

	Runnable notification;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_music_player_fragment, container, false);
		initViews(view);
		return view;
	}

	public boolean isOnOff() {
		return OnOff;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// handler stays null until playback first starts, hence the check before clearing
		// callbacks.
		if(mediaPlayer != null){
			if(handler != null) {
				handler.removeCallbacks(notification);
				handler.removeCallbacksAndMessages(null);
			}
			OnOff = false;
			mediaPlayer.pause();
			mediaPlayer.release();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Playback is paused only when LessonFragmentMediaPlayerActivity.active is false and it is
		// playing (buttonClick toggles OnOff, so an idle player would be started instead).
		if(LessonFragmentMediaPlayerActivity.active == false && mediaPlayer != null && OnOff){
			if(handler != null) {
				handler.removeCallbacks(notification);
				handler.removeCallbacksAndMessages(null);
			}
			// Here buttonClick flips OnOff to false, pauses and records the play span.
			buttonClick();
			playPauseButton.setChecked(false);
			mediaPlayer.pause();
		}
	}

	public abstract MediaPlayer getMediaPlayer(View view);
	public abstract String getLinkMusic();
	public void initViews(View view) {
		playPauseButton = (ToggleButton) view.findViewById(R.id.playPauseButton);
		mediaSeekBar  = (SeekBar) view.findViewById(R.id.mediaSeekBar);
		time = (TextView) view.findViewById(R.id.time);
		OnOff = false;

		mediaPlayer = getMediaPlayer(view);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		Log.d("Media Player Eror  ", " m : "+ mediaPlayer);

		// The seek bar runs from 0 to the duration in milliseconds, so its progress values are
		// positions.
		mediaSeekBar.setMax(mediaPlayer.getDuration());
		setListening_duration();
		actionInThisActivity();
	}

	public int getListening_duration() {
		return listening_duration;
	}

	public void setListening_duration() {
		// Integer division drops the remainder, e.g. 95 400 ms gives 95 seconds.
		this.listening_duration = (mediaPlayer.getDuration()/1000);
	}

	public void actionInThisActivity() {
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPauseButton.setBackgroundResource(R.drawable.play_pause);
				buttonClick();
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mediaSeekBar.setProgress(0);
				OnOff = false;
				playPauseButton.setChecked(false);
				// Counts the finished span toward playTime and resets the label to 00 : 00.
				setPlayTime();
				time.setText(getDurationString(0));
			}
		});

		mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(mediaPlayer!=null) {
					// Updates made by the progress updater arrive with fromUser false, so they do
					// not seek.
					if (fromUser) {
						// Progress is in milliseconds, as the bar's maximum is the duration.
						mediaPlayer.seekTo(progress);
						mediaPlayer.seekTo(seekBar.getProgress());
						mediaSeekBar.setProgress(mediaPlayer.getCurrentPosition());
						time.setText(getDurationString(mediaPlayer.getCurrentPosition()/1000));
					}
				}
			}
		});

		mediaSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				// Returning false lets the SeekBar handle the touch itself after the seek.
				return false;
			}
		});

	}

	public void startPlayProgressUpdater() {
		if(OnOff) {
			notification = new Runnable() {
				public void run() {
					// The runnable reposts itself through a fresh startPlayProgressUpdater call
					// while more than 1999 ms remain; in the final two seconds it stops and leaves
					// the reset to the completion listener.
					if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() > 1999) {
						mediaSeekBar.setProgress(mediaPlayer.getCurrentPosition());
						time.setText(getDurationString(mediaPlayer.getCurrentPosition() / 1000));
						startPlayProgressUpdater();
					} else {
						handler.removeCallbacksAndMessages(null);
					}
				}
			};
			// Each cycle replaces notification, so removeCallbacksAndMessages(null) is what clears
			// every pending update.
			handler.postDelayed(notification, 1);
		}else {
			setPlayTime();
			mediaPlayer.pause();
			handler.removeCallbacks(notification);
			handler.removeCallbacksAndMessages(null);
			time.setText(getDurationString(0));
		}
	}

	public void seekChange(View v) {
		SeekBar sb = (SeekBar) v;
		mediaPlayer.seekTo(sb.getProgress());
	}
	
	private boolean isOnOrOf() {
		boolean result ;
		// Flips OnOff and returns the new value, true meaning playback should start.
		if(OnOff == true){
			OnOff = false;
			result = false;
		}
		else {
			OnOff = true;
			result = true;
		}
		return result;
    }	
	
	public void buttonClick(){
		if (isOnOrOf()){
			try{
				getPlay();
			}catch(IllegalStateException e){
				mediaPlayer.pause();
			}
		}else{
			mediaPlayer.pause();
			setPlayTime();
			handler.removeCallbacksAndMessages(null);
		}
    }
	
	public String getDurationString(int durationInSeconds) {
		int minutes = durationInSeconds / 60;
		int seconds = durationInSeconds % 60;
		// Formats whole seconds as minutes and seconds, e.g. 125 becomes "02 : 05".
		return twoDigitString(minutes) + " : " + twoDigitString(seconds);
	}

	private String twoDigitString(int number) {
		if (number == 0) {
			return "00";
		} else if (number / 10 == 0) {
			return "0" + number;
		} else {
			return String.valueOf(number);
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public ToggleButton getPlayPauseButton() {
		return playPauseButton;
	}

	public SeekBar getMediaSeekBar() {
		return mediaSeekBar;
	}

	public TextView getTime() {
		return time;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setPlayTime() {
		// Adds the time since the last start, e.g. a pause 30 s after getPlay adds 30 000 ms.
		this.playTime = this.playTime+(System.currentTimeMillis()-this.onPlayTime);
	}

	public long getPlayTime() {
		return this.playTime/1000;
	}
	public void setOnOff(boolean bool) {
		OnOff = bool;
	}
	
	public void getPlay(){
		// On also when a page starts it by itself, so the next tap on the button pauses.
		OnOff = true;
		onPlayTime = System.currentTimeMillis();
		playPauseButton.setChecked(true);
		// A new Handler is created on each start, replacing the earlier one.
		handler = new Handler();
		mediaPlayer.start();
		startPlayProgressUpdater();
	}
}
