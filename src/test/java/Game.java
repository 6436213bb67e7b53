import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs MainMidlet in MicroEmulator headless, once per JVM, and drives its GameCanvas with the
 * game's key codes. Private fields and methods are reached by reflection.
 */
final class Game {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static GameCanvas canvas;

    static synchronized GameCanvas canvas() {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "128", "128", "MainMidlet"});
            waitFor("the MIDlet shows its canvas", () -> MainMidlet.instance != null
                    && Display.getDisplay(MainMidlet.instance).getCurrent() == MainMidlet.instance.mainScreen);
            canvas = MainMidlet.instance.mainScreen;
            // A shorter frame keeps the suite quick; the game paces itself by this field.
            set("delay", (byte) 20);
            // Music off, as the title menu switches it: playSound then returns at once instead of
            // waiting on the sound, which a key pressed in the same instant could stop for good.
            set("musicEnabled", false);
        }
        return canvas;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!check.ok()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting until " + what + "; screenState " + canvas.screenState);
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitState(int state) {
        waitFor("screenState is " + state, () -> canvas().screenState == state);
    }

    static void frames(int n) {
        try {
            Thread.sleep(25L * n);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the task on the emulator's event thread, between its paints and key events. */
    static void serially(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MainMidlet.instance).callSerially(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("the event thread is stuck; screenState " + canvas.screenState);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Keys go in as the emulator sends them: through its display, onto the event thread. */
    static void keyDown(int key) {
        MIDletBridge.getMIDletAccess(MainMidlet.instance).getDisplayAccess().keyPressed(key);
        serially(() -> { });
    }

    static void keyUp(int key) {
        MIDletBridge.getMIDletAccess(MainMidlet.instance).getDisplayAccess().keyReleased(key);
        serially(() -> { });
    }

    static void press(int key) {
        keyDown(key);
        keyUp(key);
        frames(2);
    }

    static Field field(String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(String name) {
        try {
            return (T) field(name).get(canvas());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(name).set(canvas(), value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int[] player() {
        return get("playerState");
    }

    static byte[] flags() {
        return get("flags");
    }

    static int[][] entities() {
        return get("entities");
    }

    static Object call(String name, Object... args) {
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(canvas(), args);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /**
     * Holds a direction key until the check holds. Hints and dialogues on the way are turned with
     * key 5, and the hero's HP is topped up, so that enemies met on a long walk do not end it.
     */
    static void walk(int key, String what, Check check) {
        GameCanvas c = canvas();
        long end = System.currentTimeMillis() + 60000;
        keyDown(key);
        try {
            while (!check.ok()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out walking until " + what);
                }
                if (c.screenState == 30 || c.screenState == 32) {
                    keyUp(key);
                    press(53);
                    keyDown(key);
                }
                player()[15] = player()[18];
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            keyUp(key);
        }
    }

    /** Presses key 5 once the hero stands still, so that it starts an attack. */
    static void attack() {
        waitFor("the hero stands", () -> player()[3] == 0);
        press(53);
    }

    /** Puts an enemy of the given type in the first free entity slot, as spawnSprite fills it. */
    static int placeEnemy(int type, int x, int y) {
        int[] slot = {-1};
        serially(() -> {
            int[][] e = entities();
            byte[] hitPoints = get("hitPoints");
            for (int i = 0; i < e.length && slot[0] < 0; i++) {
                if (e[i][12] == 0) {
                    java.util.Arrays.fill(e[i], 0);
                    e[i][3] = type;
                    e[i][0] = e[i][7] = x;
                    e[i][1] = e[i][8] = y;
                    e[i][14] = hitPoints[type] * 50;
                    e[i][15] = e[i][16] = -1;
                    e[i][4] = e[i][12] = 1;
                    slot[0] = i;
                }
            }
        });
        if (slot[0] < 0) {
            throw new AssertionError("no free entity slot");
        }
        return slot[0];
    }

    /** Brings the game from whatever screen it shows to the title menu (12). */
    static void toTitleMenu() {
        GameCanvas c = canvas();
        waitFor("the title or a screen that leads to it", () -> c.screenState >= 11);
        for (int i = 0; i < 40 && c.screenState != 12; i++) {
            switch (c.screenState) {
                case 11: case 19: case 21: case 24: case 27:
                    press(LEFT_SOFT);
                    break;
                case 25:
                    while (c.gameMenuCursor != 4) {
                        press(UP);
                    }
                    press(LEFT_SOFT);
                    break;
                case 29:
                    press(DOWN);
                    press(LEFT_SOFT);
                    break;
                case 30: case 32:
                    press(53);
                    break;
                default:
                    press(RIGHT_SOFT);
                    break;
            }
            frames(2);
        }
        waitState(12);
    }

    /**
     * Starts a new game from the title menu and waits for play on level 1. The eight hints are
     * marked as seen, so that none stops a test that is not about them.
     */
    static void newGame() {
        toTitleMenu();
        canvas().menuCursor = 0;
        press(LEFT_SOFT);
        waitState(19);
        press(LEFT_SOFT);
        waitState(21);
        byte[] shown = get("storyTriggers");
        for (int i = 0; i < 8; i++) {
            shown[i] = -1;
        }
    }

    /**
     * Starts a new game, then plays the banner of state 23 from the level before, so that the
     * game's own next-level code starts the given level from its row of the level table.
     */
    static void startLevel(int level) {
        newGame();
        serially(() -> {
            set("level", (byte) (level - 1));
            ((byte[]) get("animFrames"))[0] = 0;
            canvas().screenState = 23;
        });
        waitFor("level " + level + " starts", () -> canvas().screenState == 21 && (byte) get("level") == level);
    }

    /** Parks the game on the pause screen, where neither loop touches the game's state. */
    static void pause() {
        waitState(21);
        press(RIGHT_SOFT);
        waitState(26);
        frames(3);
    }
}
