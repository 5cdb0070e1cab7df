/*
 * Keeps items in an ArrayList with an int cursor that starts at 0; next() moves the cursor and
 * current() reads it, giving null instead of throwing when the cursor is out of range.
 */
package app.core.util;

import java.util.ArrayList;

/**
 * A list with a cursor: the item under the cursor is the current one.
 */
public class Bag<T> {
    public ArrayList<T> items = new ArrayList<T>();
    public int index;

    public int size() {
        return items.size();
    }

    /**
     * Null when the cursor is outside the list.
     */
    public T current() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public boolean hasNext() {
        // For an empty list the bound is -1, so this is false at index 0.
        return index < items.size() - 1;
    }

    public T next() {
        index++;
        return current();
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
