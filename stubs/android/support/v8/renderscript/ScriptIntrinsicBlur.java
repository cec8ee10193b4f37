/*
 * Stand-in for the support library's ScriptIntrinsicBlur: a Gaussian blur of every channel, done in
 * Java in two passes, with the sigma the real intrinsic derives from its radius.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur
{
    protected float radius = 5f;
    protected Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element)
    {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius)
    {
        // No range check here; the real setRadius throws for a radius of 0 or less or above 25.
        this.radius = radius;
    }

    public void setInput(Allocation input)
    {
        this.input = input;
    }

    public void forEach(Allocation output)
    {
        int reach = (int)Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        float[] weights = new float[2 * reach + 1];
        float total = 0;
        for (int i = -reach; i <= reach; i++)
        {
            weights[i + reach] = (float)Math.exp(-i * i / (2 * sigma * sigma));
            total += weights[i + reach];
        }
        Allocation rows = Allocation.createTyped(null, input.getType());
        pass(input, rows, weights, total, 1, 0);
        pass(rows, output, weights, total, 0, 1);
    }

    protected static void pass(Allocation source, Allocation target, float[] weights, float total, int dx, int dy)
    {
        int reach = weights.length / 2;
        float[] sum = new float[4];
        for (int y = 0; y < source.type.height; y++)
        {
            for (int x = 0; x < source.type.width; x++)
            {
                for (int c = 0; c < 4; c++)
                {
                    sum[c] = 0;
                    for (int i = -reach; i <= reach; i++)
                    {
                        sum[c] += weights[i + reach] * source.channel(x + i * dx, y + i * dy, 8 * c);
                    }
                    sum[c] /= total;
                }
                target.set(x, y, sum);
            }
        }
    }
}
