package de.mimeren.fleppo.player.helpers;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.lang.Language;
import de.mimeren.fleppo.player.panel.ElementResources;

import java.net.URLClassLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Statische Hilfsklasse um Klassen zu laden und instanzen zu erzeugen.
 */
public final class InstanceLoader {
    /**
     * Static helper only; it cannot be instantiated.
     */
    private InstanceLoader() {}

    /**
     * The search order puts the exercises package ahead of the base package, so within one loader
     * an exercise class shadows a base class with the same simple name.
     */
    private static final String namespaces[] = new String[] {
        "de.mimeren.fleppo.player.panel.exercises", "de.mimeren.fleppo.player"
    };


    /**
     * Erzeugt eine Instanz der Klasse, die im Attribut <code>class</code> angegeben ist.
     * @param res Resource aus der die Klasse geladen werden soll.
     * @return Instanz der geladenen Klasse; <code>null</code> bei einem Fehler.
     */
    public static Object load(ElementResources res) {

        String className = res.getString("class");
        // A missing or empty "class" attribute is logged as a WARNING and yields null instead of
        // an exception.
        if(className == null || className.length() == 0) {
            Logger.getLogger(InstanceLoader.class.getName()).log(Level.WARNING, Language.get(Language.LANG_CLASSLOADER_MISSING_CLASSNAME));
            return null;
        }

        return load(className);
    }

    /**
     * Lädt eine Klasse mit dem Namen <code>className</code> und erzeugt eine Instanz.
     * @param className Name der zu ladenen Klasse relativ zu den Standard-Namensräumen.
     * @return Instanz der geladenen Klasse; <code>null</code> bei einem Fehler.
     */
    public static Object load(String className) {


        // className is relative. For example, "Foo" is tried as
        // de.mimeren.fleppo.player.panel.exercises.Foo and then as
        // de.mimeren.fleppo.player.Foo.
        Class cls = loadClass(className);

        if(cls == null)
            return null;

        // mit Konstruktor eine Instanz erstellen

        try {
            // This needs a public no-argument constructor. Any failure, such as a missing
            // constructor, an abstract class or an exception in the constructor, is logged and
            // returns null.
            return cls.getConstructor().newInstance();
        }
        catch(Exception ex) {
            Logger.getLogger(InstanceLoader.class.getName()).log(Level.WARNING, Language.get(Language.LANG_CLASSLOADER_INSTANTIATION_FAILURE) + " (" + className + ")", ex);
        }

        return null;
    }

    /**
     * Lädt eine Klasse die im Standard-Namensraum liegt.
     * Der Klassen-Loader versucht mehrere namespaces um die Klasse zu laden.
     * @param className Name der zu ladenen Klasse relativ zu den Standard-Namensräumen.
     * @return Klasse. <code>null</code> wenn kein geeignetes Class-Objekt gefunden wurde.
     */
    public static Class loadClass(String className) {

        Logger.getLogger(InstanceLoader.class.getName()).log(Level.FINE, "Lade Klasse: {0}", className);

        // versuche Klasse zu laden
        for(String namespace : namespaces) {
            Class cls = null;
            try {
                cls = ClassLoader.getSystemClassLoader().loadClass(namespace + "." + className);
            }
            catch(ClassNotFoundException ex) {}

            if(cls != null)
                return cls;
        }
        for(String namespace : namespaces) {
            Class cls = null;
            try {
                // The application's own loader can see classes that the system loader cannot.
                cls = FleppoPlayerApp.getApplication().getClass().getClassLoader().loadClass(namespace + "." + className);
            }
            catch(ClassNotFoundException ex) {}

            if(cls != null)
                return cls;
        }
        for(String namespace : namespaces) {
            Class cls = null;
            try {
                // Class.forName uses this class's defining loader and also initializes the class.
                cls = Class.forName(namespace + "." + className);
            }
            catch(ClassNotFoundException ex) {}

            if(cls != null)
                return cls;
        }
        for(String namespace : namespaces) {
            Class cls = null;
            try {
                // This static call is ClassLoader.getSystemClassLoader, the same loader as in the
                // first loop.
                cls = URLClassLoader.getSystemClassLoader().loadClass(namespace + "." + className);
            }
            catch(ClassNotFoundException ex) {}

            if(cls != null)
                return cls;
        }

        // A class that is not found is logged only at INFO, and callers get null.
        Logger.getLogger(InstanceLoader.class.getName()).log(Level.INFO, "Klasse konnte nicht geladen werden: {0}", className);

        return null;
    }
}
