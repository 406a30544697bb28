import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way a phone does, under MicroEmulator's headless mode: startApp, the
 * canvas set current, the main loop running, a key press queued and drained, a pause and resume,
 * then destroyApp, which saves the game state.
 * MicroEmulator loads the game's classes through its own class loader, so they are reached by
 * reflection.
 */
public class StartTest {
    @Test
    public void startsRunsAKeyPressAndEndsOnDestroy() throws Exception {
        Headless.main(new String[] {"texasholdemDeluxe"});
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertEquals("texasholdemDeluxe", midlet.getClass().getName());

        // run() on the game thread puts the canvas on the display.
        final MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return access.getDisplayAccess() != null && access.getDisplayAccess().getCurrent() != null;
            }
        });
        final Displayable canvas = access.getDisplayAccess().getCurrent();
        assertEquals("TableCanvas", canvas.getClass().getName());

        // The main loop stores the game time on the canvas at the end of every pass.
        final Field elapsed = canvas.getClass().getField("elapsed");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return elapsed.getInt(canvas) > 0;
            }
        });

        // Holding the game lock keeps the loop from draining the queue until it is read here.
        ClassLoader loader = midlet.getClass().getClassLoader();
        // The lock is taken before the key is pressed, so the loop cannot drain the queue before
        // the entry is read.
        loader.loadClass("GameCore").getMethod("acquireLock").invoke(null);
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, Canvas.KEY_NUM5);
        final Field queueSize = midlet.getClass().getField("queueSize");
        // The packed entry is read while the lock is still held. After releaseLock the loop may
        // overwrite or drain it.
        long packed = ((long[]) midlet.getClass().getField("keyQueue").get(midlet))[0];
        assertEquals(1, queueSize.getInt(midlet));
        loader.loadClass("GameCore").getMethod("releaseLock").invoke(null);
        // The top 16 bits hold 1 for this press. The key code sits in bits 16 to 47: KEY_NUM5 is
        // 53, so that field reads 53 << 16 = 0x350000. The low 16 bits are not checked.
        assertEquals(1, packed >>> 48);
        assertEquals(Canvas.KEY_NUM5, (int) ((packed & 0xFFFFFFFF0000L) >>> 16));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return queueSize.getInt(midlet) == 0;
            }
        });

        // Pause (message 5) holds the game until the resume (message 6) that startApp queues.
        final Field paused = midlet.getClass().getField("paused");
        // pauseApp goes through the game's own message queue, so the paused flag is polled for
        // rather than read at once.
        access.pauseApp();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return paused.getBoolean(midlet);
            }
        });
        access.startApp();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !paused.getBoolean(midlet);
            }
        });

        // The thread is taken before destroyApp so it can still be joined after the MIDlet has
        // ended.
        Thread gameThread = (Thread) midlet.getClass().getField("gameThread").get(midlet);
        assertTrue(gameThread.isAlive());
        access.destroyApp(true);
        // destroyed is read with no wait: destroyApp has set it by the time it returns.
        assertTrue(midlet.getClass().getField("destroyed").getBoolean(midlet));
        // destroyApp saves the game state: one record of a generation, then eight length-prefixed
        // parts, the last one the two bytes of the result progress (type 186).
        RecordStore store = RecordStore.openRecordStore("a1", false);
        // RMS gives record IDs in order, so the ID before getNextRecordID is the record written
        // last.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1)));
        store.closeRecordStore();
        assertEquals(1, in.readInt());
        int[] lengths = new int[8];
        for (int part = 0; part < 8; part++) {
            lengths[part] = in.readInt();
            in.skipBytes(lengths[part]);
        }
        // Nothing may follow the eight parts; a longer or shorter record fails here or in readInt.
        assertEquals(0, in.available());
        assertEquals(2, lengths[7]);
        gameThread.join(5000);
        assertFalse(gameThread.isAlive());
    }

    @Test
    public void quitMessageSavesAndEndsTheMidlet() throws Exception {
        Headless.main(new String[] {"texasholdemDeluxe"});
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Every store is deleted first, so the single record counted below can only come from this
        // quit. listRecordStores gives null when there are none.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        final Field gameThreadField = midlet.getClass().getField("gameThread");
        // The game thread is only set once startApp has run. Waiting for it gives a thread to join
        // before message 8 is sent.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return gameThreadField.get(midlet) != null;
            }
        });
        Thread gameThread = (Thread) gameThreadField.get(midlet);
        // Message 8 is the game's own way out: sounds stop, the records are written, the MIDlet
        // tells the host it is done and the loop ends.
        midlet.getClass().getClassLoader().loadClass("GameCore")
                .getMethod("recordAction", short.class, short.class, short.class, short.class, midlet.getClass())
                .invoke(null, (short) 8, (short) 0, (short) 0, (short) 0, midlet);
        gameThread.join(10000);
        assertFalse(gameThread.isAlive());
        assertTrue(midlet.getClass().getField("destroyed").getBoolean(midlet));
        RecordStore store = RecordStore.openRecordStore("a1", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
