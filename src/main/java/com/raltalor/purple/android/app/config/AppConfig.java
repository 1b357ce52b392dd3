package com.raltalor.purple.android.app.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Remote app configuration, read through the Gson field names below and also Java-serializable.
 */
public class AppConfig implements Serializable {

    /**
     * Changing this id makes instances serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 5163791615789710613L;
    /**
     * The app url
     */
    @SerializedName("appUrl")
    private String appUrl;

    /**
     * The issue url prefix
     */
    @SerializedName("issueUrlPrefix")
    private String issueUrlPrefix;

    /**
     * The url of the resources
     */
    @SerializedName("resourcesUrl")
    private String resourcesUrl;

    /**
     * The last modification date of the resources
     */
    @SerializedName("resourcesLastModified")
    private long resourcesLastModified;

    /**
     * A map of settings
     */
    @SerializedName("settings")
    private Map<String, String> settings;

    /**
     * A set of sharing related configuration values
     */
    @SerializedName("sharing")
    private SharingConfig sharing;

    /**
     * Gson uses this no-arg constructor, so a JSON document without "settings" or "sharing" keeps
     * these non-null defaults. An explicit JSON null still overwrites them with null.
     */
    public AppConfig() {
        settings = new HashMap<>();
        sharing = new SharingConfig();
    }

    /**
     * Returns the issue url prefix.
     *
     * @return a String with the issue url prefix
     */
    public String getIssueUrlPrefix() {
        return issueUrlPrefix;
    }

    /**
     * Returns the url of the resources.
     *
     * @return a String with the resources url
     */
    public String getResourcesUrl() {
        return resourcesUrl;
    }

    /**
     * Indicates the last modification date of the resources.
     *
     * @return the last modification date
     */
    public long getResourcesLastModified() {
        return resourcesLastModified;
    }

    /**
     * Returns the map of settings.
     *
     * @return A String/String map
     */
    public Map<String, String> getSettings() {
        return settings;
    }

    /**
     * Returns the set of sharing related configuration values.
     *
     * @return A set of values for sharing content
     */
    public SharingConfig getSharing() {
        return sharing;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        AppConfig appConfig = (AppConfig) obj;

        // All six fields take part, including appUrl, which has no getter. Null fields compare
        // equal only to null.
        return resourcesLastModified == appConfig.resourcesLastModified && (appUrl != null ? appUrl.equals(appConfig.appUrl) : appConfig.appUrl == null) && (issueUrlPrefix != null ? issueUrlPrefix.equals(appConfig.issueUrlPrefix) : appConfig.issueUrlPrefix == null) && (resourcesUrl != null ? resourcesUrl.equals(appConfig.resourcesUrl) : appConfig.resourcesUrl == null) && (settings != null ? settings.equals(appConfig.settings) : appConfig.settings == null) && (sharing != null ? sharing.equals(appConfig.sharing) : appConfig.sharing == null);
    }

    /**
     * Hashes the same six fields as equals, so equal configs give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = appUrl != null ? appUrl.hashCode() : 0;
        result = 31 * result + (issueUrlPrefix != null ? issueUrlPrefix.hashCode() : 0);
        result = 31 * result + (resourcesUrl != null ? resourcesUrl.hashCode() : 0);
        // Folds the long into an int by XOR of its high and low halves. For example, 0x100000001L
        // gives 1 ^ 1 = 0.
        result = 31 * result + (int) (resourcesLastModified ^ (resourcesLastModified >>> 32));
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        result = 31 * result + (sharing != null ? sharing.hashCode() : 0);
        return result;
    }

}
