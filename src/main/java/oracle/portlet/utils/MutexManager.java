/*
 * Hands out one shared lock object per string ID, so callers that synchronize on getMutex(id) with
 * equal IDs exclude each other. Mutexes compare by ID. A weak map keeps the canonical instance
 * only while some caller still references it; after that, the next request for that ID creates a
 * new one.
 */
package oracle.portlet.utils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Manages mutexes (mutual-exclusion locks) by name.
 * 
 */
public class MutexManager
{
    /***********************************************************************************
     * Class members section
     **********************************************************************************/

    public static class Mutex
    {
        private final String mId;
        
        private Mutex(String id)
        {
            mId = id;
        }
        
        @Override
        public boolean equals(Object o)
        {
            if (!(o instanceof Mutex))
                return false;
            
            // Equality and hash both use the ID alone, so a freshly built Mutex works as a lookup
            // key for the stored one.
            return mId.equals(((Mutex)o).mId);
        }
        
        @Override
        public int hashCode()
        {
            return mId.hashCode();
        }
        
        @Override
        public String toString()
        {
            return Mutex.class.getName()+": "+mId;
        }
    }


    /***********************************************************************************
     * Instance members section
     **********************************************************************************/
    private final Map<Mutex, WeakReference<Mutex>> mMutexMap = new WeakHashMap<Mutex, WeakReference<Mutex>>();

    
    /***********************************************************************************
     * Instance methods section
     **********************************************************************************/
    public Mutex getMutex(String id)
    {
        if (id == null)
            throw new NullPointerException("Cannot create Mutex with a null ID");
        
        // The new Mutex serves first as the lookup key and, if no live entry exists, becomes the
        // canonical instance.
        Mutex   key = new Mutex(id);
        
        synchronized(mMutexMap)
        {
            WeakReference<Mutex> ref = mMutexMap.get(key);
            if (ref == null)
            {
                // The value is a weak reference to the key itself; a strong value would keep the
                // key reachable, and the entry would never be cleared.
                mMutexMap.put(key, new WeakReference<MutexManager.Mutex>(key));
                return key;
            }

            Mutex mutex = ref.get();
            if (mutex == null)
            {
                mMutexMap.put(key, new WeakReference<MutexManager.Mutex>(key));
                return key;
            }
            
            // Returning the stored instance rather than the new key is what makes two callers with
            // the same ID lock the same object.
            return mutex;
        }
    }
    
    /**
     * Counts the entries still in the map, that is, IDs whose mutex has not been collected.
     */
    int getMutexCount()
    {
        synchronized(mMutexMap)
        {
            return mMutexMap.size();
        }
    }
}
