/*
 * Robolectric tests of FavoriteContentAdapter over the content provider. They cover
 * insert-or-update by id, listing, counting, deleting, change notices to an open cursor, and a
 * Favorite's trip through a Parcel. The favorite helper builds a fully filled record, so each
 * round trip can check a field from every part: points, phones, stop point and note.
 */
package kr.co.obsavan.mobilecall.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import kr.co.obsavan.mobilecall.database.adapter.FavoriteContentAdapter;
import kr.co.obsavan.mobilecall.database.content.FavoriteContent;
import kr.co.obsavan.mobilecall.dto.Favorite;
import kr.co.obsavan.mobilecall.dto.PhoneNum;
import kr.co.obsavan.mobilecall.dto.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStoreTest {

	/**
	 * Only the id and the starting title vary. The start address is built from the title, so
	 * "Home" gives "Home St".
	 */
	static Favorite favorite(String id, String start) {
		Favorite fa = new Favorite();
		fa.setId(id);
		Point sp = new Point();
		sp.setTitle(start);
		sp.setAddress(start + " St");
		sp.setCountryCode("us");
		sp.setLatlng(new LatLng(40.75, -73.98));
		fa.setStartingPoint(sp);
		Point des = new Point();
		des.setTitle("Airport");
		des.setAddress("Queens");
		des.setCountryCode("us");
		des.setLatlng(new LatLng(40.64, -73.78));
		fa.setDestination(des);
		PhoneNum phone = new PhoneNum();
		phone.setCountryCode("us");
		phone.setPhoneNumber("2125550100");
		fa.setPhone(phone);
		fa.setIsSafty(1);
		PhoneNum safty = new PhoneNum();
		safty.setCountryCode("kr");
		safty.setPhoneNumber("01012345678");
		fa.setSaftyNum(safty);
		fa.setStopPointCount(1);
		fa.setStopPoint1("Museum");
		fa.setNote("ring twice");
		return fa;
	}

	@Test
	public void storesListsUpdatesCountsAndDeletesThroughTheProvider() {
		FavoriteContentAdapter store = new FavoriteContentAdapter(RuntimeEnvironment.getApplication());
		for (Favorite old : store.getFavoriteList()) {
			store.deleteFavorite(old.getId()); // the database outlives a test class
		}
		// With the table emptied first, the two inserts leave a count of exactly 2.
		assertTrue(store.insertOrUpdateNewFavorite(favorite("100", "Home")));
		assertTrue(store.insertOrUpdateNewFavorite(favorite("200", "Office")));
		assertEquals(2, store.getFavoriteSize());

		Favorite changed = favorite("100", "Gym");
		// Reusing id 100 updates the existing row instead of adding one, so the list still holds
		// 2.
		assertTrue(store.insertOrUpdateNewFavorite(changed));
		List<Favorite> list = store.getFavoriteList();
		assertEquals(2, list.size());
		// The expected order puts 200 first and the updated favorite 100 second.
		assertEquals("200", list.get(0).getId());
		Favorite back = list.get(1);
		assertEquals("Gym", back.getStartingPoint().getTitle());
		assertEquals("Gym St", back.getStartingPoint().getAddress());
		assertEquals(40.64, back.getDestination().getLatlng().latitude, 1e-9);
		assertEquals("2125550100", back.getPhone().getPhoneNumber());
		assertEquals("01012345678", back.getSaftyNum().getPhoneNumber());
		assertEquals("Museum", back.getStopPoint1());
		assertEquals("ring twice", back.getNote());

		// deleteFavorite returns the number of rows removed, which is 1 for an existing id.
		assertEquals(1, store.deleteFavorite("200"));
		assertEquals(1, store.getFavoriteSize());
	}

	@Test
	public void updateAndDeleteTellAnOpenListCursor() {
		FavoriteContentAdapter store = new FavoriteContentAdapter(RuntimeEnvironment.getApplication());
		store.insertOrUpdateNewFavorite(favorite("300", "Home"));
		// Queries the provider's list URI directly, so the cursor receives that URI's change
		// notices.
		Cursor list = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://"
				+ FavoriteContent.FavoriteColumns.AUTHORITY + "/" + FavoriteContent.FavoriteColumns.CONTENT_PATH), null, null, null, null);
		int[] changes = {0};
		list.registerContentObserver(new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes[0]++;
			}
		});
		assertEquals(1, store.updateFavorite(favorite("300", "Gym")));
		// The counter rises once for the update and once for the delete, giving 1 and then 2.
		assertEquals(1, changes[0]);
		assertEquals(1, store.deleteFavorite("300"));
		assertEquals(2, changes[0]);
		list.close();
	}

	@Test
	public void favoriteCrossesAParcelWithItsPointsAndPhones() {
		Parcel parcel = Parcel.obtain();
		favorite("7", "Home").writeToParcel(parcel, 0);
		// Rewinds the parcel so the constructor reads from the first written value.
		parcel.setDataPosition(0);
		Favorite back = new Favorite(parcel);
		assertEquals("Home", back.getStartingPoint().getTitle());
		assertEquals(-73.78, back.getDestination().getLatlng().longitude, 1e-9);
		assertEquals("kr", back.getSaftyNum().getCountryCode());
		assertEquals("ring twice", back.getNote());
	}
}
