package org.zenrarel.cta.lib.android.java.controls;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written
public class ViewController {
    public final List<Object> navigateTo = new ArrayList<>();

    public ViewController(View view) {
    }

    public View getViewStack() {
        return null;
    }

    public void pushViewController(ViewController vc, boolean animated) {
    }

    public void popViewController(boolean animated) {
    }

    public ViewController getTopViewController() {
        return null;
    }

    public ViewController getPrevious() {
        return null;
    }
}
