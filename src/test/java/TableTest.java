import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * A table played through the program's own code: the game state booted as the MIDlet does, the
 * table bought in on the result screen, built by its builder and opened on its screen, the
 * session ticked through DrawCommands.update. Where the screen is not shown, no popup opens: where
 * a popup would hand a seat's choice back, the test puts it in the seat's pending action and
 * closes the popup the way the screen does (GameLogic.resetEntryPair for the betting popup,
 * refreshEntryPair for a seat message).
 */
public class TableTest {
    /**
     * Table level L (0 to 4) costs and starts with (L + 1) * STACK chips, so table 0 costs 1000
     * and table 2 costs 3000.
     */
    static final int STACK = 1000;
    static final int BIG_BLIND = 20;
    GameEngine manager;
    GameEngine screen;
    GameEngine session;
    GameEngine board;
    GameEngine seats;

    @Before
    public void openTable() {
        openTable(false);
    }

    void openTable(boolean headsUp) {
        // A bankroll of 5 * STACK = 5000 covers every table level.
        boot(headsUp, 5 * STACK);
        buyIn(0);
        screen = (GameEngine) manager.slots[1];
        assertEquals(85, screen.typeId);
        // The result screen goes as the manager takes it away once its layout is in.
        manager.slots[3] = null;
        GameEngine builder = (GameEngine) gameState().slots[8];
        // The deals of this seed give the hands the tests play.
        GameLogic.seedRandom(7);
        session = (GameEngine) builder.slots[1];
        board = (GameEngine) builder.slots[2];
        seats = (GameEngine) board.slots[8];
    }

    GameEngine gameState() {
        return (GameEngine) GameCore.currentState.slots[12];
    }

    /** The game state booted as the MIDlet boots it, the player's bankroll holding chips. */
    void boot(boolean headsUp, int chips) {
        // The static roots are replaced on each boot, so no test sees another test's game state.
        GameCore.rootNode = new GameEngine(9);
        GameCore.current = new GameEngine(new int[] {176, 206, 24}, 151);
        GameCore.currentState = new GameEngine(124);
        // The level table (resource 28) is game data: five entries a table level from entry 25,
        // its buy-in (column 0) and its stack for game mode 1 (column 1), which the table choice
        // hands on (settings int 1); and the big blind (entry 5).
        Object[] levels = new Object[100];
        Arrays.fill(levels, Integer.valueOf(0));
        for (int level = 0; level < 5; level++) {
            // Level 0 fills entries 25 and 26 with 1000, level 1 fills 30 and 31 with 2000, up to
            // level 4, which fills 45 and 46 with 5000.
            levels[25 + 5 * level] = levels[26 + 5 * level] = Integer.valueOf((level + 1) * STACK);
        }
        levels[5] = Integer.valueOf(BIG_BLIND);
        GameEngine table = (GameEngine) GameCore.createNode(917532).slots[1];
        table.slots[5] = levels;
        // Int 4 records the table's length, 100 entries.
        DrawCommands.setInt(4, levels.length, table);
        table.stage = 1;
        GameEngine settings = (GameEngine) gameState().slots[11];
        DrawCommands.setInt(1, 1, settings);
        // A heads-up table (game mode 2, settings int 3) has two seats, any other five.
        DrawCommands.setInt(3, headsUp ? 2 : 0, settings);
        GameEngine bankroll = (GameEngine) gameState().slots[2];
        DrawCommands.setInt(0, chips, bankroll);
        // The result screen buys in only for a bankroll whose int 1 is set; nothing in the code
        // writes it but a loaded save, as here.
        DrawCommands.setInt(1, 0, bankroll);
        manager = (GameEngine) ((GameEngine) gameState().slots[5]).slots[1];
    }

    /**
     * The result screen (template -17) running, with table chosen in its list (int 6, as
     * GameLogic.setUpByType keeps it), ticked at its last stage (7; the stages before wait on
     * its absent layout). The popup of the action it starts (its set-up stops where the layout is
     * absent) is closed as the screen's tick closes a shown popup once its layout is in
     * (GameLogic.handleNodeType); the close does its work, then stops at the screen's absent button
     * (slot 20).
     */
    void buyIn(int table) {
        GameEngine result = DrawCommands.createTemplate(-17, manager);
        show(result);
        DrawCommands.setInt(6, table, result);
        GameCore.setLevelByte((byte) 7, result);
        // Both NullPointerExceptions are expected stops. If update returns normally, the popup is
        // never closed and the index is not checked.
        try {
            DrawCommands.update(0, 10, result);
        } catch (NullPointerException absentLayout) {
            try {
                GameLogic.handleNodeType((GameEngine) result.slots[7]);
            } catch (NullPointerException absentButton) {
                // Index is read as a byte, so a stored 255 also counts as -1.
                assertEquals(-1, (byte) result.index);
            }
        }
    }

    GameEngine seat(int index) {
        return GameCore.getChildAt((byte) index, seats);
    }

    int seatOf(GameEngine seat) {
        return GameLogic.indexOfChild(seat, seats);
    }

    /** Ticks the session until the phase of type kind is current. */
    GameEngine tickUntil(int kind) {
        // The test fails after 50 ticks, naming the phase that never came.
        for (int tick = 0; tick < 50; tick++) {
            DrawCommands.update(tick, 10, session);
            if (Util.getSubNode(session).typeId == kind) {
                return Util.getSubNode(session);
            }
        }
        throw new AssertionError("no phase " + kind);
    }

    /** Ticks the session until a seat's turn awaits its choice (the turn phase at step 1). */
    GameEngine nextTurn() {
        for (int tick = 0; tick < 50; tick++) {
            DrawCommands.update(tick, 10, session);
            // The root state's update list, as the main loop ticks it: the equity calculator.
            DrawCommands.update(tick, 10, (GameEngine) GameLogic.getRootEngine().slots[8]);
            GameEngine phase = Util.getSubNode(session);
            if (phase.typeId == 45 && phase.index == 1) {
                return (GameEngine) board.slots[1];
            }
        }
        throw new AssertionError("no turn");
    }

    /** The seat to act takes its offer (0 fold, 1 check or call, 2 bet or raise, 3 all in). */
    void choose(int offer, int amount) {
        GameEngine seat = (GameEngine) board.slots[1];
        // The chosen offer is copied into the seat's entry; an amount of 0 keeps the offer's own
        // value.
        Slot chosen = Util.copySlot(((Slot[]) seat.slots[6])[offer], Util.getEntry(seat));
        if (amount > 0) {
            chosen.value = amount;
        }
        if (DrawCommands.isSpecialKind(seat)) {
            GameLogic.resetEntryPair(session);
        } else {
            GameLogic.refreshEntryPair(session);
        }
    }

    void play(int seat, int offer, int amount) {
        assertEquals(seat, seatOf(nextTurn()));
        choose(offer, amount);
    }

    int shown() {
        return GameLogic.getIntValue(4, seats);
    }

    @Test
    public void aHandIsDealtAndBetRoundByRound() {
        // Seats int 2 is the seat count: 5 for a table that is not heads-up.
        assertEquals(5, GameLogic.getIntValue(2, seats));
        assertEquals(1, seatOf(nextTurn()));
        // The button is the local seat (4); the two seats after it post the blinds, and every
        // seat is shown the two cards it was dealt.
        assertSame(seat(4), board.slots[4]);
        assertEquals(BIG_BLIND / 2, GameLogic.getIntValue(1, seat(3)));
        assertEquals(BIG_BLIND, GameLogic.getIntValue(1, seat(2)));
        assertEquals(STACK - BIG_BLIND, GameLogic.getIntValue(2, seat(2)));
        for (int i = 0; i < 5; i++) {
            assertEquals(((byte[]) seat(i).slots[2])[1], ((byte[]) seat(i).slots[1])[1]);
        }
        assertEquals(0, shown());
        // Seat 1 raises to 60: the others act again, and the big blind closes the round.
        choose(2, 60);
        play(0, 1, 0);
        play(4, 1, 0);
        play(3, 1, 0);
        play(2, 1, 0);
        for (int i = 0; i < 5; i++) {
            assertEquals(60, ((int[]) seats.slots[2])[i]);
        }
        // The flop: three cards, the first seat after the button acts first.
        play(3, 1, 0);
        assertEquals(3, shown());
        play(2, 0, 0);
        play(1, 2, 40);
        play(0, 1, 0);
        play(4, 1, 0);
        play(3, 1, 0);
        // The turn and the river, one card each; the folded seat 2 is passed over.
        play(3, 1, 0);
        assertEquals(4, shown());
        play(1, 1, 0);
        play(0, 1, 0);
        play(4, 1, 0);
        play(3, 1, 0);
        assertEquals(5, shown());
        // Action code 2 is the code showdown() leaves out of every pot.
        assertEquals(2, GameCore.getActionCode(seat(2)));
    }

    int stack(int seat) {
        return GameLogic.getIntValue(2, seat(seat));
    }

    /** The seven cards of a seat (board first, as GameLogic.refreshEntries scores them). */
    byte[] sevenCards(int seat) {
        byte[] cards = new byte[7];
        // Board cards go at 0 to 4 and the seat's two cards at 5 and 6. The marks in seat slot 3
        // are indexed in this same order.
        System.arraycopy((byte[]) seats.slots[4], 0, cards, 0, 5);
        System.arraycopy((byte[]) seat(seat).slots[1], 0, cards, 5, 2);
        return cards;
    }

    /**
     * Plays the hand from the showdown on: the stacks it must leave, worked out from each seat's
     * chips in the pot, each pot level going to the best hands among the seats in it (a split
     * gives the odd chips to the first seats); the winners' best five must be marked.
     */
    int[] showdown() {
        tickUntil(145);
        // The amounts in are copied, so later ticks cannot change the pot levels worked out here.
        int[] in = ((int[]) seats.slots[2]).clone();
        int[] expected = new int[5];
        int[] value = new int[5];
        for (int i = 0; i < 5; i++) {
            expected[i] = stack(i);
            value[i] = GameCore.evaluate(sevenCards(i), 7, new GameEngine(95));
        }
        // For example, with chips in of {100, 300, 300, 0, 0}, level 100 makes a pot of 300
        // contested by seats 0 to 2. Level 300 then adds 0 + 200 + 200 = 400, contested by seats 1
        // and 2 only.
        int[] levels = in.clone();
        Arrays.sort(levels);
        int below = 0;
        for (int level : levels) {
            // Repeated levels and the zero level add no pot and are skipped.
            if (level == below) {
                continue;
            }
            int pot = 0;
            int best = -1;
            for (int i = 0; i < 5; i++) {
                pot += Math.min(in[i], level) - Math.min(in[i], below);
                if (in[i] >= level && GameCore.getActionCode(seat(i)) != 2
                        && (best < 0 || DrawCommands.compareBits(value[i], value[best]) > 0)) {
                    best = i;
                }
            }
            int winners = 0;
            for (int i = 0; i < 5; i++) {
                if (in[i] >= level && GameCore.getActionCode(seat(i)) != 2 && DrawCommands.compareBits(value[i], value[best]) == 0) {
                    winners++;
                }
            }
            // The odd chips go one each to the first winners in seat order. A pot of 301 split two
            // ways gives 151 and 150.
            int odd = pot % winners;
            for (int i = 0; i < 5; i++) {
                if (in[i] >= level && GameCore.getActionCode(seat(i)) != 2 && DrawCommands.compareBits(value[i], value[best]) == 0) {
                    expected[i] += pot / winners + (odd-- > 0 ? 1 : 0);
                    ByteBuffer marks = (ByteBuffer) seat(i).slots[3];
                    byte[] five = new byte[5];
                    // Marked cards form the winner's best five. More than five marks fails here
                    // with an index exception.
                    for (int card = 0, k = 0; card < 7; card++) {
                        if (marks.data[card] != 0) {
                            five[k++] = sevenCards(i)[card];
                        }
                    }
                    assertEquals(0, DrawCommands.compareBits(value[i], GameCore.evaluate(five, 5, new GameEngine(95))));
                }
            }
            below = level;
        }
        return expected;
    }

    /** Each seat's chips, counting what it has put in this hand so far. */
    int[] stacks() {
        int[] stacks = new int[5];
        for (int i = 0; i < 5; i++) {
            // A seat's chips in front of it are added back, so the totals can be compared at any
            // point in a hand.
            stacks[i] = stack(i) + ((int[]) seats.slots[2])[i];
        }
        return stacks;
    }

    @Test
    public void eachPotGoesToTheBestHandInItAndTheNextHandStarts() {
        // Seat 1 raises to 200 and only the big blind (2) calls; the hand is checked down.
        play(1, 2, 200);
        play(0, 0, 0);
        play(4, 0, 0);
        play(3, 0, 0);
        play(2, 1, 0);
        for (int street = 0; street < 3; street++) {
            play(2, 1, 0);
            play(1, 1, 0);
        }
        int[] expected = showdown();
        // After the payout, nextTurn runs into the next hand, where seat 0 acts first.
        assertEquals(0, seatOf(nextTurn()));
        assertTrue(Arrays.toString(stacks()), Arrays.equals(expected, stacks()));
        // The button moved on to seat 3: seat 2 posts the small blind, seat 1 the big one.
        assertSame(seat(3), board.slots[4]);
        assertSame(seat(2), board.slots[13]);
        assertSame(seat(1), board.slots[12]);
        // Unequal blind stacks make sure one of them is covered, which splits the pot into a main
        // pot and a side pot.
        assertTrue(stack(1) != stack(2));
        // Seat 0 goes all in; of the blinds, the smaller stack calls all in too and the larger one
        // covers: a main pot and a side pot.
        choose(3, 0);
        play(4, 0, 0);
        play(3, 0, 0);
        play(2, 1, 0);
        play(1, 1, 0);
        expected = showdown();
        nextTurn();
        assertTrue(Arrays.toString(stacks()), Arrays.equals(expected, stacks()));
        int total = 0;
        for (int chips : stacks()) {
            total += chips;
        }
        // No chip is lost or made over the two hands: the five stacks still add up to 5 * STACK.
        assertEquals(5 * STACK, total);
    }

    /**
     * Shows a screen as the manager leaves it once its layout is in: the running screen (its slot
     * 0, state 7, none coming or going), started.
     */
    void show(GameEngine shown) {
        manager.slots[0] = shown;
        manager.slots[1] = null;
        manager.slots[3] = null;
        GameCore.setState(7, shown);
        Util.start(shown);
    }

    /**
     * One tick of the update list and of the shown table screen. A popup's set-up stops where its
     * layout is absent; the test then does what the set-up does from it for a timed message: its
     * display time (int 1) and its place on the update list. Returns the code of a popup that
     * opened, 0 for none.
     */
    int tickShown(int tick) {
        DrawCommands.update(tick, 10, (GameEngine) GameLogic.getRootEngine().slots[8]);
        int opened = 0;
        try {
            DrawCommands.update(tick, 10, screen);
        } catch (NullPointerException absentLayout) {
            GameEngine popup = (GameEngine) screen.slots[7];
            // Screen index 2 is its state while a popup is open; after bet() closes the popup it
            // is 1.
            assertEquals(2, screen.index);
            opened = screen.stage;
            if (popup.typeId != 48) {
                DrawCommands.setInt(1, 500, popup);
                GameCore.attach(popup, (GameEngine) GameLogic.getRootEngine().slots[8]);
            }
        }
        return opened;
    }

    /**
     * The open betting popup hands back offer (of the seat to act's slot 6) as its option: the
     * offer in its slot 10, the amount in int 4; it closes the program's way.
     */
    void bet(int offer, int option) {
        GameEngine betting = (GameEngine) screen.slots[7];
        Slot chosen = Util.copySlot(((Slot[]) ((GameEngine) board.slots[1]).slots[6])[offer], (Slot) betting.slots[10]);
        DrawCommands.setInt(4, chosen.value, betting);
        GameLogic.applyAction(option, screen);
    }

    @Test
    public void thePopupsOfAShownTableLeadTheHandOn() {
        show(screen);
        StringBuilder opened = new StringBuilder();
        // The loop stops once the payout (14) is followed by the next hand's button popup (21). It
        // fails after 1000 ticks.
        for (int tick = 0; opened.indexOf("14 21") < 0; tick++) {
            assertTrue(opened.toString(), tick < 1000);
            int code = tickShown(tick);
            if (code != 0) {
                opened.append(code).append(' ');
            }
            if (code == 12) {
                // The betting popup hands back the local seat's call; its close applies it and the
                // session goes on.
                GameEngine local = (GameEngine) board.slots[1];
                // Offer 1's value is the amount to call, and the local stack must drop by exactly
                // that.
                int call = ((Slot[]) local.slots[6])[1].value;
                int stack = GameLogic.getIntValue(2, local);
                bet(1, 0);
                assertEquals(stack - call, GameLogic.getIntValue(2, local));
                assertEquals(1, screen.index);
                assertEquals(null, screen.slots[7]);
            }
        }
        // The button and blinds (21), then the messages of seats 1 and 0, each closing when its
        // time runs out and applying the seat's action, then the local seat's turn (12); the
        // payout (14) leads to the next hand, all chips back in the stacks.
        assertTrue(opened.toString(), opened.indexOf("21 8 8 12 ") == 0);
        int total = 0;
        for (int chips : stacks()) {
            total += chips;
        }
        assertEquals(5 * STACK, total);
    }

    /**
     * Plays a heads-up table with the deals of seed through its shown screen until the screen has
     * ended, the local seat (1) going all in at each of its turns; returns what the bankroll
     * gained.
     */
    int playToTheEnd(int seed) {
        openTable(true);
        GameLogic.seedRandom(seed);
        GameEngine bankroll = (GameEngine) ((GameEngine) GameCore.currentState.slots[12]).slots[2];
        int before = GameLogic.getIntValue(0, bankroll);
        show(screen);
        // Screen index 0 means the screen has ended.
        for (int tick = 0; screen.index != 0; tick++) {
            assertTrue(tick < 5000);
            if (tickShown(tick) == 12) {
                // While the local seat's choice is awaited, the screen does not tick the session.
                assertTrue(Util.awaitsLocalChoice(session));
                // The local seat goes all in.
                bet(3, 2);
                assertFalse(Util.awaitsLocalChoice(session));
            }
        }
        // The leave step has put the stack back; the screen has handed over to the manager, which
        // brings in the result screen (type 164).
        assertEquals(129, Util.getSubNode(session).typeId);
        assertEquals(0, stack(1));
        assertSame(screen, manager.slots[3]);
        assertEquals(164, ((GameEngine) manager.slots[1]).typeId);
        return GameLogic.getIntValue(0, bankroll) - before;
    }

    @Test
    public void theResultScreenBuysInToTheChosenTableWhenTheBankrollCoversIt() {
        boot(false, 5 * STACK);
        buyIn(2);
        // Table 2's stack is paid from the bankroll and counted in the statistics, and the
        // manager brings in the table, where the local seat holds it.
        assertEquals(2 * STACK, GameLogic.getIntValue(0, (GameEngine) gameState().slots[2]));
        assertEquals(3 * STACK, ((int[]) ((GameEngine) gameState().slots[21]).slots[3])[22]);
        assertEquals(85, ((GameEngine) manager.slots[1]).typeId);
        GameEngine opened = (GameEngine) ((GameEngine) ((GameEngine) gameState().slots[8]).slots[2]).slots[8];
        assertEquals(3 * STACK, GameLogic.getIntValue(2, Util.localSeat(opened)));
        // 500 chips cover no table: nothing is paid and no table comes in.
        boot(false, 500);
        buyIn(0);
        assertEquals(500, GameLogic.getIntValue(0, (GameEngine) gameState().slots[2]));
        assertEquals(null, manager.slots[1]);
    }

    @Test
    public void aTableEndsWithTheLocalStackBackInTheBankroll() {
        // The gain is counted after the buy-in. Under seed 7 the local seat takes back its own
        // 1000 and the other seat's 1000, a gain of 2000. Under seed 9 it loses its stack, so the
        // bankroll gains 0.
        assertEquals(2 * STACK, playToTheEnd(7));
        assertEquals(0, playToTheEnd(9));
    }
}
