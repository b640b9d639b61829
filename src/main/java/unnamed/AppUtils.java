package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.gardato.rpgtodo.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.acra.ACRA;
import org.acra.util.BoundedLinkedList;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.map.introspect.AnnotatedMethod;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppUtils {
  AppUtils() {}

  //region Blocks
  public static int countBlocks(int totalSize) {
    // Block sizes grow by 1000 each step, so the blocks span 0–999, 1000–2999, 3000–5999 and so
    // on; the loop counts every block whose start is at or below totalSize. For 2500 the starts 0
    // and 1000 qualify and 3000 does not, giving 2; for 0 the result is 1, and for a negative size
    // the loop never runs and 0 is returned.
    int size = 1000;
    int startOfBlock = 0;
    int blockCount = 0;

    while (startOfBlock <= totalSize) {
      ++blockCount;
      startOfBlock += size;
      size += 1000;
    }

    return blockCount;
  }

  /**
   * Passes totalSize straight to countBlocks, so both return the same count for every input.
   */
  public static int countBlocksFor(int totalSize) {
    return countBlocks(totalSize);
  }

  public static int blockSum(int totalSize) {
    // Runs the same walk as countBlocks but returns where it stopped, which is the exclusive end
    // of the block that contains totalSize: 2500 gives 3000, 999 gives 1000, and a negative size
    // gives 0.
    int size = 1000;
    int startOfBlock = 0;

    while (startOfBlock <= totalSize) {
      startOfBlock += size;
      size += 1000;
    }

    return startOfBlock;
  }

  public static int blockSumRemainder(int totalSize) {
    // Returns the start of the block that contains totalSize. When the loop ends, size is already
    // 1000 larger than the last block added, so subtracting size and adding 1000 removes exactly
    // that block's length. For 2500 the loop ends with startOfBlock 3000 and size 3000, so 3000 -
    // 3000 + 1000 = 1000; a negative size gives 0 - 1000 + 1000 = 0.
    int size = 1000;
    int startOfBlock = 0;

    while (startOfBlock <= totalSize) {
      startOfBlock += size;
      size += 1000;
    }

    startOfBlock -= size;
    startOfBlock += 1000;
    return startOfBlock;
  }
  //endregion

  //region Android Version Models
  public static boolean isHoneycombOrLater() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
  }

  public static int getSdkVersion() {
    // Reads Build.VERSION.SDK_INT by reflection and, if the field can't be read, falls back to
    // parsing the older SDK string; a string that isn't a number would make Integer.parseInt throw
    // NumberFormatException. getSystemFeatures and getLogcat compare against this value.
    int sdkVer;
    try {
      Field sdkInt = Build.VERSION.class.getField("SDK_INT");
      sdkVer = sdkInt.getInt(null);
    } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
      sdkVer = Integer.parseInt(Build.VERSION.SDK);
    }
    return sdkVer;
  }
  //endregion

  //region String
  public static String urlEncode(String str) {
    // Wraps UnsupportedEncodingException in an unchecked RuntimeException rather than returning
    // "", so buildAttributeDigest never hashes a silently emptied name or value.
    try {
      return URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      throw new RuntimeException(ex);
    }
  }

  public static String urlDecode(String str) {
    // On failure it logs a warning and returns "" rather than null, so a caller can't tell a
    // failed decode from empty input.
    try {
      return URLDecoder.decode(str, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      AdLogger.warn("FlurryAgent", "Cannot decode '" + str + "'");
      return "";
    }
  }

  /**
   * Same encoding as urlEncode, but a failure is logged and yields "" instead of an exception.
   */
  public static String urlEncodeSafe(String str) {
    try {
      return URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      AdLogger.warn("FlurryAgent", "Cannot encode '" + str + "'");
      return "";
    }
  }

  /**
   * Lowercases the leading run of characters that change under toLowerCase and stops at the first
   * one that doesn't: "Name" gives "name", "URLName" gives "urlname", "1st" is unchanged. Empty
   * input returns null rather than "", which the property-name helpers pass on as no property. The
   * StringBuilder is only created once a character actually changes, so unchanged input returns
   * the same String instance.
   */
  public static String decapitalize(String s) {
      final int len = s.length();
      if (len == 0) {
          return null;
      }

      StringBuilder sb = null;
      for (int i = 0; i < len; ++i) {
          char old = s.charAt(i);
          char c = java.lang.Character.toLowerCase(old);
          if (c == old) {
              break;
          }
          if (sb == null) { // lazy-construct
              sb = new StringBuilder(s);
          }
          sb.setCharAt(i, c);
      }
      return (sb == null) ? s : sb.toString();
  }

  /**
   * Uppercases only the first character, using the default locale, and returns empty text as it
   * is; the date formatters use it so a pattern that starts with a lowercase word still begins
   * with a capital.
   */
  public static String capitalize(String text) {
      return (text.length() > 0 ?
              (text.substring(0, 1).toUpperCase() + text.substring(1)) :
              text);
  }

  /**
   * Null becomes "" and anything longer than 255 characters keeps its first 255; shorter strings
   * come back unchanged.
   */
  public static String truncateTo255(String s) {
      if (s == null) {
          s = "";
      } else if (s.length() > 255) {
          s = s.substring(0, 255);
      }
      return s;
  }

  /**
   * The literal marker "ACRA-NULL-STRING" counts the same as null; postForm relies on this to turn
   * such header values into null.
   */
  public static boolean isNullString(String value) {
    return (value == null) || "ACRA-NULL-STRING".equals(value);
  }

  /**
   * Encodes the input as UTF-8 so the hash doesn't depend on the platform charset, then writes
   * each byte masked to 0–255 as two lowercase hex digits. A leading "0" is added below 0x10
   * because toHexString drops it (byte 0x0a gives "0a", not "a"), so the result is always 32
   * characters. All element hashes in this class come from here; the input must be non-null.
   */
  public static String md5Hex(String thisString) {
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
        throw new RuntimeException("Huh, MD5 should be supported?", e);
    }
    try {
      byte[] bytes = digest.digest(thisString.getBytes("UTF-8"));
      StringBuilder buf = new StringBuilder(bytes.length * 2);
      for (byte b : bytes) {
          if ((b & 0xff) < 0x10) {
              buf.append("0");
          }
          buf.append(Integer.toHexString(b & 0xff));
      }
      return buf.toString();
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("Huh, UTF-8 should be supported?", e);
    }
  }

  /**
   * Returns the 20-byte digest of the string encoded with the platform default charset, unlike
   * md5Hex which fixes UTF-8; the result is null when SHA-1 is unavailable.
   */
  public static byte[] sha1Bytes(String thisString) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");

      digest.update(thisString.getBytes());
      return digest.digest();
    } catch (NoSuchAlgorithmException e) {
      AdLogger.error("FlurryAgent", "Unsupported SHA1: " + e.getMessage());
    }
    return null;
  }

  // Appends the simple class name, '{' and the identity hash in hex
  public static void appendIdentity(Object value, StringBuilder builder) {
      // Anonymous classes report an empty simple name, so the binary name after its last dot is
      // used instead, for example "Outer$1"; a null value writes just "null".
      if (value == null) {
          builder.append("null");
      } else {
          String simpleName = value.getClass().getSimpleName();
          if (simpleName == null || simpleName.length() <= 0) {
              simpleName = value.getClass().getName();
              int lastDot = simpleName.lastIndexOf('.');
              if (lastDot > 0) {
                  simpleName = simpleName.substring(lastDot + 1);
              }
          }
          builder.append(simpleName);
          builder.append('{');
          builder.append(Integer.toHexString(System.identityHashCode(value)));
      }
  }
  //endregion

  //region Dates

  //region Day
  public static boolean isInFuture(long checkTime) {
    // Inclusive: a time equal to the current clock reading counts as in the future.
    return (System.currentTimeMillis() <= checkTime);
  }

  /**
   * True only for exactly 23:59:59.999 in the default time zone; formatTime treats such a time as
   * one with no time of day to show.
   */
  public static boolean isEndOfDay(long longTime) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(longTime);

    return (calendar.get(Calendar.HOUR_OF_DAY) == 23 &&
            calendar.get(Calendar.MINUTE) == 59 &&
            calendar.get(Calendar.SECOND) == 59 &&
            calendar.get(Calendar.MILLISECOND) == 999);
  }

  public static long startOfDay(long dateTime) {
    // The constant 922337203685477L is returned untouched, so it still compares equal after this
    // call, matching the checks in the format methods and logTaskEvent. Any other value loses its
    // time of day in the default time zone: 14:35:10.250 becomes 00:00:00.000 of the same day.
    if (dateTime == 922337203685477L) {
      return 922337203685477L;
    } else {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(dateTime);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return calendar.getTimeInMillis();
    }
  }

  /**
   * Positive when dateLeft is before dateRight, negative otherwise, and 0 for the same calendar
   * day. Both inputs are cloned before their fields are zeroed, so the caller's Calendars are
   * never changed, and swapping into order first means the counting below always runs forward.
   */
  public static int daysBetween(Calendar dateLeft, Calendar dateRight) {
    Calendar swap;
    int multiplier;

    if (dateLeft.before(dateRight)) {
      multiplier = 1;
      dateLeft = (Calendar) dateLeft.clone();
      dateRight = (Calendar) dateRight.clone();
    } else {
      multiplier = -1;
      // swap date1 and date2
      swap = dateLeft;
      dateLeft = (Calendar) dateRight.clone();
      dateRight = (Calendar) swap.clone();
    }

    // set the dateLeft hour, minute, second and millis to zero
    dateLeft.set(Calendar.HOUR_OF_DAY, 0);
    dateLeft.set(Calendar.MINUTE, 0);
    dateLeft.set(Calendar.SECOND, 0);
    dateLeft.set(Calendar.MILLISECOND, 0);

    // set the dateRight hour, minute, second and millis to zero
    dateRight.set(Calendar.HOUR_OF_DAY, 0);
    dateRight.set(Calendar.MINUTE, 0);
    dateRight.set(Calendar.SECOND, 0);
    dateRight.set(Calendar.MILLISECOND, 0);

    // Whole days by milliseconds can be a day off when a daylight-saving change makes a day 23 or
    // 25 hours long, so the estimate is moved 50 days back and the loop counts forward to the
    // exact day. For dates 10 days apart, days starts at 10 - 50 = -40, the calendar starts 40
    // days before dateLeft, and 50 single-day steps reach dateRight with days back at 10.
    int days = (int) ((dateRight.getTimeInMillis() - dateLeft.getTimeInMillis()) / (1000 * 60 * 60 * 24)) - 50;

    // Get calendar for count (start from the beginning)
    Calendar calendar = (Calendar) dateLeft.clone();

    // Jump to 50 days before the estimated count, then finish off the count one day at a time
    calendar.add(Calendar.DAY_OF_YEAR, days);

    // Stops as soon as the calendar is no longer before dateRight; with equal days the estimate is
    // -50 and 50 steps bring it to 0. The loop is capped at 100 steps, and if it reaches the cap
    // the count reached so far is returned.
    for (int i = 0; i < 100; i++) {
      if (!calendar.before(dateRight)) {
        return days * multiplier;
      }
      calendar.add(Calendar.DAY_OF_YEAR, 1);
      days++;
    }

    return days * multiplier;
  }
  //endregion

  //region Format Day
  public static String formatTime(Context context, long milliseconds) {
      // Null is returned both for the constant and for a time at 23:59:59.999; any other value is
      // formatted with the device's time format, 12- or 24-hour as set by the user.
      return (milliseconds != 922337203685477L && !isEndOfDay(milliseconds))
              ? DateFormat.getTimeFormat(context).format(new Date(milliseconds))
              : null;
  }

  /**
   * The yesterday, today and tomorrow windows are half-open ranges between local midnights from
   * DateTime, and they are checked first, so such dates always show a label and never reach a
   * pattern. For example, at 10:00 on a Wednesday a value at 09:00 on Thursday is at or after
   * tomorrow and before afterTomorrow, so it returns date_tomorrow. The constant 922337203685477L
   * returns null.
   */
  public static String formatLongDate(Context context, long milliseconds) {
      if (milliseconds == 922337203685477L) {
          return null;
      }

      long yesterday = DateTime.startOfToday().addDays(-1).toMillis();
      long today = DateTime.startOfToday().toMillis();
      long tomorrow = DateTime.startOfToday().addDays(1).toMillis();
      long afterTomorrow = DateTime.startOfToday().addDays(2).toMillis();
      // The year window is built from the start of today with month index 1 and day of month 1,
      // and the next one a year later; dates inside it use the pattern without a year, all others
      // the pattern with a year.
      long startOfThisYear = DateTime.startOfToday().setMonthIndex(1).setDayOfMonth(1).toMillis();
      long startOfNextYear = DateTime.startOfToday().addYear(1).setMonthIndex(1).setDayOfMonth(1).toMillis();

      if (yesterday <= milliseconds && milliseconds < today) {
          return context.getString(R.string.date_yesterday);
      } else if (today <= milliseconds && milliseconds < tomorrow) {
          return context.getString(R.string.date_today);
      } else if (tomorrow <= milliseconds && milliseconds < afterTomorrow) {
          return context.getString(R.string.date_tomorrow);
      } else if (startOfThisYear <= milliseconds && milliseconds < startOfNextYear) {
          return capitalize(DateFormat.format(context.getString(R.string.format_longDate), new Date(milliseconds)).toString());
      } else {
          return capitalize(DateFormat.format(context.getString(R.string.format_longDateWithYear), new Date(milliseconds)).toString());
      }
  }

  /**
   * Same windows and order of checks as formatLongDate, with the same relative labels but the
   * short date patterns.
   */
  public static String formatShortDate(Context context, long milliseconds) {
      if (milliseconds == 922337203685477L) {
          return null;
      }

      long yesterday = DateTime.startOfToday().addDays(-1).toMillis();
      long today = DateTime.startOfToday().toMillis();
      long tomorrow = DateTime.startOfToday().addDays(1).toMillis();
      long afterTomorrow = DateTime.startOfToday().addDays(2).toMillis();
      long startOfThisYear = DateTime.startOfToday().setMonthIndex(1).setDayOfMonth(1).toMillis();
      long startOfNextYear = DateTime.startOfToday().addYear(1).setMonthIndex(1).setDayOfMonth(1).toMillis();

      if (yesterday <= milliseconds && milliseconds < today) {
          return context.getString(R.string.date_yesterday);
      } else if (today <= milliseconds && milliseconds < tomorrow) {
          return context.getString(R.string.date_today);
      } else if (tomorrow <= milliseconds && milliseconds < afterTomorrow) {
          return context.getString(R.string.date_tomorrow);
      } else if (startOfThisYear <= milliseconds && milliseconds < startOfNextYear) {
          return capitalize(DateFormat.format(context.getString(R.string.format_shortDate), new Date(milliseconds)).toString());
      } else {
          return capitalize(DateFormat.format(context.getString(R.string.format_shortDateWithYear), new Date(milliseconds)).toString());
      }
  }

  /**
   * Same windows as the other formatters, but with the very short labels for yesterday, today and
   * tomorrow; other dates still use the short date patterns.
   */
  public static String formatVeryShortDate(Context context, long milliseconds) {
      if (milliseconds == 922337203685477L) {
          return null;
      }

      long yesterday = DateTime.startOfToday().addDays(-1).toMillis();
      long today = DateTime.startOfToday().toMillis();
      long tomorrow = DateTime.startOfToday().addDays(1).toMillis();
      long afterTomorrow = DateTime.startOfToday().addDays(2).toMillis();
      long startOfThisYear = DateTime.startOfToday().setMonthIndex(1).setDayOfMonth(1).toMillis();
      long startOfNextYear = DateTime.startOfToday().addYear(1).setMonthIndex(1).setDayOfMonth(1).toMillis();

      if (yesterday <= milliseconds && milliseconds < today) {
          return context.getString(R.string.date_yesterdayVeryShort);
      } else if (today <= milliseconds && milliseconds < tomorrow) {
          return context.getString(R.string.date_todayVeryShort);
      } else if (tomorrow <= milliseconds && milliseconds < afterTomorrow) {
          return context.getString(R.string.date_tomorrowVeryShort);
      } else if (startOfThisYear <= milliseconds && milliseconds < startOfNextYear) {
          return capitalize(DateFormat.format(context.getString(R.string.format_shortDate), new Date(milliseconds)).toString());
      } else {
          return capitalize(DateFormat.format(context.getString(R.string.format_shortDateWithYear), new Date(milliseconds)).toString());
      }
  }
  //endregion

  //endregion

  //region Streams
  public static long copyStreamToFile(InputStream source, File destination) throws IOException {
    // Takes ownership of source: both streams are closed in the finally block whether the copy
    // succeeds or throws, so the caller must not use source afterwards. Returns the number of
    // bytes written.
    if (source == null) {
      throw new NullPointerException("Source must not be null");
    }
    if (destination == null) {
      throw new NullPointerException("Destination must not be null");
    }

    File parentFile = destination.getParentFile();
    if (parentFile != null) {
      // mkdirs also returns false when the directory already exists, so isDirectory tells an
      // existing directory apart from one that could not be created.
      if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
        throw new IOException("Destination '" + parentFile + "' directory cannot be created");
      }
    }

    // An existing file is rejected if it is read-only or a directory; otherwise FileOutputStream
    // truncates it and the copy overwrites it from the start.
    if (destination.exists()) {
      if (!destination.canWrite()) {
        throw new IOException("Destination '" + destination + "' exists but is read-only");
      }
      if (destination.isDirectory()) {
        throw new IOException("Destination '" + destination + "' exists but is a directory");
      }
    }

    FileOutputStream output = null;

    try {
      output = new FileOutputStream(destination);

      byte[] buffer = new byte[16 * 1024];
      long count = 0;
      int n = 0;

      // read returns -1 only at end of stream; each chunk of up to 16 KB is written with its
      // actual length n, so a short last read doesn't write leftover bytes from the previous
      // chunk.
      while (-1 != (n = source.read(buffer))) {
        output.write(buffer, 0, n);
        count += n;
      }

      return count;
    } finally {
      closeOutputQuietly(output);
      closeStreamQuietly(source);
    }
  }

  /**
   * Accepts null and swallows IOException from close, so a failing close in a finally block can't
   * replace the exception already being thrown.
   */
  public static void closeOutputQuietly(OutputStream output) {
    if (output != null) {
      try {
        output.close();
      } catch (IOException ioe) {
        // ignore
      }
    }
  }

  /**
   * Same as closeOutputQuietly, for input streams.
   */
  public static void closeStreamQuietly(InputStream input) {
    if (input != null) {
      try {
        input.close();
      } catch (IOException ioe) {
        // ignore
      }
    }
  }
  //endregion

  //region Characters
  public static Character characterFromCursor(Cursor inputCursor) {
      // The cursor must already be on a row; each column is looked up by name with
      // getColumnIndexOrThrow, so a missing column throws IllegalArgumentException. total is not
      // read from the table but summed from the five XP columns, for example 10 + 20 + 0 + 5 + 15
      // = 50.
      Character thisCharacter = new Character();
      thisCharacter.rowId = getLongColumn(inputCursor, "_id");
      thisCharacter.name = getStringColumn(inputCursor, "Name");
      thisCharacter.template = CharacterTemplate.fromId(getIntColumn(inputCursor, "Template"));
      thisCharacter.strength = getIntColumn(inputCursor, "StrXp");
      thisCharacter.vitality = getIntColumn(inputCursor, "VitXp");
      thisCharacter.intelligence = getIntColumn(inputCursor, "IntXp");
      thisCharacter.perseverance = getIntColumn(inputCursor, "PerXp");
      thisCharacter.charisma = getIntColumn(inputCursor, "ChaXp");
      thisCharacter.total = thisCharacter.strength + thisCharacter.vitality + thisCharacter.intelligence + thisCharacter.perseverance + thisCharacter.charisma;
      return thisCharacter;
  }

  /**
   * Reads only the first row and returns null when the cursor has no rows.
   */
  public static Character readFirstCharacter(Cursor cursor) {
      Character thisCharacter = null;

      if (cursor.moveToFirst()) {
          thisCharacter = characterFromCursor(cursor);
      }

      return thisCharacter;
  }

  /**
   * Appends rowId to CharactersContract.CONTENT_URI to address a single row and returns null when
   * no row matches; the cursor is closed before returning, so the caller gets a plain object.
   */
  public static Character queryCharacter(ContentResolver contentResolver, long rowId) {
      Uri queryUri = ContentUris.withAppendedId(CharactersContract.CONTENT_URI, rowId);

      Cursor cursor = contentResolver.query(queryUri, CharactersContract.PROJECTION, null, null, null);
      Character thisCharacter = readFirstCharacter(cursor);
      cursor.close();
      return thisCharacter;
  }

  /**
   * Writes the name, template id and five XP columns to the row at rowId; rowId and total are not
   * written, and template must be non-null because its id is read.
   */
  public static void updateCharacter(ContentResolver contentResolver, Character dataCharacter) {
      ContentValues values = new ContentValues();
      values.put("Name", dataCharacter.name);
      values.put("Template", dataCharacter.template.id);
      values.put("StrXp", dataCharacter.strength);
      values.put("VitXp", dataCharacter.vitality);
      values.put("IntXp", dataCharacter.intelligence);
      values.put("PerXp", dataCharacter.perseverance);
      values.put("ChaXp", dataCharacter.charisma);

      Uri updateUri = ContentUris.withAppendedId(CharactersContract.CONTENT_URI, dataCharacter.rowId);
      contentResolver.update(updateUri, values, null, null);
  }
  //endregion

  //region Cursor Columns
  public static long getLongColumn(Cursor inputCursor, String fieldName) {
      // Looks the column up by name on every call and throws IllegalArgumentException when the
      // cursor's projection lacks it.
      return inputCursor.getLong(inputCursor.getColumnIndexOrThrow(fieldName));
  }

  public static int getIntColumn(Cursor inputCursor, String fieldName) {
      return inputCursor.getInt(inputCursor.getColumnIndexOrThrow(fieldName));
  }

  public static String getStringColumn(Cursor inputCursor, String fieldName) {
      return inputCursor.getString(inputCursor.getColumnIndexOrThrow(fieldName));
  }

  public static boolean getBooleanColumn(Cursor inputCursor, String fieldName) {
      // Any nonzero integer reads as true, which matches the 1 or 0 that updateTask and insertTask
      // write.
      return (getIntColumn(inputCursor, fieldName) != 0);
  }

  public static Priority getPriorityColumn(Cursor inputCursor, String fieldName) {
      return Priority.fromId(getIntColumn(inputCursor, fieldName));
  }

  public static Attribute getAttributeColumn(Cursor inputCursor, String fieldName) {
      return Attribute.fromValue(getIntColumn(inputCursor, fieldName));
  }
  //endregion

  //region Preference Dumper
  public static String getSystemFeatures(Context context) {
      // Calls getSystemAvailableFeatures through reflection and reads each entry's public name
      // field; an entry with a null name stands for the OpenGL ES version, so getGlEsVersion is
      // reported for it instead. Levels below ECLAIR get a fixed message rather than a list.
      if (getSdkVersion() < Build.VERSION_CODES.ECLAIR) {
          return "Data available only with API Level > 5";
      }

      StringBuffer buffer = new StringBuffer();
      PackageManager pm = context.getPackageManager();

      Object[] features = null;
      try {
          Method getSystemAvailableFeatures = PackageManager.class.getMethod("getSystemAvailableFeatures", (Class<?>[]) null);
          features = (Object[]) getSystemAvailableFeatures.invoke(pm);

          for (Object feature : features) {
              String name = (String) feature.getClass().getField("name").get(feature);
              if (null != name) {
                  buffer.append(name);
              } else {
                  String glEsVersion  = (String) feature.getClass().getMethod("getGlEsVersion", (Class<?>[]) null).invoke(feature);
                  buffer.append("glEsVersion = ").append(glEsVersion);
              }
              buffer.append("\n");
          }
      } catch (Throwable e) {
          // Any failure, including a missing method, ends the list with an error line, and the
          // lines already written are kept.
          Log.w(ACRA.LOG_TAG, "Error : ", e);
          //something goes wrong or the PackageManager doesn't have the method
          buffer.append("Could not retrieve data: ").append(e.getMessage());
      }
      return buffer.toString();
  }

  public static String dumpSystemSettings(Context context) {
      StringBuilder buffer = new StringBuilder();
      // Each public String constant in Settings.System holds a setting key; non-deprecated ones
      // are looked up and written as FIELD_NAME=value lines, and settings with no value are left
      // out. A reflection error on one field is logged and only that field is skipped.
      Field[] fields = Settings.System.class.getFields();

      for (Field field : fields) {
          if (!field.isAnnotationPresent(Deprecated.class) && field.getType() == String.class) {
              try {
                  String name = (String) field.get(null);
                  String value = Settings.System.getString(context.getContentResolver(), name);
                  if (value != null) {
                      buffer.append(field.getName()).append("=")
                        .append(value).append("\n");
                  }
              } catch (IllegalArgumentException e) {
                  Log.w(ACRA.LOG_TAG, "Error : ", e);
              } catch (IllegalAccessException e) {
                  Log.w(ACRA.LOG_TAG, "Error : ", e);
              }
          }
      }
      return buffer.toString();
  }

  public static String dumpSecureSettings(Context context) {
      StringBuilder buffer = new StringBuilder();
      Field[] fields = Settings.Secure.class.getFields();
      for (Field field : fields) {
          // Skip the WIFI_AP* settings
          boolean allowed = (null !=field) && !field.getName().startsWith("WIFI_AP");
          // Same walk as dumpSystemSettings over Settings.Secure, except that fields whose names
          // start with WIFI_AP are never read.
          if (allowed && !field.isAnnotationPresent(Deprecated.class) && field.getType() == String.class) {
              try {
                  String name = (String) field.get(null);
                  String value = Settings.Secure.getString(context.getContentResolver(), name);
                  if (value != null) {
                     buffer.append(field.getName()).append("=")
                        .append(value).append("\n");
                  }
              } catch (IllegalArgumentException e) {
                  Log.w(ACRA.LOG_TAG, "Error : ", e);
              } catch (IllegalAccessException e) {
                  Log.w(ACRA.LOG_TAG, "Error : ", e);
              }
          }
      }
      return buffer.toString();
  }

  public static String dumpPreferences(Context context) {
      // A TreeMap keeps the sections sorted by name, with the app's default preferences stored
      // under "default". Each section is its name, then key=value lines or "empty", then a blank
      // line; a file named twice in the ACRA config overwrites its map entry and so appears only
      // once.
      StringBuilder buffer = new StringBuilder();

      Map<String, SharedPreferences> sharedPreferencesMap = new TreeMap<String, SharedPreferences>();
      SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      sharedPreferencesMap.put("default", defaultPreferences);

      // Extra preference files come from the ACRA configuration and are opened in MODE_PRIVATE; a
      // null list simply adds none.
      String[] definedPreferences = ACRA.getConfig().additionalSharedPreferences();
      if (null != definedPreferences) {
          for (String preferenceName : definedPreferences) {
              SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
              sharedPreferencesMap.put(preferenceName, preferences);
          }
      }

      for (String sharedPreferencesName : sharedPreferencesMap.keySet()) {
          buffer.append(sharedPreferencesName).append("\n");
          SharedPreferences sharedPreferences = sharedPreferencesMap.get(sharedPreferencesName);

          if (null != sharedPreferences) {
              Map<String, ?> sharedPreferencesEntries = sharedPreferences.getAll();
              if (null != sharedPreferencesEntries && sharedPreferencesEntries.size() > 0) {
                  for (String key : sharedPreferencesEntries.keySet()) {
                      buffer.append(key).append("=").append(sharedPreferencesEntries.get(key).toString()).append("\n");
                  }
              } else {
                  buffer.append("empty\n");
              }
          } else {
              buffer.append("null\n");
          }
          buffer.append("\n");
      }

      return buffer.toString();
  }
  //endregion

  //region Statistics
  public static void logTaskEvent(String name, Task thisTask) {
      // difficulty, statType and repetition must be non-null because their toString is called. The
      // Date bucket chain is tested in ascending order, so the first threshold a reminder falls
      // below decides its label.
      Map<String, String> parameters = new HashMap<String, String>();
      parameters.put("Priority", thisTask.difficulty.toString());
      parameters.put("Attribute", thisTask.statType.toString());

      long oneDayAgo = DateTime.startOfToday().addDays(-1).toMillis();
      long today = DateTime.startOfToday().toMillis();
      long tomorrow = DateTime.startOfToday().addDays(1).toMillis();
      long twoDays = DateTime.startOfToday().addDays(2).toMillis();
      // "Next 7 Days" covers from the start of the day after tomorrow up to, but not including,
      // the start of the eighth day: if today is Monday, that is Wednesday through next Monday.
      long oneWeek = DateTime.startOfToday().addDays(8).toMillis();
      // "Next Month" runs up to the start of the day after the same date next month; anything
      // later is "After Next Month".
      long oneMonth = DateTime.startOfToday().addMonths(1).addDays(1).toMillis();

      // The unbounded check comes first, so such a reminder is never placed in a time bucket.
      if (DateTime.fromMillis(thisTask.reminderDateTime).isUnbounded()) {
          parameters.put("Date", "None");
      } else if (thisTask.reminderDateTime < oneDayAgo) {
          parameters.put("Date", "Before Yesterday");
      } else if (thisTask.reminderDateTime < today) {
          parameters.put("Date", "Yesterday");
      } else if (thisTask.reminderDateTime < tomorrow) {
          parameters.put("Date", "Today");
      } else if (thisTask.reminderDateTime < twoDays) {
          parameters.put("Date", "Tomorrow");
      } else if (thisTask.reminderDateTime < oneWeek) {
          parameters.put("Date", "Next 7 Days");
      } else if (thisTask.reminderDateTime < oneMonth) {
          parameters.put("Date", "Next Month");
      } else {
          parameters.put("Date", "After Next Month");
      }

      parameters.put("HasNotes", Boolean.toString((null != thisTask.notes) && (thisTask.notes.length() > 0)));
      // HasReminder is false when DateTime reports the reminder time as end of day, the same time
      // that formatTime shows as no time.
      parameters.put("HasReminder", Boolean.toString(!DateTime.fromMillis(thisTask.reminderDateTime).isEndOfDay()));
      parameters.put("Repetition", thisTask.repetition.toString());
      // CompletedOnTime and XP are logged only when completedDateTime differs from the constant;
      // on time means strictly before reminderDateTime, so completing at the exact reminder time
      // counts as late.
      if (thisTask.completedDateTime != 922337203685477L) {
          parameters.put("CompletedOnTime", Boolean.toString(thisTask.completedDateTime < thisTask.reminderDateTime));
          parameters.put("XP", Integer.toString(thisTask.xp));
      }

      Analytics.logEvent(name, parameters);
  }

  public static NamedRecord createRecord(RecordStore store, String name) {
      // The id is taken before prepareNext is called, and the new record is added to the store
      // before it is returned.
      long id = store.nextId();
      store.prepareNext();
      NamedRecord record = new NamedRecord(id, name);
      store.add(record);
      return record;
  }
  //endregion

  //region Tasks
  public static Task taskFromCursor(Cursor taskCursor) {
      // The cursor must be on a row. Several values live in generic columns: Field4 holds nextId,
      // Field1 and Field2 the reminder and completed days, Field3 the repetition in days, and
      // Field5 the reminderPending flag.
      Task thisTask = new Task();
      thisTask.rowId = getLongColumn(taskCursor, "_id");
      thisTask.nextId = getLongColumn(taskCursor, "Field4");
      if (thisTask.nextId == 0) {    // treat a zero next id as -1
          thisTask.nextId = -1L;
      }
      thisTask.title = getStringColumn(taskCursor, "Title");
      thisTask.completedDateTime = getLongColumn(taskCursor, "CompletedDate");
      thisTask.completedDay = getLongColumn(taskCursor, "Field2");
      thisTask.difficulty = getPriorityColumn(taskCursor, "Priority");
      thisTask.reminderDateTime = getLongColumn(taskCursor, "DeadlineDate");
      thisTask.reminderDay = getLongColumn(taskCursor, "Field1");
      // Field3 holds a day count, which RepetitionType.fromDays maps to a repetition value.
      thisTask.repetition = RepetitionType.fromDays(getIntColumn(taskCursor, "Field3"));
      thisTask.notes = getStringColumn(taskCursor, "Notes");
      thisTask.statType = getAttributeColumn(taskCursor, "Attribute");
      thisTask.characterId = getLongColumn(taskCursor, "CharacterID");
      thisTask.xp = getIntColumn(taskCursor, "Xp");
      thisTask.reminderPending = getBooleanColumn(taskCursor, "Field5");
      return thisTask;
  }

  public static Task readFirstTask(Cursor taskCursor) {
      Task thisTask = null;

      if (taskCursor.moveToFirst()) {
          thisTask = taskFromCursor(taskCursor);
      }

      return thisTask;
  }

  public static Task[] readAllTasks(Cursor taskCursor) {
      // The array is sized from getCount, and moveToPosition(-1) rewinds so the first moveToNext
      // lands on row 0 whatever the cursor's earlier position, for example after readFirstTask. An
      // empty cursor gives a zero-length array.
      Task[] tasks = new Task[taskCursor.getCount()];
      taskCursor.moveToPosition(-1);

      int thisPosition = 0;

      while (taskCursor.moveToNext()) {
          tasks[thisPosition] = taskFromCursor(taskCursor);
          thisPosition++;
      }

      return tasks;
  }

  public static Bundle taskToBundle(Task thisTask) {
      // Null difficulty, repetition and statType are written as 0. The keys reuse column names,
      // but reminderDateTime and reminderDay are stored under "CompletedDate" and "Field2", and
      // the completed values under "DeadlineDate" and "Field1"; taskFromBundle reads the same keys
      // back into the same fields, so the pair round-trips, while the bundle can't be copied into
      // ContentValues key by key.
      Bundle values = new Bundle();
      values.putLong("_id", thisTask.rowId);
      values.putLong("Field4", thisTask.nextId);
      values.putString("Title", thisTask.title);
      values.putLong("CompletedDate", thisTask.reminderDateTime);
      values.putLong("Field2", thisTask.reminderDay);
      values.putInt("Priority", (thisTask.difficulty != null) ? thisTask.difficulty.id : 0);
      values.putLong("DeadlineDate", thisTask.completedDateTime);
      values.putLong("Field1", thisTask.completedDay);
      values.putInt("Field3", (thisTask.repetition != null) ? thisTask.repetition.days : 0);
      values.putString("Notes", thisTask.notes);
      values.putInt("Attribute", (thisTask.statType != null) ? thisTask.statType.value : 0);
      values.putLong("CharacterID", thisTask.characterId);
      values.putInt("Xp", thisTask.xp);
      values.putBoolean("Field5", thisTask.reminderPending);
      return values;
  }

  public static Task taskFromBundle(Bundle bundle) {
      // Keys that are missing come back as 0, false or null from Bundle. Unlike taskFromCursor, a
      // nextId of 0 is kept as 0 here instead of becoming -1.
      Task thisTask = new Task();
      thisTask.rowId = bundle.getLong("_id");
      thisTask.nextId = bundle.getLong("Field4");
      thisTask.title = bundle.getString("Title");
      thisTask.reminderDateTime = bundle.getLong("CompletedDate");
      thisTask.reminderDay = bundle.getLong("Field2");
      thisTask.difficulty = Priority.fromId(bundle.getInt("Priority"));
      thisTask.completedDateTime = bundle.getLong("DeadlineDate");
      thisTask.completedDay = bundle.getLong("Field1");
      thisTask.repetition = RepetitionType.fromDays(bundle.getInt("Field3"));
      thisTask.notes = bundle.getString("Notes");
      thisTask.statType = Attribute.fromValue(bundle.getInt("Attribute"));
      thisTask.characterId = bundle.getLong("CharacterID");
      thisTask.xp = bundle.getInt("Xp");
      thisTask.reminderPending = bundle.getBoolean("Field5");
      return thisTask;
  }

  public static Task queryTask(ContentResolver contentResolver, long rowId) {
      // Addresses one row by appending rowId to TasksContract.CONTENT_URI; returns null when no
      // row matches, and closes the cursor before returning.
      Uri taskUri = ContentUris.withAppendedId(TasksContract.CONTENT_URI, rowId);

      Cursor taskCursor = contentResolver.query(taskUri, TasksContract.PROJECTION, null, null, null);
      Task thisTask = readFirstTask(taskCursor);
      taskCursor.close();
      return thisTask;
  }

  public static void updateTask(ContentResolver contentResolver, Task dataTask) {
      // difficulty, statType and repetition must be non-null because their ids are read. rowId
      // only selects the row and is not written, and reminderPending is stored as 1 or 0 for
      // getBooleanColumn.
      ContentValues values = new ContentValues();
      values.put("Field4", dataTask.nextId);
      values.put("Title", dataTask.title);
      values.put("CompletedDate", dataTask.completedDateTime);
      values.put("Field2", dataTask.completedDay);
      values.put("Notes", dataTask.notes);
      values.put("Priority", dataTask.difficulty.id);
      values.put("Attribute", dataTask.statType.value);
      values.put("DeadlineDate", dataTask.reminderDateTime);
      values.put("Field1", dataTask.reminderDay);
      values.put("Field3", dataTask.repetition.days);
      values.put("CharacterID", dataTask.characterId);
      values.put("Xp", dataTask.xp);
      values.put("Field5", (dataTask.reminderPending ? 1 : 0));

      Uri updateUri = ContentUris.withAppendedId(TasksContract.CONTENT_URI, dataTask.rowId);
      contentResolver.update(updateUri, values, null, null);
  }

  public static long insertTask(ContentResolver contentResolver, Task dataTask) {
      // Writes the same columns as updateTask. The provider's returned URI must end in the numeric
      // row id; it is parsed with Long.parseLong, stored into dataTask.rowId and returned, so the
      // object points at the new row afterwards.
      ContentValues values = new ContentValues();
      values.put("Field4", dataTask.nextId);
      values.put("Title", dataTask.title);
      values.put("CompletedDate", dataTask.completedDateTime);
      values.put("Field2", dataTask.completedDay);
      values.put("Notes", dataTask.notes);
      values.put("Priority", dataTask.difficulty.id);
      values.put("Attribute", dataTask.statType.value);
      values.put("DeadlineDate", dataTask.reminderDateTime);
      values.put("Field1", dataTask.reminderDay);
      values.put("Field3", dataTask.repetition.days);
      values.put("CharacterID", dataTask.characterId);
      values.put("Xp", dataTask.xp);
      values.put("Field5", (dataTask.reminderPending ? 1 : 0));

      Uri insertedUri = contentResolver.insert(TasksContract.CONTENT_URI, values);
      dataTask.rowId = Long.parseLong(insertedUri.getLastPathSegment());
      return dataTask.rowId;
  }
  //endregion

  public static String getPropertyName(AnnotatedMethod entry)
  {
      // Tries the "is" form first and then the getter form: "isEmpty" returning boolean gives
      // "empty", "getURL" gives "url". An "isX" method that doesn't return a boolean falls through
      // to the getter check and yields null because it doesn't start with "get".
      String rawName = entry.getName();
      String name = propertyNameFromIs(entry, rawName);
      if (name == null) {
          name = propertyNameFromGetter(entry, rawName);
      }
      return name;
  }

  public static String propertyNameFromIs(AnnotatedMethod entry, String rawName)
  {
      // Only a boolean or Boolean return type qualifies; a method named just "is" decapitalizes ""
      // and so yields null.
      if (rawName.startsWith("is")) {
          Class<?> rt = entry.getRawType();
          if (rt == Boolean.class || rt == Boolean.TYPE) {
              return decapitalize(rawName.substring(2));
          }
      }
      return null;
  }

  public static String propertyNameFromGetter(final AnnotatedMethod entry, final String rawName)
  {
      // A method named just "get" yields null, because decapitalize returns null for an empty
      // string.
      if (!rawName.startsWith("get")) {
          return null;
      }
      String name = decapitalize(rawName.substring(3));

      // Skip the extra getters that CGLIB and Groovy add
      boolean skip = false;
      // getCallbacks is dropped only when it returns an array whose component type is in a CGLIB
      // package; any other getCallbacks still becomes the property "callbacks".
      if ("getCallbacks".equals(rawName)) {
          Class<?> rt = entry.getRawType();
          if ((rt != null) && rt.isArray()) {
              Package pkg = rt.getComponentType().getPackage();
              if (pkg != null) {
                  String pname = pkg.getName();
                  skip = pname.startsWith("net.sf.cglib")
                          || pname.startsWith("org.hibernate.repackage.cglib")
                          ;
              }
          }
      } else if ("getMetaClass".equals(rawName)) {
          // getMetaClass is dropped only when its return type is in groovy.lang.
          Class<?> rt = entry.getRawType();
          if ((rt != null) && !rt.isArray()) {
              Package pkg = rt.getPackage();
              skip = (pkg != null) && pkg.getName().startsWith("groovy.lang");
          }
      }
      return skip ? null : name;
  }

  public static String propertyNameFromSetter(final AnnotatedMethod entry)
  {
      // Works like the getter form for "set" methods. For the metaClass name, parameter 0's class
      // is read, so the method must take at least one parameter in that case.
      String rawName = entry.getName();
      if (!rawName.startsWith("set")) {
          return null;
      }
      String name = decapitalize(rawName.substring(3));

      // Skip Groovy's "metaClass" setter
      if (name != null) {
          boolean skip = false;
          if ("metaClass".equals(name)) {
              Package pkg = entry.getParameterClass(0).getPackage();
              skip = (pkg != null) && pkg.getName().startsWith("groovy.lang");
          }
          return skip ? null : name;
      }
      return null;
  }

  public static void collectSupertypes(Class<?> currentClass, Class<?> declaredType, Collection<Class<?>> acceptableTypes, boolean includeClasses)
  {
      // Walks the superclass chain and stops at declaredType, null or Object, none of which is
      // added. The starting class is added only when includeClasses is true, but its interfaces
      // are always collected recursively; finding a type already in the collection ends that
      // branch, so a shared interface appears only once.
      while (currentClass != declaredType && currentClass != null && currentClass != Object.class) {
          if (includeClasses) {
              if (acceptableTypes.contains(currentClass)) {
                  break;
              }
              acceptableTypes.add(currentClass);
          }
          for (Class<?> intCls : currentClass.getInterfaces()) {
              collectSupertypes(intCls, declaredType, acceptableTypes, true);
          }
          currentClass = currentClass.getSuperclass();
          // After the first step every superclass reached is collected.
          includeClasses = true;
      }
  }

  public static List<Class<?>> getAllSupertypes(Class<?> rawType, Class<?> topType)
  {
      List<Class<?>> types = new ArrayList<Class<?>>(8);
      collectSupertypes(rawType, topType, types, false);
      return types;
  }

  public static String describeSpecialType(Class<?> type)
  {
      // Annotation is tested first, then array, enum and primitive; ordinary classes and
      // interfaces give null.
      return type.isAnnotation() ? "annotation"
              : type.isArray() ? "array"
              : type.isEnum() ? "enum"
              : type.isPrimitive() ? "primitive"
              : null;
  }

  public static String describeLocalType(Class<?> type, boolean strict)
  {
      // Classes declared inside a method report an enclosing method and give "local/anonymous"; a
      // SecurityException or NullPointerException from the lookup is ignored and gives null.
      try {
          if (type.getEnclosingMethod() != null) {
              return "local/anonymous";
          }
      } catch (SecurityException ignored) {
      } catch (NullPointerException ignored) {
      }
      return null;
  }

  public static Class<?> getNestedOwner(Class<?> currentClass)
  {
      Class<?> parent = null;

      try {
          // Only non-static classes not declared in a method get their enclosing class; static
          // nested, method-local and top-level classes give null.
          if (currentClass.getEnclosingMethod() == null && !Modifier.isStatic(currentClass.getModifiers())) {
              parent = currentClass.getEnclosingClass();
          }
      } catch (SecurityException ignored) {
      } catch (NullPointerException ignored) {
      }
      return parent;
  }

  public static Class<?> getEnumBaseClass(Class<?> enumType)
  {
      // An enum constant with its own body is an anonymous subclass whose superclass is the enum,
      // so for a constant class Op$1 this returns Op; a plain enum class is returned as is.
      return (enumType.getSuperclass() != Enum.class) ? enumType.getSuperclass() : enumType;
  }

  public static Class<?> getEnumClass(Enum<?> e)
  {
      // Same rule as getEnumBaseClass, starting from an enum value instead of its class.
      Class<?> cls = e.getClass();
      return (cls.getSuperclass() != Enum.class) ? cls.getSuperclass() : cls;
  }

  public static boolean hasGetterSignature(Method m)
  {
      // Only the shape is checked: an instance method with no parameters and a non-void return
      // type; the name is not looked at.
      if (!Modifier.isStatic(m.getModifiers())) {
          Class<?>[] args = m.getParameterTypes();
          if ((args == null || args.length == 0) && (void.class != m.getReturnType())) {
              return true;
          }
      }
      return false;
  }

  public static boolean isGeneratedProxy(Class<?> cls)
  {
      boolean result = false;
      // Covers JDK dynamic proxies and classes whose names fall under the CGLIB or Hibernate proxy
      // packages.
      if (Proxy.isProxyClass(cls)) {
          result = true;
      } else {
          String clsName = cls.getName();
          if (clsName.startsWith("net.sf.cglib.proxy.")
                  || clsName.startsWith("org.hibernate.proxy.")) {
              result = true;
          }
      }
      return result;
  }

  public static void makeAccessible(Member m)
  {
      // m must be a Field, Method or Constructor, otherwise the cast throws ClassCastException.
      AccessibleObject ao = (AccessibleObject) m;
      try {
          ao.setAccessible(true);
      } catch (SecurityException e) {
          // A SecurityException is tolerated when the member is already accessible; otherwise it
          // becomes an IllegalArgumentException naming the member and its class.
          if (!ao.isAccessible()) {
              Class<?> cls = m.getDeclaringClass();
              throw new IllegalArgumentException("Can not access "+m
                      +" (from class "+cls.getName()+"; failed to set access: "+e.getMessage());
          }
      }
  }

  public static boolean isHashValid(Element thisElement) {
    // Returns false when the Hash attribute is missing, since the computed hash is never null. The
    // recomputation uses the Hash values stored on the children rather than recomputing them, so
    // only this element's level is checked.
    String existingHash = getAttributeOrNull(thisElement, "Hash");
    String computedHash = computeElementHash(thisElement);
    return computedHash.equals(existingHash);
  }

  public static String computeElementHash(Element thisElement) {
    // The hashed message is "Name=<tag>&Attributes=<md5>&ChildElements=<md5>", giving 32 hex
    // characters. The Hash attribute is left out of the attribute digest, so the stored hash
    // doesn't feed into itself, but the children's Hash values are included, so they must be set
    // before the parent's.
    StringBuilder message = new StringBuilder();
    message.append("Name=");
    message.append(thisElement.getTagName());
    message.append("&Attributes=");
    message.append(buildAttributeDigest(thisElement));
    message.append("&ChildElements=");
    message.append(computeChildrenDigest(thisElement));
    return md5Hex(message.toString());
  }

  public static String computeChildrenDigest(Element thisElement) {
    StringBuilder digest = new StringBuilder();
    NodeList children = thisElement.getChildNodes();

    // Only direct element children that carry a Hash take part, in document order, so reordering
    // children changes the parent's hash.
    for (int index = 0; index < children.getLength(); index++) {
      Node thisChild = children.item(index);
      if (Node.ELEMENT_NODE == thisChild.getNodeType()) {
        String childHash = getAttributeOrNull((Element) thisChild, "Hash");

        if (childHash != null) {
          digest.append(",");
          digest.append(childHash);
        }
      }
    }

    // Joins the child hashes with commas without a leading one, as "h1,h2", and hashes that; with
    // no hashed children the md5 of "" is returned.
    return md5Hex((digest.length() > 0) ? digest.substring(1) : "");
  }

  //region Configuration
  public static String getLogcat( String bufferName) {
    // Builds "logcat [-b bufferName] <configured arguments>" and keeps only the last lines read,
    // in a BoundedLinkedList sized from the -t argument or 100 by default.
    BoundedLinkedList<String> logBuffer = null;

    try {
      ArrayList<String> commandline = new ArrayList<String>();
      commandline.add("logcat");
      if (bufferName != null) {
        commandline.add("-b");

        commandline.add(bufferName);
      }
      int linesToCollect = -1;

      List<String> parameters = new ArrayList<String>(Arrays.asList(ACRA.getConfig().logcatArguments()));

      // The value after "-t" sets how many lines are kept: arguments "-t", "200", "-v", "time"
      // keep the last 200 lines.
      int bufferSizeParameterIndex = parameters.indexOf("-t");
      if (bufferSizeParameterIndex >= 0 && bufferSizeParameterIndex < parameters.size()) {
        linesToCollect = Integer.parseInt(parameters.get(bufferSizeParameterIndex + 1));
        // Below FROYO, "-t N" is removed and "-d" added at the end, while the line limit read from
        // it still sizes the buffer.
        if (getSdkVersion() < Build.VERSION_CODES.FROYO) {
          // below API level 8, replace "-t" and its value with "-d"
          parameters.remove(bufferSizeParameterIndex + 1);
          parameters.remove(bufferSizeParameterIndex);
          parameters.add("-d");
        }
      }

      // A missing "-t" or a value of zero or less falls back to keeping 100 lines.
      if (linesToCollect <= 0) {
        linesToCollect = 100;
      }

      logBuffer = new BoundedLinkedList<String>(linesToCollect);

      commandline.addAll(parameters);

      Process process = Runtime.getRuntime().exec(commandline.toArray(new String[commandline.size()]));
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

      Log.d(ACRA.LOG_TAG, "Retrieving logcat output...");

      String line;

      // Reads until the process output ends; each line gets its "\n" back, and the oldest lines
      // are dropped once the buffer is full.
      while ((line = bufferedReader.readLine()) != null) {
        logBuffer.add(line + "\n");
      }
      bufferedReader.close();
      process.destroy();
    } catch (IOException e) {
      Log.e(ACRA.LOG_TAG, "LogCatCollector.collectLogcat could not retrieve data.", e);
    }

    return logBuffer.toString();
  }

  public static String getMemInfo() {

    // Runs "dumpsys meminfo" with this process's pid and returns every output line; on IOException
    // whatever was collected so far, possibly "", is returned.
    StringBuilder result = new StringBuilder();

    // Runs "dumpsys meminfo" for this process
    try {
      ArrayList<String> commandLine = new ArrayList<String>();
      commandLine.add("dumpsys");
      commandLine.add("meminfo");
      commandLine.add(Integer.toString(android.os.Process.myPid()));
      Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;

      while ((line = bufferedReader.readLine()) != null) {
        result.append(line);
        result.append("\n");
      }
      bufferedReader.close();
      process.destroy();

    } catch (IOException e) {
      Log.e(ACRA.LOG_TAG, "DumpSysCollector.meminfo could not retrieve data", e);
    }

    return result.toString();
  }

  public static String dumpGetters(Class<?> cls) {
    StringBuilder buffer = new StringBuilder();
    // Only public static no-argument methods named get* or is*, including inherited ones, are
    // called; each writes name=value, a null result is written as "null", and a call that fails is
    // skipped without a line.
    for (Method m : cls.getMethods()) {
      if (m.getParameterTypes().length == 0
              && (m.getName().startsWith("get") || m.getName().startsWith("is"))
              && ! m.getName().equals("getClass")
              && Modifier.isStatic(m.getModifiers())) {
        try {
          buffer.append(m.getName()).append('=').append(m.invoke(null,(Object[])null)).append("\n");
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        }
      }
    }
    return buffer.toString();
  }

  public static String dumpStaticFields(Class<?> cls) {
    StringBuilder buffer = new StringBuilder();
    // Lists public static fields, including inherited ones, as name=value; an access error writes
    // "N/A" for that field.
    for (Field field : cls.getFields()) {
      if (!Modifier.isStatic(field.getModifiers())) continue;
      buffer.append(field.getName()).append("=");

      try {
        buffer.append(field.get(null).toString());
      } catch (IllegalArgumentException e) {
        buffer.append("N/A");
      } catch (IllegalAccessException e) {
        buffer.append("N/A");
      }
      buffer.append("\n");
    }
    return buffer.toString();
  }

  /**
   * Method that will save an XML document, to a file, encrypted in AES.
   * @param doc The XML document
   * @param targetFile Where to write the file.
   * @throws DataException
   */
  public static void saveEncryptedXml(Document doc, File targetFile) throws DataException, WrappedException {
      // The streams stack so that the Transformer writes XML into the cipher stream, which
      // encrypts into the gzip stream, which compresses into the file: the file holds gzip of the
      // encrypted XML. Parent directories are created first, and the result of mkdirs is ignored,
      // so a failure shows up when the file is opened.
      GZIPOutputStream gzipOutputStream = null;
      CipherOutputStream cipherOutputStream = null;

      FileOutputStream outputStream = null;

      try {
          Transformer transformer = TransformerFactory.newInstance().newTransformer();

          targetFile.getParentFile().mkdirs();
          outputStream = new FileOutputStream(targetFile);
          gzipOutputStream = new GZIPOutputStream(outputStream);

          // placeholder: supply the real 16-byte AES key
          byte[] rawKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
          SecretKeySpec encryptionKey = new SecretKeySpec(rawKey, "AES");
          Cipher encryptionCipher = Cipher.getInstance("AES");
          encryptionCipher.init(Cipher.ENCRYPT_MODE, encryptionKey);
          cipherOutputStream = new CipherOutputStream(gzipOutputStream, encryptionCipher);

          // The whole DOM is serialized in one call into the innermost stream.
          transformer.transform(new DOMSource(doc), new StreamResult(cipherOutputStream));
      } catch (GeneralSecurityException ex) {
          throw new WrappedException("Xml Load Exception", ex);
      } catch (Exception ex) {
          throw new DataException("Xml Parse Exception", ex);
      } finally {
          // Closing outer streams first lets the cipher stream write its final padded block into
          // the gzip stream before gzip writes its trailer; closing in the other order would leave
          // the file cut short. The later calls matter when an outer stream was never created.
          closeQuietly(cipherOutputStream);
          closeQuietly(gzipOutputStream);

          closeQuietly(outputStream);
      }
  }

  // Closes the closeable, ignoring any error
  public static void closeQuietly(Closeable closeable) {
    // Swallows any Throwable, Errors included, so cleanup in a finally block can't replace the
    // exception already being thrown.
    if (closeable != null) {
      try {
        closeable.close();
      } catch(Throwable ignored) {}
    }
  }
  //endregion

  //region Backup
  public static Document newDocument() throws DataException {
    // Returns an empty DOM Document; a parser configuration failure becomes DataException.
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      return builder.newDocument();
    } catch (ParserConfigurationException e) {
      throw new DataException("Parser Configuration Exception", e);
    }
  }

  public static File getBackupFile() {
    // Always the same path under external storage; neither the directory nor the file is created
    // here, while saveEncryptedXml creates the directory when writing.
    File directory = new File(Environment.getExternalStorageDirectory(), "TaskHammer");
    return new File(directory, "Character.backup");
  }

  public static void rethrowRootCause(Throwable t) {
    // Always throws and never returns normally; the message is the root cause's own message.
    Throwable rootCause = getRootCause(t);
    rethrowUnchecked(rootCause, rootCause.getMessage());
  }

  public static void rethrowRootCauseWith(Throwable t, String msg) {
    Throwable rootCause = getRootCause(t);
    rethrowUnchecked(rootCause, msg);
  }

  public static void rethrowUnchecked(Throwable t, String message) {
    // A RuntimeException or Error is rethrown unchanged and the message is ignored; a checked
    // exception is wrapped in IllegalArgumentException with the message and the exception as
    // cause.
    if (t instanceof RuntimeException) throw (RuntimeException)t;
    if (t instanceof Error) throw (Error)t;
    throw new IllegalArgumentException(message, t);
  }

  public static Throwable getRootCause(Throwable t) {
    // Follows getCause until it is null and returns t itself when it has no cause; t must be
    // non-null.
    Throwable currentCause = t;
    while (currentCause.getCause() != null) {
      currentCause = currentCause.getCause();
    }
    return currentCause;
  }

  public static Object newInstanceOf(Class<?> cls, boolean forceAccess)
  {
      // A constructor that throws arrives as InvocationTargetException; its root cause is
      // rethrown, unchanged when unchecked, or wrapped in IllegalArgumentException with the class
      // name in the message.
      Constructor<?> ctor = getDefaultConstructor(cls, forceAccess);
      if (ctor == null) {
          throw new IllegalArgumentException("Class "+cls.getName()+" has no default (no arg) constructor");
      }
      try {
          return ctor.newInstance();
      } catch (Exception e) {
          rethrowRootCauseWith(e, "Failed to instantiate class "+cls.getName()
                  +", problem: "+e.getMessage());
      }
      // rethrowRootCauseWith always throws, so this line is only reached in the sense Java needs a
      // return after the call.
      return null;
  }

  public static Constructor<?> getDefaultConstructor(Class<?> cls, boolean forceAccess)
  {
      try {
          // getDeclaredConstructor finds a no-argument constructor of any visibility. With
          // forceAccess it is made accessible; without it a non-public constructor throws
          // IllegalArgumentException, which the catch below receives, finds to be its own root
          // cause and rethrows unchanged. No such constructor gives null, which newInstanceOf
          // turns into an IllegalArgumentException.
          Constructor<?> ctor = cls.getDeclaredConstructor();
          if (forceAccess) {
              makeAccessible(ctor);
          } else {
              if (!Modifier.isPublic(ctor.getModifiers())) {
                  throw new IllegalArgumentException("Default constructor for "+cls.getName()+" is not accessible (non-public?): not allowed to try modify access via Reflection: can not instantiate type");
              }
          }
          return ctor;
      } catch (NoSuchMethodException e) { // ok
      } catch (Exception e) {
          rethrowRootCauseWith(e, "Failed to find default constructor of class "+cls.getName()
                  +", problem: "+e.getMessage());
      }
      return null;
  }
  //endregion

  //region Remote
  public static HttpResponse executeHttpGet(HttpClientFactory httpClientFactory, String url, boolean followRedirects) {
    // Allows 10 seconds to connect and 15 seconds between reads, and follows redirects only when
    // followRedirects is true. Any failure is logged and gives null, so callers must check the
    // result.
    HttpResponse httpResponse = null;

    try {
      HttpGet httpGet = new HttpGet(url);

      HttpParams params = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
      HttpConnectionParams.setSoTimeout(params, 15 * 1000);
      params.setParameter(ClientPNames.HANDLE_REDIRECTS, followRedirects);
      httpResponse = httpClientFactory.create(params).execute(httpGet);
    } catch (UnknownHostException e) {
      AdLogger.log("FlurryAgent", "Unknown host: " + e.getMessage());
    } catch (Exception e) {
      AdLogger.log("FlurryAgent", "Failed to hit URL: " + url, e);
    }

    return httpResponse;
  }

  public static Map<String, String> jsonToMap(String json) {
    // Returns null when the text isn't valid JSON or the object has no keys, because the map is
    // only created with the first value. If reading one key fails, the entries collected so far
    // are returned.
    Map<String, String> values = null;

    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(json);

      for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
          String key = (String) iterator.next();
          String value;
          try {
              value = jsonObject.getString(key);
              if (null == values) {
                  values = new HashMap<String, String>();
              }

              values.put(key, value);
          } catch (JSONException e) {
              AdLogger.log("FlurryAgent", "Cannot iterate over key: "+ key);
              return values;
          }
      }
    } catch (JSONException e) {
      AdLogger.log("FlurryAgent", "Cannot convert json to map for: " + json);
    }

    return values;
  }

  public static void launchUrl(Context context, String url) {
    // Starts an ACTION_VIEW for the URL only when some activity can handle it, so startActivity
    // never meets an unresolvable intent; otherwise an error is logged.
    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
    if(canResolveIntent(context, intent)) {
      AdLogger.log("FlurryAgent", "Launching intent for " + url);
      context.startActivity(intent);
    } else {
      AdLogger.error("FlurryAgent", "Unable to launch intent for " + url);
    }
  }

  public static boolean canResolveIntent(Context context, Intent intent) {
    // MATCH_DEFAULT_ONLY counts only activities in CATEGORY_DEFAULT, the ones an implicit
    // startActivity can pick.
    return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
  }

  // For HTTP Posts
  public static void postForm(Map<?, ?> map, URL uri, String userAgent, String acceptLanguage) throws UnsupportedEncodingException {
      // Builds a form body with keys and values encoded as UTF-8 and joined by '&', in the map's
      // iteration order; a null value becomes empty, so {a=1, b=null} gives "a=1&b=".
      StringBuilder sb = new StringBuilder();
      for (Object key : map.keySet()) {
          if (sb.length() != 0) {
              sb.append('&');
          }
          Object val = map.get(key);
          if (val == null) {
              val = "";
          }
          sb.append(URLEncoder.encode(key.toString(), "UTF-8")).append('=');
          sb.append(URLEncoder.encode(val.toString(), "UTF-8"));
      }

      // A null or marker string for either header is passed on as null.
      String userA = isNullString(userAgent) ? null : userAgent;
      String userL = isNullString(acceptLanguage) ? null : acceptLanguage;

      FormPoster sender = new FormPoster(userA, userL);

      sender.post(uri.toString(), sb.toString());
  }

  //endregion

  //region Display
  public static int pxToDp(Context context, int px) {
    // Divides by display density and rounds: 75 px at density 2.0 is 37.5, which rounds to 38 dp.
    return Math.round(px / context.getResources().getDisplayMetrics().density);
  }

  public static int dpToPx(Context context, int dp) {
    // Multiplies by density and rounds: 10 dp at density 1.5 gives 15 px.
    return Math.round(context.getResources().getDisplayMetrics().density * dp);
  }
  //endregion

  //region XML
  public static Attr createAttribute(Document doc, Element elem, String name, String value) {
    // A null value is stored as "", and setAttributeNode replaces any attribute of the same name,
    // so calling createHashAttribute again overwrites Hash.
    Attr attrib = doc.createAttribute(name);
    attrib.setValue(value == null ? "" : value);
    elem.setAttributeNode(attrib);
    return attrib;
  }

  public static Attr createIntAttribute(Document doc, Element elem, String name, int value) {
    return createAttribute(doc, elem, name, Integer.toString(value));
  }

  public static Attr createLongAttribute(Document doc, Element elem, String name, long value) {
    return createAttribute(doc, elem, name, Long.toString(value));
  }

  public static Attr createHashAttribute(Document doc, Element elem) {
    // The hash is computed before Hash is attached; because the digest skips Hash, it matches what
    // isHashValid recomputes later as long as the element and its children's stored hashes don't
    // change.
    return createAttribute(doc, elem, "Hash", computeElementHash(elem));
  }

  public static String buildAttributeDigest(Element elem) {
    // Attributes are sorted by name, so their order in the file doesn't change the hash, and Hash
    // itself is left out.
    TreeMap<String, String> sortedAttributes = new TreeMap<String, String>();
    NamedNodeMap attribs = elem.getAttributes();

    for (int index = 0; index < attribs.getLength(); index++) {
      Attr attr = (Attr) attribs.item(index);
      if (!"Hash".equals(attr.getNodeName())) {
        sortedAttributes.put(attr.getNodeName(), attr.getNodeValue());
      }
    }

    StringBuilder digest = new StringBuilder();
    for (String name : sortedAttributes.keySet()) {
      if (digest.length() != 0) {
        digest.append("&");
      }
      // Names and values are URL-encoded so an '&' or '=' inside a value can't look like a
      // separator: "a&b=c" becomes "a%26b%3Dc". The joined string is then hashed with md5Hex.
      digest.append(urlEncode(name));
      digest.append("=");
      digest.append(urlEncode(sortedAttributes.get(name)));
    }

    return md5Hex(digest.toString());
  }

  public static int getIntAttribute(Element elem, String name) throws DataException {
    // A missing attribute and a non-numeric value such as "12x" both throw DataException, the
    // latter naming the value.
    String value = getRequiredAttribute(elem, name);

    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException ex) {
      throw new DataException("Attribute \"" + name + "\" value \"" + value + "\" cannot be parsed to int", ex);
    }
  }

  public static long getLongAttribute(Element elem, String name) throws DataException {
    String value = getRequiredAttribute(elem, name);

    try {
      return Long.parseLong(value);
    } catch (NumberFormatException ex) {
      throw new DataException("Attribute \"" + name + "\" value \"" + value + "\" cannot be parsed to long", ex);
    }
  }

  public static String getRequiredAttribute(Element elem, String name) throws DataException {
    // An attribute that is present but empty returns ""; only a missing attribute throws.
    Attr attr = elem.getAttributeNode(name);
    if (attr == null) {
      throw new DataException("Attribute \"" + name + "\" not found");
    }

    return attr.getValue();
  }

  public static String getAttributeOrNull(Element elem, String name) {
    Attr attr = elem.getAttributeNode(name);

    if (attr != null) {
      return attr.getValue();
    }

    return null;
  }

  public static Element appendElement(Document doc, Node parent, String tagName) {
    // The element is created in doc and appended as the last child of parent, which must belong to
    // the same document.
    Element newElem = doc.createElement(tagName);
    parent.appendChild(newElem);
    return newElem;
  }

  public static Document loadEncryptedXml(File sourceFile) throws DataException, WrappedException {
   // Reverses saveEncryptedXml: file, then gunzip, then decrypt, then parse. The document is fully
   // parsed before the finally block closes the streams, so the result doesn't depend on them, and
   // errors map to WrappedException and DataException as in the save.
   GZIPInputStream gzipInputStream = null;
   CipherInputStream cipherInputStream = null;

   FileInputStream inputStream = null;
   try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();

      inputStream = new FileInputStream(sourceFile);
      gzipInputStream = new GZIPInputStream(inputStream);

      // placeholder: supply the real 16-byte AES key
      byte[] rawKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

      SecretKeySpec encryptionKey = new SecretKeySpec(rawKey, "AES");
      Cipher decryptionCipher = Cipher.getInstance("AES");
      decryptionCipher.init(Cipher.DECRYPT_MODE, encryptionKey);
      cipherInputStream = new CipherInputStream(gzipInputStream, decryptionCipher);

      return builder.parse(cipherInputStream);
    } catch (GeneralSecurityException ex) {
      throw new WrappedException("Xml Load Exception", ex);
    } catch (Exception ex) {
      throw new DataException("Xml Parse Exception", ex);
    } finally {
      closeQuietly(cipherInputStream);
      closeQuietly(gzipInputStream);
      closeQuietly(inputStream);
    }
  }

  public static Element findChildElement(Node parent, String elemName) {
    // Returns the first direct child element whose node name matches, or null; grandchildren are
    // not searched, and a namespace prefix counts as part of the name.
    Element foundElement = null;
    NodeList children = parent.getChildNodes();

    for (int index = 0; index < children.getLength(); index++) {
      Node thisChild = children.item(index);
      if ((Node.ELEMENT_NODE == thisChild.getNodeType()) && elemName.equals(thisChild.getNodeName())) {
        foundElement = (Element) thisChild;
        break;
      }
    }
    return foundElement;
  }

  public static Element[] findChildElements(Node parent, String elemName) {
    // Collects every matching direct child element in document order and returns an empty array
    // when there are none.
    List<Element> foundHits = new LinkedList<Element>();
    NodeList children = parent.getChildNodes();

    for (int index = 0; index < children.getLength(); index++) {
      Node thisChild = children.item(index);
      if ((Node.ELEMENT_NODE == thisChild.getNodeType()) && elemName.equals(thisChild.getNodeName())) {
        foundHits.add((Element) thisChild);
      }
    }

    return foundHits.toArray(new Element[foundHits.size()]);
  }
  //endregion

  AppUtils left;
  AppUtils right;
  AppSettings options;
  int depth;
  int width;
  int height;
  int offset;
  int count;
  ArrayList items;
}
