/*
 * Backs a searchable friend picker in which each row shows a name, a circular avatar and a marker
 * for whether the friend's id is in InviteFBFriendsActivity.idUser. The arrays given to the
 * constructor stay as the full set, while the old lists hold what is shown. ItemFilter searches
 * the full arrays and replaces all three shown lists together, and count, item and row all read
 * only the shown lists.
 */
package com.welranor.dynedplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranor.dynedplus.InviteFBFriendsActivity;
import com.welranor.dynedplus.R;
import com.welranor.dynedplus.tools.PicassoCircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InviteFBFriendsAdapter extends BaseAdapter{
    /**
     * The full, unfiltered data; the three arrays are parallel by index.
     */
    private String[] listName;
    private String[] listAvatar;
    private String[] listId;
    /**
     * The rows currently shown; they start as list views over the full arrays and are replaced on
     * each filter pass.
     */
    private List<String> oldListName;
    private List<String> oldListAvatar;
    private List<String> oldListId;
    private LayoutInflater mInflater;
    private ItemFilter mFilter = new ItemFilter();
    private Context context;

    public  InviteFBFriendsAdapter(Context context, String[] listName, String[] listAvatar, String[] listId){
        this.context = context;
        this.listName = listName;
        this.oldListName = Arrays.asList(listName);
        this.listAvatar = listAvatar;
        this.oldListAvatar = Arrays.asList(listAvatar);
        this.listId = listId;
        this.oldListId = Arrays.asList(listId);
        this.mInflater = LayoutInflater.from(context);
    }

    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getCount() {
        // The shown count, which shrinks to the number of matches after filtering.
        return oldListName.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the friend's id rather than the name, which is the value checked against idUser.
        return oldListId.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Rows are recycled through ViewHolder, so every field below is set on each call,
        // including both branches of the marker.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.adapter_invite_friends, null);
            viewHolder = new ViewHolder();

            viewHolder.textName = (TextView) convertView.findViewById(R.id.name_fb);
            viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_fb);
            viewHolder.imgChooseInvite = (ImageView) convertView.findViewById(R.id.imgChooseInvite);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textName.setText(oldListName.get(position));
        Picasso.with(context)
                .load(oldListAvatar.get(position))
                .transform(new PicassoCircleTransform())
                .into(viewHolder.imgAvatar);

        // The marker is recomputed from idUser only when a row is bound, so rows already on screen
        // show a change to idUser after notifyDataSetChanged.
        if(InviteFBFriendsActivity.idUser.contains(oldListId.get(position))){
            viewHolder.imgChooseInvite.setImageResource(R.mipmap.centang);
        }else{
            viewHolder.imgChooseInvite.setImageResource(R.mipmap.plus);
        }
        convertView.setAlpha(0.8f);
        return convertView;
    }

    static class  ViewHolder {
        TextView textName;
        ImageView imgAvatar;
        ImageView imgChooseInvite;
    }

    private class ItemFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test, so an empty query keeps every friend;
            // the constraint must be non-null because toString is called on it.
            String filterString = constraint.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            // Each pass starts from the full arrays, so narrowing the query and then widening it,
            // such as "an" then "a", brings hidden friends back.
            final String[] list = listName;
            final String[] listImage = listAvatar;
            final String[] listIds = listId;

            int count = list.length;
            final ArrayList<String> nlist = new ArrayList<String>(count);
            final ArrayList<String> nlistImage = new ArrayList<String>(count);
            final ArrayList<String> nlistId = new ArrayList<String>(count);

            String filterableString ;

            // Matches keep their original order and the same index in all three new lists.
            for (int i = 0; i < count; i++) {
                filterableString = list[i];
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                    nlistImage.add(listImage[i]);
                    nlistId.add(listIds[i]);
                }
            }
            // The three lists are swapped together in publishResults, on the UI thread, so the
            // shown rows never mix two filters.
            filterResults.values = Arrays.asList(nlist, nlistImage, nlistId);
            filterResults.count = nlist.size();
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The unchecked cast relies on values being the three-list list built in
            // performFiltering, in name, avatar, id order.
            List<ArrayList<String>> lists = (List<ArrayList<String>>) results.values;
            oldListName = lists.get(0);
            oldListAvatar = lists.get(1);
            oldListId = lists.get(2);
            notifyDataSetChanged();
        }
    }
}
