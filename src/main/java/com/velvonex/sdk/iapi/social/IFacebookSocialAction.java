/*
 * Contract of the Facebook social module that FacebookSocialAction implements; as an IAction it is
 * given the game Activity and takes the activity results of its own request code.
 */
package com.velvonex.sdk.iapi.social;

import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;

import java.util.ArrayList;

/**
 * Facebook invite, share, friends and in-game Facebook activities. Result codes are
 * Constants.StatusCode 300-316.
 */
public interface IFacebookSocialAction extends IAction {

    void invite(String title, String message);

    void share(String imgUrl, String title, String caption, String description, ApiCallBack<FacebookResult> callBack);

    void share(String quote, ApiCallBack<FacebookResult> callBack);

    void getInvitableFriends(ApiCallBack<FacebookResult> callBack);

    void inviteFriend(String title, String message, ArrayList<String> userIds, ApiCallBack<FacebookResult> callBack);

    void showFacebookSocialDialog(RoleInfo roleInfo, ApiCallBack<FacebookResult> callBack);

    /**
     * The inviter is set only by getTargetUrlFromInboundIntent, so call that first; until then
     * this returns null and tells the server nothing.
     */
    String getInviterUid(RoleInfo roleInfo);

    String getTargetUrlFromInboundIntent();
}
