/*
 * Handles the scoreboard toggle command for players: a sender with the toggle permission has the
 * scoreboard removed if ScoreboardBuilder reports one, or created through the plugin otherwise.
 * Before either toggle, a world listed in the scoreboard configuration's blocked worlds stops the
 * command. An active per-player cooldown, kept by the plugin and keyed by the UUID string, also
 * stops it and reports the remaining time. Each outcome sends a colored chat message with the
 * prefix filled in, and may send a title and play one of three sounds picked once in the
 * constructor. Console and other non-player senders get no reply.
 */
package org.draleno.dev.cscoreboard.commands;

import java.util.List;
import java.util.Optional;

import org.draleno.dev.cscoreboard.CScoreBoardPlugin;
import org.draleno.dev.cscoreboard.color.Msg;
import org.draleno.dev.cscoreboard.config.Config;
import org.draleno.dev.cscoreboard.util.StringUtil;
import org.draleno.dev.cscoreboard.visual.ScoreboardBuilder;
import com.cryptomorin.xseries.XSound;
import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class ScoreboardCommand implements CommandExecutor {
	
	/**
	 * Plugin instance that owns the shared cooldown store and creates new scoreboards on the
	 * turn-on path.
	 */
	private final CScoreBoardPlugin csb;

	private final ConsoleCommandSender log;
	
	/**
	 * Sounds for the no-permission, cooldown and toggle outcomes; they are fixed when the command
	 * object is built, so later config edits do not change them.
	 */
	private Sound sound, cooldownSound, toggleSound;
	/**
	 * Stored as whole numbers and widened to float when passed to playSound; Bukkit's getInt
	 * yields 0 for a missing key.
	 */
	private int volume, pitch;
	
	public ScoreboardCommand(CScoreBoardPlugin csb){
		// matchXSound turns the configured name into an Optional, which is empty when no XSound
		// matches that name.
		final Optional<XSound> permissionXSound = XSound.matchXSound(Config.getConfig().getString("sounds.permission"));
		final Optional<XSound> cooldownXSound = XSound.matchXSound(Config.getConfig().getString("sounds.cooldown_time"));
		final Optional<XSound> toggleXSound = XSound.matchXSound(Config.getConfig().getString("sounds.toggle"));
		
		// The built-in default sounds are used when none of the three configured names match, and for
		// each single name that matches no sound.
		if(!permissionXSound.isPresent() && !cooldownXSound.isPresent() && !toggleXSound.isPresent()){
			this.sound = XSound.ENTITY_ITEM_BREAK.parseSound();
			this.cooldownSound = XSound.BLOCK_NOTE_BLOCK_PLING.parseSound();
			this.toggleSound = XSound.ENTITY_ITEM_PICKUP.parseSound();
		}else{
			this.sound = permissionXSound.orElse(XSound.ENTITY_ITEM_BREAK).parseSound();
			this.cooldownSound = cooldownXSound.orElse(XSound.BLOCK_NOTE_BLOCK_PLING).parseSound();
			this.toggleSound = toggleXSound.orElse(XSound.ENTITY_ITEM_PICKUP).parseSound();
		}
		
		this.volume = Config.getConfig().getInt("sounds.volume");
		this.pitch = Config.getConfig().getInt("sounds.pitch");

		this.log = Bukkit.getConsoleSender();
		this.csb = csb;
	}

	private Sound getSound() {
		return sound;
	}
	
	private Sound getCooldownSound(){
		return cooldownSound;
	}
	
	private Sound getToggleSound(){
		return toggleSound;
	}

	private int getVolume(){
		return this.volume;
	}
	
	private int getPitch(){
		return this.pitch;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// The config is read on every call, so edits to message, title and sound-toggle settings
		// take effect without recreating the command.
		final FileConfiguration config = Config.getConfig();
		// prefix_format is the text swapped in wherever a message contains the prefix_identifier
		// token; both keys, and each message key used below, must exist, because replace is called
		// directly on the returned strings.
		final String prefix = config.getString("prefix_format");

		if(sender instanceof Player){
			final Player player = (Player) sender;
			if(player.hasPermission("cscoreboard.cmd.toggle")){
				// The toggle direction depends only on whether ScoreboardBuilder already tracks a
				// scoreboard for this player: tracked means turn off, untracked means turn on.
				if(ScoreboardBuilder.hasScoreboard(player)){
					// When block_worlds is false, the blocked_worlds list is ignored entirely.
					if(Config.getScoreboard().getBoolean("Scoreboard_options.block_worlds")){
						final List<String> list = Config.getScoreboard().getStringList("Scoreboard_options.blocked_worlds");
						for(int i = 0; i < list.size(); i++){
							final String worlds = list.get(i);
							// World names match exactly and case-sensitively; the first match ends
							// the command without setting a cooldown or playing a sound, so a
							// blocked player can retry at once.
							if(player.getWorld().getName().equals(worlds)){
								String message = config.getString("messages.command.scoreboard_blocked");
								// Example: with prefix_identifier "{p}" and prefix_format "&bCSB",
								// the text "{p} &cBlocked here" becomes "&bCSB &cBlocked here"
								// before Msg.color converts the & codes.
								message = message.replace(config.getString("prefix_identifier"), prefix);

								// Title and subtitle are colored here, while the chat message is
								// colored just before it is sent.
								if(config.getBoolean("titles.send")){
									String title = config.getString("messages.command.scoreboard_title_blocked");
									String subtitle = config.getString("messages.command.scoreboard_subtitle_blocked");

									title = Msg.color(title);
									subtitle = Msg.color(subtitle);

									// The three title timings come straight from titles.in,
									// titles.show and titles.out and are passed to
									// StringUtil.sendTitle in that order.
									final int in = config.getInt("titles.in");
									final int show = config.getInt("titles.show");
									final int out = config.getInt("titles.out");

									StringUtil.sendTitle(player, title, subtitle, in, show, out);
								}
								
								player.sendMessage(Msg.color(message));
								return true;
							}
						}

						// Not in any blocked world
						if(csb.getCooldowns().hasCooldown(player.getUniqueId().toString())){
							String message = config.getString("messages.command.cooldown_time");
							message = message.replace(config.getString("prefix_identifier"), prefix);
							// %time% is replaced by whatever getCooldown returns, turned into text
							// by concatenation; for example, a value of 4 turns "Wait %time%s"
							// into "Wait 4s".
							message = message.replace("%time%", csb.getCooldowns().getCooldown(player.getUniqueId().toString()) + "");

							if(config.getBoolean("sounds.reproduce")){
								executeCooldown(player);
							}
							
							player.sendMessage(Msg.color(message));
							return true;
						}else{
							// The cooldown starts before the scoreboard changes, so it stays set
							// even if a later step in this branch throws.
							csb.getCooldowns().setCooldown(player.getUniqueId().toString());

							ScoreboardBuilder.removeScoreboard(player);
							// After the builder drops its record, the player is given a brand-new
							// empty scoreboard from the server's manager, so the old board is no
							// longer displayed.
							player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
							String message = config.getString("messages.command.scoreboard_toggled_off");
							message = message.replace(config.getString("prefix_identifier"), prefix);

							if(config.getBoolean("sounds.reproduce")){
								executeToggle(player);
							}
							
							if(config.getBoolean("titles.send")){
								String title = config.getString("messages.command.scoreboard_title_off");
								String subtitle = config.getString("messages.command.scoreboard_subtitle_off");

								title = Msg.color(title);
								subtitle = Msg.color(subtitle);

								final int in = config.getInt("titles.in");
								final int show = config.getInt("titles.show");
								final int out = config.getInt("titles.out");

								StringUtil.sendTitle(player, title, subtitle, in, show, out);
							}
							
							player.sendMessage(Msg.color(message));
							return true;
						}
					}else{
						//No hay mundos bloqueados
						if(csb.getCooldowns().hasCooldown(player.getUniqueId().toString())){
							String message = config.getString("messages.command.cooldown_time");
							message = message.replace(config.getString("prefix_identifier"), prefix);
							message = message.replace("%time%", csb.getCooldowns().getCooldown(player.getUniqueId().toString()) + "");

							if(config.getBoolean("sounds.reproduce")){
								executeCooldown(player);
							}
							
							player.sendMessage(Msg.color(message));
							return true;
						}else{
							csb.getCooldowns().setCooldown(player.getUniqueId().toString());

							ScoreboardBuilder.removeScoreboard(player);
							player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
							String message = config.getString("messages.command.scoreboard_toggled_off");
							message = message.replace(config.getString("prefix_identifier"), prefix);

							if(config.getBoolean("sounds.reproduce")){
								executeToggle(player);
							}
							
							if(config.getBoolean("titles.send")){
								String title = config.getString("messages.command.scoreboard_title_off");
								String subtitle = config.getString("messages.command.scoreboard_subtitle_off");

								title = Msg.color(title);
								subtitle = Msg.color(subtitle);

								final int in = config.getInt("titles.in");
								final int show = config.getInt("titles.show");
								final int out = config.getInt("titles.out");

								StringUtil.sendTitle(player, title, subtitle, in, show, out);
							}
							
							player.sendMessage(Msg.color(message));
							return true;
						}
					}
				}else{
					if(Config.getScoreboard().getBoolean("Scoreboard_options.block_worlds")){
						final List<String> list = Config.getScoreboard().getStringList("Scoreboard_options.blocked_worlds");
						for(int i = 0; i < list.size(); i++){
							final String worlds = list.get(i);
							if(player.getWorld().getName().equals(worlds)){
								String message = config.getString("messages.command.scoreboard_blocked");
								message = message.replace(config.getString("prefix_identifier"), prefix);

								if(config.getBoolean("titles.send")){
									String title = config.getString("messages.command.scoreboard_title_blocked");
									String subtitle = config.getString("messages.command.scoreboard_subtitle_blocked");

									title = Msg.color(title);
									subtitle = Msg.color(subtitle);

									final int in = config.getInt("titles.in");
									final int show = config.getInt("titles.show");
									final int out = config.getInt("titles.out");

									StringUtil.sendTitle(player, title, subtitle, in, show, out);
								}
								
								player.sendMessage(Msg.color(message));
								return true;
							}
						}

						// Not in any blocked world
						if(csb.getCooldowns().hasCooldown(player.getUniqueId().toString())){
							String message = config.getString("messages.command.cooldown_time");
							message = message.replace(config.getString("prefix_identifier"), prefix);
							message = message.replace("%time%", csb.getCooldowns().getCooldown(player.getUniqueId().toString()) + "");

							if(config.getBoolean("sounds.reproduce")){
								executeCooldown(player);
							}
							
							player.sendMessage(Msg.color(message));
							return true;
						}else{
							csb.getCooldowns().setCooldown(player.getUniqueId().toString());

							// Creation goes through the plugin instance, whereas the turn-off path
							// goes through ScoreboardBuilder.removeScoreboard.
							csb.createScoreboard(player);
							String message = config.getString("messages.command.scoreboard_toggled_on");
							message = message.replace(config.getString("prefix_identifier"), prefix);

							if(config.getBoolean("sounds.reproduce")){
								executeToggle(player);
							}
							
							if(config.getBoolean("titles.send")){
								String title = config.getString("messages.command.scoreboard_title_on");
								String subtitle = config.getString("messages.command.scoreboard_subtitle_on");

								title = Msg.color(title);
								subtitle = Msg.color(subtitle);

								final int in = config.getInt("titles.in");
								final int show = config.getInt("titles.show");
								final int out = config.getInt("titles.out");

								StringUtil.sendTitle(player, title, subtitle, in, show, out);
							}
							
							player.sendMessage(Msg.color(message));
							return true;
						}
					}else{
						//No hay mundos bloqueados
						if(csb.getCooldowns().hasCooldown(player.getUniqueId().toString())){
							String message = config.getString("messages.command.cooldown_time");
							message = message.replace(config.getString("prefix_identifier"), prefix);
							message = message.replace("%time%", csb.getCooldowns().getCooldown(player.getUniqueId().toString()) + "");

							if(config.getBoolean("sounds.reproduce")){
								executeCooldown(player);
							}
							
							player.sendMessage(Msg.color(message));
							return true;
						}else{
							csb.getCooldowns().setCooldown(player.getUniqueId().toString());

							csb.createScoreboard(player);
							String message = config.getString("messages.command.scoreboard_toggled_on");
							message = message.replace(config.getString("prefix_identifier"), prefix);

							if(config.getBoolean("sounds.reproduce")){
								executeToggle(player);
							}
							
							if(config.getBoolean("titles.send")){
								String title = config.getString("messages.command.scoreboard_title_on");
								String subtitle = config.getString("messages.command.scoreboard_subtitle_on");

								title = Msg.color(title);
								subtitle = Msg.color(subtitle);

								final int in = config.getInt("titles.in");
								final int show = config.getInt("titles.show");
								final int out = config.getInt("titles.out");

								StringUtil.sendTitle(player, title, subtitle, in, show, out);
							}
							
							player.sendMessage(Msg.color(message));
							return true;
						}
					}
				}
			}else{
				String message = config.getString("messages.not_permission");
				message = message.replace(config.getString("prefix_identifier"), prefix);
				
				if(config.getBoolean("sounds.reproduce")){
					executePermission(player);
				}
				
				player.sendMessage(Msg.color(message));
				return false;
			}
		}
		// Non-player senders end up here without any message.
		return false;
	}

	/**
	 * Each of the three sound helpers plays to this player alone at their own location, using the
	 * shared volume and pitch.
	 */
	private void executePermission(final Player player){
		player.playSound(player.getLocation(), getSound(), getVolume(), getPitch());
	}
	
	private void executeCooldown(final Player player){
		player.playSound(player.getLocation(), getCooldownSound(), getVolume(), getPitch());
	}
	
	private void executeToggle(final Player player){
		player.playSound(player.getLocation(), getToggleSound(), getVolume(), getPitch());
	}
}
