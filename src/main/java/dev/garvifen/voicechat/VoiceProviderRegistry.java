/*
 * Holds providers by id in registration order and picks one active provider: the first that is
 * both available and connected, else the first available. Switching shuts the old one down, resets
 * the engine and initializes the new one.
 */
package dev.garvifen.voicechat;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class VoiceProviderRegistry {
	private final VoiceProcessingEngine engine;
	private final Map<String, VoiceChatProvider> providers = new LinkedHashMap<>();
	private VoiceChatProvider active;

	public VoiceProviderRegistry(VoiceProcessingEngine engine) {
		this.engine = engine;
	}

	public void register(VoiceChatProvider provider) {
		// A repeated id replaces the earlier provider but keeps its original position.
		providers.put(provider.id(), provider);
		refresh();
	}

	public void refresh() {
		// Prefer a connected provider, otherwise fall back to the first available one
		VoiceChatProvider next = null;
		for (VoiceChatProvider p : providers.values()) {
			if (p.isAvailable() && p.isConnected()) {
				next = p;
				break;
			}
		}
		if (next == null) for (VoiceChatProvider p : providers.values()) if (p.isAvailable()) {
			next = p;
			break;
		}
		if (next != active) {
			if (active != null) active.shutdown();
			// Reset comes before initialize, so the new provider starts with empty references and
			// estimator state.
			engine.reset();
			active = next;
			if (active != null) active.initialize(engine);
		}
		// Runs on every refresh, not only on switches, so connection changes reach the metrics.
		engine.setProviderState(active != null && active.isAvailable(), active != null && active.isConnected());
	}

	public String activeName() {
		return active == null ? "No supported voice chat mod detected" : active.displayName();
	}

	public boolean isConnected() {
		return active != null && active.isConnected();
	}

	public VoiceProviderCapabilities activeCapabilities() {
		return active == null ? VoiceProviderCapabilities.NONE : active.capabilities();
	}

	public boolean processingAvailable() {
		return active != null && active.capabilities().supportsAec();
	}

	public Collection<VoiceChatProvider> providers() {
		return providers.values();
	}
}
