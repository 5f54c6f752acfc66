package unnamed;

import com.pelrivel.game.framework2d.Rect;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 画布绘制器。
 * 所有绘制操作统一在此执行。
 */
public final class CanvasPainter {

    /** 底层绘图上下文 */
    private Graphics graphics;

    /**
     * 构造画布绘制器。
     * @param graphics 绘图上下文
     * @param viewportWidth  视口宽度（未使用）
     * @param viewportHeight 视口高度（未使用）
     */
    public CanvasPainter(Graphics graphics, int viewportWidth, int viewportHeight) {
        this.graphics = graphics;
    }

    /** 设置绘图偏移原点 */
    public final void setOrigin(int x, int y) {
        // Graphics.translate is relative, so subtracting the current translation makes (x, y) the
        // absolute origin; repeating the call with the same values changes nothing.
        graphics.translate(x - graphics.getTranslateX(), y - graphics.getTranslateY());
    }

    /** 在指定坐标绘制完整图片 */
    public final void drawImage(ImageSource image, int x, int y, int anchor) {
        // The anchor argument is ignored: this always draws untransformed (0) with anchor 20,
        // which is TOP|LEFT in MIDP.
        graphics.drawRegion(image.getImage(), 0, 0, image.getWidth(), image.getHeight(), 0, x, y, 20);
    }

    /**
     * 绘制图片的指定矩形区域（支持水平/垂直翻转）。
     * @param image  ImageSource 图片源
     * @param srcX   源矩形 X 坐标
     * @param srcY   源矩形 Y 坐标
     * @param width  源矩形宽度
     * @param height 源矩形高度
     * @param dstX   目标区域 X 坐标
     * @param dstY   目标区域 Y 坐标
     * @param transform Sprite.TRANS_* 翻转模式
     */
    public final void drawImageRegion(ImageSource image, int srcX, int srcY, int width, int height, int dstX, int dstY, int transform) {
        // The transform must be a Sprite.TRANS_* constant; the anchor is always TOP|LEFT.
        graphics.drawRegion(image.getImage(), srcX, srcY, width, height, transform, dstX, dstY, 20);
    }

    /**
     * 填充矩形区域（纵向起点固定为 0）。
     * @param x      左上角 X 坐标
     * @param y      左上角 Y 坐标（未使用）
     * @param width  宽度
     * @param height 高度
     * @param color  颜色
     */
    public final void fillRect(int x, int y, int width, int height, Color color) {
        graphics.setColor(color.argb);
        // The y argument is ignored and the fill always starts at row 0 of the current origin.
        graphics.fillRect(x, 0, width, height);
    }

    /**
     * 填充圆角矩形。
     * @param x      左上角 X 坐标
     * @param y      左上角 Y 坐标
     * @param width  宽度
     * @param height 高度
     * @param arcWidth  圆角弧线宽度
     * @param arcHeight 圆角弧线高度
     * @param color  颜色
     */
    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, Color color) {
        graphics.setColor(color.argb);
        graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * 绘制动画的当前帧。
     * @param animator 动画播放器
     * @param x        X 偏移
     * @param y        Y 偏移
     */
    public final void drawAnimation(Animator animator, int x, int y) {
        Frame frame = animator.currentFrame();
        int partCount = frame.partCount();

        // Parts are drawn in index order, so later parts cover earlier ones; every part is cut
        // from the animator's single image.
        for (int i = 0; i < partCount; i++) {
            PlacementInfo part = frame.getPart(i);
            ImageSource img = animator.getImage();
            Rect rect = part.getBounds();
            int destX = x + part.getPosition().x;
            int destY = y + part.getPosition().y;
            int transform = part.getTransform();

            this.drawImageRegion(img, rect.x, rect.y, rect.width, rect.height, destX, destY, transform);
        }
    }

    /**
     * 使用 TextStyle 绘制样式文字。
     * padding 模式：0=无描边 1=右下阴影 2=四向描边 3=八向描边。
     */
    public final void drawStyledText(TextStyle style, int x, int y) {
        graphics.setFont(style.getFont());
        // The outline colour is drawn first and the fill colour last, on top. Any other padding
        // value draws nothing, but the font has already been set.
        switch (style.getPadding()) {
            case 0:
                graphics.setColor(style.getTextColor().argb);
                graphics.drawString(style.getText(), x, y, 20);
                break;
            case 1:
                graphics.setColor(style.getOutlineColor().argb);
                graphics.drawString(style.getText(), x + 1, y + 1, 20);
                graphics.setColor(style.getTextColor().argb);
                graphics.drawString(style.getText(), x, y, 20);
                break;
            case 2:
                graphics.setColor(style.getOutlineColor().argb);
                graphics.drawString(style.getText(), x, y + 1, 20);
                graphics.drawString(style.getText(), x, y - 1, 20);
                graphics.drawString(style.getText(), x + 1, y, 20);
                graphics.drawString(style.getText(), x - 1, y, 20);
                graphics.setColor(style.getTextColor().argb);
                graphics.drawString(style.getText(), x, y, 20);
                break;
            case 3:
                graphics.setColor(style.getOutlineColor().argb);
                graphics.drawString(style.getText(), x + 1, y + 1, 20);
                graphics.drawString(style.getText(), x - 1, y - 1, 20);
                graphics.drawString(style.getText(), x + 1, y - 1, 20);
                graphics.drawString(style.getText(), x - 1, y + 1, 20);
                graphics.drawString(style.getText(), x + 1, y, 20);
                graphics.drawString(style.getText(), x - 1, y, 20);
                graphics.drawString(style.getText(), x, y - 1, 20);
                graphics.drawString(style.getText(), x, y + 1, 20);
                graphics.setColor(style.getTextColor().argb);
                graphics.drawString(style.getText(), x, y, 20);
                break;
            default:
                break;
        }
    }

    /**
     * 绘制标题文字（固定粗体中号字体，X 坐标固定为 110）。
     */
    public final void drawTitle(String text, int x, int y, int size, int font, Color color) {
        // The x, size and font arguments are ignored. Style 1 is STYLE_BOLD and size 16 is
        // SIZE_LARGE; text always starts at x 110.
        Font f = Font.getFont(0, 1, 16);
        graphics.setFont(f);
        graphics.setColor(color.argb);
        graphics.drawString(text, 110, y, 20);
    }

    /**
     * 以指定字体样式和字号绘制子串（内部方法）。
     */
    private void drawFontText(String text, int offset, int length, int x, int y, int style, int size, Color color) {
        Font f = Font.getFont(0, style, size);
        graphics.setFont(f);
        graphics.setColor(color.argb);
        graphics.drawSubstring(text, offset, length, x, y, 20);
    }

    /**
     * 绘制带描边的子串（8 方向偏移）。
     * @param str          文本内容
     * @param offset       子串起始位置
     * @param length       子串长度
     * @param x            X 坐标
     * @param y            Y 坐标
     * @param style        未使用
     * @param size         未使用
     * @param color        填充颜色
     * @param outlineColor 描边颜色
     */
    public final void drawOutlinedText(String str, int offset, int length, int x, int y, int style, int size, Color color, Color outlineColor) {
        // The style and size arguments are ignored; every pass uses plain style at size 16. The
        // eight outline passes run before the fill so the fill stays on top.
        this.drawFontText(str, offset, length, x - 1, y - 1, 0, 16, outlineColor);
        this.drawFontText(str, offset, length, x, y - 1, 0, 16, outlineColor);
        this.drawFontText(str, offset, length, x + 1, y - 1, 0, 16, outlineColor);
        this.drawFontText(str, offset, length, x - 1, y, 0, 16, outlineColor);
        this.drawFontText(str, offset, length, x + 1, y, 0, 16, outlineColor);
        this.drawFontText(str, offset, length, x - 1, y + 1, 0, 16, outlineColor);
        this.drawFontText(str, offset, length, x, y + 1, 0, 16, outlineColor);
        this.drawFontText(str, offset, length, x + 1, y + 1, 0, 16, outlineColor);
        this.drawFontText(str, offset, length, x, y, 0, 16, color);
    }

    /** 全屏填充背景色 */
    public final void fillBackground(Color color) {
        graphics.setColor(color.argb);
        // Fills a fixed 240x320 area in the current translated coordinates, not the viewport size
        // passed to the constructor.
        graphics.fillRect(0, 0, 240, 320);
    }
}
