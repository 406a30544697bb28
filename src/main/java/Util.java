import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** The second helper class: the host side of the MIDlet, resources, text, drawing, sound and rules. */
public final class Util {

    /** Makes target a copy of length characters of source from index, followed by a zero terminator. */
    public static void initSeq(short[] source, int index, int length, ShortSeq target) {
        // The array is one element longer than length, and that last element stays 0 as the
        // terminator.
        short[] values = new short[length + 1];
        System.arraycopy(source, index, values, 0, length);
        target.values = values;
    }

    public static void copyShorts(short[] source, int index, int length, ShortSeq target) {
        initSeq(source, index, length, target);
    }

    /** Grows the buffer so that it holds size characters and the terminator after them. */
    public static void ensureCapacity(int size, ShortSeq buffer) {
        // For example, size 10 needs 11 elements because of the terminator.
        if (buffer.values.length < size + 1) {
            short[] grown = new short[size + 1];
            // The whole old array is copied, terminator included, and the new tail is zeros.
            System.arraycopy(buffer.values, 0, grown, 0, buffer.values.length);
            buffer.values = grown;
        }
    }

    public static void copyInto(short[] target, short[] source, int targetIndex, int sourceIndex, int count) {
        System.arraycopy(source, sourceIndex, target, targetIndex, count);
    }

    /** Marks a pause as requested and queues message 5, which the game thread handles. */
    public static void pauseApp(texasholdemDeluxe app) {
        // The flag is set before message 5 is queued.
        app.pauseRequested = true;
        GameCore.recordAction((short) 5, (short) 0, (short) 0, (short) 0, app);
    }

    /** Points a keyframe node (type 36) at its key table. */
    public static void applyParams(short[] params, GameEngine keyframes) {
        keyframes.slots[3] = params;
    }

    /** Moves a resource stream on to its numbered part: opens it and sets that part's limit. */
    public static void applyRate(int part, GameEngine node) {
        openStream(part, node);
        readHeader(part, node);
    }

    /** Closes the first table phase (type 169): the close request (round) is done, the phase idle. */
    public static void close(GameEngine phase) {
        phase.round = 0;
        phase.index = -1;
    }

    /**
     * Links a session helper (types 29, 83, 104 and 191) to its session (slot 2), the game
     * state's slot 0 node (slot 0) and the current table (slot 3).
     */
    public static void copyLinks(GameEngine session, GameEngine node) {
        node.slots[2] = session;
        // Slot 0 comes from the game state node in slot 12 of the root.
        node.slots[0] = ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[0];
        node.slots[3] = DrawCommands.getRoot();
    }

    /** The pending action of a seat (slot 5): its kind in type and its amount in value. */
    public static Slot getEntry(GameEngine seat) {
        return (Slot) seat.slots[5];
    }

    /** The volume factor of the mixer (type 34) for its level; as computeStatus. */
    public static short getIndex(GameEngine mixer) {
        return computeStatus(mixer);
    }

    /** The sound resource (type 176) a mixer player (type 202) was given, kept in its slot 2. */
    public static GameEngine getOwner(GameEngine player) {
        return (GameEngine) player.slots[2];
    }

    /**
     * Base set-up of a widget: no sibling (slot 0) or parent (slot 1) yet, placed at 0, 0 with no
     * size or origin, and hidden until it is put in a parent.
     */
    public static void initBase(GameEngine node) {
        node.slots[0] = null;
        // A node with a single slot has no parent slot.
        if (node.slots.length > 1) {
            node.slots[1] = null;
        }
        node.index = 0;
        node.count = 0;
        node.state = 0;
        node.round = 0;
        node.phase = 0;
        node.seat = 0;
        node.dealer = 0;
        node.stage = 0;
    }

    /** The table of a named resource (type 163), read through its stream reader in slot 2. */
    public static void initBuffer(GameEngine holder) {
        // The table shares the holder's stream reader.
        GameEngine table = new GameEngine(25);
        table.slots[2] = holder.slots[2];
        holder.slots[3] = table;
    }

    /**
     * A screen area (types 108 and 151) from width, height and a count of frames to clear: the
     * bounds x, y, width, height go to slot 1, the count to int 0.
     */
    public static void initFromArray(int[] values, GameEngine node) {
        short[] bounds = new short[4];
        // X and y stay 0; only the size comes from values.
        bounds[2] = (short) values[0];
        bounds[3] = (short) values[1];
        node.slots[1] = bounds;
        DrawCommands.setInt(0, values[2], node);
    }

    /** A named stream (type 190): a copy of the name in slot 2, mode as int 0, value as int 1. */
    public static void initFromString(ShortSeq name, byte mode, int value, boolean flag, GameEngine node) {
        node.slots[2] = new ShortSeq(name);
        DrawCommands.setInt(0, mode, node);
        DrawCommands.setInt(1, value, node);
        node.stage = (short) (flag ? 1 : 0);
    }

    /** A timed dialog (types 90, 158 and 206): set up with its code, both countdowns at 0. */
    public static void initNodes(GameEngine first, GameEngine second, GameEngine third, byte kind, GameEngine node) {
        DrawCommands.setup(first, second, third, kind, false, node);
        DrawCommands.setInt(1, 0, node);
        DrawCommands.setInt(2, 0, node);
    }

    /**
     * Opens part number part of the resource a reader (type 50) names in slot 2, from the jar;
     * every part carries its number after the path ("/gamelib." gives "/gamelib.0", "/gamelib.1"
     * and so on). Slot 3 gets the stream, or null when there is no such resource.
     */
    public static void openStream(int part, GameEngine node) {
        ShortSeq path = (ShortSeq) node.slots[2];
        // The part number is appended to the path as decimal text.
        String name = GameCore.readString(path, 0, GameCore.lengthOf(path.values)) + part;
        InputStream in = null;
        // A missing resource or a failing lookup leaves the stream null.
        try {
            in = node.getClass().getResourceAsStream(name);
        } catch (Exception e) {
        }
        node.slots[3] = in;
    }

    /** The base of a keyframe node (types 36 and 99): the value it drives, as int 0. */
    public static void readBasic(GameEngine script, GameEngine node) {
        DrawCommands.setInt(0, DrawCommands.readInt(script), node);
    }

    /** One byte of the script; any value but 0 is true. */
    public static boolean readBoolean(GameEngine script) {
        return GameLogic.readByte(script) != 0;
    }

    /** count values of the script (each read with readShort); none for a count below 1. */
    public static short[] readData(int count, GameEngine script) {
        // A count of 0 or below reads nothing and gives an empty array.
        short[] values = new short[count > 0 ? count : 0];
        for (int i = 0; i < values.length; i++) {
            values[i] = DrawCommands.readVarShort(script);
        }
        return values;
    }

    /** The box of a widget: x, y, width and height, one short each. */
    public static void readFields(GameEngine script, GameEngine node) {
        node.index = DrawCommands.readVarShort(script);
        node.count = DrawCommands.readVarShort(script);
        node.state = DrawCommands.readVarShort(script);
        node.round = DrawCommands.readVarShort(script);
    }

    /**
     * Value of the best five cards grouped in a type-95 evaluator (by DrawCommands.groupCards:
     * rank buckets in slot 5, bucket rank + 1 and bucket 0 for the ace counted low, count groups
     * in slot 6, suits in slot 7), packed as DrawCommands.compareBits reads it: the category in the low nibble (0 high
     * card, 1 pair, 2 two pair, 3 three of a kind, 4 straight, 5 flush, 6 full house, 7 four of
     * a kind, 8 straight flush, 9 royal flush), then the deciding ranks from bits 4 up, most
     * significant first. Slot 1 gets the five cards (-1 where fewer), and round the suit of a
     * straight flush.
     */
    public static int readHeader(GameEngine node) {
        // The categories are tried from the best down, and the first that matches gives the value.
        // Moving a block changes which hands win.
        ByteBuffer[] ranks = (ByteBuffer[]) node.slots[5];
        ByteBuffer[] groups = (ByteBuffer[]) node.slots[6];
        ByteBuffer[] suits = (ByteBuffer[]) node.slots[7];
        byte[] best = (byte[]) node.slots[1];
        for (int i = 0; i < 5; i++) {
            // All five places start at -1 so that handTakeRank finds the first free one. When
            // fewer than five cards are placed, -1 stays behind.
            best[i] = -1;
        }
        // Straight flush, the ace also counting low
        for (int suit = 0; suit < 4; suit++) {
            if (suits[suit].size >= 5) {
                int top = handStraightTop(suits[suit].data, suits[suit].size);
                if (top >= 0) {
                    // Round keeps the suit only when a straight flush is found.
                    node.round = (short) suit;
                    for (int k = 0; k < 5; k++) {
                        // Only the ace-low straight reaches below 0. For top 3 the fifth card (k
                        // 4) is the ace, rank 12.
                        int rank = top - k < 0 ? 12 : top - k;
                        for (int m = 0; m < suits[suit].size; m++) {
                            // Cards are matched by rank alone, within this suit.
                            if ((suits[suit].data[m] & 0xf) == rank) {
                                best[k] = suits[suit].data[m];
                            }
                        }
                    }
                    // A straight flush topped by the ace (rank 12) is the royal flush, category 9.
                    return GameLogic.packNibble((byte) top, 0, top == 12 ? 9 : 8);
                }
            }
        }
        // Four of a kind
        if (groups[3].size > 0) {
            // The rank of four of a kind goes at nibble position 0 and one kicker at position 1.
            int quad = groups[3].data[0];
            int value = handTakeRank(quad, 4, 0, 7, node);
            return handTakeKickers(quad, -1, 1, 1, value, node);
        }
        // Full house: the best three of a kind with the best other pair or three
        if (groups[2].size > 0) {
            int trips = groups[2].data[0];
            // A second three of a kind supplies the pair of a full house. A higher real pair then
            // takes its place.
            int pair = groups[2].size > 1 ? groups[2].data[1] : -1;
            if (groups[1].size > 0 && groups[1].data[0] > pair) {
                pair = groups[1].data[0];
            }
            // Bucket 0 repeats the low ace, so the pair must be a bucket above 0. A pair of -1
            // means neither a second three of a kind nor a pair exists.
            if (pair > 0) {
                // The three of a kind is taken first so that it fills best[0..2] and packs at the
                // more significant position.
                int value = handTakeRank(trips, 3, 0, 6, node);
                return handTakeRank(pair, 2, 1, value, node);
            }
        }
        // Flush: the first suit with five cards, its five highest
        int flush = DrawCommands.loadSlotData(node);
        if (flush != 0) {
            return flush;
        }
        // Straight
        int top = -1;
        // Bucket high holds rank high - 1 and bucket 0 the low ace. High 4 therefore checks
        // buckets 0 to 4, the ace-low straight.
        for (int high = 13; high >= 4 && top < 0; high--) {
            if (ranks[high].size > 0 && ranks[high - 1].size > 0 && ranks[high - 2].size > 0
                    && ranks[high - 3].size > 0 && ranks[high - 4].size > 0) {
                top = high - 1;
            }
        }
        if (top >= 0) {
            for (int k = 0; k < 5; k++) {
                // Bucket top - k + 1 holds rank top - k. For the ace-low straight the fifth card
                // comes from bucket 0, the ace.
                best[k] = ranks[top - k + 1].data[0];
            }
            return GameLogic.packNibble((byte) top, 0, 4);
        }
        // Three of a kind
        if (groups[2].size > 0) {
            int trips = groups[2].data[0];
            // Two kickers follow the three of a kind, from position 1.
            return handTakeKickers(trips, -1, 2, 1, handTakeRank(trips, 3, 0, 3, node), node);
        }
        // Two pair and one pair
        if (groups[1].size >= 2) {
            int high = groups[1].data[0];
            int low = groups[1].data[1];
            // The high pair packs at position 0 and the low pair at 1; the kicker then goes at 2.
            int value = handTakeRank(low, 2, 1, handTakeRank(high, 2, 0, 2, node), node);
            return handTakeKickers(high, low, 1, 2, value, node);
        }
        if (groups[1].size == 1) {
            int pair = groups[1].data[0];
            // Three kickers follow the pair, from position 1.
            return handTakeKickers(pair, -1, 3, 1, handTakeRank(pair, 2, 0, 1, node), node);
        }
        // With no pair at all, the five highest single ranks pack from position 0 under category
        // 0.
        return handTakeKickers(-1, -1, 5, 0, 0, node);
    }

    /**
     * Top rank of the best five ranks in a row among count cards, the ace also below the two
     * (so 3, the five, is the lowest top); -1 when there is none.
     */
    private static int handStraightTop(byte[] cards, int count) {
        int present = 0;
        for (int i = 0; i < count; i++) {
            int rank = cards[i] & 0xf;
            // Rank r sets bit r + 1, and an ace (rank 12) also sets bit 0. Bits 0 to 4 therefore
            // hold the lowest straight: ace, two, three, four, five.
            present |= 1 << (rank + 1);
            if (rank == 12) {
                present |= 1;
            }
        }
        for (int high = 13; high >= 4; high--) {
            // This tests five set bits ending at bit high. High 4 is the ace-low straight and
            // returns 3; high 13 is the ace-high straight and returns 12.
            if ((present >> (high - 4) & 0x1f) == 0x1f) {
                return high - 1;
            }
        }
        return -1;
    }

    /**
     * Packs the rank of rank bucket bucket (rank + 1) as nibble position of value and puts its
     * first cards (at most cards) into the next free places of the evaluator's best five.
     */
    private static int handTakeRank(int bucket, int cards, int position, int value, GameEngine node) {
        ByteBuffer group = ((ByteBuffer[]) node.slots[5])[bucket];
        byte[] best = (byte[]) node.slots[1];
        int at = 0;
        // Cards placed by an earlier call keep their places. New ones are appended after them, up
        // to five in all.
        while (at < 5 && best[at] != -1) {
            at++;
        }
        for (int i = 0; i < cards && i < group.size && at < 5; i++) {
            best[at++] = group.data[i];
        }
        // Bucket b holds rank b - 1.
        return GameLogic.packNibble((byte) (bucket - 1), position, value);
    }

    /**
     * Adds the needed highest single ranks other than buckets skip1 and skip2, from nibble
     * position on, each with one card. The ranks present are listed in slot 2 (int 0 of them),
     * as rank buckets from the highest; bucket 0 repeats the ace and is passed over.
     */
    private static int handTakeKickers(int skip1, int skip2, int needed, int position, int value, GameEngine node) {
        byte[] present = (byte[]) node.slots[2];
        int listed = GameLogic.getIntValue(0, node);
        for (int i = 0; i < listed && needed > 0; i++) {
            int bucket = present[i];
            // Bucket 0 only repeats the ace, and the skipped buckets are already part of the made
            // hand.
            if (bucket > 0 && bucket != skip1 && bucket != skip2) {
                value = handTakeRank(bucket, 1, position++, value, node);
                needed--;
            }
        }
        return value;
    }

    /**
     * Sets up part number part of a resource stream (type 50): int 0 becomes the part and int 4
     * the read position at which it ends, every part being int 3 bytes long out of int 1 in all.
     */
    public static void readHeader(int part, GameEngine node) {
        DrawCommands.setInt(0, part, node);
        int total = GameLogic.getIntValue(1, node);
        int partLength = GameLogic.getIntValue(3, node);
        // For example, part 2 of 400-byte parts ends at 1200; with 1000 bytes in all it ends at
        // 1000. A part length of 0 or less makes one part of everything.
        int end = (part + 1) * partLength;
        if (partLength <= 0 || end > total) {
            end = total;
        }
        DrawCommands.setInt(4, end, node);
    }

    /** Int index of a node that keeps extra ints in slot 4 (as GameLogic.setValueAt writes them). */
    public static int readIntValue(int index, GameEngine node) {
        return ((int[]) node.slots[4])[index];
    }

    /**
     * The body of a data node: for type 115 a length and that many shorts (slot 2), for others
     * (such as the type-40 blob) a length and that many bytes (slot 0). Returns the node.
     */
    public static GameEngine readNode(GameEngine script, GameEngine node) {
        short length = DrawCommands.readVarShort(script);
        if (node.typeId == 115) {
            node.slots[2] = readData(length, script);
            return node;
        }
        // A length of 0 or below reads no bytes.
        byte[] bytes = new byte[length > 0 ? length : 0];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = GameLogic.readByte(script);
        }
        node.slots[0] = bytes;
        return node;
    }

    /** The stored counters of a statistics node (type 139): nine ints in slot 5, all 0. */
    public static void resetTable(GameEngine node) {
        node.slots[5] = new int[9];
    }

    /** Puts the read position (int 1) of a memory buffer (type 18) at position. */
    public static void seek(int position, GameEngine node) {
        DrawCommands.setInt(1, position, node);
    }

    // ---- drawing on the screen node (Graphics in slots[2] during paint) ----

    /** Fills the rectangle in the current colour. */
    public static void clipTo(int x, int y, int width, int height, GameEngine node) {
        ((Graphics) node.slots[2]).fillRect(x, y, width, height);
    }

    public static void setClip(int x, int y, int width, int height, GameEngine node) {
        clipTo(x, y, width, height, node);
    }

    /**
     * Draws the width by height piece at srcX, srcY of an image node at x, y, clipped to the
     * engine's clip area; the flags mirror it horizontally and vertically.
     */
    public static void drawTile(GameEngine image, short x, short y, short srcX, short srcY, short width,
            short height, boolean mirrorX, boolean mirrorY, GameEngine engine) {
        // The mirror flags go into bits 17 and 16, above the low byte.
        int transform = (mirrorX ? 0x20000 : 0) | (mirrorY ? 0x10000 : 0) | 255;
        DrawCommands.drawTiled(image, width, height, (short) 0, (short) 0, srcX, srcY, width, height, x, y, width,
                height, transform, engine);
    }

    /** Covers the area x, y, width, height with copies of the source piece, clipped to the engine. */
    public static void drawTileFill(GameEngine image, short srcX, short srcY, short srcWidth, short srcHeight,
            short x, short y, short width, short height, GameEngine engine) {
        // A piece with no area cannot be repeated.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return;
        }
        DrawCommands.drawTiled(image, srcWidth, srcHeight, (short) 0, (short) 0, srcX, srcY, srcWidth, srcHeight, x,
                y, width, height, 255, engine);
    }

    /**
     * Draws frame of a sprite sheet (image node in slots[0], 8-short frame records in slots[1]:
     * source x, y, width, height, offset x, y, full width, height) into the box x, y, width,
     * height. The frame repeats across the box, which the width and height flags make larger
     * than one frame.
     */
    public static void drawWidget(int frame, GameEngine engine, short x, short y, short width, short height,
            boolean mirrorX, boolean mirrorY, boolean repeatX, boolean repeatY, GameEngine sheet) {
        short[] frames = (short[]) sheet.slots[1];
        short frameWidth = GameLogic.readShortAt(frame, 6, frames);
        short frameHeight = GameLogic.readShortAt(frame, 7, frames);
        // A frame without a full width and height draws nothing.
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        int transform = (mirrorX ? 0x20000 : 0) | (mirrorY ? 0x10000 : 0) | 255;
        // DrawCommands.withFlags adds the repeat flags.
        transform = DrawCommands.withFlags(transform, repeatX, repeatY);
        DrawCommands.drawTiled((GameEngine) sheet.slots[0], frameWidth, frameHeight,
                GameLogic.readShortAt(frame, 4, frames), GameLogic.readShortAt(frame, 5, frames),
                GameLogic.readShortAt(frame, 0, frames), GameLogic.readShortAt(frame, 1, frames),
                GameLogic.readShortAt(frame, 2, frames), GameLogic.readShortAt(frame, 3, frames), x, y, width, height,
                transform, engine);
    }

    /**
     * Draws the children of a container: they are placed relative to its box shifted back by its
     * scroll (dealer across, short 0 down) and clipped to the box. The chain starts at slots[4]
     * and continues through each child's slots[0]; hidden children are skipped. Other nodes have
     * nothing of their own to draw.
     */
    public static void renderDefault(GameEngine engine, GameEngine container) {
        if (container.slots.length < 5 || !(container.slots[4] instanceof GameEngine)) {
            return;
        }
        short originX = engine.phase;
        short originY = engine.seat;
        short clipX = engine.index;
        short clipY = engine.count;
        short clipWidth = engine.state;
        short clipHeight = engine.round;
        int left = container.index + originX;
        int top = container.count + originY;
        int right = left + container.state;
        int bottom = top + container.round;
        // For example, a clip from 0 to 100 across and a box at 80, 50 wide, give 80 to 100.
        int clipLeft = clipX > left ? clipX : left;
        int clipTop = clipY > top ? clipY : top;
        if (clipX + clipWidth < right) {
            right = clipX + clipWidth;
        }
        if (clipY + clipHeight < bottom) {
            bottom = clipY + clipHeight;
        }
        // A box entirely outside the clip draws no children.
        if (right <= clipLeft || bottom <= clipTop) {
            return;
        }
        int scrollY = 0;
        if (container.slots[2] instanceof short[] && ((short[]) container.slots[2]).length > 0) {
            scrollY = ((short[]) container.slots[2])[0];
        }
        // While the children draw, the clip becomes the overlap of the engine's clip and the
        // container's box. The origin becomes the box shifted back by the scroll.
        engine.index = (short) clipLeft;
        engine.count = (short) clipTop;
        engine.state = (short) (right - clipLeft);
        engine.round = (short) (bottom - clipTop);
        engine.phase = (short) (left - container.dealer);
        engine.seat = (short) (top - scrollY);
        GameLogic.updateChildren(engine, container);
        // The origin and clip are restored so that the container's later siblings draw against the
        // parent's state.
        engine.phase = originX;
        engine.seat = originY;
        engine.index = clipX;
        engine.count = clipY;
        engine.state = clipWidth;
        engine.round = clipHeight;
    }

    /**
     * Paints a card view again with three sprite sources at the showdown (the cards that are not
     * part of the winning hand). Which sprites of the card view take which source is set up by
     * layouts that are not in the code, so only the repaint of the card is done here.
     */
    public static void render(GameEngine first, GameEngine second, GameEngine third, GameEngine card) {
        GameCore.repaint(card);
    }

    /** Int index of slots[6]: the frame row of a sprite widget, chosen by updateSlot. */
    public static int getSource(int index, GameEngine node) {
        return ((int[]) node.slots[6])[index];
    }

    /** Whether a bit of the panel's flags (int 0 of slots[5]) is set. */
    public static boolean hasFlag(int mask, GameEngine node) {
        return (((int[]) node.slots[5])[0] & mask) != 0;
    }

    // ---- keyframe animation values (type 36): the int array in slots[2] holds the animated
    // values in 0..3 and the target's own values in 4..7, which relative animations add ----

    /** Stores the target's x, y, width and height as the base values. */
    public static void drawBounds(short x, short y, short width, short height, GameEngine node) {
        int[] values = (int[]) node.slots[2];
        values[4] = x;
        values[5] = y;
        values[6] = width;
        values[7] = height;
    }

    public static void fillRect(short x, short y, short width, short height, GameEngine node) {
        drawBounds(x, y, width, height, node);
    }

    /** Stores a pair of the target's values (position or size) as the first two base values. */
    public static void drawNumber(short first, short second, GameEngine node) {
        int[] values = (int[]) node.slots[2];
        values[4] = first;
        values[5] = second;
    }

    // ---- bitmap-font text ----

    /** Advance in pixels of one character (glyph cell 6); 0 when the font has no glyph for it. */
    public static int charWidth(short ch, boolean last, boolean first, GameEngine font) {
        GameEngine metrics = (GameEngine) font.slots[1];
        return glyphAdvance(GameCore.mapActionCode(ch, last, metrics), metrics);
    }

    /**
     * Width of count characters from start as GameLogic.emitSymbols lays them out: glyph
     * advances plus the kerning pairs of fonts that have them. A negative count runs to the end
     * of the text.
     */
    public static int measureText(ShortSeq text, int start, int count, GameEngine font) {
        GameEngine metrics = (GameEngine) font.slots[1];
        if (count < 0) {
            // This is the length without the terminator. A start at or past the end gives 0.
            count = GameCore.lengthOf(text.values) - start;
        }
        if (count <= 0) {
            return 0;
        }
        // A value above 3 in byte 0 of the font header means the font has a kerning table in slot
        // 1: rows of pair and adjustment.
        boolean kerning = ((byte[]) metrics.slots[0])[0] > 3;
        int width = 0;
        int position = start + 1;
        // The mapping depends on whether a character is the last one, so each symbol is mapped
        // with that flag. The next symbol is looked up one step ahead for the kerning pair.
        short next = GameCore.mapActionCode(text.values[start], count == 1, metrics);
        while (count > 0) {
            short symbol = next;
            if (count > 1) {
                next = GameCore.mapActionCode(text.values[position++], count == 2, metrics);
            }
            count--;
            if (symbol != 0 && GameLogic.findIndexByKey(symbol, metrics) != 0xFFFF) {
                width += glyphAdvance(symbol, metrics);
                // A kerning adjustment applies only between two symbols, never after the last one.
                if (kerning && count > 0) {
                    int pair = GameLogic.findEntryIndex(symbol, next, metrics);
                    if (pair != -1) {
                        width += ((int[][]) metrics.slots[1])[pair][1];
                    }
                }
            }
        }
        return width;
    }

    // Cell 6 of the glyph record for a mapped symbol; 0 for no symbol or no glyph.
    private static int glyphAdvance(short symbol, GameEngine metrics) {
        if (symbol == 0) {
            return 0;
        }
        int glyph = GameLogic.findIndexByKey(symbol, metrics);
        if (glyph == 0xFFFF) {
            return 0;
        }
        return GameLogic.readShortAt(glyph, 6, (short[]) metrics.slots[2]);
    }

    // ---- widgets, focus and lists ----

    /**
     * Takes the input focus (slot 6 of the root state, where key events go) away from node, which
     * holds it or contains it: it returns to the root state itself, as set up at the start.
     */
    public static void clearFocus(GameEngine node) {
        GameEngine root = GameLogic.getRootEngine();
        // The root state holds the focus itself, so key events go to it again.
        root.slots[6] = root;
    }

    /** Play direction of an animation timeline (int 1); negative while it runs backwards. */
    public static int getSelection(GameEngine timeline) {
        return GameLogic.getIntValue(1, timeline);
    }

    /** Moves an animation timeline to position and applies it to its children. */
    public static void select(GameEngine timeline, int position, int step, GameEngine owner) {
        // The fraction (int 0) starts over, so the new position begins on a whole unit.
        DrawCommands.setInt(0, 0, timeline);
        DrawCommands.setInt(2, position, timeline);
        GameCore.scrollTo(position, step, timeline);
    }

    /** Whether the table runs on its own: the flag kept in its round. */
    public static boolean isAutoMode(GameEngine table) {
        return table.round != 0;
    }

    /** Links node into holder (slots[1]) and stores value as int index of the holder. */
    public static void attach(GameEngine node, int index, int value, GameEngine holder) {
        holder.slots[1] = node;
        DrawCommands.setInt(index, value, holder);
    }

    /** A billing stand-in: no premium state exists in the code, so this answers "not paid". */
    public static boolean isPremium(GameEngine node) {
        return false;
    }

    /** Stores the mode (here the unlocked table tier, 6 = none); see GameLogic.setMode. */
    public static void setMode(int mode, GameEngine node) {
        GameLogic.setMode((byte) mode, node);
    }

    /** Marks a root state (types 15 and 124) running or paused: short 3, read by GameLogic.isActive. */
    public static void setPaused(boolean active, GameEngine node) {
        DrawCommands.setShort(3, (short) (active ? 1 : 0), node);
    }

    /** Advances a step node to its next step (count is its current step, -1 before the first). */
    public static void tickNode(GameEngine node) {
        node.count = (short) (node.count + 1);
    }

    /** Runs the cursor in from a list entry; the same operation as addEntry. */
    public static void fill(GameEngine list, int index, byte direction, GameEngine cursor) {
        addEntry(list, index, direction, cursor);
    }

    /** Clears the cursor node; the same operation as resetNode. */
    public static void clearList(GameEngine cursor) {
        resetNode(cursor);
    }

    /**
     * Starts a timeline (types 23 and 168) at position start, moving speed units per ms in the
     * given direction (1 forward, -1 backward); int 1 is the 16.16 speed, int 0 the fraction.
     * The owning animation list needs nothing here: it ends the run when the position leaves
     * 0..end (DrawCommands.update, type 38).
     */
    public static void assign(GameEngine timeline, int start, int speed, byte direction, GameEngine owner) {
        DrawCommands.setInt(0, 0, timeline);
        // The product is taken before the shift. Speed 2 running backwards (-1) stores -2 << 16 =
        // -131072.
        DrawCommands.setInt(1, speed * direction << 16, timeline);
        DrawCommands.setInt(2, start, timeline);
    }

    /** Stops the Player of a sound node (slot 2); a failing stop is ignored. */
    public static void stopSound(GameEngine sound) {
        Player player = playerOfSound(sound);
        // A node without a Player does nothing.
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Releases the Player of a sound node (deallocate): it gives up its media resources but stays
     * in slot 2, so its volume can still be set and the next play starts it again.
     */
    public static void releaseSound(GameEngine sound) {
        Player player = playerOfSound(sound);
        if (player != null) {
            try {
                player.deallocate();
            } catch (Exception e) {
            }
        }
    }

    /** The Player a sound node (type 159) keeps in slot 2, or null when it has none. */
    private static Player playerOfSound(GameEngine sound) {
        // A short slot array, or a slot 2 holding anything but a Player, gives null.
        if (sound.slots.length > 2 && sound.slots[2] instanceof Player) {
            return (Player) sound.slots[2];
        }
        return null;
    }

    /**
     * Plays the sound loaded in a player node (type 202, slot 1) from the start. A sound node
     * (type 159) holds its MIME type in slot 1 and its data node in slot 0; the Player is built
     * from them once, reports to the mixer's channel table and is kept in slot 2. A sound without
     * data (resources absent) or in a format the device lacks plays nothing.
     */
    public static void replay(GameEngine player) {
        GameEngine sound = (GameEngine) player.slots[1];
        if (sound == null) {
            return;
        }
        // The lock is held while the Player is built and started, so the mixer never sees a
        // half-built Player in slot 2.
        GameCore.acquireLock();
        try {
            Player media = (Player) sound.slots[2];
            if (media == null) {
                byte[] data = GameLogic.getData((GameEngine) sound.slots[0]);
                if (data != null && data.length > 0) {
                    // The Player is built once and kept; later plays reuse it. A device that lacks
                    // the format throws here, and the outer catch leaves the sound silent.
                    media = Manager.createPlayer(new ByteArrayInputStream(data), (String) sound.slots[1]);
                    media.addPlayerListener((GameEngine) DrawCommands.getSharedNode().slots[0]);
                    media.realize();
                    media.prefetch();
                    sound.slots[2] = media;
                }
            }
            if (media != null) {
                // A sound that is playing is stopped first so that it restarts from the beginning.
                if (media.getState() == Player.STARTED) {
                    media.stop();
                }
                // Some media cannot be positioned. The failure is ignored and the sound plays on
                // from where it is.
                try {
                    media.setMediaTime(0L);
                } catch (Exception e) {
                }
                // The volume is set before every start, since the mixer level or the player's
                // volume may have changed since the last play.
                DrawCommands.setVolume(player);
                media.start();
            }
        } catch (Exception e) {
        }
        // This is reached after any Exception as well, so the lock is given back.
        GameCore.releaseLock();
    }

    /**
     * Resumes the mixer after a pause: each player still marked active is played again, and every
     * player when restart is set.
     */
    public static void tickNode(boolean restart, GameEngine mixer) {
        GameEngine[] players = (GameEngine[]) mixer.slots[1];
        // With restart set, players that are switched off are played too.
        for (int k = 0; k < players.length; k++) {
            if (restart || GameCore.isActive(players[k])) {
                replay(players[k]);
            }
        }
    }

    /** Before the game ends: stops and releases every Player of the mixer, its players and channels. */
    public static void clearAll() {
        GameEngine mixer = (GameEngine) GameCore.rootNode.slots[4];
        if (mixer == null) {
            return;
        }
        GameEngine[] players = (GameEngine[]) mixer.slots[1];
        // Players are handled first, then channels. Each Player is stopped before it is released.
        for (int k = 0; k < players.length; k++) {
            GameEngine sound = (GameEngine) players[k].slots[1];
            if (sound != null) {
                stopSound(sound);
                releaseSound(sound);
            }
        }
        // Empty channel places are skipped.
        GameEngine[] channels = (GameEngine[]) ((GameEngine) mixer.slots[0]).slots[1];
        for (int k = 0; k < channels.length; k++) {
            if (channels[k] != null) {
                stopSound(channels[k]);
                releaseSound(channels[k]);
            }
        }
    }

    /**
     * Ends a table screen (type 85) whose session is over (its round, set by the leave step): it
     * goes idle (index 0), its view (slot 11) leaves the update list and it tells the screen
     * manager that it has ended (-102), as the splash does.
     */
    public static void abort(GameEngine table) {
        table.index = 0;
        // The view leaves the update list before the end event reaches the screen manager.
        removeFrom((GameEngine) table.slots[11], (GameEngine) GameLogic.getRootEngine().slots[8]);
        GameCore.sendEvent(-102, table);
    }

    /**
     * Points a cursor (type 122) at entry index of a list (ints in slot 5, items in slot 6), to
     * run in from direction (1 or -1): int 0 the index, int 1 the direction, int 2 the progress
     * from 0; slot 2 keeps the list and slot 4 the entry, null past the list's end.
     */
    public static void addEntry(GameEngine list, int index, byte direction, GameEngine cursor) {
        DrawCommands.setInt(0, index, cursor);
        DrawCommands.setInt(1, direction, cursor);
        DrawCommands.setInt(2, 0, cursor);
        cursor.slots[2] = list;
        if (index >= 0 && index < GameCore.getIntAt(1, list)) {
            cursor.slots[4] = GameCore.getChild(index, list);
        } else {
            cursor.slots[4] = null;
        }
    }

    /**
     * Makes language id the current one: the type-72 list (game state slot 13) keeps it, or its
     * default 12 when the game has no such language (DrawCommands.setHeight).
     */
    public static void applyLocale(short id) {
        DrawCommands.setHeight(id, (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[13]);
    }

    /** Position 0..51 of a card in a new deck (type 22): rank * 4 + suit. */
    public static short cardIndex(byte card) {
        // The rank is the low nibble and the suit is bits 4 and 5. For example, card 0x3C (rank
        // 12, suit 3) lies at 12 * 4 + 3 = 51.
        return (short) ((card & 0xf) * 4 + ((card & 0x30) >> 4));
    }

    /**
     * Lets go of what hangs below a node: for a sound channel (type 26) the node linked to its
     * leaf (see link); otherwise the children chained from slot 4, which are unlinked one by one.
     */
    public static void clearChildren(GameEngine node) {
        GameEngine leaf = linkLeafOf(node);
        if (leaf != null) {
            leaf.slots[1] = null;
            return;
        }
        // Nodes with no slot 4 have no children.
        if (node.slots.length <= 4) {
            return;
        }
        GameEngine child;
        while ((child = (GameEngine) node.slots[4]) != null) {
            GameLogic.setParentNode(null, child);
            // setParentNode(null) may unhook the child from the chain itself. The child is
            // unhooked here only while it is still at the head, so the loop always moves on.
            if (node.slots[4] == child) {
                node.slots[4] = child.slots[0];
                child.slots[0] = null;
            }
        }
    }

    /**
     * Ends the hidden code entry of the key memory (type 91) after a pause: the digit keys get
     * their game bindings back, the memory is emptied and taken off the update list.
     */
    public static void complete(GameEngine memory) {
        memory.stage = 0;
        DrawCommands.setInt(0, 0, memory);
        DrawCommands.setInt(1, 0, memory);
        DrawCommands.setInt(2, 0, memory);
        DrawCommands.setInt(3, 0, memory);
        GameLogic.initCommands(0);
        removeFrom((GameEngine) memory.slots[1], (GameEngine) GameLogic.getRootEngine().slots[8]);
    }

    /** Uses up a code panel that was entered: its stage flag is cleared. */
    public static void consume(GameEngine panel) {
        panel.stage = 0;
    }

    /** Gives back the first count resource handles of an array and empties those entries. */
    public static void fillSlots(GameEngine[] handles, int count, GameEngine owner) {
        // The loop stops at the array's end even when count is larger, and null entries are
        // skipped.
        for (int i = 0; i < count && i < handles.length; i++) {
            if (handles[i] != null) {
                GameLogic.release(handles[i]);
                handles[i] = null;
            }
        }
    }

    /** Keeps the main menu's current selection (list in slot 15) as its marked item (int 7). */
    public static void finalizeRound(GameEngine menu) {
        DrawCommands.setInt(7, GameCore.getSelection((GameEngine) menu.slots[15]), menu);
    }

    /**
     * A popup's tick once its time is over: a popup that is closed (index below 2, as
     * GameLogic.applyAction tests; 4 while it is shown) leaves the update list and its view
     * (slot 4) is taken off the screen.
     */
    public static void finish(GameEngine popup) {
        // A popup still shown (index 2 or more) keeps ticking. The byte cast reads only the low
        // eight bits.
        if ((byte) popup.index >= 2) {
            return;
        }
        removeFrom(popup, (GameEngine) GameLogic.getRootEngine().slots[8]);
        if (popup.slots.length > 4 && popup.slots[4] != null) {
            GameLogic.setParentNode(null, popup);
        }
    }

    /**
     * Stops everything an animation table (type 38) is playing: each running entry, walked from
     * the last (slot 1, then each entry's slot 1), is taken out with DrawCommands.removeSlot.
     */
    public static void hide(GameEngine table) {
        // Each entry's slot 1 is read before removeSlot runs, so the walk does not depend on the
        // removed entry's links.
        GameEngine entry = (GameEngine) ((GameEngine) table.slots[1]).slots[0];
        while (entry != null) {
            GameEngine previous = (GameEngine) entry.slots[1];
            DrawCommands.removeSlot(GameCore.readGroupByte(entry), table);
            entry = previous;
        }
    }

    /**
     * Whether a session (type 6) waits for the local player's choice: its current phase is the
     * turn (type 45) at the step that awaits the choice (index 1), for the local seat (type 105,
     * slot 4). Its table screen then does not tick it, and the screen manager shows the betting
     * popup when the screen comes up.
     */
    public static boolean awaitsLocalChoice(GameEngine session) {
        GameEngine current = (GameEngine) session.slots[6];
        return current != null && current.typeId == 45 && current.index == 1
                && DrawCommands.isSpecialKind((GameEngine) current.slots[4]);
    }

    /**
     * Key number for segment boundary index of a keyframe table: past the last key it wraps to
     * the first when the table loops (table[6] != 0) and stays on the last otherwise.
     */
    public static int keyIndex(int index, short[] table) {
        if (index < table[0]) {
            return index;
        }
        // table[0] is the key count. With 4 keys, index 5 becomes key 1 when the table loops and
        // key 3 when it does not. Only one wrap is made, so index must stay below twice the key
        // count.
        return table[6] != 0 ? index - table[0] : table[0] - 1;
    }

    /** Keeps child (a resource handle) with a sound channel: it hangs in slot 1 of its leaf. */
    public static void link(GameEngine child, GameEngine channel) {
        GameEngine leaf = linkLeafOf(channel);
        if (leaf != null) {
            leaf.slots[1] = child;
        }
    }

    /** Whether two of the first count cards share a rank (a paired board). */
    public static boolean matchesPattern(byte[] cards, int count) {
        for (int i = 0; i < count; i++) {
            for (int k = i + 1; k < count; k++) {
                if ((cards[i] & 0xf) == (cards[k] & 0xf)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets a closed screen go: its content view (slot 11) leaves the update list and the screen,
     * and its layout handle (slot 5, table in slot 6) is given back.
     */
    public static void release(GameEngine screen) {
        GameEngine view = (GameEngine) screen.slots[11];
        // The view leaves the update list before the screen leaves the root state.
        if (view != null) {
            removeFrom(view, (GameEngine) GameLogic.getRootEngine().slots[8]);
            GameLogic.setParentNode(null, screen);
        }
        // Only a handle of type 127 is given back, and its table in slot 6 goes with it.
        if (screen.slots[5] instanceof GameEngine && ((GameEngine) screen.slots[5]).typeId == 127) {
            GameLogic.release((GameEngine) screen.slots[5]);
            screen.slots[5] = null;
            screen.slots[6] = null;
        }
    }

    /**
     * Takes a node off an update list (types 23 and 168, children in slot 1). Its entry is set to
     * null rather than removed, so a list being walked does not skip anything; stage marks the
     * list for compaction (DrawCommands.update).
     */
    public static void removeFrom(GameEngine node, GameEngine list) {
        if (node == null) {
            return;
        }
        Vector children = (Vector) list.slots[1];
        int at = children.indexOf(node);
        if (at >= 0) {
            // The entry becomes null instead of being removed, so the indices of a list being
            // walked stay valid.
            children.setElementAt(null, at);
            list.stage = 1;
        }
    }

    /** Sets the clock of a screen (int 3), which GameCore.advance runs on. */
    public static void setCounter(int value, GameEngine screen) {
        DrawCommands.setInt(3, value, screen);
    }

    /**
     * Starts a screen that has come up: its content view (slot 11) joins the update list, once,
     * and is put on the root state. A table screen (type 85) with no popup open plays its session
     * from now on (phase 1); with one open, it does once that closes (GameLogic.afterExecute).
     */
    public static void start(GameEngine screen) {
        // A table screen with a popup open (slot 7) waits for the popup to close before its
        // session plays.
        if (screen.typeId == 85 && screen.slots[7] == null) {
            DrawCommands.setIndexStatus((byte) 1, screen);
        }
        GameEngine view = (GameEngine) screen.slots[11];
        if (view == null) {
            return;
        }
        GameEngine root = GameLogic.getRootEngine();
        // The view joins the update list before the screen is put on the root state.
        GameCore.attach(view, (GameEngine) root.slots[8]);
        GameLogic.setParentNode(root, screen);
    }

    /** The type-203 leaf of a sound channel (type 26), down its slot-2 chain; null for other nodes. */
    private static GameEngine linkLeafOf(GameEngine node) {
        // Only a sound channel (type 26) has a leaf; any other node gives null.
        if (node.typeId != 26) {
            return null;
        }
        while (node != null && node.typeId != 203) {
            // A chain that ends before a type-203 node gives null.
            if (node.slots.length <= 2 || !(node.slots[2] instanceof GameEngine)) {
                return null;
            }
            node = (GameEngine) node.slots[2];
        }
        return node;
    }

    /**
     * The mixer's volume factor (its index field) for its level (round, 0 to 255): level / 255 /
     * 255 in 16.16, so that a player volume (count, 255 at most) times the factor is the share
     * of full volume; DrawCommands.setVolume turns that into percent.
     */
    public static short computeStatus(GameEngine mixer) {
        // 255 * 255 is 65025. Level 255 gives 16711680 / 65025 = 257, and volume 255 * 257 =
        // 65535, just under 1.0 in 16.16. Level 0 gives 0.
        return (short) ((mixer.round << 16) / (255 * 255));
    }

    /** How many seats of a pot or seat list (slots[1], int 2 entries) have action code code. */
    public static int countWithState(byte code, GameEngine list) {
        int found = 0;
        // The seat count is read again for every seat.
        for (int i = 0; i < GameLogic.getIntValue(2, list); i++) {
            if (GameCore.getActionCode(((GameEngine[]) list.slots[1])[i]) == code) {
                found++;
            }
        }
        return found;
    }

    /** A seat view that no animation is running on (see isBusy). */
    public static boolean isIdle(GameEngine view) {
        return !isBusy(view);
    }

    /**
     * Whether a node has reached its end (see GameLogic.isTerminal); the screen manager (type 62)
     * keeps ticking while an incoming screen waits in its slot 1 (see DrawCommands.isFinal).
     */
    public static boolean isTerminal(GameEngine node) {
        if (node.typeId == 62) {
            return node.slots[1] != null;
        }
        return GameLogic.isTerminal(node);
    }

    /**
     * Opens a popup for its owner (the popup's slot 1; the owner keeps its open popup in slot 7,
     * which GameLogic.applyAction reads, and its code, the popup's round, as its stage) and runs
     * its set-up
     * (DrawCommands.setUpPopup: texts, options, timers); false closes it again
     * (GameLogic.handleNodeType).
     */
    public static void openScreen(GameEngine screen, boolean open, GameEngine owner) {
        if (open) {
            screen.slots[1] = owner;
            // Slot 7 of the owner tells GameLogic.applyAction which popup is open.
            owner.slots[7] = screen;
            // The popup's code becomes the owner's stage; GameLogic.afterExecute reads it first.
            owner.stage = screen.round;
            DrawCommands.setUpPopup(screen);
        } else {
            GameLogic.handleNodeType(screen);
        }
    }

    /**
     * Stops what a mixer player (type 202) plays: the sound node in its slot 1 (see
     * GameCore.play) is stopped and its Player released. Any other node (such as the type-138
     * sound flag being switched off) does this for every player of the mixer.
     */
    public static void refresh(GameEngine node) {
        // A player stops only its own sound. Any other node walks every mixer player, each through
        // this same branch.
        if (node.typeId == 202) {
            GameEngine sound = (GameEngine) node.slots[1];
            if (sound != null) {
                stopSound(sound);
                releaseSound(sound);
            }
            return;
        }
        GameEngine[] players = (GameEngine[]) DrawCommands.getSharedNode().slots[1];
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                refresh(players[i]);
            }
        }
    }

    /** Reports that an animation entry ended: its event code goes to the region (see testFlag). */
    public static void releaseId(int code, GameEngine region) {
        testFlag(code, region);
    }

    /**
     * Makes a shared popup (types 90 and 158) show another code: round takes the code and its
     * ints (the two countdowns) start again from 0.
     */
    public static void resetScreen(byte code, GameEngine screen) {
        screen.round = code;
        int[] ints = (int[]) screen.slots[0];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = 0;
        }
    }

    /**
     * Makes cue the current one of the sound cue node (type 26, int 0; 25 is none) and, while
     * sound is on (stage), plays it: entry cue of the sound table hung on the node's type-203 leaf
     * (slot 2), on its player (slot 1) at that player's volume (see GameCore.play). The flag is
     * false at every call site and changes nothing.
     */
    public static void select(int cue, boolean flag, GameEngine node) {
        DrawCommands.setInt(0, cue, node);
        // With sound off the cue is only recorded, not played.
        if (node.stage != 0) {
            GameCore.play(((GameEngine) node.slots[1]).count, (short) cue, (GameEngine) node.slots[2]);
        }
    }

    /**
     * Switches the sound cue node (type 26) on or off (stage); switching off stops its player
     * (slot 1).
     */
    public static void setEnabled(boolean enabled, GameEngine node) {
        node.stage = (short) (enabled ? 1 : 0);
        // Switching sound on plays nothing by itself.
        if (!enabled) {
            refresh((GameEngine) node.slots[1]);
        }
    }

    /** See setWrappedText. */
    public static void setMessage(GameEngine label, ShortSeq text, boolean fit) {
        setWrappedText(label, text, fit);
    }

    /** A seat's stack (int 2). */
    public static void setRemaining(int amount, GameEngine seat) {
        DrawCommands.setInt(2, amount, seat);
    }

    /** The sound node a mixer player (type 202) plays, kept in its slot 1; null for none. */
    public static void setTarget(GameEngine sound, GameEngine player) {
        player.slots[1] = sound;
    }

    /** Lays a node out again after its container took a new child (see GameCore.merge). */
    public static void sync(GameEngine node, GameEngine container) {
        GameCore.updateLayout(node);
    }

    /**
     * Sends event to a node and up the chain of its slot-1 links, and tells whether a handler took
     * it; see GameCore.passOn.
     */
    public static boolean testFlag(int event, GameEngine node) {
        return GameCore.passOn(node, event, -1, node);
    }

    /** Switches a node on (a hidden-code panel, a menu entry); see GameLogic.setVisible. */
    public static void activate(GameEngine node) {
        GameLogic.setVisible(true, node);
    }

    /**
     * Sets the step marker of a game phase to value: -1 when the phase is left, 0 when it starts.
     * Each kind keeps its marker in its own field, the one its constructor starts at -1.
     */
    public static void adjustDelta(byte value, GameEngine phase) {
        // Each phase type starts a different field at -1, so the marker must go to that field. An
        // unknown type is left as it is.
        switch (phase.typeId) {
            case 45:
            case 103:
            case 129:
            case 169:
                phase.index = value;
                break;
            case 37:
            case 66:
            case 111:
            case 126:
            case 194:
                phase.round = value;
                break;
            case 145:
                phase.count = value;
                break;
            case 205:
                phase.phase = value;
                break;
            default:
                break;
        }
    }

    /**
     * Shows hint hint (one of the five flags of the type-88 hint node, slot 0) on a screen, with
     * event, if it has not been shown before (showHint marks it as shown). Tells whether it was
     * shown now, so that the result screen waits for it.
     */
    public static boolean checkRange(byte hint, GameEngine screen, int event, GameEngine hints) {
        // A hint already shown is not shown again and gives false, so the caller does not wait for
        // it.
        if (((boolean[]) hints.slots[0])[hint]) {
            return false;
        }
        showHint(hint, screen, event, hints);
        return true;
    }

    /**
     * Drops the per-table data when a table is over: the table holder of the game state (type 195)
     * lets its phases and board go and is no longer in play (stage 0); see GameLogic.clearSlots.
     */
    public static void clearBoard(GameEngine screen) {
        GameLogic.clearSlots((GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[8]);
    }

    /**
     * Takes a node off a list that keeps its nodes in a Vector (slot 1): an update list or band
     * node (types 168 and 23). The entry is set to null so that the places of the others stay put
     * while a caller walks the list; a type-168 list is marked (stage 1) so that its next tick
     * closes the gaps. Type 23 keeps the gap, which stays paired with its band.
     */
    public static void copyCounters(GameEngine node, GameEngine list) {
        Vector nodes = (Vector) list.slots[1];
        int at = nodes.indexOf(node);
        // A node that is not in the list leaves it unchanged.
        if (at >= 0) {
            nodes.setElementAt(null, at);
            if (list.typeId != 23) {
                list.stage = 1;
            }
        }
    }

    /** Whether bytes are left in a byte store (type 18) after its position (int 1). */
    public static boolean hasData(GameEngine store) {
        // True while the position is below the stored length.
        return GameLogic.getIntValue(1, store) < DrawCommands.getIntLength(store);
    }

    /**
     * Puts child on a band node (type 23): in its first free entry (or a new one at the end), with
     * band start, length in its band table (slot 2), so that the child is played while the band
     * node's position runs from start to start + length. Other list nodes only take the child.
     */
    public static void placeAt(GameEngine child, int start, int length, GameEngine track) {
        Vector nodes = (Vector) track.slots[1];
        // A gap left by removeFrom or copyCounters is reused before the list grows.
        int at = nodes.indexOf(null);
        if (at < 0) {
            at = nodes.size();
            nodes.addElement(null);
        }
        nodes.setElementAt(child, at);
        if (track.typeId == 23) {
            short[] bands = (short[]) track.slots[2];
            // Each entry owns two shorts, start and length. Entry 3 uses shorts 6 and 7 and needs
            // a table of 8.
            if (bands.length < (at + 1) * 2) {
                short[] grown = new short[(at + 1) * 2];
                System.arraycopy(bands, 0, grown, 0, bands.length);
                bands = grown;
                track.slots[2] = grown;
            }
            bands[at * 2] = (short) start;
            bands[at * 2 + 1] = (short) length;
        }
    }

    /** Sends event to a node and on along its slot-1 chain until a handler takes it. */
    public static void postEvent(int event, GameEngine node) {
        GameLogic.setTarget(node, event, node);
    }

    /**
     * A widget changed in answer to the user: the time is kept as the last input, which keeps
     * drawing on for the next two seconds (texasholdemDeluxe.run).
     */
    public static void recordInput(GameEngine target, GameEngine source, int event, int value) {
        GameCore.app.lastInputTime = System.currentTimeMillis();
    }

    // ---- widget geometry ----

    /** A widget's x, y, width and height as a new array. */
    public static short[] getBounds(GameEngine node) {
        return GameCore.rect(node.index, node.count, node.state, node.round);
    }

    /** Centres a widget vertically inside the panel it sits in, keeping its x. */
    public static void alignTo(GameEngine node, GameEngine panel) {
        // For example, a widget 20 high in a panel 50 high goes to y 15. A widget taller than the
        // panel gets a negative y.
        GameCore.setPosition(GameLogic.getX(node), (short) ((panel.round - node.round) / 2), node);
    }

    /**
     * Puts fresh into holder in place of the widget it showed (slot 2): the old one leaves the
     * holder and the new one is hung in.
     */
    public static void replaceChild(GameEngine old, GameEngine fresh, GameEngine holder) {
        // Replacing a widget by itself does nothing, so the widget is not taken off and hung in
        // again.
        if (old == fresh) {
            return;
        }
        if (old != null) {
            GameLogic.setParentNode(null, old);
        }
        if (fresh != null) {
            GameLogic.setParentNode(holder, fresh);
        }
        holder.slots[2] = fresh;
    }

    // ---- texts ----

    /**
     * Shows text on a label (type 178): the label keeps its own copy (slot 5) and its length
     * (int 0 of slot 3), and the text is laid out in lines: one line, or for a multi-line label
     * (phase set) as many as it takes to fit the label's width, broken after blanks, soft hyphens
     * ('-' there) and other break points (GameLogic.classifyChar) and at line breaks. The lines
     * are kept as last and first character index (slot 6, high and low half), their widths (slot
     * 7) and their number (short 1); the first line shown (short 0) goes back to 0. Holders pass
     * the text to the widget they hold, other widgets to their first child.
     */
    public static void setText(ShortSeq text, GameEngine label) {
        switch (label.typeId) {
            case 178:
                label.slots[5] = new ShortSeq(text);
                ((int[]) label.slots[3])[0] = GameCore.lengthOf(((ShortSeq) label.slots[5]).values);
                layoutLabelLines(label);
                GameCore.repaint(label);
                return;
            case 21:
            case 32:
            case 196:
                // A holder whose slot 0 is not a widget takes no text.
                if (label.slots[0] instanceof GameEngine) {
                    setText(text, (GameEngine) label.slots[0]);
                }
                return;
            case 28:
                setText(text, (GameEngine) label.slots[1]);
                return;
            default:
                // Other widgets pass the text to their first child in slot 4, if there is one.
                if (label.slots.length > 4 && label.slots[4] instanceof GameEngine) {
                    setText(text, (GameEngine) label.slots[4]);
                }
                return;
        }
    }

    // Splits a type-178 label's text into the lines that DrawCommands.drawNode draws.
    private static void layoutLabelLines(GameEngine label) {
        ShortSeq text = (ShortSeq) label.slots[5];
        GameEngine font = (GameEngine) label.slots[4];
        short[] chars = text.values;
        // The length counts up to the terminator.
        int length = GameCore.lengthOf(chars);
        // Each line takes at least one character or one line break, so length + 1 entries always
        // suffice. The arrays are cut to size below.
        int[] ranges = new int[length + 1];
        short[] widths = new short[length + 1];
        int lines = 0;
        if (label.phase == 0 || font == null) {
            // One line covers the whole text: last index length - 1 in the high half, first index
            // 0 in the low half. An empty text stores -1 there and counts 0 lines.
            ranges[0] = (length - 1) << 16;
            widths[0] = font == null ? 0 : (short) measureText(text, 0, length, font);
            lines = length > 0 ? 1 : 0;
        } else {
            int start = 0;
            while (start < length) {
                int pos = start;
                int lastBreak = -1;
                boolean lineBreak = false;
                while (pos < length) {
                    short ch = chars[pos];
                    // GameLogic.classifyChar: 16 a newline, 8 a blank, 2 a line may end after it.
                    int kind = GameLogic.classifyChar(ch);
                    // A line break ends the line before it and is not part of the line.
                    if ((kind & 16) != 0) {
                        lineBreak = true;
                        break;
                    }
                    // A blank is left off a line's end and not measured; a soft hyphen ends it as '-'.
                    if (pos > start && ((kind & 8) == 0 || ch == 173)
                            && measureText(text, start, pos - start + 1, font) > label.state) {
                        // On overflow, the character at pos starts the next line. The pos > start
                        // test keeps at least one character on every line, so the scan always
                        // moves on. Blanks are not measured, so an overflowing blank stays and is
                        // trimmed below.
                        break;
                    }
                    // The last break point seen decides where the line is cut when a later
                    // character overflows.
                    if ((kind & 2) != 0) {
                        lastBreak = pos;
                    }
                    pos++;
                }
                int end;
                int next;
                // When the text ended or a line break was found, everything scanned so far is the
                // line.
                if (lineBreak || pos >= length) {
                    end = pos;
                    next = pos;
                    if (lineBreak) {
                        next++;
                        // CR followed by LF counts as one line break.
                        if (chars[pos] == 13 && next < length && chars[next] == 10) {
                            next++;
                        }
                    }
                } else if (lastBreak > start) {
                    // The line ends just after the last break point, which stays on it; the rest
                    // starts the next line.
                    end = lastBreak + 1;
                    next = lastBreak + 1;
                } else {
                    // A word wider than the label is cut where it stops fitting.
                    end = pos;
                    next = pos;
                }
                // Trailing blanks are cut from the range and from its width. A soft hyphen (173)
                // stays, to be drawn as '-'.
                while (end > start && (GameLogic.classifyChar(chars[end - 1]) & 8) != 0 && chars[end - 1] != 173) {
                    end--;
                }
                // For example, a line from index 10 to 17 is stored as 17 << 16 | 10.
                ranges[lines] = (end - 1) << 16 | start;
                widths[lines] = (short) measureText(text, start, end - start, font);
                lines++;
                // The next line starts after the break point, or after the line break characters.
                start = next;
            }
        }
        // At least one entry is kept, so a label without lines still has arrays to read.
        int[] keptRanges = new int[lines > 0 ? lines : 1];
        short[] keptWidths = new short[lines > 0 ? lines : 1];
        System.arraycopy(ranges, 0, keptRanges, 0, keptRanges.length);
        System.arraycopy(widths, 0, keptWidths, 0, keptWidths.length);
        label.slots[6] = keptRanges;
        label.slots[7] = keptWidths;
        // A new text always shows from its first line.
        DrawCommands.setShort(0, (short) 0, label);
        DrawCommands.setShort(1, (short) lines, label);
    }

    /**
     * Shows text in a text box: a list whose one item (slot 6) is a multi-line label, with its
     * content as child 0 and its scroll bar as child 1. The label takes the text and the height
     * of its lines, the scroll bar shows only when that is more than the content's height, and
     * the content goes back to its top. With fit set, a text that fits shrinks the content and
     * the box to the text's height.
     */
    public static void setWrappedText(GameEngine box, ShortSeq text, boolean fit) {
        // The first item of the text box is the multi-line label.
        GameEngine line = ((GameEngine[]) box.slots[6])[0];
        setText(text, line);
        GameEngine font = (GameEngine) line.slots[4];
        int lineHeight = font == null ? 0 : GameCore.getLineHeight(font);
        // The height is the line count (short 1) times the font's line height; without a font it
        // is 0.
        short height = (short) (GameLogic.getShortValue(1, line) * lineHeight);
        GameCore.setDimensions(line.state, height, line);
        GameEngine content = DrawCommands.getNode(0, box);
        GameEngine scrollBar = DrawCommands.getNode(1, box);
        // The scroll bar shows only when the text is taller than the content area.
        boolean overflow = height > content.round;
        GameLogic.setVisible(overflow, scrollBar);
        // Fit only ever shrinks the box or keeps its size. An overflowing text keeps the box's
        // height.
        if (fit && !overflow) {
            GameCore.setDimensions(content.state, height, content);
            GameCore.setDimensions(box.state, height, box);
        }
        // The content scrolls back to its top for the new text.
        if (box.slots[9] instanceof GameEngine) {
            GameCore.setScroll((short) 0, (short) 0, (GameEngine) box.slots[9]);
        }
    }

    /**
     * Shows the page of a tab screen (type 12) for tab: text 5 + tab of its layout table goes into
     * its text box (slot 16).
     */
    public static void selectTab(byte tab, GameEngine screen) {
        Object page = GameCore.getStackItem(5 + tab, (GameEngine) screen.slots[6]);
        // A layout entry that is not text gives an empty page.
        ShortSeq text = page instanceof ShortSeq ? (ShortSeq) page : new ShortSeq();
        setWrappedText((GameEngine) screen.slots[16], text, false);
    }

    /** Shows the layout entry item of a sheet (its layout table is slot 9); used for its rows. */
    public static void markLine(int item, GameEngine sheet) {
        Object row = GameCore.getStackItem(item, (GameEngine) sheet.slots[9]);
        if (row instanceof GameEngine) {
            GameLogic.setVisible(true, (GameEngine) row);
        }
    }

    /** The name of the player at the device in a seat list (slot 4 of their seat). */
    public static ShortSeq getTitle(GameEngine seats) {
        return (ShortSeq) localSeat(seats).slots[4];
    }

    // ---- lists ----

    /**
     * The item of a list to mark: preferred when it is an item from start on that is enabled,
     * otherwise the first enabled item from start; -1 when there is none. An item is enabled
     * while its short 1 is set.
     */
    public static int findIndex(GameEngine list, int start, int preferred) {
        int count = GameCore.getIntAt(1, list);
        GameEngine[] items = (GameEngine[]) list.slots[6];
        // The preferred item is taken only from start on; before start it is ignored.
        if (preferred >= start && preferred < count && isItemEnabled(items[preferred])) {
            return preferred;
        }
        for (int k = start; k < count; k++) {
            if (isItemEnabled(items[k])) {
                return k;
            }
        }
        return -1;
    }

    // An item without value shorts counts as enabled.
    private static boolean isItemEnabled(GameEngine item) {
        if (item == null) {
            return false;
        }
        // Only an item with at least two value shorts has the enabled flag.
        if (item.slots.length > 2 && item.slots[2] instanceof short[] && ((short[]) item.slots[2]).length > 1) {
            return GameLogic.getShortValue(1, item) != 0;
        }
        return true;
    }

    /**
     * Fills a list with count rows taken from layout entries start on: row k goes to place
     * offset + k of the list and of rows, and into the list's view (slot 9). The list starts with
     * offset items; with select set its first new row becomes the current one.
     */
    public static void fillList(int count, int start, int offset, GameEngine layout, GameEngine list, GameEngine[] rows,
            boolean select) {
        // Items past offset are dropped before the rows are added.
        GameCore.setItemCount(offset, list);
        GameEngine view = list.slots[9] instanceof GameEngine ? (GameEngine) list.slots[9] : list;
        for (int k = 0; k < count; k++) {
            Object entry = GameCore.getStackItem(start + k, layout);
            // A layout entry that is not a node leaves its place in rows untouched and adds no
            // item.
            if (!(entry instanceof GameEngine)) {
                continue;
            }
            GameEngine row = (GameEngine) entry;
            rows[offset + k] = row;
            GameLogic.setParentNode(view, row);
            DrawCommands.insertItem(list, row, GameCore.getIntAt(1, list));
        }
        // A row is selected only when at least one was added.
        if (select && GameCore.getIntAt(1, list) > offset) {
            DrawCommands.selectIndex(list, offset);
        }
    }

    /**
     * Places the first count entries of inventory slot of owner (a type-38 holder) on the layout
     * entries start on; an empty inventory slot places nothing.
     */
    public static void bindItems(GameEngine layout, byte slot, int start, int count, GameEngine owner) {
        GameEngine entry = ((GameEngine[]) owner.slots[0])[slot];
        // An empty inventory slot places nothing.
        if (entry == null) {
            return;
        }
        // No more entries are placed than the inventory slot holds.
        int available = ((Vector) ((GameEngine) entry.slots[3]).slots[1]).size();
        for (int k = 0; k < count && k < available; k++) {
            Object target = GameCore.getStackItem(start + k, layout);
            if (target instanceof GameEngine) {
                DrawCommands.placeItem(slot, (GameEngine) target, k, owner);
            }
        }
    }

    /** The group two save labels share: the array they are kept in. */
    public static GameEngine[] groupOf(GameEngine[] labels) {
        return labels;
    }

    // ---- nodes ----

    /**
     * Clears a node: the hidden-code memory (type 91) forgets the keys typed (int 3) and its idle
     * time (int 2); a container lets go of the widgets chained under it (slot 4), and a holder of
     * an array of seat displays (slot 4) hides what each display shows over its seat (slot 15).
     */
    public static void clear(GameEngine node) {
        // The hidden-code memory forgets its keys and idle time but keeps its other ints.
        if (node.typeId == 91) {
            DrawCommands.setInt(3, 0, node);
            DrawCommands.setInt(2, 0, node);
            return;
        }
        if (node.slots.length <= 4) {
            return;
        }
        // Seat displays are only hidden, not unlinked.
        if (node.slots[4] instanceof GameEngine[]) {
            GameEngine[] displays = (GameEngine[]) node.slots[4];
            for (int k = 0; k < displays.length; k++) {
                if (displays[k] != null && displays[k].slots.length > 15 && displays[k].slots[15] instanceof GameEngine) {
                    GameLogic.setVisible(false, (GameEngine) displays[k].slots[15]);
                }
            }
            return;
        }
        if (node.slots[4] instanceof GameEngine) {
            GameEngine child = (GameEngine) node.slots[4];
            while (child != null) {
                GameEngine next = (GameEngine) child.slots[0];
                // Each child loses its sibling and parent links, so no widget keeps a link into
                // the old chain.
                child.slots[0] = null;
                child.slots[1] = null;
                child = next;
            }
            node.slots[4] = null;
            GameCore.repaint(node);
        }
    }

    /**
     * Table-choice screen (type 164): the table it stands on (int 6) follows the table now current
     * in its menu (slot 15), and so do its lock panel and play button (GameLogic.setPanelState).
     */
    public static void initPanel(GameEngine screen) {
        DrawCommands.setInt(6, GameCore.getIntAt(2, (GameEngine) screen.slots[15]), screen);
        GameLogic.setPanelState(true, screen);
    }

    /**
     * Shows hint id on a screen once: the hints node (type 88) keeps whether each of its five
     * hints was shown (slot 0); a hint not shown yet is marked and asked for with event on the
     * screen.
     */
    public static void showHint(byte id, GameEngine screen, int event, GameEngine hints) {
        boolean[] shown = (boolean[]) hints.slots[0];
        if (shown[id]) {
            return;
        }
        // The hint is marked before the event is sent, so a handler that asks for it again does
        // not show it twice.
        shown[id] = true;
        GameLogic.applyToChain(screen, event, id, screen);
    }

    /** Records the seat or result a message popup is about (its int 0). */
    public static void showResult(byte subject, GameEngine popup) {
        DrawCommands.setInt(0, subject, popup);
    }

    /** Copies a result (type and value) into target and returns target. */
    public static Slot copySlot(Slot source, Slot target) {
        target.type = source.type;
        target.value = source.value;
        return target;
    }

    // ---- game values ----

    /**
     * The winners of pot level of a seat list: of the seats in the hand with chips in the level
     * (GameLogic.collectMatching), those whose hand (int 3) no other of them beats
     * (DrawCommands.compareBits).
     */
    public static void collectInto(Vector winners, int level, GameEngine seats) {
        GameLogic.collectMatching(winners, level, seats);
        int best = 0;
        // The first pass finds the strongest hand among the eligible seats.
        for (int i = 1; i < winners.size(); i++) {
            if (DrawCommands.compareBits(GameLogic.getIntValue(3, (GameEngine) winners.elementAt(i)), GameLogic.getIntValue(3, (GameEngine) winners.elementAt(best))) > 0) {
                best = i;
            }
        }
        // An empty list stays empty.
        int value = winners.isEmpty() ? 0 : GameLogic.getIntValue(3, (GameEngine) winners.elementAt(best));
        // The second pass keeps every seat equal to the best, so a tie splits the level. Walking
        // from the end keeps each removal from shifting seats not yet tested.
        for (int i = winners.size() - 1; i >= 0; i--) {
            if (DrawCommands.compareBits(GameLogic.getIntValue(3, (GameEngine) winners.elementAt(i)), value) < 0) {
                winners.removeElementAt(i);
            }
        }
    }

    /** The chips in pot level; see computeTotal. */
    public static int sumFor(int level, GameEngine pot) {
        return computeTotal(level, pot);
    }

    /** The card deck the root state uses (int 2 of slot 5). */
    public static int currentValue(GameEngine root) {
        return ((int[]) root.slots[5])[2];
    }

    /** Whether the settings node (type 51) runs the bonus game mode (mode 4 in int 1). */
    public static boolean hasBonus(GameEngine settings) {
        return GameLogic.getIntValue(1, settings) == 4;
    }

    /**
     * The entry of the per-street odds tables for a betting round: flop, turn and river (1 to 3)
     * give 0 to 2; before the flop, and any other round, there is none (-1).
     */
    public static byte mapIndex(byte round) {
        // Round 0, before the flop, and anything outside 1..3 have no table.
        if (round < 1 || round > 3) {
            return -1;
        }
        return (byte) (round - 1);
    }

    /** The icon frame of achievement index: achievements have an icon each, in their order. */
    public static byte codeFor(byte index) {
        return index;
    }

    /** Value column of level in the level table (resource 28), five per level from entry 25. */
    public static int lookupCount(int level, int column) {
        GameEngine handle = GameCore.createNode(917532);
        // There are five values per level, starting at entry 25. Level 2, column 1 is entry 36.
        Object value = GameCore.getStackItem(25 + level * 5 + column, (GameEngine) handle.slots[1]);
        // The handle is released right after the read. A value that is not an Integer gives 0.
        GameLogic.release(handle);
        return value instanceof Integer ? ((Integer) value).intValue() : 0;
    }

    /** The second value of level's row in the level table for game mode mode; see getLevelValue. */
    public static int lookupStat(int level, int mode) {
        return DrawCommands.getLevelValue(level, 1, mode, false);
    }

    /** The game's random number source, shared by every draw (see GameLogic.seedRandom). */
    static Random gameRandom = new Random();

    /**
     * The next number of the game's random source; with nonNegative set the sign bit is cleared,
     * as GameLogic.randomBetween needs.
     */
    public static int nextRandom(boolean nonNegative) {
        int value = gameRandom.nextInt();
        // For example, -5 becomes 2147483643. The result is never negative.
        return nonNegative ? value & 0x7FFFFFFF : value;
    }

    /**
     * Deals the next card of a shuffled type-22 deck: the cards lie in the buffer of slot 1 and
     * int 0 counts those dealt so far, so no card is dealt twice.
     */
    public static byte nextByte(GameEngine deck) {
        int position = GameLogic.getIntValue(0, deck);
        // The counter moves on before the card is returned, so each position is dealt only once.
        DrawCommands.setInt(0, position + 1, deck);
        return ((ByteBuffer) deck.slots[1]).data[position];
    }

    /** The first item of a list (slot 6). */
    public static GameEngine getFirstItem(GameEngine list) {
        return GameCore.getChild(0, list);
    }

    /** The last item of a list: the one at the item count (int 1) less one. */
    public static GameEngine getLastItem(GameEngine list) {
        return GameCore.getChild(GameCore.getIntAt(1, list) - 1, list);
    }

    /** The y of a node (count), the twin of GameLogic.getX. */
    public static short getY(GameEngine node) {
        return node.count;
    }

    /** The phase that is current in a type-6 session (slot 6). */
    public static GameEngine getSubNode(GameEngine session) {
        return (GameEngine) session.slots[6];
    }

    /** The local player's seat of a seat table. */
    public static GameEngine localSeat(GameEngine seats) {
        return ((GameEngine[]) seats.slots[1])[GameCore.localSeatIndex()];
    }

    /** The number of seat displays a hand node keeps (int 0, the length of its slot-4 array). */
    public static int countSeats(GameEngine hand) {
        return GameLogic.getIntValue(0, hand);
    }

    /**
     * The chips in one level of a pot: the sum of every seat's share in row level of the pot's
     * level-by-seat table (slot 3), over the pot's seats (int 2).
     */
    public static int computeTotal(int level, GameEngine pot) {
        // Row level holds each seat's share, and only the first int-2 seats are summed.
        int[] row = ((int[][]) pot.slots[3])[level];
        int total = 0;
        for (int seat = 0; seat < GameLogic.getIntValue(2, pot); seat++) {
            total += row[seat];
        }
        return total;
    }

    /**
     * Whether seat index of the table being played (the seat table, slot 8 of the board in slot 2
     * of the table builder, game state slot 8) is taken: its action code is not 0. With inHand
     * set the seat must also still be in the hand (DrawCommands.isActive).
     */
    public static boolean isSeatActive(byte index, boolean inHand) {
        GameEngine builder = (GameEngine) ((GameEngine) GameLogic.getRootEngine().slots[12]).slots[8];
        GameEngine seats = (GameEngine) ((GameEngine) builder.slots[2]).slots[8];
        GameEngine seat = ((GameEngine[]) seats.slots[1])[index];
        // An empty place, or action code 0, means the seat is not taken.
        if (seat == null || GameCore.getActionCode(seat) == 0) {
            return false;
        }
        // With inHand false, any taken seat counts.
        return !inHand || DrawCommands.isActive(seat);
    }

    /** Reads a boolean written as one byte (0 or 1) from a reader. */
    public static boolean hasPriority(GameEngine reader) {
        return GameLogic.readByte(reader) != 0;
    }

    /**
     * Whether a node is ready: the game settings (type 51) when set for a two-player table (int
     * 7), the screen manager (type 62) when a screen waits in slot 1 to be started, any other
     * node when its stage is set.
     */
    public static boolean isHeadsUp(GameEngine node) {
        switch (node.typeId) {
            case 51:
                return GameLogic.getIntValue(7, node) != 0;
            case 62:
                return node.slots[1] != null;
            default:
                return node.stage != 0;
        }
    }

    /**
     * Moves a cursor one step along its chain: the node it points at (slot 9, or slot 14 for
     * kind 14; see DrawCommands.getNext) is replaced by that node's successor.
     */
    public static void advanceNode(GameEngine cursor) {
        GameEngine current = DrawCommands.getNext(cursor);
        GameEngine next = current == null ? null : DrawCommands.getNext(current);
        // Kind 14 keeps its cursor in slot 14, every other kind in slot 9. At the end of the chain
        // the cursor becomes null.
        cursor.slots[cursor.typeId != 14 ? 9 : 14] = next;
    }

    /** Appends child to the chain of children of parent (slot 4, then each child's slot 0). */
    public static void linkChild(GameEngine child, GameEngine parent) {
        // The appended child always ends the chain.
        child.slots[0] = null;
        GameEngine last = (GameEngine) parent.slots[4];
        if (last == null) {
            parent.slots[4] = child;
            return;
        }
        // The walk goes to the end so that children keep the order in which they were linked.
        while (last.slots[0] != null) {
            last = (GameEngine) last.slots[0];
        }
        last.slots[0] = child;
    }

    /**
     * Hangs tree under a node's leaf: the walk follows slot 2 down to the type-203 leaf and puts
     * tree in its slot 0 (null detaches what was there). The twin of the private
     * DrawCommands.attachToLeaf.
     */
    public static void linkNode(GameEngine tree, GameEngine node) {
        // The walk follows slot 2 until a type-203 node, so the chain must reach one.
        while (node.typeId != 203) {
            node = (GameEngine) node.slots[2];
        }
        node.slots[0] = tree;
    }

    /** Takes a node off a list (see Util.removeFrom). */
    public static void processChild(GameEngine node, GameEngine list) {
        removeFrom(node, list);
    }

    /**
     * Closes a popup (GameLogic.handleNodeType): it is no longer shown (index 0) and is finished,
     * and its screen (slot 1) takes the choice (int 0) again, which now reaches
     * GameLogic.afterExecute.
     */
    public static void handleNode(GameEngine popup) {
        // The popup is hidden first so that finish takes it off the update list and the screen
        // before the choice is passed on.
        DrawCommands.setIndexStatus((byte) 0, popup);
        finish(popup);
        GameLogic.applyAction(GameLogic.getIntValue(0, popup), (GameEngine) popup.slots[1]);
    }

    /** Empties a node's child chain (see Util.clearChildren). */
    public static void resetSlot(GameEngine node) {
        clearChildren(node);
    }

    /** Lets go of the first count handles of the array (see Util.fillSlots). */
    public static void setSlots(GameEngine[] handles, int count, GameEngine owner) {
        fillSlots(handles, count, owner);
    }

    /**
     * Whether a loaded part is still waiting in the root's loading queue (rootNode slot 6), so
     * that releasing it must take it out of there.
     */
    public static boolean needsRelease(GameEngine part) {
        return ((Vector) GameCore.rootNode.slots[6]).contains(part);
    }

    /**
     * Lets go of a loaded part: it leaves the loading queue, the stream of a reader it still keeps
     * (slot 2, type 50) is closed, and it drops what it holds.
     */
    public static void releaseEngine(GameEngine part) {
        ((Vector) GameCore.rootNode.slots[6]).removeElement(part);
        if (part.slots.length > 2 && part.slots[2] instanceof GameEngine) {
            GameEngine reader = (GameEngine) part.slots[2];
            // Only a reader with an open stream is closed.
            if (reader.typeId == 50 && reader.slots[3] != null) {
                DrawCommands.closeStream(reader);
            }
        }
        GameCore.clearFields(part);
    }

    /** Puts a phase back to step step (its index); GameLogic.finishRound then replays the steps. */
    public static void resetIndex(byte step, GameEngine phase) {
        phase.index = step;
    }

    /** Sets the position a type-29 phase tracks (count). */
    public static void setIndex(byte position, GameEngine phase) {
        phase.count = position;
    }

    /** Sets the table level (int 4) of the type-51 game settings node. */
    public static void setLevelValue(int level, GameEngine settings) {
        DrawCommands.setInt(4, level, settings);
    }

    /** Cancels a held key on the root state: int 1 (the held button) goes back to 0. */
    public static void prepareEngine(GameEngine root) {
        ((int[]) root.slots[5])[1] = 0;
    }

    /** The menu selection of a screen was stored in int 6, so no menu item is marked (int 7). */
    public static void clearTurn(GameEngine screen) {
        DrawCommands.setInt(7, -1, screen);
    }

    /** Puts a node's ints back to 0 and drops what it holds (see GameCore.clearFields). */
    public static void resetNode(GameEngine node) {
        // Only ints kept as an array in slot 0 are zeroed; other nodes are only cleared.
        if (node.slots.length > 0 && node.slots[0] instanceof int[]) {
            int[] ints = (int[]) node.slots[0];
            for (int i = 0; i < ints.length; i++) {
                ints[i] = 0;
            }
        }
        GameCore.clearFields(node);
    }

    /** The board node (type 114) drops its per-hand data: slot 11 and its index. */
    public static void clearBuffers(GameEngine board) {
        board.slots[11] = null;
        board.index = 0;
    }

    /** Runs the vibration for duration milliseconds (the shared device node decides whether it is on). */
    public static void applyToEngine(int duration, GameEngine shared) {
        Display.getDisplay(GameCore.app).vibrate(duration);
    }

    /**
     * Whether the betting round goes on after an action (GameLogic.updateNoteState): more than
     * one seat can still act, or the seat to act now (the board's slot 1) has not yet put in the
     * current bet (the board's int 0).
     */
    public static boolean isBettingOpen(GameEngine board) {
        GameEngine seats = (GameEngine) board.slots[8];
        GameEngine seat = (GameEngine) board.slots[1];
        // A single seat that can still act ends the round only once its stake (int 1) has reached
        // the current bet.
        return countWithState((byte) 1, seats) > 1 || GameLogic.getIntValue(1, seat) < GameLogic.getIntValue(0, board);
    }

    /**
     * Counts an event in the statistics (type 139): entry index of its nine stored counters
     * (slot 5, or slot 4 in root mode, as GameLogic.getChipCount reads them) grows by amount.
     */
    public static void adjustCount(byte index, int amount, GameEngine stats) {
        // In root mode the counters are kept in slot 4, otherwise in slot 5.
        int[] counts = GameCore.isRootMode(stats) ? (int[]) stats.slots[4] : (int[]) stats.slots[5];
        counts[index] += amount;
    }

    /** The number of entries of a node's child array (slot 4): its int 0. */
    public static int childCount(GameEngine node) {
        return GameLogic.getIntValue(0, node);
    }

    /** Asks for a new frame: the root state's dirty flag (short 1) is raised. */
    public static void invalidate(GameEngine node) {
        DrawCommands.setShort(1, (short) 1, GameLogic.getRootEngine());
    }

    /**
     * The cleanup after a screen's action or popup has been dealt with: the code of its open popup
     * (stage; GameLogic.afterExecute reads it first) goes back to none (-1), and the popup (slot
     * 7) is gone.
     */
    public static void afterExecute(GameEngine screen) {
        // -1 stands for no popup code.
        screen.stage = -1;
        screen.slots[7] = null;
    }

    /** A text label (type 178) that has just been read lays its text out (see setText). */
    public static void finishSetup(GameEngine label) {
        setText((ShortSeq) label.slots[5], label);
    }

    /**
     * Keeps the data read with a wrapped node (type 46) next to it: the data (a type-40 byte
     * node) goes to the wrapper's slot 0, the node itself to its slot 2 (GameLogic.readNodeFields).
     */
    public static void bindAction(GameEngine action, GameEngine data, GameEngine wrapper) {
        wrapper.slots[0] = data;
    }

    // ---- popups, phases and seats ----

    /**
     * Opens a popup built for a screen (its owner, slot 1) and runs its set-up, or closes it
     * with false; the same operation as openScreen.
     */
    public static void addEntity(GameEngine popup, boolean open, GameEngine owner) {
        openScreen(popup, open, owner);
    }

    /** The action a seat has chosen (slot 5; value -1 while none); the same operation as getEntry. */
    public static Slot findFirst(GameEngine seat) {
        return getEntry(seat);
    }

    /** The number of seat views of a seat display node (type 172): int 0. */
    public static int countEntries(GameEngine displays) {
        return GameLogic.getIntValue(0, displays);
    }

    /**
     * Whether a seat view is in use: its label is switched on (short 5, set by
     * GameLogic.updateChild). The local player's view (type 133, five shorts) has no such
     * switch and always counts as in use.
     */
    public static boolean isBusy(GameEngine view) {
        short[] shorts = (short[]) view.slots[2];
        // A view with five shorts or fewer has no switch and always counts as in use.
        return shorts.length <= 5 || shorts[5] != 0;
    }

    // ---- sound ----

    /** Stops and releases what a mixer player (type 202) plays; the same operation as refresh. */
    public static void clearNodes(GameEngine player) {
        refresh(player);
    }

    /** Gives a mixer player (type 202) the sound node it plays (slot 1); null leaves it none. */
    public static void setChildren(GameEngine sound, GameEngine player) {
        setTarget(sound, player);
    }

    // ---- widgets, timelines and the update list ----

    /**
     * A widget's text style (slot 4) changed: a label (type 178) lays its text out again in the
     * new font, since its lines and their widths depend on it.
     */
    public static void markDirty(GameEngine node) {
        if (node.typeId == 178) {
            setText((ShortSeq) node.slots[5], node);
        }
    }

    /**
     * Stops a timeline (types 23 and 168): round set means it no longer moves (GameCore.isPlaying),
     * the flag that DrawCommands.pushEntry clears when it starts the timeline.
     */
    public static void detach(GameEngine timeline) {
        timeline.round = 1;
    }

    /** Takes a screen's content view off the root state's update list (see removeFrom). */
    public static void flushQueue(GameEngine view) {
        removeFrom(view, (GameEngine) GameLogic.getRootEngine().slots[8]);
    }

    /**
     * Key number for segment boundary index of a keyframe table, wrapping past the last key when
     * the table loops; the same operation as keyIndex.
     */
    public static int computeStride(int index, short[] table) {
        return keyIndex(index, table);
    }

    /**
     * The place just after a sibling widget, for a widget in the same parent: to its right (x
     * after its width, same y) when across is true, below it (same x, y after its height)
     * otherwise. Written to out as x, y.
     */
    public static void fillShortPair(short[] out, GameEngine sibling, boolean across, GameEngine node) {
        if (across) {
            out[0] = (short) (sibling.index + sibling.state);
            out[1] = sibling.count;
        } else {
            out[0] = sibling.index;
            out[1] = (short) (sibling.count + sibling.round);
        }
    }

    /**
     * The table screen (type 85) opens popup code for a game phase of its session (the phase
     * that asked, here the current one); see DrawCommands.openPopup.
     */
    public static void setNodeData(GameEngine phase, int code, GameEngine screen) {
        DrawCommands.openPopup((byte) code, screen);
    }

    /**
     * Puts a part of a save record (a memory buffer, type 18, see GameCore.prepare) into the live
     * node of the game state it stands for: bytes the part holds and the game state has not taken
     * yet (stage 1) are read into the node in the layout DrawCommands.encodeOperands writes for its
     * type, and the part is marked taken (stage 0), so that the record is saved from the live node
     * from then on. A part cut short leaves the rest of the node as it was.
     */
    public static void linkNodes(GameEngine loaded, GameEngine live) {
        if (loaded.stage != 0) {
            // The part is marked taken before reading, so a part that fails half-way is never read
            // again over the live node.
            loaded.stage = 0;
            // Reading always starts at the part's first byte.
            seek(0, loaded);
            // A part cut short throws while being read. The fields read so far stay, and the rest
            // of the node keeps its values.
            try {
                readSavedPart(loaded, live);
            } catch (RuntimeException e) {
            }
        }
    }

    // The reading twin of DrawCommands.encodeOperands for the node types of the saved game's
    // parts (GameLogic.dispatchCommand): fields in the order they are written.
    private static void readSavedPart(GameEngine in, GameEngine node) {
        switch (node.typeId) {
            case 51: {
                // Type 51 ints are stored one byte each, in this order rather than in index order.
                int[] order = {1, 3, 5, 4, 6, 2, 0, 7};
                for (int i = 0; i < order.length; i++) {
                    DrawCommands.setInt(order[i], GameLogic.readByte(in), node);
                }
                return;
            }
            case 186:
                node.round = GameLogic.readByte(in);
                node.stage = GameLogic.readByte(in);
                return;
            case 88:
                for (int i = 0; i < 5; i++) {
                    ((boolean[]) node.slots[0])[i] = GameLogic.readByte(in) != 0;
                }
                return;
            case 139:
                for (int i = 0; i < 16; i++) {
                    ((boolean[]) node.slots[1])[i] = GameLogic.readByte(in) != 0;
                }
                for (int i = 0; i < 16; i++) {
                    ((boolean[]) node.slots[2])[i] = GameLogic.readByte(in) != 0;
                }
                for (int i = 0; i < 24; i++) {
                    ((int[]) node.slots[3])[i] = DrawCommands.readInt(in);
                }
                for (int i = 0; i < 9; i++) {
                    ((int[]) node.slots[5])[i] = DrawCommands.readInt(in);
                }
                DrawCommands.setInt(0, DrawCommands.readInt(in), node);
                return;
            case 98:
                for (int i = 0; i < 10; i++) {
                    DrawCommands.setInt(i, DrawCommands.readInt(in), node);
                }
                for (int i = 0; i < 5; i++) {
                    ((boolean[]) node.slots[1])[i] = GameLogic.readByte(in) != 0;
                }
                node.stage = GameLogic.readByte(in);
                return;
            // Layout of this record: 1 byte for sound, 2 bytes for volume and 7 bytes skipped,
            // then the language int, the code int and one more int, then a stage byte.
            default: {
                // The fallback layout: the sound switch (game state slot 14) comes back through
                // DrawCommands.updateGlobal, the volume (the count of the switch's player, slot 1)
                // is set on the player again, and the language id is made current and kept as the
                // language list's choice (round), so that boot step 5 keeps it rather than the
                // device's. The zero fields and the flag of the root state are read past. Then the
                // node's own code (count) and stage.
                boolean soundOn = GameLogic.readByte(in) != 0;
                short volume = GameCore.readShort(in);
                for (int i = 0; i < 7; i++) {
                    GameLogic.readByte(in);
                }
                short language = (short) DrawCommands.readInt(in);
                short code = (short) DrawCommands.readInt(in);
                DrawCommands.readInt(in);
                short stage = GameLogic.readByte(in);
                GameEngine gameState = (GameEngine) GameLogic.getRootEngine().slots[12];
                DrawCommands.updateGlobal(soundOn);
                GameEngine player = (GameEngine) ((GameEngine) gameState.slots[14]).slots[1];
                player.count = volume;
                DrawCommands.setVolume(player);
                applyLocale(language);
                ((GameEngine) gameState.slots[13]).round = language;
                node.count = code;
                node.stage = stage;
                return;
            }
        }
    }

    /**
     * Switches a mixer player (type 202) on or off (its index, written under the game lock as
     * GameLogic.isEnabled reads it); an active player plays its sound again when it ends.
     */
    public static void setActive(boolean active, GameEngine player) {
        GameCore.acquireLock();
        // The flag is written under the game lock, so readers that hold the lock see a settled
        // value.
        player.index = (short) (active ? 1 : 0);
        GameCore.releaseLock();
    }

    /**
     * The winning chance before the flop, on the 0..256 scale of the equity values: the
     * starting-hand rank (GameLogic.rankPair, 0 best to 16 worst) spread evenly from 256 down to 0.
     */
    public static int scaleValue(byte rank) {
        // Rank 0 gives 256, rank 8 gives 128 and rank 16 gives 0. Only ranks 0 to 16 stay within
        // 0..256.
        return (16 - rank) * 256 / 16;
    }

    /**
     * Sends event with arg from source to target and on up target's slot-1 chain until a handler
     * takes it; see GameLogic.applyToChain.
     */
    public static void dispatchAction(GameEngine target, GameEngine source, int event, int arg) {
        GameLogic.applyToChain(source, event, arg, target);
    }

    /** A new array with the same shorts. */
    public static short[] copy(short[] values) {
        short[] result = new short[values.length];
        System.arraycopy(values, 0, result, 0, values.length);
        return result;
    }

    /**
     * Sets the value of a number display, the counterpart of GameCore.getAmount: a type-28
     * display passes it to its animator in slot 0; any other keeps it as its base value (entry 0
     * of the ints in slot 2, to which a running offset in entry 4 is added while stage is set).
     */
    public static void setAmount(int value, GameEngine node) {
        // A type-28 display passes the value down to its animator, which is handled by this same
        // method.
        if (node.typeId == 28) {
            setAmount(value, (GameEngine) node.slots[0]);
            return;
        }
        ((int[]) node.slots[2])[0] = value;
    }

    /** The language screen (type 63) shows its texts in the language its menu cursor is on. */
    public static void setCursor(short language, GameEngine screen) {
        applyLocale(language);
    }
}
