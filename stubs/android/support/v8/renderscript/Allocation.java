/*
 * Stand-in for the support library's RenderScript Allocation: a copy of a bitmap's pixels, four
 * 8-bit channels in each int, in the bitmap's own memory order (as the real U8_4 allocation holds
 * them).
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

public class Allocation
{
    protected final Type type;
    protected final int[] pixels;

    protected Allocation(Type type)
    {
        this.type = type;
        pixels = new int[type.width * type.height];
    }

    /**
     * The RenderScript argument is ignored and the pixels are copied straight into a Java array,
     * while the real createFromBitmap makes an allocation held in the RenderScript context.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap)
    {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.copyPixelsToBuffer(IntBuffer.wrap(allocation.pixels));
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type)
    {
        return new Allocation(type);
    }

    public Type getType()
    {
        return type;
    }

    /**
     * Writes the pixels into the bitmap, immutable or not, as the real copyTo does.
     */
    public void copyTo(Bitmap bitmap)
    {
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
    }

    /**
     * One channel (shift 0, 8, 16 or 24) of the pixel at x, y, the coordinates clamped to the edges.
     */
    int channel(int x, int y, int shift)
    {
        x = Math.max(0, Math.min(type.width - 1, x));
        y = Math.max(0, Math.min(type.height - 1, y));
        return (pixels[y * type.width + x] >>> shift) & 0xff;
    }

    void set(int x, int y, float[] channels)
    {
        int pixel = 0;
        for (int c = 0; c < 4; c++)
        {
            pixel |= Math.max(0, Math.min(255, Math.round(channels[c]))) << (8 * c);
        }
        pixels[y * type.width + x] = pixel;
    }
}
