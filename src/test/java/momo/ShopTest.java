package momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.Player;
import unnamed.SmsSender;

public class ShopTest {

    private static int selected(GameDriver driver) {
        return ((Integer) GameDriver.get(driver.scene("ShopScene"), "selectedIndex")).intValue();
    }

    /** Chooses the shop item under the cursor, which opens the payment form, and pays or not. */
    private static void buy(GameDriver driver, boolean pay) {
        // Fire leaves the canvas, because the payment form takes the display.
        driver.tapAndLeave(GameDriver.FIRE);
        Form form = driver.paymentForm();
        if (pay) {
            // Sends are allowed before confirming, so the payment goes through.
            SmsSender.allowSends(4);
            driver.formCommand(form, "确定");
            // After the success text, a second confirm returns to the game canvas.
            GameDriver.until("paid", () -> GameDriver.formText(form).startsWith("短信付费成功"));
            driver.formCommand(form, "确定");
            GameDriver.until("the game canvas", () -> driver.game.getCanvas().isShown());
        } else {
            driver.leaveForm(form);
        }
        driver.waitFrames(2);
    }

    @Test
    public void shopItemsAskForPaymentAndGiveWhatIsPaidFor() {
        GameDriver driver = new GameDriver();
        MapScene map = driver.startPlaying();
        Player player = map.getPlayer();
        driver.tap(GameDriver.SOFT_RIGHT);
        driver.awaitScene("ShopScene");

        // the cursor wraps both ways
        driver.tap(GameDriver.UP);
        // Four items: up from 0 wraps to 3 and down wraps back to 0.
        assertEquals(3, selected(driver));
        driver.tap(GameDriver.DOWN);
        assertEquals(0, selected(driver));

        // life below 10: the refill asks for payment; unpaid nothing changes, paid it is 10
        buy(driver, false);
        // Unpaid, health stays at 3; paid, it becomes 10.
        assertEquals(3, player.getHealth());
        buy(driver, true);
        assertEquals(10, player.getHealth());

        // at full life it only says so, for 30 frames
        driver.tap(GameDriver.FIRE);
        // At full life no form opens, and the canvas stays current.
        assertTrue(Display.getDisplay(driver.game).getCurrent() == driver.game.getCanvas());
        int cooldown = ((Integer) GameDriver.get(driver.scene("ShopScene"), "cooldown")).intValue();
        // A frame may already have passed, so the 30-frame cooldown is checked as above 20.
        assertTrue(cooldown > 20 && cooldown <= 30);
        assertEquals(0, ((Integer) GameDriver.get(driver.scene("ShopScene"), "purchaseResult")).intValue());

        // invincibility: unpaid nothing, paid the player blinks
        driver.tap(GameDriver.DOWN);
        buy(driver, false);
        assertFalse(player.isHurt());
        buy(driver, true);
        assertTrue(player.isHurt());

        // the lifelong save: paid it is set and saved, then the shop says it is bought
        driver.tap(GameDriver.DOWN);
        buy(driver, false);
        assertFalse(driver.game.isBonusUnlocked());
        buy(driver, true);
        assertTrue(driver.game.isBonusUnlocked());
        // Byte 1 of the record is the bonus flag, now saved as true.
        assertEquals(1, ScriptEvent.loadSaveData()[1]);
        driver.tap(GameDriver.FIRE);
        // purchaseResult is 1 for the bought save, where it was 0 at full life.
        assertEquals(1, ((Integer) GameDriver.get(driver.scene("ShopScene"), "purchaseResult")).intValue());
        assertTrue(Display.getDisplay(driver.game).getCurrent() == driver.game.getCanvas());

        // the last item returns to the stage
        driver.tap(GameDriver.DOWN);
        driver.tap(GameDriver.FIRE);
        GameDriver.until("shop closed", () -> driver.scene("ShopScene") == null);
        assertTrue(map.isVisible());
    }
}
