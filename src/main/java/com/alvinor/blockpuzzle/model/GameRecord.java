/*
 * Mutable bean that the tests fill with game "blockpuzzle" and board "normal" and send through
 * saveGameRecord; its setters store what they get without checks, so any String may be null.
 */
package com.alvinor.blockpuzzle.model;

/**
 * A score of one user on one board of one game.
 */
public class GameRecord {
    String iduser;
    String gameId;
    String boardId;
    /**
     * Left unset, this stays 0; AppTest.serverUser sends a record only when the score is above 0.
     */
    int score;

    public String getIduser() {
        return iduser;
    }

    public void setIduser(String iduser) {
        this.iduser = iduser;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
