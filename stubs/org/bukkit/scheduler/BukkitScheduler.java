// Stand-in for the Bukkit server API (the Minecraft server is the host and is not rebuilt here).
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	
	/** Runs the task on the scheduler's thread after delay ticks of 50 ms. */
	public void scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		executor.schedule(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, delay * 50, TimeUnit.MILLISECONDS);
	}
	
	/** Lets the tasks already scheduled finish; the server calls it when it stops. */
	public void shutdown() throws InterruptedException {
		executor.shutdown();
		executor.awaitTermination(1, TimeUnit.MINUTES);
	}
	
}
