// Stand-in for the buihha audio recorder (com.buihha.audiorecorder): records the microphone to a file.
package com.buihha.audiorecorder;

import android.media.AudioFormat;

/** Sample format. */
public enum PCMFormat {
    PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
    PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

    public final int bytesPerFrame;
    public final int audioFormat;

    PCMFormat(int bytesPerFrame, int audioFormat) {
        this.bytesPerFrame = bytesPerFrame;
        this.audioFormat = audioFormat;
    }
}
