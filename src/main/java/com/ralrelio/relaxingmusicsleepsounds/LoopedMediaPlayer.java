/*
 * Plays one raw audio resource on a loop through a MediaPlayer, fading linearly in and out on
 * Android O and later. The outer class holds the volume and the track duration and forwards each
 * call to an inner VolumeShapedPlayer. That inner player owns the MediaPlayer and its VolumeShaper
 * and reads the outer context and volume, so the constructor must set context before creating it.
 * After release() the inner player is dropped, and each later call does nothing or returns 0 or
 * false.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.VolumeShaper;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.medio.catchexception.CatchException;

public class LoopedMediaPlayer {

    private Context context;
    /**
     * Float volume in the form MediaPlayer.setVolume takes. The inner player both reads and writes
     * this field.
     */
    private float volume = 1.0f;
    private int trackDuration = 0;
    private VolumeShapedPlayer player = null;

    class VolumeShapedPlayer {

        private MediaPlayer mediaPlayer = null;
        /**
         * Records what was requested, not the MediaPlayer's state: play2 sets it to true even when
         * no MediaPlayer exists.
         */
        private boolean playing = false;
        private VolumeShaper shaper = null;

        /**
         * On Android N and later, first tries to create the player with music attributes and a
         * newly generated audio session. If that is unavailable or throws, it falls back to the
         * plain create call. The partial wake lock keeps the CPU running during playback. Returns
         * null when both attempts fail.
         */
        private MediaPlayer createPlayer(Context context, int audioRes) {

            MediaPlayer mp = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int session = am.generateAudioSessionId();
                if (session != AudioManager.ERROR) {
                    AudioAttributes attributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    try {
                        mp = MediaPlayer.create(context, audioRes, attributes, session);
                    } catch (Exception e) {
                        CatchException.logException(e);
                    }
                }
            }

            if(mp==null) {
                mp= MediaPlayer.create(context, audioRes);
            }

            if (mp != null) {
                mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            } else {
                CatchException.log("createMediaPlayer() MediaPlayer=null");
            }

            return mp;
        }

        public VolumeShapedPlayer(int audioRes) {

            mediaPlayer = createPlayer(context, audioRes);

            if(mediaPlayer!=null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The curve ramps volume from 0 to 1 over CROSS_FADING_TIME_MS. Applying PLAY
                    // runs it forward as a fade-in; REVERSE runs it back as a fade-out.
                    VolumeShaper.Configuration configuration =
                            new VolumeShaper.Configuration.Builder()
                                    .setDuration(LoopedPlayer.CROSS_FADING_TIME_MS)
                                    .setCurve(new float[]{0f, 1f}, new float[]{0f, 1f})
                                    .setInterpolatorType(VolumeShaper.Configuration.INTERPOLATOR_TYPE_LINEAR)
                                    .build();

                    shaper = mediaPlayer.createVolumeShaper(configuration);
                }

                // set initial volume
                mediaPlayer.setVolume(volume, volume);

                // MediaPlayer handles the looping itself, so the track restarts with no completion
                // handling here.
                mediaPlayer.setLooping(true);
            }
        }

        public int getCurrentPosition2() { return (mediaPlayer!=null ? mediaPlayer.getCurrentPosition() : 0); }

        public boolean isPlaying2() { return this.playing; }

        @TargetApi(Build.VERSION_CODES.O)
        public void pause2(boolean force) {

            // The fade-out is started, but pause() follows at once without waiting for the ramp.
            // The force argument is not read.
            if(shaper!=null) {
                shaper.apply(VolumeShaper.Operation.REVERSE);
            }

            if(mediaPlayer!=null) mediaPlayer.pause();

            this.playing= false;
        }

        @TargetApi(Build.VERSION_CODES.O)
        public void play2() {

            if (mediaPlayer != null) {
                // Skips starting when already playing, so repeated calls neither restart playback
                // nor restart the fade-in.
                if (!(mediaPlayer.isPlaying())) {
                    // set initial volume
                    this.mediaPlayer.setVolume(LoopedMediaPlayer.this.volume, LoopedMediaPlayer.this.volume);

                    mediaPlayer.start();

                    if(shaper!=null) {
                        shaper.apply(VolumeShaper.Operation.PLAY);
                    }
                }
            }

            this.playing= true;
        }

        @TargetApi(Build.VERSION_CODES.O)
        public void release2(boolean force) {

            if(mediaPlayer!=null) {

                // A forced release, or any SDK without VolumeShaper, stops and frees the player
                // immediately.
                if (force || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {

                    if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                } else {

                    // Otherwise the player is detached from any successor and completion callback
                    // and faded out. It is then freed on a Handler after CROSS_FADING_TIME_MS so
                    // the fade can finish. The Handler binds to the calling thread, which
                    // therefore needs a Looper.
                    mediaPlayer.setNextMediaPlayer(null);
                    mediaPlayer.setOnCompletionListener(null);

                    if (shaper != null) {
                        shaper.apply(VolumeShaper.Operation.REVERSE);
                    }

                    // The final local copy is needed because the field is cleared right below,
                    // before the delayed task runs.
                    final MediaPlayer mediaPlayerToRelease = mediaPlayer;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            if (mediaPlayerToRelease != null) {
                                if (mediaPlayerToRelease.isPlaying()) mediaPlayerToRelease.stop();
                                mediaPlayerToRelease.reset();
                                mediaPlayerToRelease.release();
                            }
                        }
                    }, LoopedPlayer.CROSS_FADING_TIME_MS);
                }

                // Once these fields are cleared, later calls on this instance do nothing, even
                // while the delayed release is still pending.
                mediaPlayer = null;
                shaper = null;
            }
        }

        public void setTrackPosition2(int position_sec) {

            // Seconds are converted to milliseconds: 90 seeks to 90000 ms.
            if(mediaPlayer!=null) mediaPlayer.seekTo(position_sec*1000);
        }

        public void setVolume2(float volume) {

            if(mediaPlayer!=null) mediaPlayer.setVolume(volume, volume);

            // Also written to the outer field, so the next play2 starts at this volume.
            LoopedMediaPlayer.this.volume= volume;
        }

        @TargetApi(Build.VERSION_CODES.O)
        public void stop2(boolean force) {

            // As in pause2, the fade-out is only triggered; stop() cuts playback without waiting
            // for it.
            if(shaper!=null) {
                shaper.apply(VolumeShaper.Operation.REVERSE);
            }

            if(mediaPlayer!=null) {
                mediaPlayer.stop();
                // A stopped player must be prepared again before play2() can start it.
                try {
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    CatchException.logException(e);
                }
            }

            this.playing= false;
        }
    }

    public LoopedMediaPlayer(Context context, int audioRes) {

        this.context = context;
        // The duration is read separately from the file's metadata, in milliseconds. It is 0 when
        // it cannot be read.
        this.trackDuration = LoopedPlayer.getTrackDuration(this.context, audioRes);
        this.player = new VolumeShapedPlayer(audioRes);
    }

    public int getCurrentPosition() { return (this.player!=null ? player.getCurrentPosition2() : 0); }

    public int getTrackDuration() {
        return trackDuration;
    }

    public boolean isPlaying() { return (this.player!=null ? player.isPlaying2() : false); }

    public void pause() {

        if(this.player!=null) this.player.pause2(false);
    }

    public synchronized boolean play(int volume) {

        // The int volume is converted by GroupedAudioPlayers and stored before play2 reads it. The
        // method returns true in every case.
        this.volume= GroupedAudioPlayers.convertIntVolumeToFloatVolume(volume);

        if(this.player!=null) this.player.play2();
        return true;
    }

    public void release(boolean force) {

        if(this.player!=null) this.player.release2(force);

        this.player = null;
    }

    public void setTrackPosition(int position_sec) {

        if(this.player!=null) this.player.setTrackPosition2(position_sec);
    }

    public void setVolume(float volume) {

        if(this.player!=null) this.player.setVolume2(volume);

        // Stored even after release, when no inner player is left.
        this.volume= volume;
    }

    public void stop() {

        if(this.player!=null) this.player.stop2(false);
    }

}
