import java.util.Vector;

public final class GameLogic {

    /**
     * Runs the per-screen setup chosen by node.flags; most cases prepare the screen first and then
     * fill in their own widgets. Unlisted values take the default branch, which lays out a popup
     * panel and then styles its background frame.
     */
    public static void dispatchOpcode(GameEngine node) {
        switch (node.flags) {
            case 0:
                updateAndRefresh(node);
                DrawCommands.handleEvent((byte) 3, (byte) 1, (GameEngine) ((GameEngine) getContext().slots[12]).slots[0]);
                return;
            case 12:
                prepareScreen(node);
                // Selects the row stored in int slot 6 before the tab is chosen, so selectTab
                // reads the menu's current index (getIntAt(2)) only after that row is selected.
                DrawCommands.selectIndex((GameEngine) node.slots[15], getIntValue(6, node));
                DrawCommands.setShort(2, (short) 0, (GameEngine) node.slots[16]);
                Util.selectTab((byte) GameCore.getIntAt(2, (GameEngine) node.slots[15]), node);
                return;
            case 14:
                {
                    // y stays -1 when the short value is outside 0..3, so loadNodeState receives
                    // (0, -1) in that case.
                    int x = 0;
                    int y = -1;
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
                    setFlag(true, (GameEngine) node.slots[11]);
                    return;
                }
            case 19:
                {
                    prepareScreen(node);
                    if ((GameEngine) node.slots[13] != null) {
                        setFlag(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                    }
                    GameEngine table = (GameEngine) node.slots[6];
                    // The number of candidate entries is read from position 10 of the table. Their
                    // three text parts and their targets sit in four parallel runs that start at
                    // positions 12, 16, 20 and 24, so k must stay below 4 or it reads into the
                    // next run.
                    int count = (Integer) GameCore.getStackItem(10, table);
                    node.slots[16] = new GameEngine[count];
                    DrawCommands.setInt(9, count, node);
                    // A single empty sequence is shared by every entry built in this loop, in two
                    // argument positions, so it must not be edited through any one of them.
                    ShortSeq empty = new ShortSeq();
                    for (int k = 0; k < count; k++) {
                        ShortSeq first = (ShortSeq) GameCore.getStackItem(12 + k, table);
                        ShortSeq second = (ShortSeq) GameCore.getStackItem(16 + k, table);
                        ShortSeq third = (ShortSeq) GameCore.getStackItem(20 + k, table);
                        GameEngine target = (GameEngine) ((GameEngine) GameCore.getStackItem(24 + k, table)).slots[3];
                        ((GameEngine[]) node.slots[16])[k] = new GameEngine(first, empty, third, empty, second, target, 117);
                    }
                    GameEngine source = (GameEngine) ((GameEngine) getContext().slots[12]).slots[15];
                    ShortSeq[] names = (ShortSeq[]) source.slots[2];
                    int nameCount = getIntValue(2, source);
                    // matched is sized to the full candidate count, so it can overflow only if
                    // more names match than there are candidates, for example when the same entry
                    // is found twice through duplicate names.
                    GameEngine[] matched = new GameEngine[getIntValue(9, node)];
                    int matchedCount = 0;
                    for (int k = 0; k < nameCount; k++) {
                        ShortSeq name = names[k];
                        GameEngine entry = findEntry((GameEngine[]) node.slots[16], getIntValue(9, node), name, node);
                        if (entry != null) {
                            matched[matchedCount++] = entry;
                        }
                    }
                    // Candidates that found no matching name are nulled. Every array access here
                    // still uses the old count in int slot 9, because slot 9 is lowered only after
                    // the swap below.
                    for (int k = 0; k < getIntValue(9, node); k++) {
                        if (findEntry(matched, getIntValue(9, node), (ShortSeq) ((GameEngine[]) node.slots[16])[k].slots[1], node) == null) {
                            ((GameEngine[]) node.slots[16])[k] = null;
                        }
                    }
                    node.slots[16] = null;
                    node.slots[16] = matched;
                    DrawCommands.setInt(9, matchedCount, node);
                    // With one name or fewer, or one matched entry or fewer, the two controls at
                    // table positions 28 and 29 are hidden, because there is nothing to step
                    // through.
                    if (getIntValue(2, (GameEngine) ((GameEngine) getContext().slots[12]).slots[15]) <= 1 || getIntValue(9, node) <= 1) {
                        setFlag(false, (GameEngine) GameCore.getStackItem(28, table));
                        setFlag(false, (GameEngine) GameCore.getStackItem(29, table));
                    }
                    GameEngine menu = (GameEngine) node.slots[15];
                    GameEngine[] entries = (GameEngine[]) node.slots[16];
                    int entryCount = getIntValue(9, node);
                    int childCount = GameCore.getIntAt(1, menu);
                    // limit is the larger of the entry count and the existing row count. Every row
                    // gets filled, and every surplus row gets visited so it can be removed.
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
                            // Bounds are only set for a row whose target exists, whose dealer
                            // field is 0 and whose short 0 is 0. Rows that already carry a size
                            // keep it.
                            if ((GameEngine) item.slots[3] != null && item.dealer == 0 && getShortValue(0, item) == 0) {
                                GameCore.setBounds(((GameEngine) item.slots[3]).round, DrawCommands.getHeight((GameEngine) item.slots[3]), item);
                            }
                        } else {
                            // Removal always takes the current last child. With 5 rows and 3
                            // entries, k = 3 removes index 4 and k = 4 removes index 3, so the
                            // indices of rows still in use never shift.
                            GameCore.removeChildAt(menu, childCount - removed - 1);
                            removed++;
                        }
                    }
                    // The menu's stored count is set to the matched count after the surplus rows
                    // are gone, so the two stay in agreement.
                    GameCore.setIntAt(entryCount, menu);
                    DrawCommands.setInt(7, Util.findIndex((GameEngine) GameCore.getStackItem(4, (GameEngine) node.slots[6]), 0, getIntValue(8, node)), node);
                    DrawCommands.selectIndex(menu, getIntValue(6, node));
                    GameEngine arrows = DrawCommands.getNode(1, menu);
                    GameEngine leftArrow = DrawCommands.getNode(0, arrows);
                    GameEngine rightArrow = DrawCommands.getNode(1, arrows);
                    // The left arrow moves 2 units left and the right arrow 2 units right of where
                    // they were laid out. Running this case twice on the same menu would widen the
                    // gap again.
                    short leftX = getX(leftArrow);
                    GameCore.setPosition((short) (leftX - 2), Util.getTop(leftArrow), leftArrow);
                    GameCore.setPosition((short) (getX(rightArrow) + 2), Util.getTop(rightArrow), rightArrow);
                    DrawCommands.update(menu);
                    return;
                }
            case 20:
                updateAndRefresh(node);
                applyShortPair(0, false, (GameEngine) ((GameEngine) getContext().slots[12]).slots[14]);
                DrawCommands.handleEvent((byte) 2, (byte) 1, (GameEngine) ((GameEngine) getContext().slots[12]).slots[0]);
                return;
            case 24:
                updateAndRefresh(node);
                return;
            case 33:
                ensureBuffers(node);
                return;
            case 35:
                {
                    Util.resetView(node);
                    GameEngine owner = (GameEngine) node.slots[1];
                    // Only an owner whose type value is 16 hides the header child in slot 4 of
                    // slot 13. That slot is read without a null check, so it must be set whenever
                    // the owner has type 16.
                    if (owner != null && getTypeValue(owner) == 16) {
                        setFlag(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                    }
                    return;
                }
            case 44:
                {
                    prepareScreen(node);
                    GameEngine owner = (GameEngine) node.slots[1];
                    if (owner != null && getTypeValue(owner) == 16) {
                        GameEngine menu = (GameEngine) node.slots[15];
                        // The child with id -39 is removed only for a type-16 owner;
                        // findChildIndex returns a negative value when no such child exists.
                        int index = findChildIndex(menu, -39);
                        if (index >= 0) {
                            GameCore.removeChildAt(menu, index);
                        }
                        setFlag(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                    }
                    GameEngine settings = (GameEngine) ((GameEngine) getContext().slots[12]).slots[20];
                    GameEngine firstToggle = (GameEngine) GameCore.getStackItem(4, (GameEngine) node.slots[6]);
                    int firstState;
                    if (DrawCommands.isFirstOptionOn()) {
                        firstState = 1;
                    } else {
                        firstState = 0;
                    }
                    // Each toggle shows 1 when its option is on and 0 when it is off. The first
                    // two come from DrawCommands, and the third comes from the settings node's
                    // stage being nonzero.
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
                    DrawCommands.selectIndex((GameEngine) GameCore.getStackItem(7, (GameEngine) node.slots[6]), Util.currentValue(getContext()));
                    // A findIndex argument of -1 is passed here, where other cases pass the stored
                    // selection in int slot 6.
                    DrawCommands.setInt(7, Util.findIndex((GameEngine) node.slots[15], 0, -1), node);
                    return;
                }
            case 54:
                applySelection(0, node);
                return;
            case 55:
                {
                    GameEngine choices = (GameEngine) ((GameEngine) getContext().slots[12]).slots[7];
                    // The "MG_Impl" setting is read twice. Only the first result is used; the
                    // second is built and then dropped.
                    ShortSeq text = new ShortSeq(readSetting(GameCore.encodeString("MG_Impl")));
                    new ShortSeq(readSetting(GameCore.encodeString("MG_Impl")));
                    int length = GameCore.lengthOf(text.values);
                    int start = 0;
                    // end starts at the last index, so an empty text gives end = -1 and the second
                    // loop does not run.
                    int end = length - 1;
                    // Trim spaces, tabs and line breaks on both ends
                    for (; start < length; start++) {
                        short ch = text.values[start];
                        if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                            break;
                        }
                    }
                    // end stops when it meets start, so for a non-empty text at least one
                    // character is kept.
                    for (; end > start; end--) {
                        short ch = text.values[end];
                        if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                            break;
                        }
                    }
                    // The text is replaced only when something was trimmed. For "  ab " (length
                    // 5): start = 2, end = 3, and a copy of 2 characters is made.
                    if (start > 0 || end < length - 1) {
                        DrawCommands.copyBuffer(copyBuffer(start, end - start + 1, text), text);
                    }
                    DrawCommands.toLowerCase(text);
                    int selection;
                    // Choice slots 0, 1, 3 and 2 map to selections 0, 1, 2 and 3; slots 2 and 3
                    // swap places here. Unmatched text falls back to selection 0.
                    if (textEquals((ShortSeq) choices.slots[0], text)) {
                        selection = 0;
                    } else if (textEquals((ShortSeq) choices.slots[1], text)) {
                        selection = 1;
                    } else if (textEquals((ShortSeq) choices.slots[3], text)) {
                        selection = 2;
                    } else if (textEquals((ShortSeq) choices.slots[2], text)) {
                        selection = 3;
                    } else {
                        selection = 0;
                    }
                    applySelection(selection, node);
                    return;
                }
            case 60:
            case 125:
                prepareScreen(node);
                return;
            case 63:
                {
                    prepareScreen(node);
                    DrawCommands.setInt(6, DrawCommands.setBuffer(getCurrentIndex(), node), node);
                    DrawCommands.setInt(7, Util.findIndex((GameEngine) node.slots[15], 0, getIntValue(6, node)), node);
                    // A node type of 15 gets level byte -77, and every other type gets -75.
                    if (getTypeValue(node) == 15) {
                        GameCore.setLevelByte(-77, (GameEngine) node.slots[9]);
                    } else {
                        GameCore.setLevelByte(-75, (GameEngine) node.slots[9]);
                    }
                    GameEngine menu = (GameEngine) node.slots[15];
                    // The cursor follows the short 5 of the menu child at the index the menu
                    // currently reports, and that index was just refreshed by findIndex above.
                    Util.setCursor(DrawCommands.slotFor(getShortValue(5, GameCore.getChild(GameCore.getIntAt(2, (GameEngine) node.slots[15]), menu))), node);
                    return;
                }
            case 67:
                Util.resetView(node);
                return;
            case 76:
                {
                    prepareScreen(node);
                    GameEngine offStyle = (GameEngine) GameCore.getStackItem(20, (GameEngine) node.slots[6]);
                    GameEngine onStyle = (GameEngine) GameCore.getStackItem(21, (GameEngine) node.slots[6]);
                    GameEngine offTemplate = (GameEngine) GameCore.getStackItem(26, (GameEngine) node.slots[6]);
                    node.slots[16] = offTemplate;
                    GameEngine onTemplate = (GameEngine) GameCore.getStackItem(27, (GameEngine) node.slots[6]);
                    node.slots[17] = onTemplate;
                    // There are 16 rows, one per index 0..15. Each row's enabled flag comes from
                    // the boolean array in slot 1 of context child 21, and that array needs at
                    // least 16 entries.
                    node.slots[18] = new GameEngine[16];
                    for (int k = 0; k < 16; k++) {
                        GameEngine row = (GameEngine) GameCore.getStackItem(4 + k, (GameEngine) node.slots[6]);
                        ((GameEngine[]) node.slots[18])[k] = DrawCommands.getNode(0, row);
                        GameEngine label = DrawCommands.getNode(2, row);
                        DrawCommands.updateSlot((int) Util.codeFor((byte) (0 + k)), label);
                        boolean enabled = ((boolean[]) ((GameEngine) ((GameEngine) getContext().slots[12]).slots[21]).slots[1])[(byte) (0 + k)];
                        GameEngine[] rows = (GameEngine[]) node.slots[18];
                        int position = k;
                        GameEngine template;
                        if (enabled) {
                            template = (GameEngine) node.slots[17];
                        } else {
                            template = (GameEngine) node.slots[16];
                        }
                        // A new icon is made from either the "on" template (slot 17) or the "off"
                        // template (slot 16); the template itself is not placed in the tree.
                        rows[position] = new GameEngine(template, 207);
                        GameEngine style;
                        if (enabled) {
                            style = onStyle;
                        } else {
                            style = offStyle;
                        }
                        applyStyle(style, label);
                        setParent(row, ((GameEngine[]) node.slots[18])[k]);
                        GameEngine icon = ((GameEngine[]) node.slots[18])[k];
                        short[] bounds = Util.getBounds(row);
                        GameCore.setRect(bounds[0], bounds[1], bounds[2], bounds[3], icon);
                        GameEngine created = ((GameEngine[]) node.slots[18])[k];
                        GameEngine parent = (GameEngine) created.slots[1];
                        // When the parent's slots 3 and 4 differ, the new icon is detached and
                        // relinked at the head of the chain in slot 4, with its slot 0 pointing at
                        // the old head. The old head must be read before slot 4 is overwritten.
                        if ((GameEngine) parent.slots[3] != (GameEngine) parent.slots[4]) {
                            GameCore.detach(created, parent);
                            created.slots[0] = (GameEngine) parent.slots[4];
                            parent.slots[4] = created;
                        }
                        // If any icon carries the flag, the context's short 1 is set to 1; later
                        // icons never clear it.
                        if (DrawCommands.hasFlag(created)) {
                            DrawCommands.setShort(1, (short) 1, getContext());
                        }
                    }
                    DrawCommands.setInt(7, Util.findIndex((GameEngine) node.slots[15], 0, getIntValue(6, node)), node);
                    Util.showHint((byte) 3, node, -80, (GameEngine) ((GameEngine) getContext().slots[12]).slots[23]);
                    return;
                }
            case 82:
                {
                    // This allocates every per-node child slot. Later cases read these slots
                    // without null checks, so this setup has to run before them.
                    GameEngine slot13 = new GameEngine(72);
                    node.slots[13] = slot13;
                    GameEngine slot11 = new GameEngine(51);
                    node.slots[11] = slot11;
                    GameEngine slot14 = new GameEngine(26);
                    node.slots[14] = slot14;
                    GameEngine slot20 = new GameEngine(49);
                    node.slots[20] = slot20;
                    GameEngine slot2 = new GameEngine(98);
                    node.slots[2] = slot2;
                    GameEngine slot21 = new GameEngine(139);
                    node.slots[21] = slot21;
                    GameEngine slot8 = new GameEngine((GameEngine) node.slots[11], 195);
                    node.slots[8] = slot8;
                    GameEngine slot9 = new GameEngine(157);
                    node.slots[9] = slot9;
                    GameEngine slot12 = new GameEngine(59);
                    node.slots[12] = slot12;
                    GameEngine[] labels = new GameEngine[2];
                    ShortSeq empty = new ShortSeq();
                    // The two labels share the prefix built from "a" and differ only in the
                    // leading sequence built from 1 or 2.
                    ShortSeq prefix = new ShortSeq(DrawCommands.concat(GameCore.encodeString("a").values, empty));
                    labels[0] = new GameEngine(DrawCommands.concat(new ShortSeq(1).values, prefix), Util.groupOf(labels), 8, 84);
                    labels[1] = new GameEngine(DrawCommands.concat(new ShortSeq(2).values, prefix), Util.groupOf(labels), 8, 84);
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
                    GameEngine slot23 = new GameEngine(88);
                    node.slots[23] = slot23;
                    GameEngine slot10 = new GameEngine(186);
                    node.slots[10] = slot10;
                    GameEngine holder = (GameEngine) node.slots[5];
                    GameEngine holderChild = (GameEngine) node.slots[17];
                    // Holder slot 5 is linked to slot 18 and slot 17, so those two must be created
                    // before this point.
                    holder.slots[1] = (GameEngine) node.slots[18];
                    holder.slots[0] = holderChild;
                    GameEngine slot0 = new GameEngine(38);
                    node.slots[0] = slot0;
                    // Panels are stored in a 20-entry array indexed by their own type value after
                    // configure runs, so every configured type must fall in 0..19. A duplicate
                    // type overwrites the earlier panel.
                    node.slots[4] = new GameEngine[20];
                    GameEngine slot3 = new GameEngine(91);
                    node.slots[3] = slot3;
                    int[] codes3 = new int[4];
                    codes3[0] = 25;
                    codes3[1] = 24;
                    codes3[2] = 25;
                    codes3[3] = 26;
                    GameEngine panel3 = new GameEngine(156);
                    // Each panel is configured with its id, four codes, the count 4 and one
                    // further small value. Keep the codes array length and the count argument
                    // equal.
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
                    GameEngine slot7 = new GameEngine(148);
                    node.slots[7] = slot7;
                    GameEngine slot15 = new GameEngine(55);
                    node.slots[15] = slot15;
                    return;
                }
            case 85:
                {
                    ensureBuffers(node);
                    ((GameEngine) node.slots[28]).stage = 0;
                    DrawCommands.setMode((byte) 8, (GameEngine) node.slots[15]);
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
                    // The full session rebuild happens only once: round is cleared here, so the
                    // next call only resets the children and rebinds.
                    if (node.round != 0) {
                        node.round = 0;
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
                        // The vector starts with capacity 0 and grows in steps of 32. It is
                        // emptied before leaving the case.
                        Vector vector = new Vector<>(0, 32);
                        collectItems(vector, (GameEngine) state.slots[19]);
                        // Items are merged and a selection is stored only when at least two were
                        // collected; with fewer, the summary keeps its defaults.
                        if (vector.size() >= 2) {
                            mergeItems(vector, (Vector) ((GameEngine) state.slots[1]).slots[7]);
                            int selected = selectItemIndex(vector, (GameEngine) state.slots[18]);
                            DrawCommands.storeBytes((byte[]) ((GameEngine) state.slots[19]).slots[5], selected, (GameEngine) state.slots[1]);
                        }
                        vector.removeAllElements();
                        GameCore.attach((GameEngine) state.slots[1], (GameEngine) getContext().slots[8]);
                        DrawCommands.setInt(0, DrawCommands.countOf((GameEngine) state.slots[18]), state);
                        // Derived totals come from the base count in int slot 0. For a count of 4:
                        // ints 1, 3 and 5 become 100, int 2 becomes 40 and int 4 becomes 8.
                        DrawCommands.setInt(1, getIntValue(0, state) * 25, state);
                        DrawCommands.setInt(3, getIntValue(0, state) * 25, state);
                        DrawCommands.setInt(5, getIntValue(0, state) * 25, state);
                        DrawCommands.setInt(2, getIntValue(0, state) * 10, state);
                        DrawCommands.setInt(4, getIntValue(0, state) * 2, state);
                        // A count of 0 activates the session child in slot 13 as the current
                        // panel. Any other count applies that mode and clears the owner's slots
                        // 16, 27 and 29, which leaves slot 6 as it was, and slot 6 is then passed
                        // to showPanel.
                        if ((byte) state.count == 0) {
                            state.slots[6] = (GameEngine) state.slots[13];
                            GameCore.activate((GameEngine) state.slots[6]);
                        } else {
                            DrawCommands.applyMode((byte) state.count, state);
                            GameEngine owner = (GameEngine) state.slots[5];
                            Util.clear((GameEngine) owner.slots[16]);
                            Util.clear((GameEngine) owner.slots[27]);
                            Util.clear((GameEngine) owner.slots[29]);
                        }
                        DrawCommands.showPanel((byte) state.lastBet, (GameEngine) state.slots[6]);
                        ((GameEngine) ((GameEngine) getContext().slots[12]).slots[8]).stage = 1;
                    }
                    // The title is copied and the screen rebound on every visit, including when
                    // the rebuild above was skipped.
                    DrawCommands.copyBuffer((ShortSeq) GameCore.getStackItem(3, (GameEngine) node.slots[6]), Util.getTitle((GameEngine) ((GameEngine) node.slots[28]).slots[19]));
                    bindScreen((GameEngine) node.slots[28], (GameEngine) node.slots[27]);
                    return;
                }
            case 87:
                ensureBuffers(node);
                GameCore.attach((GameEngine) node.slots[11], (GameEngine) getContext().slots[8]);
                return;
            case 100:
                {
                    prepareScreen(node);
                    setFlag(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                    DrawCommands.selectIndex((GameEngine) node.slots[18], 0);
                    DrawCommands.selectIndex((GameEngine) node.slots[17], 1);
                    DrawCommands.selectIndex((GameEngine) node.slots[16], 0);
                    DrawCommands.setInt(7, Util.findIndex((GameEngine) node.slots[15], 0, -1), node);
                    refreshList(node);
                    Util.showHint((byte) 4, node, -80, (GameEngine) ((GameEngine) getContext().slots[12]).slots[23]);
                    return;
                }
            case 133:
                {
                    // The shared instance is released only after the item at position 167 has been
                    // taken from its data.
                    GameEngine shared = GameCore.getSharedInstance(1474605);
                    GameEngine sharedData = (GameEngine) shared.slots[1];
                    GameCore.loadNodeState(132, 84, node);
                    GameEngine content = (GameEngine) GameCore.getStackItem(167, sharedData);
                    node.slots[12] = content;
                    release(shared);
                    return;
                }
            case 134:
                {
                    prepareScreen(node);
                    GameEngine context = getContext();
                    ((GameEngine) ((GameEngine) context.slots[12]).slots[11]).stage = 0;
                    // The child with id -29 is removed from the menu only while the item in
                    // context child 15 is not complete.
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
                    if ((GameEngine) header.slots[2] != null) {
                        setFlag(false, (GameEngine) header.slots[2]);
                    }
                    setFlag(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                    GameEngine panel = (GameEngine) node.slots[13];
                    // Inventory positions 5 and 4 are optional. Their panels are filled only when
                    // the matching entry is not null, and entry 4 fills two places, slots 4 and 3.
                    if (((GameEngine[]) ((GameEngine) ((GameEngine) getContext().slots[12]).slots[0]).slots[0])[5] != null) {
                        Util.setText((ShortSeq) GameCore.getStackItem(0, (GameEngine) ((GameEngine) panel.slots[0]).slots[1]), (GameEngine) panel.slots[1]);
                        GameEngine inventory = (GameEngine) ((GameEngine) getContext().slots[12]).slots[0];
                        DrawCommands.placeItem((byte) 5, (GameEngine) panel.slots[2], 0, inventory);
                    }
                    if (((GameEngine[]) ((GameEngine) ((GameEngine) getContext().slots[12]).slots[0]).slots[0])[4] != null) {
                        GameEngine inventory = (GameEngine) ((GameEngine) getContext().slots[12]).slots[0];
                        DrawCommands.placeItem((byte) 4, (GameEngine) panel.slots[4], 0, inventory);
                        GameEngine items = (GameEngine) ((GameEngine) getContext().slots[12]).slots[0];
                        DrawCommands.placeItem((byte) 4, (GameEngine) panel.slots[3], 1, items);
                    }
                    return;
                }
            case 164:
                {
                    prepareScreen(node);
                    node.round = 1;
                    node.count = (byte) ((GameEngine) ((GameEngine) getContext().slots[12]).slots[10]).round;
                    node.mode = (byte) ((GameEngine) ((GameEngine) getContext().slots[12]).slots[10]).stage;
                    int selected;
                    // A stored selection of 0 is treated as "none", and the default index is used
                    // in its place, so a real selection of row 0 cannot be kept.
                    if (getIntValue(6, node) == 0) {
                        selected = GameCore.defaultIndex(node);
                    } else {
                        selected = getIntValue(6, node);
                    }
                    DrawCommands.selectIndex((GameEngine) node.slots[15], selected);
                    Util.initPanel(node);
                    // 6 means every slot is filled
                    int firstEmpty = 6;
                    // Only slots 0..4 are checked, so the value 6 is never produced by the loop
                    // and serves only as the "all filled" marker.
                    for (int k = 0; k < 5; k++) {
                        if (!isSlotFilled(k, (GameEngine) node.slots[17])) {
                            firstEmpty = k;
                            break;
                        }
                    }
                    if (firstEmpty != 6) {
                        GameEngine bar = (GameEngine) GameCore.getStackItem(9, (GameEngine) node.slots[6]);
                        // Each slot is 236 units wide. For firstEmpty = 2 the bar starts at 472,
                        // and its width is the slot-22 length minus 472.
                        int offset = firstEmpty * 236;
                        GameCore.setPosition((short) offset, Util.getTop(bar), bar);
                        GameCore.setDimensions((short) (DrawCommands.getLength((GameEngine) node.slots[22]) - offset), DrawCommands.getSlotIndex(bar), bar);
                        setFlag(true, bar);
                    }
                    return;
                }
            case 181:
                prepareScreen(node);
                setFlag(false, (GameEngine) ((GameEngine) node.slots[13]).slots[4]);
                DrawCommands.setInt(7, Util.findIndex((GameEngine) node.slots[15], 0, -1), node);
                return;
            case 187:
                prepareScreen(node);
                refreshMenu((GameEngine) node.slots[15]);
                return;
            case 193:
                prepareScreen(node);
                DrawCommands.selectIndex((GameEngine) node.slots[15], getIntValue(6, node));
                return;
            case 198:
                return;
            case 207:
                // Clearing slots 6 and 7 leaves the popup with no layout or panel; the default
                // branch dereferences slot 7 when it is nonzero.
                node.slots[6] = null;
                node.slots[7] = null;
                return;
            default:
                {
                    DrawCommands.prepareEvent((byte) 2, node);
                    // The panel is moved back to the position saved in short slot 8 only when it
                    // is attached to a parent. That pair is rewritten at the end of this branch.
                    if ((GameEngine) node.slots[7] != null && (GameEngine) ((GameEngine) node.slots[7]).slots[1] != null) {
                        GameCore.setPosition(((short[]) node.slots[8])[0], ((short[]) node.slots[8])[1], (GameEngine) node.slots[7]);
                    }
                    switch (node.flags) {
                        case 43:
                            {
                                GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                GameEngine titleLabel = (GameEngine) GameCore.getStackItem(7, layout);
                                GameEngine subtitleLabel = (GameEngine) GameCore.getStackItem(8, layout);
                                GameEngine bodyLabel = (GameEngine) GameCore.getStackItem(9, layout);
                                GameEngine texts = (GameEngine) ((GameEngine) node.slots[9]).slots[1];
                                int titleOffset;
                                // A nonzero count moves the title to text 1 in place of text 0,
                                // and in the text-43 case it also triggers the short-pair update
                                // further down.
                                if (node.count != 0) {
                                    titleOffset = 1;
                                } else {
                                    titleOffset = 0;
                                }
                                ShortSeq title = (ShortSeq) GameCore.getStackItem(0 + titleOffset, texts);
                                int locked;
                                // The locked text applies only when count is 0 and the flag for
                                // lastBet is off. Locked bodies start at text 34 and others at 18,
                                // so with lastBet = 3 the body is text 37 or text 21.
                                if (node.count == 0 && !((boolean[]) ((GameEngine) ((GameEngine) getContext().slots[12]).slots[21]).slots[1])[(byte) node.lastBet]) {
                                    locked = 1;
                                } else {
                                    locked = 0;
                                }
                                ShortSeq subtitle = (ShortSeq) GameCore.getStackItem(2 + (byte) node.lastBet, texts);
                                int bodyBase;
                                if (locked != 0) {
                                    bodyBase = 34;
                                } else {
                                    bodyBase = 18;
                                }
                                ShortSeq body = (ShortSeq) GameCore.getStackItem(bodyBase + (byte) node.lastBet, texts);
                                Util.setText(title, titleLabel);
                                Util.setText(subtitle, subtitleLabel);
                                Util.setWrappedText(bodyLabel, body, true);
                                // The frame is shrunk to the body's bottom only when the body's
                                // scrollbar node lacks the flag; otherwise the frame keeps its
                                // laid-out height.
                                if (!DrawCommands.hasFlag(DrawCommands.getNode(1, bodyLabel))) {
                                    GameEngine frame = (GameEngine) GameCore.getStackItem(6, layout);
                                    short height = (short) (Util.getTop(bodyLabel) + DrawCommands.getSlotIndex(bodyLabel));
                                    GameCore.setDimensions(DrawCommands.getLength(frame), height, frame);
                                    Util.alignTo(frame, (GameEngine) node.slots[7]);
                                }
                                if (node.count != 0) {
                                    applyShortPair(1, false, (GameEngine) ((GameEngine) getContext().slots[12]).slots[14]);
                                }
                                break;
                            }
                        case 48:
                            {
                                GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                GameEngine root = DrawCommands.getRoot();
                                GameEngine rootData = (GameEngine) root.slots[1];
                                Slot[] results = (Slot[]) ((GameEngine) root.slots[1]).slots[6];
                                // Int slot 5 takes half the root's computed value, so an odd value
                                // is rounded down (7 gives 3).
                                DrawCommands.setInt(5, DrawCommands.computeSlot(root) / 2, node);
                                node.index = 0;
                                node.lastBet = 0;
                                node.count = 0;
                                Util.copySlot(results[0], (Slot) node.slots[12]);
                                Util.copySlot(results[1], (Slot) node.slots[11]);
                                ShortSeq heading;
                                // For a type-2 second result: when the root's int 2 equals its
                                // value, lastBet and index become 1 and that result becomes the
                                // total; otherwise the value is shown in label 1.
                                if (((Slot) node.slots[11]).type == 2) {
                                    if (getIntValue(2, rootData) - ((Slot) node.slots[11]).value == 0) {
                                        node.lastBet = 1;
                                        node.index = 1;
                                        Util.copySlot((Slot) node.slots[11], (Slot) node.slots[10]);
                                    } else {
                                        Util.setText(new ShortSeq(((Slot) node.slots[11]).value), ((GameEngine[]) node.slots[18])[1]);
                                        setFlag(true, ((GameEngine[]) node.slots[18])[1]);
                                    }
                                    heading = (ShortSeq) GameCore.getStackItem(15, layout);
                                } else {
                                    heading = (ShortSeq) GameCore.getStackItem(14, layout);
                                    setFlag(false, ((GameEngine[]) node.slots[18])[1]);
                                }
                                Util.setText(heading, ((GameEngine[]) node.slots[18])[0]);
                                int used = 0;
                                // A result slot counts as used when its type is not -1.
                                for (int k = 0; k < 4; k++) {
                                    if (results[k].type != -1) {
                                        used++;
                                    }
                                }
                                if (used == 4) {
                                    Slot third = results[2];
                                    // With four used results, equal values in results 2 and 3 copy
                                    // result 2 into the total and into slots 13 and 14. Unequal
                                    // values use result 3 as the total and show result 2's value
                                    // under a caption chosen by its type.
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
                                    node.count = 1;
                                    node.index = 1;
                                } else {
                                    node.index = 1;
                                    Util.copySlot((Slot) node.slots[11], (Slot) node.slots[10]);
                                }
                                GameEngine totalLabel = ((GameEngine[]) node.slots[18])[4];
                                Util.setText(new ShortSeq(((Slot) node.slots[10]).value), totalLabel);
                                // Index 0 is reached only with four used results whose values
                                // differ. The menu is then right-aligned to x = 64 by the width of
                                // slot 13's digits: 3 digits at width 6 place it at 46.
                                if (node.index == 0) {
                                    ShortSeq digits = new ShortSeq(((Slot) node.slots[13]).value);
                                    GameEngine shared = GameCore.getSharedInstance(3047517);
                                    GameEngine font = (GameEngine) GameCore.getStackItem(1, (GameEngine) shared.slots[1]);
                                    release(shared);
                                    int charWidth = Util.charWidth((short) 52, false, false, font);
                                    int width = GameCore.lengthOf(digits.values) * charWidth;
                                    GameEngine menu = (GameEngine) node.slots[15];
                                    GameCore.setPosition((short) (64 - width), Util.getTop((GameEngine) node.slots[15]), menu);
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
                                ShortSeq token = new ShortSeq(GameCore.encodeString("[CASINO]"));
                                ShortSeq template = (ShortSeq) GameCore.getStackItem(2, (GameEngine) ((GameEngine) node.slots[9]).slots[1]);
                                ShortSeq amountText = numberText(getIntValue(1, node));
                                ShortSeq message = new ShortSeq(template);
                                // The "[CASINO]" token in the template is replaced with the amount
                                // text for int slot 1 before wrapping.
                                GameCore.replaceToken(message, token, amountText);
                                Util.setWrappedText(bodyLabel, message, true);
                                if (!DrawCommands.hasFlag(DrawCommands.getNode(1, bodyLabel))) {
                                    GameEngine frame = (GameEngine) GameCore.getStackItem(6, layout);
                                    short height = (short) (Util.getTop(bodyLabel) + DrawCommands.getSlotIndex(bodyLabel));
                                    GameCore.setDimensions(DrawCommands.getLength(frame), height, frame);
                                    Util.alignTo(frame, (GameEngine) node.slots[7]);
                                }
                                applyShortPair(1, false, (GameEngine) ((GameEngine) getContext().slots[12]).slots[14]);
                                break;
                            }
                        case 78:
                            {
                                GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                GameEngine leftLabel = (GameEngine) GameCore.getStackItem(7, layout);
                                GameEngine rightLabel = (GameEngine) GameCore.getStackItem(8, layout);
                                // Both numbers go through a byte cast, so only values from -128 to
                                // 127 are kept; 200 shows as -56.
                                GameCore.setNumber((short) (byte) getIntValue(4, node), leftLabel);
                                GameCore.setNumber((short) (byte) getIntValue(2, node), rightLabel);
                                // An int slot 1 of -1 means there is no two-box label. Otherwise
                                // it is the base of four entries: left text, left width, right
                                // text, right width.
                                if (getIntValue(1, node) != -1) {
                                    GameEngine texts = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                    GameEngine leftBox = (GameEngine) GameCore.getStackItem(7, texts);
                                    GameEngine rightBox = (GameEngine) GameCore.getStackItem(8, texts);
                                    ShortSeq leftText = (ShortSeq) GameCore.getStackItem(getIntValue(1, node), texts);
                                    int leftWidth = (Integer) GameCore.getStackItem(getIntValue(1, node) + 1, texts);
                                    ShortSeq rightText = (ShortSeq) GameCore.getStackItem(getIntValue(1, node) + 2, texts);
                                    int rightWidth = (Integer) GameCore.getStackItem(getIntValue(1, node) + 3, texts);
                                    // Both boxes take the larger width. The outer box adds the
                                    // inner margin on both sides and is centered in slot 4: a
                                    // width of 60, a margin of 4 and a length of 100 give x = 16.
                                    if (leftWidth > rightWidth) {
                                        rightWidth = leftWidth;
                                    }
                                    short width = (short) rightWidth;
                                    GameEngine leftInner = DrawCommands.getNode(0, leftBox);
                                    GameEngine rightInner = DrawCommands.getNode(0, rightBox);
                                    short margin = DrawCommands.getLength(DrawCommands.getNode(0, DrawCommands.getNode(1, (GameEngine) node.slots[10])));
                                    GameCore.setDimensions(width, DrawCommands.getSlotIndex(leftInner), leftInner);
                                    Util.setText(leftText, leftInner);
                                    GameCore.setDimensions(width, DrawCommands.getSlotIndex(leftBox), leftBox);
                                    GameCore.setDimensions(width, DrawCommands.getSlotIndex(rightInner), rightInner);
                                    Util.setText(rightText, rightInner);
                                    GameCore.setDimensions(width, DrawCommands.getSlotIndex(rightBox), rightBox);
                                    GameEngine box = (GameEngine) node.slots[10];
                                    GameCore.setDimensions((short) (width + 2 * margin), DrawCommands.getSlotIndex((GameEngine) node.slots[10]), box);
                                    GameEngine centered = (GameEngine) node.slots[10];
                                    GameCore.setPosition((short) ((DrawCommands.getLength((GameEngine) node.slots[4]) - (width + 2 * margin)) / 2), Util.getTop((GameEngine) node.slots[10]), centered);
                                }
                                // The message is looked up only once; a text already stored in
                                // slot 9 is reused.
                                if ((ShortSeq) node.slots[9] == null) {
                                    ShortSeq message = (ShortSeq) GameCore.getStackItem(getIntValue(3, node), layout);
                                    node.slots[9] = message;
                                }
                                GameEngine textBox = (GameEngine) GameCore.getStackItem(5, layout);
                                GameEngine buttonBox = (GameEngine) node.slots[10];
                                ShortSeq text = (ShortSeq) node.slots[9];
                                GameEngine line = ((GameEngine[]) textBox.slots[6])[0];
                                // The line is detached while its text and height are set, then
                                // reattached, so the text box is resized with the line outside it.
                                setParent(null, line);
                                Util.setText(new ShortSeq(text), line);
                                short textHeight = (short) (getShortValue(1, line) * GameCore.getDefaultLevel(line));
                                GameCore.setDimensions(toPair(DrawCommands.getLength(textBox), DrawCommands.getSlotIndex(textBox))[0], textHeight, textBox);
                                setParent(textBox, line);
                                short textX = toPair(getX(textBox), Util.getTop(textBox))[0];
                                GameEngine container = (GameEngine) textBox.slots[1];
                                short containerHeight = toPair(DrawCommands.getLength(container), DrawCommands.getSlotIndex(container))[1];
                                int contentHeight = textHeight + toPair(DrawCommands.getLength(buttonBox), DrawCommands.getSlotIndex(buttonBox))[1];
                                // The text and button boxes are centered as one block with a
                                // one-unit gap: with a container of 100, text 30 and buttons 20, y
                                // = (100 - 51) / 2 = 24.
                                GameCore.setPosition(textX, (short) ((containerHeight - (contentHeight + 1)) / 2), textBox);
                                short boxX = toPair(getX(buttonBox), Util.getTop(buttonBox))[0];
                                int boxY = toPair(getX(textBox), Util.getTop(textBox))[1] + textHeight;
                                GameCore.setPosition(boxX, (short) (boxY + 1), buttonBox);
                                Util.setWrappedText(textBox, text, false);
                                DrawCommands.selectIndex((GameEngine) node.slots[10], 0);
                                break;
                            }
                        case 79:
                            {
                                GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                boolean won;
                                // Only round 7 shows the result panel; every other round shows the
                                // message panel.
                                if ((byte) node.round == 7) {
                                    won = true;
                                } else {
                                    won = false;
                                }
                                boolean showResult = won;
                                GameEngine resultPanel = (GameEngine) GameCore.getStackItem(7, layout);
                                setFlag(won, resultPanel);
                                GameEngine otherPanel = (GameEngine) GameCore.getStackItem(10, layout);
                                boolean hidden;
                                if (!won) {
                                    hidden = true;
                                } else {
                                    hidden = false;
                                }
                                setFlag(hidden, otherPanel);
                                if (showResult) {
                                    GameEngine rootData = (GameEngine) DrawCommands.getRoot().slots[1];
                                    Slot hand = (Slot) rootData.slots[5];
                                    GameEngine icon = (GameEngine) GameCore.getStackItem(5, layout);
                                    int iconIndex = 18;
                                    int chance = 0;
                                    byte player = Util.mapIndex((byte) DrawCommands.getRoot().mode);
                                    // A player index of -1 takes the chance from the decoded
                                    // bytes. Otherwise the base from slot 13 is combined with slot
                                    // 12 as base + (256 - base) * extra / 256, and a negative base
                                    // leaves the chance at 0.
                                    if (player == -1) {
                                        chance = Util.scaleValue(decodeValue((byte[]) rootData.slots[1]));
                                    } else if (((int[]) rootData.slots[13])[player] >= 0) {
                                        if (((int[]) rootData.slots[12])[player] >= 0) {
                                            // Example: base 128 and extra 128 give 128 + 128 * 128
                                            // >> 8 = 192.
                                            chance = ((int[]) rootData.slots[13])[player] + (int) ((long) (256
                                                    - ((int[]) rootData.slots[13])[player]) * ((int[]) rootData.slots[12])[player] >> 8);
                                        } else {
                                            chance = ((int[]) rootData.slots[13])[player];
                                        }
                                    }
                                    // Convert the 0..256 chance into a percentage
                                    int percent = chance * 100 >> 8;
                                    if (percent >= 40 && percent < 80) {
                                        iconIndex = 19;
                                    } else if (percent >= 80) {
                                        iconIndex = 20;
                                    }
                                    Util.setText((ShortSeq) GameCore.getStackItem(iconIndex, layout), icon);
                                    GameEngine handLabel = (GameEngine) GameCore.getStackItem(6, layout);
                                    ShortSeq handName = (ShortSeq) GameCore.getStackItem(11 + hand.type, layout);
                                    ShortSeq description = new ShortSeq();
                                    // Text 17 is put in front only for low chances on hand types
                                    // other than 0 and 1. Hand types 2, 3 and 4 also get their
                                    // value added after a space.
                                    if (percent < 40 && hand.type != 0 && hand.type != 1) {
                                        DrawCommands.appendValues(((ShortSeq) GameCore.getStackItem(17, layout)).values, description);
                                    }
                                    DrawCommands.appendValues(handName.values, description);
                                    if (hand.type == 4 || hand.type == 3 || hand.type == 2) {
                                        DrawCommands.appendValues(GameCore.encodeString(" ").values, description);
                                        DrawCommands.appendValues(new ShortSeq(hand.value).values, description);
                                    }
                                    Util.setText(description, handLabel);
                                    int bottom = Util.getTop(handLabel) + DrawCommands.getSlotIndex(handLabel);
                                    GameCore.setDimensions(DrawCommands.getLength(resultPanel), (short) bottom, resultPanel);
                                    GameCore.setPosition(getX(resultPanel), (short) ((DrawCommands.getSlotIndex((GameEngine) node.slots[7]) - bottom) / 2), resultPanel);
                                    // This break leaves the case with the message box untouched,
                                    // so the code below runs only when the result is hidden.
                                    break;
                                }
                                GameEngine messageBox = (GameEngine) GameCore.getStackItem(9, layout);
                                Util.setWrappedText(messageBox, (ShortSeq) GameCore.getStackItem(21, layout), false);
                                GameEngine scrollBar = DrawCommands.getNode(1, messageBox);
                                if (!DrawCommands.hasFlag(scrollBar)) {
                                    GameEngine content = DrawCommands.getNode(0, messageBox);
                                    short lineHeight = DrawCommands.getSlotIndex(((GameEngine[]) messageBox.slots[6])[0]);
                                    GameCore.setDimensions(DrawCommands.getLength(content), lineHeight, content);
                                    GameCore.setPosition(getX(scrollBar), (short) (DrawCommands.getSlotIndex(content) - DrawCommands.getSlotIndex(scrollBar)), scrollBar);
                                    GameCore.setDimensions(DrawCommands.getLength(messageBox), lineHeight, messageBox);
                                    GameCore.setDimensions(DrawCommands.getLength(messageBox), (short) (Util.getTop(messageBox) + DrawCommands.getSlotIndex(messageBox)), otherPanel);
                                    GameCore.setPosition(getX(otherPanel), (short) ((DrawCommands.getSlotIndex((GameEngine) node.slots[7]) - DrawCommands.getSlotIndex(otherPanel)) / 2), otherPanel);
                                }
                                break;
                            }
                        case 90:
                            switch ((byte) node.round) {
                                case 13:
                                    {
                                        // Int slot 1 is set to a different value for each round:
                                        // 13 gets 2500, 14 gets 3500, 15, 16 and 20 get 1500, 18
                                        // gets 3000 and 21 gets 1000.
                                        DrawCommands.setInt(1, 2500, node);
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(5, layout);
                                        node.slots[7] = panel;
                                        GameEngine label = (GameEngine) GameCore.getStackItem(6, layout);
                                        Util.setText(numberText(getLevel((GameEngine) ((GameEngine) getContext().slots[12]).slots[11])), label);
                                        break;
                                    }
                                case 14:
                                    {
                                        DrawCommands.setInt(1, 3500, node);
                                        // Cue 25 means "no sound"; it is only scheduled when a
                                        // branch below has changed it.
                                        int cue = 25;
                                        GameEngine hands = (GameEngine) ((GameEngine) node.slots[9]).slots[8];
                                        Vector vector = new Vector<>(0, 32);
                                        // The round index is the hands' int 3 minus 1. The vector
                                        // must get at least one element, or elementAt(0) and the
                                        // division by size fail.
                                        int roundIndex = getIntValue(3, hands) - 1;
                                        Util.collectInto(vector, roundIndex, hands);
                                        GameEngine first = (GameEngine) vector.elementAt(0);
                                        // Only the low 4 bits of the first hand's int 3 are used
                                        // as the suit, so the suit is 0..15 and picks text 32 +
                                        // suit.
                                        byte suit = (byte) (getIntValue(3, first) & 0xf);
                                        int share = Util.sumFor(roundIndex, hands) / vector.size();
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(7, layout);
                                        node.slots[7] = panel;
                                        GameEngine body = (GameEngine) GameCore.getStackItem(8, layout);
                                        GameEngine roundLabel = (GameEngine) GameCore.getStackItem(9, layout);
                                        // Rounds after the first show label text 42 + (roundIndex
                                        // - 1) and no body offset; the first round hides the label
                                        // and moves the body down 8.
                                        if (roundIndex > 0) {
                                            Util.setText((ShortSeq) GameCore.getStackItem(42 + (roundIndex - 1), layout), roundLabel);
                                            setFlag(true, roundLabel);
                                            GameCore.setOffset((short) 0, (short) 0, body);
                                        } else {
                                            setFlag(false, roundLabel);
                                            GameCore.setOffset((short) 0, (short) 8, body);
                                        }
                                        ShortSeq title;
                                        if (vector.size() > 1) {
                                            title = (ShortSeq) GameCore.getStackItem(31, layout);
                                        } else if (DrawCommands.hasMarker(first)) {
                                            title = (ShortSeq) GameCore.getStackItem(29, layout);
                                            if (suit >= 4) {
                                                cue = 14;
                                            } else {
                                                cue = 2;
                                            }
                                        } else {
                                            ShortSeq suffix = (ShortSeq) GameCore.getStackItem(30, layout);
                                            ShortSeq named = new ShortSeq((ShortSeq) first.slots[4]);
                                            title = named;
                                            DrawCommands.appendValues(suffix.values, named);
                                            if (DrawCommands.isHighlighted(Util.getTitle(hands))) {
                                                cue = 13;
                                            }
                                        }
                                        Util.setText(title, (GameEngine) GameCore.getStackItem(10, layout));
                                        GameEngine shareLabel = (GameEngine) GameCore.getStackItem(11, layout);
                                        Util.setText(new ShortSeq(share), shareLabel);
                                        GameEngine suitLabel = (GameEngine) GameCore.getStackItem(12, layout);
                                        Util.setText((ShortSeq) GameCore.getStackItem(32 + suit, layout), suitLabel);
                                        if (25 != cue) {
                                            DrawCommands.scheduleCue(cue, false, (GameEngine) ((GameEngine) getContext().slots[12]).slots[14]);
                                        }
                                        vector.removeAllElements();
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
                                        ShortSeq text = new ShortSeq(GameCore.nameOf((GameEngine) ((GameEngine) getContext().slots[12]).slots[11]));
                                        DrawCommands.appendValues(suffix.values, text);
                                        Util.setText(text, label);
                                        break;
                                    }
                                case 16:
                                    {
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
                                        DrawCommands.appendValues(new ShortSeq(current).values, progress);
                                        DrawCommands.appendValues(GameCore.encodeString(" / ").values, progress);
                                        DrawCommands.appendValues(new ShortSeq(total).values, progress);
                                        Util.setText(progress, progressLabel);
                                        break;
                                    }
                                case 18:
                                    {
                                        DrawCommands.setInt(1, 3000, node);
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(21, (GameEngine) ((GameEngine) node.slots[3]).slots[1]);
                                        node.slots[7] = panel;
                                        DrawCommands.scheduleCue(24, false, (GameEngine) ((GameEngine) getContext().slots[12]).slots[14]);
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
                                        DrawCommands.scheduleCue(23, false, (GameEngine) ((GameEngine) getContext().slots[12]).slots[14]);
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
                                DrawCommands.setInt(1, 9, node);
                                GameCore.clearItems(node);
                                node.slots[9] = new GameEngine[9];
                                // This loop nulls entries that are already null in a new array.
                                for (int k = 0; k < ((GameEngine[]) node.slots[9]).length; k++) {
                                    ((GameEngine[]) node.slots[9])[k] = null;
                                }
                                Util.fillList(9, 6, 0, (GameEngine) ((GameEngine) node.slots[3]).slots[1], list, (GameEngine[]) node.slots[9], false);
                                GameEngine rows = DrawCommands.getNode(0, list);
                                short rowsHeight = DrawCommands.getSlotIndex(rows);
                                GameEngine scrollBar = DrawCommands.getNode(1, list);
                                short barHeight = DrawCommands.getSlotIndex(scrollBar);
                                // Rows are 14 units tall. With more items than fit, the height is
                                // rounded down to whole rows; otherwise the list shrinks to its
                                // items.
                                int visibleRows = rowsHeight / 14;
                                int itemCount = getIntValue(1, node);
                                int height;
                                if (itemCount > visibleRows) {
                                    height = 14 * visibleRows;
                                    GameCore.setPosition(getX(scrollBar), (short) (DrawCommands.getSlotIndex(list) - barHeight), scrollBar);
                                } else {
                                    // Shrink the list to its items and center it with its header
                                    GameEngine header = (GameEngine) GameCore.getStackItem(15, (GameEngine) ((GameEngine) node.slots[3]).slots[1]);
                                    height = 14 * itemCount;
                                    short headerHeight = DrawCommands.getSlotIndex(header);
                                    // The header and list are centered as one block in 167 units
                                    // starting at 3. With a header of 20 and 3 items: 3 + (167 -
                                    // 64) / 2 = 54.
                                    short headerY = (short) (3 + (167 - (short) (headerHeight + 2 + height)) / 2);
                                    int headerBottom = headerY + DrawCommands.getSlotIndex(header);
                                    short listY = (short) (headerBottom + 2);
                                    GameCore.setPosition(getX(header), headerY, header);
                                    GameCore.setPosition(getX(list), listY, list);
                                    GameCore.setDimensions(DrawCommands.getLength(list), (short) (height + barHeight), list);
                                    GameCore.setPosition(getX(scrollBar), (short) (DrawCommands.getSlotIndex(list) - barHeight), scrollBar);
                                }
                                GameCore.setDimensions(DrawCommands.getLength(rows), (short) height, rows);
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
                                // A nonzero count shows 13 rows and fills the extra lines 11..18;
                                // a zero count shows 4 rows and starts the view at row 9.
                                if (node.count != 0) {
                                    GameCore.setRowCount(13, (GameEngine) node.slots[10]);
                                } else {
                                    GameCore.setRowCount(4, (GameEngine) node.slots[10]);
                                }
                                if (node.count != 0) {
                                    Util.markLine(23, node);
                                    ShortSeq line = GameCore.encodeString("");
                                    DrawCommands.appendValues(new ShortSeq(Util.lookupStat(getIntValue(1, node), 2)).values, line);
                                    setLine(11, line, node);
                                    Util.markLine(24, node);
                                    ShortSeq ratio = GameCore.encodeString("");
                                    // Each ratio shows half of a total next to the total itself,
                                    // so 15 shows as "7 / 15".
                                    DrawCommands.appendValues(new ShortSeq(DrawCommands.computeTotal(getIntValue(1, node), 0, 2, false) / 2).values, ratio);
                                    DrawCommands.appendValues(GameCore.encodeString(" / ").values, ratio);
                                    DrawCommands.appendValues(new ShortSeq(DrawCommands.computeTotal(getIntValue(1, node), 0, 2, false)).values, ratio);
                                    setLine(12, ratio, node);
                                    Util.markLine(25, node);
                                    ShortSeq unit = (ShortSeq) GameCore.getStackItem(32, (GameEngine) node.slots[9]);
                                    ShortSeq amount = GameCore.encodeString("");
                                    DrawCommands.appendValues(new ShortSeq(5).values, amount);
                                    DrawCommands.appendValues(GameCore.encodeString(" ").values, amount);
                                    DrawCommands.appendValues(unit.values, amount);
                                    setLine(13, amount, node);
                                    Util.markLine(26, node);
                                    ShortSeq firstCount = GameCore.encodeString("");
                                    DrawCommands.appendValues(new ShortSeq(Util.lookupCount(getIntValue(1, node), 0)).values, firstCount);
                                    setLine(14, firstCount, node);
                                    Util.markLine(27, node);
                                    ShortSeq secondCount = GameCore.encodeString("");
                                    DrawCommands.appendValues(new ShortSeq(Util.lookupCount(getIntValue(1, node), 1)).values, secondCount);
                                    setLine(15, secondCount, node);
                                    Util.markLine(28, node);
                                    ShortSeq thirdCount = GameCore.encodeString("");
                                    DrawCommands.appendValues(new ShortSeq(Util.lookupCount(getIntValue(1, node), 2)).values, thirdCount);
                                    setLine(16, thirdCount, node);
                                    Util.markLine(29, node);
                                    ShortSeq fourthCount = GameCore.encodeString("");
                                    DrawCommands.appendValues(new ShortSeq(Util.lookupCount(getIntValue(1, node), 3)).values, fourthCount);
                                    setLine(17, fourthCount, node);
                                    Util.markLine(30, node);
                                    ShortSeq fifthCount = GameCore.encodeString("");
                                    DrawCommands.appendValues(new ShortSeq(Util.lookupCount(getIntValue(1, node), 4)).values, fifthCount);
                                    setLine(18, fifthCount, node);
                                    Util.markLine(31, node);
                                }
                                setLine(7, numberText(getIntValue(1, node)), node);
                                Util.markLine(19, node);
                                ShortSeq baseLine = GameCore.encodeString("");
                                DrawCommands.appendValues(new ShortSeq(Util.lookupStat(getIntValue(1, node), 1)).values, baseLine);
                                setLine(8, baseLine, node);
                                Util.markLine(20, node);
                                ShortSeq baseRatio = GameCore.encodeString("");
                                DrawCommands.appendValues(new ShortSeq(DrawCommands.computeTotal(getIntValue(1, node), 0, 1, false) / 2).values, baseRatio);
                                DrawCommands.appendValues(GameCore.encodeString(" / ").values, baseRatio);
                                DrawCommands.appendValues(new ShortSeq(DrawCommands.computeTotal(getIntValue(1, node), 0, 1, false)).values, baseRatio);
                                setLine(9, baseRatio, node);
                                Util.markLine(21, node);
                                ShortSeq baseUnit = (ShortSeq) GameCore.getStackItem(32, (GameEngine) node.slots[9]);
                                ShortSeq baseAmount = GameCore.encodeString("");
                                DrawCommands.appendValues(new ShortSeq(10).values, baseAmount);
                                DrawCommands.appendValues(GameCore.encodeString(" ").values, baseAmount);
                                DrawCommands.appendValues(baseUnit.values, baseAmount);
                                setLine(10, baseAmount, node);
                                Util.markLine(22, node);
                                short rowsHeight = DrawCommands.getSlotIndex((GameEngine) node.slots[11]);
                                GameEngine scrollBar = DrawCommands.getNode(1, (GameEngine) node.slots[10]);
                                short barHeight = DrawCommands.getSlotIndex(scrollBar);
                                // Rows here are 29 units tall, so 100 units show 3 rows (87 units)
                                // when more rows are needed.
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
                                    GameEngine table = (GameEngine) node.slots[10];
                                    GameCore.setDimensions(DrawCommands.getLength((GameEngine) node.slots[10]), (short) height, table);
                                    GameCore.setDimensions(DrawCommands.getLength((GameEngine) node.slots[10]), (short) (height + Util.getTop((GameEngine) node.slots[10])), frame);
                                    // When everything fits, the frame is resized to its rows plus
                                    // its top and centered inside the outer node.
                                    GameCore.setPosition((short) ((DrawCommands.getLength(outer) - DrawCommands.getLength(frame)) / 2), (short) ((DrawCommands.getSlotIndex(outer) - DrawCommands.getSlotIndex(frame)) / 2), frame);
                                }
                                GameEngine rowList = (GameEngine) node.slots[11];
                                GameCore.setDimensions(DrawCommands.getLength((GameEngine) node.slots[11]), (short) height, rowList);
                                GameEngine listView = (GameEngine) node.slots[10];
                                int firstRow;
                                if (node.count != 0) {
                                    firstRow = 0;
                                } else {
                                    firstRow = 9;
                                }
                                short offset = (short) (29 * firstRow);
                                short offsetX = 0;
                                short offsetY = 0;
                                // A nonzero short 1 on the list view scrolls vertically; otherwise
                                // the same offset is applied horizontally.
                                if (getShortValue(1, listView) != 0) {
                                    offsetY = offset;
                                } else {
                                    offsetX = offset;
                                }
                                GameCore.setOffset(offsetX, offsetY, (GameEngine) listView.slots[9]);
                                break;
                            }
                        case 142:
                            Util.setWrappedText((GameEngine) GameCore.getStackItem(5, (GameEngine) ((GameEngine) node.slots[3]).slots[1]), (ShortSeq) node.slots[9], false);
                            break;
                        case 158:
                            switch ((byte) node.round) {
                                case 8:
                                    {
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine shared = GameCore.getSharedInstance(1474605);
                                        GameEngine anchor = (GameEngine) GameCore.getStackItem(8, layout);
                                        GameEngine badge = (GameEngine) GameCore.getStackItem(9, layout);
                                        node.slots[11] = badge;
                                        setParent(anchor, (GameEngine) node.slots[11]);
                                        DrawCommands.setInt(1, 1958, node);
                                        release(shared);
                                        GameCore.setTimings(7, 10, 12, node);
                                        GameEngine texts = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine player = (GameEngine) ((GameEngine) getContext().slots[12]).slots[11];
                                        int iconIndex = -1;
                                        GameEngine iconHolder = (GameEngine) GameCore.getStackItem(16, texts);
                                        if (GameCore.isRootMode(player)) {
                                            iconIndex = 18;
                                        } else {
                                            // The root-mode player uses icon 18; counts 0, 2 and 3
                                            // use 19 and count 1 uses 17. Any other count leaves
                                            // -1, which is then passed to getStackItem.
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
                                            // For a range of 2..5 the visible part has 4
                                            // characters starting at 2.
                                            visibleName = new ShortSeq(fullName, from, to - from + 1);
                                        }
                                        GameCore.setDimensions((short) Util.measureText(visibleName, 0, GameCore.lengthOf(visibleName.values), font), DrawCommands.getSlotIndex(nameField), nameField);
                                        GameEngine nameBox = (GameEngine) GameCore.getStackItem(11, texts);
                                        short nameWidth = DrawCommands.getLength(nameField);
                                        GameCore.setDimensions((short) (nameWidth + 38), DrawCommands.getSlotIndex(nameBox), nameBox);
                                        GameCore.setPosition((short) (DrawCommands.getLength(nameField) + 2), Util.getTop(arrow), arrow);
                                        // The name box is 38 wider than the name and centered in
                                        // 154 units.
                                        GameCore.setPosition((short) ((154 - DrawCommands.getLength(nameBox)) / 2), Util.getTop(nameBox), nameBox);
                                        Util.showResult(computeResult((GameEngine) ((GameEngine) node.slots[9]).slots[1], (GameEngine) ((GameEngine) node.slots[9]).slots[8]), node);
                                        triggerEvent(175);
                                        break;
                                    }
                                case 9:
                                    {
                                        GameEngine context = getContext();
                                        DrawCommands.setInt(1, 1500, node);
                                        GameCore.setTimings(0, 5, 6, node);
                                        byte result = computeResult((GameEngine) ((GameEngine) node.slots[9]).slots[1], (GameEngine) ((GameEngine) node.slots[9]).slots[8]);
                                        byte outcome = result;
                                        if (Util.hasBonus((GameEngine) ((GameEngine) context.slots[12]).slots[11])) {
                                            // A bonus shifts the outcome by 2. Outcomes 1 and 2
                                            // place the panel at y = 93, and all others at 48.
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
                                        GameEngine player = resolveNode((GameEngine) ((GameEngine) getContext().slots[12]).slots[8]);
                                        DrawCommands.setInt(1, 1500, node);
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(7, layout);
                                        node.slots[7] = panel;
                                        GameEngine anchor = (GameEngine) GameCore.getStackItem(8, layout);
                                        GameEngine message = (GameEngine) GameCore.getStackItem(13, layout);
                                        node.slots[10] = message;
                                        setParent(anchor, (GameEngine) node.slots[10]);
                                        GameEngine hands = (GameEngine) ((GameEngine) node.slots[9]).slots[8];
                                        byte seat = playerResult(GameCore.getValue((GameEngine) node.slots[9]), hands);
                                        ShortSeq text;
                                        if (Util.isAvailable(DrawCommands.entryFor(seat, (GameEngine) player.slots[19]))) {
                                            text = (ShortSeq) GameCore.getStackItem(6,
                                                    (GameEngine) ((GameEngine) ((GameEngine[]) GameCore.getNodeState((GameEngine) node.slots[1]).slots[4])[seat].slots[12]).slots[1]);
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
                                        GameEngine context = getContext();
                                        GameEngine player = resolveNode((GameEngine) ((GameEngine) context.slots[12]).slots[8]);
                                        byte kind = DrawCommands.getKind((GameEngine) player.slots[6]);
                                        DrawCommands.setInt(1, 2500, node);
                                        GameEngine layout = (GameEngine) ((GameEngine) node.slots[3]).slots[1];
                                        byte seat = (byte) ((GameEngine) player.slots[19]).stage;
                                        GameEngine seatTexts = (GameEngine) ((GameEngine) ((GameEngine[]) GameCore.getNodeState((GameEngine) node.slots[1]).slots[4])[seat].slots[12]).slots[1];
                                        GameEngine panel = (GameEngine) GameCore.getStackItem(7, layout);
                                        node.slots[7] = panel;
                                        GameEngine anchor = (GameEngine) GameCore.getStackItem(8, layout);
                                        GameEngine message = (GameEngine) GameCore.getStackItem(13, layout);
                                        node.slots[10] = message;
                                        setParent(anchor, (GameEngine) node.slots[10]);
                                        int textIndex;
                                        // Kind 2 at level 4 shows text 7. Other kind-2 cases pick
                                        // a random text from 1 plus the range 0..3, and any other
                                        // kind shows text 5.
                                        if (kind == 2) {
                                            if (getLevel((GameEngine) ((GameEngine) context.slots[12]).slots[11]) == 4) {
                                                textIndex = 7;
                                            } else {
                                                textIndex = 1 + randomRange((short) 0, (short) 3);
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
                    ((short[]) node.slots[8])[1] = Util.getTop((GameEngine) node.slots[7]);
                    GameEngine background = (GameEngine) node.slots[4];
                    short[] bounds = Util.getBounds((GameEngine) node.slots[7]);
                    GameCore.setRect(bounds[0], bounds[1], bounds[2], bounds[3], background);
                    short screenType = node.flags;
                    int style;
                    // Styles: 158 rounds 8..11 get 16; 90 rounds 14, 16, 18, 20 and 21 get 14;
                    // everything else gets 15.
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
                    // Style bit 8 on the frame selects theme colors 1 in place of 0, so the style
                    // must be set before this check.
                    if (Util.hasStyle(8, (GameEngine) node.slots[4])) {
                        colors = (short[]) GameCore.getStackItem(1, theme);
                    } else {
                        colors = (short[]) GameCore.getStackItem(0, theme);
                    }
                    GameEngine frame = (GameEngine) node.slots[4];
                    frame.slots[7] = colors;
                    if (DrawCommands.hasFlag(frame)) {
                        DrawCommands.setShort(1, (short) 1, getContext());
                    }
                    // The panel is moved into the background frame at (0, 0) and the flag on it is
                    // set to false.
                    setParent((GameEngine) node.slots[4], (GameEngine) node.slots[7]);
                    GameCore.setPosition((short) 0, (short) 0, (GameEngine) node.slots[7]);
                    setFlag(false, (GameEngine) node.slots[7]);
                    return;
                }
        }
    }
}
