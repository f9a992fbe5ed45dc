package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.tools.gui.layouts.CenterContainer;
import de.mimeren.tools.gui.layouts.FleppoLayout;

import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the text of the correct word and hides it after a delay
 */
public class ReadWord extends Word {
	private SingleLineText exerciseText;
	private Timer tmr;
	private final Object timerLock = new Object();

	/**
	 * Creates child panel
	 */
	@Override
	protected LayoutContainer createChildPanel() {
		// The base panel is built first; the caption is then added to it at cell 0,0.
		LayoutContainer panel = super.createChildPanel();

		// text
		LayoutContainer captionWrapper = new LayoutContainer();
		captionWrapper.setLayout(FleppoLayout.HorizontalSpacer(.2));
		exerciseText = new SingleLineText();
		// Shows the text of the button at nRightAnswer. The text is read once, here, so it is the
		// button text at the time the panel is created.
		exerciseText.setText(buttons[nRightAnswer].getText());
		exerciseText.setBackground(Color.white);
		exerciseText.setMargin(textMargin);
		// wrap text in order to make it centered
		captionWrapper.add(new CenterContainer(exerciseText, true), "1,0");

		panel.add(captionWrapper, "0,0");

		return panel;
	}

	/**
	 * Do not reproduce answer sound
	 */
	@Override
	public void enqueueChildSounds() {
		// empty, since we want to remain silent :)
	}

	/**
	 * Reset timer
	 */
	@Override
	protected void SoundsFinished() {
		super.SoundsFinished();
		// hide text after the sounds finished
		hideText();
	}

	/**
	 * Reset timer, show solution
	 */
	@Override
	public void showSolution() {
		// make sure text is visible if we show the solution
		synchronized (timerLock) {
			// Cancelling a pending hide keeps the text visible while the solution is shown.
			if (tmr != null) {
				tmr.cancel();
			}
		}
		exerciseText.setVisible(true);
		super.showSolution();
	}

	/**
	 * Acts according to delayHideText
	 */
	private void hideText() {
		// de-activate hider
		synchronized (timerLock) {
			if (tmr != null) {
				// Each call drops the previous timer before possibly starting a new one.
				tmr.cancel();
			}
		}
		// hide text after delayHideText while the exercise is still running
		if (delayHideText > 0) {
			synchronized (timerLock) {
				final Timer timer = new Timer();
				tmr = timer;
				tmr.schedule(new TimerTask() {
					@Override
					public void run() {
						// The text is hidden only while status is still 0; otherwise it stays as it is
						// and tmr is kept.
						if (status == STAT_NULL) {
							exerciseText.setVisible(false);
							synchronized (timerLock) {
								timer.cancel();
								if (tmr == timer) {
									tmr = null;
								}
							}
						}
					}
				}, delayHideText);
			}
		}
		getPanel().revalidate();
	}

	/**
	 * Reset timer
	 */
	@Override
	protected void childReset() {
		super.childReset();
		// Made visible again before hideText schedules a new hide.
		exerciseText.setVisible(true);
		hideText();
	}
}
