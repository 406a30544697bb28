import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class DrawCommands {

    // Steps through the round-end stages; node.count holds the current stage.
    public static void updateState(GameEngine node) {
        // Stage 0 must finish before any later stage runs; if checkRange matches range 1 or 2,
        // setDirection runs and the stage stays at 0, so the next call repeats this check.
        if ((byte) node.count == 0) {
            GameEngine target = (GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[23];
            boolean advance = true;
            // Range 1 is tested before range 2, so when both match, only direction 0 is set.
            if (Util.checkRange((byte) 1, node, 22, target)) {
                Util.setDirection((byte) 0, node);
                advance = false;
            } else if (Util.checkRange((byte) 2, node, 22, target)) {
                Util.setDirection((byte) 1, node);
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
                refreshDisplay(false, (GameEngine) node.slots[13]);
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
            GameEngine counters = (GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[21];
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
            } else if (Util.checkRange((byte) 0, node, 22, (GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[23])) {
                Util.setDirection((byte) 28, node);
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
            GameEngine table = (GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[11];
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
            GameEngine notes = (GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[10];
            refreshNotes(notes);
        }
    }

    public static void clearChildren(GameEngine node) {
        // The number of child entries cleared comes from the seat index of slot 8, not from the
        // array length.
        int seatCount = GameCore.getSeatIndex((GameEngine) node.slots[8]);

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
        if (node.flags != 195) {
            if (node.flags != 164) {
                refreshState(node);
            } else {
                GameLogic.resetSeatState(node);
            }

            GameEngine counters = (GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[21];
            GameEngine root = GameLogic.getRoot();
            GameEngine table = (GameEngine) ((GameEngine) root.slots[12]).slots[11];
            GameEngine settings = (GameEngine) ((GameEngine) root.slots[12]).slots[2];
            boolean stateTwo = GameLogic.hasStateTwo(table);
            int total = Util.lookupCount(GameLogic.getIntValue(4, table), getCount(table));
            int amount = GameLogic.getIntValue(0, settings);
            Util.setCounter((byte) 20, 1, counters);
            Util.setCounter((byte) 22, total, counters);
            // The per-unit counter is the total divided by value 0 of the settings node. A zero
            // there throws ArithmeticException.
            amount = total / amount;
            Util.setCounter((byte) 5, amount, counters);
            if (stateTwo) {
                Util.setCounter((byte) 21, 1, counters);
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
            // Inside this branch node.flags is always 195, so clearSlots is the only call that
            // runs.
            if (node.flags != 195) {
                GameCore.clearFields(node);
            } else {
                GameLogic.clearSlots(node);
            }

            node.slots[1] = new GameEngine(6);
            node.slots[2] = new GameEngine(114);
            GameLogic.dispatchOpcode((GameEngine) ((GameEngine) node.slots[2]).slots[14]);
            GameEngine board = (GameEngine) node.slots[2];
            byte depth = GameCore.pickDepth();
            int size = GameLogic.getIntValue(3, (GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[2]);
            GameEngine holder = (GameEngine) board.slots[8];
            // A negative configured size falls back to getNext2 of the board's slot 14.
            if (size <= -1) {
                size = getNext2((GameEngine) board.slots[14]);
            }

            // Any node already at this depth is released before it is replaced, so its children
            // are cleared first.
            if (((GameEngine[]) holder.slots[1])[depth] != null) {
                releaseNode(((GameEngine[]) holder.slots[1])[depth]);
                ((GameEngine[]) holder.slots[1])[depth] = null;
            }

            ((GameEngine[]) holder.slots[1])[depth] = new GameEngine(105);
            Util.setSize(size, ((GameEngine[]) holder.slots[1])[depth]);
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
        }
    }

    public static void propagateFlags(boolean flag, GameEngine node) {
        GameLogic.setFlag(flag, (GameEngine) node.slots[2]);
        GameLogic.setFlag(flag, (GameEngine) node.slots[14]);
        setFlag(flag, (GameEngine) node.slots[10]);
    }

    // Leaves the current screen (slot 6) and switches to the one selected by code.
    public static void selectMode(byte code, GameEngine node) {
        GameEngine current = (GameEngine) node.slots[6];
        short kind = current.flags;
        if (kind != 126) {
            if (kind != 205) {
                if (kind == 45) {
                    releaseInactive(GameCore.getSecondaryNode((GameEngine) current.slots[1]));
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
                            // pickDepth.
                            GameEngine secondary = GameCore.getSecondaryNode((GameEngine) current.slots[1]);
                            int seatCount = GameCore.getSeatIndex((GameEngine) current.slots[2]);
                            if ((GameEngine) current.slots[4] != null) {
                                int size = ((Vector) ((GameEngine) current.slots[4]).slots[1]).size();

                                for (int index = 0; index < size; ++index) {
                                    Util.copyCounters(getNode(index, (GameEngine) current.slots[4]), (GameEngine) current.slots[4]);
                                }
                            }

                            for (int seat = 0; seat < seatCount; ++seat) {
                                byte[] pair = (byte[]) getChildAt((byte) seat, (GameEngine) ((GameEngine) current.slots[2]).slots[19]).slots[1];
                                GameLogic.setPair(pair[0], pair[1], ((GameEngine[]) secondary.slots[4])[(byte) seat]);
                            }

                            if (GameLogic.isEnabled(((GameEngine[]) ((GameEngine) GameLogic.getRoot().slots[12]).slots[4])[15])) {
                                GameEngine seats = (GameEngine) ((GameEngine) current.slots[2]).slots[19];
                                for (int seat = 0; seat < seatCount; ++seat) {
                                    if (isActive(getChildAt((byte) seat, seats))) {
                                        applyOperationSet((byte) 0, false, ((GameEngine[]) secondary.slots[4])[(byte) seat]);
                                    }
                                }
                            } else {
                                byte depth = GameCore.pickDepth();
                                applyOperationSet((byte) 0, false, ((GameEngine[]) secondary.slots[4])[depth]);
                            }
                        }
                    } else {
                        Util.adjustDelta((byte) -1, current);
                    }
                } else {
                    Util.adjustDelta((byte) -1, current);
                }
            } else {
                applyToChildren((byte) 6, GameCore.getSecondaryNode((GameEngine) current.slots[1]));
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
        return node.flags != 14 ? (GameEngine) node.slots[9] : (GameEngine) node.slots[14];
    }

    private static void applyOperation(int index, boolean flag, GameEngine node, GameEngine node1) {
        switch (node1.flags) {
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
                if (flag) {
                    switch (index) {
                        case 14:
                            short[] bounds = getFixedSize(node);
                            short x = bounds[0];
                            short y = bounds[1];
                            short width = bounds[2];
                            short height = bounds[3];
                            short oldX = node1.index;
                            short oldY = node1.count;
                            GameCore.clipRect(x, y, width, height, node1);
                            GameLogic.setOffset((short) (x - oldX), (short) (y - oldY), node1);
                            return;
                        default:
                            break;
                    }
                } else {
                    switch (index) {
                        case 14:
                            Util.fillRect(node1.index, node1.count, node1.lastBet, node1.round, node);
                            return;
                        default:
                            break;
                    }
                }

                GameLogic.configure(index, flag, node, node1);
                return;
            case 28:
                if (index == 101) {
                    int value;
                    if (!flag) {
                        value = GameLogic.parseInt(new ShortSeq(GameLogic.getGroupData((GameEngine) node1.slots[1])));
                        ((int[]) node.slots[2])[4] = value;
                    } else {
                        Util.storeShortSeq(new ShortSeq(getTotalCount(node)), node1);
                    }
                }
                break;
            case 69:
                switch (index) {
                    case 8:
                        int[] values;
                        if (flag) {
                            values = (int[]) node.slots[2];
                            short[] color = new short[3];
                            // A non-zero stage adds offsets 4 to 6 onto base values 0 to 2. The
                            // byte cast wraps each sum, and & 255 keeps it in 0 to 255; for
                            // example 200 + 100 gives 44.
                            if ((byte) node.stage != 0) {
                                color[0] = (short) ((byte) (values[0] + values[4]) & 255);
                                color[1] = (short) ((byte) (values[1] + values[5]) & 255);
                                color[2] = (short) ((byte) (values[2] + values[6]) & 255);
                            } else {
                                color[0] = (short) ((byte) values[0] & 255);
                                color[1] = (short) ((byte) values[1] & 255);
                                color[2] = (short) ((byte) values[2] & 255);
                            }

                            GameCore.storeTriple(color, node1);
                        } else {
                            short[] stored = (short[]) node1.slots[2];
                            values = (int[]) node.slots[2];
                            // On read, the three stored shorts become the offsets at 4 to 6, and
                            // the base values are left alone.
                            values[4] = stored[0];
                            values[5] = stored[1];
                            values[6] = stored[2];
                        }
                        break;
                    default:
                        GameLogic.configure(index, flag, node, node1);
                }
                break;
            case 174:
                if (index == 7) {
                    int k;
                    if (flag) {
                        int[] totals = (int[]) node1.slots[6];

                        // Only one element is handled. It uses the same base-plus-offset rule as
                        // kind 69, with the offset at position 4.
                        for (k = 0; k < 1; ++k) {
                            totals[k] = ((int[]) node.slots[2])[k];
                            if ((byte) node.stage != 0) {
                                totals[k] += ((int[]) node.slots[2])[4 + k];
                            }
                        }

                        setInt2(totals[0], node1);
                    } else {
                        int[] stored = new int[1];
                        int slotValue = Util.getSlotValue(0, node1);
                        stored[0] = slotValue;

                        for (k = 0; k < 1; ++k) {
                            ((int[]) node.slots[2])[4 + k] = stored[k];
                        }
                    }
                } else {
                    GameLogic.configure(index, flag, node, node1);
                }
                break;
            case 178:
            case 199:
            case 204:
                GameLogic.configure(index, flag, node, node1);
        }

    }

    public static void setLevel(int index, GameEngine node) {
        // Nodes whose kind is not 6 delegate down through slot 2 until a kind-6 node stores the
        // level. A chain without one fails with a null or cast error.
        if (node.flags != 6) {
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
        short kind = node.flags;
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
                                                    ((GameEngine[]) node.slots[1])[index] = null;
                                                }

                                                if (((int[][]) node.slots[3])[index] != null) {
                                                    ((int[][]) node.slots[3])[index] = null;
                                                }
                                            }

                                            node.slots[1] = null;
                                            node.slots[3] = (int[][]) null;
                                            node.slots[2] = null;
                                            return;
                                        }

                                        node.slots[9] = null;
                                        node.slots[5] = null;
                                        node.slots[6] = null;
                                        return;
                                    }

                                    if ((GameEngine) node.slots[13] != null) {
                                        node.slots[13] = null;
                                    }

                                    if ((GameEngine) node.slots[12] != null) {
                                        GameLogic.releaseChild((GameEngine) node.slots[12]);
                                    }

                                    if ((GameEngine) node.slots[14] != null) {
                                        node.slots[14] = null;
                                    }

                                    if ((GameEngine) node.slots[15] != null) {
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

                if ((GameEngine) node.slots[0] != null) {
                    node.slots[0] = null;
                }

                if ((GameEngine) node.slots[2] != null) {
                    node.slots[2] = null;
                }

                if ((GameEngine) node.slots[1] != null) {
                    node.slots[1] = null;
                }

                return;
            }

            ((Vector) node.slots[7]).removeAllElements();
            Util.copyCounters(node, (GameEngine) GameLogic.getRoot().slots[8]);
            return;
        }

        node.slots[5] = null;
    }

    public static void setColor2(int red, int green, int blue, GameEngine node) {
        ((Graphics) node.slots[2]).setColor(red, green, blue);
    }

    /**
     * This builds two segment nodes of kind 178 in slots 6 and 7. They use the template parts as
     * parents unless flag is set, in which case they use the parents of slot 5's children 0 and 1.
     * The template is released at the end.
     */
    public static void buildSegments(ShortSeq bufA, ShortSeq bufB, short s, short s1, boolean flag, GameEngine node) {
        GameEngine template = GameCore.createNode(3047517);
        GameEngine templateParts = (GameEngine) template.slots[1];
        GameEngine fallbackSecond = (GameEngine) GameCore.getChildNode(3, templateParts);
        GameEngine fallbackFirst = (GameEngine) GameCore.getChildNode(1, templateParts);
        GameEngine firstSource = (GameEngine) GameCore.getChildNode(0, (GameEngine) ((GameEngine) node.slots[5]).slots[1]);
        node.slots[6] = new GameEngine(178);
        GameCore.setBoolFlag(false, (GameEngine) node.slots[6]);
        if (flag) {
            GameLogic.setParent((GameEngine) firstSource.slots[4], (GameEngine) node.slots[6]);
        } else {
            GameLogic.setParent(fallbackFirst, (GameEngine) node.slots[6]);
        }

        GameCore.setPosition(s, s1, (GameEngine) node.slots[6]);
        GameLogic.setMode((byte) firstSource.dealer, (GameEngine) node.slots[6]);
        Util.storeShortSeq(new ShortSeq(bufA), (GameEngine) node.slots[6]);
        GameLogic.attachChild(node, (GameEngine) node.slots[6]);
        GameEngine secondSource = (GameEngine) GameCore.getChildNode(1, (GameEngine) ((GameEngine) node.slots[5]).slots[1]);
        node.slots[7] = new GameEngine(178);
        GameCore.setBoolFlag(false, (GameEngine) node.slots[7]);
        if (flag) {
            GameLogic.setParent((GameEngine) secondSource.slots[4], (GameEngine) node.slots[7]);
        } else {
            GameLogic.setParent(fallbackSecond, (GameEngine) node.slots[7]);
        }

        GameCore.setPosition(s, s1, (GameEngine) node.slots[7]);
        GameLogic.setMode((byte) secondSource.dealer, (GameEngine) node.slots[7]);
        Util.storeShortSeq(new ShortSeq(bufB), (GameEngine) node.slots[7]);
        GameLogic.attachChild(node, (GameEngine) node.slots[7]);
        GameCore.setPosition(s, s1, node);
        GameLogic.releaseChild(template);
    }

    public static void removeAt(int index, ByteBuffer buffer) {
        // Out-of-range indexes are ignored. Each later byte moves left by one; for example,
        // removing index 1 from [a,b,c] gives [a,c] with length 2.
        if (index >= 0 && index < buffer.length) {
            if (buffer.length > 0) {
                --buffer.length;
            }

            while (index < buffer.length) {
                buffer.data[index] = buffer.data[index + 1];
                ++index;
            }

        }
    }
}
