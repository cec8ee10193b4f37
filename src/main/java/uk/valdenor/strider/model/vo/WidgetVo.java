/*
 * Describes the widget shown on the lock screen: its id, label, size, interaction mode and
 * provider component names. It can be built from an installed provider's AppWidgetProviderInfo or
 * from a stored string. getValueAsString writes the seven fields in the order createFromString
 * reads them, joined by a four-colon separator.
 */
package uk.valdenor.strider.model.vo;

import android.appwidget.AppWidgetProviderInfo;

import java.util.Arrays;

import uk.valdenor.utils.Logger;

public class WidgetVo
{
    public static final String smallSize = "Compact";
    public static final String mediumSize = "Regular";
    public static final String largeSize = "Full screen";
    public static final String interactive = "Interactive";
    public static final String passive = "Passive";
    public static String defaultWidget = "Strider Clock";

    public static String[] sizesList = { smallSize, mediumSize, largeSize};
    public int id;
    public String name = defaultWidget;
    /**
     * The size starts as the middle entry of sizesList, and createFromString copies whatever text
     * it is given.
     */
    public String size = mediumSize;
    public String mode = passive;
    public String packageName;
    public String className;
    public String fullClassName;

    public WidgetVo()
    {
    }

    public static final String separator = "::::";

    public static WidgetVo createFromString( String value)
    {
        // "id::::name::::size::::mode::::packageName::::className::::fullClassName"

        String[] valueList = value.split(separator);

        WidgetVo widgetVo = new WidgetVo();
        // parseInt throws NumberFormatException when the first part is not a whole number. Fewer
        // than seven parts throw ArrayIndexOutOfBoundsException. The separator has no regex
        // metacharacters, so split matches it literally.
        widgetVo.id = Integer.parseInt(valueList[0]);
        widgetVo.name = valueList[1];
        widgetVo.size = valueList[2];
        widgetVo.mode = valueList[3];
        widgetVo.packageName = valueList[4];
        widgetVo.className = valueList[5];
        widgetVo.fullClassName = valueList[6];

        Logger.log(WidgetVo.class,"createFromString","Creating new WidgetVo: "+ Arrays.toString(valueList));

        return widgetVo;
    }

    /**
     * The name comes from the provider's label, and the provider ComponentName supplies the
     * package, the short class name and the full class name. getShortClassName replaces a leading
     * package prefix with a dot, so class com.x.ClockProvider in package com.x gives
     * ".ClockProvider".
     */
    public static WidgetVo createFromInfo(AppWidgetProviderInfo info, int widgetID, String widgetSize, String widgetMode)
    {
        WidgetVo widgetVo = new WidgetVo();
        widgetVo.id = widgetID;
        widgetVo.name = info.label;
        widgetVo.size = widgetSize;
        widgetVo.mode = widgetMode;
        widgetVo.packageName = info.provider.getPackageName();
        widgetVo.className = info.provider.getShortClassName();
        widgetVo.fullClassName = info.provider.getClassName();

        return widgetVo;
    }


    public String getValueAsString()
    {
        // Null fields are written as the text "null" and come back as that text. A fresh WidgetVo
        // gives "0::::Strider Clock::::Regular::::Passive::::null::::null::::null".
        return String.valueOf(id) + separator
                + name + separator
                + size + separator
                + mode + separator
                + packageName + separator
                + className + separator
                + fullClassName;
    }
}
