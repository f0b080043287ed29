package dev.zallavan.anotherreports.util;

import dev.zallavan.anotherreports.AnotherReports;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Posts embeds to the Discord webhook in the config's discordWebhookUrl. ReportService calls it
 * off the main thread, since the post waits for Discord's answer.
 */
public class DiscordWebhook {

    private final AnotherReports plugin;
    private final HttpClient client = HttpClient.newHttpClient();

    public DiscordWebhook(AnotherReports plugin) {
        this.plugin = plugin;
    }

    /**
     * An empty URL sends nothing. A failure is logged as a warning and never thrown.
     */
    public void sendEmbed(String title, String description, int color) {
        String url = plugin.getConfig().getString("discordWebhookUrl", "");
        if (url.isBlank()) return;
        String json = "{\"embeds\":[{\"title\":\"" + escape(title) + "\",\"description\":\"" + escape(description)
                + "\",\"color\":" + color + "}]}";
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
            int status = client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
            if (status >= 300) plugin.getLogger().warning("Discord webhook answered " + status);
        } catch (Exception e) {
            plugin.getLogger().warning("Discord webhook failed: " + e);
        }
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }
}
