package dev.garvifen;

/**
 * Accessor pair for a per-object hidden flag; the garvifen$ prefix keeps these names apart
 * from the implementing class's own methods.
 */
public interface GarviFenHiddenState {
    void garvifen$setHidden(boolean hidden);

    boolean garvifen$isHidden();
}
