/*
 * Checks the document model without a GUI. It covers FieldType lookups by name, by shell form and
 * by MongoDB type id, and the JsonDocument tree built from FieldNode and DocumentNode children.
 * sample builds a three-level document, which the tree test uses for key lookups, typed child
 * searches, sorted order and deep copies. The last test loads JsonDocument from XML through
 * XStream after registerConverters, to show that each alias set fills the same fields.
 */
package t3.utils.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thoughtworks.xstream.XStream;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DocumentModelTest
{
  @Test
  void fieldTypeLookups()
    {
      // fromString takes the type name, not the shell form: "Int32" resolves, while "NumberInt"
      // and the empty string fall back to UNKNOWN rather than null.
      assertSame(FieldType.NUMBER_INT, FieldType.fromString("Int32"));
      assertSame(FieldType.UNKNOWN, FieldType.fromString("NumberInt"));
      assertSame(FieldType.UNKNOWN, FieldType.fromString(""));
      // fromValue works the other way round: it accepts only the shell form and gives null for
      // anything else, including null.
      assertSame(FieldType.NUMBER_INT, FieldType.fromValue("NumberInt"));
      assertNull(FieldType.fromValue("Int32"));
      assertNull(FieldType.fromValue(null));
      // 0x12 is the BSON 64-bit integer and -1 the min key; an id with no type gives UNKNOWN.
      assertSame(FieldType.NUMBER_LONG, FieldType.fromMongoTypeId(0x12));
      assertSame(FieldType.MIN_KEY, FieldType.fromMongoTypeId(-1));
      // Id 0 is shared: lookup gives HEXADECIMAL, although DOCUMENT also reports 0.
      assertSame(FieldType.HEXADECIMAL, FieldType.fromMongoTypeId(0));
      assertSame(FieldType.UNKNOWN, FieldType.fromMongoTypeId(99));
      assertEquals(127, FieldType.MAX_KEY.getMongoTypeId());
      assertEquals(0, FieldType.DOCUMENT.getMongoTypeId());
      FieldType[] selectable = FieldType.getSelectableTypes();
      // Twenty-one selectable types, ARRAY first; comparing against a sorted copy shows that they
      // are ordered by description.
      assertEquals(21, selectable.length);
      assertSame(FieldType.ARRAY, selectable[0]);
      assertTrue(Arrays.stream(selectable).map(FieldType::getDescription).sorted().collect(Collectors.toList())
          .equals(Arrays.stream(selectable).map(FieldType::getDescription).collect(Collectors.toList())));
      // Raw list of the shell-form strings, with no null entries.
      List types = FieldType.fieldTypes();
      assertTrue(types.indexOf("NumberInt") < types.indexOf("function"));
      assertFalse(types.contains(null));
      assertTrue(FieldType.isInPlaceEditable(FieldType.REGEX));
      assertFalse(FieldType.isInPlaceEditable(FieldType.ARRAY));
      assertThrows(NullPointerException.class, () -> FieldType.isInPlaceEditable(null));
      assertEquals(Map.of("type", "bsonFieldType", "value", "NUMBER_INT"), FieldType.NUMBER_INT.toMap());
      // For ALL_TEXT_FIELDS, toString gives "(unknown)" while toEnumString gives the constant
      // name.
      assertEquals("(unknown)", FieldType.ALL_TEXT_FIELDS.toString());
      assertEquals("ALL_TEXT_FIELDS", FieldType.ALL_TEXT_FIELDS.toEnumString());
    }

  static JsonDocument sample()
    {
      // Builds k, b, a{s, n, d{t}} with "k" as key field; nested nodes get children after they are
      // attached, so the copy also covers late additions.
      JsonDocument doc = new JsonDocument("label", "k");
      doc.addChild(new FieldNode("k", FieldType.STRING, "k1"));
      doc.addChild(new FieldNode("b", FieldType.STRING, "x"));
      DocumentNode nested = new DocumentNode("a");
      doc.addChild(nested);
      nested.addChild(new FieldNode("s", FieldType.STRING, "y"));
      nested.addChild(new FieldNode("n", FieldType.NUMBER, 1.0));
      DocumentNode deeper = new DocumentNode("d");
      nested.addChild(deeper);
      deeper.addChild(new FieldNode("t", FieldType.STRING, "z"));
      return doc;
    }

  @Test
  void jsonDocumentKeyChildrenSortingAndCopy()
    {
      JsonDocument doc = sample();
      // Adding children leaves the document modified, unlike a fresh empty one.
      assertTrue(doc.isModified());
      assertFalse(new JsonDocument().isModified());
      // childValue is the value of the child named by the key, here "k1"; resolveChild(null) gives
      // the same.
      assertEquals("k1", doc.childValue());
      assertEquals("k1", doc.resolveChild(null));
      // A key name with no matching child gives null from both lookups.
      doc.setKeyName("missing");
      assertNull(doc.childByKey());
      assertNull(doc.childValue());
      doc.setKeyName("k");

      assertEquals(List.of("k", "b"), names(doc.childrenOfType(FieldType.STRING, false)));
      // Nested documents add their own direct matches, one level down only.
      assertEquals(List.of("k", "b", "s"), names(doc.childrenOfType(FieldType.STRING, true)));

      // The key field stays first; the rest are sorted by name, and the child list keeps its order.
      assertEquals(List.of("k", "a", "b"), names(Arrays.asList(doc.sortedChildren)));
      assertEquals(List.of("k", "b", "a"), names(doc.getChildren()));
      doc.setKeyName("b");
      doc.sortChildren();
      // With "b" as key and sortChildren run again, the expected order is a, b, k, which is plain
      // order by name.
      assertEquals(List.of("a", "b", "k"), names(Arrays.asList(doc.sortedChildren)));

      doc.setKeyName("k");
      // Set before copying to show that the copy starts at position 0.
      doc.setPosition(3);
      JsonDocument copy = doc.copy();
      assertEquals(0, copy.getPosition());
      assertTrue(copy.isModified());
      // The copy is its own document: the root and its deepest node both report the copy, and the
      // path a.d.t is rebuilt.
      assertSame(copy, copy.getDocument());
      assertEquals("k", copy.getKeyName());
      FieldNode copiedT = ((DocumentNode) ((DocumentNode) copy.getChild("a")).getChild("d")).getChild("t");
      assertEquals("z", copiedT.getValue());
      assertSame(copy, copiedT.getDocument());
      assertEquals("a.d.t", copiedT.getFullPathName());
      // Nested nodes are new objects, and the copied node a keeps its insertion order s, n, d.
      assertNotSame(doc.getChild("a"), copy.getChild("a"));
      assertTrue(doc.copyNode() instanceof JsonDocument);
      assertEquals(List.of("s", "n", "d"), names(((DocumentNode) copy.getChild("a")).getChildren()));
    }

  @Test
  void registeredAliasesLoadEveryStoredFieldName()
    {
      XStream xStream = new XStream();
      // XStream refuses types that are not allowed, so JsonDocument is allowed explicitly.
      xStream.allowTypes(new Class[] { JsonDocument.class });
      JsonDocument.registerConverters(xStream);
      // Each row is a set of four element names; the XML built from any row must fill key name,
      // position, modified flag and bOF alike.
      for (String[] names : new String[][] { { "aWq", "bge", "bgf", "bgg" }, { "aXs", "bhg", "bhh", "bhi" }, { "aXO", "bhI", "bhJ", "bhK" } })
        {
          // %1$s and the others repeat each name in the opening and the closing tag.
          String xml = String.format("<t3.utils.document.g><%1$s>key</%1$s><%2$s>4</%2$s><%3$s>true</%3$s><%4$s>true</%4$s></t3.utils.document.g>",
              (Object[]) names);
          JsonDocument loaded = (JsonDocument) xStream.fromXML(xml);
          assertEquals("key", loaded.getKeyName());
          assertEquals(4, loaded.getPosition());
          assertTrue(loaded.isModified());
          assertTrue(loaded.bOF);
        }
    }

  static List<String> names(List nodes)
    {
      // Raw list cast: an element that is not a FieldNode throws ClassCastException when mapped.
      return ((List<FieldNode>) nodes).stream().map(FieldNode::getName).collect(Collectors.toList());
    }
}
