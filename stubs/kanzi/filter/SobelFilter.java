/*
 * Stand-in for kanzi's SobelFilter (kanzi is served by no registry here): CreateBitmapCommand only
 * constructs it, so it holds nothing.
 */
package kanzi.filter;

public class SobelFilter
{
    /**
     * No argument is kept, unlike kanzi's filter.
     */
    public SobelFilter(int width, int height, int stride)
    {
    }
}
