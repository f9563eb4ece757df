package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录信息
 *
 */
public class LoginInfo extends ProguardObject {

    /**
     * 游戏和玩家信息
     */
    private AccountInfo accountInfo;

    //facebook token
    private String faceBookToken;

    /**
     * 是否登录
     */
    private boolean loginState;

    /**
     * 登录类型 {@see LoginType}
     */
    private int loginType;

    /**
     * 用于第三方关联，一般是openId
     */
    private OpenId openId;

    /**
     * 返回登录信息是否为登录状态
     *
     * @return 是否登录状态
     */
    public boolean isLoginState() {
        // True only after setLoginState(true); a new instance starts as false.
        return loginState;
    }

    /**
     * 设置登录状态
     *
     * @param loginState 登录状态
     */
    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    /**
     * 获取登录类型
     *
     * @return 登录类型 {@link LoginType}
     */
    public int getLoginType() {
        return loginType;
    }

    /**
     * 设置登录类型
     *
     * @param loginType 登录类型 {@see LoginType}
     */
    public void setLoginType(int loginType) {
        // No range check is done; any int is stored, whether or not it matches a LoginType
        // constant.
        this.loginType = loginType;
    }

    /**
     * 获取facebook授权码
     */
    public String getFaceBookToken() {
        return faceBookToken;
    }

    /**
     * 设置facebook授权码
     */
    public void setFaceBookToken(String faceBookToken) {
        this.faceBookToken = faceBookToken;
    }

    /**
     * 获取游戏玩家信息
     *
     * @return 游戏玩家信息
     */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * 设置游戏玩家信息
     *
     * @param accountInfo 游戏玩家信息
     *  {@link AccountInfo}
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * 获取openId
     *
     * @return openId
     */
    public OpenId getOpenId() {
        return openId;
    }

    /**
     * 设置OpenId
     *
     * @param openId {@link OpenId}
     */
    public void setOpenId(OpenId openId) {
        this.openId = openId;
    }

    /**
     * Needs accountInfo with its player and game, and openId, all set beforehand, or it throws
     * NullPointerException. Returns a fresh map with keys playerId, openId and gameId, the same
     * keys LoginSession.getDlogParam uses.
     */
    public Map<String,String> getDlogParam() {
        Map<String,String> params = new HashMap<String,String>();
        params.put("playerId",accountInfo.getPlayer().getId());
        params.put("openId", openId.getOpenid());
        params.put("gameId", accountInfo.getGame().getId());
        return params;
    }
}
