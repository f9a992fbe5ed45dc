package de.mimeren.fleppo.lib.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** 
 * Helps to respond fast when no connection is feasible.
 */
public class ConnectivityChecker {
	/** Connect and read timeout of each probe, in milliseconds. */
	private static final int PROBE_TIMEOUT_MS = 5000;
	
	/** 
	 * Implement this interface to inform about connectivity states.
	 */
	public interface ConnectivityObserver {
		/** 
		 * Indicates that connection to {@code server} was successfully established. 
		 * @param server Server which could be contacted successfully.
		 */
		void connectionEstablished(URL server);
		
		/** 
		 * Indicates that connection to {@code server} could not be established. 
		 * @param server Server which could not be contacted.
		 */
		void connectionFailed(URL server);
	}
	
	/** 
	 * Checks the connectivity to each of the {@code servers}.
	 * Servers within {@code servers} are tested concurrently. 
	 * Successful or failed connections are indicated via calls to
	 * the supplied {@code ConnectivityObserver}'s 
	 * {@link ConnectivityObserver#connectionEstablished(java.net.URL)} or
	 * {@link ConnectivityObserver#connectionFailed(java.net.URL)} methods.
	 * @param servers Servers to test; not {@code null}.
	 * @param observer Observer used to indicate connection success or failure; not {@code null}.
	 */
	public static void checkServers(Collection<? extends URL> servers, final ConnectivityObserver observer) 
	{
		// Both arguments are checked before any thread starts, so a null argument never leaves
		// probes half launched.
		if(observer == null) {
			throw new NullPointerException("observer must not be null!");
		}
		if(servers == null) {
			throw new NullPointerException("server must not be null!");
		}
		
		// The HashSet copy drops duplicate URLs, so each server is probed and reported once. Later
		// changes to the caller's collection do not affect the loop.
		final Set<URL> myServers = new HashSet<URL>(servers);
		
		for(final URL url : myServers)
		{
			// One unjoined thread per distinct server. The method returns before any result
			// exists. Callbacks arrive on these worker threads concurrently and in no fixed order,
			// so the observer must handle that.
			Thread t = new Thread(new Runnable() { 
				public void run() {
					if(isOnline(url)) {
						observer.connectionEstablished(url);
					}
					else {
						observer.connectionFailed(url);
					}
				}
				}, "ConnectivityChecker " + url.getPath()
			);
			t.start();
		}
	}

	/**
	 * Determines whether the supplied {@code URL} {@code server} can be reached. 
	 * @param url Url to server which should be tested
	 * @return {@code true} if server address can be accessed, {@code false} otherwise
	 */
	private static boolean isOnline(URL url) {
		URLConnection connection = null;
		try 
		{
			// A failure here means no connection object could be made for the URL, which is
			// reported as unreachable.
			connection = url.openConnection();
			connection.setConnectTimeout(PROBE_TIMEOUT_MS);
			connection.setReadTimeout(PROBE_TIMEOUT_MS);
		} 
		catch (IOException ex) {
			return false;
		}
		try 
		{
			// Any IOException counts as unreachable. For HTTP this includes error status
			// responses, because getInputStream throws on them.
			InputStream is = connection.getInputStream();
			// opening the stream is enough to prove reachability
			is.close();
			return true;
		}
		catch (IOException ex) {
			return false;
		}
	}
	
	/**
	 * Manual demo. The JVM stays alive until the probe threads finish, because they are not daemon
	 * threads.
	 */
	public static void main(String[] args) throws MalformedURLException
	{
		Set<URL> urls = new HashSet<URL>();
		urls.add(new URL("http://www.google.de"));
		urls.add(new URL("http://site-one.example"));
		urls.add(new URL("http://www.site-two.example"));
		ConnectivityChecker.checkServers(urls, new ConnectivityObserver() {
			@Override
			public void connectionEstablished(URL server) {
				System.out.println("YES: " + server);
			}
			@Override
			public void connectionFailed(URL server) {
				System.out.println("NO: " + server);
			}
		});
	}
}
