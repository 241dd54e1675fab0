/*
 * Lets a result callback travel through a Parcel between processes. Writing an instance puts the
 * binder of its callback into the Parcel, creating a CallbackStub first if there is none yet.
 * CREATOR rebuilds an instance on the reading side whose callback wraps that binder. Calls to send
 * on the stub reach onReceiveResult: they are posted through handler when it is set, and run on
 * the thread that called send otherwise.
 */
package app.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class CallbackReceiver implements Parcelable {
    public ResultCallback callback;
    public final Handler handler = null;

    public void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public class ResultRunnable implements Runnable {
        public final Bundle resultData;
        public final int resultCode;

        public ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(this.resultCode, this.resultData);
        }
    }

    public class CallbackStub extends ResultCallback.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    public CallbackReceiver(Parcel in) {
        // asInterface gives the local stub when the binder lives in this process, and otherwise a
        // proxy that forwards send across the binder.
        CallbackReceiver.this.callback = ResultCallback.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Locking makes the lazy creation happen once, so repeated or concurrent writes all put
        // the same binder into their Parcels.
        synchronized (this) {
            if (CallbackReceiver.this.callback == null) {
                CallbackReceiver.this.callback = new CallbackStub();
            }
            out.writeStrongBinder(CallbackReceiver.this.callback.asBinder());
        }
    }

    public static final Creator<CallbackReceiver> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new CallbackReceiver(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new CallbackReceiver[size];
        }
    };
}
