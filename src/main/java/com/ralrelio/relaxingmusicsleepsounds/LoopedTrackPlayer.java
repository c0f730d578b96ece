/*
 * Wraps a one-stream SoundPool around a single raw sound, loops it endlessly and holds a partial
 * wake lock while it plays. The constructor starts an asynchronous load. A play() before the load
 * ends only records the request, and the load-complete listener starts the stream later. The
 * position is not read from the pool; it is estimated from the clock since the stream last
 * started, plus the offset saved at the last pause, wrapped by the track duration. release(false)
 * lowers the volume in steps on the main looper before it frees the pool.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

/**
 * The "advanced" engine: the platform decodes the raw sound once into memory and loops it without
 * a gap. A play() that comes before the decoding has finished starts when it finishes.
 */
public class LoopedTrackPlayer {

    private final SoundPool pool;
    private final int soundId;
    private final int duration;
    private final PowerManager.WakeLock wakeLock;
    private boolean loaded = false;
    private boolean playing = false;
    private int streamId = 0;
    private float volume = 1.0f;
    /** Position, in ms, when playback last paused; and the clock reading when it last started. */
    private long pausedAt = 0, startedAt = 0;

    public LoopedTrackPlayer(Context context, int audioRes) {
        this.duration = LoopedPlayer.getTrackDuration(context, audioRes);
        this.pool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LoopedPlayer.TAG);
        this.wakeLock.setReferenceCounted(false);
        // Status 0 means the load succeeded; an earlier play() has already set playing, so the
        // stream starts here.
        this.pool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            loaded = status == 0;
            if (loaded && playing) startStream();
        });
        this.soundId = this.pool.load(context, audioRes, 1);
        // SoundPool.load returns 0 when it cannot load the resource, so construction fails instead
        // of leaving a player that never sounds.
        if (this.soundId == 0) throw new IllegalStateException("Cannot load sound " + audioRes);
    }

    private void startStream() {
        // Loop count -1 repeats forever at rate 1.0; with maxStreams 1 this is the only stream.
        streamId = pool.play(soundId, volume, volume, 1, -1, 1.0f);
        startedAt = SystemClock.elapsedRealtime();
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        // Example: paused at 5000 ms, then playing 3000 ms since startedAt, with a 6000 ms track,
        // gives 8000 % 6000 = 2000.
        long position = pausedAt + (playing && streamId != 0 ? SystemClock.elapsedRealtime() - startedAt : 0);
        return duration > 0 ? (int) (position % duration) : 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play(int volume) {
        this.volume = GroupedAudioPlayers.convertIntVolumeToFloatVolume(volume);
        playing = true;
        wakeLock.acquire();
        // Until loading completes only the request is kept; the load listener starts the stream.
        if (!loaded) return;
        // A paused stream resumes at the new volume and the clock restarts, while pausedAt keeps
        // the earlier offset.
        if (streamId != 0) {
            pool.setVolume(streamId, this.volume, this.volume);
            pool.resume(streamId);
            startedAt = SystemClock.elapsedRealtime();
        } else {
            startStream();
        }
    }

    public void pause() {
        if (streamId != 0) {
            // The position is saved before playing turns false, because getCurrentPosition counts
            // elapsed time only while playing.
            pausedAt = getCurrentPosition();
            pool.pause(streamId);
        }
        playing = false;
        releaseWakeLock();
    }

    public void stop() {
        if (streamId != 0) pool.stop(streamId);
        streamId = 0;
        // Clearing the offset and the stream id makes the next play() start a fresh stream from
        // position 0.
        pausedAt = 0;
        playing = false;
        releaseWakeLock();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (streamId != 0) pool.setVolume(streamId, volume, volume);
    }

    public void releaseWakeLock() {
        if (wakeLock.isHeld()) wakeLock.release();
    }

    /** Without force the sound fades out over LoopedPlayer.CROSS_FADING_TIME_MS before release. */
    public void release(boolean force) {
        playing = false;
        releaseWakeLock();
        if (force || streamId == 0) {
            pool.release();
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final int steps = 7;
        for (int i = 1; i <= steps; i++) {
            // Seven steps each lower the volume by a seventh; volume 0.7 gives 0.6, 0.5, down to
            // 0, posted at CROSS_FADING_TIME_MS/7 intervals.
            final float v = volume * (steps - i) / steps;
            handler.postDelayed(() -> pool.setVolume(streamId, v, v), (long) LoopedPlayer.CROSS_FADING_TIME_MS * i / steps);
        }
        // This shares its delay with the last step but is posted after it, so the main looper runs
        // the silencing step first.
        handler.postDelayed(pool::release, LoopedPlayer.CROSS_FADING_TIME_MS);
    }
}
