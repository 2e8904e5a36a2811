/*
 * Starts the fade-in of one batch of added list rows. Each holder is first recorded in the
 * animator's additionAnimations, then its view animates to full opacity over addDuration with an
 * AddAnimationListener attached. After the loop the batch list is emptied and removed from
 * pendingAdditions, so the same batch is not started a second time.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewAnimationStarter implements Runnable {

    public final ListItemAnimator animator;

    public final ArrayList additions;

    public ViewAnimationStarter(ListItemAnimator animator, ArrayList additions) {
        this.animator = animator;
        this.additions = additions;
    }

    @Override
    public void run() {
        Iterator it = this.additions.iterator();
        while (it.hasNext()) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) it.next();
            ListItemAnimator itemAnimator = this.animator;
            View view = holder.itemView;
            ViewPropertyAnimator animate = view.animate();
            itemAnimator.additionAnimations.add(holder);
            animate.alpha(1.0f).setDuration(itemAnimator.addDuration).setListener(new AddAnimationListener(itemAnimator, holder, view, animate)).start();
        }
        this.additions.clear();
        this.animator.pendingAdditions.remove(this.additions);
    }
}
