package momo;

import com.pelrivel.game.framework2d.Game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Actor;
import unnamed.CanvasPainter;
import unnamed.GameComponent;
import unnamed.GameView;
import unnamed.ObjectList;
import unnamed.SmsPaymentScreen;
import unnamed.TextStyle;
import unnamed.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the real game headless in MicroEmulator (one per JVM: surefire forks a JVM per test
 * class) and drives it with the phone's keys through the game canvas.
 */
final class GameDriver {
    /**
     * The negative codes are the emulated device's navigation keys. 48, 49 and 51 are the
     * character codes of '0', '1' and '3'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, KEY_0 = 48, KEY_1 = 49, KEY_3 = 51;

    final MomoGame game;

    /** Runs the test's steps on the game thread, between the scenes' frame work. */
    private final Vector<Runnable> steps = new Vector<Runnable>();

    /** Starts the game with its JAD and record stores kept in memory. */
    GameDriver() {
        this("memory");
    }

    /** rms is "memory", or "file" for stores under user.home that outlive the game. */
    GameDriver(String rms) {
        // The system class loader lets the test and the game share classes, which the MomoGame
        // cast below depends on.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "--device",
                "org/microemu/device/large/device.xml", "--propertiesjad", "target/Momo.jad",
                "momo.MomoGame"});
        game = (MomoGame) MIDletBridge.getCurrentMIDlet();
    }

    /** Runs step on the game thread at its next frame and waits for it. */
    void run(Runnable step) {
        // Added on the first call only. Its update empties steps on every frame, so steps run on
        // the game thread.
        if (scene("Probe") == null) {
            // Waits for one frame first so the game loop is running before the component is added.
            waitFrames(1);
            game.addObject(new GameComponent(game, "Probe", 99) {
                public void update() {
                    while (!steps.isEmpty()) {
                        steps.remove(0).run();
                    }
                }
                public void init() {}
                public void draw(CanvasPainter s) {}
                public void start() {}
                public void onPause() {}
                public void onResume() {}
                public void dispose() {}
            });
            awaitScene("Probe");
        }
        // One-element arrays, because lambdas can only capture locals that are never reassigned.
        boolean[] done = new boolean[1];
        steps.add(() -> {
            step.run();
            done[0] = true;
        });
        // If the step throws, done is never set and this times out after 60 seconds.
        until("a step on the game thread", () -> done[0]);
    }

    /** Makes a unit the way the script does, on the game thread. */
    Actor spawn(MapScene map, int type, int x, int y) {
        Actor[] unit = new Actor[1];
        run(() -> unit[0] = map.createUnit(x, y, type, "unit" + type));
        // One frame so the new unit gets its first update before the test reads it.
        waitFrames(1);
        return unit[0];
    }

    /** Whether the map's units hold unit. */
    boolean inPlay(MapScene map, Actor unit) {
        boolean[] found = new boolean[1];
        run(() -> {
            ObjectList units = (ObjectList) get(map, "units");
            for (int i = 0; i < units.size(); i++) {
                // Compares by identity, not equals.
                found[0] |= units.get(i) == unit;
            }
        });
        return found[0];
    }

    /** The unit of the map with that name, or null. */
    static Actor unitNamed(MapScene map, String name) {
        // Reads the list on the caller's thread while frames keep running.
        ObjectList units = (ObjectList) get(map, "units");
        for (int i = 0; i < units.size(); i++) {
            if (((Actor) units.get(i)).getName().equals(name)) {
                return (Actor) units.get(i);
            }
        }
        return null;
    }

    /** Walks into the boss area left of x, waits for the boss and kills it. */
    void beatBoss(MapScene map, int x, String boss) {
        // Starts 10 pixels left of x and walks right until the named boss appears.
        movePlayer(map, x - 10, 20);
        press(RIGHT);
        until(boss, () -> unitNamed(map, boss) != null);
        release(RIGHT);
        Actor unit = unitNamed(map, boss);
        run(() -> {
            map.getPlayer().becomeInvincible(500);
            unit.damage(unit.getHealth());
        });
    }

    /** From the start of stage 1 to stage 2 through the bee, with no other enemies on the way. */
    MapScene toStageTwo() {
        MapScene first = startPlaying();
        scriptOff(first);
        run(() -> {
            ((Episode[]) get(first, "triggers"))[7].enabled = true;
            ((Episode[]) get(first, "triggers"))[8].enabled = true;
        });
        beatBoss(first, 880, "bee");
        awaitScene("Loading");
        assertEquals("第二关 城堡", ((TextStyle) get(scene("Loading"), "message")).getText());
        awaitScene("/stage/2.emd");
        MapScene second = (MapScene) scene("/stage/2.emd");
        until("the player in stage 2", () -> second.getPlayer() != null);
        return second;
    }

    /** Turns every episode of the map's script off, so that only the test places units. */
    void scriptOff(MapScene map) {
        run(() -> {
            for (Episode episode : (Episode[]) get(map, "triggers")) {
                episode.enabled = false;
            }
        });
    }

    /** The payment form, once the game shows it. */
    Form paymentForm() {
        // Any Form counts as the payment form.
        until("the payment form", () -> Display.getDisplay(game).getCurrent() instanceof Form);
        return (Form) Display.getDisplay(game).getCurrent();
    }

    static String formText(Form form) {
        // Assumes the first item is the StringItem that holds the message.
        return ((StringItem) form.get(0)).getText();
    }

    static Vector<Command> formCommands(Form form) {
        try {
            // getCommands is not public, so it is called through reflection.
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector<Command>) m.invoke(form);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits for the form to offer the command labelled label, then chooses it. The send thread
     * offers OK again a few statements before it records the result, so a command is chosen only
     * once that thread has ended, as a person's tap would be.
     */
    void formCommand(Form form, String label) {
        Command[] found = new Command[1];
        until("command " + label, () -> {
            Thread worker = (Thread) get(SmsPaymentScreen.getInstance(game, null), "worker");
            if (worker != null && worker.isAlive()) {
                return false;
            }
            // Iterates over a copy, because the send thread may change the form's commands
            // meanwhile.
            for (Command c : new Vector<Command>(formCommands(form))) {
                if (c.getLabel().equals(label)) {
                    found[0] = c;
                }
            }
            return found[0] != null;
        });
        SmsPaymentScreen.getInstance(game, null).commandAction(found[0], form);
    }

    /** Chooses 返回 on the form and waits for the game's canvas. */
    void leaveForm(Form form) {
        formCommand(form, "返回");
        until("the game canvas", () -> Display.getDisplay(game).getCurrent() == game.getCanvas());
    }

    /** Puts the player at x, as if it had stood there, with the camera on it. */
    void movePlayer(MapScene map, int x, int frames) {
        run(() -> {
            Player player = map.getPlayer();
            player.x = x;
            // prevX is set to the same value, so the frame sees no movement from the old place.
            player.prevX = x;
            int max = ((Integer) get(map, "maxCameraX")).intValue();
            set(map, "cameraX", new Integer(Math.max(0, Math.min(x - 120, max))));
        });
        waitFrames(frames);
    }

    long frames() {
        return ((Long) get(game, Game.class, "frameCount")).longValue();
    }

    void waitFrames(int count) {
        // The target is relative to the current frame count, so count 0 returns at once.
        long end = frames() + count;
        until(count + " frames", () -> frames() >= end);
    }

    /** Polls until the condition holds; fails after 60 seconds. */
    static void until(String what, BooleanSupplier condition) {
        until(what, 60, condition);
    }

    static void until(String what, int seconds, BooleanSupplier condition) {
        // The multiplier is a long so that large timeouts cannot overflow an int.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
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

    /** Presses a key for two frames and releases it, for a key that may stop the frames. */
    void tapAndLeave(int key) {
        press(key);
        waitFrames(2);
        release(key);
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
            // Canvas key handlers are protected, so they are invoked through reflection from the
            // test thread.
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
        // Moves the prompt's cursor up before FIRE confirms.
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

    /** From the main menu: start, new, then normal (choice 0) or challenge (1). */
    void chooseMode(MenuScene menu, int mode) {
        tap(FIRE);
        until("sub menu", () -> phase(menu) == 2);
        tap(FIRE);
        until("mode menu", () -> phase(menu) == 3);
        // The mode number is the count of DOWN presses.
        for (int i = 0; i < mode; i++) {
            tap(DOWN);
        }
        // The challenge choice may open the payment form and stop frames, so there is no trailing
        // wait.
        tapAndLeave(FIRE);
    }

    /** From the start to the first stage in normal mode, once its opening message is up. */
    MapScene startNormalGame() {
        chooseMode(toMainMenu(false), 0);
        awaitScene("/stage/1.emd");
        MapScene map = (MapScene) scene("/stage/1.emd");
        until("opening message", () -> Boolean.TRUE.equals(get(map, "messageVisible")));
        waitFrames(1);
        return map;
    }

    /** A normal game in stage 1 with the opening message paged through and closed. */
    MapScene startPlaying() {
        MapScene map = startNormalGame();
        // Each tap pages the message once, until it closes.
        while (Boolean.TRUE.equals(get(map, "messageVisible"))) {
            tap(FIRE);
        }
        waitFrames(5);
        return map;
    }

    /** Samples value once a frame for count frames, a little after each frame starts. */
    int[] sample(int count, java.util.function.IntSupplier value) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            waitFrames(1);
            // Reads 10 ms after the frame count changes, so the frame's update has likely run.
            pause(10);
            values[i] = value.getAsInt();
        }
        return values;
    }

    static int phase(MenuScene menu) {
        return ((Integer) get(menu, "phase")).intValue();
    }

    static void set(Object object, String field, Object value) {
        try {
            // Finds only fields declared on the object's own class. Inherited fields need get with
            // an explicit type.
            Field f = object.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(object, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
