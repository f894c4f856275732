package mitaza.helpers;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An {@link Enumeration} over the elements of an {@link Iterator}.
 * 
 * @param <E>
 *            the elements' type
 */
public class EnumerationAdapter<E> implements Enumeration<E> {

	private final Iterator<E> iterator;

	/**
	 * The iterator is shared, not copied: advancing it elsewhere skips elements here.
	 */
	public EnumerationAdapter(Iterator<E> iterator) {
		this.iterator = iterator;
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	/**
	 * Fails as the iterator's next does when no element is left.
	 */
	public E nextElement() {
		return iterator.next();
	}

}
