package net.minecraft.client.gui.screens.multiplayer;

/**
 * The mod's base class for its own server-list rows. It sits in the game's package because the
 * constructor of ServerSelectionList.Entry is package-private.
 */
public abstract class ZfdServerSelectionEntryBridge extends ServerSelectionList.Entry {
}
