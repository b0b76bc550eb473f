/*
 * Checks QuizDbHelper against the bundled assets: the loaded tracks, questions, tips and
 * solved-question lists, track stats and unlocking, bookmark toggling, shuffled answer options and
 * a rebuild through onUpgrade. Each test gets a new helper built on the Robolectric application in
 * the @Before method. The static option helper turns an answer number into that option's text, and
 * QuizScreen uses it too.
 */
package com.prirenix.interviewguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirenix.interviewguide.Models.Question;
import com.prirenix.interviewguide.Models.Test;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuizDbHelperTest {
	private QuizDbHelper helper;

	@Before
	public void open() {
		helper = new QuizDbHelper(RuntimeEnvironment.getApplication());
	}

	@org.junit.Test
	public void bundledAssetsLoadIntoTablesAndLists() {
		ArrayList<Test> tests = helper.getAllTests();
		// Tracks come back in asset order: Java Basics, then the SQL track whose formula text has
		// GROUP BY, then an unlocked third.
		assertEquals(3, tests.size());
		assertEquals("Java Basics", tests.get(0).getTestTopic());
		assertTrue(tests.get(1).getFormulaDetails().contains("GROUP BY"));
		assertEquals(0, tests.get(2).getIsLocked());

		assertEquals(10, helper.getQuestions("quiz_questions", 1, 10).size());
		// Asking for 10 from tracks 2 and 3 yields only 3 each, so the last argument is an upper
		// bound. 10 + 3 + 3 = 16 matches the total, so track 1 holds exactly 10.
		assertEquals(3, helper.getQuestions("quiz_questions", 2, 10).size());
		assertEquals(3, helper.getQuestions("quiz_questions", 3, 10).size());
		assertEquals(16, helper.getAllQuestions().size());

		// tips: topic 1 and topic 2; solved questions: one for each of topics 1 to 6
		assertEquals("Research the company", helper.topic7Collection.get(0).topic);
		assertEquals(2, helper.topic8Collection.size());
		assertEquals("Tell me about yourself.", helper.topic1Collection.get(0).topic);
		assertEquals(1, helper.topic6Collection.size());
		assertEquals(6, helper.solvedQCollection.size());
		assertEquals(5, helper.solvedQCollection.get(5).topicId);
	}

	@org.junit.Test
	public void updateTestStatsCountsAttemptsKeepsBestAndUnlocksFromEight() {
		// Locks tracks 2 and 3 first, so an unlock caused by the updates below can be seen.
		helper.getWritableDatabase().execSQL("UPDATE test_collection SET is_locked = 1 WHERE test_id > 1");

		// Two attempts scoring 7 and 5 give 2 attempts and a kept best of 7. Neither reaches 8, so
		// track 2 stays locked.
		helper.updateTestStats(7.0, 1);
		helper.updateTestStats(5.0, 1);
		Test first = helper.getTestById(1);
		assertEquals(2, first.getAttempts());
		assertEquals(7.0, first.getPercentage(), 0);
		assertEquals(1, first.getIsAttended());
		assertEquals(1, helper.getTestById(2).getIsLocked());

		// A score of 8 raises the best to 8 and unlocks track 2 only; track 3 stays locked.
		helper.updateTestStats(8.0, 1);
		assertEquals(8.0, helper.getTestById(1).getPercentage(), 0);
		assertEquals(0, helper.getTestById(2).getIsLocked());
		assertEquals(1, helper.getTestById(3).getIsLocked());

		// no track has id 0: the update runs and changes nothing
		helper.updateTestStats(3.0, 0);
		assertEquals(3, helper.getAllTests().size());
		assertEquals(0, helper.getTestById(3).getAttempts());
	}

	@org.junit.Test
	public void bookmarkSetAndClearedShowsInBookmarkedQuestions() {
		// the tenth seeded question starts bookmarked
		ArrayList<Question> seeded = helper.getBookmarkedQuestions("quiz_questions");
		assertEquals(1, seeded.size());
		assertEquals("What frees unused objects in Java?", seeded.get(0).getQuestion());
		assertEquals(1, seeded.get(0).getTestId());

		Question sql = helper.getQuestions("quiz_questions", 2, 1).get(0);
		helper.updateBookmark(sql.getQuestionID(), 1);
		ArrayList<Question> marked = helper.getBookmarkedQuestions("quiz_questions");
		assertEquals(2, marked.size());
		// The list order is not relied on, so either position may hold the new bookmark.
		assertTrue(marked.get(0).getQuestionID() == sql.getQuestionID() || marked.get(1).getQuestionID() == sql.getQuestionID());

		helper.updateBookmark(sql.getQuestionID(), 0);
		helper.updateBookmark(seeded.get(0).getQuestionID(), 0);
		assertTrue(helper.getBookmarkedQuestions("quiz_questions").isEmpty());
	}

	@org.junit.Test
	public void optionRotationKeepsTheAnswerOnTheSameTextAndUsesAllFourPlaces() {
		// Questions from getAllQuestions are keyed by id and serve as the reference order of each
		// question's options.
		Map<Integer, Question> stored = new HashMap<>();
		for (Question question : helper.getAllQuestions()) {
			stored.put(question.getQuestionID(), question);
		}
		List<Set<Integer>> shifts = Arrays.<Set<Integer>>asList(new HashSet<Integer>(), new HashSet<Integer>(), new HashSet<Integer>());
		// Over 80 rounds each of three drawing methods is sampled, and the specific-question
		// argument cycles through 1 to 16.
		for (int draw = 0; draw < 80; draw++) {
			List<ArrayList<Question>> drawn = Arrays.asList(helper.getQuestions("quiz_questions", 1, 10),
					helper.getRandomQuestions("quiz_questions", 5), helper.getSpecificQuestions("quiz_questions", 1 + draw % 16));
			for (int way = 0; way < 3; way++) {
				for (Question question : drawn.get(way)) {
					Question original = stored.get(question.getQuestionID());
					assertEquals(option(original, original.getAnswerNr()), option(question, question.getAnswerNr()));
					// The shift is where the answer moved, kept in 0 to 3. For example, stored
					// answer 3 shown as 1 gives (1 - 3 + 4) % 4 = 2, and the + 4 keeps Java's
					// remainder from going negative.
					shifts.get(way).add((question.getAnswerNr() - original.getAnswerNr() + 4) % 4);
				}
			}
		}
		for (Set<Integer> way : shifts) {
			// Each drawing method must have put the answer in all four places at least once across
			// the 80 rounds.
			assertEquals(4, way.size());
		}
	}

	@org.junit.Test
	public void upgradeRebuildsAndSeedsEveryTable() {
		// After the upgrade from 1 to 2, the counts match those of a fresh load.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(3, helper.getAllTests().size());
		assertEquals(16, helper.getAllQuestions().size());
	}

	static String option(Question question, int number) {
		switch (number) {
			case 1:
				return question.getOption1();
			case 2:
				return question.getOption2();
			case 3:
				return question.getOption3();
			case 4:
				return question.getOption4();
		}
		// Any number outside 1 to 4 fails the calling test here, not with a null option text.
		throw new AssertionError("answer number " + number);
	}
}
