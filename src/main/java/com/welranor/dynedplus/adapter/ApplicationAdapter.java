/*
 * Lists apps, each with a title, an icon and a button that either opens the app or leads to its
 * store page. The arrays are parallel by index, and the count comes from imageArray passed to
 * ArrayAdapter, so the title, link and package arrays must be at least that long. The button's
 * action is chosen at tap time: launch the app if it is installed, else open the Play Store URI
 * when Google Play services report success, else open the web link.
 */
package com.welranor.dynedplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranor.dynedplus.R;
import com.welranor.dynedplus.util.OtherUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Picasso;

import mehdi.sakout.fancybuttons.FancyButton;

public class ApplicationAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] listTitle, listImage, listLink;
    private String[] listPackage;
    /**
     * Overwritten on every getView, so it holds the link of the row built most recently, not of
     * any tapped row.
     */
    public String Link;

    public ApplicationAdapter(Context context, String[] titleArray, String[] imageArray, String[] linkArray, String[] packageArray) {
        super(context, R.layout.adapter_application, imageArray);
        this.context = context;
        listTitle = titleArray;
        listImage = imageArray;
        listLink = linkArray;
        listPackage = packageArray;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Link = listLink[position];

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled view is not reused, so no state
        // from another row carries over.
        View rowView = inflater.inflate(R.layout.adapter_application, parent, false);

        TextView title = (TextView) rowView.findViewById(R.id.nameapp);
        ImageView imgapp = (ImageView) rowView.findViewById(R.id.imgapp);
        FancyButton btnGet = (FancyButton) rowView.findViewById(R.id.btnGet);

        // Only the installed case changes the label; otherwise the button keeps the text from the
        // layout.
        if(OtherUtil.appInstalledOrNot(context,listPackage[position])){
            btnGet.setText("OPEN");
        }

        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked again on click because the app may have been installed or removed since
                // the row was drawn.
                if(OtherUtil.appInstalledOrNot(context, listPackage[position])){
                    PackageManager pack = context.getPackageManager();
                    Intent in = pack.getLaunchIntentForPackage(listPackage[position]);
                    context.startActivity(in);
                }else if(isGoogelPlayInstalled()){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + listPackage[position]));
                    // NEW_TASK lets startActivity work even when context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(listLink[position]));
                    browse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browse);
                }

            }
        });

        title.setText(listTitle[position]);

        Picasso.with(context).load(listImage[position]).into(imgapp);
        return rowView;
    }

    private boolean isGoogelPlayInstalled() {
        // Returns true only for ConnectionResult.SUCCESS; any other status, such as missing or
        // outdated services, sends the tap to the web link.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if(result == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }
}
