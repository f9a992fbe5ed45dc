/*
 * Appends an event with matching parameters to a statistics store and flushes buffered output.
 */
package de.mimeren.fleppo.player.statistics;

public interface DataStoreWriter {

    void log(EventCode eventCode, Object... parameters);

    void flush();
}
