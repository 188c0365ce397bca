// Stand-in for the hule update library's AppUpdate: what the update dialog shows and where the new version is.
package com.open.hule.library.entity;

public class AppUpdate {

    private final String newVersionUrl;
    private final String newVersionCode;
    private final int updateResourceId;
    private final int updateTitle;
    private final int updateContentTitle;
    private final String updateInfo;
    private final boolean isSilentMode;

    private AppUpdate(Builder b) {
        newVersionUrl = b.newVersionUrl;
        newVersionCode = b.newVersionCode;
        updateResourceId = b.updateResourceId;
        updateTitle = b.updateTitle;
        updateContentTitle = b.updateContentTitle;
        updateInfo = b.updateInfo;
        isSilentMode = b.isSilentMode;
    }

    public String getNewVersionUrl() {
        return newVersionUrl;
    }

    public String getNewVersionCode() {
        return newVersionCode;
    }

    public int getUpdateResourceId() {
        return updateResourceId;
    }

    public int getUpdateTitle() {
        return updateTitle;
    }

    public int getUpdateContentTitle() {
        return updateContentTitle;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    /** true: the new version downloads in the background. */
    public boolean isSilentMode() {
        return isSilentMode;
    }

    public static class Builder {
        private String newVersionUrl;
        private String newVersionCode;
        private int updateResourceId;
        private int updateTitle;
        private int updateContentTitle;
        private String updateInfo;
        private boolean isSilentMode;
    
        public Builder newVersionUrl(String newVersionUrl) {
            this.newVersionUrl = newVersionUrl;
            return this;
        }

        public Builder newVersionCode(String newVersionCode) {
            this.newVersionCode = newVersionCode;
            return this;
        }

        public Builder updateResourceId(int updateResourceId) {
            this.updateResourceId = updateResourceId;
            return this;
        }

        public Builder updateTitle(int updateTitle) {
            this.updateTitle = updateTitle;
            return this;
        }

        public Builder updateContentTitle(int updateContentTitle) {
            this.updateContentTitle = updateContentTitle;
            return this;
        }

        public Builder updateInfo(String updateInfo) {
            this.updateInfo = updateInfo;
            return this;
        }

        public Builder isSilentMode(boolean isSilentMode) {
            this.isSilentMode = isSilentMode;
            return this;
        }

        /** 1: the update can't be put off; both callers pass 0, and the stand-in offers no forced update. */
        public Builder forceUpdate(int forceUpdate) {
            return this;
        }

        /** The file's md5, "" for none; the stand-in hands downloads to the system and checks none. */
        public Builder md5(String md5) {
            return this;
        }

        public AppUpdate build() {
            return new AppUpdate(this);
        }
    }
}
