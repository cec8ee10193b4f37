/*
 * Subclasses RenderScript's ScriptC and passes both constructor forms straight to the superclass.
 * Being protected, they are reachable only from subclasses or this package.
 */
package uk.valdenor.strider.scripts;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_blur
        extends ScriptC
{
    protected ScriptC_blur(int id, RenderScript rs)
    {
        super(id, rs);
    }

    protected ScriptC_blur(RenderScript rs, Resources resources, int resourceID)
    {
        super(rs, resources, resourceID);
    }
}
