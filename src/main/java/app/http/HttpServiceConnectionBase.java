/*
 * Binds to a service through a Messenger for the HTTP side. When connected, it hands the service a
 * reply Messenger, then calls the subclass's onConnected. sendMessage posts coded string messages
 * only while bound, and replies with chat text reach the HttpMessageListener through handler.
 * Unlike the connection package's base, bindTo always calls bindService, even when already bound.
 */
package app.http;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.log.LogUtil;

import com.dorlara.filemanager.R;

import java.util.ArrayList;

public abstract class HttpServiceConnectionBase {
	private boolean bound; //标识是否成功绑定Service
	protected Context context;
	private static String TAG="ServiceConnBase";
	private HttpMessageListener listener;


	private Messenger serviceMessenger = null; //messenger of the bound service
	/**
	 * Built on the constructing thread's Looper, so create this object on a thread that has one.
	 * Only CHAT_MESSAGE_RECEIVE is handled, and the listener must already be set.
	 */
	private Handler	 handler= new Handler(){
		public void handleMessage(Message message){
			if(message.what==R.id.CHAT_MESSAGE_RECEIVE){
				String chatMessage = message.getData().getString("chatMessageRec");
				listener.onMessage(chatMessage);
			}
		}
	};
	/**
	 * Sent as replyTo so the service can answer into handler.
	 */
	final Messenger replyMessenger = new Messenger(handler) ;

	private ServiceConnection connection =new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			serviceMessenger = new Messenger(service);
			// Set before onConnected, so a subclass can send from inside it.
			bound = true;
			Message msg =Message.obtain(null, R.id.MSG_FROM_CLIENT_MESSENGER);
			msg.replyTo=replyMessenger;
			try {
				serviceMessenger.send(msg);
				// Skipped if the registration send throws; bound stays true.
				onConnected();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.debug(TAG, "onServiceDisconnected(ComponentName name) is called!");
			if (bound) {
				// Clearing bound here lets the next bindTo start a new binding.
				context.unbindService(this);
				bound = false;
			}
			serviceMessenger = null;
		}
	};


	public HttpServiceConnectionBase(Context ctx){
		this.context =ctx;
	}

	/**
	 * Binds unconditionally; onConnected arrives asynchronously through connection once the system
	 * connects.
	 */
	protected void bindTo(Class<?> serviceClass){
		Intent intent = new Intent(context, serviceClass);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	protected boolean isServiceRunning(String serviceName){
		ActivityManager am =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		// Only the first 100 running services are checked, so a service past them reads as not
		// running.
		java.util.List<ActivityManager.RunningServiceInfo> al = am.getRunningServices(100);  
		for(int i=0; i<al.size(); i++)  
		{  
			ActivityManager.RunningServiceInfo rsi = al.get(i);  
			String className=rsi.service.getClassName().toString();
			if (className.equals(serviceName))
				return true;  
		}
		return false;
	}
	/** call service */
	public void sendMessage(int message, String key,String msg) {
		// Silently dropped while unbound; a null key sends no Bundle at all.
		if (!bound) return;
		LogUtil.debug(TAG, "----------- sendInfoToService ------ ");
		Message m = Message.obtain(null, message, 0, 0);
		if(key!=null){
			Bundle bundle = new Bundle();
			bundle.putString(key, msg);
			m.setData(bundle);
		}
		try {
			serviceMessenger.send(m);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void setListener(HttpMessageListener listener) {
		this.listener = listener;
	}

	public void unbind(){
		LogUtil.info(TAG, "unBindService() is called!");
		// The guard avoids unbinding a connection that is not registered, which Android rejects
		// with IllegalArgumentException.
		if (bound) {
			context.unbindService(connection);  //unbind from service
			bound = false;
		} 	
	}
	public abstract  void onConnected();

	public interface HttpMessageListener {public void onMessage(String message);}
}
