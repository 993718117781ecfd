/*
 * Bean for one leaderboard row, held in the per-board lists of LeaderboardResponse; it has no
 * checks, so an unset name is null and an unset score is 0.
 */
package com.alvinor.blockpuzzle.model;

/**
 * One row of a leaderboard: a user's name and best score.
 */
public class LeaderboardRecord {
    String iduser;
    String userName;
    int score;

    public String getIduser() {
        return iduser;
    }

    public void setIduser(String iduser) {
        this.iduser = iduser;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
