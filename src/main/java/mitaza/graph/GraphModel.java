package mitaza.graph;

import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Concrete data provider for the graph control. Supports add, remove and
 * clearing of all data points. The model itself is ordered by begin time and
 * end time.
 * 
 * 
 */
public class GraphModel {

	private static final Comparator<GraphElement> comparator = new GraphElementComparator();

	/**
	 * The TreeSet uses the comparator for equality, so two elements with the same times,
	 * description, message and stack trace count as one.
	 */
	private SortedSet<GraphElement> elements = new TreeSet<GraphElement>(comparator);

	public void clear() {
		elements.clear();
	}

	public void removeElement(GraphElement element) {
		elements.remove(element);
	}

	public void putElement(GraphElement element) {
		// Adding an element equal to one already present keeps the existing one.
		elements.add(element);
	}

	public Set<GraphElement> getElements() {
		// The view is read-only but reflects later changes to the model.
		return Collections.unmodifiableSet(elements);
	}

	private static class GraphElementComparator implements Comparator<GraphElement> {

		/**
		 * Earlier begin comes first; for an equal begin, the later end comes first, so [0,10]
		 * sorts before [0,5] and enclosing spans precede the spans they contain.
		 */
		public int compare(GraphElement o1, GraphElement o2) {
			long beginDiff = o1.getBeginning() - o2.getBeginning();
			if (beginDiff > 0) {
				return 1;
			} else if (beginDiff < 0) {
				return -1;
			}

			long endDiff = o1.getEnd() - o2.getEnd();
			if (endDiff > 0) {
				return -1;
			} else if (endDiff < 0) {
				return 1;
			}

			int descriptionCompare = compareNullable(o1.getDescription(), o2.getDescription());
			if (descriptionCompare != 0) {
				return descriptionCompare;
			}

			int messageCompare = compareNullable(o1.getMessage(), o2.getMessage());
			if (messageCompare != 0) {
				return messageCompare;
			}

			int stackTraceCompare = compareNullable(o1.getStackTrace(), o2.getStackTrace());
			if (stackTraceCompare != 0) {
				return stackTraceCompare;
			}

			return 0;
		}

		/**
		 * Compares two strings that may be null, which comes first.
		 */
		private int compareNullable(String s1, String s2) {
			// A null string sorts before any non-null string; two nulls are equal.
			if (s1 == null) {
				return (s2 == null) ? 0 : -1;
			}
			return (s2 == null) ? 1 : s1.compareTo(s2);
		}

	}


}
