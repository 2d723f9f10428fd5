/*
 * Checks the terms list screen: its OK button refuses until every clause is ticked, and row 0 acts
 * as a master box over rows 1 to 3. Tapping a clause opens its own AgreeViewActivity. OK then
 * finishes the screen with RESULT_OK. The box helper reads each row's checkbox straight from the
 * adapter.
 */
package kr.co.obsavan.mobilecall.launch;

import static kr.co.obsavan.mobilecall.launch.LaunchSupport.click;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.next;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.string;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.text;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.toastSays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.TestSupport;
import kr.co.obsavan.mobilecall.ui.login.activity.AgreeListActivity;
import kr.co.obsavan.mobilecall.ui.login.activity.AgreeViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The terms list: its clauses, its boxes, a clause's own screen, and OK. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

	static {
		// Starts the stub server when the class loads.
		StubServer.start();
	}

	@Before
	public void setUp() {
		// Resets the server before the test.
		StubServer.reset();
	}

	private static CheckBox box(ListView list, int position) {
		// getView with no view to reuse builds a fresh row from the adapter's current state, so
		// the box reflects what the adapter holds now.
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.cb_agree_list_item);
	}

	@Test
	public void termsListTheClausesOpenOneAndAgreeOnlyWithAllTicked() {
		AgreeListActivity terms = Robolectric.buildActivity(AgreeListActivity.class).setup().get();
		ListView list = (ListView) terms.findViewById(R.id.lv_agree);
		// Waits until the adapter holds all four rows before anything is clicked.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		click(terms, R.id.btn_agree);
		toastSays(string(R.string.agree_all_error_msg));
		// With nothing ticked, OK only shows agree_all_error_msg and leaves the screen open.
		assertFalse(terms.isFinishing());

		box(list, 1).performClick();
		// Ticking one clause does not tick row 0.
		assertFalse(box(list, 0).isChecked());
		box(list, 0).performClick();
		// Ticking row 0 ticks clauses 1 to 3.
		for (int i = 1; i < 4; i++) assertTrue(box(list, i).isChecked());
		box(list, 2).performClick();
		// Unticking one clause clears row 0 again, and ticking it back restores row 0.
		assertFalse(box(list, 0).isChecked());
		box(list, 2).performClick();
		assertTrue(box(list, 0).isChecked());

		list.performItemClick(null, 1, 1);
		// Clicking row 1 starts the clause screen, which is built from that intent.
		AgreeViewActivity clause = Robolectric.buildActivity(AgreeViewActivity.class, next(terms)).setup().get();
		assertEquals("Terms of Service", text(clause, R.id.tv_agree_view_title));
		assertTrue(text(clause, R.id.tv_agree_view_body).startsWith("By using the service"));

		click(terms, R.id.btn_agree);
		assertTrue(terms.isFinishing());
		// With all boxes ticked, OK finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
	}
}
