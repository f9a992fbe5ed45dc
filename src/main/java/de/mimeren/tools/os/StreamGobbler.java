/*
 * Drains an input stream on its own daemon thread and logs each line at INFO level. Constructing
 * one is enough, because the constructor starts the thread and the start override does nothing.
 */
package de.mimeren.tools.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamGobbler extends Thread
{

    InputStream is;
    public StreamGobbler( InputStream is )
    {
        this.is = is;
        setName( "StreamGobbler for " + is );
        // Daemon, so a stream still being read never keeps the JVM alive.
        setDaemon( true );
        super.start( );
    }

    /**
     * A second start on a running thread would throw IllegalThreadStateException, so this is a
     * no-op.
     */
    @Override
    public synchronized void start( )
    {
        // do nothing, since we already started
    }

    @Override
    public void run( )
    {
        try
        {
            InputStreamReader isr = new InputStreamReader( is );
            BufferedReader br = new BufferedReader( isr );
            String line = null;
            while ( ( line = br.readLine( ) ) != null )
            {
                Logger.getLogger(StreamGobbler.class.getName()).log(Level.INFO, "\t{0}", line);
            }
        }
        catch ( IOException ioe )
        {
            // A read error quietly ends draining, and the thread finishes.
            return;
        }
    }

}
