/*
 * Drives an on-screen volume panel that pairs a seekbar for the system music stream with up to six
 * per-player volume rows, keeping every seekbar and mute button in step with AudioManager and
 * PlayersGroupSettings. controlSysVolume opens or closes the panel, calls setControlPlayerVolume
 * to wire the player rows, and installs listeners that write changes back to the audio stream, to
 * the player settings and to the "RMpreferences" shared preferences. Each interaction re-arms a
 * HideVolumeControlAfterTime task held in m_task, so the panel hides only after a pause in use.
 * Listeners share two flags: muted, the last seen system mute state used to detect transitions,
 * and m_supressSave, a one-shot guard against saving a programmatic seekbar change. Player 0
 * counts as muted when its volume is 0, while any other player counts as muted when its play flag
 * is off.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;

import com.medio.catchexception.CatchException;

/**
 * Also implements PlayerVolumeListener itself, with an empty callback.
 */
public class VolumeControl implements PlayerVolumeListener  {
    Context context = null;
    /**
     * Holds the same object as context; the constructor casts it, so the context passed in must be
     * a BaseActivity.
     */
    BaseActivity activity=null;
    /**
     * The pending hide task, or null when none is scheduled; scheduleHide, cancelHideTask and
     * hideVolumeControl replace or clear it.
     */
    private HideVolumeControlAfterTime m_task=null;

    AudioManager mAudioManager = null;
    /**
     * Must be set through setImagesActivity before the mute button of any player other than 0 is
     * clicked, since that click calls it directly.
     */
    private ImagesActivity imgsActivity = null;

    /**
     * Optional listener told the index of a player whose volume changed; stays null until
     * setOnPlayerVolumeChangeListener is called.
     */
    private PlayerVolumeListener m_volListener = null;
    /**
     * One-shot flag: the system seekbar listener skips saving a non-user progress change while it
     * is true, then clears it after handling that change.
     */
    private boolean m_supressSave = false;
    /**
     * Chooses whether the mute on/off toasts appear at the top or the bottom of the screen.
     */
    private boolean m_toastOnTop;
    PlayersGroupSettings playersSettings;

    /**
     * Range for player volumes; the system seekbar instead runs from 0 to the stream's own
     * maximum.
     */
    public static final int INT_VOLUME_MIN=0;
    public static final int INT_VOLUME_MAX=100;

    /**
     * Sentinel for update() meaning refresh every player row rather than one.
     */
    public static final int UPDATE_ALL_VOLUMES=-1;
    public static final int INDEX_OF_PLAYER_ERROR=-1;

    /**
     * Delay passed to the hide task after each interaction; hideVolumeControl passes 100 instead.
     */
    public static final int VOLUME_CONTROL_VISIBILITY_TIME = 3500;
    /**
     * Last observed system mute state, compared with the fresh state in onProgressChanged to
     * decide whether to toast and vibrate.
     */
    private boolean muted;

    public VolumeControl(Context context, boolean toastOnTop) {
        this.context = context;
        m_toastOnTop = toastOnTop;
        activity = (BaseActivity) this.context;
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        playersSettings = new PlayersGroupSettings(this.context);
        // Seeds muted from the current stream level so the first seekbar change only reports a
        // real transition.
        muted = isSystemMuted();
    }

    /**
     * Asks a pending hide task to stop without interrupting it, then drops the reference so no
     * stale task is cancelled again later.
     */
    private void cancelHideTask() {
        if (m_task != null) {
            m_task.cancel(false);
        }
        m_task = null;
    }

    /**
     * Maps a player index to one of six row layouts; any index outside 0–5 falls back to row 0.
     */
    private LinearLayout getVolumeBox(int pos) {
        switch (pos) {
            case 0:
                return (LinearLayout) activity.findViewById(R.id.player_volume_box0);
            case 1:
                return (LinearLayout) activity.findViewById(R.id.player_volume_box1);
            case 2:
                return (LinearLayout) activity.findViewById(R.id.player_volume_box2);
            case 3:
                return (LinearLayout) activity.findViewById(R.id.player_volume_box3);
            case 4:
                return (LinearLayout) activity.findViewById(R.id.player_volume_box4);
            case 5:
                return (LinearLayout) activity.findViewById(R.id.player_volume_box5);
            default:
                return (LinearLayout) activity.findViewById(R.id.player_volume_box0);
        }
    }

    /**
     * Mute here means the music stream level is 0, not a separate mute setting.
     */
    private boolean isSystemMuted() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * Player 0's button is checked when its volume is 0; every other player's button is checked
     * when its play flag is false. Example: player 2 with play=false shows checked. A null button
     * or an index past the players list leaves the button untouched.
     */
    private void updateMuteButton(ToggleButton muteButton, int pos) {
        if (muteButton == null || pos >= playersSettings.size())
            return;

        boolean isMute;
        if (pos == 0) { // player volume
            isMute = playersSettings.get(pos).soundVol == 0;
            muteButton.setChecked(isMute);
        } else {
            isMute = !playersSettings.get(pos).play;
            muteButton.setChecked(isMute);
        }
    }

    /**
     * Restarts the countdown: any earlier task is cancelled first, so only the latest interaction
     * decides when the panel hides.
     */
    private void scheduleHide(RelativeLayout volumeBox) {
        if (m_task != null)
            m_task.cancel(false);

        // schedule hiding
        m_task = new HideVolumeControlAfterTime();
        m_task.execute(volumeBox, VOLUME_CONTROL_VISIBILITY_TIME);
    }

    private void notifyPlayerVolumeChanged(int pos) {
        if (m_volListener != null)
            m_volListener.onPlayerVolumeChangeListener(pos);
    }

    /**
     * Returns 100 when nothing is stored; a negative stored value marks a muted base player and
     * holds its previous level.
     */
    public static int restoreBasePlayerVolume(Context applicationContext) {
        SharedPreferences settings = applicationContext.getSharedPreferences("RMpreferences", Context.MODE_PRIVATE);
        return settings.getInt("PlayerVolume", 100);
    }

    /**
     * Stored values are stream steps taken from the seekbar or the mute button, not percentages; a
     * negative value records the level in place before a mute.
     */
    public static int restoreSysVolume(Context applicationContext) {
        SharedPreferences settings = applicationContext.getSharedPreferences("RMpreferences", Context.MODE_PRIVATE);
        return settings.getInt("SysVolume", 75);
    }

    /**
     * apply() queues the write, so the method returns before the value reaches disk.
     */
    public static void storeBasePlayerVolume(Context applicationContext, int volume) {
        SharedPreferences settings = applicationContext.getSharedPreferences("RMpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("PlayerVolume", volume);
        editor.apply();
    }

    public static void storeSysVolume(Context applicationContext, int volume) {
        SharedPreferences settings = applicationContext.getSharedPreferences("RMpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("SysVolume", volume);
        editor.apply();
    }

    /**
     * Flips and persists the play flag only; the row's views change only after a later
     * update(pos).
     */
    public void changePlayerState(int pos) {
        if (playersSettings == null || pos >= playersSettings.size())
                return;

        playersSettings.get(pos).play = !playersSettings.get(pos).play;
        // store additional player state in shared prefs
        playersSettings.storeAdditionalPlayerSettings(pos);
    }

    /**
     * Steps the music stream by volChange only when the result stays within 0..max; otherwise the
     * level is left unchanged, not clamped. Example: level 14, max 15, volChange +2 gives 16, so
     * the level stays 14. A normal press while the panel is shown closes it; any other call shows
     * it and re-arms the hide.
     */
    public void controlSysVolume(int volChange, boolean isLongPressEvent, final boolean supressSave) {
        try {
            final RelativeLayout volumeBox = (RelativeLayout) activity.findViewById(R.id.volume_control_box);
            final SeekBar volume = (SeekBar) activity.findViewById(R.id.sys_volume_control);
            // Two mute buttons are handled: mute inside the panel, and muteButton elsewhere in the
            // activity, which may be absent and is null-checked.
            final AppCompatButton muteButton = (AppCompatButton) ((Activity) context).findViewById(R.id.mute);
            final AppCompatButton mute = (AppCompatButton) ((Activity) context).findViewById(R.id.sys_volume_control_mute);
            if (volumeBox==null)
                return;

            // set buttons and seekbars for additional volume setting for players
            setControlPlayerVolume();

            int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The system seekbar spans the stream's raw steps, so its progress can be passed
            // straight to setStreamVolume.
            volume.setMax(maxVol);
            volume.setEnabled(true);

            int currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (volChange != 0 && currVolume + volChange <= maxVol && currVolume + volChange >= INT_VOLUME_MIN) {
                currVolume = currVolume + volChange;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, 0);
            }
            // Set before setProgress so that a listener already attached treats this programmatic
            // change by the caller's choice.
            m_supressSave = supressSave;
            volume.setProgress(currVolume);

            // Muting stores the negated previous level, and unmuting reads it back through
            // Math.abs. Example: at level 9 a click mutes, stores -9 and sets progress 0; the next
            // click restores 9.
            mute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int stream = 0;
                    // Keeps the seekbar listener from overwriting the stored value with 0 when
                    // setProgress(0) fires below.
                    m_supressSave = true;
                    if (!isSystemMuted()) {
                        stream = -mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        volume.setProgress(0);
                    } else {
                        // restoreSysVolume returns 75 when nothing is stored, which can be above
                        // getStreamMaxVolume. The value is passed to setStreamVolume and
                        // setProgress unclamped. A stored 0, left by a drag to zero, restores the
                        // full volume, so unmuting is always heard.
                        stream = Math.abs(VolumeControl.restoreSysVolume(context));
                        if (stream == 0) stream = maxVol;
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, stream, 0);
                        volume.setProgress(stream);
                    }
                    muted = isSystemMuted();
                    if (muteButton != null) {
                        muteButton.setSelected(muted);
                    }
                    mute.setSelected(muted);
                    storeSysVolume(context, stream);
                    scheduleHide(volumeBox);
                }
            });

            // A plain press on a visible panel hides it at once and cancels the timer; a long
            // press falls through and keeps it open with a fresh timer.
            if (volumeBox.isShown() && !isLongPressEvent){
                if (!isLongPressEvent) {
                    cancelHideTask();
                    volumeBox.setVisibility(RelativeLayout.GONE);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setZ exists only from API 21; it raises the panel above sibling views drawn
                    // in the same layout.
                    volumeBox.setZ(10);
                }
                volumeBox.setVisibility(RelativeLayout.VISIBLE);

                scheduleHide(volumeBox);
                // Reinstalled each time the panel opens, replacing the previous listener along
                // with the button references it captured.
                volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // User drags are saved here, on release, because onProgressChanged saves
                        // only non-user changes.
                        storeSysVolume(context, seekBar.getProgress()); // commit changes
                    }

                    // Every change, from the user or from code, is applied to the stream
                    // immediately.
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                        boolean isMute = isSystemMuted();
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // Crossing from muted to audible toasts mute_off and plays a vibration
                        // pattern: no wait, 100 on, 200 off, not repeated.
                        if (muted && !isMute) {
                            if (m_toastOnTop)
                                activity.toastTop(R.string.mute_off, (byte) 3);
                            else
                                activity.toastBottom(R.string.mute_off, (byte) 3);
                            vibrator.vibrate(new long[]{0, 100, 200}, -1);
                        }
                        // Crossing into mute toasts mute_on with a single 100 vibration; a change
                        // that keeps the same state makes neither toast nor vibration.
                        if (!muted && isMute) {
                            if (m_toastOnTop)
                                activity.toastTop(R.string.mute_on, (byte) 3);
                            else
                                activity.toastBottom(R.string.mute_on, (byte) 3);
                            vibrator.vibrate(100);
                        }
                        muted = isMute;
                        if (muteButton != null) {
                            muteButton.setSelected(muted);
                        }
                        mute.setSelected(muted);
                        // Saves programmatic changes such as key presses unless the one-shot flag
                        // asks to skip this one.
                        if (!fromUser && !m_supressSave)
                            storeSysVolume(context, progress);
                        scheduleHide(volumeBox);
                        // Cleared after each change so the suppression covers one progress update
                        // only.
                        m_supressSave = false;
                    }

                });
                volumeBox.invalidate();
            }
            // Re-read after the panel opens or closes so both mute buttons match the stream's real
            // level.
            muted = isSystemMuted();
            if (muteButton != null) {
                muteButton.setSelected(muted);
            }
            mute.setSelected(muted);
        } catch (Exception e) {
            // Any exception here is logged and swallowed, which can leave the panel only partly
            // updated.
            CatchException.logException(e);
        }
    }

    /**
     * Returns INDEX_OF_PLAYER_ERROR for an index past the players list.
     */
    public int getPlayerSndPos(int pos) {
        if (playersSettings != null && pos < playersSettings.size())
            return playersSettings.get(pos).soundPos;
        return INDEX_OF_PLAYER_ERROR;
    }

    /**
     * Returns 0 both for an index past the list and for a muted player, so callers cannot tell the
     * two apart.
     */
    public int getPlayerVolume(int pos) {
        if (playersSettings!=null && pos < playersSettings.size())
            return playersSettings.get(pos).soundVol;
        return 0;
    }

    public int getPlayersCount() {
        if (playersSettings!=null)
            return playersSettings.size();
        return 0;
    }

    /**
     * Delegates to PlayersGroupSettings without checking the index here.
     */
    public int getScaledPlayerVolume(int pos) {
        if (playersSettings!=null)
            return playersSettings.getScaledPlayerVolume(pos);
        return 0;
    }

    /**
     * Cancels any pending hide and schedules a new one with a 100 delay instead of hiding
     * directly; m_task keeps the new task so a later scheduleHide can cancel it.
     */
    public void hideVolumeControl() {
        cancelHideTask();
        if (activity == null)
            return;

        final RelativeLayout volumeBox = (RelativeLayout) activity.findViewById(R.id.volume_control_box);

        if (volumeBox==null)
            return;

        m_task = new HideVolumeControlAfterTime();
        m_task.execute(volumeBox, 100);
    }

    public boolean isPlayerPlaying(int pos) {
        if (playersSettings != null && pos < playersSettings.size())
            return playersSettings.get(pos).play;
        return false;
    }

    /**
     * Intentionally empty; changes are reported to m_volListener instead.
     */
    @Override
    public void onPlayerVolumeChangeListener(int pos) {
    }

    /**
     * Resyncs the cached flag from the stream, for callers that change the volume outside this
     * class.
     */
    public boolean refreshMute() {
        muted = isSystemMuted();
        return muted;
    }

    /**
     * Drops the current players, loads the settings of the given sound group, then refreshes all
     * six rows.
     */
    public void reinit(int soundGroup) {
        playersSettings.removeAllPlayers();
        playersSettings.loadPlayersSettigns(soundGroup);
        update(UPDATE_ALL_VOLUMES);
    }

    /**
     * Wires one row per configured player: shows it, fixes its seekbar range at 0–100, loads the
     * volume, and attaches mute and seekbar listeners. Rows past the players count are not touched
     * here; update(UPDATE_ALL_VOLUMES) hides them.
     */
    public void setControlPlayerVolume() {
        try {
            if (playersSettings == null || playersSettings.size()<=0)
                return;

            final RelativeLayout volumeBox = (RelativeLayout) activity.findViewById(R.id.volume_control_box);

            // set volume boxes
            for (int pos = 0; pos < playersSettings.size(); pos++) {
                // A final copy of the loop index for the anonymous listeners to capture.
                final int playerIndex=pos;
                LinearLayout volumeLayout = getVolumeBox(pos);
                volumeLayout.setVisibility(View.VISIBLE);
                final SeekBar volume = (SeekBar) volumeLayout.findViewById(R.id.player_volume_control);

                final ToggleButton bt = (ToggleButton) volumeLayout.findViewById(R.id.player_volume_control_mute);

                // set maximum value for seekbar
                volume.setMax(INT_VOLUME_MAX);

                //activated seekbar
                volume.setEnabled(true);

                // set volume
                int volValue = playersSettings.get(pos).soundVol;
                volume.setProgress(volValue);

                updateMuteButton(bt, pos);

                // add click listener on button mute for player with additional volume
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The base player mutes by volume, the same way the system mute works: at
                        // 60 a click sets 0 and stores -60 under PlayerVolume; the next click
                        // restores 60.
                        if (playerIndex==0) {
                            int volValue = getPlayerVolume(playerIndex);
                            int stream = 0;
                            if (volValue!=0) {
                                stream = -volValue;
                                setPlayerVolume(playerIndex, 0);
                                volume.setProgress(0);
                            } else {
                                // restoreBasePlayerVolume returns 100 when nothing has been
                                // stored; a stored 0, left by a drag to zero, restores 100 too.
                                stream = Math.abs(VolumeControl.restoreBasePlayerVolume(context));
                                if (stream == 0) stream = INT_VOLUME_MAX;
                                setPlayerVolume(playerIndex, stream);
                                volume.setProgress(stream);
                            }
                            updateMuteButton(bt, playerIndex);
                            notifyPlayerVolumeChanged(playerIndex);
                            storeBasePlayerVolume(context, stream);
                        } else {
                            // Other players mute by their play flag; update(playerIndex)
                            // afterwards re-reads that flag so the button state and its image
                            // follow whatever onItemToggled changed.
                            updateMuteButton(bt, playerIndex);
                            imgsActivity.onItemToggled(playerIndex);
                            update(playerIndex);
                        }
                        scheduleHide(volumeBox);
                    }
                });
                // add seekbar change listener for player additional volume
                volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // During a drag the volume is only changed in memory; it is persisted
                        // here, on release, with player 0 also saved under the base key.
                        int volValue = seekBar.getProgress();
                        if (playersSettings!=null && playerIndex<playersSettings.size()) {
                            setPlayerVolume(playerIndex, volValue);
                            playersSettings.storeAdditionalPlayerVolume(playerIndex);
                            notifyPlayerVolumeChanged(playerIndex);
                            if (playerIndex==0)
                                storeBasePlayerVolume(context, volValue);
                        }
                        updateMuteButton(bt, playerIndex);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Only user drags act here, so the setProgress calls made by update and
                        // the mute button do not notify the listener again.
                        if(fromUser){
                            setPlayerVolume(playerIndex, progress);
                            updateMuteButton(bt, playerIndex);
                            notifyPlayerVolumeChanged(playerIndex);
                            scheduleHide(volumeBox);
                        }
                    }
                });
            }
        } catch (Exception e) {
            CatchException.logException(e);
        }
    }

    public void setImagesActivity(ImagesActivity ap) {
        imgsActivity = ap;
    }

    public void setOnPlayerVolumeChangeListener(PlayerVolumeListener volListener) {
        m_volListener = volListener;
    }

    /**
     * Clamps to 0..100, so 130 becomes 100 and -5 becomes 0; an index past the players list is
     * ignored.
     */
    public void setPlayerVolume(int playerIndex, int volume) {
        if (volume<INT_VOLUME_MIN)
            volume=INT_VOLUME_MIN;
        else if (volume> INT_VOLUME_MAX)
            volume=INT_VOLUME_MAX;

        if (playersSettings!=null && playerIndex < playersSettings.size())
            playersSettings.get(playerIndex).soundVol = volume;
    }

    public void storeAdditionalPlayerVolume(int pos) {
        if (playersSettings!=null)
            playersSettings.storeAdditionalPlayerVolume(pos);
    }

    /**
     * UPDATE_ALL_VOLUMES refreshes all six rows and hides those beyond the players count. Any
     * other index refreshes only its row, and an index at or past the count is ignored. Rows above
     * 0 also swap the button background to an image chosen from the player's sound position and
     * checked state.
     */
    public void update(int pos) {
        if (playersSettings == null)
            return;

        if (pos == UPDATE_ALL_VOLUMES) {
            // Runs over 0..5 to match the six row layouts in getVolumeBox.
            for (int i = 0; i <= 5; i++) {
                LinearLayout volumeLayout = getVolumeBox(i);
                if (volumeLayout!=null) {
                    if (i < playersSettings.size()) {
                        final SeekBar volume = (SeekBar) volumeLayout.findViewById(R.id.player_volume_control);
                        ToggleButton bt = (ToggleButton) volumeLayout.findViewById(R.id.player_volume_control_mute);
                        if (volume != null) {
                            // set volume
                            int volValue = playersSettings.get(i).soundVol;
                            volume.setProgress(volValue);
                        }
                        if (bt != null) {
                            updateMuteButton(bt, i);
                            if (i > 0) {
                                int imgId = ((BaseActivity) context).getAdditionalPhotoIdForVolume(playersSettings.get(i).soundPos, bt.isChecked());
                                bt.setBackgroundResource(imgId);
                            }
                        }
                        volumeLayout.setVisibility(View.VISIBLE);
                    } else {
                        volumeLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else if (pos < playersSettings.size()) {
            // A single refresh also makes the row visible, even if update(UPDATE_ALL_VOLUMES) had
            // hidden it before.
            LinearLayout volumeLayout = getVolumeBox(pos);
            if (volumeLayout==null)
                return;

            final SeekBar volume = (SeekBar) volumeLayout.findViewById(R.id.player_volume_control);
            final ToggleButton bt = (ToggleButton) volumeLayout.findViewById(R.id.player_volume_control_mute);
            if (volume!=null) {
                // set volume
                int volValue = playersSettings.get(pos).soundVol;
                volume.setProgress(volValue);
            }
            if (bt!=null) {
                updateMuteButton(bt, pos);
                if (pos>0) {
                    int imgId = ((BaseActivity)context).getAdditionalPhotoIdForVolume(playersSettings.get(pos).soundPos, bt.isChecked());
                    bt.setBackgroundResource(imgId);
                }
            }
            volumeLayout.setVisibility(View.VISIBLE);
        }
    }
}
