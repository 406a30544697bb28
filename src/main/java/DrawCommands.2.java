import java.util.Vector;
import javax.microedition.media.Player;

public final class DrawCommands {
    /**
     * Grows the int array in slot 1 to hold at least three ints per item. Existing entries up to
     * the count held in int 1 are copied across.
     */
    public static void ensureCapacity(Node engine, int count) {
        int minSize = getIntLength(engine);
        int limit = count * 3;
        // The target size is the larger of the current length and count * 3, so this never shrinks
        // the array. Example: length 10 with count 5 gives 15.
        if (minSize <= limit) minSize = limit;

        int newSize = minSize;
        int cap = minSize;
        int used = getIntLength(engine);
        if (used < newSize) {
            // When the shortfall is smaller than the step held in int 0, the array grows by that
            // full step, so the allocation can exceed newSize.
            if (newSize - used < Core.getInt(0, engine))
                cap = used + Core.getInt(0, engine);
            int[] values = new int[cap];
            for (int k = 0; k < Core.getInt(1, engine); ++k)
                values[k] = ((int[]) engine.slots[1])[k];
            engine.slots[1] = values;
        }
        // Int 1 records newSize, not the allocated capacity, and it is written even when no
        // reallocation happened.
        setInt(1, newSize, engine);
    }

    public static void setStatus2(byte value, Node engine) {
        switch (engine.type) {
            default:
                engine.status = value;
                break;
            case 42:
                engine.status = value;
                break;
            // For types 105 and 116, the value -1 also clears int 2 of the node in slot 9.
            case 105:
            case 116:
                int invalid = -1;
                if (value == invalid)
                    setInt(2, -1, (Node) engine.slots[9]);
                engine.status = value;
                break;
            case 85:
                engine.status = value;
                break;
        }
    }

    public static short getLastBet(Node engine) {
        return engine.lastBet;
    }

    public static void applyChange(int index, boolean flag, Node engine) {
        if (Core.findCurrent((Node) ((Node) Core.getSharedInstance().slots[12]).slots[8]).value == 0)
            resetSlot(index, flag, engine);
    }

    public static int getCount(Node engine) {
        return Core.getInt(1, engine);
    }

    public static short getHeight(Node engine) {
        return engine.state;
    }

    public static byte getKind(Node engine) {
        switch (engine.type) {
            case 37:
                return 8;
            case 45:
                return 6;
            case 103:
                return 2;
            case 111:
                return 3;
            case 126:
                return 1;
            case 129:
                return 10;
            case 145:
                return 7;
            case 169:
                return 0;
            case 194:
                return 5;
            case 205:
                return 4;
            default:
                return 9;
        }
    }

    public static Text copyOf(short[] source, Text template) {
        Text copy = new Text(template.chars);
        copyBytes(source, copy);
        return copy;
    }

    // Variable-length value: the low bit of each byte flags that another byte follows
    public static short readVarShort(Node engine) {
        // Each byte carries data in its upper seven bits and a continuation flag in bit 0, so the
        // first byte yields seven value bits.
        byte first = Core.readByte(engine);
        int value = first >> 1;
        if ((first & 1) != 0) {
            byte second = Core.readByte(engine);
            // The second byte's upper seven bits land at value bits 7 to 13 while the first byte's
            // seven bits are kept. Example: bytes 0x03 then 0x04 give 1 | (2 << 7) = 257.
            value = second << 6 & 0xFFFFFF80 | value & 0x7f;
            if ((second & 1) != 0) {
                int third = Core.readByte(engine);
                // The third byte supplies bits 14 and up. Its continuation bit is ignored, so the
                // value never spans more than three bytes.
                value = third << 13 & 0xFFFFC000 | value & 0x3fff;
            }
        }
        // A three-byte value can exceed 16 bits, and the cast keeps only the low 16 bits.
        return (short) value;
    }

    public static void fillBytes(byte[] buffer, int count) {
        for (int k = 0; k < count; ++k)
            buffer[k] = -1;
    }

    /**
     * Type 21 sets the flag on its slot 0 child twice: once through setActive and once through
     * Core.setFlag.
     */
    public static void setFlag(boolean flag, Node engine) {
        switch (engine.type) {
            case 21:
                setActive(flag, (Node) engine.slots[0]);
                Core.setFlag(flag, (Node) engine.slots[0]);
                break;
            case 138:
                // Refreshes only when the flag actually changes to false.
                if (engine.state != (flag ? 1 : 0)) {
                    engine.state = (short) (flag ? 1 : 0);
                    if (!flag) Support.refresh(engine);
                }
                break;
            default:
                // Other types pass the call down the slot 0 chain until type 21 or 138 handles it.
                setFlag(flag, (Node) engine.slots[0]);
                break;
        }
    }

    /**
     * A fresh Vector with capacity increment 32 replaces slot 1. Int 1 is set to 65536 and the
     * count to 0.
     */
    public static void initVector(Node engine) {
        setInt(1, 65536, engine);
        setInt(0, 0, engine);
        Vector vector = new Vector(0, 32);
        engine.slots[1] = vector;
    }

    public static void setShort(int index, short value, Node engine) {
        ((short[]) engine.slots[2])[index] = value;
    }

    /**
     * Only nodes with state 0 are linked. A final node takes a as the entry in slot 2 whether or
     * not one was set; other nodes are linked after slot 0.
     */
    public static void link(Node a, Node b) {
        if (b.state == 0) {
            if (isFinal(b)) {
                if ((Node) b.slots[2] == null)
                    b.slots[2] = a;
                else
                    b.slots[2] = a;
            } else
                Util.linkNode(a, (Node) b.slots[0], b);
        }
    }

    public static boolean isActive(Node engine) {
        byte kind = Util.kindOf(engine);
        return kind == 4 || kind == 1 || kind == 5 || kind == 3;
    }

    /**
     * Folds A to Z and the Latin-1 capitals 192 to 222 to lower case. 215 (×) is skipped because
     * it has no lower-case form.
     */
    public static void toLowerCase(Text text) {
        int length = Util.textLength(text.chars);
        for (int k = 0; k < length; ++k) {
            short ch = text.chars[k];
            if (ch >= 65 && ch <= 90)
                text.chars[k] = (short) (ch - 65 + 97);
            else if (ch >= 192 && ch <= 214)
                text.chars[k] = (short) (ch - 192 + 224);
            else if (ch >= 216 && ch <= 222)
                text.chars[k] = (short) (ch - 216 + 248);
        }
    }

    public static void update(Node engine) {
        Node child = (Node) engine.slots[1];
        if ((Node) child.slots[3] != (Node) child.slots[4]) {
            Util.merge(engine, child);
            Support.sync(engine, child);
        }
        if (hasFlag(engine))
            setShort(1, (short) 1, Core.getSharedInstance());
    }

    public static void setInt(int index, int value, Node engine) {
        ((int[]) engine.slots[0])[index] = value;
    }

    /**
     * Type 18 writes through two shorts, high half first. All other types write four big-endian
     * bytes through the byte buffer in slot 2.
     */
    public static void writeInt(int value, Node engine) {
        if (engine.type != 18) {
            byte[] bytes = (byte[]) engine.slots[2];
            // The value is written most significant byte first, so 0x01020304 becomes 01 02 03 04.
            bytes[0] = (byte) (0xff & value >> 24);
            bytes[1] = (byte) (0xff & value >> 16);
            bytes[2] = (byte) (0xff & value >> 8);
            bytes[3] = (byte) (0xff & value);
            appendBytes(bytes, 4, engine);
        } else {
            Core.writeShort((short) (value >> 16), engine);
            Core.writeShort((short) (value & 0xffff), engine);
        }
    }

    /**
     * Copies at the write position held in int 1 and then advances it. The caller must have room
     * in the array in slot 1, or arraycopy throws.
     */
    private static int appendBytes(byte[] bytes, int count, Node engine) {
        System.arraycopy(bytes, 0, (byte[]) engine.slots[1], Core.getInt(1, engine), count);
        setInt(1, Core.getInt(1, engine) + count, engine);
        // Int 2 is the high-water mark. When a write goes past it, ints 2 and 3 both follow the
        // new end.
        if (Core.getInt(1, engine) > Core.getInt(2, engine)) {
            setInt(2, Core.getInt(1, engine), engine);
            setInt(3, Core.getInt(1, engine), engine);
        }
        return count;
    }

    /**
     * Returns a new Text; the argument is left unchanged. Only ASCII spaces (32) are stripped, not
     * tabs or other whitespace.
     */
    public static Text trim(Text text) {
        Text result = new Text(text);
        while (Util.textLength(result.chars) > 0 && result.chars[0] == 32)
            deleteChars(0, 1, result);
        // The length is re-read after each delete, so k always points at the current last
        // character. An all-space input ends empty.
        for (int k = Util.textLength(result.chars) - 1; k >= 0; k = Util.textLength(result.chars) - 1) {
            if (result.chars[k] != 32)
                break;
            deleteChars(k, 1, result);
        }
        return result;
    }

    public static short getShortAt(int index, Node engine) {
        return ((short[]) engine.slots[7])[index];
    }

    /**
     * Clears the count and the matrix first, then zeroes the per-entry ints and resets each child,
     * all up to the size held in int 2.
     */
    public static void clear(Node engine) {
        setInt(0, 0, engine);
        resetMatrix(engine);
        int k;
        for (k = 0; k < Core.getInt(2, engine); ++k)
            ((int[]) engine.slots[2])[k] = 0;
        for (k = 0; k < Core.getInt(2, engine); ++k)
            Core.reset(((Node[]) engine.slots[1])[k]);
    }

    public static void setup(Node a, Node b, Node c, byte round, boolean flag, Node target) {
        target.slots[6] = b;
        target.slots[5] = c;
        target.slots[1] = a;
        target.value = round;
        target.status = 0;
        setInt(0, 0, target);
        target.state = (short) (flag ? 1 : 0);
        short[] buffer = Core.pair((short) 0, (short) 0);
        target.slots[8] = buffer;
    }

    /**
     * The result is cached in Util.locale, where 0 means not yet resolved. The Force-Locale
     * property wins first, and 2 is taken as final at once.
     */
    public static short getLocale() {
        if (Util.locale != 0) return Util.locale;
        Text forced = new Text(Core.lookupProperty(Util.toText("Force-Locale")));
        Util.locale = Util.localeOf(forced);
        if (Util.locale == 2) return Util.locale;
        // Value 1 means unresolved, so the device property is tried next. A missing property or an
        // exception falls back to the text "NULL".
        if (Util.locale == 1) {
            String locale = "NULL";
            try {
                locale = System.getProperty("microedition.locale");
            } catch (Exception ignored) {}
            if (locale == null) locale = "NULL";
            Util.locale = Util.localeOf(Util.toText(locale));
        }
        Util.locale = Util.normalizeLocale(Util.locale);
        // A Force-Locale of the form "auto-xx" is tried only when the device locale did not
        // resolve.
        if (Util.locale == 1) {
            Text prefix = Core.substring(0, 5, forced);
            boolean autoMatch = Core.textEquals(Util.toText("auto-"), prefix);
            if (autoMatch) {
                int startIndex = 5;
                int endIndex = -1;
                Util.locale = Util.normalizeLocale(Util.localeOf(Core.substring(startIndex, endIndex, forced)));
            }
        }
        // Anything still unresolved ends as 2, so every later call returns from the cache.
        if (Util.locale == 1) Util.locale = 2;
        return Util.locale;
    }

    public static void apply(Node a, Node b, Node c, Node target) {
        if (target.type != 172) {
            paintItem(a, b, c, target);
            Util.applyNode(a, b, c, target);
        } else {
            for (int k = 0; k < Core.getInt(0, target); ++k)
                apply(a, b, c, ((Node[]) target.slots[4])[k]);
        }
    }

    /**
     * True when every active child has a nonzero value, and also true when there are no active
     * children at all.
     */
    public static boolean allMatched(Node engine) {
        int total = 0;
        int active = 0;
        for (int k = 0; k < Core.getInt(2, engine); ++k) {
            if (isActive(((Node[]) engine.slots[1])[k])) {
                ++total;
                if (((Node[]) engine.slots[1])[k].value != 0)
                    ++active;
            }
        }
        return total == active;
    }

    public static void checkTerminal(Node engine) {
        if (engine.type != 124) return;
        Node gameState = (Node) engine.slots[12];
        Node region = (Node) gameState.slots[5];
        Support.testFlag(-78, region);
        gameState = (Node) Core.getSharedInstance().slots[12];
        Node[] arr = (Node[]) gameState.slots[6];
        Util.processAll(arr);
    }

    /**
     * Appends a to b's list. Slot 1 is the head and slot 2 the tail, and int 0 counts the entries.
     */
    public static void insert(Node a, Node b) {
        if ((Node) b.slots[1] == null) {
            b.slots[1] = a;
            b.slots[2] = a;
        } else {
            // The new tail points back to the previous tail through its own slot 1.
            a.slots[1] = (Node) b.slots[2];
            b.slots[2] = a;
        }
        setInt(0, Core.getInt(0, b) + 1, b);
    }

    /**
     * Only a true flag attaches the node and updates the target. The root found by lookup is
     * always released.
     */
    public static void commit(boolean flag, Node engine) {
        Node root = Util.lookup(1474605);
        Node target = (Node) Util.findById(185, (Node) root.slots[1]);
        if (flag) {
            Core.attach((Node) target.slots[1], engine);
            update(target);
        }
        Core.setFlag(flag, target);
        Core.release(root);
    }

    /**
     * Types 23 and 168 keep children in a Vector. Other types walk a chain from slot 4 through
     * slot 0, which costs time linear in the index and fails on a null link if the index passes
     * the end.
     */
    public static Node getNode(int index, Node engine) {
        Node node;
        switch (engine.type) {
            case 23:
            case 168:
                node = (Node) ((Vector) engine.slots[1]).elementAt(index);
                break;
            default:
                node = (Node) engine.slots[4];
                for (int k = 0; k < index; ++k)
                    node = (Node) node.slots[0];
                break;
        }
        return node;
    }

    public static void releaseInactive(Node engine) {
        int count = Support.childCount(engine);
        for (int k = 0; k < count; ++k) {
            if (Support.isIdle(((Node[]) engine.slots[4])[(byte) k]))
                Core.releaseChild((byte) k, false, -1, false, engine);
        }
    }

    public static int countActive(Node engine) {
        int active = 0;
        switch (engine.type) {
            case 152:
            case 188:
                for (int k = 0; k < Core.getInt(2, engine); ++k)
                    if (isActive(((Node[]) engine.slots[1])[k]))
                        ++active;
                break;
            default:
                return countActive((Node) engine.slots[8]);
        }
        return active;
    }

    /**
     * Type 18 adds a 4-byte header to its length, and type 50 reports int 1. Other types add 8
     * bytes plus the size of each child.
     */
    public static int measure(Node engine) {
        switch (engine.type) {
            case 18:
                return 4 + getIntLength(engine);
            case 50:
                return Core.getInt(1, engine);
            default:
                int size = 8;
                for (int k = 0; k < Core.getInt(0, engine); ++k)
                    size += measure(((Node[]) engine.slots[1])[k]);
                return size;
        }
    }

    /**
     * A nonzero low byte of state adds the offsets in ints 4 to 7 to the base rectangle in ints 0
     * to 3.
     */
    public static short[] buildRect(Node engine) {
        int[] ints = (int[]) engine.slots[2];
        if ((byte) engine.state != 0)
            return Util.rect(
                (short) (ints[0] + ints[4]),
                (short) (ints[1] + ints[5]),
                (short) (ints[2] + ints[6]),
                (short) (ints[3] + ints[7]));
        return Util.rect((short) ints[0], (short) ints[1], (short) ints[2], (short) ints[3]);
    }

    /**
     * Non-179 nodes delegate to slot 8, so the chain must reach a type 179 node.
     */
    public static boolean contains(Node a, Node b) {
        if (b.type != 179)
            return contains(a, (Node) b.slots[8]);
        for (int k = 0; k < Core.getInt(0, b); ++k)
            if (((Node[]) b.slots[1])[k] == a)
                return true;
        return false;
    }

    public static void setGroup(short group, Node engine) {
        if (engine.type != 49)
            engine.value = group;
        else
            setGroup(group, (Node) ((Node) Core.getSharedInstance().slots[12]).slots[13]);
    }

    public static int getAlignment(Node engine) {
        if (engine.type != 100)
            return Core.getInt(2, engine);
        int alignment = 6;
        switch (Util.getOption(2, (Node) engine.slots[18])) {
            case 0:
                alignment = 0;
                break;
            case 1:
                alignment = 2;
                break;
            case 2:
                alignment = 4;
                break;
            default:
                break;
        }
        return alignment;
    }

    /**
     * Walks from slot 1 until a node of kind 1 is found. Coming back to the start ends the walk
     * and returns the start even if its kind is not 1.
     */
    public static Node nextNode(Node engine) {
        Node node = engine;
        node = Util.next((Node) node.slots[1], (Node) node.slots[8]);
        while (Util.kindOf(node) != 1) {
            node = Util.next(node, (Node) engine.slots[8]);
            if (node == (Node) engine.slots[1])
                return node;
        }
        return node;
    }

    private static void flushPending(Node engine) {
        if ((byte) engine.state != -1) {
            selectMode((byte) engine.state, (Node) engine.slots[2]);
            engine.state = -1;
        }
    }

    public static void resetSlot(int index, boolean flag, Node engine) {
        Support.refresh((Node) engine.slots[1]);
        Support.setTarget(null, (Node) engine.slots[1]);
        Support.select(index, flag, engine);
    }

    /**
     * Only the first six children are searched. When nothing matches, 0 is returned, which cannot
     * be told apart from a match at index 0.
     */
    public static int indexOf(int value, Node engine) {
        for (int k = 0; k < 6; ++k) {
            Node child = Util.childAt(k, (Node) engine.slots[15]);
            Node entry = Core.getChild(5, child);
            if (value == codeOf(entry))
                return k;
        }
        return 0;
    }

    /**
     * The level is clamped to 0 to 255 before the status is recomputed from it.
     */
    private static void clampLevel(short level, Node engine) {
        if (level > 255) level = 255;
        if (level < 0) level = 0;
        engine.value = level;
        engine.status = Support.computeStatus(engine);
        for (int k = 0; k < 1; ++k) {
            Node[] nodes = (Node[]) engine.slots[1];
            setVolume(nodes[k]);
        }
    }

    /**
     * Player state 400 is the MIDP STARTED state. The check runs between Util.enter and
     * Support.leave.
     */
    public static boolean isPlaying(Node engine) {
        Node child = (Node) engine.slots[1];
        if (child == null || (Player) child.slots[2] == null) return false;
        Util.enter();
        boolean playing = (child != null && Util.playerState(child) == 400);
        Support.leave();
        return playing;
    }

    public static Node getRoot() {
        Node gameState = (Node) Core.getSharedInstance().slots[12];
        return (Node) ((Node) gameState.slots[8]).slots[2];
    }

    public static boolean isEnabled() {
        Node gameState = (Node) Core.getSharedInstance().slots[12];
        Node first = (Node) gameState.slots[14];
        return first.state != 0;
    }

    /**
     * Sums status up the parent chain, taking away each parent's offset. A root returns its own
     * status.
     */
    public static short totalOffset(Node engine) {
        Node parent = (Node) engine.slots[1];
        if (parent == null)
            return engine.status;
        return (short) (engine.status + totalOffset(parent) - parent.offset);
    }

    /**
     * Marks start to end inclusive in slot 2, skipping entries already set in slot 1. Nothing is
     * marked while the node is locked.
     */
    public static void markRange(byte start, byte end, Node engine) {
        byte active = end;
        if (!Util.isLocked(engine)) {
            for (int k = start; k <= active; ++k)
                if (!((boolean[]) engine.slots[1])[(byte) k])
                    ((boolean[]) engine.slots[2])[k] = true;
        }
    }

    public static void applyState(boolean flag) {
        setFlag(flag, Core.getCurrent());
    }

    public static boolean hasEdges(Node engine) {
        Node edge = (Node) engine.slots[5];
        return (edge != null && Util.isReady(edge)
            && ((Node) engine.slots[2] == null || Util.isReady((Node) engine.slots[2])));
    }

    /**
     * Follows slot 9 up to a type 1 node; returns -1 when the chain ends first.
     */
    public static int findDepth(Node engine) {
        if (engine.type != 1) {
            if ((Node) engine.slots[9] == null)
                return -1;
            return findDepth((Node) engine.slots[9]);
        }
        return Core.getInt(0, engine);
    }

    public static boolean isLocaleFlagged() {
        return Util.checkState(Core.getCurrent());
    }

    /**
     * For type 72, a height not found by findIndex falls back to 12.
     */
    public static void setHeight(short height, Node engine) {
        if (engine.type != 72)
            engine.value = height;
        else if (findIndex(height, engine) != -1)
            engine.state = height;
        else
            engine.state = 12;
    }

    /**
     * Type 18 keeps its logical length in int 0. Other types use the length of the array in slot
     * 1, or 0 when there is none.
     */
    public static int getIntLength(Node engine) {
        if (engine.type != 18)
            return ((int[]) engine.slots[1] != null) ? ((int[]) engine.slots[1]).length : 0;
        return Core.getInt(0, engine);
    }

    /**
     * State 1 is set only when a stored byte actually changes, so rewriting identical bytes leaves
     * the node clean. The position advances either way.
     */
    public static void writeByte(byte value, Node engine) {
        int index = Core.getInt(1, engine);
        if (((byte[]) engine.slots[1])[index] != value) {
            ((byte[]) engine.slots[1])[index] = value;
            engine.state = 1;
        }
        setInt(1, index + 1, engine);
    }

    public static void handleEvent(byte code, Action slot, Node engine) {
        if (code == 4)
            setShort(1, (short) 1, engine);
        byte kind = slot.type;
        if (kind == 6 || kind == 7) {
            if (kind == 6)
                Core.toggle(false, engine);
            else if (kind == 7)
                Core.toggle(true, engine);
        }
    }

    /**
     * Created lazily the first time it is needed and reused after that.
     */
    public static Node getSharedNode() {
        if ((Node) Util.shared.slots[4] == null) {
            Node root = Util.shared;
            Node node = new Node(34);
            root.slots[4] = node;
        }
        return (Node) Util.shared.slots[4];
    }

    public static void advance(Node engine) {
        int idx = (short) Core.getInt(4, engine);
        ((byte[]) engine.slots[4])[idx] = ((byte[]) engine.slots[5])[idx];
        setInt(4, Core.getInt(4, engine) + 1, engine);
    }

    /**
     * Same growth rule as ensureCapacity: at least one full increment per growth. Only the first
     * count bytes are carried over.
     */
    public static void ensureBuffer(int size, ByteList buffer) {
        int current = (buffer.data == null) ? 0 : buffer.data.length;
        // Returns early when the buffer is already big enough; a null buffer counts as length 0.
        if (current >= size) return;
        int newSize = size;
        if (newSize - current < buffer.increment)
            newSize = current + buffer.increment;
        byte[] expanded = new byte[newSize];
        for (int k = 0; k < buffer.count; ++k)
            expanded[k] = buffer.data[k];
        buffer.data = expanded;
    }

    public static void updateGlobal(boolean flag) {
        Node gameState = (Node) Core.getSharedInstance().slots[12];
        Support.setEnabled(flag, (Node) gameState.slots[14]);
    }

    private static boolean isFinal(Node engine) {
        return ((Node) engine.slots[0] == null
            && (Support.isTerminal(engine) || (Node) engine.slots[3] != null));
    }

    public static void applyToChildren(byte value, Node engine) {
        for (int k = 0; k < Core.getInt(0, engine); ++k)
            setSlotFlag(value, false, ((Node[]) engine.slots[4])[(byte) k]);
    }

    /**
     * Reaching zero remaining sets status 4.
     */
    public static void shift(int count, Node engine) {
        setInt(1, Core.getInt(1, engine) + count, engine);
        Support.setRemaining(Core.getInt(2, engine) - count, engine);
        if (Core.getInt(2, engine) == 0)
            engine.status = 4;
    }

    /**
     * Status becomes 1 when int 2 is positive, otherwise 0.
     */
    public static void restart(Node engine) {
        setInt(5, 0, engine);
        setInt(1, 0, engine);
        Util.clearNode(engine);
        engine.state = 0;
        engine.value = 0;
        if (Core.getInt(2, engine) > 0)
            setStatus2((byte) 1, engine);
        else
            setStatus2((byte) 0, engine);
    }

    public static boolean checkFlag(int index) {
        Node gameState = (Node) Core.getSharedInstance().slots[12];
        Node region0 = (Node) gameState.slots[5];
        return Support.testFlag(index, region0);
    }

    private static void resetMatrix(Node engine) {
        for (int k = 0; k < Core.getInt(2, engine); ++k)
            for (int m = 0; m < Core.getInt(2, engine); ++m)
                ((int[][]) engine.slots[3])[m][k] = 0;
    }

    public static void propagate(byte value, Node engine) {
        Support.attach((Node) ((Node[]) engine.slots[0])[value].slots[3], engine);
    }

}
