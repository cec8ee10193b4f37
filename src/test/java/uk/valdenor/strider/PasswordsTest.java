/*
 * Drives the password screens through Robolectric as a user would: the list with its empty state,
 * adding a password by picking an action and drawing a stroke, the details screen for renaming,
 * changing the action, redrawing and deleting, and deleting by sliding a row. Each step is checked
 * on screen and then against the database, read fresh through PasswordDbService, while screens
 * that get started are read from the application's queue of started activities. Many tests begin
 * from a list that already holds one unlock password drawn as ACROSS, because the similarity check
 * and deletion both depend on what is stored.
 */
package uk.valdenor.strider;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import uk.valdenor.strider.database.PasswordDbService;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.strider.model.vo.PasswordVo;
import uk.valdenor.strider.view.activities.AddPaswordActivity;
import uk.valdenor.strider.view.activities.PasswordDetailsActivity;
import uk.valdenor.strider.view.activities.PasswordDrawActivity;
import uk.valdenor.strider.view.activities.PasswordsListActivity;
import uk.valdenor.strider.view.activities.SettingsActivity;
import uk.valdenor.strider.view.components.DrawingView;
import uk.valdenor.strider.view.components.EmptyPasswordsView;
import uk.valdenor.strider.view.dialogs.MessageDialog;
import uk.valdenor.strider.view.renderers.ActionRendererLargeView;
import uk.valdenor.strider.view.renderers.PasswordRendererView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordsTest extends AppRun
{
    private ArrayList<PasswordVo> stored()
    {
        // A fresh read each time, so it reflects only what the screens have written, not any
        // object they still hold.
        return new PasswordDbService(app).selectAllPasswords();
    }

    private static PasswordRendererView row(ActivityController<PasswordsListActivity> list, int index)
    {
        // getChildAt counts laid-out rows, so an index works only while that row is on screen; the
        // cast holds because each row is a PasswordRendererView.
        return (PasswordRendererView)find(screen(list.get()), ListView.class).getChildAt(index);
    }

    @Test
    public void listShowsEmptyStateThenRowsAndOpensSettings() throws Exception
    {
        ActivityController<PasswordsListActivity> list = Robolectric.buildActivity(PasswordsListActivity.class).setup();
        // With nothing stored, the list must show its empty-state view instead of rows.
        assertNotNull(find(screen(list.get()), EmptyPasswordsView.class));
        tap(text(screen(list.get()), "Add a password"));
        // getNextStartedActivity takes the oldest start off the queue, so each such check sees the
        // start caused by the tap just before it.
        assertEquals(AddPaswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        addPassword(list, ActionVo.unlock, ACROSS);
        addPassword(list, ActionVo.home, DOWN);
        View screen = screen(list.get());
        assertNull(find(screen, EmptyPasswordsView.class));
        assertNotNull(text(screen, "Passwords"));
        assertNotNull(text(screen, "New password"));
        // Rows keep the order of adding: unlock first, then home, each labelled with its name.
        assertEquals(ActionVo.unlock, ((TextView)row(list, 0).findViewById(R.id.patternText)).getText().toString());
        assertEquals(ActionVo.home, ((TextView)row(list, 1).findViewById(R.id.patternText)).getText().toString());
        // The home row gets an icon drawable even though it names no app.
        assertNotNull(((ImageView)row(list, 1).findViewById(R.id.appIconView)).getDrawable());

        tap(text(screen, "Settings"));
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The menu key opens settings just as the Settings button does, and the back key then
        // finishes the list.
        list.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.get().isFinishing());
    }

    @Test
    public void addingStoresTheDrawingUnderTheActionsName() throws Exception
    {
        // Adding from no list still returns a list controller, and the stored name defaults to the
        // chosen action's name.
        addPassword(null, ActionVo.unlock, ACROSS);
        assertEquals("Password added", ShadowToast.getTextOfLatestToast());
        ArrayList<PasswordVo> stored = stored();
        assertEquals(1, stored.size());
        assertEquals(ActionVo.unlock, stored.get(0).name);
        assertEquals(ActionVo.unlock, stored.get(0).action.name);
        // The x and y paths are saved in step, and the stored stroke keeps more than 20 points.
        assertEquals(stored.get(0).pathY.size(), stored.get(0).pathX.size());
        assertTrue(stored.get(0).pathX.size() > 20);
    }

    @Test
    public void actionListHasHomeUnlockThenAppsByLabel() throws Exception
    {
        for (String label : new String[] { "zebra notes", "Atlas" })
        {
            // Package names take the label's first letter, giving com.example.z and com.example.A.
            String packageName = "com.example." + label.charAt(0);
            installApp(packageName, label, packageName + ".Main", Intent.CATEGORY_LAUNCHER);
        }
        ActivityController<PasswordsListActivity> list = Robolectric.buildActivity(PasswordsListActivity.class).setup();
        tap(text(screen(list.get()), "Add a password"));
        AddPaswordActivity adding = open(AddPaswordActivity.class, list).get();
        ListView actions = find(screen(adding), ListView.class);
        // The actions appear after the screen opens, so the test waits until more than three rows
        // exist; home, unlock and the two apps make four.
        waitFor(() -> actions.getChildCount() > 3);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < actions.getChildCount(); i++) names.add(((ActionRendererLargeView)actions.getChildAt(i)).action.name);
        assertEquals(ActionVo.home, names.get(0));
        assertEquals(ActionVo.unlock, names.get(1));
        assertTrue(names.indexOf("Atlas") > 1);
        assertEquals("com.example.A.Main", ((ActionRendererLargeView)actions.getChildAt(names.indexOf("Atlas"))).action.className);
        // Apps follow home and unlock, sorted by label; Atlas precedes zebra notes whether or not
        // case is ignored, so this does not pin how case is handled.
        assertTrue(names.indexOf("zebra notes") > names.indexOf("Atlas"));
    }

    @Test
    public void addRefusesShortOrSimilarDrawingsAndGoesBack() throws Exception
    {
        // This stored unlock password, drawn as ACROSS, is what the later drawing is compared
        // against.
        ActivityController<PasswordsListActivity> list = addPassword(null, ActionVo.unlock, ACROSS);
        tap(row(list, 0));
        ActivityController<PasswordDetailsActivity> details = open(PasswordDetailsActivity.class, list);
        tap(text(screen(details.get()), "Back"));
        leave(details, list);
        tap(text(screen(list.get()), "New password"));
        ActivityController<AddPaswordActivity> adding = open(AddPaswordActivity.class, list);
        View screen = screen(adding.get());
        tap(actionRow(adding.get(), ActionVo.home));
        tap(text(screen, "Record"));
        // A stroke of only three points is refused as too short, and the screen offers Cancel.
        stroke(find(screen, DrawingView.class), new float[][] { { 100, 100 }, { 110, 110 }, { 120, 120 } });
        assertNotNull(text(screen, "Too short"));
        assertNotNull(text(screen, "Cancel"));

        tap(text(screen, "Redo"));
        stroke(find(screen, DrawingView.class), DOWN);
        // A different shape is accepted and the screen asks to save; Back from there returns to
        // the action rows rather than to the password list.
        assertNotNull(text(screen, "Save password ?"));
        tap(text(screen, "Back"));
        assertTrue(actionRow(adding.get(), ActionVo.home).isShown());

        tap(actionRow(adding.get(), ActionVo.home));
        tap(text(screen, "Redo"));
        // Drawing ACROSS again matches the stored password, so it is refused and the message names
        // that password.
        stroke(find(screen, DrawingView.class), ACROSS);
        assertNotNull(text(screen, "Too similar with 'Unlock'."));
        tap(text(screen, "Cancel"));
        assertTrue(adding.get().isFinishing());
        // Cancel finishes the screen and nothing from this attempt was saved.
        assertEquals(1, stored().size());
    }

    @Test
    public void detailsSaveAChangeAndRefuseAnEmptyName() throws Exception
    {
        ActivityController<PasswordsListActivity> list = addPassword(null, ActionVo.unlock, ACROSS);
        tap(row(list, 0));
        ActivityController<PasswordDetailsActivity> details = open(PasswordDetailsActivity.class, list);
        EditText name = details.get().findViewById(R.id.nameInput);
        Spinner action = details.get().findViewById(R.id.actionInput);
        // The spinner's items load after the screen opens, so nothing is read until an item is
        // selected.
        waitFor(() -> action.getSelectedItem() != null);
        assertEquals(ActionVo.unlock, name.getText().toString());
        assertEquals(ActionVo.unlock, ((ActionVo)action.getSelectedItem()).name);
        name.setText("Work");
        // Position 0 is home, the first action in the list.
        action.setSelection(0);
        // Spinner selections are delivered through the main looper, so time passes before Save
        // reads them.
        pass(300);
        tap(text(screen(details.get()), "Save"));
        leave(details, list);
        assertEquals("Work", stored().get(0).name);
        assertEquals(ActionVo.home, stored().get(0).action.name);
        // The list row shows the new name once the list is back in front.
        assertEquals("Work", ((TextView)row(list, 0).findViewById(R.id.patternText)).getText().toString());

        tap(row(list, 0));
        details = open(PasswordDetailsActivity.class, list);
        EditText renamed = details.get().findViewById(R.id.nameInput);
        Spinner again = details.get().findViewById(R.id.actionInput);
        waitFor(() -> again.getSelectedItem() != null);
        assertEquals("Work", renamed.getText().toString());
        renamed.setText("");
        tap(text(screen(details.get()), "Save"));
        leave(details, list);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDialog.class.getName(), dialog.getComponent().getClassName());
        // An empty name opens a message dialog carrying this text instead of saving, and the
        // stored name stays Work.
        assertEquals("The password cannot be saved. Please set a valid name", dialog.getStringExtra("Message"));
        assertEquals("Work", stored().get(0).name);

        tap(row(list, 0));
        details = open(PasswordDetailsActivity.class, list);
        ((EditText)details.get().findViewById(R.id.nameInput)).setText("Other");
        // Back leaves without saving the name typed into the field.
        tap(text(screen(details.get()), "Back"));
        leave(details, list);
        assertEquals("Work", stored().get(0).name);
    }

    @Test
    public void detailsShowEachPasswordsOwnActionAndKeepItTillTheListLoads() throws Exception
    {
        // Opened with nothing selected, as after the process was restarted: it closes, and says nothing
        ActivityController<PasswordDetailsActivity> none = Robolectric.buildActivity(PasswordDetailsActivity.class).setup();
        // With no password selected the details screen finishes at once and starts no dialog.
        assertTrue(none.get().isFinishing());
        none.pause().stop().destroy();
        pass(300);
        assertNull(shadowOf(app).getNextStartedActivity());

        // An unlock password, and one of an app that is gone
        for (String action : new String[] { ActionVo.unlock, "Maps" })
        {
            PasswordVo password = new PasswordVo();
            password.name = action;
            password.action.name = action;
            password.action.packageName = "com.example.maps";
            password.action.className = "com.example.maps.Main";
            password.pathX = new ArrayList<Float>(Arrays.asList(1f, 2f));
            password.pathY = new ArrayList<Float>(Arrays.asList(3f, 4f));
            new PasswordDbService(app).addPassword(password);
        }
        ActivityController<PasswordsListActivity> list = Robolectric.buildActivity(PasswordsListActivity.class).setup();
        // Left at once, before the action list has loaded
        tap(row(list, 1));
        // The screen is created and started but never resumed, then destroyed, so it is left
        // before its action list loads; the stored action must stay Maps instead of being
        // overwritten.
        ActivityController<PasswordDetailsActivity> details = Robolectric.buildActivity(PasswordDetailsActivity.class, shadowOf(app).getNextStartedActivity()).create().start();
        details.stop().destroy();
        pass(300);
        assertEquals("Maps", stored().get(1).action.name);

        tap(row(list, 0));
        details = open(PasswordDetailsActivity.class, list);
        Spinner action = details.get().findViewById(R.id.actionInput);
        waitFor(() -> action.getSelectedItem() != null);
        // A password whose action exists opens with that action selected.
        assertEquals(ActionVo.unlock, ((ActionVo)action.getSelectedItem()).name);
        tap(text(screen(details.get()), "Back"));
        leave(details, list);
        // No action of that name: the first is shown
        tap(row(list, 1));
        details = open(PasswordDetailsActivity.class, list);
        Spinner other = details.get().findViewById(R.id.actionInput);
        waitFor(() -> other.getSelectedItem() != null);
        assertEquals(ActionVo.home, ((ActionVo)other.getSelectedItem()).name);
    }

    @Test
    public void detailsRedrawThePatternAndDelete() throws Exception
    {
        ActivityController<PasswordsListActivity> list = addPassword(null, ActionVo.unlock, ACROSS);
        tap(row(list, 0));
        ActivityController<PasswordDetailsActivity> details = open(PasswordDetailsActivity.class, list);
        // Pattern opens the drawing screen; recording DOWN and answering Yes replaces the stored
        // path.
        tap(text(screen(details.get()), "Pattern"));
        ActivityController<PasswordDrawActivity> drawing = open(PasswordDrawActivity.class, details);
        tap(text(screen(drawing.get()), "Record"));
        stroke(find(screen(drawing.get()), DrawingView.class), DOWN);
        tap(text(screen(drawing.get()), "Yes"));
        leave(drawing, details);
        PasswordVo redrawn = stored().get(0);
        // The new path is read back: x at point 5 is 160 within 1, and y grows from point 5 to
        // point 10, so the stored stroke is the one just drawn.
        assertEquals(160f, redrawn.pathX.get(5), 1f);
        assertTrue(redrawn.pathY.get(10) > redrawn.pathY.get(5));

        tap(text(screen(details.get()), "Delete"));
        // Delete removes the row at once with a toast, and the list shows its empty state again on
        // return.
        assertEquals("Password deleted.", ShadowToast.getTextOfLatestToast());
        leave(details, list);
        assertTrue(stored().isEmpty());
        assertNotNull(find(screen(list.get()), EmptyPasswordsView.class));
    }

    @Test
    public void aRowSlidPastHalfOffersCancelAndDelete() throws Exception
    {
        ActivityController<PasswordsListActivity> list = addPassword(null, ActionVo.unlock, ACROSS);
        addPassword(list, ActionVo.home, DOWN);
        PasswordRendererView row = row(list, 0);
        View foreground = row.findViewById(R.id.foregroundContainer);
        View background = row.findViewById(R.id.backgroundContainer);
        // Slides the front of row 0 left from x 300 to 100 at y 30, 200 pixels, which reveals the
        // background holding the two buttons.
        stroke(foreground, line(300, 30, 100, 30));
        assertEquals(View.VISIBLE, background.getVisibility());
        assertTrue(foreground.getX() < 0);
        // Cancel hides the background, puts the front back at x 0 and deletes nothing.
        tap(row.findViewById(R.id.cancelButton));
        assertEquals(View.INVISIBLE, background.getVisibility());
        assertEquals(0f, foreground.getX(), 0f);
        assertEquals(2, stored().size());

        stroke(foreground, line(300, 30, 100, 30));
        // Confirm deletes the unlock row, leaving home, and the list drops to one item.
        tap(row.findViewById(R.id.confirmButton));
        assertEquals(1, stored().size());
        assertEquals(ActionVo.home, stored().get(0).name);
        assertEquals(1, find(screen(list.get()), ListView.class).getCount());
    }
}
