/**
 * A growable list of bytes: data holds them, size counts the ones in use, increment is the least
 * step the array grows by, and tag is a mark that a copy carries over.
 */
public final class ByteBuffer {
    public byte[] data;
    /**
     * The number of bytes in use; GameCore.add writes the next one at data[size].
     */
    public int size;
    public int increment;
    public int tag;
}
