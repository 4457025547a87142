package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for gridlayout-v7's GridLayout, which no registry serves: the framework GridLayout
 * (API 14+) under the support class name, so layouts and casts that name it keep working. Use the
 * android: attributes (android:columnCount ...) in XML; the framework class reads those.
 */
public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
