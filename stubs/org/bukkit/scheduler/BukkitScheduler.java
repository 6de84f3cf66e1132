// Stand-in for the Bukkit server API (the Minecraft server is the host and is not rebuilt here).
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	
	private volatile Thread mainThread;
	/** The server's main thread: it handles each input line and runs the sync tasks. */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
			task -> mainThread = new Thread(task, "Server thread"));
	
	/** Runs the task on the main thread after delay ticks of 50 ms. */
	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		executor.schedule(() -> run(task), delay * 50, TimeUnit.MILLISECONDS);
	}
	
	/** Runs the task on the main thread and waits until it is done. */
	public void runNow(Runnable task) {
		try {
			executor.submit(() -> run(task)).get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public boolean isMainThread() {
		return Thread.currentThread() == mainThread;
	}
	
	/** An error in a task or a command is logged, as the host does, and the server goes on. */
	private static void run(Runnable task) {
		try {
			task.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	/** Lets the tasks already scheduled finish; the server calls it when it stops. */
	public void shutdown() throws InterruptedException {
		executor.shutdown();
		executor.awaitTermination(1, TimeUnit.MINUTES);
	}
	
}
