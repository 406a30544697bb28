import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameLogic {
    /**
     * Only nodes with a positive int at index 1 (GameCore.getIntAt) get their view scrolled, but
     * the visibility and selection refresh at the end runs on every call. Short 1 picks the axis:
     * non-zero works on y with DrawCommands.getSlotIndex, GameCore.computeOffset and Util.getY,
     * zero works on x with DrawCommands.getWidth, DrawCommands.totalOffset and getX. The view that
     * moves is the engine held in slot 9.
     */
    public static void tick(GameEngine node) {
        if (GameCore.getIntAt(1, node) > 0) {
            GameEngine sibling = Util.getFirstItem(node);
            GameEngine firstChild = Util.getLastItem(node);
            GameEngine target = (GameEngine)node.slots[9];
            boolean overflow;
            // Vertical case: the items overflow when the far edge of the last item, measured from
            // the first item's offset, lies beyond the view's size.
            if (getShortValue(1, node) != 0) {
                GameEngine child = Util.getLastItem(node);
                short offset = GameCore.computeOffset(child);
                // The span is cast to short before the compare. For example, an offset of 5 on the
                // first item, 40 on the last and a last-item size of 30 give 30 + 40 - 5 = 65,
                // which overflows a view of size 60.
                overflow = (short)(DrawCommands.getSlotIndex(child) + offset - GameCore.computeOffset(Util.getFirstItem(node))) > DrawCommands.getSlotIndex(target);
            } else {
                GameEngine child = Util.getLastItem(node);
                short offset = DrawCommands.totalOffset(child);
                // Horizontal case: the same span test, built from widths and total offsets.
                overflow = (short)(DrawCommands.getWidth(child) + offset - DrawCommands.totalOffset(Util.getFirstItem(node))) > DrawCommands.getWidth(target);
            }

            // Both coordinates start from the view's current scroll (dealer for x, short 0 for y),
            // so the axis that is not recomputed keeps its value when setScroll runs.
            short posX = target.dealer;
            short posY = getShortValue(0, target);
            // Short 2 asks for centring, which is honoured only when everything fits. With
            // overflow, the scroll snaps to the first item instead.
            if (getShortValue(2, node) != 0 && !overflow) {
                // Center the target inside the available space
                if (getShortValue(1, node) != 0) {
                    // Centring on y halves and negates the gap between the view's size and the
                    // items' extent. firstChild comes from Util.getLastItem, and its count + round
                    // - 1 closes the extent. With a view size of 100, first item y 10, count 30
                    // and round 40, this is -(100 + 10 - 69) / 2 = -20, because Java's division
                    // truncates toward zero.
                    posY = (short)((-(DrawCommands.getSlotIndex(target) + Util.getY(sibling) - (short)(firstChild.count + firstChild.round - 1)) / 2));
                } else {
                    // Centring on x uses the same formula with width, getX, index and state.
                    posX = (short)((-(DrawCommands.getWidth(target) + getX(sibling) - (short)(firstChild.index + firstChild.state - 1)) / 2));
                }
            } else if (getShortValue(1, node) != 0) {
                // Without centring, or when the items overflow, the view aligns to the first
                // item's coordinate on the chosen axis.
                posY = Util.getY(sibling);
            } else {
                posX = getX(sibling);
            }

            // setScroll gets both coordinates together: one recomputed, one as it was.
            GameCore.setScroll(posX, posY, target);
        }

        // These two refreshes follow every tick, including one on a node with no items, so
        // selection flags track any change in the list.
        GameCore.updateVisibility(node);
        GameCore.updateSelectionFlags(node);
    }

    /**
     * Returns a new view of text that starts at start. When start is at or past the length from
     * GameCore.lengthOf, the result is an empty sequence. A negative length means the rest of the
     * text, and a length past the end is cut to what remains: length 10 from start 7 on a text of
     * 10 values covers 3 values. start must not be negative.
     */
    public static ShortSeq subsequence(int start, int length, ShortSeq text) {
        int available = GameCore.lengthOf(text.values);
        if (start >= available) {
            return new ShortSeq();
        } else {
            available -= start;
            if (length < 0 || length > available) {
                length = available;
            }

            return new ShortSeq(text, start, length);
        }
    }

    /**
     * Lays the symbols of text, from index start, into target one glyph at a time through
     * GameCore.layoutRow, using the canvas in context slot 0 and the font in context slot 1. Each
     * code passes through GameCore.mapActionCode first. A mapped value of 0, or one the font has
     * no glyph for, is skipped without moving the cursor. A count of 0 draws nothing, and a
     * negative count runs to the end of the text.
     */
    public static void emitSymbols(GameEngine target, ShortSeq text, short x, short y, int start, int count, GameEngine context) {
        GameEngine font = (GameEngine)context.slots[1];
        GameEngine canvas = (GameEngine)context.slots[0];
        short cursorX = x;
        boolean first = true;
        if (count != 0) {
            if (count < 0) {
                count = GameCore.lengthOf(text.values) - start;
            }

            short symbol;
            // Byte 0 of the font's byte array selects the layout. Values above 3 use the pair
            // table in font slot 1, whose rows must be sorted for findEntryIndex.
            if (((byte[])font.slots[0])[0] > 3) {
                // Kerning-aware path: look ahead one symbol to apply pair adjustments
                int position = start + 1;
                // The first symbol is mapped before the loop so that each pass can see the symbol
                // after the one it draws. The boolean tells mapActionCode whether the symbol is
                // the last of the run, which here is true only when count is 1.
                short nextSymbol = GameCore.mapActionCode(text.values[start], count == 1, font);

                // Each pass draws symbol and maps the next one, so after the loop the final symbol
                // is still in nextSymbol and is drawn below without a pair lookup. With count 3
                // the passes draw symbols 0 and 1 and the tail draws symbol 2. With count 1 the
                // loop is skipped.
                while(count > 1) {
                    symbol = nextSymbol;
                    // count == 2 here means the symbol being mapped is the last of the run, which
                    // matches the flag given to the first symbol.
                    nextSymbol = GameCore.mapActionCode(text.values[position++], count == 2, font);
                    --count;
                    if (symbol != 0) {
                        int glyphIndex = findIndexByKey(symbol, font);
                        // findIndexByKey returns 65535 for a missing glyph, and this char literal
                        // equals that value, so missing symbols are skipped.
                        if (glyphIndex != '\uffff') {
                            // layoutRow returns the cursor after this glyph. first stays true
                            // until one glyph has been placed, so only the first placed glyph gets
                            // that flag.
                            cursorX = GameCore.layoutRow(canvas, target, glyphIndex, cursorX, y, first, font);
                            first = false;
                            // A pair adjustment is looked up only after a glyph was drawn. It uses
                            // the mapped codes of this symbol and the next, and adds column 1 of
                            // the matching row to the cursor. A result of -1 (no match) leaves the
                            // cursor where layoutRow put it.
                            int pairIndex = findEntryIndex(symbol, nextSymbol, font);
                            if (pairIndex != -1) {
                                cursorX = (short)(cursorX + ((int[][])font.slots[1])[pairIndex][1]);
                            }
                        }
                    }
                }

                // The last symbol is drawn without a pair lookup, and its cursor result is not
                // needed.
                if (nextSymbol != 0) {
                    int glyphIndex = findIndexByKey(nextSymbol, font);
                    if (glyphIndex != '\uffff') {
                        GameCore.layoutRow(canvas, target, glyphIndex, cursorX, y, first, font);
                    }
                }
            } else {
                // Fonts with a format byte of 3 or less have no pair table, so each symbol is
                // mapped, looked up and drawn in turn. The do-while runs count times, and count
                // must not exceed what remains of text.
                do {
                    symbol = GameCore.mapActionCode(text.values[start++], count == 1, font);
                    if (symbol != 0) {
                        int glyphIndex = findIndexByKey(symbol, font);
                        if (glyphIndex != '\uffff') {
                            cursorX = GameCore.layoutRow(canvas, target, glyphIndex, cursorX, y, first, font);
                            first = false;
                        }
                    }
                } while(--count != 0);
            }

        }
    }

    /**
     * Called before a node is reparented or attached, so its slot-11 buffer exists first. On first
     * use it also builds that buffer; later calls skip that and only reparent. When slot 12 holds
     * a node, slots 10 and 9 first receive stack items 1 and 2 of slot 6, and then the slot-12
     * node is put under the buffer. Slot 2's node is also put under the buffer and hidden.
     */
    private static void ensureBuffers(GameEngine node) {
        // The buffer node is created only once. Nodes of type 85 get the smaller size. The back
        // link in slot 5 and the stats are set before the node is rebuilt.
        if (node.slots[11] == null) {
            GameEngine root = getRootEngine();
            if (node.typeId != 85) {
                node.slots[11] = new GameEngine(200);
            } else {
                node.slots[11] = new GameEngine(70);
            }

            ((GameEngine)node.slots[11]).slots[5] = node;
            GameEngine buffer = (GameEngine)node.slots[11];
            // The buffer takes the root's x, y, width and size, so it covers the same area as the
            // root.
            GameCore.setStats(getX(root), Util.getY(root), DrawCommands.getWidth(root), DrawCommands.getSlotIndex(root), buffer);
            GameCore.rebuildNode(node);
        }

        if (node.slots[12] != null) {
            // Slots 10 and 9 get their slot-0 node from stack items 1 and 2 before the slot-12
            // node is parented to the buffer.
            GameEngine item = (GameEngine)GameCore.getStackItem(1, (GameEngine)node.slots[6]);
            ((GameEngine)node.slots[10]).slots[0] = item;
            item = (GameEngine)GameCore.getStackItem(2, (GameEngine)node.slots[6]);
            ((GameEngine)node.slots[9]).slots[0] = item;
            setParentNode((GameEngine)node.slots[11], (GameEngine)node.slots[12]);
        }

        if (node.slots[2] != null) {
            // Slot 2's node is moved under the buffer and then hidden, so it is present but not
            // shown.
            setParentNode((GameEngine)node.slots[11], (GameEngine)node.slots[2]);
            setVisible(false, (GameEngine)node.slots[2]);
        }

    }

    /**
     * Int 0 holds the index of the top value in the int array of slot 1. The index is advanced and
     * stored before the value is written, so a top of -1 puts the first push at index 0. A push
     * past the array's end throws after the top has already moved.
     */
    public static void pushValue(int value, GameEngine node) {
        int[] stack = (int[])node.slots[1];
        int top = getIntValue(0, node) + 1;
        DrawCommands.setInt(0, top, node);
        stack[top] = value;
    }

    /**
     * Shows or hides a node. Type 59 shows by putting stack item 0 of its slot-0 layout under the
     * root engine and hides by detaching it. Types 196 and 32 forward to the node held in slot 0,
     * when there is one. Every other type keeps its state in stage, 1 for shown and 0 for hidden,
     * and asks the root to redraw through root short 1 when DrawCommands.hasFlag holds for the
     * node.
     */
    public static void setVisible(boolean enabled, GameEngine node) {
        switch(node.typeId) {
        case 59:
            GameEngine item = (GameEngine)GameCore.getStackItem(0, (GameEngine)((GameEngine)node.slots[0]).slots[1]);
            if (enabled) {
                setParentNode(getRootEngine(), item);
            } else {
                setParentNode(null, item);
            }
            break;
        case 196:
            if (node.slots[0] != null) {
                setVisible(enabled, (GameEngine)node.slots[0]);
            }
            break;
        case 32:
            if (node.slots[0] != null) {
                setVisible(enabled, (GameEngine)node.slots[0]);
            }
            break;
        default:
            // Nothing is written when stage already holds the requested value, so a repeated call
            // makes no redraw request.
            if (node.stage != (enabled ? 1 : 0)) {
                // This test runs both before and after stage is written, so a redraw is requested
                // when either the old or the new state passes hasFlag.
                if (DrawCommands.hasFlag(node)) {
                    DrawCommands.setShort(1, (short)1, getRootEngine());
                }

                node.stage = (short)(enabled ? 1 : 0);
                // Type 178 with a non-zero phase asks again under the same test. Setting root
                // short 1 to 1 a second time has no further effect.
                if (node.typeId == 178 && DrawCommands.hasFlag(node) && node.phase != 0 && DrawCommands.hasFlag(node)) {
                    DrawCommands.setShort(1, (short)1, getRootEngine());
                }

                if (DrawCommands.hasFlag(node)) {
                    DrawCommands.setShort(1, (short)1, getRootEngine());
                }
            }
        }

    }

    /**
     * Runs GameCore.handleTurnAction on the node, then writes code 14 through Util.setNodeData for
     * the sub-node of slot 28.
     */
    public static void clearStatus(GameEngine node) {
        GameCore.handleTurnAction(node);
        Util.setNodeData(Util.getSubNode((GameEngine)node.slots[28]), 14, node);
    }

    /**
     * Links child command of args[0] to a fixed slot of the game state: command 0 to slot 20, 1 to
     * 21, 4 to 11, 5 to 2, 6 to 23 and 7 to 10. Commands 2 and 3, and any other value, do nothing.
     * Only the first element of args is read.
     */
    public static void dispatchCommand(int command, GameEngine[] args) {
        GameEngine source = args[0];
        GameEngine root = getRootEngine();
        switch(command) {
        case 0:
            Util.linkNodes(GameCore.getChild(0, source), (GameEngine)((GameEngine)root.slots[12]).slots[20]);
            break;
        case 1:
            Util.linkNodes(GameCore.getChild(1, source), (GameEngine)((GameEngine)root.slots[12]).slots[21]);
            break;
        case 2:
        case 3:
        default:
            break;
        case 4:
            Util.linkNodes(GameCore.getChild(4, source), (GameEngine)((GameEngine)root.slots[12]).slots[11]);
            break;
        case 5:
            Util.linkNodes(GameCore.getChild(5, source), (GameEngine)((GameEngine)root.slots[12]).slots[2]);
            break;
        case 6:
            Util.linkNodes(GameCore.getChild(6, source), (GameEngine)((GameEngine)root.slots[12]).slots[23]);
            break;
        case 7:
            Util.linkNodes(GameCore.getChild(7, source), (GameEngine)((GameEngine)root.slots[12]).slots[10]);
        }

    }

    /**
     * Walks the slot-1 chain from node toward the root and reports whether wanted is on it,
     * counting node itself. isActive and assignOwner use it to test whether a node lies on the
     * focus path that starts at root slot 6. A null start returns false, and the chain must end in
     * null for the loop to stop.
     */
    public static boolean containsNode(GameEngine node, GameEngine wanted) {
        while(node != null) {
            if (node == wanted) {
                return true;
            }

            node = (GameEngine)node.slots[1];
        }

        return false;
    }

    /**
     * Fills a seat displays node. Int 0 becomes the seat count of the board in slot 8 of
     * DrawCommands.getRoot, and slot 4 gets one freshly set-up view per seat. A shared layout made
     * by GameCore.createNode supplies the items for slots 3, 2 and 1, and it is released once they
     * have been read.
     */
    public static void initNode(GameEngine node) {
        GameEngine config = GameCore.createNode(1474605);
        GameEngine data = (GameEngine)config.slots[1];
        // The local seat is looked up once, before the loop, and compared with every seat index.
        byte localSeat = GameCore.localSeatIndex();
        DrawCommands.setInt(0, GameCore.seatCount((GameEngine)DrawCommands.getRoot().slots[8]), node);
        node.slots[4] = new GameEngine[getIntValue(0, node)];
        // When Util.isHeadsUp holds for the settings node (game state slot 11), every non-local
        // seat is built with the byte 2 instead of its own index.
        boolean pending = Util.isHeadsUp((GameEngine)((GameEngine)getRootEngine().slots[12]).slots[11]);

        for(int seat = 0; seat < getIntValue(0, node); ++seat) {
            // The local seat gets a type-133 view and the other seats type 14. setUpByType then
            // runs the matching case for each view.
            if (seat == localSeat) {
                ((GameEngine[])node.slots[4])[seat] = new GameEngine(localSeat, 133);
            } else if (pending) {
                ((GameEngine[])node.slots[4])[seat] = new GameEngine((byte)2, 14);
            } else {
                ((GameEngine[])node.slots[4])[seat] = new GameEngine((byte)seat, 14);
            }

            setUpByType(((GameEngine[])node.slots[4])[seat]);
        }

        node.slots[3] = (ShortSeq)GameCore.getStackItem(32, data);
        node.slots[2] = (GameEngine)GameCore.getStackItem(187, data);
        node.slots[1] = (GameEngine)GameCore.getStackItem(186, data);
        // Released last, after the three items have been taken from its data.
        release(config);
    }

    /**
     * Writes a seat's state to out in a fixed order that copyState reads back. The order is: int
     * 2, index as a byte, ints 3, 5 and 1, the two bytes of slot 1 and of slot 2 as ints, the type
     * and value of each of the four Slots in slot 6, the Slot in slot 5, and finally stage and
     * round as flag bytes.
     */
    public static void saveState(GameEngine out, GameEngine state) {
        DrawCommands.writeInt(getIntValue(2, state), out);
        DrawCommands.writeByte((byte)state.index, out);
        DrawCommands.writeInt(getIntValue(3, state), out);
        DrawCommands.writeInt(getIntValue(5, state), out);
        DrawCommands.writeInt(getIntValue(1, state), out);
        // Each byte is widened to an int here and cast back to a byte by copyState, so a negative
        // byte such as -3 comes back as -3.
        DrawCommands.writeInt(((byte[])state.slots[1])[0], out);
        DrawCommands.writeInt(((byte[])state.slots[1])[1], out);
        DrawCommands.writeInt(((byte[])state.slots[2])[0], out);
        DrawCommands.writeInt(((byte[])state.slots[2])[1], out);

        for(int slot = 0; slot < 4; ++slot) {
            DrawCommands.writeByte(((Slot[])state.slots[6])[slot].type, out);
            DrawCommands.writeInt(((Slot[])state.slots[6])[slot].value, out);
        }

        DrawCommands.writeByte(((Slot)state.slots[5]).type, out);
        DrawCommands.writeInt(((Slot)state.slots[5]).value, out);
        // Any non-zero stage or round is written as 1, so only their on or off state is kept.
        DrawCommands.writeByte((byte)(state.stage == 1 ? 1 : 0), out);
        DrawCommands.writeByte((byte)(state.round != 0 ? 1 : 0), out);
    }

    // Replaces the 4-bit field at position offset + 1 of data with the low nibble of value
    public static int packNibble(byte value, int offset, int data) {
        // Each field is 4 bits wide and field offset starts at bit 4 * (offset + 1), so offset 0
        // is the second nibble. With value 0xA, offset 0 and data 0x1234, the mask clears bits
        // 4..7 to give 0x1204, and the OR adds 0xA0 for 0x12A4. An offset of 7 shifts by 32, which
        // Java reduces to a shift of 0.
        return data & ~(15 << 4 * (offset + 1)) | (value & 15) << 4 * (offset + 1);
    }

    /**
     * Relabels each row of the list in slot 16 with a value from DrawCommands.getLevelValue, shown
     * as half of it, a slash, then the value itself. The mode is the current index (int 2) of the
     * selector in slot 17, and the column is that of slot 18.
     */
    public static void updateLabels(GameEngine node) {
        int mode = GameCore.getIntAt(2, (GameEngine)node.slots[17]);
        // Stack item 4 of the layout is enabled in every mode except 2.
        DrawCommands.setFlagState(mode != 2, (GameEngine)GameCore.getStackItem(4, (GameEngine)node.slots[6]));
        // In mode 2, branch 0 of the list is cleared through applyFlag, and the list's visibility
        // and selection are refreshed before the labels are rewritten.
        if (mode == 2) {
            applyFlag(0, false, (GameEngine)node.slots[16]);
            GameEngine list = (GameEngine)node.slots[16];
            GameCore.updateVisibility(list);
            GameCore.updateSelectionFlags(list);
        }

        int count = GameCore.getIntAt(1, (GameEngine)node.slots[16]);
        int column = GameCore.getIntAt(2, (GameEngine)node.slots[18]);
        // The separator is built once and appended to each row's text.
        ShortSeq separator = new ShortSeq(GameCore.encodeString("/"));

        for(int row = 0; row < count; ++row) {
            GameEngine label = DrawCommands.getNode(0, GameCore.getChild(row, (GameEngine)node.slots[16]));
            // This uses integer division: a level value of 45 shows as 22/45, and 40 shows as
            // 20/40.
            ShortSeq text = new ShortSeq(DrawCommands.getLevelValue(column, row, mode, true) / 2);
            ShortSeq value = new ShortSeq(DrawCommands.getLevelValue(column, row, mode, true));
            DrawCommands.append(separator.values, text);
            DrawCommands.append(value.values, text);
            Util.setText(text, label);
        }

    }

    /**
     * Remaps an index through the short table in slot 10, where 0 means no remap. If entry 3 of
     * the table holds 7, index 3 becomes 7. If entry 3 holds 0, index 3 comes back unchanged. An
     * index outside the table throws.
     */
    public static int resolveIndex(int index, GameEngine node) {
        if (((short[])node.slots[10])[index] != 0) {
            index = ((short[])node.slots[10])[index];
        }

        return index;
    }

    /**
     * Clears both children of the node and then drops them, after resetting stage to 0 first.
     */
    public static void clearSlots(GameEngine node) {
        node.stage = 0;
        if (node.slots[1] != null) {
            GameEngine child = (GameEngine)node.slots[1];
            // A child of type 195 is cleared recursively as a node of this same shape. Other
            // children get the generic field clearing.
            if (child.typeId != 195) {
                GameCore.clearFields(child);
            } else {
                clearSlots(child);
            }

            node.slots[1] = null;
        }

        // Every slot-2 child loses its slot-7 reference and the entries of its slot-9 vector. A
        // type-114 child is also emptied through Util.clearBuffers and loses slots 13, 12 and 10;
        // the node in its slot 8 is released through DrawCommands.releaseNode before that slot is
        // cleared.
        if (node.slots[2] != null) {
            GameEngine child = (GameEngine)node.slots[2];
            if (child.typeId != 114) {
                child.slots[7] = null;
                ((Vector)child.slots[9]).removeAllElements();
            } else {
                child.slots[7] = null;
                ((Vector)child.slots[9]).removeAllElements();
                Util.clearBuffers(child);
                child.slots[13] = null;
                child.slots[12] = null;
                if (child.slots[8] != null) {
                    DrawCommands.releaseNode((GameEngine)child.slots[8]);
                    child.slots[8] = null;
                }

                if ((GameEngine[])child.slots[10] != null) {
                    child.slots[10] = null;
                }
            }

            node.slots[2] = null;
        }

    }

    /**
     * Prepares the step that phase selects from the vector in slot 7. The deck buffer in slot 4 is
     * restored from slot 3, and the two bytes in the step's slot 2 are taken out of it. The
     * evaluator in slot 5 is then rebuilt from the board bytes in slot 2, using int 0 of them. Int
     * 5 takes what DrawCommands.decodeHeader returns for the step's bytes, and ints 2, 4 and 3 and
     * state restart at 0.
     */
    public static void applyStep(GameEngine node) {
        GameEngine step = (GameEngine)((Vector)node.slots[7]).elementAt(node.phase);
        byte[] cards = (byte[])step.slots[2];
        // Copying first makes every step start from the same full deck, not from what the previous
        // step left.
        copyByteBuffer((ByteBuffer)node.slots[3], (ByteBuffer)node.slots[4]);
        // A byte is removed only when found, so a byte already missing from the deck is passed
        // over.
        int position = indexOfByte(cards[0], (ByteBuffer)node.slots[4]);
        if (position >= 0) {
            DrawCommands.removeAt(position, (ByteBuffer)node.slots[4]);
        }

        position = indexOfByte(cards[1], (ByteBuffer)node.slots[4]);
        if (position >= 0) {
            DrawCommands.removeAt(position, (ByteBuffer)node.slots[4]);
        }

        // resetState clears the evaluator only when its stage is set; fillBuffers then loads the
        // board bytes.
        resetState((GameEngine)node.slots[5]);
        GameCore.fillBuffers((byte[])node.slots[2], getIntValue(0, node), (GameEngine)node.slots[5]);
        DrawCommands.setInt(5, DrawCommands.decodeHeader((byte[])step.slots[2], (GameEngine)node.slots[5]), node);
        DrawCommands.setInt(2, 0, node);
        DrawCommands.setInt(4, 0, node);
        DrawCommands.setInt(3, 0, node);
        node.state = 0;
    }

    /**
     * True when node is an element of the vector in registry slot 1. Vector.indexOf compares with
     * equals.
     */
    public static boolean isRegistered(GameEngine node, GameEngine registry) {
        return ((Vector)registry.slots[1]).indexOf(node) >= 0;
    }

    /**
     * Reads what saveState wrote, in the same order, so any change to one method's order must be
     * made in the other too.
     */
    public static void copyState(GameEngine in, GameEngine state) {
        DrawCommands.setInt(2, DrawCommands.readInt(in), state);
        state.index = readByte(in);
        DrawCommands.setInt(3, DrawCommands.readInt(in), state);
        DrawCommands.setInt(5, DrawCommands.readInt(in), state);
        DrawCommands.setInt(1, DrawCommands.readInt(in), state);
        ((byte[])state.slots[1])[0] = (byte)DrawCommands.readInt(in);
        ((byte[])state.slots[1])[1] = (byte)DrawCommands.readInt(in);
        ((byte[])state.slots[2])[0] = (byte)DrawCommands.readInt(in);
        ((byte[])state.slots[2])[1] = (byte)DrawCommands.readInt(in);

        for(int slot = 0; slot < 4; ++slot) {
            ((Slot[])state.slots[6])[slot].type = readByte(in);
            ((Slot[])state.slots[6])[slot].value = DrawCommands.readInt(in);
        }

        ((Slot)state.slots[5]).type = readByte(in);
        ((Slot)state.slots[5]).value = DrawCommands.readInt(in);
        // stage treats any non-zero byte as 1, while round takes only exactly 1. saveState writes
        // only 0 or 1, so both read back what was saved.
        state.stage = (short)(readByte(in) != 0 ? 1 : 0);
        state.round = (short)(readByte(in) == 1 ? 1 : 0);
    }

    /**
     * Forwards to GameCore.selectBranch with true as the fourth flag.
     */
    public static void configure(int branch, boolean first, boolean second, GameEngine node) {
        GameCore.selectBranch(branch, first, second, true, node);
    }

    /**
     * Keeps the level in int 7 in step with the amount in int 0. A value of 6 marks an amount
     * below the current level's threshold. A new level is drawn once the amount reaches the
     * level-0 threshold.
     */
    public static void resetCounters(GameEngine node) {
        // Int 7 falls to 6 when the amount drops below what Util.lookupCount gives for the current
        // level and column 2.
        if (getIntValue(7, node) != 6 && getIntValue(0, node) < Util.lookupCount(getIntValue(7, node), 2)) {
            DrawCommands.setInt(7, 6, node);
        }

        // From 6, a level is chosen only when the amount is at least the level-0 threshold. If
        // stage is set, the level becomes 0 and the flag clears instead of rolling.
        if (getIntValue(7, node) == 6 && getIntValue(0, node) >= Util.lookupCount(0, 2)) {
            if (node.stage != 0) {
                DrawCommands.setInt(7, 0, node);
                node.stage = 0;
            } else {
                // Weighted random pick of a level; weights depend on the current amount
                short roll = randomBetween((short)1, (short)100);
                // Bounds are cumulative: level l owns the rolls from its lower bound up to, but
                // not including, that bound plus its weight. With weights 30, 50 and 20 for levels
                // 0 to 2, the bands are 1..30, 31..80 and 81..100, so a roll of 45 picks level 1.
                int upperBound = 1;

                // The loop stops once int 7 leaves 6, so at most one level is picked. If the
                // weights add up to less than 100, a high roll picks none and int 7 stays 6.
                for(int level = 0; level < 5 && getIntValue(7, node) == 6; ++level) {
                    int lowerBound = upperBound;
                    int amount = getIntValue(0, node);
                    int tier = -1;
                    // Tier bands: 750 to 4999 is tier 0, 5000 to 24999 is tier 1, 25000 to 99999
                    // is tier 2, 100000 to 349999 is tier 3, and 350000 or more is tier 4. An
                    // amount under 750 has no tier, so every weight is 0 and no level is picked.
                    if (amount >= 750 && amount < 5000) {
                        tier = 0;
                    } else if (amount >= 5000 && amount < 25000) {
                        tier = 1;
                    } else if (amount >= 25000 && amount < 100000) {
                        tier = 2;
                    } else if (amount >= 100000 && amount < 350000) {
                        tier = 3;
                    } else if (amount >= 350000) {
                        tier = 4;
                    }

                    int weight = 0;
                    if (tier != -1) {
                        GameEngine table = GameCore.createNode(917532);
                        // Weights form a grid of five per level, starting at item 55, so level 2
                        // with tier 1 reads item 66. The table node is created and released on
                        // every pass.
                        weight = (Integer)GameCore.getStackItem(55 + level * 5 + tier, (GameEngine)table.slots[1]);
                        release(table);
                    }

                    upperBound += weight;
                    if (roll >= lowerBound && roll < upperBound) {
                        DrawCommands.setInt(7, level, node);
                    }
                }

            }
        }
    }

    /**
     * Reads count under GameCore's lock, so the value is not read while another holder of the lock
     * is changing it.
     */
    public static short getCountLocked(GameEngine node) {
        GameCore.acquireLock();
        short origin = node.count;
        GameCore.releaseLock();
        return origin;
    }

    /**
     * Type 79 gives -20 when its round byte is 7 and 0 otherwise. Type 128 gives item 4 of slot
     * 3's data only when the flag at its int 1 is set in the node in game state slot 2 (see
     * hasValue). Other types give item 4 in every case, and that item must hold an Integer.
     */
    public static int getValue(GameEngine node) {
        switch(node.typeId) {
        case 79:
            return (byte)node.round == 7 ? -20 : 0;
        case 128:
            GameEngine table = (GameEngine)((GameEngine)getRootEngine().slots[12]).slots[2];
            return hasValue(getIntValue(1, node), table) ? (Integer)GameCore.getStackItem(4, (GameEngine)((GameEngine)node.slots[3]).slots[1]) : 0;
        default:
            return (Integer)GameCore.getStackItem(4, (GameEngine)((GameEngine)node.slots[3]).slots[1]);
        }
    }

    /**
     * For each seat whose action code is neither 2 nor 0, builds seven bytes: the first five board
     * bytes (slot 4 of the board node in slot 8) and the seat's two bytes (its slot 1). A new
     * type-95 evaluator scores them through GameCore.applyHeader. The score goes into the seat's
     * int 3, and the evaluator's slot-4 buffer is copied into the seat's slot 3.
     */
    private static void refreshEntries(GameEngine node) {
        int seatCount = GameCore.seatCount((GameEngine)node.slots[8]);

        for(int seat = 0; seat < seatCount; ++seat) {
            // The action code is read twice for the same seat, and both reads must differ from 2
            // and 0.
            if (GameCore.getActionCode(GameCore.getChildAt((byte)seat, (GameEngine)node.slots[8])) != 2 && GameCore.getActionCode(GameCore.getChildAt((byte)seat, (GameEngine)node.slots[8])) != 0) {
                GameEngine player = GameCore.getChildAt((byte)seat, (GameEngine)node.slots[8]);
                byte[] board = ((byte[])((GameEngine)node.slots[8]).slots[4]);
                // Five board cards followed by the player's two cards
                byte[] hand = new byte[7];
                DrawCommands.copyBytes(board, hand, 5);
                hand[5] = ((byte[])player.slots[1])[0];
                hand[6] = ((byte[])player.slots[1])[1];
                // A fresh evaluator per seat keeps one seat's buffers from carrying over into the
                // next.
                GameEngine evaluator = new GameEngine(95);
                DrawCommands.setInt(3, GameCore.applyHeader(hand, 7, evaluator), player);
                copyByteBuffer((ByteBuffer)evaluator.slots[4], (ByteBuffer)player.slots[3]);
            }
        }

    }

    /**
     * Rebuilds the board node from scratch. Slot 3 becomes a copy of the full buffer that a new
     * type-22 engine holds in slot 1. The first round + 3 bytes of slot 1 are then moved into slot
     * 2 and taken out of that copy: round byte 0 moves 3 bytes, 1 moves 4 and 2 moves 5. Int 0
     * counts them, and the evaluator in slot 5 is reset and refilled from them.
     */
    public static void rebuildCards(GameEngine node) {
        copyByteBuffer((ByteBuffer)(new GameEngine(22)).slots[1], (ByteBuffer)node.slots[3]);
        DrawCommands.fillBytes((byte[])node.slots[2], 5);
        DrawCommands.setInt(0, 0, node);

        for(int position = 0; position < (byte)node.round + 3; ++position) {
            byte card = ((byte[])node.slots[1])[position];
            int deckIndex = indexOfByte(card, (ByteBuffer)node.slots[3]);
            if (deckIndex >= 0) {
                DrawCommands.removeAt(deckIndex, (ByteBuffer)node.slots[3]);
            }

            ((byte[])node.slots[2])[getIntValue(0, node)] = card;
            // Int 0 is the next free position in slot 2, so bytes are appended in the order they
            // appear in slot 1.
            DrawCommands.setInt(0, getIntValue(0, node) + 1, node);
        }

        node.state = 0;
        resetState((GameEngine)node.slots[5]);
        GameCore.fillBuffers((byte[])node.slots[2], getIntValue(0, node), (GameEngine)node.slots[5]);
        node.index = 0;
    }

    /**
     * Shuffles a new type-22 deck, then deals from it with Util.nextByte. Every seat in the node's
     * slot-1 array gets two bytes in its slot 2, dealt one pass of the table at a time, and five
     * more go into the node's slot 5. With 6 seats, 17 of the 52 are dealt.
     */
    public static void shuffleDeck(GameEngine node) {
        GameEngine deck = new GameEngine(22);

        // Fisher-Yates shuffle: position p swaps with a uniform pick from p..51, so the last pass
        // swaps card 51 with itself and every order of the 52 cards is equally likely, provided
        // randomBetween includes both bounds.
        for(int position = 0; position < 52; ++position) {
            int swapWith = position + randomBetween((short)0, (short)(52 - position - 1));
            byte card = ((ByteBuffer)deck.slots[1]).data[position];
            ((ByteBuffer)deck.slots[1]).data[position] = ((ByteBuffer)deck.slots[1]).data[swapWith];
            ((ByteBuffer)deck.slots[1]).data[swapWith] = card;
        }

        int seatCount = GameCore.seatCount(node);

        // Two cards to each seat, one round at a time
        for(int round = 0; round < 2; ++round) {
            // Dealing seat by seat inside each pass gives every seat its first byte before any
            // seat gets its second.
            for(int seat = 0; seat < seatCount; ++seat) {
                GameEngine player = ((GameEngine[])node.slots[1])[seat];
                byte card = Util.nextByte(deck);
                ((byte[])player.slots[2])[round] = card;
            }
        }

        // The five extra bytes come after every seat has its two.
        for(int position = 0; position < 5; ++position) {
            ((byte[])node.slots[5])[position] = Util.nextByte(deck);
        }

    }

    /**
     * Returns a new type-19 template for kind -31, the same through a recursive call for -29, and
     * null for any other kind. node is not read.
     */
    public static GameEngine createTemplate(int kind, GameEngine node) {
        GameEngine template = null;
        if (kind == -31) {
            template = new GameEngine(19, 2719827, 19);
        } else if (kind == -29) {
            template = createTemplate(-31, node);
        }

        return template;
    }


    /**
     * Resizes a table's structures to the count in int 2: slot 1 becomes an array of that many
     * null entries, slot 3 a square int grid, and slot 2 an int array. Ints 3 and 1 are left at
     * -1.
     */
    public static void resetBuffers(GameEngine game) {
        game.slots[1] = null;
        game.slots[3] = null;
        game.slots[2] = null;
        DrawCommands.setInt(3, -1, game);
        DrawCommands.setInt(2, -1, game);
        DrawCommands.setInt(1, -1, game);

        // Count depends on the ready state of the root's child
        int difficulty = (Util.isHeadsUp(
                (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[11]))
                ? 2
                : 5;
        // Int 2 was set to -1 above and is replaced here by 2 or 5, so it is never -1 once the
        // method returns.
        DrawCommands.setInt(2, difficulty, game);

        game.slots[1] = new GameEngine[getIntValue(
                2,
                game)];
        for (int i = 0; i < getIntValue(
                2,
                game); i++) {
            ((GameEngine[]) game.slots[1])[i] = null;
        }

        game.slots[3] = new int[getIntValue(
                2,
                game)][getIntValue(
                2,
                game)];

        game.slots[2] =
                new int[getIntValue(
                        2,
                        game)];
    }

    /**
     * Writes value as two bytes, high byte first: 0x1234 goes out as 0x12 then 0x34, and -1 as
     * 0xFF then 0xFF.
     */
    public static void writeShort(short value,
                                  GameEngine out) {
        DrawCommands.writeByte(
                (byte) (value >> 8 & 0xFF),
                out);
        DrawCommands.writeByte(
                (byte) (value & 0xFF),
                out);
    }

    /**
     * Processes a node's children. A node of any type except 53 passes each non-null element of
     * its slot-1 vector to Util.processChild, with itself as the parent.
     */
    public static void processNode(GameEngine game) {
        if(game.typeId!=53){
            Vector children = (Vector) game.slots[1];
            for (int i = 0; i < children.size(); i++) {
                if ((GameEngine) children.elementAt(i) != null) {
                    Util.processChild(
                            (GameEngine) children.elementAt(i), game);
                }
            }
        } else {
            // With type 53 the method first recurses into the engine in slot 2, and only then
            // resets int 0 to -1. If slot 2 is null or has a type other than 53, the recursion
            // takes the vector branch on that engine instead.
            processNode((GameEngine) game.slots[2]);
            DrawCommands.setInt(0, -1, game);
            // Afterwards, if the node in slot 1 has an entry at index 10 of its slot-0 array, that
            // entry's int 1 is set to 1.
            if (game.slots[1] != null) {
                if (((GameEngine[]) (
                        (GameEngine) game.slots[1]).slots[0])[10] != null) {
                    DrawCommands.setInt(
                            1,
                            1,
                            ((GameEngine[]) (
                                    (GameEngine) game.slots[1]).slots[0])[10]);
                }
            }
        }
    }

    /**
     * Drops one reference from the node, whose int 1 counts them. At zero, the pending node in
     * slot 1 is released through Util.releaseEngine when GameCore.isResolved or Util.needsRelease
     * holds, and the slot is cleared; round becomes 12 and stage 0. On every call, not only at
     * zero, the ids that GameCore.expandCodeSequence lists for the node's type value are found
     * under the focus node in game state slot 9 and released the same way.
     */
    public static void release(GameEngine node) {
        GameEngine focus = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[9];
        // A call with int 1 already at 0 leaves it at -1, and the zero-case reset does not run.
        DrawCommands.setInt(1, getIntValue(1, node) - 1, node);
        int countdown = getIntValue(1, node);
        int traversalMode = getTypeValue(node);

        if (countdown == 0) {
            GameEngine pending = (GameEngine) node.slots[1];
            if (pending != null) {
                if (GameCore.isResolved(pending) || Util.needsRelease(pending)) {
                    Util.releaseEngine(pending);
                }
                node.slots[1] = null;
            }
            DrawCommands.setInt(1, 0, node);
            node.round = 12;
            node.stage = 0;
        }

        // Collect the child ids for this node's type
        final int BUFFER_SIZE = 12;
        // Up to 12 ids fit; expandCodeSequence returns how many it wrote.
        int[] tokens = new int[BUFFER_SIZE];
        int length = GameCore.expandCodeSequence(
                traversalMode, tokens, focus);

        // Recursively process each collected child
        for (int i = 0; i < length; i++) {
            GameEngine target = GameCore.getChildAt(
                    tokens[i], focus);
            release(target);
        }
    }

    /**
     * Passes the value to Util.applyToEngine for the shared flag node, which getSharedFlagNode
     * creates on first use, but only while GameCore.isPaintable holds for that node.
     */
    public static void applyToShared(int valueToApply) {
        if (GameCore.isPaintable(getSharedFlagNode())) {
            Util.applyToEngine(valueToApply, getSharedFlagNode());
        }
    }

    /**
     * Writes fixed pairs into the root's short slots through DrawCommands.setShortSlot. Mode 0
     * writes seven pairs, mode 1 writes 0 for 13 and 14, and mode 2 writes each of 17 to 26 with
     * itself. Any other mode changes nothing.
     */
    public static void initCommands(int mode) {
        GameEngine root = getRootEngine();
        if (mode == 0) {
            DrawCommands.setShortSlot(25,
                    2, root);
            DrawCommands.setShortSlot(19,
                    1, root);
            DrawCommands.setShortSlot(22,
                    5, root);
            DrawCommands.setShortSlot(21,
                    3, root);
            DrawCommands.setShortSlot(23, 4,
                    root);
            DrawCommands.setShortSlot(13, 5,
                    root);
            DrawCommands.setShortSlot(14,
                    6, root);
        } else if (mode == 1) {
            DrawCommands.setShortSlot(13, 0,
                    root);
            DrawCommands.setShortSlot(14,
                    0, root);
        } else if (mode == 2) {
            DrawCommands.setShortSlot(17,
                    17, root);
            DrawCommands.setShortSlot(18,
                    18, root);
            DrawCommands.setShortSlot(19,
                    19, root);
            DrawCommands.setShortSlot(20,
                    20, root);
            DrawCommands.setShortSlot(21,
                    21, root);
            DrawCommands.setShortSlot(22,
                    22, root);
            DrawCommands.setShortSlot(23,
                    23, root);
            DrawCommands.setShortSlot(24,
                    24, root);
            DrawCommands.setShortSlot(25,
                    25, root);
            DrawCommands.setShortSlot(26,
                    26, root);
        }
    }

    /**
     * Posts the event value with arg -1 along the handler chain that starts at subject, with keep
     * as the source; post makes the same call.
     */
    public static void setTarget(GameEngine keep,
                                 int value, GameEngine subject) {
        applyToChain(keep, value, -1, subject);
    }

    /**
     * Returns the next piece of the text in slot 2, split by the separator in slot 1, with int 0
     * as the read position kept between calls. With text 'ab,cd', separator ',' and int 0 at 0,
     * the first call returns 'ab' and leaves int 0 at 2. The second call skips the separator and
     * returns 'cd'.
     */
    public static ShortSeq extractSequence(GameEngine root) {
        short[] sequence = ((ShortSeq) root.slots[2]).values;
        int prefixLength = GameCore.lengthOf(
                ((ShortSeq) root.slots[1]).values);
        int textLength = GameCore.lengthOf(
                ((ShortSeq) root.slots[2]).values);
        // The scan starts one before int 0 because the loop increments before each check, so the
        // first position tested is int 0 itself.
        int start = getIntValue(0, root) - 1;
        int position = start;
        boolean skipping = true;
        // This scans forward from int 0 for places where the prefix held in slot 1 matches. A
        // match exactly at the current position advances int 0 past the prefix, and any later
        // match ends the scan. The span from int 0 up to position becomes the result, and int 0 is
        // then moved to position.
        while (position < textLength) {
            position++;
            if (matchesPrefix(sequence, position, prefixLength, root)) {
                if (getIntValue(0, root) == position && skipping) {
                    // With stage 0, skipping stays true and every separator that follows at the
                    // read position is passed over. A non-zero stage lets only one be passed.
                    skipping = root.stage == 0;
                    DrawCommands.setInt(0,
                            getIntValue(0, root) + prefixLength,
                            root);
                    // This adds the prefix length minus one, and the loop's own increment supplies
                    // the last step. For example, with a prefix of length 2 found at 5, position
                    // becomes 6 and the next check is at 7.
                    position += prefixLength - 1;
                } else {
                    break;
                }
            }
        }
        // The result is a view over slot 2 from the updated int 0, of length position - int 0.
        // When the scan reaches the end of the text, it takes the rest.
        ShortSeq result =
                new ShortSeq((ShortSeq) root.slots[2],
                        getIntValue(0, root),
                        position - getIntValue(0, root));
        DrawCommands.setInt(0, position, root);

        return result;
    }

    /**
     * Posts event -128 with arg 1 or 0 along the chain, starting at game. List handlers use it to
     * enable or disable their arrows in slots 7 and 8 and let it travel on.
     */
    public static void setFlagValue(boolean flag,
                                     GameEngine game) {
        int value = flag ? 1 : 0;
        applyToChain(game, -128, value, game);
    }

    /**
     * Puts child under node, or detaches it when node is null. Container types forward the call to
     * the node that stands for them: the first group to slot 11 when it is set (the buffer that
     * ensureBuffers makes), types 32 and 196 to slot 0 when it is set, and the second group to
     * slot 4 without a null check. Other types are linked directly.
     */
    public static void setParentNode(GameEngine node, GameEngine child) {
        switch (child.typeId) {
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
            case 193: {
                GameEngine slot =
                        (GameEngine) child.slots[11];
                if (slot != null) {
                    setParentNode(node, slot);
                }
                break;
            }

            case 32: {
                GameEngine slot =
                        (GameEngine) child.slots[0];
                if (slot != null) {
                    setParentNode(node, slot);
                }
                break;
            }

            case 43:
            case 48:
            case 71:
            case 78:
            case 79:
            case 90:
            case 94:
            case 109:
            case 128:
            case 142:
            case 158:
            case 192:
            case 206:
                // This group has no null check, so slot 4 must hold a node for these types.
                setParentNode(node,
                        (GameEngine) child.slots[4]);
                break;

            case 196: {
                GameEngine slot =
                        (GameEngine) child.slots[0];
                if (slot != null) {
                    setParentNode(node, slot);
                }
                break;
            }

            default: {
                // A linked child is unlinked from its old parent first, so calling this with the
                // same parent unlinks the child and links it again.
                GameEngine old =
                        (GameEngine) child.slots[1];
                if (old != null) {
                    GameCore.setLinked(false, child);
                    GameCore.removeNode(child, old);
                }
                // Slot 1 is the parent link that containsNode and the other slot-1 walks follow.
                child.slots[1] = node;
                if (node != null) {
                    Util.linkChild(child, node);
                    GameCore.setLinked(true, child);
                }
                break;
            }
        }
    }


    /**
     * Makes target the same size as source, copies the element references, and returns target.
     * Passing the same vector as both leaves it unchanged.
     */
    public static Vector copyVector(Vector source, Vector target) {
        int size = source.size();
        target.setSize(size);
        for (int i = 0; i < size; i++) {
            target.setElementAt(source.elementAt(i), i);
        }
        return target;
    }

    /**
     * Reads one byte from a reader node. Type 25 forwards to the reader in slot 2. Type 18 reads
     * from its byte array at the position in int 1 and advances it, throwing past the end. Other
     * types read from the InputStream in slot 3 through the one-byte buffer in slot 1.
     */
    public static byte readByte(GameEngine game) {
        byte[] data;
        switch (game.typeId) {
            case 25:
                return readByte((GameEngine) game.slots[2]);

            case 18:
                data = (byte[]) game.slots[1];
                int index = getIntValue(1, game);
                DrawCommands.setInt(1, index + 1, game);
                return data[index];

            default:
                // When the count of bytes read (int 2) reaches the limit in int 4, the stream is
                // closed through DrawCommands.closeStream, int 0 moves on by one, and
                // Util.applyRate gets the new int 0, all before the read.
                if (getIntValue(2, game) >= getIntValue(4, game)) {
                    DrawCommands.closeStream(game);
                    DrawCommands.setInt(0,
                            getIntValue(0, game) + 1,
                            game);
                    Util.applyRate(getIntValue(0, game), game);
                }
                data = (byte[]) game.slots[1];
                try {
                    int read;
                    // The loop repeats while read returns 0 and stops on a byte or at the end of
                    // the stream. Exceptions are caught and ignored, so a failed read returns
                    // whatever data[0] then holds.
                    do {
                        read = ((InputStream) game.slots[
                                3])
                                .read(data, 0, 1);
                        if (read >= 1) {
                            break;
                        }
                    } while (read >= 0);
                    throw new IOException();
                } catch (Exception e) {
                }
                // Int 2 counts every call on this path, whether or not a byte arrived.
                DrawCommands.setInt(2,
                        getIntValue(2, game) + 1,
                        game);
                return data[0];
        }
    }

    /**
     * Int 6 in root mode and int 4 otherwise.
     */
    public static int getMaxValue(GameEngine game) {
        return GameCore.isRootMode(game)
                ? getIntValue(6, game)
                : getIntValue(4, game);
    }

    /**
     * Reads a node list from src in a fixed order: int 2, the round flag from Util.hasPriority,
     * int 1, a count, then that many values, each with its own type byte. The vector in dest slot
     * 1 is cleared first, so earlier children are dropped, and stage ends at 0.
     */
    private static void readNodeList(GameEngine src, GameEngine dest) {
        DrawCommands.setInt(2, DrawCommands.readInt(src), dest);
        dest.round = (short) (Util.hasPriority(src) ? 1 : 0);
        DrawCommands.setInt(1, DrawCommands.readInt(src), dest);
        Vector list = (Vector) dest.slots[1];
        int count = DrawCommands.readInt(src);
        list.removeAllElements();
        list.ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            list.addElement((GameEngine) readValue(
                    (byte) 0, true, false, src));
        }
        dest.stage = 0;
    }

    /**
     * Resets an engine for a new run: type goes to int 2, ints 5, 3, 0 and 4 to 0, maxRound to int
     * 1, and stage to -1. Slot 8 takes the node from game state slot 16, slots 4 and 3 get empty
     * texts, and slots 10 and 9 get new type-21 nodes. updateSlots later pairs slot 10 with int 3
     * and text 4, and slot 9 with int 0 and text 3.
     */
    public static void initEngine(int maxRound,
                                  int type, GameEngine engine) {
        DrawCommands.setInt(2, type, engine);
        DrawCommands.setInt(5, 0, engine);
        engine.stage = -1;
        DrawCommands.setInt(3, 0, engine);
        DrawCommands.setInt(0, 0, engine);

        GameEngine soundNode =
                (GameEngine) ((GameEngine) getRootEngine().slots[
                        12]).slots[16];
        engine.slots[8] = soundNode;

        DrawCommands.setInt(1, maxRound, engine);
        DrawCommands.setInt(4, 0, engine);

        ShortSeq buffer = new ShortSeq();
        engine.slots[4] = buffer;

        buffer = new ShortSeq();
        engine.slots[3] = buffer;

        engine.slots[10] = new GameEngine(21);
        engine.slots[9] = new GameEngine(21);
    }

    /**
     * Shows or hides one entry of the node's slot-4 array. When active, the entry's slot 14 gets
     * the text from slot 3 (for a negative targetCode) or the code through GameCore.writeIntField;
     * then short 5 becomes 1, slot 14 is parented to the data node (slot 2 with updateData,
     * otherwise slot 1), and slot 15 is shown. When inactive, short 5 goes to 0 and slot 15 is
     * hidden.
     */
    public static void updateChild(byte index, boolean active,
                                   int targetCode,
                                   boolean updateData,
                                   GameEngine game) {
        ShortSeq targetSeq = null;
        GameEngine data = (GameEngine) game.slots[1];

        if (active) {
            if (targetCode < 0) {
                targetSeq = (ShortSeq) game.slots[
                        3];
            }
            if (updateData) {
                data = (GameEngine) game.slots[
                        2];
            }
        }

        GameEngine entry = ((GameEngine[]) game.slots[4])[index];

        if (active) {
            if (targetSeq != null) {
                Util.setText(targetSeq, (GameEngine) entry.slots[
                        14]);
            } else {
                GameCore.writeIntField(
                        targetCode, entry);
            }
            DrawCommands.setShort(5, (short) 1, entry);
            setParent(data, (GameEngine) entry.slots[
                    14]);
            setVisible(true, (GameEngine) entry.slots[
                    15]);
        } else {
            DrawCommands.setShort(5, (short) 0, entry);
            setVisible(false, (GameEngine) entry.slots[
                    15]);
        }
    }

    /**
     * Reads column offset of row index in a table of 8-short rows, so index 2 with offset 7 reads
     * data[23].
     */
    public static short readShortAt(int index, int offset,
                                    short[] data) {
        return data[(index << 3) + offset];
    }

    /**
     * Starts a round. The root is prepared, both mirrors of the slot-1 child are reset with flag
     * 0, and the index status becomes 1. A resolved game runs its own setup and finishes the turn
     * at once. Otherwise the node in game state slot 12 is shown, a node created from a fixed
     * opcode goes into slot 2, and the game is attached to the list in root slot 8.
     */
    public static void startRound(GameEngine game) {
        Util.prepareEngine(getRootEngine());
        GameEngine child = (GameEngine) game.slots[1];
        GameCore.applyStateFromFlag(0,
                (GameEngine) child.slots[10]);
        GameCore.applyStateFromFlag(0,
                (GameEngine) child.slots[9]);
        DrawCommands.setIndexStatus(
                (byte) 1, game);
        if (GameCore.isResolved(game)) {
            setUpByType(game);
            GameCore.finishTurn(game);
        } else {
            GameEngine parent = (GameEngine) getRootEngine().slots[12];
            setVisible(true, (GameEngine) parent.slots[12]);
            int createOpcode = 2359368;
            parent = GameCore.createNode(createOpcode);
            game.slots[2] = parent;
            parent = (GameEngine) getRootEngine().slots[8];
            GameCore.attach(game, parent);
        }
    }

    /**
     * Advances at least once, then keeps advancing until there is no next node or the next node's
     * type value equals targetType. The node found is left as next, not current.
     */
    public static void skipUntil(int targetType, GameEngine node) {
        do {
            Util.advanceNode(node);
        } while (DrawCommands.getNext(node) != null &&
                getTypeValue(DrawCommands.getNext(node)) != targetType);
    }

    /**
     * Splits Util.computeTotal's result evenly over the nodes and gives one extra to each of the
     * first remainder nodes, so a total of 10 over 3 nodes gives 4, 3 and 3. Each share goes to
     * its node through trimStack and is added to the node's int 5; ints 3 and 0 of resultNode then
     * drop by one. An empty vector throws ArithmeticException at the division.
     */
    public static void distributeValue(Vector inputNodes, int value,
                                       GameEngine resultNode) {
        int total = Util.computeTotal(value, resultNode);
        int share = total / inputNodes.size();
        int remainder = total - share * inputNodes.size();
        for (int i = 0; i < inputNodes.size(); i++) {
            int extra = 0;
            if (remainder > 0) {
                extra = 1;
                remainder--;
            }
            trimStack(
                    share + extra,
                    (GameEngine) inputNodes.elementAt(i));
            GameEngine node = (GameEngine) inputNodes.elementAt(i);
            DrawCommands.setInt(
                    5,
                    getIntValue(5, node) + (share + extra),
                    node);
        }
        DrawCommands.setInt(3,
                getIntValue(3, resultNode) - 1,
                resultNode);
        DrawCommands.setInt(0,
                getIntValue(0, resultNode) - 1,
                resultNode);
    }

    /**
     * Wraps index in a new two-short array with a trailing 0.
     */
    public static ShortSeq makeSequence(short index) {
        return new ShortSeq(new short[]{index, 0,});
    }

    /**
     * For an active seat, returns its entry as a whole percentage of entry 0, or 0 when entry 0 is
     * 0: entries 50 and 200 give 25. For an inactive seat the raw entry is returned. Root mode
     * reads the int array in slot 4, other modes slot 5.
     */
    public static int getChipCount(byte index, GameEngine game) {
        if (Util.isSeatActive(index, false)) {
            return GameCore.isRootMode(game)
                    ? (((int[]) game.slots[4])[0] != 0 ? 100 * ((int[]) game.slots[
                    4])[index] /
                    ((int[]) game.slots[4])[0] : 0)
                    : (((int[]) game.slots[
                    5])[0] != 0 ? 100 * ((int[]) game.slots[
                    5])[index] /
                    ((int[]) game.slots[5])[0] : 0);
        }
        return GameCore.isRootMode(game)
                ? ((int[]) game.slots[4])[index]
                : ((int[]) game.slots[5])[index];
    }

    /**
     * Searches the first size bytes from the end, so the last matching position is returned. When
     * none matches, the loop leaves i at -1.
     */
    public static int indexOfByte(byte target, ByteBuffer buffer) {
        int i;
        for (i = buffer.size - 1; i >= 0; --i) {
            if (buffer.data[i] == target) {
                break;
            }
        }
        return i;
    }

    /**
     * Updates the entry of every seat other than index whose action code is not 0, through
     * updateChild with active as given and updateData false. A negative targetCode is replaced by
     * the seat's own int 2. The seats are slot 19 of the session under game state slot 8.
     */
    public static void updateOthers(boolean active, byte index,
                                    int targetCode, GameEngine game) {
        GameEngine session = getRootChild(
                (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[8]);
        GameEngine seats =
                (GameEngine) session.slots[19];
        int count = Util.countSeats(game);
        for (int i = 0; i < count; i++) {
            if (i != index) {
                byte seat = (byte) i;
                GameEngine child = GameCore.getChildAt(seat, seats);
                boolean inactive = GameCore.getActionCode(child) ==
                        0;
                if (!inactive) {
                    int code = targetCode >= 0 ? targetCode
                            : getIntValue(2, child);
                    updateChild(
                            seat,
                            active, code, false, game);
                }
            }
        }
    }

    /**
     * Negative values snap toward zero, because Java division truncates: -47 with unit 10 gives
     * -40 before clamping.
     */
    public static int clampToStep(int value, int min,
                                  int max, int unit) {
        // This rounds down to a multiple of unit, then clamps to at most max and at least
        // min. The lower bound wins if min exceeds max. For example, 47 with unit 10,
        // max 40 and min 5 gives 40. A unit of 0 throws ArithmeticException.
        int snapped = value / unit * unit;
        if (snapped > max) {
            snapped = max;
        }
        if (snapped < min) {
            snapped = min;
        }
        return snapped;
    }

    /**
     * Runs the game's turn steps until its index comes round again. The index is first reset
     * through Util.resetIndex, then GameCore.handleState and DrawCommands.advanceTurn repeat until
     * the index equals its starting value. The loop ends only if advanceTurn reaches that index.
     */
    public static void finishRound(GameEngine game) {
        byte startIndex = (byte) game.index;
        Util.resetIndex((byte) 0, game);
        while (startIndex != (byte) game.index) {
            GameCore.handleState(game);
            DrawCommands.advanceTurn(game);
        }

        // When the index is back at zero, step the nested engine through as well
        if ((byte) game.index == 0) {
            GameEngine engine =
                    (GameEngine) ((GameEngine) game.slots[
                            2]).slots[3];
            byte startCount = (byte) engine.count;
            // The nested engine is stepped from index -1 with round and index set to 1, ticking
            // and repainting until its count returns to where it began; round goes back to 0
            // afterwards.
            Util.setIndex((byte) -1, engine);
            engine.round = 1;
            engine.index = 1;
            while (startCount != (byte) engine.count) {
                Util.tickNode(engine);
                GameCore.repaint((GameEngine) engine.slots[0]);
            }
            engine.round = 0;
        }
        game.round = 0;
    }

    public static short randomBetween(short low, short high) {
        // The range is inclusive. nextRandom must return a non-negative value, or the result can
        // fall below low. For a range of 0..3, this gives 0 to 3.
        return high == low ? low : (short) (low + Util.nextRandom(true) %
                (high - low + 1));
    }

    /**
     * Hands the chosen index to the popup in slot 7 after resetting both mirrors in slots 10 and
     * 9. A popup whose index byte is 2 or more is handled by type through handleNodeType;
     * otherwise the state runs its after-execute cleanup. Nothing happens without a popup.
     */
    public static void applyAction(int index, GameEngine state) {
        if (state.slots[7] != null) {
            GameCore.applyStateFromFlag(0,
                    (GameEngine) state.slots[10]);
            GameCore.applyStateFromFlag(0,
                    (GameEngine) state.slots[9]);
            DrawCommands.setInt(
                    0,
                    index, (GameEngine) state.slots[7]);

            if ((byte) ((GameEngine) state.slots[7]).index >= 2) {
                handleNodeType((GameEngine) state.slots[7]);
            } else {
                afterExecute(state);
            }
        }
    }

    /**
     * Values below 4 give 18 + value, so 0 to 3 give 18 to 21 and a negative value gives less than
     * 18. From 4 on, step 1 gives a random 18 to 21 and any other step gives 21.
     */
    public static int computeDelay(int value, int step) {
        if (value < 4) {
            return 18 + value;
        }

        if (1 == step) {
            return 18 + randomBetween((short) 0,
                    (short) 3);
        }

        return 21;
    }

    /**
     * Copies a chosen level into the node in slot 18: Util.setLevelValue and int 2 both receive
     * it, and int 0 is cleared.
     */
    public static void prepareSeat(GameEngine book) {
        GameEngine gameState = (GameEngine) book.slots[18];
        int level = getIntValue(6, book);
        // Mode 3 forces the level value to 4 whatever int 6 holds. Int 7 is set to 1 only in
        // mode 2.
        if (getIntValue(
                3, gameState) == 3) {
            level = 4;
        }
        Util.setLevelValue(level, gameState);
        DrawCommands.setInt(2, level, gameState);
        DrawCommands.setInt(7,
                getIntValue(3, gameState) == 2 ? 1 : 0,
                gameState);
        DrawCommands.setInt(0, 0, gameState);
    }

    public static GameEngine getSeatDisplays(GameEngine screen) {
        return (GameEngine) screen.slots[29];
    }

    /**
     * round mirrors status. index becomes 1 only when all of these hold: status is true, the local
     * seat of slot 19 is not active, entry 13 of the game state's slot-4 array is not flagged, and
     * the kind of slot 6 is 4 or 5. Otherwise index keeps its value.
     */
    public static void setLiveFlag(boolean status, GameEngine engine) {
        engine.round = (short) (status ? 1 : 0);
        if (status &&
                !DrawCommands.isActive(Util.localSeat((GameEngine) engine.slots[19])) &&
                !isFlagged(((GameEngine[]) ((GameEngine) getRootEngine().slots[
                        12]).slots[
                        4])[13])) {
            byte kind = DrawCommands.getKind(
                    (GameEngine) engine.slots[6]);
            if (kind == 4 || kind == 5) {
                engine.index = 1;
            }
        }
    }

    public static GameEngine getRootChild(GameEngine engine) {
        return (GameEngine) engine.slots[1];
    }

    /**
     * The boolean at the track index (int 6) in the playback node's slot 1 decides which part is
     * usable. When it is set, the panel is hidden and the paint stack is shown only if enabled and
     * GameCore.matchesRound holds. When it is clear, the panel follows enabled and the paint stack
     * is hidden.
     */
    public static void setPanelState(boolean enabled,
                                     GameEngine state) {
        GameEngine panel = (GameEngine) GameCore.getStackItem(12,
                (GameEngine) state.slots[6]);
        GameEngine paintStack = (GameEngine) GameCore.getStackItem(13,
                (GameEngine) state.slots[6]);
        GameEngine playback = (GameEngine) state.slots[17];
        int trackIndex = getIntValue(6, state);
        if (((boolean[]) playback.slots[1])[trackIndex]) {
            setVisible(false, panel);
            setVisible(enabled && GameCore.matchesRound(state),
                    paintStack);
        } else {
            setVisible(enabled, panel);
            setVisible(false, paintStack);
        }
    }

    public static void clearFirstSlot(GameEngine parent) {
        parent.slots[0] = null;
    }

    /**
     * Refreshes the two mirrors set up by initEngine: slot 10 takes int 3 as its state and a copy
     * of text 4, and slot 9 takes int 0 and a copy of text 3. The copies keep the mirrors from
     * sharing the engine's texts. A missing mirror is skipped.
     */
    public static void updateSlots(GameEngine engine) {
        if (engine.slots[10] != null) {
            GameEngine mirror =
                    (GameEngine) engine.slots[10];
            GameCore.applyStateFromFlag(
                    getIntValue(3, engine), mirror);
            mirror =
                    (GameEngine) engine.slots[10];
            Util.setText(new ShortSeq((ShortSeq) engine.slots[
                            4]),
                    mirror);
        }

        if (engine.slots[9] != null) {
            GameEngine mirror =
                    (GameEngine) engine.slots[9];
            GameCore.applyStateFromFlag(
                    getIntValue(0, engine), mirror);
            mirror =
                    (GameEngine) engine.slots[9];
            Util.setText(new ShortSeq((ShortSeq) engine.slots[
                            3]),
                    mirror);
        }
    }

    /**
     * Draws indices 0 to 4 of the level node with the palette and renderer into the buffer, then
     * applies the result to slot 27.
     */
    public static void refreshPanels(GameEngine state) {
        GameEngine buffer = (GameEngine) state.slots[16];
        GameEngine level =
                (GameEngine) state.slots[
                        21];
        GameEngine palette =
                (GameEngine) state.slots[17];
        GameEngine renderer =
                (GameEngine) state.slots[19];

        for (int i = 0; i < 5; i++) {
            DrawCommands.drawIndexed(level, palette, renderer, i,
                    buffer);
        }

        DrawCommands.apply(
                (GameEngine) state.slots[21],
                (GameEngine) state.slots[
                        17],
                (GameEngine) state.slots[19],
                (GameEngine) state.slots[
                        27]);
    }

    /**
     * Moves a node by the deltas. Types 108 and 151 move their base (phase for x and seat for y,
     * which getBaseX and getBaseY read) with no redraw request. Other types move their position
     * (dealer and short 0) and ask the root to redraw when DrawCommands.hasFlag holds.
     */
    public static void advancePosition(short xDelta, short yDelta,
                                       GameEngine state) {
        switch (state.typeId) {
            case 108:
            case 151:
                state.phase += xDelta;
                state.seat += yDelta;
                break;

            default:
                state.dealer += xDelta;
                DrawCommands.setShort(0, (short) (
                                getShortValue(0, state) + yDelta),
                        state);
                if (DrawCommands.hasFlag(state)) {
                    DrawCommands.setShort(1, (short) 1,
                            getRootEngine());
                }
        }
    }

    /**
     * The root engine lives in slot 1 of GameCore.rootNode; its slot 12 holds the game state that
     * most methods here read.
     */
    public static GameEngine getRootEngine() {
        return (GameEngine) GameCore.rootNode.slots[
                1];
    }

    /**
     * Type 48 hides its slot-9 node, processes itself under root slot 8, and then runs
     * Util.handleNode. Types 206 and 90 advance their round. Type 158 first commits and clears its
     * children when its round byte is 8 to 11, then advances. Other types go to Util.handleNode.
     */
    public static void handleNodeType(GameEngine engine) {
        switch (engine.typeId) {
            case 48:
                setVisible(false, (GameEngine) engine.slots[
                        9]);
                Util.processChild(engine, (GameEngine) getRootEngine().slots[8]);
                Util.handleNode(engine);
                break;
            case 206:
            case 90:
                GameCore.advanceRound(engine);
                break;
            case 158:
                if ((byte) engine.round == 9 ||
                        (byte) engine.round == 8 ||
                        (byte) engine.round == 11 ||
                        (byte) engine.round == 10) {
                    DrawCommands.commit(false, engine);
                    clearChildren(engine);
                }
                GameCore.advanceRound(engine);
                break;

            default:
                Util.handleNode(engine);
                break;
        }
    }

    public static boolean isFlagged(GameEngine node) {
        return node.stage != 0;
    }

    /**
     * Resets the selection in game state slot 19. It then saves the menu's current index (int 2 of
     * slot 15) in int 6, storing -1 as 0, and drops the menu before Util.clearTurn runs.
     */
    public static void clearPending(GameEngine engine) {
        GameEngine selection = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[19];
        Util.resetNode(selection);
        if (engine.slots[15] != null) {
            DrawCommands.setInt(6, GameCore.getIntAt(
                    2, (GameEngine) engine.slots[
                            15]), engine);
            if (getIntValue(6, engine) == -1) {
                DrawCommands.setInt(6, 0, engine);
            }
            engine.slots[15] = null;
        }
        Util.clearTurn(engine);
    }

    /**
     * Clears and unlinks the node in game state slot 14, sets byte field 3 of the game state's
     * slot-0 node to 1, and passes the owner's slot-2 array to Util.setSlots with 4.
     */
    public static void resetRound(GameEngine owner) {
        GameEngine anim = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[
                14];
        clearLinks(anim);
        Util.resetSlot(anim);
        Util.linkNode(null, anim);
        GameEngine animations = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[0];
        DrawCommands.setByteField((byte) 1, 3, animations);
        Util.setSlots((GameEngine[]) owner.slots[2], 4, owner);
    }

    /**
     * True when int 0 is at least Util.lookupCount(index, 1).
     */
    public static boolean canAfford(int index, GameEngine game) {
        return getIntValue(0, game) >= Util.lookupCount(
                index, 1);
    }

    /**
     * Climbs the slot-6 chain to the first type-205 node, so the chain must reach one. There it
     * reports, with false, the seat index of slot 3's slot-1 node among the seats of slot 2's slot
     * 19 to the seat displays of slot 1.
     */
    private static void resolveOwner(GameEngine node) {
        if (node.typeId != 205) {
            resolveOwner((GameEngine) node.slots[6]);
            return;
        }
        GameEngine engine = getSeatDisplays((GameEngine) node.slots[
                1]);
        GameCore.notifyChange(
                indexOfChild((GameEngine) (
                                (GameEngine) node.slots[
                                        3]).slots[
                        1], (GameEngine) (
                                (GameEngine) node.slots[
                                        2]).slots[
                        19]),
                false,
                engine);
    }

    /**
     * Prepares the state, checks it with DrawCommands.checkTerminal, and clears everything before
     * the application shuts down, which is the last step.
     */
    public static void resetGame(GameEngine state) {
        Util.prepareEngine(state);
        DrawCommands.checkTerminal(state);

        Util.clearAll();

        DrawCommands.shutdown(GameCore.app);

    }

    /**
     * Adds amount to the total in int 0, after saving the old total in int 8 and amount in int 5.
     * The total is capped at 99,999,999. A new record raises int 6, and stage is set to 1 only
     * when this record is the first to reach 750. From a record of 700, a total of 800 sets stage
     * 1, and a later record of 900 writes stage 0 again. Without a new record, stage is left as it
     * was.
     */
    public static void addChips(int amount, GameEngine player) {
        DrawCommands.setInt(
                8,
                getIntValue(0, player), player);
        DrawCommands.setInt(5, amount, player);
        int total = getIntValue(0, player) + amount;
        DrawCommands.setInt(0, total, player);
        if (getIntValue(0, player) > 99999999) {
            DrawCommands.setInt(0, 99999999, player);
        }
        if (getIntValue(0, player) > getIntValue(6, player)) {
            boolean firstOver750 = getIntValue(0, player) >= 750 &&
                    getIntValue(6, player) < 750;
            player.stage = (short) (firstOver750 ? 1 : 0);
            int maxProfit = getIntValue(0, player);
            DrawCommands.setInt(6, maxProfit, player);
        }
    }

    /**
     * Tests bit 1 of the low byte of short 3.
     */
    public static boolean hasSecondFlag(GameEngine engine) {
        return ((byte) getShortValue(3, engine) & 2) !=
                0;
    }

    /**
     * Ensures the buffer first. Then it puts slot 13's slot-4 node under slot 12 and refreshes
     * slot 13's text, and puts slot 14 under slot 12 and hides it.
     */
    public static void closeSlots(GameEngine parentEngine) {
        ensureBuffers(parentEngine);

        if (parentEngine.slots[13] != null) {
            GameEngine subNode =
                    (GameEngine) parentEngine.slots[13];
            GameEngine nodeRef =
                    (GameEngine) subNode.slots[4];
            setParentNode((GameEngine) parentEngine.slots[12], nodeRef);
            DrawCommands.refreshText(subNode);
        }

        if (parentEngine.slots[14] != null) {
            setParentNode((GameEngine) parentEngine.slots[12],
                    (GameEngine) parentEngine.slots[14]);
            setVisible(false, (GameEngine) parentEngine.slots[14]);
        }
    }

    /**
     * Tests bits 16 to 18 of code for the value 2 or 3, so 0x30005 and 0x20000 give true while
     * 0x10000 and 0x70000 give false.
     */
    public static boolean hasStage(int code) {
        int stageCode = code & 0x70000;
        return (stageCode == 0x30000 ||
                stageCode == 0x20000);
    }

    /**
     * values must hold at least three elements. The bytes come from readByte in stream order, so a
     * byte of -1 is stored as 255.
     */
    private static void readTriple(GameEngine in,
                                   short[] values) {
        // Read 3 bytes as unsigned values
        values[0] = (short) (readByte(in) & 0xFF);
        values[1] = (short) (readByte(in) & 0xFF);
        values[2] = (short) (readByte(in) & 0xFF);
    }


    public static short[] makeShortPair(short first, short second) {
        return new short[] {first, second};
    }

    /**
     * Reads a MIDlet application property whose key is given as a ShortSeq.
     * Yields "NULL" when the property is missing.
     */
    public static ShortSeq readAppProperty(ShortSeq keyRef) {
        // The type-154 container supplies the buffer in its slot 0; the value is copied into that
        // buffer, which is then returned.
        final GameEngine container = new GameEngine(154);
        final String key = GameCore.readString(keyRef, 0, GameCore.lengthOf(keyRef.values));
        final ShortSeq buffer = (ShortSeq)container.slots[0];

        String value = null;
        // Any exception from getAppProperty is swallowed and treated the same as a missing
        // property.
        try {
            value = ((MIDlet)GameCore.app).getAppProperty(key);
        }
        catch (Exception e) { }

        if (value == null) {
            value = "NULL";
        }

        DrawCommands.copyBuffer(GameCore.encodeString(value), buffer);

        return (ShortSeq)container.slots[0];
    }

    /**
     * Sets the pending flag on the session in slot 2 when its index is non-zero and entry 13 of
     * the game state's slot-4 array is not flagged.
     */
    public static void applyPendingState(GameEngine hierarchy) {
        if (((GameEngine)hierarchy.slots[2]).index != 0) {
            final GameEngine[] nodes = (GameEngine[])((GameEngine)getRootEngine().slots[12]).slots[4];
            if (!isFlagged(nodes[13])) {
                setPendingFlag(true, (GameEngine)hierarchy.slots[2]);
            }
        }
    }

    public static short getBaseY(GameEngine engine) {
        return engine.seat;
    }

    /**
     * True when entry index of slot 0 exists, its timeline (slot 3) passes GameCore.checkSeatTurn,
     * and the timeline position in int 2 lies strictly between 0 and the entry's int 1. An index
     * outside the array throws.
     */
    public static boolean hasValidChild(byte index, GameEngine engine) {
        if (((GameEngine[])engine.slots[0])[index] == null)
            return false;

        final GameEngine child = ((GameEngine[])engine.slots[0])[index];
        final GameEngine timeline = (GameEngine)child.slots[3];
        final int position = getIntValue(2, timeline);

        if (GameCore.checkSeatTurn(timeline) && position > 0 && position < getIntValue(1, child))
            return true;

        return false;
    }

    public static short getX(GameEngine engine) {
        return engine.index;
    }

    public static boolean isActive(GameEngine engine) {
        // A hidden-code panel is active while its effect is switched on (see Util.consume).
        if (engine.typeId == 112 || engine.typeId == 156 || engine.typeId == 171 || engine.typeId == 183) {
            return isFlagged(engine);
        }
        // Other types are active when their parent (slot 4) lies on the chain that containsNode
        // walks up from the node in root slot 6. A node with no parent is inactive, and types 15
        // and 124 read short 3 instead.
        if (engine.typeId != 15 && engine.typeId != 124) {
            if (engine.slots[4] == null)
                return false;

            final GameEngine parent = (GameEngine)engine.slots[4];
            if (containsNode((GameEngine)getRootEngine().slots[6], parent))
                return true;

            return false;
        }

        return getShortValue(3, engine) != 0;
    }

    public static short getBaseX(GameEngine engine) {
        return engine.phase;
    }

    /**
     * Empties the evaluator's buffers in place by setting each size to 0: four in slot 7, four in
     * slot 6 and fourteen in slot 5. The arrays themselves are kept. Stage marks them as filled,
     * so with stage 0 nothing is done; otherwise ints 0 and 1 are cleared too.
     */
    public static void resetState(GameEngine engine) {
        if (engine.stage == 0)
            return;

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

    /**
     * Selects branch index through GameCore.selectBranch, with value as the first flag, false as
     * the second and true as the fourth.
     */
    public static void applyFlag(int index, boolean value, GameEngine engine) {
        configure(index, value, false, engine);
    }

    /**
     * Type 42 and unlisted types restart through DrawCommands.restart; the unlisted ones also zero
     * seat, phase, count, dealer and entry 0 of slot 7. Types 152 and 188 clear, and 188 also
     * fills its slot-4 bytes and zeroes int 4. Type 75 rebuilds its cards.
     */
    public static void clearByType(GameEngine engine) {
        switch (engine.typeId) {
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
            case 75: {
                // The equity calculator starts over on its board: rebuildCards sets index 0.
                rebuildCards(engine);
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
     * Sets the parent link in slot 4, with a type-28 node forwarding to the node in its slot 1.
     * The same parent returns at once. A null parent clears the link with no dirty mark and no
     * redraw request.
     */
    public static void setParent(GameEngine parent, GameEngine engine) {
        if (engine.typeId == 28) {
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

    /**
     * Compares a level with the number in the text of target's slot-1 group (parseInt of
     * getGroupData) and returns true when they are equal. The level is GameCore.getDefaultLevel of
     * target when current is set, otherwise int 0 of game state slot 2.
     */
    public static boolean matchesTarget(boolean current, GameEngine target) {
        int value;
        if (current) {
            value = GameCore.getDefaultLevel(target);
        } else {
            value = getIntValue(0, (GameEngine)((GameEngine)getRootEngine().slots[12]).slots[2]);
        }

        if (value - parseInt(getGroupData((GameEngine)target.slots[1])) == 0)
            return true;

        return false;
    }

    /**
     * Type 173 only stores the state in short 2. Other types pass it on to their slot-0 node, but
     * only when that node exists and its short 1 is set.
     */
    public static void applyToParent(boolean state, GameEngine engine) {
        if (engine.typeId == 173) {
            DrawCommands.setShort(2, (short)(state ? 1 : 0), engine);
            return;
        }

        if (engine.slots[0] == null || getShortValue(1, (GameEngine)engine.slots[0]) == 0)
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
     * non-negative side, stepping value toward zero, until the two meet. The nodes held in
     * passedEnd are relinked as the recursion unwinds, so they are handled in reverse order.
     */
    public static void shiftLink(GameEngine start, GameEngine end, int position) {
        // Equal ends stop the recursion, so start and end must meet somewhere along their slot-1
        // chains.
        if (start == end)
            return;

        int value = position;
        GameEngine passedEnd = null;

        // A position of 0 takes both branches: start and end each move one step, and value stays
        // 0.
        if (position <= 0) {
            relinkNode(false, start);
            start = (GameEngine)start.slots[1];
            if (start == end) {
                // When start reaches end here, end is relinked at once as well.
                relinkNode(true, end);
            }

            value++;
        }

        if (position >= 0) {
            passedEnd = end;
            end = (GameEngine)end.slots[1];
            value--;
        }

        // The recursion runs before passedEnd is relinked, so ends collected deeper in the
        // recursion are relinked first.
        shiftLink(start, end, value);

        if (passedEnd != null) {
            relinkNode(true, passedEnd);
        }
    }

    public static void setValueAt(int index, int value, GameEngine engine) {
        ((int[])engine.slots[4])[index] = value;
    }

    /**
     * Only nodes with short 1 set react. When short 3 changes, it is stored and -127 is posted
     * with the new state. When state is true and update is set, -124 is posted with flag, whether
     * or not short 3 changed.
     */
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

    /**
     * Type 202 reads index under GameCore's lock and is enabled when index is non-zero. Other
     * types are enabled when round is set or int 1 is 0.
     */
    public static boolean isEnabled(GameEngine engine) {
        int index;

        if (engine.typeId == 202) {
            GameCore.acquireLock();
            index = engine.index;
            GameCore.releaseLock();
            return index != 0;
        }

        if (engine.round != 0 || getIntValue(1, engine) == 0)
            return true;

        return false;
    }

    /**
     * Creates the child named by int 2 into slot 5 and keeps its slot-1 data in slot 6. The old
     * node in slot 2 is detached afterwards.
     */
    public static void attachChild(GameEngine engine) {
        final int id = getIntValue(2, engine);

        engine.slots[5] = GameCore.createNode(id);
        engine.slots[6] = (GameEngine)((GameEngine)engine.slots[5]).slots[1];

        if (engine.slots[2] != null) {
            GameCore.detachChild((GameEngine)engine.slots[2]);
        }
    }

    /**
     * Every node's ints live in the int array of slot 0.
     */
    public static int getIntValue(int index, GameEngine engine) {
        return ((int[])engine.slots[0])[index];
    }

    /**
     * Type 207 stores data in slot 6 and asks for a redraw when flagged. Other types store it in
     * slot 5 and update the slot given by their own int 0 (Util.readIntValue).
     */
    public static void setOwner(GameEngine data, GameEngine engine) {
        if (engine.typeId == 207) {
            engine.slots[6] = data;
            if (DrawCommands.hasFlag(engine)) {
                DrawCommands.setShort(1, (short)1, getRootEngine());
            }
        } else {
            engine.slots[5] = data;

            final int index = Util.readIntValue(0, engine);
            DrawCommands.updateSlot(index, engine);
        }
    }

    /**
     * Every node's shorts live in the short array of slot 2.
     */
    public static short getShortValue(int index, GameEngine engine) {
        return ((short[])engine.slots[2])[index];
    }

    /**
     * Binary search over the font's rows of eight shorts in slot 2, keyed on column 7 compared as
     * unsigned, so rows must be sorted ascending on that column. It returns the row index, or
     * 65535 when the key is absent, which emitSymbols tests for. With 32 shorts there are 4 rows,
     * and upper starts at 3.
     */
    public static int findIndexByKey(short symbol, GameEngine engine) {
        int lower = 0;
        int upper = (((short[])engine.slots[2]).length >> 3) - 1;
        // The & 0xFFFF makes key and column values unsigned, so 0xFFFF sorts after 0x7FFF.
        int key = symbol & 0xFFFF;

        while (lower <= upper) {
            int center = (lower + upper) >> 1;
            int value = readShortAt(center, 7, (short[])engine.slots[2]) & 0xFFFF;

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
     * Copies source into target and returns target. The new array has the full length of the
     * source array, but only the first size bytes are copied and the rest stay 0. A source with no
     * array leaves target with no array and size 0. Target's old array is dropped in every case.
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

        for (int i = 0; i < source.size; i++) {
            target.data[i] = source.data[i];
            target.size++;
        }

        return target;
    }

    /**
     * Runs only when short 1 of slot 15 is set, and then selects range 12, 1 on the node in game
     * state slot 0.
     */
    public static void refreshDisplay(GameEngine engine) {
        if (getShortValue(1, (GameEngine)engine.slots[15]) == 0)
            return;

        DrawCommands.selectRange((byte)12, (byte)1, (GameEngine)((GameEngine)getRootEngine().slots[12]).slots[0]);
    }

    /**
     * When the session's round is set, the animations node refreshes the entry for stage at once.
     * Otherwise the node in slot 1 gets index status 2 while GameCore.isPending holds for the
     * animations.
     */
    public static void dispatchEvent(byte stage, GameEngine engine) {
        final GameEngine session = (GameEngine)engine.slots[2];

        if (session.round != 0) {
            final GameEngine animations = (GameEngine)engine.slots[0];
            DrawCommands.refreshEntry(stage, animations);
            return;
        }

        final GameEngine animations = (GameEngine)engine.slots[0];
        if (GameCore.isPending(animations)) {
            DrawCommands.setIndexStatus((byte)2, (GameEngine)engine.slots[1]);
        }
    }

    /**
     * Outside root mode, the settings node (game state slot 11) gets 5 in ints 3 and 1.
     */
    public static void refreshRootMode(GameEngine engine) {
        final GameEngine settings = (GameEngine)((GameEngine)getRootEngine().slots[12]).slots[11];

        if (GameCore.isRootMode(settings))
            return;

        DrawCommands.setInt(3, 5, settings);
        DrawCommands.setInt(1, 5, settings);
    }

    /**
     * Moves on two occupied seats from slot 4 with GameCore.next over the seats in slot 8, passing
     * over seats whose action code is 0. It returns that seat's position in vec, or -1. At least
     * one seat must have a non-zero code, or the inner loop never ends.
     */
    public static int indexOfSelected(Vector vec, GameEngine engine) {
        GameEngine next = (GameEngine)engine.slots[4];

        int actionCode;
        for (int i = 0; i < 2; i++) {
            do {
                next = GameCore.next(next, (GameEngine)engine.slots[8]);
                actionCode = GameCore.getActionCode(next);
            } while (actionCode == 0);
        }

        return vec.indexOf(next);
    }

    /**
     * Ties the secondary node to primary (slot 2), to the game state's slot-0 node (slot 0) and to
     * DrawCommands.getRoot (slot 3), with stage -1.
     */
    public static void initEntity(GameEngine primary, GameEngine secondary) {
        GameEngine root;

        secondary.slots[2] = primary;
        secondary.stage = -1;

        GameEngine animations = (GameEngine)((GameEngine)getRootEngine().slots[12]).slots[0];
        secondary.slots[0] = animations;

        root = DrawCommands.getRoot();
        secondary.slots[3] = root;
    }

    /**
     * Refills vec, in seat order among the first int 2 seats, with the seats that pass
     * DrawCommands.hasCount for value and whose action code is not 2.
     */
    public static void collectMatching(Vector vec, int value, GameEngine engine) {
        vec.removeAllElements();
        for (int i = 0; i < getIntValue(2, engine); i++) {
            byte seat = (byte)i;
            if (!DrawCommands.hasCount(value, seat, engine))
                continue;

            if (GameCore.getActionCode(((GameEngine[])engine.slots[1])[seat]) == 2)
                continue;

            vec.addElement(((GameEngine[])engine.slots[1])[seat]);
        }
    }

    // Reads one row of entries; each entry is a 4-byte value, a short or a packed signed byte.
    public static void unpackPixels(int key, int[] output, int outputOffset, short[] track) {
        // The header holds track[0] extra shorts, track[1] entries per row and track[2] bytes per
        // entry, which is the layout createBuffer writes. Data starts at short 8 + track[0].
        short extraHeader = track[0];
        short entrySize = track[2];
        short dim = track[1];

        int dataStart = 8 + extraHeader;
        // The row's byte offset is the value from Util.computeStride times bytes per entry times
        // entries. For 2-byte entries with 5 per row and a stride of 3, that is byte 30, or short
        // 15 after the data start.
        int position = Util.computeStride(key, track) * entrySize * dim;

        // When entries are wider than a byte, the byte offset is halved to index shorts, then
        // moved past the 8-short header plus extraHeader.
        if (entrySize > 1) {
            // half length
            position = position >> 1;
            position += dataStart;
        }

        int value;
        for (int i = 0; i < dim; i++) {
            if (entrySize == 4) {
                // A 4-byte entry joins two shorts, the first as the high half. The low half is
                // masked so its sign does not spread, and position moves by two in all.
                value = track[position++] << 16 | track[position] & 0xFFFF;
            }
            else if (entrySize == 2) {
                value = track[position];
            }
            else {
                // For byte entries position stays a byte index: even indices take the high
                // byte of the short, odd ones the low byte, for example index 3 gives the low byte
                // of short offset+1.
                value = (byte)(track[dataStart + (position >> 1)] >> ((~position & 1) << 3));
            }

            position++;
            output[i + outputOffset] = value;
        }
    }

    // Walks the slot-6 chain up to the type-205 node and processes it when its lookup is set.
    private static void updateAncestors(GameEngine node) {
        if (node.typeId != 205) {
            updateAncestors((GameEngine)node.slots[6]);
            return;
        }

        // The node moves to status 5 only when Util.findFirst on slot 3's data has a value other
        // than -1.
        if (Util.findFirst((GameEngine)((GameEngine)node.slots[3]).slots[1]).value != -1) {
            DrawCommands.setStatus((byte)5, node);
        }
    }

    /**
     * Empties the label in slot 10 and detaches the styled label in slot 11, dropping both
     * references.
     */
    public static void clearChildren(GameEngine engine) {
        if (engine.slots[10] != null) {
            final GameEngine label = (GameEngine)engine.slots[10];
            final ShortSeq emptyText = new ShortSeq();
            Util.setText(emptyText, label);
            engine.slots[10] = null;
        }

        if (engine.slots[11] != null) {
            final GameEngine styledLabel = (GameEngine)engine.slots[11];
            setParent(null, styledLabel);
            engine.slots[11] = null;
        }
    }

    /**
     * The product percent * probability is scaled down by 256, multiplied by 1000 and scaled down
     * by 256 again, then compared with a roll of 0..1000 inclusive. With 128 and 128, 128 * 128 >>
     * 8 = 64, times 1000 is 64000, and >> 8 gives 250, so rolls 0 to 250 succeed: 251 of 1001.
     */
    public static boolean rollChance(int percent, int probability) {
        final int chance = (int)((long)percent * probability >> 8) * 1000;
        final short max = 1000;
        final int roll = randomBetween((short)0, max);

        if (roll <= chance >> 8)
            return true;

        return false;
    }

    /**
     * Always runs GameCore.handleState. Only with phase byte 0 or 1 and round 0 does it then
     * update the node under slot 2's slot 1 with 0, 0.
     */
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

    /**
     * Stores a rectangle relative to the base from getBaseX and getBaseY. x and y are shifted by
     * phase and seat into index and count, width goes to state, and height to round.
     */
    public static void setBounds(short x, short y, short width, short height, GameEngine engine) {
        x += getBaseX(engine);
        y += getBaseY(engine);
        engine.index = x;
        engine.count = y;
        engine.state = width;
        engine.round = height;
    }

    /**
     * Refills vec with the seats among the first int 2 whose action code is not 0.
     */
    public static void collectVisible(Vector vec, GameEngine engine) {
        vec.removeAllElements();
        for (int i = 0; i < getIntValue(2, engine); i++) {
            int actionCode = GameCore.getActionCode(((GameEngine[])engine.slots[1])[(byte)i]);
            if (actionCode == 0)
                continue;

            byte seat = (byte)i;
            vec.addElement(((GameEngine[])engine.slots[1])[seat]);
        }
    }

    /**
     * Type 49 forwards to the node in game state slot 13; other types return round.
     */
    public static short getLevel(GameEngine engine) {
        if (engine.typeId != 49)
            return engine.round;

        return getLevel((GameEngine)((GameEngine)getRootEngine().slots[12]).slots[13]);
    }

    /**
     * Climbs slot 6 while the parent's kind is 4, up to a type-205 node, which is terminal when
     * its phase byte is 3. A parent of any other kind gives false.
     */
    public static boolean isTerminal(GameEngine node) {
        if (node.typeId != 205) {
            if (DrawCommands.getKind((GameEngine)node.slots[6]) == 4)
                return isTerminal((GameEngine)node.slots[6]);
            return false;
        }

        if ((byte)node.phase == 3)
            return true;

        return false;
    }

    /**
     * Standard reflected CRC-32 with polynomial 0xEDB88320, initial value and final xor
     * 0xFFFFFFFF, so the bytes '123456789' give 0xCBF43926. The 256-entry table is rebuilt on
     * every call.
     */
    public static long crc32(byte[] data, int offset, int length) {
        long[] table = new long[256];
        for (int i = 0; i < 256; i++) {
            long crc = i;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x1L) != 0L)
                    crc = 0xEDB88320L ^ (crc >> 0x1);
                else {
                    crc >>= 0x1;
                }
            }
            table[i] = crc;
        }

        long crc = 0xFFFFFFFFL;
        // The length bytes from offset must lie inside data.
        for (int i = offset; i < (offset + length); i++) {
            // data[i] is a signed byte, but the & 0xFF after the xor keeps the table index in
            // 0..255; crc stays non-negative, so the shift right by 8 brings in zero bits.
            crc = table[(int)(crc ^ data[i]) & 0xFF] ^ (crc >> 8);
        }
        crc ^= 0xFFFFFFFFL; // 翻转所有位
        return crc;
    }

    /**
     * Flushes the queue in slot 11, and attaches it to the list in root slot 8 when
     * GameCore.findMarker holds for slot 8.
     */
    public static void refreshLinks(GameEngine engine) {
        Util.flushQueue((GameEngine)engine.slots[11]);

        if (GameCore.findMarker((GameEngine)engine.slots[8])) {
            GameCore.attach((GameEngine)engine.slots[11], (GameEngine)getRootEngine().slots[8]);
        }
    }

    /**
     * When write is true this writes, not reads: it deletes any store of that name, creates it
     * again and adds data as its single record. When write is false it returns the most recent
     * record. On a failed write it returns null; on a failed read it returns the incoming data
     * unchanged.
     */
    public static byte[] accessRecord(ShortSeq storeName, byte[] data, int byteLen, boolean write) {
        String name = GameCore.readString(storeName, 0, GameCore.lengthOf(storeName.values));
        RecordStore store = null;

        if (write) {
            try {
                // Deleting first means the store ends up holding only the new record. The error
                // from deleting a missing store is ignored.
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) { }
        }

        try {
            // Opening with write true creates the store again. Opening with write false needs an
            // existing store; otherwise the exception path returns data unchanged.
            store = RecordStore.openRecordStore(name, write);
            if (write) {
                // A byteLen of -1 stands for the whole array.
                int numBytes = (byteLen == -1) ? data.length : byteLen;
                store.addRecord(data, 0, numBytes);
            }
            else {
                // getNextRecordID minus one is the last id handed out. If that record no longer
                // exists, getRecord throws and the incoming data is returned.
                int nextId = store.getNextRecordID();
                data = store.getRecord(--nextId);
            }
        } catch (Exception e) {
            if (write) data = null;
        }

        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) { }
        return data;
    }

    /**
     * Binary search over the first stage rows of slot 1, whose column 0 must be sorted ascending
     * as signed ints. The key packs symbol into the high 16 bits and nextSymbol, unsigned, into
     * the low 16. Returns -1 when not found.
     */
    public static int findEntryIndex(short symbol, short nextSymbol, GameEngine engine) {
        // For example, symbol 0x41 and nextSymbol 0x56 give the key 0x00410056, and a nextSymbol
        // of -1 contributes 0xFFFF, not a sign-extended value. stage holds the number of rows.
        int combinedKey = (nextSymbol & 0xFFFF) | (symbol << 16 & ~0xFFFF);
        int lowerBound = 0;
        int upperBound = engine.stage - 1;

        while (lowerBound <= upperBound) {
            int center = (lowerBound + upperBound) >> 1;
            int entryKey = ((int[][])engine.slots[1])[center][0];

            if (combinedKey == entryKey) {
                return center;
            }

            if (combinedKey < entryKey) {
                upperBound = center - 1;
            }
            else {
                lowerBound = center + 1;
            }
        }

        return -1;
    }

    /**
     * Reads a decimal number. The magnitude starts at 10 to the power of the length and falls
     * tenfold for each value read, so each digit takes its place weight. A '-' anywhere sets the
     * sign and adds nothing. For '-42', length 3 gives magnitude 1000; '-' leaves 100, '4' adds 40
     * at 10, and '2' adds 2 at 1, giving -42. An empty text gives 0, and other characters are not
     * checked.
     */
    public static int parseInt(ShortSeq text) {
        int count = GameCore.lengthOf(text.values);
        long magnitude = 1l;
        int index = 0;
        int result = 0;
        boolean hasSign = false;

        if (count == 0) {
            return 0;
        }

        for (int i = 0; i < count; i++) {
            magnitude *= 10l;
        }
        do {
            short ch = text.values[index++];
            magnitude /= 10l;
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

    /**
     * Does nothing while short 2 is set. Otherwise the node in slot 8 gets slot 1 when value is
     * true and 2 when false, and it is shown.
     */
    public static void applyStateChange(boolean value, GameEngine engine) {
        if (getShortValue(2, engine) != 0)
            return;

        int status;
        if (value)
            status = 1;
        else
            status = 2;

        DrawCommands.updateSlot(status, (GameEngine)engine.slots[8]);
        setVisible(true, (GameEngine)engine.slots[8]);
    }

    /**
     * A type of -1 passes through unchanged. In root mode, any other type that is not the local
     * seat becomes 0.
     */
    public static int resolveType(byte type, GameEngine engine) {
        if (type != -1) {
            final GameEngine settings = (GameEngine)((GameEngine)getRootEngine().slots[12]).slots[11];
            if (GameCore.isRootMode(settings) && type != GameCore.localSeatIndex())
                return 0;
        }

        return type;
    }

    /**
     * Linear search for the child whose short value 5 equals the given value.
     */
    private static int findChildIndex(GameEngine menu, int value) {
        int index = 0;
        int count = GameCore.getIntAt(1, menu);
        while (index < count) {
            GameEngine child = GameCore.getChild(index, menu);
            if (getShortValue(5, child) == value) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * Creates the type-50 reader over the text in slot 1 only once, then initialises its buffer
     * through Util.initBuffer.
     */
    public static void ensureChild(GameEngine engine) {
        if (engine.slots[2] == null) {
            engine.slots[2] = new GameEngine((ShortSeq)engine.slots[1], 50);
            Util.initBuffer(engine);
        }
    }

    /**
     * Acts only when short 1 is set and the new state differs from short 2. applyToParent runs
     * first, then -125 is posted with the new state.
     */
    public static void setFlagAndNotify(boolean enabled, GameEngine engine) {
        if (getShortValue(1, engine) == 0 || (enabled ? 1 : 0) == getShortValue(2, engine))
            return;

        applyToParent(enabled, engine);
        applyToChain(engine, -125, enabled ? 1 : 0, engine);
    }

    /**
     * Type 127 keeps its value in int 0. Types 171, 112, 156 and 183 give int 1, like the default.
     */
    public static int getTypeValue(GameEngine engine) {
        switch (engine.typeId) {
            case 127: return getIntValue(0, engine);
            case 171: case 112: case 156: case 183: return getIntValue(1, engine);
            default: return getIntValue(1, engine);
        }
    }

    /**
     * Detaches the node in slot 0 and links its next node, if there is one, to slot 1.
     */
    public static void detachAndRelink(GameEngine engine) {
        final GameEngine child = (GameEngine)engine.slots[0];
        Util.detach(child);

        final GameEngine next = DrawCommands.getNext(child);
        if (next != null) {
            DrawCommands.link(next, (GameEngine)engine.slots[1]);
        }
    }

    /**
     * Clears the nodes under slot 1 and then its children list.
     */
    public static void clearLinks(GameEngine engine) {
        Util.clearNodes((GameEngine)engine.slots[1]);
        Util.setChildren(null, (GameEngine)engine.slots[1]);
    }

    /**
     * Groups the first count bytes by bits 4 and 5 (four groups) and returns the largest group's
     * count, not which group it was. Bytes 0x10, 0x12 and 0x21 give 2, and a count of 0 gives 0.
     */
    public static int findMostFrequent(byte[] items, int count) {
        int[] freq = new int[4];
        int best = 0;
        for (int i = 0; i < 4; i++) {
            freq[i] = 0;
        }

        for (int i = 0; i < count; i++) {
            int value = items[i];
            value = (value & 0x30) >> 4;
            freq[value]++;
        }

        for (int i = 0; i < 4; i++) {
            if (freq[i] <= best) {
                continue;
            }
            best = freq[i];
        }

        return best;
    }

    /**
     * Hides slot 8 of the entry at index in slot 4.
     */
    public static void clearEntryFlag(byte index, GameEngine engine) {
        setVisible(false, (GameEngine)((GameEngine[])engine.slots[4])[index].slots[8]);
    }

    /**
     * Creates the type-143 node in GameCore.rootNode slot 5 on first use and returns the same node
     * after that.
     */
    public static GameEngine getSharedFlagNode() {
        if (GameCore.rootNode.slots[5] == null) {
            GameCore.rootNode.slots[5] = new GameEngine(143);
        }

        return (GameEngine)GameCore.rootNode.slots[5];
    }

    /**
     * Stores mode in dealer and asks for a redraw when flagged. The low byte of dealer is
     * compared, so an unchanged mode does nothing.
     */
    public static void setMode(byte mode, GameEngine engine) {
        if ((byte)engine.dealer == mode)
            return;

        engine.dealer = mode;
        if (DrawCommands.hasFlag(engine)) {
            DrawCommands.setShort(1, (short)1, getRootEngine());
        }
    }

    /**
     * Creates a type-4 child for index, links it to parent, stores position in its int 1, and puts
     * it at index in the owner's slot-0 array.
     */
    public static void createChild(byte index, GameEngine parent, int position, GameEngine owner) {
        final GameEngine child = new GameEngine(index, 4);
        DrawCommands.linkParent(parent, child);
        DrawCommands.setInt(1, position, child);
        ((GameEngine[])owner.slots[0])[index] = child;
    }

    /**
     * Builds an entity from the engine, its slots 10 and 9 and the four numbers, then adds it
     * through Util.addEntity with status.
     */
    public static void spawnEntity(int first, int second, int third, boolean status, int fourth, GameEngine engine) {
        final GameEngine entity = new GameEngine(engine, (GameEngine)engine.slots[10], (GameEngine)engine.slots[9], first, second, third, fourth);
        Util.addEntity(entity, status, engine);
    }

    /**
     * Ensures the buffer, then attaches it to the list in root slot 8 only when int 6 is positive.
     */
    private static void updateAndRefresh(GameEngine engine) {
        ensureBuffers(engine);

        if (getIntValue(6, engine) <= 0)
            return;

        final GameEngine updateList = (GameEngine)getRootEngine().slots[8];
        GameCore.attach((GameEngine)engine.slots[11], updateList);
    }

    /**
     * stage becomes 1 when round changes or when stage was already set, so a change is remembered
     * until stage is cleared; round then takes flag.
     */
    public static void setFlagChanged(boolean flag, GameEngine engine) {
        int changed = 0;

        if (engine.round != (flag ? 1 : 0) || engine.stage != 0) {
            changed = 1;
        }

        engine.stage = (short)changed;
        engine.round = (short)(flag ? 1 : 0);
    }

    /**
     * Reads text 87 + index of the shared table created from a fixed opcode, and releases the
     * table after reading. numberText and the type-128 and type-71 screens use it.
     */
    private static ShortSeq loadText(int index) {
        final GameEngine table = GameCore.createNode(917532);
        ShortSeq text = (ShortSeq)GameCore.getStackItem(87 + index, (GameEngine)table.slots[1]);
        release(table);

        return text;
    }

    /**
     * Compares the first length shorts starting at text[offset] with slot 1's values, and the
     * array has to hold at least that many. A length of 0 always matches.
     */
    public static boolean matchesPrefix(short[] text, int offset, int length, GameEngine engine) {
        short[] prefix = ((ShortSeq)engine.slots[1]).values;
        for (int i = 0; i < length; i++) {
            if (text[i + offset] != prefix[i])
                return false;
        }

        return true;
    }

    /**
     * True when Util.isBusy holds for any of the first Util.countEntries entries in slot 4.
     */
    public static boolean hasAnyActive(GameEngine engine) {
        int count = Util.countEntries(engine);
        for (int i = 0; i < count; i++) {
            if (Util.isBusy(((GameEngine[])engine.slots[4])[(byte)i]))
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
        GameCore.setPosition(shorts[0], shorts[1], parent);
    }

    /**
     * Returns the first non-null entry among the first count whose name equals seq, or null.
     */
    private static GameEngine findByName(GameEngine[] list, int count, ShortSeq seq, GameEngine ctx) {
        for (int i = 0; i < count; i++) {
            GameEngine entry = list[i];
            if (entry == null)
                continue;
            // Null entries are passed over, and comparison is by content through sameSequence.
            if (sameSequence(seq, (ShortSeq)entry.slots[1])) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Stores data as the link held in the engine's slot 1; both flag groups do the same.
     */
    private static void setLinkField(GameEngine data, GameEngine engine) {
        if (engine.typeId != 104 && engine.typeId != 29 && engine.typeId != 83 && engine.typeId != 191) {
            engine.slots[1] = data;
            return;
        }

        engine.slots[1] = data;
    }


    /**
     * Runs the per-screen setup chosen by node.typeId; most cases prepare the screen first and then
     * fill in their own widgets. Unlisted values take the default branch, which lays out a popup
     * panel and then styles its background frame.
     */
    public static void setUpByType(GameEngine node) {
        switch (node.typeId) {
            case 0:
                // Type 0 attaches the buffer to the list when int 6 is positive, then selects
                // range 3, 1 on game state slot 0.
                updateAndRefresh(node);
                DrawCommands.selectRange((byte) 3, (byte) 1, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[0]);
                return;
            case 12:
                closeSlots(node);
                // Type 12: the menu in slot 15 selects the index saved in int 6, and the tab
                // follows the menu's current index.
                DrawCommands.selectIndex((GameEngine) node.slots[15], getIntValue(6, node));
                DrawCommands.setShort(2, (short) 0, (GameEngine) node.slots[16]);
                Util.selectTab((byte) GameCore.getIntAt(2, (GameEngine) node.slots[15]), node);
                return;
            case 14:
                {
                    int x = 0;
                    int y = -1;
                    // Short 4 picks the coordinates passed to GameCore.loadNodeState; any other
                    // value leaves x at 0 and y at -1.
                    switch ((byte) getShortValue(4, node)) {
                        case 0:
                            x = 151;
                            y = 116;
                            break;
                        case 1:
                            x = 137;
                            y = 92;
                            break;
                        case 2:
                            x = 144;
                            y = 100;
                            break;
                        case 3:
                            x = 158;
                            y = 108;
                            break;
                        default:
                            break;
                    }
                    GameCore.loadNodeState(x, y, node);
                    setVisible(true, (GameEngine) node.slots[11]);
                    return;
                }
            case 19:
                {
                    closeSlots(node);
                    if (node.slots[13] != null) {
                        setVisible(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                    }
                    // Type 19 builds one entry per table item. Item 10 gives the count, and items
                    // 12, 16, 20 and 24 onward give each entry's texts and target, so the four
                    // ranges stay apart only while the count is at most 4.
                    GameEngine table = (GameEngine) node.slots[6];
                    int count = (Integer) GameCore.getStackItem(10, table);
                    node.slots[16] = new GameEngine[count];
                    DrawCommands.setInt(9, count, node);
                    ShortSeq empty = new ShortSeq();
                    for (int k = 0; k < count; k++) {
                        ShortSeq first = (ShortSeq) GameCore.getStackItem(12 + k, table);
                        ShortSeq second = (ShortSeq) GameCore.getStackItem(16 + k, table);
                        ShortSeq third = (ShortSeq) GameCore.getStackItem(20 + k, table);
                        GameEngine target = (GameEngine) ((GameEngine) GameCore.getStackItem(24 + k, table)).slots[3];
                        ((GameEngine[]) node.slots[16])[k] = new GameEngine(first, empty, third, empty, second, target, 117);
                    }
                    // Entries are kept only when their name appears in the name list of game state
                    // slot 15, and they are kept in that list's order.
                    GameEngine source = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[15];
                    ShortSeq[] names = (ShortSeq[]) source.slots[2];
                    int nameCount = getIntValue(2, source);
                    GameEngine[] matched = new GameEngine[getIntValue(9, node)];
                    int matchedCount = 0;
                    for (int k = 0; k < nameCount; k++) {
                        ShortSeq name = names[k];
                        // A name that matches no entry adds nothing, so matchedCount can be
                        // smaller than the name count.
                        GameEngine entry = findByName((GameEngine[]) node.slots[16], getIntValue(9, node), name, node);
                        if (entry != null) {
                            matched[matchedCount++] = entry;
                        }
                    }
                    for (int k = 0; k < getIntValue(9, node); k++) {
                        if (findByName(matched, getIntValue(9, node), (ShortSeq) ((GameEngine[]) node.slots[16])[k].slots[1], node) == null) {
                            ((GameEngine[]) node.slots[16])[k] = null;
                        }
                    }
                    // The matched array replaces the built one, and int 9 becomes its used length.
                    node.slots[16] = matched;
                    DrawCommands.setInt(9, matchedCount, node);
                    // Stack items 28 and 29 are hidden when there is at most one name or at most
                    // one matched entry.
                    if (getIntValue(2, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[15]) <= 1 || getIntValue(9, node) <= 1) {
                        setVisible(false, (GameEngine) GameCore.getStackItem(28, table));
                        setVisible(false, (GameEngine) GameCore.getStackItem(29, table));
                    }
                    GameEngine menu = (GameEngine) node.slots[15];
                    GameEngine[] entries = (GameEngine[]) node.slots[16];
                    int entryCount = getIntValue(9, node);
                    int childCount = GameCore.getIntAt(1, menu);
                    int limit = childCount;
                    if (entryCount > childCount) {
                        limit = entryCount;
                    }
                    int removed = 0;
                    // Fill the existing menu rows and drop the ones left over from the end
                    for (int k = 0; k < limit; k++) {
                        if (k < entryCount) {
                            GameEngine item = DrawCommands.getNode(0, GameCore.getChild(k, menu));
                            item.slots[3] = (GameEngine) entries[k].slots[0];
                            // A row item is sized from the round and height of the node now in its
                            // slot 3, but only while its position (dealer and short 0, the values
                            // advancePosition moves) is still 0, 0.
                            if (item.slots[3] != null && item.dealer == 0 && getShortValue(0, item) == 0) {
                                GameCore.setDimensions(((GameEngine) item.slots[3]).round, DrawCommands.getHeight((GameEngine) item.slots[3]), item);
                            }
                        } else {
                            GameCore.removeChildAt(menu, childCount - removed - 1);
                            removed++;
                        }
                    }
                    GameCore.setItemCount(entryCount, menu);
                    // Int 7 holds the index that Util.findIndex gives for int 8 in stack item 4.
                    DrawCommands.setInt(7, Util.findIndex((GameEngine) GameCore.getStackItem(4, (GameEngine) node.slots[6]), 0, getIntValue(8, node)), node);
                    DrawCommands.selectIndex(menu, getIntValue(6, node));
                    GameEngine arrows = DrawCommands.getNode(1, menu);
                    GameEngine leftArrow = DrawCommands.getNode(0, arrows);
                    GameEngine rightArrow = DrawCommands.getNode(1, arrows);
                    short leftX = getX(leftArrow);
                    // The two arrows move 2 outward each: the left one to the left and the right
                    // one to the right.
                    GameCore.setPosition((short) (leftX - 2), Util.getY(leftArrow), leftArrow);
                    GameCore.setPosition((short) (getX(rightArrow) + 2), Util.getY(rightArrow), rightArrow);
                    DrawCommands.update(menu);
                    return;
                }
            case 20:
                updateAndRefresh(node);
                // Type 20 passes 0 to the applyShortPair overload that takes an int, which
                // forwards to DrawCommands.applyChange with the node in game state slot 14.
                applyShortPair(0, false, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[14]);
                DrawCommands.selectRange((byte) 2, (byte) 1, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[0]);
                return;
            case 24:
                updateAndRefresh(node);
                return;
            case 33:
                ensureBuffers(node);
                return;
            case 35:
                {
                    closeSlots(node);
                    GameEngine owner = (GameEngine) node.slots[1];
                    // Type 35 hides slot 13's slot-4 node when its owner's type value is 16.
                    if (owner != null && getTypeValue(owner) == 16) {
                        setVisible(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                    }
                    return;
                }
            case 44:
                {
                    closeSlots(node);
                    GameEngine owner = (GameEngine) node.slots[1];
                    // Type 44 with an owner of type value 16 also removes the menu row whose short
                    // 5 is -39 before hiding that node.
                    if (owner != null && getTypeValue(owner) == 16) {
                        GameEngine menu = (GameEngine) node.slots[15];
                        int index = findChildIndex(menu, -39);
                        if (index >= 0) {
                            GameCore.removeChildAt(menu, index);
                        }
                        setVisible(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                    }
                    GameEngine settings = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[20];
                    GameEngine firstToggle = (GameEngine) GameCore.getStackItem(4, (GameEngine) node.slots[6]);
                    int firstState;
                    // Each toggle shows state 1 or 0: the first two come from DrawCommands, the
                    // third from the stage of game state slot 20, and item 7 from
                    // Util.currentValue of the root.
                    if (DrawCommands.isFirstOptionOn()) {
                        firstState = 1;
                    } else {
                        firstState = 0;
                    }
                    DrawCommands.selectIndex(firstToggle, firstState);
                    GameEngine secondToggle = (GameEngine) GameCore.getStackItem(5, (GameEngine) node.slots[6]);
                    int secondState;
                    if (DrawCommands.isSecondOptionOn()) {
                        secondState = 1;
                    } else {
                        secondState = 0;
                    }
                    DrawCommands.selectIndex(secondToggle, secondState);
                    GameEngine thirdToggle = (GameEngine) GameCore.getStackItem(6, (GameEngine) node.slots[6]);
                    int thirdState;
                    if (settings.stage != 0) {
                        thirdState = 1;
                    } else {
                        thirdState = 0;
                    }
                    DrawCommands.selectIndex(thirdToggle, thirdState);
                    DrawCommands.selectIndex((GameEngine) GameCore.getStackItem(7, (GameEngine) node.slots[6]), Util.currentValue(getRootEngine()));
                    DrawCommands.setInt(7, Util.findIndex((GameEngine) node.slots[15], 0, -1), node);
                    return;
                }
            case 54:
                // Type 54 applies selection 0 through updateProducts.
                applySelection(0, node);
                return;
            case 55:
                {
                    GameEngine choices = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[7];
                    // Type 55 reads an application property, trims white space, lowercases it, and
                    // matches it against the texts in the choices node (game state slot 7).
                    ShortSeq text = new ShortSeq(readAppProperty(GameCore.encodeString("MG_Impl")));
                    new ShortSeq(readAppProperty(GameCore.encodeString("MG_Impl")));
                    int length = GameCore.lengthOf(text.values);
                    int start = 0;
                    int end = length - 1;
                    // Trim spaces, tabs and line breaks on both ends
                    for (; start < length; start++) {
                        short ch = text.values[start];
                        if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                            break;
                        }
                    }
                    for (; end > start; end--) {
                        short ch = text.values[end];
                        if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                            break;
                        }
                    }
                    // The text is cut only when something was trimmed.
                    if (start > 0 || end < length - 1) {
                        DrawCommands.copyBuffer(subsequence(start, end - start + 1, text), text);
                    }
                    DrawCommands.toLowerCase(text);
                    int selection;
                    // Choices slot 3 maps to selection 2 and slot 2 to selection 3; no match gives
                    // 0.
                    if (sameSequence((ShortSeq) choices.slots[0], text)) {
                        selection = 0;
                    } else if (sameSequence((ShortSeq) choices.slots[1], text)) {
                        selection = 1;
                    } else if (sameSequence((ShortSeq) choices.slots[3], text)) {
                        selection = 2;
                    } else if (sameSequence((ShortSeq) choices.slots[2], text)) {
                        selection = 3;
                    } else {
                        selection = 0;
                    }
                    applySelection(selection, node);
                    return;
                }
            case 60:
            case 125:
                closeSlots(node);
                return;
            case 63:
                {
                    closeSlots(node);
                    // For type 63, int 6 becomes the position of getCurrentIndex within the node.
                    // The level byte of slot 9 is -77 for type value 15 and -75 otherwise.
                    DrawCommands.setInt(6, DrawCommands.findIndex(getCurrentIndex(), node), node);
                    DrawCommands.setInt(7, Util.findIndex((GameEngine) node.slots[15], 0, getIntValue(6, node)), node);
                    if (getTypeValue(node) == 15) {
                        GameCore.setLevelByte(-77, (GameEngine) node.slots[9]);
                    } else {
                        GameCore.setLevelByte(-75, (GameEngine) node.slots[9]);
                    }
                    GameEngine menu = (GameEngine) node.slots[15];
                    // The cursor follows short 5 of the menu row at the menu's current index.
                    Util.setCursor(DrawCommands.slotFor(getShortValue(5, GameCore.getChild(GameCore.getIntAt(2, (GameEngine) node.slots[15]), menu))), node);
                    return;
                }
            case 67:
                closeSlots(node);
                return;
            case 76:
                {
                    closeSlots(node);
                    // Type 76 builds sixteen rows from stack items 4 to 19. Each row gets a label,
                    // an on or off style, and a new type-207 icon from the on or off template,
                    // chosen by the flag at that index in the boolean array of game state slot 21.
                    GameEngine offStyle = (GameEngine) GameCore.getStackItem(20, (GameEngine) node.slots[6]);
                    GameEngine onStyle = (GameEngine) GameCore.getStackItem(21, (GameEngine) node.slots[6]);
                    GameEngine offTemplate = (GameEngine) GameCore.getStackItem(26, (GameEngine) node.slots[6]);
                    node.slots[16] = offTemplate;
                    GameEngine onTemplate = (GameEngine) GameCore.getStackItem(27, (GameEngine) node.slots[6]);
                    node.slots[17] = onTemplate;
                    node.slots[18] = new GameEngine[16];
                    for (int k = 0; k < 16; k++) {
                        GameEngine row = (GameEngine) GameCore.getStackItem(4 + k, (GameEngine) node.slots[6]);
                        ((GameEngine[]) node.slots[18])[k] = DrawCommands.getNode(0, row);
                        GameEngine label = DrawCommands.getNode(2, row);
                        DrawCommands.updateSlot(Util.codeFor((byte) (0 + k)), label);
                        boolean enabled = ((boolean[]) ((GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[21]).slots[1])[(byte) (0 + k)];
                        GameEngine[] rows = (GameEngine[]) node.slots[18];
                        GameEngine template;
                        if (enabled) {
                            template = (GameEngine) node.slots[17];
                        } else {
                            template = (GameEngine) node.slots[16];
                        }
                        rows[k] = new GameEngine(template, 207);
                        GameEngine style;
                        if (enabled) {
                            style = onStyle;
                        } else {
                            style = offStyle;
                        }
                        setParent(style, label);
                        setParent(row, ((GameEngine[]) node.slots[18])[k]);
                        GameEngine icon = ((GameEngine[]) node.slots[18])[k];
                        // The icon gets its row's bounds through GameCore.setRect.
                        short[] bounds = Util.getBounds(row);
                        GameCore.setRect(bounds[0], bounds[1], bounds[2], bounds[3], icon);
                        GameEngine created = ((GameEngine[]) node.slots[18])[k];
                        GameEngine parent = (GameEngine) created.slots[1];
                        // When the parent's slots 3 and 4 differ, the icon is unlinked and put
                        // first in the parent's child chain: slot 4, linked through slot 0, which
                        // is the order updateChildren walks.
                        if ((GameEngine) parent.slots[3] != (GameEngine) parent.slots[4]) {
                            GameCore.removeNode(created, parent);
                            created.slots[0] = (GameEngine) parent.slots[4];
                            parent.slots[4] = created;
                        }
                        if (DrawCommands.hasFlag(created)) {
                            DrawCommands.setShort(1, (short) 1, getRootEngine());
                        }
                    }
                    DrawCommands.setInt(7, Util.findIndex((GameEngine) node.slots[15], 0, getIntValue(6, node)), node);
                    // After all rows are built, the menu index is found again and a hint is shown.
                    Util.showHint((byte) 3, node, -80, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[23]);
                    return;
                }
            case 82:
                {
                    // Type 82 builds the game state's parts in fixed slots. Other code reads them
                    // by these slot numbers, so none of them can move.
                    GameEngine slot13 = new GameEngine(72);
                    node.slots[13] = slot13;
                    GameEngine slot11 = new GameEngine(51);
                    node.slots[11] = slot11;
                    GameEngine sound = new GameEngine(26);
                    node.slots[14] = sound;
                    GameEngine slot20 = new GameEngine(49);
                    node.slots[20] = slot20;
                    GameEngine slot2 = new GameEngine(98);
                    node.slots[2] = slot2;
                    GameEngine achievements = new GameEngine(139);
                    node.slots[21] = achievements;
                    GameEngine slot8 = new GameEngine((GameEngine) node.slots[11], 195);
                    node.slots[8] = slot8;
                    GameEngine slot9 = new GameEngine(157);
                    node.slots[9] = slot9;
                    GameEngine slot12 = new GameEngine(59);
                    node.slots[12] = slot12;
                    GameEngine[] labels = new GameEngine[2];
                    ShortSeq empty = new ShortSeq();
                    ShortSeq prefix = new ShortSeq(DrawCommands.copyOf(GameCore.encodeString("a").values, empty));
                    // Both labels are built with Util.groupOf on the labels array while it is
                    // still being filled.
                    labels[0] = new GameEngine(DrawCommands.copyOf(new ShortSeq(1).values, prefix), Util.groupOf(labels), 8, 84);
                    labels[1] = new GameEngine(DrawCommands.copyOf(new ShortSeq(2).values, prefix), Util.groupOf(labels), 8, 84);
                    node.slots[6] = labels;
                    GameEngine slot1 = new GameEngine(80);
                    node.slots[1] = slot1;
                    GameEngine slot18 = new GameEngine(62);
                    node.slots[18] = slot18;
                    GameEngine slot17 = new GameEngine(155);
                    node.slots[17] = slot17;
                    GameEngine slot16 = new GameEngine(179);
                    node.slots[16] = slot16;
                    GameEngine slot5 = new GameEngine(132);
                    node.slots[5] = slot5;
                    GameEngine slot22 = new GameEngine(53);
                    node.slots[22] = slot22;
                    GameEngine slot19 = new GameEngine(122);
                    node.slots[19] = slot19;
                    GameEngine hints = new GameEngine(88);
                    node.slots[23] = hints;
                    GameEngine slot10 = new GameEngine(186);
                    node.slots[10] = slot10;
                    GameEngine holder = (GameEngine) node.slots[5];
                    GameEngine holderChild = (GameEngine) node.slots[17];
                    // The holder in slot 5 keeps slot 18 in its slot 1 and slot 17 in its slot 0.
                    holder.slots[1] = (GameEngine) node.slots[18];
                    holder.slots[0] = holderChild;
                    GameEngine inventory = new GameEngine(38);
                    node.slots[0] = inventory;
                    // Slot 4 is an array of 20 panels. Each panel is configured through
                    // GameCore.configure with its number, four codes and a last value, then stored
                    // at the index its own getTypeValue gives.
                    node.slots[4] = new GameEngine[20];
                    GameEngine slot3 = new GameEngine(91);
                    node.slots[3] = slot3;
                    int[] codes3 = new int[4];
                    codes3[0] = 25;
                    codes3[1] = 24;
                    codes3[2] = 25;
                    codes3[3] = 26;
                    GameEngine panel3 = new GameEngine(156);
                    GameCore.configure(3, codes3, 4, 2, panel3);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel3)] = panel3;
                    int[] codes6 = new int[4];
                    codes6[0] = 25;
                    codes6[1] = 24;
                    codes6[2] = 25;
                    codes6[3] = 21;
                    GameEngine panel6 = new GameEngine(112);
                    GameCore.configure(6, codes6, 4, 1, panel6);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel6)] = panel6;
                    int[] codes7 = new int[4];
                    codes7[0] = 25;
                    codes7[1] = 24;
                    codes7[2] = 25;
                    codes7[3] = 22;
                    GameEngine panel7 = new GameEngine(112);
                    GameCore.configure(7, codes7, 4, 1, panel7);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel7)] = panel7;
                    int[] codes8 = new int[4];
                    codes8[0] = 25;
                    codes8[1] = 24;
                    codes8[2] = 25;
                    codes8[3] = 23;
                    GameEngine panel8 = new GameEngine(112);
                    GameCore.configure(8, codes8, 4, 1, panel8);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel8)] = panel8;
                    int[] codes9 = new int[4];
                    codes9[0] = 25;
                    codes9[1] = 24;
                    codes9[2] = 25;
                    codes9[3] = 24;
                    GameEngine panel9 = new GameEngine(112);
                    GameCore.configure(9, codes9, 4, 1, panel9);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel9)] = panel9;
                    int[] codes10 = new int[4];
                    codes10[0] = 25;
                    codes10[1] = 24;
                    codes10[2] = 26;
                    codes10[3] = 19;
                    GameEngine panel10 = new GameEngine(112);
                    GameCore.configure(10, codes10, 4, 0, panel10);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel10)] = panel10;
                    int[] codes14 = new int[4];
                    codes14[0] = 25;
                    codes14[1] = 25;
                    codes14[2] = 25;
                    codes14[3] = 26;
                    GameEngine panel14 = new GameEngine(183);
                    GameCore.configure(14, codes14, 4, 8, panel14);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel14)] = panel14;
                    int[] codes15 = new int[4];
                    codes15[0] = 25;
                    codes15[1] = 25;
                    codes15[2] = 26;
                    codes15[3] = 26;
                    GameEngine panel15 = new GameEngine(171);
                    GameCore.configure(15, codes15, 4, 0, panel15);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel15)] = panel15;
                    int[] codes16 = new int[4];
                    codes16[0] = 25;
                    codes16[1] = 26;
                    codes16[2] = 26;
                    codes16[3] = 25;
                    GameEngine panel16 = new GameEngine(171);
                    GameCore.configure(16, codes16, 4, 0, panel16);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel16)] = panel16;
                    int[] codes17 = new int[4];
                    codes17[0] = 24;
                    codes17[1] = 24;
                    codes17[2] = 24;
                    codes17[3] = 24;
                    GameEngine panel17 = new GameEngine(171);
                    GameCore.configure(17, codes17, 4, 0, panel17);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel17)] = panel17;
                    int[] codes4 = new int[4];
                    codes4[0] = 24;
                    codes4[1] = 24;
                    codes4[2] = 24;
                    codes4[3] = 25;
                    GameEngine panel4 = new GameEngine(171);
                    GameCore.configure(4, codes4, 4, 0, panel4);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel4)] = panel4;
                    int[] codes13 = new int[4];
                    codes13[0] = 25;
                    codes13[1] = 26;
                    codes13[2] = 26;
                    codes13[3] = 26;
                    GameEngine panel13 = new GameEngine(171);
                    GameCore.configure(13, codes13, 4, 0, panel13);
                    ((GameEngine[]) node.slots[4])[getTypeValue(panel13)] = panel13;
                    GameEngine choices = new GameEngine(148);
                    node.slots[7] = choices;
                    GameEngine slot15 = new GameEngine(55);
                    node.slots[15] = slot15;
                    return;
                }
            case 85:
                {
                    // Type 85 ensures the buffer and resets the session in slot 28 part by part.
                    // The heavier setup runs only while round is set, and round is cleared so that
                    // it runs once.
                    ensureBuffers(node);
                    ((GameEngine) node.slots[28]).stage = 0;
                    GameLogic.setMode((byte) 8, (GameEngine) node.slots[15]);
                    GameEngine session = (GameEngine) node.slots[28];
                    GameCore.resetNode((GameEngine) session.slots[13]);
                    GameCore.resetNode((GameEngine) session.slots[17]);
                    GameCore.resetNode((GameEngine) session.slots[16]);
                    GameCore.resetNode((GameEngine) session.slots[8]);
                    GameCore.resetNode((GameEngine) session.slots[7]);
                    GameCore.resetNode((GameEngine) session.slots[9]);
                    GameCore.resetNode((GameEngine) session.slots[14]);
                    GameCore.resetNode((GameEngine) session.slots[15]);
                    GameCore.resetNode((GameEngine) session.slots[10]);
                    GameCore.resetNode((GameEngine) session.slots[11]);
                    GameCore.resetNode((GameEngine) session.slots[12]);
                    if (node.round != 0) {
                        node.round = 0;
                        // The seat displays get a seat view for each seat, from the table layout.
                        initNode((GameEngine) node.slots[29]);
                        // The session gets a new type-75 summary in slot 1 and this node in slot
                        // 5, and each of its parts links back to that owner through registerChild.
                        GameEngine state = (GameEngine) node.slots[28];
                        GameEngine summary = new GameEngine(75);
                        state.slots[1] = summary;
                        state.slots[5] = node;
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[13]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[17]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[16]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[8]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[7]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[9]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[14]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[15]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[10]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[11]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[12]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[2]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[3]);
                        registerChild((GameEngine) state.slots[5], (GameEngine) state.slots[4]);
                        GameEngine root = DrawCommands.getRoot();
                        state.slots[18] = root;
                        state.slots[19] = (GameEngine) ((GameEngine) state.slots[18]).slots[8];
                        Vector items = new Vector<>(0, 32);
                        collectVisible(items, (GameEngine) state.slots[19]);
                        // With at least two seats of non-zero action code, the summary's slot-7
                        // vector takes them, and the selected position is stored with slot 19's
                        // bytes.
                        if (items.size() >= 2) {
                            copyVector(items, (Vector) ((GameEngine) state.slots[1]).slots[7]);
                            int selected = indexOfSelected(items, (GameEngine) state.slots[18]);
                            DrawCommands.storeBytes((byte[]) ((GameEngine) state.slots[19]).slots[5], selected, (GameEngine) state.slots[1]);
                        }
                        items.removeAllElements();
                        GameCore.attach((GameEngine) state.slots[1], (GameEngine) getRootEngine().slots[8]);
                        // Int 0 is the count DrawCommands.countOf gives for the root, and ints 1
                        // to 5 are multiples of it: with 4, ints 1, 3 and 5 are 100, int 2 is 40
                        // and int 4 is 8.
                        DrawCommands.setInt(0, DrawCommands.countOf((GameEngine) state.slots[18]), state);
                        DrawCommands.setInt(1, getIntValue(0, state) * 25, state);
                        DrawCommands.setInt(3, getIntValue(0, state) * 25, state);
                        DrawCommands.setInt(5, getIntValue(0, state) * 25, state);
                        DrawCommands.setInt(2, getIntValue(0, state) * 10, state);
                        DrawCommands.setInt(4, getIntValue(0, state) * 2, state);
                        // A count of 0 activates the session child in slot 13 as the current
                        // panel. Any other count applies that mode and clears the owner's slots
                        // 16, 27 and 29, which leaves slot 6 as it was, and slot 6 is then passed
                        // to DrawCommands.openPopup.
                        if ((byte) state.count == 0) {
                            state.slots[6] = (GameEngine) state.slots[13];
                            GameCore.activate((GameEngine) state.slots[6]);
                        } else {
                            DrawCommands.selectMode((byte) state.count, state);
                            GameEngine owner = (GameEngine) state.slots[5];
                            Util.clear((GameEngine) owner.slots[16]);
                            Util.clear((GameEngine) owner.slots[27]);
                            Util.clear((GameEngine) owner.slots[29]);
                        }
                        DrawCommands.openPopup((byte) state.state, (GameEngine) state.slots[6]);
                        ((GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[8]).stage = 1;
                    }
                    // On every call, the text from stack item 3 is copied into the title of slot
                    // 19 of the session, and the markers in slot 27 are refreshed.
                    DrawCommands.copyBuffer((ShortSeq) GameCore.getStackItem(3, (GameEngine) node.slots[6]), Util.getTitle((GameEngine) ((GameEngine) node.slots[28]).slots[19]));
                    bindScreen((GameEngine) node.slots[28], (GameEngine) node.slots[27]);
                    return;
                }
            case 87:
                ensureBuffers(node);
                // Type 87 always attaches its buffer to the list in root slot 8.
                GameCore.attach((GameEngine) node.slots[11], (GameEngine) getRootEngine().slots[8]);
                return;
            case 100:
                {
                    closeSlots(node);
                    // Type 100 hides slot 13's slot-4 node, sets its three selectors to 0, 1 and
                    // 0, relabels its rows, and shows a hint.
                    setVisible(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                    DrawCommands.selectIndex((GameEngine) node.slots[18], 0);
                    DrawCommands.selectIndex((GameEngine) node.slots[17], 1);
                    DrawCommands.selectIndex((GameEngine) node.slots[16], 0);
                    DrawCommands.setInt(7, Util.findIndex((GameEngine) node.slots[15], 0, -1), node);
                    refreshList(node);
                    Util.showHint((byte) 4, node, -80, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[23]);
                    return;
                }
            case 133:
                {
                    // Type 133 loads fixed coordinates, takes item 167 of the shared layout as its
                    // content in slot 12, and releases the layout.
                    GameEngine shared = GameCore.createNode(1474605);
                    GameEngine sharedData = (GameEngine) shared.slots[1];
                    GameCore.loadNodeState(132, 84, node);
                    GameEngine content = (GameEngine) GameCore.getStackItem(167, sharedData);
                    node.slots[12] = content;
                    release(shared);
                    return;
                }
            case 134:
                {
                    closeSlots(node);
                    GameEngine context = getRootEngine();
                    ((GameEngine) ((GameEngine) context.slots[12]).slots[11]).stage = 0;
                    if (!GameCore.isComplete((GameEngine) ((GameEngine) context.slots[12]).slots[15])) {
                        GameEngine menu = (GameEngine) node.slots[15];
                        int index = findChildIndex(menu, -29);
                        if (index >= 0) {
                            GameCore.removeChildAt(menu, index);
                        }
                    }
                    DrawCommands.setInt(7, Util.findIndex((GameEngine) node.slots[15], 0, -1), node);
                    node.slots[16] = (GameEngine) ((GameEngine) context.slots[12]).slots[0];
                    Util.bindItems((GameEngine) node.slots[6], (byte) 4, 4, 3, (GameEngine) node.slots[16]);
                    GameEngine header = (GameEngine) node.slots[13];
                    if (header.slots[2] != null) {
                        setVisible(false, (GameEngine) header.slots[2]);
                    }
                    setVisible(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                    GameEngine panel = (GameEngine) node.slots[13];
                    // Entries 5 and 4 of the game state's slot-0 array decide which item
                    // placements are made.
                    if (((GameEngine[]) ((GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[0]).slots[0])[5] != null) {
                        Util.setText((ShortSeq) GameCore.getStackItem(0, (GameEngine) ((GameEngine) panel.slots[0]).slots[1]), (GameEngine) panel.slots[1]);
                        GameEngine inventory = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[0];
                        DrawCommands.placeItem((byte) 5, (GameEngine) panel.slots[2], 0, inventory);
                    }
                    if (((GameEngine[]) ((GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[0]).slots[0])[4] != null) {
                        GameEngine inventory = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[0];
                        DrawCommands.placeItem((byte) 4, (GameEngine) panel.slots[4], 0, inventory);
                        GameEngine items = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[0];
                        DrawCommands.placeItem((byte) 4, (GameEngine) panel.slots[3], 1, items);
                    }
                    return;
                }
            case 164:
                {
                    closeSlots(node);
                    node.round = 1;
                    // Type 164 copies the round and stage bytes of game state slot 10 into count
                    // and seat, and selects int 6, or the default index when int 6 is 0.
                    node.count = (byte) ((GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[10]).round;
                    node.seat = (byte) ((GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[10]).stage;
                    int selected;
                    if (getIntValue(6, node) == 0) {
                        selected = GameCore.defaultIndex(node);
                    } else {
                        selected = getIntValue(6, node);
                    }
                    DrawCommands.selectIndex((GameEngine) node.slots[15], selected);
                    Util.initPanel(node);
                    // 6 means every slot is filled
                    int firstEmpty = 6;
                    for (int k = 0; k < 5; k++) {
                        if (!isSlotFilled(k, (GameEngine) node.slots[17])) {
                            firstEmpty = k;
                            break;
                        }
                    }
                    if (firstEmpty != 6) {
                        GameEngine bar = (GameEngine) GameCore.getStackItem(9, (GameEngine) node.slots[6]);
                        // The bar's x is 236 per slot, so a first empty slot of 2 puts it at 472,
                        // and its width becomes the width of slot 22 minus 472.
                        int offset = firstEmpty * 236;
                        GameCore.setPosition((short) offset, Util.getY(bar), bar);
                        GameCore.setDimensions((short) (DrawCommands.getWidth((GameEngine) node.slots[22]) - offset), DrawCommands.getSlotIndex(bar), bar);
                        setVisible(true, bar);
                    }
                    return;
                }
            case 181:
                closeSlots(node);
                setVisible(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                DrawCommands.setInt(7, Util.findIndex((GameEngine) node.slots[15], 0, -1), node);
                return;
            case 187:
                closeSlots(node);
                refreshMenu((GameEngine) node.slots[15]);
                return;
            case 193:
                closeSlots(node);
                DrawCommands.selectIndex((GameEngine) node.slots[15], getIntValue(6, node));
                return;
            case 198:
                return;
            case 207:
                node.slots[6] = null;
                node.slots[7] = null;
                return;
            default:
                {
                    // Every other type gets index status 2. When the panel in slot 7 has a slot-1
                    // link, it is moved back to the position saved in slot 8 before the
                    // type-specific content is set.
                    DrawCommands.setIndexStatus((byte) 2, node);
                    if (node.slots[7] != null && ((GameEngine) node.slots[7]).slots[1] != null) {
                        GameCore.setPosition(((short[]) node.slots[8])[0], ((short[]) node.slots[8])[1], (GameEngine) node.slots[7]);
                    }
                    switch (node.typeId) {
                        case 43:
                            {
                                GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                GameEngine titleLabel = (GameEngine) GameCore.getStackItem(7, layout);
                                GameEngine subtitleLabel = (GameEngine) GameCore.getStackItem(8, layout);
                                GameEngine bodyLabel = (GameEngine) GameCore.getStackItem(9, layout);
                                GameEngine texts = (GameEngine) ((GameEngine) node.slots[9]).slots[1];
                                int titleOffset;
                                // Type 43 uses title text 1 when count is non-zero and text 0
                                // otherwise.
                                if (node.count != 0) {
                                    titleOffset = 1;
                                } else {
                                    titleOffset = 0;
                                }
                                ShortSeq title = (ShortSeq) GameCore.getStackItem(0 + titleOffset, texts);
                                int locked;
                                // The locked text applies only when count is 0 and the flag for
                                // state is off. Locked bodies start at text 34 and others at 18,
                                // so with state = 3 the body is text 37 or text 21.
                                if (node.count == 0 && !((boolean[]) ((GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[21]).slots[1])[(byte) node.state]) {
                                    locked = 1;
                                } else {
                                    locked = 0;
                                }
                                ShortSeq subtitle = (ShortSeq) GameCore.getStackItem(2 + (byte) node.state, texts);
                                int bodyBase;
                                if (locked != 0) {
                                    bodyBase = 34;
                                } else {
                                    bodyBase = 18;
                                }
                                ShortSeq body = (ShortSeq) GameCore.getStackItem(bodyBase + (byte) node.state, texts);
                                Util.setText(title, titleLabel);
                                Util.setText(subtitle, subtitleLabel);
                                Util.setWrappedText(bodyLabel, body, true);
                                // The frame is fitted to the body's bottom only when the body's
                                // node 1 fails hasFlag.
                                if (!DrawCommands.hasFlag(DrawCommands.getNode(1, bodyLabel))) {
                                    GameEngine frame = (GameEngine) GameCore.getStackItem(6, layout);
                                    short height = (short) (Util.getY(bodyLabel) + DrawCommands.getSlotIndex(bodyLabel));
                                    GameCore.setDimensions(DrawCommands.getWidth(frame), height, frame);
                                    Util.alignTo(frame, (GameEngine) node.slots[7]);
                                }
                                if (node.count != 0) {
                                    applyShortPair(1, false, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[14]);
                                }
                                break;
                            }
                        case 48:
                            {
                                GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                GameEngine root = DrawCommands.getRoot();
                                GameEngine rootData = (GameEngine) root.slots[1];
                                Slot[] results = (Slot[]) ((GameEngine) root.slots[1]).slots[6];
                                // For type 48, int 5 is half of DrawCommands.computeSlot of the
                                // root, and the first two result Slots of the root's data are
                                // copied into slots 12 and 11.
                                DrawCommands.setInt(5, DrawCommands.computeSlot(root) / 2, node);
                                node.index = 0;
                                node.state = 0;
                                node.count = 0;
                                Util.copySlot(results[0], (Slot) node.slots[12]);
                                Util.copySlot(results[1], (Slot) node.slots[11]);
                                ShortSeq heading;
                                // For a type-2 second result: when the root's int 2 equals its
                                // value, state and index become 1 and that result becomes the
                                // total; otherwise the value is shown in label 1.
                                if (((Slot) node.slots[11]).type == 2) {
                                    if (getIntValue(2, rootData) - ((Slot) node.slots[11]).value == 0) {
                                        node.state = 1;
                                        node.index = 1;
                                        Util.copySlot((Slot) node.slots[11], (Slot) node.slots[10]);
                                    } else {
                                        Util.setText(new ShortSeq(((Slot) node.slots[11]).value), ((GameEngine[]) node.slots[18])[1]);
                                        setVisible(true, ((GameEngine[]) node.slots[18])[1]);
                                    }
                                    heading = (ShortSeq) GameCore.getStackItem(15, layout);
                                } else {
                                    heading = (ShortSeq) GameCore.getStackItem(14, layout);
                                    setVisible(false, ((GameEngine[]) node.slots[18])[1]);
                                }
                                Util.setText(heading, ((GameEngine[]) node.slots[18])[0]);
                                // used counts the results whose type is not -1.
                                int used = 0;
                                for (int k = 0; k < 4; k++) {
                                    if (results[k].type != -1) {
                                        used++;
                                    }
                                }
                                // With all four results present, equal values in results 2 and 3
                                // make the third the total, with index 1. Different values show a
                                // caption chosen by the third's type and show the third's value as
                                // int 4, while the fourth becomes the total.
                                if (used == 4) {
                                    Slot third = results[2];
                                    if (third.value == results[3].value) {
                                        Util.copySlot(third, (Slot) node.slots[10]);
                                        Slot target = (Slot) node.slots[14];
                                        Util.copySlot(Util.copySlot(third, (Slot) node.slots[13]), target);
                                        DrawCommands.setInt(4, ((Slot) node.slots[14]).value, node);
                                        node.index = 1;
                                    } else {
                                        ShortSeq caption;
                                        if (third.type == 3) {
                                            caption = (ShortSeq) GameCore.getStackItem(16, layout);
                                        } else {
                                            caption = (ShortSeq) GameCore.getStackItem(17, layout);
                                        }
                                        Util.copySlot(third, (Slot) node.slots[14]);
                                        Util.copySlot(results[3], (Slot) node.slots[13]);
                                        Util.copySlot((Slot) node.slots[13], (Slot) node.slots[10]);
                                        DrawCommands.setInt(4, ((Slot) node.slots[14]).value, node);
                                        Util.setText(caption, ((GameEngine[]) node.slots[18])[2]);
                                        GameEngine amountLabel = ((GameEngine[]) node.slots[18])[3];
                                        Util.setText(new ShortSeq(getIntValue(4, node)), amountLabel);
                                    }
                                } else if (used == 2 && getIntValue(2, rootData) - ((Slot) node.slots[11]).value != 0) {
                                    // With two results and a second value that differs from the
                                    // root's int 2, count and index become 1. Every other case
                                    // takes the second result as the total.
                                    node.count = 1;
                                    node.index = 1;
                                } else {
                                    node.index = 1;
                                    Util.copySlot((Slot) node.slots[11], (Slot) node.slots[10]);
                                }
                                GameEngine totalLabel = ((GameEngine[]) node.slots[18])[4];
                                Util.setText(new ShortSeq(((Slot) node.slots[10]).value), totalLabel);
                                // Only while index is still 0 is the menu moved so that the digits
                                // of slot 13's value end at x 64; three digits of width 8 put it
                                // at 40.
                                if (node.index == 0) {
                                    ShortSeq digits = new ShortSeq(((Slot) node.slots[13]).value);
                                    GameEngine shared = GameCore.createNode(3047517);
                                    GameEngine font = (GameEngine) GameCore.getStackItem(1, (GameEngine) shared.slots[1]);
                                    release(shared);
                                    int charWidth = Util.charWidth((short) 52, false, false, font);
                                    int width = GameCore.lengthOf(digits.values) * charWidth;
                                    GameEngine menu = (GameEngine) node.slots[15];
                                    GameCore.setPosition((short) (64 - width), Util.getY((GameEngine) node.slots[15]), menu);
                                }
                                break;
                            }
                        case 71:
                            {
                                GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                GameEngine titleLabel = (GameEngine) GameCore.getStackItem(7, layout);
                                GameEngine subtitleLabel = (GameEngine) GameCore.getStackItem(8, layout);
                                GameEngine bodyLabel = (GameEngine) GameCore.getStackItem(9, layout);
                                GameEngine texts = (GameEngine) ((GameEngine) node.slots[9]).slots[1];
                                ShortSeq title = (ShortSeq) GameCore.getStackItem(0, texts);
                                ShortSeq subtitle = (ShortSeq) GameCore.getStackItem(1, texts);
                                Util.setText(title, titleLabel);
                                Util.setText(subtitle, subtitleLabel);
                                // Type 71 fills the body with the template whose token is replaced
                                // by loadText of int 1.
                                ShortSeq token = new ShortSeq(GameCore.encodeString("[CASINO]"));
                                ShortSeq template = (ShortSeq) GameCore.getStackItem(2, (GameEngine) ((GameEngine) node.slots[9]).slots[1]);
                                ShortSeq amountText = loadText(getIntValue(1, node));
                                ShortSeq message = new ShortSeq(template);
                                GameCore.replaceToken(message, token, amountText);
                                Util.setWrappedText(bodyLabel, message, true);
                                if (!DrawCommands.hasFlag(DrawCommands.getNode(1, bodyLabel))) {
                                    GameEngine frame = (GameEngine) GameCore.getStackItem(6, layout);
                                    short height = (short) (Util.getY(bodyLabel) + DrawCommands.getSlotIndex(bodyLabel));
                                    GameCore.setDimensions(DrawCommands.getWidth(frame), height, frame);
                                    Util.alignTo(frame, (GameEngine) node.slots[7]);
                                }
                                applyShortPair(1, false, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[14]);
                                break;
                            }
                        case 78:
                            {
                                GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                GameEngine leftLabel = (GameEngine) GameCore.getStackItem(7, layout);
                                GameEngine rightLabel = (GameEngine) GameCore.getStackItem(8, layout);
                                // Type 78 shows ints 4 and 2 as numbers after a cast through byte,
                                // so values above 127 wrap.
                                GameCore.setNumber((short) (byte) getIntValue(4, node), leftLabel);
                                GameCore.setNumber((short) (byte) getIntValue(2, node), rightLabel);
                                // With int 1 set, the two boxes take their texts and widths from
                                // items int 1 to int 1 + 3 and share the larger width.
                                if (getIntValue(1, node) != -1) {
                                    GameEngine texts = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                    GameEngine leftBox = (GameEngine) GameCore.getStackItem(7, texts);
                                    GameEngine rightBox = (GameEngine) GameCore.getStackItem(8, texts);
                                    ShortSeq leftText = (ShortSeq) GameCore.getStackItem(getIntValue(1, node), texts);
                                    int leftWidth = (Integer) GameCore.getStackItem(getIntValue(1, node) + 1, texts);
                                    ShortSeq rightText = (ShortSeq) GameCore.getStackItem(getIntValue(1, node) + 2, texts);
                                    int rightWidth = (Integer) GameCore.getStackItem(getIntValue(1, node) + 3, texts);
                                    if (leftWidth > rightWidth) {
                                        rightWidth = leftWidth;
                                    }
                                    short width = (short) rightWidth;
                                    GameEngine leftInner = DrawCommands.getNode(0, leftBox);
                                    GameEngine rightInner = DrawCommands.getNode(0, rightBox);
                                    short margin = DrawCommands.getWidth(DrawCommands.getNode(0, DrawCommands.getNode(1, (GameEngine) node.slots[10])));
                                    GameCore.setDimensions(width, DrawCommands.getSlotIndex(leftInner), leftInner);
                                    Util.setText(leftText, leftInner);
                                    GameCore.setDimensions(width, DrawCommands.getSlotIndex(leftBox), leftBox);
                                    GameCore.setDimensions(width, DrawCommands.getSlotIndex(rightInner), rightInner);
                                    Util.setText(rightText, rightInner);
                                    GameCore.setDimensions(width, DrawCommands.getSlotIndex(rightBox), rightBox);
                                    GameEngine box = (GameEngine) node.slots[10];
                                    GameCore.setDimensions((short) (width + 2 * margin), DrawCommands.getSlotIndex((GameEngine) node.slots[10]), box);
                                    GameEngine centered = (GameEngine) node.slots[10];
                                    // The button box is centred in the width of slot 4: (width of
                                    // slot 4 - (width + 2 * margin)) / 2.
                                    GameCore.setPosition((short) ((DrawCommands.getWidth((GameEngine) node.slots[4]) - (width + 2 * margin)) / 2), Util.getY((GameEngine) node.slots[10]), centered);
                                }
                                // The message text is loaded from item int 3 only once and then
                                // kept in slot 9.
                                if (node.slots[9] == null) {
                                    ShortSeq message = (ShortSeq) GameCore.getStackItem(getIntValue(3, node), layout);
                                    node.slots[9] = message;
                                }
                                GameEngine textBox = (GameEngine) GameCore.getStackItem(5, layout);
                                GameEngine buttonBox = (GameEngine) node.slots[10];
                                ShortSeq text = (ShortSeq) node.slots[9];
                                GameEngine line = ((GameEngine[]) textBox.slots[6])[0];
                                setParent(null, line);
                                Util.setText(new ShortSeq(text), line);
                                short textHeight = (short) (getShortValue(1, line) * GameCore.getDefaultLevel(line));
                                GameCore.setDimensions(makeShortPair(DrawCommands.getWidth(textBox), DrawCommands.getSlotIndex(textBox))[0], textHeight, textBox);
                                setParent(textBox, line);
                                short textX = makeShortPair(getX(textBox), Util.getY(textBox))[0];
                                GameEngine container = (GameEngine) textBox.slots[1];
                                short containerHeight = makeShortPair(DrawCommands.getWidth(container), DrawCommands.getSlotIndex(container))[1];
                                int contentHeight = textHeight + makeShortPair(DrawCommands.getWidth(buttonBox), DrawCommands.getSlotIndex(buttonBox))[1];
                                // The text box is centred vertically together with its buttons: a
                                // container of 160, text of 40 and buttons of 20 give (160 - 61) /
                                // 2 = 49.
                                GameCore.setPosition(textX, (short) ((containerHeight - (contentHeight + 1)) / 2), textBox);
                                short boxX = makeShortPair(getX(buttonBox), Util.getY(buttonBox))[0];
                                int boxY = makeShortPair(getX(textBox), Util.getY(textBox))[1] + textHeight;
                                // The button box sits 1 below the text box's bottom.
                                GameCore.setPosition(boxX, (short) (boxY + 1), buttonBox);
                                Util.setWrappedText(textBox, text, false);
                                DrawCommands.selectIndex((GameEngine) node.slots[10], 0);
                                break;
                            }
                        case 79:
                            {
                                GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                boolean showResult;
                                // Type 79 shows the result panel when its round byte is 7 and the
                                // message panel otherwise.
                                if ((byte) node.round == 7) {
                                    showResult = true;
                                } else {
                                    showResult = false;
                                }
                                GameEngine resultPanel = (GameEngine) GameCore.getStackItem(7, layout);
                                setVisible(showResult, resultPanel);
                                GameEngine messagePanel = (GameEngine) GameCore.getStackItem(10, layout);
                                boolean hidden;
                                if (!showResult) {
                                    hidden = true;
                                } else {
                                    hidden = false;
                                }
                                setVisible(hidden, messagePanel);
                                if (showResult) {
                                    GameEngine rootData = (GameEngine) DrawCommands.getRoot().slots[1];
                                    Slot hand = (Slot) rootData.slots[5];
                                    GameEngine icon = (GameEngine) GameCore.getStackItem(5, layout);
                                    int iconIndex = 18;
                                    int chance = 0;
                                    byte street = Util.mapIndex((byte) DrawCommands.getRoot().seat);
                                    // A street of -1 takes the chance from the decoded
                                    // bytes. Otherwise the base from slot 13 is combined with slot
                                    // 12 as base + (256 - base) * extra / 256, and a negative base
                                    // leaves the chance at 0.
                                    if (street == -1) {
                                        // For a street of -1, the chance is Util.scaleValue of the
                                        // rank that rankPair gives the root data's slot-1 bytes.
                                        chance = Util.scaleValue(decodeValue((byte[]) rootData.slots[1]));
                                    } else if (((int[]) rootData.slots[13])[street] >= 0) {
                                        if (((int[]) rootData.slots[12])[street] >= 0) {
                                            // For example, a base of 128 and extra of 64 give 128
                                            // + 128 * 64 / 256 = 160.
                                            chance = ((int[]) rootData.slots[13])[street] + (int) ((long) (256
                                                    - ((int[]) rootData.slots[13])[street]) * ((int[]) rootData.slots[12])[street] >> 8);
                                        } else {
                                            chance = ((int[]) rootData.slots[13])[street];
                                        }
                                    }
                                    // Convert the 0..256 chance into a percentage
                                    int percent = chance * 100 >> 8;
                                    // Icon 18 is used below 40 percent, 19 from 40 to 79, and 20
                                    // from 80.
                                    if (percent >= 40 && percent < 80) {
                                        iconIndex = 19;
                                    } else if (percent >= 80) {
                                        iconIndex = 20;
                                    }
                                    Util.setText((ShortSeq) GameCore.getStackItem(iconIndex, layout), icon);
                                    GameEngine handLabel = (GameEngine) GameCore.getStackItem(6, layout);
                                    ShortSeq handName = (ShortSeq) GameCore.getStackItem(11 + hand.type, layout);
                                    ShortSeq description = new ShortSeq();
                                    // Below 40 percent, hand types other than 0 and 1 get text 17
                                    // in front of their name.
                                    if (percent < 40 && hand.type != 0 && hand.type != 1) {
                                        DrawCommands.append(((ShortSeq) GameCore.getStackItem(17, layout)).values, description);
                                    }
                                    DrawCommands.append(handName.values, description);
                                    // Hand types 2, 3 and 4 add a space and their value.
                                    if (hand.type == 4 || hand.type == 3 || hand.type == 2) {
                                        DrawCommands.append(GameCore.encodeString(" ").values, description);
                                        DrawCommands.append(new ShortSeq(hand.value).values, description);
                                    }
                                    Util.setText(description, handLabel);
                                    int bottom = Util.getY(handLabel) + DrawCommands.getSlotIndex(handLabel);
                                    GameCore.setDimensions(DrawCommands.getWidth(resultPanel), (short) bottom, resultPanel);
                                    GameCore.setPosition(getX(resultPanel), (short) ((DrawCommands.getSlotIndex((GameEngine) node.slots[7]) - bottom) / 2), resultPanel);
                                    break;
                                }
                                // Without a result, the message body is item 21, and the panel is
                                // fitted to one line when the scroll part fails hasFlag.
                                GameEngine messageBox = (GameEngine) GameCore.getStackItem(9, layout);
                                Util.setWrappedText(messageBox, (ShortSeq) GameCore.getStackItem(21, layout), false);
                                GameEngine scrollBar = DrawCommands.getNode(1, messageBox);
                                if (!DrawCommands.hasFlag(scrollBar)) {
                                    GameEngine content = DrawCommands.getNode(0, messageBox);
                                    short lineHeight = DrawCommands.getSlotIndex(((GameEngine[]) messageBox.slots[6])[0]);
                                    GameCore.setDimensions(DrawCommands.getWidth(content), lineHeight, content);
                                    GameCore.setPosition(getX(scrollBar), (short) (DrawCommands.getSlotIndex(content) - DrawCommands.getSlotIndex(scrollBar)), scrollBar);
                                    GameCore.setDimensions(DrawCommands.getWidth(messageBox), lineHeight, messageBox);
                                    GameCore.setDimensions(DrawCommands.getWidth(messageBox), (short) (Util.getY(messageBox) + DrawCommands.getSlotIndex(messageBox)), messagePanel);
                                    GameCore.setPosition(getX(messagePanel), (short) ((DrawCommands.getSlotIndex((GameEngine) node.slots[7]) - DrawCommands.getSlotIndex(messagePanel)) / 2), messagePanel);
                                }
                                break;
                            }
                        case 90:
                            // Type 90 picks its panel by round byte and sets its display time in
                            // int 1.
                            switch ((byte) node.round) {
                                case 13:
                                    {
                                        DrawCommands.setInt(1, 2500, node);
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(5, layout);
                                        node.slots[7] = panel;
                                        GameEngine label = (GameEngine) GameCore.getStackItem(6, layout);
                                        Util.setText(numberText(getLevel((GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[11])), label);
                                        break;
                                    }
                                case 14:
                                    {
                                        DrawCommands.setInt(1, 3500, node);
                                        int cue = 25;
                                        GameEngine seats = (GameEngine) ((GameEngine) node.slots[9]).slots[8];
                                        Vector winners = new Vector<>(0, 32);
                                        // The level is the seats' int 3 minus 1. The winners vector
                                        // must get at least one element, or elementAt(0) and the
                                        // division by size fail.
                                        int level = getIntValue(3, seats) - 1;
                                        Util.collectInto(winners, level, seats);
                                        GameEngine winner = (GameEngine) winners.elementAt(0);
                                        // Only the low 4 bits of the winner's int 3 are used
                                        // as the hand rank, so handRank is 0..15 and picks text 32 +
                                        // handRank.
                                        byte handRank = (byte) (getIntValue(3, winner) & 0xf);
                                        // The sum for the level is split evenly over the winners
                                        // with the remainder dropped, so 250 over 2 gives 125.
                                        int share = Util.sumFor(level, seats) / winners.size();
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(7, layout);
                                        node.slots[7] = panel;
                                        GameEngine body = (GameEngine) GameCore.getStackItem(8, layout);
                                        GameEngine levelLabel = (GameEngine) GameCore.getStackItem(9, layout);
                                        // Levels after the first show label text 42 + (level - 1)
                                        // and no body offset; the first level hides the label
                                        // and moves the body down 8.
                                        if (level > 0) {
                                            Util.setText((ShortSeq) GameCore.getStackItem(42 + (level - 1), layout), levelLabel);
                                            setVisible(true, levelLabel);
                                            GameCore.setScroll((short) 0, (short) 0, body);
                                        } else {
                                            setVisible(false, levelLabel);
                                            GameCore.setScroll((short) 0, (short) 8, body);
                                        }
                                        ShortSeq title;
                                        // Several winners take title 31. A single winner that
                                        // passes DrawCommands.hasMarker takes title 29, with cue
                                        // 14 for a rank of 4 or more and cue 2 below. Otherwise
                                        // the winner's name from slot 4 takes suffix 30, with cue
                                        // 13 when the seats' title is highlighted.
                                        if (winners.size() > 1) {
                                            title = (ShortSeq) GameCore.getStackItem(31, layout);
                                        } else if (DrawCommands.hasMarker(winner)) {
                                            title = (ShortSeq) GameCore.getStackItem(29, layout);
                                            if (handRank >= 4) {
                                                cue = 14;
                                            } else {
                                                cue = 2;
                                            }
                                        } else {
                                            ShortSeq suffix = (ShortSeq) GameCore.getStackItem(30, layout);
                                            ShortSeq named = new ShortSeq((ShortSeq) winner.slots[4]);
                                            title = named;
                                            DrawCommands.append(suffix.values, named);
                                            if (DrawCommands.isHighlighted(Util.getTitle(seats))) {
                                                cue = 13;
                                            }
                                        }
                                        Util.setText(title, (GameEngine) GameCore.getStackItem(10, layout));
                                        GameEngine shareLabel = (GameEngine) GameCore.getStackItem(11, layout);
                                        Util.setText(new ShortSeq(share), shareLabel);
                                        GameEngine handLabel = (GameEngine) GameCore.getStackItem(12, layout);
                                        Util.setText((ShortSeq) GameCore.getStackItem(32 + handRank, layout), handLabel);
                                        // Cue 25 means none, so no cue is scheduled.
                                        if (25 != cue) {
                                            DrawCommands.scheduleCue(cue, false, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[14]);
                                        }
                                        winners.removeAllElements();
                                        break;
                                    }
                                case 15:
                                    {
                                        DrawCommands.setInt(1, 1500, node);
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(18, layout);
                                        node.slots[7] = panel;
                                        GameEngine label = (GameEngine) GameCore.getStackItem(19, layout);
                                        ShortSeq suffix = (ShortSeq) GameCore.getStackItem(28, layout);
                                        ShortSeq text = new ShortSeq(GameCore.nameOf((GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[11]));
                                        DrawCommands.append(suffix.values, text);
                                        Util.setText(text, label);
                                        break;
                                    }
                                case 16:
                                    {
                                        // Case 16 shows current / total, for example '3 / 10'.
                                        int current = GameCore.currentCount((GameEngine) node.slots[9]);
                                        int total = DrawCommands.computeSlot((GameEngine) node.slots[9]);
                                        DrawCommands.setInt(1, 1500, node);
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(15, layout);
                                        node.slots[7] = panel;
                                        GameEngine label = (GameEngine) GameCore.getStackItem(16, layout);
                                        Util.setText((ShortSeq) GameCore.getStackItem(24, layout), label);
                                        GameEngine progressLabel = (GameEngine) GameCore.getStackItem(17, layout);
                                        ShortSeq progress = GameCore.encodeString("");
                                        DrawCommands.append(new ShortSeq(current).values, progress);
                                        DrawCommands.append(GameCore.encodeString(" / ").values, progress);
                                        DrawCommands.append(new ShortSeq(total).values, progress);
                                        Util.setText(progress, progressLabel);
                                        break;
                                    }
                                case 18:
                                    {
                                        DrawCommands.setInt(1, 3000, node);
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(21, (GameEngine) ((GameEngine) node.slots[3]).slots[1]);
                                        node.slots[7] = panel;
                                        DrawCommands.scheduleCue(24, false, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[14]);
                                        break;
                                    }
                                case 20:
                                    {
                                        DrawCommands.setInt(1, 1500, node);
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(13, layout);
                                        node.slots[7] = panel;
                                        GameEngine label = (GameEngine) GameCore.getStackItem(14, layout);
                                        Util.setText((ShortSeq) GameCore.getStackItem(26, layout), label);
                                        DrawCommands.scheduleCue(23, false, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[14]);
                                        break;
                                    }
                                case 21:
                                    {
                                        DrawCommands.setInt(1, 1000, node);
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(20, (GameEngine) ((GameEngine) node.slots[3]).slots[1]);
                                        node.slots[7] = panel;
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 109:
                            {
                                GameEngine list = (GameEngine) GameCore.getStackItem(5, (GameEngine) ((GameEngine) node.slots[3]).slots[1]);
                                // Type 109 fills a list of 9 rows, each 14 high, from the layout
                                // through Util.fillList.
                                DrawCommands.setInt(1, 9, node);
                                GameCore.clearItems(node);
                                node.slots[9] = new GameEngine[9];
                                Util.fillList(9, 6, 0, (GameEngine) ((GameEngine) node.slots[3]).slots[1], list, (GameEngine[]) node.slots[9], false);
                                GameEngine rows = DrawCommands.getNode(0, list);
                                short rowsHeight = DrawCommands.getSlotIndex(rows);
                                GameEngine scrollBar = DrawCommands.getNode(1, list);
                                short barHeight = DrawCommands.getSlotIndex(scrollBar);
                                int visibleRows = rowsHeight / 14;
                                int itemCount = getIntValue(1, node);
                                int height;
                                // When there are more items than fit, the rows area is as tall as
                                // the visible rows, and the scroll bar sits at the list's bottom.
                                if (itemCount > visibleRows) {
                                    height = 14 * visibleRows;
                                    GameCore.setPosition(getX(scrollBar), (short) (DrawCommands.getSlotIndex(list) - barHeight), scrollBar);
                                } else {
                                    // Shrink the list to its items and center it with its header
                                    GameEngine header = (GameEngine) GameCore.getStackItem(15, (GameEngine) ((GameEngine) node.slots[3]).slots[1]);
                                    height = 14 * itemCount;
                                    short headerHeight = DrawCommands.getSlotIndex(header);
                                    // When the items fit, header and list are centred within 167
                                    // below a top margin of 3. A header of 20 and 3 items give a
                                    // list of 42, header y 3 + (167 - 64) / 2 = 54, and list y 76.
                                    short headerY = (short) (3 + (167 - (short) (headerHeight + 2 + height)) / 2);
                                    int headerBottom = headerY + DrawCommands.getSlotIndex(header);
                                    short listY = (short) (headerBottom + 2);
                                    GameCore.setPosition(getX(header), headerY, header);
                                    GameCore.setPosition(getX(list), listY, list);
                                    GameCore.setDimensions(DrawCommands.getWidth(list), (short) (height + barHeight), list);
                                    GameCore.setPosition(getX(scrollBar), (short) (DrawCommands.getSlotIndex(list) - barHeight), scrollBar);
                                }
                                GameCore.setDimensions(DrawCommands.getWidth(rows), (short) height, rows);
                                GameCore.relayout(list);
                                GameCore.finishLayout(list);
                                break;
                            }
                        case 128:
                            {
                                node.slots[9] = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                GameEngine rows = DrawCommands.getNode(0, (GameEngine) node.slots[10]);
                                node.slots[11] = rows;
                                DrawCommands.setInt(2, 0, node);
                                // Type 128 with count set gets 13 rows and the long stat block;
                                // with count 0 it gets 4 rows.
                                if (node.count != 0) {
                                    GameCore.setItemCount(13, (GameEngine) node.slots[10]);
                                } else {
                                    GameCore.setItemCount(4, (GameEngine) node.slots[10]);
                                }
                                if (node.count != 0) {
                                    Util.markLine(23, node);
                                    ShortSeq line = GameCore.encodeString("");
                                    // Each line is written into the slot-9 layout through setLine,
                                    // with Util.markLine between lines.
                                    DrawCommands.append(new ShortSeq(Util.lookupStat(getIntValue(1, node), 2)).values, line);
                                    setLine(11, line, node);
                                    Util.markLine(24, node);
                                    ShortSeq ratio = GameCore.encodeString("");
                                    DrawCommands.append(new ShortSeq(DrawCommands.getLevelValue(getIntValue(1, node), 0, 2, false) / 2).values, ratio);
                                    DrawCommands.append(GameCore.encodeString(" / ").values, ratio);
                                    DrawCommands.append(new ShortSeq(DrawCommands.getLevelValue(getIntValue(1, node), 0, 2, false)).values, ratio);
                                    setLine(12, ratio, node);
                                    Util.markLine(25, node);
                                    ShortSeq unit = (ShortSeq) GameCore.getStackItem(32, (GameEngine) node.slots[9]);
                                    ShortSeq amount = GameCore.encodeString("");
                                    DrawCommands.append(new ShortSeq(5).values, amount);
                                    DrawCommands.append(GameCore.encodeString(" ").values, amount);
                                    DrawCommands.append(unit.values, amount);
                                    setLine(13, amount, node);
                                    Util.markLine(26, node);
                                    ShortSeq firstCount = GameCore.encodeString("");
                                    DrawCommands.append(new ShortSeq(Util.lookupCount(getIntValue(1, node), 0)).values, firstCount);
                                    setLine(14, firstCount, node);
                                    Util.markLine(27, node);
                                    ShortSeq secondCount = GameCore.encodeString("");
                                    DrawCommands.append(new ShortSeq(Util.lookupCount(getIntValue(1, node), 1)).values, secondCount);
                                    setLine(15, secondCount, node);
                                    Util.markLine(28, node);
                                    ShortSeq thirdCount = GameCore.encodeString("");
                                    DrawCommands.append(new ShortSeq(Util.lookupCount(getIntValue(1, node), 2)).values, thirdCount);
                                    setLine(16, thirdCount, node);
                                    Util.markLine(29, node);
                                    ShortSeq fourthCount = GameCore.encodeString("");
                                    DrawCommands.append(new ShortSeq(Util.lookupCount(getIntValue(1, node), 3)).values, fourthCount);
                                    setLine(17, fourthCount, node);
                                    Util.markLine(30, node);
                                    ShortSeq fifthCount = GameCore.encodeString("");
                                    DrawCommands.append(new ShortSeq(Util.lookupCount(getIntValue(1, node), 4)).values, fifthCount);
                                    setLine(18, fifthCount, node);
                                    Util.markLine(31, node);
                                }
                                setLine(7, loadText(getIntValue(1, node)), node);
                                Util.markLine(19, node);
                                ShortSeq baseLine = GameCore.encodeString("");
                                DrawCommands.append(new ShortSeq(Util.lookupStat(getIntValue(1, node), 1)).values, baseLine);
                                setLine(8, baseLine, node);
                                Util.markLine(20, node);
                                ShortSeq baseRatio = GameCore.encodeString("");
                                DrawCommands.append(new ShortSeq(DrawCommands.getLevelValue(getIntValue(1, node), 0, 1, false) / 2).values, baseRatio);
                                DrawCommands.append(GameCore.encodeString(" / ").values, baseRatio);
                                DrawCommands.append(new ShortSeq(DrawCommands.getLevelValue(getIntValue(1, node), 0, 1, false)).values, baseRatio);
                                setLine(9, baseRatio, node);
                                Util.markLine(21, node);
                                ShortSeq baseUnit = (ShortSeq) GameCore.getStackItem(32, (GameEngine) node.slots[9]);
                                ShortSeq baseAmount = GameCore.encodeString("");
                                DrawCommands.append(new ShortSeq(10).values, baseAmount);
                                DrawCommands.append(GameCore.encodeString(" ").values, baseAmount);
                                DrawCommands.append(baseUnit.values, baseAmount);
                                setLine(10, baseAmount, node);
                                Util.markLine(22, node);
                                short rowsHeight = DrawCommands.getSlotIndex((GameEngine) node.slots[11]);
                                GameEngine scrollBar = DrawCommands.getNode(1, (GameEngine) node.slots[10]);
                                short barHeight = DrawCommands.getSlotIndex(scrollBar);
                                // Rows are 29 high. When there are more rows than fit, only
                                // visibleRows show and the bar moves to the list's bottom.
                                int visibleRows = rowsHeight / 29;
                                int rowCount;
                                if (node.count != 0) {
                                    rowCount = 13;
                                } else {
                                    rowCount = 4;
                                }
                                int height;
                                if (rowCount > visibleRows) {
                                    height = 29 * visibleRows;
                                    GameCore.setPosition(getX(scrollBar), (short) (DrawCommands.getSlotIndex((GameEngine) node.slots[10]) - barHeight), scrollBar);
                                } else {
                                    GameEngine frame = (GameEngine) ((GameEngine) node.slots[10]).slots[1];
                                    GameEngine outer = (GameEngine) frame.slots[1];
                                    height = 29 * rowCount;
                                    GameCore.setPosition(getX(scrollBar), (short) (height - barHeight), scrollBar);
                                    GameEngine list = (GameEngine) node.slots[10];
                                    GameCore.setDimensions(DrawCommands.getWidth((GameEngine) node.slots[10]), (short) height, list);
                                    GameCore.setDimensions(DrawCommands.getWidth((GameEngine) node.slots[10]), (short) (height + Util.getY((GameEngine) node.slots[10])), frame);
                                    // The frame is centred within its outer node on both axes.
                                    GameCore.setPosition((short) ((DrawCommands.getWidth(outer) - DrawCommands.getWidth(frame)) / 2), (short) ((DrawCommands.getSlotIndex(outer) - DrawCommands.getSlotIndex(frame)) / 2), frame);
                                }
                                GameEngine rowList = (GameEngine) node.slots[11];
                                GameCore.setDimensions(DrawCommands.getWidth((GameEngine) node.slots[11]), (short) height, rowList);
                                GameEngine listView = (GameEngine) node.slots[10];
                                int firstRow;
                                if (node.count != 0) {
                                    firstRow = 0;
                                } else {
                                    firstRow = 9;
                                }
                                // With count 0 the list scrolls to row 9, 261 along y or x
                                // depending on short 1 of the list view.
                                short offset = (short) (29 * firstRow);
                                short offsetX = 0;
                                short offsetY = 0;
                                if (getShortValue(1, listView) != 0) {
                                    offsetY = offset;
                                } else {
                                    offsetX = offset;
                                }
                                GameCore.setScroll(offsetX, offsetY, (GameEngine) listView.slots[9]);
                                break;
                            }
                        case 142:
                            Util.setWrappedText((GameEngine) GameCore.getStackItem(5, (GameEngine) ((GameEngine) node.slots[3]).slots[1]), (ShortSeq) node.slots[9], false);
                            break;
                        case 158:
                            switch ((byte) node.round) {
                                case 8:
                                    {
                                        // For type 158 round 8, the badge is parented to its
                                        // anchor, int 1 is set to 1958 and the timings are set;
                                        // then an icon is picked and the name field is fitted.
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine shared = GameCore.createNode(1474605);
                                        GameEngine anchor = (GameEngine) GameCore.getStackItem(8, layout);
                                        GameEngine badge = (GameEngine) GameCore.getStackItem(9, layout);
                                        node.slots[11] = badge;
                                        setParent(anchor, (GameEngine) node.slots[11]);
                                        DrawCommands.setInt(1, 1958, node);
                                        release(shared);
                                        GameCore.setTimings(7, 10, 12, node);
                                        GameEngine texts = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine player = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[11];
                                        int iconIndex = -1;
                                        GameEngine iconHolder = (GameEngine) GameCore.getStackItem(16, texts);
                                        // Root mode takes icon 18. Otherwise count 1 takes 17,
                                        // counts 0, 2 and 3 take 19, and any other count leaves
                                        // -1.
                                        if (GameCore.isRootMode(player)) {
                                            iconIndex = 18;
                                        } else {
                                            switch (DrawCommands.getCount(player)) {
                                                case 0:
                                                case 2:
                                                case 3:
                                                    iconIndex = 19;
                                                    break;
                                                case 1:
                                                    iconIndex = 17;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        GameEngine icon = (GameEngine) GameCore.getStackItem(iconIndex, texts);
                                        Util.replaceChild((GameEngine) iconHolder.slots[2], icon, iconHolder);
                                        GameEngine arrow = (GameEngine) GameCore.getStackItem(15, texts);
                                        GameEngine nameField = (GameEngine) GameCore.getStackItem(12, texts);
                                        GameEngine font = (GameEngine) nameField.slots[4];
                                        ShortSeq fullName = (ShortSeq) nameField.slots[5];
                                        ShortSeq visibleName;
                                        if (nameField.phase == 0) {
                                            visibleName = fullName;
                                        } else {
                                            // Range packed as low/high 16 bits
                                            int from = ((int[]) nameField.slots[6])[0] & 0xffff;
                                            int to;
                                            if (nameField.index != 0) {
                                                to = (((int[]) nameField.slots[6])[1] & 0xffff) - 1;
                                            } else {
                                                to = ((int[]) nameField.slots[6])[0] >> 16;
                                            }
                                            visibleName = new ShortSeq(fullName, from, to - from + 1);
                                        }
                                        // The name field is as wide as its visible part measured
                                        // with its font; the box is 38 wider and centred in 154.
                                        GameCore.setDimensions((short) Util.measureText(visibleName, 0, GameCore.lengthOf(visibleName.values), font), DrawCommands.getSlotIndex(nameField), nameField);
                                        GameEngine nameBox = (GameEngine) GameCore.getStackItem(11, texts);
                                        short nameWidth = DrawCommands.getWidth(nameField);
                                        GameCore.setDimensions((short) (nameWidth + 38), DrawCommands.getSlotIndex(nameBox), nameBox);
                                        GameCore.setPosition((short) (DrawCommands.getWidth(nameField) + 2), Util.getY(arrow), arrow);
                                        GameCore.setPosition((short) ((154 - DrawCommands.getWidth(nameBox)) / 2), Util.getY(nameBox), nameBox);
                                        Util.showResult(indexOfChild((GameEngine) ((GameEngine) node.slots[9]).slots[1], (GameEngine) ((GameEngine) node.slots[9]).slots[8]), node);
                                        triggerEvent(175);
                                        break;
                                    }
                                case 9:
                                    {
                                        GameEngine context = getRootEngine();
                                        DrawCommands.setInt(1, 1500, node);
                                        GameCore.setTimings(0, 5, 6, node);
                                        byte result = indexOfChild((GameEngine) ((GameEngine) node.slots[9]).slots[1], (GameEngine) ((GameEngine) node.slots[9]).slots[8]);
                                        byte outcome = result;
                                        if (Util.hasBonus((GameEngine) ((GameEngine) context.slots[12]).slots[11])) {
                                            // Util.hasBonus shifts the outcome by 2. Outcomes 1
                                            // and 2 put the panel at y 93, others at 48.
                                            outcome = (byte) (result + 2);
                                        }
                                        int y;
                                        if (outcome != 1 && outcome != 2) {
                                            y = 48;
                                        } else {
                                            y = 93;
                                        }
                                        GameEngine panel = (GameEngine) node.slots[7];
                                        GameCore.setPosition(getX((GameEngine) node.slots[7]), (short) y, panel);
                                        GameCore.showOutcome(outcome, node);
                                        break;
                                    }
                                case 10:
                                    {
                                        GameEngine player = resolveNode((GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[8]);
                                        DrawCommands.setInt(1, 1500, node);
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(7, layout);
                                        node.slots[7] = panel;
                                        GameEngine anchor = (GameEngine) GameCore.getStackItem(8, layout);
                                        GameEngine message = (GameEngine) GameCore.getStackItem(13, layout);
                                        node.slots[10] = message;
                                        setParent(anchor, (GameEngine) node.slots[10]);
                                        GameEngine seats = (GameEngine) ((GameEngine) node.slots[9]).slots[8];
                                        // The seat comes from playerResult for GameCore.getValue
                                        // of the board. A seat that is active shows text 6 from
                                        // its seat display, others show item 14.
                                        byte seat = playerResult(GameCore.getValue((GameEngine) node.slots[9]), seats);
                                        ShortSeq text;
                                        if (DrawCommands.isActive(GameCore.getChildAt(seat, (GameEngine) player.slots[19]))) {
                                            text = (ShortSeq) GameCore.getStackItem(6,
                                                    (GameEngine) ((GameEngine) ((GameEngine[]) getSeatDisplays((GameEngine) node.slots[1]).slots[4])[seat].slots[12]).slots[1]);
                                        } else {
                                            text = (ShortSeq) GameCore.getStackItem(14, layout);
                                        }
                                        Util.setText(text, (GameEngine) node.slots[10]);
                                        Util.showResult(seat, node);
                                        GameCore.focus(anchor, node);
                                        break;
                                    }
                                case 11:
                                    {
                                        GameEngine context = getRootEngine();
                                        GameEngine player = resolveNode((GameEngine) ((GameEngine) context.slots[12]).slots[8]);
                                        byte kind = DrawCommands.getKind((GameEngine) player.slots[6]);
                                        DrawCommands.setInt(1, 2500, node);
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        byte seat = (byte) ((GameEngine) player.slots[19]).stage;
                                        GameEngine seatTexts = (GameEngine) ((GameEngine) ((GameEngine[]) getSeatDisplays((GameEngine) node.slots[1]).slots[4])[seat].slots[12]).slots[1];
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(7, layout);
                                        node.slots[7] = panel;
                                        GameEngine anchor = (GameEngine) GameCore.getStackItem(8, layout);
                                        GameEngine message = (GameEngine) GameCore.getStackItem(13, layout);
                                        node.slots[10] = message;
                                        setParent(anchor, (GameEngine) node.slots[10]);
                                        int textIndex;
                                        // Kind 2 uses text 7 at level 4 and a random text from 1
                                        // to 4 otherwise; other kinds use text 5.
                                        if (kind == 2) {
                                            if (getLevel((GameEngine) ((GameEngine) context.slots[12]).slots[11]) == 4) {
                                                textIndex = 7;
                                            } else {
                                                textIndex = 1 + randomBetween((short) 0, (short) 3);
                                            }
                                        } else {
                                            textIndex = 5;
                                        }
                                        Util.setText((ShortSeq) GameCore.getStackItem(textIndex, seatTexts), (GameEngine) node.slots[10]);
                                        Util.showResult(seat, node);
                                        GameCore.focus(anchor, node);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 192:
                            Util.setWrappedText((GameEngine) GameCore.getStackItem(5, (GameEngine) ((GameEngine) node.slots[3]).slots[1]),
                                    (ShortSeq) GameCore.getStackItem(0 + (byte) node.count, (GameEngine) ((GameEngine) node.slots[9]).slots[1]), false);
                            break;
                        default:
                            break;
                    }
                    ((short[]) node.slots[8])[0] = getX((GameEngine) node.slots[7]);
                    ((short[]) node.slots[8])[1] = Util.getY((GameEngine) node.slots[7]);
                    // Slot 8 now holds the panel's final position, kept for the next setup, and
                    // the background in slot 4 takes the panel's bounds.
                    GameEngine background = (GameEngine) node.slots[4];
                    short[] bounds = Util.getBounds((GameEngine) node.slots[7]);
                    GameCore.setRect(bounds[0], bounds[1], bounds[2], bounds[3], background);
                    short screenType = node.typeId;
                    int style;
                    // Frame style is 16 for type 158 rounds 8 to 11, 14 for type 90 rounds 14, 16,
                    // 18, 20 and 21, and 15 everywhere else.
                    if (screenType != 158) {
                        if (screenType != 90) {
                            style = 15;
                        } else {
                            switch ((byte) node.round) {
                                case 13:
                                case 15:
                                    style = 15;
                                    break;
                                case 14:
                                case 16:
                                case 18:
                                case 20:
                                case 21:
                                    style = 14;
                                    break;
                                default:
                                    style = 15;
                                    break;
                            }
                        }
                    } else {
                        switch ((byte) node.round) {
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                style = 16;
                                break;
                            default:
                                style = 15;
                                break;
                        }
                    }
                    GameEngine theme = (GameEngine) ((GameEngine) node.slots[2]).slots[1];
                    short[] palette = (short[]) GameCore.getStackItem(2, theme);
                    ((GameEngine) node.slots[4]).slots[8] = palette;
                    GameCore.setBounds(0, style, (GameEngine) node.slots[4]);
                    short[] colors;
                    // The theme's colours are item 1 when the frame has flag 8 and item 0
                    // otherwise.
                    if (Util.hasFlag(8, (GameEngine) node.slots[4])) {
                        colors = (short[]) GameCore.getStackItem(1, theme);
                    } else {
                        colors = (short[]) GameCore.getStackItem(0, theme);
                    }
                    GameEngine frame = (GameEngine) node.slots[4];
                    frame.slots[7] = colors;
                    if (DrawCommands.hasFlag(frame)) {
                        DrawCommands.setShort(1, (short) 1, getRootEngine());
                    }
                    // The panel is placed in the frame at 0, 0 and left hidden.
                    setParent((GameEngine) node.slots[4], (GameEngine) node.slots[7]);
                    GameCore.setPosition((short) 0, (short) 0, (GameEngine) node.slots[7]);
                    setVisible(false, (GameEngine) node.slots[7]);
                    return;
                }
        }
    }

    /**
     * Compares the lengths from GameCore.lengthOf first, then each value, so both arrays must hold
     * at least that many values.
     */
    public static boolean sameSequence(ShortSeq a, ShortSeq b) {
        int bLen = GameCore.lengthOf(b.values);
        if (GameCore.lengthOf(a.values) != bLen) {
            return false;
        }
        short[] av = a.values;
        for (int i = 0; i < bLen; i++) {
            if (b.values[i] != av[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Allocates a track in the layout unpackPixels reads: an 8-short header, width extra shorts,
     * then width * kind * channels bytes packed two per short, rounded up. Width 10, kind 2 and 1
     * channel give 8 + 10 + 10 = 28 shorts.
     */
    public static short[] createBuffer(short width, byte kind, byte reserved, byte channels) {
        short[] buffer = new short[(8 + width) + (((width * kind) * channels) + 1 >> 1)];
        buffer[0] = width;
        buffer[1] = channels;
        buffer[2] = kind;
        buffer[3] = reserved;
        buffer[4] = 0;
        buffer[5] = 1;
        buffer[6] = 0;
        buffer[7] = -1;
        return buffer;
    }

    /**
     * The remaining count of game state slot 13, read through DrawCommands.getRemaining.
     */
    public static short getCurrentIndex() {
        return DrawCommands.getRemaining((GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[13]);
    }

    /**
     * Each handler is offered the event first through GameCore.handleEvent and then through
     * handleEvent here. The walk stops at the first handler that returns true or at the end of the
     * chain, and the first handler must not be null.
     */
    public static void applyToChain(GameEngine source, int event, int arg, GameEngine handler) {
        // Walks the chain through slot 1 until one of the handlers accepts the event
        do {
            if (GameCore.handleEvent(source, event, arg, handler)) {
                return;
            }
            if (handleEvent(source, event, arg, handler)) {
                return;
            }
        } while ((handler = (GameEngine) handler.slots[1]) != null);
    }

    // Reads the fields of a node from the script according to the node's type
    private static void readNodeFields(GameEngine script, GameEngine node) {
        switch (node.typeId) {
            case 5:
                // Type 5 reads a short table, then its child with a type byte.
                node.slots[1] = (short[]) readValue((byte) 52, false, false, script);
                node.slots[0] = (GameEngine) readValue((byte) 21, true, false, script);
                return;
            case 23:
                initNodeLayout(script, node);
                short count = DrawCommands.readVarShort(script);
                node.slots[2] = Util.readData(count, script);
                ((Vector) node.slots[1]).setSize(count / 2);
                return;
            case 36:
                Util.readBasic(script, node);
                node.slots[3] = (short[]) readValue((byte) 89, false, false, script);
                return;
            case 46:
                GameEngine action = (GameEngine) readValue((byte) 21, true, false, script);
                node.seat = action.seat;
                node.stage = action.stage;
                Util.bindAction(action, (GameEngine) readValue((byte) 33, false, false, script), node);
                node.slots[2] = action;
                return;
            case 68:
                GameCore.initNode(script, node);
                int selected = DrawCommands.readInt(script);
                DrawCommands.setShort(3, (short) readByte(script), node);
                if (selected >= 0) {
                    applyFlag(selected, false, node);
                    return;
                }
                return;
            case 69:
                Util.readFields(script, node);
                node.phase = (short) (Util.readBoolean(script) ? 1 : 0);
                readTriple(script, (short[]) node.slots[2]);
                return;
            case 92:
                node.slots[1] = (GameEngine) readValue((byte) 112, true, false, script);
                node.slots[0] = (GameEngine) readValue((byte) 37, true, false, script);
                if ((node.slots[1] instanceof GameEngine) && DrawCommands.isLinked(((GameEngine) node.slots[1]).typeId, (short) 115)) {
                    ((GameEngine) node.slots[0]).slots[1] = (short[]) ((GameEngine) node.slots[1]).slots[2];
                    return;
                }
                return;
            case 99:
                Util.readBasic(script, node);
                return;
            case 123:
                GameCore.initNode(script, node);
                return;
            case 159:
                node.slots[0] = Util.readNode(script, (GameEngine) node.slots[0]);
                return;
            case 168:
                initNodeLayout(script, node);
                return;
            case 173:
                GameCore.copyState(script, node);
                node.slots[5] = (GameEngine) readValue((byte) 67, true, false, script);
                DrawCommands.setShort(1, (short) (Util.readBoolean(script) ? 1 : 0), node);
                DrawCommands.setShort(4, (short) readByte(script), node);
                DrawCommands.setShort(5, DrawCommands.readVarShort(script), node);
                return;
            case 174:
                node.slots[3] = null;
                GameCore.copyFlags(script, node);
                node.slots[5] = (GameEngine) readValue((byte) 37, true, false, script);
                setValueAt(0, DrawCommands.readInt(script), node);
                DrawCommands.applyChange(Util.readIntValue(0, node), node);
                return;
            case 175:
                int storedLength = DrawCommands.readInt(script);
                int readLength = storedLength;
                short paletteSize = DrawCommands.readVarShort(script);
                short alphaCount = DrawCommands.readVarShort(script);
                boolean keepData = Util.readBoolean(script);
                int headerLength = 33;
                int paletteLength = paletteSize * 3;
                if (paletteSize > 0) {
                    paletteLength += 12;
                    headerLength = 33 + paletteLength;
                }
                if (alphaCount > 0) {
                    headerLength += alphaCount + 12;
                    readLength = storedLength - (alphaCount + 4);
                }
                // Assemble the header and data chunks into one buffer
                byte[] png = new byte[((((4 + readLength) - 21) + 10) + 4) + headerLength];
                int offs2 = GameCore.readChunk(script, 17, png, GameCore.writeUtf16("", png, 0)) + paletteLength;
                if (alphaCount > 0) {
                    int offs3 = offs2 + 1;
                    png[offs2] = 0;
                    int offs4 = offs3 + 1;
                    png[offs3] = 0;
                    int offs5 = offs4 + 1;
                    png[offs4] = (byte) (alphaCount >>> 8);
                    int offs6 = offs5 + 1;
                    png[offs5] = (byte) (alphaCount & 255);
                    offs2 = GameCore.readChunk(script, alphaCount + 4, png, GameCore.writeUtf16("", png, offs6));
                }
                GameCore.writeUtf16("", png,
                        GameCore.readChunk(script, readLength - 21, png, GameCore.writeUtf16("", png, GameCore.readChunk(script, 4, png, offs2))));
                GameEngine palette = (GameEngine) readValue((byte) 33, false, false, script);
                if (palette != null) {
                    GameCore.decodeImage(png, getData(palette), node);
                } else {
                    GameCore.decodeImage(png, null, node);
                }
                if (!keepData) {
                    png = null;
                }
                node.slots[0] = png;
                return;
            case 176:
                String mime;
                switch (DrawCommands.readInt(script)) {
                    case 0:
                        mime = "audio/x-wav";
                        break;
                    case 1:
                        mime = "audio/midi";
                        break;
                    case 2:
                        mime = "Undefined";
                        break;
                    case 3:
                        mime = "";
                        break;
                    case 4:
                        mime = "audio/aac";
                        break;
                    case 5:
                        mime = "audio/x-tone-seq";
                        break;
                    case 6:
                        mime = "application/x-smaf";
                        break;
                    case 7:
                        mime = "text/x-imelody";
                        break;
                    case 8:
                        mime = "audio/mpeg";
                        break;
                    case 9:
                        mime = "Undefined";
                        break;
                    case 10:
                        mime = "audio/amr";
                        break;
                    case 11:
                        mime = "Undefined";
                        break;
                    case 12:
                        mime = "Undefined";
                        break;
                    default:
                        mime = "Undefined";
                        break;
                }
                node.slots[0] = new GameEngine(159);
                ((GameEngine) node.slots[0]).slots[1] = mime;
                readNodeFields(script, (GameEngine) node.slots[0]);
                return;
            case 178:
                Util.readFields(script, node);
                node.slots[5] = null;
                node.slots[5] = (ShortSeq) readValue((byte) 35, false, false, script);
                ((int[]) node.slots[3])[0] = GameCore.lengthOf(((ShortSeq) node.slots[5]).values);
                node.slots[4] = (GameEngine) readValue((byte) 36, false, false, script);
                node.dealer = readByte(script);
                DrawCommands.readVarShort(script);
                node.phase = (short) (Util.readBoolean(script) ? 1 : 0);
                Util.finishSetup(node);
                return;
            case 199:
                GameCore.copyFlags(script, node);
                return;
            case 204:
                Util.readFields(script, node);
                return;
            default:
                GameCore.copyState(script, node);
                return;
        }
    }

    public static ShortSeq getGroupData(GameEngine group) {
        if (group.typeId != 28) {
            return (ShortSeq) group.slots[5];
        }
        return getGroupData((GameEngine) group.slots[1]);
    }

    public static void updateNoteState(GameEngine note) {
        byte kind = Util.getEntry((GameEngine) note.slots[1]).type;
        int callOnly = 0;
        int cue = 25;
        // Kinds 0 and 1 and unknown kinds skip the score tally below
        tally: {
            switch (kind) {
                case 0:
                    cue = 16;
                    DrawCommands.setIndexStatus((byte) 2, (GameEngine) note.slots[1]);
                    if (DrawCommands.isSpecialKind((GameEngine) note.slots[1])) {
                        GameEngine group = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[21];
                        GameCore.addToCounter((byte) 5, 1, group);
                        Util.adjustCount((byte) 1, 1, group);
                    }
                    break tally;
                case 1:
                    cue = 15;
                    break tally;
                case 2:
                case 6:
                case 7:
                    break;
                case 3:
                case 4:
                case 5:
                    {
                        if (getIntValue(0, note) >= Util.getEntry((GameEngine) note.slots[1]).value) {
                            callOnly = 1;
                            break;
                        }
                        note.slots[3] = DrawCommands.nextNode(note);
                        int nextMinRaise = (2 * Util.getEntry((GameEngine) note.slots[1]).value) - getIntValue(0, note);
                        int halfRaise = ((getIntValue(3, note) + 1) - getIntValue(1, note)) / 2;
                        int raiseSize = Util.getEntry((GameEngine) note.slots[1]).value - getIntValue(1, note);
                        DrawCommands.setInt(0, Util.getEntry((GameEngine) note.slots[1]).value, note);
                        if (note.slots[6] != null) {
                            GameCore.storeChild((GameEngine) note.slots[6], note);
                            note.slots[6] = null;
                            GameEngine seats = (GameEngine) note.slots[8];
                            DrawCommands.setInt(0, getIntValue(0, seats) + 1, seats);
                        }
                        if (raiseSize >= halfRaise) {
                            note.slots[2] = null;
                            if (nextMinRaise >= getIntValue(3, note)) {
                                DrawCommands.setInt(3, nextMinRaise, note);
                            }
                            DrawCommands.setInt(1, getIntValue(0, note), note);
                        } else if (note.slots[2] == null) {
                            note.slots[2] = GameCore.newNode(note);
                        }
                        GameCore.storeChild((GameEngine) note.slots[1], note);
                        break;
                    }
                default:
                    break tally;
            }
            cue = 17;
            int amount = Util.getEntry((GameEngine) note.slots[1]).value;
            if (Util.getEntry((GameEngine) note.slots[1]).type != 2 && callOnly == 0) {
                amount -= getIntValue(1, (GameEngine) note.slots[1]);
            }
            GameEngine table = (GameEngine) note.slots[8];
            byte seat = indexOfChild((GameEngine) note.slots[1], (GameEngine) note.slots[8]);
            ((int[]) table.slots[2])[seat] += amount;
            DrawCommands.shift(amount, (GameEngine) note.slots[1]);
            if (GameCore.getActionCode((GameEngine) note.slots[1]) == 4) {
                note.slots[6] = GameCore.newNode(note);
                if (kind == 2 || callOnly != 0 || kind == 7 || kind == 6) {
                    GameEngine seats = (GameEngine) note.slots[8];
                    DrawCommands.setInt(0, getIntValue(0, seats) + 1, seats);
                    GameCore.storeChild((GameEngine) note.slots[6], note);
                    note.slots[6] = null;
                }
            }
            if (kind == 7) {
                DrawCommands.setInt(0, DrawCommands.computeSlot((GameEngine) note.slots[14]), note);
                DrawCommands.setInt(1, getIntValue(0, note), note);
                DrawCommands.setInt(3, getIntValue(0, note) * 2, note);
            }
        }
        if (25 != cue) {
            DrawCommands.applyStatus(cue, false, (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[14]);
        }
        if (!DrawCommands.isSpecialKind((GameEngine) note.slots[1]) && (GameCore.getActionCode((GameEngine) note.slots[1]) == 2 || GameCore.getActionCode((GameEngine) note.slots[1]) == 4)) {
            ((GameEngine) note.slots[1]).round = 0;
        }
        if ((GameEngine) note.slots[1] == (GameEngine) note.slots[3] && (kind == 2 || callOnly != 0 || kind == 1 || kind == 0)) {
            adjustPhase(note);
        }
        if (note.stage == 0 && !refreshLimits(note)) {
            adjustPhase(note);
        }
        if (kind != 6 && note.stage == 0 && !Util.isBettingOpen(note)) {
            adjustPhase(note);
        }
    }

    public static boolean hasFlag(GameEngine script) {
        if (script.typeId != 34) {
            return DrawCommands.getSharedNode().stage != 0;
        }
        return hasFlag((GameEngine) script.slots[0]);
    }

    public static boolean refreshLimits(GameEngine note) {
        GameEngine next = GameCore.findLastNode(note);
        if ((GameEngine) note.slots[1] == next) {
            return false;
        }
        note.slots[5] = (GameEngine) note.slots[1];
        note.slots[1] = next;
        if (((byte) note.phase) == 1 || ((byte) note.phase) == 3 || ((byte) note.phase) == 5 || ((byte) note.phase) == 7 || ((byte) note.phase) == 9) {
            Slot[] offers = (Slot[]) ((GameEngine) note.slots[1]).slots[6];
            GameEngine actor = (GameEngine) note.slots[1];
            for (int i = 0; i < 4; i++) {
                ((Slot[]) actor.slots[6])[i].type = -1;
                ((Slot[]) actor.slots[6])[i].value = -1;
            }
            int stack = getIntValue(2, (GameEngine) note.slots[1]);
            offers[0].type = 0;
            if (getIntValue(0, note) == 0) {
                offers[1].type = 1;
                offers[1].value = 0;
                offers[2].type = 3;
                offers[2].value = DrawCommands.computeSlot((GameEngine) note.slots[14]);
                if (offers[2].value > stack) {
                    offers[2].value = stack;
                }
                offers[3].type = 3;
                offers[3].value = stack;
            } else {
                if (((byte) note.phase) != 3 || (GameEngine) note.slots[1] != (GameEngine) note.slots[12] || getIntValue(0, note) != getIntValue(1, (GameEngine) note.slots[12])) {
                    offers[1].type = 2;
                    offers[1].value = getIntValue(0, note) - getIntValue(1, (GameEngine) note.slots[1]);
                    if (offers[1].value > stack) {
                        offers[1].value = stack;
                    }
                } else {
                    offers[1].type = 1;
                }
                if (getIntValue(2, (GameEngine) note.slots[1]) + getIntValue(1, (GameEngine) note.slots[1]) > getIntValue(0, note) && Util.countWithState((byte) 1, (GameEngine) note.slots[8]) > 1) {
                    boolean canRaise = true;
                    if (note.slots[2] != null) {
                        byte priorRaiserSeat = indexOfChild((GameEngine) note.slots[2], (GameEngine) note.slots[8]);
                        GameEngine seats = (GameEngine) note.slots[8];
                        byte lastRaiserSeat = indexOfChild(GameCore.newNode(note), seats);
                        byte actorSeat = indexOfChild((GameEngine) note.slots[1], (GameEngine) note.slots[8]);
                        int seat = actorSeat;
                        int seatCount = GameCore.seatCount((GameEngine) note.slots[8]);
                        // Walk the seats from actorSeat until priorRaiserSeat or lastRaiserSeat is reached
                        for (int step = 0; step < seatCount; step++) {
                            if (actorSeat == priorRaiserSeat) {
                                canRaise = false;
                                break;
                            }
                            seat = (seat + 1) % seatCount;
                            if (seat == lastRaiserSeat) {
                                canRaise = false;
                                break;
                            }
                            if (seat == priorRaiserSeat) {
                                break;
                            }
                        }
                    }
                    if (canRaise) {
                        offers[2].type = 4;
                        offers[2].value = getIntValue(3, note);
                        if (offers[2].value > stack + getIntValue(1, (GameEngine) note.slots[1])) {
                            offers[2].value = stack + getIntValue(1, (GameEngine) note.slots[1]);
                        }
                        offers[3].type = 4;
                        offers[3].value = stack + getIntValue(1, (GameEngine) note.slots[1]);
                    }
                }
            }
        }
        return true;
    }

    public static byte[] getData(GameEngine wrapper) {
        if (wrapper.typeId != 40) {
            return (byte[]) wrapper.slots[0];
        }
        return (byte[]) wrapper.slots[0];
    }

    public static void adjustPhase(GameEngine note) {
        note.stage = 1;
        GameEngine table = (GameEngine) note.slots[8];
        if (Util.countWithState((byte) 1, table) <= 1) {
            int oneInHand = 0;
            if (Util.countWithState((byte) 1, table) == 1) {
                if (Util.countWithState((byte) 4, table) == 0) {
                    oneInHand = 1;
                }
            } else if (Util.countWithState((byte) 4, table) == 1) {
                oneInHand = 1;
            }
            int toActAmount = -1;
            int bestAllIn = -1;
            int secondAllIn = -1;
            int best = -1;
            int secondBest = -1;
            for (int i = 0; i < getIntValue(2, table); i++) {
                byte seat = (byte) i;
                if (((int[]) table.slots[2])[seat] >= secondBest) {
                    secondBest = ((int[]) table.slots[2])[seat];
                    if (((int[]) table.slots[2])[seat] >= best) {
                        secondBest = best;
                        best = ((int[]) table.slots[2])[seat];
                    }
                }
                if (GameCore.getActionCode(((GameEngine[]) table.slots[1])[seat]) == 4 && ((int[]) table.slots[2])[seat] >= secondAllIn) {
                    secondAllIn = ((int[]) table.slots[2])[seat];
                    if (((int[]) table.slots[2])[seat] >= bestAllIn) {
                        secondAllIn = bestAllIn;
                        bestAllIn = ((int[]) table.slots[2])[seat];
                    }
                }
                if (GameCore.getActionCode(((GameEngine[]) table.slots[1])[seat]) == 1) {
                    toActAmount = ((int[]) table.slots[2])[seat];
                }
            }
            // Caps the highest score and passes the removed total to its holder
            if (best > secondBest) {
                int cap = 0;
                if (oneInHand != 0) {
                    cap = secondBest;
                } else if (bestAllIn == best) {
                    cap = secondAllIn;
                } else if (toActAmount == best) {
                    cap = bestAllIn;
                }
                int topSeat = getIntValue(2, table);
                int refund = 0;
                for (byte seat = 0; seat < getIntValue(2, table); seat++) {
                    if (((int[]) table.slots[2])[seat] == best) {
                        topSeat = seat;
                        ((int[]) table.slots[2])[seat] -= best - cap;
                        refund += best - cap;
                    } else if (((int[]) table.slots[2])[seat] > cap) {
                        refund += ((int[]) table.slots[2])[seat] - cap;
                        ((int[]) table.slots[2])[seat] -= ((int[]) table.slots[2])[seat] - cap;
                    }
                }
                trimStack(refund, ((GameEngine[]) table.slots[1])[topSeat]);
            }
        }
        if ((byte) note.phase != 3 && (byte) note.phase != 1 && (byte) note.phase != 5 && (byte) note.phase != 7 && (byte) note.phase != 9
                && (byte) note.phase != 10) {
            return;
        }
        int emptySeats = Util.countWithState((byte) 0, (GameEngine) note.slots[8]);
        int foldedSeats = Util.countWithState((byte) 2, (GameEngine) note.slots[8]);
        int oneLeft;
        if (GameCore.seatCount((GameEngine) note.slots[8]) - emptySeats - foldedSeats == 1) {
            oneLeft = 1;
        } else {
            oneLeft = 0;
        }
        if (oneLeft == 0) {
            switch ((byte) note.phase) {
                case 1:
                    if (note.stage != 0) {
                        note.phase = 4;
                        return;
                    }
                    note.phase = 3;
                    return;
                case 3:
                    note.phase = 4;
                    return;
                case 5:
                    note.phase = 6;
                    return;
                case 7:
                    note.phase = 8;
                    return;
                case 9:
                    shuffleDeck((GameEngine) note.slots[8]);
                    note.phase = 10;
                    DrawCommands.clearBuffers((GameEngine) note.slots[8]);
                    refreshEntries(note);
                    DrawCommands.setInt(2, getIntValue(3, DrawCommands.getSlotCount(note)), note);
                    return;
                case 10:
                    refreshEntries(note);
                    return;
                default:
                    return;
            }
        }
        shuffleDeck((GameEngine) note.slots[8]);
        note.phase = 11;
        DrawCommands.clearBuffers((GameEngine) note.slots[8]);
    }

    public static void setLevelsOf(byte first, byte second, GameEngine node) {
        GameCore.setRoundBits(first, (GameEngine) node.slots[5]);
        GameCore.setRoundBits(second, (GameEngine) node.slots[6]);
    }


    /**
     * Reads a value reference for a node. Reference 0 reads a new value of the given type (or of a
     * type read first when readType is set) and appends it to the node's value table; 1 stands for
     * null; any higher reference looks the value up in the linked tables and then in the node's own.
     */
    public static Object readValue(byte type, boolean readType, boolean extra, GameEngine node) {
        short ref = DrawCommands.readVarShort(node);
        Object value;
        if (ref == 0) {
            if (readType) {
                type = readByte(node);
            }
            int count = getIntValue(2, node);
            DrawCommands.setInt(2, count + 1, node);
            Object[] values = (Object[]) node.slots[5];
            switch (type) {
                case 1:
                    value = new Boolean(Util.readBoolean(node));
                    break;
                case 2:
                    value = new Byte(readByte(node));
                    break;
                case 3:
                    value = new Short(DrawCommands.readVarShort(node));
                    break;
                case 5:
                    value = new Integer(DrawCommands.readInt(node));
                    break;
                case 20: {
                    short[] triple = new short[3];
                    readTriple(node, triple);
                    value = triple;
                    break;
                }
                case 33: {
                    GameEngine child = new GameEngine(40);
                    value = child;
                    Util.readNode(node, child);
                    break;
                }
                case 35: {
                    ShortSeq holder = new ShortSeq();
                    short size = DrawCommands.readVarShort(node);
                    holder.values = null;
                    holder.values = Util.readData(size, node);
                    Util.initSeq(holder.values, 0, holder.values.length, holder);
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
                    value = Util.readNode(node, new GameEngine(115));
                    break;
                case 52:
                    value = Util.readData(DrawCommands.readVarShort(node) << 3, node);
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
                    value = Util.readData(DrawCommands.readVarShort(node), node);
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
                default:
                    value = null;
                    break;
            }
            values[count] = value;
        } else if (ref == 1) {
            value = null;
        } else {
            short index = (short) (ref - 2);
            int tableCount = getIntValue(5, node);
            for (int t = 0; t < tableCount; t++) {
                GameEngine table = ((GameEngine[]) node.slots[3])[t];
                if (table != null) {
                    if (index < getIntValue(3, table)) {
                        return ((Object[]) table.slots[4])[index];
                    }
                    index -= getIntValue(3, table);
                }
            }
            if (index < getIntValue(4, node)) {
                value = ((Object[]) node.slots[5])[index];
            } else {
                value = null;
            }
        }
        return value;
    }

    /**
     * The stack is resized to value 2 plus chips. After that, state 4 is set back to 1 only if
     * value 2 is still positive.
     */
    private static void trimStack(int chips, GameEngine seat) {
        Util.setRemaining(getIntValue(2, seat) + chips, seat);
        if ((byte) seat.index == 4 && getIntValue(2, seat) > 0) seat.index = 1;
    }

    /** Handles an event for node types 173, 123, 68 and 170; returns whether it was consumed. */
    public static boolean handleEvent(GameEngine source, int event, int arg, GameEngine node) {
        short type = node.typeId;
        if (type != 173) {
            if (type != 123) {
                if (type != 68) {
                    if (type != 170) {
                        return false;
                    }
                    boolean handled;
                    switch (event) {
                        case -118:
                            setParentNode(null, source);
                            handled = true;
                            break;
                        case -117: {
                            GameEngine root = getRootEngine();
                            byte mode = (byte) getShortValue(6, root);
                            GameEngine target;
                            if (mode == 1) {
                                target = (GameEngine) root.slots[7];
                            } else {
                                target = (GameEngine) node.slots[5];
                            }
                            GameEngine focus = null;
                            if (target != null) {
                                if (node.slots[1] == null) {
                                    focus = (GameEngine) target.slots[1];
                                }
                                if (mode == 1) {
                                    post(target, -116, node);
                                    root.slots[7] = node;
                                } else if (mode == 2) {
                                    setParentNode(null, target);
                                }
                                if (focus != null) {
                                    setParentNode(focus, node);
                                }
                            }
                            GameCore.setIntAt(1, 0, root);
                            Util.invalidate(node);
                            DrawCommands.setShort(6, (short) 0, root);
                            handled = true;
                            break;
                        }
                        case -116: {
                            // Unlinks every node between source and node, notifying each one.
                            GameEngine next;
                            for (GameEngine current = source; current != node; current = next) {
                                next = (GameEngine) current.slots[5];
                                current.slots[5] = null;
                                post(current, -118, next);
                            }
                            handled = true;
                            break;
                        }
                        case -115:
                            if (node.slots[5] != null) {
                                setParentNode(null, node);
                                applyToChain(source, event, arg, (GameEngine) node.slots[5]);
                            } else {
                                GameEngine root = getRootEngine();
                                post((GameEngine) root.slots[7], -116, node);
                                root.slots[7] = node;
                                DrawCommands.setShort(6, (short) 0, root);
                                GameEngine currentRoot = getRootEngine();
                                GameEngine previous = (GameEngine) currentRoot.slots[7];
                                GameEngine parent = (GameEngine) previous.slots[5];
                                if (parent != null) {
                                    GameEngine latestRoot = getRootEngine();
                                    DrawCommands.setShort(6, (short) 1, latestRoot);
                                    Util.invalidate(latestRoot);
                                    applyToChain((GameEngine) latestRoot.slots[7], -117, -3, parent);
                                } else {
                                    Util.invalidate(currentRoot);
                                    currentRoot.slots[7] = null;
                                    setParentNode(null, previous);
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
                if (-124 == event) {
                    for (int i = 0; i < GameCore.getIntAt(1, node); i++) {
                        if (containsNode(source, GameCore.getChild(i, node))) {
                            boolean flag;
                            if (((byte) getShortValue(3, node) & 4) != 0) {
                                flag = true;
                            } else {
                                flag = false;
                            }
                            applyFlag(i, flag, node);
                            applyToChain(node, -111, arg, node);
                            break;
                        }
                    }
                }
                return handleListEvent(source, event, arg, node);
            }
            return handleListEvent(source, event, arg, node);
        }
        boolean handled;
        if (event >= -121 && event <= -119 && arg == 5) {
            activateItem(event != -121, node);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /** Shared event handling for list-like nodes; returns whether the event was consumed. */
    private static boolean handleListEvent(GameEngine source, int event, int arg, GameEngine node) {
        if (event == -114) {
            handleSelect(node);
            return true;
        }
        if (event == -128) {
            if (node.slots[7] != null) {
                boolean enabled;
                if (arg != 0) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                GameCore.setEnabled(enabled, false, (GameEngine) node.slots[7]);
                GameCore.setEnabled(enabled, false, (GameEngine) node.slots[8]);
            }
            return false;
        }
        if (event == -125) {
            int hitFirst;
            if (node.slots[7] != null && containsNode(source, (GameEngine) node.slots[7])) {
                hitFirst = 1;
            } else {
                hitFirst = 0;
            }
            int hitSecond;
            if (node.slots[8] != null && containsNode(source, (GameEngine) node.slots[8])) {
                hitSecond = 1;
            } else {
                hitSecond = 0;
            }
            if ((arg == 0 || 3 == arg) && (hitFirst != 0 || hitSecond != 0)) {
                applyToChain(node, -111, 1, node);
            }
        } else if (event == -121 || event == -120 || event == -119) {
            // Direction keys: 1/2 when value 1 is set, otherwise 3/4.
            int step = 0;
            if (getShortValue(1, node) != 0) {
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
                if (GameCore.getIntAt(1, node) <= 0) {
                    return true;
                }
                if (node.slots[7] != null) {
                    GameEngine arrow;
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
                    applyToChain(node, -111, 1, node);
                }
                if (event == -119) {
                    if (node.typeId != 123) {
                        GameCore.scroll(step, true, node);
                    } else {
                        GameCore.scroll(step, true, node);
                    }
                }
                return true;
            }
            boolean found = false;
            if (node.typeId != 123) {
                boolean locked = GameCore.isRootMode(node);
                for (int i = 0; i < GameCore.getIntAt(1, node); i++) {
                    GameEngine item = ((GameEngine[]) node.slots[6])[i];
                    if (getShortValue(1, item) == 0 && locked || arg != (byte) getShortValue(4, item)) {
                        continue;
                    }
                    GameCore.select(i, true, true, true, node);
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
        DrawCommands.setShort(1, (short) 0, node);
        DrawCommands.setShort(2, (short) 0, node);
        DrawCommands.setFlagState(false, (GameEngine) node.slots[8]);
    }

    /** Sorts the first count entries of an array into descending order in place (bubble sort). */
    public static void sortDescending(int[] values, int count) {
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

        if (order < 0) {
            byte temp = high;
            high = low;
            low = temp;
        }

        int rankHigh = high & 0xf;
        int rankLow = low & 0xf;
        boolean sameSuit = ((high & 0x30) >> 4) == ((low & 0x30) >> 4);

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

        return 16;
    }

    /** Clears slot 7 and gives the node a fresh, empty vector in slot 9. */
    public static void initList(GameEngine parent) {
        parent.slots[7] = null;
        Vector children = new Vector(0, 32);
        parent.slots[9] = children;
    }

    /** Initialises a node's per-slot arrays and counters and attaches it to the given parent. */
    public static void setupNode(GameEngine parent, boolean keepState, GameEngine seat) {
        GameCore.initBuffers(seat);
        seat.slots[13] = GameCore.newIntArray(3);
        seat.slots[12] = GameCore.newIntArray(3);
        seat.slots[11] = GameCore.newIntArray(3);
        seat.slots[8] = new boolean[3];
        seat.slots[9] = parent;
        seat.state = 1;
        DrawCommands.setInt(23, 0, seat);
        DrawCommands.setInt(24, 0, seat);
        DrawCommands.setInt(18, 0, seat);
        DrawCommands.setInt(10, 0, seat);
        DrawCommands.setInt(8, 0, seat);
        DrawCommands.setInt(6, 0, seat);
        DrawCommands.setInt(22, 0, seat);
        DrawCommands.setInt(9, 0, seat);
        DrawCommands.setInt(14, 0, seat);
        DrawCommands.setInt(17, 0, seat);
        DrawCommands.setInt(15, 0, seat);
        DrawCommands.setInt(16, 0, seat);
        DrawCommands.setInt(12, 0, seat);
        DrawCommands.setInt(7, 0, seat);
        DrawCommands.setInt(19, 0, seat);
        DrawCommands.setInt(11, 0, seat);
        DrawCommands.setInt(20, 0, seat);
        DrawCommands.setInt(21, 0, seat);
        for (int i = 0; i < 3; i++) {
            ((int[]) seat.slots[13])[i] = -256;
            ((int[]) seat.slots[12])[i] = -256;
            ((int[]) seat.slots[11])[i] = -256;
            ((boolean[]) seat.slots[8])[i] = false;
        }
        Slot attachment = new Slot();
        seat.slots[5] = attachment;
        seat.slots[10] = (Slot) seat.slots[5];
        if (!keepState) {
            GameCore.reset(seat);
        }
    }

    public static void clearChildSlot(byte index, GameEngine node) {
        if (((GameEngine[]) node.slots[0])[index] != null) {
            DrawCommands.removeSlot(index, node);
            ((GameEngine[]) node.slots[0])[index] = null;
        }
    }

    /**
     * Returns the slot index of child within parent's children list,
     * or -1 if child is null or isn't found.
     */
    public static byte indexOfChild(GameEngine child, GameEngine parent) {
        byte idx = -1;
        if (child != null) {
            for (int i = 0; i < getIntValue(2, parent); i++) {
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
        switch (engine.typeId) {
            case 85: {
                // The stage is read before the base cleanup runs.
                byte stage = (byte) engine.stage;
                Util.afterExecute(engine);
                switch (stage) {
                    case 7:
                        ((GameEngine) engine.slots[26]).phase = 1;
                        break;
                    case 8:
                    case 9:
                        refreshEntryPair((GameEngine) engine.slots[28]);
                        break;
                    case 12: {
                        // The betting popup hands on its choice (slot 10, a bet or raise with its
                        // amount in int 4) as the pending action of the seat to act.
                        GameEngine betting = (GameEngine) engine.slots[26];
                        Slot chosen = Util.copySlot((Slot) betting.slots[10], Util.getEntry((GameEngine) ((GameEngine) engine.slots[30]).slots[1]));
                        if (chosen.type == 3 || chosen.type == 4) {
                            chosen.value = getIntValue(4, betting);
                        }
                        resetEntryPair((GameEngine) engine.slots[28]);
                        break;
                    }
                    case 14:
                        GameLogic.setMode((byte) 8, (GameEngine) engine.slots[15]);
                        break;
                    case 21: {
                        GameEngine seats = (GameEngine) ((GameEngine) engine.slots[30]).slots[8];
                        GameEngine bigBlind = (GameEngine) ((GameEngine) engine.slots[30]).slots[4];
                        GameEngine smallBlind = (GameEngine) ((GameEngine) engine.slots[30]).slots[13];
                        GameEngine dealer = (GameEngine) ((GameEngine) engine.slots[30]).slots[12];
                        markSeat(indexOfChild(bigBlind, seats), (GameEngine) engine.slots[27]);
                        markSeat(indexOfChild(smallBlind, seats), (GameEngine) engine.slots[27]);
                        markSeat(indexOfChild(dealer, seats), (GameEngine) engine.slots[27]);
                        break;
                    }
                    default:
                        break;
                }
                if (!GameCore.isBusy(engine) && !GameCore.anyChannelPlaying((GameEngine) engine.slots[15])) {
                    DrawCommands.setIndexStatus((byte) 1, engine);
                }
                return;
            }
            case 164: {
                if ((byte) engine.index == 30 || (byte) engine.index == 29) DrawCommands.leaveState(engine);
                DrawCommands.setIndexStatus((byte) -1, engine);
                DrawCommands.setFlagState(true, (GameEngine) engine.slots[20]);
                Util.afterExecute(engine);
                return;
            }
            default:
                Util.afterExecute(engine);
        }
    }

    public static void applyLayout(int action, boolean apply, GameEngine source, GameEngine target)
    {
        if (apply)
        {
            short valueX = 0;
            short valueY = 0;
            if (action == 1 || action == 2 || action == 3)
            {
                valueX = ((byte)source.stage != 0) ? ((short)(((int[])source.slots[2])[0] + ((int[])source.slots[2])[4])) : ((short)((int[])source.slots[2])[0]);
                valueY = (((byte)source.stage != 0) ? ((short)(((int[])source.slots[2])[1] + ((int[])source.slots[2])[5])) : ((short)((int[])source.slots[2])[1]));
            }
            switch (action)
            {
                case 1:
                    GameCore.setPosition(valueX, valueY, target);
                    return;
                case 2:
                    GameCore.setDimensions(valueX, valueY, target);
                    return;
                case 3:
                    GameCore.setStats((short)(getX(target) + (DrawCommands.getWidth(target) >> 1) - (valueX >> 1)), (short)(Util.getY(target) + (DrawCommands.getSlotIndex(target) >> 1) - (valueY >> 1)), valueX, valueY, target);
                    return;
                case 4:
                    {
                        short[] rect = DrawCommands.buildRect(source);
                        GameCore.setStats(rect[0], rect[1], rect[2], rect[3], target);
                        return;
                    }
                case 5:
                    setVisible((DrawCommands.getTotal(source) & 1) == 1, target);
                    return;
                default:
                    return;
            }
        }
        else
        {
            switch (action)
            {
                case 1:
                    Util.drawNumber(target.index, target.count, source);
                    return;
                case 2:
                case 3:
                    Util.drawNumber(target.state, target.round, source);
                    return;
                case 4:
                    Util.drawBounds(target.index, target.count, target.state, target.round, source);
                    return;
                case 5:
                    ((int[])source.slots[2])[4] = (DrawCommands.hasFlag(target) ? 1 : 0);
                    return;
                default:
                    return;
            }
        }
    }

    private static void setNameAt(int index, ShortSeq text, GameEngine node)
    {
        GameEngine entry = (GameEngine)GameCore.getStackItem(index, (GameEngine)node.slots[9]);
        Util.setText(text, entry);
    }

    // Maps a character code to its class flags.
    public static int classifyChar(short ch)
    {
        int code = ch & 0xFFFF;
        if (ch == 0)
        {
            return 14;
        }
        if (ch == 32 || ch == 29 || ch == 173 || ch == 9)
        {
            return 14;
        }
        if (ch == 13 || ch == 10 || ch == 13)
        {
            return 30;
        }
        if (ch == 31)
        {
            return 32;
        }
        if (ch == 13)
        {
            return 30;
        }
        if (code <= 47)
        {
            return 2180;
        }
        if (code <= 57)
        {
            return 1156;
        }
        if (code <= 64)
        {
            return 2180;
        }
        if (code <= 90)
        {
            return 644;
        }
        if (code <= 96)
        {
            return 2180;
        }
        if (code <= 122)
        {
            return 644;
        }
        if (code <= 191)
        {
            return 2180;
        }
        if (code <= 255)
        {
            return 644;
        }
        if (code <= 974)
        {
            return 644;
        }
        if (code <= 1273)
        {
            return 644;
        }
        if (code <= 3630)
        {
            return 6;
        }
        if (code <= 3631)
        {
            return 6;
        }
        if (code <= 3632)
        {
            return 6;
        }
        if (code <= 3633)
        {
            return 4;
        }
        if (code <= 3635)
        {
            return 6;
        }
        if (code <= 3639)
        {
            return 4;
        }
        if (code <= 3641)
        {
            return 4;
        }
        if (code <= 3642)
        {
            return 4;
        }
        if (code <= 3644)
        {
            return 14;
        }
        if (code <= 3647)
        {
            return 6;
        }
        if (code <= 3652)
        {
            return 6;
        }
        if (code <= 3653)
        {
            return 6;
        }
        if (code <= 3654)
        {
            return 6;
        }
        if (code <= 3655)
        {
            return 4;
        }
        if (code <= 3659)
        {
            return 4;
        }
        if (code <= 3662)
        {
            return 4;
        }
        if (code <= 3663)
        {
            return 6;
        }
        if (code <= 3673)
        {
            return 1030;
        }
        if (code <= 3675)
        {
            return 6;
        }
        if (code <= 7923)
        {
            return 644;
        }
        if (code <= 8191)
        {
            return 644;
        }
        if (code <= 8213)
        {
            return 2180;
        }
        if (code <= 10174)
        {
            return 2180;
        }
        if (code <= 12288)
        {
            return 260;
        }
        if (code <= 12290)
        {
            return 324;
        }
        if (code <= 12352)
        {
            return 260;
        }
        if (code <= 12436)
        {
            return 326;
        }
        if (code <= 12444)
        {
            return 324;
        }
        if (code <= 12540)
        {
            return 326;
        }
        if (code <= 64045)
        {
            return 326;
        }
        if (code <= 65281)
        {
            return 2182;
        }
        if (code <= 65282)
        {
            return 2180;
        }
        if (code <= 65286)
        {
            return 2182;
        }
        if (code <= 65287)
        {
            return 2180;
        }
        if (code <= 65288)
        {
            return 2182;
        }
        if (code <= 65289)
        {
            return 2180;
        }
        if (code <= 65291)
        {
            return 2182;
        }
        if (code <= 65292)
        {
            return 2180;
        }
        if (code <= 65293)
        {
            return 2182;
        }
        if (code <= 65294)
        {
            return 2180;
        }
        if (code <= 65295)
        {
            return 2182;
        }
        if (code <= 65305)
        {
            return 1158;
        }
        if (code <= 65312)
        {
            return 2180;
        }
        if (code <= 65338)
        {
            return 646;
        }
        if (code <= 65340)
        {
            return 2182;
        }
        if (code <= 65341)
        {
            return 2180;
        }
        if (code <= 65344)
        {
            return 2182;
        }
        if (code <= 65370)
        {
            return 646;
        }
        if (code <= 65374)
        {
            return 2182;
        }
        if (code <= 65386)
        {
            return 324;
        }
        if (code <= 65437)
        {
            return 260;
        }
        if (code <= 65439)
        {
            return 324;
        }
        if (code <= 65509)
        {
            return 2182;
        }
        if (code <= 65518)
        {
            return 2180;
        }
        return 2180;
    }

    public static boolean isRegularKind(GameEngine node)
    {
        return (byte)node.dealer != 11 && (byte)node.dealer != 4 && (byte)node.dealer != 3;
    }

    public static void updateProducts(int value, GameEngine node)
    {
        if (node.typeId != 55)
        {
            DrawCommands.setInt(2, value, node);
            DrawCommands.setInt(1, getIntValue(0, (GameEngine)node.slots[1]), node);
            return;
        }
        DrawCommands.setInt(4, value, node);
        if (!GameCore.isPaintable(node))
        {
            return;
        }
        if ((ShortSeq[])node.slots[2] == null)
        {
            ShortSeq products = new ShortSeq(readAppProperty(GameCore.encodeString("MG_PRODUCTS")));
            int count = 0;
            if (GameCore.matchesBounds(products, node))
            {
                ShortSeq separator = new ShortSeq(GameCore.encodeString(","));
                GameEngine productParts = new GameEngine(products, separator);
                count = GameCore.countRuns(productParts);
                ShortSeq[] productEntries = GameCore.storeTriple(productParts, count, node);
                node.slots[2] = productEntries;
            }
            DrawCommands.setInt(2, count, node);
            DrawCommands.setInt(5, count, node);
        }
        if ((ShortSeq[])node.slots[3] == null)
        {
            ShortSeq owned = (ShortSeq)GameCore.getStackItem(0, (GameEngine)((GameEngine)node.slots[4]).slots[1]);
            ShortSeq ownedSeparator = new ShortSeq(GameCore.encodeString(","));
            GameEngine ownedParts = new GameEngine(owned, ownedSeparator);
            DrawCommands.setInt(3, GameCore.countRuns(ownedParts), node);
            ShortSeq[] ownedEntries = GameCore.storeTriple(ownedParts, getIntValue(3, node), node);
            node.slots[3] = ownedEntries;
        }
        boolean found = false;
        if (getIntValue(2, node) > 0)
        {
            for (int i = 0; i < getIntValue(3, node); i++)
            {
                ShortSeq ownedEntry = ((ShortSeq[])node.slots[3])[i];
                for (int j = 0; j < getIntValue(2, node); j++)
                {
                    if (sameSequence(((ShortSeq[])node.slots[2])[j], ownedEntry))
                    {
                        found = true;
                        break;
                    }
                }
                if (found)
                {
                    break;
                }
            }
        }
        if (!found)
        {
            DrawCommands.setInt(4, 0, node);
        }
    }

    public static void processRecipes(GameEngine owner, GameEngine container)
    {
        int count = Util.childCount(container);
        for (int index = 0; index < count; index++)
        {
            GameEngine child = ((GameEngine[])container.slots[4])[index];
            if (getShortValue(6, child) == 0)
            {
                continue;
            }
            GameEngine commandNode = GameCore.createNode(-2144370604);
            GameEngine commandSlots = (GameEngine)commandNode.slots[1];
            GameEngine registry = (GameEngine)owner.slots[19];
            ShortSeq label = (ShortSeq)GameCore.getStackItem(28 + GameCore.getIndex(DrawCommands.getNode((byte)getShortValue(4, child), registry)), commandSlots);
            DrawCommands.setBuffer(label, DrawCommands.getNode((byte)getShortValue(4, child), (GameEngine)owner.slots[19]));
            GameEngine labelTarget = DrawCommands.getNode(2, (GameEngine)child.slots[15]);
            Util.setText(new ShortSeq(label), labelTarget);
            GameEngine entries = (GameEngine)owner.slots[19];
            GameEngine entry = DrawCommands.getNode((byte)getShortValue(4, child), entries);
            GameCore.writeState(getIntValue(2, entry), child);
            boolean ready = Util.isHeadsUp(entry);
            GameEngine iconNode = GameCore.createNode(1474605);
            GameEngine iconSlots = (GameEngine)iconNode.slots[1];
            GameEngine iconTarget = DrawCommands.getNode(1, (GameEngine)child.slots[15]);
            short[] iconData = (short[])GameCore.getStackItem(ready ? 166 : 165, iconSlots);
            GameCore.setShortData(iconData, iconTarget);
            release(iconNode);
            DrawCommands.setShort(6, (short)0, child);
            release(commandNode);
        }
        container.stage = 0;
    }

    public static void updateChildren(GameEngine parent, GameEngine container)
    {
        for (GameEngine child = (GameEngine)container.slots[4]; child != null; child = (GameEngine)child.slots[0])
        {
            if (DrawCommands.hasFlag(child))
            {
                DrawCommands.drawNode(parent, child);
            }
        }
    }

    // Other names that callers use for the methods above.

    /** Puts a value entered on the bankroll code panel (type 183) to the bankroll; see addChips. */
    public static void applyValue(int value, GameEngine node) { addChips(value, node); }

    /**
     * Gives a screen that has started (DrawCommands.update, case 62) the key focus: owner (the
     * root state) keeps it in its slot 6, where key events go. With null, a screen that closes
     * gives the focus back (Util.clearFocus) when it or a node of it holds it.
     */
    public static void assignOwner(GameEngine owner, GameEngine screen) {
        if (owner != null) {
            owner.slots[6] = screen;
        } else if (containsNode((GameEngine) getRootEngine().slots[6], screen)) {
            Util.clearFocus(screen);
        }
    }

    public static void configure(int action, boolean apply, GameEngine source, GameEngine target) {
        applyLayout(action, apply, source, target);
    }

    public static boolean isRegistered(ShortSeq a, ShortSeq b) { return sameSequence(a, b); }

    public static void post(GameEngine source, int event, GameEngine handler) { setTarget(source, event, handler); }

    public static void drawText(GameEngine target, ShortSeq text, short x, short y, int start, int count, GameEngine context) {
        emitSymbols(target, text, x, y, start, count, context);
    }

    public static void readInto(GameEngine src, GameEngine dest) { readNodeFields(src, dest); }

    public static void setLine(int index, ShortSeq text, GameEngine node) { setNameAt(index, text, node); }

    public static void setOffset(short xDelta, short yDelta, GameEngine state) { advancePosition(xDelta, yDelta, state); }

    public static void setupEntity(int maxRound, int type, GameEngine engine) { initEngine(maxRound, type, engine); }

    /** The text of a label; as getGroupData. */
    public static ShortSeq getText(GameEngine label) {
        return getGroupData(label);
    }

    /** The one-character text of a character code (47 '/', 46 '.'); see makeSequence. */
    public static ShortSeq getText(short index) {
        return makeSequence(index);
    }

    /**
     * Loads a named resource (type 163) at once: its stream reader is opened (ensureChild, which
     * also makes its table through Util.initBuffer) and the table is read to the end.
     */
    public static void loadSource(GameEngine holder) {
        ensureChild(holder);
        GameCore.loadState((GameEngine) holder.slots[3]);
    }

    /** The binding a button sends with its events; as resolveIndex. */
    public static int lookup(int button, GameEngine node) {
        return resolveIndex(button, node);
    }

    /** An empty resource object (types 46, 153 and 175) that a reader fills in later. */
    public static void prepareState(GameEngine node) {
        for (int i = 0; i < node.slots.length; i++) {
            node.slots[i] = null;
        }
        node.stage = 0;
    }

    /** Seeds the game's random source (Util.nextRandom); 0 takes the clock. */
    public static void seedRandom(int seed) {
        Util.gameRandom.setSeed(seed != 0 ? (long) seed : System.currentTimeMillis());
    }

    /**
     * A level value: the boot-step stack (type 80) takes it as a new top step (pushValue); other
     * nodes, such as the table's level setting (type 54), keep it as int 1.
     */
    public static void setLevels(int value, GameEngine node) {
        if (node.typeId == 80) {
            pushValue(value, node);
            return;
        }
        DrawCommands.setInt(1, value, node);
    }

    /** The player's level in the status node, the row of the level-value table. */
    public static int countTokens(GameEngine status) {
        return getLevel(status);
    }

    /** The table (type 114) held in slots[2] of the type-195 holder. */
    public static GameEngine getSelected(GameEngine holder) {
        return (GameEngine) holder.slots[2];
    }

    /** Int index of slots[6]: the frame row a sprite widget shows. */
    public static void setIndex(int index, int value, GameEngine node) {
        ((int[]) node.slots[6])[index] = value;
    }

    /**
     * True when the display already shows its target value, so nothing needs to change; the same
     * test as matchesTarget.
     */
    public static boolean isLocked(boolean current, GameEngine node) {
        return matchesTarget(current, node);
    }

    /** Lays a list out again after its items were placed. */
    public static void layout(GameEngine list) {
        GameCore.updateLayout(list);
    }

    /** The table tier of the game-mode node, as stored by Util.setMode. */
    public static int getTier(GameEngine node) {
        return (byte) node.dealer;
    }

    /** Drops what the player of a sound channel (type 26) holds; the same operation as clearLinks. */
    public static void resetLayout(GameEngine channel) {
        clearLinks(channel);
    }

    /** Gives back the second resource set (slot 2, four handles) of the screen manager's holder. */
    public static void setFlag5(GameEngine holder) {
        Util.fillSlots((GameEngine[]) holder.slots[2], 4, holder);
    }

    /**
     * The shared flag node (type 143 around the type-138 flag) that DrawCommands.setFlag switches;
     * see getSharedFlagNode.
     */
    public static GameEngine getCurrent() {
        return getSharedFlagNode();
    }

    /** The text style of a popup's title label, kept in the popup's dealer field. */
    public static int getTextStyle(GameEngine screen) {
        return screen.dealer;
    }

    /**
     * Whether a transform flips the x axis: bits 16..18 hold the Sprite transform, where 2 is a
     * mirror and 3 a rotation by 180 degrees (isPageMode is the y twin).
     */
    public static boolean isMirrored(int transform) {
        return hasStage(transform);
    }

    /**
     * Ends a record written into a save buffer at the write position (int 1). A memory buffer
     * (type 18) keeps its length in int 0 (DrawCommands.getIntLength), which becomes that
     * position. Other writers keep the record's end in int 3 and a high-water mark in int 2 that
     * follows it when it is passed, as appendBytes does. writeByte only moves the position, so
     * without this a record written byte by byte would keep its old end. When mark is set, an end
     * that moved flags the buffer as changed (stage 1), as writeByte does for a changed byte.
     */
    public static void endRecord(boolean mark, GameEngine out) {
        int end = getIntValue(1, out);
        int field = 0;
        if (out.typeId != 18) {
            field = 3;
            if (end > getIntValue(2, out)) {
                DrawCommands.setInt(2, end, out);
            }
        }
        if (getIntValue(field, out) != end) {
            DrawCommands.setInt(field, end, out);
            if (mark) {
                out.stage = 1;
            }
        }
    }

    /** Which hidden-code panel this is: its id (int 1); see getTypeValue. */
    public static int getMode(GameEngine panel) {
        return getTypeValue(panel);
    }

    /**
     * The node kept in slot index of a node; for the source of a -125 (pressed) event, slot 5
     * holds the action its press stands for.
     */
    public static GameEngine getSlot(int index, GameEngine node) {
        return (GameEngine) node.slots[index];
    }

    /**
     * The stage handling that every phase screen shares after its own hook (runStage): the
     * animation entry of the stage is run to its end at once while the session is set to skip
     * them, and otherwise the table is told to wait while animations are pending; see
     * dispatchEvent.
     */
    public static void handleStage(byte stage, GameEngine phase) {
        dispatchEvent(stage, phase);
    }

    /**
     * The level of the table settings (type 51): int 4, or int 6 in root mode; see getMaxValue.
     */
    public static int kindOf(GameEngine settings) {
        return getMaxValue(settings);
    }

    /** Paints a table screen's board cards and seat displays again; see refreshPanels. */
    public static void prepare(GameEngine table) {
        refreshPanels(table);
    }

    /**
     * Works the board out again: every seat still in the hand is scored on its seven cards and
     * gets its best five; see refreshEntries.
     */
    public static void recalculate(GameEngine board) {
        refreshEntries(board);
    }

    /**
     * Brings a node in line with values that were changed under it. The products node (type 55)
     * matches its owned entries against its products again for its current mode (int 4); a
     * screen renews its soft keys (labels and states, see updateSlots).
     */
    public static void refresh(GameEngine node) {
        if (node.typeId == 55) {
            updateProducts(getIntValue(4, node), node);
        } else {
            updateSlots(node);
        }
    }

    /**
     * A screen is left: the menu selection is kept in int 6 and the menu let go (clearPending),
     * and the table chosen there goes into the table settings (prepareSeat).
     */
    public static void resetSeatState(GameEngine screen) {
        clearPending(screen);
        prepareSeat(screen);
    }

    /** Gives a seat view (types 133 and 14) its two hole cards; see setLevelsOf. */
    public static void setPair(byte first, byte second, GameEngine view) {
        setLevelsOf(first, second, view);
    }

    /** Links a session part to the screen that owns it (slot 1); see setLinkField. */
    public static void registerChild(GameEngine owner, GameEngine part) {
        setLinkField(owner, part);
    }

    public static ShortSeq numberText(short index) {
        return loadText((int) index);
    }

    /** Sets a choice on a node (the billing mode of the products node); see updateProducts. */
    public static void applySelection(int value, GameEngine node) {
        updateProducts(value, node);
    }

    /** Refreshes the seat markers of a table screen from its session; see processRecipes. */
    public static void bindScreen(GameEngine session, GameEngine markers) {
        processRecipes(session, markers);
    }

    /** The starting-hand rank of two hole cards (0 best); see rankPair. */
    public static byte decodeValue(byte[] cards) {
        return rankPair(cards);
    }

    /** Whether table index is unlocked in the bank (type 98); see hasValue. */
    public static boolean isSlotFilled(int index, GameEngine bank) {
        return hasValue(index, bank);
    }

    /** Relabels the rows of a table-info screen (type 100); see updateLabels. */
    public static void refreshList(GameEngine screen) {
        updateLabels(screen);
    }

    /** Lays a menu list out again (view position, items shown, selection); see tick. */
    public static void refreshMenu(GameEngine list) {
        tick(list);
    }

    /** The session (type 6) held by the table builder (type 195); see getRootChild. */
    public static GameEngine resolveNode(GameEngine builder) {
        return getRootChild(builder);
    }

    /** Runs the device vibration for the given milliseconds, when it is switched on; see applyToShared. */
    public static void triggerEvent(int milliseconds) {
        applyToShared(milliseconds);
    }

    /** Whether table index is unlocked in the bank node (type 98, boolean[5] in slot 1). */
    public static boolean hasValue(int index, GameEngine bank) {
        return ((boolean[]) bank.slots[1])[index];
    }

    /**
     * Reads a band or scroll node (types 23 and 168): its position, its scale, and its children
     * into the vector in slot 1; the same operation as readNodeList.
     */
    public static void initNodeLayout(GameEngine script, GameEngine node) {
        readNodeList(script, node);
    }

    /** Shows an item or arrow pressed or released, with its -125 event; as setFlagAndNotify. */
    public static void activateItem(boolean active, GameEngine item) {
        setFlagAndNotify(active, item);
    }

    /**
     * Event -114 on a list: its current item (int 2; the first item when there is none) is
     * selected again and scrolled into view.
     */
    public static void handleSelect(GameEngine list) {
        int[] ints = (int[]) list.slots[5];
        int count = ints[1];
        if (count <= 0) {
            return;
        }
        int current = ints.length > 2 ? ints[2] : 0;
        if (current < 0 || current >= count) {
            current = 0;
        }
        GameCore.selectBranch(current, false, false, true, list);
    }

    /**
     * Marks the seat marker of seat index on a table screen's marker list (the rows in slot 4,
     * int 0 of them; a row's short 4 is its seat) to be refreshed: its short 6 is set and the
     * list is flagged (stage), as processRecipes expects. Index -1 marks nothing.
     */
    public static void markSeat(byte index, GameEngine markers) {
        int count = getIntValue(0, markers);
        for (int i = 0; i < count; i++) {
            GameEngine row = ((GameEngine[]) markers.slots[4])[i];
            if (row != null && (byte) getShortValue(4, row) == index) {
                DrawCommands.setShort(6, (short) 1, row);
                markers.stage = 1;
            }
        }
    }

    /**
     * A seat message (popups 8 and 9) has been closed: the action of the seat it spoke for is
     * applied, as for the betting popup (resetEntryPair).
     */
    public static void refreshEntryPair(GameEngine session) {
        resetEntryPair(session);
    }

    /**
     * The betting popup (12) has been closed: the action the player chose (the pending action of
     * the seat to act) is applied to the board (slot 18 of the session), see updateNoteState, and
     * the session's turn phase (slot 6) goes on to the next turn (GameCore.handleState).
     */
    public static void resetEntryPair(GameEngine session) {
        updateNoteState((GameEngine) session.slots[18]);
        Util.adjustDelta((byte) 0, Util.getSubNode(session));
    }

    /**
     * A computer seat's turn: its action is chosen from the four offers refreshLimits has put in
     * its slot 6 ([0] fold, [1] check or call, [2] the smallest bet or raise, [3] all in; type -1
     * where there is none) and copied into its pending action (slot 5), which the close of its
     * seat message applies (refreshEntryPair). The chance of winning is the advisor panel's
     * (setUpByType, popup 79): before the flop the starting-hand rank, after it the strength
     * and draw the equity calculator found for the seat on this street (slots 13 and 12). Until
     * the calculator has valued the seat for the street (slot 8) nothing is chosen: false.
     * The code settles the bands (under 40%, 40 to 80%, 80% or more) and that a weak hand may bet
     * (a bluff, rollChance); the rest is the plainest rule: under 40% a seat checks if it may and
     * folds if not, unless it bluffs the smallest bet or raise with the chance squared; from 40%
     * it checks or calls; from 80% it bets or raises from the smallest amount at 80% up to all in
     * at 100%, or calls where it may not raise.
     */
    public static boolean decideAction(GameEngine seat, GameEngine board) {
        byte street = Util.mapIndex((byte) (getIntValue(4, (GameEngine) board.slots[8]) - 2));
        int chance;
        if (street == -1) {
            chance = Util.scaleValue(decodeValue((byte[]) seat.slots[1]));
        } else if (!((boolean[]) seat.slots[8])[street]) {
            return false;
        } else {
            int strength = ((int[]) seat.slots[13])[street];
            int draw = ((int[]) seat.slots[12])[street];
            chance = draw < 0 ? strength : strength + (int) ((long) (256 - strength) * draw >> 8);
        }
        int percent = chance * 100 >> 8;
        Slot[] offers = (Slot[]) seat.slots[6];
        boolean raise = offers[2].type != -1 && (percent >= 80 || percent < 40 && rollChance(chance, chance));
        Slot pending = Util.copySlot(offers[raise ? 2 : percent < 40 && offers[1].type != 1 ? 0 : 1], Util.getEntry(seat));
        if (raise && percent >= 80) {
            pending.value += (offers[3].value - offers[2].value) * (percent - 80) / 20;
        }
        return true;
    }

    /**
     * Tells a node that the focus path (the slot-1 chain up from the root state's focus, slot 6,
     * see containsNode) now runs through it (true) or no longer does (false): its active state,
     * short 3, follows, as GameLogic.isActive reads it, and the change is reported (-127) through
     * updateFlags. Nodes without that state (fewer than four shorts in slot 2) are passed by.
     */
    public static void relinkNode(boolean onPath, GameEngine node) {
        if (node.slots.length > 2 && node.slots[2] instanceof short[] && ((short[]) node.slots[2]).length > 3) {
            updateFlags(onPath, false, false, node);
        }
    }

    /**
     * Sets the skip flag of a session (type 6, round) and, for a waiting phase, the pending index;
     * the same operation as setLiveFlag.
     */
    public static void setPendingFlag(boolean status, GameEngine session) {
        setLiveFlag(status, session);
    }

    /**
     * Plays cue on the sound cue node (type 26, game state slot 14) when a screen or panel is
     * shown; the same operation as DrawCommands.applyChange.
     */
    public static void applyShortPair(int cue, boolean flag, GameEngine sound) {
        DrawCommands.applyChange(cue, flag, sound);
    }

    /**
     * The seat a seat message (popup 10) is about: the taken seat (action code not 0) that comes
     * before seat in the seat list (GE[] in slot 1, int 2 of them), going round; seat itself when
     * no other seat is taken, and a negative seat (none) as it is.
     */
    public static byte playerResult(byte seat, GameEngine seats) {
        if (seat < 0) {
            return seat;
        }
        int count = getIntValue(2, seats);
        GameEngine[] entries = (GameEngine[]) seats.slots[1];
        for (int step = 1; step < count; step++) {
            int index = (seat - step + count) % count;
            if (entries[index] != null && GameCore.getActionCode(entries[index]) != 0) {
                return (byte) index;
            }
        }
        return seat;
    }

    /** Hands a screen the option index chosen in its popup (slot 7); see applyAction. */
    public static void applyIndex(int index, GameEngine screen) {
        applyAction(index, screen);
    }

    /** Sets a choice on a node (the billing mode of the products node); see applySelection. */
    public static void select(int value, GameEngine node) {
        applySelection(value, node);
    }

    /** Whether entry index of an animation table (type 38) is still playing; see hasValidChild. */
    public static boolean hasFlag(byte index, GameEngine table) {
        return hasValidChild(index, table);
    }

    /**
     * The position of the entry with this id in a seat table (the array in slot 1, int 2 entries):
     * seats are kept at their own number, so it is id itself while that entry is there, and -1
     * when it is out of range or empty.
     */
    public static byte indexOf(byte id, GameEngine table) {
        if (id < 0 || id >= getIntValue(2, table) || ((GameEngine[]) table.slots[1])[id] == null) {
            return -1;
        }
        return id;
    }

    /** Applies part command of the loaded save records to the live game state (boot step 4). */
    public static void clearSlot(int command, GameEngine[] records) {
        dispatchCommand(command, records);
    }
}
