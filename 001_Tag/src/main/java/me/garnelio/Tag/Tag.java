package me.garnelio.Tag;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Tag extends JavaPlugin implements Listener {

	public void onEnable() {
		config = getConfig();
		log = getLogger();
		// Registers the damage handler below.
		Bukkit.getPluginManager().registerEvents(this, this);
		log.info("Garnelio Tag has been enabled!");
		// Writes the bundled config.yml only when no file exists yet.
		saveDefaultConfig();
		if (config.getBoolean("Enabled") == false)
		{
			log.info("Tag has been disabled in the config, it will not run.");	
			Bukkit.getPluginManager().disablePlugin(this);
		}
	}
	
	public boolean game = false;
	
	Logger log;
	
	public FileConfiguration config;
	
	/**
	 * Keyed by player name, true means in the game. A missing name reads as not in the game, and
	 * leaving stores false instead of removing the entry.
	 */
	private Map<String, Boolean> intag = new HashMap<String, Boolean>();
	/**
	 * Keyed by player name, true means this player is it. A missing name reads as not it.
	 */
	private Map<String, Boolean> it = new HashMap<String, Boolean>();
	
	public void onDisable() {
		log.info("Tag has been disabled :( See you next time.");
	}
	
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
	if (cmd.getName().equalsIgnoreCase("starttag")) 
	{	
		if (game == true) //If game has started already
		{
			sender.sendMessage("There is already a game of Tag started.");
			return true;
		}
		else //Else if game hasn't started already
		{
			game = true;
			main();
			return true;
		}
	}
	
	if (cmd.getName().equalsIgnoreCase("jointag")) //If the command is /jointag
	{	
		if (game == true) //If the game has started
		{
			sender.sendMessage(ChatColor.RED + "You have successfully joined the tag game.");
			intag.put(sender.getName(), true);
			Location arena = ((Player) sender).getLocation();
			// Only x, y and z come from the config; the world, yaw and pitch stay those of the
			// joining player.
			arena.setX(config.getDouble("x"));
			arena.setY(config.getDouble("y"));
			arena.setZ(config.getDouble("z"));
			((Player) sender).teleport(arena);
			getServer().broadcastMessage(sender.getName() + " has joined the tag game!");
		}
		else //If there is no tag game
		{
			sender.sendMessage(ChatColor.RED + "There is no tag game in progress, ask a staff member to start one.");
		}
	}
	
	if (cmd.getName().equalsIgnoreCase("leavetag")) //If the command is /leavetag
	{
	boolean ingame = intag.getOrDefault(sender.getName(), false).booleanValue();

	if (ingame == true) //If user is in game
	{
		intag.put(sender.getName(), false);
		((Player) sender).teleport(getServer().getWorlds().get(0).getSpawnLocation());
		sender.sendMessage(ChatColor.RED + "You have left the game of tag.");
		getServer().broadcastMessage(sender.getName() + " has left the tag game.");
	} else //If user isn't in game
	{
		sender.sendMessage(ChatColor.RED + "You're not in a game of tag, silly!");
	}
	}
	
	if (cmd.getName().equalsIgnoreCase("settaglocation")) //If the command is /settaglocation
	{
		
		Location loc = ((Player) sender).getLocation();
		// Saved to the config file, so the location outlasts a restart.
		config.set("x", loc.getX());
		config.set("y", loc.getY());
		config.set("z", loc.getZ());
		saveConfig();
		sender.sendMessage(ChatColor.RED  + "The tag location has been set!");
		
	
	}
	
	// Every command except /starttag ends here; a false return would make Bukkit send the command's
	// usage text.
	return true;
	}
	
	public boolean main()
	{
		Location arena = Bukkit.getServer().getWorlds().get(0).getSpawnLocation();
		arena.add(config.getInt("x"), config.getInt("y"), config.getInt("z"));
		getServer().broadcastMessage(ChatColor.RED + "A game of Tag has started! Type /jointag to join.");
		if (starter() == true) //If there are enough players to start
		{
			start();
		} else //If there aren't enough players to start
		{
			getServer().broadcastMessage(ChatColor.RED + "There are not enought players to start a tag game. To join type /jointag.");
		}
		return true;
	}
	
	public int playersInGame = 0; //Counts the players in the tag game for /starttag
	
	public boolean starter() 
	{ 
		playersInGame = 0;
		for (Player p : getServer().getOnlinePlayers()) //For each player online
		{
			if (intag.getOrDefault(p.getName(), false).booleanValue()) //If player is in tag game
			{
				playersInGame++;
			}
		}
		// At least two joined players must be online, since offline players are not counted.
		if (playersInGame > 1) //If there are enough player to start
		{
			return true;
		}
		return false;
	}

	
	public void start() 
	{
		for (Player p : getServer().getOnlinePlayers()) //For each player in the server
		{
			p.sendMessage("Welcome to tag, the game has started!");
			if (!it.containsValue(true) && intag.getOrDefault(p.getName(), false).booleanValue()) //The first player in the game is it
			{
				it.put(p.getName(), true);
				p.sendMessage(ChatColor.RED + "You are it.");
			}
		}
	}
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) //If a player is damaged by a player
	{
		// Both sides must be players before the casts below.
		if (event.getEntityType() == EntityType.PLAYER && event.getDamager().getType() == EntityType.PLAYER)
		{
			// Damage is cancelled only when exactly one of the two is in the game. Two players
			// outside the game fight normally, and a hit between two players in the game still
			// deals damage.
			if (intag.getOrDefault(((Player)event.getEntity()).getName(), false).booleanValue() == false && intag.getOrDefault(((Player)event.getDamager()).getName(), false).booleanValue() == true) //If victim player isn't in tag mode
			{
					
					event.setCancelled(true);
					((Player)event.getDamager()).sendMessage(ChatColor.RED + "This user is not part of the tag game!");
					
			} else if (intag.getOrDefault(((Player)event.getEntity()).getName(), false).booleanValue() == true && intag.getOrDefault(((Player)event.getDamager()).getName(), false).booleanValue() == false) //If attacker player isn't in tag mode
			{
					
					event.setCancelled(true);
					((Player)event.getDamager()).sendMessage(ChatColor.RED + "You can't attack this user, they are in a game of tag!");
					
			}
			else if (intag.getOrDefault(((Player)event.getEntity()).getName(), false).booleanValue() == true && intag.getOrDefault(((Player)event.getDamager()).getName(), false).booleanValue() == true) //If both players are in the tag game
			{
				if (it.getOrDefault(((Player)event.getDamager()).getName(), false).booleanValue() == false) //If attacker player isn't 'it'
				{
					((Player)event.getDamager()).sendMessage(ChatColor.RED + "You're not it, you can't tag someone!");
				} else //If the attacker is the player 'it'
				{
					// The flag moves: the attacker stops being it and the victim becomes it.
					it.put(((Player)event.getDamager()).getName(), false);
					it.put(((Player)event.getEntity()).getName(), true);
					((Player)event.getEntity()).sendMessage(ChatColor.RED + "You were tagged by " + ((Player)event.getDamager()).getName() + ".");
					((Player)event.getDamager()).sendMessage(ChatColor.RED + "You have tagged " + ((Player)event.getEntity()).getName() + ". You are no longer it!");
				}
			}
		}
	}
}
