package com.prirenix.interviewguide.Models;

/**
 * A tip or a solved question: its title, the id that names its icon, and its HTML text.
 */
public class Article {
	public String topic;
	public int topicId;
	public String detail;

	public Article(String topic, int topicId, String detail) {
		this.topic = topic;
		this.topicId = topicId;
		this.detail = detail;
	}
}
