/*
 * Builds one badges page per level parsed from the level-info JSON in preferences. The default of
 * 5 is always replaced by the parsed level count. Positions are passed on as 1-based page numbers,
 * and titled "Level n".
 */
package com.welranor.dynedplus.adapter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welranor.dynedplus.fragment.BadgesFragmentActivity;
import com.welranor.dynedplus.model.levelstatus.Level;
import com.welranor.dynedplus.util.PreferencesUtil;

import java.util.List;

public class BadgesFragmentPagerAdapter extends FragmentPagerAdapter{
    private int PAGE_COUNT = 5;
    private List<Level> levels;

    public BadgesFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Levels are parsed once, here, so later preference changes are not seen until a new
        // adapter is built.
        levels = Level.parseLevels(PreferencesUtil.getInstance(context).getLevelInfoJson());
        PAGE_COUNT = levels.size();

    }

    @Override
    public Fragment getItem(int position) {
        BadgesFragmentActivity badges = new BadgesFragmentActivity();
        Bundle data = new Bundle();
        // The page number is 1-based, so position 0 is sent as 1 and matches the "Level 1" title.
        data.putInt("current_page", position+1);
        data.putSerializable("value_level", levels.get(position));
        badges.setArguments(data);
        return badges;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Level " + (position + 1);
    }
}
