/*
 * A base sender whose methods do nothing: sendSms returns null, getSentCount 0 and verify false.
 * SmsPaymentScreen holds its senders through this type.
 */
package unnamed;

/**
 * 短信发送器基类，默认实现不执行任何操作。
 */
public class SmsSender2 {
    SmsSender2() {}

    public String sendSms(String number, String text) {
        return null;
    }

    public int getSentCount() {
        return 0;
    }

    public boolean verify(String number, String text) {
        return false;
    }
}
