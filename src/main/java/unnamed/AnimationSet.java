/*
 * Resource wrapping a caller-supplied Hashtable of animations keyed by name; getAnimation returns
 * null for an unknown name, as Hashtable.get does.
 */
package unnamed;

import java.util.Hashtable;

public final class AnimationSet extends Resource {
    
    private Hashtable animationsByName;

    public AnimationSet(String name, Hashtable animationsByName) {
        super(name, 1);
        this.animationsByName = animationsByName;
    }
    
    public void release() {
        // do nothing
    }

    public Animation getAnimation(String name) {
        return (Animation) animationsByName.get(name);
    }

}
