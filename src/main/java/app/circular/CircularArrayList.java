/*
 * Fixed-capacity list kept in a ring. start marks the first element and end marks the slot after
 * the last, and both wrap modulo the internal slot count. get and set turn a logical index into a
 * slot through wrapIndex. add moves end forward and remove moves start forward, shifting
 * neighbouring elements so that order is kept.
 */
package app.circular;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public class CircularArrayList<E> extends AbstractList<E> implements RandomAccess {
    /**
     * Internal slot count, one more than the requested capacity: asking for 3 gives 4 slots, and
     * start == end means the list is empty.
     */
    private final int capacity;
    private int end;
    private final List<E> elements;
    private int start;

    public CircularArrayList(int capacity) {
        this.start = 0;
        this.end = 0;
        // One slot stays unused so that a full list can be told apart from an empty one.
        this.capacity = capacity + 1;
        this.elements = new ArrayList<>(Collections.nCopies(this.capacity, null));
    }

    @Override
    public E get(int index) {
        if (index >= 0 && index < size()) {
            return this.elements.get(wrapIndex(this.start + index));
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public E set(int index, E element) {
        if (index >= 0 && index < size()) {
            return this.elements.set(wrapIndex(this.start + index), element);
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void add(int index, E element) {
        int currentSize = size();
        // Fullness is checked before the index, so adding to a full list throws
        // IllegalStateException even when the index is also bad.
        if (currentSize != this.capacity - 1) {
            if (index >= 0 && index <= currentSize) {
                // end moves first so that size() already counts the new slot, which lets set, and
                // the shift before it, reach index currentSize.
                this.end = wrapIndex(this.end + 1);
                if (index < currentSize) {
                    shiftElements(index, currentSize);
                }
                set(index, element);
                return;
            }
            throw new IndexOutOfBoundsException();
        }
        throw new IllegalStateException("CircularArrayList is filled to capacity. (You may want to remove from front before adding more to back.)");
    }

    @Override
    public E remove(int index) {
        int currentSize = size();
        if (index >= 0 && index < currentSize) {
            E element = get(index);
            if (index > 0) {
                // Elements before index each move up one slot, overwriting the removed element;
                // advancing start then drops the old front slot.
                shiftElements(0, index);
            }
            this.start = wrapIndex(this.start + 1);
            return element;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int size() {
        int i = this.end;
        int i2 = this.start;
        // When end has wrapped behind start the difference is negative: start 3, end 1 and
        // capacity 4 give (1 - 3) + 4 = 2.
        return (i - i2) + (i < i2 ? this.capacity : 0);
    }

    public int maxSize() {
        return this.capacity - 1;
    }

    private int wrapIndex(int index) {
        // Java's % keeps the sign of the dividend, so -1 % 4 is -1, which is corrected to 3.
        int m = index % this.capacity;
        return m < 0 ? m + this.capacity : m;
    }

    private void shiftElements(int start, int end) {
        // Copies run from the high end downward, so each value lands in a slot already copied out
        // and never over one still to be read.
        for (int i = end - 1; i >= start; i--) {
            set(i + 1, get(i));
        }
    }
}
