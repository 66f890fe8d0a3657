package com.welranor.dynedplus.adapter;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welranor.dynedplus.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Notification inbox rows. Each item is a map with the keys id, title, body, date (epoch
 * milliseconds as text), url, type and status, newest first.
 */
public class NotificationsAdapter extends ArrayAdapter<HashMap<String, String>> {
    private LayoutInflater layoutInflater;

    /**
     * The list is used as given, so items appended through addItems also land in it.
     */
    public NotificationsAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        super(context, R.layout.adapter_notifications_row, items);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds the same items from parallel arrays, one per field, all as long as type.
     */
    public NotificationsAdapter(Context context, String[] type, String[] title, String[] body, long[] date, String[] url) {
        // Items built this way have no id or status keys.
        this(context, toItems(type, title, body, date, url));
    }

    private static ArrayList<HashMap<String, String>> toItems(String[] type, String[] title, String[] body, long[] date, String[] url) {
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        // type sets the count; a shorter title, body, date or url array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < type.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", type[i]);
            map.put("title", title[i]);
            map.put("body", body[i]);
            // Kept as text, the same form getView parses back with Long.parseLong.
            map.put("date", String.valueOf(date[i]));
            map.put("url", url[i]);
            items.add(map);
        }
        return items;
    }

    /**
     * Appends older items after the ones already shown.
     */
    public void addItems(ArrayList<HashMap<String, String>> items) {
        // ArrayAdapter.addAll notifies the list by default, so the new rows show without another
        // call.
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused; every text is set again below, so nothing from an earlier item stays.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_notifications_row, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.notif_title);
        TextView body = (TextView) convertView.findViewById(R.id.notif_body);
        TextView date = (TextView) convertView.findViewById(R.id.notif_date);

        HashMap<String, String> item = getItem(position);
        // Every item needs a body and a date: a missing body or a date that is not a number throws
        // in the lines below.
        title.setText(item.get("title"));
        // The body is HTML; plain line breaks become <br> so they survive.
        body.setText(Html.fromHtml(item.get("body").replace("\n", "<br>")));
        // Shown relative to now, e.g. "2 hours ago".
        date.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(item.get("date"))));
        return convertView;
    }
}
