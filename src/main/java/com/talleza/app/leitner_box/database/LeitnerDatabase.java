/*
 * Keeps the flashcard box in a local SQLite database: cards that move through numbered decks and
 * the parts inside each deck, packages that group cards, per-day counters, multiple-choice quiz
 * results and a single row of app-wide counters. Nearly every method opens the helper's database,
 * runs one or a few statements and closes it again. On any exception a method prints the trace and
 * returns a fallback such as 0, -1, "", an empty list or null. Most local changes also queue rows
 * in the card_action, package_action, day_action and quiz_action tables, which the get*Actions
 * readers turn into outgoing sync records. Incoming changes are merged by applySyncedCard,
 * applySyncedPackage, insertSyncedDay and insertSyncedQuiz.
 */
package com.talleza.app.leitner_box.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.content.ContextCompat;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.FormatUtils;
import com.talleza.app.leitner_box.core.HtmlFormatter;
import com.talleza.app.leitner_box.core.PersianCalendar;
import com.talleza.app.leitner_box.schedule.CardStore;
import com.talleza.app.leitner_box.database.anki.CardUidLookup;
import com.talleza.app.leitner_box.dictionary.PackageInfo;
import com.talleza.app.leitner_box.dictionary.WordCard;
import com.talleza.app.leitner_box.dictionary.sync.SyncData.CardRecord;
import com.talleza.app.leitner_box.dictionary.sync.SyncData.DayRecord;
import com.talleza.app.leitner_box.dictionary.sync.SyncData.MultiQuiz;
import com.talleza.app.leitner_box.dictionary.sync.SyncData.PackageEntry;

import io.sentry.Sentry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class LeitnerDatabase extends SQLiteOpenHelper {
	/**
	 * Resolved once, when the class is initialized, from G.appContext, so G.appContext must
	 * already be set before this class is first touched. It is the label color of package 0 on a
	 * fresh install and the column default added by the version-5 upgrade step.
	 */
	private static final int defaultLabelColor = ContextCompat.getColor(G.appContext, R.color.cardHeader);

	public LeitnerDatabase(Context context) {
		// Schema version 9 must equal the highest "oldVersion < N" step in onUpgrade; raising it
		// without adding a matching step would call onUpgrade with nothing to do.
		super(context, "appDB", null, 9);
	}

	/**
	 * Builds the full version-9 schema in one pass, so every column added by an onUpgrade step
	 * must also appear here, in the same position, or the positional cursor reads below would
	 * point at the wrong column on fresh installs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column positions relied on by the SELECT * readers: 0 id, 1 deck, 2 part, 3 front, 4
		// back, 5 year, 6 day, 7 review, 8 correct, 9 package_id, 10 starred, 11 image_front, 12
		// image_back, 13 audio_front, 14 audio_back, 15 quiz_question, 16 quiz_correct, 17 uid, 18
		// type.
		db.execSQL("CREATE  TABLE  IF NOT EXISTS cards (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , deck " +
				"INTEGER, part INTEGER, front TEXT, back TEXT, year INTEGER, day INTEGER, review INTEGER, correct INTEGER, package_id INTEGER DEFAULT 0, starred BOOL DEFAULT 0, image_front TEXT DEFAULT '' , image_back TEXT DEFAULT '', audio_front TEXT DEFAULT '', audio_back TEXT DEFAULT '' , quiz_question INTEGER DEFAULT 0, quiz_correct INTEGER DEFAULT 0, uid INTEGER DEFAULT 0, type INTEGER DEFAULT 0 )");
		// Positions used by the daily counter and chart readers: 0 id, 1 year, 2 day, 3 adds, 4
		// reviews, 5 corrects.
		db.execSQL("CREATE  TABLE  IF NOT EXISTS days (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , year " +
				"INTEGER, day INTEGER, adds INTEGER, reviews INTEGER, corrects INTEGER)");
		// Positions 0 id, 1 name, 2 label_color, 3 setting_id. Because name is UNIQUE, inserting
		// or renaming to a name already in use throws, which insertPackage and updatePackage turn
		// into false.
		db.execSQL("CREATE  TABLE  IF NOT EXISTS packages (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
				"name TEXT UNIQUE , label_color INTEGER, setting_id INTEGER DEFAULT 1)");
		// Package 0 is the default package, named from a string resource; the text is concatenated
		// straight into the SQL literal, so it must not contain a single quote.
		db.execSQL("INSERT INTO packages (id, name, label_color) VALUES ( 0, '" + G.appContext.getResources().getString(R.string.default_package) + "', " + defaultLabelColor + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS app_data (picture_drawn INTEGER , photo_taken INTEGER , audio_recorded INTEGER, sync_version INTEGER, card_version INTEGER)");
		// app_data gets one row, which the unfiltered UPDATEs and first-row reads on this table
		// depend on. sync_version starts at -1, the value hasSynced treats as never synced; fresh
		// installs start card_version at 2, while the version-8 upgrade step sets 1.
		db.execSQL("INSERT INTO app_data VALUES (0 , 0 , 0, -1, 2)");
		db.execSQL("CREATE  TABLE  IF NOT EXISTS multichoice_quiz (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , package_id INTEGER , package_name TEXT, date_created TEXT, question_number INTEGER, correct INTEGER DEFAULT 0, wrong INTEGER DEFAULT 0, done BOOL DEFAULT 0 )");
		db.execSQL("CREATE TABLE IF NOT EXISTS anki_card_extras (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, uid INTEGER, type INTEGER, media_id INTEGER, data TEXT, _action INTEGER, version INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS settings_group (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, name TEXT, font_size INTEGER, tts_lang TEXT, auto_pron INTEGER, justify INTEGER, center_text INTEGER, just_pic INTEGER)");
		// card_action, package_action, quiz_action and day_action queue local changes for the next
		// sync. The _action codes used in this class are 1 add, 2 update and 3 delete, and version
		// normally holds the current sync version plus one.
		db.execSQL("CREATE TABLE IF NOT EXISTS card_action (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, card_id INTEGER, _action INTEGER, version INTEGER DEFAULT 0, full_data BOOL DEFAULT 1)");
		db.execSQL("CREATE TABLE IF NOT EXISTS package_action (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, package_id INTEGER, _action INTEGER, version INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS quiz_action (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, quiz_type INTEGER, quiz_id INTEGER, version INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS day_action (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, day_id INTEGER, version INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS data_action (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, table_id INTEGER, row_id INTEGER, _action INTEGER, version INTEGER)");
	}

	/**
	 * Each step runs when oldVersion is below the version that introduced it, so a database
	 * several versions behind passes through every later step in ascending order; newVersion is
	 * never read.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version-1 database gets the default package row; label_color is left out here because
		// that column only arrives with the version-5 step below, whose DEFAULT then fills it.
		if (oldVersion == 1)
			db.execSQL("INSERT INTO packages (id, name) VALUES ( 0, '" + G.appContext.getResources().getString(R.string.default_package) + "')");
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE cards ADD image_front TEXT DEFAULT '' ");
			db.execSQL("ALTER TABLE cards ADD image_back TEXT DEFAULT '' ");
		}
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE cards ADD audio_front TEXT DEFAULT '' ");
			db.execSQL("ALTER TABLE cards ADD audio_back TEXT DEFAULT '' ");
		}
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE packages ADD label_color INTEGER DEFAULT " + defaultLabelColor + " ");
			// This creates app_data with only the three counter columns; the version-7 and
			// version-8 steps add sync_version and card_version to it, so they must stay after
			// this step.
			db.execSQL("CREATE TABLE IF NOT EXISTS app_data (picture_drawn INTEGER , photo_taken INTEGER , audio_recorded INTEGER)");
			db.execSQL("INSERT INTO app_data VALUES (0 , 0 , 0)");
		}
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE cards ADD quiz_question INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE cards ADD quiz_correct INTEGER DEFAULT 0");
			db.execSQL("CREATE  TABLE  IF NOT EXISTS multichoice_quiz (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , package_id INTEGER , package_name TEXT, date_created TEXT, question_number INTEGER, correct INTEGER DEFAULT 0, wrong INTEGER DEFAULT 0, done BOOL DEFAULT 0 )");
		}
		if (oldVersion < 7) {
			db.execSQL("ALTER TABLE app_data ADD sync_version INTEGER");
			// Existing rows get -1 so hasSynced reports false until a sync stores a real version.
			db.execSQL("UPDATE app_data SET sync_version = -1");
			db.execSQL("CREATE TABLE IF NOT EXISTS card_action (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, card_id INTEGER, _action INTEGER, version INTEGER DEFAULT 0, full_data BOOL DEFAULT 1)");
			db.execSQL("CREATE TABLE IF NOT EXISTS package_action (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, package_id INTEGER, _action INTEGER, version INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE IF NOT EXISTS quiz_action (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, quiz_type INTEGER, quiz_id INTEGER, version INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE IF NOT EXISTS day_action (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, day_id INTEGER, version INTEGER DEFAULT 0)");
		}
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE app_data ADD card_version INTEGER");
			db.execSQL("UPDATE app_data SET card_version = 1");
		}
		if (oldVersion < 9) {
			db.execSQL("ALTER TABLE cards ADD uid INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE cards ADD type INTEGER DEFAULT 0");
			// The cards columns added here and in the earlier steps are appended in the same order
			// onCreate declares them, which keeps positions 11 to 18 valid on upgraded databases.
			db.execSQL("ALTER TABLE packages ADD setting_id INTEGER DEFAULT 1");
			db.execSQL("UPDATE packages SET setting_id = 1");
			db.execSQL("CREATE TABLE IF NOT EXISTS anki_card_extras (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, uid INTEGER, type INTEGER, media_id INTEGER, data TEXT, _action INTEGER, version INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE IF NOT EXISTS settings_group (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, name TEXT, font_size INTEGER, tts_lang TEXT, auto_pron INTEGER, justify INTEGER, center_text INTEGER, just_pic INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS data_action (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, table_id INTEGER, row_id INTEGER, _action INTEGER, version INTEGER)");
		}
	}

	/**
	 * Returns -1 both for a never-synced database and when the row cannot be read; callers that
	 * tag actions with syncVersion + 1 then use 0.
	 */
	public int getSyncVersion() {
		int syncVersion = -1;
		Cursor cursor;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery("SELECT sync_version FROM app_data", null);
			cursor.moveToFirst();
			syncVersion = cursor.getInt(0);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return syncVersion;
	}

	/**
	 * Stores 0 rather than -1, so hasSynced still reports true afterwards.
	 */
	public void resetSyncVersion() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("UPDATE app_data SET sync_version = 0");
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSyncVersion(int version) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("UPDATE app_data SET sync_version = " + version);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one CardRecord per queued card action. The join starts from card_action, so an action
	 * whose card row is gone still yields a record, with its cards columns NULL, read as 0 by
	 * getInt and null by getString. card_id, _action and version are looked up by name because
	 * cards.* fills positions 0 to 18 and cards.id would be NULL for a deleted card.
	 */
	public List<CardRecord> getCardActions() {
		List<CardRecord> records = new ArrayList<>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT cards.*, card_action.card_id, card_action._action, card_action.version, card_action.full_data FROM card_action LEFT JOIN cards ON card_action.card_id = cards.id;", null);
			while (cursor.moveToNext()) {
				CardRecord record = new CardRecord();
				record.setCardId(cursor.getInt(cursor.getColumnIndex("card_id")));
				boolean fullData = cursor.getInt(cursor.getColumnIndex("full_data")) == 1;
				record.setFull(fullData);
				// Text and media are copied only for actions queued with full_data set; deck,
				// part, date, counters, package and state below are copied for every record.
				if (record.isFull()) {
					record.setFront(cursor.getString(3));
					record.setBack(cursor.getString(4));
					record.setFrontImage(cursor.getString(11));
					record.setBackImage(cursor.getString(12));
					record.setFrontAudio(cursor.getString(13));
					record.setBackAudio(cursor.getString(14));
				}
				record.setDeckId(cursor.getInt(1));
				record.setPart(cursor.getInt(2));
				record.setYear(cursor.getInt(5));
				record.setDay(cursor.getInt(6));
				record.setReviewCount(cursor.getInt(7));
				record.setCorrectCount(cursor.getInt(8));
				record.setPackageId(cursor.getInt(9));
				record.setState(cursor.getInt(10));
				record.setQuizCorrectCount(cursor.getInt(16));
				record.setQuizQuestionCount(cursor.getInt(15));
				record.setUserId(cursor.isNull(17) ? 0L : cursor.getLong(17));
				record.setType(cursor.isNull(18) ? 0 : cursor.getInt(18));
				record.setAction(cursor.getInt(cursor.getColumnIndex("_action")));
				record.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
				records.add(record);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * Queues an add action with full data for each id, all through one open database; an empty
	 * list just opens and closes it.
	 */
	public void queueCards(ArrayList<Integer> cardIds) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			for (int id : cardIds)
				SyncSql.recordCardAction(db, id, 1, true);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void queuePackages(ArrayList<Integer> packageIds) {
		try {
			// The sync version is read before opening the writable database because getSyncVersion
			// closes the shared connection when it returns.
			int syncVersion = getSyncVersion();
			SQLiteDatabase db = this.getWritableDatabase();
			for (int id : packageIds)
				db.execSQL("INSERT INTO package_action (package_id, _action, version) VALUES (" + id + " , 1 , " + (1 + syncVersion) + ")");
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getPackageColor(int packageId) {
		int color;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Reads column 2, label_color. An unknown id makes moveToFirst fail and getInt throw,
			// so the fixed fallback color below is returned.
			Cursor cursor = db.rawQuery("SELECT * FROM packages WHERE id = " + packageId, null);
			cursor.moveToFirst();
			color = cursor.getInt(2);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			color = -12748647;
		}
		return color;
	}

	public int[] getPackageStats(int packageId) {
		// -100 is passed as the quiz id to leave out, so every finished quiz of the package counts
		// unless one happens to have that id; the array has the same layout as getQuizStats.
		return getQuizStats(-100, packageId);
	}

	public void addDay(int year, int day) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Starts the day with all counters at zero; the highest id is then read as this row's
			// id so a day action can be queued for it.
			db.execSQL("INSERT INTO days (year, day, adds, reviews, corrects)  VALUES (" + year + ", " + day + ", 0, 0, " + "0)");
			Cursor cursor = db.rawQuery("SELECT id FROM days ORDER BY id DESC LIMIT 1", null);
			cursor.moveToFirst();
			int id = cursor.getInt(0);
			cursor.close();
			SyncSql.recordDayAction(db, id);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void incrementDailyAdds() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// The last row of this unordered SELECT is taken as the current day, so addDay must
			// already have run for today. With an empty table moveToLast fails, getInt throws and
			// nothing is written. The count is read and written back in two statements, e.g. adds
			// 3 becomes 4, and a day action is queued for that row.
			Cursor cursor = db.rawQuery("SELECT * FROM days", null);
			cursor.moveToLast();
			int id = cursor.getInt(0);
			int newValue = cursor.getInt(3) + 1;
			cursor.close();
			db.execSQL("UPDATE days SET adds = " + newValue + " WHERE id = " + id);
			SyncSql.recordDayAction(db, id);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void incrementDailyReviews() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Same read-and-write-back pattern as incrementDailyAdds, on column 4, reviews.
			Cursor cursor = db.rawQuery("SELECT * FROM days", null);
			cursor.moveToLast();
			int id = cursor.getInt(0);
			int newValue = cursor.getInt(4) + 1;
			cursor.close();
			db.execSQL("UPDATE days SET reviews = " + newValue + " WHERE id = " + id);
			SyncSql.recordDayAction(db, id);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void incrementDailyCorrects() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Same pattern on column 5, corrects.
			Cursor cursor = db.rawQuery("SELECT * FROM days", null);
			cursor.moveToLast();
			int id = cursor.getInt(0);
			int newValue = cursor.getInt(5) + 1;
			cursor.close();
			db.execSQL("UPDATE days SET corrects = " + newValue + " WHERE id = " + id);
			SyncSql.recordDayAction(db, id);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void incrementCardReview(int cardId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Reads column 7, review, and writes it back plus one. A missing card makes getInt
			// throw, so nothing is written and no action is queued. The update action carries no
			// full data because only a counter changed.
			Cursor cursor = db.rawQuery("SELECT * FROM cards WHERE id = " + cardId, null);
			cursor.moveToFirst();
			int newValue = cursor.getInt(7) + 1;
			cursor.close();
			db.execSQL("UPDATE cards SET review = " + newValue + " WHERE id = " + cardId);
			SyncSql.recordCardAction(db, cardId, 2, false);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void incrementCorrect(int cardId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Same as incrementCardReview but on column 8, correct.
			Cursor cursor = db.rawQuery("SELECT * FROM cards WHERE id = " + cardId, null);
			cursor.moveToFirst();
			int newValue = cursor.getInt(8) + 1;
			cursor.close();
			db.execSQL("UPDATE cards SET correct = " + newValue + " WHERE id = " + cardId);
			SyncSql.recordCardAction(db, cardId, 2, false);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int incrementPictureDrawn() {
		int newValue = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Returns the new total, e.g. 3 after the third drawing, or 0 if app_data could not be
			// read or written. The UPDATE has no WHERE clause and so relies on app_data holding a
			// single row.
			Cursor cursor = db.rawQuery("SELECT picture_drawn FROM app_data", null);
			cursor.moveToFirst();
			newValue = cursor.getInt(0) + 1;
			db.execSQL("UPDATE app_data SET picture_drawn = " + newValue);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newValue;
	}

	public int incrementPhotoTaken() {
		int newValue = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Same pattern as incrementPictureDrawn for the photo_taken counter.
			Cursor cursor = db.rawQuery("SELECT photo_taken FROM app_data", null);
			cursor.moveToFirst();
			newValue = cursor.getInt(0) + 1;
			db.execSQL("UPDATE app_data SET photo_taken = " + newValue);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newValue;
	}

	public int incrementAudioRecorded() {
		int newValue = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Same pattern for the audio_recorded counter.
			Cursor cursor = db.rawQuery("SELECT audio_recorded FROM app_data", null);
			cursor.moveToFirst();
			newValue = cursor.getInt(0) + 1;
			db.execSQL("UPDATE app_data SET audio_recorded = " + newValue);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newValue;
	}

	//////Reports
	public ArrayList<PackageInfo> getPackageSummaries() {
		// Builds one PackageInfo per package row, in query order, from its id, name, label color
		// and a card count taken from a second query on cards.
		SQLiteDatabase db;
		Cursor cursor, cursor2=null;
		ArrayList<PackageInfo> packages = new ArrayList<>();
		PackageInfo info;
		try{
			db = this.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM packages", null);
			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				int packageId = cursor.getInt(0);
				cursor2 = db.rawQuery("SELECT id FROM cards WHERE package_id = " + packageId, null);
				info = new PackageInfo(packageId, cursor.getString(1), cursor2.getCount(), cursor.getInt(2));
				packages.add(info);
			}
			if(cursor2 != null)
				cursor2.close();
			cursor.close();
			db.close();
		} catch(Exception e){
			e.printStackTrace();
		}
		return packages;
	}

	public ArrayList<Integer> getDueCardIdsInPackage(int packageId) {
		ArrayList<Integer> dueCardIds = new ArrayList<>();
		SQLiteDatabase db;
		Cursor cursor = null;

		try {
			db = this.getReadableDatabase();

			// Collects ids of cards sitting in part 1 of every numbered deck, highest deck first,
			// so cards further along the box come earlier; 999 means all packages. Graduated cards
			// are never included because the loop stops at G.numberOfDecks. A failed query returns
			// null rather than an empty list.
			for(int i = G.numberOfDecks; i >= 1; i--) {
				if(packageId == 999)
					cursor = db.rawQuery("SELECT * FROM cards WHERE deck = " + i + " AND part = 1", null);
				else
					cursor = db.rawQuery("SELECT * FROM cards WHERE deck = " + i +" AND part = 1 AND package_id = " + packageId, null);
				cursor.moveToFirst();
				for(int j = 0; j < cursor.getCount(); j++){
					dueCardIds.add(cursor.getInt(0));
					cursor.moveToNext();
				}
			}
			if(cursor != null) cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			dueCardIds = null;
		}
		return dueCardIds;
	}

	public ArrayList<Integer> getGraduatedCardIds(int packageId) {
		ArrayList<Integer> cardIds = new ArrayList<>();
		SQLiteDatabase db;
		Cursor cursor;

		try {
			db = this.getReadableDatabase();

			// A card is graduated once its deck exceeds G.numberOfDecks; advanceCard puts it there
			// when it moves past the last deck.
			cursor = db.rawQuery("SELECT id FROM cards WHERE deck > " + G.numberOfDecks
					+ " AND package_id = " + packageId, null);

			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				cardIds.add(cursor.getInt(0));  // add card number to the array
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardIds;
	}

	public ArrayList<WordCard> getCardsByPackageAndSort(int packageId, int sortBy) {
		SQLiteDatabase db;
		Cursor cursor;
		String query = "";
		// sortBy codes: 21 front A to Z ignoring case, 20 front Z to A, 11 oldest id first, 10
		// newest id first. Any other value adds no ORDER BY and leaves the order to SQLite.
		switch(sortBy) {
			case 21:
				query = " ORDER BY front COLLATE NOCASE ASC";
				break;
			case 20:
				query = " ORDER BY front COLLATE NOCASE DESC";
				break;
			case 11:
				query = " ORDER BY id ASC";
				break;
			case 10:
				query = " ORDER BY id DESC";
				break;
		}
		ArrayList<WordCard> cards = new ArrayList<>();
		WordCard card;
		String packageSummaryQuery;
		// Negative ids and 999 both drop the package filter, so graduated cards from every package
		// are returned.
		if(packageId >= 0 && packageId != 999)
			packageSummaryQuery = " AND package_id = " + packageId;
		else
			packageSummaryQuery = "";
		try {
			db = this.getReadableDatabase();

			// Only graduated cards are listed, because of the deck > G.numberOfDecks condition.
			cursor = db.rawQuery("SELECT id, front, back FROM cards WHERE deck > "
					+ G.numberOfDecks + packageSummaryQuery + query, null);

			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				card = new WordCard(cursor.getInt(0), cursor.getString(1), cursor.getString(2));  // add card number to the array
				cards.add(card);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cards;
	}

	public ArrayList<WordCard> getPackageCardsSorted(int packageId, int sortBy) {
		SQLiteDatabase db;
		Cursor cursor;
		String query = "";
		// Unlike getCardsByPackageAndSort, cards from every deck are returned, graduated or not;
		// the sortBy codes are the same.
		switch(sortBy) {
			case 21:
				query = " ORDER BY front COLLATE NOCASE ASC";
				break;
			case 20:
				query = " ORDER BY front COLLATE NOCASE DESC";
				break;
			case 11:
				query = " ORDER BY id ASC";
				break;
			case 10:
				query = " ORDER BY id DESC";
				break;
		}
		ArrayList<WordCard> cards = new ArrayList<>();
		WordCard card;
		try {
			db = this.getReadableDatabase();

			// 999 stands for all packages, the whole box.
			if(packageId == 999)
				cursor = db.rawQuery("SELECT id, front, back FROM cards" + query, null);
			else
				cursor = db.rawQuery("SELECT id, front, back FROM cards WHERE package_id = " + packageId + query, null);

			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				card = new WordCard(cursor.getInt(0), cursor.getString(1), cursor.getString(2));  // add card number to the array
				cards.add(card);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cards;
	}

	public int getPackageCardCount(int packageId) {
		SQLiteDatabase db;
		Cursor cursor;
		int cardCount = 0;
		try {
			db = this.getReadableDatabase();
			String query = "SELECT * FROM cards WHERE package_id = " + packageId;
			// 999 counts every card in the box; otherwise only the given package.
			if(packageId == 999)
				query = "SELECT * FROM cards";
			cursor = db.rawQuery(query, null);
			cardCount = cursor.getCount();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardCount;
	}

	public int countCardsInDeck(int deck) {
		SQLiteDatabase db;
		Cursor cursor;
		int cardCount = 0;
		try {
			// Counts the deck across all packages, including every part.
			String query = "SELECT * FROM cards WHERE deck = " + deck;
			db = this.getReadableDatabase();
			cursor = db.rawQuery(query, null);
			cardCount = cursor.getCount();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardCount;
	}

	public int countCardsInDeckAndPackage(int deck, int packageId) {
		Cursor cursor;
		int cardCount = 0;
		try {
			// Counts one deck, in every part, within a single package.
			String query = "SELECT id FROM cards WHERE deck = " + deck + " AND package_id = " + packageId;
			cursor = this.getReadableDatabase().rawQuery(query, null);
			cardCount = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardCount;
	}

	public int countQuizzesInPackage(int packageId) {
		int count = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// COUNT covers unfinished quizzes too, unlike getQuizStats, which only sums rows with
			// done = 1.
			Cursor cursor = db.rawQuery("SELECT COUNT(id) FROM multichoice_quiz WHERE package_id = " + packageId, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public ArrayList<Integer> getCardIdsInPackage(int packageId) {
		ArrayList<Integer> cardIds = new ArrayList<>();
		SQLiteDatabase db;
		Cursor cursor;
		try {
			db = this.getReadableDatabase();
			// Every card of the package regardless of deck or part, in the order SQLite returns
			// them.
			cursor = db.rawQuery("SELECT id FROM cards WHERE package_id = " + packageId, null);
			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				cardIds.add(cursor.getInt(0));  // add card number to the array
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardIds;
	}

	public ArrayList<Integer> getFirstDeckCardIds(int packageId) {
		ArrayList<Integer> cardIds = new ArrayList<>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Deck 1 in any part, including part 0, where new and reset cards land.
			Cursor cursor = db.rawQuery("SELECT id FROM cards WHERE deck = 1 AND package_id = " + packageId, null);
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); i++) {
				cardIds.add(cursor.getInt(0));
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardIds;
	}

	/**
	 * @return Cards of a deck grouped by part; cards of part 0 come last.
	 */
	public ArrayList<ArrayList<WordCard>> getDeckCards(int deck) {
		// The outer list holds one inner list per non-empty part, parts 1 up to G.deckParts[deck -
		// 1] ascending, then part 0, so an outer index is not a part number. getDeckPartsWithCards
		// returns the matching part numbers in the same order. deck is 1-based; 0 makes
		// G.deckParts[-1] throw, and the caught exception leaves the list empty.
		ArrayList<ArrayList<WordCard>> deckCards = new ArrayList<>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			for(int part = 1; part <= G.deckParts[deck - 1]; part++) {
				Cursor cursor = db.rawQuery(
						"SELECT id, front, back FROM cards WHERE deck = " + deck + " AND part = " + part,
						null);
				if(cursor.getCount() > 0) {
					ArrayList<WordCard> partCards = new ArrayList<>();
					for(int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						WordCard card = new WordCard(cursor.getInt(0), cursor.getString(1), cursor.getString(2));  // add card number to the array
						partCards.add(card);
					}
					deckCards.add(partCards);
				}
			}
			Cursor cursor = db.rawQuery("SELECT id, front, back FROM cards WHERE deck = " + deck + " AND part = 0", null);
			if(cursor.getCount() > 0) {
				ArrayList<WordCard> partCards = new ArrayList<>();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					WordCard card = new WordCard(cursor.getInt(0), cursor.getString(1), cursor.getString(2));  // add card number to the array
					partCards.add(card);
				}
				deckCards.add(partCards);
			}
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return deckCards;
	}

	public ArrayList<ArrayList<WordCard>> getDeckCardsInPackage(int deck, int packageId) {
		// Package-filtered twin of getDeckCards; its groups line up with the part numbers from
		// getDeckPartsInPackage for the same deck and package.
		ArrayList<ArrayList<WordCard>> deckCards = new ArrayList<>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			for(int part = 1; part <= G.deckParts[deck - 1]; part++) {
				Cursor cursor = db.rawQuery(
						"SELECT id, front, back FROM cards WHERE deck = " + deck + " AND part = " + part + " AND package_id = " + packageId,
						null);
				if(cursor.getCount() > 0) {
					ArrayList<WordCard> partCards = new ArrayList<>();
					for(int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						WordCard card = new WordCard(cursor.getInt(0), cursor.getString(1), cursor.getString(2));  // add card number to the array
						partCards.add(card);
					}
					deckCards.add(partCards);
				}
			}
			Cursor cursor = db.rawQuery("SELECT id, front, back FROM cards WHERE deck = " + deck + " AND part = 0 AND package_id = " + packageId, null);
			if(cursor.getCount() > 0) {
				ArrayList<WordCard> partCards = new ArrayList<>();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					WordCard card = new WordCard(cursor.getInt(0), cursor.getString(1), cursor.getString(2));  // add card number to the array
					partCards.add(card);
				}
				deckCards.add(partCards);
			}
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return deckCards;
	}

	public void updateCardMedia(int id, String imageFront, String imageBack, String audioFront, String audioBack) {
		try {
			// Bound parameters mean file names containing quotes need no escaping.
			String query = "UPDATE cards SET image_front = ? , image_back = ? , audio_front = ? , audio_back = ? WHERE id = ?";
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(query, new Object[]{imageFront, imageBack, audioFront, audioBack, id});
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds cards sharing the same front and day; the one with most reviews of each group is kept out of the result.
	 */
	public ArrayList<Integer> getDuplicateCardIds() {
		ArrayList<Integer> ids = new ArrayList<>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Each result row is one front and day pair that occurs on more than one card.
			Cursor cursor = db.rawQuery("SELECT front, day, COUNT(*) FROM cards GROUP BY front, day HAVING COUNT(*) > 1;", null);
			Cursor duplicates = null;
			while(cursor.moveToNext()) {
				String front = cursor.getString(0);
				int day = cursor.getInt(1);
				duplicates = db.rawQuery("SELECT id, review FROM cards WHERE front = ? AND day = ?",
						new String[]{front, String.valueOf(day)});
				int keepId = -1;
				int lastReview = -1;
				while(duplicates.moveToNext()) {
					int id = duplicates.getInt(0);
					ids.add(id);
					// Strict greater-than keeps the first row seen among equal top review counts.
					// For example, ids 4 (2 reviews), 9 (5) and 12 (5) keep 9 and return 4 and 12.
					if(duplicates.getInt(1) > lastReview) {
						lastReview = duplicates.getInt(1);
						keepId = id;
					}
				}
				// Integer.valueOf makes remove drop the element equal to keepId; passing a plain
				// int would remove by list index instead.
				ids.remove(Integer.valueOf(keepId));
			}
			if(duplicates != null) duplicates.close();
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	/**
	 * First every card in part i moves to part i - 1 for i from 2 to maxParts. The ascending order
	 * means no card moves twice, and part 1 cards stay, joined by the former part 2. Then part 0
	 * cards of deck i go to part G.deckParts[i - 1]. For example, with G.deckParts[i - 1] equal to
	 * 3, parts 1, 2, 3 and 0 become 1, 1, 2 and 3.
	 */
	public void renumberDeckParts() {
		int[] temp = G.deckParts;
		Arrays.sort(temp);
		// temp is sorted ascending, so with G.numberOfDecks entries its element at G.numberOfDecks
		// - 1 is the largest part count.
		int maxParts = temp[G.numberOfDecks - 1];
		SQLiteDatabase db;
		for(int i = 2; i <= maxParts; i++) {
			// Each step opens the database, catches its own failure and reports it to Sentry, so
			// one failed step does not stop the remaining ones.
			try {
				db = this.getWritableDatabase();
				// The cards are queued with the same condition before the UPDATE, because
				// afterwards that condition would select different rows.
				SyncSql.queueCardsWhere(db, "part = " + i);
				db.execSQL("UPDATE cards SET part = " + (i - 1) + " WHERE part = " + i);
				db.close();
			} catch(Exception e) {
				e.printStackTrace();
				Sentry.captureException(e);
			}
		}
		for(int i = 1; i <= G.numberOfDecks; i++) {
			try {
				db = this.getWritableDatabase();
				// Again queued before the UPDATE; part 0 cards of this deck are the ones about to
				// be moved.
				SyncSql.queueCardsWhere(db, "Deck = " + i + " AND part = 0");
				db.execSQL("UPDATE cards SET part = " + G.deckParts[i - 1] + " WHERE Deck = " + i + " AND part = 0");
				db.close();
			} catch(Exception e) {
				e.printStackTrace();
				Sentry.captureException(e);
			}
		}
	}

	public void reassignPackageCards(int packageId, int toPackageId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Queued first for the same reason as in renumberDeckParts; only cards move, and the
			// source package row itself is kept.
			SyncSql.queueCardsWhere(db, "package_id = " + packageId);
			db.execSQL("UPDATE cards SET package_id = " + toPackageId + " WHERE package_id = " + packageId);
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void closeDatabase() {
		try {
			// Obtains the helper's shared connection only in order to close it.
			SQLiteDatabase db = this.getReadableDatabase();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Integer> getDeckPartsInPackage(int deck, int packageId) {
		// Lists the parts of the deck that hold cards of the package, ascending from 1, with 0
		// last if it has cards, in the same order as getDeckCardsInPackage.
		ArrayList<Integer> deckParts = new ArrayList<>();                // possible deckParts in the deck
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor;
			for(int part = 1; part <= G.deckParts[deck - 1]; part++) {
				cursor = db.rawQuery("SELECT id FROM cards WHERE deck = " + deck + " AND part = " + part + " AND package_id = " + packageId, null);
				if(cursor.getCount() > 0)            // exists
					deckParts.add(part);
			}
			cursor = db.rawQuery("SELECT id FROM cards WHERE deck = " + deck + " AND part = 0 AND package_id = " + packageId, null);
			if(cursor.getCount() > 0)                // exists.     Decks in the front of the box
				deckParts.add(0);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deckParts;
	}

	public ArrayList<Integer> getDeckPartsWithCards(int deck) {
		// Same as getDeckPartsInPackage without the package filter; matches the grouping of
		// getDeckCards.
		ArrayList<Integer> deckParts = new ArrayList<>();                // deckParts available to show
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor;
			for(int part = 1; part <= G.deckParts[deck - 1]; part++) {
				cursor = db.rawQuery("SELECT id FROM cards WHERE deck = " + deck + " AND part = " + part, null);
				if(cursor.getCount() > 0)            // exists
					deckParts.add(part);
			}
			cursor = db.rawQuery("SELECT id FROM cards WHERE deck = " + deck + " AND part = 0", null);
			if(cursor.getCount() > 0)                // exists.       Decks in the front of the box
				deckParts.add(0);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deckParts;
	}

	/**
	 * Adds a new card to the first deck.
	 *
	 * @return True if successful.
	 */
	public boolean insertCard(String front, String back, int packageId,
							  String frontImage, String backImage, String frontAudio, String backAudio) {
		String query;
		try {
			SQLiteDatabase db;
			// New cards start in deck 1, part 0, stamped with PersianCalendar's current year and
			// day and zero review and correct counts.
			int[] dateInfo = PersianCalendar.getTodayYearAndDay();
			query = "INSERT INTO cards (deck, part, front, back, year, day, review, correct, package_id, image_front,"
					+ " image_back, audio_front, audio_back)" +
					" VALUES ( 1, 0, ? , ? , ?, ?, 0, 0, ?, ? , ? , ? , ? )";
			db = this.getWritableDatabase();
			db.execSQL(query, new Object[]{front, back, dateInfo[0], dateInfo[1], packageId,
					frontImage, backImage, frontAudio, backAudio});

			// The last row of this id query is taken as the card just inserted, and a full add
			// action is queued for it.
			Cursor cursor = db.rawQuery("SELECT id FROM cards", null);
			cursor.moveToLast();
			int id = cursor.getInt(0);
			cursor.close();
			SyncSql.recordCardAction(db, id, 1, true);
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public String[] getPackageNames() {
		SQLiteDatabase db;
		Cursor cursor;
		String packageNames[];
		try {
			db = this.getReadableDatabase();
			// Names come out in packages query order; getDefaultPackageName uses index 0 as its
			// fallback. An empty array is returned on failure.
			cursor = db.rawQuery("SELECT * FROM packages", null);
			cursor.moveToFirst();
			packageNames = new String[cursor.getCount()];
			for(int i = 0; i < cursor.getCount(); i++) {
				packageNames[i] = cursor.getString(1);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			packageNames = new String[0];
		}

		return packageNames;
	}

	public int getPackageIdByName(String name) {
		int packageId;
		SQLiteDatabase db;
		Cursor cursor;
		String query;
		try {
			db = this.getReadableDatabase();
			query = "SELECT * FROM packages WHERE name = ? ";
			// The name is bound as a parameter and compared with =, a case-sensitive match; -1 is
			// returned when no row matches, since moveToFirst fails and getInt throws.
			cursor = db.rawQuery(query, new String[]{name});
			cursor.moveToFirst();
			packageId = cursor.getInt(0);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			packageId = -1;
		}

		return packageId;
	}

	public String getPackageName(int packageId) {
		SQLiteDatabase db;
		Cursor cursor;
		String name;
		try {
			db = this.getReadableDatabase();
			// "" is returned when no package has this id.
			cursor = db.rawQuery("SELECT * FROM packages WHERE id = " + packageId, null);
			cursor.moveToFirst();
			name = cursor.getString(1);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			name = "";
		}

		return name;
	}


	public String getDefaultPackageName() {
		String name;
		try {
			int cardId;
			// getLastCardId returns 0 for an empty cards table, so a fresh box falls back to the
			// first package name; otherwise the package of the last card returned is the default.
			// A null name from getCardPackageName also falls back to the first package.
			cardId = getLastCardId();
			if(cardId == 0) {       // newly loaded database
				name = getPackageNames()[0];
			} else {
				name = getCardPackageName(cardId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			name = null;
		}
		return name == null ? getPackageNames()[0] : name;
	}

	/**
	 * Checks if the given front is repetitive or not!
	 *
	 * @return False if there is another card with the same front; otherwise true
	 */
	public boolean isFrontUnique(String front) {
		SQLiteDatabase db;
		Cursor cursor;
		boolean unique;
		try {
			// Quotes are doubled inside the SQL literal, so don't becomes 'don''t'. The comparison
			// is case-sensitive. On any failure true is returned, treating the front as unique.
			db = this.getReadableDatabase();
			String query = "SELECT id FROM cards WHERE front = '"
					+ front.replace("'", "''") // makes it safe for query
					+ "'";
			cursor = db.rawQuery(query, null);
			unique = (cursor.getCount() <= 0);
			cursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
		return unique;
	}

	public boolean isFrontUniqueInPackage(String front, int packageId) {
		SQLiteDatabase db;
		Cursor cursor;
		boolean unique;
		try {
			db = this.getReadableDatabase();
			// Same check restricted to one package; here too a failure reports the front as
			// unique.
			String query = "SELECT id FROM cards WHERE front = '"
					+ front.replace("'", "''") // makes it safe for query
					+ "' AND package_id = " + packageId;
			cursor = db.rawQuery(query, null);
			unique = (cursor.getCount() <= 0);
			cursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
		return unique;
	}

	public int getCardCount() {
		SQLiteDatabase db;
		Cursor cursor;
		int cardCount = 0;
		try {
			db = this.getReadableDatabase();
			// Counts every card, graduated ones included.
			String query = "SELECT * FROM cards";
			cursor = db.rawQuery(query, null);
			cardCount = cursor.getCount();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardCount;
	}

	/**
	 * Deletes a card together with its media files and queues the deletion for sync.
	 */
	public void deleteCard(int cardId) {
		try {
			// The row is read before deleting because the media file names and the type come from
			// it. Media names are resolved relative to AppConstants.imagesPath and audiosPath, and
			// each file is deleted only if it exists.
			WordCard card = getCard(cardId);
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("DELETE FROM cards WHERE id = " + cardId);
			if(!card.frontImage.isEmpty()) {
				File file = new File(AppConstants.imagesPath, card.frontImage);
				if(file.exists()) file.delete();
			}
			if(!card.backImage.isEmpty()) {
				File file = new File(AppConstants.imagesPath, card.backImage);
				if(file.exists()) file.delete();
			}
			if(!card.frontAudio.isEmpty()) {
				File file = new File(AppConstants.audiosPath, card.frontAudio);
				if(file.exists()) file.delete();
			}
			if(!card.backAudio.isEmpty()) {
				File file = new File(AppConstants.audiosPath, card.backAudio);
				if(file.exists()) file.delete();
			}
			// 5 is the type setCardUid writes together with a uid; for such cards the CardStore
			// entries under that uid are removed too.
			boolean fromRemote = card.type == 5;
			if(fromRemote)
				CardStore.removeCardActions(card.uid);
			// A delete action without full data is queued, since there is no content left to send.
			SyncSql.recordCardAction(db, cardId, 3, false);
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike deleteCard, only rows are removed and delete actions queued; media files and
	 * CardStore entries are left in place.
	 */
	public void deleteCards(ArrayList<Integer> cardIds) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			for(int id : cardIds) {
				db.execSQL("DELETE FROM cards WHERE id = " + id);
				SyncSql.recordCardAction(db, id, 3, false);
			}
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteOrphanActions() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// The LEFT JOIN gives a NULL packages.id for add actions whose package row no longer
			// exists; only those queued adds are dropped.
			Cursor cursor = db.rawQuery("SELECT packages.id, package_action.id FROM package_action LEFT JOIN packages " +
					"ON package_action.package_id = packages.id WHERE package_action._action = 1;", null);
			while(cursor.moveToNext()) {
				if(cursor.isNull(0))
					db.execSQL("DELETE FROM package_action WHERE id = " + cursor.getInt(1));
			}
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void pruneCardActions(ArrayList<Integer> inUse) {
		try {
			// Read before opening the writable database because getSyncVersion closes the shared
			// connection.
			int version = getSyncVersion();
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT card_id FROM card_action", null);
			while(cursor.moveToNext()) {
				int id = cursor.getInt(0);
				// Card actions for ids in inUse are re-tagged with the next sync version and full
				// data; all others are deleted. Afterwards every package, day and quiz action is
				// cleared. A card id with several action rows is processed once per row, with the
				// same outcome each time.
				if(inUse.contains(id))
					db.execSQL("UPDATE card_action SET version = " + (version + 1) + ", full_data = 1 WHERE card_id = " + id);
				else
					db.execSQL("DELETE FROM card_action WHERE card_id = " + id);
			}
			db.execSQL("DELETE FROM package_action;");
			db.execSQL("DELETE FROM day_action;");
			db.execSQL("DELETE FROM quiz_action;");
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Integer> getAllCardIds() {
		ArrayList<Integer> cardIds = new ArrayList<>();
		SQLiteDatabase db;
		Cursor cursor;
		try {
			db = this.getReadableDatabase();
			String query = "SELECT id FROM cards";
			cursor = db.rawQuery(query, null);
			// Returns an empty list both for an empty table and on failure.
			while (cursor.moveToNext())
				cardIds.add(cursor.getInt(0));
			cursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cardIds;
	}

	public ArrayList<Integer> getAllPackageIds() {
		ArrayList<Integer> packageIds = new ArrayList<>();
		SQLiteDatabase db;
		Cursor cursor;
		try {
			db = this.getReadableDatabase();
			String query = "SELECT id FROM packages";
			cursor = db.rawQuery(query, null);
			// Every package id, the default package 0 included.
			while (cursor.moveToNext())
				packageIds.add(cursor.getInt(0));
			cursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return packageIds;
	}

	public List<PackageEntry> getPackageActions() {
		List<PackageEntry> records = new ArrayList<>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// One PackageEntry per queued package action. The LEFT JOIN keeps actions for deleted
			// packages, whose name reads null. package_id, _action and version are read by name
			// because they follow the packages.* columns at positions 0 to 3.
			Cursor cursor = db.rawQuery("SELECT packages.*, package_action.package_id, package_action._action, package_action.version FROM package_action LEFT JOIN packages ON package_action.package_id = packages.id;", null);
			while (cursor.moveToNext()) {
				PackageEntry record = new PackageEntry();
				record.setPackageId(cursor.getInt(cursor.getColumnIndex("package_id")));
				record.setName(cursor.getString(1));
				record.setLessonCount(cursor.getInt(2));
				record.setSettingId(cursor.getInt(3));
				record.setAction(cursor.getInt(cursor.getColumnIndex("_action")));
				record.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
				records.add(record);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}

	public List<MultiQuiz> getQuizActions() {
		List<MultiQuiz> records = new ArrayList<>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Positions 0 to 7 are the multichoice_quiz columns (id, package_id, package_name,
			// date_created, question_number, correct, wrong, done), then 8 quiz_type and 9
			// version; date_created is stored as the record's description.
			Cursor cursor = db.rawQuery("SELECT multichoice_quiz.*, quiz_action.quiz_type, quiz_action.version FROM quiz_action LEFT JOIN multichoice_quiz ON quiz_action.quiz_id = multichoice_quiz.id", null);
			while (cursor.moveToNext()) {
				MultiQuiz record = new MultiQuiz();
				record.setQuizId(cursor.getInt(0));
				record.setPackageId(cursor.getInt(1));
				record.setPackageName(cursor.getString(2));
				record.setDescription(cursor.getString(3));
				record.setQuestionNumber(cursor.getInt(4));
				record.setCorrectCount(cursor.getInt(5));
				record.setWrongCount(cursor.getInt(6));
				record.setDoneCount(cursor.getInt(7));
				record.setVersion(cursor.getInt(9));
				records.add(record);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}

	public List<DayRecord> getDayActions() {
		List<DayRecord> records = new ArrayList<>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Positions 0 to 5 are the days columns and 6 is the action's version; the days id is
			// stored through setDeckId.
			Cursor cursor = db.rawQuery("SELECT days.*, day_action.version FROM day_action LEFT JOIN days ON day_action.day_id = days.id", null);
			while (cursor.moveToNext()) {
				DayRecord record = new DayRecord();
				record.setDeckId(cursor.getInt(0));
				record.setYear(cursor.getInt(1));
				record.setDay(cursor.getInt(2));
				record.setAdded(cursor.getInt(3));
				record.setReviewed(cursor.getInt(4));
				record.setCorrect(cursor.getInt(5));
				record.setVersion(cursor.getInt(6));
				records.add(record);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}

	public void bumpActionVersions(int version) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Every pending action in all four queues is re-tagged with version + 1, e.g. 7 after
			// version 6, without removing any row.
			db.execSQL("UPDATE card_action SET version = " + (version + 1));
			db.execSQL("UPDATE package_action SET version = " + (version + 1));
			db.execSQL("UPDATE day_action SET version = " + (version + 1));
			db.execSQL("UPDATE quiz_action SET version = " + (version + 1));
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void queueAllCardsForSync() {
		// Queues every card as a full add; together with queuePackagesForSync, queueDaysForSync
		// and queueQuizzesForSync this enqueues the whole database for the next sync.
		ArrayList<Integer> allCardIds = getAllCardIds();
		queueCards(allCardIds);
	}

	public void queuePackagesForSync() {
		ArrayList<Integer> allPackageIds = getAllPackageIds();
		queuePackages(allPackageIds);
	}

	public void queueDaysForSync() {
		try {
			// Read before opening the writable database, for the same reason as in queuePackages.
			int syncVersion = getSyncVersion();
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT id FROM days", null);
			while(cursor.moveToNext()) {
				int id = cursor.getInt(0);
				db.execSQL("INSERT INTO day_action (day_id, version) VALUES (?, ?)", new Object[]{id, syncVersion + 1});
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void queueQuizzesForSync() {
		try {
			int syncVersion = getSyncVersion();
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT id FROM multichoice_quiz", null);
			while(cursor.moveToNext()) {
				int id = cursor.getInt(0);
				// quiz_type 1 is the same type createQuiz passes to recordQuizAction.
				db.execSQL("INSERT INTO quiz_action (quiz_type, quiz_id, version) VALUES (?, ?, ?)", new Object[]{1, id, syncVersion + 1});
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends all cards of a deck back to the first deck.
	 */
	public void resetDeck(int deck) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Every card of the deck is queued before the UPDATE moves it, since afterwards the
			// condition would no longer match those cards.
			SyncSql.queueCardsWhere(db, "deck = " + deck);
			db.execSQL("UPDATE cards SET deck = 1 , part = 0 WHERE deck = " + deck);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves a card to the given deck.
	 */
	public void moveCardTo(int cardId, int deck) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// The part is reset to 0, where a card enters its deck; an update action without full
			// data is queued.
			db.execSQL("UPDATE cards SET deck = " + deck
					+ " , part = 0 WHERE id = " + cardId);
			SyncSql.recordCardAction(db, cardId, 2, false);
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Moves a card up one deck.
	 *
	 * @return True if the card has left the last deck.
	 */
	public boolean advanceCard(int cardId) {
		boolean result = false;
		Cursor cursor;
		int currentDeck;
		SQLiteDatabase db;
		try {
			db = this.getWritableDatabase();
			// Reads column 1, deck, and writes deck + 1 with part 0. With 5 decks, a card in deck
			// 5 moves to 6 and true is returned, since it is now graduated. A missing card makes
			// getInt throw, so false is returned and nothing changes.
			cursor = db.rawQuery("SELECT * FROM cards WHERE id = " + cardId, null);
			cursor.moveToFirst();
			currentDeck = cursor.getInt(1);
			cursor.close();
			db.execSQL("UPDATE cards SET deck = " + (currentDeck + 1) + " , part = " + 0 + " WHERE id = " + cardId);
			SyncSql.recordCardAction(db, cardId, 2, false);
			db.close();
			if(currentDeck == G.numberOfDecks)
				result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Moves a card one deck down, never below deck 1.
	 */
	public void demoteCard(int cardId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT deck FROM cards WHERE id = " + cardId, null);
			cursor.moveToFirst();
			int currentDeck = cursor.getInt(0);    // e.g. 5
			// For example deck 5 becomes 4, while deck 1 stays 1; either way the card lands in
			// part 0.
			db.execSQL("UPDATE cards SET deck = " + (currentDeck == 1 ? 1 : (currentDeck - 1)) + " , part = " + 0 + " WHERE id = " + cardId);
			SyncSql.recordCardAction(db, cardId, 2, false);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetCard(int cardId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Puts the card in deck 1, part 0 and queues an update; the body is the same as
			// sendCardToFirstDeck.
			db.execSQL("UPDATE cards SET deck = 1 , part = 0 WHERE id = " + cardId);
			SyncSql.recordCardAction(db, cardId, 2, false);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendCardToFirstDeck(int cardId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Same statements as resetCard.
			db.execSQL("UPDATE cards SET deck = 1 , part = 0 WHERE id = " + cardId);
			SyncSql.recordCardAction(db, cardId, 2, false);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void moveCardToPackage(int cardId, int packageId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Only the package changes; the update is queued without full data.
			db.execSQL("UPDATE cards SET package_id = " + packageId + " WHERE id = " + cardId);
			SyncSql.recordCardAction(db, cardId, 2, false);
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setPackageSetting(int packageId, int settingId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// The change is queued as a package update, code 2.
			db.execSQL("UPDATE packages SET setting_id = " +
					settingId + " WHERE id = " + packageId);
			SyncSql.recordPackageAction(db, packageId, 2);
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setCardUid(int cardId, long uid) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Type 5 marks the card as carrying a uid; deleteCard reads it to decide whether to
			// remove CardStore entries. No sync action is queued here.
			db.execSQL("UPDATE cards SET uid = " + uid + ", type = 5 WHERE id = " + cardId);
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Flips {@link WordCard} front and back so they swap!
	 */
	public void flipCard(int cardId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			Cursor cursor;
			cursor = db.rawQuery("SELECT * FROM cards WHERE id = " + cardId, null);
			cursor.moveToFirst();
			String front = cursor.getString(3);
			String back = cursor.getString(4);
			String imageFront = cursor.getString(11);
			String imageBack = cursor.getString(12);
			String audioFront = cursor.getString(13);
			String audioBack = cursor.getString(14);

			String query = "UPDATE cards SET front = ? , back = ? , image_front = ? , image_back = ? , audio_front = ? , audio_back = ?"
					+ " WHERE id = ?";

			// The swap is done in one UPDATE with bound parameters, so running it twice restores
			// the card. A full-data update is queued because the content changed.
			db.execSQL(query, new Object[]{back, front, imageBack, imageFront, audioBack, audioFront, cardId});
			SyncSql.recordCardAction(db, cardId, 2, true);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Changes {@link WordCard} front, back and package!
	 */
	public boolean updateCard(int cardId, String front, String back, int packageId) {
		boolean result = false;
		try {
			SQLiteDatabase db;
			// Front and back are embedded as quoted literals with quotes doubled, so it's becomes
			// 'it''s'. true is returned only when both the UPDATE and the queuing finished without
			// an exception.
			String query = "UPDATE cards SET front = '"
					+ front.replace("'", "''") + "' , back = '"
					+ back.replace("'", "''") + "' , package_id = "
					+ packageId + " WHERE id = " + cardId;

			db = this.getWritableDatabase();
			db.execSQL(query);
			SyncSql.recordCardAction(db, cardId, 2, true);
			db.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @return The card, or null if it could not be read.
	 */
	public WordCard getCard(int cardId) {
		SQLiteDatabase db;
		Cursor cursor;
		// Only id, texts, media, package, type and uid are filled from the row. If the read fails,
		// for example for an unknown id, null is returned instead of this placeholder.
		WordCard card = new WordCard(0, null, null);
		try {
			db = this.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM cards WHERE id = " + cardId, null);
			cursor.moveToFirst();
			card.id = cardId;
			card.front = cursor.getString(3);
			card.back = cursor.getString(4);
			card.frontImage = cursor.getString(11);
			card.backImage = cursor.getString(12);
			card.frontAudio = cursor.getString(13);
			card.backAudio = cursor.getString(14);
			card.packageId = cursor.getInt(9);
			card.type = cursor.isNull(18) ? 0 : cursor.getInt(18);
			card.uid = cursor.isNull(17) ? 0L : cursor.getLong(17);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			card = null;
		}
		return card;
	}

	public int getCardDeck(int cardId) {
		int deck = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Returns 0 when the card does not exist.
			Cursor cursor = db.rawQuery("SELECT * FROM cards WHERE id = " + cardId, null);
			cursor.moveToFirst();
			deck = cursor.getInt(1);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deck;
	}

	public String getCardPackageName(int cardId) {
		String packageName = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM cards WHERE id = " + cardId, null);
			cursor.moveToFirst();
			// The name is fetched through getPackageName from column 9; null is returned when the
			// card does not exist.
			String name = getPackageName(cursor.getInt(9));
			cursor.close();
			db.close();
			packageName = name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}

	public String getCardFront(int cardId) {
		String front;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM cards WHERE id = " + cardId, null);
			cursor.moveToFirst();
			// "No answer" is returned when the card cannot be read.
			front = cursor.getString(3);
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
			front = "No answer";
		}
		return front;
	}

	public String getCardBack(int cardId) {
		String back;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM cards WHERE id = " + cardId, null);
			cursor.moveToFirst();
			// Same as getCardFront but locates back by column name rather than position.
			back = cursor.getString(cursor.getColumnIndex("back"));
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
			back = "No answer";
		}
		return back;
	}

	public int countGraduatedCards() {
		SQLiteDatabase db;
		Cursor cursor;
		int cardCount = 0;
		try {
			db = this.getReadableDatabase();
			// Graduated cards across all packages.
			String query = "SELECT * FROM cards WHERE deck > " + G.numberOfDecks;
			cursor = db.rawQuery(query, null);
			cardCount = cursor.getCount();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardCount;
	}

	public int countGraduatedCardsInPackage(int packageId) {
		SQLiteDatabase db;
		Cursor cursor;
		int cardCount = 0;
		try {
			db = this.getReadableDatabase();
			String query = "SELECT * FROM cards WHERE deck > " + G.numberOfDecks
					+ " AND package_id = " + packageId;
			cursor = db.rawQuery(query, null);
			cardCount = cursor.getCount();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardCount;
	}

	public int countDueCards(int packageId) {
		SQLiteDatabase db;
		Cursor cursor;
		int cardCount = 0;
		try {
			String query;
			// Due means part 1 of a numbered deck, the same rule getDueCardIdsInPackage uses; 999
			// counts all packages.
			if(packageId == 999)
				query = "SELECT * FROM cards WHERE deck <= " + G.numberOfDecks + " AND part = " + 1;
			else
				query= "SELECT * FROM cards WHERE deck <= " + G.numberOfDecks
						+ " AND part = " + 1 + " AND package_id = " + packageId;
			db = this.getReadableDatabase();
			cursor = db.rawQuery(query, null);
			cardCount = cursor.getCount();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cardCount;
	}

	public int sumReviewsInPackage(int packageId) {
		SQLiteDatabase db;
		Cursor cursor;
		int sum = 0;
		try {
			db = this.getReadableDatabase();
			// SUM over no matching rows is NULL, which getInt reads as 0, so an empty package
			// gives 0.
			cursor = db.rawQuery("SELECT SUM(review) FROM cards WHERE package_id = " + packageId, null);
			cursor.moveToFirst();
			sum = cursor.getInt(0);
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return sum;
	}

	public int countTodayCards(int packageId) {
		SQLiteDatabase db;
		Cursor cursor;
		int count = 0;

		// Today is taken as the Gregorian year and day-of-year from Calendar and matched against
		// the cards' year and day columns.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		try {
			db = this.getReadableDatabase();
			cursor = db.rawQuery(
					"SELECT COUNT(id) FROM cards WHERE day = " + day + " AND year = " + year + " AND package_id = " + packageId
					, null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public ArrayList<Integer> getTodayCardIds(int packageId) {
		SQLiteDatabase db;
		Cursor cursor;
		ArrayList<Integer> ids = new ArrayList<>();

		// Same date rule as countTodayCards, returning ids instead of a count.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		try {
			db = this.getReadableDatabase();
			cursor = db.rawQuery(
					"SELECT id FROM cards WHERE day = " + day + " AND year = " + year + " AND package_id = " + packageId
					, null);
			while(cursor.moveToNext())
				ids.add(cursor.getInt(0));
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	public int sumCorrectInPackage(int packageId) {
		SQLiteDatabase db;
		Cursor cursor;
		int sum = 0;
		try {
			db = this.getReadableDatabase();
			// As in sumReviewsInPackage, an empty package sums to NULL and reads as 0.
			cursor = db.rawQuery("SELECT SUM(correct) FROM cards WHERE package_id = " + packageId, null);
			cursor.moveToFirst();
			sum = cursor.getInt(0);
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return sum;
	}

	public boolean hasDay(int year, int day) {
		boolean result = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT id FROM days WHERE year = " + year + " AND day = " + day, null);
			// moveToFirst is true exactly when at least one days row has this year and day.
			result = cursor.moveToFirst();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean hasSynced() {
		int syncVersion;
		Cursor cursor = null;
		boolean result = false;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery("SELECT sync_version FROM app_data", null);
			// Only -1 counts as not synced; a missing row or a read failure also gives false.
			if(cursor.moveToFirst()) {
				syncVersion = cursor.getInt(0);
				if(syncVersion != -1) result = true;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int[] getDayNumbers() {
		int result[] = {};
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// getDayNumbers, getDailyAdds, getDailyReviews and getDailyCorrects return columns 2
			// to 5 in the same row order. Each runs its own query, so index i refers to the same
			// day in all four as long as days does not change between the calls. An empty array is
			// returned on failure.
			Cursor cursor = db.rawQuery("SELECT * FROM days", null);
			int itemCount = cursor.getCount();
			cursor.moveToFirst();
			result = new int[itemCount];
			for(int i = 0; i < itemCount; i++) {
				result[i] = cursor.getInt(2);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = new int[0];
		}

		return result;
	}

	public int[] getDailyAdds() {
		int result[] = {};
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM days", null);
			int itemCount = cursor.getCount();
			cursor.moveToFirst();
			result = new int[itemCount];
			for(int i = 0; i < itemCount; i++) {
				result[i] = cursor.getInt(3);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = new int[0];
		}

		return result;
	}

	public int[] getDailyReviews() {
		int result[] = {};
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM days", null);
			int itemCount = cursor.getCount();
			cursor.moveToFirst();
			result = new int[itemCount];
			for(int i = 0; i < itemCount; i++) {
				result[i] = cursor.getInt(4);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = new int[0];
		}

		return result;
	}

	public int[] getDailyCorrects() {
		int result[] = {};
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM days", null);
			int itemCount = cursor.getCount();
			cursor.moveToFirst();
			result = new int[itemCount];
			for(int i = 0; i < itemCount; i++) {
				result[i] = cursor.getInt(5);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = new int[0];
		}

		return result;
	}

	/**
	 * Review counts of the last weeks laid out as a 4x7 grid; unused cells of the current week stay -1.
	 */
	public int[][] getReviewHeatmap() {
		// Rows run from 0, three weeks back, to 3, the current week. Past days with no days row
		// read 0.
		int[][] data = new int[4][7];
		for(int i = 0; i < 7; i++)
			data[3][i] = -1;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Calendar dayPointer = Calendar.getInstance();
			dayPointer.setFirstDayOfWeek(Calendar.SATURDAY);
			// DAY_OF_WEEK is 1 for Sunday up to 7 for Saturday, and setFirstDayOfWeek does not
			// change it. The formula gives 1 on Saturday, 2 on Sunday and up to 7 on Friday, the
			// position of today in a Saturday-first week.
			int todayIndex = dayPointer.get(Calendar.DAY_OF_WEEK) % 7 + 1;
			// The number of days filled: today's partial week plus three full weeks, e.g. 24 on a
			// Monday, where todayIndex is 3.
			int lastCellIndex = todayIndex + 7 * 3;
			Calendar calendar = Calendar.getInstance();
			Cursor cursor = null;
			for(int i = 0; i < lastCellIndex; i++) {
				// Walking back one day per step, index starts at 7 - todayIndex for today and
				// grows by one each day; index / 7 counts weeks up from the bottom row and index %
				// 7 gives the column. On a Monday, today lands at row 3 column 4, Sunday at column
				// 5, Saturday at column 6 and the previous Friday at row 2 column 0, leaving
				// columns 0 to 3 of row 3 at -1.
				int index = (7 - todayIndex) + i;
				int gridX = index / 7;
				int gridY = (3 - gridX);
				int gridInner = index % 7;
				// Each day is looked up by Gregorian year and day-of-year.
				cursor = db.rawQuery("SELECT reviews FROM days WHERE year = " + calendar.get(Calendar.YEAR) + " AND day = " + calendar.get(Calendar.DAY_OF_YEAR), null);
				data[gridY][gridInner] = cursor.moveToFirst() ? cursor.getInt(0) : 0;
				calendar.add(Calendar.DAY_OF_YEAR, -1);
			}
			if(cursor != null) cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Adds a reversed copy of a card (front and back swapped) to the given package.
	 */
	public void copyCard(int cardId, int packageId) {
		Cursor cursor;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			cursor = db.rawQuery("SELECT * FROM cards WHERE id = " + cardId, null);
			cursor.moveToFirst();
			// The source row is read first; its front and back fields are then written to the
			// opposite sides of the new card.
			String front = cursor.getString(3);
			String back = cursor.getString(4);
			String imageFront = cursor.getString(11);
			String imageBack = cursor.getString(12);
			String audioFront = cursor.getString(13);
			String audioBack = cursor.getString(14);
			cursor.close();

			int[] persianDate = PersianCalendar.getTodayYearAndDay();
			String query = "INSERT INTO cards (deck, part, front, back, year, day, review, correct, package_id, image_front,"
					+ " image_back, audio_front, audio_back) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			// The copy starts in deck 1, part 0 with today's Persian date and zero counters; the
			// original card is untouched.
			db.execSQL(query, new Object[]{1, 0, back, front, persianDate[0],
							persianDate[1], 0, 0, packageId, imageBack, imageFront, audioBack, audioFront});
			// The last row of this id query is taken as the copy, which is queued as a full add.
			cursor = db.rawQuery("SELECT id FROM cards", null);
			cursor.moveToLast();
			int id = cursor.getInt(0);
			cursor.close();

			SyncSql.recordCardAction(db, id, 1, true);

			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean insertPackage(String name, int labelColor) {
		// Null and empty names are rejected before touching the database. A name already in use
		// fails the UNIQUE constraint and returns false.
		if(name == null) return false;
		if(name.equals("")) return false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("INSERT INTO packages (name, label_color) VALUES (?, ?)", new Object[]{name, labelColor});
			// The last row of this id query is taken as the new package and queued as an add.
			Cursor cursor = db.rawQuery("SELECT id FROM packages", null);
			cursor.moveToLast();
			SyncSql.recordPackageAction(db, cursor.getInt(0), 1);
			cursor.close();
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes a package and all of its cards.
	 */
	public void deletePackage(int packageId) {
		Cursor cursor;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// The package row goes first; each of its cards is then removed through deleteCard,
			// which also deletes media files and queues card deletes.
			db.execSQL("DELETE FROM packages WHERE id = " + packageId);
			cursor = db.rawQuery("SELECT id FROM cards WHERE package_id = " + packageId, null);
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); i++) {
				deleteCard(cursor.getInt(0));
				cursor.moveToNext();
			}
			// deleteCard closes the helper's shared connection, so it is fetched again before
			// queuing the package delete.
			db = this.getWritableDatabase();
			SyncSql.recordPackageAction(db, packageId, 3);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean updatePackage(int packageId, String name, int backgroundColor) {
		// Same name rules as insertPackage; renaming to another package's name fails the UNIQUE
		// constraint and returns false.
		if(name == null) return false;
		if(name.equals("")) return false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("UPDATE packages SET name = ? , label_color = ? WHERE id = ?",
					new Object[]{name, backgroundColor, packageId});
			SyncSql.recordPackageAction(db, packageId, 2);
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public int[] getPackageIds() {
		int ids[] = {};
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Package ids in query order, or an empty array on failure.
			Cursor cursor = db.rawQuery("SELECT * FROM packages", null);
			cursor.moveToFirst();
			ids = new int[cursor.getCount()];
			for(int i = 0; i < cursor.getCount(); i++) {
				ids[i] = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			ids = new int[0];
		}
		return ids;
	}

	public int getLastCardId() {
		int id = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// An empty table makes moveToLast fail and getInt throw, so 0 is returned;
			// getDefaultPackageName treats 0 as an empty box.
			Cursor cursor = db.rawQuery("SELECT id FROM cards", null);
			cursor.moveToLast();
			int lastId = cursor.getInt(0);
			cursor.close();
			db.close();
			id = lastId;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return id;
	}

	public void convertColorTags() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Only backs containing one of the four color placeholders are rewritten through
			// FormatUtils.replacePlaceholderColors. Quotes are doubled first because the result
			// goes back inside a quoted SQL literal. No sync action is queued.
			Cursor cursor = db.rawQuery("SELECT id, back FROM cards WHERE back LIKE '%color=\"phraseType\">%' OR back LIKE '%color=\"category\">%' OR back LIKE '%color=\"keyWord\">%' OR back LIKE '%color=\"phonetic\">%'", null);
			while(cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String back = cursor.getString(1).replace("'", "''");
				back = FormatUtils.replacePlaceholderColors(back);
				db.execSQL("UPDATE cards SET back = '" + back + "' WHERE id = " + id);
			}
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void replaceNewlinesWithBreaks() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// CHAR(10), the newline character, becomes <br> in the fronts and backs of every card;
			// no sync actions are queued.
			String query = "UPDATE cards SET front = REPLACE(front, CHAR(10), '<br>')";
			db.execSQL(query);
			query = "UPDATE cards SET back = REPLACE(back, CHAR(10), '<br>')";
			db.execSQL(query);
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public int[] getQuizStats(int testId, int packageId) {
		int[] data = new int[4];
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Sums finished quizzes of the package, leaving out testId: [0] questions, [1]
			// correct, [2] wrong, [3] number of quizzes. Two quizzes of 10/7/3 and 20/15/5 give
			// {30, 22, 8, 2}. The array stays all zeros on failure.
			Cursor cursor = db.rawQuery("SELECT question_number, correct, wrong FROM multichoice_quiz WHERE id != " + testId + " AND package_id = " + packageId + " AND done = 1", null);
			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				data[0] += cursor.getInt(0);
				data[1] += cursor.getInt(1);
				data[2] += cursor.getInt(2);
			}
			data[3] = cursor.getCount();
			cursor.close();
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public void insertSyncedDay(JSONObject object) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// A received day is inserted under its server id only if that id is free; an existing
			// row with the id is left unchanged. day and adds arrive as strings and are stored in
			// INTEGER columns.
			Cursor cursor = db.rawQuery("SELECT id FROM days WHERE id = " + object.getInt("user_day_id"), null);
			if(!cursor.moveToFirst()) {
				db.execSQL("INSERT INTO days (id, year, day, adds, reviews, corrects ) VALUES (?, ?, ?, ?, ?, ?)",
						new Object[]{object.getInt("user_day_id"), object.getInt("year"), object.getString("day"),
								object.getString("adds"), object.getInt("reviews"), object.getInt("corrects")});
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insertSyncedQuiz(JSONObject object, int syncVersion) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT COUNT(id) FROM multichoice_quiz WHERE id = "
					+ object.getInt("user_quiz_id"), null);
			// When the received id is already taken locally, SyncSql.moveQuizId runs before the
			// row with that id is inserted; if the id is still taken, the insert fails on the
			// primary key and the exception is caught.
			if(cursor.moveToFirst() && cursor.getInt(0) > 0)
				SyncSql.moveQuizId(db, object.getInt("user_quiz_id"), syncVersion);
			db.execSQL("INSERT INTO multichoice_quiz (id, package_id, package_name, date_created, question_number, correct, wrong, done) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[]{object.getInt("user_quiz_id"), object.getInt("package_id"),
							object.getString("package_name"), object.getString("date_created"),
							object.getInt("question_number"), object.getInt("correct"), object.getInt("wrong"),
							object.getInt("done")});
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a card change received from sync; act is 1 for add, 2 for update and 3 for delete.
	 */
	public void applySyncedCard(JSONObject object, int syncVersion) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT COUNT(id) FROM cards WHERE id = "
					+ object.getInt("user_card_id"), null);
			int action = object.getInt("act");
			// Branches where a local card already has the received id.
			if(cursor.moveToFirst() && cursor.getInt(0) > 0) {
				// A received add is skipped when a card with the same front exists; otherwise the
				// local card is moved with SyncSql.moveCardId before the received one is inserted
				// under that id.
				if(action == 1) {
					if(!SyncSql.hasCardWithFront(db, object.getString("front"))) {
						SyncSql.moveCardId(db, object.getInt("user_card_id"), syncVersion);
						SyncSql.insertCard(db, object);
					}
				} else if(action == 2) {
					// When the local card has a pending action and no card shares the received
					// front, both are kept by moving the local card and inserting the received
					// one; otherwise the local row is overwritten.
					if(SyncSql.hasPendingCardAction(db, object.getInt("user_card_id"))
							&& !SyncSql.hasCardWithFront(db, object.getString("front"))) {
						SyncSql.moveCardId(db, object.getInt("user_card_id"), syncVersion);
						SyncSql.insertCard(db, object);
					} else {
						// Fronts and backs of type 5 cards are stored as received; all others pass
						// through HtmlFormatter.formatHtml first. uid and type are not part of
						// this UPDATE.
						db.execSQL("UPDATE cards SET deck = ?, part = ?, front = ?, back = ?, year = ?, day = ?, review = ?, correct = ?, package_id = ?, starred = ?, image_front = ?, image_back = ?, audio_front = ?, audio_back = ?, quiz_question = ?, quiz_correct = ? WHERE id = ?",
								new Object[]{object.getInt("deck"), object.getInt("part"),
										object.getInt("type") == 5 ? object.getString("front")
												: HtmlFormatter.formatHtml(G.appContext, object.getString("front")),
										object.getInt("type") == 5 ? object.getString("back")
												: HtmlFormatter.formatHtml(G.appContext, object.getString("back")),
										object.getInt("year"), object.getInt("day"), object.getInt("review"),
										object.getInt("correct"), object.getInt("package_id"), object.getInt("starred"),
										object.getString("image_front"), object.getString("image_back"),
										object.getString("audio_front"), object.getString("audio_back"),
										object.getInt("quiz_question"), object.getInt("quiz_correct"),
										object.getInt("user_card_id")});
						// The overwrite itself is queued as a full-data update.
						SyncSql.recordCardAction(db, object.getInt("user_card_id"), 2, true);
					}
				} else if(action == 3) {
					// A pending local change with a front not found elsewhere survives the remote
					// delete by moving to another id; otherwise the row and its queued card
					// actions are deleted, and CardStore entries are removed when CardUidLookup
					// knows a uid for the id.
					if(SyncSql.hasPendingCardAction(db, object.getInt("user_card_id"))
							&& !SyncSql.hasCardWithFront(db, object.getString("front"))) {
						SyncSql.moveCardId(db, object.getInt("user_card_id"), syncVersion);
					} else {
						if(CardUidLookup.hasUid(object.getInt("user_card_id")))
							CardStore.removeCardActions(CardUidLookup.getUid(object.getInt("user_card_id")));
						db.execSQL("DELETE FROM cards WHERE id = " + object.getInt("user_card_id"));
						db.execSQL("DELETE FROM card_action WHERE card_id = " + object.getInt("user_card_id"));
					}
				}
			} else if(action != 3) {
				SyncSql.insertCard(db, object);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a package change received from sync; act is 1 for add, 2 for update and 3 for delete.
	 */
	public void applySyncedPackage(JSONObject object, int syncVersion) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT COUNT(id) FROM packages WHERE id = "
					+ object.getInt("user_package_id"), null);
			int action = object.getInt("act");
			// Branches where a local package already has the received id.
			if(cursor.moveToFirst() && cursor.getInt(0) > 0) {
				if(action == 1) {
					// The local package is moved to another id first; the received package is then
					// merged into a package of the same name or inserted.
					SyncSql.movePackageId(db, object.getInt("user_package_id"), syncVersion);
					if(SyncSql.hasPackageNamed(db, object.getString("name")))
						SyncSql.updatePackage(db, object);
					else
						SyncSql.insertPackage(db, object);
				} else if(action == 2) {
					// With a pending local package action it is handled like an add; otherwise
					// name, color and setting are overwritten and no action is queued.
					if(SyncSql.hasPendingPackageAction(db, object.getInt("user_package_id"))) {
						SyncSql.movePackageId(db, object.getInt("user_package_id"), syncVersion);
						if(SyncSql.hasPackageNamed(db, object.getString("name")))
							SyncSql.updatePackage(db, object);
						else
							SyncSql.insertPackage(db, object);
					} else {
						db.execSQL("UPDATE packages SET name = ?, label_color = ?, setting_id = ? WHERE id = ?",
								new Object[]{object.getString("name"), object.getInt("label_color"),
										object.getInt("setting_id"), object.getInt("user_package_id")});
					}
				} else if(action == 3) {
					// A pending local change keeps the package by moving its id; otherwise the row
					// and its queued package actions are deleted. Cards of that package are not
					// touched here.
					if(SyncSql.hasPendingPackageAction(db, object.getInt("user_package_id"))) {
						SyncSql.movePackageId(db, object.getInt("user_package_id"), syncVersion);
					} else {
						db.execSQL("DELETE FROM packages WHERE id = " + object.getInt("user_package_id"));
						db.execSQL("DELETE FROM package_action WHERE package_id = " + object.getInt("user_package_id"));
					}
				}
			} else if(action != 3) {
				if(SyncSql.hasPackageNamed(db, object.getString("name")))
					SyncSql.updatePackage(db, object);
				else
					SyncSql.insertPackage(db, object);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int createQuiz(int packageId, int cardCount) {
		int id = 0;
		try {
			String packageName = getPackageName(packageId);
			SQLiteDatabase db = this.getWritableDatabase();
			int[] todayIndices = PersianCalendar.getTodayYearAndDay();
			// date_created is year and day joined by a dash, so year 10 and day 45 give "10-45".
			String date = String.valueOf(todayIndices[0]) + "-" + String.valueOf(todayIndices[1]);
			String query = "INSERT INTO multichoice_quiz (package_id, package_name, date_created, question_number) VALUES (?, ?, ?, ?)";
			db.execSQL(query, new Object[]{packageId, packageName, date, cardCount});
			// The highest id is read back as the new quiz, queued as quiz type 1 and returned; 0
			// is returned on failure.
			Cursor cursor = db.rawQuery("SELECT id FROM multichoice_quiz ORDER BY id DESC LIMIT 1", null);
			cursor.moveToFirst();
			id = cursor.getInt(0);
			SyncSql.recordQuizAction(db, 1, id);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public void recordQuizAnswer(int testId, boolean isCorrect) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// The increment happens inside SQL, so no read is needed; no sync action is queued.
			if(isCorrect)
				db.execSQL("UPDATE multichoice_quiz SET correct = correct + 1 WHERE id = " + testId);
			else
				db.execSQL("UPDATE multichoice_quiz SET wrong = wrong + 1 WHERE id = " + testId);
			db.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void recordCardQuizAnswer(int cardId, boolean isCorrect) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// quiz_question always rises by one and quiz_correct only on a correct answer, so 3/2
			// becomes 4/3 or 4/2.
			db.execSQL("UPDATE cards SET quiz_question = quiz_question + 1 , quiz_correct = quiz_correct + "
					+ (isCorrect ? 1 : 0) + " WHERE id = " + cardId);
			db.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public int[] getQuizResult(int testId) {
		int data[] = new int[3];
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// The quiz is marked done before its counts are read, so getQuizStats includes it from
			// then on. The array holds questions, correct and wrong, and stays all zeros on
			// failure.
			String query = "UPDATE multichoice_quiz SET done = 1 WHERE id = " + testId;
			db.execSQL(query);
			query = "SELECT question_number, correct, wrong FROM multichoice_quiz WHERE id = " + testId;
			Cursor cursor = db.rawQuery(query, null);
			cursor.moveToFirst();
			data[0] = cursor.getInt(0);
			data[1] = cursor.getInt(1);
			data[2] = cursor.getInt(2);
			cursor.close();
			db.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return data;
	}

	public ArrayList<Integer> getCardIdsExcluding(ArrayList<Integer> cardIds) {
		ArrayList<Integer> cards = new ArrayList<>();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "SELECT id FROM cards";
			// Returns every card id not in the given list, in table order; contains is a linear
			// search on the list for each row.
			Cursor cursor = db.rawQuery(query, null);
			int id;
			while (cursor.moveToNext()) {
				id = cursor.getInt(0);
				if(!cardIds.contains(id))
					cards.add(id);
			}
			cursor.close();
			db.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return cards;
	}

	public ArrayList<WordCard> getSortedCards(int sortBy) {
		SQLiteDatabase db;
		Cursor cursor;
		String query="";
		// Same sortBy codes as getCardsByPackageAndSort; the clause has no leading space because
		// the SELECT string below ends with one.
		switch(sortBy) {
			case 21:
				query = "ORDER BY front COLLATE NOCASE ASC";
				break;
			case 20:
				query = "ORDER BY front COLLATE NOCASE DESC";
				break;
			case 11:
				query = "ORDER BY id ASC";
				break;
			case 10:
				query = "ORDER BY id DESC";
				break;
		}
		ArrayList<WordCard> cards = new ArrayList<>();
		WordCard card;
		try {
			db = this.getReadableDatabase();

			// Lists every card in the box, all decks and packages.
			cursor = db.rawQuery("SELECT id, front, back FROM cards " + query, null);

			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				card = new WordCard(cursor.getInt(0), cursor.getString(1), cursor.getString(2));  // add card number to the array
				cards.add(card);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cards;
	}
}
