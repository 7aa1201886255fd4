/*
 * Collects the paths of one folder's media files, as FileListCellData.isMedia judges them, and
 * hands them in a single batch to MediaScannerConnection; all the work happens in the constructor.
 */
package org.zenrarel.cta;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.zenrarel.cta.filebrowser.views.FileListCellData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Has the pictures and videos of one folder scanned into the system's media store, so that other
 * apps (the gallery) see them. The scan runs in the background.
 */
public class MediaScanner {

    public MediaScanner(Context context, File folder) {
        File[] files = folder.listFiles();
        List<String> paths = new ArrayList<>();
        // listFiles gives null for a missing or unreadable folder; that case, like an empty
        // folder, scans nothing.
        if (files != null) {
            for (File f : files) {
                if (FileListCellData.isMedia(f)) {
                    paths.add(f.getPath());
                }
            }
        }
        if (!paths.isEmpty()) {
            // The scan gets the application context rather than the passed one, and no callback,
            // so no one is told when it ends.
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    paths.toArray(new String[0]), null, null);
        }
    }
}
