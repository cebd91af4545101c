/*
 * Renders a DOM subtree as indented text. Each node gets a line with its name and value, followed
 * by one line per attribute and then its children, recursively, each level two spaces deeper.
 */
package oracle.portlet.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//-----------------------------------------------------------------------------
public class DomUtils
{
    private static final String CLASS_NAME = DomUtils.class.getName();

    //-----------------------------------------------------------------------------
    public static String nodeToString(
        Node node )
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter( sw );

        // The root starts with an empty indent.
        printNode( pw, "", node );

        return sw.toString();
    }

    //-----------------------------------------------------------------------------
    public static void printNode(
        PrintWriter out,
        String      indent,
        Node        node )
    {
        // A null node prints a single <null> line, so nodeToString(null) returns that line rather
        // than throwing.
        if ( node == null ) {
            out.println( indent + "<null>" );
            return;
        }

        //---Print this node.
        out.println( indent + "node: " + node.getNodeName() + " = " + node.getNodeValue() );

        //---Print attributes.
        NamedNodeMap map = node.getAttributes();
        // Only element nodes have a non-null attribute map, and their attributes are printed
        // before any child.
        if ( map != null )
        {
            int size = map.getLength();

            for ( int i = 0; i < size; i++ )
            {
                Node child = map.item( i );
                out.println( indent + "  attribute: " + child.getNodeName() + " = " + child.getNodeValue() );
            }
        }

        //---For each child, recurse
        NodeList list = node.getChildNodes();

        int size = list.getLength();

        for ( int i = 0; i < size; i++ )
        {
            Node child = list.item( i );
            // Recursion depth equals tree depth, so a grandchild line starts four spaces further
            // in than the root's.
            printNode( out, indent + "  ", child );
        }
    }
}
