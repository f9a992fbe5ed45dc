/*
 * Shows two white text buttons side by side, built from the textLeft and textRight resources, in
 * cell 0,0 of the panel built by IsEqual. It queues no child sounds of its own. Its border update
 * turns hover help on for the two texts only together, and stop turns it off for both.
 */
package de.mimeren.fleppo.player.panel.exercises;

import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.tools.gui.layouts.CenterContainer;
import de.mimeren.tools.gui.layouts.FleppoLayout;

import java.awt.Color;

public class ReadIsEqual extends IsEqual {

	protected Button textLeft;
	protected Button textRight;
	
	@Override
	protected LayoutContainer createChildPanel() {
		LayoutContainer resultPanel = super.createChildPanel();
		LayoutContainer panel = new LayoutContainer(new ElementResources(resources, "expanel"));
		// Two cells: the left text in the first and the right text in the second, each centered in
		// its cell.
		panel.setLayout(FleppoLayout.splitHorizantally(2));

		textLeft = new Button (new ElementResources(resources, "textLeft"));
		textRight = new Button (new ElementResources(resources, "textRight"));

		textLeft.setBackground(Color.white);
		textRight.setBackground(Color.white);
		
		textLeft.setTextMargin(textMargin);
		textRight.setTextMargin(textMargin);

		panel.add(new CenterContainer(textLeft, true), "0,0");
		panel.add(new CenterContainer (textRight, true), "1,0");
		resultPanel.add(panel, "0,0");
		panel.revalidate();

		textLeft.setNormalBorder(emptyBorder);
		textRight.setNormalBorder(emptyBorder);

		return resultPanel;
	}

	@Override
	protected void childReset() {
		super.childReset();
	}

	@Override
	public void enqueueChildSounds() {
		//do nothing
	}


	@Override
	protected void updateBorderStatus() {
		// Help is all or nothing. Both texts get the selected hover border and help only if help
		// is allowed and each has a help hover sound. If either lacks one, both lose help and
		// their hover border.
		if (this.isHelpAllowed() && this.textLeft.getHelpHoverSound() != null && this.textRight.getHelpHoverSound() != null) {
			this.textLeft.setHoverBorder(selectedBorder);
			this.textRight.setHoverBorder(selectedBorder);
			this.textLeft.enableHelp(true);
			this.textRight.enableHelp(true);
		} else {
			this.textLeft.setHoverBorder(null);
			this.textRight.setHoverBorder(null);
			this.textLeft.enableHelp(false);
			this.textRight.enableHelp(false);
		}
	}
	
	@Override
	public void showSolution() {
		super.showSolution();
	}
	
	@Override
	public void stop() {
		// Help is switched off on both texts after the base class has stopped.
		super.stop();
		this.textLeft.enableHelp(false);
		this.textRight.enableHelp(false);
	}


}
