/*
 * Lists bookings whose departure date is before today, newest first, loaded from the bookings
 * content provider through a CursorLoader and shown by TicketsListNewCodeAdapter. When a user is
 * signed in, only that user's bookings are listed. Tapping a row opens TicketActivity for that
 * row's booking id. Long-press multi-select lets the user delete bookings, after which the loader
 * is restarted to refresh the list. The loader starts in onActivityCreated, and its cursor is
 * handed to and taken back from the adapter in onLoadFinished and onLoaderReset.
 */
package com.torlazo.gobus.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlazo.gobus.R;
import com.torlazo.gobus.provider.GoBusProviderData;
import com.torlazo.gobus.ui.activity.TicketActivity;
import com.torlazo.gobus.ui.adapter.TicketsListNewCodeAdapter;
import com.torlazo.gobus.utils.PrefUtils;
import com.torlazo.gobus.utils.Utils;

import java.util.Date;

public class TransactionListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = TransactionListFragment.class.getSimpleName();
    private static final int TICKET_LOADER = 0;

    /**
     * Projection for the loader: the order of these names fixes the cursor column positions, so
     * the COL_ constants below must stay in step with it (for example bookingId is index 1,
     * COL_BOOKING_ID).
     */
    private static final String[] TICKET_COLUMNS = {
            "_id",
            "bookingId",
            "tripId",
            "busCompanyId",
            "busCompanyName",
            "busCompanyImgName",
            "busClassName",
            "fromCity",
            "toCity",
            "depatureDate",
            "depatureTime",
            "arrivalTime",
            "paymentStatus"
    };

    public static final int COL_BASE_COLUMNS_ID = 0;
    public static final int COL_BOOKING_ID = 1;
    public static final int COL_TRIP_ID = 2;
    public static final int COL_BUS_COMPANY_ID = 3;
    public static final int COL_BUS_COMPANY_NAME = 4;
    public static final int COL_COMPANY_IMG_URL = 5;
    public static final int COL_BUS_CLASS_NAME = 6;
    public static final int COL_FROM_CITY_NAME = 7;
    public static final int COL_TO_CITY_NAME = 8;
    public static final int COL_DEPARTURE_DATE = 9;
    public static final int COL_DEPARTURE_TIME = 10;
    public static final int COL_ARRIVAL_TIME = 11;
    public static final int COL_PAYMENT_STATUS = 12;

    private TicketsListNewCodeAdapter mTicketAdapter;

     private ListView mListView;

    public TransactionListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tickets, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_refresh:
                result = true;
                break;
            case R.id.action_call_support:
                Utils.callSupportCenter(getActivity());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter starts with a null cursor, which gives it zero rows, so the empty view's
        // text shows until onLoadFinished swaps in loaded data.
        mTicketAdapter = new TicketsListNewCodeAdapter(getActivity(), null, 0);
        View rootView = inflater.inflate(R.layout.fragment_tickets_list_new_code, container, false);

        View emptyView = rootView.findViewById(R.id.listview_ticket_empty);
        TextView emptyTextView = (TextView)emptyView;
        emptyTextView.setText(getResources().getString(R.string.empty_transaction_history));
        mListView = (ListView)rootView.findViewById(R.id.listview_tickets);
        mListView.setEmptyView(emptyView);

        mListView.setAdapter(mTicketAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions equal cursor positions here; the null check covers the time
                // before the first load and after onLoaderReset.
                Cursor cursor = mTicketAdapter.getCursor();
                if (cursor != null && cursor.moveToPosition(position)) {
                    //Get booking id, and show ticket detail
                    Intent intent = new Intent(getActivity(), TicketActivity.class)
                            .putExtra("booking_id", cursor.getString(COL_BOOKING_ID));
                    startActivity(intent);
                }
            }
        });

        // Modal multi-choice: a long press starts an action mode with the context menu below and
        // lets rows be checked.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {}

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_menu_ticket_list, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the action menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean result = true;
                switch (item.getItemId()) {
                    // Walks cursor positions from last to first. Each checked row's booking is
                    // deleted by bookingId through the content resolver, and deletes that removed
                    // rows are counted. The column index is looked up by name here rather than
                    // through COL_BOOKING_ID.
                    case R.id.action_delete:
                        int check = 0;
                        Cursor cursor = mTicketAdapter.getCursor();
                        for(int i = cursor.getCount() - 1; i >= 0; i --) {
                            if(mListView.isItemChecked(i)) {
                                if (cursor != null && cursor.moveToPosition(i)) {
                                    String bookingId = cursor.getString(cursor.getColumnIndex("bookingId"));
                                    String selection = "bookingId = ?";
                                    String[] selectionArgs = {bookingId};
                                    int rowDeleted = getActivity().getContentResolver().delete(GoBusProviderData.BookingProvider.CONTENT_URI, selection, selectionArgs);
                                    if(rowDeleted != 0) {
                                        check++;
                                    }
                                }
                            }
                        }
                        // The action mode ends first, clearing the checks; the loader is restarted
                        // only when at least one row was actually deleted, so a delete that
                        // removed nothing does not requery.
                        mode.finish();//To exit the selection mode
                        if(check > 0) {
                            getLoaderManager().restartLoader(TICKET_LOADER, null, TransactionListFragment.this);
                        }
                        break;
                    default:
                        result = false;
                        break;
                }

                return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initLoader reuses an existing loader with this id across configuration changes and
        // otherwise calls onCreateLoader.
        getLoaderManager().initLoader(TICKET_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String sortOrder = "_id DESC";
        String selections;
        String selectionArgs[];
        if (PrefUtils.hasUserLoggedIn(getActivity())){
            String userId = getActivity().getSharedPreferences("com.torlazo.myticketmanager", Context.MODE_PRIVATE).getString("objectId", null);
            selections = "userId=? AND " +
                    "depatureDate < ?";
            String depature = Utils.getDbDateString(new Date());
            selectionArgs = new String[] {userId, depature};
        }else{
            selections = "depatureDate < ?";
            String depature = Utils.getDbDateString(new Date());
            selectionArgs = new String[] {depature};
        }

        return new CursorLoader(getActivity(), GoBusProviderData.BookingProvider.CONTENT_URI, TICKET_COLUMNS,
                selections, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // swapCursor rather than changeCursor, so the old cursor is left for the loader to close.
        mTicketAdapter.swapCursor(data);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mTicketAdapter.swapCursor(null);
    }
}
