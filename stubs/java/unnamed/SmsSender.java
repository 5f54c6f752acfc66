package unnamed;

import javax.microedition.lcdui.StringItem;

/**
 * STAND-IN for the phone's premium SMS billing service (not part of the game; see README).
 *
 * No message leaves this machine. Like a phone that refuses to send, every send throws a
 * SecurityException, so the payment screen reports the purchase as not paid. Only a test's own
 * call to allowSends lets a given number of sends go through, which is how the paid path is
 * reached in tests.
 */
public class SmsSender extends SmsSender2 {

    private static int allowedSends;

    private StringItem status;

    private int sentCount;

    public SmsSender(StringItem status) {
        this.status = status;
    }

    /**
     * For tests only: the next count sends succeed, later ones are refused again.
     */
    public static void allowSends(int count) {
        allowedSends = count;
    }

    public String sendSms(String number, String text) {
        if (allowedSends <= 0) {
            throw new SecurityException("sending SMS to " + number + " is not permitted");
        }
        allowedSends--;
        sentCount++;
        status.setText(sentCount + " -> " + number);
        return text;
    }

    public int getSentCount() {
        return sentCount;
    }
}
