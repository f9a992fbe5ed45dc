/*
 * Wraps a shared GlobalResources with a dotted scope name so that callers ask for short keys like
 * "text" and the scope is put in front. Every getter passes the stored element string and its
 * name/state to the matching GlobalResources method, which builds the full key and does the state
 * and array fallbacks. Child scopes are built from a parent, share its GlobalResources map and
 * extend its element with a dot. Array helpers join element and name into one element string
 * before handing over.
 */
package de.mimeren.fleppo.player.panel;

import de.mimeren.fleppo.player.materials.MaterialLoader;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.ogg.Sound;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.border.Border;

/**
 * Extend {@link GlobalResources} to be an element of a panel with an element name.
 * Strings are now accessed by adding the element name, therefore providing a
 * scoping mechanism, which is also used to inheritance of values.
 */
public class ElementResources {

  // The underlying resources
  private GlobalResources resources;

  // The name of this scope
  private String element;


  /**
   * Uses an empty element, so names are looked up without any scope prefix.
   */
  public ElementResources(GlobalResources resources) {
    this(resources, "");
  }

  public ElementResources(GlobalResources resources, String element) {
    assert resources != null;
    // A null element is treated as the empty, unscoped element.
    this.element = element == null ? "" : element;
    this.resources = resources;
  }

  public ElementResources(ElementResources parent, String name) {
    assert parent != null;
    assert name != null;
    assert name.length() > 0;
    // The child shares the parent's map, so resources added later are seen by both. For example,
    // parent "menu" plus "play" gives "menu.play".
    this.element = concatElements(parent.element, name);
    this.resources = parent.resources;
  }

  private static String concatElements(final String first, final String second) {
    assert first != null;
    assert second != null;
    // The dot is added only when the first part is non-empty, so ("", "a") gives "a" and not ".a".
    return first + ((first.length() > 0) ? "." : "") + second;
  }

  public void preload(MaterialLoader loader) {
    this.resources.preload(loader);
  }

  //<editor-fold defaultstate="collapsed" desc="Default accessors with Element">
  
  public String getString(String name) {
    return getString(name, null);
  }

  /**
   * GlobalResources tries the state key first and then the plain key. With element "menu", name
   * "text" and state "hover", "menu#hover.text" is checked before "menu.text".
   */
  public String getString(String name, String state) {
    return this.resources.getString(element, name, state);
  }

  public String[] getStringArray(String name) {
    // The length comes from the highest index, so gaps in the indexes leave null entries in the
    // array.
    String[] array = new String[getCount(name)];
    for (int i = 0; i < array.length; i++) {
      array[i] = getString(name + "[" + i + "]");
    }
    return array;
  }

  /**
   * No state is ever used for doubles, and the value is read as a plain number.
   */
  public Double getDouble(String name) {
    return this.resources.getDouble(element, name, null);
  }

  public Integer getInteger(String name) {
    return getInteger(name, null);
  }

  public Integer getInteger(String name, String state) {
    return this.resources.getInteger(element, name, state);
  }

  public Color getColor(String name) {
    return getColor(name, null);
  }

  public Color getColor(String name, String state) {
    return this.resources.getColor(element, name, state);

  }

  public BufferedImage getImage(String name) {
    return getImage(name, null);
  }

  public BufferedImage getImage(String name, String state) {
    return this.resources.getImage(element, name, state);
  }

  public BufferedImage[] getImages(String name) {
    return getImages(name, null);
  }

  public BufferedImage[] getImages(String name, String state) {
    return this.resources.getImages(element, name, state);
  }

  public ImageIcon getIcon(String name) {
    return getIcon(name, null);
  }

  public ImageIcon getIcon(String name, String state) {
    return this.resources.getIcon(element, name, state);
  }

  public ImageIcon[] getIcons(String name) {
    return getIcons(name, null);
  }

  public ImageIcon[] getIcons(String name, String state) {
    return this.resources.getIcons(element, name, state);
  }

  public Sound getSound(String name) {
    return getSound(name, null);
  }

  public Sound getSound(String name, String state) {
    return this.resources.getSound(element, name, state);
  }

  public Border getLineBorder(String name) {
    return getLineBorder(name, null);
  }

  public Border getLineBorder(String name, String state) {
    return this.resources.getLineBorder(element, name, state);
  }

  public InsetsD getInsetsD(String name) {
    return this.resources.getInsetsD(element, name, null);
  }

  public boolean hasProperty(String name) {
    return hasProperty(name, null);
  }

  public boolean hasProperty(String name, String state) {
    return this.resources.hasKey(element, name, state);
  }

  public int getCount(String name) {
    // Counts as the highest index plus one. Keys "menu.items[0]" and "menu.items[2]" give 3.
    return resources.getCount(concatElements(element, name), "", "");
  }

  public int getFullCount(String name) {
    // Counts matching keys instead, so the same two keys give 2.
    return resources.getFullCount(concatElements(element, name), "", "");
  }

  //</editor-fold>
    
  /**
   * Return all items of an array, independent of their integers 
   * @param name
   * @return 
   */
  
  public String[] getArrayItems(String name) {
    // Returns the distinct bracket contents, numeric or not, in no set order because a HashSet
    // collects them.
    return resources.getArrayItems(concatElements(element, name),"","");
  }

  @Override
  public String toString() {
    // Reads the protected map of GlobalResources directly, which is allowed because both classes
    // are in the same package.
    return "Element: " + element + "\n" + resources.resources.toString();
  }

  public String getElementName() {
    return element;
  }

}
