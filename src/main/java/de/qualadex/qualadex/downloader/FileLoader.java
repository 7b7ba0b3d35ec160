package de.qualadex.qualadex.downloader;

import android.os.AsyncTask;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.logging.TDLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

/**
 * Downloads one URL into one file on an AsyncTask and reports size, progress, success, error or
 * cancel to the LoaderListener. loadFile needs url and targetFilePath to be set.
 */
public class FileLoader {

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public File getTargetFilePath() {
        return targetFilePath;
    }

    public void setTargetFilePath(File targetFilePath) {
        this.targetFilePath = targetFilePath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null until onPostExecute has run. It stays null when the task was cancelled.
     */
    public DownloadFileTaskResult getResult() {
        return result;
    }

    /**
     * Wrapper Klasse für den DownloadFileTask der es erlaubt weitere Objekte/Informationen auszuwerten (Z.B. ID des Loaders)
     * */

    // Das Programm, das den FileLoader nutzt implementiert das Interface LoaderListener und bekommt
    // Rückmeldungen über laufende Downloads.
    protected LoaderListener loaderListener = null;
    protected URL url = null;
    protected File targetFilePath = null;
    protected String id = null;

    // Realer Download Task
    DownloadFileTask task = null;

    // Result wird nach Beendigung des Download Tasks gesetzt
    DownloadFileTaskResult result = null;

    public FileLoader(LoaderListener loaderListener, URL url, File targetFilePath, String id)
    {
        this.loaderListener = loaderListener;
        this.url = url;
        this.targetFilePath = targetFilePath;
        this.id = id;
    }

    public FileLoader(LoaderListener loaderListener)
    {
        this.loaderListener = loaderListener;
    }

    public void loadFileFromURL(URL url, File targetFilePath, String id) throws Exception {
        this.id = id;
        loadFileFromURL(url, targetFilePath);
    }

    /*
        Lädt eine Datei von URL herunter und speichert sie an der übergebenen Lokation. Der Fortschritt wird über den LoaderListener an den Observer zurück
        gemeldet.
     */
    public void loadFileFromURL(URL url, File targetFilePath) throws Exception {
        this.url = url;
        this.targetFilePath = targetFilePath;

        loadFile();
    }

    /**
     * Throws before starting anything if url or target is missing. Each call creates and starts a
     * new task.
     */
    public void loadFile() throws Exception {
        if(this.url == null) {
            throw new Exception("Invalid url.");
        }

        if(this.targetFilePath == null) {
            throw new Exception("Invalid target path.");
        }

        TDLog.i("DOWNLOAD: loadFile " + url.toString());
        DownloadFileTaskParameter parameter = new DownloadFileTaskParameter(url.toString(), targetFilePath);
        task = new DownloadFileTask();
        task.execute(parameter);
    }

    /**
     * Only valid after loadFile has created a task. On success, onCancelled informs the listener.
     * Otherwise this method does it directly.
     */
    public void cancel() {
        if(!task.cancel(true)) {
            // Der Task konnte nicht abgebrochen werden (z.B. weil er bereits fertig ist), den Listener trotzdem informieren
            informListenerAboutCanceled();
        }
    }

    protected LoaderListener getLoaderListener() {
        return loaderListener;
    }

    protected void informListenerAboutFileSize(float totalSize) {
        if(loaderListener != null) {
            loaderListener.onHasFileSize(this, totalSize);
        }
    }

    protected void informListenerAboutProgressChange(float currentProgressInBytes, float totalFileSizeInBytes) {
        if(loaderListener != null) {
            loaderListener.onProgressChange(this, currentProgressInBytes, totalFileSizeInBytes);
        }
    }

    protected void informListenerAboutError(int errorMessageResource, String additionalErrorMessage) {
        if(loaderListener != null) {
            loaderListener.onError(this, errorMessageResource, additionalErrorMessage);
        }
    }

    protected void informListenerAboutSuccess() {
        if(loaderListener != null) {
            loaderListener.onSuccess(this);
        }
    }

    protected void informListenerAboutCanceled() {
        if(loaderListener != null) {
            loaderListener.onCancelled(this);
        }
    }

    /**
     * Wrapper Klasse die es erlaubt, ein Objekt mit allen notwendigen Parameter an den DownloadTask zu übergeben.
     * */
    protected class DownloadFileTaskParameter
    {
        String fileURL;
        File fileTargetPath;

        public DownloadFileTaskParameter(String fileURL, File fileTargetPath) {
            this.fileURL = fileURL;
            this.fileTargetPath = fileTargetPath;
        }

        public String getFileURL() {
            return fileURL;
        }

        public File getFileTargetPath() {
            return fileTargetPath;
        }
    }

    /**
     * Wrapper Klasse zum Darstellen des Downloadfortschritts.
     * */
    protected class DownloadFileTaskProgress
    {
        float currentFileSizeBytes;
        float totalFileSizeBytes;

        /**
         * Units are whatever the caller passes. A current value of 0 marks a size notice rather
         * than progress.
         */
        public DownloadFileTaskProgress(float currentFileSizeBytes, int totalFileSizeBytes)
        {
            this.currentFileSizeBytes = currentFileSizeBytes;
            this.totalFileSizeBytes = totalFileSizeBytes;
        }

        public float getCurrentFileSizeBytes() {
            return currentFileSizeBytes;
        }

        public float getTotalFileSizeBytes() {
            return totalFileSizeBytes;
        }
    }

    /**
     * Wrapper Klasse für das Ergebnis des Downloads. Sowohl im Fall des Erfolgs als auch von Fehlermeldungen.
     * */
    protected class DownloadFileTaskResult
    {
        int httpCode=HttpURLConnection.HTTP_OK;
        boolean isError = false;
        String additionalErrorMessage;

        // Localized Ressource String ID
        int errorMessageResource;

        public DownloadFileTaskResult(boolean isError, int errorMessageResource, String additionalErrorMessage, int httpCode)
        {
            this.isError = isError;
            this.errorMessageResource = errorMessageResource;
            this.additionalErrorMessage = additionalErrorMessage;
            this.httpCode = httpCode;
        }

        public boolean isError() {
            return isError;
        }

        public String getAdditionalErrorMessage() {
            return additionalErrorMessage;
        }

        public int getErrorMessageResource() {
            return errorMessageResource;
        }

        public int getHttpCode() {
            return this.httpCode;
        }

        /**
         * A 403 counts as an expired link. FileLoaderList uses this to set its retry flag instead
         * of reporting a failure.
         */
        public boolean isExpiredUrlError()
        {
            return this.getHttpCode() == HttpURLConnection.HTTP_FORBIDDEN;
        }
    }

    protected class DownloadFileTask extends AsyncTask<DownloadFileTaskParameter, DownloadFileTaskProgress, DownloadFileTaskResult>
    {
        // Zuletzt vom Server gelieferter HTTP Code. 0, solange noch keine Antwort vorliegt
        private int httpCode;
        private File targetFilePath = null;

        /**
         * @return Server-Seite HTTP Request Ergebnis
         */
        public int getHttpCode() {
            return httpCode;
        }

        @Override
        protected DownloadFileTaskResult doInBackground(DownloadFileTaskParameter... fileLoaderParameters)
        {
            try
            {
                // Wir binden die Funktionen aus "loadFileFromServer" ein
                // Wir arbeiten da intern mit "publishProgress(DownloadFileTaskProgress)"
                DownloadFileTaskParameter fileLoaderParameter = fileLoaderParameters[0];
                // Stored on the task before loading, so the catch block and onCancelled can find
                // the temporary file.
                targetFilePath = fileLoaderParameter.getFileTargetPath();
                loadFileFromServer(fileLoaderParameter.getFileURL(), targetFilePath);
            }
            catch ( Exception e )
            {
                // Den HTTP-Code gleich einer lokalen Variable zuweisen
                int curHttpCode = getHttpCode();
                TDLog.i("Failed with Http code: " + String.valueOf(curHttpCode));
                deleteTemporaryFileIfNeeded(this.targetFilePath);

                e.printStackTrace();
                String msg = e.getMessage();

                // With a null message, every specific mapping is skipped and the error is reported
                // as unspecified.
                if ( msg != null )
                {
                    TDLog.e("Error while loading = " + msg);

                    // Insbesondere Keine Internetverbindung
                    if ( e.getClass() == UnknownHostException.class )
                        return new DownloadFileTaskResult(true, R.string.NoInternetConnectionError, null, curHttpCode);

                    // Exact class comparisons: subclasses of IOException skip this branch and are
                    // matched by message below. UnknownHostException is handled above.
                    if ( e.getClass() == IOException.class )
                    {
                        // For a plain IOException, only ENOSPC is reported as full storage. Every
                        // other plain IOException is reported as no connection.
                        if ( msg.contains("ENOSPC") )
                            return new DownloadFileTaskResult(true, R.string.NoSpaceLeftOnDeviceError, null, curHttpCode);

                        return new DownloadFileTaskResult(true, R.string.NoInternetConnectionError, null, curHttpCode);
                    }

                    // ENETUNREACH (Network is unreachable)
                    if ( msg.contains("ENETUNREACH") )
                        return new DownloadFileTaskResult(true, R.string.NoInternetConnectionError, null, curHttpCode);

                    // Bei sehr schlechtem Netz
                    if ( msg.contains("timed out") )
                        return new DownloadFileTaskResult(true, R.string.NoInternetConnectionError, null, curHttpCode);

                    // Bei manchem Netzproblemen
                    if ( msg.contains("Unable to resolve host") )
                        return new DownloadFileTaskResult(true, R.string.NoInternetConnectionError, null, curHttpCode);

                    // Reached only when the message is non-null and no branch above matched.
                    if ( e.getClass() == FileNotFoundException.class )
                        return new DownloadFileTaskResult(true, R.string.UrlNotFoundError, null, curHttpCode);

                    // 403 Forbidden wird ebenfalls als nicht gefundene URL gemeldet
                    if ( getHttpCode() == HttpURLConnection.HTTP_FORBIDDEN )
                        return new DownloadFileTaskResult(true, R.string.UrlNotFoundError, null, curHttpCode);
                }

                // Alle anderen Exceptions werden hier mit passender Meldung abgefangen
                return new DownloadFileTaskResult(
                        true,
                        R.string.UnspecifiedDownloadingError,
                        e.getLocalizedMessage(),
                        curHttpCode
                );
            }
            // OK
            return new DownloadFileTaskResult(false, 0, null, getHttpCode());
        }      // End - protected DownloadFileTaskResult doInBackground(DownloadFileTaskParameter... fileLoaderParameters)

        @Override
        protected void onProgressUpdate(DownloadFileTaskProgress... values)
        {
            // Only the first notice sends 0. Chunk progress is published only once at least one
            // full chunk has arrived, so its count is never 0.
            if ( values[0].getCurrentFileSizeBytes() == 0 )
            {
                // Neue Filesize wurde gesetzt
                informListenerAboutFileSize(values[0].getTotalFileSizeBytes());
            }
            else
            {
                // Filesize hat sich geändert
                informListenerAboutProgressChange(values[0].getCurrentFileSizeBytes(), values[0].getTotalFileSizeBytes());
            }
        }

        @Override
        protected void onPostExecute(DownloadFileTaskResult downloadFileTaskResult) {
            // Set before the listener is called, so that onError handlers can read getResult().
            result = downloadFileTaskResult;

            if ( downloadFileTaskResult.isError() )
                informListenerAboutError(
                        downloadFileTaskResult.getErrorMessageResource(),
                        downloadFileTaskResult.getAdditionalErrorMessage()
                );
            // Download success
            else
                informListenerAboutSuccess();
        }

        @Override
        protected void onCancelled(DownloadFileTaskResult results)
        {
            // Erst den Listener über den Abbruch informieren, danach die temporäre Datei löschen

            informListenerAboutCanceled();

            // Bereinige den temporären Downloadordner falls dort noch die temporäre Datei liegt
            if(this.targetFilePath != null) {
                deleteTemporaryFileIfNeeded(this.targetFilePath);
            } else {
                TDLog.e("Deleting loading file failed. Path was null.");
            }
        }

        /**
         * Same directory with a "_" prefix, e.g. /data/file.pdf becomes /data/_file.pdf, so the
         * final renameTo stays within one directory.
         */
        protected File temporaryFilePath(File originalPath)
        {
            return new File(originalPath.getParentFile(), "_" + originalPath.getName());
        }

        /**
         * Returns true when there is no temporary file to delete.
         */
        protected boolean deleteTemporaryFileIfNeeded(File originalPath)
        {
            File temporaryPath = temporaryFilePath(originalPath);
            if ( temporaryPath.exists() )
            {
                boolean successful = temporaryPath.delete();
                TDLog.i(successful ? "Deleting file successfull." : "Deleting file failed.");
                return successful;
            }
            return true;
        }

        /**
         * Läuft im Hintergrund-Thread (aus doInBackground).
         */
        protected boolean loadFileFromServer(String sourceURL, File targetPath) throws Exception
        {
            // try/catch für Breakpoints
            URL url;
            URLConnection connection;

            InputStream input = null;
            HttpURLConnection httpConnection = null;
            OutputStream output = null;

            try
            {
                deleteTemporaryFileIfNeeded(targetPath);

                // Do Download to an temporary file and rename it at the end
                // because Download either succeeded or failed
                File tempPath = temporaryFilePath(targetPath);

                // Erzeuge eine URL Verbindung:
                url = new URL(sourceURL);

                connection = url.openConnection();

                // A non-HTTP URL throws ClassCastException here, which ends up as an unspecified
                // error.
                httpConnection = (HttpURLConnection) connection;
                connection.connect();

                // Download das File in Byte'ern
                int currentFileSizeBytes             = 0;
                int lastSentFileSizeBytesWithBuffer  = 0;

                // Saved before any data is read, so the catch block in doInBackground can report
                // it. It stays 0 if connect() throws.
                httpCode = httpConnection.getResponseCode();

                // Datensize im Byte
                int totalFileSizeBytes = connection.getContentLength();
                // Size notice with current 0. The total is in bytes, the unit of the progress
                // below.
                publishProgress(new DownloadFileTaskProgress(0, totalFileSizeBytes));

                input = new BufferedInputStream(connection.getInputStream());

                // getInputStream throws only from 400 on; any other answer that is not 2xx, such
                // as a redirect that was not followed, carries no file either.
                if (httpCode / 100 != 2)
                {
                    throw new Exception("Server answered with HTTP code " + httpCode);
                }


                // Nach Download Progress stücke der Länge des Buffers an den UIThread zurückgeben.
                try
                {
                    output = new FileOutputStream(tempPath);
                    byte data[] = new byte[4 * 1024];
                    int count = 0;
                    while ((count = input.read(data)) != -1)
                    {
                        currentFileSizeBytes += count;

                        // Wenn sich die Download Größe (inchunks) sich geändert hat, dann muss ein Bericht erstellt
                        // werden
                        int chunkSize = 10 * 1024;
                        // Reports each time the byte count crosses a 10 KiB boundary. With 4 KiB
                        // reads, reports fire at 12,288 bytes (chunk 1) and 20,480 bytes (chunk
                        // 2).
                        if ((currentFileSizeBytes / chunkSize) > (lastSentFileSizeBytesWithBuffer / chunkSize))
                        {
                            // UiThread benachrichtigen.
                            DownloadFileTaskProgress currentProgress = new DownloadFileTaskProgress(currentFileSizeBytes, totalFileSizeBytes);
                            publishProgress(currentProgress);

                            // Download Umfang in Chunks wieder zurückspeichern
                            lastSentFileSizeBytesWithBuffer = currentFileSizeBytes;
                        }

                        // Checked before write, so the chunk just read is dropped on cancel.
                        if ( isCancelled() )
                        {
                            break;
                        }

                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();

                    // Abgebrochene Downloads nicht als fertige Datei übernehmen
                    if ( isCancelled() )
                    {
                        return false;
                    }

                    // A failed rename becomes an exception, so doInBackground deletes the
                    // temporary file and reports an unspecified error.
                    if ( tempPath.renameTo(targetPath) == false )
                    {
                        throw new Exception("Error during installing.");
                    }
                }
                catch (IOException x)
                {
                    throw x;
                }
            }
            catch(Exception ex)
            {
                throw ex;
            }
            finally
            {
                // Runs on every path. On success, the streams were already closed above and are
                // closed again here.
                if (httpConnection != null)
                    httpConnection.disconnect();

                if(output != null) {
                    output.flush();
                    output.close();
                }

                if(input !=  null)
                    input.close();
            }

            return true;
        }   // End - protected boolean loadFileFromServer(String sourceURL, File targetPath)
    }
}
