/*
 * Opens each testing screen under Robolectric and checks what it shows: the Ubuntu font on chosen
 * texts, a clock widget hosted from the stored settings, and a cursive drawing view that saves,
 * clears and checks a stroke. painted measures drawing by rendering a view into a bitmap. The
 * widget case must store its settings before that screen is started.
 */
package uk.valdenor.strider;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import uk.valdenor.strider.commands.ReadSettingsCommand;
import uk.valdenor.strider.database.SettingsDbService;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.strider.view.activities.TestingGroundsActivity;
import uk.valdenor.strider.view.activities.testingGrounds.TestingDrawingActivity;
import uk.valdenor.strider.view.activities.testingGrounds.TestingSelectActivity;
import uk.valdenor.strider.view.activities.testingGrounds.TestingWidgetsActivity;
import uk.valdenor.strider.view.components.DrawingViewCursive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TestingScreensTest extends AppRun
{
    /** How many pixels of the view, drawn as the screen draws it, are not transparent. */
    public static int painted(View view)
    {
        // The view must already be laid out with a non-zero size, since createBitmap throws for a
        // width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        // Any alpha above 0 counts, so the soft edges of a stroke count as painted; a 10 by 10
        // view drawn wholly opaque gives 100.
        for (int x = 0; x < bitmap.getWidth(); x++) for (int y = 0; y < bitmap.getHeight(); y++) if (Color.alpha(bitmap.getPixel(x, y)) > 0) count++;
        return count;
    }

    private <T extends android.app.Activity> T start(Class<T> type)
    {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views are attached before findViewById runs.
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    @Test
    public void testingScreensShowTheirLayoutsFontAndWidget() throws Exception
    {
        assertNotNull(start(TestingGroundsActivity.class).findViewById(android.R.id.content));

        TestingSelectActivity select = start(TestingSelectActivity.class);
        Typeface ubuntu = Typeface.createFromAsset(app.getAssets(), "fonts/Ubuntu/UBUNTU-M.TTF");
        TextView sample = select.findViewById(R.id.sampleText1);
        assertTrue(sample.getText().toString().startsWith("Sample text 1"));
        assertEquals(ubuntu, sample.getTypeface());
        assertEquals(ubuntu, ((TextView)select.findViewById(R.id.actionButton)).getTypeface());
        // The third sample is expected not to use Ubuntu, so the font must be applied to the
        // chosen views only.
        assertNotEquals(ubuntu, ((TextView)select.findViewById(R.id.sampleText3)).getTypeface());

        AppWidgetProviderInfo clock = installClock();
        SettingsVo settings = ReadSettingsCommand.readSettings(app);
        // The widget must be stored before the screen starts: the hosted view is then checked
        // against this clock, so the screen takes its widget from the stored settings.
        settings.widget = WidgetVo.createFromInfo(clock, 7, WidgetVo.largeSize, WidgetVo.passive);
        new SettingsDbService(app).updateSettings(settings);
        TestingWidgetsActivity widgets = start(TestingWidgetsActivity.class);
        AppWidgetHostView hosted = find(widgets.findViewById(R.id.backgroundContainer), AppWidgetHostView.class);
        assertEquals(clock.provider, hosted.getAppWidgetInfo().provider);
    }

    @Test
    public void drawingScreenSavesResetsAndChecksTheStroke() throws Exception
    {
        TestingDrawingActivity testing = start(TestingDrawingActivity.class);
        DrawingViewCursive drawing = find(screen(testing), DrawingViewCursive.class);
        stroke(drawing, ACROSS);
        // More than 100 painted pixels shows the stroke reached the canvas, not only the point
        // lists.
        assertTrue(painted(drawing) > 100);
        tap(text(screen(testing), "Save"));
        assertEquals("Password set", ((TextView)testing.findViewById(R.id.statusText)).getText().toString());
        assertEquals("Password saved", ShadowToast.getTextOfLatestToast());
        // Saving keeps the stroke's points: 19 of them for ACROSS, with the first x at 40 and the
        // last y at 200, pinned exactly with a delta of 0.
        assertEquals(19, drawing.touchPathX.size());
        assertEquals(40f, drawing.touchPathX.get(0), 0f);
        assertEquals(200f, drawing.touchPathY.get(18), 0f);

        tap(text(screen(testing), "Reset"));
        // Reset must clear the canvas fully, leaving not one pixel with any alpha.
        assertEquals(0, painted(drawing));
        stroke(drawing, DOWN);
        tap(text(screen(testing), "Check"));
        // Check also leaves the canvas empty after the DOWN stroke is judged against the saved
        // ACROSS one.
        assertEquals(0, painted(drawing));
    }
}
