// Stand-in for the Bukkit server API: only the members the Tag plugins call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

	private Server server;
	private Logger logger;
	private File configFile;
	private URLClassLoader loader;
	private FileConfiguration config;
	private boolean enabled;

	/** Called by the server that loads the plugin, before onEnable. */
	public void init(Server server, Logger logger, File dataFolder, URLClassLoader loader) {
		this.server = server;
		this.logger = logger;
		this.configFile = new File(dataFolder, "config.yml");
		this.loader = loader;
	}

	/** Calls onEnable or onDisable when the plugin's state changes. */
	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	/** The data folder's config.yml, with the bundled one's values as defaults; loaded once. */
	public FileConfiguration getConfig() {
		if (config == null) {
			try {
				// If the jar has no config.yml this fails, and read errors are thrown. Bukkit
				// skips the defaults or logs the error instead.
				config = new FileConfiguration(configFile.exists() ? FileConfiguration.read(new FileInputStream(configFile)) : new LinkedHashMap<String, Object>(),
						FileConfiguration.read(loader.findResource("config.yml").openStream()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			try (InputStream in = loader.findResource("config.yml").openStream()) {
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			// Bukkit logs a failed save instead of throwing.
			throw new UncheckedIOException(e);
		}
	}
}
