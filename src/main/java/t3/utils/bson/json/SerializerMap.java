/*
 * Dispatches each value to the serializer registered for its class, and is itself a serializer, so
 * it can sit at the root of a set. Each serializer added through put receives this map's
 * WriterState, so indent, offsets, steps and layout are common to the set. Lookup tries the class
 * and its superclasses, then registered interfaces.
 */
package t3.utils.bson.json;

import java.util.HashMap;
import java.util.Map;

import t3.utils.WriterMode;
import t3.utils.bson.json.config.Layout;

public class SerializerMap extends ValueSerializer
{
  /**
   * Keys are classes, plus a null key for null values, which HashMap permits.
   */
  private Map serializers = new HashMap(10);

  public SerializerMap()
    {
      serializers.put(null, new NullSerializer(this));
    }

  public void put(final Class type, SerializerContext serializer)
    {
      // The serializer keeps the state object it is given here, so register only after this map's
      // state is settled.
      serializer.setState(getState());
      serializers.put(type, serializer);
    }

  /**
   * Applies the preset's layout to the state this map shares with its serializers.
   */
  public void setLayout(final Layout layout)
    {
      getState().setLayout(layout);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      SerializerContext serializer = findSerializer(obj);
      if (serializer == null)
        {
          // An unmatched type produces a quoted placeholder naming the class rather than an
          // exception.
          append(buf, "\"(cannot serialize type " + obj.getClass() + ")\"");
          return;
        }
      serializer.write(obj, buf, mode);
    }

  private SerializerContext findSerializer(Object obj)
    {
      Class clazz = (obj != null) ? obj.getClass() : null;
      // walk up the class hierarchy looking for a registered serializer
      do
      {
        SerializerContext serializer = (SerializerContext) serializers.get(clazz);
        if (serializer != null)
          {
            if (obj != null && clazz != obj.getClass())
            {
              serializers.put(clazz, serializer);
            }
            return serializer;
          }
        clazz = clazz.getSuperclass();
      }
      while (clazz != Object.class);

      // otherwise use a serializer registered for an interface the object implements
      for (Object entry : serializers.entrySet())
        {
          // A HashMap has no defined order, so when several registered interfaces match, which one
          // wins does not follow registration order.
          Map.Entry<Class, SerializerContext> ent = (Map.Entry<Class, SerializerContext>) entry;
          Class cls = ent.getKey();
          if (cls != null)
          {
            if (cls.isInterface())
            {
              if (cls.isInstance(obj))
              {
                SerializerContext serializer = ent.getValue();
                // Cached under the concrete class so its next lookup succeeds on the first step.
                serializers.put(obj.getClass(), serializer);
                return serializer;
              }
            }
          }
        }
      return null;
    }
}
