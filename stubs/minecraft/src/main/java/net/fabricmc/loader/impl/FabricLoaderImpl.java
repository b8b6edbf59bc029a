// Stand-in for Fabric Loader's FabricLoaderImpl: the mods of the current launch, as seen from the game's class loader.
package net.fabricmc.loader.impl;

import net.fabricmc.loader.api.EntrypointContainer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.impl.launch.ModCandidate;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public final class FabricLoaderImpl implements FabricLoader {
	public static FabricLoaderImpl INSTANCE;

	private final Path gameDir;
	private final List<ModCandidate> mods;

	private FabricLoaderImpl(Path gameDir, List<ModCandidate> mods) {
		this.gameDir = gameDir;
		this.mods = List.copyOf(mods);
	}

	public static void setup(Path gameDir, List<ModCandidate> mods) {
		INSTANCE = new FabricLoaderImpl(gameDir, mods);
	}

	@Override
	public Path getGameDir() {
		return gameDir;
	}

	@Override
	public Path getConfigDir() {
		Path dir = gameDir.resolve("config");
		try {
			Files.createDirectories(dir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return dir;
	}

	@Override
	public boolean isModLoaded(String id) {
		return getModContainer(id).isPresent();
	}

	@Override
	public Optional<ModContainer> getModContainer(String id) {
		for (ModCandidate mod : mods) {
			if (mod.id().equals(id)) {
				return Optional.of(new Container(mod));
			}
		}
		return Optional.empty();
	}

	@Override
	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		return getEntrypointContainers(key, type).stream().map(EntrypointContainer::getEntrypoint).toList();
	}

	// Each entrypoint class is loaded by the game's class loader (the one that loaded this class) and made with its no-arg constructor.
	@Override
	public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
		List<EntrypointContainer<T>> result = new ArrayList<>();
		for (ModCandidate mod : mods) {
			Container provider = new Container(mod);
			for (String className : mod.entrypoints().getOrDefault(key, List.of())) {
				T entrypoint;
				try {
					Class<?> c = Class.forName(className, true, FabricLoaderImpl.class.getClassLoader());
					entrypoint = type.cast(c.getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException | ClassCastException e) {
					throw new IllegalStateException("Mod " + mod.id() + ": cannot create " + key + " entrypoint " + className, e);
				}
				result.add(new EntrypointContainer<>() {
					@Override
					public T getEntrypoint() {
						return entrypoint;
					}

					@Override
					public ModContainer getProvider() {
						return provider;
					}
				});
			}
		}
		return result;
	}

	public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<T> action) {
		getEntrypoints(key, type).forEach(action);
	}

	private record Container(ModCandidate mod) implements ModContainer, ModMetadata, Version {
		@Override
		public ModMetadata getMetadata() {
			return this;
		}

		@Override
		public String getId() {
			return mod.id();
		}

		@Override
		public Version getVersion() {
			return this;
		}

		@Override
		public String getFriendlyString() {
			return mod.version();
		}
	}
}
