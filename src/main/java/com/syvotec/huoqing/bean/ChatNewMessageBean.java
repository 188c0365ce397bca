/*
 * Holds one chat message as plain fields, with accessors, for Gson-style mapping and Serializable
 * transfer. The peer user arrives as a raw JSON string in be_user and only reaches callers through
 * getBe_user_obj. That method parses the string on first use and caches the result. Setting
 * be_user after a successful parse therefore does not change the object already returned.
 */
package com.syvotec.huoqing.bean;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatNewMessageBean implements Serializable {

    private String display_mode;
    private String type;
    private String id;
    private String chat_id;
    private String user_id;
    private String msg;
    private String second;
    private String voice_url;
    /**
     * Primitive ints, unlike the String fields, stay 0 rather than null when the source data
     * leaves them out.
     */
    private int send_type;
    private int status_type;
    private String be_user_id;
    private String chat_main_id;
    private String wxapp_id;
    private String agent_id;
    /**
     * Raw JSON text for the peer user; it has a setter but no getter and is read only by
     * getBe_user_obj.
     */
    private String be_user;
    /**
     * Lazily filled cache of be_user; it has no setter, so it is only assigned by parsing.
     */
    private ChatMessageBean.ChatUserBean be_user_obj;
    private String fd;
    private String client_id;


    private String money;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }


    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBe_user_id() {
        return be_user_id;
    }

    public void setBe_user_id(String be_user_id) {
        this.be_user_id = be_user_id;
    }

    public String getChat_main_id() {
        return chat_main_id;
    }

    public void setChat_main_id(String chat_main_id) {
        this.chat_main_id = chat_main_id;
    }

    public String getDisplay_mode() {
        return display_mode;
    }

    public void setDisplay_mode(String display_mode) {
        this.display_mode = display_mode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus_type() {
        return status_type;
    }

    public void setStatus_type(int status_type) {
        this.status_type = status_type;
    }

    public String getWxapp_id() {
        return wxapp_id;
    }

    public void setWxapp_id(String wxapp_id) {
        this.wxapp_id = wxapp_id;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getFd() {
        return fd;
    }

    public void setFd(String fd) {
        this.fd = fd;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public ChatMessageBean.ChatUserBean getBe_user_obj() {
        // Prints the raw be_user string on every call, whether or not a cached object already
        // exists.
        System.out.println("获取到的数据为："+be_user);
        // Parses only when nothing is cached yet and there is text to parse. A null be_user
        // returns null without an attempt.
        if (be_user_obj == null && be_user != null) {
            try {
                // Going through JSONObject first makes org.json reject text that is not a JSON
                // object before Gson sees it. Gson then maps the re-serialized text.
                JSONObject object = new JSONObject(be_user);
                Gson gson = new Gson();
                be_user_obj = gson.fromJson(object.toString(), ChatMessageBean.ChatUserBean.class);
            } catch (JSONException e) {
                // On a JSONException the cache stays null, so this returns null, and the next call
                // parses the same string again.
                e.printStackTrace();
            }
        }
        return be_user_obj;
    }

    public void setBe_user(String be_user) {
        this.be_user = be_user;
    }
}
