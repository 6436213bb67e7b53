/*
 * Plays level 1 of the shared headless game with keys sent the way the emulator sends them, then
 * asserts on canvas fields read by reflection. Most tests start from Game.newGame, which marks the
 * hints as seen. The two helpers open the first chest and drop a pickup under the hero, each
 * waiting for the reward screen (30) to come and go.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** A game on level 1: its play, its menus and its record store. */
public class PlayTest {
    private final GameCanvas game = Game.canvas();

    /** Walks up into the chest of map 2, opens it with key 0 and waits out the reward. */
    private static void openFirstChest() {
        // flags[7] reads 1 or 2 once the hero is against the chest; 48 is the MIDP key code for 0.
        Game.walk(Game.UP, "the hero bumps the chest of map 2", () -> Game.flags()[7] == 1 || Game.flags()[7] == 2);
        Game.press(48);
        Game.waitState(30);
        Game.waitState(21);
    }

    /** Drops an orb or chest of the given kind under the hero, as a dying enemy does. */
    private void pickUp(int kind) {
        int[] p = Game.player();
        // addPickup runs on the event thread so it cannot fall between a paint and a key event.
        Game.serially(() -> game.addPickup(p[0], p[1], kind));
        Game.waitState(30);
        Game.waitState(21);
    }

    @Test
    public void job06_newGameScrollsTheIntroIntoLevelOne() {
        Game.toTitleMenu();
        game.menuCursor = 0;
        Game.press(Game.LEFT_SOFT);
        // With the cursor on entry 0, one LEFT_SOFT moves from the title menu (12) to the intro
        // (19).
        assertEquals(19, game.screenState);
        // no key: the intro ends by itself and loads level 1
        Game.waitState(21);
        assertEquals(48, Game.player()[0]);
        assertEquals(96, Game.player()[1]);
        assertEquals("the next map", 1, Game.flags()[3]);
        assertEquals("the current map", 0, Game.flags()[4]);
        assertEquals(300, Game.player()[15]);
    }

    @Test
    public void job07_firstPressTurnsThenTheHeroWalksStopsAtWallsAndScrolls() {
        Game.newGame();
        Game.keyDown(Game.LEFT);
        // The first press only sets facing p[2] to 2, and six frames later x is still 48, so a
        // held key walks only after a wait.
        assertEquals("the first press turns", 2, Game.player()[2]);
        Game.frames(6);
        assertEquals("holding waits before the walk", 48, Game.player()[0]);
        Game.waitFor("the walk starts", () -> Game.player()[0] < 48);
        // By 40 frames the hero has reached the wall; ten more frames must not move x, which also
        // stays at 12 or more.
        Game.frames(40);
        int x = Game.player()[0];
        Game.frames(10);
        Game.keyUp(Game.LEFT);
        assertEquals("the wall stops the hero", x, Game.player()[0]);
        assertTrue(x >= 12);

        Game.walk(Game.UP, "the next map scrolls in", () -> Game.flags()[4] == 1);
        assertEquals(2, Game.flags()[3]);
    }

    @Test
    public void job08_attackTakesAnEnemysHpAndStarCyclesModes() {
        Game.newGame();
        Game.serially(game::clearTransient);
        int[] p = Game.player();
        // The enemy stands 40 pixels above the hero, in the path of the attack, with type 0's 150
        // HP.
        int e = Game.placeEnemy(0, p[0], p[1] - 40);
        int mp = p[16];
        Game.attack();
        Game.waitFor("the shot hits", () -> Game.entities()[e][14] < 150);
        byte[][][] damage = Game.get("damageTable");
        // One hit takes damageTable[0][0][0] times 10 from the 150, and the wand spends 20 of the
        // magic in p[16].
        assertEquals(150 - damage[0][0][0] * 10, Game.entities()[e][14]);
        assertEquals("the wand's magic cost", mp - 20, p[16]);

        byte[] mode = Game.get("attackMode");
        // 42 is the star key: one press sets attackMode to 1 and three bring it back to 0, a cycle
        // of three modes.
        Game.press(42);
        assertEquals(1, mode[0]);
        Game.press(42);
        Game.press(42);
        assertEquals(0, mode[0]);
    }

    @Test
    public void job09_enemiesSpawnWithMapsAndContactHurts() {
        Game.newGame();
        Game.walk(Game.UP, "map 1 is current", () -> Game.flags()[4] == 1);
        int active = 0;
        for (int[] e : Game.entities()) {
            active += e[4] == 1 ? 1 : 0;
        }
        assertTrue("map 2 brought enemies", active >= 2);

        Game.serially(game::clearTransient);
        int[] p = Game.player();
        // HP is reset to 300 so that an enemy placed on the hero's own position shows contact
        // damage; p[21] counts the blinking that follows.
        p[15] = 300;
        Game.placeEnemy(0, p[0], p[1]);
        Game.waitFor("contact costs HP", () -> Game.player()[15] < 300);
        assertTrue("the hero blinks", p[21] > 0);
    }

    @Test
    public void job10_chestOpensWithKeyZeroAndGrantsItsWeapon() {
        Game.newGame();
        openFirstChest();
        int[][][] owned = Game.get("itemStates");
        // itemStates[1][1][0] at 1 marks the sword owned, and flags[7] turns -1 once the chest is
        // spent.
        assertEquals("the sword of cell 53", 1, owned[1][1][0]);
        assertEquals(-1, Game.flags()[7]);
    }

    @Test
    public void job11_walkingOverADropAddsAPotion() {
        Game.newGame();
        byte[][] charges = Game.get("itemCharges");
        pickUp(1);
        assertEquals(1, charges[1][0]);
    }

    @Test
    public void job12_hintShowsOnceAndTurnsWithFive() {
        Game.newGame();
        Game.serially(game::clearTransient);
        byte[] shown = Game.get("storyTriggers");
        // newGame marked all eight hints with -1; setting entry 4 back to 0 re-arms this hint, and
        // dropping HP to 140 is what shows it.
        shown[4] = 0;
        Game.player()[15] = 140;
        Game.waitState(30);
        Game.frames(3);
        assertTrue(((StringBuffer) Game.get("textBuffer")).toString().startsWith("提示五"));
        Game.press(53);
        Game.waitState(21);
        // Key 5 marks it seen again, and ten frames later it has not come back.
        assertEquals(-1, shown[4]);
        Game.frames(10);
        assertEquals("shown once", 21, game.screenState);
    }

    @Test
    public void job13_gameMenuCyclesAndGoesBack() {
        Game.newGame();
        Game.press(Game.LEFT_SOFT);
        assertEquals(25, game.screenState);
        // UP from the opening position gives 5; four DOWN presses then take 5 to 3, which with
        // wrapping means six entries, 0 to 5.
        Game.press(Game.UP);
        assertEquals(5, game.gameMenuCursor);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        assertEquals(3, game.gameMenuCursor);
        Game.press(Game.LEFT_SOFT);
        assertEquals(21, game.screenState);

        // Reopened, one DOWN and LEFT_SOFT lead to help (13), and RIGHT_SOFT returns from there
        // straight to play.
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.DOWN);
        Game.press(Game.LEFT_SOFT);
        assertEquals("help from the game", 13, game.screenState);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(21, game.screenState);
    }

    @Test
    public void job14_itemsEquipAWeaponAndUsePotions() {
        Game.newGame();
        openFirstChest();
        int[] p = Game.player();
        byte[][] charges = Game.get("itemCharges");
        pickUp(0);

        // Two LEFT_SOFT presses open the game menu and pick its first entry, the items screen
        // (28).
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.LEFT_SOFT);
        assertEquals(28, game.screenState);
        Game.press(Game.RIGHT);
        Game.press(Game.DOWN);
        assertEquals(1, (byte) Game.get("cursorY"));
        Game.press(Game.LEFT_SOFT);
        // RIGHT and DOWN reach cell (1, 1), where itemStates keeps the chest's sword; equipping it
        // writes 1 to p[13].
        assertEquals("the sword is equipped", 1, p[13]);
        Game.waitFor("the popup closes", () -> (byte) Game.get("popupTimer") == 0);

        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        assertEquals(3, (byte) Game.get("currentTab"));
        // From 200 HP the potion heals 50 and uses the single charge; a second use with none left
        // changes nothing.
        p[15] = 200;
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the popup closes", () -> (byte) Game.get("popupTimer") == 0);
        assertEquals("healed by 50", 250, p[15]);
        assertEquals(0, charges[0][0]);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the popup closes", () -> (byte) Game.get("popupTimer") == 0);
        assertEquals("none left", 250, p[15]);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(21, game.screenState);
    }

    @Test
    public void job15and16_saveThenContinueResumesOnTheSavedMaps() throws Exception {
        Game.newGame();
        Game.walk(Game.RIGHT, "the hero is clear of the chest's column", () -> Game.player()[0] >= 80);
        Game.walk(Game.UP, "map 1 is current", () -> Game.flags()[4] == 1);
        // An enemy on screen makes the save refuse, which saveCount still at 0 shows.
        Game.placeEnemy(0, 60, 60);
        Game.press(Game.LEFT_SOFT);
        // Entry 2 of the game menu leads to the confirm screen (29), where LEFT_SOFT confirms.
        game.gameMenuCursor = 2;
        Game.press(Game.LEFT_SOFT);
        assertEquals(29, game.screenState);
        Game.press(Game.LEFT_SOFT);
        Game.waitState(21);
        assertEquals("refused while enemies are on screen", 0, (int) Game.get("saveCount"));

        Game.serially(game::clearTransient);
        int[] saved = Game.player().clone();
        Game.press(Game.LEFT_SOFT);
        game.gameMenuCursor = 2;
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.LEFT_SOFT);
        Game.waitState(21);
        assertEquals(1, (int) Game.get("saveCount"));
        // The save lands as record 1 of this record store, at more than 100 bytes.
        RecordStore store = RecordStore.openRecordStore("shenfa_longqishi", false);
        assertTrue(store.getRecord(1).length > 100);
        store.closeRecordStore();

        // Moving on to map 2 before leaving shows that continue restores the saved map 1, not the
        // last one visited.
        Game.walk(Game.UP, "map 2 is current", () -> Game.flags()[4] == 2);
        Game.toTitleMenu();
        game.menuCursor = 0;
        Game.press(Game.DOWN);
        assertEquals("continue is reachable", 1, game.menuCursor);
        Game.press(Game.LEFT_SOFT);
        Game.waitState(21);
        assertEquals(1, Game.flags()[4]);
        assertEquals(2, Game.flags()[3]);
        assertEquals(saved[0], Game.player()[0]);
        assertEquals(saved[1], Game.player()[1]);
    }

    @Test
    public void job17_pauseAndResumeAlsoWhenHidden() {
        Game.newGame();
        Game.press(Game.RIGHT_SOFT);
        assertEquals(26, game.screenState);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(21, game.screenState);

        Display display = Display.getDisplay(MainMidlet.instance);
        // Showing another screen pauses the game by itself; RIGHT_SOFT after the canvas returns
        // resumes play.
        display.setCurrent(new Form("other"));
        Game.waitState(26);
        display.setCurrent(game);
        Game.waitFor("the game shows", () -> display.getCurrent() == game);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(21, game.screenState);
    }

    @Test
    public void job18_gameOverWipesAndReturnsToTheTitle() {
        Game.newGame();
        Game.player()[15] = 0;
        Game.waitState(27);
        // Zero HP leads to game over (27), whose wipe ends when frameCount reaches 16.
        Game.waitFor("the wipe ends", () -> (int) Game.get("frameCount") == 16);
        Game.press(Game.LEFT_SOFT);
        assertEquals(11, game.screenState);
    }

    @Test
    public void job22_musicPlaysInPlayAndStopsOnPause() {
        Game.toTitleMenu();
        // Entry 2 of the title menu switches music back on, undoing what Game.canvas set.
        game.menuCursor = 2;
        Game.press(Game.LEFT_SOFT);
        assertEquals(true, Game.get("musicEnabled"));
        Game.newGame();
        Sound sound = Game.get("sound");
        // Nokia Sound reports state 0 while it plays, so pausing must leave that state and
        // resuming must reach it again.
        Game.waitFor("the tune plays", () -> sound.getState() == 0);
        Game.frames(6);
        Game.press(Game.RIGHT_SOFT);
        assertNotEquals(0, sound.getState());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, sound.getState());
        Game.frames(6);
        // Music is switched off again so later tests keep the quick return in playSound.
        Game.toTitleMenu();
        game.menuCursor = 2;
        Game.press(Game.LEFT_SOFT);
    }
}
