/*
 * A growable byte buffer: size counts the bytes written, capacity is the length of the backing
 * array, and each write appends at size, enlarging the array when the write would pass capacity.
 */
package torn.dynamic;

final class ByteArray {

    private byte[] bytes;
    private int size = 0, capacity;

    ByteArray(int cap) {
        bytes = new byte[cap];
        this.capacity = cap;
    }

    private void assertCapacity(int neededCapacity) {
        if (neededCapacity > capacity) {
            // For any positive need this is 2 * needed. For example, writing one byte at size 10
            // and capacity 10 grows the array to 22. Only the first size bytes are copied over.
            int newCap = Math.max(neededCapacity, 2 * neededCapacity);
            byte[] newbytes = new byte[newCap];
            System.arraycopy(bytes, 0, newbytes, 0, size);
            bytes = newbytes;
            capacity = newCap;
        }
    }


    public void write(int b) {
        if (size + 1 > capacity) {
            assertCapacity(size + 1);
        }

        bytes[size++] = (byte) b;
    }

    public void write(byte[] buffer) {

        int writeLength = buffer.length;

        if (size + writeLength > capacity) {
            assertCapacity(size + writeLength);
        }

        System.arraycopy(buffer, 0, this.bytes, size, writeLength);

        size += writeLength;
    }

    public void write(ByteArray buffer) {
        int length = buffer.size;

        if (size + length > capacity) {
            assertCapacity(size + length);
        }

        System.arraycopy(buffer.bytes, 0, this.bytes, size, length);

        size += length;
    }


    public byte[] getBytes() {
        byte[] ret = new byte[size];
        System.arraycopy(this.bytes, 0, ret, 0, size);
        return ret;
    }

    public int length() {
        return size;
    }

    /**
     * Returns the byte sign-extended to -128..127; the index is checked only against the array
     * length, not against size.
     */
    public int get(int index) {
        return bytes[index];
    }

    public void set(int index, int val) {
        bytes[index] = (byte) val;
    }

    public void clear() {
        size = 0;
    }

    /**
     * Returns the backing array itself, which may be longer than length() and is replaced by a new
     * array whenever a write grows the buffer.
     */
    public byte[] bytes() {
        return bytes;
    }
}
