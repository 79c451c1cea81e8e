package ning.uploader.uploadlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractListModel;

import ning.uploader.model.UploadItem;

/**
 * A data model for the container of items to upload. The methods that change
 * or read single elements are synchronized.
 */
public class UploadListModel extends AbstractListModel implements Iterable<UploadItem> {

    /**
     * Copy-on-write lets getSize, size and iterators read without locking. An iterator sees the
     * list as it was when it was created.
     */
    private List<UploadItem> backingList = new CopyOnWriteArrayList<UploadItem>();

    public int getSize() {
        return backingList.size();
    }

    /**
     * Adds elements at the given index of the list.
     *
     */
    public synchronized void addElementsAt(int index, UploadItem... values) {
        addElementsAt(index, Arrays.asList(values));
    }

    /**
     * Adds elements at the given index of the list, clamped to the list bounds.
     */
    public synchronized void addElementsAt(int index, List<UploadItem> values) {
        // An index equal to the size appends to the end.
        index = constrain(index, 0, backingList.size());
        backingList.addAll(index, values);
        
        // The last added index is inclusive: inserting 3 items at 2 fires 2..4.
        fireIntervalAdded(this, index, index + values.size()-1);
    }

    /**
     * Removes the elements at the indices given by the array.
     */
    public synchronized void removeElements(int[] indices) {
        if (indices == null || indices.length == 0) return;
        Arrays.sort(indices);
        // Remove from the highest index down so that earlier removals do not shift the indices
        // still to come.
        for (int i=indices.length-1; i>=0 ; i--) {
            int index = indices[i];
            if (index >= 0 && index < backingList.size()) {
                backingList.remove(index);
                fireIntervalRemoved(this, index, index);
            }
        }
    }

    /**
     * Moves elements from indices to the insertion point in a contiguous block.
     */
    public synchronized void moveElementsTo(int insertionPoint, int[] indices) {
        insertionPoint = constrain(insertionPoint, 0, backingList.size());

        Arrays.sort(indices);
        
        List<UploadItem> elements = new ArrayList<UploadItem>();

        // Walk from the highest index down so that each removal leaves the lower indices still
        // valid. Each removed element before the insertion point shifts it down by one; the one at
        // it doesn't move the gap in front of it. For example, indices {1,3} with insertion point
        // 5 leave it at 3, and with insertion point 3 at 2.
        for (int i=indices.length-1; i >=0; i--) {
            int index = indices[i];
            if (insertionPoint > index) {
                insertionPoint--;
            }

            elements.add(backingList.remove(index));
            fireIntervalRemoved(this, index, index);
        }
        
        insertionPoint = constrain(insertionPoint, 0, backingList.size() + 1);

        // The elements were gathered highest first. Inserting each one at the same point pushes
        // the earlier ones right, so the block ends up in its original ascending order.
        for (UploadItem element : elements) {
            backingList.add(insertionPoint, element);
            fireIntervalAdded(this, insertionPoint, insertionPoint);  
        }
    }

    public int size() {
        return backingList.size();
    }

    public synchronized Object getElementAt(int index) {
        index = constrain(index, 0, backingList.size() - 1);
        return backingList.get(index);
    }

    public synchronized void remove(UploadItem item) {
        int index = backingList.indexOf(item);
        if (index != -1) removeElements(new int[] {index});
    }

    public Iterator<UploadItem> iterator() {
        final Iterator<UploadItem> baseIter = backingList.iterator();

        return new Iterator<UploadItem> () {
            private UploadItem current = null;

            public boolean hasNext() {
                return baseIter.hasNext();
            }

            public UploadItem next() {
                current = baseIter.next();
                return current;
            }

            public void remove() {
                // This removes the first element equal to the last one returned, by list equality.
                UploadListModel.this.remove(current);
            }
        };
    }

    private int constrain(int i, int min, int max) {
        return (i > max ? max : (i < min ? min : i));
    }
}
