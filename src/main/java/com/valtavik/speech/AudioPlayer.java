/*
 * Plays PCM audio through an Android AudioTrack from a ring of three queue buffers that callers
 * fill between calls. open fixes the format and allocates the buffers. play starts a PlayThread
 * that creates the track, writes the current buffer, clears it and moves to the next one; the
 * thread ends once the next buffer is empty or stop interrupts it. A producer asks
 * getEmptyQueueBuffer for a slot other than the one being played. Every live track sits in a
 * static list so setAudioVolume can change all players at once, and that list is only touched
 * through the class-locked operationAudioTrackList.
 */
package com.valtavik.speech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class AudioPlayer {
    
    private boolean isOpened;
    private boolean isPlaying;
    private int curBufferIndex;
    private AudioQueueBuffer[] bufferQueue;
    private AudioQueueBuffer curWorkingBuffer;
    private Thread playThread;
    private int audioFormatSampleRate;
    private int audioFormatChannel;
    private int audioFormatEncoding;
    private int minAudioBufSize;
    private AudioTrack mAudioTrack;
    /**
     * Below zero means no per-player volume, so new tracks take the shared static volume instead.
     */
    private float customVolume = -1;


    private static List<AudioTrack> audioTrackList = new LinkedList<AudioTrack>();
    private static float volume = 1;

    /**
     * Applies the new level to every registered track, including players that set their own level
     * with setVolume, and stores it for tracks created later.
     */
    static public void setAudioVolume(float _volume) {      
        volume = _volume;
        operationAudioTrackList(new Runnable()
        {
            public void run()
            {
                ListIterator<AudioTrack> it = audioTrackList.listIterator();
                while(it.hasNext()) {
                    AudioTrack track = it.next();
                    track.setStereoVolume(volume, volume);
                }
            }
        });
    }

    /**
     * Static synchronized, so all list changes and iterations lock on the class and cannot
     * interleave across player threads.
     */
    static public synchronized void operationAudioTrackList(Runnable op) {
        op.run();
    }
    /*
     * Open audio player
     * @param  audioChannel  audio channels, such as mono, stereo
     * @param  bitsPerSample bits per sample,
     *                       supported: 8, 16
     * @param  audioSampleRate audio sample rate
     */
    public boolean open(int audioChannel, int bitsPerSample, int audioSampleRate) {
        boolean ret = false;
        // isOpened is never cleared, so each instance can be opened once. A call that fails the
        // format checks leaves it unset and may be retried.
        if (isOpened) {
            Log.e("AudioPlayer", "Player has been opened, can't open again!");
            return ret;
        }
        //===== Audio Format Encoding
        audioFormatEncoding = AudioFormat.ENCODING_DEFAULT;
        if (bitsPerSample == 16) {
            audioFormatEncoding = AudioFormat.ENCODING_PCM_16BIT;
        }
        else if (bitsPerSample == 8) {
            audioFormatEncoding = AudioFormat.ENCODING_PCM_8BIT;
        } else {
            Log.e("AudioPlayer", "Unsuppoted bits per sample " + bitsPerSample);
            return ret;
        }
        
        //===== Audio Channel
        audioFormatChannel = AudioFormat.CHANNEL_OUT_DEFAULT;
        if (audioChannel == 1) {
            audioFormatChannel = AudioFormat.CHANNEL_OUT_MONO;
        }
        else if (audioChannel == 2) {
            audioFormatChannel =  AudioFormat.CHANNEL_OUT_STEREO;
        }
        else {
            Log.e("AudioPlayer", "Unsuppoted audio channel " + audioChannel);
            return ret;
        }
        
        audioFormatSampleRate = audioSampleRate;
        
        // The platform's minimum stream buffer for this format sizes the track, the queue buffers
        // and each write.
        minAudioBufSize = AudioTrack.getMinBufferSize(
                audioFormatSampleRate,
                audioFormatChannel,
                audioFormatEncoding
        );
        bufferQueue = new AudioQueueBuffer[3];
        for (int i = 0; i < bufferQueue.length; i++) {
            bufferQueue[i] = new AudioQueueBuffer(minAudioBufSize * 2, minAudioBufSize);
        }
        
        isOpened = true;
        return true;
    }

    public boolean play() {
        boolean ret = false;
        if (!isOpened) {
            Log.e("AudioPlayer", "Player can't play before open!");
            return ret;
        }
        
        if (isPlaying) {
            Log.e("AudioPlayer", "Player is running, can't start playing!");
            return ret;
        }
        
        // Playback always begins at buffer 0, the first slot getEmptyQueueBuffer offers while
        // stopped, so data queued before play() is played first.
        curBufferIndex = 0;
        curWorkingBuffer = bufferQueue[curBufferIndex];
        isPlaying = true;
        
        playThread = new PlayThread();
        playThread.start();
        
        return true;
    }
    
    public void resetQueueBuffer() {
        for (int i = 0; i < bufferQueue.length; i++) {
            bufferQueue[i].reset();
        }
    }

    public void stop() {
        if (isPlaying) {
            isPlaying = false;
            // The interrupt wakes the loop from its sleep so it returns promptly; the thread then
            // stops and releases the track.
            playThread.interrupt();
        }
    }
    
    // Advances to the next buffer; returns it only if it holds data to play
    public AudioQueueBuffer nextQueueBuffer() {
        // The index moves even when null is returned. Example: at index 2 with buffer 0 empty, the
        // index becomes 0 and null is returned, which makes playAudioLoop end playback.
        curBufferIndex = (curBufferIndex + 1) % bufferQueue.length;
        AudioQueueBuffer buffer = null;
        if (!bufferQueue[curBufferIndex].isEmpty()) {
            buffer = bufferQueue[curBufferIndex];
        }
        return buffer;
    }

    public AudioQueueBuffer getEmptyQueueBuffer() {
        AudioQueueBuffer buffer = null;
        int searchStart = curBufferIndex;
        // While stopped, the search starts at -1, so i = 1 and 2 check buffers 0 then 1. While
        // playing, it starts after the current buffer: with current 2 it checks 0 then 1, and the
        // buffer being played is never returned.
        if (!isPlaying) {
            searchStart = -1;
        }
        for (int i = 1; i < bufferQueue.length; i++) {
            int index = (searchStart + i) % bufferQueue.length;
            if (bufferQueue[index].isEmpty()) {
                buffer = bufferQueue[index];
                break;
            }
        }
        return buffer;
    }
    
    public boolean isPlaying() {
        return isPlaying;
    }
    
    /*
     * Set volume of player
     * @param volume: range 0.0 ~ 1.0
     */
    public void setVolume(float _volume) {
        // Stored even with no track, so the next track made by createAudioTrack uses it.
        customVolume = _volume;
        if (mAudioTrack != null) {
            mAudioTrack.setStereoVolume(customVolume, customVolume);
        }
    }

    class PlayThread extends Thread {
        
        @Override
        public void run() {
            AudioTrack audioTrack = createAudioTrack();
            if (audioTrack == null) {
                Log.e("AudioPalyer", "Create audio track failed!");
                // Clearing the flag lets play() be called again after a failed start.
                isPlaying = false;
                return;
            }
            mAudioTrack = audioTrack;
            playAudioLoop(audioTrack);
            destroyAudioTrack(audioTrack);
            mAudioTrack = null;
        }
    }
    
    public AudioTrack createAudioTrack() {
        final AudioTrack audioTrack = new AudioTrack(
        		AudioManager.STREAM_MUSIC,
                audioFormatSampleRate,
                audioFormatChannel,
                audioFormatEncoding,
                minAudioBufSize,
                AudioTrack.MODE_STREAM
        );
        // A track that failed to initialise is released at once, and null tells PlayThread to give
        // up.
        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            if (audioTrack != null) {
                audioTrack.release();
            }
            return null;
        }

        // Registered so that later setAudioVolume calls reach this track.
        operationAudioTrackList(new Runnable()
        {
            public void run()
            {
                audioTrackList.add(audioTrack);
            }
        });

        audioTrack.setStereoVolume(
        	customVolume < 0 ? volume : customVolume, 
        	customVolume < 0 ? volume : customVolume
        );
       
        audioTrack.play();
        return audioTrack;
    }

    public void destroyAudioTrack(final AudioTrack audioTrack){
        if (audioTrack != null) {
            // Removed from the shared list under the class lock before stop and release, so
            // setAudioVolume never iterates onto a released track.
            operationAudioTrackList(new Runnable()
            {
                public void run()
                {
                    audioTrackList.remove(audioTrack);
                }
            });  
            audioTrack.stop();
            audioTrack.release();
        }
    }

    /**
     * Each pass writes the current buffer, clears it for refilling, advances and sleeps 50 ms. The
     * loop ends when the flag clears, the next buffer is empty, or the sleep is interrupted.
     */
    synchronized public void playAudioLoop(AudioTrack audioTrack) {
        while (isPlaying) {
            if (curWorkingBuffer == null) {
                isPlaying = false;
                return;    
            }
            
            // Writes at least minAudioBufSize bytes. Example: a buffer reporting 1000 bytes with a
            // 4096-byte minimum writes 4096 bytes from its data array.
            audioTrack.write(
                    curWorkingBuffer.getData(),
                    0,
                    curWorkingBuffer.getSize() > minAudioBufSize ? curWorkingBuffer.getSize() : minAudioBufSize
            );
            // Cleared after writing so getEmptyQueueBuffer can hand it out again.
            curWorkingBuffer.reset();
            curWorkingBuffer = nextQueueBuffer();
            
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
