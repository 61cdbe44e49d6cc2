package app.scroll;

import android.widget.ListView;

/**
 * Scrolls its ListView while a touch stays near the list's top or bottom edge.
 */
public final class ListViewTouchListener
	extends AutoScroller
{
	public final ListView listView;

	public ListViewTouchListener(ListView listView) {
		super(listView);
		this.listView = listView;
	}
}
