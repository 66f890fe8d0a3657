/*
 * Shows the badges of one level's units as a grid with two badges per row, built when the view is
 * created from the Level passed in the arguments. For each unit, loadFileToDrawable picks a lock
 * icon, the downloaded unit image or a download icon. It also records the lock and download state
 * in two fields that the following setImageResource call reads.
 */
package com.welranor.dynedplus.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welranor.dynedplus.R;
import com.welranor.dynedplus.component.ImageLinearLayout;
import com.welranor.dynedplus.constanta.Constant;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.model.levelstatus.LevelLesson;
import com.welranor.dynedplus.model.levelstatus.LevelUnit;
import com.welranor.dynedplus.util.PreferencesUtil;

public class BadgesFragmentActivity extends Fragment {
	/**
	 * Set by loadFileToDrawable for the badge being built, and read right after by
	 * setImageResource. They are only meaningful until the next call.
	 */
	private boolean isLock;
	private boolean isUnDownload;
	private LinearLayout layout_parents;
	private Level level;
	private int mCurrentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		Bundle data = getArguments(); //get arguments data
		// Arguments must be present; current_page falls back to 0 when absent.
		mCurrentPage = data.getInt("current_page", 0); //get current page
		level = (Level)data.getSerializable("value_level");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_badges_fragment,
				container, false);
		
		layout_parents= (LinearLayout)v.findViewById(R.id.layout_parents);
		addButtonLayout(v.getContext());
		
		return v;
	}
	
	//add for dynamic badge unit, two per row
	private void addButtonLayout(Context context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Each badge cell is 40% of the screen width tall. On a 1080 px wide screen that is 432
		// px, giving a 259 px image and 43 px text.
		int width= (int)(displaymetrics.widthPixels*0.4);
		LinearLayout layoutParent;
		ImageLinearLayout img;
		ImageLinearLayout img2;
		
		// Each pass builds one row and consumes two unit indexes, through the increment inside the
		// body plus the loop's own. So units 0 and 1 share row one, units 2 and 3 row two, and so
		// on.
		for(int i=0; i<level.getLevelUnits().size() ; i++){
			
			layoutParent = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					            	        LinearLayout.LayoutParams.MATCH_PARENT,
					                        LinearLayout.LayoutParams.WRAP_CONTENT
					                    );
			
			layoutParent.setOrientation(LinearLayout.HORIZONTAL);
			layoutParent.setLayoutParams(lp);
			layoutParent.setGravity(Gravity.CENTER);
			
			// Width 0 with weight 1 splits the row evenly between the two cells.
			LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(0,width);
			childParam.weight = 1.0f;
			img = new ImageLinearLayout(context,level,i);
			// loadFileToDrawable must run before setImageResource, because it sets the lock and
			// download flags that call reads.
			img.getImgView().setImageDrawable(loadFileToDrawable(i,context));
			img.setImageResource(isLock, isUnDownload); // this for lock and unlock
			img.setTxtView("Unit "+(i+1) );
			img.setLayoutParams(childParam);
			img.setGravity(Gravity.CENTER);
			img.setOrientation(LinearLayout.VERTICAL);	
			img.setImgSize((int)(width*0.6));
			img.setTxtSize(width/10);
			i++;
			
			img2= new ImageLinearLayout(context,level,i);
			
			// With an odd unit count, the last row's second cell is created for an index one past
			// the end and left unconfigured. It is still added to the row below.
			if(i<level.getLevelUnits().size()){				
				img2.getImgView().setImageDrawable(loadFileToDrawable(i,context));
				img2.setImageResource(isLock, isUnDownload);// this for lock and unlock
				img2.setTxtView("Unit "+(i+1));
				img2.setLayoutParams(childParam);
				img2.setGravity(Gravity.CENTER);
				img2.setOrientation(LinearLayout.VERTICAL);	
				img2.setImgSize((int)(width*0.6));
				img2.setTxtSize(width/10);
			}
				
			layoutParent.addView(img);
			layoutParent.addView(img2);
				
			layout_parents.addView(layoutParent);
		}
	}
	
	private Drawable loadFileToDrawable(int position, Context context){
		
		// Badge images are read from the level's content folder as unitN.png, with N the 1-based
		// unit number; index 0 gives unit1.png.
		String img = "unit"+(position+1);
		String pathName = Constant.CONTENT_FILE_PATH +"/"+ level.getCode() + "/" + img +".png" ; 
		Drawable undownload = context.getResources().getDrawable(context.getResources().getIdentifier( "icon_badge_download" , "mipmap", context.getPackageName()));
		Drawable d;
		
		// Units at indexes 2, 5, 8 and 11 are judged by their fourth lesson, and every other unit
		// by its third; a lock value of 1 shows the lock icon.
		if(position==2 || position==5 || position==8 || position==11){
			if(level.getLevelUnits().get(position).getLevelLessons().get(3).getLock() == 1){
				isLock=true;
				undownload = context.getResources().getDrawable(context.getResources().getIdentifier( "icon_lock" , "mipmap", context.getPackageName()));
				return undownload;
			}
		}
		else if(level.getLevelUnits().get(position).getLevelLessons().get(2).getLock() == 1){
			isLock=true;
			undownload = context.getResources().getDrawable(context.getResources().getIdentifier( "icon_lock" , "mipmap", context.getPackageName()));
			return undownload;
		}
		else if(level.getLevelUnits().get(position).getLevelLessons().get(2).getLock() == 0){
			// An unlocked third lesson still shows a lock when the following unit is locked and
			// the audio preference does not allow playing. This reads index position+1, so a
			// following unit has to exist.
			if(level.getLevelUnits().get(position+1).getLock() == 1 && !PreferencesUtil.getInstance(context).isCanPlayAudio()){
				isLock=true;
				undownload = context.getResources().getDrawable(context.getResources().getIdentifier( "icon_lock" , "mipmap", context.getPackageName()));
				return undownload;
			}
		}
		
		// createFromPath gives null when no decodable file is at the path, and the download icon
		// loaded at the top is then returned.
		d = Drawable.createFromPath(pathName);
		if (d == null) {
			// badge image not downloaded yet, keep the download icon
			isLock= false;
			isUnDownload= true;
		}
		else {
			isLock= false;
			isUnDownload = false;
			undownload = d;
		}
				
		return undownload;
	}
	

}
