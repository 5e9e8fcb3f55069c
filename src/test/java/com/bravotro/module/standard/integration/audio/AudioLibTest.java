/*
 * Records twice to the same cache file through the AudioLib singleton, moving the main looper's
 * clock between start and complete. After 600 ms, complete returns -1. After 2600 ms, complete and
 * getCuttentPeriod both return 3.
 */
package com.bravotro.module.standard.integration.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * A voice message needs at least a second of recording; its length is given in whole seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioLibTest {

    @Test
    public void tooShortIsRefusedLongerGivesItsSeconds() {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.mp3").getPath();
        AudioLib audio = AudioLib.getInstance();

        audio.start(path, db -> { });
        // Only the main looper's clock is advanced, so the timing depends on work posted to that
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(-1, audio.complete());

        audio.start(path, db -> { });
        // 2600 ms is expected to read as 3, so a partial second counts as a whole one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(3, audio.complete());
        assertEquals(3, audio.getCuttentPeriod());
    }
}
