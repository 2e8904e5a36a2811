/*
 * Double-tap listener for a TimePickerView that keeps the default double-tap result and only
 * checks that the picker reference is not null, throwing NullPointerException if it is.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.material.timepicker.TimePickerView;

import java.util.Objects;

/**
 * A gesture listener for the time picker.
 **/
public class TimePickerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final TimePickerView timePickerView;

    public TimePickerGestureListener(TimePickerView timePickerView) {
        this.timePickerView = timePickerView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean retValue = super.onDoubleTap(e);
        Objects.requireNonNull(timePickerView);
        return retValue;
    }
}
