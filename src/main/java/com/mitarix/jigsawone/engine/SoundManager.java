/*
 * Wraps a single SoundPool set up with game-usage, sonification audio attributes. The constructor
 * loads every raw clip up front and keeps the sample IDs. Each public method plays one of those
 * IDs at its own fixed volume through playSound, which checks the global sound setting each time
 * it is called.
 */
package com.mitarix.jigsawone.engine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.Settings;

public class SoundManager {

    private SoundPool soundPool;
    private int buttonSound1; //button sound
    private int buttonSound2; //button sound
    private int puzzleJoined1; //joined pieces sound
    private int puzzleJoined2; //joined pieces sound
    private int rotateWhoosh; //puzzles rotated
    private int win1; //puzzle won
    private int win2; //puzzle won

    public SoundManager(Context context)
    {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
        // load returns a sample ID, not a stream. That ID is what play takes later, and priority 1
        // is passed for every clip.
        buttonSound1 = soundPool.load(context, R.raw.button3,1);
        buttonSound2 = soundPool.load(context, R.raw.button2,1);
        puzzleJoined1 = soundPool.load(context, R.raw.chime1,1);
        puzzleJoined2 = soundPool.load(context, R.raw.chime2,1);
        rotateWhoosh = soundPool.load(context, R.raw.whoosh,1);
        win1 = soundPool.load(context, R.raw.win1,1);
        win2 = soundPool.load(context, R.raw.win2,1);
    }

    public void buttonClicked1()
    {
        playSound(buttonSound1,0.8f);
    }

    public void buttonClicked2()
    {
        playSound(buttonSound2,0.8f);
    }
    public void puzzleJoined1()
    {
        playSound(puzzleJoined1,1.0f);
    }

    public void puzzleJoined2()
    {
        playSound(puzzleJoined2,0.5f);
    }

    public void rotateWhoosh()
    {
        // At 0.2, this is the quietest of the clips played here.
        playSound(rotateWhoosh,0.2f);
    }

    public void win1()
    {
        playSound(win1,0.6f);
    }

    /**
     * Settings.SoundOn is read on every call, so switching sound off takes effect for the next
     * play without rebuilding the pool. The play arguments set equal left and right volume,
     * priority 1, loop 0 (play once) and rate 1.0 (normal speed).
     */
    private void playSound(int sound, float volume)
    {
        if (Settings.SoundOn)
        {
            soundPool.play(sound,volume,volume,1,0,1.0f);
        }
    }
}
