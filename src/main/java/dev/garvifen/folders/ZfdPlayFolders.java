/*
 * Shared constants and helpers for the folder feature. It holds the type ids for list entries and
 * key codes taken from GLFW. It also reads an entry's name and type from NBT, normalises folder
 * names and builds a display label for a type.
 */
package dev.garvifen.folders;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ZfdPlayFolders {
	public static final String LEGACY_MOD_ID = "organizableplayscreens";
	public static final String TYPE_FOLDER = "organizableplayscreens:folder";
	public static final String TYPE_SECTION = "organizableplayscreens:section";
	public static final String TYPE_SEPARATOR = "organizableplayscreens:separator";
	public static final String TYPE_SERVER = "minecraft:server";
	public static final String TYPE_WORLD = "minecraft:world";

	public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
	public static final int KEY_ENTER = GLFW.GLFW_KEY_ENTER;
	public static final int KEY_UP = GLFW.GLFW_KEY_UP;
	public static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;
	public static final int KEY_KP_ENTER = GLFW.GLFW_KEY_KP_ENTER;

	private ZfdPlayFolders() {
	}

	public static String entryName(CompoundTag tag) {
		// A missing name reads as the empty string.
		return tag.getStringOr("name", "");
	}

	/**
	 * A non-empty string "type" is returned as it is. Otherwise the same key is read as a boolean:
	 * true means folder, while false or absent falls back to server or world depending on
	 * multiplayer.
	 */
	public static String entryType(CompoundTag tag, boolean multiplayer) {
		String type = tag.getStringOr("type", "");
		if (!type.isEmpty()) {
			return type;
		}

		return tag.getBooleanOr("type", false) ? TYPE_FOLDER : multiplayer ? TYPE_SERVER : TYPE_WORLD;
	}

	public static String cleanFolderName(String name) {
		String trimmed = name == null ? "" : name.trim();
		// Null and whitespace-only names both become the translated unnamed label; any other name
		// is trimmed.
		return trimmed.isEmpty() ? Component.translatable("text.garvifen.folders.unnamed").getString() : trimmed;
	}

	/**
	 * Types other than folder, section and separator, including the server and world ids, are
	 * shown as their raw id.
	 */
	public static Component typeLabel(String type) {
		return switch (type) {
			case TYPE_FOLDER -> Component.translatable("text.garvifen.folders.folder");
			case TYPE_SECTION -> Component.translatable("text.garvifen.folders.section");
			case TYPE_SEPARATOR -> Component.translatable("text.garvifen.folders.separator");
			default -> Component.literal(type);
		};
	}
}
