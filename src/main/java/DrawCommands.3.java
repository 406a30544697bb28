import java.util.Vector;

/**
 * Per-tick dispatcher keyed on engine.flags. step is a time position, used for keyframe lookup in
 * case 36, and amount is the elapsed delta that counters are advanced or drained by. Only the
 * listed group ending in break falls through to GameCore.advance after the switch; every other
 * case returns on its own.
 */
public final class DrawCommands {
    public static void update(int step, int amount, GameEngine engine) {
        switch (engine.flags) {
            case 0:
                // intentional fallthrough: same update logic as id 20/24
            case 20:
            case 24:
                // Counter 7 grows by amount each tick and is compared against limit 6. The check
                // is strict, so reaching the limit exactly does not end the entry; only going past
                // it does.
                setInt(7, GameLogic.getIntValue(7, engine) + amount, engine);
                if (GameLogic.getIntValue(7, engine) > GameLogic.getIntValue(6, engine)) {
                    // The entry held in slot 11 is removed from the shared list in slot 8 before
                    // event -102 is sent.
                    Util.removeFrom((GameEngine) engine.slots[11], (GameEngine) GameLogic.getSharedInstance().slots[8]);
                    GameCore.sendEvent(-102, engine);
                    return;
                }
                return;
            // Field 6 is drained first. Once it reaches zero or below, this tick is forwarded to
            // the engine in slot 6 instead. The drain can leave field 6 negative, because it is
            // not clamped at zero.
            case 6: {
                int remaining = GameLogic.getIntValue(6, engine);
                if (remaining > 0) {
                    setInt(6, remaining - amount, engine);
                    return;
                }
                // This recursion has the same step and amount, so it delegates the whole tick
                // rather than the remainder left over after the drain.
                update(step, amount, (GameEngine) engine.slots[6]);
                return;
            }
            case 7:
            case 194:
                flushPending(engine);
                return;
            // These types have no handling of their own. They break out of the switch so that the
            // shared GameCore.advance at the end runs for them.
            case 12:
            case 19:
            case 33:
            case 35:
            case 44:
            case 60:
            case 63:
            case 67:
            case 76:
            case 100:
            case 125:
            case 181:
            case 187:
            case 193:
                break;
            case 23:
            case 168: {
                int scrollStep = amount;
                // The scroll update only happens when the engine is not enabled. The cleanup of
                // null children further down still runs either way.
                if (!GameLogic.isEnabled(engine)) {
                    int unitScale;
                    // Field 1 is a 16.16 scale factor, and 65536 means 1.0. At that scale amount
                    // is used unchanged and the fractional remainder in field 0 is left alone.
                    if (GameLogic.getIntValue(1, engine) == 65536) {
                        unitScale = 1;
                    } else {
                        unitScale = 0;
                    }
                    if (unitScale == 0) {
                        // 16.16 fixed point: keep the fraction, move by the whole part
                        int scaled = (int) ((long) (amount << 16) * GameLogic.getIntValue(1, engine) >> 16) + GameLogic.getIntValue(0, engine);
                        // The assignment to scrollStep inside the expression is deliberate. The
                        // whole part is used as this tick's step, and only the fraction is stored
                        // back into field 0.
                        setInt(0, scaled - ((scrollStep = scaled >> 16) << 16), engine);
                    }
                    setInt(2, GameLogic.getIntValue(2, engine) + scrollStep, engine);
                    int newPos = GameLogic.getIntValue(2, engine);
                    // Only type 23 distributes the scroll across its children by the band table in
                    // slot 2. Other types, and type 23 with an empty table, scroll as a whole.
                    if (engine.flags != 23) {
                        GameCore.scrollTo(newPos, scrollStep, engine);
                    } else if (((short[]) engine.slots[2]).length == 0) {
                        GameCore.scrollTo(newPos, scrollStep, engine);
                    } else {
                        for (int i = 0; i < ((Vector) engine.slots[1]).size(); i++) {
                            GameEngine visiblekids = (GameEngine) ((Vector) engine.slots[1]).elementAt(i);
                            if (visiblekids != null) {
                                // Slot 2 holds pairs (start, height), one pair per child in slot
                                // 1, indexed as i*2 and i*2+1. A height of 32767 means the band
                                // has no upper end.
                                short start = ((short[]) engine.slots[2])[i * 2];
                                short height = ((short[]) engine.slots[2])[i * 2 + 1];
                                int limit;
                                if (height != 32767) {
                                    // start + height is narrowed to short. A band whose end goes
                                    // past 32767 wraps negative, so only the 32767 height itself
                                    // counts as unbounded.
                                    limit = start + height;
                                } else {
                                    limit = 32767;
                                }
                                short end = (short) limit;
                                // The scrolled span for this tick runs from the previous position,
                                // newPos - scrollStep, to newPos. The test below checks whether
                                // that span overlaps the child's band.
                                int min = newPos - scrollStep;
                                int max = newPos;
                                if (newPos >= start && (min <= end || end == 32767) || min >= start && (newPos <= end || end == 32767)) {
                                    if (start > min) {
                                        min = start;
                                    }
                                    if (end != 32767 && end < newPos) {
                                        max = end;
                                    }
                                    // The child gets the position inside its band (max - start)
                                    // and only the overlapping length (max - min). For example,
                                    // band 100 to 150 with a scroll from 90 to 120 gives step 20
                                    // and amount 20.
                                    update(max - start, max - min, visiblekids);
                                }
                            }
                        }
                    }
                }
                // A non-zero stage marks that children may have been set to null. The cleanup is
                // skipped for type 23, whose children stay paired with entries in the band table
                // by index.
                if (engine.flags != 23 && engine.stage != 0) {
                    Vector vec = (Vector) engine.slots[1];
                    while (true) {
                        // Each null is removed by moving the last element into its slot. This is
                        // O(1) per removal but does not keep the order. If the last element is
                        // itself null, the loop finds it again on a later pass.
                        int ix = vec.indexOf(null);
                        if (ix == -1) {
                            break;
                        }
                        vec.setElementAt((GameEngine) vec.elementAt(vec.size() - 1), ix);
                        vec.removeElementAt(vec.size() - 1);
                    }
                    // Clearing stage stops the compaction from running again until something sets
                    // the mark once more.
                    engine.stage = 0;
                    return;
                }
                return;
            }
            case 36: {
                // Keyframe animation. There is nothing to do without a target in slot 1.
                if ((GameEngine) engine.slots[1] == null) {
                    return;
                }
                // From the code, info[1] is the channel count, info[6] << info[4] the loop length,
                // info[5] the interpolation mode, info[2] a mode selector, and from info[8] on the
                // key times, shifted by info[4].
                short[] info = (short[]) engine.slots[3];
                int[] valsw = (int[]) engine.slots[2];
                int time = step;
                short dim = info[1];
                // A length of 0 means the animation does not loop, so step is used as given and is
                // not wrapped.
                int len = info[6] << info[4];
                int[] values = GameCore.indexes;
                if (len != 0) {
                    // Java % keeps the sign of the dividend, so a negative step is shifted into
                    // the range [0, len). For example, step -5 with len 100 gives 95.
                    int wrapped = step % len;
                    if (wrapped < 0) {
                        wrapped += len;
                    }
                    time = wrapped;
                }
                int index = GameCore.findSegmentIndex(time, info);
                // The current key's values go into indexes[0..3] and the next key's into [4..7],
                // so dim must be at most 4.
                GameLogic.unpackPixels(index, values, 0, info);
                blend: {
                    // Mode 1 is linear. When info[2] > 2 it uses the 16.16 weight from
                    // blendWeight; otherwise it divides by the key span directly.
                    if (info[5] == 1) {
                        GameLogic.unpackPixels(index + 1, values, 4, info);
                        if (info[2] > 2) {
                            int weight = blendWeight(time, index, index + 1, info);
                            for (int i = 0; i < dim; i++) {
                                // This is a 16.16 linear blend: v0*(1-w) + v1*w. The product is
                                // done in long so full-range values do not overflow.
                                valsw[i] = (int) (values[i] * (65536L - weight) + (long) values[4 + i] * weight >> 16);
                            }
                            break blend;
                        }
                        // When the key order wraps (ol > oh), the segment crosses the loop end.
                        // The upper key and, when needed, time are moved forward by len so that
                        // the span stays positive.
                        int ol = Util.keyIndex(index, info);
                        int oh = Util.keyIndex(index + 1, info);
                        int sl = info[8 + ol] << info[4];
                        int sh = info[8 + oh] << info[4];
                        if (ol > oh) {
                            if (time < sh) {
                                time += len;
                            }
                            sh += len;
                        }
                        // A zero span leaves the values at key 0 unchanged. They are then copied
                        // out by the loop after the blend block.
                        int span = sh - sl;
                        if (span != 0) {
                            // Half the span is added as a bias so the division rounds to nearest.
                            // For negative numerators the bias is 1 - |half|, because integer
                            // division truncates toward zero.
                            int half = span >> 1;
                            int lol = half;
                            if (half < 0) {
                                lol = -half;
                            }
                            for (int i = 0; i < dim; i++) {
                                // This product is in int, so large values times long spans can
                                // overflow.
                                int num = (sh - time) * values[i] + (time - sl) * values[4 + i];
                                int bias;
                                if (num < 0) {
                                    bias = -lol + 1;
                                } else {
                                    bias = lol;
                                }
                                // The rounded result is written back into values and not into
                                // valsw. It reaches the output through the copy loop that follows.
                                values[i] = (num + bias) / span;
                            }
                        }
                    } else {
                        if (info[5] == 5) {
                            GameLogic.unpackPixels(index + 1, values, 4, info);
                            int weight = blendWeight(time, index, index + 1, info);
                            for (int i = 0; i < dim; i++) {
                                long j = values[i];
                                // Mode 5 eases with the weight squared. w*w is in 32.32 here,
                                // while the subtraction from 65536L assumes 16.16, so this is only
                                // consistent if blendWeight returns values on that scale.
                                long j2 = (long) weight * weight;
                                valsw[i] = (int) (j * (65536L - j2) + values[4 + i] * j2 >> 16);
                            }
                            break blend;
                        }
                        if (info[5] == 6) {
                            GameLogic.unpackPixels(index + 1, values, 4, info);
                            int weight = blendWeight(time, index, index + 1, info);
                            for (int i = 0; i < dim; i++) {
                                long j = values[i];
                                // Mode 6 uses the complement of the squared weight. Its mixing
                                // mirrors mode 5.
                                long j2 = 65536L - (long) weight * weight;
                                valsw[i] = (int) (j * j2 + values[4 + i] * (65536L - j2) >> 16);
                            }
                            break blend;
                        }
                    }
                    // This is reached for step modes and for the integer linear path. It copies
                    // the (possibly interpolated) key values out unchanged.
                    for (int i = 0; i < dim; i++) {
                        valsw[i] = values[i];
                    }
                }
                if ((GameEngine) engine.slots[1] == null) {
                    return;
                }
                // index acts as a one-time flag. The operation is applied once with false before
                // the first apply with true.
                if (((byte) engine.index) == 0) {
                    applyOperation(GameLogic.getIntValue(0, engine), false, engine, (GameEngine) engine.slots[1]);
                    engine.index = 1;
                }
                int changed;
                // round != 0 means there is a previous output. It is only re-applied if one of the
                // four channels differs from the copy kept at valsw[8..11]. On the first run it is
                // always applied.
                if (((byte) engine.round) != 0) {
                    int i = 0;
                    while (true) {
                        if (i >= 4) {
                            changed = 0;
                            break;
                        }
                        if (((int[]) engine.slots[2])[8 + i] != ((int[]) engine.slots[2])[i]) {
                            changed = 1;
                            break;
                        }
                        i++;
                    }
                } else {
                    changed = 1;
                }
                if (changed != 0) {
                    applyOperation(GameLogic.getIntValue(0, engine), true, engine, (GameEngine) engine.slots[1]);
                    // The output just applied is cached so that unchanged frames do not call
                    // applyOperation again. This assumes valsw has at least 12 entries.
                    for (int i = 0; i < 4; i++) {
                        ((int[]) engine.slots[2])[8 + i] = ((int[]) engine.slots[2])[0 + i];
                    }
                    engine.round = 1;
                }
                return;
            }
            case 37:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 38: {
                GameEngine cl;
                // The successor is read before the current node is processed, so trimBranch can
                // unlink the current node without breaking the walk.
                for (GameEngine next = (GameEngine) ((GameEngine) engine.slots[1]).slots[0]; next != null; next = cl) {
                    cl = (GameEngine) next.slots[1];
                    byte ind = GameCore.readGroupByte(next);
                    if (!GameCore.hasBet(next)) {
                        GameEngine group = ((GameEngine[]) engine.slots[0])[ind];
                        GameEngine cur = (GameEngine) group.slots[3];
                        int deadCardWeight = GameLogic.getIntValue(2, cur);
                        // A group is trimmed when its current entry is playing, the group itself
                        // has no bet, and the entry's field 2 is non-positive or has reached the
                        // group's limit in field 1.
                        if (GameCore.isPlaying(cur) && !GameCore.hasBet(group) && (deadCardWeight <= 0 || deadCardWeight >= GameLogic.getIntValue(1, group))) {
                            trimBranch(ind, engine);
                        }
                    }
                }
                return;
            }
            case 43:
            case 71:
            case 78:
            case 79:
            case 94:
            case 109:
            case 128:
            case 142:
            case 192:
                Util.finish(engine);
                return;
            case 45:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 48:
                // A negative counter in field 2 ends this engine. A positive one counts down by
                // amount and clamps at 0. At zero, defaults are applied only when field 1 is
                // non-zero.
                if (GameLogic.getIntValue(2, engine) < 0) {
                    Util.finish(engine);
                    return;
                } else if (GameLogic.getIntValue(2, engine) > 0) {
                    int left = GameLogic.getIntValue(2, engine) - amount;
                    if (left <= 0) {
                        left = 0;
                    }
                    setInt(2, left, engine);
                    return;
                } else {
                    if (GameLogic.getIntValue(1, engine) != 0) {
                        applyDefaults(engine);
                    }
                    return;
                }
            case 62: {
                GameEngine shared = GameLogic.getSharedInstance();
                GameEngine cProc = (GameEngine) ((GameEngine) shared.slots[12]).slots[12];
                // Slot 3 holds the outgoing top and slot 1 the incoming one. The outgoing side is
                // driven through states 7 → 8 → 2 → 3 before the incoming side can start.
                if ((GameEngine) engine.slots[3] != null) {
                    GameEngine top = (GameEngine) engine.slots[3];
                    GameEngine cLocal = top;
                    // State 7 is the running state. The incoming value lan is handed to the
                    // outgoing top for the listed types before it moves into state 8.
                    if (GameCore.getState(top) == 7) {
                        int lan;
                        if ((GameEngine) engine.slots[1] == null) {
                            lan = 0;
                        } else {
                            lan = GameLogic.getTypeValue((GameEngine) engine.slots[1]);
                        }
                        switch (top.flags) {
                            case 12:
                            case 19:
                            case 44:
                            case 60:
                            case 63:
                            case 76:
                            case 100:
                            case 164:
                            case 181:
                            case 193:
                                shift(lan, top);
                                break;
                            case 134:
                                top.round = 5;
                                Util.hide((GameEngine) top.slots[16]);
                                shift(lan, top);
                                break;
                            default:
                                break;
                        }
                        GameCore.setState(8, top);
                    }
                    closing: {
                        if (GameCore.getState(top) == 8) {
                            short type = top.flags;
                            int done;
                            // These types close at once. The others wait until shared slot 12 has
                            // no valid child of kind 12.
                            if (type != 33 && type != 24 && type != 125 && type != 85 && type != 87 && type != 0 && type != 20
                                    && type != 187 && type != 67 && type != 35) {
                                if (!GameLogic.hasValidChild((byte) 12, (GameEngine) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[0])) {
                                    done = 1;
                                } else {
                                    done = 0;
                                }
                            } else {
                                done = 1;
                            }
                            if (done != 0) {
                                GameLogic.setFlag(true, cProc);
                                GameCore.setState(2, top);
                                break closing;
                            }
                        }
                        if (GameCore.getState(top) == 2 && GameCore.isDone(1, top)) {
                            GameCore.setState(3, top);
                        }
                    }
                    // State 3 means the close has finished. The outgoing top is detached, released
                    // and reset, and both slot 3 and its slot 11 link are cleared so no reference
                    // remains.
                    if (GameCore.getState(top) == 3) {
                        GameEngine old = (GameEngine) engine.slots[3];
                        GameLogic.assignOwner(null, old);
                        Util.release(old);
                        GameCore.setState(0, old);
                        old.slots[11] = null;
                        engine.slots[3] = null;
                        cLocal = null;
                    }
                    // A queued engine in slot 2 only moves into slot 1 once the outgoing top has
                    // gone. Moving it earlier would replace the incoming top while a transition is
                    // still running.
                    if (cLocal == null && (GameEngine) engine.slots[2] != null) {
                        engine.slots[1] = (GameEngine) engine.slots[2];
                        engine.slots[2] = null;
                    }
                }
                if (Util.isReady(engine)) {
                    int drawWeight;
                    // The incoming top is only started when no outgoing top is left.
                    if ((GameEngine) engine.slots[3] != null) {
                        drawWeight = 1;
                    } else {
                        drawWeight = 0;
                    }
                    if (drawWeight == 0) {
                        GameEngine newtop = (GameEngine) engine.slots[1];
                        if (GameCore.getState(newtop) == 0) {
                            GameEngine cnt = (GameEngine) ((GameEngine) shared.slots[12]).slots[9];
                            // cnt.stage is forced to 1 for the setup below and restored
                            // afterwards. Every path in this block must reach the restore line.
                            short prevstg = cnt.stage;
                            cnt.stage = 1;
                            int changed = 0;
                            short total = GameLogic.currentMode();
                            // The mode cached in field 0 of slot 5 is refreshed, and the layout
                            // rebuilt, only when GameLogic.currentMode() has changed.
                            if (GameLogic.getIntValue(0, (GameEngine) engine.slots[5]) != total) {
                                changed = 1;
                                setInt(0, (int) total, (GameEngine) engine.slots[5]);
                            }
                            if (changed > 0) {
                                GameLogic.setFlag5((GameEngine) engine.slots[5]);
                                GameEngine gr = (GameEngine) engine.slots[5];
                                GameEngine lt = (GameEngine) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[14];
                                GameLogic.resetLayout(lt);
                                Util.clearChildren(lt);
                                attachToLeaf(null, lt);
                                Util.fillSlots((GameEngine[]) gr.slots[1], 8, gr);
                            }
                            GameEngine[] tmpBuf = (GameEngine[]) ((GameEngine) engine.slots[5]).slots[1];
                            // The shared buffers are created lazily the first time, when entry 0
                            // is still null. Later transitions reuse them.
                            if (tmpBuf[0] == null) {
                                tmpBuf[0] = GameCore.create(1114146);
                                GameEngine tmpBuf2 = GameCore.create(163845);
                                attachToLeaf(tmpBuf2, (GameEngine) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[14]);
                                tmpBuf[1] = tmpBuf2;
                                Util.invalidate(GameCore.getRoot());
                                Util.invalidate((GameEngine) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[19]);
                            }
                            // When mask bit 4 is set the second buffer set is not built.
                            if (testMask(4, newtop)) {
                                GameLogic.setFlag5((GameEngine) engine.slots[5]);
                            } else {
                                GameEngine[] newtopb = (GameEngine[]) ((GameEngine) engine.slots[5]).slots[2];
                                if (newtopb[0] == null) {
                                    newtopb[0] = GameCore.create(98307);
                                    newtopb[1] = GameCore.create(-2143977386);
                                    newtopb[2] = GameCore.create(32769);
                                    GameEngine newb = GameCore.create(131076);
                                    Util.link(newb, (GameEngine) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[14]);
                                    newtopb[3] = newb;
                                }
                            }
                            Util.setCounter(0, newtop);
                            GameCore.reset(newtop);
                            GameCore.setState(1, newtop);
                            cnt.stage = (short) prevstg;
                        }
                        // The states advance one step per check: 1 → 2 on completion, 2 → 4 once
                        // done, then 4 → 5 on the following tick through the else-if.
                        if (GameCore.getState(newtop) == 1 && GameCore.isComplete(newtop)) {
                            GameCore.setState(2, newtop);
                        }
                        if (GameCore.getState(newtop) == 2 && GameCore.isDone(0, newtop)) {
                            GameCore.setState(4, newtop);
                        } else if (GameCore.getState(newtop) == 4) {
                            GameLogic.activate(newtop);
                            GameCore.setState(5, newtop);
                        }
                        if (GameCore.getState(newtop) == 5) {
                            // Types 85 and 87 play a cue on the shared target. A type 85 with
                            // stage -1 only shifts once its slot 28 reports finished.
                            GameLogic.assignOwner(GameLogic.getSharedInstance(), newtop);
                            short type = newtop.flags;
                            if (type != 85) {
                                if (type == 87) {
                                    GameEngine target = (GameEngine) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[12];
                                    Object obj3 = null;
                                    GameCore.play((short) 79, (short) 182, target);
                                }
                            } else {
                                GameEngine target = (GameEngine) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[12];
                                Object obj2 = null;
                                GameCore.play((short) 79, (short) 94, target);
                                if (((byte) newtop.stage) != -1) {
                                    shift((byte) newtop.stage, newtop);
                                } else if (Util.isFinished((GameEngine) newtop.slots[28])) {
                                    shift((byte) 12, newtop);
                                }
                            }
                            GameLogic.setFlag(false, cProc);
                            GameCore.setState(6, newtop);
                            // The post-start setup runs only when nothing is queued in slot 2.
                            if ((GameEngine) engine.slots[2] == null) {
                                short newtype = newtop.flags;
                                if (newtype != 33 && newtype != 24 && newtype != 125 && newtype != 85 && newtype != 87 && newtype != 0 && newtype != 20
                                        && newtype != 187 && newtype != 67 && newtype != 35 && GameLogic.getShortValue(1, (GameEngine) newtop.slots[15]) != 0) {
                                    GameEngine ct = (GameEngine) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[19];
                                    Util.addEntry((GameEngine) newtop.slots[15], GameLogic.getIntValue(7, newtop), (byte) 1, ct);
                                }
                                int typEx;
                                if ((GameEngine) engine.slots[3] == null) {
                                    typEx = 0;
                                } else {
                                    typEx = GameLogic.getTypeValue((GameEngine) engine.slots[3]);
                                }
                                switch (newtop.flags) {
                                    case 12:
                                    case 19:
                                    case 44:
                                    case 60:
                                    case 63:
                                    case 76:
                                    case 100:
                                    case 164:
                                    case 181:
                                    case 193:
                                        GameLogic.refreshDisplay(newtop);
                                        break;
                                    case 134:
                                        GameCore.attach((GameEngine) newtop.slots[11], (GameEngine) GameLogic.getSharedInstance().slots[8]);
                                        setInt(8, typEx, newtop);
                                        newtop.round = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (GameCore.getState(newtop) == 6) {
                            int ready;
                            switch (newtop.flags) {
                                case 12:
                                case 19:
                                case 44:
                                case 60:
                                case 63:
                                case 76:
                                case 100:
                                case 164:
                                case 181:
                                case 193:
                                    if (!GameLogic.hasValidChild((byte) 12, (GameEngine) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[0])) {
                                        ready = 1;
                                        break;
                                    }
                                    ready = 0;
                                    break;
                                case 134:
                                    ready = 0;
                                    if ((byte) newtop.round != 3 && (byte) newtop.round != 4 && (byte) newtop.round != 5) {
                                        break;
                                    }
                                    ready = 1;
                                    break;
                                default:
                                    ready = 1;
                                    break;
                            }
                            if (ready != 0) {
                                GameCore.notifyChange(1, 0, shared);
                                // Once ready, the top moves to slot 0 and slot 1 is cleared. A
                                // queued engine is handed over through transfer in place of a
                                // plain start.
                                engine.slots[0] = newtop;
                                engine.slots[1] = null;
                                GameCore.setState(7, newtop);
                                if ((GameEngine) engine.slots[2] != null) {
                                    GameCore.transfer((GameEngine) engine.slots[2], newtop, engine);
                                    engine.slots[2] = null;
                                } else {
                                    Util.start(newtop);
                                }
                            }
                        }
                    }
                }
                // This removal keeps running on every tick until isFinal reports true.
                if (!isFinal(engine)) {
                    Util.removeFrom((GameEngine) engine.slots[4], (GameEngine) GameLogic.getSharedInstance().slots[8]);
                }
                return;
            }
            case 66: {
                switch ((byte) engine.round) {
                    case 0: {
                        GameEngine tmp = (GameEngine) engine.slots[3];
                        int active = 0;
                        // Counts the seats whose action code is non-zero. The loop stops early as
                        // soon as a second one is found, which is enough to know there are at
                        // least two.
                        int k = GameCore.getSeatIndex((GameEngine) tmp.slots[8]);
                        short i = 0;
                        int atMostOne;
                        while (true) {
                            if (i >= k) {
                                atMostOne = 1;
                                break;
                            }
                            int idle;
                            if (GameCore.getActionCode(getChildAt((byte) i, (GameEngine) tmp.slots[8])) == 0) {
                                idle = 1;
                            } else {
                                idle = 0;
                            }
                            if (idle == 0 && ++active > 1) {
                                atMostOne = 0;
                                break;
                            }
                            i++;
                        }
                        // Status 1 is set only when at least two seats are active and the total is
                        // active. In every other case status 10 is set.
                        if (atMostOne == 0 && isActive(Util.getTotal((GameEngine) ((GameEngine) engine.slots[3]).slots[8]))) {
                            setStatus((byte) 1, engine);
                        } else {
                            setStatus((byte) 10, engine);
                        }
                        GameEngine bead = ((GameEngine[]) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[4])[17];
                        // While the bead in shared slot 4 entry 17 is active, each category's
                        // field 2 is added to its own amount and to the sum, the sum is stored,
                        // and the bead is consumed so this happens only once.
                        if (GameLogic.isActive(bead) && !GameLogic.hasStateTwo((GameEngine) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[11])) {
                            GameEngine cro = (GameEngine) ((GameEngine) engine.slots[2]).slots[19];
                            int count = GameCore.getSeatIndex(cro);
                            int total = 0;
                            for (int j = 0; j < count; j++) {
                                GameEngine category = getChildAt((byte) j, cro);
                                total += GameLogic.getIntValue(2, category);
                                addAmount(GameLogic.getIntValue(2, category), category);
                            }
                            Util.setTotal(total, Util.getTotal(cro));
                            GameLogic.clearByType(cro);
                            setStatus((byte) 10, engine);
                            Util.consume(bead);
                        }
                        // When the entry-4 item is active the total is set to zero instead. It is
                        // checked after the bead, so it overrides a total the bead just set.
                        GameEngine empty = ((GameEngine[]) ((GameEngine) GameLogic.getSharedInstance().slots[12]).slots[4])[4];
                        if (GameLogic.isActive(empty)) {
                            GameEngine val2 = (GameEngine) ((GameEngine) engine.slots[2]).slots[19];
                            Util.setTotal(0, Util.getTotal(val2));
                            GameLogic.clearByType(val2);
                            setStatus((byte) 10, engine);
                            Util.consume(empty);
                        }
                        break;
                    }
                    default:
                        break;
                }
                flushPending(engine);
                return;
            }
            case 70:
            case 160:
            case 200:
                update(step, amount, (GameEngine) engine.slots[5]);
                return;
            case 75: {
                // The millisecond time is cut to int. The difference stays correct across the wrap
                // as long as a single call lasts less than about 24 days.
                int startTime = (int) System.currentTimeMillis();
                switch ((byte) engine.index) {
                    case 0: {
                        byte[] hack = new byte[2];
                        // Phase 0 fills a symmetric pair table in slot 6, resuming at lastBet.
                        // Each unordered pair of cards is evaluated only once.
                        for (int pos = engine.lastBet; pos < ((ByteBuffer) engine.slots[3]).size; pos++) {
                            byte c1 = ((ByteBuffer) engine.slots[3]).data[pos];
                            hack[0] = c1;
                            for (int k = pos + 1; k < ((ByteBuffer) engine.slots[3]).size; k++) {
                                byte c2 = ((ByteBuffer) engine.slots[3]).data[k];
                                hack[1] = c2;
                                int res = decodeHeader(hack, (GameEngine) engine.slots[5]);
                                short s = Util.cardIndex(c1);
                                short os = Util.cardIndex(c2);
                                ((int[][]) engine.slots[6])[s][os] = res;
                                ((int[][]) engine.slots[6])[os][s] = res;
                                // In round 2 the largest low nibble of the results is tracked in
                                // stage.
                                if ((byte) engine.round == 2) {
                                    byte rank = (byte) (res & 0xf);
                                    if (rank > (byte) engine.stage) {
                                        engine.stage = rank;
                                    }
                                }
                            }
                            // spread the work over several frames when a time budget is set
                            if ((int) System.currentTimeMillis() - startTime > GameLogic.getIntValue(1, engine) && GameLogic.getIntValue(1, engine) != 0) {
                                engine.lastBet = (short) (pos + 1);
                                return;
                            }
                        }
                        // The table is complete at this point. index 1 switches to the comparison
                        // phase, and lastBet has to be reset for it, since phase 1 reads it as its
                        // starting row.
                        GameLogic.applyStep(engine);
                        engine.index = 1;
                        return;
                    }
                    case 1: {
                        // A candidate whose own lastBet is 0 is skipped without any comparison
                        // work.
                        if (((GameEngine) ((Vector) engine.slots[7]).elementAt(engine.phase)).lastBet == 0) {
                            GameCore.nextCandidate(engine);
                            return;
                        }
                        for (int pos = engine.lastBet; pos < ((ByteBuffer) engine.slots[4]).size; pos++) {
                            byte c1 = ((ByteBuffer) engine.slots[4]).data[pos];
                            for (int k = pos + 1; k < ((ByteBuffer) engine.slots[4]).size; k++) {
                                byte c2 = ((ByteBuffer) engine.slots[4]).data[k];
                                short s = Util.cardIndex(c1);
                                short os = Util.cardIndex(c2);
                                // Every pair in slot 4 is compared with the value in field 5, and
                                // the results are counted into greater (field 2), less (field 3)
                                // and equal (field 4).
                                int res = ((int[][]) engine.slots[6])[s][os];
                                short tmp = compareBits(GameLogic.getIntValue(5, engine), res);
                                if (tmp > 0) {
                                    setInt(2, GameLogic.getIntValue(2, engine) + 1, engine);
                                } else if (tmp < 0) {
                                    setInt(3, GameLogic.getIntValue(3, engine) + 1, engine);
                                } else {
                                    setInt(4, GameLogic.getIntValue(4, engine) + 1, engine);
                                }
                            }
                            if ((int) System.currentTimeMillis() - startTime > GameLogic.getIntValue(1, engine) && GameLogic.getIntValue(1, engine) != 0) {
                                engine.lastBet = (short) (pos + 1);
                                return;
                            }
                        }
                        GameEngine chi = (GameEngine) ((Vector) engine.slots[7]).elementAt(engine.phase);
                        // Equals (greater + equal) / total in 8.8 fixed point, where 256 means
                        // 1.0. For example, 30 greater, 10 less and 0 equal give 192. If no pairs
                        // were counted the divisor is 0 and this throws.
                        int mult = (int) (((long) ((GameLogic.getIntValue(2, engine) << 8) + (GameLogic.getIntValue(4, engine) << 8)) << 8)
                                / ((GameLogic.getIntValue(2, engine) << 8) + (GameLogic.getIntValue(3, engine) << 8) + (GameLogic.getIntValue(4, engine) << 8)));
                        ((int[]) chi.slots[13])[(byte) engine.round] = mult;
                        // The draw analysis runs only for rounds 0 and 1. In later rounds -256 is
                        // stored in place of a score.
                        if ((byte) engine.round < 2) {
                            GameEngine cInd = (GameEngine) ((Vector) engine.slots[7]).elementAt(engine.phase);
                            byte[] pair = (byte[]) cInd.slots[2];
                            byte first = pair[0];
                            byte second = pair[1];
                            byte[] board = (byte[]) engine.slots[2];
                            int boardCount = GameLogic.getIntValue(0, engine);
                            // Seven bytes hold the board (boardCount must be 5 or fewer) followed
                            // by the two candidate cards.
                            byte[] en = new byte[7];
                            copyBytes(board, en, boardCount);
                            en[boardCount] = first;
                            int next = boardCount + 1;
                            en[next] = second;
                            int len = next + 1;
                            int bz = GameCore.evaluate(en, len, new GameEngine(95));
                            int overcards = 0;
                            int straightDraw = 0;
                            int straightOuts = 0;
                            int flushDraw = 0;
                            int bothUsed = 0;
                            int firstInFlush = 0;
                            int secondInFlush = 0;
                            int checkOvercards = 1;
                            int checkStraight = 1;
                            int checkFlush = 1;
                            // A low nibble of 5 or more from evaluate turns all draw checks off. A
                            // value of 4 keeps only the flush check.
                            if ((byte) (bz & 0xf) >= 5) {
                                checkOvercards = 0;
                                checkStraight = 0;
                                checkFlush = 0;
                            } else if ((byte) (bz & 0xf) == 4) {
                                checkOvercards = 0;
                                checkStraight = 0;
                            }
                            if (checkOvercards != 0) {
                                int firstOver = 1;
                                int secondOver = 1;
                                for (int k = 0; k < boardCount; k++) {
                                    byte card = board[k];
                                    // A card counts as an over card only if its low nibble is
                                    // strictly higher than every board card's. Ties do not count.
                                    if ((first & 0xf) <= (card & 0xf)) {
                                        firstOver = 0;
                                    }
                                    if ((second & 0xf) <= (card & 0xf)) {
                                        secondOver = 0;
                                    }
                                }
                                if (firstOver != 0 && secondOver != 0) {
                                    overcards = 2;
                                } else if (firstOver != 0 || secondOver != 0) {
                                    overcards = 1;
                                }
                            }
                            // The fourteen rank buckets are indexed rank + 1. A rank of 12 is also
                            // put into bucket 0, so it can close a run at the low end.
                            ByteBuffer[] fppook = GameCore.createBuckets(14);
                            ByteBuffer[] fpfls = GameCore.createBuckets(4);
                            if (checkStraight != 0 || checkFlush != 0) {
                                for (int k = 0; k < len; k++) {
                                    byte card = en[k];
                                    int rank = card & 0xf;
                                    GameCore.addByte(card, fppook[rank + 1]);
                                    if (rank == 12) {
                                        GameCore.addByte(card, fppook[0]);
                                    }
                                    // Bits 4 and 5 of a card choose one of four suit buckets.
                                    GameCore.addByte(card, fpfls[(card & 0x30) >> 4]);
                                }
                            }
                            if (checkStraight != 0) {
                                ByteBuffer fpvds = new ByteBuffer();
                                for (int k = 0; k < 13; k++) {
                                    // Each rank in turn gets a placeholder card with the 0x20 bits
                                    // set. If it completes a run of five buckets in a row, that
                                    // rank counts as an out.
                                    byte fpt1 = (byte) ((0 | (byte) k) & 0xf | 0x20);
                                    GameCore.addByte(fpt1, fppook[k + 1]);
                                    if (k == 12) {
                                        GameCore.addByte(fpt1, fppook[0]);
                                    }
                                    int run = 1;
                                    int last = -2;
                                    // The run length stops at 5. fpvds collects the real cards of
                                    // the current run and is cleared whenever the run is broken.
                                    for (int r = 0; r < 14 && run < 5; r++) {
                                        if (fppook[r].size > 0) {
                                            if (r == last + 1) {
                                                run++;
                                            } else {
                                                run = 1;
                                                fpvds.size = 0;
                                            }
                                            last = r;
                                            for (int m = 0; m < fppook[r].size; m++) {
                                                byte card = fppook[r].data[m];
                                                if (card != fpt1) {
                                                    GameCore.addByte(card, fpvds);
                                                }
                                            }
                                        }
                                    }
                                    // The placeholder is taken out of the rank buckets before the
                                    // next rank is tried, so placeholders never build up.
                                    ByteBuffer bucket = fppook[k + 1];
                                    int at = GameLogic.getChildIndex(fpt1, bucket);
                                    if (at >= 0) {
                                        removeAt(at, bucket);
                                    }
                                    if (k == 12) {
                                        ByteBuffer aceLow = fppook[0];
                                        int atLow = GameLogic.getChildIndex(fpt1, aceLow);
                                        if (atLow >= 0) {
                                            removeAt(atLow, aceLow);
                                        }
                                    }
                                    // An out is counted only if one or both candidate cards are
                                    // part of the run. When the used candidate's rank is already
                                    // paired, the count is taken back.
                                    if (run == 5) {
                                        if (straightOuts == 0) {
                                            bothUsed = 0;
                                        }
                                        if (straightOuts == 0 || straightOuts == 1) {
                                            int firstUsed;
                                            if (GameLogic.getChildIndex(first, fpvds) != -1) {
                                                firstUsed = 1;
                                            } else {
                                                firstUsed = 0;
                                            }
                                            int secondUsed;
                                            if (GameLogic.getChildIndex(second, fpvds) != -1) {
                                                secondUsed = 1;
                                            } else {
                                                secondUsed = 0;
                                            }
                                            int counted = 0;
                                            if (straightOuts == 1 && bothUsed != 0 && firstUsed != 0 && secondUsed != 0
                                                    || firstUsed != 0 && secondUsed != 0) {
                                                straightOuts++;
                                                bothUsed = 1;
                                                counted = 1;
                                            } else if (firstUsed != 0 || secondUsed != 0) {
                                                straightOuts++;
                                                bothUsed = 0;
                                                counted = 1;
                                            }
                                            if (counted != 0) {
                                                int firstRank = first & 0xf;
                                                int secondRank = second & 0xf;
                                                if (bothUsed != 0) {
                                                    if (firstRank == secondRank && fppook[firstRank + 1].size > 2) {
                                                        straightOuts--;
                                                    } else if (firstRank == secondRank) {
                                                        bothUsed = 0;
                                                    } else if (fppook[firstRank + 1].size > 1 && fppook[secondRank + 1].size > 1) {
                                                        straightOuts--;
                                                    } else if (fppook[firstRank + 1].size > 1 || fppook[secondRank + 1].size > 1) {
                                                        bothUsed = 0;
                                                    }
                                                } else if (firstUsed != 0) {
                                                    if (fppook[firstRank + 1].size > 1) {
                                                        straightOuts--;
                                                    }
                                                } else if (secondUsed != 0 && fppook[secondRank + 1].size > 1) {
                                                    straightOuts--;
                                                }
                                            }
                                        }
                                        fpvds.size = 0;
                                    }
                                }
                                // The straight draw flag means at least one rank was counted as an
                                // out.
                                if (straightOuts >= 1) {
                                    straightDraw = 1;
                                }
                            }
                            if (checkFlush != 0) {
                                for (int k = 0; k < 4; k++) {
                                    // A flush draw is exactly four cards of one suit. It is
                                    // dropped unless at least one candidate card belongs to it.
                                    if (fpfls[k].size == 4) {
                                        flushDraw = 1;
                                        for (int m = 0; m < 4; m++) {
                                            byte fel2 = fpfls[k].data[m];
                                            if (first == fel2) {
                                                firstInFlush = 1;
                                            }
                                            if (second == fel2) {
                                                secondInFlush = 1;
                                            }
                                        }
                                    }
                                }
                                if (firstInFlush == 0 && secondInFlush == 0) {
                                    flushDraw = 0;
                                }
                            }
                            // Hand class runs from -1 for no draw up to 11, combining straight,
                            // flush, double outs and over cards.
                            int handClass;
                            if (straightDraw != 0) {
                                if (flushDraw != 0) {
                                    if (straightOuts == 2) {
                                        if (overcards == 2) {
                                            handClass = 8;
                                        } else {
                                            handClass = 9;
                                        }
                                    } else if (overcards == 2) {
                                        handClass = 10;
                                    } else {
                                        handClass = 11;
                                    }
                                } else if (straightOuts == 2) {
                                    if (overcards == 2) {
                                        handClass = 4;
                                    } else {
                                        handClass = 5;
                                    }
                                } else if (overcards == 2) {
                                    handClass = 6;
                                } else {
                                    handClass = 7;
                                }
                            } else if (flushDraw != 0) {
                                if (overcards == 2) {
                                    handClass = 2;
                                } else {
                                    handClass = 3;
                                }
                            } else if (overcards == 2) {
                                handClass = 0;
                            } else if (overcards == 1) {
                                handClass = 1;
                            } else {
                                handClass = -1;
                            }
                            // The scores are in 8.8 fixed point, for example 4864 = 19.0. Round 0
                            // scores more than round 1, and a matching board pattern or three of a
                            // suit takes off 5.0.
                            int score = 0;
                            switch (handClass) {
                                case 0:
                                    if ((byte) engine.round == 0) {
                                        score = 4864;
                                        break;
                                    }
                                    score = 2560;
                                    break;
                                case 1:
                                    if ((byte) engine.round == 0) {
                                        score = 3584;
                                        break;
                                    }
                                    score = 1280;
                                    break;
                                case 2:
                                    if ((byte) engine.round == 0) {
                                        score = 12288;
                                    } else {
                                        score = 7680;
                                    }
                                    if (Util.matchesPattern((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine))) {
                                        score -= 1280;
                                    }
                                    break;
                                case 3:
                                    if ((byte) engine.round == 0) {
                                        score = 11264;
                                    } else {
                                        score = 6400;
                                    }
                                    if (Util.matchesPattern((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine))) {
                                        score -= 1280;
                                    }
                                    break;
                                case 4: {
                                    int most = GameLogic.findMostFrequent((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine));
                                    if ((byte) engine.round == 0) {
                                        score = 11520;
                                        if (most == 3) {
                                            score = 8960;
                                        }
                                        break;
                                    }
                                    score = 6400;
                                    if (most == 4) {
                                        score = 3840;
                                        break;
                                    }
                                    if (most == 3) {
                                        score = 5120;
                                    }
                                    break;
                                }
                                case 5: {
                                    int most = GameLogic.findMostFrequent((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine));
                                    if ((byte) engine.round == 0) {
                                        score = 9728;
                                        if (most == 3) {
                                            score = 7680;
                                        }
                                        break;
                                    }
                                    score = 5632;
                                    if (most >= 3) {
                                        score = 4352;
                                    }
                                    break;
                                }
                                case 6:
                                    if ((byte) engine.round == 0) {
                                        score = 8192;
                                    } else {
                                        score = 5120;
                                    }
                                    if (GameLogic.findMostFrequent((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine)) >= 3) {
                                        score -= 1280;
                                    }
                                    break;
                                case 7:
                                    if ((byte) engine.round == 0) {
                                        score = 6656;
                                    } else {
                                        score = 3840;
                                    }
                                    if (GameLogic.findMostFrequent((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine)) >= 3) {
                                        score -= 1280;
                                    }
                                    break;
                                case 8:
                                    if ((byte) engine.round == 0) {
                                        score = 16640;
                                    } else {
                                        score = 10752;
                                    }
                                    if (Util.matchesPattern((byte[]) engine.slots[2], GameLogic.getIntValue(0, engine))) {
                                        score -= 1280;
                                    }
                                    break;
                                case 9:
                                    if ((byte) engine.round == 0) {
                                        score = 14848;
                                        break;
                                    }
                                    score = 9216;
                                    break;
                                case 10:
                                    if ((byte) engine.round == 0) {
                                        score = 14336;
                                        break;
                                    }
                                    score = 9216;
                                    break;
                                case 11:
                                    if ((byte) engine.round == 0) {
                                        score = 12800;
                                        break;
                                    }
                                    score = 7936;
                                    break;
                                default:
                                    break;
                            }
                            // Every draw class from 2 upward loses another 5.0.
                            if (handClass >= 2) {
                                score -= 1280;
                            }
                            if (handClass != -1) {
                                // This integer division truncates. For example, 4864 / 100 gives
                                // 48.
                                score /= 100;
                            }
                            ((int[]) cInd.slots[12])[(byte) engine.round] = score;
                        } else {
                            ((int[]) chi.slots[12])[(byte) engine.round] = -256;
                        }
                        ((boolean[]) chi.slots[8])[(byte) engine.round] = true;
                        GameCore.nextCandidate(engine);
                        return;
                    }
                    default:
                        return;
                }
            }
            case 85:
                // index 0 is idle. Otherwise the engine only advances while the child in slot 28
                // has stage 0, and it aborts if the child's round is set.
                switch ((byte) engine.index) {
                    case 0:
                        return;
                    default:
                        if (((GameEngine) engine.slots[28]).stage != 0) {
                            return;
                        }
                        GameCore.advance(step, amount, engine);
                        if (Util.isFinished((GameEngine) engine.slots[28])) {
                            return;
                        }
                        if (((GameEngine) engine.slots[28]).round != 0) {
                            Util.abort(engine);
                            return;
                        } else if (((byte) engine.index) == 1) {
                            update(step, amount, (GameEngine) engine.slots[28]);
                            return;
                        } else {
                            return;
                        }
                }
            case 87:
                // An 87 lasts at most 10000 units of amount. When its counter passes that, it
                // removes itself and sends event -99.
                setInt(6, GameLogic.getIntValue(6, engine) + amount, engine);
                if (GameLogic.getIntValue(6, engine) > 10000) {
                    Util.removeFrom((GameEngine) engine.slots[11], (GameEngine) GameLogic.getSharedInstance().slots[8]);
                    GameCore.sendEvent(-99, engine);
                    return;
                }
                return;
            case 90:
            case 158:
            case 206: {
                // Two countdowns run in order. When field 1 reaches zero, event -80 is sent and
                // the engine removes itself. Field 2 is used only after field 1 is used up, and
                // reaching zero there resets the engine.
                int deadWeight = GameLogic.getIntValue(1, engine);
                if (deadWeight > 0) {
                    setInt(1, deadWeight - amount, engine);
                    if (GameLogic.getIntValue(1, engine) <= 0) {
                        GameCore.sendEvent(-80, (GameEngine) engine.slots[1]);
                        Util.removeFrom(engine, (GameEngine) GameLogic.getSharedInstance().slots[8]);
                        return;
                    }
                    return;
                }
                deadWeight = GameLogic.getIntValue(2, engine);
                if (deadWeight > 0) {
                    setInt(2, deadWeight - amount, engine);
                    if (GameLogic.getIntValue(2, engine) <= 0) {
                        GameCore.reset(engine);
                        return;
                    }
                    return;
                }
                Util.finish(engine);
                return;
            }
            case 91:
                // With mode 17, field 1 counts up to 3000 and then switches state once, with stage
                // set to 1 so this runs only one time. In the other modes field 2 counts up to
                // 3000 and completes the engine.
                if (GameLogic.getIntValue(0, engine) == 17 && engine.stage == 0) {
                    setInt(1, GameLogic.getIntValue(1, engine) + amount, engine);
                    if (GameLogic.getIntValue(1, engine) >= 3000) {
                        GameLogic.changeState(2);
                        engine.stage = 1;
                        setInt(3, 0, engine);
                        setInt(2, 0, engine);
                        return;
                    }
                } else {
                    if (GameLogic.getIntValue(0, engine) != 17 && engine.stage == 0) {
                        Util.removeFrom((GameEngine) engine.slots[1], (GameEngine) GameLogic.getSharedInstance().slots[8]);
                        return;
                    }
                    if (GameLogic.getIntValue(0, engine) != 17) {
                        setInt(2, GameLogic.getIntValue(2, engine) + amount, engine);
                        if (GameLogic.getIntValue(2, engine) >= 3000) {
                            Util.complete(engine);
                        }
                    }
                }
                return;
            case 103:
                // Types 103 and 169 share this code. The flags check chooses between close and
                // finishRound, so the same block works for both.
                if (engine.round != 0) {
                    if (engine.flags != 169) {
                        GameLogic.finishRound(engine);
                    } else {
                        Util.close(engine);
                    }
                }
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 111:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 124: {
                GameEngine toChildProc = (GameEngine) ((GameEngine) engine.slots[12]).slots[1];
                GameEngine cProc = GameLogic.getSharedInstance();
                // The action is looked up in the child's table at index field 0. Each later block
                // runs only if nextStep returned the next number, which lets several steps finish
                // in one tick.
                int action = ((int[]) toChildProc.slots[1])[GameLogic.getIntValue(0, toChildProc)];
                int drawWeight = action;
                if (action == 2) {
                    GameEngine cCur = (GameEngine) ((GameEngine) cProc.slots[12]).slots[12];
                    // stage marks that the reset for the current step has already happened. The
                    // reset is not repeated while the step waits to complete.
                    if (toChildProc.stage == 0) {
                        GameCore.reset(cCur);
                        toChildProc.stage = 1;
                    }
                    if (GameCore.isComplete(cCur)) {
                        GameLogic.setFlag(true, cCur);
                        GameCore.nextStep(toChildProc);
                    }
                } else if (action == 4) {
                    GameEngine[] mappWork = (GameEngine[]) ((GameEngine) cProc.slots[12]).slots[6];
                    GameCore.prepare(0, mappWork[0]);
                    GameCore.prepare(0, mappWork[1]);
                    GameEngine mp1 = mappWork[0];
                    GameEngine mp2 = mappWork[1];
                    // The shorter sequence is merged into the longer one, and the result stays in
                    // entry 0.
                    if (GameLogic.getIntValue(1, mp2) > GameLogic.getIntValue(1, mp1)) {
                        mergeSequences((ShortSeq) mp1.slots[2], (ShortSeq) mp2.slots[2]);
                        mappWork[0] = mp2;
                        mappWork[1] = null;
                    } else {
                        mergeSequences((ShortSeq) mp2.slots[2], (ShortSeq) mp1.slots[2]);
                        mappWork[1] = null;
                    }
                    GameLogic.clearSlot(0, mappWork);
                    GameLogic.clearSlot(1, mappWork);
                    GameLogic.clearSlot(4, mappWork);
                    GameLogic.clearSlot(5, mappWork);
                    GameLogic.clearSlot(6, mappWork);
                    GameLogic.clearSlot(7, mappWork);
                    drawWeight = GameCore.nextStep(toChildProc);
                }
                if (drawWeight == 5) {
                    short category;
                    // Round 2 means the locale is taken from getLocale. Values 1 and 2, and the
                    // current mode, are left as they are.
                    if ((category = ((GameEngine) ((GameEngine) cProc.slots[12]).slots[13]).round) == 2) {
                        category = getLocale();
                    }
                    if (category != 2 && category != 1 && category != GameLogic.currentMode()) {
                        Util.applyLocale(category);
                    }
                    drawWeight = GameCore.nextStep(toChildProc);
                }
                if (drawWeight == 6) {
                    GameEngine eftyhgx = (GameEngine) ((GameEngine) cProc.slots[12]).slots[15];
                    if (toChildProc.stage == 0) {
                        GameCore.reset(eftyhgx);
                        toChildProc.stage = 1;
                    }
                    if (GameCore.isComplete(eftyhgx)) {
                        GameLogic.activate(eftyhgx);
                        drawWeight = GameCore.nextStep(toChildProc);
                    }
                }
                if (drawWeight == 7) {
                    Util.postEvent(-101, (GameEngine) ((GameEngine) cProc.slots[12]).slots[5]);
                    drawWeight = GameCore.nextStep(toChildProc);
                }
                // Step 8 is the end. The engine removes itself and clears its own back reference
                // in slot 12.
                if (drawWeight == 8) {
                    Util.removeFrom(engine, (GameEngine) GameLogic.getSharedInstance().slots[8]);
                    ((GameEngine) engine.slots[12]).slots[1] = null;
                    return;
                }
                return;
            }
            case 126:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 129:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 134: {
                GameCore.advance(step, amount, engine);
                int busy;
                // The staged reveal waits while any kind 6, 10, 12, 4 or 5 child of slot 16 is
                // still valid, or while the engine is busy. Only one round is advanced per idle
                // tick.
                if (GameLogic.hasValidChild((byte) 6, (GameEngine) engine.slots[16]) || GameLogic.hasValidChild((byte) 10, (GameEngine) engine.slots[16]) || GameLogic.hasValidChild((byte) 12, (GameEngine) engine.slots[16]) || GameLogic.hasValidChild((byte) 4, (GameEngine) engine.slots[16]) || GameLogic.hasValidChild((byte) 5, (GameEngine) engine.slots[16])) {
                    busy = 1;
                } else {
                    busy = 0;
                }
                if ((busy != 0) || GameCore.isBusy(engine)) {
                    return;
                }
                switch ((byte) engine.round) {
                    case 0:
                        selectRange((byte) 6, (byte) 1, (GameEngine) engine.slots[16]);
                        engine.round = 1;
                        return;
                    case 1:
                        GameLogic.refreshDisplay(engine);
                        engine.round = 2;
                        return;
                    case 2:
                        selectRange((byte) 4, (byte) 1, (GameEngine) engine.slots[16]);
                        engine.round = 3;
                        return;
                    case 3:
                        selectRange((byte) 5, (byte) 1, (GameEngine) engine.slots[16]);
                        engine.round = 4;
                        return;
                    case 4: {
                        GameEngine pot = (GameEngine) engine.slots[13];
                        if ((GameEngine) pot.slots[2] != null) {
                            GameLogic.setFlag(true, (GameEngine) pot.slots[2]);
                        }
                        GameEngine potView = (GameEngine) engine.slots[13];
                        GameEngine seq = (GameEngine) potView.slots[1];
                        Util.setSequence(new ShortSeq(0), seq);
                        refreshDisplay(true, potView);
                        engine.round = 5;
                        return;
                    }
                    case 5:
                        Util.finalizeRound(engine);
                        return;
                    default:
                        return;
                }
            }
            case 145:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 164:
                GameCore.advance(step, amount, engine);
                // The action in slot 7 fires only when it is complete, has action code 4, and is
                // not locked.
                if ((GameEngine) engine.slots[7] != null && GameCore.isComplete((GameEngine) engine.slots[7]) && GameCore.getActionCode((GameEngine) engine.slots[7]) == 4 && !GameLogic.isLocked((GameEngine) engine.slots[7])) {
                    Util.trigger((GameEngine) engine.slots[7]);
                    return;
                }
                return;
            case 169:
                if (engine.round != 0) {
                    if (engine.flags != 169) {
                        GameLogic.finishRound(engine);
                    } else {
                        Util.close(engine);
                    }
                }
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            case 205:
                GameCore.handleState(engine);
                flushPending(engine);
                return;
            default:
                return;
        }
        // This is only reached by the break group. Every other case returns before getting here.
        GameCore.advance(step, amount, engine);
    }
}
