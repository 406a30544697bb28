import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The computer seats decide their own actions while a table is played as TableTest plays it, the
 * session and the root state's update list (which ticks the opponents' equity calculator) ticked
 * as the main loop ticks them; only the local seat's choices are fed, where its betting popup
 * would hand them on. Deals come from the game's own random source, seeded.
 */
public class OpponentsTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with its own table.
     */
    TableTest table = new TableTest();

    void open(int seed) {
        table.openTable();
        // Seeded after the table is opened, so each seed fixes the deals that follow.
        GameLogic.seedRandom(seed);
    }

    void tick() {
        DrawCommands.update(0, 10, table.session);
        // The root's slot 8 is the update list that ticks the opponents' equity calculator.
        DrawCommands.update(0, 10, (GameEngine) GameLogic.getRootEngine().slots[8]);
    }

    /** Ticks until a seat's choice awaits its message or popup; null once the river is bet. */
    GameEngine nextTurn() {
        // Capped at 100 ticks, so a hand that stalls fails with "no turn".
        for (int step = 0; step < 100; step++) {
            tick();
            GameEngine phase = Util.getSubNode(table.session);
            // Phase 10 or above means the hand is over; this is checked before any turn is taken.
            if (table.board.phase >= 10) {
                return null;
            }
            if (phase.typeId == 45 && phase.index == 1) {
                return (GameEngine) table.board.slots[1];
            }
        }
        throw new AssertionError("no turn");
    }

    /**
     * Deals a card to place index of cards (a seat's two or the board's five), swapped with the
     * place the shuffle gave it.
     */
    void deal(int rank, int suit, byte[] cards, int index) {
        byte card = (byte) (suit << 4 | rank);
        // Places 0..4 are the seats' two cards and place 5 is the board; wherever the shuffle put
        // the wanted card gets the card being replaced, so no card is held twice.
        for (int i = 0; i < 6; i++) {
            byte[] place = (byte[]) (i < 5 ? table.seat(i).slots[2] : table.seats.slots[5]);
            for (int j = 0; j < place.length; j++) {
                if (place[j] == card) {
                    place[j] = cards[index];
                }
            }
        }
        // Written only after the search, so the swap above still sees the old card.
        cards[index] = card;
    }

    Slot[] offers(GameEngine seat) {
        return (Slot[]) seat.slots[6];
    }

    int street() {
        // Street 0 is before the flop, 3 the river.
        return Util.mapIndex((byte) (GameLogic.getIntValue(4, table.seats) - 2)) + 1;
    }

    @Test
    public void theOpponentsPlayAHandByThemselvesFromTheirOffers() {
        open(3);
        GameEngine local = table.seat(4);
        int[] decided = new int[4];
        int raises = 0;
        for (GameEngine seat = nextTurn(); seat != null; seat = nextTurn()) {
            Slot chosen = Util.getEntry(seat);
            if (seat == local) {
                // Nothing has put an action in the local seat's pending action since its last turn.
                assertEquals(-1, chosen.type);
                table.choose(1, 0);
                // Cleared, so at the local seat's next turn its pending action is again -1.
                chosen.type = -1;
                continue;
            }
            decided[street()]++;
            Slot[] offers = offers(seat);
            // A type of -1 in offers[2] means no raise is offered.
            boolean raise = offers[2].type != -1 && chosen.type == offers[2].type;
            if (raise) {
                raises++;
                // A raise must lie between the least raise in offers[2] and the most in offers[3].
                assertTrue(chosen.value >= offers[2].value && chosen.value <= offers[3].value);
            } else {
                assertTrue(chosen.type == offers[0].type
                        || chosen.type == offers[1].type && chosen.value == offers[1].value);
            }
        }
        for (int street = 0; street < 4; street++) {
            assertTrue("street " + street, decided[street] > 0);
        }
        assertTrue(raises > 0);
        // Every seat dealt in was valued by the calculator on the flop, the turn and the river.
        for (int i = 0; i < 5; i++) {
            for (int street = 0; street < 3; street++) {
                assertTrue(((boolean[]) table.seat(i).slots[8])[street]);
            }
        }
    }

    @Test
    public void aSetFacingASmallBetNeverFolds() {
        int facedBets = 0;
        for (int seed = 1; seed <= 20; seed++) {
            open(seed);
            tick();
            // The button goes to seat 0, so the local seat posts the small blind and acts first
            // after the flop; seat 3, the big blind, holds a pair of sevens and flops a set.
            table.board.slots[4] = table.seat(1);
            byte[] strong = (byte[]) table.seat(3).slots[2];
            deal(5, 0, strong, 0);
            deal(5, 1, strong, 1);
            deal(5, 2, (byte[]) table.seats.slots[5], 0);
            for (GameEngine seat = nextTurn(); seat != null; seat = nextTurn()) {
                if (seat == table.seat(4)) {
                    // The local seat bets the least it may whenever no one has bet, else calls.
                    table.choose(offers(seat)[1].type == 1 && street() > 0 ? 2 : 1, 0);
                } else if (seat == table.seat(3) && street() > 0) {
                    // Type 0 is a fold, as the fold count in the next test reads it.
                    assertNotEquals(0, Util.getEntry(seat).type);
                    // Counts the streets where the set faced a bet, so the test proves at least
                    // one was faced.
                    facedBets += offers(seat)[1].type == 2 ? 1 : 0;
                }
            }
        }
        assertTrue(facedBets > 0);
    }

    @Test
    public void nineThreeOffsuitFacingAnAllInFoldsMostOfTheTime() {
        int deals = 100;
        int folds = 0;
        for (int seed = 1; seed <= deals; seed++) {
            open(seed);
            tick();
            // Seat 3, the small blind, acts after the local seat (the button) before the flop.
            byte[] weak = (byte[]) table.seat(3).slots[2];
            deal(7, 0, weak, 0);
            deal(1, 1, weak, 1);
            GameEngine seat = nextTurn();
            for (; seat != table.seat(3); seat = nextTurn()) {
                if (seat == table.seat(4)) {
                    // The local seat takes offer 3 whenever it is there, else offer 1.
                    table.choose(offers(seat)[3].type != -1 ? 3 : 1, 0);
                }
            }
            assertEquals(GameLogic.getIntValue(2, seat), offers(seat)[1].value);
            folds += Util.getEntry(seat).type == 0 ? 1 : 0;
        }
        // With 100 deals, at least 80 must be folds.
        assertTrue(folds >= deals * 8 / 10);
    }
}
