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
        // These are aliases, not copies. They are replaced only when the drawn path is resampled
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

        //a step of at most one density pixel is flat, as a finger's jitter along a straight stroke is
        float flatStep = _context.getResources().getDisplayMetrics().density;

        //if the number of points drawn is different then the pattern lines we will normalize the coordinates for everything to match
        int size = _drawingPathX.size();
        int patternSize = _iteratedPathX.size();
        // The drawn path is resampled to the pattern's number of points, whether it has fewer
        // points (a quick drawing) or more (a slow one), so that points of the same index sit at
        // the same share of the stroke.
        if(patternSize - size != 0 && size > 0) {
            Logger.log(CheckPatternsCommand.class, "checkPattern", "Starting Normalization: " + size + "|" + patternSize);
            ArrayList<Float> normalizePathX = new ArrayList<Float>();
            ArrayList<Float> normalizePathY = new ArrayList<Float>();
            //resample the drawn arrays
            for(int i = 0; i < patternSize; i++){
                // Pattern point i falls this far along the drawn path, between the drawn points
                // previous and current.
                float position = (float) i * (size - 1) / (patternSize - 1);
                int previous = (int) position;
                int current = Math.min(previous + 1, size - 1);
                float part = position - previous;
                normalizePathX.add(_drawingPathX.get(previous) + (_drawingPathX.get(current) - _drawingPathX.get(previous)) * part);
                normalizePathY.add(_drawingPathY.get(previous) + (_drawingPathY.get(current) - _drawingPathY.get(previous)) * part);
            }

            Logger.log(CheckPatternsCommand.class, "checkPattern", "Normalized X points: " + normalizePathX.size());
            Logger.log(CheckPatternsCommand.class, "checkPattern", "Normalized Y points: " + normalizePathY.size());

            drawingTouchPathX = GetMedianPathCommand.calculate(normalizePathX);
            drawingTouchPathY = GetMedianPathCommand.calculate(normalizePathY);

            // The smoothing keeps the point count, so size now equals patternSize.
            size = drawingTouchPathX.size();
            Logger.log(CheckPatternsCommand.class, "checkPattern", "Normalization Complete, new size: " + size + "|" + patternSize);
        }

        //there is a certain percentage that needs to be met by the number of points drawn
        //or otherwise the path will be considered too short
        Boolean returnBool = false;

        // This uses integer arithmetic. With 25 pattern points, at least 25 * 60 / 100 = 15 points
        // are needed.
        if(size < (patternSize*60/100)){
            Logger.log(CheckPatternsCommand.class, "checkPattern", "The path is too short for this password: " + size + "|" + patternSize);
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

            // Index 0 is never scored, as the offsets place it on the pattern's first point, and it
            // does not count in the divisor either: a perfect drawing scores 100%.
            final int length = Math.min(size, patternSize);
            for (int i = 1; i < length; i++) {
                float currentDrawingX = drawingTouchPathX.get(i);
                float currentDrawingY  = drawingTouchPathY.get(i);
                float currentStepPatternX = _iteratedPathX.get(i);
                float currentStepPatternY  = _iteratedPathY.get(i);

                float adjustedCurrentDrawingX = currentStepPatternX + xOffset;
                float adjustedCurrentDrawingY  = currentStepPatternY + yOffset;

                float distanceX = Math.abs(currentDrawingX - adjustedCurrentDrawingX);
                float distanceY = Math.abs(currentDrawingY - adjustedCurrentDrawingY);

                //check if the line distance is within the error margin
                if( distanceX <= drawingSize && distanceY <= drawingSize) {
                    //check trajectory
                    xStep = getDirection(drawingTouchPathX.get(i - 1), drawingTouchPathX.get(i), flatStep);
                    yStep = getDirection(drawingTouchPathY.get(i - 1), drawingTouchPathY.get(i), flatStep);

                    xStepPattern = getDirection(_iteratedPathX.get(i - 1), _iteratedPathX.get(i), flatStep);
                    yStepPattern = getDirection(_iteratedPathY.get(i - 1), _iteratedPathY.get(i), flatStep);

                    if (xStep == xStepPattern && yStep == yStepPattern) {
                        matches++;
                    }
                }
            }

            //let's just go with a percentage
            int ratioPercentage = matches * 100 / (length - 1);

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
     * @param flatStep the largest step that is still flat
     * @return 1 if the step is an ascending one, -1 if a descending one, 0 if flat
     */
    protected static int getDirection(
            float previousValue,
            float currentValue,
            float flatStep
    ){
        if (Math.abs(currentValue - previousValue) <= flatStep) {
            return 0;
        }
        return (currentValue > previousValue) ? 1 : -1;
    }
}
