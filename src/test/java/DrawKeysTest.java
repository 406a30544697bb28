import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drawing, keys, animation and texts read from a resource. The paint and key tests run
 * the MIDlet under MicroEmulator's headless mode, whose class loader holds the game's classes, so
 * those are reached by reflection (see StartTest).
 */
public class DrawKeysTest {
    private static MIDletAccess access;
    private static Canvas canvas;
    private static ClassLoader loader;

    @BeforeClass
    public static void startTheMidlet() throws Exception {
        // The display and its current screen appear only after the MIDlet has started, hence the
        // wait below.
        Headless.main(new String[] {"texasholdemDeluxe"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        access = MIDletBridge.getMIDletAccess(midlet);
        loader = midlet.getClass().getClassLoader();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return access.getDisplayAccess() != null && access.getDisplayAccess().getCurrent() != null;
            }
        });
        // The current displayable is the game's Canvas; paint and key calls are made on it by
        // reflection.
        canvas = (Canvas) access.getDisplayAccess().getCurrent();
    }

    @AfterClass
    public static void endTheMidlet() throws Exception {
        access.destroyApp(true);
    }

    private static Class<?> game(String name) throws Exception {
        // Classes must come from the MIDlet's loader: the same names loaded by the test's own
        // loader would be separate classes with separate statics, so changes there would never
        // reach the running game.
        return loader.loadClass(name);
    }

    private static Object[] slots(Object node) throws Exception {
        return (Object[]) game("GameEngine").getField("slots").get(node);
    }

    /** The root state (type 124) that the MIDlet set up: GameCore.rootNode.slots[1]. */
    private static Object rootState() throws Exception {
        return slots(game("GameCore").getField("rootNode").get(null))[1];
    }

    private static void lock(boolean take) throws Exception {
        // Every change to the node tree, and the paint, is made between acquireLock and
        // releaseLock.
        game("GameCore").getMethod(take ? "acquireLock" : "releaseLock").invoke(null);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and fails after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void aWidgetTreeIsPaintedAtItsPlace() throws Exception {
        Class<?> node = game("GameEngine");
        lock(true);
        // A filled (phase 1) red rectangle of 5 by 4 at 10, 20, hung under the root state, shown.
        Object box = node.getConstructor(int.class).newInstance(69);
        node.getField("phase").setShort(box, (short) 1);
        ((short[]) slots(box)[2])[0] = 255;
        game("GameCore").getMethod("clipRect", short.class, short.class, short.class, short.class, node)
                .invoke(null, (short) 10, (short) 20, (short) 5, (short) 4, box);
        game("GameLogic").getMethod("setParentNode", node, node).invoke(null, rootState(), box);
        game("GameLogic").getMethod("setVisible", boolean.class, node).invoke(null, true, box);
        // The canvas paints into an offscreen image of its own size, so its pixels can be read
        // back.
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, image.getGraphics());
        lock(false);
        // The 7 by 6 region from 9, 19 reaches one pixel past each side of the 5 by 4 box at 10,
        // 20, so the expected rows have a blank border.
        int[] rgb = new int[7 * 6];
        image.getRGB(rgb, 0, 7, 9, 19, 7, 6);
        StringBuffer drawn = new StringBuffer();
        for (int k = 0; k < rgb.length; k++) {
            // Only the low 24 bits are compared, so the alpha byte doesn't matter; k % 7 == 6
            // closes each row with '|'.
            drawn.append((rgb[k] & 0xffffff) == 0xff0000 ? 'R' : '.').append(k % 7 == 6 ? "|" : "");
        }
        assertEquals(".......|.RRRRR.|.RRRRR.|.RRRRR.|.RRRRR.|.......|", drawn.toString());
    }

    @Test
    public void keyZeroHeldThreeSecondsArmsTheCodeEntry() throws Exception {
        final Object root = rootState();
        // the hidden-code memory (type 91) of the game state in the root's slot 12
        final Object memory = slots(slots(root)[12])[3];
        final java.lang.reflect.Field stage = game("GameEngine").getField("stage");
        lock(true);
        // Keys go to the focus in the root's slot 6, which a started screen (here type 87) holds.
        Object screen = game("GameEngine").getConstructor(int.class).newInstance(87);
        game("GameLogic").getMethod("assignOwner", game("GameEngine"), game("GameEngine")).invoke(null, root, screen);
        lock(false);
        // Taken before the press, so the elapsed time measured below is a lower bound.
        long pressed = System.currentTimeMillis();
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, Canvas.KEY_NUM0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stage.getShort(memory) == 1;
            }
        });
        // 3000 ms of game time; the first tick's delta may begin a little before the press
        assertTrue(System.currentTimeMillis() - pressed > 2900);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, Canvas.KEY_NUM0);
        // the release (-121) reaches the memory, which stops waiting for key 0 (17) to be let go
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((int[]) slots(memory)[0])[0] == 0;
            }
        });
    }

    private static String str(ShortSeq text) {
        return GameCore.readString(text, 0, GameCore.lengthOf(text.values));
    }

    @Test
    public void aTextReadFromAResourceTakesAnAppend() {
        // The reader's format: reference 0 (a new value), the length 2, then '1' and '2'; every
        // short is a variable-length short whose low bit tells that another byte follows.
        byte[] bytes = {0, 2 << 1, '1' << 1, '2' << 1};
        GameEngine source = new GameEngine(bytes.length, 18);
        System.arraycopy(bytes, 0, (byte[]) source.slots[1], 0, bytes.length);
        GameEngine table = new GameEngine(25);
        table.slots[2] = source;
        table.slots[5] = new Object[1];
        ShortSeq text = (ShortSeq) GameLogic.readValue((byte) 35, false, false, table);
        assertEquals("12", str(text));
        // The result is "v12", so append puts its second argument in front of the first.
        assertEquals("v12", str(DrawCommands.append(text.values, GameCore.encodeString("v"))));
    }

    @Test
    public void aKeyframeAnimationRunsOverSeveralTicks() {
        // Two keys at 0 and 100 ms, one channel of 2-byte values 10 and 30, linear, not looping.
        short[] keys = {2, 1, 2, 0, 0, 1, 0, 0, 0, 100, 10, 30};
        GameEngine animation = new GameEngine(36);
        Util.applyParams(keys, animation);
        DrawCommands.attachSlot(new GameEngine(25), 0, animation);
        int[] values = (int[]) animation.slots[2];
        DrawCommands.update(0, 0, animation);
        assertEquals(10, values[0]);
        // Halfway through the 100 ms, linear: 10 + (30 - 10) * 50 / 100 = 20.
        DrawCommands.update(50, 50, animation);
        assertEquals(20, values[0]);
        DrawCommands.update(100, 50, animation);
        assertEquals(30, values[0]);
        // the values last applied are kept beside them
        assertEquals(30, values[8]);
        // modes 5 and 6 ease by the squared weight: a quarter of the way at half the time
        for (short mode = 5; mode <= 6; mode++) {
            // keys[5] holds the interpolation mode, 1 above for linear.
            keys[5] = mode;
            // A fresh animation for each mode, so nothing carries over from the run before.
            animation = new GameEngine(36);
            Util.applyParams(keys, animation);
            DrawCommands.attachSlot(new GameEngine(25), 0, animation);
            // Squared weight at half the time: 10 + 20 * (1/2)^2 = 15.
            DrawCommands.update(50, 50, animation);
            assertEquals(15, ((int[]) animation.slots[2])[0]);
        }
    }
}
