/*
 * Checks the canvas's rules one method at a time, calling them directly, through reflection for
 * private ones, mostly on a game parked on the pause screen so that neither game loop changes
 * state mid-check. The save check fills every saved field with seeded values, saves, overwrites
 * them with other values and loads, then compares deepToString snapshots; deep copies taken first
 * put the game's own arrays back afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The rules the jobs rest on, each group run on a paused game. */
public class RulesTest {
    private final GameCanvas game = Game.canvas();

    private void pausedGame() {
        Game.newGame();
        Game.pause();
    }

    @Test
    public void overlapsCountsTouchingEdgesAndContainment() {
        // Boxes are x, y, width, height: (0, 0, 10, 10) reaches 10 on each axis and touches the
        // box starting at (10, 10), which counts as overlap, while a start at 11 does not.
        assertTrue("edges touch", game.overlaps(0, 0, 10, 10, 10, 10, 5, 5));
        assertFalse("one pixel apart", game.overlaps(0, 0, 10, 10, 11, 0, 5, 5));
        assertFalse("apart on y only", game.overlaps(0, 0, 10, 10, 0, 11, 5, 5));
        assertTrue("inside", game.overlaps(2, 2, 3, 3, 0, 0, 10, 10));
        assertTrue("around", game.overlaps(0, 0, 10, 10, 2, 2, 3, 3));
    }

    @Test
    public void showMessagePagesByRowsTimesColumns() {
        game.showMessage("一二三四五六七八九十一二", 2, 6);
        // pageLimit holds the index of the last page, so text that fits one page leaves 0.
        assertEquals("twelve fit one page", 0, (byte) Game.get("pageLimit"));
        game.showMessage("一二三四五六七八九十一二三四五六七八九十一二三四五", 2, 6);
        assertEquals("an exact second page", 1, (byte) Game.get("pageLimit"));
        game.showMessage("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", 2, 6);
        assertEquals(2, (byte) Game.get("pageLimit"));
        assertEquals(0, (byte) Game.get("page"));
    }

    @Test
    public void loadMapDataReadsTheHeaderAndListsWalkableCells() {
        pausedGame();
        byte[][] map = new byte[8][8];
        // flags[5] is cleared first so the header's write of 1 shows.
        Game.flags()[5] = 0;
        // With last arguments 0, 0, map 6 is read into the 8 by 8 array as the next map in
        // flags[3], and its header sets flags[0] to 1.
        Game.call("loadMapData", (byte) 6, map, 0, 0);
        assertEquals("map 6 is travelled right", 1, Game.flags()[0]);
        assertEquals(6, Game.flags()[3]);
        assertEquals("the header turns the scroll", 1, Game.flags()[5]);
        int walkable = 0;
        for (byte[] row : map) {
            for (byte code : row) {
                // Codes 21 to 30, 45 and 46 are the walkable ones; their count must match
                // spawnCellCount and every listed cell must hold one of them.
                walkable += code >= 21 && code <= 30 || code == 45 || code == 46 ? 1 : 0;
            }
        }
        assertEquals(walkable, (byte) Game.get("spawnCellCount"));
        byte[][] cells = Game.get("spawnCells");
        for (int i = 0; i < walkable; i++) {
            // spawnCells keeps x in row 0 and y in row 1, so the map is indexed [y][x].
            byte code = map[cells[1][i]][cells[0][i]];
            assertTrue(code >= 21 && code <= 30 || code == 45 || code == 46);
        }

        // With third argument 1 the map shows in flags[4], the current map; flight map 55, without
        // a header, then sets flags[1] to 3.
        Game.call("loadMapData", (byte) 0, map, 1, 0);
        assertEquals("map 0 lists no cells", 0, (byte) Game.get("spawnCellCount"));
        assertEquals(0, Game.flags()[4]);
        Game.call("loadMapData", (byte) 55, map, 1, 0);
        assertEquals("flight maps have no header and go up", 3, Game.flags()[1]);
    }

    @Test
    public void spawnSpriteTakesFreeSlotsAndEachCellOnce() {
        pausedGame();
        game.clearTransient();
        byte[][] map = new byte[8][8];
        Game.call("loadMapData", (byte) 2, map, 0, 0);
        byte cells = Game.get("spawnCellCount");
        // flags[2] at 3 is the value LevelsTest reads as the way up, and the enemy lands one
        // screen, 128 pixels, above its cell.
        Game.flags()[2] = 3;
        assertTrue((Boolean) Game.call("spawnSprite", 0, 0, 2));
        int[] e = Game.entities()[0];
        assertEquals(cells - 1, (byte) Game.get("spawnCellCount"));
        // The used cell leaves the list, and y stays on the 16-pixel grid shifted by one screen: a
        // cell whose bottom edge is 112 gives y = -16.
        assertEquals("one screen up", 0, (e[1] + 128) % 16);
        // y is the bottom edge, so a cell on the bottom row of the map above sits at 0
        assertTrue(e[1] <= 0);
        assertEquals(150, e[14]);
        assertEquals(1, e[4]);

        assertTrue((Boolean) Game.call("spawnSprite", 7, 2, 40));
        // Boss 7 starts at x 64 and y 32 - 128 = -96.
        assertEquals("boss 7 starts one screen above the middle", 64, Game.entities()[1][0]);
        assertEquals(32 - 128, Game.entities()[1][1]);
        // Eight more spawns fill slots 2 to 9, so ten slots are taken and the next spawn returns
        // false.
        for (int i = 2; i < 10; i++) {
            assertTrue((Boolean) Game.call("spawnSprite", 3, 0, 55));
        }
        assertFalse("every slot taken", (Boolean) Game.call("spawnSprite", 0, 0, 2));
    }

    @Test
    public void damageEnemyUsesTheTableAndClampsAtZero() {
        pausedGame();
        game.clearTransient();
        byte[][][] damage = Game.get("damageTable");
        int[] p = Game.player();
        int e = Game.placeEnemy(1, 40, 40);
        int[] enemy = Game.entities()[e];
        enemy[2] = 2;
        p[13] = 2;
        ((byte[]) Game.get("attackMode"))[0] = 1;
        game.damageEnemy(e);
        // Type 1 starts at 300 HP; with special value 2 in column 2, weapon 2 in p[13] and mode 1,
        // the hit reads damageTable[1][2][4] and takes ten times it.
        assertEquals("type 1, special 2: column 4", 300 - damage[1][2][4] * 10, enemy[14]);
        assertEquals("mode 1 level 2", 6, enemy[15]);

        // A hit on 5 HP ends at 0, not below.
        enemy[14] = 5;
        game.damageEnemy(e);
        assertEquals(0, enemy[14]);

        // Boss 6 at 310 falls to 300 or less with one hit, and its column 4 turns 2, the defeated
        // mark.
        int boss = Game.placeEnemy(6, 40, 40);
        Game.entities()[boss][14] = 310;
        game.damageEnemy(boss);
        assertEquals("a boss at 300 or less is defeated", 2, Game.entities()[boss][4]);

        int flyer = Game.placeEnemy(2, 40, 40);
        game.damageEnemy(flyer);
        assertEquals("types 2 and 3 take only the lucky attack", 50, Game.entities()[flyer][14]);
    }

    @Test
    public void typeFourKeepsItsThreeSparksAboveItsFeetWhileTheyTurn() {
        pausedGame();
        game.clearTransient();
        int e = Game.placeEnemy(4, 40, 60);
        byte[][] anim = Game.get("animStates");
        int[][][] sparks = Game.get("sparkPoints");
        // For ticks 0 to 5, column 6 is held at 5 and the animation tick set before each
        // updateState; every spark must stay above y 60, the enemy's feet, since y grows downward.
        for (int tick = 0; tick < 6; tick++) {
            Game.entities()[e][6] = 5;
            anim[e][1] = (byte) tick;
            game.updateState(4, e);
            for (int[] spark : sparks[e]) {
                assertTrue("tick " + tick, spark[1] < 60);
            }
        }
    }

    /**
     * Opens the menu and the items screen, moves one tab LEFT and DOWN to the given row, uses the
     * item, waits out the popup and returns to play.
     */
    private void usePotion(int row) {
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.LEFT);
        for (int i = 0; i < row; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the popup closes", () -> (byte) Game.get("popupTimer") == 0);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(21);
    }

    @Test
    public void potionsClampSpareFullStatsAndRaiseMaxima() {
        Game.newGame();
        Game.serially(game::clearTransient);
        byte[][] charges = Game.get("itemCharges");
        int[] p = Game.player();
        charges[0][0] = 2;
        charges[3][0] = 1;
        // From 280 the 50-point potion would give 330; it stops at the 300 maximum.
        p[15] = 280;
        usePotion(0);
        assertEquals("clamped at the maximum", 300, p[15]);
        assertEquals(1, charges[0][0]);
        usePotion(0);
        assertEquals("a full stat spends no charge", 1, charges[0][0]);
        // Row 3's item sets both p[18] and p[19] to 305 while current HP stays.
        usePotion(3);
        assertEquals(0, charges[3][0]);
        assertEquals(305, p[18]);
        assertEquals(305, p[19]);
        assertEquals("current values stay", 300, p[15]);
    }

    private String saved() {
        // Builds one string from every field saveGame writes; of slotCounts only column 1 of each
        // row goes in.
        byte[][] counts = Game.get("slotCounts");
        return Arrays.deepToString(new Object[] {Game.get("saveCount"), Game.get("level"),
                Game.get("scriptLinesShown"), Game.flags(), Game.get("scrollOffset"), Game.player(), Game.entities(),
                Game.get("attackMode"), Game.get("storyTriggers"), Game.get("enemyInfo"), Game.get("timers"),
                Game.get("itemStates"), new byte[] {counts[0][1], counts[1][1], counts[2][1], counts[3][1]},
                Game.get("animStates"), Game.get("rewardSlots")});
    }

    /**
     * Seed and position set each value, and the seed grows per row so rows differ; bytes wrap, so
     * seed 40 at index 0 gives (byte) 280 = 24.
     */
    private void fill(Object array, int seed) {
        if (array instanceof Object[]) {
            for (Object row : (Object[]) array) {
                fill(row, seed++);
            }
        } else if (array instanceof int[]) {
            int[] a = (int[]) array;
            for (int i = 0; i < a.length; i++) {
                a[i] = seed * 31 + i;
            }
        } else if (array instanceof byte[]) {
            byte[] a = (byte[]) array;
            for (int i = 0; i < a.length; i++) {
                a[i] = (byte) (seed * 7 + i);
            }
        }
    }

    private static final String[] SAVED = {"flags", "scrollOffset", "playerState", "entities", "attackMode",
        "storyTriggers", "enemyInfo", "timers", "itemStates", "slotCounts", "animStates", "rewardSlots"};

    private Object copy(Object array) {
        if (array instanceof Object[]) {
            Object[] rows = ((Object[]) array).clone();
            for (int i = 0; i < rows.length; i++) {
                rows[i] = copy(rows[i]);
            }
            return rows;
        }
        return array instanceof int[] ? ((int[]) array).clone() : ((byte[]) array).clone();
    }

    /**
     * The twelve array fields take seeds seed to seed + 11, so the counter ends 12 higher:
     * fillAll(3) leaves saveCount 15, level 16 and scriptLinesShown 17.
     */
    private void fillAll(int seed) {
        for (String name : SAVED) {
            fill(Game.get(name), seed++);
        }
        Game.set("saveCount", seed);
        Game.set("level", (byte) (seed + 1));
        Game.set("scriptLinesShown", (byte) (seed + 2));
    }

    @Test
    public void saveGameAndLoadGameRestoreEveryFieldTheyWrite() {
        pausedGame();
        Object[] kept = new Object[SAVED.length];
        for (int i = 0; i < SAVED.length; i++) {
            kept[i] = copy(Game.get(SAVED[i]));
        }
        fillAll(3);
        String before = saved();
        Game.call("saveGame");
        fillAll(11);
        // The snapshot must differ here, or the load below would prove nothing.
        assertNotEquals(before, saved());
        Game.call("loadGame", false);
        assertEquals(before, saved());

        Game.set("saveCount", 0);
        Game.set("level", (byte) 1);
        // With true, loadGame reads only the save count, 15 from fillAll(3), and level stays at 1.
        Game.call("loadGame", true);
        assertEquals("the title reads the save count only", 3 + 12, (int) Game.get("saveCount"));
        assertEquals(1, (byte) Game.get("level"));
        for (int i = 0; i < SAVED.length; i++) {
            Game.set(SAVED[i], kept[i]);
        }
    }

    @Test
    public void isPathOpenAdmitsOnlyTheExitsAtTheScreenEdges() {
        pausedGame();
        byte[] f = Game.flags();
        // The third argument marks the probe as the player's; on map 1, x 20 is floor and x 5 is
        // wall.
        assertTrue("map 1's floor", game.isPathOpen(20, 60, true, 0));
        assertFalse("map 1's wall", game.isPathOpen(5, 60, true, 0));
        // x 128 is the right screen edge; only map 10 opens there, and only to the player.
        f[3] = 9;
        assertFalse(game.isPathOpen(128, 60, true, 0));
        f[3] = 10;
        assertTrue("level 1 leaves off the right of map 10", game.isPathOpen(128, 60, true, 0));
        assertFalse("exits open only to the player's probes", game.isPathOpen(128, 60, false, 0));
        f[3] = 1;
        // y 0 is the top edge: current map 20 opens there and 19 does not, and on map 40 boss 7
        // shuts it until its column 4 is cleared.
        f[4] = 20;
        assertTrue(game.isPathOpen(40, 0, true, 0));
        f[4] = 19;
        assertFalse(game.isPathOpen(40, 0, true, 0));
        f[4] = 40;
        game.clearTransient();
        int boss = Game.placeEnemy(7, 60, 40);
        assertFalse("boss 7 holds the way", game.isPathOpen(40, 0, true, 0));
        Game.entities()[boss][4] = 0;
        assertTrue(game.isPathOpen(40, 0, true, 0));
    }
}
