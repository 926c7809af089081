/*
 * Value holder for one ranking row: name, level, score and date are set only by the constructor
 * and read back through getters, with no setters or checks on the values.
 */
package com.evdano.swap.db;

/**
 * One player of the online ranking.
 */
public class User {
	private String name;
	private int level;
	private int score;
	private String date;

	public User(String name, int level, int score, String date) {
		this.name = name;
		this.level = level;
		this.score = score;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public int getScore() {
		return score;
	}

	public String getDate() {
		return date;
	}
}
