/*
 * Shows a bus's seats in a grid so the user can tick seats, keeps a bottom bar with the chosen
 * seat numbers and their total price, and hands the chosen seats back to the hosting activity.
 * Arguments read in onCreateView fill the grid in onViewCreated through a BusSeatAdapter wrapped
 * by HeaderGridView. Every query of the selection unwraps that adapter and scans its items'
 * isChecked flags. onResume snapshots the checked seats so the home action can tell whether
 * anything changed since then. If it did, the home action takes the same path as the Done button;
 * otherwise it finishes the activity.
 */
package com.torlazo.gobus.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.torlazo.gobus.R;
import com.torlazo.gobus.model.pojo.Seat;
import com.torlazo.gobus.model.pojo.SeatForShow;
import com.torlazo.gobus.ui.adapter.BusSeatAdapter;
import com.torlazo.gobus.ui.widget.HeaderGridView;
import com.torlazo.gobus.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SeatSelectorFragment extends Fragment {

    /**
     * Must be implemented by the hosting activity: the Done button casts getActivity() to this
     * type, so any other host throws ClassCastException on click.
     */
    public interface Callback {
        void onSelectSeatFinished(List<Seat> mListSeat, String totalPrice);
    }

    private HeaderGridView gvSeats;
    private LinearLayout llBottomBar;

    /**
     * mSeatPrice holds the price of one seat as text and is parsed with Double.parseDouble
     * whenever a total is needed, so it must be numeric or those paths throw
     * NumberFormatException; mavailableSeat is shown as-is in the grid header.
     */
    String mSeatPrice, mavailableSeat;
    private String mSeatStatus;
    private int mColumnCount;
    private List<SeatForShow> mReadySeatListForShows;

    private TextView txtSeatsPrices;
    private TextView txtSelectedSeatsInfo;
    private TextView txtAvailableSeat;
    private Button btnDoneSelectSeat;
    /**
     * Checked-seat count taken once at the end of onViewCreated.
     */
    private int mSelectedSeatCount;

    ParseQuery<ParseObject> seatQueryOjbect;

    /**
     * Snapshot of the checked seats taken in onResume, the baseline that isSeatChanged,
     * getNewSelectedSeats and getUncheckedSeats compare against; until the first onResume the list
     * is null and the count is 0.
     */
    private List<SeatForShow> mPreviousSelectedSeats;
    private int mPreviousSelectedSeatCount;

    public SeatSelectorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seat_selector, container, false);
        final Bundle args = getArguments();

        // getArguments() must carry these keys, and a missing bundle throws NullPointerException
        // here; the seat list is an unchecked cast of the Serializable the caller stored.
        mSeatPrice = args.getString("seat_price");
        mReadySeatListForShows = (List<SeatForShow>) args.getSerializable("seat_list_for_show");
        mColumnCount = args.getInt("column_count");

        mavailableSeat = args.getString("available_seats");

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gvSeats = (HeaderGridView) view.findViewById(R.id.gv_seat_selector);
        llBottomBar = (LinearLayout) view.findViewById(R.id.bottom_bar);
        txtSelectedSeatsInfo = (TextView) view.findViewById(R.id.txt_selected_seat_info);
        txtSeatsPrices = (TextView) view.findViewById(R.id.txt_seats_prices);
        btnDoneSelectSeat = (Button) view.findViewById(R.id.btn_done_select_seat);

        btnDoneSelectSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a header is added, the grid wraps BusSeatAdapter in HeaderViewGridAdapter,
                // so the real adapter is unwrapped first. The total is unit price times seat
                // count: seat_price "1500" with three seats yields 4500.0, passed on as the string
                // "4500.0" without the grouping used in the bottom bar.
                List<Seat> selectedSeatList = ((BusSeatAdapter) ((HeaderGridView.HeaderViewGridAdapter) gvSeats.getAdapter()).getWrappedAdapter()).getSelectedSeats();
                Double mselectedSeatPrice = (Double.parseDouble(mSeatPrice) * selectedSeatList.size());
                seatQueryOjbect = ParseQuery.getQuery("Ticket_Seat");


                String strselectedSeatPrice = String.valueOf(mselectedSeatPrice);
                ((Callback) getActivity()).onSelectSeatFinished(selectedSeatList, strselectedSeatPrice);
            }
        });

        // The header is inflated without a parent and shows the available-seat text passed in the
        // arguments.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.include_seat_selector_header, null);
        txtAvailableSeat = (TextView) headerView.findViewById(R.id.txt_available_seat);
        txtAvailableSeat.setText(mavailableSeat);

        gvSeats.setNumColumns(mColumnCount);
        gvSeats.addHeaderView(headerView, null, false);
        gvSeats.setAdapter(new BusSeatAdapter((AppCompatActivity) getActivity(), R.layout.grid_item_seat, mReadySeatListForShows));

        // This runs before onResume, so mPreviousSelectedSeatCount is still 0 here: with no
        // pre-checked seats the bar is hidden, otherwise it appears with their numbers and price.
        updateSelectedSeatInfo();
        mSelectedSeatCount = getSelectedSeatCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-taken on every resume, so coming back to this screen resets the baseline for
        // isSeatChanged.
        mPreviousSelectedSeats = getSelectedSeats();
        mPreviousSelectedSeatCount = mPreviousSelectedSeats.size();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_call_center, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_call_support:
                Utils.callSupportCenter(getActivity());
                result = true;
                break;
            // The home arrow goes through onHomePressed, so a changed selection is delivered
            // through the Callback instead of being dropped.
            case android.R.id.home:
                onHomePressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Builds "A1, A2, " from the checked items, then picks a branch. The bar slides down only if
     * nothing is checked now and nothing was checked at the last onResume. If seats were checked
     * at resume but all are now cleared, the bar stays up showing "0 ks".
     */
    public void updateSelectedSeatInfo() {
        BusSeatAdapter adapter = ((BusSeatAdapter) ((HeaderGridView.HeaderViewGridAdapter) gvSeats.getAdapter()).getWrappedAdapter());
        int count = 0;
        String seatNumbers = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            SeatForShow seatForShow = adapter.getItem(i);
            if (seatForShow.isChecked()) {
                count++;
                seatNumbers += seatForShow.getSeat().getSeatNo() + ", ";
            }
        }

        if (count == 0 && mPreviousSelectedSeatCount == 0) {
            hideBottomBar();
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_bar_slide_down);
            llBottomBar.startAnimation(anim);
        } else {
            animateBottomBarWithValue(count, seatNumbers);
        }
    }

    /**
     * For count 2 at price "1500", 3000 formatted with US grouping gives "3,000 ks", and the
     * trailing ", " is cut from the seat list to give "A1, A2". The cut is only made when count >
     * 0, since on an empty string the end index would be negative.
     */
    private void animateBottomBarWithValue(int count, String seatNumbers) {
        if (count > 0) {
            Double p = Double.parseDouble(mSeatPrice) * count;
            txtSeatsPrices.setText(NumberFormat.getNumberInstance(java.util.Locale.US).format(p).toString() + " ks");
            txtSelectedSeatsInfo.setText(seatNumbers.substring(0, seatNumbers.length() - 2));
        } else {
            txtSeatsPrices.setText("0 ks");
            txtSelectedSeatsInfo.setText("");
        }

        showBottomBar();
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_bar_slide_up);
        llBottomBar.startAnimation(anim);
    }

    private void showBottomBar() {
        txtSelectedSeatsInfo.setVisibility(View.VISIBLE);
        txtSeatsPrices.setVisibility(View.VISIBLE);
        llBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * The bar collapses with GONE so it takes no layout space, while the two texts are only made
     * INVISIBLE.
     */
    private void hideBottomBar() {
        txtSelectedSeatsInfo.setVisibility(View.INVISIBLE);
        txtSeatsPrices.setVisibility(View.INVISIBLE);
        llBottomBar.setVisibility(View.GONE);
    }

    private int getSelectedSeatCount() {
        BusSeatAdapter adapter = ((BusSeatAdapter) ((HeaderGridView.HeaderViewGridAdapter) gvSeats.getAdapter()).getWrappedAdapter());

        int count = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            SeatForShow seatForShow = adapter.getItem(i);
            if (seatForShow.isChecked()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns a fresh list of the adapter's checked items in grid order; the list is empty, not
     * null, when nothing is checked.
     */
    private List<SeatForShow> getSelectedSeats() {
        BusSeatAdapter adapter = ((BusSeatAdapter) ((HeaderGridView.HeaderViewGridAdapter) gvSeats.getAdapter()).getWrappedAdapter());
        ArrayList<SeatForShow> selectedSeats = new ArrayList<SeatForShow>();

        for (int i = 0; i < adapter.getCount(); i++) {
            SeatForShow seatForShow = adapter.getItem(i);
            if (seatForShow.isChecked()) {
                selectedSeats.add(seatForShow);
            }
        }

        return selectedSeats;
    }


    /**
     * If the selection differs from the onResume snapshot, clicking Done hands it to the Callback
     * and the activity is not finished here; otherwise the activity is closed.
     */
    public void onHomePressed() {
        if (isSeatChanged()) {
            btnDoneSelectSeat.performClick();
            return;
        } else {
            getActivity().finish();
        }
    }

    /**
     * Sizes are compared first so differing counts short-circuit; equal sizes fall through to
     * List.equals, which compares elements pairwise in order using SeatForShow.equals.
     */
    private boolean isSeatChanged() {
        List<SeatForShow> currentSelectedSeats = getSelectedSeats();
        boolean result = (currentSelectedSeats.size() != mPreviousSelectedSeatCount)
                || (!currentSelectedSeats.equals(mPreviousSelectedSeats));
        return result;
    }

    /**
     * The positive button finishes the activity when no seat has been newly checked since
     * onResume, then logs the seats unchecked since then through getUncheckedSeats; cancel just
     * dismisses the dialog.
     */
    private void showDiscardDialog(int message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getNewSelectedSeats().size() <= 0) {
                            getActivity().finish();
                        }

                        getUncheckedSeats();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Returns the seats checked now whose getSeatObjId matches no seat in the onResume snapshot,
     * logging each one. The nested scan costs the product of the two list sizes. It needs onResume
     * to have run, because the snapshot is null before that.
     */
    private ArrayList<Seat> getNewSelectedSeats() {
        List<SeatForShow> selectedSeats = getSelectedSeats();
        ArrayList<Seat> newSelectedSeats = new ArrayList<Seat>();

        for (int i = 0; i < selectedSeats.size(); i++) {
            boolean isNew = true;
            for (int j = 0; j < mPreviousSelectedSeats.size(); j++) {
                if (selectedSeats.get(i).getSeat().getSeatObjId() == mPreviousSelectedSeats.get(j).getSeat().getSeatObjId()) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                newSelectedSeats.add(selectedSeats.get(i).getSeat());
                Log.d(SeatSelectorFragment.class.getSimpleName(), "New Selected Seat: " + selectedSeats.get(i).getSeat().getSeatNo());
            }
        }
        return newSelectedSeats;
    }

    /**
     * Mirror of getNewSelectedSeats: returns the seats in the onResume snapshot with no matching
     * getSeatObjId among the seats checked now. For example, snapshot {A1, A2} and checked {A2,
     * A3} give [A1] here and [A3] there.
     */
    private ArrayList<Seat> getUncheckedSeats() {
        List<SeatForShow> selectedSeats = getSelectedSeats();
        ArrayList<Seat> uncheckedSeats = new ArrayList<Seat>();

        for (int i = 0; i < mPreviousSelectedSeats.size(); i++) {
            boolean isUnChecked = true;
            for (int j = 0; j < selectedSeats.size(); j++) {
                if (mPreviousSelectedSeats.get(i).getSeat().getSeatObjId() == selectedSeats.get(j).getSeat().getSeatObjId()) {
                    isUnChecked = false;
                    break;
                }
            }
            if (isUnChecked) {
                uncheckedSeats.add(mPreviousSelectedSeats.get(i).getSeat());
                Log.d(SeatSelectorFragment.class.getSimpleName(), "Unchecked Seat: " + mPreviousSelectedSeats.get(i).getSeat().getSeatNo());
            }
        }
        return uncheckedSeats;
    }

}
