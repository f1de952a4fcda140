package com.ixbelor.onetouch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens the prebuilt onetouch.sqlite copied from the app assets. Every query helper reads columns
 * as strings and returns an untyped list of List_Item1 or List_Item2.
 */
public class DB extends SQLiteOpenHelper
{
	private SQLiteDatabase   db;
	private final Context context;
	private static String    dbName  = "onetouch.sqlite"; 
	
	//path 
	String DB_PATH = null;             
	//set by onUpgrade: createDataBase copies the asset file again once the helper's connection is closed
	private boolean upgrade=false;

	//----------------------------------------------------------------

		public DB(Context context){

			// Version 20 is compared with the version stored in the database file. A higher value
			// here makes SQLiteOpenHelper call onUpgrade, after which createDataBase copies the asset
			// file again.
			super(context,dbName, null, 20) ;
			this.context=context;

			//create path of database
			// Gives the helper's own database folder with a trailing slash, so DB_PATH + dbName is
			// the file its connection opens, and the one used by checkDatabase, copyDatabase and
			// openDatabase.
			DB_PATH=context.getDatabasePath(dbName).getParent()+"/";
			Log.e("path 1",DB_PATH);  
		}

		//the database is shipped in the assets and copied, so nothing is created here
		public void onCreate (SQLiteDatabase db){
		}

		/**
		 * Copies the asset database when no openable file exists at DB_PATH + dbName, or when
		 * onUpgrade ran for an existing file. Otherwise an existing file is left as it is.
		 */
		public void createDataBase() throws IOException{
			
			boolean dbExist = checkDatabase();

			//By calling this method and empty database will be created into the default system path
			//of your application so we are going to be able to overwrite that database with our database.
			//For an existing file it makes onUpgrade run now. It is closed at once, so that the copy is
			//made with no connection open and the helper's next connection reads the copied file.
			this.getReadableDatabase().close();

			if(dbExist){
				if(upgrade){
					upgrade=false;
					copyDatabase();
				}
			}else{
				try {
					copyDatabase();
				} catch (IOException e) {
					// An IOException during the copy becomes an unchecked Error, so it is not
					// caught as the IOException this method declares.
					throw new Error("Error copy database");
				}
			}

		}
		/**
		 * True only if the file opens read-write. Any SQLiteException, such as a missing file,
		 * counts as not existing. The probe handle is closed before returning.
		 */
		private boolean checkDatabase(){

			SQLiteDatabase checkDB = null;

			try{
				String myPath = DB_PATH + dbName;
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

			}catch(SQLiteException e){
				//database does't exist yet.
			}

			if(checkDB != null){
				checkDB.close();
			}

			return checkDB != null;
		}

		//copies the database file from the assets into the databases folder
		private void copyDatabase() throws IOException{
			InputStream myInput = context.getAssets().open(dbName);

			String outFileName = DB_PATH + dbName;

			// FileOutputStream replaces any file at this path, so the copy overwrites the whole
			// database, including rows written by the insert and update methods.
			OutputStream myOutput = new FileOutputStream(outFileName);

			byte[] buffer = new byte[10];
			int length;
			// read returns -1 at the end of the stream. Each pass writes only the bytes actually
			// read.
			try{
				while ((length = myInput.read(buffer))>0){
					myOutput.write(buffer, 0, length);
				}

				myOutput.flush();
			}finally{
				myOutput.close();
				myInput.close();
			}


		}
		/**
		 * Stores the handle in db. Later helper methods replace db with the helper's own
		 * connection from getWritableDatabase or getReadableDatabase.
		 */
		public void openDatabase() throws SQLException{
			String myPath = DB_PATH + dbName;
			db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

		}
		/**
		 * Closes whichever handle db holds, either from openDatabase or from the helper, then the
		 * helper's own connection.
		 */
		@Override
		public synchronized void close() {
			if(db != null) db.close();
			super.close();
		}
		//the file can't be replaced here, under the helper's open connection and its transaction
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			upgrade=true;
		}
		//------------------------------------------------------------------------
		public boolean insert_contacts(String name,String number,String number_exactly) 
		{
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("number", number);
			values.put("number_exactly", number_exactly);
			values.put("selected", "0");
			return db.insert("contacts", null, values)!=-1;
		}
		/**
		 * Every new task starts with active "1". Returns false when insert reports -1.
		 */
		public boolean insert_task(String num,String str,String respons,String typ) 
		{
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("num", num);
			values.put("str", str);
			values.put("respons", respons);
			values.put("typ", typ);
			values.put("active", "1");
			return db.insert("tasks", null, values)!=-1;
		}
		public Integer delete_contacts()
		{
			// "1=1" matches every row, so this empties contacts and returns the number of rows
			// removed.
			return this.getWritableDatabase().delete("contacts", "1=1", null);
		}
		/**
		 * Returns the active value of the last matching task, or 0 when none matches. A value that
		 * is not an integer throws NumberFormatException.
		 */
		public int get_active(String num , String str , String respons , String typ)
		{
			db = this.getReadableDatabase();
			Cursor c=null;
			int active=0;
			try
			{
				c=db.rawQuery("select active from tasks where num=? and str=? and respons=? and typ=?",new String[]{num,str,respons,typ});
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					active= Integer.parseInt(c.getString(0));
					c.moveToNext();	
				}//while
			} finally{
				c.close();
			}
			return active;
		}
		/**
		 * Returns the selected value of the last matching contact, or 0 when none matches.
		 */
		public int get_selected(String name , String number)
		{
			db = this.getReadableDatabase();
			Cursor c=null;
			int selected=0;
			try
			{
				c=db.rawQuery("select selected from contacts where name=? and number=?",new String[]{name,number});
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					selected= Integer.parseInt(c.getString(0));
					c.moveToNext();	
				}//while
			} finally{
				c.close();
			}
			return selected;
		}
		public ArrayList getRec_search(String str) {

			// The % on each side makes LIKE match str anywhere in the column. An empty str matches
			// every non-null value, and a % or _ inside str also acts as a wildcard.
			String searchQuery= "%"+str+"%";
			ArrayList myarrayList = new ArrayList();
			db = this.getReadableDatabase();
			Cursor c=null;
			try
			{
				c=db.rawQuery("select number,name,number_exactly,selected from contacts where name like ? or number like ? or number_exactly like ?",new String[]{searchQuery,searchQuery,searchQuery});
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					String number=c.getString(0);
					String name=c.getString(1);
					String number_exactly=c.getString(2);
					String selected=c.getString(3);
					myarrayList.add(new List_Item1(number,name,number_exactly,selected));
					c.moveToNext();	
				}//while
			} finally{
				c.close();
			}
			return myarrayList;

		}
		public ArrayList getRec_number_repeat() {


			ArrayList myarrayList = new ArrayList();
			db = this.getReadableDatabase();
			Cursor c=null;
			try
			{
				// Returns every contact whose number occurs more than once, sorted by number so
				// copies sit together. Example: three rows with 123 and one with 456 return the
				// three 123 rows.
				c=db.rawQuery("select number,name,number_exactly,selected from contacts where number in(select number from contacts group by number having count(*)>1) order by number",null);
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					String number=c.getString(0);
					String name=c.getString(1);
					String number_exactly=c.getString(2);
					String selected=c.getString(3);
					myarrayList.add(new List_Item1(number,name,number_exactly,selected));
					c.moveToNext();	
				}//while
			} finally{
				c.close();
			}
			return myarrayList;

		}
		/**
		 * The result is true even when no row matched.
		 */
		public boolean update_selected_contacts(String name, String number_exactly, String selected) {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("selected", selected);
			db.update("contacts", values, "name=? and number_exactly=?", new String[]{ name,number_exactly});
			return true;
		}

		public boolean update_notselected() {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("selected", "0");
			// Clears selected on every contact.
			db.update("contacts",values, "1=1", null);
			return true;
		}
		public ArrayList getRec_contacts_selected() {

			ArrayList myarrayList = new ArrayList();
			db = this.getReadableDatabase();
			Cursor c=null;
			try
			{
				// distinct drops rows that repeat in all four columns.
				c=db.rawQuery("select distinct number,name,number_exactly,selected from contacts where selected=1",null);
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					String number=c.getString(0);
					String name=c.getString(1);
					String number_exactly=c.getString(2);
					String selected=c.getString(3);
					myarrayList.add(new List_Item1(number,name,number_exactly,selected));
					c.moveToNext();	
				}//while
			} finally{
				c.close();
			}
			return myarrayList;

		}
		public ArrayList getRec_contacts() {

			ArrayList myarrayList = new ArrayList();
			db = this.getReadableDatabase();
			Cursor c=null;
			try
			{
				c=db.rawQuery("select number,name,number_exactly,selected from contacts order by name",null);
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					String number=c.getString(0);
					String name=c.getString(1);
					String number_exactly=c.getString(2);
					String selected=c.getString(3);
					myarrayList.add(new List_Item1(number,name,number_exactly,selected));
					c.moveToNext();	
				}//while
			} finally{
				c.close();
			}
			return myarrayList;

		}
		public ArrayList getRec_task() {

			ArrayList myarrayList = new ArrayList();
			db = this.getReadableDatabase();
			Cursor c=null;
			try
			{
				c=db.rawQuery("select num,str,respons, active, typ from tasks",null);
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					String num=c.getString(0);
					String str=c.getString(1);
					String respons=c.getString(2);
					String active=c.getString(3);
					String typ=c.getString(4);
					myarrayList.add(new List_Item2(num,str,respons,active,typ));
					c.moveToNext();	
				}//while
			} finally{
				c.close();
			}
			return myarrayList;

		}
		public ArrayList getRec_respons(String typ) {

			ArrayList myarrayList = new ArrayList();
			db = this.getReadableDatabase();
			Cursor c=null;
			try
			{
				// Only active tasks (active=1) of the given typ.
				c=db.rawQuery("select num,str,respons, active, typ from tasks where active=1 and typ=?",new String[]{typ});
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					String num=c.getString(0);
					String str=c.getString(1);
					String respons=c.getString(2);
					String active=c.getString(3);
					String _typ=c.getString(4);
					myarrayList.add(new List_Item2(num,str,respons,active,_typ));
					c.moveToNext();	
				}//while
			} finally{
				c.close();
			}
			return myarrayList;

		}

		/**
		 * Removes every row with this number_exactly and name, not just one copy.
		 */
		public Integer delete_repeat_contact(String number_exactly, String name) {
			return this.getWritableDatabase().delete("contacts", "number_exactly=? and name=?",new String[]{number_exactly,name});
		}
		public Integer delete_task(String num , String str , String respons , String typ)
		{
			return this.getWritableDatabase().delete("tasks", "num=? and str=? and respons=? and typ=?", new String[]{num,str,respons,typ});
		}
		/**
		 * The result is true even when no task matched.
		 */
		public boolean  update_active_task(String num , String str , String respons , String typ , String active)
		{
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("active", active);
			db.update("tasks", values, "num=? and str=? and respons=? and typ=?", new String[]{num,str,respons,typ});
			return true;
			
			
		}
		
		
}
