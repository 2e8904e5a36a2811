/*
 * Listens to one item's add animation for ListItemAnimator. If the animation is cancelled it
 * restores full opacity; when it ends, the listener detaches itself and removes the holder from
 * additionAnimations.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Ends one item's addition fade: a cancelled fade leaves the view fully opaque, and either way the
 * item leaves additionAnimations.
 */
public class AddAnimationListener extends AnimatorListenerAdapter {

    public final ListItemAnimator animator;
    public final RecyclerView.ViewHolder holder;
    public final View view;
    public final ViewPropertyAnimator animation;

    public AddAnimationListener(ListItemAnimator animator, RecyclerView.ViewHolder holder, View view,
                                ViewPropertyAnimator animation) {
        this.animator = animator;
        this.holder = holder;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void onAnimationCancel(Animator a) {
        // Android calls onAnimationEnd after a cancel too, so the holder is removed from
        // additionAnimations in both cases.
        view.setAlpha(1.0f);
    }

    @Override
    public void onAnimationEnd(Animator a) {
        // A view's ViewPropertyAnimator is reused, so the listener is cleared to keep it from
        // firing again for a later animation of the same view.
        animation.setListener(null);
        animator.additionAnimations.remove(holder);
    }
}
