package com.torlazo.gobus.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseImageView;
import com.torlazo.gobus.R;

/**
 * {@link TicketsListNewCodeAdapter_RecyclerAdapter} exposes a list of ticket_list from a {@link android.database.Cursor}
 * to a {@link android.support.v7.widget.RecyclerView}.
 */
public class TicketsListNewCodeAdapter_RecyclerAdapter extends
        RecyclerView.Adapter<TicketsListNewCodeAdapter_RecyclerAdapter.TicketAdapterViewHolder> {

    private static final String TAG = TicketsListNewCodeAdapter_RecyclerAdapter.class.getSimpleName();

    private final Context mContext;
    /**
     * Stored but never called, so clicks reach only the log in the view holder.
     */
    final private TicketAdapterOnClickHandler mClickHandler;
    /**
     * Must be non-null: swapCursor changes its visibility on every swap.
     */
    final private View mEmptyView;
    private Cursor mCursor;

    public interface TicketAdapterOnClickHandler {
        /**
         * The int argument is named date but callers would pass any row value.
         */
        void onClick(int date, TicketAdapterViewHolder vh);
    }

    public class TicketAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView mBusCompanyNameTextView;
        public final TextView mBusClassNameTextView;
        public final TextView mFromCityTextView;
        public final TextView mToCityTextView;
        public final TextView mDepartureDateTextView;
        public final TextView mDepartureTimeTextView;
        public final TextView mArrivalTimeTextView;
        public final ParseImageView mBusCompanyLogoPareImageView;
        public final ProgressBar mLogoProgressBar;
        public final TextView mPaymentStatusTextView;

        public TicketAdapterViewHolder(View view) {
            super(view);

            mBusCompanyNameTextView = (TextView) view.findViewById(R.id.list_item_ticket_bus_company_name);
            mBusClassNameTextView = (TextView)  view.findViewById(R.id.list_item_ticket_bus_class_name);
            mFromCityTextView = (TextView)  view.findViewById(R.id.list_item_ticket_from_city);
            mToCityTextView = (TextView)  view.findViewById(R.id.list_item_ticket_to_city);
            mDepartureDateTextView = (TextView)  view.findViewById(R.id.list_item_ticket_departure_date);
            mDepartureTimeTextView = (TextView)  view.findViewById(R.id.list_item_ticket_departure_time);
            mArrivalTimeTextView = (TextView)  view.findViewById(R.id.list_item_ticket_arrival_time);
            mBusCompanyLogoPareImageView = (ParseImageView) view.findViewById(R.id.list_item_ticket_bus_company_icon);
            mLogoProgressBar = (ProgressBar) view.findViewById(R.id.list_ticket_ticket_icon_progressBar);
            mPaymentStatusTextView = (TextView) view.findViewById(R.id.list_item_ticket_payment_status);

            // Every row listens for its own clicks.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION (-1) while the holder is being removed or rebound.
            Log.d(TAG, "Click Position: " + getAdapterPosition());
        }
    }

    public TicketsListNewCodeAdapter_RecyclerAdapter(Context context, TicketAdapterOnClickHandler dh, View emptyView) {
        this.mContext = context;
        this.mClickHandler = dh;
        this.mEmptyView = emptyView;
    }

    @Override
    public TicketAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The layout needs a RecyclerView parent to get the right layout params; any other parent
        // is refused.
        if(viewGroup instanceof RecyclerView) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_ticket_list, viewGroup, false);
            view.setFocusable(true);
            return new TicketAdapterViewHolder(view);
        } else {
            throw new RuntimeException("Not bound to RecyclerView");
        }
    }

    @Override
    public void onBindViewHolder(TicketAdapterViewHolder ticketAdapterViewHolder, int position) {
        // Only moves the cursor; no row data is written, so recycled rows keep the old text.
        mCursor.moveToPosition(position);
    }

    @Override
    public int getItemCount() {
        // Zero until a cursor is supplied, so the list is empty before the first swap.
        if(mCursor == null) {
            return 0;
        } else {
            return mCursor.getCount();
        }
    }

    /**
     * Swaps the cursor used by the RecyclerView List Adapter for its ticket data and shows the
     * empty view when there are no items. Using this method instead of the constructor to
     * supply the cursor allows us to:
     * <ol>
     * <li>Create a ticket list adapter before a cursor is available, so the {@link RecyclerView}
     * can still be bound and layout set.</li>
     * <li>Clear out the adapter's references to the Cursor, allowing
     * cursors to be closed early</li>
     * </ol>
     */
    public void swapCursor(Cursor newCursor) {
        // The old cursor is not closed here; the caller owns it.
        mCursor = newCursor;
        notifyDataSetChanged();;

        // Shown when the new cursor is null or has no rows.
        mEmptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Retrieves the cursor
     *
     * @return The cursor
     */
    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Acts like a tap on the given row; holders of other types are ignored.
     */
    public void selectView(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof TicketAdapterViewHolder) {
            TicketAdapterViewHolder vfh = (TicketAdapterViewHolder) viewHolder;
            vfh.onClick(vfh.itemView);
        }
    }
}
