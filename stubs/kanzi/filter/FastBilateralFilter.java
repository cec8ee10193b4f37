/*
 * Stand-in for kanzi's FastBilateralFilter (kanzi is served by no registry here): CreateBitmapCommand only
 * constructs it, so it holds nothing.
 */
package kanzi.filter;

public class FastBilateralFilter
{
    /**
     * No argument is kept, unlike kanzi's filter.
     */
    public FastBilateralFilter(int width, int height, float sigmaRange, float sigmaDistance)
    {
    }
}
