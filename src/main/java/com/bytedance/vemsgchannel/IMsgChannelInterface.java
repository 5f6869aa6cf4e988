/*
 * Defines a Binder IPC contract with two calls: passing a text message with sender and receiver,
 * and handing over a file descriptor for a memory stream together with a capacity and a lock
 * binder. Stub receives transactions, reads the fields for each transaction code and dispatches to
 * the implementing methods. Proxy writes the same fields in the same order, sends them through the
 * remote binder, and falls back to a process-wide default implementation when transact returns
 * false. Default is an implementation whose methods do nothing and whose asBinder returns null.
 */
package com.bytedance.vemsgchannel;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IMsgChannelInterface extends android.os.IInterface
{
  /**
   * Both descriptor and lock may be null; the Stub and Proxy code carries a null for each across
   * the call.
   */
  void onMemoryFileInputStream(String streamId, int capacity, ParcelFileDescriptor descriptor, IStreamLockInterface lock)
    throws RemoteException;

  void onMessage(String from, String to, String message)
    throws RemoteException;

  public static abstract class Stub extends android.os.Binder implements com.bytedance.vemsgchannel.IMsgChannelInterface
  {
    /**
     * Proxy writes this token first in every call, and enforceInterface in onTransact checks it,
     * so both processes must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.bytedance.vemsgchannel.IMsgChannelInterface";
    /**
     * Proxy sends these codes and onTransact switches on them, so a change must be made on both
     * sides of the connection at once.
     */
    static final int TRANSACTION_onMemoryFileInputStream = 2;
    static final int TRANSACTION_onMessage = 1;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A binder registered in this process under DESCRIPTOR returns the object itself, so calls run
     * directly without parcels; any other binder is wrapped in a Proxy, and null gives null.
     */
    public static com.bytedance.vemsgchannel.IMsgChannelInterface asInterface(android.os.IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof com.bytedance.vemsgchannel.IMsgChannelInterface)))
        return (com.bytedance.vemsgchannel.IMsgChannelInterface)localInterface;
      return new Proxy(obj);
    }

    public android.os.IBinder asBinder()
    {
      return this;
    }

    public static com.bytedance.vemsgchannel.IMsgChannelInterface getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }

    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
      throws android.os.RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case TRANSACTION_onMessage:
      {
        data.enforceInterface(DESCRIPTOR);
        // Fields are read in the same order Proxy.onMessage writes them: from, to, then message.
        String from = data.readString();
        String to = data.readString();
        String message = data.readString();
        onMessage(from, to, message);
        reply.writeNoException();
        break;
      }
      case TRANSACTION_onMemoryFileInputStream:
      {
        data.enforceInterface(DESCRIPTOR);
        String streamId = data.readString();
        int capacity = data.readInt();
        ParcelFileDescriptor descriptor;
        // The proxy writes 1 before a parcelled descriptor and 0 for null, so the flag decides
        // whether a descriptor follows in the parcel.
        if (0 != data.readInt())
          descriptor = android.os.ParcelFileDescriptor.CREATOR.createFromParcel(data);
        else
          descriptor = null;
        IBinder lockBinder = data.readStrongBinder();
        // A null binder sent for a null lock gives a null lock here; otherwise the result is a
        // local object or a proxy.
        IStreamLockInterface lock = com.bytedance.vemsgchannel.IStreamLockInterface.Stub.asInterface(lockBinder);
        onMemoryFileInputStream(streamId, capacity, descriptor, lock);
        reply.writeNoException();
        break;
      }
      // The caller asks for the interface descriptor.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        break;
      default:
        // Binder's own handling covers codes this switch does not list, and its result becomes the
        // transact status the caller sees.
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    /**
     * The default may be installed only once per process, and a second attempt throws even if the
     * argument is null. Passing null returns false and leaves the field unset, so a later call can
     * still install one.
     */
    public static boolean setDefaultImpl(com.bytedance.vemsgchannel.IMsgChannelInterface impl)
    {
      boolean result;
      if (Proxy.sDefaultImpl != null)
        throw new IllegalStateException("setDefaultImpl() called twice");
      if (impl != null)
      {
        Proxy.sDefaultImpl = impl;
        result = true;
      }
      else
      {
        result = false;
      }
      return result;
    }

    private static class Proxy
      implements com.bytedance.vemsgchannel.IMsgChannelInterface
    {
      /**
       * A static field, so every Proxy in the process shares it; it is consulted only when
       * transact returns false.
       */
      public static com.bytedance.vemsgchannel.IMsgChannelInterface sDefaultImpl;
      private android.os.IBinder mRemote;

      Proxy(android.os.IBinder remote)
      {
        this.mRemote = remote;
      }

      public android.os.IBinder asBinder()
      {
        return this.mRemote;
      }

      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      public void onMemoryFileInputStream(String streamId, int capacity, ParcelFileDescriptor descriptor, IStreamLockInterface lock)
        throws RemoteException
      {
        // Both parcels come from a pool and are returned in the finally block, even when transact
        // or readException throws.
        Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(streamId);
          data.writeInt(capacity);
          // Writes the 1 or 0 presence flag and then the descriptor, matching the read in
          // onTransact.
          if (descriptor != null)
          {
            data.writeInt(1);
            descriptor.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeStrongBinder(lock != null ? lock.asBinder() : null);
          // Flags 0 makes this a synchronous call that waits for the reply parcel.
          boolean status = this.mRemote.transact(Stub.TRANSACTION_onMemoryFileInputStream, data, reply, 0);
          // A false status means the remote did not handle the code. With a default installed, the
          // call goes to it locally and the reply is not read.
          if ((!status) && (com.bytedance.vemsgchannel.IMsgChannelInterface.Stub.getDefaultImpl() != null))
          {
            com.bytedance.vemsgchannel.IMsgChannelInterface.Stub.getDefaultImpl().onMemoryFileInputStream(streamId, capacity, descriptor, lock);
            return;
          }
          // Rethrows an exception written into the reply by the remote side; writeNoException
          // there makes this return normally.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onMessage(String from, String to, String message)
        throws RemoteException
      {
        Parcel data = android.os.Parcel.obtain();
        Parcel reply = android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(from);
          data.writeString(to);
          data.writeString(message);
          boolean status = this.mRemote.transact(Stub.TRANSACTION_onMessage, data, reply, 0);
          if ((!status) && (com.bytedance.vemsgchannel.IMsgChannelInterface.Stub.getDefaultImpl() != null))
          {
            com.bytedance.vemsgchannel.IMsgChannelInterface.Stub.getDefaultImpl().onMessage(from, to, message);
            return;
          }
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  public static class Default
    implements IMsgChannelInterface
  {
    public IBinder asBinder()
    {
      return null;
    }

    public void onMemoryFileInputStream(String streamId, int capacity, ParcelFileDescriptor descriptor, IStreamLockInterface lock)
      throws RemoteException
    {
    }

    public void onMessage(String from, String to, String message)
      throws RemoteException
    {
    }
  }
}
