/*
 * Tests pieces that need no app screen of their own: the launcher lookup command, the widget list
 * adapter and the smoothed drawing view. The views are hosted in a bare Activity and the command
 * is called directly. Results are read from the static models or from the views' own fields.
 */
package uk.valdenor.strider;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import uk.valdenor.strider.adapters.WidgetAdapter;
import uk.valdenor.strider.commands.GetLaunchersListCommand;
import uk.valdenor.strider.model.SettingsModel;
import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.strider.view.components.DrawingViewSmooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallsWithNoScreenTest extends AppRun
{
    /**
     * Installs two home apps, then polls until SettingsModel.launchersList holds both. Each
     * entry's string is label, package and a null third part, and either order is accepted.
     */
    @Test
    public void launchersListHoldsEachHomeApp() throws Exception
    {
        for (String name : new String[] { "Nova", "Pixel" })
        {
            String packageName = "com.example." + name.toLowerCase();
            installApp(packageName, name, packageName + ".Home", Intent.CATEGORY_HOME);
        }
        GetLaunchersListCommand.getLaunchersList(app);
        waitFor(() -> SettingsModel.launchersList != null && SettingsModel.launchersList.size() == 2);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < 2; i++) names.add(SettingsModel.launchersList.get(i).getValueAsString());
        assertTrue(names.contains("Nova:com.example.nova:null"));
        assertTrue(names.contains("Pixel:com.example.pixel:null"));
    }

    @Test
    public void widgetAdapterShowsANameAndIconPerWidget() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        // A default WidgetVo and the clock widget with id 7, so row 0 and row 1 cover each kind.
        list.setAdapter(new WidgetAdapter(activity, new ArrayList<WidgetVo>(Arrays.asList(
                new WidgetVo(), WidgetVo.createFromInfo(installClock(), 7, WidgetVo.mediumSize, WidgetVo.passive)))));
        // Two looper steps let the ListView lay out its rows before they are read.
        pass(100);
        assertEquals(WidgetVo.defaultWidget, ((TextView)list.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        assertNotNull(((ImageView)list.getChildAt(0).findViewById(R.id.widgetIconView)).getDrawable());
        assertEquals("World clock", ((TextView)list.getChildAt(1).findViewById(R.id.nameTextView)).getText().toString());
        // The row must show the very Drawable the package manager returns for the clock's package,
        // the magenta one that installClock set.
        assertSame(app.getPackageManager().getApplicationIcon("com.example.clock"), ((ImageView)list.getChildAt(1).findViewById(R.id.widgetIconView)).getDrawable());
    }

    @Test
    public void smoothDrawingRecordsWhereTheStrokeStartsAndShowsIt() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawingViewSmooth drawing = new DrawingViewSmooth(activity);
        activity.setContentView(drawing);
        pass(100);
        // The finger stays down, so the view has seen DOWN and MOVEs but no UP. Only the start
        // point (40, 200) is recorded so far, though the line is already painted.
        stroke(drawing, ACROSS, false);
        assertEquals(Arrays.asList(40f), drawing.touchPathX);
        assertEquals(Arrays.asList(200f), drawing.touchPathY);
        assertTrue(TestingScreensTest.painted(drawing) > 100);
        // A second stroke, starting with its own DOWN and lifted at the end, adds its start x of
        // 160.
        stroke(drawing, DOWN);
        assertEquals(Arrays.asList(40f, 160f), drawing.touchPathX);
        drawing.clear();
        assertTrue(drawing.touchPathX.isEmpty());
    }
}
