package com.talneza.evdtenmineng.custom;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.List;

/**
 * A decoded SubRip file: each sentence gives two event times, its start and its end, in
 * microseconds, and one cue per event time (the sentence at its start, an empty cue at its end).
 */
public class SubripSubtitle {
    private final long[] eventTimes;
    private final Cue[] cues;

    SubripSubtitle(Subtitle subtitle) {
        int count = subtitle.getEventTimeCount();
        eventTimes = new long[count];
        cues = new Cue[count];
        for (int i = 0; i < count; i++) {
            eventTimes[i] = subtitle.getEventTime(i);
        }
        for (int i = 0; i < count; i++) {
            // The middle of the span up to the next event time, so that an end time equal to the
            // next start time does not hide the next sentence.
            long timeUs = i + 1 < count ? (eventTimes[i] + eventTimes[i + 1]) / 2 : eventTimes[i];
            List<Cue> shown = subtitle.getCues(timeUs);
            cues[i] = shown.isEmpty() ? Cue.EMPTY : shown.get(0);
        }
    }

    public Cue[] getAllCues() {
        return cues;
    }

    public int getEventTimeCount() {
        return eventTimes.length;
    }

    public long getEventTime(int index) {
        return eventTimes[index];
    }

    /**
     * The index of the last event time at or before timeUs, or -1 before the first one.
     */
    public int getIndex(long timeUs) {
        int index = -1;
        while (index + 1 < eventTimes.length && eventTimes[index + 1] <= timeUs) {
            index++;
        }
        return index;
    }
}
