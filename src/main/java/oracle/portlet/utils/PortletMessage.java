/*
 * Contract for a message that renders itself, optionally for a locale, and exposes its key and
 * parameters.
 */
package oracle.portlet.utils;

import java.util.Locale;

public interface PortletMessage {

  public abstract String toString();

  public abstract String toString(Locale locale);

  public abstract String getKey();

  public abstract Object[] getParams();
}
