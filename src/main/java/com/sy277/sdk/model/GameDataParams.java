/*
 * Carries the role and server data a game reports to the SDK. checkGameData must pass before the
 * values are used. It rejects bad combinations and logs the reason through L.e, and it normalises
 * null role_id, servername and role_name in place. The defaults do not pass validation on their
 * own: op starts at 0, serverid 1 requires a servername, and role_id "0" requires a role_name.
 */
package com.sy277.sdk.model;

import android.text.TextUtils;

import com.sy277.sdk.utils.L;

public class GameDataParams {
    /**
     游戏玩家帐号
     */
    private String username = "";

    /**
     用户ut
     */
    private String token = "";

    /**
     区服ID(游戏数值ID)
     */
    private int serverid = 1;

    /**
     区服名字
     */
    private String servername = "";

    /**
     角色ID，游戏未创建角色(游戏数值ID)
     */
    private String role_id = "0";

    /**
     角色名称
     */
    private String role_name = "";

    /**
     游戏角色等级
     */
    private int game_level = 0;

    /**
     * 操作类型，1：创建角色； 2：升级； 3：退出游戏；
     */
    private int op = 0;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public int getGame_level() {
        return game_level;
    }

    public void setGame_level(int game_level) {
        this.game_level = game_level;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    /**
     * Checks run in a fixed order and stop at the first failure. For example, serverid 1 with an
     * empty servername fails at once, before username or token are looked at.
     */
    public boolean checkGameData(){

        if (serverid <= 0) {
            L.e("reFreshGameData : serverid不能为0！");
            return false;
        }

        if (serverid == 1) {
            if (TextUtils.isEmpty(servername)) {
                L.e("reFreshGameData : serverid为1时，servername必填！");
                return false;
            }
        }

        // A null role_id is rewritten to "0" and treated like a game with no role yet, which makes
        // role_name mandatory.
        if (role_id == null || "0".equals(role_id)) {
            role_id = "0";
            //游戏未创建角色
            if (TextUtils.isEmpty(role_name)) {
                L.e("reFreshGameData : role_id为0时，role_name必填！");
                return false;
            }
        }

        if (TextUtils.isEmpty(username)) {
            L.e("reFreshGameData : username必填！");
            return false;
        }

        if (TextUtils.isEmpty(token)) {
            L.e("reFreshGameData : token必填！");
            return false;
        }

        // These resets only turn null into "". They run before the final checks, so a valid object
        // never leaves them null.
        if (TextUtils.isEmpty(servername)) {
            servername = "";
        }
        if (TextUtils.isEmpty(role_name)) {
            role_name = "";
        }

        if (game_level < 0) {
            L.e("reFreshGameData : game_level不能为负数！");
            return false;
        }

        // Accepts only 1 (create role), 2 (level up) or 3 (exit game). The default 0 fails here
        // until setOp is called.
        if (op < 1 || op > 3) {
            L.e("reFreshGameData : op只能为1,2,3！");
            return false;
        }

        return true;

    }

    @Override
    public String toString() {
        // The output includes the token in plain text, so printing it puts the token wherever the
        // string is written.
        return "GameDataParams{" +
                "username='" + username + '\'' +
                ", token='" + token + '\'' +
                ", serverid=" + serverid +
                ", servername='" + servername + '\'' +
                ", role_id=" + role_id +
                ", role_name='" + role_name + '\'' +
                ", game_level=" + game_level +
                ", op=" + op +
                '}';
    }
}
