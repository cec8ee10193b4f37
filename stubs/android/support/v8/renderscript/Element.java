/*
 * Stand-in for the support library's RenderScript Element: only U8_4, four 8-bit channels a pixel,
 * which is the only kind the Allocation stand-in holds.
 */
package android.support.v8.renderscript;

public class Element
{
    public static Element U8_4(RenderScript rs)
    {
        // A new Element is made on each call; the real U8_4 returns one cached per RenderScript.
        return new Element();
    }
}
