/*
 * Wraps one MySQL JDBC connection that is opened when the object is built, from explicit strings
 * or from Properties in which the plain keys user, pass, url, db and options act as defaults and
 * keys prefixed with "name." override them. Every query helper runs a plain Statement on that one
 * shared connection and turns the rows into sets, maps, strings or arrays, while newConnection
 * hands out extra connections with the same settings. The static builders make WHERE and INSERT
 * text by concatenation and quote values through escapeLiteral. parseCommand rewrites $-marked
 * table names, and the schema helpers read SHOW COLUMNS and information_schema.
 */
package de.mimeren.fleppo.lib.io.sql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MySQL {

    private final static String PROP_USER = "user";
    private final static String PROP_PASS = "pass";
    private final static String PROP_URL = "url";
    private final static String PROP_DB = "db";
    private final static String PROP_OPTIONS = "options";
    /**
     * Host part of the JDBC URL (may carry a port); together with db and options it is fixed at
     * construction, so sqlUrl never changes afterwards.
     */
    private final String url;
    private final String db;
    private final String user;
    private final String pass;
    private final String options;
    /**
     * Prefix used for property keys; null means keys are written and read without any prefix.
     */
    private final String name;
    private final String sqlUrl;
    /**
     * Shared by all query methods and set once in the constructor; connections from newConnection
     * are separate from it.
     */
    private Connection connection;

    private static enum TABLE {

        Nomina, PraedX, PraedXBase, Bild, Sound, Phonem, Praedikat, Satz, PhonemGraphem, PhonGraphFolgen, PhonologNeo, GraphemNeo, Graphem, PraedXSubjective;

        /**
         * Matches case-insensitively against each constant's spelling, so "praedx" yields PraedX;
         * returns null when nothing matches.
         */
        public static TABLE from(String s) {
            EnumSet<TABLE> tables = EnumSet.allOf(TABLE.class);
            for (TABLE t : tables) {
                if (s.equalsIgnoreCase(t.toString())) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Copies s and replaces each "$name" token by the TABLE constant's exact spelling, dropping
     * the '$'; unknown names are kept as typed, without the '$'. Example: "SELECT * FROM
     * $praedx_id" yields "SELECT * FROM PraedX_id".
     */
    public static String parseCommand(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '$') {
                // a table name ends at the first space, '_', ',', '.' or ')'
                int end = s.indexOf(" ", i);
                int find = s.indexOf("_", i);
                int find2 = s.indexOf(",", i);
                int find3 = s.indexOf(".", i);
                int find4 = s.indexOf(")", i);
                // No space after the '$' means the name may run to the end of the string, unless a
                // later delimiter check shortens it.
                if (end < 0) {
                    end = s.length();
                }
                if (find > 0) {
                    end = Math.min(end, find);
                }
                if (find2 > 0) {
                    end = Math.min(end, find2);
                }
                if (find3 > 0) {
                    end = Math.min(end, find3);
                }
                if (find4 > 0) {
                    end = Math.min(end, find4);
                }
                // Starts after the '$', so the marker itself is never copied into the result.
                String val = s.substring(i + 1, end);
                TABLE table = TABLE.from(val);
                b.append(table != null ? table.toString() : val);
                // The loop's increment then lands on the delimiter, which the else branch copies
                // unchanged.
                i = end - 1;
            } else {
                b.append(s.charAt(i));
            }
        }
        return b.toString();
    }

    /**
     * Builds a second instance with identical settings and name, which opens its own fresh
     * connection.
     */
    public static MySQL newInstance(MySQL instance) {
        return new MySQL(instance.user, instance.pass, instance.url, instance.db, instance.options, instance.name);
    }

    /**
     * Unprefixed keys give the defaults and "name."-prefixed keys override them one by one.
     * Example: with url=a and test.url=b and name "test", the url is b and the other values come
     * from the plain keys.
     */
    public static MySQL newInstance(Properties props, String name) {
        String user = props.getProperty(PROP_USER);
        String pass = props.getProperty(PROP_PASS);
        String url = props.getProperty(PROP_URL);
        String db = props.getProperty(PROP_DB);
        String options = props.getProperty(PROP_OPTIONS);

        // With a null name only the unprefixed keys are used.
        if (null != name) {
            if (props.containsKey(name + "." + PROP_USER)) {
                user = props.getProperty(name + "." + PROP_USER);
            }
            if (props.containsKey(name + "." + PROP_PASS)) {
                pass = props.getProperty(name + "." + PROP_PASS);
            }
            if (props.containsKey(name + "." + PROP_URL)) {
                url = props.getProperty(name + "." + PROP_URL);
            }
            if (props.containsKey(name + "." + PROP_DB)) {
                db = props.getProperty(name + "." + PROP_DB);
            }
            if (props.containsKey(name + "." + PROP_OPTIONS)) {
                options = props.getProperty(name + "." + PROP_OPTIONS);
            }
        }
        return new MySQL(user, pass, url, db, options, name);
    }

    /**
     * Same merge rule as the Properties overload, applied after loading the file; a read failure
     * is logged and rethrown as IllegalArgumentException, so no instance is created.
     */
    public static MySQL newInstance(File properties, String name) {
        Properties prop = new Properties();
        try (BufferedReader reader = new BufferedReader(new FileReader(properties))) {
            prop.load(reader);
        } catch (IOException ex) {
            Logger.getLogger(MySQL.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalArgumentException("Cannot read properties file " + properties, ex);
        }
        String user = prop.getProperty(PROP_USER);
        String pass = prop.getProperty(PROP_PASS);
        String url = prop.getProperty(PROP_URL);
        String db = prop.getProperty(PROP_DB);
        String options = prop.getProperty(PROP_OPTIONS);

        if (null != name) {
            if (prop.containsKey(name + "." + PROP_USER)) {
                user = prop.getProperty(name + "." + PROP_USER);
            }
            if (prop.containsKey(name + "." + PROP_PASS)) {
                pass = prop.getProperty(name + "." + PROP_PASS);
            }
            if (prop.containsKey(name + "." + PROP_URL)) {
                url = prop.getProperty(name + "." + PROP_URL);
            }
            if (prop.containsKey(name + "." + PROP_DB)) {
                db = prop.getProperty(name + "." + PROP_DB);
            }
            if (prop.containsKey(name + "." + PROP_OPTIONS)) {
                options = prop.getProperty(name + "." + PROP_OPTIONS);
            }
        }
        return new MySQL(user, pass, url, db, options, name);
    }

    /**
     * Creates an unnamed instance, so getProperties writes unprefixed keys for it.
     */
    public static MySQL newInstance(String user, String pass, String url, String db, String options) {
        return new MySQL(user, pass, url, db, options, null);
    }
    private final static Logger logger = Logger.getLogger(MySQL.class.getName());

    private MySQL(String user, String pass, String url, String db, String options, String name) {
        this.url = url;
        this.db = db;
        this.user = user;
        this.pass = pass;
        this.options = options;
        this.name = name;
        sqlUrl = "jdbc:mysql://" + url + "/" + db + ((options != null && options.length() > 0) ? "?" + options : "");
        try {
            // A missing driver class is only logged here; the connection attempt below is what
            // fails in that case.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(MySQL.class.getName()).log(Level.SEVERE, null, ex);
        }
        logger.log(Level.INFO, "Opening MySQL [user={0}, pass=***, url={1}, db={2}, options={3}]", new Object[]{user, url, db, options});
        try {
            // The connection is opened eagerly, so construction fails with IllegalStateException
            // when the server cannot be reached.
            connection = newConnection();
        } catch (SQLException ex) {
            Logger.getLogger(MySQL.class.getName()).log(Level.SEVERE, "Error opening sql connection!", ex);
            throw new IllegalStateException("Error opening sql connection!", ex);
        }
    }

    /**
     * Returns the current database name.
     */
    public String getDatabase() {
        return db;
    }

    public final Connection newConnection() throws SQLException {
        // Each call opens a new connection with the stored URL and credentials; the caller owns it
        // and must close it.
        return DriverManager.getConnection(sqlUrl, user, pass);
    }

    public int executeUpdate(String sql) throws SQLException {
        // Runs on the shared connection and returns the driver's affected-row count.
        Statement st = connection.createStatement();
        int retVal = st.executeUpdate(sql);
        st.close();
        return retVal;
    }

    /**
     * Returns a new Properties that only falls back to the given defaults, so those are not
     * modified. A prefixed key is set only where this instance's value differs from the unprefixed
     * default, and with null defaults every value is written. Options are skipped when null.
     */
    public Properties getProperties(Properties defaults) {
        if (defaults == null) {
            defaults = new Properties();
        } else {
            defaults = new Properties(defaults);
        }
        String prefix = (name == null ? "" : name + ".");
        if (!user.equals(defaults.getProperty(PROP_USER))) {
            defaults.setProperty(prefix + PROP_USER, user);
        }
        if (!pass.equals(defaults.getProperty(PROP_PASS))) {
            defaults.setProperty(prefix + PROP_PASS, pass);
        }
        if (!url.equals(defaults.getProperty(PROP_URL))) {
            defaults.setProperty(prefix + PROP_URL, url);
        }
        if (!db.equals(defaults.getProperty(PROP_DB))) {
            defaults.setProperty(prefix + PROP_DB, db);
        }
        if (options != null && !options.equals(defaults.getProperty(PROP_OPTIONS))) {
            defaults.setProperty(prefix + PROP_OPTIONS, options);
        }
        return defaults;
    }

    public void writeProperties(File out) {
        try (FileWriter writer = new FileWriter(out)) {
            // Starts from null defaults, so every value is stored under this instance's prefix;
            // failures are only logged.
            getProperties(null).store(writer, "");
        } catch (IOException ex) {
            Logger.getLogger(MySQL.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Properties rejects null values, so user, pass, url, db and options must all be non-null
     * here.
     */
    public static Properties newProperties(String name, String user, String pass, String url, String db, String options) {
        Properties prop = new Properties();
        if (name == null) {
            name = "";
        } else {
            name = name + ".";
        }
        prop.setProperty(name + PROP_USER, user);
        prop.setProperty(name + PROP_PASS, pass);
        prop.setProperty(name + PROP_URL, url);
        prop.setProperty(name + PROP_DB, db);
        prop.setProperty(name + PROP_OPTIONS, options);
        return prop;
    }

    public static String escape(String s) {
        // Prefixes single quotes with a backslash, unlike escapeLiteral, which doubles them.
        return s.replace("'", "\\'");
    }

    /**
     * Example: column "c" with values {"a","b"} gives "(c = 'a' OR c = 'b')". A null array gives
     * "( 1 )", a condition that matches every row.
     */
    public static String createOrClauseFromArray(String columnName, String[] values) {
        if (values == null) {
            return "( 1 )";
        }
        String retVal = "";
        for (int i = 0; i < values.length; i++) {
            retVal += columnName + " = '" + escapeLiteral(values[i]) + "'";
            if (i < values.length - 1) {
                retVal += " OR ";
            }
        }
        return "(" + retVal + ")";
    }

    /**
     * Creates SQL WHERE clauses from a search string. A user can use "&" and
     * "|" to set AND/OR conditions.
     *
     * @param columnName Name of column to search in
     * @param value Search string (defined by user)
     * @return A SQL-WHERE clause as a string for the given column and operators
     */
    public static String createSQLWhereClause(String columnName, String value) {
        // The clause is built one operand at a time and each operator is followed by a fresh
        // "column = '" opener, so the text always ends waiting for the next value.
        String retVal = columnName + " = '";
        value = value.trim();
        // Example: "a&b|c" on column col gives "(col = 'a' AND col = 'b' OR col = 'c')"; no inner
        // parentheses are added, so SQL's usual AND-before-OR precedence applies.
        while (value.length() > 0) {
            int nextOperatorOr = value.indexOf("|");
            int nextOperatorAnd = value.indexOf("&");
            if (nextOperatorAnd < 0 && nextOperatorOr < 0) {
                retVal += escapeLiteral(value) + "'";
                return "(" + retVal + ")";
            }
            if (nextOperatorOr < 0) {
                nextOperatorOr = Integer.MAX_VALUE;
            }
            if (nextOperatorAnd < 0) {
                nextOperatorAnd = Integer.MAX_VALUE;
            }

            int opPos = 0;
            String operator = "";
            // Whichever operator comes first in the remaining text is handled next; a missing one
            // was set to MAX_VALUE above so it never wins.
            if (nextOperatorAnd < nextOperatorOr) {
                opPos = nextOperatorAnd;
                operator = " AND ";
            } else {
                opPos = nextOperatorOr;
                operator = " OR ";
            }
            // Only the rest after the operator is trimmed, so a space before an operator stays in
            // the quoted value.
            String operand = value.substring(0, opPos);
            value = value.substring(opPos + 1).trim();
            retVal += escapeLiteral(operand) + "'" + operator + columnName + " = '";
        }
        return "(" + retVal + ")";
    }

    private static String escapeLiteral(String s) {
        // Backslashes are doubled before quotes are doubled, so the backslashes of the later step
        // are not escaped again. Example: O'Brien becomes O''Brien.
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Collects the first column of every row into a HashSet, so duplicates merge and order is
     * lost.
     */
    public Set<String> fetchQuery(String sql) throws SQLException {
        Statement st = connection.createStatement();
        ResultSet rs = st.executeQuery(sql);
        Set<String> retVal = new HashSet<>(100);
        while (rs.next()) {
            retVal.add(rs.getString(1));
        }
        rs.close();
        st.close();
        return retVal;
    }

    /**
     * Like fetchQuery but keeps the first-seen row order.
     */
    public Set<String> fetchQueryLinked(String sql) throws SQLException {
        Statement st = connection.createStatement();
        ResultSet rs = st.executeQuery(sql);
        Set<String> retVal = new LinkedHashSet<>(100);
        while (rs.next()) {
            retVal.add(rs.getString(1));
        }
        rs.close();
        return retVal;
    }

    /**
     * Maps column 1 to column 2; a repeated key keeps the value from its last row.
     */
    public Map<String, String> fetchQuery2(String sql) throws SQLException {
        Statement st = connection.createStatement();
        ResultSet rs = st.executeQuery(sql);
        Map<String, String> retVal = new HashMap<>();
        while (rs.next()) {
            retVal.put(rs.getString(1), rs.getString(2));
        }
        rs.close();
        return retVal;
    }

    /**
     * Maps column 1 to the remaining columns in their order, keeping row order; a repeated id
     * keeps its last row.
     */
    public Map<String, String[]> fetchQueryWithMultipleValues(String sql) throws SQLException {
        Statement st = connection.createStatement();
        ResultSet rs = st.executeQuery(sql);
        Map<String, String[]> retVal = new LinkedHashMap<>();
        while (rs.next()) {
            String id = rs.getString(1);
            List<String> vals = new LinkedList<>();
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                vals.add(rs.getString(i));
            }
            retVal.put(id, vals.toArray(new String[vals.size()]));
        }
        rs.close();

        return retVal;
    }

    /**
     * Reads only the first row and maps each column name to its value in column order; returns
     * null when the query yields no rows.
     */
    public Map<String, String> fetchSingleRow(String sql) throws SQLException {
        Statement st = connection.createStatement();
        ResultSet rs = st.executeQuery(sql);
        Map<String, String> retVal = new LinkedHashMap<>();
        if (!rs.next()) {
            rs.close();
            st.close();
            return null;
        }
        int colCount = rs.getMetaData().getColumnCount();
        for (int i = 1; i <= colCount; i++) {
            retVal.put(rs.getMetaData().getColumnName(i), rs.getString(i));
        }
        rs.close();
        st.close();
        return retVal;
    }

    /**
     * Returns the first column of the first row, "" when there are no rows, or null when that
     * value is SQL NULL.
     */
    public String fetchString(String sql) throws SQLException {
        Statement st = connection.createStatement();
        ResultSet rs = st.executeQuery(sql);
        String retVal = "";
        if (rs.next()) {
            retVal = rs.getString(1);
        }
        rs.close();
        st.close();
        return retVal;
    }

    /**
     * Reads only the result metadata and returns the column labels in order; no rows are read.
     */
    public String[] fetchColumns(String sql) throws SQLException {
        Statement st = connection.createStatement();
        ResultSet rs = st.executeQuery(sql);
        String retVal[] = new String[rs.getMetaData().getColumnCount()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = rs.getMetaData().getColumnLabel(i + 1);
        }
        return retVal;
    }

    public Map<String, String[]> fetchSet(String table) throws SQLException {

        return fetchValues(table, "set");
    }

    public Map<String, String[]> fetchEnums(String table) throws SQLException {

        return fetchValues(table, "enum");
    }

    /**
     * SHOW COLUMNS gives the name in column 1 and the type text in column 2. Example: a column of
     * type enum('A','B') with typeName "enum" maps to {"A","B"}.
     */
    public Map<String, String[]> fetchValues(String table, String typeName) throws SQLException {
        Map<String, String[]> values = new HashMap<>();
        String sql = "SHOW Columns FROM " + table;
        ResultSet rs = connection.createStatement().executeQuery(sql);
        while (rs.next()) {
            String columnName = rs.getString(1);
            String type = rs.getString(2);
            if (type.toLowerCase().contains(typeName)) {
                values.put(columnName, getValuesFromTypedef(typeName, type));
            }
        }
        return values;
    }

    /**
     * Checks run in this order, and the first match wins. A type starting with "set" maps to Set,
     * and then enum, date (so datetime too), int (so bigint and tinyint too), double and float
     * follow. Any other type maps to String.
     */
    public Map<String, Class> fetchTypes(String table) throws SQLException {
        Map<String, Class> retVal = new HashMap<>();
        String sql = "SHOW Columns FROM " + table;
        ResultSet rs = connection.createStatement().executeQuery(sql);

        while (rs.next()) {
            String name = rs.getString(1);
            String type = rs.getString(2).toLowerCase();
            if (type.startsWith("set")) {
                retVal.put(name, Set.class);
            } else if (type.contains("enum")) {
                retVal.put(name, Enum.class);
            } else if (type.contains("date")) {
                retVal.put(name, Date.class);
            } else if (type.contains("int")) {
                retVal.put(name, Integer.class);
            } else if (type.contains("double")) {
                retVal.put(name, Double.class);
            } else if (type.contains("float")) {
                retVal.put(name, Float.class);
            } else {
                retVal.put(name, String.class);
            }
        }
        return retVal;
    }

    /**
     * Assumes typedef starts with identifier followed by '(' and ends with ')'. It cuts those off,
     * splits on commas and drops the first and last character of each piece. Example:
     * "enum('A','B')" becomes "'A','B'" and then ["A","B"].
     */
    protected static String[] getValuesFromTypedef(String identifier, String typedef) {
        if (!typedef.contains(identifier)) {
            return new String[0];
        }
        typedef = typedef.substring(identifier.length() + 1, typedef.length() - 1);
        String[] retVal = typedef.split(",");
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = retVal[i].substring(1, retVal[i].length() - 1);
        }
        return retVal;
    }

    /**
     * @param typedef
     * @return a string array of the set possible values e.g. set('A','B','C')
     * returns A, B and C.
     */
    private static String[] getSetValues(String typedef) {
        return getValuesFromTypedef("set", typedef);
    }

    /**
     * @param typedef
     * @return a string array of the enum possible values e.g. enum('A','B','C')
     * returns A, B and C.
     */
    private static String[] getEnumValues(String typedef) {
        return getValuesFromTypedef("enum", typedef);
    }

    public boolean isTableExisting(String table) {
        return isTableExisting(db, table);
    }

    public boolean isTableExisting(String database, String table) {
        // Counts the information_schema.tables rows matching both schema and name; database and
        // table are inserted unescaped.
        String query = "SELECT COUNT(*) FROM (SELECT * FROM information_schema.tables WHERE table_schema = '" + database + "' AND table_name = '" + table + "') AS T";
        try {
            ResultSet rs = connection.createStatement().executeQuery(query);
            if (!rs.next()) {
                return false;
            }
            return rs.getInt(1) > 0;
        } catch (SQLException ex) {
            Logger.getLogger(MySQL.class.getName()).log(Level.SEVERE, null, ex);
            // SQL errors are logged and reported as a missing table.
            return false;
        }
    }

    /**
     * Example: {name:"x"} gives "SELECT COUNT(*) FROM t WHERE name='x' AND  1"; the trailing " 1"
     * closes the last AND, and an empty map counts every row. Values are escaped, column names are
     * not.
     */
    public boolean isRowExisting(String table, Map<String, String> columnValues) {
        StringBuilder sqlCount = new StringBuilder("SELECT COUNT(*) FROM ");
        sqlCount.append(table);
        sqlCount.append(" WHERE ");
        for (String columnName : columnValues.keySet()) {
            sqlCount.append(columnName);
            sqlCount.append("='");
            sqlCount.append(escapeLiteral(columnValues.get(columnName)));
            sqlCount.append("'");
            sqlCount.append(" AND ");
        }
        sqlCount.append(" 1");
        try {
            ResultSet rs = connection.createStatement().executeQuery(sqlCount.toString());
            if (!rs.next()) {
                return false;
            }
            return rs.getInt(1) > 0;
        } catch (SQLException ex) {
            Logger.getLogger(MySQL.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Helper methode to retrieve all columns in the given Table that have to have
     * a value by MySQL
     *
     * @param table the table to analyse
     * @return a set of column names which have to be set by MySQL
     */
    public Set<String> getNonNullColumns(String table) {
        Set<String> retVal = new HashSet<String>();

        String query = "SHOW COLUMNS FROM " + table;
        try {
            ResultSet rs = connection.createStatement().executeQuery(query);

            while (rs.next()) {

                String field = rs.getString("Field");
                // SHOW COLUMNS reports "YES" or "NO" in its Null field, so anything but YES counts
                // as NOT NULL.
                Boolean canBeNull = (rs.getString("Null").equalsIgnoreCase("Yes")) ? true : false;
                String defaultValue = rs.getString("Default");

                // Only NOT NULL columns that have a default value are collected; NOT NULL columns
                // without a default are skipped.
                if (!canBeNull) {
                    if (defaultValue == null) {
                        continue;
                    }
                    retVal.add(field);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(MySQL.class.getName()).log(Level.SEVERE, null, ex);
        }
        return retVal;
    }

    /**
     * Inserts the row only if no row with exactly these column values exists, then selects its id
     * with the same conditions. The table needs an id column, and "" comes back when no row
     * matches.
     */
    public String insertAndGetID(String table, Map<String, String> columnValues) throws SQLException {
        if (!isRowExisting(table, columnValues)) {
            Queue<String> theValues = new LinkedList<String>();
            StringBuilder sqlInsertCommand = new StringBuilder("INSERT INTO " + table + " (");
            // Column names and values are taken in one pass over the key set, so the queue keeps
            // each value aligned with its column.
            for (String key : columnValues.keySet()) {
                sqlInsertCommand.append(key);
                sqlInsertCommand.append(",");
                theValues.add(columnValues.get(key));
            }
            // Removes the trailing comma after the last column name.
            sqlInsertCommand.deleteCharAt(sqlInsertCommand.length() - 1);
            sqlInsertCommand.append(") VALUES (");
            while (!theValues.isEmpty()) {
                sqlInsertCommand.append("'").append(escapeLiteral(theValues.poll())).append("'");
                sqlInsertCommand.append(",");
            }
            // Removes the trailing comma after the last value.
            sqlInsertCommand.deleteCharAt(sqlInsertCommand.length() - 1);
            sqlInsertCommand.append(")");
            connection.createStatement().execute(sqlInsertCommand.toString());
        }
        StringBuilder sqlQuery = new StringBuilder("SELECT id FROM ");
        sqlQuery.append(table);
        sqlQuery.append(" WHERE ");
        // Repeats isRowExisting's condition, so the id comes from the same row that was found or
        // just inserted.
        for (String columnName : columnValues.keySet()) {
            sqlQuery.append(columnName);
            sqlQuery.append("='");
            sqlQuery.append(escapeLiteral(columnValues.get(columnName)));
            sqlQuery.append("'");
            sqlQuery.append(" AND ");
        }
        sqlQuery.append(" 1");
        return fetchString(sqlQuery.toString());
    }

    /**
     * Groups rows by column 1 into inner maps of column 2 to column 3. Example: rows (1,a,x),
     * (1,b,y) give {1={a=x, b=y}}; a repeated key within one id keeps its last value.
     */
    public Map<String, Map<String, String>> fetchQuery2KeyValueMap(String sql) throws SQLException {
        Statement st = connection.createStatement();
        ResultSet rs = st.executeQuery(sql);
        Map<String, Map<String, String>> retVal = new HashMap<>();
        while (rs.next()) {
            String id = rs.getString(1);
            String key = rs.getString(2);
            String value = rs.getString(3);

            if (retVal.containsKey(id)) {
                retVal.get(id).put(key, value);
            } else {
                Map<String, String> begin = new HashMap<>();
                begin.put(key, value);
                retVal.put(id, begin);
            }
        }
        return retVal;
    }

    public boolean valueExists(String sqlTable, String whereClause) throws SQLException {
        // whereClause is inserted verbatim, so the caller must supply valid, escaped SQL.
        String sqlQuery = "SELECT COUNT(id) FROM " + sqlTable + " WHERE " + whereClause;

        Statement st = connection.createStatement();
        ResultSet rs = st.executeQuery(sqlQuery);
        // COUNT always returns exactly one row, so this next() always finds one.
        rs.next();
        return rs.getInt(1) > 0;
    }
}
