/*
 * The partner found by the PEQ partner query (null when the headset has none); relay stages
 * address it.
 */
package com.lorvevel.libpeq.model;

import partner.PartnerEntry;

public class PeqModel {
    private static final PeqModel instance = new PeqModel();
    private volatile PartnerEntry partner;

    public static PeqModel getInstance() {
        return instance;
    }

    public PartnerEntry getPartner() {
        return partner;
    }

    public void setPartner(PartnerEntry partner) {
        this.partner = partner;
    }
}
