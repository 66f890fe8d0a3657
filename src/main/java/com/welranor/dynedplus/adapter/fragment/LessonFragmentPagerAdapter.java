/*
 * Every page receives the same bundle: the lesson, its level code, the level, unit and lesson
 * positions, and its own page position. getItem picks the fragment type by comparing the position
 * with the number of comprehension items. The page count comes from the caller and is not derived
 * from the lesson, so the caller must keep it consistent with the lesson's contents.
 */
package com.welranor.dynedplus.adapter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welranor.dynedplus.fragment.LessonComprehensionActivity;
import com.welranor.dynedplus.fragment.LessonFragmentMediaPlayerActivity;
import com.welranor.dynedplus.fragment.LessonGrammarActivity;
import com.welranor.dynedplus.fragment.ResultLessonFragmentActivity;
import com.welranor.dynedplus.model.levelcontent.DPLesson;

/**
 * Pager for a lesson: media page first, then comprehension pages and their result page, then
 * grammar pages and theirs.
 */
public class LessonFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private DPLesson lesson;
    private String levelCode;
    private int count;
    private int levelPosition, unitPosition, lessonPosition;
    /**
     * count must equal the total number of pages: media, comprehension items, their result,
     * grammar items and their result.
     */
    public LessonFragmentPagerAdapter(FragmentManager fm, DPLesson lesson, String levelCode, int count, int levelPosition, int unitPosition, int lessonPosition) {
        super(fm);
        this.count = count;
        this.levelCode = levelCode;
        this.lesson = lesson;
        this.levelPosition = levelPosition;
        this.unitPosition = unitPosition;
        this.lessonPosition = lessonPosition;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // Fragments get the raw pager position and the whole lesson, so they must subtract the
        // offsets themselves to find their question.
        bundle.putInt("ValuePosition", position);
        bundle.putSerializable("ValueLevelCode", levelCode);
        bundle.putSerializable("ValueLesson", lesson);
        bundle.putInt("LevelPosition", levelPosition);
        bundle.putInt("UnitPosition", unitPosition);
        bundle.putInt("LessonPosition", lessonPosition);
        if (position == 0) {
            fragment = new LessonFragmentMediaPlayerActivity();
            fragment.setArguments(bundle);
        } else if (position == count - 1 || position == lesson.getListComprehension().size()+1) {
            ResultLessonFragmentActivity lRFAD = new ResultLessonFragmentActivity();
            lRFAD.setArguments(bundle);
            fragment = lRFAD;
        } else {
            if (position <= lesson.getListComprehension().size()) {
                LessonComprehensionActivity lessonComprehension = new LessonComprehensionActivity();
                lessonComprehension.setArguments(bundle);
                fragment = lessonComprehension;
            } else {
                LessonGrammarActivity lGFAD = new LessonGrammarActivity();
                lGFAD.setArguments(bundle);
                fragment = lGFAD;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }
}
