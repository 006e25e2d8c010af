/*
 * The FOTA control for dual-chip AB1565/AB1568 (and, with 2 pages per write, AB158x/AB157x)
 * pairs: libfota1568's RelayFotaManager writes the agent, then writes the partner through relay
 * packets instead of a role switch. The left image goes to the agent, the right to the partner.
 */
package com.lorvevel.sdk;

import com.lorvevel.libfota1568.fota.FotaManager;
import com.lorvevel.libfota1568.fota.RelayFotaManager;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.sdk.api.ota.FotaSettings;

public class AB1568RelayFotaControl extends AB1568FotaControl {
    public AB1568RelayFotaControl(Connector connector) {
        super(connector);
    }

    public AB1568RelayFotaControl(Connector connector, int pagesPerWrite) {
        super(connector, pagesPerWrite);
    }

    @Override
    protected FotaManager createManager(Connector connector, LinkParam linkParam) {
        return new RelayFotaManager(connector.getLinker(), linkParam);
    }

    @Override
    protected void setFiles(FotaSettings settings) {
        ((RelayFotaManager) fotaManager).setFilePaths(settings.getLeftBinFilePath(), settings.getRightBinFilePath());
    }
}
