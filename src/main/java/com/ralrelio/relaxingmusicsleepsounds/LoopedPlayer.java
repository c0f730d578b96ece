/*
 * Wraps either a LoopedMediaPlayer or a LoopedTrackPlayer for one raw audio resource, chosen once
 * at creation by useAdvancedPlayer, and forwards playback calls to whichever one exists. The
 * constructor sets at most one of the two fields. Every method null-checks both, so after a failed
 * track-player construction or after destroy(), calls do nothing and report 0 or false. The class
 * also supplies the shared cross-fade time and a helper that reads a resource's duration from its
 * metadata.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.medio.catchexception.CatchException;

public class LoopedPlayer {

    public static final String TAG = "LoopedPlayer";

    public static final int AUDIO_INTERRUPTING_TIME_MIN = 0;

    /**
     * Fade length in milliseconds that LoopedMediaPlayer uses when starting, pausing, stopping and
     * releasing. It is static and not final. A change affects shapers built afterwards and delayed
     * releases scheduled afterwards.
     */
    public static int CROSS_FADING_TIME_MS = 700;

    private Context context = null;
    private LoopedTrackPlayer trackPlayer = null;
    private LoopedMediaPlayer mediaPlayer = null;

    private static Uri resourceUri(Context context, int resourceId) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + resources.getResourcePackageName(resourceId)
                + '/' + resources.getResourceTypeName(resourceId)
                + '/' + resources.getResourceEntryName(resourceId));
    }

    public static LoopedPlayer create(Context context, int resid, boolean useAdvancedPlayer) {

        return new LoopedPlayer(context, resid, useAdvancedPlayer);
    }

    /**
     * Returns the duration in milliseconds parsed from the METADATA_KEY_DURATION string. It
     * returns 0 when the key is absent or any step throws; that exception is printed and not
     * passed on.
     */
    public static int getTrackDuration(Context context, int audioId) {

        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            Uri uri = resourceUri(context.getApplicationContext(), audioId);
            retriever.setDataSource(context.getApplicationContext(), uri);
            String metadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            if (metadata != null) duration = Integer.parseInt(metadata);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // release() declares a checked exception on newer SDKs; pass it on unchanged
            try {
                retriever.release();
            } catch (Exception e) {
                throw rethrow(e);
            }
        }

        return duration;
    }

    private LoopedPlayer(Context context, int audioRes, boolean useAdvancedPlayer) {

        this.context = context;

        // The track player's constructor may throw. The exception is logged and trackPlayer stays
        // null, so this instance then plays nothing.
        if(!useAdvancedPlayer) {
            this.mediaPlayer = new LoopedMediaPlayer(this.context, audioRes);
        } else {
            try {
                this.trackPlayer = new LoopedTrackPlayer(this.context, audioRes);
            } catch(Exception e) {
                CatchException.logException(e);
            }

        }
    }

    public void destroy() {

        if(this.mediaPlayer!=null) {
            // destroy always forces an immediate release and clears both fields, whereas
            // release(force) leaves them set.
            this.mediaPlayer.release(true);
            this.mediaPlayer = null;
        }

        if(this.trackPlayer!=null) {
            this.trackPlayer.release(true);
            this.trackPlayer = null;
        }
    }

    public int getCurrentPosition() {
        if(this.mediaPlayer!=null) {
            return this.mediaPlayer.getCurrentPosition();
        } else if(this.trackPlayer!=null) {
            return this.trackPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if(this.mediaPlayer!=null) {
            return this.mediaPlayer.getTrackDuration();
        } else if(this.trackPlayer!=null) {
            return this.trackPlayer.getDuration();
        }
        return 0;
    }

    public boolean isPlaying() {

        boolean ret= false;
        if(this.mediaPlayer!=null) {
            // The two states are combined with OR; with only one player set, the result is that
            // player's state.
            ret |= this.mediaPlayer.isPlaying();
        }
        if(this.trackPlayer!=null) {
            ret |= this.trackPlayer.isPlaying();
        }
        return ret;
    }

    public void pause() {

        // Only a player that is currently playing gets paused or stopped, and start below only
        // starts an idle one, so idle players are left untouched.
        if(this.trackPlayer!=null && this.trackPlayer.isPlaying()) {
            this.trackPlayer.pause();
        }
        if(this.mediaPlayer!=null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    public void release(boolean force) {

        if(this.mediaPlayer!=null) {
            this.mediaPlayer.release(force);
        }
        if(this.trackPlayer!=null) {
            this.trackPlayer.release(force);
        }
    }

    /**
     * Only the track player is asked to release a wake lock, and only while it is playing.
     */
    public void releaseWakeLock() {

        if(this.trackPlayer!=null && this.trackPlayer.isPlaying()) {
            this.trackPlayer.releaseWakeLock();
        }
    }

    public void setTrackPosition(int trackPosition_sec) {

        // Seeking is forwarded only to the media player; with the track player in use, this call
        // has no effect.
        if(this.mediaPlayer!=null) {
            this.mediaPlayer.setTrackPosition(trackPosition_sec);
        }
    }

    public void setVolume(float volume) {

        if(this.mediaPlayer!=null) {
            this.mediaPlayer.setVolume(volume);
        }
        if(this.trackPlayer!=null) {
            this.trackPlayer.setVolume(volume);
        }
    }

    public void start(int volume) {

        if(this.trackPlayer!=null && !(this.trackPlayer.isPlaying())) {
            this.trackPlayer.play(volume);
        }
        if(this.mediaPlayer!=null && !(this.mediaPlayer.isPlaying())) {
            this.mediaPlayer.play(volume);
        }
    }

    public void stop() {

        if(this.trackPlayer!=null && this.trackPlayer.isPlaying()) {
            this.trackPlayer.stop();
        }
        if(this.mediaPlayer!=null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
    }

    /**
     * Throws any Throwable, checked or not, without the caller having to declare it. The cast to
     * the inferred T is unchecked and erased, so the original exception escapes unchanged. The
     * RuntimeException return type lets callers write "throw rethrow(e)" to satisfy flow analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
