// Stand-in for the blur library's options: the size to blur at and the blur radius in pixels.
package image.blur.core.util;

public class BlurOptions {
    public int width;
    public int height;
    public int radius;
}
