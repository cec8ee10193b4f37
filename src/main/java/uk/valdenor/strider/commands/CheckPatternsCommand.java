package uk.valdenor.strider.commands;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import uk.valdenor.strider.model.DrawingModel;
import uk.valdenor.utils.Logger;

/**
 * Compare the user inputed path with the real path and decides if the pattern is the one declared in the settings or not
 */
public class CheckPatternsCommand {

    /**
     * Returns true when enough drawn points match the pattern. A drawn point matches when it lies
     * within drawingSize pixels of the pattern point on each axis, after the pattern is shifted so
     * both start at the same place, and when it moves in the same direction as the pattern on both
     * axes. _errorMargin is read as a percentage from 0 to 100. Each X list must be as long as its
     * Y list, because both are read at the same indices. _context must be an Activity for the cast
     * below.
     */
    public static Boolean checkPattern(
            Context _context,
            float _errorMargin,
            ArrayList<Float> _iteratedPathX,
            ArrayList<Float> _iteratedPathY,
            ArrayList<Float> _drawingPathX,
            ArrayList<Float> _drawingPathY
    ) {
        // These are aliases, not copies. They are replaced only when the drawn path is expanded
        // below.
        ArrayList<Float> drawingTouchPathX = _drawingPathX;
        ArrayList<Float> drawingTouchPathY = _drawingPathY;

        Logger.log(CheckPatternsCommand.class, "checkPattern", "Path sizes:" + _drawingPathX.size() + "|" + _iteratedPathX.size());

        //getting screen dimensions
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;

        //maximum allowed distance between a drawn point and the pattern point, in pixels
        int drawingSize = (int) (DrawingModel.drawingSize * 2.0 * _context.getResources().getDisplayMetrics().density + 0.5);

        //if the number of points drawn is different then the pattern lines we will normalize the coordinates for everything to match
        int size;
        int largerSize;
        // A drawn path longer than the pattern is compared as it is, over the first size points.
        // Only a shorter drawn path is resampled.
        if( _iteratedPathX.size() < _drawingPathX.size()) {
            // the drawn path has more points than the pattern
            size = _iteratedPathX.size();
            largerSize = _drawingPathX.size();
        } else {
            // the pattern has more points than the drawn path, the drawn path gets expanded
            size = _drawingPathX.size();
            largerSize = _iteratedPathX.size();

            if(largerSize - size != 0) {
                // Math.round rounds halves up. For a pattern of 25 points and a drawing of 10
                // points, 2.5 becomes 3. Each of the 9 segments gets 3 points, so the expanded
                // path has 1 + 9 * 3 = 28 points.
                int ratio = Math.round((float)largerSize / size);
                Logger.log(CheckPatternsCommand.class, "checkPattern", "Ratio Calculus : " + ((float)largerSize / size) + "|" + Math.round((float)largerSize / size));
                Logger.log(CheckPatternsCommand.class, "checkPattern", "Starting Normalization: " + ratio);
                ArrayList<Float> normalizePathX = new ArrayList<Float>();
                ArrayList<Float> normalizePathY = new ArrayList<Float>();
                //expand initial arrays
                for(int i = 0; i < size; i++){

                        if(i > 0) {
                            Float previousX = _drawingPathX.get(i - 1);
                            Float currentX = _drawingPathX.get(i);
                            Float previousY = _drawingPathY.get(i - 1);
                            Float currentY = _drawingPathY.get(i);
                            // The last point inserted for a segment equals the current point, so
                            // segment starts are not repeated.
                            for (int contor = 1; contor <= ratio; contor++) {
                                float normalizeX = previousX + (((currentX - previousX) * contor) / ratio);
                                float normalizeY = previousY + (((currentY - previousY) * contor) / ratio);
                                normalizePathX.add(normalizeX);
                                normalizePathY.add(normalizeY);
                            }
                        } else {
                            float normalizeX = _drawingPathX.get(i);
                            float normalizeY = _drawingPathY.get(i);
                            normalizePathX.add(normalizeX);
                            normalizePathY.add(normalizeY);
                        }
                }

                Logger.log(CheckPatternsCommand.class, "checkPattern", "Normalized X points: " + normalizePathX.size());
                Logger.log(CheckPatternsCommand.class, "checkPattern", "Normalized Y points: " + normalizePathY.size());

                drawingTouchPathX = GetMedianPathCommand.calculate(normalizePathX);
                drawingTouchPathY = GetMedianPathCommand.calculate(normalizePathY);

                // The smoothing keeps the point count, so size can now exceed largerSize. length
                // below caps the comparison at the smaller count.
                size = drawingTouchPathX.size();
                Logger.log(CheckPatternsCommand.class, "checkPattern", "Normalization Complete, new size: " + size + "|" + largerSize);
            }
        }

        //there is a certain percentage that needs to be met by the number of points drawn
        //or otherwise the path will be considered too short
        Boolean returnBool = false;

        // This uses integer arithmetic. With 25 pattern points, at least 25 * 60 / 100 = 15 points
        // are needed.
        if(size < (largerSize*60/100)){
            Logger.log(CheckPatternsCommand.class, "checkPattern", "The path is too short for this password: " + size + "|" + largerSize);
            Logger.log(CheckPatternsCommand.class, "checkPattern", "--------------------------------------------------------------------");
            returnBool = false;
        } else {

            int xStepPattern;
            int yStepPattern;
            int xStep;
            int yStep;

            int matches = 0;

            //check the application of the pattern with offsets
            //+ adjusted with offsets
            float xOffset = drawingTouchPathX.get(0) - _iteratedPathX.get(0);
            float yOffset = drawingTouchPathY.get(0) - _iteratedPathY.get(0);

            Logger.log(CheckPatternsCommand.class, "checkPattern", "Checking pattern for PATH X points : " + drawingTouchPathX.size());
            Logger.log(CheckPatternsCommand.class, "checkPattern", "Checking pattern for PATH Y points : " + drawingTouchPathY.size());
            Logger.log(CheckPatternsCommand.class, "checkPattern", "Initial Offsets   : " + xOffset + "|" + yOffset);

            // Index 0 is never scored but still counts in the divisor. A perfect drawing of 10
            // points therefore scores 9 * 100 / 10 = 90%.
            final int length = Math.min(size, largerSize);
            for (int contor = 1; contor < length; contor++) {
                int i = contor;

                float currentDrawingX = drawingTouchPathX.get(i);
                float currentDrawingY  = drawingTouchPathY.get(i);
                float currentStepPatternX = _iteratedPathX.get(i);
                float currentStepPatternY  = _iteratedPathY.get(i);

                float adjustedCurrentDrawingX = currentStepPatternX + xOffset;
                float adjustedCurrentDrawingY  = currentStepPatternY + yOffset;

                float distanceX = Math.abs(currentDrawingX - adjustedCurrentDrawingX);
                float distanceY = Math.abs(currentDrawingY - adjustedCurrentDrawingY);

                Boolean tallyMark = false;

                //check if the line distance is within the error margin
                if( distanceX <= drawingSize && distanceY <= drawingSize) {
                    //check trajectory
                    xStep = getDirection(drawingTouchPathX.get(i - 1), drawingTouchPathX.get(i));
                    // getDirection separates only rising from not rising. A flat step and a
                    // falling step count as the same direction.
                    yStep = getDirection(drawingTouchPathY.get(i - 1), drawingTouchPathY.get(i));

                    xStepPattern = getDirection(_iteratedPathX.get(i - 1), _iteratedPathX.get(i));
                    yStepPattern = getDirection(_iteratedPathY.get(i - 1), _iteratedPathY.get(i));

                    if (xStep == xStepPattern && yStep == yStepPattern) {
                        tallyMark = true;
                        matches++;
                    }
                }
            }

            //let's just go with a percentage
            int ratioPercentage = matches * 100 / length;

            Logger.log(CheckPatternsCommand.class, "checkPattern", "Percentage :"+ratioPercentage+"%");

            Logger.log(CheckPatternsCommand.class, "checkPattern", "------------------------------------");

            returnBool = (ratioPercentage >= _errorMargin);
        }




        return returnBool;
    }

    /**
     * Get the direction of a step
     * @param previousValue
     * @param currentValue
     * @return 1 if the step is an ascending one, 0 otherwise
     */
    protected static int getDirection(
            float previousValue,
            float currentValue
    ){
        // Equal values return 0, the same as a decrease.
        return (currentValue > previousValue) ? 1 : 0;
    }
}
