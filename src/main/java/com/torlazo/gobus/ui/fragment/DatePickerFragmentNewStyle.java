/*
 * Shows a date-picker dialog that wraps the platform DatePickerDialog, preset with the year, month
 * and day read from the arguments bundle, and hands the picked date to the listener given to
 * setCallBack. The nested SeatSelectorFragment shows a bus seat grid. It reads a list of seat
 * cells and a column count from its arguments, counts the free seats for a header line, and fills
 * a HeaderGridView through BusSeatAdapter. It keeps a bottom bar that lists the checked seat
 * numbers. Its done button passes the adapter's selected seats to the host activity, which must
 * implement Callback. setCallBack must be called before the dialog is created, because
 * onCreateDialog reads the listener only at that point.
 */
package com.torlazo.gobus.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlazo.gobus.R;
import com.torlazo.gobus.model.pojo.Seat;
import com.torlazo.gobus.model.pojo.SeatForShow;
import com.torlazo.gobus.ui.adapter.BusSeatAdapter;
import com.torlazo.gobus.ui.widget.HeaderGridView;

import java.util.List;

public class DatePickerFragmentNewStyle extends DialogFragment {

    /**
     * Filled by setArguments. month is passed unchanged to DatePickerDialog, which counts months
     * from zero the same way Calendar does, so 0 means January.
     */
    private int year;
    private int month;

    DatePickerDialog.OnDateSetListener ondateSet;

    private int day;

    public DatePickerFragmentNewStyle() {

    }

    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {

        ondateSet = ondate;

    }

    /**
     * Overridden so the date fields are filled as soon as arguments are attached, before
     * onCreateDialog reads them. Bundle.getInt returns 0 for any of the three keys that is
     * missing.
     */
    @Override
    public void setArguments(Bundle args) {

        super.setArguments(args);

        year = args.getInt("year");
        month = args.getInt("month");
        day = args.getInt("day");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new DatePickerDialog(getActivity(), ondateSet, year, month, day);

    }

    /**
     * Static nested fragment so it can be created without an outer instance. It reads its
     * arguments in onCreateView, so they must be set before the view is built.
     */
    public static class SeatSelectorFragment extends Fragment {

        private HeaderGridView gvSeats;
        private LinearLayout llBottomBar;
        private TextView txtSelectedSeatsInfo;
        private Button btnDoneSelectSeat;
        private TextView txtAvailableSeat;

        private int mColumnCount;
        /**
         * The adapter is built from this same list. updateSelectedSeatInfo reads the checked flag
         * of these SeatForShow objects through the adapter.
         */
        private List<SeatForShow> mReadySeatListForShows;

        public SeatSelectorFragment() {
            // Required empty public constructor
        }

        public interface Callback {
            void onSelectSeatFinished(List<Seat> selectedSeatList);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View rootView =inflater.inflate(R.layout.fragment_seat_selector, container, false);

            Bundle args = getArguments();
            // Unchecked cast: "seat_list_for_show" must hold a serializable List of SeatForShow,
            // or later element access throws ClassCastException.
            mReadySeatListForShows = (List<SeatForShow>) args.getSerializable("seat_list_for_show");
            mColumnCount = args.getInt("column_count");

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            gvSeats = (HeaderGridView) view.findViewById(R.id.gv_seat_selector);
            llBottomBar = (LinearLayout) view.findViewById(R.id.bottom_bar);
            txtSelectedSeatsInfo = (TextView) view.findViewById(R.id.txt_selected_seat_info);
            // Seats the grid shows as free: cells that are not gaps, with status NEW.
            int availableSeatCount = 0;
            for (SeatForShow seatForShow : mReadySeatListForShows) {
                if (!seatForShow.isSpace() && seatForShow.getSeat().getSeatInfo() == Seat.SeatInfo.NEW) {
                    availableSeatCount++;
                }
            }

            btnDoneSelectSeat = (Button) view.findViewById(R.id.btn_done_select_seat);
            btnDoneSelectSeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter is reached by unwrapping the HeaderViewGridAdapter returned by
                    // getAdapter. The host activity is cast to Callback, so a host that does not
                    // implement it throws ClassCastException on click.
                    List<Seat> selectedSeatList = ((BusSeatAdapter)
                            ((HeaderGridView.HeaderViewGridAdapter) gvSeats.getAdapter()).getWrappedAdapter()).
                            getSelectedSeats();
                    ((Callback) getActivity()).onSelectSeatFinished(selectedSeatList);
                }
            });

            View headerView = getActivity().getLayoutInflater().inflate(R.layout.include_seat_selector_header, null);
            txtAvailableSeat = (TextView) headerView.findViewById(R.id.txt_available_seat);
            // The lbl_available_seat string is a format pattern that takes the free-seat count
            // counted above as its single argument.
            String availableSeat = String.format(getResources().getString(R.string.lbl_available_seat), availableSeatCount);
            txtAvailableSeat.setText(availableSeat);

            gvSeats.setNumColumns(mColumnCount);
            // The header is added before setAdapter. Both the done button and
            // updateSelectedSeatInfo cast getAdapter() to HeaderViewGridAdapter and unwrap it to
            // reach BusSeatAdapter.
            gvSeats.addHeaderView(headerView, null, false);
            gvSeats.setAdapter(new BusSeatAdapter((AppCompatActivity) getActivity(), R.layout.grid_item_seat,
                    mReadySeatListForShows));

            // Runs once at start-up so the bottom bar matches whatever seats in the list are
            // already checked.
            updateSelectedSeatInfo();
        }

        /**
         * Rebuilds the summary from scratch by scanning every adapter item. It needs the grid and
         * adapter from onViewCreated, so it must not be called before the view exists.
         */
        public void updateSelectedSeatInfo() {

            BusSeatAdapter adapter = (BusSeatAdapter) ((HeaderGridView.HeaderViewGridAdapter) gvSeats.getAdapter())
                    .getWrappedAdapter();

            int seatCount = 0;
            String seatNumbers = "";
            for(int i = 0; i < adapter.getCount(); i++) {
                SeatForShow seatForShow = adapter.getItem(i);
                if(seatForShow.isChecked()) {
                    ++seatCount;
                    seatNumbers += seatForShow.getSeat().getSeatNo() + ", ";
                }
            }
            if(seatCount > 0) {
                // Drops the trailing ", " added after the last seat. For example, checked seats A1
                // and A2 build "A1, A2, ", which becomes "A1, A2".
                txtSelectedSeatsInfo.setText(seatNumbers.substring(0, seatNumbers.length()-2));
                txtSelectedSeatsInfo.setVisibility(View.VISIBLE);
                llBottomBar.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_bar_slide_up);
                llBottomBar.startAnimation(anim);
            }
            else {
                // Also runs on the first call when nothing is checked, so the bar plays the
                // slide-down animation while it is being set to GONE.
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_bar_slide_down);
                llBottomBar.startAnimation(anim);
                txtSelectedSeatsInfo.setVisibility(View.INVISIBLE);
                llBottomBar.setVisibility(View.GONE);
            }
        }
    }
}
