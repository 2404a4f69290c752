package com.velvonex.sdk;

import static com.talvodor.jsy.Harness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.talvodor.jsy.Harness;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.database.DbHelper;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.iapi.common.ISDKInterfaces;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.permission.PermissionActivity;
import com.velvonex.sdk.permission.entity.PermissionParam;
import com.velvonex.sdk.utils.AlertDialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's public calls as a game makes them. */
@RunWith(RobolectricTestRunner.class)
public class VelvonexSDKTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private Harness h;
    private Activity game;
    /**
     * What the first successful init answers. Data is written through toString.
     */
    private static final String SUCCESS = "100 InitResult{message=VelvonexSDK init success}";
    /** Every callback answer, as "code result". */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        h = new Harness();
        // A bare activity, set up to resumed, stands in as the game's context.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    private ISDKInterfaces init() {
        ISDKInterfaces sdk = VelvonexSDK.newInstance();
        // Each answer is recorded as the code, a space and the data's text.
        sdk.init(game, (code, data) -> answers.add(code + " " + data));
        return sdk;
    }

    @Test
    public void initOpensTheDatabaseLoadsTheLastAccountAndRunsOnce() throws Exception {
        // Before any init or account, the user type reads -1.
        assertEquals(-1, VelvonexSDK.newInstance().getUserType());
        init();
        assertEquals(Arrays.asList(SUCCESS), answers);
        Account account = new Account();
        account.setUserType(2);
        account.setUserIdentification("gid-1");
        // The account is written to the database asynchronously, so the row count is polled until
        // it reaches 1.
        AccountManager.newInstance().saveAccount(account, game);
        SQLiteDatabase db = DbHelper.getInstance(h.app).getDaoSession();
        idleUntil(() -> DatabaseUtils.queryNumEntries(db, "account") == 1);

        h.shutdown();
        // A new Harness resets the SDK's statics, but the account row stays. The next init
        // therefore reloads it as the current account, asynchronously.
        h = new Harness();
        answers.clear();
        ISDKInterfaces sdk = init();
        idleUntil(() -> AccountManager.newInstance().getAccount() != null);
        assertEquals(2, sdk.getUserType());
        assertEquals("gid-1", AccountManager.newInstance().getAccount().getUserIdentification());
        // A repeated init does not run again. It answers "already init" with code 100.
        init();
        assertEquals(Arrays.asList(SUCCESS, "100 InitResult{message=VelvonexSDK is already init}"),
                answers);
    }

    @Test
    public void initAnswers101WithoutContextOrWithABadConfigurationEachTime() {
        // A null context fails with 101.
        VelvonexSDK.newInstance().init(null, (code, data) -> answers.add(code + " " + data));
        // An empty jh_channel fails both inits below with the same message, so a failed init is
        // not remembered. login then answers code 1 because no init has succeeded.
        h.setting("jh_channel", "");
        init();
        init().login((code, data) -> answers.add(code + " " + data.getMessage()));
        String bad = "101 InitResult{message=bad configuration: meta-data jh_channel is missing}";
        assertEquals(Arrays.asList("101 InitResult{message=VelvonexSDK init fail,context can not be null}",
                bad, bad, "1 sdk not init yet"), answers);
    }

    @Test
    public void initAsksAgainForDeniedStorageThenOpensTheDatabase() {
        shadowOf(h.app).denyPermissions(STORAGE);
        init();
        // A denied storage permission makes init start PermissionActivity and wait for it.
        PermissionActivity screen = Harness.next(game, PermissionActivity.class);
        // After a denial, a dialog explains the need, and init has not answered yet.
        answer(screen, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission is needed to save game data.",
                shadowOf(dialog).getMessage().toString());
        assertTrue(answers.isEmpty());
        // The positive button asks for the permission again. This time it is granted, so init
        // answers success, opens the database and finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        shadowOf(h.app).grantPermissions(STORAGE);
        answer(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList(SUCCESS), answers);
        assertNotNull(DbHelper.getInstance(h.app).getDaoSession());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void requestPermissionReportsGrantedAndDeniedOnce() {
        // Both permissions start denied. Storage is marked necessary and phone is not.
        shadowOf(h.app).denyPermissions(STORAGE, PHONE);
        List<String> results = new ArrayList<>();
        VelvonexSDK.newInstance().requestPermission(game,
                Arrays.asList(param(STORAGE, true), param(PHONE, false)), (code, granted, denied) ->
                        results.add(code + " granted [" + names(granted) + "] denied [" + names(denied) + "]"));
        PermissionActivity screen = Harness.next(game, PermissionActivity.class);
        // Both permissions are asked for in one request, in the order given.
        assertEquals(Arrays.asList(STORAGE, PHONE),
                Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        answer(screen, PackageManager.PERMISSION_DENIED);
        // Declining the explanation dialog ends the request. The callback then fires once with
        // code 1, with granted empty and both permissions denied.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.idle();
        assertEquals(Arrays.asList("1 granted [] denied [" + STORAGE + "," + PHONE + "]"), results);
    }

    @Test
    public void exitConfirmAnswers14() {
        ISDKInterfaces sdk = init();
        sdk.exit((code, data) -> answers.add(code + " " + data));
        // Confirming the exit dialog answers code 14.
        ShadowDialog.getLatestDialog().findViewById(com.velvonex.sdk.core.R.id.confirm_btn).performClick();
        assertEquals(Arrays.asList(SUCCESS, "14 ExitResult{message=exit game}"), answers);

        // The same dialog laid out for a parent that is on screen already.
        AlertDialogUtil.showConfirmDialog(game, null, game.findViewById(android.R.id.content), "Quit?",
                "OK", "Cancel", game.getDrawable(android.R.drawable.btn_default),
                game.getDrawable(android.R.drawable.btn_default));
        TextView message = ShadowDialog.getLatestDialog().findViewById(com.velvonex.sdk.core.R.id.message_tv);
        assertEquals("Quit?", message.getText().toString());
    }

    @Test
    public void infoCallsReadTheSettings() throws Exception {
        // Each getter returns the meta-data value set here. VELVONEX_DEBUG is stored as a boolean.
        h.setting("jh_app_id", "321");
        h.setting("pay_sign", "sign-2");
        h.setting("jh_channel", "9");
        h.setting("VELVONEX_DEBUG", true);
        ISDKInterfaces sdk = init();
        assertEquals("321", sdk.getAppId());
        assertEquals("sign-2", sdk.getPaySign());
        assertEquals("9", sdk.getChannelId());
        assertTrue(sdk.getDebugModel());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 20}));
        shadowOf(game.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("192.168.1.20", DeviceInfo.getInstance(game).getLocalIpAddress(game));
    }

    /** The system's answer to the screen's latest request, the same for every permission asked. */
    private static void answer(PermissionActivity screen, int result) {
        // The same result is filled in for every permission in the latest request, and that
        // request's code is passed back, as the system would do.
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static PermissionParam param(String permission, boolean necessary) {
        PermissionParam param = new PermissionParam();
        param.setPermission(permission);
        // The denied text is the permission's name followed by " is needed".
        param.setDeniedText(permission + " is needed");
        param.setNecessary(necessary);
        return param;
    }

    private static String names(List<PermissionParam> params) {
        List<String> names = new ArrayList<>();
        for (PermissionParam param : params) {
            names.add(param.getPermission());
        }
        // Joins the names with commas. An empty list gives an empty string, as in "granted []".
        return String.join(",", names);
    }
}
