/*
 * Supplies list rows for ItemGeneral entries, each showing a value, a status text, a level icon on
 * a coloured background, and an overlay when the item is locked. getView inflates the row layout
 * only when no recycled view is passed in, and caches the child views in a Holder kept as the
 * view's tag. On every call it then binds all visible state from the item and sizes the text and
 * icon from the Display dimensions. The item's 1-based index picks both the background colour and
 * the icon resource.
 */
package com.welranor.dynedplus.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranor.dynedplus.R;
import com.welranor.dynedplus.constanta.ValueString;
import com.welranor.dynedplus.model.general.Display;
import com.welranor.dynedplus.model.general.ItemGeneral;
import com.welranor.dynedplus.util.PreferencesUtil;

import java.util.ArrayList;

public class LevelAdapterWelranor extends BaseAdapter {
    private ArrayList<ItemGeneral> listData;
    private LayoutInflater layoutInflater;
    private Context context;
    private Canvas canvas;
    private Paint paint;
    private ProgressDialog dialog;
    private LinearLayout linearImage;
    private ImageView img;
    private Handler handler = new Handler();
    private PreferencesUtil pref;
    private Display display;

    /**
     * The raw list is stored unchecked, so every element must be an ItemGeneral; otherwise
     * getItem's callers or getView fail with a ClassCastException.
     */
    public LevelAdapterWelranor(Context context, ArrayList list, Display display) {
        this.listData = list;
        this.display = display;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LevelAdapterWelranor.Holder holder;
        int width = 0;
        // A recycled row already carries its Holder as its tag, so only fresh rows pay for
        // inflation and the findViewById lookups.
        if (convertView == null) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.adapter_welranor_level, parent, false);
            holder.txtValue = (TextView) convertView.findViewById(R.id.txtValue);
            holder.txtDownload = (TextView) convertView.findViewById(R.id.txtDownload);
            holder.linearImage = (LinearLayout) convertView.findViewById(R.id.linearImage);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.overlay = convertView.findViewById(R.id.overlay_level);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ItemGeneral item = listData.get(position);
        holder.txtValue.setText(item.getValue());
        holder.txtDownload.setText(item.getStatus());


        RoundRectShape rect = new RoundRectShape(new float[]{15, 15, 0, 0, 0, 0, 15, 15}, null, null);
        ShapeDrawable bg = new ShapeDrawable(rect);
        bg.getPaint().setColor(Color.parseColor(ValueString.colorImgBckGrnd[item.getIndex()-1]));
        // The cast assumes the linearImage background in the layout is a GradientDrawable;
        // mutate() gives this row its own copy, so setColor does not recolour the other rows.
        GradientDrawable drawable = (GradientDrawable) holder.linearImage.getBackground().mutate();
        // The index is 1-based: index 1 reads element 0. An index of 0, or one above the array
        // length, throws ArrayIndexOutOfBoundsException.
        drawable.setColor(Color.parseColor(ValueString.colorImgBckGrnd[item.getIndex()-1]));
        // The icon is looked up by name, so index 3 loads mipmap "level3". If no such resource
        // exists, getIdentifier returns 0 and getDrawable throws Resources.NotFoundException.
        holder.img.setImageDrawable(ContextCompat.
                getDrawable(context, context.
                        getResources().getIdentifier("level"+item.getIndex(), "mipmap", context.getPackageName())));
        // The icon is a square one sixth of the display width, for example 180 px on a 1080-wide
        // display.
        holder.img.getLayoutParams().height = (int) display.getWidth()/6;
        holder.img.getLayoutParams().width = (int) display.getWidth()/6;

        // This is the base text unit. In portrait it is width/40 (1080 gives 27). In landscape it
        // is height/35, rounded up (1080 gives 30, remainder 30, so 31).
        width = (int) display.getWidth()/40;
        if (display.getWidth() > display.getHeight()) {
            width = (int) display.getHeight()/35;
            if (display.getHeight()%35 != 0) {
                width++;
            }
        }
        // Value text is four units and status text one and a half units: 124 and 46 px for a unit
        // of 31.
        holder.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,width*4);
        // Vertical padding is width/13, which is 83 px on each side for a width of 1080.
        holder.txtValue.setPadding(0, (int) display.getWidth()/13, 0, (int) display.getWidth()/13);
        holder.txtDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX,width*3/2);

        // Only a lock value of 1 shows the overlay. Both branches are needed because a recycled
        // row keeps the visibility from its previous item.
        if (item.getLock() == 1) {
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.overlay.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Holds the row's child views so rebinding avoids repeated view lookups.
     */
    private static class Holder {
        TextView txtValue, txtDownload;
        LinearLayout linearImage;
        ImageView img;
        View overlay;
    }
}
