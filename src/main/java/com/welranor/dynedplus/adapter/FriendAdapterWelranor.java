/*
 * Renders a ranked friend list from strings that each pack a name, points, an image URL and a
 * Facebook id, separated by "-----". Each row is inflated fresh and gets a rank with an English
 * ordinal suffix. Its text is tinted when its id matches the id stored in PreferencesUtil, and the
 * picture is fetched by DownloadImageFB.
 */
package com.welranor.dynedplus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranor.dynedplus.R;
import com.welranor.dynedplus.tools.DownloadImageFB;
import com.welranor.dynedplus.util.PreferencesUtil;

public class FriendAdapterWelranor extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * These view fields are reassigned on every getView and point only at the last row built.
     */
    private TextView no;
    private TextView name_fb;
    private TextView point;
    private ImageView img_fb;
    private String[] data;
    private Context context;

    public FriendAdapterWelranor(Context context, String[] data) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View layoutView = layoutInflater.inflate(R.layout.adapter_welranor_friend, parent, false);

        img_fb = (ImageView) layoutView.findViewById(R.id.img_fb);
        name_fb = (TextView) layoutView.findViewById(R.id.name_fb);
        point = (TextView) layoutView.findViewById(R.id.point);
        no = (TextView) layoutView.findViewById(R.id.no);

        // Each entry needs at least four parts or the index reads below throw;
        // "Ann-----120-----url-----42" gives name Ann, points 120, picture url and id 42.
        String[] arr_Data = data[position].split("-----");

        // Suffix follows the rank's last digits, so position 10 shows "11th" and position 20 shows
        // "21st".
        String suffix = "th";
        // position is zero-based while the shown rank is position + 1: position 0 gives "1st",
        // position 1 gives "2nd", position 2 gives "3rd" and position 11 gives "12th".
        if (position % 10 == 0 && position % 100 != 10){
            suffix = "st";
        }else if(position % 10 == 1 && position % 100 != 11){
            suffix = "nd";
        }else if (position % 10 == 2 && position % 100 != 12){
            suffix = "rd";
        }

        no.setText((position + 1) + suffix);
        name_fb.setText(arr_Data[0]);
        point.setText(arr_Data[1]);

        Log.d("image",position+"----->"+arr_Data[2]);

        // Only text colors change, and the row is new on each call, so rows that don't match keep
        // the layout colors.
        if(PreferencesUtil.getInstance(context).getFBId().equals(arr_Data[3])){
            no.setTextColor(Color.parseColor("#4ebcf3"));
            name_fb.setTextColor(Color.parseColor("#4ebcf3"));
            point.setTextColor(Color.parseColor("#4ebcf3"));
        }

        new DownloadImageFB(img_fb,new Integer(position)).execute(arr_Data[2]);

        return layoutView;
    }
}
