/*
 * Supplies the library's own service classes for the four roles the ServiceClassProvider interface
 * asks for: job, inner, GCM and Pluto. Each getter returns the base class itself, so no subclass
 * is substituted.
 */
package unnamed;

import com.gardevio.common.ServiceClassProvider;
import com.gardevio.gcm.PlutoGcmService;
import com.gardevio.innerservice.InnerService;
import com.gardevio.innerservice.PlutoService;
import com.gardevio.module.jobscheduler.PlutoJobService;

/**
 * The daemon's own service classes, for each role.
 */
public class DefaultServiceClassProvider implements ServiceClassProvider {
    @Override
    public Class<? extends PlutoJobService> getJobServiceClass() {
        return PlutoJobService.class;
    }

    @Override
    public Class<? extends InnerService> getInnerServiceClass() {
        return InnerService.class;
    }

    @Override
    public Class<? extends PlutoGcmService> getGcmServiceClass() {
        return PlutoGcmService.class;
    }

    @Override
    public Class<? extends PlutoService> getPlutoServiceClass() {
        return PlutoService.class;
    }
}
