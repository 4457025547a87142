/*
 * Shows bus trips from a search as rows with company, time, class, price, seats and company logo,
 * and narrows them by company name. The list passed in is the one displayed, and it is also handed
 * to ArrayAdapter. filter rewrites that list in place from mTrips, a copy taken at construction.
 * Logos load through Picasso, and a progress bar is hidden once loading ends.
 */
package com.torlazo.gobus.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseImageView;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.pojo.TripList;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchResultAdapter extends ArrayAdapter<TripList> {
    private static final String TAG = SearchResultAdapter.class.getName();
    private Activity mContext;
    /**
     * The caller's list; it is displayed and changed in place by filter.
     */
    private List<TripList> mList;
    private int layoutId;
    /**
     * The full set of trips as first given. filter always rebuilds from this copy, so trips added
     * to the caller's list later are dropped on the next filter.
     */
    private ArrayList<TripList> mTrips;

    public SearchResultAdapter(Activity context, int layoutId, List<TripList> triplist) {
        super(context, layoutId, triplist);
        this.mContext = context;
        this.mList = triplist;
        this.layoutId = layoutId;

        mTrips = new ArrayList<TripList>();
        mTrips.addAll(triplist);

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TripList getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids change after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if (convertView == null) {
            Log.d(TAG, "New");
            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(layoutId, null, true);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            Log.d(TAG, "Recycling");
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtCompanyName.setText(mList.get(position).getmCompanyName());
        viewHolder.txtTripTime.setText(mList.get(position).getmTripTime());
        viewHolder.txtBusClass.setText(mList.get(position).getmBusClass());
        // The price uses US digit grouping plus a ks suffix, so 15000 becomes "15,000 ks".
        viewHolder.txtTripPrice.setText(NumberFormat.getNumberInstance(Locale.US)
                .format(mList.get(position).getmTripPrice()).toString() + " ks");
        // A null seats value shows a fallback text instead.
        if (mList.get(position).getmSeats()!=null) {
            viewHolder.txtSeats.setText(mList.get(position).getmSeats());
        }else {
            viewHolder.txtSeats.setText("No Seats Avaliable");
        }

        // Logos load only for a non-empty URL; otherwise the row shows the placeholder.
        if (mList.get(position).getMbusCompnayLogourl() != null && !mList.get(position).getMbusCompnayLogourl().isEmpty()) {

            try {


                // Placeholder and error both use the sample circle drawable. On success the
                // anonymous override hides the progress bar, and on error
                // ImageLoadedCallback.onError hides it.
                Picasso
                    .with(mContext)
                    .load(mList.get(position).getMbusCompnayLogourl())
                    .placeholder(R.drawable.sample_circle_50_50)
                    .error(R.drawable.sample_circle_50_50)
                    .into(viewHolder.imgLogo, new ImageLoadedCallback(viewHolder.progressBar) {
                        @Override
                        public void onSuccess() {
                            if (progressBar != null ) {
                                progressBar.setVisibility(View.GONE);
                            }else {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            }catch (OutOfMemoryError outOfMemorye){
                // An OutOfMemoryError while starting the load is only printed, and the row is
                // still returned.
                outOfMemorye.printStackTrace();
            }
        } else {
            // Cancelling matters on a recycled row: a pending load for its previous trip would
            // otherwise finish into this row's logo.
            Picasso.with(mContext).cancelRequest(viewHolder.imgLogo);
            viewHolder.imgLogo.setImageResource(R.drawable.sample_circle_50_50);
            viewHolder.progressBar.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Picasso callback that holds a row's progress bar. onError hides the bar, and onSuccess does
     * nothing unless a caller overrides it.
     */
    private class ImageLoadedCallback implements Callback {
        ProgressBar progressBar;
        public ImageLoadedCallback(ProgressBar progBar){
            progressBar = progBar;
        }
        @Override
        public void onSuccess() {

        }
        @Override
        public void onError() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches the company name by case-insensitive substring in the default locale. An empty query
     * restores every trip, and a null query throws NullPointerException. Example: "ex" keeps
     * "Express Line" and "Golden Express" but drops "Star Bus".
     */
    public void filter(String charText){
        charText = charText.toLowerCase(Locale.getDefault());
        mList.clear();
        if (charText.length() == 0){
            mList.addAll(mTrips);
        } else {
            for (TripList trip : mTrips){
                if (trip.getmCompanyName().toLowerCase(Locale.getDefault()).contains(charText)){
                    mList.add(trip);
                }

            }
        }
        notifyDataSetChanged();
    }
    /**
     * Holds one row's views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public final TextView txtCompanyName;
        public final TextView txtTripTime;
        public final TextView txtBusClass;
        public final TextView txtTripPrice;
        public final TextView txtSeats;
        public final ParseImageView imgLogo;
        public final ProgressBar progressBar;

        public ViewHolder(View view) {
            txtCompanyName = (TextView) view.findViewById(R.id.txt_job_list_companyName);
            txtTripTime = (TextView) view.findViewById(R.id.txt_job_list_tripTime);
            txtBusClass = (TextView) view.findViewById(R.id.txt_job_list_busClass);
            txtTripPrice = (TextView) view.findViewById(R.id.txt_job_list_tripPrice);
            txtSeats = (TextView) view.findViewById(R.id.txt_job_list_seats);
            imgLogo = (ParseImageView) view.findViewById(R.id.list_item_ticket_bus_company_icon);
            progressBar = (ProgressBar) view.findViewById(R.id.list_item_icon_progressBar);

        }
    }


}
