/*
 * Downloads a ZIP into installDirectory/.tmp.zip through FileLoader, then extracts it on an
 * AsyncTask into a .tmp directory beside the install directory and moves the extracted top-level
 * entries into it. The success hook fires twice: the first call, after the download, starts
 * installation and tells the ZIPLoaderListener; the second, from the task's onPostExecute, goes on
 * to FileLoader's own informListenerAboutSuccess. cancel targets the download before the install
 * task exists and the task afterwards, whose onCancelled reports the cancel and deletes both
 * temporary areas. Errors at these stages are reported through informListenerAboutError rather
 * than thrown.
 */
package de.qualadex.qualadex.downloader;

import android.os.AsyncTask;

import de.qualadex.qualadex.R;
import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIPFileLoader extends FileLoader {

    /**
     * The only constructor here accepts a ZIPLoaderListener, the type this cast expects.
     */
    private ZIPLoaderListener getZIPLoaderListener() {
        return (ZIPLoaderListener)getLoaderListener();
    }

    /**
     * Decides whether informListenerAboutSuccess starts the install or reports real success;
     * nothing in this class resets it.
     */
    private boolean installingStarted = false;
    /**
     * Set by calculateTemporaryDownloadPath; the download target and later the archive that gets
     * extracted.
     */
    private File temporaryFileDownloadPath = null;
    private File zipInstallDirectory = null;


    public ZIPFileLoader(ZIPLoaderListener zipLoaderListener) {
        super(zipLoaderListener);
    }

    @Override
    public void cancel() {
        // installTask is null until the download has succeeded, so this tells the two phases
        // apart; cancel(true) lets the extraction loop see isCancelled and stop.
        if (installTask == null) {
            super.cancel();
        } else {
            installTask.cancel(true);
        }
    }

    /**
     * The ZIP is downloaded into the install directory itself, which is created if missing; a
     * failure to prepare or start the download is reported, not thrown.
     */
    public void loadZIPFromURL(URL url, File installDirectory) {

        zipInstallDirectory = installDirectory;

        boolean tempPathOK = calculateTemporaryDownloadPath(installDirectory);

        if (!tempPathOK) {
            informListenerAboutError(R.string.UnspecifiedDownloadingError, "Temporary file creation failed");

            return;
        }

        try {
            loadFileFromURL(url, getTemporaryFileDownloadPath());
        } catch (Exception exp) {
            TDLog.e(exp.toString());
            informListenerAboutError(R.string.UnspecifiedDownloadingError, exp.toString());
        }
    }

    /**
     * Called from the task's onCancelled; on success installPackage deletes the zip itself.
     */
    protected void cleanTemporaryDownloadedFiles(){

        if (temporaryFileDownloadPath.exists()) {
            temporaryFileDownloadPath.delete();
        }
    }

    protected void informListenerAboutSuccess() {

        // first success is the finished download, which starts the installation; the second one is the finished installation
        if (!installingStarted) {
            // Success is not forwarded here; the listener hears of it only after extraction, via
            // onPostExecute.
            informListenerAboutInstalling();
            installingStarted = true;
        } else {
            super.informListenerAboutSuccess();
        }
    }

    protected void informListenerAboutInstalling() {

        if (getZIPLoaderListener() != null) {
            getZIPLoaderListener().onStartInstalling();
        }

        // Stored before execute so that cancel() from then on cancels the install instead of the
        // download.
        installTask = new InstallPackageTask();

        File zipFile = this.getTemporaryFileDownloadPath();
        File targetDir = this.getZipInstallDirectory();

        InstallFileTaskParameter parameter = new InstallFileTaskParameter(zipFile, targetDir);

        installTask.execute(parameter);
    }

    InstallPackageTask installTask = null;

    private class InstallFileTaskParameter {
        public InstallFileTaskParameter(File zipFile, File targetDir) {
            this.zipFile = zipFile;
            this.targetDir = targetDir;
        }
        File zipFile, targetDir;

        public File getTargetDir() {
            return targetDir;
        }

        public File getZipFile() {
            return zipFile;
        }
    }

    /**
     * Carries the outcome from doInBackground to onPostExecute; success is built as (false, 0,
     * null).
     */
    private class InstallFileTaskResult {
        public InstallFileTaskResult(boolean isError, int errorMessageResource, String additionalErrorMessage) {
            this.isError = isError;
            this.errorMessageResource = errorMessageResource;
            this.additionalErrorMessage = additionalErrorMessage;
        }

        boolean isError;
        int errorMessageResource;
        String additionalErrorMessage;

        public boolean isError() {
            return isError;
        }

        public String getAdditionalErrorMessage() {
            return additionalErrorMessage;
        }

        public int getErrorMessageResource() {
            return errorMessageResource;
        }
    }

    private class InstallPackageTask extends AsyncTask<InstallFileTaskParameter, Void, InstallFileTaskResult> {

        /**
         * Both set in doInBackground; for a targetDir of /a/pkg, tempTargetDir is /a/.tmp, so
         * extracted files enter targetDir only during the final move.
         */
        private File targetDir = null;
        private File tempTargetDir = null;

        @Override
        protected InstallFileTaskResult doInBackground(InstallFileTaskParameter... params) {

            try {
                InstallFileTaskParameter parameter = params[0];

                targetDir = parameter.getTargetDir();
                tempTargetDir = new File(targetDir.getParentFile(), ".tmp");

                // Leftovers from an earlier run are removed first; if that fails the install
                // aborts with the unspecified installing error.
                if (!cleanTemporaryExtractedFiles()) {
                    throw new Exception("Could not clean up temporary files");
                }

                installPackage(parameter.getZipFile());
            } catch (Exception exp) {

                // The exact class is compared, so only a plain IOException whose message contains
                // ENOSPC maps to the no-space resource; subclasses get the generic error with the
                // localized message.
                if (exp.getClass() == IOException.class) {
                    if (exp.getMessage().contains("ENOSPC")) {
                        return new InstallFileTaskResult(true, R.string.NoSpaceLeftOnDeviceError, null);
                    }
                }

                return new InstallFileTaskResult(true, R.string.UnspecifiedInstallingError, exp.getLocalizedMessage());
            }

            return new InstallFileTaskResult(false, 0, null);
        }

        protected boolean installPackage(File zipFile) throws Exception {
            FileInputStream zipFileStream = new FileInputStream(zipFile);
            BufferedInputStream buffer = new BufferedInputStream(zipFileStream);

            ZipInputStream zipInputStream = new ZipInputStream(buffer);

            ZipEntry zippedObject = null;

            // Stops at the end of the archive or once the task is cancelled; cancellation is also
            // checked inside the copy loop so a large entry is cut short.
            while ((zippedObject = zipInputStream.getNextEntry()) != null && !isCancelled()) {

                if (zippedObject.isDirectory()) {
                    checkAndCreateDirectoryAtZIPPath(zippedObject.getName());
                } else {

                    // A name such as ../x resolves outside tempTargetDir and throws, ending the
                    // install with the unspecified installing error.
                    File localUncompressedFile = resolveZipEntry(zippedObject.getName());
                    // A ZIP need not list the directories of its files, so they are created here.
                    localUncompressedFile.getParentFile().mkdirs();

                    // Copies in 2048-byte chunks; a cancelled entry stays partly written until
                    // onCancelled removes tempTargetDir.
                    FileOutputStream fout = new FileOutputStream(localUncompressedFile);
                    int byteInt;
                    byte[] buffer2 = new byte[2048];
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fout, buffer2.length);

                    while ((byteInt = zipInputStream.read(buffer2, 0,
                            buffer2.length)) != -1) { //read and write until last byte is encountered
                        bufferOut.write(buffer2, 0, byteInt);


                        if (isCancelled()) {
                            break;
                        }

                    }

                    bufferOut.flush();
                    bufferOut.close();
                    zipInputStream.closeEntry();
                }
            }

            zipInputStream.close();
            zipFileStream.close();

            // The result built in doInBackground is then still a success, but AsyncTask calls
            // onCancelled instead of onPostExecute for a cancelled task.
            if (isCancelled()) {
                return false;
            }

            // all files extracted without errors
            // move all extracted data to real directory
            for (File file : tempTargetDir.listFiles()) {
                // Only the top-level children of .tmp are moved; a directory is moved together
                // with its contents.
                File newFile = new File(targetDir, file.getName());

                // A failed rename aborts with an exception; entries moved before it stay in
                // targetDir and the zip is not deleted.
                if (!file.renameTo(newFile)) {
                    throw new Exception("File could not be installed. Moving temp file failed.");
                }

            }

            // remove zip only after all extracted files were moved
            zipFile.delete();
            return true;
        }

        // resolves a zip entry below the temporary directory and rejects entries pointing outside of it
        private File resolveZipEntry(String entryName) throws IOException {
            // Canonical paths collapse .. and symlinks; the trailing separator makes a sibling
            // such as .tmpx fail the prefix test, and an entry naming the base directory itself
            // fails as well.
            File entryFile = new File(tempTargetDir, entryName);
            String basePath = tempTargetDir.getCanonicalPath() + File.separator;
            if (!entryFile.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Zip entry outside of target directory: " + entryName);
            }
            return entryFile;
        }

        private void checkAndCreateDirectoryAtZIPPath(String entryName) throws IOException {
            // Directory entries get the same containment check before being created.
            File directory = resolveZipEntry(entryName);
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }
        }

        @Override
        protected void onPostExecute(InstallFileTaskResult result) {

            // Runs on the main thread; success re-enters informListenerAboutSuccess, which now,
            // with installingStarted true, passes it to FileLoader.
            if (result.isError()) {
                informListenerAboutError(result.getErrorMessageResource(), result.getAdditionalErrorMessage());
            } else {
                informListenerAboutSuccess();
            }
        }

        @Override
        protected void onCancelled(InstallFileTaskResult result) {
            // Both temporary areas are removed after the cancel is reported; the cleanup results
            // are ignored.
            informListenerAboutCanceled();
            cleanTemporaryDownloadedFiles();
            cleanTemporaryExtractedFiles();
        }

        /**
         * True when .tmp is absent or FileHelper.remove succeeds; false makes doInBackground abort
         * before extracting.
         */
        private boolean cleanTemporaryExtractedFiles() {
            if (tempTargetDir.exists()) {
                if (!FileHelper.remove(tempTargetDir)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Only fixes the .tmp.zip path and ensures the directory exists; a failed mkdirs makes
     * loadZIPFromURL report an error without downloading.
     */
    private boolean calculateTemporaryDownloadPath(File downloadDirectory) {

        temporaryFileDownloadPath = new File(downloadDirectory, ".tmp.zip");

        if (!downloadDirectory.exists()) {
            if (!downloadDirectory.mkdirs()) {
                TDLog.e("Could not create dir at path " + downloadDirectory.getAbsolutePath());
                return false;
            }
        }

        return true;
    }

    private File getTemporaryFileDownloadPath() {
        return this.temporaryFileDownloadPath;
    }

    private File getZipInstallDirectory() {
        return this.zipInstallDirectory;
    }
}
