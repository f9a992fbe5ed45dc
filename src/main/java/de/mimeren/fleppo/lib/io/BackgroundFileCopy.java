package de.mimeren.fleppo.lib.io;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Führt Kopiervorgänge im Hintergrund durch.
 */
public class BackgroundFileCopy implements Runnable {

	/** Status, solange noch kein Auftrag hinzugefügt worden ist. **/
	public static final int JOB_UNKNOWN = -1;
	
	/** Status, wenn der Thread erfolgreich alle Aufträge abgearbeitet hat. **/
	public static final int JOB_DONE = 0;
	
	/** Status, wenn der Thread gerade noch Dateien kopiert. **/
	public static final int JOB_RUNNING = 1;
	
	/** Status, wenn der Thread bei einer Kopieraktion einen Fehler geworfen hat. **/
	public static final int JOB_FAIL = 2;
	
	
	/** Elementpaar, zusammengesetzt aus Quelle und Ziel. */
	public static class FilePair {

		/** Quelldatei. */
		public File source;
		
		/** Zieldatei. */
		public File target;
		
		/**
		 * Konstruktor.
		 * @param source Quelldatei.
		 * @param target Zieldatei.
		 */
		public FilePair(File source, File target) {
			this.source = source;
			this.target = target;
		}
		
	}
	
	/** Thread zum Durchführen aller Aktionen. */
	private Thread thr;
	
	/** Aktueller Status; JOB_UNKNOWN, solange noch kein Auftrag hinzugefügt worden ist. **/
	private int jobState = JOB_UNKNOWN;
	
	/** Wird gesetzt, sobald ein Kopiervorgang fehlgeschlagen ist. **/
	private volatile boolean failed = false;
	
	/** Warteschlange mit zu erledigenden Aufgaben. */
	private BlockingQueue<FilePair> queue;
	
	/** Objekt zum Wartenlassen, wenn join() aufgerufen worden. */
	private final Object joinWith;
	
	/** Konstruktor. */
	public BackgroundFileCopy() {
		joinWith = new Object();
		queue = new LinkedBlockingQueue<FilePair>();
		thr = new Thread(this);
		// Daemon thread: it never keeps the JVM alive, so copies still queued at exit are not
		// finished.
		thr.setDaemon(true);
		thr.start();
	}
	

	/**
	 * Warte, bis alle Dateien kopiert worden sind.
	 */
	public void join() {
		// Returns at once unless the state is JOB_RUNNING. The one-second wait is a poll, so a
		// notify that comes before the wait delays the return by at most a second. It also returns
		// when a copy fails, even while later pairs are still queued.
		while(jobState == JOB_RUNNING && thr.isAlive()) {
			synchronized(joinWith) {
				try {
					joinWith.wait(1000);
				} catch (InterruptedException ex) {}
			}
		}
	}
	
	/**
	 * Gibt den Status des Kopierjobs zurück.
	 */
	public int getJobState () {
		return jobState;
	}
	
    /**
     * Neuer Kopiervorgang hinzufügen.
     * @param pair Zu kopierendes Dateipaar.
     */
    public void addFile(FilePair pair) {
    	// The state is set before enqueuing, so a join() called right after addFile() waits.
    	jobState = JOB_RUNNING;
    	if(pair == null) {
    		// A null pair becomes the end marker: the worker stops when it reaches it.
    		pair = new FilePair(null, null);
    	}
    	queue.add(pair);
    }
    
	/**
	 * Kopiert alle Dateien nacheinander in die Zieldateien.
	 */
	@Override
	public void run() {
		while(true) {
			FilePair file = null;
			try {
				file = queue.take();
			} catch (InterruptedException ex) {
				// If interrupted while waiting, the worker ends with JOB_FAIL and leaves any
				// remaining pairs in the queue.
				file = new FilePair(null, null);
				jobState = JOB_FAIL;
				return;
			}
			//Abbrechen, wenn alle Dateien abgearbeitet worden sind.
			if(file.source == null) {
				// A pair with a null source ends the worker with JOB_DONE (JOB_FAIL if a copy
				// failed) and wakes one waiter in join().
				jobState = failed ? JOB_FAIL : JOB_DONE;
				synchronized(joinWith) {
					joinWith.notify();
				}
				return;
			}
			//Kopieren
			File tmp = new File(file.target.getAbsolutePath()+".tmp");
			//Datei in einem Durchgang nach *.tmp etc. kopieren
			if(!FileUsage.copyFile(file.source, tmp)) {
				// JOB_FAIL stays set. Later successful pairs do not reset it, and the loop
				// continues.
				failed = true;
				jobState = JOB_FAIL;
				tmp.delete();
				continue;
			}
			//Ziel löschen, wenn bereits vorhanden
			if(file.target.exists()) {
				file.target.delete();
			}
			//.tmp in richtige Datei umbenennen
			tmp.renameTo(file.target);
		}
	}
	
}
