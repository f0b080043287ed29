/*
 * Tracks report throttling per player in two in-memory maps keyed by UUID: one holds the time of
 * the last report, for the cooldown, and one holds a deque of report times, for the rolling
 * ten-minute limit. Callers check getCooldownRemaining and isOverLimit before accepting a report,
 * then call recordReport afterwards, which updates both maps.
 */
package dev.zallavan.anotherreports.service;

import dev.zallavan.anotherreports.AnotherReports;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AntiSpamService {

    private final AnotherReports plugin;
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    private final Map<UUID, Deque<Long>> recentReports = new ConcurrentHashMap<>();

    public AntiSpamService(AnotherReports plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns remaining cooldown in seconds, or 0 if the player may report.
     */
    public long getCooldownRemaining(UUID playerId) {
        long cooldownMs = plugin.getConfig().getLong("cooldownSeconds", 60) * 1000L;
        Long last = cooldowns.get(playerId);
        if (last == null) return 0;

        long elapsed = System.currentTimeMillis() - last;
        if (elapsed >= cooldownMs) {
            cooldowns.remove(playerId);
            return 0;
        }
        // Integer division rounds down, so the +1 rounds the result up: a 60000 ms cooldown with
        // 59500 ms elapsed gives 500/1000 + 1 = 1 second instead of 0.
        return (cooldownMs - elapsed) / 1000L + 1;
    }

    /**
     * Returns true if the player has exceeded the per-10-minutes report limit.
     */
    public boolean isOverLimit(UUID playerId) {
        int maxReports = plugin.getConfig().getInt("maxReportsPer10Minutes", 3);
        Deque<Long> timestamps = recentReports.computeIfAbsent(playerId, k -> new ArrayDeque<>());

        long now = System.currentTimeMillis();
        long windowMs = 600_000L; // 10 minutes

        // Remove timestamps older than 10 minutes
        timestamps.removeIf(t -> now - t > windowMs);

        // Reaching the limit already blocks the player: with the default of 3, a fourth report
        // inside the window is refused.
        return timestamps.size() >= maxReports;
    }

    public void recordReport(UUID playerId) {
        long now = System.currentTimeMillis();
        cooldowns.put(playerId, now);
        Deque<Long> timestamps = recentReports.computeIfAbsent(playerId, k -> new ArrayDeque<>());
        timestamps.addLast(now);
    }
}
