/*
 * Tests the media browser opened from the camera screen's playback button. setUp grants storage
 * permissions and fills DCIM/photo with jpg, jpeg and mp4 files plus two other files, and
 * DCIM/video with one mp4. The main test drives one DocumentActivity through opening a picture,
 * picking up a new file, the video folder, playback, multi-select delete and two-step back.
 * Util.FOLDER_SHOW_PICTURE is static and selects the folder shown, so it is set to true before and
 * after each test.
 */
package org.zenrarel.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.callenia.view.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenrarel.cta.filebrowser.views.FileListCellData;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {
    /**
     * DCIM/photo, kept so the test can add files and check what is left on disk.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        Util.FOLDER_SHOW_PICTURE = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // notes.txt and d.png are there so the suffix filter can be shown to drop them.
        photo = folder(dcim, "photo", "a.jpg", "b.jpeg", "c.mp4", "notes.txt", "d.png");
        folder(dcim, "video", "v.mp4");
    }

    @After
    public void tearDown() {
        Util.FOLDER_SHOW_PICTURE = true;
    }

    /**
     * createNewFile must report a new file, so a file left over with the same name fails setUp.
     */
    private static File folder(File parent, String name, String... files) throws Exception {
        File dir = new File(parent, name);
        dir.mkdirs();
        for (String f : files) {
            assertTrue(new File(dir, f).createNewFile());
        }
        return dir;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /**
     * Names go into a set, so the grid's order does not matter.
     */
    private static Set<String> names(Adapter a) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < a.getCount(); i++) {
            names.add(((FileListCellData) a.getItem(i)).getFile().getName());
        }
        return names;
    }

    /** Idles the main looper until the background load has put count files in the grid. */
    private static GridView await(DocumentActivity doc, int count) throws Exception {
        GridView grid = doc.findViewById(R.id.file_grid);
        for (int i = 0; i < 300 && grid.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    /**
     * No bound: the name must be present, or getItem fails once past the end.
     */
    private static int indexOf(GridView grid, String name) {
        for (int i = 0; ; i++) {
            if (((FileListCellData) grid.getAdapter().getItem(i)).getFile().getName().equals(name)) {
                return i;
            }
        }
    }

    @Test
    public void browsesViewsSwitchesDeletesAndLeaves() throws Exception {
        CamtriggaActivity cam = Robolectric.buildActivity(CamtriggaActivity.class).setup().get();
        cam.findViewById(R.id.img_playback).performClick();
        // The browser is built from the intent the camera screen started, so it gets the same
        // extras as in the app.
        DocumentActivity doc = Robolectric.buildActivity(DocumentActivity.class,
                shadowOf(cam).getNextStartedActivity()).setup().get();
        GridView grid = await(doc, 3);
        assertEquals(set("a.jpg", "b.jpeg", "c.mp4"), names(grid.getAdapter()));

        // a file added while a picture is shown appears once the list is on top again
        ViewGroup stack = (ViewGroup) doc.getRootViewController().getViewStack();
        // Opening a picture pushes an ImageView onto the view stack above the grid.
        grid.performItemClick(null, indexOf(grid, "a.jpg"), 0);
        assertTrue(stack.getChildAt(1) instanceof ImageView);
        assertTrue(new File(photo, "e.jpg").createNewFile());
        // Clicking the picture pops it; with the grid on top again it reloads, so e.jpg brings the
        // count to 4.
        stack.getChildAt(1).performClick();
        assertEquals(1, stack.getChildCount());
        await(doc, 4);

        // The video button sets FOLDER_SHOW_PICTURE to false and starts a new DocumentActivity
        // instead of switching in place.
        doc.findViewById(R.id.btn_video).performClick();
        Intent videos = shadowOf(doc).getNextStartedActivity();
        assertFalse(Util.FOLDER_SHOW_PICTURE);
        DocumentActivity vdoc = Robolectric.buildActivity(DocumentActivity.class, videos).setup().get();
        GridView vgrid = await(vdoc, 1);
        assertEquals(set("v.mp4"), names(vgrid.getAdapter()));
        vgrid.performItemClick(null, 0, 0);
        ViewGroup vstack = (ViewGroup) vdoc.getRootViewController().getViewStack();
        // A video opens as a container whose first child is a VideoView; clicking the container
        // closes it.
        assertTrue(((ViewGroup) vstack.getChildAt(1)).getChildAt(0) instanceof VideoView);
        vstack.getChildAt(1).performClick();
        assertEquals(1, vstack.getChildCount());
        // Volume keys are not consumed.
        assertFalse(vdoc.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // This event has repeat count 1, as from a held key; it must neither start an activity nor
        // finish.
        vdoc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertNull(shadowOf(vdoc).getNextStartedActivity());
        assertFalse(vdoc.isFinishing());
        // A plain back press returns to the camera screen and finishes.
        vdoc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CamtriggaActivity.class.getName(),
                shadowOf(vdoc).getNextStartedActivity().getComponent().getClassName());
        assertTrue(vdoc.isFinishing());

        View delete = doc.findViewById(R.id.btn_delete);
        // The delete button stays hidden until selection mode starts.
        assertEquals(View.GONE, delete.getVisibility());
        // The long click goes straight to the listener and must show the delete button.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(View.VISIBLE, delete.getVisibility());
        grid.performItemClick(null, indexOf(grid, "b.jpeg"), 0);
        delete.performClick();
        // Only b.jpeg is gone from disk, and files the grid never listed stay untouched.
        assertEquals(set("a.jpg", "c.mp4", "e.jpg", "notes.txt", "d.png"), set(photo.list()));
        assertEquals(set("a.jpg", "c.mp4", "e.jpg"), names(grid.getAdapter()));

        // The first back press only leaves selection mode; the second returns to the camera
        // screen.
        doc.findViewById(R.id.btn_back).performClick();
        assertEquals(View.GONE, delete.getVisibility());
        assertNull(shadowOf(doc).getNextStartedActivity());
        doc.findViewById(R.id.btn_back).performClick();
        assertEquals(CamtriggaActivity.class.getName(),
                shadowOf(doc).getNextStartedActivity().getComponent().getClassName());
        assertTrue(doc.isFinishing());
    }

    @Test
    public void cameraThumbnailListTakesJpgJpegAndMp4Only() throws Exception {
        CamtriggaActivity cam = Robolectric.buildActivity(CamtriggaActivity.class).setup().get();
        // The camera screen's private thumbnail adapter, read by reflection, must apply the same
        // jpg/jpeg/mp4 filter as the browser.
        Field adapter = CamtriggaActivity.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        assertEquals(set("a.jpg", "b.jpeg", "c.mp4"), names((Adapter) adapter.get(cam)));
    }
}
