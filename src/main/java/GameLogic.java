import java.util.Vector;

public final class GameLogic {
    public static void tick(GameEngine node) {
        if (GameCore.getIntAt(1, node) > 0) {
            GameEngine sibling = Util.getSibling(node);
            GameEngine firstChild = Util.getFirstChild(node);
            GameEngine target = (GameEngine)node.slots[9];
            boolean overflow;
            if (getShortValue(1, node) != 0) {
                GameEngine child = Util.getFirstChild(node);
                short offset = GameCore.computeOffset(child);
                // The check is done in short arithmetic, so a large content size wraps negative.
                // Overflow means the first child, shifted by the offset difference to the sibling,
                // is larger than the target on the active axis.
                overflow = (short)(DrawCommands.getSlotIndex(child) + offset - GameCore.computeOffset(Util.getSibling(node))) > DrawCommands.getSlotIndex(target);
            } else {
                GameEngine child = Util.getFirstChild(node);
                short offset = DrawCommands.totalOffset(child);
                overflow = (short)(DrawCommands.getLength(child) + offset - DrawCommands.totalOffset(Util.getSibling(node))) > DrawCommands.getLength(target);
            }

            short posX = target.dealer;
            short posY = getShortValue(0, target);
            // Centering is applied only when the content fits. Otherwise the target is pinned to
            // the sibling's coordinate.
            if (getShortValue(2, node) != 0 && !overflow) {
                // Center the target inside the available space
                if (getShortValue(1, node) != 0) {
                    // The result is halved and negated: the combined extent minus the first
                    // child's span is split evenly on both sides.
                    posY = (short)((-(DrawCommands.getSlotIndex(target) + Util.getHeightOf(sibling) - (short)(firstChild.count + firstChild.round - 1)) / 2));
                } else {
                    posX = (short)((-(DrawCommands.getLength(target) + getX(sibling) - (short)(firstChild.index + firstChild.dirty - 1)) / 2));
                }
            } else if (getShortValue(1, node) != 0) {
                posY = Util.getHeightOf(sibling);
            } else {
                posX = getX(sibling);
            }

            GameCore.setPosition2(posX, posY, target);
        }

        GameCore.updateVisibility(node);
        GameCore.updateSelectionFlags(node);
    }

    public static TextBuffer subsequence(int start, int length, TextBuffer text) {
        // A start past the end gives an empty buffer. A negative or too-large length is clamped to
        // the characters remaining after start.
        int available = GameCore.acquireLength(text.values);
        if (start >= available) {
            return new TextBuffer();
        } else {
            available -= start;
            if (length < 0 || length > available) {
                length = available;
            }

            return new TextBuffer(text, start, length);
        }
    }

    public static void emitSymbols(GameEngine target, TextBuffer text, short x, short y, int start, int count, GameEngine context) {
        GameEngine font = (GameEngine)context.slots[1];
        GameEngine canvas = (GameEngine)context.slots[0];
        short cursorX = x;
        boolean first = true;
        if (count != 0) {
            // A negative count means "to the end of the text". A count of zero draws nothing.
            if (count < 0) {
                count = GameCore.acquireLength(text.values) - start;
            }

            short symbol;
            if (((byte[])font.slots[0])[0] > 3) {
                // Kerning-aware path: look ahead one symbol to apply pair adjustments
                int position = start + 1;
                // The lookahead mapping must be told when its symbol is the last one, so the flag
                // for the nth symbol compares the remaining count at the moment it is read.
                short nextSymbol = GameCore.mapActionCode(text.values[start], count == 1, font);

                while(count > 1) {
                    symbol = nextSymbol;
                    nextSymbol = GameCore.mapActionCode(text.values[position++], count == 2, font);
                    --count;
                    if (symbol != 0) {
                        int glyphIndex = findIndexByKey(symbol, font);
                        if (glyphIndex != '\uffff') {
                            cursorX = GameCore.layoutRow(canvas, target, glyphIndex, cursorX, y, first, font);
                            first = false;
                            // The pair table is looked up with the symbol just drawn and the one
                            // that follows it. The adjustment in column 1 is added after the glyph
                            // has advanced the cursor.
                            int pairIndex = findEntryIndex(symbol, nextSymbol, font);
                            if (pairIndex != -1) {
                                cursorX = (short)(cursorX + ((int[][])font.slots[1])[pairIndex][1]);
                            }
                        }
                    }
                }

                // The last symbol is drawn outside the loop because it has no following symbol to
                // pair with. Its returned cursor isn't needed.
                if (nextSymbol != 0) {
                    int glyphIndex = findIndexByKey(nextSymbol, font);
                    if (glyphIndex != '\uffff') {
                        GameCore.layoutRow(canvas, target, glyphIndex, cursorX, y, first, font);
                    }
                }
            } else {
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

    private static void ensureBuffers(GameEngine node) {
        // The buffer node is created only once. Nodes with flags 85 get the smaller size. The back
        // link in slot 5 and the stats are set before the node is rebuilt.
        if ((GameEngine)node.slots[11] == null) {
            GameEngine root = getRoot();
            if (node.flags != 85) {
                node.slots[11] = new GameEngine(200);
            } else {
                node.slots[11] = new GameEngine(70);
            }

            ((GameEngine)node.slots[11]).slots[5] = node;
            GameEngine buffer = (GameEngine)node.slots[11];
            GameCore.setStats(getX(root), Util.getHeightOf(root), DrawCommands.getLength(root), DrawCommands.getSlotIndex(root), buffer);
            GameCore.rebuildNode(node);
        }

        if ((GameEngine)node.slots[12] != null) {
            GameEngine item = (GameEngine)GameCore.getStackItem(1, (GameEngine)node.slots[6]);
            ((GameEngine)node.slots[10]).slots[0] = item;
            item = (GameEngine)GameCore.getStackItem(2, (GameEngine)node.slots[6]);
            ((GameEngine)node.slots[9]).slots[0] = item;
            attachChild((GameEngine)node.slots[11], (GameEngine)node.slots[12]);
        }

        if ((GameEngine)node.slots[2] != null) {
            attachChild((GameEngine)node.slots[11], (GameEngine)node.slots[2]);
            setFlag(false, (GameEngine)node.slots[2]);
        }

    }

    public static void pushValue(int value, GameEngine node) {
        int[] stack = (int[])node.slots[1];
        // The stack is pre-increment: field 0 holds the index of the top element, so the first
        // push writes index 1 when field 0 starts at 0. There is no bounds check against the array
        // length.
        int top = getIntValue(0, node) + 1;
        DrawCommands.setInt(0, top, node);
        stack[top] = value;
    }

    public static void setFlag(boolean enabled, GameEngine node) {
        switch(node.flags) {
        case 59:
            GameEngine item = (GameEngine)GameCore.getStackItem(0, (GameEngine)((GameEngine)node.slots[0]).slots[1]);
            if (enabled) {
                attachChild(getRoot(), item);
            } else {
                attachChild((GameEngine)null, item);
            }
            break;
        case 196:
            if ((GameEngine)node.slots[0] != null) {
                setFlag(enabled, (GameEngine)node.slots[0]);
            }
            break;
        case 32:
            if ((GameEngine)node.slots[0] != null) {
                setFlag(enabled, (GameEngine)node.slots[0]);
            }
            break;
        default:
            // This runs only when the state actually changes. The root's short field 1 is raised
            // around the change whenever the node has the flag.
            if (node.stage != (enabled ? 1 : 0)) {
                if (DrawCommands.hasFlag(node)) {
                    DrawCommands.setShort(1, (short)1, getRoot());
                }

                node.stage = (short)(enabled ? 1 : 0);
                if (node.flags == 178 && DrawCommands.hasFlag(node) && node.phase != 0 && DrawCommands.hasFlag(node)) {
                    DrawCommands.setShort(1, (short)1, getRoot());
                }

                if (DrawCommands.hasFlag(node)) {
                    DrawCommands.setShort(1, (short)1, getRoot());
                }
            }
        }

    }

    public static void clearStatus(GameEngine node) {
        GameCore.handleTurnAction(node);
        Util.setNodeData(Util.getSubNode((GameEngine)node.slots[28]), 14, node);
    }

    public static void dispatchCommand(int command, GameEngine[] args) {
        // Only commands 0, 1 and 4 to 7 link anything. Commands 2, 3 and unknown values do
        // nothing.
        GameEngine source = args[0];
        GameEngine root = getRoot();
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

    public static boolean containsNode(GameEngine node, GameEngine wanted) {
        // This follows the slot 1 links from node. A cycle without wanted would never end.
        while(node != null) {
            if (node == wanted) {
                return true;
            }

            node = (GameEngine)node.slots[1];
        }

        return false;
    }

    public static void initNode(GameEngine node) {
        GameEngine config = GameCore.createNode(1474605);
        GameEngine data = (GameEngine)config.slots[1];
        byte localSeat = GameCore.getLocalSeat();
        DrawCommands.setInt(0, GameCore.getSeatIndex((GameEngine)DrawCommands.getRoot().slots[8]), node);
        node.slots[4] = new GameEngine[getIntValue(0, node)];
        boolean pending = Util.hasPending((GameEngine)((GameEngine)getRoot().slots[12]).slots[11]);

        for(int seat = 0; seat < getIntValue(0, node); ++seat) {
            // The local seat gets its own node kind. Other seats all use id 2 while something is
            // pending, or their own index otherwise.
            if (seat == localSeat) {
                ((GameEngine[])node.slots[4])[seat] = new GameEngine(localSeat, 133);
            } else if (pending) {
                ((GameEngine[])node.slots[4])[seat] = new GameEngine((byte)2, 14);
            } else {
                ((GameEngine[])node.slots[4])[seat] = new GameEngine((byte)seat, 14);
            }

            dispatchOpcode(((GameEngine[])node.slots[4])[seat]);
        }

        node.slots[3] = (TextBuffer)GameCore.getStackItem(32, data);
        node.slots[2] = (GameEngine)GameCore.getStackItem(187, data);
        node.slots[1] = (GameEngine)GameCore.getStackItem(186, data);
        resetRoot(config);
    }

    /**
     * The write order here must match copyState field for field: five ints and a byte, four card
     * ints, four id/amount pairs, the extra pair, then two flag bytes.
     */
    public static void saveState(GameEngine out, GameEngine state) {
        DrawCommands.writeInt(getIntValue(2, state), out);
        DrawCommands.writeByte((byte)state.index, out);
        DrawCommands.writeInt(getIntValue(3, state), out);
        DrawCommands.writeInt(getIntValue(5, state), out);
        DrawCommands.writeInt(getIntValue(1, state), out);
        DrawCommands.writeInt(((byte[])state.slots[1])[0], out);
        DrawCommands.writeInt(((byte[])state.slots[1])[1], out);
        DrawCommands.writeInt(((byte[])state.slots[2])[0], out);
        DrawCommands.writeInt(((byte[])state.slots[2])[1], out);

        for(int slot = 0; slot < 4; ++slot) {
            DrawCommands.writeByte(((Slot[])state.slots[6])[slot].id, out);
            DrawCommands.writeInt(((Slot[])state.slots[6])[slot].amount, out);
        }

        DrawCommands.writeByte(((Slot)state.slots[5]).id, out);
        DrawCommands.writeInt(((Slot)state.slots[5]).amount, out);
        DrawCommands.writeByte((byte)(state.stage == 1 ? 1 : 0), out);
        DrawCommands.writeByte((byte)(state.round != 0 ? 1 : 0), out);
    }

    // Replaces the 4-bit field at position offset + 1 of data with the low nibble of val
    public static int packNibble(byte val, int offset, int data) {
        // For example, with offset 0 the shift is 4, so the mask clears bits 4..7. The low nibble
        // (offset -1) can't be reached unless offset is -1, and offsets of 7 and above shift past
        // the 32-bit int.
        return data & ~(15 << 4 * (offset + 1)) | (val & 15) << 4 * (offset + 1);
    }

    public static void updateLabels(GameEngine node) {
        int mode = GameCore.getIntAt(2, (GameEngine)node.slots[17]);
        // Mode 2 hides item 4 and resets the list's first flag before the rows are relabelled.
        DrawCommands.setFlagState(mode != 2, (GameEngine)GameCore.getStackItem(4, (GameEngine)node.slots[6]));
        if (mode == 2) {
            setFlagAt(0, false, (GameEngine)node.slots[16]);
            GameEngine list = (GameEngine)node.slots[16];
            GameCore.updateVisibility(list);
            GameCore.updateSelectionFlags(list);
        }

        int count = GameCore.getIntAt(1, (GameEngine)node.slots[16]);
        int column = GameCore.getIntAt(2, (GameEngine)node.slots[18]);
        TextBuffer separator = new TextBuffer(GameCore.encodeString("/"));

        for(int row = 0; row < count; ++row) {
            GameEngine label = DrawCommands.getNode(0, GameCore.getChildNode(row, (GameEngine)node.slots[16]));
            // The text buffer is sized at half the value's length.
            TextBuffer text = new TextBuffer(DrawCommands.applyAt(column, row, mode, true) / 2);
            TextBuffer value = new TextBuffer(DrawCommands.applyAt(column, row, mode, true));
            DrawCommands.resizeBuffer(separator.values, text);
            DrawCommands.resizeBuffer(value.values, text);
            Util.writeLayout(text, label);
        }

    }

    public static int resolveIndex(int index, GameEngine node) {
        // A zero entry means "no remapping", so index 0 can never be a redirect target.
        if (((short[])node.slots[10])[index] != 0) {
            index = ((short[])node.slots[10])[index];
        }

        return index;
    }

    public static void clearSlots(GameEngine node) {
        node.stage = 0;
        if ((GameEngine)node.slots[1] != null) {
            GameEngine child = (GameEngine)node.slots[1];
            // A child with flags 195 is cleared recursively as a node of this same shape. Other
            // children get the generic field clearing.
            if (child.flags != 195) {
                GameCore.clearFields(child);
            } else {
                clearSlots(child);
            }

            node.slots[1] = null;
        }

        if ((GameEngine)node.slots[2] != null) {
            GameEngine child = (GameEngine)node.slots[2];
            if (child.flags != 114) {
                child.slots[7] = null;
                ((Vector)child.slots[9]).removeAllElements();
            } else {
                child.slots[7] = null;
                ((Vector)child.slots[9]).removeAllElements();
                Util.clearBuffers(child);
                child.slots[13] = null;
                child.slots[12] = null;
                if ((GameEngine)child.slots[8] != null) {
                    DrawCommands.releaseNode((GameEngine)child.slots[8]);
                    child.slots[8] = null;
                    child.slots[8] = null;
                }

                if ((GameEngine[])child.slots[10] != null) {
                    child.slots[10] = null;
                }
            }

            node.slots[2] = null;
        }

    }

    public static void applyStep(GameEngine node) {
        GameEngine step = (GameEngine)((Vector)node.slots[7]).elementAt(node.phase);
        byte[] cards = (byte[])step.slots[2];
        // The working deck is restored from the saved copy before the step's two cards are taken
        // out. A card that is absent is skipped.
        copyFrom((ByteBuffer)node.slots[3], (ByteBuffer)node.slots[4]);
        int position = findByteIndex(cards[0], (ByteBuffer)node.slots[4]);
        if (position >= 0) {
            DrawCommands.removeAt(position, (ByteBuffer)node.slots[4]);
        }

        position = findByteIndex(cards[1], (ByteBuffer)node.slots[4]);
        if (position >= 0) {
            DrawCommands.removeAt(position, (ByteBuffer)node.slots[4]);
        }

        resetState((GameEngine)node.slots[5]);
        GameCore.fillBuffers((byte[])node.slots[2], getIntValue(0, node), (GameEngine)node.slots[5]);
        // Counters 2, 3 and 4 and dirty are reset after the header is decoded, so every step
        // starts from zero.
        DrawCommands.setInt(5, DrawCommands.decodeHeader((byte[])step.slots[2], (GameEngine)node.slots[5]), node);
        DrawCommands.setInt(2, 0, node);
        DrawCommands.setInt(4, 0, node);
        DrawCommands.setInt(3, 0, node);
        node.dirty = 0;
    }

    public static boolean isRegistered(GameEngine node, GameEngine registry) {
        return ((Vector)registry.slots[1]).indexOf(node) >= 0;
    }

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
            ((Slot[])state.slots[6])[slot].id = readByte(in);
            ((Slot[])state.slots[6])[slot].amount = DrawCommands.readInt(in);
        }

        ((Slot)state.slots[5]).id = readByte(in);
        ((Slot)state.slots[5]).amount = DrawCommands.readInt(in);
        // The two flags are decoded differently: stage accepts any non-zero byte, while round
        // needs exactly 1. saveState only ever writes 0 or 1.
        state.stage = (short)(readByte(in) != 0 ? 1 : 0);
        state.round = (short)(readByte(in) == 1 ? 1 : 0);
    }

    public static void configure(int branch, boolean first, boolean second, GameEngine node) {
        GameCore.selectBranch(branch, first, second, true, node);
    }

    public static void resetCounters(GameEngine node) {
        // Field 7 is forced to 6 when the amount falls below the threshold for the current level.
        // The second check can then run the random pick in this same call.
        if (getIntValue(7, node) != 6 && getIntValue(0, node) < Util.lookupThreshold(getIntValue(7, node), 2)) {
            DrawCommands.setInt(7, 6, node);
        }

        if (getIntValue(7, node) == 6 && getIntValue(0, node) >= Util.lookupThreshold(0, 2)) {
            if (node.stage != 0) {
                DrawCommands.setInt(7, 0, node);
                node.stage = 0;
            } else {
                // Weighted random pick of a level; weights depend on the current amount
                short roll = randomRange((short)1, (short)100);
                int upperBound = 1;

                // The loop ends once a level has been written into field 7, so at most one level
                // is chosen per call.
                for(int level = 0; level < 5 && getIntValue(7, node) == 6; ++level) {
                    int lowerBound = upperBound;
                    int amount = getIntValue(0, node);
                    int tier = -1;
                    // Amounts below 750 get tier -1 and weight 0, so every level range is empty
                    // and no level is picked.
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
                        // The weight entries sit in blocks of five per level, one per tier. Level
                        // 2 with tier 3, for example, reads entry 55 + 10 + 3 = 68.
                        weight = (Integer)GameCore.getStackItem(55 + level * 5 + tier, (GameEngine)table.slots[1]);
                        resetRoot(table);
                    }

                    upperBound += weight;
                    if (roll >= lowerBound && roll < upperBound) {
                        DrawCommands.setInt(7, level, node);
                    }
                }

            }
        }
    }

    public static short getOrigin(GameEngine node) {
        // The count is read while the lock is held. The sync that follows releases or publishes
        // it.
        GameCore.acquireLock();
        short origin = node.count;
        Util.syncState();
        return origin;
    }

    public static int getValue(GameEngine node) {
        switch(node.flags) {
        case 79:
            // The byte cast means only the low 8 bits of round are compared with 7.
            return (byte)node.round == 7 ? -20 : 0;
        case 128:
            GameEngine table = (GameEngine)((GameEngine)getRoot().slots[12]).slots[2];
            return hasValue(getIntValue(1, node), table) ? (Integer)GameCore.getStackItem(4, (GameEngine)((GameEngine)node.slots[3]).slots[1]) : 0;
        default:
            return (Integer)GameCore.getStackItem(4, (GameEngine)((GameEngine)node.slots[3]).slots[1]);
        }
    }

    private static void refreshEntries(GameEngine node) {
        int seatCount = GameCore.getSeatIndex((GameEngine)node.slots[8]);

        for(int seat = 0; seat < seatCount; ++seat) {
            // Seats with action code 0 or 2 are skipped. Every other seat is scored on its seven
            // cards.
            if (GameCore.getActionCode(DrawCommands.getChildAt((byte)seat, (GameEngine)node.slots[8])) != 2 && GameCore.getActionCode(DrawCommands.getChildAt((byte)seat, (GameEngine)node.slots[8])) != 0) {
                GameEngine player = DrawCommands.getChildAt((byte)seat, (GameEngine)node.slots[8]);
                byte[] board = ((byte[])((GameEngine)node.slots[8]).slots[4]);
                // Five board cards followed by the player's two cards
                byte[] hand = new byte[7];
                DrawCommands.copyBytes(board, hand, 5);
                hand[5] = ((byte[])player.slots[1])[0];
                hand[6] = ((byte[])player.slots[1])[1];
                GameEngine evaluator = new GameEngine(95);
                DrawCommands.setInt(3, GameCore.applyHeader(hand, 7, evaluator), player);
                copyFrom((ByteBuffer)evaluator.slots[4], (ByteBuffer)player.slots[3]);
            }
        }

    }

    public static void rebuildCards(GameEngine node) {
        copyFrom((ByteBuffer)(new GameEngine(22)).slots[1], (ByteBuffer)node.slots[3]);
        DrawCommands.fillBytes((byte[])node.slots[2], 5);
        DrawCommands.setInt(0, 0, node);

        // The number of known board cards is round + 3, so round 0 covers the three flop cards.
        // Each card is removed from a fresh deck so that deck holds only the unseen cards.
        for(int position = 0; position < (byte)node.round + 3; ++position) {
            byte card = ((byte[])node.slots[1])[position];
            int deckIndex = findByteIndex(card, (ByteBuffer)node.slots[3]);
            if (deckIndex >= 0) {
                DrawCommands.removeAt(deckIndex, (ByteBuffer)node.slots[3]);
            }

            ((byte[])node.slots[2])[getIntValue(0, node)] = card;
            DrawCommands.setInt(0, getIntValue(0, node) + 1, node);
        }

        node.dirty = 0;
        resetState((GameEngine)node.slots[5]);
        GameCore.fillBuffers((byte[])node.slots[2], getIntValue(0, node), (GameEngine)node.slots[5]);
        node.index = 0;
    }

    public static void shuffleDeck(GameEngine node) {
        GameEngine deck = new GameEngine(22);

        // Fisher-Yates shuffle: position p swaps with a uniform pick from p..51, so the last pass
        // swaps card 51 with itself and every order of the 52 cards is equally likely, provided
        // randomRange includes both bounds.
        for(int position = 0; position < 52; ++position) {
            int swapWith = position + randomRange((short)0, (short)(52 - position - 1));
            byte card = ((ByteBuffer)deck.slots[1]).data[position];
            ((ByteBuffer)deck.slots[1]).data[position] = ((ByteBuffer)deck.slots[1]).data[swapWith];
            ((ByteBuffer)deck.slots[1]).data[swapWith] = card;
        }

        int seatCount = GameCore.getSeatIndex(node);

        // Two cards to each seat, one round at a time
        for(int round = 0; round < 2; ++round) {
            for(int seat = 0; seat < seatCount; ++seat) {
                GameEngine player = ((GameEngine[])node.slots[1])[seat];
                byte card = Util.nextByte(deck);
                ((byte[])player.slots[2])[round] = card;
            }
        }

        // The five board cards are drawn from the deck after every seat has its two cards, so they
        // never repeat a card that was dealt.
        for(int position = 0; position < 5; ++position) {
            ((byte[])node.slots[5])[position] = Util.nextByte(deck);
        }

    }

    public static GameEngine createTemplate(int kind, GameEngine node) {
        GameEngine template = null;
        // Kind -29 resolves to the same template as -31. Any other kind gives null.
        if (kind == -31) {
            template = new GameEngine(19, 2719827, 19);
        } else if (kind == -29) {
            template = createTemplate(-31, node);
        }

        return template;
    }
}
