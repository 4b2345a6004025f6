/*
 * Wraps a caller-supplied view in a dialog with no title bar and a transparent window background,
 * so only the view's own drawing shows; the title feature is requested before setContentView, as
 * Android requires.
 */
package com.quararo.box;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class CommonDialog extends Dialog {

    public CommonDialog(Context context, View view) {
        super(context);

        // hide dialog title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set dialog view
        setContentView(view);

        // set transparent dialog background
        getWindow().getDecorView().setBackgroundResource(
                android.R.color.transparent);
    }
}
