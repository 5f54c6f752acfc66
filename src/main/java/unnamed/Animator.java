/*
 * Steps through an Animation's frames with one advance call per game update, either wrapping at
 * the end or holding the final frame. frameDelay sets how many advance calls each frame lasts.
 */
package unnamed;

public final class Animator {

    private int frameIndex;
    private Animation animation;
    private ImageSource image;
    private boolean loop;
    private int tick;
    private int frameDelay = 1;

    public Animator(Animation animation) {
        this.animation = animation;
        this.image = this.animation.getImageSource();
    }

    public ImageSource getImage() {
        return image;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public void reset() {
        tick = 0;
        frameIndex = 0;
    }

    public void advance() {
        tick++;

        // With frameDelay 2, frameIndex runs 0, 0, 1, 1, 2 and so on. A delay of 0 or 1 moves it
        // on every call.
        if (tick >= frameDelay) {
            tick = 0;
            frameIndex++;
            // Past the end, a looping animator wraps to 0 while a one-shot animator stays on the
            // last frame, so isLastFrame keeps returning true until reset.
            if (frameIndex == animation.getFrameCount()) {
                if (loop)
                    frameIndex = 0;
                else
                    frameIndex = animation.getFrameCount() - 1;
            }
        }
    }

    public Frame currentFrame() {
        return animation.getFrame(frameIndex);
    }

    public boolean isLastFrame() {
        return frameIndex == animation.getFrameCount() - 1;
    }

}
