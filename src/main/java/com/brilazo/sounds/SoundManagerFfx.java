/*
 * A process-wide singleton around one SoundPool that plays clips on the music stream. initSounds
 * must run first, because it creates the pool and both maps that the other methods dereference.
 * Callers register clips under their own indexes with addSound or addSoundFromFile and play them
 * by index. The playSoundNotReady methods instead load a clip and play it from the pool's
 * load-complete callback. Each play records its stream id per index so stopSoundById can stop it,
 * and some play methods also record it in soundPlaying for stopSound. Every play method first
 * reads the "volumen" preference (default true) and does nothing when it is false.
 */
package com.brilazo.sounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.brilazo.pack.AppUtils;

import java.util.HashMap;

public class SoundManagerFfx {
    private static SoundManagerFfx _instance;

    private SoundPool mSoundPool;
    /**
     * Index to sample id from SoundPool.load. Only addSound and addSoundFromFile fill it, and only
     * the non-callback play methods read it.
     */
    private HashMap<Integer, Integer> mSoundPoolMap;
    /**
     * Index to the latest stream id. Each add seeds it with the sample id, and the first play of
     * that index overwrites it with a stream id.
     */
    private HashMap<Integer, Integer> mSoundRealStream;
    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * Zero until playSound, playSoundWithVolume, playLoopedSoundWithVolume or
     * playSoundNotReadyFromFileWithVolume runs. It holds only the latest of those streams.
     */
    int soundPlaying = 0;

    /**
     * Creation is lazy and synchronized, so concurrent first calls share one instance. It does not
     * call initSounds.
     */
    public static synchronized SoundManagerFfx getInstance() {
        if (_instance == null) {
            _instance = new SoundManagerFfx();
        }
        return _instance;
    }

    /**
     * quantitat is the pool's maximum number of simultaneous streams. Calling this again replaces
     * the pool and both maps, dropping every registered index.
     */
    public void initSounds(Context theContext, int quantitat) {
        mContext = theContext;
        mSoundPoolMap = new HashMap<>();
        mSoundRealStream = new HashMap<>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mSoundPool = new SoundPool(quantitat, AudioManager.STREAM_MUSIC, 0);
    }

    public void addSound(int Index, int SoundID) {
        // Loading is asynchronous, so playing this index before the load finishes may give no
        // sound.
        int sampleId = mSoundPool.load(mContext, SoundID, 1);
        mSoundPoolMap.put(Index, sampleId);
        mSoundRealStream.put(Index, sampleId);
        Log.v("Play", "addSound index=" + Index + " sampleId= " + sampleId);
    }

    public void addSoundFromFile(int Index, String SoundID) {
        int sampleId = mSoundPool.load(SoundID, 1);
        mSoundPoolMap.put(Index, sampleId);
        mSoundRealStream.put(Index, sampleId);
    }

    /**
     * Volume is divided by the stream's maximum to get the 0 to 1 range that play expects. For
     * example, Volume 5 with a maximum of 15 gives about 0.33 for both channels. An unregistered
     * index makes get return null, and unboxing it throws NullPointerException.
     */
    public void playSoundWithVolume(final int index, float Volume) {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            float streamVolumeCurrent = Volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Log.v("Play", "streamVolume= " + streamVolumeCurrent);
            int streamId = mSoundPool.play(mSoundPoolMap.get(index), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1f);
            soundPlaying = streamId;
            mSoundRealStream.put(index, streamId);
        }
    }

    public void playSound(final int index) {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            Log.v("Play", "Play sound index=" + index);
            // Fixed level 5 over the stream maximum; with a maximum of 15 that is about 0.33.
            float streamVolumeCurrent = 5f / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int streamId = mSoundPool.play(mSoundPoolMap.get(index), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1f);
            soundPlaying = streamId;
            mSoundRealStream.put(index, streamId);
        }
    }

    public void playLoopedSound(int index) {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            // Unlike the other methods, the current stream level is passed unscaled. Loop -1
            // repeats until the stream is stopped, and only stopSoundById reaches it, since
            // soundPlaying is not updated.
            float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int streamId = mSoundPool.play(mSoundPoolMap.get(index), streamVolumeCurrent, streamVolumeCurrent, 1, -1, 1f);
            mSoundRealStream.put(index, streamId);
        }
    }

    public void playLoopedSoundWithVolume(final int index, float Volume) {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            float streamVolumeCurrent = Volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Log.v("Play", "streamVolume= " + streamVolumeCurrent);
            int streamId = mSoundPool.play(mSoundPoolMap.get(index), streamVolumeCurrent, streamVolumeCurrent, 1, -1, 1f);
            soundPlaying = streamId;
            mSoundRealStream.put(index, streamId);
        }
    }

    /**
     * mSoundPool keeps pointing at the released pool; only initSounds replaces it.
     */
    public void stopReleaseSound() {
        if (mSoundPool != null){
            mSoundPool.release();
        }
    }

    public void stopSound() {
        // Before initSounds the pool is null; the catch absorbs that exception and any other one.
        try {
            Log.v("Play", "stopSound= " + soundPlaying);
            mSoundPool.stop(soundPlaying);
        } catch (Exception e) {
        }
    }

    public void stopSoundById(final int soundId) {
        Log.v("Play", "stopSoundById= " + soundId);
        try {
            // An index that was never added gives null here, and the resulting
            // NullPointerException is caught and logged.
            int streamId = mSoundRealStream.get(soundId);
            mSoundPool.stop(streamId);
        } catch (Exception e) {
            Log.v("Play", "Exception e= " + e.getMessage());

        }
    }

    public void playSoundNotReadyLooped(final int index, int SoundID) {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            final int loadedSampleId = mSoundPool.load(mContext, SoundID, 1);
            // The load-complete listener is pool-wide and replaces any earlier one. It fires for
            // every later load in this pool, but only a successful load of this sample is played
            // and stored under this index.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Log.v("Ready", "onLoadComplete ");
                    if (sampleId != loadedSampleId || status != 0) {
                        return;
                    }
                    // Full volume with endless looping. The stream id goes only into
                    // mSoundRealStream, so stopSoundById is the way to stop it.
                    int streamId = mSoundPool.play(sampleId, 1, 1, 1, -1, 1f);
                    mSoundRealStream.put(index, streamId);

                }
            });
        }
    }

    public void playSoundNotReady(final int index, int SoundID) {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            mSoundPool.load(mContext, SoundID, 1);
            // This listener checks neither sampleId nor status. Because it replaces the pool-wide
            // listener, a load still pending from an earlier callback-based call is also played
            // and stored under this index.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Log.v("Ready", "onLoadComplete normal ");

                    // Priority 0 and loop 0, so the clip plays once.
                    int streamId = mSoundPool.play(sampleId, 1f, 1f, 0, 0, 1f);

                    mSoundRealStream.put(index, streamId);

                }
            });
        }
    }

    public void playSoundNotReadyWithVolume(final int index, int SoundID, float Volume) {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            // Volume is a percentage here: 80 becomes 0.8.
            final float vol = Volume / 100;
            mSoundPool.load(mContext, SoundID, 1);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                    Log.v("Ready", "onLoadComplete normal ");

                    int streamId = mSoundPool.play(sampleId, vol, vol, 0, 0, 1f);

                    mSoundRealStream.put(index, streamId);

                }
            });
        }
    }

    public void playSoundNotReadyFromFile(final int index, final String SoundID) {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            // Loads from a file path rather than a resource id. The callback otherwise behaves as
            // in playSoundNotReady.
            mSoundPool.load(SoundID, 1);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Log.v("Ready", "onLoadComplete normal ");

                    int streamId = mSoundPool.play(sampleId, 1f, 1f, 0, 0, 1f);

                    mSoundRealStream.put(index, streamId);

                }
            });
        }
    }

    public void playSoundNotReadyFromFileWithVolume(final int index, final String SoundID, float Volume) {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            // Percentage as above. Setting soundPlaying in the callback also lets stopSound stop
            // this stream.
            final float vol = Volume / 100;
            mSoundPool.load(SoundID, 1);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Log.v("Ready", "onLoadComplete normal ");

                    soundPlaying = mSoundPool.play(sampleId, vol, vol, 0, 0, 1f);

                    mSoundRealStream.put(index, soundPlaying);

                }
            });
        }
    }
    public void playSoundNotReadyFromFileWithVolumeLooped(final int index, final String SoundID, float Volume) {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            // Scaled by the stream maximum instead of by 100: Volume 10 with a maximum of 15 gives
            // about 0.67.
            final float vol = Volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mSoundPool.load(SoundID, 1);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Log.v("Ready", "onLoadComplete normal ");

                    // Loop value 1 plays the clip twice, one repeat, rather than endlessly.
                    int streamId = mSoundPool.play(sampleId, vol, vol, 1, 1, 1f);

                    mSoundRealStream.put(index, streamId);

                }
            });
        }
    }
    public void playSoundNotReadyFromFileLooped(final int index, final String SoundID) {
        if (AppUtils.prefsPuleva.getBoolean("volumen", true)) {
            mSoundPool.load(SoundID, 1);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Log.v("Ready", "onLoadComplete normal ");

                    // Loop 0 plays the clip once, at full volume with priority 1.
                    int streamId = mSoundPool.play(sampleId, 1f, 1f, 1, 0, 1f);

                    mSoundRealStream.put(index, streamId);

                }
            });
        }
    }

}
