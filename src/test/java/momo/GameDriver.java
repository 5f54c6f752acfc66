package momo;

import com.pelrivel.game.framework2d.Game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameComponent;
import unnamed.GameView;

import static org.junit.Assert.fail;

/**
 * Starts the real game headless in MicroEmulator (one per JVM: surefire forks a JVM per test
 * class) and drives it with the phone's keys through the game canvas.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, KEY_0 = 48, KEY_1 = 49, KEY_3 = 51;

    final MomoGame game;

    /** Starts the game with its JAD and record stores kept in memory. */
    GameDriver() {
        this("memory");
    }

    /** rms is "memory", or "file" for stores under user.home that outlive the game. */
    GameDriver(String rms) {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "--device",
                "org/microemu/device/large/device.xml", "--propertiesjad", "target/Momo.jad",
                "momo.MomoGame"});
        game = (MomoGame) MIDletBridge.getCurrentMIDlet();
    }

    long frames() {
        return ((Long) get(game, Game.class, "frameCount")).longValue();
    }

    void waitFrames(int count) {
        long end = frames() + count;
        until(count + " frames", () -> frames() >= end);
    }

    /** Polls until the condition holds; fails after 60 seconds. */
    static void until(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    void press(int key) {
        key("keyPressed", key);
    }

    void release(int key) {
        key("keyReleased", key);
    }

    /** Presses a key for two frames and releases it for two. */
    void tap(int key) {
        press(key);
        waitFrames(2);
        release(key);
        waitFrames(2);
    }

    private void key(String method, int key) {
        try {
            Method m = GameView.class.getDeclaredMethod(method, int.class);
            m.setAccessible(true);
            m.invoke(game.getCanvas(), new Object[] {new Integer(key)});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Moves the cursor of a menu down count times, then selects. */
    void choose(int count) {
        for (int i = 0; i < count; i++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    GameComponent scene(String name) {
        return game.findObject(name);
    }

    void awaitScene(String name) {
        until("scene " + name, () -> scene(name) != null);
    }

    /** From the start: both logos, the sound prompt answered, the title, the main menu. */
    MenuScene toMainMenu(boolean sound) {
        awaitScene("SetSound");
        if (sound) {
            tap(UP);
        }
        tap(FIRE);
        awaitScene("Menu");
        MenuScene menu = (MenuScene) scene("Menu");
        waitFrames(2);
        tap(FIRE);
        until("main menu", () -> phase(menu) == 1);
        return menu;
    }

    static int phase(MenuScene menu) {
        return ((Integer) get(menu, "phase")).intValue();
    }

    static Object get(Object object, String field) {
        return get(object, object.getClass(), field);
    }

    static Object get(Object object, Class type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
