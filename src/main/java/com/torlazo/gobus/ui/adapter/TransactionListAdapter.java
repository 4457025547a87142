/*
 * Fills a ListView with transaction rows. getView inflates the given layout only when the list
 * offers no reusable view, caches its single status TextView in a ViewHolder stored as the view's
 * tag, and reads that holder back from the tag when a view is reused. The label shown depends only
 * on the row position, not on the string at that position.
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

import java.util.List;

public class TransactionListAdapter extends ArrayAdapter<String> {

    private static final String TAG = TransactionListAdapter.class.getName();

    private Activity mContext;
    private int mResource;
    private List<String> mTransactions;

    public TransactionListAdapter(Activity context, int resource, List<String> objects) {
        super(context, resource, objects);

        mContext = context;
        mResource = resource;
        mTransactions = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means no row is available for reuse, so a view is inflated and
        // tagged; otherwise the tag set at creation is cast back, which requires every reused view
        // to come from this adapter.
        if (convertView == null) {
            Log.d(TAG, "New");
            // Using the LayoutInflator to create the ListView
            LayoutInflater inflater = mContext.getLayoutInflater();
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

        // Every third position, starting at zero, gets the error-colored RETRY label and the rest
        // get SHOW. For example, positions 0, 3 and 6 show RETRY, while 1, 2, 4 and 5 show SHOW.
        if(position % 3 == 0) {
            viewHolder.textview.setText("RETRY");
            viewHolder.textview.setTextColor(mContext.getResources().getColor(R.color.error));
        } else {
            viewHolder.textview.setText("SHOW");
            viewHolder.textview.setTextColor(mContext.getResources().getColor(R.color.success));
        }

        return convertView;
    }

    /**
     * Holds the one status TextView looked up once per inflated row.
     */
    public static class ViewHolder {
        public final TextView textview;

        public ViewHolder(View view) {
            textview = (TextView)  view.findViewById(R.id.txt_transaction_status);
        }
    }
}
