/*
 * Holds one listed file together with a square thumbnail and a delete mark. loadThumbnail either
 * decodes a picture at reduced size or takes a frame from a video, then crops the result to a
 * square 96 density-independent pixels on a side. getThumbnail returns null until that has run.
 * Changing the mark tells the adapter to redraw.
 */
package org.zenrarel.cta.filebrowser.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * One picture or video of the list, with its thumbnail and its delete-mode mark.
 */
public class FileListCellData {
    private final File file;
    private final FileListAdapter adapter;
    private final int size;
    private Bitmap thumbnail;
    private boolean marked;

    /**
     * @param type kind of cell; 0, a media file, is the only kind
     */
    public FileListCellData(Context context, File file, FileListAdapter adapter, int type) {
        this.file = file;
        this.adapter = adapter;
        // Thumbnail edge in pixels: 96 scaled by screen density, so 288 at density 3.
        size = (int) (96 * context.getResources().getDisplayMetrics().density);
    }

    public File getFile() {
        return file;
    }

    /** True for the files the browser lists: .jpg, .jpeg and .mp4. */
    public static boolean isMedia(File f) {
        // The test looks at the name only, ignoring case: PHOTO.JPG and a.jpeg pass, while
        // a.jpg.txt and a directory named x.mp4 do not.
        return f.isFile() && f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|mp4)");
    }

    /**
     * Anything isMedia accepts that does not end in .mp4 is treated as a picture.
     */
    boolean isVideo() {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(".mp4");
    }

    /** Decodes the thumbnail, null if the file cannot be read. Slow: call it off the main thread. */
    void loadThumbnail() {
        Bitmap source = null;
        if (!isVideo()) {
            source = decodePicture(file.getPath(), size);
        } else {
            try {
                source = ThumbnailUtils.createVideoThumbnail(file.getPath(),
                        MediaStore.Video.Thumbnails.MINI_KIND);
            } catch (RuntimeException e) {
                // an unreadable video simply has no thumbnail
            }
        }
        // extractThumbnail crops the center to size by size; the recycle option lets it recycle
        // the larger source bitmap.
        thumbnail = ThumbnailUtils.extractThumbnail(source, size, size,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    Bitmap getThumbnail() {
        return thumbnail;
    }

    boolean isMarked() {
        return marked;
    }

    void setMarked(boolean marked) {
        this.marked = marked;
        adapter.notifyDataSetChanged();
    }

    /** Decodes a picture subsampled so that its shorter side stays at least size pixels. */
    static Bitmap decodePicture(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Subsampling follows the shorter side, e.g. a 4000x3000 picture with size 288 gives 3000
        // / 288 = 10. A picture smaller than size gives 0, and a failed bounds pass leaves -1 in
        // outWidth and outHeight; in both cases max keeps the value at 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
        return BitmapFactory.decodeFile(path, options);
    }
}
