/*
 * Turns a list of entity characteristics into view handlers, choosing each handler class from the
 * characteristic's value type and building it by reflection. Characteristics with a value list
 * always get ValueListCharactViewHandler; the rest are looked up in a lazily filled map from type
 * name to class. Entries that cannot be resolved or constructed are logged and skipped, so the
 * returned list can be shorter than the input but keeps its order.
 */
package com.zallevia.touch.android.utils;

import com.zallevia.touch.android.charact.BooleanCharactViewHandler;
import com.zallevia.touch.android.charact.CharactViewHandler;
import com.zallevia.touch.android.charact.DateCharactViewHandler;
import com.zallevia.touch.android.charact.DateTimeCharactViewHandler;
import com.zallevia.touch.android.charact.NumericCharactViewHandler;
import com.zallevia.touch.android.charact.TextCharactViewHandler;
import com.zallevia.touch.android.charact.ValueListCharactViewHandler;
import com.zallevia.touch.domain.Charact;
import com.zallevia.touch.domain.EntityCharact;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharactViewHandlerUtils {

  public static final String EMPTY_VALUE           = "";
  public static final String TYPE_AMOUNT           = "AMOUNT";
  public static final String TYPE_DESCRIPTION      = "DESCRIPTION";
  public static final String TYPE_QUANTITY         = "QUANTITY";
  public static final String TYPE_NUM              = "NUM";
  public static final String TYPE_COMMENT          = "COMMENT";
  public static final String TYPE_BOOLEAN          = "BOOLEAN";
  public static final String TYPE_ALPHA            = "ALPHA";
  public static final String TYPE_DATE             = "DATE";
  public static final String TYPE_DATE_TIME        = "DATETIME";
  public static String       MANDATORY_LABEL       = "*";

  /**
   * Prefixes the mandatory marker: formatLabel("Date", true) gives "*Date", and with false the
   * label is returned as is.
   */
  public static String formatLabel(String label, boolean isMandatory) {
    return isMandatory ? MANDATORY_LABEL + label : label;
  }

  private static Map<String, Class<? extends CharactViewHandler>> map;

  /**
   * Built on first use and kept in the static field; several type names share a class, for example
   * AMOUNT, QUANTITY and NUM all map to NumericCharactViewHandler.
   */
  private static Map<String, Class<? extends CharactViewHandler>> getFieldCharactViewHandlerMap() {
    if (map == null) {
      map = new HashMap<String, Class<? extends CharactViewHandler>>();

      // The literal has the same value as TYPE_BOOLEAN.
      map.put("BOOLEAN", BooleanCharactViewHandler.class);

      map.put(TYPE_AMOUNT, NumericCharactViewHandler.class);
      map.put(TYPE_QUANTITY, NumericCharactViewHandler.class);

      map.put(TYPE_DESCRIPTION, TextCharactViewHandler.class);
      map.put(TYPE_NUM, NumericCharactViewHandler.class);
      map.put(TYPE_ALPHA, TextCharactViewHandler.class);
      map.put(TYPE_COMMENT, TextCharactViewHandler.class);

      map.put(TYPE_DATE, DateCharactViewHandler.class);
      map.put(TYPE_DATE_TIME, DateTimeCharactViewHandler.class);
    }

    return map;
  }

  public static List<CharactViewHandler> createListCharactViewHandler(CharactViewHandler.CharactViewHandlerListener listener,
                                                                      List<EntityCharact> listCharact,
                                                                      boolean editable) {
    List<CharactViewHandler> list = new ArrayList<CharactViewHandler>();

    for (EntityCharact charact : listCharact) {
      // A characteristic whose Charact object is not loaded has no type to map, so it is logged by
      // id and left out.
      if (charact.charact == null) {
        Log.e("CARLTouch", "L'objet Charact d'identifiant : " + charact.charactId + " n'est pas connu.");
        continue;
      }

      Class<? extends CharactViewHandler> c = getCharactViewHandlerClass(charact.charact);
      if (c == null) {
        Log.e("CARLTouch", "Value type : " + charact.charact.valueType + " not known.");
        continue;
      }

      try {
        // Every handler class must declare a public constructor taking the listener, the
        // EntityCharact and the editable flag, in that order; getConstructor finds only public
        // ones.
        Constructor<? extends CharactViewHandler> constr = c
            .getConstructor(new Class<?>[] {CharactViewHandler.CharactViewHandlerListener.class, EntityCharact.class, boolean.class});
        // Exceptions thrown inside the handler's constructor arrive wrapped in
        // InvocationTargetException and are logged like the other failures.
        CharactViewHandler viewHandler = constr.newInstance(new Object[] {listener, charact, editable});
        list.add(viewHandler);
      } catch (NoSuchMethodException e) {
        Log.e("CARLTouch", e.getMessage(), e);
      } catch (IllegalArgumentException e) {
        Log.e("CARLTouch", e.getMessage(), e);
      } catch (InstantiationException e) {
        Log.e("CARLTouch", e.getMessage(), e);
      } catch (IllegalAccessException e) {
        Log.e("CARLTouch", e.getMessage(), e);
      } catch (InvocationTargetException e) {
        Log.e("CARLTouch", e.getMessage(), e);
      } catch (NullPointerException e) {
        Log.e("CARLTouch", "The value is unknown : " + charact.charact.valueType, e);
      }
    }

    return list;
  }

  private static Class<? extends CharactViewHandler> getCharactViewHandlerClass(Charact charact) {
    // A value list wins over valueType; an unmapped type yields null, which the caller logs and
    // skips.
    return charact.valueList != null ?
      ValueListCharactViewHandler.class :
      getFieldCharactViewHandlerMap().get(charact.valueType);
  }
}
