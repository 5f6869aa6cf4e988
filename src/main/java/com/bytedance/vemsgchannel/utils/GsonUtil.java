/*
 * Converts between JSON and objects through one shared Gson instance. The parse methods print the
 * stack trace and return null on failure instead of throwing, so callers must check for null.
 */
package com.bytedance.vemsgchannel.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class GsonUtil
{
  private static Gson gson = new Gson();

  /**
   * Only JsonSyntaxException is caught here; other runtime exceptions from Gson reach the caller.
   */
  public static <T> T fromJson(String json, Class<T> cls)
  {
    try
    {
      return gson.fromJson(json, cls);
    }
    catch (JsonSyntaxException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static <T> T fromJson(String json, Type type)
  {
    try
    {
      return gson.fromJson(json, type);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static <T> T fromJson(InputStream json, Class<T> cls)
  {
    try
    {
      JsonReader reader = new JsonReader(new InputStreamReader(json));
      // Primitives.wrap turns a primitive class such as int.class into Integer.class, so the cast
      // succeeds on the boxed value Gson returns.
      return Primitives.wrap(cls).cast(gson.fromJson(reader, cls));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static <T> String toJson(T object)
  {
    return gson.toJson(object);
  }
}
