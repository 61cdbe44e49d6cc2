/*
 * String helpers: a region comparison that FindAnyOfLambda uses, replacement of every occurrence
 * of a substring, and a blank test.
 */
package app.text;

import java.util.Collection;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public class StringUtils extends TextUtilsBase {

    /**
     * Compares length characters of region from startIndex with other from otherOffset; setting
     * region2 makes the comparison ignore case, and out-of-range offsets give false.
     */
    public static final boolean regionMatchesAt(int startIndex, int otherOffset, int length, String region, String other, boolean region2) {
        Intrinsics.checkNotNullParameter(region, "<this>");
        Intrinsics.checkNotNullParameter(other, "other");
        if (!region2) {
            return region.regionMatches(startIndex, other, otherOffset, length);
        }
        return region.regionMatches(region2, startIndex, other, otherOffset, length);
    }

    public static String replace(String str, String oldValue, String newValue) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(oldValue, "oldValue");
        Intrinsics.checkNotNullParameter(newValue, "newValue");

        int index = StringSearch.indexOf(0, str, oldValue, false);
        if (index >= 0) {
            int oldValueLength = oldValue.length();
            // an empty oldValue still advances the search by one character
            int newlyIndex = 1;
            if (oldValueLength >= 1) {
                newlyIndex = oldValueLength;
            }
            // Sized for one replacement, since the builder grows as needed; the sum goes negative
            // only on int overflow.
            int capacity = str.length() - oldValueLength + newValue.length();
            if (capacity < 0) {
                throw new OutOfMemoryError();
            }
            StringBuilder stringBuilder = new StringBuilder(capacity);
            int startIndex = 0;
            do {
                // Copies the text between the previous match and this one, then the replacement.
                stringBuilder.append(str, startIndex, index).append(newValue);
                startIndex = index + oldValueLength;
                // Only an empty oldValue can match at str.length(), so the search ends after that
                // final match instead of looking past the end.
                if (index >= str.length()) {
                    break;
                }
                // Example: replacing "." with "-" in "a.b.c" finds 1 and 3, then nothing, which
                // gives "a-b-c".
                index = StringSearch.indexOf(index + newlyIndex, str, oldValue, false);
            } while (index > 0);

            // Appends the tail after the last match.
            stringBuilder.append(str, startIndex, str.length());
            String stringBuilder2 = stringBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(stringBuilder2, "stringBuilder.append(this, i, length).toString()");
            return stringBuilder2;
        }
        // With no occurrence, str itself is returned.
        return str;
    }

    // True when the sequence is empty or holds only whitespace or space characters.
    public static final boolean isBlank(CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(charSequence, "<this>");
        // An empty sequence counts as blank.
        if (charSequence.length() != 0) {
            boolean isWhitespace = true;
            IntProgression indices = new IntRange(0, charSequence.length() - 1);
            if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                IntIterator it = indices.iterator();
                while (it.hasNext()) {
                    char charAt = charSequence.charAt(it.nextInt());
                    // Passing either test counts as blank: the no-break space U+00A0 fails
                    // isWhitespace but passes isSpaceChar.
                    if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                        isWhitespace = false;
                        break;
                    }
                }
            }

            if (!isWhitespace) {
                return false;
            }
        }
        return true;
    }

}
