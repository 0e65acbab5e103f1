/*
 * Shared string keys for the service protocol. They cover the request actions that ClientSender
 * sends and IntentParser matches, the response and notification actions that RxClientIntentParser
 * filters for, the one category both sides require, and the extra keys. Sender and receiver are
 * matched only by these string values, so a changed value must hold for both ends at once.
 */
package com.bririvel.elements.android.app.gtag2.bleengine.protocol;

final class IntentUtils {
  /**
   * The private constructor keeps the holder from being instantiated; only the static constants
   * are used.
   */
  private IntentUtils() {
  }

  static final String ACTION_REFRESH_TRACKING_GTAGS_REQ = "ACTION_REFRESH_TRACKING_GTAGS_REQ";
  static final String ACTION_START_TRACKING_DISTANCE_REQ = "ACTION_START_TRACKING_DISTANCE_REQ";
  static final String ACTION_STOP_TRACKING_DISTANCE_REQ = "ACTION_STOP_TRACKING_DISTANCE_REQ";
  static final String ACTION_START_ALARM_REQ = "ACTION_START_ALARM_REQ";
  /**
   * Intents carry the string value, not the field name, and receivers compare against that value.
   */
  static final String CLOSE_CONNECTIONS = "ACTION_CLOSE_CONNECTIONS";
  static final String ACTION_START_FIRMWARE_UPDATE = "ACTION_START_FIRMWARE_UPDATE";
  static final String ACTION_SEND_SIGNAL = "ACTION_SEND_SIGNAL";
  /**
   * As with the other constants, the value is what travels in the intent, and it is spelled
   * differently from the field name.
   */
  static final String ACTION_SET_SUOTA_PATCH_LENGTH = "ACTION_SET_SUOTA_PATH_LENGTH";
  static final String ACTION_STOP_PHONE_RINGING = "ACTION_STOP_PHONE_RINGING";
  static final String ACTION_SET_MEMORY_PARAMETERS_REQ = "ACTION_SET_MEMORY_PARAMETERS_REQ";
  static final String ACTION_SET_PORT_PARAMETERS_REQ = "ACTION_SET_PORT_PARAMETERS_REQ";
  static final String ACTION_ABORT_CONNECTION_RETRIES_REQ = "ACTION_ABORT_CONNECTION_RETRIES_REQ";
  static final String ACTION_RESUME_CONNECTION_RETRIES_REQ = "ACTION_RESUME_CONNECTION_RETRIES_REQ";
  static final String ACTION_READ_PRODUCTION_DATE_REQ = "ACTION_READ_PRODUCTION_DATE_REQ";
  static final String ACTION_READ_FIRMWARE_VERSION_REQ = "ACTION_READ_FIRMWARE_VERSION_REQ";
  static final String ACTION_STOP_BATTERY_NOTIFICATION_REQ = "ACTION_STOP_BATTERY_NOTIFICATION_REQ";
  static final String ACTION_START_BATTERY_NOTIFICATION_REQ = "ACTION_START_BATTERY_NOTIFICATION_REQ";

  // response and notification actions
  static final String ACTION_REFRESH_TRACKING_GTAGS_RESP = "ACTION_REFRESH_TRACKING_GTAGS_RESP";
  /**
   * The service sends these to the client, and RxClientIntentParser.newIntentFilter registers
   * them.
   */
  static final String ACTION_RANGE_STATUS_CHANGED_NOTIFICATION = "ACTION_RANGE_STATUS_CHANGED_NOTIFICATION";
  static final String ACTION_LOCATION_NOTIFICATION = "ACTION_LOCATION_NOTIFICATION";
  static final String ACTION_DISTANCE_CHANGED_NOTIFICATION = "ACTION_DISTANCE_CHANGED_NOTIFICATION";
  static final String ACTION_BATTERY_STATUS_CHANGED_NOTIFICATION = "ACTION_BATTERY_STATUS_CHANGED";
  static final String ACTION_FIND_MOBILE = "ACTION_FIND_MOBILE";
  static final String ACTION_WRITE_CHARACTERISTIC_FAILURE_RESP = "ACTION_WRITE_CHARACTERISTIC_FAILURE_RESP";
  static final String ACTION_SERVER_STATUS_NOTIFICATION_RESP = "ACTION_SERVER_STATUS_NOTIFICATION_RESP";
  static final String ACTION_READ_PRODUCTION_DATE_RESP = "ACTION_READ_PRODUCTION_DATE_RESP";
  static final String ACTION_READ_FIRMWARE_VERSION_RESP = "ACTION_READ_FIRMWARE_VERSION_RESP";

  /**
   * Both directions use this one category: IntentParser and RxClientIntentParser.parse drop any
   * intent without it.
   */
  static final String CATEGORY_GTAG_SERVICE = "CATEGORY_GTAG_SERVICE";

  /**
   * The distance is read as a double, with -1 when the extra is missing.
   */
  static final String EXTRAS_DISTANCE = "EXTRAS_DISTANCE";
  static final String EXTRAS_RANGE_STATUS_ARRAY = "EXTRAS_RANGE_STATUS_ARRAY";
  static final String EXTRAS_GTAG_ARRAY = "EXTRAS_GTAG_ARRAY";
  static final String EXTRAS_GTAG = "EXTRAS_GTAG";
  static final String EXTRAS_RANGE_STATUS = "EXTRAS_RANGE_STATUS";
  static final String EXTRAS_LOCATION = "EXTRAS_LOCATION";
  static final String EXTRAS_BOOLEAN = "EXTRAS_BOOLEAN";
  static final String EXTRAS_BYTES = "EXTRAS_BYTES";
  /**
   * This value is also spelled differently from the field name, and only the value is matched.
   */
  static final String EXTRAS_SUOTA_PATCH_LENGTH = "EXTRAS_SUOTA_PATH_LENGTH";
  static final String EXTRAS_FIRMWARE_VERSION = "EXTRAS_FIRMWARE_VERSION";
  static final String EXTRAS_PRODUCTION_DATE = "EXTRAS_PRODUCTION_DATE";
  static final String EXTRAS_BATTERY_STATUS = "EXTRAS_BATTERY_STATUS";
}
