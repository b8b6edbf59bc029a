// Stand-in for Fabric Loader's net.fabricmc.loader.api.EntrypointContainer: an entrypoint with the mod that provides it.
package net.fabricmc.loader.api;

public interface EntrypointContainer<T> {
	T getEntrypoint();

	ModContainer getProvider();
}
