/*
 * Stand-in for kanzi's BlurFilter (kanzi is served by no registry here): CreateBitmapCommand only
 * constructs it, so it holds nothing.
 */
package kanzi.filter;

public class BlurFilter
{
    /**
     * No argument is kept, unlike kanzi's filter.
     */
    public BlurFilter(int width, int height, int radius)
    {
    }
}
