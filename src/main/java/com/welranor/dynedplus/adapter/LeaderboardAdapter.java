/*
 * Fills leaderboard rows from parallel arrays of rank, name, avatar, points, country code and
 * optional Facebook id, with the count taken from the rank array. The current user's row is
 * highlighted by Facebook id when ids are given and by profile name otherwise. A flag image is
 * chosen from the country code, with a fallback drawable.
 */
package com.welranor.dynedplus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.dynedplus.R;
import com.welranor.dynedplus.tools.PicassoCircleTransform;
import com.welranor.dynedplus.util.PreferencesUtil;
import com.squareup.picasso.Picasso;

public class LeaderboardAdapter extends ArrayAdapter<String> {

    private String[] listRank;
    private String[] listAvatar;
    private String[] listName;
    private String[] listPoint;
    /**
     * May be null, which hides the flag on every row.
     */
    private String[] listCountryISO;
    /**
     * May be null; the user's row is then matched by name instead.
     */
    private String[] FBId;
    private Context context;
    private PreferencesUtil pref;

    public LeaderboardAdapter(Context context, String[] rank, String[] name, String[] avatar, String[] point, String[] iso, String[] fbId) {
        super(context, R.layout.adapter_welranor_friend, rank);

        pref = PreferencesUtil.getInstance(context);
        this.context = context;
        this.listRank = rank;
        this.listName = name;
        this.listAvatar = avatar;
        this.listPoint = point;
        this.listCountryISO = iso;
        this.FBId = fbId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are inflated fresh on each call, so the highlight never needs clearing on rows that
        // don't match.
        View rowView = inflater.inflate(R.layout.adapter_welranor_friend, parent, false);

        LinearLayout layoutFriend = (LinearLayout) rowView.findViewById(R.id.layoutFriend);
        TextView no = (TextView) rowView.findViewById(R.id.no);
        TextView name = (TextView) rowView.findViewById(R.id.name_fb);
        TextView point = (TextView) rowView.findViewById(R.id.point);
        ImageView imgfb = (ImageView) rowView.findViewById(R.id.img_fb);
        ImageView imgISO = (ImageView) rowView.findViewById(R.id.imgISO);

        if(FBId == null){
            // Name matching ignores case, so two players whose names differ only by case are both
            // highlighted.
            if(listName[position].equalsIgnoreCase(pref.getNameProfile())){
                layoutFriend.setBackgroundResource(R.color.WelranorColor);
                no.setTextColor(Color.WHITE);
                name.setTextColor(Color.WHITE);
                point.setTextColor(Color.WHITE);
            }
        }else {
            if (FBId[position].equalsIgnoreCase(pref.getFBId())) {
                layoutFriend.setBackgroundResource(R.color.WelranorColor);
                no.setTextColor(Color.WHITE);
                name.setTextColor(Color.WHITE);
                point.setTextColor(Color.WHITE);
            }
        }

        // Rank and label share the cell on two lines, so rank 4 shows "4" above "Rank".
        no.setText(listRank[position] + "\nRank");

        name.setText(listName[position]);
        point.setText(listPoint[position] + " Points");

        Picasso.with(context)
                .load(listAvatar[position])
                .transform(new PicassoCircleTransform())
                .tag("Leaderboard")
                .into(imgfb);

        if(listCountryISO != null){
            // An empty code clears and hides the flag; INVISIBLE still keeps the flag's space in
            // the layout.
            if(listCountryISO[position].isEmpty()){
                imgISO.setImageDrawable(null);
                imgISO.setVisibility(View.INVISIBLE);
            }else if(listCountryISO[position].equalsIgnoreCase("do")){
                imgISO.setImageDrawable(ContextCompat.getDrawable(context,context.getResources().getIdentifier("dol", "mipmap", context.getPackageName())));
            }else if(listCountryISO[position].length() > 2){
                imgISO.setImageDrawable(ContextCompat.getDrawable(context,context.getResources().getIdentifier("id", "mipmap", context.getPackageName())));
            }else{
                // Two-letter codes look up a mipmap with the same lowercase name, so "FR" becomes
                // fr; getIdentifier returns 0 when none exists, and that case also falls back to
                // id.
                int idFlag = context.getResources().getIdentifier(listCountryISO[position].toLowerCase(), "mipmap", context.getPackageName());
                if (idFlag == 0) {
                    imgISO.setImageDrawable(ContextCompat.getDrawable(context,context.getResources().getIdentifier("id", "mipmap", context.getPackageName())));
                } else {
                    imgISO.setImageDrawable(ContextCompat.getDrawable(context,idFlag));
                }
            }
        }else{
            imgISO.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }
}
