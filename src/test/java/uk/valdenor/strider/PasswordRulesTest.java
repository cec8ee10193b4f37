/*
 * Checks the pure rules behind passwords with small worked inputs: how a drawn stroke is matched
 * against a stored pattern, how one coordinate path is smoothed, and how a password with its
 * action and x and y paths round-trips through the database. Strokes are given as arrays of {x, y}
 * points and split into the separate x and y lists that checkPattern takes. The database test runs
 * its steps in order on a single row: add, read, update, change the path, then delete.
 */
package uk.valdenor.strider;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import uk.valdenor.strider.commands.CheckPatternsCommand;
import uk.valdenor.strider.commands.GetMedianPathCommand;
import uk.valdenor.strider.database.PasswordDbService;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.strider.model.vo.PasswordVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PasswordRulesTest extends AppRun
{
    /**
     * Builds one coordinate list from {x, y} points: axis 0 takes x, axis 1 takes y, and every
     * value is shifted by offset. The x and y lists of one drawing therefore always have the same
     * length.
     */
    private static ArrayList<Float> axis(float[][] points, int axis, float offset)
    {
        ArrayList<Float> values = new ArrayList<Float>();
        for (float[] point : points) values.add(point[axis] + offset);
        return values;
    }

    /**
     * Only the drawing is shifted, and by the same offset on both axes, so an offset of 50 moves
     * the whole drawing 50 right and 50 down.
     */
    private static boolean matches(Activity activity, float margin, float[][] pattern, float[][] drawn, float offset)
    {
        return CheckPatternsCommand.checkPattern(activity, margin, axis(pattern, 0, 0), axis(pattern, 1, 0), axis(drawn, 0, offset), axis(drawn, 1, offset));
    }

    @Test
    public void patternsMatchBySharedDirectionWithinTheMargin()
    {
        // checkPattern takes an Activity, so a real one is built and taken through setup before
        // any check.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A perfect drawing scores 100%
        assertTrue(matches(activity, 100, ACROSS, ACROSS, 0));
        // Only the shape counts, not where it is drawn
        assertTrue(matches(activity, 60, ACROSS, ACROSS, 50));
        // Two different shapes must fail even at the loose margin of 10.
        assertFalse(matches(activity, 10, ACROSS, DOWN, 0));
        // A shorter drawing is stretched to the pattern's length
        float[][] everyOther = new float[10][];
        // Takes points 0, 2, 4 and so on up to 18 of ACROSS: the same stroke with half as many
        // points.
        for (int i = 0; i < 10; i++) everyOther[i] = ACROSS[2 * i];
        assertTrue(matches(activity, 60, ACROSS, everyOther, 0));
        assertFalse(matches(activity, 10, DOWN, everyOther, 0));
        // A quick drawing of fewer points, or a slow one of more, is resampled to the pattern's points
        float[][] far = line(0, 100, 400, 100, 14);
        // The pattern has 14 points; the same line drawn with 10 and with 40 points must both pass
        // the tight margin of 90.
        assertTrue(matches(activity, 90, far, line(0, 100, 400, 100, 10), 0));
        assertTrue(matches(activity, 90, far, line(0, 100, 400, 100, 40), 0));
        // A straight stroke drawn with a finger's jitter
        float[][] jitter = new float[20][];
        // i % 2 gives 0, 1, 0, 1, so every other point is raised by one pixel, a wobble small
        // enough to pass at 90.
        for (int i = 0; i < 20; i++) jitter[i] = new float[] { ACROSS[i][0], ACROSS[i][1] + i % 2 };
        assertTrue(matches(activity, 90, ACROSS, jitter, 0));
    }

    @Test
    public void medianPathKeepsItsEndsAndSmoothsTheRest()
    {
        // The ends are kept, the first 0 and the last 4, while the inner values 4 and 0 come out
        // as 0 and 2.
        assertEquals(Arrays.asList(0f, 0f, 2f, 4f), GetMedianPathCommand.calculate(new ArrayList<Float>(Arrays.asList(0f, 4f, 0f, 4f))));
        // Two points have no inner values, so they come back unchanged; an empty list comes back
        // empty.
        assertEquals(Arrays.asList(5f, 7f), GetMedianPathCommand.calculate(new ArrayList<Float>(Arrays.asList(5f, 7f))));
        assertTrue(GetMedianPathCommand.calculate(new ArrayList<Float>()).isEmpty());
    }

    @Test
    public void passwordsKeepTheirActionAndPathsInTheDatabase()
    {
        PasswordDbService service = new PasswordDbService(app);
        PasswordVo password = new PasswordVo();
        password.name = "Maps";
        password.action.name = "Maps";
        password.action.packageName = "com.example.maps";
        password.action.className = "com.example.maps.MapsApp";
        // 1.5, 4.75 and 120.25 are exact in float, so equality after the round trip shows no value
        // was altered.
        password.pathX = new ArrayList<Float>(Arrays.asList(1.5f, 2f, 120.25f));
        password.pathY = new ArrayList<Float>(Arrays.asList(3f, 4.75f, 0f));
        service.addPassword(password);

        PasswordVo read = service.selectAllPasswords().get(0);
        assertEquals("Maps", read.name);
        assertEquals("Maps", read.action.name);
        assertEquals("com.example.maps", read.action.packageName);
        assertEquals("com.example.maps.MapsApp", read.action.className);
        assertEquals(password.pathX, read.pathX);
        assertEquals(password.pathY, read.pathY);

        read.name = "Atlas";
        // Setting the action from the text "null" must leave the password with the unlock action,
        // while its paths stay as they were.
        read.setActionAsString("null");
        service.updatePassword(read);
        PasswordVo updated = service.selectOnePassword(read.id);
        assertEquals("Atlas", updated.name);
        assertEquals(ActionVo.unlock, updated.action.name);
        assertEquals(password.pathX, updated.pathX);

        // A path of one point reads back whole
        read.pathX = new ArrayList<Float>(Arrays.asList(7f));
        read.pathY = new ArrayList<Float>(Arrays.asList(9f));
        service.updatePassword(read);
        assertEquals(read.pathX, service.selectOnePassword(read.id).pathX);
        assertEquals(read.pathY, service.selectOnePassword(read.id).pathY);

        service.deletePassword(read.id);
        assertTrue(service.selectAllPasswords().isEmpty());
        // selectOnePassword still returns an object for a deleted id, only with no name, so the
        // check reads the field instead of testing the result for null.
        assertNull(service.selectOnePassword(read.id).name);
    }
}
