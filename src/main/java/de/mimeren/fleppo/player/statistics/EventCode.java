package de.mimeren.fleppo.player.statistics;

public enum EventCode {

    //event kind, parameter classes
    VERSION(Integer.class),
    PLAYER_START(),
    PLAYER_END(),
    USER_CHANGE(String.class, String.class), //old user, new user
    EXERCISE_START(String.class, String.class, String.class),
    EXERCISE_END(String.class), //id
    EXERCISE_TRIAL(),
    EXERCISE_ABORT(String.class), //id
    EXERCISE_SUCCESS(Integer.class), //needed trials
    EXERCISE_FAILURE(Integer.class);	//needed trials

    /**
     * Written as the VERSION entry each time a FileDataStore writer is opened.
     */
    public final static Integer VERSION_NR = 1;
    
    /**
     * Lists the exact classes of a log call's arguments, in order. FileDataStore rejects
     * subclasses and accepts null for any position.
     */
    public final Class[] parameters;

    private EventCode(Class... parameters) {
        this.parameters = parameters;
    }
}
