package com.gardevio.common;

import com.gardevio.gcm.PlutoGcmService;
import com.gardevio.innerservice.InnerService;
import com.gardevio.innerservice.PlutoService;
import com.gardevio.module.jobscheduler.PlutoJobService;

/**
 * Supplies the concrete subclass to use for each service role.
 */
public interface ServiceClassProvider {
    Class<? extends PlutoJobService> getJobServiceClass();
    Class<? extends InnerService> getInnerServiceClass();
    Class<? extends PlutoGcmService> getGcmServiceClass();
    Class<? extends PlutoService> getPlutoServiceClass();
}
