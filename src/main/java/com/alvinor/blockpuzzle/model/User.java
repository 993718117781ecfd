/*
 * Mutable bean that the tests send through the service's create and update calls and store in
 * shared preferences as Gson JSON. Its setters keep the given references, so setGameRecords shares
 * the caller's list.
 */
package com.alvinor.blockpuzzle.model;

import java.util.Date;
import java.util.List;

/**
 * A player of one game as the game API knows it. The first game record holds the best score.
 */
public class User {
    String iduser;
    String userName;
    String gameId;
    String passcode;
    /**
     * MainActivityTest moves this six days back on the server's copy to bring up the rate-us
     * offer.
     */
    Date createDate;
    /**
     * Null until set, and empty for a user who never saved a score; GameActivityTest reads entry 0
     * as the user's best score.
     */
    List<GameRecord> gameRecords;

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

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public List<GameRecord> getGameRecords() {
        return gameRecords;
    }

    public void setGameRecords(List<GameRecord> gameRecords) {
        this.gameRecords = gameRecords;
    }
}
