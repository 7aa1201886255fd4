/*
 * Keeps a doubly linked chain of controllers through previous and next, whose views all sit in one
 * FrameLayout created lazily by the root's getViewStack. A push adds a view to that frame and
 * links it above the current top. A pop, called on any controller, unlinks and removes every view
 * above it. Both end by calling the NavigateToListeners of the controller where navigation lands.
 */
package org.zenrarel.cta.lib.android.java.controls;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One view in a stack of views. The root controller's view stack is a FrameLayout shared by every
 * controller pushed on it, each one drawn over the one below.
 */
public class ViewController {

    /** Told when navigation arrives at a controller: it is pushed, or the ones above it are popped. */
    public interface NavigateToListener {
        void onNavigateTo();
    }

    /**
     * Listeners are called in list order; the call loop works on a copy, so a listener may add or
     * remove entries while it runs.
     */
    public final List<NavigateToListener> navigateTo = new ArrayList<>();

    private final View view;
    private FrameLayout stack;
    private ViewController previous;
    private ViewController next;

    public ViewController(View view) {
        this.view = view;
    }

    /** The view to show: the root's view with the pushed controllers' views stacked over it. */
    public View getViewStack() {
        // Created on the first call and reused afterwards; a pushed controller is given the root's
        // frame, so calling this on it returns the shared stack.
        if (stack == null) {
            stack = new FrameLayout(view.getContext());
            stack.addView(view);
        }
        return stack;
    }

    /** Puts vc on top of the stack; animated fades its view in. */
    public void pushViewController(ViewController vc, boolean animated) {
        ViewController top = getTopViewController();
        // Makes sure the frame exists even when a push comes before anyone has asked for the view
        // stack.
        getViewStack();
        top.next = vc;
        vc.previous = top;
        // Sharing the frame is what lets popViewController on any controller remove views from it.
        vc.stack = stack;
        stack.addView(vc.view);
        if (animated) {
            vc.view.setAlpha(0f);
            vc.view.animate().alpha(1f).setDuration(200);
        }
        vc.fireNavigateTo();
    }

    /** Takes off every controller above this one, at once whatever animated says. */
    public void popViewController(boolean animated) {
        // With nothing above, no view is removed and no listener is called.
        if (next == null) {
            return;
        }
        ViewController vc = next;
        next = null;
        // Walks upward from the first controller above, clearing both links of each removed
        // controller so they no longer point at one another.
        while (vc != null) {
            stack.removeView(vc.view);
            ViewController above = vc.next;
            vc.previous = null;
            vc.next = null;
            vc = above;
        }
        // Only this controller's listeners run; the removed controllers' listeners are not called.
        fireNavigateTo();
    }

    public ViewController getTopViewController() {
        ViewController top = this;
        // Follows next links upward from this controller, so called on a pushed controller it
        // still finds the overall top.
        while (top.next != null) {
            top = top.next;
        }
        return top;
    }

    public ViewController getPrevious() {
        return previous;
    }

    private void fireNavigateTo() {
        for (NavigateToListener l : new ArrayList<>(navigateTo)) {
            l.onNavigateTo();
        }
    }
}
