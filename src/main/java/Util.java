/** The second helper class: the host side of the MIDlet, resources, text, drawing, sound and rules. */
public final class Util {
    /** Gives back one hold of the game lock taken with GameCore.acquireLock. */
    public static void releaseLock() {
        GameCore.releaseLock();
    }

    public static void flushAll() {
        releaseLock();
    }

    public static void refreshAll() {
        releaseLock();
    }

    public static void leave() {
        releaseLock();
    }

    public static void endAccess() {
        releaseLock();
    }

    /** Makes target a copy of length characters of source from index, followed by a zero terminator. */
    public static void initSeq(short[] source, int index, int length, ShortSeq target) {
        short[] values = new short[length + 1];
        System.arraycopy(source, index, values, 0, length);
        target.values = values;
    }

    public static void copyShorts(short[] source, int index, int length, ShortSeq target) {
        initSeq(source, index, length, target);
    }

    /** Grows the buffer so that it holds size characters and the terminator after them. */
    public static void ensureCapacity(int size, ShortSeq buffer) {
        if (buffer.values.length < size + 1) {
            short[] grown = new short[size + 1];
            System.arraycopy(buffer.values, 0, grown, 0, buffer.values.length);
            buffer.values = grown;
        }
    }

    public static void copyInto(short[] target, short[] source, int targetIndex, int sourceIndex, int count) {
        System.arraycopy(source, sourceIndex, target, targetIndex, count);
    }

    /** Marks a pause as requested and queues message 5, which the game thread handles. */
    public static void pauseApp(texasholdemDeluxe app) {
        app.busy = true;
        GameCore.recordAction((short) 5, (short) 0, (short) 0, (short) 0, app);
    }

    /** A starved tick thread treats the app as paused; the resume that follows queues message 6. */
    public static void updateDeluxe(texasholdemDeluxe app) {
        pauseApp(app);
    }
}
