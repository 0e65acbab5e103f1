/*
 * Stores Gtag objects as newline-joined strings of eight fields in Realm StoredGtag rows keyed by
 * address, and also reads a SharedPreferences file as a second source. Reads check Realm first and
 * use preferences only for addresses that Realm lacks. Writes go only to Realm, while remove
 * clears both stores. Each method opens the default Realm instance and closes it before returning,
 * and getAll returns the gtags ordered by creation time, oldest first.
 */
package com.bririvel.elements.android.app.gtag2.bleengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bririvel.elements.android.app.gtag2.realm.StoredGtag;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class GtagsStorage {

  private static final String PREFS_NAME = "gtag_storage";
  private static final String FIELD_DELIMITER = "\n";

  /**
   * These are the positions of the fields in the serialized string. serializeGtag must write the
   * values in this index order (address, creation time, name, three notification flags, connected,
   * type), and deserializeGtag reads them back by these indexes.
   */
  private static final int F_ADDRESS_INDEX = 0;
  private static final int F_NAME_INDEX = 2;
  private static final int F_IS_NOTIFICATION_ENABLED_INDEX = 3;
  private static final int F_IS_OUT_OF_RANGE_NOTIFICATION_ENABLED_INDEX = 4;
  private static final int F_IS_IN_RANGE_NOTIFICATION_ENABLED_INDEX = 5;
  private static final int F_LAST_STATE_CONNECTED = 6;
  private static final int F_CREATION_TIME = 1;
  private static final int F_TYPE = 7;
  private static final int FIELDS_COUNT = 8;

  private final SharedPreferences prefs;

  GtagsStorage(Context context) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Realm takes precedence: when an address appears in both stores, only the Realm copy is
   * returned. Entries that deserialize to null are skipped.
   */
  List<Gtag> getAll() {
    Realm realm = Realm.getDefaultInstance();
    RealmResults<StoredGtag> storedGtagRealmResults = realm.where(StoredGtag.class).findAll();
    List<Gtag> gtags = new ArrayList<>(storedGtagRealmResults.size());
    List<String> gtagsAddresses = new ArrayList<>(storedGtagRealmResults.size());
    for (int i = 0; i < storedGtagRealmResults.size(); i++) {
      Gtag gtag = deserializeGtag(storedGtagRealmResults.get(i).getSerializedGtag());
      if (gtag != null) {
        gtags.add(gtag);
        gtagsAddresses.add(gtag.address);
      }
    }
    // Also include gtags kept in shared preferences that are not in realm
    Map<String, ?> gtagsFromSharedPreferences = prefs.getAll();
    // Preference values can be of any stored type, so only String values are parsed.
    for (Object serializedGtag : gtagsFromSharedPreferences.values()) {
      if (serializedGtag instanceof String) {
        Gtag gtag = deserializeGtag((String) serializedGtag);
        if (gtag != null && !gtagsAddresses.contains(gtag.address)) {
          gtags.add(gtag);
        }
      }
    }
    realm.close();
    // The sort is ascending by creationTime, so creation times 300, 100 and 200 come back as 100,
    // 200, 300. Collections.sort is stable, so gtags with equal times keep their
    // Realm-then-preferences order.
    Collections.sort(gtags, (gtag1, gtag2) -> Long.compare(gtag1.creationTime, gtag2.creationTime));
    return gtags;
  }

  /**
   * Works as an upsert by address. With no matching row, it creates a StoredGtag keyed by the
   * address and sets its coordinates to zero. Otherwise it replaces only the serialized string of
   * the first match and leaves the stored coordinates unchanged.
   */
  public static void put(Gtag gtag) {
    Realm realm = Realm.getDefaultInstance();
    RealmResults<StoredGtag> storedGtagRealmResults =
        realm.where(StoredGtag.class).equalTo("address", gtag.address()).findAll();
    if (storedGtagRealmResults.size() == 0) {
      realm.executeTransaction(realm1 -> {
        storedGtagRealmResults.deleteAllFromRealm();
        StoredGtag storedGtag = realm.createObject(StoredGtag.class, gtag.address());
        storedGtag.setSerializedGtag(serializeGtag(gtag));
        storedGtag.setLongitude(0.);
        storedGtag.setLatitude(0.);
      });
    } else {
      realm.executeTransaction(realm1 -> storedGtagRealmResults.first().setSerializedGtag(serializeGtag(gtag)));
    }
    realm.close();
  }

  /**
   * Deletes every Realm row with this address and also the preferences entry, so neither getAll
   * nor getByAddress can return the gtag afterwards.
   */
  void remove(Gtag gtag) {
    Realm realm = Realm.getDefaultInstance();
    RealmResults<StoredGtag> storedGtagRealmResults =
        realm.where(StoredGtag.class).equalTo("address", gtag.address).findAll();
    realm.executeTransaction(realm1 -> storedGtagRealmResults.deleteAllFromRealm());
    prefs.edit().remove(gtag.address).apply();
    realm.close();
  }

  /**
   * Returns null when neither store yields a gtag. Preferences are read only when there is no
   * Realm row or that row deserializes to null.
   */
  Gtag getByAddress(String address) {
    Realm realm = Realm.getDefaultInstance();
    StoredGtag storedGtag = realm.where(StoredGtag.class).equalTo("address", address).findFirst();
    Gtag result = null;
    if (storedGtag != null) {
      result = deserializeGtag(storedGtag.getSerializedGtag());
    }
    if (result == null) {
      String serializedGtag = prefs.getString(address, null);
      if (serializedGtag != null) {
        result = deserializeGtag(serializedGtag);
      }
    }
    realm.close();
    return result;
  }

  /**
   * The newline delimiter is the only separator, so a field that contains a newline would shift
   * every later field when the string is read back.
   */
  private static String serializeGtag(Gtag gtag) {
    return TextUtils.join(FIELD_DELIMITER, new String[] {
        gtag.address,
        Long.toString(gtag.creationTime),
        gtag.name,
        Boolean.toString(gtag.isNotificationEnabled),
        Boolean.toString(gtag.isOutOfRangeNotificationEnabled),
        Boolean.toString(gtag.isInRangeNotificationEnabled),
        Boolean.toString(gtag.connected),
        gtag.type
    });
  }

  /**
   * Accepts shorter records and applies only the fields that are present. For example, "AA\n100"
   * splits into two fields, giving address AA, creation time 100 and builder defaults for
   * everything else. A creation time that is not numeric makes Long.parseLong throw
   * NumberFormatException.
   */
  private static Gtag deserializeGtag(String gtagString) {
    String[] fields = gtagString.split(FIELD_DELIMITER);

    if (fields.length <= 0) {
      return null;
    }

    // The second builder argument is the stored type field, or a fixed default string when the
    // record has eight fields or fewer.
    Gtag.Builder gtagBuilder =
        Gtag.createBuilder(fields[F_ADDRESS_INDEX], fields.length > F_TYPE ? fields[F_TYPE] : "Bririvel keeper");

    if (fields.length > F_CREATION_TIME) {
      gtagBuilder.withCreationTime(Long.parseLong(fields[F_CREATION_TIME]));
    }

    if (fields.length > F_NAME_INDEX) {
      gtagBuilder.withName(fields[F_NAME_INDEX]);
    }

    if (fields.length > F_IS_NOTIFICATION_ENABLED_INDEX) {
      // Boolean.valueOf yields true only for "true" in any letter case; any other text gives
      // false.
      Boolean enabled = Boolean.valueOf(fields[F_IS_NOTIFICATION_ENABLED_INDEX]);
      if (enabled != null) {
        gtagBuilder.enableNotification(enabled);
      }
    }

    if (fields.length > F_IS_OUT_OF_RANGE_NOTIFICATION_ENABLED_INDEX) {
      Boolean enabled = Boolean.valueOf(fields[F_IS_OUT_OF_RANGE_NOTIFICATION_ENABLED_INDEX]);
      if (enabled != null) {
        gtagBuilder.enableOutOfRangeNotification(enabled);
      }
    }

    if (fields.length > F_IS_IN_RANGE_NOTIFICATION_ENABLED_INDEX) {
      Boolean enabled = Boolean.valueOf(fields[F_IS_IN_RANGE_NOTIFICATION_ENABLED_INDEX]);
      if (enabled != null) {
        gtagBuilder.enableInRangeNotification(enabled);
      }
    }

    if (fields.length > F_LAST_STATE_CONNECTED) {
      Boolean connected = Boolean.valueOf(fields[F_LAST_STATE_CONNECTED]);
      if (connected != null) {
        gtagBuilder.withConnectionState(connected);
      }
    }

    return gtagBuilder.build();
  }
}
