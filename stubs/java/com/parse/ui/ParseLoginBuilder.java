package com.parse.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for ParseUI's ParseLoginBuilder, which no registry serves: build() returns the intent
 * of the plain login screen ParseLoginActivity.
 */
public class ParseLoginBuilder {

    private final Context mContext;

    public ParseLoginBuilder(Context context) {
        mContext = context;
    }

    public Intent build() {
        // Carries no configuration extras, unlike ParseUI's builder.
        return new Intent(mContext, ParseLoginActivity.class);
    }
}
