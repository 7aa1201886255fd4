/*
 * Checks small helpers on their own: TimeUtil's two-digit padding and underscore-based date
 * formats, JSONProtocol accepting JSON objects only, and CheckPermission against a Robolectric
 * application where only read storage is granted.
 */
package org.zenrarel.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import renrotix.paizhaocaiqie.permission.request.CheckPermission;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void timeUtilPadsAndFormats() {
        // Single digits get a leading zero, so 7 becomes "07"; 12 is unchanged.
        assertEquals("07", TimeUtil.timeFormat(7));
        assertEquals("12", TimeUtil.timeFormat(12));
        // The date part uses underscores and the combined string uses colons in the time; the
        // time-only string uses underscores instead.
        assertTrue(TimeUtil.getCurrentDateTimeString().matches("\\d{4}_\\d\\d_\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(TimeUtil.getCurrentDateString().matches("\\d{4}_\\d\\d_\\d\\d"));
        assertTrue(TimeUtil.getCurrentTimeString().matches("\\d\\d_\\d\\d_\\d\\d"));
    }

    @Test
    public void jsonProtocolPassesJsonObjectsOnly() {
        JSONProtocol protocol = new JSONProtocol();
        // A JSON object comes back as the same text.
        assertEquals("{\"command\":\"12\"}", protocol.processInput("{\"command\":\"12\"}"));
        // Anything that is not JSON gets a fixed error string.
        assertEquals("ERROR: Not a JSON string", protocol.processInput("PHOTOGRAPH"));
    }

    @Test
    public void checkPermissionListsTheDeniedInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(app).grantPermissions(read);
        // Denied permissions come back in request order with duplicates kept: {write, read, write}
        // gives [write, write].
        assertEquals(Arrays.asList(write, write),
                CheckPermission.checkPermissionDenied(app, new String[] {write, read, write}));
        assertFalse(CheckPermission.checkPermissionAllGranted(app, new String[] {read, write}));
        // True only when every listed permission is granted.
        assertTrue(CheckPermission.checkPermissionAllGranted(app, new String[] {read}));
    }
}
