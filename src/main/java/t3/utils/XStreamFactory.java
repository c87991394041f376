/*
 * Builds a fresh, configured XStream on each call.
 */
package t3.utils;

import com.thoughtworks.xstream.XStream;

import t3.common.license.LicenseMapConverter;
import t3.utils.document.JsonDocument;

/**
 * The XStream the program stores its state with: the project's own types are allowed, the licence
 * state goes through LicenseMapConverter, and JsonDocument's stored names are registered.
 */
public class XStreamFactory
{
  public static XStream create()
    {
      XStream xStream = new XStream();
      // "**" matches subpackages at any depth, so every class under t3 and app may be
      // deserialized.
      xStream.allowTypesByWildcard(new String[] { "t3.**", "app.**" });
      xStream.registerConverter(new LicenseMapConverter(xStream.getMapper()));
      JsonDocument.registerConverters(xStream);
      return xStream;
    }
}
