/*
 * Persists a fixed set of value-object classes in one SQLite database, one table per class named
 * by its simple class name with one column per public field. A static registry, filled once from
 * the class list, supplies table names and fields to every method, so table creation, reads and
 * writes all walk the same field arrays. Writes turn each field into text with convertToString and
 * put it in ContentValues. Reads run a query and let getFromCursor build instances by reflection,
 * turning each column back with convertFromString. Every public operation first calls checkDB,
 * which opens the shared handle on demand, so cleanup can close it and the next call reopens it.
 */
package cemm.vmc.app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import cemm.vmc.app.events.RecurringEvent;
import cemm.vmc.app.model.vo.Condition;
import cemm.vmc.app.model.vo.IdVo;
import cemm.vmc.app.model.vo.ImmunizationSchedule;
import cemm.vmc.app.model.vo.MedicalAnimation;
import cemm.vmc.app.model.vo.Settings;
import cemm.vmc.app.model.vo.TaskTimestamp;
import cemm.vmc.app.model.vo.User;
import cemm.vmc.app.model.vo.lists.CheckList;
import cemm.vmc.app.model.vo.lists.CheckListItem;
import cemm.vmc.app.model.vo.lists.CheckListItemGroup;
import cemm.vmc.app.model.vo.rx.DrugName;
import cemm.vmc.app.model.vo.rx.DrugSelection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.base.BaseLocal;

public class VMCOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Literal text that rows written by earlier versions hold for null non-number fields; it reads
	 * back as null (false for Boolean), except in String fields.
	 */
	public static final String NULL = "null";
	
	// When changing the database version, the system will call the onUpgrade method.
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "VMC";
	
	/**
	 * Keyed by registered class; the value is the simple name, e.g. User.class maps to "User",
	 * used as the table name in every statement.
	 */
	private static HashMap<Class<?>, String> tableNames = new HashMap<Class<?>, String>();
	/**
	 * Holds Class.getFields() per class: public fields only, inherited ones included, so the id
	 * from IdVo is among them and becomes the primary key column.
	 */
	private static HashMap<Class<?>, Field[]> tableFields = new HashMap<Class<?>, Field[]>();
	/**
	 * Only classes listed here get a table and a registry entry; a class missing from it has no
	 * table name. The anonymous subclass fills itself in an instance initializer.
	 */
	private static List<Class<?>> classes = new ArrayList<Class<?>>() {
		private static final long serialVersionUID = 1L;
		{
			add(Settings.class);
			add(User.class);
			add(Condition.class);
			add(MedicalAnimation.class);
			add(CheckList.class);
			add(CheckListItem.class);
			add(CheckListItemGroup.class);
			add(ImmunizationSchedule.class);
			add(DrugName.class);
			add(DrugSelection.class);
			add(RecurringEvent.class);
            add(TaskTimestamp.class);
		}
    };
	/**
	 * Static so the registry is built once per process, however many helpers are created.
	 */
	private static Boolean initialized = false;
	
	/**
	 * Shared by every method; null until checkDB or an onCreate/onUpgrade callback sets it, and
	 * reset to null by cleanup.
	 */
	private SQLiteDatabase db = null;
	
	public VMCOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Fills the registry before the first open; checkDB then calls getWritableDatabase, which
		// runs onCreate on a fresh database or onUpgrade when DATABASE_VERSION has been raised.
		initialize();
		checkDB();
	}
	
	/**
	 * Returns the registry list itself, so changes made through it alter the list that onCreate
	 * and onUpgrade walk.
	 */
	public List<Class<?>> getRegisteredClasses() {
		return classes;
	}
	
	private static void initialize() {
		if (initialized) return;
		initialized = true;
		for (int i = 0; i < classes.size(); i++) {
			Class<?> clazz = classes.get(i);
			tableNames.put(clazz, clazz.getSimpleName());
			tableFields.put(clazz, clazz.getFields());
		}
	}
	
	/**
	 * Ending an open transaction here without setTransactionSuccessful rolls its changes back; any
	 * error is only logged, and db is cleared either way so the next checkDB opens a fresh handle.
	 */
	public void cleanup() {
		try {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
				Log.d(this.getClass().getCanonicalName(), "DB is open = " + db.isOpen());
			}
		}
		catch (Exception e) {
			Log.e(this.getClass().getCanonicalName(), "Cannot cleanup database");
		}
		db = null;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// getWritableDatabase calls this before checkDB has stored the handle, so it is assigned
		// here for buildTableForClass to use.
		this.db = db;
		// Also fills the registry, so table building does not depend on the constructor having
		// done so.
		initialize();
		for (int i = 0; i < classes.size(); i++) {
			buildTableForClass(classes.get(i));
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// As in onCreate, this.db is not yet assigned during the first getWritableDatabase call.
		this.db = db;
		addNewTablesAndProperties();
	}
	
	/**
	 * Runs the same CREATE TABLE for every class; for a table that already exists the statement
	 * fails and buildTableForClass only logs it, so just classes without a table gain one and
	 * existing tables keep their columns.
	 */
	private void addNewTablesAndProperties() {
		for (int i = 0; i < classes.size(); i++) {
			buildTableForClass(classes.get(i));
		}
	}
	
	private Boolean checkDB() {
		// Opens lazily, e.g. after cleanup has set db to null.
		if (db == null) {
			db = this.getWritableDatabase();
		}	
		// A closed handle makes every caller skip its work and return its empty default (null, 0
		// or false).
		return db.isOpen();
	}
	
	
	/**
	 * Builds one CREATE TABLE from the field names; e.g. fields id, name and age give "CREATE
	 * TABLE User (id INTEGER PRIMARY KEY, name, age);". Only the id column gets a type, so it
	 * aliases the SQLite rowid. Any failure, such as an existing table, is logged and the class is
	 * skipped.
	 */
	private void buildTableForClass(Class<?> clazz) {
		try {
			if (clazz == null) return;
			
			String name = tableNames.get(clazz);
			ArrayList<String> array = new ArrayList<String> ();
			String strSQL = "CREATE TABLE " + name + " (";
			Field[] fields = tableFields.get(clazz);
			
			// populate table fields
			for (int i = 0; i < fields.length; i++) {
				String fieldName = fields[i].getName();
				// A field named id in any letter case becomes the key, whereas addIdVo skips only
				// a field named exactly id.
				if (fieldName.equalsIgnoreCase("id")) {
					fieldName = fieldName + " INTEGER PRIMARY KEY";
				}
				array.add(fieldName);
			}

			int size = array.size();
			for (int i = 0; i < size; i++) {
				strSQL += array.get(i);

				if (i != size - 1) {
					strSQL += ", ";
				}
			}
			strSQL += ");";
			db.execSQL(strSQL);
		}
		catch (Exception ex) {
			Log.e(this.getClass().getCanonicalName(), ex.toString());
		}	
	}

	/**
	 * Binds the id as a query argument; returns the first matching row, or null when nothing
	 * matches or the database is not open, since casting null gives null.
	 */
	public <T extends IdVo> T getIdVo(long id, Class<T> clazz) {	
		IdVo idVo = null;
		if (checkDB()) {
			Cursor cur = db.query(tableNames.get(clazz), null, "id=?", new String[]{String.valueOf(id)}, null, null, null);		
			ArrayList<IdVo> idVoArray = getFromCursor(cur, clazz);
			tryClose(cur);
			if (idVoArray != null && idVoArray.size() > 0) {
				idVo = idVoArray.get(0);
			}
		}
		return clazz.cast(idVo);
	}
	
	/**
	 * Same as the id lookup but with the caller's where clause and ? arguments; with several
	 * matches only the first row in query order is returned.
	 */
	public <T extends IdVo> T getIdVo(String whereClause, String[] whereArgs, Class<T> clazz) {
		IdVo idVo = null;
		if (checkDB()) {
			Cursor cur = db.query(tableNames.get(clazz), null, whereClause, whereArgs, null, null, null);		
			ArrayList<IdVo> idVoArray = getFromCursor(cur, clazz);
			tryClose(cur);
			if (idVoArray != null && idVoArray.size() > 0) {
				idVo = idVoArray.get(0);
			}
		}
		return clazz.cast(idVo);
	}
	
	/**
	 * COUNT(*) returns a single row, so the result comes from column 0; where is appended after
	 * WHERE with its ? placeholders bound to whereArgs. Returns 0 when the database is closed or
	 * the query throws.
	 */
	public long getIdVoCount(Class<?> clazz, String where, String[] whereArgs) {
		long result = 0L;
		if (!checkDB()) {
			return result;
		}
		String tableName = tableNames.get(clazz);
		String strWhere = "";
		if (where != null && where.length() > 0) {
			strWhere = " WHERE " + where;
		}

		try {			
			Cursor cur = db.rawQuery("SELECT COUNT(*) FROM " + tableName + strWhere, whereArgs);
			cur.moveToFirst();
			if (cur.isAfterLast()) {
				result = 0L;
			}
			else {			
				result = cur.getLong(0);
				tryClose(cur);
			}
		}
		catch (Exception ex) {
			Log.e(this.getClass().getCanonicalName(), ex.toString());
		}
		return result;
	}
	
	/**
	 * All rows of the class's table; an empty table gives an empty list, but a closed database
	 * gives null.
	 */
	public ArrayList<IdVo> getIdVos(Class<?> clazz) {
		ArrayList<IdVo> idVoArray = null;
		if (checkDB()) {
			Cursor cur = db.query(tableNames.get(clazz), null, null, null, null, null, null);		
			idVoArray = getFromCursor(cur, clazz);
			tryClose(cur);
			if (idVoArray == null || idVoArray.size() == 0) {		
				idVoArray = new ArrayList<IdVo>();
			}
		}
		return idVoArray;
	}
	
	public ArrayList<IdVo> getIdVos(Class<?> clazz, String whereClause, String[] whereArgs) {
		return getIdVos(clazz, whereClause, whereArgs, null);
	}
	
	/**
	 * A null whereClause selects all rows, and a null orderBy leaves the order to SQLite.
	 */
	public ArrayList<IdVo> getIdVos(Class<?> clazz, String whereClause, String[] whereArgs, String orderBy) {
		ArrayList<IdVo> idVoArray = null;
		if (checkDB()) {
			Cursor cur = db.query(tableNames.get(clazz), null, whereClause, whereArgs, null, null, orderBy);		
			idVoArray = getFromCursor(cur, clazz);
			tryClose(cur);
			
			if (idVoArray == null || idVoArray.size() == 0) {		
				idVoArray = new ArrayList<IdVo>();
			}
		}
		return idVoArray;
	}
	
	/**
	 * Single insert outside addIdVos; returns the object with its new id, or null if the insert
	 * failed.
	 */
	public <T extends IdVo> T addIdVo(IdVo idVo, Class<T> clazz) {
		return clazz.cast(addIdVo(idVo, clazz, false));
	}
	
	/**
	 * Leaves the id column out so SQLite assigns the rowid, then writes that rowid into idVo.id;
	 * on failure insert returns -1, which is also stored in idVo.id, and the method returns null.
	 * Fields that convert to null are left out, so their columns stay SQL NULL.
	 */
	public IdVo addIdVo(IdVo idVo, Class<?> clazz, Boolean insideTransaction) {
		IdVo result = null;
		if (checkDB()) {			
			long rowId = -1L;
			Field[] fields = tableFields.get(clazz);
			ContentValues cv = new ContentValues();
			
			for (int i = 0; i < fields.length; i++) {
				String fieldName = fields[i].getName();
				// id is always primary key, so don't add.
				if (!fieldName.matches("id")) {
					String value = convertToString(idVo, fields[i]);
					if (value != null) {
						cv.put(fieldName, value);
					}
				}
			}
			rowId = db.insert(tableNames.get(clazz), null, cv);
			idVo.id = rowId;
			result = (rowId == -1L) ? null : idVo;
		}
		return result;
	}

	/**
	 * Adds all the IdVOs from the ArrayList inside one transaction.
	 * @param idVos The ArrayList to be inserted into db
	 * @param clazz The class of the IdVos
	 * @return True once the list has been inserted, False if the list is null, Null if the database is not open. If an exception is thrown, all data added from this array will be discarded
	 */
	public Boolean addIdVos(ArrayList<? extends IdVo> idVos, Class<?> clazz) {
		Boolean result = null;
		if (checkDB()) {
			result = false;
			
			if (idVos != null) {
				// endTransaction in the finally block commits only if setTransactionSuccessful was
				// reached, so an exception from any row rolls back the whole list and propagates
				// to the caller.
				db.beginTransaction();
				try {
					int size = idVos.size();
					for (int i = 0; i < size; i++) {
						// A row that insert rejects returns -1 rather than throwing, so it stops
						// neither the loop nor the commit.
						addIdVo(idVos.get(i), clazz, true);
					}
					db.setTransactionSuccessful();
					result = true;
				}
				finally {
					db.endTransaction();	
				}
			}
		}
		return result;
	}
	
	/**
	 * Writes every field, id included, and puts SQL NULL for fields that convert to null, so a
	 * null in the object clears the stored value (a null number field still writes "0"). The row
	 * is chosen by idVo.id; null is returned when no row has that id or the database is closed.
	 */
	public <T extends IdVo> T updateIdVo(IdVo idVo, Class<T> clazz) {
		IdVo result = null;
		if (checkDB()) {	
			int rowsAffected = 0;
			Field[] fields = tableFields.get(clazz);
			ContentValues cv = new ContentValues();
			
			for (int i = 0; i < fields.length; i++) {
				String fieldName = fields[i].getName();
				String value = convertToString(idVo, fields[i]);
				if (value != null) {
					cv.put(fieldName, value);
				}
				else {
					cv.putNull(fieldName);
				}
			}
			rowsAffected = db.update(tableNames.get(clazz), cv, "id" + "=" + idVo.id, null);
			result = (rowsAffected == 0) ? null : idVo;
		}
		return clazz.cast(result);
	}

	/**
	 * A null whereClause deletes every row of the table. Errors are logged and 0 is returned.
	 */
	public int deleteIdVos(Class<?> clazz, String whereClause, String[] whereArgs) {
		int rowsAffected = 0;
		try {			
			if (checkDB())
				rowsAffected = db.delete(tableNames.get(clazz), whereClause, whereArgs);
		}
		catch (Exception ex) {
			Log.e(this.getClass().getCanonicalName(), "Could not delete from table class \"" + clazz + "\" with whereClause=\"" + whereClause + "\"");
		}
		return rowsAffected;
	}
	
	/**
	 * True only when exactly one row was removed; a null id builds "id=null", which matches no
	 * row, so it returns false.
	 */
	public boolean deleteIdVoById(Long id, Class<?> clazz) {
		boolean success = false;
		if (checkDB()) {	
			int rowsAffected = db.delete(tableNames.get(clazz), "id" + "=" + id, null);
			success = (rowsAffected == 1) ? true : false;
		}
		return success;
	}
	
	/**
	 * Same rule as deleteIdVoById, keyed by the object's id.
	 */
	public boolean deleteIdVo(IdVo idVo, Class<?> clazz) {
		boolean success = false;
		if (checkDB()) {	
			int rowsAffected = db.delete(tableNames.get(clazz), "id" + "=" + idVo.id, null);
			success = (rowsAffected == 1) ? true : false;
		}
		return success;
	}
	
	/**
	 * Builds IdVOs of the given class from the cursor rows, filling public fields from columns of the same name.
	 * @param cursor
	 * @param clazz
	 * @return
	 */
	private ArrayList<IdVo> getFromCursor(Cursor cursor, Class<?> clazz) {
		ArrayList<IdVo> idVoArray = new ArrayList<IdVo>();
		IdVo idVo = null;
		// An empty cursor skips the loop and yields an empty list; closing it is left to the
		// caller's tryClose.
		if (cursor.moveToFirst()) {				
			while (cursor.isAfterLast() == false) {

				try {
					// Each registered class needs a public no-argument constructor for this to
					// succeed; failures are logged.
					idVo = (IdVo) clazz.getConstructor().newInstance();
				}
				catch (Exception e) {	
					Log.e(this.getClass().getCanonicalName(), "Class could not be created from reflection.");
				}
				if (idVo != null) {	
					Field[] fields = tableFields.get(clazz);
					String[] columns = cursor.getColumnNames();
					// populate object
					for (int i = 0; i < fields.length; i++) {
						Field field = fields[i];
						// Field and column names must match exactly, case included; a field with
						// no column keeps the value its constructor gave it.
						for (int j = 0; j < columns.length; j++) {
							String cName = field.getName();
							if (cName.equals(columns[j])) {
								// getString returns null for SQL NULL, which convertFromString
								// then maps by field type.
								Object value = convertFromString(cursor.getString(j), field);
								try {
									// A value of the wrong type for the field makes set throw; the
									// error is logged and that field keeps its earlier value.
									field.set(idVo, value);
								}
								catch (Exception ex) {
									Log.e(this.getClass().getCanonicalName(), "Error setting field \"" + field.getName() + "\" for class \"" + clazz.getName() + "\"");
								}
							}
						}
					}	
					idVoArray.add(idVo);
				}
				cursor.moveToNext();
			}
			// Closed here once all rows are read; the caller's later tryClose finds it closed and
			// does nothing.
			tryClose(cursor);
		}
		return idVoArray;
	}
	
	/**
	 * Skips null and already-closed cursors, so calling it after getFromCursor has closed the
	 * cursor does nothing; close failures are only logged.
	 */
	private void tryClose(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {		
				cursor.close();
			}
		}
		catch (Exception e) {
			Log.d(this.getClass().getCanonicalName(), "Could not close cursor!");
		}
	}
	
		
	/**
	 * The order of checks matters: Integer, Long, Boolean, enums and String are all Serializable,
	 * so they must be matched before the Serializable branch or they would be stored as serialized
	 * Base64. If reading the field throws, the result stays the NULL text and that text is what
	 * gets stored.
	 */
	private String convertToString(IdVo idVo, Field field) {
		String result = NULL;
		Class<?> fieldClazz = field.getType();
		try {
			Object object = field.get(idVo);		
			if (object == null) {
				// A null number field is stored as "0" and reads back as 0, not null; any other
				// null is stored as SQL NULL and reads back as null.
				result = Number.class.isAssignableFrom(fieldClazz) ? "0" : null;
			}
			else if (DateTime.class.isAssignableFrom(fieldClazz)) {
				// Stored as epoch milliseconds, e.g. the instant one second after the epoch
				// becomes "1000".
				result = String.valueOf(((DateTime) object).getMillis());
			}
			else if (BaseLocal.class.isAssignableFrom(fieldClazz)) {
				// LocalDate and LocalTime share BaseLocal
				// store the millis relative to 1970-1-1 00:00:00
				DateTime dt = new DateTime(0l);
				// toDateTime takes the fields a partial lacks from the base instant in the default
				// time zone, so a LocalDate borrows the base's time of day and a LocalTime its
				// date; convertFromString reads the millis back in the default zone.
				result = String.valueOf(((BaseLocal) object).toDateTime(dt).getMillis());			
			}
			else if (Integer.class.isAssignableFrom(fieldClazz)) {
            	result = object.toString();
			}
			else if (Long.class.isAssignableFrom(fieldClazz)) {
            	result = object.toString();
			}
            else if (Boolean.class.isAssignableFrom(fieldClazz)) {
            	result = object.toString();
            }
            else if (field.getType().isEnum()) {
            	Enum enumVal = (Enum) object;
				int ordinal = enumVal.ordinal();
				// Stored by position, e.g. the third constant becomes "2"; reordering or inserting
				// constants changes what stored rows read back as.
				result = String.valueOf(ordinal);
			}
            else if (String.class.isAssignableFrom(fieldClazz)) {
            	result = (String) object;
            }
            else if (Serializable.class.isAssignableFrom(fieldClazz)) {
            	// Serialize nested types
            	ByteArrayOutputStream o = new ByteArrayOutputStream();
            	
            	// Java serialization of the whole object graph, Base64 encoded so it fits in a
            	// text column; if any nested object is not serializable, writeObject throws and
            	// the field is stored as the NULL text.
            	ObjectOutputStream oos = new ObjectOutputStream(o);
            	oos.writeObject(object);
            	oos.close();
            	
            	result = Base64.encodeToString(o.toByteArray(), Base64.DEFAULT);
			}
            // for boolean, integers, and longs, that's done above. Floats or decimals should use different functions 
            // TODO include float and double
            else {
            	// Types that are not Serializable end here and are stored as their toString text.
            	result = object.toString();
            }
		}
		catch (Exception ex) {
			Log.e(this.getClass().getCanonicalName(), "Error at convertToString at field " + field.getName() + ": " + ex.toString());
		}
		return result;
	}
	
	private Object convertFromString(String value, Field field) {
		// Types with no branch below receive the raw column text.
		Object result = value;
		try {
			Class<DateTime> dateTimeClazz = DateTime.class;
			Class<?> fieldClazz = field.getType();
            if (dateTimeClazz.isAssignableFrom(fieldClazz)) {
                value = (value == null || value.equals(NULL)) ? null : value;
                // Parses the stored millis, e.g. "1000" gives the instant one second past the
                // epoch, in the default zone.
                result = (value == null) ? null : new DateTime(Long.parseLong(value));
            } else if (LocalDate.class.isAssignableFrom(fieldClazz)) {
                value = (value == null || value.equals(NULL)) ? null : value;
                result = (value == null) ? null : new LocalDate(Long.parseLong(value));
            } else if (LocalTime.class.isAssignableFrom(fieldClazz)) {
                value = (value == null || value.equals(NULL)) ? null : value;
                result = (value == null) ? null : new LocalTime(Long.parseLong(value));
            } else if (Integer.class.isAssignableFrom(fieldClazz)) {
				// Null or the NULL text reads as 0, e.g. for a row inserted with a null Integer;
				// "42" gives 42.
				result = (value == null || value.equals(NULL)) ? 0 : Integer.parseInt(value);
			} else if (Long.class.isAssignableFrom(fieldClazz)) {
				result = (value == null || value.equals(NULL)) ? 0l : Long.parseLong(value);
			} else if (Boolean.class.isAssignableFrom(fieldClazz)) {
				// parseBoolean gives true only for "true" in any letter case, so null and the NULL
				// text read as false.
				result = Boolean.parseBoolean(value);
			} else if (field.getType().isEnum()) {
				value = (value == null || value.equals(NULL)) ? null : value;
				int ordinal = value == null ? 0 : Integer.valueOf(value).intValue();		
				
				Class<? extends Enum> enumClazz = field.getType().asSubclass(Enum.class);
				Enum<?>[] enumVals = enumClazz.getEnumConstants();

				// An ordinal past the last constant falls back to the first, e.g. "5" for an enum
				// with three constants reads as constant 0; a missing value still gives null.
				if (ordinal >= enumVals.length) {
					ordinal = 0;
				}
				result = (value == null) ? null : enumVals[ordinal];
			}
			else if (String.class.isAssignableFrom(fieldClazz)) {
				result = value;
			}
			else if (Serializable.class.isAssignableFrom(fieldClazz)) {
				// Deserialize back into nested types
				value = (value == null || value.equals(NULL)) ? null : value;
				if (value != null) {
					// Reverses convertToString's Base64 and Java serialization; readObject needs
					// the stored class to still be compatible, otherwise it throws and the field
					// reads as null.
					byte[] bytes = Base64.decode(value, Base64.DEFAULT);
					ObjectInputStream p = new ObjectInputStream(new ByteArrayInputStream(bytes));
					result = p.readObject();
					p.close();
				}
				else {
					result = null;
				}
			}
		}
		catch (Exception ex) {
			// Any parse failure, e.g. "abc" in an Integer column, makes the field null.
			result = value = null;
			Log.e(this.getClass().getCanonicalName(), "Error at convertFromString at field " + field.getName() + ": " + ex.toString());
		}
		return result;
	}
}
