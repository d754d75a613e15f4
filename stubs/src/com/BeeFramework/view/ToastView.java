/*
 * Stand-in for the BeeFramework's toast view: a short android.widget.Toast holding the text.
 */
package com.BeeFramework.view;

import android.content.Context;
import android.widget.Toast;

public class ToastView {
    private final Toast mToast;

    public ToastView(Context context, String text) {
        mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        mToast.show();
    }
}
