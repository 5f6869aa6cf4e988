/*
 * Binds the runtime's message service, handing it this client's callback Stub inside the bind
 * intent, then sends VeMessages as JSON through the remote interface and passes incoming ones to
 * the handler. init must run first, because the connection callbacks call mHandler without a null
 * check. mRemote is set when the service connects and cleared when it disconnects, and
 * isCloudRuntime and sends read it. Incoming text arrives either as a JSON string or as a stream
 * over a file descriptor; both paths end in received, which filters before calling the handler.
 */
package com.bytedance.vemsgchannel.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.bytedance.vemsgchannel.IMsgChannelInterface;
import com.bytedance.vemsgchannel.IStreamLockInterface;
import com.bytedance.vemsgchannel.utils.GsonUtil;

import java.io.InputStream;
import java.util.UUID;

/**
 * Client of the cloud runtime's message service. It binds the service, sends messages through the
 * remote IMsgChannelInterface and gets the runtime's messages on its own Stub, which it hands to the
 * runtime in the bind intent (EXTRA_CALLBACK, a Bundle holding the binder under "binder").
 */
public class VeMessageChannelClient {
    public static final String ACTION_MESSAGE_SERVICE = "com.bytedance.vemsgchannel.MESSAGE_SERVICE";
    public static final String RUNTIME_PACKAGE = "com.bytedance.vemsgchannel.runtime";
    public static final String EXTRA_CALLBACK = "callback";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    private static final VeMessageChannelClient instance = new VeMessageChannelClient();
    /**
     * Volatile so that a send on another thread sees the latest connect or disconnect; null before
     * the first connection and after each disconnect.
     */
    private volatile IMsgChannelInterface mRemote;
    private IMessageHandler mHandler;
    private String mUserId;

    private final IMsgChannelInterface.Stub mStub = new IMsgChannelInterface.Stub() {
        @Override
        public void onMessage(String from, String to, String message) {
            received(from, GsonUtil.fromJson(message, VeMessage.class));
        }

        @Override
        public void onMemoryFileInputStream(String streamId, int capacity, ParcelFileDescriptor descriptor, IStreamLockInterface lock) {
            // A null descriptor is ignored; otherwise the auto-close stream closes the descriptor
            // when reading ends, and a read or parse failure is printed and nothing is delivered.
            if (descriptor == null) return;
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(descriptor)) {
                // The stream id is passed where onMessage passes the sender.
                received(streamId, GsonUtil.fromJson(in, VeMessage.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRemote = IMsgChannelInterface.Stub.asInterface(service);
            // The handler hears of the state change before onInitSuccess.
            mHandler.onConnectionStateChanged(STATE_CONNECTED);
            mHandler.onInitSuccess();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRemote = null;
            mHandler.onConnectionStateChanged(STATE_DISCONNECTED);
        }
    };

    public static VeMessageChannelClient getInstance() {
        return instance;
    }

    /**
     * userId and handler are stored before binding so that the connection callbacks find them. A
     * bindService that returns false or throws a RuntimeException is reported through the handler
     * parameter as onFailed(-1, ...).
     */
    public void init(Context context, String userId, String token, IMessageHandler handler) {
        mUserId = userId;
        mHandler = handler;
        Bundle callback = new Bundle();
        callback.putBinder("binder", mStub);
        Intent intent = new Intent(ACTION_MESSAGE_SERVICE).setPackage(RUNTIME_PACKAGE)
                .putExtra("userId", userId).putExtra("token", token).putExtra(EXTRA_CALLBACK, callback);
        boolean bound;
        try {
            bound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            bound = false;
        }
        if (!bound) handler.onFailed(-1, "bind message service failed");
    }

    public boolean isCloudRuntime() {
        return mRemote != null;
    }

    /**
     * Each call gets a fresh random UUID as its mid. The result is 0 once the remote call returns,
     * and -1 when not connected or on RemoteException; for example, a send before the service
     * connects reports -1 with the new mid.
     */
    public void sendMessageToClient(String payload, boolean needAck) {
        VeMessage msg = new VeMessage(UUID.randomUUID().toString(), payload);
        // Copying to a local keeps a disconnect between the check and the call from nulling the
        // reference in use.
        IMsgChannelInterface remote = mRemote;
        int result = -1;
        if (remote != null) {
            try {
                remote.onMessage(mUserId, "client", GsonUtil.toJson(msg));
                result = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (mHandler != null) mHandler.onSendResult(result, msg.mid);
    }

    private void received(String from, VeMessage msg) {
        // Messages whose JSON gave no object or no text are dropped, as is everything while no
        // handler is set.
        if (msg != null && msg.text != null && mHandler != null) mHandler.onReceivedMessage(from, msg);
    }
}
