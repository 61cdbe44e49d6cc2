/*
 * Yields first, first+step, and so on, up to and including last; for example (1, 5, 2) yields 1,
 * 3, 5. hasNext is false from the start when first already lies past last in the direction of
 * step.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
	public final int step;
	public final int finalElement;
	public boolean hasNext;
	public int next;

	public IntProgressionIterator(int first, int last, int step) {
		this.step = step;
		this.finalElement = last;
		boolean z = true;
		if (step > 0 ? first > last : first < last)
			z = false;
		hasNext = z;
		// When the sequence is empty, next is set to finalElement, so the first nextInt call
		// throws NoSuchElementException.
		next = (hasNext ? first : finalElement);
	}

	@Override
	public final boolean hasNext() {
		return hasNext;
	}

	@Override
	public final int nextInt() {
		int value = this.next;
		if (value == this.finalElement) {
			if (!this.hasNext)
				throw new NoSuchElementException(); 
			this.hasNext = false;
		} else {
			this.next += this.step;
		} 
		return value;
	}
}
