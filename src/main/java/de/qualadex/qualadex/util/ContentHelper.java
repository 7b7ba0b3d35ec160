/*
 * Decides which app sections are shown, based on the language the API uses.
 */
package de.qualadex.qualadex.util;

import java.util.Arrays;
import java.util.List;

public class ContentHelper {

    public enum Content {
        News,
        Products,
        Decors,
        Events,
        Loaners,
        SampleRequest,
        Repairservice,
        TipsAndTricks,
        GlueCalculator,
        SupportChat,
        SupportEmail,
        CallHotline,
        Privacy,
        Imprint,
        InformationObligation,
        Terms
    }

    /**
     * Sections hidden unless the API language is "de". Sections not listed here are always shown.
     */
    private static List<Content> hiddenContentForUsersWithoutGermanLocale = Arrays.asList(
            Content.News,
            Content.Events,
            Content.Loaners,
            Content.SampleRequest,
            Content.SupportChat,
            Content.CallHotline
    );


    /**
     * For example, with locale "en", Events is hidden and Products is shown. With "de", every
     * section is shown.
     */
    public static boolean shouldDisplayContent(Content content) {
        return LocaleHelper.getInstance().getLocaleForApi().equals("de") || !hiddenContentForUsersWithoutGermanLocale.contains(content);
    }


}
