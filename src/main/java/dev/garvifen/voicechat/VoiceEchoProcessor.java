/*
 * Cancels echo in 16-bit PCM frames in place. For each frame it finds the delay at which a stored
 * reference history best matches the frame, tracks confidence and delay per path, and subtracts a
 * gain-scaled or adaptively filtered copy of the delayed reference. Received frames are appended
 * to the playback history and captured frames to the transmit history. Captured audio is therefore
 * cleaned against what was heard, and each received sender is cleaned against what was sent. The
 * processing calls only try the shared lock and skip the whole frame when it is busy, while reset
 * waits for it. Each call's timing feeds metrics that are republished every eighth frame.
 */
package dev.garvifen.voicechat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public final class VoiceEchoProcessor {
	private static final int SAMPLE_RATE = 48000;
	/**
	 * 144000 samples is three seconds at SAMPLE_RATE. MAX_DELAY is this minus MIN_DELAY, and
	 * MIN_DELAY of 480 samples is 10 ms.
	 */
	private static final int HISTORY_SAMPLES = 144000;
	private static final int MIN_DELAY = 480;
	private static final int MAX_DELAY = 143520;
	private static final int MAX_SENDERS = 32;
	/**
	 * Senders unseen for 30 s are dropped when metrics are published.
	 */
	private static final long EXPIRE_NANOS = 30_000_000_000L;
	/**
	 * Frames whose aligned reference RMS is below this are treated as having nothing to cancel.
	 */
	private static final double MIN_REFERENCE_RMS = 128.0;
	private static final int TRACKING_WINDOW = 6000;
	/**
	 * Measured in samples either side of the last learned delay; 6000 samples is 125 ms.
	 */
	private static final int REACQUIRE_WINDOW = 6000;
	private static final int FULL_SEARCH_STEP = 1200;
	private static final int MAX_TRACKING_STEP = 160;
	private static final int ENVELOPE_BUCKETS = 8;
	/**
	 * Filter length, in reference samples reaching back from the aligned delay.
	 */
	private static final int RESIDUAL_TAPS = 128;
	/**
	 * Added to energy sums so divisions and square roots never see zero.
	 */
	private static final double EPSILON = 1.0;
	private final AudioRingBuffer transmitReference = new AudioRingBuffer(HISTORY_SAMPLES);
	private final AudioRingBuffer playbackReference = new AudioRingBuffer(HISTORY_SAMPLES);
	private final Map<UUID, SenderState> senders = new HashMap<>();
	private final PathState outgoingState = new PathState();
	private final AdaptiveEchoDucker outgoingDucker = new AdaptiveEchoDucker();
	private final ReentrantLock processingLock = new ReentrantLock();
	/**
	 * Volatile so metrics() can read the latest snapshot without taking the lock.
	 */
	private volatile VoiceChatMetrics metrics = VoiceChatMetrics.UNAVAILABLE;
	private long totalNanos;
	private long frames;
	private long worstNanos;
	/**
	 * Volatile because setAvailability writes these without holding the lock.
	 */
	private volatile boolean available;
	private volatile boolean connected;
	private boolean outgoingActive;

	public void setAvailability(boolean available, boolean connected) {
		this.available = available;
		this.connected = connected;
		// tryLock keeps provider callbacks from waiting behind a frame that is being processed.
		if (processingLock.tryLock()) {
			try {
				publishMetrics();
			} finally {
				processingLock.unlock();
			}
		} else {
			// Processing is busy; only update the provider flags in the last published metrics
			VoiceChatMetrics previous = metrics;
			metrics = new VoiceChatMetrics(available,
					connected,
					previous.activeSenders(),
					previous.echoingSenders(),
					previous.outgoingEchoActive(),
					previous.estimatedDelayMs(),
					previous.averageProcessingMs(),
					previous.worstProcessingMs(),
					previous.outgoingSuppressionPercent(),
					previous.outgoingConfidence());
		}
	}

	public void processIncoming(UUID sender, short[] audio, EchoMode mode, boolean enabled) {
		processIncoming(sender, audio, mode, enabled, 75);
	}

	public void processIncoming(UUID sender, short[] audio, EchoMode mode, boolean enabled, int strengthPercent) {
		if (!processingLock.tryLock()) return;
		long started = System.nanoTime();
		try {
			// Requires MIN_DELAY plus the frame length in transmit history, so even the shortest
			// candidate delay has a full frame of reference. Until then the frame passes through
			// unchanged but still becomes playback reference.
			if (enabled && mode != EchoMode.OFF && sender != null && audio != null && audio.length > 0 && transmitReference.size() >= MIN_DELAY + audio.length) {
				SenderState state = senders.get(sender);
				// Past MAX_SENDERS, a new sender gets no state and is never cancelled, but its
				// audio is still recorded below.
				if (state == null && senders.size() < MAX_SENDERS) {
					state = new SenderState();
					senders.put(sender, state);
				}
				if (state != null) {
					state.lastSeen = started;
					processFrame(audio, transmitReference, state, mode, false, strengthPercent);
				}
			}
			// Runs after processFrame, so the playback reference holds the frame as already
			// cleaned. The same frame also feeds the outgoing ducker.
			if (audio != null && audio.length > 0) {
				playbackReference.add(audio);
				outgoingDucker.observeReference(audio, started);
			}
		} catch (RuntimeException ignored) {
		} finally {
			finish(started);
			processingLock.unlock();
		}
	}

	public void processOutgoing(short[] audio, EchoMode mode, boolean enabled) {
		processOutgoing(audio, mode, enabled, 75);
	}

	public void processOutgoing(short[] audio, EchoMode mode, boolean enabled, int strengthPercent) {
		if (!processingLock.tryLock()) return;
		long started = System.nanoTime();
		try {
			// Cleared first so a frame that throws or skips cancellation never reports earlier
			// activity.
			outgoingActive = false;
			if (enabled && mode != EchoMode.OFF && audio != null && audio.length > 0 && playbackReference.size() >= MIN_DELAY + audio.length) {
				processFrame(audio, playbackReference, outgoingState, mode, true, strengthPercent);
			}
			if (audio != null && audio.length > 0) {
				outgoingDucker.process(audio, started, mode, enabled, strengthPercent);
			}
			outgoingActive = outgoingState.active || outgoingDucker.active();
		} catch (RuntimeException ignored) {
			outgoingActive = false;
		} finally {
			// In finally, so every non-null captured frame reaches the transmit reference, even
			// after a failure. It is added after in-place cancellation, so the reference holds
			// what was sent.
			if (audio != null) transmitReference.add(audio);
			finish(started);
			processingLock.unlock();
		}
	}

	public VoiceChatMetrics metrics() {
		return metrics;
	}

	public void reset() {
		// A blocking lock, unlike the processing calls, so a reset is never skipped.
		processingLock.lock();
		try {
			transmitReference.clear();
			playbackReference.clear();
			senders.clear();
			outgoingState.reset();
			outgoingDucker.reset();
			outgoingActive = false;
			publishMetrics();
		} finally {
			processingLock.unlock();
		}
	}

	private void processFrame(short[] audio, AudioRingBuffer reference, PathState state, EchoMode mode, boolean outgoing, int strengthPercent) {
		findBestMatch(reference, audio, state, state.match);
		Match match = state.match;
		// With a quiet reference it counts idle samples. Once a full second (SAMPLE_RATE samples)
		// has passed, release decays confidence and mix on every further quiet frame, because
		// idleSamples is not cleared.
		if (match.referenceRms < MIN_REFERENCE_RMS) {
			state.idleSamples += audio.length;
			if (state.idleSamples >= SAMPLE_RATE) state.release();
			return;
		}
		state.idleSamples = 0;
		boolean aggressive = mode == EchoMode.AGGRESSIVE;
		// Double talk means the input likely holds speech, is louder than 192 RMS, and the echo
		// explains under about half its energy. Learning pauses and the suppression target is cut.
		boolean strongDoubleTalk = match.speechProbability > 0.30
				&& match.explainedEnergy < (outgoing ? 0.56 : 0.48)
				&& match.inputRms > 192.0
				&& match.referenceRms > MIN_REFERENCE_RMS;
		// Aggressive mode accepts weaker matches. explainedEnergy above 0.08 means the echo
		// accounts for at least 8% of the input energy.
		boolean credible = match.correlation > (aggressive ? 0.43 : 0.68)
				&& match.bandCoherence > (aggressive ? 0.36 : 0.46)
				&& match.explainedEnergy > 0.08;
		if (credible && !strongDoubleTalk) {
			state.learn(match, aggressive);
			if (state.confidence > (aggressive ? 0.58 : 0.72)) state.adaptResidual(reference, audio, match);
		} else {
			state.decayConfidence();
		}
		// Example for automatic incoming with stability 1.0: threshold is 0.72 - 0.08 = 0.64 and
		// release is 0.54. The gap keeps the state from toggling on small confidence swings.
		double threshold = aggressive ? (outgoing ? 0.34 : 0.36) : automaticThreshold(state, outgoing);
		double releaseThreshold = threshold - (aggressive ? 0.05 : 0.10);
		// Automatic mode also needs stability of at least 0.42 before it switches on.
		if (!state.active && state.confidence >= threshold && (aggressive || state.stability() >= 0.42)) state.active = true;
		if (state.active && state.confidence < releaseThreshold) state.active = false;
		double target = 0.0;
		if (state.active) {
			// Example in automatic mode: confidence 0.80 with release 0.54 gives 0.26 / 0.46 ≈
			// 0.57. Stability 1.0 and explainedEnergy 0.55 (purity 0.5, factor 0.675) give 0.57 ×
			// 0.80 × 0.675 ≈ 0.31, and strength 75 brings that to ≈ 0.23.
			double confidenceAmount = aggressive ? clamp((state.confidence - releaseThreshold) / 0.38, 0.0, 1.0) : clamp((state.confidence - releaseThreshold) / (1.0 - releaseThreshold), 0.0, 1.0);
			double purity = clamp((match.explainedEnergy - 0.10) / 0.90, 0.0, 1.0);
			target = confidenceAmount * (aggressive ? 0.93 : 0.80) * (aggressive ? 1.0 : state.stability());
			target *= aggressive ? 0.82 + 0.18 * purity : 0.35 + 0.65 * purity;
			if (strongDoubleTalk) target *= aggressive ? 0.55 : 0.22;
		}
		target *= clamp(strengthPercent, 0.0, 100.0) / 100.0;
		// Attack faster than release when moving the mix towards the target
		state.mix += (target - state.mix) * (target > state.mix ? (aggressive ? 0.48 : 0.30) : 0.055);
		// Near-silent input (RMS below 32) or a negligible mix leaves the frame untouched.
		if (state.mix > 0.01 && match.inputRms >= 32.0) {
			// A refused subtraction decays mix and confidence. Through markStale, three refusals
			// in a row without a successful adaptation discard the residual filter.
			if (!subtractCorrelatedSafely(audio, reference, match.delay, state.gain, state.mix, state)) {
				state.mix *= 0.82;
				state.confidence *= 0.96;
				state.markStale();
			}
		}
	}

	/**
	 * Example: stability 0.675 lowers the 0.72 incoming base by 0.054, to 0.666.
	 */
	private static double automaticThreshold(PathState state, boolean outgoing) {
		double base = outgoing ? 0.70 : 0.72;
		return base - 0.08 * state.stability();
	}

	/**
	 * Uses three search cases. Tracking (known delay, confidence above 0.28) scans
	 * ±TRACKING_WINDOW around the delay in small steps. A known delay with low confidence scans
	 * ±REACQUIRE_WINDOW at FULL_SEARCH_STEP, and no delay yet scans MIN_DELAY..MAX_DELAY at
	 * FULL_SEARCH_STEP.
	 */
	private static void findBestMatch(AudioRingBuffer reference, short[] input, PathState state, Match result) {
		// Coarse candidates use about 12 evenly spaced samples, for example an 80-sample stride
		// for a 960-sample frame.
		int sampleStep = Math.max(1, input.length / 12);
		boolean tracking = state.delaySamples >= MIN_DELAY && state.confidence > 0.28;
		int window = tracking ? TRACKING_WINDOW : (state.delaySamples >= MIN_DELAY ? REACQUIRE_WINDOW : MAX_DELAY - MIN_DELAY);
		int center = state.delaySamples >= MIN_DELAY ? state.delaySamples : MIN_DELAY + window / 2;
		int start = Math.max(MIN_DELAY, center - window);
		int end = Math.min(MAX_DELAY, center + window);
		if (!tracking && state.delaySamples < MIN_DELAY) {
			start = MIN_DELAY;
			end = MAX_DELAY;
		}
		// Coarse search over the window, then refine sample by sample around the best candidate
		int coarse = tracking ? Math.min(MAX_TRACKING_STEP, Math.max(32, input.length / 3)) : FULL_SEARCH_STEP;
		// Replaced by the first candidate scored, since candidate scores are never negative.
		int bestDelay = Math.max(MIN_DELAY, Math.min(MAX_DELAY, state.delaySamples));
		double best = -1.0;
		for (int delay = start; delay <= end; delay += coarse) {
			double score = candidateScore(reference, input, delay, sampleStep);
			if (score > best) {
				best = score;
				bestDelay = delay;
			}
		}
		// The sample-by-sample refinement stays within one coarse step of the best candidate and
		// inside the search range. It compares plain correlation among its own candidates only.
		best = -1.0;
		// Example: a coarse best of 5000 with step 160 refines over 4840..5160, clipped to the
		// search range.
		int localStart = Math.max(start, bestDelay - coarse);
		int localEnd = Math.min(end, bestDelay + coarse);
		for (int delay = localStart; delay <= localEnd; delay++) {
			// Takes the absolute correlation over every fourth sample, so an inverted echo is
			// found as readily as an in-phase one.
			double score = Math.abs(correlation(reference, input, delay, 4));
			if (score > best) {
				best = score;
				bestDelay = delay;
			}
		}
		double dot = 0.0;
		double refEnergy = EPSILON;
		double inputEnergy = EPSILON;
		int count = 0;
		// Input sample i pairs with reference offset delay + length - 1 - i. The frame's last
		// sample lines up with offset delay, and earlier samples line up with older reference.
		for (int i = 0; i < input.length; i++) {
			double r = reference.sampleBeforeEnd(bestDelay + input.length - 1 - i);
			double x = input[i];
			dot += r * x;
			refEnergy += r * r;
			inputEnergy += x * x;
			count++;
		}
		result.delay = bestDelay;
		// Gain is the least-squares scale of the reference onto the input, clamped to ±2.
		// explainedEnergy is the squared normalized correlation, the share of input energy a
		// scaled reference could remove.
		result.correlation = Math.abs(dot / Math.sqrt(refEnergy * inputEnergy));
		result.gain = clamp(dot / refEnergy, -2.0, 2.0);
		result.explainedEnergy = Math.min(1.0, dot * dot / (refEnergy * inputEnergy));
		result.referenceRms = Math.sqrt(refEnergy / Math.max(1, count));
		result.inputRms = Math.sqrt(inputEnergy / Math.max(1, count));
		result.bandCoherence = envelopeCoherence(reference, input, bestDelay);
		result.speechProbability = speechProbability(input, result.inputRms, state.noiseFloor);
		// Binary: 1.0 when input RMS is under 28 or under 1.35 times the noise floor. Only silent
		// frames update the noise floor in learn.
		result.silenceProbability = result.inputRms < Math.max(28.0, state.noiseFloor * 1.35) ? 1.0 : 0.0;
	}

	private static double candidateScore(AudioRingBuffer reference, short[] input, int delay, int step) {
		// Blends waveform correlation (62%) with loudness-envelope similarity (38%), so a
		// candidate can score on matching loudness contours even when waveforms correlate weakly.
		return 0.62 * Math.abs(correlation(reference, input, delay, step))
				+ 0.38 * envelopeCoherence(reference, input, delay);
	}

	private static double envelopeCoherence(AudioRingBuffer reference, short[] input, int delay) {
		double dot = EPSILON;
		double refEnergy = EPSILON;
		double inputEnergy = EPSILON;
		// Splits the frame into 8 buckets, the last taking any remainder (965 samples gives seven
		// buckets of 120 and a last of 125). It sums energy over every other sample and returns
		// the cosine similarity of the bucket amplitudes.
		int bucketSize = Math.max(1, input.length / ENVELOPE_BUCKETS);
		for (int bucket = 0; bucket < ENVELOPE_BUCKETS; bucket++) {
			int first = bucket * bucketSize;
			int last = bucket == ENVELOPE_BUCKETS - 1 ? input.length : Math.min(input.length, first + bucketSize);
			double re = EPSILON;
			double ie = EPSILON;
			for (int i = first; i < last; i += 2) {
				double r = reference.sampleBeforeEnd(delay + input.length - 1 - i);
				double x = input[i];
				re += r * r;
				ie += x * x;
			}
			double a = Math.sqrt(re);
			double b = Math.sqrt(ie);
			dot += a * b;
			refEnergy += a * a;
			inputEnergy += b * b;
		}
		return dot / Math.sqrt(refEnergy * inputEnergy);
	}

	private static double speechProbability(short[] input, double rms, double noiseFloor) {
		// Speech is ruled out below the larger of 24 and 1.25 times the noise floor.
		if (rms < Math.max(24.0, noiseFloor * 1.25)) return 0.0;
		int crossings = 0;
		for (int i = 1; i < input.length; i += 4) {
			// XOR of two shorts is negative only when their sign bits differ. Only every fourth
			// adjacent pair is checked.
			if ((input[i] ^ input[i - 1]) < 0) crossings++;
		}
		double energy = clamp((rms - Math.max(40.0, noiseFloor)) / 900.0, 0.0, 1.0);
		// Example for 960 samples: 48 crossings (length / 20) give texture 1.0, fewer scale down
		// to a floor of 0.15. RMS 490 over a floor of 40 gives energy (490 - 40) / 900 = 0.5.
		double texture = clamp(crossings / Math.max(1.0, input.length / 20.0), 0.15, 1.0);
		return energy * texture;
	}

	private static double correlation(AudioRingBuffer reference, short[] input, int delay, int step) {
		double dot = 0.0;
		double a = EPSILON;
		double b = EPSILON;
		for (int i = 0; i < input.length; i += step) {
			double r = reference.sampleBeforeEnd(delay + input.length - 1 - i);
			double x = input[i];
			dot += r * x;
			a += r * r;
			b += x * x;
		}
		// Normalized cross-correlation, roughly -1..1. EPSILON keeps silent windows at 0 instead
		// of dividing by zero.
		return dot / Math.sqrt(a * b);
	}

	private static boolean subtractCorrelatedSafely(short[] audio, AudioRingBuffer reference, int delay, double gain, double mix, PathState state) {
		double inputEnergy = EPSILON;
		double residualEnergy = EPSILON;
		// This first pass only measures the would-be residual energy and writes nothing.
		for (int i = 0; i < audio.length; i++) {
			double input = audio[i];
			double residual = input - state.predict(reference, delay, audio.length, i, gain) * mix;
			inputEnergy += input * input;
			residualEnergy += residual * residual;
		}
		// Leave the frame untouched if subtracting would add energy
		if (residualEnergy > inputEnergy * 1.0025) return false;
		for (int i = 0; i < audio.length; i++) {
			double predicted = state.predict(reference, delay, audio.length, i, gain);
			// Clamped to the 16-bit range so large predictions cannot wrap around.
			audio[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(audio[i] - predicted * mix)));
		}
		return true;
	}

	private void finish(long started) {
		long elapsed = System.nanoTime() - started;
		totalNanos += elapsed;
		worstNanos = Math.max(worstNanos, elapsed);
		frames++;
		// frames & 7 is zero on every eighth call.
		if ((frames & 7L) == 0L) publishMetrics();
	}

	private void publishMetrics() {
		long now = System.nanoTime();
		int echoing = 0;
		for (Iterator<Map.Entry<UUID, SenderState>> it = senders.entrySet().iterator(); it.hasNext();) {
			SenderState state = it.next().getValue();
			if (now - state.lastSeen > EXPIRE_NANOS) {
				it.remove();
			} else if (state.active && state.mix > 0.01) {
				echoing++;
			}
		}
		metrics = new VoiceChatMetrics(available,
				connected,
				senders.size(),
				echoing,
				outgoingActive,
				outgoingDucker.confidence() > outgoingState.confidence ? outgoingDucker.delayMs() : outgoingState.delaySamples * 1000 / SAMPLE_RATE,
				frames == 0L ? 0.0 : totalNanos / 1_000_000.0 / frames,
				worstNanos / 1_000_000.0,
				Math.max(outgoingState.mix * 100.0, outgoingDucker.suppressionPercent()),
				Math.max(outgoingState.confidence, outgoingDucker.confidence()));
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Per-path estimator state: learned delay and gain, their jitter, confidence, current mix,
	 * noise floor and a residual filter. The outgoing path uses one instance, and each sender gets
	 * a SenderState.
	 */
	private static class PathState {
		final Match match = new Match();
		int delaySamples;
		double gain;
		double confidence;
		double delayJitter;
		double gainJitter;
		/**
		 * Fraction of the predicted echo currently subtracted, smoothed towards the target in
		 * processFrame.
		 */
		double mix;
		double noiseFloor = 32.0;
		final double[] residualFilter = new double[RESIDUAL_TAPS];
		/**
		 * Delay the residual filter was trained at, 0 when none. predict uses the filter only at
		 * this exact delay.
		 */
		int filterDelay;
		int residualFrames;
		int staleFrames;
		int idleSamples;
		boolean active;

		void learn(Match next, boolean aggressive) {
			// Jitter is an exponential average (0.86 old, 0.14 new) of frame-to-frame change. Each
			// average is skipped until a first delay or gain exists.
			if (delaySamples >= MIN_DELAY) delayJitter = delayJitter * 0.86 + Math.abs(next.delay - delaySamples) * 0.14;
			if (gain != 0.0) gainJitter = gainJitter * 0.86 + Math.abs(next.gain - gain) * 0.14;
			delaySamples = next.delay;
			// The first credible gain is taken as is; later ones move the gain 22% of the way.
			gain = gain == 0.0 ? next.gain : gain * 0.78 + next.gain * 0.22;
			// Moves of up to MIN_DELAY samples keep the filter, while larger jumps rebuild it
			// seeded with the smoothed gain.
			if (filterDelay == 0 || Math.abs(next.delay - filterDelay) > MIN_DELAY) resetResidual(next.delay, gain);
			double evidence = next.correlation * (0.85 + 0.15 * next.bandCoherence);
			// In aggressive mode confidence jumps straight to strong evidence and falls at most
			// 18% per frame. In automatic mode it moves 18% toward the evidence: 0.50 with
			// evidence 0.90 becomes 0.572.
			confidence = aggressive ? Math.max(confidence * 0.82, evidence) : confidence + (evidence - confidence) * 0.18;
			if (next.silenceProbability > 0.5) noiseFloor = noiseFloor * 0.94 + next.inputRms * 0.06;
		}

		// Normalized LMS update of the residual echo filter
		void adaptResidual(AudioRingBuffer reference, short[] input, Match match) {
			// Unlike learn, any delay difference at all restarts the filter here.
			if (filterDelay != match.delay) resetResidual(match.delay, gain);
			for (int i = 0; i < input.length; i++) {
				double prediction = 0.0;
				double energy = EPSILON;
				for (int tap = 0; tap < residualFilter.length; tap++) {
					double r = reference.sampleBeforeEnd(match.delay + input.length - 1 - i + tap);
					prediction += residualFilter[tap] * r;
					energy += r * r;
				}
				double error = input[i] - prediction;
				// The step is normalized by the reference energy under the taps, so loud
				// references do not enlarge updates. Weights stay within ±1.25.
				double step = 0.12 * error / energy;
				for (int tap = 0; tap < residualFilter.length; tap++) {
					double r = reference.sampleBeforeEnd(match.delay + input.length - 1 - i + tap);
					residualFilter[tap] = VoiceEchoProcessor.clamp(residualFilter[tap] + step * r, -1.25, 1.25);
				}
			}
			// The count saturates at 32; predict needs at least 2.
			residualFrames = Math.min(32, residualFrames + 1);
			staleFrames = 0;
		}

		double predict(AudioRingBuffer reference, int delay, int length, int sample, double fallbackGain) {
			// Until the filter has adapted for two frames at exactly this delay, it falls back to
			// one delayed sample times the gain.
			if (residualFrames >= 2 && filterDelay == delay) {
				double predicted = 0.0;
				for (int tap = 0; tap < residualFilter.length; tap++) {
					predicted += residualFilter[tap] * reference.sampleBeforeEnd(delay + length - 1 - sample + tap);
				}
				return predicted;
			}
			return reference.sampleBeforeEnd(delay + length - 1 - sample) * fallbackGain;
		}

		void markStale() {
			// Three refused subtractions in a row, with no adaptResidual or reset between them,
			// cut confidence and mix hard, deactivate the state and discard the filter.
			if (++staleFrames >= 3) {
				confidence *= 0.35;
				mix *= 0.25;
				active = false;
				resetResidual(0, 0.0);
			}
		}

		void resetResidual(int delay, double seedGain) {
			for (int i = 0; i < residualFilter.length; i++) residualFilter[i] = 0.0;
			// Seeding the first tap with the gain makes a fresh filter predict the same as the
			// gain-only fallback.
			residualFilter[0] = VoiceEchoProcessor.clamp(seedGain, -1.25, 1.25);
			filterDelay = delay;
			residualFrames = 0;
			staleFrames = 0;
		}

		void decayConfidence() {
			confidence *= 0.985;
		}

		void release() {
			confidence *= 0.94;
			// A released state stays active only while confidence exceeds 0.30.
			active = confidence > 0.30 && active;
			mix *= 0.94;
		}

		double stability() {
			// Ranges over 0.35..1.0. Delay jitter of 2400 samples (50 ms) or gain jitter of 0.45
			// zeroes its factor; delay jitter 1200 alone gives 0.35 + 0.65 × 0.5 = 0.675.
			double delayStability = 1.0 - VoiceEchoProcessor.clamp(delayJitter / 2400.0, 0.0, 1.0);
			double gainStability = 1.0 - VoiceEchoProcessor.clamp(gainJitter / 0.45, 0.0, 1.0);
			return 0.35 + 0.65 * delayStability * gainStability;
		}

		void reset() {
			delaySamples = 0;
			gain = 0.0;
			confidence = 0.0;
			delayJitter = 0.0;
			gainJitter = 0.0;
			mix = 0.0;
			noiseFloor = 32.0;
			resetResidual(0, 0.0);
			idleSamples = 0;
			active = false;
		}
	}

	private static final class SenderState extends PathState {
		/**
		 * System.nanoTime of the latest frame that passed processIncoming's checks, compared
		 * against EXPIRE_NANOS.
		 */
		long lastSeen;
	}

	/**
	 * findBestMatch overwrites each state's own instance in place every frame.
	 */
	private static final class Match {
		int delay;
		double correlation;
		double gain;
		double explainedEnergy;
		double referenceRms;
		double inputRms;
		double bandCoherence;
		double speechProbability;
		double silenceProbability;
	}
}
