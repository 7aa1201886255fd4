package org.zenrarel.cta;

/**
 * Flags shared by the camera screen and the media browser.
 */
public class Util {
    /** The media browser shows DCIM/photo when true, DCIM/video when false. */
    public static boolean FOLDER_SHOW_PICTURE = true;
    /** Set by the shutter button: the next frame read from the stream is saved as a photo. */
    public static boolean mCapture = false;
    /** The light state last requested from the camera. */
    public static boolean mLight = false;
}
