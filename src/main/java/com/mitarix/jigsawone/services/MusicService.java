package com.mitarix.jigsawone.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.Settings;

/**
 * Plays the looping background music. The player is static so the activities can pause, resume
 * and mute it; starting the service again keeps the one player it already has.
 */
public class MusicService extends Service {

    public static MediaPlayer Player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Player == null) {
            Player = MediaPlayer.create(this, R.raw.music);

            // create returns null when the music cannot be opened; the app then runs without it.
            if (Player != null) {
                Player.setLooping(true);

                // Same volumes as MainActivity.toggleMute: 0.6 when music is on, 0 when off.
                if (Settings.MusicOn)
                    Player.setVolume(0.6f, 0.6f);
                else
                    Player.setVolume(0, 0);

                Player.start();
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Player != null) {
            Player.release();
            Player = null;
        }
    }
}
