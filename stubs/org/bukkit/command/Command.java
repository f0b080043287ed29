// Stand-in for the server's command type, handed to the plug-in's executors and completers.
package org.bukkit.command;

public class Command {
}
