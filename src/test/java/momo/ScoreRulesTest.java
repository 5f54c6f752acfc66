/*
 * Checks the clamping of score and coins and how new scores are inserted into the five-entry
 * normal and expert tables, starting from the default tables.
 */
package momo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreRulesTest {

    @Test
    public void scoresAndCoinsAreBoundedAndTablesStaySorted() {
        MomoGame game = new GameDriver().game;
        // Waits until the save data has loaded, so that its defaults don't overwrite the values
        // set below.
        GameDriver.until("save data", () -> game.getCurrentStagePath() != null);

        game.setScore(999990);
        // 999990 plus 100 is 1000090, which is clamped to 999999.
        game.addScore(100);
        assertEquals(999999, game.getScore());
        game.subtractScore(1000000);
        assertEquals(0, game.getScore());
        // 1005 single coins stop at the cap of 999.
        for (int i = 0; i < 1005; i++) {
            game.addCoin(1);
        }
        assertEquals(999, game.getCoins());
        game.spendCoins(1000);
        assertEquals(0, game.getCoins());

        // a new score goes into its place and pushes the last one out; equal or low ones do not
        game.setScore(130000);
        // 130000 lands at index 2 between 160000 and 120000, and 40000 drops out.
        game.addNormalScore();
        assertArrayEquals(new int[] {200000, 160000, 130000, 120000, 80000}, game.getNormalScores());
        // The same 130000 a second time is equal to an entry and leaves the table unchanged.
        game.addNormalScore();
        game.setScore(10);
        game.addNormalScore();
        assertArrayEquals(new int[] {200000, 160000, 130000, 120000, 80000}, game.getNormalScores());
        game.setScore(600000);
        // 600000 goes to the top and pushes 100000 out of the expert table.
        game.addExpertScore();
        assertArrayEquals(new int[] {600000, 500000, 400000, 300000, 200000}, game.getExpertScores());
    }
}
