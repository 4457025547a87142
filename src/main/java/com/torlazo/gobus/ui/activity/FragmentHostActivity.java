package com.torlazo.gobus.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.torlazo.gobus.R;

/**
 * A screen of one fragment: the toolbar as action bar with Up, and createFragment() added to
 * R.id.container on first creation. Up closes the screen unless the activity or the fragment
 * handled it in onOptionsItemSelected.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_fragment must hold R.id.container; the toolbar is optional.
        setContentView(R.layout.activity_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment itself. Adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, createFragment())
                    .commit();
        }
    }

    /**
     * commit() is asynchronous, so this can still be null right after onCreate.
     */
    protected Fragment getHostedFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
