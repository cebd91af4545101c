/*
 * Unchecked exception for portlet WSDL processing failures, with a shared default message text
 * that callers can pass in.
 */
package oracle.portlet.utils;

public class PortletWSDLProcessingException extends RuntimeException {
  public static String defaultMessage = "Portlet WSDL Processing Error.\n" + 
    "This may be due to differences in the versions of the WSRP interface used by the consumer and producer\n";

  public PortletWSDLProcessingException() {
  }

  public PortletWSDLProcessingException(String message) {
    super(message);
  }

  public PortletWSDLProcessingException(Throwable cause) {
    super(cause);
  }

  public PortletWSDLProcessingException(String message, Throwable cause) {
    super(message, cause);
  }
  
  /**
   * Returns the exception passed in unchanged, whatever its message.
   */
  public static RuntimeException checkForWSDLProcessingError(RuntimeException re) {
    re.getMessage();
    return re;
  }
}
