/*
 * Stand-in for kanzi's ColorClusterFilter (kanzi is served by no registry here): k-means clustering
 * of the pixels' RGB colours, each output pixel taking the colour of its cluster's centre.
 */
package kanzi.filter;

import kanzi.IndexedIntArray;

public class ColorClusterFilter
{
    protected final int width;
    protected final int height;
    protected final int clusters;

    public ColorClusterFilter(int width, int height, int clusters)
    {
        this.width = width;
        this.height = height;
        this.clusters = clusters;
    }

    public void apply(IndexedIntArray source, IndexedIntArray destination)
    {
        int count = width * height;
        int[] centres = new int[clusters];
        int[] labels = new int[count];

        // Seeds spread evenly over the image
        for (int k = 0; k < clusters; k++)
        {
            centres[k] = source.array[source.index + (int)((long)k * count / clusters)];
        }

        boolean changed = true;
        for (int round = 0; round < 16 && changed; round++)
        {
            changed = false;
            long[] sums = new long[clusters * 3];
            int[] sizes = new int[clusters];

            for (int i = 0; i < count; i++)
            {
                int pixel = source.array[source.index + i];
                int nearest = 0;
                int best = Integer.MAX_VALUE;
                for (int k = 0; k < clusters; k++)
                {
                    int distance = 0;
                    for (int shift = 0; shift < 24; shift += 8)
                    {
                        int d = ((pixel >> shift) & 0xff) - ((centres[k] >> shift) & 0xff);
                        distance += d * d;
                    }
                    if (distance < best)
                    {
                        best = distance;
                        nearest = k;
                    }
                }
                changed |= round == 0 || labels[i] != nearest;
                labels[i] = nearest;
                sizes[nearest]++;
                for (int c = 0; c < 3; c++)
                {
                    sums[nearest * 3 + c] += (pixel >> (8 * c)) & 0xff;
                }
            }

            for (int k = 0; k < clusters; k++)
            {
                if (sizes[k] > 0)
                {
                    centres[k] = (int)(sums[k * 3] / sizes[k]) | (int)(sums[k * 3 + 1] / sizes[k]) << 8 | (int)(sums[k * 3 + 2] / sizes[k]) << 16;
                }
            }
        }

        for (int i = 0; i < count; i++)
        {
            destination.array[destination.index + i] = 0xFF000000 | centres[labels[i]];
        }
    }
}
