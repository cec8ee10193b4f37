/*
 * Stand-in for the support library's ScriptIntrinsicConvolve3x3: every channel convolved in Java
 * with the nine coefficients set, row by row, the edges clamped.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicConvolve3x3
{
    protected float[] coefficients;
    protected Allocation input;

    public static ScriptIntrinsicConvolve3x3 create(RenderScript rs, Element element)
    {
        // No coefficients are set, so forEach before setCoefficients throws; the real create
        // starts with the identity kernel.
        return new ScriptIntrinsicConvolve3x3();
    }

    public void setCoefficients(float[] coefficients)
    {
        this.coefficients = coefficients;
    }

    public void setInput(Allocation input)
    {
        this.input = input;
    }

    public void forEach(Allocation output)
    {
        float[] sum = new float[4];
        for (int y = 0; y < input.type.height; y++)
        {
            for (int x = 0; x < input.type.width; x++)
            {
                for (int c = 0; c < 4; c++)
                {
                    sum[c] = 0;
                    for (int i = 0; i < 9; i++)
                    {
                        sum[c] += coefficients[i] * input.channel(x + i % 3 - 1, y + i / 3 - 1, 8 * c);
                    }
                }
                output.set(x, y, sum);
            }
        }
    }
}
