package de.mimeren.fleppo.player.datafile;

import static de.mimeren.fleppo.player.Fixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * Old data files (version 1 and 2, made from stubs/data without hash_sum) and the updater. The
 * program's logging stops at the missing hash; the update behind it runs here without that.
 */
public class DataFileUpdateTest {

    static File updated(String sql, int version) throws Exception {
        File file = dataFile(sql, sql.replace(".sql", ".flp"));
        assertEquals(version, DataFile.getDatafileVersion(file));
        assertTrue(new DatabaseUpdater(file, version).update());
        return file;
    }

    @Test
    public void versionTwoAndOneBecomeVersionThreeAndOpenAsDataFiles() throws Exception {
        File two = updated("old-v2.sql", 2);
        DataFile v2 = new DataFile(two.getPath());
        assertEquals(3, v2.getMeta().getVersion());
        assertEquals("Fleppo Home I", v2.getMeta().getDescription());
        assertNotNull(v2.getMenuTable().getProperties("x"));
        v2.close();

        File one = updated("old-v1.sql", 1);
        DataFile v1 = new DataFile(one.getPath());
        assertEquals(3, v1.getMeta().getVersion());
        // the old WritePicture gets its flat feedback sound, every exercise its uid
        assertEquals("snd/feedback/fast.ogg", v1.getExerciseStyles().getProperties("WritePicture").get("audioFlat[0]"));
        assertEquals(Arrays.asList("23"), v1.getExerciseTable().getItems("uid", "Fleppo Home I 23"));
        v1.close();
        one.delete();
        two.delete();
    }
}
