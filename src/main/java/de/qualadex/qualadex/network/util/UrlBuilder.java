/*
 * Builds server addresses from one compile-time backend choice, SERVER_TYPE, which the JVM system
 * property can replace. baseUrl() resolves the root address, and buildUrl, buildLocalizedUrl and
 * buildApiUrl append paths to it, adding a slash only where the preceding part lacks one.
 * buildApiUrl goes through buildUrl with an "api/v1/" prefix, and buildLocalizedUrl inserts the
 * API locale between root and suffix.
 */
package de.qualadex.qualadex.network.util;

import android.content.Context;

import de.qualadex.qualadex.logging.TDLog;
import de.qualadex.qualadex.util.LocaleHelper;

public class UrlBuilder {

    public static final ServerType SERVER_TYPE = ServerType.PRODUCTION;

    public static String getSyncServerIdentifier(){
        switch (SERVER_TYPE){
            case PRODUCTION:
                return "Production";
            case REFERENCE:
                return "Reference";
            case DEVELOPMENT:
                return "Development";
            // LOCAL has no case of its own here, so it yields "Undefined".
            default:
                return "Undefined";
        }
    }

    /**
     * Logs an error when the selected server type yields no URL, but still returns that value.
     * The system property "qualadex.baseUrl", where set, takes the server type's place.
     */
    public static String baseUrl(){
        // The server-type default is computed, and its empty-case check logged, even when the
        // property is set.
        String url = System.getProperty("qualadex.baseUrl", baseUrl(SERVER_TYPE));
        if (url == null || "".equals(url)){
            TDLog.e("No SERVER_TYPE set");
        }
        return url;
    }

    /**
     * Picks the root address from the SERVER_TYPE constant; a type without a case leaves the empty
     * string, which is logged and returned as is.
     */
    private static String baseUrl(ServerType type){
        String url="";
        switch (SERVER_TYPE){
            case PRODUCTION:
                url = "https://app.example";
                break;
            case REFERENCE:
                url = "https://app-ref.example";
                break;
            case DEVELOPMENT:
                url = "https://app-dev.example";
                break;
            case LOCAL:
                url = "http://192.168.178.112/cms/web/app_dev.php";
                break;
        }
        if ("".equals(url)){
            TDLog.e("No SERVER_TYPE set");
        }
        return url;
    }

    public static String buildPdfPreviewUrl(String pdfUrl){
        return "https://docs.google.com/gview?embedded=true&url=" + pdfUrl;
    }

    public static String buildLocalizedUrl(String suffix){
        String httpUrl = baseUrl();
        // The slash is added only when missing, so a root with or without a trailing slash joins
        // the rest with exactly one. An empty root makes charAt(-1) throw
        // StringIndexOutOfBoundsException.
        if (httpUrl.charAt(httpUrl.length()-1) != '/'){
            httpUrl = httpUrl.concat("/");
        }
        httpUrl = httpUrl.concat(LocaleHelper.getInstance().getLocaleForApi());
        if (httpUrl.charAt(httpUrl.length()-1) != '/'){
            httpUrl = httpUrl.concat("/");
        }
        httpUrl = httpUrl.concat(suffix);
        return httpUrl;
    }

    public static String buildUrl(String suffix){
        String httpUrl = baseUrl();
        if (httpUrl.charAt(httpUrl.length()-1) != '/'){
            httpUrl = httpUrl.concat("/");
        }
        httpUrl = httpUrl.concat(suffix);
        return httpUrl;
    }

    public static String buildApiUrl(Context context, String suffix){
        String apiSuffix ="api/v1/";
        apiSuffix=apiSuffix.concat(suffix);
        return buildUrl(apiSuffix);
    }

    /** @see #SERVER_TYPE
     * */
    public enum ServerType {
        DEVELOPMENT, REFERENCE, PRODUCTION, LOCAL
    }
}
