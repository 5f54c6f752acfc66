/*
 * Holds four payment strings (merchant id, order id, code, amount) and round-trips them through
 * DataOutputStream.writeUTF and DataInputStream.readUTF. It also has a static helper that pulls
 * one value out of text made of "key=value&" pairs. SmsPaymentScreen.sendMessages runs the whole
 * sequence: it calls the four setters, then serialize, then deserialize, then setAllFields, and
 * reads the fields back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** 短信支付请求参数。
 *  管理支付所需的商户ID、订单号、商品代码、金额等字段。
 *  提供序列化/反序列化能力，支持从 JAD 属性提取参数。
 */
public final class PaymentParams {

    /** 商户 ID */
    private String merchantId;
    /** 订单号 */
    private String orderId;
    /** 金额（元） */
    private String amount;
    /** 商品代码 */
    private String code;
    /** 字段名列表 */
    private String[] keys = {"JFdm", "TDlx", "Code", "Amount"};

    PaymentParams() {}

    /** 获取商户 ID */
    protected final String getMerchantId() { return this.merchantId; }

    /** 获取订单号 */
    protected final String getOrderId() { return this.orderId; }

    /** 设置商户 ID */
    protected final void setMerchantId(String merchantId) { this.merchantId = merchantId; }

    /** 设置订单号 */
    protected final void setOrderId(String orderId) { this.orderId = orderId; }

    /** 设置商品代码 */
    protected final void setCode(String code) { this.code = code; }

    /** 设置金额 */
    protected final String setAmount(String amount) {
        this.amount = amount;
        return amount;
    }

    /** 序列化全部字段为 UTF 编码字节流 */
    public final byte[] serialize() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        // The write order here (merchant, order, code, amount) is the order deserialize reads and
        // setAllFields assigns. writeUTF throws NullPointerException on a null field, so all four
        // setters must run first.
        dos.writeUTF(this.merchantId);
        dos.writeUTF(this.orderId);
        dos.writeUTF(this.code);
        dos.writeUTF(this.amount);
        dos.close();
        out.close();
        return out.toByteArray();
    }

    /** 反序列化字节流为字符串数组 */
    public final String[] deserialize(byte[] data) throws IOException {
        // The array length comes from keys, which has four entries, matching the four strings
        // serialize writes. Data holding fewer strings makes readUTF throw EOFException.
        String[] values = new String[this.keys.length];
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(in);
        for (int i = 0; i < values.length; i++) {
            values[i] = dis.readUTF();
        }
        dis.close();
        in.close();
        return values;
    }

    /** 按顺序为各字段赋值 */
    public final void setAllFields(String[] values) {
        // Index positions follow serialize's write order, so a deserialize result can be passed
        // straight in.
        this.merchantId = values[0];
        this.orderId = values[1];
        this.code = values[2];
        this.amount = values[3];
    }

    /** 从 "key=value&..." 格式的字符串中提取指定 key 的值 */
    static String extractValue(String text, String key) {
        // The scan starts at the first match of key anywhere in text, moves past the next '=' and
        // copies characters up to the next '&'. Example: text "ua=abc&chid=9&" with key "chid"
        // starts at index 7, passes '=' at 11 and returns "9". A missing key gives indexOf -1, and
        // a value without a closing '&' runs past the end; both throw, which is why callers append
        // "&" and catch exceptions.
        String value = "";
        boolean found = false;
        boolean done = false;
        int pos = text.indexOf(key);
        while (!found) {
            String ch = text.substring(pos, pos + 1);
            if (ch.equals("=")) {
                found = true;
            }
            pos++;
        }
        int start = pos;
        while (!done) {
            String ch = text.substring(start, start + 1);
            if (ch.equals("&")) {
                done = true;
            } else {
                value = new StringBuffer().append(value).append(ch).toString();
            }
            start++;
        }
        return value;
    }
}
