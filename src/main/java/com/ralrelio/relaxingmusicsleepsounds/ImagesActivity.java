/*
 * Shows a looping carousel of sound images and up to five extra sound slots, each with a toggle
 * and a volume bar, and keeps them in step with a bound MusicService. onCreate loads the sound
 * arrays and visibility flags, picks the first available sound and builds the views. onStart binds
 * to the service and registers its broadcast receiver, and onStop undoes both. The sleep timer,
 * repeat and pause state live in fields here and are pushed to the service while it is bound. The
 * ringtone action copies the "on" sounds of a set, mixes them with FFmpegKit into a 25-second ogg
 * file, and can tag a copy of a file with a title.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.medio.catchexception.CatchException;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;

import unnamed.ActivityResultHandler;
import unnamed.AppUtils;
import unnamed.CarouselRunnable;
import unnamed.DialogNegativeListener;
import unnamed.DialogPositiveListener;
import unnamed.DismissListener;
import unnamed.ImageCarousel;
import unnamed.ImageListAdapter;
import unnamed.ImageViewHolder;
import unnamed.ImagesClickListener;
import unnamed.InsetsHelper;
import unnamed.MergeCallback;
import unnamed.MergeTrack;
import unnamed.PlayerListener;
import unnamed.PlayerReceiver;
import unnamed.PlayerServiceConnection;
import unnamed.PreviewAnimator;
import unnamed.ProgressDialogHolder;
import unnamed.ServiceUtils;
import unnamed.SlideDownClickListener;
import unnamed.SlidePanelListener;
import unnamed.SlideUpClickListener;
import unnamed.SoundButtonListener;
import unnamed.TimerCallback;
import unnamed.TrackSeekBarListener;
import unnamed.ViewRefreshRunnable;
import unnamed.VolumeSeekBarListener;

/**
 * Helpers such as ImagesClickListener, DismissListener, ActivityResultHandler and PlayerReceiver
 * are each built with this activity and an integer code, and the same helper class is reused with
 * different codes for different controls, so those codes must stay matched to the helper classes.
 * Most state is kept in public fields because those helpers read and write it.
 */
public class ImagesActivity extends BaseActivity {

    /**
     * Used as the default both for the sound position read from the launching intent and for
     * setAsType when it is restored from saved state.
     */
    public static final int DEFAULT_TYPE = 0;
    /**
     * soundTitles and imageNames are filled in onCreate from two string arrays; index i in both,
     * together with index i of visibleFlags, describes one sound, so the lists must keep the same
     * length and order.
     */
    public ArrayList soundTitles = null;
    public ArrayList imageNames = null;
    public TextView contentView, timerText, trackTimeText;
    public ToggleButton timerToggle;
    public SeekBar trackSeekBar;
    public AppCompatButton repeatButton;
    /**
     * The launchers are created in field initializers, so registration happens while the activity
     * is constructed, before it is created, as the activity result API requires. All four share
     * ActivityResultHandler and differ only by the codes 0 to 3.
     */
    public final ActivityResultLauncher settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 0));
    /**
     * This launcher uses the RequestPermission contract, so launching it takes a permission name
     * rather than an Intent.
     */
    public final ActivityResultLauncher ringtoneLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultHandler(this, 1));
    public final ActivityResultLauncher storageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 2));
    public final ActivityResultLauncher audioLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 3));
    // MusicService instance for interaction b/n activity & service
    public MusicService musicService = null;
    /**
     * Connection code 0 is passed to the shared PlayerServiceConnection class; the same object is
     * used by both bindService and unbindService, which is needed for unbinding to match the
     * binding.
     */
    public final PlayerServiceConnection serviceConnection = new PlayerServiceConnection(0, this);
    public Intent serviceIntent;
    public Uri newRingtoneUri = null;
    /**
     * position is the index of the current sound in soundTitles and imageNames. trackDuration and
     * timeToTrackEnd feed the track seek bar as max and remaining time. A timerState of 0 means no
     * sleep timer. setAsType chooses dialog texts and labels and whether a merge starts right
     * after a storage permission result.
     */
    public int position = 0, trackDuration = 0, timeToTrackEnd = 0, setAsType = DEFAULT_TYPE, timerState = 0;
    /**
     * receiverRegistered is set only after registerReceiver succeeds and is cleared on unregister,
     * so stopPlayerService unregisters at most once per registration.
     */
    public boolean isRepeat = false, isBound = false, receiverRegistered = false;
    /**
     * Holds one integer per sound, rebuilt in onCreate; a value of 0 makes isSoundAvailable reject
     * that sound, so it is left out of the carousel.
     */
    public final ArrayList visibleFlags = new ArrayList<>();
    /**
     * Sound indexes loaded from the like list; contains(position) is called with a boxed int, so
     * entries must be Integer values to match.
     */
    public ArrayList favorites = null;
    /**
     * Replaced by each setupViews call; onConfigurationChanged and onDestroy call release on the
     * current adapter before it is dropped.
     */
    public ImageCarousel imageAdapter = null;
    public boolean isPaused = false;
    public boolean needsRefresh = false;
    public boolean isPending = false;
    /**
     * Stays 0 until a merge is started; finishWithResult cancels FFmpeg work only when this is
     * nonzero.
     */
    public long ffmpegSessionId = 0; // Store FFmpeg session ID for cancellation
    /**
     * One background thread, shut down in onDestroy; no new tasks can be submitted after that.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Registered in startPlayerService and unregistered in stopPlayerService, so it only receives
     * broadcasts between onStart and onStop.
     */
    public final PlayerReceiver playbackReceiver = new PlayerReceiver(4, this);

    /**
     * Creates the directory with a single mkdir only when it is missing, then requires it to be a
     * directory and writable. The non-short-circuit & evaluates all three checks, and the result
     * is true only when all hold.
     */
    public static boolean isDirectoryWritable(File file) {
        File directory = new File(file.getAbsolutePath());
        return ((directory.exists() || directory.mkdir()) & directory.isDirectory() & directory.canWrite());
    }

    /**
     * Maps a slot number from 1 to 5 to the id of that slot's layout, which updateSoundViews and
     * updateSoundView cast to ConstraintLayout; any other number gives 0, which matches no view.
     */
    public static int getToggleId(int i) {
        if (i == 1) {
            return 2131361881;
        }
        if (i == 2) {
            return 2131361882;
        }
        if (i == 3) {
            return 2131361883;
        }
        if (i == 4) {
            return 2131361884;
        }
        if (i == 5) {
            return 2131361885;
        }
        return 0;
    }

    /**
     * Returns the MediaStore _ID of the first audio row matching filename, or -1 when nothing
     * matches or the query throws; the cursor is closed in finally in every case.
     */
    public static long queryMediaId(Uri contentUri, String filename, ContentResolver resolver, String folder) {
        Cursor cursor = null;
        long mediaId = -1;
        try {
            // Below Android Q the DATA column is matched with LIKE against filename as given. No
            // wildcards are added, so the match is exact unless the name itself holds % or _.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String[] projection = new String[]{MediaStore.Audio.Media._ID};
                String selection = MediaStore.Audio.Media.DATA + " LIKE ?";
                String[] selectionArgs = new String[]{filename};
                cursor = resolver.query(contentUri, projection, selection, selectionArgs,
                        null);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mediaId = cursor
                            .getLong(cursor.getColumnIndex(projection[0]));
                }
            } else {
                // From Android Q the rows are narrowed by RELATIVE_PATH equal to folder plus a
                // trailing slash, then scanned in order until a DATA path contains filename; the
                // first such row wins.
                String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
                String selection = MediaStore.Audio.Media.RELATIVE_PATH + " LIKE ?";
                String[] selectionArgs = new String[]{folder + "/"};
                cursor = resolver.query(contentUri, projection, selection, selectionArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String currentPath = cursor
                                .getString(cursor.getColumnIndex(projection[1]));
                        if (currentPath != null && currentPath.contains(filename)) {
                            mediaId = cursor
                                    .getLong(cursor.getColumnIndex(projection[0]));
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return mediaId;
    }

    /**
     * Flips the play flag of the given slot in the current settings and saves the slot's volume
     * and play flag, then refreshes playback, that slot's volume and its view. The parameter is a
     * slot index and hides the field of the same name.
     */
    public final void onItemToggled(int position) {
        PlayersGroupSettings soundManager = soundPlayer.playersSettings;
        if (soundManager != null) {
            ArrayList playerList = soundManager.players;
            // Slots at or beyond the player count are ignored for the flag and for saving, but the
            // service call, volume and view refresh below still run.
            if (position < playerList.size()) {
                soundManager.get(position).play = !soundManager.get(position).play;
                SharedPreferences preferences = ((Context) soundManager.context).getSharedPreferences(
                        "RMpreferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Only slots 1 and up are stored, under keys prefixed with the soundPos of slot 0.
                // For id 7 and slot 2 the keys are "7_Vol_2" and "7_Ply_2".
                if (position > 0 && position < playerList.size()) {
                    int id = ((PlayersGroupSettings.SoundPlayerHolder) playerList.get(0)).soundPos;
                    editor.putInt(id + "_Vol_" + position, ((PlayersGroupSettings.SoundPlayerHolder) playerList.get(position)).soundVol);
                    editor.putBoolean(id + "_Ply_" + position, ((PlayersGroupSettings.SoundPlayerHolder) playerList.get(position)).play);
                    editor.apply();
                }
            }
        }
        // this.position is the selected sound set, not the toggled slot, so the service restarts
        // playback of the whole set with the changed flags.
        if (isBound && musicService != null) {
            musicService.playAt(this.position);
        }
        // Volume is only pushed for a slot that is now playing; turning a slot off skips it and
        // only updates the view.
        if (soundPlayer.isPlayerPlaying(position)) {
            applyVolume(position);
        }
        updateSoundView(position);
    }

    /**
     * If the app may already change system settings, the merge runs at once for the current
     * position; otherwise a dialog explains the request and its positive button is handled by
     * DialogPositiveListener code 2.
     */
    public final void checkWriteSettings() {
        if (Settings.System.canWrite(activityContext)) {
            mergeAndSetRingtone(position);
        } else {
            AlertDialog.Builder
                    builder = AppUtils.createDialogBuilder(activityContext);
            builder.setTitle(2131886472);
            String message;
            // setAsType values 2, 3 and 4 each have their own message, and every other value,
            // including DEFAULT_TYPE, uses the fallback message.
            if (setAsType == 2) {
                message = getString(2131886515);
            } else if (setAsType == 3) {
                message = getString(2131886514);
            } else if (setAsType == 4) {
                message = getString(2131886513);
            } else {
                message = getString(2131886516);
            }
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(2131886160), new DialogPositiveListener(this, 2));
            builder.setNegativeButton(getResources().getString(2131886159), new DialogNegativeListener(2));
            // The dialog is kept in the inherited dialog field and prepareDialog runs just before
            // show, in the same order as the timer and other dialogs.
            dialog = builder.create();
            dialog.setOnDismissListener(new DismissListener(this, 3));
            dialog.setCancelable(true);
            dialog.setOwnerActivity(this);
            prepareDialog();
            dialog.show();
        }
    }

    /**
     * Binds this activity to the MusicService and registers the player broadcast receiver
     */
    public final boolean startPlayerService() {
        // Returns false without binding or registering when ServiceUtils refuses; onStart then
        // treats playback as paused. BIND_AUTO_CREATE creates the service if it is not already
        // running.
        if (ServiceUtils.canStartService(getApplicationContext())) {
            bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            // Only broadcasts with this action reach playbackReceiver, so the sender must use the
            // same action string.
            IntentFilter filter = new IntentFilter("com.ralrelio.relaxingsounds.broadcast");
            // RECEIVER_NOT_EXPORTED keeps the receiver from being reached by broadcasts from other
            // apps.
            ContextCompat.registerReceiver(this, playbackReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
            return true;
        }
        return false;
    }

    public final void stopPlayerService() {
        if (receiverRegistered) {
            try {
                // Unregistering is wrapped so that an exception still lets the flag be cleared
                // below.
                unregisterReceiver(playbackReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiverRegistered = false;
        }

        try {
            // isBound is cleared before unbindService, so even if unbinding throws, the activity
            // no longer treats the service as bound.
            if (isBound) {
                if (musicService != null) {
                    // Tells the service the activity is leaving the foreground before the binding
                    // is dropped.
                    musicService.activityInForeground = false;
                    Log.d("MusicService", "Activity is in foreground: false");
                }
                isBound = false;
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CatchException.logException(e);
        }
    }

    /**
     * Finish the activity and return the player volume to the calling activity
     */
    public final void finishWithResult() {
        // Cancel FFmpeg operation if it's running
        if (ffmpegSessionId != 0) {
            FFmpegKit.cancel();
        }

        // Add bundle to the intent to send data to the parent activity
        final Bundle bundle = new Bundle();
        // Only player 0's volume is returned, under the key "playerVolume"; with no players or a
        // null soundPlayer the bundle is empty, so the caller must handle a missing key.
        int playerVolume = 0;
        if (soundPlayer != null) {
            if (soundPlayer.getPlayersCount() > 0) {
                playerVolume = soundPlayer.getPlayerVolume(0);
                bundle.putInt("playerVolume", playerVolume);
            }
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * setAsType 4 selects one label and every other value the other.
     */
    public final String getSetAsLabel() {
        String label;
        if (setAsType == 4) {
            label = getString(2131886529);
        } else {
            label = getString(2131886525);
        }
        return label;
    }

    /**
     * Rebuilds the carousel items and every view reference after a setContentView, so it must run
     * after the layout is inflated. It also resets needsRefresh and attaches all click listeners.
     */
    public final void setupViews() {
        needsRefresh = false;
        ArrayList
                imagesList = new ArrayList<>();
        // Only sounds that pass isSoundAvailable become items; each item keeps its drawable id and
        // its index in the sound arrays as sndPosition, so carousel positions and sound indexes
        // differ once any sound is skipped.
        for (int i = 0; i < imageNames.size(); i++) {
            if (isSoundAvailable(i)) {
                int drawableId = AppUtils.getResourceId((String) imageNames.get(i), "drawable",
                        getPackageName());
                String title = (String) soundTitles.get(i);
                ItemHolder item = new ItemHolder();
                item.itemResId = drawableId;
                item.sndPosition = i;
                imagesList.add(item);
            }
        }
        imageAdapter = new ImageCarousel(this,
                imagesList);
        initBaseViews();
        timerToggle = findViewById(
                R.id.timer_toggle_button);
        repeatButton = findViewById(
                R.id.repeat_toggle_button);
        timerText = findViewById(
                R.id.txtTimerValue);
        contentView = findViewById(R.id.txtTitle);
        trackTimeText = findViewById(R.id.txtDuration);
        // Every menu button shares ImagesClickListener and is told apart only by its code from 0
        // to 9.
        findViewById(R.id.menu_settings).setOnClickListener(new ImagesClickListener(this, 5));
        findViewById(R.id.menu_share).setOnClickListener(new ImagesClickListener(this, 6));
        findViewById(R.id.menu_ringtone).setOnClickListener(new ImagesClickListener(this, 7));
        repeatButton.setOnClickListener(new ImagesClickListener(this, 8));
        findViewById(R.id.menu_alarm).setOnClickListener(new ImagesClickListener(this, 9));
        findViewById(R.id.menu_fav).setOnClickListener(new ImagesClickListener(this, 0));
        findViewById(R.id.menu_offtimer).setOnClickListener(new ImagesClickListener(this, 1));
        findViewById(R.id.timer_toggle_button).setOnClickListener(new ImagesClickListener(this, 2));
        findViewById(R.id.menu_info).setOnClickListener(new ImagesClickListener(this, 3));
        AppCompatButton pauseButton = findViewById(
                R.id.pause_toggle_button);
        pauseButton.setOnClickListener(new ImagesClickListener(this, 4));
        // The layout may have no sliding panel, so it is null-checked; touch is turned off so the
        // panel only moves through the up and down buttons.
        SlidingUpPanelLayout slidePanel = findViewById(R.id.sliding_panel);
        if (slidePanel != null) {
            slidePanel.setTouchEnabled(false);
            AppCompatImageButton upButton = findViewById(
                    R.id.slide_up_button);
            AppCompatImageButton downButton = findViewById(
                    R.id.slide_down_button);
            SlidePanelListener panelListener = new SlidePanelListener(this, upButton, downButton);
            slidePanel.addPanelSlideListener(panelListener);
            upButton.setOnClickListener(new SlideUpClickListener
                    (this, slidePanel, 0));
            downButton.setOnClickListener(new SlideDownClickListener(slidePanel, 0));
        }
        // The pause button's selected state mirrors isPaused, which may have been restored from
        // saved state.
        pauseButton.setSelected(isPaused);
        trackSeekBar = findViewById(R.id.seekBar_track);
        trackSeekBar.setOnSeekBarChangeListener(new TrackSeekBarListener(this));
        // The bar counts elapsed time, so progress is duration minus remaining time; for a
        // duration of 300 with 120 left, progress is 180.
        trackSeekBar.setMax(trackDuration);
        trackSeekBar.setProgress(trackDuration - timeToTrackEnd);
        trackTimeText.setText(MusicService.formatMinutesSeconds(trackDuration));
        scheduleUiRefresh();
        updateTimerViews();
        updateControls(false);
        updateFavoriteButton();
        // Mode 0 makes scrollToSelected jump to the middle of the looped list rather than scroll
        // smoothly.
        scrollToSelected(0);
    }

    /**
     * A sound is offered only when a drawable and a raw resource exist under its image name, its
     * visibility flag is nonzero and its title is not "--". The index must be valid in all three
     * lists, or get throws.
     */
    public final boolean isSoundAvailable(int index) {
        return AppUtils.getResourceId(((String) imageNames.get(index)), "drawable", getPackageName()) != 0
                && AppUtils.getResourceId(((String) imageNames.get(index)), "raw", getPackageName()) != 0 && (int) visibleFlags.get(index) != 0 && !((String) soundTitles.get(index)).contentEquals("--");
    }

    /**
     * Below Android Q the write external storage permission must be granted; from Q on, no
     * permission is checked and the result is always true.
     */
    public final boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return ContextCompat.checkSelfPermission(activityContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Delete the existing merged sounds file & create a new one from the sounds
     * that are on, mixed with their volumes
     *
     * @param alarmPosition The position of the sound set to merge
     */
    public final void mergeAndSetRingtone(int alarmPosition) {
        // A fresh settings object loads the saved slots of the given set, so the merge uses stored
        // flags and volumes rather than the live player.
        final PlayersGroupSettings soundManager = new PlayersGroupSettings(this);
        // Initialize the sound list for this position
        soundManager.loadPlayersSettigns(alarmPosition);
        // Create or recreate an output file in the internal storage
        String outputPath = getFilesDir() + File.separator
                + "MergedRelaxingSounds_" + alarmPosition + ".ogg";
        // The previous merge for the same set is deleted first, so a failed merge leaves no stale
        // file for that set.
        File resultFile = new File(outputPath);
        if (resultFile.exists()) {
            resultFile.delete();
        }
        File file;
        ArrayList ffmpegCommands = new ArrayList<>();

        // Copy all "on" sounds to the internal storage & keep their volumes
        for (int i = 0; i < soundManager.size(); i++) {
            // Check if the item is "on" in the sound list to include it in the composition
            if (soundManager.get(i).play) {
                file = null;
                // Each "on" sound is copied from its raw resource to a private file named after
                // its resource id, because the filter graph needs plain file paths.
                final int rawResourceId = soundManager.get(i).soundId;
                AssetFileDescriptor descriptor = null;
                try {
                    // When the resource is missing the descriptor stays null, the copy below fails
                    // and is logged, and the sound is only used if an older copy is still on disk.
                    descriptor = getApplicationContext().getResources().openRawResourceFd(rawResourceId);
                } catch (Resources.NotFoundException e) {
                    CatchException.logException(e);
                }
                String copyPath = getFilesDir() + File.separator
                        +
                        String.format(Locale.ENGLISH, rawResourceId + ".ogg");
                // openFileOutput takes a bare name and writes into getFilesDir, so name and
                // copyPath refer to the same file.
                final String name = copyPath.substring(copyPath.lastIndexOf(File.separator) + 1);
                FileOutputStream outputStream = null;
                try {
                    // Copy the sound file from the raw resources to the internal storage
                    outputStream = openFileOutput(name,
                            Context.MODE_PRIVATE);
                    // The whole resource is read in a single read call into a buffer as long as
                    // the descriptor, with the length cast to int.
                    final int sizeOfFileBytes = (int) descriptor.getLength();
                    final byte[] buffer = new byte[sizeOfFileBytes];
                    try {
                        final BufferedInputStream inputStream = new BufferedInputStream(
                                descriptor.createInputStream());
                        inputStream.read(buffer, 0, buffer.length);
                        inputStream.close();
                        outputStream.write(buffer);
                    } catch (IOException e) {
                        CatchException.logException(e);
                        // The stream is dropped without being closed after a failed copy
                        outputStream = null;
                    }
                } catch (Exception e) {
                    CatchException.logException(e);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            outputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // For ffmpeg command
                File copiedFile = new File(copyPath);
                // Only sounds whose copy exists on disk are mixed, so the input count can be
                // smaller than the number of "on" slots.
                if (copiedFile.exists()) {
                    file = copiedFile;
                }
                if (file != null) {
                    // Pass the track volume to the ffmpeg command
                    float trackVolume = soundManager.get(i).soundVol / 100f;
                    final MergeTrack sound = new MergeTrack(file, trackVolume);
                    ffmpegCommands.add(sound);
                }
            }
        }
        // Construct an FFmpeg command for merging all "on" sounds with specific volumes & save them to the new merged audio file
        String cmdConcat = "";
        String filterStr = "";
        // The first input keeps its factor and every other input's factor is divided by the input
        // count. With volumes 80, 50 and 100 over three inputs, the filters get 0.80, 0.17 and
        // 0.33.
        for (int j = 0; j < ffmpegCommands.size(); j++) {
            // Locale.US ensures a dot as the decimal separator
            if (j == 0) {
                // Each input becomes an amovie source with loop=0 so it repeats, then a volume
                // filter, then asetpts, which renumbers timestamps from the sample count so the
                // looped audio stays continuous.
                cmdConcat += "amovie=" + ((MergeTrack) ffmpegCommands.get(j)).file.getPath() +
                        ":loop=0,volume="
                        + String.format(Locale.US, "%.2f",
                        ((MergeTrack) ffmpegCommands.get(j)).volume)
                        + ",asetpts=N/SR/TB[";
            } else {
                cmdConcat += "amovie=" + ((MergeTrack) ffmpegCommands.get(j)).file.getPath() +
                        ":loop=0,volume="
                        + String.format(Locale.US, "%.2f",
                        ((MergeTrack) ffmpegCommands.get(j)).volume / ffmpegCommands.size())
                        + ",asetpts=N/SR/TB[";
            }

            // Each chain is labelled with its index, and the same labels are collected in order,
            // as [0][1][2] for three inputs, to feed amix.
            cmdConcat += j + "];";
            filterStr += "[" + j + "]";
        }
        // "-y" overwrites the output file without asking
        String cmd = "-y -filter_complex " + cmdConcat + filterStr
                + "amix=inputs=" + ffmpegCommands.size()
                + ":duration=longest"
                +
                // Increase output volume by the number of inputs
                ",volume=" + ffmpegCommands.size()
                // Sound is encoded with the libvorbis library to create .ogg output file
                + " -c:a libvorbis "
                // Set ringtone duration to 25 seconds
                + "-t 25 "
                + outputPath;
        // Show a progress dialog while the sounds are merged

        final ProgressDialogHolder progressHolder = new ProgressDialogHolder(23, false);
        final BaseActivity context = activityContext;
        final LayoutInflater inflater = LayoutInflater.from(context);
        View iView = inflater.inflate(2131558542, null);
        progressHolder.progressView = iView;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, 2131951991).setView(iView);
        builder.setCancelable(false);
        final Dialog iDialog = builder.create();
        progressHolder.progressDialog = iDialog;
        final String title = getString(2131886351);
        if (iView != null) {
            TextView titleText = iView.findViewById(2131362225);
            if (titleText != null) {
                titleText.setText(title);
            }
        }
        // The dialog cannot be cancelled by the user; progressHolder is handed to MergeCallback,
        // which therefore has the dialog when the session ends.
        iDialog.setCancelable(false);
        prepareDialog();
        iDialog.show();
        // executeAsync returns at once and runs the merge in the background; the tracks, position
        // and output path go to MergeCallback, which handles the finished session.
        FFmpegSession session = FFmpegKit.executeAsync(cmd, new MergeCallback(this, ffmpegCommands, progressHolder, alarmPosition, outputPath));
        // The stored id is what finishWithResult checks before cancelling FFmpeg work when the
        // activity is left.
        ffmpegSessionId = session.getSessionId();
    }

    /**
     * Copy the given sound file to a temporary file & write the given title to its tag
     *
     * @return the temporary file, or null if it couldn't be tagged
     */
    public final File createTempRingtone(File tempFile, String ringtoneName) {
        // The copy gets a random name from tmpsound00.ogg to tmpsound99.ogg in the app files
        // directory, so two calls can pick the same name and the later copy replaces the earlier
        // one.
        String tempPath = getFilesDir() + File.separator
                + String.format(Locale.ENGLISH, "tmpsound%02d.ogg",
                new Random().nextInt(100));
        String name = tempPath
                .substring(tempPath.lastIndexOf(File.separator) + 1);
        FileOutputStream outputStream = null;
        try {
            // Copy the sound file to internal storage
            outputStream = openFileOutput(name,
                    Context.MODE_PRIVATE);
            // The source is read in one read call into a buffer of its full length, with the
            // length cast to int.
            final int sizeOfFileBytes = (int) tempFile.length();
            final byte[] buffer = new byte[sizeOfFileBytes];
            try {
                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(tempFile));
                inputStream.read(buffer, 0, buffer.length);
                inputStream.close();
                outputStream.write(buffer);
            } catch (IOException e) {
                CatchException.logException(e);
            }
        } catch (Exception e) {
            CatchException.logException(e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            File tmpRingtoneFile = new File(tempPath);
            final TagOptionSingleton settings = TagOptionSingleton.getInstance();
            // Turns on the jaudiotagger setting for Android before the file is read.
            settings.setAndroid(true);
            AudioFile oggFile = AudioFileIO.read(tmpRingtoneFile);
            // Uses the file's existing tag or creates a default one, sets its title to
            // ringtoneName, and commit writes the tag back into the temporary file.
            oggFile.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, ringtoneName);
            oggFile.commit();
            return tmpRingtoneFile;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        } catch (CannotWriteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any read, tag or write failure ends here with null, and the copied file is left on disk.
        return null;
    }

    /**
     * Scrolls the carousel to the item whose sndPosition equals the field position. It returns
     * early when the list has no adapter yet.
     */
    public final void scrollToSelected(int mode) {
        ImageCarousel adapter = imageAdapter;
        int position = this.position;
        ImagesActivity activity = adapter.activity;
        RecyclerView recyclerView = activity.findViewById(R.id.rview);
        ImageListAdapter itemAdapter = (ImageListAdapter) recyclerView
                .getAdapter();
        if (itemAdapter == null) {
            return;
        }
        ImagesActivity carouselActivity = itemAdapter.carousel.activity;
        ArrayList imagesList = itemAdapter.items;
        // Values 1 and 2 move to the selected sound near the current scroll position. Any other
        // value, such as 0 from setupViews, jumps to the middle of the list.
        if (mode == 1 || mode == 2) {
            int nextPosition = -1;
            RecyclerView rv = carouselActivity.findViewById(R.id.rview);
            LinearLayoutManager layoutManager = null;
            try {
                layoutManager = (LinearLayoutManager) rv
                        .getLayoutManager();
                // When there is no layout manager the exception is caught and nextPosition stays
                // -1, so no scroll happens.
                nextPosition = layoutManager.findFirstVisibleItemPosition();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // i ends as the item's index within one loop of the list, or the list size when the
            // sound is not in the list.
            int i = 0;
            while (i < imagesList.size()) {
                if (((ItemHolder) imagesList.get(i)).sndPosition == position) {
                    break;
                }
                i++;
            }

            if (nextPosition != -1) {
                // Position of the first visible item inside one loop of the list
                int delta = nextPosition % imagesList.size();
                // The loop number of the first visible item
                int numLoops = nextPosition / imagesList.size();
                // The scroll moves one loop back or forward when the target is more than half a
                // loop away and there is an earlier loop. With 10 items and first visible 53,
                // delta is 3 and the loop is 5; target 9 is 6 away, so it goes to 49, while target
                // 5 goes to 55.
                if (Math.abs(i - delta) > imagesList.size() / 2 && numLoops > 0) {
                    if (i > delta) {
                        rv.smoothScrollToPosition(imagesList.size() * (numLoops - 1) + i);
                    } else {
                        rv.smoothScrollToPosition(imagesList.size() * (numLoops + 1) + i);
                    }
                } else {
                    rv.smoothScrollToPosition(imagesList.size() * numLoops + i);
                }
            }
        } else {
            RecyclerView recView = carouselActivity.findViewById(R.id.rview);
            // Start in the middle of the looped list so it can be scrolled both ways
            int middleOfTumbler = Integer.MAX_VALUE / imagesList.size() / 2;
            int j = 0;
            while (j < imagesList.size()) {
                if (((ItemHolder) imagesList.get(j)).sndPosition == position) {
                    break;
                }
                j++;
            }
            recView.scrollToPosition(imagesList.size() * middleOfTumbler + j);
            // The runnable is posted so it runs after the jump has been laid out.
            recyclerView.post(new CarouselRunnable(adapter, 0));
        }
    }

    /**
     * When doEnableSounds is true the slot settings are cleared and reloaded for the current
     * position before all volumes are refreshed; otherwise only the volumes are refreshed. Then
     * the five slot layouts are shown or hidden and rebound.
     */
    public final void updateSoundViews(boolean doEnableSounds) {
        VolumeControl player = soundPlayer;
        if (doEnableSounds) {
            PlayersGroupSettings soundsList = player.playersSettings;
            // Reload the sound list for the current position
            soundsList.removeAllPlayers();
            soundsList.loadPlayersSettigns(position);
            player.update(VolumeControl.UPDATE_ALL_VOLUMES);
        } else {
            player.update(VolumeControl.UPDATE_ALL_VOLUMES);
        }
        // Slot 0 is the main player and has no layout here; slot i is shown only while i is below
        // the player count, so with 3 players slots 1 and 2 are shown and 3 to 5 are hidden.
        for (int i = 1; i <= 5; i++) {
            ConstraintLayout toggleLayout = (ConstraintLayout) findViewById(getToggleId(i));
            if (i < player.getPlayersCount()) {
                if (toggleLayout != null) {
                    toggleLayout.setVisibility(View.VISIBLE);
                    // Set views
                    AddSoundToggleButton controlButton = toggleLayout.findViewById(R.id.control_button);
                    ToggleButton addButton = toggleLayout.findViewById(R.id.add_button);
                    if (controlButton != null) {
                        // The control button is checked when the slot is not playing, and the add
                        // button below is checked when it is, so the two always show opposite
                        // states.
                        controlButton.setChecked(!player.isPlayerPlaying(i));
                        // Slot 1 gets the main sound icon, keeps its add button hidden and gets no
                        // control click listener; slots 2 to 5 get SoundButtonListener code 0 on
                        // the control and code 1 on the add button.
                        if (i == 1) {
                            controlButton.setBackgroundResource(getMainSoundIcon(player.getPlayerSndPos(i)));
                        } else {
                            controlButton.setBackgroundResource(getSoundIcon(player.getPlayerSndPos(i)));
                            controlButton.setOnClickListener(new SoundButtonListener(this, i, 0));
                        }
                        addButton.setVisibility(i == 1 ? View.GONE : View.VISIBLE);
                        addButton.setChecked(player.isPlayerPlaying(i));
                        addButton.setOnClickListener(new SoundButtonListener(this, i, 1));
                    }
                    SeekBar volumeSeekbar = toggleLayout.findViewById(R.id.volume_seekbar);
                    if (volumeSeekbar != null) {
                        // Slot volumes range from 0 to 100, matching the division by 100 used for
                        // the ringtone mix.
                        volumeSeekbar.setMax(100);
                        volumeSeekbar.setProgress(player.getPlayerVolume(i));
                        volumeSeekbar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, i));
                    }
                }
            } else {
                // Hide field
                if (toggleLayout != null) {
                    toggleLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The menu button's selected state shows whether the current sound index is in favorites.
     */
    public final void updateFavoriteButton() {
        AppCompatButton button = findViewById(
                R.id.menu_fav);
        if (favorites.contains(position)) {
            button.setSelected(true);
        } else {
            button.setSelected(false);
        }
    }

    /**
     * With no timer running this opens the time picker prefilled from the saved hours and minutes
     * and leaves the result to TimerCallback; with a timer running it turns the timer off,
     * restores volumes in the bound service and shows a message unless paused.
     */
    public final void toggleTimer() {
        int timerHours = 0, timerMinutes = 0;
        if (timerState == 0) {
            final TimerCallback timerDelegate = new TimerCallback(this);
            // Open the timer settings dialog to initialize the new timer
            SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                    "RMpreferences", Context.MODE_PRIVATE);
            // Missing keys keep the default of 0 hours and 0 minutes.
            timerHours = preferences.getInt("timerHours", timerHours);
            timerMinutes = preferences.getInt("timerMins",
                    timerMinutes);
            dialog = new MyTimePickerDialog(activityContext,
                    timerDelegate, timerHours, timerMinutes);
            dialog.setOnDismissListener(new DismissListener(this, 0));
            dialog.setTitle(getString(2131886512));
            dialog.setOwnerActivity(activityContext);
            prepareDialog();
            dialog.show();
        } else {
            timerState = 0;
            if (isBound) {
                // The service receives timer state 0 and then each of its players gets back the
                // saved volume of the set it is playing, read from storage rather than from the
                // live player.
                musicService.setSleepTimer(timerState);
                // Restore the saved volume of every sound in the service
                MusicService service = musicService;
                PlayersGroupSettings sounds = new PlayersGroupSettings(service);
                sounds.loadPlayersSettigns(service.currentIndex);
                for (int i = 0; i < sounds.size(); i++) {
                    service.playlist.setVolume(i, sounds.getScaledPlayerVolume(i));
                }
            }
            if (!isPaused) {
                showMessage(getString(2131886530), 3);
            }
        }
        // Runs in both branches, but after opening the picker timerState is still 0, so the views
        // stay off until the timer is set.
        updateTimerViews();
    }

    /**
     * When the timer is off the text is reset to zero; when it is on only the toggle is checked
     * and the text is left to other updates. The repeat button always mirrors isRepeat.
     */
    public final void updateTimerViews() {
        if (timerState == 0) {
            if (timerToggle != null) {
                timerToggle.setChecked(false);
            }
            timerText.setText(MusicService.formatHoursMinutesSeconds(0));
        } else {
            if (timerToggle != null) {
                timerToggle.setChecked(true);
            }
        }
        if (repeatButton != null) {
            repeatButton.setSelected(isRepeat);
        }
    }

    /**
     * Turns the sleep timer and repeat off, saving repeat and telling the bound service, then
     * syncs the timer, repeat and pause views with the fields.
     */
    public final void resetPlaybackState() {
        // Calling toggleTimer with a nonzero state takes its cancel branch, which resets
        // timerState to 0.
        if (timerState != 0) toggleTimer();
        if (isRepeat) {
            isRepeat = false;
            AppUtils.saveRepeat(getApplicationContext(), isRepeat);
            if (isBound)
                musicService.setRepeat(isRepeat);
            updateTimerViews();
        }
        updateTimerViews();
        final AppCompatButton pause = findViewById(
                R.id.pause_toggle_button);
        pause.setSelected(isPaused);
    }

    /**
     * Pauses the preview animation of the first visible carousel item, keeping its scale and
     * remaining delay so it can be resumed; nothing happens when there is no adapter, layout
     * manager, visible item or view holder.
     */
    public final void cancelPreviewAnimation() {
        ImageCarousel adapter = imageAdapter;
        if (adapter != null) {
            ImagesActivity activity = adapter.activity;
            RecyclerView recyclerView = activity.findViewById(
                    R.id.rview);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            if (layoutManager != null) {

                // Get the index of the first visible item, or -1 if there is none
                int pos = layoutManager.findFirstVisibleItemPosition();
                if (pos != -1) {
                    // Get the view holder for the item at this position
                    ImageViewHolder viewHolder = (ImageViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                    if (viewHolder != null) {
                        PreviewAnimator mAnimator = viewHolder.animator;
                        // Get the animated view
                        View animatedView = mAnimator.view;
                        // Pause the running preview animation
                        if (!mAnimator.paused) {
                            if (mAnimator.running) {
                                mAnimator.paused = true;
                                // Save the current value of the animating view properties
                                mAnimator.scaleX = animatedView.getScaleX();
                                mAnimator.scaleY = animatedView.getScaleY();
                                // The remaining delay is what is left of a 5000 ms span since the
                                // animation started; after 3200 ms it is 1800, and after 6000 ms
                                // the negative result is replaced by 50.
                                mAnimator.delay = 5000 - (System.currentTimeMillis() - mAnimator.startTime);
                                if (mAnimator.delay < 0) mAnimator.delay = 50;
                                animatedView.animate().cancel();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes one slot from 1 to 5 the same way updateSoundViews does, but leaves the click
     * listeners as they are; positions outside that range are ignored.
     */
    public final void updateSoundView(int position) {
        if (position > 0 && position <= 5) {
            ConstraintLayout toggleLayout = findViewById(getToggleId(position));
            if (position < soundPlayer.getPlayersCount()) {
                if (toggleLayout != null) {
                    toggleLayout.setVisibility(View.VISIBLE);
                    AddSoundToggleButton controlButton = toggleLayout.findViewById(R.id.control_button);
                    if (controlButton != null) {
                        controlButton.setChecked(!soundPlayer.isPlayerPlaying(position));
                        ((ToggleButton) toggleLayout.findViewById(R.id.add_button)).setChecked(soundPlayer.isPlayerPlaying(position));
                        int drawableId = soundPlayer.getPlayerSndPos(position);
                        // A sound position of -1 leaves the current icon in place.
                        if (drawableId != -1) {
                            controlButton.setBackgroundResource(position == 1 ? getMainSoundIcon(drawableId) : getSoundIcon(drawableId));
                        }
                    }
                    SeekBar volumeSeekbar = toggleLayout.findViewById(R.id.volume_seekbar);
                    if (volumeSeekbar != null) {
                        volumeSeekbar.setProgress(soundPlayer.getPlayerVolume(position));
                    }
                }
            } else {
                // Hide field
                if (toggleLayout != null) {
                    toggleLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The refresh is posted 25 ms later on contentView, so nothing is scheduled before setupViews
     * has found that view.
     */
    public final void scheduleUiRefresh() {
        if (contentView != null) {
            contentView.postDelayed(new ViewRefreshRunnable(14, this), 25);
        }
    }

    /**
     * Sends the slot's scaled volume to the bound service, using 0 when no settings are loaded.
     * When slot 0 changes, each other playing slot is resent as well.
     */
    public final void applyVolume(int position) {
        if (isBound) {
            PlayersGroupSettings sounds = soundPlayer.playersSettings;
            musicService.updatePlaybackTiming(position, sounds != null ? sounds.getScaledPlayerVolume(position) : 0);
        }
        // Update the volumes of the other playing sounds too
        if (position == 0) {
            for (int i = 1; i < soundPlayer.getPlayersCount(); i++) {
                if (isBound && soundPlayer.isPlayerPlaying(i)) {
                    PlayersGroupSettings sounds = soundPlayer.playersSettings;
                    musicService.updatePlaybackTiming(i, sounds != null ? sounds.getScaledPlayerVolume(i) : 0);
                }
            }
        }
    }

    /**
     * The activity reinflates its layout itself on a configuration change: it pauses the preview,
     * releases the old adapter, rebuilds the views with setupViews and refreshes the slots without
     * reloading saved settings.
     */
    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        cancelPreviewAnimation();
        imageAdapter.release();
        setContentView(2131558428);
        InsetsHelper.apply(this);
        setupViews();
        updateSoundViews(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558428);
        InsetsHelper.apply(this);
        // The screen is kept on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        byte typeIndex = 0;
        // Get the player position
        if (savedInstanceState != null) {
            // Restore the state saved before the activity was recreated
            position = savedInstanceState.getInt("position");
            timerState = savedInstanceState.getInt("timer");
            isPaused = savedInstanceState.getBoolean("pause_state", false);

            // Restoring setAsType and the new ringtone URI keeps a pending ringtone action across
            // recreation.
            setAsType = savedInstanceState.getInt("setAsType", DEFAULT_TYPE);

            String toneUriString = savedInstanceState.getString("newRingtonUri", null);
            if (toneUriString != null) newRingtoneUri = Uri.parse(toneUriString);

            // The track times are restored only for a paused player, even though they are always
            // saved.
            if (isPaused) {
                // Restore the track progress of the paused player
                trackDuration = savedInstanceState.getInt("trackDuration", 0);
                timeToTrackEnd = savedInstanceState.getInt("timeToTrackEnd", 0);
            }
        } else {
            // The Activity is created for the first time
            position = getIntent().getIntExtra("mPosition", DEFAULT_TYPE);
        }
        final Resources resources = getResources();
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The intent's "type" byte chooses how visibility flags are built; it stays 0 when the
            // intent has no extras.
            typeIndex = bundle.getByte("type");
        }
        final String[] arrayText = getResources().getStringArray(2130903052);
        soundTitles = new ArrayList<>(Arrays.asList(arrayText));
        imageNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(2130903046)));
        favorites = LikeList.loadLikeListFromSharedPreferences(activityContext);
        TypedArray array = null;
        // 99 shows only favorites, with flag 1 for a favorite index and 0 otherwise; values below
        // 99 take the flags from the typed array, which is recycled after use.
        if (typeIndex != 99) {
            array = resources.obtainTypedArray(2130903044);
        } else { // Only the favorite sounds are visible
            visibleFlags.clear();
            for (int i = 0; i < soundTitles.size(); i++) {
                if (favorites.contains(i)) {
                    visibleFlags.add(1);
                } else {
                    visibleFlags.add(0);
                }
            }
        }

        if (array != null) {
            if (typeIndex < 99) {
                visibleFlags.clear();
                for (int i = 0; i < array.length(); i++) {
                    visibleFlags.add(array.getInt(i, 0));
                }
                array.recycle();
            }
        }
        // Move on to the next available sound if the current one is not available
        while (!isSoundAvailable(position)) position = (position + 1) % soundTitles.size();
        // Slots are loaded only after the position is valid, so the saved settings of that sound
        // are used.
        updateSoundViews(true);
        VolumeControl player = soundPlayer;
        // The player gets this activity and a PlayerListener with code 18 for volume changes
        // before views are built.
        player.setImagesActivity(this);
        player.setOnPlayerVolumeChangeListener(new PlayerListener(18, this));
        serviceIntent = new Intent(getApplicationContext(), MusicService.class);
        // Pass the Premium status to the MusicService
        serviceIntent.putExtra("isPremiumPurchased", premiumStatus.purchased);
        setupViews();
        // The service is started only on a fresh creation; after recreation it is assumed to be
        // running, and binding always happens in onStart.
        if (savedInstanceState == null && !isPaused) {
            final Context appContext = getApplicationContext();
            final Intent intent = serviceIntent;
            // Use startForegroundService() on Android 8.0 or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // ContextCompat.startForegroundService is used from Android O on, where a
                // background start is not allowed and the service must be started as a foreground
                // service.
                ContextCompat.startForegroundService(appContext, intent);
            } else {
                appContext.startService(intent);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        executor.shutdown();
        if (imageAdapter != null) {
            imageAdapter.release();
        }
        // Stop the service only when the activity is finishing
        if (isFinishing()) {
            if (serviceIntent != null)
                stopService(serviceIntent);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBound && musicService != null) {
                musicService.fadeOutAndStop(false);
            }
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        cancelPreviewAnimation();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedResults);
        handlePermissionResult();
        switch (requestCode) {
            case 23:
                boolean btnEnabled = true;
                for (int result : grantedResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        btnEnabled = false;
                        break;
                    }
                }
                if (btnEnabled) {
                    if (setAsType == 3) {
                        mergeAndSetRingtone(position);
                    } else {
                        checkWriteSettings();
                    }
                } else {
                    showMessageRes(2131886469, 3);
                }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        updateSoundViews(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateTimerViews();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        outState.putInt("timer", timerState);
        outState.putBoolean("pause_state", isPaused);
        outState.putInt("setAsType", setAsType);
        if (newRingtoneUri != null) {
            outState.putString("newRingtonUri", newRingtoneUri.toString());
        }
        outState.putInt("trackDuration", trackDuration);
        outState.putInt("timeToTrackEnd", timeToTrackEnd);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Set volume control to STREAM_MUSIC
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Bind to the Player Service
        if (!startPlayerService()) {
            isPaused = true;
            resetPlaybackState();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        stopPlayerService();
    }

}
