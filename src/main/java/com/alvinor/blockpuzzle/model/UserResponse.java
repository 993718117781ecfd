package com.alvinor.blockpuzzle.model;

/**
 * The game API's reply to the user calls. In an error body, status "-1" means not found.
 */
public class UserResponse {
    String status;
    User user;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
