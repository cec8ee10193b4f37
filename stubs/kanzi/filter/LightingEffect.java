/*
 * Stand-in for kanzi's LightingEffect (kanzi is served by no registry here): CreateBitmapCommand only
 * constructs it, so it holds nothing.
 */
package kanzi.filter;

public class LightingEffect
{
    /**
     * No argument is kept, unlike kanzi's filter.
     */
    public LightingEffect(int width, int height, int stride, int lightX, int lightY, int radius, int power, boolean bumpMapping)
    {
    }
}
