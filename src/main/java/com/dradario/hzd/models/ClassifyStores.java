/*
 * Wraps a paged list response in a General subclass. data holds a ClassifyStoresData with a list
 * of AppsData, a list of StoresData, a text field, the page count and the current page. Both lists
 * sit in the same object, so one page can carry apps and stores together.
 */
package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

public class ClassifyStores extends General{

    private ClassifyStoresData data;

    public ClassifyStoresData getData() {
        return data;
    }

    public void setData(ClassifyStoresData data) {
        this.data = data;
    }

    /**
     * Unknown keys inside data are ignored during JSON mapping.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class ClassifyStoresData{

        /**
         * Either list can be null if its key is absent, so check each one before iterating.
         */
        private List<AppsData> apps;
        private List<StoresData> stores;
        private String text;
        /**
         * The page count and current page are boxed, so they read null, not 0, when missing.
         */
        private Integer page_count;
        private Integer current_page;

        public List<AppsData> getApps() {
            return apps;
        }

        public void setApps(List<AppsData> apps) {
            this.apps = apps;
        }

        public List<StoresData> getStores() {
            return stores;
        }

        public void setStores(List<StoresData> stores) {
            this.stores = stores;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Integer getPage_count() {
            return page_count;
        }

        public void setPage_count(Integer page_count) {
            this.page_count = page_count;
        }

        public Integer getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(Integer current_page) {
            this.current_page = current_page;
        }
    }
}
