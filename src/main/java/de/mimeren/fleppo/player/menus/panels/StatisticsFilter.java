/*
 * Shows three filter lists (therapists, exercises, difficulties) and reports their selections to
 * registered listeners. Callers fill the lists with internal names through updateListings and may
 * supply display-name maps through setDisplayNames. Each entry is wrapped in a Mapper: its
 * toString picks the label shown, and getIntern gives the name that goes into the selection sets.
 * One shared ListSelectionListener rebuilds the three selection sets on each settled change,
 * clears the lists that follow the changed one, and hands copies of the sets to every
 * FilterChangeListener through SwingUtilities.invokeLater. The disableSelectionChangeEvent flag
 * silences that path while updateListings rebuilds the models and restores the earlier selection.
 */
package de.mimeren.fleppo.player.menus.panels;

import de.mimeren.fleppo.lib.collection.ArrayUtils;
import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.menus.MenuBuilder;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The lists form a chain: therapist, then exercises, then difficulties. Changing a list clears the
 * selection of every list after it.
 */
public class StatisticsFilter extends javax.swing.JPanel {
	/**
	 * A single listener instance is registered on all three lists, and it tells them apart by the
	 * event source.
	 */
	private ListSelectionListener listListener;

	/**
	 * These models hold Mapper wrappers, not plain strings, so selected values must be cast to
	 * Mapper to read the internal name.
	 */
	private DefaultListModel lstModelTherapist;
	private DefaultListModel lstModelExercises;
	private DefaultListModel lstModelDifficulties;

	/**
	 * These sets hold internal names, not display names. They survive updateListings, which uses
	 * them to reselect entries after the models are rebuilt.
	 */
	private final Set<String> selectedTherapist = new HashSet<String>();
	private final Set<String> selectedExercises = new HashSet<String>();
	private final Set<String> selectedDifficulties = new HashSet<String>();

	/**
	 * These maps go from internal name to display name. Any of them may be null, and the Mapper
	 * subclasses then show the internal name.
	 */
	private Map<String, String> displayTherapist;
	private Map<String, String> displayExercises;
	private Map<String, String> displayDifficulties;

	/**
	 * While true, both the selection listener and fireFilterChangeListener return early, so
	 * restoring selections programmatically sends no filter events.
	 */
	private boolean disableSelectionChangeEvent = false;

	/**
	 * Creates new form StatisticFilter
	 */
	public StatisticsFilter() {
		// initComponents must run first, because every list, label and clear panel used below is
		// created there.
		initComponents();

		Button clearTherapistButton = MenuBuilder.createDefaultMenuButton(
				"egal", null);
		Button clearExercisesButton = MenuBuilder.createDefaultMenuButton(
				"egal", null);
		Button clearDifficultiesButton = MenuBuilder.createDefaultMenuButton(
				"egal", null);
		// One scaler is shared by all three buttons, so they get the same text sizing.
		FontSizeScaler scaler = new FontSizeScaler();
		scaler.setType(4);
		clearTherapistButton.setText(
				"egal", scaler);
		clearExercisesButton.setText(
				"egal", scaler);
		clearDifficultiesButton.setText(
				"egal", scaler);
		pnlClear1.add(clearTherapistButton);
		pnlClear2.add(clearExercisesButton);
		pnlClear3.add(clearDifficultiesButton);

		// Each clear button only clears its list's selection. The resulting selection event then
		// goes through listListener like a user change, which updates the sets and notifies
		// listeners.
		clearTherapistButton.addElementListener(new ElementAdapter() {
			@Override
			public void elementClicked(final Element element) {
				lstTherapist.clearSelection();
			}
		});
		clearExercisesButton.addElementListener(new ElementAdapter() {
			@Override
			public void elementClicked(final Element element) {
				lstExercises.clearSelection();
			}
		});
		clearDifficultiesButton.addElementListener(new ElementAdapter() {
			@Override
			public void elementClicked(final Element element) {
				lstDifficulties.clearSelection();
			}
		});

		// set the font for this panel and all components
		final Font font = FontSizeScaler.getFleppoFont().deriveFont(16f);
		// The 16-point font set here replaces the 12-point font that initComponents gave the
		// labels.
		lstTherapist.setFont(font);
		lstExercises.setFont(font);
		lstDifficulties.setFont(font);
		jLabel1.setFont(font);
		jLabel2.setFont(font);
		jLabel3.setFont(font);

		// These models replace the placeholder models from initComponents. From this point on, the
		// lists show only what updateListings puts in.
		this.lstModelTherapist = new DefaultListModel<String>();
		this.lstModelExercises = new DefaultListModel<String>();
		this.lstModelDifficulties = new DefaultListModel<String>();
		lstTherapist.setModel(this.lstModelTherapist);
		lstExercises.setModel(this.lstModelExercises);
		lstDifficulties.setModel(this.lstModelDifficulties);

		// All three sets are rebuilt from scratch on every event. The outcome therefore depends
		// only on the lists' current state, not on which items were added or removed.
		this.listListener = new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent event) {

				// Events fired while a drag or multi-step selection is still in progress are
				// skipped, so listeners only see the final selection.
				if (event.getValueIsAdjusting()) {
					return;
				}
				// is the change event explizitely disabled?
				if (disableSelectionChangeEvent) {
					return;
				}

				// The sets are cleared before collecting. Without this, names that were deselected
				// would stay in the filter.
				StatisticsFilter.this.selectedTherapist.clear();
				StatisticsFilter.this.selectedExercises.clear();
				StatisticsFilter.this.selectedDifficulties.clear();

				// collect the current selections
				for (final Object o : StatisticsFilter.this.lstTherapist
						.getSelectedValues()) {
					// The cast holds because the models only ever receive Mapper subclasses, added
					// in updateListings.
					StatisticsFilter.this.selectedTherapist.add(((Mapper) o).getIntern());
				}
				// if Therapist changed, clear the other lists
				if (event.getSource() == StatisticsFilter.this.lstTherapist) {
					// The later lists are cleared before they are read. For example, picking a new
					// therapist yields a non-empty therapist set and empty exercise and difficulty
					// sets. Each clear can itself fire this listener again synchronously, with
					// that list as the source.
					StatisticsFilter.this.lstExercises.setSelectedIndices(
							new int[0]);
					StatisticsFilter.this.lstDifficulties.setSelectedIndices(
							new int[0]);
				}
				// Reading happens after the therapist-triggered clear, so exercises kept from an
				// older therapist choice never reach the listeners.
				for (final Object o : StatisticsFilter.this.lstExercises
						.getSelectedValues()) {
					StatisticsFilter.this.selectedExercises.add(((Mapper) o).getIntern());
				}
				// if Exercises changed, clear the difficulties list
				if (event.getSource() == StatisticsFilter.this.lstExercises) {
					StatisticsFilter.this.lstDifficulties.setSelectedIndices(
							new int[0]);
				}
				// Difficulties are read last, after both possible clears above have run.
				for (final Object o : StatisticsFilter.this.lstDifficulties
						.getSelectedValues()) {
					StatisticsFilter.this.selectedDifficulties.add(
							((Mapper) o).getIntern());
				}

				// The listeners receive copies of the selection fields, so the deferred delivery
				// carries the sets as they were when this event was handled.
				fireFilterChangeListener(new HashSet<String>(StatisticsFilter.this.selectedTherapist),
						new HashSet<String>(StatisticsFilter.this.selectedExercises),
						new HashSet<String>(StatisticsFilter.this.selectedDifficulties));

			}
		};

		// The listener is registered only after the models are set. Swapping models earlier
		// therefore cannot deliver events with placeholder strings that would fail the Mapper
		// cast.
		lstTherapist.addListSelectionListener(this.listListener);
		lstExercises.addListSelectionListener(this.listListener);
		lstDifficulties.addListSelectionListener(this.listListener);

	}

	/**
	 * sets the values for the filter list
	 *
	 * @param therapist
	 * @param exercises
	 * @param difficulties
	 */
	public void updateListings(final Set<String> therapist,
			final Set<String> exercises,
			final Set<String> difficulties)
	{
		// When called off the event dispatch thread, the method re-posts itself and returns. All
		// model and selection changes therefore happen on the EDT, and the caller does not wait
		// for them.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					updateListings(therapist, exercises, difficulties);
				}
			});
			return;
		}

		// The flag is raised before the models are cleared. Clearing removes selected items and
		// fires selection events, which would otherwise empty the stored sets and notify listeners
		// with no filter.
		disableSelectionChangeEvent = true;

		// sort and display collected data
		final List<String> therapistList = new ArrayList<String>(therapist);
		final List<String> exerciseList = new ArrayList<String>(exercises);
		final List<String> difficultyList = new ArrayList<String>(difficulties);
		// Sorting is by natural order of the internal names, not the display names. Each model
		// index therefore matches the index in these lists, which the restore step below relies
		// on.
		Collections.sort(therapistList);
		Collections.sort(exerciseList);
		Collections.sort(difficultyList);

		// Each model is emptied and refilled, so names that are absent from the new sets disappear
		// from the display.
		this.lstModelTherapist.clear();
		this.lstModelExercises.clear();
		this.lstModelDifficulties.clear();
		for (final String s : therapistList) {
			this.lstModelTherapist.addElement(new TherapistMapper(s));
		}
		for (final String s : exerciseList) {
			this.lstModelExercises.addElement(new ExerciseMapper(s));
		}
		for (final String s : difficultyList) {
			this.lstModelDifficulties.addElement(new DifficultyMapper(s));
		}

		// Now restore the selection
		final List<Integer> indexList = new LinkedList<Integer>();
		// A stored name that is no longer listed gives -1 from indexOf. JList ignores out-of-range
		// indices in setSelectedIndices, so such names are simply not reselected, but they stay in
		// the selected set.
		for (final String s : this.selectedTherapist) {
			indexList.add(therapistList.indexOf(s));
		}
		// ArrayUtils.convertList turns the index list into the int array that setSelectedIndices
		// takes. The list is then cleared and reused for the next JList.
		lstTherapist.setSelectedIndices(ArrayUtils.convertList(indexList));

		indexList.clear();
		for (final String s : this.selectedExercises) {
			indexList.add(exerciseList.indexOf(s));
		}
		lstExercises.setSelectedIndices(ArrayUtils.convertList(indexList));

		indexList.clear();
		for (final String s : this.selectedDifficulties) {
			indexList.add(difficultyList.indexOf(s));
		}
		lstDifficulties.setSelectedIndices(ArrayUtils.convertList(indexList));

		// The flag is lowered only after all three selections are restored. No event fires for the
		// restore itself, and the stored sets keep their earlier contents.
		this.disableSelectionChangeEvent = false;
	}

	/**
	 * sets the display name maps for the internal names.
	 *
	 * @param displayTherapist
	 * @param displayExercises
	 * @param displayDifficulties
	 */
	public void setDisplayNames(final Map<String, String> displayTherapist,
			final Map<String, String> displayExercises,
			final Map<String, String> displayDifficulties)
	{
		// The maps are stored by reference. The Mappers look them up each time they render, so
		// existing list entries need no rebuilding to pick up new names.
		this.displayTherapist = displayTherapist;
		this.displayExercises = displayExercises;
		this.displayDifficulties = displayDifficulties;
	}

	/**
	 * adds a listener for the change of one of the filter lists
	 *
	 * @param listener
	 */
	public void addFilterChangeListener(final FilterChangeListener listener) {
		// listenerList is the EventListenerList inherited from JComponent. Adding the same
		// listener twice means it is notified twice.
		listenerList.add(FilterChangeListener.class, listener);
	}

	private void fireFilterChangeListener(final Set<String> therapist,
			final Set<String> exercises, final Set<String> difficulties)
	{
		// This is a second guard on the same flag, which also covers any call that bypasses the
		// check in the selection listener.
		if (this.disableSelectionChangeEvent) {
			return;
		}
		// getListeners returns a snapshot array, so registering listeners during delivery does not
		// disturb this loop.
		final FilterChangeListener[] listeners = listenerList.getListeners(
				FilterChangeListener.class);
		for (final FilterChangeListener listener : listeners) {
			// Each listener gets its own deferred Runnable. filterChanged therefore runs after the
			// current selection event has fully finished, and all listeners share the same three
			// set copies.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					listener.filterChanged(therapist, exercises, difficulties);
				}
			});
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		// This is generated form code. The components are built here, and the constructor later
		// customises them.
		jScrollPane1 = new javax.swing.JScrollPane();
		lstTherapist = new javax.swing.JList();
		jScrollPane2 = new javax.swing.JScrollPane();
		lstExercises = new javax.swing.JList();
		jScrollPane3 = new javax.swing.JScrollPane();
		lstDifficulties = new javax.swing.JList();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		jLabel3 = new javax.swing.JLabel();
		pnlClear1 = new javax.swing.JPanel();
		pnlClear2 = new javax.swing.JPanel();
		pnlClear3 = new javax.swing.JPanel();

		setName("Form"); // NOI18N
		setOpaque(false);

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		// The placeholder models only matter until the constructor installs a DefaultListModel on
		// each list.
		lstTherapist.setModel(new javax.swing.AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4",
					"Item 5" };

			public int getSize() {
				return strings.length;
			}

			public Object getElementAt(final int i) {
				return this.strings[i];
			}
		});
		// Tooltips and label texts come from the resource map of the Swing Application Framework
		// instance for FleppoPlayerApp, looked up under keys named for this class.
		final org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application
				.getInstance(FleppoPlayerApp.class).getContext()
				.getResourceMap(StatisticsFilter.class);
		lstTherapist.setToolTipText(resourceMap.getString("list.toolTipText")); // NOI18N
		lstTherapist.setName("lstTherapist"); // NOI18N
		jScrollPane1.setViewportView(lstTherapist);

		jScrollPane2.setName("jScrollPane2"); // NOI18N

		lstExercises.setModel(new javax.swing.AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4",
					"Item 5" };

			public int getSize() {
				return strings.length;
			}

			public Object getElementAt(final int i) {
				return this.strings[i];
			}
		});
		lstExercises.setToolTipText(resourceMap.getString("list.toolTipText")); // NOI18N
		lstExercises.setName("lstExercises"); // NOI18N
		jScrollPane2.setViewportView(lstExercises);

		jScrollPane3.setName("jScrollPane3"); // NOI18N

		lstDifficulties.setModel(new javax.swing.AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4",
					"Item 5" };

			public int getSize() {
				return strings.length;
			}

			public Object getElementAt(final int i) {
				return this.strings[i];
			}
		});
		lstDifficulties.setToolTipText(resourceMap.getString("list.toolTipText")); // NOI18N
		lstDifficulties.setName("lstDifficulties"); // NOI18N
		jScrollPane3.setViewportView(lstDifficulties);

		jLabel1.setFont(FontSizeScaler.getFleppoFont().deriveFont(12f)); // NOI18N
		jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
		jLabel1.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
		jLabel1.setName("jLabel1"); // NOI18N

		jLabel2.setFont(FontSizeScaler.getFleppoFont().deriveFont(12f)); // NOI18N
		jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
		jLabel2.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
		jLabel2.setName("jLabel2"); // NOI18N

		jLabel3.setFont(FontSizeScaler.getFleppoFont().deriveFont(12f)); // NOI18N
		jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
		jLabel3.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
		jLabel3.setName("jLabel3"); // NOI18N

		// pnlClear2 and pnlClear3 also take their maximum size from pnlClear1's preferred size. At
		// that point all three panels are still empty.
		pnlClear1.setMaximumSize(pnlClear1.getPreferredSize());
		pnlClear1.setName("pnlClear1"); // NOI18N
		pnlClear1.setLayout(new java.awt.BorderLayout());

		pnlClear2.setMaximumSize(pnlClear1.getPreferredSize());
		pnlClear2.setName("pnlClear2"); // NOI18N
		pnlClear2.setLayout(new java.awt.BorderLayout());

		pnlClear3.setMaximumSize(pnlClear1.getPreferredSize());
		pnlClear3.setName("pnlClear3"); // NOI18N
		pnlClear3.setLayout(new java.awt.BorderLayout());

		// The layout stacks three blocks vertically. Each block is a row with a label and its
		// clear-button panel, followed by the list's scroll pane.
		final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(pnlClear1, javax.swing.GroupLayout.PREFERRED_SIZE, 63, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createSequentialGroup()
						.addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
						.addGap(10, 10, 10)
						.addComponent(pnlClear2, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
					.addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(jLabel3, javax.swing.GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(pnlClear3, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addContainerGap())
		);
		// Linking the horizontal size keeps the three clear panels equally wide, even though only
		// pnlClear1 states a width of 63.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {pnlClear1, pnlClear2, pnlClear3});
		// The scroll panes keep their preferred heights. The final container gap takes up any
		// extra vertical space, so the lists do not stretch.
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
					.addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(pnlClear1, javax.swing.GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
					.addComponent(pnlClear2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
					.addComponent(pnlClear3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	}// </editor-fold>//GEN-END:initComponents


	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JList lstDifficulties;
	private javax.swing.JList lstExercises;
	private javax.swing.JList lstTherapist;
	private javax.swing.JPanel pnlClear1;
	private javax.swing.JPanel pnlClear2;
	private javax.swing.JPanel pnlClear3;

	// End of variables declaration//GEN-END:variables

	private class DifficultyMapper extends Mapper {

		/**
		 * Shows a difficulty through displayDifficulties, falling back to the internal name.
		 */
		public DifficultyMapper(final String intern) {
			super(intern);
		}

		@Override
		public String toString() {
			if (StatisticsFilter.this.displayDifficulties == null) {
				return this.intern;
			}
			// The fallback covers names that the map lacks, so entries added before or without a
			// matching map still show readable text.
			if (!StatisticsFilter.this.displayDifficulties.containsKey(
					this.intern))
			{
				return this.intern;
			}
			return StatisticsFilter.this.displayDifficulties.get(this.intern);
		}
	}

	private class ExerciseMapper extends Mapper {

		/**
		 * Shows an exercise through displayExercises, with the same fallback rules as
		 * DifficultyMapper.
		 */
		public ExerciseMapper(final String intern) {
			super(intern);
		}

		@Override
		public String toString() {
			if (StatisticsFilter.this.displayExercises == null) {
				return this.intern;
			}
			if (!StatisticsFilter.this.displayExercises.containsKey(
					this.intern))
			{
				return this.intern;
			}
			return StatisticsFilter.this.displayExercises.get(this.intern);
		}
	}

	private class TherapistMapper extends Mapper {

		/**
		 * Shows a therapist through displayTherapist, with the same fallback rules as
		 * DifficultyMapper.
		 */
		public TherapistMapper(final String intern) {
			super(intern);
		}

		@Override
		public String toString() {
			if (StatisticsFilter.this.displayTherapist == null) {
				return this.intern;
			}
			if (!StatisticsFilter.this.displayTherapist.containsKey(
					this.intern))
			{
				return this.intern;
			}
			return StatisticsFilter.this.displayTherapist.get(this.intern);
		}
	}

	/**
	 * JList's default renderer shows each entry's toString, so subclasses decide the label. The
	 * selection code reads only getIntern.
	 */
	private abstract class Mapper {

		/**
		 * The internal name is final and is set once, in the constructor. It is the identity used
		 * in the selection sets and in the restore-by-index step.
		 */
		protected final String intern;

		protected String getIntern() {
			return this.intern;
		}

		protected Mapper(final String intern) {
			this.intern = intern;
		}
	}

	/**
	 * filterChanged receives the internal names selected in each list. An empty set means nothing
	 * is selected in that list.
	 */
	public static interface FilterChangeListener extends EventListener {

		public void filterChanged(Set<String> therapist, Set<String> exercises,
				Set<String> difficulties);
	}

	/**
	 * This adapter provides no method bodies, so a subclass still has to implement filterChanged.
	 */
	public static abstract class FilterChangeAdapter implements
			FilterChangeListener
	{
	}
}
