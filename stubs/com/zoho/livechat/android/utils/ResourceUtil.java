// Stands in for the Zoho live-chat library's ResourceUtil: the theme's primary colour, or the library's own.
package com.zoho.livechat.android.utils;

import android.content.Context;
import android.util.TypedValue;

import com.zoho.livechat.android.R;

public class ResourceUtil {

    public static int fetchPrimaryColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return context.getResources().getColor(R.color.siq_colorprimary);
    }
}
