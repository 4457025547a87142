/*
 * ContentProvider over a local SQLite database obtained from GoBusDbHelper on each call. Every
 * call matches the Uri against sUriMatcher to pick one of the tables city, booking, DummyBooking
 * or DummyBookingDetail. Queries go through SelectionBuilder, and inserts, updates and deletes
 * call SQLiteDatabase directly. Writes that change rows call notifyChange on the Uri, and query
 * cursors register on that same Uri so observers can reload. Unmatched Uris throw
 * UnsupportedOperationException.
 */
package com.torlazo.gobus.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torlazo.gobus.database.GoBusDbHelper;
import com.torlazo.gobus.provider.GoBusProviderData.BookingProvider;
import com.torlazo.gobus.provider.GoBusProviderData.CityProvider;
import com.torlazo.gobus.provider.GoBusProviderData.DummyBookingDetailProvider;
import com.torlazo.gobus.provider.GoBusProviderData.DummyBookingProvider;
import com.torlazo.gobus.utils.SelectionBuilder;

public class GoBusProvider extends ContentProvider {

	/**
	 * Match codes only need to be distinct from each other and from UriMatcher.NO_MATCH (-1).
	 */
	private static final int CITY = 1000;
	private static final int BOOKING = 2000;
	private static final int BOOKING_ID = 2001;
	private static final int DUMMY_BOOKING = 3000;
	private static final int DUMMY_BOOKING_DETAIL = 4000;

	/**
	 * Built once when the class loads and shared by all provider instances.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();
	private GoBusDbHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new GoBusDbHelper(getContext());
		return true;
	}

	static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = GoBusProviderData.CONTENT_AUTHORITY;
		matcher.addURI(authority, GoBusProviderData.CITY_PATH, CITY);
		matcher.addURI(authority, GoBusProviderData.BOOKING_PATH, BOOKING);
		matcher.addURI(authority, GoBusProviderData.BOOKING_PATH + "/*", BOOKING_ID);
		matcher.addURI(authority, GoBusProviderData.DUMMY_BOOKING_PATH, DUMMY_BOOKING);
		matcher.addURI(authority, GoBusProviderData.DUMMY_BOOKINGDETAIL_PATH, DUMMY_BOOKING_DETAIL);
		return matcher;
	}

	/**
	 * Picks the table for a match code, and for BOOKING_ID also adds bookingId=? with the Uri's
	 * second segment. For example, booking/abc yields the argument "abc". The caller's own
	 * selection is added afterwards in query.
	 */
	private SelectionBuilder buildSelection(Uri uri, int match) {
		SelectionBuilder builder = new SelectionBuilder();
		String bookingId;
		switch (match) {
		case CITY:
			return builder.table("city");
		case BOOKING:
			return builder.table("booking");
		case BOOKING_ID:

			bookingId = BookingProvider.getBookingId(uri);
			return builder.table("booking").where(
					"bookingId" + "=?",
					bookingId);
		case DUMMY_BOOKING:
			return builder
					.table("DummyBooking");
		case DUMMY_BOOKING_DETAIL:
			return builder
					.table("DummyBookingDetail");
		default:
			// Also reached for NO_MATCH (-1), so an unknown Uri fails before the database is
			// touched.
			throw new UnsupportedOperationException("Unsupported Uri : " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// Only BOOKING_ID maps to an item type, and every other match maps to a directory type.
		final int match = sUriMatcher.match(uri);
		switch (match) {
		case CITY:
			return CityProvider.CONTENT_TYPE;
		case BOOKING:
			return BookingProvider.CONTENT_TYPE;
		case BOOKING_ID:
			return BookingProvider.CONTENT_ITEM_TYPE;
		case DUMMY_BOOKING:
			return DummyBookingProvider.CONTENT_TYPE;
		case DUMMY_BOOKING_DETAIL:
			return DummyBookingDetailProvider.CONTENT_TYPE;
		default:
			throw new UnsupportedOperationException(" = = = Unknow Uri : " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projections, String selection,
			String[] selectionargs, String sortorder) {
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		final int match = sUriMatcher.match(uri);

		SelectionBuilder sb = buildSelection(uri, match);

		// The caller's selection is added onto the builder that already holds the table and any id
		// clause.
		Cursor cursor = sb.where(selection, selectionargs).query(db, projections,
				sortorder);

		// checkCursor steps through every row, so a non-empty cursor comes back positioned after
		// its last row, and readers must move to the first row before reading.
		checkCursor(cursor);
		// Lets a later notifyChange on this Uri from insert, update or delete mark the cursor for
		// reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Reads each column of each row as a string and concatenates it into a per-row buffer. It
	 * stops at once for a null or empty cursor.
	 */
	public static void checkCursor(Cursor cursor) {

		if (cursor == null || !cursor.moveToFirst()) {

		} else {
			do {
				StringBuffer strBuf = new StringBuffer();
				for (int i = 0; i < cursor.getColumnCount(); i++) {

					strBuf.append(cursor.getColumnName(i) + " = " + cursor.getString(i)
							+ " , ");

				}

			} while (cursor.moveToNext());

		}

	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		Uri returnUri;

		switch (match) {
		case CITY: {
			// SQLiteDatabase.insert returns -1 on failure, and that case throws below.
			long _id = db.insert("city", null,
					contentValues);
			if (_id > 0) {
				// The returned Uri ends in the row's parseId value, not the SQLite row id.
				returnUri = CityProvider.buildContentUri(contentValues
						.getAsString("parseId"));
			} else {
				throw new android.database.SQLException("Failed to insert row into "
						+ uri);
			}
			break;
		}
		case BOOKING: {
			long _id = db.insert("booking", null,
					contentValues);
			if (_id > 0) {
				returnUri = BookingProvider.buildContentUri(contentValues
						.getAsString("parseId"));
			} else {
				throw new android.database.SQLException("Failed to insert row into "
						+ uri);
			}
			break;
		}
		case DUMMY_BOOKING: {
			long _id = db.insert("DummyBooking",
					null, contentValues);
			if (_id > 0) {
				// Dummy bookings are addressed by their passengerId value.
				returnUri = DummyBookingProvider.buildContentUri(contentValues
						.getAsString("passengerId"));
			} else {
				throw new android.database.SQLException("Failed to insert row into "
						+ uri);
			}
			break;
		}
		case DUMMY_BOOKING_DETAIL: {
			long _id = db.insert(
					"DummyBookingDetail", null,
					contentValues);
			if (_id > 0) {
				// Detail rows are addressed by their TicketId value.
				returnUri = DummyBookingDetailProvider
						.buildContentUri(contentValues
								.getAsString("TicketId"));
			} else {
				throw new android.database.SQLException("Failed to insert row into "
						+ uri);
			}
			break;
		}
		// BOOKING_ID also lands here, so single-booking Uris are read-only through this provider.
		default: {
			throw new UnsupportedOperationException("Unknown Uri : " + uri);
		}

		}
		// Reached only after a successful insert, because every failure throws first.
		getContext().getContentResolver().notifyChange(uri, null);

		return returnUri;
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String selection,
			String[] selectionargs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int match = sUriMatcher.match(uri);
		int rowsUpdated;
		switch (match) {
		case CITY:
			// The caller's selection is used as given; a null selection updates every row of the
			// table.
			rowsUpdated = db.update("city",
					contentValues, selection, selectionargs);
			break;
		case BOOKING:
			rowsUpdated = db.update("booking",
					contentValues, selection, selectionargs);
			break;
		case DUMMY_BOOKING:
			rowsUpdated = db.update(
					"DummyBooking",
					contentValues, selection, selectionargs);
			break;
		case DUMMY_BOOKING_DETAIL:
			rowsUpdated = db.update(
					"DummyBookingDetail",
					contentValues, selection, selectionargs);
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri : " + uri);
		}
		// Observers are notified only when at least one row changed.
		if (rowsUpdated != 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rowsUpdated;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int match = sUriMatcher.match(uri);
		int rowsDeleted;
		switch (match) {
		case CITY:
			// A null selection deletes every row of the table.
			rowsDeleted = db.delete("city",
					selection, selectionArgs);
			break;
		case BOOKING:
			rowsDeleted = db.delete("booking",
					selection, selectionArgs);

			break;
		case DUMMY_BOOKING:
			rowsDeleted = db.delete(
					"DummyBooking", selection,
					selectionArgs);
			break;
		case DUMMY_BOOKING_DETAIL:
			rowsDeleted = db.delete(
					"DummyBookingDetail",
					selection, selectionArgs);
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri : " + uri);
		}
		if (rowsDeleted != 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rowsDeleted;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		int returnCount = 0;
		switch (match) {
		case BOOKING:
			db.beginTransaction();
			try {
				for (ContentValues v : values) {
					long _id = db.insert(
							"booking", null, v);
					if (_id != -1) {
						returnCount++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				// Commits only if setTransactionSuccessful was reached; an exception thrown
				// mid-loop rolls back every row of the batch.
				db.endTransaction();
			}
			// One notification covers the whole batch rather than one per row.
			getContext().getContentResolver().notifyChange(uri, null);
			break;

		default:
			// The base ContentProvider implementation calls insert once per value, so each row
			// notifies separately and unmatched Uris throw from insert.
			returnCount = super.bulkInsert(uri, values);
			break;
		}
		return returnCount;
	}
}
