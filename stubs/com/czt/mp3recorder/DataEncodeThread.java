// Stand-in for MP3Recorder's DataEncodeThread (com.czt.mp3recorder), which no registry serves.
// No LAME MP3 encoder is available here: this thread writes the recorded PCM samples to the given
// file as they come (16-bit little-endian, no header), whatever the file's name says.
// Buffers queued with addTask are written on each periodic notification of the AudioRecord this
// thread listens to, and the rest when the stop message arrives; then the file is closed and the
// thread ends.
package com.czt.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {

    private static final int MSG_STOP = 1;

    private final OutputStream mOutput;
    private final ConcurrentLinkedQueue<short[]> mTasks = new ConcurrentLinkedQueue<>();
    private final byte[] mBuffer;
    private Handler mHandler;

    /**
     * @param file       the file the samples go to
     * @param bufferSize the largest number of samples one addTask call passes
     */
    public DataEncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("DataEncodeThread");
        mOutput = new BufferedOutputStream(new FileOutputStream(file));
        mBuffer = new byte[bufferSize * 2];
    }

    @Override
    public synchronized void start() {
        super.start();
        mHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_STOP) {
                    while (writeTask()) {
                        // drain what is left
                    }
                    try {
                        mOutput.close();
                    } catch (IOException ignored) {
                    }
                    quitSafely();
                }
            }
        };
    }

    /** The handler of this thread; valid after start(). */
    public Handler getHandler() {
        return mHandler;
    }

    public void sendStopMessage() {
        mHandler.sendEmptyMessage(MSG_STOP);
    }

    /** Queues the first readSize samples of data (copied). */
    public void addTask(short[] data, int readSize) {
        short[] copy = new short[readSize];
        System.arraycopy(data, 0, copy, 0, readSize);
        mTasks.add(copy);
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        writeTask();
    }

    /** Writes one queued buffer; false when there was none. */
    private boolean writeTask() {
        short[] samples = mTasks.poll();
        if (samples == null) {
            return false;
        }
        byte[] bytes = samples.length * 2 <= mBuffer.length ? mBuffer : new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        try {
            mOutput.write(bytes, 0, samples.length * 2);
        } catch (IOException ignored) {
            return false;
        }
        return true;
    }
}
