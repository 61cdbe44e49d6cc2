package app.sequence

/**
 * Yields initialValue(), then nextFunction of the previous item, until either returns null. Each
 * iterator starts over from initialValue().
 */
class GeneratorSequence<T :Any>(val initialValue :() -> T?, val nextFunction :(T) -> T?) : Sequence<T> {

	override fun iterator() :Iterator<T> = object :Iterator<T> {
		private var value :T? = null
		private var state = -2 // -2 before the first item is computed, -1 when the next item must be computed, 0 when the sequence ended and 1 when an item is ready

		// Computes at most one item ahead, so repeated hasNext calls do not advance.
		private fun computeNext() {
			value = when (state) {
				-2   -> initialValue()
				else -> nextFunction(value!!)
			}

			state = if (value == null) 0 else 1
		}

		override fun hasNext() :Boolean {
			if (state < 0) computeNext()

			return state == 1
		}

		override fun next() :T {
			if (state < 0) computeNext()

			if (state == 0) throw NoSuchElementException()

			val result = value as T
			// Marks the item as taken, so the next call derives from it.
			state = -1
			return result
		}
	}

}
