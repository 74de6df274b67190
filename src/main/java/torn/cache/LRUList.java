package torn.cache;

/**
 * Circular doubly linked list with a sentinel head: an empty list has head pointing to itself in
 * both directions, so no link is ever null.
 */
public class LRUList {

    /**
     * A single entry in this LRU list. There are two additional fields.
     * One permanent, the other not. The first is the entry's key. The
     * second is an additional field used with timeout lists for example, to
     * reflect elapsed time.
     */

    public final class Entry {

        private Object content;
        private Entry next, prev;

        public Object getContent() {
            return content;
        }

        public void setContent(Object c) {
            content = c;
        }

        /**
         * Sentinel constructor, used only for head, which links to itself.
         */
        private Entry() {
            this.next = this;
            this.prev = this;
        }

        /**
         * Creating an entry inserts it right after head, making it the first entry.
         */
        private Entry(Object content) {
            this.content = content;
            this.prev = head;
            this.next = head.next;

            this.prev.next = this;
            this.next.prev = this;
        }

        /**
         * Key for this entry.
         */

        public Object key;

        /**
         * An optional additional field.
         */

        public Object tag;

        /**
         * Makes this entry the first entry of the list.
         */

        public void toFront() {
            // Unlinks first and then relinks after head; an entry that was already removed would
            // corrupt its former neighbours.
            this.next.prev = this.prev;
            this.prev.next = this.next;

            this.prev = head;
            this.next = head.next;

            this.prev.next = this;
            this.next.prev = this;
        }

        /**
         * Same as toFront but relinks before head, making this the last entry.
         */
        public void toEnd() {
            this.next.prev = this.prev;
            this.prev.next = this.next;

            this.prev = head.prev;
            this.next = head;

            this.prev.next = this;
            this.next.prev = this;
        }

        /**
         * Removes this entity from the list of all.
         */

        public void remove() {
            // The entry's own links are left as they were, so calling remove twice, or moving an
            // entry after removing it, breaks the list.
            this.next.prev = this.prev;
            this.prev.next = this.next;
        }

        /**
         * Unlike remove, this also self-links the entry; on head it leaves the list empty.
         */
        private void close() {
            this.next.prev = this.prev;
            this.prev.next = this.next;
            this.next = this;
            this.prev = this;
        }

        /**
         * Is this entry at the front of the list ?
         */

        public boolean isFirst() {
            return head.next == this;
        }

        public boolean isLast() {
            return head.prev == this;
        }

    }

    private final Entry head;

    public Entry getFirst() {
        return head.next == head ? null : head.next;
    }

    public Entry getLast() {
        return head.prev == head ? null : head.prev;
    }

    /**
     * Linear scan using equals; content must not be null.
     */
    public Entry entryForObject(Object content) {
        final Entry head = this.head;

        for (Entry e = head.next; e != head; e = e.next)
            if (content.equals(e.getContent())) return e;

        return null;
    }

    public Entry newEntry(Object content) {
        return new Entry(content);
    }

    /**
     * Clear this list, at O(1) complexity.
     */

    public void clear() {
        head.close(); //all entries are garbage collectible
    }

    public LRUList() {
        head = new Entry();
    }
}
