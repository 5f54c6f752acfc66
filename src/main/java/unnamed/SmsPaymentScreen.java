/*
 * Drives a blocking SMS payment dialog. show() loads a channel configuration and reads a stored
 * "paid|credit" record. It then writes a confirmation text with the unit price and message count
 * into the Form and polls until finished is set. Commands on the Form start run() on a worker
 * thread, which sends through sendMessages() and then offers either OK or retry. finish() saves
 * the record, releases show() and switches back to the caller's screen. One instance is shared
 * through getInstance, and initForm must run before show, because show displays form and writes to
 * infoItem.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * 短信支付表单屏幕。
 * 负责显示短信计费信息、计算费用、通过短信发送支付消息。
 * 支持积分余额管理和支付重试。
 */
public final class SmsPaymentScreen implements Runnable, CommandListener {

    /** 标题 */
    private String title = "云游星河短信发送提示";
    /** 按钮标签列表 */
    private String[] buttonLabels = {"返回", "确定"};
    /** 重试命令 */
    private Command retryCommand;
    /** 返回命令 */
    private Command backCommand;
    /** 确定命令 */
    private Command okCommand;
    /** MIDlet 实例 */
    private static MIDlet midlet;
    /** 单例实例 */
    private static SmsPaymentScreen instance;
    /** 记录库名 */
    private String recordName;
    /** 保存的记录数据 */
    private String savedRecord = null;
    /** 返回时切换的目标屏幕 */
    private Displayable returnScreen;
    /** 额外信息 */
    private String extraInfo;
    /** 用于展示信息的 Form */
    private Form form;
    /** 信息项 */
    private StringItem infoItem;
    /** 是否完成 */
    private boolean finished;
    /** 是否成功 */
    private boolean success;
    /** 发送是否成功 */
    private boolean paidSuccess;
    /** 支付流程是否已结束 */
    private boolean paymentFinished;
    /** 本次计费消息条数 */
    private int messageCount = 0;
    /** 消息后缀 */
    private String messageSuffix;
    /** 扣除已付金额后本次需发送条数 */
    private int sendCount;
    /** 实际发送成功条数 */
    private int sentCount;
    /** 存储的积分额度 */
    private int credit;
    /** 未付费金额 */
    private int unpaidAmount;
    /** 已付费金额 */
    private int paidAmount;
    /** 本次下单金额 */
    private int totalAmount;
    /** 是否使用第一种发送器 */
    private boolean useFirstSender;
    /** 提取的短信参数（6个：Code/OrderPrefix/Merchant/Amount/Phone/ChannelId） */
    private String[] params;
    /** 发送的二进制数据 */
    private byte[] sentData;
    /** 工作线程 */
    private Thread worker;
    /** 支付参数 */
    private PaymentParams payParams;

    /** 私有构造器（单例模式） */
    private SmsPaymentScreen(MIDlet midlet, String recordName) {
        // midlet is static, so every screen lookup in this class uses the MIDlet given at first
        // construction.
        this.recordName = recordName;
        SmsPaymentScreen.midlet = midlet;
    }

    public static SmsPaymentScreen getInstance(MIDlet midlet, String recordName) {
        // Only the first call constructs, so the midlet and recordName passed to later calls are
        // ignored.
        if (SmsPaymentScreen.instance == null) {
            SmsPaymentScreen.instance = new SmsPaymentScreen(midlet, recordName);
        }
        return SmsPaymentScreen.instance;
    }

    /**
     * 初始化支付表单。
     */
    public final void initForm() {
        // Each call builds a fresh Form, commands and PaymentParams and clears the outcome flags.
        // A previous payment's state therefore does not leak into the next show().
        this.form = null;
        this.backCommand = null;
        this.okCommand = null;
        this.infoItem = null;
        this.retryCommand = null;
        // The retry command is created here but is added to the form only in run()'s failure path.
        this.retryCommand = new Command("重试", 4, 1);
        this.form = new Form(this.title);
        this.infoItem = new StringItem("", "");
        this.backCommand = new Command(this.buttonLabels[0], 7, 1);
        this.okCommand = new Command(this.buttonLabels[1], 4, 1);
        this.form.addCommand(this.backCommand);
        this.form.addCommand(this.okCommand);
        this.form.append(this.infoItem);
        this.success = false;
        this.finished = false;
        this.paidSuccess = false;
        this.sentCount = 0;
        this.paymentFinished = false;
        this.payParams = new PaymentParams();
        this.form.setCommandListener((CommandListener) this);
    }

    /**
     * 显示支付表单，计算费用并展示。
     *
     * @param returnScreen   返回时切换的屏幕
     * @param describe       业务描述
     * @param extraInfo      追加到消息末尾的额外信息
     * @param totalAmount    本次下单金额（元）
     * @param useFirstSender 未使用，始终使用第二种发送器
     * @return true=成功，false=失败
     */
    public final boolean show(Displayable returnScreen, String describe, String extraInfo, int totalAmount, boolean useFirstSender) {
        // A zero amount returns success at once, without showing the form or reading or writing
        // the record.
        if (totalAmount == 0) return true;

        this.messageSuffix = "";

        Display.getDisplay(SmsPaymentScreen.midlet).setCurrent((Displayable) this.form);
        this.returnScreen = returnScreen;
        this.extraInfo = extraInfo;
        this.totalAmount = totalAmount;

        // 按金额奇偶选择参数
        if (totalAmount % 2 == 0) {
            // The argument is the unit price loadParams steers away from. Even totals avoid a
            // price of "1" and odd totals avoid "2". For example, total 6 calls loadParams(1).
            this.params = this.loadParams(1);
        } else {
            this.params = this.loadParams(2);
        }

        // 读取记录：已付金额、积分
        try {
            // The store name is recordName plus ".ko4", opened without creation. On first use the
            // store is missing, the exception is swallowed, and paidAmount and credit keep their
            // current values. A record "4|0" gives paidAmount 4 and credit 0.
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append(this.recordName).append(".ko4").toString(), false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            this.savedRecord = new String(data, 0, data.length, "UTF-8");
            String[] parts = split(this.savedRecord, "|");
            this.paidAmount = Integer.parseInt(parts[0]);
            this.credit = Integer.parseInt(parts[1]);
        } catch (Exception e) {}

        // 根据余额调整参数
        if (this.paidAmount != 0) {
            // With a stored payment, parameters are re-chosen by the remaining difference.
            // Example: total 10 and paid 3 gives 7, which is odd, so loadParams(2) runs. An even
            // positive difference reloads with loadParams(1) only when the current price is not
            // "2".
            int rawDiff = totalAmount - this.paidAmount;
            if (rawDiff % 2 == 0 && !this.params[3].equals("2") && rawDiff > 0) {
                this.params = this.loadParams(1);
            } else if (rawDiff % 2 != 0) {
                this.params = this.loadParams(2);
            }
        }

        // 选择发送器
        this.useFirstSender = false;

        // 计算费用
        try {
            // Integer division drops any remainder: total 10 with price "3" gives 3 messages. A
            // non-numeric price falls back to 0 messages.
            this.messageCount = calcPayCount(totalAmount, this.params[3]);
        } catch (Exception e) {
            this.messageCount = 0;
        }

        // 计算应补费用
        String paidNote = "";
        if (this.paidAmount != 0) {
            // A difference at or below zero means the stored payment covers this order. The text
            // then reports the leftover, sendCount becomes 0 and credit is set to the total.
            // Example with price 2: total 10 and paid 4 gives diff 6, so sendCount is 3 and the
            // shown cost is 6. Paid 12 gives "剩余2元", sendCount 0, and the shown amount stays 10.
            int diff = totalAmount - this.paidAmount;
            String appendNote = "";
            if (diff <= 0) {
                appendNote = new StringBuffer().append("，你还剩余").append(Math.abs(diff)).append("元。").toString();
                diff = totalAmount;
                this.sendCount = calcPayCount(0, this.params[3]);
                this.credit = Math.abs(totalAmount);
            } else {
                this.sendCount = calcPayCount(diff, this.params[3]);
            }
            // diff is replaced by the message cost only when that cost is nonzero, so a fully
            // covered order shows the total instead of 0.
            int cost = this.sendCount * Integer.parseInt(this.params[3]);
            if (cost != 0) {
                diff = cost;
            }
            paidNote = new StringBuffer().append("，您上次存余的支付记录为").append(this.paidAmount)
                .append("元，").append("本次只需发送").append(this.sendCount)
                .append("条，").append("共计").append(diff)
                .append("元").append(appendNote).toString();
        }

        // 拼接确认消息
        String confirmMsg = new StringBuffer().append("点击“确定”，短信点播游戏秘籍，").append(describe)
            .append("。信息费").append(this.params[3]).append("元/条")
            .append("（此处共需发").append(this.messageCount).append("条，合计")
            .append(totalAmount).append("元").append(paidNote)
            .append("），不含通信费。\n客服：").append(this.params[4]).toString();

        // The text above still shows the full count, but only the reduced count is actually sent
        // when a stored payment exists.
        if (this.paidAmount != 0) {
            this.messageCount = this.sendCount;
        }

        this.infoItem.setText(confirmMsg);
        // finish() is the only code that sets finished, and only commandAction calls it. The
        // calling thread therefore stays here until the user picks 返回, or 确定 after an attempt has
        // completed.
        while (!this.finished) {
            try { Thread.sleep(500L); } catch (Exception e) {}
        }
        return this.success ? true : false;
    }

    /**
     * 计算需支付条数。
     *
     * @param totalAmount 总金额
     * @param priceStr    单价字符串
     * @return 发送消息条数
     */
    private static int calcPayCount(int totalAmount, String priceStr) {
        // Remainders are dropped, so 7 with price "2" gives 3. A price of "0" throws
        // ArithmeticException and a non-numeric one NumberFormatException.
        return totalAmount / Integer.parseInt(priceStr);
    }

    /**
     * 发送支付短信。
     *
     * @return 实际发送成功的条数
     */
    private int sendMessages() throws IOException {
        // show() sets useFirstSender to false before any send can start, so after show the
        // SmsConnectionSender branch is the one taken.
        SmsSender2 sender;
        if (this.useFirstSender) {
            sender = new SmsSender(this.infoItem);
        } else {
            sender = new SmsConnectionSender(this.infoItem);
        }

        // The order id is the order prefix, the record name and the channel id joined together.
        // After the serialize round trip, the merchant id field serves as the destination number.
        this.payParams.setOrderId(new StringBuffer().append(this.params[1]).append(this.recordName).append(this.params[5]).toString());
        this.payParams.setCode(this.params[0]);
        this.payParams.setMerchantId(this.params[2]);
        this.payParams.setAmount(this.params[3]);

        this.sentData = this.payParams.serialize();
        String[] fields = this.payParams.deserialize(this.sentData);
        this.payParams.setAllFields(fields);

        String phone = this.payParams.getMerchantId();
        String prefix = this.payParams.getOrderId();

        String userAgent;
        try {
            // If the MIDlet-Install-Notify property is absent or has no "ua" entry, extractValue
            // throws and "--" is used instead.
            String installNotify = SmsPaymentScreen.midlet.getAppProperty("MIDlet-Install-Notify");
            userAgent = PaymentParams.extractValue(new StringBuffer().append(installNotify).append("&").toString(), "ua");
        } catch (Exception e) {
            userAgent = "--";
        }

        String text;
        // Code "0" builds the text from order id, extra info and user agent; any other code sends
        // params[1] alone.
        if (this.params[0].equals("0")) {
            text = new StringBuffer().append(prefix).append(this.extraInfo).append(userAgent).toString();
        } else {
            text = this.params[1];
        }

        this.sentCount = 0;
        this.infoItem.setText(" ");

        // sentCount mirrors the sender's running count after each message. An exception from
        // sendSms propagates to run(), leaving sentCount at the count reached before the failure.
        for (int i = 0; i < this.messageCount; i++) {
            sender.sendSms(phone, new StringBuffer().append(text).append(this.messageSuffix).toString());
            this.sentCount = sender.getSentCount();
        }
        return this.sentCount;
    }

    /**
     * 完成支付流程，保存记录并返回。
     */
    private void finish() {
        // Setting finished releases the polling loop in show(), which then returns the copied
        // success flag.
        this.finished = true;
        this.success = this.paidSuccess;

        // After a partial failure the saved paid amount is the total minus what is still owed.
        // Example: total 10 and unpaid 4 saves 6.
        if (this.unpaidAmount != 0) {
            this.paidAmount = this.totalAmount - this.unpaidAmount;
        }

        // The "paid|credit" text matches what show() splits on "|" and parses. Record 1 is
        // overwritten when it exists; otherwise it is added, which in an empty RMS store gets id
        // 1.
        String data = new StringBuffer().append(this.paidAmount).append("|").append(this.credit).toString();
        try {
            byte[] bytes = data.getBytes();
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append(this.recordName).append(".ko4").toString(), true);
            if (store.getNumRecords() != 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {}

        Display.getDisplay(SmsPaymentScreen.midlet).setCurrent(this.returnScreen);
    }

    /** CommandListener 回调 */
    public final void commandAction(Command cmd, Displayable d) {
        // Commands match by label or by identity, and the labels equal buttonLabels. After 返回 the
        // method falls through to the other checks, which do not match it.
        if (cmd.getLabel().equals("返回") || cmd == this.backCommand) {
            this.finish();
        }
        if (cmd.getLabel().equals("确定") || cmd == this.okCommand) {
            // Once an attempt has completed, 确定 closes the dialog instead of sending again.
            if (this.paymentFinished) {
                this.finish();
                return;
            }
            this.worker = null;
            this.worker = new Thread(this);
            this.worker.start();
        }
        if (cmd.getLabel().equals("重试") || cmd == this.retryCommand) {
            // Retry recomputes the paid amount and reruns run(). run() sends the messageCount that
            // the failure path has already reduced by the messages sent.
            this.paidAmount = this.totalAmount - this.unpaidAmount;
            this.form.removeCommand(this.retryCommand);
            this.worker = null;
            this.worker = new Thread(this);
            this.worker.start();
        }
    }

    /**
     * 从 ko4.ko 加载短信通道参数。
     *
     * @param accountIndex 需避开的单价（0=不限制）
     * @return String[6]: Code, OrderPrefix, Merchant, Amount, Phone, ChannelId
     */
    private String[] loadParams(int accountIndex) {
        // Reads up to 1024 bytes of /ko4.ko in a single read and XORs each byte with 0xAF. It then
        // cuts lines at CR LF and joins them, and splits the result on "+". parts[0] is the group
        // count N, parts[1..N] are weights, parts[N+1..2N] are colon-separated groups and the last
        // part is the service number. Up to 100 line ends fit in lineEnds.
        String[] result = new String[6];
        try {
            InputStream in = this.getClass().getResourceAsStream("/ko4.ko");
            byte[] buf = new byte[1024];
            int len = in.read(buf);
            StringBuffer sb = new StringBuffer();
            int lineCount = 0;
            int[] lineEnds = new int[100];
            lineEnds[0] = -1;

            for (int i = 0; i < len; i++) {
                buf[i] ^= 0xAF;
                if (buf[i] == '\n' && buf[i - 1] == '\r') {
                    lineEnds[++lineCount] = i;
                }
            }
            lineEnds[++lineCount] = len;
            String[] lines = new String[lineCount];
            for (int i = 0; i < lineCount; i++) {
                lines[i] = new String(buf, lineEnds[i] + 1, lineEnds[i + 1] - 1 - (lineEnds[i] + 1), "UTF-8");
                sb.append(lines[i]);
            }

            // 解析配置
            String[] parts = split(sb.toString(), "+");
            result[4] = parts[parts.length - 1]; // 客服号码
            int totalGroups = Integer.parseInt(parts[0]);
            int totalWeight = 0;
            int[] weights = new int[totalGroups];
            for (int i = 0; i < weights.length; i++) {
                int w = Integer.parseInt(parts[i + 1]);
                totalWeight += w;
                weights[i] = w;
            }

            // 按权重随机选择一组
            String[] selected = pickParams(totalWeight, totalGroups, parts);
            for (int i = 0; i < selected.length; i++) {
                result[i] = selected[i];
            }

            // 单价等于 accountIndex 时依次换用其他分组，全部试过后重新随机选择
            if (accountIndex != 0) {
                int index = 0;
                boolean found = false;
                String[] fallback = null;
                // Only result[3] is replaced while walking the groups from index 0, and the walk
                // stops at the first differing price, whose whole group is then copied. Example
                // avoiding "1" with prices "1","2","2": group 0 matches, group 1 differs, so group
                // 1 is used. When the walk reaches the last group, a fresh random pick is taken
                // whatever its price.
                while (result[3].equals(Integer.toString(accountIndex)) && !found) {
                    fallback = split(parts[index + totalGroups + 1], ":");
                    result[3] = fallback[3];
                    if (index < totalGroups - 1) {
                        index++;
                    } else {
                        index = 0;
                        found = true;
                        fallback = pickParams(totalWeight, totalGroups, parts);
                    }
                }
                if (fallback != null) {
                    for (int i = 0; i < fallback.length; i++) {
                        result[i] = fallback[i];
                    }
                }
            }
        } catch (Exception e) {
            // 加载失败使用默认值
            result[0] = "0";
            result[1] = "522";
            result[2] = "106695883";
            result[3] = "1";
            result[4] = "000-00000000";
        }

        // 附加渠道ID
        try {
            // The channel id comes from the "chid" entry of MIDlet-Install-Notify, with a fixed
            // fallback if extraction throws.
            String notify = SmsPaymentScreen.midlet.getAppProperty("MIDlet-Install-Notify");
            result[5] = PaymentParams.extractValue(new StringBuffer().append(notify).append("&").toString(), "chid");
        } catch (Exception e) {
            result[5] = "022000";
        }
        return result;
    }

    /**
     * 基于权重随机选择参数。
     *
     * @param totalWeight 权重总和
     * @param totalGroups 分组总数
     * @param parts       配置行数组
     * @return 选中的参数行
     */
    private String[] pickParams(int totalWeight, int totalGroups, String[] parts) {
        // The threshold is redrawn until nonzero, so it falls in 1..totalWeight-1. The first group
        // whose running weight reaches it wins. With weights 2 and 3, thresholds 1 and 2 pick
        // group 0 and thresholds 3 and 4 pick group 1. Adding N+1 maps the group number to its
        // string in parts.
        Random rand = new Random();
        int threshold;
        for (threshold = 0; threshold == 0; threshold = Math.abs(rand.nextInt() % totalWeight)) {}

        int groupIndex = 0;
        for (int i = 0; i < totalGroups; i++) {
            int cumulativeWeight = 0;
            for (int j = 0; j <= i; j++) {
                cumulativeWeight += Integer.parseInt(parts[j + 1]);
            }
            if (threshold <= cumulativeWeight) {
                groupIndex = i + totalGroups + 1;
                break;
            }
        }
        return split(parts[groupIndex], ":");
    }

    /**
     * 按分隔符拆分字符串。
     * MIDP 无 String.split()，手动实现辅助方法。
     */
    private static String[] split(String input, String delimiter) {
        // Every delimiter splits and at least one element is always returned. Adjacent or trailing
        // delimiters produce empty strings, so "a+b+" gives "a", "b" and "".
        Vector parts = new Vector();
        int delimIndex = input.indexOf(delimiter);
        while (delimIndex >= 0) {
            parts.addElement(input.substring(0, delimIndex));
            input = input.substring(delimIndex + delimiter.length());
            delimIndex = input.indexOf(delimiter);
        }
        parts.addElement(input);
        String[] result = new String[parts.size()];
        if (parts.size() > 0) {
            for (int i = 0; i < parts.size(); i++) {
                result[i] = (String) parts.elementAt(i);
            }
        }
        return result;
    }

    /** 后台 run 线程：执行支付 */
    public final void run() {
        // Removing both commands while sending keeps a second run() or finish() from starting
        // mid-send.
        this.form.removeCommand(this.okCommand);
        this.form.removeCommand(this.backCommand);

        try {
            // 发送短信（成功路径）
            this.sendMessages();
            // The success note is placed before whatever the sender wrote into infoItem.
            // paymentFinished makes the next 确定 call finish().
            String successMsg = new StringBuffer().append("短信付费成功!请注意保存进度!\n").append(this.infoItem.getText()).toString();
            this.infoItem.setText(successMsg);
            this.form.addCommand(this.backCommand);
            this.paymentFinished = true;
            this.form.addCommand(this.okCommand);
            this.paidSuccess = true;

            // 结算已付金额与积分
            int msgAmount = Integer.parseInt(this.params[3]);
            // If the stored paid amount exceeds what was just sent and credit is nonzero, the
            // credit is subtracted. Otherwise paid, unpaid and credit are all cleared, so finish
            // saves "0|0".
            if (this.paidAmount > this.sentCount * msgAmount && this.credit != 0) {
                this.paidAmount -= this.credit;
                this.credit = 0;
            } else {
                this.paidAmount = 0;
                this.unpaidAmount = 0;
                this.credit = 0;
            }
        } catch (Exception ex) {
            // 部分失败：记录未支付金额，允许重试
            this.paidSuccess = false;
            this.form.addCommand(this.backCommand);
            this.paymentFinished = true;
            this.form.addCommand(this.retryCommand);

            int msgAmount = Integer.parseInt(this.params[3]);
            this.paidAmount = this.sentCount * msgAmount;
            // Multiplying and then dividing by the price cancels, so unpaid is (messageCount -
            // sentCount) × price. Example: 5 messages at price 2 with 2 sent gives paid 4 and
            // unpaid 6, and messageCount becomes 3 for a retry.
            this.unpaidAmount = (this.messageCount * msgAmount / msgAmount - this.sentCount) * msgAmount;
            String failMsg = new StringBuffer().append("你已成功付费").append(this.paidAmount)
                .append("元，尚有").append(this.unpaidAmount).append("元未支付！\n")
                .append("点击“重试”支付剩余的费用！或点击“返回”放弃购买（您已支")
                .append("付的费用会被记录，下次仍可使用）。\n").append(this.infoItem.getText()).toString();
            this.messageCount -= this.paidAmount / msgAmount;
            // A zero paid amount becomes -1. finish and retry recompute it from total minus unpaid
            // whenever unpaid is nonzero.
            if (this.paidAmount == 0) {
                this.paidAmount = -1;
            }
            this.infoItem.setText(failMsg);
        }
    }
}
