/*
 * Pays for the lifelong save at the stage 2 checkpoint. It then checks that the menu's continue
 * brings back stage 2 with the score kept there.
 */
package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.SmsSender;

public class CheckpointTest {

    @Test
    public void stageTwoAsksForTheLifelongSaveKeepsTheCheckpointAndContinueLoadsIt() {
        GameDriver driver = new GameDriver();
        driver.toStageTwo();
        driver.waitFrames(5);

        // the checkpoint asks for the lifelong save, and once it is paid keeps this stage
        driver.press(GameDriver.RIGHT);
        Form form = driver.paymentForm();
        driver.release(GameDriver.RIGHT);
        assertTrue(GameDriver.formText(form).contains("合计4元"));
        // All four messages succeed, so the whole price is paid in one try.
        SmsSender.allowSends(4);
        driver.formCommand(form, "确定");
        GameDriver.until("paid", () -> GameDriver.formText(form).startsWith("短信付费成功"));
        driver.formCommand(form, "确定");
        GameDriver.until("the game canvas", () -> driver.game.getCanvas().isShown());
        driver.waitFrames(2);
        int score = driver.game.getScore();
        assertTrue(driver.game.isBonusUnlocked());
        assertEquals("/stage/2.emd", driver.game.getCurrentStagePath());
        // The value from getStageNumber must equal the score read after saving.
        assertEquals(score, driver.game.getStageNumber());

        // quit to the menu; continue is now enabled and loads the checkpoint with its score
        driver.tap(GameDriver.KEY_0);
        driver.awaitScene("SubMenuScene");
        driver.choose(3);
        driver.tap(GameDriver.RIGHT);
        driver.tap(GameDriver.FIRE);
        driver.awaitScene("Menu");
        MenuScene menu = (MenuScene) driver.scene("Menu");
        driver.waitFrames(2);
        driver.tap(GameDriver.FIRE);
        GameDriver.until("main menu", () -> GameDriver.phase(menu) == 1);
        driver.tap(GameDriver.FIRE);
        GameDriver.until("sub menu", () -> GameDriver.phase(menu) == 2);
        // choose(1) picks continue, which is enabled once the checkpoint is kept.
        driver.choose(1);
        driver.awaitScene("/stage/2.emd");
        assertEquals(score, driver.game.getScore());
    }
}
