/*
 * Resolves each help topic to a file URI inside the installed help tree. toUri asks AppPaths for
 * the base help folder as a URL string, strips a leading "file:/", URL-decodes it and folds "."
 * and ".." segments. It then joins the cleaned folder with the topic's path and converts the
 * result with File.toURI, which also percent-encodes spaces such as those in "Favorites Tab". Each
 * call recomputes the location; nothing is cached.
 */
package net.dalnovan.iws.ui;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Deque;
import java.util.LinkedList;

public enum HelpPage {
    DEFAULT("/Default.htm"),
    CREATE_NEW_INCIDENT("/Content/UserInterface/Incident/NewIncidentDialog.htm"),
    LOGIN("/Content/Installation/Login.htm"),
    NEW_FAVORITE("/Content/UserInterface/Favorites Tab/NewFavoriteDialog.htm"),
    NEW_SEARCH("/Content/UserInterface/Search Tab/NewSearchDialog.htm"),
    MODIFY_SEARCH("/Content/UserInterface/Search Tab/ModifySearchDialog.htm"),
    MISSED_INVITE("/Content/UserInterface/Incident/AcceptReject.htm"),
    TNIC_INVITATION("/Content/Resource/AddResource/MakingPBChanges.htm"),
    SELECT_EXTERNAL_CHANNEL("/Content/Resource/AddResource/SelectExternalChannelDialog.htm"),
    NETWORK_MAP("/Content/UserInterface/RemoteView/NetworkMap.htm"),
    VIDEO_TRANSMIT_QUALITY("/Content/FileSharing/VideoTransmitQuality.htm");

    /**
     * Path of the topic relative to the help root; every constant here starts with "/".
     */
    private final String path;

    HelpPage(String path) {
        this.path = path;
    }

    public final URI toUri() {
        try {
            String helpLocation = AppPaths.findFileUrlString("help/Output/HTML");
            if (helpLocation.startsWith("file:/")) {
                helpLocation = helpLocation.replaceFirst("file:/", "");
            }

            final String decoded = URLDecoder.decode(helpLocation, StandardCharsets.UTF_8);
            String[] normalizedPaths = decoded.split("/");
            // Segments are pushed to the front, so pollLast below returns them oldest first and
            // rebuilds the original order. For example, "C:/app/bin/../help/Output/HTML" becomes
            // "/C:/app/help/Output/HTML".
            Deque<String> parents = new LinkedList<>();
            for (String pathName : normalizedPaths) {
                if (pathName.isEmpty()) {
                    continue;
                } else if (pathName.equals("..")) {
                    // A ".." at the root has nothing to pop and is dropped.
                    if (!parents.isEmpty()) {
                        parents.pop();
                    }
                    continue;
                } else if (pathName.equals(".")) {
                    continue;
                }
                parents.push(pathName);
            }

            // Every rebuilt segment gets a leading "/", so the result is always absolute, even
            // after the "file:/" prefix was stripped.
            StringBuilder sb = new StringBuilder();
            while (!parents.isEmpty()) {
                sb.append("/").append(parents.pollLast());
            }

            if (!path.startsWith("/")) {
                sb.append("/");
            }
            sb.append(path);
            return new File(sb.toString()).toURI();
        } catch (Exception e) {
            throw new RuntimeException("Selector path has invalid URI", e);
        }
    }
}
