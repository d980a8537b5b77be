/*
 * Drives the check-list screens through a real MainActivity and checks both what is shown and what
 * the Model stores. The helpers look views up in the fragment on top of the activity and press
 * them. After each press they idle the main looper, so posted work, fragment changes and dialogs
 * have taken effect before the next assertion. Long presses open an item menu whose choice is then
 * confirmed in a dialog. That path is used to delete items, and to rename and delete whole lists.
 */
package cemm.vmc.app.view.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cemm.vmc.app.MainActivity;
import cemm.vmc.app.R;
import cemm.vmc.app.TestApp;
import cemm.vmc.app.ViewManager;
import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.lists.CheckList;
import cemm.vmc.app.model.vo.lists.CheckListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckListTest {
	MainActivity a;
	Model m;

	@Before
	public void setUp() throws Exception {
		a = TestApp.start();
		m = Model.getInstance(a);
	}

	<T extends View> T v(int id) { return TestApp.top(a).getView().findViewById(id); }
	/**
	 * Only rows currently laid out as children of the list can be reached this way.
	 */
	View row(int i) { return ((ViewGroup) v(R.id.list)).getChildAt(i); }
	int rows() { return ((ViewGroup) v(R.id.list)).getChildCount(); }
	String text(View row) { return ((TextView) row.findViewById(R.id.text)).getText().toString(); }
	String title() { return a.getTitle().toString(); }
	/**
	 * Idling after the click lets handlers that post their work finish before anything is
	 * asserted.
	 */
	void click(View v) { v.performClick(); TestApp.idle(); }
	/**
	 * The exact input-type bits expected of every title editor: plain text capitalised by
	 * sentence.
	 */
	static final int TITLE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
	AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }
	/**
	 * Long-presses the view, idles so the menu dialog shows, picks entry item, then idles again.
	 * The caller still has to confirm with ok.
	 */
	void menu(View v, int item) { v.performLongClick(); TestApp.idle(); shadowOf(dialog()).clickOnItem(item); TestApp.idle(); }
	void ok() { click(dialog().getButton(DialogInterface.BUTTON_POSITIVE)); }

	@Test
	public void askProviderAddChooseEditCheckDelete() {
		ViewManager.getInstance(a).showPatientEducation();
		// The first entry of the education menu opens the ask-provider list and shows its help
		// toast.
		click(((ViewGroup) v(R.id.holder)).getChildAt(0));
		assertTrue(TestApp.top(a) instanceof CheckListView);
		assertEquals(a.getString(R.string.askProvider), title());
		assertEquals(a.getString(R.string.askProviderCheckListMessage), ShadowToast.getTextOfLatestToast());
		CheckList cl = m.getCheckList_AskProvider();
		// A created item starts with an empty title and is the only row.
		click(v(R.id.create_item_button));
		assertEquals(1, rows());
		assertEquals("", m.getCheckListItemsByList(cl).get(0).title);

		click(v(R.id.choose_from_list_button));
		assertEquals(a.getString(R.string.chooseFromList), title());
		String picked = text(row(0));
		// Choosing a default item appends a new item with the same label as the second row. The
		// default list still holds all 47 entries afterwards.
		click(row(0).findViewById(R.id.button));
		assertEquals(a.getString(R.string.askProvider), title());
		assertEquals(picked, text(row(1)));
		assertEquals(picked, m.getCheckListItemsByList(cl).get(1).title);
		assertEquals(47, m.getCheckListItemsByList(m.getCheckList_DefaultItems()).size());

		click(row(1).findViewById(R.id.button));
		assertTrue(TestApp.top(a) instanceof CheckListItemEditView);
		EditText t = v(R.id.title), s = v(R.id.sub_title);
		assertEquals(picked, t.getText().toString());
		t.requestFocus();
		t.setText("Q1");
		s.requestFocus();
		s.setText("note");
		// Saving writes both edited fields to the stored item and updates the row's text.
		click(v(R.id.save_button));
		CheckListItem item = m.getCheckListItemsByList(cl).get(1);
		assertEquals("Q1", item.title);
		assertEquals("note", item.subTitle);
		assertEquals("Q1", text(row(1)));

		click(row(1).findViewById(R.id.button));
		t = v(R.id.title);
		s = v(R.id.sub_title);
		t.requestFocus();
		t.setText("X");
		s.requestFocus();
		// Cancel drops the "X" typed into the title, so the stored title stays Q1.
		click(v(R.id.cancel_button));
		assertEquals("Q1", m.getCheckListItemById(item.id).title);
		assertEquals(a.getString(R.string.askProvider), title());

		// Ticking the box is stored in the Model at once.
		click(row(1).findViewById(R.id.check_box));
		assertTrue(m.getCheckListItemById(item.id).selected);

		// Entry 0 followed by confirmation deletes the item, leaving only the empty one.
		menu(row(1).findViewById(R.id.button), 0);
		ok();
		assertEquals(1, rows());
		assertNull(m.getCheckListItemById(item.id));
	}

	@Test
	public void defaultItemsGroupedUnderHeaders() {
		ViewManager.getInstance(a).showDefaultCheckListItemSelector(m.getCheckList_AskProvider());
		List<String> heads = new ArrayList<>();
		List<Integer> at = new ArrayList<>();
		// A row starts a group when its group title is visible, and the header text and position
		// are recorded.
		for (int i = 0; i < rows(); i++) {
			TextView g = row(i).findViewById(R.id.group_title);
			if (g.getVisibility() == View.VISIBLE) {
				heads.add(g.getText().toString());
				at.add(i);
			}
		}
		assertEquals(47, rows());
		assertEquals(Arrays.asList(a.getString(R.string.adultBeforeATestOrProcedure), a.getString(R.string.adultToTalkAboutAHealthProblem),
				a.getString(R.string.adultWhenANewMedicationIsPrescribed), a.getString(R.string.pediatricQuestions)), heads);
		// Across 47 rows, groups start at 0, 23, 32 and 35, so they hold 23, 9, 3 and 12 items.
		assertEquals(Arrays.asList(0, 23, 32, 35), at);
		// The selector hides the create and choose buttons.
		assertEquals(View.GONE, v(R.id.button_holder).getVisibility());
	}

	@Test
	public void listsCreateEmptyTitleOpenRenameDelete() {
		shadowOf(a).clickMenuItem(R.id.menu_lists);
		TestApp.idle();
		assertTrue(TestApp.top(a) instanceof CheckListsView);
		assertEquals(a.getString(R.string.lists), title());
		// Two lists exist before any is created.
		assertEquals(2, rows());
		click(v(R.id.create_list_button));
		// Titles are typed as text, capitalised by sentence.
		assertEquals(TITLE, ((EditText) shadowOf(dialog()).getView()).getInputType());
		// Confirming without typing creates a list with an empty title. It shows first and is the
		// first list in the Model.
		ok();
		assertEquals(3, rows());
		CheckList cl = m.getCheckLists().get(0);
		assertEquals("", cl.title);
		assertEquals("", text(row(0)));

		click(row(0));
		assertTrue(TestApp.top(a) instanceof CheckListView);
		click(v(R.id.create_item_button));
		assertEquals(1, m.getCheckListItemsByList(cl).size());
		// Popping the back stack returns to the lists screen.
		a.getSupportFragmentManager().popBackStackImmediate();
		TestApp.idle();

		// On this screen, entry 0 of the long-press menu renames and entry 1 deletes.
		menu(row(0), 0);
		assertEquals(TITLE, ((EditText) shadowOf(dialog()).getView()).getInputType());
		((EditText) shadowOf(dialog()).getView()).setText("Trip");
		ok();
		assertEquals("Trip", m.getCheckListById(cl.id).title);
		// After the rename, the list shows in the third row.
		assertEquals("Trip", text(row(2)));

		menu(row(2), 1);
		ok();
		assertEquals(2, rows());
		assertNull(m.getCheckListById(cl.id));
		// Deleting a list also removes the one item created in it.
		assertEquals(0, m.getCheckListItemsByList(cl).size());
	}
}
