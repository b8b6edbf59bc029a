// Stand-in for authlib's com.mojang.authlib.GameProfile (ships with the Minecraft client): a player's UUID and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
