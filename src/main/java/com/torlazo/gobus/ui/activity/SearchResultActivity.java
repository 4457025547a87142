package com.torlazo.gobus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torlazo.gobus.R;
import com.torlazo.gobus.ui.fragment.SearchResultFragment;

/**
 * Hosts SearchResultFragment. The extras FROM, TO and DATE become its arguments, and TITLE
 * (R.string.trip_from_to) is built from FROMNAME and TONAME. The fragment handles Up itself.
 */
public class SearchResultActivity extends FragmentHostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the layout's toolbar became the action bar in super.onCreate; the title is set
        // only after that.
        getSupportActionBar().setTitle(getTripTitle());
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        Bundle args = new Bundle();
        args.putString("FROM", intent.getStringExtra("FROM"));
        args.putString("TO", intent.getStringExtra("TO"));
        args.putString("DATE", intent.getStringExtra("DATE"));
        // Built from the same extras, so the fragment's TITLE always matches the action bar title.
        args.putString("TITLE", getTripTitle());
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String getTripTitle() {
        // trip_from_to takes FROMNAME then TONAME. A missing extra is formatted as "null".
        return String.format(getString(R.string.trip_from_to),
                getIntent().getStringExtra("FROMNAME"), getIntent().getStringExtra("TONAME"));
    }
}
