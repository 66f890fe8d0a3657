package com.welranor.dynedplus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welranor.dynedplus.R;

/**
 * Last page of the assessment pager: says the questions are done; AssessmentActivity shows the
 * re-check / submit popup over it.
 */
public class ResultAssessmentFragmentActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot stays false because the pager adds the returned view itself; attaching here
        // would add it twice.
        return inflater.inflate(R.layout.activity_result_assessment_fragment, container, false);
    }
}
