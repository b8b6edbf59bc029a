/*
 * Type id and editable display name shared by the custom multiplayer list rows.
 */
package dev.garvifen.folders;

public interface ZfdMultiplayerNamedEntry {
	String garvifen$type();

	String garvifen$name();

	void garvifen$setName(String name);
}
