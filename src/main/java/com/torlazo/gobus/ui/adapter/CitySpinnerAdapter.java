/*
 * Feeds a Spinner from a list of CityForShow objects. The closed spinner and its drop-down rows
 * each inflate their own layout through bindView, and both show the city's English name in
 * android.R.id.text1. getItem returns the CityForShow itself, and item ids are simply positions.
 */
package com.torlazo.gobus.ui.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlazo.gobus.R;
import com.torlazo.gobus.model.pojo.CityForShow;

import java.util.ArrayList;

/**
 * Spinner adapter where position i shows the English name of city i.
 */
public class CitySpinnerAdapter extends BaseAdapter {

    private AppCompatActivity mActivity;
    /**
     * Held as passed, not copied; getCount and bindView read it on each call.
     */
    private ArrayList<CityForShow> mCities;

    public CitySpinnerAdapter(AppCompatActivity activity, ArrayList<CityForShow> cities) {
        mActivity = activity;
        mCities = cities;
    }

    @Override
    public int getCount() {
        return mCities.size();
    }

    @Override
    public CityForShow getItem(int position) {
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    /**
     * Inflates only when the spinner offers no view to reuse; either layout must contain a
     * TextView with id android.R.id.text1.
     */
    private View bindView(int layout, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(layout, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(mCities.get(position).getNameInEnglish());
        return convertView;
    }
}
