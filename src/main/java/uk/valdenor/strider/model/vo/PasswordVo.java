/*
 * Holds a drawn password: an id, a name, the action to run on a match, and the stroke's X and Y
 * coordinates in two lists. Each of action, pathX and pathY has a string form for storage. The
 * action is four colon-joined fields and each path is comma-joined floats. Getter and setter pairs
 * convert both ways, and each setter replaces its whole field.
 */
package uk.valdenor.strider.model.vo;

import java.util.ArrayList;
import java.util.Arrays;

import uk.valdenor.utils.Logger;

public class PasswordVo
{
    public int id;
    public String name;
    public ActionVo action;
    /**
     * pathX and pathY are meant to be read together, one point per index, but each setter replaces
     * its list on its own, so nothing here keeps their sizes equal.
     */
    public ArrayList<Float> pathX = new ArrayList<Float>();
    public ArrayList<Float> pathY = new ArrayList<Float>();

    public PasswordVo()
    {
        action = new ActionVo();
    }

    public void setActionAsString( String value)
    {
        // The text "null" resets to a fresh unlock action. value itself must not be Java null,
        // since equals is called on it.
        if (value.equals("null"))
        {
            action = new ActionVo();
            action.name = ActionVo.unlock;
        }
        else
        {
            // Parts are read in the order getActionAsString writes them: name, className,
            // packageName, icon. Fewer than four parts throw ArrayIndexOutOfBoundsException. A
            // field that was Java null when written comes back as the text "null".
            String[] valueList = value.split(":");

            if (action == null) action = new ActionVo();
            action.name = valueList[0];
            action.className = valueList[1];
            action.packageName = valueList[2];
            action.icon = valueList[3];

            Logger.log(getClass(),"setActionAsString","Got action for parent : " + value+"|"+Arrays.toString(valueList));
        }
    }

    public String getActionAsString()
    {
        String retVal;

        if (action != null)
        {
            // For example, name Home, class c, package p and icon i give "Home:c:p:i".
            retVal = action.name + ":" + action.className + ":" + action.packageName + ":" + action.icon;
        }
        else
        {
            retVal = ActionVo.unlock+"::";
        }


        return retVal;
    }

    /**
     * Parses the comma-separated floats written by getPathXAsString, a single point included. A
     * malformed number throws NumberFormatException.
     */
    public void setPathXAsString(String value)
    {
        String [] stringList = new String[0];

        // getPathXAsString writes "NULL" when pathX is null. Both that marker and the empty string
        // leave an empty list here, so a null list reads back as empty.
        if (value.equals("NULL"))
        {
            pathX  = new ArrayList<Float>();
        }
        else
        {
            if (!value.isEmpty())
            {
                stringList = value.split(",");
            }

            if (stringList.length > 0)
            {
                Float [] pathList = new Float[stringList.length];

                for( int i = 0; i<stringList.length; i++)
                {
                    pathList[i] = Float.valueOf(stringList[i]);
                }

                // Arrays.asList returns a fixed-size list, so it is copied into a new ArrayList
                // that can still grow.
                pathX = new ArrayList<Float>(Arrays.asList(pathList));
            }
            else
            {
                pathX  = new ArrayList<Float>();
            }
        }
    }

    public String getPathXAsString()
    {
        String retValue = "NULL";

        // Joins with commas and no trailing separator. For example, [1.0, 2.5] gives "1.0,2.5",
        // one point gives "1.0", and an empty list gives the empty string.
        if (pathX != null)
        {
            retValue = "";
            Number s;

            for (int i = 0; i < pathX.size(); i++)
            {
                s = pathX.get(i);
                retValue += s.toString();

                if ((i < pathX.size() - 1)) retValue += ",";
            }
        }

        return retValue;
    }

    /**
     * Works like setPathXAsString for pathY. "NULL" or the empty string gives an empty list, and
     * any part that is not a float throws NumberFormatException.
     */
    public void setPathYAsString(String value)
    {
        String [] stringList = new String[0];

        if (value.equals("NULL"))
        {
            pathY  = new ArrayList<Float>();
        }
        else
        {
            if (!value.isEmpty())
            {
                stringList = value.split(",");
            }

            if (stringList.length > 0)
            {
                Float [] pathList = new Float[stringList.length];

                for( int i = 0; i<stringList.length; i++)
                {
                    pathList[i] = Float.valueOf(stringList[i]);
                }

                pathY = new ArrayList<Float>(Arrays.asList(pathList));
            }
            else
            {
                pathY  = new ArrayList<Float>();
            }
        }
    }

    /**
     * Works like getPathXAsString, and setPathYAsString reads its output back.
     */
    public String getPathYAsString()
    {
        String retValue = "NULL";

        if (pathY  != null)
        {
            retValue = "";
            Number s;

            for (int i = 0; i < pathY.size(); i++)
            {
                s = pathY.get(i);

                retValue += s.toString();

                if ((i < pathY.size() - 1)) retValue += ",";
            }
        }

        return retValue;
    }
}
