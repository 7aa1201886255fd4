package org.zenrarel.cta;

import android.content.Context;

import java.io.File;

// SKELETON: to be written
public class MediaScanner {
    public MediaScanner(Context context, File folder) {
    }
}
