package de.mimeren.fleppo.player.panel;

import de.mimeren.fleppo.player.materials.MaterialHandler;
import de.mimeren.fleppo.player.materials.MaterialLoader;
import de.mimeren.tools.Crypto;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.ogg.Sound;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

/**
 * Provide dynamic access to string-based resources with rich content. That is,
 * strings will be converted to colors, icons, images, etc. on request -- and
 * the referenced materials can be preloaded by a {@link MaterialLoader}.
 * <p>
 * To support scoping (@ElementResources), this class extends the key string by
 * a scope string. The full key must be non-empty (though element and name
 * may each be empty strings).
 * <p>
 * Keys are constructed according to the following schema:
 * (element"[#"state"]" [ "."] name) | (element "[" index "]"  [ "."] name)
 */
public class GlobalResources {
  
  /**
   * The map is stored as passed, not copied. addResources writes into the caller's map, and the
   * caller's later changes show through.
   */
  protected Map<String, String> resources;
  
  public GlobalResources(Map<String,String> resources) {
    this.resources = resources;
  }
  
  public GlobalResources() {
    resources = new HashMap<String,String>();
  }
  
  public void addResources(Map<String,String> map) {
    if( map== null) return;
    // Keys already present are overwritten by the added values.
    this.resources.putAll(map);
  }
  
  public void addResources(GlobalResources resources) {
    if( resources== null) return;
    this.resources.putAll(resources.resources);
  }
    
  //<editor-fold defaultstate="collapsed" desc="Primitive access">
  /**
   * Assemble the string to be looked up from the given name and state. 
   * The rules depend on the availability of name and state and will use the
   * most specific, leaving out name and state if possible.
   * <p>
   * The method makes sure the full key only used significant delimiters, i.e.
   * a potential dot is always followed by non-delimiter (brackets or dots)
   * <p>
   * Here are some examples:<ul>
   * <li>concat("a","b","c") returns "a#c.b"
   * <li>concat("a.b","","d") returns "a.b#d"
   * <li>concat("","b","") returns "b"
   * 
   */
  private String concat(String element, final String name, final String state) {
    // At least one of element, name or state must be non-empty, or the final assertion fails.
    String string1 = element == null ? "" : element;
    String _name  = ((name  == null) || (name.length()  == 0) ? "" : name );
    String _state  = ((state == null) || (state.length() == 0) ? "" : state);
    assert !_name .startsWith(".");
    assert !_state.startsWith("#");
    string1 += (_state.length()>0   ? "#"+_state : "");
    String full = string1 + ( ((string1.length() > 0) && (_name.length() > 0)) ? "." : "") 
      + _name;
    assert full.length() > 0;
    return full;
  }
  
  
  protected String getString(final String element, final String name, final String state) {
    String _element = element == null ? "" : element;
    String _name = name;
    // Handle arrays in element
    String array = null;
    // An indexed element such as "list[2].x" is split into "list", "[2]" and the name prefix "x.".
    // The +2 skips the "]" and the dot after it.
    if( _element.lastIndexOf("]") > 0 ) {
      array = _element.substring(_element.lastIndexOf('['), _element.lastIndexOf(']')+1);
      if( _element.lastIndexOf(']')+1 < _element.length()) {
        _name = _element.substring(_element.lastIndexOf(']')+2)
          + ((_name == null || _name.length() == 0) ? "" : "." + _name);
      }
      _element = _element.substring(0, _element.lastIndexOf('['));
    }
    // This fallback key drops every index: element "a[1].b[2]" with name "c" gives "a.b.c".
    String without = concat(_element, _name, "");
    while(without.lastIndexOf("[")>0) {
      without = without.substring(0,without.lastIndexOf("["))+without.substring(1+without.lastIndexOf("]"));
    }
    // Keys with the state come before keys without it, and indexed keys come before unindexed
    // ones. So "list#hover.x.c" beats "list[2].x.c".
    String[] strings = array == null 
            ?  new String[]{ concat(_element, _name, state), concat(_element, _name, "")}
            :  new String[]{ 
              concat(_element+array, _name, state), concat(_element,_name,state), 
              concat(_element+array, _name, ""), concat(_element , _name, ""),
              without
            };
    for(String s : strings) {
      if( resources.containsKey(s)) {
        // A key present with an empty value yields "" rather than null, so hasKey reports it as
        // present.
        return resources.get(s).length()>0 ? resources.get(s) : "";
      }
    }
    return null;
  }
  

  public Integer getInteger(final String element, final String name, final String state) {
    String value = getString(element, name, state);
    if (value == null) {
      return null;
    }
    // Throws NumberFormatException for non-numeric text, including an empty value.
    return Integer.parseInt(value);
  }


  public Double getDouble(final String element, final String name, final String state) {
    String value = getString(element, name, state);
    if (value == null) {
      return null;
    }
    // This uses plain Double.parseDouble, so "50%" throws here. Only getInsetsD accepts percents.
    return Double.parseDouble(value);
  }

  /**
   * A trailing "%" divides by 100: "50%" gives 0.5, while "12.5" stays 12.5.
   */
  public static double parseDouble(String value) throws NumberFormatException {
    if (value.endsWith("%")) {
      return Double.parseDouble(value.substring(0, value.length() - 1)) / 100;
    } else {
      return Double.parseDouble(value);
    }
  }


  public Color getColor(final String element, final String name, String state) {
    String value = getString(element, name, state);
    if (value == null) {
      return null;
    }
    // A value like "#FF0000" is decoded as hex, and a NumberFormatException from bad hex is not
    // caught. Any other value names a static Color field case-insensitively: "red" gives
    // Color.RED, and an unknown name yields null.
    if (value.startsWith("#")) {
      return Color.decode(value);
    } else {
      try {
        return (Color) Class.forName("java.awt.Color").getField(value.toUpperCase()).get(null);
      } catch (Exception ex) {
        return null;
      }
    }
  }

  public Border getLineBorder(final String element, final String name, String state) {
    Color color = getColor(element, name, state);
    if (color == null) {
      return null;
    } else {
      // The border thickness is fixed at 2 pixels.
      return BorderFactory.createLineBorder(color, 2);
    }
  }

  public ImageIcon getIcon(final String element, final String name, String state) {
    String value = getString(element, name, state);
    File file = MaterialHandler.getInstance().find(value);
    if (file == null) {
      return null;
    }
    InputStream in = Crypto.getInstance().aes_decrypt(file);
    try {
      BufferedImage image = ImageIO.read(in);
      // ImageIO.read returns null when no registered reader recognises the data, and that becomes
      // a null icon.
      return image == null ? null : new ImageIcon(image);
    } catch (IOException ex) {
      Logger.getLogger(GlobalResources.class.getName()).log(Level.INFO, "Failure decoding Image: {0}", value);
      Logger.getLogger(GlobalResources.class.getName()).log(Level.INFO, "Exception", ex);
      return null;
    } finally {
      try {
        in.close();
      } catch (IOException ex) {
        Logger.getLogger(GlobalResources.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }


  public BufferedImage getImage(final String element, final String name, String state) {
    String value = getString(element, name, state);
    File file = MaterialHandler.getInstance().find(value);
    if (file == null) {
      return null;
    }
    InputStream in = null;
    try {
      in = Crypto.getInstance().aes_decrypt(file);
      return ImageIO.read(in);
    } catch (IOException ex) {
      Logger.getLogger(GlobalResources.class.getName()).log(Level.INFO, "Failure decoding Image: {0}", value);
      Logger.getLogger(GlobalResources.class.getName()).log(Level.INFO, "Exception", ex);
      return null;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException ex) {
      }
    }
  }

  public BufferedImage[] getImages(final String element, final String name, String state) {
    // The state is part of the count prefix, so with a state only "el#state.name[i]" keys are
    // counted. Each item lookup still falls back to the stateless key. Missing indices leave null
    // entries.
    int count = getCount(element, name, state);
    BufferedImage[] images = new BufferedImage[count];
    for (int i = 0; i < count; i++) {
      images[i] = getImage(element, name + "[" + i + "]", state);
    }
    return images;
  }

  public ImageIcon[] getIcons(final String element, final String name, String state) {
    int count = getCount(element, name, state);
    ImageIcon[] icons = new ImageIcon[count];
    for (int i = 0; i < count; i++) {
      icons[i] = getIcon(element, name + "[" + i + "]", state);
    }
    return icons;
  }

  public Sound getSound(final String element, final String name, String state) {
    String value = getString(element, name, state );
    File file = MaterialHandler.getInstance().find(value);
    if (file == null) {
      return null;
    }
    return new Sound(file);
  }

  public InsetsD getInsetsD(final String element, final String name, String state) {
    String value = getString(element, name, state);
    if (value == null) {
      return null;
    }
    // Values are split on single spaces, so two adjacent spaces give an empty token that
    // parseDouble rejects. Each token may be a percent: "10% 5" gives 0.1 and 5.0. Only 1 to 4
    // values are accepted.
    String[] splits = value.split(" ");
    switch (splits.length) {
      case 1:
        return new InsetsD(parseDouble(splits[0]));
      case 2:
        return new InsetsD(parseDouble(splits[0]), parseDouble(splits[1]));
      case 3:
        return new InsetsD(parseDouble(splits[0]), parseDouble(splits[1]), parseDouble(splits[2]));
      case 4:
        return new InsetsD(parseDouble(splits[0]), parseDouble(splits[1]), parseDouble(splits[2]), parseDouble(splits[3]));
      default:
        assert false;
        return null;
    }
  }
  
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc="Array handling">  
  
  /**
   * Check if a key is present (used in other methods, too)
   * @param name
   * @return 
   */
  public boolean hasKey(final String element, final String name, String state) {
    // Also true for a key whose value is empty.
    return (getString(element, name, state) != null);
  }
      
  /**
   * Return the length of the array <b>name[]</b>, 
   * taking into account all indexes that might gave been set
   * @param name
   * @return 
   */
  
  public int getCount(final String element, final String name, String state) {
    // Returns the highest numeric index plus one, counting gaps: keys "a.b[0]" and "a.b[4].x" give
    // 5. Non-numeric indices are skipped, and no match gives 0.
    String prefix = concat(element,name,state) + "[";
    int maxint = -1;
    for (String key : resources.keySet()) {
      if (key.startsWith(prefix)) {
        try {
          // lastIndexOf finds the "[" just appended, even when the element itself contains
          // indices.
          int length = prefix.lastIndexOf("[");
          int val = Integer.parseInt(key.substring(length + 1, 
            key.indexOf("]", length)));
          maxint = Math.max(maxint, val);
        } catch (NumberFormatException ex) {
          // Nothing to do here.
        }
      }
    }
    return maxint + 1;
  }  
  
  
  /**
   * Return the length of the array <b>name[]</b>, 
   * taking into account the number of indexes -- this essentially counts 
   * matching keys
   * @param name
   * @return 
   */
  
  public int getFullCount(final String element, final String name, String state) {
    // This counts matching keys, not distinct indices: "a.b[0].x" and "a.b[0].y" count as two.
    // Non-numeric and empty indices count too.
    String prefix = concat(element,name,state) + "[";
    int count = 0;
    for (String key : resources.keySet()) {
      if (key.startsWith(prefix)) {
        int length = prefix.lastIndexOf("[");
        if( key.indexOf("]", length)>length)
          count ++;
      }
    }
    return count;
  
  }
  
  /**
   * Return all items of an array, independent of their integers  
   * @param name
   * @return 
   */
  
  public String[] getArrayItems(final String element, final String name, String state) {
    String prefix = concat(element,name,state) + "[";
    // Using a set means each index appears once and the order is unspecified. Non-numeric and
    // empty indices are included.
    Set<String> strings = new HashSet<>();
    for (String key : resources.keySet()) {
      if (key.startsWith(prefix)) {
        try {
          int length = prefix.lastIndexOf("[");
          int end = key.indexOf("]", length);
          if( length < end) {
            strings.add(key.substring(length + 1, end));
          }
        } catch (NumberFormatException ex) {
          // Nothing to do here.
        }
      }
    }
    return strings.toArray(new String[strings.size()]);
  }
  
  //</editor-fold>
    
  /**
   * Register every resource value that looks like a file path with the loader.
   * @param loader 
   */
  
  //<editor-fold defaultstate="collapsed" desc="preloading">  
  public void preload(MaterialLoader loader) {
    // Only values that pass isPath are registered, so colors, numbers and plain text are skipped.
    for( String v : resources.values()) {
      if( isPath(v)) loader.addFile(v);
    }
  }
  
  
  /**
   * Joins with one slash: "a/" + "b" and "a" + "/b" both give "a/b". If either side is null or
   * empty, the other is returned unchanged.
   */
  public static String concatPathes(String prefix, String suffix) {
      if (prefix==null) return suffix;
      if (suffix==null) return prefix;
      if (prefix.length()==0) return suffix;
      if (suffix.length()==0) return prefix;
      if (!suffix.startsWith("/")) {
        suffix = "/"+suffix;
      }
      if (prefix.endsWith("/")) {
          prefix = prefix.substring(0,prefix.length()-1);
      }
      return prefix + suffix;
  }
  
  
  public static boolean isPath(String path) {
    if( path.contains(":")) return false;
    if( path.endsWith(".")) return false;
    int dot = path.lastIndexOf('.');
    int slash = path.lastIndexOf('/');
    return ( dot>=0 && slash>=0 && dot > slash);
  }
    
  @Override
  public String toString() {
    return resources.toString();
  }
  
  //</editor-fold>
  
}
