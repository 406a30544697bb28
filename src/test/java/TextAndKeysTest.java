import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Text held as zero-terminated short arrays, number formatting and the key map. */
public class TextAndKeysTest {
    private static String str(ShortSeq text) {
        return GameCore.readString(text, 0, GameCore.lengthOf(text.values));
    }

    @Test
    public void numbersFormatAndParseBack() {
        assertEquals("-1234", str(new ShortSeq(-1234)));
        assertEquals("0", str(new ShortSeq(0)));
        assertEquals("99999999", str(new ShortSeq(99999999)));
        assertEquals(-12, GameLogic.parseInt(GameCore.encodeString("-12")));
        assertEquals(4096, GameLogic.parseInt(new ShortSeq(4096)));
    }

    @Test
    public void textIsComparedTrimmedLowerCasedAndAppended() {
        assertTrue(GameLogic.sameSequence(GameCore.encodeString("wap"), new ShortSeq(GameCore.encodeString("wap"))));
        assertFalse(GameLogic.sameSequence(GameCore.encodeString("wap"), GameCore.encodeString("wapstatic")));
        assertEquals("static", str(DrawCommands.trim(GameCore.encodeString("  static "))));
        ShortSeq mixed = GameCore.encodeString("NULL \u00c4");
        DrawCommands.toLowerCase(mixed);
        assertEquals("null \u00e4", str(mixed));
        ShortSeq joined = DrawCommands.append(GameCore.encodeString("1.34").values, GameCore.encodeString("a"));
        assertEquals("a1.34", str(joined));
        DrawCommands.deleteChars(1, 2, joined);
        assertEquals("a34", str(joined));
    }

    @Test
    public void aLibraryReaderAsksForItsNameBetweenSlashAndDot() {
        GameEngine reader = new GameEngine(GameCore.encodeString("gamelib"), 50);
        assertEquals("/gamelib.", str((ShortSeq) reader.slots[2]));
    }

    @Test
    public void keyCodesMapToTheGameKeys() {
        assertEquals(7, DrawCommands.mapKey(-5, null));
        assertEquals(13, DrawCommands.mapKey(-6, null));
        assertEquals(14, DrawCommands.mapKey(-7, null));
        assertEquals(15, DrawCommands.mapKey('#', null));
        assertEquals(16, DrawCommands.mapKey('*', null));
        assertEquals(17, DrawCommands.mapKey('0', null));
        assertEquals(26, DrawCommands.mapKey('9', null));
        assertEquals(10, DrawCommands.mapKey(8, null));
    }
}
