/*
 * Checks that the results screen builds one table row for each market that has a result, skips
 * markets with none, and hides its empty view.
 */
package com.minonia.matkag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;

public class ResultTest extends AppTestCase {

	@Test
	public void eachMarketsResultFillsTheTable() throws Exception {
		loggedIn("9876543210", 500);
		backend.addMarket("7", "Milan", "14:00", "20:00", "456-5");
		backend.addMarket("8", "Kalyan", "10:00", "18:00", "123-68-990");
		backend.addMarket("9", "Night", "21:00", "23:00", null);
		Result result = open(Result.class);
		View screen = result.getWindow().getDecorView();
		waitFor(() -> shown(screen, R.id.tbl1));
		assertFalse(shown(screen, R.id.mlis5));
		TableLayout table = result.findViewById(R.id.tbl1);
		assertEquals(2, table.getChildCount());
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			rows.append(((TextView) row.getChildAt(0)).getText()).append(' ').append(((TextView) row.getChildAt(1)).getText()).append("; ");
		}
		// Each row shows the part after the first dash, up to any second one: "456-5" gives 5 and
		// "123-68-990" gives 68.
		assertEquals("Milan 5; Kalyan 68; ", rows.toString());
	}
}
