/*
 * Lets a GridView show full-width header rows above an adapter's items. setAdapter wraps the
 * caller's adapter in HeaderViewGridAdapter, which reserves mNumColumns cells per header. The
 * first cell of each header row returns the header inside a FullWidthFixedViewLayout, measured to
 * the grid's inner width and moved to its left padding. The other cells of that row return
 * invisible placeholders as tall as the header. The grid and each wrapper share one header list,
 * and setNumColumns passes the clamped column count on to the current wrapper.
 */
package com.torlazo.gobus.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows above its items. Each header takes a whole row: its first cell holds
 * the header, widened to the grid's width, and the other cells are empty.
 */
public class HeaderGridView extends GridView {

    /**
     * One header: the caller's view, the container the grid shows in its place, the object getItem
     * returns for the header's cell, and whether that cell is enabled.
     */
    private static class FixedViewInfo {
        View view;
        ViewGroup viewContainer;
        Object data;
        boolean isSelectable;
    }

    private final ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<>();
    /**
     * At least 1, because setNumColumns turns 0 and negative counts such as GridView.AUTO_FIT into
     * 1, so the wrapper's division and modulo by it are always defined.
     */
    private int mNumColumns = 1;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        mHeaderViewInfos.add(info);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // super keeps the raw count and only this copy is clamped; with three columns and two
        // headers the wrapper reserves six cells.
        mNumColumns = numColumns > 0 ? numColumns : 1;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(mNumColumns);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new wrapper is made on each call, sharing mHeaderViewInfos; getAdapter then returns
        // the wrapper, and getWrappedAdapter gives back the caller's adapter, which may be null.
        HeaderViewGridAdapter wrapper = new HeaderViewGridAdapter(mHeaderViewInfos, adapter);
        wrapper.setNumColumns(mNumColumns);
        super.setAdapter(wrapper);
    }

    private class FullWidthFixedViewLayout extends FrameLayout {

        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Replaces the column width the grid offers with the grid's measured width less its
            // horizontal padding, keeping the offered mode; a 1080 px grid with 16 px padding on
            // each side measures the header at 1048 px.
            int targetWidth = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The grid's gravity centres each cell in its column, which would move a header wider
            // than a column off the left edge: it starts at the grid's left padding instead.
            offsetLeftAndRight(HeaderGridView.this.getPaddingLeft() - left);
            // After the shift the left edge sits on the grid's left padding: a cell laid out at
            // left 364 in a grid with 16 px padding moves by -348.
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * Puts numColumns cells per header before the wrapped adapter's items.
     */
    public static class HeaderViewGridAdapter extends BaseAdapter implements WrapperListAdapter {

        // AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER (hidden): such views are never recycled.
        private static final int ITEM_VIEW_TYPE_HEADER = -2;

        /**
         * The grid's own list, not a copy. Positions below headerCells() are header cells, in row
         * position / mNumColumns and column position % mNumColumns; later positions map to wrapped
         * item position - headerCells(). With two headers and three columns, position 3 is header
         * 1's own cell, 4 and 5 are its placeholders, and 6 is item 0.
         */
        private final ArrayList<FixedViewInfo> mHeaderViewInfos;
        private final ListAdapter mAdapter;
        private int mNumColumns = 1;

        HeaderViewGridAdapter(ArrayList<FixedViewInfo> headerViewInfos, ListAdapter adapter) {
            mHeaderViewInfos = headerViewInfos;
            mAdapter = adapter;
        }

        /**
         * Notifies only on a real change; setAdapter calls this before the grid has registered any
         * observer on the wrapper.
         */
        void setNumColumns(int numColumns) {
            if (mNumColumns != numColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        private int headerCells() {
            return mHeaderViewInfos.size() * mNumColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return headerCells() + (mAdapter != null ? mAdapter.getCount() : 0);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only a header row's first cell can be enabled, and only when its header was added as
            // selectable; placeholders never are.
            if (position < headerCells()) {
                return position % mNumColumns == 0
                        && mHeaderViewInfos.get(position / mNumColumns).isSelectable;
            }
            return mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                return position % mNumColumns == 0 ? mHeaderViewInfos.get(position / mNumColumns).data : null;
            }
            return mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerCells()) {
                return -1;
            }
            return mAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                FixedViewInfo info = mHeaderViewInfos.get(position / mNumColumns);
                // The same container is returned for its header every time, ignoring convertView,
                // so each header has exactly one view.
                if (position % mNumColumns == 0) {
                    return info.viewContainer;
                }
                View placeholder = convertView != null ? convertView : new View(parent.getContext());
                placeholder.setVisibility(View.INVISIBLE);
                // A reused placeholder is set up again; its minimum height follows the header's
                // current height, which is 0 until the header has been laid out.
                placeholder.setMinimumHeight(info.view.getHeight());
                return placeholder;
            }
            return mAdapter.getView(position - headerCells(), convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // Placeholders take the extra view type after the wrapped adapter's own.
                return position % mNumColumns == 0 ? ITEM_VIEW_TYPE_HEADER : mAdapter.getViewTypeCount();
            }
            return mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // With a wrapped adapter of one view type (0), header cells are type -2, placeholders
            // are type 1 and this returns 2.
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registered on both: changes in the wrapped adapter reach the grid directly, and the
            // notifyDataSetChanged from setNumColumns reaches it through super.
            super.registerDataSetObserver(observer);
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
