/*
 * Extends ThreadLocal with a per-instance lock around get and set. When the static tracking flag
 * is on at construction, it also records which threads currently hold a non-null value. Tracked
 * instances register in a static weak map, so getNumValues can sum their thread sets across all
 * instances still reachable.
 */
package oracle.portlet.utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ManagedThreadLocal<T> extends ThreadLocal<T>
{
    /***********************************************************************************
     * Class members section
     **********************************************************************************/
    public static boolean sTrackingEnabled = false;
    
    /**
     * Weak keys let instances that are no longer reachable drop out of the count.
     */
    private static Map<ManagedThreadLocal, Boolean> sInstances = new WeakHashMap<ManagedThreadLocal, Boolean>();


    /***********************************************************************************
     * Instance members section
     **********************************************************************************/
    private Object mLock;
    private Set mThreads;


    /***********************************************************************************
     * Instance methods section
     **********************************************************************************/
    public ManagedThreadLocal()
    {
        super();
        mLock = new Object();
        // The flag is read only here: instances created while tracking is off keep mThreads null
        // and are never counted, even if the flag is turned on later.
        if (sTrackingEnabled)
        {
            mThreads = new HashSet();
            sInstances.put(this, Boolean.TRUE);
        }
    }
    

    @Override
    public T get()
    {
        synchronized(mLock)
        {
            return super.get();
        }
    }
    
    
    @Override
    public void set(T value)
    {
        synchronized(mLock)
        {
            if (sTrackingEnabled)
            {
                Object old = super.get();
                // Only replacing one non-null value with a different object (compared by identity,
                // not equals) is rejected; setting the same object again, or moving to or from
                // null, passes.
                if ((old != null) && (value != null) && (old != value))
                {
                    throw new IllegalStateException("changing thread value, neither old nor new value is null");
                }
            }
            super.set(value);
            // Only set updates the thread set: a null value removes the calling thread and any
            // other value adds it, while get and remove leave the set unchanged.
            if (mThreads != null)
            {
                Thread t = Thread.currentThread();
                if (value == null)
                    mThreads.remove(t);
                else
                    mThreads.add(t);
            }
        }
    }
    
    /**
     * Sums, across registered instances, the number of threads whose last set stored a non-null
     * value, holding each instance's lock while reading its set.
     */
    public static long getNumValues()
    {
        long num = 0;
        for (ManagedThreadLocal instance: sInstances.keySet())
        {
            synchronized(instance.mLock)
            {
                if (instance.mThreads != null)
                    num += instance.mThreads.size();
            }
        }
        return num;
    }
}
