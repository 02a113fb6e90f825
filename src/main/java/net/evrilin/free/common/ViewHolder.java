package net.evrilin.free.common;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up a row's child views once per row view and keeps them in a SparseArray set as the
 * row's tag, so recycled rows skip findViewById.
 */
public class ViewHolder {

    public static View get(View row, int id) {
        @SuppressWarnings("unchecked")
        SparseArray<View> viewHolder = (SparseArray<View>) row.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            row.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = row.findViewById(id);
            viewHolder.put(id, childView);
        }
        return childView;
    }
}
