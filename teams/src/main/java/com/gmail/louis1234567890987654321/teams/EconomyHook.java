/*
 * Reads and takes player money by running the bal and eco commands through a fake command sender.
 * The sender passes server, name, permission and op checks to the console, but it captures the
 * last single-string message in a static field, which getMoney then parses as the balance.
 * getMoney needs the command to reply synchronously, with the amount after the last "$".
 */
package com.gmail.louis1234567890987654321.teams;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

class EconomyHook {
	private static String lastSendMessage = "";
	/**
	 * Economy support is assumed when a command named bal is registered. This is checked once,
	 * when the class is initialised.
	 */
	protected static final boolean hasEconomySupport = Bukkit.getPluginCommand("bal")!=null;
	private static CommandSender dummySender = new CommandSender() {

		@Override
		public void sendMessage(String message) {
			// Only this single-string overload records output; array messages are dropped.
			lastSendMessage = message;
		}

		@Override
		public void sendMessage(String[] messages) {
		}

		@Override
		public Server getServer() {
			return Bukkit.getConsoleSender().getServer();
		}

		@Override
		public String getName() {
			return Bukkit.getConsoleSender().getName();
		}

		@Override
		public boolean isPermissionSet(String name) {
			return Bukkit.getConsoleSender().isPermissionSet(name);
		}

		@Override
		public boolean isPermissionSet(Permission perm) {
			return Bukkit.getConsoleSender().isPermissionSet(perm);
		}

		@Override
		public boolean hasPermission(String name) {
			return Bukkit.getConsoleSender().hasPermission(name);
		}

		@Override
		public boolean hasPermission(Permission perm) {
			return Bukkit.getConsoleSender().hasPermission(perm);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
			return Bukkit.getConsoleSender().addAttachment(plugin, name, value);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin plugin) {
			return Bukkit.getConsoleSender().addAttachment(plugin);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
			return Bukkit.getConsoleSender().addAttachment(plugin, name, value, ticks);
		}

		@Override
		public PermissionAttachment addAttachment(Plugin plugin, int ticks) {
			return Bukkit.getConsoleSender().addAttachment(plugin, ticks);
		}

		@Override
		public void removeAttachment(PermissionAttachment attachment) {
			Bukkit.getConsoleSender().removeAttachment(attachment);;
		}

		@Override
		public void recalculatePermissions() {
			Bukkit.getConsoleSender().recalculatePermissions();
		}

		@Override
		public Set<PermissionAttachmentInfo> getEffectivePermissions() {
			return Bukkit.getConsoleSender().getEffectivePermissions();
		}

		@Override
		public boolean isOp() {
			return Bukkit.getConsoleSender().isOp();
		}

		// This sender's op status cannot be changed.
		@Override
		public void setOp(boolean value) {
		}
	};
	
	protected static double getMoney(Player p) {
		Bukkit.getServer().dispatchCommand(dummySender, "bal " + p.getName());
		// Takes the text from the last "$" onward and strips the "$". For example, "Balance:
		// $125.5" gives 125.5. If the message has no "$", lastIndexOf gives -1 and substring
		// throws.
		String s = lastSendMessage.substring(lastSendMessage.lastIndexOf("$"));
		s = s.replace("$", "");
		return Double.parseDouble(s);
	}
	protected static void takeMoneyFrom(Player p, double amount) {
		// The amount is appended with Double's string form, so 10 is sent as "10.0".
		Bukkit.getServer().dispatchCommand(dummySender, "eco take " + p.getName() + " " + amount);
	}
}
