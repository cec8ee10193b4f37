/*
 * Stand-in for kanzi's ContrastFilter (kanzi is served by no registry here): CreateBitmapCommand only
 * constructs it, so it holds nothing.
 */
package kanzi.filter;

public class ContrastFilter
{
    /**
     * No argument is kept, unlike kanzi's filter.
     */
    public ContrastFilter(int width, int height, int contrast)
    {
    }
}
