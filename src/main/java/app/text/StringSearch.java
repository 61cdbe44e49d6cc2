package app.text;

import kotlin.jvm.internal.Intrinsics;

public final class StringSearch {

    /**
     * Index of the first occurrence of string in charSequence at or after startIndex, or -1. A
     * String searched case-sensitively uses String.indexOf; anything else is compared position by
     * position up to and including length, so an empty string is found at the very end.
     */
    public static final int indexOf(int startIndex, CharSequence charSequence, String string, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(charSequence, "<this>");
        Intrinsics.checkNotNullParameter(string, "string");
        if (!ignoreCase && charSequence instanceof String) {
            return ((String) charSequence).indexOf(string, startIndex);
        }
        int index = startIndex < 0 ? 0 : startIndex;
        int last = charSequence.length();
        for (; index <= last; index++) {
            boolean matches = charSequence instanceof String
                    ? StringUtils.regionMatchesAt(0, index, string.length(), string, (String) charSequence, ignoreCase)
                    : regionMatchesImpl(string, charSequence, index, string.length(), ignoreCase);
            if (matches) {
                return index;
            }
        }
        return -1;
    }

    /**
     * indexOf with some arguments left at their defaults: bit 2 of defaults gives startIndex 0,
     * bit 4 gives ignoreCase false.
     */
    public static final int indexOfString(CharSequence charSequence, String string, int startIndex, boolean ignoreCase, int defaults) {
        if ((defaults & 2) != 0) {
            startIndex = 0;
        }
        if ((defaults & 4) != 0) {
            ignoreCase = false;
        }
        return indexOf(startIndex, charSequence, string, ignoreCase);
    }

    /**
     * Compares the first length chars of region with other from otherOffset. A range outside
     * either sequence gives false rather than throwing. Ignoring case, two chars match when their
     * upper cases or the lower cases of those are equal.
     */
    public static final boolean regionMatchesImpl(CharSequence region, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(region, "<this>");
        Intrinsics.checkNotNullParameter(other, "other");
        if (otherOffset < 0 || length > region.length() || otherOffset > other.length() - length) {
            return false;
        }
        for (int index = 0; index < length; index++) {
            char thisChar = region.charAt(index);
            char otherChar = other.charAt(otherOffset + index);
            if (thisChar == otherChar) {
                continue;
            }
            if (!ignoreCase) {
                return false;
            }
            char thisUpper = Character.toUpperCase(thisChar);
            char otherUpper = Character.toUpperCase(otherChar);
            if (thisUpper != otherUpper && Character.toLowerCase(thisUpper) != Character.toLowerCase(otherUpper)) {
                return false;
            }
        }
        return true;
    }
}
