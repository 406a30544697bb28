import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The opponents' equity calculator (type 75), built and ticked as the table screen does. */
public class CalculatorTest {
    // Card byte: suit in bits 4-5, rank 0 (two) .. 12 (ace) in the low bits.
    private static byte card(int rank, int suit) {
        // For example, card(11, 3), the king of suit 3, is 3 << 4 | 11 = 48 + 11 = 59.
        return (byte) (suit << 4 | rank);
    }

    private static GameEngine seat(byte first, byte second) {
        GameEngine seat = new GameEngine(null, false);
        ((byte[]) seat.slots[2])[0] = first;
        ((byte[]) seat.slots[2])[1] = second;
        DrawCommands.setInt(2, 1000, seat);
        GameLogic.clearByType(seat);
        return seat;
    }

    private static void tickUntilDone(GameEngine calc) {
        // Bounded at 1000 ticks, so a calculator that never reaches index 2 fails the test instead
        // of hanging it.
        for (int t = 0; calc.index != 2; t++) {
            assertTrue("calculator never finished", t < 1000);
            DrawCommands.update(t, 1, calc);
        }
    }

    @Test
    public void valuesEveryLiveSeatFromTheStartSeatRoundEachStreet() {
        // K-7-2 flop, 9 turn, 4 river.
        GameEngine ninetyThree = seat(card(7, 1), card(1, 2));
        GameEngine kings = seat(card(11, 1), card(11, 3));
        GameEngine aceQueen = seat(card(12, 2), card(10, 2));
        GameEngine table = new GameEngine(188);
        table.slots[1] = new GameEngine[] {ninetyThree, kings, aceQueen};
        DrawCommands.setInt(2, 3, table);
        byte[] cards = {card(11, 0), card(5, 1), card(0, 2), card(7, 3), card(2, 0)};
        DrawCommands.copyBytes(cards, (byte[]) table.slots[5], 5);

        // The table screen's set-up: the candidates are the seats in the hand; the walk starts at
        // the third, so the two before it are reached only by wrapping around.
        GameEngine calc = new GameEngine(75);
        Vector vector = new Vector(0, 32);
        GameLogic.collectVisible(vector, table);
        GameLogic.copyVector(vector, (Vector) calc.slots[7]);
        // All three seats of the hand become candidates, the walk's start seat among them.
        assertEquals(3, ((Vector) calc.slots[7]).size());
        DrawCommands.storeBytes((byte[]) table.slots[5], 2, calc);
        assertEquals(0, calc.index);

        // Same order as the table's seat array, so live[i] is the seat at place i.
        GameEngine[] live = {ninetyThree, kings, aceQueen};
        for (int street = 0; street < 3; street++) {
            if (street > 0) {
                // The first street is valued straight after set-up; each later one starts only
                // through nextStreet, and round must then follow.
                GameCore.nextStreet(calc);
            }
            assertEquals(street, calc.round);
            tickUntilDone(calc);
            for (int i = 0; i < live.length; i++) {
                // A seat's slot 8 flag for a street is set only once the calculator has valued it
                // on that street.
                assertTrue("seat " + i + " street " + street, ((boolean[]) live[i].slots[8])[street]);
                int strength = ((int[]) live[i].slots[13])[street];
                assertTrue(strength >= 0 && strength <= 256);
            }
            // The set of kings leads nine-three on every street, not only on the flop.
            assertTrue(((int[]) kings.slots[13])[street] > ((int[]) ninetyThree.slots[13])[street]);
        }
        // On the flop a set of kings stands well above nine-three; the hearts draw scores until
        // the turn and -256 on the river.
        assertTrue(((int[]) kings.slots[13])[0] > ((int[]) ninetyThree.slots[13])[0] + 128);
        assertTrue(((int[]) aceQueen.slots[12])[0] > 0);
        assertEquals(-256, ((int[]) aceQueen.slots[12])[2]);
    }
}
