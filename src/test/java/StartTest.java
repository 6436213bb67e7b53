/*
 * Checks a MIDlet game in the emulator: the launch-counted trial, the start-up to the title
 * screen, the title menu and its help, about and exit entries. Every test drives one shared game
 * canvas through key presses and reads its state, partly through reflection on private fields. The
 * name-ascending order matters. job01 needs the trial store as the launch left it. job23 ends the
 * MIDlet, so it must run after everything else.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.fourthpass.billing.midp.TrialOnLaunches;

/** The launch, the start-up and the title menu; the exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /**
     * Each test reads screenState and menuCursor from this canvas and compares them with the
     * screen numbers it expects, for example 11, 12, 13, 14 and 26.
     */
    private final GameCanvas game = Game.canvas();

    @Test
    public void job01_launchesAreCountedAndRefusedPastTheAllowance() throws Exception {
        // Opening with create false requires the launch to have made the store already; byte 0 of
        // record 1 holds the count.
        RecordStore store = RecordStore.openRecordStore("TrialOnLaunches", false);
        assertEquals("the start was counted", 1, store.getRecord(1)[0]);
        store.closeRecordStore();
        // Nine more records take the count from 1 to 10, which meets the allowance of 10, so the
        // stubbed trial now reports it as expired.
        for (int i = 1; i < 10; i++) {
            TrialOnLaunches.setIsCheckedExpiration();
        }
        // This static flag is cleared so startApp goes through the trial check again.
        Field started = MainMidlet.class.getDeclaredField("isMasTrialStarted");
        started.setAccessible(true);
        started.setBoolean(null, false);
        Display display = Display.getDisplay(MainMidlet.instance);
        Form other = new Form("other");
        display.setCurrent(other);
        // The other form must already show, so the assertion after startApp can tell that no
        // screen was set.
        Game.waitFor("the other screen shows", () -> display.getCurrent() == other);

        MainMidlet.instance.startApp();
        Game.frames(5);
        assertSame("no screen is set past the allowance", other, display.getCurrent());
        assertFalse(started.getBoolean(null));

        // With the flag set, startApp is expected to put the game canvas back, and it ends in
        // screen state 26.
        started.setBoolean(null, true);
        MainMidlet.instance.startApp();
        Game.waitFor("the game shows again", () -> display.getCurrent() == game);
        Game.waitState(26);
        Game.press(Game.RIGHT_SOFT);
        assertTrue("the right soft key resumes", game.screenState != 26);
    }

    @Test
    public void job02_startUpReachesTheTitleAndItsMenu() {
        Game.waitState(11);
        Image[] tiles = Game.get("tileImages");
        for (Image tile : tiles) {
            assertNotNull("the loading bar cut every tile", tile);
        }
        Game.press(Game.LEFT_SOFT);
        assertEquals(12, game.screenState);
    }

    @Test
    public void job03_titleMenuSkipsContinueAndSwitchesMusic() {
        Game.toTitleMenu();
        game.menuCursor = 0;
        Game.press(Game.DOWN);
        // Index 1 is continue, so a press of down from index 0 lands on index 2.
        assertEquals("continue is skipped without a save", 2, game.menuCursor);
        Game.press(Game.UP);
        assertEquals(0, game.menuCursor);
        Game.press(Game.UP);
        // Up from index 0 goes to 5, the last entry, which job23 uses to exit.
        assertEquals("the cursor wraps", 5, game.menuCursor);

        game.menuCursor = 2;
        boolean music = Game.get("musicEnabled");
        Game.press(Game.LEFT_SOFT);
        // Each left soft press on entry 2 flips the flag, so two presses restore it.
        assertEquals(!music, Game.get("musicEnabled"));
        Game.press(Game.LEFT_SOFT);
        assertEquals(music, Game.get("musicEnabled"));
    }

    @Test
    public void job04_helpTurnsPagesAndGoesBack() {
        Game.toTitleMenu();
        game.menuCursor = 3;
        Game.press(Game.LEFT_SOFT);
        assertEquals(13, game.screenState);
        Game.frames(3);
        // The help text's own length gives two pages; down is pressed twice but the page stops at
        // 1.
        assertEquals("the help text holds two pages", 2, (byte) Game.get("pageLimit"));
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        assertEquals(1, (byte) Game.get("page"));
        Game.press(Game.UP);
        assertEquals(0, (byte) Game.get("page"));
        // Eight lines take two pages of seven, and the down key reaches the second.
        Game.serially(() -> ((StringBuffer) Game.get("textBuffer")).replace(0, 200, "&1&2&3&4&5&6&7&8&"));
        Game.frames(3);
        assertEquals(2, (byte) Game.get("pageLimit"));
        Game.press(Game.DOWN);
        assertEquals(1, (byte) Game.get("page"));
        // The right soft key goes from help back to the title menu, state 12.
        Game.press(Game.RIGHT_SOFT);
        assertEquals(12, game.screenState);
        // Thirteen lines: the second page, still the current one, draws the six that are left.
        Game.call("drawDialog", 0, 20, 128, 108, "&1&2&3&4&5&6&7&8&9&a&b&c&d&",
                Image.createImage(128, 128).getGraphics(), true, 1);
    }

    @Test
    public void job05_aboutShowsItsLinesAndGoesBack() {
        Game.toTitleMenu();
        game.menuCursor = 4;
        Game.press(Game.LEFT_SOFT);
        assertEquals(14, game.screenState);
        String[] lines = Game.get("descriptions");
        for (String line : lines) {
            assertFalse(line.isEmpty());
        }
        Game.press(Game.RIGHT_SOFT);
        assertEquals(12, game.screenState);
    }

    @Test
    public void job23_exitEndsTheMidlet() {
        Game.toTitleMenu();
        // The MIDlet is held locally because MainMidlet.instance becomes null once it ends, and
        // the final check still needs it.
        MainMidlet midlet = MainMidlet.instance;
        game.menuCursor = 5;
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(Game.LEFT_SOFT);
        Game.waitFor("the MIDlet ends", () -> MainMidlet.instance == null);
        assertNull("the emulator dropped the MIDlet", MIDletBridge.getMIDletContext(midlet));
    }
}
