/*
 * Shows one listening-comprehension question of a lesson, picked by a 1-based position from the
 * lesson's list. When the question has an audio file, the media-player layout is used and playback
 * is allowed. Without audio, the plain layout is used and the question text is displayed. The
 * options are converted to the assessment Options model, shuffled, and laid out by an answer
 * component; its choice callback tells the hosting lesson activity to recolor its next button.
 */
package com.welranor.dynedplus.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.dynedplus.LessonActivity;
import com.welranor.dynedplus.R;
import com.welranor.dynedplus.component.AnswereComponentForLessonComprehension;
import com.welranor.dynedplus.component.ChoseListener;
import com.welranor.dynedplus.constanta.Constant;
import com.welranor.dynedplus.model.assessment.Options;
import com.welranor.dynedplus.model.general.Display;
import com.welranor.dynedplus.model.levelcontent.DPComprehension;
import com.welranor.dynedplus.model.levelcontent.DPLesson;
import com.welranor.dynedplus.model.levelcontent.DPOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class LessonComprehensionActivity  extends MusicPlayerFragmentActivity{
	
	private DPLesson lesson;
	private int position;
	
	private LinearLayout layout_answere;
	private AnswereComponentForLessonComprehension answereComponent; 
	private String code;
	private LinearLayout header;
	private LinearLayout body;
	private LinearLayout toolbar_left;
	private LinearLayout toolbar_right;
	private TextView toolbar_title;
	private TextView txt_question;
	
	private Display deviceSize;
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		 Bundle args = getArguments();
		 
		 if (args != null) {
             // position is 1-based: every list access below uses position-1, so position 1 reads
             // the first comprehension.
             position = args.getInt("ValuePosition");
             code = args.getString("ValueLevelCode");
             lesson=(DPLesson)args.getSerializable("ValueLesson");
         }
        // lesson must have been set from the arguments. The audio name decides the layout, the
        // question text and playback.
        String audio=lesson.getListComprehension().get(position-1).getAudio();
         View view;
    		
        if(audio.equals("") || audio.isEmpty() || audio.equals(null)){
        	view = inflater.inflate(R.layout.activity_lesson_comprehension, container, false);
        }else{
        	
        	 view = inflater.inflate(R.layout.activity_lesson_comprehension_media_player, container, false);
        	 // Only the media layout has player controls, so the player views are set up only in
        	 // this branch.
        	 initViews(view);
        }
		
		
		// The order matters: initLayout finds the header, body and text views that initSizeLayout
		// and setValue then use.
		initLayout(view);
        initSizeLayout(view);
        setValue(audio);
        
        return view;
	}
	

	
	@Override
	public MediaPlayer getMediaPlayer(View view) {
		// Builds the player from the local file path returned by getLinkMusic.
		return MediaPlayer.create(view.getContext(), Uri.parse(getLinkMusic()));
	}
	
	@Override
	public void startPlayProgressUpdater() {
		
		// Pauses when the pager has moved off this page, so only the visible question keeps
		// playing. The next tick then finds the player stopped and stops rescheduling.
		if(((LessonActivity)getActivity()).getCurentItem()!=position){
			getMediaPlayer().pause();
		}
		getMediaSeekBar().setProgress(getMediaPlayer().getCurrentPosition());
		getTime().setText(getDurationString(getMediaPlayer().getCurrentPosition() / 1000));
		
		if (getMediaPlayer().isPlaying()) {

			Runnable notification = new Runnable() {
				public void run() {
					startPlayProgressUpdater();
				}
			};
			// Reschedules after 1 ms while playing, so the bar and time label follow playback
			// closely.
			getHandler().postDelayed(notification,1);
		} else {
			getMediaPlayer().pause();
		}
		
	}
	
	
	@Override
	public String getLinkMusic() {
		// Joins the content root directly to the level code, then adds '/' and the audio file
		// name.
		return Constant.CONTENT_FILE_PATH + code + "/" +lesson.getListComprehension().get(position-1).getAudio();
	}



	private void initLayout(View view){
		
		header = (LinearLayout)view.findViewById(R.id.header);
		toolbar_left = (LinearLayout)view.findViewById(R.id.toolbar_left);
		toolbar_right = (LinearLayout)view.findViewById(R.id.toolbar_right);
		body = (LinearLayout)view.findViewById(R.id.body);
       
		toolbar_title = (TextView)view.findViewById(R.id.toolbar_title);
		txt_question = (TextView)view.findViewById(R.id.txt_question);
		
	}
	
	
	private void initSizeLayout(View view){
		//setting size of layout
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int h=displaymetrics.heightPixels;
				int w=displaymetrics.widthPixels;
				deviceSize = new Display(w, h);
				
				int h_header;
				// Header height is 7% of the height in portrait and 8% of the width in landscape.
				// On 1080x1920 that gives 134 px, leaving 1786 px for the body.
				if(deviceSize.getHeight() > deviceSize.getWidth()){
					h_header = (int) (deviceSize.getHeight()*0.07);
				}else{
					h_header = (int) (deviceSize.getWidth()*0.08);
				}
				header.getLayoutParams().height = h_header;
				header.getLayoutParams().width = w;
				
				int h_body = (int) (deviceSize.getHeight()-h_header);
				body.getLayoutParams().height = h_body;
				body.getLayoutParams().width = w;
				
				// Title text is half the header height, 67 px in that example.
				toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, h_header/2);
				ImageButton btn=addBtnActionHeader(R.mipmap.icon_home,view,h_header);
				btn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						((LessonActivity)getActivity()).finish();
						
					}
				});
				
				final float density = getResources().getDisplayMetrics().density;
				int id = lesson.getListComprehension().get(position-1).getId();
				// Must run before the size calls below, since it creates answereComponent.
				setAnswere(view,convertToOptionsAssessment(),id,density,position);
				
		    	// The shorter screen side drives the sizes. On 1080 px that is 108 px for the
		    	// question, about 77 px for answer text and 60 px for answer images.
		    	int sizeS=w;
		    	if(deviceSize.getWidth() > deviceSize.getHeight())
		    		sizeS= (int) deviceSize.getHeight();
		    		
				txt_question.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeS/10.0f);
				answereComponent.setSizeTexts(sizeS/14.0f);
				answereComponent.setSizeImageView(sizeS/18);
		    	
	}
	
	//convert dp model to options model, cause component is using options model, so required convert
	private List<Options> convertToOptionsAssessment()
	{
		List<Options> options = new ArrayList<Options>();
		List<DPOption> dp_options = lesson.getListComprehension().get(position-1).getListOptions();
		
		Options op;
		for(int i=0 ;i< dp_options.size(); i++)
		{
			op = new Options();
			op.setId(dp_options.get(i).getId());
			op.setOption(dp_options.get(i).getOption());
			op.setIsCorrect(dp_options.get(i).getIsCorrect());
			options.add(op);
		}
		// A fresh nanosecond seed shuffles the options differently each time the view is built, so
		// the correct answer's place varies.
		long seed = System.nanoTime();
		Collections.shuffle(options, new Random(seed));
		return options;
	}

	/**
	 * Adds a square h-by-h button to the left toolbar with its icon scaled to 80% of h, and gives
	 * the right toolbar the same width h. The drawable must be a BitmapDrawable for the cast to
	 * succeed.
	 */
	public ImageButton addBtnActionHeader(int img,View view,int h){
		
		ImageButton imgBtn= imgButton(view,h);
		Drawable dr = getResources().getDrawable(img);
		Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
		Drawable d = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(bitmap, (int)(h*0.8), (int)(h*0.8), true));
		imgBtn.setImageDrawable(d);
		toolbar_left.addView(imgBtn);
		toolbar_right.getLayoutParams().width=h;
		return imgBtn;
	}
	
	
	 private ImageButton imgButton(View view,int h){
		 ImageButton imgBtn= new ImageButton(view.getContext());
		 imgBtn.setBackgroundColor(Color.TRANSPARENT);	
		 imgBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		 imgBtn.setLayoutParams(new LinearLayout.LayoutParams(h, h));
		 return imgBtn;
	 }

	 
	 private void setValue(String audio)
		{
			// Only questions without audio get their question text set here.
			if(audio.equals("") || audio.isEmpty() || audio.equals(null)){
				txt_question.setText(lesson.getListComprehension().get(position-1).getQuestion());
			}
			
		}
	 
	// create dynamic Answer 
    private void setAnswere(View view,List<Options> options_s,int idQ, float density,int position){
   	 
			answereComponent = new AnswereComponentForLessonComprehension(view, options_s,idQ, density,position,new ChoseListener() {
				
				public void onClick() {
					
					((LessonActivity)getActivity()).setChangeColorBottonNext();
					
				}
			});
			// The container is looked up here because no other method of this class assigns it.
			layout_answere=(LinearLayout)view.findViewById(R.id.layout_answere);
			Log.d("Component for Lesson ", "size "+answereComponent.getSize());
	   	for(int i=0;i<answereComponent.getSize();i++){
	   	layout_answere.addView(answereComponent.getOuterLinearLayouts(i));
    }
    }

    @Override
	public void getPlay() {
    	// Playback is delegated only when the question has an audio file, so a text-only question
    	// does not start the player.
    	String audio=lesson.getListComprehension().get(position-1).getAudio();
    	if(!audio.equals("") && !audio.isEmpty() && !audio.equals(null)){
    		super.getPlay();

		}
	}
}
