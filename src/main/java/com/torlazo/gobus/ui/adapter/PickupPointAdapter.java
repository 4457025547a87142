/*
 * Lists pickup points, one row per PickupPoint, showing its place and, when one is given, its
 * time; rows are recycled through ViewHolder.
 */
package com.torlazo.gobus.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlazo.gobus.R;
import com.torlazo.gobus.model.pojo.PickupPoint;

import java.util.ArrayList;

public class PickupPointAdapter extends ArrayAdapter<PickupPoint>{
    private static final String TAG = PickupPointAdapter.class.getName();
    private Activity mContext;
    private int mResource;
    private ArrayList<PickupPoint> mPickupPoints;

    public PickupPointAdapter(Activity context, int resource, ArrayList<PickupPoint> pickups){
        super(context,resource,pickups);
        mContext = context;
        mResource = resource;
        mPickupPoints = pickups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated and tagged with a holder, and recycled rows reuse the holder from
        // their tag, which avoids repeated findViewById calls.
        if(convertView==null){
            Log.d(TAG,"New");
            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(mResource,null,true);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            Log.d(TAG,"Recycling");
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.placeTextView.setText(mPickupPoints.get(position).getPlace());

        viewHolder.timeTextView.setText(mPickupPoints.get(position).getTime());
        // An empty time hides its view with GONE so the place text takes the room. The else branch
        // is needed because a recycled row may carry a hidden time view. A null time throws
        // NullPointerException here.
        if(mPickupPoints.get(position).getTime().equals("")){
            viewHolder.timeTextView.setVisibility(View.GONE);
        }else{
            viewHolder.timeTextView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the two text views of one row.
     */
    public static class ViewHolder{
        public final TextView placeTextView;
        public final TextView timeTextView;

        public ViewHolder(View view){
            placeTextView = (TextView) view.findViewById(R.id.list_item_pickup_place_textview);
            timeTextView = (TextView) view.findViewById(R.id.list_item_pickup_time_textview);
        }
    }
}
