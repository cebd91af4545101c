/*
 * Walks an object graph by reflection, printing it as an indented tree and detecting circular
 * references. Each static entry point configures a fresh private BeanNavigator through chained
 * setters (METHODS or FIELDS mode, an optional PrintWriter, an optional Visitor) and then calls
 * traverse. During a run the navigator keeps an identity map that gives each composite object a
 * numeric id on its first visit, a stack of the objects currently being entered, and a shared
 * label prefix that container handlers set before each recursive call. Leaf values are printed
 * inline. Arrays, maps, collections, iterators and other beans are expanded, and a later visit to
 * the same instance prints only its id.
 */
package oracle.portlet.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

//-----------------------------------------------------------------------------
public class BeanUtils
{
    private static final String CLASS_NAME = BeanUtils.class.getName();

    //-----------------------------------------------------------------------------
    private static final int METHODS = 0;
    /**
     * In METHODS mode each bean is read through its no-argument getters; in FIELDS mode its
     * declared fields are read directly. getClassMembers throws IllegalArgumentException for any
     * other mode value.
     */
    private static final int FIELDS = 1;
    
    //-----------------------------------------------------------------------------
    public static String beanToString(
        Object bean )
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter( sw );

        // println flushes after every line, so the StringWriter holds the whole tree when
        // printBean returns.
        printBean( pw, bean );

        return sw.toString();
    }

    public static void printBean(
        PrintWriter out,
        Object      bean )
    {
        // Getter-based traversal with no visitor. A getter that throws is printed as the exception
        // text under its label, and the walk continues.
        new BeanNavigator( bean ).navigate( METHODS ).outputTo( out ).traverse();
    }

    public static void visitRefs(
        PrintWriter out,
        Object      bean,
        Visitor     v )
    {
        // Field-based traversal in which the visitor sees each bean before its fields are read and
        // can stop the descent into it.
        new BeanNavigator( bean ).navigate( FIELDS ).outputTo( out ).visitor( v ).traverse();
    }

    public static boolean hasCircularRefs(
        Object      bean )
    {
        // No writer is set, so println discards every line and only the circular-reference flag is
        // computed.
        BeanNavigator bn = new BeanNavigator( bean ).navigate( FIELDS ).traverse();
        return bn.hasCircularRefs();
    }
    
    public static boolean hasCircularRefs(
        PrintWriter out,
        Object      bean )
    {
        BeanNavigator bn = new BeanNavigator( bean ).navigate( FIELDS ).outputTo( out ).traverse();
        return bn.hasCircularRefs();
    }
    
    //-----------------------------------------------------------------------------
    public interface Visitor
    {
        /**
         * Called for a bean (an object not handled as a leaf, array, map, collection or iterator)
         * on its first visit only, before its members are read. Returning false skips the members.
         * Any exception thrown here is printed and treated like false.
         */
        public boolean visit(
            VisitorContext context );
    }

    //-----------------------------------------------------------------------------
    public static class VisitorContext
    {
        private Object      mObject;
        private PrintWriter mPrintWriter;
        /**
         * Holds the navigator's live path stack itself rather than a copy, so its contents reflect
         * the path at the moment they are read.
         */
        private Stack       mStack;

        public VisitorContext(
            Object      object,
            PrintWriter printWriter,
            Stack       stack )
        {
            mObject = object;
            mPrintWriter = printWriter;
            mStack = stack;
        }

        public Object getObject()
        {
            return mObject;
        }

        public PrintWriter getPrintWriter()
        {
            return mPrintWriter;
        }

        public Stack getStack()
        {
            return mStack;
        }

        /**
         * Lists the path from the root (bottom of the stack) to the current bean, one line per
         * element, each using that element's toString.
         */
        public String getStackAsString()
        {
            StringBuilder out = new StringBuilder();
            Iterator i = mStack.iterator();
            while ( i.hasNext() )
            {
                Object element = i.next();
                out.append( "class=" + element.getClass().getName() + " object=" + element + "\n" );
            }
            return out.toString();
        }
    }

    //-----------------------------------------------------------------------------
    private static class BeanNavigator
    {
        private static final String INITIAL_INDENT = "";
        /**
         * Method.invoke treats a null argument array as no arguments, which matches the
         * zero-parameter getters selected in processMethod.
         */
        private static final Object[] NO_PARAMETERS = null;
        
        private PrintWriter mOut;
        private Object      mRoot;
        /**
         * The label printed before the next node, e.g. "[3] " for the fourth collection element or
         * "[Name] " for getName. Containers overwrite it before each child.
         */
        private String      mPrefix = INITIAL_INDENT;
        /**
         * Holds the objects whose handlers are currently running. Each is pushed before its
         * handler and popped after it, and the stack is used for cycle checks and for error
         * messages.
         */
        private Stack       mPath = new Stack();

        private int     mNavigationType;
        private Visitor mVisitor;
        
        /**
         * Set whenever a repeat is judged circular and never cleared during the run.
         */
        private boolean mHasCircularRef;
        
        /**
         * Keyed by identity, so distinct but equal objects get separate ids and a repeat always
         * means the same instance.
         */
        private Map<Object, Data> mMap = new IdentityHashMap<Object, Data>();
        /**
         * Ids are handed out in first-visit order starting at 0. Leaves and repeats never use up
         * an id.
         */
        private long              mNextId = 0;
        
        //-----------------------------------------------------------------------------
        BeanNavigator(
          Object root )
        {
            mRoot = root;
        }
        
        //-----------------------------------------------------------------------------
        BeanNavigator outputTo(
            PrintWriter out )
        {
            mOut = out;
            return this;
        }

        //-----------------------------------------------------------------------------
        BeanNavigator navigate(
            int navigationType )
        {
            mNavigationType = navigationType;
            
            return this;
        }

        //-----------------------------------------------------------------------------
        BeanNavigator visitor(
            Visitor visitor )
        {
            mVisitor = visitor;
            
            return this;
        }

        //-----------------------------------------------------------------------------
        boolean hasCircularRefs()
        {
            return mHasCircularRef;
        }
        
        //-----------------------------------------------------------------------------
        BeanNavigator traverse()
        {
            // The root is printed with an empty indent and the initial empty prefix.
            processObject( mRoot, "" );
            
            return this;
        }
        
        //-----------------------------------------------------------------------------
        private Set processObject(
            Object    object,
            String    indent )
        {
            // Returns this object plus everything reached from it. Callers merge these sets, so
            // each composite's Data.references ends up holding its whole reachable set, leaves
            // included.
            Set refs = new HashSet();
            refs.add( object );
            
            //---Null
            if ( object == null )
                println( indent + mPrefix + "(null)" );
            //---Class
            else if ( object instanceof Class )
                println( indent + mPrefix + "(Class)" );
            //---ClassLoader
            else if ( object instanceof ClassLoader )
                println( indent + mPrefix + "(ClassLoader)" );
            //---GregorianCalendar
            else if (object instanceof GregorianCalendar)
                println( indent + mPrefix + ((GregorianCalendar) object).getTime().toString() );
            //---String
            else if ( object instanceof String )
                println( indent + mPrefix + '"' + object + '"' );
            //---Character
            else if ( object instanceof Character )
                println( indent + mPrefix + '\'' + object + '\'' );
            //---Locale
            else if ( object instanceof Locale )
                println( indent + mPrefix + "Locale '" + object + '\'' );
            //---Wrapper
            else if ( isWrapper( object ) )
                println( indent + mPrefix + object );
            //---Logger
            else if ( object.getClass().getName().indexOf( "Logger" ) > -1 )
                println( indent + mPrefix + "(Logger)" );
            //---TimeoutMonitor
            else if ( object.getClass().getName().indexOf( "TimeoutMonitor" ) > -1 )
                println( indent + mPrefix + "(TimeoutMonitor)" );
            //---InitialContext
            else if ( object.getClass().getName().equals( "javax.naming.InitialContext" ) )
                println( indent + mPrefix + "(InitialContext)" );
            else {
                //---Already been seen?
                String classname = object.getClass().getName();
                // A hit means this instance was entered before, so it is not expanded again.
                Data reference = mMap.get( object );
                if (reference != null) 
                {
                    // references is still null only while this instance's own handler is running,
                    // i.e. while it is on mPath, so meeting it now is a loop back to an ancestor.
                    boolean circle = false;
                    
                    // Circular if we haven't gone into it yet
                    if ( reference.references == null )
                        circle = true;
                    else
                    {
                        // Combine old and current references
                        refs.addAll( reference.references );
                        
                        // Traverse these references from this object. If we meet the current object
                        // again then we have a circle. We have the same problem if we only traverse
                        // the old references.
                        for ( Object r : refs )
                        {
                            // Here the earlier visit has finished, so the repeat is circular only
                            // if it, or anything recorded as reachable from it, is on the current
                            // path. Example: R reaches A and A reaches B; later R reaches C and C
                            // reaches A. The path is [R, C] and A's set is {A, B}, so no circle is
                            // reported.
                            if ( mPath.contains( r ) )
                                circle = true;
                        }
                    }
                    if ( circle )
                        mHasCircularRef = true;                        
                    // Prints e.g. "{4} (repeat) (circle)", or "{4} (repeat) " with a trailing
                    // space when no loop was found.
                    println( indent + mPrefix + "{" + reference.id + "} (repeat) " + (( circle ) ? "(circle)" : "") );
                }
                else
                {
                    String id = String.valueOf( mNextId++ );
                    reference = new Data( object, id );
                    // Recorded before descending, so a loop back to this object finds the entry
                    // with references still null.
                    mMap.put( object, reference );

                    mPath.push( object );
                    
                    try {
                        // Arrays are tested first, and a class that is both a Map and a Collection
                        // is handled as a Map. Every other type is read as a bean.
                        if ( object.getClass().isArray() )
                            reference.references = processArray( object, id, indent );
                        else if ( object instanceof Map )
                            reference.references = processMap( object, id, indent );
                        else if ( object instanceof Collection )
                            reference.references = processCollection( object, id, indent );
                        else if ( object instanceof Iterator )
                            reference.references = processIterator( object, id, indent );
                        else
                            reference.references = processBean( object, id, indent );
                    }
                    catch ( BeanError e ) {
                        // A BeanError from a deeper level already carries the path, so it is
                        // rethrown unchanged rather than wrapped again.
                        throw e;
                    }
                    catch ( Error e ) {
                        // Any other Error, e.g. a StackOverflowError on a very deep graph, is
                        // wrapped in a BeanError whose message is the path from the root. If
                        // building that message itself throws an Error, the original Error is
                        // rethrown instead.
                        BeanError wrapper = null;
                        try
                        {
                            // Goes to standard output even when no writer was set.
                            System.out.println( e.getMessage() + " depth=" + mPath.size() );
                            wrapper = new BeanError( getStackAsString() );
                            wrapper.initCause( e );
                        }
                        catch ( Error e2 )
                        {
                            throw e;
                        }
                        throw wrapper;
                    }
                    
                    // The pop is reached only on normal return. Every entry point builds a fresh
                    // navigator, so a path left behind by an Error is not seen again.
                    mPath.pop();
                    
                    // Each handler returns a non-null set (EMPTY_SET at worst), so this check
                    // holds the invariant that a finished entry has references.
                    if ( reference.references == null )
                        throw new IllegalStateException( "data.references is null" );
                    // Propagate current references up
                    refs.addAll( reference.references );
                }
            }
            return refs;
        }
        
        //-----------------------------------------------------------------------------
        private Set processMap(
            Object    object,
            String    id,
            String    indent )
        {
            Set refs = new HashSet();
            Map map = (Map) object;
            
            // Only values are traversed. Each value is labelled with its key's toString, and the
            // keys themselves are not expanded.
            println( indent + mPrefix + "map {" + id + "}" );
            for ( Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); )
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                mPrefix = "[" + entry.getKey() + "] ";
                refs.addAll( processObject( entry.getValue(), indent + "  " ) );
            }
            return refs;
        }
        
        //-----------------------------------------------------------------------------
        private Set processCollection(
            Object    object,
            String    id,
            String    indent )
        {
            Set refs = new HashSet();
            Collection c = (Collection) object;
            
            println( indent + mPrefix + "collection {" + id + "}" );
            
            int i = 0;
            for ( Iterator iterator = c.iterator(); iterator.hasNext(); )
            {
                Object element = iterator.next();
                
                // The index counts iteration order, so for unordered collections the labels follow
                // whatever order the iterator yields.
                mPrefix = "[" + i++ + "] ";
                refs.addAll( processObject( element, indent + "  " ) );
            }
            return refs;
        }
        
        //-----------------------------------------------------------------------------
        private Set processIterator(
            Object    object,
            String    id,
            String    indent )
        {
            Set refs = new HashSet();
            Iterator iterator = (Iterator) object;
            
            println( indent + mPrefix + "iterator {" + id + "}" );
            
            int i = 0;
            // This consumes the iterator being inspected, so the owner's iterator is exhausted
            // afterwards.
            for ( ; iterator.hasNext(); )
            {
                Object element = iterator.next();
                
                mPrefix = "[" + i++ + "] ";
                refs.addAll( processObject( element, indent + "  " ) );
            }
            return refs;
        }
        
        //-----------------------------------------------------------------------------
        private Set processArray(
            Object    object,
            String    id,
            String    indent )
        {
            Set refs = new HashSet();
            
            int length = Array.getLength( object );
            Class type = object.getClass().getComponentType();

            // Fast pass for primitive arrays
            if ( type.isPrimitive() )
            {
                StringBuilder out = new StringBuilder();
                out.append( indent + mPrefix + "array {" + id + "} [" );

                for (int i = 0; i < length; i++)
                {
                    Object element = Array.get( object, i );
                    out.append( element ).append( ',' );
                }
                out.append( ']' );
                
                println( out.toString() );
            }
            // Not primitive
            else
            {
                println( indent + mPrefix + "array {" + id + "}" );
                
                for (int i = 0; i < length; i++)
                {
                    Object element = Array.get( object, i );
                    // Object elements are labelled with their index and recursed into one level
                    // deeper, like collection elements.
                    mPrefix = "[" + i + "] ";
                    refs.addAll( processObject( element, indent + "  " ) );
                }
            }
            
            return refs;
        }
        
        //-----------------------------------------------------------------------------
        private Set processBean(
            Object    object,
            String    id,
            String    indent )
        {
            // This line is printed before the visitor runs, so a bean the visitor declines still
            // appears with its class and id.
            println( indent + mPrefix + object.getClass().getName() + " {" + id + "}" );
            
            if ( mVisitor != null )
            {
                VisitorContext context = new VisitorContext( object, mOut, mPath );
                
                try
                {
                    if ( ! mVisitor.visit( context ) )
                        return Collections.EMPTY_SET;
                }
                catch ( Exception e )
                {
                    // A visitor exception goes to standard output, and its stack trace goes to the
                    // writer if there is one. The bean's members are then skipped.
                    System.out.println( "exception in visitor: " + e );
                    if ( mOut != null )
                        e.printStackTrace( mOut );
                    return Collections.EMPTY_SET;
                }               
            }
            
            // Members set their own label before recursing. Clearing here keeps the bean's label
            // from leaking onto later output.
            mPrefix = "";
            
            return processMembers( object, indent );
        }

        //-----------------------------------------------------------------------------
        private Set processMembers(
            Object    object,
            String    indent )
        {
            Set refs = new HashSet();
            
            Set members = getClassMembers( object );
            for ( Iterator i = members.iterator(); i.hasNext(); )
            {
                AccessibleObject element = (AccessibleObject) i.next();
                // trySetAccessible returns false instead of throwing when access is refused. The
                // later read then fails and is printed by processMethod or processField.
                element.trySetAccessible();
                
                // There is no default branch here because getClassMembers has already rejected
                // unknown modes.
                switch ( mNavigationType )
                {
                    case METHODS :
                        refs.addAll( processMethod( (Method) element, object, indent ) );
                        break;
                    
                    case FIELDS :
                        refs.addAll( processField( (Field) element, object, indent ) );
                        break;
                }
            }
            return refs;
        }
        
        //-----------------------------------------------------------------------------
        private Set processMethod(
            Method   method,
            Object    object,
            String    indent )
        {
            // Only methods named get* or is* that take no parameters and do not return Class are
            // read. All other methods contribute no references and print nothing.
            if (! ((method.getName().startsWith( "get" ) || method.getName().startsWith( "is" )) &&
                     method.getReturnType() != null &&
                     ! method.getReturnType().getName().equals( "java.lang.Class" ) &&
                     method.getParameterTypes().length == 0) )
                return Collections.EMPTY_SET;
            
            // Example: getName gives "[Name] " and isOpen gives "[Open] ".
            int prefixLength = method.getName().startsWith( "get" ) ? 3 : 2;
            
            mPrefix = "[" + method.getName().substring( prefixLength ) + "] ";
            
            try
            {
                Object attribute = method.invoke( object, NO_PARAMETERS );
                 
                return processObject( attribute, indent + "  " );
            }
            catch ( Exception e )
            {
                // Any exception from invoke, including a wrapped exception thrown by the getter
                // itself, is printed on one line under its label and adds no references.
                println( indent + mPrefix + e );
                return Collections.EMPTY_SET;
            }
        }
        
        //-----------------------------------------------------------------------------
        private Set processField(
            Field    field,
            Object    object,
            String    indent )
        {
            // getDeclaredFields includes static fields, and Field.get ignores the target for them,
            // so statics are printed under every instance.
            mPrefix = "[" + field.getName() + "] ";
            try
            {
                Object attribute = field.get( object );

                return processObject( attribute, indent + "  " );
            }
            catch ( Exception e )
            {
                println( indent + mPrefix + e );
                return Collections.EMPTY_SET;
            }
        }
        
        //-----------------------------------------------------------------------------
        private boolean isWrapper(
            Object object )
        {
            // Boxed primitives are leaves printed by toString. Character is matched earlier in
            // processObject and printed with quotes.
            return object instanceof Boolean ||
                   object instanceof Byte    ||
                   object instanceof Character ||
                   object instanceof Short   ||
                   object instanceof Integer ||
                   object instanceof Long    ||
                   object instanceof Float   ||
                   object instanceof Double;
        }
        
        //-----------------------------------------------------------------------------
        private void println(
            String    s )
        {
            // Without a writer every line is discarded, which lets hasCircularRefs run silently.
            // Flushing each line keeps the output written so far if traversal later throws.
            if ( mOut != null )
            {
                mOut.println( s );
                mOut.flush();
            }
        }
        
        //-----------------------------------------------------------------------------
        private Set getClassMembers(
            Object    object )
        {
            Set set = new HashSet();
            // Walks from the runtime class up through its superclasses and stops before Object, so
            // inherited private members are included and Object's own members are never listed.
            for ( Class c = object.getClass(); c != null && ! c.getName().equals( "java.lang.Object" ); c = c.getSuperclass() )
            {
                switch ( mNavigationType )
                {
                    case METHODS :
                        // Members are gathered into a HashSet, so they are visited in set order
                        // rather than in declaration order.
                        Method[] methods = c.getDeclaredMethods();
                        for (int i = 0; i < methods.length; i++)
                            set.add( methods[ i ] );
                        break;
                    
                    case FIELDS :
                        Field[] fields = c.getDeclaredFields();
                        for (int i = 0; i < fields.length; i++)
                            set.add( fields[ i ] );
                        break;

                    default :
                        throw new IllegalArgumentException();
                }
            }
            return set;
        }
        
        //-----------------------------------------------------------------------------
        public String getStackAsString()
        {
            // Lists the path root first and the current object last, and is used as the BeanError
            // message.
            StringBuilder out = new StringBuilder();
            Iterator i = mPath.iterator();
            while ( i.hasNext() )
            {
                Object element = i.next();
                out.append( "class=" + element.getClass().getName() + " object=" + element + "\n" );
            }
            return out.toString();
        }
        
        //-----------------------------------------------------------------------------
        public class Data
        {
            /**
             * One identity-map entry per composite object. id is its printed number, and
             * references stays null until its handler returns, which is what marks the object as
             * in progress.
             */
            public Data(
                Object object,
                String id )
            {
                this.object = object;
                this.id = id;
            }
            
            Object object;
            String id;
            Set references;
        }
    }
    
    //-----------------------------------------------------------------------------
    public static class BeanError extends Error
    {
        /**
         * Extends Error so that it passes through the catch (Exception) blocks in the visitor and
         * member handlers and ends the whole traversal.
         */
        public BeanError(
            String message )
        {
            super( message );
        }
    }
}
