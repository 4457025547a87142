/*
 * Inflates a fixed layout for this payment option, with no arguments, state or logic of its own.
 */
package com.torlazo.gobus.ui.fragment.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlazo.gobus.R;

public class PayAtOddFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_pay_at_odd, container, false);
    }
}
