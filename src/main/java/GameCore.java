/**
 * The running game's static state and the core helpers that the other classes share: node
 * allocation, the lock between the game, tick and paint threads, the message queue and text.
 */
public final class GameCore {
    // The constructor's thread and the game thread register here.
    public static Thread[] threads = new Thread[4];

    public static int counter;

    // The longest gap in ms between two ticks that still counts as normal running; a longer gap
    // means the game was starved, for example while the device was suspended.
    public static int counter2 = 2000;

    public static texasholdemDeluxe game;

    public static texasholdemDeluxe app;

    // The type-9 root; its slot 1 holds the current root state and slot 4 the sound node.
    public static GameEngine rootNode;

    // The type-151 screen node; its slot 1 holds the bounds as x, y, width, height.
    public static GameEngine current;

    public static GameEngine currentState;

    public static TableCanvas currentView;

    public static boolean enabled;

    // The resolved locale category; 0 until it is first looked up.
    public static int locale;

    private static final Object LOCK = new Object();

    private static Thread lockOwner;

    private static int lockDepth;

    /**
     * Sets the node's type code and builds its slots: shortCount shorts at shortSlot, intCount
     * ints at intSlot and byteCount bytes at byteSlot, where a slot of -1 means none.
     */
    public static void allocateArrays(short type, int slotCount, int shortCount, int shortSlot, int intCount,
            int intSlot, int byteCount, int byteSlot, GameEngine node) {
        node.flags = type;
        node.slots = new Object[slotCount];
        if (shortSlot >= 0) node.slots[shortSlot] = new short[shortCount];
        if (intSlot >= 0) node.slots[intSlot] = new int[intCount];
        if (byteSlot >= 0) node.slots[byteSlot] = new byte[byteCount];
    }

    /** Takes the game lock; a thread that holds it may take it again, and Util.releaseLock gives one back. */
    public static void acquireLock() {
        Thread me = Thread.currentThread();
        synchronized (LOCK) {
            while (lockOwner != null && lockOwner != me) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                }
            }
            lockOwner = me;
            lockDepth++;
        }
    }

    static void releaseLock() {
        synchronized (LOCK) {
            if (lockOwner == Thread.currentThread() && --lockDepth == 0) {
                lockOwner = null;
                LOCK.notifyAll();
            }
        }
    }

    public static void enter() {
        acquireLock();
    }

    public static void beginAccess() {
        acquireLock();
    }

    /**
     * Queues a message for the game thread: the type in the top 16 bits, then a, b and c, 16 bits
     * each, so a and b together make the 32-bit argument that run() unpacks. A full queue drops it.
     */
    public static void recordAction(short type, short a, short b, short c, texasholdemDeluxe app) {
        acquireLock();
        if (app.queueSize < app.keyQueue.length) {
            app.keyQueue[app.queueSize++] = ((long) type << 48) | ((long) (a & 0xFFFF) << 32)
                    | ((long) (b & 0xFFFF) << 16) | (c & 0xFFFF);
        }
        Util.releaseLock();
    }

    /** The number of characters before the zero terminator, or the whole array when there is none. */
    public static int lengthOf(short[] text) {
        int n = 0;
        while (n < text.length && text[n] != 0) n++;
        return n;
    }

    public static int length(short[] text) {
        return lengthOf(text);
    }

    public static int textLength(short[] text) {
        return lengthOf(text);
    }

    public static int acquireLength(short[] text) {
        return lengthOf(text);
    }

    public static ShortSeq encodeString(String text) {
        short[] chars = new short[text.length()];
        for (int i = 0; i < chars.length; i++) chars[i] = (short) text.charAt(i);
        ShortSeq seq = new ShortSeq();
        Util.initSeq(chars, 0, chars.length, seq);
        return seq;
    }

    public static ShortSeq toText(String text) {
        return encodeString(text);
    }

    public static String readString(ShortSeq text, int start, int length) {
        StringBuffer sb = new StringBuffer(length);
        for (int i = start; i < start + length; i++) sb.append((char) text.values[i]);
        return sb.toString();
    }

    /**
     * Writes the decimal digits of value, with a leading minus sign when negative, so that they
     * end at the last entry of buf; returns the index of the first character written.
     */
    public static int formatInt(short[] buf, int value) {
        long v = value;
        boolean negative = v < 0;
        if (negative) v = -v;
        int i = buf.length;
        do {
            buf[--i] = (short) ('0' + (int) (v % 10));
            v /= 10;
        } while (v != 0);
        if (negative) buf[--i] = '-';
        return i;
    }

    public static int storeByte(short[] buf, byte value) {
        return formatInt(buf, value);
    }

    public static int storeShort(short[] buf, short value) {
        return formatInt(buf, value);
    }
}
