// Stand-in for FFmpegKit (not served): runs the same command with the machine's ffmpeg program,
// in the background, and calls back with its result.
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpegKit {

    private static final AtomicLong nextSessionId = new AtomicLong(1);
    private static final List<FFmpegSession> running = new ArrayList<>();

    /** The command's words are split at spaces, as they would be on a device. */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback callback) {
        final FFmpegSession session = new FFmpegSession(nextSessionId.getAndIncrement());
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.addAll(Arrays.asList(command.trim().split("\\s+")));
        synchronized (running) {
            running.add(session);
        }
        Thread thread = new Thread(() -> {
            try {
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                session.process = process;
                if (session.cancelled) process.destroy();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try (InputStream in = process.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) output.write(buffer, 0, n);
                }
                int rc = process.waitFor();
                session.output = output.toString();
                session.returnCode = session.cancelled ? null : rc;
            } catch (Exception e) {
                session.output = String.valueOf(e);
                session.returnCode = null;
            }
            synchronized (running) {
                running.remove(session);
            }
            callback.apply(session);
        }, "ffmpeg-" + session.getSessionId());
        thread.start();
        return session;
    }

    /** Stops every running session; their callbacks get no return code. */
    public static void cancel() {
        synchronized (running) {
            for (FFmpegSession session : running) {
                session.cancelled = true;
                if (session.process != null) session.process.destroy();
            }
        }
    }
}
