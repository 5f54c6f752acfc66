/*
 * Abstract base for named engine components. The constructor captures the Game, the painter from
 * game.getGraphics() and a fresh ResourceCache, and starts the component enabled and visible.
 * Subclasses supply the lifecycle, update and drawing methods; y serves only to order components
 * through compareByY.
 */
package unnamed;

import com.pelrivel.game.framework2d.Game;

public abstract class GameComponent {
    private Game game; // 游戏引擎引用
    private CanvasPainter scene; // 本窗口可绘制二维图形的对象引用
    private ResourceCache resources; // 本窗口的静态资源对象引用
    private String name; // 窗口名
    private boolean enabled; // 窗口的是否可用属性
    private boolean visible; // 窗口的是否可见属性
    private int y; // Y轴坐标，只用于排序

    /**
     * Use y coordinate to sort
     *
     * @param object 另一个组件
     * @return 1、-1 或 0
     */
    public int compareByY(Object object) {
        // object must be a GameComponent or the cast throws ClassCastException. Comparing instead
        // of subtracting avoids int overflow for widely separated y values.
        GameComponent other = (GameComponent) object;
        if (y > other.y) {
            return 1;
        } else if (y < other.y) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 初始化窗口
     *
     * @param name 窗口名
     * @param y 纵坐标
     * @exception NullPointerException name为空时
     */
    public GameComponent(Game game, String name, int y) {
        // An empty name is rejected with the same NullPointerException as null. game must be
        // non-null because getGraphics() is called on it.
        if (name == null || name.length() == 0) {
            throw new NullPointerException("GameComponent'Name can not be null or empty.");
        }
        this.game = game;
        this.scene = game.getGraphics();
        this.name = name;
        this.y = y;
        enabled = true;
        visible = true;
        // Each component gets its own ResourceCache.
        this.resources = new ResourceCache();
    }

    public abstract void init();

    public abstract void draw(CanvasPainter s);

    public abstract void start();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void update();

    public abstract void dispose();

    public CanvasPainter getScene() {
        return scene;
    }

    public ResourceCache getResources() {
        return resources;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getName() {
        return name;
    }

    public Game getGame() {
        return game;
    }
}
