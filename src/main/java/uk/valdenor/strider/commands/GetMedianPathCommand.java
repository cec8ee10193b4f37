/*
 * Smooths a list of coordinates while keeping its first value, its last value and its size; an
 * empty list gives an empty result.
 */
package uk.valdenor.strider.commands;

import java.util.ArrayList;

import uk.valdenor.utils.Logger;

/**
 * Calculates the median of a path
 */
public class GetMedianPathCommand {

    public static ArrayList<Float> calculate(
            ArrayList<Float> initialPath
    ) {
        ArrayList<Float> medianPath = new ArrayList<Float>();

        Logger.log(GetMedianPathCommand.class, "calculate", "Preparing for calculation for path of size :" + initialPath.size());

        for(int i = 0; i < initialPath.size(); i++){
            if(i == 0) {
                medianPath.add(initialPath.get(i));
            } else if(i < initialPath.size()-1){
                // Each inner value averages the previous smoothed value, not the original one,
                // with the next original value. For [0, 4, 8, 2] this gives (0 + 8) / 2 = 4, then
                // (4 + 2) / 2 = 3, so the result is [0, 4, 3, 2].
                float previousPoint = medianPath.get(medianPath.size()-1);
                float middlePoint = (previousPoint + initialPath.get(i+1)) / 2;
                medianPath.add(middlePoint);
            } else if(i == initialPath.size()-1) {
                medianPath.add(initialPath.get(i));
            }
        }

        Logger.log(GetMedianPathCommand.class, "calculate", "Calculated path of size :" + medianPath.size());

        return medianPath;
    }
}
