// Stand-in for Material's FloatingActionButton (served Material keeps these members package-private
// or renamed): an ImageButton with the members the project calls, written from its callers.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import unnamed.ShadowViewDelegate;

/**
 * A round button floating above the content.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    /**
     * The button's diameter in pixels: the normal size, 56dp.
     */
    public int getSizeDimension() {
        // Always 56dp here; Material uses 40dp for a mini button or a custom size when one is set.
        return Math.round(56 * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the button's background drawable (the shadow delegate's way in).
     */
    public static void setButtonBackground(FloatingActionButton button, Drawable background) {
        button.setBackground(background);
    }

    /**
     * The shadow delegate of the given button.
     */
    public static class ShadowDelegateImpl implements ShadowViewDelegate {
        public final FloatingActionButton button;

        public ShadowDelegateImpl(FloatingActionButton button) {
            this.button = button;
        }
    }
}
