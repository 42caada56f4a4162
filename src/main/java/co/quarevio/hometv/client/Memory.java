/*
 * Reports JVM heap figures in whole megabytes, truncated by integer division, using one Runtime
 * that is fetched lazily.
 */
package co.quarevio.hometv.client;

public class Memory
{
    private static final long MEGA_BYTE = 1024L * 1024L;

    private static Runtime mRuntimeInfo = null;

    private static Runtime getInfo()
    {
        if (mRuntimeInfo != null)
            return mRuntimeInfo;

        mRuntimeInfo = Runtime.getRuntime();
        return mRuntimeInfo;
    }

    public static long getFreeSize()
    {
        return getInfo().freeMemory() / MEGA_BYTE;
    }

    /**
     * maxMemory is the heap limit, not the heap size currently in use.
     */
    public static long getTotalSize()
    {
        return getInfo().maxMemory() / MEGA_BYTE;
    }
}
