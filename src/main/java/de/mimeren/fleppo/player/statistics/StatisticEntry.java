/*
 * Holds one statistics event in final fields (code, time in nanoseconds since the epoch, text
 * parameters) and converts it to a Date and a readable string.
 */
package de.mimeren.fleppo.player.statistics;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * A single statistics entry.
 */
public class StatisticEntry {

    public final long timestamp;
    public final EventCode eventCode;
    public final String[] parameters;

    protected StatisticEntry(EventCode eventCode, long timestamp, String[] parameters) {
	this.eventCode = eventCode;
	this.timestamp = timestamp;
	this.parameters = parameters;
    }

    public Date getTimestamp() {
	// Dividing by 1000 twice turns nanoseconds into milliseconds: 5000000000 gives 5000.
	return new Date(timestamp / 1000 / 1000);
    }

    @Override
    public String toString() {
	return String.format("Event: %s @ %s - %s",
		eventCode.toString(),
		DateFormat.getDateTimeInstance().format(getTimestamp()),
		Arrays.asList(parameters).toString());
    }
}
