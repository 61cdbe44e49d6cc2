/*
 * Three sort orders, each mapped to a localized label from string resources and to a fixed string
 * used as its preference value. Both methods switch on ordinal(), so the case numbers follow the
 * declaration order. Reordering the constants would change which label and which stored value each
 * one gets.
 */
package app.dialog;

import android.content.Context;

import com.lanvaria.csmobile826298.R;

import kotlin.jvm.internal.Intrinsics;

public enum SortOrder {
	FZDATE, 
	FADATE, 
	DATE;

	public final String getLabel(Context context) {
		String str;
		switch (ordinal()) {
			case 0:
				str = context.getString(R.string.sorting_fzdate);
				Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.sorting_fzdate)");
				break;
			case 1:
				str = context.getString(R.string.sorting_fadate);
				Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.sorting_fadate)");
				break;
			default:
				str = context.getString(R.string.sorting_date);
				Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.sorting_date)");
		}
		return str;
	}

	public final String getPrefValue() {
		String str;
		switch (ordinal()) {
			case 0:  
				str = "FzDate";
				break;
			case 1:  
				str = "FaDate";
				break;
			case 2:  
				str = "Date";
				break;
			default:
				throw new kotlin.NoWhenBranchMatchedException();
		}
		return str;
	}
}
