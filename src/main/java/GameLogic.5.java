import java.util.Vector;

public final class GameLogic {
    public static boolean sameSequence(ShortSeq a, ShortSeq b) {
        int bLen = EngineOps.lengthOf(b.values);
        if (EngineOps.lengthOf(a.values) != bLen) {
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

    public static short getCurrentIndex() {
        return NodeOps.getRemaining((Node) ((Node) getRoot().items[12]).items[13]);
    }

    public static void applyToChain(Node source, int seed, int remaining, Node scratch) {
        // Walks the chain through slot 1 until one of the handlers accepts the event
        do {
            if (EngineOps.handleEvent(source, seed, remaining, scratch)) {
                return;
            }
            if (handleEvent(source, seed, remaining, scratch)) {
                return;
            }
        } while ((scratch = (Node) scratch.items[1]) != null);
    }

    // Reads the fields of a node from the script according to the node's type
    private static void dispatchNode(Node script, Node node) {
        switch (node.type) {
            case 5:
                node.items[1] = (short[]) readValue((byte) 52, false, false, script);
                node.items[0] = (Node) readValue((byte) 21, true, false, script);
                return;
            case 23:
                initNodeLayout(script, node);
                short classFlag = ScriptOps.readShort(script);
                node.items[2] = ScriptOps.readShorts(classFlag, script);
                ((Vector) node.items[1]).setSize(classFlag / 2);
                return;
            case 36:
                ScriptOps.readBasic(script, node);
                node.items[3] = (short[]) readValue((byte) 89, false, false, script);
                return;
            case 46:
                Node action = (Node) readValue((byte) 21, true, false, script);
                node.mode = action.mode;
                node.done = action.done;
                ScriptOps.bindAction(action, (Node) readValue((byte) 33, false, false, script), node);
                node.items[2] = action;
                return;
            case 68:
                EngineOps.initNode(script, node);
                int type = NodeOps.readInt(script);
                NodeOps.setShort(3, (short) getPlayerSlot(script), node);
                if (type >= 0) {
                    setFlag(type, false, node);
                    return;
                }
                return;
            case 69:
                ScriptOps.readFields(script, node);
                node.enabled = (short) (ScriptOps.readBoolean(script) ? 1 : 0);
                applyLevels(script, (short[]) node.items[2]);
                return;
            case 92:
                node.items[1] = (Node) readValue((byte) 112, true, false, script);
                node.items[0] = (Node) readValue((byte) 37, true, false, script);
                if ((node.items[1] instanceof Node) && NodeOps.matchesKind(((Node) node.items[1]).type, (short) 115)) {
                    ((Node) node.items[0]).items[1] = (short[]) ((Node) node.items[1]).items[2];
                    return;
                }
                return;
            case 99:
                ScriptOps.readBasic(script, node);
                return;
            case 123:
                EngineOps.initNode(script, node);
                return;
            case 159:
                node.items[0] = ScriptOps.rebuildNode(script, (Node) node.items[0]);
                return;
            case 168:
                initNodeLayout(script, node);
                return;
            case 173:
                EngineOps.copyState(script, node);
                node.items[5] = (Node) readValue((byte) 67, true, false, script);
                NodeOps.setShort(1, (short) (ScriptOps.readBoolean(script) ? 1 : 0), node);
                NodeOps.setShort(4, (short) getPlayerSlot(script), node);
                NodeOps.setShort(5, ScriptOps.readShort(script), node);
                return;
            case 174:
                node.items[3] = null;
                EngineOps.copyFlags(script, node);
                node.items[5] = (Node) readValue((byte) 37, true, false, script);
                setValueAt(0, NodeOps.readInt(script), node);
                NodeOps.applyChange(ScriptOps.getValue(0, node), node);
                return;
            case 175:
                int width = NodeOps.readInt(script);
                int offs = width;
                short samples = ScriptOps.readShort(script);
                short rAmp = ScriptOps.readShort(script);
                boolean recreate = ScriptOps.readBoolean(script);
                int wave = 33;
                int data = samples * 3;
                if (samples > 0) {
                    data += 12;
                    wave = 33 + data;
                }
                if (rAmp > 0) {
                    wave += rAmp + 12;
                    offs = width - (rAmp + 4);
                }
                // Assemble the header and data chunks into one buffer
                byte[] source = new byte[((((4 + offs) - 21) + 10) + 4) + wave];
                int offs2 = EngineOps.writeChunk(script, 17, source, EngineOps.writeUtf16("", source, 0)) + data;
                if (rAmp > 0) {
                    int offs3 = offs2 + 1;
                    source[offs2] = 0;
                    int offs4 = offs3 + 1;
                    source[offs3] = 0;
                    int offs5 = offs4 + 1;
                    source[offs4] = (byte) (rAmp >>> 8);
                    int offs6 = offs5 + 1;
                    source[offs5] = (byte) (rAmp & 255);
                    offs2 = EngineOps.writeChunk(script, rAmp + 4, source, EngineOps.writeUtf16("", source, offs6));
                }
                EngineOps.writeUtf16("", source,
                        EngineOps.writeChunk(script, offs - 21, source, EngineOps.writeUtf16("", source, EngineOps.writeChunk(script, 4, source, offs2))));
                Node image = (Node) readValue((byte) 33, false, false, script);
                if (image != null) {
                    EngineOps.decodeImage(source, getData(image), node);
                } else {
                    EngineOps.decodeImage(source, null, node);
                }
                if (!recreate) {
                    source = null;
                }
                node.items[0] = source;
                return;
            case 176:
                String mime;
                switch (NodeOps.readInt(script)) {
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
                node.items[0] = new Node(159);
                ((Node) node.items[0]).items[1] = mime;
                dispatchNode(script, (Node) node.items[0]);
                return;
            case 178:
                ScriptOps.readFields(script, node);
                node.items[5] = null;
                node.items[5] = (ShortSeq) readValue((byte) 35, false, false, script);
                ((int[]) node.items[3])[0] = EngineOps.lengthOf(((ShortSeq) node.items[5]).values);
                node.items[4] = (Node) readValue((byte) 36, false, false, script);
                node.slot = getPlayerSlot(script);
                ScriptOps.readShort(script);
                node.enabled = (short) (ScriptOps.readBoolean(script) ? 1 : 0);
                ScriptOps.finishSetup(node);
                return;
            case 199:
                EngineOps.copyFlags(script, node);
                return;
            case 204:
                ScriptOps.readFields(script, node);
                return;
            default:
                EngineOps.copyState(script, node);
                return;
        }
    }

    public static ShortSeq getGroupData(Node group) {
        if (group.type != 28) {
            return (ShortSeq) group.items[5];
        }
        return getGroupData((Node) group.items[1]);
    }

    public static void updateNoteState(Node note) {
        byte kind = ScriptOps.getEntry((Node) note.items[1]).kind;
        int keep = 0;
        int slot = 25;
        // Kinds 0 and 1 and unknown kinds skip the score tally below
        tally: {
            switch (kind) {
                case 0:
                    slot = 16;
                    NodeOps.setStatus2((byte) 2, (Node) note.items[1]);
                    if (NodeOps.isSpecialKind((Node) note.items[1])) {
                        Node group = (Node) ((Node) getRoot().items[12]).items[21];
                        EngineOps.addToCounter((byte) 5, 1, group);
                        ScriptOps.adjustCount((byte) 1, 1, group);
                    }
                    break tally;
                case 1:
                    slot = 15;
                    break tally;
                case 2:
                case 6:
                case 7:
                    break;
                case 3:
                case 4:
                case 5:
                    {
                        if (getIntValue(0, note) >= ScriptOps.getEntry((Node) note.items[1]).amount) {
                            keep = 1;
                            break;
                        }
                        Node next = NodeOps.nextNode(note);
                        note.items[3] = next;
                        int curMax = (2 * ScriptOps.getEntry((Node) note.items[1]).amount) - getIntValue(0, note);
                        int newMax = ((getIntValue(3, note) + 1) - getIntValue(1, note)) / 2;
                        int curCount = ScriptOps.getEntry((Node) note.items[1]).amount - getIntValue(1, note);
                        NodeOps.setInt(0, ScriptOps.getEntry((Node) note.items[1]).amount, note);
                        if ((Node) note.items[6] != null) {
                            EngineOps.storeChild((Node) note.items[6], note);
                            note.items[6] = null;
                            Node counter = (Node) note.items[8];
                            NodeOps.setInt(0, getIntValue(0, counter) + 1, counter);
                        }
                        if (curCount >= newMax) {
                            note.items[2] = null;
                            if (curMax >= getIntValue(3, note)) {
                                NodeOps.setInt(3, curMax, note);
                            }
                            NodeOps.setInt(1, getIntValue(0, note), note);
                        } else if ((Node) note.items[2] == null) {
                            note.items[2] = EngineOps.newNode(note);
                        }
                        EngineOps.storeChild((Node) note.items[1], note);
                        break;
                    }
                default:
                    break tally;
            }
            slot = 17;
            int amount = ScriptOps.getEntry((Node) note.items[1]).amount;
            if (ScriptOps.getEntry((Node) note.items[1]).kind != 2 && keep == 0) {
                amount -= getIntValue(1, (Node) note.items[1]);
            }
            Node table = (Node) note.items[8];
            byte seat = indexOf((Node) note.items[1], (Node) note.items[8]);
            ((int[]) table.items[2])[seat] += amount;
            NodeOps.shift(amount, (Node) note.items[1]);
            if (EngineOps.getActionCode((Node) note.items[1]) == 4) {
                note.items[6] = EngineOps.newNode(note);
                if (kind == 2 || keep != 0 || kind == 7 || kind == 6) {
                    Node seats = (Node) note.items[8];
                    NodeOps.setInt(0, getIntValue(0, seats) + 1, seats);
                    EngineOps.storeChild((Node) note.items[6], note);
                    note.items[6] = null;
                }
            }
            if (kind == 7) {
                NodeOps.setInt(0, NodeOps.computeSlot((Node) note.items[14]), note);
                NodeOps.setInt(1, getIntValue(0, note), note);
                NodeOps.setInt(3, getIntValue(0, note) * 2, note);
            }
        }
        if (25 != slot) {
            NodeOps.applyStatus(slot, false, (Node) ((Node) getRoot().items[12]).items[14]);
        }
        if (!NodeOps.isSpecialKind((Node) note.items[1]) && (EngineOps.getActionCode((Node) note.items[1]) == 2 || EngineOps.getActionCode((Node) note.items[1]) == 4)) {
            ((Node) note.items[1]).pending = 0;
        }
        if ((Node) note.items[1] == (Node) note.items[3] && (kind == 2 || keep != 0 || kind == 1 || kind == 0)) {
            adjustPhase(note);
        }
        if (note.done == 0 && !refreshLimits(note)) {
            adjustPhase(note);
        }
        if (kind != 6 && note.done == 0 && !ScriptOps.isSettled(note)) {
            adjustPhase(note);
        }
    }

    public static boolean hasFlag(Node script) {
        if (script.type != 34) {
            return NodeOps.getSharedNode().done != 0;
        }
        return hasFlag((Node) script.items[0]);
    }

    public static boolean refreshLimits(Node note) {
        Node target = EngineOps.findLastNode(note);
        if ((Node) note.items[1] == target) {
            return false;
        }
        note.items[5] = (Node) note.items[1];
        note.items[1] = target;
        if (((byte) note.phase) == 1 || ((byte) note.phase) == 3 || ((byte) note.phase) == 5 || ((byte) note.phase) == 7 || ((byte) note.phase) == 9) {
            Bound[] slots = (Bound[]) ((Node) note.items[1]).items[6];
            Node current = (Node) note.items[1];
            for (int i = 0; i < 4; i++) {
                ((Bound[]) current.items[6])[i].kind = -1;
                ((Bound[]) current.items[6])[i].amount = -1;
            }
            int capCount = getIntValue(2, (Node) note.items[1]);
            slots[0].kind = 0;
            if (getIntValue(0, note) == 0) {
                slots[1].kind = 1;
                slots[1].amount = 0;
                slots[2].kind = 3;
                slots[2].amount = NodeOps.computeSlot((Node) note.items[14]);
                if (slots[2].amount > capCount) {
                    slots[2].amount = capCount;
                }
                slots[3].kind = 3;
                slots[3].amount = capCount;
            } else {
                if (((byte) note.phase) != 3 || (Node) note.items[1] != (Node) note.items[12] || getIntValue(0, note) != getIntValue(1, (Node) note.items[12])) {
                    slots[1].kind = 2;
                    slots[1].amount = getIntValue(0, note) - getIntValue(1, (Node) note.items[1]);
                    if (slots[1].amount > capCount) {
                        slots[1].amount = capCount;
                    }
                } else {
                    slots[1].kind = 1;
                }
                if (getIntValue(2, (Node) note.items[1]) + getIntValue(1, (Node) note.items[1]) > getIntValue(0, note) && ScriptOps.countWith((byte) 1, (Node) note.items[8]) > 1) {
                    boolean result = true;
                    if ((Node) note.items[2] != null) {
                        byte idA = indexOf((Node) note.items[2], (Node) note.items[8]);
                        Node seats = (Node) note.items[8];
                        byte idB = indexOf(EngineOps.newNode(note), seats);
                        byte cursor = indexOf((Node) note.items[1], (Node) note.items[8]);
                        int pos = cursor;
                        int guard = EngineOps.getSeatIndex((Node) note.items[8]);
                        // Walk the seats from the cursor until idA or idB is reached
                        for (int g = 0; g < guard; g++) {
                            if (cursor == idA) {
                                result = false;
                                break;
                            }
                            pos = (pos + 1) % guard;
                            if (pos == idB) {
                                result = false;
                                break;
                            }
                            if (pos == idA) {
                                break;
                            }
                        }
                    }
                    if (result) {
                        slots[2].kind = 4;
                        slots[2].amount = getIntValue(3, note);
                        if (slots[2].amount > capCount + getIntValue(1, (Node) note.items[1])) {
                            slots[2].amount = capCount + getIntValue(1, (Node) note.items[1]);
                        }
                        slots[3].kind = 4;
                        slots[3].amount = capCount + getIntValue(1, (Node) note.items[1]);
                    }
                }
            }
        }
        return true;
    }

    public static byte[] getData(Node wrapper) {
        if (wrapper.type != 40) {
            return (byte[]) wrapper.items[0];
        }
        return (byte[]) wrapper.items[0];
    }

    public static void adjustPhase(Node note) {
        note.done = 1;
        Node table = (Node) note.items[8];
        if (ScriptOps.countWith((byte) 1, table) <= 1) {
            int tie = 0;
            if (ScriptOps.countWith((byte) 1, table) == 1) {
                if (ScriptOps.countWith((byte) 4, table) == 0) {
                    tie = 1;
                }
            } else if (ScriptOps.countWith((byte) 4, table) == 1) {
                tie = 1;
            }
            int markedScore = -1;
            int bestActive = -1;
            int secondActive = -1;
            int best = -1;
            int secondBest = -1;
            for (int k = 0; k < getIntValue(2, table); k++) {
                byte k2 = (byte) k;
                if (((int[]) table.items[2])[k2] >= secondBest) {
                    secondBest = ((int[]) table.items[2])[k2];
                    if (((int[]) table.items[2])[k2] >= best) {
                        secondBest = best;
                        best = ((int[]) table.items[2])[k2];
                    }
                }
                if (EngineOps.getActionCode(((Node[]) table.items[1])[k2]) == 4 && ((int[]) table.items[2])[k2] >= secondActive) {
                    secondActive = ((int[]) table.items[2])[k2];
                    if (((int[]) table.items[2])[k2] >= bestActive) {
                        secondActive = bestActive;
                        bestActive = ((int[]) table.items[2])[k2];
                    }
                }
                if (EngineOps.getActionCode(((Node[]) table.items[1])[k2]) == 1) {
                    markedScore = ((int[]) table.items[2])[k2];
                }
            }
            // Caps the highest score and passes the removed total to its holder
            if (best > secondBest) {
                int newVal = 0;
                if (tie != 0) {
                    newVal = secondBest;
                } else if (bestActive == best) {
                    newVal = secondActive;
                } else if (markedScore == best) {
                    newVal = bestActive;
                }
                int pos = getIntValue(2, table);
                int reduce = 0;
                for (byte k3 = 0; k3 < getIntValue(2, table); k3++) {
                    if (((int[]) table.items[2])[k3] == best) {
                        pos = k3;
                        ((int[]) table.items[2])[k3] -= best - newVal;
                        reduce += best - newVal;
                    } else if (((int[]) table.items[2])[k3] > newVal) {
                        reduce += ((int[]) table.items[2])[k3] - newVal;
                        ((int[]) table.items[2])[k3] -= ((int[]) table.items[2])[k3] - newVal;
                    }
                }
                trimStack(reduce, ((Node[]) table.items[1])[pos]);
            }
        }
        if ((byte) note.phase != 3 && (byte) note.phase != 1 && (byte) note.phase != 5 && (byte) note.phase != 7 && (byte) note.phase != 9
                && (byte) note.phase != 10) {
            return;
        }
        int winnerSeat2 = ScriptOps.countWith((byte) 0, (Node) note.items[8]);
        int winner = ScriptOps.countWith((byte) 2, (Node) note.items[8]);
        int oneLeft;
        if (EngineOps.getSeatIndex((Node) note.items[8]) - winnerSeat2 - winner == 1) {
            oneLeft = 1;
        } else {
            oneLeft = 0;
        }
        if (oneLeft == 0) {
            switch ((byte) note.phase) {
                case 1:
                    if (note.done != 0) {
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
                    shuffleDeck((Node) note.items[8]);
                    note.phase = 10;
                    NodeOps.clearBuffers((Node) note.items[8]);
                    refreshEntries(note);
                    NodeOps.setInt(2, getIntValue(3, NodeOps.getSlotCount(note)), note);
                    return;
                case 10:
                    refreshEntries(note);
                    return;
                default:
                    return;
            }
        }
        shuffleDeck((Node) note.items[8]);
        note.phase = 11;
        NodeOps.clearBuffers((Node) note.items[8]);
    }

    public static void setLevelsOf(byte first, byte second, Node node) {
        EngineOps.setRoundBits(first, (Node) node.items[5]);
        EngineOps.setRoundBits(second, (Node) node.items[6]);
    }
}
