package de.mimeren.fleppo.player;

import de.mimeren.fleppo.player.datafile.DataFileManager;
import de.mimeren.fleppo.player.panel.GlobalResources;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Adaptation of Precache that can load the Exercise resources
 */
public class ExercisePropertiesPrecache extends Precache<GlobalResources> {

    private DataFileManager dfm;

    /**
     *
     * @param size The maximum number of resources to be precached
     * @param dfm A data file manager, from which to get the datasets
     */
    public ExercisePropertiesPrecache(int size, DataFileManager dfm) {
        super(size);
        this.dfm = dfm;
    }

    @Override
    protected void preload() {
        try {
            
            GlobalResources res = dfm.getExerciseResources(ids.get(actualID));
            actualID = (actualID + 1) % ids.size();
            addPrecachedElement(res);
        } catch (SQLException ex) {
            Logger.getLogger(ExercisePropertiesPrecache.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public String toString() {
        return String.format("Exercise Properties (%d)", hashCode());
    }
}
