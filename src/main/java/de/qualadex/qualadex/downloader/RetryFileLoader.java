package de.qualadex.qualadex.downloader;

import android.os.Handler;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.logging.TDLog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/*
class has the same functionality like FileLoader, but if an error occurs, it will try automatically to download again

*/

public class RetryFileLoader extends FileLoader {
    //region private attributes
    protected int retryCount = 0;
    /**
     * With a limit of 3 a file gets at most 4 attempts: the first one, plus retries after 2, 3 and
     * 5 seconds.
     */
    protected static final int MAX_NUMBER_OF_RETRIES = 3; // maximum of 3 retries on failes
    //endregion

    //region constructor
    public RetryFileLoader(LoaderListener listener) {
        super(listener);
    }

    public RetryFileLoader(LoaderListener listener, URL url, File targetPath, String id) {
        super(listener, url, targetPath, id);
    }

    //endregion

    //region retry functionality
    protected void handleErrorDuringDownload(int resId, String errorMsg){
        // retry functionality in errorcase
        if (shouldPerformRetry()){
            // The listener hears nothing while a retry is pending; onError reaches it only after
            // the last attempt.
            performRetry();
        } else {
            // Give up retrys, no more retry possible
            TDLog.i("Not another retry possible. Informing listener (e.g. in fileloaderqueue), that error occured!");

            if (loaderListener != null) {
                loaderListener.onError(this, resId, errorMsg);
            }
        }
    }

    protected boolean shouldPerformRetry() {

        if (retryCount >= MAX_NUMBER_OF_RETRIES){
            // max retries reached!
            return false;
        }

        // Checked after the retry limit; a 403 is never retried, whatever the count.
        if (result.getHttpCode() == HttpURLConnection.HTTP_FORBIDDEN){

            // 403 Error = Forbidden, no retry
            TDLog.i("Not performing retry error was 403 error (forbidden / file not found)");
            return false;
        }

        // perform a retry (e.g. no connection etc.)
        return true;
    }

    protected void performRetry(){

        final long delay = getResumeDelayInMilliseconds();

        // Handler binds to the Looper of the thread calling performRetry, so the retry runs on
        // that thread, and that thread needs a Looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    TDLog.i("Retry " + retryCount + " started with " + delay + "ms delay for " + getUrl().toString());
                    // Incremented before loading, so the next error sees the new count for both
                    // the limit and the delay.
                    retryCount++;

                    loadFile();
                } catch (Exception exp){
                    TDLog.e("Could not load url" + getUrl().toString() + " " + exp.getMessage());
                    // A retry that cannot start ends the retries as a failure.
                    if (loaderListener != null) {
                        loaderListener.onError(RetryFileLoader.this, R.string.UnspecifiedDownloadingError, exp.getMessage());
                    }
                }
            }
        }, delay);
    }

    protected long getResumeDelayInMilliseconds(){

       // Example: 5 seconds becomes 5000 ms.
       return Integer.valueOf(getResumeDelayInSeconds()).longValue() * 1000; // return delay in milliseconds
    }

    protected int getResumeDelayInSeconds(){

        // dont start directly with a retry, wait a little bit in case of just an temporary error of server
        int delay = 3;
        // Looked up before retryCount is incremented, so a count of 0 gives the first retry's
        // delay.
        switch (retryCount)
        {
            case 0:
                delay = 2; // first retry waits 2 seconds
                break;
            case 1:
                delay = 3;  // second retry 3 seconds
                break;
            case 2:
                delay = 5; // third retry 5 seconds
                break;
            case 3:
                delay = 15; // fourth retry 15 seconds
                break;
            case 4:
                delay = 30; // fifth retry 30 seconds delay
                break;
            default:
                delay = 60; // sixth and later retries wait for a minute
                break;
        }

        return delay;
    }

    //endregion

    //region override LoaderListener

    @Override
    protected void informListenerAboutCanceled() {
        super.informListenerAboutCanceled();
    }

    @Override
    protected void informListenerAboutFileSize(float filesize) {
        super.informListenerAboutFileSize(filesize);
    }

    @Override
    protected void informListenerAboutProgressChange(float currentSize, float totalSize) {
        super.informListenerAboutProgressChange(currentSize, totalSize);
    }

    @Override
    protected void informListenerAboutError(int resId, String errorMsg) {
        // Every error goes through the retry logic instead of straight to the listener.
        this.handleErrorDuringDownload(resId, errorMsg);
    }

    @Override
    protected void informListenerAboutSuccess() {
        super.informListenerAboutSuccess();
    }

    //endregion
}
