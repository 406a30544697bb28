import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class GameLogic {

    public static void resetBuffers(GameEngine game) {
        game.slots[1] = null;
        game.slots[3] = null;
        game.slots[2] = null;
        EngineOps.setInt(3, -1, game);
        EngineOps.setInt(2, -1, game);
        EngineOps.setInt(1, -1, game);

        // Count depends on the ready state of the root's child
        int difficulty = (EngineUtil.isReady(
                (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[11]))
                ? 2
                : 5;
        EngineOps.setInt(2, difficulty, game);

        // The array size comes from int 2, which was just set from the ready state. Java already
        // fills new arrays with null, so the loop below only repeats that.
        game.slots[1] = new GameEngine[getIntValue(
                2,
                game)];
        for (int i = 0; i < getIntValue(
                2,
                game); i++) {
            ((GameEngine[]) game.slots[1])[i] = null;
        }

        // The square matrix and the vector both use the same count from int 2.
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

    public static void writeShort(short value,
                                  GameEngine obj) {
        // The high byte is written first, which makes the order big-endian. For example, 0x1234 is
        // written as 0x12 then 0x34.
        EngineOps.writeByte(
                (byte) (value >> 8 & 0xFF),
                obj);
        EngineOps.writeByte(
                (byte) (value & 0xFF),
                obj);
    }

    public static void processNode(GameEngine game) {
        if(game.flags!=53){
            Vector seq = (Vector) game.slots[1];
            for (int i = 0; i < seq.size(); i++) {
                if ((GameEngine) seq.elementAt(i) != null) {
                    // Every non-null element of the vector in slot 1 is handed to processChild
                    // with this node as the second argument. Null entries are skipped, so the
                    // vector may hold gaps.
                    EngineUtil.processChild(
                            (GameEngine) seq.elementAt(i), game);
                }
            }
        } else {
            // With flags 53 the method first recurses into the engine in slot 2, and only then
            // resets int 0 to -1. If slot 2 is null or has flags other than 53, the recursion
            // takes the vector branch on that engine instead.
            processNode((GameEngine) game.slots[2]);
            EngineOps.setInt(0, -1, game);
            if ((GameEngine) game.slots[1] != null) {
                // Both the outer engine in slot 1 and entry 10 of its slot-0 array are checked for
                // null before int 1 on that entry is set to 1.
                if (((GameEngine[]) (
                        (GameEngine) game.slots[1]).slots[0])[10] != null) {
                    EngineOps.setInt(
                            1,
                            1,
                            ((GameEngine[]) (
                                    (GameEngine) game.slots[1]).slots[0])[10]);
                }
            }
        }
    }

    public static void processTree(GameEngine node) {
        GameEngine focus = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[9];
        // Int 1 is a countdown that is decremented on every visit. When it reaches exactly zero,
        // the node is reset below; a node that starts at zero goes to -1 and is not reset.
        EngineOps.setInt(1, getIntValue(1, node) - 1, node);
        int targetId = getIntValue(1, node);
        int traversalMode = getTypeValue(node);

        if (targetId == 0) {
            GameEngine pending = (GameEngine) node.slots[1];
            if (pending != null) {
                // A pending engine is released only if it is resolved or asks for release. Either
                // way the slot is cleared, so the node drops its reference even when nothing is
                // released.
                if (GameCore.isResolved(pending) || EngineUtil.needsRelease(pending)) {
                    EngineUtil.releaseEngine(pending);
                }
                node.slots[1] = null;
            }
            // On reset, int 1 is set back to 0 rather than to a fresh count, and round and stage
            // are set to 12 and 0.
            EngineOps.setInt(1, 0, node);
            node.round = 12;
            node.stage = 0;
        }

        // Collect the child ids for this node's type
        final int BUFFER_SIZE = 12;
        // The fixed 12-entry buffer limits how many child ids expandCodeSequence can return for
        // one node. The recursion descends once per returned id and has no visited check, so a
        // cycle among the ids would not terminate.
        int[] tokens = new int[BUFFER_SIZE];
        int length = GameCore.expandCodeSequence(
                traversalMode, tokens, focus);

        // Recursively process each collected child
        for (int i = 0; i < length; i++) {
            GameEngine target = GameCore.getChildAt(
                    tokens[i], focus);
            processTree(target);
        }
    }

    public static void applyToShared(int valueToApply) {
        if (GameCore.isPaintable(getSharedInstance())) {
            EngineUtil.applyToEngine(valueToApply, getSharedInstance());
        }
    }

    public static void initCommands(int mode) {
        GameEngine root = getRootEngine();
        if (mode == 0) {
            EngineOps.setSlotValue(25,
                    2, root);
            EngineOps.setSlotValue(19,
                    1, root);
            EngineOps.setSlotValue(22,
                    5, root);
            EngineOps.setSlotValue(21,
                    3, root);
            EngineOps.setSlotValue(23, 4,
                    root);
            EngineOps.setSlotValue(13, 5,
                    root);
            EngineOps.setSlotValue(14,
                    6, root);
        } else if (mode == 1) {
            EngineOps.setSlotValue(13, 0,
                    root);
            EngineOps.setSlotValue(14,
                    0, root);
        } else if (mode == 2) {
            EngineOps.setSlotValue(17,
                    17, root);
            EngineOps.setSlotValue(18,
                    18, root);
            EngineOps.setSlotValue(19,
                    19, root);
            EngineOps.setSlotValue(20,
                    20, root);
            EngineOps.setSlotValue(21,
                    21, root);
            EngineOps.setSlotValue(22,
                    22, root);
            EngineOps.setSlotValue(23,
                    23, root);
            EngineOps.setSlotValue(24,
                    24, root);
            EngineOps.setSlotValue(25,
                    25, root);
            EngineOps.setSlotValue(26,
                    26, root);
        }
    }

    public static void setTarget(GameEngine keep,
                                 int value, GameEngine subject) {
        applyToChain(keep, value, -1, subject);
    }

    public static ShortSeq extractSequence(GameEngine root) {
        short[] sequence = ((ShortSeq) root.slots[2]).values;
        int startRow = GameCore.lengthOf(
                ((ShortSeq) root.slots[1]).values);
        int endRow = GameCore.lengthOf(
                ((ShortSeq) root.slots[2]).values);
        int startCol = getIntValue(0, root) - 1;
        int endCol = startCol;
        boolean found = true;
        // This scans forward from int 0 for places where the prefix held in slot 1 matches. A
        // match exactly at the current position advances int 0 past the prefix, and any later
        // match ends the scan. The span from int 0 up to endCol becomes the result, and int 0 is
        // then moved to endCol.
        while (endCol < endRow) {
            endCol++;
            if (matchesPrefix(sequence, endCol, startRow, root)) {
                if (getIntValue(0, root) == endCol && found) {
                    // After the first skipped prefix, further adjacent prefixes are skipped only
                    // while stage is 0. A second match at the cursor with a nonzero stage ends the
                    // scan instead.
                    found = root.stage == 0;
                    int advance = startRow;
                    EngineOps.setInt(0,
                            getIntValue(0, root) + advance,
                            root);
                    // This adds the prefix length minus one, and the loop's own increment supplies
                    // the last step. For example, with a prefix of length 2 found at 5, endCol
                    // becomes 6 and the next check is at 7.
                    endCol += startRow - 1;
                } else {
                    break;
                }
            }
        }
        ShortSeq result =
                new ShortSeq((ShortSeq) root.slots[2],
                        getIntValue(0, root),
                        endCol - getIntValue(0, root));
        EngineOps.setInt(0, endCol, root);

        return result;
    }

    private static void setFlagValue(boolean flag,
                                     GameEngine game) {
        int value = flag ? 1 : 0;
        // The flag is passed as 1 or 0 together with the fixed -128, and the engine appears both
        // as the chain start and as the subject.
        applyToChain(game, -128, value, game);
    }

    public static void setParentNode(GameEngine node, GameEngine child) {
        // For the listed wrapper types, the call recurses into an inner engine: slot 11 for the
        // first group, slot 0 for 32 and 196, and slot 4 for the middle group. Only the default
        // branch actually relinks a node. The middle group recurses without a null check, so slot
        // 4 must be set for those types.
        switch (child.flags) {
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
                GameEngine old =
                        (GameEngine) child.slots[1];
                // The node is unlinked from its old parent before it is relinked. Passing a null
                // node therefore just detaches the child and leaves slot 1 null.
                if (old != null) {
                    GameCore.setLinked(false, child);
                    GameCore.removeNode(child, old);
                }
                child.slots[1] = node;
                if (node != null) {
                    EngineUtil.linkChild(child, node);
                    GameCore.setLinked(true, child);
                }
                break;
            }
        }
    }


    public static Vector copyVector(Vector source, Vector target) {
        int size = source.size();
        // setSize truncates or pads the target to the source size before the elements are copied,
        // so stale trailing elements never survive.
        target.setSize(size);
        for (int i = 0; i < size; i++) {
            target.setElementAt(source.elementAt(i), i);
        }
        return target;
    }

    public static byte readByte(GameEngine game) {
        byte[] data;
        switch (game.flags) {
            case 25:
                return readByte((GameEngine) game.slots[2]);

            case 18:
                data = (byte[]) game.slots[1];
                int index = getIntValue(1, game);
                EngineOps.setInt(1, index + 1, game);
                // In-memory source: int 1 is the read cursor, and it is advanced before the byte
                // is returned. Reading past the array end throws ArrayIndexOutOfBoundsException.
                return data[index];

            default:
                // When the stream counter in int 2 reaches the limit in int 4, the current stream
                // is closed and the stream number in int 0 is advanced before reading continues.
                if (getIntValue(2, game) >= getIntValue(4, game)) {
                    EngineOps.closeStream(game);
                    EngineOps.setInt(0,
                            getIntValue(0, game) + 1,
                            game);
                    EngineUtil.applyRate(getIntValue(0, game), game);
                }
                data = (byte[]) game.slots[1];
                try {
                    int read;
                    // This retries zero-byte reads until one byte arrives or end of stream (-1) is
                    // reached. The IOException thrown after the loop, and any read failure, are
                    // swallowed by the empty catch. In those cases data[0] still holds the
                    // previous byte, but the counter in int 2 is incremented anyway.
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
                EngineOps.setInt(2,
                        getIntValue(2, game) + 1,
                        game);
                return data[0];
        }
    }

    public static int getMaxValue(GameEngine game) {
        return GameCore.isRootMode(game)
                ? getIntValue(6, game)
                : getIntValue(4, game);
    }

    private static void readNodeList(GameEngine src, GameEngine dest) {
        // The field order is fixed: int 2, a priority flag stored into round, int 1, then the
        // element count followed by that many values. The reader has to consume them in exactly
        // the order they were written.
        EngineOps.setInt(2, EngineOps.readInt(src), dest);
        dest.round = (short) (EngineUtil.hasPriority(src) ? 1 : 0);
        EngineOps.setInt(1, EngineOps.readInt(src), dest);
        Vector srcVec = (Vector) dest.slots[1];
        int srcSize = EngineOps.readInt(src);
        srcVec.removeAllElements();
        // The vector in dest slot 1 is emptied and refilled, so it must already exist. A count of
        // zero leaves it empty.
        srcVec.ensureCapacity(srcSize);
        for (int i = 0; i < srcSize; i++) {
            srcVec.addElement((GameEngine) readValue(
                    (byte) 0, true, false, src));
        }
        dest.stage = 0;
    }

    public static void initEngine(int maxRound,
                                  int type, GameEngine engine) {
        EngineOps.setInt(2, type, engine);
        EngineOps.setInt(5, 0, engine);
        engine.stage = -1;
        EngineOps.setInt(3, 0, engine);
        EngineOps.setInt(0, 0, engine);

        GameEngine soundNode =
                (GameEngine) ((GameEngine) getRootEngine().slots[
                        12]).slots[16];
        engine.slots[8] = soundNode;

        EngineOps.setInt(1, maxRound, engine);
        EngineOps.setInt(4, 0, engine);

        ShortSeq buffer = new ShortSeq();
        engine.slots[4] = buffer;

        buffer = new ShortSeq();
        engine.slots[3] = buffer;

        engine.slots[10] = new GameEngine(21);
        engine.slots[9] = new GameEngine(21);
    }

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

        // index selects the seat entry in slot 4 and must lie within that array. An active update
        // writes either the sequence from slot 3, when targetCode is negative, or the code itself.
        GameEngine arrayObj = ((GameEngine[]) game.slots[4])[index];

        if (active) {
            if (targetSeq != null) {
                EngineUtil.setSequence(targetSeq, (GameEngine) arrayObj.slots[
                        14]);
            } else {
                GameCore.writeIntField(
                        targetCode, arrayObj);
            }
            EngineOps.setShort(5, (short) 1, arrayObj);
            setParent(data, (GameEngine) arrayObj.slots[
                    14]);
            setFlag(true, (GameEngine) arrayObj.slots[
                    15]);
        } else {
            EngineOps.setShort(5, (short) 0, arrayObj);
            setFlag(false, (GameEngine) arrayObj.slots[
                    15]);
        }
    }

    public static short readShortAt(int index, int offset,
                                    short[] data) {
        // Each record occupies 8 shorts. For example, index 2 with offset 3 reads element 19.
        // offset is expected to lie in 0..7.
        return data[(index << 3) + offset];
    }

    public static void startRound(GameEngine game) {
        EngineUtil.prepareEngine(getRootEngine());
        GameEngine child = (GameEngine) game.slots[1];
        GameCore.applyStateFromFlag(0,
                (GameEngine) child.slots[10]);
        GameCore.applyStateFromFlag(0,
                (GameEngine) child.slots[9]);
        EngineOps.setStatus2(
                (byte) 1, game);
        if (GameCore.isResolved(game)) {
            dispatchOpcode(game);
            GameCore.finishTurn(game);
        } else {
            GameEngine parent = (GameEngine) getRootEngine().slots[12];
            setFlag(true, (GameEngine) parent.slots[12]);
            // This opcode is passed to createNode without interpretation here. The new node is
            // kept in slot 2 before the game is added under the root's slot 8.
            int createOpcode = 2359368;
            parent = GameCore.createNode(createOpcode);
            game.slots[2] = parent;
            parent = (GameEngine) getRootEngine().slots[8];
            GameCore.addChild(game, parent);
        }
    }

    public static void skipUntil(int targetType, GameEngine node) {
        // The node is always advanced at least once before the type check. The loop stops at the
        // first next node of targetType, or when there is no next node.
        do {
            EngineUtil.advanceNode(node);
        } while (EngineOps.getNext2(node) != null &&
                getTypeValue(EngineOps.getNext2(node)) != targetType);
    }

    public static void distributeValue(Vector inputNodes, int value,
                                       GameEngine resultNode) {
        int total = EngineUtil.computeTotal(value, resultNode);
        // An empty input vector causes division by zero. The remainder is spread one unit at a
        // time to the first nodes. For example, a total of 10 over 3 nodes gives 4, 3 and 3.
        int itemsPerNew = total / inputNodes.size();
        int remainder = total - itemsPerNew * inputNodes.size();
        for (int i = 0; i < inputNodes.size(); i++) {
            int extra = 0;
            if (remainder > 0) {
                extra = 1;
                remainder--;
            }
            trimStack(
                    itemsPerNew + extra,
                    (GameEngine) inputNodes.elementAt(i));
            GameEngine node = (GameEngine) inputNodes.elementAt(i);
            EngineOps.setInt(
                    5,
                    getIntValue(5, node) + (itemsPerNew + extra),
                    node);
        }
        // Whatever the split, the result node's ints 3 and 0 each drop by exactly one.
        EngineOps.setInt(3,
                getIntValue(3, resultNode) - 1,
                resultNode);
        EngineOps.setInt(0,
                getIntValue(0, resultNode) - 1,
                resultNode);
    }

    public static ShortSeq makeSequence(short index) {
        return new ShortSeq(new short[]{index, 0,});
    }

    public static int getChipCount(byte index, GameEngine game) {
        if (EngineUtil.isSeatActive(index, false)) {
            // For an active seat, the value is returned as a whole percentage of entry 0, with
            // integer division. For example, 37 against 150 gives 24. A zero entry 0 yields 0
            // instead of dividing.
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

    public static int indexOfByte(byte target, ByteList obj) {
        int i;
        // This scans from the end, so it returns the last matching position. When nothing matches,
        // the loop exits with i at -1.
        for (i = obj.length - 1; i >= 0; --i) {
            if (obj.data[i] == target) {
                break;
            }
        }
        return i;
    }

    public static void updateOthers(boolean active, byte index,
                                    int targetCode, GameEngine game) {
        GameEngine seats = getRootChild(
                (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[8]);
        GameEngine seatObj =
                (GameEngine) seats.slots[19];
        int count = EngineUtil.countSeats(game);
        for (int i = 0; i < count; i++) {
            // The seat at index itself is skipped. Seats whose action code is 0 are left
            // untouched. A negative targetCode means each seat reuses its own int 2.
            if (i != index) {
                byte idx = (byte) i;
                GameEngine child = EngineOps.getChildAt(idx, seatObj);
                boolean inactive = GameCore.getActionCode(child) ==
                        0;
                if (!inactive) {
                    int adjCode = targetCode >= 0 ? targetCode
                            : getIntValue(2, child);
                    updateChild(
                            idx,
                            active, adjCode, false, game);
                }
            }
        }
    }

    public static int clampToStep(int value, int limit,
                                  int step, int alignVal) {
        // This rounds down to a multiple of alignVal, then clamps to at most step and at least
        // limit. The lower bound wins if limit exceeds step. For example, 47 with alignVal 10,
        // step 40 and limit 5 gives 40. An alignVal of 0 throws ArithmeticException.
        int snapped = value / alignVal * alignVal;
        if (snapped > step) {
            snapped = step;
        }
        if (snapped < limit) {
            snapped = limit;
        }
        return snapped;
    }

    public static void finishRound(GameEngine game) {
        byte idx = (byte) game.index;
        EngineUtil.resetIndex((byte) 0, game);
        // This advances turns until the index returns to where it was before the reset to 0. If no
        // advance ever gets back there, the loop does not end.
        while (idx != (byte) game.index) {
            GameCore.handleState(game);
            EngineOps.advanceTurn(game);
        }

        // When the index is back at zero, step the nested engine through as well
        if ((byte) game.index == 0) {
            GameEngine engine =
                    (GameEngine) ((GameEngine) game.slots[
                            2]).slots[3];
            byte endPage = (byte) engine.count;
            EngineUtil.setIndex((byte) -1, engine);
            engine.round = 1;
            engine.index = 1;
            // The nested engine is ticked until its count comes back to the value saved before the
            // -1 reset. round is held at 1 only during this walk.
            while (endPage != (byte) engine.count) {
                EngineUtil.tickNode(engine);
                EngineUtil.finishNode((GameEngine) engine.slots[0]);
            }
            engine.round = 0;
        }
        game.round = 0;
    }

    public static short randomBetween(short a, short b) {
        // The range is inclusive. nextRandom must return a non-negative value, or the result can
        // fall below a. For a range of 0..3, this gives 0 to 3.
        return b == a ? a : (short) (a + EngineUtil.nextRandom(true) %
                (b - a + 1));
    }

    public static void applyAction(int index, GameEngine state) {
        if ((GameEngine) state.slots[7] != null) {
            GameCore.applyStateFromFlag(0,
                    (GameEngine) state.slots[10]);
            GameCore.applyStateFromFlag(0,
                    (GameEngine) state.slots[9]);
            EngineOps.setInt(
                    0,
                    index, (GameEngine) state.slots[7]);

            if ((byte) ((GameEngine) state.slots[7]).index >= 2) {
                handleNodeType((GameEngine) state.slots[7]);
            } else {
                afterExecute(state);
            }
        }
    }

    public static int computeDelay(int a1, int step) {
        if (a1 < 4) {
            // Values below 4 map directly to 18..21. Larger values give a random 18..21 only when
            // step is 1, and 21 otherwise.
            return 18 + a1;
        }

        if (1 == step) {
            return 18 + randomBetween((short) 0,
                    (short) 3);
        }

        return 21;
    }

    public static void prepareSeat(GameEngine book) {
        GameEngine gameState = (GameEngine) book.slots[18];
        int nominal = getIntValue(6, book);
        // Mode 3 forces the nominal value to 4 whatever int 6 holds. Int 7 is set to 1 only in
        // mode 2.
        if (getIntValue(
                3, gameState) == 3) {
            nominal = 4;
        }
        EngineUtil.setLevelValue(nominal, gameState);
        EngineOps.setInt(2, nominal, gameState);
        EngineOps.setInt(7,
                getIntValue(3, gameState) == 2 ? 1 : 0,
                gameState);
        EngineOps.setInt(0, 0, gameState);
    }

    public static GameEngine getSubEngine(GameEngine obj) {
        return (GameEngine) obj.slots[29];
    }

    public static void setLiveFlag(boolean status, GameEngine engine) {
        engine.round = (short) (status ? 1 : 0);
        if (status &&
                !EngineOps.isActive(EngineUtil.getNodeOf((GameEngine) engine.slots[19])) &&
                !isFlagged(((GameEngine[]) ((GameEngine) getRootEngine().slots[
                        12]).slots[
                        4])[13])) {
            byte kind = EngineOps.getKind(
                    (GameEngine) engine.slots[6]);
            // A live node of kind 4 or 5 gets index 1, but only when the node in slot 19 is
            // inactive and the shared flag holder is not flagged.
            if (kind == 4 || kind == 5) {
                engine.index = 1;
            }
        }
    }

    public static GameEngine getRootChild(GameEngine engine) {
        return (GameEngine) engine.slots[1];
    }

    public static void setPanelState(boolean enabled,
                                     GameEngine state) {
        GameEngine panel = (GameEngine) GameCore.getStackItem(12,
                (GameEngine) state.slots[6]);
        GameEngine paintStack = (GameEngine) GameCore.getStackItem(13,
                (GameEngine) state.slots[6]);
        GameEngine playback = (GameEngine) state.slots[17];
        int trackIndex = getIntValue(6, state);
        // The per-track boolean decides which of the two layers is shown. The two layers are never
        // both enabled.
        if (((boolean[]) playback.slots[1])[trackIndex]) {
            setFlag(false, panel);
            setFlag(enabled && GameCore.matchesRound(state),
                    paintStack);
        } else {
            setFlag(enabled, panel);
            setFlag(false, paintStack);
        }
    }

    public static void clearFirstSlot(GameEngine parent) {
        parent.slots[0] = null;
    }

    public static void updateSlots(GameEngine e) {
        if ((GameEngine) e.slots[10] != null) {
            GameEngine duplicate =
                    (GameEngine) e.slots[10];
            GameCore.applyStateFromFlag(
                    getIntValue(3, e), duplicate);
            duplicate =
                    (GameEngine) e.slots[10];
            // Each mirror engine receives a new ShortSeq built from the stored one rather than the
            // stored object itself.
            EngineUtil.setSequence(new ShortSeq((ShortSeq) e.slots[
                            4]),
                    duplicate);
        }

        if ((GameEngine) e.slots[9] != null) {
            GameEngine duplicate =
                    (GameEngine) e.slots[9];
            GameCore.applyStateFromFlag(
                    getIntValue(0, e), duplicate);
            duplicate =
                    (GameEngine) e.slots[9];
            EngineUtil.setSequence(new ShortSeq((ShortSeq) e.slots[
                            3]),
                    duplicate);
        }
    }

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
            EngineOps.paintSlot(level, palette, renderer, i,
                    buffer);
        }

        EngineOps.apply(
                (GameEngine) state.slots[21],
                (GameEngine) state.slots[
                        17],
                (GameEngine) state.slots[19],
                (GameEngine) state.slots[
                        27]);
    }

    public static void advancePosition(short xDelta, short yDelta,
                                       GameEngine state) {
        switch (state.flags) {
            case 108:
            case 151:
                state.phase += xDelta;
                state.seat += yDelta;
                break;

            default:
                state.dealer += xDelta;
                EngineOps.setShort(0, (short) (
                                getShortValue(0, state) + yDelta),
                        state);
                if (EngineOps.hasFlag(state)) {
                    EngineOps.setShort(1, (short) 1,
                            getRootEngine());
                }
        }
    }

    public static GameEngine getRootEngine() {
        return (GameEngine) GameCore.rootNode.slots[
                1];
    }

    public static void handleNodeType(GameEngine engine) {
        switch (engine.flags) {
            case 48:
                setFlag(false, (GameEngine) engine.slots[
                        9]);
                EngineUtil.processChild(engine, (GameEngine) getRootEngine().slots[8]);
                EngineUtil.handleNode(engine);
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
                    EngineOps.commit(false, engine);
                    clearChildren(engine);
                }
                GameCore.advanceRound(engine);
                break;

            default:
                EngineUtil.handleNode(engine);
                break;
        }
    }

    public static boolean isFlagged(GameEngine s) {
        return s.stage != 0;
    }

    public static void clearPending(GameEngine engine) {
        GameEngine n = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[19];
        EngineUtil.resetNode(n);
        if (engine.slots[15] != null) {
            EngineOps.setInt(6, GameCore.getIntAt(
                    2, (GameEngine) engine.slots[
                            15]), engine);
            if (getIntValue(6, engine) == -1) {
                EngineOps.setInt(6, 0, engine);
            }
            engine.slots[15] = null;
        }
        EngineUtil.clearTurn(engine);
    }

    public static void syncValue(byte index, GameEngine parent) {
        getIntValue(index, parent);
    }

    public static void resetRound(GameEngine owner) {
        GameEngine anim = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[
                14];
        clearLinks(anim);
        EngineUtil.resetSlot(anim);
        EngineUtil.linkNode(null, anim);
        GameEngine dealer = (GameEngine) ((GameEngine) getRootEngine().slots[12]).slots[0];
        EngineOps.setByteField((byte) 1, 3, dealer);
        EngineUtil.setSlots((GameEngine[]) owner.slots[2], 4, owner);
    }

    public static boolean canAfford(int index, GameEngine game) {
        return getIntValue(0, game) >= EngineUtil.getThreshold(
                index, 1);
    }

    private static void resolveOwner(GameEngine obj) {
        // This walks up through slot 6 until it reaches a type-205 owner. A chain with no such
        // owner ends in a NullPointerException.
        if (obj.flags != 205) {
            resolveOwner((GameEngine) obj.slots[6]);
            return;
        }
        GameEngine engine = GameCore.getSecondaryNode((GameEngine) obj.slots[
                1]);
        GameCore.notifyChange(
                indexOfChild((GameEngine) (
                                (GameEngine) obj.slots[
                                        3]).slots[
                        1], (GameEngine) (
                                (GameEngine) obj.slots[
                                        2]).slots[
                        19]),
                false,
                engine);
    }

    public static void resetGame(GameEngine state) {
        EngineUtil.prepareEngine(state);
        EngineOps.checkTerminal(state);

        EngineUtil.flushState();

        EngineOps.getInterval(GameCore.game);

    }

    public static void addChips(int amount, GameEngine player) {
        EngineOps.setInt(
                8,
                getIntValue(0, player), player);
        EngineOps.setInt(5, amount, player);
        int total = getIntValue(0, player) + amount;
        EngineOps.setInt(0, total, player);
        // The total is capped at 99999999. The addition itself can still overflow int before the
        // cap is applied.
        if (getIntValue(0, player) > 99999999) {
            EngineOps.setInt(0, 99999999, player);
        }
        if (getIntValue(0, player) > getIntValue(6, player)) {
            // stage is set to 1 only on the gain that first lifts the running maximum to 750 or
            // above. Any later new maximum resets it to 0.
            boolean switchTable = getIntValue(0, player) >= 750 &&
                    getIntValue(6, player) < 750;
            player.stage = (short) (switchTable ? 1 : 0);
            int maxProfit = getIntValue(0, player);
            EngineOps.setInt(6, maxProfit, player);
        }
    }

    public static boolean hasSecondFlag(GameEngine engine) {
        // Only the low byte of short 3 is tested, for bit value 2.
        return ((byte) getShortValue(3, engine) & 2) !=
                0;
    }

    public static void closeSlots(GameEngine parentEngine) {
        ensureBuffers(parentEngine);

        if ((GameEngine) parentEngine.slots[13] != null) {
            GameEngine subNode =
                    (GameEngine) parentEngine.slots[13];
            GameEngine nodeRef =
                    (GameEngine) subNode.slots[4];
            setParentNode((GameEngine) parentEngine.slots[12], nodeRef);
            EngineOps.refreshText(subNode);
        }

        if ((GameEngine) parentEngine.slots[14] != null) {
            setParentNode((GameEngine) parentEngine.slots[12],
                    (GameEngine) parentEngine.slots[14]);
            setFlag(false, (GameEngine) parentEngine.slots[14]);
        }
    }

    public static boolean hasStage(int code) {
        // Bits 16 to 18 form a 3-bit field, and only the values 2 and 3 count. For example,
        // 0x23456 masks to 0x20000, which is true.
        int stageCode = code & 0x70000;
        return (stageCode == 0x30000 ||
                stageCode == 0x20000);
    }

    private static void readTriple(GameEngine parent,
                                   short[] arr) {
        // Read 3 bytes as unsigned values
        arr[0] = (short) (readByte(parent) & 0xFF);
        // The & 0xFF keeps bytes of 128 or more from turning negative. For example, byte -1 is
        // stored as 255.
        arr[1] = (short) (readByte(parent) & 0xFF);
        arr[2] = (short) (readByte(parent) & 0xFF);
    }
}
