/*
 * A Robolectric test of the PlaybackEventSource singleton. An event document given to handleEvent
 * is parsed into one Payload and posted to the main looper, so listeners see nothing until that
 * looper runs. The event code becomes the payload's code, the device id its message, the play id
 * its extra, and the fps fields an FpsInfo data object. The listener is removed afterwards because
 * the singleton outlives the test.
 */
package com.galsania.avlib.event;

import android.os.Looper;

import com.galsania.avlib.model.FpsInfo;
import com.galsania.avlib.model.Payload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An engine event document becomes one Payload, delivered to each listener on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackEventSourceTest {

    @Test
    public void eventCarriesCodeDeviceChannelAndItsData() {
        List<Payload> got = new ArrayList<>();
        EventDispatcher.EventListener listener = got::add;
        PlaybackEventSource.getInstance().addListener(listener);
        // Adding the same listener twice must still give a single delivery, which the size check
        // of 1 below confirms.
        PlaybackEventSource.getInstance().addListener(listener);   // a listener is kept once

        PlaybackEventSource.getInstance().handleEvent("<event_data><device_id>CAM1</device_id><play_id>2</play_id>"
                + "<event>12305</event><orgin_fps>25</orgin_fps><current_fps>15</current_fps></event_data>", 4, "", 0, 0, 0);
        // handleEvent posts the event rather than calling listeners directly, so nothing has
        // arrived before the main looper is idled.
        assertEquals(0, got.size());   // not on the engine's thread
        // Runs the queued posts; the listener is removed only afterwards, so the delivery is not
        // missed.
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackEventSource.getInstance().removeListener(listener);

        assertEquals(1, got.size());
        Payload event = got.get(0);
        assertEquals(Integer.valueOf(12305), event.getCode());
        assertEquals("CAM1", event.getMessage());
        assertEquals("2", String.valueOf(event.getExtra()));
        // The document's current_fps of 15 is checked; its orgin_fps of 25 is not.
        assertEquals(15, ((FpsInfo) event.getData()).getCurrentFps());
    }
}
