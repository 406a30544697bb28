import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// Seat, stage and flag helpers, buffer handling, record store access and table lookups.
public final class GameLogic {

    public static short[] makeShortPair(short first, short second) {
        return new short[] {first, second};
    }

    /**
     * Reads a MIDlet application property whose key is given as a ShortSeq.
     * Yields "NULL" when the property is missing.
     */
    public static ShortSeq readAppProperty(ShortSeq keyRef) {
        final GameEngine container = new GameEngine(154);
        final String key = GameCore.readString(keyRef, 0, GameCore.lengthOf(keyRef.values));
        final ShortSeq _ref = (ShortSeq)container.slots[0];

        String val = null;
        try {
            val = ((MIDlet)GameCore.game).getAppProperty(key);
        }
        catch (Exception e) { }

        if (val == null) {
            val = "NULL";
        }

        DrawCommands.copyBuffer(GameCore.encodeString(val), _ref);

        return (ShortSeq)container.slots[0];
    }

    public static void applyPendingState(GameEngine hierarchy) {
        if (((GameEngine)hierarchy.slots[2]).index != 0) {
            final GameEngine[] nodes = (GameEngine[])((GameEngine)getRootEngine().slots[12]).slots[4];
            if (!isLocked(nodes[13])) {
                setPendingFlag(true, (GameEngine)hierarchy.slots[2]);
            }
        }
    }

    public static short getBaseY(GameEngine engine) {
        return engine.seat;
    }

    public static boolean hasValidChild(byte index, GameEngine engine) {
        if (((GameEngine[])engine.slots[0])[index] == null)
            return false;

        final GameEngine child = ((GameEngine[])engine.slots[0])[index];
        final GameEngine slot = (GameEngine)child.slots[3];
        final int dealer = getIntValue(2, slot);

        if (GameCore.checkSeatTurn(slot) && dealer > 0 && dealer < getIntValue(1, child))
            return true;

        return false;
    }

    public static short getX(GameEngine engine) {
        return engine.index;
    }

    public static boolean isActive(GameEngine engine) {
        if (engine.flags != 15 && engine.flags != 124) {
            if ((GameEngine)engine.slots[4] == null)
                return false;

            final GameEngine tmp = (GameEngine)engine.slots[4];
            if (containsNode((GameEngine)getRootEngine().slots[6], tmp))
                return true;

            return false;
        }

        return getShortValue(3, engine) != 0;
    }

    public static short getBaseX(GameEngine engine) {
        return engine.phase;
    }

    public static void resetState(GameEngine engine) {
        if (engine.stage == 0)
            return;

        // The first four entries of slots 6 and 7 and fourteen entries of slot 5 are emptied, so
        // those arrays must have at least that many entries. Stage 0 marks the state as already
        // reset, and the method returns at once.
        for (short y = 0; y < 14; y++) {
            if (y < 4) {
                ByteBuffer[] buffer = (ByteBuffer[])engine.slots[7];
                buffer[y].size = 0;
                buffer = (ByteBuffer[])engine.slots[6];
                buffer[y].size = 0;
            }

            final ByteBuffer[] buffer = (ByteBuffer[])engine.slots[5];
            buffer[y].size = 0;
        }

        DrawCommands.setInt(0, 0, engine);
        DrawCommands.setInt(1, 0, engine);
        engine.stage = 0;
    }

    public static void applyFlag(int index, boolean value, GameEngine engine) {
        configure(index, value, false, engine);
    }

    public static void clearByType(GameEngine engine) {
        switch (engine.flags) {
            case 42: {
                DrawCommands.restart(engine);
                break;
            }
            case 152: {
                DrawCommands.clear(engine);
                break;
            }
            case 188: {
                DrawCommands.clear(engine);
                DrawCommands.fillBytes((byte[])engine.slots[4], 5);
                DrawCommands.setInt(4, 0, engine);
                break;
            }
            default: {
                DrawCommands.restart(engine);
                engine.seat = 0;
                engine.phase = 0;
                engine.count = 0;
                engine.dealer = 0;
                ((short[])engine.slots[7])[0] = 0;
                break;
            }
        }
    }

    /**
     * Type-28 nodes pass the parent on to the node in their slot 1. Setting the parent it already
     * has does nothing, and a null parent is stored without marking anything dirty.
     */
    public static void setParent(GameEngine parent, GameEngine engine) {
        if (engine.flags == 28) {
            setParent(parent, (GameEngine)engine.slots[1]);
            return;
        }

        if ((GameEngine)engine.slots[4] == parent)
            return;

        engine.slots[4] = parent;
        if (parent == null)
            return;

        Util.markDirty(engine);

        if (DrawCommands.hasFlag(engine)) {
            DrawCommands.setShort(1, (short)1, getRootEngine());
        }
    }

    public static boolean matchesTarget(boolean current, GameEngine target) {
        int value;
        if (current) {
            value = GameCore.getDefaultLevel(target);
        } else {
            // When current is false, the value compared comes from the root config node rather
            // than from target.
            value = getIntValue(0, (GameEngine)((GameEngine)getRootEngine().slots[12]).slots[2]);
        }

        if (value - parseInt(getGroupData((GameEngine)target.slots[1])) == 0)
            return true;

        return false;
    }

    public static void applyToParent(boolean state, GameEngine engine) {
        if (engine.flags == 173) {
            DrawCommands.setShort(2, (short)(state ? 1 : 0), engine);
            return;
        }

        if ((GameEngine)engine.slots[0] == null || getShortValue(1, (GameEngine)engine.slots[0]) == 0)
            return;

        setFlagAndNotify(state, (GameEngine)engine.slots[0]);
    }

    public static boolean hasStateTwo(GameEngine engine) {
        if (getIntValue(1, engine) == 2)
            return true;

        return false;
    }

    /**
     * Recursive: each call moves start forward on the non-positive side and end forward on the
     * non-negative side, stepping value toward zero, until the two meet. The nodes held in tmpEnd
     * are relinked as the recursion unwinds, so they are handled in reverse order.
     */
    public static void shiftLink(GameEngine start, GameEngine end, int position) {
        if (start == end)
            return;

        int value = position;
        GameEngine tmpEnd = null;

        // With position 0 both branches run, so both ends move forward in the same call.
        if (position <= 0) {
            relinkNode(false, start);
            start = (GameEngine)start.slots[1];
            if (start == end) {
                relinkNode(true, end);
            }

            value++;
        }

        if (position >= 0) {
            tmpEnd = end;
            end = (GameEngine)end.slots[1];
            value--;
        }

        shiftLink(start, end, value);

        if (tmpEnd != null) {
            relinkNode(true, tmpEnd);
        }
    }

    public static void setValueAt(int index, int value, GameEngine engine) {
        ((int[])engine.slots[4])[index] = value;
    }

    public static void updateFlags(boolean state, boolean update, boolean flag, GameEngine engine) {
        if (getShortValue(1, engine) == 0)
            return;

        if ((state ? 1 : 0) != getShortValue(3, engine)) {
            DrawCommands.setShort(3, (short)(state ? 1 : 0), engine);
            applyToChain(engine, -127, state ? 1 : 0, engine);
        }

        if (state && update) {
            applyToChain(engine, -124, flag ? 1 : 0, engine);
        }
    }

    public static boolean isEnabled(GameEngine engine) {
        int next;

        // For type 202 the index is read while the lock is held, so a concurrent write is not seen
        // half done.
        if (engine.flags == 202) {
            GameCore.acquireLock();
            next = engine.index;
            Util.releaseLock();
            return next != 0;
        }

        if (engine.round != 0 || getIntValue(1, engine) == 0)
            return true;

        return false;
    }

    public static void attachChild(GameEngine engine) {
        final int capacity = getIntValue(2, engine);

        engine.slots[5] = GameCore.createNode(capacity);
        engine.slots[6] = (GameEngine)((GameEngine)engine.slots[5]).slots[1];

        if ((GameEngine)engine.slots[2] != null) {
            GameCore.detachChild((GameEngine)engine.slots[2]);
        }
    }

    public static int getIntValue(int index, GameEngine engine) {
        return ((int[])engine.slots[0])[index];
    }

    public static void setOwner(GameEngine data, GameEngine engine) {
        if (engine.flags == 207) {
            engine.slots[6] = data;
            if (DrawCommands.hasFlag(engine)) {
                DrawCommands.setShort(1, (short)1, getRootEngine());
            }
        } else {
            engine.slots[5] = data;

            final int idx = Util.readIntValue(0, engine);
            DrawCommands.updateSlot(idx, engine);
        }
    }

    public static short getShortValue(int index, GameEngine engine) {
        return ((short[])engine.slots[2])[index];
    }

    /**
     * Binary search over 8-short records in slot 2, comparing field 7 of each as an unsigned
     * short; the records must be sorted on that field. A miss returns 65535, not -1, so callers
     * must test for that value.
     */
    public static int findIndexByKey(short aA, GameEngine engine) {
        int lower = 0;
        // Shifting right by 3 turns the array length into a record count, for example 40 shorts
        // give 5 records, indices 0..4.
        int upper = (((short[])engine.slots[2]).length >> 3) - 1;
        int key = aA & 0xFFFF;

        while (lower <= upper) {
            int center = (lower + upper) >> 1;
            int value = getShortAt(center, 7, (short[])engine.slots[2]) & 0xFFFF;

            if (key == value)
                return center;
            if (key < value) {
                upper = center - 1;
            }
            else {
                lower = center + 1;
            }
        }

        return 65535;
    }

    /**
     * Copies tag and the first size bytes into a new array that is as large as source.data. The
     * target always gets its own array, so it shares none with the source. If source.data is null
     * then source.size must be 0, or the loop fails.
     */
    public static ByteBuffer copyByteBuffer(ByteBuffer source, ByteBuffer target) {
        target.size = 0;
        target.tag = source.tag;
        target.data = null;

        int length;
        if (source.data == null) {
            length = 0;
        } else {
            length = source.data.length;
        }

        if (length > 0) {
            target.data = new byte[source.data.length];
        }

        for (int y = 0; y < source.size; y++) {
            target.data[y] = source.data[y];
            target.size++;
        }

        return target;
    }

    public static void refreshDisplay(GameEngine engine) {
        if (getShortValue(1, (GameEngine)engine.slots[15]) == 0)
            return;

        DrawCommands.selectRange((byte)12, (byte)1, (GameEngine)((GameEngine)getRootEngine().slots[12]).slots[0]);
    }

    public static void dispatchEvent(byte value, GameEngine engine) {
        final GameEngine constant2 = (GameEngine)engine.slots[2];

        if (constant2.round != 0) {
            final GameEngine constant0 = (GameEngine)engine.slots[0];
            DrawCommands.refreshEntry(value, constant0);
            return;
        }

        final GameEngine constant0 = (GameEngine)engine.slots[0];
        if (GameCore.isPending(constant0)) {
            DrawCommands.setStatus2((byte)2, (GameEngine)engine.slots[1]);
        }
    }

    public static void refreshRootMode(GameEngine engine) {
        final GameEngine constant13 = (GameEngine)((GameEngine)getRootEngine().slots[12]).slots[11];

        if (GameCore.isRootMode(constant13))
            return;

        DrawCommands.setInt(3, 5, constant13);
        DrawCommands.setInt(1, 5, constant13);
    }

    public static int indexOfSelected(Vector vec, GameEngine engine) {
        GameEngine next = (GameEngine)engine.slots[4];

        int actionCode;
        // Moves forward two times, each time skipping nodes whose action code is 0; the loop never
        // ends if no node has a non-zero code.
        for (int y = 0; y < 2; y++) {
            do {
                next = GameCore.getNext(next, (GameEngine)engine.slots[8]);
                actionCode = GameCore.getActionCode(next);
            } while (actionCode == 0);
        }

        return vec.indexOf(next);
    }

    public static void initEntity(GameEngine primary, GameEngine secondary) {
        GameEngine node;

        secondary.slots[2] = primary;
        secondary.stage = -1;

        GameEngine constant0 = (GameEngine)((GameEngine)getRootEngine().slots[12]).slots[0];
        secondary.slots[0] = constant0;

        node = DrawCommands.getRoot();
        secondary.slots[3] = node;
    }

    public static void collectMatching(Vector vec, int value, GameEngine engine) {
        vec.removeAllElements();
        for (int y = 0; y < getIntValue(2, engine); y++) {
            byte b = (byte)y;
            if (!DrawCommands.hasCount(value, b, engine))
                continue;

            if (GameCore.getActionCode(((GameEngine[])engine.slots[1])[b]) == 2)
                continue;

            vec.addElement(((GameEngine[])engine.slots[1])[b]);
        }
    }

    // Reads one row of entries; each entry is a 4-byte value, a short or a packed signed byte.
    public static void unpackPixels(int imgIdx, int[] output, int outputOffset, short[] graphic) {
        short initByte = graphic[0];
        short height = graphic[2];
        short width = graphic[1];

        int imageDataOffset = 8 + initByte;
        int imageDataLength = Util.computeStride(imgIdx, graphic) * height * width;

        // When entries are wider than a byte, the byte offset is halved to index shorts, then
        // moved past the 8-short header plus initByte.
        if (height > 1) {
            // half length
            imageDataLength = imageDataLength >> 1;
            imageDataLength += imageDataOffset;
        }

        int pixel;
        for (int y = 0; y < width; y++) {
            if (height == 4) {
                // The post-increment here together with the one after the branch moves forward two
                // shorts per 4-byte entry.
                pixel = graphic[imageDataLength++] << 16 | graphic[imageDataLength] & 0xFFFF;
            }
            else if (height == 2) {
                pixel = graphic[imageDataLength];
            }
            else {
                // For byte entries imageDataLength stays a byte index: even indices take the high
                // byte of the short, odd ones the low byte, for example index 3 gives the low byte
                // of short offset+1.
                pixel = (byte)(graphic[imageDataOffset + (imageDataLength >> 1)] >> ((~imageDataLength & 1) << 3));
            }

            imageDataLength++;
            output[y + outputOffset] = pixel;
        }
    }

    // Walks the slot-6 chain up to the type-205 node and processes it when its lookup is set.
    private static void updateAncestors(GameEngine node) {
        if (node.flags != 205) {
            updateAncestors((GameEngine)node.slots[6]);
            return;
        }

        if (Util.findFirst((GameEngine)((GameEngine)node.slots[3]).slots[1]).value != -1) {
            Util.processNode((byte)5, node);
        }
    }

    public static void clearChildren(GameEngine engine) {
        if ((GameEngine)engine.slots[10] != null) {
            final GameEngine constant10 = (GameEngine)engine.slots[10];
            final ShortSeq constantA = new ShortSeq();
            Util.resetBuffer(constantA, constant10);
            engine.slots[10] = null;
        }

        if ((GameEngine)engine.slots[11] != null) {
            final GameEngine constant11 = (GameEngine)engine.slots[11];
            resetLink(null, constant11);
            engine.slots[11] = null;
        }
    }

    /**
     * percent*probability is scaled down by 256, multiplied by 1000, then by 256 again. For
     * example 128 and 256 give 128*1000 = 128000, and >>8 gives 500, about a 50% chance against a
     * roll in 0..1000.
     */
    public static boolean rollChance(int percent, int probability) {
        final int chance = (int)((long)percent * probability >> 8) * 1000;
        final short max = 1000;
        final int rand = GameLogic.randomRange((short)0, max);

        if (rand <= chance >> 8)
            return true;

        return false;
    }

    public static void resetEntity(GameEngine engine) {
        GameCore.handleState(engine);

        if (((byte)engine.phase != 1) && ((byte)engine.phase != 0)) {
            return;
        }

        if (engine.round != 0)
            return;

        final GameEngine nodeParent = (GameEngine)engine.slots[2];
        final GameEngine node = (GameEngine)nodeParent.slots[1];
        DrawCommands.update(0, 0, node);
    }

    public static void setBounds(short x, short y, short width, short height, GameEngine engine) {
        // x and y are relative to the engine's base phase and seat, and they are stored in index
        // and count.
        x += getBaseX(engine);
        y += getBaseY(engine);
        engine.index = x;
        engine.count = y;
        engine.lastBet = width;
        engine.round = height;
    }

    public static void collectVisible(Vector vec, GameEngine engine) {
        vec.removeAllElements();
        for (int y = 0; y < getIntValue(2, engine); y++) {
            int actionCode = GameCore.getActionCode(((GameEngine[])engine.slots[1])[(byte)y]);
            if (actionCode == 0)
                continue;

            byte b = (byte)y;
            vec.addElement(((GameEngine[])engine.slots[1])[b]);
        }
    }

    public static short getLevel(GameEngine engine) {
        if (engine.flags != 49)
            return engine.round;

        return getLevel((GameEngine)((GameEngine)getRootEngine().slots[12]).slots[13]);
    }

    /**
     * Follows slot 6 only through nodes of kind 4. The result is true only when a type-205 node in
     * phase 3 is reached.
     */
    public static boolean isTerminal(GameEngine node) {
        if (node.flags != 205) {
            if (DrawCommands.getKind((GameEngine)node.slots[6]) == 4)
                return isTerminal((GameEngine)node.slots[6]);
            return false;
        }

        if ((byte)node.phase == 3)
            return true;

        return false;
    }

    /**
     * Standard reflected CRC-32 with polynomial 0xEDB88320; the 256-entry table is rebuilt on
     * every call, so each call costs a fixed table build before the data loop. Only the bytes from
     * offset to offset+length-1 are read, and the result fits in the low 32 bits of the long.
     */
    public static long crc32(byte[] data, int offset, int length) {
        long[] table = new long[256];
        for (int y = 0; y < 256; y++) {
            long crc = y;
            for (int x = 0; x < 8; x++) {
                if ((crc & 0x1L) != 0L)
                    crc = 0xEDB88320L ^ (crc >> 0x1);
                else {
                    crc >>= 0x1;
                }
            }
            table[y] = crc;
        }

        long crc = 0xFFFFFFFFL;
        for (int y = offset; y < (offset + length); y++) {
            // data[y] is a signed byte, but the & 0xFF after the xor keeps the table index in
            // 0..255; crc stays non-negative, so the shift right by 8 brings in zero bits.
            crc = table[(int)(crc ^ data[y]) & 0xFF] ^ (crc >> 8);
        }
        crc ^= 0xFFFFFFFFL; // 翻转所有位
        return crc;
    }

    public static void refreshLinks(GameEngine engine) {
        Util.flushQueue((GameEngine)engine.slots[11]);

        if (GameCore.findMarker((GameEngine)engine.slots[8])) {
            GameCore.addChild((GameEngine)engine.slots[11], (GameEngine)getRootEngine().slots[8]);
        }
    }

    /**
     * When read is true this writes, not reads: it deletes any store of that name, creates it
     * again and adds data as its single record. When read is false it returns the most recent
     * record. On a failed write it returns null; on a failed read it returns the incoming data
     * unchanged.
     */
    public static byte[] accessRecord(ShortSeq ssA, byte[] data, int byteLen, boolean read) {
        String name = GameCore.readString(ssA, 0, GameCore.lengthOf(ssA.values));
        RecordStore rs = null;

        // Deleting first means a write always replaces the whole store with one record; the delete
        // throws when no store exists, and that is ignored.
        if (read) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) { }
        }

        try {
            rs = RecordStore.openRecordStore(name, read);
            if (read) {
                // A byteLen of -1 means the whole array is written.
                int numBytes = (byteLen == -1) ? data.length : byteLen;
                rs.addRecord(data, 0, numBytes);
            }
            else {
                // Record IDs are given out in increasing order, so the ID before the next one is
                // the last record added, for example next ID 2 gives record 1.
                int temp = rs.getNextRecordID();
                data = rs.getRecord(--temp);
            }
        } catch (Exception e) {
            if (read) data = null;
        }

        try {
            if (rs != null) rs.closeRecordStore();
        } catch (Exception e) { }
        return data;
    }

    /**
     * Binary search over the first stage rows of slot 1, whose column 0 must be sorted ascending
     * as signed ints. The key packs aA into the high 16 bits and aB, unsigned, into the low 16.
     * Returns -1 when not found.
     */
    public static int findEntryIndex(short aA, short aB, GameEngine engine) {
        int combinedKey = (aB & 0xFFFF) | (aA << 16 & ~0xFFFF);
        int lowerBound = 0;
        int upperBound = engine.stage - 1;

        while (lowerBound <= upperBound) {
            int moldCenter = (lowerBound + upperBound) >> 1;
            int moldCode = ((int[][])engine.slots[1])[moldCenter][0];

            if (combinedKey == moldCode) {
                return moldCenter;
            }

            if (combinedKey < moldCode) {
                upperBound = moldCenter - 1;
            }
            else {
                lowerBound = moldCenter + 1;
            }
        }

        return -1;
    }

    /**
     * Parses a decimal string of the digit characters '0'..'9', with an optional '-', into an int.
     * An empty sequence yields 0.
     */
    public static int parseInt(ShortSeq ssA) {
        int count = GameCore.lengthOf(ssA.values);
        long magnitude = 1l;
        int index = 0;
        int result = 0;
        boolean hasSign = false;

        if (count == 0) {
            return 0;
        }

        // magnitude begins at 10^count and is divided once per character, so the first of count
        // characters is weighted 10^(count-1). For "123": 100*1 + 10*2 + 1*3 = 123.
        for (int y = 0; y < count; y++) {
            magnitude *= 10l;
        }
        do {
            short ch = ssA.values[index++];
            magnitude /= 10l;
            // A '-' still uses up one place value, so it only gives the right result as the first
            // character; "-12" gives 10*1 + 1*2, then negated to -12.
            if (ch == '-') {
                hasSign = true;
            }
            else {
                result += magnitude * (ch - 48);
            }
        } while (magnitude != 1l);

        if (hasSign) {
            result = -result;
        }

        return result;
    }

    public static void applyStateChange(boolean value, GameEngine engine) {
        if (getShortValue(2, engine) != 0)
            return;

        int status;
        if (value)
            status = 1;
        else
            status = 2;

        DrawCommands.updateSlot(status, (GameEngine)engine.slots[8]);
        setFlag(true, (GameEngine)engine.slots[8]);
    }

    public static int resolveType(byte type, GameEngine engine) {
        if (type != -1) {
            final GameEngine node = (GameEngine)((GameEngine)getRootEngine().slots[12]).slots[11];
            if (Util.hasRootState(node) && type != GameCore.pickDepth())
                return 0;
        }

        return type;
    }

    /**
     * Linear search for the child whose short value 5 equals the given value.
     */
    private static int findChildIndex(GameEngine dataA, int value) {
        int y = 0;
        int temp;
        int count = GameCore.getIntAt(1, dataA);
        while (y < count) {
            temp = y;

            GameEngine child = GameCore.getChildNode(temp, dataA);
            if (getShortValue(5, child) == value) {
                return temp;
            }
            y++;
        }

        return -1;
    }

    public static void ensureChild(GameEngine engine) {
        if ((GameEngine)engine.slots[2] == null) {
            engine.slots[2] = new GameEngine((ShortSeq)engine.slots[1], 50);
            Util.initBuffer(engine);
        }
    }

    public static void setFlagAndNotify(boolean enabled, GameEngine engine) {
        // Returns early when short 1 is 0 or state short 2 already equals enabled, so repeated
        // calls do not notify the chain again.
        if (getShortValue(1, engine) == 0 || (enabled ? 1 : 0) == getShortValue(2, engine))
            return;

        applyToParent(enabled, engine);
        applyToChain(engine, -125, enabled ? 1 : 0, engine);
    }

    public static int getTypeValue(GameEngine engine) {
        switch (engine.flags) {
            case 127: return getIntValue(0, engine);
            case 171: case 112: case 156: case 183: return getIntValue(1, engine);
            default: return getIntValue(1, engine);
        }
    }

    public static void detachAndRelink(GameEngine engine) {
        final GameEngine constant = (GameEngine)engine.slots[0];
        Util.detach(constant);

        final GameEngine node2 = DrawCommands.getNext2(constant);
        if (node2 != null) {
            DrawCommands.link(node2, (GameEngine)engine.slots[1]);
        }
    }

    public static void clearLinks(GameEngine engine) {
        Util.clearNodes((GameEngine)engine.slots[1]);
        Util.setChildren(null, (GameEngine)engine.slots[1]);
    }

    /**
     * Counts bits 4-5 of each of the first count items, giving four buckets, and returns the
     * largest count, not which bucket it was. Returns 0 when count is 0.
     */
    public static int findMostFrequent(byte[] items, int count) {
        int[] freq = new int[4];
        int best = 0;
        for (int y = 0; y < 4; y++) {
            freq[y] = 0;
        }

        for (int y = 0; y < count; y++) {
            int value = items[y];
            // The mask comes before the shift, so even a negative byte gives a bucket in 0..3.
            value = (value & 0x30) >> 4;
            freq[value]++;
        }

        for (int y = 0; y < 4; y++) {
            if (freq[y] <= best) {
                continue;
            }
            best = freq[y];
        }

        return best;
    }

    public static void clearEntryFlag(byte index, GameEngine engine) {
        setFlag(false, (GameEngine)((GameEngine[])engine.slots[4])[index].slots[8]);
    }

    public static GameEngine getSharedInstance() {
        if ((GameEngine)GameCore.rootNode.slots[5] == null) {
            final GameEngine constant5 = GameCore.rootNode;
            GameEngine constant143 = new GameEngine(143);
            constant5.slots[5] = constant143;
        }

        return (GameEngine)GameCore.rootNode.slots[5];
    }

    public static void setMode(byte mode, GameEngine engine) {
        if ((byte)engine.dealer == mode)
            return;

        engine.dealer = mode;
        if (DrawCommands.hasFlag(engine)) {
            DrawCommands.setShort(1, (short)1, getRootEngine());
        }
    }

    public static void createChild(byte index, GameEngine engine1, int enginePos, GameEngine engine2) {
        final GameEngine constant = new GameEngine(index, 4);
        DrawCommands.linkParent(engine1, constant);
        DrawCommands.setInt(1, enginePos, constant);
        ((GameEngine[])engine2.slots[0])[index] = constant;
    }

    public static void spawnEntity(int first, int second, int third, boolean status, int temperature, GameEngine engine) {
        final GameEngine entity = new GameEngine(engine, (GameEngine)engine.slots[10], (GameEngine)engine.slots[9], first, second, third, temperature);
        Util.addEntity(entity, status, engine);
    }

    private static void updateAndRefresh(GameEngine engine) {
        ensureBuffers(engine);

        if (getIntValue(6, engine) <= 0)
            return;

        final GameEngine constant2 = (GameEngine)getRootEngine().slots[8];
        GameCore.addChild((GameEngine)engine.slots[11], constant2);
    }

    public static void setFlagChanged(boolean flag, GameEngine engine) {
        int updateFlag = 0;

        // stage becomes 1 when round changes or stage was already set, so a pending change stays
        // marked until stage is cleared somewhere else.
        if (engine.round != (flag ? 1 : 0) || engine.stage != 0) {
            updateFlag = 1;
        }

        engine.stage = (short)updateFlag;
        engine.round = (short)(flag ? 1 : 0);
    }

    /**
     * The temporary node is released before returning, so the ShortSeq taken from stack item
     * 87+index has to stay usable after the release.
     */
    private static ShortSeq loadResource(int index) {
        final GameEngine constant = GameCore.createNode(917532);
        ShortSeq constant2 = (ShortSeq)GameCore.getStackItem(87 + index, (GameEngine)constant.slots[1]);
        releaseEntity(constant);

        return constant2;
    }

    /**
     * Compares the first dy shorts starting at dataArr[dx] with slot 1's values, and the array has
     * to hold at least that many. A dy of 0 always matches.
     */
    public static boolean matchesPrefix(short[] dataArr, int dx, int dy, GameEngine engine) {
        short[] constants = ((ShortSeq)engine.slots[1]).values;
        for (int y = 0; y < dy; y++) {
            if (dataArr[y + dx] != constants[y])
                return false;
        }

        return true;
    }

    public static boolean hasAnyActive(GameEngine engine) {
        int count = Util.countEntries(engine);
        for (int y = 0; y < count; y++) {
            if (Util.isBusy(((GameEngine[])engine.slots[4])[(byte)y]))
                return true;
        }

        return false;
    }

    /**
     * Fills a pair of shorts from the sibling and passes them to setPosition.
     */
    public static void applyShortPair(GameEngine sibling, boolean value, GameEngine parent) {
        short[] shorts = new short[2];
        Util.fillShortPair(shorts, sibling, value, parent);
        setPosition(shorts[0], shorts[1], parent);
    }

    /**
     * Returns the first non-null entry among the first count whose name equals seq, or null.
     */
    private static GameEngine findByName(GameEngine[] list, int count, ShortSeq seq, GameEngine ctx) {
        for (int y = 0; y < count; y++) {
            GameEngine c = list[y];
            if (c == null)
                continue;
            if (sameSequence(seq, (ShortSeq)c.slots[1])) {
                return c;
            }
        }

        return null;
    }

    /**
     * Stores data as the link held in the engine's slot 1; both flag groups do the same.
     */
    private static void setLinkField(GameEngine data, GameEngine engine) {
        if (engine.flags != 104 && engine.flags != 29 && engine.flags != 83 && engine.flags != 191) {
            engine.slots[1] = data;
            return;
        }

        engine.slots[1] = data;
    }
}
