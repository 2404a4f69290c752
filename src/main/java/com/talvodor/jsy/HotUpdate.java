/*
 * Shows a full-screen update screen that compares a locally stored game version with the version
 * passed in the launching intent. When the remote version is newer, it downloads a zip on a
 * background thread, extracts it beside itself, records the new version and hands off to the game
 * launcher. Control runs from onCreate to startUpdate and checkVersion, then through
 * downloadGameRes and unzip to startGame. Any download or extraction failure re-enters
 * startUpdate, which spends a retry budget held in count. The stored version lives in the "config"
 * SharedPreferences under "localVersion". The fields curLen and text are written by the worker
 * thread and read by runnables posted to the UI thread.
 */
package com.talvodor.jsy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvodor.jsy.updateManager.ResourceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class HotUpdate extends Activity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Static and assigned from GameLaunch.inst in onCreate; its nativeAndroid is used again after
     * extraction to start the game.
     */
    static GameLaunch gameLaunch;

    /**
     * The fields from here to remoteGameVersion are filled from intent extras in onCreate.
     */
    private String zipUrl = "";
    private String preloadPath = "";

    private EgretNative nativeAndroid = null;
    private String gameUrl = "";
    private String checkUrl = "";
    private boolean isCheck = false;
    private long remoteGameVersion = 0;

    //已下载区域大小
    private int curLen = 0;

    /**
     * Retry budget, decremented on every startUpdate call. With 3, the first call leaves 2 and two
     * failures bring it to 0, so calls one to three proceed and the fourth shows the network
     * dialog.
     */
    private int count = 3;

    /**
     * Progress label composed off the UI thread and displayed by posted runnables.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Layout, ids and animations are looked up by name through ResourceUtils with
        // MainActivity.ins as context, so that instance must already exist when this activity
        // starts.
        setContentView(ResourceUtils.getLayoutId(MainActivity.ins, "update_ui"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        overridePendingTransition(ResourceUtils.getAnimId(MainActivity.ins, "anim_in"), 0);

        // GameLaunch.inst must be non-null here, because nativeAndroid is read from it
        // immediately.
        gameLaunch = GameLaunch.inst;
        nativeAndroid = gameLaunch.nativeAndroid;
        Intent intent = getIntent();
        preloadPath = intent.getStringExtra("preloadPath");
        zipUrl = intent.getStringExtra("zipUrl");
        gameUrl = intent.getStringExtra("gameUrl");
        checkUrl = intent.getStringExtra("checkUrl");
        isCheck = intent.getBooleanExtra("isCheck", false);
        // Read as an int extra and widened to long for comparison with the stored version.
        remoteGameVersion = intent.getIntExtra("gameVersion", 0);

        progressBar = findViewById(ResourceUtils.getId(MainActivity.ins, "progesss"));
        textView = findViewById(ResourceUtils.getId(MainActivity.ins, "mytextView"));
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        // The first update attempt starts during onCreate on the UI thread.
        startUpdate();
    }

    public void startUpdate() {
        // Decrementing before the test means the budget also counts the initial attempt.
        --count;
        if (count < 0) {
            // This screen closes first, so the dialog is built on MainActivity. Its only button
            // finishes that activity and ends the process.
            finish();
            MainActivity.ins.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.ins);
                    builder.setTitle(ResourceUtils.getStringId(MainActivity.ins, "tip_title"));
                    builder.setMessage(ResourceUtils.getStringId(MainActivity.ins, "zipNetTip"));
                    builder.setCancelable(false);
                    builder.setPositiveButton(ResourceUtils.getStringId(MainActivity.ins, "tip_ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.ins.finish();
                            System.exit(0);
                        }
                    });
                    builder.show();
                }
            });

            return;
        }
        // With isCheck set, no version comparison or download happens. The same holds when the
        // local version is not older, so the game starts straight away.
        if (isCheck || !checkVersion()) {
            finish();
            overridePendingTransition(0, ResourceUtils.getAnimId(MainActivity.ins, "anim_exit"));
            startGame();
            return;
        }
        // The target directory is derived from preloadPath plus the game URL, as traced at
        // getFileDirByUrl.
        String downloadDir = preloadPath + gameUrl;
        downloadDir = getFileDirByUrl(downloadDir);
        File file = new File(downloadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The zip is downloaded into this directory and later extracted in place.
        downloadGameRes(zipUrl, downloadDir);
    }

    /**
     * 检查版本信息
     */
    private boolean checkVersion() {
        long localVersion = getLocalGameVersion();
        // A stored value of 0 means no version has been saved yet. The fallback is the
        // "gameVersion" string resource, which parseInt needs as a decimal integer, and it is
        // persisted for later runs.
        if (localVersion == 0) {
            localVersion = Integer.parseInt(ResourceUtils.getString(MainActivity.ins, "gameVersion"));
            setLocalGameVersion(localVersion);
        }
        // Strict comparison, so equal versions skip the download.
        return localVersion < remoteGameVersion;
    }


    /**
     * 下载zip文件
     */
    private void downloadGameRes(final String url, final String dir) {
        // The directory already ends with "/", giving for example ".../game/game.zip".
        final String tmpPath = dir + "game.zip";
        // The file is later opened in append mode, so removing any leftover from an earlier
        // attempt keeps old bytes from preceding the new download.
        deleteSingleFile(tmpPath);
        final File file = new File(tmpPath);

        final Runnable getData = new Runnable() {
            @Override
            public void run() {
                boolean downloaded = false;
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;

                try {
                    URL getUrl = new URL(url);
                    conn = (HttpURLConnection) getUrl.openConnection();
                    // A timeout throws into the catch below, which leads to a retry.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    int code = conn.getResponseCode();
                    // Only status 200 proceeds. Any other status leaves downloaded false, and
                    // startUpdate runs after the finally block.
                    if (code == HttpURLConnection.HTTP_OK) {
                        downloaded = true;
                        is = conn.getInputStream();
                        fos = new FileOutputStream(file, true);

                        byte[] buf = new byte[4096];

                        int value = -1;
                        // getContentLength returns -1 when the server sends no length, and the bar
                        // maximum is set from this value.
                        int contentLength = conn.getContentLength();
                        curLen = 0;
                        progressBar.setMax(contentLength);
                        while ((value = is.read(buf)) != -1) {
                            fos.write(buf, 0, value);
                            curLen += value;
                            String urlDownLoading = ResourceUtils.getString(MainActivity.ins, "down_text");
                            // With no content length (-1) the text shows no percentage.
                            String percent = contentLength > 0 ? String.format("%.1f", (1.0f * curLen / contentLength) * 100f) + "%" : "";// 保留一位小数
                            // For 2048 of 8192 bytes, the label is the down_text string followed
                            // by "25.0%".
                            text = urlDownLoading + percent;
                            // The posted runnable reads curLen and text when it runs, not when it
                            // is posted, so it may show a later chunk's values.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setUI(curLen, text);
                                    } catch (Exception e) {
                                        e.printStackTrace(System.out);
                                    }
                                }
                            });

                        }
                    } else {
                        downloaded = false;
                    }
                } catch (Exception e) {
                    // startUpdate is called before the finally block closes the streams, because
                    // finally executes on the way out of the return.
                    downloaded = false;
                    e.printStackTrace();
                    startUpdate();
                    return;
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while closing also retries, and the return keeps unzip from
                        // running.
                        startUpdate();
                        return;
                    }
                }
                // Extraction runs on this same worker thread.
                if (downloaded) {
                    unzip(file);
                } else {
                    startUpdate();
                }
            }
        };
        // The network work runs on a new thread, keeping it off the UI thread.
        new Thread(getData).start();
    }


    private void setUI(int progress, String dText) {
        // A progress of 0 leaves the bar where it was.
        if (progress > 0) {
            progressBar.setProgress(progress);
        }
        textView.setText(dText);
    }

    /**
     * Sums the uncompressed sizes reported by the entries. An IOException while opening or reading
     * the archive yields 0.
     */
    private static long getZipSize(String filePath) {
        long size = 0;
        ZipFile f;
        try {
            f = new ZipFile(filePath);
            Enumeration<? extends ZipEntry> en = f.entries();

            while (en.hasMoreElements()) {
                size += en.nextElement().getSize();
            }
        } catch (IOException e) {
            size = 0;
        }
        return size;
    }

    private void unzip(File file) {
        // Entries are written relative to the directory that holds the zip.
        String unzipDir = file.getParent() + "/";
        InputStream is = null;
        ZipInputStream zis = null;
        try {
            is = new FileInputStream(file.getAbsolutePath());
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry entry;
            byte[] buf = new byte[4096];

            // curLen still holds the downloaded byte count, so the bar stays where the download
            // left it while the label changes.
            text = ResourceUtils.getString(MainActivity.ins, "unzip_text");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setUI(curLen, text);
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }
            });

            // getNextEntry positions the stream at each entry's data, and read then returns -1 at
            // the end of that entry only.
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    String fileName = entry.getName();
                    File entryFile = new File(unzipDir + fileName);
                    // skip entries that would be written outside the target directory
                    if (!entryFile.getCanonicalPath().startsWith(new File(unzipDir).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Names ending in "/" are directory entries.
                    if (fileName.endsWith("/")) {
                        entryFile.mkdirs();
                    } else {
                        // Parent directories are created here, because a file entry may come
                        // before its directory entry or have none.
                        File parent = new File(entryFile.getParent());
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        // Any existing file is overwritten, not appended to.
                        FileOutputStream fos = new FileOutputStream(entryFile);
                        // Try-with-resources closes bos and the wrapped fos but leaves zis open
                        // for the next entry.
                        try (BufferedOutputStream bos = new BufferedOutputStream(fos,
                                buf.length)) {
                            int c;
                            while ((c = zis.read(buf, 0, buf.length)) != -1) {
                                bos.write(buf, 0, c);
                            }
                            bos.flush();
                        }
                    }

                } catch (Exception e) {
                    // A failure on one entry stops extraction and retries the whole update. The
                    // outer finally still closes the streams.
                    e.printStackTrace();
                    startUpdate();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            startUpdate();
            return;
        } finally {
            try {
                // Closing zis also closes the streams it wraps, so is is closed directly only when
                // zis was never created.
                if (zis != null) {
                    zis.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The zip is removed and the new version recorded only after every entry is handled. A
        // failed run keeps the old version, so the next launch downloads again.
        file.delete();

        setLocalGameVersion(remoteGameVersion);
        finish();
        overridePendingTransition(0, ResourceUtils.getAnimId(MainActivity.ins, "anim_exit"));
        // unzip runs on the worker thread, so the outer post moves control to the UI thread. There
        // the inner runOnUiThread runs its action at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setDelayTime(2000) is applied only on this after-update path, before the
                        // game starts.
                        gameLaunch.nativeAndroid.setDelayTime(2000);
                        startGame();
                    }
                });
            }
        });
    }

    private static String getFileDirByUrl(String url) {
        String retDir = url.substring(0, url.lastIndexOf("/") + 1);
        retDir = retDir.replaceFirst("://", "/");
        retDir = retDir.replace(":", "#0A");
        return retDir;
    }

    public void saveZipPathInfo(String path) {
        // Writes through MainActivity.ins while getZipPathInfo reads through this activity. Both
        // use the app-private "config" file, so they see the same data.
        SharedPreferences sp = MainActivity.ins.getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("zipPath", path);
        editor.commit();
    }

    public String getZipPathInfo() {
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        return sp.getString("zipPath", "");
    }

    /**
     * 获取本地保存的游戏版本号
     */
    public long getLocalGameVersion() {
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        // Default 0 is the "nothing stored" value that checkVersion tests for.
        return sp.getLong("localVersion", 0);
    }

    /**
     * 设置本地的游戏版本号
     */
    public void setLocalGameVersion(long version) {
        SharedPreferences sp = MainActivity.ins.getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("localVersion", version);
        editor.commit();
    }

    private void startGame() {
        // isCheck selects checkUrl over gameUrl, matching the skip in startUpdate.
        if (isCheck) {
            gameLaunch.startGame(checkUrl);
        } else {
            gameLaunch.startGame(gameUrl);
        }
    }


    /**
     * Deletes only regular files and returns false for a missing path or a directory.
     */
    private boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath
                        + "成功！");
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Dispatches to file or recursive directory deletion and returns false when nothing exists at
     * the path.
     */
    private boolean delete(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile()) {
                return deleteSingleFile(filePath);
            } else {
                return deleteDirectory(filePath);
            }
        }
    }

    /**
     * Deletes depth-first. The first failing child stops the loop, so later children and the
     * directory itself remain.
     */
    private boolean deleteDirectory(String filePath) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
            // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag) {
            Log.e("--Method--", "删除目录失败！");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            Log.e("--Method--", "Copy_Delete.deleteDirectory: 删除目录" + filePath
                    + "成功！");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showQuitTip();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Confirming closes this screen and MainActivity and ends the process. Cancelling only
     * dismisses the dialog, and the update keeps running.
     */
    private void showQuitTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceUtils.getStringId(this, "tip_title"));
        builder.setPositiveButton(ResourceUtils.getStringId(this, "tip_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                MainActivity.ins.finish();
                System.exit(0);
            }
        });
        builder.setNegativeButton(ResourceUtils.getStringId(this, "tip_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(ResourceUtils.getStringId(this, "quit_tip_content"));
        AlertDialog quitDialog = builder.create();
        quitDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
