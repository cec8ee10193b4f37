/*
 * Holds a launcher's name, package and class, with a colon-joined string form that
 * createFromString splits back into the same three fields.
 */
package uk.valdenor.strider.model.vo;

import java.util.Arrays;

import uk.valdenor.utils.Logger;

public class LauncherVo
{
    /**
     * The defaults are the text "null", not Java null, so a fresh object's getValueAsString gives
     * "null:null:null".
     */
    public String name = "null";
    public String className = "null";
    public String packageName = "null";

    public LauncherVo()
    {

    }

    public String getValueAsString()
    {
        return name + ":" + packageName + ":" + className;
    }

    public static LauncherVo createFromString( String value)
    {
        // Parts are read as name:package:class. Fewer than three parts throw
        // ArrayIndexOutOfBoundsException, and a colon inside a field shifts every later field.
        String[] valueList = value.split(":");

        LauncherVo launcherVo = new LauncherVo();
        launcherVo.name = valueList[0];
        launcherVo.packageName = valueList[1];
        launcherVo.className = valueList[2];

        Logger.log(LauncherVo.class,"createFromString","Creating new LauncherVo: "+value+"|"+ Arrays.toString(valueList));
        return launcherVo;
    }
}
