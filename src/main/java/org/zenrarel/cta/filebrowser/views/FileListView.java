/*
 * Builds the media browser from the file_list_view layout around a grid fed by FileListAdapter. A
 * load runs on a new background thread that lists the folder, sorts it, makes each cell with its
 * thumbnail, and then posts the list to the main thread. There it replaces the adapter's contents
 * only if that thread is still the current loader. A tap either toggles a mark in delete mode or
 * opens show, which pushes a full-screen ViewController through the IViewController; the delete
 * button removes the marked files.
 */
package org.zenrarel.cta.filebrowser.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.callenia.view.R;

import org.zenrarel.cta.lib.android.java.controls.IViewController;
import org.zenrarel.cta.lib.android.java.controls.ViewController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The media browser's content: a title bar and a grid of the pictures and videos in one folder,
 * newest name first. The title bar's android:onClick handlers are the activity's, so the view must
 * be made with the activity as its context. A tap shows the file full screen; a long press starts
 * the delete mode, in which taps mark files for the delete button.
 */
public class FileListView extends LinearLayout {

    /** Reloads the list when navigation comes back to it, e.g. after a full-screen view. */
    public final ViewController.NavigateToListener navigateToListener =
            new ViewController.NavigateToListener() {
        @Override
        public void onNavigateTo() {
            // Nothing in this class registers the listener; it takes effect only once added to a
            // ViewController's navigateTo list.
            load();
        }
    };

    /**
     * Receives the full-screen views that show pushes, and the pop when one of them is tapped.
     */
    private final IViewController vc;
    private final FileListAdapter adapter;
    private final View deleteButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String rootPath;
    /**
     * Thread of the load in progress, null when none; a load's posted result compares its own
     * thread with this to tell whether it is still wanted.
     */
    private Thread loader;
    /**
     * While true, taps toggle marks instead of opening files.
     */
    private boolean delete;

    public FileListView(Context context, IViewController vc, String rootPath) {
        super(context);
        this.vc = vc;
        setOrientation(VERTICAL);
        // Inflating with this view as the root adds the layout's children to this LinearLayout,
        // which is why the findViewById calls below find them.
        inflate(context, R.layout.file_list_view, this);
        adapter = new FileListAdapter(context);
        GridView grid = findViewById(R.id.file_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileListCellData one = adapter.getItem(position);
                if (delete) {
                    one.setMarked(!one.isMarked());
                } else {
                    show(one);
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                setDelete(true);
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMarked();
            }
        });
        // Runs last because the load's result goes into the adapter, which must already exist.
        setRootPath(rootPath);
    }

    /** Shows the folder at rootPath, loading it in the background. */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
        load();
    }

    public boolean isDelete() {
        return delete;
    }

    /** Leaves the delete mode, dropping the marks. */
    public void onTitleCancel() {
        setDelete(false);
    }

    /** Stops a load in progress; its result is dropped. */
    public void cancelAsyncLoad() {
        if (loader != null) {
            // Interruption is only checked between files, so the thread may still finish the
            // current thumbnail; clearing the field makes its posted result fail the loader ==
            // self check and be dropped.
            loader.interrupt();
            loader = null;
        }
    }

    private void setDelete(boolean on) {
        delete = on;
        // Adapter mode and button visibility change together; switching off also clears every mark
        // through the adapter.
        adapter.setDeleteMode(on);
        deleteButton.setVisibility(on ? VISIBLE : GONE);
    }

    private void load() {
        // Stopping the running load first means only the latest load's result can be applied.
        cancelAsyncLoad();
        final File folder = new File(rootPath);
        // The context is fetched on the calling thread and captured for the cell data built in the
        // background.
        final Context context = getContext();
        loader = new Thread() {
            @Override
            public void run() {
                // Kept so that the posted runnable can compare the thread it came from with
                // loader.
                final Thread self = this;
                final List<FileListCellData> list = new ArrayList<>();
                File[] files = folder.listFiles();
                if (files != null) {
                    // Reverse order of File's natural, path-based comparison: b.jpg comes before
                    // a.jpg, so names that start with a sortable timestamp show newest first.
                    Arrays.sort(files, Collections.reverseOrder());
                    for (File f : files) {
                        if (isInterrupted()) {
                            // A cancelled load returns without posting, so the list on screen
                            // stays as it was.
                            return;
                        }
                        if (FileListCellData.isMedia(f)) {
                            FileListCellData one = new FileListCellData(context, f, adapter, 0);
                            // Thumbnails are decoded on this thread, which is why the whole list
                            // is built before any of it is shown.
                            one.loadThumbnail();
                            list.add(one);
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loader == self) {
                            loader = null;
                            // The list is replaced as a whole: removeAll, then addAll, each of
                            // which notifies the grid.
                            adapter.removeAll();
                            adapter.addAll(list);
                        }
                    }
                });
            }
        };
        loader.start();
    }

    /** Pushes a full-screen view of the file; a tap on it takes it off again. */
    private void show(FileListCellData one) {
        Context context = getContext();
        final View shown;
        final VideoView video;
        // A video starts playing at once, centered at its own size; a picture is decoded for the
        // screen instead.
        if (one.isVideo()) {
            video = new VideoView(context);
            video.setVideoPath(one.getFile().getPath());
            video.start();
            FrameLayout frame = new FrameLayout(context);
            frame.addView(video, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            shown = frame;
        } else {
            video = null;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            ImageView image = new ImageView(context);
            image.setImageBitmap(FileListCellData.decodePicture(one.getFile().getPath(),
                    Math.min(dm.widthPixels, dm.heightPixels)));
            shown = image;
        }
        // The black background covers the grid, since pushed views are drawn over it in the same
        // FrameLayout.
        shown.setBackgroundColor(Color.BLACK);
        shown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video != null) {
                    video.stopPlayback();
                }
                // popTopViewController needs a controller below the top one, and the push that
                // showed this view provides it.
                vc.popTopViewController(true);
            }
        });
        vc.pushViewController(new ViewController(shown), true);
    }

    /** Deletes the marked files; one that cannot be deleted stays in the list. */
    private void deleteMarked() {
        List<FileListCellData> keep = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            FileListCellData one = adapter.getItem(i);
            // Unmarked files are kept; a marked file is dropped only when delete returns true, so
            // one that fails to delete stays listed and still marked.
            if (!(one.isMarked() && one.getFile().delete())) {
                keep.add(one);
            }
        }
        // Only the adapter changes: nothing is reloaded from disk, and delete mode stays on.
        adapter.removeAll();
        adapter.addAll(keep);
    }
}
