/*
 * Stand-in for kanzi's BilateralFilter (kanzi is served by no registry here): CreateBitmapCommand only
 * constructs it, so it holds nothing.
 */
package kanzi.filter;

public class BilateralFilter
{
    /**
     * No argument is kept, unlike kanzi's filter.
     */
    public BilateralFilter(int width, int height, int stride, int sigmaRange, int sigmaDistance)
    {
    }
}
