package com.talneza.evdtenmineng.custom;

import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;

/**
 * Parses a SubRip file with ExoPlayer's own SubRip decoder and keeps the result as a
 * SubripSubtitle.
 */
public class SubripDecoder {

    public SubripSubtitle decode(byte[] bytes, int length, boolean reset) throws SubtitleDecoderException, InterruptedException {
        com.google.android.exoplayer2.text.subrip.SubripDecoder decoder = new com.google.android.exoplayer2.text.subrip.SubripDecoder();
        try {
            SubtitleInputBuffer inputBuffer = decoder.dequeueInputBuffer();
            inputBuffer.ensureSpaceForWrite(length);
            inputBuffer.data.put(bytes, 0, length);
            inputBuffer.flip();
            decoder.queueInputBuffer(inputBuffer);
            SubtitleOutputBuffer outputBuffer;
            while ((outputBuffer = decoder.dequeueOutputBuffer()) == null) {
                Thread.sleep(1);
            }
            SubripSubtitle subtitle = new SubripSubtitle(outputBuffer);
            outputBuffer.release();
            return subtitle;
        } finally {
            decoder.release();
        }
    }
}
