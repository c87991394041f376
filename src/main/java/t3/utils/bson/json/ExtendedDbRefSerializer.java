/*
 * Writes a DBRef or a BsonDbPointer in shell DBRef form, each part through the delegate with the
 * same mode.
 */
package t3.utils.bson.json;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;

import t3.utils.WriterMode;

class ExtendedDbRefSerializer extends RefSerializerBase
{
  ExtendedDbRefSerializer(SerializerContext reference)
    {
      super(reference);
    }

  @Override
  public void write(final Object obj, StringBuilder buf, WriterMode mode)
    {
      // Shell form DBRef("coll", id) or DBRef("coll", id, "db"); a pointer's namespace splits at
      // its first dot.
      String ref;
      Object id;
      String db = null;
      if (obj instanceof DBRef)
        {
          DBRef dbRef = (DBRef) obj;
          ref = dbRef.getCollectionName();
          id = dbRef.getId();
          db = dbRef.getDatabaseName();
        }
      else
        {
          // Any other type throws ClassCastException here.
          BsonDbPointer pointer = (BsonDbPointer) obj;
          String ns = pointer.getNamespace();
          // "shop.users" gives collection "users" in database "shop"; "a.b.c" gives "b.c" in "a";
          // no dot leaves the database null.
          int dot = ns.indexOf('.');
          ref = dot < 0 ? ns : ns.substring(dot + 1);
          db = dot < 0 ? null : ns.substring(0, dot);
          id = pointer.getId();
        }
      append(buf, "DBRef(");
      delegate.write(ref, buf, mode);
      append(buf, ", ");
      delegate.write(id, buf, mode);
      // A DBRef without a database name, or a namespace without a dot, gives the two-argument
      // form.
      if (db != null)
        {
          append(buf, ", ");
          delegate.write(db, buf, mode);
        }
      append(buf, ")");
    }
}
