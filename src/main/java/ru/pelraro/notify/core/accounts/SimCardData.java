/*
 * Holds the SIM cards found on a device as a list and turns them into comma-joined summary
 * strings, one per SimDataType. getByType picks the matching private getter. Each getter builds
 * its string on the first call, caches it in a volatile field under a lock on the list, and
 * returns the cached value after that. Empty values are skipped, IMSI and IMEI are passed through
 * CoreUtils.hash once or twice, and phone numbers and country codes are built together. An empty
 * list yields "" for every type without touching the caches.
 */
package ru.pelraro.notify.core.accounts;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ru.pelraro.notify.core.utils.CoreUtils;

/**
 * Extends ArrayList so callers add SimCardInfo items directly; the items must be in place before
 * the first getter runs, because the caches below are filled once.
 */
public class SimCardData
    extends ArrayList<SimCardInfo> {

  /**
   * Lazily built caches, one per SimDataType. Null means the cache has not been built yet. Once a
   * cache is set it is never cleared, so cards added later do not show up in it.
   */
  private volatile String hashedImsi;
  volatile String simStates;
  private volatile String simOperators;
  private volatile String simOperatorNames;
  private volatile String networkOperatorNames;
  private volatile String hashedImei;
  private volatile String doubleHashedImsi;
  private volatile String doubleHashedImei;
  private volatile String simPhones;
  private volatile String simIsoCountryCodes;
  private volatile String commonIsoCountryCode;

  /**
   * Returns one CoreUtils.hash value per card with a non-empty IMSI, in list order. For cards with
   * IMSI "a", "" and "b" the result is hash(a) + "," + hash(b); the empty one adds neither a value
   * nor a comma.
   */
  private String getHashedImsi() {
    if (isEmpty()) {
      return "";
    }
    // Double-checked locking: the first null test outside the lock keeps later calls lock-free,
    // and the second test inside the lock stops two threads from both building the string.
    // Volatile makes the finished string visible to other threads.
    if (this.hashedImsi == null) {
      synchronized (this) {
        if (this.hashedImsi == null) {
          StringBuilder sb = new StringBuilder();
          for (SimCardInfo simCardInfo : this) {
            if (!TextUtils.isEmpty(simCardInfo.imsi)) {
              // A comma goes in only after something has been appended, so there is no leading or
              // doubled separator.
              if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
              }
              sb.append(CoreUtils.hash(simCardInfo.imsi));
            }
          }
          // Stored even when it is "", for example when no card has an IMSI, so later calls return
          // the cache instead of rerunning the loop.
          this.hashedImsi = sb.toString();
        }
      }
    }
    return this.hashedImsi;
  }

  /**
   * Joins the raw simState values the same way, without hashing; hasSimPermission reads this
   * string.
   */
  private String getSimStates() {
    if (isEmpty()) {
      return "";
    }
    if (this.simStates == null) {
      synchronized (this) {
        if (this.simStates == null) {
          StringBuilder sb = new StringBuilder();
          for (SimCardInfo simCardInfo : this) {
            if (!TextUtils.isEmpty(simCardInfo.simState)) {
              if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
              }
              sb.append(simCardInfo.simState);
            }
          }
          this.simStates = sb.toString();
        }
      }
    }
    return this.simStates;
  }

  /**
   * Same join over simOperator values, without hashing.
   */
  private String getSimOperators() {
    if (isEmpty()) {
      return "";
    }
    if (this.simOperators == null) {
      synchronized (this) {
        if (this.simOperators == null) {
          StringBuilder sb = new StringBuilder();
          for (SimCardInfo simCardInfo : this) {
            if (!TextUtils.isEmpty(simCardInfo.simOperator)) {
              if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
              }
              sb.append(simCardInfo.simOperator);
            }
          }
          this.simOperators = sb.toString();
        }
      }
    }
    return this.simOperators;
  }

  private String getSimOperatorNames() {
    if (isEmpty()) {
      return "";
    }
    if (this.simOperatorNames == null) {
      synchronized (this) {
        if (this.simOperatorNames == null) {
          StringBuilder sb = new StringBuilder();
          for (SimCardInfo simCardInfo : this) {
            if (!TextUtils.isEmpty(simCardInfo.simOperatorName)) {
              if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
              }
              sb.append(simCardInfo.simOperatorName);
            }
          }
          this.simOperatorNames = sb.toString();
        }
      }
    }
    return this.simOperatorNames;
  }

  /**
   * Same join over networkOperatorName values.
   */
  private String getNetworkOperatorNames() {
    if (isEmpty()) {
      return "";
    }
    if (this.networkOperatorNames == null) {
      synchronized (this) {
        if (this.networkOperatorNames == null) {
          StringBuilder sb = new StringBuilder();
          for (SimCardInfo simCardInfo : this) {
            if (!TextUtils.isEmpty(simCardInfo.networkOperatorName)) {
              if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
              }
              sb.append(simCardInfo.networkOperatorName);
            }
          }
          this.networkOperatorNames = sb.toString();
        }
      }
    }
    return this.networkOperatorNames;
  }

  /**
   * Same as getHashedImsi but over the imei field.
   */
  private String getHashedImei() {
    if (isEmpty()) {
      return "";
    }
    if (this.hashedImei == null) {
      synchronized (this) {
        if (this.hashedImei == null) {
          StringBuilder sb = new StringBuilder();
          for (SimCardInfo simCardInfo : this) {
            if (!TextUtils.isEmpty(simCardInfo.imei)) {
              if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
              }
              sb.append(CoreUtils.hash(simCardInfo.imei));
            }
          }
          this.hashedImei = sb.toString();
        }
      }
    }
    return this.hashedImei;
  }

  /**
   * Hashes each non-empty IMSI twice, as hash(hash(imsi)), so each entry is the hash of the
   * matching entry in the HASHED_IMSI string.
   */
  private String getDoubleHashedImsi() {
    if (isEmpty()) {
      return "";
    }
    if (this.doubleHashedImsi == null) {
      synchronized (this) {
        if (this.doubleHashedImsi == null) {
          StringBuilder sb = new StringBuilder();
          for (SimCardInfo simCardInfo : this) {
            if (!TextUtils.isEmpty(simCardInfo.imsi)) {
              if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
              }
              sb.append(CoreUtils.hash(CoreUtils.hash(simCardInfo.imsi)));
            }
          }
          this.doubleHashedImsi = sb.toString();
        }
      }
    }
    return this.doubleHashedImsi;
  }

  /**
   * IMEI counterpart of the double hash above.
   */
  private String getDoubleHashedImei() {
    if (isEmpty()) {
      return "";
    }
    if (this.doubleHashedImei == null) {
      synchronized (this) {
        if (this.doubleHashedImei == null) {
          StringBuilder sb = new StringBuilder();
          for (SimCardInfo simCardInfo : this) {
            if (!TextUtils.isEmpty(simCardInfo.imei)) {
              if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
              }
              sb.append(CoreUtils.hash(CoreUtils.hash(simCardInfo.imei)));
            }
          }
          this.doubleHashedImei = sb.toString();
        }
      }
    }
    return this.doubleHashedImei;
  }

  // Fills both the phone list and the country code list in one pass.
  private String getSimPhones() {
    if (isEmpty()) {
      return "";
    }
    if (this.simPhones == null) {
      synchronized (this) {
        if (this.simPhones == null) {
          // Two running strings: str collects phone numbers and str2 collects country codes. Each
          // skips empty values on its own, so positions in the two lists need not match the same
          // card; a card with a number but no code shifts later codes one place left.
          String str = "";
          String str2 = str;
          for (SimCardInfo simCardInfo : this) {
            if (!TextUtils.isEmpty(simCardInfo.simPhoneNumber)) {
              if (!TextUtils.isEmpty(str)) {
                str = String.valueOf(str).concat(",");
              }
              String str3 = simCardInfo.simPhoneNumber;
              StringBuilder sb = new StringBuilder();
              sb.append(str);
              sb.append(str3);
              str = sb.toString();
            }
            if (!TextUtils.isEmpty(simCardInfo.simCountryIso)) {
              if (!TextUtils.isEmpty(str2)) {
                str2 = String.valueOf(str2).concat(",");
              }
              String str4 = simCardInfo.simCountryIso;
              StringBuilder sb2 = new StringBuilder();
              sb2.append(str2);
              sb2.append(str4);
              str2 = sb2.toString();
            }
          }
          // Both caches are set together, so a later getSimIsoCountryCodes call finds its field
          // already filled and returns without looping.
          this.simPhones = str;
          this.simIsoCountryCodes = str2;
        }
      }
    }
    return this.simPhones;
  }

  // Fills both the phone list and the country code list in one pass.
  private String getSimIsoCountryCodes() {
    if (isEmpty()) {
      return "";
    }
    // Runs the same loop as getSimPhones; whichever of the two is called first sets both fields,
    // and the other then returns its cached value.
    if (this.simIsoCountryCodes == null) {
      synchronized (this) {
        if (this.simIsoCountryCodes == null) {
          String str = "";
          String str2 = str;
          for (SimCardInfo simCardInfo : this) {
            if (!TextUtils.isEmpty(simCardInfo.simPhoneNumber)) {
              if (!TextUtils.isEmpty(str)) {
                str = String.valueOf(str).concat(",");
              }
              String str3 = simCardInfo.simPhoneNumber;
              StringBuilder sb = new StringBuilder();
              sb.append(str);
              sb.append(str3);
              str = sb.toString();
            }
            if (!TextUtils.isEmpty(simCardInfo.simCountryIso)) {
              if (!TextUtils.isEmpty(str2)) {
                str2 = String.valueOf(str2).concat(",");
              }
              String str4 = simCardInfo.simCountryIso;
              StringBuilder sb2 = new StringBuilder();
              sb2.append(str2);
              sb2.append(str4);
              str2 = sb2.toString();
            }
          }
          this.simPhones = str;
          this.simIsoCountryCodes = str2;
        }
      }
    }
    return this.simIsoCountryCodes;
  }

  // Country code shared by all SIM cards, or "" if they differ.
  private String getCommonIsoCountryCode() {
    String str;
    if (isEmpty()) {
      return "";
    }
    if (this.commonIsoCountryCode == null) {
      synchronized (this) {
        if (this.commonIsoCountryCode == null) {
          if (!isEmpty()) {
            // With a single card, that card's code is taken as it is, with no emptiness check.
            if (size() == 1) {
              str = ((SimCardInfo) get(0)).simCountryIso;
            } else {
              // str2 holds the first non-empty code seen. Later non-empty codes are compared with
              // it ignoring case, and the first mismatch stops the loop.
              String str2 = null;
              boolean differs = false;
              for (SimCardInfo simCardInfo : this) {
                if (!TextUtils.isEmpty(simCardInfo.simCountryIso)) {
                  if (TextUtils.isEmpty(str2)) {
                    str2 = simCardInfo.simCountryIso;
                  } else if (!str2.equalsIgnoreCase(simCardInfo.simCountryIso)) {
                    differs = true;
                    break;
                  }
                }
              }
              // For codes "ab", "", "AB" the result is "ab", keeping the first card's case. For
              // "ab", "cd" it is "". When every code is empty, str2 stays null and the result is
              // also "".
              str = (differs || str2 == null) ? "" : str2;
            }
          } else {
            str = "";
          }
          this.commonIsoCountryCode = str;
        }
      }
    }
    return this.commonIsoCountryCode;
  }

  /**
   * Maps each SimDataType to its cached getter. Every constant has a case, so the
   * IllegalArgumentException branch is reached only if a constant is added to the enum without a
   * case here.
   */
  public String getByType(SimDataType simDataType) {
    switch (simDataType) {
      case HASHED_IMSI:
        return getHashedImsi();
      case HASHED_IMEI:
        return getHashedImei();
      case SIM_STATES:
        return getSimStates();
      case SIM_OPERATORS:
        return getSimOperators();
      case SIM_OPERATOR_NAMES:
        return getSimOperatorNames();
      case DOUBLE_HASHED_IMSI:
        return getDoubleHashedImsi();
      case DOUBLE_HASHED_IMEI:
        return getDoubleHashedImei();
      case SIM_PHONES:
        return getSimPhones();
      case SIM_ISO_COUNTRY_CODES:
        return getSimIsoCountryCodes();
      case COMMON_ISO_COUNTRY_CODE:
        return getCommonIsoCountryCode();
      case NETWORK_OPERATOR_NAMES:
        return getNetworkOperatorNames();
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * True when the joined SIM states are non-empty and not exactly "no_permission". With no cards,
   * or with no card reporting a state, it is false.
   */
  public boolean hasSimPermission() {
    String f = getSimStates();
    return !TextUtils.isEmpty(f) && !TextUtils.equals(f, "no_permission");
  }

  @Override
  @NonNull
  public String toString() {
    // Joins each card's own toString with commas and wraps the result; the text is rebuilt on
    // every call and the caches are not used.
    String str = "";
    for (SimCardInfo simCardInfo : this) {
      if (!TextUtils.isEmpty(str)) {
        str = str + ",";
      }
      str = str + simCardInfo.toString();
    }
    StringBuilder sb = new StringBuilder();
    sb.append("SimCardData{items='[");
    sb.append(str);
    sb.append("]'}");
    return sb.toString();
  }

  /**
   * One constant per summary string that getByType can return.
   */
  public enum SimDataType {
    HASHED_IMSI,
    HASHED_IMEI,
    SIM_STATES,
    SIM_OPERATORS,
    SIM_OPERATOR_NAMES,
    NETWORK_OPERATOR_NAMES,
    DOUBLE_HASHED_IMSI,
    DOUBLE_HASHED_IMEI,
    SIM_PHONES,
    SIM_ISO_COUNTRY_CODES,
    COMMON_ISO_COUNTRY_CODE
  }
}
