package de.mimeren.fleppo.player.settings.mobile;

/**
 * Dummyclass for platform mobile. Needed for user preferences api.
 */
public final class DummyClass {

    /**
     * Never instantiated. Only its package is used, to name the mobile preferences node.
     */
    private DummyClass() {
    }
}
