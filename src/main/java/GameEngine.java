/*
 * Builds and wires the nodes of a card-game program, each node being one GameEngine instance whose
 * layout is chosen by a type argument. Every constructor first calls GameCore.allocateArrays with
 * a layout code. It then fills the object slots and the int and short values for that layout,
 * often building child nodes or linking to nodes already held under the root engine (for example
 * its slot 12). Several type arguments collapse onto one shared layout code, and some constructors
 * read state that other layouts must already have built. A node holding the midlet in slot 1 can
 * also run as the tick thread, pausing and resuming the app when ticks stall. A node with the
 * channel layout can serve as a media PlayerListener that releases finished sounds under the
 * GameCore lock.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Acts as a universal node: the same class serves as a plain data holder, as the tick thread
 * (through run) and as a sound listener (through playerUpdate). Which of these a given instance
 * can do depends on the layout its constructor chose.
 */
final public class GameEngine implements Runnable,PlayerListener{
    /**
     * Per-node object storage. In every constructor here, the object slots written stay below the
     * second argument passed to GameCore.allocateArrays; for example, layout 85 passes 32 and
     * writes slot 30. Likewise, the ints written with DrawCommands.setInt stay below its fifth
     * argument, and the shorts written with DrawCommands.setShort stay below its third.
     */
    public Object[] slots;
    public short typeId;
    /**
     * Constructors assign these short fields directly, per layout. Examples: seat becomes -1 after
     * Util.initBase, round becomes 255 for layout 34, and count becomes 255 for layout 202. Their
     * meaning depends on the layout that set them.
     */
    public short phase;
    public short state;
    public short dealer;
    public short seat;
    public short round;
    public short stage;
    public short count;
    public short index;

    // Main loop: ticks the game every 100 ms until the MIDlet is destroyed.
    public final void run() {
        // Int value 0 of this node holds the time of the last tick, seeded here so that the first
        // elapsed value is measured from thread start.
        try {
            DrawCommands.setInt(0, (int)System.currentTimeMillis(), this);
            // Slot 1 must hold the midlet, which only the type-17 layouts put there: the int
            // constructor's case 17 and the midlet constructor. Any other layout makes this cast
            // fail.
            while(!((texasholdemDeluxe)slots[1]).destroyed) {
                int now = (int)System.currentTimeMillis();
                // Both timestamps are truncated to int, but the int subtraction still yields the
                // true gap as long as the gap fits in an int. For example, a stored 5000 and a
                // current 5100 give an elapsed time of 100.
                int elapsed = now - GameLogic.getIntValue(0, this);
                // The lock is taken and dropped with nothing in between. If acquireLock blocks,
                // each tick therefore waits for whichever thread currently holds the shared lock.
                GameCore.acquireLock();
                GameCore.releaseLock();
                // A gap longer than GameCore.maxTickGap is handled as a stall: the app is paused
                // and then immediately restarted or resumed.
                if(elapsed > GameCore.maxTickGap) {
                    texasholdemDeluxe midlet = (texasholdemDeluxe)slots[1];
                    long last = GameLogic.getIntValue(0, this);
                    // The value -1 means no pause start has been recorded. In that case, the pause
                    // is dated from the last tick seen, not from the moment the stall was noticed.
                    // A value that is already set is kept.
                    if (midlet.pauseStart == -1L) {
                        midlet.pauseStart = last;
                    }
                    Util.pauseApp((texasholdemDeluxe)slots[1]);
                    ((texasholdemDeluxe)slots[1]).startOrResume();
                }
                // The timestamp is stored after the stall check. That way, the next tick measures
                // from now instead of counting the stall again.
                DrawCommands.setInt(0, now, this);
                // InterruptedException from this sleep leaves the loop, and the catch below ends
                // the thread without restarting it.
                Thread.sleep(100L);
            }
        }
        catch(InterruptedException ignored) { }
    }

    /**
     * Builds a node from two ints, and the type picks the layout. Type 1 stores three plain ints.
     * Type 144 sizes an int array. Most other types are entities set up through
     * GameLogic.setupEntity and tagged by int 5.
     */
    public GameEngine(int first, int second, int type) {
        switch(type) {
            // Keeps the same three-int layout as the four-argument constructor with type 1, but
            // int 2 defaults to -1 instead of taking a caller value.
            case 1:
                GameCore.allocateArrays((short)1, 1, 0, -1, 3, 0, 0, -1, this);
                DrawCommands.setInt(0, first, this);
                DrawCommands.setInt(1, second, this);
                DrawCommands.setInt(2, -1, this);
                return;
            case 12:
                GameCore.allocateArrays((short)12, 18, 0, -1, 9, 0, 0, -1, this);
                // After setupEntity, int 5 is written as 2. The four-argument entity constructor
                // writes 1 there instead, and layout 85 writes 4, so int 5 tells these
                // construction paths apart.
                GameLogic.setupEntity(first, second, this);
                DrawCommands.setInt(5, 2, this);
                // This layout's highest slot, 17, is cleared explicitly after the entity setup.
                slots[17] = null;
                return;
            case 19:
                {
                    GameCore.allocateArrays((short)19, 17, 0, -1, 10, 0, 0, -1, this);
                    GameLogic.setupEntity(first, second, this);
                    DrawCommands.setInt(5, 2, this);
                    slots[16] = null;
                    // Panel (196) goes to slot 2 and label (32) to slot 14. Layouts 19, 44, 100,
                    // 134 and 181 all build this pair; 63 builds only the panel and 193 only the
                    // label.
                    GameEngine panel = new GameEngine(196);
                    slots[2] = panel;
                    GameEngine label = new GameEngine(32);
                    slots[14] = label;
                    return;
                }
            case 35:
                GameCore.allocateArrays((short)35, 17, 0, -1, 7, 0, 0, -1, this);
                GameLogic.setupEntity(first, second, this);
                DrawCommands.setInt(5, 2, this);
                return;
            case 44:
                {
                    GameCore.allocateArrays((short)44, 16, 0, -1, 8, 0, 0, -1, this);
                    GameLogic.setupEntity(first, second, this);
                    DrawCommands.setInt(5, 2, this);
                    GameEngine panel = new GameEngine(196);
                    slots[2] = panel;
                    GameEngine label = new GameEngine(32);
                    slots[14] = label;
                    return;
                }
            case 60:
                GameCore.allocateArrays((short)60, 16, 0, -1, 8, 0, 0, -1, this);
                GameLogic.setupEntity(first, second, this);
                DrawCommands.setInt(5, 2, this);
                return;
            case 63:
                {
                    GameCore.allocateArrays((short)63, 16, 0, -1, 8, 0, 0, -1, this);
                    GameLogic.setupEntity(first, second, this);
                    DrawCommands.setInt(5, 2, this);
                    GameEngine panel = new GameEngine(196);
                    slots[2] = panel;
                    return;
                }
            case 67:
                GameCore.allocateArrays((short)67, 17, 0, -1, 7, 0, 0, -1, this);
                GameLogic.setupEntity(first, second, this);
                DrawCommands.setInt(5, 2, this);
                return;
            case 76:
                GameCore.allocateArrays((short)76, 19, 0, -1, 9, 0, 0, -1, this);
                GameLogic.setupEntity(first, second, this);
                DrawCommands.setInt(5, 2, this);
                // Slot 18, the last of the 19 slots, is cleared after entity setup.
                slots[18] = null;
                return;
            case 85:
                {
                    GameCore.allocateArrays((short)85, 32, 0, -1, 6, 0, 0, -1, this);
                    GameLogic.setupEntity(first, second, this);
                    // Starts index at 0 and round at 1, after setupEntity and before the linked
                    // nodes are attached.
                    index = 0;
                    round = 1;
                    // Requires the root engine's slot 12 to hold a node whose slot 0 is already a
                    // GameEngine. Building this layout before that node exists throws a
                    // NullPointerException or ClassCastException.
                    GameEngine animations = (GameEngine)((GameEngine)GameLogic.getRootEngine().slots[12]).slots[0];
                    slots[15] = animations;
                    DrawCommands.setInt(5, 4, this);
                    GameEngine panel = new GameEngine(196);
                    slots[2] = panel;
                    // The table screen plays the session that the table builder (game state slot
                    // 8) has made, on its board (slot 30), through its seat displays (slot 29,
                    // whose seat views also carry the button and blind markers, slot 27), and the
                    // session's phases report to it (as GameLogic.setUpByType case 85).
                    GameEngine builder = (GameEngine)((GameEngine)GameLogic.getRootEngine().slots[12]).slots[8];
                    // Slot 28 is set before the loop below reads it. The builder's slot 1 must be
                    // a node with at least 18 slots, because the loop reads entries up to 17.
                    slots[28] = builder.slots[1];
                    slots[30] = builder.slots[2];
                    slots[29] = new GameEngine(172);
                    // Slots 27 and 29 refer to the same seat display object, so a change made
                    // through either one is seen through the other.
                    slots[27] = slots[29];
                    // Registers 14 of the builder's parts as children: indices 2 through 17 give
                    // 16 values, and parts 5 and 6 are skipped.
                    for (int part = 2; part < 18; part++) {
                        if (part != 5 && part != 6) {
                            GameLogic.registerChild(this, (GameEngine)((GameEngine)slots[28]).slots[part]);
                        }
                    }
                    return;
                }
            case 100:
                {
                    GameCore.allocateArrays((short)100, 19, 0, -1, 8, 0, 0, -1, this);
                    GameLogic.setupEntity(first, second, this);
                    DrawCommands.setInt(5, 2, this);
                    GameEngine panel = new GameEngine(196);
                    slots[2] = panel;
                    GameEngine label = new GameEngine(32);
                    slots[14] = label;
                    return;
                }
            case 125:
                GameCore.allocateArrays((short)125, 15, 0, -1, 6, 0, 0, -1, this);
                GameLogic.setupEntity(first, second, this);
                DrawCommands.setInt(5, 2, this);
                return;
            case 134:
                {
                    GameCore.allocateArrays((short)134, 17, 0, -1, 9, 0, 0, -1, this);
                    GameLogic.setupEntity(first, second, this);
                    DrawCommands.setInt(5, 2, this);
                    // Round starts at -1 and int 8 at 0 for this layout, unlike the other entity
                    // layouts.
                    round = -1;
                    DrawCommands.setInt(8, 0, this);
                    GameEngine panel = new GameEngine(196);
                    slots[2] = panel;
                    GameEngine label = new GameEngine(32);
                    slots[14] = label;
                    return;
                }
            // Holds an int array whose length is the first argument, and stores the second
            // argument as int 0. With first equal to 0, slot 1 stays null. For example, first 9
            // and second 3 give a nine-int array and int 0 equal to 3.
            case 144:
                GameCore.allocateArrays((short)144, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                DrawCommands.setInt(0, second, this);
                if(first != 0) {
                    slots[1] = new int[first];
                }
                return;
            case 164:
                {
                    GameCore.allocateArrays((short)164, 24, 0, -1, 8, 0, 0, -1, this);
                    GameLogic.setupEntity(first, second, this);
                    DrawCommands.setInt(5, 2, this);
                    // Takes three nodes from the root engine's slot-12 node (its slots 0, 2 and
                    // 11), so all of them must already exist. Slot 11 is replaced by layout 157,
                    // which means this node sees whatever that layout stored last, possibly null.
                    GameEngine firstState = (GameEngine)((GameEngine)GameLogic.getRootEngine().slots[12]).slots[0];
                    slots[16] = firstState;
                    round = 1;
                    GameEngine secondState = (GameEngine)((GameEngine)GameLogic.getRootEngine().slots[12]).slots[2];
                    slots[17] = secondState;
                    GameEngine lastState = (GameEngine)((GameEngine)GameLogic.getRootEngine().slots[12]).slots[11];
                    slots[18] = lastState;
                    // Count and index both start at -1 for this layout.
                    count = -1;
                    index = -1;
                    return;
                }
            case 181:
                {
                    GameCore.allocateArrays((short)181, 16, 0, -1, 8, 0, 0, -1, this);
                    GameLogic.setupEntity(first, second, this);
                    DrawCommands.setInt(5, 2, this);
                    // The OR keeps the value 2 just written and adds bit 0x20, so int 5 ends at
                    // 0x22, which is 34.
                    DrawCommands.setInt(5, GameLogic.getIntValue(5, this) | 0x20, this);
                    GameEngine panel = new GameEngine(196);
                    slots[2] = panel;
                    GameEngine label = new GameEngine(32);
                    slots[14] = label;
                    return;
                }
            case 187:
                GameCore.allocateArrays((short)187, 16, 0, -1, 6, 0, 0, -1, this);
                GameLogic.setupEntity(first, second, this);
                DrawCommands.setInt(5, 2, this);
                return;
            case 193:
                {
                    GameCore.allocateArrays((short)193, 16, 0, -1, 8, 0, 0, -1, this);
                    GameLogic.setupEntity(first, second, this);
                    DrawCommands.setInt(5, 2, this);
                    GameEngine label = new GameEngine(32);
                    slots[14] = label;
                    return;
                }
            default:
                // Unlisted types fall back to layout code 33 with 13 slots. This path does not set
                // int 5.
                GameCore.allocateArrays((short)33, 13, 0, -1, 6, 0, 0, -1, this);
                GameLogic.setupEntity(first, second, this);
                return;
        }
    }

    /**
     * Builds a node from a type alone. Types that other constructors build fully get an empty
     * shell here, and the rest get their complete layout with default values.
     */
    public GameEngine(int type) {
        // Cases 0, 12, 19, 20, 24, 33, 35 and onward are exactly the entity types that the two-int
        // and four-argument constructors build. Here they all collapse to layout code 30, with no
        // slots.
        switch(type) {
            case 0:
            case 12:
            case 19:
            case 20:
            case 24:
            case 30:
            case 33:
            case 35:
            case 44:
            case 60:
            case 63:
            case 67:
            case 76:
            case 85:
            case 100:
            case 125:
            case 134:
            case 164:
            case 181:
            case 187:
            case 193:
                GameCore.allocateArrays((short)30, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 2:
                GameCore.allocateArrays((short)2, 8, 1, 2, 0, -1, 0, -1, this);
                Util.initBase(this);
                // Seat is assigned after Util.initBase, so any seat value initBase sets is
                // replaced with -1. The same order appears in every layout that sets seat.
                seat = -1;
                return;
            case 5:
                GameCore.allocateArrays((short)5, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 6:
                // Sets six ints to -1 in mixed order. Int 6 keeps its allocated value; count ends
                // at 0 and state at -1.
                GameCore.allocateArrays((short)6, 20, 0, -1, 7, 0, 0, -1, this);
                DrawCommands.setInt(0, -1, this);
                DrawCommands.setInt(1, -1, this);
                DrawCommands.setInt(3, -1, this);
                DrawCommands.setInt(5, -1, this);
                DrawCommands.setInt(2, -1, this);
                DrawCommands.setInt(4, -1, this);
                count = 0;
                state = -1;
                return;
            case 8:
                GameCore.allocateArrays((short)8, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 9:
                {
                    GameCore.allocateArrays((short)9, 8, 0, -1, 1, 0, 0, -1, this);
                    // A Vector created with initial capacity 0 and a growth step of 32, so its
                    // first addElement allocates 32 entries.
                    Vector vector = new Vector(0, 32);
                    slots[6] = vector;
                    return;
                }
            case 10:
                GameCore.allocateArrays((short)10, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 13:
                GameCore.allocateArrays((short)13, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            // These six types share layout code 96. The byte constructor gives types 14, 198 and
            // others their own codes (14, 198 and 133) when it is called with a value.
            case 14:
            case 96:
            case 131:
            case 133:
            case 198:
            case 207:
                GameCore.allocateArrays((short)96, 5, 1, 2, 0, -1, 0, -1, this);
                Util.initBase(this);
                seat = -1;
                return;
            case 15:
                GameCore.allocateArrays((short)15, 11, 7, 2, 2, 5, 0, -1, this);
                DrawCommands.initSession(this);
                return;
            case 16:
            case 50:
            case 190:
                GameCore.allocateArrays((short)16, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 17:
                {
                    // Creates a new midlet in slot 1. That makes this node a valid target for run,
                    // which reads slot 1 as the midlet.
                    GameCore.allocateArrays((short)17, 2, 0, -1, 1, 0, 0, -1, this);
                    texasholdemDeluxe midlet = new texasholdemDeluxe();
                    slots[1] = midlet;
                    return;
                }
            case 21:
                GameCore.allocateArrays((short)21, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 22:
                {
                    GameCore.allocateArrays((short)22, 2, 0, -1, 1, 0, 0, -1, this);
                    // Builds a 52-card deck in slot 1. Its size is reset to 0 before
                    // DrawCommands.ensureBuffer, and only then set to 52.
                    ByteBuffer deck = new ByteBuffer();
                    slots[1] = deck;
                    DrawCommands.setInt(0, 0, this);
                    ((ByteBuffer)slots[1]).size = 0;
                    ByteBuffer cards = (ByteBuffer)slots[1];
                    // The loop below writes data[0] through data[51] directly, so ensureBuffer
                    // must leave at least 52 bytes of data.
                    DrawCommands.ensureBuffer(52, cards);
                    cards.size = 52;
                    // Each card byte holds the suit in bits 4-5 and the rank in the low bits.
                    for(int rank = 0; rank < 13; rank++) {
                        for(int suit = 0; suit < 4; suit++) {
                            ((ByteBuffer)slots[1]).data[rank * 4 + suit] = (byte)(suit << 4 & 0x30 | rank);
                        }
                    }
                    return;
                }
            case 23:
                GameCore.allocateArrays((short)23, 3, 0, -1, 3, 0, 0, -1, this);
                DrawCommands.initBase(this);
                // Slot 2 stays null in this layout. The size-taking constructor with type 23 fills
                // it with a short array instead.
                slots[2] = null;
                return;
            case 25:
                GameCore.allocateArrays((short)25, 6, 0, -1, 6, 0, 0, -1, this);
                stage = 0;
                return;
            case 26:
                {
                    GameCore.allocateArrays((short)26, 3, 0, -1, 1, 0, 0, -1, this);
                    // Int 0 becomes 25, and child 203 goes to slot 2.
                    DrawCommands.setInt(0, 25, this);
                    GameEngine child = new GameEngine(203);
                    slots[2] = child;
                    // Takes element 0 of the GameEngine array in slot 1 of the node returned by
                    // DrawCommands.getFirst(), so that array must have at least one entry. Layout
                    // 34 builds a one-element array in exactly this shape.
                    GameEngine player = ((GameEngine[])DrawCommands.getFirst().slots[1])[0];
                    slots[1] = player;
                    stage = 1;
                    DrawCommands.setFlag(true, GameLogic.getSharedFlagNode());
                    return;
                }
            case 28:
            // These fifteen types share layout code 41 with no slots. The node-taking constructors
            // give types 43, 48, 71, 78, 79, 90, 94, 109, 128, 142, 158, 192 and 206 their full
            // layouts.
            case 41:
            case 43:
            case 48:
            case 71:
            case 78:
            case 79:
            case 90:
            case 94:
            case 109:
            case 128:
            case 142:
            case 158:
            case 192:
            case 206:
                GameCore.allocateArrays((short)41, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 31:
                GameCore.allocateArrays((short)31, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 32:
                GameCore.allocateArrays((short)32, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 34:
                {
                    GameCore.allocateArrays((short)34, 2, 0, -1, 0, -1, 0, -1, this);
                    slots[1] = null;
                    round = 255;
                    // Child 185 in slot 0 carries the channel arrays sized by
                    // GameCore.channelCount, which playerUpdate scans.
                    GameEngine child = new GameEngine(185);
                    slots[0] = child;
                    index = Util.getIndex(this);
                    // This node registers itself in slot 4 of GameCore.rootNode before its slot 1
                    // is filled, so slot 1 is still null at the moment of registration.
                    GameCore.rootNode.slots[4] = this;
                    GameEngine[] players = new GameEngine[1];
                    // Builds a one-element array; each player is a layout-202 node, whose count
                    // starts at 255.
                    for(int n = 0; n < 1; n++) {
                        players[n] = new GameEngine(202);
                    }
                    slots[1] = players;
                    return;
                }
            case 36:
                GameCore.allocateArrays((short)36, 4, 0, -1, 1, 0, 0, -1, this);
                // The slots are filled by GameCore.allocateSlots. The type-28 source constructor
                // relies on this, because it reads slot 1 of a node with this layout as a
                // GameEngine.
                GameCore.allocateSlots(this);
                return;
            case 38:
                {
                    GameCore.allocateArrays((short)38, 2, 0, -1, 0, -1, 0, -1, this);
                    // A 13-entry array in slot 0 starts empty. Type 208 has no case of its own, so
                    // the child below comes from the default layout (code 208, one slot).
                    slots[0] = new GameEngine[13];
                    for(int n = 0; n < ((GameEngine[])slots[0]).length; n++) {
                        ((GameEngine[])slots[0])[n] = null;
                    }
                    GameEngine child = new GameEngine(208);
                    slots[1] = child;
                    return;
                }
            case 40:
                GameCore.allocateArrays((short)40, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                return;
            case 42:
            case 116:
                // Type 116 builds layout 42 here. Layout code 116 itself comes only from the
                // node-taking constructors, in their default branch and in the
                // GameEngine-and-boolean form.
                GameCore.allocateArrays((short)42, 7, 0, -1, 6, 0, 0, -1, this);
                GameCore.initBuffers(this);
                return;
            case 46:
                GameCore.allocateArrays((short)46, 3, 0, -1, 0, -1, 0, -1, this);
                GameLogic.prepareState(this);
                return;
            case 47:
                GameCore.allocateArrays((short)47, 10, 0, -1, 4, 0, 0, -1, this);
                GameLogic.initList(this);
                return;
            case 49:
                GameCore.allocateArrays((short)49, 0, 0, -1, 0, -1, 0, -1, this);
                stage = 1;
                return;
            case 51:
                GameCore.allocateArrays((short)51, 1, 0, -1, 8, 0, 0, -1, this);
                DrawCommands.resetLevel(this);
                return;
            case 53:
                GameCore.allocateArrays((short)53, 3, 0, -1, 1, 0, 0, -1, this);
                DrawCommands.setInt(0, -1, this);
                return;
            case 54:
                {
                    GameCore.allocateArrays((short)54, 2, 0, -1, 4, 0, 0, -1, this);
                    DrawCommands.setInt(1, 0, this);
                    // Requires the root engine's slot-12 node to exist. Its slot 11 may hold null,
                    // because layout 157 stores null there for any other current index.
                    GameEngine hashtable = (GameEngine)((GameEngine)GameLogic.getRootEngine().slots[12]).slots[11];
                    slots[1] = hashtable;
                    return;
                }
            case 55:
                {
                    GameCore.allocateArrays((short)55, 5, 0, -1, 6, 0, 0, -1, this);
                    slots[2] = null;
                    slots[3] = null;
                    DrawCommands.setInt(4, 0, this);
                    // Slots 2 and 3 start null, int 4 starts at 0, and slot 1 holds an empty
                    // ShortSeq.
                    ShortSeq text = new ShortSeq();
                    slots[1] = text;
                    return;
                }
            case 58:
                GameCore.allocateArrays((short)58, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 59:
                GameCore.allocateArrays((short)59, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 62:
                {
                    GameCore.allocateArrays((short)62, 6, 0, -1, 0, -1, 0, -1, this);
                    // The view (160) stores this node in its slot 5. That gives the view a link
                    // back to its container, alongside the holder (119) in slot 5 of this node.
                    GameEngine view = new GameEngine(160);
                    slots[4] = view;
                    GameEngine holder = new GameEngine(119);
                    slots[5] = holder;
                    ((GameEngine)slots[4]).slots[5] = this;
                    return;
                }
            case 65:
                GameCore.allocateArrays((short)65, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 68:
                GameCore.allocateArrays((short)68, 10, 4, 2, 4, 5, 0, -1, this);
                Util.initBase(this);
                seat = -1;
                // Short 1 is written as 1 and later as 0, so it ends at 0. Short 3 ends at 1, and
                // ints 2 and 3 at -1.
                DrawCommands.setShort(1, (short)1, this);
                GameCore.setIntAt(2, -1, this);
                GameCore.setIntAt(3, -1, this);
                DrawCommands.setShort(3, (short)1, this);
                DrawCommands.setShort(1, (short)0, this);
                return;
            case 69:
                GameCore.allocateArrays((short)69, 3, 0, -1, 0, -1, 0, -1, this);
                Util.initBase(this);
                // Slot 2 receives a three-short array after initBase, which replaces anything
                // initBase left there.
                slots[2] = new short[3];
                return;
            case 70:
                GameCore.allocateArrays((short)70, 6, 1, 2, 0, -1, 0, -1, this);
                // Layouts 70 and 200 are built the same way apart from their layout code, both
                // through GameCore.resetFocus.
                GameCore.resetFocus(this);
                return;
            case 72:
                {
                    GameCore.allocateArrays((short)72, 1, 0, -1, 0, -1, 0, -1, this);
                    slots[0] = null;
                    stage = 12;
                    round = 2;
                    // The six values are copied into a fresh array in slot 0. They are the same
                    // six values that layout 157 compares against GameLogic.getCurrentIndex to
                    // decide whether to create a layout-167 node.
                    short[] values = new short[6];
                    values[0] = 10;
                    values[1] = 12;
                    values[2] = 13;
                    values[3] = 15;
                    values[4] = 20;
                    values[5] = 4126;
                    slots[0] = new short[6];
                    for(int n = 0; n < 6; n++) {
                        ((short[])slots[0])[n] = values[n];
                    }
                    return;
                }
            case 73:
                GameCore.allocateArrays((short)73, 1, 0, -1, 0, -1, 0, -1, this);
                return;
            case 74:
                GameCore.allocateArrays((short)74, 3, 0, -1, 0, -1, 0, -1, this);
                return;
            case 75:
                {
                    GameCore.allocateArrays((short)75, 8, 0, -1, 6, 0, 0, -1, this);
                    // Slot 6 holds a 52 by 52 int matrix (2704 ints), one row and one column for
                    // each card of a full deck.
                    slots[6] = new int[52][52];
                    slots[1] = null;
                    slots[2] = null;
                    // Int 1 starts at 100. Phase, count and round start at -1, index at 2 and
                    // stage at 0.
                    DrawCommands.setInt(1, 100, this);
                    phase = -1;
                    count = -1;
                    index = 2;
                    round = -1;
                    stage = 0;
                    Vector vector = new Vector(0, 32);
                    slots[7] = vector;
                    ByteBuffer hand = new ByteBuffer();
                    slots[3] = hand;
                    ByteBuffer board = new ByteBuffer();
                    slots[4] = board;
                    // The layout-95 evaluator in slot 5 carries its own rank, suit and card
                    // buffers, separate from the two ByteBuffers in slots 3 and 4.
                    GameEngine evaluator = new GameEngine(95);
                    slots[5] = evaluator;
                    slots[2] = new byte[5];
                    slots[1] = new byte[5];
                    // Both five-byte arrays go through DrawCommands.fillBytes right after
                    // allocation, in the same way as layout 188.
                    DrawCommands.fillBytes((byte[])slots[2], 5);
                    DrawCommands.fillBytes((byte[])slots[1], 5);
                    return;
                }
            case 77:
                GameCore.allocateArrays((short)77, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 80:
                GameCore.allocateArrays((short)80, 2, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                DrawCommands.setInt(0, -1, this);
                // Nine levels are allocated, and setLevels is called for indices 8, 7, 6, 5, 4 and
                // 2, all within that length. Indices 3, 1 and 0 are not set here.
                slots[1] = new int[9];
                GameLogic.setLevels(8, this);
                GameLogic.setLevels(7, this);
                GameLogic.setLevels(6, this);
                GameLogic.setLevels(5, this);
                GameLogic.setLevels(4, this);
                GameLogic.setLevels(2, this);
                return;
            case 82:
                GameCore.allocateArrays((short)82, 24, 0, -1, 0, -1, 0, -1, this);
                return;
            case 86:
                GameCore.allocateArrays((short)86, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 87:
                GameCore.allocateArrays((short)87, 13, 0, -1, 7, 0, 0, -1, this);
                // Uses fixed arguments for setupEntity instead of caller values, and then tags int
                // 5 as 2, like the two-int entity layouts.
                GameLogic.setupEntity(28, 2687058, this);
                DrawCommands.setInt(5, 2, this);
                return;
            case 88:
                GameCore.allocateArrays((short)88, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                // Slot 0 is cleared before DrawCommands.resetLevel runs, so resetLevel starts with
                // an empty slot 0.
                DrawCommands.resetLevel(this);
                return;
            case 91:
                {
                    GameCore.allocateArrays((short)91, 3, 0, -1, 4, 0, 0, -1, this);
                    slots[2] = null;
                    DrawCommands.setInt(0, 0, this);
                    GameEngine view = new GameEngine(160);
                    slots[1] = view;
                    ((GameEngine)slots[1]).slots[5] = this;
                    slots[2] = new int[18];
                    return;
                }
            case 92:
                GameCore.allocateArrays((short)92, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 95:
                {
                    GameCore.allocateArrays((short)95, 8, 0, -1, 2, 0, 0, -1, this);
                    // Slot 5 gets 14 rank buffers, slot 7 gets 4 suit buffers and slot 6 gets 4
                    // group buffers. Slots 2 and 3 are cleared here and later given 13-byte
                    // arrays.
                    ByteBuffer[] ranks = GameCore.createBuffers(14);
                    slots[5] = ranks;
                    slots[2] = null;
                    ByteBuffer[] suits = GameCore.createBuffers(4);
                    slots[7] = suits;
                    ByteBuffer[] groups = GameCore.createBuffers(4);
                    slots[6] = groups;
                    slots[3] = null;
                    slots[1] = new byte[5];
                    ByteBuffer cards = new ByteBuffer();
                    slots[4] = cards;
                    ((ByteBuffer)slots[4]).size = 0;
                    // Preloads seven zero bytes into the card buffer through GameCore.add, after
                    // its size has been reset to 0.
                    for(int n = 0; n < 7; n++) {
                        GameCore.add((byte)0, (ByteBuffer)slots[4]);
                    }
                    slots[2] = new byte[13];
                    slots[3] = new byte[13];
                    // All five entries of slot 1 start at -1. This is done after the other arrays
                    // exist, so the layout is complete before the constructor returns.
                    for(int n = 0; n < 5; n++) {
                        ((byte[])slots[1])[n] = -1;
                    }
                    return;
                }
            case 97:
                GameCore.allocateArrays((short)97, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 98:
                GameCore.allocateArrays((short)98, 2, 0, -1, 10, 0, 0, -1, this);
                slots[1] = null;
                // Ints 0 and 6 start at 500, ints 2 and 7 at 6, int 9 at 25 and int 4 at 0. Ints
                // 1, 3 and 8 start at -1, and int 5 is not written.
                DrawCommands.setInt(0, 500, this);
                DrawCommands.setInt(6, 500, this);
                DrawCommands.setInt(8, -1, this);
                DrawCommands.setInt(3, -1, this);
                DrawCommands.setInt(2, 6, this);
                DrawCommands.setInt(7, 6, this);
                DrawCommands.setInt(4, 0, this);
                DrawCommands.setInt(1, -1, this);
                DrawCommands.setInt(9, 25, this);
                slots[1] = new boolean[5];
                // Only entry 0 of the five flags is true; the others are false.
                for(int n = 0; n < 5; n++) {
                    boolean[] flags = (boolean[])slots[1];
                    boolean value;
                    if(n == 0) {
                        value = true;
                    } else {
                        value = false;
                    }
                    flags[n] = value;
                }
                return;
            case 99:
                GameCore.allocateArrays((short)99, 3, 0, -1, 1, 0, 0, -1, this);
                GameCore.allocateSlots(this);
                return;
            case 101:
                GameCore.allocateArrays((short)101, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 102:
                GameCore.allocateArrays((short)102, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 105:
                {
                    GameCore.allocateArrays((short)105, 15, 1, 7, 25, 0, 0, -1, this);
                    // Reads the GameEngine array in slot 10 of DrawCommands.getRoot(), which must
                    // have at least 11 entries. Layout 114 builds an eleven-entry array in its
                    // slot 10.
                    GameEngine[] nodes = (GameEngine[])DrawCommands.getRoot().slots[10];
                    if(nodes[10] == null) {
                        // Creates entry 10 lazily, only when it is missing, so repeated
                        // construction reuses the same node. Arguments 7, -1 and 1 go through the
                        // two-int constructor's type-1 case, giving the ints 7, -1 and -1.
                        nodes[10] = new GameEngine(7, -1, 1);
                    }
                    GameLogic.setupNode(nodes[10], false, this);
                    Slot slot = new Slot();
                    slots[14] = slot;
                    return;
                }
            case 106:
                GameCore.allocateArrays((short)106, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 107:
                GameCore.allocateArrays((short)107, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 110:
                GameCore.allocateArrays((short)110, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 112:
                GameCore.allocateArrays((short)112, 2, 0, -1, 3, 0, 0, -1, this);
                slots[1] = null;
                DrawCommands.setInt(1, 20, this);
                return;
            case 114:
                {
                    GameCore.allocateArrays((short)114, 15, 0, -1, 4, 0, 0, -1, this);
                    // GameLogic.initList runs before slot 11 is cleared and the children are
                    // built. Child 54 reads the root's slot-12 node during its own construction,
                    // so that node must already exist.
                    GameLogic.initList(this);
                    slots[11] = null;
                    GameEngine child = new GameEngine(54);
                    slots[14] = child;
                    index = 0;
                    GameEngine table = new GameEngine(188);
                    slots[8] = table;
                    // An eleven-entry node array, starting empty. Layout 105 fills entry 10 of the
                    // array it reads from the root.
                    GameEngine[] nodes = new GameEngine[11];
                    for(int n = 0; n < 11; n++) {
                        nodes[n] = null;
                    }
                    slots[10] = nodes;
                    return;
                }
            case 115:
                GameCore.allocateArrays((short)115, 3, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                slots[1] = null;
                return;
            case 119:
                GameCore.allocateArrays((short)119, 3, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                slots[2] = null;
                // Slots 1 and 2 hold empty arrays of 8 and 4 nodes.
                slots[1] = new GameEngine[8];
                slots[2] = new GameEngine[4];
                return;
            case 120:
                GameCore.allocateArrays((short)120, 5, 0, -1, 0, -1, 0, -1, this);
                return;
            case 121:
                GameCore.allocateArrays((short)121, 0, 0, -1, 0, -1, 0, -1, this);
                // Creates no state of its own; it writes five short slots on the root engine.
                // Constructing it therefore changes the root each time.
                DrawCommands.setShortSlot(7, 5, GameLogic.getRootEngine());
                DrawCommands.setShortSlot(13, 5, GameLogic.getRootEngine());
                DrawCommands.setShortSlot(9, 6, GameLogic.getRootEngine());
                DrawCommands.setShortSlot(10, 6, GameLogic.getRootEngine());
                DrawCommands.setShortSlot(14, 6, GameLogic.getRootEngine());
                return;
            case 122:
                GameCore.allocateArrays((short)122, 5, 0, -1, 3, 0, 0, -1, this);
                slots[2] = null;
                slots[4] = null;
                return;
            case 123:
                GameCore.allocateArrays((short)123, 10, 3, 2, 2, 5, 0, -1, this);
                Util.initBase(this);
                seat = -1;
                DrawCommands.setShort(1, (short)1, this);
                return;
            case 124:
                {
                    GameCore.allocateArrays((short)124, 13, 7, 2, 3, 5, 0, -1, this);
                    DrawCommands.initSession(this);
                    // Int 2 is first set to 0 and then to a random value from 0 through 11,
                    // because nextInt(12) excludes 12.
                    GameCore.setIntAt(2, 0, this);
                    GameCore.setIntAt(2, (new Random()).nextInt(12), this);
                    System.out.println("card_deck_val=" + GameCore.getIntAt(2, this));
                    // Writes the current time into int 0 of GameCore.rootNode, not into this node.
                    DrawCommands.setInt(0, (int)System.currentTimeMillis(), GameCore.rootNode);
                    GameEngine child = new GameEngine(82);
                    slots[12] = child;
                    // The layout-82 child in slot 12 must exist before GameLogic.setUpByType
                    // configures it. The node is then attached to the root engine's slot 8 after
                    // the random seed is set.
                    GameLogic.setUpByType((GameEngine)slots[12]);
                    GameLogic.seedRandom(0);
                    GameCore.attach(this, (GameEngine)GameLogic.getRootEngine().slots[8]);
                    return;
                }
            case 127:
                GameCore.allocateArrays((short)127, 2, 0, -1, 2, 0, 0, -1, this);
                // Int 0 is set to 94 and round to 12.
                DrawCommands.setInt(0, 94, this);
                round = 12;
                return;
            case 130:
                GameCore.allocateArrays((short)130, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 132:
                GameCore.allocateArrays((short)132, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 135:
                {
                    GameCore.allocateArrays((short)135, 1, 0, -1, 0, -1, 0, -1, this);
                    ShortSeq text = new ShortSeq();
                    slots[0] = text;
                    return;
                }
            case 136:
                GameCore.allocateArrays((short)136, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 138:
                GameCore.allocateArrays((short)138, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 139:
                GameCore.allocateArrays((short)139, 6, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                slots[2] = null;
                slots[3] = null;
                slots[5] = null;
                slots[4] = null;
                slots[1] = null;
                // Two 16-flag arrays and one 24-int array are created and zeroed before
                // Util.resetTable and GameCore.resetCounters run on this node.
                slots[1] = new boolean[16];
                for(int n = 0; n < 16; n++) {
                    ((boolean[])slots[1])[n] = false;
                }

                slots[2] = null;
                slots[2] = new boolean[16];
                for(int n = 0; n < 16; n++) {
                    ((boolean[])slots[2])[n] = false;
                }

                slots[3] = null;
                slots[3] = new int[24];
                for(int n = 0; n < 24; n++) {
                    ((int[])slots[3])[n] = 0;
                }

                Util.resetTable(this);
                GameCore.resetCounters(this);
                return;
            case 141:
                GameCore.allocateArrays((short)141, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 143:
                {
                    GameCore.allocateArrays((short)143, 1, 0, -1, 0, -1, 0, -1, this);
                    // Slot 0 holds a layout-138 child, which has no slots.
                    GameEngine child = new GameEngine(138);
                    slots[0] = child;
                    return;
                }
            case 144:
                GameCore.allocateArrays((short)144, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                // The single-argument form of layout 144 stores 32 as int 0 and leaves slot 1
                // null. The two-int form puts an int array there instead.
                DrawCommands.setInt(0, 32, this);
                return;
            case 147:
                GameCore.allocateArrays((short)147, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 148:
                {
                    GameCore.allocateArrays((short)148, 4, 0, -1, 0, -1, 0, -1, this);
                    // Four encoded path names are kept: "static" in slot 1, "wap" in slot 3,
                    // "wapstatic" in slot 2 and "NULL" in slot 0.
                    ShortSeq staticPath = new ShortSeq(GameCore.encodeString("static"));
                    slots[1] = staticPath;
                    ShortSeq wapPath = new ShortSeq(GameCore.encodeString("wap"));
                    slots[3] = wapPath;
                    ShortSeq wapStaticPath = new ShortSeq(GameCore.encodeString("wapstatic"));
                    slots[2] = wapStaticPath;
                    new ShortSeq(GameCore.encodeString(""));
                    ShortSeq nullPath = new ShortSeq(GameCore.encodeString("NULL"));
                    slots[0] = nullPath;
                    return;
                }
            case 149:
                GameCore.allocateArrays((short)149, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 150:
                GameCore.allocateArrays((short)150, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 152:
                GameCore.allocateArrays((short)152, 4, 0, -1, 4, 0, 0, -1, this);
                GameLogic.resetState(this);
                return;
            case 153:
                GameCore.allocateArrays((short)153, 1, 0, -1, 0, -1, 0, -1, this);
                GameLogic.prepareState(this);
                return;
            case 154:
                {
                    GameCore.allocateArrays((short)154, 1, 0, -1, 0, -1, 0, -1, this);
                    ShortSeq text = new ShortSeq();
                    slots[0] = text;
                    return;
                }
            case 155:
                GameCore.allocateArrays((short)155, 3, 0, -1, 1, 0, 0, -1, this);
                return;
            case 156:
                GameCore.allocateArrays((short)156, 2, 0, -1, 3, 0, 0, -1, this);
                slots[1] = null;
                DrawCommands.setInt(1, 20, this);
                return;
            case 157:
                {
                    GameCore.allocateArrays((short)157, 2, 0, -1, 0, -1, 0, -1, this);
                    slots[1] = null;
                    ShortSeq name = new ShortSeq();
                    // The loader is a layout-163 node built from a copy of "gamelib", through the
                    // constructor that copies the name and calls GameLogic.loadSource.
                    GameEngine loader = new GameEngine(DrawCommands.copyOf(GameCore.encodeString("gamelib").values, name), 163);
                    slots[0] = loader;
                    // Slot 1 gets an empty array of 94 nodes.
                    slots[1] = new GameEngine[94];
                    short currentIndex = GameLogic.getCurrentIndex();
                    GameEngine currentState = GameLogic.getRootEngine();
                    GameEngine newState;
                    // The six values tested are the ones layout 72 stores. Each of them creates a
                    // layout-167 node, and any other current index leaves newState null.
                    if(12 == currentIndex) {
                        newState = new GameEngine(167);
                    } else if(15 == currentIndex) {
                        newState = new GameEngine(167);
                    } else if(10 == currentIndex) {
                        newState = new GameEngine(167);
                    } else if(20 == currentIndex) {
                        newState = new GameEngine(167);
                    } else if(4126 == currentIndex) {
                        newState = new GameEngine(167);
                    } else if(13 == currentIndex) {
                        newState = new GameEngine(167);
                    } else {
                        newState = null;
                    }
                    // The root engine's slot 11 is always replaced here, so an earlier node there
                    // is dropped even when newState is null.
                    currentState.slots[11] = null;
                    currentState.slots[11] = newState;
                    return;
                }
            case 159:
                {
                    GameCore.allocateArrays((short)159, 3, 0, -1, 0, -1, 0, -1, this);
                    // Slot 1 holds a String and slot 0 a layout-73 child.
                    String text = new String();
                    slots[1] = text;
                    GameEngine child = new GameEngine(73);
                    slots[0] = child;
                    return;
                }
            case 160:
                GameCore.allocateArrays((short)160, 6, 1, 2, 0, -1, 0, -1, this);
                Util.initBase(this);
                seat = -1;
                return;
            case 161:
                GameCore.allocateArrays((short)161, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 162:
                GameCore.allocateArrays((short)162, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 165:
                GameCore.allocateArrays((short)165, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 167:
                GameCore.allocateArrays((short)167, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 168:
                GameCore.allocateArrays((short)168, 2, 0, -1, 3, 0, 0, -1, this);
                DrawCommands.initBase(this);
                return;
            case 170:
                GameCore.allocateArrays((short)170, 6, 1, 2, 0, -1, 0, -1, this);
                Util.initBase(this);
                seat = -1;
                return;
            case 171:
                GameCore.allocateArrays((short)171, 2, 0, -1, 3, 0, 0, -1, this);
                slots[1] = null;
                DrawCommands.setInt(1, 20, this);
                return;
            case 172:
                // Seat display layout used by layout 85: slot 4 starts null and int 0 starts at
                // -1.
                GameCore.allocateArrays((short)172, 5, 0, -1, 1, 0, 0, -1, this);
                slots[4] = null;
                DrawCommands.setInt(0, -1, this);
                return;
            case 173:
                GameCore.allocateArrays((short)173, 6, 6, 2, 0, -1, 0, -1, this);
                Util.initBase(this);
                seat = -1;
                // Short 4 starts at -1 after initBase, and seat is overwritten with -1 as in the
                // other initBase layouts.
                DrawCommands.setShort(4, (short)-1, this);
                return;
            case 174:
                GameCore.allocateArrays((short)174, 7, 1, 2, 1, 4, 0, -1, this);
                Util.initBase(this);
                // Slot 6 gets a one-int array after initBase.
                slots[6] = new int[1];
                return;
            case 175:
                GameCore.allocateArrays((short)175, 2, 0, -1, 0, -1, 0, -1, this);
                GameLogic.prepareState(this);
                return;
            case 176:
                {
                    GameCore.allocateArrays((short)176, 1, 0, -1, 0, -1, 0, -1, this);
                    GameEngine child = new GameEngine(159);
                    slots[0] = child;
                    return;
                }
            case 178:
                {
                    GameCore.allocateArrays((short)178, 8, 3, 2, 1, 3, 0, -1, this);
                    Util.initBase(this);
                    slots[6] = null;
                    slots[7] = null;
                    // Dealer starts at 0, slot 5 holds an empty ShortSeq and short 1 is set to 1.
                    dealer = 0;
                    ShortSeq text = new ShortSeq();
                    slots[5] = text;
                    DrawCommands.setShort(1, (short)1, this);
                    return;
                }
            case 179:
                GameCore.allocateArrays((short)179, 2, 0, -1, 1, 0, 0, -1, this);
                slots[1] = null;
                // Seven empty node entries in slot 1.
                slots[1] = new GameEngine[7];
                for(int n = 0; n < 7; n++) {
                    ((GameEngine[])slots[1])[n] = null;
                }
                return;
            case 180:
                GameCore.allocateArrays((short)180, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 183:
                GameCore.allocateArrays((short)183, 2, 0, -1, 3, 0, 0, -1, this);
                slots[1] = null;
                DrawCommands.setInt(1, 20, this);
                return;
            case 184:
                GameCore.allocateArrays((short)184, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 185:
                GameCore.allocateArrays((short)185, 3, 0, -1, 1, 0, 0, -1, this);
                // Both arrays are sized by GameCore.channelCount when the node is built.
                // playerUpdate scans the GameEngine array in slot 1, using channelCount as its
                // bound, so a later change to channelCount could make that scan go past the array.
                slots[1] = new GameEngine[GameCore.channelCount];
                slots[2] = new int[GameCore.channelCount];
                return;
            case 186:
                GameCore.allocateArrays((short)186, 0, 0, -1, 0, -1, 0, -1, this);
                DrawCommands.resetLevel(this);
                return;
            case 188:
                GameCore.allocateArrays((short)188, 6, 0, -1, 5, 0, 0, -1, this);
                // GameLogic.resetBuffers runs first; the two five-byte arrays are then rebuilt and
                // filled, and stage becomes -1.
                GameLogic.resetBuffers(this);
                slots[4] = null;
                slots[5] = null;
                stage = -1;
                slots[4] = new byte[5];
                slots[5] = new byte[5];
                DrawCommands.fillBytes((byte[])slots[4], 5);
                DrawCommands.fillBytes((byte[])slots[5], 5);
                return;
            case 189:
                GameCore.allocateArrays((short)189, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 196:
                GameCore.allocateArrays((short)196, 2, 0, -1, 0, -1, 0, -1, this);
                return;
            case 197:
                GameCore.allocateArrays((short)197, 0, 0, -1, 0, -1, 0, -1, this);
                return;
            case 199:
                GameCore.allocateArrays((short)199, 4, 1, 2, 0, -1, 0, -1, this);
                Util.initBase(this);
                return;
            case 200:
                GameCore.allocateArrays((short)200, 6, 1, 2, 0, -1, 0, -1, this);
                GameCore.resetFocus(this);
                return;
            case 201:
                GameCore.allocateArrays((short)201, 2, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                // Five empty node entries in slot 0.
                slots[0] = new GameEngine[5];
                for(int n = 0; n < 5; n++) {
                    ((GameEngine[])slots[0])[n] = null;
                }
                return;
            case 202:
                GameCore.allocateArrays((short)202, 3, 0, -1, 1, 0, 0, -1, this);
                // Count starts at 255 for each player node built by layout 34.
                count = 255;
                return;
            case 203:
                GameCore.allocateArrays((short)203, 3, 0, -1, 0, -1, 0, -1, this);
                return;
            case 204:
                GameCore.allocateArrays((short)204, 2, 0, -1, 0, -1, 0, -1, this);
                Util.initBase(this);
                return;
            default:
                // Any unlisted type gets layout code 208 with one slot. Layout 38 reaches this
                // branch with its type-208 child.
                GameCore.allocateArrays((short)208, 1, 0, -1, 0, -1, 0, -1, this);
                return;
        }
    }

    /**
     * Builds a sized buffer node. Type 23 gives a short array plus a Vector size; any other type
     * gives a byte buffer. A negative size throws NegativeArraySizeException when the array is
     * created.
     */
    public GameEngine(int size, int type) {
        if(type != 23) {
            GameCore.allocateArrays((short)18, 2, 0, -1, 2, 0, 0, -1, this);
            slots[1] = null;
            // Int 0 records the byte count. For example, a size of 64 gives int 0 = 64 and a
            // 64-byte array in slot 1.
            DrawCommands.setInt(0, size, this);
            slots[1] = new byte[size];
            return;
        }
        GameCore.allocateArrays((short)23, 3, 0, -1, 3, 0, 0, -1, this);
        DrawCommands.initBase(this);
        slots[2] = null;
        // Two shorts per entry. For example, a size of 4 gives 8 shorts and a Vector of length 4
        // in slot 1, which DrawCommands.initBase must have put there for this cast to succeed.
        slots[2] = new short[size * 2];
        ((Vector)slots[1]).setSize(size);
    }

    // Releases a finished sound: looks it up among the fixed list and the channel list.
    public final void playerUpdate(Player player, String event, Object data) {
        // Slot 1 must hold the channel array, as in layout 185.
        GameEngine[] channels = (GameEngine[])slots[1];
        // Handles only end-of-media and stopped events, matching PlayerListener's END_OF_MEDIA and
        // STOPPED strings. Other events go straight to the lock pair at the end.
        if(event == "endOfMedia" || event == "stopped") {
            // Scans two groups: first one fixed entry taken from DrawCommands.getFirst(), then
            // GameCore.channelCount channels. With four channels, up to five sounds are compared
            // against the player.
            int[] counts = new int[2];
            counts[0] = 1;
            counts[1] = GameCore.channelCount;
            int length = counts.length;
            GameCore.acquireLock();
            // Acts only when the player has come back to the prefetched state. For a player in any
            // other state, the lock is simply released.
            if(player.getState() == Player.PREFETCHED) {
                for(int group = 0; group < length; group++) {
                    for(int n = 0; n < counts[group]; n++) {
                        GameEngine sound;
                        if(group == 0) {
                            sound = (GameEngine)Util.getOwner(((GameEngine[])DrawCommands.getFirst().slots[1])[n]).slots[0];
                        } else {
                            sound = channels[n];
                        }
                        // A sound is matched by the identity of the Player held in its slot 2.
                        // Null entries are skipped.
                        if(sound != null && (Player)sound.slots[2] == player) {
                            GameCore.acquireLock();
                            // The sound is stopped and then released, inside a second
                            // acquire/release pair nested within the outer one.
                            Util.stopSound(sound);
                            Util.releaseSound(sound);
                            GameCore.releaseLock();
                            if(group == 0) {
                                GameEngine owner = ((GameEngine[])DrawCommands.getFirst().slots[1])[n];
                                // For the fixed entry, the owner's count is refreshed through
                                // GameLogic.getCountLocked, then its volume is reapplied and its
                                // active flag re-set from GameCore.isActive.
                                owner.count = GameLogic.getCountLocked(((GameEngine[])DrawCommands.getFirst().slots[1])[n]);
                                DrawCommands.setVolume(owner);
                                GameEngine target = ((GameEngine[])DrawCommands.getFirst().slots[1])[n];
                                Util.setActive(GameCore.isActive(((GameEngine[])DrawCommands.getFirst().slots[1])[n]), target);
                            }
                            if(GameCore.isActive(((GameEngine[])DrawCommands.getFirst().slots[1])[n])) {
                                Util.replay(((GameEngine[])DrawCommands.getFirst().slots[1])[n]);
                            }
                            // Only the first matching sound is handled. The outer lock is released
                            // on this path, and the method returns before the trailing lock pair.
                            GameCore.releaseLock();
                            return;
                        }
                    }
                }
            }
            GameCore.releaseLock();
        }
        // Runs for unhandled events and for handled events that found no match. The match path
        // returns before reaching this point.
        GameCore.acquireLock();
        GameCore.releaseLock();
    }

    public GameEngine(int[] values, int type) {
        // Type 151 gets layout 151 with three slots; any other type gets layout 108 with two. Both
        // are filled from the array by Util.initFromArray.
        if(type != 151) {
            GameCore.allocateArrays((short)108, 2, 0, -1, 1, 0, 0, -1, this);
            Util.initFromArray(values, this);
            return;
        }
        GameCore.allocateArrays((short)151, 3, 0, -1, 1, 0, 0, -1, this);
        Util.initFromArray(values, this);
    }

    /**
     * Builds a node from two ints and a value. Type 1 stores all three as ints; types 20 and 24
     * and any other type build an entity with int 6 set to the value and int 5 set to 1.
     */
    public GameEngine(int first, int second, int value, int type) {
        if(type != 20) {
            if(type != 24) {
                if(type != 1) {
                    // Any type other than 1, 20 or 24 gets layout code 0. It is built like layouts
                    // 20 and 24 apart from the code.
                    GameCore.allocateArrays((short)0, 13, 0, -1, 8, 0, 0, -1, this);
                    GameLogic.setupEntity(first, second, this);
                    DrawCommands.setInt(6, value, this);
                    DrawCommands.setInt(5, 1, this);
                    return;
                }
                GameCore.allocateArrays((short)1, 1, 0, -1, 3, 0, 0, -1, this);
                DrawCommands.setInt(0, first, this);
                DrawCommands.setInt(1, second, this);
                DrawCommands.setInt(2, value, this);
                return;
            }
            GameCore.allocateArrays((short)24, 13, 0, -1, 8, 0, 0, -1, this);
            GameLogic.setupEntity(first, second, this);
            DrawCommands.setInt(6, value, this);
            DrawCommands.setInt(5, 1, this);
            return;
        }
        GameCore.allocateArrays((short)20, 13, 0, -1, 8, 0, 0, -1, this);
        GameLogic.setupEntity(first, second, this);
        DrawCommands.setInt(6, value, this);
        DrawCommands.setInt(5, 1, this);
    }

    /**
     * Builds a node from a byte value. Type 4 keeps the value in round. Types 14 and 198 and any
     * other type keep it as short 4 after initBase. A byte ranges from -128 to 127, so round and
     * short 4 stay in that range.
     */
    public GameEngine(byte value, int type) {
        if(type != 4) {
            if(type != 198) {
                if(type != 14) {
                    // Falls back to layout 133 with 13 slots. Layout 14 differs in having 16 slots
                    // and short 6 set to 1, and layout 198 in having 12 slots.
                    GameCore.allocateArrays((short)133, 13, 5, 2, 0, -1, 0, -1, this);
                    Util.initBase(this);
                    seat = -1;
                    DrawCommands.setShort(4, (short)value, this);
                    return;
                }
                GameCore.allocateArrays((short)14, 16, 7, 2, 0, -1, 0, -1, this);
                Util.initBase(this);
                seat = -1;
                DrawCommands.setShort(4, (short)value, this);
                DrawCommands.setShort(6, (short)1, this);
                return;
            }
            GameCore.allocateArrays((short)198, 12, 5, 2, 0, -1, 0, -1, this);
            Util.initBase(this);
            seat = -1;
            DrawCommands.setShort(4, (short)value, this);
            return;
        }
        GameCore.allocateArrays((short)4, 4, 0, -1, 2, 0, 0, -1, this);
        round = value;
        // Int 0 starts at 10 for layout 4.
        DrawCommands.setInt(0, 10, this);
    }

    /**
     * Same layout as the int constructor's case 17, but it adopts the given midlet instead of
     * creating a new one. That makes the node usable by run.
     */
    public GameEngine(texasholdemDeluxe deluxe) {
        GameCore.allocateArrays((short)17, 2, 0, -1, 1, 0, 0, -1, this);
        slots[1] = deluxe;
    }

    /**
     * Type 163 copies the name and calls GameLogic.loadSource. Any other type builds a resource
     * path from the name and opens it as a stream.
     */
    public GameEngine(ShortSeq name, int type) {
        if(type != 163) {
            GameCore.allocateArrays((short)50, 4, 0, -1, 5, 0, 0, -1, this);
            slots[1] = new byte[4];
            ShortSeq path = new ShortSeq();
            slots[2] = path;
            ShortSeq target = (ShortSeq)slots[2];
            ShortSeq suffix = GameLogic.getText((short)47);
            // Combines text 47 with the name first, then text 46 with that result. The final
            // sequence is copied into slot 2 before Util.openStream reads it.
            ShortSeq joined = DrawCommands.copyOf(name.values, suffix);
            DrawCommands.copyBuffer(DrawCommands.copyOf(GameLogic.getText((short)46).values, joined), target);
            Util.openStream(0, this);
            // When no stream was opened (slot 3 null), the read fields keep their allocated values
            // and no header is read.
            if((InputStream)slots[3] != null) {
                DrawCommands.setInt(1, 4096, this);
                // Int 1 is set to 4096 and then copied into int 4 before the two length ints are
                // read.
                DrawCommands.setInt(4, GameLogic.getIntValue(1, this), this);
                int firstLength = DrawCommands.readInt(this);
                int secondLength = DrawCommands.readInt(this);
                // Int 2 advances by 8 after the two reads.
                DrawCommands.setInt(2, GameLogic.getIntValue(2, this) + 8, this);
                // Takes the smaller of the two lengths, treating 0 in the first as absent. For
                // example, 0 and 300 give 300, 500 and 300 give 300, and 200 and 300 give 200.
                if(firstLength == 0 || secondLength < firstLength) {
                    firstLength = secondLength;
                }
                // The chosen length goes to ints 3 and 4, and the second length to int 1, before
                // Util.readHeader runs.
                DrawCommands.setInt(4, firstLength, this);
                DrawCommands.setInt(1, secondLength, this);
                DrawCommands.setInt(3, firstLength, this);
                Util.readHeader(0, this);
            }
            return;
        }
        GameCore.allocateArrays((short)163, 4, 0, -1, 1, 0, 0, -1, this);
        slots[3] = null;
        ShortSeq copy = new ShortSeq(name);
        slots[1] = copy;
        GameLogic.loadSource(this);
    }

    public GameEngine(ShortSeq name, byte mode, int value) {
        // Layout 190 comes only from this constructor; the int constructor maps type 190 to layout
        // 16. Util.initFromString receives true as its fourth argument.
        GameCore.allocateArrays((short)190, 4, 0, -1, 4, 0, 0, -1, this);
        Util.initFromString(name, mode, value, true, this);
    }

    public GameEngine(ShortSeq first, ShortSeq second) {
        // Layout 57 stores the pair through GameCore.setPair with the flag false.
        GameCore.allocateArrays((short)57, 3, 0, -1, 1, 0, 0, -1, this);
        GameCore.setPair(first, second, false, this);
    }

    /**
     * Types 206, 158 and 90 go through Util.initNodes with 10, 12 and 10 slots. Type 79 and any
     * other type go through DrawCommands.setup.
     */
    public GameEngine(GameEngine first, GameEngine second, GameEngine third, byte kind, int type) {
        if(type != 206) {
            if(type != 158) {
                if(type != 90) {
                    if(type != 79) {
                        // Any type not handled above falls back to layout 94 with the flag false.
                        GameCore.allocateArrays((short)94, 9, 0, -1, 1, 0, 0, -1, this);
                        DrawCommands.setup(first, second, third, kind, false, this);
                        return;
                    }
                    GameCore.allocateArrays((short)79, 9, 0, -1, 1, 0, 0, -1, this);
                    boolean flag;
                    // For type 79, the setup flag is true only when kind is 7.
                    if(kind == 7) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    DrawCommands.setup(first, second, third, kind, flag, this);
                    return;
                }
                GameCore.allocateArrays((short)90, 10, 0, -1, 3, 0, 0, -1, this);
                Util.initNodes(first, second, third, kind, this);
                return;
            }
            GameCore.allocateArrays((short)158, 12, 0, -1, 3, 0, 0, -1, this);
            Util.initNodes(first, second, third, kind, this);
            return;
        }
        GameCore.allocateArrays((short)206, 10, 0, -1, 3, 0, 0, -1, this);
        Util.initNodes(first, second, third, kind, this);
    }

    /**
     * Type 43 goes through GameCore.initNode with the fixed value -80. Any other type uses layout
     * 94 with the caller's flag.
     */
    public GameEngine(GameEngine first, GameEngine second, GameEngine third, byte kind, boolean flag, int type) {
        if(type != 43) {
            GameCore.allocateArrays((short)94, 9, 0, -1, 1, 0, 0, -1, this);
            DrawCommands.setup(first, second, third, kind, flag, this);
            return;
        }
        GameCore.allocateArrays((short)43, 10, 0, -1, 2, 0, 0, -1, this);
        GameCore.initNode(first, second, third, kind, flag, -80, this);
    }

    public GameEngine(GameEngine first, GameEngine second, GameEngine third) {
        // Layout 109 is set up with kind 17 and the flag true.
        GameCore.allocateArrays((short)109, 10, 0, -1, 2, 0, 0, -1, this);
        DrawCommands.setup(first, second, third, (byte)17, true, this);
        // Slot 9 is cleared after setup, so anything DrawCommands.setup put there is dropped.
        slots[9] = null;
    }

    public GameEngine(GameEngine first, GameEngine second, GameEngine third, int value, boolean flag) {
        GameCore.allocateArrays((short)128, 12, 0, -1, 3, 0, 0, -1, this);
        // Layout 128 uses kind 4 with the flag false. Int 1 takes the value, and count records the
        // flag as 1 or 0.
        DrawCommands.setup(first, second, third, (byte)4, false, this);
        DrawCommands.setInt(1, value, this);
        count = (short)(flag ? 1 : 0);
    }

    public GameEngine(GameEngine first, GameEngine second, GameEngine third, GameEngine extra) {
        // Layout 48 uses kind 12 with the flag true. Slot 18 is cleared, int 2 is set to -1 and
        // int 1 to 0, and extra goes to slot 9.
        GameCore.allocateArrays((short)48, 19, 0, -1, 6, 0, 0, -1, this);
        DrawCommands.setup(first, second, third, (byte)12, true, this);
        slots[18] = null;
        DrawCommands.setInt(2, -1, this);
        DrawCommands.setInt(1, 0, this);
        slots[9] = extra;
        // Slots 10 through 14 each get a fresh Slot.
        Slot slot14 = new Slot();
        slots[14] = slot14;
        Slot slot13 = new Slot();
        slots[13] = slot13;
        Slot slot11 = new Slot();
        slots[11] = slot11;
        Slot slot12 = new Slot();
        slots[12] = slot12;
        Slot slot10 = new Slot();
        slots[10] = slot10;
    }

    /**
     * Builds a node from an existing one. Most types copy from the source through
     * GameLogic.initEntity or Util.copyLinks and then reset one short field to -1.
     */
    public GameEngine(GameEngine source, int type) {
        switch(type) {
            case 1:
                GameCore.allocateArrays((short)1, 1, 0, -1, 3, 0, 0, -1, this);
                // Java evaluates each argument before its call, so ints 0, 1 and 2 take the
                // source's three reads in order.
                DrawCommands.setInt(0, DrawCommands.readInt(source), this);
                DrawCommands.setInt(1, DrawCommands.readInt(source), this);
                DrawCommands.setInt(2, DrawCommands.readInt(source), this);
                return;
            case 7:
                GameCore.allocateArrays((short)7, 4, 0, -1, 0, -1, 0, -1, this);
                GameLogic.initEntity(source, this);
                return;
            case 28:
                {
                    GameCore.allocateArrays((short)28, 3, 0, -1, 0, -1, 0, -1, this);
                    slots[1] = source;
                    // Slot 2 receives the built parameter array, and entry 5 is forced to 1, so
                    // createBuffer must return at least six shorts.
                    short[] params = GameLogic.createBuffer((short)2, (byte)4, (byte)0, (byte)1);
                    slots[2] = params;
                    ((short[])slots[2])[5] = 1;
                    // Child 36 fills its slots through GameCore.allocateSlots, so its slot 1 holds
                    // a node when DrawCommands.attachSlot reads it.
                    GameEngine child = new GameEngine(36);
                    slots[0] = child;
                    GameEngine node = (GameEngine)slots[0];
                    DrawCommands.attachSlot((GameEngine)node.slots[1], 101, node);
                    // The parameters are applied before the child's int 0 is read, so the last
                    // attach uses the value set by Util.applyParams.
                    Util.applyParams((short[])slots[2], (GameEngine)slots[0]);
                    GameEngine last = (GameEngine)slots[0];
                    DrawCommands.attachSlot(this, GameLogic.getIntValue(0, last), last);
                    return;
                }
            case 29:
                GameCore.allocateArrays((short)29, 4, 0, -1, 0, -1, 0, -1, this);
                Util.copyLinks(source, this);
                // Links are copied from the source first, and count is then reset to -1.
                count = -1;
                return;
            case 37:
                GameCore.allocateArrays((short)37, 4, 0, -1, 0, -1, 0, -1, this);
                GameLogic.initEntity(source, this);
                round = -1;
                return;
            case 45:
                GameCore.allocateArrays((short)45, 5, 0, -1, 0, -1, 0, -1, this);
                GameLogic.initEntity(source, this);
                index = -1;
                return;
            case 66:
                GameCore.allocateArrays((short)66, 4, 0, -1, 0, -1, 0, -1, this);
                GameLogic.initEntity(source, this);
                round = -1;
                return;
            case 83:
                GameCore.allocateArrays((short)83, 4, 0, -1, 0, -1, 0, -1, this);
                Util.copyLinks(source, this);
                index = -1;
                return;
            case 103:
                GameCore.allocateArrays((short)103, 4, 0, -1, 0, -1, 0, -1, this);
                GameLogic.initEntity(source, this);
                index = -1;
                return;
            case 104:
                GameCore.allocateArrays((short)104, 4, 0, -1, 0, -1, 0, -1, this);
                Util.copyLinks(source, this);
                return;
            case 111:
                GameCore.allocateArrays((short)111, 6, 0, -1, 0, -1, 0, -1, this);
                GameLogic.initEntity(source, this);
                slots[5] = null;
                round = -1;
                return;
            case 126:
                GameCore.allocateArrays((short)126, 4, 0, -1, 0, -1, 0, -1, this);
                GameLogic.initEntity(source, this);
                round = -1;
                return;
            case 129:
                GameCore.allocateArrays((short)129, 4, 0, -1, 0, -1, 0, -1, this);
                GameLogic.initEntity(source, this);
                index = -1;
                return;
            case 145:
                {
                    GameCore.allocateArrays((short)145, 5, 0, -1, 0, -1, 0, -1, this);
                    GameLogic.initEntity(source, this);
                    count = -1;
                    Vector vector = new Vector(0, 32);
                    slots[4] = vector;
                    return;
                }
            case 169:
                GameCore.allocateArrays((short)169, 4, 0, -1, 0, -1, 0, -1, this);
                GameLogic.initEntity(source, this);
                index = -1;
                return;
            case 191:
                // Layout 191 copies the links. Count starts at -1, index at 1, and value 0 is set
                // to -1 through GameLogic.setValueAt.
                GameCore.allocateArrays((short)191, 5, 0, -1, 3, 4, 0, -1, this);
                Util.copyLinks(source, this);
                count = -1;
                index = 1;
                GameLogic.setValueAt(0, -1, this);
                return;
            case 194:
                GameCore.allocateArrays((short)194, 4, 0, -1, 0, -1, 0, -1, this);
                GameLogic.initEntity(source, this);
                round = -1;
                return;
            case 195:
                GameCore.allocateArrays((short)195, 3, 0, -1, 0, -1, 0, -1, this);
                // Keeps the source itself in slot 0.
                slots[0] = source;
                return;
            case 205:
                GameCore.allocateArrays((short)205, 5, 0, -1, 0, -1, 0, -1, this);
                GameLogic.initEntity(source, this);
                phase = -1;
                return;
            case 207:
                GameCore.allocateArrays((short)207, 9, 1, 2, 1, 5, 0, -1, this);
                Util.initBase(this);
                seat = -1;
                // Int 0 is cleared before GameLogic.setUpByType runs, and the owner is set only
                // after that setup.
                GameCore.setIntAt(0, 0, this);
                GameLogic.setUpByType(this);
                GameLogic.setOwner(source, this);
                return;
            default:
                // Any other type uses layout 116, set up with the flag false. The result is the
                // same as the GameEngine-and-boolean constructor called with false.
                GameCore.allocateArrays((short)116, 14, 1, 7, 25, 0, 0, -1, this);
                GameLogic.setupNode(source, false, this);
                return;
        }
    }

    /**
     * Copies the first, fifth and third sequences into slots 1, 2 and 3, and keeps the owner
     * itself in slot 0.
     */
    public GameEngine(ShortSeq first, ShortSeq second, ShortSeq third, ShortSeq fourth, ShortSeq fifth, GameEngine owner, int extra) {
        GameCore.allocateArrays((short)117, 4, 0, -1, 0, -1, 0, -1, this);
        ShortSeq firstCopy = new ShortSeq(first);
        slots[1] = firstCopy;
        new ShortSeq(second);
        ShortSeq fifthCopy = new ShortSeq(fifth);
        slots[2] = fifthCopy;
        new ShortSeq(fourth);
        ShortSeq thirdCopy = new ShortSeq(third);
        slots[3] = thirdCopy;
        slots[0] = owner;
    }

    /**
     * Always builds layout 43, whatever the type argument. Unlike the six-argument type-43 path,
     * which passes -80, it uses the caller's value.
     */
    public GameEngine(GameEngine first, GameEngine second, GameEngine third, byte kind, boolean flag, int value, int type) {
        GameCore.allocateArrays((short)43, 10, 0, -1, 2, 0, 0, -1, this);
        GameCore.initNode(first, second, third, kind, flag, value, this);
    }

    public GameEngine(GameEngine first, GameEngine second, GameEngine third, int value4, int value2, int value3, int value1) {
        // Layout 78 uses kind 3 with the flag false. The four values go to ints 4, 2, 3 and 1.
        GameCore.allocateArrays((short)78, 11, 0, -1, 5, 0, 0, -1, this);
        DrawCommands.setup(first, second, third, (byte)3, false, this);
        DrawCommands.setInt(4, value4, this);
        DrawCommands.setInt(2, value2, this);
        DrawCommands.setInt(3, value3, this);
        DrawCommands.setInt(1, value1, this);
    }

    public GameEngine(ShortSeq name, GameEngine[] items, int value, int type) {
        // The name is copied into slot 2. The given array itself goes into slot 1, so changes to
        // it through either reference are shared.
        GameCore.allocateArrays((short)84, 3, 0, -1, 2, 0, 0, -1, this);
        slots[1] = null;
        ShortSeq copy = new ShortSeq(name);
        slots[2] = copy;
        DrawCommands.setInt(0, value, this);
        slots[1] = items;
    }

    public GameEngine(GameEngine source, boolean flag) {
        GameCore.allocateArrays((short)116, 14, 1, 7, 25, 0, 0, -1, this);
        GameLogic.setupNode(source, flag, this);
    }

    public GameEngine(GameEngine first, GameEngine second, GameEngine third, int value) {
        // Layout 71 uses kind 5 with the flag false, and int 1 takes the value.
        GameCore.allocateArrays((short)71, 10, 0, -1, 2, 0, 0, -1, this);
        DrawCommands.setup(first, second, third, (byte)5, false, this);
        DrawCommands.setInt(1, value, this);
    }

    public GameEngine(GameEngine first, GameEngine second, GameEngine third, ShortSeq text, int value) {
        // Layout 142 uses kind 0. The text goes to slot 9 and the value to int 1.
        GameCore.allocateArrays((short)142, 10, 0, -1, 2, 0, 0, -1, this);
        DrawCommands.setup(first, second, third, (byte)0, false, this);
        slots[9] = text;
        DrawCommands.setInt(1, value, this);
    }

    public GameEngine(GameEngine first, GameEngine second, GameEngine third, int value4, int value2, ShortSeq text, int value1) {
        // Same as the other layout-78 constructor, except that the text takes slot 9 and int 3 is
        // fixed at -1.
        GameCore.allocateArrays((short)78, 11, 0, -1, 5, 0, 0, -1, this);
        DrawCommands.setup(first, second, third, (byte)3, false, this);
        DrawCommands.setInt(4, value4, this);
        DrawCommands.setInt(2, value2, this);
        slots[9] = text;
        DrawCommands.setInt(3, -1, this);
        DrawCommands.setInt(1, value1, this);
    }

    public GameEngine(GameEngine first, GameEngine second, GameEngine third, byte countValue, int value, int type) {
        // Layout 192 uses kind 19. Count takes the byte value and int 1 takes the value.
        GameCore.allocateArrays((short)192, 10, 0, -1, 2, 0, 0, -1, this);
        DrawCommands.setup(first, second, third, (byte)19, false, this);
        count = countValue;
        DrawCommands.setInt(1, value, this);
    }

    public GameEngine(GameEngine source, int start, int type) {
        // Layout 131 sets short 1 to 5 and takes four consecutive stack items from the source,
        // starting at start, in reverse slot order.
        GameCore.allocateArrays((short)131, 12, 2, 2, 0, -1, 0, -1, this);
        Util.initBase(this);
        seat = -1;
        DrawCommands.setShort(1, (short)5, this);
        // The positions advance one by one. For example, a start of 6 puts item 6 in slot 11, item
        // 7 in slot 10, item 8 in slot 9 and item 9 in slot 8.
        int next = start + 1;
        GameEngine firstItem = (GameEngine)GameCore.getStackItem(start, source);
        slots[11] = firstItem;
        int after = next + 1;
        GameEngine secondItem = (GameEngine)GameCore.getStackItem(next, source);
        slots[10] = secondItem;
        GameEngine thirdItem = (GameEngine)GameCore.getStackItem(after, source);
        slots[9] = thirdItem;
        GameEngine fourthItem = (GameEngine)GameCore.getStackItem(after + 1, source);
        slots[8] = fourthItem;
    }
}
