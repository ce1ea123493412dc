/*
 * Carries one authentication result across processes as six values: an int result, an auth code, a
 * state, a long time, a language and an info string. asInterface hands callers either the stub
 * itself, when it lives in the same process, or a proxy that packs the six values and sends
 * transaction 1. The stub's onTransact reads them back and calls the subclass's onResult, so the
 * proxy's write order and the stub's read order must stay identical.
 */
package com.dh.m3g.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// IAuthClient接口(*.aidl文件)，用于定义在远程调用时的回调接口
public interface AuthClient extends IInterface {

	public void onResult(int result, String code, String state, long time, String lang, String info)
        throws RemoteException;

	
	public abstract static class AuthClientStub extends Binder implements AuthClient {
		
	  /**
	   * The proxy writes this as the interface token, enforceInterface checks it, and
	   * INTERFACE_TRANSACTION answers with it, so both processes must use the same string.
	   */
	  private static final String DESCRIPTOR = "com.dh.m3g.auth.IAuthClient";
	  
	  public AuthClientStub() {
	    // Registering this object lets queryLocalInterface in asInterface find it, so a
	    // same-process caller gets the stub directly instead of a proxy.
	    this.attachInterface(this, DESCRIPTOR);
	  }
	  
	  /*
	   * 将Binder类型对象转换成AuthClient类型
	   */
	  public static AuthClient asInterface(IBinder binder) {
	    if (binder == null) {
	      return null;
	    }
	    IInterface iin = binder.queryLocalInterface(DESCRIPTOR);

	    //如果是同一进程，返回本地对象
	    if ((iin != null) && (iin instanceof AuthClient)) {
	      return (AuthClient) iin;
	    }

	    // 否则返回代理对象，代理在下面被定制
	    return new AuthClientProxy(binder);
	  }

	/*
	   * IInterface接口中的实现
	   */	
		
	  @Override
	  public IBinder asBinder() {
	    return this;
	  }
	
	
	  @Override
			public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
	    switch (code) {
	      case INTERFACE_TRANSACTION:
	        reply.writeString(DESCRIPTOR);
	        return true;
	      case 1: {
	        data.enforceInterface(DESCRIPTOR);
	        //读取传递进来的参数
	        int result=data.readInt();
	        String authCode=data.readString();
	        String state=data.readString();
	        long time=data.readLong();
	        String lang=data.readString();	        
	        String info=data.readString();
	        //调用本地实现的回调方法
	        this.onResult(result, authCode, state,time,lang,info);
	        reply.writeNoException();
	        return true;
	      }
	    }
	    return super.onTransact(code, data, reply, flags);
	  }


	    private static class AuthClientProxy implements AuthClient {
			
			private IBinder remote;
			
			AuthClientProxy(IBinder remote){
				this.remote=remote;
			}
	    	@Override
			public void onResult(int result, String code, String state,long time,String lang,String info) throws RemoteException {
				// -将要传递给远端的参数写入Parcel
				// -指定码为1保证数据传到远端上的onTransact
				// -在远端调用方法.
				// -读取远端返回的异常信息

				//Parcel代表被传送的对象，其中的数据就是传送的数据
				Parcel _data = Parcel.obtain();
			    Parcel _reply = Parcel.obtain();
			    try {
			      _data.writeInterfaceToken(DESCRIPTOR);
			      //将参数依次写入Parcel对象
			      _data.writeInt(result);
			      _data.writeString(code);
			      _data.writeString(state);
			      _data.writeLong(time);
			      _data.writeString(lang);
			      _data.writeString(info);
			    //调用transact()发送数据到远端时，系统会将当前线程挂起，之后Server端的onTransact()方法会被调用，直到返回后当前线程才会被resume。
			      remote.transact(1, _data, _reply, 0);
			      // Rethrows an exception reported from the remote side; otherwise the reply holds
			      // only the no-exception marker.
			      _reply.readException();
			    } finally {
			      //回收reply
			      _reply.recycle();
			      //回收来接收与输入数据的Parcel对象
			      _data.recycle();
			    }
			}

			@Override
			public IBinder asBinder() {
				// Returns the wrapped remote binder, so handing this proxy to another Binder call
				// sends the original binder rather than a new object.
				return remote;
			}
			
	    	
	    }
	}
  
}
