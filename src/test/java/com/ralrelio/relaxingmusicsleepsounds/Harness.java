package com.ralrelio.relaxingmusicsleepsounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the service as the system starts it, bound to the player screen that the
 * main screen opens, and the platform's decoding of the "advanced" players' sounds.
 */
class Harness {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the service as startForegroundService would, and lets bindService reach it. */
    static MusicService startService() throws Exception {
        AppHost.registerSounds(app());
        Intent intent = new Intent(app(), MusicService.class);
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicService.class), service.onBind(intent));
        return service;
    }

    /** The player screen as the main screen opens it. */
    static ActivityController<ImagesActivity> openPlayer(int type, int position) {
        Intent intent = new Intent(app(), ImagesActivity.class);
        intent.putExtra("type", (byte) type);
        intent.putExtra("mPosition", position);
        ActivityController<ImagesActivity> controller = Robolectric.buildActivity(ImagesActivity.class, intent).setup();
        idle();
        decodeAll(controller.get().musicService);
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The platform has decoded the sounds of the players that use a SoundPool. */
    static void decodeAll(MusicService service) {
        if (service == null) return;
        PlayersGroupSettings sounds = new PlayersGroupSettings(service);
        sounds.loadPlayersSettigns(service.currentIndex);
        try {
            for (int i = 0; i < service.playlist.size(); i++) {
                Object track = field(service.playlist.get(i).audioPlayer, "trackPlayer");
                if (track != null) {
                    shadowOf((SoundPool) field(track, "pool")).notifyResourceLoaded(sounds.get(i).soundId, true);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
