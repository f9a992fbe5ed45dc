/*
 * Loads the menu images once, when the class is initialised, from "resources/images" resolved
 * against CenteredMenu's package. A missing file throws IllegalArgumentException during static
 * initialisation, so the class fails to load; a read error is logged and leaves that field null.
 */
package de.mimeren.fleppo.player.menus;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public final class Resources
{
    private Resources()
    {
    }

    public static final BufferedImage
            imgLogo = readImage("logo.png"),
            imgLogoVertical = readImage("logo_vertical.png"),
            imgBackgroundArea = readImage("background-light.jpg"),
            imgBackgroundButtons = readImage("background.jpg"),
            imgBackgroundActive = readImage("background-active.jpg"),
            
            imgTherapistModelYellow = readImage("logogen_yellow.m.png"),
            imgTherapistModelGreen = readImage("logogen_green.m.png"),
            imgTherapistModelHighlight = readImage("logogen_green_red.m.png"),
            imgTherapistModelYellowSmall = readImage("logogen_yellow.s.png"),
            imgTherapistModelGreenSmall = readImage("logogen_green.s.png"),
            imgTherapistModelHighlightSmall = readImage("logogen_green_red.s.png");

    /**
     * Resolves the name against CenteredMenu's resources; it throws when the file is absent and
     * returns null on an IOException.
     */
    public static BufferedImage readImage(String fileName)
    {
        URL url = CenteredMenu.class.getResource("resources/images/" + fileName);
        if (url == null)
        {
            throw new IllegalArgumentException("Image not fount: " + fileName);
        }

        try
        {
            return ImageIO.read(url);
        }
        catch (IOException ex)
        {
            Logger.getLogger(CenteredMenu.class.getName()).log(Level.SEVERE, "Fehler beim Laden des Menüs!", ex);
            return null;
        }
    }
}
