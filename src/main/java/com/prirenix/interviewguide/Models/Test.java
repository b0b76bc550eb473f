/*
 * A plain holder for one track row: id, topic name, attended flag, best score, attempt count, lock
 * flag, and the formula text that the quiz's formula page shows. The seven-argument constructor
 * sets every field, while the empty one leaves both strings null.
 */
package com.prirenix.interviewguide.Models;

/**
 * One track of the test_collection table. A Test from Test() reads 0 for every number, so
 * updateTestStats can run on an id with no row.
 */
public class Test {
	private int testId;
	private String testTopic;
	private int isAttended;
	/**
	 * This is boxed but starts at 0.0, so getPercentage returns null only after
	 * setPercentage(null). In the tests it reads 10.0 after ten right answers, and an earlier 6.0
	 * survives a later attempt with one right.
	 */
	private Double percentage = 0.0;
	private int attempts;
	private int isLocked;
	private String formulaDetails;

	public Test() {
	}

	public Test(int testId, String testTopic, int isAttended, double percentage, int attempts, int isLocked, String formulaDetails) {
		this.testId = testId;
		this.testTopic = testTopic;
		this.isAttended = isAttended;
		// The double argument is autoboxed into the Double field.
		this.percentage = percentage;
		this.attempts = attempts;
		this.isLocked = isLocked;
		this.formulaDetails = formulaDetails;
	}

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public String getTestTopic() {
		return testTopic;
	}

	public void setTestTopic(String testTopic) {
		this.testTopic = testTopic;
	}

	public int getIsAttended() {
		return isAttended;
	}

	public void setIsAttended(int isAttended) {
		this.isAttended = isAttended;
	}

	public Double getPercentage() {
		return percentage;
	}

	public void setPercentage(Double percentage) {
		this.percentage = percentage;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public int getIsLocked() {
		return isLocked;
	}

	public void setIsLocked(int isLocked) {
		this.isLocked = isLocked;
	}

	public String getFormulaDetails() {
		return formulaDetails;
	}

	public void setFormulaDetails(String formulaDetails) {
		this.formulaDetails = formulaDetails;
	}
}
