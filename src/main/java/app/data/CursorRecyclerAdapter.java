/*
 * Adapts an Android Cursor to a RecyclerView. The item count, stable ids and binding all read from
 * the current cursor, and subclasses fill each view holder from a cursor already moved to that
 * row. One DataSetObserver stays registered on whichever cursor is current, so changes reported by
 * the cursor update the validity flag and refresh the list. swapCursor moves that registration
 * when the cursor is replaced.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter {

    private Cursor cursor;
    protected Context context;
    /**
     * False when there is no cursor or the cursor was invalidated; the item count is then 0 and
     * binding throws.
     */
    private boolean dataValid;
    /**
     * Index of the "_id" column in the current cursor, or -1 when there is no cursor or
     * getColumnIndex finds no such column.
     */
    private int rowIdColumn;
    private DataSetObserver observer;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        this.rowIdColumn = cursor != null ? cursor.getColumnIndex("_id") : -1;
        this.observer = new CursorObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(this.observer);
        }
    }

    /**
     * Returns the replaced cursor without closing it, so the caller owns it. Returns null if the
     * same cursor is passed again, in which case nothing changes and no refresh fires, or if no
     * cursor was set before.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = null;
        if (cursor != newCursor) {
            if (cursor != null) {
                // Unregistering first stops the old cursor's change events from reaching this
                // adapter after it has been replaced.
                cursor.unregisterDataSetObserver(observer);
            }

            oldCursor = cursor;
            cursor = newCursor;

            if (newCursor != null) {
                newCursor.registerDataSetObserver(observer);
                rowIdColumn = cursor.getColumnIndex("_id");
                dataValid = true;
                // notify the observers about the new cursor
                notifyDataSetChanged();
            } else {
                rowIdColumn = -1;
                dataValid = false;
                // notify the observers about the lack of a data set
                notifyDataSetChanged();
            }
        }
        return oldCursor;
    }

    @Override
    public int getItemCount() {
        return dataValid && cursor != null ? cursor.getCount() : 0;

    }

    @Override
    public long getItemId(int position) {
        // If moveToPosition returns false, for example for a position past the last row, the id
        // falls back to 0.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("Invalid cursor");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Couldn't move cursor to position " + position);
        }
        bindViewHolder(holder, cursor);

    }

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);

    private class CursorObserver extends DataSetObserver {

        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
