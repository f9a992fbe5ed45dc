package de.mimeren.tools.gui.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * This Layout Manager can be used in order to place the layout's children
 * on the layouts parent in a way that the Size prefferences for the childs is maintaned.
 * The parents initial dimension is not respected, instead the preferred and minimum
 * size of the parent are set to the requirements of its child components.
 * However, particular the methods {@code getPreferredSize} and {@code getMinimumSize}
 * can be used in order to obtain a reasonable, not nessecarily valid size. Refer
 * to {@code getPreferredSize}.
 */
public class HorizonLayout
        implements LayoutManager {

  /**
   * Both sizes are only updated by layoutContainer, so they stay 0x0 until the first layout.
   */
  private Dimension maxSize = new Dimension();
  private Dimension minSize = new Dimension();
  private int gap = 0;

  /**
   * The default horizontal layout manager has no gap.
   * This means that all components are placed directly next to each other
   */
  public HorizonLayout() {
  }

  /**
   * Creates a layout manager with a gap between the components
   * @param gap the number of pixels between two components
   */
  public HorizonLayout( int gap ) {
    this.gap = gap;
  }

  @Override
  public void addLayoutComponent( String name, Component comp ) {
  }

  @Override
  public void removeLayoutComponent( Component comp ) {
  }

  /**
   * returns the size computed during the last layout. This size is not
   * necessarily smaller or equal to the parent's dimension but instead the
   * smallest area that can contain all childs. that way the parent can be resized.
   *
   * @param parent
   * @return the prefferred Size
   */
  @Override
  public Dimension preferredLayoutSize( Container parent ) {
    return maxSize;
  }

  @Override
  public Dimension minimumLayoutSize( Container parent ) {
    return minSize;
  }

  /**
   * Place all components of this parent in horizontal order
   * and update the preffered and minimum size vectors
   *
   * @param parent the container where the components has to be packed
   */
  @Override
  public void layoutContainer( Container parent ) {
    Dimension r = parent.getSize();
    Insets i = parent.getInsets();
    r.width -= (i.left + i.right);
    r.height -= (i.top + i.bottom);
    // One gap precedes every component, the first included, so n components use n gaps.
    int sumgap = parent.getComponentCount() * gap;
    int maxheight = 0;
    int sumwidth = 0;
    // Widths are capped only when the row does not fit, and then every component gets an equal
    // share. Example: 300 inner width, three components and gap 10 leave (300 - 30) / 3 = 90 each.
    int dwidth = Integer.MAX_VALUE;


    // calculate max height and sum of width
    for (int k = 0; k < parent.getComponentCount(); k++) {
      Component c = parent.getComponent( k );
      Dimension cs = c.getPreferredSize();
      maxheight = Math.max( maxheight, cs.height );
      sumwidth += cs.width;
    }

    // calculate if there is enough space for all. If not.
    // then shorten widhtw. if not possible anymore then shorten height
    sumwidth += sumgap;
    if (sumwidth > r.width) {
      dwidth = (r.width - sumgap) / parent.getComponentCount();
    }
    // All children share one height: the tallest preferred height, clamped to the inner height.
    if (maxheight > r.height) {
      maxheight = r.height;
    }

    // center everything
    int x = (sumwidth > r.getWidth()) ? 0 : (int) (r.getWidth() - sumwidth) / 2;
    int y = (maxheight > r.getHeight()) ? 0 : (int) (r.getHeight() - maxheight) / 2;

    // this puts all on the pixel-space
    x += i.left + gap;
    y += i.top;


    // now place all on the x and y level.
    for (int k = 0; k < parent.getComponentCount(); k++) {
      Component c = parent.getComponent( k );
      Dimension cs = new Dimension( Math.min( c.getPreferredSize().width, dwidth ), maxheight );
      c.setSize( cs );
      c.setLocation( x, y );
      x += cs.width + gap;
    }
    // Both reported sizes are the preferred width total, including gaps but not insets, and the
    // clamped height.
    minSize = new Dimension( sumwidth, maxheight );
    maxSize = new Dimension( sumwidth, maxheight );
  }
}
