package me.lorrotix.mcmmomultiplier.multipliers.gui;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The page buttons of the multiplier screens, each with the slot where remapContent places it.
 */
public enum PageButtonType {
    PREVIOUS(48), NEXT(50);

    private int slot;

    private static final Set<String> VALUES = Arrays.stream(values()).map(Enum::name).collect(Collectors.toSet());

    public static Optional<PageButtonType> match(int slot) {
        // Looks up each name again through valueOf. Gives empty for any slot that is not a button.
        return VALUES.stream().map(PageButtonType::valueOf).filter(pageButtonType -> pageButtonType.getSlot() == slot).findFirst();
    }

    PageButtonType(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return this.slot;
    }
}
