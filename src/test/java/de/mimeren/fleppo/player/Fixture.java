package de.mimeren.fleppo.player;

import de.mimeren.fleppo.lib.io.sql.SqliteDB;
import de.mimeren.fleppo.player.datafile.DataFile;
import de.mimeren.fleppo.player.datafile.DataFileManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

/**
 * Test helper: starts the program in the working folder of the test run (surefire's
 * target/test-run) with the sample data of stubs/, behind the data-file licence check, and drives
 * its Swing components.
 */
public final class Fixture {

    public static final File REPO = new File(System.getProperty("fleppo.repo", ".")).getAbsoluteFile();
    public static final File WORK = new File(System.getProperty("user.dir")).getAbsoluteFile();

    private static boolean office;

    /** The status the program last tried to end with, or null. */
    public static volatile Integer exitStatus;

    private Fixture() {
    }

    /** Thrown instead of ending the JVM, so a test can see that the program ends. */
    public static class ExitTrapped extends SecurityException {
        public final int status;

        ExitTrapped(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /**
     * The program as it runs once DataFileManager has validated its data files: the state a
     * successful validation leaves is set before the main window starts.
     */
    public static class ValidatedApp extends FleppoPlayerApp {
        @Override
        protected void startup() {
            validated(datafiles, office);
            super.startup();
        }
    }

    /** Writes the data file made from an SQL file of stubs/data into the working folder. */
    public static File dataFile(String sqlName, String flpName) throws Exception {
        File flp = new File(WORK, flpName);
        flp.delete();
        Class.forName("org.sqlite.JDBC");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + flp.getPath())) {
            SqliteDB.read(c, new FileInputStream(new File(REPO, "stubs/data/" + sqlName)));
        }
        return flp;
    }

    /**
     * Starts the program with the sample data file and materials, as FleppoPlayerApp.main does,
     * and waits until its main window shows.
     */
    public static FleppoPlayerApp start(boolean officeEdition, String... args) throws Exception {
        return startWith(new String[] {"sample"}, officeEdition, args);
    }

    /** Starts the program with the data files made from these SQL files of stubs/data. */
    public static FleppoPlayerApp startWith(String[] dataFiles, boolean officeEdition, String... args) throws Exception {
        prepare(dataFiles);
        return launch(officeEdition, args);
    }

    /** Starts the program in the prepared working folder, behind the licence check. */
    public static FleppoPlayerApp launch(boolean officeEdition, String... args) throws Exception {
        office = officeEdition;
        trapExit();
        // as FleppoPlayerApp.main: the arguments are read before the launch
        Field arguments = FleppoPlayerApp.class.getDeclaredField("arguments");
        arguments.setAccessible(true);
        arguments.set(null, new ProgramArguments(args));
        Application.launch(ValidatedApp.class, args);
        waitFor(() -> {
            FleppoPlayerApp app = FleppoPlayerApp.getApplication();
            return app.getMainPanel() != null && app.getMainPanel().isShowing();
        }, 30000);
        idle();
        return FleppoPlayerApp.getApplication();
    }

    /**
     * Starts the material server stand-in of stubs/server on a free port and points the
     * program's fixed referrer host names at it (the JVM's HTTP proxy setting).
     *
     * @return its log: one line a request
     */
    public static File materialServer(File material, File binary) throws Exception {
        int port;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File log = new File(WORK, "server.log");
        log.delete();
        Process server = new ProcessBuilder("java", new File(REPO, "stubs/server/MaterialServer.java").getPath(),
                String.valueOf(port), material.getPath(), binary.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitFor(() -> log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("serving"), 60000);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return log;
    }

    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null && !Files.isSymbolicLink(f.toPath())) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /**
     * A fresh installation in the working folder: the data files made from these SQL files of
     * stubs/data, a copy of the sample materials, no statistics or settings of an earlier start.
     */
    public static void prepare(String... dataFiles) throws Exception {
        for (File f : WORK.listFiles()) {
            if (f.getName().endsWith(".flp") || f.getName().endsWith(".db") || f.getName().equals("appdata")
                    || f.getName().equals("mobile-settings.xml")) {
                deleteTree(f);
            }
        }
        Preferences.userRoot().node("/de/mimeren").removeNode();
        for (String name : dataFiles) {
            dataFile(name + ".sql", name + ".flp");
        }
        File material = new File(WORK, "material");
        deleteTree(material);
        Path source = new File(REPO, "stubs/material").toPath();
        try (java.util.stream.Stream<Path> files = Files.walk(source)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, material.toPath().resolve(source.relativize(f).toString()));
            }
        }
        // the user answered the question about the Java VM once
        Preferences.userRoot().node("/de/mimeren/fleppo/player/settings").putBoolean("settings.app.ignore-wrong-vm", true);
        Preferences.userRoot().node("/de/mimeren/fleppo/player/settings/mobile").putBoolean("settings.app.ignore-wrong-vm", true);
    }

    /** Puts the manager into the state a successful validation of its files leaves. */
    @SuppressWarnings("unchecked")
    public static void validated(DataFileManager manager, boolean office) {
        try {
            Set<DataFile> files = (Set<DataFile>) field(manager, "dataFilesInstalled").get(manager);
            Set<String> owners = new LinkedHashSet<>();
            for (DataFile file : files) {
                owners.add(file.getMeta().getLicenseOwner());
                file.getExerciseTable().enable();
            }
            field(manager, "licenseOwners").set(manager, owners.toArray(new String[0]));
            field(manager, "validation").set(manager, DataFileManager.ValidationState.Success);
            if (office) {
                field(manager, "officeValidation").set(manager, DataFileManager.ValidationState.Success);
            }
            Thread done = new Thread();
            done.start();
            done.join();
            field(manager, "validationThread").set(manager, done);
            Method fire = DataFileManager.class.getDeclaredMethod("fireValidationFinished", DataFileManager.ValidationState.class);
            fire.setAccessible(true);
            fire.invoke(manager, DataFileManager.ValidationState.Success);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Turns the program's System.exit into an ExitTrapped exception. */
    @SuppressWarnings("removal")
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    // surefire's own end, and JFrame's check whether EXIT_ON_CLOSE may be set
                    if (e.getClassName().startsWith("org.apache.maven.surefire")
                            || e.getMethodName().equals("setDefaultCloseOperation")) {
                        return;
                    }
                }
                exitStatus = status;
                throw new ExitTrapped(status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the event queue has handled what is pending. */
    public static void idle() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(100);
        }
    }

    public static <T> T onEdt(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                return call.call();
            }
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(call.call());
                } catch (Exception ex) {
                    error.set(ex);
                }
            });
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    /** All showing components of a type in all windows that match. */
    public static <T extends Component> List<T> findAll(Class<T> type, Predicate<T> test) {
        return onEdt(() -> {
            List<T> found = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                collect(w, type, test, found);
            }
            return found;
        });
    }

    private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> test, List<T> found) {
        if (!c.isShowing()) {
            return;
        }
        if (type.isInstance(c) && test.test(type.cast(c))) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, test, found);
            }
        }
        if (c instanceof javax.swing.RootPaneContainer) {
            collect(((javax.swing.RootPaneContainer) c).getGlassPane(), type, test, found);
        }
    }

    /** The one showing component of a type that matches, waiting for it to show. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> test) throws InterruptedException {
        waitFor(() -> !findAll(type, test).isEmpty(), 20000);
        return findAll(type, test).get(0);
    }

    /** Presses and releases the mouse on the component, as a user's click. */
    public static void click(Component c) throws Exception {
        if (c instanceof AbstractButton) {
            SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
            idle();
            return;
        }
        clickAt(c, c.getWidth() / 2, c.getHeight() / 2);
    }

    public static void clickAt(Component c, int x, int y) throws Exception {
        SwingUtilities.invokeLater(() -> {
            long now = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
        idle();
    }

    /** Types the text into the component, key by key. */
    public static void type(Component c, String text) throws Exception {
        SwingUtilities.invokeLater(() -> {
            for (char ch : text.toCharArray()) {
                c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                        java.awt.event.KeyEvent.VK_UNDEFINED, ch));
            }
        });
        idle();
    }

    /** Moves the mouse onto the component. */
    public static void hover(Component c) throws Exception {
        SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 1, 1, 0, false)));
        idle();
    }

    /** A private field of the program's object, for what a user sees but no accessor gives. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Clicks the button of the showing option pane or dialog with one of these texts. */
    public static void answer(String... buttonTexts) throws Exception {
        List<String> texts = java.util.Arrays.asList(buttonTexts);
        javax.swing.JButton button = find(javax.swing.JButton.class, b -> texts.contains(b.getText()));
        // an option pane clears its value when its dialog shows: answer only after that
        idle();
        click(button);
    }

    /** The parameters of the logged events of a kind, once the running program wrote them. */
    public static List<String> logged(File db, String eventCode) throws SQLException, IOException {
        FleppoPlayerApp.getApplication().getStatisticsWriter().flush();
        return statistics(db, "SELECT parameters FROM statistics WHERE event_code='" + eventCode + "' ORDER BY ROWID");
    }

    public static List<String> logged(String eventCode) throws SQLException, IOException {
        return logged(new File(System.getenv("XDG_DATA_HOME"), "MimeRen/Fleppo Home/statistics.db"), eventCode);
    }

    /** Rows of the statistics database of the running program. */
    public static List<String> statistics(String query) throws SQLException, IOException {
        return statistics(new File(System.getenv("XDG_DATA_HOME"), "MimeRen/Fleppo Home/statistics.db"), query);
    }

    public static List<String> statistics(File db, String query) throws SQLException, IOException {
        File copy = File.createTempFile("statistics", ".db");
        Files.copy(db.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + copy.getPath());
                ResultSet rs = c.createStatement().executeQuery(query)) {
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
        }
        copy.delete();
        return rows;
    }
}
