package org.zenrarel.cta.filebrowser.views;

import android.content.Context;

import java.io.File;

// SKELETON: to be written
public class FileListCellData {
    private final File file;

    public FileListCellData(Context context, File file, FileListAdapter adapter, int type) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
