package com.welranor.dynedplus.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welranor.dynedplus.R;
import com.welranor.dynedplus.model.general.Display;

import java.util.List;

/**
 * Lists the study tip titles of a level, one row each, in the order given.
 */
public class StudyTipsAdapterWelranor extends BaseAdapter {
    private List<String> listTitle;
    private LayoutInflater layoutInflater;
    private Display display;

    /**
     * With a display the title text is sized from the screen width like the level cards; with
     * null the row layout's own size is kept.
     */
    public StudyTipsAdapterWelranor(Context context, List<String> listTitle, Display display) {
        this.listTitle = listTitle;
        this.display = display;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listTitle.size();
    }

    @Override
    public Object getItem(int position) {
        return listTitle.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, since the titles carry none.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused; the title is set on each call.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_study_tips_row, parent, false);
        }
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTipTitle);
        txtTitle.setText(listTitle.get(position));
        if (display != null) {
            // One twentieth of the screen width in px, e.g. 1080 / 20 = 54 px; integer division
            // drops any remainder.
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, display.getWidth() / 20);
        }
        return convertView;
    }
}
