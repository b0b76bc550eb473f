/*
 * Builds and queries a bundled SQLite quiz database whose seed content arrives as encrypted JSON
 * assets, and also keeps in-memory article lists loaded from further assets. Every asset follows
 * one path: hex text from LoadJSONFromAsset becomes bytes in hexStringToByteArray, is decrypted
 * with the UTF-8 bytes of cipherKey, and is parsed as a JSON array. The constructor fills the
 * article lists at once, while onCreate creates three tables and seeds tests and questions only
 * the first time the database is opened. The query methods turn cursor rows into Question or Test
 * objects, and several of them rotate the four options at random and shift the stored answer
 * number to match. The db field is shared by all of them: each query or update method sets it
 * before use, and the insert helpers and updateTestStats rely on it already being set.
 */
package com.prirenix.interviewguide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirenix.interviewguide.Models.Article;
import com.prirenix.interviewguide.Models.Question;
import com.prirenix.interviewguide.Models.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "MyAwesomeQuiz.db";
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase db;

    /**
     * Key material for every asset decryption; it is built in the constructor, before any load
     * method reads it.
     */
    StringBuilder cipherKey;

    /**
     * Cleared by getTipsTable but never added to by any shown method.
     */
    public ArrayList<Article> tipsCollection = new ArrayList<>();
    public ArrayList<Article> solvedQCollection = new ArrayList<>();

    /**
     * topic1Collection to topic6Collection are refilled by fillSolvedQTable from the "topic" value
     * 1 to 6, and topic7Collection and topic8Collection are filled by getTipsTable from "topic" 1
     * and 2.
     */
    public ArrayList<Article> topic1Collection = new ArrayList<>();
    public ArrayList<Article> topic2Collection = new ArrayList<>();
    public ArrayList<Article> topic3Collection = new ArrayList<>();
    public ArrayList<Article> topic4Collection = new ArrayList<>();
    public ArrayList<Article> topic5Collection = new ArrayList<>();
    public ArrayList<Article> topic6Collection = new ArrayList<>();
    public ArrayList<Article> topic7Collection = new ArrayList<>();
    public ArrayList<Article> topic8Collection = new ArrayList<>();


    String encrypKey = "##asdasdasd23554asdsdas";
    String encryp1Key = "a54566asdasd23554asdsdas";

    String cryptokey="aaasdas65666622@#@#aSDAS#@$@#$@#$@#$@#$@#$@##@@#$@@#asdasdasdasdasdasd#$#@";

    private Context parentContext;

    /**
     * Builds the key, then at once loads the tip and solved-question lists from assets. The key
     * must be appended before those calls because both read cipherKey. Any exception from either
     * load is caught and dropped, so a failure leaves the lists empty or partly filled. If
     * getTipsTable throws, fillSolvedQTable is skipped. The tables themselves are not touched
     * here, since SQLiteOpenHelper only runs onCreate when a database is first opened.
     */
    public QuizDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Key used to decrypt the bundled asset files
        cipherKey = new StringBuilder();
        cipherKey.append("as");
        cipherKey.append("5+4");
        cipherKey.append("3)4");
        cipherKey.append("-#4");
        cipherKey.append("444");
        cipherKey.append("@#D");
        cipherKey.append("01<");
        cipherKey.append("?><");
        cipherKey.append("s");

        // Stored before the loads, which pass it to LoadJSONFromAsset.getFile.
        this.parentContext = context;
        try {

            getTipsTable();
            fillSolvedQTable();

        }catch (Exception e){}


    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // The insert helpers write through the db field, so it must point at the database being
        // created before fillTestsTable and fillQuestionsTable run.
        this.db = db;
        final String SQL_CREATE_QUESTIONS_TABLE = "CREATE TABLE quiz_questions ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "question TEXT, " +
                "option1 TEXT, " +
                "option2 TEXT, " +
                "option3 TEXT, " +
                "option4 TEXT, " +
                "answer_nr INTEGER, " +
                "explanation TEXT, " +
                "test_id INTEGER," +
                "is_bookmarked INTEGER)";


        // No shown method other than addTermsQuestion writes this table, and its schema has no
        // explanation or is_bookmarked column.
        final String SQL_CREATE_TERMS_QUESTIONS_TABLE = "CREATE TABLE terms_quiz_questions ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "question TEXT, " +
                "option1 TEXT, " +
                "option2 TEXT, " +
                "option3 TEXT, " +
                "option4 TEXT, " +
                "answer_nr INTEGER, " +
                "test_id INTEGER)";


        final String SQL_CREATE_TESTS_TABLE = "CREATE TABLE test_collection ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "test_id INTEGER, " +
                "is_attended INTEGER, " +
                "test_topic TEXT, " +
                "is_locked INTEGER, " +
                "percentage DOUBLE, " +
                "formula_details TEXT, " +
                "attempts INTEGER )";


        db.execSQL(SQL_CREATE_QUESTIONS_TABLE);
        db.execSQL(SQL_CREATE_TERMS_QUESTIONS_TABLE);
        db.execSQL(SQL_CREATE_TESTS_TABLE);

        // Tests are seeded before questions. An exception in either is swallowed, so the tables
        // remain with whatever rows were inserted before the failure, and a failure in
        // fillTestsTable means no questions are seeded at all.
        try {
            fillTestsTable();
            fillQuestionsTable();

        } catch (Exception e) {
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS quiz_questions");
        db.execSQL("DROP TABLE IF EXISTS terms_quiz_questions");
        db.execSQL("DROP TABLE IF EXISTS test_collection");
        // All three tables are dropped before onCreate recreates and seeds the schema.
        onCreate(db);
    }

    /**
     * Reads two hex characters per output byte, high nibble first. For example, "1f" gives (1 <<
     * 4) + 15 = 31. The input length must be even, because with an odd length the last pass reads
     * charAt(i + 1) past the end and throws. A non-hex character makes Character.digit return -1,
     * and that value is folded into the byte without an error.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Decrypts the config4.json asset and inserts one quiz_questions row per JSON entry, keeping
     * the array order so _id values follow it. It reads the keys ques, option1 to option4,
     * answerpos, topic and explanation, and a missing key makes getString or getInt throw, which
     * stops the seeding.
     */
    private void fillQuestionsTable() throws Exception {

        byte[] keyBytes = cipherKey.toString().getBytes(StandardCharsets.UTF_8);
        //Get the message Bytes
        byte[] messageByte = hexStringToByteArray(LoadJSONFromAsset.getFile(parentContext, "config4.json"));
        AdvancedEncryptionStandard advancedEncryptionStandard = new AdvancedEncryptionStandard(keyBytes);
        messageByte = advancedEncryptionStandard.decrypt(messageByte);

        // new String(byte[]) decodes with the platform default charset, which is UTF-8 on Android.
        JSONArray jsonArray = new JSONArray(new String(messageByte));
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Question ques = new Question(jsonObject.getString("ques"), jsonObject.getString("option1"), jsonObject.getString("option2"),
                    jsonObject.getString("option3"), jsonObject.getString("option4"), jsonObject.getInt("answerpos"),
                    jsonObject.getInt("topic"), jsonObject.getString("explanation"));

            // Only the entry at index 9 (the tenth) starts bookmarked; every other row is stored
            // with 0.
            if (i == 9) {
                ques.isBookmarked = 1;
            } else {
                ques.isBookmarked = 0;
            }
            addQuestion(ques);
        }
    }

    /**
     * Decrypts config2.json and sorts its entries by "topic": 1 goes to topic7Collection and 2
     * goes to topic8Collection, while any other value is dropped without error. Each Article gets
     * its position in the JSON array as its index. Only tipsCollection is cleared first, so a
     * second call appends the same entries to topic7Collection and topic8Collection again.
     */
    public void getTipsTable() throws Exception {

        byte[] keyBytes = cipherKey.toString().getBytes(StandardCharsets.UTF_8);
        //Get the message Bytes
        byte[] messageByte = hexStringToByteArray(LoadJSONFromAsset.getFile(parentContext, "config2.json"));
        AdvancedEncryptionStandard advancedEncryptionStandard = new AdvancedEncryptionStandard(keyBytes);
        messageByte = advancedEncryptionStandard.decrypt(messageByte);

        JSONArray jsonArray = new JSONArray(new String(messageByte));
        tipsCollection.clear();
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Article t = new Article(jsonObject.getString("title"), i, jsonObject.getString("item"));

            switch (jsonObject.getInt("topic")) {
                case 1:
                    topic7Collection.add(t);
                    break;
                case 2:
                    topic8Collection.add(t);
                    break;
            }
        }
    }

    /**
     * Decrypts config3.json into Article objects built from the "qus" and "ans" keys, each with
     * its array position as index. Every entry is added to solvedQCollection.
     */
    private void fillSolvedQTable() throws Exception {
        byte[] keyBytes = cipherKey.toString().getBytes(StandardCharsets.UTF_8);
        //Get the message Bytes
        byte[] messageByte = hexStringToByteArray(LoadJSONFromAsset.getFile(parentContext,"config3.json"));
        AdvancedEncryptionStandard advancedEncryptionStandard = new AdvancedEncryptionStandard(keyBytes);
        messageByte = advancedEncryptionStandard.decrypt(messageByte);

        JSONArray jsonArray = new JSONArray(new String(messageByte));
        // Clearing first means a repeated call replaces the seven lists rather than appending to
        // them.
        solvedQCollection.clear();
        topic1Collection.clear();
        topic2Collection.clear();
        topic3Collection.clear();
        topic4Collection.clear();
        topic5Collection.clear();
        topic6Collection.clear();

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);

            Article t = new Article(jsonObject.getString("qus"), i, jsonObject.getString("ans"));
            solvedQCollection.add(t);

            // Every entry goes to solvedQCollection; only topics 1 to 6 also go to a topic list.
            // Any other value is skipped without error.
            switch (jsonObject.getInt("topic")) {
                case 1:
                    topic1Collection.add(t);
                    break;
                case 2:
                    topic2Collection.add(t);
                    break;
                case 3:
                    topic3Collection.add(t);
                    break;
                case 4:
                    topic4Collection.add(t);
                    break;
                case 5:
                    topic5Collection.add(t);
                    break;
                case 6:
                    topic6Collection.add(t);
                    break;

            }
        }
    }

    /**
     * Decrypts config1.json and inserts one test_collection row per entry. Only id, topic_name and
     * topic_explanation come from the JSON; the other constructor arguments are fixed zeros, so
     * every test starts with the same zero values for its counters and flags.
     */
    private void fillTestsTable() throws Exception {

        byte[] keyBytes = cipherKey.toString().getBytes(StandardCharsets.UTF_8);
        //Get the message Bytes
        byte[] messageByte = hexStringToByteArray(LoadJSONFromAsset.getFile(parentContext, "config1.json"));
        AdvancedEncryptionStandard advancedEncryptionStandard = new AdvancedEncryptionStandard(keyBytes);
        messageByte = advancedEncryptionStandard.decrypt(messageByte);

        JSONArray jsonArray = new JSONArray(new String(messageByte));
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);

            Test test = new Test(jsonObject.getInt("id"), jsonObject.getString("topic_name"), 0, 0.0, 0, 0, jsonObject.getString("topic_explanation"));
            addTest(test);
        }
    }

    /**
     * Records one finished attempt. It adds one to attempts, marks the test attended, and keeps
     * the higher of the stored and new percentage. For example, a stored 6.0 and a new 9.0 store
     * 9.0, while a stored 9.0 and a new 4.0 keep 9.0. It writes through the db field that
     * getTestById has just set. If no row matches testId, getTestById returns an empty Test and
     * the update changes no rows.
     */
    public void updateTestStats(Double percentage, Integer testId) {
        Test test = getTestById(testId);
        Integer attempts = test.getAttempts();
        attempts++;
        Double newPercentage = test.getPercentage();
        if (percentage > newPercentage) {
            newPercentage = percentage;
        }

        String whereClause = "test_id=" + testId;
        ContentValues contentValues = new ContentValues();
        contentValues.put("attempts", attempts);
        contentValues.put("is_attended", 1);
        contentValues.put("percentage", newPercentage);
        db.update("test_collection", contentValues, whereClause, null);

        // A good enough score unlocks the next test
        if (newPercentage >= 8) {
            Integer newTestId = testId + 1;
            String whereClause1 = "test_id=" + newTestId;
            ContentValues contentValues1 = new ContentValues();
            contentValues1.put("is_locked", 0);
            db.update("test_collection", contentValues1, whereClause1, null);
        }
    }

    /**
     * Replaces the shared db field with the writable database, then sets the flag on the one row
     * whose _id matches. The value is stored as given, with no check that it is 0 or 1.
     */
    public void updateBookmark(Integer questionId, Integer isBookmarked) {
        db = this.getWritableDatabase();
        String whereClause = "_id=" + questionId;
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_bookmarked", isBookmarked);
        db.update("quiz_questions", contentValues, whereClause, null);
    }

    /**
     * Inserts through the db field without opening it, so it only works while onCreate has set db.
     * Each column is filled from the matching Question getter, and _id is left for AUTOINCREMENT.
     */
    private void addQuestion(Question question) {

        ContentValues cv = new ContentValues();
        cv.put("question", question.getQuestion());
        cv.put("option1", question.getOption1());
        cv.put("option2", question.getOption2());
        cv.put("option3", question.getOption3());
        cv.put("option4", question.getOption4());
        cv.put("answer_nr", question.getAnswerNr());
        cv.put("test_id", question.getTestId());
        cv.put("explanation", question.getExplanation());
        cv.put("is_bookmarked", question.isBookmarked);

        db.insert("quiz_questions", null, cv);
    }

    /**
     * Same pattern as addQuestion, but it writes only the columns terms_quiz_questions has.
     */
    private void addTermsQuestion(Question question) {

        ContentValues cv = new ContentValues();
        cv.put("question", question.getQuestion());
        cv.put("option1", question.getOption1());
        cv.put("option2", question.getOption2());
        cv.put("option3", question.getOption3());
        cv.put("option4", question.getOption4());
        cv.put("answer_nr", question.getAnswerNr());
        cv.put("test_id", question.getTestId());

        db.insert("terms_quiz_questions", null, cv);
    }

    /**
     * Copies every Test getter into its column. The row's own _id is assigned by the database and
     * is separate from test_id, which the other methods use for lookups.
     */
    private void addTest(Test test) {
        ContentValues cv = new ContentValues();
        cv.put("test_id", test.getTestId());
        cv.put("test_topic", test.getTestTopic());
        cv.put("is_attended", test.getIsAttended());
        cv.put("percentage", test.getPercentage());
        cv.put("attempts", test.getAttempts());
        cv.put("is_locked", test.getIsLocked());
        cv.put("formula_details", test.getFormulaDetails());

        db.insert("test_collection", null, cv);
    }

    /**
     * Returns every quiz_questions row in table order, with options and answer exactly as stored
     * and no rotation. An empty table gives an empty list.
     */
    public ArrayList<Question> getAllQuestions() {
        ArrayList<Question> questionList = new ArrayList<>();
        db = getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM quiz_questions", null);

        if (c.moveToFirst()) {
            do {
                Question question = new Question();
                question.isBookmarked = c.getInt(c.getColumnIndex("is_bookmarked"));
                question.setQuestionID(c.getInt(c.getColumnIndex("_id")));
                question.setQuestion(c.getString(c.getColumnIndex("question")));
                question.setOption1(c.getString(c.getColumnIndex("option1")));
                question.setOption2(c.getString(c.getColumnIndex("option2")));
                question.setOption3(c.getString(c.getColumnIndex("option3")));
                question.setOption4(c.getString(c.getColumnIndex("option4")));
                question.setAnswerNr(c.getInt(c.getColumnIndex("answer_nr")));
                question.setExplanation(c.getString(c.getColumnIndex("explanation")));
                question.setTestId(c.getInt(c.getColumnIndex("test_id")));

                questionList.add(question);
            } while (c.moveToNext());
        }

        c.close();
        return questionList;
    }

    /**
     * Picks up to totalNoOfQuestions rows at random from the named table, and each call may return
     * a different set and order. queryTable and the limit are joined into the SQL text rather than
     * bound. The table must have the explanation, is_bookmarked and test_id columns read below.
     */
    public ArrayList<Question> getRandomQuestions(String queryTable, Integer totalNoOfQuestions) {
        ArrayList<Question> questionList = new ArrayList<>();
        db = getReadableDatabase();
        int type = 0;

        Cursor c = db.rawQuery("SELECT * FROM " + queryTable + " ORDER BY RANDOM() LIMIT " + totalNoOfQuestions, null);


        if (c.moveToFirst()) {
            do {
                Question question = new Question();
                question.setQuestionID(c.getInt(c.getColumnIndex("_id")));
                question.setQuestion(c.getString(c.getColumnIndex("question")));
                question.setOption1(c.getString(c.getColumnIndex("option1")));
                question.setOption2(c.getString(c.getColumnIndex("option2")));
                question.setOption3(c.getString(c.getColumnIndex("option3")));
                question.setOption4(c.getString(c.getColumnIndex("option4")));
                question.setAnswerNr(c.getInt(c.getColumnIndex("answer_nr")));
                question.setExplanation(c.getString(c.getColumnIndex("explanation")));
                question.isBookmarked = c.getInt(c.getColumnIndex("is_bookmarked"));
                question.setTestId(c.getInt(c.getColumnIndex("test_id")));

                // Rotate the options and shift the answer position to match
                type = new Random().nextInt(4) + 1;
                switch (type) {
                    case 1:
                        question.setOption1(c.getString(c.getColumnIndex("option1")));
                        question.setOption2(c.getString(c.getColumnIndex("option2")));
                        question.setOption3(c.getString(c.getColumnIndex("option3")));
                        question.setOption4(c.getString(c.getColumnIndex("option4")));
                        question.setAnswerNr(c.getInt(c.getColumnIndex("answer_nr")));
                        break;

                    // Stored option 4 moves to slot 1, so an answer of 4 becomes 4 + 1 = 5, then 5
                    // - 4 = 1, which still points at the same text.
                    case 2:
                        question.setOption1(c.getString(c.getColumnIndex("option4")));
                        question.setOption2(c.getString(c.getColumnIndex("option1")));
                        question.setOption3(c.getString(c.getColumnIndex("option2")));
                        question.setOption4(c.getString(c.getColumnIndex("option3")));
                        int value = c.getInt(c.getColumnIndex("answer_nr"));
                        value += 1;
                        if (value >= 5) {
                            value = value - 4;
                        }
                        question.setAnswerNr(value);
                        break;
                    // Shift of two: an answer of 3 becomes 5 and wraps to 1, where the former
                    // option 3 now sits, while an answer of 1 becomes 3.
                    case 3:
                        question.setOption1(c.getString(c.getColumnIndex("option3")));
                        question.setOption2(c.getString(c.getColumnIndex("option4")));
                        question.setOption3(c.getString(c.getColumnIndex("option1")));
                        question.setOption4(c.getString(c.getColumnIndex("option2")));
                        int value1 = c.getInt(c.getColumnIndex("answer_nr"));
                        value1 += 2;
                        if (value1 >= 5) {
                            value1 = value1 - 4;
                        }
                        question.setAnswerNr(value1);
                        break;
                    // Shift of three: the former option 1 moves to slot 4, so an answer of 1
                    // becomes 4, and an answer of 2 becomes 5, which wraps to 1.
                    case 4:
                        question.setOption1(c.getString(c.getColumnIndex("option2")));
                        question.setOption2(c.getString(c.getColumnIndex("option3")));
                        question.setOption3(c.getString(c.getColumnIndex("option4")));
                        question.setOption4(c.getString(c.getColumnIndex("option1")));
                        int value2 = c.getInt(c.getColumnIndex("answer_nr"));
                        value2 += 3;
                        if (value2 >= 5) {
                            value2 = value2 - 4;
                        }
                        question.setAnswerNr(value2);
                }
                questionList.add(question);
            } while (c.moveToNext());
        }

        c.close();
        return questionList;
    }

    /**
     * Like getRandomQuestions, but limited to rows whose test_id matches. The test id is bound as
     * a parameter, while the table name and limit are still joined into the SQL text. If fewer
     * rows match than requested, all matching rows come back in random order.
     */
    public ArrayList<Question> getQuestions(String queryTable, Integer testId, Integer totalNoOfQuestions) {
        ArrayList<Question> questionList = new ArrayList<>();
        db = getReadableDatabase();
        int type = 0;


        Cursor c = db.rawQuery("SELECT * FROM " + queryTable + " WHERE test_id = ? ORDER BY RANDOM() LIMIT " + totalNoOfQuestions, new String[]{String.valueOf(testId)});

        if (c.moveToFirst()) {
            do {
                Question question = new Question();
                question.setQuestionID(c.getInt(c.getColumnIndex("_id")));
                question.setQuestion(c.getString(c.getColumnIndex("question")));

                // Drawn once per row, before the options are read. The plain values set just after
                // it are then overwritten by the switch, with the same four rotations and answer
                // shifts as in getRandomQuestions.
                type = new Random().nextInt(4) + 1;
                question.setOption1(c.getString(c.getColumnIndex("option1")));
                question.setOption2(c.getString(c.getColumnIndex("option2")));
                question.setOption3(c.getString(c.getColumnIndex("option3")));
                question.setOption4(c.getString(c.getColumnIndex("option4")));
                question.setAnswerNr(c.getInt(c.getColumnIndex("answer_nr")));

                question.isBookmarked = c.getInt(c.getColumnIndex("is_bookmarked"));
                question.setTestId(c.getInt(c.getColumnIndex("test_id")));
                question.setExplanation(c.getString(c.getColumnIndex("explanation")));

                // Rotate the options and shift the answer position to match
                switch (type) {
                    case 1:
                        question.setOption1(c.getString(c.getColumnIndex("option1")));
                        question.setOption2(c.getString(c.getColumnIndex("option2")));
                        question.setOption3(c.getString(c.getColumnIndex("option3")));
                        question.setOption4(c.getString(c.getColumnIndex("option4")));
                        question.setAnswerNr(c.getInt(c.getColumnIndex("answer_nr")));
                        break;
                    case 2:
                        question.setOption1(c.getString(c.getColumnIndex("option4")));
                        question.setOption2(c.getString(c.getColumnIndex("option1")));
                        question.setOption3(c.getString(c.getColumnIndex("option2")));
                        question.setOption4(c.getString(c.getColumnIndex("option3")));
                        int value = c.getInt(c.getColumnIndex("answer_nr"));
                        value += 1;
                        if (value >= 5) {
                            value = value - 4;
                        }
                        question.setAnswerNr(value);
                        break;
                    case 3:
                        question.setOption1(c.getString(c.getColumnIndex("option3")));
                        question.setOption2(c.getString(c.getColumnIndex("option4")));
                        question.setOption3(c.getString(c.getColumnIndex("option1")));
                        question.setOption4(c.getString(c.getColumnIndex("option2")));
                        int value1 = c.getInt(c.getColumnIndex("answer_nr"));
                        value1 += 2;
                        if (value1 >= 5) {
                            value1 = value1 - 4;
                        }
                        question.setAnswerNr(value1);
                        break;
                    case 4:
                        question.setOption1(c.getString(c.getColumnIndex("option2")));
                        question.setOption2(c.getString(c.getColumnIndex("option3")));
                        question.setOption3(c.getString(c.getColumnIndex("option4")));
                        question.setOption4(c.getString(c.getColumnIndex("option1")));
                        int value2 = c.getInt(c.getColumnIndex("answer_nr"));
                        value2 += 3;
                        if (value2 >= 5) {
                            value2 = value2 - 4;
                        }
                        question.setAnswerNr(value2);
                }


                questionList.add(question);
            } while (c.moveToNext());
        }

        c.close();
        return questionList;
    }


    /**
     * Looks up rows by _id, which is the primary key, so the list holds at most one Question and
     * is empty when no row matches. The options still get one of the four rotations.
     */
    public ArrayList<Question> getSpecificQuestions(String queryTable, Integer questionId) {
        ArrayList<Question> questionList = new ArrayList<>();
        db = getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + queryTable + " WHERE _id = ? ", new String[]{String.valueOf(questionId)});

        if (c.moveToFirst()) {
            do {
                Question question = new Question();
                question.setQuestionID(c.getInt(c.getColumnIndex("_id")));
                question.setQuestion(c.getString(c.getColumnIndex("question")));
                question.isBookmarked = c.getInt(c.getColumnIndex("is_bookmarked"));
                question.setExplanation(c.getString(c.getColumnIndex("explanation")));
                question.setTestId(c.getInt(c.getColumnIndex("test_id")));

                // Rotate the options and shift the answer position to match
                int type = new Random().nextInt(4);
                switch (type) {
                    case 0:
                        question.setOption1(c.getString(c.getColumnIndex("option1")));
                        question.setOption2(c.getString(c.getColumnIndex("option2")));
                        question.setOption3(c.getString(c.getColumnIndex("option3")));
                        question.setOption4(c.getString(c.getColumnIndex("option4")));
                        question.setAnswerNr(c.getInt(c.getColumnIndex("answer_nr")));
                        break;
                    case 1:
                        question.setOption1(c.getString(c.getColumnIndex("option4")));
                        question.setOption2(c.getString(c.getColumnIndex("option1")));
                        question.setOption3(c.getString(c.getColumnIndex("option2")));
                        question.setOption4(c.getString(c.getColumnIndex("option3")));
                        int value = c.getInt(c.getColumnIndex("answer_nr"));
                        value += 1;
                        if (value >= 5) {
                            value = value - 4;
                        }
                        question.setAnswerNr(value);
                        break;
                    case 2:
                        question.setOption1(c.getString(c.getColumnIndex("option3")));
                        question.setOption2(c.getString(c.getColumnIndex("option4")));
                        question.setOption3(c.getString(c.getColumnIndex("option1")));
                        question.setOption4(c.getString(c.getColumnIndex("option2")));
                        int value1 = c.getInt(c.getColumnIndex("answer_nr"));
                        value1 += 2;
                        if (value1 >= 5) {
                            value1 = value1 - 4;
                        }
                        question.setAnswerNr(value1);
                        break;
                    case 3:
                        question.setOption1(c.getString(c.getColumnIndex("option2")));
                        question.setOption2(c.getString(c.getColumnIndex("option3")));
                        question.setOption3(c.getString(c.getColumnIndex("option4")));
                        question.setOption4(c.getString(c.getColumnIndex("option1")));
                        int value2 = c.getInt(c.getColumnIndex("answer_nr"));
                        value2 += 3;
                        if (value2 >= 5) {
                            value2 = value2 - 4;
                        }
                        question.setAnswerNr(value2);
                }
                questionList.add(question);
            } while (c.moveToNext());
        }

        c.close();
        return questionList;
    }


    /**
     * Returns the rows flagged 1 in is_bookmarked, in table order with options as stored. Because
     * the table name is joined into the SQL, it must have an is_bookmarked column, and a table
     * without one makes the query fail.
     */
    public ArrayList<Question> getBookmarkedQuestions(String queryTable) {
        ArrayList<Question> questionList = new ArrayList<>();
        db = getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + queryTable + " WHERE is_bookmarked = ? ", new String[]{String.valueOf(1)});

        if (c.moveToFirst()) {
            do {
                Question question = new Question();
                question.setQuestionID(c.getInt(c.getColumnIndex("_id")));
                question.setQuestion(c.getString(c.getColumnIndex("question")));
                question.setOption1(c.getString(c.getColumnIndex("option1")));
                question.setOption2(c.getString(c.getColumnIndex("option2")));
                question.setOption3(c.getString(c.getColumnIndex("option3")));
                question.setOption4(c.getString(c.getColumnIndex("option4")));
                question.setAnswerNr(c.getInt(c.getColumnIndex("answer_nr")));
                question.setExplanation(c.getString(c.getColumnIndex("explanation")));
                question.isBookmarked = c.getInt(c.getColumnIndex("is_bookmarked"));
                question.setTestId(c.getInt(c.getColumnIndex("test_id")));

                questionList.add(question);
            } while (c.moveToNext());
        }

        c.close();
        return questionList;
    }

    /**
     * Reads every test row in table order. The result includes locked tests, so callers must check
     * is_locked themselves.
     */
    public ArrayList<Test> getAllTests() {
        ArrayList<Test> testList = new ArrayList<>();
        db = getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM test_collection", null);

        if (c.moveToFirst()) {
            do {
                Test test = new Test();
                test.setTestTopic(c.getString(c.getColumnIndex("test_topic")));
                test.setPercentage(c.getDouble(c.getColumnIndex("percentage")));
                test.setTestId(c.getInt(c.getColumnIndex("test_id")));
                test.setIsAttended(c.getInt(c.getColumnIndex("is_attended")));
                test.setAttempts(c.getInt(c.getColumnIndex("attempts")));
                test.setFormulaDetails(c.getString(c.getColumnIndex("formula_details")));
                test.setIsLocked(c.getInt(c.getColumnIndex("is_locked")));

                testList.add(test);
            } while (c.moveToNext());
        }

        c.close();
        return testList;
    }

    /**
     * Always returns a Test object. When no row matches, it is the default-constructed Test with
     * nothing set from the database. Each matching row overwrites the same object, so if test_id
     * were ever duplicated, the last row read would win. This method also leaves the db field set,
     * which updateTestStats uses right after calling it.
     */
    public Test getTestById(Integer testId) {
        Test test = new Test();
        db = getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM test_collection WHERE test_id = ?", new String[]{String.valueOf(testId)});

        if (c.moveToFirst()) {
            do {
                test.setTestTopic(c.getString(c.getColumnIndex("test_topic")));
                test.setPercentage(c.getDouble(c.getColumnIndex("percentage")));
                test.setTestId(c.getInt(c.getColumnIndex("test_id")));
                test.setIsAttended(c.getInt(c.getColumnIndex("is_attended")));
                test.setAttempts(c.getInt(c.getColumnIndex("attempts")));
                test.setFormulaDetails(c.getString(c.getColumnIndex("formula_details")));
                test.setIsLocked(c.getInt(c.getColumnIndex("is_locked")));

            } while (c.moveToNext());
        }

        c.close();
        return test;
    }

}
