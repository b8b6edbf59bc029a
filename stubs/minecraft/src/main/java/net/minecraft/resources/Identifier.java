// Stand-in for the Minecraft client's net.minecraft.resources.Identifier: a namespace:path name.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
	/**
	 * Accepts any characters here, unlike the game, which rejects an invalid namespace or path.
	 */
	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	public static Identifier withDefaultNamespace(String path) {
		return new Identifier("minecraft", path);
	}

	public String getPath() {
		return this.path;
	}

	@Override
	public String toString() {
		return this.namespace + ":" + this.path;
	}
}
