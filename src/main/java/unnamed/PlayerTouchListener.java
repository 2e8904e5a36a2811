/*
 * Stops the list from taking over touches on a row's video player while the gesture lasts.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Touches on a row's video stay with the video: the list is asked not to take them over for
 * scrolling, and the player view still handles them itself (false is returned).
 */
public final class PlayerTouchListener implements View.OnTouchListener {
    public final WordVideoAdapter.VideoRowHolder holder;

    public PlayerTouchListener(WordVideoAdapter.VideoRowHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = holder.playerView.getParent();
        if (parent != null) {
            // Interception is blocked during down and move and released on up or cancel, so the
            // list scrolls again after the gesture ends.
            parent.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return false;
    }
}
