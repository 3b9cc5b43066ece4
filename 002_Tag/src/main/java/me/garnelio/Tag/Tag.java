package me.garnelio.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Tag extends JavaPlugin implements Listener {
	
	/**
	 * game means joins are open; gamereal means players have been chosen to be it, and is only set
	 * once start has run.
	 */
	public boolean game = false;
	public boolean gamereal = false;
	
	Logger log;
	public FileConfiguration config;
	/**
	 * Keys are Player objects, and the event handlers add a false entry for any player they meet,
	 * so the map can hold players who never joined; a true value is what marks someone as in the
	 * game.
	 */
	private Map<Player, Boolean> intag = new HashMap<Player, Boolean>(); //players in tag game
	private Map<Player, Boolean> it = new HashMap<Player, Boolean>(); //players that are it
	private int playersInGame = 0;
	public void onEnable() {
		this.config = this.getConfig(); //setting up the config
		this.log = this.getLogger(); //setting up the logger
		Bukkit.getPluginManager().registerEvents(this, this); //registering events
		this.log.info("[Tag] Tag plugin succesfully enabled!"); //log startup
		
		
		saveDefaultConfig(); //save the config with defaults
	
		
		if (!this.config.getBoolean("Enabled")) { //checking if enabled
			this.log.info("Tag has been disabled in the config, it will not run."); //log
			Bukkit.getPluginManager().disablePlugin(this); //so it will not run

}
	}
	
	
	public void onDisable() {
		this.log.info("[Tag] Tag has been disabled :( Thanks for playing! See you next time!");
		}
		
		
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
	    if (cmd.getName().equalsIgnoreCase("tag")) {
	    	// Help is shown for a missing or blank option; only a missing option returns false,
	    	// while a blank one falls through to the final return false.
	    	if (args.length == 0 || args[0].equalsIgnoreCase("")||args[0].equalsIgnoreCase(" ") || args[0].equalsIgnoreCase(null)) { //catching common argument failures
	    		
	    		sender.sendMessage(ChatColor.BLUE + "You are running tagmaker Tag version 0.9 ALPHA."); //help page for /tag
	    		sender.sendMessage(ChatColor.BLUE + "Usage of tag command: /tag <option>");
	    		sender.sendMessage(ChatColor.BLUE + "Options: join, leave");
	    		sender.sendMessage(ChatColor.BLUE + "Admin options: setlocation, start, stop, kick <player>");
	    		if (args.length == 0) {
	    			return false; //no option given
	    		}
	    	}
	    	
	    	if (args[0].equalsIgnoreCase("start")) { //for /tag start
	    		if (sender.hasPermission("tagmaker.tag.start")) {//checks if can start
	    			if (this.game) { //is game started already?
	    				sender.sendMessage("There is already a game of Tag started."); //inform user
	    				return true;
	    				}
	    			
	    			this.main(); //starts game
	    			return true; //all good
	    			}
	    		
	    		sender.sendMessage(ChatColor.RED+"You don't have permission to start a game!"); //if player can't start
	    		return true;
	    	}
	    	
	    	
	    	if (args[0].equalsIgnoreCase("stop")) { //for /tag stop
	    		if (sender.hasPermission("tagmaker.tag.stop")) { //checks if can stop (permission)
	    			this.endTag();
	    			return true; //all good
	    		}
	    		
	    		
	    		sender.sendMessage(ChatColor.RED+"You don't have permission to stop the game!"); //if can't stop
	    		return true;
	    	}
	    	
	    	
	    	if (args[0].equalsIgnoreCase("join")) { //for /tag join
	    		if (sender.hasPermission("tagmaker.tag.join")) { //checks permission to join
	    			if (this.game) { //checks if game in progress
	    				sender.sendMessage(ChatColor.RED+"You have successfully joined the tag game."); //is good
	    				this.intag.put(((Player)sender).getPlayer(), true);
	    				this.it.putIfAbsent(((Player)sender).getPlayer(), false); //updating Maps, keeping an it player it
	    				// The player's current location is copied and only x, y and z are
	    				// replaced, so the world and facing stay those of the player.
	    				Location arena = ((Player)sender).getLocation();
	    		        arena.setX(this.config.getDouble("x")); //get x from config
	    		        arena.setY(this.config.getDouble("y")); //get y from config
	    		        arena.setZ(this.config.getDouble("z")); //get z from config
	    		        ((Player)sender).teleport(arena); //tp player
	    		        this.getServer().broadcastMessage(sender.getName() + " has joined the tag game!"); //broadcast that player joined
	    		        // The start is only tried while nobody has been made it yet, so players
	    		        // joining later enter the running game.
	    		        if (!this.gamereal) { //check if tag has really started yet
	    		        	this.starter(); //if not, try to start
	    		        }
	    		        return true; //all good
	    			} else {
	    				sender.sendMessage(ChatColor.RED+"There is no tag game in progress, ask a staff member to start one."); //if not in progress, inform
	    				return true;
	    			}
	    			
	    		}
	    		sender.sendMessage(ChatColor.RED+"You don't have permission to join the game!");
	    		return true;
	    	}
	    	
	    	
	    	if (args[0].equalsIgnoreCase("leave")) {//for /tag leave
	    		if (sender.hasPermission("tagmaker.tag.leave")) { //check perms
	    			// Leaving needs both an open game and a true entry for this player.
	    			if(this.game && Boolean.TRUE.equals(this.intag.get(((Player)sender).getPlayer()))) {
	    				this.onPlayerQuitTag(((Player)sender).getPlayer());
	    				return true;
	    			} else {
	    				sender.sendMessage(ChatColor.RED+"You're not in a game of tag, silly!");
	    				return true;
	    			}
	    			
	    		}
	    		sender.sendMessage(ChatColor.RED+"You don't have permission to stop the game!");
	    		return true;
	    	}
	    	
	    	if (args[0].equalsIgnoreCase("setlocation")) { //for setting the arena tag spot
	    		if (sender.hasPermission("tagmaker.tag.settaglocation")) { //check perms
	    			Location loc = ((Player)sender).getLocation(); //get the player's location
	    			// Only the coordinates are saved, not the world.
	    			this.config.set("x", loc.getX()); //setting x
	    			this.config.set("y", loc.getY()); //setting y
	    			this.config.set("z", loc.getZ()); //setting z
	    			saveConfig(); //saving config
	    			sender.sendMessage(ChatColor.RED+"The tag location has been set!");
	    			return true;
	    		}
	    			sender.sendMessage(ChatColor.RED+"You don't have permission to stop the game!");
	    			return true;
	    	}
	    	
	    	if (args[0].equalsIgnoreCase("kick")) { //for kicking from tag
	    		if (sender.hasPermission("tagmaker.tag.kick")) {
	    			
	    			if (args.length > 1 && !(args[1].equalsIgnoreCase("") || args[1].equalsIgnoreCase(" "))) {//checks player to be kicked given
	    				Player kickee = getPlayerFromString(args[1]); //gets player
	    				if (kickee != null) { //if found
	    					if (Boolean.TRUE.equals(this.intag.get(kickee))) { //if in the game
	    						this.onPlayerQuitTag(kickee); //takes them out as leaving does
	    					} else {
	    						sender.sendMessage(ChatColor.RED+kickee.getName()+" is not in a game of tag.");
	    					}
	    				}
	    				
	    				else {
	    					sender.sendMessage("Can't find player.");
	    				}
	    			} else {
	    				sender.sendMessage(ChatColor.RED+"Please select a player to kick");
	    				sender.sendMessage(ChatColor.BLUE + "Usage: /tag kick <player>");
	    				sender.sendMessage(ChatColor.BLUE + "Kicks a player from the tag game.");
	    			}
	    			return true;
	    		} else {
	    			sender.sendMessage(ChatColor.RED+"You don't have permission to stop the game!");
	    			return true;
	    		}
	    	}

		}

		
	        return false; 
	    }
	
	public Player getPlayerFromString(String findee) { 
		// Names must match exactly, case included; null comes back when no online player has that
		// name.
		for (Player p : this.getServer().getOnlinePlayers()) { 
			if (p.getName().equals(findee)) {
			return p;
			}
		}
		return null;
	
	}
	public void main() {
		Location arena = Bukkit.getServer().getWorlds().get(0).getSpawnLocation(); //get arena spawnpoint in respect to spawn
        arena.add(this.config.getInt("x"), this.config.getInt("y"), this.config.getInt("z")); //use spawn +config x, y, z as arena spawn
        this.getServer().broadcastMessage(ChatColor.RED+"A game of Tag is pending! Type /jointag to join."); //broadcast game started for joining
        game = true;
        starter();
	}
	
	/**
	 * The count is rebuilt from zero on every call, so repeated joins never add up twice.
	 */
	public void starter() {
		playersInGame = 0;
		for (Player p : this.getServer().getOnlinePlayers()) { //itterate through all online players
			// Players with no entry get false so booleanValue never runs on a missing value.
			if (intag.get(p) == null) { //check if contained in list
				intag.put(p, false);
			}
			if (intag.get(p).booleanValue()) { //count how many people are queued
				playersInGame++;
			}
		}
	// Needs at least two players marked in the game; with one or none it only broadcasts and game
	// stays open for joins.
	if (playersInGame > 1) { //if there is at least 2 people queued start the game
		start();
	} else {
		this.getServer().broadcastMessage(ChatColor.RED + "There are not enough players to start. Type /jointag to join."); //broadcast not enough players
	}
	}
	
	public void start() {

		this.getServer().broadcastMessage(ChatColor.RED+"The game of tag has started!"); //broadcast that game started
		for (Player p : this.getServer().getOnlinePlayers()) {
		if (intag.get(p) == null) {
			intag.put(p, false);//setting player's status to not being in game (default)
		}
		if(intag.get(p)) {
			p.sendMessage(ChatColor.YELLOW+"Welcome to tag, the game has started!"); //notify player who joined that game started
		}
		
		}
		// Picks a tenth of the players marked in the game, at least one, as the starting it
		// players.
		List<Player> startit = getPercentageOfMap(this.intag, 10); //gets a number of players to be it
		for (Player p : startit) {
			it.put(p, true); //puts player as it
			p.sendMessage(ChatColor.RED+"You are it."); //tells player who is it that they are it
			for (Player p1 : intag.keySet()) {
				p1.sendMessage(ChatColor.GREEN+p.getDisplayName()+ " has been randomly chosen to be it!"); //informs others of player that was selected
			}
		}
		gamereal = true; //game initialized
		
	}
	
	public void onPlayerQuitTag(Player quitter) {
		// Marking the quitter out of the game first keeps selectOneIt from choosing them as the
		// new it.
		this.intag.put(quitter, false); //sets player to not be in game anymore
		quitter.teleport(quitter.getWorld().getSpawnLocation()); //teleports player back to spawn
		// The it map may have no entry for this player, and unboxing a missing value would throw,
		// so it is filled with false first.
		if (it.get(quitter) == null) {
			it.put(quitter, false);
		}
		if (it.get(quitter)) { //if player is it
			this.getServer().broadcastMessage(ChatColor.RED+quitter.getName()+" has left the tag game and is no longer it."); //alert everyone that player has left and is no longer it
			it.put(quitter, false); //update player as no longer it
			// A null result means nobody is still in the game and not it, which ends the game.
			Player newit = selectOneIt(); //choose a new tagger, if no new tagger then end game
			
			
			if (newit!=null) {
				it.put(newit, true); //new tagger is it
				for (Player p : intag.keySet()) {
					p.sendMessage(ChatColor.GREEN+newit.getName()+ " has been randomly selected to be it!"); //informing people that new tagger was selected
				}
			} else {
				this.getServer().broadcastMessage(ChatColor.RED+"There are not enough players to continue tag, the game has ended.");
				endTag(); //ending games
			}
			
		} else {
			this.getServer().broadcastMessage(ChatColor.RED+quitter.getName()+" has left the tag game."); //informing that player left
			it.put(quitter, false); //not it
		}
		
		quitter.sendMessage(ChatColor.RED+"You have successfully left the tag game."); //informing player that they have left the game
		
	}
	
	public void endTag() {
		this.getServer().broadcastMessage(ChatColor.RED+"The tag game has ended, goodbye everyone! Ask a staff member to start another game."); //broadcast that game has ended
		// Entries are set to false rather than removed, and only the players still in the game are
		// sent to their world's spawn.
		for (Player p : intag.keySet()) {
			if (intag.get(p)) { //if still in game
				p.teleport(p.getWorld().getSpawnLocation()); //teleporting back to spawn
			}
			intag.put(p, false); //setting people as not being in game
		}
		for (Player p : it.keySet()) {
			it.put(p, false); //no one is it anymore
		}
		// Both flags are cleared, so the next start goes back through joining and the two player
		// check.
		this.game=false; //game over
		this.gamereal=false;
	}
	
	public Player selectOneIt() {
		List<Player> choices = new ArrayList<Player>(); //creating list
		for (Player key : this.intag.keySet()) {
			if (it.get(key) == null) {
				it.put(key, false); //set this guy as not it
			}
			// Only players still in the game who are not already it are candidates.
			if (!it.get(key) && this.intag.get(key)) { //if is not it, but still in the game
				choices.add(key); //add player to choices
			}
		}
		// With no candidates there is nobody to pick, so null is returned and the caller decides
		// what follows.
		if (choices.size() == 0) {
			return null; //nobody left to be it
		}
		Random rand = new Random();
		int randomIndex = rand.nextInt(choices.size()); //choosing it
		
		return choices.get(randomIndex); //select and give it!
	}
	
	public List<Player> getPercentageOfMap(Map<Player, Boolean> playermap, int percentage) {
		List<Player> resultlist = new ArrayList<Player>();
		List<Player> selectingPlayerList = new ArrayList<Player>();
		for (Player key : playermap.keySet()) { //itterate through all people playing (set temporarily to list so we can randomly choose them)
			if (playermap.get(key)) { //set people in list
				selectingPlayerList.add(key);
			}
		}
		// With nobody marked in the game the list comes back empty.
		if (selectingPlayerList.size() > 0) { //checking if we can actually pick a random person
		Random rand = new Random();
		
		// The share is the given percentage, cut down to a whole number. At 10 percent, 25 players
		// give 2.5, which becomes 2, and 5 players give 0.5, which becomes 0 and the next line
		// raises to 1.
		int amountNeeded = (int)(selectingPlayerList.size()/100.0*percentage); //find how many are needed (percentage of the game, at least 1)
		amountNeeded = amountNeeded > 0 ? amountNeeded : 1;
		for (int i= 0; i< amountNeeded; i++) { //simple for loop to select the "it" players
			
			int randomIndex = rand.nextInt(selectingPlayerList.size());
			Player selected = selectingPlayerList.get(randomIndex); //choose an "it"
			resultlist.add(selected); //add to resulting list
			// Removing the pick shrinks the list, so each pass draws from players not yet chosen
			// and nobody is picked twice.
			selectingPlayerList.remove(selected); //remove so it cant be selected again
		}
		return resultlist; //give results
	} else {
		return resultlist;
	}
	
	}
	
	@EventHandler
	public void onFoodLevelChange(FoodLevelChangeEvent event) {//no hunger while in tag
		if (event.getEntityType() == EntityType.PLAYER) {
			Player player = ((Player)event.getEntity()).getPlayer();
			if (this.intag.get(player) == null) {
				this.intag.put(player, false);
			}
			// Hunger changes are cancelled only for players in the game.
			if (this.intag.get(player)) {
				
					event.setCancelled(true);
				
			}
		}
	}
	
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) { //you can't place blocks in tag
		if (this.intag.get(event.getPlayer()) == null) {
			this.intag.put(event.getPlayer(), false);
		}
		// Block placing and breaking are cancelled only for players in the game.
		if (this.intag.get(event.getPlayer())) {
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.RED+"You can't place blocks while in a game of tag.");
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) { //can't destroy blocks in tag
		if (this.intag.get(event.getPlayer()) == null) {
			this.intag.put(event.getPlayer(), false);
		}
		if (this.intag.get(event.getPlayer())) {
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.RED+"You can't break blocks while in a game of tag.");
		}
	}
	
	@EventHandler
	public void onEntityDamage(EntityDamageEvent event) {
		if (event.getEntityType() == (EntityType.PLAYER)) {
			Player player = ((Player)event.getEntity()).getPlayer();
			if (this.intag.get(player) == null) {
				this.intag.put(player, false);
			}
			
			if (this.intag.get(player)) {
				// Players in the game take no damage from any cause.
				event.setDamage(0);
			}
		}
	}
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) { //when someone is damaged by an entity
	
		if(event.getEntityType() == EntityType.PLAYER && event.getDamager().getType() == EntityType.PLAYER) { 
			Player damaged = (Player)event.getEntity(); //player damaged
			Player damager = (Player)event.getDamager(); //player damaging
			// Both maps are filled with false for either player before the checks below, because
			// unboxing a missing Boolean would throw a NullPointerException.
			if (this.intag.get(damaged) == null) {
				this.intag.put(damaged, false);
			}
			if (this.intag.get(damager) == null) {
				this.intag.put(damager, false);
			}
			if (this.it.get(damaged) == null) {
				this.it.put(damaged, false);
			}
			if (this.it.get(damager) == null) {
				this.it.put(damager, false);
			}
			
			// A hit is cancelled when exactly one of the two players is in the game; when neither
			// is, the hit goes through untouched.
			if ((!this.intag.get(damaged)) && this.intag.get(damager)) { //if you hit someone not in tag, but you're in tag
				event.setCancelled(true); //can't hit them
				damager.sendMessage(ChatColor.RED+"This user is not part of the tag game!"); //alerts the user that them/damaged is not in game
			} else if ((this.intag.get(damaged)) && (!this.intag.get(damager))) { //you are not in game, but they are
				event.setCancelled(true); //can't hit them
				damager.sendMessage(ChatColor.RED+"You can't hit this user, they are in a game of tag!"); //telling user they are not in game
			} else if ((this.intag.get(damaged)) && (this.intag.get(damager))) { //if both are in game
				// Damage is zeroed rather than cancelled, so the hit still lands without hurting;
				// only a hit from an it player moves the it status to the player hit.
				if (this.it.get(damager)) { //if damager is it
					this.it.put(damager, false); //damager not it anymore
					this.it.put(damaged, true); //damaged is now it
					damaged.sendMessage(ChatColor.RED+"You were tagged by "+ damager.getName()+".");  //informs them that they were tagged
					damager.sendMessage(ChatColor.RED+"You have tagged "+damaged.getName()+". You are no longer it!"); //informs that they are no longer it
					for (Player p : intag.keySet()) {
					p.sendMessage(ChatColor.GREEN + damaged.getName() + " is now it. " + damager.getName() + " is no longer it.");
				}
					event.setDamage(0);
					return;
				} else { //if you're not it
					damager.sendMessage(ChatColor.RED+"You're not it, you can't tag someone!"); //informs them that they are not it
					event.setDamage(0); //no damage
				}
			
			
		}
		
	}
	
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) { //quit event
		// Players who were never in the game, or have already left it, skip the leaving steps.
		if (Boolean.TRUE.equals(this.intag.get(event.getPlayer()))) {
			onPlayerQuitTag(event.getPlayer());
		}
	}
	
	
}
