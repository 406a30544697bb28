import java.util.Vector;

public final class GameLogic {

    /**
     * Reads a value reference for a node. Reference 0 reads a new value of the given type (or of a
     * type read first when readType is set) and appends it to the node's value table; 1 stands for
     * null; any higher reference looks the value up in the linked tables and then in the node's own.
     */
    public static Object readValue(byte type, boolean readType, boolean extra, GameEngine node) {
        // The reference is read before anything else. 0 means a new value follows inline, 1 means
        // null, and 2 or more points at a value that was stored earlier.
        short ref = Core.readShort(node);
        Object value;
        if (ref == 0) {
            // When readType is set, the type byte comes after the reference and replaces the type
            // argument.
            if (readType) {
                type = readByte(node);
            }
            // The slot index is taken and counter 2 is raised before the value's body is read. A
            // nested read on the same node during the body therefore gets the next index and
            // cannot overwrite this one.
            int count = getInt(2, node);
            NodeOps.setInt(2, count + 1, node);
            // The new value is written to the table in slot 5 at index count, so that array must
            // be longer than count.
            Object[] values = (Object[]) node.slots[5];
            switch (type) {
                case 1:
                    value = new Boolean(Core.readBoolean(node));
                    break;
                case 2:
                    value = new Byte(readByte(node));
                    break;
                case 3:
                    value = new Short(Core.readShort(node));
                    break;
                case 5:
                    value = new Integer(NodeOps.readInt(node));
                    break;
                // The three shorts are read in order into one array, and that array is the stored
                // value.
                case 20: {
                    short[] triple = new short[3];
                    readShorts(node, triple);
                    value = triple;
                    break;
                }
                case 33: {
                    GameEngine child = new GameEngine(40);
                    value = child;
                    Core.readNode(node, child);
                    break;
                }
                case 35: {
                    Holder holder = new Holder();
                    // The byte count comes first, as a short, and is followed by that many bytes.
                    short size = Core.readShort(node);
                    holder.data = null;
                    holder.data = Core.readData(size, node);
                    value = holder;
                    break;
                }
                case 36: {
                    GameEngine child = new GameEngine(92);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 37: {
                    GameEngine child = new GameEngine(5);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 43: {
                    GameEngine child = new GameEngine(46);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 51:
                    value = Core.readNode(node, new GameEngine(115));
                    break;
                case 52:
                    // The length prefix is multiplied by 8 with a left shift of 3. For example, a
                    // prefix of 4 reads 32 bytes.
                    value = Core.readData(Core.readShort(node) << 3, node);
                    break;
                case 53: {
                    GameEngine child = new GameEngine(199);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 68: {
                    GameEngine child = new GameEngine(96);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 71: {
                    GameEngine child = new GameEngine(178);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 76: {
                    GameEngine child = new GameEngine(69);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 83: {
                    GameEngine child = new GameEngine(176);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 86: {
                    GameEngine child = new GameEngine(23);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 88: {
                    GameEngine child = new GameEngine(36);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 89:
                    // Unlike case 52, this prefix is used as the byte count without scaling.
                    value = Core.readData(Core.readShort(node), node);
                    break;
                case 90: {
                    GameEngine child = new GameEngine(174);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 91: {
                    GameEngine child = new GameEngine(175);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 96: {
                    GameEngine child = new GameEngine(68);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 97: {
                    GameEngine child = new GameEngine(173);
                    value = child;
                    readInto(node, child);
                    break;
                }
                case 98: {
                    GameEngine child = new GameEngine(123);
                    value = child;
                    readInto(node, child);
                    break;
                }
                // An unknown type reads no body but still uses up a slot and stores null there, so
                // later indexes stay aligned.
                default:
                    value = null;
                    break;
            }
            values[count] = value;
        } else if (ref == 1) {
            value = null;
        } else {
            // References are offset by 2 because 0 and 1 are reserved. For example, reference 9
            // looks up index 7.
            short index = (short) (ref - 2);
            int tableCount = getInt(5, node);
            // The linked tables act as one continuous index space. If the tables hold 3 and 5
            // values, index 7 skips the first table (7 - 3 = 4) and returns entry 4 of the second.
            // Null tables take no index space.
            for (int t = 0; t < tableCount; t++) {
                GameEngine table = ((GameEngine[]) node.slots[3])[t];
                if (table != null) {
                    if (index < getInt(3, table)) {
                        return ((Object[]) table.slots[4])[index];
                    }
                    index -= getInt(3, table);
                }
            }
            // Whatever index is left over after the linked tables is checked against value 4 and
            // then looked up in the node's own table. An index past that bound gives null.
            if (index < getInt(4, node)) {
                value = ((Object[]) node.slots[5])[index];
            } else {
                value = null;
            }
        }
        return value;
    }

    /**
     * The stack is resized to value 2 plus keepDepth. After that, state 4 is set back to 1 only if
     * value 2 is still positive.
     */
    private static void trimStack(int keepDepth, GameEngine engine) {
        Core.resize(getInt(2, engine) + keepDepth, engine);
        if ((byte) engine.state == 4 && getInt(2, engine) > 0) engine.state = 1;
    }

    /** Handles an event for node types 173, 123, 68 and 170; returns whether it was consumed. */
    public static boolean handleEvent(GameEngine source, int event, int arg, GameEngine node) {
        // Dispatch is by node type: 173 first, then 123, 68 and 170. Any other type returns false
        // without handling the event.
        short type = node.flags;
        if (type != 173) {
            if (type != 123) {
                if (type != 68) {
                    if (type != 170) {
                        return false;
                    }
                    boolean handled;
                    switch (event) {
                        // Event -118 clears the focus on the source.
                        case -118:
                            setFocus(null, source);
                            handled = true;
                            break;
                        case -117: {
                            // Mode 1 takes its target from the root's slot 7. Any other mode takes
                            // it from the node's slot 5.
                            GameEngine root = topNode();
                            byte mode = (byte) getShort(6, root);
                            GameEngine target;
                            if (mode == 1) {
                                target = (GameEngine) root.slots[7];
                            } else {
                                target = (GameEngine) node.slots[5];
                            }
                            GameEngine focus = null;
                            if (target != null) {
                                // The target's focus is captured before the mode-specific steps
                                // run, and only when the node has no focus of its own in slot 1.
                                // It is handed to the node at the end.
                                if ((GameEngine) node.slots[1] == null) {
                                    focus = (GameEngine) target.slots[1];
                                }
                                if (mode == 1) {
                                    // The old target is notified with -116 before the root's slot
                                    // 7 is pointed at this node.
                                    post(target, -116, node);
                                    root.slots[7] = node;
                                } else if (mode == 2) {
                                    setFocus(null, target);
                                }
                                if (focus != null) {
                                    setFocus(focus, node);
                                }
                            }
                            // Mode 6 on the root is reset to 0 whether or not a target was found.
                            Seat.setValue(1, 0, root);
                            Core.invalidate(node);
                            NodeOps.setShort(6, (short) 0, root);
                            handled = true;
                            break;
                        }
                        case -116: {
                            // Unlinks every node between source and node, notifying each one.
                            GameEngine next;
                            // The link in slot 5 is saved before it is cleared. Otherwise the walk
                            // could not move to the next node. The loop assumes node can be
                            // reached from source through slot 5. Each unlinked node receives -118
                            // together with its former successor.
                            for (GameEngine current = source; current != node; current = next) {
                                next = (GameEngine) current.slots[5];
                                current.slots[5] = null;
                                post(current, -118, next);
                            }
                            handled = true;
                            break;
                        }
                        case -115:
                            // If the node has a successor in slot 5, its focus is cleared and the
                            // event is passed on to that successor unchanged.
                            if ((GameEngine) node.slots[5] != null) {
                                setFocus(null, node);
                                postEvent(source, event, arg, (GameEngine) node.slots[5]);
                            } else {
                                GameEngine root = topNode();
                                // This uses the root's slot 7 without a null check, so a node must
                                // already be registered there when this branch runs.
                                post((GameEngine) root.slots[7], -116, node);
                                root.slots[7] = node;
                                NodeOps.setShort(6, (short) 0, root);
                                GameEngine currentRoot = topNode();
                                GameEngine previous = (GameEngine) currentRoot.slots[7];
                                // If the registered node has a parent in slot 5, the root goes
                                // back to mode 1 and the parent receives -117 with argument -3.
                                // Otherwise slot 7 is cleared and focus is dropped.
                                GameEngine parent = (GameEngine) previous.slots[5];
                                if (parent != null) {
                                    GameEngine latestRoot = topNode();
                                    NodeOps.setShort(6, (short) 1, latestRoot);
                                    Core.invalidate(latestRoot);
                                    postEvent((GameEngine) latestRoot.slots[7], -117, -3, parent);
                                } else {
                                    Core.invalidate(currentRoot);
                                    currentRoot.slots[7] = null;
                                    setFocus(null, previous);
                                }
                            }
                            handled = true;
                            break;
                        default:
                            handled = false;
                            break;
                    }
                    return handled;
                }
                // For type 68, event -124 sets the flag of the first matching item from bit value
                // 4 of short 3 and then posts -111. Handling then continues into the shared list
                // handler.
                if (-124 == event) {
                    for (int i = 0; i < Seat.getCount(1, node); i++) {
                        if (matches(source, Seat.getItem(i, node))) {
                            boolean flag;
                            if (((byte) getShort(3, node) & 4) != 0) {
                                flag = true;
                            } else {
                                flag = false;
                            }
                            setItemFlag(i, flag, node);
                            postEvent(node, -111, arg, node);
                            break;
                        }
                    }
                }
                return handleListEvent(source, event, arg, node);
            }
            return handleListEvent(source, event, arg, node);
        }
        boolean handled;
        // Type 173 consumes only events -121 to -119 that come with argument 5. Event -121
        // deactivates the item, and the other two activate it.
        if (event >= -121 && event <= -119 && arg == 5) {
            activateItem(event != -121, node);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    public static void applyFlag(int index, boolean value, GameEngine node) {
        Core.applyFlag(index, value, node);
    }

    /** Shared event handling for list-like nodes; returns whether the event was consumed. */
    private static boolean handleListEvent(GameEngine source, int event, int arg, GameEngine node) {
        if (event == -114) {
            handleSelect(node);
            return true;
        }
        // Event -128 enables or disables both arrows in slots 7 and 8 to match whether arg is
        // non-zero. It still returns false, so the event is not consumed. The code assumes slot 8
        // is set whenever slot 7 is.
        if (event == -128) {
            if ((GameEngine) node.slots[7] != null) {
                boolean enabled;
                if (arg != 0) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                Seat.setEnabled(enabled, false, (GameEngine) node.slots[7]);
                Seat.setEnabled(enabled, false, (GameEngine) node.slots[8]);
            }
            return false;
        }
        // Event -125 posts -111 only when arg is 0 or 3 and the source matches one of the arrows.
        // It is never reported as consumed.
        if (event == -125) {
            int hitFirst;
            if ((GameEngine) node.slots[7] != null && matches(source, (GameEngine) node.slots[7])) {
                hitFirst = 1;
            } else {
                hitFirst = 0;
            }
            int hitSecond;
            if ((GameEngine) node.slots[8] != null && matches(source, (GameEngine) node.slots[8])) {
                hitSecond = 1;
            } else {
                hitSecond = 0;
            }
            if ((arg == 0 || 3 == arg) && (hitFirst != 0 || hitSecond != 0)) {
                postEvent(node, -111, 1, node);
            }
        } else if (event == -121 || event == -120 || event == -119) {
            // Direction keys: 1/2 when value 1 is set, otherwise 3/4.
            int step = 0;
            // When short 1 is non-zero, arguments 1 and 2 move by -1 and +1. When it is zero,
            // arguments 3 and 4 do. Any other argument gives step 0 and falls through to matching
            // items by key.
            if (getShort(1, node) != 0) {
                if (arg == 1) {
                    step = -1;
                } else if (arg == 2) {
                    step = 1;
                }
            } else if (arg == 3) {
                step = -1;
            } else if (arg == 4) {
                step = 1;
            }
            if (step != 0) {
                // An empty list still consumes a direction key, so it is not matched against item
                // keys.
                if (Seat.getCount(1, node) <= 0) {
                    return true;
                }
                if ((GameEngine) node.slots[7] != null) {
                    GameEngine arrow;
                    // Step +1 highlights the arrow in slot 7, and step -1 highlights the arrow in
                    // slot 8. Event -121 deactivates the arrow and the other events activate it.
                    if (step == 1) {
                        arrow = (GameEngine) node.slots[7];
                    } else {
                        arrow = (GameEngine) node.slots[8];
                    }
                    boolean active;
                    if (-121 != event) {
                        active = true;
                    } else {
                        active = false;
                    }
                    activateItem(active, arrow);
                } else if (-121 == event) {
                    postEvent(node, -111, 1, node);
                }
                // Only event -119 actually scrolls. Both branches make the same call.
                if (event == -119) {
                    if (node.flags != 123) {
                        Seat.scroll(step, true, node);
                    } else {
                        Seat.scroll(step, true, node);
                    }
                }
                return true;
            }
            boolean found = false;
            // Type 123 nodes skip matching by key.
            if (node.flags != 123) {
                boolean locked = Seat.isLocked(node);
                for (int i = 0; i < Seat.getCount(1, node); i++) {
                    GameEngine item = ((GameEngine[]) node.slots[6])[i];
                    // Because && binds tighter than ||, an item is skipped when it is locked out
                    // (short 1 is zero while the list is locked) or when its key in short 4 does
                    // not match arg.
                    if (getShort(1, item) == 0 && locked || arg != (byte) getShort(4, item)) {
                        continue;
                    }
                    // The first item whose key matches is selected and then activated, and the
                    // event is consumed.
                    Seat.select(i, true, true, true, node);
                    boolean active;
                    if (event != -121) {
                        active = true;
                    } else {
                        active = false;
                    }
                    activateItem(active, item);
                    found = true;
                    break;
                }
            }
            if (found) {
                return true;
            }
        }
        return false;
    }

    /** Zeroes values 1 and 2 of the node and deactivates the node held in slot 8. */
    public static void resetInputState(GameEngine node) {
        NodeOps.setShort(1, (short) 0, node);
        NodeOps.setShort(2, (short) 0, node);
        setActive(false, (GameEngine) node.slots[8]);
    }

    /** Sorts the first count entries of an array into descending order in place (bubble sort). */
    public static void sortDescending(int[] values, int count) {
        // After each pass, the smallest remaining value has moved to the end of the range. The <=
        // comparison also swaps equal values, which does no harm. A count of 0 or 1 does nothing,
        // and a count larger than the array length throws.
        for (int i = 1; i < count; i++) {
            for (int j = 0; j < count - i; j++) {
                if (values[j] <= values[j + 1]) {
                    int temp = values[j];
                    values[j] = values[j + 1];
                    values[j + 1] = temp;
                }
            }
        }
    }

    /**
     * Scores a pair of cards (low four bits rank, bits 4-5 suit) from 0 (best) to 16 as a
     * starting hand.
     */
    public static byte rankPair(byte[] cards) {
        // Only the first two entries are read, so the array must hold at least two.
        byte high = cards[0];
        byte low = cards[1];
        int order;
        if ((high & 0xf) > (low & 0xf)) {
            order = 1;
        } else if ((high & 0xf) < (low & 0xf)) {
            order = -1;
        } else {
            order = 0;
        }

        // The cards are swapped so that high holds the greater rank. When ranks are equal, the
        // original order is kept.
        if (order < 0) {
            byte temp = high;
            high = low;
            low = temp;
        }

        int rankHigh = high & 0xf;
        int rankLow = low & 0xf;
        // The suit is compared using bits 4 and 5 only. Bits 6 and up are ignored.
        boolean sameSuit = ((high & 0x30) >> 4) == ((low & 0x30) >> 4);

        // The tiers are tested in order and the first match wins. Later, looser tests therefore
        // apply only to hands that no earlier tier took. For example, ranks 12 and 11 score 1 when
        // suited and 3 when not.
        if (rankHigh == 12 && rankLow == 12 || rankHigh == 11 && rankLow == 11) {
            return 0;
        }
        if (rankHigh == 10 && rankLow == 10 || rankHigh == 9 && rankLow == 9
                || rankHigh == 12 && rankLow == 11 && sameSuit) {
            return 1;
        }
        if (rankHigh == 8 && rankLow == 8 || rankHigh == 12 && rankLow == 10 && sameSuit) {
            return 2;
        }
        if (rankHigh == 12 && rankLow == 9 && sameSuit || rankHigh == 11 && rankLow == 10 && sameSuit
                || rankHigh == 12 && rankLow == 11) {
            return 3;
        }
        if (rankHigh == 7 && rankLow == 7 || rankHigh == 9 && rankLow == 8 && sameSuit
                || rankHigh == 10 && rankLow == 9 && sameSuit) {
            return 4;
        }
        if (rankHigh == 11 && rankLow == 9 && sameSuit || rankHigh == 12 && rankLow == 8 && sameSuit
                || rankHigh == 12 && rankLow == 10) {
            return 5;
        }
        if (rankHigh == 8 && rankLow == 7 && sameSuit || rankHigh == 11 && rankLow == 10
                || rankHigh == 6 && rankLow == 6 || rankHigh == 10 && rankLow == 8 && sameSuit) {
            return 6;
        }
        if (rankHigh == 7 && rankLow == 6 && sameSuit || rankHigh == 9 && rankLow == 7 && sameSuit
                || rankHigh == 12 && rankLow == 9 || rankHigh == 11 && rankLow == 8 && sameSuit) {
            return 7;
        }
        if (rankHigh == 5 && rankLow == 5 || rankHigh == 6 && rankLow == 5 && sameSuit
                || rankHigh == 10 && rankLow == 7 && sameSuit || rankHigh == 8 && rankLow == 6 && sameSuit
                || rankHigh == 11 && rankLow == 9) {
            return 8;
        }
        // This rankHigh == 12 && sameSuit clause catches every suited hand with a 12 that no
        // earlier tier claimed. The rankHigh == 11 && sameSuit clause in tier 13 works the same
        // way for 11.
        if (rankHigh == 10 && rankLow == 9 || rankHigh == 9 && rankLow == 8
                || rankHigh == 5 && rankLow == 4 && sameSuit || rankHigh == 7 && rankLow == 5 && sameSuit
                || rankHigh == 12 && sameSuit || rankHigh == 4 && rankLow == 3 && sameSuit) {
            return 9;
        }
        if (rankHigh == 4 && rankLow == 4 || rankHigh == 12 && rankLow == 8 || rankHigh == 3 && rankLow == 3
                || rankHigh == 6 && rankLow == 4 && sameSuit || rankHigh == 11 && rankLow == 8) {
            return 10;
        }
        if (rankHigh == 10 && rankLow == 8 || rankHigh == 3 && rankLow == 2 && sameSuit
                || rankHigh == 11 && rankLow == 7 && sameSuit || rankHigh == 9 && rankLow == 6 && sameSuit
                || rankHigh == 5 && rankLow == 3 && sameSuit) {
            return 11;
        }
        if (rankHigh == 2 && rankLow == 2 || rankHigh == 9 && rankLow == 7
                || rankHigh == 4 && rankLow == 2 && sameSuit || rankHigh == 8 && rankLow == 7
                || rankHigh == 3 && rankLow == 1 && sameSuit || rankHigh == 1 && rankLow == 1) {
            return 12;
        }
        if (rankHigh == 7 && rankLow == 6 || rankHigh == 2 && rankLow == 1 && sameSuit
                || rankHigh == 0 && rankLow == 0 || rankHigh == 11 && sameSuit
                || rankHigh == 8 && rankLow == 5 && sameSuit || rankHigh == 10 && rankLow == 6 && sameSuit) {
            return 13;
        }
        if (rankHigh == 6 && rankLow == 5 || rankHigh == 12 && rankLow == 7 || rankHigh == 10 && rankLow == 7
                || rankHigh == 5 && rankLow == 4 || rankHigh == 2 && rankLow == 0 && sameSuit
                || rankHigh == 1 && rankLow == 0 && sameSuit || rankHigh == 7 && rankLow == 4 && sameSuit) {
            return 14;
        }
        if (rankHigh == 6 && rankLow == 3 && sameSuit || rankHigh == 9 && rankLow == 6
                || rankHigh == 9 && rankLow == 5 && sameSuit || rankHigh == 4 && rankLow == 3
                || rankHigh == 3 && rankLow == 2 || rankHigh == 5 && rankLow == 2 && sameSuit
                || rankHigh == 11 && rankLow == 7 || rankHigh == 8 && rankLow == 6) {
            return 15;
        }

        // Any pair that no tier matches gets the worst score, 16.
        return 16;
    }

    /** Clears slot 7 and gives the node a fresh, empty vector in slot 9. */
    public static void initList(GameEngine parent) {
        parent.slots[7] = null;
        // The vector starts with capacity 0 and grows by 32 elements at a time.
        Vector children = new Vector(0, 32);
        parent.slots[9] = children;
    }

    /** Initialises a node's per-slot arrays and counters and attaches it to the given parent. */
    public static void setupNode(GameEngine parent, boolean keepState, GameEngine leaf) {
        // Seat.init runs first, and the arrays are created only after it.
        Seat.init(leaf);
        int[] arr4 = Seat.newIntArray(3);
        leaf.slots[13] = arr4;
        int[] arr3 = Seat.newIntArray(3);
        leaf.slots[12] = arr3;
        int[] arr2 = Seat.newIntArray(3);
        leaf.slots[11] = arr2;
        leaf.slots[8] = new boolean[3];
        leaf.slots[9] = parent;
        leaf.value5 = 1;
        NodeOps.setInt(23, 0, leaf);
        NodeOps.setInt(24, 0, leaf);
        NodeOps.setInt(18, 0, leaf);
        NodeOps.setInt(10, 0, leaf);
        NodeOps.setInt(8, 0, leaf);
        NodeOps.setInt(6, 0, leaf);
        NodeOps.setInt(22, 0, leaf);
        NodeOps.setInt(9, 0, leaf);
        NodeOps.setInt(14, 0, leaf);
        NodeOps.setInt(17, 0, leaf);
        NodeOps.setInt(15, 0, leaf);
        NodeOps.setInt(16, 0, leaf);
        NodeOps.setInt(12, 0, leaf);
        NodeOps.setInt(7, 0, leaf);
        NodeOps.setInt(19, 0, leaf);
        NodeOps.setInt(11, 0, leaf);
        NodeOps.setInt(20, 0, leaf);
        NodeOps.setInt(21, 0, leaf);
        // In all three int arrays, -256 is the starting value for each of the three entries.
        for (int i = 0; i < 3; i++) {
            ((int[]) leaf.slots[13])[i] = -256;
            ((int[]) leaf.slots[12])[i] = -256;
            ((int[]) leaf.slots[11])[i] = -256;
            ((boolean[]) leaf.slots[8])[i] = false;
        }
        Attachment attachment = new Attachment();
        leaf.slots[5] = attachment;
        // Slots 10 and 5 refer to the same Attachment object, so a change made through either slot
        // is visible through the other.
        leaf.slots[10] = (Attachment) leaf.slots[5];
        // When keepState is true, Seat.reset is skipped and whatever state Seat.reset would
        // otherwise reset is kept.
        if (!keepState) {
            Seat.reset(leaf);
        }
    }

    public static void clearChildSlot(byte index, GameEngine node) {
        // The slot is released before the reference is cleared, and an empty slot is left alone.
        // This makes repeated calls harmless.
        if (((GameEngine[]) node.slots[0])[index] != null) {
            NodeOps.releaseSlot(index, node);
            ((GameEngine[]) node.slots[0])[index] = null;
        }
    }

    /**
     * Returns the slot index of child within parent's children list,
     * or -1 if child is null or isn't found.
     */
    public static byte indexOfChild(GameEngine child, GameEngine parent) {
        byte idx = (byte) -1;
        if (child != null) {
            // Only the first value-2 entries of slot 1 are searched. The index is cast to a byte,
            // so positions above 127 would wrap around.
            for (int i = 0; i < getInt(2, parent); i++) {
                if (child == ((GameEngine[]) parent.slots[1])[i]) {
                    idx = (byte) i;
                    break;
                }
            }
        }
        return idx;
    }

    /** Runs the base cleanup for a node, with extra steps for node types 85 and 164. */
    public static void afterExecute(GameEngine engine) {
        switch (engine.flags) {
            case 85: {
                // The stage is read before the base cleanup runs.
                byte stage = (byte) engine.stage;
                Core.afterExecute(engine);
                switch (stage) {
                    case 7:
                        ((GameEngine) engine.slots[26]).value4 = 1;
                        break;
                    case 8:
                    case 9:
                        refreshEntryPair((GameEngine) engine.slots[28]);
                        break;
                    case 12:
                        resetEntryPair((GameEngine) engine.slots[28]);
                        break;
                    case 14:
                        NodeOps.setMode((byte) 8, (GameEngine) engine.slots[15]);
                        break;
                    case 21: {
                        GameEngine seats = (GameEngine) ((GameEngine) engine.slots[30]).slots[8];
                        GameEngine bigBlind = (GameEngine) ((GameEngine) engine.slots[30]).slots[4];
                        GameEngine smallBlind = (GameEngine) ((GameEngine) engine.slots[30]).slots[13];
                        GameEngine dealer = (GameEngine) ((GameEngine) engine.slots[30]).slots[12];
                        GameEngine firstTarget = (GameEngine) engine.slots[27];
                        // Each of the three seats is looked up in slot 8 of slot 30. A seat that
                        // is not there gives index -1, and that -1 is still passed to markSeat.
                        markSeat(indexOfChild(bigBlind, seats), firstTarget);
                        GameEngine secondTarget = (GameEngine) engine.slots[27];
                        markSeat(indexOfChild(smallBlind, seats), secondTarget);
                        GameEngine thirdTarget = (GameEngine) engine.slots[27];
                        markSeat(indexOfChild(dealer, seats), thirdTarget);
                        break;
                    }
                    default:
                        break;
                }
                // The phase goes to 1 only when the node is not busy and the node in slot 15 is
                // not done.
                if (!Seat.isBusy(engine) && !Seat.isDone((GameEngine) engine.slots[15])) {
                    NodeOps.setPhase((byte) 1, engine);
                }
                return;
            }
            case 164: {
                // For type 164, states 29 and 30 are left, the selection is cleared and slot 20 is
                // activated, all before the base cleanup runs.
                if ((byte) engine.state == 30 || (byte) engine.state == 29) NodeOps.leaveState(engine);
                Core.selectIndex((byte) -1, engine);
                setActive(true, (GameEngine) engine.slots[20]);
                Core.afterExecute(engine);
                return;
            }
            default:
                Core.afterExecute(engine);
        }
    }
}
