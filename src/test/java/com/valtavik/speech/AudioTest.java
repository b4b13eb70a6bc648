/*
 * Tests the speech package's AudioRecorder and AudioPlayer against Robolectric's audio shadows.
 * Recording needs RECORD_AUDIO to be granted, runs on its own thread, and fills a ring of queue
 * buffers from the microphone source. Playback writes filled buffers to an AudioTrack until it
 * reaches an empty one. The worker threads are synchronised with GameRun.await, a latch and
 * thread-safe lists.
 */
package com.valtavik.speech;

import static android.Manifest.permission.RECORD_AUDIO;
import static com.valtavik.dummycasino.GameRun.await;
import static com.valtavik.dummycasino.GameRun.log;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.valtavik.dummycasino.GameActivity;
import com.valtavik.dummycasino.GameRun;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void recordAsksForMicrophoneThenFillsBuffers() throws Exception {
        GameActivity activity = GameRun.start();
        // Microphone bytes: 0, 1, 2, ..., after a first read that fails as on a busy microphone.
        int[] next = {0};
        boolean[] busy = {true};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (busy[0]) {
                    busy[0] = false;
                    // This throw ends the first recording that reads, which the later record call
                    // relies on.
                    throw new IllegalStateException("microphone busy");
                }
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) next[0]++;
                }
                return size;
            }
        });
        AudioRecorder recorder = new AudioRecorder();
        // 2 channels, 16 bits and 8000 Hz means stereo 16-bit PCM, the same format the buffer size
        // check below uses.
        assertTrue(recorder.open(2, 16, 8000));

        // Without the permission, record still returns true, but it only asks for RECORD_AUDIO.
        assertTrue(recorder.record());
        assertArrayEquals(new String[] {RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        // Refused as "running" had the first call started a recording.
        assertTrue(recorder.record());
        // The failed read ends that recording, so a later call records again.
        boolean[] again = {false};
        // Retries record until one call succeeds. The assignment inside the lambda stops further
        // calls once one has succeeded.
        await(() -> again[0] || (again[0] = recorder.record()));

        // Nobody drains the ring, so it fills all three buffers and stops.
        await(() -> log("RecordThread").contains("No empty queue buffer to queue audio data! Stop!"));
        AudioQueueBuffer first = recorder.getFullQueueBuffer();
        int size = first.getSize();
        // Each buffer holds five times the minimum AudioRecord buffer for this format.
        assertEquals(5 * AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT), size);
        for (int i = 0; i < size; i++) {
            // The first full buffer holds the bytes 0 to size-1 in order, compared as bytes, so
            // the values wrap at 256.
            assertEquals((byte) i, first.getData()[i]);
        }
        first.reset();
        // After the first buffer is reset, the next full buffer carries on where it stopped, so
        // its first byte is size cast to a byte.
        assertEquals((byte) size, recorder.getFullQueueBuffer().getData()[0]);
        recorder.stop();
    }

    @Test
    public void unsupportedFormatsAreRefused() {
        GameRun.start();
        AudioRecorder recorder = new AudioRecorder();
        // Only 16-bit audio with 1 or 2 channels is accepted, by the recorder and the player
        // alike.
        assertFalse(recorder.open(1, 24, 8000));
        assertFalse(recorder.open(3, 16, 8000));
        assertTrue(recorder.open(2, 16, 8000));
        AudioPlayer player = new AudioPlayer();
        assertFalse(player.open(1, 24, 8000));
        assertFalse(player.open(3, 16, 8000));
        assertTrue(player.open(2, 16, 8000));
    }

    private static float volume(AudioTrack track) {
        // Reads the private left-volume field of AudioTrack by reflection.
        return ReflectionHelpers.getField(track, "mLeftVolume");
    }

    @Test
    public void playWritesTheRingToTheTrack() throws Exception {
        GameRun.start();
        List<byte[]> written = new CopyOnWriteArrayList<>();
        List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
        CountDownLatch resume = new CountDownLatch(1);
        // Holds the play thread in its first write, so its track stays live.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            written.add(data);
            tracks.add(track);
            try {
                // Waits at most 10 s, and on an interrupt the listener simply returns.
                resume.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
        });
        AudioPlayer player = new AudioPlayer();
        // Mono, 16-bit, 8000 Hz.
        assertTrue(player.open(1, 16, 8000));
        byte[] first = new byte[1500];
        byte[] second = new byte[1100];
        Arrays.fill(first, (byte) 1);
        Arrays.fill(second, (byte) 2);
        // Two buffers of 1500 and 1100 bytes, filled with 1s and 2s, so each write can be matched
        // to the buffer it came from.
        player.getEmptyQueueBuffer().appendData(first, first.length);
        player.getEmptyQueueBuffer().appendData(second, second.length);
        // The volume set before play is applied to the new track, where it reads 0.5.
        player.setVolume(0.5f);

        assertTrue(player.play());
        await(() -> !tracks.isEmpty());
        AudioTrack track = tracks.get(0);
        assertEquals(0.5f, volume(track), 0);
        // The static setAudioVolume reaches the live track, and so does the instance setVolume
        // after it.
        AudioPlayer.setAudioVolume(0.25f);
        assertEquals(0.25f, volume(track), 0);
        player.setVolume(0.75f);
        assertEquals(0.75f, volume(track), 0);
        resume.countDown();

        // The empty third buffer ends playback.
        await(() -> !player.isPlaying());
        // Exactly two writes arrive, one per filled buffer, in queue order.
        assertEquals(2, written.size());
        assertArrayEquals(first, written.get(0));
        assertArrayEquals(second, written.get(1));
        player.stop();
    }
}
