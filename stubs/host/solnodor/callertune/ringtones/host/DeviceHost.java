/*
 * Registers each raw resource's length with ShadowMediaPlayer and mounts SystemProvider for
 * MediaStore and Contacts; tests call start before building any activity.
 */
package solnodor.callertune.ringtones.host;

import android.content.Context;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import solnodor.callertune.ringtones.R;

/**
 * Stand-in for the device's part under Robolectric, which has no media decoder and no system
 * content providers: it tells MediaPlayer the real length of each raw resource, read from the
 * file, and puts SystemProvider in place of MediaStore and Contacts.
 */
public final class DeviceHost {
    private DeviceHost() {
    }

    public static void start(Context context) throws Exception {
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            try (InputStream in = new BufferedInputStream(context.getResources().openRawResource(id));
                 AudioInputStream audio = AudioSystem.getAudioInputStream(in)) {
                long durationMs = audio.getFrameLength() * 1000 / (long) audio.getFormat().getFrameRate();
                ShadowMediaPlayer.addMediaInfo(rawSource(context, id),
                        new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
            }
        }
        Robolectric.setupContentProvider(SystemProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(SystemProvider.class, ContactsContract.AUTHORITY);
    }

    /** The data source that MediaPlayer.create(context, id) plays. */
    public static DataSource rawSource(Context context, int id) {
        return DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id);
    }
}
