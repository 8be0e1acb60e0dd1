/* Bukkit API のスタンドイン */
package org.bukkit.command;

public abstract class Command {
    protected Command(String name) { }
}
