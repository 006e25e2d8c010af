/*
 * Reads the key action settings from device RAM and turns them into KeyMapEntry records for the
 * agent or, in relay subclasses, the partner. A short response yields the default action 209 for
 * each of the four gesture types. A longer one is decoded as an ASCII gesture string by
 * GestureTable.parse, reduced to one action code per gesture by buildKeyActionMap, and given
 * keycodes by getKeyCode. The keyActions list and keyActionMap are rebuilt on each parse and
 * shared by these helpers. The results are appended to the static GestureTable.entries and queued
 * to the device.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;
import com.lorvevel.libmmi1562.model.GestureTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import keymap.KeyMapEntry;
import util.ByteUtils;

public class GetKeyActionStage extends BaseStage {

  /**
   * Filled by parseKeyStruct and read by hasKeyAction and hasKeyActionWithValue; it is null
   * between the reset in onResponse and the parse.
   */
  private List<GestureTable> keyActions = new ArrayList<GestureTable>();
  /**
   * Holds one action code per gesture type and is cleared and refilled on every call to
   * buildKeyActionMap.
   */
  private HashMap<Byte, Integer> keyActionMap = new HashMap<>();

  public GetKeyActionStage(MmiDevice mmiDevice) {
    super(mmiDevice);
    stageName = "MmiStageGetKeyActionFromRam";
    expectedId = 0x0A0B;
    packetType = 0x5D;
  }

  /**
   * Returns whether the gesture is set to the given action.
   */
  private boolean hasKeyAction(byte gesture, short action) {
    // A null or empty list gives false, so lookups made before any parse simply find no matches.
    if (keyActions == null || keyActions.size() == 0) return false;
    for (int i = 0; i < keyActions.size(); i++)
      if (keyActions.get(i).gesture == gesture && keyActions.get(i).action == action) return true;
    return false;
  }

  /**
   * Same scan as hasKeyAction, but the stored value must also match exactly.
   */
  private boolean hasKeyActionWithValue(byte gesture, short action, int value) {
    if (keyActions == null || keyActions.size() == 0) return false;
    for (int i = 0; i < keyActions.size(); i++) {
      if (keyActions.get(i).gesture == gesture
          && keyActions.get(i).action == action
          && keyActions.get(i).value == value) return true;
    }
    return false;
  }

  /**
   * Used when the device reports no setting: each of the four gestures gets action 209 and the
   * keycode chosen by getKeyCode.
   */
  private List<KeyMapEntry> buildDefaultKeyEntries() {
    List<KeyMapEntry> entries = new ArrayList<>();
    byte[] gestures =
        new byte[] {
          GestureTable.KEY_TYPE_SINGLE,
          GestureTable.KEY_TYPE_DOUBLE,
          GestureTable.KEY_TYPE_TRIPLE,
          GestureTable.KEY_TYPE_LONG
        };

    for (byte g : gestures) {
      int action = 209;
      int keycode = getKeyCode(g);
      entries.add(new KeyMapEntry(keycode, action));
    }
    return entries;
  }

  private int getKeyCode(byte gestureId) {
    int keycode = -1;
    // firstSinkDevice is true when exactly one of relay and debugFlag holds. A relay stage with
    // debugFlag false picks the even codes, so GESTURE_TYPE_1 becomes 2, while a direct stage
    // picks 1. Any other gesture id leaves the keycode at -1.
    boolean firstSinkDevice = false;
    if (relay) {
      firstSinkDevice = !debugFlag;
    } else {
      firstSinkDevice = debugFlag;
    }
    if (gestureId == GestureTable.KEY_TYPE_SINGLE) keycode = firstSinkDevice ? 2 : 1;
    else if (gestureId == GestureTable.KEY_TYPE_DOUBLE) keycode = firstSinkDevice ? 4 : 3;
    else if (gestureId == GestureTable.KEY_TYPE_TRIPLE) keycode = firstSinkDevice ? 6 : 5;
    else if (gestureId == GestureTable.KEY_TYPE_LONG) keycode = firstSinkDevice ? 8 : 7;

    return keycode;
  }

  private List<KeyMapEntry> parseKeyStruct(String keyStruct) {
    logger.d(stageName, "gesture setting string: " + keyStruct);
    List<KeyMapEntry> entries = new ArrayList<>();
    // The string is uppercased before parsing, so GestureTable.parse sees upper-case text whatever
    // case the device sent.
    String jsonStr = keyStruct.toUpperCase();
    keyActions = GestureTable.parse(jsonStr);

    logger.d(stageName, "parseKeyStruct().");
    buildKeyActionMap();
    // Entries follow HashMap iteration order, not the order of the gesture types.
    if (keyActionMap != null && keyActionMap.size() != 0) {
      for (Map.Entry<Byte, Integer> ite : keyActionMap.entrySet()) {
        int keycode = getKeyCode(ite.getKey());
        entries.add(new KeyMapEntry(keycode, ite.getValue()));
      }
    }
    return entries;
  }

  /**
   * Maps each gesture to a key action code; gestures without a match get 209.
   */
  private void buildKeyActionMap() {
    if (keyActionMap == null) keyActionMap = new HashMap<>();
    keyActionMap.clear();

    byte[] gestures =
        new byte[] {
          GestureTable.KEY_TYPE_SINGLE,
          GestureTable.KEY_TYPE_DOUBLE,
          GestureTable.KEY_TYPE_TRIPLE,
          GestureTable.KEY_TYPE_LONG
        };
    // Each matching check overwrites the one before it, so when a gesture has several recognised
    // actions the last check wins. For example, a gesture with both action 10 and action 97 ends
    // at 208, not 1.
    for (int j = 0; j < gestures.length; j++) {
      // Action 0 counts only when its value equals GestureTable.getDefaultValue(0); action 0 with
      // any other value adds no mapping.
      if (hasKeyActionWithValue(
          gestures[j], (short) 0, GestureTable.getDefaultValue((short) 0))) {
        keyActionMap.put(gestures[j], 0);
      }
      if (hasKeyAction(gestures[j], (short) 10))
      keyActionMap.put(gestures[j], 1);

      if (hasKeyAction(gestures[j], (short) 11))
      keyActionMap.put(gestures[j], 2);

      if (hasKeyAction(gestures[j], (short) 148))
      keyActionMap.put(gestures[j], 3);
      if (hasKeyAction(gestures[j], (short) 139))
      keyActionMap.put(gestures[j], 5);
      if (hasKeyAction(gestures[j], (short) 90))
      keyActionMap.put(gestures[j], 6);
      if (hasKeyAction(gestures[j], (short) 91))
      keyActionMap.put(gestures[j], 7);
      if (hasKeyAction(gestures[j], (short) 189))
      keyActionMap.put(gestures[j], 10);
      if (hasKeyAction(gestures[j], (short) 83))
      keyActionMap.put(gestures[j], 8);
      if (hasKeyAction(gestures[j], (short) 51))
      keyActionMap.put(gestures[j], 160);
      if (hasKeyAction(gestures[j], (short) 97))
      keyActionMap.put(gestures[j], 208);
    }

    // Collects the gestures that matched no action so the loop below can fill them in.
    List<Byte> gestureList = new ArrayList<Byte>();
    for (int i = 0; i < gestures.length; i++) {
      boolean isExisted = false;
      for (Map.Entry<Byte, Integer> ite : keyActionMap.entrySet()) {
        if (ite.getKey().byteValue() == (byte) gestures[i]) {
          isExisted = true;
          break;
        }
      }
      if (isExisted) continue;
      gestureList.add(gestures[i]);
    }

    for (int i = 0; i < gestureList.size(); i++) {

      keyActionMap.put(
          gestureList.get(i), 209);
    }
  }

  @Override
  public void buildPacket() {
    // The request has no payload; storing it under stageName lets onResponse find it again.
    RacePacket packet = new RacePacket((byte) 0x5A, expectedId);
    sendQueue.offer(packet);
    packetMap.put(stageName, packet);
  }

  @Override
  public void handleResponse(int packetType, byte[] payload, byte status, int vendor) {
    logger.d(
        stageName,
        "MmiStageGetKeyActionFromRam "
            + ((relay) ? "Relay" : "")
            + " resp packet: "
            + ByteUtils.toHexString(payload));

    switch (packetType) {
      case 0x0A0B:
        List<KeyMapEntry> entries;
        // update key actions here
        if (payload.length <= (4 + 2)) {
          logger.d(stageName, "It doesn't exist key action setting.");
          entries = buildDefaultKeyEntries();
          Iterator iter = entries.iterator();
          while (iter.hasNext()) {
            KeyMapEntry entry = (KeyMapEntry) iter.next();
            // GestureTable.entries is static and is appended to, not cleared, here, so entries
            // from earlier reads remain alongside these.
            GestureTable.current.add(entry);
          }
          listener.notifyGetKeyMap(
              ((relay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(),
              true,
              entries);
        } else {
          // Everything after the first six bytes is treated as the ASCII setting string; a 20-byte
          // payload gives 14 bytes.
          byte[] keyStruct = new byte[payload.length - 6];
          System.arraycopy(payload, 6, keyStruct, 0, payload.length - 6);
          keyActions = null; // reset
          entries = parseKeyStruct(ByteUtils.toAsciiString(keyStruct));
          Iterator iter = entries.iterator();
          while (iter.hasNext()) {
            KeyMapEntry entry = (KeyMapEntry) iter.next();
            GestureTable.current.add(entry);
          }
          listener.notifyGetKeyMap(
              ((relay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(),
              true,
              entries);
        }
        break;
      // Any other packet type returns before the packet is marked successful.
      default:
        return;
    }
    packetMap.get(stageName).setStatus(PacketStatusEnum.Success);
    done = true;
    this.status = 0;
  }
}
