/*
 * Holds one action's name, class, package and icon; the name starts as the unlock label.
 */
package uk.valdenor.strider.model.vo;

public class ActionVo
{
    public static String unlock = "Unlock";
    public static String home = "Home";

    public String name = unlock;
    public String className;
    public String packageName;
    public String icon;
}
