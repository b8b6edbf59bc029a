/*
 * Adds the mod's menu button to the pause screen's row of small icon buttons and then recenters
 * that row. The row is found as the y position shared by the most 20×20 widgets. If no such row
 * exists the screen is left unchanged, and any failure while adding is swallowed so the pause
 * screen still opens.
 */
package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;
import dev.garvifen.GarviFenScreens;
import dev.garvifen.ZfdMainMenuButton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {
    protected PauseScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void garvifen$addPauseMenuButton(CallbackInfo ci) {
        // LinkageError is caught as well, so a missing or changed class only costs the button.
        try {
            garvifen$addPauseMenuButtonSafely();
        } catch (LinkageError | RuntimeException ignored) {
        }
    }

    private void garvifen$addPauseMenuButtonSafely() {
        if (this.minecraft == null) {
            return;
        }

        // Skips pause screens that do not show the menu buttons.
        if (!((PauseScreen) (Object) this).showsPauseMenu()) {
            return;
        }

        Integer rowY = garvifen$findIconRowY();
        if (rowY == null) {
            return;
        }

        if (GarviFenClient.isPauseScreenModMenuIconEnabled()) {
            // The new button starts at the center x; the centering step below slots it into place
            // by its x order.
            this.addRenderableWidget(new ZfdMainMenuButton(this.width / 2, rowY, button -> {
                if (this.minecraft != null) {
                    this.minecraft.gui.setScreen(GarviFenScreens.createConfigScreen(this));
                }
            }));
        }

        garvifen$centerIconRow(rowY);
    }

    private Integer garvifen$findIconRowY() {
        Map<Integer, Integer> countsByY = new HashMap<>();
        for (GuiEventListener child : this.children()) {
            // Only 20×20 widgets more than 40 pixels from both the top and the bottom count, so
            // wide buttons of the same height are ignored.
            if (child instanceof AbstractWidget widget && widget.getWidth() == 20 && widget.getHeight() == 20) {
                if (widget.getY() > 40 && widget.getY() < this.height - 40) {
                    countsByY.merge(widget.getY(), 1, Integer::sum);
                }
            }
        }

        int bestY = -1;
        int bestCount = 0;
        for (Map.Entry<Integer, Integer> entry : countsByY.entrySet()) {
            // Strict greater-than keeps the first y reached in HashMap order when counts tie.
            if (entry.getValue() > bestCount) {
                bestY = entry.getKey();
                bestCount = entry.getValue();
            }
        }

        // Fewer than three icons at the best y means no row was found.
        return bestCount >= 3 ? bestY : null;
    }

    private void garvifen$centerIconRow(int y) {
        List<AbstractWidget> row = new ArrayList<>();
        for (GuiEventListener child : this.children()) {
            if (child instanceof AbstractWidget widget
                    && widget.getWidth() == 20
                    && widget.getHeight() == 20
                    && widget.getY() == y) {
                row.add(widget);
            }
        }

        if (row.isEmpty()) {
            return;
        }

        row.sort(Comparator.comparingInt(AbstractWidget::getX));
        // For example, four icons give 4*20 + 3*4 = 92 pixels; on a 320-wide screen x starts at
        // 160 - 46 = 114, then 138, 162 and 186.
        int totalWidth = row.size() * 20 + Math.max(0, row.size() - 1) * 4;
        int x = this.width / 2 - totalWidth / 2;
        for (AbstractWidget widget : row) {
            widget.setX(x);
            x += 24;
        }
    }
}
