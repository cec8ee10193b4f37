/*
 * Stand-in for kanzi's GaussianFilter (kanzi is served by no registry here): CreateBitmapCommand only
 * constructs it, so it holds nothing.
 */
package kanzi.filter;

public class GaussianFilter
{
    /**
     * No argument is kept, unlike kanzi's filter.
     */
    public GaussianFilter(int width, int height, int sigma)
    {
    }
}
