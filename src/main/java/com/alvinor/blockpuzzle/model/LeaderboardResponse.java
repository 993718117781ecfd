package com.alvinor.blockpuzzle.model;

import java.util.List;
import java.util.Map;

/**
 * The game API's leaderboard of one game, keyed by board id ("normal").
 */
public class LeaderboardResponse {
    Map<String, List<LeaderboardRecord>> leaderboard;

    public Map<String, List<LeaderboardRecord>> getLeaderboard() {
        return leaderboard;
    }

    public void setLeaderboard(Map<String, List<LeaderboardRecord>> leaderboard) {
        this.leaderboard = leaderboard;
    }
}
