/*
 * Estimates how much of each microphone frame is an echo of recently played reference audio, and
 * scales the frame down to match. observeReference stores timestamped reference RMS levels.
 * process samples those levels at 21 candidate delays and keeps one running correlation per delay.
 * It picks the best-scoring delay, derives a target gain from that delay's statistics, and moves
 * the applied gain toward the target before multiplying the PCM in place. Both methods share the
 * noise floors and the reference history, so their timestamps must come from the same clock.
 */
package dev.garvifen.voicechat;

import java.util.Arrays;

final class AdaptiveEchoDucker {
    private static final long NANOS_PER_MILLI = 1_000_000L;
    private static final int HISTORY = 192;
    private static final int DELAY_STEP_MS = 20;
    private static final int MAX_DELAY_MS = 400;
    /**
     * 400 / 20 + 1 = 21 delays, from 0 ms to 400 ms inclusive.
     */
    private static final int PATHS = MAX_DELAY_MS / DELAY_STEP_MS + 1;
    /**
     * Smoothing weight for each path's running statistics, giving an effective memory of roughly 1
     * / 0.045 ≈ 22 frames.
     */
    private static final double CORRELATION_ALPHA = 0.045D;
    private static final double EPSILON = 1.0E-9D;

    private final TimedLevels reference = new TimedLevels(HISTORY);
    private final CorrelationPath[] paths = new CorrelationPath[PATHS];
    private double microphoneFloor = 32.0D;
    private double referenceFloor = 32.0D;
    private double appliedGain = 1.0D;
    private double confidence;
    private int delayMs;
    private boolean active;

    AdaptiveEchoDucker() {
        Arrays.setAll(paths, ignored -> new CorrelationPath());
    }

    void observeReference(short[] pcm, long nowNanos) {
        if (pcm == null || pcm.length == 0) return;
        double level = rms(pcm);
        referenceFloor = updateFloor(referenceFloor, level);
        reference.add(nowNanos, level);
    }

    void process(short[] pcm, long nowNanos, EchoMode mode, boolean enabled, int strengthPercent) {
        if (pcm == null || pcm.length == 0) return;
        double microphoneLevel = rms(pcm);
        microphoneFloor = updateFloor(microphoneFloor, microphoneLevel);
        double microphoneEnvelope = Math.log1p(microphoneLevel);
        CorrelationPath best = null;
        int bestDelay = 0;
        double bestScore = -1.0D;
        for (int step = 0; step < paths.length; step++) {
            // Looks up the reference level from step × 20 ms before now; step 3 reads the level
            // nearest 60 ms earlier.
            double referenceLevel = reference.sampleNear(nowNanos - step * (long) DELAY_STEP_MS * NANOS_PER_MILLI);
            CorrelationPath path = paths[step];
            // A negative level means no reference frame lay within 16 ms of that time, so the
            // path's statistics decay instead of updating.
            if (referenceLevel < 0.0D) {
                path.miss();
                continue;
            }
            path.update(Math.log1p(referenceLevel), microphoneEnvelope, referenceLevel, microphoneLevel);
            // A penalty of 0.0015 per step makes shorter delays win near-ties; the 400 ms path
            // loses 0.03.
            double score = path.correlation() - (step * 0.0015D);
            if (score > bestScore) {
                bestScore = score;
                best = path;
                bestDelay = step * DELAY_STEP_MS;
            }
        }

        double targetGain = 1.0D;
        double echoDominance = 0.0D;
        boolean localSpeechLikely = false;
        confidence = 0.0D;
        active = false;
        if (best != null) {
            double referenceLevel = reference.sampleNear(nowNanos - bestDelay * NANOS_PER_MILLI);
            // Maps correlation 0.48 to 0 and 0.78 to 1, so 0.63 gives 0.5.
            double correlationConfidence = clamp((best.correlation() - 0.48D) / 0.30D, 0.0D, 1.0D);
            // A path needs more than 20 updates to count, and reaches full trust at 75.
            double historyConfidence = clamp((best.samples - 20.0D) / 55.0D, 0.0D, 1.0D);
            // Reference must exceed max(48, 1.45 × floor); with floor 32, a level of 128 gives
            // (128 − 48) / 160 = 0.5.
            double referenceActivity = clamp((referenceLevel - Math.max(48.0D, referenceFloor * 1.45D)) / Math.max(160.0D, referenceFloor * 5.0D), 0.0D, 1.0D);
            double predictedEcho = best.echoGain * Math.max(0.0D, referenceLevel - referenceFloor);
            double microphoneAboveFloor = Math.max(1.0D, microphoneLevel - microphoneFloor);
            echoDominance = clamp(predictedEcho / microphoneAboveFloor, 0.0D, 1.0D);
            // Local speech is assumed when the microphone is more than 220 above its floor and the
            // predicted echo explains less than 55% of it and less than 1 / 1.45 of it.
            localSpeechLikely = microphoneAboveFloor > 220.0D
                    && echoDominance < 0.55D
                    && microphoneAboveFloor > predictedEcho * 1.45D;
            confidence = correlationConfidence * historyConfidence;
            delayMs = bestDelay;
            if (enabled && mode != EchoMode.OFF && referenceActivity > 0.02D && confidence > 0.08D) {
                // Maps strengthPercent 0..100 onto a multiplier of 0.6..1.0.
                double strength = 0.6D + 0.4D * clamp(strengthPercent, 0.0D, 100.0D) / 100.0D;
                double maximumDuck = mode == EchoMode.AGGRESSIVE ? 0.96D : 0.90D;
                // Dominance at or above 0.55 is boosted by sqrt (0.81 → 0.9), while lower
                // dominance is damped by squaring (0.3 → 0.09).
                double dominanceWeight = echoDominance >= 0.55D ? Math.sqrt(echoDominance) : echoDominance * echoDominance;
                double duck = maximumDuck * strength * confidence * Math.sqrt(referenceActivity) * dominanceWeight;
                // The gain never drops below 0.04 in AGGRESSIVE mode or below 0.10 otherwise.
                targetGain = clamp(1.0D - duck, mode == EchoMode.AGGRESSIVE ? 0.04D : 0.10D, 1.0D);
                active = targetGain < 0.985D;
            }
        }

        double rate;
        // The gain falls fast and recovers at a rate set by context; from 0.5 toward 1.0 at rate
        // 0.16, the next gain is 0.58.
        if (targetGain < appliedGain) rate = 0.58D;
        else if (localSpeechLikely) rate = 0.82D;
        else if (confidence < 0.12D) rate = 0.55D;
        else rate = 0.16D;
        appliedGain += (targetGain - appliedGain) * rate;
        // Disabling forces unity at once, bypassing the smoothing.
        if (!enabled || mode == EchoMode.OFF) appliedGain = 1.0D;
        // Gains this close to 1 leave the samples untouched.
        if (appliedGain >= 0.9995D) return;
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(pcm[i] * appliedGain)));
        }
    }

    /**
     * Requires both the latest decision and the smoothed gain to indicate real suppression.
     */
    boolean active() { return active && appliedGain < 0.985D; }
    int delayMs() { return delayMs; }
    double suppressionPercent() { return (1.0D - appliedGain) * 100.0D; }
    double confidence() { return confidence; }

    void reset() {
        reference.clear();
        for (CorrelationPath path : paths) path.reset();
        microphoneFloor = referenceFloor = 32.0D;
        appliedGain = 1.0D;
        confidence = 0.0D;
        delayMs = 0;
        active = false;
    }

    private static double rms(short[] pcm) {
        // Starting at 1 keeps the level above zero for an all-zero frame.
        double energy = 1.0D;
        for (short sample : pcm) energy += (double) sample * sample;
        return Math.sqrt(energy / pcm.length);
    }

    /**
     * The floor follows drops at 10% per frame and rises at 0.15%; from 32, a level of 1000 raises
     * it only to about 33.45.
     */
    private static double updateFloor(double floor, double level) {
        double rate = level < floor ? 0.10D : 0.0015D;
        return floor + (level - floor) * rate;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Exponentially weighted Pearson correlation between the log envelopes at one delay, plus
     * echoGain, a running estimate of the microphone-to-reference level ratio.
     */
    private static final class CorrelationPath {
        double meanReference;
        double meanMicrophone;
        double varianceReference = EPSILON;
        double varianceMicrophone = EPSILON;
        double covariance;
        double echoGain = 0.5D;
        int samples;

        void update(double referenceEnvelope, double microphoneEnvelope, double referenceLevel, double microphoneLevel) {
            double referenceDelta = referenceEnvelope - meanReference;
            double microphoneDelta = microphoneEnvelope - meanMicrophone;
            meanReference += CORRELATION_ALPHA * referenceDelta;
            meanMicrophone += CORRELATION_ALPHA * microphoneDelta;
            varianceReference = (1.0D - CORRELATION_ALPHA)
                    * (varianceReference + CORRELATION_ALPHA * referenceDelta * referenceDelta);
            varianceMicrophone = (1.0D - CORRELATION_ALPHA)
                    * (varianceMicrophone + CORRELATION_ALPHA * microphoneDelta * microphoneDelta);
            covariance = (1.0D - CORRELATION_ALPHA)
                    * (covariance + CORRELATION_ALPHA * referenceDelta * microphoneDelta);
            samples = Math.min(10_000, samples + 1);
            // echoGain adapts only while both signals are loud; it falls at 0.08 and rises at
            // 0.004, so it leans toward the smaller observed ratios.
            if (referenceLevel > 64.0D && microphoneLevel > 24.0D) {
                double ratio = clamp(microphoneLevel / referenceLevel, 0.01D, 4.0D);
                double rate = ratio < echoGain ? 0.08D : 0.004D;
                echoGain += (ratio - echoGain) * rate;
            }
        }

        double correlation() {
            // With fewer than 8 updates the path scores zero and cannot win against warmed-up
            // paths.
            if (samples < 8) return 0.0D;
            return covariance / Math.sqrt(varianceReference * varianceMicrophone + EPSILON);
        }

        void miss() {
            covariance *= 0.98D;
            varianceReference = Math.max(EPSILON, varianceReference * 0.995D);
            varianceMicrophone = Math.max(EPSILON, varianceMicrophone * 0.995D);
        }

        void reset() {
            meanReference = meanMicrophone = covariance = 0.0D;
            varianceReference = varianceMicrophone = EPSILON;
            echoGain = 0.5D;
            samples = 0;
        }
    }

    /**
     * Circular history of timestamped reference levels, holding up to HISTORY entries.
     */
    private static final class TimedLevels {
        final long[] nanos;
        final double[] levels;
        int next, size;

        TimedLevels(int capacity) {
            nanos = new long[capacity];
            levels = new double[capacity];
        }

        void add(long nowNanos, double level) {
            int last = (next - 1 + nanos.length) % nanos.length;
            // A frame arriving within 5 ms after the last one is merged into it as a
            // root-sum-of-squares level, and the entry takes the newer timestamp.
            if (size > 0 && nowNanos - nanos[last] >= 0L && nowNanos - nanos[last] <= 5L * NANOS_PER_MILLI) {
                levels[last] = Math.sqrt(levels[last] * levels[last] + level * level);
                nanos[last] = nowNanos;
                return;
            }
            nanos[next] = nowNanos;
            levels[next] = level;
            next = (next + 1) % nanos.length;
            size = Math.min(nanos.length, size + 1);
        }

        double sampleNear(long targetNanos) {
            long bestDistance = Long.MAX_VALUE;
            double best = -1.0D;
            // Walks from newest to oldest, and stops once entries are older than the target and
            // getting farther away.
            for (int offset = 0; offset < size; offset++) {
                int index = (next - 1 - offset + nanos.length) % nanos.length;
                long distance = Math.abs(nanos[index] - targetNanos);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = levels[index];
                }
                if (nanos[index] < targetNanos && distance > bestDistance) break;
            }
            // Matches farther than 16 ms away report -1.
            return bestDistance <= 16L * NANOS_PER_MILLI ? best : -1.0D;
        }

        void clear() {
            next = size = 0;
        }
    }
}
