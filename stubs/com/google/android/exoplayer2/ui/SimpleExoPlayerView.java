package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.VideoPlayer;

/**
 * Stand-in for the video player library's player view (not served by any registry): a plain
 * frame that keeps the player it shows and whether a touch hides the controls; it draws no video.
 */
public class SimpleExoPlayerView extends FrameLayout {
    public VideoPlayer player;
    public boolean controllerHideOnTouch;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(VideoPlayer player) {
        // Only stored; the library's view also gives the player its video surface.
        this.player = player;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }
}
