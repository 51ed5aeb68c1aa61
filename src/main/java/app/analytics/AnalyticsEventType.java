package app.analytics;

import enums.EnumEntries;
import enums.EnumEntriesKt;
import json.JsonName;

/**
 * Event types, each with the value it is serialized as.
 */
public enum AnalyticsEventType {
  /**
   * Enum names differ from the wire text; keep each JsonName equal to its constructor value when
   * editing.
   */
  @JsonName("landed_on_site")
  LandedOnApp("landed_on_site"),
  @JsonName("access_any_page_on_website")
  AccessAnyPageOnApp("access_any_page_on_website"),
  @JsonName("clicked")
  Clicked("clicked"),
  @JsonName("performs_custom_action")
  PerformedCustomAction("performs_custom_action"),
  @JsonName("restart")
  Restart("restart");


  /**
   * Built once at class load, in declaration order.
   */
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
