import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The player's progress: the bankroll and settings kept across a restart, the round-end stages
 * of the result screen (table unlocks and achievements) and the bankroll code panel.
 */
public class ProgressTest {
    private static GameEngine newGameState() {
        GameCore.rootNode = new GameEngine(9);
        GameCore.current = new GameEngine(new int[] {176, 206, 24}, 151);
        GameCore.currentState = new GameEngine(124);
        // The game state is slot 12 of the root engine, which rests on the three statics set here.
        return (GameEngine) GameLogic.getRootEngine().slots[12];
    }

    // Ticks the result screen once; a result action it starts shows a popup, whose set-up stops
    // where the layout is absent. It is closed as the screen's tick closes a shown popup once its
    // layout is in (GameLogic.handleNodeType), which hands the index back (GameLogic.afterExecute,
    // which then stops at the screen's absent button, slot 20); the action is returned.
    private static int tick(GameEngine screen) {
        // Stays -1 when the tick starts no action.
        int action = -1;
        try {
            DrawCommands.update(0, 10, screen);
        } catch (NullPointerException absentLayout) {
            // Read as a signed byte, so an index of -1 reads as -1.
            action = (byte) screen.index;
            try {
                GameLogic.handleNodeType((GameEngine) screen.slots[7]);
            } catch (NullPointerException absentButton) {
                // Closing the popup hands the index back, which then reads -1.
                assertEquals(-1, (byte) screen.index);
            }
        }
        return action;
    }

    @Test
    public void bankrollLanguageAndVolumeComeBackAfterARestart() throws Exception {
        Headless.main(new String[] {"texasholdemDeluxe"});
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // listRecordStores gives null when there are none; every store is deleted, so the boot
        // below can read only what this test writes.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        // MicroEmulator loads the game's classes through its own class loader: reached by reflection.
        Game game = new Game(midlet.getClass().getClassLoader());
        // The game thread must exist before the exit message, so it can be joined afterwards.
        final Object gameThread = waitForField(midlet, "gameThread");

        // All changes to the game state are made between acquireLock and releaseLock.
        game.call("GameCore", "acquireLock");
        Object gameState = game.slot(game.call("GameLogic", "getRootEngine"), 12);
        Object bankroll = game.slot(gameState, 2);
        game.call("DrawCommands", "setInt", 0, 123456, bankroll);
        game.call("DrawCommands", "setInt", 7, 2, bankroll);
        ((boolean[]) game.slot(bankroll, 1))[2] = true;
        game.call("Util", "applyLocale", (short) 15);
        Object player = game.slot(game.slot(gameState, 14), 1);
        player.getClass().getField("count").setShort(player, (short) 3);
        game.call("GameCore", "releaseLock");
        // Message 8, the game's own way out, writes the records.
        game.call("GameCore", "recordAction", (short) 8, (short) 0, (short) 0, (short) 0, midlet);
        ((Thread) gameThread).join(10000);

        // A fresh root and game state, as startApp builds them, then boot step 4 (the data the
        // boot needs before it is absent, so the step is run directly).
        game.set("GameCore", "rootNode", game.make(9));
        game.set("GameCore", "currentState", game.make(124));
        Object root = game.call("GameLogic", "getRootEngine");
        gameState = game.slot(root, 12);
        bankroll = game.slot(gameState, 2);
        // The fresh bankroll reads the default 500, so the values asserted later can only have
        // come back from the records.
        assertEquals(500, game.call("GameLogic", "getIntValue", 0, bankroll));
        Object steps = game.slot(gameState, 1);
        int[] stack = (int[]) game.slot(steps, 1);
        int top = 0;
        // No bound: if no entry is 4, the index runs off the array and the test fails.
        while (stack[top] != 4) {
            top++;
        }
        // Int 0 of the steps node is set to the place of step 4, and one tick of the root runs
        // that step.
        game.call("DrawCommands", "setInt", 0, top, steps);
        game.call("DrawCommands", "update", 0, 0, root);

        assertEquals(123456, game.call("GameLogic", "getIntValue", 0, bankroll));
        assertEquals(2, game.call("GameLogic", "getIntValue", 7, bankroll));
        boolean[] unlocked = (boolean[]) game.slot(bankroll, 1);
        // Entry 1 was never set and entry 2 was set before the restart, so only saved values come
        // back.
        assertTrue(unlocked[0] && !unlocked[1] && unlocked[2]);
        assertEquals((short) 15, game.call("GameLogic", "getCurrentIndex"));
        player = game.slot(game.slot(gameState, 14), 1);
        assertEquals((short) 3, player.getClass().getField("count").getShort(player));
    }

    @Test
    public void roundEndGrantsAPendingAchievementThenUnlocksTheNextTable() {
        GameEngine gameState = newGameState();
        GameEngine bankroll = (GameEngine) gameState.slots[2];
        GameEngine stats = (GameEngine) gameState.slots[21];
        GameEngine screen = new GameEngine(11, 1179684, 164);
        DrawCommands.setInt(0, 1000, bankroll);
        // Marks only entry 3 as pending.
        DrawCommands.markRange((byte) 3, (byte) 3, stats);
        // The stages before 4 wait on the screen's chip display, a part of its absent layout.
        GameCore.setLevelByte((byte) 4, screen);

        // The pending entry 3 yields action 12 + 3 = 15.
        assertEquals(12 + 3, tick(screen));
        assertTrue(((boolean[]) stats.slots[1])[3]);
        // Entry 3 is granted in slot 1, and slot 2 still reads false for it.
        assertFalse(((boolean[]) stats.slots[2])[3]);
        // The level table is absent, so every table's threshold reads 0: table 1 comes first.
        assertEquals(7 + 1, tick(screen));
        assertTrue(((boolean[]) bankroll.slots[1])[1]);
        assertFalse(((boolean[]) bankroll.slots[1])[2]);
        // At most six more ticks for the count to reach 8.
        for (int i = 0; i < 6 && (byte) screen.count != 8; i++) {
            tick(screen);
        }
        assertEquals(8, (byte) screen.count);
    }

    @Test
    public void bankrollCodeSetsTheChipsToTheNumberEntered() {
        GameEngine gameState = newGameState();
        GameEngine bankroll = (GameEngine) gameState.slots[2];
        GameEngine memory = (GameEngine) gameState.slots[3];
        GameEngine panel = new GameEngine(183);
        // A code of this test's own: keys 19, 18 (digits 2, 1), then four digits.
        GameCore.configure(14, new int[] {19, 18}, 2, 4, panel);
        ((GameEngine[]) gameState.slots[4])[14] = panel;

        // Key 0 held for three seconds opens the code entry.
        GameEngine screen = new GameEngine(11, 1179684, 164);
        DrawCommands.handleAction(memory, -120, 17, screen);
        DrawCommands.update(0, 3000, memory);
        assertTrue(memory.stage != 0);
        // Key 17 + n is digit n: after the code 19, 18, keys 21, 20, 19 and 18 enter 4, 3, 2, 1,
        // that is 4321.
        int[] keys = {19, 18, 17 + 4, 17 + 3, 17 + 2, 17 + 1};
        for (int i = 0; i < keys.length; i++) {
            DrawCommands.handleAction(memory, -120, keys[i], screen);
        }
        assertEquals(4321, GameLogic.getIntValue(0, bankroll));
        assertEquals(4321, GameLogic.getIntValue(5, bankroll));
        assertEquals(-1, GameLogic.getIntValue(8, bankroll));
    }

    private static Object waitForField(final Object owner, final String name) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Object value;
        // The field is read anew on each pass, since the MIDlet sets it from another thread.
        while ((value = owner.getClass().getField(name).get(owner)) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return value;
    }

    /** The game's classes as MicroEmulator loaded them. */
    private static final class Game {
        private final ClassLoader loader;

        Game(ClassLoader loader) {
            this.loader = loader;
        }

        Object call(String type, String name, Object... args) throws Exception {
            for (Method method : loader.loadClass(type).getMethods()) {
                // The first method whose name and argument types fit is called; the order of
                // getMethods is unspecified, so overloads of the same boxed shape are ambiguous.
                if (method.getName().equals(name) && fits(method.getParameterTypes(), args)) {
                    // Invoked with no target, so only static methods can be called.
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(type + "." + name);
        }

        Object make(int type) throws Exception {
            return loader.loadClass("GameEngine").getConstructor(int.class).newInstance(type);
        }

        Object slot(Object node, int index) throws Exception {
            // Uses the node's own class, so it works whichever loader loaded GameEngine.
            return ((Object[]) node.getClass().getField("slots").get(node))[index];
        }

        void set(String type, String field, Object value) throws Exception {
            loader.loadClass(type).getField(field).set(null, value);
        }

        private static boolean fits(Class<?>[] params, Object[] args) {
            if (params.length != args.length) {
                return false;
            }
            for (int i = 0; i < params.length; i++) {
                // Only int and short are boxed here; any other primitive parameter never fits, and
                // a null argument matches no parameter.
                Class<?> boxed = params[i] == int.class ? Integer.class : params[i] == short.class ? Short.class
                        : params[i];
                if (!boxed.isInstance(args[i])) {
                    return false;
                }
            }
            return true;
        }
    }
}
