// Stand-in for FFmpegKit's session (not served): one run of the ffmpeg program.
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    private final long sessionId;
    volatile Process process;
    volatile boolean cancelled;
    volatile Integer returnCode;
    volatile String output = "";

    FFmpegSession(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionId() {
        return sessionId;
    }

    /** The program's exit code (0 is success), or null when it was cancelled or could not run. */
    public Integer getReturnCode() {
        return returnCode;
    }

    public String getOutput() {
        return output;
    }
}
