/*
 * Receives Pathfinder progress on its worker thread: the step count, each probed folder, then
 * success or fail.
 */
package de.mimeren.fleppo.lib.installation;

import java.io.File;

public interface PathfinderObserver {

	public void initialise(int steps);

	public void update(File dir);

	public void success(File dir);

	public void fail();
}
