package com.lordavia.electrodrumpad.host;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The sound pool as Android's behaves for the host: a sample loaded from a file is reported decoded on the main looper
 * once loaded (Robolectric's reports nothing by itself); a file that cannot be opened gives no sample (id 0), as on
 * Android. Playbacks are still recorded by Robolectric's shadow, and each is reported to the host by its file name.
 */
@Implements(SoundPool.class)
public class HostSoundPool extends ShadowSoundPool {

    @RealObject
    private SoundPool pool;

    private SoundPool.OnLoadCompleteListener loadListener;

    private final Map<Integer, String> files = new ConcurrentHashMap<>();

    @Override
    @Implementation
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        loadListener = listener;
    }

    @Override
    @Implementation
    protected int load(String path, int priority) {
        if (!new File(path).canRead()) {
            return 0;
        }
        int id = super.load(path, priority);
        files.put(id, new File(path).getName());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadListener != null) {
                loadListener.onLoadComplete(pool, id, 0);
            }
        });
        return id;
    }

    @Override
    @Implementation
    protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate,
            int playerIId) {
        AppHost.played.add("played " + files.get(soundID));
        return super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
    }
}
