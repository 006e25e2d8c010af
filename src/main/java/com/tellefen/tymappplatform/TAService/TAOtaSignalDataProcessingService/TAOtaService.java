/*
 * Streams a firmware file to a device through the OtaWrite property and tracks the device's
 * upgrade state from OtaRead, OtaWrite and WriteOTAError notifications. start parses the version
 * and requests OtaRead; the reply in onPropertiesChanged either sends a prepare message or resumes
 * at the position the device reports. After that, each acknowledgement or state report calls
 * sendNextChunk or sendPartHeader. These walk the firmware as 12-byte part headers followed by
 * part bodies cut into partSize pieces, and sendDataPacket queues each framed packet on
 * sendExecutor. The parser fields (dataPosition, partRemaining, isPartData, atPartHeader) and the
 * sending flag are shared between these callbacks and the executor threads, so each packet depends
 * on them being left exactly where the previous one ended.
 */
package com.tellefen.tymappplatform.TAService.TAOtaSignalDataProcessingService;

import android.content.Context;
import android.util.Log;

import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TAProtocol;
import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TADevice;
import com.tellefen.tymappplatform.TAService.TAService.TAServiceBase;
import com.tellefen.tymappplatform.utils.TACommonDefinitions;
import com.tellefen.tymappplatform.utils.TAErrorDescription;
import com.tellefen.tymappplatform.utils.TAByteUtils;
import com.tellefen.tymappplatform.utils.TAHexUtils;
import com.tellefen.tymappplatform.utils.TAPropertyType;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Progress reported to callbacks runs from 0 to progressSplit while firmware bytes are
 * transferred. It then runs from progressSplit to 1 while the device reports its MCU phase: states
 * 6 to 8, plus 9 for OtaWrite reports.
 */
public class TAOtaService extends TAServiceBase<TAOtaCallback> implements TAOtaServiceInterface {
    // part file字节包
    private int partSize = 96;
    /**
     * Whole firmware file, read once per start; every offset and length used below indexes into
     * it.
     */
    private byte[] firmwareData;
    /**
     * Four bytes sent in the prepare message and compared with the version the device reports when
     * resuming.
     */
    private byte[] versionBytes;
    /**
     * Set by the executor thread just before a write and cleared by WriteOTAError and OtaRead
     * replies; while it is true, queued packets spin in sendDataPacket, which keeps at most one
     * write in flight.
     */
    private volatile boolean sending = false;
    /**
     * Set when a packet runs while atPartHeader is true, which makes the next queued packet sleep
     * 500 ms before writing.
     */
    private boolean pauseBeforeSend;
    /**
     * True when the current part's 8-byte type reads PARTDATA; such a part sends a separate 6-byte
     * piece before its regular chunks.
     */
    private boolean isPartData = false;
    // 剩下的partdata
    private int partRemaining = 0;
    // 已发送的包数
    private int sentPartCount = 0;
    // 当前发送位置
    private int dataPosition = 0;
    /**
     * True right after a 12-byte part header has been queued, or when skipToPosition expects a
     * header next.
     */
    private boolean atPartHeader = false;
    private long delayMillis = 0;

    /**
     * Offset and length of the most recent packet, kept so a WriteOTAError of 0x00 can resend it
     * unchanged.
     */
    private int lastOffset = 0;
    private int lastLength = 0;
    // 发送线程池
    ExecutorService sendExecutor;
    /**
     * Cleared by stop; when false, OtaRead and OtaWrite notifications are ignored, but
     * WriteOTAError is still handled.
     */
    private boolean active = true;
    /**
     * One-shot flag: the next OtaRead reply is treated as a version check and not as part of an
     * upgrade.
     */
    private boolean checkOtaStatus = false;
    /**
     * Last state byte reported by the device, or 1 after sendPrepare and 2 after each write; it
     * selects how write errors are handled.
     */
    private volatile int otaState = 0;
    /**
     * Static and public, so every instance shares it. It is true from the first queued packet
     * until the device reports validated, activating or BT-upgraded, or until a restart clears it.
     */
    public static boolean transferring = false;

    /**
     * Fraction of the progress range given to the firmware transfer; the remainder covers the MCU
     * phase.
     */
    private float progressSplit = 0.7f;

    /**
     * Set by whichever prepare confirmation arrives first (the write acknowledgement or the
     * OtaReady report); the confirmation that finds it already set sends the first data.
     */
    private boolean prepareAcked = false;

    public TAOtaService(Context mContext, TAProtocol.ProtocolType type) {
        super(mContext, type, null);
    }

    /**
     * 进入OTA前，检查设备OTA状态
     *
     * @param device
     */
    @Override
    public void checkStatus(TADevice device) {
        // Must be set before the request so that the reply is routed to the version-check branch.
        checkOtaStatus = true;
        active = true;
        controller.getProperty(device, TAPropertyType.OtaRead);
    }

    /**
     * 读取OtaWrite属性
     *
     * @param device
     */
    @Override
    public void readOtaProperty(TADevice device) {
        controller.readProperty(device, TAPropertyType.OtaWrite);
    }

    /**
     * 启动ota升级
     */
    @Override
    public void start(TADevice device, File file, String version) {
        // Re-enables notification handling after an earlier stop.
        active = true;
        startOta(device, file, version);
    }

    /**
     * 获取一些必要的参数
     *
     * @param device
     * @param file
     * @param version
     */
    private void startOta(TADevice device, File file, String version) {
        // A new pool on every start; its single thread runs queued packets in order, and the
        // sending flag holds each write until the previous one is released.
        sendExecutor = Executors.newSingleThreadExecutor();
        firmwareData = TAByteUtils.readFileBytes(file);
        TAErrorDescription err = new TAErrorDescription();
        //version
        if (version != null && (!version.equals(""))) {
            String[] elems = version.split("\\.");
            // Accepts two or more dot-separated segments with numeric first, second and (if
            // present) third segments; segments past the fourth are ignored. Inputs such as "1" or
            // "a.2" end here with a format error and no request to the device.
            if (elems.length <= 1 || !TAByteUtils.isNumeric(elems[0]) || !TAByteUtils.isNumeric(elems[1])
                    || (elems.length > 2 && !TAByteUtils.isNumeric(elems[2]))) {
                versionBytes = new byte[4];
                err.setNormalErrorComment(TAErrorDescription.TANormalErrorCommentType.VERSION_NUMBER_FORMAT_ERROR.ordinal());
                notifyStatus(device, TACommonDefinitions.OTAStatusType.Error, 0.0f, err);
                return;
            }
            // 不足4段时高位补0
            byte first = (byte) elems[0].charAt(0);
            byte second = (byte) elems[1].charAt(0);
            // Only the first character of each segment becomes a byte, and shorter versions are
            // right-aligned: "1.2" gives {0, 0, '1', '2'} and "1.2.3" gives {0, '1', '2', '3'}.
            if (elems.length == 2) {
                versionBytes = new byte[]{0, 0, first, second};
            } else if (elems.length == 3) {
                byte third = (byte) elems[2].charAt(0);
                versionBytes = new byte[]{0, first, second, third};
            } else {
                byte third = (byte) elems[2].charAt(0);
                byte fourth = (byte) elems[3].charAt(0);
                versionBytes = new byte[]{first, second, third, fourth};
            }
            // The OtaRead reply decides, in onPropertiesChanged, whether to prepare a fresh
            // upgrade or resume a partial one.
            controller.getProperty(device, TAPropertyType.OtaRead);
        } else {
            // A null or empty version reports an error without contacting the device.
            versionBytes = new byte[4];
            err.setNormalErrorComment(TAErrorDescription.TANormalErrorCommentType.VERSION_NUMBER_NULL.ordinal());
            notifyStatus(device, TACommonDefinitions.OTAStatusType.Error, 0.0f, err);
        }
    }

    /**
     * 解析DeviceController收到的OTA相关数据
     *
     * @param device
     * @param changeList
     */
    @Override
    public void onPropertiesChanged(final TADevice device, HashMap<TAPropertyType, Object> changeList) {
        if (changeList == null) return;

        // When both keys are present only OtaRead is used; any other change map falls through to
        // the WriteOTAError branch.
        if ((changeList.containsKey(TAPropertyType.OtaRead) || changeList.containsKey(TAPropertyType.OtaWrite)) && active) {
            TAErrorDescription err = new TAErrorDescription();
            byte[] tmpBytes = new byte[3];
            // Holds version bytes 4 to 7 of an OtaRead reply; they stay zero when the reply has
            // eight bytes or fewer, so the resume comparison then uses zeros.
            byte[] tmpBytes1 = new byte[4];
            if (changeList.containsKey(TAPropertyType.OtaRead)) {
                byte[] value = (byte[]) changeList.get(TAPropertyType.OtaRead);
                if (value == null || value.length == 0) return;
                Log.d("TAOtaService", "Notice Value = " + TAHexUtils.bytesToHexString(value) + " ;isCheckOTAStatus = " + String.valueOf(checkOtaStatus));
                if (value.length > 7) {
                    for (int i = 0; i < 4; i++) {
                        tmpBytes1[i] = value[i + 4];
                    }
                }
                // Reply layout as read here: byte 0 is the state, bytes 1 to 3 a 24-bit position,
                // bytes 4 to 7 the version, and bytes 8 to 10 the MCU file size.
                otaState = value[0] & 0xff;

                if (checkOtaStatus) {
                    checkOtaStatus = false;
                    String otaVer = "";
                    // Leading zero version bytes are dropped, and byte 46 is placed between the
                    // remaining ones before converting back to text.
                    if (tmpBytes1[0] == 0 && tmpBytes1[1] == 0) //0.0.0.2
                    {
                        otaVer = TAHexUtils.bytesToHexString(new byte[]{tmpBytes1[2], 46, tmpBytes1[3]});
                    } else if (tmpBytes1[0] == 0) //0.0.2.11
                    {
                        otaVer = TAHexUtils.bytesToHexString(new byte[]{tmpBytes1[1], 46, tmpBytes1[2], 46, tmpBytes1[3]});
                    } else {
                        otaVer = TAHexUtils.bytesToHexString(new byte[]{tmpBytes1[0], 46, tmpBytes1[1], 46, tmpBytes1[2], 46, tmpBytes1[3]});
                    }

                    otaVer = TAByteUtils.hexToString(otaVer);
                    Log.d("TAOtaService", "Check version = " + otaVer);

                    TACommonDefinitions.OTAStatusType status;
                    // 0xff, and any state past the end of the enum, is reported as Error, with
                    // byte 1 as the code.
                    if (otaState != 0xff && otaState < TACommonDefinitions.OTAStatusType.values().length) {
                        status = TACommonDefinitions.OTAStatusType.values()[otaState];
                    } else {
                        status = TACommonDefinitions.OTAStatusType.Error;
                        if (value.length > 1) {
                            err.setErrorCode(value[1]);
                        }
                    }
                    notifyVersionStatus(device, status, otaVer, err);
                    return;
                }

                // A reply of four bytes or more with a non-error state carries the device's stored
                // position.
                if (otaState != 0xff && value.length > 3) {
                    tmpBytes = new byte[3];
                    for (int i = 0; i < 3; i++) {
                        tmpBytes[i] = value[i + 1];
                    }
                    int readValue = TAByteUtils.bytesToInt24(tmpBytes);
                    // Any such OtaRead reply releases a packet that is waiting in sendDataPacket.
                    sending = false;
                    // At position 0, a device that is already ready gets the first part header;
                    // otherwise the parser and counters are reset and prepare is sent.
                    if (readValue < 1) {
                        if (otaState == 1) {
                            sendPartHeader(device, 0);
                        } else {
                            partRemaining = 0;
                            dataPosition = 0;
                            prepareAcked = false;
                            transferring = false;
                            sentPartCount = 0;
                            otaState = 0;
                            sendPrepare(device, firmwareData, versionBytes);
                        }
                    } else {
                        // Resumes only when the device was mid-download, the position fits in this
                        // file and its version bytes match versionBytes. skipToPosition rebuilds
                        // the parser state for that offset before the next chunk is sent. Any
                        // mismatch restarts from prepare.
                        if (otaState == 2) {
                            if (readValue <= firmwareData.length
                                    && TAByteUtils.hexToString(TAHexUtils.bytesToHexString(tmpBytes1)).equals(TAByteUtils.hexToString(TAHexUtils.bytesToHexString(versionBytes)))) {
                                skipToPosition(readValue);
                                sendNextChunk(device, readValue);
                            } else {
                                partRemaining = 0;
                                dataPosition = 0;
                                prepareAcked = false;
                                transferring = false;
                                sentPartCount = 0;
                                otaState = 0;
                                sendPrepare(device, firmwareData, versionBytes);
                            }
                        }
                    }

                    // Example: position 4800 of a 9600-byte file gives 4800 / 9600 × 0.7 = 0.35.
                    // In states 6 to 8, with MCU size 200 and position 100, it gives 0.7 + 0.5 ×
                    // 0.3 = 0.85.
                    float progress = 0f;
                    if (otaState == 6 || otaState == 7 || otaState == 8) {
                        int MCUFileSize = 0;
                        if (value.length > 10) {
                            tmpBytes = new byte[3];
                            for (int i = 0; i < 3; i++) {
                                tmpBytes[i] = value[i + 8];
                            }
                            MCUFileSize = TAByteUtils.bytesToInt24(tmpBytes);
                        }
                        if (MCUFileSize != 0) {
                            progress = progressSplit + readValue / (float) MCUFileSize * (1 - progressSplit);
                        } else {
                            progress = progressSplit;
                        }
                    } else {
                        progress = readValue / (float) firmwareData.length * progressSplit;
                    }
                    // States without a matching enum value produce no callback.
                    if (otaState < TACommonDefinitions.OTAStatusType.values().length) {
                        notifyStatus(device, TACommonDefinitions.OTAStatusType.values()[otaState], progress, err);
                    }
                } else {
                    // For short replies or state 0xff, byte 1 (when present) becomes the error
                    // code.
                    if (value.length > 1) {
                        err.setErrorCode(value[1]);
                    }
                    notifyStatus(device, TACommonDefinitions.OTAStatusType.Error, 0.0f, err);
                }
                return;
            } else {
                // OtaWrite reports are processed only at lengths 11 or 8; other lengths fall
                // through to an OtaRead request.
                byte[] value = (byte[]) changeList.get(TAPropertyType.OtaWrite);

                Log.d("TAOtaService", "Notice Value = " + TAHexUtils.bytesToHexString(value));

                if (value.length == 11 || value.length == 8) {
                    for (int i = 0; i < 3; i++) {
                        tmpBytes[i] = value[i + 1];
                    }
                    int readValue = TAByteUtils.bytesToInt24(tmpBytes);
                    otaState = value[0] & 0xff;

                    float progress = 0f;
                    // An 8-byte report carries no MCU size, so its progress stays at progressSplit.
                    if (otaState == 6 || otaState == 7 || otaState == 8 || otaState == 9) {
                        if (value.length == 11 || value.length == 8) {
                            byte[] MCUFileSizeBytes = new byte[3];
                            for (int i = 0; i < 3; i++) {
                                if (value.length == 11)
                                    MCUFileSizeBytes[i] = value[i + 8];
                            }
                            int MCUFileSize = TAByteUtils.bytesToInt24(MCUFileSizeBytes);
                            if (MCUFileSize != 0)
                                progress = progressSplit + (float) readValue / MCUFileSize * (1 - progressSplit);
                            else
                                progress = progressSplit;
                        }
                    } else {
                        // firmwareData is null before the first start, which leaves progress at 0.
                        if (firmwareData != null)
                            progress = (float) readValue / (float) firmwareData.length * progressSplit;
                    }

                    // OTA的状态值
                    TACommonDefinitions.OTAStatusType status;
                    switch (otaState) {
                        // Byte 1 is the device's error code.
                        case 0xff:
                            err.setErrorCode(value[1]);
                            status = TACommonDefinitions.OTAStatusType.Error;
                            break;
                        case 1://OTA_STATE_READY
                            // Sends only on the second prepare confirmation. If fewer than
                            // partSize bytes remain after the reported position, as with position
                            // 9550 of 9600, the last 50 bytes go out as one data packet instead of
                            // a header.
                            if (prepareAcked && firmwareData != null && readValue <= firmwareData.length) {
                                Log.d("TAOtaService", "isOTAPrepareOK = true");
                                prepareAcked = false;
                                int nextChunk = readValue + partSize;
                                if (nextChunk < firmwareData.length) {
                                    sendPartHeader(device, readValue);
                                } else {
                                    sendDataPacket(device, firmwareData, readValue, firmwareData.length - readValue);
                                }
                            } else {
                                prepareAcked = true;
                            }
                            status = TACommonDefinitions.OTAStatusType.OTAReady;
                            break;
                        case 2://OTA_STATE_DOWNLOADING
                            if (value.length == 11 || value.length == 8) {
                                // A reported position of exactly 1 is treated as an error with
                                // code 1; any other position sends the next chunk from there.
                                if (readValue != 1) {
                                    sendNextChunk(device, readValue);
                                } else {
                                    err.setErrorCode(readValue);
                                    status = TACommonDefinitions.OTAStatusType.Error;
                                    break;
                                }
                            } else {
                                controller.getProperty(device, TAPropertyType.OtaRead);
                                return;
                            }
                            status = TACommonDefinitions.OTAStatusType.Downloading;
                            break;
                        case 3://OTA_STATE_DOWNLOADED
                            status = TACommonDefinitions.OTAStatusType.DownloadFinished;
                            break;
                        case 4://OTA_STATE_VALIDATED
                            // Validated ends the transfer and writes the finish command; a
                            // WriteOTAError of 0x00 in this state writes it again.
                            transferring = false;
                            sendFinish(device);
                            status = TACommonDefinitions.OTAStatusType.Validated;
                            break;
                        case 5://OTA_STATE_ACTIVATING
                            transferring = false;
                            status = TACommonDefinitions.OTAStatusType.Activating;
                            break;
                        case 6://OTA_STATE_BTUPGRADED
                            transferring = false;
                            status = TACommonDefinitions.OTAStatusType.BTUpgradeFinish;
                            break;
                        case 7://OTA_STATE_MCUUPGRADING
                            status = TACommonDefinitions.OTAStatusType.MCUUpgrading;
                            break;
                        case 8://OTA_STATE_MCUUPGRADED
                            status = TACommonDefinitions.OTAStatusType.MCUUpgradeFinish;
                            // MCU upgraded always reports full progress, overriding the computed
                            // value.
                            progress = 1.0f;
                            break;
                        case 9://OTA_STATE_PAUSED
                            status = TACommonDefinitions.OTAStatusType.Paused;
                            break;
                        // Unknown states, including 0, produce no callback.
                        default:
                            return;
                    }
                    notifyStatus(device, status, progress, err);
                    return;
                }
            }
            // Reached only for OtaWrite reports of other lengths; it requests OtaRead to
            // resynchronise.
            controller.getProperty(device, TAPropertyType.OtaRead);
        } else if (changeList.containsKey(TAPropertyType.WriteOTAError)) {
            byte[] error = (byte[]) changeList.get(TAPropertyType.WriteOTAError);
            if (error == null || error.length == 0) return;
            // During a transfer, 0x00 resends the last packet and 0x01 confirms it. Outside a
            // transfer, the same codes answer the prepare or finish writes.
            if (transferring) {
                if (error[0] == 0x00) {
                    Log.d("TAOtaService", "WriteError value = true");
                    sending = false;
                    sendDataPacket(device, firmwareData, lastOffset, lastLength);
                } else if (error[0] == 0x01) {
                    if (otaState != 1) {
                        sending = false;
                        // Counts 1 to 4 continue at once. After every fifth confirmed packet, or
                        // at the end of the file, nothing is sent here, and the next chunk waits
                        // for an OtaWrite downloading report to call sendNextChunk.
                        sentPartCount++;
                        if (sentPartCount % 5 != 0 && firmwareData.length != dataPosition) {
                            sendNextChunk(device, dataPosition);
                        }
                    }
                }
            } else {
                if (otaState == 1) {
                    if (error[0] == 0x00) {
                        Log.d("TAOtaService", "WriteError value = true");
                        sendPrepare(device, firmwareData, versionBytes);
                    } else if (error[0] == 0x01) {//prepare success
                        // This is the other half of the handshake with OtaWrite state 1: the first
                        // header goes out only if the ready report has already arrived.
                        if (prepareAcked) {
                            prepareAcked = false;
                            Log.d("TAOtaService", "isOTAPrepareOK1 = true");
                            sendPartHeader(device, 0);
                        } else {
                            prepareAcked = true;
                        }
                    }
                } else if (otaState == 4 && error[0] == 0x00) {
                    Log.d("TAOtaService", "WriteError value = true");
                    sendFinish(device);
                }
            }
        }
    }

    /**
     * 写OtaWrite属性
     *
     * @param device
     */
    @Override
    public void writeOtaProperty(TADevice device) {
        controller.writeProperty(device, TAPropertyType.OtaWrite);
    }

    /**
     * 跳过当前需要发送的包数
     *
     * @param number
     */
    private void skipToPosition(int number) {
        // Replays, without sending, the walk done by sendPartHeader and sendNextChunk until
        // dataPosition reaches the device's position. This leaves partRemaining, isPartData and
        // atPartHeader as the next sendNextChunk expects.
        dataPosition = 0;
        sentPartCount = 0;
        atPartHeader = true;
        Log.d("TAOtaService", "history position = " + String.valueOf(number));
        while (dataPosition < number) {
            if (atPartHeader) {
                // A header holds an 8-byte type name and a 4-byte part size; a PARTDATA part then
                // takes a 6-byte step.
                byte[] partFileType = new byte[8];
                byte[] partFileTypeSize = new byte[4];
                for (int i = 0; i < 8; i++) {
                    partFileType[i] = firmwareData[dataPosition + i];
                }
                for (int i = 0; i < 4; i++) {
                    partFileTypeSize[i] = firmwareData[dataPosition + 8 + i];
                }
                if (TAByteUtils.hexToString(TAHexUtils.bytesToHexString(partFileType)).equals("PARTDATA")) {
                    isPartData = true;
                } else {
                    isPartData = false;
                }

                partRemaining = TAByteUtils.bytesToInt(partFileTypeSize);
                dataPosition += 12;
                atPartHeader = false;
            } else {
                if (isPartData) {
                    dataPosition += 6;
                    partRemaining -= 6;
                    isPartData = false;
                } else {
                    // Example with partSize 96 and a 200-byte plain part: steps of 12, 96, 96,
                    // then 8, after which a header is expected again.
                    if (partRemaining < partSize) {
                        dataPosition += partRemaining;
                        partRemaining = 0;
                        atPartHeader = true;
                    } else {
                        dataPosition += partSize;
                        partRemaining -= partSize;
                    }
                }
            }
            // Counts every step, headers included; the count seeds the every-fifth-packet wait in
            // the WriteOTAError branch.
            sentPartCount++;
        }
        Log.d("TAOtaService", "history SendPartFileCount = " + String.valueOf(sentPartCount));
        transferring = false;
    }

    /**
     * 发送OTA Finish
     *
     * @param device
     */
    private void sendFinish(TADevice device) {
        byte[] dataToSend = new byte[1];
        // Single-byte finish command, written through the same OtaWrite property as the prepare
        // and data messages.
        dataToSend[0] = 0x03;
        controller.setProperty(device, TAPropertyType.OtaWrite, dataToSend);
    }

    /**
     * 发送下一包数据
     *
     * @param device
     * @param readValue
     */
    private void sendNextChunk(TADevice device, int readValue) {
        // Positions outside the file are ignored without notifying callbacks.
        if (readValue < 0 || readValue > firmwareData.length) {
            return;
        }
        // With more than 12 bytes left, the position is treated as inside the part structure.
        // Otherwise the rest of the file goes as one packet, and nothing is sent once the position
        // equals the file length.
        if (readValue + 12 < firmwareData.length) {
            if (partRemaining != 0) {
                // A PARTDATA part first sends its 6-byte piece; atPartHeader is set so that the
                // packet after it is delayed.
                if (isPartData) {
                    atPartHeader = true;
                    sendDataPacket(device, firmwareData, readValue, 6);
                    partRemaining -= 6;
                    isPartData = false;
                } else {
                    // Part bodies go in partSize pieces; a remainder of partSize or less ends the
                    // part, so the following call sends the next header.
                    if (partRemaining > partSize) {
                        sendDataPacket(device, firmwareData, readValue, partSize);
                        partRemaining -= partSize;
                    } else {
                        sendDataPacket(device, firmwareData, readValue, partRemaining);
                        partRemaining = 0;
                    }
                    atPartHeader = false;
                }
            } else {
                sendPartHeader(device, readValue);
            }
        } else {
            if (readValue != firmwareData.length) {
                sendDataPacket(device, firmwareData, readValue, firmwareData.length - readValue);
            }
        }
    }

    /**
     * 运算组包
     *
     * @param iFirmwareData
     */
    private byte[] buildPrepareMessage(byte[] iFirmwareData) {
        // Layout: 0x01 and 0x0A, then the version bytes from index 2, index 6 zeroed after the
        // copy, then the low three bytes of TAByteUtils.intToBytes of the firmware length from
        // index 7.
        byte[] prepareMessage = new byte[10];
        byte[] firmwareLength = TAByteUtils.intToBytes(firmwareData.length);
        prepareMessage[0] = 0x01;
        prepareMessage[1] = 0x0A;
        for (int i = 0; i < iFirmwareData.length; i++) {
            prepareMessage[i + 2] = iFirmwareData[i];
        }
        for (int j = firmwareLength.length - 3; j < firmwareLength.length; j++) {
            prepareMessage[j - firmwareLength.length + 10] = firmwareLength[j];
        }
        prepareMessage[6] = 0;
        return prepareMessage;
    }

    /**
     * 运算组包
     *
     * @param iFirmwareData
     * @param iPosition
     * @param iLength
     */
    private byte[] buildDataPacket(byte[] iFirmwareData, int iPosition, int iLength) {
        // Frame: 0x02, one length byte, the payload, then a two-byte checksum, for a total of
        // iLength + 4 bytes.
        byte[] dataToSend = new byte[iLength + 4];
        int checksum = 0;
        dataToSend[0] = 0x02;
        dataToSend[1] = TAByteUtils.intToCompactBytes(iLength)[0];

        for (int i = 0; i < iLength; i++) {
            int data = iFirmwareData[iPosition + i];
            dataToSend[i + 2] = (byte) data;
            // Adds each byte as unsigned, so -1 counts as 255.
            if (data < 0) {
                data = 255 + data + 1;
            }
            checksum += data;
        }

        byte[] checksum2 = TAByteUtils.intToCompactBytes(checksum);
        // A one-byte compact checksum is right-aligned behind a zero byte; a longer one
        // contributes its first two bytes.
        if (checksum2.length == 1) {
            dataToSend[dataToSend.length - 2] = 0x00;
            dataToSend[dataToSend.length - 1] = checksum2[0];
        } else {
            dataToSend[dataToSend.length - 2] = checksum2[0];
            dataToSend[dataToSend.length - 1] = checksum2[1];
        }

        return dataToSend;
    }

    /**
     * 发送Prepare 数据
     *
     * @param device
     * @param iFirmwareData
     * @param iVersion
     */
    private void sendPrepare(TADevice device, byte[] iFirmwareData, byte[] iVersion) {
        // Set before writing so that WriteOTAError replies are read as answers to the prepare
        // message.
        otaState = 1;
        byte[] dataToSend = buildPrepareMessage(iVersion);
        Log.d("TAOtaService", "Send OTA to prepare");
        controller.setProperty(device, TAPropertyType.OtaWrite, dataToSend);
    }

    /**
     * 发送数据
     *
     * @param device
     * @param iFirmwareData
     * @param iPosition
     * @param iLength
     */
    private void sendDataPacket(final TADevice device, byte[] iFirmwareData, final int iPosition, final int iLength) {
        // Set on the caller's thread before queuing, so a WriteOTAError that arrives next is
        // treated as a data acknowledgement.
        transferring = true;

        final byte[] dataToSend = buildDataPacket(iFirmwareData, iPosition, iLength);
        // Recorded now for a possible resend; dataPosition already points past this packet, which
        // is where the WriteOTAError branch continues from.
        lastOffset = iPosition;
        lastLength = iLength;
        dataPosition = iPosition + iLength;

        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The pause and atPartHeader are read when the task runs, not when it was queued.
                if (pauseBeforeSend) {
                    pauseBeforeSend = false;
                    delayMillis = 500;
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (atPartHeader) {
                    pauseBeforeSend = true;
                }

                // Busy-waits in 1 ms steps until a WriteOTAError or OtaRead reply releases the
                // previous write.
                while (sending) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                sending = true;
                // Marks downloading, so later write confirmations advance the data and not the
                // prepare handshake.
                otaState = 2;
                controller.setProperty(device, TAPropertyType.OtaWrite, dataToSend);
            }
        });
    }

    /**
     * 发送part file header
     *
     * @param device
     * @param iPosition
     */
    private void sendPartHeader(TADevice device, int iPosition) {
        // The 12 header bytes are queued first, then the same bytes are parsed to set up the body:
        // a PARTDATA type sets isPartData, and bytes 8 to 11 give partRemaining.
        sendDataPacket(device, firmwareData, iPosition, 12);

        atPartHeader = true;

        byte[] partFileType = new byte[8];
        byte[] partFileTypeSize = new byte[4];
        for (int i = 0; i < 8; i++) {
            partFileType[i] = firmwareData[iPosition + i];
        }
        for (int i = 0; i < 4; i++) {
            partFileTypeSize[i] = firmwareData[iPosition + 8 + i];
        }
        if (TAByteUtils.hexToString(TAHexUtils.bytesToHexString(partFileType)).equals("PARTDATA")) {
            isPartData = true;
        } else {
            isPartData = false;
        }

        partRemaining = TAByteUtils.bytesToInt(partFileTypeSize);
    }

    /**
     * 通知OTA状态
     *
     * @param status
     * @param value
     * @param err
     */
    private void notifyStatus(TADevice device, TACommonDefinitions.OTAStatusType status, float value, TAErrorDescription err) {
        // Calls every callback registered with the base class, in order.
        for (TAOtaCallback callback : callbacks) {
            callback.onProgressStatus(device, status, value, err);
        }
    }

    /**
     * OTA检查version 结果
     *
     * @param device
     * @param status
     * @param value
     * @param err
     */
    private void notifyVersionStatus(TADevice device, TACommonDefinitions.OTAStatusType status, String value, TAErrorDescription err) {
        // Used only for the reply that follows checkStatus.
        for (TAOtaCallback callback : callbacks) {
            callback.onVersionStatus(device, status, value, err);
        }
    }

    /**
     * Only clears active: packets already queued on sendExecutor still run, and the pool is not
     * shut down.
     */
    @Override
    public void stop(TADevice device) {
        active = false;
    }
}
