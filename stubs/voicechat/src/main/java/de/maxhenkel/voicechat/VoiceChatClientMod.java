// Stand-in for Simple Voice Chat's client: loads the plugins of the "voicechat" entrypoint (reads each one's id,
// initializes it and lets it register its event handlers), connects to and disconnects from the voice server on typed
// lines, and plays the audio part: 16-bit 48 kHz mono WAV files streamed as a speaker's voice and as the microphone in
// frames of 960 samples (20 ms), paced in real time on its own audio thread, each frame passed as an event through the
// plugins' handlers; what the microphone frames became is written to a WAV file.
package de.maxhenkel.voicechat;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientVoicechatConnectionEvent;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

public final class VoiceChatClientMod implements ClientModInitializer {
	private static final int SAMPLE_RATE = 48_000;
	private static final int FRAME_SAMPLES = 960;
	private static final long FRAME_NANOS = 20_000_000L;
	private static final VoicechatApi API = new VoicechatApi() {
	};
	// The plugins' handlers by event type, all registered while the client starts.
	private final Map<Class<?>, List<Handler<?>>> handlers = new HashMap<>();
	private volatile boolean connected;
	private PrintStream out;
	// Guarded by this: the running streams and the audio thread that plays them.
	private Stream speaker;
	private Stream microphone;
	private Thread audioThread;

	@Override
	public void onInitializeClient() {
		this.out = Minecraft.getInstance().out();
		for (VoicechatPlugin plugin : FabricLoader.getInstance().getEntrypoints("voicechat", VoicechatPlugin.class)) {
			String id = plugin.getPluginId();
			plugin.initialize(API);
			plugin.registerEvents(new EventRegistration() {
				@Override
				public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> handler) {
					VoiceChatClientMod.this.handlers.computeIfAbsent(eventClass, type -> new ArrayList<>()).add(new Handler<>(id, handler));
				}
			});
		}
		Main.EXTRA_LINES.put("voicechat", this::line);
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			if (this.connected) {
				setConnected(false);
			}
		});
	}

	/** voicechat connect | disconnect | speaker FILE [PLAYER] | microphone FILE [SENT_FILE] | wait (until the streams end) */
	private void line(String[] args) {
		switch (args.length == 0 ? "" : args[0]) {
			case "connect" -> setConnected(true);
			case "disconnect" -> setConnected(false);
			case "speaker" -> {
				String player = args.length > 2 ? args[2] : "Speaker";
				start(new Stream("speaker " + args[1] + " (" + player + ")", read(args[1]),
						UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8)), null));
			}
			case "microphone" -> start(new Stream("microphone " + args[1], read(args[1]), null,
					gamePath(args.length > 2 ? args[2] : args[1].replaceFirst("(\\.wav)?$", "-sent.wav"))));
			case "wait" -> waitForStreams();
			default -> throw new IllegalArgumentException("voicechat connect|disconnect|speaker FILE [PLAYER]|microphone FILE [SENT_FILE]|wait");
		}
	}

	private void setConnected(boolean value) {
		if (this.connected == value) {
			this.out.println("[voicechat] already " + (value ? "connected" : "disconnected"));
			return;
		}
		this.connected = value;
		if (!value) {
			// The audio thread ends the streams once it sees the disconnect.
			waitForStreams();
		}
		this.out.println("[voicechat] " + (value ? "connected" : "disconnected"));
		dispatch(ClientVoicechatConnectionEvent.class, new ConnectionEvent(value));
	}

	private synchronized void start(Stream stream) {
		if (!this.connected) {
			this.out.println("[voicechat] not connected");
			return;
		}
		if (stream.speaker != null ? this.speaker != null : this.microphone != null) {
			throw new IllegalStateException("a " + (stream.speaker != null ? "speaker" : "microphone") + " stream is already playing");
		}
		if (stream.speaker != null) {
			this.speaker = stream;
		} else {
			this.microphone = stream;
		}
		if (this.audioThread == null) {
			this.audioThread = new Thread(this::play, "Voice Chat Audio");
			this.audioThread.setDaemon(true);
			this.audioThread.start();
		}
	}

	private void waitForStreams() {
		Thread thread;
		synchronized (this) {
			thread = this.audioThread;
		}
		try {
			if (thread != null && thread != Thread.currentThread()) {
				thread.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Every 20 ms, the next frame of the speaker stream, then of the microphone stream, while connected. */
	private void play() {
		// The first frames go out one frame period after the thread starts, so streams started together begin together.
		long next = System.nanoTime();
		while (true) {
			next += FRAME_NANOS;
			LockSupport.parkNanos(next - System.nanoTime());
			Stream speakerStream;
			Stream microphoneStream;
			synchronized (this) {
				if (!this.connected || this.speaker != null && this.speaker.done()) {
					end(this.speaker);
					this.speaker = null;
				}
				if (!this.connected || this.microphone != null && this.microphone.done()) {
					end(this.microphone);
					this.microphone = null;
				}
				if (this.speaker == null && this.microphone == null) {
					this.audioThread = null;
					return;
				}
				speakerStream = this.speaker;
				microphoneStream = this.microphone;
			}
			if (speakerStream != null) {
				ReceiveSoundEvent event = new ReceiveSoundEvent(speakerStream.speaker, speakerStream.nextFrame());
				dispatch(ClientReceiveSoundEvent.class, event);
				speakerStream.output(event.getRawAudio());
			}
			if (microphoneStream != null) {
				SoundEvent event = new SoundEvent(microphoneStream.nextFrame());
				dispatch(ClientSoundEvent.class, event);
				microphoneStream.output(event.getRawAudio());
			}
		}
	}

	/** Hands the event to the handlers registered for its type, in the order they were registered. */
	@SuppressWarnings("unchecked")
	private <T extends Event> void dispatch(Class<T> type, T event) {
		for (Handler<?> handler : this.handlers.getOrDefault(type, List.of())) {
			try {
				((Consumer<T>) handler.handler()).accept(event);
			} catch (RuntimeException e) {
				this.out.println("[voicechat] plugin " + handler.pluginId() + " error: " + e);
			}
		}
	}

	/** Reports a stream that ended (or was cut by a disconnect) with its level per second, in and out, in dBFS. */
	private void end(Stream stream) {
		if (stream == null) {
			return;
		}
		List<String> levels = new ArrayList<>();
		for (int start = 0; start < stream.outLength; start += SAMPLE_RATE) {
			levels.add(String.format(Locale.ROOT, "%.1f -> %.1f", dbfs(stream.in, start, stream.outLength), dbfs(stream.out, start, stream.outLength)));
		}
		String result = stream.outLength / FRAME_SAMPLES + " frames " + (stream.speaker != null ? "played" : "sent");
		if (stream.sent != null) {
			try {
				writeWav(stream.sent, Arrays.copyOf(stream.out, stream.outLength));
				result += ", written to " + stream.sent.getFileName();
			} catch (IOException e) {
				result += ", not written: " + e;
			}
		}
		this.out.println("[voicechat] " + stream.name + ": " + result + "; level per second in -> out (dBFS): " + String.join(", ", levels));
	}

	private static double dbfs(short[] pcm, int start, int length) {
		int end = Math.min(length, start + SAMPLE_RATE);
		double sum = 0.0;
		for (int i = start; i < end; i++) {
			sum += (double) pcm[i] * pcm[i];
		}
		return 20.0 * Math.log10(Math.max(1.0, Math.sqrt(sum / Math.max(1, end - start))) / 32768.0);
	}

	private static Path gamePath(String name) {
		return FabricLoader.getInstance().getGameDir().resolve(name);
	}

	/** The samples of a 16-bit 48 kHz mono PCM WAV file (a path relative to the game directory, or absolute). */
	private static short[] read(String name) {
		Path file = gamePath(name);
		try {
			ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN);
			if (bytes.limit() < 12 || !chunk(bytes, 0).equals("RIFF") || !chunk(bytes, 8).equals("WAVE")) {
				throw new IOException(file + " is not a WAV file");
			}
			boolean format = false;
			for (int at = 12; at + 8 <= bytes.limit(); at += 8 + bytes.getInt(at + 4) + (bytes.getInt(at + 4) & 1)) {
				if (chunk(bytes, at).equals("fmt ")) {
					format = bytes.getShort(at + 8) == 1 && bytes.getShort(at + 10) == 1 && bytes.getInt(at + 12) == SAMPLE_RATE && bytes.getShort(at + 22) == 16;
				} else if (chunk(bytes, at).equals("data")) {
					if (!format) {
						throw new IOException(file + " is not 16-bit 48 kHz mono PCM");
					}
					short[] pcm = new short[Math.min(bytes.getInt(at + 4), bytes.limit() - at - 8) / 2];
					bytes.position(at + 8);
					bytes.asShortBuffer().get(pcm);
					return pcm;
				}
			}
			throw new IOException(file + " has no data");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String chunk(ByteBuffer bytes, int at) {
		return new String(bytes.array(), at, 4, StandardCharsets.US_ASCII);
	}

	private static void writeWav(Path file, short[] pcm) throws IOException {
		ByteBuffer bytes = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length * 2);
		bytes.asShortBuffer().put(pcm);
		Files.write(file, bytes.array());
	}

	/** A WAV file being streamed in frames: what went in, and what each frame became after the listeners. */
	private static final class Stream {
		final String name;
		final short[] in;
		final UUID speaker;
		final Path sent;
		final short[] out;
		int outLength;

		Stream(String name, short[] in, UUID speaker, Path sent) {
			this.name = name;
			// The last frame is filled up with silence.
			this.in = Arrays.copyOf(in, (in.length + FRAME_SAMPLES - 1) / FRAME_SAMPLES * FRAME_SAMPLES);
			this.speaker = speaker;
			this.sent = sent;
			this.out = new short[this.in.length];
		}

		boolean done() {
			return this.outLength >= this.in.length;
		}

		short[] nextFrame() {
			return Arrays.copyOfRange(this.in, this.outLength, this.outLength + FRAME_SAMPLES);
		}

		void output(short[] pcm) {
			System.arraycopy(pcm, 0, this.out, this.outLength, Math.min(pcm.length, FRAME_SAMPLES));
			this.outLength += FRAME_SAMPLES;
		}
	}

	private record Handler<T>(String pluginId, Consumer<T> handler) {
	}

	private record ConnectionEvent(boolean isConnected) implements ClientVoicechatConnectionEvent {
	}

	/** A frame received from a speaker, before it is played. */
	private static final class ReceiveSoundEvent implements ClientReceiveSoundEvent {
		private final UUID id;
		private short[] rawAudio;

		ReceiveSoundEvent(UUID id, short[] rawAudio) {
			this.id = id;
			this.rawAudio = rawAudio;
		}

		@Override
		public UUID getId() {
			return this.id;
		}

		@Override
		public short[] getRawAudio() {
			return this.rawAudio;
		}

		@Override
		public void setRawAudio(short[] rawAudio) {
			this.rawAudio = rawAudio;
		}
	}

	/** A microphone frame, before it is sent. */
	private static final class SoundEvent implements ClientSoundEvent {
		private short[] rawAudio;

		SoundEvent(short[] rawAudio) {
			this.rawAudio = rawAudio;
		}

		@Override
		public short[] getRawAudio() {
			return this.rawAudio;
		}

		@Override
		public void setRawAudio(short[] rawAudio) {
			this.rawAudio = rawAudio;
		}
	}
}
