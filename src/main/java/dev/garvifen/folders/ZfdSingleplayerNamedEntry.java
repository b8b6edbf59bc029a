/*
 * Type id and editable display name shared by the custom world list rows.
 */
package dev.garvifen.folders;

public interface ZfdSingleplayerNamedEntry {
	String garvifen$type();

	String garvifen$name();

	void garvifen$setName(String name);
}
