/*
 * Starts an ffmpeg command without blocking and reports to a CompressListener: first progress with
 * the command text, then success or failure once mobile-ffmpeg calls back.
 */
package org.zenrarel.cta;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

/**
 * Runs an ffmpeg command through mobile-ffmpeg and tells the listener how it ended.
 */
public class Compressor {

    public long execCommand(final String command, final CompressListener listener) {
        listener.onExecProgress(command);
        // Returns at once with mobile-ffmpeg's execution id; the listener hears the outcome later,
        // in the callback.
        return FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // Only a return code of 0 counts as success; any other, such as 1, is reported as
                // "rc=1".
                if (returnCode == 0) {
                    listener.onExecSuccess(command);
                } else {
                    listener.onExecFail("rc=" + returnCode);
                }
            }
        });
    }
}
