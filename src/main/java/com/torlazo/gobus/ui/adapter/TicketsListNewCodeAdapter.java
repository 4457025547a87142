package com.torlazo.gobus.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlazo.gobus.R;
import com.torlazo.gobus.ui.fragment.TicketListFragment;
import com.torlazo.gobus.utils.Utils;
import com.squareup.picasso.Callback;

/**
 * {@link TicketsListNewCodeAdapter} exposes a list of ticket_list from a {@link android.database.Cursor}
 * to a {@link android.widget.ListView}.
 */
public class TicketsListNewCodeAdapter extends CursorAdapter {

    /**
     * Cache of the children views to avoid unneeded `findViewById` calls.
     */
    public static class ViewHolder{
        public final TextView mBusCompanyNameTextView;
        public final TextView mBusClassNameTextView;
        public final TextView mFromCityTextView;
        public final TextView mToCityTextView;
        public final TextView mDepartureDateTextView;
        public final TextView mDepartureTimeTextView;
        public final TextView mArrivalTimeTextView;
        public final ImageView mBusCompanyLogoImageView;
        public final ProgressBar mLogoProgressBar;
        public final TextView mPaymentStatusTextView;

        public ViewHolder(View view) {
            mBusCompanyNameTextView = (TextView) view.findViewById(R.id.list_item_ticket_bus_company_name);
            mBusClassNameTextView = (TextView)  view.findViewById(R.id.list_item_ticket_bus_class_name);
            mFromCityTextView = (TextView)  view.findViewById(R.id.list_item_ticket_from_city);
            mToCityTextView = (TextView)  view.findViewById(R.id.list_item_ticket_to_city);
            mDepartureDateTextView = (TextView)  view.findViewById(R.id.list_item_ticket_departure_date);
            mDepartureTimeTextView = (TextView)  view.findViewById(R.id.list_item_ticket_departure_time);
            mArrivalTimeTextView = (TextView)  view.findViewById(R.id.list_item_ticket_arrival_time);
            mBusCompanyLogoImageView = (ImageView) view.findViewById(R.id.list_item_ticket_bus_company_icon);
            mLogoProgressBar = (ProgressBar) view.findViewById(R.id.list_ticket_ticket_icon_progressBar);
            mPaymentStatusTextView = (TextView) view.findViewById(R.id.list_item_ticket_payment_status);
        }
    }

    /**
     * Flags are passed straight to CursorAdapter and decide whether it registers a content
     * observer.
     */
    public TicketsListNewCodeAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    /**
     * Binds the ticket data of the current cursor row to the list item views.
     *
     * @param view    The list item view created by {@link #newView}.
     * @param context The context.
     * @param cursor  A ticket Cursor positioned at the row to display.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Bind this cursor's data to the views

        // Build up a viewHolder to hold fetched information.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Ticket's Bus Company Name.
        String tripBusCompanyNameForDisplay = cursor.getString(TicketListFragment.COL_BUS_COMPANY_NAME);
        viewHolder.mBusCompanyNameTextView.setText(tripBusCompanyNameForDisplay);

        // Bus Class Name.
        String tripBusClassNameForDisplay = cursor.getString(TicketListFragment.COL_BUS_CLASS_NAME);
        viewHolder.mBusClassNameTextView.setText(tripBusClassNameForDisplay);

        // Trip from city
        String tripFromCityForDisplay = cursor.getString(TicketListFragment.COL_FROM_CITY_NAME);
        viewHolder.mFromCityTextView.setText(tripFromCityForDisplay);

        // Trip to city
        String tripToCityForDisplay = cursor.getString(TicketListFragment.COL_TO_CITY_NAME);
        viewHolder.mToCityTextView.setText(tripToCityForDisplay);

        // Departure date
        String tripDepartureDateFormDisplay = cursor.getString(TicketListFragment.COL_DEPARTURE_DATE);
        // The raw date string is reformatted for display; the other time columns are shown as
        // stored.
        viewHolder.mDepartureDateTextView.setText(Utils.getFriendlyDateString(tripDepartureDateFormDisplay));

        // Departure Time.
        String tripDepartureTimeForDisplay = cursor.getString(TicketListFragment.COL_DEPARTURE_TIME);
        viewHolder.mDepartureTimeTextView.setText(tripDepartureTimeForDisplay);

        // Arrival Time.
        String tripArrivalTimeForDisplay = cursor.getString(TicketListFragment.COL_ARRIVAL_TIME);
        viewHolder.mArrivalTimeTextView.setText(tripArrivalTimeForDisplay);

        // Payment Status.
        String ticketPaymentStatus = cursor.getString(TicketListFragment.COL_PAYMENT_STATUS);
        // Only "sold", ignoring case, shows the tick; a null status column throws here.
        if(ticketPaymentStatus.equalsIgnoreCase("sold")){
            viewHolder.mPaymentStatusTextView.setText(mContext.getResources().getString(R.string.font_awesome_tick));
            viewHolder.mPaymentStatusTextView.setTextColor(mContext.getResources().getColor(R.color.theme_primary));
        } else {
            viewHolder.mPaymentStatusTextView.setText(mContext.getResources().getString(R.string.font_awesome_noti));
            viewHolder.mPaymentStatusTextView.setTextColor(mContext.getResources().getColor(R.color.md_edittext_error));
        }

        // Logo URL.
        String busCompanyLogoURL = cursor.getString(TicketListFragment.COL_COMPANY_IMG_URL);
        // Glide cancels any earlier request on the same ImageView, so a recycled row does not get
        // a stale logo; the progress bar is never touched.
        Glide.with(mContext)
                .load(busCompanyLogoURL)
                .error(R.drawable.sample_circle_50_50)
                .crossFade()
                .placeholder(R.drawable.sample_circle_50_50)
                .into(viewHolder.mBusCompanyLogoImageView);
    }

    /**
     * Every row uses one layout, and the holder is set as its tag so bindView can cast it back.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Choose the layout type
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_ticket_list, parent, false);

        // Create new viewHolder for this View.
        ViewHolder viewHolder = new ViewHolder(view);

        // Assign the tag to the View
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Picasso callback kept for the progress bar; this adapter loads through Glide and never
     * creates it.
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
        }
    }
}
