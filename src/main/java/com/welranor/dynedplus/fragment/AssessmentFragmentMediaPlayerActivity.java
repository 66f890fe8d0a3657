/*
 * Plays the bundled assessment audio in a player fragment whose seek bar stays disabled until the
 * clip has finished once. A progress updater polls the player each second while it plays, and
 * pauses it when the hosting activity shows a page other than the first. Setting up the controls
 * wires the play button, a short pulse animation on it, and a completion handler that rewinds and
 * highlights the activity's next button. It also wires seek handling for user drags.
 */
package com.welranor.dynedplus.fragment;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.SeekBar;

import com.welranor.dynedplus.AssessmentActivity;
import com.welranor.dynedplus.R;
import com.welranor.dynedplus.manager.AssessmentManager;

public class AssessmentFragmentMediaPlayerActivity extends
		MusicPlayerFragmentActivity {
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout.
        View view = inflater.inflate(R.layout.activity_assessment_fragment_media_player, container, false);
        initViews(view);
        // Seeking is blocked on first listen; the completion listener enables it again.
        getMediaSeekBar().setEnabled(false);
        
        return view;
    }
	
	@Override
	public MediaPlayer getMediaPlayer(View view) {
		// The audio comes from a raw resource of the app rather than from a link.
		return MediaPlayer.create(view.getContext(), R.raw.asses_audio);
	}

	@Override
	public String getLinkMusic() {
		return null;
	}

	@Override
	public void startPlayProgressUpdater() {
		
		// Refreshes the bar and the elapsed-time label; the label gets whole seconds from the
		// millisecond position.
		getMediaSeekBar().setProgress(getMediaPlayer().getCurrentPosition());
		getTime().setText(getDurationString(getMediaPlayer().getCurrentPosition() / 1000));
		
		if (getMediaPlayer().isPlaying()) {

			Runnable notification = new Runnable() {
				public void run() {
					// Checked on every tick, so leaving the first page pauses the audio. The next
					// tick then finds it stopped, pauses again and schedules no further updates.
					if(((AssessmentActivity)getActivity()).getCurentItem()!=0){
						getMediaPlayer().pause();
					}
					
					startPlayProgressUpdater();
				}
			};
			getHandler().postDelayed(notification,1000);
		} else {
			getMediaPlayer().pause();
		}
		
	}
	
	
	
	@Override
	public void actionInThisActivity() {
		getPlayPauseButton().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				buttonClick();
			}
		});
		getPlayPauseButton().setBackgroundResource(R.mipmap.iconplayglow);
		// The worker thread only hands the animation setup to the UI thread, where the view
		// changes are made.
		Thread animation =new Thread(new Runnable() {
			
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					
					public void run() {
						
						// Scales the button up to 110% from its top-left origin, four passes of
						// 750 ms each (one run plus three repeats).
						Animation anim = new ScaleAnimation(1, 1.1f, 1,  1.1f);
						getPlayPauseButton().setAnimation(anim);
						anim.setRepeatCount(3);
						anim.setDuration(750);
						anim.setAnimationListener(new Animation.AnimationListener() {
							
							public void onAnimationStart(Animation animation) {
								
							}
							
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							public void onAnimationEnd(Animation animation) {
								Log.d("ANIMS", ""+animation.getRepeatCount());
								// The count set above is 3, so when the pulse ends the glowing
								// icon is swapped back to the normal play/pause background.
								if(animation.getRepeatCount() == 3){
									getPlayPauseButton().setBackgroundResource(R.drawable.play_pause);
									getPlayPauseButton().clearAnimation();
							}
						}
					});
				}
			});
		}
	});
		animation.start();
		// When audio played is finished
		getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) 
			{
				// Drops pending progress ticks first, so no queued update overwrites the reset
				// below.
				getHandler().removeCallbacksAndMessages(null);
				getMediaSeekBar().setProgress(getMediaPlayer().getDuration()); // set seek bar to duration of music when finished
				getTime().setText(getDurationString(getMediaPlayer().getDuration() / 1000)); // show the full duration
				setOnOff(false);
				getPlayPauseButton().setChecked(false); 
				getMediaSeekBar().setEnabled(true);
				setPlayTime();
				OnOff=false;
				AssessmentManager.getInstance().setOnOff(0);
				// After briefly showing the full duration, the bar and label are rewound to 0,
				// ready for a replay.
				getMediaSeekBar().setProgress(0);
				getTime().setText(getDurationString(0));
				AssessmentActivity.btnNext.setTextColor(Color.parseColor("#3baae3"));
			}
		});
		getMediaSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user move playback. The updater's own setProgress calls also
				// fire this listener and are ignored here.
				if (getMediaPlayer() != null && fromUser==true) {
					getMediaPlayer().seekTo(progress);
					getMediaPlayer().seekTo(seekBar.getProgress());
					getMediaSeekBar().setProgress(getMediaPlayer().getCurrentPosition());
					getTime().setText(getDurationString(getMediaPlayer().getCurrentPosition()/ 1000));
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		getMediaSeekBar().setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				// Returning false leaves the touch to the seek bar's own handling, so the bar
				// still moves and reports progress.
				return false;
			}
		});
	
	}
	

}
