package com.obvefen.app.entity;

/**
 * One entry of the "all modules" list used by the one-key download: a wrapper whose "list" object
 * names the module path (Category/Module), its newest version and the absolute URLs of its
 * archive and logo.
 */
public class MotorcycleAll {
    private DownloadBean list;

    public DownloadBean getList() {
        return list;
    }

    public void setList(DownloadBean list) {
        this.list = list;
    }

    public static class DownloadBean {
        private String path;
        private String versions;
        private String patch_url;
        private String brand_logo;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getVersions() {
            return versions;
        }

        public void setVersions(String versions) {
            this.versions = versions;
        }

        public String getPatch_url() {
            return patch_url;
        }

        public void setPatch_url(String patch_url) {
            this.patch_url = patch_url;
        }

        public String getBrand_logo() {
            return brand_logo;
        }

        public void setBrand_logo(String brand_logo) {
            this.brand_logo = brand_logo;
        }
    }
}
