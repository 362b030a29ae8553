/*
 * Keeps survey form submissions, login rows, PDF file records, capture-form peer details and
 * per-user network share credentials in one local SQLite database, reached through a single shared
 * helper from getInstance. onCreate builds six tables, and onUpgrade drops all six and rebuilds
 * them. Each insert, query and delete method opens the database through SQLiteOpenHelper's
 * getWritableDatabase or getReadableDatabase, which create or upgrade the file on first use. Query
 * methods return live Cursors for the caller to read and close. The medical, consent and
 * capture-form queries treat user id 1 as entitled to every row.
 */
package com.lanlaza.medicalapplite.Sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONObject;

public class SQLiteWrapper extends SQLiteOpenHelper
{

    /**
     * The one helper shared by all callers; getInstance sets it once and nothing in this class
     * clears it.
     */
    private static SQLiteWrapper sInstance;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which here
     * discards every stored row.
     */
    private static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "SurveysCreator.db";

    public static final String SURVEY_LOGIN_TABLE = "Login";
    public static final String SURVEY_LOGIN_ID = "Id";
    public static final String SURVEY_LOGIN_USERNAME = "Username";
    public static final String SURVEY_LOGIN_PWD = "Password";
    /**
     * The same "UserId" column name is used for MedicalForm and ConsentForm inserts and filters,
     * because those tables declare a column with this exact name.
     */
    public static final String SURVEY_LOGIN_USERID = "UserId";

    public static final String SURVEY_MEDICALFORM_TABLE = "MedicalForm";
    public static final String SURVEY_MEDICALFORM_ID = "Id";
    public static final String SURVEY_MEDICALFORM_USERINFO = "UserInfo";

    public static final String SURVEY_CONSENTFORM_TABLE = "ConsentForm";
    public static final String SURVEY_CONSENTFORM_ID = "Id";
    public static final String SURVEY_CONSENTFORM_USERINFO = "UserInfo";

    public static final String PDF_FILE_STATUS_TABLE = "PdfFileStatus";
    public static final String PDF_FILE_FORM_ID = "Id";
    public static final String PDF_FILE_NAME = "PdfFileName";
    public static final String PDF_FILE_FORM_TYPE = "FormType";

    public static final String SURVEY_CAPTUREFORM_TABLE = "CaptureForm";
    public static final String SURVEY_CAPTUREFORM_ID = "Id";
    public static final String SURVEY_CAPTUREFORM_FILENAME = "FileName";
    public static final String SURVEY_CAPTUREFORM_PEERPASSWORD = "PeerPassword";
    public static final String SURVEY_CAPTUREFORM_PEERNAME = "PeerName";
    public static final String SURVEY_CAPTUREFORM_PEERIP = "PeerIP";
    public static final String SURVEY_CAPTUREFORM_FOLDERNAME = "FolderName";

    /**
     * The table declares UserId as UNIQUE, so it holds at most one credentials row per user.
     */
    public static final String USER_NETWORK_CREDENTIALS_TABLE = "Network";
    public static final String USER_NETWORK_CREDENTIALS_ID = "Id";
    public static final String SHARED_FOLDER_NAME = "FolderName";
    public static final String SHARED_USER_NAME = "UserName";
    public static final String SHARED_PASSWORD = "Password";
    /**
     * Same string as SURVEY_LOGIN_USERID; used as the owner column for PdfFileStatus, CaptureForm
     * and Network.
     */
    public static final String LOG_IN_USER_ID = "UserId";
    public static final String SHARED_COMPUTER_IP_OR_COMPUTER_NAME = "IpOrComputerName";


    /**
     * synchronized so that two threads arriving while sInstance is still null cannot each build a
     * helper. The application context outlives any single Activity.
     */
    public static synchronized SQLiteWrapper getInstance(Context context)
    {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null)
        {
            sInstance = new SQLiteWrapper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Constructor should be private to prevent direct instantiation.
     * //make call to static method "getInstance()" instead.
     */
    private SQLiteWrapper(Context context)
    {
        // A null factory selects the default cursor factory. The file is not opened here, only on
        // the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {

            // MedicalForm and ConsentForm keep a whole JSON document as text in UserInfo, so
            // readers must parse it back.
            sqLiteDatabase.execSQL("CREATE TABLE MedicalForm(Id INTEGER PRIMARY KEY AUTOINCREMENT, UserInfo TEXT ,UserId INTEGER);");
     sqLiteDatabase.execSQL("CREATE TABLE ConsentForm(Id INTEGER PRIMARY KEY AUTOINCREMENT, UserInfo TEXT ,UserId INTEGER);");
            // UserId is TEXT here but INTEGER in the other tables, matching the String parameter
            // of insertLoginUser.
            sqLiteDatabase.execSQL("CREATE TABLE Login(Id INTEGER PRIMARY KEY AUTOINCREMENT, Username TEXT , Password TEXT ,UserId TEXT );");
     sqLiteDatabase.execSQL("CREATE TABLE PdfFileStatus(Id INTEGER PRIMARY KEY AUTOINCREMENT, PdfFileName TEXT , FormType TEXT ,UserId INTEGER );");
            sqLiteDatabase.execSQL("CREATE TABLE CaptureForm(Id INTEGER PRIMARY KEY AUTOINCREMENT, FileName TEXT ," +
                    "PeerPassword TEXT ,PeerName TEXT ,PeerIP TEXT ,FolderName TEXT ,UserId INTEGER);");
            // Because of UNIQUE on UserId, a second insert for the same user makes db.insert
            // return -1. That user's row must then be changed with updateUserNetworkCredentials.
            sqLiteDatabase.execSQL("CREATE TABLE Network(Id INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER UNIQUE, IpOrComputerName TEXT ,FolderName TEXT, UserName TEXT ,Password TEXT );");
            Log.e("Database","Tables created");


    }

    /**
     * The version numbers are not examined; any upgrade drops every table, whatever the old
     * version was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SURVEY_LOGIN_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SURVEY_MEDICALFORM_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SURVEY_CONSENTFORM_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + USER_NETWORK_CREDENTIALS_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SURVEY_CAPTUREFORM_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PDF_FILE_STATUS_TABLE);

        Log.e("rowan","tabledelted");
        // Rerunning onCreate on the same connection restores the tables with the current schema,
        // so later queries find them.
        onCreate(sqLiteDatabase);
    }

    // ###################### MEDICAL FORM THINGS

    public boolean insertMedicalSurvey(JSONObject jsonObject, int UserId)
    {
      // The try also covers opening the database, so any exception there or during the insert
      // turns into false.
      try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            // The JSON is stored in its string form.
            contentValues.put(SURVEY_MEDICALFORM_USERINFO, jsonObject.toString());
            contentValues.put(SURVEY_LOGIN_USERID, UserId);

            db.insert(SURVEY_MEDICALFORM_TABLE, null, contentValues);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * Returns a Cursor over every column of MedicalForm; the caller must close it.
     */
    public Cursor getAllMedicalSurveys(int userId ){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;

        // Id 1 sees all rows. Any other id is filtered, for example 5 gives "SELECT * FROM
        // MedicalForm WHERE UserId = 5".
        if( userId == 1 ){
            res =  db.rawQuery("SELECT * FROM " + SURVEY_MEDICALFORM_TABLE, null);
        } else {
            res =  db.rawQuery("SELECT * FROM " + SURVEY_MEDICALFORM_TABLE + " WHERE " + SURVEY_LOGIN_USERID + " = " + userId, null);
        }

        return res;
    }

    public void removeAllMedicalSurveys()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row. With AUTOINCREMENT, the Ids of deleted rows are
        // not handed out again.
        db.delete(SURVEY_MEDICALFORM_TABLE, null, null);

    }
    public boolean removeMedicalSurvey(int id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // id is the Id primary key read from getAllMedicalSurveys. A missing id deletes zero
            // rows and the method still returns true.
            db.delete(SURVEY_MEDICALFORM_TABLE, SURVEY_MEDICALFORM_ID + " = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    // ############# CONSENT THINGS

    public boolean insertConsent(JSONObject jsonObject, int UserId)
    {
        // Unlike insertMedicalSurvey, there is no try here, so an exception from opening or
        // inserting reaches the caller.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues= new ContentValues();

        contentValues.put(SURVEY_CONSENTFORM_USERINFO, jsonObject.toString());
        contentValues.put(SURVEY_LOGIN_USERID, UserId);

        db.insert(SURVEY_CONSENTFORM_TABLE, null, contentValues);


        return true;
    }

    public Cursor getAllConsents(int userId ){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;

        // Same rule as the medical query: id 1 reads every consent, others only rows whose UserId
        // matches.
        if( userId == 1 ){
            res =  db.rawQuery("SELECT * FROM " + SURVEY_CONSENTFORM_TABLE, null);
        } else {
            res =  db.rawQuery("SELECT * FROM " + SURVEY_CONSENTFORM_TABLE + " WHERE " + SURVEY_LOGIN_USERID + " = " + userId, null);
        }

        return res;
    }

    public boolean removeConsent(int id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Deletes by the Id primary key; zero matches still return true.
            db.delete(SURVEY_CONSENTFORM_TABLE, SURVEY_CONSENTFORM_ID + " = " + id, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void removeAllConsents()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears every consent row for every user.
        db.delete(SURVEY_CONSENTFORM_TABLE, null, null);
    }

    // ############# LOGIN THINGS

    public boolean insertLoginUser(String username, String pwd, String userid)
    {
        // No check for an existing username is made, so calling this again adds another row.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues= new ContentValues();

        contentValues.put(SURVEY_LOGIN_USERNAME, username);
        contentValues.put(SURVEY_LOGIN_PWD, pwd);
        contentValues.put(SURVEY_LOGIN_USERID, userid);

        db.insert(SURVEY_LOGIN_TABLE, null, contentValues);

        return true;
    }

    public Cursor getAllUsers(){
        SQLiteDatabase db = this.getReadableDatabase();
        // No filter is applied, so the Cursor covers every stored login row.
        Cursor res =  db.rawQuery("SELECT * FROM " + SURVEY_LOGIN_TABLE, null);
        return res;
    }

    public void removeAllUsers()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every login row.
        db.delete(SURVEY_LOGIN_TABLE, null, null);
    }


    // ################## FILE STATUS

    public boolean insertPdfFile(String fileName, String formType, int userId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues= new ContentValues();

        contentValues.put(PDF_FILE_NAME, fileName);
        contentValues.put(PDF_FILE_FORM_TYPE, formType);
        // The owner goes into the shared "UserId" column name via LOG_IN_USER_ID.
        contentValues.put(LOG_IN_USER_ID, userId);

        try {
            // The outcome is logged under the "ellis" tag in both branches; false is returned only
            // when an exception is thrown.
            db.insert(PDF_FILE_STATUS_TABLE, null, contentValues);
            Log.e("ellis",fileName+" inserted in the database");
        } catch ( Exception ex ) {
            ex.printStackTrace();
            Log.e("ellis", fileName + " is not inserted in the database");

            return false;
        }

        return true;
    }

    /**
     * Unlike the other queries, user id 1 gets no special case here; rows are always filtered by
     * owner.
     */
    public Cursor getAllPdfFiles(int userId, String formtype){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;

        // The literal "all" disables the form-type filter. A null formtype throws
        // NullPointerException at equals.
        if ( formtype.equals("all")) {
            res = db.rawQuery("SELECT * FROM " + PDF_FILE_STATUS_TABLE + " WHERE " + LOG_IN_USER_ID + " = " + userId+";", null);
        } else {
            // formtype is bound through the ? placeholder. For example, (3, "consent") runs WHERE
            // UserId = 3 AND FormType = ? with "consent".
            res = db.rawQuery("SELECT * FROM " + PDF_FILE_STATUS_TABLE + " WHERE " + LOG_IN_USER_ID +
                    " = " + userId + " AND " + PDF_FILE_FORM_TYPE + " = ?;", new String[]{formtype});
        }

        return res;

    }

    public boolean removePdfFile(String pdfName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes every row with that file name, whatever its owner or form type.
            db.delete(PDF_FILE_STATUS_TABLE, PDF_FILE_NAME + " = ?", new String[]{String.valueOf(pdfName)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // ################## CAPTURE FORM

    public boolean insertCaptureForm(String fileName, String peerPassword, String peerName, String peerIP,
                                     String folderName, int userId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues= new ContentValues();

        contentValues.put(SURVEY_CAPTUREFORM_FILENAME, fileName);
        contentValues.put(SURVEY_CAPTUREFORM_PEERPASSWORD, peerPassword);
        contentValues.put(SURVEY_CAPTUREFORM_PEERNAME, peerName);
        contentValues.put(SURVEY_CAPTUREFORM_PEERIP, peerIP);
        contentValues.put(SURVEY_CAPTUREFORM_FOLDERNAME, folderName);
        // The owner is stored under LOG_IN_USER_ID.
        contentValues.put(LOG_IN_USER_ID, userId);

        db.insert(SURVEY_CAPTUREFORM_TABLE, null, contentValues);
        return true;
    }

    public Cursor getAllCaptureForms(int userId){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res;

        // Id 1 reads every capture form; any other id reads only its own rows.
        if( userId == 1 ){
            res =  db.rawQuery("SELECT * FROM " + SURVEY_CAPTUREFORM_TABLE, null);
        } else {
            res =  db.rawQuery("SELECT * FROM " + SURVEY_CAPTUREFORM_TABLE + " WHERE " + LOG_IN_USER_ID + " = " + userId, null);
        }

        return res;

    }

    public void removeAllCaptureForms()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every capture-form row for all users.
        db.delete(SURVEY_CAPTUREFORM_TABLE, null, null);
    }

    public void removeCaptureForm(String fileName)
    {
        Log.e("rowan","in remove capture form.."+fileName);
        SQLiteDatabase db = this.getWritableDatabase();
        try {
             // Every row whose FileName equals the argument is removed. Exceptions are printed and
             // not passed on.
             db.delete(SURVEY_CAPTUREFORM_TABLE, "FileName = ?", new String[]{fileName});
        } catch( Exception ex ) {
            ex.printStackTrace();
        } finally {
            // This closes the shared helper's connection; the next getWritableDatabase or
            // getReadableDatabase call opens it again.
            db.close();
        }

    }



    public boolean insertUserNetworkCredentials(int userId, String ipOrComputerName, String folderName, String userName, String password)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put(LOG_IN_USER_ID, userId);
            contentValues.put(SHARED_COMPUTER_IP_OR_COMPUTER_NAME, ipOrComputerName);
            contentValues.put(SHARED_FOLDER_NAME, folderName);
            contentValues.put(SHARED_USER_NAME, userName);
            contentValues.put(SHARED_PASSWORD, password);

            // -1 is how insert reports failure, for example a second row for the same UserId under
            // the UNIQUE constraint.
            if (db.insert(USER_NETWORK_CREDENTIALS_TABLE, null, contentValues) == -1) return false;
        } catch ( Exception ex ) {

            return false;
        }

        return true;

    }

    /**
     * The user id is bound as a ? argument. Because of UNIQUE, the Cursor has zero or one row.
     */
    public Cursor getUserNetworkCredentials(int userId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.query(USER_NETWORK_CREDENTIALS_TABLE,
                null,
                LOG_IN_USER_ID + " = ?", new String[] {String.valueOf(userId)},
                null, null, null);

        return res;
    }

    public boolean removeUserNetworkCredentials(int userId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes the single credentials row for that user, if any.
        db.delete(USER_NETWORK_CREDENTIALS_TABLE, LOG_IN_USER_ID + " = " + userId, null);
        return true;
    }

    public boolean updateUserNetworkCredentials(int userId, String ipOrComputerName, String folderName, String userName, String password)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(SHARED_COMPUTER_IP_OR_COMPUTER_NAME, ipOrComputerName);
        cv.put(SHARED_FOLDER_NAME, folderName);
        cv.put(SHARED_USER_NAME, userName);
        cv.put(SHARED_PASSWORD, password);

        // Changes only the share fields of that user's row. If the user has no row, nothing is
        // inserted and the method still returns true.
        db.update(USER_NETWORK_CREDENTIALS_TABLE, cv, LOG_IN_USER_ID + " = " + userId, null);
        return true;
    }
}
