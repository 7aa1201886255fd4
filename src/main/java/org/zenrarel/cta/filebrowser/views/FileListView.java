package org.zenrarel.cta.filebrowser.views;

import android.content.Context;
import android.widget.LinearLayout;

import org.zenrarel.cta.lib.android.java.controls.IViewController;

// SKELETON: to be written
public class FileListView extends LinearLayout {
    public Object navigateToListener;

    public FileListView(Context context, IViewController vc, String rootPath) {
        super(context);
    }

    public void setRootPath(String rootPath) {
    }

    public boolean isDelete() {
        return false;
    }

    public void onTitleCancel() {
    }

    public void cancelAsyncLoad() {
    }
}
