// Stand-in for the Minecraft client's net.minecraft.client.gui.components.PlayerTabOverlay: the player list, one row
// per tab-list entry sorted by name, each with its name and its ping icon at the row's right edge.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import java.util.Comparator;
import java.util.List;

public class PlayerTabOverlay {
	private final Minecraft minecraft;

	public PlayerTabOverlay(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void render(GuiGraphicsExtractor graphics, int screenWidth) {
		List<PlayerInfo> players = this.minecraft.getConnection().getOnlinePlayers().stream()
				.sorted(Comparator.comparing(info -> info.getProfile().name(), String.CASE_INSENSITIVE_ORDER)).toList();
		List<Component> names = players.stream().map(this::getNameForDisplay).toList();
		int width = Math.min(names.stream().mapToInt(this.minecraft.font::width).max().orElse(0) + 13, screenWidth - 50);
		int x = screenWidth / 2 - width / 2;
		for (int i = 0; i < players.size(); i++) {
			int y = 10 + i * 9;
			graphics.text(this.minecraft.font, names.get(i), x, y, 0xFFFFFFFF);
			this.renderPingIcon(graphics, width, x, y, players.get(i));
		}
	}

	public Component getNameForDisplay(PlayerInfo info) {
		return Component.literal(info.getProfile().name());
	}

	/** Five bars under 150 ms, one fewer at 150, 300, 600 and 1000 ms; unknown before the first latency. */
	protected void renderPingIcon(GuiGraphicsExtractor graphics, int width, int x, int y, PlayerInfo info) {
		int latency = info.getLatency();
		String sprite = latency < 0 ? "icon/ping_unknown" : latency < 150 ? "icon/ping_5" : latency < 300 ? "icon/ping_4"
				: latency < 600 ? "icon/ping_3" : latency < 1000 ? "icon/ping_2" : "icon/ping_1";
		graphics.sprite(sprite, x + width - 11, y, 10, 8);
	}
}
