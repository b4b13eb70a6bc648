package com.valtavik.speech;

/**
 * One block of PCM in the recorder's and the player's ring of buffers. It fills up to its
 * capacity and counts as full once less than one chunk of room is left.
 */
public class AudioQueueBuffer {
    private final byte[] data;
    private final int chunkSize;
    private volatile int size;

    public AudioQueueBuffer(int capacity, int chunkSize) {
        this.data = new byte[capacity];
        this.chunkSize = chunkSize;
    }

    // Appends at most the room that is left, so data past capacity is dropped.
    public void appendData(byte[] src, int length) {
        int count = Math.min(length, data.length - size);
        System.arraycopy(src, 0, data, size, count);
        size += count;
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean isFull() {
        return data.length - size < chunkSize;
    }

    public void reset() {
        size = 0;
    }
}
