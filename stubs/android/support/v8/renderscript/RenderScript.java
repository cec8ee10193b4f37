/*
 * Stand-in for the support library's RenderScript (android.support.v8.renderscript), which no registry
 * here serves. It holds no native context: the intrinsics of this package do their work in Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript
{
    public static RenderScript create(Context context)
    {
        // The context is ignored; the real create uses it to start a native context.
        return new RenderScript();
    }

    /** There is no native context to release. */
    public void destroy()
    {
    }
}
