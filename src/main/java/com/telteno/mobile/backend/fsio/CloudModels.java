package com.telteno.mobile.backend.fsio;

import android.content.Context;

import java.io.Serializable;

/**
 * Models of the cloud's sources.
 */
public class CloudModels {

    /**
     * Where content comes from: a device of the user (phone, computer, web uploads) or a linked
     * service. A device's files are under its folder, "/me/files/devices/<folder>".
     */
    public static class CloudSource implements Serializable {

        private static final long serialVersionUID = 1L;

        public enum SourceType {
            device,
            web,
            facebook,
            dropbox,
            google_picasa
        }

        public String id;
        public String name;
        public String rootId;
        public String folder;
        public SourceType type = SourceType.device;
        public boolean enabled = true;
        public boolean synced;
        public int messageCount;
        public int contactCount;
        public String backupTime;

        public CloudSource() {
        }

        public CloudSource(String id, String name, String folder, String rootId, String type, boolean enabled,
                boolean synced) {
            this.id = id;
            this.name = name;
            this.folder = folder;
            this.rootId = rootId;
            this.type = typeOf(type);
            this.enabled = enabled;
            this.synced = synced;
        }

        /**
         * The type of a stored or received name; a device for an unknown one.
         */
        public static SourceType typeOf(String name) {
            if (name != null) {
                for (SourceType value : SourceType.values()) {
                    if (value.name().equals(name)) {
                        return value;
                    }
                }
            }
            return SourceType.device;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getName(Context context) {
            return getName();
        }

        public String getTitle() {
            return getName();
        }

        /**
         * The id of the source's root folder.
         */
        public String getRootId() {
            return rootId;
        }

        public String getFolder() {
            return folder;
        }

        public SourceType getType() {
            return type;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isSynced() {
            return synced;
        }

        public int getMessageCount() {
            return messageCount;
        }

        public int getContactCount() {
            return contactCount;
        }

        /**
         * The time of the last message backup (see FsioIds.parseDate), or null.
         */
        public String getBackupTime() {
            return backupTime;
        }
    }
}
