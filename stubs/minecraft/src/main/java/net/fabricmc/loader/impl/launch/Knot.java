// Stand-in for Fabric Loader's launcher (Knot): finds the installed mods, applies their mixins with the Mixin library and starts the game.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public final class Knot {
	private static final String MAIN_CLASS = "net.minecraft.client.main.Main";

	// Mixin is booted, and its transformer made, once per JVM; later launches only add new configs.
	private static boolean mixinBooted;
	private static final Set<String> addedConfigs = new HashSet<>();

	private Knot() {
	}

	public static void main(String[] args) throws Exception {
		Path gameDir = Paths.get("").toAbsolutePath();
		String mods = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--gameDir") && i + 1 < args.length) {
				gameDir = Paths.get(args[++i]);
			} else if (args[i].equals("--mods") && i + 1 < args.length) {
				mods = args[++i];
			} else {
				throw new IllegalArgumentException("Unknown argument: " + args[i]);
			}
		}
		List<Path> modPaths = new ArrayList<>();
		if (mods != null) {
			for (String path : mods.split(File.pathSeparator)) {
				if (!path.isEmpty()) {
					modPaths.add(Paths.get(path));
				}
			}
		} else if (Files.isDirectory(gameDir.resolve("mods"))) {
			try (Stream<Path> files = Files.list(gameDir.resolve("mods"))) {
				files.filter(p -> p.getFileName().toString().endsWith(".jar")).sorted().forEach(modPaths::add);
			}
		}
		launch(gameDir, modPaths, System.in, System.out);
	}

	public static synchronized void launch(Path gameDir, List<Path> modPaths, InputStream in, PrintStream out) throws Exception {
		List<ModCandidate> mods = discover(modPaths);
		List<URL> urls = new ArrayList<>();
		urls.add(Knot.class.getProtectionDomain().getCodeSource().getLocation());
		for (ModCandidate mod : mods) {
			urls.add(mod.root().toUri().toURL());
		}
		// The loader exists before Mixin reads the mods' configs, since those are resources of the mods.
		KnotClassLoader loader = new KnotClassLoader(urls.toArray(new URL[0]), Knot.class.getClassLoader());
		MixinServiceKnot.setLoader(loader);
		bootMixin(mods);
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try {
			Class<?> main = Class.forName(MAIN_CLASS, true, loader);
			// Loading Main made Mixin select the configs; once a class has been mixed in this JVM, Mixin never selects later ones.
			List<String> ignored = Mixins.getConfigs().stream().filter(c -> !c.isVisited()).map(Config::getName).toList();
			if (!ignored.isEmpty()) {
				throw new IllegalStateException("Mixin configs " + ignored + " were added after this JVM already applied mixins; Mixin would skip them");
			}
			Method run = main.getMethod("run", Path.class, List.class, InputStream.class, PrintStream.class);
			run.invoke(null, gameDir, mods, in, out);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception cause) {
				throw cause;
			}
			if (e.getCause() instanceof Error cause) {
				throw cause;
			}
			throw e;
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	private static void bootMixin(List<ModCandidate> mods) {
		if (!mixinBooted) {
			MixinBootstrap.init();
		}
		Map<String, ModCandidate> configs = new LinkedHashMap<>();
		mods.forEach(mod -> mod.mixins().forEach(config -> configs.putIfAbsent(config, mod)));
		// Mixin cannot drop a config, so the mixins of an earlier launch would still be applied.
		Set<String> stale = new HashSet<>(addedConfigs);
		stale.removeAll(configs.keySet());
		if (!stale.isEmpty()) {
			throw new IllegalStateException("Mixin configs " + stale + " of an earlier launch stay active in this JVM");
		}
		// Every config is added before the first target class of this launch loads.
		configs.forEach((config, mod) -> {
			if (addedConfigs.add(config)) {
				Mixins.addConfiguration(config);
				// Names the mod in Mixin's messages.
				Mixins.getConfigs().stream().filter(c -> c.getName().equals(config)).forEach(c -> c.getConfig().decorate(FabricUtil.KEY_MOD_ID, mod.id()));
			}
		});
		if (!mixinBooted) {
			KnotPlatformAgent.phaseConsumer.accept(MixinEnvironment.Phase.INIT);
			KnotPlatformAgent.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
			MixinServiceKnot.createTransformer();
			mixinBooted = true;
		}
	}

	public static List<ModCandidate> discover(List<Path> paths) throws IOException {
		List<ModCandidate> mods = new ArrayList<>();
		Set<String> ids = new HashSet<>();
		for (Path path : paths) {
			ModCandidate mod = read(path);
			if (!ids.add(mod.id())) {
				throw new IllegalStateException("Duplicate mod id " + mod.id() + " (" + path + ")");
			}
			mods.add(mod);
		}
		return mods;
	}

	private static ModCandidate read(Path root) throws IOException {
		JsonObject json;
		if (Files.isDirectory(root)) {
			json = parse(root.resolve("fabric.mod.json"), root);
		} else {
			try (FileSystem jar = FileSystems.newFileSystem(root)) {
				json = parse(jar.getPath("fabric.mod.json"), root);
			}
		}
		if (!json.has("id")) {
			throw new IllegalStateException("No id in the fabric.mod.json of " + root);
		}
		String id = json.get("id").getAsString();
		String name = json.has("name") ? json.get("name").getAsString() : id;
		String version = json.has("version") ? json.get("version").getAsString() : "0.0.0";
		Map<String, List<String>> entrypoints = new LinkedHashMap<>();
		if (json.has("entrypoints")) {
			for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
				List<String> classes = new ArrayList<>();
				for (JsonElement e : entry.getValue().getAsJsonArray()) {
					classes.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
				}
				entrypoints.put(entry.getKey(), List.copyOf(classes));
			}
		}
		List<String> mixins = new ArrayList<>();
		if (json.has("mixins")) {
			for (JsonElement e : json.getAsJsonArray("mixins")) {
				mixins.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
			}
		}
		return new ModCandidate(id, name, version, root, entrypoints, mixins);
	}

	private static JsonObject parse(Path file, Path root) throws IOException {
		if (!Files.isRegularFile(file)) {
			throw new IllegalStateException("No fabric.mod.json in " + root);
		}
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}
}
