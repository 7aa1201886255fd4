/*
 * Narrow interface that lets a view such as FileListView push full-screen controllers onto the
 * stack holding it, and pop them off again.
 */
package org.zenrarel.cta.lib.android.java.controls;

/**
 * What a view needs from the screen holding its ViewController stack: putting a controller on
 * top and taking the top one off again.
 */
public interface IViewController {

    void pushViewController(ViewController vc, boolean animated);

    /** Takes off the top controller; there must be one below it. */
    void popTopViewController(boolean fromCancel);
}
