/*
 * Wraps an HTTP response in a buffered data stream and cuts it into JPEG frames. readJpeg skips a
 * part's headers up to the JPEG start marker, then reads the body either by the headers'
 * Content-Length or, lacking one, byte by byte up to the end marker. readMjpegFrame decodes those
 * bytes; when the shutter flag is set, it first writes them to a file and broadcasts the file's
 * path. Frames must be read one after another, since each read continues where the previous one
 * stopped.
 */
package org.zenrarel.cta.mjpegplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.callenia.view.MyApplication;

import org.zenrarel.cta.CamtriggaActivity;
import org.zenrarel.cta.TimeUtil;
import org.zenrarel.cta.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the frames of a multipart MJPEG stream, one JPEG part at a time.
 */
public class MjpegInputStream extends DataInputStream {
    private static final String TAG = "MjpegInputStream";
    private static final int MAX_HEADER = 4096;

    public MjpegInputStream(InputStream in) {
        // The 64 KiB buffer keeps the many single-byte reads below from each going to the network.
        super(new BufferedInputStream(in, 64 * 1024));
    }

    /**
     * Opens the stream at url; null when the camera can't be reached.
     */
    public static MjpegInputStream read(String url, File cacheDir) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting waits up to 5 s and each read up to 10 s; a stalled stream then fails
            // with an IOException from read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            return new MjpegInputStream(conn.getInputStream());
        } catch (IOException e) {
            // Any IOException, including a timeout, is logged and becomes null, which the caller
            // must check for.
            Log.i(TAG, "read " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * Returns the next frame, parsed from its part: by Content-Length where the part gives one,
     * else from the JPEG start marker to the end marker. While Util.mCapture is set, the frame is
     * also saved as a photo.
     */
    public Bitmap readMjpegFrame() throws IOException {
        byte[] jpeg = readJpeg();
        // The flag is cleared before saving, so one press saves at most one frame, even when the
        // save fails.
        if (Util.mCapture) {
            Util.mCapture = false;
            savePhoto(jpeg);
        }
        // decodeByteArray gives null for bytes it cannot decode, and the caller receives that
        // null.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private byte[] readJpeg() throws IOException {
        // The part's headers end where the JPEG starts (FF D8).
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        // prev holds the previous byte, so the two-byte marker can be matched one byte at a time.
        int prev = -1;
        int b;
        while ((b = read()) != -1) {
            if (prev == 0xFF && b == 0xD8) {
                break;
            }
            // Past 4096 bytes the buffer is emptied and collection restarts, which bounds memory
            // when no marker arrives; a Content-Length line read before such a reset is lost.
            if (header.size() > MAX_HEADER) {
                header.reset();
            }
            header.write(b);
            prev = b;
        }
        if (b == -1) {
            throw new IOException("end of stream");
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream(128 * 1024);
        // The search consumed both marker bytes, so they are put back at the start of the frame.
        jpeg.write(0xFF);
        jpeg.write(0xD8);
        // ISO-8859-1 maps every byte to one char, so any header bytes decode without error.
        int length = contentLength(header.toString("ISO-8859-1"));
        // Content-Length counts the whole JPEG, so 2 fewer bytes remain: for 50000, 49998 are read
        // after the marker. A value of 2 or less, or -1 for a missing or unparsable header, falls
        // back to scanning.
        if (length > 2) {
            byte[] rest = new byte[length - 2];
            // readFully blocks until every byte has arrived and throws EOFException if the stream
            // ends first.
            readFully(rest);
            jpeg.write(rest);
        } else {
            // No length given: up to the end marker (FF D9).
            prev = -1;
            while ((b = read()) != -1) {
                // Each byte is written before the check, so the end marker is included in the
                // frame.
                jpeg.write(b);
                if (prev == 0xFF && b == 0xD9) {
                    break;
                }
                prev = b;
            }
            if (b == -1) {
                throw new IOException("end of stream");
            }
        }
        return jpeg.toByteArray();
    }

    private static int contentLength(String header) {
        // Lines may end in CRLF or LF; the first Content-Length line wins, matched ignoring case
        // and surrounding spaces.
        for (String line : header.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                try {
                    return Integer.parseInt(line.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    // A malformed number counts the same as no length at all.
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Saves the frame under DCIM/photo and tells the camera screen with CAPTURE_DATA.
     */
    private static void savePhoto(byte[] jpeg) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DCIM + File.separator + "photo");
        dir.mkdirs();
        File file = new File(dir, TimeUtil.getCurrentDateString() + "-" + TimeUtil.getCurrentTimeString() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            Log.e(TAG, "savePhoto " + file + " failed: " + e);
            // On failure no broadcast is sent, so the camera screen only hears about photos that
            // were written.
            return;
        }
        Intent intent = new Intent(CamtriggaActivity.CAPTURE_DATA);
        intent.putExtra("data", file.getPath());
        // Requires MyApplication.onCreate to have run, since the context comes from its static
        // field.
        MyApplication.getContext().sendBroadcast(intent);
    }
}
