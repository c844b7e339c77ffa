/*
 * Defines a fixed set of recipe component config item ids, each a code string paired with an
 * explicit ordinal, and publishes them to RecipeComponentConfigItemIdFw. As the class initializes,
 * each constant's constructor records it in a shared insertion-ordered code-to-id map. The static
 * block then hands that map, together with COMMON and DEFAULT, to
 * RecipeComponentConfigItemIdFw.initialize. Other code turns a code back into its constant through
 * RecipeComponentConfigItemIdFw.fromCode, so that lookup works only once this class has been
 * loaded. The class is final and its constructor private, so the constants below are its only
 * instances.
 */
package com.draratro.csx.sagent.recipe.common.api.component_config;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** <b>NOTE</b>: Don't inherit from this class. */
public final class RecipeComponentConfigItemId extends ComponentConfigItemId {

  /**
   * This map must stay declared above the constants. Static initializers run in textual order and
   * each constructor below puts into this map, so a map declared later would still be null when
   * the first constant is built. LinkedHashMap keeps declaration order, so iterating it yields
   * COMMON first and CAFEASSIST last. A second constant reusing a code would replace the earlier
   * entry for that code.
   */
  protected static final Map<String, ComponentConfigItemId> sCodeToId =
      new LinkedHashMap<String, ComponentConfigItemId>();

  /**
   * The ordinal passed here is stored as given, not taken from declaration position. COMMON and
   * DEFAULT, with ordinals 1 and 2, are the two ids handed to the framework as its common and
   * default ids.
   */
  public static final ComponentConfigItemId COMMON = new RecipeComponentConfigItemId("common", 1);

  public static final ComponentConfigItemId DEFAULT = new RecipeComponentConfigItemId("default", 2);

  public static final ComponentConfigItemId MESSAGE = new RecipeComponentConfigItemId("message", 3);
  public static final ComponentConfigItemId CAMERAEX = new RecipeComponentConfigItemId("cameraex", 4);

  public static final ComponentConfigItemId PHONE = new RecipeComponentConfigItemId("phone", 5);

  public static final ComponentConfigItemId SNS = new RecipeComponentConfigItemId("sns", 6);
  public static final ComponentConfigItemId APPLAUNCH = new RecipeComponentConfigItemId("applaunch", 7);

  public static final ComponentConfigItemId WEBSEARCH = new RecipeComponentConfigItemId("websearch", 8);
  public static final ComponentConfigItemId ALBUM = new RecipeComponentConfigItemId("album", 9);
  public static final ComponentConfigItemId COMMUNICATION = new RecipeComponentConfigItemId("communication", 10);
  public static final ComponentConfigItemId MPLAYER = new RecipeComponentConfigItemId("mplayer", 11);
  public static final ComponentConfigItemId TRAIN = new RecipeComponentConfigItemId("train", 12);

  public static final ComponentConfigItemId SHIRITORI = new RecipeComponentConfigItemId("shiritori", 13);
  public static final ComponentConfigItemId TEST = new RecipeComponentConfigItemId("test", 14);
  public static final ComponentConfigItemId TEST2 = new RecipeComponentConfigItemId("test2", 15);
  public static final ComponentConfigItemId TEST3 = new RecipeComponentConfigItemId("test3", 16);
  public static final ComponentConfigItemId SCHEDULE = new RecipeComponentConfigItemId("schedule", 17);

  public static final ComponentConfigItemId TVS = new RecipeComponentConfigItemId("tvs", 18);
  public static final ComponentConfigItemId WEATHER = new RecipeComponentConfigItemId("weather", 19);
  public static final ComponentConfigItemId GREETING = new RecipeComponentConfigItemId("greeting", 20);
  public static final ComponentConfigItemId MAP = new RecipeComponentConfigItemId("map", 21);
  public static final ComponentConfigItemId CLOCK = new RecipeComponentConfigItemId("clock", 22);

  public static final ComponentConfigItemId BATTERYCHECK = new RecipeComponentConfigItemId("batterycheck", 23);
  public static final ComponentConfigItemId FINDPHONE = new RecipeComponentConfigItemId("findphone", 24);
  public static final ComponentConfigItemId HELP = new RecipeComponentConfigItemId("help", 25);
  /**
   * Ordinals are not a dense sequence: HELP is 25 and ADDRESSBOOK is 28, so an ordinal is not a
   * count of the constants declared before it.
   */
  public static final ComponentConfigItemId ADDRESSBOOK = new RecipeComponentConfigItemId("addressbook", 28);
  public static final ComponentConfigItemId TODO = new RecipeComponentConfigItemId("todo", 29);

  public static final ComponentConfigItemId DEVICECONTROL = new RecipeComponentConfigItemId("devicecontrol", 30);
  public static final ComponentConfigItemId NEWS = new RecipeComponentConfigItemId("news", 31);
  public static final ComponentConfigItemId MEMO = new RecipeComponentConfigItemId("memo", 32);
  public static final ComponentConfigItemId AREAGUIDE = new RecipeComponentConfigItemId("areaguide", 33);

  public static final ComponentConfigItemId FORTUNE = new RecipeComponentConfigItemId("fortune", 34);

  public static final ComponentConfigItemId TAXI = new RecipeComponentConfigItemId("taxi", 35);

  public static final ComponentConfigItemId STOCKINFO = new RecipeComponentConfigItemId("stockinfo", 36);

  public static final ComponentConfigItemId VOICEMESSAGE = new RecipeComponentConfigItemId("voicemessage", 37);
  public static final ComponentConfigItemId VIDEOCHAT = new RecipeComponentConfigItemId("videochat", 38);
  public static final ComponentConfigItemId CYCLING = new RecipeComponentConfigItemId("cycling", 39);
  public static final ComponentConfigItemId ROADINFO = new RecipeComponentConfigItemId("roadinfo", 40);
  public static final ComponentConfigItemId FOOD = new RecipeComponentConfigItemId("food", 41);

  public static final ComponentConfigItemId GARDEN = new RecipeComponentConfigItemId("garden", 42);
  public static final ComponentConfigItemId RUNNING = new RecipeComponentConfigItemId("running", 43);
  public static final ComponentConfigItemId FAMILY = new RecipeComponentConfigItemId("family", 44);
  public static final ComponentConfigItemId KAMISHIBAI = new RecipeComponentConfigItemId("kamishibai", 45);
  public static final ComponentConfigItemId URANAI = new RecipeComponentConfigItemId("uranai", 46);
  public static final ComponentConfigItemId MORNING = new RecipeComponentConfigItemId("morning", 47);
  public static final ComponentConfigItemId QUIZ = new RecipeComponentConfigItemId("quiz", 48);
  public static final ComponentConfigItemId PROJECTOR = new RecipeComponentConfigItemId("projector", 49);
  public static final ComponentConfigItemId ALARMEVENT = new RecipeComponentConfigItemId("alarmevent", 50);
  public static final ComponentConfigItemId OOYEVENT = new RecipeComponentConfigItemId("ooyevent", 51);
  public static final ComponentConfigItemId OOYGREETING = new RecipeComponentConfigItemId("ooygreeting", 52);
  public static final ComponentConfigItemId OOY = new RecipeComponentConfigItemId("ooy", 53);
  public static final ComponentConfigItemId NOTIFICATION = new RecipeComponentConfigItemId("notification", 54);
  public static final ComponentConfigItemId KNOWLEDGE = new RecipeComponentConfigItemId("knowledge", 55);
  public static final ComponentConfigItemId SUMMARYINFO = new RecipeComponentConfigItemId("summaryinfo", 56);
  public static final ComponentConfigItemId ASUNAGREETING = new RecipeComponentConfigItemId("asunagreeting", 57);
  public static final ComponentConfigItemId SKYPE = new RecipeComponentConfigItemId("skype", 58);
  public static final ComponentConfigItemId SHOP = new RecipeComponentConfigItemId("shop", 59);
  public static final ComponentConfigItemId MEGUMIGREETING = new RecipeComponentConfigItemId("megumigreeting", 60);
  /**
   * From here the ordinals move into separate ranges: 1000 and 1001 for these two, and 2000 to
   * 2004 for the cafe group.
   */
  public static final ComponentConfigItemId OOYLIKO = new RecipeComponentConfigItemId("ooyliko", 1000);
  public static final ComponentConfigItemId OOYKMEGUMI = new RecipeComponentConfigItemId("ooykmegumi", 1001);

  public static final ComponentConfigItemId CAFE = new RecipeComponentConfigItemId("cafe", 2000);
  public static final ComponentConfigItemId CAFEMESSAGE = new RecipeComponentConfigItemId("cafemessage", 2001);
  public static final ComponentConfigItemId CAFEGREETING = new RecipeComponentConfigItemId("cafegreeting", 2002);
  public static final ComponentConfigItemId CAFEWATSON = new RecipeComponentConfigItemId("cafewatson", 2003);
  public static final ComponentConfigItemId CAFEASSIST = new RecipeComponentConfigItemId("cafeassist", 2004);

  static {
    // Static blocks run in textual order together with the field initializers, so this runs after
    // every constant above has been constructed and the registered map is already complete.
    initialize();
  }

  public static void initialize() {
    // Passes the map itself, not a copy, so RecipeComponentConfigItemIdFw keeps a reference to
    // this class's registry. Calling initialize again just stores the same three references once
    // more.
    RecipeComponentConfigItemIdFw.initialize(COMMON, DEFAULT, sCodeToId);
  }

  private RecipeComponentConfigItemId(String code, int ordinal) {
    super(code);
    // Registers this instance under its code as it is built. Because this happens during static
    // initialization, the map fills without any separate registration step.
    sCodeToId.put(code, this);
    mOrdinal = ordinal;
  }

  /** @deprecated Do not use this method. For internal use only. */
  @Override
  @Deprecated
  public int ordinal() {
    // Returns the explicit value given to the constructor, not the constant's position among the
    // declarations; for example, CAFE gives 2000.
    return mOrdinal;
  }

  /** @deprecated For internal use only. */
  @Deprecated
  private int mOrdinal;

  @Override
  public String toString() {
    // Upper-cases the code with Locale.US so the result does not depend on the default locale; for
    // example, the code cafewatson prints as CAFEWATSON.
    return getCode().toUpperCase(Locale.US);
  }

}
