/*
 * Fixed-capacity circular buffer of PCM samples in which new input overwrites the oldest samples
 * once full. sampleBeforeEnd(0) is the newest sample, and offsets outside the stored range return
 * 0.
 */
package dev.garvifen.voicechat;

final class AudioRingBuffer {
    private final short[] samples;
    private int write;
    private int size;

    AudioRingBuffer(int capacity) {
        samples = new short[capacity];
    }

    void add(short[] input) {
        for (short sample : input) {
            samples[write] = sample;
            write = (write + 1) % samples.length;
            if (size < samples.length) size++;
        }
    }

    int size() { return size; }

    short sampleBeforeEnd(int offset) {
        if (offset < 0 || offset >= size) return 0;
        int index = write - 1 - offset;
        if (index < 0) index += samples.length;
        return samples[index];
    }

    void clear() { write = size = 0; }
}
