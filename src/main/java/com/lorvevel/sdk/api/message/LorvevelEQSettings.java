/*
 * One EQ setting of the headset: its category id, whether it runs (status 1) and its parameters.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelEQSettings {
    private int categoryId;
    private int status;
    private LorvevelEQPayload eqPayload;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public LorvevelEQPayload getEqPayload() {
        return eqPayload;
    }

    public void setEqPayload(LorvevelEQPayload eqPayload) {
        this.eqPayload = eqPayload;
    }
}
