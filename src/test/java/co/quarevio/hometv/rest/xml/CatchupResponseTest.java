package co.quarevio.hometv.rest.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.SimpleDateFormat;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatchupResponseTest {

    private static final String XML = "<response><catchup start=\"2026-12-14 20:00:00\" stop=\"2026-12-14 21:00:00\""
            + " channel_id=\"3\" epg_program_id=\"77\"><title>News</title>"
            + "<streaming_url>http://127.0.0.1:8089/stream/3.m3u8</streaming_url></catchup></response>";

    @Test
    public void readsTheCatchupAnswerIntoLocalEpochSeconds() throws Exception {
        CatchupResponse response = new Persister().read(CatchupResponse.class, XML);

        assertEquals("http://127.0.0.1:8089/stream/3.m3u8", response.getStreamingUrl());
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-14 20:00:00").getTime() / 1000;
        assertEquals(start, response.catchup.getStartLong());
        assertEquals(start + 3600, response.catchup.getStopLong());
    }

    @Test
    public void refusesACatchupWithoutItsRequiredAttributes() {
        String noChannel = XML.replace(" channel_id=\"3\"", "");
        assertThrows(Exception.class, () -> new Persister().read(CatchupResponse.class, noChannel));
    }
}
