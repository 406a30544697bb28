/*
 * Tests text kept in short arrays read up to a terminator: integer formatting and parsing,
 * comparison, trimming, lower-casing, appending and deleting characters. It also checks that a
 * library reader stores "/name." in slot 2, how a label breaks text into lines, and how key codes
 * map to game keys. The str helper turns any sequence back into a String for the assertions, and
 * lines builds a label on a stub font.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Text held as zero-terminated short arrays, number formatting, a label's lines, a library's path
 * and the key map.
 */
public class TextAndKeysTest {
    private static String str(ShortSeq text) {
        // Reads from index 0 for as many shorts as lengthOf counts in the backing array, so the
        // result stops at the terminator.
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
        // A sequence built from another compares equal, but a prefix does not match longer text.
        assertTrue(GameLogic.sameSequence(GameCore.encodeString("wap"), new ShortSeq(GameCore.encodeString("wap"))));
        assertFalse(GameLogic.sameSequence(GameCore.encodeString("wap"), GameCore.encodeString("wapstatic")));
        assertEquals("static", str(DrawCommands.trim(GameCore.encodeString("  static "))));
        ShortSeq mixed = GameCore.encodeString("NULL \u00c4");
        DrawCommands.toLowerCase(mixed);
        assertEquals("null \u00e4", str(mixed));
        // The array's text goes after the sequence's text: "a" then "1.34" gives "a1.34".
        ShortSeq joined = DrawCommands.append(GameCore.encodeString("1.34").values, GameCore.encodeString("a"));
        assertEquals("a1.34", str(joined));
        // Removes the characters at indices 1 and 2, "1.", leaving "a34".
        DrawCommands.deleteChars(1, 2, joined);
        assertEquals("a34", str(joined));
    }

    @Test
    public void aLibraryReaderAsksForItsNameBetweenSlashAndDot() {
        GameEngine reader = new GameEngine(GameCore.encodeString("gamelib"), 50);
        assertEquals("/gamelib.", str((ShortSeq) reader.slots[2]));
    }

    /** The lines a label 60 pixels wide makes of text, in a font of 5-pixel glyphs. */
    private static String lines(String text) {
        // Eight shorts per printable ASCII code 32 to 126: offset 6 holds the width 5 and offset 7
        // the code itself.
        short[] glyphs = new short[95 << 3];
        for (int c = 32; c < 127; c++) {
            glyphs[((c - 32) << 3) + 6] = 5;
            glyphs[((c - 32) << 3) + 7] = (short) c;
        }
        GameEngine metrics = new GameEngine(115);
        metrics.slots[0] = new byte[1];
        metrics.slots[2] = glyphs;
        GameEngine font = new GameEngine(92);
        font.slots[1] = metrics;
        GameEngine label = new GameEngine(178);
        label.slots[4] = font;
        GameCore.setBoolFlag(true, label);
        // At 5 pixels a glyph, a 60-pixel line holds 12 characters.
        GameCore.setDimensions((short) 60, (short) 40, label);
        Util.setText(GameCore.encodeString(text), label);
        ShortSeq shown = (ShortSeq) label.slots[5];
        String lines = "";
        for (int i = 0; i < GameLogic.getShortValue(1, label); i++) {
            // Each int packs a line's first index in its low 16 bits and its last index in its
            // high 16 bits, so length is last minus first plus one.
            int range = ((int[]) label.slots[6])[i];
            int first = range & 0xffff;
            lines += (i > 0 ? "|" : "") + str(new ShortSeq(shown, first, (range >> 16) - first + 1));
        }
        return lines;
    }

    @Test
    public void aLabelBreaksAtSoftHyphensAndTabsAndKeepsALineThatFits() {
        assertEquals("Tournament\u00ad|winner", lines("Tournament\u00adwinner"));
        // The tab at the break shows on neither line.
        assertEquals("Big\tblind|posted", lines("Big\tblind\tposted"));
        // "Texas holdem" is 12 characters, exactly 60 pixels, so it stays whole.
        assertEquals("Texas holdem|deluxe", lines("Texas holdem deluxe"));
        // a Thai vowel or tone mark is not a point to break at, as the letters are
        assertEquals(4, GameLogic.classifyChar((short) 3633));
        assertEquals(4, GameLogic.classifyChar((short) 3656));
        assertEquals(6, GameLogic.classifyChar((short) 3654));
    }

    @Test
    public void keyCodesMapToTheGameKeys() {
        // The second argument is null in every call, and '0' to '9' map to 17 to 26 in order.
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
