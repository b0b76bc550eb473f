/*
 * Holds one multiple-choice question: four options, the number of the right one, its track id and
 * its explanation, plus three public fields of per-quiz state (bookmark flag, answered flag and
 * chosen option). writeToParcel and the Parcel constructor move all twelve fields in one fixed
 * order, and CREATOR is how Android rebuilds single questions and arrays of them.
 */
package com.prirenix.interviewguide.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One multiple-choice question. It is Parcelable so a quiz keeps its questions, with the answer
 * given and the bookmark, through a rotation.
 */
public class Question implements Parcelable {
	/**
	 * The eight-argument constructor never sets this field, so it stays 0 until setQuestionID is
	 * called.
	 */
	private int questionID;
	private String question;
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	private int answerNr;
	private int testId;
	private String explanation;
	/**
	 * An int flag: the tests read 1 after bookmarking and 0 after removing the bookmark.
	 */
	public int isBookmarked;
	public boolean isAnswered;
	public int userSelectedOption;

	public Question() {
	}

	public Question(String question, String option1, String option2, String option3, String option4, int answerNr, int testId, String explanation) {
		this.question = question;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
		this.answerNr = answerNr;
		this.testId = testId;
		this.explanation = explanation;
	}

	/**
	 * Reads must follow writeToParcel's order exactly. A field added to one method but not at the
	 * same place in the other shifts every later read into the wrong slot.
	 */
	protected Question(Parcel in) {
		questionID = in.readInt();
		question = in.readString();
		option1 = in.readString();
		option2 = in.readString();
		option3 = in.readString();
		option4 = in.readString();
		answerNr = in.readInt();
		testId = in.readInt();
		explanation = in.readString();
		isBookmarked = in.readInt();
		// isAnswered travels as an int, 1 for true and 0 for false, matching writeToParcel.
		isAnswered = in.readInt() == 1;
		userSelectedOption = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(questionID);
		dest.writeString(question);
		dest.writeString(option1);
		dest.writeString(option2);
		dest.writeString(option3);
		dest.writeString(option4);
		dest.writeInt(answerNr);
		dest.writeInt(testId);
		dest.writeString(explanation);
		dest.writeInt(isBookmarked);
		dest.writeInt(isAnswered ? 1 : 0);
		dest.writeInt(userSelectedOption);
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	public static final Creator<Question> CREATOR = new Creator<Question>() {
		@Override
		public Question createFromParcel(Parcel in) {
			return new Question(in);
		}

		@Override
		public Question[] newArray(int size) {
			return new Question[size];
		}
	};

	public int getQuestionID() {
		return questionID;
	}

	public void setQuestionID(int questionID) {
		this.questionID = questionID;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getOption1() {
		return option1;
	}

	public void setOption1(String option1) {
		this.option1 = option1;
	}

	public String getOption2() {
		return option2;
	}

	public void setOption2(String option2) {
		this.option2 = option2;
	}

	public String getOption3() {
		return option3;
	}

	public void setOption3(String option3) {
		this.option3 = option3;
	}

	public String getOption4() {
		return option4;
	}

	public void setOption4(String option4) {
		this.option4 = option4;
	}

	public int getAnswerNr() {
		return answerNr;
	}

	public void setAnswerNr(int answerNr) {
		this.answerNr = answerNr;
	}

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}
}
