import java.util.Vector;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class DrawCommands {

    public static void scanSlots(Node node) {
        Node owner = NodeOps.getOwner((Node) node.data[1]);
        Node slotList = (Node) ((Node) node.data[3]).data[8];
        int count = StateOps.countSlots(slotList);
        boolean auto = StateOps.isAutoMode((Node) node.data[3]);
        for (int index = 0; index < count; index++) {
            if (auto || NodeOps.isSlotEnabled((byte) index, slotList)) {
                Node slot = getSlotChild((byte) index, slotList);
                if (isActiveSlot(slot)) {
                    // Type 3 slots with zero height are selected instead of reset.
                    if (NodeOps.getSlotType(slot) == 3 && slot.height == 0) {
                        selectSlot((byte) index, owner);
                    } else {
                        applyState((byte) 0, false, ((Node[]) owner.data[4])[(byte) index]);
                    }
                }
            }
        }
        // State 1 marks the scan as done, even when no slot matched.
        node.state = 1;
    }

    public static void selectRange(byte first, byte second, Node node) {
        moveChild(first, second, 10, node);
    }

    private static void paintRegion(short x, short y, short width, short height, boolean filled, int first, int second, int third, Node node) {
        // Coordinates are relative to the node and are shifted by its offset before clipping.
        short left = (short) (x + node.offsetX);
        short top = (short) (y + node.offsetY);
        setValues(first, second, third, node);
        if (!filled) {
            // outline: one-pixel edges, each only where it lies inside the clip area
            if (node.top <= top) {
                clipRect(left, top, width, (short) 1, node);
            }
            if (node.left <= left) {
                clipRect(left, top, (short) 1, height, node);
            }
            // Bottom and right edges start one pixel inside, at top + height - 1 and left + width
            // - 1, so the outline stays within width by height.
            if (node.top + node.height >= top + height) {
                clipRect(left, (short) (top + height - 1), width, (short) 1, node);
            }
            if (node.left + node.width >= left + width) {
                clipRect((short) (left + width - 1), top, (short) 1, height, node);
                return;
            }
        } else {
            clipRect(left, top, width, height, node);
        }
    }

    public static void setFlagAt(boolean enabled, byte index, Node node) {
        CoreOps.setFlag(enabled, index, -1, node);
    }

    public static Node findReachableNode(Node node) {
        Node current;
        if ((current = NodeOps.getCurrent(node)) == null) {
            current = NodeOps.nextNode((Node) node.data[4], (Node) node.data[8]);
        }
        Vector vector = new Vector<>(0, 32);
        Node list = (Node) node.data[8];
        CoreOps.collect(vector, CoreOps.getInt(3, (Node) node.data[8]) - 1, list);
        int found = 0;
        int total = NodeOps.countNodes((Node) node.data[8]);
        for (int index = 0; index < total; index++) {
            // The search takes at most one pass over all nodes and skips slot types 3 and 5; null
            // means none qualifies.
            if (vector.indexOf(current) >= 0 && NodeOps.getSlotType(current) != 3 && NodeOps.getSlotType(current) != 5) {
                found = 1;
                break;
            }
            current = NodeOps.nextNode(current, (Node) node.data[8]);
        }
        if (found == 0) {
            current = null;
        }
        vector.removeAllElements();
        return current;
    }

    public static void applyAt(int index, Node node) {
        CoreOps.applyIndex(index, getRootOf((Node) node.data[0]));
    }

    public static int readInt(Node node) {
        short kind = node.kind;
        if (kind != 25) {
            if (kind != 18) {
                if (kind != 50) {
                    byte[] bytes = (byte[]) node.data[1];
                    int pos = CoreOps.getInt(1, node);
                    // Big-endian 32-bit read at the stored cursor (int 1); the cursor then
                    // advances by 4, and four bytes must remain or the array index fails.
                    int value = (bytes[pos] & 0xff) << 24 | (bytes[pos + 1] & 0xff) << 16 | (bytes[pos + 2] & 0xff) << 8
                            | bytes[pos + 3] & 0xff;
                    setInt(1, CoreOps.getInt(1, node) + 4, node);
                    return value;
                }
                byte[] bytes = (byte[]) node.data[1];
                // This kind fills the first four bytes of its own array from the stream and
                // decodes them big-endian, overwriting what was there.
                NodeOps.readBytes(bytes, 0, 4, node);
                return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
            }
            // Two reads in order, high half first; the second is masked so its sign does not clear
            // the high bits.
            return NodeOps.readShort(node) << 16 | NodeOps.readShort(node) & 0xffff;
        }
        // Kind 25 wraps another node and reads through it.
        return readInt((Node) node.data[2]);
    }

    public static int getLevelValue(int row, int column, int mode, boolean alternate) {
        Node resource = NodeOps.loadResource(917532);
        int result = 0;
        // The alternate table is used in every mode except 2, which ignores the flag.
        if (alternate && mode != 2) {
            result = (Integer) NodeOps.getEntry(92 + column, (Node) resource.data[1]);
        } else {
            switch (mode) {
                case 0:
                case 1:
                    {
                        int intValue = (Integer) NodeOps.getEntry(5 + row * 4 + column, (Node) resource.data[1]);
                        result = intValue;
                        if (mode == 0) {
                            // Mode 0 reads the same entry as mode 1, scaled by five.
                            result = intValue * 5;
                        }
                        break;
                    }
                case 2:
                case 3:
                    result = (Integer) NodeOps.getEntry(80 + column, (Node) resource.data[1]);
                    break;
                default:
                    break;
            }
        }
        CoreOps.releaseResource(resource);
        return result;
    }

    public static void applyState(byte command, boolean flag, Node node) {
        if (node.kind != 14) {
            processCommand(command, flag, node);
            return;
        }
        if (command == 2) {
            NodeOps.setMode((byte) 1, node);
            StateOps.clearBuffer(new TextBuffer(), (Node) node.data[9]);
            Node resource = NodeOps.loadResource(1474605);
            StateOps.clearBuffer((TextBuffer) NodeOps.getEntry(31, (Node) resource.data[1]), (Node) node.data[13]);
            CoreOps.releaseResource(resource);
        } else if (command == 6) {
            StateOps.clearBuffer(new TextBuffer(), (Node) node.data[13]);
            StateOps.clearBuffer(new TextBuffer(), (Node) node.data[9]);
        }
        processCommand(command, flag, node);
    }

    public static void setStatus(byte status, Node node) {
        // State 10 is final and is never overwritten.
        if ((byte) node.state != 10) {
            node.state = status;
        }
    }

    public static void insertItem(Node list, Node item, int position) {
        CoreOps.setVisible(true, item);
        int count = NodeOps.getField(1, list);
        NodeOps.setItemCount(count + 1, list);
        // Every item is assumed to share the height of the new one as its row step.
        short step = getSlotIndex(item);
        // shift later items down by one row
        for (int index = count; index > position; index--) {
            ((Node[]) list.data[6])[index] = ((Node[]) list.data[6])[index - 1];
            NodeOps.setPosition((short) 0, (short) (index * step), ((Node[]) list.data[6])[index]);
        }
        ((Node[]) list.data[6])[position] = item;
        NodeOps.setPosition((short) 0, (short) (position * step), item);
        NodeOps.updateLayout(list);
        NodeOps.repaint(list);
    }

    public static int computeSlot(Node node) {
        if (node.kind != 114) {
            int max1;
            if (CoreOps.isEnabled((Node) node.data[1])) {
                max1 = 7;
            } else {
                max1 = 4;
            }
            int max2;
            if (CoreOps.isEnabled((Node) node.data[1])) {
                max2 = 5;
            } else {
                max2 = 3;
            }
            Node parent = (Node) node.data[1];
            int tokens = CoreOps.countTokens((Node) node.data[1]);
            // A stored value below the limit replaces the column; otherwise the column stays at
            // the default limit.
            if (CoreOps.getInt(1, node) < max1) {
                max2 = CoreOps.getInt(1, node);
            }
            return getLevelValue(tokens, max2, getCount(parent), parent.state != 0);
        }
        return computeSlot((Node) node.data[14]);
    }

    public static int decodeHeader(byte[] bytes, Node node) {
        buildTable(bytes, 2, node);
        int result = StateOps.readHeader(node);
        setInt(0, 0, node);
        setInt(1, 0, node);
        for (int index = 0; index < 4; index++) {
            ((DigitSet[]) node.data[6])[index].used = 0;
            ((DigitSet[]) node.data[7])[index].used = 0;
        }
        for (int index = 0; index < 2; index++) {
            // Only the first two bytes are taken out of the digit sets, after the header has been
            // read from the same bytes.
            byte value = bytes[index];
            int low = value & 0xf;
            DigitSet set = ((DigitSet[]) node.data[5])[low + 1];
            int position = CoreOps.findDigit(value, set);
            if (position >= 0) {
                removeAt(position, set);
            }
            // A low nibble of 12 also removes the value from set 0, which acts as a shared pool.
            if (low == 12) {
                DigitSet first = ((DigitSet[]) node.data[5])[0];
                int firstPosition = CoreOps.findDigit(value, first);
                if (firstPosition >= 0) {
                    removeAt(firstPosition, first);
                }
            }
        }
        return result;
    }

    public static void selectItem(byte slot, Node target, int index, Node owner) {
        Node list = (Node) ((Node[]) owner.data[0])[slot].data[3];
        if (index == -1) {
            // pick the first entry without a value, or the first entry if all have one
            int candidate = 0;
            // Entries whose data[1] is null count as free; if none is free, entry 0 is reused.
            while (true) {
                if (candidate < ((Vector) list.data[1]).size()) {
                    if ((Node) getNode(candidate, list).data[1] != null) {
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
        Node entry = getNode(index, list);
        applyOperation(target, CoreOps.getInt(0, entry), entry);
    }

    public static boolean isSpecialKind(Node node) {
        if (node.kind != 105) {
            return false;
        }
        return true;
    }

    public static void resetSlots(Node node) {
        int count = StateOps.countSlots((Node) getRootNode().data[8]);
        for (int index = 0; index < count; index++) {
            Node[] slots = (Node[]) node.data[4];
            byte slot = (byte) index;
            Node first = slots[slot];
            StateOps.clearBuffer(new TextBuffer(), (Node) first.data[13]);
            Node second = ((Node[]) node.data[4])[slot];
            StateOps.clearBuffer(new TextBuffer(), (Node) second.data[9]);
        }
    }

    public static void refreshVector(Node node) {
        Node target = (Node) node.data[1];
        Vector vector = new Vector<>(0, 32);
        CoreOps.addChildren(vector, (Node) node.data[19]);
        CoreOps.addAll(vector, (Vector) target.data[7]);
        int picked = CoreOps.pick(vector, (Node) node.data[18]);
        applyBytes((byte[]) ((Node) node.data[19]).data[5], picked, target);
        vector.removeAllElements();
    }

    public static void updateSlot(int frame, Node node) {
        Node table = (Node) node.data[5];
        if (table != null) {
            // Each table row holds 8 shorts, so the row count is length >> 3 and the frame wraps
            // around it.
            int row = frame % (((short[]) table.data[1]).length >> 3);
            CoreOps.setIndex(0, row, node);
            short width = CoreOps.readCell(row, 6, (short[]) table.data[1]);
            short height = CoreOps.readCell(row, 7, (short[]) table.data[1]);
            // Set flags replace the table size with the node's own values.
            if (node.flag != 0) {
                width = getSlotIndexOf(node);
            }
            if (CoreOps.getFlag(0, node) != 0) {
                height = getSlotIndex(node);
            }
            NodeOps.setSize(width, height, node);
        }
    }

    public static void setFlagState(boolean enabled, Node node) {
        // Only a change of state sends events, so repeat calls do nothing.
        if ((enabled ? 1 : 0) != CoreOps.getFlag(1, node)) {
            if (!enabled) {
                // Editing is closed before highlight is cleared and the change event is sent.
                if (CoreOps.getFlag(2, node) != 0) {
                    CoreOps.setEditing(false, node);
                    CoreOps.sendEvent(node, -125, 3, node);
                }
                NodeOps.setHighlight(false, false, node);
            }
            setInt(1, (short) (enabled ? 1 : 0), node);
            int value;
            if (enabled) {
                value = 1;
            } else {
                value = 0;
            }
            CoreOps.sendEvent(node, -126, value, node);
            if (CoreOps.getFlag(1, node) == 0 && CoreOps.contains((Node) CoreOps.getApp().data[6], node)) {
                StateOps.clearFocus(node);
            }
        }
    }

    // nibble number position + 1 of value, counted from the lowest
    private static byte extractNibble(short position, int value) {
        // Example: position 0 masks bits 4..7, so for 0x1234 the result is 3; the lowest nibble is
        // never returned, since it holds the kind used by compareBits.
        return (byte) ((value & 15 << (position + 1) * 4) >> (position + 1) * 4);
    }

    private static void initDefaults(Node node) {
        Node main = NodeOps.getMainNode();
        initBuffers((Node) node.data[1], 0, main);
        if (CoreOps.getSelected((Node) ((Node) CoreOps.getApp().data[12]).data[8]).height == 0) {
            NodeOps.show(main);
        }
        moveChild((byte) 10, (byte) 1, -84, (Node) ((Node) CoreOps.getApp().data[12]).data[0]);
    }

    public static int getFixedSize() {
        return 4;
    }

    public static void propagateFlag(boolean enabled, Node node) {
        short kind = node.kind;
        // These kinds do not pass the flag to children or send the event, but still drop focus
        // when disabled.
        if (kind != 204 && kind != 69 && kind != 199 && kind != 178 && kind != 174) {
            for (Node child = (Node) node.data[4]; child != null; child = (Node) child.data[0]) {
                propagateFlag(enabled, child);
            }
            if (!enabled) {
                Node app = CoreOps.getApp();
                if ((Node) app.data[6] == node) {
                    StateOps.clearFocus(app);
                }
            }
            int value;
            if (enabled) {
                value = 1;
            } else {
                value = 0;
            }
            CoreOps.sendEvent(node, -122, value, node);
            return;
        }
        if (!enabled) {
            Node app = CoreOps.getApp();
            if ((Node) app.data[6] == node) {
                StateOps.clearFocus(app);
            }
        }
    }

    public static void setFlag5(boolean enabled, Node node) {
        setInt(5, (short) (enabled ? 1 : 0), node);
    }

    public static void setBuffer(TextBuffer buffer, Node node) {
        node.data[4] = buffer;
    }

    public static void initBuffers(Node source, int value, Node target) {
        int offset = CoreOps.getInt(0, target);
        int[] ids = {CoreOps.toId(new TextBuffer(CoreOps.getText((Node) source.data[1])))};
        int[] values = new int[1];
        values[0] = value;
        copyIntArray(0, 0, ids, (short[]) source.data[2]);
        copyIntArray(1, (short) offset, values, (short[]) source.data[2]);
        Node first = (Node) source.data[0];
        Node second = (Node) target.data[2];
        StateOps.attach(first, 0, CoreOps.getInt(0, target), second);
    }

    public static int classifyKind(Node node) {
        short kind = node.kind;
        if (kind != 205) {
            if (kind != 194) {
                if (kind != 6) {
                    if (kind != 37) {
                        return 2;
                    }
                    int result = 2;
                    if (!CoreOps.isEnabled((Node) ((Node) CoreOps.getApp().data[12]).data[11])) {
                        result = 0;
                    }
                    return result;
                }
                return classifyKind((Node) node.data[6]);
            }
            return 0;
        }
        int result;
        switch ((byte) node.offsetX) {
            case 10:
                result = 5;
                break;
            default:
                result = 2;
                break;
        }
        return result;
    }

    public static TextBuffer copyBuffer(TextBuffer source, TextBuffer target) {
        StateOps.copyShorts(source.content, 0, NodeOps.lengthOf(source.content), target);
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
    private static void clipRect(short x, short y, short width, short height, Node node) {
        int right = node.left + node.width;
        int endX = x + width;
        int bottom = node.top + node.height;
        int endY = y + height;
        if (node.left > x) {
            x = node.left;
        }
        if (node.top > y) {
            y = node.top;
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
        NodeOps.setClip((int) x, (int) y, (int) w, (int) h, node);
        StateOps.setClip((int) x, (int) y, (int) w, (int) h, node);
    }

    // walks the parent chain of kinds until the ancestor or the end (-1) is reached
    public static boolean isLinked(short kind, short ancestor) {
        short[] parents = NodeOps.parentKinds;
        // A kind list with a loop that avoids both the ancestor and -1 never returns.
        for (; kind != ancestor; kind = parents[kind]) {
            if (kind == -1) {
                return false;
            }
        }
        return true;
    }

    public static void refreshEntry(byte slot, Node node) {
        if (NodeOps.hasEntry(slot, node)) {
            Node entry = ((Node[]) node.data[0])[slot];
            Node list = (Node) entry.data[3];
            int none;
            // A list with no selection restarts at position 0 rather than the stored one.
            if (StateOps.getSelection(list) < 0) {
                none = 1;
            } else {
                none = 0;
            }
            int position;
            if (none == 0) {
                position = CoreOps.getInt(1, entry);
            } else {
                position = 0;
            }
            StateOps.select(list, position, 0, node);
            resetAll(slot, node);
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

    public static Node createTemplate(int code, Node node) {
        Node template = null;
        switch (code) {
            case -87:
                template = new Node(87);
                break;
            case -28:
                template = new Node(13, 1572912, 76);
                break;
            case -27:
                template = new Node(10, 1507374, 12);
                break;
            case -26:
                template = new Node(17, 1409067, 100);
                break;
            case -22:
                template = new Node(12, 1212453, 35);
                break;
            case -21:
                template = new Node(14, 1245222, 44);
                break;
            case -20:
                template = new Node(16, 1277991, 181);
                break;
            case -18:
                template = new Node(29, 1474605, 85);
                break;
            case -17:
                template = new Node(11, 1179684, 164);
                break;
            case -16:
                template = new Node(9, 1146915, 134);
                break;
            case -15:
                template = new Node(4, 1015839, 4200, 0);
                break;
            case -14:
                template = new Node(6, 1310760, 193);
                break;
            case -7:
                template = new Node(15, 1081377, 63);
                break;
            case -6:
                template = new Node(7, 1081377, 63);
                break;
            case -3:
                template = new Node(2, 1048608, 3000, 20);
                break;
            default:
                break;
        }
        if (template == null) {
            template = CoreOps.createDefault(code, node);
        }
        return template;
    }

    public static boolean hasFlag(Node node) {
        return node.state != 0;
    }

    public static void setVolume(Node node) {
        NodeOps.beginAccess();
        try {
            if ((Node) node.data[1] != null) {
                VolumeControl control = (VolumeControl) ((Player) ((Node) node.data[1]).data[2]).getControl("VolumeControl");
                if (control != null) {
                    releaseLock();
                    // The level is 100 times top scaled by a 16.16 factor; a factor of 65536 and
                    // top 1 give 100.
                    control.setLevel(100 * node.top * ((Node) NodeOps.config.data[4]).left >> 16);
                }
            }
        } catch (Exception ignored) {}
        StateOps.endAccess();
    }

    public static boolean isFlag5Set(Node node) {
        return CoreOps.getFlag(5, node) != 0;
    }

    public static void applyIcon(Node list, int index, boolean selected, boolean alternate) {
        Node resource = NodeOps.loadResource(3047517);
        Node entries = (Node) resource.data[1];
        Node item = getNode(index, list);
        int entryIndex = 4;
        if (alternate) {
            entryIndex = 1;
        }
        Node icon;
        if (CoreOps.getFlag(1, list) != 0) {
            if (selected) {
                icon = (Node) NodeOps.getEntry(3, entries);
            } else {
                icon = (Node) NodeOps.getEntry(entryIndex, entries);
            }
        } else {
            icon = (Node) NodeOps.getEntry(2, entries);
        }
        CoreOps.setIcon(icon, item);
        CoreOps.releaseResource(resource);
    }

    public static boolean testMask(int mask, Node node) {
        if ((CoreOps.getInt(5, node) & mask) != 0) {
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

    public static void updateMode(Event event, Node node) {
        // The value advances by the step in int 4 and is clamped at zero.
        setInt(0, CoreOps.getInt(0, node) + CoreOps.getInt(4, node), node);
        if (CoreOps.getInt(0, node) < 0) {
            setInt(0, 0, node);
        }
        if (event.type != 3 && event.type != 4) {
            setInt(4, -2, node);
        } else {
            if (event.value == CoreOps.getInt(2, node)) {
                setInt(4, 6, node);
                return;
            }
            // Values above 30 times the computed slot count as a long press; the step is set to 4.
            if (event.value > 30 * computeSlot(getRootNode())) {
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

    public static void linkParent(Node parent, Node child) {
        child.data[3] = parent;
        if (((Vector) parent.data[1]).size() != 0) {
            Node current = getNode(0, parent);
            if (current != null) {
                // Descends through first children until one whose kind is linked to kind 36; a
                // chain without one never ends.
                for (; !(current instanceof Node) || !isLinked(((Node) current).kind, (short) 36); current = getNode(0, current)) {}
                short[] values = (short[]) current.data[3];
                if (values != null) {
                    int flag;
                    if (values[6] != 0) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    child.state = (short) flag;
                }
                return;
            }
        }
    }

    public static int loadSlotData(Node node) {
        for (short set = 0; set < 4; set++) {
            // The first set with at least five digits wins; its index is kept in height and its
            // first five digits are copied to data[1].
            if (((DigitSet[]) node.data[7])[set].used >= 5) {
                node.height = (byte) set;
                int score = 5;
                for (int index = 0; index < 5; index++) {
                    score = CoreOps.accumulate(((DigitSet[]) node.data[7])[set].digits[index], index, score);
                    ((byte[]) node.data[1])[index] = ((DigitSet[]) node.data[7])[set].digits[index];
                }
                return score;
            }
        }
        // 0 means no set holds five digits; height is then left unchanged.
        return 0;
    }

    public static short getSlotIndex(Node node) {
        return node.height;
    }
}
