/*
 * Binds Parse Trip objects, loaded through a ParseQueryAdapter query factory, to search-result
 * rows. getItemView reuses a cached ViewHolder and fills time and price straight from the trip. It
 * then chains three background Parse queries: the bus company for name and logo, then the bus
 * class, then the seats with status new for this trip. Each query starts only from the previous
 * one's successful callback. The holder records which trip the row currently shows, so callbacks
 * that arrive after the row was rebound are dropped. Every other override only delegates to the
 * superclass.
 */
package com.torlazo.gobus.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseImageView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.table_model.Trip;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TripListAdapter extends ParseQueryAdapter<Trip> {

    private boolean mIsLast;

    /**
     * Shared by all rows: each getItemView call or callback reassigns these, so each field holds
     * only the most recently started query of its kind.
     */
    ParseQuery<ParseObject> busCompanyQueryOjbect;
    ParseQuery<ParseObject> busClassQueryOjbect;
    ParseQuery<ParseObject> seatQueryOjbect;

    private Activity mContext;
    Trip mtrip;

    QueryFactory<Trip> tripQueryFactory;
    public TripListAdapter(Activity context,QueryFactory<Trip> queryFactory) {
        super(context, queryFactory);
        mContext = context;
        tripQueryFactory = queryFactory;
    }

    public boolean isLast() {
        return false;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Trip getItem(int index) {
        return super.getItem(index);
    }

    @Override
    public int getObjectsPerPage() {
        return super.getObjectsPerPage();
    }

    public void setmIsLast(boolean mIsLast) {
        this.mIsLast = mIsLast;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getItemView(final Trip trip, View view, ViewGroup parent) {

        final ViewHolder holder;
        // A null view means a new row. It is inflated with the parent for layout params but not
        // attached, since the list attaches it. A reused view returns the holder tagged at
        // creation.
        if (view == null) {
            // Using the LayoutInflator
            LayoutInflater inflater = mContext.getLayoutInflater();
            view = inflater.inflate(R.layout.list_item_search_result, parent, false);
            // Cache the views
            holder = new ViewHolder();
            holder.txtCompanyName = (TextView) view.findViewById(R.id.txt_job_list_companyName);
            holder.txtTripTime = (TextView) view.findViewById(R.id.txt_job_list_tripTime);
            holder.txtBusClass = (TextView) view.findViewById(R.id.txt_job_list_busClass);
            holder.txtTripPrice = (TextView) view.findViewById(R.id.txt_job_list_tripPrice);
            holder.imgLogo = (ParseImageView) view.findViewById(R.id.list_item_ticket_bus_company_icon);
            holder.txtSeats = (TextView) view.findViewById(R.id.txt_job_list_seats);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Captured by the anonymous callbacks below, which run later on completion of the
        // background queries.
        final TextView txtCompanyName = holder.txtCompanyName;
        final TextView txtTripTime = holder.txtTripTime;
        final TextView txtBusClass = holder.txtBusClass;
        final TextView txtTripPrice = holder.txtTripPrice;
        final TextView txtSeats = holder.txtSeats;
        // The callbacks below write into the row only while it still shows this trip.
        holder.trip = trip;

        // Clear out the texts, in case this view was previously used
        // to display a different trip
        txtCompanyName.setText("");
        txtTripTime.setText("");
        txtBusClass.setText("");
        txtTripPrice.setText("");
        txtSeats.setText("");

        txtTripTime.setText(trip.getDepatureTime()+" - "+trip.getArrivalTime());
        // The price's toString is parsed as a double and formatted with US grouping plus a ks
        // suffix. For example, 12500 shows as 12,500 ks and 1234.5 shows as 1,234.5 ks. A
        // non-numeric string makes parseDouble throw.
        if(trip.getPrice() != null && !trip.getPrice().toString().isEmpty()){
            Double p1=Double.parseDouble(trip.getPrice().toString());
            txtTripPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(p1).toString()+" ks");
        }

        // Company name and logo, then bus class, then available seat count are loaded in turn
        busCompanyQueryOjbect = ParseQuery.getQuery("BusCompany");
        // Throws if the trip has no BusCompanyId pointer.
        busCompanyQueryOjbect.getInBackground(trip.getParseObject("BusCompanyId").getObjectId(), new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                // e is null on success. The identity check against the trip captured for this call
                // skips all writes, and the next query, if the row now shows another trip.
                if(e==null && holder.trip == trip){
                    txtCompanyName.setText(parseObject.getString("Name"));
                    holder.imgLogo.setParseFile(parseObject.getParseFile("CompanyLogo"));
                    holder.imgLogo.loadInBackground();

                    busClassQueryOjbect = ParseQuery.getQuery("BusClass");
                    // Runs only after the company load succeeded, so a company failure leaves
                    // class and seats blank. It throws if the trip has no BusClassId pointer.
                    busClassQueryOjbect.getInBackground(trip.getParseObject("BusClassId").getObjectId(), new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            if(e==null && holder.trip == trip){
                                txtBusClass.setText(parseObject.getString("BusClassName"));

                                seatQueryOjbect = ParseQuery.getQuery("Ticket_Seat");
                                // Seats are counted as the size of the list of matching
                                // Ticket_Seat rows. For example, 3 matches show "3 Seats
                                // Available" and 0 matches show "No Seats Available".
                                seatQueryOjbect.whereEqualTo("Status","new");
                                seatQueryOjbect.whereEqualTo("TripId",trip);
                                seatQueryOjbect.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> parseObjects, ParseException e) {
                                        if(e==null && holder.trip == trip){
                                            if(parseObjects.size() > 0){
                                                txtSeats.setText(parseObjects.size() + " Seats Available");
                                            } else {
                                                txtSeats.setText("No Seats Available");
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * Calls create on the stored factory and discards the query it returns.
     */
    public void getSizeofObject(){
        tripQueryFactory.create();
    }

    public static interface Callback {
        public void LastRowdata(String result);
    }

    /**
     * The view fields are set once when the row is inflated. trip is reassigned on every bind and
     * compared by identity in the callbacks.
     */
    public static class ViewHolder {
        TextView txtCompanyName;
        TextView txtTripTime;
        TextView txtBusClass;
        TextView txtTripPrice;
        TextView txtSeats;
        ParseImageView imgLogo;
        Trip trip;
    }
}
