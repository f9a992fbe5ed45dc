/*
 * Abstract base for one exercise screen that reads its settings from ElementResources, loads its
 * materials, builds a shared top bar and takes answers reported by a subclass. load stores the
 * settings, then starts a MaterialLoader. When the download finishes, it picks random feedback
 * sounds, builds the top row, adds the subclass panel below it and starts the sound queue.
 * Subclasses report each answer through fireSuccessEvent, fireFailEvent or fireFlatEvent, which
 * count attempts, show a smiley, queue audio and, once the exercise is decided, log statistics and
 * notify ExerciseEventListeners. The navigation listener turns next and exit clicks into Skip,
 * next and exit callbacks.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.lang.Language;
import de.mimeren.fleppo.player.materials.MaterialHandler;
import de.mimeren.fleppo.player.materials.MaterialLoader;
import de.mimeren.fleppo.player.materials.ProgressAdapter;
import de.mimeren.fleppo.player.materials.ProgressListener;
import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.exercises.events.ExerciseEventListener;
import de.mimeren.fleppo.player.settings.UserSettings;
import de.mimeren.fleppo.player.statistics.DataStoreWriter;
import de.mimeren.fleppo.player.statistics.EventCode;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.layouts.FleppoLayout;
import de.mimeren.tools.listeners.FleppoListeners;
import de.mimeren.tools.ogg.Player;
import de.mimeren.tools.ogg.PlayerQueue;
import de.mimeren.tools.ogg.Sound;
import de.mimeren.tools.ogg.events.SoundAdapter;
import de.mimeren.tools.ogg.events.SoundEvent;

import java.awt.CardLayout;
import java.awt.Color;
import java.io.File;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import info.clearthought.layout.TableLayout;

public abstract class BaseExercise extends LayoutContainer {

	public static final int BORDERSIZE = 7;
	protected final Color smartGreen = new Color(160, 220, 160);
	protected final Color selectedColor = new Color(63, 151, 234);
	protected final Color rightColor = Color.green;
	protected final Border emptyBorder = BorderFactory.createEmptyBorder(BORDERSIZE, BORDERSIZE, BORDERSIZE, BORDERSIZE);
	protected final Border selectedBorder = BorderFactory.createLineBorder(selectedColor, BORDERSIZE);
	protected final Border rightBorder = BorderFactory.createLineBorder(rightColor, BORDERSIZE);
	protected final InsetsD textMargin = new InsetsD(3, 10, 3, 10);

	/**
	 * Fetched from the application once, when the exercise is constructed.
	 */
	protected DataStoreWriter statisticsWriter = FleppoPlayerApp.getApplication().getStatisticsWriter();
	
	protected boolean playAudioFeedback;
	protected boolean showVisualFeedback;
	protected String rightAnswer;
	/**
	 * Attempt count from which isHelpAllowed returns true; read from the "helpEnabledAfter"
	 * resource in load.
	 */
	private int helpEnabledAfter;
	protected int attempts_max;
	protected int attempts_made;

	protected Sound audioSuccess, audioFailure, audioFlat, audioTryAgain, audioMissingCharacters, audioMissingCharacter;
	/**
	 * Static, so shared by every exercise: the first download to finish fills these arrays, and
	 * later exercises reuse them even if their own resources list other files.
	 */
	protected static File[] audioSuccessPathes;
	protected static File[] audioFailurePathes;
	protected static File[] audioTryAgainPathes;
	protected static File[] audioMissingPathes;
	/**
	 * Each feedback kind has its own generator, seeded from System.nanoTime().
	 */
	protected Random randomSuccess = new Random(System.nanoTime());
	protected Random randomFailure = new Random(System.nanoTime());
	protected Random randomTryAgain = new Random(System.nanoTime());
	protected Random randomMissing = new Random(System.nanoTime());

	/**
	 * Read once at construction, so a later change of the user setting does not affect an existing
	 * exercise.
	 */
	protected final int pauseTime = UserSettings.getPauseTime();

	/**
	 * CardLayout holder with four cards: "next" holds the plain next button, and each of the other
	 * three pairs a next button with a smiley.
	 */
	private LayoutContainer nextCards;
	protected LayoutContainer mainPanel;
	protected LayoutContainer topPanel;
	protected Button exitButton;
	protected Button nextButton;
	protected Button title;
	protected Button SmileyHappy;
	protected Button SmileyUnhappy;
	protected Button SmileyFlat;


	/**
	 * STAT_NULL while answers are still accepted, STAT_SUCCESS or STAT_FAIL once decided;
	 * fireEvents throws on any other value.
	 */
	protected int status;
	public static final int STAT_NULL = 0;
	public static final int STAT_SUCCESS = 2;
	public static final int STAT_FAIL = 1;
	protected static final int AUDIO_FEEDBACK_SUCCESFULL = 0;
	protected static final int AUDIO_FEEDBACK_FAILURE = 1;
	protected static final int AUDIO_FEEDBACK_FLAT = 2;

	protected ElementResources resources;
	protected PlayerQueue playerqueue;

	protected FleppoListeners evts;
	private navigationButtonsListener bc;
	
	/**
	 * showVisualFeedback compares against the literals 1 and 2 and shows the flat smiley for every
	 * other value.
	 */
	protected static final int SMILEY_SMILE = 1;
	protected static final int SMILEY_UNHAPPY = 2;
	protected static final int SMILEY_FLAT = 3;

	private LocalSettings theSettings;

	public BaseExercise() {
		evts = new FleppoListeners();
		playerqueue = new PlayerQueue();
		bc = new navigationButtonsListener();
		theSettings = new LocalSettings();
		// One-shot listener: the first finished sound calls SoundsFinished and then removes the
		// listener, and enqueueAudioFeedback also clears it through removeSoundListeners.
		playerqueue.addSoundListener(new SoundAdapter() {
			public void soundFinished(SoundEvent event) {
				SoundsFinished();
				playerqueue.removeSoundListener(this);
			}
		});
		Logger.getLogger(BaseExercise.class.getName()).log(Level.FINER, "Übung {0} wurde erzeugt", getClass().getCanonicalName());
	}


	
	/**
	 * Passes the call to the superclass unchanged; the annotation only makes callers get a
	 * deprecation warning.
	 */
	@Override
	@Deprecated
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * Needs load to have set resources first.
	 */
	public String getUID() {
		return resources.getString("uid");
	}

	/**
	 * Example: with helpEnabledAfter 2, help opens after the second counted attempt, or as soon as
	 * the exercise is decided; with 0 it is open from the start.
	 */
	protected boolean isHelpAllowed() {
		return attempts_made >= helpEnabledAfter || status != STAT_NULL;
	}

	/**
	 * Only takes effect if it is set before start runs, which happens when the download finishes.
	 */
	public void playTitleSound(boolean playTitleSound) {
		this.theSettings.playTitleSound = playTitleSound;
	}
	
	protected abstract LayoutContainer createChildPanel();

	public abstract void showSolution();

	public LayoutContainer getPanel() {
		return this;
	}

	public void addExerciseEventListener(ExerciseEventListener l) {
		evts.add(ExerciseEventListener.class, l);
	}

	public void removeExerciseEventListener(ExerciseEventListener l) {
		evts.remove(ExerciseEventListener.class, l);
	}

	/**
	 * Does nothing while the status is STAT_NULL; otherwise it logs the outcome with the attempt
	 * count and passes that count to every listener.
	 */
	private void fireEvents() {
		switch (status) {
			case STAT_NULL:
				break;
			case STAT_FAIL: {
				statisticsWriter.log(EventCode.EXERCISE_FAILURE,attempts_made);
				ExerciseEventListener[] listeners = evts.getListeners(ExerciseEventListener.class);
				for (ExerciseEventListener aListener : listeners) {
					aListener.Fail(attempts_made);
				}
				break;
			}
			case STAT_SUCCESS: {
				statisticsWriter.log(EventCode.EXERCISE_SUCCESS, attempts_made);
				ExerciseEventListener[] listeners = evts.getListeners(ExerciseEventListener.class);
				for (ExerciseEventListener aListener : listeners) {
					aListener.Success(attempts_made);
				}
				break;
			}
			default:
				throw new UnsupportedOperationException("Base Exercise: Status ist undefiniert: " + status);
		}
	}

	protected void fireSuccessEvent() {
		// Stops any prompt that is still playing, so the feedback is heard right away.
		playerqueue.stop();
		attempts_made++;
		// Set before updateBorderStatus and showSolution so that both see the final state.
		status = STAT_SUCCESS;

		statisticsWriter.log(EventCode.EXERCISE_TRIAL);
		showVisualFeedback(SMILEY_SMILE);
		// Queue order is praise, then the right answer; a single play starts both.
		enqueueAudioFeedback(AUDIO_FEEDBACK_SUCCESFULL);
		enqueueRightAnswerSound();
		playerqueue.play();
		updateBorderStatus();
		showSolution();
		title.setVisible(false);
		revalidate();
		getPanel().repaint();

		// Listeners are told last, after the solution is already on screen.
		fireEvents();
	}

	protected void fireFailEvent() {
		playerqueue.stop();
		// The attempt is counted before enqueueAudioFeedback runs, so on the last attempt its
		// try-again check fails and no try-again sound is queued.
		attempts_made++;

		statisticsWriter.log(EventCode.EXERCISE_TRIAL);
		showVisualFeedback(SMILEY_UNHAPPY);
		enqueueAudioFeedback(AUDIO_FEEDBACK_FAILURE);
		playerqueue.play();
		updateBorderStatus();
		// Example with attempts_max 2: the first failure leaves attempts_made at 1, and reset
		// reopens the exercise; the second brings it to 2 and ends it as STAT_FAIL.
		if (attempts_made < attempts_max) {
			reset();
			return;
		}
		// updateBorderStatus runs again here because the status has only now changed.
		status = STAT_FAIL;
		updateBorderStatus();
		enqueueRightAnswerSound();
		playerqueue.play();
		showSolution();
		title.setVisible(false);
		revalidate();
		getPanel().repaint();

		fireEvents();
	}

	/**
	 * A flat answer counts as an attempt but leaves status unchanged. If it uses up the last
	 * attempt, it is handed to fireFailEvent, which counts that attempt before finishing.
	 */
	protected void fireFlatEvent() {
		playerqueue.stop();
		// Example with attempts_max 3: a flat answer at attempts_made 1 counts up to 2 and resets,
		// while a flat answer at 2 goes to fireFailEvent, which counts up to 3 and ends the
		// exercise.
		if (attempts_made + 1 >= attempts_max) {
			fireFailEvent();
			return;
		}
		attempts_made++;
		showVisualFeedback(SMILEY_FLAT);
		enqueueAudioFeedback(AUDIO_FEEDBACK_FLAT);
		playerqueue.play();
		reset();
	}

	/**
	 * True only when every allowed attempt has been used; an early success leaves this false.
	 */
	protected boolean isFinishScreen() {
		return attempts_made >= attempts_max;
	}

	/**
	 * Example: with attempts_max 2 and one attempt made, the next answer is the last.
	 */
	protected boolean isLastTry() {
		return attempts_made + 1 == attempts_max;
	}

	public void load(ElementResources resources) {
		load(resources, null);
	}
	
	/**
	 * Assigns the fields below and attaches the progress listeners before loader.rumble() runs, so
	 * downloadFinished and createPanel can read this.resources.
	 */
	public void load(final ElementResources resources, ProgressListener l) {
		Logger.getLogger(getClass().getName()).log(Level.FINE, "UID der Übung ist {0}", resources.getString("uid"));
		FleppoPlayerApp.getApplication().getMainPanel().setCursorWorking(true);
		MaterialLoader loader = new MaterialLoader();
		resources.preload(loader);
		loader.addProgressListener(new ProgressAdapter() {
			@Override
			public void downloadFinished() {
				// One null check covers the success, failure and try-again arrays, so they are
				// filled only by the first exercise that loads.
				if (audioSuccessPathes == null) {
					int count = resources.getCount("audioSuccess");
					audioSuccessPathes = new File[count];
					for (int i = 0; i < count; i++) {
						audioSuccessPathes[i] = MaterialHandler.getInstance().find(resources.getString("audioSuccess[" + i + "]"));
					}
					count = resources.getCount("audioFail");
					audioFailurePathes = new File[count];
					for (int i = 0; i < count; i++) {
						audioFailurePathes[i] = MaterialHandler.getInstance().find(resources.getString("audioFail[" + i + "]"));
					}
					count = resources.getCount("audioTryAgain");
					audioTryAgainPathes = new File[count];
					for (int i = 0; i < count; i++) {
						audioTryAgainPathes[i] = MaterialHandler.getInstance().find(resources.getString("audioTryAgain[" + i + "]"));
					}
				}
				// The array is created only when the resources list at least one file, so it stays
				// null otherwise and a later load checks again.
				if (audioMissingPathes == null) {
					int count = resources.getCount("audioMissingCharacters");
					if (count > 0) {
						audioMissingPathes = new File[count];
					}
					for (int i = 0; i < count; i++) {
						audioMissingPathes[i] = MaterialHandler.getInstance().find(resources.getString("audioMissingCharacters[" + i + "]"));
					}
				}

				// Each sound field gets one randomly chosen file; enqueueAudioFeedback replaces a
				// sound after each use.
				audioSuccess = new Sound(audioSuccessPathes[randomSuccess.nextInt(audioSuccessPathes.length)]);
				audioFailure = new Sound(audioFailurePathes[randomFailure.nextInt(audioFailurePathes.length)]);
				audioTryAgain = new Sound(audioTryAgainPathes[randomTryAgain.nextInt(audioTryAgainPathes.length)]);
				if (audioMissingPathes != null) {
					audioMissingCharacters = new Sound(audioMissingPathes[randomMissing.nextInt(audioMissingPathes.length)]);
				}
				// Unlike the shared arrays, this sound comes from this exercise's own resources.
				if (resources.hasProperty("audioMissingCharacter")) {
					audioMissingCharacter = resources.
					getSound("audioMissingCharacter");
				}

				// The top row is built first, so the subclass panel goes into the second
				// TableLayout row, "0,1".
				BaseExercise.this.createPanel();
				LayoutContainer child = createChildPanel();
				getPanel().add(child, "0,1");
				updateBorderStatus();
				revalidate();
				repaint();
				// Starts playback only after the layout is in place.
				start();
				FleppoPlayerApp.getApplication().getMainPanel().setCursorWorking(false);
				
				statisticsWriter.log(EventCode.EXERCISE_START, resources.getString("uid"), 
						resources.getString("type"), resources.getString("difficulty"));

			}

			@Override
			public void errorOccured(ProgressListener.Error e) {
				// The working cursor is cleared for every error. A user abort is logged only at
				// FINE, and errors other than IsOffline and FileAccess are not logged.
				FleppoPlayerApp.getApplication().getMainPanel().setCursorWorking(false);
				if (e == ProgressListener.Error.UserAbborted) {
					Logger.getLogger(BaseExercise.class.getName()).log(Level.FINE, "Download der Übung abgebrochen, Code: {0}", e);
					return;
				}
				if (e == ProgressListener.Error.IsOffline) {
					Logger.getLogger(BaseExercise.class.getName()).log(Level.WARNING, "{0} Code: {1}", new Object[]{Language.get(Language.LANG_EXERCISE_DOWNLOAD_FAILURE), e});
				} else if (e == ProgressListener.Error.FileAccess) {
					Logger.getLogger(BaseExercise.class.getName()).severe(Language.get(Language.LANG_FILE_ACCESS_ERROR));
				}
			}
		});
		// A caller's listener is registered after the internal one.
		if (l != null) {
			loader.addProgressListener(l);
		}
		this.resources = resources;
		rightAnswer = resources.getString("answer");
		playAudioFeedback = resources.getString("audioFeedback").equals("on");
		showVisualFeedback = resources.getString("visualFeedback").equals("on");
		attempts_max = resources.getInteger("attempts");
		helpEnabledAfter = resources.getInteger("helpEnabledAfter");

		// A non-positive value from the resources falls back to two attempts.
		if (attempts_max <= 0) {
			attempts_max = 2;
		}

		attempts_made = 0;

		// The user's settings override the resource flags unless they are left at Default.
		UserSettings.TriState vf = UserSettings.isVisualFeedbackEnabled();
		UserSettings.TriState af = UserSettings.isAudioFeedbackEnabled();
		if (vf != UserSettings.TriState.Default) {
			showVisualFeedback = vf == UserSettings.TriState.True ? true : false;
		}
		if (af != UserSettings.TriState.Default) {
			playAudioFeedback = af == UserSettings.TriState.True ? true : false;
		}
		
		loader.rumble();
	}

	private void createPanel() {
		setResources(new ElementResources(resources, "mainpanel"));
		// Two rows: a top bar of 0.17 and the rest for the subclass panel.
		setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {0.17d, TableLayout.FILL}}));
		topPanel = new LayoutContainer(FleppoLayout.HorizontalSpacer(0.1d));

		exitButton = new Button(new ElementResources(resources, "button[exit]"));

		title = new Button(new ElementResources(resources, "title"));

		nextButton = new Button(new ElementResources(resources, "button[next]"));
		// Each smiley card carries its own next button built from the same "button[next]"
		// resources, so every card still offers a way forward.
		final Button next1 = new Button(new ElementResources(resources, "button[next]"));
		final Button next2 = new Button(new ElementResources(resources, "button[next]"));
		final Button next3 = new Button(new ElementResources(resources, "button[next]"));
		nextCards = new LayoutContainer();
		nextCards.setLayout(new CardLayout());

		addAncestorListener(new AncestorListener() {

			public void ancestorAdded(AncestorEvent event) {
			}

			// When the exercise leaves its ancestor hierarchy, the shared listener is detached
			// from all five buttons.
			public void ancestorRemoved(AncestorEvent event) {
				exitButton.removeElementListener(bc);
				nextButton.removeElementListener(bc);
				next1.removeElementListener(bc);
				next2.removeElementListener(bc);
				next3.removeElementListener(bc);

			}

			public void ancestorMoved(AncestorEvent event) {
			}
		});

		exitButton.addElementListener(bc);
		nextButton.addElementListener(bc);
		next1.addElementListener(bc);
		next2.addElementListener(bc);
		next3.addElementListener(bc);

		SmileyHappy = new Button(new ElementResources(resources, "smiley-good"));
		SmileyUnhappy = new Button(new ElementResources(resources, "smiley-bad"));
		SmileyFlat = new Button(new ElementResources(resources, "smiley-flat"));


		LayoutContainer m = new LayoutContainer();
		m.setLayout(FleppoLayout.splitWithSpace(1,2,10));
		m.add(next1,"0,0");
		m.add(SmileyHappy,"0,2");

		LayoutContainer m2 = new LayoutContainer();
		m2.setLayout(FleppoLayout.splitWithSpace(1,2,10));
		m2.add(next2,"0,0");
		m2.add(SmileyUnhappy,"0,2");

		LayoutContainer m3 = new LayoutContainer();
		m3.setLayout(FleppoLayout.splitWithSpace(1,2,10));
		m3.add(next3,"0,0");
		m3.add(SmileyFlat,"0,2");
		
		topPanel.add(exitButton, "0,0");
		topPanel.add(title, "1,0");
		nextCards.add(nextButton, "next");
		nextCards.add(m, "nextSmileHappy");
		nextCards.add(m2, "nextSmileUnhappy");
		nextCards.add(m3, "nextSmileFlat");

		((CardLayout) nextCards.getLayout()).show(nextCards, "next");

		topPanel.add(nextCards, "2,0");
		add(topPanel, "0,0");
	}


	/**
	 * Needs createPanel to have run, since it switches cards in nextCards.
	 */
	public void showVisualFeedback(int n) {
		if (!showVisualFeedback) {
			return;
		}
		if (n == 1) {
			((CardLayout) nextCards.getLayout()).show(nextCards, "nextSmileHappy");
		} else if (n == 2) {
			((CardLayout) nextCards.getLayout()).show(nextCards, "nextSmileUnhappy");
		} else {
			((CardLayout) nextCards.getLayout()).show(nextCards, "nextSmileFlat");
		}
	}

	public void enqueueAudioFeedback(int n) {
		if (!playAudioFeedback) {
			return;
		}

		// This removes every sound listener on the queue, including the one-shot listener added in
		// the constructor if it has not fired yet.
		playerqueue.removeSoundListeners();
		if (n == AUDIO_FEEDBACK_SUCCESFULL) {
			playerqueue.enqueueSound(audioSuccess);
			// The queued Sound is replaced by a new random one, so the instance just queued is not
			// queued again.
			audioSuccess = new Sound(audioSuccessPathes[randomSuccess.nextInt(audioSuccessPathes.length)]);
		} else if (n == AUDIO_FEEDBACK_FAILURE || n == AUDIO_FEEDBACK_FLAT) {
			playerqueue.enqueueSound(audioFailure);
			audioFailure = new Sound(audioFailurePathes[randomFailure.nextInt(audioFailurePathes.length)]);
			if (attempts_made < attempts_max) {
				playerqueue.enqueueSound(audioTryAgain);
				audioTryAgain = new Sound(audioTryAgainPathes[randomTryAgain.nextInt(audioTryAgainPathes.length)]);
			}
		}
	}

	/**
	 * The title click sound and the fallback pause both receive 500. The child sounds follow, and
	 * playback starts only if the queue is not already running.
	 */
	private void start() {
		if (theSettings.playTitleSound) {
			playerqueue.enqueueSound(title.getClickSound(), 500);
		} else {
			playerqueue.enqueuePause(500);
		}
		enqueueChildSounds();

		SoundsStarted();

		if (!playerqueue.hasStarted()) {
			playerqueue.play();
		}


	}

	public void stop() {
		playerqueue.stop();
		// Besides stopping the queue, this plays Player.HUSH on the shared Player instance.
		Player.getInstance().play(Player.HUSH);
	}


	/**
	 * Reopens the exercise: clears the status, lets the subclass reset its state, then queues its
	 * prompts again and plays them.
	 */
	public void reset() {
		status = STAT_NULL;
		childReset();
		updateBorderStatus();
		enqueueChildSounds();
		playerqueue.play();
		repaint();
	}


	/**
	 * Queues the subclass prompts; called by start and by every reset.
	 */
	public abstract void enqueueChildSounds();

	protected abstract void childReset();

	/**
	 * Queued after the feedback sound when the exercise is decided.
	 */
	protected abstract void enqueueRightAnswerSound();

	protected abstract void SoundsFinished();

	protected abstract void SoundsStarted();

	/**
	 * Called after each change of status so the subclass can redraw its borders.
	 */
	protected abstract void updateBorderStatus();

	/**
	 * One instance serves all five navigation buttons, so its done flag is shared.
	 */
	class navigationButtonsListener extends ElementAdapter {

		boolean done = false;

		public navigationButtonsListener() {
		}

		@Override
		public void elementClicked(Element element) {
			// After a next or exit has been handled, every later click on any of the buttons is
			// ignored.
			if (done) {
				return;
			}

			// Any click while the exercise is undecided reports a skip, before the action is
			// checked.
			if (status == STAT_NULL) {
				ExerciseEventListener[] listeners = evts.getListeners(ExerciseEventListener.class);
				for (ExerciseEventListener aListener : listeners) {
					aListener.Skip(attempts_made);
				}
			}

			// Every click stops the audio, even one whose action is neither next nor exit.
			stop();

			if (((Button) element).getAction().equals("action:next")) {
				// An undecided exercise is logged as aborted, a decided one as ended.
				if (status == STAT_NULL) {
					statisticsWriter.log(EventCode.EXERCISE_ABORT, getUID());
				} else {
					statisticsWriter.log(EventCode.EXERCISE_END, getUID());
				}
				done = true;
				ExerciseEventListener[] listeners = evts.getListeners(ExerciseEventListener.class);
				for (ExerciseEventListener aListener : listeners) {
					aListener.next();
				}
			} else if (((Button) element).getAction().equals("action:exit")) {
				if (status == STAT_NULL) {
					statisticsWriter.log(EventCode.EXERCISE_ABORT, getUID());
				} else {
					statisticsWriter.log(EventCode.EXERCISE_END, getUID());
				}
				done = true;
				ExerciseEventListener[] listeners = evts.getListeners(ExerciseEventListener.class);
				for (ExerciseEventListener aListener : listeners) {
					aListener.exit();
				}
			}
		}
	}

	class LocalSettings {
		/**
		 * Starts true; playTitleSound(boolean) changes it and start reads it.
		 */
		public boolean playTitleSound;

		public LocalSettings() {
			playTitleSound = true;
		}
	}
}
