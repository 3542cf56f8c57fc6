/*
 * Single process-wide holder: GetUUID forwards to the impl last given to setImpl and throws
 * NullPointerException if none was set.
 */
package com.melrerix.uuid;

/**
 * Holds the UUIDImpl that MainActivity installs; Unity reads the device id through GetUUID.
 */
public class UUIDHelper
{
    private static final UUIDHelper instance = new UUIDHelper();
    private UUIDImpl impl;

    public static UUIDHelper getInstance()
    {
        return instance;
    }

    public void setImpl(UUIDImpl impl)
    {
        this.impl = impl;
    }

    public String GetUUID()
    {
        return impl.GetUUID();
    }
}
