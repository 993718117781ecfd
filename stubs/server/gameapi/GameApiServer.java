/*
 * Stand-in for the game web API server, which is not rebuilt here: a small HTTP server on
 * 127.0.0.1 that keeps users, best scores and passcodes in memory and answers the seven calls of
 * GameApiService at their paths, in GsonUtil's JSON naming. An unknown user id or passcode gets
 * 404 with {"status":"-1"}. The start (StartApp) and the tests run it in their own JVM.
 */
package gameapi;

import com.alvinor.blockpuzzle.model.GameRecord;
import com.alvinor.blockpuzzle.model.LeaderboardRecord;
import com.alvinor.blockpuzzle.model.LeaderboardResponse;
import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.model.UserResponse;
import com.alvinor.blockpuzzle.util.GsonUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class GameApiServer {
    private final Gson gson = GsonUtil.getGson();
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private HttpServer server;

    /** Listens on 127.0.0.1 at the given port, 0 for any free one. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/prod/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address for GameApiServiceUtil's blockpuzzle.api.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized User user(String iduser) {
        return users.get(iduser);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // /prod/<call>/<path values...>
        String[] path = exchange.getRequestURI().getPath().split("/");
        Object reply;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            reply = answer(exchange.getRequestMethod() + " " + path[2], path, body);
        }
        int status = 200;
        if (reply == null) {
            UserResponse notFound = new UserResponse();
            notFound.setStatus("-1");
            reply = notFound;
            status = 404;
        }
        byte[] json = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }

    /** The reply to one call, or null for an unknown user, passcode or call. */
    private Object answer(String call, String[] path, InputStreamReader body) {
        switch (call) {
            case "POST create_account": {
                User user = new User();
                user.setIduser(UUID.randomUUID().toString());
                user.setGameId(gson.fromJson(body, User.class).getGameId());
                user.setUserName("Player " + (users.size() + 1));
                user.setCreateDate(new Date());
                user.setGameRecords(new ArrayList<>());
                users.put(user.getIduser(), user);
                return reply(user);
            }
            case "GET download_user":
                return reply(users.get(path[3]));
            case "PUT saveGameRecord": {
                GameRecord record = gson.fromJson(body, GameRecord.class);
                User user = users.get(record.getIduser());
                if (user == null) {
                    return null;
                }
                GameRecord best = bestRecord(user, record.getGameId(), record.getBoardId());
                if (best == null) {
                    user.getGameRecords().add(record);
                } else if (best.getScore() < record.getScore()) {
                    best.setScore(record.getScore());
                }
                return reply(user);
            }
            case "GET get_leaderboard":
                return leaderboard(path[3]);
            case "PATCH generate_passcode": {
                User user = users.get(path[3]);
                if (user != null) {
                    user.setPasscode(String.format("%06d", random.nextInt(1000000)));
                }
                return reply(user);
            }
            case "GET download_by_passcode":
                for (User user : users.values()) {
                    if (path[3].equals(user.getGameId()) && path[4].equals(user.getPasscode())) {
                        return reply(user);
                    }
                }
                return null;
            case "PATCH update_username": {
                User user = users.get(path[3]);
                if (user != null) {
                    user.setUserName(gson.fromJson(body, User.class).getUserName());
                }
                return reply(user);
            }
            default:
                return null;
        }
    }

    private static GameRecord bestRecord(User user, String gameId, String boardId) {
        for (GameRecord record : user.getGameRecords()) {
            if (record.getGameId().equals(gameId) && record.getBoardId().equals(boardId)) {
                return record;
            }
        }
        return null;
    }

    private static UserResponse reply(User user) {
        if (user == null) {
            return null;
        }
        UserResponse response = new UserResponse();
        response.setStatus("0");
        response.setUser(user);
        return response;
    }

    /** Each board's best records of the game's users, highest score first. */
    private LeaderboardResponse leaderboard(String gameId) {
        Map<String, List<LeaderboardRecord>> boards = new HashMap<>();
        for (User user : users.values()) {
            for (GameRecord record : user.getGameRecords()) {
                if (record.getGameId().equals(gameId)) {
                    LeaderboardRecord row = new LeaderboardRecord();
                    row.setIduser(user.getIduser());
                    row.setUserName(user.getUserName());
                    row.setScore(record.getScore());
                    boards.computeIfAbsent(record.getBoardId(), board -> new ArrayList<>()).add(row);
                }
            }
        }
        for (List<LeaderboardRecord> rows : boards.values()) {
            rows.sort(Comparator.comparingInt(LeaderboardRecord::getScore).reversed());
        }
        LeaderboardResponse response = new LeaderboardResponse();
        response.setLeaderboard(boards);
        return response;
    }
}
