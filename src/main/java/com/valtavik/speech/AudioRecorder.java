/*
 * Captures microphone PCM audio into a ring of three queue buffers that a consumer drains. open
 * fixes the format and allocates the buffers. record asks the activity for the audio permission
 * and, when that call returns false, clears the buffers and starts a RecordThread. That thread
 * appends each read to the current buffer and, once the buffer is full, moves on only to an empty
 * next buffer, stopping when none is free. A consumer takes filled buffers with
 * getFullQueueBuffer, and stop ends the loop through the volatile flag.
 */
package com.valtavik.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.valtavik.dummycasino.GameActivity;

public class AudioRecorder {
    
    private boolean isOpened;
    /**
     * Volatile so that stop() called from another thread is seen by the RecordThread loop on its
     * next check.
     */
    private volatile boolean isRecording;
    private int curBufferIndex;
    private AudioQueueBuffer[] bufferQueue;
    private AudioQueueBuffer curWorkingBuffer;
    private int audioFormatSampleRate;
    private int audioFormatChannel;
    private int audioFormatEncoding;
    private int minAudioBufSize;
    private static String[] permissions     = { android.Manifest.permission.RECORD_AUDIO,  };

    public boolean open(int audioChannel, int bitsPerSample,
            int audioSampleRate) {
        // isOpened is never cleared, so each instance opens once; a failed format check leaves it
        // unset.
        if (isOpened) {
            Log.e("AudioRecorder", "Recorder has been opened, can't open again!");
            return false;
        }

        //===== Audio Format Encoding
        audioFormatEncoding = AudioFormat.ENCODING_DEFAULT;
        if (bitsPerSample == 16) {
            audioFormatEncoding = AudioFormat.ENCODING_PCM_16BIT;
        }
        else if (bitsPerSample == 8) {
            audioFormatEncoding = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            Log.e("AudioRecorder", "Unsuppoted bits per sample " + bitsPerSample);
            return false;
        }
        
        //===== Audio Channel
        audioFormatChannel = AudioFormat.CHANNEL_IN_DEFAULT;
        if (audioChannel == 1) {
            audioFormatChannel = AudioFormat.CHANNEL_IN_MONO;
        }
        else if (audioChannel == 2) {
            audioFormatChannel =  AudioFormat.CHANNEL_IN_STEREO;
        }
        else {
            Log.e("AudioRecorder", "Unsuppoted audio channel " + audioChannel);
            return false;
        }
        
        audioFormatSampleRate = audioSampleRate;
        
        minAudioBufSize = AudioRecord.getMinBufferSize(
                audioFormatSampleRate,
                audioFormatChannel,
                audioFormatEncoding
        );
        bufferQueue = new AudioQueueBuffer[3];
        for (int i = 0; i < bufferQueue.length; i++) {
            bufferQueue[i] = new AudioQueueBuffer(minAudioBufSize * 5, minAudioBufSize);
        }
        
        isOpened = true;
        return true;
    }
    
    // Returns true while the permission request is still pending
    public boolean record() {
        // When DyGetPermissionsAll returns true, nothing starts and true is returned. True is also
        // returned after a thread starts, so false means only that the recorder is not opened or
        // is already recording.
        boolean isNeedPerm = GameActivity.activity.DyGetPermissionsAll(permissions, 102); 
        if (!isNeedPerm) {
            if (!isOpened) {
                Log.e("AudioRecorder", "Recorder can't play before open!");
                return false;
            }
            
            if (isRecording) {
                Log.e("AudioRecorder", "Recorder is running, can't start record!");
                return false;
            }
            
            // Leftover data from an earlier recording is dropped so that capture starts in an
            // empty buffer 0.
            for (int i = 0; i < bufferQueue.length; i++) {
                bufferQueue[i].reset();
            }
            
            curBufferIndex = 0;
            curWorkingBuffer = bufferQueue[curBufferIndex];
            isRecording = true;
            
            RecordThread recordThread = new RecordThread();
            recordThread.start();
            
        }
        return true;
    }

    public void stop() {
        isRecording = false;
    }
    
    public AudioQueueBuffer nextQueueBuffer() {
        // Unlike in AudioPlayer, the index moves only when the next buffer is empty. A full one
        // returns null and leaves the index as it was. Example: at index 2 with buffer 0 still
        // holding data, null is returned and the index stays 2.
        int newIndex = (curBufferIndex + 1) % bufferQueue.length;
        AudioQueueBuffer buffer = null;
        if (bufferQueue[newIndex].isEmpty()) {
            curBufferIndex = newIndex;
            buffer = bufferQueue[newIndex];
        }
        return buffer;
    }
    
    public AudioQueueBuffer getFullQueueBuffer() {
        AudioQueueBuffer buffer = null;
        // Checks the two buffers after the current one, oldest fill first: with index 1 it tries 2
        // then 0. The buffer being filled is never returned.
        for (int i = 1; i < bufferQueue.length; i++) {
            int index = (curBufferIndex + i) % bufferQueue.length;
            if (!bufferQueue[index].isEmpty()) {
                buffer = bufferQueue[index];
                break;
            }
        }
        return buffer;
    }
    
    // Reads microphone data into the queue buffers
    class RecordThread extends Thread {
        
        public void run() {
            AudioRecord audioRecord = null;
            try {
                byte[] audioData = new byte[minAudioBufSize];
                audioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        audioFormatSampleRate,
                        audioFormatChannel,
                        audioFormatEncoding,
                        minAudioBufSize
                );
                audioRecord.startRecording();
                while (isRecording) {
                    // Reads into a scratch array of one minimum buffer; zero or negative results
                    // are skipped and the loop reads again.
                    int bufferReadResult = audioRecord.read(audioData, 0, minAudioBufSize);
                    if (bufferReadResult > 0) {
                        curWorkingBuffer.appendData(audioData, bufferReadResult);
                        if (curWorkingBuffer.isFull()) {
                            curWorkingBuffer = nextQueueBuffer();
                            if (curWorkingBuffer == null) {
                                Log.e("RecordThread", "No empty queue buffer to queue audio data! Stop!");
                                // Recording ends instead of overwriting a buffer that still holds
                                // unconsumed data.
                                isRecording = false;
                            }
                        }
                    }
                }

                // Reached after the flag clears, from stop() or a full queue, so the microphone is
                // released on a normal exit too.
                audioRecord.stop();
                audioRecord.release();
            } catch (Throwable t) {
                t.printStackTrace();
                // A failed start or read ends this recording, so record() can start another.
                isRecording = false;
                if (audioRecord != null) {
                    audioRecord.release();
                }
            }
        }
    };
}
