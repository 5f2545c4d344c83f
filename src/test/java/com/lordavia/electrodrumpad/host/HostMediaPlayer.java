package com.lordavia.electrodrumpad.host;

import android.media.MediaPlayer;
import java.lang.reflect.Field;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The media player as Robolectric's plays it; each start is reported to the host with its source. */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Override
    @Implementation
    protected void start() {
        super.start();
        try {
            Field source = getDataSource().getClass().getDeclaredField("dataSource");
            source.setAccessible(true);
            AppHost.played.add("media player started: " + source.get(getDataSource()));
        } catch (ReflectiveOperationException | RuntimeException e) {
            AppHost.played.add("media player started");
        }
    }
}
