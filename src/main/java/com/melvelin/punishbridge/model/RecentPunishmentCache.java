/*
 * Detects repeated punishment events by remembering the last time each pair of type and lowercased
 * player name was seen. A repeat of the same pair within three seconds is reported as not new. The
 * map is concurrent, and stale entries are pruned on each call.
 */
package com.melvelin.punishbridge.model;

import java.time.Duration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RecentPunishmentCache {
    private static final long WINDOW_MILLIS = Duration.ofSeconds(3).toMillis();
    private final Map<String, Long> recent = new ConcurrentHashMap<>();

    // Returns false when the same type was recorded for the same player within the window.
    public boolean markIfNew(PunishmentRecord record) {
        long now = System.currentTimeMillis();
        // Pruning before the lookup drops keys whose last sighting is older than the window.
        cleanup(now);

        // Lowercasing the name means "Steve" and "STEVE" share the key "BAN:steve".
        String key = record.type().name() + ":" + record.player().toLowerCase(Locale.ROOT);
        // The timestamp is refreshed even for a duplicate, so events at 0, 2 and 4 seconds all
        // count as one. A gap of exactly 3000 ms also counts as a duplicate.
        Long previous = recent.put(key, now);
        return previous == null || now - previous > WINDOW_MILLIS;
    }

    private void cleanup(long now) {
        Iterator<Map.Entry<String, Long>> iterator = recent.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            if (now - entry.getValue() > WINDOW_MILLIS) {
                iterator.remove();
            }
        }
    }
}
