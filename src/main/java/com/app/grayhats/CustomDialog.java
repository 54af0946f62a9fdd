package com.app.grayhats;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.Circle;

// the progress dialog that stays up while a plug is being set up
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateDrawable(new Circle());
        setContentView(progressBar);
        setCancelable(false);
    }
}
