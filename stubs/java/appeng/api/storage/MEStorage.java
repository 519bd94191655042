// Stand-in for AE2's MEStorage (host stub for the GTOEX build): something that stores keys with long amounts.
package appeng.api.storage;

import java.util.Objects;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import net.minecraft.network.chat.Component;

public interface MEStorage {
    default boolean isPreferredStorageFor(AEKey what, IActionSource source) {
        return false;
    }

    // Returns how much was (or, when simulating, would be) accepted.
    default long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        return 0;
    }

    // Returns how much was (or, when simulating, would be) taken out.
    default long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        return 0;
    }

    default void getAvailableStacks(KeyCounter out) {
    }

    Component getDescription();

    static void checkPreconditions(AEKey what, long amount, Actionable mode, IActionSource source) {
        Objects.requireNonNull(what, "what");
        Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(source, "source");
        if (amount < 0) {
            throw new IllegalArgumentException("Amount must not be negative: " + amount);
        }
    }
}
