/*
 * Serves an in-memory byte array to MediaPlayer as a random-access media source.
 */
package com.talleza.app.leitner_box.core;

import android.media.MediaDataSource;

/**
 * Media held in memory, for MediaPlayer.
 */
public class ByteArrayDataSource extends MediaDataSource {
    private final byte[] data;

    public ByteArrayDataSource(byte[] data) {
        this.data = data;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        if (position >= data.length) return -1;
        // Reads stop at the end of the data: with 100 bytes, position 90 and size 32, it copies 10
        // and returns 10.
        int count = (int) Math.min(size, data.length - position);
        System.arraycopy(data, (int) position, buffer, offset, count);
        return count;
    }

    @Override
    public long getSize() {
        return data.length;
    }

    @Override
    public void close() {
    }
}
