// Stand-in for Material's timepicker.TimePickerView (served Material keeps its members
// package-private or renamed): the project only holds a reference to it.
package com.google.android.material.timepicker;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The view of a time picker.
 */
public class TimePickerView extends ConstraintLayout {

    public TimePickerView(Context context) {
        // Empty here; Material's view holds a clock face.
        super(context);
    }
}
