/*
 * Lays out place suggestions as rows: the part of each description before the first comma becomes
 * the name, and the rest becomes the detail line. Rows are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.app.amygouser.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.amygouser.Models.PlaceAutoComplete;
import com.app.amygouser.R;

import java.util.List;
import java.util.StringTokenizer;

public class AutoCompleteAdapter extends ArrayAdapter<PlaceAutoComplete> {

    Context context;
    List<PlaceAutoComplete> Places;
    ViewHolder holder;
    private Activity mActivity;

    public AutoCompleteAdapter(Context context,List<PlaceAutoComplete>Places, Activity mActivity) {
        super(context,R.layout.autocomplete_row,Places);
        this.context=context;
        this.Places=Places;
        this.mActivity = mActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is recycled; a recycled row reuses the holder
        // stored in its tag.
        if(convertView==null){
            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.autocomplete_row,parent,false);
            holder=new ViewHolder();
            holder.name=convertView.findViewById(R.id.place_name);
            holder.location=convertView.findViewById(R.id.place_detail);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        holder.Place=Places.get(position);
        // Splitting on commas with StringTokenizer drops empty parts and keeps spaces, so "Rua A,
        // Lisboa, Portugal" gives the name "Rua A" and the detail " Lisboa, Portugal". A
        // description with no non-comma text has no first token.
        StringTokenizer tokens = new StringTokenizer(holder.Place.getPlaceDesc(),",");

        holder.name.setText(tokens.nextToken());
        String location="";

        // join the remaining parts of the description with commas
        while (tokens.hasMoreTokens()) {
            location += tokens.nextToken();
            if (tokens.hasMoreTokens()) {
                location += ",";
            }
        }
        holder.location.setText(location);
        return convertView;

    }

    @Override
    public int getCount() {
        // Counts the list passed in, the same one handed to ArrayAdapter.
        return Places.size();
    }

    class ViewHolder{
        PlaceAutoComplete Place;
        TextView name,location;
    }

}
