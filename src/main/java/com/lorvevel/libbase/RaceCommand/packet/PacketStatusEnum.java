/*
 * Where a RACE packet stands: not sent yet (or to be resent), sent and waiting, answered with
 * success, or answered with an error.
 */
package com.lorvevel.libbase.RaceCommand.packet;

public enum PacketStatusEnum {
    NotSend,
    Sent,
    Success,
    Error
}
