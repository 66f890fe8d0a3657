/*
 * Pages an assessment as a media-player page, then one question page per Assessment, then a result
 * page, giving a count of list size plus two. Every page receives its own position under "Value".
 * Only the question pages also receive their Assessment, taken at position minus one.
 */
package com.welranor.dynedplus.adapter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welranor.dynedplus.fragment.AssessmentFragmentActivity;
import com.welranor.dynedplus.fragment.AssessmentFragmentMediaPlayerActivity;
import com.welranor.dynedplus.fragment.ResultAssessmentFragmentActivity;
import com.welranor.dynedplus.model.assessment.Assessment;

import java.util.List;

public class AssessmentFragmentPagerAdapterWelranor extends FragmentStatePagerAdapter {
    private List<Assessment> ass;
    public AssessmentFragmentPagerAdapterWelranor(FragmentManager fm, Context context, List<Assessment> ass) {
        super(fm);
        this.ass = ass;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putInt("Value", position);
        // The first-page test runs before the last-page test. With an empty list (count 2), page 0
        // is the media player and page 1 is the result. With three assessments (count 5), pages 1
        // to 3 get elements 0 to 2 and page 4 is the result.
        if (position == 0) {
            fragment = new AssessmentFragmentMediaPlayerActivity();
            fragment.setArguments(bundle);
        } else if (position == getCount() - 1) {
            ResultAssessmentFragmentActivity aFAR = new ResultAssessmentFragmentActivity();
            aFAR.setArguments(bundle);
            fragment = aFAR;
        } else {
            AssessmentFragmentActivity aFAD = new AssessmentFragmentActivity();
            bundle.putSerializable("Assessment", ass.get(position-1));
            aFAD.setArguments(bundle);
            fragment = aFAD;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return ass.size() + 2;
    }
}
