package de.mimeren.fleppo.player.panel.exercises.animation;

import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.tools.listeners.FleppoListeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Diese Klasse realisiert die Verwaltung von Animationen und entsprechendes Rendern.
 *
 */
public class Animator {
    
    /**
     * Liste der zu Animierenden Objekte.
     */
    private LinkedList<Animation> animations = new LinkedList<Animation>();
    
    /**
     * Die Menge der registrierten Animation Listener.
     */
    private FleppoListeners listeners = new FleppoListeners();
    
    /**
     * Eintrag für die Rate in FPS.
     */
    private int animation_rate = 25;    

    
    /**
     * Der Zeitnehmer für die Animationen.
     */
    private Timer tmr = null;

    /**
     * Element das animiert werden soll.
     */
	private Element elem = null;

    public void addAnimationListener(AnimationListener listener) {
    	// Listeners are stored and fetched under AnimationListener.class. Every event loop below
    	// asks for that key.
    	listeners.add(AnimationListener.class, listener);
    }

    public void removeAnimationListener(AnimationListener listener) {
        listeners.remove(AnimationListener.class, listener);
    }

    /**
     * Konstruktor dieser Klasse.
     * Setzt die interne Rate auf 25 FPS.
     */
    public Animator(Element elem) {
        // 25 FPS gives a timer delay of 1000/25 = 40 ms.
        this(25, elem);
    }
    
    /**
     *  Konstruktor dieser Klasse.
     * 
     * @param fps Die Anzahl der Frames per Second der Animationen.
     * @param elem das zu animierende Element.
     */
    public Animator(int fps, Element elem) {
        // fps must be positive. With 0, 1000/fps throws ArithmeticException in startAnimation.
        // Above 1000, the delay rounds down to 0 ms.
        this.animation_rate = fps;
        this.elem = elem;
    }
    
    /**
     * Diese Methode fuegt ein Element für die Animation hinzu.
     */
    public void addAnimation(Animation animation) {
        this.animations.add(animation);
        // Every animation gets this animator's element, replacing any earlier target.
        animation.setAnimatedItem(this.elem);
    }
    
    /**
     * Diese Methode entfernt eine Animation aus den verwalteten Animationen.
     */
    public void removeAnimation(Animation animation) {
        // A running timer steps a copy of the list, so removing an animation takes effect at the
        // next start.
        this.animations.remove(animation);
    }
    
    
    /**
     * Diese Methode startet die Animationen.
     */
    public void startAnimation() {
        // sollte sicher gehen, dass wir im EDT sind.
        // falls nicht dann einfach kopie dieser Methode asynchron starten:
        if (!SwingUtilities.isEventDispatchThread()) {
        	// Swing components and the Swing Timer belong on the event dispatch thread. Off that
        	// thread, the call is posted there and returns at once, so the start happens later.
        	SwingUtilities.invokeLater(new Runnable() {
        		public void run() {
        			startAnimation();
        		}
        	});
        	return;
        }
    	
        // Restarting stops the old timer first. That fires OnAnimationFinished before the new
        // prepare and start events.
        if (tmr != null)
            stopAnimation();

    	// schauen ob wir vor dem Start noch fuer alle Animationen Bedingungen schaffen wollen:
        AnimationListener[] listeners = this.listeners.getListeners(AnimationListener.class);
        for (AnimationListener listener : listeners) {
        	// Prepare listeners run before any animation records its start time.
        	listener.OnPrepareAnimation();
		}
        
        // evtl. Element selbst fuer Animationen vorbereiten:
        if (this.elem instanceof Element) {
        	((Element)this.elem).setLock(true);
        }
        
        for (Animation animation : animations) {
        	// Each animation sets its start time here, before the timer exists.
        	animation.startAnimation();
		}
        
        final Runnable r = new Runnable() {
            // Snapshot of the list at start time. Later add or remove calls do not change this
            // run.
            private final List<Animation> finalAnims = new LinkedList<Animation>(animations);
            
            public void run() {
                boolean allDead = true;
                for (Animation animation : finalAnims) {
                    animation.doAnimation();
                    // Every animation steps on each tick. The run ends only when all report
                    // stopped, so one endless animation keeps the timer alive until stopAnimation
                    // is called.
                    allDead = allDead && animation.hasStopped();
                }
                // One repaint per tick, after all animations have stepped.
                elem.repaint();
                
                if (allDead) {
                    // This calls stopAnimation again on every animation in the current list,
                    // including ones that already stopped themselves.
                    stopAnimation(); 
                }                    
            }
        };
        // Integer milliseconds: 25 FPS gives 40 ms and 30 FPS gives 33 ms. The timer fires on the
        // event dispatch thread.
        this.tmr = new Timer(1000/this.animation_rate, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                r.run();
            }
        });
        
        this.tmr.start();
        
        // Started listeners fire only after the timer is running.
        AnimationListener[] startedListeners = this.listeners.getListeners(AnimationListener.class);
        for (AnimationListener listener : startedListeners) {
        	listener.OnAnimationStarted();
		}
    }
    
    /**
     * Diese Methode stoppt die Animationen.
     */
    public void stopAnimation() {
        // sollte sicher gehen, dass wir im EDT sind.
        // falls nicht dann einfach kopie dieser Methode asynchron starten:
        if (!SwingUtilities.isEventDispatchThread()) {
        	SwingUtilities.invokeLater(new Runnable() {
        		public void run() {
        			stopAnimation();
        		}
        	});
        	return;
        }
    	
    	
        for (Animation animation : animations) {
        	animation.stopAnimation();
		}
        
        // The null check makes repeated stops harmless for the timer. Listeners still get
        // OnAnimationFinished on every call.
        if (this.tmr != null) {
            this.tmr.stop();
            this.tmr = null;
        }
        
        // evtl. Element mit den Animationen wieder freigeben:
        if (this.elem instanceof Element) {
        	((Element)this.elem).setLock(false);
        }
        
        AnimationListener[] listeners = this.listeners.getListeners(AnimationListener.class);
        for (AnimationListener listener : listeners) {
        	listener.OnAnimationFinished();
		}
    }
}
