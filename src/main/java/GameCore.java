import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The running game's static state and the core helpers that the other classes share: node
 * allocation, the lock between the game, tick and paint threads, the message queue and text.
 */
public final class GameCore {
    // The constructor's thread and the game thread register here.
    public static Thread[] threads = new Thread[4];

    public static int threadCount;

    // The longest gap in ms between two ticks that still counts as normal running; a longer gap
    // means the game was starved, for example while the device was suspended.
    public static int maxTickGap = 2000;

    public static texasholdemDeluxe app;

    // The type-9 root; its slot 1 holds the current root state and slot 4 the sound node.
    public static GameEngine rootNode;

    // The type-151 screen node; its slot 1 holds the bounds as x, y, width, height.
    public static GameEngine current;

    public static GameEngine currentState;

    public static TableCanvas currentView;

    public static boolean enabled;

    // The resolved locale category; 0 until it is first looked up.
    public static short locale;

    /**
     * The monitor for lockOwner and lockDepth. Waiters in acquireLock sleep on it and releaseLock
     * wakes them.
     */
    private static final Object LOCK = new Object();

    /**
     * Null while no thread holds the game lock.
     */
    private static Thread lockOwner;

    /**
     * Holds taken by lockOwner and not given back yet; the lock is free again only when this is
     * back at 0.
     */
    private static int lockDepth;

    /**
     * Sets the node's type code and builds its slots: shortCount shorts at shortSlot, intCount
     * ints at intSlot and byteCount bytes at byteSlot, where a slot of -1 means none.
     */
    public static void allocateArrays(short type, int slotCount, int shortCount, int shortSlot, int intCount,
            int intSlot, int byteCount, int byteSlot, GameEngine node) {
        node.typeId = type;
        // All slots start null. When two slot numbers are the same, the later array replaces the
        // earlier one.
        node.slots = new Object[slotCount];
        // Any negative slot skips that array; a count of 0 still makes an empty one.
        if (shortSlot >= 0) node.slots[shortSlot] = new short[shortCount];
        if (intSlot >= 0) node.slots[intSlot] = new int[intCount];
        if (byteSlot >= 0) node.slots[byteSlot] = new byte[byteCount];
    }

    /** Takes the game lock; a thread that holds it may take it again, and releaseLock gives one back. */
    public static void acquireLock() {
        Thread me = Thread.currentThread();
        synchronized (LOCK) {
            // Re-entry: the owner passes straight through, so a thread that calls back into locked
            // code does not wait on itself.
            while (lockOwner != null && lockOwner != me) {
                try {
                    // wait gives up the monitor so that releaseLock can run. An interrupt only
                    // repeats the owner check, so the loop ends only with the lock taken.
                    LOCK.wait();
                } catch (InterruptedException e) {
                }
            }
            lockOwner = me;
            // Each acquire must be matched by one releaseLock. Two acquires by one thread need two
            // releases before another thread gets in.
            lockDepth++;
        }
    }

    /** Gives back one hold of the game lock taken with acquireLock. */
    public static void releaseLock() {
        synchronized (LOCK) {
            // A release by a thread that does not hold the lock changes nothing. Only the owner's
            // last release frees the lock.
            if (lockOwner == Thread.currentThread() && --lockDepth == 0) {
                lockOwner = null;
                // Every waiting thread wakes and checks lockOwner again; the first to get the
                // monitor takes the lock and the rest wait on.
                LOCK.notifyAll();
            }
        }
    }

    /**
     * Queues a message for the game thread: the type in the top 16 bits, then a, b and c, 16 bits
     * each, so a and b together make the 32-bit argument that run() unpacks. A full queue drops it.
     */
    public static void recordAction(short type, short a, short b, short c, texasholdemDeluxe app) {
        // The size check and the store happen under the lock, so two threads cannot both take the
        // same free place in the queue.
        acquireLock();
        // With keyQueue full the message is dropped and the caller is not told.
        if (app.queueSize < app.keyQueue.length) {
            // a, b and c are masked to 16 bits, so a negative value does not spread its sign bits
            // into the fields above it. type needs no mask, because the shift by 48 pushes its
            // sign bits out of the long. Example: type 3, a 0, b 5, c -1 give 0x000300000005FFFF.
            app.keyQueue[app.queueSize++] = ((long) type << 48) | ((long) (a & 0xFFFF) << 32)
                    | ((long) (b & 0xFFFF) << 16) | (c & 0xFFFF);
        }
        GameCore.releaseLock();
    }

    /** The number of characters before the zero terminator, or the whole array when there is none. */
    public static int lengthOf(short[] text) {
        // A terminator is optional: {'a', 'b', 0, 0} and {'a', 'b'} both give 2.
        int n = 0;
        while (n < text.length && text[n] != 0) n++;
        return n;
    }

    public static ShortSeq encodeString(String text) {
        // The array holds no terminator, so its length is the string's length.
        short[] chars = new short[text.length()];
        for (int i = 0; i < chars.length; i++) chars[i] = (short) text.charAt(i);
        ShortSeq seq = new ShortSeq();
        Util.initSeq(chars, 0, chars.length, seq);
        return seq;
    }

    public static String readString(ShortSeq text, int start, int length) {
        // length is only the starting capacity.
        StringBuffer sb = new StringBuffer(length);
        for (int i = start; i < start + length; i++) sb.append((char) text.values[i]);
        return sb.toString();
    }

    /**
     * Writes the decimal digits of value, with a leading minus sign when negative, so that they
     * end at the last entry of buf; returns the index of the first character written.
     */
    public static int formatInt(short[] buf, int value) {
        // Widened to long so that negating Integer.MIN_VALUE does not overflow: -2147483648
        // becomes 2147483648 and prints all 10 digits.
        long v = value;
        boolean negative = v < 0;
        if (negative) v = -v;
        // Digits are written backwards from the end. buf needs room for 11 characters in the worst
        // case, a minus sign and 10 digits.
        int i = buf.length;
        // A do-while, so that 0 still writes one digit. Example: -45 in a buf of 12 writes '-',
        // '4', '5' at 9..11 and returns 9.
        do {
            buf[--i] = (short) ('0' + (int) (v % 10));
            v /= 10;
        } while (v != 0);
        if (negative) buf[--i] = '-';
        return i;
    }

    /** Number of sound channels of the mixer's channel table (type 185); none until one is set. */
    public static int channelCount;

    /**
     * Value buffer of a keyframe node (types 36 and 99), at most 4 channels: the values at 0..3,
     * the offsets read back from the target at 4..7 and the last applied values at 8..11.
     */
    public static void allocateSlots(GameEngine node) {
        node.slots[2] = new int[12];
    }

    /** Closes a screen by hiding it. */
    public static void close(GameEngine node) {
        GameLogic.setVisible(false, node);
    }

    /** count empty byte buffers. */
    public static ByteBuffer[] createBuffers(int count) {
        // Each entry is a new buffer with no data array and size 0; a count of 0 gives an empty
        // array.
        ByteBuffer[] buffers = new ByteBuffer[count];
        for (int i = 0; i < count; i++) {
            buffers[i] = new ByteBuffer();
        }
        return buffers;
    }

    /**
     * Takes one use of the numbered resource id and returns its handle, whose slot 1 is the
     * table. A table that is not loaded yet is made and queued for loading.
     */
    public static GameEngine createNode(int id) {
        // The library may not be built yet; the handle is then made but not listed in it.
        GameEngine library = resourceLibraryNode();
        // A library whose slot 1 is not an entry array counts as having no entries.
        GameEngine[] entries = library != null && library.slots[1] instanceof GameEngine[]
                ? (GameEngine[]) library.slots[1] : null;
        GameEngine entry = null;
        int free = -1;
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                // Only the first empty place is kept, for a new handle when the id is not found.
                if (entries[i] == null) {
                    if (free < 0) {
                        free = i;
                    }
                } else if (entries[i].typeId == 127 && GameLogic.getIntValue(0, entries[i]) == id) {
                    entry = entries[i];
                    break;
                }
            }
        }
        if (entry == null) {
            // A new handle starts with a use count of 0 in int 1; the increment below makes it 1.
            entry = new GameEngine(127);
            DrawCommands.setInt(0, id, entry);
            DrawCommands.setInt(1, 0, entry);
            // With the library full the handle still serves the caller but is not listed, so no
            // later lookup shares it.
            if (free >= 0) {
                entries[free] = entry;
            }
        }
        // A handle whose table slot is empty, new or found, gets a new table.
        if (entry.slots[1] == null) {
            GameEngine table = new GameEngine(25);
            GameEngine reader = new GameEngine(new ShortSeq(id), 50);
            table.slots[2] = reader;
            entry.slots[1] = table;
            // The table goes on the loading list only when the root keeps a Vector in slot 6.
            // Otherwise it is loaded when getStackItem first asks for it, as long as its stage is
            // 0.
            if (rootNode != null && rootNode.slots[6] instanceof Vector) {
                ((Vector) rootNode.slots[6]).addElement(table);
            }
        }
        // Counted on every call, found or new: each call is one more use in int 1.
        DrawCommands.setInt(1, GameLogic.getIntValue(1, entry) + 1, entry);
        return entry;
    }

    /**
     * Rebuilds a PNG image from the chunks the type-175 reader assembled. A palette chunk (its
     * length, type and colours) is put in the space left for it after the 33 bytes of signature
     * and header, with its CRC-32 after it. The image goes to slot 1 and its width to round;
     * data that does not decode leaves no image.
     */
    public static void decodeImage(byte[] png, byte[] palette, GameEngine node) {
        // Cleared first, so that a failure below leaves no image rather than an old one.
        node.slots[1] = null;
        try {
            if (palette != null) {
                // png must already have room at 33 for the palette and 4 more bytes for its CRC;
                // nothing is shifted.
                System.arraycopy(palette, 0, png, 33, palette.length);
                // The CRC covers the chunk type and data. It starts at 37, past the 4-byte length
                // at 33, and runs palette.length - 4 bytes. Example: a palette of 4 + 4 + 12 bytes
                // (4 colours) gives a CRC over 16 bytes from 37, stored at 53.
                long crc = GameLogic.crc32(png, 37, palette.length - 4);
                int at = 33 + palette.length;
                // Stored high byte first, as PNG keeps its integers.
                png[at] = (byte) (crc >>> 24);
                png[at + 1] = (byte) (crc >>> 16);
                png[at + 2] = (byte) (crc >>> 8);
                png[at + 3] = (byte) crc;
            }
            Image image = Image.createImage(png, 0, png.length);
            node.slots[1] = image;
            // round keeps the width cut to a short.
            node.round = (short) image.getWidth();
        } catch (Exception e) {
            node.slots[1] = null;
        }
    }

    /**
     * Entry index of a table (type 25); null past its end or for no table. A table still waiting
     * in the loading queue is loaded first.
     */
    public static Object getStackItem(int index, GameEngine table) {
        // Anything but a table, null included, gives null rather than an error.
        if (table == null || table.typeId != 25) {
            return null;
        }
        // Loading here makes the table usable even before its turn on the loading list.
        if (table.stage == 0) {
            loadState(table);
        }
        Object[] values = (Object[]) table.slots[5];
        // Bounded by the count in int 4 and by the array length, so a count larger than the array
        // cannot index past it.
        if (values == null || index < 0 || index >= GameLogic.getIntValue(4, table) || index >= values.length) {
            return null;
        }
        return values[index];
    }

    /**
     * Buffers of a seat (type 42): its two card arrays (slots 1 and 2, -1 for no card), its
     * pending action (slot 5) and its four offered actions (slot 6), all cleared.
     */
    public static void initBuffers(GameEngine seat) {
        seat.slots[1] = new byte[2];
        seat.slots[2] = new byte[2];
        DrawCommands.fillBytes((byte[]) seat.slots[1], 2);
        DrawCommands.fillBytes((byte[]) seat.slots[2], 2);
        // The best five of the seat's seven cards (GameLogic.refreshEntries), read at showdown.
        seat.slots[3] = new ByteBuffer();
        seat.slots[5] = new Slot();
        Slot[] offered = new Slot[4];
        for (int i = 0; i < offered.length; i++) {
            offered[i] = new Slot();
        }
        seat.slots[6] = offered;
        // clearNode reads slots 5 and 6, so it has to run after they are filled.
        clearNode(seat);
    }

    /** A type-43 dialog: set up like the other dialogs, with value as int 1. */
    public static void initNode(GameEngine first, GameEngine second, GameEngine third, byte kind, boolean flag,
            int value, GameEngine node) {
        DrawCommands.setup(first, second, third, kind, flag, node);
        DrawCommands.setInt(1, value, node);
    }

    /** Whether a mixer player (type 202) is on, so that a finished sound is played again. */
    public static boolean isActive(GameEngine player) {
        return GameLogic.isEnabled(player);
    }

    /**
     * Whether the resources a node asked for are there: it holds at least one resource handle
     * and every one it holds has its table loaded. A node that asked for none is not complete.
     */
    public static boolean isComplete(GameEngine node) {
        // A handle or a table answers for itself.
        if (node.typeId == 127 || node.typeId == 25) {
            return isResolved(node);
        }
        boolean asked = false;
        for (int i = 0; i < node.slots.length; i++) {
            Object held = node.slots[i];
            // Only type-127 handles count; other nodes in the slots are ignored.
            if (held instanceof GameEngine && ((GameEngine) held).typeId == 127) {
                if (!isResolved((GameEngine) held)) {
                    return false;
                }
                // Set only after the handle proved resolved; one unresolved handle returns false
                // at once.
                asked = true;
            }
        }
        // No handle at all gives false, so a node that asked for nothing never counts as ready.
        return asked;
    }

    /**
     * Whether loading is over: for a table that it was loaded, for a handle that its table was;
     * any other node waits on the handle it keeps in slot 2.
     */
    public static boolean isResolved(GameEngine node) {
        if (node.typeId == 25) {
            return node.stage != 0;
        }
        if (node.typeId == 127) {
            // A handle without a node in slot 1 is not resolved.
            return node.slots[1] instanceof GameEngine && isResolved((GameEngine) node.slots[1]);
        }
        // The length check makes a node with fewer than three slots count as not resolved instead
        // of failing.
        return node.slots.length > 2 && node.slots[2] instanceof GameEngine && isResolved((GameEngine) node.slots[2]);
    }

    /** Moves a widget to x, y; a shown widget asks the root for a repaint. */
    public static void loadNodeState(int x, int y, GameEngine node) {
        // No test for an unchanged position, unlike setPosition; a shown node always asks for a
        // repaint.
        node.index = (short) x;
        node.count = (short) y;
        repaint(node);
    }

    /**
     * Loads a table (type 25) that is still waiting: the rest of its stream (slot 2) is read into
     * memory, then the value count and that many values. A missing stream or bad data ends the
     * load with what was read; the table is then marked loaded (stage 1), its values also in
     * slot 4 with their number in int 3.
     */
    public static void loadState(GameEngine node) {
        // Runs once: anything but a waiting table returns at once, and stage 1, set at the end,
        // stops a second load.
        if (node == null || node.typeId != 25 || node.stage != 0) {
            return;
        }
        GameEngine reader = (GameEngine) node.slots[2];
        try {
            // Without a type-50 reader holding a stream nothing is read, and the table ends up
            // empty.
            if (reader != null && reader.typeId == 50 && (InputStream) reader.slots[3] != null) {
                // The bytes still to read are int 1 less int 2 of the reader. Example: 500 and 120
                // give a buffer of 380.
                int length = GameLogic.getIntValue(1, reader) - GameLogic.getIntValue(2, reader);
                GameEngine buffer = new GameEngine(length, 18);
                byte[] bytes = (byte[]) buffer.slots[1];
                for (int i = 0; i < length; i++) {
                    bytes[i] = GameLogic.readByte(reader);
                }
                // The stream is closed as soon as its bytes are in memory; the parse below reads
                // from the buffer.
                DrawCommands.closeStream(reader);
                // From here on the table's slot 2 is the memory buffer, which readVarShort and
                // readValue are given through the table.
                node.slots[2] = buffer;
                int total = DrawCommands.readVarShort(node);
                DrawCommands.setInt(2, 0, node);
                DrawCommands.setInt(5, 0, node);
                // Sized by the count read from the data itself.
                node.slots[5] = new Object[total];
                DrawCommands.setInt(4, total, node);
                // The second test ends the load at the end of the buffer, even when fewer values
                // than the count were found.
                while (GameLogic.getIntValue(2, node) < total && GameLogic.getIntValue(1, buffer) < length) {
                    GameLogic.readValue((byte) 0, true, false, node);
                }
            }
        } catch (Exception e) {
        }
        // Runs after an error too, so the stream is not left open.
        if (reader != null && reader.slots.length > 3 && reader.slots[3] != null) {
            DrawCommands.closeStream(reader);
        }
        // No values array means the load stopped early. An empty array is set, so that
        // getStackItem finds one.
        if (node.slots[5] == null) {
            node.slots[5] = new Object[0];
            DrawCommands.setInt(2, 0, node);
            DrawCommands.setInt(4, 0, node);
        }
        // Slots 4 and 5 share one array.
        node.slots[4] = node.slots[5];
        // int 3 gets the number actually read (int 2), which is below the count in int 4 after
        // cut-short data.
        DrawCommands.setInt(3, GameLogic.getIntValue(2, node), node);
        // The reader or buffer is let go; the table keeps only its values.
        node.slots[2] = null;
        // Marked loaded even when the load failed, so it is not tried again.
        node.stage = 1;
    }

    /**
     * Reads count bytes from the stream of a reader (slot 3) into buf at offset. The read counters
     * are left to the caller; bytes the stream cannot give are 0.
     */
    public static void readBytes(byte[] buf, int offset, int count, GameEngine node) {
        InputStream in = (InputStream) node.slots[3];
        int done = 0;
        try {
            // A null stream reads nothing; every byte asked for becomes 0.
            while (in != null && done < count) {
                // read may return fewer bytes than asked, so the loop asks again for the rest.
                int read = in.read(buf, offset + done, count - done);
                // -1 is the end of the stream.
                if (read < 0) {
                    break;
                }
                done += read;
            }
        } catch (Exception e) {
        }
        // Fills the rest with 0 after the end of the stream or an error, so the asked range never
        // keeps old bytes.
        for (; done < count; done++) {
            buf[offset + done] = 0;
        }
    }

    /** The group index of a channel entry (type 4), kept in its round. */
    public static byte readGroupByte(GameEngine entry) {
        return (byte) entry.round;
    }

    /** A 16-bit value, high byte first, as GameLogic.writeShort writes it. */
    public static short readShort(GameEngine node) {
        int high = GameLogic.readByte(node) & 0xff;
        int low = GameLogic.readByte(node) & 0xff;
        // Example: bytes 0x12 and 0xFE give 0x12FE. The 0xff mask keeps a byte above 127 from
        // turning negative and spoiling the high half.
        return (short) (high << 8 | low);
    }

    /** Takes a screen's content, entry 0 of its layout table (slot 6), into slot 12. */
    public static void rebuildNode(GameEngine screen) {
        Object content = getStackItem(0, (GameEngine) screen.slots[6]);
        // Anything other than a node, a missing entry included, leaves slot 12 null.
        screen.slots[12] = content instanceof GameEngine ? (GameEngine) content : null;
    }

    /** Fresh counters for root mode (slot 4), as many as the stored ones in slot 5. */
    public static void resetCounters(GameEngine node) {
        // Only when slot 5 holds an int array; otherwise slot 4 is left as it is. The new counters
        // start at 0.
        if (node.slots.length > 5 && node.slots[5] instanceof int[]) {
            node.slots[4] = new int[((int[]) node.slots[5]).length];
        }
    }

    /** Base set-up of a content panel (types 70 and 200), as for the other panels. */
    public static void resetFocus(GameEngine panel) {
        Util.initBase(panel);
        panel.seat = -1;
    }

    /**
     * A tokenizer (type 57): slot 2 is a copy of the text, slot 1 of the separator, int 0 the
     * position (0) and stage whether repeated separators count (countRepeats).
     */
    public static void setPair(ShortSeq text, ShortSeq separator, boolean countRepeats, GameEngine node) {
        // A null text or separator becomes a new empty sequence.
        node.slots[2] = text != null ? new ShortSeq(text) : new ShortSeq();
        node.slots[1] = separator != null ? new ShortSeq(separator) : new ShortSeq();
        DrawCommands.setInt(0, 0, node);
        node.stage = (short) (countRepeats ? 1 : 0);
    }

    /** Reads count bytes of the script into buf at offset; returns the offset after them. */
    public static int readChunk(GameEngine script, int count, byte[] buf, int offset) {
        for (int i = 0; i < count; i++) {
            buf[offset + i] = GameLogic.readByte(script);
        }
        // Example: count 4 at offset 10 fills 10..13 and returns 14, where the next chunk goes.
        return offset + count;
    }

    /** Writes each character of text as two bytes, high first; returns the offset after them. */
    public static int writeUtf16(String text, byte[] buf, int offset) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Each character takes two bytes, so buf needs 2 * text.length() bytes from offset.
            // Example: 'A' (0x0041) writes 0x00, then 0x41.
            buf[offset++] = (byte) (ch >> 8);
            buf[offset++] = (byte) ch;
        }
        return offset;
    }

    // The type-157 resource library of the game state (slot 12 of the root state, its slot 9),
    // or null while it is not built yet.
    static GameEngine resourceLibraryNode() {
        // Each step is type-checked, so a state that is only partly built gives null instead of a
        // cast error.
        if (rootNode == null || !(rootNode.slots[1] instanceof GameEngine)) {
            return null;
        }
        GameEngine root = (GameEngine) rootNode.slots[1];
        if (root.slots.length <= 12 || !(root.slots[12] instanceof GameEngine)) {
            return null;
        }
        GameEngine state = (GameEngine) root.slots[12];
        if (state.slots.length <= 9 || !(state.slots[9] instanceof GameEngine)) {
            return null;
        }
        GameEngine library = (GameEngine) state.slots[9];
        // A node of another type in slot 9 is not the library.
        return library.typeId == 157 ? library : null;
    }

    /**
     * Parent kind of each node type (0..208) for DrawCommands.isLinked; -1 ends the chain. The
     * code only ever tests a kind against itself (36, 115, 173 and 178), so every kind is a root.
     */
    public static short[] parentKinds = new short[209];

    static {
        for (int kind = 0; kind < parentKinds.length; kind++) {
            parentKinds[kind] = -1;
        }
    }

    // ---- drawing on the screen node (type 151): slots[2] holds the Graphics during paint,
    // phase/seat the origin and index/count/state/round the clip rectangle ----

    /** Sets the Graphics clip to the rectangle. */
    public static void setClip(int x, int y, int width, int height, GameEngine node) {
        ((Graphics) node.slots[2]).setClip(x, y, width, height);
    }

    /**
     * Draws the width by height piece at srcX, srcY of an image node at x, y (relative to the
     * target's origin). Bits 16..18 of transform are the Sprite transform (1 flips vertically,
     * 2 horizontally, 3 both). While the target's stage is set the caller has already clipped the
     * piece, so only the piece itself bounds the clip; otherwise the target's clip area does.
     */
    public static void drawCard(GameEngine image, short x, short y, short srcX, short srcY, short width,
            short height, int transform, GameEngine target) {
        Image img = imageOf(image);
        // Nothing is drawn for a missing image or an empty piece.
        if (img == null || width <= 0 || height <= 0) {
            return;
        }
        Graphics g = (Graphics) target.slots[2];
        int left = x + target.phase;
        int top = y + target.seat;
        if (target.stage != 0) {
            // In both branches the clip is set anew, not intersected, and it is not put back
            // afterwards.
            g.setClip(left, top, width, height);
        } else {
            g.setClip(target.index, target.count, target.state, target.round);
        }
        // Only bits 16..18 are kept, giving 0..7; the other bits of transform are ignored.
        // Example: 0x20000 gives 2.
        g.drawRegion(img, srcX, srcY, width, height, (transform >> 16) & 7, left, top, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws an image node at x, y inside a width by height box, starting at srcX, srcY of the
     * image; what lies outside the box, the image or the clip area is left out.
     */
    public static void drawClippedImage(GameEngine image, short x, short y, short srcX, short srcY, short width,
            short height, int transform, GameEngine target) {
        Image img = imageOf(image);
        if (img == null) {
            return;
        }
        int imageWidth = img.getWidth();
        int imageHeight = img.getHeight();
        // What is left of the image right of and below srcX, srcY. Example: a 100-wide image with
        // srcX 30 draws 50 in a box 50 wide, and 70 in a box 90 wide.
        int pieceWidth = imageWidth - srcX;
        int pieceHeight = imageHeight - srcY;
        if (width < pieceWidth) {
            pieceWidth = width;
        }
        if (height < pieceHeight) {
            pieceHeight = height;
        }
        // The full image size and the rest past srcX, srcY go along; the piece is the smaller of
        // box and rest.
        DrawCommands.drawTiled(image, (short) imageWidth, (short) imageHeight, (short) 0, (short) 0, srcX, srcY,
                (short) (imageWidth - srcX), (short) (imageHeight - srcY), x, y, (short) pieceWidth,
                (short) pieceHeight, transform, target);
    }

    // The decoded image of a type-175 node is kept in slots[1]; null when the resource is absent.
    private static Image imageOf(GameEngine image) {
        // The length check makes a node with fewer than two slots count as having no image.
        if (image == null || image.slots.length < 2 || !(image.slots[1] instanceof Image)) {
            return null;
        }
        return (Image) image.slots[1];
    }

    /** X offset of a line of lineWidth inside a box of boxWidth: 1 centres, 2 right-aligns. */
    public static int alignOffset(byte align, short boxWidth, short lineWidth) {
        switch (align) {
            case 1:
                // Integer division rounds towards zero: a box of 101 and a line of 50 give 25. A
                // line wider than the box gives a negative offset, so it overhangs.
                return (boxWidth - lineWidth) / 2;
            case 2:
                return boxWidth - lineWidth;
            default:
                return 0;
        }
    }

    // ---- bitmap fonts: a type-92 node with the glyph sheet in slots[0] and the metrics
    // (type 115: header bytes, kerning pairs, 8-short glyph records) in slots[1] ----

    /** Distance in pixels from one text line to the next. */
    public static int getLineHeight(GameEngine font) {
        return fontHeight(font) + getLineGap(font);
    }

    /** Blank pixels between two lines, included in getLineHeight. */
    public static int getLineGap(GameEngine font) {
        // Always 0, so getLineHeight equals the font height.
        return 0;
    }

    // The tallest glyph: offset y (cell 5) plus height (cell 3) over all glyph records.
    private static int fontHeight(GameEngine font) {
        short[] glyphs = (short[]) ((GameEngine) font.slots[1]).slots[2];
        int height = 0;
        // glyphs.length >> 3 is the number of complete 8-short records; shorts past the last full
        // record are ignored.
        for (int record = 0; record < glyphs.length >> 3; record++) {
            /**
             * The bottom of each glyph counts, so a short glyph with a large offset can set the
             * height. Example: offset y 2 and height 11 reach 13.
             */
            int bottom = glyphs[(record << 3) + 5] + glyphs[(record << 3) + 3];
            if (bottom > height) {
                height = bottom;
            }
        }
        // 0 for a font with no glyphs.
        return height;
    }

    // ---- widgets ----

    /**
     * Moves and resizes a widget's window; the caller shifts its content back by the same
     * distance, so the children stay where they are on screen.
     */
    public static void clipRect(short x, short y, short width, short height, GameEngine node) {
        node.index = x;
        node.count = y;
        node.state = width;
        node.round = height;
        // Always asks for a repaint; it does not compare with the old window, unlike setPosition.
        repaint(node);
    }

    /** Asks for a new frame when the node is visible. */
    public static void repaint(GameEngine node) {
        if (DrawCommands.hasFlag(node)) {
            // Setting short 1 of the root engine to 1 asks for a frame; a hidden node asks for
            // none.
            DrawCommands.setShort(1, (short) 1, GameLogic.getRootEngine());
        }
    }

    /**
     * Brings a list (ints in slots[5], items in slots[6]) in line with its items: scroll
     * position, arrows and selection (GameLogic.tick). Other nodes only ask for a repaint.
     */
    public static void updateLayout(GameEngine node) {
        // Only a node with more than 9 slots and both arrays counts as a list.
        if (node.slots.length > 9 && node.slots[5] instanceof int[] && node.slots[6] instanceof GameEngine[]) {
            GameLogic.tick(node);
        } else {
            repaint(node);
        }
    }

    /** Makes the node visible. */
    public static void show(GameEngine node) {
        GameLogic.setVisible(true, node);
    }

    /** Sets the highlighted state (short 3) of an item; notify also reports it as chosen (-124). */
    public static void setHighlight(boolean highlighted, boolean notify, GameEngine node) {
        GameLogic.updateFlags(highlighted, notify, false, node);
    }

    // ---- seats, tables and animation entries ----

    /** The seat that is acting now, or null. */
    public static GameEngine getCurrent(GameEngine node) {
        return (GameEngine) node.slots[1];
    }

    /** Whether the list holds a seat with this id. */
    public static boolean isSlotEnabled(byte id, GameEngine list) {
        return DrawCommands.findChild(id, list) != null;
    }

    /** Whether the animation player has an entry at index. */
    public static boolean hasEntry(byte index, GameEngine node) {
        // index must lie inside slot 0's array; a negative byte throws.
        return ((GameEngine[]) node.slots[0])[index] != null;
    }

    public static GameEngine getMainNode() {
        return getActive();
    }

    /** Paints the second hole card of a seat view. */
    public static void paintExtra(GameEngine first, GameEngine second, GameEngine third, GameEngine seat) {
        Util.render(first, second, third, (GameEngine) seat.slots[6]);
    }

    public static void applyNode(GameEngine first, GameEngine second, GameEngine third, GameEngine seat) {
        paintExtra(first, second, third, seat);
    }

    public static void setIntAt(int index, int value, GameEngine node) {
        ((int[]) node.slots[5])[index] = value;
    }

    /** The selected position of a list (int 2; -1 when nothing is selected). */
    public static int getSelection(GameEngine list) {
        return getIntAt(2, list);
    }

    /** Appends a byte, growing the buffer by its increment when it is full. */
    public static void add(byte value, ByteBuffer buffer) {
        // Room for size + 1 bytes is asked for before the write at data[size].
        DrawCommands.ensureBuffer(buffer.size + 1, buffer);
        buffer.data[buffer.size++] = value;
    }

    /** Whether option index of the node is on (its int index is non-zero). */
    public static boolean getOption(int index, GameEngine node) {
        return GameLogic.getShortValue(index, node) != 0;
    }

    /** The node that currently holds the input focus (slot 6 of the root state). */
    public static GameEngine getActive() {
        return (GameEngine) GameLogic.getRootEngine().slots[6];
    }

    /**
     * The value a number display stands for: a type-28 display asks its animator in slot 0, whose
     * total is its base plus the running offset.
     */
    public static int getAmount(GameEngine node) {
        if (node.typeId == 28) {
            // A display whose animator is again type 28 is followed down until a node of another
            // type answers.
            return getAmount((GameEngine) node.slots[0]);
        }
        return DrawCommands.getTotal(node);
    }

    /** Shows the node (flag on). */
    public static void markBonus(GameEngine node) {
        GameLogic.setVisible(true, node);
    }

    /**
     * A screen's own handling of a released action: the action goes to the screen's menu list in
     * slot 15, if it has one, as the event that moves a list (-119, as the table-choice screen
     * hands its arrow keys down in DrawCommands.handleAction). Returns whether it was consumed.
     */
    public static boolean handleKey(int action, GameEngine screen) {
        // A screen with 15 or fewer slots, or no node in slot 15, does not consume the key.
        if (screen.slots.length <= 15 || !(screen.slots[15] instanceof GameEngine)) {
            return false;
        }
        GameEngine list = (GameEngine) screen.slots[15];
        return GameLogic.handleEvent(list, -119, action, list);
    }

    /**
     * Whether a timeline (types 23 and 168) is running: it moves only while round is 0 and its
     * speed in int 1 is not 0, which is what GameLogic.isEnabled tests the other way round.
     */
    public static boolean isPlaying(GameEngine timeline) {
        return !GameLogic.isEnabled(timeline);
    }

    /** The JSR-135 state of the Player held in slot 2 of a sound node (400 = STARTED). */
    public static int playerState(GameEngine sound) {
        return ((Player) sound.slots[2]).getState();
    }

    /**
     * Starts the sound resource found as entry item of the table loaded in holder on the mixer's
     * player, at the given volume (0 to 255). An entry that is not a sound (type 176), as with
     * resources absent, plays nothing.
     */
    public static void play(short volume, short item, GameEngine holder) {
        GameEngine resource = (GameEngine) holder.slots[0];
        // A missing resource or table plays nothing and leaves the playing sound alone.
        if (resource == null || resource.slots.length < 2 || !(resource.slots[1] instanceof GameEngine)) {
            return;
        }
        Object entry = getStackItem(item, (GameEngine) resource.slots[1]);
        if (!(entry instanceof GameEngine) || ((GameEngine) entry).typeId != 176) {
            return;
        }
        GameEngine sound = (GameEngine) ((GameEngine) entry).slots[0];
        // Always player 0 of the shared mixer node.
        GameEngine player = ((GameEngine[]) DrawCommands.getSharedNode().slots[1])[0];
        acquireLock();
        GameEngine previous = (GameEngine) player.slots[1];
        // The same sound again is neither stopped nor released.
        if (previous != null && previous != sound) {
            Util.stopSound(previous);
            Util.releaseSound(previous);
        }
        player.slots[1] = sound;
        // The resource itself stays with the player as its owner (see Util.getOwner).
        player.slots[2] = entry;
        // The volume is kept in the player's count.
        player.count = volume;
        // The lock is given back before replay, so replay runs without it.
        GameCore.releaseLock();
        Util.replay(player);
    }

    /**
     * Scratch values of the keyframe update (DrawCommands.update, type 36): the current key's
     * channels go to entries 0..3 and the next key's to 4..7.
     */
    public static int[] indexes = new int[8];

    /**
     * Key segment of a keyframe table (see GameLogic.createBuffer) that holds time: the last key
     * whose time (table[8 + key] << table[4]) is not after time. A time before the first key lies
     * in the wrap segment from the last key when the table loops (table[6] != 0), and in the
     * first segment otherwise.
     */
    public static int findSegmentIndex(int time, short[] table) {
        // Key times are stored shifted right by table[4]; << table[4] gives them back. Example:
        // shift 4 and a stored time of 3 mean 48.
        int keys = table[0];
        int found = -1;
        for (int key = 0; key < keys; key++) {
            // Keys are taken to rise in time; the scan stops at the first key after time.
            if ((table[8 + key] << table[4]) > time) {
                break;
            }
            found = key;
        }
        if (found < 0) {
            // With no keys at all the result is 0 either way.
            found = table[6] != 0 && keys > 0 ? keys - 1 : 0;
        }
        return found;
    }

    /**
     * Transition state of a screen run by the screen manager (DrawCommands.update, type 62):
     * 0 new, 1 loading, 2 opening or closing, 4 opened, 5 started, 6 settling, 7 running,
     * 8 leaving, 3 closed. It is kept in int 0, which GameLogic.setupEntity starts at 0.
     */
    public static int getState(GameEngine screen) {
        return GameLogic.getIntValue(0, screen);
    }

    public static void setState(int state, GameEngine screen) {
        DrawCommands.setInt(0, state, screen);
    }

    /**
     * Whether the opening (direction 0) or closing (direction 1) transition of a screen is over.
     * Both run on channel 12 of the animation table (game state slot 0), the curtain the screen
     * manager also waits on; the transition is over once that channel no longer plays.
     */
    public static boolean isDone(int direction, GameEngine screen) {
        GameEngine channels = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[0];
        return !GameLogic.hasValidChild((byte) 12, channels);
    }

    /**
     * A screen's own time step: its clock (int 3, restarted through DrawCommands.setIntSlot when the
     * screen is started) runs on by the elapsed amount.
     */
    public static void advance(int step, int amount, GameEngine node) {
        DrawCommands.setInt(3, GameLogic.getIntValue(3, node) + amount, node);
    }

    /**
     * Per-tick step of a game phase of a table session: the step its own marker points at (the
     * field Util.adjustDelta sets, 0 when the phase is entered) runs. The board is the phase's
     * slot 3 (GameLogic.initEntity), its seats the board's slot 8.
     * 169 (index): the table opens, the first hand is dealt, and the hand starts (mode 1).
     * 126 (round): a hand starts (startHand), then the seats take their turns (mode 6).
     * 45 (index, the seat in slot 4): 0 the seat to act (the board's slot 1) gets its turn, the
     * betting popup (12) for the local seat, a seat message (8) for the others; 1 its choice is
     * awaited, which the popup's close applies (GameLogic.resetEntryPair, refreshEntryPair for a
     * seat message; at once when no screen plays the session). When the board's
     * betting round is over (its stage), the next street is dealt (playStreet).
     */
    public static void handleState(GameEngine node) {
        GameEngine board = (GameEngine) node.slots[3];
        switch (node.typeId) {
            case 169:
                if (node.index == 0) {
                    GameLogic.shuffleDeck((GameEngine) board.slots[8]);
                    DrawCommands.advanceTurn(node);
                    DrawCommands.setStatus((byte) 1, node);
                }
                return;
            case 126:
                // round goes to 1 at once, so the next tick does not start a second hand.
                if (node.round == 0) {
                    node.round = 1;
                    startHand(board);
                    DrawCommands.setStatus((byte) 6, node);
                    showPopup((byte) 21, node);
                }
                return;
            case 45:
                // A finished betting round comes before the turn steps.
                if (board.stage != 0) {
                    playStreet(node, board);
                } else if (node.index == 0) {
                    // Kept in slot 4, so step 1 still reads the same seat.
                    node.slots[4] = board.slots[1];
                    // A computer seat decides first; it waits here until it can (GameLogic.decideAction).
                    if (!DrawCommands.isSpecialKind((GameEngine) node.slots[4]) && !GameLogic.decideAction((GameEngine) node.slots[4], board)) {
                        return;
                    }
                    DrawCommands.advanceTurn(node);
                    showPopup(DrawCommands.isSpecialKind((GameEngine) node.slots[4]) ? (byte) 12 : (byte) 8, node);
                } else if (!DrawCommands.isSpecialKind((GameEngine) node.slots[4]) && ((GameEngine) node.slots[1]).index == 0) {
                    // No screen shows the seat message: it is over at once, and its close applies
                    // the seat's action.
                    GameLogic.refreshEntryPair((GameEngine) node.slots[2]);
                }
                return;
            case 145:
                payLevel(node, (GameEngine) board.slots[8]);
                return;
            case 129:
                if (node.index == 0) {
                    DrawCommands.advanceTurn(node);
                    GameEngine local = Util.localSeat((GameEngine) board.slots[8]);
                    GameEngine bankroll = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[2];
                    // The local seat's stack (int 2) goes to the bankroll, then the seat is set to
                    // 0 remaining.
                    GameLogic.addChips(GameLogic.getIntValue(2, local), bankroll);
                    Util.setRemaining(0, local);
                    // The result kind (int 4) the result screen's stage 1 reads: 4 is the kind
                    // that looks at the amount credited (int 5). Which ends give kinds 1-3 and 5-7
                    // the code does not say.
                    DrawCommands.setInt(4, 4, bankroll);
                    // The session is over: its table screen ends (DrawCommands.update, Util.abort).
                    GameLogic.setLiveFlag(true, (GameEngine) node.slots[2]);
                }
                return;
            default:
                return;
        }
    }

    /**
     * The showdown (phase 145, count): 0 the pot is split into its levels
     * (DrawCommands.updateHistogram); 1 the winners of the top level left (the seats' int 3 less
     * one) are collected (Util.collectInto, the phase's slot 4), their best five lifted (runStage
     * 8) and named (popup 14); 2 once that is over the level is paid (GameLogic.distributeValue,
     * which takes it off the levels), and 1 follows again. With no level left the hand is over:
     * the seats are dealt out (GameLogic.clearByType: a seat without chips sits out) and the players
     * are counted again (mode 9).
     */
    public static void payLevel(GameEngine phase, GameEngine seats) {
        // count is cut to a byte; every value other than 0 and 1 runs the pay step.
        switch ((byte) phase.count) {
            case 0:
                DrawCommands.updateHistogram(seats);
                phase.count = 1;
                return;
            case 1:
                // Tested before collecting, so no winners are looked for at level -1.
                if (GameLogic.getIntValue(3, seats) == 0) {
                    GameLogic.clearByType(seats);
                    DrawCommands.setStatus((byte) 9, phase);
                    return;
                }
                Util.collectInto((Vector) phase.slots[4], GameLogic.getIntValue(3, seats) - 1, seats);
                phase.count = 2;
                showPopup((byte) 14, phase);
                // The best five are lifted only when a screen plays the session, the same test
                // that shows the popup.
                if (((GameEngine) phase.slots[1]).index != 0) {
                    DrawCommands.runStage((byte) 8, phase);
                }
                return;
            default:
                // The same level index as step 1, read before distributeValue lowers int 3.
                GameLogic.distributeValue((Vector) phase.slots[4], GameLogic.getIntValue(3, seats) - 1, seats);
                phase.count = 1;
                return;
        }
    }

    /**
     * Opens a popup of the table screen that shows the phase's session (the phase's slot 1, see
     * GameLogic.registerChild) and holds the session's ticks (the screen's phase 2) until the
     * popup's close sets the screen's phase back to 1 (GameLogic.afterExecute, which reads the
     * code from the screen's stage). A session that no screen is playing (phase 0) shows none.
     */
    public static void showPopup(byte code, GameEngine phase) {
        GameEngine screen = (GameEngine) phase.slots[1];
        // index 0 means no screen plays the session: the ticks are not held and the phase goes
        // straight on.
        if (screen.index != 0) {
            DrawCommands.setIndexStatus((byte) 2, screen);
            DrawCommands.openPopup(code, phase);
        }
    }

    /**
     * A hand starts on the board: every seat with chips is dealt in (GameLogic.clearByType) and shown
     * its two cards (slot 2 to slot 1), the button (slot 4) moves on to the next seat in the
     * hand, the two seats after it post the small and the big blind (slots 13 and 12, actions 6
     * and 7 applied through GameLogic.updateNoteState), and the pre-flop betting (phase 3) goes
     * to the seat after the big blind, the big blind closing it (slot 3).
     */
    public static void startHand(GameEngine board) {
        GameEngine seats = (GameEngine) board.slots[8];
        // Seats are dealt in before the button moves, so that nextToAct sees which seats can act
        // (code 1).
        GameLogic.clearByType(seats);
        for (int i = 0; i < GameLogic.getIntValue(2, seats); i++) {
            GameEngine seat = getChildAt((byte) i, seats);
            DrawCommands.copyBytes((byte[]) seat.slots[2], (byte[]) seat.slots[1], 2);
        }
        GameEngine button = (GameEngine) board.slots[4];
        // With no button yet the search starts from seat 0, so the first button is the next seat
        // from it that can act.
        board.slots[4] = nextToAct(button == null ? getChildAt(0, seats) : button, seats);
        // Order matters: the small blind follows the button, the big blind the small one. With two
        // seats in the hand the big blind is the button seat again, since nextToAct goes round.
        board.slots[13] = nextToAct((GameEngine) board.slots[4], seats);
        board.slots[12] = nextToAct((GameEngine) board.slots[13], seats);
        startCalculator(board);
        GameLogic.initList(board);
        board.slots[6] = null;
        openBetting((short) 3, board);
        int blind = DrawCommands.computeSlot((GameEngine) board.slots[14]);
        // The small blind is half the big one, rounded down: 25 for 50, 2 for 5.
        postBlind((byte) 6, blind / 2, (GameEngine) board.slots[13], board);
        postBlind((byte) 7, blind, (GameEngine) board.slots[12], board);
        board.slots[3] = board.slots[12];
    }

    /** A seat puts in a blind (action kind 6 or 7) of amount, at most its stack. */
    private static void postBlind(byte kind, int amount, GameEngine seat, GameEngine board) {
        // The seat is made the acting one before updateNoteState applies its entry.
        board.slots[1] = seat;
        Slot blind = Util.getEntry(seat);
        blind.type = kind;
        // A short stack posts what it has: a blind of 50 with 30 chips posts 30.
        blind.value = Math.min(amount, GameLogic.getIntValue(2, seat));
        GameLogic.updateNoteState(board);
    }

    /**
     * The board's betting round is over (GameLogic.adjustPhase has moved its phase on): on an
     * even phase the next street is shown (4 the flop, three cards; 6 the turn and 8 the river,
     * one each, DrawCommands.advance) and its betting round starts (phase + 1): the first seat in
     * the hand after the button acts, the last one before it closes the round, and the bets of
     * the round start at 0. A round with fewer than two seats able to bet is over at once.
     */
    public static void playStreet(GameEngine phase, GameEngine board) {
        GameEngine seats = (GameEngine) board.slots[8];
        byte step = (byte) board.phase;
        // Phase 10 or beyond: the betting is over and the hand goes on to status 7.
        if (step >= 10) {
            DrawCommands.setStatus((byte) 7, phase);
            return;
        } else if (step != 4 && step != 6 && step != 8) {
            return;
        }
        // Deals until the board count (int 4) reaches step / 2 + 1: 3 at the flop (4), 4 at the
        // turn (6), 5 at the river (8).
        while (GameLogic.getIntValue(4, seats) < step / 2 + 1) {
            DrawCommands.advance(seats);
        }
        // The opponents' equity calculator (the session's slot 1) goes on to the turn and the river.
        if (step != 4) {
            nextStreet((GameEngine) ((GameEngine) phase.slots[2]).slots[1]);
        }
        openBetting((short) (step + 1), board);
        // Every seat's round bet starts at 0, seats out of the hand included.
        for (int i = 0; i < GameLogic.getIntValue(2, seats); i++) {
            DrawCommands.setInt(1, 0, getChildAt((byte) i, seats));
        }
        // Action starts from the button seat (slot 4).
        board.slots[1] = board.slots[4];
        if (Util.countWithState((byte) 1, seats) < 2 || !GameLogic.refreshLimits(board)) {
            GameLogic.adjustPhase(board);
            return;
        }
        board.slots[3] = DrawCommands.nextNode(board);
        Util.adjustDelta((byte) 0, phase);
    }

    /** A betting round opens on the board: its phase is set, and its state and bets start over. */
    private static void openBetting(short phase, GameEngine board) {
        board.phase = phase;
        board.stage = 0;
        board.slots[2] = null;
        DrawCommands.setInt(0, 0, board);
        DrawCommands.setInt(1, 0, board);
        DrawCommands.setInt(3, 0, board);
    }

    /** Whether an animation channel (or its entry) is held: its stage is set. */
    public static boolean hasBet(GameEngine node) {
        return node.stage != 0;
    }

    /**
     * Moves the equity calculator (type 75) to its next candidate (slot 7, index phase). The walk
     * starts at the start candidate kept in count and wraps around the list's end; the next one
     * is prepared with GameLogic.applyStep, and once the walk is back at count the calculator is
     * idle (index 2).
     */
    public static void nextCandidate(GameEngine calculator) {
        // The walk goes round with %: with 5 candidates phase 4 moves on to 0.
        calculator.phase = (short) ((calculator.phase + 1) % ((Vector) calculator.slots[7]).size());
        // Back at the start after one full lap, every candidate has been visited once.
        if (calculator.phase == calculator.count) {
            calculator.index = 2;
            return;
        }
        GameLogic.applyStep(calculator);
    }

    /**
     * The opponents' equity calculator (type 75, slot 1 of the session the table builder made)
     * starts on a new hand through DrawCommands.refreshVector on that session (18 the board, 19
     * its seats): the seats in the hand are its candidates, its walk starts at the second of them
     * after the button, it takes the five board cards dealt (the seats' slot 5), and it is put on
     * the root state's update list, which ticks it.
     */
    public static void startCalculator(GameEngine board) {
        GameEngine builder = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[8];
        GameEngine session = (GameEngine) builder.slots[1];
        DrawCommands.refreshVector(session);
        attach((GameEngine) session.slots[1], (GameEngine) GameLogic.getRootEngine().slots[8]);
    }

    /**
     * Moves the equity calculator (type 75) to the next street: round + 1 (1 turn, 2 river), the
     * walk back to the start candidate (count), and the board's known cards taken again
     * (GameLogic.rebuildCards, which starts it).
     */
    public static void nextStreet(GameEngine calculator) {
        calculator.round = (short) (calculator.round + 1);
        calculator.phase = calculator.count;
        GameLogic.rebuildCards(calculator);
    }

    /**
     * Pops the finished boot step off the step stack (type 80: the steps in slot 1, int 0 the top
     * index) and returns the next one, -1 when none is left. stage, which marks that a step has
     * started its work, is cleared for the next step.
     */
    public static int nextStep(GameEngine steps) {
        // A pop: int 0 drops by one before the read. Example: top 3 with steps {5, 7, 9} sets int
        // 0 to 2 and returns 9.
        int top = GameLogic.getIntValue(0, steps) - 1;
        DrawCommands.setInt(0, top, steps);
        steps.stage = 0;
        if (top < 0) {
            return -1;
        }
        return ((int[]) steps.slots[1])[top];
    }

    /**
     * Reads a save record (type 84) from the record store its name (slot 2) names, from byte start
     * of the stored data on (layout: see writeSaveRecord). The generation goes to int 1, and each
     * of the record's int 0 parts becomes a memory buffer (type 18) in slot 1; a part that holds
     * bytes is marked as not yet taken by the game state (stage 1, see Util.linkNodes). An absent,
     * empty or cut-short store gives generation 0 and empty parts. stage 1 marks the record read.
     */
    public static void prepare(int start, GameEngine record) {
        // A missing store gives null, which becomes an empty buffer below.
        byte[] data = GameLogic.accessRecord((ShortSeq) record.slots[2], null, -1, false);
        GameEngine in = new GameEngine(data == null ? 0 : data.length, 18);
        if (data != null) {
            in.slots[1] = data;
        }
        Util.seek(start, in);
        GameEngine[] parts = new GameEngine[GameLogic.getIntValue(0, record)];
        int generation = 0;
        // The generation needs 4 bytes after start; with fewer the record reads as generation 0.
        if (DrawCommands.getIntLength(in) - GameLogic.getIntValue(1, in) >= 4) {
            generation = DrawCommands.readInt(in);
        }
        // With generation 0 no part is read.
        for (int k = 0; k < parts.length && generation != 0; k++) {
            int position = GameLogic.getIntValue(1, in);
            // The bytes left after this part's 4-byte length field.
            int left = DrawCommands.getIntLength(in) - position - 4;
            // With fewer than 4 bytes left the length reads as -1.
            int length = left >= 0 ? DrawCommands.readInt(in) : -1;
            // A negative length or one that runs past the data spoils the whole record: generation
            // goes to 0 and every part is replaced by an empty buffer below.
            if (length < 0 || length > left) {
                generation = 0;
            } else {
                parts[k] = new GameEngine(length, 18);
                // Copied from data just past the length field.
                System.arraycopy(data, position + 4, (byte[]) parts[k].slots[1], 0, length);
                parts[k].stage = (short) (length > 0 ? 1 : 0);
                Util.seek(position + 4 + length, in);
            }
        }
        // No part is left null: a part not read, or every part after a bad length, becomes an
        // empty buffer.
        for (int k = 0; k < parts.length; k++) {
            if (generation == 0 || parts[k] == null) {
                parts[k] = new GameEngine(0, 18);
            }
        }
        DrawCommands.setInt(1, generation, record);
        record.slots[1] = parts;
        record.stage = 1;
    }

    /**
     * Puts a node back to its starting point: a seat (types 105 and 116) starts a new hand
     * (DrawCommands.restart); a screen asks for its layout resource again (GameLogic.attachChild,
     * id in int 2); the products node (type 55) drops what it had built.
     */
    public static void reset(GameEngine node) {
        switch (node.typeId) {
            case 105:
            case 116:
                DrawCommands.restart(node);
                return;
            case 0:
            case 12:
            case 19:
            case 20:
            case 24:
            case 33:
            case 35:
            case 44:
            case 60:
            case 63:
            case 67:
            case 76:
            case 85:
            case 87:
            case 100:
            case 125:
            case 134:
            case 164:
            case 181:
            case 187:
            case 193:
                GameLogic.attachChild(node);
                return;
            case 55:
                // A new empty sequence, not null.
                node.slots[1] = new ShortSeq();
                node.slots[2] = null;
                node.slots[3] = null;
                DrawCommands.setInt(4, 0, node);
                return;
            default:
                return;
        }
    }

    /** Moves a timeline's children (slot 1) to position; a removed child leaves a null entry. */
    public static void scrollTo(int position, int step, GameEngine timeline) {
        Vector children = (Vector) timeline.slots[1];
        for (int i = 0; i < children.size(); i++) {
            GameEngine child = (GameEngine) children.elementAt(i);
            if (child != null) {
                DrawCommands.update(position, step, child);
            }
        }
    }

    /** Sends an event to a node and on up its handler chain. */
    public static void sendEvent(int event, GameEngine node) {
        if (node != null) {
            GameLogic.applyToChain(node, event, 0, node);
        }
    }

    /**
     * Hands the screen manager on to a queued screen at once: the screen that just came up
     * becomes the outgoing one (slot 3) and the queued one the incoming one (slot 1).
     */
    public static void transfer(GameEngine queued, GameEngine current, GameEngine manager) {
        manager.slots[3] = current;
        // Slot 0, the running screen, is cleared; the outgoing screen is now in slot 3.
        manager.slots[0] = null;
        manager.slots[1] = queued;
    }

    /**
     * Value of the best five of count cards ((suit << 4) & 0x30 | rank, rank 0..12 with 12 the
     * ace) on a type-95 evaluator: the cards are grouped as DrawCommands.groupCards does, then
     * Util.readHeader scores them.
     */
    public static int evaluate(byte[] cards, int count, GameEngine node) {
        // Reset first, so that the cards of an earlier hand do not stay in the buckets.
        GameLogic.resetState(node);
        DrawCommands.groupCards(cards, count, node);
        node.stage = 1;
        return Util.readHeader(node);
    }

    /**
     * Makes sure slot 10 holds the key remap table before an entry is written: a missing table is
     * created with the 33 entries that DrawCommands.initSession gives it, or count if that is
     * more, every entry set to fill (0 means "no remapping").
     */
    public static void allocateShorts(int count, int fill, GameEngine node) {
        // An existing table is kept as it is, even if shorter than count.
        if (node.slots[10] == null) {
            // Example: count 40 gives 40 entries, count 10 gives 33.
            short[] table = new short[count > 33 ? count : 33];
            for (int i = 0; i < table.length; i++) {
                table[i] = (short) fill;
            }
            node.slots[10] = table;
        }
    }

    /**
     * Clears what a seat keeps of its last hand: the pending action (slot 5) and the four offered
     * actions (slot 6) go back to type -1, value -1, the marker GameLogic.refreshLimits uses for
     * "none".
     */
    public static void clearNode(GameEngine seat) {
        Slot pending = (Slot) seat.slots[5];
        pending.type = -1;
        pending.value = -1;
        Slot[] offered = (Slot[]) seat.slots[6];
        for (int i = 0; i < offered.length; i++) {
            offered[i].type = -1;
            offered[i].value = -1;
        }
    }

    /**
     * The title of a popup: the entry of its text table (slot 6) at its code (round), the code
     * DrawCommands.openPopup built it with.
     */
    public static ShortSeq getLabel(GameEngine screen) {
        return (ShortSeq) getStackItem(screen.round, (GameEngine) screen.slots[6]);
    }

    /**
     * Whether an animation view still runs, that is, is still on the root state's update list;
     * it must be asked before the view is detached.
     */
    public static boolean hasId(GameEngine view) {
        return GameLogic.isRegistered(view, (GameEngine) GameLogic.getRootEngine().slots[8]);
    }

    /**
     * A seat's action code, kept in its index field: 0 empty, 1 still to act, 2 folded, 4 all in;
     * codes 1, 3, 4 and 5 count as in the hand (DrawCommands.isActive).
     */
    public static byte getActionCode(GameEngine seat) {
        return (byte) seat.index;
    }

    /**
     * Links node below parent when parent has no slot-0 child yet, and otherwise passes it on to
     * that child (DrawCommands.link).
     */
    public static void linkNode(GameEngine node, GameEngine child, GameEngine parent) {
        if (child == null) {
            parent.slots[0] = node;
        } else {
            DrawCommands.link(node, child);
        }
    }

    /**
     * Reads the part of a saved pot or table that all of them share: its ints 0 to 3, one int
     * each, in order. DrawCommands.rebuildTable reads the rest.
     */
    public static void loadSnapshot(GameEngine in, GameEngine node) {
        for (int i = 0; i < 4; i++) {
            // Ints 0 to 3 are read in that order and have to have been written in it.
            DrawCommands.setInt(i, DrawCommands.readInt(in), node);
        }
    }

    /**
     * The language category a locale text names. The game knows its languages only by the ids of
     * the type-72 list, so a text that is a decimal id gives that id; anything else, including
     * "NULL" for a missing property, stays unresolved (1). DrawCommands.getLocale tries the next
     * source for 1, and normalizeLocale keeps only ids the game has.
     */
    public static short localeOf(ShortSeq text) {
        int length = lengthOf(text.values);
        // Empty text is unresolved.
        if (length == 0) {
            return 1;
        }
        int value = 0;
        for (int i = 0; i < length; i++) {
            short ch = text.values[i];
            // Any non-digit, a sign included, leaves the text unresolved: "-5" and "12a" both give
            // 1.
            if (ch < '0' || ch > '9') {
                return 1;
            }
            value = value * 10 + (ch - '0');
            // Checked after each digit, so the sum never overflows int: "99999" is above 32767 and
            // gives 1.
            if (value > Short.MAX_VALUE) {
                return 1;
            }
        }
        return (short) value;
    }

    /**
     * Maps a looked-up category onto the game's languages: 1 (unresolved) and 2 (keep the default)
     * stay, an id of the type-72 language list of the game state (slot 13) is kept, and any other
     * value becomes 1.
     */
    public static short normalizeLocale(int category) {
        if (category == 1 || category == 2) {
            return (short) category;
        }
        GameEngine languages = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[13];
        // The range check keeps the cast to short from folding a large id onto another one: 65537
        // would become 1.
        if (category >= Short.MIN_VALUE && category <= Short.MAX_VALUE
                && DrawCommands.findIndex((short) category, languages) != -1) {
            return (short) category;
        }
        return 1;
    }

    /**
     * A container took a new child (slot 4 differs from the one laid out, slot 3): the new child
     * becomes the laid-out one. Util.sync then lays the node out again.
     */
    public static void merge(GameEngine node, GameEngine container) {
        container.slots[3] = container.slots[4];
    }

    /** The seat after current in a seat list (slots[1], int 2 entries), wrapping at the end. */
    public static GameEngine next(GameEngine current, GameEngine list) {
        int count = GameLogic.getIntValue(2, list);
        int index = GameLogic.indexOfChild(current, list);
        // index + 1 goes round with %: the last seat's next is seat 0.
        return ((GameEngine[]) list.slots[1])[(index + 1) % count];
    }

    /**
     * Writes every save record (type 84) still in the array to the record store under its name
     * (writeSaveRecord), under the game lock, so that the game thread does not change the game
     * state while it is written.
     */
    public static void processAll(GameEngine[] records) {
        acquireLock();
        // The finally gives the lock back even when a write throws.
        try {
            for (int i = 0; i < records.length; i++) {
                if (records[i] != null) {
                    writeSaveRecord(records[i]);
                }
            }
        } finally {
            GameCore.releaseLock();
        }
    }

    // The game-state slots of the nodes the parts of a save record stand for, by part, as
    // GameLogic.dispatchCommand links them (-1: no node).
    private static final byte[] SAVED_SLOTS = {20, 21, -1, -1, 11, 2, 23, 10};

    /**
     * Writes a save record as the single record of its store: the generation (int 1, counted up
     * first, so that the newer of the two records wins at boot step 4), then each of its int 0
     * parts as a length int and that many bytes. A part is written from the live node of the game
     * state it stands for, in the layout of DrawCommands.encodeOperands; a part whose bytes the
     * game state has not taken yet (stage 1), or that stands for no node, keeps the bytes it was
     * read with. A record not read yet (boot step 4 has not run) is read first, so that such a
     * save loses nothing. The writer is a memory buffer (type 18): 4096 bytes for the nodes and
     * room for the kept bytes.
     */
    private static void writeSaveRecord(GameEngine record) {
        // A record that was never read would be saved with empty parts. Reading it first keeps the
        // bytes of parts the game state has not taken.
        if (record.stage == 0) {
            prepare(0, record);
        }
        GameEngine[] parts = (GameEngine[]) record.slots[1];
        // 4096 bytes are the fixed room for the freshly encoded nodes, plus the size of every kept
        // part.
        int size = 4096;
        for (int k = 0; k < parts.length; k++) {
            size += DrawCommands.getIntLength(parts[k]);
        }
        GameEngine out = new GameEngine(size, 18);
        GameEngine gameState = (GameEngine) GameLogic.getRootEngine().slots[12];
        // The generation is counted up before it is written, so the stored value is one above the
        // one read. Example: read 6, stored 7.
        DrawCommands.setInt(1, GameLogic.getIntValue(1, record) + 1, record);
        DrawCommands.writeInt(GameLogic.getIntValue(1, record), out);
        for (int k = 0; k < parts.length; k++) {
            int start = GameLogic.getIntValue(1, out);
            // Reserves the 4 bytes of the part's length field; they are written again below once
            // the end is known.
            DrawCommands.writeInt(0, out);
            // A part is encoded fresh only when the game state has taken it (stage 0) and it maps
            // to a slot. Parts 2 and 3, and any part from index 8 on, keep their bytes.
            if (parts[k].stage == 0 && k < SAVED_SLOTS.length && SAVED_SLOTS[k] >= 0) {
                DrawCommands.encodeOperands(out, (GameEngine) gameState.slots[SAVED_SLOTS[k]]);
            } else {
                int length = DrawCommands.getIntLength(parts[k]);
                // The kept bytes are copied straight into the writer's array at start + 4, then
                // the position moves past them.
                System.arraycopy((byte[]) parts[k].slots[1], 0, (byte[]) out.slots[1], start + 4, length);
                Util.seek(start + 4 + length, out);
            }
            // The length in front of the part, now that its end is known.
            int end = GameLogic.getIntValue(1, out);
            Util.seek(start, out);
            // The length excludes its own 4 bytes. Example: start 20 and end 124 give 100.
            DrawCommands.writeInt(end - start - 4, out);
            Util.seek(end, out);
        }
        // Only the bytes written (int 1 of out) are stored, not the whole buffer.
        GameLogic.accessRecord((ShortSeq) record.slots[2], (byte[]) out.slots[1], GameLogic.getIntValue(1, out), true);
    }

    /** A rectangle as four shorts: x, y, width, height. */
    public static short[] rect(short x, short y, short width, short height) {
        short[] bounds = new short[4];
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = width;
        bounds[3] = height;
        return bounds;
    }

    /** Sets a label's text style (its mode byte); see GameLogic.setMode. */
    public static void setTextStyle(int style, GameEngine label) {
        GameLogic.setMode((byte) style, label);
    }

    /**
     * Puts an animation into entry group of an animation player (type 38): it joins the running
     * group (the type-168 node in the entry's slot 3), so the next start of the entry
     * (DrawCommands.moveChild) plays it together with the others there. A missing animation (null
     * from DrawCommands.findChild) adds nothing.
     */
    public static void animate(byte group, GameEngine animation, GameEngine player) {
        if (animation == null) {
            return;
        }
        GameEngine entry = ((GameEngine[]) player.slots[0])[group];
        attach(animation, (GameEngine) entry.slots[3]);
    }

    /**
     * Starts result action code on the result screen (type 164): the code becomes the screen's
     * pending action (its status, read back when the screen is left: 29 and 30 lead on through
     * DrawCommands.leaveState) and is kept as the pending action of the game state's result
     * progress (type 186, stage), which the screen takes back when it is built again. The action
     * is shown as a popup of its code (type 94, the popup of any other kind); the screen's tick
     * closes it (DrawCommands.update), which brings the action to its end (GameLogic.afterExecute).
     */
    public static void performAction(byte code, GameEngine screen) {
        DrawCommands.setIndexStatus(code, screen);
        GameEngine progress = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[10];
        progress.stage = code;
        Util.openScreen(new GameEngine(screen, (GameEngine) screen.slots[10], (GameEngine) screen.slots[9], code, 94), true, screen);
    }

    /**
     * The local player's seat: the last seat of the table. A table of the heads-up kind (the flag
     * of the table settings, Util.isHeadsUp, as in GameLogic.resetBuffers) has 2 seats and the
     * player in seat 1, shown in panel zone 4 (DrawCommands.runStage); any other has 5 seats and
     * the player in seat 4, so that the opponents are seats 0 to 3, the four opponent layouts of
     * GameLogic.setUpByType case 14.
     */
    public static byte localSeatIndex() {
        GameEngine settings = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[11];
        if (Util.isHeadsUp(settings)) {
            return 1;
        }
        return 4;
    }

    /**
     * Enters the game phase that a session has just made current: its own step marker starts at
     * 0, which its tick (DrawCommands.update, GameCore.handleState) runs from; see
     * Util.adjustDelta.
     */
    public static void processState(GameEngine phase) {
        Util.adjustDelta((byte) 0, phase);
    }

    /** Sends event to a node and on along its slot-1 chain; see Util.postEvent. */
    public static void resetRound(int event, GameEngine node) {
        Util.postEvent(event, node);
    }

    /**
     * Sets the wrap flag of a text label (type 178, phase): when it is set a text of more than one
     * line is drawn line by line (DrawCommands.drawNode). A shown label asks for a repaint.
     */
    public static void setBoolFlag(boolean wrap, GameEngine label) {
        label.phase = (short) (wrap ? 1 : 0);
        repaint(label);
    }

    /**
     * Moves the stage machine of the result screen (type 164, count) to stage, and keeps the stage
     * in the game state's result progress (type 186, round), which the screen takes back when it
     * is built again (GameLogic.setUpByType case 164).
     */
    public static void setLevelByte(byte stage, GameEngine screen) {
        screen.count = stage;
        GameEngine progress = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[10];
        progress.round = stage;
    }

    /**
     * Sets the colour of a rectangle (type 69, the three shorts in slot 2) to red, green and blue;
     * a shown rectangle asks for a repaint.
     */
    public static void storeTriple(short[] rgb, GameEngine rect) {
        short[] color = (short[]) rect.slots[2];
        color[0] = rgb[0];
        color[1] = rgb[1];
        color[2] = rgb[2];
        repaint(rect);
    }

    // ---- widget geometry: index/count = x/y in the parent, state/round = width/height ----

    /** Moves a widget to x, y inside its parent; a shown widget asks the root for a repaint. */
    public static void setPosition(short x, short y, GameEngine node) {
        if (node.index == x && node.count == y) {
            return;
        }
        node.index = x;
        node.count = y;
        repaint(node);
    }

    /** Sets a widget's width and height, leaving its position alone. */
    public static void setDimensions(short width, short height, GameEngine node) {
        // An unchanged size asks for no repaint.
        if (node.state == width && node.round == height) {
            return;
        }
        node.state = width;
        node.round = height;
        repaint(node);
    }

    /**
     * Sets int index of a node that keeps its ints in slot 5; for a panel frame (type 207) int 0
     * is its style bits (1 button, 2 icon, 4 header band, 8 second colour set).
     */
    public static void setBounds(int index, int value, GameEngine node) {
        ((int[]) node.slots[5])[index] = value;
        repaint(node);
    }

    /** Moves and resizes a widget in one step; see clipRect. */
    public static void setRect(short x, short y, short width, short height, GameEngine node) {
        clipRect(x, y, width, height, node);
    }

    // ---- lists: items in slot 6, int 1 of slot 5 the item count, int 2 the current item ----

    /** Sets the item count of a list (int 1). */
    public static void setItemCount(int count, GameEngine list) {
        ((int[]) list.slots[5])[1] = count;
    }

    /**
     * Takes item index out of a list: the item leaves its parent, the items after it move up one
     * place (and one row, as DrawCommands.insertItem lays them out) and the count drops by one.
     * A current item past the new end moves to the last item.
     */
    public static void removeChildAt(GameEngine list, int index) {
        GameEngine[] items = (GameEngine[]) list.slots[6];
        int[] ints = (int[]) list.slots[5];
        int count = ints[1];
        GameEngine removed = items[index];
        // The row step is the removed item's height; the items are taken to share one height.
        short step = removed.round;
        GameLogic.setParentNode(null, removed);
        // Each later item moves up to the row of its new place: with a step of 20 the item from
        // place 3 goes to y 40.
        for (int k = index; k < count - 1; k++) {
            items[k] = items[k + 1];
            setPosition((short) 0, (short) (k * step), items[k]);
        }
        // The freed last place is cleared, so the array does not keep the item.
        items[count - 1] = null;
        ints[1] = count - 1;
        // A current item past the new end moves to the last one; an empty list gets -1.
        if (ints.length > 2 && ints[2] >= ints[1]) {
            ints[2] = ints[1] - 1;
        }
        // Arrows first, then the selection flags.
        relayout(list);
        finishLayout(list);
    }

    /** After a list's size changed: which items reach past its view; see updateVisibility. */
    public static void relayout(GameEngine list) {
        updateVisibility(list);
    }

    /** Ends a list's new layout: the items' selected state follows the current item. */
    public static void finishLayout(GameEngine list) {
        updateSelectionFlags(list);
    }

    /**
     * Lets go of the rows a list popup (type 109) built in slot 9: each row leaves its parent and
     * the array is dropped.
     */
    public static void clearItems(GameEngine popup) {
        GameEngine[] rows = (GameEngine[]) popup.slots[9];
        if (rows == null) {
            return;
        }
        for (int k = 0; k < rows.length; k++) {
            if (rows[k] != null) {
                GameLogic.setParentNode(null, rows[k]);
                rows[k] = null;
            }
        }
        popup.slots[9] = null;
    }

    // ---- tree ----

    /**
     * Puts a node on an update list (a type-168 node whose Vector in slot 1 is ticked every frame,
     * such as the root state's slot 8). A node already on it is not added twice.
     */
    public static void attach(GameEngine node, GameEngine list) {
        Vector nodes = (Vector) list.slots[1];
        // A second attach of the same node adds nothing, so callers may attach on every start.
        if (!nodes.contains(node)) {
            nodes.addElement(node);
        }
    }

    /** Enters a game phase that was made current without leaving another; see processState. */
    public static void activate(GameEngine phase) {
        processState(phase);
    }

    /**
     * Resets a game phase of a session to the state it was built in: no pending mode (stage -1)
     * and its own step marker back at -1.
     */
    public static void resetNode(GameEngine phase) {
        phase.stage = -1;
        switch (phase.typeId) {
            case 169:
            case 103:
            case 45:
            case 129:
                phase.index = -1;
                break;
            case 126:
            case 37:
            case 66:
            case 194:
                phase.round = -1;
                break;
            case 111:
                phase.slots[5] = null;
                phase.round = -1;
                break;
            case 205:
                phase.phase = -1;
                break;
            case 145:
                phase.count = -1;
                ((Vector) phase.slots[4]).removeAllElements();
                break;
            default:
                break;
        }
    }

    // ---- code panels (types 112, 156, 171 and 183) ----

    /**
     * Sets up a hidden-code panel: id is its type value (int 1), codes are the key codes that
     * start the code (slot 1, their number in int 0) and digits the number of digit keys that
     * must follow (int 2).
     */
    public static void configure(int id, int[] codes, int count, int digits, GameEngine panel) {
        DrawCommands.setInt(1, id, panel);
        panel.slots[1] = codes;
        DrawCommands.setInt(0, count, panel);
        DrawCommands.setInt(2, digits, panel);
    }

    // ---- game state ----

    /** The small blind of a table: half its big blind (DrawCommands.computeSlot). */
    public static int currentCount(GameEngine table) {
        return DrawCommands.computeSlot(table) / 2;
    }

    /** The seat of the player a table is waiting on (slot 1) in its seat list (slot 8). */
    public static byte getValue(GameEngine table) {
        return GameLogic.indexOfChild((GameEngine) table.slots[1], (GameEngine) table.slots[8]);
    }

    /** The name of the casino the settings node (type 51) is set to: its level's name. */
    public static ShortSeq nameOf(GameEngine settings) {
        return GameLogic.numberText(GameLogic.getLevel(settings));
    }

    /**
     * The table a table-choice screen (type 164) starts on when none was chosen before: the
     * highest of the five tables that the bank (slot 17) has unlocked and can pay for, else 0.
     */
    public static int defaultIndex(GameEngine screen) {
        GameEngine bank = (GameEngine) screen.slots[17];
        // Tables 4 down to 1 are tried; table 0 is never tested and is what is left.
        for (int table = 4; table > 0; table--) {
            if (GameLogic.isSlotFilled(table, bank) && GameLogic.canAfford(table, bank)) {
                return table;
            }
        }
        return 0;
    }

    /** Stores a one-byte code in a node (count): a soft key's action, or a stage machine's step. */
    public static void setLevelByte(int value, GameEngine node) {
        // Cut to a byte first: 200 is stored as -56.
        node.count = (byte) value;
    }

    // ---- texts ----

    /** Shows a number on a label. */
    public static void setNumber(short value, GameEngine label) {
        Util.setText(new ShortSeq(value), label);
    }

    /** Replaces every occurrence of token in text, in place, by replacement. */
    public static void replaceToken(ShortSeq text, ShortSeq token, ShortSeq replacement) {
        int tokenLength = lengthOf(token.values);
        // An empty token would match at every place and never end, so it changes nothing.
        if (tokenLength == 0) {
            return;
        }
        int replacementLength = lengthOf(replacement.values);
        int position = 0;
        while (true) {
            int length = lengthOf(text.values);
            int found = -1;
            // The search starts after the last replacement, so a replacement that holds the token
            // is not replaced again. Example: token "a" and replacement "aa" on "ab" give "aab"
            // and stop.
            for (int start = position; start + tokenLength <= length && found < 0; start++) {
                int matched = 0;
                while (matched < tokenLength && text.values[start + matched] == token.values[matched]) {
                    matched++;
                }
                if (matched == tokenLength) {
                    found = start;
                }
            }
            if (found < 0) {
                return;
            }
            // The length comes from lengthOf, so the terminator and anything after it are left out
            // of the new array.
            short[] joined = new short[length - tokenLength + replacementLength];
            System.arraycopy(text.values, 0, joined, 0, found);
            System.arraycopy(replacement.values, 0, joined, found, replacementLength);
            System.arraycopy(text.values, found + tokenLength, joined, found + replacementLength,
                    length - found - tokenLength);
            // The text gets the new array each round; its length is measured again on the next
            // pass.
            Util.initSeq(joined, 0, joined.length, text);
            position = found + replacementLength;
        }
    }

    // ---- message popups (types 90, 158 and 206) ----

    /**
     * Picks the panel of a popup round: layout entry panelItem becomes the popup's panel (slot 7),
     * the part that the popup frames and moves. How the two further numbers are used could not
     * be worked out from the code; they are left as they are.
     */
    public static void setTimings(int panelItem, int first, int last, GameEngine popup) {
        GameEngine layout = (GameEngine) ((GameEngine) popup.slots[3]).slots[1];
        popup.slots[7] = (GameEngine) getStackItem(panelItem, layout);
    }

    /** Records the outcome a popup shows; see Util.showResult. */
    public static void showOutcome(byte outcome, GameEngine popup) {
        Util.showResult(outcome, popup);
    }

    /** Shows a part of a popup (the anchor a message hangs on). */
    public static void focus(GameEngine part, GameEngine popup) {
        GameLogic.setVisible(true, part);
        repaint(popup);
    }

    /**
     * Int i of a node that keeps its ints in slot 5: lists (types 68 and 123, where int 1 is the
     * item count and int 2 the current index), the type-124 root state and type 207.
     */
    public static int getIntAt(int index, GameEngine node) {
        return ((int[]) node.slots[5])[index];
    }

    /**
     * Item k of a list: the items are kept in the array in slot 6, in list order. Of a save record
     * (type 84) it is part k, kept in slot 1 (see prepare).
     */
    public static GameEngine getChild(int index, GameEngine list) {
        if (list.typeId == 84) {
            return ((GameEngine[]) list.slots[1])[index];
        }
        return ((GameEngine[]) list.slots[6])[index];
    }

    /** Entry id of the type-157 resource library, whose entries are kept in the array in slot 1. */
    public static GameEngine getChildAt(int id, GameEngine library) {
        return ((GameEngine[]) library.slots[1])[id];
    }

    /**
     * The library entries that the resource with id code holds on to, so that they are given back
     * with it (GameLogic.release): the resource handles (type 127) among the values of its
     * loaded table. Their library indices are written to out, at most out.length of them, and
     * their number is returned. A resource that is not loaded holds none.
     */
    public static int expandCodeSequence(int code, int[] out, GameEngine library) {
        GameEngine[] entries = (GameEngine[]) library.slots[1];
        Object[] values = null;
        // Takes the first handle with the id whose table is loaded.
        for (int i = 0; i < entries.length && values == null; i++) {
            GameEngine entry = entries[i];
            if (entry != null && entry.typeId == 127 && GameLogic.getIntValue(0, entry) == code
                    && entry.slots[1] instanceof GameEngine
                    && ((GameEngine) entry.slots[1]).slots[5] instanceof Object[]) {
                values = (Object[]) ((GameEngine) entry.slots[1]).slots[5];
            }
        }
        int found = 0;
        // Stops once out is full; further handles are left out.
        for (int v = 0; values != null && v < values.length && found < out.length; v++) {
            for (int i = 0; i < entries.length; i++) {
                // Matched by identity; each value is written as its first place in the library.
                if (entries[i] != null && entries[i] == values[v] && entries[i].typeId == 127) {
                    out[found++] = i;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * The number of seats of a seat table (int 2, the length used for its player array in slot
     * 1). A type-6 session node answers for the seat table it keeps in slot 19.
     */
    public static int seatCount(GameEngine seats) {
        if (seats.typeId == 6) {
            return seatCount((GameEngine) seats.slots[19]);
        }
        return GameLogic.getIntValue(2, seats);
    }

    /**
     * The node's y in the frame of its outermost ancestor: its own y plus its parent's, less the
     * parent's scroll position (short 0, for a parent that has shorts). The y twin of
     * DrawCommands.totalOffset.
     */
    public static short computeOffset(GameEngine node) {
        GameEngine parent = (GameEngine) node.slots[1];
        if (parent == null) {
            return node.count;
        }
        // A parent without a short array has no scroll position.
        int scroll = parent.slots[2] instanceof short[] ? GameLogic.getShortValue(0, parent) : 0;
        // Follows the parents up to the outermost one. Example: a node at y 10 in a parent at y
        // 50, scrolled by 30, gives 30.
        return (short) (node.count + computeOffset(parent) - scroll);
    }

    /**
     * Scrolls a container to (x, y): dealer holds the x and short 0 the y scroll position, as in
     * GameLogic.advancePosition. A visible node asks the root for a repaint when it moves.
     */
    public static void setScroll(short x, short y, GameEngine node) {
        // Nothing moved: no repaint.
        if (node.dealer == x && GameLogic.getShortValue(0, node) == y) {
            return;
        }
        node.dealer = x;
        DrawCommands.setShort(0, y, node);
        repaint(node);
    }

    /**
     * Tells a list whether its items reach past its view (the node in slot 9) on the list's axis
     * (short 1 set means vertical). Event -128 carries the answer; the list turns its two arrows
     * on or off from it.
     */
    public static void updateVisibility(GameEngine list) {
        GameEngine view = (GameEngine) list.slots[9];
        int count = getIntAt(1, list);
        boolean vertical = GameLogic.getShortValue(1, list) != 0;
        boolean overflow = false;
        for (int i = 0; view != null && i < count; i++) {
            GameEngine item = getChild(i, list);
            int scroll = vertical ? GameLogic.getShortValue(0, view) : view.dealer;
            int size = vertical ? view.round : view.state;
            int start = (vertical ? item.count : item.index) - scroll;
            int length = vertical ? item.round : item.state;
            // An item partly before the view or past its end counts, and one such item is enough.
            // Example: in a view 100 tall, an item at 90 that is 20 high reaches 110.
            if (start < 0 || start + length > size) {
                overflow = true;
            }
        }
        GameLogic.setFlagValue(overflow, list);
    }

    /**
     * Brings the selected state (short 3) of every item of a list in line with the list's current
     * index (int 2): that item is selected and the others are not. A list without a current index
     * (type 123 keeps only two ints) has nothing to update.
     */
    public static void updateSelectionFlags(GameEngine list) {
        if (((int[]) list.slots[5]).length < 3) {
            return;
        }
        int current = getIntAt(2, list);
        int count = getIntAt(1, list);
        for (int i = 0; i < count; i++) {
            GameLogic.updateFlags(i == current, false, false, getChild(i, list));
        }
    }

    /**
     * Makes item index the current one of a list (int 2) and selects it. The previous item is
     * deselected. With notify set the item also sends -124 carrying flag, the event that a chosen
     * item reports to its list. With reveal set the list's view is scrolled so the item shows.
     */
    public static void selectBranch(int index, boolean flag, boolean notify, boolean reveal, GameEngine list) {
        int[] ints = (int[]) list.slots[5];
        int count = ints[1];
        if (ints.length > 2) {
            int previous = ints[2];
            // Only an earlier index inside the list is deselected.
            if (previous != index && previous >= 0 && previous < count) {
                GameLogic.updateFlags(false, false, false, getChild(previous, list));
            }
            // int 2 is set even for an index outside the list, so -1 leaves the list with no
            // current item.
            ints[2] = index;
        }
        if (index < 0 || index >= count) {
            return;
        }
        GameEngine item = getChild(index, list);
        GameLogic.updateFlags(true, notify, flag, item);
        GameEngine view = (GameEngine) list.slots[9];
        if (reveal && view != null) {
            boolean vertical = GameLogic.getShortValue(1, list) != 0;
            int scroll = vertical ? GameLogic.getShortValue(0, view) : view.dealer;
            int size = vertical ? view.round : view.state;
            int start = vertical ? item.count : item.index;
            int end = start + (vertical ? item.round : item.state);
            // Scrolls as little as possible: back to the item's start, or just far enough for its
            // end. Example: a view 100 long at scroll 0 and an item at 120..140 give scroll 40.
            if (start < scroll) {
                scroll = start;
            } else if (end > scroll + size) {
                scroll = end - size;
            }
            if (vertical) {
                setScroll(view.dealer, (short) scroll, view);
            } else {
                setScroll((short) scroll, GameLogic.getShortValue(0, view), view);
            }
        }
    }

    /**
     * Maps a text character to the font symbol that is drawn for it. A soft hyphen (173) shows as
     * '-' only at the end of a line; other control and format characters draw nothing (0).
     */
    public static short mapActionCode(short ch, boolean last, GameEngine font) {
        if (ch == 173) {
            return last ? (short) '-' : 0;
        }
        // & 0xFFFF reads ch as unsigned, so chars from 0x8000 on, negative as shorts, are not
        // taken for control characters.
        if ((ch & 0xFFFF) < 32) {
            return 0;
        }
        return ch;
    }

    /**
     * Draws glyph glyphIndex of a bitmap font at (x, y) on the target and returns x moved past
     * it. The glyph record is 8 shorts in the font's slot-2 table: source x, source y, width,
     * height, x offset, y offset, advance and the character. The image comes from the glyph
     * sheet (slot 0 of canvas).
     */
    public static short layoutRow(GameEngine canvas, GameEngine target, int glyphIndex, short x, short y, boolean first, GameEngine font) {
        short[] glyphs = (short[]) font.slots[2];
        Util.drawTile((GameEngine) canvas.slots[0],
                (short) (x + GameLogic.readShortAt(glyphIndex, 4, glyphs)),
                (short) (y + GameLogic.readShortAt(glyphIndex, 5, glyphs)),
                GameLogic.readShortAt(glyphIndex, 0, glyphs), GameLogic.readShortAt(glyphIndex, 1, glyphs),
                GameLogic.readShortAt(glyphIndex, 2, glyphs), GameLogic.readShortAt(glyphIndex, 3, glyphs),
                false, false, target);
        // Moves on by the advance (cell 6), not the width, so the spacing can differ from the
        // drawn glyph.
        return (short) (x + GameLogic.readShortAt(glyphIndex, 6, glyphs));
    }

    /**
     * Puts cards into a hand evaluator's rank buckets (slot 5, bucket rank + 1; an ace, rank 12,
     * also goes into bucket 0 for the low straight) and marks the evaluator as holding cards
     * (stage 1), so that GameLogic.resetState empties it again.
     */
    public static void fillBuffers(byte[] cards, int count, GameEngine evaluator) {
        for (int k = 0; k < count; k++) {
            // The rank is the low 4 bits; the suit bits above are ignored here. Example: 0x2C is
            // rank 12, an ace, added to buckets 13 and 0.
            int rank = cards[k] & 0xf;
            add(cards[k], ((ByteBuffer[]) evaluator.slots[5])[rank + 1]);
            if (rank == 12) {
                add(cards[k], ((ByteBuffer[]) evaluator.slots[5])[0]);
            }
        }
        evaluator.stage = 1;
    }

    /**
     * Scores seven cards as evaluate does, and marks in the evaluator's slot 4 (one flag a card, in
     * the order of cards) the five that make the hand: the first five of them that score the same.
     */
    public static int applyHeader(byte[] cards, int count, GameEngine evaluator) {
        int value = evaluate(cards, count, evaluator);
        // The flags array in slot 4 must hold at least count entries.
        byte[] flags = ((ByteBuffer) evaluator.slots[4]).data;
        byte[] five = new byte[5];
        // A second evaluator scores the fives, so the first keeps the groups of all count cards.
        GameEngine scorer = new GameEngine(95);
        // Leaves out two cards at a time: 21 five-card sets for seven cards, (0, 1) first, then
        // (0, 2) and on.
        for (int left = 0; left < count; left++) {
            for (int right = left + 1; right < count; right++) {
                for (int i = 0, k = 0; i < count; i++) {
                    if (i != left && i != right) {
                        five[k++] = cards[i];
                    }
                }
                // The first five that score the same as the whole hand decide the flags; if none
                // does, the flags are left as they were.
                if (DrawCommands.compareBits(evaluate(five, 5, scorer), value) == 0) {
                    for (int i = 0; i < count; i++) {
                        flags[i] = (byte) (i != left && i != right ? 1 : 0);
                    }
                    return value;
                }
            }
        }
        return value;
    }

    /**
     * Drops what a node holds so that it can be let go: every slot except its int and short value
     * arrays is cleared and stage goes back to 0.
     */
    public static void clearFields(GameEngine node) {
        node.stage = 0;
        for (int i = 0; i < node.slots.length; i++) {
            Object held = node.slots[i];
            // Int and short arrays stay, so the node's values outlive its references.
            if (!(held instanceof int[]) && !(held instanceof short[])) {
                node.slots[i] = null;
            }
        }
    }

    /**
     * Unlinks child from the chain of children of parent (first child in slot 4, next sibling in
     * each child's slot 0).
     */
    public static void removeNode(GameEngine child, GameEngine parent) {
        GameEngine previous = null;
        GameEngine current = (GameEngine) parent.slots[4];
        while (current != null && current != child) {
            previous = current;
            current = (GameEngine) current.slots[0];
        }
        // A child that is not in the chain is left alone.
        if (current == null) {
            return;
        }
        if (previous == null) {
            parent.slots[4] = child.slots[0];
        } else {
            previous.slots[0] = child.slots[0];
        }
        // The child's sibling link is cut, so it no longer holds the rest of the chain.
        child.slots[0] = null;
    }

    /**
     * Called when a node is unlinked from (false) or linked into (true) a parent: a node that is
     * shown asks the root for a repaint, since the picture changes either way.
     */
    public static void setLinked(boolean linked, GameEngine node) {
        repaint(node);
    }

    /**
     * A timed message popup (types 90, 158 and 206) moves on at once: while it is shown, its
     * display time (int 1) is cut to its last unit, so the next tick ends it as if it had run out
     * (event -80); once that time is over, it is closed (Util.handleNode).
     */
    public static void advanceRound(GameEngine popup) {
        if (GameLogic.getIntValue(1, popup) > 0) {
            DrawCommands.setInt(1, 1, popup);
        } else {
            Util.handleNode(popup);
        }
    }

    /**
     * Ends the start of a node whose data is ready: it joins the update list of the root state so
     * that it is ticked from now on.
     */
    public static void finishTurn(GameEngine node) {
        attach(node, (GameEngine) GameLogic.getRootEngine().slots[8]);
    }

    /**
     * Sets the command of a soft-key holder (type 21; a screen keeps its two in slots 9 and 10):
     * the code, 0 for none, is kept in round, and the holder's widget (slot 0) is shown only
     * while there is a command.
     */
    public static void applyStateFromFlag(int code, GameEngine holder) {
        holder.round = (short) code;
        // A holder without a widget only keeps the code.
        if (holder.slots[0] != null) {
            DrawCommands.setFlag(code != 0, holder);
        }
    }

    /**
     * Shows an amount on a seat's label (slot 14) as its number.
     */
    public static void writeIntField(int value, GameEngine seat) {
        Util.setText(new ShortSeq(value), (GameEngine) seat.slots[14]);
    }

    /**
     * The seat index of a seat's label in the seat displays node changes: the label is switched
     * on or off through GameLogic.updateChild.
     */
    public static void notifyChange(byte index, boolean active, GameEngine displays) {
        GameLogic.updateChild(index, active, -1, false, displays);
    }

    /**
     * Whether the table chosen on a table screen (int 6) can be played now: the player's bank
     * (slot 17) covers it, see GameLogic.canAfford.
     */
    public static boolean matchesRound(GameEngine screen) {
        return GameLogic.canAfford(GameLogic.getIntValue(6, screen), (GameEngine) screen.slots[17]);
    }

    /**
     * Whether a node is switched on. Wrappers pass the question down their slot-0 child, as
     * DrawCommands.setFlag does, until a node (such as the type-138 flag holder) answers with its
     * own stage.
     */
    public static boolean isPaintable(GameEngine node) {
        // Type 138 answers for itself even when slot 0 holds a node.
        if (node.typeId != 138 && node.slots.length > 0 && node.slots[0] instanceof GameEngine) {
            return isPaintable((GameEngine) node.slots[0]);
        }
        return node.stage != 0;
    }

    /** The mode flag of a node (its stage). */
    public static boolean isRootMode(GameEngine node) {
        return node.stage != 0;
    }

    /**
     * The table screen's turn is handed on to the phase that is current in its session (slot 28).
     */
    public static void handleTurnAction(GameEngine screen) {
        handleState(Util.getSubNode((GameEngine) screen.slots[28]));
    }

    // ---- seats and the betting note (the type-114 board) ----

    /** A fresh int array of count entries. */
    public static int[] newIntArray(int count) {
        return new int[count];
    }

    /**
     * The next seat that can act after the one acting now (the board's slot 1), or that seat
     * itself when no other can (GameLogic.refreshLimits then ends the betting round); see
     * nextToAct.
     */
    public static GameEngine findLastNode(GameEngine board) {
        return nextToAct((GameEngine) board.slots[1], (GameEngine) board.slots[8]);
    }

    /**
     * The seat that acts after seat: the turn goes round the seat list downwards, to the next
     * seat that can still act (action code 1), so that DrawCommands.nextNode, which walks
     * upwards, finds the last one to act before a seat (the seat that closes the betting round
     * after a bet or raise, GameLogic.updateNoteState). seat itself when no other can act.
     */
    public static GameEngine nextToAct(GameEngine seat, GameEngine seats) {
        int count = GameLogic.getIntValue(2, seats);
        int index = GameLogic.indexOfChild(seat, seats);
        for (int step = 1; step < count; step++) {
            // Goes round downwards; adding count keeps the index from going negative. Example: 5
            // seats, seat 1, step 2 gives (1 - 2 + 5) % 5 = 4.
            GameEngine other = ((GameEngine[]) seats.slots[1])[(index - step + count) % count];
            if (getActionCode(other) == 1) {
                return other;
            }
        }
        // When no other seat has code 1 the seat itself is returned.
        return seat;
    }

    /**
     * Records seat on the board's action list (the vector in slot 9, see GameLogic.initList):
     * GameLogic.updateNoteState records every bet or raise there, and an all-in seat once its
     * side pot is settled.
     */
    public static void storeChild(GameEngine seat, GameEngine board) {
        ((Vector) board.slots[9]).addElement(seat);
    }

    /**
     * The seat recorded last on the board's action list (see storeChild), that is the last one
     * that bet or raised; null while the list is empty.
     */
    public static GameEngine newNode(GameEngine board) {
        Vector recorded = (Vector) board.slots[9];
        if (recorded.isEmpty()) {
            return null;
        }
        return (GameEngine) recorded.lastElement();
    }

    /**
     * Counts an event in the statistics (type 139): counter index of its 24 counters (slot 3)
     * grows by amount, through DrawCommands.setIntSlot (nothing is counted in root mode).
     */
    public static void addToCounter(byte index, int amount, GameEngine stats) {
        DrawCommands.setIntSlot(index, ((int[]) stats.slots[3])[index] + amount, stats);
    }

    /** Shows card on a card widget of a seat view: the card is the widget's mode byte (GameLogic.setMode). */
    public static void setRoundBits(byte card, GameEngine widget) {
        GameLogic.setMode(card, widget);
    }

    // ---- script readers (GameLogic.readNodeFields) ----

    /**
     * Reads a container widget (type 96, also the start of the type-173 item): its box
     * (Util.readFields), then the number of its children and a value reference
     * (GameLogic.readValue) to each, hung below it in order. An absent resource reads no child.
     */
    public static void copyState(GameEngine script, GameEngine node) {
        Util.readFields(script, node);
        short count = DrawCommands.readVarShort(script);
        for (int i = 0; i < count; i++) {
            GameEngine child = (GameEngine) GameLogic.readValue((byte) 0, true, false, script);
            // An absent child is skipped, though the count still included it.
            if (child != null) {
                GameLogic.setParentNode(node, child);
            }
        }
    }

    /**
     * Reads an image widget (types 174 and 199): its box (Util.readFields) and the four drawing
     * flags DrawCommands.drawNode takes from it, one byte each: mirrored across (phase),
     * mirrored down (seat), repeated across (dealer) and repeated down (short 0). The plain
     * image (type 199) then names its image (slot 3) by a value reference.
     */
    public static void copyFlags(GameEngine script, GameEngine node) {
        Util.readFields(script, node);
        node.phase = (short) (Util.readBoolean(script) ? 1 : 0);
        node.seat = (short) (Util.readBoolean(script) ? 1 : 0);
        node.dealer = (short) (Util.readBoolean(script) ? 1 : 0);
        DrawCommands.setShort(0, (short) (Util.readBoolean(script) ? 1 : 0), node);
        if (node.typeId == 199) {
            node.slots[3] = (GameEngine) GameLogic.readValue((byte) 0, true, false, script);
        }
    }

    /**
     * Reads a list (types 68 and 123): the container part (copyState), whether it runs down
     * (short 1), the references of its two arrows (slots 7 and 8) and of its view (slot 9), then
     * the number of its items and a reference to each (slot 6, their number in int 1).
     */
    public static void initNode(GameEngine script, GameEngine list) {
        copyState(script, list);
        DrawCommands.setShort(1, (short) (Util.readBoolean(script) ? 1 : 0), list);
        list.slots[7] = (GameEngine) GameLogic.readValue((byte) 0, true, false, script);
        list.slots[8] = (GameEngine) GameLogic.readValue((byte) 0, true, false, script);
        list.slots[9] = (GameEngine) GameLogic.readValue((byte) 0, true, false, script);
        short count = DrawCommands.readVarShort(script);
        // A negative count from the script gives no items.
        GameEngine[] items = new GameEngine[count > 0 ? count : 0];
        for (int i = 0; i < items.length; i++) {
            items[i] = (GameEngine) GameLogic.readValue((byte) 0, true, false, script);
        }
        list.slots[6] = items;
        // int 1 is the array length, absent items included.
        setIntAt(1, items.length, list);
    }

    // ---- events, lists and screens ----

    /**
     * The event handler of the screens (the types set up by GameLogic.setupEntity): their keys,
     * soft keys, hidden codes and released items go to DrawCommands.handleAction. Other nodes
     * take no event here (GameLogic.handleEvent handles lists, items and focus layers).
     */
    public static boolean handleEvent(GameEngine source, int event, int arg, GameEngine node) {
        switch (node.typeId) {
            case 0:
            case 12:
            case 19:
            case 20:
            case 24:
            case 33:
            case 35:
            case 44:
            case 60:
            case 63:
            case 67:
            case 76:
            case 85:
            case 87:
            case 100:
            case 125:
            case 134:
            case 164:
            case 181:
            case 187:
            case 193:
                if (DrawCommands.handleAction(source, event, arg, node)) {
                    return true;
                }
                // A list's choice (-111) goes to the popup the screen has open (slot 7, see
                // GameLogic.applyAction). A screen that ends (-102, -99) and a menu item chosen in
                // it (-125) go on to the screen manager, which the type-132 holder keeps in slot 1.
                if (event == -111 && source.typeId == 68 && node.slots[7] instanceof GameEngine) {
                    GameLogic.applyIndex(getSelection(source), node);
                    return true;
                }
                // A timed popup whose time has run out (-80, which it sends its screen) is over:
                // it closes as a choice does.
                if (event == -80 && node.slots[7] instanceof GameEngine) {
                    GameLogic.applyAction(arg, node);
                    return true;
                }
                return (event == -102 || event == -99 || event == -125 || event == -86)
                        && manage(source, event, arg, (GameEngine) ((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[5]).slots[1]);
            case 62:
                return manage(source, event, arg, node);
            case 70:
            case 160:
            case 200:
                // A view passes an event on to what it shows (slot 5), as it does with a tick.
                return node.slots[5] != null && passOn(source, event, arg, (GameEngine) node.slots[5]);
            default:
                return false;
        }
    }

    /** Sends an event to node and on up its slot-1 chain, as GameLogic.applyToChain; whether a handler took it. */
    static boolean passOn(GameEngine source, int event, int arg, GameEngine node) {
        do {
            if (handleEvent(source, event, arg, node) || GameLogic.handleEvent(source, event, arg, node)) {
                return true;
            }
        } while (node.slots.length > 1 && (node = (GameEngine) node.slots[1]) != null);
        return false;
    }

    /**
     * The screen manager's events (type 62, DrawCommands.update case 62 runs the change-over).
     * -101, boot step 7's event, opens the first screen, the splash (template -3). A timed screen
     * that ends (-102 from types 0, 20 and 24, -99 from type 87) hands over to the main menu
     * (template -16), a table screen (-102 from type 85) to the result screen (template -17). A
     * menu item chosen in a screen (-125) opens the screen of the item's code (short 5, as
     * GameLogic.findChildIndex reads menu items), and a paid buy-in (-86) the table. -97, -98 (a
     * hidden code was applied) and -79 (the game was paused) go on to the running screen. The new
     * screen comes in at once (slot 1), takes over from the running one (slot 0,
     * GameCore.transfer), or waits in slot 2 while another comes or goes; the manager's view
     * (slot 4) joins the update list.
     */
    private static boolean manage(GameEngine source, int event, int arg, GameEngine manager) {
        int code;
        switch (event) {
            case -101:
                code = -3;
                break;
            case -102:
            case -99:
                // A table screen that ends hands over to the result screen (template -17).
                code = source.typeId == 85 ? -17 : -16;
                break;
            case -125:
                // A menu item (type 173) released (arg 0) without an action of its own (slot 5,
                // GameCore.handleSlot) stands for the screen of its code.
                if (arg != 0 || source.typeId != 173) {
                    return false;
                }
                code = GameLogic.getShortValue(5, source);
                break;
            case -86:
                // The buy-in is paid (DrawCommands.updateLayout): the table builder (game state
                // slot 8) builds the table, which its screen (template -18) then plays.
                DrawCommands.updateLayout((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[8]);
                code = -18;
                break;
            case -97:
            case -98:
            case -79:
                // With no running screen the event still counts as taken.
                if (manager.slots[0] != null) {
                    passOn(source, event, arg, (GameEngine) manager.slots[0]);
                }
                return true;
            default:
                return false;
        }
        GameEngine screen = DrawCommands.createTemplate(code, manager);
        // A template that is not made leaves the manager as it was.
        if (screen == null) {
            return false;
        }
        // While a screen is coming or going the new one waits in slot 2, and a later one takes its
        // place there.
        if (manager.slots[1] != null || manager.slots[3] != null) {
            manager.slots[2] = screen;
        } else if (manager.slots[0] != null) {
            transfer(screen, (GameEngine) manager.slots[0], manager);
        } else {
            manager.slots[1] = screen;
        }
        // The view joins the update list on every change; attach does not add it twice.
        attach((GameEngine) manager.slots[4], (GameEngine) GameLogic.getRootEngine().slots[8]);
        return true;
    }

    /** Makes item index the current one of a list; the same operation as selectBranch. */
    public static void select(int index, boolean flag, boolean notify, boolean reveal, GameEngine list) {
        selectBranch(index, flag, notify, reveal, list);
    }

    /**
     * Moves a list on by step (-1 or 1). A list with a current item (int 2) selects the next
     * enabled item (short 1 set) that way and scrolls it into view; with wrap set the move goes
     * round from one end to the other, otherwise it stops there. A list without a current item
     * (type 123) scrolls its view (slot 9) by the size of an item, within its items.
     */
    public static void scroll(int step, boolean wrap, GameEngine list) {
        int[] ints = (int[]) list.slots[5];
        int count = ints[1];
        // An empty list does not move.
        if (count <= 0) {
            return;
        }
        if (ints.length > 2) {
            int index = ints[2];
            // At most count tries, so a list with no enabled item stops instead of going round for
            // ever.
            for (int tried = 0; tried < count; tried++) {
                int next;
                if (index < 0 || index >= count) {
                    // With no current item the move starts from the first or the last item, by
                    // direction.
                    next = step > 0 ? 0 : count - 1;
                } else {
                    next = index + step;
                    if (next < 0 || next >= count) {
                        if (!wrap) {
                            return;
                        }
                        next = next < 0 ? count - 1 : 0;
                    }
                }
                index = next;
                if (GameLogic.getShortValue(1, getChild(index, list)) != 0) {
                    selectBranch(index, false, false, true, list);
                    return;
                }
            }
            return;
        }
        GameEngine view = (GameEngine) list.slots[9];
        if (view == null) {
            return;
        }
        boolean vertical = GameLogic.getShortValue(1, list) != 0;
        GameEngine first = getChild(0, list);
        GameEngine last = getChild(count - 1, list);
        // The first item's size is the step; the items are taken as equal in size.
        int size = vertical ? first.round : first.state;
        int end = vertical ? last.count + last.round : last.index + last.state;
        int position = (vertical ? GameLogic.getShortValue(0, view) : view.dealer) + step * size;
        // Clamped to max first, then to 0: when the items are shorter than the view, max is
        // negative and the position ends at 0.
        int max = end - (vertical ? view.round : view.state);
        if (position > max) {
            position = max;
        }
        if (position < 0) {
            position = 0;
        }
        if (vertical) {
            setScroll(view.dealer, (short) position, view);
        } else {
            setScroll((short) position, GameLogic.getShortValue(0, view), view);
        }
    }

    /**
     * Shows or hides an arrow of a list (slots 7 and 8), which event -128 asks for when the items
     * do or do not fit the view; see GameLogic.setVisible. The flag is false at both call sites and
     * changes nothing.
     */
    public static void setEnabled(boolean enabled, boolean flag, GameEngine arrow) {
        GameLogic.setVisible(enabled, arrow);
    }

    /**
     * Whether a screen is still coming or going: the screen manager has not brought it to
     * running (state 7, see getState) yet, or is taking it away.
     */
    public static boolean isBusy(GameEngine screen) {
        return getState(screen) != 7;
    }

    /**
     * Whether an animation table (type 38, slot 0) still plays on any channel: a table screen
     * goes on with its hand only once none does (GameLogic.afterExecute).
     */
    public static boolean anyChannelPlaying(GameEngine channels) {
        GameEngine[] entries = (GameEngine[]) channels.slots[0];
        for (int i = 0; i < entries.length; i++) {
            // Stops at the first channel that still plays.
            if (GameLogic.hasValidChild((byte) i, channels)) {
                return true;
            }
        }
        return false;
    }

    // ---- layout, products and seat markers ----

    /** Places a widget at x, y with the given width and height (see setPosition, setDimensions). */
    public static void setStats(short x, short y, short width, short height, GameEngine node) {
        setPosition(x, y, node);
        setDimensions(width, height, node);
    }

    /**
     * Whether a setting read from the application descriptor holds a value: it is not empty and
     * not "NULL", which GameLogic.readAppProperty gives for a missing one.
     */
    public static boolean matchesBounds(ShortSeq value, GameEngine node) {
        return lengthOf(value.values) > 0 && !GameLogic.sameSequence(value, encodeString("NULL"));
    }

    /**
     * The number of parts a tokenizer (type 57) splits its text into (see
     * GameLogic.extractSequence); the tokenizer is left where it was.
     */
    public static int countRuns(GameEngine tokens) {
        int start = GameLogic.getIntValue(0, tokens);
        int length = lengthOf(((ShortSeq) tokens.slots[2]).values);
        int runs = 0;
        while (GameLogic.getIntValue(0, tokens) < length) {
            GameLogic.extractSequence(tokens);
            runs++;
        }
        // The position is put back, so counting does not use up the parts.
        DrawCommands.setInt(0, start, tokens);
        return runs;
    }

    /** The next count parts of a tokenizer (type 57), in order; see GameLogic.extractSequence. */
    public static ShortSeq[] storeTriple(GameEngine tokens, int count, GameEngine node) {
        ShortSeq[] parts = new ShortSeq[count];
        for (int i = 0; i < count; i++) {
            parts[i] = GameLogic.extractSequence(tokens);
        }
        return parts;
    }

    /** The id of an entry (int 0): the character of a player entry, -1 or lower for none. */
    public static int getIndex(GameEngine entry) {
        return GameLogic.getIntValue(0, entry);
    }

    /** Shows value as the number of a marker row (see Util.setText). */
    public static void writeState(int value, GameEngine row) {
        Util.setText(new ShortSeq(value), row);
    }

    /**
     * Gives an image widget (type 174) another frame table (the short[] of its type-5 sheet in
     * slot 5, 8 shorts a frame) and asks for a new frame.
     */
    public static void setShortData(short[] frames, GameEngine image) {
        GameEngine sheet = (GameEngine) image.slots[5];
        // Without a sheet nothing changes and no repaint is asked for.
        if (sheet != null) {
            sheet.slots[1] = frames;
            repaint(image);
        }
    }

    // ---- update list, animation tables, seat lists ----

    /**
     * Whether the timeline of an animation entry (the type-168 group in the entry's slot 3) is
     * running; the same operation as isPlaying.
     */
    public static boolean checkSeatTurn(GameEngine timeline) {
        return isPlaying(timeline);
    }

    /**
     * Whether an animation table (type 38) still has entries in its running queue: the head of
     * the queue is kept in slot 0 of the type-208 node in slot 1 (see DrawCommands.pushEntry);
     * entries leave it when they end (DrawCommands.update, type 38).
     */
    public static boolean isPending(GameEngine table) {
        return ((GameEngine) table.slots[1]).slots[0] != null;
    }

    // ---- screens ----

    /**
     * Takes the panel of a screen (type 196, slot 2) off the screen while its layout is asked for
     * again (GameLogic.attachChild); GameLogic.ensureBuffers hangs it in once more.
     */
    public static void detachChild(GameEngine panel) {
        GameLogic.setParentNode(null, panel);
    }

    /**
     * Whether a node list (type 179: up to seven nodes in slot 1, their number in int 0) holds
     * any node.
     */
    public static boolean findMarker(GameEngine list) {
        return GameLogic.getIntValue(0, list) > 0;
    }

    /**
     * The unit value of a widget: for a label (type 178) the height of one of its text lines, in
     * its font (slot 4; 0 without a font), which times the label's line count (short 1) gives its
     * text height; for a number display the value it stands for (getAmount), the value that
     * GameLogic.matchesTarget compares with the number shown.
     */
    public static int getDefaultLevel(GameEngine node) {
        if (node.typeId == 178) {
            GameEngine font = (GameEngine) node.slots[4];
            return font == null ? 0 : getLineHeight(font);
        }
        return getAmount(node);
    }

    /**
     * A button was clicked (its -125 release reached the screen): the node its press stands for
     * (the button's slot 5), such as the list a soft key works on, gets the choose event -114
     * through its handlers and those up its slot-1 chain; a list chooses its current item again.
     * Whether a handler took it is returned. A button without such a node does nothing.
     */
    public static boolean handleSlot(GameEngine action, GameEngine screen) {
        // A null action is not taken.
        if (action == null) {
            return false;
        }
        return Util.testFlag(-114, action);
    }

    /**
     * The table choice of a table-choice screen (type 164) moved in its menu (slot 15): the
     * chosen table (int 6) follows the menu, and the slide of the table strip (entry 11 of the
     * animation table in slot 16, which holds further moves back while it runs) is played,
     * backwards when back is set, that is when the new table lies left of the previous one.
     */
    public static void setFlag(boolean back, GameEngine screen) {
        Util.initPanel(screen);
        GameEngine animations = (GameEngine) screen.slots[16];
        // Without entry 11 there is no slide; the choice is still applied.
        if (((GameEngine[]) animations.slots[0])[11] != null) {
            DrawCommands.pushEntry((byte) 11, (byte) (back ? -1 : 1), 0, animations);
        }
    }

    /** Writes the save records to the record store; see processAll. */
    public static void writeRecord(GameEngine[] records) {
        processAll(records);
    }
}
