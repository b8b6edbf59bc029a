/*
 * Records timestamped 16-bit mono PCM from a reference stream and from paired raw and processed
 * microphone buffers into a per-session directory, producing three WAV files and a JSON frame log.
 * Audio callers clone each buffer into a Frame and offer it to a bounded queue, and frames that do
 * not fit are only counted as dropped. A single daemon writer thread drains the queue and places
 * each frame on a per-stream timeline at the position given by its capture time. The start method
 * creates the directory and launches the writer. After stop or the time limit turns recording off,
 * the writer drains the queue, writes the files and clears the session so that a later start can
 * succeed.
 */
package dev.garvifen.voicechat;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** Records reference and microphone PCM into WAV files plus a JSON frame log for diagnostics. */
public final class VoiceDiagnosticCapture {
    /**
     * Timeline positions and WAV headers both assume this rate, so a 120 second session allows 5
     * 760 000 samples per stream.
     */
    public static final int SAMPLE_RATE = 48_000;
    public static final int DEFAULT_MAX_SECONDS = 120;
    public static final int MAX_SECONDS = 300;
    /**
     * When this many frames are waiting, new frames are counted as dropped instead of blocking the
     * audio caller.
     */
    private static final int DEFAULT_MAX_QUEUED_FRAMES = 512;

    private static final DateTimeFormatter SESSION_FORMAT =
            DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    private final int defaultMaximumSeconds;

    private final ArrayBlockingQueue<Frame> queue;

    /**
     * One thread means frames are appended and files written by a single consumer in queue order;
     * being a daemon, it does not keep the JVM alive.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "ZFD Voice Capture Writer");
        thread.setDaemon(true);
        return thread;
    });

    private final AtomicBoolean recording = new AtomicBoolean();

    /**
     * Stays non-null from start until the writer has written that session's files, so it also
     * blocks a new start while the previous capture is finalizing.
     */
    private volatile Session session;

    public VoiceDiagnosticCapture() {
        this(DEFAULT_MAX_SECONDS, DEFAULT_MAX_QUEUED_FRAMES);
    }

    /**
     * The limit is clamped to 1..300 seconds and the queue capacity to at least 1.
     */
    VoiceDiagnosticCapture(int maximumSeconds, int queueCapacity) {
        this.defaultMaximumSeconds = clampDuration(maximumSeconds);
        this.queue = new ArrayBlockingQueue<>(Math.max(1, queueCapacity));
    }

    public synchronized Path start(Path parent, String provider) throws IOException {
        return start(parent, provider, defaultMaximumSeconds);
    }

    public synchronized Path start(Path parent, String provider, int maximumSeconds)
            throws IOException {
        if (session != null) {
            throw new IOException("A diagnostic capture is already finalizing or active");
        }
        // Two starts in the same millisecond would produce the same name, so a suffix starting at
        // 2 is appended and incremented until the name is free.
        Path directory = parent.resolve("voice-" + SESSION_FORMAT.format(LocalDateTime.now()));
        int suffix = 2;
        while (Files.exists(directory)) {
            directory = parent.resolve("voice-"
                    + SESSION_FORMAT.format(LocalDateTime.now()) + "-" + suffix++);
        }
        Files.createDirectories(directory);
        Session next = new Session(directory, provider == null ? "unknown" : provider,
                System.nanoTime(), clampDuration(maximumSeconds));
        // Discards any frames still queued, so the new writer only sees frames recorded after this
        // point.
        queue.clear();
        // The session is published before recording turns on, so a caller that sees recording true
        // also finds this session for its sequence number and time limit.
        session = next;
        recording.set(true);
        writer.execute(() -> consume(next));
        return directory;
    }

    public void stop() {
        // Only a call made while recording marks the stop as explicit, and it does so before
        // turning recording off, so the writer, which finishes once it sees recording off, writes
        // the flag. A time-limit stop leaves the flag false.
        Session current = session;
        if (current != null && recording.get()) {
            current.stoppedExplicitly = true;
            recording.set(false);
        }
    }

    public boolean isRecording() {
        return recording.get();
    }

    public int droppedFrames() {
        Session current = session;
        return current == null ? 0 : current.droppedFrames.get();
    }

    /**
     * The clone lets the caller reuse its buffer. The timestamp is taken on the caller's thread,
     * so the frame's timeline position reflects capture time and not when the writer reaches it.
     */
    public void recordReference(short[] pcm, VoiceChatMetrics metrics) {
        if (!recording.get() || pcm == null || pcm.length == 0) {
            return;
        }
        record(new Frame(Stream.REFERENCE, pcm.clone(), null, System.nanoTime(),
                nextSequence(), safeMetrics(metrics)));
    }

    /**
     * Returns null when not recording or empty, and recordMicrophonePair ignores null, so the pair
     * is skipped as a whole.
     */
    public short[] snapshotRawMicrophone(short[] pcm) {
        return recording.get() && pcm != null && pcm.length > 0 ? pcm.clone() : null;
    }

    public void recordMicrophonePair(short[] rawSnapshot, short[] processed,
            VoiceChatMetrics metrics) {
        if (!recording.get() || rawSnapshot == null || processed == null
                || rawSnapshot.length == 0 || processed.length == 0) {
            return;
        }
        // rawSnapshot is not cloned again because snapshotRawMicrophone already copied it; both
        // buffers share one timestamp and one sequence number.
        record(new Frame(Stream.MICROPHONE_PAIR, rawSnapshot, processed.clone(), System.nanoTime(),
                nextSequence(), safeMetrics(metrics)));
    }

    private void record(Frame frame) {
        if (!recording.get()) {
            return;
        }
        Session current = session;
        // A frame stamped at or past the limit ends recording instead of being queued. With a 120
        // second limit, a frame at 120.0 seconds turns recording off. The compareAndSet leaves
        // stoppedExplicitly false.
        if (current == null || frame.nanos - current.startedNanos
                >= TimeUnit.SECONDS.toNanos(current.maximumSeconds)) {
            // Reaching the time limit is not an explicit stop.
            recording.compareAndSet(true, false);
            return;
        }
        if (!queue.offer(frame)) {
            current.droppedFrames.incrementAndGet();
        }
    }

    private long nextSequence() {
        Session current = session;
        // -1 marks a frame taken while no session is present.
        return current == null ? -1L : current.nextSequence.getAndIncrement();
    }

    private static VoiceChatMetrics safeMetrics(VoiceChatMetrics metrics) {
        return metrics == null ? VoiceChatMetrics.UNAVAILABLE : metrics;
    }

    /**
     * For example, 0 or a negative value becomes 1, and 600 becomes 300.
     */
    private static int clampDuration(int seconds) {
        return Math.max(1, Math.min(MAX_SECONDS, seconds));
    }

    /**
     * The loop ends only once recording is off and the queue is empty. The 50 ms poll timeout lets
     * it re-check the time limit when no frames arrive, so a silent session still ends. The
     * finally block releases the session even after a failure, which lets the next start proceed.
     */
    private void consume(Session expected) {
        try {
            while (true) {
                if (!recording.get() && queue.isEmpty()) {
                    break;
                }
                if (recording.get() && System.nanoTime() - expected.startedNanos
                        >= TimeUnit.SECONDS.toNanos(expected.maximumSeconds)) {
                    recording.compareAndSet(true, false);
                }
                Frame frame = queue.poll(50, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    expected.append(frame);
                }
            }
            // Each file is written even when its stream received nothing, which yields a
            // header-only WAV.
            writeWav(expected.directory.resolve("reference.wav"), expected.reference);
            writeWav(expected.directory.resolve("raw-microphone.wav"), expected.raw);
            writeWav(expected.directory.resolve("processed-microphone.wav"), expected.processed);
            Files.writeString(expected.directory.resolve("metadata.json"), expected.metadata());
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        } catch (IOException ignored) {
            // Write failures are dropped; the session is still released below.
        } finally {
            synchronized (this) {
                if (session == expected) {
                    session = null;
                }
            }
        }
    }

    /**
     * Writes a 44-byte PCM header: RIFF size is 36 plus the payload, a 16-byte fmt chunk, format
     * 1, one channel, byte rate 96 000 and block align 2. For example, 48 000 samples give a
     * payload of 96 000 bytes and a RIFF size of 96 036.
     */
    private static void writeWav(Path target, TimelinePcm pcm) throws IOException {
        int payloadBytes = pcm.length * Short.BYTES;
        try (OutputStream wav = new BufferedOutputStream(Files.newOutputStream(target))) {
            ascii(wav, "RIFF");
            leInt(wav, 36 + payloadBytes);
            ascii(wav, "WAVEfmt ");
            leInt(wav, 16);
            leShort(wav, 1);
            leShort(wav, 1);
            leInt(wav, SAMPLE_RATE);
            leInt(wav, SAMPLE_RATE * Short.BYTES);
            leShort(wav, Short.BYTES);
            leShort(wav, Short.SIZE);
            ascii(wav, "data");
            leInt(wav, payloadBytes);
            for (int i = 0; i < pcm.length; i++) {
                leShort(wav, pcm.samples[i]);
            }
        }
    }

    private static void ascii(OutputStream out, String value) throws IOException {
        out.write(value.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * OutputStream.write keeps only the low 8 bits, so this emits the two low bytes in
     * little-endian order, and negative samples come out as their 16-bit two's complement.
     */
    private static void leShort(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >>> 8);
    }

    /**
     * Low half first, then high half, giving four little-endian bytes.
     */
    private static void leInt(OutputStream out, int value) throws IOException {
        leShort(out, value);
        leShort(out, value >>> 16);
    }

    private enum Stream { REFERENCE, MICROPHONE_PAIR }
    /**
     * secondary is null for reference frames and holds the processed buffer for microphone pairs.
     */
    private record Frame(Stream stream, short[] primary, short[] secondary, long nanos,
            long sequence, VoiceChatMetrics metrics) {
    }

    private static final class Session {
        final Path directory;
        final String provider;
        final long startedNanos;
        final int maximumSeconds;
        final TimelinePcm reference;
        final TimelinePcm raw;
        final TimelinePcm processed;
        final StringBuilder entries = new StringBuilder();
        final AtomicLong nextSequence = new AtomicLong();
        final AtomicInteger droppedFrames = new AtomicInteger();
        /**
         * Set by stop on the caller's thread and read by the writer when it builds the metadata.
         */
        boolean stoppedExplicitly;

        Session(Path directory, String provider, long startedNanos, int maximumSeconds) {
            this.directory = directory;
            this.provider = provider;
            this.startedNanos = startedNanos;
            this.maximumSeconds = maximumSeconds;
            int limit = maximumSeconds * SAMPLE_RATE;
            this.reference = new TimelinePcm(limit);
            this.raw = new TimelinePcm(limit);
            this.processed = new TimelinePcm(limit);
        }

        /**
         * The start sample comes from elapsed time, so a frame 0.5 s after start lands at sample
         * 24 000. The cap at the limit makes addAt discard late frames. Reference audio mixes
         * where frames overlap, while microphone frames overwrite.
         */
        void append(Frame frame) {
            long relativeNanos = Math.max(0L, frame.nanos - startedNanos);
            int startSample = (int) Math.min(maximumSeconds * (long) SAMPLE_RATE,
                    Math.round(relativeNanos * (SAMPLE_RATE / 1_000_000_000d)));
            if (frame.stream == Stream.REFERENCE) {
                reference.addAt(startSample, frame.primary, true);
                appendEntry("REFERENCE", frame, frame.primary.length);
            } else {
                raw.addAt(startSample, frame.primary, false);
                processed.addAt(startSample, frame.secondary, false);
                appendEntry("RAW_MICROPHONE", frame, frame.primary.length);
                appendEntry("PROCESSED_MICROPHONE", frame, frame.secondary.length);
            }
        }

        /**
         * Entries are comma-separated JSON objects; aecLocked carries outgoingEchoActive. Only
         * constant stream names are written here, so no escaping is applied.
         */
        private void appendEntry(String stream, Frame frame, int samples) {
            if (!entries.isEmpty()) {
                entries.append(',');
            }
            entries.append("{\"stream\":\"").append(stream)
                    .append("\",\"sequence\":").append(frame.sequence)
                    .append(",\"timestampNanos\":")
                    .append(Math.max(0L, frame.nanos - startedNanos))
                    .append(",\"samples\":").append(samples)
                    .append(",\"estimatedDelayMs\":").append(frame.metrics.estimatedDelayMs())
                    .append(",\"aecLocked\":").append(frame.metrics.outgoingEchoActive())
                    .append(",\"outgoingSuppressionPercent\":")
                    .append(frame.metrics.outgoingSuppressionPercent())
                    .append(",\"outgoingConfidence\":").append(frame.metrics.outgoingConfidence())
                    .append(",\"providerAvailable\":").append(frame.metrics.available())
                    .append('}');
        }

        String metadata() {
            // Backslashes are escaped before quotes so that the backslashes added for quotes are
            // not doubled.
            return "{\"formatVersion\":3"
                    + ",\"provider\":\"" + provider.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
                    + ",\"sampleRate\":" + SAMPLE_RATE
                    + ",\"channels\":1"
                    + ",\"maximumSeconds\":" + maximumSeconds
                    + ",\"droppedFrames\":" + droppedFrames.get()
                    + ",\"stoppedExplicitly\":" + stoppedExplicitly
                    + ",\"referencePresent\":" + (reference.length > 0)
                    + ",\"referenceSamples\":" + reference.length
                    + ",\"frames\":[" + entries + "]}";
        }
    }

    /**
     * Sample buffer indexed by timeline position. length is one past the highest written sample,
     * and gaps before it stay zero, which plays as silence.
     */
    private static final class TimelinePcm {
        final int maximumSamples;
        short[] samples = new short[0];
        int length;

        TimelinePcm(int maximumSamples) {
            this.maximumSamples = Math.max(1, maximumSamples);
        }

        /**
         * Samples past maximumSamples are cut off. When mixing inside the written range, the sum
         * is clamped, so 30000 plus 10000 becomes 32767.
         */
        void addAt(int requestedStart, short[] pcm, boolean mix) {
            int start = Math.max(0, Math.min(maximumSamples, requestedStart));
            int end = Math.min(maximumSamples, start + pcm.length);
            if (end <= start) {
                return;
            }
            ensureCapacity(end);
            for (int i = start, source = 0; i < end; i++, source++) {
                if (mix && i < length) {
                    int combined = samples[i] + pcm[source];
                    samples[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, combined));
                } else {
                    samples[i] = pcm[source];
                }
            }
            length = Math.max(length, end);
        }

        /**
         * Grows by half, at least to one second and at most to maximumSamples, but never below
         * required. A first write of 960 samples allocates 48 000.
         */
        private void ensureCapacity(int required) {
            if (required <= samples.length) {
                return;
            }
            int grown = Math.max(required, Math.min(maximumSamples,
                    Math.max(SAMPLE_RATE, samples.length + samples.length / 2)));
            samples = Arrays.copyOf(samples, grown);
        }
    }
}
