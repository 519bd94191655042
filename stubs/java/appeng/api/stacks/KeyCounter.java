// Stand-in for AE2's KeyCounter (host stub for the GTOEX build): sums amounts per key.
package appeng.api.stacks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class KeyCounter {
    private final Map<AEKey, Long> amounts = new LinkedHashMap<>();

    public void add(AEKey key, long amount) {
        amounts.merge(key, amount, Long::sum);
    }

    public long get(AEKey key) {
        return amounts.getOrDefault(key, 0L);
    }

    public Set<AEKey> keySet() {
        return Collections.unmodifiableSet(amounts.keySet());
    }
}
