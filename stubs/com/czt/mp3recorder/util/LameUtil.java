// Stand-in for MP3Recorder's LameUtil (com.czt.mp3recorder), which no registry serves. The real
// one sets up the native LAME MP3 encoder; no LAME is available here, so recordings are not
// MP3-encoded (DataEncodeThread writes the PCM samples as they come) and there is nothing to set
// up.
package com.czt.mp3recorder.util;

public class LameUtil {

    private LameUtil() {
    }

    public static void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality) {
    }
}
