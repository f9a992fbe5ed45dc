/*
 * Stores statistics events and users in an SQLite database and exposes them through a reader, a
 * writer and a changer that share one connection with autocommit off. Writes go through log, which
 * validates and joins the parameters and inserts them with an explicit ROWID from the in-memory
 * maxRowID counter, so ROWID order is insertion order; the reader walks rows in that order and
 * splits the parameters back. Nothing is durable until a commit, done by the writer's flush, the
 * changer's merge and the import. Import and export copy chosen users and their rows between
 * database files, and user changes notify registered listeners.
 */
package de.mimeren.fleppo.player.statistics;

import de.mimeren.fleppo.lib.collection.CollectionTools;
import de.mimeren.fleppo.lib.io.FileUsage;
import de.mimeren.fleppo.lib.io.FleppoFile;
import de.mimeren.fleppo.lib.io.sql.SqliteDB;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

/**
 * Manages the SQL database to store the statistics
 *
 */
public class SqlDataStore {

    /**
     * Delimits logged parameters in the stored string; log rejects any value containing it, so
     * splitting on it in the reader gives back the same number of values, with a null parameter
     * coming back as the text null.
     */
    private static final String separator = "||";
    private static final String SQL_DB_LAYOUT = "resources/statistics-db.sql";	// Database initialisation as sql statements
    /**
     * The single connection, set to autocommit off in open and shared by the reader, writer,
     * changer, import and export; close sets it to null.
     */
    private Connection connection;
    private File db;
    /**
     * Highest ROWID handed out so far; open loads it from the table and log and importUsers insert
     * with the incremented value, so new rows sort after those present when the store was opened.
     */
    private long maxRowID;
    private EventListenerList listeners = new EventListenerList();
    /**
     * When non-null, log stores this value as the event time instead of reading the clock;
     * createDummy sets and advances it.
     */
    private Long fakeTime = null;	// fake timestamp for testing
    // Gets the 'fixed' timestamp relative to the unix time with nanosecond precision
    // Cannot be done naive, because System.currentTimeMillis() is not that precise and System.nanoTime() uses an arbitrary offset
    private static final long relativeTimeMillis = System.currentTimeMillis();	// time in milliseconds
    /**
     * The pair is captured once at class load; getCurrentTimeNanos adds the nanoTime elapsed since
     * then to the wall-clock start.
     */
    private static final long relativeTimeNanos = System.nanoTime();

    /**
     * Opens the file at once, so a constructed store is ready for use; a failing open propagates
     * its SQLException.
     */
    public SqlDataStore(File db) throws SQLException {
	this.db = db;
	open();
    }

    private void open() throws SQLException {
	connection = SqliteDB.open(db);		// open specified database file, for the statistics this is an sqlite database
	connection.setAutoCommit(false);	// changes are committed explicitly
	// An empty file is new (a missing file also reports length 0), so the layout script runs
	// before the ROWID query below, which needs the statistics table.
	if (db.length() == 0) {				// file length of 0 means the sql install file hasn't been executed yet
	    SqliteDB.read(connection, SqlDataStore.class.getResourceAsStream(SQL_DB_LAYOUT));	// create skeleton file (tables)
	}
	// Assume: ROWIDs are continuously increasing (regarding time) high-performance inserts of csv-like data
	Statement st = connection.createStatement();
	// On an empty table MAX yields SQL NULL, which getLong reads as 0, so the first logged row
	// gets ROWID 1.
	ResultSet rs = st.executeQuery("SELECT MAX(ROWID) FROM statistics");
	rs.next();
	maxRowID = rs.getLong(1);
	rs.close();
	st.close();
    }

    /**
     * A second call returns at once because the field is nulled below; close failures are logged,
     * not thrown.
     */
    public void close() {
	if (connection == null) {
	    return;
	}
	try {
	    connection.close();
	} catch (SQLException e) {
	    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, e);
	}
	connection = null;
    }

    public void addChangeListener(DataStoreChangeListener ls) {
	listeners.add(DataStoreChangeListener.class, ls);
    }

    public void removeChangeListener(DataStoreChangeListener ls) {
	listeners.remove(DataStoreChangeListener.class, ls);
    }

    /**
     * Listeners are called synchronously on the calling thread, from the array returned by
     * getListeners.
     */
    protected final void fireUserChangedEvent(StatisticUser user) {
	DataStoreChangeListener[] ls = listeners.getListeners(DataStoreChangeListener.class);
	for (DataStoreChangeListener l : ls) {
	    l.userChanged(user);
	}
    }

    protected final void fireUserAddedEvent(StatisticUser user) {
	DataStoreChangeListener[] ls = listeners.getListeners(DataStoreChangeListener.class);
	for (DataStoreChangeListener l : ls) {
	    l.userAdded(user);
	}
    }

    /**
     * Unlike the other two events, this one carries no user.
     */
    protected final void fireUserRemovedEvent() {
	DataStoreChangeListener[] ls = listeners.getListeners(DataStoreChangeListener.class);
	for (DataStoreChangeListener l : ls) {
	    l.userRemoved();
	}
    }

    /**
     * Each iterator() call on the Iterable from traverseAll opens a fresh query over the whole
     * statistics table.
     */
    public DataStoreReader getReader() {
	return new DataStoreReader() {

	    @Override
	    public Iterable<StatisticEntry> traverseAll() {
		return new Iterable<StatisticEntry>() {

		    @Override
		    public Iterator<StatisticEntry> iterator() {
			return getStatisticsIterator();
		    }
		};
	    }

	    @Override
	    public Iterable<StatisticEntry> traverse(EnumSet<EventCode> codes) {
		// TODO: filter events
		throw new UnsupportedOperationException("Not supported yet.");
	    }
	};
    }

    /**
     * Iterates all statistics rows in ROWID order over an open ResultSet; hasNext is read one row
     * ahead, so the statement and result set are closed as soon as the last row has been consumed.
     */
    private Iterator<StatisticEntry> getStatisticsIterator() {
	return new Iterator<StatisticEntry>() {

	    private Statement st;
	    private ResultSet rs;
	    private boolean hasNext = false;

	    {
		try {
		    st = connection.createStatement();
		    st.setFetchSize(1000);
		    rs = st.executeQuery("SELECT userid, event_code, time, parameters FROM statistics ORDER BY ROWID");

		    rs.setFetchSize(1000);
		    // Fetches the first row now so hasNext is known before next is called; if the query
		    // fails, hasNext stays false and the iterator is empty.
		    hasNext = rs.next();
		    if (!hasNext) {
			rs.close();
			st.close();
		    }
		} catch (SQLException e) {
		    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, e);
		}
	    }

	    @Override
	    public boolean hasNext() {
		return hasNext;
	    }

	    @Override
	    public StatisticEntry next() {
		try {
		    // Columns are read by position: 2 is the event code (must name an EventCode constant,
		    // else valueOf throws), 3 the time in nanoseconds, 4 the joined parameters; the userid
		    // in column 1 is not put into the entry.
		    EventCode eventCode = EventCode.valueOf(rs.getString(2));
		    long time = rs.getLong(3);
		    String param = rs.getString(4);
		    // Example: the stored text a||b gives the two parameters a and b.
		    List<String> parameters = CollectionTools.splitString(param, separator);
		    StatisticEntry r = new StatisticEntry(
			    eventCode,
			    time,
			    parameters.toArray(new String[parameters.size()]));
		    // Advances before returning so hasNext reflects the following row.
		    hasNext = rs.next();
		    if (!hasNext) {
			rs.close();
			st.close();
		    }
		    return r;
		} catch (SQLException e) {
		    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, e);
		    // On a database error null is returned and hasNext keeps its previous value.
		    return null;
		}
	    }

	    @Override
	    public void remove() {
		// not supported
	    }

	    @Override
	    protected void finalize() throws Throwable {
		rs.close();
		st.close();
		super.finalize();
	    }
	};
    }

    public DataStoreWriter getWriter() {
	return new DataStoreWriter() {

	    // Current user id of this writer, taken from the second parameter of each USER_CHANGE
	    // event and used for later events; null until the first USER_CHANGE.
	    private String userid;

	    @Override
	    public void log(EventCode code, Object... parameters) {
		if (code == EventCode.USER_CHANGE) {
		    userid = parameters[1].toString();
		}
		String uid = userid;

		// Player start, end and version events are stored under userid 0, which the IN lists in
		// importUsers and exportUsers always include.
		if (code == EventCode.PLAYER_START || code == EventCode.PLAYER_END || code == EventCode.VERSION) {
		    uid = "0";
		}

		// Parameter count and type checks happen in log, which throws IllegalArgumentException on
		// a mismatch.
		SqlDataStore.this.log(code, uid, parameters);
	    }

	    @Override
	    public void flush() {
		try {
		    // Commits every row logged since the last commit; the check skips the commit when
		    // autocommit has been switched on, since JDBC commit throws in that mode.
		    if (!connection.getAutoCommit()) {
			connection.commit();
		    }
		} catch (SQLException ex) {
		    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, ex);
		}
	    }
	};
    }

    /**
     * Each changer prepares its five statements once in its initializer and reuses them for every
     * call.
     */
    public DataStoreChanger getChanger() {
	return new DataStoreChanger() {
	    // Prepared Statements for faster processing
	    PreparedStatement userNameChanger = null;
	    PreparedStatement removeUser = null;
	    PreparedStatement removeUserData = null;
	    PreparedStatement mergeUsers = null;
	    PreparedStatement mergeUserLogs = null;

	    {
		try {
		    userNameChanger = connection.prepareStatement(
			    "UPDATE users SET username=? WHERE userid=?");
		    removeUser = connection.prepareStatement(
			    "DELETE FROM users WHERE userid=?");
		    removeUserData = connection.prepareStatement(
			    "DELETE FROM statistics WHERE userid=?");
		    mergeUsers = connection.prepareStatement(
			    "UPDATE statistics SET userid=? WHERE userid=?");
		    // it is assumed, that the new owner's uid should override the parameters of other users after the merge
		    mergeUserLogs = connection.prepareStatement(
			    "UPDATE statistics SET parameters=? WHERE userid=? AND event_code='USER_CHANGE'");
		} catch (SQLException e) {
		    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, e);
		}

	    }

	    @Override
	    public void lock() {
	    }

	    @Override
	    public void unlock() {
	    }

	    @Override
	    public List<StatisticUser> getUsers() {
		return SqlDataStore.this.getUsers();
	    }

	    @Override
	    public void updateUsername(StatisticUser user, String newUsername) {
		try {
		    userNameChanger.setString(1, newUsername);
		    userNameChanger.setString(2, user.userid);
		    // Only when a row was updated is the in-memory user renamed and listeners told, so an
		    // unknown userid changes nothing.
		    if (userNameChanger.executeUpdate() > 0) {
			user.setUsername(newUsername);
			SqlDataStore.this.fireUserChangedEvent(user);
		    }
		} catch (SQLException e) {
		    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, e);
		}
	    }

	    @Override
	    public void removeUser(StatisticUser user) {
		try {
		    removeUser.setString(1, user.userid);
		    removeUserData.setString(1, user.userid);
		    // Deletes the user row and then all of that user's statistics rows; neither is
		    // committed here, so a later commit such as flush or mergeUsers makes it durable.
		    removeUser.execute();
		    removeUserData.execute();
		    SqlDataStore.this.fireUserRemovedEvent();
		} catch (SQLException e) {
		    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, e);
		}
	    }

	    @Override
	    public void importUserFromDatabase(File sourceFile, Collection<StatisticUser> users) {
		importUsers(sourceFile, users);
	    }

	    // Moves all statistics of fromUsers to one surviving user and deletes the others; the
	    // caller's collection is changed, so it must support remove and add. If toUser has a real
	    // name and an anonymous user is among the sources, the anonymous user survives instead and
	    // takes toUser's name. Example: toUser N with id a, fromUsers {N, anonymous b}: b is
	    // renamed N, a's rows move to b, a is removed, and b's USER_CHANGE rows become N||b.
	    @Override
	    public void mergeUsers(StatisticUser toUser, Collection<StatisticUser> fromUsers) {
		// assumed, that toUser is in fromUsers -> remove
		fromUsers.remove(toUser);
		StatisticUser toRenameUser = null;
		if (!toUser.getUsername().equals(StatisticUser.ANONYMOUS_NAME)) {
		    // found preregistered anonymous user -> new name
		    for (StatisticUser src : fromUsers) {
			if (src.getUsername().equals(StatisticUser.ANONYMOUS_NAME)) {
			    toRenameUser = src;
			    break;
			}
		    }
		}
		if (toRenameUser != null) {
		    // swap with temporary name
		    String oldUsername = toUser.getUsername();
		    // The original target becomes a source so its rows are moved to the renamed anonymous
		    // user.
		    fromUsers.add(toUser);
		    toUser = toRenameUser;

		    // rename with new method to prescribed name
		    fromUsers.remove(toUser);
		    updateUsername(toUser, oldUsername);

		}

		// merge statistics distributed to other users -> change reference on userid
		try {
		    for (StatisticUser src : fromUsers) {
			mergeUsers.setString(1, toUser.userid);
			mergeUsers.setString(2, src.userid);
			mergeUsers.execute();
			// removeUser also deletes statistics by userid, but the update above has already moved
			// all of src's rows, so only the user row goes; committing after each source keeps
			// finished sources durable if a later one fails.
			removeUser(src);
			if (!connection.getAutoCommit()) {
			    connection.commit();
			}
		    }

		    // add missing USER_CHANGE entry
		    mergeUserLogs.setString(1, toUser.getUsername() + separator + toUser.userid);
		    mergeUserLogs.setString(2, toUser.userid);
		    // USER_CHANGE rows of the survivor get name||userid, the layout whose second value the
		    // writer reads as its userid.
		    mergeUserLogs.execute();

		    if (!connection.getAutoCommit()) {
			connection.commit();
		    }
		} catch (SQLException e) {
		    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, e);
		}

	    }

	    @Override
	    protected void finalize() throws Throwable {
		userNameChanger.close();
		removeUser.close();
		removeUserData.close();
		mergeUsers.close();
		mergeUserLogs.close();
	    }
	};
    }

    /**
     * Copies the given users and their statistics from another database file into this one as one
     * transaction: pending changes are committed first, users are inserted or replaced, then
     * matching rows are appended. On an SQLException everything since that first commit is rolled
     * back, the autocommit setting is restored, and the source store is closed in finally.
     */
    private void importUsers(File sourceDatabaseFile, Collection<StatisticUser> users) {
	SqlDataStore sdb = null;
	Boolean autocommit = null;
	boolean started = false;
	try {
	    // Opening the source through the constructor runs the layout script if the source file is
	    // empty, so the query below finds its tables.
	    sdb = new SqlDataStore(sourceDatabaseFile);
	    autocommit = connection.getAutoCommit();
	    connection.setAutoCommit(false);
	    // Changes logged before the import are committed first, so a failed import rolls back only
	    // its own rows.
	    connection.commit();
	    started = true;

	    // add users to list (insert or replace)
	    PreparedStatement insUser = connection.prepareStatement(
		    "INSERT OR REPLACE INTO users (userid,username,created) VALUES (?,?,?)");
	    // The factor is only a capacity hint for the builder.
	    StringBuilder str = new StringBuilder(users.size() * 20);	// 20 = size of one entry
	    // The entry 0 keeps the IN list valid when users is empty and also selects the rows logged
	    // under userid 0 (player start, end, version), so those are copied too.
	    str.append("('0'");										// 0 = dummy id

	    for (StatisticUser usr : users) {
		insUser.setString(1, usr.userid);
		insUser.setString(2, usr.getUsername());
		// Stored in microseconds to match getUsers, which divides by 1000; for example 5000 ms
		// becomes 5000000.
		insUser.setLong(3, usr.creationTime.getTime() * 1000);
		// INSERT OR REPLACE overwrites an existing userid with the incoming name and creation
		// time.
		if (insUser.executeUpdate() > 0) {
		    fireUserAddedEvent(usr);
		}
		// Single quotes are doubled for SQL string literals; ids x and o'k give ('0','x','o''k').
		str.append(",'").append(String.valueOf(usr.userid).replace("'", "''")).append("'");
	    }
	    str.append(")");
	    // sentence like: WHERE userid IN ('0','<userid>')

	    // copy the statistics of the given users
	    PreparedStatement ins = connection.prepareStatement(
		    "INSERT OR IGNORE INTO statistics (userid,event_code,time,parameters, ROWID) VALUES (?,?,?,?,?)"); // rowid at the end is correct!
	    // source statement
	    PreparedStatement sel = sdb.connection.prepareStatement(
		    "SELECT userid,event_code,time,parameters FROM statistics WHERE userid IN "
		    + str.toString() + " ORDER BY ROWID");
	    ResultSet rs = sel.executeQuery();

	    // add rows to the new database
	    while (rs.next()) {
		ins.setString(1, rs.getString(1));
		ins.setString(2, rs.getString(2));
		ins.setString(3, rs.getString(3));
		ins.setString(4, rs.getString(4));
		// Rows get fresh ROWIDs after the current maximum, in source order; INSERT OR IGNORE skips
		// a row that violates a constraint instead of failing the import.
		ins.setLong(5, ++maxRowID);
		ins.execute();
	    }

	    // Commits the copied users and rows as one unit before the statements are closed and
	    // autocommit is restored.
	    connection.commit();
	    rs.close();
	    insUser.close();
	    sel.close();
	    ins.close();

	    connection.setAutoCommit(autocommit);

	    sdb.connection.close();

	} catch (SQLException e) {
	    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, e);
	    try {
		// started is set only after the initial commit, so a failure while opening the source or
		// switching autocommit skips the rollback and leaves earlier pending changes intact.
		if (started) {
		    connection.rollback();
		}
		if (autocommit != null) {
		    connection.setAutoCommit(autocommit);
		}
	    } catch (SQLException ex) {
		Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, ex);
	    }
	} finally {
	    if (sdb != null) {
		sdb.close();
	    }
	}
    }

    /**
     * An existing target is deleted only once the export has been written; if that fails, nothing
     * is exported and no error is reported.
     */
    public void exportUsers(List<StatisticUser> users, File file) {
	// Create temp file, copy and rename to input filename
	File src = FleppoFile.createTempFile(".flp-stat");
	Connection dst = null;
	Statement st = null;
	try {
	    // connection to the destination (destination file) and source
	    dst = SqliteDB.open(src);
	    SqliteDB.read(dst, SqlDataStore.class.getResourceAsStream(SQL_DB_LAYOUT));
	    dst.setAutoCommit(false);

	    // source statement (old database file/connection)
	    StringBuilder builder = new StringBuilder(users.size() * 18);	// 18 = size of one exported string
	    // As in importUsers, the entry 0 keeps the list valid and also exports rows logged under
	    // userid 0.
	    builder.append("('0'");	// 0: dummy entry

	    // collect each user UID for the IN clause
	    for (StatisticUser usr : users) {
		// Quotes are doubled the same way as in importUsers.
		builder.append(",'").append(String.valueOf(usr.userid).replace("'", "''")).append("'");
	    }
	    builder.append(")");
	    // sentence like: WHERE userid IN ('0','<userid>')

	    // user insert
	    PreparedStatement insUser = dst.prepareStatement(
		    "INSERT INTO users (userid, username, created) VALUES (?,?,?)");
	    for (StatisticUser usr : users) {
		insUser.setString(1, usr.userid);
		insUser.setString(2, usr.getUsername());
		// Creation time in microseconds, the unit getUsers expects.
		insUser.setLong(3, usr.creationTime.getTime() * 1000);
		insUser.execute();
	    }
	    insUser.close();

	    PreparedStatement ins = dst.prepareStatement(
		    "INSERT INTO statistics (userid,event_code,time,parameters,ROWID) VALUES (?,?,?,?,?)");
	    // Rows are renumbered in source order; since id is pre-incremented, the first exported row
	    // gets ROWID 2.
	    long id = 1;
	    st = connection.createStatement();
	    st.setFetchSize(1000);
	    ResultSet rs = st.executeQuery(
		    "SELECT userid, event_code,time,parameters FROM statistics WHERE userid IN "
		    + builder.toString() + " ORDER BY ROWID");
	    while (rs.next()) {
		String userid = rs.getString(1);
		String eventcode = rs.getString(2);
		String time = rs.getString(3);
		String parameters = rs.getString(4);

		ins.setString(1, userid);
		ins.setString(2, eventcode);
		ins.setString(3, time);
		ins.setString(4, parameters);
		ins.setLong(5, ++id);
		// Rows are batched and sent by one executeBatch call, inside the transaction committed
		// below.
		ins.addBatch();
	    }
	    ins.executeBatch();
	    ins.close();
	    rs.close();
	    st.close();
	    dst.commit();

	    // The destination is closed before the copy so all its data is written to the temporary
	    // file.
	    dst.close();
	    if ((file.exists()) && (!file.delete())) {
		return;
	    }
	    // copy temp file to intended destination
	    FileUsage.copyFile(src, file);

	} catch (SQLException e) {
	    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, e);
	} finally {
	    // On success st and dst are already closed; closing them again is a no-op in JDBC.
	    closeQuietly(st);
	    closeQuietly(dst);
	}
    }

    /**
     * Closes a resource if non-null and logs any error instead of throwing, so cleanup in a
     * finally block cannot replace an exception or return already under way.
     */
    private static void closeQuietly(AutoCloseable resource) {
	if (resource == null) {
	    return;
	}
	try {
	    resource.close();
	} catch (Exception e) {
	    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, e);
	}
    }

    /**
     * Validates the parameters against code.parameters and stores one row; violations throw
     * IllegalArgumentException before anything is written, while database errors are only logged.
     * Synchronized so concurrent log calls cannot hand out the same ROWID.
     */
    private synchronized void log(EventCode code, String user, Object... parameters) {
	// Construct parameter string from all parameters

	// check parameters
	Class<?>[] required = code.parameters;
	if (required.length != parameters.length) {
	    throw new IllegalArgumentException("Wrong amount of parameters submitted!");
	}
	StringBuilder strParameters = new StringBuilder();
	for (int i = 0; i < parameters.length; i++) {
	    Class<?> req = required[i];
	    // A null value takes the required class and always passes; otherwise the class must match
	    // exactly, so a subclass of the required class is rejected.
	    Class<?> pClass = parameters[i] == null ? req : parameters[i].getClass();
	    if (pClass != req) {
		throw new IllegalArgumentException(
			"Parameter at index " + i
			+ " has wrong type " + pClass.getSimpleName()
			+ ". Expected class: " + req.getSimpleName() + "");
	    }
	    // Example: the values a, 3 and null give the stored text a||3||null.
	    String str = parameters[i] == null ? "null" : parameters[i].toString();
	    if (str.contains(separator)) {
		throw new IllegalArgumentException("Parameters must not contain: " + separator);
	    }
	    strParameters.append(str);
	    if (i < parameters.length - 1) {
		strParameters.append(separator);
	    }
	}
	try {
	    PreparedStatement ps = connection.prepareStatement(
		    "INSERT INTO statistics (userid, event_code, time, parameters, ROWID) VALUES (?,?,?,?,?)");
	    ps.setString(1, user);
	    ps.setString(2, code.toString());
	    if (fakeTime != null) {
		ps.setLong(3, fakeTime);
	    } else {
		// Nanoseconds since the epoch, computed by getCurrentTimeNanos.
		ps.setLong(3, getCurrentTimeNanos());
	    }
	    ps.setString(4, strParameters.toString());
	    ps.setLong(5, ++maxRowID);
	    ps.execute();
	    ps.close();
	} catch (SQLException ex) {
	    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, ex);
	}
    }

    /**
     * Reads all users; on a database error the users read so far are returned, possibly none.
     */
    public List<StatisticUser> getUsers() {
	List<StatisticUser> users = new LinkedList<>();
	try {
	    Statement st = connection.createStatement();
	    ResultSet rs = st.executeQuery("SELECT userid, username, created FROM users");
	    while (rs.next()) {
		String uid = rs.getString(1);
		String name = rs.getString(2);
		long timestamp = rs.getLong(3);
		// created is in microseconds; dividing by 1000 gives milliseconds, so 5000000 becomes
		// 5000.
		Date creationDate = new Date(timestamp / 1000);
		users.add(new StatisticUser(name, uid, creationDate));
	    }
	    rs.close();
	    st.close();
	} catch (SQLException ex) {
	    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, ex);
	}
	return users;
    }

    /**
     * The creation time is kept in microseconds and the Date gets milliseconds back. The row is
     * not committed here, and listeners are told and the user returned even if the insert failed
     * and was only logged.
     */
    public StatisticUser createAndAddUser(String username) {
	String uid = UIDGenerator.md5Uid("USER", username);
	long creationTimestamp = System.currentTimeMillis() * 1000;
	StatisticUser user = new StatisticUser(username, uid, new Date(creationTimestamp / 1000));
	try {
	    PreparedStatement ps = connection.prepareStatement(
		    "INSERT INTO users (userid, username, created) VALUES(?,?, ?);");
	    ps.setString(1, uid);
	    ps.setString(2, username);
	    ps.setLong(3, creationTimestamp);
	    ps.execute();
	    ps.close();
	} catch (SQLException ex) {
	    Logger.getLogger(SqlDataStore.class.getName()).log(Level.SEVERE, null, ex);
	}
	fireUserAddedEvent(user);
	return user;
    }
    /**
     * Level names from which simulateSingleExercise picks one at random.
     */
    private static Set<String> types = new HashSet<String>(Arrays.asList(
	    "lesen3",
	    "lesen1",
	    "schreiben2",
	    "hoeren4"));		// only for dummy generation
    private static Random rand = new Random(System.nanoTime());		// only for dummy generation

    /**
     * Wall-clock start in nanoseconds plus monotonic elapsed time, so successive calls never go
     * backwards when the system clock is adjusted. Example: a start of 1000 ms and 2500 ns elapsed
     * give 1000002500.
     */
    private static long getCurrentTimeNanos() {
	return relativeTimeMillis * 1000 * 1000 + (System.nanoTime() - relativeTimeNanos);
    }

    /**
     * Only for dummy generation
     */
    public static void main(String[] args) throws Exception {
	File statDBFile = new File("FleppoStatistik.flp-stat");
	createDummy(new File("statistics.db"), "DemoUser");
	createDummy(statDBFile, "ImportMe");
	SqlDataStore dsw = new SqlDataStore(new File("statistics.db"));
	SqlDataStore dsi = new SqlDataStore(statDBFile);
	// The first user of the generated import file is chosen, and that file's connection is closed
	// before importUsers opens the file again.
	StatisticUser user = dsi.getUsers().get(0);

	dsi.connection.close();

	dsw.importUsers(statDBFile, Arrays.asList(user));
    }

    /**
     * Only for dummy generation
     */
    public static void createDummy(File statDBFile, String username) throws Exception {
	// Deleting the file makes the constructor see length 0 and run the layout script, so each
	// dummy starts empty with one user added below.
	statDBFile.delete();

	SqlDataStore dsw = new SqlDataStore(statDBFile);

	System.out.println(dsw.createAndAddUser(username));
	System.out.println(dsw.getUsers());

	dsw.connection.setAutoCommit(false);
	final int days = 365;
	final int itemsPerSession = 100;
	StatisticUser user = dsw.getUsers().get(0);
	DataStoreWriter writer = dsw.getWriter();
	GregorianCalendar cal = new GregorianCalendar();
	cal.set(2009, 0, 1, 15, 0);
	// start the fake time at the current time
	dsw.fakeTime = getCurrentTimeNanos();

	for (int day = 0; day < days; day++) {
	    writer.log(EventCode.PLAYER_START);
	    // Each event advances the fake time by 1 ns, keeping timestamps distinct and in log order.
	    dsw.fakeTime++;
	    writer.log(EventCode.USER_CHANGE, user.getUsername(), user.userid);
	    dsw.fakeTime++;
	    for (int i = 0; i < itemsPerSession; i++) {
		simulateSingleExercise(writer, dsw);
	    }
	    writer.log(EventCode.PLAYER_END);
	    long dayDistance = (long) rand.nextInt(5) + 1;
	    // A gap of 1 to 5 days in nanoseconds; dayDistance is a long, so the product is computed
	    // in long without int overflow. Example: 2 days add 172800000000000.
	    dsw.fakeTime += dayDistance * 24 * 3600 * 1000 * 1000 * 1000;
	}
	// One commit for all generated rows, since autocommit is off.
	writer.flush();

	dsw.connection.close();

    }

    /**
     * Logs one exercise: aborted holds for draws 96 to 99 (4 in 100), successful for draws 0 to 80
     * (81 in 100), and trials and difficulty each range from 1 to 5.
     */
    private static void simulateSingleExercise(DataStoreWriter writer, SqlDataStore ds) {
	String uid = "UID:::UID:::";
	String level = CollectionTools.selectRandom(types);
	String difficulty = Integer.toString(rand.nextInt(5) + 1);
	boolean aborted = rand.nextInt(100) > 95;
	boolean successful = rand.nextInt(100) <= 80;
	int trials = rand.nextInt(5) + 1;

	if (aborted) {
	    // An aborted exercise logs only the abort event and returns.
	    writer.log(EventCode.EXERCISE_ABORT, uid);
	    ds.fakeTime++;
	    return;
	}
	writer.log(EventCode.EXERCISE_START, uid, level, difficulty);
	ds.fakeTime++;

	for (int i = 0; i < trials; i++) {
	    writer.log(EventCode.EXERCISE_TRIAL);
	    ds.fakeTime++;
	}
	if (successful) {
	    writer.log(EventCode.EXERCISE_SUCCESS, trials);
	    ds.fakeTime++;
	} else {
	    writer.log(EventCode.EXERCISE_FAILURE, trials);
	    ds.fakeTime++;
	}
	writer.log(EventCode.EXERCISE_END, uid);
	ds.fakeTime++;
    }
}
