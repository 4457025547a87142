/*
 * Contract constants for the provider: its authority, base Uri and path segments, plus one nested
 * class per table. Each nested class gives the collection Uri, its MIME type and helpers that
 * append an id segment. GoBusProvider registers these same path constants in its UriMatcher, so
 * changing one changes which Uris match. The nested classes also implement column-name interfaces
 * from TableAndColumnsName.
 */
package com.torlazo.gobus.provider;

import android.content.ContentResolver;
import android.net.Uri;

import com.torlazo.gobus.database.TableAndColumnsName;

public class GoBusProviderData {

	/**
	 * Must equal the authority the provider is registered under, or resolvers cannot reach it.
	 */
	public static final String CONTENT_AUTHORITY = "com.torlazo.gobus";

	public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ CONTENT_AUTHORITY);

	public static final String CITY_PATH = "city";
	public static final String BOOKING_PATH = "booking";
	public static final String DUMMY_BOOKING_PATH = "dummy_booking";
	public static final String DUMMY_BOOKINGDETAIL_PATH = "dummy_booking_detail";
	public static final String BOOKING_TMP_PATH = "booking_tmp";
	
	public static class CityProvider implements TableAndColumnsName.CityTableUtil {

		public static final Uri CONTETN_URI = BASE_CONTENT_URI.buildUpon()
				.appendEncodedPath(CITY_PATH).build();

		/**
		 * Produces vnd.android.cursor.dir/vnd.com.mytickets.city, which GoBusProvider.getType
		 * returns for CITY.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.com.mytickets."
				+ CITY_PATH;

		/**
		 * appendPath percent-encodes the id, so "a b" becomes "a%20b" in the Uri.
		 */
		public static Uri buildContentUri(String id) {
			return CONTETN_URI.buildUpon().appendPath(id).build();
		}
	}

	public static class DummyBookingProvider implements TableAndColumnsName.DummyBookingTableUtil {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(DUMMY_BOOKING_PATH).build();

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.com.mytickets."
				+ DUMMY_BOOKING_PATH;

		public static Uri buildContentUri(String currentUserId_passengerId) {
			return CONTENT_URI.buildUpon().appendPath(currentUserId_passengerId)
					.build();
		}

	}

	public static class DummyBookingDetailProvider implements
			TableAndColumnsName.DummyBookingDetailTableUtil {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(DUMMY_BOOKINGDETAIL_PATH).build();

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.com.mytickets."
				+ DUMMY_BOOKINGDETAIL_PATH;

		public static Uri buildContentUri(String userId_tripId_passengerId) {
			return CONTENT_URI.buildUpon().appendPath(userId_tripId_passengerId)
					.build();
		}
	}

	public static class BookingProvider implements TableAndColumnsName.BookingTableUtil {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendEncodedPath(BOOKING_PATH).build();

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.com.mytickets."
				+ BOOKING_PATH;

		/**
		 * Uses a different pattern from the dir types and gives
		 * vnd.android.cursor.item/com.torlazo.gobus/booking.
		 */
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + CONTENT_AUTHORITY + "/" + BOOKING_PATH;

		public static Uri buildContentUri(String bookingId_passengerId) {
			return CONTENT_URI.buildUpon().appendPath(bookingId_passengerId)
					.build();
		}

		/**
		 * Builds the same Uri as buildContentUri, and it matches BOOKING_ID in the provider.
		 */
		public static Uri buildBookingWithId(String bookingId) {
			return CONTENT_URI.buildUpon().appendPath(bookingId).build();
		}

		public static String getBookingId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}


}
