/*
 * Loads three raw sound clips into a music-stream SoundPool at construction and plays one on
 * request by key 1 to 3. The constructor sets the AudioManager before initSound, which reads its
 * maximum music volume.
 */
package com.obvefen.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.obvefen.app.R;

public class SoundTools {
    SoundPool soundPool;
    AudioManager audioManager;
    // 声音池
    private SparseIntArray soundPoolMap;
    Context context;
    // 管理声音

    AudioManager mAudioManager;

    public SoundTools(Context context) {
        this.context = context;
        // 获得AudioManager 对象
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        initSound();
    }

    public void initSound() {
        soundPoolMap = new SparseIntArray();
        // The stream limit is the music stream's maximum volume level, e.g. a maximum of 15 allows
        // 15 overlapping plays.
        int maxStreams = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 初始化声音池
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 5);
        // Keys 1 to 3 map to the pool sound IDs that playButtonVoice looks up.
        soundPoolMap.put(1, soundPool.load(context, R.raw.home, 1));
        soundPoolMap.put(2, soundPool.load(context, R.raw.camera, 1));
        soundPoolMap.put(3, soundPool.load(context, R.raw.buttonclick, 1));

    }

    /**
     * Plays once at full volume, normal rate, no loop; any other soundId plays nothing.
     */
    public void playButtonVoice(int soundId) {
        switch (soundId) {
            case 1:
                soundPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1);
                break;
            case 2:
                soundPool.play(soundPoolMap.get(2), 1, 1, 0, 0, 1);
                break;
            case 3:
                soundPool.play(soundPoolMap.get(3), 1, 1, 0, 0, 1);
                break;
        }
    }
}
