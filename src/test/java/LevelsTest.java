/*
 * Drives one shared headless game through its level changes and checks the state they leave
 * behind. Each test starts from Game.newGame or Game.startLevel, then chains Game.walk calls whose
 * predicates read the player and flags arrays until a map index or screen state appears. Bosses
 * are found by scanning entity slots, weakened by writing their HP column and finished with
 * Game.attack, while walk turns each script line with key 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The way through the levels: the next level, the carrier's flight, the bosses and the end. */
public class LevelsTest {
    private final GameCanvas game = Game.canvas();

    /**
     * Returns the first slot whose column 3 holds the type and whose column 4 is 1, the active
     * mark placeEnemy writes, or -1 when there is none.
     */
    private static int activeOfType(int type) {
        int[][] e = Game.entities();
        for (int i = 0; i < e.length; i++) {
            if (e[i][3] == type && e[i][4] == 1) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void job19_walkingOffLevelOneStartsLevelTwo() {
        Game.newGame();
        Game.walk(Game.LEFT, "the hero walks clear of the chests", () -> Game.player()[0] <= 32);
        Game.walk(Game.UP, "map 6 turns the way right", () -> Game.flags()[2] == 1 && Game.flags()[6] == 0);
        Game.walk(Game.UP, "the hero leaves the bottom row", () -> Game.player()[1] <= 112);
        Game.walk(Game.RIGHT, "the banner", () -> game.screenState == 23);
        // Column 3 of flags is the next map, so 10 here is the map whose right edge ends level 1.
        assertEquals(10, Game.flags()[3]);
        Game.waitState(21);
        // Row 1 of levelData is level 2's row, since rows count from 0: columns 0 and 1 give the
        // start position, 2 and 3 the next and current maps, and 6 the value of flags[2].
        byte[][] levels = Game.get("levelData");
        assertEquals(2, (byte) Game.get("level"));
        assertEquals(levels[1][0], Game.player()[0]);
        assertEquals(levels[1][1], Game.player()[1]);
        assertEquals(levels[1][2], Game.flags()[3]);
        assertEquals(levels[1][3], Game.flags()[4]);
        assertEquals(levels[1][6], Game.flags()[2]);
    }

    @Test
    public void job20_theCarrierLiftsTheHeroIntoTheFlightAndDragonMagicRains() {
        Game.startLevel(2);
        Game.walk(Game.LEFT, "the hero walks clear of the chests", () -> Game.player()[0] <= 32);
        Game.walk(Game.UP, "map 19 is current", () -> Game.flags()[4] == 19);
        Game.frames(20);
        assertEquals("the top row of map 19 stops the hero", 19, Game.flags()[4]);
        // 35 is the MIDP pound key code, pressed while the hero stands on the top row of map 19.
        Game.press(35);
        int[] timers = Game.get("timers");
        Game.waitFor("the carrier lifts the hero", () -> Game.player()[7] == 1);
        Game.waitFor("the flight scrolls on", () -> Game.flags()[4] >= 53);

        int[] p = Game.player();
        assertEquals(p[20], p[17]);
        // 51 is key 3: it casts the drops, seen as timers[4] set to 1 and p[17], equal to p[20]
        // just before, emptied to 0.
        Game.press(51);
        assertEquals("the drops fall", 1, timers[4]);
        assertEquals(0, p[17]);
        int[][] drops = Game.get("drops");
        // Type 0 starts at 150 HP, hitPoints times 50, so any drop reaching the enemy 30 pixels
        // below the first drop shows as HP under 150.
        int e = Game.placeEnemy(0, drops[0][0], drops[0][1] + 30);
        Game.waitFor("a drop hurts the enemy", () -> Game.entities()[e][14] < 150);

        Game.walk(Game.UP, "the flight lands on map 20", () -> Game.flags()[4] == 20 && Game.player()[7] == 0);
    }

    @Test
    public void job21_bossSixsDefeatRunsItsScriptAndTheWayOnOpens() {
        // An earlier game that got past boss 6 leaves its eleven script lines counted.
        Game.set("scriptLinesShown", (byte) 11);
        Game.startLevel(3);
        Game.walk(Game.LEFT, "the hero walks clear of the chests", () -> Game.player()[0] <= 32);
        Game.walk(Game.UP, "map 28 turns the way left", () -> Game.flags()[2] == 2 && Game.flags()[6] == 0);
        Game.walk(Game.UP, "the hero leaves the bottom row", () -> Game.player()[1] <= 112);
        Game.walk(Game.LEFT, "map 29 turns the way up", () -> Game.flags()[2] == 3 && Game.flags()[4] == 29);
        int b = activeOfType(6);
        assertTrue("boss 6 waits on map 29", b >= 0);
        byte[] shown = Game.get("storyTriggers");
        Game.walk(Game.UP, "the boss's first script has run", () -> shown[8] == -1 && game.screenState == 21);
        Game.frames(20);
        assertEquals("the scroll waits for the boss", 29, Game.flags()[4]);

        // 400 sits just above the 300 at or below which damageEnemy marks a boss defeated, so the
        // hero's attacks soon end the fight.
        Game.entities()[b][14] = 400;
        Game.player()[12] = 3;
        Game.attack();
        // State 32 is one of the two dialogue states walk turns with key 5.
        Game.waitFor("the defeat script", () -> game.screenState == 32 && Game.flags()[9] == 10);
        StringBuffer line = Game.get("textBuffer");
        Game.frames(3);
        assertTrue("the speaker of the script's first line", line.toString().startsWith("大王子："));
        // Walking up turns the script's lines until the boss slot's column 4 drops to 0 and play
        // resumes.
        Game.walk(Game.UP, "the boss is gone", () -> Game.entities()[b][4] == 0 && game.screenState == 21);
        Game.walk(Game.LEFT, "the hero walks off the entrance column", () -> Game.player()[0] <= 32);
        Game.walk(Game.UP, "map 30 is reached", () -> Game.flags()[4] == 30);
    }

    @Test
    public void job21_theLastBossLeadsToTheEndingAndTheTitle() {
        Game.startLevel(5);
        Game.walk(Game.LEFT, "the hero walks clear of the chests", () -> Game.player()[0] <= 32);
        Game.walk(Game.DOWN, "map 52 is current", () -> Game.flags()[3] == 52);
        int b = activeOfType(8);
        assertTrue("boss 8 waits on map 52", b >= 0);
        byte[] shown = Game.get("storyTriggers");
        Game.walk(Game.DOWN, "the boss's first script has run", () -> shown[16] == -1 && game.screenState == 21);
        Game.entities()[b][14] = 400;
        Game.player()[12] = 3;
        Game.attack();
        // Walking on turns the defeat script until the ending (24) shows; it then reaches state 11
        // with no key pressed.
        Game.walk(Game.UP, "the ending", () -> game.screenState == 24);
        Game.waitState(11);
        assertFalse(game.screenState == 21);
    }
}
