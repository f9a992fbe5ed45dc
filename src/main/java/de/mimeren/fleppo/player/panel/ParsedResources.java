/*
 * Reads the text, background colour, background image and sound of one scope into four fixed
 * Status snapshots: normal, hover, help and help-hover. The two hover snapshots ask for the same
 * keys with state "hover". Each lookup goes through ElementResources, so missing entries become
 * null fields.
 */
package de.mimeren.fleppo.player.panel;

import de.mimeren.tools.ogg.Sound;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Assemble commonly used parsed resources for element resources, given a
 * perspective.
 */

public class ParsedResources {

  public final Status normal;
  public final Status hovered;

  public final Status help;
  public final Status helpHover;

  
  /**
   * A Status is an immutable set of four values. Any of its fields may be null when no key
   * matched.
   */
  public class Status {
    public final Color bgColor;
    public final Image bgImage;
    public final Sound sound;
    public final String text;
        
    public Status(String text, Color bgColor, Image bgImage, Sound sound) {
      this.bgColor = bgColor;
      this.bgImage = bgImage;
      this.sound = sound;
      this.text = text;
    }
    
  }
  
  
  public ParsedResources(ElementResources er) {
    
    // Set the strings
    String text = er.getString("text");
    Color bgColor = er.getColor("background-color");
    BufferedImage bgImage = er.getImage( "background");
    Sound sound = er.getSound("sound");
    this.normal = new Status(text, bgColor, bgImage, sound);
    
    // A hover lookup falls back to the plain key when no "#hover" key exists, so a hovered field
    // equals the normal one unless it is overridden.
    text = er.getString("text", "hover");
    bgColor = er.getColor( "background-color", "hover");
    bgImage = er.getImage("background", "hover");
    sound = er.getSound("sound", "hover");
    this.hovered = new Status(text, bgColor, bgImage, sound);
    
    // Help values use separate key names, not a state, and they get their own "hover" variants
    // below.
    text = er.getString("help-text");
    bgColor = er.getColor("help-background-color");
    bgImage = er.getImage("help-background");
    sound = er.getSound("help-sound");
    this.help = new Status(text, bgColor, bgImage, sound);
    
    text = er.getString("help-text", "hover");
    bgColor = er.getColor("help-background-color", "hover");
    bgImage = er.getImage("help-background", "hover");
    sound = er.getSound("help-sound", "hover");
    this.helpHover = new Status(text, bgColor, bgImage, sound);
    
  }
  
}
