/*
 * Checks that the first start writes default save data, then changes and saves it and reads it
 * back in a second game instance. A fresh temporary home directory lets the file-backed driver
 * start with no saved record.
 */
package momo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveDataTest {

    @Test
    public void defaultsAreWrittenOnFirstStartAndReadBackOnTheNext() throws Exception {
        File home = Files.createTempDirectory("momo-home").toFile();
        // Points user.home at the temporary directory so the "file" driver stores its record there
        // and not in a shared location.
        System.setProperty("user.home", home.getPath());
        GameDriver first = new GameDriver("file");
        first.toMainMenu(false);

        // the record holds stage-cleared, bonus-unlocked, checkpoint path and number, both tables
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(ScriptEvent.loadSaveData()));
        assertEquals(false, record.readBoolean());
        assertEquals(false, record.readBoolean());
        assertEquals("/stage/1.emd", record.readUTF());
        assertEquals(0, record.readInt());
        assertEquals(200000, record.readInt());

        // Writing into the returned array changes the stored table, as the read-back below shows.
        first.game.getNormalScores()[0] = 250000;
        first.game.setCurrentStagePath("/stage/2.emd");
        first.game.setStageNumber(1234);
        first.game.saveData();
        // UP wraps the main menu cursor to its last entry, and FIRE picks it, which ends the first
        // game.
        first.tap(GameDriver.UP);
        first.tap(GameDriver.FIRE);
        GameDriver.until("first game destroyed", () -> MIDletBridge.getCurrentMIDlet() != first.game);

        MomoGame second = new GameDriver("file").game;
        // A non-null stage path shows that the second game has loaded its saved data.
        GameDriver.until("second game started", () -> second.getCurrentStagePath() != null);
        assertEquals("/stage/2.emd", second.getCurrentStagePath());
        assertEquals(1234, second.getStageNumber());
        assertArrayEquals(new int[] {250000, 160000, 120000, 80000, 40000}, second.getNormalScores());
        assertArrayEquals(new int[] {500000, 400000, 300000, 200000, 100000}, second.getExpertScores());
    }
}
