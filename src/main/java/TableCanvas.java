/*
 * A full-screen canvas that turns platform events into queued actions and paints each frame. Key
 * presses and releases are queued as types 1 and 2, and showing the canvas resumes the MIDlet and
 * queues type 7. Painting holds the GameCore lock, draws through DrawCommands.drawFrame with the
 * Graphics stored in state slot 2, and then resets the redraw request (short 1 of the root engine)
 * that the MIDlet's loop checks before repainting.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TableCanvas extends Canvas {
    public boolean initialized;
    public short originX;

    public short originY;

    public short boundsWidth;

    public short boundsHeight;

    public int elapsed;

    public GameEngine state;

    public TableCanvas() {
        setFullScreenMode(true);
        state = GameCore.current;
    }

    public final void hideNotify() {
        Util.pauseApp(GameCore.app);
    }

    public final void showNotify() {
        GameCore.app.startOrResume();
        GameCore.recordAction((short) 7, (short) 0,
                (short) 0, (short) 0, GameCore.app);
    }

    public final void sizeChanged(int width, int height) {
    }

    public final void keyPressed(int keyCode) {
        // The key code is split into two shorts: the high 16 bits go in the first and the low 16
        // in the second, so a keyCode of -1 gives 0xFFFF in both.
        GameCore.recordAction((short) 1, (short) (keyCode >>> 16),
                (short) (keyCode & 0xffff), (short) 0, GameCore.app);
    }

    public final void keyReleased(int keyCode) {
        GameCore.recordAction((short) 2, (short) (keyCode >>> 16),
                (short) (keyCode & 0xffff), (short) 0, GameCore.app);
    }

    public final void paint(Graphics g) {
        GameCore.acquireLock();
        // Bounds are copied from slot 1 on the first paint only, so later changes to that array
        // are not seen here.
        if (!initialized) {
            short[] bounds = (short[]) GameCore.current.slots[1];
            originX = bounds[0];
            originY = bounds[1];
            boundsWidth = bounds[2];
            boundsHeight = bounds[3];
            initialized = true;
        }
        GameLogic.setBounds(originX, originY, boundsWidth, boundsHeight, state);
        state.slots[2] = g;

        GameEngine node = GameCore.current;
        // While int 0 is positive, each paint counts it down by one and sets a black colour and
        // clip over the bounds before drawing, then restores the earlier colour.
        if (GameLogic.getIntValue(0, node) > 0) {
            DrawCommands.setInt(0,
                    GameLogic.getIntValue(0, node) - 1, node);
            short[] rgb = {0, 0, 0};
            short[] bounds = (short[]) GameCore.current.slots[1];
            short bx = bounds[0];
            short by = bounds[1];
            short bw = bounds[2];
            short bh = bounds[3];
            int prevColor = ((Graphics) node.slots[2]).getColor();
            GameCore.setClip(bx, by, bw, bh, node);
            DrawCommands.setColor(rgb[0], rgb[1], rgb[2], node);
            Util.clipTo(bx, by, bw, bh, node);
            ((Graphics) node.slots[2]).setColor(prevColor & 0xFFFFFF);
        }
        DrawCommands.drawFrame(node, GameLogic
                .getRootEngine());
        DrawCommands.setShort(
                1, (short) 0, GameLogic
                .getRootEngine());

        GameCore.releaseLock();
        GameCore.enabled = false;
        // frameReady is set when a type-6 message ends a pause, and it is used up here once,
        // asking for one more redraw if the timer node's flag is set.
        if (GameCore.app.frameReady) {
            GameCore.enabled = true;
            GameEngine timer = (GameEngine) GameCore.rootNode.slots[1];
            if (DrawCommands.hasFlag(timer)) {
                DrawCommands.setShort(
                        1, (short) 1, GameLogic
                        .getRootEngine());
            }
            GameCore.app.frameReady = false;
        }
    }
}
