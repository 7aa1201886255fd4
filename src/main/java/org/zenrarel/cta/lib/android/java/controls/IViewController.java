package org.zenrarel.cta.lib.android.java.controls;

// SKELETON: to be written
public interface IViewController {
}
