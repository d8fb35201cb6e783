/*
 * Checks which replies JsCallbackTask passes on to the page and with what status. Every notifyJs
 * call is recorded as "status json" before the real call runs, so each test compares the ordered
 * list of notifications.
 */
package com.cy.cy.os.jscallback;

import static org.junit.Assert.assertEquals;

import com.cy.cy.os.OffersBrowserConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offers SDK's callback task: its reply is parsed (the reply's keys are blanked in this build, so every look-up
 * reads the key "") and the page's callback is told the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class JsCallbackTaskTest {
	private final List<String> calls = new ArrayList<String>();

	private JsCallbackTask task() {
		// The constructor arguments are only fixed values to build a task; the tests look only at
		// what reaches notifyJs.
		return new JsCallbackTask(RuntimeEnvironment.getApplication(), "wall", 7, "cb", 1, 2, 3, 4, 5, 6) {
			@Override
			protected void notifyJs(int status, String json) {
				calls.add(status + " " + json);
				super.notifyJs(status, json);
			}
		};
	}

	@Test
	public void replyWithEarningsIsPassedToThePage() {
		OffersBrowserConfig.setPointsLayoutVisibility(true);
		String reply = "{\"\":{\"\":[{\"\":91},{\"\":5}]}}";
		task().onResult(reply, 0, null);
		// The page gets the reply text unchanged, with status 0.
		assertEquals(List.of("0 " + reply), calls);
		// no server callback in use: the points bar keeps its setting
		assertEquals(true, OffersBrowserConfig.isPointsLayoutVisbility());
	}

	@Test
	public void emptyOrUnusableRepliesTellThePageOrNothing() {
		task().run(); // no offers server here: an empty reply with an error
		task().onResult("", 0, null);
		task().onResult("{\"other\":1}", 0, null);
		task().onResult("{\"\":{\"\":\"no list\"}}", 0, null);
		// Of these four calls, exactly two notify the page, in this order, and neither carries
		// JSON; the other replies notify nothing.
		assertEquals(List.of("2 null", "1 null"), calls);
	}
}
