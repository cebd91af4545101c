/*
 * Stand-in for Oracle's SAAJ message factory
 * oracle.j2ee.ws.saaj.soap.MessageFactoryImpl, which no public registry
 * serves: a SOAP 1.1 javax.xml.soap.MessageFactory handing on to saaj-impl.
 */
package oracle.j2ee.ws.saaj.soap;

import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;

public class MessageFactoryImpl extends SOAPMessageFactory1_1Impl
{
}
