/*
 * Checks that CustomBaseList draws each item's name with a mark image chosen by the watch ids, and
 * that its filter matches names whatever their case.
 */
package com.quanetec.nadaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomBaseListTest
	{
	private CustomBaseList list()
		{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomBaseList list = new CustomBaseList(activity, R.layout.list_view_item_with_mark, new ArrayList<ListItem>(Arrays.asList(
				new ListItem("Alpha", 3, false), new ListItem("Beta", 5, false), new ListItem("alphabet", 7, false))));
		// Ids 3 and 7 belong to Alpha and alphabet, so rows 0 and 2 are watched and Beta's row is
		// not.
		list.setWatchIds("3,7");
		return list;
		}

	private int markColour(View row)
		{
		// The pixel at (8, 8) of the row image's bitmap tells which mark is shown; the cast fails
		// if the image is not a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap().getPixel(8, 8);
		}

	@Test
	public void rowsShowNamesWithTheStarForWatchedIds()
		{
		CustomBaseList list = list();
		View watched = list.getView(0, null, null);
		View other = list.getView(1, null, null);
		assertEquals("Alpha", ((TextView) watched.findViewById(R.id.txt)).getText().toString());
		assertEquals("Beta", ((TextView) other.findViewById(R.id.txt)).getText().toString());
		assertEquals(markColour(watched), markColour(list.getView(2, null, null)));
		assertNotEquals(markColour(watched), markColour(other));
		}

	@Test
	public void filterKeepsMatchingNamesWhateverTheCase()
		{
		CustomBaseList list = list();
		list.getFilter().filter("ALPHA");
		// Filtering publishes its results through the main looper, so the count is read only after
		// idling it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		// ALPHA keeps Alpha and alphabet in list order; the empty filter then brings back all
		// three.
		assertEquals("alphabet", list.getItem(1).getName());
		list.getFilter().filter("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getCount());
		}
	}
