/*
 * A custom RACE command: its bytes and the reply type it expects.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelCmdSettings {
    private byte[] command;
    private byte respType;

    public byte[] getCommand() {
        return command;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public byte getRespType() {
        return respType;
    }

    public void setRespType(byte respType) {
        this.respType = respType;
    }
}
