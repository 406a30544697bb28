import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Drawing, keys, animation and texts read from a resource (issue 13). */
public class DrawKeysTest {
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
        assertEquals("v12", str(DrawCommands.append(text.values, GameCore.encodeString("v"))));
    }

    @Test
    public void aKeyframeAnimationRunsOverSeveralTicks() {
        // Two keys at 0 and 100 ms, one channel of 2-byte values 10 and 30, linear, not looping.
        short[] keys = {2, 1, 2, 0, 0, 1, 0, 0, 0, 100, 10, 30};
        GameEngine animation = new GameEngine(36);
        Util.applyParams(keys, animation);
        DrawCommands.applyOperation(new GameEngine(25), 0, animation);
        int[] values = (int[]) animation.slots[2];
        DrawCommands.update(0, 0, animation);
        assertEquals(10, values[0]);
        DrawCommands.update(50, 50, animation);
        assertEquals(20, values[0]);
        DrawCommands.update(100, 50, animation);
        assertEquals(30, values[0]);
        // the values last applied are kept beside them
        assertEquals(30, values[8]);
    }
}
