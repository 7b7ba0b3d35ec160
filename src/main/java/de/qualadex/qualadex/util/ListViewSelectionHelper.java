/*
 * Saves a list scroll position in a Bundle and restores it to a ListView or a
 * StickyListHeadersListView. The value -1 means "no position", both as a stored default and as a
 * "nothing pending" result.
 */
package de.qualadex.qualadex.util;

import android.os.Bundle;
import android.widget.ListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListViewSelectionHelper {
    /**
     * Sentinel value. A stored position equal to this value is never applied as a selection.
     */
    public static int LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE = -1;

    public static String LIST_VIEW_SCROLL_POSITION_KEY = "LIST_VIEW_SCROLL_POSITION_KEY";


    /**
     * Returns true only when the selection was actually set, which the restore methods below
     * depend on.
     */
    public static boolean setSelectionInListViewToPosition(ListView listView, int currentScrollPositionInListView) {
        if (listView != null && currentScrollPositionInListView != LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE) {
            listView.setSelection(currentScrollPositionInListView);
            return true;
        }
        return false;
    }

    public static boolean setSelectionInListViewToPosition(StickyListHeadersListView listView, int currentScrollPositionInListView) {
        if (listView != null && currentScrollPositionInListView != LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE) {
            listView.setSelection(currentScrollPositionInListView);
            return true;
        }
        return false;
    }

    public static void saveScrollPosition(Bundle bundle, int scrollPosition) {
        if (bundle == null) {
            return;
        }
        bundle.putInt(LIST_VIEW_SCROLL_POSITION_KEY, scrollPosition);
    }

    /**
     * Gives -1 when there is no bundle or the key is absent.
     */
    public static int getScrollPosition(Bundle bundle) {
        return bundle == null ? LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE : bundle.getInt(LIST_VIEW_SCROLL_POSITION_KEY, LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE);
    }

    /**
     * Returns -1 once the position has been applied. Otherwise it returns the position that was
     * read so the caller can retry later. For example, with a stored 12 and a null view it returns
     * 12. With a view, it selects 12 and returns -1.
     */
    public static int getScrollPositionAndTryToScroll(Bundle bundle, ListView listView) {
        int scrollPosition = bundle == null ? LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE : bundle.getInt(LIST_VIEW_SCROLL_POSITION_KEY, LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE);
        return setSelectionInListViewToPosition(listView, scrollPosition) ? LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE : scrollPosition;
    }

    public static int getScrollPositionAndTryToScroll(Bundle bundle, StickyListHeadersListView listView) {
        int scrollPosition = bundle == null ? LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE : bundle.getInt(LIST_VIEW_SCROLL_POSITION_KEY, LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE);
        return setSelectionInListViewToPosition(listView, scrollPosition) ? LISTVIEW_SCROLL_POSITION_OUT_OF_RANGE : scrollPosition;
    }

}
