/*
 * Operations on the stored statistic users: listing, renaming, removing, importing from a file and
 * merging several users into one target, plus lock and unlock calls.
 */
package de.mimeren.fleppo.player.statistics;

import java.io.File;
import java.util.Collection;
import java.util.List;

public interface DataStoreChanger {

    void lock();

    void unlock();

    List<StatisticUser> getUsers();

    void updateUsername(StatisticUser user, String newName);

    void removeUser(StatisticUser user);

    void importUserFromDatabase(File selectedFile, Collection<StatisticUser> importedUsers);

    void mergeUsers(StatisticUser targetUser, Collection<StatisticUser> sourceUsers);
}
