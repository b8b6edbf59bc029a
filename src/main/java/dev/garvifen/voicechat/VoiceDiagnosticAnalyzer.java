/*
 * Measures how much reference-correlated energy processing removed from a captured microphone
 * stream. It reads reference, raw and processed WAV files from a directory and finds the delay at
 * which the reference best matches the raw microphone. It then projects both microphone signals
 * onto the reference at that delay to get echo energy, and reports the ratio in dB along with the
 * change in the remaining energy. Frame timestamps parsed from metadata.json give callback jitter
 * and clock drift, and main prints everything.
 */
package dev.garvifen.voicechat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VoiceDiagnosticAnalyzer {
    /**
     * Captures the stream name, sequence, timestamp and sample count; it matches only when the
     * keys appear in exactly this order without whitespace.
     */
    private static final Pattern FRAME = Pattern.compile("\\{\\\"stream\\\":\\\"(REFERENCE|RAW_MICROPHONE|PROCESSED_MICROPHONE)\\\",\\\"sequence\\\":(\\d+),\\\"timestampNanos\\\":(\\d+),\\\"samples\\\":(\\d+)");

    private VoiceDiagnosticAnalyzer() {
    }

    public static Analysis analyze(Path directory) throws IOException {
        short[] reference = readWav(directory.resolve("reference.wav"));
        short[] raw = readWav(directory.resolve("raw-microphone.wav"));
        short[] processed = readWav(directory.resolve("processed-microphone.wav"));
        if (reference.length < 64) throw new IOException("Reference capture is empty or too short; no AEC result can be calculated");
        if (raw.length < 64 || processed.length < 64) throw new IOException("Microphone capture is empty or too short; no AEC result can be calculated");
        // The delay search is capped at 144_000 samples.
        Correlation strongest = strongest(reference, raw, 144_000);
        double rawCorrelated = correlatedEnergy(reference, raw, strongest.referenceStart, strongest.windowSamples, strongest.delay);
        double processedCorrelated = correlatedEnergy(reference, processed, strongest.referenceStart, strongest.windowSamples, strongest.delay);
        // Processed energy is floored at 1 to avoid dividing by zero; raw 1e6 against processed
        // 1e4 gives 20 dB.
        double erle = db(rawCorrelated / Math.max(1.0, processedCorrelated));
        // Energy not explained by the reference is the total energy in the delayed window minus
        // the correlated part, floored at zero.
        double rawOther = Math.max(0.0D, energy(raw, strongest.referenceStart + strongest.delay, strongest.windowSamples) - rawCorrelated);
        double processedOther = Math.max(0.0D, energy(processed, strongest.referenceStart + strongest.delay, strongest.windowSamples) - processedCorrelated);
        Timing timing = timing(directory.resolve("metadata.json"));
        // The non-reference change is processed over raw, so a negative value means processing
        // also reduced other content.
        return new Analysis(strongest.delay, strongest.confidence, erle, rawCorrelated, processedCorrelated,
                db(processedOther / Math.max(1.0, rawOther)), timing.referenceCadenceJitterMs,
                timing.microphoneCadenceJitterMs, timing.referenceClockDriftMs, timing.alignmentStable);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) throw new IllegalArgumentException("Usage: VoiceDiagnosticAnalyzer <capture-directory>");
        Analysis r = analyze(Path.of(args[0]));
        System.out.println("Strongest echo delay: " + Math.round(r.delaySamples * 1000.0D / VoiceDiagnosticCapture.SAMPLE_RATE) + " ms");
        System.out.println("Correlation confidence: " + r.correlationConfidence);
        System.out.println("Reference-correlated attenuation: " + r.echoReductionDb + " dB");
        System.out.println("Non-reference-correlated change: " + r.nonReferenceChangeDb + " dB");
        System.out.println("Reference callback cadence jitter: " + r.referenceCadenceJitterMs + " ms");
        System.out.println("Microphone callback cadence jitter: " + r.microphoneCadenceJitterMs + " ms");
        System.out.println("Reference/microphone callback-clock drift: " + r.referenceClockDriftMs + " ms");
        System.out.println("Callback alignment stable: " + r.callbackAlignmentStable);
    }

    public record Analysis(int delaySamples, double correlationConfidence, double echoReductionDb,
                           double rawCorrelatedEnergy, double processedCorrelatedEnergy, double nonReferenceChangeDb,
                           double referenceCadenceJitterMs, double microphoneCadenceJitterMs,
                           double referenceClockDriftMs, boolean callbackAlignmentStable) {
    }

    private record Correlation(int delay, double confidence, int referenceStart, int windowSamples) {
    }

    private static Correlation strongest(short[] reference, short[] signal, int maxDelay) {
        // The window is at most 192_000 samples; captures shorter than one second use at most
        // 4_800 samples and a finer search.
        int window = Math.min(192_000, Math.min(reference.length, signal.length));
        boolean shortCapture = window < VoiceDiagnosticCapture.SAMPLE_RATE;
        if (shortCapture) window = Math.min(window, 4_800);
        int start = strongestReferenceWindow(reference, window);
        // The limit leaves at least 64 signal samples after the window start plus the delay.
        int limit = Math.min(maxDelay, Math.max(0, signal.length - start - 64));
        int bestDelay = 0;
        double best = 0.0D;
        int delayStride = shortCapture ? 1 : 64;
        int sampleStride = shortCapture ? 4 : 32;
        for (int delay = 0; delay <= limit; delay += delayStride) {
            double value = correlation(reference, signal, start, window, delay, sampleStride);
            // Comparing absolute values lets an inverted-polarity echo win as well.
            if (Math.abs(value) > Math.abs(best)) {
                best = value;
                bestDelay = delay;
            }
        }
        // Refines ±64 samples around the coarse winner at every delay, covering the gaps left by
        // the 64-sample coarse stride.
        for (int delay = Math.max(0, bestDelay - 64); delay <= Math.min(limit, bestDelay + 64); delay++) {
            double value = correlation(reference, signal, start, window, delay, 4);
            if (Math.abs(value) > Math.abs(best)) {
                best = value;
                bestDelay = delay;
            }
        }
        return new Correlation(bestDelay, Math.abs(best), start, window);
    }

    private static int strongestReferenceWindow(short[] reference, int window) {
        // Picks the highest-energy block among consecutive non-overlapping blocks; the last block
        // may be shorter.
        if (window >= reference.length) return 0;
        int bestStart = 0;
        double bestEnergy = -1.0D;
        for (int start = 0; start < reference.length; start += window) {
            int length = Math.min(window, reference.length - start);
            double candidate = energy(reference, start, length);
            if (candidate > bestEnergy) {
                bestEnergy = candidate;
                bestStart = start;
            }
        }
        return bestStart;
    }

    private static double correlation(short[] reference, short[] signal, int start, int window, int delay, int step) {
        int end = Math.min(reference.length, start + window);
        // Returns 0 when fewer than 64 reference samples remain in the window, or fewer than 64
        // signal samples lie past start plus delay.
        if (end - start < 64 || signal.length - start - delay < 64) return 0.0D;
        double dot = 0.0D;
        double re = 1.0D;
        double se = 1.0D;
        int expected = 0;
        int available = 0;
        for (int i = start; i < end; i += step) {
            double r = reference[i];
            re += r * r;
            expected++;
            int signalIndex = i + delay;
            if (signalIndex < signal.length) {
                double s = signal[signalIndex];
                dot += r * s;
                se += s * s;
                available++;
            }
        }
        // Normalized correlation is scaled by the fraction of reference samples that had a signal
        // sample, so a delay where half the window runs off the end scores half.
        return dot / Math.sqrt(re * se) * available / Math.max(1.0D, expected);
    }

    private static double correlatedEnergy(short[] reference, short[] signal, int start, int window, int delay) {
        int end = Math.min(reference.length, start + window);
        if (end <= start || signal.length - start - delay < 1) return 0.0D;
        double dot = 0.0D;
        double re = 1.0D;
        for (int i = start; i < end; i++) {
            double r = reference[i];
            dot += i + delay < signal.length ? r * signal[i + delay] : 0.0D;
            re += r * r;
        }
        // Least-squares gain of the signal on the reference; re × gain² equals dot² / re, the
        // energy of the projection.
        double gain = dot / re;
        return re * gain * gain;
    }

    private static double energy(short[] samples, int start, int length) {
        double value = 0.0D;
        int end = Math.min(samples.length, Math.max(0, start) + Math.max(0, length));
        for (int i = Math.max(0, start); i < end; i++) value += (double) samples[i] * samples[i];
        return value;
    }

    private static double db(double ratio) {
        // The floor of 1e-12 limits results to at least −120 dB.
        return 10.0D * Math.log10(Math.max(1.0E-12D, ratio));
    }

    private static Timing timing(Path metadata) throws IOException {
        String json = Files.readString(metadata);
        List<StampedFrame> reference = new ArrayList<>();
        List<StampedFrame> microphone = new ArrayList<>();
        Matcher matcher = FRAME.matcher(json);
        while (matcher.find()) {
            StampedFrame frame = new StampedFrame(Long.parseLong(matcher.group(3)), Integer.parseInt(matcher.group(4)));
            if ("REFERENCE".equals(matcher.group(1))) reference.add(frame);
            else if ("RAW_MICROPHONE".equals(matcher.group(1))) microphone.add(frame);
        }
        double referenceJitter = cadenceJitter(reference);
        double microphoneJitter = cadenceJitter(microphone);
        double drift = clockDrift(reference, microphone);
        // Stability needs at least three frames per stream, mean jitter of 10 ms or less for each
        // stream, and drift within 25 ms.
        boolean stable = reference.size() >= 3 && microphone.size() >= 3
                && referenceJitter <= 10.0D && microphoneJitter <= 10.0D && Math.abs(drift) <= 25.0D;
        return new Timing(referenceJitter, microphoneJitter, drift, stable);
    }

    private static double cadenceJitter(List<StampedFrame> frames) {
        // Infinity for too few frames forces the stability check to fail.
        if (frames.size() < 2) return Double.POSITIVE_INFINITY;
        double total = 0.0D;
        for (int i = 1; i < frames.size(); i++) {
            StampedFrame previous = frames.get(i - 1);
            StampedFrame current = frames.get(i);
            // Compares each gap with the playing time of the previous frame's samples; a 23 ms gap
            // after 20 ms of audio adds 3 ms.
            double expectedMs = previous.samples * 1_000.0D / VoiceDiagnosticCapture.SAMPLE_RATE;
            total += Math.abs((current.nanos - previous.nanos) / 1_000_000.0D - expectedMs);
        }
        return total / (frames.size() - 1);
    }

    private static double clockDrift(List<StampedFrame> reference, List<StampedFrame> microphone) {
        if (reference.size() < 2 || microphone.size() < 2) return Double.POSITIVE_INFINITY;
        return streamClockError(reference) - streamClockError(microphone);
    }

    /**
     * Elapsed time from the first to the last frame minus the audio duration of all frames but the
     * last; a positive value means callbacks came slower than the sample count implies.
     */
    private static double streamClockError(List<StampedFrame> frames) {
        double elapsedMs = (frames.get(frames.size() - 1).nanos - frames.get(0).nanos) / 1_000_000.0D;
        long expectedSamples = 0L;
        for (int i = 0; i < frames.size() - 1; i++) expectedSamples += frames.get(i).samples;
        return elapsedMs - expectedSamples * 1_000.0D / VoiceDiagnosticCapture.SAMPLE_RATE;
    }

    private record StampedFrame(long nanos, int samples) {
    }

    private record Timing(double referenceCadenceJitterMs, double microphoneCadenceJitterMs,
                          double referenceClockDriftMs, boolean alignmentStable) {
    }

    private static short[] readWav(Path file) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        // Only the RIFF tag and the minimum length are checked.
        if (bytes.length < 44 || bytes[0] != 'R' || bytes[1] != 'I' || bytes[2] != 'F' || bytes[3] != 'F') {
            throw new IOException("Not a PCM WAV: " + file);
        }
        // Assumes a plain 44-byte header followed by 16-bit little-endian samples
        int size = bytes.length - 44;
        short[] samples = new short[size / 2];
        for (int i = 0; i < samples.length; i++) {
            // The low byte is masked, and the high byte's sign extension supplies the sign of the
            // 16-bit sample.
            samples[i] = (short) ((bytes[44 + i * 2] & 0xff) | (bytes[45 + i * 2] << 8));
        }
        return samples;
    }
}
