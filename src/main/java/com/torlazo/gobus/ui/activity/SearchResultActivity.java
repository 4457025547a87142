package com.torlazo.gobus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.torlazo.gobus.R;
import com.torlazo.gobus.ui.fragment.SearchResultFragment;

/**
 * Hosts SearchResultFragment. The extras FROM, TO and DATE become its arguments, and TITLE
 * (R.string.trip_from_to) is built from FROMNAME and TONAME. The fragment handles Up itself.
 */
public class SearchResultActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        Intent intent = getIntent();
        String title = String.format(getString(R.string.trip_from_to),
                intent.getStringExtra("FROMNAME"), intent.getStringExtra("TONAME"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("FROM", intent.getStringExtra("FROM"));
            args.putString("TO", intent.getStringExtra("TO"));
            args.putString("DATE", intent.getStringExtra("DATE"));
            args.putString("TITLE", title);
            SearchResultFragment fragment = new SearchResultFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
