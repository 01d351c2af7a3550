package com.gardevio.common;

import java.util.List;

import unnamed.DaemonRuntime;

public class DaemonConfig {
    private List<String> keepServices;
    private List<DaemonBuilder> builders;
    private long periodic;
    private int customId;

    public DaemonConfig(List<String> keepServices, List<DaemonBuilder> builders, long periodic,
                        int customId) {
        this.keepServices = keepServices;
        this.builders = builders;
        this.periodic = periodic;
        this.customId = customId;
    }

    public String[] getKeepServices() {
        return keepServices.toArray(new String[0]);
    }

    public DaemonBuilder[] prepareBuilders() {
        long periodic = this.periodic;
        int customId = this.customId;

        DaemonSettings config = DaemonRuntime.getSettings();

        // -1 means the value falls back to the settings
        if (periodic == -1 && config != null) {
            // The fallback applies only when settings exist; with no settings, -1 is passed on to
            // the builders unchanged.
            periodic = config.getLongValue("DGh7Q3p");
        }

        if (customId == -1 && config != null) {
            customId = config.getIntValue("iagOKh5");
        }

        // Each builder gets its own array copy, so changing one builder's array leaves the others
        // unaffected.
        for (DaemonBuilder item : builders) {
            item.setKeepLiveServices(keepServices.toArray(new String[0]));
            item.setPeriodic(periodic);
            item.setCustomId(customId);
        }

        return builders.toArray(new DaemonBuilder[0]);
    }
}
