package com.quararo.box;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class ReplyDialog extends Dialog {

    public ReplyDialog(Context context, View view) {
        super(context);

        // hide dialog title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // add dialog View Content
        setContentView(view);

        // set transparent dialog background
        getWindow().getDecorView().setBackgroundResource(
                android.R.color.transparent);
    }
}
