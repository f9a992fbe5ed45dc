/*
 * Stores lists of objects in a flat XML file and loads them back, with the object-to-map
 * conversion supplied by a reader or writer. Each object becomes an element named by getTagName
 * under an XMLCoder root. That element holds one value element per map entry, with the key in a
 * key attribute and the string as text. write builds the document with JDOM and write2 emits a
 * similar layout as text; both write to a temp file first and then copy it to the destination.
 * main merges three saved JuryData lists by uid into one file.
 */
package de.mimeren.fleppo.player.prototype;

import de.mimeren.fleppo.lib.io.FileUsage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Methods to serialize the instance of {@code jury} to an xml {@code File}.
 */
public class XMLCoder {

    /**
     * Loads the saved {@code jury}-instances from {@code file} using the
     * attributes in {@code reader}.
     *
     * @param <T> data structure to use
     * @param file File with saved data
     * @param reader {@code XMLSerializableReader} to read values
     * @return List of Instances
     */
    public static <T> List<T> read(File file, XMLSerializableReader<T> reader) {
        List<T> rval = new LinkedList<T>();
        // A missing file is not an error; the caller gets an empty list.
        if (!file.exists()) {
            return rval;
        }
        T temp;
        SAXBuilder sb = new SAXBuilder();
        // external entities are not resolved
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            Document doc = sb.build(file);
            // Only direct children of the root with the reader's tag name are selected, so
            // elements with other tags in the same file are skipped.
            List entries = XPath.selectNodes(doc, "/XMLCoder/" + reader.getTagName());
            for (Object o : entries) {
                Map<String, String> container = new HashMap<String, String>();
                final Element e = (Element) o;
                List<Element> list = e.getChildren();
                for (Element val : list) {
                    // Text is trimmed, so the tab indentation written by write2 does not reach the
                    // values; a repeated key keeps the last text.
                    container.put(val.getAttributeValue("key"), val.getTextTrim());
                }
                temp = reader.readValues(container);
                rval.add(temp);
            }
        } catch (Exception ex) {
            Logger.getLogger(XMLCoder.class.getName()).log(Level.SEVERE, "jury.xml konnte nicht gelesen werden. Bitte Sicherheitskopie von jury.xml erstellen und danach jury.xml löschen. Programm wird beendet.", ex);
        }
        return rval;
    }

    /**
     * Stores {@code grade}-instances into the {@code file}-File using the
     * attributes in {@code writer}.
     *
     * @param <T> data structure to store
     * @param file File to store values in
     * @param writer {@code XMLSerializableWriter} to write values
     * @param values {@code Collection} of values to store
     */
    public static <T> void write(File file, XMLSerializableWriter<T> writer, List<T> values) {
        File target;
        try {
            // The destination stays untouched until the whole document has been written and
            // closed; if no temp file can be created, the destination is written directly.
            target = File.createTempFile("fleppoXML", ".xml");
        } catch (IOException e) {
            target = file;
        }
        Document d = new Document();
        Element e_root = new Element("XMLCoder");
        d.setRootElement(e_root);
        Map<String, String> attributes;

        BufferedWriter writ;
        try {
            writ = new BufferedWriter(new FileWriter(target));
            XMLOutputter op = new XMLOutputter(Format.getPrettyFormat());
            for (Object o : values) {
                attributes = writer.writeValues((T) o);
                Element root = new Element(writer.getTagName());
                e_root.addContent(root);
                for (String key : attributes.keySet()) {
                    String value = attributes.get(key);
                    // A null value gets no element, so reading it back gives a missing key, which
                    // Map.get turns into null again.
                    if (value == null) {
                        continue;
                    }
                    Element e = new Element("value");
                    e.setAttribute("key", key);
                    // Carriage returns are stripped, so a "\r\n" line break in a value is stored
                    // as "\n".
                    e.setText(value.replaceAll("\r", ""));
                    root.addContent(e);
                }
            }
            op.output(d, writ);
            writ.close();
            // target differs from file only when the temp file was created, so the copy is skipped
            // when the destination was written directly.
            if (target != file) {
                FileUsage.copyFile(target, file);
            }
        } catch (IOException ex) {
            Logger.getLogger(XMLCoder.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the same structure as write, but by hand. Text is escaped with XMLOutputter, and a
     * null value is written as the text "null", which read later returns as that string rather
     * than null.
     */
    public static <T> void write2(File file, XMLSerializableWriter<T> writer, List<T> values) {
        File target;
        try {
            target = File.createTempFile("fleppoXML", ".xml");
        } catch (IOException e) {
            target = file;
        }
        Map<String, String> attributes;

        BufferedWriter writ;
        try {
            writ = new BufferedWriter(new FileWriter(target));
            writ.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writ.newLine();
            writ.write("<XMLCoder>");
            writ.newLine();
            for (Object o : values) {
                writ.write("\t<" + writer.getTagName() + ">");
                writ.newLine();

                attributes = writer.writeValues((T) o);
                for (String key : attributes.keySet()) {
                    writ.write("\t\t<value key=\"" + key + "\">");
                    String value = attributes.get(key);
                    if (value == null) {
                        value = "null";
                    }
                    writ.write(new XMLOutputter().escapeElementEntities(value));
                    writ.write("</value>");
                    writ.newLine();
                }
                writ.write("\t</" + writer.getTagName() + ">");
                writ.newLine();
            }
            writ.write("</XMLCoder>");
            writ.newLine();
            writ.close();
            if (target != file) {
                FileUsage.copyFile(target, file);
            }
        } catch (IOException ex) {
            Logger.getLogger(XMLCoder.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For testing purposes
     */
    public static class Test {

        String me;
    }

    public static void main(String[] args) {

        List<JuryData> list = read(new File("Y:\\Datenspeicher\\Benutzer\\Projekt\\jury\\jury-new.xml"), new JuryData());
        List<JuryData> list2 = read(new File("Y:\\Datenspeicher\\Benutzer\\Projekt\\jury\\jury-old.xml"), new JuryData());
        List<JuryData> list3 = read(new File("Y:\\Datenspeicher\\Benutzer\\Projekt\\jury\\jurybackup.xml"), new JuryData());
        // Lists are processed in the order list3, list2, list, so for a shared uid the entry from
        // the later list wins.
        List<JuryData>[] arr = new List[]{list3, list2, list};
        Set<JuryData> set = new HashSet<JuryData>();
        List<JuryData> list1 = new ArrayList<JuryData>();
        for (List<JuryData> vals : arr) {
            for (JuryData val : vals) {
                if (!set.contains(val)) {
                    set.add(val);
                    list1.add(val);
                } else {
                    // JuryData compares by uid only, so remove drops the earlier entry with this
                    // uid and the newer one is appended. For example, uid A present in list3 and
                    // list leaves a single A, taken from list and moved to the end of list1.
                    list1.remove(val);
                    list1.add(val);
                }
            }
        }
        // The merged list is written in one pass, with one Data element per distinct uid.
        write(new File("Y:\\Datenspeicher\\Benutzer\\Projekt\\jury\\jury.xml"), new JuryData(), list1);
    }
}
