// Stand-in for BungeeCord's console (the proxy host program is not served): it has every
// permission and prints what it is sent.
package net.md_5.bungee.command;

import java.util.Collection;
import java.util.Collections;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;

/**
 * BungeeCord's console is a single instance from a static getInstance(); this stub lacks that
 * method and can be constructed freely.
 */
public class ConsoleCommandSender implements CommandSender {
    public String getName() {
        return "CONSOLE";
    }

    public void sendMessage(String message) {
        BungeeCord.getInstance().print(message);
    }

    public void sendMessages(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    public void sendMessage(BaseComponent... message) {
        sendMessage(BaseComponent.toLegacyText(message));
    }

    public void sendMessage(BaseComponent message) {
        sendMessage(message.toLegacyText());
    }

    public Collection<String> getGroups() {
        return Collections.emptySet();
    }

    public void addGroups(String... groups) {
        throw new UnsupportedOperationException("The console has no groups");
    }

    public void removeGroups(String... groups) {
        throw new UnsupportedOperationException("The console has no groups");
    }

    public boolean hasPermission(String permission) {
        return true;
    }

    public void setPermission(String permission, boolean value) {
        throw new UnsupportedOperationException("The console has every permission");
    }

    public Collection<String> getPermissions() {
        return Collections.emptySet();
    }
}
