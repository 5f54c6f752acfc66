package unnamed;

/**
 * Base for cached assets that must free something when released; the constructor ignores its
 * arguments.
 */
public abstract class Resource {

    public Resource(String filename, int type) {}

    abstract public void release();
}
