/*
 * Keeps one SoundPool for the whole process behind a singleton that is created on first use, with
 * room for 25 simultaneous streams on the music stream. Callers load each sound once under an int
 * key, either a raw resource id or their own id for a file. The map turns that key into the pool's
 * sample id when they later play it. Playback rechecks the "_sound_effects_" preference on every
 * call, so switching effects off applies at once. getInstance must come first, loads must precede
 * plays of the same key, and kill ends use of the pool.
 */
package net.zalvotix.androidresub.sounds;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import java.io.File;

import net.zalvotix.androidresub.ZalvoTixApplication;

/********************************************************
 * Sounds class
 * <p/>
 * To use, put in onCreate of first activity:
 * Sounds.getInstance(this).loadSound(R.raw.sound_name)
 * <p/>
 * Then wherever, use the raw id you passed to loadSound
 * to play the corresponding sound:
 * Sounds.getInstance(this).tryPlaySound(R.raw.sound_name)
 ********************************************************/

public class Sounds {
    private static final String TAG = "Sounds";
    /**
     * Set by the first getInstance call and never reset, so the context passed on that call is the
     * one kept for loading raw resources.
     */
    private static Sounds instance = null;
    private Context context;
    private SoundPool soundPool;
    /**
     * Raw resource ids and file ids share this one map, so a file id equal to a raw id replaces
     * that entry; a key that is not present reads as 0.
     */
    private SparseIntArray rawIDToSampleIDMap = new SparseIntArray();

    private Sounds(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
    }

    private Sounds(final Context context, final Runnable action) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
        // Fires for the first sample that finishes loading, whatever its status, then unregisters
        // itself so later loads run nothing; with a null action the listener stays registered but
        // does nothing.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (action != null) {
                    //run the action here
                    action.run();
                    soundPool.setOnLoadCompleteListener(null);
                }
            }
        });

    }

    public static Sounds getInstance(Context activity, Runnable action) {
        if (instance == null) {
            instance = new Sounds(activity, action);
        } else {
            // The pool already exists, so no load listener is set and the action runs at once on
            // the caller's thread.
            if (action != null) {
                action.run();
            }
        }
        return instance;
    }

    public static Sounds getInstance(Context activity) {
        if (instance == null) {
            instance = new Sounds(activity);
        }
        return instance;
    }


    public void loadSound(int sound_id) {
        int samplePlayId = instance.soundPool.load(this.context, sound_id, 0);
        instance.soundPool.setLoop(samplePlayId, 0);
        rawIDToSampleIDMap.put(sound_id, samplePlayId);
    }

    public void loadSoundFromFile(int unique_id, File mediaFile) {
        // Reloading under an id already in the map unloads its old sample first, so each id points
        // at a single loaded sample.
        if (rawIDToSampleIDMap.indexOfKey(unique_id) >= 0) {
            instance.soundPool.unload(rawIDToSampleIDMap.get(unique_id));
            rawIDToSampleIDMap.delete(unique_id);
        }
        int loaded = instance.soundPool.load(mediaFile.getPath(), 1);
        rawIDToSampleIDMap.put(unique_id, loaded);
    }

    /************************************************************
     * tryPlaySound
     * Attempts to play a sound from the soundPool
     ************************************************************/

    public int tryPlaySound(int unique_id) {
        SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
        if (prefs.getBoolean("_sound_effects_", true)) {
            // Plays once (loop 0) at full left and right volume, priority 1 and normal rate, and
            // returns the pool's stream id for tryStopStream; a key that was never loaded plays
            // sample id 0.
            return getSoundPool().play(rawIDToSampleIDMap.get(unique_id), 1, 1, 1, 0, 1.0f);
        } else {
            if (prefs.getBoolean("_sound_effects_", true)) {
                try {
                    return getSoundPool().play(unique_id, 1, 1, 1, 0, 1.0f);
                } catch (Exception e) {
                    return -1;
                }
            }
            // -1 is returned whenever sound effects are switched off.
            return -1;
        }
    }

    public int tryRepeatSound(int unique_id) {
        SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
        if (prefs.getBoolean("_sound_effects_", true)) {
            // Loop -1 repeats the sample until the returned stream id is passed to tryStopStream.
            return getSoundPool().play(rawIDToSampleIDMap.get(unique_id), 1, 1, 1, -1, 1.0f);
        } else {
            if (prefs.getBoolean("_sound_effects_", true)) {
                try {
                    return getSoundPool().play(unique_id, 1, 1, 1, -1, 1.0f);
                } catch (Exception e) {
                    return -1;
                }
            }
            return -1;
        }
    }

    public void tryStopStream(int streamId) {
        getSoundPool().stop(streamId);
    }

    /************************************************************
     * getSoundPool
     * returns the soundPool object
     ************************************************************/
    public SoundPool getSoundPool() {
        return instance.soundPool;
    }

    /************************************************************
     * kill
     * Clean up our SoundPool object
     ************************************************************/

    public void kill() {
        // The singleton itself stays set, so getInstance returns this same object afterwards
        // rather than building a new pool.
        instance.soundPool.release();
        instance.soundPool = null;
    }

    @SuppressWarnings("deprecation")
    private void createNewSoundPool() {
        // 25 caps the streams playing at once; the last argument is the sample-rate converter
        // quality.
        soundPool = new SoundPool(25, AudioManager.STREAM_MUSIC,0);
    }

    @SuppressWarnings("deprecation")
    private void createOldSoundPool() {
        soundPool = new SoundPool(25, AudioManager.STREAM_MUSIC, 0);
    }
}
