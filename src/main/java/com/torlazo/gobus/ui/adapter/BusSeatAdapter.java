/*
 * Renders a bus seat map as a grid of seat cells and lets the user select up to six seats. A tap
 * on an unselected seat asks the Parse cloud function checkSeat whether it can be taken, and only
 * a true result marks it. A tap on a selected seat unmarks it at once and hands the release to
 * UnCheckSeatService. Both paths go through onSeatSelected, which toggles the SeatForShow,
 * refreshes the grid and notifies the hosting activity through Callback. The mRunning flag is
 * shared with the cloud callback and keeps one seat check in flight at a time.
 */
package com.torlazo.gobus.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.pojo.Seat;
import com.torlazo.gobus.model.pojo.SeatForShow;
import com.torlazo.gobus.service.UnCheckSeatService;
import com.torlazo.gobus.utils.NetworkManager;
import com.torlazo.gobus.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BusSeatAdapter extends ArrayAdapter<SeatForShow> {
    private static final String TAG = BusSeatAdapter.class.getName();
    /**
     * The host activity must also implement BusSeatAdapter.Callback, because onSeatSelected casts
     * it to that type.
     */
    private AppCompatActivity mContext;
    private int mResource;
    private List<SeatForShow> mSeatForShow;
    /**
     * One shared, non-cancelable dialog blocks the grid while a cloud seat check runs.
     */
    private ProgressDialog mCheckSeatProgressDialog;
    /**
     * True while a seat check is pending; taps on unselected seats are ignored until the cloud
     * callback clears it.
     */
    private boolean mRunning;
    /**
     * Stays true until the first selection change, which stamps the seat last-update time in
     * preferences once per adapter.
     */
    private boolean mStartSelected;

    public BusSeatAdapter(AppCompatActivity context, int resource, List<SeatForShow> seats) {
        super(context,resource,seats);
        mContext = context;
        mResource = resource;
        mSeatForShow = seats;
        mCheckSeatProgressDialog = new ProgressDialog(mContext);
        mCheckSeatProgressDialog.setMessage(mContext.getResources().getString(R.string.please_wait));
        mCheckSeatProgressDialog.setCancelable(false);
        mRunning = false;
        mStartSelected = true;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Cells are recycled, so each branch below resets the cell's look; otherwise a reused cell
        // would keep the previous seat's state.
        if(convertView==null){
            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(mResource,null,true);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Seat seat = mSeatForShow.get(position).getSeat();
        boolean isSpace = mSeatForShow.get(position).isSpace(); // space
        boolean isChecked  = mSeatForShow.get(position).isChecked(); // checked

        // Cells with no Seat, or marked as space, are aisle gaps. They are hidden with INVISIBLE,
        // so they still hold their grid slot.
        if(seat!=null && !isSpace ){
            viewHolder.seatNoTextView.setText("" + seat.getSeatNo());
            // Unselected seats are drawn by server state: NEW uses the new-seat shape, OTHER and
            // SOLD use the free shape, and BOOK and ON_HOLD use the on-hold shape. A selected seat
            // always uses the allocated shape.
            if (!isChecked) {
                // if not isChecked
                if (seat.getSeatInfo() == Seat.SeatInfo.NEW){
                    viewHolder.seatNoTextView.setBackgroundResource(R.drawable.shape_seat_new);
                    viewHolder.seatNoTextView.setTextColor(mContext.getResources().getColor(R.color.seat_info_no_light));
                }else if (seat.getSeatInfo() == Seat.SeatInfo.OTHER){
                    // Just show as disabled
                    viewHolder.seatNoTextView.setBackgroundResource(R.drawable.shape_seat_free);
                    viewHolder.seatNoTextView.setTextColor(mContext.getResources().getColor(R.color.seat_info_no_light));
                }else if (seat.getSeatInfo()== Seat.SeatInfo.BOOK){
                    viewHolder.seatNoTextView.setBackgroundResource(R.drawable.shape_seat_on_hold);
                    viewHolder.seatNoTextView.setTextColor(mContext.getResources().getColor(R.color.seat_info_no_light));
                }else if (seat.getSeatInfo()== Seat.SeatInfo.ON_HOLD){
                    viewHolder.seatNoTextView.setBackgroundResource(R.drawable.shape_seat_on_hold);
                    viewHolder.seatNoTextView.setTextColor(mContext.getResources().getColor(R.color.seat_info_no_light));
                }else if (seat.getSeatInfo()== Seat.SeatInfo.SOLD){
                    viewHolder.seatNoTextView.setBackgroundResource(R.drawable.shape_seat_free);
                    viewHolder.seatNoTextView.setTextColor(mContext.getResources().getColor(R.color.seat_info_no_light));
                }
            }else {
                viewHolder.seatNoTextView.setBackgroundResource(R.drawable.shape_seat_allocated);
                viewHolder.seatNoTextView.setTextColor(mContext.getResources().getColor(R.color.seat_info_no_light));
            }
            viewHolder.seatNoTextView.setVisibility(View.VISIBLE);
            // Seats that are OTHER, ON_HOLD, BOOK or SOLD are disabled. Only NEW seats, or states
            // not listed here, take taps.
            if(seat.getSeatInfo()== Seat.SeatInfo.OTHER
                    ||seat.getSeatInfo()== Seat.SeatInfo.ON_HOLD
                    ||seat.getSeatInfo()== Seat.SeatInfo.BOOK
                    ||seat.getSeatInfo()== Seat.SeatInfo.SOLD){
                viewHolder.seatNoTextView.setEnabled(false);
            }else {
                viewHolder.seatNoTextView.setEnabled(true);
            }



        }else{
            viewHolder.seatNoTextView.setVisibility(View.INVISIBLE);
        }

        // The listener captures this row's position, so it is replaced on every bind and a
        // recycled cell acts for its new row.
        viewHolder.seatNoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both selecting and releasing need the network, so an offline tap only shows a
                // toast.
                if(NetworkManager.isOnline(mContext)) {
                    SeatForShow seatForShow = mSeatForShow.get(position);
                    final Seat seat = seatForShow.getSeat();  // Seat Number and Seat Object ID is inside seat
                    if (!seatForShow.isChecked()) {
                        // if not isChecked allocate seat
                        // Check Total Seats selected
                        int totalSelectedSeats = 0;
                        // Counts the seats already selected across the whole grid. With 5 selected
                        // the tap is allowed and makes 6; with 6 selected it is refused with a
                        // toast.
                        for (int i=0;i< mSeatForShow.size();i++){
                            if (mSeatForShow.get(i).isChecked()){
                                totalSelectedSeats++;
                            }
                        }
                        if (totalSelectedSeats <= 5) {
                            // OK to continue...
                            String seatObjId = mSeatForShow.get(position).getSeat().getSeatObjId();
                            // A tap that arrives while a check is pending is dropped without any
                            // message.
                            if (!mRunning){
                                checkSeat(seatForShow, seat, position);
                            }

                        } else {

                            Toast.makeText(mContext, "Sorry, One person can buy only 6 Seats", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        // is Checked unallocate Seat
                        unCheckSeat(seatForShow, seat, position);

                    }
                }else{
                    Toast.makeText(mContext, "Please Open Internet NetworkManager!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Space cells are reported as disabled list items.
        return !mSeatForShow.get(position).isSpace();
    }

    /**
     * Collects the Seat objects of selected cells in grid order and skips cells without a seat. An
     * empty list means nothing is selected.
     */
    public List<Seat> getSelectedSeats(){
        List<Seat> selectedSeats = new ArrayList<>();
        for(SeatForShow seatForShow : mSeatForShow){
            Seat seat = seatForShow.getSeat();
            if(seat!=null && seatForShow.isChecked()){
                selectedSeats.add(seat);
            }
        }
        return selectedSeats;
    }

    /**
     * Walks the grid the same way as getSelectedSeats, but returns each seat number as text.
     */
    public List<String> getSelectedSeatNumbers(){
        List<String> selectedSeatNumbers = new ArrayList<>();
        for (int i=0;i<mSeatForShow.size();i++){
            Seat seat = mSeatForShow.get(i).getSeat();
            if (seat!=null && mSeatForShow.get(i).isChecked()){
                selectedSeatNumbers.add("" + seat.getSeatNo());
            }
        }
        return selectedSeatNumbers;
    }
    /**
     * Toggles rather than sets, so the same method serves selecting after a successful check and
     * releasing in unCheckSeat.
     */
    private void onSeatSelected(SeatForShow seatForShow, Seat seat, int position){

        seatForShow.setChecked(!seatForShow.isChecked());
        seatForShow.setSeat(seat);
        mSeatForShow.set(position,seatForShow);
        notifyDataSetChanged();
        ((Callback) mContext).onSeatClick(position);
        // Only the first change after the adapter is built stamps the time; later changes leave it
        // as is.
        if(mStartSelected){
            PrefUtils.setSeatLastUpdateTime(mContext,System.currentTimeMillis());
            mStartSelected = false;
        }
    }

    public static class ViewHolder{
        public final TextView seatNoTextView;

        public ViewHolder(View view){
            seatNoTextView = (TextView) view.findViewById(R.id.txt_seat_grid_item);
        }
    }

    public interface Callback{
        void onSeatClick(int position);
    }

    /**
     * AsyncTask form of the seat check with its own dialog. Construction sets mRunning, and
     * onPostExecute selects the seat on true, shows a sold-out toast otherwise, then clears
     * mRunning.
     */
    private class CheckSeatTask extends AsyncTask<String , Void ,Boolean>{
        private AppCompatActivity mActivity;
        private ProgressDialog mProgressDialog;
        private SeatForShow mSeatForShow;
        private Seat mSeat;
        private int mPosition;

        public CheckSeatTask(AppCompatActivity activity, SeatForShow seatForShow, Seat seat,
                             int position){
            super();
            mActivity = activity;
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.please_wait));
            mProgressDialog.setCancelable(false);
            mSeatForShow = seatForShow;
            mSeat = seat;
            mPosition = position;
            mRunning=true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!mProgressDialog.isShowing()){
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean free) {
            super.onPostExecute(free);
            if(mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            if(free){
                onSeatSelected(mSeatForShow,mSeat,mPosition);
            }else{
                Toast.makeText(mContext,"Sorry, that seat is sold out",Toast.LENGTH_LONG).show();
            }
            mRunning = false;
        }
    }
    /**
     * Shows the shared dialog and sets mRunning. It then calls the cloud function checkSeat with
     * the seat's object id and the TelephonyManager device id; getDeviceId requires the
     * phone-state permission.
     */
    private void checkSeat(final SeatForShow seatForShow, final Seat seat
            , final int position) {
        if(!mCheckSeatProgressDialog.isShowing()) {
            mCheckSeatProgressDialog.show();
        }
        mRunning=true;
            HashMap<String, String> params = new HashMap<>();
            params.put("objectId",seat.getSeatObjId());
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            params.put("imei", tm.getDeviceId());
            Log.e("@getImei : ", " imei : " + tm.getDeviceId());
            ParseCloud.callFunctionInBackground("checkSeat", params, new FunctionCallback<Boolean>() {
            @Override
            public void done(Boolean result, ParseException e) {

                // A true result selects the seat, and false means the seat was just taken by
                // someone else. Any ParseException shows the network message.
                if (e == null) {
                    if (result) {
                        onSeatSelected(seatForShow, seat, position);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.seat_just_taken_message),
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    if (e.getCode() == ParseException.CONNECTION_FAILED) {
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.network_exception),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.network_exception),
                                Toast.LENGTH_LONG).show();
                    }
                }
                // The dialog and mRunning are cleared on every outcome, so a failed check never
                // locks out further taps.
                if (mCheckSeatProgressDialog.isShowing()) {
                    mCheckSeatProgressDialog.dismiss();
                }
                mRunning = false;
            }


        });

    }


    /**
     * The seat is unmarked locally at once, without waiting for the server. UnCheckSeatService
     * receives the seat's object id in EXTRA_TEXT.
     */
    private void unCheckSeat(SeatForShow seatForShow,Seat seat,int position){
        onSeatSelected(seatForShow,seat,position);
        // Releasing the seat on the server is left to the service
        Intent intent = new Intent(mContext, UnCheckSeatService.class)
                .putExtra(Intent.EXTRA_TEXT,seat.getSeatObjId());
        mContext.startService(intent);

    }
}
