import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The screen manager (type 62) under MicroEmulator's headless mode: boot step 7's event opens the
 * first screen, a screen's choice queues the next one, a list's choice reaches the popup of its
 * screen, and a key reaches the list of the screen that has the focus. The game's classes come
 * from MicroEmulator's class loader and are reached by reflection; the game lock is held while
 * the game's state is touched.
 */
public class ScreensTest {
    /**
     * The game's classes and their statics come from the loader found in boot(), so every lookup
     * below goes through cls() and never through the test's own class path.
     */
    private MIDlet midlet;
    private ClassLoader loader;
    private Displayable canvas;

    @Before
    public void boot() throws Exception {
        Headless.main(new String[] {"texasholdemDeluxe"});
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        final MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        // Wait until the game thread has put a displayable on the display; the canvas taken next
        // is that displayable.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return access.getDisplayAccess() != null && access.getDisplayAccess().getCurrent() != null;
            }
        });
        canvas = access.getDisplayAccess().getCurrent();
        final Field elapsed = canvas.getClass().getField("elapsed");
        // An elapsed time above zero shows the main loop has finished at least one pass, so each
        // test starts after boot has run.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return elapsed.getInt(canvas) > 0;
            }
        });
    }

    @After
    public void end() throws Exception {
        // The game lock may still be held here: the game ends under it (destroyApp takes it
        // again), so the loop's next pass finds the MIDlet destroyed.
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        // lockOwner is compared by identity with this thread. Each unlock gives up one hold, so
        // this runs until the thread holds none, whether the test ended locked, unlocked or failed
        // midway.
        Field owner = cls("GameCore").getDeclaredField("lockOwner");
        owner.setAccessible(true);
        while (owner.get(null) == Thread.currentThread()) {
            unlock();
        }
    }

    @Test
    public void bootStepSevenOpensTheSplashAndTheManagerTicks() throws Exception {
        // The lock is taken before the event is posted, so the loop cannot tick the new screen or
        // load its layout before the asserts read it.
        lock();
        Object manager = postBootEvent();
        // After the event, slot 1 holds the screen coming in and slot 4 holds the view the main
        // loop ticks.
        Object splash = slots(manager)[1];
        Object view = slots(manager)[4];
        assertEquals(20, typeId(splash));
        assertTrue(updateList().contains(view));

        // Two ticks of the manager, as the main loop gives them through its view: the splash is
        // set up (state 0) and asks for its layout, which it then waits for (state 1). The lock
        // is kept, so the loop neither ticks nor loads meanwhile.
        Method update = cls("DrawCommands").getMethod("update", int.class, int.class, cls("GameEngine"));
        update.invoke(null, 0, 10, view);
        update.invoke(null, 10, 10, view);
        assertEquals(1, ((Integer) cls("GameCore").getMethod("getState", cls("GameEngine")).invoke(null, splash)).intValue());
        assertEquals(127, typeId(slots(splash)[5]));
        // The splash is still the screen coming in. Its layout never arrives while the lock is
        // held, so the manager does not move it on.
        assertSame(splash, slots(manager)[1]);
        assertTrue(updateList().contains(view));
    }

    @Test
    public void aScreensChoiceQueuesTheNextScreenAndAListsChoiceReachesItsPopup() throws Exception {
        lock();
        Object manager = postBootEvent();
        Object splash = slots(manager)[1];

        // A menu item is released (-125, arg 0) in the splash's content view, which passes it
        // to the screen it shows (slot 5, linked as GameLogic.ensureBuffers does); the item's
        // code is template -16.
        Object content = node(200);
        slots(content)[5] = splash;
        Object item = node(173);
        setShort(5, -16, item);
        chain(item, -125, 0, content);
        // The next screen is queued in slot 2, type 134, while the splash stays in slot 1.
        assertEquals(134, typeId(slots(manager)[2]));
        assertSame(splash, slots(manager)[1]);

        // A popup opened on the screen (its set-up stops where its layout is absent, the popup
        // shown, its code the screen's stage) takes a choice in a list (-111): it closes, and the
        // screen's action is then cleaned up (GameLogic.afterExecute: no popup open, stage -1).
        Object popup = cls("GameEngine").getConstructor(cls("GameEngine"), cls("GameEngine"), cls("GameEngine"), byte.class, int.class)
                .newInstance(splash, slots(splash)[10], slots(splash)[9], (byte) 7, 79);
        try {
            // Without a layout the popup's set-up throws partway. If it returns normally instead,
            // index is not checked here.
            cls("Util").getMethod("openScreen", cls("GameEngine"), boolean.class, cls("GameEngine")).invoke(null, popup, true, splash);
        } catch (InvocationTargetException absentLayout) {
            assertEquals(4, field(popup, "index"));
        }
        assertEquals(7, field(splash, "stage"));
        Object list = node(68);
        // The list's ints are its slot 5: int 1 is the item count (3) and int 2 is the current
        // item (2).
        ints(list)[1] = 3;
        ints(list)[2] = 2;
        chain(list, -111, 1, splash);
        // The list's current item, 2, is what the closed popup received.
        assertEquals(2, ((int[]) slots(popup)[0])[0]);
        assertEquals(0, field(popup, "index"));
        assertNull(slots(splash)[7]);
        assertEquals(-1, field(splash, "stage"));
    }

    @Test
    public void aKeyMovesTheListOfTheScreenThatHasTheFocus() throws Exception {
        lock();
        // A -16 screen is built with no parent; assignOwner then gives it the focus.
        Object screen = cls("DrawCommands").getMethod("createTemplate", int.class, cls("GameEngine")).invoke(null, -16, null);
        // The list the screen shows (slot 15): a vertical list (short 1) of three enabled
        // items, the first one current.
        Object list = node(68);
        setShort(1, 1, list);
        Object items = java.lang.reflect.Array.newInstance(cls("GameEngine"), 3);
        for (int i = 0; i < 3; i++) {
            Object item = node(173);
            setShort(1, 1, item);
            java.lang.reflect.Array.set(items, i, item);
        }
        slots(list)[6] = items;
        ints(list)[1] = 3;
        ints(list)[2] = 0;
        slots(screen)[15] = list;
        // What the manager does for a screen that has started (state 5).
        Object root = cls("GameLogic").getMethod("getRootEngine").invoke(null);
        cls("GameLogic").getMethod("assignOwner", cls("GameEngine"), cls("GameEngine")).invoke(null, root, screen);
        assertSame(screen, slots(root)[6]);
        // The lock is released so the main loop can take the key from the queue and pass it on.
        unlock();

        // The DOWN game action is mapped to this device's key code, so the test does not depend on
        // any one keypad layout.
        int down = ((Canvas) canvas).getKeyCode(Canvas.DOWN);
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, down);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, down);
        final Object moved = list;
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The current item moved from 0 to 1, one step down the vertical list.
                return ints(moved)[2] == 1;
            }
        });

        // A screen that closes gives the focus back to the root state.
        lock();
        // A null owner hands the focus in root slot 6 back to the root itself.
        cls("GameLogic").getMethod("assignOwner", cls("GameEngine"), cls("GameEngine")).invoke(null, null, screen);
        assertSame(root, slots(root)[6]);
    }

    /** Posts -101 to the type-132 holder as boot step 7 does; returns the manager (type 62). */
    private Object postBootEvent() throws Exception {
        Object root = cls("GameLogic").getMethod("getRootEngine").invoke(null);
        // The type-132 holder is slot 5 of root slot 12. Its slot 1 holds the manager.
        Object holder = slots(slots(root)[12])[5];
        Object manager = slots(holder)[1];
        assertEquals(62, typeId(manager));
        // An empty slot 1 before the post, and a filled one after, shows it was this event that
        // opened the screen.
        assertNull(slots(manager)[1]);
        cls("Util").getMethod("postEvent", int.class, cls("GameEngine")).invoke(null, -101, holder);
        assertNotNull(slots(manager)[1]);
        return manager;
    }

    private Vector updateList() throws Exception {
        Object root = cls("GameLogic").getMethod("getRootEngine").invoke(null);
        // Root slot 8 is the node the main loop ticks; its slot 1 is the Vector of views on the
        // update list.
        return (Vector) slots(slots(root)[8])[1];
    }

    private void chain(Object source, int event, int arg, Object target) throws Exception {
        cls("GameLogic").getMethod("applyToChain", cls("GameEngine"), int.class, int.class, cls("GameEngine"))
                .invoke(null, source, event, arg, target);
    }

    private Object node(int type) throws Exception {
        return cls("GameEngine").getConstructor(int.class).newInstance(type);
    }

    private void setShort(int index, int value, Object node) throws Exception {
        cls("DrawCommands").getMethod("setShort", int.class, short.class, cls("GameEngine")).invoke(null, index, (short) value, node);
    }

    private Class<?> cls(String name) throws Exception {
        return loader.loadClass(name);
    }

    private Object[] slots(Object node) throws Exception {
        return (Object[]) node.getClass().getField("slots").get(node);
    }

    private int[] ints(Object list) throws Exception {
        return (int[]) slots(list)[5];
    }

    private int typeId(Object node) throws Exception {
        return field(node, "typeId");
    }

    private int field(Object node, String name) throws Exception {
        // Reading through Number lets the same helper serve byte, short and int fields such as
        // index and stage.
        return ((Number) node.getClass().getField(name).get(node)).intValue();
    }

    private void lock() throws Exception {
        cls("GameCore").getMethod("acquireLock").invoke(null);
    }

    private void unlock() throws Exception {
        cls("GameCore").getMethod("releaseLock").invoke(null);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is polled every 20 ms for up to 10 s. An exception thrown by the condition
        // ends the wait at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
