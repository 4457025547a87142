/*
 * A TextView that sets its typeface to the one Typefaces.get returns for the Source Sans Pro
 * Semibold key, whichever of its three constructors code or a layout inflater calls.
 */
package com.torlazo.gobus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torlazo.gobus.utils.Constants;
import com.torlazo.gobus.utils.Typefaces;

public class SourceSansProSemiBoldTextView extends TextView implements Constants {

    public SourceSansProSemiBoldTextView(Context context) {
        super(context);
        this.setTypeface(Typefaces.get(context, TYPEFACE_SOURCE_SANS_PRO_SEMI_BOLD));
    }

    public SourceSansProSemiBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after super returns, so it replaces any typeface that XML attributes or a style
        // applied during base construction.
        this.setTypeface(Typefaces.get(context, TYPEFACE_SOURCE_SANS_PRO_SEMI_BOLD));
    }

    public SourceSansProSemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typefaces.get(context, TYPEFACE_SOURCE_SANS_PRO_SEMI_BOLD));
    }
}
