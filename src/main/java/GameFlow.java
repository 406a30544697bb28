import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameFlow {
    public static void handleButton(int button, boolean released, GameEngine node) {
        switch (button) {
            case 0:
                return;
            case 11:
                if (!released) {
                    // Buttons 11 and 12 move the level of the node at world slot 4 up or down by
                    // 51 on press and ignore release.
                    GameEngine target = (GameEngine) GameCore.world.slots[4];
                    if (target != null) {
                        setLevel((short) (target.value + 51), target);
                    }
                }
                return;
            case 12:
                if (!released) {
                    GameEngine target = (GameEngine) GameCore.world.slots[4];
                    if (target != null) {
                        setLevel((short) (target.value - 51), target);
                    }
                }
                return;
            default:
                {
                    int binding = GameLogic.lookup(button, node);
                    int held = GameCore.getCounter(1, node);
                    GameEngine owner = (GameEngine) node.slots[6];
                    if (released) {
                        // Only the remembered held button sends the release event -121 and clears
                        // the held counter; releasing any other button passes a release to the
                        // held one, but only when byte 4 is set.
                        if (held == button) {
                            GameCore.setCounter(1, 0, node);
                            GameLogic.fireEvent((GameEngine) node.slots[6], -121, binding, (GameEngine) node.slots[6]);
                            return;
                        }
                        if (GameLogic.getByte(4, node) != 0) {
                            handleButton(held, true, node);
                            return;
                        }
                    } else if (held != 0) {
                        // Another button is still held: release it first
                        handleButton(held, true, node);
                        if (GameLogic.getByte(4, node) == 0) {
                            handleButton(button, false, node);
                            return;
                        }
                    } else {
                        // Records the held button and sets counter 0 to its highest value before
                        // firing the press event -120.
                        GameCore.setCounter(1, button, node);
                        GameCore.setCounter(0, Integer.MAX_VALUE, node);
                        GameLogic.fireEvent((GameEngine) node.slots[6], -120, binding, (GameEngine) node.slots[6]);
                        // The second event -119 fires only if handling -120 left the node's owner
                        // at slot 6 unchanged.
                        if ((GameEngine) node.slots[6] == owner) {
                            GameLogic.fireEvent((GameEngine) node.slots[6], -119, binding, (GameEngine) node.slots[6]);
                        }
                    }
                    return;
                }
        }
    }

    public static void alignCursor(GameEngine target, GameEngine holder) {
        if (target instanceof GameEngine && isKind(((GameEngine) target).type, (short) 173)) {
            byte state = (byte) target.state;
            // These states center the cursor vertically at the target's left edge; state -3
            // instead puts it just left of the centered label text.
            if (state == -1 || state == 6 || state == 5 || state == 3 || state == 4 || state == 2) {
                short[] bounds = Utils.copy(Utils.getBounds(target));
                GameEngine cursor = (GameEngine) holder.slots[0];
                GameCore.setPosition(bounds[0],
                        (short) (bounds[1] + getHeight(target) / 2 - getHeight((GameEngine) holder.slots[0]) / 2), cursor);
                invalidate((GameEngine) holder.slots[0]);
                return;
            }
            if (state == -3) {
                short[] bounds = Utils.copy(Utils.getBounds(target));
                short width = getWidth(target);
                GameEngine label = getChild(0, target);
                GameEngine font = (GameEngine) label.slots[4];
                short textWidth = GameLogic.getSize((short) Utils.textWidth(GameLogic.getText(label), 0, -1, font),
                        (short) GameCore.getFontId(font))[0];
                GameEngine cursor = (GameEngine) holder.slots[0];
                GameCore.setPosition((short) (bounds[0] + (width - textWidth) / 2 - getWidth((GameEngine) holder.slots[0])),
                        (short) (bounds[1] + getHeight(target) / 2 - getHeight((GameEngine) holder.slots[0]) / 2), cursor);
            }
        }
    }

    public static void drawIndexed(GameEngine first, GameEngine second, GameEngine third, int index, GameEngine list) {
        Utils.render(first, second, third, ((GameEngine[]) list.slots[0])[index]);
    }

    public static int computeReward(GameEngine node) {
        if (node.type != 114) {
            int reward;
            if (GameLogic.isActive((GameEngine) node.slots[1])) {
                int level = GameCore.getLevel((GameEngine) node.slots[1]);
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
                    if (GameLogic.getInt(3, node) == 2) {
                        // Last payout takes whatever is left of the cap
                        amount = cap - GameLogic.getInt(0, node);
                        setInt(0, 0, node);
                        setInt(3, 0, node);
                    } else {
                        // Pays the step plus whatever is left above the steps still to come,
                        // rounded down to 500; for example with cap 5000, step 1000, total 0 and
                        // stage 0: 1000 + (5000 - 3000) / 500 * 500 = 3000.
                        amount = step + Utils.max(0,
                                (cap - GameLogic.getInt(0, node) - (3 - GameLogic.getInt(3, node)) * step) / 500) * 500;
                        setInt(0, GameLogic.getInt(0, node) + amount, node);
                        setInt(3, GameLogic.getInt(3, node) + 1, node);
                    }
                }
                reward = amount;
            } else if (GameCore.isBonus((GameEngine) node.slots[1])) {
                reward = 1000;
            } else if (Utils.isPremium((GameEngine) node.slots[1])) {
                reward = Utils.rewardFor(GameLogic.getTier((GameEngine) node.slots[1]), 0);
            } else if (GameLogic.getInt(1, (GameEngine) node.slots[1]) == 3) {
                reward = 1000;
            } else {
                reward = Utils.rewardFor(GameLogic.getTier((GameEngine) node.slots[1]), 1);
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

    public static void syncSetting(int setting, GameEngine[] args) {
        GameEngine source = args[0];
        GameEngine app = GameLogic.getApp();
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
        if ((byte) node.mode != 0) {
            return values[0] + values[4];
        }
        return values[0];
    }

    public static void refreshStatus(GameEngine node) {
        GameEngine status = (GameEngine) ((GameEngine) GameLogic.getApp().slots[12]).slots[11];
        setInt(1, GameCore.getCounter(2, (GameEngine) node.slots[17]), status);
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
            if (((boolean[]) ((GameEngine) ((GameEngine) GameLogic.getApp().slots[12]).slots[2]).slots[1])[k] && k != 1 && k != 3) {
                mode = k;
            }
        }
        Utils.setMode(mode, status);
        setInt(2, getStatusValue(node), status);
        setInt(0, GameCore.getCounter(2, (GameEngine) node.slots[16]), status);
    }

    /** Sets up the entry at index and prepends it to the list's linked queue. */
    public static void pushEntry(byte index, byte kind, int value, GameEngine list) {
        GameEngine entry = ((GameEngine[]) list.slots[0])[index];
        GameEngine view = (GameEngine) entry.slots[3];
        int start;
        if (kind == 1) {
            start = 0;
        } else {
            start = GameLogic.getInt(1, entry);
        }
        setInt(0, value, entry);
        GameCore.attach(view, (GameEngine) GameLogic.getApp().slots[8]);
        view.value = 0;
        Utils.assign(view, start, 1, kind, list);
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
        GameCore.attach(list, (GameEngine) GameLogic.getApp().slots[8]);
    }

    public static void initSession(GameEngine node) {
        Utils.clear(node);
        node.state = -1;
        node.slots[9] = null;
        node.slots[10] = new short[33];
        setShort(3, (short) 1, node);
        setShort(1, (short) 1, node);
        GameCore.setCounter(1, 0, node);
        setShort(4, (short) 1, node);
        setShort(6, (short) 0, node);
        GameEngine child = new GameEngine(168);
        node.slots[8] = child;
        GameCore.world.slots[1] = node;
        node.slots[6] = node;
        short[] rect = (short[]) GameCore.settings.slots[1];
        GameCore.setBounds(rect[0], rect[1], rect[2], rect[3], node);
        GameEngine world = GameCore.world;
        if ((GameEngine) world.slots[3] == null) {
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
                    findChild((byte) GameLogic.getByte(4, node), items).value = 1;
                    GameCore.openScreen((byte) 0, node);
                    if (!keep) {
                        setOption(7, false, (GameEngine) ((GameEngine) GameLogic.getApp().slots[12]).slots[14]);
                        return;
                    }
                    break;
                }
            case 1:
                GameCore.openScreen((byte) 1, node);
                return;
            case 3:
                if (node.type != 14) {
                    GameLogic.setVisible(false, (GameEngine) node.slots[7]);
                    setShort(3, (short) 1, node);
                    return;
                }
                Utils.setText(new TextBuffer(), (GameEngine) node.slots[13]);
                Utils.setText(new TextBuffer(), (GameEngine) node.slots[9]);
                GameLogic.setVisible(false, (GameEngine) node.slots[7]);
                setShort(3, (short) 1, node);
                return;
            case 4:
                GameCore.openScreen((byte) 2, node);
                return;
            case 5:
                GameCore.close(node);
                break;
            default:
                break;
        }
    }

    /** Appends a zero-terminated text to the buffer. */
    public static TextBuffer append(short[] text, TextBuffer buffer) {
        // Appending a buffer to itself would read text while overwriting it, so that case returns
        // with no change.
        if (buffer.chars == text) {
            return buffer;
        }
        int length = GameCore.length(buffer.chars);
        int extra = GameCore.length(text);
        Utils.ensureCapacity(length + extra, buffer);
        // Copies extra plus one entries so the terminator is carried over as well.
        Utils.copyInto(buffer.chars, text, length, 0, extra + 1);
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
        GameEngine resource = GameCore.loadResource(1474605);
        GameEngine content = (GameEngine) resource.slots[1];
        GameEngine list = new GameEngine((GameEngine) GameCore.findById(169, content), 28);
        node.slots[1] = list;
        GameEngine header = (GameEngine) GameCore.findById(170, content);
        node.slots[0] = header;
        GameEngine status = (GameEngine) ((GameEngine) GameLogic.getApp().slots[12]).slots[11];
        int mode = -1;
        if (GameCore.isBonus(status)) {
            mode = 2;
        } else {
            int first;
            if (GameLogic.getInt(1, status) == 1) {
                first = 1;
            } else {
                first = 0;
            }
            // Mode 0 when int 1 is 1 or the status is premium; otherwise 1 when active or when int
            // 1 is 3, and -1 when none of these hold; bonus overrides all with 2.
            if (first == 0 && !Utils.isPremium(status)) {
                if (GameLogic.isActive(status) || GameLogic.getInt(1, status) == 3) {
                    mode = 1;
                }
            } else {
                mode = 0;
            }
        }
        selectMode(mode, (GameEngine) node.slots[0]);
        GameEngine footer = (GameEngine) GameCore.findById(168, content);
        node.slots[2] = footer;
        GameLogic.release(resource);
    }

    private static void drawLayer(GameEngine first, GameEngine second, GameEngine third, GameEngine source) {
        Utils.render(first, second, third, (GameEngine) source.slots[5]);
    }

    public static void selectNextActive(GameEngine node) {
        GameLogic.refresh(node);
        if (GameCore.getCounter(1, (GameEngine) node.slots[15]) > 0) {
            // Advance to the next enabled entry, wrapping past the end
            while (true) {
                GameEngine entries = (GameEngine) node.slots[15];
                if (GameLogic.getByte(1, GameCore.childAt(GameLogic.getInt(6, node), entries)) != 0) {
                    break;
                }
                setInt(6, GameLogic.getInt(6, node) + 1, node);
                if (GameLogic.getInt(6, node) > GameCore.getCounter(1, (GameEngine) node.slots[15])) {
                    setInt(6, 0, node);
                }
            }
            GameEngine entries = (GameEngine) node.slots[15];
            Utils.activate(GameCore.childAt(GameLogic.getInt(6, node), entries));
            GameEngine list = (GameEngine) node.slots[15];
            GameLogic.select(GameLogic.getInt(6, node), true, list);
            GameEngine extra = (GameEngine) node.slots[14];
            if (extra != null) {
                GameLogic.setVisible(true, extra);
            }
            if ((GameEngine) node.slots[2] != null) {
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
                amount = GameLogic.getInt(0, (GameEngine) ((GameEngine) GameLogic.getApp().slots[12]).slots[2]);
            }
            Utils.setAmount(amount - GameLogic.toInt(GameLogic.getText((GameEngine) node.slots[1])), active);
            applyAmount((GameEngine) node.slots[1], amount, active);
            if (GameLogic.getInt(0, (GameEngine) ((GameEngine) GameLogic.getApp().slots[12]).slots[14]) != 0) {
                GameCore.markBonus(active);
            }
            pushEntry((byte) 10, (byte) 1, -84, (GameEngine) ((GameEngine) GameLogic.getApp().slots[12]).slots[0]);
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
        GameEngine frame = getChild(0, row);
        GameEngine container = getChild(1, row);
        GameEngine firstCell = GameCore.childAt(0, row);
        GameEngine leftArrow = getChild(0, container);
        GameEngine rightArrow = getChild(1, container);
        short width = getWidth(row);
        short height = getHeight(row);
        short cellWidth = getWidth(firstCell);
        short cellHeight = getHeight(firstCell);
        short top = Utils.getTop(firstCell);
        short arrowWidth = getWidth(leftArrow);
        int arrowY = top + (cellHeight - getHeight(leftArrow)) / 2;
        // Centres a frame one cell wide, so only one cell shows at a time; the arrows sit just
        // outside it and are centred on the cell height.
        int frameX = (width - cellWidth) / 2;
        GameCore.setPosition((short) frameX, (short) 0, frame);
        GameCore.setSize(cellWidth, cellHeight, frame);
        row.slots[7] = rightArrow;
        row.slots[8] = leftArrow;
        row.slots[9] = frame;
        GameCore.setSize(width, height, container);
        GameCore.setPosition((short) 0, (short) 0, container);
        GameCore.setPosition((short) (frameX - arrowWidth), (short) arrowY, leftArrow);
        GameCore.setPosition((short) (frameX + cellWidth), (short) arrowY, rightArrow);
        int count = GameCore.getCounter(1, row);
        int x = 0;
        for (int k = 0; k < count; k++) {
            GameEngine cell = GameCore.childAt(k, row);
            GameLogic.addChild(frame, cell);
            GameCore.setPosition((short) x, top, cell);
            // Cells are placed end to end inside the frame, each one cell width apart.
            x += cellWidth;
            GameEngine content = getChild(0, cell);
            if (content instanceof GameEngine && isKind(((GameEngine) content).type, (short) 178)) {
                GameEngine icon = getChild(0, cell);
                short iconY = (short) ((cellHeight - getHeight(icon)) / 2);
                GameCore.setPosition(GameLogic.getLeft(icon), iconY, icon);
            }
        }
        GameLogic.layout(row);
        GameLogic.select(selection, false, row);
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
        if (GameLogic.getByte(1, (GameEngine) node.slots[15]) != 0) {
            GameEngine selection = (GameEngine) ((GameEngine) GameLogic.getApp().slots[12]).slots[19];
            // The list is rebuilt only when the selection has changed.
            if (GameCore.getSelection((GameEngine) node.slots[15]) != GameLogic.getInt(0, selection)) {
                Utils.clearList(selection);
                Utils.fill((GameEngine) node.slots[15], GameLogic.getInt(7, node), (byte) -1, selection);
            }
            if ((GameEngine) node.slots[2] != null) {
                GameLogic.setVisible(false, (GameEngine) node.slots[2]);
            }
            postEvent((byte) 12, (byte) -1, (GameEngine) ((GameEngine) GameLogic.getApp().slots[12]).slots[0]);
        }
    }

    /** Maps a device key code to the game's key index. */
    public static int mapKey(int keyCode, Screen screen) {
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
        if (keyCode == 42) {
            return 16;
        }
        if (keyCode == 35) {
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
                        switch (((Canvas) GameCore.display).getGameAction(keyCode)) {
                            case 1:
                                key = 1;
                                break;
                            case 2:
                                key = 3;
                                break;
                            case 5:
                                key = 4;
                                break;
                            case 6:
                                key = 2;
                                break;
                            case 8:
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
            int flag;
            if (GameCore.getStatus(item) != 0) {
                flag = 1;
            } else {
                flag = 0;
            }
            item.marker = (short) flag;
            ((boolean[]) item.slots[8])[0] = false;
            ((boolean[]) item.slots[8])[1] = false;
            ((boolean[]) item.slots[8])[2] = false;
        }
        copyBytes(data, (byte[]) node.slots[1], 5);
        node.start = (short) start;
        // Current position starts at the given start.
        node.current = node.start;
        node.value = 0;
        node.mode = 0;
        GameLogic.reset(node);
    }

    public static GameEngine getPrevious(GameEngine node) {
        return (GameEngine) node.slots[2];
    }

    public static void showAmount(GameEngine node) {
        GameEngine label = (GameEngine) node.slots[1];
        Utils.setText(new TextBuffer(GameCore.getAmount(node)), label);
    }

    /** Sorts cards into buckets by rank, then records the ranks present and groups by count and suit. */
    public static void groupCards(byte[] cards, int count, GameEngine node) {
        // Each bucket index is the card's low four bits plus one; rank 12 also goes into bucket 0,
        // so it is counted at both the top and the bottom.
        for (byte k = 0; k < (byte) count; k++) {
            byte card = cards[k];
            int rank = card & 0xf;
            GameCore.add(card, ((ByteBucket[]) node.slots[5])[rank + 1]);
            if (rank == 12) {
                GameCore.add(card, ((ByteBucket[]) node.slots[5])[0]);
            }
        }
        // Walks from the highest bucket down, so the ranks list at slot 2 ends up in descending
        // order, and the counter at int 0 gives how many entries are filled; the counter is not
        // reset here.
        for (byte rank = 13; rank >= 0; rank--) {
            byte size = (byte) ((ByteBucket[]) node.slots[5])[rank].count;
            if (size > 0) {
                ((byte[]) node.slots[2])[GameLogic.getInt(0, node)] = rank;
                setInt(0, GameLogic.getInt(0, node) + 1, node);
                // Bucket 0 only holds the copy of rank 12, so it is listed as a rank but left out
                // of the count and suit groupings to avoid counting those cards twice.
                if (rank > 0) {
                    // Groups by how many cards share a rank: a pair goes in entry 1, three of a
                    // kind in entry 2.
                    GameCore.add(rank, ((ByteBucket[]) node.slots[6])[size - 1]);
                    for (short s = 0; s < size; s++) {
                        byte card = ((ByteBucket[]) node.slots[5])[rank].items[s];
                        // Bits 4 and 5 of the card pick one of four suit buckets.
                        GameCore.add(card, ((ByteBucket[]) node.slots[7])[(card & 0x30) >> 4]);
                    }
                }
            }
        }
    }

    /** Removes count characters at index from a zero-terminated buffer. */
    public static void deleteChars(int index, int count, TextBuffer buffer) {
        // Shifts the tail left, including the zero terminator, stopping once the terminator is
        // copied; the buffer must hold a zero at or after index plus count, or the loop runs past
        // the end.
        do {
            buffer.chars[index] = buffer.chars[index + count];
        } while (buffer.chars[index++] != 0);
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
}
