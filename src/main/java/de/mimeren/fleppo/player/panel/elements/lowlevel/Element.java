package de.mimeren.fleppo.player.panel.elements.lowlevel;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.helpers.MouseClick;
import de.mimeren.tools.listeners.FleppoListeners;
import de.mimeren.tools.ogg.Sound;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Base for clickable panel elements. It plays event sounds, notifies ElementListeners on clicks,
 * and pads every state border to one common size so switching borders never changes the insets.
 */
public class Element extends Panel {

    /**
     * Registerd event listeners.
     */
    private FleppoListeners listeners = new FleppoListeners();
    private EventProperties<Sound> sounds;
    private StatusProperties<javax.swing.border.Border> border;
    /**
     * The borders actually installed: each entry of border padded to the largest insets among all
     * states. An unset state gets an empty border of that size.
     */
    private StatusProperties<javax.swing.border.Border> borderCache;
    private ElementStatus status;

    /**
     * Konstruktor mit Standart-Layout.
     */
    public Element() {
        super();
        // A removed element gets no mouseExited, so hover is cleared here; otherwise it would keep
        // its hover border when added again.
        this.addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(AncestorEvent event) {
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                setHover(false);
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });
        this.border = new StatusProperties<javax.swing.border.Border>();
        this.borderCache = new StatusProperties<javax.swing.border.Border>();
        this.status = new ElementStatus();
        this.sounds = new EventProperties<Sound>();

        addMouseListener();
    }

    /**
     * Konstruktor mit dem Standart-Layout und den angegebenen Resourcen.
     */
    public Element(ElementResources resources) {
        // Calls this() first, so the border, sound and status holders exist before setResources
        // fills them.
        this();

        this.setResources(resources);
    }

    /**
     * Fügt einen ElementListener hinzu.
     */
    public void addElementListener(ElementListener listener) {
        listeners.add(ElementListener.class, listener);
    }

    /**
     * Entfernt einen ElementListener.
     */
    public void removeElementListener(ElementListener listener) {
        listeners.remove(ElementListener.class, listener);
    }

    /**
     * A null sound is ignored, and a sound that is still playing is not restarted.
     */
    private static void playSound(Sound s) {
        if (s != null && !s.isPlaying()) {
            s.play();
        }
    }

    /**
     * Spielt den click-sound ab und feuert den ElementListener event
     * 'elementClicked'.
     */
    protected synchronized void onElementClicked() {
        playSound(getClickSound());
        ElementListener[] l = listeners.getListeners(ElementListener.class);
        for (ElementListener e : l) {
            e.elementClicked(this);
        }
    }

    /**
     * Spielt den focus-sound ab.
     */
    protected synchronized void onElementFocusChanged() {
        playSound(getFocusSound());
    }

    /**
     * Spielt den hover-sound ab, setzt den passenden Rahmen und gibt den
     * Hover-Status an die Kind-Elemente weiter.
     */
    protected synchronized void onElementHoverChanged() {
        // Runs on every hover update, even without a change, so the hover sound can play again
        // once the previous one has finished.
        if (isHover()) {
            playSound(getHoverSound());
        }
        // While locked, isHover is false, so the normal border shows. Without a hover border it
        // also falls back to normal.
        super.setNormalBorder((isHover() && border.hover != null) ? borderCache.hover : borderCache.normal);
        // Hover is pushed to direct child Elements, which pass it on in turn, so the whole subtree
        // follows its parent.
        if (isHover()) {
            for (Component c : getComponents()) {
                if (c instanceof Element) {
                    ((Element) c).setHover(true);
                }
            }
        } else {
            for (Component c : getComponents()) {
                if (c instanceof Element) {
                    ((Element) c).setHover(false);
                }

            }
        }

    }

    /**
     * Spielt den 'selected' Sound ab.
     */
    protected synchronized void onElementSelectedChanged() {
        playSound(getSelectedSound());
    }

    /**
     * Spielt den 'locked' Sound ab.
     */
    protected synchronized void onElementLockChanged() {
        playSound(getLockSound());
    }

    /**
     * Fügt MouseListener zum Handling hinzu.
     */
    private void addMouseListener() {
        this.addMouseListener(new MouseClick(new MouseAdapter() {

            /**
             * Führe {@link #onElementClicked()} aus.
             */
            @Override
            public void mouseClicked(MouseEvent event) {
                Element.this.onElementClicked();
            }

            /**
             * Setze Element auf Hover.
             */
            @Override
            public void mouseEntered(MouseEvent event) {
                Element.this.setHover(true);
            }

            /**
             * Entferne den Hover-Status des Elements.
             */
            @Override
            public void mouseExited(MouseEvent event) {
                Element.this.setHover(false);
            }

        }));
    }

    /* ------------ Getters und Setters ------------------------------------ */
    /**
     * Setzt die Resourcen für dieses Element.
     *
     * @param r die
     * {@link de.mimeren.fleppo.player.panel.ElementResources}
     */
    @Override
    public void setResources(ElementResources r) {
        // With null resources only the superclass is updated; borders and sounds keep their
        // current values.
        super.setResources(r);
        if (r == null) {
            return;
        }

        setNormalBorder(r.getLineBorder("border"));
        setHoverBorder(r.getLineBorder("border", "hover"));

        // A "sound" entry takes precedence over "click-sound". The selected sound is never set
        // from resources.
        if (r.hasProperty("sound")) {
            setClickSound(r.getSound("sound"));
        } else {
            setClickSound(r.getSound("click-sound"));
        }
        setHoverSound(r.getSound("hover-sound"));
        setFocusSound(r.getSound("focus-sound"));
        setLockSound(r.getSound("lock-sound"));
    }

    /**
     * The hover logic runs before the lock sound, so the hover border drops as soon as the element
     * is locked.
     */
    public void setLock(boolean l) {
        status.setLocked(l);
        onElementHoverChanged();
        onElementLockChanged();
    }

    public boolean getLock() {
        return status.isLocked();
    }

    public final void setHover(boolean h) {
        status.setHovered(h);
        onElementHoverChanged();
    }

    /**
     * The hovered flag survives locking; after unlocking, isHover reports it again.
     */
    public boolean isHover() {
        return status.isLocked() ? false : status.isHovered();
    }

    /**
     * Returns the click sound for this element.
     *
     * @return Sound object or null.
     * @see Sound
     */
    public Sound getClickSound() {
        return sounds.click;
    }

    /**
     * Setzt den click-sound für das Element.
     */
    public void setClickSound(Sound s) {
        sounds.click = s;
    }

    /**
     * Returns the hover sound for this element.
     *
     * @return Sound object or null.
     * @see Sound
     */
    public Sound getHoverSound() {
        return sounds.hover;
    }

    /**
     * Setzt den hover-sound für das Element.
     */
    public void setHoverSound(Sound s) {
        sounds.hover = s;
    }

    /**
     * Returns the focus sound for this element.
     *
     * @return Sound object or null.
     * @see Sound
     */
    public Sound getFocusSound() {
        return sounds.focus;
    }

    /**
     * Setzt den focus-sound für das Element.
     */
    public void setFocusSound(Sound s) {
        sounds.focus = s;
    }

    /**
     * Gets the Sound that is played when the element is selected.
     *
     * @return Sound object or null.
     * @see Sound
     */
    public Sound getSelectedSound() {
        return sounds.select;
    }

    /**
     * Setzt den select-sound für das Element.
     */
    public void setSelectedSound(Sound s) {
        sounds.select = s;
    }

    /**
     * Returns the Sound that is played when the Element is locked.
     *
     * @return Sound object or null.
     * @see Sound
     */
    public Sound getLockSound() {
        return sounds.lock;
    }

    /**
     * Setzt den lock-sound für das Element.
     */
    public void setLockSound(Sound s) {
        sounds.lock = s;
    }

    public void setHoverBorder(javax.swing.border.Border b) {
        border.hover = b;
        revalidateBorderCache();

        // Installs the padded cache entry, not b itself, so the insets match all other states.
        super.setNormalBorder((isHover() && border.hover != null) ? borderCache.hover : borderCache.normal);
    }

    public javax.swing.border.Border getHoverBorder() {
        return border.hover;
    }

    @Override
    public void setNormalBorder(javax.swing.border.Border b) {
        border.normal = b;
        revalidateBorderCache();
        super.setNormalBorder((isHover() && border.hover != null) ? borderCache.hover : borderCache.normal);

    }

    @Override
    public javax.swing.border.Border getNormalBorder() {
        // Returns the border as set, without the padding.
        return border.normal;
    }

    class StatusProperties<T> {

        public T normal;
        public T focus;
        public T hover;
        public T selected;
        public T locked;

        /**
         * Precedence is locked, selected, hover, focus, then normal. A locked state without its
         * own value falls straight back to normal.
         */
        public T get(ElementStatus status) {
            if (status.isLocked()) {
                return locked != null ? locked : normal;
            } else if (status.isSelected() && selected != null) {
                return selected;
            } else if (status.isHovered() && hover != null) {
                return hover;
            } else if (status.isFocussed() && focus != null) {
                return focus;
            }
            return normal;
        }

        /**
         * Always five entries in a fixed order, nulls included; callers must skip the nulls.
         */
        public List<T> all() {
            List<T> list = new ArrayList<T>();
            list.add(normal);
            list.add(focus);
            list.add(hover);
            list.add(selected);
            list.add(locked);
            return list;
        }
    }

    class EventProperties<T> {

        public T click;
        public T hover;
        public T focus;
        public T select;
        public T lock;
    }

    /**
     * Widens a in place to the larger inset on each side; a null b leaves a unchanged.
     */
    private static void maxInsets(Insets a, Insets b) {
        if (b == null) {
            return;
        }
        a.set(Math.max(a.top, b.top), Math.max(a.left, b.left), Math.max(a.bottom, b.bottom), Math.max(a.right, b.right));
    }

    private static Insets subInsets(Insets a, Insets b) {
        if (b == null) {
            return a;
        }
        // Per-side difference clamped at zero: the padding still needed to reach a.
        return new Insets(Math.max(0, a.top - b.top), Math.max(0, a.left - b.left), Math.max(0, a.bottom - b.bottom), Math.max(0, a.right - b.right));
    }

    /**
     * Must run after every border change. Example: normal insets of 1 and hover insets of 3 on all
     * sides give a maximum of 3, so normal gets 2 pixels of empty padding and hover stays as it
     * is.
     */
    private void revalidateBorderCache() {
        Insets i = new Insets(0, 0, 0, 0);
        for (javax.swing.border.Border b : border.all()) {
            if (b != null) {
                maxInsets(i, b.getBorderInsets(this));
            }
        }

        borderCache.normal = enlargeBorder(border.normal, i);
        borderCache.hover = enlargeBorder(border.hover, i);
        borderCache.focus = enlargeBorder(border.focus, i);
        borderCache.locked = enlargeBorder(border.locked, i);
        borderCache.selected = enlargeBorder(border.selected, i);
    }

    private javax.swing.border.Border enlargeBorder(javax.swing.border.Border b, Insets insets) {
        if (b == null) {
            return new EmptyBorder(insets);
        }
        // A border already at the target insets is used as it is, without wrapping.
        if (insets.equals(b.getBorderInsets(this))) {
            return b;
        }
        return new CompoundBorder(b, new EmptyBorder(subInsets(insets, b.getBorderInsets(this))));
    }
}
