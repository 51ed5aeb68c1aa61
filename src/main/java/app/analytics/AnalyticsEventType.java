/*
 * Lists the analytics event kinds, each holding the string it is sent as. The SerializedName on
 * each constant repeats that string, so Gson output and getValue agree. getEntries returns a
 * Kotlin EnumEntries list built once from values().
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import com.google.gson.annotations.SerializedName;

/**
 * Event types, each with the value it is serialized as.
 */
public enum AnalyticsEventType {
  @SerializedName("landed_on_site")
  LandedOnApp("landed_on_site"),
  @SerializedName("access_any_page_on_website")
  AccessAnyPageOnApp("access_any_page_on_website"),
  @SerializedName("clicked")
  Clicked("clicked"),
  @SerializedName("performs_custom_action")
  PerformedCustomAction("performs_custom_action"),
  @SerializedName("restart")
  Restart("restart");


  private static final EnumEntries<AnalyticsEventType> entries = EnumEntriesKt.enumEntries(values());
  private final String value;


  AnalyticsEventType(String value) {
    this.value = value;
  }

  public static EnumEntries<AnalyticsEventType> getEntries() {
    return entries;
  }

  public final String getValue() {
    return value;
  }
}
