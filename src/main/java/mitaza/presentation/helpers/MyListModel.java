package mitaza.presentation.helpers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model over a list whose contents are replaced as a whole.
 * 
 * @param <T>
 *            the elements' type
 */
public class MyListModel<T> extends AbstractListModel<T> {

	private List<T> list = new ArrayList<T>();

	/**
	 * Replaces the contents of this model with those of a list, and tells the
	 * list that shows it.
	 */
	public void substituteList(List<T> newList) {
		// Removal is announced with inclusive indices, after the list is already empty, and before
		// the new contents are added.
		if (!list.isEmpty()) {
			int last = list.size() - 1;
			list = new ArrayList<T>();
			fireIntervalRemoved(this, 0, last);
		}
		// A copy, so later changes to the caller's list cannot reach the model without events.
		list = new ArrayList<T>(newList);
		// Empty new contents fire no event, since an interval needs at least one index.
		if (!list.isEmpty()) {
			fireIntervalAdded(this, 0, list.size() - 1);
		}
	}

	public int getSize() {
		return list.size();
	}

	public T getElementAt(int index) {
		return list.get(index);
	}

}
