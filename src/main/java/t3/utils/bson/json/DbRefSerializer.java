/*
 * Writes a DBRef or BsonDbPointer as an object with "$ref", "$id" and, when known, "$db" keys. The
 * collection name, id and database name are each passed back through the delegate, so the same
 * context formats them.
 */
package t3.utils.bson.json;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import t3.utils.WriterMode;

class DbRefSerializer extends RefSerializerBase
{
	DbRefSerializer(SerializerContext parent)
	{
		super(parent);
	}
	
	@Override
	public void write(Object obj, StringBuilder sb, WriterMode mode) 
	{
		String db = null;
		String ref = null;
		Object id;

		if (obj instanceof DBRef)
		{
			DBRef dbRef = (DBRef)obj;
			ref = dbRef.getCollectionName();
			id = dbRef.getId();
			db = dbRef.getDatabaseName();
		}
		else if (obj instanceof BsonDbPointer)
		{
			BsonDbPointer dbPointer = (BsonDbPointer)obj;
			
			// namespace is "database.collection" or just the collection
			String ns = dbPointer.getNamespace();
			// The split is at the first dot, so "shop.orders.old" gives database "shop" and
			// collection "orders.old". With no dot, db stays null.
			if (ns.contains("."))
			{
				db = ns.substring(0, ns.indexOf('.'));
				ref = ns.substring(ns.indexOf('.') + 1);
			}
			else
			{
				ref = ns;
			}
			
			id = dbPointer.getId(); 
		}
		else
		{
			// Other types are logged and nothing is appended to sb.
			Logger.warn("Invalid DBRef serialization: " + obj);
			return;
		}
	
		append(sb, "{ \"$ref\" : ");
		delegate.write(ref, sb, mode);
		
		append(sb, ", \"$id\" : ");
		delegate.write(id, sb, mode);
		
		// A DBRef whose database name is null, or a namespace without a dot, writes no $db key.
		if (db != null)
		{
			append(sb, ", \"$db\" : ");
			delegate.write(db, sb, mode);
		}
		
		append(sb, " }");
	}
}
