/*
 * Stand-in for the FFmpeg-Android library's exception (not served here), named in the app's
 * throws clauses.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
