/*
 * Downloads one URL to a local file with up to three attempts. It reports progress through the
 * optional Callbacks field and leaves a numeric reason in the public errCode when download returns
 * false. Each attempt opens an HttpURLConnection, checks for HTTP 200 and enough free storage,
 * then copies the body in 1 MB chunks. Between chunks it checks the cancel flag, which another
 * thread may set through cancel. The connection and streams are closed in finally after each
 * attempt, including on return.
 */
package com.dalvivo.cocoarsdk.util;

import android.content.Context;

import com.dalvivo.cocoarsdk.constants.FARConstants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class FileDownloader {
    private float currentPercent;
    private Context context;
    public int errCode;
    public Callbacks progress;

    public interface Callbacks {
        void updateProgress(float progress);
    }

    /**
     * volatile so that a cancel() call from another thread is seen by the read loop.
     */
    private volatile boolean isCancel;

    public FileDownloader(Context context) {
        this.context = context;
        this.currentPercent = 0.0f;
    }

    // 取消传输过程
    public void cancel() {
        isCancel = true;
    }

    public boolean download(String urlStr, String filePath) {
        // 避免缓存影响从服务器获取最新文件,增加随机数
        urlStr = urlStr + (urlStr.contains("?") ? "&" : "?") + "rdm=" + new Random().nextInt();

        // 最多请求服务器3次
        for (int i = 1; i <= 3; i ++) {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
                conn.setConnectTimeout(FARConstants.CONNECT_TIMEOUT); // 连接超时5秒
                conn.setReadTimeout(FARConstants.READ_TIMEOUT); // 读取超时5秒

                conn.setDoInput(true);
                int result = conn.getResponseCode();
                if (result != HttpURLConnection.HTTP_OK) {
                    // A non-200 reply retries at once; only the third failure sets errCode 5001
                    // and returns false.
                    if (i == 3) {
                        errCode = 5001;
                        return false;
                    }
                    else {
                        continue;
                    }
                }
                is = conn.getInputStream();
                fos = new FileOutputStream(filePath);
                long total = conn.getContentLength();
                // getContentLength gives -1 when the length is unknown, and -1/1024 is 0 in long
                // division, so only 51200 is checked then. A 10485760-byte file checks 10240 +
                // 51200 = 61440.
                if(!StorageUtil.isSDCardEnough(total / 1024 + 51200L)) {
                    // 实在存不下了，再多一次没有意义，直接退出
                    errCode = 5002;
                    return false;
                }

                // 生成一个1MB的缓存区
                byte[] buf = new byte[1048576];
                long count = 0;
                int length = -1;
                while ((length = is.read(buf)) != -1) {
                    // Cancelling returns false without changing errCode.
                    if (isCancel) {
                        // 取消标志被设置，退出
                        return false;
                    }
                    fos.write(buf, 0, length);
                    count += length;
                    if (this.progress != null) {
                        // With an unknown length total is -1, which makes percent negative, so the
                        // last higher value is reported again. Reported progress never goes down.
                        float percent = (float) count / total;
                        if(percent > currentPercent) {
                            this.progress.updateProgress(percent);
                            currentPercent = percent;
                        }
                        else {
                            this.progress.updateProgress(currentPercent);
                        }
                    }
                }
                return true;

            } catch (IOException e) {
                errCode = 5003;
                e.printStackTrace();
                // The final code is 5001 when AppUtil.isConnected reports a connection and 5004
                // otherwise. The loop then retries unless this was the third attempt.
                if (AppUtil.isConnected(context)) {
                    errCode = 5001;
                } else {
                    errCode = 5004;
                }
                if(i == 3) {
                    return false;
                }
                else {
                    // 继续下一次重试
                }
            }
            finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }
}
