package com.app.grayhats;

import android.app.Dialog;
import android.content.Context;

// the type of BothDevicesFragment's set-up progress dialog, which nothing starts
public class CustomDialog extends Dialog {

    /**
     * Takes the screen's context, as any Dialog does, and adds nothing to Dialog itself.
     */
    public CustomDialog(Context context) {
        super(context);
    }
}
