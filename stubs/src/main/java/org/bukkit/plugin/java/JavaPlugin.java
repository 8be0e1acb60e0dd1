/* Bukkit API のスタンドイン */
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    /**
     * Class-named here; Bukkit gives a plugin-prefixed PluginLogger.
     */
    private final Logger logger = Logger.getLogger(getClass().getName());

    @Override
    public void onEnable() {
    }

    @Override
    public Logger getLogger() { return logger; }

    /** plugin.yml のコマンドが打たれたとき。false ならサーバーが使い方を返す */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
