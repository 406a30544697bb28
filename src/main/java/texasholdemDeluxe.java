/*
 * A MIDlet that owns the game's lifecycle and main loop. The first start builds the shared root
 * and state nodes and starts a thread whose run method shows a TableCanvas, starts a GameEngine
 * thread, and loops every 10 ms until destroyed. Each pass drains keyQueue under the GameCore lock
 * and dispatches each message by type, advances game time unless paused, repaints when asked to,
 * and works through the pending nodes in rootNode slot 6.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class texasholdemDeluxe extends MIDlet implements Runnable {
    public long startTime = System.currentTimeMillis();

    /**
     * -1 means no pause start is recorded; any other value freezes the game clock at pauseStart -
     * startTime.
     */
    public long pauseStart = -1L;

    public volatile boolean destroyed;

    public volatile boolean pauseRequested;

    public volatile boolean paused;

    public Thread gameThread;

    // Read by DrawCommands.shutdown: when set, exitUrl is opened through platformRequest on exit.
    // Nothing in the present code sets them, so they keep their defaults (false, "").
    public boolean openUrlOnExit;

    public boolean restartSounds;

    public String exitUrl = "";

    /**
     * Counts the live entries in keyQueue, which holds up to 8 packed messages with the oldest at
     * index 0.
     */
    public int queueSize;

    public long[] keyQueue = new long[8];

    public boolean queueBlocked;

    /**
     * True from construction until run begins; together with a null gameThread it lets
     * startOrResume create the game thread only once.
     */
    public boolean readyToStart;

    public boolean frameReady;

    /**
     * For 2000 ms after this time the loop keeps asking for redraws; type-6 messages renew it.
     */
    public long lastInputTime;

    public texasholdemDeluxe() {
        lastInputTime = System.currentTimeMillis();
        Thread current = Thread.currentThread();
        GameCore.threads[GameCore.threadCount] = current;
        GameCore.threadCount++;
        readyToStart = true;
        GameCore.app = this;
    }

    public void startApp() {
        startOrResume();
    }

    public final void startOrResume() {
        // Resuming moves startTime forward by the time spent paused, so elapsed game time leaves
        // it out: a pause begun at 5,000 ms and ended at 8,000 ms adds 3,000.
        if (pauseStart != -1L) {
            startTime += System.currentTimeMillis() - pauseStart;
            pauseStart = -1L;
        }
        // The nodes are built before gameThread.start, so run finds GameCore.current, rootNode and
        // currentState already set.
        if (gameThread == null && readyToStart) {
            gameThread = new Thread(this);
            GameCore.threads[GameCore.threadCount] = gameThread;
            GameCore.threadCount++;
            GameCore.rootNode = new GameEngine(9);
            GameCore.rootNode.slots[7] = this;

            int[] bounds = {176, 206, 24};

            GameEngine node = new GameEngine(bounds, 151);

            GameCore.current = null;
            GameCore.current = node;

            GameCore.currentState = new GameEngine(124);
            gameThread.start();
        } else {
            // A repeat start while a pause is requested or in force queues a type-6 message for the
            // game thread instead of acting here.
            if (pauseRequested || paused) {
                GameCore.recordAction((short) 6, (short) 0,
                        (short) 0, (short) 0, this);
            }
        }
    }

    public void pauseApp() {
        Util.pauseApp(this);
    }

    public void destroyApp(boolean unconditional) {
        // The destroyed flag makes repeat calls do nothing, and it also ends the run loop.
        if (!destroyed) {
            destroyed = true;
            DrawCommands.checkTerminal(GameCore.currentState);
        }
    }

    public void run() {
        GameCore.currentView = new TableCanvas();
        GameCore.enabled = false;

        Display.getDisplay(this).setCurrent(GameCore.currentView);
        readyToStart = false;

        try {
            // If this second thread fails to start, the error is ignored and the loop still runs.
            new Thread(new GameEngine(this)).start();
        } catch (Exception e) {
        }

        while (!destroyed) {
            long now = System.currentTimeMillis();
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
            GameCore.acquireLock();

            while (queueSize > 0 && !queueBlocked) {
                long packed = keyQueue[0];
                // top 16 bits hold the message type, the next 32 bits its argument
                short msgType = (short) (packed >>> 48);
                // For packed 0x0001000000350000, msgType is 1 and param is 0x35.
                int param = (int) ((packed & 0xFFFFFFFF0000L) >>> 16);

                // The head is removed by shifting slots 1 to 7 down one place; with a single entry
                // only the count drops.
                if (queueSize > 1) {
                    for (int j = 0; j < 7; j++) {
                        keyQueue[j] = keyQueue[j + 1];
                    }
                }
                queueSize--;

                // Type 2 is a key release and type 1 a key press, and both map the raw code
                // through the current view; type 3 passes param to handleKey unmapped.
                switch (msgType) {
                    case 2: {
                        DrawCommands.releaseKey(DrawCommands.mapKey(param, GameCore.currentView));
                        continue;
                    }
                    case 6: {
                        lastInputTime = System.currentTimeMillis();
                        // Type 6 acts only while paused: it reactivates the timer node in rootNode
                        // slot 1 and then lets paint pick up frameReady.
                        if (paused) {
                            GameEngine node = (GameEngine) GameCore.rootNode.slots[1];

                            if (!GameLogic.isActive(node)) {
                                Util.setPaused(true, node);
                                if (DrawCommands.hasFlag(node)) {
                                    DrawCommands.setShort(
                                            1, (short) 1, GameLogic
                                            .getRootEngine());
                                }
                                GameCore.repaint(node);
                            }

                            node = (GameEngine) GameCore.rootNode.slots[1];
                            if (DrawCommands.isFlag5Set(node)) {
                                // Paused time is added to slots[9][0] from the start that type 5
                                // stored in slots[9][1], so a pause from 10,000 to 12,500 adds
                                // 2,500; the start is then cleared.
                                DrawCommands.setFlag5(false, node);
                                ((long[]) node.slots[9])[0] += System
                                        .currentTimeMillis()
                                        - ((long[]) node.slots[9])[1];
                                ((long[]) node.slots[9])[1] = 0L;
                            }

                            GameEngine mixer = DrawCommands.getSharedNode();
                            Util.tickNode(restartSounds, mixer);
                            try {
                                Thread.sleep(1L);
                            } catch (InterruptedException ex) {
                            }
                            // paused is cleared only after the node and timer updates, so the next
                            // pass resumes timing and repainting.
                            paused = false;
                            frameReady = true;
                        }
                        continue;
                    }
                    case 3: {
                        DrawCommands.handleKey(param);
                        continue;
                    }
                    case 1: {
                        DrawCommands.handleKey(DrawCommands.mapKey(param,
                                GameCore.currentView));
                        continue;
                    }
                    case 5: {
                        // Type 5 stamps the pause start only when flag 5 was not already set, so a
                        // repeated type 5 keeps the first start.
                        pauseRequested = false;
                        paused = true;

                        GameEngine node = (GameEngine) GameCore.rootNode.slots[1];
                        if (GameLogic.isActive(node)) {
                            Util.setPaused(false, node);
                            if (DrawCommands.hasFlag(node)) {
                                DrawCommands.setShort(
                                        1, (short) 1, GameLogic
                                        .getRootEngine());
                            }
                            GameCore.repaint(node);
                        }

                        node = (GameEngine) GameCore.rootNode.slots[1];
                        if (!DrawCommands.isFlag5Set(node)) {
                            DrawCommands.setFlag5(true, node);
                            ((long[]) node.slots[9])[1] = System
                                    .currentTimeMillis();
                            // Only a node whose typeId equals 124 passes on the -79 notification.
                            if (node.typeId != 124) {
                                continue;
                            }
                            Util.postEvent(-79,
                                    (GameEngine) ((GameEngine) node.slots[12]).slots[5]);
                        }
                        continue;
                    }
                    case 7: {
                        // Type 7 comes from TableCanvas.showNotify; it turns drawing back on and
                        // asks for a redraw.
                        GameCore.enabled = true;
                        GameEngine node = GameLogic.getRootEngine();
                        if (DrawCommands.hasFlag(node)) {
                            DrawCommands.setShort(
                                    1, (short) 1, GameLogic
                                    .getRootEngine());
                        }
                        continue;
                    }
                    case 8: {
                        Util.clearAll();
                        DrawCommands.shutdown(GameCore.app);
                        continue;
                    }
                    default:
                        continue;
                }
            }

            // Clearing queueBlocked here makes a block last only until the end of the current
            // drain.
            queueBlocked = false;
            GameCore.releaseLock();
            // While paused, timing and repainting are skipped and the loop polls
            // every 100 ms.
            if (paused) {
                try {Thread.sleep(100L);} catch (Exception e) {
                }
                continue;
            }
            GameCore.acquireLock();
            TableCanvas canvas = GameCore.currentView;
            // Once pauseStart is recorded, elapsedTime stops changing, so after the first frozen
            // pass delta is 0 and no tick runs.
            int elapsedTime = (pauseStart == -1L)
                    ? (int) (System.currentTimeMillis() - startTime)
                    : (int) (pauseStart - startTime);
            // delta is the time since the last pass: an elapsed time of 1,030 after 1,000 gives
            // 30.
            int delta = elapsedTime - canvas.elapsed;
            if (delta > 0) {
                GameCore.acquireLock();
                GameCore.releaseLock();
                // A delta at or above GameCore.maxTickGap is skipped entirely, so a long stall does
                // not advance the game in one jump.
                if (delta < GameCore.maxTickGap) {
                    GameEngine node = GameLogic.getRootEngine();
                    int parentIdx = GameCore.getIntAt(1, node);
                    int accumulated = GameCore.getIntAt(0, node);
                    // While parentIdx is non-zero, int 0 gathers delta, and once it passes 150 the
                    // -119 event goes along the chain in slot 6 and the count restarts at 0, so
                    // 140 plus 20 gives 160 and fires. Integer.MAX_VALUE is replaced by -350
                    // instead of having delta added to it.
                    if (parentIdx != 0) {
                        if (accumulated == Integer.MAX_VALUE) {
                            accumulated = -350;
                        } else {
                            accumulated += delta;
                            if (accumulated > 150) {
                                int idx = GameLogic.resolveIndex(
                                        parentIdx, node);
                                GameLogic.applyToChain((GameEngine) node.slots[6],
                                        -119, idx, (GameEngine) node.slots[6]);
                                accumulated = 0;
                            }
                        }
                    }
                    GameCore.setIntAt(0, accumulated, node);
                    DrawCommands.update(elapsedTime, delta, (GameEngine) node.slots[8]);
                }
            }

            // canvas.elapsed is stored even when a large gap skipped the tick, so the next delta
            // is measured from now.
            canvas.elapsed = elapsedTime;
            GameCore.enabled = true;
            GameCore.releaseLock();
            if (destroyed) {
                return;
            }
            if (now - lastInputTime < 2000L) {
                GameCore.enabled = true;
                GameEngine node = GameLogic.getRootEngine();
                if (DrawCommands.hasFlag(node)) {
                    DrawCommands.setShort(
                            1, (short) 1, GameLogic
                            .getRootEngine());
                }
            }
            // Short 1 of the root engine is the redraw request; paint resets it to 0, so a frame
            // is drawn only while something keeps setting it.
            if (GameCore.enabled && GameLogic.getShortValue(1, GameLogic
                    .getRootEngine()) != 0) {
                ((Canvas) GameCore.currentView).repaint();
                // serviceRepaints blocks until paint returns, and any exception it throws is
                // ignored.
                try {
                    ((Canvas) GameCore.currentView).serviceRepaints();
                } catch (Exception e) {
                }
            }
            GameCore.acquireLock();
            Vector queue = (Vector) GameCore.rootNode.slots[6];
            // Pending nodes are handled in order: each head is loaded and removed only once
            // isResolved reports it done, and an unresolved head stops the walk until the next
            // pass, holding back the nodes behind it.
            while (!queue.isEmpty()) {
                GameEngine head = (GameEngine) queue.elementAt(0);
                GameCore.loadState(head);
                if (!GameCore.isResolved(head)) {
                    break;
                }
                queue.removeElement(head);
            }

            GameCore.releaseLock();
        }
    }
}
