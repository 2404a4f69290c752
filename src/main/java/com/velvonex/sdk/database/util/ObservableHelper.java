/*
 * Wraps the account queries as RxJava ObservableOnSubscribe sources that do their work only when
 * subscribed, on whatever thread the subscriber picks. Each source asks DbHelper for the database
 * at subscribe time. A source built before initDb therefore still works if initDb has run by the
 * time it is subscribed. Each emits one value and completes, unless an exception escapes subscribe
 * and becomes onError. toValues and readAccount are the two halves of the row mapping and must
 * name the same columns as DbHelper's table.
 */
package com.velvonex.sdk.database.util;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velvonex.sdk.database.DbHelper;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.utils.Log;

import java.util.Date;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Reads and writes the "account" table as observables. While the database is not open (see
 * DbHelper.initDb), reads give an empty Account and writes give false.
 */
public class ObservableHelper {

    private static ObservableHelper instance;
    /**
     * Kept from the first getInstance; the application passed to later calls is ignored.
     */
    private Application application;

    private ObservableHelper(Application application) {
        this.application = application;
    }

    public static ObservableHelper getInstance(Application application) {
        if (instance == null) {
            instance = new ObservableHelper(application);
        }
        return instance;
    }

    /**
     * Emits the account saved last. RxJava does not take null, so "no account" is an empty
     * Account (userType null), which AccountManager treats as not logged in.
     */
    public ObservableOnSubscribe<Account> getLastLoginAccount() {
        return new ObservableOnSubscribe<Account>() {
            @Override
            public void subscribe(ObservableEmitter<Account> emitter) {
                Account account = new Account();
                SQLiteDatabase db = DbHelper.getInstance(application).getDaoSession();
                if (db != null) {
                    // Sorts by highest _id with a limit of "1", so the row inserted last is
                    // returned; because saving deletes and re-inserts, an account saved again
                    // moves to the top.
                    Cursor cursor = db.query("account", null, null, null, null, null, "_id DESC", "1");
                    try {
                        // An empty table leaves the empty Account made above.
                        if (cursor.moveToFirst()) {
                            account = readAccount(cursor);
                        }
                    } finally {
                        // Closed in finally so that an exception from readAccount does not leave
                        // the cursor open.
                        cursor.close();
                    }
                }
                emitter.onNext(account);
                emitter.onComplete();
            }
        };
    }

    /**
     * Stores the account in place of the row with the same uid, or for an account without uid
     * (a guest) the row with the same user_identification. Emits whether the row was written.
     */
    public ObservableOnSubscribe<Boolean> saveAccountObservable(final Account account) {
        return new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean saved = false;
                SQLiteDatabase db = DbHelper.getInstance(application).getDaoSession();
                if (db != null) {
                    try {
                        // Example: saving uid "42" twice leaves one row for it, under a new _id.
                        // An account with neither uid nor user_identification deletes nothing, so
                        // each save of one adds a row.
                        if (!TextUtils.isEmpty(account.getUid())) {
                            db.delete("account", "uid = ?", new String[]{account.getUid()});
                        } else if (!TextUtils.isEmpty(account.getUserIdentification())) {
                            db.delete("account", "user_identification = ?",
                                    new String[]{account.getUserIdentification()});
                        }
                        // insert returns -1 when the row was not written, which is emitted as
                        // false.
                        saved = db.insert("account", null, toValues(account)) != -1;
                    } catch (SQLException e) {
                        Log.e("saveAccountObservable error " + e);
                    }
                }
                emitter.onNext(saved);
                emitter.onComplete();
            }
        };
    }

    private ContentValues toValues(Account account) {
        ContentValues values = new ContentValues();
        values.put("uid", account.getUid());
        values.put("temp_token", account.getTempToken());
        values.put("nick_name", account.getNickName());
        values.put("user_name", account.getUserName());
        values.put("email", account.getEmail());
        values.put("open_id", account.getOpenId());
        values.put("user_type", account.getUserType());
        values.put("user_from", account.getUserFrom());
        values.put("user_identification", account.getUserIdentification());
        // The date is stored as epoch milliseconds; a null date stays NULL in the column.
        values.put("create_time", account.getCreateTime() == null ? null : account.getCreateTime().getTime());
        // Booleans go in as 1 or 0; readAccount turns only 1 back into true.
        values.put("is_bind_google", account.getIsBindGoogle() ? 1 : 0);
        values.put("is_bind_facebook", account.getIsBindFacebook() ? 1 : 0);
        return values;
    }

    private Account readAccount(Cursor cursor) {
        Account account = new Account();
        // getColumnIndexOrThrow throws when a column is missing, which fails the subscription
        // instead of emitting a partial Account.
        account.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
        account.setTempToken(cursor.getString(cursor.getColumnIndexOrThrow("temp_token")));
        account.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")));
        account.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
        account.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
        account.setOpenId(cursor.getString(cursor.getColumnIndexOrThrow("open_id")));
        int userTypeColumn = cursor.getColumnIndexOrThrow("user_type");
        // isNull is checked first because getInt may read NULL as 0, which would look like type 0
        // (official) instead of not set.
        account.setUserType(cursor.isNull(userTypeColumn) ? null : cursor.getInt(userTypeColumn));
        account.setUserFrom(cursor.getString(cursor.getColumnIndexOrThrow("user_from")));
        account.setUserIdentification(cursor.getString(cursor.getColumnIndexOrThrow("user_identification")));
        int createTimeColumn = cursor.getColumnIndexOrThrow("create_time");
        // The same check keeps a NULL time as a null Date instead of the epoch start.
        account.setCreateTime(cursor.isNull(createTimeColumn) ? null : new Date(cursor.getLong(createTimeColumn)));
        account.setIsBindGoogle(cursor.getInt(cursor.getColumnIndexOrThrow("is_bind_google")) == 1);
        account.setIsBindFacebook(cursor.getInt(cursor.getColumnIndexOrThrow("is_bind_facebook")) == 1);
        return account;
    }
}
