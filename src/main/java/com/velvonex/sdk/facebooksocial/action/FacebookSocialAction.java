package com.velvonex.sdk.facebooksocial.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.social.IFacebookSocialAction;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facebook invite, share, invitable friends, the dialog of in-game Facebook activities, and the
 * inviter of the app link that opened the game. Every Facebook screen that answers a callback is
 * started from the game activity with FACEBOOK_SOCIAL_REQUEST_CODE; its result goes to the
 * Facebook callback manager, which answers the callback registered last.
 */
public class FacebookSocialAction implements IFacebookSocialAction {

    private static final int FACEBOOK_SOCIAL_REQUEST_CODE = 1003;

    private static FacebookSocialAction mInstance;
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    private Context mContext;
    /**
     * The inviter's Facebook user id, from the app link that opened the game.
     */
    private String mInviterUid;

    public static FacebookSocialAction getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookSocialAction();
        }
        return mInstance;
    }

    @Override
    public void setGameContext(Context context) {
        // Must be the game Activity: the Facebook screens are started from it.
        this.mContext = context;
    }

    @Override
    public Context getGameContext() {
        return mContext;
    }

    @Override
    public int getActionRequestCode() {
        return FACEBOOK_SOCIAL_REQUEST_CODE;
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        return requestCode == FACEBOOK_SOCIAL_REQUEST_CODE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void invite(String title, String message) {
        // No callback: the request dialog's result is not awaited.
        GameRequestDialog.show((Activity) mContext,
                new GameRequestContent.Builder().setTitle(title).setMessage(message).build());
    }

    @Override
    public void share(String imgUrl, String title, String caption, String description,
                      ApiCallBack<FacebookResult> callBack) {
        share(new ShareLinkContent.Builder()
                .setImageUrl(Uri.parse(imgUrl))
                .setContentTitle(title)
                .setQuote(caption)
                .setContentDescription(description)
                .build(), callBack);
    }

    @Override
    public void share(String quote, ApiCallBack<FacebookResult> callBack) {
        share(new ShareLinkContent.Builder().setQuote(quote).build(), callBack);
    }

    /**
     * 300 with {"post_id"}, 301 on cancel, 302 on error.
     */
    private void share(ShareLinkContent content, final ApiCallBack<FacebookResult> callBack) {
        ShareDialog shareDialog = new ShareDialog((Activity) mContext);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_SUCCESS, new FacebookResult(new JSONObject(
                        Collections.singletonMap("post_id", result.getPostId()))));
            }

            @Override
            public void onCancel() {
                callBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_CANCEL, new FacebookResult(new JSONObject()));
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("FacebookSocialAction share error " + error.getMessage());
                callBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, new FacebookResult(new JSONObject()));
            }
        }, FACEBOOK_SOCIAL_REQUEST_CODE);
        shareDialog.show(content);
    }

    /**
     * 306 with the graph's answer for the invitable friends, 307 when there is none.
     */
    @Override
    public void getInvitableFriends(final ApiCallBack<FacebookResult> callBack) {
        GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject friends = response.getJSONObject();
                        if (friends != null) {
                            callBack.onFinished(Constants.StatusCode.GET_INVITABLE_FRIENDS_SUCCESS, new FacebookResult(friends));
                        } else {
                            callBack.onFinished(Constants.StatusCode.GET_INVITABLE_FRIENDS_FAIL, new FacebookResult(new JSONObject()));
                        }
                    }
                }).executeAsync();
    }

    /**
     * Two answers per call. First the request dialog's: 303 with {"request_id", "to"}, 304 on
     * cancel, 305 on error. Then what became of telling the server: after 303 the invite goes to
     * the server as an event record ({"event_name": "invite_friend", "request_id", "to"}), 308
     * when the report succeeds (315) and 309 when it fails (316); after 304 nothing is told, 310;
     * after 305 nothing is told, 309.
     */
    @Override
    public void inviteFriend(String title, String message, ArrayList<String> userIds,
                             final ApiCallBack<FacebookResult> callBack) {
        GameRequestDialog requestDialog = new GameRequestDialog((Activity) mContext);
        requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Map<String, Object> invite = new HashMap<>();
                invite.put("request_id", result.getRequestId());
                invite.put("to", result.getRequestRecipients());
                callBack.onFinished(Constants.StatusCode.FACEBOOK_INVITE_SUCCESS, new FacebookResult(new JSONObject(invite)));
                Map<String, Object> record = new HashMap<>(invite);
                record.put("event_name", "invite_friend");
                VelvonexHttpHelper.notifyFacebookActivityReport(mContext,
                        new JSONArray().put(new JSONObject(record)), new ApiCallBack<FacebookResult>() {
                            @Override
                            public void onFinished(int code, FacebookResult data) {
                                callBack.onFinished(code == Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_SUCCESS ? Constants.StatusCode.INVITE_FRIEND_SUCCESS : Constants.StatusCode.INVITE_FRIEND_FAIL, data);
                            }
                        });
            }

            @Override
            public void onCancel() {
                callBack.onFinished(Constants.StatusCode.FACEBOOK_INVITE_CANCEL, new FacebookResult(new JSONObject()));
                callBack.onFinished(Constants.StatusCode.INVITE_FRIEND_CANCEL, new FacebookResult(new JSONObject()));
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("FacebookSocialAction inviteFriend error " + error.getMessage());
                callBack.onFinished(Constants.StatusCode.FACEBOOK_INVITE_FAIL, new FacebookResult(new JSONObject()));
                callBack.onFinished(Constants.StatusCode.INVITE_FRIEND_FAIL, new FacebookResult(new JSONObject()));
            }
        }, FACEBOOK_SOCIAL_REQUEST_CODE);
        requestDialog.show(new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setRecipients(userIds)
                .build());
    }

    /**
     * The server's answer goes to the callback as it is (311/312). On 311 a dialog lists the
     * content's "activities" ([{"activity_type", "title"}]) by title; tapping one notifies the
     * server of its activity_type, and that answer (313/314) goes to the callback too.
     */
    @Override
    public void showFacebookSocialDialog(final RoleInfo roleInfo, final ApiCallBack<FacebookResult> callBack) {
        VelvonexHttpHelper.getFacebookActivitiesData(mContext, roleInfo, new ApiCallBack<FacebookResult>() {
            @Override
            public void onFinished(int code, FacebookResult data) {
                callBack.onFinished(code, data);
                if (code == Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_SUCCESS) {
                    showActivities(roleInfo, data.getResult().optJSONArray("activities"), callBack);
                }
            }
        });
    }

    private void showActivities(final RoleInfo roleInfo, JSONArray activities,
                                final ApiCallBack<FacebookResult> callBack) {
        final List<String> types = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; activities != null && i < activities.length(); i++) {
            JSONObject activity = activities.optJSONObject(i);
            types.add(activity.optString("activity_type"));
            titles.add(activity.optString("title"));
        }
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.velvonex_facebook_social_dialog);
        ListView listView = dialog.findViewById(R.id.velvonex_facebook_social_list);
        listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VelvonexHttpHelper.notifyFacebookActivity(mContext, roleInfo, types.get(position), callBack);
            }
        });
        dialog.show();
    }

    /**
     * On entering a server: when the game was opened by an inviter's link, a Facebook user is
     * signed in and the game's login answer gave the user, the server is told that the inviter
     * (from_open_id) invited this user (to_open_id).
     */
    @Override
    public String getInviterUid(RoleInfo roleInfo) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (mInviterUid != null && accessToken != null && AccountManager.newInstance().getUser() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("from_open_id", mInviterUid);
            bundle.putString("to_open_id", accessToken.getUserId());
            bundle.putString("user_id", AccountManager.newInstance().getUser().getUid());
            bundle.putString("role_id", roleInfo.getRoleId());
            bundle.putString("role_name", roleInfo.getRoleName());
            bundle.putString("server_id", roleInfo.getServerId());
            bundle.putString("jh_app_id", CoreConfig.getInstance(mContext).getAppId());
            bundle.putString("jh_channel", CoreConfig.getInstance(mContext).getVelvonexChannel());
            VelvonexHttpHelper.sendFacebookInviteInfo(mContext, bundle);
        }
        return mInviterUid;
    }

    /**
     * The target URL is the data Uri of the game activity's Intent (the app link that opened the
     * game, e.g. https://game-host.example/invite?from_open_id=<inviter's Facebook user id>); its
     * from_open_id query parameter is kept as the inviter.
     */
    @Override
    public String getTargetUrlFromInboundIntent() {
        Uri targetUrl = ((Activity) mContext).getIntent().getData();
        if (targetUrl == null) {
            return null;
        }
        mInviterUid = targetUrl.getQueryParameter("from_open_id");
        return targetUrl.toString();
    }
}
