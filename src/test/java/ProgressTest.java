import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The player's progress: the bankroll and settings kept across a restart, the round-end stages
 * of the result screen (table unlocks and achievements) and the bankroll code panel.
 */
public class ProgressTest {
    private static GameEngine newGameState() {
        GameCore.rootNode = new GameEngine(9);
        GameCore.current = new GameEngine(new int[] {176, 206, 24}, 151);
        GameCore.currentState = new GameEngine(124);
        return (GameEngine) GameLogic.getRootEngine().slots[12];
    }

    // Ticks the result screen once; a result action it starts is taken as shown and its popup
    // closed (the index GameLogic.afterExecute hands back), and returned.
    private static int tick(GameEngine screen) {
        DrawCommands.update(0, 10, screen);
        int action = (byte) screen.index;
        if (action != -1) {
            Util.selectIndex((byte) -1, screen);
        }
        return action;
    }

    @Test
    public void roundEndGrantsAPendingAchievementThenUnlocksTheNextTable() {
        GameEngine gameState = newGameState();
        GameEngine bankroll = (GameEngine) gameState.slots[2];
        GameEngine stats = (GameEngine) gameState.slots[21];
        GameEngine screen = new GameEngine(11, 1179684, 164);
        DrawCommands.setInt(0, 1000, bankroll);
        DrawCommands.markRange((byte) 3, (byte) 3, stats);
        // The stages before 4 wait on the screen's chip display, a part of its absent layout.
        GameCore.setLevelByte((byte) 4, screen);

        assertEquals(12 + 3, tick(screen));
        assertTrue(((boolean[]) stats.slots[1])[3]);
        assertFalse(((boolean[]) stats.slots[2])[3]);
        // The level table is absent, so every table's threshold reads 0: table 1 comes first.
        assertEquals(7 + 1, tick(screen));
        assertTrue(((boolean[]) bankroll.slots[1])[1]);
        assertFalse(((boolean[]) bankroll.slots[1])[2]);
        for (int i = 0; i < 6 && (byte) screen.count != 8; i++) {
            tick(screen);
        }
        assertEquals(8, (byte) screen.count);
    }

    @Test
    public void bankrollCodeSetsTheChipsToTheNumberEntered() {
        GameEngine gameState = newGameState();
        GameEngine bankroll = (GameEngine) gameState.slots[2];
        GameEngine memory = (GameEngine) gameState.slots[3];
        GameEngine panel = new GameEngine(183);
        // A code of this test's own: keys 19, 18 (digits 2, 1), then four digits.
        GameCore.configure(14, new int[] {19, 18}, 2, 4, panel);
        ((GameEngine[]) gameState.slots[4])[14] = panel;

        // Key 0 held for three seconds opens the code entry.
        GameEngine screen = new GameEngine(11, 1179684, 164);
        DrawCommands.handleAction(memory, -120, 17, screen);
        DrawCommands.update(0, 3000, memory);
        assertTrue(memory.stage != 0);
        int[] keys = {19, 18, 17 + 4, 17 + 3, 17 + 2, 17 + 1};
        for (int i = 0; i < keys.length; i++) {
            DrawCommands.handleAction(memory, -120, keys[i], screen);
        }
        assertEquals(4321, GameLogic.getIntValue(0, bankroll));
        assertEquals(4321, GameLogic.getIntValue(5, bankroll));
        assertEquals(-1, GameLogic.getIntValue(8, bankroll));
    }
}
