// Stand-in for the Bukkit server API (the Minecraft server is the host and is not rebuilt here).
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	
	private record Registered(Listener listener, JavaPlugin plugin) {
	}
	
	private final List<Registered> listeners = new CopyOnWriteArrayList<>();
	
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(new Registered(listener, plugin));
	}
	
	/** Calls each @EventHandler method whose parameter takes the event. */
	public void callEvent(Event event) {
		// Unlike Bukkit, which also finds non-public handlers and orders them by priority, this
		// checks only public methods, in registration order.
		for (Registered registered : listeners) {
			for (Method method : registered.listener().getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(registered.listener(), event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void enablePlugin(JavaPlugin plugin) {
		plugin.onEnable();
		callEvent(new PluginEnableEvent());
	}
	
	public void disablePlugin(JavaPlugin plugin) {
		plugin.onDisable();
		listeners.removeIf(registered -> registered.plugin() == plugin);
	}
	
}
