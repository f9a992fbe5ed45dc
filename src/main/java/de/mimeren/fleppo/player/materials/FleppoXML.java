/*
 * Fetches an XML referrer document from a URL and collects, for each version, the server addresses
 * listed in its material and binary sections. The constructor parses at once with a SAX handler,
 * an inner class that shares the current version and both maps with the outer object. Parse and
 * network errors are only logged, so a broken or unreachable document leaves both maps empty, and
 * the constructor then throws NoServersFoundException. The getters afterwards turn the stored
 * strings for one version into URIs.
 */
package de.mimeren.fleppo.player.materials;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class FleppoXML {
    /**
     * Version from the most recent version element. Server entries are filed under it until the
     * next version element. Servers seen before any version element are filed under the key null.
     */
    private String actVersion = null;
    /**
     * Maps a version string to the set of href values found in material sections. Duplicates
     * within a version collapse because the values are a set.
     */
    private Map<String, Set<String>> material_servers = new HashMap<>();
    private Map<String, Set<String>> binary_servers = new HashMap<>();

    /**
     * Initialisiert den Parser und befüllt auch direkt die Host-Listen
     *
     * @param url Der URL des XML-Dokumentes.
     * @throws NoServersFoundException Keine Onlineserver wurden gefunden
     */
    public FleppoXML(URL url) throws NoServersFoundException {
        // parse never throws, so any failure shows up here only as empty maps.
        parse(url);
        if (material_servers.isEmpty() && binary_servers.isEmpty()) {
            throw new NoServersFoundException();
        }
    }

    /**
     * Called by the handler only while it is in the material state. Only elements named server
     * count, and their href attribute is added to the set for actVersion, which is created on
     * first use.
     */
    private void OnMaterial(String qName, Attributes attributes) {
        if ("server".equals(qName)) {
            if (!material_servers.containsKey(actVersion)) {
                material_servers.put(actVersion, new HashSet<>());
            }
            material_servers.get(actVersion).add(attributes.getValue("href"));
        }
    }

    private void OnBinary(String qName, Attributes attributes) {
        if ("server".equals(qName)) {
            if (!binary_servers.containsKey(actVersion)) {
                binary_servers.put(actVersion, new HashSet<>());
            }
            binary_servers.get(actVersion).add(attributes.getValue("href"));
        }
    }

    /**
     * Liefert eine Liste von URIs der Materialserver für die angegebene Version.
     *
     * @param version Version
     * @return Liste der Server (kann bei Nichtvorhandensein leer sein)
     */
    public Set<URI> getMaterialServers(String version) {
        // An unknown version gives a null set, which toURI turns into an empty set.
        return toURI(material_servers.get(version));
    }

    /**
     * Liefert eine Liste von URIs der Updateserver für die angegebene Version.
     *
     * @param version Version
     * @return Liste der Server (kann bei Nichtvorhandensein leer sein)
     */
    public Set<URI> getBinaryServers(String version) {
        return toURI(binary_servers.get(version));
    }

    /**
     * A null input gives the immutable Collections.EMPTY_SET, so callers must not add to the
     * result. Strings that are not valid URI syntax are logged and skipped, so the result can be
     * smaller than the input.
     */
    private Set<URI> toURI(Set<String> set) {
        if (set == null) {
            return Collections.EMPTY_SET;
        }
        Set<URI> result = new HashSet<>();
        for (String string : set) {
            try {
                result.add(new URI(string));
            } catch (URISyntaxException e) {
                Logger.getLogger(FleppoXML.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return result;
    }

    /**
     * Setup errors from the SAX reader end the method before anything is read. After setup,
     * connection, read and parse errors are all logged at INFO and swallowed.
     */
    private void parse(URL url) {
        XMLReader parser;
        try {
            parser = XMLReaderFactory.createXMLReader();
            // Externe Entitäten nicht auflösen
            try {
                // Both features are switched off so the parser does not load external entities. A
                // reader that does not support them only logs at FINE, and parsing goes on with
                // its defaults.
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                Logger.getLogger(FleppoXML.class.getName()).log(Level.FINE, null, e);
            }
            ReferrerHandler handler;
            // One handler object receives both the element events and the parse errors.
            parser.setContentHandler(handler = new ReferrerHandler());
            parser.setErrorHandler(handler);
        } catch (SAXException e) {
            Logger.getLogger(FleppoXML.class.getName()).log(Level.INFO, "Fehler im XML Dokument", e);
            return;
        }
        try {
            URLConnection connection = url.openConnection();
            // Connecting and reading each wait at most 5000 ms, so a stalled host cannot block the
            // caller indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            parser.parse(new InputSource(connection.getInputStream()));
        } catch (SAXException e) {
            Logger.getLogger(FleppoXML.class.getName()).log(Level.INFO, "Fehler im XML Dokument", e);
        } catch (IOException e) {
            Logger.getLogger(FleppoXML.class.getName()).log(Level.INFO, "Fehler im XML Dokument", e);
        }
    }

    /**
     * Testfunktion
     *
     * @param args Kommandozeilenargumente
     * @throws Exception Exceptions
     */
    public static void main(String[] args) throws Exception {
        FleppoXML parser = new FleppoXML(new URL("http://www.test-referrer.example/fleppo-referrer.xml"));

        for (URI uri : parser.getMaterialServers("2.0.0")) {
            System.out.println(uri);
        }

        for (URI uri : parser.getBinaryServers("3.0.0beta")) {
            System.out.println(uri);
        }
    }

    /**
     * This exception is thrown, when no servers could be found.
     */
    public static class NoServersFoundException extends Exception {

        /**
         * Default constructor.
         */
        public NoServersFoundException() {
            super("Es wurden keine Onlineserver gefunden!");
        }
    }

    // Handler to parse the input document

    private class ReferrerHandler extends DefaultHandler {
        /**
         * The value -1 in state means no section has been entered yet, and elements are then
         * ignored. A section state lasts until another fleppo, material or binary element starts,
         * because end tags are not handled.
         */
        private final int STATE_FLEPPO = 0;
        private final int STATE_MATERIAL = 1;
        private final int STATE_BINARY = 2;
        private int state = -1;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // For example, fleppo, version value="2.0.0", material, then server href="a" leads to
            // the map entry "2.0.0" to {a}. A later binary, server href="b" adds "b" under the
            // binary map for the same version.
            if ("fleppo".equals(qName)) {
                state = STATE_FLEPPO;
            } else if ("version".equals(qName)) {
                // A version element changes only the current version, not the state. So material
                // or binary servers that follow a new version stay in the same section.
                actVersion = attributes.getValue("value");
            } else if ("material".equals(qName)) {
                state = STATE_MATERIAL;
            } else if ("binary".equals(qName)) {
                state = STATE_BINARY;
            } else {
                if (state == -1) {
                    return;
                }
                switch (state) {
                case STATE_FLEPPO:
                    break;
                case STATE_MATERIAL:
                    OnMaterial(qName, attributes);
                    break;
                case STATE_BINARY:
                    OnBinary(qName, attributes);
                    break;
                default:
                    break;
                }
            }
        }
    }
}
