/*
 * Decodes a three-cue SRT with SubripDecoder and checks the resulting SubripSubtitle. Each cue
 * yields a start event carrying its text and an end event with an empty cue, with times in
 * microseconds. `getIndex` returns the last event at or before a given time, and -1 before the
 * first.
 */
package com.talneza.evdtenmineng.custom;

import com.google.android.exoplayer2.text.Cue;
import com.talneza.evdtenmineng.AppTestBase;

import org.junit.Test;

import java.nio.charset.Charset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SubripDecoderTest extends AppTestBase {

    // the first sentence ends where the second starts
    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\nHello there.\n\n"
            + "2\n00:00:02,500 --> 00:00:04,000\nHow are you?\n\n"
            + "3\n00:00:05,000 --> 00:00:06,000\nFine, thanks.\n";

    @Test
    public void givesAStartCueAndAnEmptyEndCuePerSentenceAndTheIndexAtAnyTime() throws Exception {
        byte[] bytes = SRT.getBytes(Charset.forName("UTF-8"));
        SubripSubtitle subtitle = new SubripDecoder().decode(bytes, bytes.length, true);

        long[] times = new long[subtitle.getEventTimeCount()];
        for (int i = 0; i < times.length; i++) {
            times[i] = subtitle.getEventTime(i);
        }
        // Times are microseconds: 00:00:02,500 becomes 2500000, listed twice as cue 1's end and
        // cue 2's start.
        assertArrayEquals(new long[]{1000000, 2500000, 2500000, 4000000, 5000000, 6000000}, times);
        Cue[] cues = subtitle.getAllCues();
        String[] texts = new String[cues.length];
        for (int i = 0; i < cues.length; i++) {
            // End events carry no text, so null is read as "".
            texts[i] = cues[i].text == null ? "" : cues[i].text.toString();
        }
        assertArrayEquals(new String[]{"Hello there.", "", "How are you?", "", "Fine, thanks.", ""}, texts);

        // One microsecond before the first start gives -1.
        assertEquals(-1, subtitle.getIndex(999999));
        assertEquals(0, subtitle.getIndex(1000000));
        assertEquals(0, subtitle.getIndex(2000000));
        assertEquals(2, subtitle.getIndex(2500000)); // the next sentence's start, not the first's end
        // Cue 2's end at 4000000 maps to the empty event 3 until cue 3 starts, and any time past
        // the last end gives 5.
        assertEquals(3, subtitle.getIndex(4000000));
        assertEquals(3, subtitle.getIndex(4500000));
        assertEquals(5, subtitle.getIndex(9000000));
    }
}
