/*
 * Probes candidate installation folders on a background thread and reports progress to a
 * PathfinderObserver. find() starts a thread that builds a private Pathfinder and fills its queue
 * through init(). It then polls one folder per step until a folder holding "Fleppo Player.jar" is
 * found or the queue runs empty. The observer receives initialise with the queued count, update
 * before each probe, and finally exactly one call to success or fail, all on that thread.
 */
package de.mimeren.fleppo.lib.installation;

import de.mimeren.fleppo.lib.os.PlatformUtilities;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class Pathfinder {

	private Pathfinder(int version) {
		this.version = version;
	}

	/**
	 * The initializer value 2 is always replaced by the constructor argument.
	 */
	private int version = 2;
	private Queue<File> pathes = new LinkedList<File>();
	private File installationDir = null;

	public static void find(final PathfinderObserver observer, final int version) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				Pathfinder my = new Pathfinder(version);
				observer.initialise(my.init());
				while (!my.hasFinished() && !my.pathes.isEmpty()) {
					// update receives the head of the queue, which nextStep then polls, so each
					// reported folder is the one actually checked.
					observer.update(my.pathes.peek());
					my.nextStep();
				}
				if (my.installationDir != null) {
					observer.success(my.installationDir);
				} else {
					observer.fail();
				}
			}
		});
		t.start();
	}

	private int init() {
		if (PlatformUtilities.isWindows()) {
			return initWindows();
		} else if (PlatformUtilities.isLinux()) {
			return initLinux();
		} else if (PlatformUtilities.isMacintosh()) {
			return initMac();
		}
		return 0;
	}

	private int initWindows() {
		File roots[] = File.listRoots();
		String relPath1 = "Programme\\Sprachwerk Studio\\Fleppo Home " + version;
		String relPath2 = "Program Files\\Sprachwerk Studio\\Fleppo Home " + version;
		for (File root : roots) {
			pathes.add(new File(root, relPath1));
			pathes.add(new File(root, relPath2));
		}
		return pathes.size();
	}

	/**
	 * Linux and Mac queue nothing, so find reports initialise(0) and then fail.
	 */
	private int initLinux() {
		return 0;
	}

	private int initMac() {
		return 0;
	}

	private boolean hasFinished() {
		if (installationDir != null) {
			return true;
		}
		return pathes.isEmpty();
	}

	private void nextStep() {
		File path = pathes.poll();
		File playerJar = new File(path, "Fleppo Player.jar");
		if (playerJar.exists()) {
			installationDir = path;
		}
	}

	public static void main(String[] args) throws Exception {
		find(new PathfinderObserver() {

			@Override
			public void initialise(int steps) {
				System.out.println(steps);
			}

			@Override
			public void update(File dir) {
				System.out.println("--up: " + dir + " --");
			}

			@Override
			public void success(File dir) {
				System.out.println(dir);
			}

			@Override
			public void fail() {
				System.out.println("--fail--");
			}
		}, 2);
	}
}
