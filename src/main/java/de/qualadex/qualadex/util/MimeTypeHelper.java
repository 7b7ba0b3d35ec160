/*
 * Maps a small fixed set of MIME types to file extensions.
 */
package de.qualadex.qualadex.util;

public class MimeTypeHelper {

    /**
     * Returns an extension that includes the dot, e.g. ".pdf", or "" for any other type. mimeType
     * must be non-null, since equals is called on it.
     */
    public static String getFileExtensionForMimeType(String mimeType) {

        String strToken = "";

        if(mimeType.equals("application/pdf")){
            strToken = ".pdf";
        }else if(mimeType.equals("application/msword")){
            strToken = ".doc";
        }else if(mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            strToken = ".docx";
        }else if(mimeType.equals("video/mp4")){
            strToken = ".mp4";
        }

        return strToken;
    }

}
