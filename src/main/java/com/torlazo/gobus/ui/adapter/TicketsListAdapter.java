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
import com.torlazo.gobus.model.pojo.CustomerTicket;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Array-backed list of customer tickets that reuses row views through a ViewHolder kept in each
 * row's tag.
 */
public class TicketsListAdapter extends ArrayAdapter<CustomerTicket> {

    private static final String TAG = TicketsListAdapter.class.getName();

    private Activity mContext;
    private int mResource;
    /**
     * Same list instance handed to the superclass, so changes made through the ArrayAdapter are
     * seen here too.
     */
    private ArrayList<CustomerTicket> mCustomerTicketArrayList;

    public TicketsListAdapter(Activity context, int resource, ArrayList<CustomerTicket> objects) {
        super(context, resource, objects);

        mContext = context;
        mResource = resource;
        mCustomerTicketArrayList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            Log.d(TAG, "New");
            // Using the LayoutInflator to create the ListView
            LayoutInflater inflater = mContext.getLayoutInflater();
            // Inflated without a parent, so layout params in the row's root element are not
            // applied by the parent.
            convertView = inflater.inflate(mResource,null,true);

            // Cache the views
            viewHolder = new ViewHolder(convertView);
            // Store the new cache into View's Tag
            convertView.setTag(viewHolder);
        } else {
            // Recycle the Views ( inflate )
            Log.d(TAG, "Recycling");
            // Fetch the viewHolder object from View
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Update the data.
        // Update the ViewHolder's data
        // Set bus company name
        viewHolder.busCompanyNameTextView.setText(mCustomerTicketArrayList.get(position).getBusCompanyName());
        // Set bus class name
        viewHolder.busClassNameTextView.setText(mCustomerTicketArrayList.get(position).getBusClassName());
        // Set trip from city
        viewHolder.fromCityTextView.setText(mCustomerTicketArrayList.get(position).getTripFromCity());
        // Set trip to city
        viewHolder.toCityTextView.setText(mCustomerTicketArrayList.get(position).getTripToCity());
        // Set trip departure date
        viewHolder.departureDateTextView.setText(mCustomerTicketArrayList.get(position).getTripDepartureDate());
        // Set trip departure time
        viewHolder.departureTimeTextView.setText(mCustomerTicketArrayList.get(position).getTripDepTime());
        // Set trip arrival time
        viewHolder.arrivalTimeTextView.setText(mCustomerTicketArrayList.get(position).getTripArrivalTime());

        // Set bus company logo
        String url = mCustomerTicketArrayList.get(position).getBusCompanyLogoUrl();
        // A null or empty logo URL skips the image load and hides the progress bar instead.
        if(url != null && !url.isEmpty()) {
            try{
                // Final copy so the anonymous callback can reach this row's views.
                final ViewHolder holder = viewHolder;
                // A recycled row may have hidden the bar for a ticket without a logo.
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(mCustomerTicketArrayList.get(position).getBusCompanyLogoUrl()) // thumbnail url goes here
                        .placeholder(R.drawable.sample_circle_50_50) // placeholder image from drawable folder
                        .error(R.drawable.sample_circle_50_50)       // image shown when loading fails
                        .into(viewHolder.busCompanyLogoPareImageView, new ImageLoadedCallback(viewHolder.progressBar) {
                            // Runs when the image arrives; by then a recycled row may already show
                            // another ticket.
                            @Override
                            public void onSuccess() {
                                if(holder.progressBar != null) {
                                    holder.progressBar.setVisibility(View.GONE);
                                } else {
                                    // Reached only when the progress bar is null, so this call
                                    // throws.
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
            catch(OutOfMemoryError e){e.printStackTrace();}
        } else {
            // INVISIBLE keeps the bar's space in the layout, unlike GONE in the success path.
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
        }

        // Set status icon and color.
        if(!mCustomerTicketArrayList.get(position).getTicketPaymentStatus().equalsIgnoreCase("sold")){
            // The text is an icon-font glyph string, so the view must use that font to show an
            // icon.
            viewHolder.statusTextView.setText(mContext.getResources().getString(R.string.font_awesome_noti));
            viewHolder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.md_edittext_error));
        } else {
            viewHolder.statusTextView.setText(mContext.getResources().getString(R.string.font_awesome_tick));
            viewHolder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.theme_primary));
        }

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Picasso callback holding the row's progress bar; a failed load hides the bar, and success
     * comes from subclasses.
     */
    private class ImageLoadedCallback implements Callback {
        ProgressBar progressBar;

        public  ImageLoadedCallback(ProgressBar progBar){
            progressBar = progBar;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
            progressBar.setVisibility(View.GONE);
        }
    }

    // ViewHolder class to cache the views in each list item.
    public static class ViewHolder {
        public final TextView busCompanyNameTextView;
        public final TextView busClassNameTextView;
        public final TextView fromCityTextView;
        public final TextView toCityTextView;
        public final TextView departureDateTextView;
        public final TextView departureTimeTextView;
        public final TextView arrivalTimeTextView;
        /**
         * Loaded through Picasso here, not through ParseImageView's own file loading.
         */
        public final ParseImageView busCompanyLogoPareImageView;
        public final ProgressBar progressBar;
        public final TextView statusTextView;

        /**
         * Every id must exist in the inflated layout, or the field is null and getView throws on
         * first use.
         */
        public ViewHolder(View view) {
            busCompanyNameTextView = (TextView) view.findViewById(R.id.list_item_ticket_bus_company_name);
            busClassNameTextView = (TextView)  view.findViewById(R.id.list_item_ticket_bus_class_name);
            fromCityTextView = (TextView)  view.findViewById(R.id.list_item_ticket_from_city);
            toCityTextView = (TextView)  view.findViewById(R.id.list_item_ticket_to_city);
            departureDateTextView = (TextView)  view.findViewById(R.id.list_item_ticket_departure_date);
            departureTimeTextView = (TextView)  view.findViewById(R.id.list_item_ticket_departure_time);
            arrivalTimeTextView = (TextView)  view.findViewById(R.id.list_item_ticket_arrival_time);
            busCompanyLogoPareImageView = (ParseImageView) view.findViewById(R.id.list_item_ticket_bus_company_icon);
            progressBar = (ProgressBar) view.findViewById(R.id.list_ticket_ticket_icon_progressBar);
            statusTextView = (TextView) view.findViewById(R.id.list_item_ticket_payment_status);
        }
    }
}
