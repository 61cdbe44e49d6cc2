/*
 * Searches a character sequence for the earliest position at which any string from a fixed list
 * occurs, and returns that position and the matched string's length as a Pair, or null. A single
 * case-sensitive string goes straight to StringSearch.indexOfString. Otherwise every index from
 * the start to the sequence's length is tried, and at each index the list is checked in order.
 */
package app.text;

import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class FindAnyOfLambda extends Lambda implements Function2 {
    public final boolean ignoreCase;
    /**
     * List order sets priority: searching "xab" with ["a", "ab"] yields (1, 1), while ["ab", "a"]
     * yields (1, 2).
     */
    public final List<String> strings;

    public FindAnyOfLambda(List<String> list, boolean ignoreCase) {
        super(2);
        this.strings = list;
        this.ignoreCase = ignoreCase;
    }

    // Finds the first of the strings occurring at or after startIndex and returns its index and length.
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object charSequenceObj, Object startIndexObj) {
        CharSequence charSequence = (CharSequence) charSequenceObj;
        // The second argument must be a Number, and its int value is the start index.
        int startIndex = ((Number) startIndexObj).intValue();
        Intrinsics.checkNotNullParameter(charSequence, "$this$$receiver");
        List<String> strings = this.strings;
        boolean ignoreCase = this.ignoreCase;
        Pair findStringsOfAny = null;
        if (!ignoreCase && strings.size() == 1) {
            int size = strings.size();
            if (size == 0) {
                throw new NoSuchElementException("List is empty.");
            }
            if (size != 1) {
                throw new IllegalArgumentException("List has more than one element.");
            }
            String string = strings.get(0);
            int indexOfString = StringSearch.indexOfString(charSequence, string, startIndex, false, 4);
            if (indexOfString >= 0) {
                findStringsOfAny = new Pair(Integer.valueOf(indexOfString), string);
            }
        } else {
            // A negative start is treated as 0, in this branch only.
            startIndex = startIndex < 0 ? 0 : startIndex;
            // The range ends at length, not length - 1, so the position just past the last
            // character is tried too.
            IntProgression intRange = new IntRange(startIndex, charSequence.length());
            int last = intRange.getLast();
            int step = intRange.getStep();
            // A start past the length skips the scan and leaves the result null.
            if ((step > 0 && startIndex <= last) || (step < 0 && last <= startIndex)) {
                // Strings are compared with String.regionMatches; other sequences go through
                // StringSearch.regionMatchesImpl.
                if (charSequence instanceof String) {
                    while (true) {
                        String match = null;
                        for (String tmpStr : strings) {
                            // regionMatches returns false when the candidate would run past the
                            // end, so a string that is too long simply fails at that index.
                            if (StringUtils.regionMatchesAt(0, startIndex, tmpStr.length(), tmpStr, (String) charSequence, ignoreCase)) {
                                match = tmpStr;
                                break;
                            }
                        }

                        if (match != null) {
                            findStringsOfAny = new Pair(Integer.valueOf(startIndex), match);
                            break;
                        }

                        // Stops after last; an IntRange has step 1, so each index is visited once.
                        if (startIndex == last) {
                            break;
                        }
                        startIndex += step;
                    }
                } else {
                    while (true) {
                        String match = null;
                        for (String tmpStr : strings) {
                            if (StringSearch.regionMatchesImpl(tmpStr, charSequence, startIndex, tmpStr.length(), ignoreCase)) {
                                match = tmpStr;
                                break;
                            }
                        }

                        if (match != null) {
                            findStringsOfAny = new Pair(Integer.valueOf(startIndex), match);
                            break;
                        }

                        if (startIndex == last) {
                            break;
                        }
                        startIndex += step;
                    }
                }
            }
        }
        if (findStringsOfAny != null) {
            // Example: "ab" found at 3 gives (3, 2).
            return new Pair(findStringsOfAny.getFirst(), Integer.valueOf(((String) findStringsOfAny.getSecond()).length()));
        }
        // Returns null for no match, for an empty list, or for a start beyond the length.
        return null;
    }
}
