/*
 * Adds a button that opens this mod's config screen to the title screen after it initializes, then
 * recenters the row of 20-by-20 widgets at that height. Linkage and runtime errors are caught, so
 * the title screen still opens if adding the button fails.
 */
package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;
import dev.garvifen.GarviFenScreens;
import dev.garvifen.ZfdMainMenuButton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {
	protected TitleScreenMixin(Component component) {
		super(component);
	}

	@Inject(method = "init", at = @At("TAIL"))
	private void garvifen$addMainMenuButton(CallbackInfo ci) {
		try {
			this.garvifen$addMainMenuButtonSafely();
		} catch (LinkageError | RuntimeException ignored) {
		}
	}

	private void garvifen$addMainMenuButtonSafely() {
		if (this.minecraft == null) return;

		// For example, a height of 240 gives 60 + 48 + 72 = 180.
		int y = this.height / 4 + 48 + 72;
		// The button starts at the horizontal center and is moved into place by
		// garvifen$centerIconRow.
		if (GarviFenClient.isTitleScreenModMenuIconEnabled()) this.addRenderableWidget(new ZfdMainMenuButton(this.width / 2, y, button -> {
			if (this.minecraft != null) this.minecraft.gui.setScreen(GarviFenScreens.createConfigScreen(this));
		}));
		garvifen$centerIconRow(y);
	}

	private void garvifen$centerIconRow(int y) {
		List<AbstractWidget> row = new ArrayList<>();
		for (GuiEventListener child : this.children()) {
			// Row members are found only by a 20-by-20 size and a matching y, whoever added them.
			if (child instanceof AbstractWidget widget && widget.getWidth() == 20 && widget.getHeight() == 20 && widget.getY() == y) row.add(widget);
		}
		if (row.isEmpty()) return;

		row.sort(Comparator.comparingInt(AbstractWidget::getX));
		// Widgets are 20 wide with 4-pixel gaps; three widgets give 3 × 20 + 2 × 4 = 68, so the
		// row starts 34 pixels left of center and each widget sits 24 pixels after the one before
		// it.
		int totalWidth = row.size() * 20 + Math.max(0, row.size() - 1) * 4;
		int x = this.width / 2 - totalWidth / 2;
		for (AbstractWidget widget : row) {
			widget.setX(x);
			x += 24;
		}
	}
}
