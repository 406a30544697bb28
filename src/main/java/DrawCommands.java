import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class DrawCommands {

    public static void scanSlots(GameEngine node) {
        GameEngine owner = GameLogic.getSeatDisplays((GameEngine) node.slots[1]);
        GameEngine slotList = (GameEngine) ((GameEngine) node.slots[3]).slots[8];
        int count = GameCore.seatCount(slotList);
        boolean auto = Util.isAutoMode((GameEngine) node.slots[3]);
        for (int index = 0; index < count; index++) {
            if (auto || GameCore.isSlotEnabled((byte) index, slotList)) {
                GameEngine slot = findChild((byte) index, slotList);
                if (isActive(slot)) {
                    // Type 3 slots with zero height are selected instead of reset.
                    if (GameCore.getActionCode(slot) == 3 && slot.round == 0) {
                        selectSlot((byte) index, owner);
                    } else {
                        applyState((byte) 0, false, ((GameEngine[]) owner.slots[4])[(byte) index]);
                    }
                }
            }
        }
        // State 1 marks the scan as done, even when no slot matched.
        node.stage = 1;
    }

    public static void selectRange(byte first, byte second, GameEngine node) {
        moveChild(first, second, 10, node);
    }

    private static void paintRegion(short x, short y, short width, short height, boolean filled, int red, int green, int blue, GameEngine node) {
        // Coordinates are relative to the node and are shifted by its offset before clipping.
        short left = (short) (x + node.phase);
        short top = (short) (y + node.seat);
        setColor(red, green, blue, node);
        if (!filled) {
            // outline: one-pixel edges, each only where it lies inside the clip area
            if (node.count <= top) {
                clipRect(left, top, width, (short) 1, node);
            }
            if (node.index <= left) {
                clipRect(left, top, (short) 1, height, node);
            }
            // Bottom and right edges start one pixel inside, at top + height - 1 and left + width
            // - 1, so the outline stays within width by height.
            if (node.count + node.round >= top + height) {
                clipRect(left, (short) (top + height - 1), width, (short) 1, node);
            }
            if (node.index + node.state >= left + width) {
                clipRect((short) (left + width - 1), top, (short) 1, height, node);
                return;
            }
        } else {
            clipRect(left, top, width, height, node);
        }
    }

    public static void setFlagAt(boolean enabled, byte index, GameEngine node) {
        GameLogic.updateOthers(enabled, index, -1, node);
    }

    public static GameEngine findReachableNode(GameEngine node) {
        GameEngine current;
        if ((current = GameCore.getCurrent(node)) == null) {
            current = GameCore.next((GameEngine) node.slots[4], (GameEngine) node.slots[8]);
        }
        Vector vector = new Vector<>(0, 32);
        GameEngine list = (GameEngine) node.slots[8];
        GameLogic.collectMatching(vector, GameLogic.getIntValue(3, (GameEngine) node.slots[8]) - 1, list);
        int found = 0;
        int total = GameCore.seatCount((GameEngine) node.slots[8]);
        for (int index = 0; index < total; index++) {
            // The search takes at most one pass over all nodes and skips slot types 3 and 5; null
            // means none qualifies.
            if (vector.indexOf(current) >= 0 && GameCore.getActionCode(current) != 3 && GameCore.getActionCode(current) != 5) {
                found = 1;
                break;
            }
            current = GameCore.next(current, (GameEngine) node.slots[8]);
        }
        if (found == 0) {
            current = null;
        }
        vector.removeAllElements();
        return current;
    }

    public static void applyAt(int index, GameEngine node) {
        GameLogic.applyIndex(index, getRootOf((GameEngine) node.slots[0]));
    }

    public static int readInt(GameEngine node) {
        short kind = node.typeId;
        if (kind != 25) {
            if (kind != 18) {
                if (kind != 50) {
                    byte[] bytes = (byte[]) node.slots[1];
                    int pos = GameLogic.getIntValue(1, node);
                    // Big-endian 32-bit read at the stored cursor (int 1); the cursor then
                    // advances by 4, and four bytes must remain or the array index fails.
                    int value = (bytes[pos] & 0xff) << 24 | (bytes[pos + 1] & 0xff) << 16 | (bytes[pos + 2] & 0xff) << 8
                            | bytes[pos + 3] & 0xff;
                    setInt(1, GameLogic.getIntValue(1, node) + 4, node);
                    return value;
                }
                byte[] bytes = (byte[]) node.slots[1];
                // This kind fills the first four bytes of its own array from the stream and
                // decodes them big-endian, overwriting what was there.
                GameCore.readBytes(bytes, 0, 4, node);
                return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
            }
            // Two reads in order, high half first; the second is masked so its sign does not clear
            // the high bits.
            return GameCore.readShort(node) << 16 | GameCore.readShort(node) & 0xffff;
        }
        // Kind 25 wraps another node and reads through it.
        return readInt((GameEngine) node.slots[2]);
    }

    public static int getLevelValue(int row, int column, int mode, boolean alternate) {
        GameEngine resource = GameCore.createNode(917532);
        int result = 0;
        // The alternate table is used in every mode except 2, which ignores the flag.
        if (alternate && mode != 2) {
            result = (Integer) GameCore.getStackItem(92 + column, (GameEngine) resource.slots[1]);
        } else {
            switch (mode) {
                case 0:
                case 1:
                    {
                        int tableValue = (Integer) GameCore.getStackItem(5 + row * 4 + column, (GameEngine) resource.slots[1]);
                        result = tableValue;
                        if (mode == 0) {
                            // Mode 0 reads the same entry as mode 1, scaled by five.
                            result = tableValue * 5;
                        }
                        break;
                    }
                case 2:
                case 3:
                    result = (Integer) GameCore.getStackItem(80 + column, (GameEngine) resource.slots[1]);
                    break;
                default:
                    break;
            }
        }
        GameLogic.release(resource);
        return result;
    }

    public static void applyState(byte command, boolean flag, GameEngine node) {
        if (node.typeId != 14) {
            handleMenuAction(command, flag, node);
            return;
        }
        if (command == 2) {
            GameLogic.setMode((byte) 1, node);
            Util.setText(new ShortSeq(), (GameEngine) node.slots[9]);
            GameEngine resource = GameCore.createNode(1474605);
            Util.setText((ShortSeq) GameCore.getStackItem(31, (GameEngine) resource.slots[1]), (GameEngine) node.slots[13]);
            GameLogic.release(resource);
        } else if (command == 6) {
            Util.setText(new ShortSeq(), (GameEngine) node.slots[13]);
            Util.setText(new ShortSeq(), (GameEngine) node.slots[9]);
        }
        handleMenuAction(command, flag, node);
    }

    public static void setStatus(byte status, GameEngine node) {
        // State 10 is final and is never overwritten.
        if ((byte) node.stage != 10) {
            node.stage = status;
        }
    }

    public static void insertItem(GameEngine list, GameEngine item, int position) {
        GameLogic.setVisible(true, item);
        int count = GameCore.getIntAt(1, list);
        GameCore.setItemCount(count + 1, list);
        // Every item is assumed to share the height of the new one as its row step.
        short step = getSlotIndex(item);
        // shift later items down by one row
        for (int index = count; index > position; index--) {
            ((GameEngine[]) list.slots[6])[index] = ((GameEngine[]) list.slots[6])[index - 1];
            GameCore.setPosition((short) 0, (short) (index * step), ((GameEngine[]) list.slots[6])[index]);
        }
        ((GameEngine[]) list.slots[6])[position] = item;
        GameCore.setPosition((short) 0, (short) (position * step), item);
        GameCore.updateLayout(list);
        GameCore.repaint(list);
    }

    public static int computeSlot(GameEngine node) {
        if (node.typeId != 114) {
            int limit;
            if (GameLogic.isEnabled((GameEngine) node.slots[1])) {
                limit = 7;
            } else {
                limit = 4;
            }
            int column;
            if (GameLogic.isEnabled((GameEngine) node.slots[1])) {
                column = 5;
            } else {
                column = 3;
            }
            GameEngine parent = (GameEngine) node.slots[1];
            int tokens = GameLogic.countTokens((GameEngine) node.slots[1]);
            // A stored value below the limit replaces the column; otherwise the column stays at
            // the default limit.
            if (GameLogic.getIntValue(1, node) < limit) {
                column = GameLogic.getIntValue(1, node);
            }
            return getLevelValue(tokens, column, getCount(parent), parent.stage != 0);
        }
        return computeSlot((GameEngine) node.slots[14]);
    }

    public static int decodeHeader(byte[] bytes, GameEngine node) {
        buildTable(bytes, 2, node);
        int result = Util.readHeader(node);
        setInt(0, 0, node);
        setInt(1, 0, node);
        for (int index = 0; index < 4; index++) {
            ((ByteBuffer[]) node.slots[6])[index].size = 0;
            ((ByteBuffer[]) node.slots[7])[index].size = 0;
        }
        for (int index = 0; index < 2; index++) {
            // Only the first two bytes are taken out of the digit sets, after the header has been
            // read from the same bytes.
            byte value = bytes[index];
            int low = value & 0xf;
            ByteBuffer set = ((ByteBuffer[]) node.slots[5])[low + 1];
            int position = GameLogic.indexOfByte(value, set);
            if (position >= 0) {
                removeAt(position, set);
            }
            // A low nibble of 12 also removes the value from set 0, which acts as a shared pool.
            if (low == 12) {
                ByteBuffer first = ((ByteBuffer[]) node.slots[5])[0];
                int firstPosition = GameLogic.indexOfByte(value, first);
                if (firstPosition >= 0) {
                    removeAt(firstPosition, first);
                }
            }
        }
        return result;
    }

    public static void selectItem(byte slot, GameEngine target, int index, GameEngine owner) {
        GameEngine list = (GameEngine) ((GameEngine[]) owner.slots[0])[slot].slots[3];
        if (index == -1) {
            // pick the first entry without a value, or the first entry if all have one
            int candidate = 0;
            // Entries whose data[1] is null count as free; if none is free, entry 0 is reused.
            while (true) {
                if (candidate < ((Vector) list.slots[1]).size()) {
                    if ((GameEngine) getNode(candidate, list).slots[1] != null) {
                        candidate++;
                        continue;
                    }
                } else {
                    candidate = 0;
                }
                index = candidate;
                break;
            }
        }
        GameEngine entry = getNode(index, list);
        attachSlot(target, GameLogic.getIntValue(0, entry), entry);
    }

    public static boolean isSpecialKind(GameEngine node) {
        if (node.typeId != 105) {
            return false;
        }
        return true;
    }

    public static void resetSlots(GameEngine node) {
        int count = GameCore.seatCount((GameEngine) getRoot().slots[8]);
        for (int index = 0; index < count; index++) {
            GameEngine[] slots = (GameEngine[]) node.slots[4];
            byte slot = (byte) index;
            Util.setText(new ShortSeq(), (GameEngine) slots[slot].slots[13]);
            Util.setText(new ShortSeq(), (GameEngine) ((GameEngine[]) node.slots[4])[slot].slots[9]);
        }
    }

    public static void refreshVector(GameEngine node) {
        GameEngine target = (GameEngine) node.slots[1];
        Vector vector = new Vector<>(0, 32);
        GameLogic.collectVisible(vector, (GameEngine) node.slots[19]);
        GameLogic.copyVector(vector, (Vector) target.slots[7]);
        int picked = GameLogic.indexOfSelected(vector, (GameEngine) node.slots[18]);
        applyBytes((byte[]) ((GameEngine) node.slots[19]).slots[5], picked, target);
        vector.removeAllElements();
    }

    public static void updateSlot(int frame, GameEngine node) {
        GameEngine table = (GameEngine) node.slots[5];
        if (table != null) {
            // Each table row holds 8 shorts, so the row count is length >> 3 and the frame wraps
            // around it.
            int row = frame % (((short[]) table.slots[1]).length >> 3);
            GameLogic.setIndex(0, row, node);
            short width = GameLogic.readShortAt(row, 6, (short[]) table.slots[1]);
            short height = GameLogic.readShortAt(row, 7, (short[]) table.slots[1]);
            // Set flags replace the table size with the node's own values.
            if (node.dealer != 0) {
                width = getWidth(node);
            }
            if (GameLogic.getShortValue(0, node) != 0) {
                height = getSlotIndex(node);
            }
            GameCore.setDimensions(width, height, node);
        }
    }

    public static void setFlagState(boolean enabled, GameEngine node) {
        // Only a change of state sends events, so repeat calls do nothing.
        if ((enabled ? 1 : 0) != GameLogic.getShortValue(1, node)) {
            if (!enabled) {
                // Editing is closed before highlight is cleared and the change event is sent.
                if (GameLogic.getShortValue(2, node) != 0) {
                    GameLogic.applyToParent(false, node);
                    GameLogic.applyToChain(node, -125, 3, node);
                }
                GameCore.setHighlight(false, false, node);
            }
            setShort(1, (short) (enabled ? 1 : 0), node);
            int value;
            if (enabled) {
                value = 1;
            } else {
                value = 0;
            }
            GameLogic.applyToChain(node, -126, value, node);
            if (GameLogic.getShortValue(1, node) == 0 && GameLogic.containsNode((GameEngine) GameLogic.getRootEngine().slots[6], node)) {
                Util.clearFocus(node);
            }
        }
    }

    // nibble number position + 1 of value, counted from the lowest
    private static byte extractNibble(short position, int value) {
        // Example: position 0 masks bits 4..7, so for 0x1234 the result is 3; the lowest nibble is
        // never returned, since it holds the kind used by compareBits.
        return (byte) ((value & 15 << (position + 1) * 4) >> (position + 1) * 4);
    }

    private static void initDefaults(GameEngine node) {
        GameEngine main = GameCore.getMainNode();
        initBuffers((GameEngine) node.slots[1], 0, main);
        if (GameLogic.getSelected((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[8]).round == 0) {
            GameCore.show(main);
        }
        moveChild((byte) 10, (byte) 1, -84, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[0]);
    }

    public static int getFixedSize() {
        return 4;
    }

    public static void propagateFlag(boolean enabled, GameEngine node) {
        short kind = node.typeId;
        // These kinds do not pass the flag to children or send the event, but still drop focus
        // when disabled.
        if (kind != 204 && kind != 69 && kind != 199 && kind != 178 && kind != 174) {
            for (GameEngine child = (GameEngine) node.slots[4]; child != null; child = (GameEngine) child.slots[0]) {
                propagateFlag(enabled, child);
            }
            if (!enabled) {
                GameEngine app = GameLogic.getRootEngine();
                if ((GameEngine) app.slots[6] == node) {
                    Util.clearFocus(app);
                }
            }
            int value;
            if (enabled) {
                value = 1;
            } else {
                value = 0;
            }
            GameLogic.applyToChain(node, -122, value, node);
            return;
        }
        if (!enabled) {
            GameEngine app = GameLogic.getRootEngine();
            if ((GameEngine) app.slots[6] == node) {
                Util.clearFocus(app);
            }
        }
    }

    public static void setFlag5(boolean enabled, GameEngine node) {
        setShort(5, (short) (enabled ? 1 : 0), node);
    }

    public static void setBuffer(ShortSeq buffer, GameEngine node) {
        node.slots[4] = buffer;
    }

    public static void initBuffers(GameEngine source, int value, GameEngine target) {
        int offset = GameLogic.getIntValue(0, target);
        int[] ids = {GameLogic.parseInt(new ShortSeq(GameLogic.getText((GameEngine) source.slots[1])))};
        int[] values = new int[1];
        values[0] = value;
        copyIntArray(0, 0, ids, (short[]) source.slots[2]);
        copyIntArray(1, (short) offset, values, (short[]) source.slots[2]);
        Util.attach((GameEngine) source.slots[0], 0, GameLogic.getIntValue(0, target), (GameEngine) target.slots[2]);
    }

    public static int classifyKind(GameEngine node) {
        short kind = node.typeId;
        if (kind != 205) {
            if (kind != 194) {
                if (kind != 6) {
                    if (kind != 37) {
                        return 2;
                    }
                    int result = 2;
                    if (!GameLogic.isEnabled((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[11])) {
                        result = 0;
                    }
                    return result;
                }
                return classifyKind((GameEngine) node.slots[6]);
            }
            return 0;
        }
        int result;
        switch ((byte) node.phase) {
            case 10:
                result = 5;
                break;
            default:
                result = 2;
                break;
        }
        return result;
    }

    public static ShortSeq copyBuffer(ShortSeq source, ShortSeq target) {
        Util.copyShorts(source.values, 0, GameCore.lengthOf(source.values), target);
        return target;
    }

    public static void copyBytes(byte[] source, byte[] target, int length) {
        for (int index = 0; index < length; index++) {
            target[index] = source[index];
        }
    }

    // position between the table entries "from" and "to" as a 16.16 fraction
    private static int ratioAt(int position, int from, int to, short[] table) {
        // The start and every span are shifted left by table[4], so a position outside the
        // from..to span gives a fraction below 0 or above 65536 (1.0).
        int start = table[8 + from] << table[4];
        int span = 0;
        // A "to" at or past the entry count table[0] wraps to entry 0 across a cycle of length
        // table[6]; with table[6] zero the span stays 0 and the result is 1.0.
        if (to >= table[0]) {
            if (table[6] != 0) {
                span = (table[6] << table[4]) - start + (table[8] << table[4]);
                // A position before the start lies after the wrap, so one full cycle is added to
                // keep the numerator non-negative.
                if (position < start) {
                    position += table[6] << table[4];
                }
            }
        } else {
            span = (table[8 + to] << table[4]) - start;
        }
        // A zero span would divide by zero, so it counts as already at the end, 65536.
        if (span == 0) {
            return 65536;
        }
        // Example: start 100, span 200, position 150 gives (50 << 16) / 200 = 16384, a quarter.
        return (position - start << 16) / span;
    }

    /**
     * Intersects the rectangle with the node's clip area; a rectangle fully outside gives a zero
     * or negative width or height, which is passed on as is.
     */
    private static void clipRect(short x, short y, short width, short height, GameEngine node) {
        int right = node.index + node.state;
        int endX = x + width;
        int bottom = node.count + node.round;
        int endY = y + height;
        if (node.index > x) {
            x = node.index;
        }
        if (node.count > y) {
            y = node.count;
        }
        if (right < endX) {
            endX = right;
        }
        if (bottom < endY) {
            endY = bottom;
        }
        // Widths are cut back to short; results are assumed to fit in 16 bits.
        short w = (short) (endX - x);
        short h = (short) (endY - y);
        GameCore.setClip(x, y, w, h, node);
        Util.setClip(x, y, w, h, node);
    }

    // walks the parent chain of kinds until the ancestor or the end (-1) is reached
    public static boolean isLinked(short kind, short ancestor) {
        short[] parents = GameCore.parentKinds;
        // A kind list with a loop that avoids both the ancestor and -1 never returns.
        for (; kind != ancestor; kind = parents[kind]) {
            if (kind == -1) {
                return false;
            }
        }
        return true;
    }

    public static void refreshEntry(byte slot, GameEngine node) {
        if (GameCore.hasEntry(slot, node)) {
            GameEngine entry = ((GameEngine[]) node.slots[0])[slot];
            GameEngine list = (GameEngine) entry.slots[3];
            int noSelection;
            // A list with no selection restarts at position 0 rather than the stored one.
            if (Util.getSelection(list) < 0) {
                noSelection = 1;
            } else {
                noSelection = 0;
            }
            int position;
            if (noSelection == 0) {
                position = GameLogic.getIntValue(1, entry);
            } else {
                position = 0;
            }
            Util.select(list, position, 0, node);
            removeSlot(slot, node);
        }
    }

    public static int mapCode(int code) {
        switch (code) {
            case -145:
                return 13;
            case -140:
                return 4126;
            case -130:
                return 20;
            case -124:
                return 10;
            case -123:
                return 15;
            case -121:
                return 12;
            default:
                return 1;
        }
    }

    public static GameEngine createTemplate(int code, GameEngine node) {
        GameEngine template = null;
        switch (code) {
            case -87:
                template = new GameEngine(87);
                break;
            case -28:
                template = new GameEngine(13, 1572912, 76);
                break;
            case -27:
                template = new GameEngine(10, 1507374, 12);
                break;
            case -26:
                template = new GameEngine(17, 1409067, 100);
                break;
            case -22:
                template = new GameEngine(12, 1212453, 35);
                break;
            case -21:
                template = new GameEngine(14, 1245222, 44);
                break;
            case -20:
                template = new GameEngine(16, 1277991, 181);
                break;
            case -18:
                template = new GameEngine(29, 1474605, 85);
                break;
            case -17:
                template = new GameEngine(11, 1179684, 164);
                break;
            case -16:
                template = new GameEngine(9, 1146915, 134);
                break;
            case -15:
                template = new GameEngine(4, 1015839, 4200, 0);
                break;
            case -14:
                template = new GameEngine(6, 1310760, 193);
                break;
            case -7:
                template = new GameEngine(15, 1081377, 63);
                break;
            case -6:
                template = new GameEngine(7, 1081377, 63);
                break;
            case -3:
                template = new GameEngine(2, 1048608, 3000, 20);
                break;
            default:
                break;
        }
        if (template == null) {
            template = GameLogic.createTemplate(code, node);
        }
        return template;
    }

    public static boolean hasFlag(GameEngine node) {
        return node.stage != 0;
    }

    public static void setVolume(GameEngine node) {
        GameCore.acquireLock();
        try {
            if (node.slots[1] != null) {
                VolumeControl control = (VolumeControl) ((Player) ((GameEngine) node.slots[1]).slots[2]).getControl("VolumeControl");
                if (control != null) {
                    GameCore.releaseLock();
                    // The level is 100 times top scaled by a 16.16 factor; a factor of 65536 and
                    // top 1 give 100.
                    control.setLevel(100 * node.count * ((GameEngine) GameCore.rootNode.slots[4]).index >> 16);
                    return;
                }
            }
        } catch (Exception ignored) {}
        GameCore.releaseLock();
    }

    public static boolean isFlag5Set(GameEngine node) {
        return GameLogic.getShortValue(5, node) != 0;
    }

    public static void applyIcon(GameEngine list, int index, boolean selected, boolean alternate) {
        GameEngine resource = GameCore.createNode(3047517);
        GameEngine entries = (GameEngine) resource.slots[1];
        GameEngine item = getNode(index, list);
        int entryIndex = 4;
        if (alternate) {
            entryIndex = 1;
        }
        GameEngine icon;
        if (GameLogic.getShortValue(1, list) != 0) {
            if (selected) {
                icon = (GameEngine) GameCore.getStackItem(3, entries);
            } else {
                icon = (GameEngine) GameCore.getStackItem(entryIndex, entries);
            }
        } else {
            icon = (GameEngine) GameCore.getStackItem(2, entries);
        }
        GameLogic.setOwner(icon, item);
        GameLogic.release(resource);
    }

    public static boolean testMask(int mask, GameEngine node) {
        if ((GameLogic.getIntValue(5, node) & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Both values must share the low nibble before any other nibble is compared; that nibble alone
     * orders different kinds.
     */
    public static short compareBits(int first, int second) {
        byte lowFirst = (byte) (first & 0xf);
        byte lowSecond = (byte) (second & 0xf);
        if (lowFirst > lowSecond) {
            return 1;
        }
        if (lowFirst < lowSecond) {
            return -1;
        }
        short position = 0;
        while (true) {
            // number of nibbles to compare depends on the low nibble
            int digits;
            // lowFirst equals lowSecond here, so both values use the same count; a low nibble of
            // 10 or more compares no further nibbles and counts as equal.
            switch ((byte) (lowFirst & 0xf)) {
                case 0:
                    digits = 5;
                    break;
                case 1:
                    digits = 4;
                    break;
                case 2:
                    digits = 3;
                    break;
                case 3:
                    digits = 3;
                    break;
                case 4:
                    digits = 1;
                    break;
                case 5:
                    digits = 5;
                    break;
                case 6:
                    digits = 2;
                    break;
                case 7:
                    digits = 2;
                    break;
                case 8:
                    digits = 1;
                    break;
                case 9:
                    digits = 1;
                    break;
                default:
                    digits = 0;
                    break;
            }
            // All counted nibbles matched, so the values are equal even if higher nibbles differ.
            if (position >= digits) {
                return 0;
            }
            int nibbleFirst = extractNibble(position, first) & 0xf;
            int nibbleSecond = extractNibble(position, second) & 0xf;
            if (nibbleFirst > nibbleSecond) {
                return 1;
            }
            if (nibbleFirst < nibbleSecond) {
                return -1;
            }
            position++;
        }
    }

    public static void updateMode(Slot event, GameEngine node) {
        // The value advances by the step in int 4 and is clamped at zero.
        setInt(0, GameLogic.getIntValue(0, node) + GameLogic.getIntValue(4, node), node);
        if (GameLogic.getIntValue(0, node) < 0) {
            setInt(0, 0, node);
        }
        if (event.type != 3 && event.type != 4) {
            setInt(4, -2, node);
        } else {
            if (event.value == GameLogic.getIntValue(2, node)) {
                setInt(4, 6, node);
                return;
            }
            // Values above 30 times the computed slot count as a long press; the step is set to 4.
            if (event.value > 30 * computeSlot(getRoot())) {
                setInt(4, 4, node);
                return;
            }
        }
    }

    public static boolean isPageMode(int flags) {
        int mode = flags & 0x70000;
        // Only the mode bits 0x70000 count; values 0x10000 and 0x30000 are page modes.
        if (mode != 196608 && mode != 65536) {
            return false;
        }
        return true;
    }

    public static void linkParent(GameEngine parent, GameEngine child) {
        child.slots[3] = parent;
        if (((Vector) parent.slots[1]).size() != 0) {
            GameEngine current = getNode(0, parent);
            if (current != null) {
                // Descends through first children until one whose kind is linked to kind 36; a
                // chain without one never ends.
                for (; !(current instanceof GameEngine) || !isLinked(current.typeId, (short) 36); current = getNode(0, current)) {}
                short[] values = (short[]) current.slots[3];
                if (values != null) {
                    int flag;
                    if (values[6] != 0) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    child.stage = (short) flag;
                }
                return;
            }
        }
    }

    public static int loadSlotData(GameEngine node) {
        for (short set = 0; set < 4; set++) {
            // The first set with at least five digits wins; its index is kept in height and its
            // first five digits are copied to data[1].
            if (((ByteBuffer[]) node.slots[7])[set].size >= 5) {
                node.round = (byte) set;
                int score = 5;
                for (int index = 0; index < 5; index++) {
                    score = GameLogic.packNibble(((ByteBuffer[]) node.slots[7])[set].data[index], index, score);
                    ((byte[]) node.slots[1])[index] = ((ByteBuffer[]) node.slots[7])[set].data[index];
                }
                return score;
            }
        }
        // 0 means no set holds five digits; height is then left unchanged.
        return 0;
    }

    public static short getSlotIndex(GameEngine node) {
        return node.round;
    }

    /**
     * Grows the int array in slot 1 to hold at least three ints per item. Existing entries up to
     * the count held in int 1 are copied across.
     */
    public static void ensureCapacity(GameEngine engine, int count) {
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
            if (newSize - used < GameLogic.getIntValue(0, engine))
                cap = used + GameLogic.getIntValue(0, engine);
            int[] values = new int[cap];
            for (int k = 0; k < GameLogic.getIntValue(1, engine); ++k)
                values[k] = ((int[]) engine.slots[1])[k];
            engine.slots[1] = values;
        }
        // Int 1 records newSize, not the allocated capacity, and it is written even when no
        // reallocation happened.
        setInt(1, newSize, engine);
    }

    public static void setIndexStatus(byte value, GameEngine engine) {
        switch (engine.typeId) {
            default:
                engine.index = value;
                break;
            case 42:
                engine.index = value;
                break;
            // For types 105 and 116, the value -1 also clears int 2 of the node in slot 9.
            case 105:
            case 116:
                if (value == -1)
                    setInt(2, -1, (GameEngine) engine.slots[9]);
                engine.index = value;
                break;
            case 85:
                engine.index = value;
                break;
        }
    }

    public static short getWidth(GameEngine engine) {
        return engine.state;
    }

    public static void applyChange(int index, boolean flag, GameEngine engine) {
        // Before the first table is built (DrawCommands.updateLayout) no round is running.
        if (GameLogic.getSelected((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[8]) == null) {
            resetSlot(index, flag, engine);
            return;
        }
        if (GameLogic.getSelected((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[8]).round == 0)
            resetSlot(index, flag, engine);
    }

    public static int getCount(GameEngine engine) {
        return GameLogic.getIntValue(1, engine);
    }

    public static short getHeight(GameEngine engine) {
        return engine.stage;
    }

    public static byte getKind(GameEngine engine) {
        switch (engine.typeId) {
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

    public static ShortSeq copyOf(short[] source, ShortSeq template) {
        ShortSeq copy = new ShortSeq(template.values);
        append(source, copy);
        return copy;
    }

    // Variable-length value: the low bit of each byte flags that another byte follows
    public static short readVarShort(GameEngine engine) {
        // Each byte carries data in its upper seven bits and a continuation flag in bit 0, so the
        // first byte yields seven value bits.
        byte first = GameLogic.readByte(engine);
        int value = first >> 1;
        if ((first & 1) != 0) {
            byte second = GameLogic.readByte(engine);
            // The second byte's upper seven bits land at value bits 7 to 13 while the first byte's
            // seven bits are kept. Example: bytes 0x03 then 0x04 give 1 | (2 << 7) = 257.
            value = second << 6 & 0xFFFFFF80 | value & 0x7f;
            if ((second & 1) != 0) {
                int third = GameLogic.readByte(engine);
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
    public static void setFlag(boolean flag, GameEngine engine) {
        switch (engine.typeId) {
            case 21:
                setActive(flag, (GameEngine) engine.slots[0]);
                GameLogic.setVisible(flag, (GameEngine) engine.slots[0]);
                break;
            case 138:
                // Refreshes only when the flag actually changes to false.
                if (engine.stage != (flag ? 1 : 0)) {
                    engine.stage = (short) (flag ? 1 : 0);
                    if (!flag) Util.refresh(engine);
                }
                break;
            default:
                // Other types pass the call down the slot 0 chain until type 21 or 138 handles it.
                setFlag(flag, (GameEngine) engine.slots[0]);
                break;
        }
    }

    /**
     * A fresh Vector with capacity increment 32 replaces slot 1. Int 1 is set to 65536 and the
     * count to 0.
     */
    public static void initVector(GameEngine engine) {
        setInt(1, 65536, engine);
        setInt(0, 0, engine);
        engine.slots[1] = new Vector(0, 32);
    }

    public static void setShort(int index, short value, GameEngine engine) {
        ((short[]) engine.slots[2])[index] = value;
    }

    /**
     * Only nodes with state 0 are linked. A final node takes a as the entry in slot 2 whether or
     * not one was set; other nodes are linked after slot 0.
     */
    public static void link(GameEngine a, GameEngine b) {
        if (b.stage == 0) {
            if (isFinal(b)) {
                if (b.slots[2] == null)
                    b.slots[2] = a;
                else
                    b.slots[2] = a;
            } else
                GameCore.linkNode(a, (GameEngine) b.slots[0], b);
        }
    }

    public static boolean isActive(GameEngine engine) {
        byte kind = GameCore.getActionCode(engine);
        return kind == 4 || kind == 1 || kind == 5 || kind == 3;
    }

    /**
     * Folds A to Z and the Latin-1 capitals 192 to 222 to lower case. 215 (×) is skipped because
     * it has no lower-case form.
     */
    public static void toLowerCase(ShortSeq text) {
        int length = GameCore.lengthOf(text.values);
        for (int k = 0; k < length; ++k) {
            short ch = text.values[k];
            if (ch >= 65 && ch <= 90)
                text.values[k] = (short) (ch - 65 + 97);
            else if (ch >= 192 && ch <= 214)
                text.values[k] = (short) (ch - 192 + 224);
            else if (ch >= 216 && ch <= 222)
                text.values[k] = (short) (ch - 216 + 248);
        }
    }

    public static void update(GameEngine engine) {
        GameEngine child = (GameEngine) engine.slots[1];
        if ((GameEngine) child.slots[3] != (GameEngine) child.slots[4]) {
            GameCore.merge(engine, child);
            Util.sync(engine, child);
        }
        if (hasFlag(engine))
            setShort(1, (short) 1, GameLogic.getRootEngine());
    }

    public static void setInt(int index, int value, GameEngine engine) {
        ((int[]) engine.slots[0])[index] = value;
    }

    /**
     * Type 18 writes through two shorts, high half first. All other types write four big-endian
     * bytes through the byte buffer in slot 2.
     */
    public static void writeInt(int value, GameEngine engine) {
        if (engine.typeId != 18) {
            byte[] bytes = (byte[]) engine.slots[2];
            // The value is written most significant byte first, so 0x01020304 becomes 01 02 03 04.
            bytes[0] = (byte) (0xff & value >> 24);
            bytes[1] = (byte) (0xff & value >> 16);
            bytes[2] = (byte) (0xff & value >> 8);
            bytes[3] = (byte) (0xff & value);
            appendBytes(bytes, 4, engine);
        } else {
            GameLogic.writeShort((short) (value >> 16), engine);
            GameLogic.writeShort((short) (value & 0xffff), engine);
        }
    }

    /**
     * Copies at the write position held in int 1 and then advances it. The caller must have room
     * in the array in slot 1, or arraycopy throws.
     */
    private static int appendBytes(byte[] bytes, int count, GameEngine engine) {
        System.arraycopy(bytes, 0, (byte[]) engine.slots[1], GameLogic.getIntValue(1, engine), count);
        setInt(1, GameLogic.getIntValue(1, engine) + count, engine);
        // Int 2 is the high-water mark. When a write goes past it, ints 2 and 3 both follow the
        // new end.
        if (GameLogic.getIntValue(1, engine) > GameLogic.getIntValue(2, engine)) {
            setInt(2, GameLogic.getIntValue(1, engine), engine);
            setInt(3, GameLogic.getIntValue(1, engine), engine);
        }
        return count;
    }

    /**
     * Returns a new Text; the argument is left unchanged. Only ASCII spaces (32) are stripped, not
     * tabs or other whitespace.
     */
    public static ShortSeq trim(ShortSeq text) {
        ShortSeq result = new ShortSeq(text);
        while (GameCore.lengthOf(result.values) > 0 && result.values[0] == 32)
            deleteChars(0, 1, result);
        // The length is re-read after each delete, so k always points at the current last
        // character. An all-space input ends empty.
        for (int k = GameCore.lengthOf(result.values) - 1; k >= 0; k = GameCore.lengthOf(result.values) - 1) {
            if (result.values[k] != 32)
                break;
            deleteChars(k, 1, result);
        }
        return result;
    }

    public static short getShortAt(int index, GameEngine engine) {
        return ((short[]) engine.slots[7])[index];
    }

    /**
     * Clears the count and the matrix first, then zeroes the per-entry ints and resets each child,
     * all up to the size held in int 2.
     */
    public static void clear(GameEngine engine) {
        setInt(0, 0, engine);
        resetMatrix(engine);
        int k;
        for (k = 0; k < GameLogic.getIntValue(2, engine); ++k)
            ((int[]) engine.slots[2])[k] = 0;
        for (k = 0; k < GameLogic.getIntValue(2, engine); ++k)
            GameLogic.clearByType(((GameEngine[]) engine.slots[1])[k]);
    }

    public static void setup(GameEngine a, GameEngine b, GameEngine c, byte round, boolean flag, GameEngine target) {
        target.slots[6] = b;
        target.slots[5] = c;
        target.slots[1] = a;
        target.round = round;
        target.index = 0;
        setInt(0, 0, target);
        target.stage = (short) (flag ? 1 : 0);
        target.slots[8] = GameLogic.makeShortPair((short) 0, (short) 0);
    }

    /**
     * The result is cached in GameCore.locale, where 0 means not yet resolved. The Force-Locale
     * property wins first, and 2 is taken as final at once.
     */
    public static short getLocale() {
        if (GameCore.locale != 0) return GameCore.locale;
        ShortSeq forced = new ShortSeq(GameLogic.readAppProperty(GameCore.encodeString("Force-Locale")));
        GameCore.locale = GameCore.localeOf(forced);
        if (GameCore.locale == 2) return GameCore.locale;
        // Value 1 means unresolved, so the device property is tried next. A missing property or an
        // exception falls back to the text "NULL".
        if (GameCore.locale == 1) {
            String locale = "NULL";
            try {
                locale = System.getProperty("microedition.locale");
            } catch (Exception ignored) {}
            if (locale == null) locale = "NULL";
            GameCore.locale = GameCore.localeOf(GameCore.encodeString(locale));
        }
        GameCore.locale = GameCore.normalizeLocale(GameCore.locale);
        // A Force-Locale of the form "auto-xx" is tried only when the device locale did not
        // resolve.
        if (GameCore.locale == 1) {
            ShortSeq prefix = GameLogic.subsequence(0, 5, forced);
            boolean autoMatch = GameLogic.sameSequence(GameCore.encodeString("auto-"), prefix);
            if (autoMatch) {
                int startIndex = 5;
                int endIndex = -1;
                GameCore.locale = GameCore.normalizeLocale(GameCore.localeOf(GameLogic.subsequence(startIndex, endIndex, forced)));
            }
        }
        // Anything still unresolved ends as 2, so every later call returns from the cache.
        if (GameCore.locale == 1) GameCore.locale = 2;
        return GameCore.locale;
    }

    public static void apply(GameEngine a, GameEngine b, GameEngine c, GameEngine target) {
        if (target.typeId != 172) {
            drawLayer(a, b, c, target);
            GameCore.applyNode(a, b, c, target);
        } else {
            for (int k = 0; k < GameLogic.getIntValue(0, target); ++k)
                apply(a, b, c, ((GameEngine[]) target.slots[4])[k]);
        }
    }

    /**
     * True when every active child has a nonzero value, and also true when there are no active
     * children at all.
     */
    public static boolean allMatched(GameEngine engine) {
        int total = 0;
        int active = 0;
        for (int k = 0; k < GameLogic.getIntValue(2, engine); ++k) {
            if (isActive(((GameEngine[]) engine.slots[1])[k])) {
                ++total;
                if (((GameEngine[]) engine.slots[1])[k].round != 0)
                    ++active;
            }
        }
        return total == active;
    }

    public static void checkTerminal(GameEngine engine) {
        if (engine.typeId != 124) return;
        GameEngine gameState = (GameEngine) engine.slots[12];
        GameEngine region = (GameEngine) gameState.slots[5];
        Util.testFlag(-78, region);
        gameState = (GameEngine) GameLogic.getRootEngine().slots[12];
        GameEngine[] records = (GameEngine[]) gameState.slots[6];
        GameCore.processAll(records);
    }

    /**
     * Appends entry to list. Slot 1 is the head and slot 2 the tail, and int 0 counts the entries.
     */
    public static void insert(GameEngine entry, GameEngine list) {
        if (list.slots[1] == null) {
            list.slots[1] = entry;
            list.slots[2] = entry;
        } else {
            // The new tail points back to the previous tail through its own slot 1.
            entry.slots[1] = (GameEngine) list.slots[2];
            list.slots[2] = entry;
        }
        setInt(0, GameLogic.getIntValue(0, list) + 1, list);
    }

    /**
     * Only a true flag attaches the node and updates the target. The root found by lookup is
     * always released.
     */
    public static void commit(boolean flag, GameEngine engine) {
        GameEngine root = GameCore.createNode(1474605);
        GameEngine target = (GameEngine) GameCore.getStackItem(185, (GameEngine) root.slots[1]);
        if (flag) {
            GameLogic.setParentNode((GameEngine) target.slots[1], engine);
            update(target);
        }
        GameLogic.setVisible(flag, target);
        GameLogic.release(root);
    }

    /**
     * Types 23 and 168 keep children in a Vector. Other types walk a chain from slot 4 through
     * slot 0, which costs time linear in the index and fails on a null link if the index passes
     * the end.
     */
    public static GameEngine getNode(int index, GameEngine engine) {
        GameEngine node;
        switch (engine.typeId) {
            case 23:
            case 168:
                node = (GameEngine) ((Vector) engine.slots[1]).elementAt(index);
                break;
            default:
                node = (GameEngine) engine.slots[4];
                for (int k = 0; k < index; ++k)
                    node = (GameEngine) node.slots[0];
                break;
        }
        return node;
    }

    public static void releaseInactive(GameEngine engine) {
        int count = Util.childCount(engine);
        for (int k = 0; k < count; ++k) {
            if (Util.isIdle(((GameEngine[]) engine.slots[4])[(byte) k]))
                GameLogic.updateChild((byte) k, false, -1, false, engine);
        }
    }

    public static int countActive(GameEngine engine) {
        int active = 0;
        switch (engine.typeId) {
            case 152:
            case 188:
                for (int k = 0; k < GameLogic.getIntValue(2, engine); ++k)
                    if (isActive(((GameEngine[]) engine.slots[1])[k]))
                        ++active;
                break;
            default:
                return countActive((GameEngine) engine.slots[8]);
        }
        return active;
    }

    /**
     * Type 18 adds a 4-byte header to its length, and type 50 reports int 1. Other types add 8
     * bytes plus the size of each child.
     */
    public static int measure(GameEngine engine) {
        switch (engine.typeId) {
            case 18:
                return 4 + getIntLength(engine);
            case 50:
                return GameLogic.getIntValue(1, engine);
            default:
                int size = 8;
                for (int k = 0; k < GameLogic.getIntValue(0, engine); ++k)
                    size += measure(((GameEngine[]) engine.slots[1])[k]);
                return size;
        }
    }

    /**
     * A nonzero low byte of state adds the offsets in ints 4 to 7 to the base rectangle in ints 0
     * to 3.
     */
    public static short[] buildRect(GameEngine engine) {
        int[] ints = (int[]) engine.slots[2];
        if ((byte) engine.stage != 0)
            return GameCore.rect(
                (short) (ints[0] + ints[4]),
                (short) (ints[1] + ints[5]),
                (short) (ints[2] + ints[6]),
                (short) (ints[3] + ints[7]));
        return GameCore.rect((short) ints[0], (short) ints[1], (short) ints[2], (short) ints[3]);
    }

    /**
     * Non-179 nodes delegate to slot 8, so the chain must reach a type 179 node.
     */
    public static boolean contains(GameEngine item, GameEngine set) {
        if (set.typeId != 179)
            return contains(item, (GameEngine) set.slots[8]);
        for (int k = 0; k < GameLogic.getIntValue(0, set); ++k)
            if (((GameEngine[]) set.slots[1])[k] == item)
                return true;
        return false;
    }

    public static void setGroup(short group, GameEngine engine) {
        if (engine.typeId != 49)
            engine.round = group;
        else
            setGroup(group, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[13]);
    }

    public static int getAlignment(GameEngine engine) {
        if (engine.typeId != 100)
            return GameLogic.getIntValue(2, engine);
        int alignment = 6;
        switch (GameCore.getIntAt(2, (GameEngine) engine.slots[18])) {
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
    public static GameEngine nextNode(GameEngine engine) {
        GameEngine node = GameCore.next((GameEngine) engine.slots[1], (GameEngine) engine.slots[8]);
        while (GameCore.getActionCode(node) != 1) {
            node = GameCore.next(node, (GameEngine) engine.slots[8]);
            if (node == (GameEngine) engine.slots[1])
                return node;
        }
        return node;
    }

    private static void flushPending(GameEngine engine) {
        if ((byte) engine.stage != -1) {
            selectMode((byte) engine.stage, (GameEngine) engine.slots[2]);
            engine.stage = -1;
        }
    }

    public static void resetSlot(int index, boolean flag, GameEngine engine) {
        Util.refresh((GameEngine) engine.slots[1]);
        Util.setTarget(null, (GameEngine) engine.slots[1]);
        Util.select(index, flag, engine);
    }

    /**
     * Only the first six children are searched. When nothing matches, 0 is returned, which cannot
     * be told apart from a match at index 0.
     */
    public static int indexOf(int value, GameEngine engine) {
        for (int k = 0; k < 6; ++k) {
            GameEngine child = GameCore.getChild(k, (GameEngine) engine.slots[15]);
            GameEngine entry = getNode(5, child);
            if (value == GameLogic.getTypeValue(entry))
                return k;
        }
        return 0;
    }

    /**
     * The level is clamped to 0 to 255 before the status is recomputed from it.
     */
    private static void clampLevel(short level, GameEngine engine) {
        if (level > 255) level = 255;
        if (level < 0) level = 0;
        engine.round = level;
        engine.index = Util.computeStatus(engine);
        for (int k = 0; k < 1; ++k) {
            GameEngine[] nodes = (GameEngine[]) engine.slots[1];
            setVolume(nodes[k]);
        }
    }

    /**
     * Whether the node's player is started. The check runs between GameCore.acquireLock and
     * GameCore.releaseLock.
     */
    public static boolean isPlaying(GameEngine engine) {
        GameEngine child = (GameEngine) engine.slots[1];
        if (child == null || (Player) child.slots[2] == null) return false;
        GameCore.acquireLock();
        boolean playing = (child != null && GameCore.playerState(child) == Player.STARTED);
        GameCore.releaseLock();
        return playing;
    }

    public static GameEngine getRoot() {
        GameEngine gameState = (GameEngine) GameLogic.getRootEngine().slots[12];
        return (GameEngine) ((GameEngine) gameState.slots[8]).slots[2];
    }

    public static boolean isEnabled() {
        GameEngine gameState = (GameEngine) GameLogic.getRootEngine().slots[12];
        return ((GameEngine) gameState.slots[14]).stage != 0;
    }

    /**
     * Sums status up the parent chain, taking away each parent's offset. A root returns its own
     * status.
     */
    public static short totalOffset(GameEngine engine) {
        GameEngine parent = (GameEngine) engine.slots[1];
        if (parent == null)
            return engine.index;
        return (short) (engine.index + totalOffset(parent) - parent.dealer);
    }

    /**
     * Marks start to end inclusive in slot 2, skipping entries already set in slot 1. Nothing is
     * marked while the node is locked.
     */
    public static void markRange(byte start, byte end, GameEngine engine) {
        if (!GameCore.isRootMode(engine)) {
            for (int k = start; k <= end; ++k)
                if (!((boolean[]) engine.slots[1])[(byte) k])
                    ((boolean[]) engine.slots[2])[k] = true;
        }
    }

    public static void applyState(boolean flag) {
        setFlag(flag, GameLogic.getCurrent());
    }

    public static boolean hasEdges(GameEngine engine) {
        GameEngine edge = (GameEngine) engine.slots[5];
        return (edge != null && Util.isHeadsUp(edge)
            && (engine.slots[2] == null || Util.isHeadsUp((GameEngine) engine.slots[2])));
    }

    /**
     * Follows slot 9 up to a type 1 node; returns -1 when the chain ends first.
     */
    public static int findDepth(GameEngine engine) {
        if (engine.typeId != 1) {
            if (engine.slots[9] == null)
                return -1;
            return findDepth((GameEngine) engine.slots[9]);
        }
        return GameLogic.getIntValue(0, engine);
    }

    public static boolean isLocaleFlagged() {
        return GameCore.isPaintable(GameLogic.getCurrent());
    }

    /**
     * For type 72, a height not found by findIndex falls back to 12.
     */
    public static void setHeight(short height, GameEngine engine) {
        if (engine.typeId != 72)
            engine.round = height;
        else if (findIndex(height, engine) != -1)
            engine.stage = height;
        else
            engine.stage = 12;
    }

    /**
     * Type 18 keeps its logical length in int 0. Other types use the length of the array in slot
     * 1, or 0 when there is none.
     */
    public static int getIntLength(GameEngine engine) {
        if (engine.typeId != 18)
            return (engine.slots[1] != null) ? ((int[]) engine.slots[1]).length : 0;
        return GameLogic.getIntValue(0, engine);
    }

    /**
     * State 1 is set only when a stored byte actually changes, so rewriting identical bytes leaves
     * the node clean. The position advances either way.
     */
    public static void writeByte(byte value, GameEngine engine) {
        int index = GameLogic.getIntValue(1, engine);
        if (((byte[]) engine.slots[1])[index] != value) {
            ((byte[]) engine.slots[1])[index] = value;
            engine.stage = 1;
        }
        setInt(1, index + 1, engine);
    }

    public static void handleEvent(byte code, Slot slot, GameEngine engine) {
        if (code == 4)
            setShort(1, (short) 1, engine);
        byte kind = slot.type;
        if (kind == 6 || kind == 7) {
            if (kind == 6)
                GameLogic.setVisible(false, engine);
            else if (kind == 7)
                GameLogic.setVisible(true, engine);
        }
    }

    /**
     * Created lazily the first time it is needed and reused after that.
     */
    public static GameEngine getSharedNode() {
        if (GameCore.rootNode.slots[4] == null) {
            GameCore.rootNode.slots[4] = new GameEngine(34);
        }
        return (GameEngine) GameCore.rootNode.slots[4];
    }

    public static void advance(GameEngine engine) {
        int position = (short) GameLogic.getIntValue(4, engine);
        ((byte[]) engine.slots[4])[position] = ((byte[]) engine.slots[5])[position];
        setInt(4, GameLogic.getIntValue(4, engine) + 1, engine);
    }

    /**
     * Same growth rule as ensureCapacity: at least one full increment per growth. Only the first
     * count bytes are carried over.
     */
    public static void ensureBuffer(int size, ByteBuffer buffer) {
        int current = (buffer.data == null) ? 0 : buffer.data.length;
        // Returns early when the buffer is already big enough; a null buffer counts as length 0.
        if (current >= size) return;
        int newSize = size;
        if (newSize - current < buffer.increment)
            newSize = current + buffer.increment;
        byte[] expanded = new byte[newSize];
        for (int k = 0; k < buffer.size; ++k)
            expanded[k] = buffer.data[k];
        buffer.data = expanded;
    }

    public static void updateGlobal(boolean flag) {
        GameEngine gameState = (GameEngine) GameLogic.getRootEngine().slots[12];
        Util.setEnabled(flag, (GameEngine) gameState.slots[14]);
    }

    private static boolean isFinal(GameEngine engine) {
        return (engine.slots[0] == null
            && (Util.isTerminal(engine) || engine.slots[3] != null));
    }

    public static void applyToChildren(byte value, GameEngine engine) {
        for (int k = 0; k < GameLogic.getIntValue(0, engine); ++k)
            applyState(value, false, ((GameEngine[]) engine.slots[4])[(byte) k]);
    }

    /**
     * Reaching zero remaining sets status 4.
     */
    public static void shift(int count, GameEngine engine) {
        setInt(1, GameLogic.getIntValue(1, engine) + count, engine);
        Util.setRemaining(GameLogic.getIntValue(2, engine) - count, engine);
        if (GameLogic.getIntValue(2, engine) == 0)
            engine.index = 4;
    }

    /**
     * Status becomes 1 when int 2 is positive, otherwise 0.
     */
    public static void restart(GameEngine engine) {
        setInt(5, 0, engine);
        setInt(1, 0, engine);
        GameCore.clearNode(engine);
        engine.stage = 0;
        engine.round = 0;
        if (GameLogic.getIntValue(2, engine) > 0)
            setIndexStatus((byte) 1, engine);
        else
            setIndexStatus((byte) 0, engine);
    }

    public static boolean checkFlag(int index) {
        GameEngine gameState = (GameEngine) GameLogic.getRootEngine().slots[12];
        return Util.testFlag(index, (GameEngine) gameState.slots[5]);
    }

    private static void resetMatrix(GameEngine engine) {
        for (int k = 0; k < GameLogic.getIntValue(2, engine); ++k)
            for (int m = 0; m < GameLogic.getIntValue(2, engine); ++m)
                ((int[][]) engine.slots[3])[m][k] = 0;
    }

    public static void propagate(byte value, GameEngine engine) {
        GameLogic.setParentNode((GameEngine) ((GameEngine[]) engine.slots[0])[value].slots[3], engine);
    }

    public static void update(int step, int amount, GameEngine engine) {
        switch (engine.typeId) {
            case 0:
                // intentional fallthrough: same update logic as id 20/24
            case 20:
            case 24:
                // Counter 7 grows by amount each tick and is compared against limit 6. The check
                // is strict, so reaching the limit exactly does not end the entry; only going past
                // it does.
                setInt(7, GameLogic.getIntValue(7, engine) + amount, engine);
                if (GameLogic.getIntValue(7, engine) > GameLogic.getIntValue(6, engine)) {
                    // The entry held in slot 11 is removed from the shared list in slot 8 before
                    // event -102 is sent.
                    Util.removeFrom((GameEngine) engine.slots[11], (GameEngine) GameLogic.getRootEngine().slots[8]);
                    GameCore.sendEvent(-102, engine);
                    return;
                }
                return;
            // Field 6 is drained first. Once it reaches zero or below, this tick is forwarded to
            // the engine in slot 6 instead. The drain can leave field 6 negative, because it is
            // not clamped at zero.
            case 6: {
                int remaining = GameLogic.getIntValue(6, engine);
                if (remaining > 0) {
                    setInt(6, remaining - amount, engine);
                    return;
                }
                // This recursion has the same step and amount, so it delegates the whole tick
                // rather than the remainder left over after the drain.
                update(step, amount, (GameEngine) engine.slots[6]);
                return;
            }
            case 7:
            case 194:
                flushPending(engine);
                return;
            // These types have no handling of their own. They break out of the switch so that the
            // shared GameCore.advance at the end runs for them.
            case 12:
            case 19:
            case 33:
            case 35:
            case 44:
            case 60:
            case 63:
            case 67:
            case 76:
            case 100:
            case 125:
            case 181:
            case 187:
            case 193:
                break;
            case 23:
            case 168: {
                int scrollStep = amount;
                // The scroll update only happens when the engine is not enabled. The cleanup of
                // null children further down still runs either way.
                if (!GameLogic.isEnabled(engine)) {
                    int unitScale;
                    // Field 1 is a 16.16 scale factor, and 65536 means 1.0. At that scale amount
                    // is used unchanged and the fractional remainder in field 0 is left alone.
                    if (GameLogic.getIntValue(1, engine) == 65536) {
                        unitScale = 1;
                    } else {
                        unitScale = 0;
                    }
                    if (unitScale == 0) {
                        // 16.16 fixed point: keep the fraction, move by the whole part
                        int scaled = (int) ((long) (amount << 16) * GameLogic.getIntValue(1, engine) >> 16) + GameLogic.getIntValue(0, engine);
                        // The assignment to scrollStep inside the expression is deliberate. The
                        // whole part is used as this tick's step, and only the fraction is stored
                        // back into field 0.
                        setInt(0, scaled - ((scrollStep = scaled >> 16) << 16), engine);
                    }
                    setInt(2, GameLogic.getIntValue(2, engine) + scrollStep, engine);
                    int newPos = GameLogic.getIntValue(2, engine);
                    // Only type 23 distributes the scroll across its children by the band table in
                    // slot 2. Other types, and type 23 with an empty table, scroll as a whole.
                    if (engine.typeId != 23) {
                        GameCore.scrollTo(newPos, scrollStep, engine);
                    } else if (((short[]) engine.slots[2]).length == 0) {
                        GameCore.scrollTo(newPos, scrollStep, engine);
                    } else {
                        for (int i = 0; i < ((Vector) engine.slots[1]).size(); i++) {
                            GameEngine child = (GameEngine) ((Vector) engine.slots[1]).elementAt(i);
                            if (child != null) {
                                // Slot 2 holds pairs (start, height), one pair per child in slot
                                // 1, indexed as i*2 and i*2+1. A height of 32767 means the band
                                // has no upper end.
                                short start = ((short[]) engine.slots[2])[i * 2];
                                short height = ((short[]) engine.slots[2])[i * 2 + 1];
                                int limit;
                                if (height != 32767) {
                                    // start + height is narrowed to short. A band whose end goes
                                    // past 32767 wraps negative, so only the 32767 height itself
                                    // counts as unbounded.
                                    limit = start + height;
                                } else {
                                    limit = 32767;
                                }
                                short end = (short) limit;
                                // The scrolled span for this tick runs from the previous position,
                                // newPos - scrollStep, to newPos. The test below checks whether
                                // that span overlaps the child's band.
                                int min = newPos - scrollStep;
                                int max = newPos;
                                if (newPos >= start && (min <= end || end == 32767) || min >= start && (newPos <= end || end == 32767)) {
                                    if (start > min) {
                                        min = start;
                                    }
                                    if (end != 32767 && end < newPos) {
                                        max = end;
                                    }
                                    // The child gets the position inside its band (max - start)
                                    // and only the overlapping length (max - min). For example,
                                    // band 100 to 150 with a scroll from 90 to 120 gives step 20
                                    // and amount 20.
                                    update(max - start, max - min, child);
                                }
                            }
                        }
                    }
                }
                // A non-zero stage marks that children may have been set to null. The cleanup is
                // skipped for type 23, whose children stay paired with entries in the band table
                // by index.
                if (engine.typeId != 23 && engine.stage != 0) {
                    Vector children = (Vector) engine.slots[1];
                    while (true) {
                        // Each null is removed by moving the last element into its slot. This is
                        // O(1) per removal but does not keep the order. If the last element is
                        // itself null, the loop finds it again on a later pass.
                        int nullIndex = children.indexOf(null);
                        if (nullIndex == -1) {
                            break;
                        }
                        children.setElementAt((GameEngine) children.elementAt(children.size() - 1), nullIndex);
                        children.removeElementAt(children.size() - 1);
                    }
                    // Clearing stage stops the compaction from running again until something sets
                    // the mark once more.
                    engine.stage = 0;
                    return;
                }
                return;
            }
            case 36: {
                // Keyframe animation. There is nothing to do without a target in slot 1.
                if (engine.slots[1] == null) {
                    return;
                }
                // From the code, info[1] is the channel count, info[6] << info[4] the loop length,
                // info[5] the interpolation mode, info[2] a mode selector, and from info[8] on the
                // key times, shifted by info[4].
                short[] info = (short[]) engine.slots[3];
                int[] output = (int[]) engine.slots[2];
                int time = step;
                short channels = info[1];
                // A length of 0 means the animation does not loop, so step is used as given and is
                // not wrapped.
                int loopLength = info[6] << info[4];
                int[] values = GameCore.indexes;
                if (loopLength != 0) {
                    // Java % keeps the sign of the dividend, so a negative step is shifted into
                    // the range [0, loopLength). For example, step -5 with loopLength 100 gives 95.
                    int wrapped = step % loopLength;
                    if (wrapped < 0) {
                        wrapped += loopLength;
                    }
                    time = wrapped;
                }
                int index = GameCore.findSegmentIndex(time, info);
                // The current key's values go into indexes[0..3] and the next key's into [4..7],
                // so channels must be at most 4.
                GameLogic.unpackPixels(index, values, 0, info);
                blend: {
                    // Mode 1 is linear. When info[2] > 2 it uses the 16.16 weight from
                    // blendWeight; otherwise it divides by the key span directly.
                    if (info[5] == 1) {
                        GameLogic.unpackPixels(index + 1, values, 4, info);
                        if (info[2] > 2) {
                            int weight = blendWeight(time, index, index + 1, info);
                            for (int i = 0; i < channels; i++) {
                                // This is a 16.16 linear blend: v0*(1-w) + v1*w. The product is
                                // done in long so full-range values do not overflow.
                                output[i] = (int) (values[i] * (65536L - weight) + (long) values[4 + i] * weight >> 16);
                            }
                            break blend;
                        }
                        // When the key order wraps (lowKey > highKey), the segment crosses the loop end.
                        // The upper key and, when needed, time are moved forward by loopLength so that
                        // the span stays positive.
                        int lowKey = Util.keyIndex(index, info);
                        int highKey = Util.keyIndex(index + 1, info);
                        int lowTime = info[8 + lowKey] << info[4];
                        int highTime = info[8 + highKey] << info[4];
                        if (lowKey > highKey) {
                            if (time < highTime) {
                                time += loopLength;
                            }
                            highTime += loopLength;
                        }
                        // A zero span leaves the values at key 0 unchanged. They are then copied
                        // out by the loop after the blend block.
                        int span = highTime - lowTime;
                        if (span != 0) {
                            // Half the span is added as a bias so the division rounds to nearest.
                            // For negative numerators the bias is 1 - |half|, because integer
                            // division truncates toward zero.
                            int half = span >> 1;
                            int halfMagnitude = half;
                            if (half < 0) {
                                halfMagnitude = -half;
                            }
                            for (int i = 0; i < channels; i++) {
                                // This product is in int, so large values times long spans can
                                // overflow.
                                int num = (highTime - time) * values[i] + (time - lowTime) * values[4 + i];
                                int bias;
                                if (num < 0) {
                                    bias = -halfMagnitude + 1;
                                } else {
                                    bias = halfMagnitude;
                                }
                                // The rounded result is written back into values and not into
                                // output. It reaches the output through the copy loop that follows.
                                values[i] = (num + bias) / span;
                            }
                        }
                    } else {
                        if (info[5] == 5) {
                            GameLogic.unpackPixels(index + 1, values, 4, info);
                            int weight = blendWeight(time, index, index + 1, info);
                            for (int i = 0; i < channels; i++) {
                                long startValue = values[i];
                                // Mode 5 eases with the weight squared, taken back from 32.32
                                // to 16.16.
                                long easedWeight = (long) weight * weight >> 16;
                                output[i] = (int) (startValue * (65536L - easedWeight) + values[4 + i] * easedWeight >> 16);
                            }
                            break blend;
                        }
                        if (info[5] == 6) {
                            GameLogic.unpackPixels(index + 1, values, 4, info);
                            int weight = blendWeight(time, index, index + 1, info);
                            for (int i = 0; i < channels; i++) {
                                long startValue = values[i];
                                // Mode 6 uses the complement of the squared weight. Its mixing
                                // mirrors mode 5.
                                long easedWeight = 65536L - ((long) weight * weight >> 16);
                                output[i] = (int) (startValue * easedWeight + values[4 + i] * (65536L - easedWeight) >> 16);
                            }
                            break blend;
                        }
                    }
                    // This is reached for step modes and for the integer linear path. It copies
                    // the (possibly interpolated) key values out unchanged.
                    for (int i = 0; i < channels; i++) {
                        output[i] = values[i];
                    }
                }
                if (engine.slots[1] == null) {
                    return;
                }
                // index acts as a one-time flag. The operation is applied once with false before
                // the first apply with true.
                if (((byte) engine.index) == 0) {
                    applyOperation(GameLogic.getIntValue(0, engine), false, engine, (GameEngine) engine.slots[1]);
                    engine.index = 1;
                }
                int changed;
                // round != 0 means there is a previous output. It is only re-applied if one of the
                // four channels differs from the copy kept at output[8..11]. On the first run it is
                // always applied.
                if (((byte) engine.round) != 0) {
                    int i = 0;
                    while (true) {
                        if (i >= 4) {
                            changed = 0;
                            break;
                        }
                        if (((int[]) engine.slots[2])[8 + i] != ((int[]) engine.slots[2])[i]) {
                            changed = 1;
                            break;
                        }
                        i++;
                    }
                } else {
                    changed = 1;
                }
                if (changed != 0) {
                    applyOperation(GameLogic.getIntValue(0, engine), true, engine, (GameEngine) engine.slots[1]);
                    // The output just applied is cached so that unchanged frames do not call
                    // applyOperation again. This assumes output has at least 12 entries.
                    for (int i = 0; i < 4; i++) {
                        ((int[]) engine.slots[2])[8 + i] = ((int[]) engine.slots[2])[0 + i];
                    }
                    engine.round = 1;
                }
                return;
            }
            case 37:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 38: {
                GameEngine following;
                // The successor is read before the current node is processed, so removeSlot can
                // unlink the current node without breaking the walk.
                for (GameEngine next = (GameEngine) ((GameEngine) engine.slots[1]).slots[0]; next != null; next = following) {
                    following = (GameEngine) next.slots[1];
                    byte groupIndex = GameCore.readGroupByte(next);
                    if (!GameCore.hasBet(next)) {
                        GameEngine group = ((GameEngine[]) engine.slots[0])[groupIndex];
                        GameEngine current = (GameEngine) group.slots[3];
                        int progress = GameLogic.getIntValue(2, current);
                        // A group is trimmed when its current entry is playing, the group itself
                        // has no bet, and the entry's field 2 is non-positive or has reached the
                        // group's limit in field 1.
                        if (GameCore.isPlaying(current) && !GameCore.hasBet(group) && (progress <= 0 || progress >= GameLogic.getIntValue(1, group))) {
                            removeSlot(groupIndex, engine);
                        }
                    }
                }
                return;
            }
            case 43:
            case 71:
            case 78:
            case 79:
            case 94:
            case 109:
            case 128:
            case 142:
            case 192:
                Util.finish(engine);
                return;
            case 45:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 48:
                // A negative counter in field 2 ends this engine. A positive one counts down by
                // amount and clamps at 0. At zero, defaults are applied only when field 1 is
                // non-zero.
                if (GameLogic.getIntValue(2, engine) < 0) {
                    Util.finish(engine);
                    return;
                } else if (GameLogic.getIntValue(2, engine) > 0) {
                    int left = GameLogic.getIntValue(2, engine) - amount;
                    if (left <= 0) {
                        left = 0;
                    }
                    setInt(2, left, engine);
                    return;
                } else {
                    if (GameLogic.getIntValue(1, engine) != 0) {
                        applyDefaults(engine);
                    }
                    return;
                }
            case 62: {
                GameEngine shared = GameLogic.getRootEngine();
                GameEngine transitionLayer = (GameEngine) ((GameEngine) shared.slots[12]).slots[12];
                // Slot 3 holds the outgoing top and slot 1 the incoming one. The outgoing side is
                // driven through states 7 → 8 → 2 → 3 before the incoming side can start.
                if (engine.slots[3] != null) {
                    GameEngine top = (GameEngine) engine.slots[3];
                    GameEngine stillOutgoing = top;
                    // State 7 is the running state. The incoming value incomingNumber is handed to the
                    // outgoing top for the listed types before it moves into state 8.
                    if (GameCore.getState(top) == 7) {
                        int incomingNumber;
                        if (engine.slots[1] == null) {
                            incomingNumber = 0;
                        } else {
                            incomingNumber = GameLogic.getTypeValue((GameEngine) engine.slots[1]);
                        }
                        switch (top.typeId) {
                            case 12:
                            case 19:
                            case 44:
                            case 60:
                            case 63:
                            case 76:
                            case 100:
                            case 164:
                            case 181:
                            case 193:
                                confirmSelection(incomingNumber, top);
                                break;
                            case 134:
                                top.round = 5;
                                Util.hide((GameEngine) top.slots[16]);
                                confirmSelection(incomingNumber, top);
                                break;
                            default:
                                break;
                        }
                        GameCore.setState(8, top);
                    }
                    closing: {
                        if (GameCore.getState(top) == 8) {
                            short type = top.typeId;
                            int done;
                            // These types close at once. The others wait until shared slot 12 has
                            // no valid child of kind 12.
                            if (type != 33 && type != 24 && type != 125 && type != 85 && type != 87 && type != 0 && type != 20
                                    && type != 187 && type != 67 && type != 35) {
                                if (!GameLogic.hasValidChild((byte) 12, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[0])) {
                                    done = 1;
                                } else {
                                    done = 0;
                                }
                            } else {
                                done = 1;
                            }
                            if (done != 0) {
                                GameLogic.setVisible(true, transitionLayer);
                                GameCore.setState(2, top);
                                break closing;
                            }
                        }
                        if (GameCore.getState(top) == 2 && GameCore.isDone(1, top)) {
                            GameCore.setState(3, top);
                        }
                    }
                    // State 3 means the close has finished. The outgoing top is detached, released
                    // and reset, and both slot 3 and its slot 11 link are cleared so no reference
                    // remains.
                    if (GameCore.getState(top) == 3) {
                        GameEngine old = (GameEngine) engine.slots[3];
                        GameLogic.assignOwner(null, old);
                        Util.release(old);
                        GameCore.setState(0, old);
                        old.slots[11] = null;
                        engine.slots[3] = null;
                        stillOutgoing = null;
                    }
                    // A queued engine in slot 2 only moves into slot 1 once the outgoing top has
                    // gone. Moving it earlier would replace the incoming top while a transition is
                    // still running.
                    if (stillOutgoing == null && engine.slots[2] != null) {
                        engine.slots[1] = (GameEngine) engine.slots[2];
                        engine.slots[2] = null;
                    }
                }
                if (Util.isHeadsUp(engine)) {
                    int outgoingLeft;
                    // The incoming top is only started when no outgoing top is left.
                    if (engine.slots[3] != null) {
                        outgoingLeft = 1;
                    } else {
                        outgoingLeft = 0;
                    }
                    if (outgoingLeft == 0) {
                        GameEngine incoming = (GameEngine) engine.slots[1];
                        if (GameCore.getState(incoming) == 0) {
                            GameEngine library = (GameEngine) ((GameEngine) shared.slots[12]).slots[9];
                            // library.stage is forced to 1 for the setup below and restored
                            // afterwards. Every path in this block must reach the restore line.
                            short savedStage = library.stage;
                            library.stage = 1;
                            int changed = 0;
                            short mode = GameLogic.getCurrentIndex();
                            // The mode cached in field 0 of slot 5 is refreshed, and the layout
                            // rebuilt, only when GameLogic.getCurrentIndex() has changed.
                            if (GameLogic.getIntValue(0, (GameEngine) engine.slots[5]) != mode) {
                                changed = 1;
                                setInt(0, mode, (GameEngine) engine.slots[5]);
                            }
                            if (changed > 0) {
                                GameLogic.setFlag5((GameEngine) engine.slots[5]);
                                GameEngine cache = (GameEngine) engine.slots[5];
                                GameEngine layout = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[14];
                                GameLogic.resetLayout(layout);
                                Util.clearChildren(layout);
                                attachToLeaf(null, layout);
                                Util.fillSlots((GameEngine[]) cache.slots[1], 8, cache);
                            }
                            GameEngine[] buffers = (GameEngine[]) ((GameEngine) engine.slots[5]).slots[1];
                            // The shared buffers are created lazily the first time, when entry 0
                            // is still null. Later transitions reuse them.
                            if (buffers[0] == null) {
                                buffers[0] = GameCore.createNode(1114146);
                                GameEngine leafBuffer = GameCore.createNode(163845);
                                attachToLeaf(leafBuffer, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[14]);
                                buffers[1] = leafBuffer;
                                Util.invalidate(GameLogic.getRootEngine());
                                Util.invalidate((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[19]);
                            }
                            // When mask bit 4 is set the second buffer set is not built.
                            if (testMask(4, incoming)) {
                                GameLogic.setFlag5((GameEngine) engine.slots[5]);
                            } else {
                                GameEngine[] secondBuffers = (GameEngine[]) ((GameEngine) engine.slots[5]).slots[2];
                                if (secondBuffers[0] == null) {
                                    secondBuffers[0] = GameCore.createNode(98307);
                                    secondBuffers[1] = GameCore.createNode(-2143977386);
                                    secondBuffers[2] = GameCore.createNode(32769);
                                    GameEngine linkedBuffer = GameCore.createNode(131076);
                                    Util.link(linkedBuffer, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[14]);
                                    secondBuffers[3] = linkedBuffer;
                                }
                            }
                            Util.setCounter(0, incoming);
                            GameCore.reset(incoming);
                            GameCore.setState(1, incoming);
                            library.stage = savedStage;
                        }
                        // The states advance one step per check: 1 → 2 on completion, 2 → 4 once
                        // done, then 4 → 5 on the following tick through the else-if.
                        if (GameCore.getState(incoming) == 1 && GameCore.isComplete(incoming)) {
                            GameCore.setState(2, incoming);
                        }
                        if (GameCore.getState(incoming) == 2 && GameCore.isDone(0, incoming)) {
                            GameCore.setState(4, incoming);
                        } else if (GameCore.getState(incoming) == 4) {
                            GameLogic.setUpByType(incoming);
                            GameCore.setState(5, incoming);
                        }
                        if (GameCore.getState(incoming) == 5) {
                            // Types 85 and 87 play a cue on the shared target. A type 85 with
                            // stage -1 only shifts once its slot 28 reports finished.
                            GameLogic.assignOwner(GameLogic.getRootEngine(), incoming);
                            short type = incoming.typeId;
                            if (type != 85) {
                                if (type == 87) {
                                    GameEngine target = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[12];
                                    GameCore.play((short) 79, (short) 182, target);
                                }
                            } else {
                                GameEngine target = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[12];
                                GameCore.play((short) 79, (short) 94, target);
                                if (((byte) incoming.stage) != -1) {
                                    openPopup((byte) incoming.stage, incoming);
                                } else if (Util.awaitsLocalChoice((GameEngine) incoming.slots[28])) {
                                    openPopup((byte) 12, incoming);
                                }
                            }
                            GameLogic.setVisible(false, transitionLayer);
                            GameCore.setState(6, incoming);
                            // The post-start setup runs only when nothing is queued in slot 2.
                            if (engine.slots[2] == null) {
                                short newType = incoming.typeId;
                                if (newType != 33 && newType != 24 && newType != 125 && newType != 85 && newType != 87 && newType != 0 && newType != 20
                                        && newType != 187 && newType != 67 && newType != 35 && GameLogic.getShortValue(1, (GameEngine) incoming.slots[15]) != 0) {
                                    GameEngine entries = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[19];
                                    Util.addEntry((GameEngine) incoming.slots[15], GameLogic.getIntValue(7, incoming), (byte) 1, entries);
                                }
                                int outgoingNumber;
                                if (engine.slots[3] == null) {
                                    outgoingNumber = 0;
                                } else {
                                    outgoingNumber = GameLogic.getTypeValue((GameEngine) engine.slots[3]);
                                }
                                switch (incoming.typeId) {
                                    case 12:
                                    case 19:
                                    case 44:
                                    case 60:
                                    case 63:
                                    case 76:
                                    case 100:
                                    case 164:
                                    case 181:
                                    case 193:
                                        GameLogic.refreshDisplay(incoming);
                                        break;
                                    case 134:
                                        GameCore.attach((GameEngine) incoming.slots[11], (GameEngine) GameLogic.getRootEngine().slots[8]);
                                        setInt(8, outgoingNumber, incoming);
                                        incoming.round = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (GameCore.getState(incoming) == 6) {
                            int ready;
                            switch (incoming.typeId) {
                                case 12:
                                case 19:
                                case 44:
                                case 60:
                                case 63:
                                case 76:
                                case 100:
                                case 164:
                                case 181:
                                case 193:
                                    if (!GameLogic.hasValidChild((byte) 12, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[0])) {
                                        ready = 1;
                                        break;
                                    }
                                    ready = 0;
                                    break;
                                case 134:
                                    ready = 0;
                                    if ((byte) incoming.round != 3 && (byte) incoming.round != 4 && (byte) incoming.round != 5) {
                                        break;
                                    }
                                    ready = 1;
                                    break;
                                default:
                                    ready = 1;
                                    break;
                            }
                            if (ready != 0) {
                                GameCore.setIntAt(1, 0, shared);
                                // Once ready, the top moves to slot 0 and slot 1 is cleared. A
                                // queued engine is handed over through transfer in place of a
                                // plain start.
                                engine.slots[0] = incoming;
                                engine.slots[1] = null;
                                GameCore.setState(7, incoming);
                                if (engine.slots[2] != null) {
                                    GameCore.transfer((GameEngine) engine.slots[2], incoming, engine);
                                    engine.slots[2] = null;
                                } else {
                                    Util.start(incoming);
                                }
                            }
                        }
                    }
                }
                // This removal keeps running on every tick until isFinal reports true.
                if (!isFinal(engine)) {
                    Util.removeFrom((GameEngine) engine.slots[4], (GameEngine) GameLogic.getRootEngine().slots[8]);
                }
                return;
            }
            case 66: {
                switch ((byte) engine.round) {
                    case 0: {
                        GameEngine seatTable = (GameEngine) engine.slots[3];
                        int active = 0;
                        // Counts the seats whose action code is non-zero. The loop stops early as
                        // soon as a second one is found, which is enough to know there are at
                        // least two.
                        int seatCount = GameCore.seatCount((GameEngine) seatTable.slots[8]);
                        short seat = 0;
                        int atMostOne;
                        while (true) {
                            if (seat >= seatCount) {
                                atMostOne = 1;
                                break;
                            }
                            int idle;
                            if (GameCore.getActionCode(GameCore.getChildAt((byte) seat, (GameEngine) seatTable.slots[8])) == 0) {
                                idle = 1;
                            } else {
                                idle = 0;
                            }
                            if (idle == 0 && ++active > 1) {
                                atMostOne = 0;
                                break;
                            }
                            seat++;
                        }
                        // Status 1 is set only when at least two seats are active and the total is
                        // active. In every other case status 10 is set.
                        if (atMostOne == 0 && isActive(Util.localSeat((GameEngine) ((GameEngine) engine.slots[3]).slots[8]))) {
                            setStatus((byte) 1, engine);
                        } else {
                            setStatus((byte) 10, engine);
                        }
                        GameEngine bead = ((GameEngine[]) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[4])[17];
                        // While the bead in shared slot 4 entry 17 is active, each category's
                        // field 2 is added to its own amount and to the sum, the sum is stored,
                        // and the bead is consumed so this happens only once.
                        if (GameLogic.isActive(bead) && !GameLogic.hasStateTwo((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[11])) {
                            GameEngine categories = (GameEngine) ((GameEngine) engine.slots[2]).slots[19];
                            int count = GameCore.seatCount(categories);
                            int total = 0;
                            for (int j = 0; j < count; j++) {
                                GameEngine category = GameCore.getChildAt((byte) j, categories);
                                total += GameLogic.getIntValue(2, category);
                                addAmount(GameLogic.getIntValue(2, category), category);
                            }
                            Util.setRemaining(total, Util.localSeat(categories));
                            GameLogic.clearByType(categories);
                            setStatus((byte) 10, engine);
                            Util.consume(bead);
                        }
                        // When the entry-4 item is active the total is set to zero instead. It is
                        // checked after the bead, so it overrides a total the bead just set.
                        GameEngine empty = ((GameEngine[]) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[4])[4];
                        if (GameLogic.isActive(empty)) {
                            GameEngine categories = (GameEngine) ((GameEngine) engine.slots[2]).slots[19];
                            Util.setRemaining(0, Util.localSeat(categories));
                            GameLogic.clearByType(categories);
                            setStatus((byte) 10, engine);
                            Util.consume(empty);
                        }
                        break;
                    }
                    default:
                        break;
                }
                flushPending(engine);
                return;
            }
            case 70:
            case 160:
            case 200:
                update(step, amount, (GameEngine) engine.slots[5]);
                return;
            case 75: {
                // The millisecond time is cut to int. The difference stays correct across the wrap
                // as long as a single call lasts less than about 24 days.
                int startTime = (int) System.currentTimeMillis();
                switch ((byte) engine.index) {
                    case 0: {
                        byte[] pair = new byte[2];
                        // Phase 0 fills a symmetric pair table in slot 6, resuming at state.
                        // Each unordered pair of cards is evaluated only once.
                        for (int pos = engine.state; pos < ((ByteBuffer) engine.slots[3]).size; pos++) {
                            byte firstCard = ((ByteBuffer) engine.slots[3]).data[pos];
                            pair[0] = firstCard;
                            for (int k = pos + 1; k < ((ByteBuffer) engine.slots[3]).size; k++) {
                                byte secondCard = ((ByteBuffer) engine.slots[3]).data[k];
                                pair[1] = secondCard;
                                int result = decodeHeader(pair, (GameEngine) engine.slots[5]);
                                short firstIndex = Util.cardIndex(firstCard);
                                short secondIndex = Util.cardIndex(secondCard);
                                ((int[][]) engine.slots[6])[firstIndex][secondIndex] = result;
                                ((int[][]) engine.slots[6])[secondIndex][firstIndex] = result;
                                // In round 2 the largest low nibble of the results is tracked in
                                // stage.
                                if ((byte) engine.round == 2) {
                                    byte rank = (byte) (result & 0xf);
                                    if (rank > (byte) engine.stage) {
                                        engine.stage = rank;
                                    }
                                }
                            }
                            // spread the work over several frames when a time budget is set
                            if ((int) System.currentTimeMillis() - startTime > GameLogic.getIntValue(1, engine) && GameLogic.getIntValue(1, engine) != 0) {
                                engine.state = (short) (pos + 1);
                                return;
                            }
                        }
                        // The table is complete at this point. index 1 switches to the comparison
                        // phase, and state has to be reset for it, since phase 1 reads it as its
                        // starting row.
                        GameLogic.applyStep(engine);
                        engine.index = 1;
                        return;
                    }
                    case 1: {
                        // A candidate whose own state is 0 is skipped without any comparison
                        // work.
                        if (((GameEngine) ((Vector) engine.slots[7]).elementAt(engine.phase)).state == 0) {
                            GameCore.nextCandidate(engine);
                            return;
                        }
                        for (int pos = engine.state; pos < ((ByteBuffer) engine.slots[4]).size; pos++) {
                            byte firstCard = ((ByteBuffer) engine.slots[4]).data[pos];
                            for (int k = pos + 1; k < ((ByteBuffer) engine.slots[4]).size; k++) {
                                byte secondCard = ((ByteBuffer) engine.slots[4]).data[k];
                                short firstIndex = Util.cardIndex(firstCard);
                                short secondIndex = Util.cardIndex(secondCard);
                                // Every pair in slot 4 is compared with the value in field 5, and
                                // the results are counted into greater (field 2), less (field 3)
                                // and equal (field 4).
                                int result = ((int[][]) engine.slots[6])[firstIndex][secondIndex];
                                short order = compareBits(GameLogic.getIntValue(5, engine), result);
                                if (order > 0) {
                                    setInt(2, GameLogic.getIntValue(2, engine) + 1, engine);
                                } else if (order < 0) {
                                    setInt(3, GameLogic.getIntValue(3, engine) + 1, engine);
                                } else {
                                    setInt(4, GameLogic.getIntValue(4, engine) + 1, engine);
                                }
                            }
                            if ((int) System.currentTimeMillis() - startTime > GameLogic.getIntValue(1, engine) && GameLogic.getIntValue(1, engine) != 0) {
                                engine.state = (short) (pos + 1);
                                return;
                            }
                        }
                        GameEngine candidate = (GameEngine) ((Vector) engine.slots[7]).elementAt(engine.phase);
                        // Equals (greater + equal) / total in 8.8 fixed point, where 256 means
                        // 1.0. For example, 30 greater, 10 less and 0 equal give 192. If no pairs
                        // were counted the divisor is 0 and this throws.
                        int winShare = (int) (((long) ((GameLogic.getIntValue(2, engine) << 8) + (GameLogic.getIntValue(4, engine) << 8)) << 8)
                                / ((GameLogic.getIntValue(2, engine) << 8) + (GameLogic.getIntValue(3, engine) << 8) + (GameLogic.getIntValue(4, engine) << 8)));
                        ((int[]) candidate.slots[13])[(byte) engine.round] = winShare;
                        // The draw analysis runs only for rounds 0 and 1. In later rounds -256 is
                        // stored in place of a score.
                        if ((byte) engine.round < 2) {
                            byte[] pair = (byte[]) candidate.slots[2];
                            byte first = pair[0];
                            byte second = pair[1];
                            byte[] board = (byte[]) engine.slots[2];
                            int boardCount = GameLogic.getIntValue(0, engine);
                            // Seven bytes hold the board (boardCount must be 5 or fewer) followed
                            // by the two candidate cards.
                            byte[] cards = new byte[7];
                            copyBytes(board, cards, boardCount);
                            cards[boardCount] = first;
                            int next = boardCount + 1;
                            cards[next] = second;
                            int cardCount = next + 1;
                            int handValue = GameCore.evaluate(cards, cardCount, new GameEngine(95));
                            int overcards = 0;
                            int straightDraw = 0;
                            int straightOuts = 0;
                            int flushDraw = 0;
                            int bothUsed = 0;
                            int firstInFlush = 0;
                            int secondInFlush = 0;
                            int checkOvercards = 1;
                            int checkStraight = 1;
                            int checkFlush = 1;
                            // A low nibble of 5 or more from evaluate turns all draw checks off. A
                            // value of 4 keeps only the flush check.
                            if ((byte) (handValue & 0xf) >= 5) {
                                checkOvercards = 0;
                                checkStraight = 0;
                                checkFlush = 0;
                            } else if ((byte) (handValue & 0xf) == 4) {
                                checkOvercards = 0;
                                checkStraight = 0;
                            }
                            if (checkOvercards != 0) {
                                int firstOver = 1;
                                int secondOver = 1;
                                for (int k = 0; k < boardCount; k++) {
                                    byte card = board[k];
                                    // A card counts as an over card only if its low nibble is
                                    // strictly higher than every board card's. Ties do not count.
                                    if ((first & 0xf) <= (card & 0xf)) {
                                        firstOver = 0;
                                    }
                                    if ((second & 0xf) <= (card & 0xf)) {
                                        secondOver = 0;
                                    }
                                }
                                if (firstOver != 0 && secondOver != 0) {
                                    overcards = 2;
                                } else if (firstOver != 0 || secondOver != 0) {
                                    overcards = 1;
                                }
                            }
                            // The fourteen rank buckets are indexed rank + 1. A rank of 12 is also
                            // put into bucket 0, so it can close a run at the low end.
                            ByteBuffer[] rankBuckets = GameCore.createBuffers(14);
                            ByteBuffer[] suitBuckets = GameCore.createBuffers(4);
                            if (checkStraight != 0 || checkFlush != 0) {
                                for (int k = 0; k < cardCount; k++) {
                                    byte card = cards[k];
                                    int rank = card & 0xf;
                                    GameCore.add(card, rankBuckets[rank + 1]);
                                    if (rank == 12) {
                                        GameCore.add(card, rankBuckets[0]);
                                    }
                                    // Bits 4 and 5 of a card choose one of four suit buckets.
                                    GameCore.add(card, suitBuckets[(card & 0x30) >> 4]);
                                }
                            }
                            if (checkStraight != 0) {
                                ByteBuffer runCards = new ByteBuffer();
                                for (int k = 0; k < 13; k++) {
                                    // Each rank in turn gets a placeholder card with the 0x20 bits
                                    // set. If it completes a run of five buckets in a row, that
                                    // rank counts as an out.
                                    byte placeholder = (byte) ((0 | (byte) k) & 0xf | 0x20);
                                    GameCore.add(placeholder, rankBuckets[k + 1]);
                                    if (k == 12) {
                                        GameCore.add(placeholder, rankBuckets[0]);
                                    }
                                    int run = 1;
                                    int last = -2;
                                    // The run length stops at 5. runCards collects the real cards of
                                    // the current run and is cleared whenever the run is broken.
                                    for (int r = 0; r < 14 && run < 5; r++) {
                                        if (rankBuckets[r].size > 0) {
                                            if (r == last + 1) {
                                                run++;
                                            } else {
                                                run = 1;
                                                runCards.size = 0;
                                            }
                                            last = r;
                                            for (int m = 0; m < rankBuckets[r].size; m++) {
                                                byte card = rankBuckets[r].data[m];
                                                if (card != placeholder) {
                                                    GameCore.add(card, runCards);
                                                }
                                            }
                                        }
                                    }
                                    // The placeholder is taken out of the rank buckets before the
                                    // next rank is tried, so placeholders never build up.
                                    ByteBuffer bucket = rankBuckets[k + 1];
                                    int at = GameLogic.indexOfByte(placeholder, bucket);
                                    if (at >= 0) {
                                        removeAt(at, bucket);
                                    }
                                    if (k == 12) {
                                        ByteBuffer aceLow = rankBuckets[0];
                                        int atLow = GameLogic.indexOfByte(placeholder, aceLow);
                                        if (atLow >= 0) {
                                            removeAt(atLow, aceLow);
                                        }
                                    }
                                    // An out is counted only if one or both candidate cards are
                                    // part of the run. When the used candidate's rank is already
                                    // paired, the count is taken back.
                                    if (run == 5) {
                                        if (straightOuts == 0) {
                                            bothUsed = 0;
                                        }
                                        if (straightOuts == 0 || straightOuts == 1) {
                                            int firstUsed;
                                            if (GameLogic.indexOfByte(first, runCards) != -1) {
                                                firstUsed = 1;
                                            } else {
                                                firstUsed = 0;
                                            }
                                            int secondUsed;
                                            if (GameLogic.indexOfByte(second, runCards) != -1) {
                                                secondUsed = 1;
                                            } else {
                                                secondUsed = 0;
                                            }
                                            int counted = 0;
                                            if (straightOuts == 1 && bothUsed != 0 && firstUsed != 0 && secondUsed != 0
                                                    || firstUsed != 0 && secondUsed != 0) {
                                                straightOuts++;
                                                bothUsed = 1;
                                                counted = 1;
                                            } else if (firstUsed != 0 || secondUsed != 0) {
                                                straightOuts++;
                                                bothUsed = 0;
                                                counted = 1;
                                            }
                                            if (counted != 0) {
                                                int firstRank = first & 0xf;
                                                int secondRank = second & 0xf;
                                                if (bothUsed != 0) {
                                                    if (firstRank == secondRank && rankBuckets[firstRank + 1].size > 2) {
                                                        straightOuts--;
                                                    } else if (firstRank == secondRank) {
                                                        bothUsed = 0;
                                                    } else if (rankBuckets[firstRank + 1].size > 1 && rankBuckets[secondRank + 1].size > 1) {
                                                        straightOuts--;
                                                    } else if (rankBuckets[firstRank + 1].size > 1 || rankBuckets[secondRank + 1].size > 1) {
                                                        bothUsed = 0;
                                                    }
                                                } else if (firstUsed != 0) {
                                                    if (rankBuckets[firstRank + 1].size > 1) {
                                                        straightOuts--;
                                                    }
                                                } else if (secondUsed != 0 && rankBuckets[secondRank + 1].size > 1) {
                                                    straightOuts--;
                                                }
                                            }
                                        }
                                        runCards.size = 0;
                                    }
                                }
                                // The straight draw flag means at least one rank was counted as an
                                // out.
                                if (straightOuts >= 1) {
                                    straightDraw = 1;
                                }
                            }
                            if (checkFlush != 0) {
                                for (int k = 0; k < 4; k++) {
                                    // A flush draw is exactly four cards of one suit. It is
                                    // dropped unless at least one candidate card belongs to it.
                                    if (suitBuckets[k].size == 4) {
                                        flushDraw = 1;
                                        for (int m = 0; m < 4; m++) {
                                            byte suitCard = suitBuckets[k].data[m];
                                            if (first == suitCard) {
                                                firstInFlush = 1;
                                            }
                                            if (second == suitCard) {
                                                secondInFlush = 1;
                                            }
                                        }
                                    }
                                }
                                if (firstInFlush == 0 && secondInFlush == 0) {
                                    flushDraw = 0;
                                }
                            }
                            // Hand class runs from -1 for no draw up to 11, combining straight,
                            // flush, double outs and over cards.
                            int handClass;
                            if (straightDraw != 0) {
                                if (flushDraw != 0) {
                                    if (straightOuts == 2) {
                                        if (overcards == 2) {
                                            handClass = 8;
                                        } else {
                                            handClass = 9;
                                        }
                                    } else if (overcards == 2) {
                                        handClass = 10;
                                    } else {
                                        handClass = 11;
                                    }
                                } else if (straightOuts == 2) {
                                    if (overcards == 2) {
                                        handClass = 4;
                                    } else {
                                        handClass = 5;
                                    }
                                } else if (overcards == 2) {
                                    handClass = 6;
                                } else {
                                    handClass = 7;
                                }
                            } else if (flushDraw != 0) {
                                if (overcards == 2) {
                                    handClass = 2;
                                } else {
                                    handClass = 3;
                                }
                            } else if (overcards == 2) {
                                handClass = 0;
                            } else if (overcards == 1) {
                                handClass = 1;
                            } else {
                                handClass = -1;
                            }
                            // The scores are in 8.8 fixed point, for example 4864 = 19.0. Round 0
                            // scores more than round 1, and a matching board pattern or three of a
                            // suit takes off 5.0.
                            int score = 0;
                            switch (handClass) {
                                case 0:
                                    if ((byte) engine.round == 0) {
                                        score = 4864;
                                        break;
                                    }
                                    score = 2560;
                                    break;
                                case 1:
                                    if ((byte) engine.round == 0) {
                                        score = 3584;
                                        break;
                                    }
                                    score = 1280;
                                    break;
                                case 2:
                                    if ((byte) engine.round == 0) {
                                        score = 12288;
                                    } else {
                                        score = 7680;
                                    }
                                    if (Util.matchesPattern((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine))) {
                                        score -= 1280;
                                    }
                                    break;
                                case 3:
                                    if ((byte) engine.round == 0) {
                                        score = 11264;
                                    } else {
                                        score = 6400;
                                    }
                                    if (Util.matchesPattern((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine))) {
                                        score -= 1280;
                                    }
                                    break;
                                case 4: {
                                    int most = GameLogic.findMostFrequent((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine));
                                    if ((byte) engine.round == 0) {
                                        score = 11520;
                                        if (most == 3) {
                                            score = 8960;
                                        }
                                        break;
                                    }
                                    score = 6400;
                                    if (most == 4) {
                                        score = 3840;
                                        break;
                                    }
                                    if (most == 3) {
                                        score = 5120;
                                    }
                                    break;
                                }
                                case 5: {
                                    int most = GameLogic.findMostFrequent((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine));
                                    if ((byte) engine.round == 0) {
                                        score = 9728;
                                        if (most == 3) {
                                            score = 7680;
                                        }
                                        break;
                                    }
                                    score = 5632;
                                    if (most >= 3) {
                                        score = 4352;
                                    }
                                    break;
                                }
                                case 6:
                                    if ((byte) engine.round == 0) {
                                        score = 8192;
                                    } else {
                                        score = 5120;
                                    }
                                    if (GameLogic.findMostFrequent((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine)) >= 3) {
                                        score -= 1280;
                                    }
                                    break;
                                case 7:
                                    if ((byte) engine.round == 0) {
                                        score = 6656;
                                    } else {
                                        score = 3840;
                                    }
                                    if (GameLogic.findMostFrequent((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine)) >= 3) {
                                        score -= 1280;
                                    }
                                    break;
                                case 8:
                                    if ((byte) engine.round == 0) {
                                        score = 16640;
                                    } else {
                                        score = 10752;
                                    }
                                    if (Util.matchesPattern((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine))) {
                                        score -= 1280;
                                    }
                                    break;
                                case 9:
                                    if ((byte) engine.round == 0) {
                                        score = 14848;
                                        break;
                                    }
                                    score = 9216;
                                    break;
                                case 10:
                                    if ((byte) engine.round == 0) {
                                        score = 14336;
                                        break;
                                    }
                                    score = 9216;
                                    break;
                                case 11:
                                    if ((byte) engine.round == 0) {
                                        score = 12800;
                                        break;
                                    }
                                    score = 7936;
                                    break;
                                default:
                                    break;
                            }
                            // Every draw class from 2 upward loses another 5.0.
                            if (handClass >= 2) {
                                score -= 1280;
                            }
                            if (handClass != -1) {
                                // This integer division truncates. For example, 4864 / 100 gives
                                // 48.
                                score /= 100;
                            }
                            ((int[]) candidate.slots[12])[(byte) engine.round] = score;
                        } else {
                            ((int[]) candidate.slots[12])[(byte) engine.round] = -256;
                        }
                        ((boolean[]) candidate.slots[8])[(byte) engine.round] = true;
                        GameCore.nextCandidate(engine);
                        return;
                    }
                    default:
                        return;
                }
            }
            case 85:
                // index 0 is idle. Otherwise the engine only advances while the child in slot 28
                // has stage 0, and it aborts if the child's round is set.
                switch ((byte) engine.index) {
                    case 0:
                        return;
                    default:
                        if (((GameEngine) engine.slots[28]).stage != 0) {
                            return;
                        }
                        GameCore.advance(step, amount, engine);
                        if (Util.awaitsLocalChoice((GameEngine) engine.slots[28])) {
                            return;
                        }
                        if (((GameEngine) engine.slots[28]).round != 0) {
                            Util.abort(engine);
                            return;
                        } else if (((byte) engine.index) == 1) {
                            update(step, amount, (GameEngine) engine.slots[28]);
                            return;
                        } else {
                            return;
                        }
                }
            case 87:
                // An 87 lasts at most 10000 units of amount. When its counter passes that, it
                // removes itself and sends event -99.
                setInt(6, GameLogic.getIntValue(6, engine) + amount, engine);
                if (GameLogic.getIntValue(6, engine) > 10000) {
                    Util.removeFrom((GameEngine) engine.slots[11], (GameEngine) GameLogic.getRootEngine().slots[8]);
                    GameCore.sendEvent(-99, engine);
                    return;
                }
                return;
            case 90:
            case 158:
            case 206: {
                // Two countdowns run in order. When field 1 reaches zero, event -80 is sent and
                // the engine removes itself. Field 2 is used only after field 1 is used up, and
                // reaching zero there resets the engine.
                int remaining = GameLogic.getIntValue(1, engine);
                if (remaining > 0) {
                    setInt(1, remaining - amount, engine);
                    if (GameLogic.getIntValue(1, engine) <= 0) {
                        GameCore.sendEvent(-80, (GameEngine) engine.slots[1]);
                        Util.removeFrom(engine, (GameEngine) GameLogic.getRootEngine().slots[8]);
                        return;
                    }
                    return;
                }
                remaining = GameLogic.getIntValue(2, engine);
                if (remaining > 0) {
                    setInt(2, remaining - amount, engine);
                    if (GameLogic.getIntValue(2, engine) <= 0) {
                        GameCore.reset(engine);
                        return;
                    }
                    return;
                }
                Util.finish(engine);
                return;
            }
            case 91:
                // With mode 17, field 1 counts up to 3000 and then switches state once, with stage
                // set to 1 so this runs only one time. In the other modes field 2 counts up to
                // 3000 and completes the engine.
                if (GameLogic.getIntValue(0, engine) == 17 && engine.stage == 0) {
                    setInt(1, GameLogic.getIntValue(1, engine) + amount, engine);
                    if (GameLogic.getIntValue(1, engine) >= 3000) {
                        GameLogic.initCommands(2);
                        engine.stage = 1;
                        setInt(3, 0, engine);
                        setInt(2, 0, engine);
                        return;
                    }
                } else {
                    if (GameLogic.getIntValue(0, engine) != 17 && engine.stage == 0) {
                        Util.removeFrom((GameEngine) engine.slots[1], (GameEngine) GameLogic.getRootEngine().slots[8]);
                        return;
                    }
                    if (GameLogic.getIntValue(0, engine) != 17) {
                        setInt(2, GameLogic.getIntValue(2, engine) + amount, engine);
                        if (GameLogic.getIntValue(2, engine) >= 3000) {
                            Util.complete(engine);
                        }
                    }
                }
                return;
            case 103:
                // Types 103 and 169 share this code. The flags check chooses between close and
                // finishRound, so the same block works for both.
                if (engine.round != 0) {
                    if (engine.typeId != 169) {
                        GameLogic.finishRound(engine);
                    } else {
                        Util.close(engine);
                    }
                }
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 111:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 124: {
                GameEngine script = (GameEngine) ((GameEngine) engine.slots[12]).slots[1];
                GameEngine shared = GameLogic.getRootEngine();
                // The action is looked up in the child's table at index field 0. Each later block
                // runs only if nextStep returned the next number, which lets several steps finish
                // in one tick.
                int action = ((int[]) script.slots[1])[GameLogic.getIntValue(0, script)];
                int currentStep = action;
                if (action == 2) {
                    GameEngine transitionLayer = (GameEngine) ((GameEngine) shared.slots[12]).slots[12];
                    // stage marks that the reset for the current step has already happened. The
                    // reset is not repeated while the step waits to complete.
                    if (script.stage == 0) {
                        GameCore.reset(transitionLayer);
                        script.stage = 1;
                    }
                    if (GameCore.isComplete(transitionLayer)) {
                        GameLogic.setVisible(true, transitionLayer);
                        GameCore.nextStep(script);
                    }
                } else if (action == 4) {
                    GameEngine[] records = (GameEngine[]) ((GameEngine) shared.slots[12]).slots[6];
                    GameCore.prepare(0, records[0]);
                    GameCore.prepare(0, records[1]);
                    GameEngine firstRecord = records[0];
                    GameEngine secondRecord = records[1];
                    // The shorter sequence is merged into the longer one, and the result stays in
                    // entry 0.
                    if (GameLogic.getIntValue(1, secondRecord) > GameLogic.getIntValue(1, firstRecord)) {
                        copyBuffer((ShortSeq) firstRecord.slots[2], (ShortSeq) secondRecord.slots[2]);
                        records[0] = secondRecord;
                        records[1] = null;
                    } else {
                        copyBuffer((ShortSeq) secondRecord.slots[2], (ShortSeq) firstRecord.slots[2]);
                        records[1] = null;
                    }
                    GameLogic.clearSlot(0, records);
                    GameLogic.clearSlot(1, records);
                    GameLogic.clearSlot(4, records);
                    GameLogic.clearSlot(5, records);
                    GameLogic.clearSlot(6, records);
                    GameLogic.clearSlot(7, records);
                    currentStep = GameCore.nextStep(script);
                }
                if (currentStep == 5) {
                    short locale;
                    // Round 2 means the locale is taken from getLocale. Values 1 and 2, and the
                    // current mode, are left as they are.
                    if ((locale = ((GameEngine) ((GameEngine) shared.slots[12]).slots[13]).round) == 2) {
                        locale = getLocale();
                    }
                    if (locale != 2 && locale != 1 && locale != GameLogic.getCurrentIndex()) {
                        Util.applyLocale(locale);
                    }
                    currentStep = GameCore.nextStep(script);
                }
                if (currentStep == 6) {
                    GameEngine toActivate = (GameEngine) ((GameEngine) shared.slots[12]).slots[15];
                    if (script.stage == 0) {
                        GameCore.reset(toActivate);
                        script.stage = 1;
                    }
                    if (GameCore.isComplete(toActivate)) {
                        GameLogic.setUpByType(toActivate);
                        currentStep = GameCore.nextStep(script);
                    }
                }
                if (currentStep == 7) {
                    Util.postEvent(-101, (GameEngine) ((GameEngine) shared.slots[12]).slots[5]);
                    currentStep = GameCore.nextStep(script);
                }
                // Step 8 is the end. The engine removes itself and clears its own back reference
                // in slot 12.
                if (currentStep == 8) {
                    Util.removeFrom(engine, (GameEngine) GameLogic.getRootEngine().slots[8]);
                    ((GameEngine) engine.slots[12]).slots[1] = null;
                    return;
                }
                return;
            }
            case 126:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 129:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 134: {
                GameCore.advance(step, amount, engine);
                int busy;
                // The staged reveal waits while any kind 6, 10, 12, 4 or 5 child of slot 16 is
                // still valid, or while the engine is busy. Only one round is advanced per idle
                // tick.
                if (GameLogic.hasValidChild((byte) 6, (GameEngine) engine.slots[16]) || GameLogic.hasValidChild((byte) 10, (GameEngine) engine.slots[16]) || GameLogic.hasValidChild((byte) 12, (GameEngine) engine.slots[16]) || GameLogic.hasValidChild((byte) 4, (GameEngine) engine.slots[16]) || GameLogic.hasValidChild((byte) 5, (GameEngine) engine.slots[16])) {
                    busy = 1;
                } else {
                    busy = 0;
                }
                if ((busy != 0) || GameCore.isBusy(engine)) {
                    return;
                }
                switch ((byte) engine.round) {
                    case 0:
                        selectRange((byte) 6, (byte) 1, (GameEngine) engine.slots[16]);
                        engine.round = 1;
                        return;
                    case 1:
                        GameLogic.refreshDisplay(engine);
                        engine.round = 2;
                        return;
                    case 2:
                        selectRange((byte) 4, (byte) 1, (GameEngine) engine.slots[16]);
                        engine.round = 3;
                        return;
                    case 3:
                        selectRange((byte) 5, (byte) 1, (GameEngine) engine.slots[16]);
                        engine.round = 4;
                        return;
                    case 4: {
                        GameEngine pot = (GameEngine) engine.slots[13];
                        if (pot.slots[2] != null) {
                            GameLogic.setVisible(true, (GameEngine) pot.slots[2]);
                        }
                        GameEngine seq = (GameEngine) pot.slots[1];
                        Util.setText(new ShortSeq(0), seq);
                        GameLogic.setVisible(true, pot);
                        engine.round = 5;
                        return;
                    }
                    case 5:
                        Util.finalizeRound(engine);
                        return;
                    default:
                        return;
                }
            }
            case 145:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 164:
                GameCore.advance(step, amount, engine);
                // The round-end stages (updateState) go on while no result action is pending: an
                // action they start (index) is done with when the screen's popup is closed
                // (GameLogic.afterExecute sets index -1).
                if ((byte) engine.index == -1) {
                    updateState(engine);
                }
                // The action in slot 7 fires only when it is complete, has action code 4, and is
                // not locked.
                if (engine.slots[7] != null && GameCore.isComplete((GameEngine) engine.slots[7]) && GameCore.getActionCode((GameEngine) engine.slots[7]) == 4 && !GameLogic.isFlagged((GameEngine) engine.slots[7])) {
                    GameLogic.handleNodeType((GameEngine) engine.slots[7]);
                    return;
                }
                return;
            case 169:
                if (engine.round != 0) {
                    if (engine.typeId != 169) {
                        GameLogic.finishRound(engine);
                    } else {
                        Util.close(engine);
                    }
                }
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 205:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            default:
                return;
        }
        // This is only reached by the break group. Every other case returns before getting here.
        GameCore.advance(step, amount, engine);
    }


    public static void drawNode(GameEngine engine, GameEngine src) {
        switch (src.typeId) {
            case 69:
                paintRegion(src.index, src.count, src.state, src.round,
                        src.phase != 0,
                        ((short[]) src.slots[2])[0],
                        ((short[]) src.slots[2])[1],
                        ((short[]) src.slots[2])[2], engine);
                return;
            case 174: {
                if (src.slots[5] == null)
                    return;
                GameEngine image = (GameEngine) src.slots[5];
                Util.drawWidget(Util.getSource(0, src), engine, src.index, src.count, src.state, src.round, src.phase != 0,
                        src.seat != 0, src.dealer != 0, GameLogic.getShortValue(0, src) != 0, image);
                return;
            }
            case 178: {
                ShortSeq text = (ShortSeq) src.slots[5];
                GameEngine font = (GameEngine) src.slots[4];
                // An empty text buffer draws nothing, whatever the font.
                if (text.values[0] != 0) {
                    if (font == null) {
                        return;
                    }
                    if (src.phase != 0 && GameLogic.getShortValue(1, src) > 1) {
                        // each entry packs the last character index in the high half and the first in the low half
                        int[] lineRanges = (int[]) src.slots[6];
                        short lineCount = GameLogic.getShortValue(1, src);
                        short baseX = src.index;
                        short baseY = src.count;
                        short boxWidth = src.state;
                        short boxHeight = src.round;
                        short firstLine = GameLogic.getShortValue(0, src);
                        byte align = (byte) src.dealer;
                        short[] lineWidths = (short[]) src.slots[7];
                        if (font == null) {
                            return;
                        }
                        int lineHeight = GameCore.getLineHeight(font);
                        // The first line is measured without the inter-line gap, so a line hidden
                        // above only counts once its glyph part, not its gap, is past the clip
                        // top.
                        int firstLineHeight = lineHeight - GameCore.getLineGap(font);
                        short screenX = (short) (baseX + engine.phase);
                        short originY = engine.seat;
                        short screenY = (short) (baseY + originY);
                        // Sums are cast back to short so the comparison matches the 16-bit
                        // coordinates the engine stores.
                        boolean fitsHorizontally = screenX >= engine.index
                                && (short) (screenX + boxWidth - 1) <= (short) (engine.index + engine.state - 1);
                        short clipTop = engine.count;
                        short clipBottom = (short) (engine.count + engine.round - 1);
                        short boxBottom = (short) (screenY + boxHeight - 1);
                        int hiddenAbove = clipTop - screenY;
                        int line = firstLine;
                        int visibleTop = screenY;
                        // skip the lines that lie above the clip area
                        if (hiddenAbove > 0) {
                            visibleTop = screenY + hiddenAbove;
                            if (hiddenAbove > firstLineHeight) {
                                // Example: firstLineHeight 10, lineHeight 12, hiddenAbove 30 gives
                                // line = firstLine + 1 + 20/12 = firstLine + 2; every later line
                                // is then a full lineHeight tall.
                                line = firstLine + 1 + (hiddenAbove - firstLineHeight) / lineHeight;
                                firstLineHeight = lineHeight;
                            }
                        }
                        // Nothing is drawn when every stored line lies above the clip area.
                        if (line > lineCount - 1) {
                            return;
                        }
                        short visibleBottom = boxBottom;
                        if (boxBottom > clipBottom) {
                            visibleBottom = clipBottom;
                        }
                        int skippedHeight = (line - firstLine) * lineHeight;
                        // drawY is back in box-local coordinates, so the engine origin added for
                        // the clip test is taken off again.
                        short drawY = (short) (screenY - engine.seat + skippedHeight);
                        int visibleTopLocal = visibleTop - originY;
                        int visibleBottomLocal = visibleBottom - originY;
                        int index = line;
                        int lineTop = baseY + skippedHeight;
                        int lineEnd = lineTop + firstLineHeight;
                        do {
                            // A line is flagged unclipped only when the whole box fits
                            // horizontally and the line lies fully inside the visible vertical
                            // range; otherwise drawText must clip it.
                            engine.stage = (short) ((fitsHorizontally && lineTop >= visibleTopLocal
                                    && lineEnd - 1 <= visibleBottomLocal) ? 1 : 0);
                            // Both indices are inclusive, so the character count is end - start +
                            // 1.
                            int end = lineRanges[index] >> 16;
                            int start = lineRanges[index] & 0xffff;
                            GameLogic.drawText(engine, text,
                                    (short) (baseX + GameCore.alignOffset(align, boxWidth, lineWidths[index])), drawY,
                                    start, end - start + 1, font);
                            drawY += lineHeight;
                            // The loop always draws at least the first visible line; it stops once
                            // the next line's top passes the visible bottom or the stored lines
                            // run out.
                            index++;
                            lineTop = lineEnd;
                            lineEnd += lineHeight;
                        } while (index < lineCount && lineTop <= visibleBottomLocal);
                        // The unclipped flag is reset so later draws on this engine clip again.
                        engine.stage = 0;
                        return;
                    }
                    short baseX = src.index;
                    short baseY = src.count;
                    short boxWidth = src.state;
                    short boxHeight = src.round;
                    byte align = (byte) src.dealer;
                    int length = ((int[]) src.slots[3])[0];
                    short lineWidth = ((short[]) src.slots[7])[0];
                    if (text.values[0] == 0) {
                        return;
                    }
                    short drawX = (short) (baseX + engine.phase);
                    short drawY = (short) (baseY + engine.seat);
                    short recX = engine.index;
                    short recY = engine.count;
                    short recW = engine.state;
                    short recH = engine.round;
                    // When the whole box is inside the clip rectangle, text is drawn with clipping
                    // off; a box that only partly overlaps is drawn clipped, and one outside the
                    // rectangle is skipped.
                    if (drawX >= recX && drawY >= recY && (short) (drawX + boxWidth - 1) <= (short) (recX + recW - 1)
                            && (short) (drawY + boxHeight - 1) <= (short) (recY + recH - 1)) {
                        engine.stage = 1;
                    } else {
                        boolean overlaps = drawX + boxWidth > recX && drawY + boxHeight > recY
                                && recX + recW > drawX && recY + recH > drawY;
                        if (!overlaps)
                            return;
                    }
                    // Single-line text takes its character count from data[3] and its width from
                    // the first entry of data[7] for alignment.
                    GameLogic.drawText(engine, text, (short) (baseX + GameCore.alignOffset(align, boxWidth, lineWidth)),
                            baseY, 0, length, font);
                    engine.stage = 0;
                }
                return;
            }
            case 199: {
                GameEngine img = (GameEngine) src.slots[3];
                if (img == null)
                    return;
                int anchor = 0;
                if (src.phase == 0) {
                    if (src.seat != 0)
                        anchor |= 65536;
                } else {
                    anchor |= 131072;
                    if (src.seat != 0)
                        anchor |= 65536;
                }
                // The low byte is always set; the flags from originX and originY sit in bits 17
                // and 16 above it.
                anchor |= 255;
                anchor = withFlags(anchor, src.dealer != 0, GameLogic.getShortValue(0, src) != 0);
                // Without style or parameter 0 the image goes through the clipped-image path;
                // otherwise it is drawn as a sprite stretched over the node's box.
                if (src.dealer == 0
                        && GameLogic.getShortValue(0, src) == 0) {
                    GameCore.drawClippedImage(img, GameLogic.getX(src), Util.getY(src), (short) 0, (short) 0,
                            getWidth(src), getSlotIndex(src), anchor, engine);
                    return;
                }
                short imgHeight = img.round;
                short imgSpan = getSpan(img);
                drawSprite(img, img.round, getSpan(img), (short) 0, (short) 0, (short) 0, (short) 0, imgHeight,
                        imgSpan, src.index, src.count, src.state, src.round, anchor, engine);
                return;
            }
            case 207: {
                short[] bounds = Util.getBounds(src);
                short sx = bounds[0];
                short sy = bounds[1];
                short sw = bounds[2];
                short sh = bounds[3];
                // each frame takes eight shorts in the table
                int frameCount = ((short[]) ((GameEngine) src.slots[6]).slots[1]).length >> 3;
                GameEngine subForm = (GameEngine) src.slots[6];
                GameEngine panelInfo = (GameEngine) subForm.slots[0];
                short topHeight = GameLogic.readShortAt(0, 3, (short[]) subForm.slots[1]);
                short topMiddleHeight = GameLogic.readShortAt(1, 3, (short[]) subForm.slots[1]);
                short leftWidth = GameLogic.readShortAt(0, 2, (short[]) subForm.slots[1]);
                short rightWidth = GameLogic.readShortAt(2, 2, (short[]) subForm.slots[1]);
                // Derived from frame 2's cells 6 and 4 minus its width; the same offset shifts the
                // right column and, with enough frames, the side and bottom-right pieces.
                int rightInset = GameLogic.readShortAt(2, 6, (short[]) subForm.slots[1])
                        - GameLogic.readShortAt(2, 4, (short[]) subForm.slots[1]) - rightWidth;
                short sideLeftWidth = 0;
                short sideRightWidth = 0;
                short bottomLeftWidth = 0;
                short bottomRightWidth = 0;
                int fitTopHeight = topHeight;
                int fitTopMiddleHeight = topMiddleHeight;
                short bottomHeight = 0;
                int bottomRightInsetY = 0;
                short bottomMiddleHeight = 0;
                int bottomRightInsetX = 0;
                int bottomInsetY = 0;
                int cornerInsetX = 0;
                if (frameCount > 3) {
                    short bottomCell = GameLogic.readShortAt(5, 3, (short[]) subForm.slots[1]);
                    bottomHeight = bottomCell;
                    bottomMiddleHeight = GameLogic.readShortAt(6, 3, (short[]) subForm.slots[1]);
                    sideLeftWidth = GameLogic.readShortAt(3, 2, (short[]) subForm.slots[1]);
                    sideRightWidth = GameLogic.readShortAt(4, 2, (short[]) subForm.slots[1]);
                    bottomLeftWidth = GameLogic.readShortAt(5, 2, (short[]) subForm.slots[1]);
                    bottomRightWidth = GameLogic.readShortAt(7, 2, (short[]) subForm.slots[1]);
                    cornerInsetX = rightInset;
                    bottomRightInsetX = rightInset;
                    bottomInsetY = GameLogic.readShortAt(5, 7, (short[]) subForm.slots[1])
                            - GameLogic.readShortAt(5, 5, (short[]) subForm.slots[1]) - bottomCell;
                    bottomRightInsetY = bottomInsetY;
                }
                int fitBottomHeight = bottomHeight;
                int fitBottomMiddleHeight = bottomMiddleHeight;
                // shrink top and bottom rows when the panel is too low for both
                if (frameCount > 3 && sh < topHeight + bottomHeight) {
                    // Example: sh 20, top 15, bottom 15 gives half 10, so each row gets 10; with
                    // top 6 the bottom row gets 14 and the top keeps its full height.
                    int half = sh / 2;
                    if (topHeight < half) {
                        fitBottomHeight = sh - topHeight;
                    } else if (bottomHeight < half) {
                        fitTopHeight = sh - bottomHeight;
                    } else {
                        fitTopHeight = half;
                        fitBottomHeight = sh - half;
                    }
                    // The middle strips may never be taller than the row they sit in.
                    if (fitTopHeight < topMiddleHeight)
                        fitTopMiddleHeight = fitTopHeight;
                    if (fitBottomHeight < fitBottomMiddleHeight)
                        fitBottomMiddleHeight = fitBottomHeight;
                }
                int fitLeftWidth = leftWidth;
                int fitRightWidth = rightWidth;
                int fitSideLeftWidth = sideLeftWidth;
                int fitBottomLeftWidth = bottomLeftWidth;
                int fitSideRightWidth = sideRightWidth;
                int fitBottomRightWidth = bottomRightWidth;
                // shrink left and right columns when the panel is too narrow for both
                if (sw < leftWidth + rightWidth) {
                    int half = sw / 2;
                    if (leftWidth < half) {
                        fitRightWidth = sw - leftWidth;
                    } else if (rightWidth < half) {
                        fitLeftWidth = sw - rightWidth;
                    } else {
                        fitLeftWidth = half;
                        fitRightWidth = sw - half;
                    }
                    if (fitLeftWidth < fitSideLeftWidth)
                        fitSideLeftWidth = fitLeftWidth;
                    if (fitRightWidth < fitSideRightWidth)
                        fitSideRightWidth = fitRightWidth;
                    // Bottom corners follow the fitted top corners only when the panel is shrunk;
                    // otherwise they keep their own widths.
                    fitBottomLeftWidth = fitLeftWidth;
                    fitBottomRightWidth = fitRightWidth;
                }
                int middleX = sx + fitLeftWidth;
                int middleWidth = sw - fitLeftWidth - fitRightWidth;
                int innerHeight = sh - fitTopHeight - fitBottomHeight;
                int innerWidth = sw - fitSideLeftWidth - fitSideRightWidth;
                int bottomMiddleWidth = sw - fitBottomLeftWidth - fitBottomRightWidth;
                int innerY = sy + fitTopHeight;
                int innerX = sx + fitSideLeftWidth;
                if (frameCount >= 8) {
                    int headerHeight = innerHeight;
                    // The header band is at most 14 pixels high, and less when the inner area is
                    // lower.
                    if (14 < innerHeight)
                        headerHeight = 14;
                    // The body background is painted before the icon, header band and buttons so
                    // they are drawn on top of it.
                    paintRegion((short) innerX, (short) innerY, (short) innerWidth, (short) innerHeight, true,
                            ((short[]) src.slots[7])[0], ((short[]) src.slots[7])[1], ((short[]) src.slots[7])[2],
                            engine);
                    int iconWidth = GameLogic.readShortAt(11, 2, (short[]) subForm.slots[1]);
                    if (innerWidth < iconWidth)
                        iconWidth = innerWidth;
                    int remainingHeight = innerHeight - headerHeight;
                    int iconHeight = GameLogic.readShortAt(11, 3, (short[]) subForm.slots[1]);
                    if (remainingHeight < iconHeight)
                        iconHeight = remainingHeight;
                    int bodyY = innerY + headerHeight;
                    if (Util.hasFlag(2, src)) {
                        Util.drawTile(panelInfo, (short) innerX, (short) bodyY,
                                GameLogic.readShortAt(11, 0, (short[]) subForm.slots[1]),
                                GameLogic.readShortAt(11, 1, (short[]) subForm.slots[1]),
                                (short) iconWidth, (short) iconHeight, false, false,
                                engine);
                    }
                    if (Util.hasFlag(4, src)) {
                        paintRegion((short) innerX, (short) innerY, (short) innerWidth, (short) headerHeight, true,
                                ((short[]) src.slots[8])[0], ((short[]) src.slots[8])[1], ((short[]) src.slots[8])[2],
                                engine);
                    }
                    int buttonWidth = GameLogic.readShortAt(8, 2, (short[]) subForm.slots[1]);
                    if (innerWidth < buttonWidth)
                        buttonWidth = innerWidth;
                    short buttonHeight = GameLogic.readShortAt(8, 3, (short[]) subForm.slots[1]);
                    if (Util.hasFlag(1, src)) {
                        short buttonX = (short) (sx + fitSideLeftWidth + innerWidth - cornerInsetX - buttonWidth);
                        short buttonY = (short) innerY;
                        short buttonSrcX = GameLogic.readShortAt(8, 0, (short[]) subForm.slots[1]);
                        // When the inner area is narrower than the button, the source is moved
                        // right by the shortfall so the button's right part stays visible.
                        int cropX = GameLogic.readShortAt(8, 2, (short[]) subForm.slots[1]) - innerWidth;
                        if (cropX < 0)
                            cropX = 0;
                        Util.drawTile(panelInfo, buttonX, buttonY, (short) (buttonSrcX + cropX),
                                GameLogic.readShortAt(8, 1, (short[]) subForm.slots[1]), (short) buttonWidth,
                                buttonHeight, false, false, engine);
                    }
                    if (Util.hasFlag(32, src) || Util.hasFlag(64, src)) {
                        // Flag 32 takes precedence over 64 when both are set.
                        int frame = Util.hasFlag(32, src) ? 9 : 10;
                        Util.drawTile(panelInfo, (short) (sx + fitBottomLeftWidth),
                                (short) (innerY + innerHeight - bottomInsetY - buttonHeight),
                                GameLogic.readShortAt(frame, 0, (short[]) subForm.slots[1]),
                                GameLogic.readShortAt(frame, 1, (short[]) subForm.slots[1]), (short) buttonWidth,
                                buttonHeight, false, false, engine);
                    }
                }
                // The frame is drawn after the inner content so its edges cover the body's border.
                Util.drawTile(panelInfo, (short) (sx + GameLogic.readShortAt(0, 4, (short[]) subForm.slots[1])),
                        (short) (sy + GameLogic.readShortAt(0, 5, (short[]) subForm.slots[1])),
                        GameLogic.readShortAt(0, 0, (short[]) subForm.slots[1]),
                        GameLogic.readShortAt(0, 1, (short[]) subForm.slots[1]), (short) fitLeftWidth,
                        (short) fitTopHeight, false, false, engine);
                Util.drawTileFill(panelInfo, GameLogic.readShortAt(1, 0, (short[]) subForm.slots[1]),
                        GameLogic.readShortAt(1, 1, (short[]) subForm.slots[1]),
                        GameLogic.readShortAt(1, 2, (short[]) subForm.slots[1]), topMiddleHeight, (short) middleX,
                        (short) (sy + GameLogic.readShortAt(1, 5, (short[]) subForm.slots[1])), (short) middleWidth,
                        (short) fitTopMiddleHeight, engine);
                // The right pieces take their source from the right edge of the frame, shifted by
                // the width cut off, so a narrowed column keeps its outer border.
                Util.drawTile(panelInfo, (short) (middleX + middleWidth - rightInset),
                        (short) (sy + GameLogic.readShortAt(2, 5, (short[]) subForm.slots[1])),
                        (short) (GameLogic.readShortAt(2, 0, (short[]) subForm.slots[1]) + rightWidth - fitRightWidth),
                        GameLogic.readShortAt(2, 1, (short[]) subForm.slots[1]),
                        (short) fitRightWidth, (short) fitTopHeight, false, false, engine);
                if (frameCount > 3) {
                    Util.drawTileFill(panelInfo, GameLogic.readShortAt(3, 0, (short[]) subForm.slots[1]),
                            GameLogic.readShortAt(3, 1, (short[]) subForm.slots[1]), sideLeftWidth,
                            GameLogic.readShortAt(3, 3, (short[]) subForm.slots[1]),
                            (short) (sx + GameLogic.readShortAt(3, 4, (short[]) subForm.slots[1])), (short) innerY,
                            (short) fitSideLeftWidth, (short) innerHeight, engine);
                    Util.drawTileFill(panelInfo,
                            (short) (GameLogic.readShortAt(4, 0, (short[]) subForm.slots[1]) + sideRightWidth
                                    - fitSideRightWidth),
                            GameLogic.readShortAt(4, 1, (short[]) subForm.slots[1]), sideRightWidth,
                            GameLogic.readShortAt(4, 3, (short[]) subForm.slots[1]),
                            (short) (sx + fitSideLeftWidth + innerWidth - cornerInsetX), (short) innerY,
                            (short) fitSideRightWidth, (short) innerHeight, engine);
                    // The source y is moved down by the height cut off, so a shrunk bottom row
                    // keeps its lower edge.
                    Util.drawTile(panelInfo,
                            (short) (sx + GameLogic.readShortAt(5, 4, (short[]) subForm.slots[1])),
                            (short) (innerY + innerHeight - bottomInsetY),
                            GameLogic.readShortAt(5, 0, (short[]) subForm.slots[1]),
                            (short) (GameLogic.readShortAt(5, 1, (short[]) subForm.slots[1]) + bottomHeight
                                    - fitBottomHeight),
                            (short) fitBottomLeftWidth,
                            (short) fitBottomHeight, false, false, engine);
                    Util.drawTileFill(panelInfo, GameLogic.readShortAt(6, 0, (short[]) subForm.slots[1]),
                            (short) (GameLogic.readShortAt(6, 1, (short[]) subForm.slots[1]) + bottomMiddleHeight
                                    - fitBottomMiddleHeight),
                            GameLogic.readShortAt(6, 2, (short[]) subForm.slots[1]), bottomMiddleHeight,
                            (short) (sx + fitBottomLeftWidth),
                            (short) (innerY + (sh - fitTopHeight - fitBottomMiddleHeight) - bottomInsetY),
                            (short) bottomMiddleWidth, (short) fitBottomMiddleHeight, engine);
                    Util.drawTile(panelInfo,
                            (short) (sx + fitBottomLeftWidth + bottomMiddleWidth - bottomRightInsetX),
                            (short) (innerY + innerHeight - bottomRightInsetY),
                            (short) (GameLogic.readShortAt(7, 0, (short[]) subForm.slots[1]) + bottomRightWidth
                                    - fitBottomRightWidth),
                            (short) (GameLogic.readShortAt(7, 1, (short[]) subForm.slots[1])
                                    + GameLogic.readShortAt(7, 3, (short[]) subForm.slots[1]) - fitBottomHeight),
                            (short) fitBottomRightWidth, (short) fitBottomHeight, false, false, engine);
                }
                // The node's default rendering runs after the panel, as it does for every unlisted
                // kind.
                Util.renderDefault(engine, src);
                return;
            }
            default:
                Util.renderDefault(engine, src);
        }
    }

    public static void setTableValue(GameEngine state, int index, int value) {
        int[] table = (int[]) state.slots[1];
        // Each table entry spans three ints; this sets the middle one, so index 2 writes element
        // 7.
        table[index * 3 + 1] = value;
    }


    /**
     * Serializes the operands of one node into the engine's output, choosing the layout by
     * node.typeId. The byte order within each case is the wire layout, so reordering writes changes
     * what a reader sees. Values are narrowed with a byte cast, so anything outside -128..127
     * wraps, for example 200 becomes -56.
     */
    public static void encodeOperands(GameEngine engine, GameEngine node) {
        switch (node.typeId) {
            case 51:
                // The eight ints are written in the order 1,3,5,4,6,2,0,7, not by index; keep this
                // order exactly.
                writeByte((byte) GameLogic.getIntValue(1, node), engine);
                writeByte((byte) GameLogic.getIntValue(3, node), engine);
                writeByte((byte) GameLogic.getIntValue(5, node), engine);
                writeByte((byte) GameLogic.getIntValue(4, node), engine);
                writeByte((byte) GameLogic.getIntValue(6, node), engine);
                writeByte((byte) GameLogic.getIntValue(2, node), engine);
                writeByte((byte) GameLogic.getIntValue(0, node), engine);
                writeByte((byte) GameLogic.getIntValue(7, node), engine);
                GameLogic.endRecord(true, engine);
                return;

            case 66:
                writeByte((byte) node.round, engine);
                return;

            case 29:
                writeByte((byte) node.count, engine);
                return;

            case 186:
                writeByte((byte) node.round, engine);
                writeByte((byte) node.stage, engine);
                GameLogic.endRecord(true, engine);
                return;

            case 111:
                writeByte((byte) node.round, engine);
                return;

            case 37:
                writeByte((byte) node.round, engine);
                return;

            case 18:
                // Seeks to the start before asking whether data is present, so the flag and the
                // appended bytes reflect the whole buffer.
                Util.seek(0, node);
                writeInt(Util.hasData(node) ? 1 : 0, engine);
                appendBytes((byte[]) node.slots[1], getCount(node), engine);
                // Resets stage after the payload is appended, so this node's state is cleared once
                // its bytes are written.
                node.stage = 0;
                return;

            case 103:
                writeByte((byte) node.index, engine);
                return;

            case 129:
                writeByte((byte) node.index, engine);
                if (node.round != 0) {
                    writeByte((byte) 1, engine);
                } else {
                    writeByte((byte) 0, engine);
                }
                return;

            case 194:
                writeByte((byte) node.round, engine);
                return;

            case 88: {
                // Always writes exactly five flag bytes, one per entry, so slots[0] must hold at
                // least five booleans.
                for (int idx = 0; idx < 5; idx++) {
                    if (((boolean[]) node.slots[0])[idx]) {
                        writeByte((byte) 1, engine);
                    } else {
                        writeByte((byte) 0, engine);
                    }
                }
                GameLogic.endRecord(true, engine);
                return;
            }

            case 126:
                writeByte((byte) node.round, engine);
                return;

            case 139:
                // The fixed layout is 16 + 16 flag bytes, then 24 ints from slots[3] and 9 ints
                // from slots[5], then one trailing int. The array sizes must be at least these
                // counts or an index error is thrown.
                for (int i = 0; i < 16; i++) {
                    if (((boolean[]) node.slots[1])[i]) {
                        writeByte((byte) 1, engine);
                    } else {
                        writeByte((byte) 0, engine);
                    }
                }
                for (int i = 0; i < 16; i++) {
                    if (((boolean[]) node.slots[2])[i]) {
                        writeByte((byte) 1, engine);
                    } else {
                        writeByte((byte) 0, engine);
                    }
                }
                for (int row = 0; row < 24; row++) {
                    writeInt(((int[]) node.slots[3])[row], engine);
                }
                for (int col = 0; col < 9; col++) {
                    writeInt(((int[]) node.slots[5])[col], engine);
                }
                writeInt(GameLogic.getIntValue(0, node), engine);
                GameLogic.endRecord(true, engine);
                return;

            case 45: {
                // The seat index is written relative to the list held at slots[3].slots[8].
                GameEngine seats = (GameEngine) ((GameEngine) node.slots[3]).slots[8];
                writeByte((byte) node.index, engine);
                if (node.round != 0) {
                    writeByte((byte) 1, engine);
                } else {
                    writeByte((byte) 0, engine);
                }
                writeByte(GameLogic.indexOfChild((GameEngine) node.slots[4], seats), engine);
                return;
            }

            // A composite record: a flag, the kind and stage of slots[6], then twelve child nodes
            // encoded recursively. The child order is not by slot number and is part of the
            // layout. Every child slot must be non-null, because each recursive call reads
            // node.typeId.
            case 6: {
                if (node.index != 0) {
                    writeByte((byte) 1, engine);
                } else {
                    writeByte((byte) 0, engine);
                }
                writeByte(getKind((GameEngine) node.slots[6]), engine);
                writeByte((byte) ((GameEngine) node.slots[6]).stage, engine);
                encodeOperands(engine, (GameEngine) node.slots[13]);
                encodeOperands(engine, (GameEngine) node.slots[17]);
                encodeOperands(engine, (GameEngine) node.slots[16]);
                encodeOperands(engine, (GameEngine) node.slots[8]);
                encodeOperands(engine, (GameEngine) node.slots[7]);
                encodeOperands(engine, (GameEngine) node.slots[9]);
                encodeOperands(engine, (GameEngine) node.slots[14]);
                encodeOperands(engine, (GameEngine) node.slots[15]);
                encodeOperands(engine, (GameEngine) node.slots[10]);
                encodeOperands(engine, (GameEngine) node.slots[11]);
                encodeOperands(engine, (GameEngine) node.slots[12]);
                encodeOperands(engine, (GameEngine) node.slots[3]);
                return;
            }

            case 205:
                writeByte((byte) node.phase, engine);
                if (node.count != 0) {
                    writeByte((byte) 1, engine);
                } else {
                    writeByte((byte) 0, engine);
                }
                if (node.state != 0) {
                    writeByte((byte) 1, engine);
                } else {
                    writeByte((byte) 0, engine);
                }
                return;

            case 145: {
                GameEngine seats = (GameEngine) ((GameEngine) node.slots[3]).slots[8];
                // The size is narrowed to a byte, so more than 127 entries would wrap and break
                // both loops.
                byte count = (byte) ((Vector) node.slots[4]).size();
                writeByte((byte) node.count, engine);
                writeByte(count, engine);
                for (byte slot = 0; slot < count; slot++) {
                    writeByte(GameLogic.indexOfChild((GameEngine) ((Vector) node.slots[4]).elementAt(slot), seats), engine);
                }
                // pad the remaining seats with zeros
                int seatCount = GameCore.seatCount(seats);
                // Padding makes the record length depend on the number of seats, not the number
                // selected. With 3 selected of 6 seats, 3 indices are followed by 3 zeros. If
                // count already exceeds the seat count, no padding is written.
                for (byte slot = count; slot < seatCount; slot++) {
                    writeByte((byte) 0, engine);
                }
                return;
            }

            // The bankroll: its ten ints, its five table unlock flags, then its stage.
            case 98:
                for (int i = 0; i < 10; i++) {
                    writeInt(GameLogic.getIntValue(i, node), engine);
                }
                for (int i = 0; i < 5; i++) {
                    if (((boolean[]) node.slots[1])[i]) {
                        writeByte((byte) 1, engine);
                    } else {
                        writeByte((byte) 0, engine);
                    }
                }
                writeByte((byte) node.stage, engine);
                GameLogic.endRecord(true, engine);
                return;

            default: {
                // The fallback layout: a flag byte, a short, two zero bytes, two zero shorts, a
                // flag byte, three ints, a flag byte, then the record end. The zero fields keep
                // the field positions fixed.
                GameEngine root = GameLogic.getRootEngine();
                GameEngine flagNode = (GameEngine) ((GameEngine) root.slots[12]).slots[14];
                short active = flagNode.stage;
                short shortValue = GameLogic.getCountLocked((GameEngine) flagNode.slots[1]);
                short current = GameLogic.getCurrentIndex();
                short code = GameLogic.getCountLocked(node);
                boolean enabled = GameCore.isPaintable(GameLogic.getRootEngine());
                if (active != 0) {
                    writeByte((byte) 1, engine);
                } else {
                    writeByte((byte) 0, engine);
                }
                GameLogic.writeShort(shortValue, engine);
                writeByte((byte) 0, engine);
                writeByte((byte) 0, engine);
                GameLogic.writeShort((short) 0, engine);
                GameLogic.writeShort((short) 0, engine);
                if (enabled) {
                    writeByte((byte) 1, engine);
                } else {
                    writeByte((byte) 0, engine);
                }
                writeInt(current, engine);
                writeInt(code, engine);
                writeInt(0, engine);
                if (node.stage != 0) {
                    writeByte((byte) 1, engine);
                } else {
                    writeByte((byte) 0, engine);
                }
                GameLogic.endRecord(true, engine);
                return;
            }
        }
    }

    /**
     * Prepares slots[5] before resolving it, so applyState sees the prepared layout.
     */
    public static void refreshLayout(GameEngine engine) {
        GameLogic.prepare((GameEngine) engine.slots[5]);
        applyState(false, (byte) -1, GameLogic.getSeatDisplays((GameEngine) engine.slots[5]));
    }

    /**
     * Per-kind hook run before the common stage handling. Every path except case 45 returns after
     * calling handleStage itself. Only case 45 falls through to the action-10 defaults below.
     */
    public static void runStage(byte action, GameEngine engine) {
        switch (engine.typeId) {
            case 45:
                break;
            case 111:
                if (action == 9) {
                    GameEngine player = GameLogic.getSeatDisplays((GameEngine) engine.slots[1]);
                    // Switches every camera of the resolved player to mode 1 before the visible
                    // ones are laid out.
                    for (int seat = 0; seat < GameLogic.getIntValue(0, player); seat++) {
                        GameLogic.setMode((byte) 1, ((GameEngine[]) player.slots[4])[(byte) seat]);
                    }
                    GameEngine picker = (GameEngine) ((GameEngine) engine.slots[2]).slots[19];
                    GameEngine current = (GameEngine) ((GameEngine) engine.slots[3]).slots[4];
                    byte target = GameLogic.indexOfChild(current, picker);
                    int visible = 0;
                    int base = 0;
                    // Two passes run around the seats, starting after the current one and stopping
                    // when they reach it again. Each pass places one panel per seat with non-zero
                    // status, and the second pass uses panels offset by 5. The do/while relies on
                    // target being in picker; otherwise it never stops.
                    for (int half = 0; half < 2; half++) {
                        int slot;
                        do {
                            current = GameCore.next(current, picker);
                            slot = GameLogic.indexOfChild(current, picker);
                            if (GameCore.getActionCode(current) == 0) {
                                // In a do/while, continue still evaluates slot != target, so a
                                // skipped target seat ends the pass.
                                continue;
                            }
                            int zone = slot;
                            if (Util.isHeadsUp((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[11])) {
                                // When that root flag is active, seat 0 maps to zone 2 and every
                                // other seat to zone 4.
                                zone = (slot == 0) ? 2 : 4;
                            }
                            // Panels step 203 units apart from offset 0, at a fixed 350. The
                            // visible counter keeps running across both passes.
                            Util.placeAt(((GameEngine[]) engine.slots[5])[base + zone], visible * 203, 350, (GameEngine) engine.slots[4]);
                            visible++;
                        } while (slot != target);
                        base = 5;
                    }
                    GameEngine scroller = ((GameEngine[]) ((GameEngine) engine.slots[0]).slots[0])[9];
                    // The scroll extent is sized to the last panel placed. With 4 placed, it is
                    // 350 + 3*203 = 959. If nothing was placed, it falls to 147.
                    setInt(1, 350 + (visible - 1) * 203, scroller);
                    selectRange((byte) 9, (byte) 1, (GameEngine) engine.slots[0]);
                    // The index is offset by the active count minus 2, so two active seats give 9.
                    applyChange(9 + (countActive((GameEngine) ((GameEngine) engine.slots[2]).slots[19]) - 2), false,
                            (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[14]);
                }
                GameLogic.handleStage(action, engine);
                return;

            case 145:
                // Hides slots[0] on every action whenever slots[2].round is set, not only on
                // action 8.
                if (((GameEngine) engine.slots[2]).round != 0) {
                    Util.hide((GameEngine) engine.slots[0]);
                }
                if (action == 8) {
                    GameEngine player = GameLogic.getSeatDisplays((GameEngine) engine.slots[1]);
                    GameEngine picker = (GameEngine) ((GameEngine) engine.slots[2]).slots[19];
                    ByteBuffer bits = new ByteBuffer();
                    GameEngine first = (GameEngine) ((Vector) engine.slots[4]).elementAt(0);
                    GameEngine atlas1000 = (GameEngine) ((GameEngine) engine.slots[1]).slots[22];
                    GameEngine atlas100 = (GameEngine) ((GameEngine) engine.slots[1]).slots[20];
                    GameEngine atlas1 = (GameEngine) ((GameEngine) engine.slots[1]).slots[18];

                    // If the first selected entry yields no flags, a recalculation runs and the
                    // flags are read again. The later loops index data[0..6], so the buffer must
                    // then hold at least seven entries.
                    GameLogic.copyByteBuffer((ByteBuffer) first.slots[3], bits);
                    if (bits.size == 0) {
                        GameLogic.recalculate((GameEngine) engine.slots[3]);
                        GameLogic.copyByteBuffer((ByteBuffer) first.slots[3], bits);
                    }

                    // Paints the five card positions whose flag is 0. Positions flagged 1 are
                    // animated further down instead.
                    for (int i = 0; i < 5; i++) {
                        if (bits.data[i] == 0) {
                            drawIndexed(atlas1000, atlas1, atlas100, i, (GameEngine) ((GameEngine) engine.slots[1]).slots[16]);
                        }
                    }

                    for (int i = 0; i < GameCore.seatCount(picker); i++) {
                        GameEngine seated = GameCore.getChildAt((byte) i, picker);
                        // Seats with status 0 or 2 are skipped and keep their current item and
                        // extra art.
                        if (GameCore.getActionCode(seated) == 0 || GameCore.getActionCode(seated) == 2) {
                            continue;
                        }
                        boolean mine = false;
                        for (int j = 0; j < ((Vector) engine.slots[4]).size(); j++) {
                            if (seated == (GameEngine) ((Vector) engine.slots[4]).elementAt(j)) {
                                mine = true;
                                break;
                            }
                        }
                        GameEngine camera = ((GameEngine[]) player.slots[4])[(byte) i];
                        GameLogic.copyByteBuffer((ByteBuffer) seated.slots[3], bits);
                        // A seat outside the selection is always repainted. A selected seat is
                        // repainted only when its flag is clear.
                        if (bits.data[5] == 0 || !mine) {
                            drawLayer(atlas1000, atlas1, atlas100, camera);
                        }
                        if (bits.data[6] == 0 || !mine) {
                            GameCore.paintExtra(atlas1000, atlas1, atlas100, camera);
                        }
                    }

                    for (int i = 0; i < ((Vector) engine.slots[4]).size(); i++) {
                        GameEngine selected = (GameEngine) ((Vector) engine.slots[4]).elementAt(i);
                        byte seat = GameLogic.indexOfChild(selected, picker);
                        // The bits buffer is reused, so after this loop it holds the last selected
                        // entry's flags. The card loop below reads those flags, not the first
                        // entry's.
                        GameLogic.copyByteBuffer((ByteBuffer) selected.slots[3], bits);
                        GameEngine camera = ((GameEngine[]) player.slots[4])[seat];
                        boolean lift = bits.data[5] != 0;
                        boolean plunge = bits.data[6] != 0;
                        GameEngine rotator = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[0];
                        if (lift) {
                            GameCore.animate((byte) 8, findChild(3, (GameEngine) ((GameEngine) camera.slots[5]).slots[11]), rotator);
                        }
                        if (plunge) {
                            GameCore.animate((byte) 8, findChild(3, (GameEngine) ((GameEngine) camera.slots[6]).slots[11]), rotator);
                        }
                    }

                    GameEngine mainCard = (GameEngine) ((GameEngine) engine.slots[1]).slots[16];
                    GameEngine terminal = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[0];
                    for (int i = 0; i < 5; i++) {
                        if (bits.data[i] == 1) {
                            GameCore.animate((byte) 8, findChild(3, (GameEngine) ((GameEngine[]) mainCard.slots[0])[i].slots[11]), terminal);
                        }
                    }

                    // Moves child 8 by -85 after all painting and animation are queued.
                    moveChild((byte) 8, (byte) 1, -85, (GameEngine) engine.slots[0]);
                } else if (action == 10) {
                    GameEngine player = GameLogic.getSeatDisplays((GameEngine) engine.slots[1]);
                    initDefaults(player);
                }
                GameLogic.handleStage(action, engine);
                return;

            default:
                GameLogic.handleStage(action, engine);
                return;
        }
        if (action == 10) {
            GameEngine player = GameLogic.getSeatDisplays((GameEngine) engine.slots[1]);
            initDefaults(player);
        }
        GameLogic.handleStage(action, engine);
    }

    /**
     * Routes one input action to its target and reports whether it was consumed. Actions
     * -128..-125 are recorded, and -122 only when its value is non-zero. Only -125 and -121..-119
     * can return true.
     */
    public static boolean handleAction(GameEngine state, int action, int value, GameEngine target) {
        boolean consumed = false;

        if ((action == -127 || action == -126 || action == -128 || action == -125 || action == -122) &&
                (action != -122 || value != 0)) {
            Util.recordInput(target, state, action, value);
        }

        switch (action) {
            case -125:
                consumed = false;
                if (value == 0) {
                    consumed = GameCore.handleSlot(GameLogic.getSlot(5, state), target);
                }
                break;

            case -121:
            case -120:
            case -119: {
                // -121 skips the memory sequence and goes to the target's key handler. -120 feeds
                // the memory sequence. -119 bypasses memory entirely.
                boolean skipCard = action == -121;

                boolean memoryResolved = false;
                if (action != -119) {
                    GameEngine memory = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[3];
                    if (!skipCard) {
                        boolean inLearningRound = memory.stage != 0;
                        if (inLearningRound) {
                            // Each key in a learning round appends to the history buffer. No bound
                            // is checked against the array length. Every battle entry is then
                            // compared against the history.
                            setInt(2, 0, memory);

                            // stays true unless some entry still matches only in part
                            boolean noPending = true;
                            entry: {
                                if (value >= 17 && value <= 26) {
                                    int[] history = (int[]) memory.slots[2];
                                    int historySize = GameLogic.getIntValue(3, memory);
                                    setInt(3, historySize + 1, memory);
                                    history[historySize] = value;

                                    GameEngine[] battles = (GameEngine[]) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[4];
                                    for (int battleIndex = 0; battleIndex < 20; battleIndex++) {
                                        GameEngine battle = battles[battleIndex];
                                        if (battle == null) {
                                            continue;
                                        }

                                        history = (int[]) memory.slots[2];
                                        historySize = GameLogic.getIntValue(3, memory);
                                        int[] continuation = (int[]) battle.slots[1];
                                        int continuationSize = GameLogic.getIntValue(0, battle);
                                        int continuationMax = GameLogic.getIntValue(2, battle);
                                        // Compares only the overlapping prefix. Any difference
                                        // marks the entry as a mismatch.
                                        int overlap = historySize < continuationSize ? historySize : continuationSize;

                                        // 0 = mismatch, 1 = prefix matches, 2 = complete entry
                                        int matchState = 2;
                                        for (int i = 0; i < overlap; i++) {
                                            if (history[i] != continuation[i]) {
                                                matchState = 0;
                                                break;
                                            }
                                        }

                                        if (matchState == 2) {
                                            // A match is complete only when the history holds the
                                            // prefix plus exactly getInt(2) digit keys. With a
                                            // 3-key prefix and 2 digits, completion needs 5 keys.
                                            if (historySize == continuationSize + continuationMax) {
                                                matchState = 2;
                                            } else {
                                                matchState = 1;
                                            }
                                        }

                                        if (matchState == 2) {
                                            if (GameLogic.isFlagged(battle)) {
                                                Util.activate(battle);
                                            } else {
                                                history = (int[]) memory.slots[2];
                                                historySize = GameLogic.getIntValue(3, memory);
                                                int digits = GameLogic.getIntValue(2, battle);
                                                int number = 0;
                                                // keys 17..26 stand for the digits 0..9
                                                for (int i = digits - 1; i >= 0; i--) {
                                                    int digit = history[(historySize - 1) - i];
                                                    int numeric = -1;
                                                    if (digit >= 17 && digit <= 26) {
                                                        numeric = digit - 17;
                                                    }
                                                    // A non-digit key contributes -1, which can make
                                                    // number negative; the pick-9 branch clamps
                                                    // negatives to 0.
                                                    number = number * 10 + numeric;
                                                }

                                                short battleType = battle.typeId;
                                                if (battleType == 112) {
                                                    int pick = GameLogic.getMode(battle);
                                                    GameEngine root = GameLogic.getRootEngine();
                                                    GameEngine selector = (GameEngine) ((GameEngine) root.slots[12]).slots[15];

                                                    if (pick == 6) {
                                                        if ((number == 0 || number == 1 || number == 2 || number == 3) &&
                                                                GameLogic.getIntValue(4, selector) != number) {
                                                            GameLogic.select(number, selector);
                                                        }
                                                    } else if (pick == 7) {
                                                        if (number == 0 || number == 1 || number == 2) {
                                                            setInt(0, number, selector);
                                                        }
                                                    } else if (pick == 8) {
                                                        if (number == 0 || number == 1 || number == 2) {
                                                            setInt(1, number, selector);
                                                        }
                                                    } else if (pick == 9) {
                                                        // Clamps the value to 0..getInt(5), then refreshes
                                                        // the selector.
                                                        if (number < 0) {
                                                            setInt(2, 0, selector);
                                                        } else if (number > GameLogic.getIntValue(5, selector)) {
                                                            setInt(2, GameLogic.getIntValue(5, selector), selector);
                                                        } else {
                                                            setInt(2, number, selector);
                                                        }
                                                        GameLogic.refresh(selector);
                                                    } else if (pick == 10) {
                                                        // Swapping neighbours forward moves the first entry
                                                        // to the end, a rotation by one.
                                                        int cardCount = GameLogic.getIntValue(2, selector) - 1;
                                                        for (int i = 0; i < cardCount; i++) {
                                                            ShortSeq tmpCard = ((ShortSeq[]) selector.slots[2])[i];
                                                            ((ShortSeq[]) selector.slots[2])[i] = ((ShortSeq[]) selector.slots[2])[i + 1];
                                                            ((ShortSeq[]) selector.slots[2])[i + 1] = tmpCard;
                                                        }
                                                    }

                                                    Util.postEvent(-98, (GameEngine) ((GameEngine) root.slots[12]).slots[5]);
                                                } else if (battleType == 171) {
                                                    battle.stage = 1;
                                                } else if (battleType == 156) {
                                                    GameEngine root = GameLogic.getRootEngine();
                                                    // Only indices below 6 trigger; a negative number
                                                    // would index out of bounds.
                                                    if (number < 6) {
                                                        Util.applyLocale(((short[]) ((GameEngine) ((GameEngine) root.slots[12]).slots[13]).slots[0])[number]);
                                                        Util.postEvent(-97, (GameEngine) ((GameEngine) root.slots[12]).slots[5]);
                                                    }
                                                } else {
                                                    GameEngine root = GameLogic.getRootEngine();
                                                    GameEngine rounds = (GameEngine) ((GameEngine) root.slots[12]).slots[2];
                                                    int saved = GameLogic.getIntValue(0, rounds);
                                                    // This sets field 0 to zero, since saved equals the
                                                    // value just read. Field 8 is set to -1 again after
                                                    // the value is applied.
                                                    setInt(0, GameLogic.getIntValue(0, rounds) - saved, rounds);
                                                    setInt(8, GameLogic.getIntValue(0, rounds), rounds);
                                                    setInt(5, 0, rounds);
                                                    GameLogic.applyValue(number, rounds);
                                                    setInt(8, -1, rounds);
                                                }
                                            }

                                            // The first complete entry clears the memory and stops
                                            // the search, so later entries are not checked.
                                            Util.clear(memory);
                                            break entry;
                                        }

                                        if (matchState == 1) {
                                            noPending = false;
                                        }
                                    }
                                }

                                // Memory is cleared when no entry still matches in part, so an
                                // unmatched sequence resets. Non-digit values also reach here with
                                // noPending true.
                                if (noPending) {
                                    Util.clear(memory);
                                }
                            }
                            memoryResolved = true;
                        } else if (value == 17 && GameLogic.getIntValue(0, memory) == 0) {
                            setInt(0, value, memory);
                            setInt(1, 0, memory);
                            GameCore.attach((GameEngine) memory.slots[1], (GameEngine) GameLogic.getRootEngine().slots[8]);
                        }
                    } else {
                        // A skip key resets field 0 of memory.
                        setInt(0, 0, memory);
                    }
                }

                boolean objectResolved = memoryResolved;
                if (!memoryResolved) {
                    if (skipCard) {
                        objectResolved = GameCore.handleKey(value, target);
                    } else if (action == -119 && target.typeId == 164) {
                        switch (value) {
                            case 3:
                            case 4:
                                // Keys 3 and 4 apply only when count is 8, round is 0, flag 11 is
                                // clear and the target is not busy.
                                if ((byte) target.count == 8 && target.round == 0 &&
                                        !GameLogic.hasFlag((byte) 11, (GameEngine) target.slots[16]) &&
                                        !GameCore.isBusy(target)) {
                                    GameLogic.applyToChain((GameEngine) target.slots[15], -119, value, (GameEngine) target.slots[15]);
                                    GameCore.repaint((GameEngine) target.slots[11]);
                                    GameCore.setFlag(GameLogic.getIntValue(6, target) > GameCore.getIntAt(2, (GameEngine) target.slots[15]), target);
                                    objectResolved = true;
                                }
                                break;
                        }
                    }
                }

                if (!objectResolved) {
                    // Unresolved keys 6 and 5 toggle slots[9] and slots[10]. They enable on -120
                    // and -119 and disable on -121.
                    if (value == 6) {
                        consumed = true;
                        GameLogic.applyToParent(!skipCard, (GameEngine) target.slots[9]);
                    } else if (value == 5) {
                        consumed = true;
                        GameLogic.applyToParent(!skipCard, (GameEngine) target.slots[10]);
                    } else {
                        consumed = objectResolved;
                    }
                } else {
                    consumed = objectResolved;
                }
                break;
            }
        }

        return consumed;
    }

    /**
     * Follows slots[2] down until a node of type 203, and stores tree in that node. Every node
     * along the way must link onward, or the walk fails on null.
     */
    private static void attachToLeaf(GameEngine tree, GameEngine node) {
        if (node.typeId != 203) {
            attachToLeaf(tree, (GameEngine) node.slots[2]);
        } else {
            node.slots[0] = tree;
        }
    }


    // Steps through the round-end stages; node.count holds the current stage.
    public static void updateState(GameEngine node) {
        // Stage 0 must finish before any later stage runs; if checkRange matches range 1 or 2,
        // performAction runs and the stage stays at 0, so the next call repeats this check.
        if ((byte) node.count == 0) {
            GameEngine target = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[23];
            boolean advance = true;
            // Range 1 is tested before range 2, so when both match, only direction 0 is set.
            if (Util.checkRange((byte) 1, node, 22, target)) {
                GameCore.performAction((byte) 0, node);
                advance = false;
            } else if (Util.checkRange((byte) 2, node, 22, target)) {
                GameCore.performAction((byte) 1, node);
                advance = false;
            }

            if (advance) {
                GameCore.setLevelByte((byte) 1, node);
            }
        }

        boolean acted;
        boolean proceed;
        // Stage 1 always moves to stage 2. It returns right after only when an action was
        // performed, so that action's effects are handled before stage 2 runs.
        if ((byte) node.count == 1) {
            acted = false;
            // The switch reads value 4 of the player in slot 17. Cases 3 and 6 share action 2, and
            // values with no case perform nothing, so stage 2 runs in the same call.
            switch (GameLogic.getIntValue(4, (GameEngine) node.slots[17])) {
                case 1:
                    GameCore.performAction((byte) 5, node);
                    acted = true;
                    break;
                case 2:
                    GameCore.performAction((byte) 4, node);
                    acted = true;
                    break;
                case 3:
                case 6:
                    GameCore.performAction((byte) 2, node);
                    acted = true;
                    break;
                // For value 4, action 3 runs only when value 5 is positive, but the board is
                // cleared in both branches.
                case 4:
                    if (GameLogic.getIntValue(5, (GameEngine) node.slots[17]) > 0) {
                        GameCore.performAction((byte) 3, node);
                        acted = true;
                    }

                    Util.clearBoard(node);
                    break;
                // Value 7 clears the board without acting, so the flow falls straight through to
                // stage 2.
                case 7:
                    Util.clearBoard(node);
            }

            proceed = false;
            if (!acted) {
                proceed = true;
            }

            GameCore.setLevelByte((byte) 2, node);
            if (!proceed) {
                return;
            }
        }

        // Value 5 is reset to 0 before the switch, so a later re-entry never sees a leftover count
        // from stage 1.
        if ((byte) node.count == 2) {
            setInt(5, 0, (GameEngine) node.slots[17]);
            acted = false;
            // Values 5, 6 and 7 trigger action 6. Value 6 therefore acts in both stage 1 and stage
            // 2.
            switch (GameLogic.getIntValue(4, (GameEngine) node.slots[17])) {
                case 5:
                case 6:
                case 7:
                    GameCore.performAction((byte) 6, node);
                    acted = true;
                    break;
                default:
                    acted = false;
            }

            proceed = false;
            if (!acted) {
                proceed = true;
            }

            GameCore.setLevelByte((byte) 3, node);
            if (!proceed) {
                return;
            }
        }

        // If the target check fails, the stage stays at 3 and slot 10 is reset with flag 0, so the
        // check repeats on the next call. Value 8 of the player is set to -1 to mark the failure.
        if ((byte) node.count == 3) {
            boolean failed = false;
            if (!GameLogic.matchesTarget(false, (GameEngine) node.slots[13])) {
                GameLogic.setVisible(false, (GameEngine) node.slots[13]);
                setInt(8, -1, (GameEngine) node.slots[17]);
                failed = true;
            }

            proceed = false;
            if (!failed) {
                proceed = true;
            }

            if (proceed) {
                GameCore.setLevelByte((byte) 4, node);
            } else {
                GameCore.applyStateFromFlag(0, (GameEngine) node.slots[10]);
            }
        }

        // Stage 4 handles at most one pending slot per call. Each call clears the first pending
        // flag, performs action 12 + slot and stays in stage 4. The stage only advances once no
        // flag in slots[2] is set.
        if ((byte) node.count == 4) {
            GameCore.applyStateFromFlag(5, (GameEngine) node.slots[10]);
            proceed = true;
            GameEngine counters = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[21];
            boolean anyPending = false;
            // This first pass only detects whether any flag is pending, so the common case with no
            // pending flags skips the clearing loop.
            for (int slot = 0; slot < 16; ++slot) {
                if (((boolean[]) counters.slots[2])[(byte) slot]) {
                    anyPending = true;
                    break;
                }
            }

            if (anyPending) {
                for (int slot = 0; slot < 16; ++slot) {
                    byte flagIndex = (byte) slot;
                    boolean pending = ((boolean[]) counters.slots[2])[flagIndex];
                    // A pending slot is also marked in slots[1], unless the counters node is in
                    // root mode. The pending flag is cleared either way.
                    if (pending && !GameCore.isRootMode(counters)) {
                        ((boolean[]) counters.slots[1])[flagIndex] = true;
                    }

                    ((boolean[]) counters.slots[2])[flagIndex] = false;
                    if (pending) {
                        // Slot numbers 0 to 15 map to actions 12 to 27.
                        GameCore.performAction((byte) (12 + slot), node);
                        proceed = false;
                        break;
                    }
                }
            }

            if (proceed) {
                GameCore.setLevelByte((byte) 5, node);
            }
        }

        if ((byte) node.count == 5) {
            proceed = true;

            // Levels 1 to 4 are checked in order, and index 0 of the flag array is never used. A
            // level fires once, when value 0 reaches lookupCount(level, 1). Its flag is then set
            // so it never fires again. Only one level fires per call, as action 7 + level (8 to
            // 11), and the stage stays at 5 until none remains.
            for (int level = 1; level < 5; ++level) {
                GameEngine player = (GameEngine) node.slots[17];
                boolean reached;
                if (((boolean[]) player.slots[1])[level]) {
                    reached = false;
                } else if (GameLogic.getIntValue(0, player) >= Util.lookupCount(level, 1)) {
                    ((boolean[]) player.slots[1])[level] = true;
                    reached = true;
                } else {
                    reached = false;
                }

                if (reached) {
                    GameCore.performAction((byte) (7 + level), node);
                    proceed = false;
                    break;
                }
            }

            if (proceed) {
                GameCore.setLevelByte((byte) 6, node);
            }
        }

        if ((byte) node.count == 6) {
            proceed = false;
            // When value 7 equals 6, the range check is skipped. Otherwise a match on range 0 sets
            // direction 28 and holds the stage at 6.
            if (GameLogic.getIntValue(7, (GameEngine) node.slots[17]) == 6) {
                proceed = true;
            } else if (Util.checkRange((byte) 0, node, 22, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[23])) {
                GameCore.performAction((byte) 28, node);
                proceed = false;
            } else {
                proceed = true;
            }

            if (proceed) {
                GameCore.setLevelByte((byte) 7, node);
            }
        }

        // Action 29 needs value 1 to be something other than -1 and value 0 to reach the count for
        // the table's kind. Action 30 is the fallback when round is non-zero. The stage becomes 8
        // either way, but the call returns after an action, so stage 8 runs on the next call.
        if ((byte) node.count == 7) {
            acted = false;
            GameEngine player = (GameEngine) node.slots[17];
            GameEngine table = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[11];
            if (GameLogic.getIntValue(1, player) != -1
                    && GameLogic.getIntValue(0, player) >= Util.lookupCount(GameLogic.kindOf(table), 0)) {
                GameCore.performAction((byte) 29, node);
                acted = true;
            } else if (((GameEngine) node.slots[17]).round != 0) {
                GameCore.performAction((byte) 30, node);
                acted = true;
            }

            GameCore.setLevelByte((byte) 8, node);
            if (acted) {
                return;
            }
        }

        // Stage 8 is the last stage and never advances the counter, so later calls only repeat
        // this reset of value 4 and the notes refresh.
        if ((byte) node.count == 8) {
            setInt(4, 0, (GameEngine) node.slots[17]);
            GameEngine notes = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[10];
            resetLevel(notes);
        }
    }

    public static void clearChildren(GameEngine node) {
        // The number of child entries cleared comes from the seat index of slot 8, not from the
        // array length.
        int seatCount = GameCore.seatCount((GameEngine) node.slots[8]);

        for (int index = 0; index < seatCount; ++index) {
            ((GameEngine[]) node.slots[7])[index] = null;
        }

        node.slots[6] = null;
    }

    public static int getTripleValue(GameEngine node, int index) {
        // Entries are stored in triples; this returns the first of each. For example, index 2
        // reads element 6.
        return ((int[]) node.slots[1])[index * 3 + 0];
    }

    public static void updateLayout(GameEngine node) {
        // Flag 195 takes the construction path. Every other kind takes the scoring path, and 164
        // uses the seat reset instead of refreshState.
        if (node.typeId != 195) {
            if (node.typeId != 164) {
                refreshState(node);
            } else {
                GameLogic.resetSeatState(node);
            }

            GameEngine counters = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[21];
            GameEngine root = GameLogic.getRootEngine();
            GameEngine table = (GameEngine) ((GameEngine) root.slots[12]).slots[11];
            GameEngine settings = (GameEngine) ((GameEngine) root.slots[12]).slots[2];
            boolean stateTwo = GameLogic.hasStateTwo(table);
            int total = Util.lookupCount(GameLogic.getIntValue(4, table), getCount(table));
            int amount = GameLogic.getIntValue(0, settings);
            DrawCommands.setIntSlot((byte) 20, 1, counters);
            DrawCommands.setIntSlot((byte) 22, total, counters);
            // The per-unit counter is the total divided by value 0 of the settings node. A zero
            // there throws ArithmeticException.
            amount = total / amount;
            DrawCommands.setIntSlot((byte) 5, amount, counters);
            if (stateTwo) {
                DrawCommands.setIntSlot((byte) 21, 1, counters);
            }

            GameEngine player = (GameEngine) node.slots[17];
            GameEngine opponent = (GameEngine) node.slots[18];
            amount = Util.lookupCount(GameLogic.getIntValue(4, opponent), getCount(opponent));
            // The opponent's count is subtracted from the player's value 0. The result is then
            // copied into value 8, and value 5 is reset.
            setInt(0, GameLogic.getIntValue(0, player) - amount, player);
            setInt(8, GameLogic.getIntValue(0, player), player);
            setInt(5, 0, player);
            if (GameLogic.getIntValue(3, (GameEngine) node.slots[18]) == 2) {
                setInt(7, 6, (GameEngine) node.slots[17]);
            }

            GameCore.resetRound(-86, node);
        } else {
            // Inside this branch node.typeId is always 195, so clearSlots is the only call that
            // runs.
            if (node.typeId != 195) {
                GameCore.clearFields(node);
            } else {
                GameLogic.clearSlots(node);
            }

            node.slots[1] = new GameEngine(6);
            node.slots[2] = new GameEngine(114);
            GameLogic.setUpByType((GameEngine) ((GameEngine) node.slots[2]).slots[14]);
            GameEngine board = (GameEngine) node.slots[2];
            byte depth = GameCore.localSeatIndex();
            int size = GameLogic.getIntValue(3, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[2]);
            GameEngine holder = (GameEngine) board.slots[8];
            // A negative configured size falls back to the buy-in of the table in the board's slot 14.
            if (size <= -1) {
                size = getBuyIn((GameEngine) board.slots[14]);
            }

            // Any node already at this depth is released before it is replaced, so its children
            // are cleared first.
            if (((GameEngine[]) holder.slots[1])[depth] != null) {
                releaseNode(((GameEngine[]) holder.slots[1])[depth]);
                ((GameEngine[]) holder.slots[1])[depth] = null;
            }

            ((GameEngine[]) holder.slots[1])[depth] = new GameEngine(105);
            Util.setRemaining(size, ((GameEngine[]) holder.slots[1])[depth]);
            // The seats before the local one are the computer players (type 116), each with its
            // profile in the board's node table (value 2 is its seat) and the same stack.
            for (int seat = 0; seat < depth; seat++) {
                ((GameEngine[]) board.slots[10])[seat] = new GameEngine(seat, -1, seat, 1);
                ((GameEngine[]) holder.slots[1])[seat] = new GameEngine(((GameEngine[]) board.slots[10])[seat], false);
                Util.setRemaining(size, ((GameEngine[]) holder.slots[1])[seat]);
            }
            GameEngine screens = (GameEngine) node.slots[1];
            screens.slots[13] = new GameEngine(screens, 169);
            screens.slots[17] = new GameEngine(screens, 126);
            screens.slots[16] = new GameEngine(screens, 103);
            screens.slots[8] = new GameEngine(screens, 111);
            screens.slots[7] = new GameEngine(screens, 205);
            screens.slots[9] = new GameEngine(screens, 194);
            screens.slots[14] = new GameEngine(screens, 45);
            screens.slots[15] = new GameEngine(screens, 145);
            screens.slots[10] = new GameEngine(screens, 37);
            screens.slots[11] = new GameEngine(screens, 66);
            screens.slots[12] = new GameEngine(screens, 129);
            // Slot 6 is the current screen, and it starts as the screen stored in slot 13.
            screens.slots[6] = (GameEngine) screens.slots[13];
            screens.slots[2] = new GameEngine(screens, 83);
            screens.slots[3] = new GameEngine(screens, 29);
            screens.slots[4] = new GameEngine(screens, 191);
            // The session plays on this board and its seats (see GameLogic.setUpByType case 85).
            screens.slots[18] = board;
            screens.slots[19] = holder;
            // Its opponents' equity calculator, started at each hand (GameCore.startCalculator).
            screens.slots[1] = new GameEngine(75);
            GameCore.activate((GameEngine) screens.slots[6]);
        }
    }

    public static void propagateFlags(boolean flag, GameEngine node) {
        GameLogic.setVisible(flag, (GameEngine) node.slots[2]);
        GameLogic.setVisible(flag, (GameEngine) node.slots[14]);
        setFlag(flag, (GameEngine) node.slots[10]);
    }

    // Leaves the current screen (slot 6) and switches to the one selected by code.
    public static void selectMode(byte code, GameEngine node) {
        GameEngine current = (GameEngine) node.slots[6];
        short kind = current.typeId;
        if (kind != 126) {
            if (kind != 205) {
                if (kind == 45) {
                    releaseInactive(GameLogic.getSeatDisplays((GameEngine) current.slots[1]));
                    Util.adjustDelta((byte) -1, current);
                } else if (kind != 194) {
                    if (kind != 145) {
                        if (kind != 111) {
                            if (kind != 169) {
                                if (kind != 103) {
                                    if (kind != 37) {
                                        if (kind == 66) {
                                            Util.adjustDelta((byte) -1, current);
                                        }
                                    } else {
                                        Util.adjustDelta((byte) -1, current);
                                    }
                                } else {
                                    Util.adjustDelta((byte) -1, current);
                                }
                            } else {
                                current.index = -1;
                            }
                        } else {
                            Util.adjustDelta((byte) -1, current);
                            // Kind 111 copies each counter node, restores the stored pair for each
                            // seat, and then applies operation set 0. With option 15 enabled, the
                            // set goes to every active seat; otherwise it goes only to the seat at
                            // the local seat (GameCore.localSeatIndex).
                            GameEngine secondary = GameLogic.getSeatDisplays((GameEngine) current.slots[1]);
                            int seatCount = GameCore.seatCount((GameEngine) current.slots[2]);
                            if (current.slots[4] != null) {
                                int size = ((Vector) ((GameEngine) current.slots[4]).slots[1]).size();

                                for (int index = 0; index < size; ++index) {
                                    Util.copyCounters(getNode(index, (GameEngine) current.slots[4]), (GameEngine) current.slots[4]);
                                }
                            }

                            for (int seat = 0; seat < seatCount; ++seat) {
                                byte[] pair = (byte[]) GameCore.getChildAt((byte) seat, (GameEngine) ((GameEngine) current.slots[2]).slots[19]).slots[1];
                                GameLogic.setPair(pair[0], pair[1], ((GameEngine[]) secondary.slots[4])[(byte) seat]);
                            }

                            if (GameLogic.isEnabled(((GameEngine[]) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[4])[15])) {
                                GameEngine seats = (GameEngine) ((GameEngine) current.slots[2]).slots[19];
                                for (int seat = 0; seat < seatCount; ++seat) {
                                    if (isActive(GameCore.getChildAt((byte) seat, seats))) {
                                        applyState((byte) 0, false, ((GameEngine[]) secondary.slots[4])[(byte) seat]);
                                    }
                                }
                            } else {
                                byte depth = GameCore.localSeatIndex();
                                applyState((byte) 0, false, ((GameEngine[]) secondary.slots[4])[depth]);
                            }
                        }
                    } else {
                        Util.adjustDelta((byte) -1, current);
                    }
                } else {
                    Util.adjustDelta((byte) -1, current);
                }
            } else {
                applyToChildren((byte) 6, GameLogic.getSeatDisplays((GameEngine) current.slots[1]));
                Util.adjustDelta((byte) -1, current);
                current.index = 0;
            }
        } else {
            Util.adjustDelta((byte) -1, current);
        }

        // A code outside 0 to 10 leaves slot 6 unchanged, so the old screen is processed again
        // after its teardown.
        switch (code) {
            case 0:
                node.slots[6] = (GameEngine) node.slots[13];
                break;
            case 1:
                node.slots[6] = (GameEngine) node.slots[17];
                break;
            case 2:
                node.slots[6] = (GameEngine) node.slots[16];
                break;
            case 3:
                node.slots[6] = (GameEngine) node.slots[8];
                break;
            case 4:
                node.slots[6] = (GameEngine) node.slots[7];
                break;
            case 5:
                node.slots[6] = (GameEngine) node.slots[9];
                break;
            case 6:
                node.slots[6] = (GameEngine) node.slots[14];
                break;
            case 7:
                node.slots[6] = (GameEngine) node.slots[15];
                break;
            case 8:
                node.slots[6] = (GameEngine) node.slots[10];
                break;
            case 9:
                node.slots[6] = (GameEngine) node.slots[11];
                break;
            case 10:
                node.slots[6] = (GameEngine) node.slots[12];
        }

        GameCore.processState((GameEngine) node.slots[6]);
    }

    public static GameEngine getNext(GameEngine node) {
        // Kind 14 keeps its next node in slot 14; every other kind keeps it in slot 9.
        return node.typeId != 14 ? (GameEngine) node.slots[9] : (GameEngine) node.slots[14];
    }

    private static void applyOperation(int index, boolean apply, GameEngine source, GameEngine target) {
        switch (target.typeId) {
            case 2:
            case 14:
            case 15:
            case 68:
            case 70:
            case 96:
            case 123:
            case 124:
            case 131:
            case 133:
            case 160:
            case 170:
            case 173:
            case 198:
            case 200:
            case 207:
                // Index 14 is handled here, and every other index falls through to configure. When
                // setting, the node is clipped to the fixed bounds and then shifted by the
                // difference from its old position. When reading, its current rectangle is filled.
                if (apply) {
                    switch (index) {
                        case 14:
                            short[] bounds = getFixedSize(source);
                            short x = bounds[0];
                            short y = bounds[1];
                            short width = bounds[2];
                            short height = bounds[3];
                            short oldX = target.index;
                            short oldY = target.count;
                            GameCore.clipRect(x, y, width, height, target);
                            GameLogic.setOffset((short) (x - oldX), (short) (y - oldY), target);
                            return;
                        default:
                            break;
                    }
                } else {
                    switch (index) {
                        case 14:
                            Util.fillRect(target.index, target.count, target.state, target.round, source);
                            return;
                        default:
                            break;
                    }
                }

                GameLogic.configure(index, apply, source, target);
                return;
            case 28:
                if (index == 101) {
                    int value;
                    if (!apply) {
                        value = GameLogic.parseInt(new ShortSeq(GameLogic.getGroupData((GameEngine) target.slots[1])));
                        ((int[]) source.slots[2])[4] = value;
                    } else {
                        Util.setText(new ShortSeq(getTotal(source)), target);
                    }
                }
                break;
            case 69:
                switch (index) {
                    case 8:
                        int[] values;
                        if (apply) {
                            values = (int[]) source.slots[2];
                            short[] color = new short[3];
                            // A non-zero stage adds offsets 4 to 6 onto base values 0 to 2. The
                            // byte cast wraps each sum, and & 255 keeps it in 0 to 255; for
                            // example 200 + 100 gives 44.
                            if ((byte) source.stage != 0) {
                                color[0] = (short) ((byte) (values[0] + values[4]) & 255);
                                color[1] = (short) ((byte) (values[1] + values[5]) & 255);
                                color[2] = (short) ((byte) (values[2] + values[6]) & 255);
                            } else {
                                color[0] = (short) ((byte) values[0] & 255);
                                color[1] = (short) ((byte) values[1] & 255);
                                color[2] = (short) ((byte) values[2] & 255);
                            }

                            GameCore.storeTriple(color, target);
                        } else {
                            short[] stored = (short[]) target.slots[2];
                            values = (int[]) source.slots[2];
                            // On read, the three stored shorts become the offsets at 4 to 6, and
                            // the base values are left alone.
                            values[4] = stored[0];
                            values[5] = stored[1];
                            values[6] = stored[2];
                        }
                        break;
                    default:
                        GameLogic.configure(index, apply, source, target);
                }
                break;
            case 174:
                if (index == 7) {
                    int k;
                    if (apply) {
                        int[] totals = (int[]) target.slots[6];

                        // Only one element is handled. It uses the same base-plus-offset rule as
                        // kind 69, with the offset at position 4.
                        for (k = 0; k < 1; ++k) {
                            totals[k] = ((int[]) source.slots[2])[k];
                            if ((byte) source.stage != 0) {
                                totals[k] += ((int[]) source.slots[2])[4 + k];
                            }
                        }

                        setImageValue(totals[0], target);
                    } else {
                        int[] stored = new int[1];
                        int slotValue = Util.readIntValue(0, target);
                        stored[0] = slotValue;

                        for (k = 0; k < 1; ++k) {
                            ((int[]) source.slots[2])[4 + k] = stored[k];
                        }
                    }
                } else {
                    GameLogic.configure(index, apply, source, target);
                }
                break;
            case 178:
            case 199:
            case 204:
                GameLogic.configure(index, apply, source, target);
        }

    }

    public static void setLevel(int index, GameEngine node) {
        // Nodes whose kind is not 6 delegate down through slot 2 until a kind-6 node stores the
        // level. A chain without one fails with a null or cast error.
        if (node.typeId != 6) {
            setLevel(index, (GameEngine) node.slots[2]);
        } else {
            setInt(6, index, node);
        }
    }

    /**
     * Each kind clears its own slots. Kinds 74 and the default kind release their child arrays
     * recursively before dropping them.
     */
    public static void releaseNode(GameEngine node) {
        short kind = node.typeId;
        if (kind != 42) {
            if (kind != 75) {
                if (kind != 74) {
                    if (kind != 172) {
                        if (kind != 198) {
                            if (kind != 116) {
                                if (kind != 105) {
                                    if (kind != 14) {
                                        if (kind != 133) {
                                            // The loop bound is value 2 of the node, not the array
                                            // length. The array must hold at least that many
                                            // entries.
                                            for (int index = 0; index < GameLogic.getIntValue(2, node); ++index) {
                                                if (((GameEngine[]) node.slots[1])[index] != null) {
                                                    releaseNode(((GameEngine[]) node.slots[1])[index]);
                                                    ((GameEngine[]) node.slots[1])[index] = null;
                                                }

                                                if (((int[][]) node.slots[3])[index] != null) {
                                                    ((int[][]) node.slots[3])[index] = null;
                                                }
                                            }

                                            node.slots[1] = null;
                                            node.slots[3] = null;
                                            node.slots[2] = null;
                                            return;
                                        }

                                        node.slots[9] = null;
                                        node.slots[5] = null;
                                        node.slots[6] = null;
                                        return;
                                    }

                                    if (node.slots[13] != null) {
                                        node.slots[13] = null;
                                    }

                                    if (node.slots[12] != null) {
                                        GameLogic.release((GameEngine) node.slots[12]);
                                    }

                                    if (node.slots[14] != null) {
                                        node.slots[14] = null;
                                    }

                                    if (node.slots[15] != null) {
                                        node.slots[15] = null;
                                    }

                                    node.slots[9] = null;
                                    node.slots[5] = null;
                                    node.slots[6] = null;
                                    return;
                                }

                                node.slots[14] = null;
                                node.slots[10] = null;
                                node.slots[5] = null;
                                return;
                            }

                            node.slots[10] = null;
                            node.slots[5] = null;
                            return;
                        }

                        node.slots[9] = null;
                        node.slots[5] = null;
                        node.slots[6] = null;
                        return;
                    }

                    for (int index = 0; index < GameLogic.getIntValue(0, node); ++index) {
                        if (((GameEngine[]) node.slots[4])[index] != null) {
                            releaseNode(((GameEngine[]) node.slots[4])[index]);
                            ((GameEngine[]) node.slots[4])[index] = null;
                        }
                    }

                    node.slots[4] = null;
                    return;
                }

                if (node.slots[0] != null) {
                    node.slots[0] = null;
                }

                if (node.slots[2] != null) {
                    node.slots[2] = null;
                }

                if (node.slots[1] != null) {
                    node.slots[1] = null;
                }

                return;
            }

            ((Vector) node.slots[7]).removeAllElements();
            Util.copyCounters(node, (GameEngine) GameLogic.getRootEngine().slots[8]);
            return;
        }

        node.slots[5] = null;
    }

    public static void setColor(int red, int green, int blue, GameEngine node) {
        ((Graphics) node.slots[2]).setColor(red, green, blue);
    }

    /**
     * This builds two segment nodes of kind 178 in slots 6 and 7. They use the template parts as
     * parents unless flag is set, in which case they use the parents of slot 5's children 0 and 1.
     * The template is released at the end.
     */
    public static void buildSegments(ShortSeq bufA, ShortSeq bufB, short x, short y, boolean flag, GameEngine node) {
        GameEngine template = GameCore.createNode(3047517);
        GameEngine templateParts = (GameEngine) template.slots[1];
        GameEngine fallbackSecond = (GameEngine) GameCore.getChild(3, templateParts);
        GameEngine fallbackFirst = (GameEngine) GameCore.getChild(1, templateParts);
        GameEngine firstSource = (GameEngine) GameCore.getChild(0, (GameEngine) ((GameEngine) node.slots[5]).slots[1]);
        node.slots[6] = new GameEngine(178);
        GameCore.setBoolFlag(false, (GameEngine) node.slots[6]);
        if (flag) {
            GameLogic.setParent((GameEngine) firstSource.slots[4], (GameEngine) node.slots[6]);
        } else {
            GameLogic.setParent(fallbackFirst, (GameEngine) node.slots[6]);
        }

        GameCore.setPosition(x, y, (GameEngine) node.slots[6]);
        GameLogic.setMode((byte) firstSource.dealer, (GameEngine) node.slots[6]);
        Util.setText(new ShortSeq(bufA), (GameEngine) node.slots[6]);
        GameLogic.setParentNode(node, (GameEngine) node.slots[6]);
        GameEngine secondSource = (GameEngine) GameCore.getChild(1, (GameEngine) ((GameEngine) node.slots[5]).slots[1]);
        node.slots[7] = new GameEngine(178);
        GameCore.setBoolFlag(false, (GameEngine) node.slots[7]);
        if (flag) {
            GameLogic.setParent((GameEngine) secondSource.slots[4], (GameEngine) node.slots[7]);
        } else {
            GameLogic.setParent(fallbackSecond, (GameEngine) node.slots[7]);
        }

        GameCore.setPosition(x, y, (GameEngine) node.slots[7]);
        GameLogic.setMode((byte) secondSource.dealer, (GameEngine) node.slots[7]);
        Util.setText(new ShortSeq(bufB), (GameEngine) node.slots[7]);
        GameLogic.setParentNode(node, (GameEngine) node.slots[7]);
        GameCore.setPosition(x, y, node);
        GameLogic.release(template);
    }

    public static void removeAt(int index, ByteBuffer buffer) {
        // Out-of-range indexes are ignored. Each later byte moves left by one; for example,
        // removing index 1 from [a,b,c] gives [a,c] with length 2.
        if (index >= 0 && index < buffer.size) {
            if (buffer.size > 0) {
                --buffer.size;
            }

            while (index < buffer.size) {
                buffer.data[index] = buffer.data[index + 1];
                ++index;
            }

        }
    }

    public static void setUpPopup(GameEngine screen) {
        short screenType = screen.typeId;
        // Flag value 48 is the betting screen. Every other value only refreshes, plus extra work
        // for 79, 158, 206 and 90.
        if (screenType != 48) {
            if (screenType != 206 && screenType != 90) {
                if (screenType != 158) {
                    if (screenType != 79) {
                        refreshScreen(screen);
                        return;
                    }
                    refreshScreen(screen);
                    if ((byte) screen.round == 1) {
                        Util.setText((ShortSeq) GameCore.getStackItem(1, (GameEngine) ((GameEngine) screen.slots[3]).slots[1]), (GameEngine) screen.slots[6]);
                    }
                    return;
                }
                if ((byte) screen.round == 9 || (byte) screen.round == 8 || (byte) screen.round == 11 || (byte) screen.round == 10) {
                    setActive(true, screen);
                }
                if (GameLogic.getIntValue(1, screen) > 0) {
                    GameCore.attach(screen, (GameEngine) GameLogic.getRootEngine().slots[8]);
                }
                refreshScreen(screen);
                return;
            }
            if (GameLogic.getIntValue(1, screen) > 0) {
                GameCore.attach(screen, (GameEngine) GameLogic.getRootEngine().slots[8]);
            }
            refreshScreen(screen);
            return;
        }

        refreshScreen(screen);

        // The choice index picks which option of the menu in slots[17] gets selected and
        // dispatched: 0, 1, 2 or 3.
        int choice = 0;
        // A nonzero phase means a pending choice taken from the active state's slot. Kinds 1 and 2
        // give 0, kinds 3 and 4 give 1 and also copy the slot value into int 4 and its label, kind
        // 5 gives 2, and any other kind gives 3. phase is then cleared so the choice is used only
        // once.
        if (screen.phase != 0) {
            Slot slot = (Slot) ((GameEngine) getRoot().slots[1]).slots[5];
            choice = 3;
            byte kind = slot.type;
            if (kind != 2 && kind != 1) {
                if (kind != 3 && kind != 4) {
                    if (kind == 5) {
                        choice = 2;
                    }
                } else {
                    choice = 1;
                    setInt(4, slot.value, screen);
                    GameEngine amountLabel = ((GameEngine[]) screen.slots[18])[3];
                    Util.setText(new ShortSeq(GameLogic.getIntValue(4, screen)), amountLabel);
                }
            } else {
                choice = 0;
            }
            GameLogic.applyFlag(choice, true, (GameEngine) screen.slots[17]);
            screen.phase = 0;
        } else {
            // With no pending choice, option 2 is selected when state is nonzero and option 0
            // otherwise.
            if (screen.state != 0) {
                choice = 2;
            }
            GameLogic.applyFlag(choice, true, (GameEngine) screen.slots[17]);
        }

        Util.dispatchAction((GameEngine) screen.slots[1], GameCore.getChild(choice, (GameEngine) screen.slots[17]), -127, 1);
        // Int 2 is cleared after the dispatch so no leftover delay carries over from an earlier
        // bet.
        setInt(2, 0, screen);

        GameCore.attach(screen, (GameEngine) GameLogic.getRootEngine().slots[8]);
        GameLogic.setFlagChanged(true, (GameEngine) screen.slots[9]);
    }

    /**
     * This clears the entries start to start + count - 1 of slots[0], skipping null ones. The caller must
     * keep that range inside the array.
     */
    public static void clearSlotRange(final byte start, final int count, final GameEngine table) {
        for (int i = start; i < start + count; ++i) {
            if (((GameEngine[])table.slots[0])[i] != null) {
                GameLogic.clearChildSlot((byte)i, table);
            }
        }
    }
    
    public static void showResult(GameEngine screen) {
        final GameEngine messageView = (GameEngine)screen.slots[15];
        final int resultCode = GameCore.getIntAt(2, (GameEngine)screen.slots[16]);
        ShortSeq message = GameCore.encodeString("");
        switch (resultCode) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            {
                // Result codes index the strings from item 5 upward. Code 1 adds item 14, code 7
                // builds a version line, and any other code shows an empty message.
                append(((ShortSeq) GameCore.getStackItem(5 + resultCode, (GameEngine) screen.slots[6])).values, message);
                break;
            }
            case 1: {
                append(((ShortSeq) GameCore.getStackItem(5 + resultCode, (GameEngine) screen.slots[6])).values, message);
                append(((ShortSeq) GameCore.getStackItem(14, (GameEngine) screen.slots[6])).values, message);
                break;
            }
            case 7: {
                final ShortSeq versionLabel = (ShortSeq) GameCore.getStackItem(12, (GameEngine) screen.slots[6]);
                append(versionLabel.values, message);

                ShortSeq upperVersion = new ShortSeq();
                ShortSeq dot = new ShortSeq(GameCore.encodeString("."));

                ShortSeq builtVersion = new ShortSeq((byte) 1);
                append(dot.values, builtVersion);
                append(new ShortSeq((byte) 34).values, builtVersion);
                append(dot.values, builtVersion);
                append(new ShortSeq((short) 46).values, builtVersion);

                // The version text is built from the fixed parts 1, '.', 34, '.' and the character
                // 46, and is compared against the MIDlet-Version property. "-Error" is appended
                // when they do not match.
                ShortSeq version = new ShortSeq(builtVersion);

                if (!GameLogic.isRegistered(version, new ShortSeq(GameLogic.readAppProperty(GameCore.encodeString("MIDlet-Version"))))) {
                    final ShortSeq errorSuffix = GameCore.encodeString("-Error");
                    append(errorSuffix.values, version);
                }
                append(version.values, upperVersion);
                // upper-case the version text
                for (int length = GameCore.lengthOf(upperVersion.values), i = 0; i < length; ++i) {
                    final short ch = upperVersion.values[i];
                    // Only ASCII a to z are changed; subtracting 32 maps each one to its capital
                    // letter.
                    if (ch >= 'a' && ch <= 'z') {
                        upperVersion.values[i] = (short)(ch - 32);
                    }
                }

                append(upperVersion.values, message);
                final ShortSeq newline = GameCore.encodeString("\n");
                append(newline.values, message);
                final ShortSeq footer = (ShortSeq) GameCore.getStackItem(13, (GameEngine) screen.slots[6]);
                append(footer.values, message);
                break;
            }
            default:
                break;
        }
        Util.setMessage(messageView, message, false);
    }

    public static void setIntSlot(final byte index, final int value, final GameEngine node) {
        if (!GameCore.isRootMode(node)) {
            ((int[])node.slots[3])[index] = ((value >= 2140000000) ? 2140000000 : ((value <= -2140000000) ? -2140000000 : value));
        }
    }
    
    
    public static void openPopup(final byte code, final GameEngine node) {
    	// Only an engine of type 85 builds and opens screens; any other engine forwards
    	// the request up through slots[1], and only while the engine in its slots[2] has round 0.
    	if (node.typeId != 85) {
            if (((GameEngine)node.slots[2]).round == 0) {
                openPopup(code, (GameEngine)node.slots[1]);
            }
            return;
        }
    	
    	GameEngine popup;
		// Each screen is created once, cached in its own slot of this engine and reused, so
		// repeated calls never build a second instance. Codes that match no case open nothing.
		switch (code) {
	    
        case 12: {
            if (node.slots[26] == null) {
				popup = new GameEngine(node, (GameEngine)node.slots[10], (GameEngine)node.slots[9], (GameEngine)node.slots[2]);
                node.slots[26] = popup;
            }
            Util.openScreen((GameEngine)node.slots[26], true, node);
            return;
        }
        
        case 13:
        case 14:
        case 15:
        case 16:
        case 18:
        case 20:
        case 21: {
            if (node.slots[23] == null) {
				// Codes 13 to 21 except 17 and 19 share one screen built with flag value 90; when
				// it already exists it is reset to the new code instead of being rebuilt.
				popup = new GameEngine(node, (GameEngine)node.slots[10], (GameEngine)node.slots[9], code, 90);
                node.slots[23] = popup;
            }
            else {
                Util.resetScreen(code, (GameEngine)node.slots[23]);
            }
            Util.openScreen((GameEngine)node.slots[23], true, node);

            // Code 14 alone sets value 3000 at int index 2 of the shared screen, after the screen
            // has been opened.
            if ( code == 14 )
              setInt(2, 3000, (GameEngine)node.slots[23]);

            break;
        }
        
        case 17: {
            if (node.slots[24] == null) {
				popup = new GameEngine(node, (GameEngine)node.slots[10], (GameEngine)node.slots[9]);
                node.slots[24] = popup;
            }
            Util.openScreen((GameEngine)node.slots[24], true, node);
            break;
        }
        
        case 7: {
            if (node.slots[14] == null) {
				popup = new GameEngine(node, (GameEngine)node.slots[10], (GameEngine)node.slots[9], (byte) 7, 79);
                node.slots[14] = popup;
            }
            Util.openScreen((GameEngine)node.slots[14], true, node);
            return;
        }
        
        case 8:
        case 9:
        case 10:
        case 11: {
            if (node.slots[13] == null) {
				// Codes 8 to 11 share one screen built with flag value 158, which setUpPopup
				// treats as the group whose round 8 to 11 activates it.
				popup = new GameEngine(node, (GameEngine)node.slots[10], (GameEngine)node.slots[9], code, 158);
                node.slots[13] = popup;
            }
            else {
                Util.resetScreen(code, (GameEngine)node.slots[13]);
            }
            Util.openScreen((GameEngine)node.slots[13], true, node);
            return;
        }
        
    	}
    }
    
    public static void resetRound(GameEngine node) {
        activateSlot(0, node);
        Util.clear((GameEngine)node.slots[0]);
        DrawCommands.setFlagState(false, (GameEngine)node.slots[2]);
    }
    
    
    public static void rebuildTable(final GameEngine input, GameEngine node) {
        switch (node.typeId) {
            case 114: {
                rebuildTable(input, (GameEngine)node.slots[8]);
                final GameEngine[] profiles = (GameEngine[])node.slots[10];
                final GameEngine seats = (GameEngine)node.slots[8];
                // Ten entries are read in order. An entry whose index is -1 or lower is dropped,
                // and the rest are linked to the child named by their flag 2.
                for (int i = 0; i < 10; ++i) {
                    profiles[i] = new GameEngine(input, 1);
                    if (GameCore.getIndex(profiles[i]) <= -1) {
                        profiles[i] = null;
                    }
                    else {
                        final byte seat = (byte)GameLogic.getIntValue(2, profiles[i]);
                        if (-1 != seat) {
                            final GameEngine child = GameCore.getChildAt(seat, seats);
                            child.slots[9] = profiles[i];
                            GameCore.repaint(child);
                        }
                    }
                }
                // The bytes that follow are read in a fixed order: state, levels, round, index and
                // two child indices. Changing the order would break reading of existing saved
                // data.
                GameCore.loadSnapshot(input, node);
                final GameEngine tableNode = (GameEngine)node.slots[14];
                GameLogic.setLevels(readInt(input), tableNode);
                node.round = (short) ((GameLogic.readByte(input) != 0) ? 1 : 0);
                node.index = (short)GameLogic.readByte(input);
                final GameEngine child2 = GameCore.getChildAt(GameLogic.readByte(input), (GameEngine)node.slots[8]);
                node.slots[13] = child2;
                node.slots[12] = GameCore.getChildAt(GameLogic.readByte(input), (GameEngine)node.slots[8]);
                break;
            }
            case 42: {
                GameLogic.copyState(input, node);
                break;
            }
            case 152: {
                GameCore.loadSnapshot(input, node);
                break;
            }
            case 116: {
                GameLogic.copyState(input, node);
                GameCore.repaint(node);
                break;
            }
            case 105: {
                ((Slot)node.slots[14]).type = GameLogic.readByte(input);
                ((Slot)node.slots[14]).value = readInt(input);
                GameLogic.copyState(input, node);
                GameCore.repaint(node);
                break;
            }
            case 47: {
                GameCore.loadSnapshot(input, node);
                break;
            }
            default: {
                GameCore.loadSnapshot(input, node);
                setInt(4, GameLogic.readByte(input), node);
                // The default case reads five bytes into slots[4] and then five into slots[5],
                // then stage, matching the order of the saved stream.
                for (int j = 0; j < 5; ++j) {
                    ((byte[])node.slots[4])[j] = (byte)GameLogic.readByte(input);
                }
                for (int k = 0; k < 5; ++k) {
                    ((byte[])node.slots[5])[k] = (byte)GameLogic.readByte(input);
                }
                node.stage = GameLogic.readByte(input);
            }
        }
    }
    
    
public static void applyMode(final int mode) {
	// Nothing happens when mode is already the current one. Otherwise the step runs first with false and
	// then with true.
	if (GameCore.getIntAt(1, GameCore.currentState) != mode) {
			handleButton(mode, false, GameCore.currentState);
			handleButton(mode, true, GameCore.currentState);
    }
}

    public static void handleBet(GameEngine popup) {

        int steps;

        if (GameCore.getIntAt(2, (GameEngine) popup.slots[17]) == 1) {

            // The step counter in int 3 grows by one on each call while the option equals 1, and
            // is capped at 20.
            int nextSteps = GameLogic.getIntValue(3, (popup)) + 1;
            setInt(3, nextSteps, (popup));
            steps = ((nextSteps < 20) ? nextSteps : 20);
            setInt(3, steps, popup);

           int increment = 0;

           // The increment is flag 5 times (1 + max(0, steps - 3)). For example, with flag 5 equal
           // to 10 and 6 steps, that is 10 + 10 * 3 = 40. It is negated when flag 1 equals 3.
           increment = GameLogic.getIntValue(5, (popup)) +
               GameLogic.getIntValue(5, (popup)) *
               (((steps = GameLogic.getIntValue(3, (popup)) - 3) < 0) ? 0 : steps);

           if (GameLogic.getIntValue(1, (popup)) == 3)
              increment *= -1;

           // A positive step moves toward the value of slots[13] and stops there; a value already
           // at or past it wraps to the value of slots[14]. A negative step does the reverse.
           if (increment > 0) {
           if (GameLogic.getIntValue(4, popup) < ((Slot) popup.slots[13]).value) {
               setInt(4, GameLogic.getIntValue(4, popup) + increment, popup);
               if (GameLogic.getIntValue(4, popup) > ((Slot) popup.slots[13]).value)
                   setInt(4, ((Slot) popup.slots[13]).value, popup);
           } else
               setInt(4, ((Slot) popup.slots[14]).value, popup);
            }
            else {
                if (GameLogic.getIntValue(4, popup) > ((Slot) popup.slots[14]).value) {
                    setInt(4, GameLogic.getIntValue(4, popup) + increment, popup);
                    if (GameLogic.getIntValue(4, popup) < ((Slot) popup.slots[14]).value)
                        setInt(4, ((Slot) popup.slots[14]).value, popup);
                } else
                    setInt(4, ((Slot) popup.slots[13]).value, popup);
            }

            GameEngine amountLabel = ((GameEngine[]) popup.slots[18])[3];
            Util.setText(new ShortSeq(GameLogic.getIntValue(4, popup)), amountLabel);
            // Int 2 is set to 250 after each adjustment.
            setInt(2, 250, popup);
        }
    }
    
    
public static void attachSlot(final GameEngine target, final int property, final GameEngine animation) {
animation.slots[1] = target;
setInt(0, property, animation);
animation.index = 0;
animation.round = 0;
}

    
    public static void resetLevel(final GameEngine node) {
        switch (node.typeId) {
            case 88: {
                node.slots[0] = null;
                // The five booleans start out false because that is Java's default for a new
                // array; the loop only sets them again.
                node.slots[0] = new boolean[5];
                for (int i = 0; i < 5; ++i) {
                    ((boolean[])node.slots[0])[i] = false;
                }
                break;
            }
            case 186: {
                node.round = 0;
                node.stage = -1;
                break;
            }
            case 82: {
                clearCounters(((GameEngine[])node.slots[6])[0]);
                resetLevel((GameEngine)node.slots[11]);
                resetLevel((GameEngine)node.slots[10]);
                node.slots[2] = null;
                final GameEngine bankroll = new GameEngine(98);
               	node.slots[2] = bankroll;
                node.slots[21] = null;
                final GameEngine counters = new GameEngine(139);
                node.slots[21] = counters;
                node.slots[23] = null;
                final GameEngine hints = new GameEngine(88);
                node.slots[23] = hints;
                break;
            }
            case 51: {
                setInt(1, 5, node);
                setInt(3, 5, node);
                node.stage = 0;
                setInt(5, 4, node);
                setInt(4, 0, node);
                setInt(6, 0, node);
                setInt(2, 0, node);
                setInt(0, 0, node);
                setInt(7, 0, node);
                break;
            }
            case 124: {
                resetLevel((GameEngine)node.slots[12]);
                bindSlot(4, (GameEngine[])((GameEngine)GameLogic.getRootEngine().slots[12]).slots[6]);
                final GameEngine[] saveRecords = (GameEngine[])((GameEngine)node.slots[12]).slots[6];
                bindSlot(0, saveRecords);
                bindSlot(1, saveRecords);
                bindSlot(5, saveRecords);
                bindSlot(6, saveRecords);
                bindSlot(7, saveRecords);
                return;
            }
            default: {
                if (GameCore.isRootMode(node)) {
                    GameCore.resetCounters(node);
                    return;
                }
                GameLogic.clearByType(node);
            }
        }
    }
    
    
    public static void clearCounters(final GameEngine list) {
        for (int i = 0; i < GameLogic.getIntValue(0, list); ++i) {
            GameLogic.setVisible(false, ((GameEngine[])list.slots[1])[i]);
        }
    }
    
    private static void refreshScreen(GameEngine screen) {
        // The refresh applies state 4 before updating the layout and the label text.
        setIndexStatus((byte) 4, screen);
        if (screen.typeId != 48) {
            GameLogic.setFlagChanged(true, (GameEngine) screen.slots[7]);
        }
        else {
            GameEngine option0 = GameCore.getChild(0, (GameEngine) screen.slots[17]);
            // Each option stays enabled only while its counter is zero: option 0 with state,
            // option 1 with seat, and option 2 with count.
            setFlagState(screen.state == 0, option0);
            if (screen.state != 0) {
                GameLogic.setFlagChanged(false, ((GameEngine[]) screen.slots[18])[1]);
            }
            GameEngine option1 = GameCore.getChild(1, (GameEngine) screen.slots[17]);
            setFlagState(screen.seat == 0, option1);
            GameLogic.setFlagChanged(screen.seat == 0, ((GameEngine[]) screen.slots[18])[3]);
            GameEngine option2 = GameCore.getChild(2, (GameEngine) screen.slots[17]);
            setFlagState(screen.count == 0, option2);
            GameLogic.setFlagChanged(screen.count == 0, ((GameEngine[]) screen.slots[18])[4]);
            GameLogic.setFlagChanged(true, (GameEngine) screen.slots[7]);
        }
        GameCore.updateLayout(screen);
        // The label is updated unless the screen has flag value 90 and round 18.
        if (screen.typeId != 90) {
            GameEngine label = (GameEngine) screen.slots[5];
            ShortSeq text = GameCore.getLabel(screen);
            int style = GameLogic.getTextStyle(screen);
            Util.setText(text, label);
            GameCore.setTextStyle(style, label);
        }
        else if ((byte) screen.round != 18) {
            GameEngine label = (GameEngine) screen.slots[5];
            ShortSeq text = GameCore.getLabel(screen);
            int style = GameLogic.getTextStyle(screen);
            Util.setText(text, label);
            GameCore.setTextStyle(style, label);
        }
        GameCore.repaint(screen);
    }
    
    public static void shutdown(final texasholdemDeluxe app) {
        // The destroyed flag is set and progress is saved before any platform request, so data is
        // written even if opening the exit URL fails. Exceptions from that request are ignored.
        app.destroyed = true;
        saveProgress(GameCore.currentState);
        GameCore.writeRecord(getSaveData());
        System.gc();
        if (app.openUrlOnExit) {
            try {
                app.platformRequest(app.exitUrl);
            }
            catch (Exception ex) {}
        }
        app.notifyDestroyed();
    }
    
    public static void removeSlot(final byte index, final GameEngine table) {
        // The id flag is read before the parent is detached, because the id is released only after
        // the entry has been unlinked.
        final GameEngine parent = (GameEngine)((GameEngine[])table.slots[0])[index].slots[3];
        boolean hadId = false;
        if (GameCore.hasId(parent)) {
            hadId = true;
        }
        Util.detach(parent);
        Util.removeFrom(parent, (GameEngine)GameLogic.getRootEngine().slots[8]);
        final GameEngine queue = (GameEngine)table.slots[1];
        final GameEngine entry = ((GameEngine[])table.slots[0])[index];
        // unlink the entry from its neighbours
        if (entry != null) {
            final GameEngine next = (GameEngine)entry.slots[2];
            final GameEngine predecessor = (GameEngine)entry.slots[1];
            if (predecessor != null) {
                predecessor.slots[2] = next;
                entry.slots[1] = null;
            }
            if (next != null) {
                next.slots[1] = predecessor;
                entry.slots[2] = null;
            }
            else {
                // When the removed entry has no next node it was the tail, so the list head in
                // queue.slots[0] moves back to its predecessor.
                queue.slots[0] = predecessor;
            }
        }
        // The engine is removed from the shared container once its list becomes empty.
        if (((GameEngine)table.slots[1]).slots[0] == null) {
            Util.removeFrom(table, (GameEngine)GameLogic.getRootEngine().slots[8]);
        }
        if (hadId) {
            Util.releaseId(GameLogic.getIntValue(0, ((GameEngine[])table.slots[0])[index]), (GameEngine)((GameEngine)GameLogic.getRootEngine().slots[12]).slots[5]);
        }
    }
    
    public static short getStatus(final GameEngine node) {
        // Engines with flag value 72 report stage as their status; all others report round.
        if (node.typeId != 72) {
            return node.round;
        }
        return node.stage;
    }

    // Repeats the source region as tiles over the given area, clipped to the target's bounds.
    public static void drawTiled(GameEngine image, short tileWidth, short tileHeight, short offsetX, short offsetY,
            short srcX, short srcY, short srcWidth, short srcHeight, short x, short y, short width, short height,
            int transform, GameEngine target) {
        boolean mirrorX = GameLogic.isMirrored(transform);
        boolean mirrorY = isPageMode(transform);
        short originX = target.phase;
        short originY = target.seat;
        short left = (short) (x + originX);
        short top = (short) (y + originY);
        int clipRight = target.index + target.state;
        int right = left + width;
        int clipBottom = target.count + target.round;
        int bottom = top + height;
        if (target.index > left) {
            left = target.index;
        }
        if (target.count > top) {
            top = target.count;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        // Nothing is drawn when the clipped area is empty in either direction.
        short visibleWidth = (short) (right - left);
        short visibleHeight = (short) (bottom - top);
        if (visibleWidth > 0) {
            if (visibleHeight <= 0) {
                return;
            }
            int startX = left - originX;
            int endX = startX + visibleWidth;
            int rowY = top - originY;
            int endY = rowY + visibleHeight;
            int rowStep;
            for (; rowY < endY; rowY += rowStep) {
                // The position inside the current tile is taken from the unclipped start y, so
                // tiles stay aligned to the requested area even when the top is clipped. Each step
                // advances only to the end of the current tile or the end of the area, whichever
                // comes first.
                int inTileY = (rowY - y) % tileHeight;
                int rowEnd;
                if (tileHeight < (rowEnd = endY - rowY + inTileY)) {
                    rowEnd = tileHeight;
                }
                rowStep = rowEnd - inTileY;
                int padTop;
                // offsetY places the source image inside a tile. Rows above it are skipped as
                // padding, and rows past offsetY + srcHeight produce a zero height, so the gap
                // between tiles is left blank.
                if ((padTop = offsetY - inTileY) < 0) {
                    padTop = 0;
                }
                int srcRow;
                if ((srcRow = inTileY - offsetY) < 0) {
                    srcRow = 0;
                }
                int srcRowEnd;
                if (srcHeight < (srcRowEnd = rowEnd - offsetY)) {
                    srcRowEnd = srcHeight;
                }
                int rowHeight;
                if ((rowHeight = srcRowEnd - srcRow) < 0) {
                    rowHeight = 0;
                }
                // When mirrored, the source row is counted from the bottom edge, so the visible
                // slice comes from the opposite end of the source.
                if (mirrorY) {
                    srcRow = srcHeight - srcRowEnd;
                }
                int colStep;
                for (int colX = startX; colX < endX; colX += colStep) {
                    int inTileX = (colX - x) % tileWidth;
                    int colEnd;
                    if (tileWidth < (colEnd = endX - colX + inTileX)) {
                        colEnd = tileWidth;
                    }
                    colStep = colEnd - inTileX;
                    int padLeft;
                    if ((padLeft = offsetX - inTileX) < 0) {
                        padLeft = 0;
                    }
                    int srcCol;
                    if ((srcCol = inTileX - offsetX) < 0) {
                        srcCol = 0;
                    }
                    int srcColEnd;
                    if (srcWidth < (srcColEnd = colEnd - offsetX)) {
                        srcColEnd = srcWidth;
                    }
                    int colWidth;
                    if ((colWidth = srcColEnd - srcCol) < 0) {
                        colWidth = 0;
                    }
                    if (mirrorX) {
                        srcCol = srcWidth - srcColEnd;
                    }
                    // stage is 1 while the tile pieces are drawn and is set back to 0 after the
                    // loop. It is set only when something is drawn.
                    target.stage = 1;
                    GameCore.drawCard(image, (short) (colX + padLeft), (short) (rowY + padTop), (short) (srcX + srcCol),
                            (short) (srcY + srcRow), (short) colWidth, (short) rowHeight, transform, target);
                }
            }
            target.stage = 0;
        }
    }
    
    public static void setShortSlot(final int index, final int value, final GameEngine node) {
        // The short array in slots[10] is allocated before it is written.
        GameCore.allocateShorts(1, 0, node);
        ((short[])node.slots[10])[index] = (short)value;
    }
    
    public static void updateHistogram(final GameEngine pot) {
        final int allInCount = Util.countWithState((byte)4, pot);
        // Row 0 of the table starts with every value. With no entries in state 4, a single level
        // is recorded.
        resetHistogram(pot);
        for (int seat = 0; seat < GameLogic.getIntValue(2, pot); ++seat) {
            ((int[][])pot.slots[3])[0][seat] = ((int[])pot.slots[2])[seat];
        }
        if (allInCount == 0) {
            setInt(3, 1, pot);
            return;
        }
        final int[] allInBets = new int[GameLogic.getIntValue(2, pot)];
        int filled = 0;
        for (byte seat = 0; seat < GameLogic.getIntValue(2, pot); ++seat) {
            if (GameCore.getActionCode(GameCore.getChildAt(seat, pot)) == 4) {
                allInBets[filled] = ((int[])pot.slots[2])[seat];
                ++filled;
            }
        }
        GameLogic.sortDescending(allInBets, allInCount);
        int distinctCount = 0;
        for (int i = 0; i < allInCount; ++i) {
            // This removes duplicates from the sorted values of the entries in state 4, leaving
            // distinctCount distinct values.
            if (i == 0 || allInBets[distinctCount - 1] != allInBets[i]) {
                allInBets[distinctCount++] = allInBets[i];
            }
        }
        GameLogic.sortDescending(allInBets, distinctCount);
        final int[] bets = new int[GameLogic.getIntValue(2, pot)];
        for (int seat = 0; seat < GameLogic.getIntValue(2, pot); ++seat) {
            bets[seat] = ((int[])pot.slots[2])[seat];
        }
        GameLogic.sortDescending(bets, GameLogic.getIntValue(2, pot));
        setInt(3, distinctCount, pot);
        // An extra level is added when the largest value of all entries exceeds the largest value
        // among the state 4 entries.
        if (bets[0] > allInBets[0]) {
            setInt(3, GameLogic.getIntValue(3, pot) + 1, pot);
        }
        for (int level = 0; level < GameLogic.getIntValue(3, pot) - 1; ++level) {
            // Each level takes the difference between neighbouring distinct values, starting from
            // the smallest. Whatever is left above that amount moves into the next row. For
            // example, values 100 and 40 split into 40 and 60.
            final int share = allInBets[distinctCount - level - 1] - ((level == 0) ? 0 : allInBets[distinctCount - level]);
            for (int row = level, seat = 0; seat < GameLogic.getIntValue(2, pot); ++seat) {
                if (((int[][])pot.slots[3])[row][seat] - share > 0) {
                    ((int[][])pot.slots[3])[row + 1][seat] = ((int[][])pot.slots[3])[row][seat] - share;
                    ((int[][])pot.slots[3])[row][seat] = share;
                }
            }
        }
    }

    public static void handleButton(int button, boolean released, GameEngine node) {
        switch (button) {
            case 0:
                return;
            case 11:
                if (!released) {
                    // Buttons 11 and 12 move the level of the node at world slot 4 up or down by
                    // 51 on press and ignore release.
                    GameEngine target = (GameEngine) GameCore.rootNode.slots[4];
                    if (target != null) {
                        clampLevel((short) (target.round + 51), target);
                    }
                }
                return;
            case 12:
                if (!released) {
                    GameEngine target = (GameEngine) GameCore.rootNode.slots[4];
                    if (target != null) {
                        clampLevel((short) (target.round - 51), target);
                    }
                }
                return;
            default:
                {
                    int binding = GameLogic.lookup(button, node);
                    int held = GameCore.getIntAt(1, node);
                    GameEngine owner = (GameEngine) node.slots[6];
                    if (released) {
                        // Only the remembered held button sends the release event -121 and clears
                        // the held counter; releasing any other button passes a release to the
                        // held one, but only when byte 4 is set.
                        if (held == button) {
                            GameCore.setIntAt(1, 0, node);
                            GameLogic.applyToChain((GameEngine) node.slots[6], -121, binding, (GameEngine) node.slots[6]);
                            return;
                        }
                        if (GameLogic.getShortValue(4, node) != 0) {
                            handleButton(held, true, node);
                            return;
                        }
                    } else if (held != 0) {
                        // Another button is still held: release it first
                        handleButton(held, true, node);
                        if (GameLogic.getShortValue(4, node) == 0) {
                            handleButton(button, false, node);
                            return;
                        }
                    } else {
                        // Records the held button and sets counter 0 to its highest value before
                        // firing the press event -120.
                        GameCore.setIntAt(1, button, node);
                        GameCore.setIntAt(0, Integer.MAX_VALUE, node);
                        GameLogic.applyToChain((GameEngine) node.slots[6], -120, binding, (GameEngine) node.slots[6]);
                        // The second event -119 fires only if handling -120 left the node's owner
                        // at slot 6 unchanged.
                        if ((GameEngine) node.slots[6] == owner) {
                            GameLogic.applyToChain((GameEngine) node.slots[6], -119, binding, (GameEngine) node.slots[6]);
                        }
                    }
                    return;
                }
        }
    }

    public static void alignCursor(GameEngine target, GameEngine holder) {
        if (target instanceof GameEngine && isLinked(target.typeId, (short) 173)) {
            byte state = (byte) target.seat;
            // These states center the cursor vertically at the target's left edge; state -3
            // instead puts it just left of the centered label text.
            if (state == -1 || state == 6 || state == 5 || state == 3 || state == 4 || state == 2) {
                short[] bounds = Util.copy(Util.getBounds(target));
                GameEngine cursor = (GameEngine) holder.slots[0];
                GameCore.setPosition(bounds[0],
                        (short) (bounds[1] + getHeight(target) / 2 - getHeight((GameEngine) holder.slots[0]) / 2), cursor);
                GameCore.repaint((GameEngine) holder.slots[0]);
                return;
            }
            if (state == -3) {
                short[] bounds = Util.copy(Util.getBounds(target));
                short width = getWidth(target);
                GameEngine label = getNode(0, target);
                GameEngine font = (GameEngine) label.slots[4];
                short textWidth = GameLogic.makeShortPair((short) Util.measureText(GameLogic.getText(label), 0, -1, font),
                        (short) GameCore.getLineHeight(font))[0];
                GameEngine cursor = (GameEngine) holder.slots[0];
                GameCore.setPosition((short) (bounds[0] + (width - textWidth) / 2 - getWidth((GameEngine) holder.slots[0])),
                        (short) (bounds[1] + getHeight(target) / 2 - getHeight((GameEngine) holder.slots[0]) / 2), cursor);
            }
        }
    }

    public static void drawIndexed(GameEngine first, GameEngine second, GameEngine third, int index, GameEngine list) {
        Util.render(first, second, third, ((GameEngine[]) list.slots[0])[index]);
    }

    public static int computeReward(GameEngine node) {
        if (node.typeId != 114) {
            int reward;
            if (GameLogic.isActive((GameEngine) node.slots[1])) {
                int level = GameLogic.getLevel((GameEngine) node.slots[1]);
                int amount;
                if (level == 1) {
                    amount = 1000;
                } else {
                    int cap = 5000;
                    int step = 1000;
                    if (level == 3) {
                        cap = 10000;
                        step = 2000;
                    }
                    // At stage 2 the payout pays out the rest of the cap and resets the running
                    // total and stage, so each cycle pays exactly the cap in total.
                    if (GameLogic.getIntValue(3, node) == 2) {
                        // Last payout takes whatever is left of the cap
                        amount = cap - GameLogic.getIntValue(0, node);
                        setInt(0, 0, node);
                        setInt(3, 0, node);
                    } else {
                        // Pays the step plus whatever is left above the steps still to come,
                        // rounded down to 500; for example with cap 5000, step 1000, total 0 and
                        // stage 0: 1000 + (5000 - 3000) / 500 * 500 = 3000.
                        amount = step + Math.max(0,
                                (cap - GameLogic.getIntValue(0, node) - (3 - GameLogic.getIntValue(3, node)) * step) / 500) * 500;
                        setInt(0, GameLogic.getIntValue(0, node) + amount, node);
                        setInt(3, GameLogic.getIntValue(3, node) + 1, node);
                    }
                }
                reward = amount;
            } else if (Util.hasBonus((GameEngine) node.slots[1])) {
                reward = 1000;
            } else if (Util.isPremium((GameEngine) node.slots[1])) {
                reward = Util.lookupCount(GameLogic.getTier((GameEngine) node.slots[1]), 0);
            } else if (GameLogic.getIntValue(1, (GameEngine) node.slots[1]) == 3) {
                reward = 1000;
            } else {
                reward = Util.lookupCount(GameLogic.getTier((GameEngine) node.slots[1]), 1);
            }
            return reward;
        }
        // Type 114 hands off to the node at slot 14, repeating until it reaches a node of another
        // type.
        return computeReward((GameEngine) node.slots[14]);
    }

    public static void resetEntry(byte index, GameEngine node) {
        handleButton((byte) 2, false, ((GameEngine[]) node.slots[4])[index]);
    }

    public static void syncSetting(int setting, GameEngine[] records) {
        GameEngine source = records[0];
        GameEngine app = GameLogic.getRootEngine();
        switch (setting) {
            case 0:
                {
                    GameEngine target = (GameEngine) ((GameEngine) app.slots[12]).slots[20];
                    applySetting(GameCore.getOption(0, source), target);
                    return;
                }
            case 1:
                {
                    GameEngine target = (GameEngine) ((GameEngine) app.slots[12]).slots[21];
                    applySetting(GameCore.getOption(1, source), target);
                    return;
                }
            case 2:
            case 3:
                return;
            case 4:
                {
                    GameEngine target = (GameEngine) ((GameEngine) app.slots[12]).slots[11];
                    applySetting(GameCore.getOption(4, source), target);
                    return;
                }
            case 5:
                {
                    GameEngine target = (GameEngine) ((GameEngine) app.slots[12]).slots[2];
                    applySetting(GameCore.getOption(5, source), target);
                    return;
                }
            case 6:
                {
                    GameEngine target = (GameEngine) ((GameEngine) app.slots[12]).slots[23];
                    applySetting(GameCore.getOption(6, source), target);
                    return;
                }
            case 7:
                {
                    GameEngine target = (GameEngine) ((GameEngine) app.slots[12]).slots[10];
                    applySetting(GameCore.getOption(7, source), target);
                    // This case uses break where the others return; the effect is the same since
                    // nothing follows the switch.
                    break;
                }
            default:
                break;
        }
    }

    public static int getTotal(GameEngine node) {
        int[] values = (int[]) node.slots[2];
        if ((byte) node.stage != 0) {
            return values[0] + values[4];
        }
        return values[0];
    }

    public static void refreshStatus(GameEngine node) {
        GameEngine status = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[11];
        setInt(1, GameCore.getIntAt(2, (GameEngine) node.slots[17]), status);
        int active;
        if (GameLogic.isActive(status)) {
            active = 1;
        } else {
            active = 0;
        }
        setInt(7, active, status);
        int mode = 6;
        for (int k = 0; k < 5; k++) {
            // The last enabled flag among indexes 0, 2 and 4 wins; 6 means none of them is set.
            if (((boolean[]) ((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[2]).slots[1])[k] && k != 1 && k != 3) {
                mode = k;
            }
        }
        Util.setMode(mode, status);
        setInt(2, getStatus(node), status);
        setInt(0, GameCore.getIntAt(2, (GameEngine) node.slots[16]), status);
    }

    /** Sets up the entry at index and prepends it to the list's linked queue. */
    public static void pushEntry(byte index, byte kind, int value, GameEngine list) {
        GameEngine entry = ((GameEngine[]) list.slots[0])[index];
        GameEngine view = (GameEngine) entry.slots[3];
        int start;
        if (kind == 1) {
            start = 0;
        } else {
            start = GameLogic.getIntValue(1, entry);
        }
        setInt(0, value, entry);
        GameCore.attach(view, (GameEngine) GameLogic.getRootEngine().slots[8]);
        view.round = 0;
        Util.assign(view, start, 1, kind, list);
        GameEngine queue = (GameEngine) list.slots[1];
        // The entry becomes the new head: it has no previous link, its next link at slot 1 is the
        // old head, and the old head's slot 2 points back to it.
        entry.slots[2] = null;
        GameEngine head = (GameEngine) queue.slots[0];
        if (head != null) {
            entry.slots[1] = head;
            head.slots[2] = entry;
        } else {
            entry.slots[1] = null;
        }
        queue.slots[0] = entry;
        GameCore.attach(list, (GameEngine) GameLogic.getRootEngine().slots[8]);
    }

    public static void initSession(GameEngine node) {
        Util.clear(node);
        node.stage = -1;
        node.slots[9] = null;
        node.slots[10] = new short[33];
        setShort(3, (short) 1, node);
        setShort(1, (short) 1, node);
        GameCore.setIntAt(1, 0, node);
        setShort(4, (short) 1, node);
        setShort(6, (short) 0, node);
        GameEngine child = new GameEngine(168);
        node.slots[8] = child;
        GameCore.rootNode.slots[1] = node;
        node.slots[6] = node;
        short[] rect = (short[]) GameCore.current.slots[1];
        GameLogic.setBounds(rect[0], rect[1], rect[2], rect[3], node);
        GameEngine world = GameCore.rootNode;
        if (world.slots[3] == null) {
            GameEngine holder = new GameEngine(121);
            world.slots[3] = holder;
        }
        // Slot 9 holds the session start time and a second long starting at 0.
        node.slots[9] = new long[2];
        ((long[]) node.slots[9])[0] = System.currentTimeMillis();
        ((long[]) node.slots[9])[1] = 0L;
    }

    public static void closeStream(GameEngine node) {
        try {
            ((InputStream) node.slots[3]).close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The slot is cleared even when close throws, so the stream is never closed twice.
        node.slots[3] = null;
    }

    private static void handleMenuAction(byte action, boolean keep, GameEngine node) {
        switch (action) {
            case 0:
                {
                    GameEngine items = (GameEngine) getRoot().slots[8];
                    findChild((byte) GameLogic.getShortValue(4, node), items).round = 1;
                    openPopup((byte) 0, node);
                    if (!keep) {
                        setOption(7, false, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[14]);
                        return;
                    }
                    break;
                }
            case 1:
                openPopup((byte) 1, node);
                return;
            case 3:
                if (node.typeId != 14) {
                    GameLogic.setVisible(false, (GameEngine) node.slots[7]);
                    setShort(3, (short) 1, node);
                    return;
                }
                Util.setText(new ShortSeq(), (GameEngine) node.slots[13]);
                Util.setText(new ShortSeq(), (GameEngine) node.slots[9]);
                GameLogic.setVisible(false, (GameEngine) node.slots[7]);
                setShort(3, (short) 1, node);
                return;
            case 4:
                openPopup((byte) 2, node);
                return;
            case 5:
                GameCore.close(node);
                break;
            default:
                break;
        }
    }

    /** Appends a zero-terminated text to the buffer. */
    public static ShortSeq append(short[] text, ShortSeq buffer) {
        // Appending a buffer to itself would read text while overwriting it, so that case returns
        // with no change.
        if (buffer.values == text) {
            return buffer;
        }
        int length = GameCore.lengthOf(buffer.values);
        int extra = GameCore.lengthOf(text);
        Util.ensureCapacity(length + extra, buffer);
        // Copies extra plus one entries so the terminator is carried over as well.
        Util.copyInto(buffer.values, text, length, 0, extra + 1);
        return buffer;
    }

    public static GameEngine findChild(byte id, GameEngine node) {
        int index = GameLogic.indexOf(id, node);
        if (index == -1) {
            return null;
        }
        return ((GameEngine[]) node.slots[1])[index];
    }

    public static void loadPanel(GameEngine node) {
        GameEngine resource = GameCore.createNode(1474605);
        GameEngine content = (GameEngine) resource.slots[1];
        GameEngine list = new GameEngine((GameEngine) GameCore.getStackItem(169, content), 28);
        node.slots[1] = list;
        GameEngine header = (GameEngine) GameCore.getStackItem(170, content);
        node.slots[0] = header;
        GameEngine status = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[11];
        int mode = -1;
        if (Util.hasBonus(status)) {
            mode = 2;
        } else {
            int first;
            if (GameLogic.getIntValue(1, status) == 1) {
                first = 1;
            } else {
                first = 0;
            }
            // Mode 0 when int 1 is 1 or the status is premium; otherwise 1 when active or when int
            // 1 is 3, and -1 when none of these hold; bonus overrides all with 2.
            if (first == 0 && !Util.isPremium(status)) {
                if (GameLogic.isActive(status) || GameLogic.getIntValue(1, status) == 3) {
                    mode = 1;
                }
            } else {
                mode = 0;
            }
        }
        selectMode(mode, (GameEngine) node.slots[0]);
        GameEngine footer = (GameEngine) GameCore.getStackItem(168, content);
        node.slots[2] = footer;
        GameLogic.release(resource);
    }

    private static void drawLayer(GameEngine first, GameEngine second, GameEngine third, GameEngine source) {
        Util.render(first, second, third, (GameEngine) source.slots[5]);
    }

    public static void selectNextActive(GameEngine node) {
        GameLogic.refresh(node);
        if (GameCore.getIntAt(1, (GameEngine) node.slots[15]) > 0) {
            // Advance to the next enabled entry, wrapping past the end
            while (true) {
                GameEngine entries = (GameEngine) node.slots[15];
                if (GameLogic.getShortValue(1, GameCore.getChild(GameLogic.getIntValue(6, node), entries)) != 0) {
                    break;
                }
                setInt(6, GameLogic.getIntValue(6, node) + 1, node);
                if (GameLogic.getIntValue(6, node) >= GameCore.getIntAt(1, (GameEngine) node.slots[15])) {
                    setInt(6, 0, node);
                }
            }
            GameEngine entries = (GameEngine) node.slots[15];
            Util.activate(GameCore.getChild(GameLogic.getIntValue(6, node), entries));
            GameEngine list = (GameEngine) node.slots[15];
            GameLogic.applyFlag(GameLogic.getIntValue(6, node), true, list);
            GameEngine extra = (GameEngine) node.slots[14];
            if (extra != null) {
                GameLogic.setVisible(true, extra);
            }
            if (node.slots[2] != null) {
                GameLogic.setVisible(true, (GameEngine) node.slots[2]);
            }
        }
    }

    private static void applySetting(boolean enabled, GameEngine node) {
        if (!GameLogic.isLocked(enabled, node)) {
            GameEngine active = GameCore.getActive();
            int amount;
            if (enabled) {
                amount = GameCore.getAmount(node);
            } else {
                amount = GameLogic.getIntValue(0, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[2]);
            }
            Util.setAmount(amount - GameLogic.parseInt(GameLogic.getText((GameEngine) node.slots[1])), active);
            applyAmount((GameEngine) node.slots[1], amount, active);
            if (GameLogic.getIntValue(0, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[14]) != 0) {
                GameCore.markBonus(active);
            }
            pushEntry((byte) 10, (byte) 1, -84, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[0]);
        }
    }

    public static int findIndex(short id, GameEngine node) {
        for (int k = 0; k < 6; k++) {
            if (id == ((short[]) node.slots[0])[k]) {
                return k;
            }
        }
        return -1;
    }

    /** Lays the row's cells out side by side inside a centred frame with an arrow on each side. */
    public static void layoutRow(GameEngine row, int selection) {
        GameEngine frame = getNode(0, row);
        GameEngine container = getNode(1, row);
        GameEngine firstCell = GameCore.getChild(0, row);
        GameEngine leftArrow = getNode(0, container);
        GameEngine rightArrow = getNode(1, container);
        short width = getWidth(row);
        short height = getHeight(row);
        short cellWidth = getWidth(firstCell);
        short cellHeight = getHeight(firstCell);
        short top = Util.getY(firstCell);
        short arrowWidth = getWidth(leftArrow);
        int arrowY = top + (cellHeight - getHeight(leftArrow)) / 2;
        // Centres a frame one cell wide, so only one cell shows at a time; the arrows sit just
        // outside it and are centred on the cell height.
        int frameX = (width - cellWidth) / 2;
        GameCore.setPosition((short) frameX, (short) 0, frame);
        GameCore.setDimensions(cellWidth, cellHeight, frame);
        row.slots[7] = rightArrow;
        row.slots[8] = leftArrow;
        row.slots[9] = frame;
        GameCore.setDimensions(width, height, container);
        GameCore.setPosition((short) 0, (short) 0, container);
        GameCore.setPosition((short) (frameX - arrowWidth), (short) arrowY, leftArrow);
        GameCore.setPosition((short) (frameX + cellWidth), (short) arrowY, rightArrow);
        int count = GameCore.getIntAt(1, row);
        int x = 0;
        for (int k = 0; k < count; k++) {
            GameEngine cell = GameCore.getChild(k, row);
            GameLogic.setParentNode(frame, cell);
            GameCore.setPosition((short) x, top, cell);
            // Cells are placed end to end inside the frame, each one cell width apart.
            x += cellWidth;
            GameEngine content = getNode(0, cell);
            if (content instanceof GameEngine && isLinked(content.typeId, (short) 178)) {
                GameEngine icon = getNode(0, cell);
                short iconY = (short) ((cellHeight - getHeight(icon)) / 2);
                GameCore.setPosition(GameLogic.getX(icon), iconY, icon);
            }
        }
        GameLogic.layout(row);
        GameLogic.applyFlag(selection, false, row);
    }

    public static int setFlags(int value, boolean first, boolean second) {
        int flags = 0;
        if (first) {
            flags = 524288;
        }
        if (second) {
            flags |= 0x100000;
        }
        // Clears bits 19 and 20 (0x180000) and sets bit 19 for first and bit 20 for second,
        // keeping all other bits of value.
        return value & ~0x180000 | flags;
    }

    private static void confirmSelection(int unused, GameEngine node) {
        if (GameLogic.getShortValue(1, (GameEngine) node.slots[15]) != 0) {
            GameEngine selection = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[19];
            // The list is rebuilt only when the selection has changed.
            if (GameCore.getSelection((GameEngine) node.slots[15]) != GameLogic.getIntValue(0, selection)) {
                Util.clearList(selection);
                Util.fill((GameEngine) node.slots[15], GameLogic.getIntValue(7, node), (byte) -1, selection);
            }
            if (node.slots[2] != null) {
                GameLogic.setVisible(false, (GameEngine) node.slots[2]);
            }
            selectRange((byte) 12, (byte) -1, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[0]);
        }
    }

    /** Maps a device key code to the game's key index. */
    public static int mapKey(int keyCode, TableCanvas screen) {
        // 99999 appears in several checks: only the first matching check returns, so the later
        // 99999 checks are never reached.
        if (keyCode == -9996) {
            return 1;
        }
        if (keyCode == -9997) {
            return 2;
        }
        if (keyCode == -9998) {
            return 3;
        }
        if (keyCode == -9999) {
            return 4;
        }
        if (keyCode == 99999) {
            return 9;
        }
        if (keyCode == 99999) {
            return 10;
        }
        if (keyCode == Canvas.KEY_STAR) {
            return 16;
        }
        if (keyCode == Canvas.KEY_POUND) {
            return 15;
        }
        if (keyCode == -5) {
            return 7;
        }
        if (keyCode == -6) {
            return 13;
        }
        if (keyCode == -7) {
            return 14;
        }
        if (keyCode == -10) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        int key;
        if (keyCode >= 48 && keyCode <= 57) {
            // Digit keys 0-9 map to 17-26.
            key = keyCode - 48 + 17;
        } else {
            switch (keyCode) {
                case 0:
                    key = 0;
                    break;
                case 35:
                    key = 15;
                    break;
                case 42:
                    key = 16;
                    break;
                default:
                    if (keyCode >= 48 && keyCode <= 57) {
                        key = keyCode - 48 + 17;
                    } else {
                        switch (keyCode) {
                            case 8:
                                key = 10;
                                break;
                            case 35:
                                key = 15;
                                break;
                            case 42:
                                key = 16;
                                break;
                            default:
                                key = 0;
                                break;
                        }
                    }
                    // A key code with no direct mapping falls back to the canvas game action; if
                    // that throws, the key stays 0.
                    if (key != 0) {
                        break;
                    }
                    try {
                        switch (((Canvas) GameCore.currentView).getGameAction(keyCode)) {
                            case Canvas.UP:
                                key = 1;
                                break;
                            case Canvas.LEFT:
                                key = 3;
                                break;
                            case Canvas.RIGHT:
                                key = 4;
                                break;
                            case Canvas.DOWN:
                                key = 2;
                                break;
                            case Canvas.FIRE:
                                key = 7;
                                break;
                            default:
                                break;
                        }
                        break;
                    } catch (Exception ex) {
                        break;
                    }
            }
        }
        return key;
    }

    public static void resetState(byte[] data, int start, GameEngine node) {
        // Each item's marker is set to 1 or 0 from its status, and its three flags are cleared
        // before the node's position and mode are reset.
        for (int k = 0; k < ((Vector) node.slots[7]).size(); k++) {
            GameEngine item = (GameEngine) ((Vector) node.slots[7]).elementAt(k);
            int marker;
            if (GameCore.getActionCode(item) != 0) {
                marker = 1;
            } else {
                marker = 0;
            }
            item.state = (short) marker;
            ((boolean[]) item.slots[8])[0] = false;
            ((boolean[]) item.slots[8])[1] = false;
            ((boolean[]) item.slots[8])[2] = false;
        }
        copyBytes(data, (byte[]) node.slots[1], 5);
        node.count = (short) start;
        // Current position starts at the given start.
        node.phase = node.count;
        node.round = 0;
        node.stage = 0;
        GameLogic.clearByType(node);
    }

    public static GameEngine getPrevious(GameEngine node) {
        return (GameEngine) node.slots[2];
    }

    public static void showAmount(GameEngine node) {
        GameEngine label = (GameEngine) node.slots[1];
        Util.setText(new ShortSeq(GameCore.getAmount(node)), label);
    }

    /** Sorts cards into buckets by rank, then records the ranks present and groups by count and suit. */
    public static void groupCards(byte[] cards, int count, GameEngine node) {
        // Each bucket index is the card's low four bits plus one; rank 12 also goes into bucket 0,
        // so it is counted at both the top and the bottom.
        for (byte k = 0; k < (byte) count; k++) {
            byte card = cards[k];
            int rank = card & 0xf;
            GameCore.add(card, ((ByteBuffer[]) node.slots[5])[rank + 1]);
            if (rank == 12) {
                GameCore.add(card, ((ByteBuffer[]) node.slots[5])[0]);
            }
        }
        // Walks from the highest bucket down, so the ranks list at slot 2 ends up in descending
        // order, and the counter at int 0 gives how many entries are filled; the counter is not
        // reset here.
        for (byte rank = 13; rank >= 0; rank--) {
            byte size = (byte) ((ByteBuffer[]) node.slots[5])[rank].size;
            if (size > 0) {
                ((byte[]) node.slots[2])[GameLogic.getIntValue(0, node)] = rank;
                setInt(0, GameLogic.getIntValue(0, node) + 1, node);
                // Bucket 0 only holds the copy of rank 12, so it is listed as a rank but left out
                // of the count and suit groupings to avoid counting those cards twice.
                if (rank > 0) {
                    // Groups by how many cards share a rank: a pair goes in entry 1, three of a
                    // kind in entry 2.
                    GameCore.add(rank, ((ByteBuffer[]) node.slots[6])[size - 1]);
                    for (short i = 0; i < size; i++) {
                        byte card = ((ByteBuffer[]) node.slots[5])[rank].data[i];
                        // Bits 4 and 5 of the card pick one of four suit buckets.
                        GameCore.add(card, ((ByteBuffer[]) node.slots[7])[(card & 0x30) >> 4]);
                    }
                }
            }
        }
    }

    /** Removes count characters at index from a zero-terminated buffer. */
    public static void deleteChars(int index, int count, ShortSeq buffer) {
        // Shifts the tail left, including the zero terminator, stopping once the terminator is
        // copied; the buffer must hold a zero at or after index plus count, or the loop runs past
        // the end.
        do {
            buffer.values[index] = buffer.values[index + count];
        } while (buffer.values[index++] != 0);
    }

    /** Stores a row of values into the packed table, rescaling earlier entries when the new value needs a larger shift. */
    public static void storeSamples(int row, int value, int[] values, short[] table) {
        // Finds how many halvings bring value into 16-bit range; for example 100000 needs two,
        // giving 25000, while any value in -32768..32767 needs none.
        short shift = 0;
        for (int v = value; v < -32768 || v >= 32768; v >>= 1) {
            shift++;
        }
        // A larger shift than the table's current one means every stored header value and the
        // value at index 6 are shifted down by the difference, so all entries keep one common
        // scale held at index 4.
        if (shift > table[4]) {
            for (int k = 0; k < table[0]; k++) {
                int pos = 8 + k;
                table[pos] = (short) (table[pos] >> shift - table[4]);
            }
            table[6] = (short) (table[6] >> shift - table[4]);
            table[4] = shift;
        }
        // Stored at the table's current shift, which may exceed this value's own shift when an
        // earlier row needed more headroom.
        table[8 + row] = (short) (value >> table[4]);
        for (int k = 0; k < table[1]; k++) {
            // Shifting left by a negative amount shifts by the low five bits of the operand, so
            // this step depends on the sign and size held at index 3; the caller's array is
            // changed in place.
            values[k] >>= -table[3];
        }
        int base = 8 + table[0];
        short width = table[2];
        // The sample area starts after the header entries, and each row takes width times
        // column-count units; for widths above 1 the unit count is halved to index shorts, so with
        // width 2 and 3 columns row 4 begins 12 shorts after base.
        int pos = row * (width * table[1]);
        if (width > 1) {
            pos = (pos >> 1) + base;
        }
        for (int k = 0; k < table[1]; k++) {
            int sample = values[k];
            // Width 4 splits each sample into a high and a low short, so the position advances
            // twice per sample.
            if (width == 4) {
                table[pos++] = (short) (sample >> 16);
                table[pos] = (short) sample;
            } else if (width == 2) {
                table[pos] = (short) sample;
            } else {
                // Width 1 packs two byte samples per short: an even position writes the high byte
                // and keeps the low one, an odd position writes the low byte and keeps the high
                // one.
                int cell = base + (pos >> 1);
                table[cell] = (short) (table[cell] & 255 << ((pos & 1) << 3) | (sample & 0xff) << ((~pos & 1) << 3));
            }
            pos++;
        }
    }

    public static boolean hasCount(int row, byte column, GameEngine node) {
        if (((int[][]) node.slots[3])[row][column] > 0) {
            return true;
        }
        return false;
    }

    // Other names that callers use for the methods above.

    public static void applyBytes(byte[] bytes, int count, GameEngine engine) { storeBytes(bytes, count, engine); }

    public static void storeBytes(byte[] data, int start, GameEngine node) { resetState(data, start, node); }

    public static void applyStatus(int index, boolean flag, GameEngine engine) { applyChange(index, flag, engine); }

    public static void scheduleCue(int index, boolean flag, GameEngine engine) { applyChange(index, flag, engine); }

    public static void setOption(int index, boolean flag, GameEngine engine) { applyChange(index, flag, engine); }

    public static int blendWeight(int position, int from, int to, short[] table) { return ratioAt(position, from, to, table); }

    public static void copyIntArray(int row, int value, int[] values, short[] table) { storeSamples(row, value, values, table); }

    public static void placeItem(byte slot, GameEngine target, int index, GameEngine owner) { selectItem(slot, target, index, owner); }

    public static void drawSprite(GameEngine image, short tileWidth, short tileHeight, short offsetX, short offsetY,
            short srcX, short srcY, short srcWidth, short srcHeight, short x, short y, short width, short height,
            int transform, GameEngine target) {
        drawTiled(image, tileWidth, tileHeight, offsetX, offsetY, srcX, srcY, srcWidth, srcHeight, x, y, width,
                height, transform, target);
    }

    public static short[] getFixedSize(GameEngine engine) { return buildRect(engine); }

    public static int withFlags(int value, boolean first, boolean second) { return setFlags(value, first, second); }

    public static GameEngine findChild(int id, GameEngine node) { return findChild((byte) id, node); }

    public static void selectMode(int code, GameEngine node) { selectMode((byte) code, node); }

    public static GameEngine getFirst() { return getSharedNode(); }

    public static void bindSlot(int setting, GameEngine[] records) { syncSetting(setting, records); }

    public static void applyState(boolean enabled, byte index, GameEngine node) { setFlagAt(enabled, index, node); }

    /** Base set-up of a band or scroll node (types 23 and 168): the same as initVector. */
    public static void initBase(GameEngine engine) {
        initVector(engine);
    }

    /**
     * Paints one frame: the render-state tree is drawn through drawNode onto the screen
     * node, whose Graphics sits in slots[2] during TableCanvas.paint. A hidden root draws nothing.
     */
    public static void drawFrame(GameEngine engine, GameEngine root) {
        if (root != null && root.stage != 0) {
            drawNode(engine, root);
        }
    }

    /** Adds count cards from bytes to the evaluator's rank, count and suit groups. */
    public static void buildTable(byte[] bytes, int count, GameEngine node) {
        groupCards(bytes, count, node);
    }

    /** Follows the parent links in slot 1 up to the node that has no parent. */
    public static GameEngine getRootOf(GameEngine node) {
        while (node.slots.length > 1 && node.slots[1] instanceof GameEngine) {
            node = (GameEngine) node.slots[1];
        }
        return node;
    }

    /**
     * Height in pixels of an image node (its width is kept in round); 0 when the image in
     * slots[1] was not loaded.
     */
    public static short getSpan(GameEngine image) {
        if (!(image.slots[1] instanceof Image)) {
            return 0;
        }
        return (short) ((Image) image.slots[1]).getHeight();
    }

    /** Starts the animation entry index of the player list; see pushEntry. */
    public static void moveChild(byte index, byte kind, int value, GameEngine list) {
        pushEntry(index, kind, value, list);
    }

    /** Presses button 2 on the seat view at index of the owner's seat array. */
    public static void selectSlot(byte index, GameEngine owner) {
        resetEntry(index, owner);
    }

    /**
     * Delivers one key press (main-loop message 1) to the root state, whose slot 6 holds the focus
     * that receives -120 and -119. The key stays held until releaseKey.
     */
    public static void handleKey(int key) {
        handleButton(key, false, GameLogic.getRootEngine());
    }

    /** Delivers one key release (main-loop message 2): the held key sends -121. */
    public static void releaseKey(int key) {
        handleButton(key, true, GameLogic.getRootEngine());
    }

    /** Writes the new amount into the label of a number display (the active node is not needed). */
    public static void applyAmount(GameEngine label, int amount, GameEngine active) {
        Util.setText(new ShortSeq(amount), label);
    }

    /** Moves amount of a seat's stack (int 2) into its bet (int 1); the same operation as shift. */
    public static void addAmount(int amount, GameEngine seat) {
        shift(amount, seat);
    }

    /**
     * Repeats the held step of the betting popup (type 48) once its repeat delay ran out; the
     * same operation as handleBet.
     */
    public static void applyDefaults(GameEngine popup) {
        handleBet(popup);
    }

    /** Activates entry index of a node's option list (see GameLogic.applyFlag). */
    public static void activateSlot(int index, GameEngine node) {
        GameLogic.applyFlag(index, true, node);
    }

    /** The save records of the game state (the two type-84 entries in slot 6), to be written out. */
    public static GameEngine[] getSaveData() {
        return (GameEngine[]) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[6];
    }

    /** Empties the side-pot table (the count-by-count int matrix in slot 3). */
    public static void resetHistogram(GameEngine pot) {
        resetMatrix(pot);
    }

    /**
     * Shows a node in, or hides it from, the main table's overlay area (item 185 of the main UI
     * table); the popups of codes 8 to 11 open with true and close through commit(false).
     */
    public static void setActive(boolean active, GameEngine node) {
        commit(active, node);
    }

    /**
     * Copies the choices of a game set-up screen (its menus in slots 16 and 17) into the table
     * settings; the same operation as refreshStatus.
     */
    public static void refreshState(GameEngine screen) {
        refreshStatus(screen);
    }

    /**
     * Sets the value of an image node (type 174): int 0 (slot 4) takes it and the frame shown is
     * brought in line with it, as when the node is read (GameLogic.readNodeFields case 174).
     */
    public static void setImageValue(int value, GameEngine image) {
        GameLogic.setValueAt(0, value, image);
        updateSlot(value, image);
    }

    /** The number of players still in the game at a table; see countActive. */
    public static int countOf(GameEngine table) {
        return countActive(table);
    }

    /** Whether a player is the one at the device (type 105); see isSpecialKind. */
    public static boolean hasMarker(GameEngine player) {
        return isSpecialKind(player);
    }

    /** Whether sound is on: the sound cue node (game state slot 14) is switched on; see isEnabled. */
    public static boolean isFirstOptionOn() {
        return isEnabled();
    }

    /** Whether vibration is on: the shared device flag; see isLocaleFlagged. */
    public static boolean isSecondOptionOn() {
        return isLocaleFlagged();
    }

    /**
     * Makes item index the current item of a list and selects it, scrolling it into view, without
     * the chosen-item event; see GameLogic.applyFlag. An empty list has nothing to select.
     */
    public static void selectIndex(GameEngine list, int index) {
        int count = GameCore.getIntAt(1, list);
        if (count <= 0) {
            return;
        }
        // A stored index can outlast rows that were taken out since; it falls back to the last one.
        if (index >= count) {
            index = count - 1;
        }
        GameLogic.applyFlag(index, false, list);
    }

    /** Moves a phase on to its next step (index). */
    public static void advanceTurn(GameEngine phase) {
        phase.index = (short) (phase.index + 1);
    }

    /**
     * A holder whose widget (slot 4) has just been moved to another parent is shown again: when the
     * widget is visible, the root is asked for a repaint.
     */
    public static void refreshText(GameEngine holder) {
        GameEngine widget = (GameEngine) holder.slots[4];
        if (widget != null) {
            GameCore.repaint(widget);
        }
    }

    /**
     * Sets the value (int 0) of channel index of a type-38 channel table (slot 0); int 0 holds the
     * value that moveChild gives a channel it starts. An empty channel is left alone.
     */
    public static void setByteField(byte index, int value, GameEngine table) {
        GameEngine channel = ((GameEngine[]) table.slots[0])[index];
        if (channel != null) {
            setInt(0, value, channel);
        }
    }

    /** The current language id of the type-72 list (its stage); the same operation as getStatus. */
    public static short getRemaining(GameEngine languages) {
        return getStatus(languages);
    }

    /**
     * The seat with the best hand at the showdown: of the seats still in the hand (action code
     * neither 0 nor 2) of the board's seat table (slot 8), the one whose hand value (int 3,
     * GameLogic.refreshEntries) is highest by compareBits; the first of equal ones.
     */
    public static GameEngine getSlotCount(GameEngine board) {
        GameEngine seats = (GameEngine) board.slots[8];
        GameEngine best = null;
        int count = GameCore.seatCount(seats);
        for (int i = 0; i < count; i++) {
            GameEngine seat = GameCore.getChildAt((byte) i, seats);
            if (seat == null) {
                continue;
            }
            byte code = GameCore.getActionCode(seat);
            if (code != 0 && code != 2
                    && (best == null || compareBits(GameLogic.getIntValue(3, seat), GameLogic.getIntValue(3, best)) > 0)) {
                best = seat;
            }
        }
        return best;
    }

    /**
     * Empties the best-five buffer (slot 3) of every seat of a seat table before the hand is
     * scored, so that only seats still in the hand show cards of a best hand
     * (GameLogic.refreshEntries fills theirs again).
     */
    public static void clearBuffers(GameEngine seats) {
        int count = GameCore.seatCount(seats);
        for (int i = 0; i < count; i++) {
            GameEngine seat = ((GameEngine[]) seats.slots[1])[i];
            if (seat != null && seat.slots[3] instanceof ByteBuffer) {
                ((ByteBuffer) seat.slots[3]).size = 0;
            }
        }
    }

    /**
     * Leaves the result action (29 or 30) a results screen was showing: the pending action kept
     * for it in the game state's progress node (slot 10, its stage; see GameCore.performAction)
     * goes back to none (-1). Action 29 (the bankroll covers the chosen table) is the buy-in
     * (updateLayout).
     */
    public static void leaveState(GameEngine screen) {
        ((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[10]).stage = -1;
        if ((byte) screen.index == 29) {
            updateLayout(screen);
        }
    }

    /** The language id a language menu item stands for (its code, short 5); see mapCode. */
    public static short slotFor(short code) {
        return (short) mapCode(code);
    }

    /** Whether a name is there to show: the text has at least one character. */
    public static boolean isHighlighted(ShortSeq name) {
        return GameCore.lengthOf(name.values) > 0;
    }

    /**
     * An image widget (type 174) shows the frame of its value; as when its value is set (see
     * setImageValue and updateSlot).
     */
    public static void applyChange(int frame, GameEngine image) {
        updateSlot(frame, image);
    }

    /**
     * Lets the running game commit its progress before the save records are written: a root
     * state (type 124) sends the exit event -78 to the screen holder of its game state (slot 5),
     * as checkTerminal does on destroyApp before it writes the records.
     */
    public static void saveProgress(GameEngine root) {
        if (root.typeId != 124) {
            return;
        }
        GameEngine gameState = (GameEngine) root.slots[12];
        Util.testFlag(-78, (GameEngine) gameState.slots[5]);
    }

    /** The buy-in of the table whose settings (type 51) a type-54 node keeps in slot 1. */
    public static int getBuyIn(GameEngine tableNode) {
        GameEngine settings = (GameEngine) tableNode.slots[1];
        return Util.lookupCount(GameLogic.getIntValue(4, settings), getCount(settings));
    }
}
