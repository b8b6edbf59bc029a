// Stand-in for Fabric Loader's mod candidate: one installed mod as read from its fabric.mod.json.
package net.fabricmc.loader.impl.launch;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public record ModCandidate(String id, String name, String version, Path root, Map<String, List<String>> entrypoints, List<String> mixins) {
	public ModCandidate {
		entrypoints = Map.copyOf(entrypoints);
		mixins = List.copyOf(mixins);
	}
}
