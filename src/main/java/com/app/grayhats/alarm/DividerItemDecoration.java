package com.app.grayhats.alarm;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

// the theme's list divider under each alarm of the list
public final class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /**
     * Vertical, for rows laid out top to bottom.
     */
    public DividerItemDecoration(Context context) {
        super(context, LinearLayoutManager.VERTICAL);
    }
}
