public final class DrawCommands
{
    public static void handleFlagChange(GameEngine gameEngine) {
        short flags = gameEngine.flags;
        // Flag value 48 is the betting screen. Every other value only refreshes, plus extra work
        // for 79, 158, 206 and 90.
        if (flags != 48) {
            if (flags != 206 && flags != 90) {
                if (flags != 158) {
                    if (flags != 79) {
                        handleFlagChange_refresh(gameEngine);
                        return;
                    }
                    handleFlagChange_refresh(gameEngine);
                    if ((byte) gameEngine.round == 1) {
                        Util.setText((ShortSeq) GameCore.getStackItem(1, (GameEngine) ((GameEngine) gameEngine.slots[3]).slots[1]), (GameEngine) gameEngine.slots[6]);
                    }
                    return;
                }
                if ((byte) gameEngine.round == 9 || (byte) gameEngine.round == 8 || (byte) gameEngine.round == 11 || (byte) gameEngine.round == 10) {
                    setActive(true, gameEngine);
                }
                if (GameLogic.checkFlag(1, gameEngine) > 0) {
                    GameCore.refreshDisplay(gameEngine, (GameEngine) GameLogic.getSharedInstance().slots[8]);
                }
                handleFlagChange_refresh(gameEngine);
                return;
            }
            if (GameLogic.checkFlag(1, gameEngine) > 0) {
                GameCore.refreshDisplay(gameEngine, (GameEngine) GameLogic.getSharedInstance().slots[8]);
            }
            handleFlagChange_refresh(gameEngine);
            return;
        }

        handleFlagChange_refresh(gameEngine);

        // The choice index s picks which option of the menu in slots[17] gets selected and
        // dispatched: 0, 1, 2 or 3.
        int s = 0;
        // A nonzero phase means a pending choice taken from the active state's slot. Kinds 1 and 2
        // give 0, kinds 3 and 4 give 1 and also copy the slot value into int 4 and its label, kind
        // 5 gives 2, and any other kind gives 3. phase is then cleared so the choice is used only
        // once.
        if (gameEngine.phase != 0) {
            Slot slot = (Slot) ((GameEngine) getActiveState().slots[1]).slots[5];
            s = 3;
            byte kind = slot.kind;
            if (kind != 2 && kind != 1) {
                if (kind != 3 && kind != 4) {
                    if (kind == 5) {
                        s = 2;
                    }
                } else {
                    s = 1;
                    setInt(4, slot.value, gameEngine);
                    GameEngine gameEngine5 = ((GameEngine[]) gameEngine.slots[18])[3];
                    Util.setText(new ShortSeq(GameLogic.checkFlag(4, gameEngine)), gameEngine5);
                }
            } else {
                s = 0;
            }
            GameLogic.setSelection(s, true, (GameEngine) gameEngine.slots[17]);
            gameEngine.phase = 0;
        } else {
            // With no pending choice, option 2 is selected when lastBet is nonzero and option 0
            // otherwise.
            if (gameEngine.lastBet != 0) {
                s = 2;
            }
            GameLogic.setSelection(s, true, (GameEngine) gameEngine.slots[17]);
        }

        Util.dispatchAction((GameEngine) gameEngine.slots[1], GameCore.getChildNode(s, (GameEngine) gameEngine.slots[17]), -127, 1);
        // Int 2 is cleared after the dispatch so no leftover delay carries over from an earlier
        // bet.
        setInt(2, 0, gameEngine);

        GameCore.refreshDisplay(gameEngine, (GameEngine) GameLogic.getSharedInstance().slots[8]);
        GameLogic.setFlagChanged(true, (GameEngine) gameEngine.slots[9]);
    }

    /**
     * This clears the entries n to n + n2 - 1 of slots[0], skipping null ones. The caller must
     * keep that range inside the array.
     */
    public static void clearSlotRange(final byte n, final int n2, final GameEngine gameEngine) {
        for (int i = n; i < n + n2; ++i) {
            if (((GameEngine[])gameEngine.slots[0])[i] != null) {
                GameLogic.clearSlot((byte)i, gameEngine);
            }
        }
    }
    
    public static void showResult(GameEngine gameEngine) {
        final GameEngine gameEngine2 = (GameEngine)gameEngine.slots[15];
        final int intAt = GameCore.getIntAt(2, (GameEngine)gameEngine.slots[16]);
        ShortSeq seq = GameCore.encodeString("");
        switch (intAt) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            {
                // Result codes index the strings from item 5 upward. Code 1 adds item 14, code 7
                // builds a version line, and any other code shows an empty message.
                copyBuffer(((ShortSeq) GameCore.getStackItem(5 + intAt, (GameEngine) gameEngine.slots[6])).values, seq);
                break;
            }
            case 1: {
                copyBuffer(((ShortSeq) GameCore.getStackItem(5 + intAt, (GameEngine) gameEngine.slots[6])).values, seq);
                copyBuffer(((ShortSeq) GameCore.getStackItem(14, (GameEngine) gameEngine.slots[6])).values, seq);
                break;
            }
            case 7: {
                final ShortSeq b = (ShortSeq) GameCore.getStackItem(12, (GameEngine) gameEngine.slots[6]);
                copyBuffer(b.values, seq);

                ShortSeq seq2 = new ShortSeq();
                ShortSeq seq3 = new ShortSeq(GameCore.encodeString("."));

                ShortSeq seq5 = new ShortSeq((byte) 1);
                copyBuffer(seq3.values, seq5);
                copyBuffer(new ShortSeq((byte) 34).values, seq5);
                copyBuffer(seq3.values, seq5);
                copyBuffer(new ShortSeq((short) 46).values, seq5);

                // The version text is built from the fixed parts 1, '.', 34, '.' and the character
                // 46, and is compared against the MIDlet-Version property. "-Error" is appended
                // when they do not match.
                ShortSeq seq6 = new ShortSeq(seq5);

                if (!GameLogic.isRegistered(seq6, new ShortSeq(GameLogic.readAppProperty(GameCore.encodeString("MIDlet-Version"))))) {
                    final ShortSeq seq8 = GameCore.encodeString("-Error");
                    copyBuffer(seq8.values, seq6);
                }
                copyBuffer(seq6.values, seq2);
                // upper-case the version text
                for (int i2 = GameCore.lengthOf(seq2.values), m = 0; m < i2; ++m) {
                    final short n = seq2.values[m];
                    // Only ASCII a to z are changed; subtracting 32 maps each one to its capital
                    // letter.
                    if (n >= 'a' && n <= 'z') {
                        seq2.values[m] = (short)(n - 32);
                    }
                }

                copyBuffer(seq2.values, seq);
                final ShortSeq seq9 = GameCore.encodeString("\n");
                copyBuffer(seq9.values, seq);
                final ShortSeq aChar = (ShortSeq) GameCore.getStackItem(13, (GameEngine) gameEngine.slots[6]);
                copyBuffer(aChar.values, seq);
                break;
            }
            default:
                break;
        }
        Util.setMessage(gameEngine2, seq, false);
    }

    public static void setIntSlot(final byte b, final int n, final GameEngine gameEngine) {
        if (!GameCore.isRootMode(gameEngine)) {
            ((int[])gameEngine.slots[3])[b] = ((n >= 2140000000) ? 2140000000 : ((n <= -2140000000) ? -2140000000 : n));
        }
    }
    
    
    public static void updateStage(final byte b, final GameEngine gameEngine) {
    	// Only an engine whose flags equal 85 builds and opens screens; any other engine forwards
    	// the request up through slots[1], and only while the engine in its slots[2] has round 0.
    	if (gameEngine.flags != 85) {
            if (((GameEngine)gameEngine.slots[2]).round == 0) {
                updateStage(b, (GameEngine)gameEngine.slots[1]);
            }
            return;
        }
    	
    	GameEngine gameEngine2;
		// Each screen is created once, cached in its own slot of this engine and reused, so
		// repeated calls never build a second instance. Codes that match no case open nothing.
		switch (b) {
	    
        case 12: {
            if ((GameEngine)gameEngine.slots[26] == null) {
				gameEngine2 = new GameEngine(gameEngine, (GameEngine)gameEngine.slots[10], (GameEngine)gameEngine.slots[9], (GameEngine)gameEngine.slots[2]);
                gameEngine.slots[26] = gameEngine2;
            }
            Util.openScreen((GameEngine)gameEngine.slots[26], true, gameEngine);
            return;
        }
        
        case 13:
        case 14:
        case 15:
        case 16:
        case 18:
        case 20:
        case 21: {
            if ((GameEngine)gameEngine.slots[23] == null) {
				// Codes 13 to 21 except 17 and 19 share one screen built with flag value 90; when
				// it already exists it is reset to the new code instead of being rebuilt.
				gameEngine2 = new GameEngine(gameEngine, (GameEngine)gameEngine.slots[10], (GameEngine)gameEngine.slots[9], b, 90);
                gameEngine.slots[23] = gameEngine2;
            }
            else {
                Util.resetScreen(b, (GameEngine)gameEngine.slots[23]);
            }
            Util.openScreen((GameEngine)gameEngine.slots[23], true, gameEngine);

            // Code 14 alone sets value 3000 at int index 2 of the shared screen, after the screen
            // has been opened.
            if ( b == 14 )
              setInt(2, 3000, (GameEngine)gameEngine.slots[23]);

            break;
        }
        
        case 17: {
            if ((GameEngine)gameEngine.slots[24] == null) {
				gameEngine2 = new GameEngine(gameEngine, (GameEngine)gameEngine.slots[10], (GameEngine)gameEngine.slots[9]);
                gameEngine.slots[24] = gameEngine2;
            }
            Util.openScreen((GameEngine)gameEngine.slots[24], true, gameEngine);
            break;
        }
        
        case 7: {
            if ((GameEngine)gameEngine.slots[14] == null) {
				gameEngine2 = new GameEngine(gameEngine, (GameEngine)gameEngine.slots[10], (GameEngine)gameEngine.slots[9], (byte) 7, 79);
                gameEngine.slots[14] = gameEngine2;
            }
            Util.openScreen((GameEngine)gameEngine.slots[14], true, gameEngine);
            return;
        }
        
        case 8:
        case 9:
        case 10:
        case 11: {
            if ((GameEngine)gameEngine.slots[13] == null) {
				// Codes 8 to 11 share one screen built with flag value 158, which handleFlagChange
				// treats as the group whose round 8 to 11 activates it.
				gameEngine2 = new GameEngine(gameEngine, (GameEngine)gameEngine.slots[10], (GameEngine)gameEngine.slots[9], b, 158);
                gameEngine.slots[13] = gameEngine2;
            }
            else {
                Util.resetScreen(b, (GameEngine)gameEngine.slots[13]);
            }
            Util.openScreen((GameEngine)gameEngine.slots[13], true, gameEngine);
            return;
        }
        
    	}
    }
    
    public static void resetRound(GameEngine gameEngine) {
        activateSlot(0, gameEngine);
        Util.resetChildren((GameEngine)gameEngine.slots[0]);
        GameLogic.setFlagState(false, (GameEngine)gameEngine.slots[2]);
    }
    
    
    public static void rebuildTable(final GameEngine gameEngine, GameEngine gameEngine2) {
        switch (gameEngine2.flags) {
            case 114: {
                rebuildTable(gameEngine, (GameEngine)gameEngine2.slots[8]);
                final GameEngine[] array = (GameEngine[])gameEngine2.slots[10];
                final GameEngine gameEngine3 = (GameEngine)gameEngine2.slots[8];
                // Ten entries are read in order. An entry whose index is -1 or lower is dropped,
                // and the rest are linked to the child named by their flag 2.
                for (int i = 0; i < 10; ++i) {
                    array[i] = new GameEngine(gameEngine, 1);
                    if (GameCore.getIndex(array[i]) <= -1) {
                        array[i] = null;
                        array[i] = null;
                    }
                    else {
                        final byte b = (byte)GameLogic.checkFlag(2, array[i]);
                        if (-1 != b) {
                            final GameEngine child = getChildAt(b, gameEngine3);
                            final GameEngine gameEngine4 = array[i];
                            child.slots[9] = null;
                            child.slots[9] = gameEngine4;
                            GameCore.invalidate(child);
                        }
                    }
                }
                // The bytes that follow are read in a fixed order: state, levels, round, index and
                // two child indices. Changing the order would break reading of existing saved
                // data.
                Util.loadState(gameEngine, gameEngine2);
                final GameEngine gameEngine5 = (GameEngine)gameEngine2.slots[14];
                GameLogic.setLevels(readInt(gameEngine), gameEngine5);
                gameEngine2.round = (short) ((GameLogic.readByte(gameEngine) != 0) ? 1 : 0);
                gameEngine2.index = (short)GameLogic.readByte(gameEngine);
                final GameEngine child2 = getChildAt(GameLogic.readByte(gameEngine), (GameEngine)gameEngine2.slots[8]);
                gameEngine2.slots[13] = child2;
                gameEngine2.slots[12] = getChildAt(GameLogic.readByte(gameEngine), (GameEngine)gameEngine2.slots[8]);
                break;
            }
            case 42: {
                GameLogic.applyFlag(gameEngine, gameEngine2);
                break;
            }
            case 152: {
                GameCore.loadSnapshot(gameEngine, gameEngine2);
                break;
            }
            case 116: {
                GameLogic.applyFlag(gameEngine, gameEngine2);
                GameCore.invalidate(gameEngine2);
                break;
            }
            case 105: {
                ((Slot)gameEngine2.slots[14]).kind = GameLogic.readByte(gameEngine);
                ((Slot)gameEngine2.slots[14]).value = readInt(gameEngine);
                GameLogic.applyFlag(gameEngine, gameEngine2);
                GameCore.invalidate(gameEngine2);
                break;
            }
            case 47: {
                Util.loadState(gameEngine, gameEngine2);
                break;
            }
            default: {
                GameCore.loadSnapshot(gameEngine, gameEngine2);
                setInt(4, GameLogic.readByte(gameEngine), gameEngine2);
                // The default case reads five bytes into slots[4] and then five into slots[5],
                // then stage, matching the order of the saved stream.
                for (int j = 0; j < 5; ++j) {
                    ((byte[])gameEngine2.slots[4])[j] = (byte)GameLogic.readByte(gameEngine);
                }
                for (int k = 0; k < 5; ++k) {
                    ((byte[])gameEngine2.slots[5])[k] = (byte)GameLogic.readByte(gameEngine);
                }
                gameEngine2.stage = GameLogic.readByte(gameEngine);
            }
        }
    }
    
    
public static void applyMode(final int n) {
	// Nothing happens when the mode is already n. Otherwise the step runs first with false and
	// then with true.
	if (GameCore.getIntAt(1, GameCore.mainEngine) != n) {
			stepAction(n, false, GameCore.mainEngine);
			stepAction(n, true, GameCore.mainEngine);
    }
}

    public static void handleBet(GameEngine gameEngine) {

        int c;

        if (GameCore.getIntAt(2, (GameEngine) gameEngine.slots[17]) == 1) {

            // The step counter in int 3 grows by one on each call while the option equals 1, and
            // is capped at 20.
            int n = GameLogic.checkFlag(3, (gameEngine)) + 1;
            setInt(3, n, (gameEngine));
            c = ((n < 20) ? n : 20);
            setInt(3, c, gameEngine);

           int l = 0;

           // The increment is flag 5 times (1 + max(0, steps - 3)). For example, with flag 5 equal
           // to 10 and 6 steps, that is 10 + 10 * 3 = 40. It is negated when flag 1 equals 3.
           l = GameLogic.checkFlag(5, (gameEngine)) +
               GameLogic.checkFlag(5, (gameEngine)) *
               (((c = GameLogic.checkFlag(3, (gameEngine)) - 3) < 0) ? 0 : c);

           if (GameLogic.checkFlag(1, (gameEngine)) == 3)
              l *= -1;

           // A positive step moves toward the value of slots[13] and stops there; a value already
           // at or past it wraps to the value of slots[14]. A negative step does the reverse.
           if (l > 0) {
           if (GameLogic.checkFlag(4, gameEngine) < ((Slot) gameEngine.slots[13]).value) {
               setInt(4, GameLogic.checkFlag(4, gameEngine) + l, gameEngine);
               if (GameLogic.checkFlag(4, gameEngine) > ((Slot) gameEngine.slots[13]).value)
                   setInt(4, ((Slot) gameEngine.slots[13]).value, gameEngine);
           } else
               setInt(4, ((Slot) gameEngine.slots[14]).value, gameEngine);
            }
            else {
                if (GameLogic.checkFlag(4, gameEngine) > ((Slot) gameEngine.slots[14]).value) {
                    setInt(4, GameLogic.checkFlag(4, gameEngine) + l, gameEngine);
                    if (GameLogic.checkFlag(4, gameEngine) < ((Slot) gameEngine.slots[14]).value)
                        setInt(4, ((Slot) gameEngine.slots[14]).value, gameEngine);
                } else
                    setInt(4, ((Slot) gameEngine.slots[13]).value, gameEngine);
            }

            GameEngine gameEngine5 = ((GameEngine[]) gameEngine.slots[18])[3];
            Util.setText(new ShortSeq(GameLogic.checkFlag(4, gameEngine)), gameEngine5);
            // Int 2 is set to 250 after each adjustment.
            setInt(2, 250, gameEngine);
        }
    }
    
    
public static void attachSlot(final GameEngine gameEngine, final int n, final GameEngine gameEngine3) {
final GameEngine parent = gameEngine;
gameEngine3.slots[1] = parent;
setInt(0, n, gameEngine3);
gameEngine3.index = 0;
gameEngine3.round = 0;
}

    
    public static void resetLevel(final GameEngine gameEngine) {
        switch (gameEngine.flags) {
            case 88: {
                gameEngine.slots[0] = null;
                // The five booleans start out false because that is Java's default for a new
                // array; the loop only sets them again.
                gameEngine.slots[0] = new boolean[5];
                for (int i = 0; i < 5; ++i) {
                    ((boolean[])gameEngine.slots[0])[i] = false;
                }
                break;
            }
            case 186: {
                gameEngine.round = (short)0;
                gameEngine.stage = -1;
                break;
            }
            case 82: {
                clearCounters(((GameEngine[])gameEngine.slots[6])[0]);
                resetLevel((GameEngine)gameEngine.slots[11]);
                resetLevel((GameEngine)gameEngine.slots[10]);
                gameEngine.slots[2] = null;
                final GameEngine gameEngine2 = new GameEngine(98);
               	gameEngine.slots[2] = gameEngine2;
                gameEngine.slots[21] = null;
                final GameEngine gameEngine3 = new GameEngine(139);
                gameEngine.slots[21] = gameEngine3;
                gameEngine.slots[23] = null;
                final GameEngine gameEngine4 = new GameEngine(88);
                gameEngine.slots[23] = gameEngine4;
                break;
            }
            case 51: {
                setInt(1, 5, gameEngine);
                setInt(3, 5, gameEngine);
                gameEngine.stage = 0;
                setInt(5, 4, gameEngine);
                setInt(4, 0, gameEngine);
                setInt(6, 0, gameEngine);
                setInt(2, 0, gameEngine);
                setInt(0, 0, gameEngine);
                setInt(7, 0, gameEngine);
                break;
            }
            case 124: {
                resetLevel((GameEngine)gameEngine.slots[12]);
                bindSlot(4, (GameEngine[])((GameEngine)GameLogic.getSharedInstance().slots[12]).slots[6]);
                final GameEngine[] array = (GameEngine[])((GameEngine)gameEngine.slots[12]).slots[6];
                bindSlot(0, array);
                bindSlot(1, array);
                bindSlot(5, array);
                bindSlot(6, array);
                bindSlot(7, array);
                return;
            }
            default: {
                if (GameCore.isRootMode(gameEngine)) {
                    GameCore.resetCounters(gameEngine);
                    return;
                }
                Util.resetDefault(gameEngine);
            }
        }
    }
    
    
    public static void clearCounters(final GameEngine gameEngine) {
        for (int i = 0; i < GameLogic.checkFlag(0, gameEngine); ++i) {
            GameLogic.setFlag(false, ((GameEngine[])gameEngine.slots[1])[i]);
        }
    }
    
    private static void handleFlagChange_refresh(GameEngine gameEngine) {
        // The refresh applies state 4 before updating the layout and the label text.
        applyState((byte) 4, gameEngine);
        if (gameEngine.flags != 48) {
            GameLogic.setFlagChanged(true, (GameEngine) gameEngine.slots[7]);
        }
        else {
            GameEngine option0 = GameCore.getChildNode(0, (GameEngine) gameEngine.slots[17]);
            // Each option stays enabled only while its counter is zero: option 0 with lastBet,
            // option 1 with seat, and option 2 with count.
            setEnabled(gameEngine.lastBet == 0, option0);
            if (gameEngine.lastBet != 0) {
                GameLogic.setFlagChanged(false, ((GameEngine[]) gameEngine.slots[18])[1]);
            }
            GameEngine option1 = GameCore.getChildNode(1, (GameEngine) gameEngine.slots[17]);
            setEnabled(gameEngine.seat == 0, option1);
            GameLogic.setFlagChanged(gameEngine.seat == 0, ((GameEngine[]) gameEngine.slots[18])[3]);
            GameEngine option2 = GameCore.getChildNode(2, (GameEngine) gameEngine.slots[17]);
            setEnabled(gameEngine.count == 0, option2);
            GameLogic.setFlagChanged(gameEngine.count == 0, ((GameEngine[]) gameEngine.slots[18])[4]);
            GameLogic.setFlagChanged(true, (GameEngine) gameEngine.slots[7]);
        }
        GameCore.updateLayout(gameEngine);
        // The label is updated unless the screen has flag value 90 and round 18.
        if (gameEngine.flags != 90) {
            GameEngine label = (GameEngine) gameEngine.slots[5];
            ShortSeq text = GameCore.getLabel(gameEngine);
            int style = GameLogic.getTextStyle(gameEngine);
            Util.setText(text, label);
            GameCore.setTextStyle(style, label);
        }
        else if ((byte) gameEngine.round != 18) {
            GameEngine label = (GameEngine) gameEngine.slots[5];
            ShortSeq text = GameCore.getLabel(gameEngine);
            int style = GameLogic.getTextStyle(gameEngine);
            Util.setText(text, label);
            GameCore.setTextStyle(style, label);
        }
        Util.finishRefresh(gameEngine);
    }
    
    public static void shutdown(final texasholdemDeluxe texasholdemDeluxe) {
        // The destroyed flag is set and progress is saved before any platform request, so data is
        // written even if opening the exit URL fails. Exceptions from that request are ignored.
        texasholdemDeluxe.destroyed = true;
        saveProgress(GameCore.mainEngine);
        GameCore.writeRecord(getSaveData());
        System.gc();
        if (texasholdemDeluxe.openUrlOnExit) {
            try {
                texasholdemDeluxe.platformRequest(texasholdemDeluxe.exitUrl);
            }
            catch (Exception ex) {}
        }
        texasholdemDeluxe.notifyDestroyed();
    }
    
    public static void removeSlot(final byte b, final GameEngine gameEngine) {
        // The id flag is read before the parent is detached, because the id is released only after
        // the entry has been unlinked.
        final GameEngine parent = (GameEngine)((GameEngine[])gameEngine.slots[0])[b].slots[3];
        boolean flag = false;
        if (GameCore.hasId(parent)) {
            flag = true;
        }
        Util.detach(parent);
        Util.removeFrom(parent, (GameEngine)GameLogic.getSharedInstance().slots[8]);
        final GameEngine previous = (GameEngine)gameEngine.slots[1];
        final GameEngine gameEngine2 = ((GameEngine[])gameEngine.slots[0])[b];
        // unlink the entry from its neighbours
        if (gameEngine2 != null) {
            final GameEngine next = (GameEngine)gameEngine2.slots[2];
            final GameEngine gameEngine3 = (GameEngine)gameEngine2.slots[1];
            if (gameEngine3 != null) {
                gameEngine3.slots[2] = next;
                gameEngine2.slots[1] = null;
            }
            if (next != null) {
                next.slots[1] = gameEngine3;
                gameEngine2.slots[2] = null;
            }
            else {
                // When the removed entry has no next node it was the tail, so the list head in
                // previous.slots[0] moves back to its predecessor.
                previous.slots[0] = gameEngine3;
            }
        }
        // The engine is removed from the shared container once its list becomes empty.
        if ((GameEngine)((GameEngine)gameEngine.slots[1]).slots[0] == null) {
            Util.removeFrom(gameEngine, (GameEngine)GameLogic.getSharedInstance().slots[8]);
        }
        if (flag) {
            Util.releaseId(GameLogic.checkFlag(0, ((GameEngine[])gameEngine.slots[0])[b]), (GameEngine)((GameEngine)GameLogic.getSharedInstance().slots[12]).slots[5]);
        }
    }
    
    public static short getStatus(final GameEngine gameEngine) {
        // Engines with flag value 72 report stage as their status; all others report round.
        if (gameEngine.flags != 72) {
            return gameEngine.round;
        }
        return gameEngine.stage;
    }

    // Repeats the source region as tiles over the given area, clipped to the target's bounds.
    public static void drawTiled(GameEngine gameEngine, short tileWidth, short tileHeight, short offsetX, short offsetY,
            short srcX, short srcY, short srcWidth, short srcHeight, short x, short y, short width, short height,
            int transform, GameEngine target) {
        boolean mirrorX = GameLogic.isMirrored(transform);
        boolean mirrorY = isPageMode(transform);
        short originX = target.phase;
        short originY = target.seat;
        short left = (short) (x + originX);
        short top = (short) (y + originY);
        int clipRight = target.index + target.lastBet;
        int right = left + width;
        int clipBottom = target.count + target.round;
        int bottom = top + height;
        if (target.index > left) {
            left = target.index;
        }
        if (target.count > top) {
            top = target.count;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        // Nothing is drawn when the clipped area is empty in either direction.
        short visibleWidth = (short) (right - left);
        short visibleHeight = (short) (bottom - top);
        if (visibleWidth > 0) {
            if (visibleHeight <= 0) {
                return;
            }
            int startX = left - originX;
            int endX = startX + visibleWidth;
            int rowY = top - originY;
            int endY = rowY + visibleHeight;
            int rowStep;
            for (; rowY < endY; rowY += rowStep) {
                // The position inside the current tile is taken from the unclipped start y, so
                // tiles stay aligned to the requested area even when the top is clipped. Each step
                // advances only to the end of the current tile or the end of the area, whichever
                // comes first.
                int inTileY = (rowY - y) % tileHeight;
                int rowEnd;
                if (tileHeight < (rowEnd = endY - rowY + inTileY)) {
                    rowEnd = tileHeight;
                }
                rowStep = rowEnd - inTileY;
                int padTop;
                // offsetY places the source image inside a tile. Rows above it are skipped as
                // padding, and rows past offsetY + srcHeight produce a zero height, so the gap
                // between tiles is left blank.
                if ((padTop = offsetY - inTileY) < 0) {
                    padTop = 0;
                }
                int srcRow;
                if ((srcRow = inTileY - offsetY) < 0) {
                    srcRow = 0;
                }
                int srcRowEnd;
                if (srcHeight < (srcRowEnd = rowEnd - offsetY)) {
                    srcRowEnd = srcHeight;
                }
                int rowHeight;
                if ((rowHeight = srcRowEnd - srcRow) < 0) {
                    rowHeight = 0;
                }
                // When mirrored, the source row is counted from the bottom edge, so the visible
                // slice comes from the opposite end of the source.
                if (mirrorY) {
                    srcRow = srcHeight - srcRowEnd;
                }
                int colStep;
                for (int colX = startX; colX < endX; colX += colStep) {
                    int inTileX = (colX - x) % tileWidth;
                    int colEnd;
                    if (tileWidth < (colEnd = endX - colX + inTileX)) {
                        colEnd = tileWidth;
                    }
                    colStep = colEnd - inTileX;
                    int padLeft;
                    if ((padLeft = offsetX - inTileX) < 0) {
                        padLeft = 0;
                    }
                    int srcCol;
                    if ((srcCol = inTileX - offsetX) < 0) {
                        srcCol = 0;
                    }
                    int srcColEnd;
                    if (srcWidth < (srcColEnd = colEnd - offsetX)) {
                        srcColEnd = srcWidth;
                    }
                    int colWidth;
                    if ((colWidth = srcColEnd - srcCol) < 0) {
                        colWidth = 0;
                    }
                    if (mirrorX) {
                        srcCol = srcWidth - srcColEnd;
                    }
                    // stage is 1 while the tile pieces are drawn and is set back to 0 after the
                    // loop. It is set only when something is drawn.
                    target.stage = 1;
                    GameCore.drawCard(gameEngine, (short) (colX + padLeft), (short) (rowY + padTop), (short) (srcX + srcCol),
                            (short) (srcY + srcRow), (short) colWidth, (short) rowHeight, transform, target);
                }
            }
            target.stage = 0;
        }
    }
    
    public static void setShortSlot(final int n, final int n2, final GameEngine gameEngine) {
        // The short array in slots[10] is allocated before it is written.
        GameCore.allocateShorts(1, 0, gameEngine);
        ((short[])gameEngine.slots[10])[n] = (short)n2;
    }
    
    public static void updateHistogram(final GameEngine gameEngine) {
        final int i = Util.countWithState((byte)4, gameEngine);
        // Row 0 of the table starts with every value. With no entries in state 4, a single level
        // is recorded.
        resetHistogram(gameEngine);
        for (int j = 0; j < GameLogic.checkFlag(2, gameEngine); ++j) {
            ((int[][])gameEngine.slots[3])[0][j] = ((int[])gameEngine.slots[2])[j];
        }
        if (i == 0) {
            setInt(3, 1, gameEngine);
            return;
        }
        final int[] array = new int[GameLogic.checkFlag(2, gameEngine)];
        int n = 0;
        for (byte b = 0; b < GameLogic.checkFlag(2, gameEngine); ++b) {
            if (GameCore.getActionCode(getChildAt(b, gameEngine)) == 4) {
                array[n] = ((int[])gameEngine.slots[2])[b];
                ++n;
            }
        }
        GameLogic.sortDescending(array, i);
        int k = 0;
        for (int l = 0; l < i; ++l) {
            // This removes duplicates from the sorted values of the entries in state 4, leaving k
            // distinct values.
            if (l == 0 || array[k - 1] != array[l]) {
                array[k++] = array[l];
            }
        }
        int n2 = k;
        GameLogic.sortDescending(array, k);
        final int[] array2 = new int[GameLogic.checkFlag(2, gameEngine)];
        for (int n3 = 0; n3 < GameLogic.checkFlag(2, gameEngine); ++n3) {
            array2[n3] = ((int[])gameEngine.slots[2])[n3];
        }
        GameLogic.sortDescending(array2, GameLogic.checkFlag(2, gameEngine));
        setInt(3, n2, gameEngine);
        // An extra level is added when the largest value of all entries exceeds the largest value
        // among the state 4 entries.
        if (array2[0] > array[0]) {
            setInt(3, GameLogic.checkFlag(3, gameEngine) + 1, gameEngine);
        }
        for (int n4 = 0; n4 < GameLogic.checkFlag(3, gameEngine) - 1; ++n4) {
            // Each level takes the difference between neighbouring distinct values, starting from
            // the smallest. Whatever is left above that amount moves into the next row. For
            // example, values 100 and 40 split into 40 and 60.
            final int n5 = array[n2 - n4 - 1] - ((n4 == 0) ? 0 : array[n2 - n4]);
            for (int n6 = n4, n7 = 0; n7 < GameLogic.checkFlag(2, gameEngine); ++n7) {
                if (((int[][])gameEngine.slots[3])[n6][n7] - n5 > 0) {
                    ((int[][])gameEngine.slots[3])[n6 + 1][n7] = ((int[][])gameEngine.slots[3])[n6][n7] - n5;
                    ((int[][])gameEngine.slots[3])[n6][n7] = n5;
                }
            }
        }
    }
}
