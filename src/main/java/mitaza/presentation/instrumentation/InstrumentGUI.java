/*
 * Builds the Instrument window once and reuses it. The search field, the Remove and Update
 * buttons, the selection panel and the settings list all work through one InstrumentationFacade.
 * The selection panel and the list are wired to each other and to the facade before their panels
 * are laid out. Search passes the field's text to the selection panel, Remove passes the list's
 * selected settings to the facade, and Update calls the facade's updateInstrumentation and reports
 * any failure in a dialog.
 */
package mitaza.presentation.instrumentation;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import mitaza.instrumentation.InstrumentationFacade;
import mitaza.instrumentation.exceptions.InstrumentationException;
import mitaza.instrumentation.settings.Setting;
import mitaza.presentation.helpers.Dialogs;
import mitaza.presentation.helpers.LayoutManagerHandler;
import mitaza.presentation.instrumentation.impl.panels.InstrumentationSelection;
import mitaza.presentation.instrumentation.impl.panels.InstrumentedList;

/**
 * The Instrument window: search the classes of the instrument path, choose the
 * settings of packages and classes, remove settings and send them to the
 * agent.
 */
public class InstrumentGUI {

	private static final Logger logger = Logger.getLogger(InstrumentGUI.class);

	private static final InstrumentGUI INSTANCE = new InstrumentGUI();

	private final InstrumentationFacade facade = new InstrumentationFacade();

	private JFrame frame;

	public static InstrumentGUI getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens the window, the same one each time.
	 */
	public void show() {
		// The frame is built on the first call only, so a closed window reopens with the searches
		// and selections it had.
		if (frame == null) {
			createFrame();
		}
		frame.setVisible(true);
		frame.toFront();
	}

	private void createFrame() {
		final InstrumentationSelection selection = new InstrumentationSelection(facade);
		final InstrumentedList list = new InstrumentedList(facade, selection);
		// The two panels refer to each other: the list gets the selection at construction and the
		// selection gets the list here, before either panel is created.
		selection.setInstrumentedList(list);
		facade.addListener(selection);

		final JTextField searchField = new JTextField();
		AbstractAction search = new AbstractAction("Search") {
			public void actionPerformed(ActionEvent evt) {
				selection.doSearch(searchField.getText());
			}
		};
		// Pressing Enter in the field runs the same action as the Search button.
		searchField.addActionListener(search);

		AbstractAction remove = new AbstractAction("Remove") {
			public void actionPerformed(ActionEvent evt) {
				// With nothing selected, the set passed to removeSettings is empty.
				Set<Setting> settings = new HashSet<Setting>();
				for (int index : list.getSelectedIndices()) {
					settings.add(list.getElementAt(index));
				}
				facade.removeSettings(settings);
			}
		};
		AbstractAction update = new AbstractAction("Update") {
			public void actionPerformed(ActionEvent evt) {
				try {
					facade.updateInstrumentation();
				} catch (InstrumentationException e) {
					String message = "Could not update the instrumentation";
					logger.error(message, e);
					Dialogs.getInstance().showError(frame, message, e);
				}
			}
		};

		LayoutManagerHandler searchPanel = new LayoutManagerHandler(LayoutManagerHandler.Direction.horizontal);
		// The field has weight 1 and takes all spare width, while the button keeps its preferred
		// width.
		searchPanel.addComponent(searchField, true, 1);
		searchPanel.addComponent(new JButton(search), false, 0);

		LayoutManagerHandler buttonPanel = new LayoutManagerHandler(LayoutManagerHandler.Direction.horizontal);
		buttonPanel.addComponent(new JButton(remove), false, 0);
		buttonPanel.addComponent(new JButton(update), false, 0);

		LayoutManagerHandler mainPanel = new LayoutManagerHandler(LayoutManagerHandler.Direction.vertical);
		mainPanel.addComponent(searchPanel.getPanel(), false, 0);
		// Spare height is split 1 to 0.5: with 300 extra pixels, the selection panel gets 200 and
		// the list 100.
		mainPanel.addComponent(selection.createPanel(), true, 1);
		mainPanel.addComponent(list.createPanel(), true, 0.5);
		mainPanel.addComponent(buttonPanel.getPanel(), false, 0);

		frame = new JFrame("Instrument");
		frame.add(mainPanel.getPanel());
		// Packing sizes the window without showing it; show makes it visible.
		frame.pack();
	}

}
