/*
 * Stand-in for mobile-ffmpeg's FFmpeg (not served here): hands each command on to the ffmpeg
 * program of this machine. executeAsync starts it with the command's arguments and calls back
 * with its exit code when it ends; cancel stops it with SIGTERM, after which ffmpeg finishes
 * its output file and exits with 255.
 */
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final AtomicLong nextId = new AtomicLong(3000);
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();

    public static long executeAsync(String command, final ExecuteCallback callback) {
        final long id = nextId.incrementAndGet();
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        // The command is split on spaces only, so a quoted argument is broken apart, unlike
        // mobile-ffmpeg, which keeps quoted arguments whole.
        args.addAll(Arrays.asList(command.trim().split(" +")));
        final Process process;
        try {
            process = new ProcessBuilder(args)
                    .redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
        } catch (IOException e) {
            callback.apply(id, 1);
            return id;
        }
        running.put(id, process);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int rc;
                try {
                    rc = process.waitFor();
                } catch (InterruptedException e) {
                    process.destroy();
                    rc = 255;
                }
                running.remove(id);
                // The callback runs on this plain thread, not on the main thread, where
                // mobile-ffmpeg's AsyncTask delivers it.
                callback.apply(id, rc);
            }
        }).start();
        return id;
    }

    public static void cancel(long executionId) {
        Process process = running.get(executionId);
        if (process != null) {
            process.destroy();
        }
    }
}
