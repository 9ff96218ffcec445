/*
 * Plays short sounds through a SoundPool on the music stream, at the device's current music
 * volume. init must run first; loadSound maps a caller's key to a pool sample, and the play
 * methods look up sounds by that key.
 */
package com.weldavel.jokerswild;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {
    
    private Context context;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> sounds;
    private AudioManager audioManager;

    public void playSound(int sound) {
        // Volume as a fraction from 0 to 1, e.g. stream volume 6 of 15 plays at 0.4.
        float volume = ((float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundPool.play(sounds.get(sound), volume, volume, 1, 0, 1.0f);
    }

    public void loadSound(int soundId, int id) {
        sounds.put(soundId, soundPool.load(context, id, 1));
    }
    
    public void init(Context context) {
        this.context = context;
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        sounds = new HashMap<Integer, Integer>();
        audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int playLooped(int sound) {
        float volume = ((float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A loop count of -1 repeats until stopSound is given the returned stream id.
        return soundPool.play(sounds.get(sound), volume, volume, 1, -1, 1.0f);
    }

    /**
     * Takes the stream id returned by playLooped, not the key passed to loadSound.
     */
    public void stopSound(int soundId) {
        soundPool.stop(soundId);
    }
}
