package com.obvefen.app.entity;

/**
 * One module version the server holds for a category: the module folder name and a version
 * folder name such as "V1.02".
 */
public class ModuleVersion {
    private String brand_names;
    private String versions;

    public String getBrand_names() {
        return brand_names;
    }

    public void setBrand_names(String brand_names) {
        this.brand_names = brand_names;
    }

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    @Override
    public String toString() {
        return "ModuleVersion{" +
                "brand_names='" + brand_names + '\'' +
                ", versions='" + versions + '\'' +
                '}';
    }
}
