/*
 * Walks a challenge-mode start through the payment form from end to end. It covers a refusal, a
 * partial payment kept in a record store, a later payment of the rest that starts stage 1, and a
 * fall that ends the game and writes the expert table.
 */
package momo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.SmsSender;

public class ChallengeTest {

    private static String paymentRecord() throws Exception {
        // false means the store is not created here. Record 1 holds the paid amount before the
        // bar.
        RecordStore store = RecordStore.openRecordStore("PAYMENT_APP_ID.ko4", false);
        String record = new String(store.getRecord(1), "UTF-8");
        store.closeRecordStore();
        return record;
    }

    @Test
    public void lockedChallengeAsksForPaymentAndStartsOnlyOncePaid() throws Exception {
        GameDriver driver = new GameDriver();
        MenuScene menu = driver.toMainMenu(false);
        driver.chooseMode(menu, 1);

        // the form tells the price: 4 messages at 1 each
        Form form = driver.paymentForm();
        assertTrue(GameDriver.formText(form).contains("信息费1元/条（此处共需发4条，合计4元）"));
        assertEquals(2, GameDriver.formCommands(form).size());

        // the billing stand-in refuses: nothing paid, a retry offered; back leaves it locked
        driver.formCommand(form, "确定");
        // form is reassigned later, so each wait copies it into its own final local for the
        // lambda.
        Form refused = form;
        GameDriver.until("refused", () -> GameDriver.formText(refused).startsWith("你已成功付费0元，尚有4元未支付！"));
        driver.leaveForm(form);
        driver.waitFrames(5);
        assertFalse(driver.game.isStageCleared());
        assertNull(driver.scene("Loading"));
        // Phase 3 is the mode menu, so backing out leaves the player there.
        assertEquals(3, GameDriver.phase(menu));
        assertEquals("0|0", paymentRecord());

        // one message of four goes through before the refusal: 1 paid, 3 kept for a retry
        SmsSender.allowSends(1);
        // tapAndLeave is used because the form replaces the canvas and frames may stop.
        driver.tapAndLeave(GameDriver.FIRE);
        form = driver.paymentForm();
        driver.formCommand(form, "确定");
        Form partial = form;
        GameDriver.until("one paid", () -> GameDriver.formText(partial).startsWith("你已成功付费1元，尚有3元未支付！"));
        driver.formCommand(form, "重试");
        GameDriver.until("the retry refused", () -> GameDriver.formText(partial).startsWith("你已成功付费0元，尚有3元未支付！"));
        driver.leaveForm(form);
        // 1|0: the one paid message is kept for the next try.
        assertEquals("1|0", paymentRecord());
        assertFalse(driver.game.isStageCleared());

        // the next try counts what was paid: only 3 messages remain, and they pay for it
        driver.tapAndLeave(GameDriver.FIRE);
        form = driver.paymentForm();
        assertTrue(GameDriver.formText(form).contains("您上次存余的支付记录为1元，本次只需发送3条，共计3元"));
        SmsSender.allowSends(3);
        driver.formCommand(form, "确定");
        Form paid = form;
        GameDriver.until("paid", () -> GameDriver.formText(paid).startsWith("短信付费成功"));
        driver.formCommand(form, "确定");
        driver.awaitScene("Loading");
        assertEquals(1, driver.game.getLevel());
        assertTrue(driver.game.isStageCleared());
        // The record goes back to 0|0 once the whole price is paid.
        assertEquals("0|0", paymentRecord());

        // in challenge mode a fall ends the game: the expert table keeps the score, rank opens
        driver.awaitScene("/stage/1.emd");
        MapScene stage = (MapScene) driver.scene("/stage/1.emd");
        GameDriver.until("a player", () -> stage.getPlayer() != null);
        // Pages through the stage's opening message before play starts.
        while (Boolean.TRUE.equals(GameDriver.get(stage, "messageVisible"))) {
            driver.tap(GameDriver.FIRE);
        }
        // Set on the game thread so the rank table sees it when the game ends.
        driver.run(() -> driver.game.setScore(150000));
        driver.movePlayer(stage, 680, 10);
        driver.press(GameDriver.RIGHT);
        driver.awaitScene("RankScene");
        driver.release(GameDriver.RIGHT);
        // 150000 ranks fifth, under the four higher scores, and the game score is then reset.
        assertArrayEquals(new int[] {500000, 400000, 300000, 200000, 150000}, driver.game.getExpertScores());
        assertEquals(0, driver.game.getScore());
        GameDriver.until("stage removed", () -> driver.scene("/stage/1.emd") == null);
    }
}
