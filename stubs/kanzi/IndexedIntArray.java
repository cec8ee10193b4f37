/*
 * Stand-in for kanzi's IndexedIntArray (kanzi is served by no registry here): an int array and the
 * index where its data starts.
 */
package kanzi;

public class IndexedIntArray
{
    public int[] array;
    public int index;

    public IndexedIntArray(int[] array, int index)
    {
        this.array = array;
        this.index = index;
    }
}
