package mitaza.presentation.helpers;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Lays out components in a panel one after the other in one direction.
 */
public class LayoutManagerHandler {

	/**
	 * The direction in which the components follow each other.
	 */
	public enum Direction {
		vertical, horizontal
	}

	private final Direction direction;

	private final JPanel panel = new JPanel(new GridBagLayout());

	/**
	 * The next free grid cell along the direction, one per added component.
	 */
	private int position = 0;

	public LayoutManagerHandler(Direction direction) {
		this.direction = direction;
	}

	/**
	 * Adds the next component. Across the direction it takes the whole panel.
	 * 
	 * @param component
	 *            the component
	 * @param fill
	 *            whether it is stretched along the direction
	 * @param weight
	 *            its share of the spare room along the direction
	 */
	public void addComponent(Component component, boolean fill, double weight) {
		GridBagConstraints constraints = new GridBagConstraints();
		if (direction == Direction.vertical) {
			// Vertical: a new row each time; weightx 1 and at least horizontal fill give every
			// component the full width.
			constraints.gridy = position++;
			constraints.weightx = 1;
			constraints.weighty = weight;
			constraints.fill = fill ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		} else {
			// Horizontal: a new column each time; weighty 1 and at least vertical fill give every
			// component the full height.
			constraints.gridx = position++;
			constraints.weightx = weight;
			constraints.weighty = 1;
			constraints.fill = fill ? GridBagConstraints.BOTH : GridBagConstraints.VERTICAL;
		}
		panel.add(component, constraints);
	}

	public JPanel getPanel() {
		return panel;
	}

}
