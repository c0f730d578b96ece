/*
 * Runs a foreground service that plays a group of looping sounds for one track index, and keeps a
 * media-style notification and a MediaSessionCompat in step with that playback. onStartCommand
 * builds the notification channel, the notification and the session, then goes foreground;
 * registerActionReceiver adds the notification buttons and listens for the broadcasts "action1" to
 * "action5". playAt calls setCurrentTrack, which loads PlayersGroupSettings for the index and
 * either rebuilds or syncs the playlist, then pushes metadata and playback state. Item 1 of the
 * playlist is the main track, so it is the item read for duration, position and seek. A short
 * sleep timer sets a volume slope that fades every item, and the released flag lets fadeOutAndStop
 * run its teardown once.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.medio.catchexception.CatchException;
import com.medio.locale.LocaleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.FadeOutCallback;
import unnamed.MediaSessionCallback;
import unnamed.MetadataUpdateTask;
import unnamed.MusicBinder;
import unnamed.ProgressTicker;
import unnamed.ResourceHelper;
import unnamed.ScreenReceiver;

public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener {
    public static final int DEFAULT_VALUE = 0;
    public AudioManager audioManager;
    public Intent broadcastIntent;
    public Intent activityIntent;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public PendingIntent contentPendingIntent;
    /**
     * Groups the players for the current track. It is created in onCreate, so methods that read it
     * without a null check need onCreate to have run first.
     */
    public GroupedAudioPlayers playlist;
    public boolean previousSkipped;
    public boolean nextSkipped;
    /**
     * Index into resourceNames and enabledFlags. It stays -1 until setCurrentTrack or a skip sets
     * it.
     */
    public int currentIndex;
    /**
     * Request code shared by every activity PendingIntent, so the notification's content intent
     * and its replacements match one another.
     */
    public final int requestCode;
    public ArrayList<String> resourceNames;
    /**
     * One flag per track index. isPlayableIndex treats any nonzero value as enabled, but the skip
     * methods count only entries equal to 1.
     */
    public final ArrayList<Integer> enabledFlags;
    public final MusicBinder binder;
    public final Handler handler;
    public final ProgressTicker tickRunnable;
    /**
     * Seconds used for the fade offset and the timer text. When this is 0, the text reads "select
     * timer".
     */
    public int sleepTimerSeconds;
    /**
     * Value last passed to setSleepTimer. Here it only picks the Timer icon, and 3600 picks the
     * infinite icon.
     */
    public int timerSetting;
    public int lastReportedTimer;
    public int repeatPosition;
    public boolean slideshowEnabled;
    public MediaSessionCompat mediaSession;
    public MediaMetadataCompat.Builder metadataBuilder;
    /**
     * Slope of the fade, in volume per second. It is 0 when no fade is active, so the offset
     * (speedBaseline - sleepTimerSeconds) * speedFactor is then 0.
     */
    public float speedFactor;
    /**
     * Timer value at the moment speedFactor was last computed. The fade offset is measured from
     * this point.
     */
    public int speedBaseline;
    public int pendingCount;
    /**
     * Set once by fadeOutAndStop. After that, registerActionReceiver, playAt and onStartCommand
     * return early.
     */
    public final AtomicBoolean released;
    public boolean pausedByFocus;
    /**
     * Set on a full focus loss on API 31. While it is set, updatePlaybackState reports paused.
     */
    public boolean needsRestart;
    public boolean premiumPurchased;
    /**
     * Only read and cleared in updatePlaybackState. When true, that method pushes the track
     * duration into the session metadata and refreshes the notification.
     */
    public boolean metadataDirty;
    public ScreenReceiver receiver;
    public boolean receiverRegistered;
    public boolean stopRequested;
    public boolean activityInForeground;
    /**
     * Single thread, so MetadataUpdateTask runs run one after another in submission order.
     * releaseResources shuts it down.
     */
    public final ExecutorService executor;

    public MusicService() {
        this.playlist = null;
        this.previousSkipped = false;
        this.nextSkipped = false;
        // -1 means no track has been selected yet.
        this.currentIndex = -1;
        this.requestCode = 1000;
        this.enabledFlags = new ArrayList<>();
        this.binder = new MusicBinder(this);
        // The no-argument Handler binds to the looper of the thread that builds the service, and
        // the ticker is posted on it.
        this.handler = new Handler();
        this.sleepTimerSeconds = 0;
        this.timerSetting = 0;
        this.lastReportedTimer = 0;
        this.repeatPosition = 0;
        this.slideshowEnabled = false;
        this.mediaSession = null;
        this.metadataBuilder = null;
        this.speedFactor = 0.0f;
        this.speedBaseline = 0;
        this.pendingCount = 0;
        this.released = new AtomicBoolean(false);
        this.pausedByFocus = false;
        this.needsRestart = false;
        this.premiumPurchased = false;
        this.metadataDirty = false;
        this.receiver = null;
        this.receiverRegistered = false;
        this.stopRequested = false;
        this.executor = Executors.newSingleThreadExecutor();
        this.tickRunnable = new ProgressTicker(21, this);
    }

    /**
     * Hours are dropped by the % 60 on minutes. For example, 3725 s gives minutes 62 % 60 = 2 and
     * seconds 5, which prints "02:05".
     */
    public static String formatMinutesSeconds(int seconds) {
        return String.format("%02d:%02d", (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Hours are not wrapped. For example, 3725 s gives 1 h, 2 min and 5 s, which prints
     * "01:02:05".
     */
    public static String formatHoursMinutesSeconds(int seconds) {
        return String.format("%02d:%02d:%02d", (seconds / 60) / 60, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Appends actions to notificationBuilder. Callers that rebuild the buttons must call
     * clearActions first, or the buttons pile up.
     */
    public final void registerActionReceiver() {
        if (this.released.get()) {
            return;
        }
        // One Intent is reused. Each getBroadcast call sees the action set just before it, and a
        // distinct request code keeps each PendingIntent separate.
        Intent intent = new Intent();
        IntentFilter filter = new IntentFilter();
        intent.setAction("action4");
        intent.setPackage(getPackageName());
        PendingIntent timerBroadcastPi = PendingIntent.getBroadcast(this, 10001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        intent.setAction("action5");
        intent.setPackage(getPackageName());
        PendingIntent repeatBroadcastPi = PendingIntent.getBroadcast(this, 10002, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Timer and Repeat are always added first, so they are actions 0 and 1.
        this.notificationBuilder.addAction(this.timerSetting != 3600 ? R.drawable.theme_ic_noti_minutes : R.drawable.theme_ic_noti_infinite, "Timer", timerBroadcastPi);
        this.notificationBuilder.addAction(this.slideshowEnabled ? R.drawable.theme_ic_noti_repeat : R.drawable.theme_ic_noti_norepeat, "Repeat", repeatBroadcastPi);
        filter.addAction("action4");
        filter.addAction("action5");
        if (this.premiumPurchased) {
            intent.setAction("action1");
            intent.setPackage(getPackageName());
            PendingIntent prevPi = PendingIntent.getBroadcast(this, 10003, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            intent.setAction("action2");
            PendingIntent stopPi = PendingIntent.getBroadcast(this, 10004, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            intent.setAction("action3");
            PendingIntent nextPi = PendingIntent.getBroadcast(this, 10005, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            this.notificationBuilder.addAction(R.drawable.theme_ic_noti_left, "Previous", prevPi);
            this.notificationBuilder.addAction(R.drawable.theme_ic_noti_stop, "Stop", stopPi);
            this.notificationBuilder.addAction(R.drawable.theme_ic_noti_right, "Next", nextPi);
            MediaStyle mediaStyle = new MediaStyle();
            mediaStyle.setMediaSession(this.mediaSession != null ? this.mediaSession.getSessionToken() : null);
            // Compact view indices 2, 3 and 4 point at Previous, Stop and Next, which come after
            // Timer and Repeat.
            mediaStyle.setShowActionsInCompactView(2, 3, 4);
            this.notificationBuilder.setStyle(mediaStyle);
            filter.addAction("action1");
            filter.addAction("action2");
            filter.addAction("action3");
        } else {
            MediaStyle mediaStyle = new MediaStyle();
            mediaStyle.setMediaSession(this.mediaSession != null ? this.mediaSession.getSessionToken() : null);
            // Without premium only Timer and Repeat exist, so the compact view shows indices 0 and
            // 1.
            mediaStyle.setShowActionsInCompactView(0, 1);
            this.notificationBuilder.setStyle(mediaStyle);
        }
        // The receiver is registered only while none is held, so its filter keeps the actions of
        // the call that registered it.
        if (this.receiver == null) {
            this.receiver = new ScreenReceiver(5, this);
            // RECEIVER_NOT_EXPORTED, together with setPackage on each intent, limits the receiver
            // to this app's own broadcasts.
            ContextCompat.registerReceiver(this, this.receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            this.receiverRegistered = true;
        }
        updateNotification();
    }

    @Override // android.content.ContextWrapper
    public final void attachBaseContext(Context context) {
        // Wraps the base context so that resources resolve in the language LocaleManager returns
        // for this context.
        super.attachBaseContext(LocaleManager.updateConfig(context, LocaleManager.getLanguage(context)));
    }

    /**
     * With immediately false, stopPlayback is asked to stop without forcing an immediate stop. The
     * flag is passed through as it stands.
     */
    public final void fadeOutAndStop(boolean immediately) {
        // getAndSet makes only the first caller continue. Later calls, such as onDestroy after a
        // focus loss, return at once.
        if (this.released.getAndSet(true)) {
            return;
        }
        if (this.playlist != null) {
            // The callback is installed before stopPlayback starts, so the playlist holds it when
            // the fade or stop finishes. When a playlist exists, this method does not call
            // releaseResources itself.
            this.playlist.fadeOutCallback = new FadeOutCallback(24, this);
            this.playlist.stopPlayback(immediately);
            return;
        }
        releaseResources();
    }

    /**
     * Tears down in order: audio focus, broadcast receiver, media session, executor and
     * notification. Then it leaves the foreground and stops the service.
     */
    public final void releaseResources() {
        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(this);
        }
        unregisterActionReceiver();
        if (this.mediaSession != null) {
            this.mediaSession.setActive(false);
            this.mediaSession.release();
            this.mediaSession = null;
        }
        // updateMetadata does nothing without the session, so the executor's thread can end.
        this.executor.shutdown();
        if (this.notificationManager != null) {
            // Up to API 29 every notification of the app is cancelled. Later versions cancel only
            // the service's notification id.
            if (Build.VERSION.SDK_INT <= 29) {
                this.notificationManager.cancelAll();
            } else {
                this.notificationManager.cancel(31071973);
            }
            // Setting this to null makes later updateNotification calls do nothing.
            this.notificationManager = null;
        }
        this.enabledFlags.clear();
        stopForeground(true);
        stopSelf();
    }

    /**
     * Requires a non-null playlist. It returns -1 when there is no main item, no player, or a
     * duration that is not positive. For example, a duration of 185000 ms at position 60500 gives
     * (124500)/1000 = 124 s.
     */
    public final int getRemainingSeconds() {
        if (this.playlist.size() > 1) {
            LoopedPlayer audioPlayer = this.playlist.get(1).audioPlayer;
            if (audioPlayer != null) {
                int duration = audioPlayer.getDuration();
                if (duration > 0) {
                    return Math.max((duration - audioPlayer.getCurrentPosition()) / 1000, 0);
                }
            }
        }
        return -1;
    }

    /**
     * Finds the highest volume among playing players, or among paused players when none is
     * playing. It divides that volume by the negated timer to get a negative slope. For example,
     * volume 60 with 30 s left gives -2.0, so the offset reaches -60 when the timer hits 0.
     */
    public final float computeSpeedRatio() {
        int playingMax = 0;
        int pausedMax = 0;
        for (int i = 0; i < this.playlist.size(); i++) {
            LoopedPlayer audioPlayer = this.playlist.get(i).audioPlayer;
            if (audioPlayer != null) {
                // fVolume is truncated to an int before the maxima are compared.
                int volume = (int) this.playlist.get(i).fVolume;
                if (audioPlayer.isPlaying()) {
                    playingMax = Math.max(playingMax, volume);
                } else {
                    pausedMax = Math.max(pausedMax, volume);
                }
            }
        }
        if (playingMax == 0) {
            playingMax = pausedMax;
        }
        float ratio = (float) playingMax / (-this.sleepTimerSeconds);
        // A zero ratio is replaced by a tiny negative value. This keeps speedFactor nonzero, so
        // updatePlaybackTiming still treats the fade as active.
        return ratio == 0.0f ? -1.0E-4f : ratio;
    }

    /**
     * The timer is shown with hours, for example "… 00:10:00" for 600 s. Zero gives the
     * select-timer prompt.
     */
    public final String getTimerText() {
        if (this.sleepTimerSeconds != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.the_timer_set_at));
            sb.append(" ");
            sb.append(formatHoursMinutesSeconds(this.sleepTimerSeconds));
            return sb.toString();
        }
        return getString(R.string.select_timer);
    }

    /**
     * Returns whole seconds of the main item's duration. It gives 0 when there is no main player,
     * or when the duration is unknown or negative.
     */
    public final int getTrackDurationSeconds() {
        int seconds = 0;
        LoopedPlayer audioPlayer;
        if (this.playlist.size() > 1 && (audioPlayer = this.playlist.get(1).audioPlayer) != null) {
            seconds = audioPlayer.getDuration() / 1000;
        }
        return Math.max(seconds, 0);
    }

    /**
     * Returns -1 when there is no main item. updatePlaybackState keeps -1 unscaled, while other
     * values are multiplied to milliseconds.
     */
    public final int getCurrentPositionSeconds() {
        if (this.playlist != null && this.playlist.size() > 1) {
            LoopedPlayer audioPlayer;
            return Math.max((this.playlist.size() > 1 && (audioPlayer = this.playlist.get(1).audioPlayer) != null) ? audioPlayer.getCurrentPosition() / 1000 : 0, 0);
        }
        return -1;
    }

    /**
     * A track is playable only when both a drawable and a raw resource exist under its name and
     * its enabled flag is nonzero. index must be valid for both resourceNames and enabledFlags.
     */
    public final boolean isPlayableIndex(int index) {
        return (ResourceHelper.getIdentifier(this.resourceNames.get(index), "drawable", getPackageName()) == 0 || ResourceHelper.getIdentifier(this.resourceNames.get(index), "raw", getPackageName()) == 0 || this.enabledFlags.get(index) == 0) ? false : true;
    }

    /**
     * Points the notification at the new track, then syncs the playlist with fresh
     * PlayersGroupSettings for that index.
     */
    public final void setCurrentTrack(int index) {
        this.currentIndex = index;
        this.activityIntent.removeExtra("mPosition");
        this.activityIntent.putExtra("mPosition", this.currentIndex);
        // Extras do not take part in PendingIntent matching. The old intent is therefore cancelled
        // and a new one created, so the notification opens the activity with the new mPosition.
        PendingIntent.getActivity(this, this.requestCode, this.activityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE).cancel();
        this.contentPendingIntent = PendingIntent.getActivity(this, this.requestCode, this.activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.notificationBuilder.setContentIntent(this.contentPendingIntent);
        updateNotification();
        // Settings are loaded fresh on each call. Their item order has to match the playlist order
        // for the per-item comparisons below.
        PlayersGroupSettings sounds = new PlayersGroupSettings(this);
        sounds.loadPlayersSettigns(this.currentIndex);
        boolean mismatch = false;
        int i = 0;
        while (true) {
            if (i >= sounds.size()) {
                break;
            }
            // Ids are only compared when the playlist has at least as many items. A shorter
            // playlist is rebuilt anyway because the sizes differ.
            if (this.playlist.size() >= sounds.size() && this.playlist.get(i).soundPos != sounds.get(i).soundPos) {
                mismatch = true;
                break;
            }
            i++;
        }
        // The playlist is rebuilt when sizes differ, the main track id is not index, or any id
        // differs. Otherwise only enabled flags are synced.
        if (this.playlist.size() != sounds.size() || ((this.playlist.size() > 1 && this.playlist.get(1).soundPos != index) || mismatch)) {
            this.playlist.stopPlayback(false);
            // Applies the current fade, so rebuilt players start at the faded level. For example,
            // a baseline of 30, a timer of 20 and a factor of -2 give an offset of -20.
            float offset = (this.speedBaseline - this.sleepTimerSeconds) * this.speedFactor;
            for (int j = 0; j < sounds.size(); j++) {
                int volume = (int) (sounds.getScaledPlayerVolume(j) + offset);
                // Volume is clamped at 0 once the fade offset passes the configured level.
                if (volume < 0) {
                    volume = 0;
                }
                // Items 0 and 1 play through LoopedMediaPlayer and later items through
                // LoopedTrackPlayer. A failed LoopedTrackPlayer is logged, and the item is still
                // added with neither player set.
                LoopedPlayer audioPlayer = LoopedPlayer.create(getApplicationContext(), sounds.get(j).soundId, j > 1);
                this.playlist.add(audioPlayer, volume, sounds.get(j).soundPos, sounds.get(j).play);
            }
        } else {
            for (int j = 0; j < sounds.size(); j++) {
                if (this.playlist.get(j).play != sounds.get(j).play) {
                    this.playlist.get(j).play = sounds.get(j).play;
                    if (!this.playlist.get(j).play) {
                        // Each time one item is turned off, the whole playlist is scanned under
                        // its lock. Every item whose play is false and that is still playing gets
                        // paused, not only item j.
                        synchronized (this.playlist) {
                            for (int k = 0; k < this.playlist.size(); k++) {
                                GroupedAudioPlayers.AudioPlayerHolder item = this.playlist.get(k);
                                if (item != null) {
                                    LoopedPlayer audioPlayer = item.audioPlayer;
                                    if (!item.play && audioPlayer != null && audioPlayer.isPlaying()) {
                                        audioPlayer.pause();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Metadata and state are pushed after the playlist changes, so the session reflects the
        // new track.
        updateMetadata();
        updatePlaybackState(getCurrentPositionSeconds());
    }

    /**
     * Moves forward with wraparound. For example, with 5 flags and index 4, the next index is 0.
     * It needs at least two flags equal to 1, and it only changes currentIndex; starting that
     * track is left to the caller.
     */
    public final boolean skipToNext() {
        ArrayList<Integer> flags = this.enabledFlags;
        if (flags != null) {
            int enabledCount = 0;
            for (int i = 0; i < flags.size(); i++) {
                if (flags.get(i) == 1) {
                    enabledCount++;
                }
            }
            if (enabledCount > 1) {
                this.currentIndex = (this.currentIndex + 1) % flags.size();
                // Keeps stepping until isPlayableIndex accepts an index. The loop ends only when
                // such an index exists.
                while (!isPlayableIndex(this.currentIndex)) {
                    this.currentIndex = (this.currentIndex + 1) % flags.size();
                }
                // Returns true only when the index moved. The caller can use this to decide
                // whether to play.
                this.nextSkipped = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors skipToNext, but it returns nothing. Index 0 wraps to the last index, for example to
     * 4 with 5 flags.
     */
    public final void skipToPrevious() {
        ArrayList<Integer> flags = this.enabledFlags;
        if (flags != null) {
            int enabledCount = 0;
            for (int i = 0; i < flags.size(); i++) {
                if (flags.get(i) == 1) {
                    enabledCount++;
                }
            }
            if (enabledCount > 1) {
                if (this.currentIndex == 0) {
                    this.currentIndex = flags.size() - 1;
                } else {
                    this.currentIndex = (this.currentIndex - 1) % flags.size();
                }
                while (!isPlayableIndex(this.currentIndex)) {
                    if (this.currentIndex == 0) {
                        this.currentIndex = flags.size() - 1;
                    } else {
                        this.currentIndex = (this.currentIndex - 1) % flags.size();
                    }
                }
                // Set only when the index actually moved, which takes more than one flag equal to
                // 1.
                this.previousSkipped = true;
            }
        }
    }

    /**
     * The track is switched even during a focus pause. Playback then waits for AUDIOFOCUS_GAIN,
     * which restarts the playlist.
     */
    public final void playAt(int index) {
        if (this.released.get()) {
            return;
        }
        setCurrentTrack(index);
        if (this.pausedByFocus) {
            return;
        }
        if (this.mediaSession != null) {
            this.mediaSession.setActive(true);
        }
        this.playlist.start();
    }

    /**
     * Logs and swallows any error from build or notify, so a notification failure does not reach
     * the caller.
     */
    public final void updateNotification() {
        try {
            if (this.notificationManager != null) {
                this.notificationManager.notify(31071973, this.notificationBuilder.build());
            }
        } catch (Exception e) {
            CatchException.logException(e);
        }
    }

    public final void setRepeat(boolean repeat) {
        this.slideshowEnabled = repeat;
        if (repeat) {
            // Stores the main track's remaining seconds. This is -1 when no duration is known.
            this.repeatPosition = getRemainingSeconds();
        } else {
            this.repeatPosition = 0;
        }
        // Actions are cleared first because registerActionReceiver appends them, and a repeat icon
        // change needs a rebuild.
        this.notificationBuilder.clearActions();
        registerActionReceiver();
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        // A transient loss pauses and marks the pause as caused by focus. A full loss stops the
        // service only on API 31. A gain resumes, and any other value is ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            this.pausedByFocus = true;
            if (this.mediaSession != null) {
                this.mediaSession.setActive(false);
            }
            this.playlist.pause();
            return;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // On other API levels a permanent loss is ignored, and playback keeps its current
            // state.
            if (Build.VERSION.SDK_INT == 31) {
                this.needsRestart = true;
                fadeOutAndStop(false);
                return;
            }
            return;
        } else if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
            return;
        }
        // Clearing the flag lets later playAt calls start playback again.
        this.pausedByFocus = false;
        if (this.mediaSession != null) {
            this.mediaSession.setActive(true);
        }
        this.playlist.start();
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        // Every client gets the same MusicBinder, which was created in the constructor with this
        // service.
        return this.binder;
    }

    @Override // android.app.Service, android.content.ComponentCallbacks
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LocaleManager.updateConfig(this, configuration);
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        this.playlist = new GroupedAudioPlayers();
        this.broadcastIntent = new Intent("com.ralrelio.relaxingsounds.broadcast");
        // Removing first keeps the ticker posted only once, even if onCreate runs again on the
        // same handler.
        this.handler.removeCallbacks(this.tickRunnable);
        this.handler.postDelayed(this.tickRunnable, 1000L);
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested before any playback, and this service receives the changes through
        // onAudioFocusChange.
        this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Names are indexed by track index and used by isPlayableIndex to look up drawable and raw
        // resources.
        this.resourceNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.img_drawable_names)));
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
        // The ticker is stopped before teardown, so it does not run on a released service.
        this.handler.removeCallbacks(this.tickRunnable);
        unregisterActionReceiver();
        // Forces an immediate stop. If a focus loss already released the service, this call
        // returns at once.
        fadeOutAndStop(true);
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an already released service ends the service. START_NOT_STICKY keeps
        // the system from restarting it without an intent.
        if (intent == null || this.released.get()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The repeat state comes from preferences and defaults to on. It is reread on each start
        // command.
        this.slideshowEnabled = getApplicationContext().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).getBoolean("startSlideshow", true);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.premiumPurchased = extras.getBoolean("isPremiumPurchased", false);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Low importance, with no sound, lights or vibration, keeps the ongoing notification
            // silent.
            NotificationChannel notificationChannel = new NotificationChannel("RelaxingMusicsChannel", "MusicService", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("");
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            if (Build.VERSION.SDK_INT >= 29) {
                notificationChannel.setAllowBubbles(false);
            }
            this.notificationManager.createNotificationChannel(notificationChannel);
        }
        // The content intent opens ImagesActivity, marked as coming from the notification and
        // pointing at position 0 until setCurrentTrack changes it.
        this.activityIntent = new Intent(this, ImagesActivity.class);
        this.activityIntent.putExtra("fromNotifi", true);
        this.activityIntent.putExtra("mPosition", 0);
        if (Build.VERSION.SDK_INT >= 26) {
            this.activityIntent.putExtra(Settings.EXTRA_CHANNEL_ID, "RelaxingMusicsChannel");
            this.activityIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        }
        PendingIntent.getActivity(this, this.requestCode, this.activityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE).cancel();
        this.contentPendingIntent = PendingIntent.getActivity(this, this.requestCode, this.activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "RelaxingMusicsChannel");
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(getTimerText());
        notificationBuilder.setTicker("Loading...");
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentIntent(this.contentPendingIntent);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        this.notificationBuilder = notificationBuilder;
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_TRANSPORT);
        notificationBuilder.setSmallIcon(R.drawable.ic_music_noti);
        if (Build.VERSION.SDK_INT < 26) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), 2131689472));
        } else {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), 2131231104));
        }
        this.mediaSession = new MediaSessionCompat(this, "MusicService");
        // A null media button receiver means hardware buttons reach the session only through the
        // callback set next.
        this.mediaSession.setMediaButtonReceiver(null);
        this.mediaSession.setCallback(new MediaSessionCallback(this), new Handler());
        MediaStyle mediaStyle = new MediaStyle();
        mediaStyle.setMediaSession(this.mediaSession.getSessionToken());
        notificationBuilder.setStyle(mediaStyle);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                // On API 29 and above the media-playback type is declared. If that throws
                // IllegalArgumentException, the service retries without a type.
                startForeground(31071973, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } catch (IllegalArgumentException ignored) {
                startForeground(31071973, this.notificationBuilder.build());
            }
        } else {
            startForeground(31071973, notificationBuilder.build());
        }
        // Adds the buttons, registers the receiver and reposts the notification now that
        // foreground is set.
        registerActionReceiver();
        return START_NOT_STICKY;
    }

    @Override // android.app.Service
    public final void onTaskRemoved(Intent intent) {
        // Stops the service when the user removes the app's task.
        stopSelf();
        super.onTaskRemoved(intent);
    }

    @Override // android.app.Service
    public final boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    /**
     * Only timers below 60 s that are not 0 start a fade. 0 and values above 60 turn it off, and
     * exactly 60 leaves speedFactor as it was. Negative values fall into the fade branch.
     */
    public final void setSleepTimer(int seconds) {
        this.sleepTimerSeconds = seconds;
        this.timerSetting = seconds;
        if (seconds == 0) {
            this.speedFactor = 0.0f;
        } else if (seconds > 60) {
            this.speedFactor = 0.0f;
        } else if (seconds < 60 && this.playlist != null) {
            this.speedFactor = computeSpeedRatio();
            // The baseline is the timer at the moment the slope is computed, so the offset starts
            // at 0.
            this.speedBaseline = this.sleepTimerSeconds;
        }
        updateMetadata();
        updatePlaybackState(getCurrentPositionSeconds());
        // Actions are rebuilt because the Timer icon depends on timerSetting.
        this.notificationBuilder.clearActions();
        registerActionReceiver();
    }

    /**
     * Only the main item's LoopedMediaPlayer can seek. Anything missing along the
     * chain makes this a no-op.
     */
    public final void seekTo(int seconds) {
        if (this.playlist == null || this.playlist.size() <= 1) {
            return;
        }
        LoopedPlayer audioPlayer;
        if (this.playlist.size() <= 1 || (audioPlayer = this.playlist.get(1).audioPlayer) == null) {
            return;
        }
        audioPlayer.setTrackPosition(seconds);
    }

    /**
     * Applies the fade offset on top of the requested volume. For example, volume 50 with a
     * baseline of 30, a timer of 20 and a factor of -2 sets 50 - 20 = 30. While a fade under 60 s
     * is active, it then recomputes the slope and resets the baseline from the current volumes.
     */
    public final void updatePlaybackTiming(int index, int volume) {
        this.playlist.setVolume(index, volume + ((this.speedBaseline - this.sleepTimerSeconds) * this.speedFactor));
        if (this.sleepTimerSeconds >= 60 || this.speedFactor == 0.0f) {
            return;
        }
        this.speedFactor = computeSpeedRatio();
        this.speedBaseline = this.sleepTimerSeconds;
    }

    public final void unregisterActionReceiver() {
        // Returns early when nothing is registered, so repeated teardown calls are harmless.
        if (!this.receiverRegistered || this.receiver == null) {
            return;
        }
        try {
            unregisterReceiver(this.receiver);
        } catch (IllegalArgumentException ignored) {
        } catch (Throwable throwable) {
            // For any other error the fields are cleared before rethrowing, so the service does
            // not keep a broken reference.
            this.receiverRegistered = false;
            this.receiver = null;
            throw throwable;
        }
        this.receiverRegistered = false;
        this.receiver = null;
    }

    public final void updateMetadata() {
        if (this.mediaSession == null) {
            return;
        }
        // The builder is created once and reused. updatePlaybackState adds the duration to it.
        if (this.metadataBuilder == null) {
            this.metadataBuilder = new MediaMetadataCompat.Builder();
        }
        // The task runs on the executor thread and is handed a main-looper Handler.
        this.executor.execute(new MetadataUpdateTask(8, this, new Handler(Looper.getMainLooper())));
    }

    public final void updatePlaybackState(long position) {
        // Converts seconds to milliseconds for the session. -1 stays -1.
        if (position != -1) {
            position *= 1000;
        }
        this.notificationBuilder.setContentText(getTimerText());
        if (this.mediaSession == null) {
            updateNotification();
            return;
        }
        ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
        // Without premium only seeking is offered. Premium adds play/pause and skipping.
        long actions = PlaybackStateCompat.ACTION_SEEK_TO;
        if (this.premiumPurchased) {
            actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        // The custom action ids match the broadcast actions, and their icons follow the same rules
        // as the notification buttons.
        customActions.add(new PlaybackStateCompat.CustomAction.Builder("action4", "Timer", this.timerSetting != 3600 ? R.drawable.theme_ic_noti_minutes : R.drawable.theme_ic_noti_infinite).build());
        customActions.add(new PlaybackStateCompat.CustomAction.Builder("action5", "Repeat", this.slideshowEnabled ? R.drawable.theme_ic_noti_repeat : R.drawable.theme_ic_noti_norepeat).build());
        // Reports playing only when the session is active and no restart is pending. Otherwise it
        // reports paused.
        int state = (!this.mediaSession.isActive() || this.needsRestart) ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Playback speed is fixed at 1.0, and the position is stamped with elapsedRealtime so that
        // controllers can extrapolate it.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setState(state, position, 1.0f, elapsedRealtime).setActions(actions);
        for (PlaybackStateCompat.CustomAction customAction : customActions) {
            stateBuilder.addCustomAction(customAction);
        }
        this.mediaSession.setPlaybackState(stateBuilder.build());
        if (this.metadataBuilder != null) {
            long trackDurationSeconds = getTrackDurationSeconds();
            // Nothing below runs until the main track has a known duration, and lastReportedTimer
            // also stays unchanged until then.
            if (trackDurationSeconds > 0L) {
                if (this.metadataDirty) {
                    this.metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, trackDurationSeconds * 1000L);
                    try {
                        this.mediaSession.setMetadata(this.metadataBuilder.build());
                    } catch (Exception e) {
                        CatchException.logException(e);
                    }
                }
                // The notification is refreshed while a timer runs, and once more after it returns
                // to 0, because lastReportedTimer still holds the old value. For example, a timer
                // going 1 then 0 refreshes twice, and then stops refreshing.
                if (this.metadataDirty || this.sleepTimerSeconds != 0 || this.lastReportedTimer != 0) {
                    updateNotification();
                    this.metadataDirty = false;
                }
                this.lastReportedTimer = this.sleepTimerSeconds;
            }
        }
    }
}
