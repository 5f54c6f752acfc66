package unnamed;

import javax.microedition.lcdui.StringItem;

/**
 * STAND-IN for the phone's premium SMS billing service, the sender the payment screen uses; it
 * refuses to send exactly as SmsSender does (see there and the README).
 */
public final class SmsConnectionSender extends SmsSender {

    public SmsConnectionSender(StringItem status) {
        super(status);
    }
}
