package de.mimeren.tools.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.util.logging.Logger;

/**
 * Static helpers for tiling, scaling and graying images.
 */
public class ImageUtilities {

    /**
     * Tiles mc over newSize on gc. It draws mc once at the origin, then doubles the copied area
     * with copyArea on each step, so the number of copies grows logarithmically. Example: w = 30
     * and width 100 copies 30, then 60, then 120 pixels; anything past 100 is left to gc's clip.
     * The asserts run only when assertions are enabled.
     */
    public static void repeat(Image mc, Graphics gc, Dimension newSize, Component c) {
        int h = mc.getHeight(c);
        int w = mc.getWidth(c);
        assert h > 0;
        assert w > 0;
        assert gc != null;

        // copyArea copies pixels already on gc, so this first draw must come before both loops.
        gc.drawImage(mc, 0, 0, c);
        int z = w;
        while (z < newSize.width) {
            gc.copyArea(0, 0, z, h, z, 0);
            z *= 2;
        }
        // The vertical pass copies full newSize.width bands, so it relies on the horizontal pass
        // having already filled the first band.
        z = h;
        while (z < newSize.height) {
            gc.copyArea(0, 0, newSize.width, z, 0, z);
            z *= 2;
        }
    }

    /**
     * Draws mc on g at offset o. A matching size is drawn unchanged, and growth in both dimensions
     * is stretched bicubically. Anything else (shrinking, or growing in one dimension only) goes
     * through getFasterScaledInstance for a BufferedImage, or is drawn scaled directly for any
     * other image. The stretching branch casts g
     * to Graphics2D and leaves its interpolation and rendering hints set for later drawing.
     */
    public static void scale(Image mc, Graphics g, Dimension newSize, Offset o, Component c) {
        assert mc != null;

        // getWidth(null) and getHeight(null) return -1 while an image's size is not yet known, so
        // such an image matches neither size branch.
        if (newSize.width == mc.getWidth(null) && newSize.height == mc.getHeight(null)) {
            // no scaling needed. draw directly
            g.drawImage(mc, o.left, o.top, c);
        } else if (newSize.width > mc.getWidth(null) && newSize.height > mc.getHeight(null)) {
            // if this is a large scaleing. then permit 2D scaleing
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            ((Graphics2D) g).drawImage(mc, o.getLeft(), o.getTop(), newSize.width, newSize.height, null);
        } else if (mc instanceof java.awt.image.BufferedImage) {

            // else it is a shrink

            g.drawImage(getFasterScaledInstance((BufferedImage) mc, newSize.width, newSize.height, RenderingHints.VALUE_INTERPOLATION_BICUBIC, true), o.getLeft(), o.getTop(), c);
        } else {
            // A non-BufferedImage that must shrink is drawn scaled directly; a message is logged.
            g.drawImage(mc, o.getLeft(), o.getTop(), newSize.width, newSize.height, c);
            System.err.println("Damn!");
            Logger.getLogger(ImageUtilities.class.getName()).severe("No action defined");
        }
    }

    /**
     * Returns a new image instead of drawing. The offset only affects the enlarging branch, where
     * it pads the canvas on the left and top. The equal-size copy and the shrink result ignore it.
     */
    public static BufferedImage scale(BufferedImage mc, Dimension newSize, Offset o) {
        assert mc != null;

        if (newSize.width == mc.getWidth(null) && newSize.height == mc.getHeight(null)) {
            // no scaling needed. return a plain copy
            BufferedImage bi = new java.awt.image.BufferedImage(mc.getWidth(), mc.getHeight(),
                    mc.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : mc.getType());
            bi.getGraphics().drawImage(mc, 0, 0, null);
            return bi;
        } else if (newSize.width > mc.getWidth(null) && newSize.height > mc.getHeight(null)) {
            // if this is a large scaleing. then permit 2D scaleing
            BufferedImage bi = new java.awt.image.BufferedImage(newSize.width + o.left, newSize.height + o.top,
                    mc.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : mc.getType());
            // The canvas is newSize plus the offset, so the stretched image placed at the offset
            // fits exactly. Example: 100x50 at left 10, top 5 gives a 110x55 canvas.
            Graphics2D gc = bi.createGraphics();
            gc.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            gc.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            gc.drawImage(mc, o.getLeft(), o.getTop(), newSize.width, newSize.height, null);
            gc.dispose();
            return bi;
        } else if (mc instanceof java.awt.image.BufferedImage) {

            // else it is a shrink

            return getFasterScaledInstance(mc, newSize.width, newSize.height, RenderingHints.VALUE_INTERPOLATION_BICUBIC, true);
        } else {
            System.err.println("Damn!");
            Logger.getLogger(ImageUtilities.class.getName()).severe("No action defined");
        }
        return null;
    }

    /**
     * Convenience method that returns a scaled instance of the provided
     * {@code BufferedImage}.
     * This is a slower version of getFasterScaledInstance().

     * @param img the original image to be scaled
     * @param targetWidth the desired width of the scaled instance,
     *    in pixels
     * @param targetHeight the desired height of the scaled instance,
     *    in pixels
     * @param hint one of the rendering hints that corresponds to
     *    {@code RenderingHints.KEY_INTERPOLATION} (e.g.
     *    {@code RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR},
     *    {@code RenderingHints.VALUE_INTERPOLATION_BILINEAR},
     *    {@code RenderingHints.VALUE_INTERPOLATION_BICUBIC})
     * @param higherQuality if true, this method will use a multi-step
     *    scaling technique that provides higher quality than the usual
     *    one-step technique (only useful in downscaling cases, where
     *    {@code targetWidth} or {@code targetHeight} is
     *    smaller than the original dimensions, and generally only when
     *    the {@code BILINEAR} hint is specified)
     * @return a scaled version of the original {@code BufferedImage}
     */
    @Deprecated
    public static BufferedImage getScaledInstance(BufferedImage img,
            int targetWidth,
            int targetHeight,
            Object hint,
            boolean higherQuality) {
        // The result is always INT_RGB or INT_ARGB, chosen by transparency, so the input's own
        // image type is not kept.
        int type = (img.getTransparency() == java.awt.Transparency.OPAQUE)
                ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage ret = img;
        int w, h;
        if (higherQuality) {
            // Use multi-step technique: start with original size, then
            // scale down in multiple passes with drawImage()
            // until the target size is reached; never start below the
            // target size, so enlarged dimensions are reached in one pass
            w = Math.max(img.getWidth(), targetWidth);
            h = Math.max(img.getHeight(), targetHeight);
        } else {
            // Use one-step technique: scale directly from original
            // size to target size with a single drawImage() call
            w = targetWidth;
            h = targetHeight;
        }
        
        // Each pass halves any dimension still above its target and clamps it at the target.
        // Dimensions already at their target stay put. Example: 800 wide to 100 takes passes at
        // 400, 200 and 100, while a one-step call or a pure enlargement finishes after one pass.
        // Targets must be positive, or BufferedImage rejects the size.
        do {
            if (higherQuality && w > targetWidth) {
                w /= 2;
                if (w < targetWidth) {
                    w = targetWidth;
                }
            }
            
            if (higherQuality && h > targetHeight) {
                h /= 2;
                if (h < targetHeight) {
                    h = targetHeight;
                }
            }
            
            // Every pass allocates a fresh image of that pass's size and reads from the previous
            // one.
            BufferedImage tmp = new BufferedImage(w, h, type);
            Graphics2D g2 = tmp.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
            g2.drawImage(ret, 0, 0, w, h, null);
            g2.dispose();
            
            ret = tmp;
        } while (w != targetWidth || h != targetHeight);
        
        return ret;
    }
    
    /**
     * Convenience method that returns a scaled instance of the provided {@code BufferedImage}.
     *
     * @param img the original image to be scaled
     * @param targetWidth the desired width of the scaled instance, in pixels
     * @param targetHeight the desired height of the scaled instance, in pixels
     * @param hint one of the rendering hints that corresponds to
     * {@code RenderingHints.KEY_INTERPOLATION} (e.g.
     * {@code RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR},
     * {@code RenderingHints.VALUE_INTERPOLATION_BILINEAR},
     * {@code RenderingHints.VALUE_INTERPOLATION_BICUBIC})
     * @param higherQuality if true, this method will use a multi-step scaling technique that provides
     * higher quality than the usual one-step technique (only useful in downscaling cases, where
     * {@code targetWidth} or {@code targetHeight} is smaller than the original dimensions, and generally
     * only when the {@code BILINEAR} hint is specified)
     * @return a scaled version of the original {@code BufferedImage}
     */
    public static BufferedImage getFasterScaledInstance(BufferedImage img,
            int targetWidth,
            int targetHeight,
            Object hint,
            boolean higherQuality) {
        // Like getScaledInstance, but opaque images reuse one scratch buffer across passes. The
        // result is INT_RGB or INT_ARGB whatever the input type.
        int type = (img.getTransparency() == Transparency.OPAQUE)
                ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage ret = img;
        BufferedImage scratchImage = null;
        Graphics2D g2 = null;
        
        int w, h;
        // prevW and prevH track the valid region of the source, which can be smaller than the
        // reused buffer.
        int prevW = ret.getWidth();
        int prevH = ret.getHeight();
        boolean isTranslucent = img.getTransparency() != Transparency.OPAQUE;
        
        if (higherQuality) {
            // Use multi-step technique: start with original size, then
            // scale down in multiple passes with drawImage()
            // until the target size is reached; never start below the
            // target size, so enlarged dimensions are reached in one pass
            w = Math.max(img.getWidth(), targetWidth);
            h = Math.max(img.getHeight(), targetHeight);
        } else {
            // Use one-step technique: scale directly from original
            // size to target size with a single drawImage() call
            w = targetWidth;
            h = targetHeight;
        }
        
        do {
            if (higherQuality && w > targetWidth) {
                w /= 2;
                if (w < targetWidth) {
                    w = targetWidth;
                }
            }
            
            if (higherQuality && h > targetHeight) {
                h /= 2;
                if (h < targetHeight) {
                    h = targetHeight;
                }
            }
            
            // Opaque images keep drawing into the first-pass buffer, each smaller pass landing in
            // its top-left corner. Translucent images get a fresh buffer every pass, so pixels
            // from the larger previous pass cannot show through transparent areas.
            if (scratchImage == null || isTranslucent) {
                // Use a single scratch buffer for all iterations
                // and then copy to the final, correctly-sized image
                // before returning
                scratchImage = new BufferedImage(w, h, type);
                g2 = scratchImage.createGraphics();
            }
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
            // Only the prevW x prevH corner holds the last pass, so the source rectangle is given
            // explicitly rather than the whole buffer.
            g2.drawImage(ret, 0, 0, w, h, 0, 0, prevW, prevH, null);
            prevW = w;
            prevH = h;
            ret = scratchImage;
        } while (w != targetWidth || h != targetHeight);
        
        if (g2 != null) {
            g2.dispose();
        }
        
        // If we used a scratch buffer that is larger than our target size,
        // create an image of the right size and copy the results into it
        if (targetWidth != ret.getWidth() || targetHeight != ret.getHeight()) {
            scratchImage = new BufferedImage(targetWidth, targetHeight, type);
            g2 = scratchImage.createGraphics();
            g2.drawImage(ret, 0, 0, null);
            g2.dispose();
            ret = scratchImage;
        }
        
        return ret;
    }

    /**
     * Returns a grayscale copy of the same size, stored in a premultiplied 4-byte ABGR image.
     */
    public static BufferedImage getGrayedInstance(BufferedImage img) {
        BufferedImage grayscale = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_4BYTE_ABGR_PRE);
        ColorConvertOp colorConvert = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
        colorConvert.filter(img, grayscale);
        return grayscale;
    }
}
