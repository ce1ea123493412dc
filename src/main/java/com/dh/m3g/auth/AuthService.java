/*
 * Defines the authentication service with two calls. authenticate is transaction 1: it sends an
 * app id, scope, state, package name, an AuthClient callback binder and a timeout, and returns
 * nothing. fetchToken is transaction 2: it sends one string and reads one string back. The proxy
 * writes the descriptor token and the arguments, calls transact and rethrows any remote exception.
 * The stub's onTransact reads the arguments in the same order and calls the subclass, which also
 * supplies asBinder and both service methods.
 */
package com.dh.m3g.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// AuthService接口(*.aidl文件)，用于定义向远程提供的服务
	public interface AuthService extends IInterface {

		/**
		 * Through the proxy, a null client travels as a null binder and reaches the implementation
		 * as a null AuthClient.
		 */
		public void authenticate(String appId, String scope, String state,String packageName,AuthClient client,int timeout)throws RemoteException;
		
		public String fetchToken(String input)throws RemoteException;

		// 本应用对AIDL接口文件的实现类
		public abstract static class AuthServiceStub extends Binder implements AuthService {
			
			/**
			 * Differs from the AuthClient descriptor; the proxy's interface token and the stub's
			 * enforceInterface check both use it.
			 */
			private static final String DESCRIPTOR = "com.dh.m3g.auth.IAuthService";
			
			/*
			 * 将Binder类型对象转换成Service类型
			 */
			public static AuthService asInterface(IBinder binder) {
				if (binder == null)
					return null;

				//通过查询本地上下文对象，检查该对象是否已存在（同一进程，即服务与客户在一个进程）
				IInterface local = binder.queryLocalInterface(DESCRIPTOR);
				
				//如果是同一进程，返回本地对象
				if (local != null && local instanceof AuthService) {
					return (AuthService) local;
				} 
				//否则返回代理对象
				else {
					return new AuthServiceProxy(binder);
				}
			}

			@Override  
		    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)  
		            throws RemoteException {  
		        switch (code) {  
		            case INTERFACE_TRANSACTION:
		                reply.writeString(DESCRIPTOR);
		                return true;
		            //在onTransact方法中对每个方法进行处理
		            case 1:{
		                //校验接口描述符
		                data.enforceInterface(DESCRIPTOR); 
		                // Read order here (four strings, a strong binder, then an int) must mirror
		                // the write order in the proxy's authenticate.
		                String appId = data.readString();
		                String scope = data.readString();
		                String state = data.readString();
		                String packageName= data.readString();
		                //获取当前调用传进来的回调接口的Binder对象  
		                IBinder binder = data.readStrongBinder();  
		                //将Binder对象转换为AuthClient接口  
		                AuthClient client = AuthClient.AuthClientStub.asInterface(binder);  
		                int timeout=data.readInt();  
		                //再进行方法调用  

		                this.authenticate(appId, scope, state,packageName, client,timeout);
		                //向客户端写入无异常标记  
		                reply.writeNoException(); 
		                  
		                //返回成功  
		                return true; 
		            }
		            // The no-exception marker goes before the result string because the proxy
		            // calls readException before readString; swapping them would misread the
		            // reply.
		            case 2:{
		                //校验接口描述符
		                data.enforceInterface(DESCRIPTOR); 
		                String input = data.readString();
		                String result= this.fetchToken(input);
		                //向客户端写入无异常标记  
		                reply.writeNoException(); 
		                
		                reply.writeString(result);
		                //返回成功  
		                return true; 
		            }
		        }  
		        // Codes other than 1, 2 and the interface query fall to Binder's default handling.
		        return super.onTransact(code, data, reply, flags);  
		    }
			
			private static class AuthServiceProxy implements AuthService {

				private IBinder remote;
				
				AuthServiceProxy(IBinder remote){
					this.remote=remote;
				}
				
				@Override
				public IBinder asBinder() {
					return remote;
				}

				@Override
				public String fetchToken(String input) throws RemoteException {
		            //Parcel对象是Android专有的，用于IPC的信息载体  
		            Parcel data = Parcel.obtain();  
		            Parcel reply = Parcel.obtain();  
		            // The empty string is replaced by whatever readString returns; if transact or
		            // readException throws, the exception propagates after finally recycles both
		            // Parcels.
		            String result="";
		            try {  
		                //整理Parcel数据包，包含接口信息  
		                data.writeInterfaceToken(DESCRIPTOR);  
		                //传入自定义参数  
		                data.writeString(input);
		                //调用Remote对象的transact() 远程调用，并返回结果  
		                remote.transact(2, data, reply, 0);  
		                //返回如果有异常，在这抛出  
		                reply.readException();  
		                result = reply.readString(); 
		            } finally {  
		                //回收Parcel资源  
		                reply.recycle();  
		                data.recycle();  
		            }  
		            return result; 
					
				}

				@Override
				public void authenticate(String appId, String scope,String state ,String packageName,AuthClient client,int timeout)throws RemoteException {
		            //Parcel对象是Android专有的，用于IPC的信息载体  
		            Parcel data = Parcel.obtain();  
		            Parcel reply = Parcel.obtain();   
		            try {  
		                //整理Parcel数据包，包含接口信息  
		                data.writeInterfaceToken(DESCRIPTOR);  
		                //传入自定义参数  
		                data.writeString(appId);
		                data.writeString(scope); 
		                data.writeString(state); 
		                data.writeString(packageName); 
		                // A non-null client is sent as its binder: for a stub that is the stub
		                // itself, and for a proxy it is the remote binder it wraps.
		                data.writeStrongBinder((client != null) ? client.asBinder() : null);  
		                data.writeInt(timeout);  
		                //调用Remote对象的transact() 远程调用  
		                remote.transact(1, data, reply, 0);  
		                //返回如果有异常，在这抛出  
		                reply.readException();  
		            } finally {  
		                //回收Parcel资源  
		                reply.recycle();  
		                data.recycle();  
		            }  
		        
					
				}
				
				
				
			}			
		}
		
	}
