/*
 * Binder plumbing for a lock object that arrives alongside a shared-memory stream, built to the
 * usual AIDL shape but declaring no methods. Stub registers itself under DESCRIPTOR so that a
 * binder from the same process resolves to the local object. A binder from another process is
 * wrapped in Proxy, which forwards no calls and only hands back the remote binder.
 */
package com.bytedance.vemsgchannel;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the lock that guards a shared-memory stream handed over by onMemoryFileInputStream.
 */
public interface IStreamLockInterface extends android.os.IInterface
{
  public static abstract class Stub extends android.os.Binder implements com.bytedance.vemsgchannel.IStreamLockInterface
  {
    private static final java.lang.String DESCRIPTOR = "com.bytedance.vemsgchannel.IStreamLockInterface";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A local object that implements this interface is returned as is,
     * with no IPC. Anything else, including a binder from another process, becomes a new Proxy on
     * each call.
     */
    public static com.bytedance.vemsgchannel.IStreamLockInterface asInterface(android.os.IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof com.bytedance.vemsgchannel.IStreamLockInterface)))
        return (com.bytedance.vemsgchannel.IStreamLockInterface)localInterface;
      return new Proxy(obj);
    }

    public android.os.IBinder asBinder()
    {
      return this;
    }

    private static class Proxy
      implements com.bytedance.vemsgchannel.IStreamLockInterface
    {
      private android.os.IBinder mRemote;

      Proxy(android.os.IBinder remote)
      {
        this.mRemote = remote;
      }

      public android.os.IBinder asBinder()
      {
        return this.mRemote;
      }
    }
  }
}
