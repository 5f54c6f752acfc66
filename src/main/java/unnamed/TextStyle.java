/*
 * Bundles a string with a MIDP Font, text and outline colours, and outline padding, fixed by one
 * of three constructors. Width and height are measured from that font on each call.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextStyle {
    private String text;
    private Font font;
    private Color textColor, outlineColor;
    private int size;
    private int style;
    private int padding; // 若为描边文字，则为描边宽度像素数

    /**
     * 16号普通字体文本，两种颜色均为黑色
     *
     * @param text 文本内容
     * @param size 未使用
     */
    public TextStyle(String text, int size) {
        this.text = text;
        // 16 is Font.SIZE_LARGE.
        this.size = 16;
        this.style = Font.STYLE_PLAIN;
        this.padding = 0;
        this.font = Font.getFont(Font.FACE_SYSTEM, style, this.size);
        textColor = new Color(0xff000000);
        outlineColor = new Color(0xff000000);
    }

    /**
     * 粗体纯文本，无边线颜色
     *
     * @param text 文本内容
     * @param size 文本大小
     * @param color 文本颜色,透明有效
     */
    public TextStyle(String text, int size, int modifier, Color color) {
        this.text = text;
        // size goes straight to Font.getFont, so it must be SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE,
        // or getFont throws IllegalArgumentException. outlineColor stays null here.
        this.size = size;
        this.style = Font.STYLE_BOLD;
        this.padding = 0;
        this.font = Font.getFont(Font.FACE_SYSTEM, style, this.size);
        textColor = color;
    }

    /**
     * 实体边线文本，固定8号字体，描边宽度为3
     *
     * @param text 文本内容
     * @param size 未使用
     * @param modifier 字体样式
     * @param padding 未使用
     * @param textColor 文本颜色
     * @param outlineColor 边线颜色
     */
    public TextStyle(String text, int size, int modifier, int padding, Color textColor, Color outlineColor) {
        this.text = text;
        // 8 is Font.SIZE_SMALL; modifier must be a valid Font style, as getFont checks it.
        this.size = 8;
        this.style = modifier;
        this.padding = 3;
        this.font = Font.getFont(Font.FACE_SYSTEM, style, this.size);
        this.textColor = textColor;
        this.outlineColor = outlineColor;
    }

    public final Font getFont() {
        return font;
    }

    public final String getText() {
        return text;
    }

    public final int getWidth() {
        // Width is measured in the font's pixels for the whole string, without the outline
        // padding.
        return font.stringWidth(text);
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final Color getTextColor() {
        return textColor;
    }

    public final Color getOutlineColor() {
        return outlineColor;
    }

    public final int getPadding() {
        return padding;
    }
}
