/*
 * Callbacks reporting statistic users being added, changed or removed in a data store.
 */
package de.mimeren.fleppo.player.statistics;

import java.util.EventListener;

public interface DataStoreChangeListener extends EventListener {

    void userAdded(StatisticUser user);

    void userChanged(StatisticUser oldUser);

    void userRemoved();
}
