/*
 * Builds one assessment question page from its fragment arguments. The question text and part
 * title come from a serialized Assessment, and an answer component supplies the answer rows, which
 * are added to the answer container. Text and icon sizes are then scaled from the shorter screen
 * side, after that component exists.
 */
package com.welranor.dynedplus.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.dynedplus.R;
import com.welranor.dynedplus.component.AnswereComponentForAssessment;
import com.welranor.dynedplus.model.assessment.Assessment;
import com.welranor.dynedplus.model.assessment.Options;

import java.util.List;

public class AssessmentFragmentActivity extends Fragment {
	/**
	 * Container that receives every answer row. It is looked up in setViews before setAnswere adds
	 * rows to it.
	 */
	private LinearLayout layout_answere;   
	private AnswereComponentForAssessment answereComponent ;
	
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        // Inflate the layout.
	        View view = inflater.inflate(R.layout.activity_assessment_fragment, container, false);
	        
	        // Without arguments the inflated layout is returned unfilled, with the layout's
	        // default text and no answer rows.
	        Bundle args = getArguments();
	        if (args != null) {
	            setViews(view, args);
	        }
	        return view;
	    }
	 
	 
	// method for setting data
	 	private void setViews(View view, Bundle args) {
	 		DisplayMetrics displaymetrics = new DisplayMetrics();
	 		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	 		int sizeBttn= displaymetrics.widthPixels;
	 		// Position value passed straight on to the answer component; a missing key reads as 0.
	 		int receive_val = args.getInt("Value"); // value position
	 	
	        int color = Color.parseColor("#FFFFFF");
	        layout_answere=(LinearLayout)view.findViewById(R.id.layout_answere);
	        final float density = getResources().getDisplayMetrics().density;
	        TextView txt_question = (TextView) view.findViewById(R.id.txt_question);
	        txt_question.setTextColor(color);
	        TextView title_question = (TextView) view.findViewById(R.id.title_question);
	        title_question.setTextColor(color);

	        // data with serializable
	        Assessment ass = (Assessment)args.getSerializable("Assessment");
	 		// Must run after layout_answere is found and before the sizing below, because it
	 		// creates answereComponent, which the setSize calls use.
	 		setAnswere(view,ass.getOptions(),ass.getId(),density,receive_val);
	        
	        txt_question.setText(ass.getQuestions());
	        title_question.setText(ass.getPart());
	        
	        // Sizes use the shorter screen side, so portrait and landscape get the same scale. On
	        // a 1080x1920 screen the title is 1080/13 ≈ 83 px, the question 72 px, the answer text
	        // about 57 px and the answer image 60 px.
	        int sizeS=displaymetrics.widthPixels;
        	if(displaymetrics.widthPixels > displaymetrics.heightPixels)
        	sizeS=displaymetrics.heightPixels;
        	
        	title_question.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeS/13.0f);
        	txt_question.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeS/15.0f);
        	answereComponent.setSizeTexts(sizeS/19.0f);
        	answereComponent.setSizeImageView(sizeS/18);
	        
	        

	 	}
	 	
	 	
	 	// create dynamic Answer 
	 	private void setAnswere(View view,List<Options> options_s,int idQ, float density,int curent){
        	 
 			answereComponent = new AnswereComponentForAssessment(view, options_s,idQ, density,curent);
 			
        	// Rows are added in index order, so the on-screen order follows the component's order.
        	for(int i=0;i<answereComponent.getSize();i++){
	        	layout_answere.addView(answereComponent.getOuterLinearLayouts(i));
        	}
	 	}
}
