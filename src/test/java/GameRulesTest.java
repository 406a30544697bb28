/*
 * Checks the card, hand and chip rules by calling the game's classes directly, with no MIDlet
 * running. Seven-card hands go through GameCore.evaluate to one int each, and
 * DrawCommands.compareBits orders two such ints as 1, 0 or -1. The deal test fills in the static
 * root, current and game state before shuffling. The bankroll and starting-hand tests read values
 * straight from fresh nodes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The card, hand and chip rules the table play rests on, through the game's own classes. */
public class GameRulesTest {
    // Card byte: suit in bits 4-5, rank 0 (two) .. 12 (ace) in the low bits.
    private static byte card(int rank, int suit) {
        // For example, rank 11 (king) in suit 2 gives 2 << 4 | 11 = 43, so no card byte goes above
        // 3 << 4 | 12 = 60.
        return (byte) (suit << 4 | rank);
    }

    /**
     * Arguments come as rank, suit pairs, so seven pairs make a seven-card hand; an odd last
     * argument is dropped by the halving.
     */
    private static int value(int... cards) {
        byte[] bytes = new byte[cards.length / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = card(cards[2 * i], cards[2 * i + 1]);
        return GameCore.evaluate(bytes, bytes.length, new GameEngine(95));
    }

    @Test
    public void handsRankInPokerOrder() {
        int[] ordered = {
            value(0, 0, 5, 1, 7, 2, 9, 3, 11, 0, 2, 1, 3, 2),     // high card
            value(4, 0, 4, 1, 7, 2, 9, 3, 11, 0, 0, 1, 1, 2),     // pair of sixes
            value(4, 0, 4, 1, 7, 2, 7, 3, 11, 0, 0, 1, 1, 2),     // two pair
            value(4, 0, 4, 1, 4, 2, 9, 3, 11, 0, 0, 1, 1, 2),     // three of a kind
            value(12, 0, 0, 1, 1, 2, 2, 3, 3, 0, 9, 1, 10, 2),    // five-high straight (ace low)
            value(1, 0, 2, 1, 3, 2, 4, 3, 5, 0, 9, 1, 11, 2),     // seven-high straight
            value(0, 0, 3, 0, 6, 0, 8, 0, 10, 0, 11, 1, 12, 2),   // flush
            value(4, 0, 4, 1, 4, 2, 9, 3, 9, 0, 0, 1, 1, 2),      // full house
            value(4, 0, 4, 1, 4, 2, 4, 3, 9, 0, 0, 1, 1, 2),      // four of a kind
            value(3, 1, 4, 1, 5, 1, 6, 1, 7, 1, 12, 2, 12, 3),    // straight flush
            value(8, 2, 9, 2, 10, 2, 11, 2, 12, 2, 0, 1, 1, 0),   // royal flush
        };
        // Each neighbouring pair is compared both ways, so a tie or a reversal fails at that
        // hand's index. For example, i = 4 needs the ace-low straight to beat three of a kind.
        for (int i = 1; i < ordered.length; i++) {
            assertEquals("hand " + i, 1, DrawCommands.compareBits(ordered[i], ordered[i - 1]));
            assertEquals("hand " + i, -1, DrawCommands.compareBits(ordered[i - 1], ordered[i]));
        }
    }

    @Test
    public void kickersDecideEqualKindsAndOnlyTheBestFiveCount() {
        int acesKingKicker = value(12, 0, 12, 1, 11, 2, 5, 3, 3, 0, 2, 1, 0, 2);
        int acesQueenKicker = value(12, 2, 12, 3, 10, 2, 5, 1, 3, 1, 2, 0, 0, 3);
        // Both hands hold a pair of aces, so the first kicker decides: king (11) against queen
        // (10).
        assertEquals(1, DrawCommands.compareBits(acesKingKicker, acesQueenKicker));
        // The same best five with a different sixth and seventh card is a tie.
        int a = value(12, 0, 11, 1, 9, 2, 7, 3, 5, 0, 1, 1, 0, 2);
        // Only the sixth card differs: a four here against a three in a. Neither hand has a flush
        // or a straight, so both best fives are A K J 9 7.
        int b = value(12, 1, 11, 2, 9, 3, 7, 0, 5, 1, 2, 2, 0, 3);
        assertEquals(0, DrawCommands.compareBits(a, b));
    }

    @Test
    public void shuffledDeckDealsEverySeatTwoCardsAndTheBoardFiveWithoutRepeats() {
        // A seat table is sized by the game state (GameLogic.resetBuffers), so that is booted first.
        GameCore.rootNode = new GameEngine(9);
        GameCore.current = new GameEngine(new int[] {176, 206, 24}, 151);
        GameCore.currentState = new GameEngine(124);
        GameEngine seats = new GameEngine(188);
        GameEngine[] players = new GameEngine[4];
        for (int i = 0; i < players.length; i++) players[i] = new GameEngine(42);
        seats.slots[1] = players;
        // The count in int 2 tells the shuffle how many seats of slots[1] to deal.
        DrawCommands.setInt(2, players.length, seats);
        GameLogic.shuffleDeck(seats);
        // The array has 64 places because no card byte exceeds 60. The test checks 13 cards: 4
        // seats times 2, plus 5 on the board.
        boolean[] seen = new boolean[64];
        for (int i = 0; i < players.length; i++) {
            for (int k = 0; k < 2; k++) {
                int c = ((byte[]) players[i].slots[2])[k];
                assertTrue(c >= 0 && !seen[c]);
                seen[c] = true;
            }
        }
        for (int k = 0; k < 5; k++) {
            int c = ((byte[]) seats.slots[5])[k];
            assertTrue(c >= 0 && !seen[c]);
            seen[c] = true;
        }
    }

    @Test
    public void bankrollIsCappedAndItsHighWaterMarkKept() {
        GameEngine bankroll = new GameEngine(98);
        assertEquals(500, GameLogic.getIntValue(0, bankroll));
        GameLogic.addChips(300, bankroll);
        assertEquals(800, GameLogic.getIntValue(6, bankroll));
        assertEquals(1, bankroll.stage);
        // Losing chips lowers the balance, here from 800 to 100, but leaves the high-water mark in
        // int 6 at 800.
        GameLogic.addChips(-700, bankroll);
        assertEquals(100, GameLogic.getIntValue(0, bankroll));
        assertEquals(800, GameLogic.getIntValue(6, bankroll));
        // 100 plus 99999999 would make 100000099, so the balance stops at 99999999.
        GameLogic.addChips(99999999, bankroll);
        assertEquals(99999999, GameLogic.getIntValue(0, bankroll));
        assertEquals(0, bankroll.stage);
    }

    @Test
    public void startingHandsFallIntoTiers() {
        // Rank 12 is ace, 11 king, 5 seven and 0 two. Suited ace-king ranks better than the same
        // cards offsuit, which sit in tier 3.
        assertEquals(0, GameLogic.rankPair(new byte[] {card(12, 0), card(12, 1)}));
        assertEquals(1, GameLogic.rankPair(new byte[] {card(11, 2), card(12, 2)}));
        assertEquals(3, GameLogic.rankPair(new byte[] {card(12, 0), card(11, 1)}));
        assertTrue(GameLogic.rankPair(new byte[] {card(5, 0), card(0, 1)}) > 6);
    }
}
