/*
 * Wraps a response whose data object holds a service_list of AppsDetailsService items, with status
 * inherited from General; both the outer class and the nested ServiceData skip unknown JSON keys
 * through ignoreUnknown.
 */
package com.dradario.hzd.models;

import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppsDetailsServiceData extends General {
    private ServiceData data;

    public ServiceData getData() {
        return data;
    }

    public void setData(ServiceData data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class ServiceData {
        private List<AppsDetailsService> service_list;

        public List<AppsDetailsService> getService_list() {
            return service_list;
        }

        public void setService_list(List<AppsDetailsService> service_list) {
            this.service_list = service_list;
        }
    }
}
