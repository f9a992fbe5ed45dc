/*
 * Iterates over stored statistic entries, either all of them or filtered by event codes.
 */
package de.mimeren.fleppo.player.statistics;

import java.util.EnumSet;

public interface DataStoreReader {

    Iterable<StatisticEntry> traverseAll();

    Iterable<StatisticEntry> traverse(EnumSet<EventCode> codes);
}
