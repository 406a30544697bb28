import java.util.Vector;

public final class DrawCommands {

    /**
     * Serializes the operands of one node into the engine's output, choosing the layout by
     * node.flags. The byte order within each case is the wire layout, so reordering writes changes
     * what a reader sees. Values are narrowed with a byte cast, so anything outside -128..127
     * wraps, for example 200 becomes -56.
     */
    public static void encodeOperands(GameEngine engine, GameEngine node) {
        switch (node.flags) {
            case 51:
                // The eight ints are written in the order 1,3,5,4,6,2,0,7, not by index; keep this
                // order exactly.
                writeByte((byte) GameLogic.getInt(1, node), engine);
                writeByte((byte) GameLogic.getInt(3, node), engine);
                writeByte((byte) GameLogic.getInt(5, node), engine);
                writeByte((byte) GameLogic.getInt(4, node), engine);
                writeByte((byte) GameLogic.getInt(6, node), engine);
                writeByte((byte) GameLogic.getInt(2, node), engine);
                writeByte((byte) GameLogic.getInt(0, node), engine);
                writeByte((byte) GameLogic.getInt(7, node), engine);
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
                appendBytes((byte[]) node.slots[1], getSize(node), engine);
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
                writeInt(GameLogic.getInt(0, node), engine);
                GameLogic.endRecord(true, engine);
                return;

            case 45: {
                // The seat index is written relative to the list held at slots[3].slots[8].
                GameEngine social = (GameEngine) ((GameEngine) node.slots[3]).slots[8];
                writeByte((byte) node.index, engine);
                if (node.round != 0) {
                    writeByte((byte) 1, engine);
                } else {
                    writeByte((byte) 0, engine);
                }
                writeByte(GameLogic.indexOf((GameEngine) node.slots[4], social), engine);
                return;
            }

            // A composite record: a flag, the kind and stage of slots[6], then twelve child nodes
            // encoded recursively. The child order is not by slot number and is part of the
            // layout. Every child slot must be non-null, because each recursive call reads
            // node.flags.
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
                if (node.lastBet != 0) {
                    writeByte((byte) 1, engine);
                } else {
                    writeByte((byte) 0, engine);
                }
                return;

            case 145: {
                GameEngine social = (GameEngine) ((GameEngine) node.slots[3]).slots[8];
                // The size is narrowed to a byte, so more than 127 entries would wrap and break
                // both loops.
                byte count = (byte) ((Vector) node.slots[4]).size();
                writeByte((byte) node.count, engine);
                writeByte(count, engine);
                for (byte slot = 0; slot < count; slot++) {
                    writeByte(GameLogic.indexOf((GameEngine) ((Vector) node.slots[4]).elementAt(slot), social), engine);
                }
                // pad the remaining seats with zeros
                int pad = GameCore.getChildCount(social);
                // Padding makes the record length depend on the number of seats, not the number
                // selected. With 3 selected of 6 seats, 3 indices are followed by 3 zeros. If
                // count already exceeds the seat count, no padding is written.
                for (byte slot = count; slot < pad; slot++) {
                    writeByte((byte) 0, engine);
                }
                return;
            }

            default: {
                // The fallback layout: a flag byte, a short, two zero bytes, two zero shorts, a
                // flag byte, three ints, a flag byte, then the record end. The zero fields keep
                // the field positions fixed.
                GameEngine root = GameLogic.getRoot();
                GameEngine flagNode = (GameEngine) ((GameEngine) root.slots[12]).slots[14];
                short active = flagNode.stage;
                short shortValue = GameLogic.getShort((GameEngine) flagNode.slots[1]);
                short current = GameLogic.getCurrent();
                short code = GameLogic.getCode(node);
                boolean enabled = GameCore.isOn(GameLogic.getState());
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
        applyState(false, (byte) -1, GameCore.resolve((GameEngine) engine.slots[5]));
    }

    /**
     * Per-kind hook run before the common stage handling. Every path except case 45 returns after
     * calling handleStage itself. Only case 45 falls through to the action-10 defaults below.
     */
    public static void runStage(byte action, GameEngine engine) {
        switch (engine.flags) {
            case 45:
                break;
            case 111:
                if (action == 9) {
                    GameEngine player = GameCore.resolve((GameEngine) engine.slots[1]);
                    // Switches every camera of the resolved player to mode 1 before the visible
                    // ones are laid out.
                    for (int count = 0; count < GameLogic.getInt(0, player); count++) {
                        GameCore.setMode((byte) 1, ((GameEngine[]) player.slots[4])[(byte) count]);
                    }
                    GameEngine picker = (GameEngine) ((GameEngine) engine.slots[2]).slots[19];
                    GameEngine current = (GameEngine) ((GameEngine) engine.slots[3]).slots[4];
                    byte target = GameLogic.indexOf(current, picker);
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
                            slot = GameLogic.indexOf(current, picker);
                            if (GameCore.getStatus(current) == 0) {
                                // In a do/while, continue still evaluates slot != target, so a
                                // skipped target seat ends the pass.
                                continue;
                            }
                            int zone = slot;
                            if (Util.isActive((GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[11])) {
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
                            (GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[14]);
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
                    GameEngine player = GameCore.resolve((GameEngine) engine.slots[1]);
                    GameEngine picker = (GameEngine) ((GameEngine) engine.slots[2]).slots[19];
                    ByteBuffer bits = new ByteBuffer();
                    GameEngine first = (GameEngine) ((Vector) engine.slots[4]).elementAt(0);
                    GameEngine atlas1000 = (GameEngine) ((GameEngine) engine.slots[1]).slots[22];
                    GameEngine atlas100 = (GameEngine) ((GameEngine) engine.slots[1]).slots[20];
                    GameEngine atlas1 = (GameEngine) ((GameEngine) engine.slots[1]).slots[18];

                    // If the first selected entry yields no flags, a recalculation runs and the
                    // flags are read again. The later loops index data[0..6], so the buffer must
                    // then hold at least seven entries.
                    GameLogic.readFlags((ByteBuffer) first.slots[3], bits);
                    if (bits.size == 0) {
                        GameLogic.recalculate((GameEngine) engine.slots[3]);
                        GameLogic.readFlags((ByteBuffer) first.slots[3], bits);
                    }

                    // Paints the five card positions whose flag is 0. Positions flagged 1 are
                    // animated further down instead.
                    for (int i = 0; i < 5; i++) {
                        if (bits.data[i] == 0) {
                            paintSlot(atlas1000, atlas1, atlas100, i, (GameEngine) ((GameEngine) engine.slots[1]).slots[16]);
                        }
                    }

                    for (int i = 0; i < GameCore.getChildCount(picker); i++) {
                        GameEngine seated = getChildAt((byte) i, picker);
                        // Seats with status 0 or 2 are skipped and keep their current item and
                        // extra art.
                        if (GameCore.getStatus(seated) == 0 || GameCore.getStatus(seated) == 2) {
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
                        GameLogic.readFlags((ByteBuffer) seated.slots[3], bits);
                        // A seat outside the selection is always repainted. A selected seat is
                        // repainted only when its flag is clear.
                        if (bits.data[5] == 0 || !mine) {
                            paintItem(atlas1000, atlas1, atlas100, camera);
                        }
                        if (bits.data[6] == 0 || !mine) {
                            GameCore.paintExtra(atlas1000, atlas1, atlas100, camera);
                        }
                    }

                    for (int i = 0; i < ((Vector) engine.slots[4]).size(); i++) {
                        GameEngine selected = (GameEngine) ((Vector) engine.slots[4]).elementAt(i);
                        byte seat = GameLogic.indexOf(selected, picker);
                        // The bits buffer is reused, so after this loop it holds the last selected
                        // entry's flags. The card loop below reads those flags, not the first
                        // entry's.
                        GameLogic.readFlags((ByteBuffer) selected.slots[3], bits);
                        GameEngine camera = ((GameEngine[]) player.slots[4])[seat];
                        boolean lift = bits.data[5] != 0;
                        boolean plunge = bits.data[6] != 0;
                        GameEngine rotator = (GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[0];
                        if (lift) {
                            GameCore.animate((byte) 8, findChild(3, (GameEngine) ((GameEngine) camera.slots[5]).slots[11]), rotator);
                        }
                        if (plunge) {
                            GameCore.animate((byte) 8, findChild(3, (GameEngine) ((GameEngine) camera.slots[6]).slots[11]), rotator);
                        }
                    }

                    GameEngine mainCard = (GameEngine) ((GameEngine) engine.slots[1]).slots[16];
                    GameEngine terminal = (GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[0];
                    for (int i = 0; i < 5; i++) {
                        if (bits.data[i] == 1) {
                            GameCore.animate((byte) 8, findChild(3, (GameEngine) ((GameEngine[]) mainCard.slots[0])[i].slots[11]), terminal);
                        }
                    }

                    // Moves child 8 by -85 after all painting and animation are queued.
                    moveChild((byte) 8, (byte) 1, -85, (GameEngine) engine.slots[0]);
                } else if (action == 10) {
                    GameEngine player = GameLogic.getPlayer((GameEngine) engine.slots[1]);
                    initDefaults(player);
                }
                GameLogic.handleStage(action, engine);
                return;

            default:
                GameLogic.handleStage(action, engine);
                return;
        }
        if (action == 10) {
            GameEngine player = GameLogic.getPlayer((GameEngine) engine.slots[1]);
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
                    GameEngine memory = (GameEngine) ((GameEngine) GameLogic.getRoot().slots[12]).slots[3];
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
                                    int historySize = GameLogic.getInt(3, memory);
                                    setInt(3, historySize + 1, memory);
                                    history[historySize] = value;

                                    GameEngine[] battles = (GameEngine[]) ((GameEngine) GameLogic.getRoot().slots[12]).slots[4];
                                    for (int battleIndex = 0; battleIndex < 20; battleIndex++) {
                                        GameEngine battle = battles[battleIndex];
                                        if (battle == null) {
                                            continue;
                                        }

                                        history = (int[]) memory.slots[2];
                                        historySize = GameLogic.getInt(3, memory);
                                        int[] continuation = (int[]) battle.slots[1];
                                        int continuationSize = GameLogic.getInt(0, battle);
                                        int continuationMax = GameLogic.getInt(2, battle);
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
                                            if (GameLogic.isBlocked(battle)) {
                                                Util.activate(battle);
                                            } else {
                                                history = (int[]) memory.slots[2];
                                                historySize = GameLogic.getInt(3, memory);
                                                int digits = GameLogic.getInt(2, battle);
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

                                                short armor = battle.flags;
                                                if (armor == 112) {
                                                    int pick = GameLogic.getMode(battle);
                                                    GameEngine effect = GameLogic.getRoot();
                                                    GameEngine selector = (GameEngine) ((GameEngine) effect.slots[12]).slots[15];

                                                    if (pick == 6) {
                                                        if ((number == 0 || number == 1 || number == 2 || number == 3) &&
                                                                GameLogic.getInt(4, selector) != number) {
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
                                                        } else if (number > GameLogic.getInt(5, selector)) {
                                                            setInt(2, GameLogic.getInt(5, selector), selector);
                                                        } else {
                                                            setInt(2, number, selector);
                                                        }
                                                        GameLogic.refresh(selector);
                                                    } else if (pick == 10) {
                                                        // Swapping neighbours forward moves the first entry
                                                        // to the end, a rotation by one.
                                                        int cardCount = GameLogic.getInt(2, selector) - 1;
                                                        for (int i = 0; i < cardCount; i++) {
                                                            ShortSeq tmpCard = ((ShortSeq[]) selector.slots[2])[i];
                                                            ((ShortSeq[]) selector.slots[2])[i] = ((ShortSeq[]) selector.slots[2])[i + 1];
                                                            ((ShortSeq[]) selector.slots[2])[i + 1] = tmpCard;
                                                        }
                                                    }

                                                    Util.postEvent(-98, (GameEngine) ((GameEngine) effect.slots[12]).slots[5]);
                                                } else if (armor == 171) {
                                                    battle.stage = 1;
                                                } else if (armor == 156) {
                                                    GameEngine effect = GameLogic.getRoot();
                                                    // Only indices below 6 trigger; a negative number
                                                    // would index out of bounds.
                                                    if (number < 6) {
                                                        Util.trigger(((short[]) ((GameEngine) ((GameEngine) effect.slots[12]).slots[13]).slots[0])[number]);
                                                        Util.postEvent(-97, (GameEngine) ((GameEngine) effect.slots[12]).slots[5]);
                                                    }
                                                } else {
                                                    GameEngine effect = GameLogic.getRoot();
                                                    GameEngine rounds = (GameEngine) ((GameEngine) effect.slots[12]).slots[2];
                                                    int saved = GameLogic.getInt(0, rounds);
                                                    // This sets field 0 to zero, since saved equals the
                                                    // value just read. Field 8 is set to -1 again after
                                                    // the value is applied.
                                                    setInt(0, GameLogic.getInt(0, rounds) - saved, rounds);
                                                    setInt(8, GameLogic.getInt(0, rounds), rounds);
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
                        } else if (value == 17 && GameLogic.getInt(0, memory) == 0) {
                            setInt(0, value, memory);
                            setInt(1, 0, memory);
                            GameCore.attach((GameEngine) memory.slots[1], (GameEngine) GameLogic.getRoot().slots[8]);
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
                    } else if (action == -119 && target.flags == 164) {
                        switch (value) {
                            case 3:
                            case 4:
                                // Keys 3 and 4 apply only when count is 8, round is 0, flag 11 is
                                // clear and the target is not busy.
                                if ((byte) target.count == 8 && target.round == 0 &&
                                        !GameLogic.hasFlag((byte) 11, (GameEngine) target.slots[16]) &&
                                        !GameCore.isBusy(target)) {
                                    GameLogic.dispatch((GameEngine) target.slots[15], -119, value, (GameEngine) target.slots[15]);
                                    Util.update((GameEngine) target.slots[11]);
                                    GameCore.setFlag(GameLogic.getInt(6, target) > GameCore.getValue(2, (GameEngine) target.slots[15]), target);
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
                        GameLogic.setEnabled(!skipCard, (GameEngine) target.slots[9]);
                    } else if (value == 5) {
                        consumed = true;
                        GameLogic.setEnabled(!skipCard, (GameEngine) target.slots[10]);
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
     * Follows slots[2] down until a node with flags 203, and stores tree in that node. Every node
     * along the way must link onward, or the walk fails on null.
     */
    private static void attachToLeaf(GameEngine tree, GameEngine node) {
        if (node.flags != 203) {
            attachToLeaf(tree, (GameEngine) node.slots[2]);
        } else {
            node.slots[0] = tree;
        }
    }
}
