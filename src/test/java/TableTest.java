import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * A table played through the program's own code: the game state booted as the MIDlet does, the
 * table built by its builder and opened on its screen (template -18), the session ticked through
 * DrawCommands.update. The screen is not shown (its layout is absent), so no popup opens: where a
 * popup would hand a seat's choice back, the test puts it in the seat's pending action and closes
 * the popup the way the screen does (GameLogic.resetEntryPair for the betting popup,
 * refreshEntryPair for a seat message).
 */
public class TableTest {
    static final int STACK = 1000;
    static final int BIG_BLIND = 20;
    GameEngine session;
    GameEngine board;
    GameEngine seats;

    @Before
    public void openTable() {
        GameCore.rootNode = new GameEngine(9);
        GameCore.current = new GameEngine(new int[] {176, 206, 24}, 151);
        GameCore.currentState = new GameEngine(124);
        GameEngine gameState = (GameEngine) GameCore.currentState.slots[12];
        // The level table (resource 28) is game data: the stack of a table (entry 26) and its big
        // blind (entry 5) for game mode 1, which the table choice hands on (settings int 1).
        Object[] levels = new Object[100];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = Integer.valueOf(i == 26 ? STACK : i == 5 ? BIG_BLIND : 0);
        }
        GameEngine table = (GameEngine) GameCore.createNode(917532).slots[1];
        table.slots[5] = levels;
        DrawCommands.setInt(4, levels.length, table);
        table.stage = 1;
        DrawCommands.setInt(1, 1, (GameEngine) gameState.slots[11]);
        GameEngine builder = (GameEngine) gameState.slots[8];
        DrawCommands.updateLayout(builder);
        DrawCommands.createTemplate(-18, null);
        session = (GameEngine) builder.slots[1];
        board = (GameEngine) builder.slots[2];
        seats = (GameEngine) board.slots[8];
    }

    GameEngine seat(int index) {
        return DrawCommands.getChildAt((byte) index, seats);
    }

    int seatOf(GameEngine seat) {
        return GameLogic.indexOfChild(seat, seats);
    }

    /** Ticks the session until a seat's turn awaits its choice (the turn phase at step 1). */
    GameEngine nextTurn() {
        for (int tick = 0; tick < 50; tick++) {
            DrawCommands.update(tick, 10, session);
            // The root state's update list, as the main loop ticks it: the equity calculator.
            DrawCommands.update(tick, 10, (GameEngine) GameLogic.getContext().slots[8]);
            GameEngine phase = Util.getSubNode(session);
            if (phase.flags == 45 && phase.index == 1) {
                return (GameEngine) board.slots[1];
            }
        }
        throw new AssertionError("no turn");
    }

    /** The seat to act takes its offer (0 fold, 1 check or call, 2 bet or raise, 3 all in). */
    void choose(int offer, int amount) {
        GameEngine seat = (GameEngine) board.slots[1];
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
        assertEquals(2, GameCore.getActionCode(seat(2)));
    }
}
