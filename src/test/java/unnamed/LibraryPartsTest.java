/*
 * Runs, under Robolectric, classes of the tree that no screen reaches: a circular constraint
 * layout, parts of a floating action button implementation, fragment lifecycle forwarding, key
 * event helpers, a shared element runnable, a list item animator, a byte-buffer image source and a
 * delayed notify task. Each test builds its class directly, sets the package-visible fields it
 * needs, and checks the resulting fields or view state. Tests share nothing but the application
 * context; those that need a window make their own activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.transition.ChangeBounds;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.elsarix.R;

/**
 * The library parts of the tree that no screen calls, each through its own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * The application context is enough for views that are never attached to a window.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the params the layout rewrote after addView; the cast holds because every child here
     * is added with ConstraintLayout params.
     */
    private static ConstraintLayout.LayoutParams params(View view) {
        return (ConstraintLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void circularLayoutOrbitsTheCentreAndRearrangesOnChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircularLayout layout = new CircularLayout(activity, null);
        layout.radius = 100;
        activity.setContentView(layout, new ViewGroup.LayoutParams(400, 400));
        View[] items = new View[3];
        for (int i = 0; i < 3; i++) {
            items[i] = new View(activity);
            layout.addView(items[i], new ConstraintLayout.LayoutParams(10, 10));
        }
        View skipped = new View(activity);
        skipped.setTag("skip");
        layout.addView(skipped, new ConstraintLayout.LayoutParams(10, 10));
        // The circle constraints are set in work posted to the main looper, so the looper is idled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Three items share 360 degrees, 120 apart from 0, all at radius 100 around circle_center;
        // the view tagged "skip" keeps an unset circle constraint.
        for (int i = 0; i < 3; i++) {
            assertEquals(R.id.circle_center, params(items[i]).circleConstraint);
            assertEquals(100, params(items[i]).circleRadius);
            assertEquals(120f * i, params(items[i]).circleAngle, 0.01f);
        }
        assertEquals(ConstraintLayout.LayoutParams.UNSET, params(skipped).circleConstraint);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 400);
        // Angle 0 is straight above the centre view, at the radius.
        assertEquals(200, items[0].getLeft() + 5, 1);
        assertEquals(100, items[0].getTop() + 5, 1);

        layout.removeView(items[1]);
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the middle item spreads the remaining two evenly again: 0 and 180 degrees.
        assertEquals(0f, params(items[0]).circleAngle, 0.01f);
        assertEquals(180f, params(items[2]).circleAngle, 0.01f);
    }

    @Test
    public void fabStateListStartsFirstMatchAndCancelsOldOnChange() {
        FloatingActionButton fab = new FloatingActionButton(context);
        FloatingActionButtonImpl impl = new FloatingActionButtonImpl(fab, new FloatingActionButton.ShadowDelegateImpl(fab));
        StateListAnimator states = impl.stateListAnimator;

        // Pressed and enabled also matches the later sets; the first registered one wins.
        impl.setStateListState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
        // Tuples are matched in the order they were registered, so a state of pressed and enabled
        // picks tuple 0 even though the enabled tuple would also match.
        ValueAnimator pressed = states.tuples.get(0).animator;
        assertSame(pressed, states.runningAnimator);
        assertTrue(pressed.isStarted());

        impl.setStateListState(new int[]{android.R.attr.state_enabled});
        ValueAnimator enabled = states.tuples.get(4).animator;
        // A new match cancels the running animator before starting the new one, so the pressed
        // animator is no longer started.
        assertFalse(pressed.isStarted());
        assertSame(enabled, states.runningAnimator);
        assertTrue(enabled.isStarted());

        // The same match again leaves the running animator alone.
        impl.setStateListState(new int[]{android.R.attr.state_enabled});
        assertSame(enabled, states.runningAnimator);
        assertTrue(enabled.isStarted());
    }

    @Test
    public void fabPaddingVisibilityStateAndShadowListeners() {
        FloatingActionButton fab = new FloatingActionButton(context);
        FloatingActionButtonImpl impl = new FloatingActionButtonImpl(fab, new FloatingActionButton.ShadowDelegateImpl(fab));
        impl.elevation = 6f;
        impl.pressedTranslationZ = 2f;
        Rect padding = new Rect();
        impl.calculatePadding(padding);
        // With elevation 6 and pressedTranslationZ 2 the padding is 8 on the left and right and 12
        // on the top and bottom; with the shadow turned off all four sides are 0.
        assertEquals(new Rect(8, 12, 8, 12), padding);
        impl.shadowEnabled = false;
        impl.calculatePadding(padding);
        assertEquals(new Rect(0, 0, 0, 0), padding);

        assertTrue(impl.isOrWillBeShown());
        assertFalse(impl.isOrWillBeHidden());
        // animState 1 counts as hiding and 2 as showing, even while the button is GONE; with 0 the
        // answer comes from visibility, so GONE reads as hidden, and the button starts visible and
        // so shown.
        impl.animState = 1;
        assertFalse(impl.isOrWillBeShown());
        assertTrue(impl.isOrWillBeHidden());
        fab.setVisibility(View.GONE);
        impl.animState = 2;
        assertTrue(impl.isOrWillBeShown());
        assertFalse(impl.isOrWillBeHidden());
        impl.animState = 0;
        assertFalse(impl.isOrWillBeShown());
        assertTrue(impl.isOrWillBeHidden());

        List<String> heard = new ArrayList<>();
        impl.shadowStateListeners = new ArrayList<>();
        impl.shadowStateListeners.add(new FloatingActionButtonImpl.ShadowStateListener() {
            @Override
            public void onShown() {
                heard.add("shown");
            }

            @Override
            public void onHidden() {
                heard.add("hidden");
            }
        });
        impl.dispatchShown();
        impl.dispatchHidden();
        // Each listener is called on the matching dispatch, in dispatch order.
        assertEquals(Arrays.asList("shown", "hidden"), heard);
    }

    @Test
    public void fabMotionAnimatorUsesTheSpecTimings() {
        FloatingActionButton fab = new FloatingActionButton(context);
        FloatingActionButtonImpl impl = new FloatingActionButtonImpl(fab, new FloatingActionButton.ShadowDelegateImpl(fab));
        MotionSpec spec = new MotionSpec();
        spec.timings.put("opacity", new MotionSpec.Timing(10, 100, null));
        spec.timings.put("scale", new MotionSpec.Timing(0, 200, null));
        spec.timings.put("iconScale", new MotionSpec.Timing(5, 300, null));

        // The set holds four children: opacity with the opacity timing, scale X and scale Y both
        // with the "scale" timing, and icon scale with its own timing.
        AnimatorSet set = impl.createMotionAnimator(spec, 0f, 0.5f, 0f);
        List<Animator> parts = set.getChildAnimations();
        assertEquals(4, parts.size());
        long[][] timings = {{10, 100}, {0, 200}, {0, 200}, {5, 300}};
        for (int i = 0; i < 4; i++) {
            assertEquals(timings[i][0], parts.get(i).getStartDelay());
            assertEquals(timings[i][1], parts.get(i).getDuration());
        }
        set.start();
        set.end();
        // After end() the button holds the opacity and scale end values passed in, and
        // imageMatrixScale reads 1.
        assertEquals(0f, fab.getAlpha(), 0f);
        assertEquals(0.5f, fab.getScaleX(), 0f);
        assertEquals(0.5f, fab.getScaleY(), 0f);
        assertEquals(1f, impl.imageMatrixScale, 0f);
    }

    @Test
    public void fragmentEventsReachTheParentManagersFirst() {
        List<String> heard = new ArrayList<>();
        // Only the top manager's dispatcher is replaced, so the events it records must come up
        // through the chain: child's parent fragment is middleFragment, whose manager middle has
        // topFragment as parent, whose manager is top.
        FragmentManager top = new FragmentManager();
        top.lifecycleDispatcher = new FragmentLifecycleDispatcher(top) {
            @Override
            public void dispatchStart(Fragment fragment, boolean forwarded) {
                heard.add("start " + forwarded);
            }

            @Override
            public void dispatchCreate(Fragment fragment, Bundle bundle, boolean forwarded) {
                heard.add("create " + bundle.getString("k") + " " + forwarded);
            }
        };
        Fragment topFragment = new Fragment();
        topFragment.fragmentManager = top;
        FragmentManager middle = new FragmentManager();
        middle.parentFragment = topFragment;
        Fragment middleFragment = new Fragment();
        middleFragment.fragmentManager = middle;
        FragmentManager child = new FragmentManager();
        child.parentFragment = middleFragment;
        child.lifecycleDispatcher.listeners.add(new FragmentLifecycleDispatcher.Listener());
        Fragment fragment = new Fragment();

        // The top manager hears the event (as forwarded) before the child's own listener throws.
        assertThrows(NullPointerException.class, () -> child.lifecycleDispatcher.dispatchStart(fragment, false));
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        // The bundle is passed up unchanged, so the top dispatcher reads "v" from it.
        child.lifecycleDispatcher.dispatchCreate(fragment, bundle, true);
        assertEquals(Arrays.asList("start true", "create v true"), heard);
    }

    @Test
    public void keyEventsGoToTheHandlerOnThisSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        List<KeyEvent> handled = new ArrayList<>();
        // The handler's result is returned as is: false when it returns false with the decor view,
        // true when it returns true with a null view, and it is called in both cases; a null
        // handler returns false.
        assertFalse(KeyEventUtils.dispatchKeyEventForWindow(e -> handled.add(e) && false,
                activity.getWindow().getDecorView(), activity, down));
        assertTrue(KeyEventUtils.dispatchKeyEventForWindow(handled::add, null, activity, down));
        assertEquals(Arrays.asList(down, down), handled);
        assertFalse(KeyEventUtils.dispatchKeyEventForWindow(null, null, activity, down));

        View view = new View(activity);
        // A plain view with no key listener returns false and gains no key-state tag.
        assertFalse(KeyEventUtils.dispatchKeyToTaggedView(view, down));
        assertNull(view.getTag(R.id.tag_key_state));
    }

    @Test
    public void sharedElementRunnableAddsCapturedViewsAndSetsEpicentre() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        View entering = new View(activity);
        View shared = new View(activity);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(30, 40);
        at.leftMargin = 10;
        at.topMargin = 20;
        container.addView(shared, at);
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();
        int[] onScreen = new int[2];
        container.getLocationOnScreen(onScreen);
        StringViewMap<String, View> names = new StringViewMap<>();
        names.put("poster", shared);
        ChangeBounds transition = new ChangeBounds();
        transition.addTarget(entering);
        ArrayList<View> enteringViews = new ArrayList<>(Arrays.asList(entering));
        ArrayList<View> sharedViews = new ArrayList<>();
        Rect epicenter = new Rect();

        // The shared view is found under the name "poster"; it and the container are added to the
        // shared list and to the transition's targets.
        new SharedElementRunnable(new Transition(), names, transition, null, sharedViews, container,
                new Fragment(), new Fragment(), false, enteringViews, "poster", epicenter).run();
        assertEquals(Arrays.asList(shared, container), sharedViews);
        assertEquals(Arrays.asList(shared, container), transition.getTargets());
        // The epicentre is the shared view's screen rectangle: margins (10, 20) and size 30x40
        // give (10, 20, 40, 60) offset by the container's screen position.
        assertEquals(new Rect(onScreen[0] + 10, onScreen[1] + 20, onScreen[0] + 40, onScreen[1] + 60), epicenter);

        // Without a transition nothing is captured, so nothing is added and the epicentre stays.
        ArrayList<View> untouched = new ArrayList<>();
        Rect unset = new Rect();
        new SharedElementRunnable(new Transition(), names, null, null, untouched, container,
                new Fragment(), new Fragment(), false, enteringViews, "poster", unset).run();
        assertTrue(untouched.isEmpty());
        assertTrue(unset.isEmpty());
    }

    @Test
    public void viewAnimationStarterFadesAdditionsInAndEmptiesItsBatch() {
        ListItemAnimator animator = new ListItemAnimator();
        View item = new View(context);
        item.setAlpha(0f);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) {
        };
        ArrayList<RecyclerView.ViewHolder> batch = new ArrayList<>(Arrays.asList(holder));
        animator.pendingAdditions.add(batch);

        // Running the starter empties the batch, removes it from pendingAdditions and tracks the
        // holder in additionAnimations until the fade ends.
        new ViewAnimationStarter(animator, batch).run();
        assertTrue(batch.isEmpty());
        assertTrue(animator.pendingAdditions.isEmpty());
        assertEquals(Arrays.asList(holder), animator.additionAnimations);
        // Idling past addDuration lets the fade finish: alpha reaches 1 and the holder leaves
        // additionAnimations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(animator.addDuration + 100));
        assertEquals(1f, item.getAlpha(), 0f);
        assertTrue(animator.additionAnimations.isEmpty());
    }

    @Test
    public void byteBufferImageSourceReadsJpegOrientation() throws Exception {
        byte[] jpeg = {
                (byte) 0xFF, (byte) 0xD8,
                (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8,           // big-endian TIFF header, first IFD at 8
                0, 1,                                   // one entry:
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, // orientation, SHORT, 1 value: 6
                0, 0, 0, 0,                             // no next IFD
                (byte) 0xFF, (byte) 0xD9};
        // The image header parser reads the buffer through the source and returns the orientation
        // stored in the EXIF entry.
        ByteBufferImageSource source = new ByteBufferImageSource(ByteBuffer.wrap(jpeg), new LruArrayPool());
        assertEquals(6, source.getOrientation(new DefaultImageHeaderParser()));
    }

    @Test
    public void delayedNotifyTaskNotifiesUntilTheCallbackIsCleared() {
        List<Integer> notified = new ArrayList<>();
        CallbackAdapters.Adapter adapter = new CallbackAdapters.Adapter(notified::add);
        DelayedNotifyTask task = new DelayedNotifyTask(new CallbackHandler(), adapter, 3);
        // With the callback set, the task passes its value of 3 on once; once the callback is
        // cleared, a later run passes on nothing and does not throw.
        task.run();
        adapter.callback = null;
        task.run();
        assertEquals(Arrays.asList(3), notified);
    }
}
